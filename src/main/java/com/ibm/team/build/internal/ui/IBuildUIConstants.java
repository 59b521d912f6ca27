package com.ibm.team.build.internal.ui;

/**
 * Provides build UI related constants
 */
public interface IBuildUIConstants {

	/**
	 * View identifier, which must match the id under which the view is declared in the plug-in
	 * manifest. The editor and group ids below follow the same rule. BuildUISupport opens build
	 * results with ID_BUILD_RESULT_EDITOR.
	 */
	public static final String ID_BUILD_QUERY_VIEW = "com.ibm.team.build.internal.ui.views.query.BuildQueryView"; //$NON-NLS-1$
	
	/**
	 * The definition editor identifier
	 */
	public static final String ID_BUILD_DEFINITION_EDITOR = "com.ibm.team.build.ui.editors.buildDefinitionEditor"; //$NON-NLS-1$

	/**
	 * The tag editor identifier
	 */
	public static final String ID_BUILD_TAG_EDITOR = "com.ibm.team.build.ui.editors.buildTagEditor"; //$NON-NLS-1$
	
	/**
	 * The result editor identifier
	 */
	public static final String ID_BUILD_RESULT_EDITOR = "com.ibm.team.build.ui.editors.buildResultExplorer"; //$NON-NLS-1$
	
	/**
	 * The build engine editor identifier
	 */
	public static final String ID_BUILD_ENGINE_EDITOR = "com.ibm.team.build.ui.editors.buildEngineEditor"; //$NON-NLS-1$
	
	/**
	 * Build result pages extension identifier
	 */
	public static final String ID_BUILD_RESULT_PAGES_EXTENSION = "buildResultPages"; //$NON-NLS-1$
	
	/**
	 * Admin actions group
	 */
	public static final String ID_BUILD_ADMIN_ACTIONS_GROUP = "buildAdminActions"; //$NON-NLS-1$
	
	/**
	 * Actions menu SCM group
	 */
	public static final String ID_BUILD_SCM_ACTIONS_GROUP = "buildScmActions"; //$NON-NLS-1$
	
	/**
	 * Actions menu delete group
	 */
	public static final String ID_BUILD_DELETE_ACTIONS_GROUP = "buildDeleteActions"; //$NON-NLS-1$
	
	/**
	 * Build actions group
	 */
	public static final String ID_BUILD_ACTIONS_GROUP = "buildActions"; //$NON-NLS-1$

	/**
	 * Edit actions group
	 */
	public static final String ID_BUILD_EDIT_ACTIONS_GROUP = "buildEditActions"; //$NON-NLS-1$

	/**
	 * Transfer actions group
	 */
	public static final String ID_BUILD_TRANSFER_ACTIONS_GROUP = "buildTransferActions"; //$NON-NLS-1$

	/**
	 * Refresh actions group id
	 */
	public static final String ID_BUILD_REFRESH_ACTIONS_GROUP = "buildRefreshActions"; //$NON-NLS-1$
	
}
