/*
 * Holds one customer as a plain bean: a decimal id, a description, a big and a small label, and
 * names in English and in a local language, each set and read without checks or derived values.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

/**
 * Customer
 */
public class CustomerRestEntity implements RestResult {
    private String description;

    /**
     * A BigDecimal, so comparing two ids with equals also compares scale, while compareTo treats 5
     * and 5.0 as the same.
     */
    private BigDecimal id;

    private String labelBig;

    private String labelSmall;

    private String nameEng;

    private String nameLocal;

    public String getDescription() {
        return description;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getLabelBig() {
        return labelBig;
    }

    public String getLabelSmall() {
        return labelSmall;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setLabelBig(String labelBig) {
        this.labelBig = labelBig;
    }

    public void setLabelSmall(String labelSmall) {
        this.labelSmall = labelSmall;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setNameLocal(String nameLocal) {
        this.nameLocal = nameLocal;
    }
}
