/*
 * Exposes the permissions of one resource group, named by the request path, as a JSON resource.
 * The permissions store and the group provider are looked up from servlet-context attributes on
 * every call, and a failed lookup gives 503. A read first checks that the provider knows the group
 * (404 otherwise). It then loads the stored permissions or falls back to RGUtil defaults, and
 * returns them with an ETag built from their version. Patch and replace validate the body, repeat
 * the existence check, and call setPermissions with the current version. Deletion is refused.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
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
import com.ibm.team.jis.lqe.http.HttpConstants;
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

public class RGPResourceServlet extends AbstractJsonResourceServlet
{
	/**
	 * Used only to log JSON parse failures while reading request bodies.
	 */
	private static final Log _logger = LogFactory.getLog(AbstractJsonResourceServlet.class);
	private static final long serialVersionUID = 1;
	private static final String[] ALLOWED_METHODS = {
		HttpConstants.HttpMethod.HEAD.name(),
		HttpConstants.HttpMethod.GET.name(),
		HttpConstants.HttpMethod.PUT.name(),
		HttpConstants.HttpMethod.POST.name()
	};

	/**
	 * All leading slashes are stripped before decoding, so "/grp1" and "//grp1" both give the
	 * group id "grp1" before RGUtil.urlDecodeGroupId is applied.
	 */
	protected RGPKey getKeyForResource(HttpServletRequest req) throws UnsupportedEncodingException
	{
		String path = req.getPathInfo();
		while (path.startsWith("/")) { path = path.substring(1); }
		
		return new RGPKey(RGUtil.urlDecodeGroupId(path));
	}
	
	@Override
	protected String[] getAllowedMethods()
	{
		return ALLOWED_METHODS;
	}
	
	@Override
	protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException
	{
		// These locales drive the language of the permissions JSON.
		Enumeration<Locale> locales = ClientMessages.getLocales(req);

		// Both lookups throw service-unavailable themselves, before any group or permissions work
		// starts.
		IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
		IResourceGroupProvider rgProvider = getRGProvider(req);

		try
		{
			RGPKey key = getKeyForResource(req);
			
			Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
			// A group must be known to the provider to be readable, whether or not permissions are
			// stored for it.
			if (!groups.containsKey(key.getGroupId()))
			{
				throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
			}
			IResourceGroupPermissions rgp;
			try
			{
				rgp = rgpStore.getPermissions(key.getGroupId(), false);
			}
			catch (ResourceNotFoundException e)
			{
				// Known groups with no stored permissions are served their defaults instead of
				// 404.
				rgp = RGUtil.getDefaultPermissions(key.getGroupId());
			}
			catch (ResourceGroupException e)
			{
				throw new HttpInternalServerErrorException(e.getMessage());
			}
			
			// No last-modified value is supplied. The ETag uses the bare JSON mime type, not the
			// full content-type string.
			return new Resource(rgp.toJSON(locales), RGUtil.constructETag(rgp.getVersion(), ContentType.APPLICATION_JSON.getMimeType()), key.getGroupId(), null);
		}
		catch(HttpResponseException e) {
		    throw e;
		}
		catch (JSONException e)
		{
			throw new HttpInternalServerErrorException(e.getMessage());
		}
		catch (UnsupportedEncodingException e)
		{
			throw new HttpInternalServerErrorException(e.getMessage());
		}
		catch (ResourceGroupProviderException e)
		{
			throw new HttpInternalServerErrorException(e.getMessage());
		}
	}
	
	/**
	 * Catching Throwable also turns a wrongly typed context attribute (a ClassCastException) into
	 * 503, the same as a missing one.
	 */
	private IResourceGroupPermissionsStore getRGPStore(HttpServletRequest req) throws HttpServiceUnavailableException
	{
		IResourceGroupPermissionsStore rgpStore = null;
		
		try
		{
			rgpStore = (IResourceGroupPermissionsStore) getServletContext().getAttribute("lqe.rgpStore"); //$NON-NLS-1$
		}
		catch (Throwable t)
		{
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noStore", req.getLocales())); //$NON-NLS-1$
		}
		
		if (rgpStore == null)
		{
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noStore", req.getLocales())); //$NON-NLS-1$
		}
		
		return rgpStore;
	}
	
	private IResourceGroupProvider getRGProvider(HttpServletRequest req) throws HttpServiceUnavailableException
	{
		IResourceGroupProvider rgProvider = null;
		
		try
		{
			rgProvider = (IResourceGroupProvider) getServletContext().getAttribute("lqe.rgProvider"); //$NON-NLS-1$
		}
		catch (Throwable t)
		{
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noProvider", req.getLocales())); //$NON-NLS-1$
		}
		
		if (rgProvider == null)
		{
			throw new HttpServiceUnavailableException(Messages.getClientString("RGPCollectionServlet.noProvider", req.getLocales())); //$NON-NLS-1$
		}
		
		return rgProvider;
	}
	
	/**
	 * Steps in order: read the body, merge it over the current resource for a patch, validate it,
	 * check that the group exists, read the current version, then store with that version. The new
	 * version returned by setPermissions becomes the ETag.
	 */
	private String handlePatchOrReplace(final HttpServletRequest req,boolean isPatch) throws HttpResponseException
	{
		try {
		    Enumeration<Locale> locales = ClientMessages.getLocales(req);
    
            JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
            if (isPatch) {
                // For a patch, the base is the full current or default permissions JSON, and
                // request keys overwrite matching ones.
                JSONObject patchedJson = getRequestedResource(req).getEntity();
                patchedJson.putAll(jsonEntity);
                jsonEntity = patchedJson;
            }
            
            // Validate
            new ResourceGroupPermissions(jsonEntity.toString().getBytes(Consts.UTF_8), Long.valueOf(0)).toJSON(locales);
            
            IResourceGroupPermissionsStore rgpStore = getRGPStore(req);
            IResourceGroupProvider rgProvider = getRGProvider(req);
            // The group id comes from the request path, never from the body.
            RGPKey key = getKeyForResource(req);
            
            // Version 0 is only a placeholder. Just the inherit flag and the user and user-group
            // lists are taken from this object.
            IResourceGroupPermissions rgpUpdate = new ResourceGroupPermissions(jsonEntity, Long.valueOf(0));
            IResourceGroupPermissions rgpCurrent;
            try {
                Map<String, IResourceGroup> groups = rgProvider.getResourceGroups(false);
                // Same existence check as reads, so an update cannot create permissions for a
                // group the provider does not list.
                if (!groups.containsKey(key.getGroupId()))
                {
                    throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
                }
                rgpCurrent = rgpStore.getPermissions(key.getGroupId(), false);
            } catch(ResourceNotFoundException e) {
                // With nothing stored yet, the default permissions' version is what the store
                // receives as the expected version.
                rgpCurrent = RGUtil.getDefaultPermissions(key.getGroupId());
            }
            rgpUpdate = rgpStore.setPermissions(key.getGroupId(), rgpUpdate.getInheritPermissions(), rgpUpdate.getAuthorizedUsers(), rgpUpdate.getAuthorizedUserGroupIDs(), rgpCurrent.getVersion());
            return RGUtil.constructETag(rgpUpdate.getVersion(), ContentType.APPLICATION_JSON.getMimeType());
		}
	    catch(HttpResponseException e) {
	        // Keeps 404 and 503 from being rewrapped as 500.
	        throw e;
	    }
	    catch (IOException e)
		{
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
		catch (JSONException e)
		{
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
		catch (ResourceVersionConflictException e)
		{
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
		catch (ResourceGroupException e)
		{
			throw new HttpInternalServerErrorException(e.getLocalizedMessage());
		}
	}

	@Override
	protected String patchResource(HttpServletRequest req) throws HttpResponseException {
	    return handlePatchOrReplace(req, true);
	}

	@Override
	protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
	    return handlePatchOrReplace(req,false);
	}

	@Override
	protected void removeResource(HttpServletRequest req) throws HttpResponseException
	{
		throw new HttpMethodNotAllowedException();
	}	
}
