/*
 * Holds one comment entry: its text, whether it is a plain comment or a log line, when it was last
 * updated and the user who made that update, all set and read through plain accessors.
 */
package com.jalrorio.access.mobileflm.entities;

import java.util.Date;

public class CommentRestEntity implements RestResult {
    /**
     * Content (Text)
     */
    private String commentText;

    /**
     * Type
     */
    private CommentType commentType;

    /**
     * Timestamp
     */
    private Date updatedAt;

    /**
     * Done by
     */
    private UserRestEntity updatedBy;

    public String getCommentText() {
        return commentText;
    }

    public CommentType getCommentType() {
        return commentType;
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

    public void setCommentType(CommentType commentType) {
        this.commentType = commentType;
    }

    /**
     * Stores the Date object passed in, not a copy, so later changes the caller makes to it show
     * through here.
     */
    public void setUpdatedAt(Date timestamp) {
        this.updatedAt = timestamp;
    }

    public void setUpdatedBy(UserRestEntity updaterUserName) {
        this.updatedBy = updaterUserName;
    }

    public static enum CommentType {
        COMMENT,
        LOG
    }
}
