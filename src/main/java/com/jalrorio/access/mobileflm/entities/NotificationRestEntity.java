/*
 * Holds one push notification's id, title, message and date as a Java-serializable object. Only
 * message and date can be read back through getters; id and title have setters only.
 */
package com.jalrorio.access.mobileflm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A push notification as kept in notifications.txt.
 */
public class NotificationRestEntity implements Serializable {

    private Long id;
    private String title;
    private String message;
    private Date date;

    public String getMessage() {
        return message;
    }

    public Date getDate() {
        return date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
