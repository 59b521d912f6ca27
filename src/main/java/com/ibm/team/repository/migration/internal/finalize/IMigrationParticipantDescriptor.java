package com.ibm.team.repository.migration.internal.finalize;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.finalize.IMigrationParticipant;

/**
 * Describes a "finalizeMigrationParticipant" extension: its name, and the service that implements
 * the participant.
 */
public interface IMigrationParticipantDescriptor {

	String getNameAttribute();

	IExtensionServiceElementDescriptor<IMigrationParticipant> getExtensionServiceElementDescriptor();
}
