/*
 * Groups one site visit with its events and incidents in a single Serializable result.
 */
package com.jalrorio.access.mobileflm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SiteVisitWithEventsIncidentsRestEntity implements Serializable, RestResult{
	/**
	 * Both lists start empty, so the getters return a non-null list until a setter stores
	 * something else, including null; the setters keep the caller's list instead of copying it.
	 */
	private List<EventRestEntity> events = new ArrayList<>();
	private List<IncidentRestEntity> incidents = new ArrayList<>();
	private SiteVisitRestEntity siteVisit;
	
	public List<EventRestEntity> getEvents() {
		return events;
	}
	
	public List<IncidentRestEntity> getIncidents() {
		return incidents;
	}
	
	public SiteVisitRestEntity getSiteVisit() {
		return siteVisit;
	}
	
	public void setEvents(List<EventRestEntity> events) {
		this.events = events;
	}
	
	public void setIncidents(List<IncidentRestEntity> incidents) {
		this.incidents = incidents;
	}
	
	public void setSiteVisit(SiteVisitRestEntity siteVisit) {
		this.siteVisit = siteVisit;
	}
}
