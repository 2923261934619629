/*
 * Bundles three lists for one response: events, incidents and site visits. Both constructors and
 * the setters store the given list references directly, without copying.
 */
package com.jalrorio.access.mobileflm.entities;

import java.util.List;

public class OverallRestEntity implements RestResult {
    /**
     * Fields are protected so SiteOverallRestEntity and its subclass inherit them directly.
     */
    protected List<EventRestEntity> events;
    protected List<IncidentRestEntity> incidents;
    protected List<SiteVisitRestEntity> siteVisits;

    public OverallRestEntity() {
    }

    public OverallRestEntity(List<EventRestEntity> events, List<IncidentRestEntity> incidents, List<SiteVisitRestEntity> siteVisits) {
        this.events = events;
        this.incidents = incidents;
        this.siteVisits = siteVisits;
    }

    public List<EventRestEntity> getEvents() {
        return events;
    }

    /**
     * The return type widens to a wildcard of BasicIncidentRestEntity: callers can read elements
     * as that supertype but cannot add to the list through this reference, while the setter still
     * demands a List of IncidentRestEntity.
     */
    public List<? extends BasicIncidentRestEntity> getIncidents() {
        return incidents;
    }

    public List<SiteVisitRestEntity> getSiteVisits() {
        return siteVisits;
    }

    public void setEvents(List<EventRestEntity> events) {
        this.events = events;
    }

    public void setIncidents(List<IncidentRestEntity> incidents) {
        this.incidents = incidents;
    }

    public void setSiteVisits(List<SiteVisitRestEntity> siteVisits) {
        this.siteVisits = siteVisits;
    }
}
