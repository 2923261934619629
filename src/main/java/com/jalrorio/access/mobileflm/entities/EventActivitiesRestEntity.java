/*
 * Holds one work item of an event as two text fields, a decimal activity type, a finish date and
 * its own id, with plain accessors and no checks.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Вид работ по событию
 */
public class EventActivitiesRestEntity implements RestResult {

    /**
     * Индикатор выполнения вида работ
     */
    private String accordance;
    /**
     * Интервал
     */
    private String activityInterval;
    /**
     * Вид работ
     */
    private BigDecimal activityType;
    /**
     * Дата фактического окончания
     */
    private Date actualTill;
    /**
     * This is the item's own id, separate from the activity type id.
     */
    private BigDecimal id;

    public String getAccordance() {
        return accordance;
    }

    public String getActivityInterval() {
        return activityInterval;
    }

    /**
     * Keeps only the decimal id of the activity type, not a nested type object.
     */
    public BigDecimal getActivityType() {
        return activityType;
    }

    public Date getActualTill() {
        return actualTill;
    }

    public BigDecimal getId() {
        return id;
    }

    public void setAccordance(String accordance) {
        this.accordance = accordance;
    }

    public void setActivityInterval(String activityInterval) {
        this.activityInterval = activityInterval;
    }

    public void setActivityType(BigDecimal activityType) {
        this.activityType = activityType;
    }

    /**
     * Keeps the caller's Date object itself, so changing that Date afterwards changes this entity
     * too.
     */
    public void setActualTill(Date actualTill) {
        this.actualTill = actualTill;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }
}
