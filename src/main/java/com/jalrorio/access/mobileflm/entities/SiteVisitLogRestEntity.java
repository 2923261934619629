/*
 * Inherits everything from BasicLogRestEntity and declares no members of its own.
 */
package com.jalrorio.access.mobileflm.entities;

public class SiteVisitLogRestEntity extends BasicLogRestEntity{
	
}
