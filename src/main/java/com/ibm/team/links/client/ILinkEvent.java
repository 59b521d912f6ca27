package com.ibm.team.links.client;

import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.util.IEvent;

/**
 * An event of the link manager about one link (listeners register for the category
 * "com.ibm.team.links.LinkSaveEvent").
 */
public interface ILinkEvent extends IEvent {

	/**
	 * @return the link the event is about
	 */
	ILink getLink();
}
