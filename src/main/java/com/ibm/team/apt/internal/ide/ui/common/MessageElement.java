/*
 * Message text paired with option bits. CREATE_LINK is the only option defined here, and the
 * one-argument constructor sets no options.
 */
package com.ibm.team.apt.internal.ide.ui.common;

public class MessageElement {
	public static int CREATE_LINK = 1;

	private final String fMessage;
	private final int fOptions;
	
	public MessageElement(String message) {
		this(message, 0);
	}
	
	public MessageElement(String message, int options) {
		fMessage = message;
		fOptions = options;
	}
	
	public String getMessage() {
		return fMessage;
	}
	
	public int getOptions() {
		return fOptions;
	}
}
