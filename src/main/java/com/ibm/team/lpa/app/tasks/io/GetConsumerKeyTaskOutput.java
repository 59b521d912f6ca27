package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GetConsumerKeyTaskOutput extends AbstractTaskIO {

	public GetConsumerKeyTaskOutput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The canonical-name prefix gives keys like
	 * "com.ibm.team.lpa.app.tasks.io.GetConsumerKeyTaskOutput.CONSUMER_KEY", so a rename changes
	 * them.
	 */
	private static final String NS = GetConsumerKeyTaskOutput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */
	/**
	 * The consumer key
	 */
	private static final String CONSUMER_KEY = NS + "CONSUMER_KEY";

	@Override
	public void clear() {
		removeAttribute(CONSUMER_KEY);
	}

	/**
	 * The consumer key
	 * @param key The consumer key
	 */
	public void setConsumerKey(String key) {
		setAttribute(CONSUMER_KEY, key);
	}

	/**
	 * The consumer key
	 * @return The consumer key
	 */
	public String getConsumerKey() {
		// Reads through getStringAttribute, while the setter accepts any String, including null.
		return getStringAttribute(CONSUMER_KEY);
	}
}
