package com.ibm.team.apt.web.ui.internal.util;

/**
 * Wraps the messages that are displayed on the drag and drop
 */
public class DragAndDropContentsException extends Exception {

	private static final long serialVersionUID = -700113932533408003L;

	public  DragAndDropContentsException(String htmlDescription) {
		// No cause is ever attached; only the message reaches the display.
		super(htmlDescription, null);
	}
}
