/*
 * Shows a plan dashboard widget in a plan editor tab once the plan's related items and the plan
 * model are both ready. When the editor reports a plan load, two asynchronous chains start side by
 * side. One resolves the plan's owner, iteration, plan type and project area through the item
 * store, then the iteration's timeline, and finally sets a loaded flag. The other initializes the
 * model's process area hierarchy under a progress monitor, then waits on that flag. After the wait
 * it builds the dashboard if the tab is active, or marks a refresh pending for activateTab to
 * carry out, which also forwards show and hide to the widget.
 */
package com.ibm.team.apt.web.ui.internal.editor.items;

import com.ibm.jdojo.dojox.xml.parser;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanType;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.IProgressRunnable;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.api.common.process.ITimeline;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.PlanningItemStore;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;
import com.ibm.team.apt.web.ui.internal.Await;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.editor.PlanEditor;
import com.ibm.team.apt.web.ui.internal.editor.items.plandashboard.PlanDashboard;
import com.ibm.team.apt.web.ui.internal.editor.items.plandashboard.PlanDashboardParameters;

public class PlanDashboardTab extends AbstractPlanEditorTab implements PlanEditor.IPlanLoadListener, IPlanningAttributeDependent {

    /**
     * Becomes true only in fetchTimeline's success callback, the last step of fetchArtifacts, and
     * is read by fgLoadedCondition; on any fetch error it stays false.
     */
    private boolean fArtifactsLoaded = false;
    private IProcessArea fProcessArea = null;
    private IIteration fIteration = null;
    private IPlanType fPlanType = null;
    private IProjectArea fProjectArea;
    private ITimeline fTimeline = null;
    private String fPlanItemId = null;
    /**
     * fActive tracks whether the tab is currently shown; fRefreshPending records a dashboard build
     * that was skipped while the tab was hidden.
     */
    private boolean fActive;
    private boolean fRefreshPending;
    private PlanDashboard fPlanDashboard;
    private PlanningItemStore fPlanningItemStore = PlanningClient2.getInstance().getItemStore();
    private IPlanModel fPlanModel;

    /**
     * Polled by Await.condition in loadPlanDashboard; it turns true only after all artifact
     * fields, including fTimeline, are assigned, so createPlanDashboard can dereference them.
     */
    private final Await.ICondition fgLoadedCondition = new Await.ICondition() {

        @Override
        public boolean evaluate() {
            return fArtifactsLoaded;
        }
    };

    public PlanDashboardTab(PlanEditorTabParameters args) {
        super(args);
    }

    @Override
    public void postCreate() {
        super.postCreate();
        fPlanEditor.addReloadListener(this);
        fPlanEditor.withPlanModel(this);

        // Cached here because createPlanDashboard passes it to the dashboard parameters.
        this.fPlanItemId = fPlanEditor.getPlanRecord().getItemId();
    }

    /**
     * Resolves all four handles in one item store request; the result array follows the push order
     * (owner, iteration, plan type, project area), which is why the callback reads indexes 0 to 3.
     * On failure the error is shown and the loaded flag is not set, so no dashboard is built for
     * that load.
     */
    private void fetchArtifacts() {
        IPlanRecord planRecord = this.fPlanEditor.getPlanRecord();
        IUIItemHandle<IUIItem>[] handles = JSArrays.create();
        IUIItemHandle<IProcessArea> planOwner = planRecord.getOwner();
        IUIItemHandle<IIteration> iteration = planRecord.getIteration();
        IUIItemHandle<IPlanType> planType = planRecord.getPlanType();
        JSArrays.push(handles, planOwner, iteration, planType, planRecord.getProjectArea());
        final Future<IUIItem[], Object> onRecord = new Future<IUIItem[], Object>();
        onRecord.setErrCallback(new IFuture.IResultCallback<Object>() {
            @Override
            public void call(Object error) {
                IMessageService service = PlanDashboardTab.this.fPlanEditor.getService(IMessageService.class);
                service.showMessage(StatusUtil.error(error));
            }
        });
        onRecord.setCallback(new IFuture.IResultCallback<IUIItem[]>() {
            @Override
            public void call(IUIItem[] result) {
                fProcessArea = (IProcessArea) result[0];
                fIteration = (IIteration) result[1];
                fPlanType = (IPlanType) result[2];
                fProjectArea = (IProjectArea) result[3];
                // The timeline handle comes from the resolved iteration, so it can only be fetched
                // after this batch completes.
                IUIItemHandle<ITimeline> timeline = fIteration.getTimeline();
                fetchTimeline(timeline);
            }
        });
        fPlanningItemStore.withItems(handles, onRecord);
    }

    private void fetchTimeline(IUIItemHandle<ITimeline> timeline) {
        final Future<ITimeline, Object> onRecord = new Future<ITimeline, Object>();
        onRecord.setErrCallback(new IFuture.IResultCallback<Object>() {

            @Override
            public void call(Object error) {
                IMessageService service = PlanDashboardTab.this.fPlanEditor.getService(IMessageService.class);
                service.showMessage(StatusUtil.error(error));
            }
        });
        onRecord.setCallback(new IFuture.IResultCallback<ITimeline>() {
            @Override
            public void call(ITimeline result) {
                // fTimeline is assigned before the flag flips, so the awaited code never sees the
                // flag without a timeline.
                fTimeline = result;
                fArtifactsLoaded = true;
            }
        });
        fPlanningItemStore.withItem(timeline, onRecord);
    }

    /**
     * Waits until the artifacts are loaded, then builds immediately if the tab is visible;
     * otherwise the build is left to activateTab through fRefreshPending.
     */
    private void loadPlanDashboard() {
        Await.condition(fgLoadedCondition, "PlanDashboardTab.loadPlanDashboard", new Window.IDeferredRunnable() {

            @Override
            public void run() {
                if (fActive) {
                    createPlanDashboard();
                } else {
                    fRefreshPending = true;
                }
            }
        });
    }

    /**
     * Requires loaded artifacts, and also fPlanModel when the owner is a team area. Team-area
     * owners additionally get a path of team-area labels.
     */
    private void createPlanDashboard() {
        PlanDashboardParameters params = new PlanDashboardParameters();
        params.projectArea(fProjectArea);
        params.planEditor(this.fPlanEditor);
        params.planOwner(this.fProcessArea);
        params.planType(this.fPlanType);
        params.timelineItemId(this.fTimeline.getItemId());
        params.iterationName(this.fIteration.getLabel());
        params.planItemId(this.fPlanItemId);
        if (fProcessArea.getItemType() == ItemType.TeamArea) {
            IResolvedPlan resolvedPlan = fPlanModel.getAdapter(IResolvedPlan.class);
            IUIItemHierarchy<IProcessArea> hierarchy = resolvedPlan.getProcessAreaHierachy();
            // Walks up the hierarchy, prepending each team-area ancestor and stopping at the first
            // parent that is not a team area, or at the root. Example: team C under team B under
            // team A under a project area gives "/B", then "/A/B", then stops; the path is
            // "/A/B/C". With no team-area parent it is just "C", without a slash.
            String teamAreaHierarchy = "";
            IProcessArea parent = hierarchy.getParent(fProcessArea);
            while (parent != null && parent.getItemType() == ItemType.TeamArea) {
                teamAreaHierarchy = "/" + parent.getLabel() + teamAreaHierarchy;
                parent = hierarchy.getParent(parent);
            }
            if (teamAreaHierarchy != "") {
                params.teamAreaPath(teamAreaHierarchy + "/" + fProcessArea.getLabel());
            } else {
                params.teamAreaPath(fProcessArea.getLabel());
            }

        }
        // A later plan load can build the dashboard again, so the previous widget is destroyed
        // before it is replaced.
        if (fPlanDashboard != null) {
            fPlanDashboard.destroyRecursive();
        }
        fPlanDashboard = new PlanDashboard(params);
        // Swaps the tab's DOM content for the new dashboard's node.
        parser.replaceChildren(domNode, fPlanDashboard.domNode);
    }

    @Override
    public void onBeforePlanLoad() {
    }

    @Override
    public void onPlanLoaded(IPlanModel planModel) {
        // Both chains start here and run independently; the wait in loadPlanDashboard is what
        // joins them.
        fetchArtifacts();
        onPlanModelLoaded(planModel);
    }

    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // The same attribute that onPlanModelLoaded initializes before the dashboard is built.
        return new IPlanningAttributeIdentifier[] {IPlanModel.PROCESS_AREA_HIERARCHY };
    }

    /**
     * On success, fPlanModel is stored before loadPlanDashboard runs, so a team-area build can
     * read the process area hierarchy from it. On failure, handleError reports the error and no
     * dashboard is built.
     */
    protected void onPlanModelLoaded(final IPlanModel planModel) {
        IProgressService service = fPlanEditor.getService(IProgressService.class);
        service.runWithProgress(new IProgressRunnable<Void, RuntimeException>() {
            @Override
            public Void run(IProgressMonitor monitor) throws RuntimeException {
                IFuture.IResultCallback<Void> callback = new IFuture.IResultCallback<Void>() {
                    @Override
                    public void call(Void result) {
                        fPlanModel = planModel;
                        loadPlanDashboard();
                    }
                };
                IFuture.IResultCallback<Object> errCallback = new IFuture.IResultCallback<Object>() {
                    @Override
                    public void call(Object result) {
                        handleError("Problem in initializing plan model for dashboard", result);
                    }
                };
                IPlanningAttributeIdentifier[] identifiers = new IPlanningAttributeIdentifier[] {IPlanModel.PROCESS_AREA_HIERARCHY };
                IFuture<Void, Object> future = Future.newInstance(callback, errCallback, monitor);
                // Initializes the hierarchy attribute on a single element, the model itself.
                // Completion is reported through the future, which is bound to the progress
                // monitor.
                planModel.initialize(identifiers, new IPlanElement[] { planModel }, future);
                // Returns at once; the result arrives only through the future's callbacks.
                return null;
            }
        });
    }

    /**
     * If a build was deferred while the tab was hidden, it either refreshes the existing dashboard
     * or creates the first one. fRefreshPending is set only after the artifacts have loaded, so
     * the create call has its data. onShow then runs on whichever widget is present.
     */
    @Override
    public void activateTab() {
        super.activateTab();
        this.fActive = true;
        if (fRefreshPending) {
            fRefreshPending = false;
            if (fPlanDashboard != null) {
                fPlanDashboard.refresh();
            } else {
                createPlanDashboard();
            }
        }
        if (fPlanDashboard != null) {
            fPlanDashboard.onShow();
        }
    }

    @Override
    public void deactivateTab() {
        super.deactivateTab();
        // While inactive, builds from loadPlanDashboard are deferred rather than run.
        this.fActive = false;
        if (fPlanDashboard != null) {
            fPlanDashboard.onHide();
        }
    }

    /**
     * Wraps the message and raw error object in an ERROR status for the editor's message service.
     */
    protected void handleError(String message, Object exception) {
        IMessageService service = this.fPlanEditor.getService(IMessageService.class);
        service.showMessage(new Status(Severity.ERROR, message, exception));
    }
}
