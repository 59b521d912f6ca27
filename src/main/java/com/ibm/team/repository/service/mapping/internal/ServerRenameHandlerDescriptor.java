/*
 * Describes one serverRenameHandler extension element. Initialization records its optional name
 * attribute, and child processing turns an extensionService child into a descriptor typed to
 * IServerRenameEventHandler. ServerRenameHandlerRegistry creates these descriptors, starts and
 * stops the kept extension service descriptor, and applies the recorded name to each handler it
 * resolves.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.mapping.IServerRenameEventHandler;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for IServerRenameEventHandler extenders
 */
public class ServerRenameHandlerDescriptor extends AbstractElementDescriptor {

	/**
	 * May be null, because checkElement adds no requirement for the name attribute.
	 */
	private String nameAttribute;
	/**
	 * Null until an extensionService child is processed; each such child replaces the previous
	 * one.
	 */
	private IExtensionServiceElementDescriptor<IServerRenameEventHandler> extensionServiceElementDescriptor;

	private static final String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	public static final String ELEMENT = "serverRenameHandler"; //$NON-NLS-1$

	public ServerRenameHandlerDescriptor(IConfigurationElement element) {
		super(element, ELEMENT);
	}

	@Override
	protected void initialize() {
		super.initialize();
		// Stored as returned, so a missing attribute leaves the name null.
		setNameAttribute(getAttribute(NAME_ATTRIBUTE));
	}

	@Override
	protected void checkElement() {
		// No extra check is added, so an element without a name attribute is still accepted.
		super.checkElement();
		// naming attributes are optional
	}

	@Override
	protected void processChild(IConfigurationElement child) {
		String name = child.getName();
		// Exact, case-sensitive match; every other child name is handled by the superclass.
		if (name.equals("extensionService")) { //$NON-NLS-1$
			IExtensionServiceElementDescriptor<IServerRenameEventHandler> descriptor = new ExtensionServiceElementDescriptor<IServerRenameEventHandler>(
					child, IServerRenameEventHandler.class);
			setExtensionServiceElementDescriptor(descriptor);
		} else {
			super.processChild(child);
		}
	}

	/**
	 * @return the extensionServiceElementDescriptor
	 */
	public IExtensionServiceElementDescriptor<IServerRenameEventHandler> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	/**
	 * @param extensionServiceElementDescriptor
	 *            the extensionServiceElementDescriptor to set
	 */
	public void setExtensionServiceElementDescriptor(
			IExtensionServiceElementDescriptor<IServerRenameEventHandler> extensionServiceElementDescriptor) {
		this.extensionServiceElementDescriptor = extensionServiceElementDescriptor;
	}

	/**
	 * @param nameAttribute
	 */
	private void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	public String getNameAttribute() {
		return nameAttribute;
	}
}
