/*
 * Builds the web UI's picture of the logged-in user. getInitializationData fetches the
 * authenticated contributor item, marshals it to JSON, adds its URI, then probes five repository
 * roles one by one and lists those the permission service accepts. If fetching, the URI lookup or
 * marshalling fails, the error is logged and whatever was already put is returned, so the client
 * may get an empty or partial object instead of an exception.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.marshal.MarshalFactory;
import com.ibm.team.repository.common.internal.marshal.MarshallerType;
import com.ibm.team.repository.common.internal.marshal.MarshallingException;
import com.ibm.team.repository.common.internal.marshal.impl.EObjectJSONMarshaller;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IWebUIInitializer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CurrentContributorInitializer extends AbstractService implements IWebUIInitializer
{

    private static final String CURRENT_CONTRIBUTOR = "currentContributor"; //$NON-NLS-1$
    private static final String CURRENT_CONTRIBUTOR_URI = "currentContributorUri"; //$NON-NLS-1$
    private static final String CURRENT_CONTRIBUTOR_ROLES = "currentContributorRoles"; //$NON-NLS-1$

    private static Log logger = LogFactory.getLog(CurrentContributorInitializer.class);

	public JSONObject getInitializationData()
    {
		// The cast lets the code call marshalObjectToJSON below; it relies on the factory
		// returning this concrete marshaller for JSON_LITERAL.
		EObjectJSONMarshaller marshaller = (EObjectJSONMarshaller) MarshalFactory.eINSTANCE.getMarshaller(MarshallerType.JSON_LITERAL);
        JSONObject currentContributorAsJSON = new JSONObject();
        try {
            // The authenticated user's handle is resolved to a full item, which both the
            // marshaller and the URI lookup below need.
            IContributor currentContributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(getAuthenticatedContributor(), null);
            currentContributorAsJSON.put(CURRENT_CONTRIBUTOR, marshaller.marshalObjectToJSON(currentContributor));
            currentContributorAsJSON.put(CURRENT_CONTRIBUTOR_URI, getService(IContributorService.class).getURIForContributor(currentContributor));

            IPermissionService permissionService = getService(IPermissionService.class);
            JSONArray roles = new JSONArray();
			// Each role is checked in its own try, so a denial for one role skips only that role;
			// a user accepted only for JazzUsers and JazzGuests yields ["JazzUsers","JazzGuests"],
			// in the order checked.
			try {
				permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
				roles.add("JazzAdmins"); //$NON-NLS-1$
			} catch (PermissionDeniedException e) {
			}
			try {
				permissionService.assertPermission("JazzDWAdmins"); //$NON-NLS-1$
				roles.add("JazzDWAdmins"); //$NON-NLS-1$
			} catch (PermissionDeniedException e) {
			}
			try {
				permissionService.assertPermission("JazzProjectAdmins"); //$NON-NLS-1$
				roles.add("JazzProjectAdmins"); //$NON-NLS-1$
			} catch (PermissionDeniedException e) {
			}
			try {
				permissionService.assertPermission("JazzUsers"); //$NON-NLS-1$
				roles.add("JazzUsers"); //$NON-NLS-1$
			} catch (PermissionDeniedException e) {
			}
			try {
				permissionService.assertPermission("JazzGuests"); //$NON-NLS-1$
				roles.add("JazzGuests"); //$NON-NLS-1$
			} catch (PermissionDeniedException e) {
			}
            
            // Roles are stored only after all five checks, so the array is absent if an earlier
            // step threw.
            currentContributorAsJSON.put(CURRENT_CONTRIBUTOR_ROLES, roles);
		} catch (TeamRepositoryException e) {
			logger .error("Failed to get current contributor", e); //$NON-NLS-1$
		} catch (MarshallingException e) {
			logger .error("Failed to get current contributor", e); //$NON-NLS-1$
		}
        return currentContributorAsJSON;
    }
}
