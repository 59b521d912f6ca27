/*
 * Handles the closing of the view-mode picker used to copy a plan view: it closes the dialog held
 * by the owning action, then duplicates the chosen plan mode if there is one.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.team.apt.web.ui.internal.calm.ViewModePickerContent;

class CopyPlanModeOnCloseCallback implements ViewModePickerContent.IOnCloseCallback {

	final CopyPlanModeProjectAreaCallback owner;

	CopyPlanModeOnCloseCallback(CopyPlanModeProjectAreaCallback o) {
		this.owner = o;
	}

	public void onClose(ResolvedPlanMode originalPlanMode,
			String returnMessage) {
		owner.owner.fDialog.close(null);
		// A null plan mode means nothing was picked, so only the dialog is closed.
		if (originalPlanMode != null) {
			ResolvedPlanMode originalResolvedPlanMode = originalPlanMode;
			owner.owner.fOuter.duplicatePlanMode(originalResolvedPlanMode);
		}
	}

}
