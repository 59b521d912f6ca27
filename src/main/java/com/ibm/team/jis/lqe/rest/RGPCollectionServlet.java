/*
 * Lists resource group permissions as a JSON collection with one resource per permissions entry,
 * optionally restricted to a single user group by the userGroupIdFilter parameter. Each entry's
 * JSON gets its group id, an ETag built from the permissions version, a link under the context
 * path's "/rgp/", and a label taken from the matching resource group. The provider and store come
 * from servlet context attributes; their absence yields 503, and creating resources throws
 * UnsupportedOperationException.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpServiceUnavailableException;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGUtil;
import com.ibm.team.jis.lqe.nls.ClientMessages;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONObject;

public class RGPCollectionServlet extends AbstractJsonCollectionServlet {

	private static final long serialVersionUID = 1L;

	private static final String[] ALLOWED_METHODS = new String[] { "GET",
			"HEAD" };

	@Override
	protected List<Resource> getResources(HttpServletRequest req)
			throws HttpResponseException {
		// Locales are taken from the request once and reused to localize every entry's JSON.
		Enumeration<Locale> locales = ClientMessages.getLocales(req);
		List<Resource> resources = new ArrayList<>();

		// Both lookups run before the try block, so their 503 exceptions reach the caller
		// unchanged instead of being rewrapped as 500.
		IResourceGroupProvider rgProvider = getRGProvider(req);
		IResourceGroupPermissionsStore rgpStore = getRGPStore(req);

		// Both the permissions store and the provider are queried with allowCached false.
		boolean allowCached = false;
		
		final String userGroupId = req.getParameter("userGroupIdFilter");
		
		try {
			// A missing filter parameter lists all permissions; any value, even an empty one, goes
			// through findPermissionsByUserGroup.
			Map<String, IResourceGroupPermissions> permissions = userGroupId == null ? 
					rgpStore.getAllPermissions(allowCached) : rgpStore.findPermissionsByUserGroup(userGroupId, allowCached);
			
			Map<String, IResourceGroup> resourceGroups = rgProvider.getResourceGroups(allowCached);

			// The loop walks permissions rather than groups, so a group without a permissions
			// entry is not listed, while a permissions entry whose group the provider lacks is
			// still listed.
			for (Map.Entry<String, IResourceGroupPermissions> entry : permissions.entrySet()) {
				String groupId = entry.getKey();
				IResourceGroupPermissions rgp = entry.getValue();
				IResourceGroup rg = resourceGroups.get(groupId);

				JSONObject json = rgp.toJSON(locales);
				json.put("resourceGroupID", groupId);
				// The same ETag string is placed in the JSON and given to the Resource, keeping
				// the two in agreement.
				String etag = RGUtil.constructETag(rgp.getVersion(),
						ContentType.APPLICATION_JSON.getMimeType());
				json.put("permissions-etag", etag);
				String href = RGUtil.createPermHref(createPermHrefPrefix(req),
						groupId);
				json.put("permissions-href", href);
				Resource rgpResource = new Resource(json, etag, groupId, null);

				// Use the group's label, falling back to its id
				if (rg != null && rg.getLabel() != null) {
					json.put("label", rg.getLabel());
				} else {
					// Example: permissions for group "g1" with no provider entry, or a group
					// without a label, gets the label "g1".
					json.put("label", groupId);
				}

				resources.add(rgpResource);
			}
			return resources;
		} catch (Throwable t) {
			// Any Throwable, errors included, is reported as a 500 with the localized retrieval
			// message and the cause attached.
			throw new HttpInternalServerErrorException(
					Messages.getClientString("RGPCollectionServlet.rgpRetrievalError", req), t);
		}
	}

	@Override
	protected Resource createResource(HttpServletRequest req)
			throws HttpResponseException {
		// Creation is not supported, and ALLOWED_METHODS lists only GET and HEAD.
		throw new UnsupportedOperationException();
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

	private IResourceGroupPermissionsStore getRGPStore(HttpServletRequest req)
			throws HttpServiceUnavailableException {
		IResourceGroupPermissionsStore rgpStore = null;
		// A failure while reading or casting the attribute, such as an object of another type, is
		// reported as 503 just like a missing store.
		try {
			rgpStore = (IResourceGroupPermissionsStore) getServletContext()
					.getAttribute("lqe.rgpStore");
		} catch (Throwable e) {
			throw new HttpServiceUnavailableException(Messages.getClientString(
					"RGPCollectionServlet.noStore", req.getLocales()));
		}

		// A null attribute means no store was registered on the servlet context.
		if (rgpStore == null) {
			throw new HttpServiceUnavailableException(Messages.getClientString(
					"RGPCollectionServlet.noStore", req.getLocales()));
		}
		
		return rgpStore;
	}

	private IResourceGroupProvider getRGProvider(HttpServletRequest req)
			throws HttpServiceUnavailableException {
		IResourceGroupProvider rgProvider = null;
		// Same handling as getRGPStore: a failed read or cast and a null value both yield 503 with
		// the no-provider message.
		try {
			rgProvider = (IResourceGroupProvider) getServletContext()
					.getAttribute("lqe.rgProvider");
		} catch (Throwable e) {
			throw new HttpServiceUnavailableException(
					Messages.getClientString(
							"RGPCollectionServlet.noProvider", req.getLocales()));
		}

		if (rgProvider == null) {
			throw new HttpServiceUnavailableException(
					Messages.getClientString(
							"RGPCollectionServlet.noProvider", req.getLocales()));
		}

		return rgProvider;
	}

	private String createPermHrefPrefix(HttpServletRequest req) {
		// Builds the same "/rgp/" prefix under the context path that RGHierarchyServlet uses, so
		// "/lqe" gives "/lqe/rgp/".
		return new StringBuilder(String.valueOf(req.getContextPath())).append("/rgp/")
				.toString();
	}
}
