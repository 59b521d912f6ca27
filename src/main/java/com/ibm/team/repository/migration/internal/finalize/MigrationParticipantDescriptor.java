package com.ibm.team.repository.migration.internal.finalize;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.finalize.IMigrationParticipant;
import com.ibm.team.repository.migration.internal.nls.Messages;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A "finalizeMigrationParticipant" element descriptor: the participant's name and the extension
 * service that implements it.
 */
class MigrationParticipantDescriptor extends AbstractElementDescriptor implements IMigrationParticipantDescriptor {

	private static final String ELEMENT = "finalizeMigrationParticipant"; //$NON-NLS-1$
	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$

	/**
	 * This message key is shared with DataMigrationHandlerDescriptor.
	 */
	private static final String NO_NESTED_ELEMENT_IN_EXTENSION_ERROR = "DataMigrationHandlerDescriptor.NoNestedElementInExtensionError"; //$NON-NLS-1$

	private String nameAttribute;
	private IExtensionServiceElementDescriptor<IMigrationParticipant> extensionServiceElementDescriptor;

	/**
	 * @param element the configuration element
	 * @throws IllegalArgumentException if the element is not valid, or has no nested element
	 */
	MigrationParticipantDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	/**
	 * The registry starts the extension service of every descriptor it adds, so an element without
	 * a nested element is rejected with IllegalArgumentException.
	 */
	private void checkChildren() {
		if (hasChildren())
			return;
		String unspecifiedString = "<unspecified>"; //$NON-NLS-1$
		String name = getNameAttribute();
		name = (name == null ? unspecifiedString : name);
		String errorString = Messages.getServerString(NO_NESTED_ELEMENT_IN_EXTENSION_ERROR);
		String errorMessage = NLS.bind(errorString, getBundleSymbolicName(), new Object[] {getElementName(), "extensionService", name, unspecifiedString}); //$NON-NLS-1$
		throw new IllegalArgumentException(errorMessage);
	}

	protected void checkElement() {
		super.checkElement();
		checkChildren();
	}

	public IExtensionServiceElementDescriptor<IMigrationParticipant> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	public String getNameAttribute() {
		return nameAttribute;
	}

	protected void initialize() {
		super.initialize();
		nameAttribute = getAttribute(NAME_ATTRIBUTE);
	}

	/**
	 * An "extensionService" child (matched case-insensitively; the last one wins) gives the
	 * participant's implementation. Other children go to the base class.
	 */
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IMigrationParticipant>(child, IMigrationParticipant.class);
		} else {
			super.processChild(child);
		}
	}
}
