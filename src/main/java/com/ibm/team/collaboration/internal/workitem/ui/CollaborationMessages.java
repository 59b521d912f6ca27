/*
 * Holds the localized strings for the work item collaboration UI. At class load, NLS fills each
 * public static field from the properties bundle named by BUNDLE_NAME, matching keys to field
 * names.
 */
package com.ibm.team.collaboration.internal.workitem.ui;

import org.eclipse.osgi.util.NLS;

public final class CollaborationMessages extends NLS {

	/**
	 * The bundle is resolved as a properties file with this base name next to the class.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.collaboration.internal.workitem.ui.CollaborationMessages"; //$NON-NLS-1$

	public static String AppendWorkitemCommentUrlHandler_0;

	public static String AppendWorkitemCommentUrlHandler_1;

	public static String AppendWorkitemCommentUrlHandler_2;

	public static String AppendWorkitemCommentUrlHandler_4;

	public static String AppendWorkitemCommentUrlHandler_5;

	public static String AppendWorkitemCommentUrlHandler_6;

	public static String AppendWorkitemCommentUrlHandler_7;

	public static String CommentWorkitemAction_1;

	public static String CommentWorkitemAction_2;

	public static String CommentWorkitemAction_3;

	public static String CommentWorkitemAction_4;

	public static String CommentWorkitemAction_5;

	public static String CommentWorkitemAction_6;

	public static String CommentWorkitemAction_7;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, CollaborationMessages.class);
	}

	/**
	 * Only the static fields are used, so no instances are created.
	 */
	private CollaborationMessages() {
	}

}
