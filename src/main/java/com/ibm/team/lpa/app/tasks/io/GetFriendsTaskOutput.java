package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;
import java.util.Map;
import java.util.Set;

public class GetFriendsTaskOutput extends AbstractTaskIO {

	public GetFriendsTaskOutput(IExecutionContext context) {
		super(context);
	}

	private static final String NS = GetFriendsTaskOutput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */
	/**
	 * The friends per root service
	 */
	private static final String FRIENDS_ROOTSERVICE = NS + "FRIENDS_ROOTSERVICE";

	@Override
	public void clear() {
		// The single key is the whole output, so clear() leaves nothing set.
		removeAttribute(FRIENDS_ROOTSERVICE);
	}

	/**
	 * Returns map containing the friends{@link URI} as key for context{@link URI} value.
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Map<URI, Set<URI>> getFriendsRootservice() {
		// This cast is unchecked: only the map reference is checked at runtime. Wrong key or set
		// element types show up later as ClassCastException where the entries are read.
		return (Map<URI, Set<URI>>) getAttribute(FRIENDS_ROOTSERVICE);
	}

	/**
	 * Sets map containing the friends{@link URI} as key for context{@link URI} value.
	 * 
	 * @param friendsRootservice
	 */
	public void setFriendsRootservice(Map<URI, Set<URI>> friendsRootservice) {
		setAttribute(FRIENDS_ROOTSERVICE, friendsRootservice);
	}
}
