package com.ibm.team.scm.client.internal.content;

import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.IEventSource;

/**
 * Notifies interested parties that SCM content has been deleted from the SCM repository.
 */
public class ContentDeletedEvent extends Event {

	private static final long serialVersionUID = 1L;

	/**
	 * A new ContentDeletedEvent.
	 * @param src the event source
	 * @param type the tag for the event
	 */
	public ContentDeletedEvent(IEventSource src, String type) {
		// Queued by SCMVersionedContentManager.deleteContent with the tag content_deleted once the
		// server deletion has returned.
		super(src, type);
	}

}
