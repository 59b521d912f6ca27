/*
 * Shared string constants reachable by name from any code that implements or imports this
 * interface. They are grouped as three dotted identifiers for a system and two variables, a set of
 * folder names, and three resource kind names.
 */
package com.ibm.team.enterprise.smpe.common;

/**
 * Common packaging project constants.
 * 
 */
public interface IPackagingProjectConstants {

	public static final String SYSTEM_TEST = "com.ibm.team.enterprise.smpe.ui.system.zPackagingTesting";
	
	public static final String VARIABLE_ACTIVE = "com.ibm.team.enterprise.smpe.ui.variable.zPackagingActive";
	
	public static final String VARIABLE_INTERNAL = "com.ibm.team.enterprise.smpe.ui.variable.zPackagingInternal";
	
	/**
	 * Plain single-segment folder names that contain no path separators.
	 */
	public static final String FOLDER_BUILDS = "builds";
	public static final String FOLDER_CONFIG = "config";
	public static final String FOLDER_ENGINES = "engines";
	public static final String FOLDER_IMPORTS = "imports";
	public static final String FOLDER_RESOURCES = "resources";
	public static final String FOLDER_SCRIPTS = "scripts";
	public static final String FOLDER_UTILTIES = "utilities";
	
	/**
	 * Capitalized resource kind names, kept apart from the lowercase folder names above.
	 */
	public static final String RESOURCE_LANGUAGE = "Language";
	public static final String RESOURCE_RESOURCE = "Resource";
	public static final String RESOURCE_TRANSLATOR = "Translator";
	
}
