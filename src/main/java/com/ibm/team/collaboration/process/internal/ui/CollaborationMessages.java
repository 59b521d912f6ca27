/*
 * Holds the localized texts for the join-team-discussion action. The static initializer fills each
 * public static field from the bundle named by BUNDLE_NAME, matching property keys to field names.
 */
package com.ibm.team.collaboration.process.internal.ui;

import org.eclipse.osgi.util.NLS;

public final class CollaborationMessages extends NLS {	
	private static final String BUNDLE_NAME = "com.ibm.team.collaboration.process.internal.ui.CollaborationMessages"; //$NON-NLS-1$
	public static String JoinTeamDiscussionActionDelegate_0;
	public static String JoinTeamDiscussionActionDelegate_1;
	public static String JoinTeamDiscussionActionDelegate_2;
	public static String JoinTeamDiscussionActionDelegate_3;
	public static String JoinTeamDiscussionActionDelegate_4;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CollaborationMessages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private CollaborationMessages() {}
}
