/*
 * Records one inventory unit entry attached to an incident: the unit model and serial number, plus
 * who last changed the entry and when. All six fields go through plain accessors with no checks.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class IncidentInvUnitsLogRestEntity implements RestResult {

    private BigDecimal id;
    /**
     * Links back to the incident by numeric id only, not by holding an IncidentRestEntity object.
     */
    private BigDecimal incidentId;
    private InvUnitModelRestEntity invUnitModel;
    private String unitSerialNumber;
    private Date updatedAt;
    /**
     * Holds a whole UserRestEntity rather than an id, and the getter returns that same object, so
     * changes made through it affect this entry.
     */
    private UserRestEntity updatedBy;

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getIncidentId() {
        return incidentId;
    }

    public InvUnitModelRestEntity getInvUnitModel() {
        return invUnitModel;
    }

    public String getUnitSerialNumber() {
        return unitSerialNumber;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public UserRestEntity getUpdatedBy() {
        return updatedBy;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setIncidentId(BigDecimal incidentId) {
        this.incidentId = incidentId;
    }

    public void setInvUnitModel(InvUnitModelRestEntity invUnitModel) {
        this.invUnitModel = invUnitModel;
    }

    public void setUnitSerialNumber(String unitSerialNumber) {
        this.unitSerialNumber = unitSerialNumber;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(UserRestEntity updatedBy) {
        this.updatedBy = updatedBy;
    }

}
