/*
 * Builds, from the collaborationViewerUI extension point of com.ibm.team.collaboration.rcp.ui, the
 * lookup from a collaboration provider id to the proxy of the viewer UI that provider should use.
 * The inherited reader passes configuration elements to the add and remove callbacks. viewerUI
 * elements become proxies keyed by their id, and viewerAssociation elements map a provider id to a
 * viewer id. getViewerUI and hasViewerUI resolve through these two maps on one lazily created
 * instance.
 */
package com.ibm.team.collaboration.internal.ui.viewer;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The registry of all active {@link CollaborationViewerUIProxy} instances based on the extension
 * registry.
 * 
 * @see CollaborationViewerUIProxy
 * @see ICollaborationViewerUI
 */
@SuppressWarnings("javadoc")
public final class CollaborationViewerUIRegistry extends
        ExtensionRegistryReader<CollaborationViewerUIProxy> {

    private static final String ATTRIBUTE_PROVIDER_ID = "providerId"; //$NON-NLS-1$
    private static final String ATTRIBUTE_VIEWER_ID = "viewerId"; //$NON-NLS-1$
    
    private static final String ELEMENT_VIEWER_ASSOCIATION = "viewerAssociation"; //$NON-NLS-1$

    private static final String EXTENSION_POINT_ID = "collaborationViewerUI"; //$NON-NLS-1$
    
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static CollaborationViewerUIRegistry fgInstance = null;

    public static CollaborationViewerUIRegistry getInstance() {
        if (fgInstance == null) {
            fgInstance = new CollaborationViewerUIRegistry();
        }
        return fgInstance;
    }

    /**
     * Maps provider id to viewer id, filled from viewerAssociation elements; a later association
     * for the same provider replaces the earlier one.
     */
    private final Map<String, String> fViewerAssociations = new HashMap<String, String>(4);
    /**
     * Maps viewer id to proxy, filled from viewerUI elements; a duplicate id replaces the earlier
     * proxy.
     */
    private final Map<String, CollaborationViewerUIProxy> fViewerContributions = new HashMap<String, CollaborationViewerUIProxy>(
            4);
    
    /**
     * Default constructor.
     */
    private CollaborationViewerUIRegistry() {
        super("com.ibm.team.collaboration.rcp.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
    }

    /**
     * Resolves in two steps, from provider id to viewer id and then to proxy. It returns null when
     * the provider has no association or the associated viewer id has no registered proxy.
     */
    public CollaborationViewerUIProxy getViewerUI(String providerId) {
        Assert.isNotNull(providerId);
        String viewerId = fViewerAssociations.get(providerId);
        if (viewerId != null) {
            return fViewerContributions.get(viewerId);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CollaborationViewerUIProxy handleExtensionAdded(IConfigurationElement element)
            throws Exception {
        Assert.isNotNull(element);
        if (CollaborationViewerUIProxy.ELEMENT_VIEWER_UI.equals(element.getName())) {
            String id = element.getAttribute(CollaborationViewerUIProxy.ATTRIBUTE_ID);
            String qualified = element.getAttribute(CollaborationViewerUIProxy.ATTRIBUTE_CLASS);
            // An element missing its id or class is logged and skipped, so no proxy is created and
            // null is returned.
            if (id == null || "".equals(id)) { //$NON-NLS-1$
                CollaborationUIPlugin.getInstance().log(
                        CollaborationMessages.CollaborationViewerUIRegistry_0);
            } else if (qualified == null || "".equals(qualified)) { //$NON-NLS-1$
                CollaborationUIPlugin.getInstance().log(
                        CollaborationMessages.CollaborationViewerUIRegistry_1);
            } else {
                CollaborationViewerUIProxy proxy = new CollaborationViewerUIProxy(element);
                fViewerContributions.put(id, proxy);
                // Only valid viewerUI elements give the base reader a non-null result;
                // associations and invalid elements return null.
                return proxy;
            }
        } else if (ELEMENT_VIEWER_ASSOCIATION.equals(element.getName())) {
            String providerId = element.getAttribute(ATTRIBUTE_PROVIDER_ID);
            String viewerId = element.getAttribute(ATTRIBUTE_VIEWER_ID);
            if (providerId == null || "".equals(providerId)) { //$NON-NLS-1$
                CollaborationUIPlugin.getInstance().log(
                        CollaborationMessages.CollaborationViewerUIRegistry_2);
            } else if (viewerId == null || "".equals(viewerId)) { //$NON-NLS-1$
                CollaborationUIPlugin.getInstance().log(
                        CollaborationMessages.CollaborationViewerUIRegistry_3);
            } else {
                fViewerAssociations.put(providerId, viewerId);
            }
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element,
            CollaborationViewerUIProxy descriptor) throws Exception {
        Assert.isNotNull(element);
        String name = element.getName();
        if (CollaborationViewerUIProxy.ELEMENT_VIEWER_UI.equals(name)) {
            String id = element.getAttribute(CollaborationViewerUIProxy.ATTRIBUTE_ID);
            if (id != null) {
                fViewerContributions.remove(id);
            }
        } else if (ELEMENT_VIEWER_ASSOCIATION.equals(name)) {
            String providerId = element.getAttribute(ATTRIBUTE_PROVIDER_ID);
            String viewerId = element.getAttribute(ATTRIBUTE_VIEWER_ID);
            // An association is removed only while the map still points the provider at this
            // element's viewer id, so a newer association for the same provider survives.
            if (providerId != null && viewerId != null) {
                String test = fViewerAssociations.get(providerId);
                if (viewerId.equals(test)) {
                    fViewerAssociations.remove(providerId);
                }
            }
        }
    }

    /**
     * This checks only the association, so it is true even when the associated viewer id has no
     * registered proxy and getViewerUI would return null.
     */
    public boolean hasViewerUI(String providerId) {
        Assert.isNotNull(providerId);
        if (fViewerAssociations.get(providerId) != null) {
            return true;
        }
        return false;
    }
}
