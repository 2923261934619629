/*
 * Carries one event record as Gson reads it from or writes it to JSON. Each field is bound to the
 * JSON key named in its @SerializedName, and every member is a plain getter or setter with no
 * checks or conversion. It has the same keys as EventRestEntity but keeps the five time fields as
 * raw Long numbers instead of Date. Since equals and hashCode are not overridden, two instances
 * are equal only when they are the same object.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * Holds no logic beyond field access. Gson can create instances through the implicit no-argument
 * constructor, which leaves every field null until a value is read or set.
 */
public class EventMapEntity {

	/**
	 * The annotation value, not the field name, is the JSON key. Renaming the field keeps the
	 * mapping, but changing the string stops existing payloads from filling it.
	 */
	@SerializedName("activity")
	private BigDecimal activity;
	
	@SerializedName("activityType")
	private String activityType;
	
	/**
	 * Time fields are boxed Long, so a key missing from the JSON leaves null rather than 0, and
	 * callers unboxing to long must check for null first.
	 */
	@SerializedName("actualFinishTime")
	private Long actualFinishTime;
		
	@SerializedName("actualStartTime")
	private Long actualStartTime;
	
	@SerializedName("closureType")
	private String closureType;
	
	@SerializedName("createDate")
	private Long createDate;
	
	/**
	 * Numeric ids are BigDecimal, so the exact digits of the JSON number, including its scale, are
	 * kept without floating-point rounding.
	 */
	@SerializedName("customer")
	private BigDecimal customer;
	
	@SerializedName("description")
	private String description;
	
	/**
	 * Gson builds a nested EmployeeRestEntity from the JSON object under this key, and registrator
	 * and requestor work the same way.
	 */
	@SerializedName("executor")
	private EmployeeRestEntity executor;
	
	@SerializedName("executorGroup")
	private BigDecimal executorGroup;
	
	@SerializedName("externalId")
	private String externalId;
	
	@SerializedName("extraText")
	private String extraText;
	
	@SerializedName("id")
	private BigDecimal id;
	
	@SerializedName("incident")
	private BigDecimal incident;
	
    /**
     * The accessors are named getIsExtraWork and setIsExtraWork, but Gson reads the field
     * directly, so those names do not affect the JSON key.
     */
    @SerializedName("isExtraWork")
	private Boolean isExtraWork;
    
	@SerializedName("lifecycleId")
	private BigDecimal lifecycleId;
	
	@SerializedName("mainObject")
	private String mainObject;
	
	@SerializedName("plannedFinishTime")
	private Long plannedFinishTime;
	
	@SerializedName("plannedStartTime")
	private Long plannedStartTime;
	
	@SerializedName("reason")
	private String reason;
	
	@SerializedName("region")
	private String region;
	
	@SerializedName("registrator")
	private EmployeeRestEntity registrator;
	
	@SerializedName("requestor")
	private EmployeeRestEntity requestor;
	
	@SerializedName("requestorInfo")
	private String requestorInfo;
	
	@SerializedName("serviceImpactIsExist")
	private Boolean serviceImpactIsExist;
	
	@SerializedName("siteId")
	private BigDecimal siteId;
	
	@SerializedName("status")
	private BigDecimal status;
	
	@SerializedName("taskClass")
	private BigDecimal taskClass;
	
	@SerializedName("updatedAt")
	private Long updatedAt;
	
	/**
	 * Unlike the three person fields, the updater is held as a UserRestEntity.
	 */
	@SerializedName("updatedBy")
	private UserRestEntity updatedBy;
	
	@SerializedName("urgency")
	private String urgency;


	/**
	 * Getters return the stored reference itself, so for the nested entity fields a caller's
	 * changes alter this object's state.
	 */
	public BigDecimal getActivity() {
		return activity;
	}

	public String getActivityType() {
		return activityType;
	}

	public Long getActualFinishTime() {
		return actualFinishTime;
	}

	public Long getActualStartTime() {
		return actualStartTime;
	}

	public String getClosureType() {
		return closureType;
	}

	public Long getCreateDate() {
		return createDate;
	}

	public BigDecimal getCustomer() {
		return customer;
	}

	public String getDescription() {
		return description;
	}

	public EmployeeRestEntity getExecutor() {
		return executor;
	}

	public BigDecimal getExecutorGroup() {
		return executorGroup;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getExtraText() {
		return extraText;
	}

	public BigDecimal getId() {
		return id;
	}

	public BigDecimal getIncident() {
		return incident;
	}

	/**
	 * Returns null when the key was absent, and auto-unboxing that to boolean throws
	 * NullPointerException.
	 */
	public Boolean getIsExtraWork() {
		return isExtraWork;
	}

	public BigDecimal getLifecycleId() {
		return lifecycleId;
	}

	public String getMainObject() {
		return mainObject;
	}

	public Long getPlannedFinishTime() {
		return plannedFinishTime;
	}

	public Long getPlannedStartTime() {
		return plannedStartTime;
	}

	public String getReason() {
		return reason;
	}

	public String getRegion() {
		return region;
	}

	public EmployeeRestEntity getRegistrator() {
		return registrator;
	}

	public EmployeeRestEntity getRequestor() {
		return requestor;
	}

	public String getRequestorInfo() {
		return requestorInfo;
	}

	public Boolean getServiceImpactIsExist() {
		return serviceImpactIsExist;
	}

	public BigDecimal getSiteId() {
		return siteId;
	}

	public BigDecimal getStatus() {
		return status;
	}

	public BigDecimal getTaskClass() {
		return taskClass;
	}

	public Long getUpdatedAt() {
		return updatedAt;
	}

	public UserRestEntity getUpdatedBy() {
		return updatedBy;
	}

	public String getUrgency() {
		return urgency;
	}


	/**
	 * Setters store the value without validation, so null is accepted for every field.
	 */
	public void setActivity(BigDecimal activity) {
		this.activity = activity;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public void setActualFinishTime(Long actualFinishTime) {
		this.actualFinishTime = actualFinishTime;
	}

	public void setActualStartTime(Long actualStartTime) {
		this.actualStartTime = actualStartTime;
	}

	public void setClosureType(String closureType) {
		this.closureType = closureType;
	}

	public void setCreateDate(Long createDate) {
		this.createDate = createDate;
	}

	public void setCustomer(BigDecimal customer) {
		this.customer = customer;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExecutor(EmployeeRestEntity executor) {
		this.executor = executor;
	}

	public void setExecutorGroup(BigDecimal executorGroup) {
		this.executorGroup = executorGroup;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public void setExtraText(String extraText) {
		this.extraText = extraText;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public void setIncident(BigDecimal incident) {
		this.incident = incident;
	}

	public void setIsExtraWork(Boolean isExtraWork) {
		this.isExtraWork = isExtraWork;
	}

	public void setLifecycleId(BigDecimal lifecycleId) {
		this.lifecycleId = lifecycleId;
	}

	public void setMainObject(String mainObject) {
		this.mainObject = mainObject;
	}

	public void setPlannedFinishTime(Long plannedFinishTime) {
		this.plannedFinishTime = plannedFinishTime;
	}

	public void setPlannedStartTime(Long plannedStartTime) {
		this.plannedStartTime = plannedStartTime;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setRegistrator(EmployeeRestEntity registrator) {
		this.registrator = registrator;
	}

	public void setRequestor(EmployeeRestEntity requestor) {
		this.requestor = requestor;
	}

	public void setRequestorInfo(String requestorInfo) {
		this.requestorInfo = requestorInfo;
	}

	public void setServiceImpactIsExist(Boolean serviceImpactIsExist) {
		this.serviceImpactIsExist = serviceImpactIsExist;
	}

	public void setSiteId(BigDecimal siteId) {
		this.siteId = siteId;
	}

	public void setStatus(BigDecimal status) {
		this.status = status;
	}

	public void setTaskClass(BigDecimal taskClass) {
		this.taskClass = taskClass;
	}

	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedBy(UserRestEntity updatedBy) {
		this.updatedBy = updatedBy;
	}

	public void setUrgency(String urgency) {
		this.urgency = urgency;
	}
	
	

}
