/*
 * Plain data holder for a workgroup: id, function code and head id as BigDecimal, local and
 * English names, a description and its employee list. Each field is an object that starts as null,
 * and nothing here validates it. Serializable, so whole instances can be written with Java object
 * serialization.
 */
package com.jalrorio.access.mobileflm.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * A workgroup with its employees, as the workgroup list delivers it. Serializable because the
 * list is cached in workgroups.txt and logs hold one as their executor group.
 */
public class WorkgroupRestEntity implements RestResult, Serializable {

    private BigDecimal id;
    private String nameLocal;
    private String nameEng;
    private String description;
    private BigDecimal unitFunction;
    private BigDecimal headId;
    /**
     * Stored and returned as given, not copied, so changes made through either reference show in
     * the entity. Serializing the entity requires the list and its employees to be serializable;
     * otherwise writing it throws NotSerializableException.
     */
    private List<EmployeeRestEntity> employeeRestEntities;

    public BigDecimal getId() {
        return id;
    }

    public String getNameLocal() {
        return nameLocal;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getUnitFunction() {
        return unitFunction;
    }

    public BigDecimal getHeadId() {
        return headId;
    }

    public List<EmployeeRestEntity> getEmployeeRestEntities() {
        return employeeRestEntities;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setNameLocal(String nameLocal) {
        this.nameLocal = nameLocal;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUnitFunction(BigDecimal unitFunction) {
        this.unitFunction = unitFunction;
    }

    public void setHeadId(BigDecimal headId) {
        this.headId = headId;
    }

    public void setEmployeeRestEntities(List<EmployeeRestEntity> employeeRestEntities) {
        this.employeeRestEntities = employeeRestEntities;
    }
}
