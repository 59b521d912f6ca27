/*
 * Holds the action and view identifiers of the Git web UI as string constants. Each view name is
 * 'view.' followed by an action name, except WELCOME_VIEW_NAME, which is spelled out as
 * 'view.welcome' instead of being built from WELCOME_ACTION_NAME.
 */
package com.ibm.team.git.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;

public class UIConstants extends DojoObject {
	/**
	 * Starts with '#', the fragment part of a URL.
	 */
	public final static String ACTION_REF_PREFIX = "#action=";
	public final static String ACTION_ID_PREFIX = "com.ibm.team.git.web.ui.action.";
	
	// Action Constants
	public final static String WELCOME_ACTION_NAME = "view_welcome";
	public final static String SHOW_GIT_REPOSITORY_EDITOR_ACTION_NAME = "show_git_repository_editor";
	public final static String SHOW_GIT_REF_EDITOR_ACTION_NAME = "show_git_ref_editor";
	public final static String BROWSE_REGISTERED_GIT_REPOSITORIES_ACTION_NAME = "browse_registered_git_repositories";
	public final static String AUTHORIZE_ACTION_NAME = "authorize_git_repository";
	public final static String SHOW_COMMIT_DETAILS_NAME = "show_git_commit_details";
	
	// View Constants
	public final static String WELCOME_VIEW_NAME = "view.welcome";
	/**
	 * Built at compile time, so 'view.' + 'browse_registered_git_repositories' gives
	 * 'view.browse_registered_git_repositories'; renaming an action name renames its view name
	 * too.
	 */
	public final static String BROWSE_REGISTERED_GIT_REPOSITORIES_VIEW_NAME = "view." + BROWSE_REGISTERED_GIT_REPOSITORIES_ACTION_NAME;
	public final static String GIT_REPOSITORY_EDITOR_VIEW_NAME = "view." + SHOW_GIT_REPOSITORY_EDITOR_ACTION_NAME;
	public final static String GIT_REF_EDITOR_VIEW_NAME = "view." + SHOW_GIT_REF_EDITOR_ACTION_NAME;
	public final static String GIT_COMMIT_DETAILS_PAGE_VIEW_NAME = "view." + SHOW_COMMIT_DETAILS_NAME;	
}
