/*
 * A plain data holder for one alarm record, with a getter and a setter for each field. Equality
 * and hash code use only id and alarmText, so two instances with the same id and text count as
 * equal even if their other fields differ, for example in a HashSet.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Implements RestResult like the other entity classes in this package; all fields start as null.
 */
public class AlarmRestEntity implements RestResult {

    private Date ackAt;

    private UserRestEntity ackBy;

    /**
     * количество активных событий
     */
    private BigDecimal actEventsCnt;

    private BigDecimal actSiteVisitsCnt;

    private BigDecimal alarmNumber;

    private String alarmText;

    /**
     * alarmTs and cancelTs use java.sql.Timestamp, while ackAt, createdAt and updatedAt use
     * java.util.Date.
     */
    private Timestamp alarmTs;

    private String alarmType;

    private Timestamp cancelTs;

    private UserRestEntity canceledBy;

    private Date createdAt;

    private String dn;

    private String extraText;

    private BigDecimal flags;

    private BigDecimal groupSize;

    private BigDecimal id;

    private BigDecimal incidentId;

    /**
     * The isAck, isActive, isGroup and isReal values are BigDecimal, not boolean. Compare them
     * with compareTo, because BigDecimal.equals also checks scale: 1 and 1.0 are not equal.
     */
    private BigDecimal isAck;

    private BigDecimal isActive;

    private BigDecimal isGroup;

    private BigDecimal isReal;

    private BigDecimal notifId;

    private BigDecimal parentId;

    /**
     * The only numeric field held as Integer rather than BigDecimal.
     */
    private Integer severity;

    private String supInfo;

    private Date updatedAt;

    /**
     * Производитель оборудования
     */
    private String vendorName;

    /**
     * The exact class check means an instance of a subclass is never equal to a plain
     * AlarmRestEntity. id is compared with BigDecimal.equals, which checks scale, so an id of 5
     * and an id of 5.0 do not match. alarmText counts as equal when both values are null or both
     * are equal strings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || AlarmRestEntity.class != o.getClass()) return false;

        AlarmRestEntity that = (AlarmRestEntity) o;

        if (!id.equals(that.id)) return false;
        // The double negation returns true only when the texts match. For example, "A" and "A"
        // give true, null and null give true, and "A" and null give false.
        return !(alarmText != null ? !alarmText.equals(that.alarmText) : that.alarmText != null);

    }

    public Date getAckAt() {
        return ackAt;
    }

    public UserRestEntity getAckBy() {
        return ackBy;
    }

    public BigDecimal getActEventsCnt() {
        return actEventsCnt;
    }

    public BigDecimal getActSiteVisitsCnt() {
        return actSiteVisitsCnt;
    }

    public BigDecimal getAlarmNumber() {
        return alarmNumber;
    }

    public String getAlarmText() {
        return alarmText;
    }

    public Timestamp getAlarmTs() {
        return alarmTs;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public Timestamp getCancelTs() {
        return cancelTs;
    }

    public UserRestEntity getCanceledBy() {
        return canceledBy;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getDn() {
        return dn;
    }

    public String getExtraText() {
        return extraText;
    }

    public BigDecimal getFlags() {
        return flags;
    }

    public BigDecimal getGroupSize() {
        return groupSize;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getIncidentId() {
        return incidentId;
    }

    public BigDecimal getIsAck() {
        return isAck;
    }

    public BigDecimal getIsActive() {
        return isActive;
    }

    public BigDecimal getIsGroup() {
        return isGroup;
    }

    public BigDecimal getIsReal() {
        return isReal;
    }

    public BigDecimal getNotifId() {
        return notifId;
    }

    public BigDecimal getParentId() {
        return parentId;
    }

    public Integer getSeverity() {
        return severity;
    }

    public String getSupInfo() {
        return supInfo;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getVendorName() {
        return vendorName;
    }

    /**
     * Built from the same two fields as equals, so equal objects get equal hashes. For example,
     * with alarmText null the result is 31 times id.hashCode(), and BigDecimal's scale-aware
     * hashCode matches its scale-aware equals.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + (alarmText != null ? alarmText.hashCode() : 0);
        return result;
    }

    public void setAckAt(Date ackAt) {
        this.ackAt = ackAt;
    }

    public void setAckBy(UserRestEntity ackBy) {
        this.ackBy = ackBy;
    }

    public void setActEventsCnt(BigDecimal actEventsCnt) {
        this.actEventsCnt = actEventsCnt;
    }

    public void setActSiteVisitsCnt(BigDecimal actSiteVisitsCnt) {
        this.actSiteVisitsCnt = actSiteVisitsCnt;
    }

    public void setAlarmNumber(BigDecimal alarmNumber) {
        this.alarmNumber = alarmNumber;
    }

    public void setAlarmText(String alarmText) {
        this.alarmText = alarmText;
    }

    public void setAlarmTs(Timestamp alarmTs) {
        this.alarmTs = alarmTs;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public void setCancelTs(Timestamp cancelTs) {
        this.cancelTs = cancelTs;
    }

    public void setCanceledBy(UserRestEntity canceledBy) {
        this.canceledBy = canceledBy;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public void setFlags(BigDecimal flags) {
        this.flags = flags;
    }

    public void setGroupSize(BigDecimal groupSize) {
        this.groupSize = groupSize;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setIncidentId(BigDecimal incidentId) {
        this.incidentId = incidentId;
    }

    public void setIsAck(BigDecimal isAck) {
        this.isAck = isAck;
    }

    public void setIsActive(BigDecimal isActive) {
        this.isActive = isActive;
    }

    public void setIsGroup(BigDecimal isGroup) {
        this.isGroup = isGroup;
    }

    public void setIsReal(BigDecimal isReal) {
        this.isReal = isReal;
    }

    public void setNotifId(BigDecimal notifId) {
        this.notifId = notifId;
    }

    public void setParentId(BigDecimal parentId) {
        this.parentId = parentId;
    }

    public void setSeverity(Integer severity) {
        this.severity = severity;
    }

    public void setSupInfo(String supInfo) {
        this.supInfo = supInfo;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
