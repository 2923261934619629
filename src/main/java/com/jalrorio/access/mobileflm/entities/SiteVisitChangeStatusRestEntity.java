/*
 * Pairs a SiteVisitRestEntity with a BigDecimal status id and a comment text. The three-argument
 * constructor fills all three fields at once and stores the references as given; the empty
 * constructor leaves them null for the setters to fill.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class SiteVisitChangeStatusRestEntity implements RestResult {
    private SiteVisitRestEntity sv;
    /**
     * The status is only an id, while the site visit is held as a full object.
     */
    private BigDecimal status;
    private String comment;

    public SiteVisitChangeStatusRestEntity() {
    }

    public SiteVisitChangeStatusRestEntity(SiteVisitRestEntity sv, BigDecimal status, String comment) {
        this.sv = sv;
        this.status = status;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public BigDecimal getStatus() {
        return status;
    }

    public SiteVisitRestEntity getSv() {
        return sv;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStatus(BigDecimal status) {
        this.status = status;
    }

    public void setSv(SiteVisitRestEntity sv) {
        this.sv = sv;
    }

}
