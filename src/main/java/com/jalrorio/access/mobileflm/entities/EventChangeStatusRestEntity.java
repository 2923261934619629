/*
 * Describes one status change of an event and is built through three static factories. assign
 * fills the status, executor group, executor, comment and activity. active reuses assign with no
 * activity and adds an actual start time. close fills the status, closure type, actual finish time
 * and comment. Fields a factory does not set stay null, so which fields are filled shows the kind
 * of change, and the setters can still change any field afterwards.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Change status of event.
 */
public class EventChangeStatusRestEntity implements RestResult {

    /**
     * Delegates to assign with a null activity, then sets only the start time, so actualFinishTime
     * and closureType stay null.
     */
    public static EventChangeStatusRestEntity active(EventRestEntity event, BigDecimal status,
                                                     BigDecimal altExecutorGroup, BigDecimal altExecutor,
                                                     String comment, Date actualStartTime) {
        EventChangeStatusRestEntity entity = assign(event, status, altExecutorGroup, altExecutor, comment, null);
        entity.actualStartTime = actualStartTime;
        return entity;
    }

    /**
     * Builds a fresh entity and copies each argument as is, with the alternate executor arguments
     * landing in executor and executorGroup. Start and finish times and the closure type remain
     * null.
     */
    public static EventChangeStatusRestEntity assign(EventRestEntity event, BigDecimal status,
                                                     BigDecimal altExecutorGroup, BigDecimal altExecutor,
                                                     String comment, BigDecimal activity) {
        EventChangeStatusRestEntity entity = new EventChangeStatusRestEntity();
        entity.event = event;
        entity.status = status;
        entity.executorGroup = altExecutorGroup;
        entity.executor = altExecutor;
        entity.comment = comment;
        entity.activity = activity;
        return entity;
    }

    /**
     * Leaves executor, executorGroup, activity and actualStartTime null, so a closing change
     * carries no reassignment.
     */
    public static EventChangeStatusRestEntity close(EventRestEntity event, BigDecimal status,
                                                    BigDecimal closureType, Date actualFinishTime, String comment) {
        EventChangeStatusRestEntity entity = new EventChangeStatusRestEntity();
        entity.event = event;
        entity.status = status;
        entity.closureType = closureType;
        entity.actualFinishTime = actualFinishTime;
        entity.comment = comment;
        return entity;
    }

    private BigDecimal activity;
    private Date actualFinishTime;
    private Date actualStartTime;
    private BigDecimal closureType;
    private String comment;
    /**
     * Holds the whole event entity by reference, not just its id, so changes to that event object
     * show through here.
     */
    private EventRestEntity event;
    private BigDecimal executor;
    private BigDecimal executorGroup;
    /**
     * Status, closure type, executor and group are decimal ids, and this class does no range check
     * on them.
     */
    private BigDecimal status;

    public BigDecimal getActivity() {
        return activity;
    }

    public Date getActualFinishTime() {
        return actualFinishTime;
    }

    public Date getActualStartTime() {
        return actualStartTime;
    }

    public BigDecimal getClosureType() {
        return closureType;
    }

    public String getComment() {
        return comment;
    }

    public EventRestEntity getEvent() {
        return event;
    }

    public BigDecimal getExecutor() {
        return executor;
    }

    public BigDecimal getExecutorGroup() {
        return executorGroup;
    }

    public BigDecimal getStatus() {
        return status;
    }

    public void setActivity(BigDecimal activity) {
        this.activity = activity;
    }

    public void setActualFinishTime(Date actualFinishTime) {
        this.actualFinishTime = actualFinishTime;
    }

    public void setActualStartTime(Date actualStartTime) {
        this.actualStartTime = actualStartTime;
    }

    public void setClosureType(BigDecimal closureType) {
        this.closureType = closureType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEvent(EventRestEntity event) {
        this.event = event;
    }

    public void setExecutor(BigDecimal altExecutor) {
        this.executor = altExecutor;
    }

    public void setExecutorGroup(BigDecimal altExecutorGroup) {
        this.executorGroup = altExecutorGroup;
    }

    public void setStatus(BigDecimal status) {
        this.status = status;
    }
}
