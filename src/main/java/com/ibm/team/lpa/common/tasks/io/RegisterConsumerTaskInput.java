/*
 * Collects the inputs for registering a consumer: an admin HTTP context, the registration URI and
 * three strings about the consumer. Each is stored as an attribute under a key prefixed with this
 * class's canonical name. Callers set them before the task reads them back through the getters,
 * and clear removes all five keys.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

/**
 * Input for {@link com.ibm.team.lpa.common.tasks.RegisterConsumerTask}
 *
 */
public class RegisterConsumerTaskInput extends AbstractTaskIO {

    private static final String NS = RegisterConsumerTaskInput.class.getCanonicalName() + "."; //$NON-NLS-1$
    private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT"; //$NON-NLS-1$
    private static final String CONSUMER_NAME = NS + "CONSUMER_NAME"; //$NON-NLS-1$
    /**
     * Held as a String attribute like the consumer name. Within this class, clear is the only
     * method that removes it.
     */
    private static final String CONSUMER_SECRET = NS + "CONSUMER_SECRET"; //$NON-NLS-1$
    private static final String PREAUTHORIZED_USER_ID = NS + "PREAUTHORIZED_USER_ID"; //$NON-NLS-1$
    private static final String REGISTER_CONSUMER_URI = NS + "REGISTER_CONSUMER_URI"; //$NON-NLS-1$

    public RegisterConsumerTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        removeAttribute(ADMIN_CONTEXT);
        removeAttribute(CONSUMER_NAME);
        removeAttribute(CONSUMER_SECRET);
        removeAttribute(PREAUTHORIZED_USER_ID);
        removeAttribute(REGISTER_CONSUMER_URI);
    }

    public HttpContext getAdminHttpContext() {
        return getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public String getConsumerName() {
        return getStringAttribute(CONSUMER_NAME);
    }

    public String getConsumerSecret() {
        return getStringAttribute(CONSUMER_SECRET);
    }

    /**
     * Reads the key that setPreauthorizedUserId writes, even though that setter's parameter is
     * named just userId.
     */
    public String getPreauthorizedUserId() {
        return getStringAttribute(PREAUTHORIZED_USER_ID);
    }

    public URI getRegisterConsumerUri() {
        return getUriAttribute(REGISTER_CONSUMER_URI);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setConsumerName(String consumerName) {
        setAttribute(CONSUMER_NAME, consumerName);
    }

    public void setConsumerSecret(String consumerSecret) {
        setAttribute(CONSUMER_SECRET, consumerSecret);
    }

    /**
     * The parameter name is userId, but the value goes under PREAUTHORIZED_USER_ID, the key that
     * getPreauthorizedUserId reads.
     */
    public void setPreauthorizedUserId(String userId) {
        setAttribute(PREAUTHORIZED_USER_ID, userId);
    }

    public void setRegisterConsumerUri(URI registerConsumerUri) {
        setAttribute(REGISTER_CONSUMER_URI, registerConsumerUri);
    }

}
