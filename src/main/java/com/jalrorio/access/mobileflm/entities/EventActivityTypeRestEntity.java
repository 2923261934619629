/*
 * Describes one event activity type: a code, an extra-work flag, a customer id, its own id, and
 * English, local and short local names, all with plain accessors.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

/**
 * Event Activity Type
 */
public class EventActivityTypeRestEntity implements RestResult {

	private String acttypeCode;
	/**
	 * A Boolean wrapper, so besides true and false it can be null when the value was never set.
	 */
	private Boolean canBeExtra;
	/**
	 * Refers to a customer only by id, of the same BigDecimal type as the id in
	 * CustomerRestEntity.
	 */
	private BigDecimal customer;
	private BigDecimal id;
	private String nameEng;
	private String nameLocal;
	private String nameLocalShort;

	public String getActtypeCode() {
		return acttypeCode;
	}

	public Boolean getCanBeExtra() {
		return canBeExtra;
	}

	public BigDecimal getCustomer() {
		return customer;
	}

	public BigDecimal getId() {
		return id;
	}

	public String getNameEng() {
		return nameEng;
	}

	public String getNameLocal() {
		return nameLocal;
	}

	public String getNameLocalShort() {
		return nameLocalShort;
	}

	public void setActtypeCode(String acttypeCode) {
		this.acttypeCode = acttypeCode;
	}

	public void setCanBeExtra(Boolean canBeExtra) {
		this.canBeExtra = canBeExtra;
	}

	public void setCustomer(BigDecimal customer) {
		this.customer = customer;
	}

	public void setId(BigDecimal id) {
		this.id = id;
	}

	public void setNameEng(String nameEng) {
		this.nameEng = nameEng;
	}

	public void setNameLocal(String nameLocal) {
		this.nameLocal = nameLocal;
	}

	public void setNameLocalShort(String nameLocalShort) {
		this.nameLocalShort = nameLocalShort;
	}
}
