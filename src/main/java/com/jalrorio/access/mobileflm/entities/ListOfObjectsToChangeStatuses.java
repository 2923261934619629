/*
 * Groups status-change items into two lists, one for incidents and one for events, each holding
 * ObjectToChangeStatus entries.
 */
package com.jalrorio.access.mobileflm.entities;

import java.util.List;

public class ListOfObjectsToChangeStatuses implements RestResult {

    /**
     * Both fields are package-private and stay null until their setter is called, not empty lists.
     */
    List<ObjectToChangeStatus> incidents;
    List<ObjectToChangeStatus> events;

    public List<ObjectToChangeStatus> getEvents() {
        return events;
    }

    public List<ObjectToChangeStatus> getIncidents() {
        return incidents;
    }

    public void setEvents(List<ObjectToChangeStatus> events) {
        this.events = events;
    }

    public void setIncidents(List<ObjectToChangeStatus> incidents) {
        this.incidents = incidents;
    }

}
