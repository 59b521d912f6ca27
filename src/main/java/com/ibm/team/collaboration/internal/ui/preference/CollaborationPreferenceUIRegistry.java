package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * <p>
 * The <b>CollaborationPreferenceUIRegistry</b> class reads all contributions of the <b>collaborationPreferenceUI</b>
 * extension point.
 * </p>
 * 
 */
public final class CollaborationPreferenceUIRegistry extends ExtensionRegistryReader<CollaborationPreferenceUIProxy> {

    /*
     * Extension Point Names
     */
    private static final String EXTENSION_POINT_ID = "collaborationPreferenceUI"; //$NON-NLS-1$

    /*
     * State
     */
    private static CollaborationPreferenceUIRegistry fgInstance;

    /**
     * <p>
     * Returns a fully initialized <b>CollaborationPreferenceUIRegistry</b> instance. If no such instance yet exists, it
     * will be instantiated creating and initializing <b>only one time</b> the related unique instance.
     * </p>
     * 
     * @return the unique instance of <b>CollaborationPreferenceUIRegistry</b>.
     */
    public static CollaborationPreferenceUIRegistry getInstance() {
        // Built lazily on the first call; the same instance is returned afterwards.
        if (fgInstance == null) {
            fgInstance = new CollaborationPreferenceUIRegistry();
        }
        return fgInstance;
    }

    /**
     * <p>
     * Creates a new <b>CollaborationPreferenceUIRegistry</b> instance by indicating the plug-in identifier and the ID
     * of the extension point.
     * </p>
     */
    private CollaborationPreferenceUIRegistry() {
        // Plug-in identifier and extension point name that together select the contributions to
        // read.
        super("com.ibm.team.collaboration.rcp.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
     */
    @Override
    protected CollaborationPreferenceUIProxy handleExtensionAdded(IConfigurationElement element) throws Exception {
        /* check arguments */
        Assert.isNotNull(element);
        /* if the extension to load in within element preferenceUI */
        if (CollaborationPreferenceUIProxy.ELEMENT_PREFERENCE_UI.equals(element.getName())) {
            /* obtains the attributes */
            String id = element.getAttribute(CollaborationPreferenceUIProxy.ATTRIBUTE_ID);
            // Only id and class are required here. Unlike account UIs, no providerId is read.
            String clas = element.getAttribute(CollaborationPreferenceUIProxy.ATTRIBUTE_CLASS);
            // Checks id first, then class, and logs only the first one found missing. A null or
            // empty value is treated as missing, and the element is skipped by returning null.
            if (id == null || "".equals(id)) { //$NON-NLS-1$
                /* log a message to the console to inform the developer about the wrong configuration element */
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                plugin.log(CollaborationMessages.CollaborationPreferenceUIRegistry_0);
            } else if (clas == null || "".equals(clas)) { //$NON-NLS-1$
                /* log a message to the console to inform the developer about the wrong configuration element */
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                // Only the presence of the class attribute is checked. Whether the class can be
                // loaded shows up later, in the proxy.
                plugin.log(CollaborationMessages.CollaborationPreferenceUIRegistry_1);
            } else {
                /* create a new proxy instance of the real collaboration preference UI */
                return new CollaborationPreferenceUIProxy(element);
            }
        }
        /* no extension is loaded */
        return null;
    }

}
