/*
 * Exception type for crawler adapters in which every constructor hands the parent class a Message
 * built from a code and optional parameters. Plain text or a bare cause from outside is wrapped
 * under one of two fixed generic codes, while callers and subclasses can supply their own Message
 * or code instead.
 */
package com.ibm.es.nuvo.crawler.adapter;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * Adapter Exception 
 */
public class AdapterException extends ExtendedException {
	
	/*
	 * Wrap external exceptions with a generic message code
	 */
	private static final String MSG_CODE_WITH_EXT_MSG = "C3523E.CRWL_ADP_UNKNOWN_EXTERNAL_MESSAGE";	
	private static final String MSG_CODE_WITH_EXT_CAUSE = "C3524E.CRWL_ADP_UNKNOWN_EXTERNAL_EXCEPTION";

	public AdapterException(String errorMessage) {
		// Free text becomes the single parameter of the generic external-message code; the
		// cause-taking overload below does the same and chains the cause.
		super(new Message(MSG_CODE_WITH_EXT_MSG, errorMessage));
	}

	public AdapterException(String errorMessage, Throwable cause) {
		super(new Message(MSG_CODE_WITH_EXT_MSG, errorMessage), cause);
	}
	
	public AdapterException(Throwable cause) {
		// A cause with no text of its own gets the second generic code, and the Message is built
		// from that code alone with no parameters.
		super(new Message(MSG_CODE_WITH_EXT_CAUSE), cause);
	}
	
	public AdapterException(Message msg) {
		super(msg);
	}

	public AdapterException(Message msg, Throwable cause) {
		super(msg, cause);
	}
	
	/**
	 * Varargs parameters go into a Message under the code the subclass chooses; being protected,
	 * only subclasses and classes in this package can pick codes this way.
	 */
	protected AdapterException(String msgCode, Object... params) {
		this(new Message(msgCode, params));
	}
	
	protected AdapterException(String msgCode, Throwable cause, Object... params) {
		this(new Message(msgCode, params), cause);
	}

	/**
	 * Fixed serialization id, so serialized instances stay readable as long as the class shape is
	 * compatible.
	 */
	private static final long serialVersionUID = -2144152241619337364L;

    private static final String COPYRIGHT  = 
        "Examplesoft Confidential OCO Source Materials 5724-R21 \u00A9 Copyright Examplesoft Ltd. "+
        " 2006, 2007.   All Rights Reserved. The source code for this program is not " +
        "published or otherwise divested of its trade secrets, irrespective of what " +
        "has been deposited with the U.S. Copyright Office.";

}
