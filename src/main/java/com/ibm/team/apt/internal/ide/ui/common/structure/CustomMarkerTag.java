/*
 * Tag that carries a severity and message as an IMessage; the uniqueness marker passed to the
 * constructor goes to the tag base, and toString returns only the message.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.IMessage;
import com.ibm.team.apt.internal.common.Severity;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;

public class CustomMarkerTag extends EntryTag<Object> implements IMessage {

	private final Severity fSeverity;

	private final String fMessage;

	public CustomMarkerTag(Object tagUniquenessMarker, Severity severity, String message) {
		super(tagUniquenessMarker);
		fSeverity = severity;
		fMessage = message;
	}

	public Severity getSeverity() {
		return fSeverity;
	}

	public String getMessage() {
		return fMessage;
	}

	public String toString() {
		return fMessage;
	}

}
