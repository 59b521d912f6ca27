/*
 * Holds the result of fetching friends, a map from URI to a set of URIs, under a class-prefixed
 * key in the inherited attribute store. clear removes it.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Map;
import java.util.Set;

public class GetFriendsTaskOutput extends AbstractTaskIO {

	private static final String NS = GetFriendsTaskOutput.class
			.getCanonicalName() + ".";
	private static final String FRIENDS_ROOTSERVICE = NS + "FRIENDS_ROOTSERVICE";

	public GetFriendsTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(FRIENDS_ROOTSERVICE);
	}

	/**
	 * At runtime the cast checks only that the value is a Map. Its key and value types are taken
	 * on trust, and a null value is returned as null.
	 */
	@SuppressWarnings("unchecked")
	public Map<URI, Set<URI>> getFriendsRootservice() {
		return (Map<URI, Set<URI>>) getAttribute(FRIENDS_ROOTSERVICE);
	}
	
	public void setFriendsRootservice(Map<URI, Set<URI>> friendsRootservice) {
		setAttribute(FRIENDS_ROOTSERVICE, friendsRootservice);
	}
}
