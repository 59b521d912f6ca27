package com.ibm.team.repository.common.feeds;

/**
 * A verb that the events of the feeds tell of: what was done to an object.
 */
public interface IFeedVerb {

	/**
	 * @return the id of the verb
	 */
	String getId();

	/**
	 * @return the name of the verb to show
	 */
	String getLabel();

	/**
	 * @return the ids of the broader verbs this verb is a kind of; none is an empty array
	 */
	String[] getHypernyms();
}
