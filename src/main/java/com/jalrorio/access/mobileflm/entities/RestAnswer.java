/*
 * Generic envelope for a server reply: a status string, a short error string, a structured
 * RestError, a Long ts and a payload of type T. Each Gson @SerializedName pins the JSON key to the
 * same name as its field, so renaming a field does not change the wire format.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

/**
 * T is erased at runtime, so Gson fills result with the intended class only when given the full
 * parameterized type.
 */
public class RestAnswer<T> {
    @SerializedName("error")
    private String error;
    @SerializedName("errorFull")
    private RestError errorFull;
    @SerializedName("result")
    private T result;
    @SerializedName("status")
    private String status;
    @SerializedName("ts")
    private Long ts;

    public String getError() {
        return error;
    }

    public RestError getErrorFull() {
        return errorFull;
    }

    public T getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }

    public Long getTs() {
        return ts;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorFull(RestError errorFull) {
        this.errorFull = errorFull;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        // Prints every field; errorFull and result expand through their own toString, and null
        // values print as "null".
        return "RestAnswer(status=" + getStatus() + ", error=" + getError() + ", errorFull=" + getErrorFull() + ", ts=" + getTs() + ", result=" + getResult() + ")";
    }
}
