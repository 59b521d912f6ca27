package com.ibm.team.jfs.app.util.registry;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IConfigurationElement;
import org.osgi.framework.Bundle;

/**
 * Describes a configuration element of an extension: the repository's
 * {@link com.ibm.team.repository.common.transport.AbstractElementDescriptor} under the name the
 * application framework's descriptors extend, with the element's text value and contributing
 * bundle.
 */
public abstract class AbstractElementDescriptor extends com.ibm.team.repository.common.transport.AbstractElementDescriptor
		implements IAbstractElementDescriptor {

	/**
	 * @param element the configuration element described
	 * @param name the name the kind of element is known by
	 * @throws IllegalArgumentException if the element is not valid
	 */
	protected AbstractElementDescriptor(IConfigurationElement element, String name) {
		super(element, name);
	}

	public String getExtensionContributor() {
		return getBundleSymbolicName();
	}

	/**
	 * @return the text value of the element, or null if it has none
	 */
	protected String getValue() {
		return getElement().getValue();
	}

	/**
	 * @return the bundle that contributes the element
	 */
	protected Bundle getBundle() {
		return ContributorFactoryOSGi.resolve(getElement().getContributor());
	}

	/**
	 * @throws IllegalArgumentException if the element has child elements
	 */
	protected void checkHasNoChildren() {
		if (hasChildren()) {
			throw new IllegalArgumentException(String.format("The bundle '%s' has a <%s> element with child elements where none are allowed", //$NON-NLS-1$
					getBundleSymbolicName(), getElementName()));
		}
	}
}
