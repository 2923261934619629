/*
 * Gathers everything needed to create an event in one flat bean: who registers, requests, controls
 * and executes it, the customer, region and main object, planned and actual times, priority,
 * urgency, service impact, closure data and lists of network element and site ids. Every reference
 * is a BigDecimal id or an id array, not a nested entity. Nothing here checks that fields agree or
 * are set, so an unset field stays null.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Data entity for creating an event.
 */
public class EventCreateRestEntity implements RestResult {

    private BigDecimal activityId;
    /**
     * Actual start and finish are optional Dates kept by reference, and nothing checks that start
     * comes before finish.
     */
    private Date actualFinish;
    private Date actualStart;
    /**
     * The closure type is a bare id, of the same kind that EventChangeStatusRestEntity.close
     * carries.
     */
    private BigDecimal closureTypeId;
    private String comment;
    /**
     * The controller and the executor each come as a person id plus a group id, and the class does
     * not check that the person belongs to the group.
     */
    private BigDecimal controllerGroupId;
    private BigDecimal controllerId;
    private BigDecimal customerId;
    private String description;
    private BigDecimal executorGroupId;
    private BigDecimal executorId;
    /**
     * A String, unlike the decimal ids around it, and no format is checked.
     */
    private String externalId;
    private String extraText;
    private BigDecimal incidentId;
    /**
     * A Boolean wrapper, so null (never set) is distinct from false. The getter is getIsExtraWork
     * rather than isExtraWork.
     */
    private Boolean isExtraWork;
    private BigDecimal landId;
    private BigDecimal logicalRegionId;
    private BigDecimal mainObjId;
    private BigDecimal mainObjTypeId;
    /**
     * Network element ids as a plain array. The setter stores the caller's array and the getter
     * hands the same array back, so edits made through either one reach this entity.
     */
    private BigDecimal[] neIds;
    /**
     * The planned window is two Dates, and an empty or reversed window is not rejected here.
     */
    private Date plannedFinish;
    private Date plannedStart;
    /**
     * Priority and urgency are separate ids, and this class derives neither one from the other.
     */
    private BigDecimal priorityId;
    private String reason;
    /**
     * The registrator and the requestor are separate person ids, and requestorInfo adds free text
     * beside the requestor id.
     */
    private BigDecimal registratorId;
    /**
     * The report approval and publication times are plain Dates, with no link enforced between
     * them.
     */
    private Date reportApprovedSubco;
    private Date reportPublishedAt;
    private BigDecimal requestorId;
    private String requestorInfo;
    private BigDecimal serviceImpactId;
    /**
     * Pairs with serviceImpactId. A null Boolean leaves open whether an impact exists, and nothing
     * forces serviceImpactId to be null when this is false.
     */
    private Boolean serviceImpactIsExist;
    private BigDecimal serviceTypeId;
    /**
     * Site ids behave like neIds: the array is shared by reference, and null stays distinct from
     * an empty array.
     */
    private BigDecimal[] siteIds;
    private BigDecimal soOrder;
    /**
     * Free text, with no fixed set of values checked here.
     */
    private String source;
    private BigDecimal subsystemId;
    /**
     * Subsystem and task class are plain ids, and no lookup is done here.
     */
    private BigDecimal taskClassId;
    private BigDecimal urgencyId;

    public BigDecimal getActivityId() {
        return activityId;
    }

    public Date getActualFinish() {
        return actualFinish;
    }

    public Date getActualStart() {
        return actualStart;
    }

    public BigDecimal getClosureTypeId() {
        return closureTypeId;
    }

    public String getComment() {
        return comment;
    }

    public BigDecimal getControllerGroupId() {
        return controllerGroupId;
    }

    public BigDecimal getControllerId() {
        return controllerId;
    }

    public BigDecimal getCustomerId() {
        return customerId;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getExecutorGroupId() {
        return executorGroupId;
    }

    public BigDecimal getExecutorId() {
        return executorId;
    }

    public String getExternalId() {
        return externalId;
    }

    public String getExtraText() {
        return extraText;
    }

    public BigDecimal getIncidentId() {
        return incidentId;
    }

    public Boolean getIsExtraWork() {
        return isExtraWork;
    }

    public BigDecimal getLandId() {
        return landId;
    }

    public BigDecimal getLogicalRegionId() {
        return logicalRegionId;
    }

    public BigDecimal getMainObjId() {
        return mainObjId;
    }

    public BigDecimal getMainObjTypeId() {
        return mainObjTypeId;
    }

    public BigDecimal[] getNeIds() {
        return neIds;
    }

    public Date getPlannedFinish() {
        return plannedFinish;
    }

    public Date getPlannedStart() {
        return plannedStart;
    }

    public BigDecimal getPriorityId() {
        return priorityId;
    }

    public String getReason() {
        return reason;
    }

    public BigDecimal getRegistratorId() {
        return registratorId;
    }

    public Date getReportApprovedSubco() {
        return reportApprovedSubco;
    }

    public Date getReportPublishedAt() {
        return reportPublishedAt;
    }

    public BigDecimal getRequestorId() {
        return requestorId;
    }

    public String getRequestorInfo() {
        return requestorInfo;
    }

    public BigDecimal getServiceImpactId() {
        return serviceImpactId;
    }

    public Boolean getServiceImpactIsExist() {
        return serviceImpactIsExist;
    }

    public BigDecimal getServiceTypeId() {
        return serviceTypeId;
    }

    public BigDecimal[] getSiteIds() {
        return siteIds;
    }

    public BigDecimal getSoOrder() {
        return soOrder;
    }

    public String getSource() {
        return source;
    }

    public BigDecimal getSubsystemId() {
        return subsystemId;
    }

    public BigDecimal getTaskClassId() {
        return taskClassId;
    }

    public BigDecimal getUrgencyId() {
        return urgencyId;
    }

    public void setActivityId(BigDecimal activityId) {
        this.activityId = activityId;
    }

    public void setActualFinish(Date actualFinish) {
        this.actualFinish = actualFinish;
    }

    public void setActualStart(Date actualStart) {
        this.actualStart = actualStart;
    }

    public void setClosureTypeId(BigDecimal closureTypeId) {
        this.closureTypeId = closureTypeId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setControllerGroupId(BigDecimal controllerGroupId) {
        this.controllerGroupId = controllerGroupId;
    }

    public void setControllerId(BigDecimal controllerId) {
        this.controllerId = controllerId;
    }

    public void setCustomerId(BigDecimal customerId) {
        this.customerId = customerId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExecutorGroupId(BigDecimal executorGroupId) {
        this.executorGroupId = executorGroupId;
    }

    public void setExecutorId(BigDecimal executorId) {
        this.executorId = executorId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setIncidentId(BigDecimal incidentId) {
        this.incidentId = incidentId;
    }

    public void setIsExtraWork(Boolean isExtraWork) {
        this.isExtraWork = isExtraWork;
    }

    public void setLandId(BigDecimal landId) {
        this.landId = landId;
    }

    public void setLogicalRegionId(BigDecimal logicalRegionId) {
        this.logicalRegionId = logicalRegionId;
    }

    public void setMainObjId(BigDecimal mainObjId) {
        this.mainObjId = mainObjId;
    }

    public void setMainObjTypeId(BigDecimal mainObjTypeId) {
        this.mainObjTypeId = mainObjTypeId;
    }

    /**
     * No copy is made: passing null clears the list, and passing an empty array keeps an empty but
     * non-null list.
     */
    public void setNeIds(BigDecimal[] neIds) {
        this.neIds = neIds;
    }

    public void setPlannedFinish(Date plannedFinish) {
        this.plannedFinish = plannedFinish;
    }

    public void setPlannedStart(Date plannedStart) {
        this.plannedStart = plannedStart;
    }

    public void setPriorityId(BigDecimal priorityId) {
        this.priorityId = priorityId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRegistratorId(BigDecimal registratorId) {
        this.registratorId = registratorId;
    }

    public void setReportApprovedSubco(Date reportApprovedSubco) {
        this.reportApprovedSubco = reportApprovedSubco;
    }

    public void setReportPublishedAt(Date reportPublishedAt) {
        this.reportPublishedAt = reportPublishedAt;
    }

    public void setRequestorId(BigDecimal requestorId) {
        this.requestorId = requestorId;
    }

    public void setRequestorInfo(String requestorInfo) {
        this.requestorInfo = requestorInfo;
    }

    public void setServiceImpactId(BigDecimal serviceImpactId) {
        this.serviceImpactId = serviceImpactId;
    }

    public void setServiceImpactIsExist(Boolean serviceImpactIsExist) {
        this.serviceImpactIsExist = serviceImpactIsExist;
    }

    public void setServiceTypeId(BigDecimal serviceTypeId) {
        this.serviceTypeId = serviceTypeId;
    }

    /**
     * Same sharing rule as setNeIds.
     */
    public void setSiteIds(BigDecimal[] siteIds) {
        this.siteIds = siteIds;
    }

    public void setSoOrder(BigDecimal soOrder) {
        this.soOrder = soOrder;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSubsystemId(BigDecimal subsystemId) {
        this.subsystemId = subsystemId;
    }

    public void setTaskClassId(BigDecimal taskClassId) {
        this.taskClassId = taskClassId;
    }

    public void setUrgencyId(BigDecimal urgencyId) {
        this.urgencyId = urgencyId;
    }
}
