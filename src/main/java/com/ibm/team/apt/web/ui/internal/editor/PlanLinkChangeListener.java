/*
 * Tracks plan-link edits in a plan model and saves them through a save manager, with recovery when
 * back links cannot be updated. onChanges keeps the links as they were before the first defined
 * change and registers a single save runnable. When the save manager runs it, performSave first
 * asks the planning client for the configuration URI of the plan's record, then submits the model
 * with modifyPlanModel2. Success stores the current links as the new saved state; a back-link
 * error code opens a dialog whose choice retries, skips back links, or restores the saved links,
 * and outcomes reach the save callback as a Status.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.PLEConstants;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.dto.PlanSaveExceptionDataDTO;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.progress.AbstractProgressMonitor;
import com.ibm.team.apt.web.ui.internal.progress.ChildProgressMonitor;
import com.ibm.team.workitem.web.client.internal.rest.StaleDataException;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.ui2.internal.dialog.CALMBackLinkProblemDialogLauncher;

/**
 * Listens for changes in a plan model's plan links.  When changes occur and the associated
 * plan record is saved, updates the plan CALM links to match the plan links. 
 */
public class PlanLinkChangeListener extends DojoObject implements IPlanModelListener {
    
    /**
     * The plan model
     */
    private final IPlanModel fPlanModel;
    
    /**
     * Runnable registered with the save manager once the plan links have changed.
     */
    private ISaveRunnable fSaveRunnable;
    
    /**
     * Saved value of the plan's plan links.
     */
    private IReferences fSavedState;
    
    /**
     * {@link SaveManager} used when plan record is saved. 
     */
    private final SaveManager fSaveManager;
    
    /**
     * Compared with errorCode in the server's save exception data to tell a back-link problem
     * apart from other failures.
     */
    public static final int PROBLEM_MODIFYING_CALM_LINK= 327680;

    public PlanLinkChangeListener(IPlanModel planModel, SaveManager saveManager) {
        fPlanModel = planModel;
        fSaveManager = saveManager;
        
        // anonymous ISaveRunnable implementation 
        fSaveRunnable = new ISaveRunnable() {
            public void save(IProgressMonitor monitor, ISaveResult callback) {
                performSave(monitor, false, callback);
            }
        };
        
        // Null means no pre-change links have been captured yet; onChanges fills this in later.
        fSavedState = null;
    }
    
    /**
     * Implement IPlanModelListener.onChanges.
     */
    public void onChanges(IPlanElementDelta[] deltas) {
        boolean hasSavedState = (fSavedState != null);
        boolean hasSaveRunnable = fSaveManager.hasSaveRunnable(fSaveRunnable);
        
        // The loop stops early once a saved state exists and the runnable is registered, because
        // later deltas could change neither.
        for (int i=0; !(hasSavedState && hasSaveRunnable) && i<deltas.length; i++) {
            IPlanningAttributeDelta attribDelta = deltas[i].getAttributeDelta(IResolvedPlan.PLAN_LINKS);
            if (attribDelta != null) {
                IReferences oldValue = (IReferences) attribDelta.getOldValue();
                
                // If anything has been defined and changed then we need to save
                if (oldValue != Undefined.VALUE()) {
                    // Only the first non-null old value is kept, so the saved state is the links
                    // from before the earliest unsaved edit: edits A to B, then B to C, keep A.
                    if (!hasSavedState && oldValue != null) {
                        fSavedState = oldValue;
                        hasSavedState = true;
                    }
                    if (!hasSaveRunnable) {
                        fSaveManager.addSaveRunnable(fSaveRunnable);
                        hasSaveRunnable = true;
                    }
                }
            }
        }
    }
    
    protected void performSave(final IProgressMonitor monitor, final boolean ignoreBackLinkProblems, final ISaveResult callback) {
        // Two work units in total; after a back-link error, one of them goes to a child monitor
        // for the dialog step.
        monitor.beginTask("Plan Links", 2);
        
        // deferred receives the outcome of modifyPlanModel2; it is fully set up before the
        // configuration lookup that leads to that call starts.
        final IFuture<IPlanRecord, TeamRepositoryException> deferred= new Future<IPlanRecord, TeamRepositoryException>();
        deferred.setCallback(new IFuture.IResultCallback<IPlanRecord>() {
            public void call(IPlanRecord result) {
                handleSuccessfullySaved(monitor, callback);
            }
        });
        deferred.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException error) {
                // A stale-data error ends the save with an error status that names the plan's
                // label.
                if ((Object) error instanceof StaleDataException) {
                    Status status = StatusUtil.error(NLS.bind("The plan '${0}' was modified by another user. Please refresh it and add your changes again.",
                            fPlanModel.getAdapter(IResolvedPlan.class).getPlanRecord().getLabel()));
                    callback.saveCompleted(status);
                } else {
                    // Only error data carrying the back-link code opens the dialog; any other
                    // code, or no data at all, ends the save with a generic error.
                    Object data= error.getData();
                    if (data != null) {
                        PlanSaveExceptionDataDTO exceptionData= (PlanSaveExceptionDataDTO) data;
                        if (exceptionData.errorCode == PROBLEM_MODIFYING_CALM_LINK) {
                            IProgressMonitor childMonitor= new ChildProgressMonitor((AbstractProgressMonitor) monitor, 1, 0);    // 2nd step will open the CALM backlink dialog
                            handleProblemModifyingCALMLink(error, childMonitor, callback);
                            return;
                        }
                    }
                    monitor.done();
                    callback.saveCompleted(new Status(Severity.ERROR, "Error while saving", error));
                }
            }
        });
        
        // The configuration lookup can fail with the same back-link code, so its error handler
        // follows the same steps as the one on deferred.
        IFuture<String, TeamRepositoryException> handleFuture= new Future<String, TeamRepositoryException>();
        handleFuture.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
            public void call(TeamRepositoryException error) {
                Object data= error.getData();
                if (data != null) {
                    PlanSaveExceptionDataDTO exceptionData= (PlanSaveExceptionDataDTO) data;
                    if (exceptionData.errorCode == PROBLEM_MODIFYING_CALM_LINK) {
                        IProgressMonitor childMonitor= new ChildProgressMonitor((AbstractProgressMonitor) monitor, 1, 0);    // 2nd step will open the CALM backlink dialog
                        handleProblemModifyingCALMLink(error, childMonitor, callback);
                        return;
                    }
                }
                monitor.done();
                callback.saveCompleted(new Status(Severity.ERROR, "Error while saving", error));
            }
        });
        handleFuture.setCallback(new IFuture.IResultCallback<String>() {
            // On success, the returned global configuration and the ignore flag are passed to
            // modifyPlanModel2, which completes deferred.
            public void call(String globalConfiguration) {
                PlanningClient2.getInstance().modifyPlanModel2(fPlanModel,ignoreBackLinkProblems, globalConfiguration, deferred);
            }
        });
        
        // The plan record's state handle value identifies the plan, and the first entry of
        // PLE_PLAN_LINK_TYPES is the link type passed to the lookup.
        String planHandleId= UIItemHandle.stateHandleFor(fPlanModel.getAdapter(IResolvedPlan.class).getPlanRecord()).getHandleValue();
        PlanningClient2.getInstance().getConfigurationUri(planHandleId, PLEConstants.PLE_PLAN_LINK_TYPES[0], handleFuture);
    }
    
    private void handleSuccessfullySaved(IProgressMonitor monitor, ISaveResult callback) {
        // The saved state moves to the links just saved, so a later REVERT restores this point
        // rather than an earlier one.
        fSavedState= (IReferences) fPlanModel.getAttributeValue(IResolvedPlan.PLAN_LINKS);
        monitor.done();
        // Severity NONE with no message and no exception reports success.
        callback.saveCompleted(new Status(Severity.NONE, null, null));
    }

    protected void handleProblemModifyingCALMLink(final TeamRepositoryException exception, final IProgressMonitor monitor, final ISaveResult callback) {
        // Each server error reason becomes one detail entry, with the same text as both summary
        // and description; an empty reasons array gives a dialog with no details.
        PlanSaveExceptionDataDTO exceptionData= (PlanSaveExceptionDataDTO) exception.getData();
        
        CALMBackLinkProblemDialogLauncher.CALMBackLinkError error= new CALMBackLinkProblemDialogLauncher.CALMBackLinkError();
        error.severity= CALMBackLinkProblemDialogLauncher.StatusSeverity.SEVERITY_ERROR;
        error.infos= new CALMBackLinkProblemDialogLauncher.DetailInfo[exceptionData.errorReasons.length];
        for (int i=0; i < exceptionData.errorReasons.length; i++) {
            CALMBackLinkProblemDialogLauncher.DetailInfo info= new CALMBackLinkProblemDialogLauncher.DetailInfo();
            String message= exceptionData.errorReasons[i];
            info.description= message;
            info.summary= message;
            error.infos[i]= info;
        }
        
        CALMBackLinkProblemDialogLauncher.CALMBackLinkProblemParameters parms= new CALMBackLinkProblemDialogLauncher.CALMBackLinkProblemParameters();
        parms.error= error;
        // OK passes the chosen dialog result on, while Cancel ends the save with the original
        // exception as an error.
        parms.onOk= new CALMBackLinkProblemDialogLauncher.IDialogCallback() {
            public void callback(CALMBackLinkProblemDialogLauncher.DialogResult result) {
                handleProblemDialogResult(result, monitor, callback);
            }
        };
        parms.onCancel= new CALMBackLinkProblemDialogLauncher.IDialogCallback() {
            public void callback(CALMBackLinkProblemDialogLauncher.DialogResult result) {
                monitor.done();
                callback.saveCompleted(new Status(Severity.ERROR, "Error while saving", exception));
            }
        };
        
        new CALMBackLinkProblemDialogLauncher().openCALMBackLinkProblemDialog(parms);
    }
    
    protected void handleProblemDialogResult(CALMBackLinkProblemDialogLauncher.DialogResult result, IProgressMonitor monitor, ISaveResult callback) {
        // RETRY and SKIP_BACK_LINKS rerun the whole save on the same monitor, the latter with
        // ignoreBackLinkProblems true; REVERT restores the links from before the unsaved edits and
        // reports CANCEL.
        if (result == CALMBackLinkProblemDialogLauncher.DialogResult.RETRY) {
            performSave(monitor, false, callback);
        } else if (result == CALMBackLinkProblemDialogLauncher.DialogResult.REVERT) {
            monitor.done();
            fPlanModel.setAttributeValue(IResolvedPlan.PLAN_LINKS, fSavedState);
            callback.saveCompleted(new Status(Severity.CANCEL, "", null));
        } else if (result == CALMBackLinkProblemDialogLauncher.DialogResult.SKIP_BACK_LINKS) {
            performSave(monitor, true, callback);
        }
    }
}
