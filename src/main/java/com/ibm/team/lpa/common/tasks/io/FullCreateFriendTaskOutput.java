/*
 * Holds the results of a full create-friend task, a consumer key and a consumer secret, as String
 * attributes keyed by this class's canonical name; clear() removes both.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class FullCreateFriendTaskOutput extends AbstractTaskIO {
	private static final String NS = FullCreateFriendTaskOutput.class.getCanonicalName() + ".";

	private static final String CONSUMER_KEY = NS + "CONSUMER_KEY";
	/**
	 * Its key differs from the CONSUMER_SECRET key in GenerateConsumerSecretTaskOutput, because
	 * each class prefixes its keys with its own canonical name, so the two never share a key.
	 */
	private static final String CONSUMER_SECRET = NS + "CONSUMER_SECRET";
	
	public FullCreateFriendTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(CONSUMER_KEY);
		removeAttribute(CONSUMER_SECRET);
	}

	public String getConsumerKey() {
		return getStringAttribute(CONSUMER_KEY);
	}
	
	public String getConsumerSecret() {
		return getStringAttribute(CONSUMER_SECRET);
	}

	public void setConsumerKey(String consumerKey) {
		setAttribute(CONSUMER_KEY, consumerKey);
	}
	
	public void setConsumerSecret(String consumerSecret) {
		setAttribute(CONSUMER_SECRET, consumerSecret);
	}

}
