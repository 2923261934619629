/*
 * Flat record of one site: English and Russian names, a code and number, a location given by
 * latitude, longitude and altitude, address texts, owner, police and other contact texts,
 * power-supply notes, priority and type. Related records appear only as BigDecimal ids (customer,
 * logicalRegion) or as single strings (functions, campaings), so nothing here nests another
 * entity. SiteOverallWithSiteRestEntity embeds it next to a site's counts and lists. Every field
 * starts null, and no setter validates its input.
 */
package com.jalrorio.access.mobileflm.entities;

import java.io.Serializable;
import java.math.BigDecimal;

public class SiteRestEntity implements RestResult, Serializable {

    private String address;
    private String addressDescription;
    /**
     * Altitude, latitude and longitude use BigDecimal, which keeps the exact decimal digits
     * received instead of rounding them to binary floating point as double would.
     */
    private BigDecimal altitude;
    private String code;
    private String contactInformation;
    /**
     * Customer and logicalRegion are bare ids; the matching objects, such as
     * LogicalRegionRestEntity, must be looked up by these values.
     */
    private BigDecimal customer;
    private String description;
    /**
     * Stored as received; this class does no conversion between units.
     */
    private BigDecimal distanceToRegionCenter;
    /**
     * Functions are packed into one String here, while Site2SiteFunctionRestEntity links sites to
     * functions record by record; this class neither parses the string nor checks it against those
     * links.
     */
    private String functions;
    private BigDecimal id;
    private BigDecimal latitude;
    private BigDecimal logicalRegion;
    private BigDecimal longitude;
    private String nameEng;
    private String nameRus;
    private BigDecimal number;
    private String ownerContactInfo;
    private String policeContactInfo;
    private String powerSupplyDescription;
    /**
     * Priority is a BigDecimal with no range enforced, so any value, including null, is accepted.
     */
    private BigDecimal priority;
    private String siteType;
    /**
     * The field and its accessors getcampaings and setcampaings share this exact lowercase
     * spelling; keep all three in step if renaming.
     */
    private String campaings;

    public String getAddress() {
        return address;
    }

    public String getAddressDescription() {
        return addressDescription;
    }

    public BigDecimal getAltitude() {
        return altitude;
    }

    public String getCode() {
        return code;
    }

    public String getContactInformation() {
        return contactInformation;
    }

    public BigDecimal getCustomer() {
        return customer;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getDistanceToRegionCenter() {
        return distanceToRegionCenter;
    }

    public String getFunctions() {
        return functions;
    }

    public BigDecimal getId() {
        return id;
    }

    public BigDecimal getLatitude() {
        return latitude;
    }

    public BigDecimal getLogicalRegion() {
        return logicalRegion;
    }

    public BigDecimal getLongitude() {
        return longitude;
    }

    public String getNameEng() {
        return nameEng;
    }

    public String getNameRus() {
        return nameRus;
    }

    public BigDecimal getNumber() {
        return number;
    }

    public String getOwnerContactInfo() {
        return ownerContactInfo;
    }

    public String getPoliceContactInfo() {
        return policeContactInfo;
    }

    public String getPowerSupplyDescription() {
        return powerSupplyDescription;
    }

    public BigDecimal getPriority() {
        return priority;
    }

    public String getSiteType() {
        return siteType;
    }

    public String getcampaings() {
        return campaings;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressDescription(String addressDescription) {
        this.addressDescription = addressDescription;
    }

    public void setAltitude(BigDecimal altitude) {
        this.altitude = altitude;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setContactInformation(String contactInformation) {
        this.contactInformation = contactInformation;
    }

    public void setCustomer(BigDecimal customer) {
        this.customer = customer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistanceToRegionCenter(BigDecimal distanceToRegionCenter) {
        this.distanceToRegionCenter = distanceToRegionCenter;
    }

    public void setFunctions(String functions) {        this.functions = functions;    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setLatitude(BigDecimal latitude) {
        this.latitude = latitude;
    }

    public void setLogicalRegion(BigDecimal logicalRegion) {
        this.logicalRegion = logicalRegion;
    }

    public void setLongitude(BigDecimal longitude) {
        this.longitude = longitude;
    }

    public void setNameEng(String nameEng) {
        this.nameEng = nameEng;
    }

    public void setNameRus(String nameRus) {
        this.nameRus = nameRus;
    }

    public void setNumber(BigDecimal number) {
        this.number = number;
    }

    public void setOwnerContactInfo(String ownerContactInfo) {
        this.ownerContactInfo = ownerContactInfo;
    }

    public void setPoliceContactInfo(String policeContactInfo) {
        this.policeContactInfo = policeContactInfo;
    }

    public void setPowerSupplyDescription(String powerSupplyDescription) {
        this.powerSupplyDescription = powerSupplyDescription;
    }

    public void setPriority(BigDecimal priority) {
        this.priority = priority;
    }

    public void setSiteType(String siteType) {
        this.siteType = siteType;
    }

    public void setcampaings(String campaings) {
        this.campaings = campaings;
    }



}
