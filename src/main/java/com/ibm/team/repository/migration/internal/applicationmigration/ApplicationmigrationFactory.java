/*
 * Creates the model's status item, its handle and the status DTO. eINSTANCE is filled by
 * ApplicationmigrationFactoryImpl.init() when the interface is initialized, and
 * getApplicationmigrationPackage leads back to the model metadata.
 */
package com.ibm.team.repository.migration.internal.applicationmigration;

import com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationmigrationFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ApplicationmigrationFactory extends EFactory {
	ApplicationmigrationFactory eINSTANCE = ApplicationmigrationFactoryImpl.init();

	ApplicationMigrationStatus createApplicationMigrationStatus();

	ApplicationMigrationStatusHandle createApplicationMigrationStatusHandle();
	MigrationStatusDTO createMigrationStatusDTO();
	ApplicationmigrationPackage getApplicationmigrationPackage();
}
