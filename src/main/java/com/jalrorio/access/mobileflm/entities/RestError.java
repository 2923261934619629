/*
 * Structured error detail: a message, a localized message, a list of stack frames and one nested
 * cause. The cause is a RestCause, which has no cause field of its own, so nesting stops after one
 * level.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RestError {
    /**
     * A null cause is allowed and prints as "null" in toString.
     */
    @SerializedName("cause")
    private RestCause cause;
    @SerializedName("localizedMessage")
    private String localizedMessage;
    @SerializedName("message")
    private String message;
    @SerializedName("stackTrace")
    private List<RestStackTrace> stackTrace;

    public RestCause getCause() {
        return cause;
    }

    public String getLocalizedMessage() {
        return localizedMessage;
    }

    public String getMessage() {
        return message;
    }

    public List<RestStackTrace> getStackTrace() {
        return stackTrace;
    }

    public void setCause(RestCause cause) {
        this.cause = cause;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.localizedMessage = localizedMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStackTrace(List<RestStackTrace> stackTrace) {
        this.stackTrace = stackTrace;
    }

    @Override
    public String toString() {
        // Output order differs from declaration order; the cause and each stack frame print
        // through their own toString via string concatenation.
        return "RestError(cause=" + getCause() + ", stackTrace="
                + getStackTrace() + ", message=" + getMessage()
                + ", localizedMessage=" + getLocalizedMessage() + ")";
    }
}
