/*
 * Holds one status-change item: a BigDecimal id, a BigDecimal statusId and a Date in ts.
 * ListOfObjectsToChangeStatuses carries lists of these.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class ObjectToChangeStatus implements RestResult {

    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    BigDecimal statusId;
    BigDecimal id;
    Date ts;

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getStatusId() {
        return statusId;
    }

    public Date getTs() {
        return ts;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setStatusId(BigDecimal statusId) {
        this.statusId = statusId;
    }

    public void setTs(Date ts) {
        this.ts = ts;
    }

}
