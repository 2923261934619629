/*
 * Extends TransitionRestEntity with a default flag and a lifecycle id, both exposed through plain
 * getters and setters.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class EventTransitionRestEntity extends TransitionRestEntity {

	/**
	 * Boxed Boolean, so an unset flag is null rather than false.
	 */
	private Boolean isDefault;
	private BigDecimal lifecycleId;

	public Boolean getIsDefault() {
		return isDefault;
	}

	public BigDecimal getLifecycleId() {
		return lifecycleId;
	}

	public void setIsDefault(Boolean isDefault) {
		this.isDefault = isDefault;
	}

	public void setLifecycleId(BigDecimal lifecycleId) {
		this.lifecycleId = lifecycleId;
	}


}
