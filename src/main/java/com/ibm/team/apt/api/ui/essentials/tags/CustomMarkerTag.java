package com.ibm.team.apt.api.ui.essentials.tags;

import com.ibm.team.apt.api.common.IMessage;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.rtc.foundation.api.ui.tags.EntryTag;

/**
 * A marker that a view mode puts on an entry of the plan (such as a loop of work items), shown
 * with the entry's problems by the marker cells and the cards of the boards.
 */
public class CustomMarkerTag extends EntryTag<Object> implements IMessage {

	private final Severity fSeverity;

	private final String fMessage;

	/**
	 * @param tagUniquenessMarker the value of the tag: tags with equal markers are equal
	 */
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
}
