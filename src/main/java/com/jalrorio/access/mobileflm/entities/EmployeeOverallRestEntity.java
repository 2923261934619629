/*
 * Groups per-employee summary figures: counts of active and of today's events, incidents and site
 * visits, plus a GPS location. The fields are protected, so a subclass can reach them directly,
 * and each also has a plain getter and setter.
 */
package com.jalrorio.access.mobileflm.entities;

public class EmployeeOverallRestEntity implements RestResult {

    /**
     * Counters are primitive longs, so a count that was never set reads as 0 and cannot be told
     * apart from a real zero.
     */
    protected long activeEventsCnt;
    protected long todayEventsCnt;
    protected long activeIncidentsCnt;
    protected long todayIncidentsCnt;
    protected long activeSiteVisitsCnt;
    protected long todaySiteVisitsCnt;
    /**
     * The only reference field here; it stays null until setGpsLocation is called.
     */
    protected GpsLocationRestEntity gpsLocation;


    public long getActiveEventsCnt() {
        return activeEventsCnt;
    }

    public long getActiveIncidentsCnt() {
        return activeIncidentsCnt;
    }

    public long getActiveSiteVisitsCnt() {
        return activeSiteVisitsCnt;
    }

    public GpsLocationRestEntity getGpsLocation() {
        return gpsLocation;
    }

    public long getTodayEventsCnt() {
        return todayEventsCnt;
    }

    public long getTodayIncidentsCnt() {
        return todayIncidentsCnt;
    }

    public long getTodaySiteVisitsCnt() {
        return todaySiteVisitsCnt;
    }

    /**
     * Takes any long as given, negatives included; nothing here checks the range.
     */
    public void setActiveEventsCnt(long activeEventsCnt) {
        this.activeEventsCnt = activeEventsCnt;
    }

    public void setActiveIncidentsCnt(long activeIncidentsCnt) {
        this.activeIncidentsCnt = activeIncidentsCnt;
    }

    public void setActiveSiteVisitsCnt(long activeSiteVisitsCnt) {
        this.activeSiteVisitsCnt = activeSiteVisitsCnt;
    }

    public void setGpsLocation(GpsLocationRestEntity gpsLocation) {
        this.gpsLocation = gpsLocation;
    }

    public void setTodayEventsCnt(long todayEventsCnt) {
        this.todayEventsCnt = todayEventsCnt;
    }

    public void setTodayIncidentsCnt(long todayIncidentsCnt) {
        this.todayIncidentsCnt = todayIncidentsCnt;
    }

    public void setTodaySiteVisitsCnt(long todaySiteVisitsCnt) {
        this.todaySiteVisitsCnt = todaySiteVisitsCnt;
    }
}
