package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;

/**
 * Describes a "datamigrationHandler" extension: its name and id, and the service that implements
 * the handler.
 */
public interface IDataMigrationHandlerDescriptor {

	IExtensionServiceElementDescriptor<IDataMigrationHandler> getExtensionServiceElementDescriptor();

	String getNameAttribute();

	String getIdAttribute();
}
