/*
 * Holds the admin HttpContext and the URI used by a task that generates a consumer secret, each as
 * an NS-prefixed attribute. clear nulls both after resetting the inherited state.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class GenerateConsumerSecretTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.consumer.secret."; //$NON-NLS-1$

    /**
     * The constant is named ADMIN_CONTEXT, but its key ends in "context", giving
     * "jfs.consumer.secret.context".
     */
    private static String ADMIN_CONTEXT = NS + "context"; //$NON-NLS-1$
    private static String GENERATE_SECRET_URI = NS + "uri"; //$NON-NLS-1$

    public GenerateConsumerSecretTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setAdminHttpContext(null);
        setGenerateSecretUri(null);
    }

    public HttpContext getAdminHttpContext() {
        return (HttpContext) getHttpContextAttribute(ADMIN_CONTEXT);
    }

    public URI getGenerateSecretUri() {
        // Cast back to URI. A differently typed value under this key raises ClassCastException.
        return (URI) getObjectAttribute(GENERATE_SECRET_URI);
    }

    public void setAdminHttpContext(HttpContext adminHttpContext) {
        setHttpContextAttribute(ADMIN_CONTEXT, adminHttpContext);
    }

    public void setGenerateSecretUri(URI generateSecretUri) {
        setObjectAttribute(GENERATE_SECRET_URI, generateSecretUri);
    }

}
