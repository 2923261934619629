/*
 * Describes a status by id, with an English name and a local name, each bound to its JSON key by
 * @SerializedName. SiteVisitEntity and SiteVisitRestEntity both hold one, and it is Serializable
 * so it can travel inside a serialized SiteVisitRestEntity.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class StatusRestEntity implements RestResult, Serializable{
	@SerializedName("id") 
	private BigDecimal id;
	@SerializedName("nameEng") 
	private String nameEng;
	@SerializedName("nameLocal") 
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
