/*
 * Holds a travel mode as plain JSON data, with the same keys as TravelModeEntity but without
 * Realm. Its id is a Long, so it is null when the key is absent rather than 0.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

public class TravelModeRestEntity{
	@SerializedName("id")
	private Long id;
	
	@SerializedName("nameEng")
	private String nameEng;
	
	@SerializedName("nameLocal")
	private String nameLocal;
	
	public Long getId() {
		return id;
	}

	public String getNameEng() {
		return nameEng;
	}

	public String getNameLocal() {
		return nameLocal;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setNameEng(String nameEng) {
		this.nameEng = nameEng;
	}

	public void setNameLocal(String nameLocal) {
		this.nameLocal = nameLocal;
	}
}
