/*
 * Holds one event record bound to JSON by Gson through the @SerializedName keys. It has the same
 * keys as EventMapEntity, but the five time fields are typed as Date. It implements RestResult and
 * defines identity by id alone: equals and hashCode both read only the id field, so two events
 * with different descriptions or statuses still match when their ids are equal. The id must be set
 * before an instance is compared, hashed or put in a hash-based collection, and it should not
 * change while the instance is there.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Date;

public class EventRestEntity
    implements RestResult
{

    /**
     * Each annotation value is the JSON key for the field below it, and the key, not the field
     * name, must match the payload.
     */
    @SerializedName("activity")
    private BigDecimal activity;
    @SerializedName("activityType")
    private String activityType;
    /**
     * Gson turns the JSON value into a Date using the date handling configured on the Gson
     * instance that reads it.
     */
    @SerializedName("actualFinishTime")
    private Date actualFinishTime;
    @SerializedName("actualStartTime")
    private Date actualStartTime;
    @SerializedName("closureType")
    private String closureType;
    @SerializedName("createDate")
    private Date createDate;
    @SerializedName("customer")
    private BigDecimal customer;
    @SerializedName("description")
    private String description;
    /**
     * Nested person objects are parsed into EmployeeRestEntity, while updatedBy below is a
     * UserRestEntity instead.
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
     * Boxed Boolean: it is null when the key is absent, and unboxing null throws
     * NullPointerException.
     */
    @SerializedName("isExtraWork")
    private Boolean isExtraWork;
    @SerializedName("lifecycleId")
    private BigDecimal lifecycleId;
    @SerializedName("mainObject")
    private String mainObject;
    @SerializedName("plannedFinishTime")
    private Date plannedFinishTime;
    @SerializedName("plannedStartTime")
    private Date plannedStartTime;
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
    private Date updatedAt;
    @SerializedName("updatedBy")
    private UserRestEntity updatedBy;
    @SerializedName("urgency")
    private String urgency;


    /**
     * Returns true for the same reference and false for null. It also returns false for any object
     * whose runtime class is not exactly EventRestEntity, so a subclass instance never matches.
     * Otherwise it compares only the two ids.
     */
    public boolean equals(Object obj) {
    	if (this == obj) {
    		return true;
    	}
        if (obj != null) {
        	// Comparing the exact class instead of using instanceof keeps equals symmetric even if
        	// a subclass overrides it.
        	if (EventRestEntity.class == obj.getClass()) {
                EventRestEntity event = (EventRestEntity)obj;
                // BigDecimal.equals also compares scale, so ids read as 5 and 5.0 count as
                // different events here. A null id on this side throws NullPointerException, while
                // a null id on the other side just gives false.
                return id.equals(event.id);
            }
        }
        return false;
    }

    /**
     * Getters here return fields unchanged, and setters store their arguments without checks.
     */
    public BigDecimal getActivity()
    {
        return activity;
    }

    public String getActivityType()
    {
        return activityType;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this event's value.
     */
    public Date getActualFinishTime()
    {
        return actualFinishTime;
    }

    public Date getActualStartTime()
    {
        return actualStartTime;
    }

    public String getClosureType()
    {
        return closureType;
    }

    public Date getCreateDate()
    {
        return createDate;
    }


    public BigDecimal getCustomer()
    {
        return customer;
    }

    public String getDescription()
    {
        return description;
    }

    public EmployeeRestEntity getExecutor()
    {
        return executor;
    }

    public BigDecimal getExecutorGroup()
    {
        return executorGroup;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public String getExtraText()
    {
        return extraText;
    }

    public BigDecimal getId()
    {
        return id;
    }

    public BigDecimal getIncident()
    {
        return incident;
    }

    public Boolean getIsExtraWork()
    {
        return isExtraWork;
    }

    public BigDecimal getLifecycleId()
    {
        return lifecycleId;
    }

    public String getMainObject()
    {
        return mainObject;
    }

    public Date getPlannedFinishTime()
    {
        return plannedFinishTime;
    }

    public Date getPlannedStartTime()
    {
        return plannedStartTime;
    }

    public String getReason()
    {
        return reason;
    }

    public String getRegion()
    {
        return region;
    }

    public EmployeeRestEntity getRegistrator()
    {
        return registrator;
    }

    public EmployeeRestEntity getRequestor()
    {
        return requestor;
    }

    public String getRequestorInfo()
    {
        return requestorInfo;
    }

    public Boolean getServiceImpactIsExist()
    {
        return serviceImpactIsExist;
    }

    public BigDecimal getSiteId()
    {
        return siteId;
    }

    public BigDecimal getStatus()
    {
        return status;
    }

    public BigDecimal getTaskClass()
    {
        return taskClass;
    }

    public Date getUpdatedAt()
    {
        return updatedAt;
    }

    public UserRestEntity getUpdatedBy()
    {
        return updatedBy;
    }

    public String getUrgency()
    {
        return urgency;
    }

    /**
     * Hashes only the id, matching equals. BigDecimal.hashCode also depends on scale, so 5 and 5.0
     * hash differently, just as they compare unequal. Throws NullPointerException when id is null.
     */
    public int hashCode()
    {
        return id.hashCode();
    }

    public void setActivity(BigDecimal activity)
    {
        this.activity = activity;
    }

    public void setActivityType(String activityType)
    {
        this.activityType = activityType;
    }

    public void setActualFinishTime(Date actualFinishTime)
    {
        this.actualFinishTime = actualFinishTime;
    }

    public void setActualStartTime(Date actualStartTime)
    {
        this.actualStartTime = actualStartTime;
    }

    public void setClosureType(String closureType)
    {
        this.closureType = closureType;
    }

    public void setCreateDate(Date createDate)
    {
        this.createDate = createDate;
    }

    public void setCustomer(BigDecimal customer)
    {
        this.customer = customer;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setExecutor(EmployeeRestEntity executor)
    {
        this.executor = executor;
    }

    public void setExecutorGroup(BigDecimal executorGroup)
    {
        this.executorGroup = executorGroup;
    }

    public void setExternalId(String externalId)
    {
        this.externalId = externalId;
    }

    public void setExtraText(String extraText)
    {
        this.extraText = extraText;
    }

    /**
     * Changing the id of an instance already stored in a HashSet or used as a HashMap key leaves
     * it in the wrong bucket, so it can no longer be found there.
     */
    public void setId(BigDecimal id)
    {
        this.id = id;
    }

    public void setIncident(BigDecimal incident)
    {
        this.incident = incident;
    }

    public void setIsExtraWork(Boolean isExtraWork)
    {
        this.isExtraWork = isExtraWork;
    }

    public void setLifecycleId(BigDecimal lifecycleId)
    {
        this.lifecycleId = lifecycleId;
    }

    public void setMainObject(String mainObject)
    {
        this.mainObject = mainObject;
    }

    public void setPlannedFinishTime(Date plannedFinishTime)
    {
        this.plannedFinishTime = plannedFinishTime;
    }

    public void setPlannedStartTime(Date plannedStartTime)
    {
        this.plannedStartTime = plannedStartTime;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public void setRegion(String region)
    {
        this.region = region;
    }

    public void setRegistrator(EmployeeRestEntity registrator)
    {
        this.registrator = registrator;
    }

    public void setRequestor(EmployeeRestEntity requestor)
    {
        this.requestor = requestor;
    }

    public void setRequestorInfo(String requestorInfo)
    {
        this.requestorInfo = requestorInfo;
    }

    public void setServiceImpactIsExist(Boolean serviceImpactIsExist)
    {
        this.serviceImpactIsExist = serviceImpactIsExist;
    }

    public void setSiteId(BigDecimal siteId)
    {
        this.siteId = siteId;
    }

    public void setStatus(BigDecimal status)
    {
        this.status = status;
    }

    public void setTaskClass(BigDecimal taskClass)
    {
        this.taskClass = taskClass;
    }

    public void setUpdatedAt(Date updatedAt)
    {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(UserRestEntity updatedBy)
    {
        this.updatedBy = updatedBy;
    }

    public void setUrgency(String urgency)
    {
        this.urgency = urgency;
    }
}
