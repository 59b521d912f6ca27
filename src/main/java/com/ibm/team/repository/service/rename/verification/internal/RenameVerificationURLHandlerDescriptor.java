/*
 * Wraps a verificationURLHandler configuration element. As the base class processes child
 * elements, an extensionService child is turned into an ExtensionServiceElementDescriptor typed to
 * IRenameVerificationURLHandler, and any other child is left to the base class. The registry
 * reader uses this to start, stop and obtain the handler.
 */
package com.ibm.team.repository.service.rename.verification.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.rename.verification.IRenameVerificationURLHandler;

import org.eclipse.core.runtime.IConfigurationElement;

public class RenameVerificationURLHandlerDescriptor extends AbstractElementDescriptor{

	public static final String ELEMENT = "verificationURLHandler";

	/**
	 * Null until an extensionService child has been processed; a later such child replaces an
	 * earlier one.
	 */
	private IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> extensionServiceElementDescriptor;

	public RenameVerificationURLHandlerDescriptor(IConfigurationElement configurationElement) {
		super(configurationElement, ELEMENT);
	}

	@Override
	protected void initialize() {
		// Adds nothing to the base initialization.
		super.initialize();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		if (name.equals("extensionService")) {
			// ExtensionServiceElementDescriptor is created without type arguments, hence the
			// unchecked cast to the handler-typed interface.
			IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> descriptor = (IExtensionServiceElementDescriptor<IRenameVerificationURLHandler>) new ExtensionServiceElementDescriptor(child, IRenameVerificationURLHandler.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(child);
		}
	}

	public IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	public void setExtensionServiceElementDescriptor(
		IExtensionServiceElementDescriptor<IRenameVerificationURLHandler> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

}
