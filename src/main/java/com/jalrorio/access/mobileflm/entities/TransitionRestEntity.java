/*
 * Describes a transition from fromId to toId, with its own id, a customer and a permission flag.
 * The fields are protected, so SiteVisitTransitionRestEntity can read and write them directly.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;

public class TransitionRestEntity implements RestResult{
		protected BigDecimal id;
		protected BigDecimal fromId;
		protected BigDecimal toId;
		/**
		 * A primitive, so it reads false when never set or absent from the data, and it can never
		 * be null.
		 */
		protected boolean isPermitted;
		protected BigDecimal customer;
		
		public BigDecimal getCustomer() {
			return customer;
		}
		public BigDecimal getFromId() {
			return fromId;
		}
		public BigDecimal getId() {
			return id;
		}
		public boolean getIsPermitted() {
			return isPermitted;
		}
		public BigDecimal getToId() {
			return toId;
		}
		public void setCustomer(BigDecimal customer) {
			this.customer = customer;
		}
		public void setFromId(BigDecimal fromId) {
			this.fromId = fromId;
		}
		public void setId(BigDecimal id) {
			this.id = id;
		}
		public void setIsPermitted(boolean isPermitted) {
			this.isPermitted = isPermitted;
		}
		public void setToId(BigDecimal toId) {
			this.toId = toId;
		}
}
