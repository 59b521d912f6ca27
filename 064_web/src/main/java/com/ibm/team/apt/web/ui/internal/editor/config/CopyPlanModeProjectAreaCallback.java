/*
 * Once the project area has resolved, builds a single-selection view-mode picker for it and opens
 * it in a dialog. Both the picker and the dialog are stored on the owning copy action, and that is
 * where the close callback later finds the dialog.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.web.ui.internal.calm.ViewModePickerContent;

class CopyPlanModeProjectAreaCallback implements
		IFuture.IResultCallback<IProjectArea> {

	final PlanModesWidget.CopyPlanModeFromAnotherPlanAction owner;

	CopyPlanModeProjectAreaCallback(PlanModesWidget.CopyPlanModeFromAnotherPlanAction action) {
		this.owner = action;
	}

	public void call(IProjectArea projectArea) {
		ViewModePickerContent.ViewModePickerContentParams params = new ViewModePickerContent.ViewModePickerContentParams();
		params.onCloseCallback = new CopyPlanModeOnCloseCallback(this);
		// The id comes from the plan record's own project area, while the label shown comes from
		// the resolved project area passed to this call.
		params.projectAreaId = owner.fOuter.fPlanEditor.getPlanRecord()
				.getProjectArea().getItemId();
		params.projectAreaName = projectArea.getLabel();
		params.allowMultipleSelection = false;
		params.planModeClient = owner.fOuter.fPlanModeClient;
		owner.fPlanPickerContent = new ViewModePickerContent(params);
		Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
		dialogParams.primaryTitle = "Copy Plan View"; //$NON-NLS-1$
		dialogParams.contentNode = owner.fPlanPickerContent.domNode;
		// The dialog must be stored on the owner before the picker closes, because the close
		// callback reads it from there.
		owner.fDialog = new Dialog(dialogParams);
	}

}
