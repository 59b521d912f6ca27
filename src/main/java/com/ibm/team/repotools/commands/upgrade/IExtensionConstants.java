/*
 * Collects the string names used for attributes in upgrade extension contributions, along with the
 * upgrade plug-in's id. Fields in an interface are implicitly public, static and final, so these
 * values are fixed at compile time and are copied into any class that reads them. Changing a
 * literal here therefore alters how contributions are matched. Every class that uses it must then
 * be recompiled.
 */
package com.ibm.team.repotools.commands.upgrade;

/**
 * extension related constants
 * 
 *
 */
public interface IExtensionConstants {
	/**
	 * The NON-NLS markers tell Eclipse externalization tooling that these literals are
	 * identifiers, not user-facing text to translate.
	 */
	public static final String ID = "id"; //$NON-NLS-1$
	public static final String HANDLER = "handler"; //$NON-NLS-1$
	public static final String DISPLAY_NAME = "displayName"; //$NON-NLS-1$
	public static final String DESCRIPTION = "description"; //$NON-NLS-1$
	//general
	public static final String KEY= "key"; //$NON-NLS-1$
	public static final String TYPE = "type"; //$NON-NLS-1$
	public static final String ENABLEMENT = "enablement"; //$NON-NLS-1$
	public static final String CLASS = "class"; //$NON-NLS-1$
	public static final String CONTEXT_PROPERTY = "contextProperty"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$
	public static final String VALUE = "value"; //$NON-NLS-1$
	public static final String NEW_VALUE = "newValue"; //$NON-NLS-1$
	public static final String NEW_KEY = "newKey"; //$NON-NLS-1$
	public static final String CONTEXT = "context"; //$NON-NLS-1$
	public static final String SOURCE = "source"; //$NON-NLS-1$
	public static final String TARGET = "target"; //$NON-NLS-1$
	public static final String NEW_CONTEXT_ROOT = "newContextRoot"; //$NON-NLS-1$
	public static final String OLD_CONTEXT_ROOT = "oldContextRoot"; //$NON-NLS-1$
	public static final String COMMAND_NAME = "cmdName"; //$NON-NLS-1$
	public static final String PARAMETER = "parameter"; //$NON-NLS-1$
	public static final String BACKUP = "backup"; //$NON-NLS-1$
	public static final String INHERIT = "inherit"; //$NON-NLS-1$
	public static final String STEP_ID = "stepId"; //$NON-NLS-1$
	public static final String PROPERTY_TO_SET_ON_FAILURE = "propertyToSetOnFailure"; //$NON-NLS-1$
	
	//Plugin ID
	public static final String PLUGIN_ID = "com.ibm.team.repotools.commands.upgrade"; //$NON-NLS-1$
}
