/*
 * Lookup entry for a site function: an id with English and local names. It has the same shape as
 * the incident solution class entry, minus the product link.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class SiteFunctionRestEntity implements RestResult {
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

}
