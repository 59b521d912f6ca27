/*
 * An action that lets the user take a snapshot of the open plan. When it runs, it builds a
 * snapshot DTO from the current plan model and opens a save-snapshot dialog filled in from that
 * DTO and the plan record. The constructor registers the action as a listener on the plan model
 * and on the editor's save manager. Both listeners turn the action on or off: it is disabled while
 * a plan item becomes dirty or while the editor has unsaved changes.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.web.client.internal.ImageClient;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs.SaveSnapshotDialog;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs.SaveSnapshotDialogParameters;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.BuildSnapshotDTO;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

public class CreateSnapshotAction extends AbstractAction implements IPlanModelListener,  SaveManager.IUnsavedChangesListener
{
	public static final String ID= "Create Snapshot";

	/**
	 * Holds ID so that getId returns the public constant's value.
	 */
	private final String fId= ID;
	private final String fName= "Take Snapshot";

	@InitializeInPrototype
	private String fIconUrl= dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/view/plan/images/create_snapshot.gif");

	private final SnapshotsList fSnapshotsList;
	private IPlanModel fPlanModel;
	
	/**
	 * The listeners are registered on the model given here; a later updatePlanModel call replaces
	 * only the field and does not touch those registrations.
	 */
	public CreateSnapshotAction(SnapshotsList snapshotsList, IPlanModel planModel, PlanEditor fPlanEditor)
	{
		fSnapshotsList= snapshotsList;
		fPlanModel= planModel;
		fPlanModel.addListener(this);
		fPlanEditor.getSaveManager().addUnsavedChangesStateListener(this);
	}
	
	public int getStyle()
	{
		return  1;
	}
	
	@Override
	public String getId()
	{
		return fId;
	}
	
	@Override
	public String getName()
	{
		return fName;
	}

	@Override
	public String getIconUrl()
	{
		// Turns the module-relative URL kept in fIconUrl into the URL the image client serves.
		return ImageClient.getImageUrl(fIconUrl);
	}
	
	public void handle()
	{
		// Guards direct calls, so nothing is built and no dialog opens while the action is
		// disabled.
		if (!canHandle())
			return;
		
		BuildSnapshotDTO buildSnapshot= new BuildSnapshotDTO(fPlanModel);
		showDialog(buildSnapshot.getCreateSnapshotDTO(), fPlanModel.getPlanRecord());
	}
	
	private void showDialog(CreateSnapshotDTO createSnapshotDTO, IPlanRecord planRecord)
	{
		SaveSnapshotDialogParameters saveSnapshotDlgParams= new SaveSnapshotDialogParameters();
		saveSnapshotDlgParams.planRecord(planRecord);
		saveSnapshotDlgParams.planPageTitle(planRecord.getLabel());
		saveSnapshotDlgParams.snapshotDTO(createSnapshotDTO);
		saveSnapshotDlgParams.snapshotsList(fSnapshotsList);
		// Marks the dialog as creating a new snapshot rather than editing an existing one.
		saveSnapshotDlgParams.isNew(true);
		saveSnapshotDlgParams.planModel(fPlanModel);
		
		SaveSnapshotDialog fDialog= new SaveSnapshotDialog(saveSnapshotDlgParams);
		
		fDialog.show();
	}

	public void updatePlanModel(IPlanModel planModel)
	{
		// A null argument is ignored, and the previously set model stays in use.
		if (planModel != null)
			fPlanModel= planModel;
	}

	@Override
	public void onChange(IPlanElementDelta delta)
	{
		// Only Changed deltas that carry a DIRTY attribute delta affect enablement; every other
		// delta is ignored.
		if (delta.isType(IPlanElementDelta.Type.Changed))
		{
			IPlanningAttributeDelta attribDelta= delta.getAttributeDelta(IPlanItem.DIRTY);
			if (attribDelta == null) {
				return;
			}

			DirtyAttribute.DirtyAttributes newDirtyAttribute= (DirtyAttribute.DirtyAttributes) attribDelta.getNewValue();
			// The action follows the new dirty value: it is disabled when an item turns dirty and
			// enabled when an item turns clean.
			if (newDirtyAttribute.isDirty())
				setCanHandle(false);
			else
				setCanHandle(true);
		}
	}

	@Override
	public void saveStateChanged(boolean hasUnsavedChanges)
	{
		// The state is updated before the snapshots list is notified, so the list reads the new
		// enablement.
		setCanHandle(!hasUnsavedChanges);
		fSnapshotsList.updateCreateActionStatus();
	}
}
