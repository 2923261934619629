/*
 * Holds two tokens, a Firebase token and a portal token. It does not implement RestResult, so it
 * is neither Serializable nor covered by that interface's Jackson annotations.
 */
package com.jalrorio.access.mobileflm.entities;

public class SenderRestEntity {
    private String firebaseToken;
    private String portalToken;

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getPortalToken() {
        return portalToken;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public void setPortalToken(String portalToken) {
        this.portalToken = portalToken;
    }

}
