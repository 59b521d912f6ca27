/*
 * Describes one repositoryVerifier configuration element for the verifier registry. It overrides
 * the processChild, checkElement and printOn hooks of AbstractElementDescriptor. An
 * extensionService child is wrapped in an ExtensionServiceElementDescriptor typed to
 * IRepositoryVerifier, and the registry later starts it, stops it and asks it for implementations.
 * Validation demands exactly one child, and any other child name is passed back to the base
 * handler.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import org.eclipse.core.runtime.IConfigurationElement;

/*
 * Represents a Verifier
 */
class RepositoryVerifierDescriptor extends AbstractElementDescriptor implements
		IRepositoryVerifierDescriptor {

	/**
	 * Message key whose template receives the bundle name, the element name and the expected child
	 * name "extensionService".
	 */
	private static final String NLS_INVALID_EXTENSION = "RepositoryVerifierDescriptor.InvalidExtension"; //$NON-NLS-1$

	/*
	 * From Configuration Element
	 */

	private IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor;

	/**
	 * Constructs a descriptor.
	 * 
	 * @param element
	 *            The extension configuration element.
	 */
	RepositoryVerifierDescriptor(IConfigurationElement element) {
		// Passes the element to the base together with the name repositoryVerifier.
		super(element, "repositoryVerifier");
	}

	private void checkChildren() {
		// All children count, whatever their name, so zero children or two or more are rejected
		// alike.
		int children = getNumberOfChildren();
		// Check number of children
		if (children != 1) {
			String messageTemplate = Messages.getString(NLS_INVALID_EXTENSION);
			String bundleSymbolicName = getBundleSymbolicName();
			String elementName = getElementName();
			String extensionServiceElementName = "extensionService";
			String message = NLS.bind(messageTemplate, bundleSymbolicName, new Object[] { elementName,
					extensionServiceElementName });
			throw new IllegalArgumentException(message);
		}
	}

	/*
	 * @see com.ibm.team.repository.common.transport.AbstractElementDescriptor#checkElement()
	 */
	protected void checkElement() {
		// The base checks run first, and the child count is verified only after them.
		super.checkElement();

		checkChildren();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repository.service.internal.verifiers.IRepositoryVerifierDescriptor#getExtensionServiceElementDescriptor()
	 */
	public IExtensionServiceElementDescriptor<IRepositoryVerifier> getExtensionServiceElementDescriptor() {
		// Stays null until processChild has seen an extensionService child.
		return this.extensionServiceElementDescriptor;
	}

	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		String name = "extensionService";
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, name, value);
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		// The extensionService value is appended after the fields the base prints.
		printExtensionServiceElementDescriptorOn(buffer);
	}

	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Process child element
		if (name.equalsIgnoreCase("extensionService")) {
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IRepositoryVerifier>(
					child, IRepositoryVerifier.class);
			setExtensionServiceElementDescriptor(extensionServiceElementDescriptor);
		} else {
			// We don't understand this child element.
			super.processChild(child);
		}
	}

	private void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

}
