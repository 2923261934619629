/*
 * Gson body naming a visit by id and updatedAt. @SerializedName fixes the JSON keys, so renaming
 * the fields does not change the wire format. It has setters only.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * The visit a travel mode change applies to: its id and the update time the change is based on.
 */
public class SiteVisitRestPostEntity {

    @SerializedName("id")
    private BigDecimal id;
    @SerializedName("updatedAt")
    private long updatedAt;

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
}
