package com.ibm.team.repository.service;

import java.io.UnsupportedEncodingException;

import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

/**
 * A factory class which creates the addresses to represent the mail from and mail replyTo.
 */
public class MailSender {
	private InternetAddress replyTo;
	private InternetAddress from;
	
	/**
	 * Initializes the sender object base on the inputted fields.
	 * @param replyToAddress the address to which email should be replied, null for no reply address
	 * @param fromName the name to display in the email client as the from name, may be null
	 * @param fromAddress the address to display in the email client as the from address, null if no value exists
	 * @throws MessagingException
	 * @throws UnsupportedEncodingException
	 */
	public MailSender(String replyToAddress, String fromName, String fromAddress)throws MessagingException, UnsupportedEncodingException {
		// encodeText leaves plain ASCII unchanged and turns non-ASCII into a UTF-8 encoded word. A
		// null argument leaves the field null, which the getters then return.
		if (replyToAddress != null)
			replyTo = new InternetAddress(MimeUtility.encodeText(replyToAddress, "UTF-8", null)); //$NON-NLS-1$
		if(fromAddress != null)
			from = new InternetAddress(MimeUtility.encodeText(fromAddress, "UTF-8", null), fromName, "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Gets the from field for the email
	 * @return the from
	 */
	public InternetAddress getFrom() {
		return from;
	}

	/**
	 * Gets the reply to field for the email
	 * @return the replyTo
	 */
	public InternetAddress getReplyTo() {
		return replyTo;
	}
	
}
