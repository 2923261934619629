/*
 * Holds one mobile authentication token with its id, token string, owning user and creation and
 * expiry times, plus a check for expiry.
 */
package com.jalrorio.access.mobileflm.entities;

import java.math.BigDecimal;
import java.util.Date;

public class MobileAuthTokenRestEntity implements RestResult {
    private Date createdAt;
    private Date expiresAt;
    private BigDecimal id;
    private String token;
    private UserRestEntity user;

    /**
     * Compares expiresAt with the current clock using Date.before, which is strict: a token
     * expiring this very millisecond still counts as not expired. Throws NullPointerException when
     * expiresAt was never set.
     */
    public boolean expired() {
        return expiresAt.before(new Date());
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public UserRestEntity getUser() {
        return user;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiresAt(Date expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setId(BigDecimal id) {
        this.id = id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(UserRestEntity user) {
        this.user = user;
    }

}
