package com.ibm.team.repository.service;

import com.ibm.team.repository.common.IContributorHandle;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.Multipart;

//
// TODO option to prevent drafts going out
// TODO option to reserve from name for platform
//
public interface IMailerService  {

    /**
     * Prefix shared by every configuration key in this interface. For example, PROP_SMTP_SERVER
     * becomes "notification.mail.smtp.server" and PROP_WHITELIST becomes
     * "notification.mail.whitelist". Changing the prefix renames every key at once. The whitelist
     * in PROP_WHITELIST is applied only while PROP_RESTRICT_TO_WHITELIST is true, and it limits
     * dispatching only, not composing. When PROP_FROM is left unset, the configured SMTP user name
     * serves as the from address.
     */
    public static final String TASK_ID_PROP_PREFIX = "notification.mail.";

    /**
     * The full key is "notification.mail.enabled". Each PROP_ key is a static final String built
     * by concatenating literals, so Java treats it as a compile-time constant and copies its value
     * into the classes that use it. After changing a key or the prefix, recompile those classes,
     * otherwise they keep the old text. ENCODING is fixed to UTF-8 and applies to both message
     * bodies and headers.
     */
    public static final String PROP_MAIL_ENABLED = TASK_ID_PROP_PREFIX + "enabled";
    
    
    
    /**
     * The whitelisted domains used when PROP_RESTRICT_TO_WHITELIST is set.
     */
    public static final String PROP_WHITELIST = TASK_ID_PROP_PREFIX + "whitelist";
    /**
     * When the value is true, only the emails addressed to those in the domains listed in the PROP_WHITELIST
     * property will be allowed to pass through. If it is false, the whitelist is ignored.
     * Note: this only affects the dispatching, the composing will happen normally.
     */
    public static final String PROP_RESTRICT_TO_WHITELIST = TASK_ID_PROP_PREFIX + "restrict_to_whitelist";
    /**
     * The outgoing SMTP mail server name
     */
    public static final String PROP_SMTP_SERVER = TASK_ID_PROP_PREFIX + "smtp.server";
    /**
     * The outgoing SMTP mail serer port
     */
    public static final String PROP_SMTP_SERVER_PORT = TASK_ID_PROP_PREFIX + "smtp.server.port";
    /**
     * The outgoing SMTP mail credential's password
     */
    public static final String PROP_SMTP_PASSWORD = TASK_ID_PROP_PREFIX + "smtp.password";
    /**
     * The outgoing SMTP mail credential's user (non password)
     */
    public static final String PROP_SMTP_USER = TASK_ID_PROP_PREFIX + "smtp.user";
    /**
     * Required existence of SMTP STARTTLS. 
     */
    public static final String PROP_SMTP_STARTTLS = TASK_ID_PROP_PREFIX + "smtp.starttls";
    /**
     * The system/platform wide reply to address used for broadcasted notifications.  
     * <p>
     * When a task is initiated by a user, a change made by the user, or the reply is executed against a specific
     * delivery ticket, we pass along the address of the user/document.  In the case of broadcasts, we use this
     * value for the 'reply to'. It presented the addressee (receiving the message) a single channel they can 
     * opt-out with via Jazz.
     * <p>
     * administrative server side property
     */
    public static final String PROP_REPLY = TASK_ID_PROP_PREFIX + "reply";
    /**
     * For broadcasted notifications there is no date "from" name suggested (to ticketed mail we suggest "Jazz;)")
     * thus this type of correspondence can optionally be tacked with the company name.
     */
    public static final String PROP_FROM_NAME = TASK_ID_PROP_PREFIX + "from_name";
    /**
     * The system/platform wide "from" address used for notification mail, both ticketed and broadcast. If
     * this is left unspecified it will be assumed to be the configured user name for the SMTP (user credentials).
     */
    public static final String PROP_FROM = TASK_ID_PROP_PREFIX + "from";
    
    /**
     * The full key is "notification.mail.debug".
     */
    public static final String PROP_DEBUG_MAIL_API = TASK_ID_PROP_PREFIX + "debug";
    
    /**
     * Reuses the transport connection only when these instances are noop.
     */
    public static final String PROP_REUSE_TRANSPORT_NOOP = TASK_ID_PROP_PREFIX + "reuse_transport_noop";
    /**
     * Platform wide (for the JVM) canonical character encoding to use for email messages and headers
     */
    public static final String ENCODING = "UTF-8";

    /**
     * Determine whether an email server has been configured for the server.
     */
    public boolean isMailEnabled();

    /**
     * Get the sender information that is configured for the server.
     */
	public MailSender getDefaultSender();

    /**
     * Send a multipart message to a set of recipients.
     * 
     * @param from
     *            'from' information to use, or null
     * @param toEmailAddress
     *            a comma-separated string of the email addresses to send the message to.
     * @param subject
     *            message subject
     * @param mpart
     *            the multipart message to send
     * @param replyTo
     *            reply to address, or null
     */
    public void sendMultipartMail(MailSender from, String toEmailAddress, String subject, Multipart mpart, String replyTo) throws MessagingException;
    
    /**
     * Send a message to a set of recipients.
     * 
     * @param from
     *            'from' information to use, or null
     * @param toEmailAddress
     *            a comma-separated string of the email addresses to send the message to.
     *            
     * 
     * @param subject
     *            message subject
     * @param message
     *            the message body
     * @param replyTo
     *            reply to address, or null
     */
    public void sendMail(MailSender from, String toEmailAddress, String subject, String message, String replyTo) throws MessagingException;

    /**
     * Switched lookup of contributor with email address as look up at contributor key + admin. server side setting -> address
     * Note: sends that fail due to emails null or user can't be found we depend on the generic exception catching and reporter
     *       to log these instances.
     */
    public void sendMailToContributor(MailSender from, IContributorHandle toContributor, String subject, String message, String replyTo) throws MessagingException;
    
    /**
     * Send an RFC822 message to the mailing system.
     * <p>
     * This does not require SMTP configuration the way other APIs in this interface do. Doing so should
     * have the mailing system send the message, according to its accompanying headers.
     * </p>
     * 
     * @param mail Mailing input stream to use.
     */
    public void sendRawMail(InputStream mail) throws MessagingException, IOException;

    /**
     * Send an RFC822 message to the mailing system at all provided addresses or none
     * <p>
     * This does not require SMTP configuration the way other APIs in this interface do. Doing so should
     * have the mailing system send the message, according to its accompanying headers.
     * </p>
     * 
     * @param mail Mailing input stream to use.
     */
    public void sendRawMailAllOrNone(InputStream mail) throws MessagingException, IOException;
}
