/*
 * Holds one employee record with contact details, ids for the first work group and logical region,
 * and a login-or-status string, each mapped through Gson annotations to a JSON key of the same
 * name. Equality and hashing use only the full name and the employee id.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Employee
 */
public class EmployeeRestEntity implements RestResult, Serializable {

    /**
     * The key names equal the field names, so renaming a field leaves the JSON key unchanged.
     */
    @SerializedName("emailAddress")
    private String emailAddress;
    @SerializedName("employeeId")
    private BigDecimal employeeId;
    @SerializedName("firstWorkGroup")
    private BigDecimal firstWorkGroup;
    @SerializedName("fullName")
    private String fullName;
    @SerializedName("logicalRegion")
    private BigDecimal logicalRegion;
    @SerializedName("loginOrStatus")
    private String loginOrStatus;
    @SerializedName("phoneNumber")
    private String phoneNumber;

    /**
     * Requires the exact same class, so a subclass instance never equals this one. Two null full
     * names count as equal. Ids go through BigDecimal.equals, so ids 7 and 7.0 differ because
     * their scales differ. Email, phone, work group, region and status are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EmployeeRestEntity.class != o.getClass()) return false;
        final EmployeeRestEntity other = (EmployeeRestEntity) o;
        if (fullName != null ? !fullName.equals(other.fullName) : other.fullName != null) return false;
        if (!employeeId.equals(other.employeeId)) return false;
        return true;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public BigDecimal getEmployeeId() {
        return employeeId;
    }

    public BigDecimal getFirstWorkGroup() {
        return firstWorkGroup;
    }

    public String getFullName() {
        return fullName;
    }

    public BigDecimal getLogicalRegion() {
        return logicalRegion;
    }

    public String getLoginOrStatus() {
        return loginOrStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Combines the same two fields as equals: 31 times the name hash plus the id hash, with a null
     * name adding 0, so equal objects always hash alike.
     */
    @Override
    public int hashCode() {
        int result = fullName != null ? fullName.hashCode() : 0;
        result = 31 * result + employeeId.hashCode();
        return result;
    }

    public void setEmailAddress(String email) {
        this.emailAddress = email;
    }

    public void setEmployeeId(BigDecimal id) {
        this.employeeId = id;
    }

    public void setFirstWorkGroup(BigDecimal firstWorkGroup) {
        this.firstWorkGroup = firstWorkGroup;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLogicalRegion(BigDecimal logicalRegion) {
        this.logicalRegion = logicalRegion;
    }

    public void setLoginOrStatus(String loginOrStatus) {
        this.loginOrStatus = loginOrStatus;
    }

    public void setPhoneNumber(String phone) {
        this.phoneNumber = phone;
    }
}
