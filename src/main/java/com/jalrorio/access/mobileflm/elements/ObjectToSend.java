package com.jalrorio.access.mobileflm.elements;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.jalrorio.access.mobileflm.entities.RestResult;

import java.io.Serializable;
import java.net.URL;

/**
 * Holds a result together with its url and timestamp.
 * The url element is left out when the object is serialized to json.
 */
@JsonIgnoreProperties("url")
public class ObjectToSend implements Serializable,Cloneable{

    /**
     * Jackson leaves url out when writing and ignores it when reading.
     */
    RestResult result;
    URL url;
    Long ts;

    public ObjectToSend() {
    }

    public ObjectToSend(ObjectToSend objectToSend) {
        // This copies references, so the copy shares result and url with the source.
        this.result = (RestResult) objectToSend.getResult();
        this.url = objectToSend.getUrl();
        this.ts = objectToSend.getTs();
    }

    /**
     * Returned as Object and cast back to RestResult by the copy constructor.
     */
    public Object getResult() {
        return result;
    }

    public Long getTs() {
        return ts;
    }

    public URL getUrl() {
        return url;
    }

    public void setResult(RestResult result) {
        this.result = result;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }

    public void setUrl(URL url) {
        this.url = url;
    }
}
