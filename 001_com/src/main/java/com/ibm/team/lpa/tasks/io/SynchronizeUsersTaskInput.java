package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import unnamed.HttpContext;

/**
 * Input for the synchronize users task
 * 
 */
public class SynchronizeUsersTaskInput extends AbstractTaskIO {
    private static String NS;
    private static String SYNCHRONIZE_USERS_URI;
    private static String ADMIN_CONTEXT;

    public SynchronizeUsersTaskInput(IExecutionContext context) {
        super(context);
    }

    @Override
    public void clear() {
        // Clears both inputs and outputs, so neither a URI nor an admin context from an earlier
        // use is left behind.
        URI e = null;
        this.inputs.setUri(e);
        this.outputs.setUri(e);
        HttpContext c = null;
        this.inputs.setHttpContextAttribute(ADMIN_CONTEXT, c);
        this.outputs.setHttpContextAttribute(ADMIN_CONTEXT, c);
    }

    /**
     * @param synchronizeUsersUri URI where SynchronizeUsers is hosted
     */
    public void setSynchronizeUsersUri(URI synchronizeUsersUri) {
        // Writes to outputs, while getSynchronizeUsersUri reads inputs, not the outputs written
        // here.
        this.outputs.setUri(synchronizeUsersUri);
    }

    /**
     * @return URI where SynchronizeUsers is hosted
     */
    public URI getSynchronizeUsersUri() {
        return this.inputs.getUri();
    }

    /**
     * @return HttpContext of the admin user to use the request with
     */
    public HttpContext getAdminHttpContext() {
        return this.inputs.getHttpContextAttribute(ADMIN_CONTEXT);
    }

    /**
     * @param adminHttpContext admin context to set in the task
     */
    public void setAdminHttpContext(HttpContext adminHttpContext) {
        // Like the URI setter, this writes to outputs, while getAdminHttpContext reads inputs.
        this.outputs.setHttpContextAttribute(ADMIN_CONTEXT, adminHttpContext);
    }
}
