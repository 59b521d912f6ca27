package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.migration.internal.impl.IPreAddTablesMigrationHandler;

/**
 * Describes a "preAddTablesMigrationHandler" extension: its name, the URI of the package it
 * migrates, and the service that implements the handler.
 */
public interface IPreAddTablesMigrationHandlerDescriptor {

	String getNameAttribute();

	String getPackageUriAttribute();

	IExtensionServiceElementDescriptor<IPreAddTablesMigrationHandler> getExtensionServiceElementDescriptor();
}
