/*
 * Supplies the web UI bootstrap values for this server: a fixed name and identifier, a localized
 * description, the product version, and URLs built from the server's public URI root with any
 * trailing slashes removed.
 */
package com.ibm.team.jfs.discovery.service.internal;

import com.ibm.team.jfs.discovery.internal.nls.Messages;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.util.Locale;

import net.galbenia.ajax.AbstractBootstrapProperties;

public class WebUIBootstrapProperties extends AbstractBootstrapProperties {

    public String getDiscoveryServiceUrl(String contextRoot)
    {
        // Ensures exactly one slash before the segment, so "/jts" and "/jts/" both give
        // "/jts/discovery".
        if (!contextRoot.endsWith("/")) {
            contextRoot += "/";
        }
        return contextRoot + "discovery";
    }
    
    public String getFrontsideUrl() {
        try {
            IServerDescriptionService descriptionService = (IServerDescriptionService)OsgiServicesManager.INSTANCE.
            getServiceByClass(IServerDescriptionService.class);
            String publicURL = descriptionService.getPublicUriRoot();
            if(publicURL != null){
                // All trailing slashes are stripped so callers can append paths that start with a
                // slash; a root ending in "//" loses both. A null root is returned as null.
                while (publicURL.endsWith("/")) {
                    publicURL = publicURL.substring(0,publicURL.length()-1);
                }
            }
            return publicURL;
        } catch (TeamServiceRegistryException e) {
            // A registry lookup failure is rethrown unchecked because this method declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }
    
	@Override
	public String getApplicationAuthToken() {
    	return null;
	}

    @Override
	public String getApplicationName(Locale locale) {
        return "Rational Jazz Team Server";
	}

	@Override
	public String getApplicationDescription(Locale locale) {
		return Messages.getClientString("WebUIBootstrapProperties.applicationDescription", locale);
	}

	@Override
	public String getApplicationIdentifier() {
		return "http://galbenia.net/application/jts";
	}

	@Override
	public String getApplicationIconUrl() {
		String publicURL = getFrontsideUrl();
		// With no public URI root the result is null rather than a path with no host.
		return publicURL == null ? null : publicURL + "/web/jazz.app/graphics/JazzUI/icons/Jazz_16.png";
	}

	@Override
	public String getApplicationVersion(Locale locale) {
		return ProductRegistry.getProductVersion();
	}
}
