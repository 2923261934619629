/*
 * Lists one event closure type by decimal id, with English and local names, read and written
 * through plain accessors.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

/**
 * Event Closure Type
 */
public class EventClosureTypeRestEntity implements RestResult {

	/**
	 * The closure type passed to EventChangeStatusRestEntity.close is likewise a BigDecimal.
	 */
	private BigDecimal id;
	private String nameEng;
	private String nameLocal;

	public BigDecimal getId() {
		return id;
	}

	public String getNameEng() {
		return nameEng;
	}

	public String getNameLocal() {
		return nameLocal;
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
}
