/*
 * Represents a category that groups configuration points. A shared UNDEFINED instance has no
 * configuration element and answers with a fixed id and localized name and a null description.
 * License and sorting settings come from attributes of the element; null-element guards make
 * UNDEFINED answer null or false for them.
 */
package com.ibm.team.process.internal.ide.ui.extension;

import java.net.URI;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * CategoryExtension
 * 
 * This class is used as a category needed by the {@link IProcessExtensionRegistry}.
 */

public class CategoryExtension extends ProcessExtension {
    public static final String UNDEFINED_ID = "com.ibm.team.process.category.undefined"; //$NON-NLS-1$
    
    public static final String ATTR_HTML_DESCRIPTION_FILE = "htmlDescriptionFile"; //$NON-NLS-1$
    public static final String ATTR_LICENSE_OP_ID = "licenseOperationId"; //$NON-NLS-1$    
    public static final String ATTR_UNSUPPORTED_BY_LICENSE_MESSAGE = "unsupportedByLicenseMessage"; //$NON-NLS-1$
    public static final String ATTR_NO_CHILD_SORTING = "noChildSorting";    //$NON-NLS-1$
    
    /**
     * Built with a null element, so each accessor checks isUndefined or a null element before
     * reading attributes.
     */
    public static CategoryExtension UNDEFINED = new CategoryExtension(null, null, true);
    private URI fHtmlDescriptionFileUri;

    public CategoryExtension(IConfigurationElement element, URI descriptionFileUri, boolean isClientDefined) {
        // The second argument is kept as the HTML description location, so the superclass receives
        // no schema URI.
        super(element, null, isClientDefined);
        this.fHtmlDescriptionFileUri = descriptionFileUri;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.ProcessExtension#getIdentifier()
     */
    public String getIdentifier() {
        if (isUndefined()) {
            return UNDEFINED_ID;
        }
        return super.getIdentifier();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.ProcessExtension#getName()
     */
    public String getName() {
        if (isUndefined()) {
            return Messages.CategoryExtension_2;
        }
        return super.getName();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.ide.ui.extension.ProcessExtension#getDescription()
     */
    public String getDescription() {
        if (isUndefined()) {
            return null;
        }
        return super.getDescription();
    }

    public boolean isUndefined() {
        // An identity check, so only the shared UNDEFINED instance counts; another instance
        // created with a null element does not.
        if (this == UNDEFINED) {
            return true;
        }
        return false;
    }

    public URI getHtmlDescriptionFileUri() {
        return fHtmlDescriptionFileUri;
    }

    public String getLicenseOperationId() {
        return fConfigurationElement == null ? null : fConfigurationElement.getAttribute(ATTR_LICENSE_OP_ID);
    }

    public String getUnsupportedByLicenseMessage() {
        return fConfigurationElement == null ? null : fConfigurationElement.getAttribute(ATTR_UNSUPPORTED_BY_LICENSE_MESSAGE);
    }

    public boolean getNoChildrenSorting() {
        // A missing attribute parses as false, as does any value other than true, ignoring case.
        return fConfigurationElement == null ? false : Boolean.valueOf(fConfigurationElement.getAttribute(ATTR_NO_CHILD_SORTING)).booleanValue();
    }

}
