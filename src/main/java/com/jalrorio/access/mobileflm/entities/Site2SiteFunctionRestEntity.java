/*
 * Link record joining a site to a site function, with its own id. Both ends are held as BigDecimal
 * ids rather than nested objects, so each side must be looked up by id.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class Site2SiteFunctionRestEntity implements RestResult {
    private BigDecimal id;
    private BigDecimal site;
    private BigDecimal siteFunction;

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getSite() {
        return site;
    }

    public BigDecimal getSiteFunction() {
        return siteFunction;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setSite(BigDecimal site) {
        this.site = site;
    }

    public void setSiteFunction(BigDecimal siteFunction) {
        this.siteFunction = siteFunction;
    }

}
