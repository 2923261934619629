/*
 * Describes one incident log entry. It inherits comment text, id, update time and updater from
 * BasicLogRestEntity, and adds the executor, executor group, cause class and incident status
 * recorded at that point. The overriding accessors read and write the inherited fields directly,
 * with no added logic.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class IncidentLogRestEntity extends BasicLogRestEntity {

    /**
     * Executor and executor group are full EmployeeRestEntity and WorkgroupRestEntity objects,
     * whereas IncidentChangeStatusRestEntity refers to both by numeric id.
     */
    private EmployeeRestEntity executor;
    private WorkgroupRestEntity executorGroup;
    /**
     * Typed as StatusRestEntity, not IncidentLogCauseclassRestEntity, so this cause class carries
     * only what StatusRestEntity defines.
     */
    private StatusRestEntity incidentLogCauseclass;
    private IncidentStatusRestEntity incidentStatus;

    @Override
    public String getCommentText() {
        return commentText;
    }

    public EmployeeRestEntity getExecutor() {
        return executor;
    }

    public WorkgroupRestEntity getExecutorGroup() {
        return executorGroup;
    }

    @Override
    public BigDecimal getId() {
        return id;
    }

    public StatusRestEntity getIncidentLogCauseclass() {
        return incidentLogCauseclass;
    }

    public IncidentStatusRestEntity getIncidentStatus() {
        return incidentStatus;
    }

    @Override
    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public UserRestEntity getUpdatedBy() {
        return updatedBy;
    }

    @Override
    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setExecutor(EmployeeRestEntity executor) {
        this.executor = executor;
    }

    public void setExecutorGroup(WorkgroupRestEntity executorGroup) {
        this.executorGroup = executorGroup;
    }

    @Override
    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setIncidentLogCauseclass(StatusRestEntity incidentLogCauseclass) {
        this.incidentLogCauseclass = incidentLogCauseclass;
    }

    public void setIncidentStatus(IncidentStatusRestEntity incidentStatus) {
        this.incidentStatus = incidentStatus;
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void setUpdatedBy(UserRestEntity updatedBy) {
        this.updatedBy = updatedBy;
    }

}
