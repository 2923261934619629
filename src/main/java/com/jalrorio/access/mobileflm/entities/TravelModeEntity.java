/*
 * Stores a travel mode as a Realm object with an id, an English name and a local name;
 * WebAPI.travelModeList returns these in a RealmList.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class TravelModeEntity extends RealmObject {
	/**
	 * Realm keys stored objects by this id, so two modes with the same id can't be kept as
	 * separate rows.
	 */
	@PrimaryKey
	@SerializedName("id")
	private int id;
	
	@SerializedName("nameEng")
	private String nameEng;
	
	@SerializedName("nameLocal")
	private String nameLocal;
	
	public int getId() {
		return id;
	}

	public String getNameEng() {
		return nameEng;
	}

	public String getNameLocal() {
		return nameLocal;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNameEng(String nameEng) {
		this.nameEng = nameEng;
	}

	public void setNameLocal(String nameLocal) {
		this.nameLocal = nameLocal;
	}
}
