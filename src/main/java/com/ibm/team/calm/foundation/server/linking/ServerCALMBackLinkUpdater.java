/*
 * Chooses an in-server back-link updater when the link source is an item of this server. The
 * source URL is resolved to an item handle only if it starts with the public URI. The item type
 * selects a handler from the registry, and the handler is paired with the first target resource
 * version that supports the required properties and the handler's version. If any step finds
 * nothing, the inherited lookup runs instead.
 */
package com.ibm.team.calm.foundation.server.linking;

import com.ibm.team.calm.foundation.common.IBackLinkUpdater;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.linking.CALMBackLinkUpdater;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.server.internal.BackLinkUpdatersRegistry;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.ILocationService;

import java.net.URI;

/**
 * This kind of {@link CALMBackLinkUpdater} should be used by code
 * running inside the server. Implements the
 * {@link #getResourceUpdater(OSLCResourceDescription, String, String[], IHttpClient)}
 * operation to return the registered {@link BackLinkUpdater} for items of
 * this server, falling back to the inherited behaviour otherwise.
 */
public class ServerCALMBackLinkUpdater extends CALMBackLinkUpdater {

    /**
     * This prefix marks a source URL as belonging to this server.
     */
    private final String fPublicUri;
    /**
     * The location service maps local URLs to item handles.
     */
    private final ILocationService fLocationService;

    public ServerCALMBackLinkUpdater(String linkedResourceUrl, String linkedResourceComment, String publicUri, ILocationService locationService)
            throws IllegalArgumentException {
        super(linkedResourceUrl, linkedResourceComment);
        // Both values are required, and the super constructor has already run by the time this
        // check fails.
        if (publicUri == null || locationService == null) {
            throw new IllegalArgumentException();
        }
        fPublicUri = publicUri;
        fLocationService = locationService;
    }

    protected IBackLinkUpdater getResourceUpdater(OSLCResourceDescription targetResourceDescription, String sourceURL,
            String[] requiredProperties, IHttpClient httpAccess) throws TeamRepositoryException {
        // This overload calls the five-argument form with a null configurationManagement value.
        return getResourceUpdater(targetResourceDescription, sourceURL, requiredProperties, httpAccess, null);
    }

    @Override
    protected IBackLinkUpdater getResourceUpdater(OSLCResourceDescription targetResourceDescription, String sourceURL,
            String[] requiredProperties, IHttpClient httpAccess, String configurationManagement) throws TeamRepositoryException {
        IItemHandle itemHandle = resolveItemHandle(sourceURL);
        if (itemHandle != null) {
            IBackLinkUpdaterHandler backLinkUpdaterHandler = BackLinkUpdatersRegistry.getBackLinkUpdater(itemHandle.getItemType());
            if (backLinkUpdaterHandler != null) {
                // Versions are checked in the order the description returns them, so the first
                // version that qualifies wins, even if a later one also qualifies.
                for (OSLCResourceDescription.ResourceVersion resourceVersion : targetResourceDescription.getResourceVersions()) {
                    if (resourceVersion.supportsProperties(requiredProperties) && backLinkUpdaterHandler.supportsVersion(resourceVersion.getVersion())) {
                        return backLinkUpdaterHandler.create(itemHandle, resourceVersion);
                    }
                }
            }
        }
        // This line is reached when the URL is not local, when no handler is registered for the
        // item type, or when no version qualifies.
        return super.getResourceUpdater(targetResourceDescription, sourceURL, requiredProperties, httpAccess, configurationManagement);
    }
    
    private IItemHandle resolveItemHandle(String sourceURL) {
        // This is a plain string prefix test, so the URL must begin with the exact public URI
        // text.
        if (sourceURL.startsWith(fPublicUri)) {
            try {
                return fLocationService.resolveItemHandle(Location.location(new URI(sourceURL)));
            } catch (Exception e) { // the URL does not denote a resolvable item
                return null;
            }
        } else {
            return null;
        }
    }

}
