package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;

/**
 * Describes a "migrationHandler" element of the "migration" extension point: the handler's name,
 * the package URI of the model it migrates, the model version it migrates from, and the service
 * that implements the handler.
 */
public interface IMigrationHandlerDescriptor {

	IExtensionServiceElementDescriptor<IMigrationHandler> getExtensionServiceElementDescriptor();

	String getNameAttribute();

	String getPackageUriAttribute();

	String getMigrateFromVersionAttribute();
}
