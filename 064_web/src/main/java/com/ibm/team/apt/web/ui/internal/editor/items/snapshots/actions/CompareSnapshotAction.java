/*
 * Enables and runs a comparison of exactly two selected snapshot rows, one of which may be the
 * unsaved current plan. Selection changes in the list's view model trigger updateEnableState,
 * which also renames the action to explain why it is disabled. handle orders the pair, starts a
 * progress task, hides the snapshot page and calls compareSnapshot, which sends the two ids
 * through SnapshotClient. The success callback replaces any earlier comparison widget stored on
 * the shared SnapshotsList with a new CompareSnapshots widget, and both callbacks end the progress
 * task.
 */
package com.ibm.team.apt.web.ui.internal.editor.items.snapshots.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.Date;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.web.client.SnapshotClient;
import com.ibm.team.apt.web.client.internal.dto.CompareSnapshotResultDTO;
import com.ibm.team.apt.web.client.internal.dto.CreateSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotElement;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotRows;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare.CompareSnapshots;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.compare.CompareSnapshotsParameters;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.util.BuildSnapshotDTO;
import com.ibm.team.apt.web.ui.internal.progress.ProgressMonitor;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

/**
 * Compare two snapshots or between snapshot and current plan.
 */
public class CompareSnapshotAction extends AbstractAction implements IViewModel.ISelectionChangeListener {

    /**
     * Compare action ID
     */
    public final static String ID = "apt.web.actions.CompareSnapshots";
    /**
     * Owner list used by the callbacks: it supplies the view model, plan model, dirty state and
     * error display, and holds the slot for the current comparison widget.
     */
    private final SnapshotsList fSnapshotsList;
    private final IViewModel fViewModel;
    /**
     * One monitor is reused across compares; handle begins a task on it and each response callback
     * ends it with done.
     */
    private ProgressMonitor fMonitor;

    /**
     * Constructor
     * @param snapshotsList
     */
    public CompareSnapshotAction(SnapshotsList snapshotsList) {
        // TODO: [localize]
        fSnapshotsList = snapshotsList;
        fViewModel = fSnapshotsList.getSnapshotViewModel();
        setName("Compare Snapshots");
        setIcon(PlanImagePool.COMPARE_SNAPSHOTS);
        // Registering here makes the enable state and the action label follow every selection
        // change in the snapshot table.
        fViewModel.addSelectionListener(this);
        fMonitor = new ProgressMonitor();
    }
    
    @Override
    public boolean canHandle() {
        // Recomputes first, so the returned flag reflects the current selection and plan dirty
        // state rather than the result of the last listener call.
        updateEnableState();
        return fCanHandle;
    }

    public int getStyle() {
        return 1;
    }
    
    @Override
    public String getId() {
        return ID;
    }
    
    /** 
     * If the two selected snapshots are valid, enable compare action
     */
    private void updateEnableState() {
        boolean canHandle = true;
        List<SnapshotElement> selectedElements = fViewModel.getSelectedElements();
        int selectedSnapshotLength = selectedElements.size();
        // Any count other than two disables the action, but the label checks below still run and
        // decide the name shown.
        if (selectedSnapshotLength != 2) {
            canHandle = false;
        }
        
        // A dirty plan takes priority over the unsaved-snapshot message; the normal label is
        // restored only when neither reason applies.
        if (fSnapshotsList != null && fSnapshotsList.isPlanModelDirty()) {
            setName("Plan must be saved before you compare snapshots.");
            canHandle = false;
        } else if (isNewUnsavedElement(selectedElements.get(0)) || isNewUnsavedElement(selectedElements.get(1))) {
            setName("Unsaved snapshot selected, plan must be saved before you compare these snapshots.");
            canHandle = false;
        } else {
            setName("Compare Snapshots");
        }
        setCanHandle(canHandle);
    }
    
    @Override
    public void handle() {
        // Checks again so a compare never starts from an invalid selection or a dirty plan.
        if (!canHandle()){
            return;
        }
        List<SnapshotElement> selectedElements = fViewModel.getSelectedElements();
        int selectedSnapshotLength = selectedElements.size();
        if (selectedSnapshotLength == 2) {
            // Two units of work are declared; either response callback closes the task with done.
            fMonitor.beginTask("Comparing", 2);
            fSnapshotsList.hideSnapshotPage();       
            SnapshotElement firstSnapshot = null;
            SnapshotElement secondSnapshot = null;
            
            boolean bSwap = false;
            //Make comparison always compare the target version of current snapshot with second snapshot version
            //If first snapshot is not current plan, swap two objects
            if (selectedElements.get(0).getIdentifier() != SnapshotRows.CURRENTPLAN.getId()) {
                if (selectedElements.get(1).getIdentifier() == SnapshotRows.CURRENTPLAN.getId()) {
                    bSwap = true;
                }
                else {
                    /**
                     * If the modified date of second snapshot is older than 
                     * the first snapshot, we will swap the first and second
                     * for the purpose of display.
                     */
                    String firstSnapshotDate = selectedElements.get(0).getModifiedDate();
                    String secondSnapshotDate = selectedElements.get(1).getModifiedDate();
                    JSDate firstSnapshotJSDate = Stamp.fromISOString(firstSnapshotDate);
                    JSDate secondSnapshotJSDate = Stamp.fromISOString(secondSnapshotDate);
                    //Ensure the second snapshot is the later version
                    if (Date.compare(firstSnapshotJSDate, secondSnapshotJSDate) < 0) {
                        bSwap = true;
                    }
                }
            }
            
            if (bSwap) {
                firstSnapshot = selectedElements.get(1);
                secondSnapshot = selectedElements.get(0);
            } else {
                firstSnapshot = selectedElements.get(0);
                secondSnapshot = selectedElements.get(1);
            }
            // Only the identifiers travel on; the element objects are not used after this point.
            compareSnapshot(firstSnapshot.getIdentifier(), secondSnapshot.getIdentifier());
            
        }
    }

    /**
     * Compare the first snapshot with the second snapshot
     * @param firstSnapshotId
     * @param secondSnapshotId
     */
    private void compareSnapshot(String firstSnapshotId, String secondSnapshotId) {
        ServiceResponseHandler.IServiceResponseCallback<CompareSnapshotResultDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<CompareSnapshotResultDTO>() {
            
            public void invoke(CompareSnapshotResultDTO compareSnapshotResultDTO) {
                fMonitor.done();
                CompareSnapshotsParameters compareSnapshotsParams = new CompareSnapshotsParameters();
                compareSnapshotsParams.snapshotsList(fSnapshotsList);
                compareSnapshotsParams.firstSnapshot(compareSnapshotResultDTO.firstSnapshot);
                compareSnapshotsParams.secondSnapshot(compareSnapshotResultDTO.secondSnapshot);
                compareSnapshotsParams.snapshotsComparison(compareSnapshotResultDTO.snapshotsComparison);
                compareSnapshotsParams.planModel(fSnapshotsList.getPlanModel());
                // The previous comparison widget is destroyed before the reference is replaced, so
                // repeated compares do not stack result views under the list's DOM node.
                if (fSnapshotsList.fCompareSnapshotResults != null) {
                    fSnapshotsList.fCompareSnapshotResults.destroy(false);
                }
                fSnapshotsList.fCompareSnapshotResults = new CompareSnapshots(compareSnapshotsParams);
                fSnapshotsList.fCompareSnapshotResults.placeAt(fSnapshotsList.domNode);
            }
        };
            
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {

            public void invoke(TeamRepositoryExceptionData result) {
                fMonitor.done();
                // Error display is delegated to the owning list.
                handleError(result.message, result.exception);
            }
        };
            
        ServiceResponseHandler<CompareSnapshotResultDTO> handler = new ServiceResponseHandler<CompareSnapshotResultDTO>(onSuccess, onFailure);
        SnapshotClient.ParamsCompareSnapshot params = new SnapshotClient.ParamsCompareSnapshot();
        params.firstSnapshotId = firstSnapshotId;
        params.secondSnapshotId = secondSnapshotId;
        // Stored snapshots are identified by id alone; the current plan has no stored form, so its
        // present state is built from the in-memory plan model and sent as JSON with the request.
        if (firstSnapshotId == SnapshotRows.CURRENTPLAN.getId()) {
            // The current plan is sent along with the request as JSON
            CreateSnapshotDTO currentSnapshot = getCurrentPlanAttributes();
            params.jsonValue = dojo.toJson(currentSnapshot, true);
        }
        SnapshotClient.compareSnapshot(handler, params);
    }
    
    /**
     * Compare snapshot failed and show error message
     * @param message
     * @param exception
     */
    protected void handleError(String message, Object exception) {
        fSnapshotsList.handleError(message, exception);
    }
    
    /**
     * Build and return the Current Snapshot DTO object.
     * @return CreateSnapshotDTO
     */
    private CreateSnapshotDTO getCurrentPlanAttributes() {
        IPlanModel planModel = fSnapshotsList.getPlanModel();
        BuildSnapshotDTO buildSnapshot = new BuildSnapshotDTO(planModel);
            
        CreateSnapshotDTO curSnapshotDTO = buildSnapshot.getCreateSnapshotDTO();
        // Name and comment are overwritten so the current-plan side carries the fixed current-plan
        // labels instead of what the builder produced.
        curSnapshotDTO.name = "Current Plan";
        curSnapshotDTO.comment = SnapshotRows.CURRENTPLAN.getComment();
        return curSnapshotDTO;
    }

    public void selectionChanged(List<IViewEntry<?>> entry) {
        /** Update enable state when table selection changes */
        updateEnableState();
    }
    
    /**
     * Whether the input element is a new, unsaved snapshot
     * @param snapshotElement
     * @return true if the element is new, false if it is not or is null
     */
    private boolean isNewUnsavedElement(SnapshotElement snapshotElement) {
        // A null element counts as saved, so it never disables the action by itself.
        if (null != snapshotElement) {
            return snapshotElement.isNew();
        }
        return false;
    }
}
