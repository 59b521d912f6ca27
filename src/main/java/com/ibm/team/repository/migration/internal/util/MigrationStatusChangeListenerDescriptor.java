/*
 * Describes one contributed listener element for the registry through overrides of the base
 * descriptor's hooks. initialize reads the name, id and application id attributes into fields.
 * processChild turns an extensionService child into a typed service descriptor, from which the
 * registry later starts, stops and obtains the IMigrationStatusChangeListener. checkElement
 * rejects an element that has no children at all.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.internal.impl.IMigrationStatusChangeListener;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A migration status change listener element descriptor: the listener's name, id, the application
 * it observes and its nested <code>extensionService</code> element.
 */
class MigrationStatusChangeListenerDescriptor extends AbstractElementDescriptor implements IMigrationStatusChangeListenerDescriptor {

	/**
	 * The message key for an element that lacks its nested element; its message is bound with the
	 * bundle name, the element name, "extensionService", and the listener's name and id.
	 */
	private static final String NO_NESTED_ELEMENT_IN_EXTENSION_ERROR = "DataMigrationHandlerDescriptor.NoNestedElementInExtensionError"; //$NON-NLS-1$

	private String nameAttribute;
	private String idAttribute;
	private String applicationIdAttribute;
	private IExtensionServiceElementDescriptor<IMigrationStatusChangeListener> extensionServiceElementDescriptor;

	/**
	 * ELEMENT is the listener element name from the descriptor interface, passed to the base
	 * descriptor together with the configuration element.
	 */
	MigrationStatusChangeListenerDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	/**
	 * Any child at all lets the element pass; only an element with none is rejected, with an
	 * IllegalArgumentException that the registry logs and rethrows. A null name or id is shown as
	 * "<unspecified>" in the message.
	 */
	protected void checkElement() {
		super.checkElement();
		if (hasChildren())
			return;
		String unspecifiedString = "<unspecified>"; //$NON-NLS-1$
		String name = getNameAttribute();
		String id = getIdAttribute();
		String errorString = Messages.getServerString(NO_NESTED_ELEMENT_IN_EXTENSION_ERROR);
		String errorMessage = NLS.bind(errorString, getBundleSymbolicName(), new Object[] { getElementName(), "extensionService", //$NON-NLS-1$
				name == null ? unspecifiedString : name, id == null ? unspecifiedString : id });
		throw new IllegalArgumentException(errorMessage);
	}

	public String getNameAttribute() {
		return nameAttribute;
	}

	public String getIdAttribute() {
		return idAttribute;
	}

	public String getApplicationIdAttribute() {
		return applicationIdAttribute;
	}

	public IExtensionServiceElementDescriptor<IMigrationStatusChangeListener> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	protected void initialize() {
		super.initialize();
		// A missing name or id attribute leaves the field null, while the application id falls
		// back to ALL_APPLICATIONS.
		nameAttribute = getAttribute(NAME_ATTRIBUTE);
		idAttribute = getAttribute(ID_ATTRIBUTE);
		// An element that names no application observes all of them.
		applicationIdAttribute = getAttribute(APPLICATION_ID_ATTRIBUTE, ALL_APPLICATIONS);
	}

	/**
	 * Child names are matched ignoring case, and a second extensionService child replaces the
	 * first; any other child goes to the base descriptor.
	 */
	protected void processChild(IConfigurationElement child) {
		if (child.getName().equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IMigrationStatusChangeListener>(child, IMigrationStatusChangeListener.class);
		} else {
			super.processChild(child);
		}
	}
}
