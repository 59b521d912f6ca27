package com.ibm.team.foundation.service.internal;

import com.ibm.team.foundation.common.internal.AbstractArtifactTypeManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Artifact type manager, contributing image URLs that use the image content service
 */
public class ServerArtifactTypeManager extends AbstractArtifactTypeManager {

    /**
     * Base URL of an image content service
     * Image content service servlet name + '/plugin/'
     */
    private static final String IMAGE_SERVICE_URL_PART = "service/com.ibm.team.workitem.common.internal.model.IImageContentService/plugin/"; //$NON-NLS-1$
    
    private static final String FALLBACK_SERVER_URL = "http://fallbackserverurl.com/see/server/logs"; //$NON-NLS-1$

    /** base URL that will be added to the relative icon URL by the AbstractArtifactTypeManager */
    private String fBaseUrl;
    
    /** Log object from the service */
    private Log fLog;

    /**
     * The base URL is fixed here from the request repository URL and reused for every icon this
     * manager builds.
     */
    public ServerArtifactTypeManager(AbstractService service) {
        String repositoryURL = service.getRequestRepositoryURL();
        
        // The URL object is built only to validate the string; an invalid URL is logged and
        // replaced by the fallback so icon URLs can still be formed.
        try {
            new URL(repositoryURL);
        } catch (MalformedURLException e) {
            service.getLog().error(NLS.bind(Messages.getString("ServerArtifactTypeManager.ERROR_ILLEGAL_SERVER_URL"), repositoryURL)); //$NON-NLS-1$
            // Fall back to a fixed URL so that icon URLs can still be built
            repositoryURL = FALLBACK_SERVER_URL;
        }

        // Both "<root>" and "<root>/" give "<root>/service/.../plugin/", with exactly one
        // separator.
        if (repositoryURL.endsWith("/"))
            fBaseUrl = repositoryURL + IMAGE_SERVICE_URL_PART; //$NON-NLS-1$
        else 
            fBaseUrl = repositoryURL + "/" + IMAGE_SERVICE_URL_PART; //$NON-NLS-1$
            
        fLog = service.getLog();
    }

    /**
     * pluginRelativeUrl is appended right after the plugin name with no separator added, so it
     * must start with '/': "/icons/a.gif" gives ".../plugin/<bundle>/icons/a.gif".
     */
    @Override
    protected URL createAbsoluteUrl(String pluginRelativeUrl, IConfigurationElement configurationElement)
            throws MalformedURLException {
        // Get the plugin ID from the contributor of the element
        String pluginName = configurationElement.getContributor().getName();

        // Check that the resource exists in the contributing bundle
        Bundle bundle = Platform.getBundle(pluginName);
        URL url = bundle.getEntry(pluginRelativeUrl);
        // A missing resource is logged and then thrown as IllegalArgumentException, so the
        // contribution fails instead of producing a URL that does not exist.
        if (url == null) {
            // If not, throw an exception to warn the user in its life cycle log
            String msg = NLS.bind(Messages.getString("ServerArtifactTypeManager.ERROR_INITIALIZING_ARTIFACT"), configurationElement.getAttribute("id"), pluginRelativeUrl, pluginName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            IllegalArgumentException exception = new IllegalArgumentException(msg);
            fLog.error("", exception); //$NON-NLS-1$
            throw exception;
        }

        // Build an absolute URL from the server root URL
        StringBuilder fullURL = new StringBuilder(fBaseUrl)
            .append(pluginName) // no front '/'
            .append(pluginRelativeUrl); // with starting '/'

        // Build the URL that we expect the image service to answer
        url = new URL(fullURL.toString());

        return url;
    }
    
}
