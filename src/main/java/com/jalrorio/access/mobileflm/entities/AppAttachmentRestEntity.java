/*
 * A data holder for an uploaded app attachment: file name, description, changelog, owner, upload
 * time and id. Each field has a plain getter and setter, and the fields are protected so
 * subclasses can reach them directly.
 */
package com.jalrorio.access.mobileflm.entities;

import java.util.Date;

public class AppAttachmentRestEntity implements RestResult {

    protected String changelog;
    protected String description;
    protected String fileName;
    /**
     * A primitive long, so an id that was never set reads as 0, not null.
     */
    protected long id;
    protected String owner;
    protected Date uploadedAt;

    /**
     * Список изменений в текстовом формате.
     */
    public String getChangelog() {
        return changelog;
    }

    /**
     * Описание в текстовом формате.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Имя файла.
     */
    public String getFileName() {
        return fileName;
    }

    public long getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    /**
     * Date & time upload
     */
    public Date getUploadedAt() {
        return uploadedAt;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setUploadedAt(Date uploadedAt) {
        this.uploadedAt = uploadedAt;
    }
}
