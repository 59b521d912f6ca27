package com.ibm.team.repository.common.utils;

import java.io.IOException;

/**
 * A text content holds line delimiters of more than one kind, or of a kind other than the one it
 * was said to have.
 */
public class ContentLineDelimiterError extends IOException {

	private static final long serialVersionUID = 1L;

	public ContentLineDelimiterError(String message) {
		super(message);
	}
}
