/*
 * Forms the body that WebAPI.changeSiteVisit posts inside a RestPost: the new car id, the new
 * travel mode id and the site visit itself.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class TravelModeChangeRestEntity {
    @SerializedName("newCarId")
    private BigDecimal newCarId;
    @SerializedName("newTravelModeId")
    private BigDecimal newTravelModeId;  
    /**
     * Serialized under the short key "sv", so the field name and the JSON key differ, and renaming
     * one does not rename the other.
     */
    @SerializedName("sv")
    private SiteVisitRestPostEntity sv;

    public BigDecimal getNewCarId() {
        return newCarId;
    }

    public BigDecimal getNewTravelModeId() {
        return newTravelModeId;
    }

    public SiteVisitRestPostEntity getSv() {
        return sv;
    }

    public void setNewCarId(BigDecimal newCarId) {
        this.newCarId = newCarId;
    }

    public void setNewTravelModeId(BigDecimal newTravelModeId) {
        this.newTravelModeId = newTravelModeId;
    }

    public void setSv(SiteVisitRestPostEntity sv) {
        this.sv = sv;
    }
}
