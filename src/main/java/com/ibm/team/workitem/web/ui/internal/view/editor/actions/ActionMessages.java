/*
 * Display strings for the work item action dialogs: moving or copying a work item, searching for
 * potential duplicates, and creating a work item copy.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ActionMessages extends DojoObject {
	/**
	 * Each constant's name starts with the dialog or page that shows it, so every group below
	 * belongs to one user-facing flow.
	 */
	public static final String MoveOrCopyWorkItemDialog_PROJECT_AREA = "Project Area:";
	public static final String MoveOrCopyWorkItemDialog_OPTIONS = "Options:";
	public static final String MoveOrCopyWorkItemAction_NO_PROJECT_AREAS = "No Project area to select";
	public static final String MoveOrCopyWorkItemDialog_SECTION_INFO_TITLE = "Move or Copy this Work Item";
	public static final String MoveOrCopyWorkItemDialog_SECTION_INFO_DESCRIPTION = "Select a project area and move or copy this work item";
	public static final String MoveOrCopyWorkItemDialog_MOVE = "Move";
	public static final String MoveOrCopyWorkItemDialog_COPY = "Copy";
	public static final String MoveOrCopyWorkItemDialog_COPY_ATTACHMENTS = "Copy Attachments";
	
	public static final	String	SimilarityQueryDialog_SECTION_INFO_TITLE = "Potential Duplicates";
	public static final String SimilarityQueryDialog_SECTION_INFO_DESCRIPTION = "Search for similar work items.";
	public static final String SimilarityQueryDialog_SHOW_IN_QUERIES = "Show in Queries view";
	
	/**
	 * The copy dialog below uses CreateWorkItemCopyDialog_CREATING_COPY as the status text while a
	 * clone request is running.
	 */
	public static final String CreateWorkItemCopyDialog_PRIMARY_TITLE = "Create Work Item Copy";
	public static final String CreateWorkItemCopyDialog_BUTTON_ACTION = "Create Work Item Copy";
	public static final String CreateWorkItemCopyDialog_CREATING_COPY = "Creating Work Item Copy...";
	public static final String CreateWorkItemCopySelectPage_SECTION_INFO_DESCRIPTION = "Select the attributes to include.";
	public static final String CreateWorkItemCopySelectPage_SELECT_ALL = "Select All";
	public static final String CreateWorkItemCopySelectPage_DESELECT_ALL = "Deselect All";
}
