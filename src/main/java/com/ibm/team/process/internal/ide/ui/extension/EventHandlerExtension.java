/*
 * Exposes the event category and deprecation flag declared for an event handler, and replaces a
 * missing name with an empty string.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

public class EventHandlerExtension extends ProcessExtension implements IEventHandlerExtension {

    private static final String ATTR_EVENT_CATEGORY = "eventCategory"; //$NON-NLS-1$
    private static final String ATTR_DEPRECATED = "deprecated"; //$NON-NLS-1$

    public EventHandlerExtension(IConfigurationElement element, URI schemaURI, boolean isClientDefined) {
        super(element, schemaURI, isClientDefined);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.IEventHandlerExtension#getValidCategory()
     */
    public String getValidCategory() {
        // Null when the eventCategory attribute is absent.
        return fConfigurationElement.getAttribute(ATTR_EVENT_CATEGORY);
    }

    /* (non-Javadoc)
     * 
     * @see com.ibm.team.process.internal.ide.ui.extension.ProcessExtension#getName()
     */
    public String getName() {
        // The inherited name may be null. It is replaced by an empty string so callers can display
        // or compare it without a null check.
        String name = super.getName();
        if (name == null) {
            name = ""; //$NON-NLS-1$
        }
        
        return name;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.IEventHandlerExtension#isDeprecated()
     */
    public boolean isDeprecated() {
        // An absent attribute, or any value other than true ignoring case, reads as false.
        return Boolean.parseBoolean(fConfigurationElement.getAttribute(ATTR_DEPRECATED));
    }
}
