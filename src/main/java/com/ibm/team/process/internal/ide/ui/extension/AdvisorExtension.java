/*
 * Exposes an advisor declaration's attributes, read directly from its configuration element: the
 * operation it applies to and whether it is deprecated.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

public class AdvisorExtension extends ProcessExtension implements IAdvisorExtension {

    private static final String ATTR_OPERATION_ID = "operationId"; //$NON-NLS-1$
    private static final String ATTR_DEPRECATED = "deprecated"; //$NON-NLS-1$

    public AdvisorExtension(IConfigurationElement element, URI schemaURI, boolean isClientDefined) {
        super(element, schemaURI, isClientDefined);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.IAdvisorExtension#getValidOperationIdentifier()
     */
    public String getValidOperationIdentifier() {
        // Null when the operationId attribute is absent.
        return fConfigurationElement.getAttribute(ATTR_OPERATION_ID);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.IAdvisorExtension#isDeprecated()
     */
    public boolean isDeprecated() {
        // An absent attribute, or any value other than true ignoring case, reads as false.
        return Boolean.parseBoolean(fConfigurationElement.getAttribute(ATTR_DEPRECATED));
    }
}
