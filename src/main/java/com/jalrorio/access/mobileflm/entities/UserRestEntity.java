/*
 * Describes a user by id and login, together with the employee record it holds, each bound to its
 * JSON key. It is Serializable so it can travel inside a serialized SiteVisitRestEntity as that
 * visit's updatedBy.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class UserRestEntity implements RestResult, Serializable{
	@SerializedName("id") 
	private BigDecimal id;
	@SerializedName("employee")
	private EmployeeRestEntity employee;
	@SerializedName("login")
	private String login;
	
	public EmployeeRestEntity getEmployee() {
		return employee;
	}
	public BigDecimal getId() {
		return id;
	}
	public String getLogin() {
		return login;
	}
	public void setEmployee(EmployeeRestEntity employee) {
		this.employee = employee;
	}
	public void setId(BigDecimal id) {
		this.id = id;
	}
	public void setLogin(String login) {
		this.login = login;
	}	
}
