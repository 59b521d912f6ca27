/*
 * Returns one consumer key string under a class-prefixed key in the inherited attribute store.
 * clear removes it.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GetConsumerKeyTaskOutput extends AbstractTaskIO {

	private static final String NS = GetConsumerKeyTaskOutput.class
			.getCanonicalName() + ".";
	private static final String CONSUMER_KEY = NS + "CONSUMER_KEY";

	public GetConsumerKeyTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(CONSUMER_KEY);
	}

	public void setConsumerKey(String key) {
		setAttribute(CONSUMER_KEY, key);
	}

	/**
	 * Reads through the base class's string accessor under the key that setConsumerKey writes.
	 */
	public String getConsumerKey() {
		return getStringAttribute(CONSUMER_KEY);
	}

}
