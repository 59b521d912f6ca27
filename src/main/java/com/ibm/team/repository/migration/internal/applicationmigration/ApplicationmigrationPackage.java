/*
 * Holds the EMF metadata for the application migration model: the namespace, the classifier and
 * feature IDs, and accessors that return the EClass, EAttribute and EEnum objects for the status
 * item, its handle and facades, the status DTO and the state enum. eINSTANCE comes from
 * ApplicationmigrationPackageImpl.init(), and Literals reads its constants from that instance.
 */
package com.ibm.team.repository.migration.internal.applicationmigration;

import com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationmigrationPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;

public interface ApplicationmigrationPackage extends EPackage {
	String eNAME = "applicationmigration";

	String eNS_URI = "com.ibm.team.applicationmigration";

	String eNS_PREFIX = "applicationmigration";

	ApplicationmigrationPackage eINSTANCE = ApplicationmigrationPackageImpl.init();

	/**
	 * Classifier IDs are numbered across the package: status 0, handle 1, handle facade 2, status
	 * facade 3, DTO 4, state enum 5.
	 */
	int APPLICATION_MIGRATION_STATUS = 0;

	/**
	 * Feature IDs 0 to 16 come before the class's own attributes, so application id starts at 17.
	 * Inserting a feature here would shift every later ID and its feature count.
	 */
	int APPLICATION_MIGRATION_STATUS__STATE_ID = 0;

	int APPLICATION_MIGRATION_STATUS__ITEM_ID = 1;

	int APPLICATION_MIGRATION_STATUS__ORIGIN = 2;

	int APPLICATION_MIGRATION_STATUS__IMMUTABLE = 3;

	int APPLICATION_MIGRATION_STATUS__CONTEXT_ID = 4;

	int APPLICATION_MIGRATION_STATUS__MODIFIED = 5;

	int APPLICATION_MIGRATION_STATUS__MODIFIED_BY = 6;

	int APPLICATION_MIGRATION_STATUS__WORKING_COPY = 7;

	int APPLICATION_MIGRATION_STATUS__STRING_EXTENSIONS = 8;

	int APPLICATION_MIGRATION_STATUS__INT_EXTENSIONS = 9;

	int APPLICATION_MIGRATION_STATUS__BOOLEAN_EXTENSIONS = 10;

	int APPLICATION_MIGRATION_STATUS__TIMESTAMP_EXTENSIONS = 11;

	int APPLICATION_MIGRATION_STATUS__LONG_EXTENSIONS = 12;

	int APPLICATION_MIGRATION_STATUS__LARGE_STRING_EXTENSIONS = 13;

	int APPLICATION_MIGRATION_STATUS__MEDIUM_STRING_EXTENSIONS = 14;

	int APPLICATION_MIGRATION_STATUS__BIG_DECIMAL_EXTENSIONS = 15;

	int APPLICATION_MIGRATION_STATUS__PREDECESSOR = 16;

	/**
	 * The five model attributes use IDs 17 to 21, in the same order as the accessors in
	 * ApplicationMigrationStatus.
	 */
	int APPLICATION_MIGRATION_STATUS__APPLICATION_ID = 17;

	int APPLICATION_MIGRATION_STATUS__APPLICATION_NAME = 18;

	int APPLICATION_MIGRATION_STATUS__MIGRATION_STATE = 19;

	int APPLICATION_MIGRATION_STATUS__ERRORS = 20;

	int APPLICATION_MIGRATION_STATUS__START_TIME = 21;

	/**
	 * A feature count is one past the highest feature ID: START_TIME is 21, so the count is 22.
	 */
	int APPLICATION_MIGRATION_STATUS_FEATURE_COUNT = 22;

	int APPLICATION_MIGRATION_STATUS_HANDLE = 1;

	int APPLICATION_MIGRATION_STATUS_HANDLE__STATE_ID = 0;

	int APPLICATION_MIGRATION_STATUS_HANDLE__ITEM_ID = 1;

	int APPLICATION_MIGRATION_STATUS_HANDLE__ORIGIN = 2;

	int APPLICATION_MIGRATION_STATUS_HANDLE__IMMUTABLE = 3;

	/**
	 * The handle carries only IDs 0 to 3, so its count is 4.
	 */
	int APPLICATION_MIGRATION_STATUS_HANDLE_FEATURE_COUNT = 4;

	int APPLICATION_MIGRATION_STATUS_HANDLE_FACADE = 2;

	/**
	 * Both facades declare no features of their own.
	 */
	int APPLICATION_MIGRATION_STATUS_HANDLE_FACADE_FEATURE_COUNT = 0;

	int APPLICATION_MIGRATION_STATUS_FACADE = 3;

	int APPLICATION_MIGRATION_STATUS_FACADE_FEATURE_COUNT = 0;
	
	int MIGRATION_STATUS_DTO = 4;

	/**
	 * DTO feature IDs restart at 0. The five features 0 to 4 give a count of 5.
	 */
	int MIGRATION_STATUS_DTO__INTERNAL_ID = 0;

	int MIGRATION_STATUS_DTO__APPLICATION_NAME = 1;

	int MIGRATION_STATUS_DTO__STATE = 2;

	int MIGRATION_STATUS_DTO__ERRORS = 3;

	int MIGRATION_STATUS_DTO__START_TIME = 4;

	int MIGRATION_STATUS_DTO_FEATURE_COUNT = 5;

	/**
	 * The enum is a classifier with no features, so it has no feature count.
	 */
	int MIGRATION_STATE = 5;
	/**
	 * Each accessor returns the model object for the matching ID above. Callers that need metadata
	 * at runtime use these, or the Literals constants.
	 */
	EClass getApplicationMigrationStatus();

	EAttribute getApplicationMigrationStatus_ApplicationId();

	EAttribute getApplicationMigrationStatus_ApplicationName();

	EAttribute getApplicationMigrationStatus_MigrationState();

	EAttribute getApplicationMigrationStatus_Errors();

	EAttribute getApplicationMigrationStatus_StartTime();

	EClass getApplicationMigrationStatusHandle();

	EClass getApplicationMigrationStatusHandleFacade();

	EClass getApplicationMigrationStatusFacade();
	
	EClass getMigrationStatusDTO();

	EAttribute getMigrationStatusDTO_ApplicationName();

	EAttribute getMigrationStatusDTO_State();

	EAttribute getMigrationStatusDTO_Errors();

	EAttribute getMigrationStatusDTO_StartTime();
	
	EEnum getMigrationState();

	ApplicationmigrationFactory getApplicationmigrationFactory();

	/**
	 * These constants are evaluated from eINSTANCE when Literals is first used, so package
	 * initialization must succeed before any of them is read.
	 */
	public interface Literals {
		EClass APPLICATION_MIGRATION_STATUS = eINSTANCE.getApplicationMigrationStatus();
		EAttribute APPLICATION_MIGRATION_STATUS__APPLICATION_ID = eINSTANCE.getApplicationMigrationStatus_ApplicationId();
		EAttribute APPLICATION_MIGRATION_STATUS__APPLICATION_NAME = eINSTANCE.getApplicationMigrationStatus_ApplicationName();
		EAttribute APPLICATION_MIGRATION_STATUS__MIGRATION_STATE = eINSTANCE.getApplicationMigrationStatus_MigrationState();
		EAttribute APPLICATION_MIGRATION_STATUS__ERRORS = eINSTANCE.getApplicationMigrationStatus_Errors();
		EAttribute APPLICATION_MIGRATION_STATUS__START_TIME = eINSTANCE.getApplicationMigrationStatus_StartTime();
		EClass APPLICATION_MIGRATION_STATUS_HANDLE = eINSTANCE.getApplicationMigrationStatusHandle();
		EClass APPLICATION_MIGRATION_STATUS_HANDLE_FACADE = eINSTANCE.getApplicationMigrationStatusHandleFacade();
		EClass APPLICATION_MIGRATION_STATUS_FACADE = eINSTANCE.getApplicationMigrationStatusFacade();
		
		EClass MIGRATION_STATUS_DTO = eINSTANCE.getMigrationStatusDTO();
		EAttribute MIGRATION_STATUS_DTO__APPLICATION_NAME = eINSTANCE.getMigrationStatusDTO_ApplicationName();
		EAttribute MIGRATION_STATUS_DTO__STATE = eINSTANCE.getMigrationStatusDTO_State();
		EAttribute MIGRATION_STATUS_DTO__ERRORS = eINSTANCE.getMigrationStatusDTO_Errors();
		EAttribute MIGRATION_STATUS_DTO__START_TIME = eINSTANCE.getMigrationStatusDTO_StartTime();
		
		EEnum MIGRATION_STATE = eINSTANCE.getMigrationState();
	}
}
