/*
 * Plain holder for a cause class entry of an incident log: id, English and local names, and a
 * comment text, each read and written through an unchecked getter and setter.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class IncidentLogCauseclassRestEntity implements RestResult {

    /**
     * The only free-text field besides the two names; it stays null until setCommentText is
     * called.
     */
    private String commentText;
    private BigDecimal id;
    private String nameEng;
    private String nameLocal;

    public String getCommentText() {
        return commentText;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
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

}
