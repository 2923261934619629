/*
 * Carries the fields needed to create a site visit: a car, a site, a travel mode and the user
 * making the update, open and close times, free text, and arrays of employee, event and incident
 * ids. Every accessor reads or writes one field directly with no checks, so any field may be null.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class SiteVisitCreateRestEntity implements RestResult{	
	private BigDecimal carId;
	private Date closeDate;
	private String description;
	/**
	 * The id arrays are stored and returned as the same array objects the caller passed, with no
	 * copy, so editing an array afterwards changes what this object holds; null and empty arrays
	 * are both kept as given.
	 */
	private BigDecimal[] empIds;
	private BigDecimal[] eventIds;
	private BigDecimal[] incidentIds;
	private Date openDate;
	private BigDecimal siteId;
	private BigDecimal travelModeId;
	/**
	 * updatedAt and updatedBy are plain values set by the caller; nothing here fills them in.
	 */
	private Date updatedAt;
	private BigDecimal updatedBy;
	
	public BigDecimal getCarId() {
		return carId;
	}
	public Date getCloseDate() {
		return closeDate;
	}
	public String getDescription() {
		return description;
	}
	public BigDecimal[] getEmpIds() {
		return empIds;
	}
	public BigDecimal[] getEventIds() {
		return eventIds;
	}
	public BigDecimal[] getIncidentIds() {
		return incidentIds;
	}
	public Date getOpenDate() {
		return openDate;
	}
	public BigDecimal getSiteId() {
		return siteId;
	}
	public BigDecimal getTravelModeId() {
		return travelModeId;
	}
	public Date getUpdatedAt() {
		return updatedAt;
	}
	public BigDecimal getUpdatedBy() {
		return updatedBy;
	}
	public void setCarId(BigDecimal carId) {
		this.carId = carId;
	}
	public void setCloseDate(Date closeDate) {
		this.closeDate = closeDate;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setEmpIds(BigDecimal[] empIds) {
		this.empIds = empIds;
	}
	public void setEventIds(BigDecimal[] eventIds) {
		this.eventIds = eventIds;
	}
	public void setIncidentIds(BigDecimal[] incidentIds) {
		this.incidentIds = incidentIds;
	}
	public void setOpenDate(Date openDate) {
		this.openDate = openDate;
	}
	public void setSiteId(BigDecimal siteId) {
		this.siteId = siteId;
	}
	public void setTravelModeId(BigDecimal travelModeId) {
		this.travelModeId = travelModeId;
	}
	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
	public void setUpdatedBy(BigDecimal updatedBy) {
		this.updatedBy = updatedBy;
	}
	
}
