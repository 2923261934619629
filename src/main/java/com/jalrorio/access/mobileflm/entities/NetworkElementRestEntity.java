/*
 * Describes one network element: an id, a name, a vendor, a function string, a status string and a
 * parent reference. All values are plain strings or BigDecimal ids, with no nested objects.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class NetworkElementRestEntity implements RestResult {


    /**
     * cmdbStatus is a free-form String, so no fixed set of values is enforced here.
     */
    private String cmdbStatus;
    private String dn;
    private BigDecimal id;
    private String name;
    private String neFunc;
    /**
     * The parent element is referenced only by its BigDecimal id; null here is left as is, with no
     * check.
     */
    private BigDecimal parentId;
    private String vendor;

    public String getCmdbStatus() {
        return cmdbStatus;
    }

    public String getDn() {
        return dn;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNeFunc() {
        return neFunc;
    }

    public BigDecimal getParentId() {
        return parentId;
    }

    public String getVendor() {
        return vendor;
    }

    public void setCmdbStatus(String cmdbStatus) {
        this.cmdbStatus = cmdbStatus;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeFunc(String neFunc) {
        this.neFunc = neFunc;
    }

    public void setParentId(BigDecimal parentId) {
        this.parentId = parentId;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

}
