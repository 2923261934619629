/*
 * Result of a save as a RestResult: a BigDecimal id, a Date in ts and a type string.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class SaveSuccessRestEntity implements RestResult {
    private BigDecimal id;
    private Date ts;
    /**
     * The type is a plain String; nothing here checks it against a fixed set of values.
     */
    private String type;

    public BigDecimal getId() {
        return id;
    }

    public Date getTs() {
        return ts;
    }

    public String getType() {
        return type;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }

    public void setType(String type) {
        this.type = type;
    }

}
