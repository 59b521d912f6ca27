/*
 * Builds the JSON descriptor for a setup step that offers to turn off administrator access, or a
 * skip descriptor when that access is already off. getScriptableServices asks the admin REST
 * service for the current setting and, only when it parses as true, assembles a nested tree: a
 * descriptor holding one choice, which holds two options. The option that disables access carries
 * two service calls, and the other option carries none. All JSON shapes come from helpers
 * inherited from BaseSetupPageDescriptor.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.IAdminRestService;
import com.ibm.team.repository.service.internal.ServletConfigurationService;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

import java.util.ArrayList;
import java.util.List;

public class AdminAccessPageDescriptor extends BaseSetupPageDescriptor {

    private static final String STEP_ID = "admin.access";

    /**
     * Used twice: as the name of the single choice and as the property key in the config update
     * built by createArgsConfigUpdate.
     */
    private static final String ADMIN_ACCESS_NAME = "ws.allow.admin.access";

    /**
     * Option values are the strings "false" and "true", and the default is "false", so the
     * disabling option is preselected.
     */
    private static final String ADMIN_ACCESS_DISABLE = Boolean.toString(false);
    private static final String ADMIN_ACCESS_NO_DISABLE = Boolean.toString(true);
    private static final String ADMIN_ACCESS_DEFAULT_CHOICE = ADMIN_ACCESS_DISABLE;

    private static final String ADMIN_ACCESS_SERVICE_IMPL = ServletConfigurationService.class.getName();
    private static final String ADMIN_REST_SERVICE_CLASS_NAME = IAdminRestService.class.getName();
    private static final String ADMIN_REST_SERVICE_REMOVE_ADMIN_ROLES_METHOD_NAME = "removeAdminRoles";

    public AdminAccessPageDescriptor() {}

    @Override
    public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {

        // Boolean.parseBoolean returns false for null or for any text other than "true" (case
        // ignored), so an unset or unexpected value leads to the skip descriptor.
        if (isAdminAccessAllowed()) {
            return getAdminAccessPageDescriptor();
        }

        return createSkipStepDescriptor();
    }

    private JSONObject getAdminAccessPageDescriptor() {
        return createAdminAccessPageDescriptor();
    }

    private JSONObject createAdminAccessPageDescriptor() {
        // The step is identified by STEP_ID, and its name and description are localized client
        // strings.
        JSONObject descriptor = createBasicSetupPageDescriptor(Messages.getClientString("AdminAccessPageDescriptor.StepName"), STEP_ID, Messages.getClientString("AdminAccessPageDescriptor.StepDescription")); //$NON-NLS-1$ //$NON-NLS-2$
        descriptor.put("choices", createChoicesArray()); //$NON-NLS-1$
        return descriptor;
    }

    private JSONArray createChoicesArray() {
        JSONArray choices = new JSONArray();
        choices.add(createChoice());
        return choices;
    }

    @SuppressWarnings("unchecked")
    private JSONObject createChoice() {
        JSONObject choice = createBasicChoiceJSONObject(ADMIN_ACCESS_NAME, Messages.getClientString("AdminAccessPageDescriptor.AdminAccessDisplayName"), //$NON-NLS-1$
                Messages.getClientString("AdminAccessPageDescriptor.AdminAccessDescription"), ADMIN_ACCESS_DEFAULT_CHOICE); //$NON-NLS-1$
        choice.put("options", createOptionsArray()); //$NON-NLS-1$
        return choice;
    }

    private JSONArray createOptionsArray() {
        JSONArray options = new JSONArray();
        // The disable option is added first, so it sits at index 0 of the options array.
        options.add(createDisableOption());
        options.add(createNoDisableOption());
        return options;
    }

    private JSONObject createNoDisableOption() {
        // No service in this option
        JSONObject option = createBasicOptionJSONObject(ADMIN_ACCESS_NO_DISABLE, Messages.getClientString("AdminAccessPageDescriptor.DoNotDisableAdminAccessChoice")); //$NON-NLS-1$
        return option;
    }

    @SuppressWarnings("unchecked")
    private JSONObject createDisableOption() {
        // Only the "false" option gets a "services" key; the "true" option has no such key at all.
        JSONObject option = createBasicOptionJSONObject(ADMIN_ACCESS_DISABLE, Messages.getClientString("AdminAccessPageDescriptor.DisableAdminAccessChoice")); //$NON-NLS-1$
        option.put("services", createServicesArray()); //$NON-NLS-1$
        return option;
    }

    private JSONArray createServicesArray() {
        JSONArray services = new JSONArray();
        services.addAll(createServices());
        return services;
    }

    private List<JSONObject> createServices() {
        List<JSONObject> services = new ArrayList<JSONObject>();
        // The list holds the removeAdminRoles call first and the config update second.
        services.add(createServiceRemoveAdminRoles());
        services.add(createServiceConfigUpdate());
        return services;
    }

    private JSONObject createServiceRemoveAdminRoles() {
        // No args in this service
        JSONObject service = createBasicServiceJSONObject(ADMIN_REST_SERVICE_CLASS_NAME, ADMIN_REST_SERVICE_REMOVE_ADMIN_ROLES_METHOD_NAME, null, "POST"); //$NON-NLS-1$
        return service;
    }

    private JSONObject createServiceConfigUpdate() {
        JSONObject service = createBasicServiceConfigUpdateJSONObject(null);
        service.put("args", createArgsConfigUpdate()); //$NON-NLS-1$
        return service;
    }

    private JSONObject createArgsConfigUpdate() {
        // Writes "false" for ws.allow.admin.access under ServletConfigurationService, which is the
        // same string as ADMIN_ACCESS_DISABLE, and wraps this single update in a one-element
        // array.
        JSONObject updateObject = createBasicUpdateObject(ADMIN_ACCESS_NAME, ADMIN_ACCESS_SERVICE_IMPL, Boolean.toString(false));
        JSONObject args = createBasicArgsConfigUpdateObject(new JSONObject[] { updateObject });
        return args;
    }

    private boolean isAdminAccessAllowed() throws TeamRepositoryException {
        return Boolean.parseBoolean(adminRestService().getAllowAdminAccess());
    }

    private IAdminRestService adminRestService() {
        // Looks up the admin REST service through the inherited getService and casts it;
        // isAdminAccessAllowed calls this on every getScriptableServices call.
        return (IAdminRestService) getService(IAdminRestService.class);
    }

}
