/*
 * Plan editor tab that shows the plan's snapshots list and keeps it in step with plan loads.
 * postCreate registers the tab with the editor and requests a first build, which is gated on
 * fPlanModel being set. Each onPlanLoaded stores the model, initializes it with the snapshot
 * attributes under the progress service, and rebuilds the list. The fTabActive flag, kept by
 * activateTab and deactivateTab, is applied to the list's viewer once initialization succeeds.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsList;
import com.ibm.team.apt.web.ui.internal.editor.items.snapshots.SnapshotsListParameters;

@SuppressWarnings("nls")
public class SnapshotsTab extends AbstractPlanEditorTab implements PlanEditor.IPlanLoadListener, IPlanningAttributeDependent {

    /**
     * Null until the first deferred build runs; replaced by a new instance on every refresh.
     */
    private SnapshotsList fSnapshotsList;
    /**
     * Set only by onPlanLoaded; non-null lets deferred builds proceed, and it marks which load an
     * initialization result belongs to.
     */
    private IPlanModel fPlanModel;
    /**
     * Created on first use by getErrCallback and shared by later initializations.
     */
    private IFuture.IResultCallback<Object> fErrCallback;
    /**
     * Kept so an initialization that finishes later gives the viewer the right active state.
     */
    private boolean fTabActive;
    
    /**
     * Plan item attributes this view depends on.
     */
    private static IPlanningAttributeIdentifier SNAPSHOT_PLANITEM_ATTRIBUTES[]  = new IPlanningAttributeIdentifier[]{IPlanItem.ID, IPlanItem.TARGET, IPlanItem.SCHEDULED_TIME, IPlanItem.WORKFLOW_INFO, 
            IPlanItem.WORKFLOW_STATE, IPlanItem.RESOLVED, IResolvedPlan.PLAN_ITERATION, IPlanModel.ITERATION_HIERARCHY,
            IPlanItem.ACTUAL_START_DATE, IPlanItem.CHILDREN, IPlanItem.COMPLEXITY, IPlanItem.RESOLUTION_DATE};
    
    public SnapshotsTab(PlanEditorTabParameters args, HTMLElement node) {
        super(args);
        this.fTabActive = false;
    }
    
    @Override
    public void postCreate() {
        super.postCreate();
        this.fPlanEditor.addReloadListener(this);
        this.fPlanEditor.withPlanModel(this);
        this.reloadSnapshots(false);
    }

    private void reloadSnapshots(final boolean bRefresh) {
        // The build is handed to Await.condition with fgLoadedCondition, which holds only once a
        // plan model has been stored.
        Await.condition(this.fgLoadedCondition, "SnapshotsTab.reloadSnapshots", new Window.IDeferredRunnable() {
            @Override
            public void run() {
                final SnapshotsListParameters snapshotsListParams = new SnapshotsListParameters();
                snapshotsListParams.planModel(SnapshotsTab.this.fPlanModel);
                snapshotsListParams.planEditor(SnapshotsTab.this.fPlanEditor);
                // Only a refresh destroys the previous list, with preserveDom false; the initial
                // build skips this.
                if (bRefresh && SnapshotsTab.this.fSnapshotsList != null) {
                    SnapshotsTab.this.fSnapshotsList.destroy(false);
                }
                SnapshotsTab.this.fSnapshotsList = new SnapshotsList(snapshotsListParams);
                // Swaps the tab's DOM content for the new list's node.
                parser.replaceChildren(SnapshotsTab.this.domNode, SnapshotsTab.this.fSnapshotsList.domNode);
            }
        });
    }
    
    private final Await.ICondition fgLoadedCondition = new Await.ICondition() {
        @Override
        public boolean evaluate() {
            if (SnapshotsTab.this.fPlanModel != null) {
                return true;
            }
            return false;
        }
    };
    
    @Override
    public void onBeforePlanLoad() {}
    
    @Override
    public void onPlanLoaded(final IPlanModel planModel) {
        // Stored first so the loaded condition and the stale-result check in _onPlanModelLoaded
        // both see the newest model.
        this.fPlanModel = planModel;
        if (this.fSnapshotsList != null) {
            this.fSnapshotsList.updatePlanModel(planModel);
        }
        this._onPlanModelLoaded(planModel);
    }

    protected void _onPlanModelLoaded(final IPlanModel planModel) {
        final IProgressService service = this.fPlanEditor.getService(IProgressService.class);
        service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
            @Override
            public Void run(final IProgressMonitor monitor) throws RuntimeException {
                final IFuture.IResultCallback<Void> planCallback = new IFuture.IResultCallback<Void>() {
                    public void call(final Void result) {
                        // Drops a late result: if plan A loads and then plan B before A's
                        // initialization finishes, fPlanModel is B and A's callback returns here.
                        if (SnapshotsTab.this.fPlanModel != planModel) {
                            return;
                        }
                        if (SnapshotsTab.this.fSnapshotsList != null && SnapshotsTab.this.fSnapshotsList.getViewer() != null) {
                            // Applies the tab's current active state now that the model's
                            // attributes are initialized.
                            SnapshotsTab.this.fSnapshotsList.getViewer().setActive(SnapshotsTab.this.fTabActive);
                        }
                    }
                };
                final IFuture<Void, Object> planFuture = Future.newInstance(planCallback, SnapshotsTab.this.getErrCallback(), monitor);
                // The element list is every plan element followed by the plan model itself, so a
                // plan with 3 elements yields 4 entries; no flags are passed.
                planModel.initialize(SnapshotsTab.SNAPSHOT_PLANITEM_ATTRIBUTES, (IPlanElement[])JSArrays.concat(planModel.getAllPlanElements(), planModel, new IPlanElement[0]), planFuture, new Flag[0]);
                return null;
            }
        });
        // Called right after runWithProgress returns, without waiting for planFuture's success
        // callback.
        this.reloadSnapshots(true);
    }
    
    private IFuture.IResultCallback<Object> getErrCallback() {
        // Lazy creation; later calls return the same instance.
        if (this.fErrCallback == null) {
            this.fErrCallback = new IFuture.IResultCallback<Object>() {
                public void call(final Object result) {
                    // Reports through handleError, then also logs the raw error object to the
                    // console.
                    SnapshotsTab.this.handleError("Problem in initializing plan model for snapshot", result);
                    Console.log(result);
                }
            };
        }
        return this.fErrCallback;
    }

    /**
     * Wraps the message and the exception or text in an ERROR status for the editor's message
     * service.
     */
    protected void handleError(final String msg, final Object exOrMsg) {
        final IMessageService service = this.fPlanEditor.getService(IMessageService.class);
        service.showMessage(new Status(Severity.ERROR, msg, exOrMsg));
    }
    
    public void activateTab() {
        if (this.fSnapshotsList != null) {
            // A hidden list with a compare grid activates the compare grid; otherwise the main
            // viewer is activated only if the list is not hidden, so a hidden list without a
            // compare grid leaves it inactive.
            if (this.fSnapshotsList.isHidden() && this.fSnapshotsList.getCompareGridViewer() != null) {
                this.fSnapshotsList.getCompareGridViewer().setActive(true);
            }
            else if (this.fSnapshotsList.getViewer() != null) {
                this.fSnapshotsList.getViewer().setActive(!this.fSnapshotsList.isHidden());
            }
        }
        // Set even when no list exists yet, so a later initialization callback applies it.
        this.fTabActive = true;
    }
    
    public void deactivateTab() {
        if (this.fSnapshotsList != null) {
            // Picks the viewer the same way activateTab does, but always deactivates it.
            if (this.fSnapshotsList.isHidden() && this.fSnapshotsList.getCompareGridViewer() != null) {
                this.fSnapshotsList.getCompareGridViewer().setActive(false);
            }
            else if (this.fSnapshotsList.getViewer() != null) {
                this.fSnapshotsList.getViewer().setActive(false);
            }
        }
        this.fTabActive = false;
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return SNAPSHOT_PLANITEM_ATTRIBUTES;
    }

    /**
     * Destroys the list with the caller's preserveDom before the tab itself.
     */
    @Override
    public void destroy(final boolean preserveDom) {
        // The list is only created once the plan model has loaded
        if (this.fSnapshotsList != null) {
            this.fSnapshotsList.destroy(preserveDom);
        }
        super.destroy(preserveDom);
    }
}
