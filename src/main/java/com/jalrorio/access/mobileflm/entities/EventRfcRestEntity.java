/*
 * Holds one received mail message record: its addresses, subject, HTML body, timestamps and a
 * processed flag. These are plain fields with matching getters and setters and no annotations, so
 * any field-based mapping uses the Java field names as keys.
 */
package com.jalrorio.access.mobileflm.entities;

import java.util.Date;

public class EventRfcRestEntity
    implements RestResult
{

    /**
     * Only Java serialization uses this value, and only when the class is serializable.
     * getSerialVersionUID exposes it, and changing the number makes previously serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 4881757787243741598L;
    /**
     * Kept as raw HTML text, and nothing here escapes or checks it.
     */
    private String bodyHtml;
    private String ccEmail;
    private String fromEmail;
    private Long id;
    /**
     * The field is named isProcessed, but its accessors are getProcessed and setProcessed, so
     * bean-style tools see a property called processed.
     */
    private Boolean isProcessed;
    private Date processedAt;
    private Date receivedAt;
    private Date sentAt;
    private String source;
    private String subject;
    private String toEmail;

    /**
     * The explicit no-argument constructor leaves every field null, so the object can be created
     * reflectively and filled through setters.
     */
    public EventRfcRestEntity()
    {
    }


    public String getBodyHtml()
    {
        return bodyHtml;
    }

    public String getCcEmail()
    {
        return ccEmail;
    }

    public String getFromEmail()
    {
        return fromEmail;
    }

    public Long getId()
    {
        return id;
    }

    public Boolean getProcessed()
    {
        return isProcessed;
    }

    public Date getProcessedAt()
    {
        return processedAt;
    }

    public Date getReceivedAt()
    {
        return receivedAt;
    }

    public Date getSentAt()
    {
        return sentAt;
    }

    public String getSource()
    {
        return source;
    }

    public String getSubject()
    {
        return subject;
    }

    public String getToEmail()
    {
        return toEmail;
    }

    public void setBodyHtml(String bodyHtml)
    {
        this.bodyHtml = bodyHtml;
    }

    public void setCcEmail(String ccEmail)
    {
        this.ccEmail = ccEmail;
    }

    public void setFromEmail(String fromEmail)
    {
        this.fromEmail = fromEmail;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public void setProcessed(Boolean isProcessed)
    {
        this.isProcessed = isProcessed;
    }

    public void setProcessedAt(Date processedAt)
    {
        this.processedAt = processedAt;
    }

    public void setReceivedAt(Date receivedAt)
    {
        this.receivedAt = receivedAt;
    }

    public void setSentAt(Date sentAt)
    {
        this.sentAt = sentAt;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public void setToEmail(String toEmail)
    {
        this.toEmail = toEmail;
    }

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
}
