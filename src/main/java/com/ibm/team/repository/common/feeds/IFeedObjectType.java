package com.ibm.team.repository.common.feeds;

/**
 * A type of object that the events of the feeds tell of (the object of an activity).
 */
public interface IFeedObjectType {

	/**
	 * @return the id of the type
	 */
	String getId();

	/**
	 * @return the name of the type to show
	 */
	String getLabel();

	/**
	 * @return the ids of the broader types this type is a kind of; none is an empty array
	 */
	String[] getHypernyms();
}
