package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Describes a service that a service provider cannot do without.
 */
public interface IRequiredServiceElementDescriptor extends IPrerequisiteServiceElementDescriptor {
}
