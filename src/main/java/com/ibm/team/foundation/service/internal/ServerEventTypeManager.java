package com.ibm.team.foundation.service.internal;

import com.ibm.team.foundation.common.internal.AbstractEventTypeManager;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Event type manager, contributing image URLs that use the dashboard image service
 */
public class ServerEventTypeManager extends AbstractEventTypeManager {

    /**
     * Base URL of the dashboard image service
     * Image service servlet name + '?path='
     */
    private static final String IMAGE_SERVICE_URL_PART = "service/com.ibm.team.dashboard.common.internal.service.IDashboardImageService?path="; //$NON-NLS-1$

    /** If no URL string can be found for the repository, use this one. */
    private static final String FALLBACK_SERVER_URL = "http://fallbackserverurl.com/see/server/logs"; //$NON-NLS-1$

    /** base URL that will be added to each resource URL */
    private String fBaseUrl;
    
    /** Log from the service */
    private Log fLog;

    public ServerEventTypeManager(AbstractService service) {
    	// The public URI root takes precedence; the request repository URL is used only when the
    	// public root is null.
    	IServerDescriptionService serverDescription = (IServerDescriptionService)service.getService(IServerDescriptionService.class);
    	String repositoryURL = serverDescription.getPublicUriRoot();
    	if (repositoryURL == null)
    		repositoryURL  = service.getRequestRepositoryURL();
        
        // The URL object only validates the string; an invalid URL is logged and replaced by the
        // fallback so image URLs can still be formed.
        try {
            new URL(repositoryURL);
        } catch (MalformedURLException e) {
            service.getLog().error(NLS.bind(Messages.getString("ServerEventTypeManager.ILLEGAL_SERVER_URL"), repositoryURL)); //$NON-NLS-1$
            // Fall back to a fixed URL so that icon URLs can still be built
            repositoryURL = FALLBACK_SERVER_URL;
        }

        // Exactly one '/' goes between the root and the service part, whether or not the root ends
        // with one.
        if (repositoryURL.endsWith("/")) //$NON-NLS-1$
            fBaseUrl = repositoryURL + IMAGE_SERVICE_URL_PART;
        else 
            fBaseUrl = repositoryURL + "/" + IMAGE_SERVICE_URL_PART; //$NON-NLS-1$
            
        fLog = service.getLog();
        // Must run last: reading contributions calls createAbsoluteUrl, which needs fBaseUrl and
        // fLog to be set already.
        readContributions();
    }

    @Override
    protected URL createAbsoluteUrl(String pluginRelativeUri, IConfigurationElement configurationElement)
            throws MalformedURLException {
        // Get the plugin ID from the contributor of the element
        String pluginName = configurationElement.getContributor().getName();

        Bundle bundle = Platform.getBundle(pluginName);
        URL url = bundle.getEntry(pluginRelativeUri);
        // A missing resource is logged and then thrown as IllegalArgumentException, so the event
        // type contribution fails.
        if (url == null) {
            // The resource doesn't exist in the contributing bundle:
            // throw an exception to warn the user in its life cycle log
            String msg = NLS.bind(Messages.getString("ServerEventTypeManager.ERROR_INIT_EVENT_TYPE"), configurationElement.getAttribute("id"), pluginRelativeUri, pluginName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            IllegalArgumentException exception = new IllegalArgumentException(msg);
            fLog.error("", exception); //$NON-NLS-1$
            throw exception;
        }

        // Build an absolute URL from the server root URL
        StringBuilder fullURL = new StringBuilder(fBaseUrl)
            .append(pluginName); // no front '/'
        // Unlike the artifact manager, a '/' is added when missing, so the path parameter always
        // reads "<bundle>/<path>", e.g. "?path=b/icons/e.gif" for "icons/e.gif" or "/icons/e.gif".
        if (!pluginRelativeUri.startsWith("/")) //$NON-NLS-1$
            fullURL.append('/'); // with starting '/'
        fullURL.append(pluginRelativeUri);

        // Build the URL that we expect the image service to answer
        url = new URL(fullURL.toString());

        return url;
    }
}
