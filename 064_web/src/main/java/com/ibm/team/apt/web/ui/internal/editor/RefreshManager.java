/*
 * Reloads a plan from the item store and hands the fresh plan record to every registered refresh
 * participant, all under one progress task. refresh first asks the shared SaveManager about
 * pending save runnables. If there are any, the user must confirm in a browser dialog, and the
 * refresh then discards them. doRefresh fetches the record with the Refresh flag. When the record
 * arrives, a RefreshOperation passes one shared future to all participants. That future's outcome
 * clears the current operation and resolves the caller's Boolean future with true or with the
 * error.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IFuture.IResultCallback;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.shared.client.internal.util.CountingFuture;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.workitem.web.client.internal.rest.ItemNotFoundException;

public class RefreshManager extends DojoObject {

    /**
     * Callback contract for views that reload from a new plan record; every participant receives
     * the same future, which was created with the number of participants.
     */
    public static interface IRefreshParticipant extends IJSFunction {
        
        void doRefresh(IPlanRecord newPlanRecord, IFuture<Void, Object> callback);
        
    }
    
    private static class RefreshOperation extends DojoObject {
        
        private IRefreshParticipant[] fContributors;
        private final IFuture<Void, Object> fCallback;
        private final IPlanRecord fNewPlanRecord;
        
        public RefreshOperation(IRefreshParticipant[] contributors, IPlanRecord newPlanRecord, IFuture<Void, Object> callback) {
            this.fContributors = contributors;
            this.fNewPlanRecord = newPlanRecord;
            this.fCallback = callback;
        }
        
        public void perform() {
            // One CountingFuture is built from the participant count and the final callback, and
            // that single instance goes to every participant rather than one future each.
            CountingFuture<Void, Object> countingFuture = new CountingFuture<Void, Object>(fContributors.length, fCallback);
            for (IRefreshParticipant contributor : fContributors) {
                contributor.doRefresh(fNewPlanRecord, countingFuture); 
            }
        }
    }
    
    private IRefreshParticipant[] fContributors;
    private final IMessageService fMessageService;
    private final IProgressService fProgressService;
    private final SaveManager fSaveManager;
    
    private IMessageService.MessageHandle fLastErrorHandle;
    private RefreshOperation fCurrentRefreshOperation;
    
    public RefreshManager(PlanEditor planEditor) {
        this.fMessageService = planEditor.getService(IMessageService.class);
        this.fProgressService = planEditor.getService(IProgressService.class);
        this.fSaveManager = planEditor.getSaveManager();
        // Participants live in a plain JS array that add and remove change in place; a
        // RefreshOperation keeps a reference to this same array, not a copy.
        this.fContributors = (IRefreshParticipant[]) JSArrays.create();
        this.fCurrentRefreshOperation = null;
        this.fLastErrorHandle = null;
    }
    
    public void addRefreshContributor(IRefreshParticipant contributor){
        // There is no duplicate check: adding the same participant twice makes it refresh twice
        // per run and adds two to the count given to the shared future.
        JSArrays.push(this.fContributors, contributor);
    }
    
    public void removeRefreshContributor(IRefreshParticipant contributor){
        // Only the first matching entry is removed; a participant that was never added is ignored.
        int index = JSArrays.indexOf(this.fContributors, contributor);
        if (index != -1) {
            JSArrays.splice(this.fContributors, index, 1);
        }
    }
    
    public void refresh(final IUIItemHandle<IPlanRecord> planHandle, final IFuture<Boolean, Object> futureCallback){
        // The operation field is set only once the plan record has arrived and is cleared when the
        // participants finish or fail, so this assertion covers the participant phase.
        assert this.fCurrentRefreshOperation == null: "Can not refresh while refresh is performing";

        // With no participants there is nothing to reload, so the caller gets true without
        // fetching the plan or touching pending saves.
        if (fContributors.length == 0) {
            futureCallback.callback(true);
        } else if (fSaveManager.hasUnsavedChanges()) {
            // Declining keeps the unsaved edits and reports false, so the caller can tell a
            // declined refresh from a completed one.
            if(BrowserEnvironment.window.confirm("You have unsaved changes.\nDo you want to refresh and lose your changes?")) {
                doRefresh(planHandle, futureCallback);
            } else {
                futureCallback.callback(false);
            }
        } else {
            doRefresh(planHandle, futureCallback);
        }
    }

    private void doRefresh(final IUIItemHandle<IPlanRecord> planHandle, final IFuture<Boolean, Object> futureCallback) {
        // Visible messages are hidden first. Dropping the pending save runnables then makes the
        // SaveManager notify its unsaved-changes listeners before any new data arrives.
        fMessageService.hideAllMessages(false);
        
        // force a save refresh
        fSaveManager.removeAllSaveRunnables();
        
        this.fProgressService.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
            public Void run(final IProgressMonitor monitor) throws RuntimeException {
                PlanningItemStore store = PlanningClient2.getInstance().getItemStore();
                // The task size is one unit for fetching the plan record, which goes to the child
                // monitor below, plus one per participant; for example, three participants give a
                // task of 4 units.
                monitor.beginTask("Refreshing", 1 + fContributors.length);
                final IResultCallback<IPlanRecord> callback = new IResultCallback<IPlanRecord>() {
                    public void call(final IPlanRecord result) {
                        final IResultCallback<Object> errCallback = new IResultCallback<Object>() {
                            public void call(Object error) {
                                // On participant failure, the error is shown, the current
                                // operation is cleared so a later refresh passes the assertion,
                                // and the caller's future is rejected.
                                fLastErrorHandle = fMessageService.showMessage(new Status(Severity.ERROR, "Failed to refresh the plan", error));
                                fCurrentRefreshOperation = null;
                                futureCallback.errback(error);
                            }
                        };
                        final IResultCallback<Void> callback = new IResultCallback<Void>() {
                            public void call(Void result) {
                                fCurrentRefreshOperation = null;
                                futureCallback.callback(true);
                            }
                        };
                        final IFuture<Void, Object> refreshFuture = Future.newInstance(callback, errCallback, monitor);
                        
                        // The operation is stored before perform, so refresh sees a refresh in
                        // progress while participants run; both callbacks above reset it to null.
                        fCurrentRefreshOperation = new RefreshOperation(fContributors, result, refreshFuture);
                        fCurrentRefreshOperation.perform();
                    }
                };
                final IResultCallback<Object> errCallback = new IResultCallback<Object>() {
                    public void call(Object error) {
                        // monitor.done is called here only for a missing plan. For every fetch
                        // error, the error is shown and the caller's future is rejected.
                        if (error instanceof ItemNotFoundException) {
                            monitor.done();
                        }
                        fLastErrorHandle = fMessageService.showMessage(new Status(Severity.ERROR, "Failed to refresh the plan", error));
                        futureCallback.errback(error);
                    }
                };
                // The fetch reports through a one-unit child of the task monitor, and the store is
                // asked for the item with Flag.Refresh.
                final IFuture<IPlanRecord, Object> onPlanRecord = Future.newInstance(callback, errCallback, monitor.child(1, 0));
                store.withItem(planHandle, onPlanRecord, new Flag[] { Flag.Refresh });
                // Returns at once; completion is signalled only through futureCallback, from the
                // asynchronous callbacks above.
                return null;
            }
        });
    }
    
    
}
