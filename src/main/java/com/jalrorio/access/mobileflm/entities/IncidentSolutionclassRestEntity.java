/*
 * Plain data holder for one incident solution class entry: an id, an English name, a local name
 * and a product reference, exposed through getters and setters and typed as a RestResult like the
 * other payload classes here.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class IncidentSolutionclassRestEntity implements RestResult {
    private BigDecimal id;
    private String nameEng;
    private String nameLocal;
    /**
     * The product is kept as a bare BigDecimal id, not a nested object, so resolving it needs a
     * separate lookup.
     */
    private BigDecimal product;

    public BigDecimal getId() {
        return id;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    public BigDecimal getProduct() {
        return product;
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

    public void setProduct(BigDecimal product) {
        this.product = product;
    }

}
