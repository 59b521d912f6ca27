package com.ibm.team.enterprise.ibmi.build.common;

/**
 * Supplies IBMi build plugin constants
 */
public interface IBuildConstants {

	/**
     * Copyright statement
     */

	public static final String copyright =
        "(c) Copyright Sample Corp 2009."; //$NON-NLS-1$
	
	
	/**
	 * The delimiter used to separate multiple name-value pair of a property. 
	 * This is for the case when a process attachment contains a property that is a collection of name-value pair. 
	 * e.g. 'Team Project Load Directory' containes the mapping of the project, the virtual member, and the local directory path  
	 * 
	 */
	public static final String PROJECT_BUILD_PROPERTY_DELIMITER = ";;";
	
	/**
	 * The delimiter between name and value of a name-value pair. 
	 * 
	 */
	public static final String PROJECT_BUILD_PROPERTY_NAME_VALUE_DELIMITER = "=";
	
	/**
	 * The default master file name
	 */
	public static final String MASTER_FILE = "master.xml"; //$NON-NLS-1$
	
	/**
	 * The IBMi build metadata folder name
	 */
	public static final String IBMI_METADATA_FOLDER_NAME =  ".ibmi"; //$NON-NLS-1$
	
	/**
	 * The name of the generated ant script
	 */
	public static final String GENERATED_ANT_SCRIPT_FILE_NAME = "build.xml"; //$NON-NLS-1$
	
	/**
	 * The build properties file name
	 */
	public static final String BUILD_PROPERTIES_FILE_NAME = "build.properties"; //$NON-NLS-1$
	
	/**
	 * the build definition IBuild file name
	 */
	public static final String IBUILD_FILE_NAME = ".ibuild";
	
	

}
