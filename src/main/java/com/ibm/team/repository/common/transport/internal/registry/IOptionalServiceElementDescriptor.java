package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Describes a service that a service provider uses when it is there.
 */
public interface IOptionalServiceElementDescriptor extends IPrerequisiteServiceElementDescriptor {
}
