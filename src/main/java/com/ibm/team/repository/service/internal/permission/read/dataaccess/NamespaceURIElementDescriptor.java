package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for a namespaceURI child of a supportedNamespaceURIs element: its name attribute is
 * a namespace URI that the change event context resolver handles.
 */
public class NamespaceURIElementDescriptor extends AbstractElementDescriptor {

	/** The element being described. */
	public static final String ELEMENT = "namespaceURI"; //$NON-NLS-1$

	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	private String nameAttribute;

	public NamespaceURIElementDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	@Override
	protected void initialize() {
		super.initialize();
		nameAttribute = getAttribute(NAME_ATTRIBUTE);
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		checkAttributeIsSet(nameAttribute, NAME_ATTRIBUTE);
	}

	public String getNameAttribute() {
		return nameAttribute;
	}
}
