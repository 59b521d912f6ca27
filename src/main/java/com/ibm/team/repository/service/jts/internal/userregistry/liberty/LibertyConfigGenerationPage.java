package com.ibm.team.repository.service.jts.internal.userregistry.liberty;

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

/**
 * A setup page descriptor for the page that 
 * asks the user whether they want to generate the Liberty configuration files.
 *
 */
public class LibertyConfigGenerationPage extends BaseSetupPageDescriptor {
	
	private static final String LDAP_PROVIDER = "ldap";  //$NON-NLS-1$
	private static final String LIBERTY_ID = "Liberty";  //$NON-NLS-1$
	private static final String GENERATE_LIBERTY_FILES_PROPERTY = "generate.liberty.files"; //$NON-NLS-1$

	public LibertyConfigGenerationPage() {
	    }


	/**
	 * Returns the page description for this step, or the skip-step descriptor when the registry is
	 * not LDAP or the server is not Liberty.
	 */
	@Override
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException {
		  IExternalUserRegistryService extUserRegSvc = (IExternalUserRegistryService)getService(IExternalUserRegistryService.class);
		  // A null registry type is treated like any non-LDAP type. Lowercasing with Locale.ROOT
		  // keeps the match from depending on the default locale, where special casing rules could
		  // turn "LDAP" into something other than "ldap".
		  String registryType = extUserRegSvc.getExternalRegistryType();

		  // This page is only supported for LDAP.
		    if (registryType != null && registryType.toLowerCase(Locale.ROOT).equals(LDAP_PROVIDER)) {
		        // The match on "Liberty" is case-sensitive. Any server whose info string lacks it
		        // falls through to the skip descriptor.
		        String serverInfo = TeamServiceContext.getCurrent().getHttpServlet().getServletContext().getServerInfo();

		        // This page is only for "Liberty" applications
		        if (serverInfo.indexOf(LIBERTY_ID) > -1) {
		            // Initialize the page.  Add the choice of whether or not the generate the files
		            JSONObject page = new JSONObject();
		            JSONArray choices = new JSONArray();
		            page.put("choices", choices); //$NON-NLS-1$
		            JSONObject confirmGenerate = new JSONObject();
		            choices.add(confirmGenerate);
		            confirmGenerate.put("type", "confirmation"); //$NON-NLS-1$ //$NON-NLS-2$
		            confirmGenerate.put("name", GENERATE_LIBERTY_FILES_PROPERTY); //$NON-NLS-1$
		            confirmGenerate.put("displayName", Messages.getClientString("LibertyConfigGenerationPage.confirmGeneration")); //$NON-NLS-1$ //$NON-NLS-2$
		            confirmGenerate.put("description",  //$NON-NLS-1$
		                    Messages.getClientString("LibertyConfigGenerationPage.confirmGeneration.description")); //$NON-NLS-1$
		            // The default is the string "false", matching the string option values below.
		            // Nothing is generated unless the user picks "true".
		            confirmGenerate.put("default", Boolean.FALSE.toString()); //$NON-NLS-1$

		            // For the "true" option, use the restful service as the setup call
		            JSONArray options = new JSONArray();
		            // Only a "true" option is listed, so keeping the default triggers no service
		            // call.
		            confirmGenerate.put("options", options); //$NON-NLS-1$
		            JSONObject trueOption = new JSONObject();
		            options.add(trueOption);
		            trueOption.put("value", Boolean.TRUE.toString()); //$NON-NLS-1$
		            JSONArray services = new JSONArray();
		            trueOption.put("services", services); //$NON-NLS-1$
		            JSONObject genSvc = new JSONObject();
		            // Trimming the trailing slash avoids a doubled separator. For example, a
		            // public URL ending in "/jts/" yields ".../jts/service/<ILDAPConfigRestService
		            // class name>/generateFiles".
		            genSvc.put("url", HttpUtil.trimTrailingSlash(getPublicRepositoryURL()) + "/service/" +  //$NON-NLS-1$ //$NON-NLS-2$
		                    ILDAPConfigRestService.class.getName() + "/generateFiles"); //$NON-NLS-1$    
		            genSvc.put("method", "POST"); //$NON-NLS-1$ //$NON-NLS-2$
		            genSvc.put("showStatus", Boolean.TRUE.toString()); //$NON-NLS-1$
		            JSONObject exitObj = new JSONObject();
		            exitObj.put("displayName", Messages.getClientString("LibertyConfigGenerationPage.exitAfterGeneration.message")); //$NON-NLS-1$ //$NON-NLS-2$
		            genSvc.put("exit", exitObj); //$NON-NLS-1$
		            services.add(genSvc);

		            return page;       
		        }
		    }
		 	
		    // If unsupported registry type or not running on Liberty server, skip this step
		    return createSkipStepDescriptor();
	}
}
