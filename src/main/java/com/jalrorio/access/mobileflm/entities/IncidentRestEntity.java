/*
 * Holds the full detail of one incident as plain fields: dates, SLA figures, timings, cause and
 * solution classes, site data and the people involved. It extends BasicIncidentRestEntity. The
 * overridden accessors for id, title, customer, close date, active alarm count and sus priority
 * read and write that parent's fields directly, while all other accessors use fields declared
 * here. No method computes or validates anything: each setter stores its argument and each getter
 * returns it.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class IncidentRestEntity extends BasicIncidentRestEntity implements RestResult {

    /**
     * Date objects are mutable and the getters return the stored instance without copying, so a
     * caller that modifies a returned date changes this entity.
     */
    private Date createDate;
    private BigDecimal parentId;
    private BigDecimal product;
    private Date deadlineWithoutCustomer;
    /**
     * The six time-to fields are numbers with no unit stated here. They are stored as received and
     * never derived in this class from the date fields.
     */
    private BigDecimal timeToTravel;
    private BigDecimal timeToCreate;
    private BigDecimal timeToResolve;
    private BigDecimal timeToLastResolve;
    private BigDecimal timeToDeadline;
    private BigDecimal timeToLastCancelTime;
    /**
     * Cause and solution classes are kept as numeric ids rather than as entity objects, matching
     * the BigDecimal values IncidentChangeStatusRestEntity.resolve accepts.
     */
    private BigDecimal incidentCauseclass;
    private BigDecimal incidentSolutionclass;
    private String additionalInfo;
    private UserRestEntity updatedBy;
    private Date updatedAt;
    /**
     * Registrator, controller and executor are full EmployeeRestEntity objects, while
     * controllerGroup and executorGroup are only numeric ids.
     */
    private EmployeeRestEntity registrator;
    /**
     * Contract and customer SLA data each come as four separate values: a number, a date, a
     * difference kept as a String, and a percentage. Nothing here keeps the four consistent or
     * derives one from another.
     */
    private BigDecimal slaContract;
    private Date slaContractDate;
    private String slaDiffContractDate;
    private BigDecimal slaContractPercent;
    private BigDecimal slaCustomer;
    private Date slaCustomerDate;
    private String slaDiffCustomerDate;
    private BigDecimal slaCustomerPercent;
    private EmployeeRestEntity controller;
    private BigDecimal controllerGroup;
    /**
     * Here ola is a Date, whereas IncidentOlaLogRestEntity stores its ola as a String.
     */
    private Date ola;
    private Date eventDate;
    private Date fixDate;
    private BigDecimal unitLogsCnt;
    private BigDecimal minAlarmsSeverity;
    private String solution;
    private String causeText;
    /**
     * Boxed Boolean, like isProblem, so it can be null. Unboxing getInReport or getIsProblem in a
     * condition throws NullPointerException when the value was never set.
     */
    private Boolean inReport;
    private String externalId;
    private Date lastCancelTime;
    private String lastComment;
    private BigDecimal executorGroup;
    private EmployeeRestEntity executor;
    private Boolean isProblem;
    private Date lastResolveTime;
    /**
     * Main site id, number, name, main network element and the combined site name and address are
     * independent fields; none is built from the others.
     */
    private BigDecimal mainSiteId;
    /**
     * A primitive boolean, so unlike inReport and isProblem it can never be null and reads false
     * until set. Its accessors keep "Is" in their names.
     */
    private boolean isAnySiteVisit;
    private String mainSiteNumber;
    private String mainSite;
    private String mainNe;
    private String siteNameAndAddress;

    /**
     * Returns the inherited count; because of the override, a call made through a
     * BasicIncidentRestEntity reference also lands here.
     */
    @Override
    public BigDecimal getActAlarmsCnt() {
        return actAlarmsCnt;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getCauseText() {
        return causeText;
    }

    @Override
    public Date getCloseDate() {
        return closeDate;
    }

    public EmployeeRestEntity getController() {
        return controller;
    }

    public BigDecimal getControllerGroup() {
        return controllerGroup;
    }

    public Date getCreateDate() {
        return createDate;
    }

    @Override
    public BigDecimal getCustomer() {
        return customer;
    }

    public Date getDeadlineWithoutCustomer() {
        return deadlineWithoutCustomer;
    }

    public Date getEventDate() {
        return eventDate;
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

    public Date getFixDate() {
        return fixDate;
    }

    /**
     * Reads the inherited id, which is distinct from parentId, the id of another incident.
     */
    @Override
    public BigDecimal getId() {
        return id;
    }

    public Boolean getInReport() {
        return inReport;
    }

    public BigDecimal getIncidentCauseclass() {
        return incidentCauseclass;
    }

    public BigDecimal getIncidentSolutionclass() {
        return incidentSolutionclass;
    }

    /**
     * Returns the primitive value, so it gives false until setIsAnySiteVisit(true) has been
     * called.
     */
    public boolean getIsAnySiteVisit() {
        return isAnySiteVisit;
    }

    public Boolean getIsProblem() {
        return isProblem;
    }

    public Date getLastCancelTime() {
        return lastCancelTime;
    }

    public String getLastComment() {
        return lastComment;
    }

    public Date getLastResolveTime() {
        return lastResolveTime;
    }

    public String getMainNe() {
        return mainNe;
    }

    public String getMainSite() {
        return mainSite;
    }

    public BigDecimal getMainSiteId() {
        return mainSiteId;
    }

    public String getMainSiteNumber() {
        return mainSiteNumber;
    }

    public BigDecimal getMinAlarmsSeverity() {
        return minAlarmsSeverity;
    }

    public Date getOla() {
        return ola;
    }

    public BigDecimal getParentId() {
        return parentId;
    }

    public BigDecimal getProduct() {
        return product;
    }

    public EmployeeRestEntity getRegistrator() {
        return registrator;
    }

    public String getSiteNameAndAddress() {
        return siteNameAndAddress;
    }

    public BigDecimal getSlaContract() {
        return slaContract;
    }

    public Date getSlaContractDate() {
        return slaContractDate;
    }

    public BigDecimal getSlaContractPercent() {
        return slaContractPercent;
    }

    public BigDecimal getSlaCustomer() {
        return slaCustomer;
    }

    public Date getSlaCustomerDate() {
        return slaCustomerDate;
    }

    public BigDecimal getSlaCustomerPercent() {
        return slaCustomerPercent;
    }

    public String getSlaDiffContractDate() {
        return slaDiffContractDate;
    }

    public String getSlaDiffCustomerDate() {
        return slaDiffCustomerDate;
    }

    public String getSolution() {
        return solution;
    }

    @Override
    public BigDecimal getSusPriority() {
        return susPriority;
    }

    public BigDecimal getTimeToCreate() {
        return timeToCreate;
    }

    public BigDecimal getTimeToDeadline() {
        return timeToDeadline;
    }

    public BigDecimal getTimeToLastCancelTime() {
        return timeToLastCancelTime;
    }

    public BigDecimal getTimeToLastResolve() {
        return timeToLastResolve;
    }

    public BigDecimal getTimeToResolve() {
        return timeToResolve;
    }

    public BigDecimal getTimeToTravel() {
        return timeToTravel;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public BigDecimal getUnitLogsCnt() {
        return unitLogsCnt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public UserRestEntity getUpdatedBy() {
        return updatedBy;
    }


    /**
     * Writes the inherited field, so this setter and the overriding getter share one stored value.
     */
    @Override
    public void setActAlarmsCnt(BigDecimal actAlarmsCnt) {
        this.actAlarmsCnt = actAlarmsCnt;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setCauseText(String causeText) {
        this.causeText = causeText;
    }

    @Override
    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public void setController(EmployeeRestEntity controller) {
        this.controller = controller;
    }

    public void setControllerGroup(BigDecimal controllerGroup) {
        this.controllerGroup = controllerGroup;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    @Override
    public void setCustomer(BigDecimal customer) {
        this.customer = customer;
    }

    public void setDeadlineWithoutCustomer(Date deadlineWithoutCustomer) {
        this.deadlineWithoutCustomer = deadlineWithoutCustomer;
    }

    public void setEventDate(Date eventDate) {
        this.eventDate = eventDate;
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

    public void setFixDate(Date fixDate) {
        this.fixDate = fixDate;
    }

    /**
     * Sets the inherited id of this incident itself; setParentId is the setter for the related
     * incident's id.
     */
    @Override
    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setInReport(Boolean inReport) {
        this.inReport = inReport;
    }

    public void setIncidentCauseclass(BigDecimal incidentCauseclass) {
        this.incidentCauseclass = incidentCauseclass;
    }

    public void setIncidentSolutionclass(BigDecimal incidentSolutionclass) {
        this.incidentSolutionclass = incidentSolutionclass;
    }

    public void setIsAnySiteVisit(boolean isAnySiteVisit) {
        this.isAnySiteVisit = isAnySiteVisit;
    }

    public void setIsProblem(Boolean isProblem) {
        this.isProblem = isProblem;
    }

    public void setLastCancelTime(Date lastCancelTime) {
        this.lastCancelTime = lastCancelTime;
    }

    public void setLastComment(String lastComment) {
        this.lastComment = lastComment;
    }

    public void setLastResolveTime(Date lastResolveTime) {
        this.lastResolveTime = lastResolveTime;
    }

    public void setMainNe(String mainNe) {
        this.mainNe = mainNe;
    }

    public void setMainSite(String mainSite) {
        this.mainSite = mainSite;
    }

    public void setMainSiteId(BigDecimal mainSiteId) {
        this.mainSiteId = mainSiteId;
    }

    public void setMainSiteNumber(String mainSiteNumber) {
        this.mainSiteNumber = mainSiteNumber;
    }

    public void setMinAlarmsSeverity(BigDecimal minAlarmsSeverity) {
        this.minAlarmsSeverity = minAlarmsSeverity;
    }

    public void setOla(Date ola) {
        this.ola = ola;
    }

    /**
     * Although the parameter is named id, only parentId is written; the incident's own inherited
     * id is left unchanged.
     */
    public void setParentId(BigDecimal id) {
        this.parentId = id;
    }

    public void setProduct(BigDecimal product) {
        this.product = product;
    }

    public void setRegistrator(EmployeeRestEntity registrator) {
        this.registrator = registrator;
    }

    public void setSiteNameAndAddress(String siteNameAndAddress) {
        this.siteNameAndAddress = siteNameAndAddress;
    }

    public void setSlaContract(BigDecimal slaContract) {
        this.slaContract = slaContract;
    }

    public void setSlaContractDate(Date slaContractDate) {
        this.slaContractDate = slaContractDate;
    }

    public void setSlaContractPercent(BigDecimal slaContractPercent) {
        this.slaContractPercent = slaContractPercent;
    }

    public void setSlaCustomer(BigDecimal slaCustomer) {
        this.slaCustomer = slaCustomer;
    }

    public void setSlaCustomerDate(Date slaCustomerDate) {
        this.slaCustomerDate = slaCustomerDate;
    }

    public void setSlaCustomerPercent(BigDecimal slaCustomerPercent) {
        this.slaCustomerPercent = slaCustomerPercent;
    }

    public void setSlaDiffContractDate(String slaDiffContractDate) {
        this.slaDiffContractDate = slaDiffContractDate;
    }

    public void setSlaDiffCustomerDate(String slaDiffCustomerDate) {
        this.slaDiffCustomerDate = slaDiffCustomerDate;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    /**
     * Writes the inherited sus priority as given; no range or scale is enforced.
     */
    @Override
    public void setSusPriority(BigDecimal susPriority) {
        this.susPriority = susPriority;
    }

    public void setTimeToCreate(BigDecimal timeToCreate) {
        this.timeToCreate = timeToCreate;
    }

    public void setTimeToDeadline(BigDecimal timeToDeadline) {
        this.timeToDeadline = timeToDeadline;
    }

    public void setTimeToLastCancelTime(BigDecimal timeToLastCancelTime) {
        this.timeToLastCancelTime = timeToLastCancelTime;
    }

    public void setTimeToLastResolve(BigDecimal timeToLastResolve) {
        this.timeToLastResolve = timeToLastResolve;
    }

    public void setTimeToResolve(BigDecimal timeToResolve) {
        this.timeToResolve = timeToResolve;
    }

    public void setTimeToTravel(BigDecimal timeToTravel) {
        this.timeToTravel = timeToTravel;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitLogsCnt(BigDecimal unitLogsCnt) {
        this.unitLogsCnt = unitLogsCnt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(UserRestEntity updatedBy) {
        this.updatedBy = updatedBy;
    }

}
