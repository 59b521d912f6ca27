/*
 * An immutable drop response that holds the operation and feedback chosen by a drop target with
 * the event it answers; it carries no user data.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd;

import com.ibm.jdojo.lang.DojoObject;

public class DefaultDropResponse extends DojoObject implements IDropResponse {

	private final int fOperation;
	private final int fFeedback;
	private final DropEvent fEvent;

	public DefaultDropResponse(int operation, int feedback, DropEvent event) {
		fOperation= operation;
		fFeedback= feedback;
		fEvent= event;
	}
	public int getOperation() {
		return fOperation;
	}

	public int getFeedback() {
		return fFeedback;
	}

	public DropEvent getEvent() {
		return fEvent;
	}

	public Object getData() {
		return null;
	}
}
