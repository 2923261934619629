/*
 * Holds the nested cause inside a RestError, read through Gson: two message strings and a list of
 * stack frames. It has no getters or setters, so outside Gson its content shows only through
 * toString.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RestCause {
    @SerializedName("localizedMessage")
    private String localizedMessage;
    @SerializedName("message")
    private String message;
    @SerializedName("stackTrace")
    private List<RestStackTrace> stackTrace;

    @Override
    public String toString() {
        return "RestCause(localizedMessage=" + localizedMessage + ", message="
                + message + ", stackTrace=" + stackTrace + ")";
    }
}
