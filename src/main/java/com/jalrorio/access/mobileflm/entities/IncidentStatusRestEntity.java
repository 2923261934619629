/*
 * Plain data holder for one incident status: an id, a local name and two flags, typed as a
 * RestResult.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class IncidentStatusRestEntity implements RestResult {
    /**
     * Both flags are boxed Booleans, so they are null until set; code that unboxes them directly,
     * as in if (getAutomated()), throws NullPointerException on a missing value.
     */
    private Boolean automated;
    private Boolean buttonRendered;
    private BigDecimal id;
    private String nsnNameLocal;

    public Boolean getAutomated() {
        return automated;
    }

    public Boolean getButtonRendered() {
        return buttonRendered;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getNsnNameLocal() {
        return nsnNameLocal;
    }

    public void setAutomated(Boolean automated) {
        this.automated = automated;
    }

    public void setButtonRendered(Boolean buttonRendered) {
        this.buttonRendered = buttonRendered;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setNsnNameLocal(String nsnNameLocal) {
        this.nsnNameLocal = nsnNameLocal;
    }

}
