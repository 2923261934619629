/*
 * One link row pairing an activity type id with a unit function id, plus its own id; all three are
 * bare BigDecimals with plain accessors.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

/**
 * Таблица связи Event Activity Type и Unit Function (тип выполняемой работы и тип оборудования)
 */
public class EventActivityTypeJoinedUnitFunctionRestEntity implements RestResult {

    /**
     * Both link ends are ids, not nested entities, so no type or function data travels with a row.
     */
    private BigDecimal activityType;
    private BigDecimal id;
    private BigDecimal unitFunction;

    public BigDecimal getActivityType() {
        return activityType;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getUnitFunction() {
        return unitFunction;
    }

    public void setActivityType(BigDecimal activityType) {
        this.activityType = activityType;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setUnitFunction(BigDecimal unitFunction) {
        this.unitFunction = unitFunction;
    }
}
