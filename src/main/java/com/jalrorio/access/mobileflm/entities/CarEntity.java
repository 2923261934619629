/*
 * A car record saved in Realm and read from JSON by Gson, with id, model, registration number,
 * region id and VIN. Realm needs the public no-argument constructor, and it treats id as the
 * primary key.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/***
 * Автомобиль
 */
public class CarEntity extends RealmObject {
    
    /**
     * Realm keeps at most one CarEntity per id value, so storing a second car with the same id is
     * treated as the same object, not a new row.
     */
    @PrimaryKey
    @SerializedName(value = "id")
    private Long id;
    /**
     * Each SerializedName matches its field name, so the JSON keys stay fixed even if a field is
     * renamed later.
     */
    @SerializedName(value = "model")
    private String model;
    @SerializedName(value = "regNumber")
    private String regNumber;
    /**
     * Wrapper Long rather than long, so a missing value in the JSON stays null instead of becoming
     * 0.
     */
    @SerializedName(value = "regionId")
    private Long regionId;
    @SerializedName(value = "vin")
    private String vin;
    
    public CarEntity() {
    }
    
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public String getModel() {
        return model;
    }
    
    public void setModel(String model) {
        this.model = model;
    }
    
    public String getRegNumber() {
        return regNumber;
    }
    
    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }
    
    public Long getRegionId() {
        return regionId;
    }
    
    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }
    
    public String getVin() {
        return vin;
    }
    
    public void setVin(String vin) {
        this.vin = vin;
    }
}
