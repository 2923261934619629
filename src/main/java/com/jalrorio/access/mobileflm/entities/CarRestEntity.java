/*
 * Holds one car as a plain bean: a decimal id, model, VIN, registration number, a nested GPS
 * location and an integer region, each read and written through its own getter and setter with no
 * checks.
 */
package com.jalrorio.access.mobileflm.entities;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Declares no serialVersionUID, so Java serialization derives one from the class shape, and adding
 * or removing a field changes it.
 */
public class CarRestEntity implements RestResult, Serializable {
    private BigDecimal id;
    private String model;
    private String vin;
    private String regNumber;
    private GpsLocationRestEntity gpsLocation;
    /**
     * A primitive int, so an unset region reads as 0 rather than null, unlike the BigDecimal id.
     */
    private int regionId;

    public GpsLocationRestEntity getGpsLocation() {
        return gpsLocation;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getRegNumber() {
        return regNumber;
    }

    public int getRegionId() {
        return regionId;
    }

    public String getVin() {
        return vin;
    }

    public void setGpsLocation(GpsLocationRestEntity gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRegNumber(String regNumber) {
        this.regNumber = regNumber;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
