/*
 * Rewrites the floating license server URI stored in the LicenseService configuration when server
 * URLs are renamed. The rename event callback does nothing. All the work happens in
 * getTeamServerPropertiesConfigurationFileChanges, which matches the stored URI against the old
 * URLs in the rename map and builds the replacement value from the matched entry.
 */
package com.ibm.team.repository.service.internal.license.serverrename;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.LicenseService;
import com.ibm.team.repository.service.mapping.AbstractServerRenameHandler;

import java.util.Map;

public class LicenseServerRenameConfigPropertyUpdater extends AbstractServerRenameHandler {

    private static final String PROPERTY_FLOATING_LICENSE_SERVER_URI = "licenseService.floatingLicenseServerURI"; //$NON-NLS-1$


    public LicenseServerRenameConfigPropertyUpdater() {
    }
    
    @Override
    public void handleRenameEvent(Map<String, String> urlChanges) throws TeamRepositoryException {
        // nothing to do here
    }

    /**
     * Updates the connection URI to the floating license server
     */
	@SuppressWarnings("rawtypes")
	@Override
	public Map<Class, Map<String, String>> getTeamServerPropertiesConfigurationFileChanges(
			Map<String, String> urlChanges) throws TeamRepositoryException {
		//  Floating license server URI
	    String floatingLicenseServerURI = getStringConfigProperty(
	            LicenseService.class, LicenseServerRenameConfigPropertyUpdater.PROPERTY_FLOATING_LICENSE_SERVER_URI);
	    // A missing or blank URI means no license server is configured, so null is returned and no
	    // property change is produced.
	    if (null == floatingLicenseServerURI || floatingLicenseServerURI.trim().length() == 0) {
	        return null;
	    }
	    // The lookup is done with getPrefixMatchedValue over the old URLs, using the trimmed URI.
	    // A null result means no old URL matched, so nothing is changed.
	    String matchedOldUrl = getPrefixMatchedValue(urlChanges.keySet(),floatingLicenseServerURI.trim());
	    if (null == matchedOldUrl)
	        return null;
	    // The new value is derived from the trimmed current URI, the matched old URL and that
	    // URL's replacement taken from the same map.
	    String newURI = getPrefixAdjustedNewValue(floatingLicenseServerURI.trim(),
	            matchedOldUrl,
	            urlChanges.get(matchedOldUrl));
    	return setNewConfigPropertyValue(LicenseService.class,
                PROPERTY_FLOATING_LICENSE_SERVER_URI, 
                newURI);
	}

 }
