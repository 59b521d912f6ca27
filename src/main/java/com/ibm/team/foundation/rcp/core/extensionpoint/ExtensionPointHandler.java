package com.ibm.team.foundation.rcp.core.extensionpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * Base class used to reduce duplicated code in dealing with extensions points.
 */
public abstract class ExtensionPointHandler {

    /**
     * This adapter routes both registry callbacks into processExtension.
     */
    private IExtensionPointMonitor fExtensionPointMonitor = new IExtensionPointMonitor() {
        public void added(IExtension newExtension) {
            processExtension(newExtension, true);
        }
        public void removed(IExtension oldExtension) {
            processExtension(oldExtension, false);
        }
    }; 
    
    private ExtensionPointManager fManager;
    private String fExtensionName;
    private String fElementName;
    /**
     * Maps each extension to the list of objects that elementAdded returned for its matching
     * elements. Access is guarded by synchronizing on the map itself.
     */
    private Map fMapExtensionOntoElements = new HashMap();
    
    /**
     * Constructor
     * @param manager the manager.
     * @param extensionName the extension name
     * @param elementName the element name
     */
    public ExtensionPointHandler(ExtensionPointManager manager, String extensionName, String elementName) {
        fManager = manager;
        fExtensionName = extensionName;
        fElementName = elementName;
    }
    
    /**
     * Initialize this handler.
     */
    public final void init() {
        // No callbacks arrive until init is called. dispose removes this same monitor instance.
        fManager.addMonitor(fExtensionName, fExtensionPointMonitor);
    }
    
    /**
     * Utility method for converting a boolean attribute into a boolean.
     * @param element the configuration element.
     * @param attributeName the attribute
     * @param defaultValue the default.
     * @return the attribute as a boolean, defaulting to the default value if it is absent.
     */
    protected boolean getBoolean(IConfigurationElement element, String attributeName, boolean defaultValue) {
        String attrib = element.getAttribute(attributeName);
        if (attrib==null) {
            return defaultValue;
        }
        // Only the exact, case-sensitive "true" gives true. Any other value that is present, such
        // as "TRUE", gives false rather than the default.
        if (attrib.equals("true")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
    /**
     * Override to allow for clean up (and to pass on this message down the chain).
     */
    public void dispose() {
        fManager.removeMonitor(fExtensionName, fExtensionPointMonitor);
    }
    
    private void processExtension(IExtension extension, boolean added) {
        if (added) {
            IConfigurationElement[] elements = extension.getConfigurationElements();
            ArrayList newElements = new ArrayList(); 
            for (int i=0;i<elements.length;i++) {
                IConfigurationElement element = elements[i];
                // Elements with any other name are skipped and are never passed to
                // elementsRemoved.
                if (element.getName().equals(fElementName)) {
                   // elementAdded runs outside the lock. Whatever it returns, including null, is
                   // kept and later handed back in elementsRemoved.
                   newElements.add(elementAdded(element));
                }
            }
            synchronized (fMapExtensionOntoElements) {
                // A second add for the same extension replaces its list without calling
                // elementsRemoved for the old one.
                fMapExtensionOntoElements.put(extension, newElements);
            }
        } else {
            List removed;
            synchronized (fMapExtensionOntoElements) {
                removed = (List)fMapExtensionOntoElements.remove(extension);
            }
            // Removing an extension that was never recorded does nothing. elementsRemoved is
            // called outside the lock.
            if (removed!=null) {
                elementsRemoved(removed);
            }
        }
    }
    
    /**
     * Called when elements are removed. Subclasses must dispose anything related.
     * @param removedElements the list of removed elements.
     */
    protected abstract void elementsRemoved(List removedElements);
    
    /**
     * Used by the super class to inform sub classes that the following element has been added.
     * The return from this operation is passed back when elements are removed.
     * @param element
     * @return the object instantiated from the element.
     */
    protected abstract Object elementAdded(IConfigurationElement element);
}
