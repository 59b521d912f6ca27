/*
 * Sends notification mail over SMTP with JavaMail, configured from the service's
 * notification.mail.* properties. activate reads the server, credentials, sender addresses and an
 * optional address whitelist, records any problem in initFailed, and builds the Session that later
 * messages use only when nothing failed. Plain-text and multipart sends pass a body-setting
 * strategy to one generic sendMail, which checks the enabled flag and the whitelist, builds a
 * MimeMessage and hands it to sendMessage. sendRawMail parses a complete message from a stream and
 * goes straight to sendMessage. sendMessage and TransportCloser share one SMTP Transport, a Timer
 * and the pending close task under the service's monitor, so a connection is reused across sends
 * and closed one second after the last one.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IMailerService;
import com.ibm.team.repository.service.MailSender;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.commons.logging.Log;

public class MailerService extends AbstractService implements IMailerService {
	
	/**
	 * Writes a body of type T into a MimeMessage; the two static setters below let one generic
	 * sendMail handle both String and Multipart bodies.
	 */
	static interface IMailMessageSetter<T> {
		void setMailBody(MimeMessage message, T body) throws MessagingException;
	}
	
	private static final String TRANSPORT_SMTP = "smtp";  //$NON-NLS-1$
	/**
	 * Milliseconds, kept as a string because JavaMail reads these settings from Properties.
	 */
	private static final String TIMEOUT = "60000"; //$NON-NLS-1$
	private static final String MAIL_SMTP_TIMEOUT = "mail.smtp.timeout"; //$NON-NLS-1$
	private static final String MAIL_SMTP_CONNECTIONTIMEOUT = "mail.smtp.connectiontimeout";  //$NON-NLS-1$
	private static final String MAIL_SMTP_PORT = "mail.smtp.port";  //$NON-NLS-1$
	private static final String MAIL_SMTP_AUTH = "mail.smtp.auth";  //$NON-NLS-1$
	private static final String MAIL_SMTP_HOST = "mail.smtp.host";  //$NON-NLS-1$ 
	private static final String MAIL_SMTP_STARTTLS_ENABLE = "mail.smtp.starttls.enable"; //$NON-NLS-1$ 
	/**
	 * Every config key below starts with this prefix, so PROP_SMTP_SERVER_PORT becomes
	 * notification.mail.smtp.server.port.
	 */
	private static final String TASK_ID_PROP_PREFIX = "notification.mail."; //$NON-NLS-1$ 
	public static final String PROP_MAIL_ENABLED = TASK_ID_PROP_PREFIX + "enabled"; //$NON-NLS-1$

    public static final String PROP_WHITELIST = TASK_ID_PROP_PREFIX + "whitelist"; //$NON-NLS-1$
    public static final String PROP_RESTRICT_TO_WHITELIST = TASK_ID_PROP_PREFIX + "restrict_to_whitelist"; //$NON-NLS-1$

	public static final String PROP_SMTP_SERVER = TASK_ID_PROP_PREFIX + "smtp.server"; //$NON-NLS-1$
	public static final String PROP_SMTP_SERVER_PORT = PROP_SMTP_SERVER + ".port"; //$NON-NLS-1$
	public static final String PROP_SMTP_PASSWORD = TASK_ID_PROP_PREFIX + "smtp.password"; //$NON-NLS-1$
	public static final String PROP_SMTP_USER = TASK_ID_PROP_PREFIX + "smtp.user"; //$NON-NLS-1$
	public static final String PROP_SMTP_STARTTLS = TASK_ID_PROP_PREFIX + "smtp.starttls"; //$NON-NLS-1$
	public static final String PROP_REPLY = TASK_ID_PROP_PREFIX + "reply"; //$NON-NLS-1$
	public static final String PROP_FROM_NAME = TASK_ID_PROP_PREFIX + "from_name"; //$NON-NLS-1$
	public static final String PROP_FROM = TASK_ID_PROP_PREFIX + "from"; //$NON-NLS-1$
	public static final String ENCODING = "UTF-8"; //$NON-NLS-1$
	
    private static final boolean DEBUG = false;
    
    /**
     * Read from PROP_SMTP_SERVER_PORT; createSession calls toString on it, so it must be non-null
     * when a session is built.
     */
    private Integer port;
	private String fSMTP;
	private String fUSER;
	private String fPASSWORD;
    private boolean fRestrictToWhitelist;
    private WildcardMatcher[] fWhiteList;
	/**
	 * Set by activate when the SMTP server is missing, the default sender can't be built or the
	 * whitelist is empty; while true, isMailEnabled returns false and no session is created.
	 */
	boolean initFailed;
	
	/**
	 * Null until activate succeeds; every MimeMessage built by sendMail and sendRawMail, and every
	 * transport, comes from it.
	 */
	private Session session;
	/**
	 * Cached SMTP connection, read and replaced only while holding this service's monitor, both in
	 * sendMessage and in TransportCloser.
	 */
	private Transport transport;
	private Timer transportCloseTimer;
	/**
	 * The closer currently scheduled; TransportCloser compares itself to this field to tell
	 * whether a later send has superseded it.
	 */
	private TimerTask closeTransportTask;
	
	private MailSender fDefaultSender;
	
	@Override
	protected void activate() {
        super.activate();
        
        // When mail is disabled, activate returns here and every field below keeps its default, so
        // no session exists.
        Boolean enabled = getBooleanConfigProperty(PROP_MAIL_ENABLED);
        if (!enabled) {
			return;
		}
		
        initFailed = false;
		
		boolean requiredOk = true;
		Log log = getLog();
		
		fSMTP = getStringConfigProperty(PROP_SMTP_SERVER);
		// At this point initFailed is false, so isMailEnabled just re-reads the enabled flag.
		if (!isOK(fSMTP) && isMailEnabled()){
			log.warn(NLS.bind(Messages.getServerString("MailerService.SmtpServerNotSet"), new Object[] { getQualifiedPropertyName(PROP_SMTP_SERVER) })); //$NON-NLS-1$
			requiredOk = false;
		}
    	port = getIntegerConfigProperty(PROP_SMTP_SERVER_PORT);

        fUSER = getStringConfigProperty(PROP_SMTP_USER);
        fPASSWORD = getStringConfigProperty(PROP_SMTP_PASSWORD);
        String fromAddress = getStringConfigProperty(PROP_FROM);
        String fromName = getStringConfigProperty(PROP_FROM_NAME);
        String replyToAddress = getStringConfigProperty(PROP_REPLY);

		initFailed = false;
		
		// A missing SMTP server does not stop the rest of the setup; it only marks initialization
		// as failed.
		if (!requiredOk) {
			initFailed = true;
		}
		try {
			fDefaultSender = new MailSender(replyToAddress, fromName, fromAddress);
		} catch (Exception e) {
			initFailed = true;
			log.error(Messages.getServerString("MailerService.FailedToCreateDefaultSender"), e); //$NON-NLS-1$
		}

        // A malformed restrict_to_whitelist value is logged and treated like an absent one, which
        // leaves the restriction off.
        Boolean b = null;
        try {
            b = getBooleanConfigProperty(PROP_RESTRICT_TO_WHITELIST);
        }
        catch (Exception e) {
            log.error(e.getMessage(),e);
            //do nothing if the value is not properly configured
        }
        if(b != null)
            fRestrictToWhitelist = b.booleanValue();
        else
            fRestrictToWhitelist = false;
       
        // Starts as an empty array so canSend never sees null after activation.
        fWhiteList = new WildcardMatcher[0];
        if(fRestrictToWhitelist) {
            String wl = getStringConfigProperty(PROP_WHITELIST);
            if( !(wl == null || wl.length() == 0) ) {
                // For example " first , second" splits into two entries, and the matchers are
                // built from the trimmed strings "first" and "second".
                String[] components = wl.split(","); //$NON-NLS-1$
                
                fWhiteList = new WildcardMatcher[components.length];
                for (int i=0; i < components.length; i++) {
                    fWhiteList[i] = new WildcardMatcher(components[i].trim()); 
                }
            }
            // Restricting to an empty whitelist would block every recipient, so it is logged and
            // counted as an initialization failure.
            if(fWhiteList.length == 0) {
                log.warn(NLS.bind(Messages.getServerString("MailerService.WhitelistIsEmpty"), new Object[] { getQualifiedPropertyName(PROP_WHITELIST) }));  //$NON-NLS-1$
                initFailed = true;
            }
        }
		
        if (log.isDebugEnabled()) {
            log.debug(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugInitializationStatus"), new Object[] {Boolean.valueOf(!initFailed)})); //$NON-NLS-1$
            StringBuffer txt = new StringBuffer();
            txt.append(Messages.getServerString("_NoId.MailerService.DebugMailConfiguration")); //$NON-NLS-1$
            txt.append('\n');
            txt.append(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugSmtp"), new Object[] {fSMTP})); //$NON-NLS-1$
            txt.append('\n');
            txt.append(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugUser"), new Object[] {fUSER})); //$NON-NLS-1$
            txt.append('\n');
            // the password itself is never written to the log
            txt.append(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugPassword"), new Object[] {fPASSWORD != null ? "********" : null})); //$NON-NLS-1$ //$NON-NLS-2$
            txt.append('\n');
            txt.append(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugRestrictToWhitelist"), new Object[] {Boolean.valueOf(fRestrictToWhitelist)}));  //$NON-NLS-1$
            txt.append('\n');
            txt.append(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugWhitelist"), new Object[] { fWhiteList.toString()})); //$NON-NLS-1$
            log.debug(txt.toString());
        }
        
        if (!initFailed) {
            // Only a fully configured service gets a session; otherwise sends return early through
            // isMailEnabled.
            session = createSession(fSMTP != null ? fSMTP : "", port, useTLS()); //$NON-NLS-1$
        }
	}
	
	private String getQualifiedPropertyName(String propertyName) {
		// Gives the component id, a dot and the property name, for example the id followed by
		// ".notification.mail.smtp.server", as shown in the warning messages.
		return new StringBuilder().append(getComponentId()).append('.').append(propertyName).toString();
	}
	static Session createSession(String server, Integer port, boolean useTLS) {
		// These entries are written into the JVM-wide system properties, and that same Properties
		// object becomes the session's configuration.
		Properties props = System.getProperties();
		props.put(MAIL_SMTP_HOST, server);
		// Authentication starts off; getConnectedTransport switches it on only when both user and
		// password are set.
		props.put(MAIL_SMTP_AUTH, Boolean.FALSE.toString());
		props.put(MAIL_SMTP_PORT, port.toString());
		props.put(MAIL_SMTP_CONNECTIONTIMEOUT, TIMEOUT); //1 minute
		props.put(MAIL_SMTP_TIMEOUT, TIMEOUT); //1 minute
		if(useTLS) {
			props.put(MAIL_SMTP_STARTTLS_ENABLE, Boolean.TRUE.toString());
		}
		return Session.getDefaultInstance(props, null);
	}
	
	@Override
	protected void deactivate() {
		// Clears the configuration and the cached session and transport so a later activate starts
		// from scratch.
		initFailed = false;
        session = null;
        transport = null;
        fSMTP = null;
        fUSER = null;
        fPASSWORD = null;
        fRestrictToWhitelist = false;
        fWhiteList = null;
        super.deactivate();
    }

	/**
	 * Only an explicit true enables STARTTLS; a missing value counts as false.
	 */
	private boolean useTLS() {
		// This setting applies to both authenticated and anonymous connections.
		Boolean useTLS = getBooleanConfigProperty(PROP_SMTP_STARTTLS);
		if (useTLS != null && useTLS.booleanValue()) {
			return true;
		}
		return false;
	}
    
    /**
     * Treats null and the empty string alike as not set.
     */
    private static boolean isOK(String toCheck) {
        if (toCheck == null || toCheck.length() == 0) {
            return false;
        }
        return true;
    }

	public MailSender getDefaultSender() {
		return fDefaultSender;
	}

	public void sendMail(MailSender sender, String toAddress, String subject, String message, String cc) throws MessagingException {
        // Null bodies are rejected here, before the enabled check, so callers get the error even
        // when mail is off.
        if (message == null) {
            throw new IllegalArgumentException("The message must not be null"); //$NON-NLS-1$
        }
        sendMail(sender, toAddress, subject, stringSetter, message, cc);
	}

	/**
	 * Both setters hold no state, so single static instances serve every call.
	 */
	private static IMailMessageSetter<Multipart> multipartSetter = new IMailMessageSetter<Multipart>() {
		public void setMailBody(MimeMessage message, Multipart body) throws MessagingException {
			message.setContent(body);
			// take the Content-Type header from the multipart
			message.setHeader("Content-Type", body.getContentType()); //$NON-NLS-1$
		}
	};
	private static IMailMessageSetter<String> stringSetter = new IMailMessageSetter<String>() {
		public void setMailBody(MimeMessage message, String body) throws MessagingException {
			// Sets a plain-text body with the UTF-8 charset.
			message.setText(body, ENCODING);
		}
	};


	public void sendMultipartMail(MailSender sender, String toAddress, String subject, Multipart msg, String cc) throws MessagingException {
        if (msg == null) {
            throw new IllegalArgumentException("The message must not be null"); //$NON-NLS-1$
        }
        sendMail(sender, toAddress, subject, multipartSetter, msg, cc);
	}

    /**
     * Returns quietly, without sending or throwing, when mail is disabled or the recipient fails
     * the whitelist check in canSend.
     */
    private <T> void sendMail(MailSender sender, String toAddress, String subject, IMailMessageSetter<T> setter, T msg, String cc) throws MessagingException {
        if (!isMailEnabled()) {
            return;
        }
        
        Log log = getLog();
        
        if(! canSend(toAddress)) {
            if(log.isDebugEnabled()) {
                log.debug(NLS.bind(Messages.getServerString("MailerService.NotOnWhitelist"), new Object[] {toAddress}));  //$NON-NLS-1$
            }
            return;
        }

        //prepare the message
		InternetAddress to;
		InternetAddress[] ccAddresses;
		try {
			// encodeText turns non-ASCII text into an RFC 2047 encoded word and leaves plain ASCII
			// unchanged, so ordinary addresses pass through as they are.
			to= new InternetAddress(MimeUtility.encodeText(toAddress, ENCODING, null));
			ccAddresses= (InternetAddress[])null;
			if (cc != null) {
				//we support multiple email addresses in the cc = separated by comma
				ccAddresses = InternetAddress.parse(MimeUtility.encodeText(cc, ENCODING, null), true);
			}
		} catch (UnsupportedEncodingException e) {
			// The only checked failure of encodeText is an unknown charset; it is rewrapped so
			// callers see just MessagingException.
			throw new MessagingException(NLS.bind(Messages.getServerString("MailerService.FailedToEncodeAddress"), new Object[] {ENCODING}), e); //$NON-NLS-1$
		}
        MimeMessage message = new MimeMessage(session);
        // sender must be non-null; its From address and its optional Reply-To become the message
        // headers.
        message.setFrom(sender.getFrom());
        message.addRecipient(Message.RecipientType.TO, to);
        if(cc != null){
        	//we can add multiple CC, as long as they are separated by comma
        	message.addRecipients(Message.RecipientType.CC, ccAddresses);
        }
        InternetAddress replyToAddress = sender.getReplyTo();
        if (replyToAddress != null) {
        	message.setReplyTo(new Address[] { replyToAddress });
        }
        message.setSubject(subject, ENCODING);
        // The setter decides how the body and its Content-Type are written.
        setter.setMailBody(message, msg);
        // saveChanges updates derived headers such as Message-ID and MIME-Version before the
        // message is sent.
        message.saveChanges();

        if (log.isDebugEnabled()) {
            log.debug(NLS.bind(Messages.getServerString("_NoId.MailerService.DebugSendingMail"), new Object[] { subject, toAddress })); //$NON-NLS-1$
        }
        if (log.isDebugEnabled()) {
        	log.debug(msg); //log the message for reference
        	log.debug(Messages.getServerString("_NoId.MailerService.DebugEndMail")); //$NON-NLS-1$
        }
        
        //and now send      
        sendMessage(message, new Address[] { to });
    }
    
    private void sendMessage(Message message, Address[] recipients) throws MessagingException {
    	// Local copy of the newly connected transport; the field is assigned only after the
    	// connection succeeds.
    	Transport transport;
    	Log log = getLog();
		// The monitor serializes sends and guards transport, the timer and the pending closer
		// against TransportCloser running at the same time.
		synchronized (this) {
			if (this.transport != null && !this.transport.isConnected()) {
				try {
					/*
					 * The connection has been closed, for example when the idle
					 * limit on the server has been reached.  Close this transport.
					 */
    				this.transport.close();
                } catch (MessagingException e) {
                    /* Ignore */
                } finally {
                    this.transport = null;
                }
            }
            if (this.transport == null) {
                /* open a new connection */
                try {
                    // Connection errors are logged and the message is dropped, without an
                    // exception reaching the caller.
                    transport = getConnectedTransport(session, fSMTP, fUSER, fPASSWORD);
                    if (log.isDebugEnabled()) {
                        log.debug(Messages.getServerString("_NoId.MailerService.DebugMailSent")); //$NON-NLS-1$
                    }
                    this.transport = transport;
                } catch (NoSuchProviderException e) {
                    /* log and ignore */
                    log.error(e.getMessage(), e);
                    return;
                } catch (MessagingException e) {
                    /* log and ignore */
                    log.error(e.getMessage(), e);
                    return;
                }
            }
            // Send errors, unlike connection errors, propagate to the caller and leave the
            // transport cached for the isConnected check on the next call.
            this.transport.sendMessage(message, recipients);
            if (transportCloseTimer == null)
            	transportCloseTimer = new Timer("SMTP connection closer"); //$NON-NLS-1$
            if (closeTransportTask != null) {
            	/*
            	 * Cancel the pending close so the connection stays open
            	 * for the mail just sent.
            	 */
            	closeTransportTask.cancel();
            }
    		// Each send schedules a fresh closer one second out, so a burst of sends shares one
    		// connection that closes a second after the last send.
    		closeTransportTask = new TransportCloser();
            try {
				// schedule throws IllegalStateException if this timer was cancelled; the new task
				// is still unscheduled, so it can be handed to a replacement timer.
				transportCloseTimer.schedule(closeTransportTask, 1000);
			} catch (IllegalStateException e) {
				/*
				 * The Timer has been cancelled; replace it with a new one.
				 */
				transportCloseTimer.cancel();
				transportCloseTimer = new Timer("SMTP connection closer"); //$NON-NLS-1$
				transportCloseTimer.schedule(closeTransportTask, 1000);
			}
	    }
    }
    /**
     * Timer task that closes the SMTP connection when no mail has been
     * sent for a while.
     */
    class TransportCloser extends TimerTask {
    	@Override
		public void run() {
    		// Takes the same monitor as sendMessage, so closing can't overlap a send.
    		synchronized (MailerService.this) {
    			/*
    			 * When scheduled, a running task is allowed to complete, so
    			 * this may have been canceled.
    			 */
    			if (closeTransportTask != this) return;
    			closeTransportTask = null;
    			try {
    				transport.close();
    				transport = null;
				} catch (MessagingException e) {
					/* Log, then ignore */
					getLog().warn(Messages.getServerString("MailerService.FailedToCloseConnection"), e); //$NON-NLS-1$
				} finally {
	    			try {
		    			// Cancelling the timer ends its thread; nulling the field makes
		    			// sendMessage create a new timer on the next send.
		    			transportCloseTimer.cancel();   				
	    			} catch (IllegalStateException e) {
	    				// already cancelled 
	    			}
	    			transportCloseTimer = null;
				}
    		}
		}
    }
    static Transport getConnectedTransport(Session session, String server, String user, String password) 
    throws NoSuchProviderException, MessagingException { 
    	Transport transport;
        // Each call opens a new SMTP transport from the given session.
        transport= session.getTransport(TRANSPORT_SMTP);
        if (isOK(user) && isOK(password)) {
            // Auth is turned on in the session properties only when both credentials are present;
            // otherwise connect() uses the session's host and port without logging in.
            session.getProperties().put(MAIL_SMTP_AUTH, Boolean.TRUE.toString());
            transport.connect(server, user, password);
        }
        else {
            transport.connect();
        }
        return transport;
    }
    

    protected boolean canSend(String toAddress) {
        // With no restriction every address passes; otherwise the loop stops at the first matching
        // entry.
        if(! fRestrictToWhitelist)
            return true;
            
        boolean isOnWhiteList = false;
        for (int i = 0; i < fWhiteList.length && !isOnWhiteList; i++)
            if(fWhiteList[i].match(toAddress)) 
                isOnWhiteList = true;
        return isOnWhiteList;
    }
    
	public boolean isMailEnabled() {
		if (initFailed) {
			return false;
		}
		
		// The flag is read on every call rather than cached; a missing value counts as disabled.
		Boolean b = getBooleanConfigProperty(PROP_MAIL_ENABLED);
		if (b != null) {
			return b.booleanValue();
		}
		return false;
	}


	/**
	 * Sends a raw mail message. This consists of a list of headers,
	 * a blank line, and message content.
	 *
	 * @param  stream the raw mail message
	 *
	 * @throws MessagingException if there is an exception sending or encoding the message
	 */
	public void sendRawMail(InputStream stream) throws MessagingException, IOException {
        if (stream == null) {
            throw new IllegalArgumentException("The input stream must not be null"); //$NON-NLS-1$
        }
		// The stream is parsed into headers and content against the configured session.
		MimeMessage message = new MimeMessage(session, stream);
		// Recipients come from the message's own To, Cc and Bcc headers.
		Address[] recipients = message.getAllRecipients();
		sendMessage(message, recipients);
	}
	
}
