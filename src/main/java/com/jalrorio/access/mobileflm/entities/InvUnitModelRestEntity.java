package com.jalrorio.access.mobileflm.entities;

/**
 * The inventory unit model of an incident's unit log entry. Nothing reads its fields; unknown
 * JSON fields are skipped (RestResult).
 */
public class InvUnitModelRestEntity implements RestResult {
}
