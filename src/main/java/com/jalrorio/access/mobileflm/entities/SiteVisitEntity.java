/*
 * Holds a site visit as Gson reads it from JSON, with each field bound to the key of the same name
 * by @SerializedName. It differs from SiteVisitRestEntity in two ways: open, close, update and
 * deadline times are Long numbers rather than Date, and the car is a CarEntity rather than a
 * CarRestEntity. WebAPI.changeSiteVisit returns it inside a RestAnswer. Getters and setters read
 * and write the fields directly.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.Set;

public class SiteVisitEntity{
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
	 * Times are kept as plain numbers exactly as they appear in the JSON, with no conversion here,
	 * and a missing key leaves the Long null.
	 */
	@SerializedName("openDate")
	protected Long openDate;
	@SerializedName("closeDate")
	protected Long closeDate;
	@SerializedName("updatedBy")
	protected UserRestEntity updatedBy;
	@SerializedName("updatedAt")
	protected Long updatedAt;
	/**
	 * CarEntity is also the element type of the list WebAPI.cars returns, so the car in this
	 * response has the same type as the cars from that call.
	 */
	@SerializedName("car")
	protected CarEntity car;
	@SerializedName("customer")
	protected BigDecimal customer;
	@SerializedName("registrator")
	protected EmployeeRestEntity registrator;
	@SerializedName("duration")
	protected BigDecimal duration;
	/**
	 * Filled from a JSON array; because this is a Set, engineers that compare equal are kept only
	 * once.
	 */
	@SerializedName("engineers")
	protected Set<EmployeeRestEntity> engineers;
	@SerializedName("deadline")
	protected Long deadline;	
	/**
	 * Unlike the other fields this is a private primitive, so subclasses can't reach it directly
	 * and a missing key leaves it 0 rather than null.
	 */
	@SerializedName("travelMode")
	private int travelMode;
	
	public CarEntity getCar() {
		return car;
	}
	public Long getCloseDate() {
		return closeDate;
	}
	public BigDecimal getCustomer() {
		return customer;
	}
	public Long getDeadline() {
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
	public Long getOpenDate() {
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
	public Long getUpdatedAt() {
		return updatedAt;
	}
	public UserRestEntity getUpdatedBy() {
		return updatedBy;
	}
	public void setCar(CarEntity car) {
		this.car = car;
	}
	public void setCloseDate(Long closeDate) {
		this.closeDate = closeDate;
	}
	public void setCustomer(BigDecimal customer) {
		this.customer = customer;
	}
	public void setDeadline(Long deadline) {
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
	public void setOpenDate(Long openDate) {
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
	public void setUpdatedAt(Long updatedAt) {
		this.updatedAt = updatedAt;
	}
	public void setUpdatedBy(UserRestEntity updatedBy) {
		this.updatedBy = updatedBy;
	}
	
}
