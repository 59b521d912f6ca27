/*
 * Wraps one repositoryVerifier element from the extension registry and holds the nested
 * extensionService descriptor that leads to the verifier implementation. processChild turns an
 * extensionService child into a typed descriptor and passes any other child to the superclass.
 * checkElement adds the rule that the element has exactly one child. printOn appends that
 * descriptor to the superclass text.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import org.eclipse.core.runtime.IConfigurationElement;

class RepositoryVerifierDescriptor extends AbstractElementDescriptor implements IRepositoryVerifierDescriptor {

	private static final String NLS_INVALID_EXTENSION = "RepositoryVerifierDescriptor.InvalidExtension"; //$NON-NLS-1$

	private IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor;

	RepositoryVerifierDescriptor(IConfigurationElement element) {
		super(element, "repositoryVerifier"); //$NON-NLS-1$
	}

	/**
	 * Exactly one child is accepted: zero or two children throw IllegalArgumentException naming
	 * the bundle, the element and the expected child name.
	 */
	private void checkChildren() {
		int children = getNumberOfChildren();
		if (children == 1) {
			return;
		}
		String pattern = Messages.getString(NLS_INVALID_EXTENSION);
		String bundleSymbolicName = getBundleSymbolicName();
		String elementName = getElementName();
		String message = NLS.bind(pattern, new Object[] { bundleSymbolicName, elementName, "extensionService" }); //$NON-NLS-1$
		throw new IllegalArgumentException(message);
	}

	protected void checkElement() {
		// The superclass checks run before the child count is checked.
		super.checkElement();
		checkChildren();
	}

	/**
	 * This returns null until an extensionService child has been processed.
	 */
	public IExtensionServiceElementDescriptor<IRepositoryVerifier> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}	

	private void printExtensionServiceElementDescriptorOn(StringBuffer buffer) {
		Object value = getExtensionServiceElementDescriptor();
		printOn(buffer, "extensionService", value); //$NON-NLS-1$
	}

	protected void printOn(StringBuffer buffer) {
		super.printOn(buffer);
		printExtensionServiceElementDescriptorOn(buffer);
	}

	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Names match case-insensitively, and a later matching child would replace an earlier one.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			// The descriptor is bound to IRepositoryVerifier.class, so its implementation is typed
			// as a verifier.
			IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor = new ExtensionServiceElementDescriptor<IRepositoryVerifier>(child, IRepositoryVerifier.class);
			setExtensionServiceElementDescriptor(descriptor);
		}
		else {
			super.processChild(child);
		}
	}	

	private void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor) {
		this.extensionServiceElementDescriptor = descriptor;
	}
}
