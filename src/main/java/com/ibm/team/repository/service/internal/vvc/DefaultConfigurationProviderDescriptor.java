/*
 * Describes one defaultConfigurationProvider extension element and wraps its nested
 * extensionService child in an ExtensionServiceElementDescriptor for
 * IDefaultConfigurationProvider. processChild captures that child as it is visited. checkElement
 * also requires exactly one child. getIdAttribute gives the key under which the registry stores
 * the descriptor.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.vvc.IDefaultConfigurationProvider;

import org.eclipse.core.runtime.IConfigurationElement;

public class DefaultConfigurationProviderDescriptor extends
		AbstractElementDescriptor {

	public static final String DEFAULT_ID = "DefaultConfigurationProviderDescriptor.default"; //$NON-NLS-1$
	
	private static final String NAME = "defaultConfigurationProvider"; //$NON-NLS-1$
	private static final String ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	
	/**
	 * Stays null until processChild sees an extensionService child.
	 */
	private IExtensionServiceElementDescriptor<IDefaultConfigurationProvider> serviceDescriptor;
	
	protected DefaultConfigurationProviderDescriptor(IConfigurationElement config) {
		super(config, NAME);
	}

	public IExtensionServiceElementDescriptor<IDefaultConfigurationProvider> getExtensionServiceElementDescriptor() {
		return serviceDescriptor;
	}
	
	public String getIdAttribute() {
		String id = getAttribute(ID_ATTRIBUTE);
		// A missing id attribute maps to DEFAULT_ID, which is the id that the registry's
		// no-argument getProvider looks up.
		return id == null ? DEFAULT_ID : id;
	}


	@Override
	protected void checkElement() {
		super.checkElement();
		checkChildren();
	}

	@Override
	protected void processChild(IConfigurationElement childElement) {
		String name = childElement.getName();
		// The name match ignores case, so a child named ExtensionService also counts; any other
		// child goes to the base class's handling.
		if (name.equalsIgnoreCase("extensionService")) { //$NON-NLS-1$
			processExtensionServiceElementDescriptor(childElement);	
		} else {
			super.processChild(childElement);
		}
	}	

	private void checkChildren() {
		int num = getNumberOfChildren();
		// Zero children and several children both fail with an IllegalArgumentException that names
		// the bundle and the element, for example when an element declares two extensionService
		// entries.
		if (num == 1)
			return;
		
		String pattern = "The bundle \"{0}\" has a <{1}> element that does not contain exactly one nested <{2}> element"; //$NON-NLS-1$
		String bn = getBundleSymbolicName();
		String en = getElementName();
		String en2 = "extensionService"; //$NON-NLS-1$
		String message = NLS.bind(pattern, bn, en, en2);
		throw new IllegalArgumentException(message);
	}

	private void processExtensionServiceElementDescriptor(
			IConfigurationElement childElement) {
		this.serviceDescriptor = new ExtensionServiceElementDescriptor<IDefaultConfigurationProvider>(childElement,  IDefaultConfigurationProvider.class);

	}
}
