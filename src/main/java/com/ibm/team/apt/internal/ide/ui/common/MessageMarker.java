/*
 * Marker carrying a fixed list of messages.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.api.ui.essentials.IMarker;
import com.ibm.team.apt.internal.common.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageMarker implements IMarker {

	private final List<IMessage> fMessages;
	
	public MessageMarker(List<IMessage> messages) {
		// Copies the caller's list and wraps the copy read-only, so neither later edits to the
		// original nor edits through the getter change the marker.
		fMessages = Collections.unmodifiableList(new ArrayList<IMessage>(messages));
	}
	
	public List<IMessage> getMessages() {
		return fMessages;
	}
	
}
