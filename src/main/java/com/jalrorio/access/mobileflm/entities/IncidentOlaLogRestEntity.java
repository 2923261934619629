/*
 * Holds one log record of an incident's ola value: the incident id, executor group, login, ola and
 * priority text, and the update time. All of these go through plain getters and setters.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class IncidentOlaLogRestEntity implements RestResult {

    /**
     * Static, so it is not part of any instance's data, and no accessor reads or writes it.
     */
    private static final long serialVersionUID = -7273294490412467575L;

    /**
     * Executor group, ola and priority are strings and the incident is a bare id.
     * IncidentRestEntity, by contrast, keeps its executor group as a number and its ola as a Date.
     */
    private String executorGroup;
    private BigDecimal id;
    private BigDecimal incident;
    private String login;
    private String ola;
    private String priority;
    private Date updatedAt;

    public String getExecutorGroup() {
        return executorGroup;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getIncident() {
        return incident;
    }

    public String getLogin() {
        return login;
    }

    public String getOla() {
        return ola;
    }

    public String getPriority() {
        return priority;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setExecutorGroup(String executorGroup) {
        this.executorGroup = executorGroup;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setIncident(BigDecimal incident) {
        this.incident = incident;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setOla(String ola) {
        this.ola = ola;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
