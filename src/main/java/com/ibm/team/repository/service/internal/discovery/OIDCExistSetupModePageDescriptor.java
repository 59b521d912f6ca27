/*
 * Builds the JSON descriptor for one setup-page step. When OIDC is not enabled it returns a
 * skip-step descriptor. Otherwise it returns a page descriptor whose "services" array holds
 * exactly one POST call to activateAuthentication on the application registration friend REST
 * service, with an "authenticate" object carrying admin credential tokens. The private builders
 * nest in order: page, then services array, then service, then authenticate.
 */
package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

public class OIDCExistSetupModePageDescriptor extends BaseSetupPageDescriptor {

    private static final String EXIST_SETUP_MODE_SAVE_LDAP_AND_CONTINUE = "OIDCExistSetupModePage.stepName"; //$NON-NLS-1$

    public JSONObject getScriptableServices(int currentStep) throws TeamRepositoryException {
        // The OIDC check comes first, so none of the page JSON is built when the step is skipped.
        if (!AppModeUtil.isOidcEnabled()) {
            return createSkipStepDescriptor();
        }
        
        return createExistSetupModeDescriptor();
    }

    private JSONObject createExistSetupModeDescriptor() {
        JSONObject setupPageDescriptor = createBasicSetupPageDescriptor(Messages.getClientString(EXIST_SETUP_MODE_SAVE_LDAP_AND_CONTINUE), "activate.authentication.sso", null); //$NON-NLS-1$
        setupPageDescriptor.put("services", createServicesArray()); //$NON-NLS-1$
        return setupPageDescriptor;
    }

    private JSONArray createServicesArray() {
        JSONArray servicesArray = new JSONArray();
        servicesArray.add(createService());
        return servicesArray;
    }

    private JSONObject createService() {
        JSONObject serviceJSONObject = null;
        // The target service is named by its fully qualified interface name as a string, so
        // renaming that interface would not be caught at compile time.
        serviceJSONObject = createBasicServiceJSONObject("com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService", "activateAuthentication", null, "POST");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        serviceJSONObject.put("authenticate", createAuthenticate()); //$NON-NLS-1$
        return serviceJSONObject;
    }

    private JSONObject createAuthenticate() {
        // The user id and password go in as the literal "$"-prefixed token strings, not as actual
        // credential values.
        JSONObject serviceJSONObject = createBasicAuthenticateJSONObject("$asAdminUserId", "$asAdminPassword"); //$NON-NLS-1$ //$NON-NLS-2$
        return serviceJSONObject;
    }
}
