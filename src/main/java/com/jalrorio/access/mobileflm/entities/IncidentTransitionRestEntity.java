/*
 * Incident-specific subtype of TransitionRestEntity that adds no members.
 */
package com.jalrorio.access.mobileflm.entities;

public class IncidentTransitionRestEntity extends TransitionRestEntity {

}
