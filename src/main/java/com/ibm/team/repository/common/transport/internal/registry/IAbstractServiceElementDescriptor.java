package com.ibm.team.repository.common.transport.internal.registry;

/**
 * What the descriptors of service providers and extension services have in common: the component
 * they belong to, the class that implements them, and their prerequisites.
 */
public interface IAbstractServiceElementDescriptor {

	String getComponentIdAttribute();

	String getImplementationClassAttribute();

	IPrerequisitesElementDescriptor getPrerequisitesElementDescriptor();
}
