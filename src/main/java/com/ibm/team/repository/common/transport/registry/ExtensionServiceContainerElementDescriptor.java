/*
 * Abstract descriptor that routes each child configuration element by name: a child named
 * "extensionService" (matched ignoring case) becomes a service descriptor built by the subclass's
 * factory, and every other child goes to doProcessChild. A listener attached to that service
 * descriptor copies its activated and deactivated events into a flag, so isActivated reports the
 * service's current state without querying it.
 */
package com.ibm.team.repository.common.transport.registry;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public abstract class ExtensionServiceContainerElementDescriptor<T> extends
		AbstractElementDescriptor {

	/**
	 * Stays false until the service descriptor reports activation.
	 */
	private boolean activated = false;

	/**
	 * Null until an extensionService child is processed; a later such child replaces it.
	 */
	private IExtensionServiceElementDescriptor<T> serviceDescriptor;

	protected ExtensionServiceContainerElementDescriptor(
			IConfigurationElement configElement, String parentId) {
		super(configElement, parentId);
	}

	/**
	 * Final, so subclasses extend handling only through doProcessChild and cannot skip the
	 * extensionService routing.
	 */
	@Override
	protected final void processChild(IConfigurationElement configElement) {
		String name = configElement.getName();
		if (name.equalsIgnoreCase(IExtensionServiceElementDescriptor.ELEMENT)) {
			processExtensionServiceElement(configElement);
		} else {
			doProcessChild(configElement);
		}
	}

	/**
	 * By default, delegates to the superclass's generic child handling.
	 */
	protected void doProcessChild(IConfigurationElement configElement) {
		super.processChild(configElement);
	}

	private void processExtensionServiceElement(
			IConfigurationElement configElement) {
		serviceDescriptor = createExtensionServiceElementDescriptor(configElement);
		// Each processed child gets its own listener, and all of them write the same flag.
		IExtensionServiceElementDescriptorListener listener = new IExtensionServiceElementDescriptorListener() {
			public void activated(IExtensionServiceElementDescriptor descriptor) {
				activated = true;
			}

			public void deactivated(IExtensionServiceElementDescriptor descriptor) {
				activated = false;
			}
		};
		serviceDescriptor.addListener(listener);
	}

	protected abstract IExtensionServiceElementDescriptor<T> createExtensionServiceElementDescriptor(
			IConfigurationElement configElement);

	public boolean isActivated() {
		return activated;
	}

	public IExtensionServiceElementDescriptor<T> getExtensionServiceElementDescriptor() {
		return serviceDescriptor;
	}

}
