/*
 * Holds an estimated trip between two points, A given by aLat and aLong and B given by bLat and
 * bLong, with an estimated distance, an estimated duration and a creation date.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class TripEstimationRestEntity implements RestResult{
	private Date createDate;
	private BigDecimal estDistance;
	private BigDecimal estDuration;
	/**
	 * The four coordinates are BigDecimal, so their decimal digits are kept exactly; nothing
	 * checks their range or requires any of them to be set.
	 */
	private BigDecimal aLat;
	private BigDecimal aLong;
	private BigDecimal bLat;
	private BigDecimal bLong;
	
	public Date getCreateDate() {
		return createDate;
	}
	public BigDecimal getEstDistance() {
		return estDistance;
	}
	public BigDecimal getEstDuration() {
		return estDuration;
	}
	/**
	 * These accessor names put a lowercase letter after get or set, as in getaLat, so they match
	 * the field names exactly.
	 */
	public BigDecimal getaLat() {
		return aLat;
	}
	public BigDecimal getaLong() {
		return aLong;
	}
	public BigDecimal getbLat() {
		return bLat;
	}
	public BigDecimal getbLong() {
		return bLong;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	public void setEstDistance(BigDecimal estDistance) {
		this.estDistance = estDistance;
	}
	public void setEstDuration(BigDecimal estDuration) {
		this.estDuration = estDuration;
	}
	public void setaLat(BigDecimal aLat) {
		this.aLat = aLat;
	}
	public void setaLong(BigDecimal aLong) {
		this.aLong = aLong;
	}
	public void setbLat(BigDecimal bLat) {
		this.bLat = bLat;
	}
	public void setbLong(BigDecimal bLong) {
		this.bLong = bLong;
	}
	
}
