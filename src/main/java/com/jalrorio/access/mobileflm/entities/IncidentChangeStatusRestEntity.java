/*
 * Builds one request describing a status change of an incident, with a static factory for each
 * kind of change: active, assign, close, pending and resolve. Each factory creates an empty
 * instance and fills in the incident, status and comment. It then adds only the extra values that
 * kind of change uses, and every other field stays null. Getters expose all fields. Only delay
 * reason, executor and executor group have setters, so these three are the only values that can
 * change after a factory returns.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class IncidentChangeStatusRestEntity implements RestResult {

    /**
     * Every factory stores the passed reference as is, so later changes to that incident object
     * show through this field too.
     */
    private IncidentRestEntity incident;
    private String comment;
    private BigDecimal causeClass;
    private BigDecimal solutionClass;
    private BigDecimal assignCauseClass;
    private BigDecimal status;
    private String causeText;
    private String solutionText;
    private BigDecimal executorGroup;
    private BigDecimal executor;
    private Date fixDate;
    private Date sheduledAlarmDate;
    private String sheduledAlarmCommentText;
    private BigDecimal delayReason;

    /**
     * Fills only incident, status and comment; for example active(i, s, "text") leaves the
     * executor, executor group, cause class and every date null.
     */
    public static IncidentChangeStatusRestEntity active(IncidentRestEntity incident, BigDecimal status, String comment) {
        IncidentChangeStatusRestEntity entity = new IncidentChangeStatusRestEntity();
        entity.incident = incident;
        entity.status = status;
        entity.comment = comment;
        return entity;
    }

    /**
     * Adds the executor group, executor and assign cause class to the three common values; null
     * arguments are stored as null without checks.
     */
    public static IncidentChangeStatusRestEntity assign(IncidentRestEntity incident, BigDecimal status, String comment, BigDecimal executorGroup, BigDecimal executor, BigDecimal assignCauseClass) {
        IncidentChangeStatusRestEntity entity = new IncidentChangeStatusRestEntity();
        entity.incident = incident;
        entity.status = status;
        entity.comment = comment;
        entity.executorGroup = executorGroup;
        entity.executor = executor;
        entity.assignCauseClass = assignCauseClass;
        return entity;
    }

    /**
     * Sets exactly the same three fields as active, so the two results differ only in the status
     * value the caller passes.
     */
    public static IncidentChangeStatusRestEntity close(IncidentRestEntity incident, BigDecimal status, String comment) {
        IncidentChangeStatusRestEntity entity = new IncidentChangeStatusRestEntity();
        entity.incident = incident;
        entity.status = status;
        entity.comment = comment;
        return entity;
    }

    /**
     * Besides the common values, records the executor group plus the scheduled alarm date and its
     * text; executor stays null here.
     */
    public static IncidentChangeStatusRestEntity pending(IncidentRestEntity incident, BigDecimal status, String comment, BigDecimal executorGroup, Date sheduledAlarmDate, String sheduledAlarmCommentText) {
        IncidentChangeStatusRestEntity entity = new IncidentChangeStatusRestEntity();
        entity.incident = incident;
        entity.status = status;
        entity.comment = comment;
        entity.executorGroup = executorGroup;
        entity.sheduledAlarmDate = sheduledAlarmDate;
        entity.sheduledAlarmCommentText = sheduledAlarmCommentText;
        return entity;
    }

    /**
     * Carries the widest set of values: cause and solution classes with their texts, the fix date
     * and a delay reason, but no executor or executor group.
     */
    public static IncidentChangeStatusRestEntity resolve(IncidentRestEntity incident, BigDecimal status, String comment, BigDecimal causeClass, BigDecimal solutionClass, String causeText, String solutionText, Date fixDate, BigDecimal delayReason) {
        IncidentChangeStatusRestEntity entity = new IncidentChangeStatusRestEntity();
        entity.incident = incident;
        entity.status = status;
        entity.comment = comment;
        entity.causeClass = causeClass;
        entity.solutionClass = solutionClass;
        entity.causeText = causeText;
        entity.solutionText = solutionText;
        entity.fixDate = fixDate;
        entity.delayReason = delayReason;
        return entity;
    }

    public BigDecimal getAssignCauseClass() {
        return assignCauseClass;
    }

    public BigDecimal getCauseClass() {
        return causeClass;
    }

    public String getCauseText() {
        return causeText;
    }

    public String getComment() {
        return comment;
    }

    public BigDecimal getDelayReason() {
        return delayReason;
    }

    public BigDecimal getExecutor() {
        return executor;
    }

    public BigDecimal getExecutorGroup() {
        return executorGroup;
    }

    public Date getFixDate() {
        return fixDate;
    }

    public IncidentRestEntity getIncident() {
        return incident;
    }

    public String getSheduledAlarmCommentText() {
        return sheduledAlarmCommentText;
    }

    public Date getSheduledAlarmDate() {
        return sheduledAlarmDate;
    }

    public BigDecimal getSolutionClass() {
        return solutionClass;
    }

    public String getSolutionText() {
        return solutionText;
    }

    public BigDecimal getStatus() {
        return status;
    }

    /**
     * Lets a caller add or replace the delay reason on an instance built by any factory, since
     * resolve is the only factory that sets it.
     */
    public void setDelayReason(BigDecimal delayReason) {
        this.delayReason = delayReason;
    }

    public void setExecutor(BigDecimal executor) {
        this.executor = executor;
    }

    public void setExecutorGroup(BigDecimal executorGroup) {
        this.executorGroup = executorGroup;
    }

}
