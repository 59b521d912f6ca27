/*
 * Manages configuration documents held in the config storage area through the inherited resource
 * helpers. Create and update validate the Config first, while delete does not; every successful
 * write passes the stored resource's modification time to one static LastModifiedHelper. Reads
 * reduce a URI to its last path segment, fetch that resource, parse its XML, convert renamed
 * server references to URL form and build a Config from the document. A role check treats
 * JazzAdmins or JazzProjectAdmins as configuration admins.
 */
package com.ibm.team.lpa.app.configs.internal;

import com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.clients.LastModifiedHelper;
import com.ibm.team.lpa.common.jfs.clients.AbstractStorageClient;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

import org.apache.http.HttpException;
import org.w3c.dom.Document;

public class ConfigsClient extends AbstractStorageClient{
	
	/**
	 * Static, so every ConfigsClient instance reports modifications to the same helper.
	 */
	private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();

    /* (non-Javadoc)
     * @see com.ibm.team.lpa.common.jfs.clients.AbstractStorageClient#getStorageUrl(java.lang.String)
     */
	public String getStorageUrl(String resourceName) {
    	return "LpaParams.getConfigStorageAreaUrl(params, context)/" + resourceName;
	}
    
    /* (non-Javadoc)
     * @see com.ibm.team.lpa.common.jfs.clients.AbstractStorageClient#getFrontsideUrl(java.lang.String)
     */
	public String getFrontsideUrl(String resourceName) {
    	return "LpaParams.getConfigFrontsideUrl(params)/" + resourceName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.lpa.common.jfs.clients.AbstractStorageClient#getStorageAreaName()
	 */
	@Override
	public String getStorageAreaName() {
		return LpaConfiguration.getConfigStorageAreaName();
	}
    
    public void createConfig(Config config) throws HttpException, IOException, JfsException {
    	config.validate();
		IResource storageResource = createResource(config);
		// The resource name chosen by storage is copied back into the Config so later updates,
		// deletes and lookups can address it.
		config.setResourceName(storageResource.getName());
		// The resource's Date is converted to a Timestamp carrying the same millisecond value.
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));
    }
    
    public void deleteConfig(Config config) throws HttpException, IOException, JfsException {
		IResource storageResource = deleteResource(config);
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));
    }
    
    public void updateConfig(Config config) throws HttpException, IOException, JfsException {
    	config.validate();
		IResource storageResource = updateResource(config);
		lastModifiedHelper.update(new Timestamp(storageResource.getModified().getTime()));
    }
    
    protected String getPath(String uri) {
    	// For "a/b/c1" the last slash is at 3, giving 4 and "c1"; with no slash lastIndexOf gives
    	// -1, so the index is 0 and an empty path is returned, as it also is for a trailing slash.
    	int propStartIndex = uri.lastIndexOf('/') + 1;
    	return propStartIndex == 0 ? "" : uri.substring(propStartIndex);
    }
    
    public Config getConfigByResourceName(String resourceName) throws HttpException, IOException {
		LPAServiceContext context = LPAServiceContext.getCurrent();
		IStorageService storageService = context.getStorageService();
        try {
    	    IResource resource = storageService.fetch(getStorageAreaName(),resourceName);
    	    Document document = XmlUtil.parse(resource.getContent());
    	    // References are turned into URL form before the Config is built, so the Config sees
    	    // URLs rather than stored forms.
    	    XmlUtil.convertRenamedServerReferences(document, IRdfJPIMappingService.MappingDirection.TO_URL);
	        Config config = Config.create(resourceName, document);
            return config;
        } catch (ResourceNotFoundException nf) {
            // A missing resource yields null instead of an exception, so callers must check for
            // null.
            return null;
        } catch (Exception e) {
            // Any other failure, including parse errors, is rethrown as an IOException carrying
            // only the original message.
            throw new IOException( e.getMessage());
        }
    }
    
	public Config getConfig(String uri) throws HttpException, IOException {
		String resourceName = getPath(uri);
    	return getConfigByResourceName(resourceName);
	}

    public boolean isConfigAdmin(String userUri, List<String> userRoles) {
    	// Either role alone grants admin rights; matching is exact string equality on the role
    	// names.
    	if (userRoles.contains("JazzAdmins"))
    		return true;
    	if (userRoles.contains("JazzProjectAdmins"))
    		return true;
    	return false;
    }
}
