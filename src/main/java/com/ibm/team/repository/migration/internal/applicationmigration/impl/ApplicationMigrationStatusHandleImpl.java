package com.ibm.team.repository.migration.internal.applicationmigration.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Application Migration Status Handle</b></em>'.
 */
public class ApplicationMigrationStatusHandleImpl extends SimpleItemHandleImpl implements ApplicationMigrationStatusHandle {
	/**
	 * Bit field of the attribute set flags.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Protected, so instances come from
	 * ApplicationmigrationFactoryImpl.createApplicationMigrationStatusHandle rather than direct
	 * construction.
	 */
	protected ApplicationMigrationStatusHandleImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Reflective feature access resolves through this class, so it must stay the handle
		// literal and not the status literal.
		return ApplicationmigrationPackage.Literals.APPLICATION_MIGRATION_STATUS_HANDLE;
	}

} //ApplicationMigrationStatusHandleImpl
