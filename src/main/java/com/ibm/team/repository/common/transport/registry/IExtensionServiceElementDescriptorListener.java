package com.ibm.team.repository.common.transport.registry;

/**
 * Is told when an extension service is activated and deactivated.
 *
 * @param <T> the type of the service
 */
public interface IExtensionServiceElementDescriptorListener<T> {

	void activated(IExtensionServiceElementDescriptor<T> descriptor);

	void deactivated(IExtensionServiceElementDescriptor<T> descriptor);
}
