/*
 * Adds a full SiteRestEntity to the site summary's counts and lists; the site field is
 * package-private and starts null.
 */
package com.jalrorio.access.mobileflm.entities;

public class SiteOverallWithSiteRestEntity extends SiteOverallRestEntity {

    SiteRestEntity site;

    public SiteRestEntity getSite() {
        return site;
    }

    public void setSite(SiteRestEntity site) {
        this.site = site;
    }

}
