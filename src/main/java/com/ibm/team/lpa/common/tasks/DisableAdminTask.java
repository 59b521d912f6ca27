/*
 * Turns off admin access on the single server given by the base URI in DisableAdminTaskInput. It
 * does so in two steps: an UpdateConfigTask sets ws.allow.admin.access to false through the server
 * configuration service, then a RemoveAdminRolesTask calls removeAdminRoles. Each step is preceded
 * by an ITask that builds its input from the DisableAdminTaskInput in the shared context, and both
 * tasks use the one HttpClient from the constructor.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.DisableAdminTaskInput;
import com.ibm.team.lpa.common.tasks.io.RemoveAdminRolesTaskInput;
import com.ibm.team.lpa.common.tasks.io.UpdateConfigTaskInput;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.client.HttpClient;

public class DisableAdminTask extends AbstractCompositeTask {

    /* Rest constants */
    private static final String FALSE = Boolean.toString(false);
    private static final String PATH_CONFIG_UPDATES = "service/com.ibm.team.repository.service.internal.IServerConfigurationRestService/configurationUpdates";
    private static final String PATH_REMOVE_ADMIN_ROLES = "service/com.ibm.team.repository.service.internal.IAdminRestService/removeAdminRoles";
    /**
     * Passed together with the property name so the update names this service implementation as
     * the owner of ws.allow.admin.access.
     */
    private static final String SERVLET_CONFIGURATION_SERVICE = "com.ibm.team.repository.servlet.internal.ServletConfigurationService";
    private static final String WS_ALLOW_ADMIN_ACCESS = "ws.allow.admin.access";

    private final HttpClient fHttpClient;

    public DisableAdminTask(final HttpClient httpClient) {
        this.fHttpClient = httpClient;
        
        addTask(new ITask() {
            public void run(final IExecutionContext context) throws TaskException {
                final UpdateConfigTaskInput upCoTaskIo = new UpdateConfigTaskInput(context);
                final DisableAdminTaskInput input = new DisableAdminTaskInput(context);
                upCoTaskIo.setAdminHttpContext(input.getAdminHttpContext());
                upCoTaskIo.setName(WS_ALLOW_ADMIN_ACCESS);

                upCoTaskIo.setServiceImplementationName(SERVLET_CONFIGURATION_SERVICE);

                // FALSE is the string "false", taken from Boolean.toString.
                upCoTaskIo.setValue(FALSE);

                try {
                    upCoTaskIo.setConfigUpdateUri(new URI(RequestUtil.ensureTrailingSlash(input.getBaseUri()) + PATH_CONFIG_UPDATES));
                } catch (final URISyntaxException e) {
                    throw new TaskException(e);
                }
            }
        });
        // The config update is added before the role removal, and both requests use the admin HTTP
        // context from the same DisableAdminTaskInput.
        addTask(new UpdateConfigTask(fHttpClient));
        addTask(new ITask() {
            public void run(final IExecutionContext context) throws TaskException {
                final RemoveAdminRolesTaskInput removeAdminRolesTaskIo = new RemoveAdminRolesTaskInput(context);
                final DisableAdminTaskInput input = new DisableAdminTaskInput(context);
                removeAdminRolesTaskIo.setAdminHttpContext(input.getAdminHttpContext());

                try {

                    removeAdminRolesTaskIo.setRemoveAdminRolesUri(new URI(RequestUtil.ensureTrailingSlash(input.getBaseUri()) + PATH_REMOVE_ADMIN_ROLES));
                } catch (final URISyntaxException e) {
                    throw new TaskException(e);
                }
            }
        });
        addTask(new RemoveAdminRolesTask(fHttpClient));
    }

    @Override
    protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
        return new DisableAdminTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
        return null; // no output
    }

}
