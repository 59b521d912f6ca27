/*
 * English texts for the plan board widgets, marked as a localization bundle whose constants are
 * looked up by name. In strings that contain ${0}, that placeholder is replaced with one bound
 * value, in the same way CardOutplacedMarker fills its markup with NLS.bind.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	
	public static final String AbstractBoardViewer_VALUE_DOES_NOT_EXIST = "Value does not exist, therefore it cannot be updated";

	/**
	 * Keep ${0} in each tooltip string when changing or translating it, because the bound value
	 * goes there.
	 */
	public static final String AbstractBoardViewer_COLLAPSE_STATE_TOOLTIP ="Collapse State: ${0}";
	
	public static final String AbstractBoardViewer_COLLAPSE_STATE_GROUP_TOOLTIP ="Collapse State Group: ${0}";
		
	public static final String AbstractBoardViewer_EXPAND_STATE_TOOLTIP ="Expand State: ${0}";
	
	public static final String AbstractBoardViewer_EXPAND_STATE_GROUP_TOOLTIP ="Expand State Group: ${0}";

	public static final String BoardCrossPlanDropOverlay_DROP_TEXT="Drop to move to plan"; 
	
	/**
	 * This string and the next two supply the pop-up's title, the heading of the second menu and
	 * the cancel item in SetStatePopUp.
	 */
	public static final String SetStatePopUp_NEW_STATE="New State:"; 
	
	public static final String SetStatePopUp_OTHER_STATE_OPTIONS="Other Options:";
	
	public static final String SetStatePopUp_CANCEL_DRAG_BUTTON="Cancel Drag";
	
	public static final String BoardMoveHelper_UNABLE_TO_HANDLE_DROP="Only work items from plans can be moved to a plan.";
	
	public static final String BoardMoveHelper_NOT_WORK_ITEM_DRAG="Only work items can be dropped.";
	
	public static final String BoardMoveHelper_READ_ONLY="Board is Read-Only";
	
	public static final String BoardMoveHelper_UNSUPPORTED_STATE="Unsupported State";
	
	public static final String BoardMoveHelper_UNSUPPORTED_STATE_TRANSITION="Unsupported State Transition";
	
	public static final String BoardMoveHelper_UNSUPPORTED_GROUP_TRANSITION="Unsupported Group Transition";
	
	public static final String TaskNote_NEW_ITEM="New Item";
	
}
