/*
 * Composite task that keeps an injected HttpClient and constants for a server configuration-update
 * path, an admin-role removal path, a servlet configuration service, and the property
 * ws.allow.admin.access with the value false. It supplies a DisableAdminTaskInput built from the
 * execution context as its input and null as its output.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.io.DisableAdminTaskInput;

import org.apache.http.client.HttpClient;

/**
 * Task that disables the admin privilege for all users but those specified.
 *
 */
public class DisableAdminTask extends AbstractCompositeTask {

    private static final String FALSE = "false"; //$NON-NLS-1$
    private static final String WS_ALLOW_ADMIN_ACCESS = "ws.allow.admin.access"; //$NON-NLS-1$
    private static final String PATH_CONFIG_UPDATES = "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates"; //$NON-NLS-1$
    private static final String PATH_REMOVE_ADMIN_ROLES = "service/com.ibm.team.repository.service.internal.IAdminRestService/removeAdminRoles"; //$NON-NLS-1$
    private static final String SERVLET_CONFIGURATION_SERVICE = "com.ibm.team.repository.servlet.internal.ServletConfigurationService"; //$NON-NLS-1$
    
    /**
     * Client passed in by the caller and kept for the task's requests.
     */
    private HttpClient fHttpClient;

    
    /**
     * Constructor
     */
    public DisableAdminTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;  
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        // Every call builds a fresh DisableAdminTaskInput from the given context.
        return new DisableAdminTaskInput(context);
    }

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {		
		// The task produces no output object.
		return null;
	}
}
