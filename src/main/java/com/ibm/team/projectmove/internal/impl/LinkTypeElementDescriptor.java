/*
 * Describes a linkType configuration element. It reads the linkTypeId attribute during
 * initialization, and validation fails if that attribute is not set.
 */
package com.ibm.team.projectmove.internal.impl;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class LinkTypeElementDescriptor extends AbstractElementDescriptor {

    private String linkTypeIdAttribute;

    public LinkTypeElementDescriptor(IConfigurationElement element) {
        // The element name given to the base is the ELEMENT constant declared at the end of this
        // class.
        super(element, ELEMENT);
    }

    @Override
    protected void initialize() {
        super.initialize();
        setIdAttribute(getAttribute(LINK_TYPE_ID_ATTRIBUTE));

    }

    @Override
    protected void checkElement() {
        super.checkElement();
        checkIdAttribute();
    }

    private void checkIdAttribute() {
        String value = getIdAttribute();
        checkAttributeIsSet(value, LINK_TYPE_ID_ATTRIBUTE);
    }

    public String getIdAttribute() {
        return linkTypeIdAttribute;
    }

    private void setIdAttribute(String idAttribute) {
        this.linkTypeIdAttribute = idAttribute;
    }

    public static final String ELEMENT = "linkType"; //$NON-NLS-1$

    public static final String LINK_TYPE_ID_ATTRIBUTE = "linkTypeId"; //$NON-NLS-1$
}
