package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.IComponentPermissionParticipant;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Descriptor for an element of the componentPermissionParticipant extension point: its
 * extensionService child names the participant's implementation class and the component it
 * serves.
 *
 * @see ComponentPermissionParticipantRegistry
 */
public class ComponentPermissionParticipantDescriptor extends AbstractElementDescriptor {

	/** The element being described. */
	public final static String ELEMENT = "componentPermissionParticipant"; //$NON-NLS-1$

	private static final String EXTENSION_SERVICE_ELEMENT = "extensionService"; //$NON-NLS-1$

	private IExtensionServiceElementDescriptor<IComponentPermissionParticipant> extensionServiceElementDescriptor;

	public ComponentPermissionParticipantDescriptor(IConfigurationElement config) {
		super(config, ELEMENT);
	}

	@Override
	protected void processChild(IConfigurationElement config) {
		if (config.getName().equals(EXTENSION_SERVICE_ELEMENT)) {
			extensionServiceElementDescriptor = new ExtensionServiceElementDescriptor<IComponentPermissionParticipant>(config, IComponentPermissionParticipant.class);
		} else {
			super.processChild(config);
		}
	}

	/**
	 * The registry starts the participant's service and keys it by component, so the element
	 * must have its extensionService child.
	 */
	@Override
	protected void checkElement() {
		super.checkElement();
		if (extensionServiceElementDescriptor == null) {
			throw new IllegalArgumentException("A <" + ELEMENT + "> element must have an <" + EXTENSION_SERVICE_ELEMENT + "> child"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	public IExtensionServiceElementDescriptor<IComponentPermissionParticipant> getExtensionServiceElementDescriptor() {
		return extensionServiceElementDescriptor;
	}

	/**
	 * The component whose items the participant decides on: the componentId of the
	 * extensionService child.
	 */
	public String getComponentIdAttribute() {
		return extensionServiceElementDescriptor.getComponentIdAttribute();
	}
}
