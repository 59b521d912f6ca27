/*
 * Wraps one vvcEventHandler configuration element. The element and its expected name go to the
 * superclass constructor, and child elements are handed to processChild. An extensionService child
 * becomes a descriptor typed to IEventHandler, which the registry reader later starts, stops and
 * asks for the handler implementation. Any other child is left to the superclass.
 */
package com.ibm.team.repository.service.vvc.sdk.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.vvc.sdk.IEventHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Describes a vvcEventHandler extension element and holds the
 * descriptor of its extensionService child, which provides the
 * IEventHandler implementation.
 */
public class VVCEventHandlerDescriptor extends AbstractElementDescriptor {

	/**
	 * Element name passed to the superclass constructor together with each configuration element.
	 */
	public static final String ELEMENT= "vvcEventHandler"; //$NON-NLS-1$
	
	private IExtensionServiceElementDescriptor<IEventHandler> extensionServiceElementDescriptor;

	public VVCEventHandlerDescriptor(IConfigurationElement configurationElement) {
		super(configurationElement, ELEMENT);
	}

	protected void initialize() {
		super.initialize();
	}
	
	protected void processChild(IConfigurationElement element) {
		String name= element.getName();
		// Each extensionService child replaces the descriptor stored by an earlier one, so only
		// the last one processed is kept.
		if (name.equals("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IEventHandler> extensionService= 
				new ExtensionServiceElementDescriptor<IEventHandler>(element, IEventHandler.class);
			setExtensionServiceElementDescriptor(extensionService);
		}
		else {
			super.processChild(element);
		}
	}

	/**
	 * Returns null when no extensionService child has been processed.
	 */
	public IExtensionServiceElementDescriptor<IEventHandler> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	public void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IEventHandler> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}
}
