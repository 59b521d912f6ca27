package com.ibm.team.repository.common.feeds;

/**
 * A type of the events of the feeds: which verb it tells of, done to which type of object.
 */
public interface IFeedEventType {

	/**
	 * @return the id of the object type (see {@link IFeedObjectType#getId()})
	 */
	String getObjectType();

	/**
	 * @return the id of the verb (see {@link IFeedVerb#getId()})
	 */
	String getVerb();
}
