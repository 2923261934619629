/*
 * Holds one delay reason entry as plain fields, each with a getter and setter, and does no
 * validation or conversion.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class IncidentDelayReasonRestEntity implements RestResult {

    private BigDecimal customerId;
    private String externalId;
    private BigDecimal id;
    /**
     * Boxed Boolean, like isVisible, so it can be null besides true and false. Using getDefault or
     * getVisible directly in a condition throws NullPointerException on unboxing when unset.
     */
    private Boolean isDefault;
    private String nameEng;
    private String nameLocal;
    private Boolean isVisible;

    public BigDecimal getCustomerId() {
        return customerId;
    }

    /**
     * The accessor names drop the field's "is" prefix, so bean-style tools see the properties as
     * "default" and "visible".
     */
    public Boolean getDefault() {
        return isDefault;
    }

    public String getExternalId() {
        return externalId;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    public Boolean getVisible() {
        return isVisible;
    }

    public void setCustomerId(BigDecimal customerId) {
        this.customerId = customerId;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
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

    public void setVisible(Boolean visible) {
        isVisible = visible;
    }

}
