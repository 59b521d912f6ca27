package com.ibm.es.nuvo.crawler.security;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * A security domain could not validate a user, a group or a document.
 */
public class DomainValidationException extends ExtendedException {

	private static final long serialVersionUID = 1L;

	public DomainValidationException(Message message) {
		super(message);
	}
}
