/*
 * Holds a site visit with Date times and a CarRestEntity car, bound to JSON keys by
 * @SerializedName, and is also Serializable. SiteVisitWithEventsIncidentsRestEntity embeds it next
 * to that visit's events and incidents. Getters and setters read and write fields directly, and
 * toString builds a one-line dump of every field through the getters.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

/**
 * Java serialization writes every non-transient field, so each field type must be Serializable as
 * well; StatusRestEntity and UserRestEntity are, and a field added with a type that isn't makes
 * writing fail with NotSerializableException once that field holds a value.
 */
public class SiteVisitRestEntity implements Serializable, RestResult{
	@SerializedName("id")
	protected BigDecimal id;
	@SerializedName("status")
	protected StatusRestEntity status;
	@SerializedName("description")
	protected String description;
	@SerializedName("executor")
	protected EmployeeRestEntity executor;
	@SerializedName("executorGroup")
	protected BigDecimal executorGroup;
	@SerializedName("site")
	protected SiteRestEntity site;
	/**
	 * Unlike SiteVisitEntity, times here are Date objects, so Gson parses them with whatever date
	 * handling its configuration gives, and a missing key leaves the field null.
	 */
	@SerializedName("openDate")
	protected Date openDate;
	@SerializedName("closeDate")
	protected Date closeDate;
	@SerializedName("updatedBy")
	protected UserRestEntity updatedBy;
	@SerializedName("updatedAt")
	protected Date updatedAt;
	@SerializedName("car")
	protected CarRestEntity car;
	@SerializedName("customer")
	protected BigDecimal customer;
	@SerializedName("registrator")
	protected EmployeeRestEntity registrator;
	@SerializedName("duration")
	protected BigDecimal duration;
	@SerializedName("engineers")
	protected Set<EmployeeRestEntity> engineers;
	@SerializedName("deadline")
	protected Date deadline;
	/**
	 * Private primitive: it reads 0 when the JSON has no travelMode key, and subclasses can reach
	 * it only through the accessors.
	 */
	@SerializedName("travelMode")
	private int travelMode;
	
	public CarRestEntity getCar() {
		return car;
	}
	public Date getCloseDate() {
		return closeDate;
	}
	public BigDecimal getCustomer() {
		return customer;
	}
	public Date getDeadline() {
		return deadline;
	}
	public String getDescription() {
		return description;
	}
	public BigDecimal getDuration() {
		return duration;
	}
	public Set<EmployeeRestEntity> getEngineers() {
		return engineers;
	}
	public EmployeeRestEntity getExecutor() {
		return executor;
	}
	public BigDecimal getExecutorGroup() {
		return executorGroup;
	}
	public BigDecimal getId() {
		return id;
	}
	public Date getOpenDate() {
		return openDate;
	}
	public EmployeeRestEntity getRegistrator() {
		return registrator;
	}
	public SiteRestEntity getSite() {
		return site;
	}
	public StatusRestEntity getStatus() {
		return status;
	}
	public int getTravelMode() {
		return travelMode;
	}
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public UserRestEntity getUpdatedBy() {
		return updatedBy;
	}
	public void setCar(CarRestEntity car) {
		this.car = car;
	}
	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}
	public void setCustomer(BigDecimal customer) {
		this.customer = customer;
	}
	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDuration(BigDecimal duration) {
		this.duration = duration;
	}
	public void setEngineers(Set<EmployeeRestEntity> engineers) {
		this.engineers = engineers;
	}
	public void setExecutor(EmployeeRestEntity executor) {
		this.executor = executor;
	}
	public void setExecutorGroup(BigDecimal executorGroup) {
		this.executorGroup = executorGroup;
	}
	public void setId(BigDecimal id) {
		this.id = id;
	}
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}
	public void setRegistrator(EmployeeRestEntity registrator) {
		this.registrator = registrator;
	}
	public void setSite(SiteRestEntity site) {
		this.site = site;
	}
	public void setStatus(StatusRestEntity status) {
		this.status = status;
	}
	public void setTravelMode(int travelMode) {
		this.travelMode = travelMode;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	public void setUpdatedBy(UserRestEntity updatedBy) {
		this.updatedBy = updatedBy;
	}
	@Override
    public String toString() {
        // Nested objects appear through their own toString and null fields print as "null", so a
        // visit with id 5 and no status begins "SiteVisitRestEntity(id=5, status=null, ...". A
        // field added to the class shows up here only if it is added to this string by hand.
        return "SiteVisitRestEntity(id=" + this.getId() + ", status=" + this.getStatus() + ", description=" + this.getDescription() + ", executor=" + this.getExecutor() + ", executorGroup=" + this.getExecutorGroup() + ", site=" + this.getSite() + ", openDate=" + this.getOpenDate() + ", closeDate=" + this.getCloseDate() + ", updatedBy=" + this.getUpdatedBy() + ", updatedAt=" + this.getUpdatedAt() + ", car=" + this.getCar() + ", customer=" + this.getCustomer() + ", registrator=" + this.getRegistrator() + ", duration=" + this.getDuration() + ", engineers=" + this.getEngineers() + ", deadline=" + this.getDeadline() + ", travelMode=" + this.getTravelMode() + ")";
	}
	
}
