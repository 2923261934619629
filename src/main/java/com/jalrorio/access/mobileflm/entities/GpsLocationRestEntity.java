/*
 * Holds one position sample: latitude, longitude, velocity, a terminal timestamp and a location
 * id, all with plain accessors and no validation.
 */
package com.jalrorio.access.mobileflm.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * All field types are serializable. With no serialVersionUID declared, Java derives one from the
 * class shape, so adding or changing fields makes older serialized data unreadable.
 */
public class GpsLocationRestEntity implements RestResult, Serializable
{

    /**
     * BigDecimal keeps the coordinate digits exactly as given, without binary floating-point
     * rounding.
     */
    private BigDecimal lat;
    /**
     * Primitive long, so an unset id reads as 0 rather than null, unlike the other fields.
     */
    private long locationId;
    private BigDecimal lon;
    private Date terminalDate;
    private BigDecimal velocity;


    public BigDecimal getLat()
    {
        return lat;
    }

    public long getLocationId()
    {
        return locationId;
    }

    public BigDecimal getLon()
    {
        return lon;
    }

    public Date getTerminalDate()
    {
        return terminalDate;
    }

    public BigDecimal getVelocity()
    {
        return velocity;
    }

    public void setLat(BigDecimal lat)
    {
        this.lat = lat;
    }

    public void setLocationId(long locationId)
    {
        this.locationId = locationId;
    }

    public void setLon(BigDecimal lon)
    {
        this.lon = lon;
    }

    public void setTerminalDate(Date terminalDate)
    {
        this.terminalDate = terminalDate;
    }

    public void setVelocity(BigDecimal velocity)
    {
        this.velocity = velocity;
    }
}
