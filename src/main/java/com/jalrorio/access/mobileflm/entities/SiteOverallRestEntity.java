/*
 * Extends the three-list bundle with three separate totals for events, incidents and site visits.
 * The totals are stored apart from the lists and never derived from their sizes, so they can
 * differ from list.size().
 */
package com.jalrorio.access.mobileflm.entities;

public class SiteOverallRestEntity extends OverallRestEntity {
    /**
     * Primitive ints default to 0, so an unset count reads as zero, not null.
     */
    private int eventsCount;
    private int incidentsCount;
    private int siteVisitsCount;

    public SiteOverallRestEntity() {

    }

    /**
     * Sets only the counts; the implicit super() call runs OverallRestEntity's empty constructor,
     * so the inherited lists stay null until their setters are called.
     */
    public SiteOverallRestEntity(int eventsCount, int incidentsCount, int siteVisitsCount) {
        this.eventsCount = eventsCount;
        this.incidentsCount = incidentsCount;
        this.siteVisitsCount = siteVisitsCount;
    }

    public int getEventsCount() {
        return eventsCount;
    }

    public int getIncidentsCount() {
        return incidentsCount;
    }

    public int getSiteVisitsCount() {
        return siteVisitsCount;
    }

    public void setEventsCount(int eventsCount) {
        this.eventsCount = eventsCount;
    }

    public void setIncidentsCount(int incidentsCount) {
        this.incidentsCount = incidentsCount;
    }

    public void setSiteVisitsCount(int siteVisitsCount) {
        this.siteVisitsCount = siteVisitsCount;
    }

}
