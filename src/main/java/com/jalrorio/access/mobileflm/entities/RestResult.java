/*
 * Marker interface shared by the payload types, adding Serializable and two Jackson annotations.
 */
package com.jalrorio.access.mobileflm.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * ignoreUnknown skips unexpected JSON keys on read; NON_NULL leaves null fields out when written.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@JsonSerialize(include= JsonSerialize.Inclusion.NON_NULL)
public interface RestResult extends Serializable {

}
