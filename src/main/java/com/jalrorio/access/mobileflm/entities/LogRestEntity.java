/*
 * Holds one log entry: a comment text, an id, a status, a change time and the user who made the
 * change. The status and user are full nested objects, not ids, so one entry carries their data
 * with it.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class LogRestEntity implements RestResult {
    private String commentText;
    private BigDecimal id;
    private StatusRestEntity status;
    /**
     * The getter returns the stored Date itself, and Date is mutable, so a caller that changes the
     * returned object also changes this entry.
     */
    private Date updatedAt;

    private UserRestEntity updatedBy;

    public String getCommentText() {
        return commentText;
    }

    public BigDecimal getId() {
        return id;
    }

    public StatusRestEntity getStatus() {
        return status;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public UserRestEntity getUpdatedBy() {
        return updatedBy;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setStatus(StatusRestEntity status) {
        this.status = status;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedBy(UserRestEntity updatedBy) {
        this.updatedBy = updatedBy;
    }

}
