/*
 * Carries a single database instance string, which Gson maps to and from the JSON key dbinstance.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

public class DbInstanceEntity {

    @SerializedName("dbinstance")
    private String dbinstance;

    public String getDbinstance() {
        return dbinstance;
    }

    public void setDbinstance(String dbInstance) {
        this.dbinstance = dbInstance;
    }
}
