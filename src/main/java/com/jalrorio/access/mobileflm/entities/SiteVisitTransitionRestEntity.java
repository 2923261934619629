/*
 * Extends TransitionRestEntity with a button value and a default flag; isDefault is a Boolean, so
 * unlike the inherited isPermitted it can be null when it was never set.
 */
package com.jalrorio.access.mobileflm.entities;

public class SiteVisitTransitionRestEntity extends TransitionRestEntity {
	private String androidButton;
	private Boolean isDefault;
	
	public String getAndroidButton() {
		return androidButton;
	}
	public Boolean getIsDefault() {
		return isDefault;
	}
	public void setAndroidButton(String androidButton) {
		this.androidButton = androidButton;
	}
	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}
}
