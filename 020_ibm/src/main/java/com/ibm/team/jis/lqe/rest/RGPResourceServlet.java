/*
 * Serves one resource group's permissions over HTTP. A GET on users/<id>/member-of returns the ids
 * of the resource groups that user may access. Every other GET is passed to the superclass, and
 * getRequestedResource, patchResource and replaceResource override its hooks. On each request the
 * permissions store, resource group provider and user group store are read from servlet context
 * attributes, and a missing one becomes a 503. Reads and writes first check that the provider
 * knows the group id from the path, and use default permissions when the store has none for that
 * group.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpServiceUnavailableException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroup;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupPermissionsStore;
import com.ibm.team.integration.lqe.lib.resourcegroups.IResourceGroupProvider;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGPKey;
import com.ibm.team.integration.lqe.lib.resourcegroups.RGUtil;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupPermissions;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceGroupProviderException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceNotFoundException;
import com.ibm.team.integration.lqe.lib.resourcegroups.ResourceVersionConflictException;
import com.ibm.team.integration.lqe.lib.usergroup.IUserGroupStore;
import com.ibm.team.integration.lqe.lib.usergroup.RestSet;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.ClientMessages;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Implements CRUD for one resource group permissions resource
 */
public class RGPResourceServlet extends AbstractJsonResourceServlet 
{

	/**
	 * Handed to RestUtils.readJsonFromRequest, which logs through it when a request body is not
	 * valid JSON.
	 */
	private static final Log _logger = LogFactory
			.getLog(AbstractJsonResourceServlet.class);

	private static final long serialVersionUID = 1L;
	/**
	 * Returned as-is by getAllowedMethods; DELETE is not listed, and removeResource rejects it.
	 */
	private static final String[] ALLOWED_METHODS = {
		HttpConstants.HttpMethod.HEAD.name(), HttpConstants.HttpMethod.GET.name(), HttpConstants.HttpMethod.PUT.name(), HttpConstants.HttpMethod.POST.name()
	};
	
	/**
	 * Pattern to match: "users/&lt;user_id&gt;/member-of"
	 * After this pattern group 1 contains the user id
	 */
	private static final Pattern USER_MEMBER_OF_PATTERN = Pattern.compile("^users/([^/]+)/member-of$");

	/**
	 * This string includes the UTF-8 charset and is used as the member-of response type. The ETags
	 * use only the bare MIME type.
	 */
	private static final String APPLICATION_JSON_UTF8 = ContentType.APPLICATION_JSON.toString();
	/**
	 * Key in each entry of the member-of array, giving a body such as
	 * {"collection":[{"id":"g1"}]}.
	 */
	private static final String JSON_ID_KEY = "id";

	/**
	 * Removes every leading slash, then passes the rest through RGUtil.urlDecodeGroupId. For
	 * example, "//g1" becomes the key for "g1". A trailing slash is kept here, unlike in
	 * getPathInfo.
	 */
	protected RGPKey getKeyForResource(HttpServletRequest req)
			throws UnsupportedEncodingException {
		String path = req.getPathInfo();
		while(path.startsWith("/")) {
			path = path.substring(1);
		}
		return new RGPKey(RGUtil.urlDecodeGroupId(path));
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}
	
	/**
	 * Only the exact member-of form is handled here. Any other path, including a bare group id,
	 * goes to the superclass GET.
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		String pathInfo = getPathInfo(req);
		Matcher matcher;
		// matches() needs the whole string to fit. "users/alice/member-of" gives group 1 "alice",
		// while "users/a/b/member-of" fails because the id may not contain a slash.
		if ((matcher = USER_MEMBER_OF_PATTERN.matcher(pathInfo)).matches()) {
			try
			{
				IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
				IResourceGroupProvider rgProvider = getRGProvider(req);
				String userId = matcher.group(1);
				IUserGroupStore userGroupStore = getUserGroupStore(req);
				Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(true);
				Map<String, IResourceGroupPermissions> permissions = null;
				RestSet<String> userGroupIds = null;
				permissions = rgpStore.getAllPermissions(true);
				// This one flag is used both when finding the user's groups and when checking
				// permissions, so both comparisons follow the same case rule.
				boolean caseInsensitive = getQueryConfig().get(IQueryConfig.LQE_CASE_INSENSITIVE_USER_COMPARISON).booleanValue();
				// check all permissions for the user
				userGroupIds = userGroupStore.getGroupsUserBelongsTo(userId, caseInsensitive);
				// A null group set is passed on as null. Only the keys of the result are used, so
				// the response lists group ids and nothing else.
				Map<String, IResourceGroup> permittedGroups = RGUtil.getPermittedResourceGroups(userId, userGroupIds == null ? null : userGroupIds.resources(), groups, permissions, caseInsensitive);
				resp.setStatus(HttpServletResponse.SC_OK);
				resp.setContentType(APPLICATION_JSON_UTF8);
				JSONObject collection = new JSONObject();
				collection.put("collection", idsToJsonArray(permittedGroups.keySet()));
				
				collection.write(resp.getWriter());
			} catch (ResourceGroupException e) {
				// Provider and store failures become 500. A JSONException, including one from
				// loading the query config, is reported as 400.
				HttpErrorWriter.internalError(req, resp, e, false);
			} catch (JSONException e) {
				HttpErrorWriter.badRequest(req, resp, e);
			} catch (UserGroupException.UserGroupStorageException e) {
				HttpErrorWriter.internalError(req, resp, e, false);			
			}
		} else {	
			super.doGet(req, resp);
		}
	}

	/**
	 * Builds one {"id": ...} object per id, in the set's iteration order. An empty set gives an
	 * empty array.
	 */
	private static JSONArray idsToJsonArray(Set<String> ids) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (String id: ids) {
			JSONObject jsonUser = new JSONObject();
			jsonUser.put(JSON_ID_KEY, id);
			jsonArray.add(jsonUser);
		}
		return jsonArray;
	}
	
	/**
	 * Maps a null path info to "" and trims at most one leading and one trailing slash. So
	 * "/users/u1/member-of/" matches the member-of pattern, and a missing path info simply fails
	 * to match.
	 */
	private String getPathInfo(HttpServletRequest request) {
		String pathInfo = request.getPathInfo();
		if (pathInfo == null) {
			return "";
		}
		if (pathInfo.startsWith("/")) {
			pathInfo = pathInfo.substring(1);
		}
		if (pathInfo.endsWith("/")) {
			pathInfo = pathInfo.substring(0, pathInfo.length()-1);
		}
		return pathInfo;
	}

	/**
	 * Builds the representation that PATCH also uses as its base. The status is 404 when the
	 * provider does not know the group. The ETag is built from the permissions' version and the
	 * application/json MIME type.
	 */
	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		final Enumeration<Locale> locales = ClientMessages.getLocales(req);
		IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
		IResourceGroupProvider rgProvider = getRGProvider(req);
		try {
			RGPKey key = getKeyForResource(req);
			Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
			// The group must be known to the provider before the store is read. A stored entry for
			// an unknown group is therefore still answered with 404.
			if (!groups.containsKey(key.getGroupId())) {
				throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
			}
			IResourceGroupPermissions rgp;
			try {
				rgp = rgpStore.getPermissions(key.getGroupId(), false);
			} catch (ResourceNotFoundException e) {
				rgp = RGUtil.getDefaultPermissions(key.getGroupId());
			} catch (ResourceGroupException e) {
				throw new HttpInternalServerErrorException(e.getMessage());
			}
			return new Resource(rgp.toJSON(locales), RGUtil.constructETag(rgp.getVersion(), ContentType.APPLICATION_JSON.getMimeType()), key.getGroupId(), null);
		} catch (HttpResponseException e) {
			throw e;
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new HttpInternalServerErrorException(e.getMessage());
		} catch (ResourceGroupProviderException e) {
			throw new HttpInternalServerErrorException(e.getMessage());
		}
	}
	/**
	 * A throwable from the lookup or cast, and an absent attribute, both give 503 with a message
	 * localized to the request's locales. getRGProvider and getUserGroupStore follow the same rule
	 * for their own attributes.
	 */
	private IResourceGroupPermissionsStore getRGPStore(HttpServletRequest req) throws HttpServiceUnavailableException {
		IResourceGroupPermissionsStore rgpStore = null;
		try {
			rgpStore = (IResourceGroupPermissionsStore)getServletContext().getAttribute("lqe.rgpStore"); //$NON-NLS-1$
		} catch (Throwable e) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noStore", req.getLocales())); //$NON-NLS-1$ 
		}
		if (rgpStore == null) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noStore", req.getLocales())); //$NON-NLS-1$ 
		}
		return rgpStore;
	}
	
	private IResourceGroupProvider getRGProvider(HttpServletRequest req) throws HttpServiceUnavailableException {
		IResourceGroupProvider rgProvider = null;
		try {
			rgProvider = (IResourceGroupProvider)getServletContext().getAttribute("lqe.rgProvider"); //$NON-NLS-1$
		} catch (Throwable e) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noProvider", req.getLocales())); //$NON-NLS-1$ 
		}
		if (rgProvider == null) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noProvider", req.getLocales())); //$NON-NLS-1$ 
		}
		return rgProvider;
	}
	
	private IUserGroupStore getUserGroupStore(HttpServletRequest req) throws HttpServiceUnavailableException {
		IUserGroupStore userGroupStore = null;
		try {
			userGroupStore = (IUserGroupStore)getServletContext().getAttribute("lqe.userGroupStore"); //$NON-NLS-1$
		} catch (Throwable e) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noUserGroupStore", req.getLocales())); //$NON-NLS-1$ 
		}
		if (userGroupStore == null) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noUserGroupStore", req.getLocales())); //$NON-NLS-1$ 
		}
		return userGroupStore;
	}
	
	/**
	 * Read from the config key-value store on every call, so a change to the case-comparison
	 * setting applies to the next member-of request.
	 */
	private IQueryConfig getQueryConfig() throws JSONException {
		IKVStoreReader<ConfigStoreId> kvReader = SCUtil.lookupReaderByName(getServletContext(), StoreIdFactory.Config);
		return ConfigUtil.getQueryConfig(kvReader);
	}
	
	/**
	 * helper method for PATCH and PUT
	 */
	private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException {
		try {
			final Enumeration<Locale> locales = ClientMessages.getLocales(req);
			// The body is parsed before any store or provider lookup. Malformed JSON therefore
			// fails before anything is read or written.
			JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);  // parse to json
			// For PATCH, the body's top-level keys overwrite those of the current representation,
			// and absent keys keep their current values. A nested value in the body replaces the
			// whole stored value for that key. For example, a body with one key changes only that
			// key.
			if (isPatch) {
				JSONObject patchedJson = getRequestedResource(req).getEntity(); // get db model values
				patchedJson.putAll(jsonEntity);                          // patch it with the request
				jsonEntity = patchedJson;                                // update jsonEntity 
			}
			// version 0 is only a placeholder; the stored version is used below.
			ResourceGroupPermissions rgpNew = new ResourceGroupPermissions(jsonEntity.toString().getBytes(Consts.UTF_8), 0L); // parse new rgp request body
			// The return value is discarded. Any exception thrown here stops the request before
			// the store is touched.
			rgpNew.toJSON(locales); // check that the new patched JSON is semantically valid
			IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
			IResourceGroupProvider rgProvider = getRGProvider(req);
			RGPKey key = getKeyForResource(req);
			
			// Only three values of this object are used: the inherit flag, the authorized users
			// and the authorized user group ids.
			IResourceGroupPermissions rgpUpdate = new ResourceGroupPermissions(jsonEntity, 0L);
			
			IResourceGroupPermissions rgpCurrent;
			try {
				Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
				// The existence check comes before the read, so an unknown group gives 404 even if
				// the store holds an entry for it.
				if (!groups.containsKey(key.getGroupId())) {
					throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
				}
				rgpCurrent = rgpStore.getPermissions(key.getGroupId(), false);
			} catch (ResourceNotFoundException e) {
				// With nothing stored yet, the defaults' version becomes the expected version for
				// the first write.
				rgpCurrent = RGUtil.getDefaultPermissions(key.getGroupId());
			}
			// The expected version is the one read just above, not one taken from the request. The
			// store returns the updated permissions, and their version feeds the new ETag.
			rgpUpdate = rgpStore.setPermissions(key.getGroupId(), rgpUpdate.getInheritPermissions(), 
					rgpUpdate.getAuthorizedUsers(), rgpUpdate.getAuthorizedUserGroupIDs(), rgpCurrent.getVersion());
			// Uses the same ETag form as getRequestedResource, so a GET after this write reports
			// the returned tag.
			return RGUtil.constructETag(rgpUpdate.getVersion(), ContentType.APPLICATION_JSON.getMimeType());
		} catch (HttpResponseException e) {
			throw e;
		} catch (IOException e) { // Catches exceptions from reading the request body
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		} 
		catch (ResourceVersionConflictException e)
		{
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		} catch (ResourceGroupException e)
		{
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
	}

	/**
	 * The request body is merged over the current representation before it is stored.
	 */
	@Override
	protected String patchResource(HttpServletRequest req)
			throws HttpResponseException {
		return handlePatchOrReplace(req, true);
	}

	/**
	 * handle PUT
	 */
	@Override
	protected String replaceResource(HttpServletRequest req)
			throws HttpResponseException {
		// The body alone defines the new permissions; no current values are merged in.
		return handlePatchOrReplace(req, false);
	}

	/**
	 * Every DELETE ends in a method-not-allowed error.
	 */
	@Override
	protected void removeResource(HttpServletRequest req)
			throws HttpResponseException {
		// DELETE is not supported
		throw new HttpMethodNotAllowedException();
	}
}
