/*
 * Close handler for the plan picker dialog of CopyPlanModeFromAnotherPlanAction. It always closes
 * the dialog, and when the picker returns a plan mode it duplicates that mode into this plan. The
 * return message is not used.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.apt.web.ui.internal.calm.ViewModePickerContent;

class PlanPickerCloseCallback implements ViewModePickerContent.IOnCloseCallback {

	final PlanModesWidget.CopyPlanModeFromAnotherPlanAction outer;

	PlanPickerCloseCallback(PlanModesWidget.CopyPlanModeFromAnotherPlanAction o) {
		this.outer= o;
	}

	public void onClose(ResolvedPlanMode originalPlanMode, String returnMessage) {

	    this.outer.fDialog.close(null);
	
	    if(originalPlanMode!=null){
	      ResolvedPlanMode originalResolvedPlanMode = originalPlanMode;
	      
	      this.outer.fOuter.duplicatePlanMode(originalResolvedPlanMode);
	      
	    }
		
	  }
	
}
