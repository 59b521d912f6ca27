/*
 * Holds the localized strings used by the work item deliver advisor classes, loaded through the
 * Eclipse NLS mechanism. A static initializer fills every public static String field from the
 * bundle named by BUNDLE_NAME once, when the class loads. Callers then read the fields directly,
 * or pass them to NLS.bind when a message has placeholders. The private constructor prevents
 * instances, since only the static fields are used.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for work items advisor plug-in
 */
public class Messages extends NLS {
	
	/**
	 * Bundle name
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.filesystem.internal.rcp.ui.workitems.deliveradvisor.messages"; //$NON-NLS-1$
	
	/**
	 * Message
	 */
	public static String RequiredWorkItemApprovalDetailProvider_MISSING_WORK_ITEM_APPROVAL_PREVENTS_DELIVERY_OF_CHANGES_PLURAL;
	
	/**
	 * Message
	 */
	public static String RequiredWorkItemApprovalDetailProvider_MISSING_WORK_ITEM_APPROVAL_PREVENTS_DELIVERY_OF_CHANGES_SINGULAR;

	/**
	 * Message
	 */
	public static String AssociateWorkItemResolutionDelegate_0;
	
	/**
	 * Message
	 */
	public static String AssociateWorkItemResolutionDelegate_1;
	
	/**
	 * Message
	 */
	public static String AssociateWorkItemResolutionDelegate_2;
	
	/**
	 * Message
	 */
	public static String AssociateWorkItemResolutionDelegate_3;

	/**
	 * Message
	 */
	public static String AbstractWorkItemResolutionDelegate_0;
	
	/**
	 * Message
	 */
	public static String AbstractWorkItemResolutionDelegate_1;
	
	/**
	 * Message
	 */
	public static String AbstractWorkItemResolutionDelegate_2;
	
	/**
	 * Message
	 */
	public static String AbstractWorkItemResolutionDelegate_3;
	
	/**
	 * Message
	 */
	public static String AbstractWorkItemResolutionDelegate_4;
	
	/**
	 * Message
	 */
	public static String AssignCommentResolutionDelegate_PROGRESS_MESSAGE;
	
	/**
	 * Message
	 */
	public static String AssignCommentResolutionDelegate_ERROR_MESSAGE;	
	
	/**
	 * Message
	 */
	public static String RequiredWorkItemApprovalDetailProvider_WORK_ITEM_NUMBER;
	
	/**
	 * Message
	 */
	public static String RequiredWorkItemApprovalDetailProvider_WORK_ITEM_IS_MISSING_NUMBER_OF_APPROVALS_OF_TYPE_FOR_GIVEN_ROLE;
	
	/**
	 * Message
	 */
	public static String RequiredWorkItemApprovalDetailProvider_FETCHING_PROGRESS;
	
	static {
		// initializeMessages matches each public static String field to the bundle key of the same
		// name, so renaming a field means renaming its key in the properties file as well.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Default constructor for class
	 */
	private Messages()
	{
		//Prevent instantiation
	}
	
	
	
}
