package com.ibm.team.collaboration.internal.ui.preference;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.CollaborationUIPlugin;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The <b>CollaborationAccountUIRegistry</b> class reads all contributions of the <b>collaborationAccountUI</b>
 * extension point.
 * 
 */
public final class CollaborationAccountUIRegistry extends ExtensionRegistryReader<CollaborationAccountUIProxy> {

    /*
     * Extension Point Names
     */
    private static final String EXTENSION_POINT_ID = "collaborationAccountUI"; //$NON-NLS-1$

    /*
     * State
     */
    private static CollaborationAccountUIRegistry fgInstance;

    /**
     * <p>
     * Returns a fully initialized <b>CollaborationAccountUIRegistry</b> instance. If no such instance yet exists, it
     * will be instantiated creating and initializing <b>only one time</b> the related unique instance.
     * </p>
     * 
     * @return the unique instance of <b>CollaborationAccountUIRegistry</b>.
     */
    public static CollaborationAccountUIRegistry getInstance() {
        // Created on the first call; later calls return the same instance.
        if (fgInstance == null) {
            fgInstance = new CollaborationAccountUIRegistry();
        }
        return fgInstance;
    }

    /**
     * <p>
     * Creates a new <b>CollaborationAccountUIRegistry</b> instance by indicating the plug-in identifier and the ID of
     * the extension point.
     * </p>
     */
    private CollaborationAccountUIRegistry() {
        // Plug-in identifier that, together with EXTENSION_POINT_ID, names the extension point
        // whose contributions are read.
        super("com.ibm.team.collaboration.rcp.ui", EXTENSION_POINT_ID); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
     */
    @Override
    protected CollaborationAccountUIProxy handleExtensionAdded(IConfigurationElement element) throws Exception {
        /* check arguments */
        Assert.isNotNull(element);
        /* if the extension to load in within element accountUI */
        if (CollaborationAccountUIProxy.ELEMENT_ACCOUNT_UI.equals(element.getName())) {
            /* obtains the attributes */
            String id = element.getAttribute(CollaborationAccountUIProxy.ATTRIBUTE_ID);
            // Account UIs require a providerId. The preference UI registry does not.
            String providerId = element.getAttribute(CollaborationAccountUIProxy.ATTRIBUTE_PROVIDER_ID);
            String clas = element.getAttribute(CollaborationAccountUIProxy.ATTRIBUTE_CLASS);
            // Attributes are checked in the order id, providerId, class, and only the first
            // missing one is logged. A null or empty value counts as missing. The element is then
            // skipped by returning null, and no proxy is built.
            if (id == null || "".equals(id)) { //$NON-NLS-1$
                /* log a message to the console to inform the developer about the wrong configuration element */
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                // Logging replaces throwing, so one bad contribution does not stop the others from
                // being read.
                plugin.log(CollaborationMessages.CollaborationAccountUIRegistry_0);
            } else if (providerId == null || "".equals(providerId)) { //$NON-NLS-1$
                /* log a message to the console to inform the developer about the wrong configuration element */
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                plugin.log(CollaborationMessages.CollaborationAccountUIRegistry_1);
            } else if (clas == null || "".equals(clas)) { //$NON-NLS-1$
                /* log a message to the console to inform the developer about the wrong configuration element */
                CollaborationUIPlugin plugin = CollaborationUIPlugin.getInstance();
                // Only the presence of the class name is checked here. Whether it can be loaded is
                // found out later, when the proxy first creates it.
                plugin.log(CollaborationMessages.CollaborationAccountUIRegistry_2);
            } else {
                /* create a new proxy instance of the real collaboration account UI */
                return new CollaborationAccountUIProxy(element);
            }
        }
        /* no extension is loaded */
        return null;
    }

}
