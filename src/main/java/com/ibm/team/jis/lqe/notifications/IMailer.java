package com.ibm.team.jis.lqe.notifications;

import com.hp.hpl.jena.rdf.model.Model;

import java.io.IOException;

/**
 * Mail transport used for notifications. When getDefaultFromValue returns null, Notifier leaves
 * out the From header.
 */
public interface IMailer {

    /*
     * Used by the default "From" value for notification messages.
     */
    public String getDefaultFromValue();

    /**
     * Send an SMTP message
     * 
     * @param smtpMessage the SMTP message to send
     */
    public void send(String smtpMessage) throws IOException;

    /**
     * @return true if the mailer service is running, false otherwise
     */
    public boolean isMailerEnabled() throws IOException;

    /**
     * @return the URL of the mailer admin UI
     */
    public String getMailerAdminUrl() throws IOException;
    
    /**
     * @return the mailer admin model
     */
    public Model getMailerStatus() throws IOException;
}
