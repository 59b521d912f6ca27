/*
 * Opens the save-snapshot dialog prefilled from one snapshot so the user can edit it. The plan
 * record comes from the view model's root list. The name, comment, type, new flag, the element
 * itself and the owning list are copied into the dialog parameters. The action is always enabled,
 * so it relies on having been built with a non-null snapshot.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions;

import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElement;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElementsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs.SaveSnapshotDialog;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs.SaveSnapshotDialogParameters;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.apt.web.ui.internal.view.plan.actions.Action;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;

public class EditSnapshotAction extends Action {
	/**
	 * One constant serves as both the action's id and its display name.
	 */
	public static final String ID = "Edit Snapshot";
	private final String fId = ID;
	private final String fName = ID; 
	private final IViewModel fViewModel;
	private final SnapshotElement fSelectedSnapshot;
	private final SnapshotsList fSnapshotsList;
	
	public EditSnapshotAction(SnapshotsList snapshotsList, SnapshotElement selectedSnapshot, IViewModel viewmodel) {
		fSelectedSnapshot = selectedSnapshot;		
		fViewModel = viewmodel;
		fSnapshotsList = snapshotsList;
	}

	@Override
	public boolean canHandle() {
		// Enablement is not tied to the selection. handle() dereferences fSelectedSnapshot, so the
		// constructor must receive a non-null snapshot.
		return true;
	}
	
	@Override
	public int getStyle() {
		return 1;
	}
	
	@Override
	public String getId() {
		return fId;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public String getIconUrl() {
		return PlanImagePool.EDIT.toUri();
	}

	@Override
	public void handle() {
		// The view model's input must be a SnapshotElementsList, because the plan record is read
		// from it.
		SnapshotElementsList rootElement = (SnapshotElementsList) fViewModel.getInput();
		
		IPlanRecord planRecord = rootElement.getPlanRecord();
		//Create dialog settings object
		SaveSnapshotDialogParameters saveSnapshotDlgParams = new SaveSnapshotDialogParameters();
		saveSnapshotDlgParams.planRecord(planRecord);
		//parameters
		saveSnapshotDlgParams.planPageTitle(fSelectedSnapshot.getName());
		saveSnapshotDlgParams.comment(fSelectedSnapshot.getComment());
		saveSnapshotDlgParams.typeId(fSelectedSnapshot.getTypeId());
		saveSnapshotDlgParams.isNew(fSelectedSnapshot.isNew());		
		saveSnapshotDlgParams.selectedSnapshot(fSelectedSnapshot);
		saveSnapshotDlgParams.snapshotsList(fSnapshotsList);
		
		SaveSnapshotDialog fDialog = new SaveSnapshotDialog(saveSnapshotDlgParams);
	
		fDialog.show();
	}
}
