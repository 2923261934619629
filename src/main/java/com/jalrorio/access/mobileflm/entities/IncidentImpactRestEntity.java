/*
 * Plain holder for an incident impact entry: customer id, id, and English and local names, each
 * stored and returned unchanged by its setter and getter.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class IncidentImpactRestEntity implements RestResult {

    /**
     * BigDecimal ids should be compared with compareTo rather than equals when scales may differ,
     * as with 1 and 1.0.
     */
    private BigDecimal customerId;
    private BigDecimal id;
    private String nameEng;
    private String nameLocal;

    public BigDecimal getCustomerId() {
        return customerId;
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

    public void setCustomerId(BigDecimal customerId) {
        this.customerId = customerId;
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
