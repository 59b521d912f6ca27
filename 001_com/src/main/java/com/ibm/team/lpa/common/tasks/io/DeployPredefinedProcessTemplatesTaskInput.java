/*
 * Carries the two inputs of a task that deploys predefined process templates: an HttpContext and
 * the URI to call. Each is kept as an inherited attribute under a key prefixed with NS. clear
 * resets the inherited state and then nulls both.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

public class DeployPredefinedProcessTemplatesTaskInput extends AbstractTaskIO {

    private static String NS = "jfs.froms.deployprocesstemplates."; //$NON-NLS-1$

    private static String HTTP_CONTEXT = NS + "context"; //$NON-NLS-1$

    private static String DEPLOY_PREDEFINED_PROCESS_DEFS_URI = NS + "deploy.predefined.process.definitions.uri"; //$NON-NLS-1$

    public DeployPredefinedProcessTemplatesTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        super.clear();
        setHttpContext(null);
        setDeployPredefinedProcessDefsUri(null);
    }

    public HttpContext getHttpContext() {
        return (HttpContext) getHttpContextAttribute(HTTP_CONTEXT);
    }

    public URI getDeployPredefinedProcessDefsUri() {
        // The URI is stored as a plain object and cast on read. Only values written by the setter
        // below are guaranteed to be URIs; anything else under this key throws ClassCastException
        // here.
        return (URI) getObjectAttribute(DEPLOY_PREDEFINED_PROCESS_DEFS_URI);
    }

    public void setHttpContext(HttpContext httpContext) {
        setHttpContextAttribute(HTTP_CONTEXT, httpContext);
    }

    public void setDeployPredefinedProcessDefsUri(URI deployPredefinedProcessDefsUri) {
        setObjectAttribute(DEPLOY_PREDEFINED_PROCESS_DEFS_URI, deployPredefinedProcessDefsUri);
    }

}
