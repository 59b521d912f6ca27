/*
 * Holds the localized UI strings for this package's actions and contribution providers. When the
 * class loads, NLS.initializeMessages reads the bundle named by BUNDLE_NAME. It assigns each
 * public static String field the value whose key equals that field's name, so renaming a field
 * means renaming its key in the properties file too.
 */
package com.ibm.team.build.internal.ui.scm;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle; NLS also looks for locale-suffixed variants of it.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.scm.messages";//$NON-NLS-1$

	/**
	 * A field with no matching key gets a placeholder message from NLS instead of staying null.
	 */
	public static String AbstractRepositoryActionDelegate_NO_SNAPSHOT_TITLE;
	
	public static String AssociateReleaseToBuildSnapshotActionDelegate_ConfirmationMessage;
	public static String AssociateReleaseToBuildSnapshotActionDelegate_ConfirmationMessagePlural;
	public static String AssociateReleaseToBuildSnapshotActionDelegate_JobLabel;
	
	public static String CompareBuildsAction_NO_SNAPSHOT;
	public static String CompareBuildsAction_JOB_LABEL;
	
	public static String CompareWithLatestActionDelegate_JOB_NAME;
	public static String CompareWithLatestActionDelegate_NO_COLLABORATIONS;
	public static String CompareWithLatestActionDelegate_NO_COLLABORATIONS_TITLE;
	public static String CompareWithLatestActionDelegate_NO_SNAPSHOT;
	public static String CompareWithLatestActionDelegate_NO_WORKSPACE_TITLE;
	public static String CompareWithLatestActionDelegate_NO_WORKSPACE;
	
	public static String NewTeamEditorOnSnapshotAction_JOB_LABEL;
	
	public static String NewStreamAction_NO_SNAPSHOT;
	public static String NewWorkspaceAction_NO_SNAPSHOT;
	
	
	public static String ChangeContributionProvider_NO_SNAPSHOT;
	public static String ChangeContributionProvider_NO_SNAPSHOT_PREVIOUS;
	public static String ChangeContributionProvider_OPEN_CHANGE_EXPLORER;
	public static String ChangeContributionProvider_SUMMARY_TITLE;
	
	public static String SnapshotContributionProvider_SUMMARY_TITLE;
	public static String SnapshotContributionProvider_SNAPSHOT_DELETED;
	public static String SnapshotContributionProvider_NO_SNAPSHOT;
	
	public static String WorkspaceContributionProvider_NO_WORKSPACE;
	public static String WorkspaceContributionProvider_SUMMARY_TITLE;
	
	public static String AutoDeliverTargetContributionProvider_SUMMARY_TITLE;
	public static String AutoDeliverTargetContributionProvider_NO_DELIVER_TARGET;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	/**
	 * Private, so no code outside the class creates instances, and the strings are reached only
	 * through the static fields.
	 */
	private Messages() {
	}
}
