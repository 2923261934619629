/*
 * Holds one entry covering a span from fromDate to toDate for one employee, with a day type, an
 * entry type, a status id, free text and optional incident and task references, plus who created
 * and last updated it and when. No @SerializedName is used, so any JSON mapping relies on the
 * field names as written. Accessors read and write the fields directly.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class WTREntryRestEntity implements RestResult{
	
	private Date createdAt;
	private UserRestEntity createdBy;
	/**
	 * dayType, statusId and wtrEntryType are bare ids rather than nested objects like the status
	 * in SiteVisitRestEntity, so their names have to be looked up elsewhere.
	 */
	private BigDecimal dayType;
	private String description;
	private EmployeeRestEntity employee;
	/**
	 * Nothing checks that fromDate comes before toDate or that either is set, and the Date objects
	 * passed in are stored as they are, so changing one later also changes this entry.
	 */
	private Date fromDate;
	private BigDecimal id;
	/**
	 * incidentReference and taskReference are free strings that may be null; nothing here ties
	 * them to an incident or task object.
	 */
	private String incidentReference;
	private BigDecimal statusId;
	private String taskReference;
	private Date toDate;
	private Date updatedAt;
	private UserRestEntity updatedBy;
	private BigDecimal wtrEntryType;
	
	public Date getCreatedAt() {
		return createdAt;
	}
	public UserRestEntity getCreatedBy() {
		return createdBy;
	}
	public BigDecimal getDayType() {
		return dayType;
	}
	public String getDescription() {
		return description;
	}
	public EmployeeRestEntity getEmployee() {
		return employee;
	}
	public Date getFromDate() {
		return fromDate;
	}
	public BigDecimal getId() {
		return id;
	}
	public String getIncidentReference() {
		return incidentReference;
	}
	public BigDecimal getStatusId() {
		return statusId;
	}
	public String getTaskReference() {
		return taskReference;
	}
	public Date getToDate() {
		return toDate;
	}
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public UserRestEntity getUpdatedBy() {
		return updatedBy;
	}
	public BigDecimal getWtrEntryType() {
		return wtrEntryType;
	}
	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}
	public void setCreatedBy(UserRestEntity createdBy) {
		this.createdBy = createdBy;
	}
	public void setDayType(BigDecimal dayType) {
		this.dayType = dayType;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setEmployee(EmployeeRestEntity employee) {
		this.employee = employee;
	}
	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}
	public void setId(BigDecimal id) {
		this.id = id;
	}
	public void setIncidentReference(String incidentReference) {
		this.incidentReference = incidentReference;
	}
	public void setStatusId(BigDecimal statusId) {
		this.statusId = statusId;
	}
	public void setTaskReference(String taskReference) {
		this.taskReference = taskReference;
	}
	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	public void setUpdatedBy(UserRestEntity updatedBy) {
		this.updatedBy = updatedBy;
	}
	public void setWtrEntryType(BigDecimal wtrEntryType) {
		this.wtrEntryType = wtrEntryType;
	}
}
