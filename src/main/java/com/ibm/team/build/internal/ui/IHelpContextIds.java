/*
 * Collects the Eclipse help context IDs for the build UI's views, wizards, editors, editor pages
 * and dialogs. Each ID joins the shared PREFIX with a suffix, so every one is a compile-time
 * constant string. The interface declares only constants and has no behaviour.
 */
package com.ibm.team.build.internal.ui;

/**
 * Root of all Help context IDs.
 * <p>
 * The naming convention for help context IDs is:
 * <ul>
 * <li>view:
 *   <p><code>bundle-id.view-name</code>
 *   <p>e.g., <code>com.ibm.project.ui.view_xyz</code>
 * <li>dialog/wizard pages:
 *   <p><code>bundle-id.type_pagename</code>
 *   <p>e.g., <code>com.ibm.project.ui.dialog_xyz</code>
 *   <p>e.g., <code>com.ibm.project.ui.wizard_page_xyz</code>
 * </ul>
 */
public interface IHelpContextIds {

	/**
	 * PREFIX is shared by every ID below, so changing it changes them all; for example,
	 * HELP_CONTEXT_BUILDS_VIEW becomes "com.ibm.team.build.ui.view_builds". The NON-NLS marker
	 * tells Eclipse's string externalization tooling that the literal is not text to translate.
	 */
	public static final String PREFIX= "com.ibm.team.build.ui"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILDS_VIEW = PREFIX + ".view_builds"; //$NON-NLS-1$
	/**
	 * Wizard IDs use the wizard_ form. This one covers the general build definition page, and the
	 * next ones cover the additional configuration, post-build, pre-build and selection pages.
	 */
	public static final String HELP_CONTEXT_BUILD_DEFINITION_WIZARD = PREFIX + ".wizard_builddefinitiongeneral"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_ADDITIONAL_CONFIGURATION_WIZARD_PAGE = PREFIX + ".wizard_additionalconfig"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_POST_BUILD_WIZARD_PAGE = PREFIX + ".wizard_postbuild"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_PRE_BUILD_WIZARD_PAGE = PREFIX + ".wizard_prebuild"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_TEAM_AREA_SELECTION_WIZARD_PAGE = PREFIX + ".wizard_teamareaselection"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_TEMPLATE_SELECTION_WIZARD_PAGE = PREFIX + ".wizard_templateselection"; //$NON-NLS-1$
	/**
	 * The team area and template selection pages for build engines have their own IDs, separate
	 * from the build definition selection pages above.
	 */
	public static final String HELP_CONTEXT_BUILD_ENGINE_TEAM_AREA_SELECTION_WIZARD_PAGE = PREFIX + ".wizard_engineteamareaselection"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_ENGINE_TEMPLATE_SELECTION_WIZARD_PAGE = PREFIX + ".wizard_enginetemplateselection"; //$NON-NLS-1$
	/**
	 * The build definition editor and its pages all start with editor_builddefinition, followed by
	 * the page's topic, such as ant, jdt, junit or schedule.
	 */
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR = PREFIX + ".editor_builddefinition"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_ANT_PAGE = PREFIX + ".editor_builddefinitionant"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_COMMAND_LINE = PREFIX + ".editor_builddefinitioncommand"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_EXPECTED_CONTRIBUTIONS = PREFIX + ".editor_builddefinitioncontributions"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_GENERAL = PREFIX + ".editor_builddefinitiongeneral"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_SCM = PREFIX + ".editor_builddefinitionjazzscm"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_JDT = PREFIX + ".editor_builddefinitionjdt"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_JUNIT = PREFIX + ".editor_builddefinitionjunit"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_PROPERTIES = PREFIX + ".editor_builddefinitionproperties"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_SCHEDULE = PREFIX + ".editor_builddefinitionschedule"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_EMAIL_NOTIFICATION = PREFIX + ".editor_builddefinitionemailnotification"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_MAVEN = PREFIX + ".editor_builddefinitionmaven"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_MICROSOFT_BUILD = PREFIX + ".editor_builddefinitionmicrosoftbuild"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_MSTEST = PREFIX + ".editor_builddefinitionmstest"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_NUNIT = PREFIX + ".editor_builddefinitionnunit"; //$NON-NLS-1$
	/**
	 * The auto-deliver page's suffix is postbuilddeliver, so the constant name and the ID string
	 * do not share a word.
	 */
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_AUTO_DELIVER = PREFIX + ".editor_builddefinitionpostbuilddeliver"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_UDEPLOY = PREFIX + ".editor_builddefinitionudeploy"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_ENGINE_EDITOR = PREFIX + ".editor_buildengine"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR = PREFIX + ".editor_buildresult"; //$NON-NLS-1$
	/**
	 * The artifacts, links, logs, activities and properties pages of the result editor use
	 * editorpage_. The summary, compile and JUnit pages below use editor_ instead.
	 */
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_ARTIFACTS_PAGE = PREFIX + ".editorpage_buildresultartifact"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_LINKS_PAGE = PREFIX + ".editorpage_buildresultlink"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_LOGS_PAGE = PREFIX + ".editorpage_buildresultlog"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_ACTIVITIES_PAGE = PREFIX + ".editorpage_buildresultactivities"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_PROPERTIES_PAGE = PREFIX + ".editorpage_buildresultproperties"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_SUMMARY_PAGE = PREFIX + ".editor_buildresultsummary"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_COMPILE_PAGE = PREFIX + ".editor_buildresultcompile"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_RESULT_EDITOR_JUNIT_PAGE = PREFIX + ".editor_buildresultjunit"; //$NON-NLS-1$
	/**
	 * Dialog IDs use the dialog_ form. They cover requesting a build, definitions, properties, MS
	 * build items, tags, my-builds configuration and configuration editing.
	 */
	public static final String HELP_CONTEXT_REQUEST_BUILD_DIALOG = PREFIX + ".dialog_requestbuild"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_DEFINITION_DIALOG = PREFIX + ".dialog_builddefinition"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_BUILD_PROPERTY_DIALOG = PREFIX + ".dialog_buildproperty"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_MS_BUILD_ITEM_DIALOG = PREFIX + ".dialog_msbuilditem"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_TAG_DIALOG = PREFIX + ".dialog_tag"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_CONFIGURE_MY_BUILDS_DIALOG = PREFIX + ".dialog_configuremybuilds"; //$NON-NLS-1$
	public static final String HELP_CONTEXT_EDIT_CONFIGURATION_DIALOG = PREFIX + ".dialog_editconfiguration"; //$NON-NLS-1$
	/**
	 * This suffix has no type_ part, so the full ID is com.ibm.team.build.ui.teamcentral.
	 */
	public static final String HELP_CONTEXT_BUILDS_SECTION = PREFIX + ".teamcentral"; //$NON-NLS-1$
	/**
	 * The VSTest page ID follows the same editor_builddefinition form as the MSTest and NUnit
	 * pages.
	 */
	public static final String HELP_CONTEXT_BUILD_DEFINITION_EDITOR_VSTEST = PREFIX + ".editor_builddefinitionvstest"; //$NON-NLS-1$
}
