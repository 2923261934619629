/*
 * Holds an event status id with its English and local names.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class EventStatusRestEntity implements RestResult {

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

	/**
	 * Prints all three fields, so id 3 with nameEng Open and no local name gives EventStatus
	 * [id=3, nameEng=Open, nameLocal=null].
	 */
	@Override
	public String toString() {
		return "EventStatus [id=" + id + ", nameEng=" + nameEng + ", nameLocal="
				+ nameLocal + "]";
	}

}
