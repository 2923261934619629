/*
 * Minimal generic wrapper with only a result of type T and a Long ts; unlike RestAnswer it has no
 * status or error fields. Gson names pin the JSON keys.
 */
package com.jalrorio.access.mobileflm.entities;

import com.google.gson.annotations.SerializedName;

public class RestPost<T> {
    @SerializedName("result")
    private T result;
    @SerializedName("ts")
    private Long ts;

    public T getResult() {
        return result;
    }

    public Long getTs() {
        return ts;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    @Override
    public String toString() {
        return "RestPost(result=" + getResult() + ", ts=" + getTs() + ")";
    }
}
