/*
 * Defines a JavaMail MessagingException subtype for an invalid mail sender, whose constructors
 * pass an optional message and cause straight to the superclass.
 */
package com.ibm.team.repository.service;

import javax.mail.MessagingException;

public class InvalidMailSenderException extends MessagingException {

    private static final long serialVersionUID = 1L;

    public InvalidMailSenderException() {
        super();
    }
    
    public InvalidMailSenderException(String message) {
        super(message);
    }
    
    public InvalidMailSenderException(String message, Exception cause) {
        super(message, cause);
        initCause(cause);
    }
}
