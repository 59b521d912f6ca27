/*
 * Holds one String result of RegisterConsumerTask, the consumer key, as an attribute under a key
 * prefixed with this class's canonical name. The setter stores it, the getter reads it and clear
 * removes it.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * Output for {@link com.ibm.team.lpa.common.tasks.RegisterConsumerTask}
 *
 */
public class RegisterConsumerTaskOutput extends AbstractTaskIO {

    private static final String NS = RegisterConsumerTaskOutput.class.getCanonicalName() + "."; //$NON-NLS-1$
    /**
     * The full key is this class's canonical name, a dot and "CONSUMER_KEY".
     */
    private static final String CONSUMER_KEY = NS + "CONSUMER_KEY"; //$NON-NLS-1$

    public RegisterConsumerTaskOutput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(CONSUMER_KEY);
    }

    public String getConsumerKey() {
        return getStringAttribute(CONSUMER_KEY);
    }

    public void setConsumerKey(String consumerKey) {
        setAttribute(CONSUMER_KEY, consumerKey);
    }

}
