package com.ibm.es.nuvo.tokenizer;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

/**
 * A document or a query text could not be tokenized.
 */
public class TokenizerException extends ExtendedException {

	private static final long serialVersionUID = 1L;

	public TokenizerException(Message message) {
		super(message);
	}

	public TokenizerException(Message message, Throwable cause) {
		super(message, cause);
	}
}
