/*
 * A single log entry: a comment, an id, when it was updated, and nested status and user entities
 * for its status and for who made the update. It is a plain holder with a getter and a setter per
 * field.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Описание записи в log
 */
public class BasicLogRestEntity implements RestResult {

    protected String commentText;
    protected BigDecimal id;
    /**
     * Status and author are whole nested entities rather than ids, so one entry carries their
     * details with it.
     */
    protected StatusRestEntity status;
    protected Date updatedAt;
    protected UserRestEntity updatedBy;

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
