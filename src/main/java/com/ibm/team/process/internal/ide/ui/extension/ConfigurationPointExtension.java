/*
 * Base for extensions that belong to a category. It adds the category id, read from the categoryId
 * attribute, to the shared process-extension behavior.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class ConfigurationPointExtension extends ProcessExtension implements IConfigurationPointExtension {
    
    private static final String ATTR_CATEGORY_ID = "categoryId"; //$NON-NLS-1$
    
    public ConfigurationPointExtension(IConfigurationElement element, URI schemaURI, boolean isClientDefined) {
        super(element, schemaURI, isClientDefined);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.IConfigurationPointExtension#getCategoryId()
     */
    public String getCategoryId() {
        // Null when the categoryId attribute is absent.
        return fConfigurationElement.getAttribute(ATTR_CATEGORY_ID);
    }
}
