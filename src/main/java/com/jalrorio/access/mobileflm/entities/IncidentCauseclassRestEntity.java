/*
 * Holds an incident cause class: an id, English and local names, and a product id. All of these
 * are plain fields with getters and setters and no validation.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class IncidentCauseclassRestEntity
    implements RestResult
{

    private BigDecimal id;
    private String nameEng;
    private String nameLocal;
    /**
     * Stored as a bare BigDecimal id rather than a nested object.
     */
    private BigDecimal product;

    /**
     * The no-argument constructor leaves all four fields null.
     */
    public IncidentCauseclassRestEntity()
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

    public BigDecimal getProduct()
    {
        return product;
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

    public void setProduct(BigDecimal product)
    {
        this.product = product;
    }
}
