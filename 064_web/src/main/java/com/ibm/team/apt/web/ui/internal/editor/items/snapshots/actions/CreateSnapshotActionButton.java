/*
 * Puts a Create Snapshot button on a toolbar and, on click, opens a save-snapshot dialog prefilled
 * from the current plan model. A listener on the plan editor's save manager disables the button
 * while the plan has unsaved changes and then has the snapshots list recompute its create-action
 * status. The list can later swap the plan model or set the button's tooltip and enablement
 * directly, and destroy must be called to detach that listener along with the button.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ui.SimpleToolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.SaveManager;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs.SaveSnapshotDialog;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.dialogs.SaveSnapshotDialogParameters;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.BuildSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class CreateSnapshotActionButton extends DojoObject {

    private final SnapshotsList fSnapshotsList;
    private final PlanEditor fPlanEditor;
    private IPlanModel fPlanModel;
    private Button fButton;
    private SaveManager.IUnsavedChangesListener fListener;
    
    public CreateSnapshotActionButton(SnapshotsList snapshotsList, IPlanModel planModel, PlanEditor planEditor, SimpleToolbar toolBar) {
        fSnapshotsList = snapshotsList;
        fPlanModel = planModel;
        
        Button.ButtonParameters params = new Button.ButtonParameters();
        params.imgClass = Sprites.cssClassName(PlanImagePool.CREATE_SNAPSHOTS);
        params.label = "Create Snapshot";
        params.title = "Create Snapshot";
        fButton = new Button(params);
        
        // Connects the button's onClick to handleClick by method name, so that method must keep
        // this name.
        dojo.connect(fButton, "onClick", this, "handleClick");
        toolBar.domNode.appendChild(fButton.domNode);

        //listening to planEditor to see if the snapshots is saved or not to set enable/disable state of create action button
        fPlanEditor = planEditor;
        fListener = new SaveManager.IUnsavedChangesListener() {
            
            public void saveStateChanged(boolean hasUnsavedChanges) {
                // Runs on each save-state change: the button is enabled exactly when nothing is
                // unsaved, and the list then recomputes its create-action status.
                fButton._setEnabledAttr(!hasUnsavedChanges);
                fSnapshotsList.updateCreateActionStatus(); 
            }
        };
        fPlanEditor.getSaveManager().addUnsavedChangesStateListener(fListener);
        
    }

    public void handleClick() {
        BuildSnapshotDTO buildSnapshot = new BuildSnapshotDTO(fPlanModel);
        // Builds the DTO from whichever model is current at click time, so a model set through
        // updatePlanModel is used; the plan record comes from adapting that model to
        // IResolvedPlan.
        showDialog(buildSnapshot.getCreateSnapshotDTO(), ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord());
    }
    
    /**
     * create the save snapshot dialog from the input information
     * @param createSnapshotDTO
     * @param planRecord
     */
    private void showDialog(CreateSnapshotDTO createSnapshotDTO, IPlanRecord planRecord) {
        SaveSnapshotDialogParameters saveSnapshotDlgParams = new SaveSnapshotDialogParameters();
        saveSnapshotDlgParams.planRecord(planRecord);
        saveSnapshotDlgParams.planPageTitle(planRecord.getLabel());
        saveSnapshotDlgParams.snapshotDTO(createSnapshotDTO);
        saveSnapshotDlgParams.snapshotsList(fSnapshotsList);
        // Flags the dialog data as a new snapshot.
        saveSnapshotDlgParams.isNew(true);
        saveSnapshotDlgParams.planModel(fPlanModel);
        SaveSnapshotDialog fDialog = new SaveSnapshotDialog(saveSnapshotDlgParams);
        fDialog.show();
    }

    /**
     * if plan model is new, new plan model information to replace the old one
     * @param planModel
     */
    public void updatePlanModel(IPlanModel planModel) {
        // A null model is ignored and the previous one is kept.
        if(null != planModel) {
            fPlanModel = planModel;
        }
    }
    
    /**
     * Update the button title and enable state 
     */
    public void updateButton(String title, boolean enable){
        // Both values can be replaced by the next save-state change, since the listener sets
        // enablement again.
        fButton.focusNode.title = title;
        fButton._setEnabledAttr(enable);        
    }
    
    /**
     * Handle UI clean up and suggest listener clean up because snapshot list page being unloaded
     */
    public void destroy(boolean preserveDom) {
        // Each field is cleared after its cleanup, so a second destroy call skips work already
        // done.
        if (null != fButton) {
            fButton.destroy(preserveDom);
            fButton = null;
        }
        /** remove listener when the UI is destroyed */
        if (null != fListener) {
            fPlanEditor.getSaveManager().removeUnsavedChangesStateListener(fListener);
            fListener = null;
        }
    }
}
