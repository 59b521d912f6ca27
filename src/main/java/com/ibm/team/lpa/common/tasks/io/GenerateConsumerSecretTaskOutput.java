/*
 * Holds the one output of a generate-consumer-secret task, the consumer secret, as a String
 * attribute that clear() removes.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class GenerateConsumerSecretTaskOutput extends AbstractTaskIO {

	private static final String NS = GenerateConsumerSecretTaskOutput.class.getCanonicalName() + ".";
	private static final String CONSUMER_SECRET = NS + "CONSUMER_SECRET";

	public GenerateConsumerSecretTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(CONSUMER_SECRET);
	}

	/**
	 * Reads the value written by setConsumerSecret; after clear() the key is no longer present.
	 */
	public String getConsumerSecret() {
		return getStringAttribute(CONSUMER_SECRET);
	}

	public void setConsumerSecret(String consumerSecret) {
		setAttribute(CONSUMER_SECRET, consumerSecret);
	}

}
