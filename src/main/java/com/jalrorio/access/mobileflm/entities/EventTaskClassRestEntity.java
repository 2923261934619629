/*
 * Holds an event task class id with English and local names. It has the same shape as
 * EventStatusRestEntity but no toString override, so printing it shows only the class name and
 * hash code.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class EventTaskClassRestEntity
    implements RestResult
{

    private BigDecimal id;
    private String nameEng;
    private String nameLocal;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public EventTaskClassRestEntity()
    {
    }

    public BigDecimal getId()
    {
        return id;
    }

    public String getNameEng()
    {
        return nameEng;
    }

    public String getNameLocal()
    {
        return nameLocal;
    }

    public void setId(BigDecimal id)
    {
        this.id = id;
    }

    public void setNameEng(String nameEng)
    {
        this.nameEng = nameEng;
    }

    public void setNameLocal(String nameLocal)
    {
        this.nameLocal = nameLocal;
    }
}
