package com.ibm.team.repository.service.feed;

import com.ibm.team.repository.common.IChangeEvent;

/**
 * Renders the change events of a namespace as feed entries. A renderer is
 * contributed through an extension for the owner namespace of the events it
 * renders; events of other namespaces get the default one.
 */
public interface IChangeEventRenderer {

	/**
	 * @param feedFactory makes the parts of the entry
	 * @param responseEntry the entry made for the event, to fill in
	 * @param changeEvent the event to render
	 * @return the entry to put in the feed, or null to leave the event out
	 */
	public IFeedEntry renderFeedEntry(IFeedFactory feedFactory, IFeedEntry responseEntry, IChangeEvent changeEvent);
}
