/*
 * Declares the localized texts of the ReqPro migration code as public String instance fields, with
 * the bundle's base name in a public constant. Unlike the classic Eclipse NLS pattern, there is no
 * static block calling NLS.initializeMessages, so this class loads nothing by itself. Each field
 * stays null until an object of the class has had it filled.
 */
package com.ibm.rdm.fronting.server.rrs.migration.reqpro;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(ReqproMigrationMessages.class).
 */
public class ReqproMigrationMessages extends NLS {

	/**
	 * Base name of the properties bundle, fully qualified and without a locale suffix or file
	 * extension; it is public so that code outside this class can locate the bundle.
	 */
	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.rrs.migration.reqpro.reqproMigrationMessages"; //$NON-NLS-1$

	/**
	 * Private, so no other class can call new on it; objects can only be made inside the class or
	 * by reflection.
	 */
	private ReqproMigrationMessages() {
	}

	/**
	 * These are non-final instance fields that default to null, so any text reads as null on an
	 * object whose fields were not filled from the bundle.
	 */
	public String Error_Creating_Project_Doc;
	public String Error_Reading_Package_Contents;
	public String ReqProMigrationServiceInternal_11;
	public String ReqProMigrationServiceInternal_12;
	public String ReqProMigrationServiceInternal_2;
	public String ReqProMigrationServiceInternal_23;
	public String ReqProMigrationServiceInternal_29;
	public String ReqProMigrationServiceInternal_3;
	public String ReqProMigrationServiceInternal_30;
	public String ReqProMigrationServiceInternal_31;
	public String ReqProMigrationServiceInternal_32;
	public String ReqProMigrationServiceInternal_33;
	public String ReqProMigrationServiceInternal_35;
	public String ReqProMigrationServiceInternal_36;
	public String ReqProMigrationServiceInternal_42;
	public String ReqProMigrationServiceInternal_49;
	public String ReqProMigrationServiceInternal_50;
	public String ReqProMigrationServiceInternal_51;
	public String ReqProMigrationServiceInternal_52;
	public String ReqProMigrationServiceInternal_6;
	public String ReqProMigrationServiceInternal_67;
	public String ReqProMigrationServiceInternal_74;
	public String ReqProMigrationServiceInternal_75;
	public String ReqProMigrationServiceInternal_8;
	public String ReqProMigrationServiceInternal_9;
	public String ReqProMigrationSummary_13;
	public String ReqProMigrationUserGroup_1;
	public String ReqProPerformMigrationCommand_1;
	public String ReqProPerformMigrationCommand_18;
	public String ReqProPerformMigrationCommand_2;
	public String ReqProPerformMigrationCommand_20;
	public String ReqProPerformMigrationCommand_29;
	public String ReqProPerformMigrationCommand_34;
	public String ReqProPerformMigrationCommand_36;
	public String ReqProPerformMigrationCommand_37;
	public String ReqProPerformMigrationCommand_7;
}
