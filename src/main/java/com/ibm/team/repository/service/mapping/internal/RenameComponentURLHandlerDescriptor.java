/*
 * Wraps a configuration element named renameComponentURLHandler. While its children are processed,
 * it keeps a descriptor for the nested extensionService child, typed to
 * IRenameComponentURLHandler. Other children are handled by the superclass, and the kept
 * descriptor is reached through the public getter and setter.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.mapping.IRenameComponentURLHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor used to add IRenameComponentURLHandler instances through extensions plugins.xml.
 */
public class RenameComponentURLHandlerDescriptor extends AbstractElementDescriptor {
	/**
	 * Element name passed to the superclass constructor together with the configuration element.
	 */
	public static final String ELEMENT = "renameComponentURLHandler";

	/**
	 * Null until an extensionService child is processed; each such child replaces the previous
	 * one, so the last one wins.
	 */
	private IExtensionServiceElementDescriptor<IRenameComponentURLHandler> extensionServiceElementDescriptor;

	public RenameComponentURLHandlerDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	@Override
	protected void initialize() {
		// Adds nothing to the superclass initialization.
		super.initialize();
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// The match is exact and case-sensitive; any other child name falls through to the
		// superclass.
		if (name.equals("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IRenameComponentURLHandler> descriptor = new ExtensionServiceElementDescriptor<IRenameComponentURLHandler>(child, IRenameComponentURLHandler.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(child);
		}
	}

	/**
	 * @return the extensionServiceElementDescriptor
	 */
	public IExtensionServiceElementDescriptor<IRenameComponentURLHandler> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	/**
	 * @param extensionServiceElementDescriptor the extensionServiceElementDescriptor to set
	 */
	public void setExtensionServiceElementDescriptor(IExtensionServiceElementDescriptor<IRenameComponentURLHandler> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

}
