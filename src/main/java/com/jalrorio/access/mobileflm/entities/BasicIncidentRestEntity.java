/*
 * A short incident record with id, status, customer, title, active alarm count, priority, service
 * impact, close date and deadline, each with a plain getter and setter. Its numeric fields are
 * BigDecimal. customer has the same type that VisitInfoBlock.setCustomer accepts, which turns it
 * into an int with intValue.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Сокращенное описание по инциденту
 */
public class BasicIncidentRestEntity implements RestResult {

    /**
     * Protected fields let subclasses read and write them directly, without the accessors.
     */
    protected BigDecimal id;
    protected BigDecimal status;
    protected BigDecimal customer;
    protected String title;
    protected BigDecimal actAlarmsCnt;
    protected BigDecimal susPriority;
    protected BigDecimal serviceImpact;
    /**
     * Both dates stay null until set, so code that formats or compares them must check for null
     * first.
     */
    protected Date closeDate;
    protected Date deadLine;

    public BigDecimal getActAlarmsCnt() {
        return actAlarmsCnt;
    }

    public Date getCloseDate() {
        return closeDate;
    }

    public BigDecimal getCustomer() {
        return customer;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getServiceImpact() {
        return serviceImpact;
    }

    public BigDecimal getStatus() {
        return status;
    }

    public BigDecimal getSusPriority() {
        return susPriority;
    }

    public String getTitle() {
        return title;
    }

    public void setActAlarmsCnt(BigDecimal actAlarmsCnt) {
        this.actAlarmsCnt = actAlarmsCnt;
    }

    public void setCloseDate(Date closeDate) {
        this.closeDate = closeDate;
    }

    public void setCustomer(BigDecimal customer) {
        this.customer = customer;
    }

    public void setDeadLine(Date deadLine) {
        this.deadLine = deadLine;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setServiceImpact(BigDecimal serviceImpact) {
        this.serviceImpact = serviceImpact;
    }

    public void setStatus(BigDecimal status) {
        this.status = status;
    }

    public void setSusPriority(BigDecimal susPriority) {
        this.susPriority = susPriority;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
