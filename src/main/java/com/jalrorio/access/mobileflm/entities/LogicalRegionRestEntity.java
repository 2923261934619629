/*
 * Describes one logical region: an id, English and Russian names, a hierarchy level and the parent
 * region. The parent is held as a BigDecimal id, not a nested region, so walking up the hierarchy
 * means looking each parent up by that id.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class LogicalRegionRestEntity implements RestResult {
    /**
     * The name is spelled hierachyLevel in the field, getter and setter alike; keep all three in
     * step if renaming. The value is a boxed Integer, so it may be null.
     */
    private Integer hierachyLevel;
    private BigDecimal id;
    private String nameEng;
    private String nameRus;
    private BigDecimal parentRegion;

    public Integer getHierachyLevel() {
        return hierachyLevel;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameRus() {
        return nameRus;
    }

    public BigDecimal getParentRegion() {
        return parentRegion;
    }

    public void setHierachyLevel(Integer hierachyLevel) {
        this.hierachyLevel = hierachyLevel;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setNameRus(String nameRus) {
        this.nameRus = nameRus;
    }

    public void setParentRegion(BigDecimal parentRegion) {
        this.parentRegion = parentRegion;
    }

}
