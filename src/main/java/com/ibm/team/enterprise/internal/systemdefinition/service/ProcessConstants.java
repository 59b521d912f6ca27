/*
 * Operation IDs and action arrays for saving and deleting language definitions, translators, data
 * set definitions and search paths; each save operation pairs with create and modify actions, and
 * each delete operation with a delete action.
 */
package com.ibm.team.enterprise.internal.systemdefinition.service;

public interface ProcessConstants {
	
	//	Operation IDs
	final static String SAVE_LANGUAGE_DEFINITION_OPERATION_ID =  "com.ibm.teamz.langdef.server.saveLanguageDefinition";
	/**
	 * The create and modify arrays both go with the save operation ID above, splitting one
	 * operation into two actions.
	 */
	final static String[] SAVE_LANGUAGE_DEFINITION_OPERATION_CREATE_ACTION = { "create" };
	final static String[] SAVE_LANGUAGE_DEFINITION_OPERATION_MODIFY_ACTION = { "modify" };
	final static String DELETE_LANGUAGE_DEFINITION_OPERATION_ID =  "com.ibm.teamz.langdef.server.deleteLanguageDefinition";
	final static String[] DELETE_LANGUAGE_DEFINITION_OPERATION_DELETE_ACTION = { "delete" };
	final static String SAVE_TRANSLATOR_OPERATION_ID =  "com.ibm.teamz.langdef.server.saveTranslator";
	final static String[] SAVE_TRANSLATOR_OPERATION_CREATE_ACTION = { "create" };
	final static String[] SAVE_TRANSLATOR_OPERATION_MODIFY_ACTION = { "modify" };
	final static String DELETE_TRANSLATOR_OPERATION_ID =  "com.ibm.teamz.langdef.server.deleteTranslator";
	final static String[] DELETE_TRANSLATOR_OPERATION_DELETE_ACTION = { "delete" };
	
	/**
	 * Data set definition operations use their own ID prefix, separate from the language
	 * definition and translator IDs.
	 */
	final static String SAVE_DATA_SET_DEFINITION_OPERATION_ID =  "com.ibm.teamz.dsdef.server.saveDataSetDefinition";
	final static String[] SAVE_DATA_SET_DEFINITION_OPERATION_CREATE_ACTION = { "create" };
	final static String[] SAVE_DATA_SET_DEFINITION_OPERATION_MODIFY_ACTION = { "modify" };
	final static String DELETE_DATA_SET_DEFINITION_OPERATION_ID =  "com.ibm.teamz.dsdef.server.deleteDataSetDefinition";
	final static String[] DELETE_DATA_SET_DEFINITION_OPERATION_DELETE_ACTION = { "delete" };
	
	/**
	 * Search path IDs sit under a different prefix from the other operation IDs, but follow the
	 * same create, modify and delete pattern.
	 */
	final static String SAVE_SEARCH_PATH_OPERATION_ID =  "com.ibm.team.enterprise.systemdefinition.searchPath.saveSearchPath";
	final static String[] SAVE_SEARCH_PATH_OPERATION_CREATE_ACTION = { "create" };
	final static String[] SAVE_SEARCH_PATH_OPERATION_MODIFY_ACTION = { "modify" };
	final static String DELETE_SEARCH_PATH_OPERATION_ID = "com.ibm.team.enterprise.systemdefinition.searchPath.deleteSearchPath";
	final static String[]  DELETE_SEARCH_PATH_OPERATION_DELETE_ACTION = { "delete" };
	
}
