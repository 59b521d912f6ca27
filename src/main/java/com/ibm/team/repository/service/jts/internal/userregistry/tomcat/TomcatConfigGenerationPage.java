/*
 * Builds the JSON descriptor for one setup-wizard step, offered only when the external user
 * registry is LDAP and the servlet container reports itself as Tomcat. The page holds a single
 * confirmation choice, off by default. Its "true" option carries a POST to the LDAP configuration
 * REST service's generateFiles endpoint, shown with status and an exit message. In every other
 * case the step is skipped.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.tomcat;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.jts.internal.userregistry.ldap.ILDAPConfigRestService;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.setup.BaseSetupPageDescriptor;

import java.util.Locale;

public class TomcatConfigGenerationPage extends BaseSetupPageDescriptor {

    private static final String LDAP_PROVIDER = "ldap"; //$NON-NLS-1$
    private static final String TOMCAT_ID = "Tomcat"; //$NON-NLS-1$
    /**
     * Name under which the wizard records the user's confirmation answer.
     */
    private static final String GENERATE_TOMCAT_FILES_PROPERTY = "generate.tomcat.files"; //$NON-NLS-1$

    public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {

        IExternalUserRegistryService extUserRegSvc = getService(IExternalUserRegistryService.class);
        String registryType = extUserRegSvc.getExternalRegistryType();
        // A null registry type falls through to the skip descriptor; Locale.ROOT keeps the
        // lowercase conversion independent of the default locale, so "LDAP" matches "ldap"
        // everywhere.
        if (registryType != null && registryType.toLowerCase(Locale.ROOT).equals(LDAP_PROVIDER)) { // $NON-NLS-1$
            String serverInfo = TeamServiceContext.getCurrent().getHttpServlet().getServletContext().getServerInfo();
            // Case-sensitive substring test on the container's server info, so a string containing
            // "Apache Tomcat" matches but one containing only "tomcat" does not.
            if (serverInfo.indexOf(TOMCAT_ID) > -1) { // $NON-NLS-1$
                JSONObject page = new JSONObject();

                JSONArray choices = new JSONArray();
                page.put("choices", choices); // $NON-NLS-1$

                // confirmation page

                JSONObject confirmGenerate = new JSONObject();
                choices.add(confirmGenerate);
                confirmGenerate.put("type", "confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
                confirmGenerate.put("name", GENERATE_TOMCAT_FILES_PROPERTY); //$NON-NLS-1$ 
                confirmGenerate.put("displayName", Messages.getClientString("TomcatConfigGenerationPage.confirmGeneration")); //$NON-NLS-1$
                confirmGenerate.put("description", //$NON-NLS-1$
                        Messages.getClientString("TomcatConfigGenerationPage.confirmGeneration.description")); //$NON-NLS-1$
                // Defaulting to false means files are generated only when the user explicitly
                // confirms.
                confirmGenerate.put("default", Boolean.FALSE.toString()); // $NON-NLS-1$

                JSONArray options = new JSONArray();
                confirmGenerate.put("options", options); //$NON-NLS-1$

                // Only the "true" value has an option entry, so declining attaches no service
                // calls.
                JSONObject trueOption = new JSONObject();
                options.add(trueOption);
                trueOption.put("value", Boolean.TRUE.toString()); //$NON-NLS-1$

                JSONArray services = new JSONArray();
                trueOption.put("services", services); //$NON-NLS-1$

                // generate Tomcat files page

                // Create a parameterized service invocation.
                JSONObject genSvc = new JSONObject();
                // Trimming the trailing slash avoids a double slash: a base of ".../jts/" becomes
                // ".../jts/service/<interface name>/generateFiles".
                genSvc.put("url", //$NON-NLS-1$
                        HttpUtil.trimTrailingSlash(this.getPublicRepositoryURL())
                                + "/service/" + ILDAPConfigRestService.class.getName() + "/generateFiles"); //$NON-NLS-1$
                genSvc.put("method", "POST"); //$NON-NLS-1$ $NON-NLS-2$
                genSvc.put("showStatus", Boolean.TRUE.toString()); //$NON-NLS-1$

                // The exit entry carries the message shown once generation has run.
                JSONObject exitObj = new JSONObject();
                exitObj.put("displayName", //$NON-NLS-1$
                        Messages.getClientString("TomcatConfigGenerationPage.exitAfterGeneration.message")); //$NON-NLS-1$
                genSvc.put("exit", exitObj); //$NON-NLS-1$
                services.add(genSvc);

                return page;
            }
        }
        // Reached for any non-LDAP registry or non-Tomcat container.
        return createSkipStepDescriptor();
    }

}
