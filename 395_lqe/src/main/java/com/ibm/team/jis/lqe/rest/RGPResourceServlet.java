/*
 * Serves the permissions of one resource group as a JSON resource over GET, HEAD and PUT. The
 * group id is taken from the URL path. Reads and writes both fetch the permissions store and the
 * group provider from servlet context attributes and decode the path into an RGPKey. Either path
 * rejects a group the provider does not list with a not-found error. Reads fall back to the
 * group's default permissions when the store has none, and answer with a weak ETag built from the
 * permissions version. Writes validate the JSON body first, then store it only if the stored
 * version is unchanged, and return the new ETag.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpServiceUnavailableException;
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
import com.ibm.team.jis.lqe.nls.ClientMessages;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class RGPResourceServlet extends AbstractJsonResourceServlet {
	private final static Log _logger = LogFactory.getLog(AbstractJsonResourceServlet.class);
	private static final long serialVersionUID = 1L;

	/**
	 * Only these three methods are listed as allowed for a group's permissions resource.
	 */
	private static final String[] ALLOWED_METHODS = new String[] { "GET", "HEAD", "PUT" };

	/**
	 * Strips every leading slash, not just one, before decoding, so "/g1" and "//g1" yield the
	 * same group id.
	 */
	protected RGPKey getKeyForResource(HttpServletRequest req) throws UnsupportedEncodingException {
		String path = req.getPathInfo();
		
		while (path.startsWith("/")) path = path.substring(1);
		return new RGPKey(RGUtil.urlDecodeGroupId(path));		
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {
		// Locales let the permission JSON be rendered for the client's language. The store and
		// provider lookups run before the try, so a missing one surfaces as a service-unavailable
		// error.
		Enumeration<Locale> locales = ClientMessages.getLocales(req);
		IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
		IResourceGroupProvider rgProvider = getRGProvider(req);

		try {
			RGPKey key = getKeyForResource( req );
			
			// The provider is checked before the store, so a group that has stored permissions but
			// is no longer listed by the provider still yields not-found.
			Map<String,IResourceGroup> groups = rgProvider.getResourceGroups(false);
			if( !groups.containsKey( key.getGroupId() )) {
				// nice message
				throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));								
			}
			
			IResourceGroupPermissions rgp = null;
			// A missing store entry is not an error for a listed group: default permissions for
			// that group id are served instead, while other store failures become 500.
			try {
				rgp = rgpStore.getPermissions(key.getGroupId(), false);
			} catch( ResourceNotFoundException e ) {
				rgp = RGUtil.getDefaultPermissions( key.getGroupId() );
			} catch( ResourceGroupException e ) {
				throw new HttpInternalServerErrorException(e.getMessage());
			}	
			
			// The ETag pairs the version with the bare JSON MIME type, the same form
			// updateResource returns. Null is passed where NodeServlet passes the stored
			// timestamp.
			return new Resource(
					rgp.toJSON( locales ),
					RGUtil.constructETag(rgp.getVersion(), ContentType.APPLICATION_JSON.getMimeType()),
					key.getGroupId(),
					null);
			
		} catch (HttpResponseException e) {
			// HTTP errors raised inside the try, such as the not-found above, pass through with
			// their own status.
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
	 * A failed lookup or cast and an absent "lqe.rgpStore" attribute produce the same localized
	 * service-unavailable error.
	 */
	private IResourceGroupPermissionsStore getRGPStore(HttpServletRequest req)
			throws HttpServiceUnavailableException {
		IResourceGroupPermissionsStore rgpStore = null;
		try {
			rgpStore = (IResourceGroupPermissionsStore)getServletContext().getAttribute("lqe.rgpStore");
		} catch (Throwable e) {
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noStore", req.getLocales()));
		}
		if (rgpStore == null)
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noStore", req.getLocales()));
		return rgpStore;
	}
	
	/**
	 * Same pattern as getRGPStore, for the "lqe.rgProvider" attribute.
	 */
	private IResourceGroupProvider getRGProvider(HttpServletRequest req)
			throws HttpServiceUnavailableException {
		IResourceGroupProvider rgProvider = null;
		try {
			rgProvider = (IResourceGroupProvider)getServletContext().getAttribute("lqe.rgProvider");
		} catch( Throwable t ){
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noProvider", req.getLocales()));			
		}
		if (rgProvider == null) 
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noProvider", req.getLocales()));			
		return rgProvider;
	}
	
	@Override
	protected String updateResource(HttpServletRequest req)
			throws HttpResponseException {
		try {
			Enumeration<Locale> locales = ClientMessages.getLocales(req);
			// The body is parsed and validated by building and rendering throwaway permissions
			// before any store or provider lookup, so malformed JSON fails early with 500.
			JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
			
			// make sure we have valid JSON
			new ResourceGroupPermissions( jsonEntity.toString().getBytes(Consts.UTF_8), Long.valueOf(0L) ).toJSON( locales );
			
			IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
			IResourceGroupProvider rgProvider = getRGProvider(req);
			
			RGPKey key = getKeyForResource( req );
			// Only the inherit flag, authorized users and user group IDs of this object reach the
			// store; its version is not used.
			ResourceGroupPermissions permissions = new ResourceGroupPermissions( jsonEntity, Long.valueOf(0L) );
			
			IResourceGroupPermissions rgpCurrent = null;
			try {
				Map<String,IResourceGroup> groups = rgProvider.getResourceGroups(false);
				if( !groups.containsKey( key.getGroupId() )) {
					// nice message
					throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req));
				}
				// If the store has no entry, the defaults' version becomes the expected version,
				// so the first write for a group is checked against that.
				rgpCurrent = rgpStore.getPermissions(key.getGroupId(), false);
			} catch( ResourceNotFoundException e ) {
				rgpCurrent = RGUtil.getDefaultPermissions( key.getGroupId() );		
			}
			// The version just read is passed on, so a change between the read and this write
			// raises ResourceVersionConflictException, which is reported as 500 below.
			IResourceGroupPermissions rgpUpdate = rgpStore.setPermissions(
					key.getGroupId(), 
					permissions.getInheritPermissions(),
					permissions.getAuthorizedUsers(),
					permissions.getAuthorizedUserGroupIDs(),
					rgpCurrent.getVersion() );
			
			// Same ETag form as the GET response, built from the version the store returns after
			// the write.
			return RGUtil.constructETag( rgpUpdate.getVersion(), ContentType.APPLICATION_JSON.getMimeType() );
			
		} catch (HttpResponseException e) {
			throw e;
		} catch (IOException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());	
		} catch (JSONException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());	
		} catch (ResourceVersionConflictException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());	
		} catch (ResourceGroupException e) {
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());	
		}
	}
}
