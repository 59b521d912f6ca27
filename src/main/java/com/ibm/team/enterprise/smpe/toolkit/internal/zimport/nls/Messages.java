/*
 * Holds the import tool's localized message texts as public static String fields, which Eclipse
 * NLS fills in from the properties bundle named by BUNDLE_NAME. Each field is linked to the bundle
 * key with the same name, so renaming a field or a key breaks that link. The fields are grouped by
 * use: object-file argument checks, required-property errors, component status, password errors,
 * login and process-area errors, and extract status. Callers read the static fields directly.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * NLS resolves this base name like a class name, so the texts come from messages.properties,
	 * or its locale-specific variants, in the nls package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.toolkit.internal.zimport.nls.messages"; //$NON-NLS-1$
	
	//----------------------------------------------------
	//	Messages for import objects files
	//----------------------------------------------------
	public static String	ZIM_INVALID_OBJECTS_ARG_LINE;
	public static String	ZIM_INVALID_OBJECTS_ARG_LINE_EMPTY;
	public static String	ZIM_INVALID_OBJECTS_ARG_TYPE;
	public static String	ZIM_INVALID_OBJECTS_COMP;
	public static String	ZIM_INVALID_OBJECTS_FMID;
	public static String	ZIM_INVALID_OBJECTS_TYPE;
	
	//----------------------------------------------------
	//	Error messages for required properties
	//----------------------------------------------------
	public static String	ZIM_REQUIRED_FILE;
	public static String	ZIM_REQUIRED_FUNCTION;
	
	public static String	ZIM_REQUIRED_PASSWORD;
	
	public static String	ZIM_REQUIRED_RTCCOMPONENTS;
	public static String	ZIM_REQUIRED_RTCPASSWORD;
	public static String	ZIM_REQUIRED_RTCPROCESSAREA;
	public static String	ZIM_REQUIRED_RTCSCMTOOL;
	public static String	ZIM_REQUIRED_RTCSERVER;
	public static String	ZIM_REQUIRED_RTCSTREAM;
	public static String	ZIM_REQUIRED_RTCUSER;
	public static String	ZIM_REQUIRED_RTCWORKSPACE;
	
	public static String	ZIM_REQUIRED_ZOSCODEPAGE;
	public static String	ZIM_REQUIRED_ZOSDATASET;
	public static String	ZIM_REQUIRED_ZOSHOST;
	public static String	ZIM_REQUIRED_ZOSLIBRARY;
	public static String	ZIM_REQUIRED_ZOSMEMBER;
	public static String	ZIM_REQUIRED_ZOSLANGUAGEXML;
	public static String	ZIM_REQUIRED_ZOSOBJECTSFILE;
	public static String	ZIM_REQUIRED_ZOSPASSWORD;
	public static String	ZIM_REQUIRED_ZOSUSER;
	
	public static String	ZIM_REQUIRED_ZVMCODEPAGE;
	public static String	ZIM_REQUIRED_ZVMDISK;
	public static String	ZIM_REQUIRED_ZVMFILENAME;
	public static String	ZIM_REQUIRED_ZVMFILETYPE;
	public static String	ZIM_REQUIRED_ZVMHOST;
	public static String	ZIM_REQUIRED_ZVMLANGUAGEXML;
	public static String	ZIM_REQUIRED_ZVMOBJECTSDISK;
	public static String	ZIM_REQUIRED_ZVMPASSWORD;
	public static String	ZIM_REQUIRED_ZVMPRODUCTBASE;
	public static String	ZIM_REQUIRED_ZVMPRODUCTDISK;
	public static String	ZIM_REQUIRED_ZVMRELEASE;
	public static String	ZIM_REQUIRED_ZVMUSER;
	
	//----------------------------------------------------
	//	Status messages for components
	//----------------------------------------------------
	public static String	ZIM_STATUS_IGNORE_COMPONENT;
	public static String	ZIM_STATUS_UNREFERENCED_COMPONENT;
	
	//-----------------------------------------------------
	//	Error messages for passwords
	//-----------------------------------------------------
	public static String ZIP_ERROR_NOPASSWORD;
	
	//-----------------------------------------------------
	//	Error messages for login and process area
	//-----------------------------------------------------
	public static String ZIR_ERROR_LOGIN;
	/**
	 * This group and the password group above use the ZIR_ and ZIP_ prefixes instead of ZIM_.
	 * Field names are the bundle keys, so the properties file must use the same prefixes.
	 */
	public static String ZIR_ERROR_PROCESSAREA;

	//-----------------------------------------------------
	//	Status messages from extract
	//-----------------------------------------------------
	public static String ZIM_EXTRACT_COMPLETED;
	public static String ZIM_EXTRACT_CURRENT_FAILED;
	public static String ZIM_EXTRACT_CURRENT_WORKED;
	public static String ZIM_EXTRACT_FAILED_ASCE;
	public static String ZIM_EXTRACT_FAILED_ASCI;
	public static String ZIM_EXTRACT_FAILED_BINE;
	public static String ZIM_EXTRACT_FAILED_BINI;
	public static String ZIM_EXTRACT_FAILED_CWDE;
	public static String ZIM_EXTRACT_FAILED_CWDI;
	public static String ZIM_EXTRACT_FAILED_LBWE;
	public static String ZIM_EXTRACT_FAILED_LOSE;
	public static String ZIM_EXTRACT_FAILED_LOSI;
	public static String ZIM_EXTRACT_FAILED_OSWE;
	public static String ZIM_EXTRACT_FAILED_RFSE;
	public static String ZIM_EXTRACT_FAILED_RFSI;
	public static String ZIM_EXTRACT_FINAL_FAILED;
	public static String ZIM_EXTRACT_FINAL_OBJECT;
	public static String ZIM_EXTRACT_FINAL_WORKED;
	public static String ZIM_EXTRACT_SUBMITTED;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * No instances are created. Java runs the static block that loads the bundle when the class is
	 * first initialized, before any outside read of a field.
	 */
	private Messages() {}

}
