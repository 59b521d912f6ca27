/*
 * Holds the loaded state of one iteration plan on the client: its record, plan type, modes,
 * filters, iteration context and attached wiki pages. It fronts a ResolvedIterationPlan that is
 * attached later through setIterationPlan. Core filters, the item resolve service and plan
 * listeners may be set before any plan exists; they are cached and replayed onto each new plan,
 * and removed from the old one. Dirty state combines the plan, the resolved wiki pages and the
 * plan references, and changes from each are forwarded to IterationPlanDataListeners. save writes
 * dirty pages through the plan or, when there is none, directly through IterationPlanClient.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.resource.PlanReferences;
import com.ibm.team.apt.internal.client.wiki.IWikiPageSafeRunnable;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPage;
import com.ibm.team.apt.internal.client.wiki.ResolvedWikiPageAdapter;
import com.ibm.team.apt.internal.client.wiki.WikiClient;
import com.ibm.team.apt.internal.client.wiki.WikiManager;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.ProcessAreaInfo;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.ResolvedPlanMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.model.WikiPage;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.model.ICategory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class IterationPlanData {

    public static final String OVERVIEW_PAGE_ID = "overview"; //$NON-NLS-1$
    public static final String OVERVIEW_PAGE_NAME = Messages.IterationPlanData_OVERVIEW_PAGE_NAME;

    /**
     * Not final: overwriteRecord replaces it with the record returned by the plan.
     */
    private IIterationPlanRecord fRecord;

    private final IPlanType fPlanType;

    private List<ResolvedPlanMode> fPlanModes;

    /**
     * Holds the descriptions left after excludeWebOnlyFilters has dropped the three web-only ids.
     */
    private List<IFilterDescription> fAllFilters;

    private final Node<IIteration> fIterationHierarchy;

    private final IComplexityAttribute fComplexityAttribute;

    private final IDevelopmentLine fDevelopmentLine;

    private final IProjectArea fProjectArea;

    private final IProcessArea fOwner;

    private final List<ProcessAreaInfo> fProcessAreas;

    private final IIteration fIteration;

    private final ItemList<ICategory> fCategories;

    private final ItemList<IIteration> fRelatedIterations;

    private final IProgressInformation fProgressInformation;

    private final boolean fCanSave;

    private final boolean fCanSavePages;

    private final boolean fShowChartPage;

    /**
     * Stays null until setIterationPlan is called; each method that needs the plan checks for null
     * and either does nothing or falls back.
     */
    private ResolvedIterationPlan fPlan;

    /**
     * Internal listener that turns DIRTY attribute deltas on the plan into dirtyStateChanged
     * events; it is attached apart from the client listeners in fPlanListeners.
     */
    private IPlanElementListener fPlanListener;

    /**
     * The last criteria given to setCoreElementCriteria, reapplied to every plan passed to
     * setIterationPlan.
     */
    private ICorePlanItemFilter[] fFilters;

    /**
     * The last service given to setItemResolveService, reapplied to every new plan.
     */
    private IItemResolveService fItemResolveService;

    /**
     * Client plan listeners are kept here so that setIterationPlan can move them from the old plan
     * to the new one.
     */
    private ListenerList fPlanListeners;

    /**
     * Pages attached to the plan. Resolved pages are also tracked in fResolvedWikiPages, which
     * only addResolvedWikiPage adds to.
     */
    private final ItemList<IWikiPage> fWikiPages;
    private final List<ResolvedWikiPage> fResolvedWikiPages;

    private PlanReferences fPlanReferences;

    /**
     * Receivers of iterationPlanResolved and dirtyStateChanged events.
     */
    private final ListenerList fListeners;
    /**
     * Ranking mode and explicit-rank parameters are read once in the constructor and never
     * refreshed.
     */
    private String fRankingMode;
    private IParameter[] fExplicitRankParams;

    public IterationPlanData(
            IIterationPlanRecord record, 
            IPlanType planType,
            List<ResolvedPlanMode> planModes,
            List<IFilterDescription> allFilters, 
            Node<IIteration> iterationHierarchy, 
            IComplexityAttribute complexityAttribute, 
            IDevelopmentLine developmentLine, 
            IProjectArea projectArea, 
            IProcessArea owner, 
            IIteration interval,
            ItemList<ICategory> categories, 
            ItemList<IIteration> relatedIntervals, 
            List<ProcessAreaInfo> processAreas, 
            IProgressInformation progressInformation, 
            ItemList<IWikiPage> wikiPages, 
            boolean canSave, 
            boolean canSavePages, 
            boolean showChartPage, 
            PlanReferences planReferences) throws TeamRepositoryException {
        
        fRecord= record;
        fPlanType= planType;
        fPlanModes= planModes;
        // Stores a filtered copy, so the caller's list is not kept.
        fAllFilters= excludeWebOnlyFilters(allFilters);
        fIterationHierarchy= iterationHierarchy;
        fComplexityAttribute= complexityAttribute;
        fDevelopmentLine= developmentLine;
        fProjectArea= projectArea;
        fProcessAreas= processAreas;
        fOwner= owner;
        fIteration= interval;
        fCategories= categories;
        fRelatedIterations= relatedIntervals;
        fProgressInformation= progressInformation;
        fWikiPages= wikiPages;
        // The page count is only a capacity hint; the list starts empty.
        fResolvedWikiPages= new ArrayList<ResolvedWikiPage>(fWikiPages.size());
        fCanSave= canSave;
        fCanSavePages= canSavePages;
        fShowChartPage= showChartPage;

        // IDENTITY mode compares listeners with ==, so two distinct but equal listeners are both
        // kept.
        fPlanListeners= new ListenerList(ListenerList.IDENTITY);
        fListeners= new ListenerList(ListenerList.IDENTITY);

        fPlanListener= new IPlanElementListener() {
            public void planElementChanged(IPlanElementChangeEvent event) {
                IPlanElementDelta delta= event.getDelta();
                // Ignores deltas for any element other than the current plan.
                if (delta.getPlanElement() == fPlan) {
                    IPlanAttributeDelta dirtyDelta= delta.getAttributeDelta(ResolvedPlan.DIRTY);
                    if (dirtyDelta != null) {
                        // The previous combined state also counts dirty wiki pages. For example, a
                        // page is dirty and the plan turns dirty: oldDirty is true and the new
                        // value is true, so no event fires.
                        boolean oldDirty= isWikiPageDirty(null) || ((Boolean) dirtyDelta.getOldValue()).booleanValue(); 
                        if (oldDirty != ((Boolean) dirtyDelta.getNewValue()).booleanValue()) {
                            // The inverse of oldDirty equals the plan's new value here.
                            fireDirtyStateChanged(oldDirty, !oldDirty);
                        }
                    }
                }
            }
        };

        fPlanReferences= planReferences;
        // Dirty changes on the references are forwarded as they are, without combining them with
        // plan or page state.
        fPlanReferences.addListener(new IterationPlanDataListener() {
            public void dirtyStateChanged(boolean oldValue, boolean newValue) {
                fireDirtyStateChanged(oldValue, newValue);
            }});

        // The lines below read the ranking mode from the record's auxiliary data, and the
        // explicit-rank parameters from the newRanking sort mode in the project area's process.
        // They need the repository, so construction can throw TeamRepositoryException.
        IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(getTeamRepository());
        IStore store = IStore.FACTORY.createStore(fRecord.getAuxiliaryData(), auditableClient, null);
        PlanConfigurationStore planConfigurationStore = new PlanConfigurationStore(store);
        fRankingMode = planConfigurationStore.getRankingMode();
        IterationPlanClient planClient = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(getProjectArea());
        IAuditableCommonProcess commonProcess = auditableClient.getProcess(getProjectArea(), new NullProgressMonitor());
        ISortModeDescription sortMode = planClient.findConfigurationElement(ISortModeDescription.class, "com.ibm.team.apt.sortmode.newRanking", commonProcess, new NullProgressMonitor()); //$NON-NLS-1$
        fExplicitRankParams = sortMode.getParameters();
    }
    
    /**
     * Returns true when no plan is attached. The monitor is marked done in every case, including
     * when the plan's wait throws.
     */
    public boolean waitForDisconnect(IProgressMonitor monitor) {
        try {
            if (fPlan != null) {
                return fPlan.waitForDisconnect(monitor);
            }
        }
        finally {
            monitor.done();
        }
        return true;
    }

    /**
     * Detaches the internal dirty listener before disconnecting. fPlan is not cleared, so
     * getIterationPlan still returns the disconnected plan.
     */
    public synchronized void disconnect() {
        if (fPlan != null) {
            if (fPlanListener != null) {
                fPlan.removeListener(fPlanListener);
            }
            fPlan.disconnect();
        }
    }

    /**
     * Resolved from fRecord on each call, so it follows a record replaced by overwriteRecord.
     */
    public ITeamRepository getTeamRepository() {
        return PlanningClientPlugin.getTeamRepository(fRecord);
    }

    public IIterationPlanRecord getPlanRecord() {
        return fRecord;
    }

    public IPlanType getPlanType() {
        return fPlanType;
    }

    /**
     * Returns a copy, so callers cannot change the stored mode list; the other list getters return
     * the stored objects.
     */
    public List<ResolvedPlanMode> getPlanModes() {
        return new ArrayList<ResolvedPlanMode>(fPlanModes);
    }

    public List<IFilterDescription> getAllFilters() {
        return fAllFilters;
    }

    public Node<IIteration> getIterationHierarchy() {
        return fIterationHierarchy;
    }

    public IComplexityAttribute getComplexityAttribute() {
        return fComplexityAttribute;
    }

    public String getName() {
        return fRecord.getName();
    }

    public IDevelopmentLine getDevelopmentLine() {
        return fDevelopmentLine;
    }

    public IProjectArea getProjectArea() {
        return fProjectArea;
    }

    public IProcessArea getOwner() {
        return fOwner;
    }    
    
    public IIteration getIteration() {
        return fIteration;
    }

    public ItemList<IIteration> getRelatedIterations() {
        return fRelatedIterations;
    }

    /**
     * Related iterations minus the plan's own iteration. For example, related [I1, I2, I3] with
     * fIteration I2 gives [I1, I3]; the copy leaves fRelatedIterations unchanged.
     */
    public ItemList<IIteration> getFutureIterations() {
        if (fRelatedIterations.isEmpty()) {
            return ItemCollections.emptyList();
        }
        ItemList<IIteration> result= new ItemArrayList<IIteration>(fRelatedIterations);
        result.remove(fIteration);
        return result;
    }

    public ItemList<ICategory> getCategories() {
        return fCategories;
    }

    public IProgressInformation getProgressInformation() {
        return fProgressInformation;
    }

    /**
     * save and upgradeAttachedPage pass this value as the first argument of the client's save.
     */
    public boolean canSavePlan() {
        return true;
    }

    public boolean canSavePages() {
        return true;
    }

    public boolean showChartPage() {
        return fShowChartPage;
    }

    public List<ProcessAreaInfo> getProcessAreaInfos() {
        return fProcessAreas;
    }

    /**
     * Returns as soon as the plan or any resolved page is dirty, and asks the references only when
     * neither is.
     */
    public synchronized boolean isDirty() {
        boolean result= false;
        if (fPlan != null) {
            result= fPlan.isDirty();
        }
        for (ResolvedWikiPage page : fResolvedWikiPages) {
            result= result || page.isDirty();
            if (result) {
                return result;
            }
        }
        return result || fPlanReferences.isDirty();
    }

    public synchronized boolean isPlanDirty() {
        if (fPlan != null) {
            return fPlan.isDirty();
        }
        return false;
    }

    /**
     * True when any resolved page other than exclude is dirty. Passing null checks every page, and
     * the listeners use exclude to ask about the other pages while one page changes.
     */
    public synchronized boolean isWikiPageDirty(ResolvedWikiPage exclude) {
        boolean result= false;
        for (ResolvedWikiPage page : fResolvedWikiPages) {
            if (page != exclude) {
                result= result || page.isDirty();
                if (result) {
                    return result;
                }
            }
        }
        return false;
    }

    /**
     * The monitor budget is one unit per resolved page plus one. Each dirty page uses one unit
     * through a SubProgressMonitor, and the same monitor then goes to the plan or client save.
     */
    public PlanSaveResult save(boolean ignoreBackLinksProblem, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        try {
            monitor.beginTask(Messages.IterationPlanData_MONITOR_SAVING_PLAN, fResolvedWikiPages.size() + 1);
            WikiManager wikiManager= WikiClient.getWikiManager(getTeamRepository());
            List<IWikiPageSafeRunnable> pagesToSave= new ArrayList<IWikiPageSafeRunnable>(fResolvedWikiPages.size());
            for (ResolvedWikiPage page : fResolvedWikiPages) {
                if (page.isDirty()) {
                    // Only dirty pages are saved; clean resolved pages get no runnable and leave
                    // their units unused.
                    pagesToSave.add(wikiManager.createWikiPageSafeRunnable(page, false, new SubProgressMonitor(monitor, 1)));
                }
            }
            IWikiPageSafeRunnable[] wikiSafeRunnables= pagesToSave.toArray(new IWikiPageSafeRunnable[pagesToSave.size()]);
            Object saveResult;

            ResolvedIterationPlan plan= null;
            // The plan is read under the lock, so the long save call below does not hold it.
            synchronized (this) {
                plan= fPlan;
            }
            if (plan != null) {
                saveResult= fPlan.save(wikiSafeRunnables, fPlanReferences, ignoreBackLinksProblem, monitor);
            }
            else {
                // Without a resolved plan, the record is saved through the client with no work
                // item copies, still carrying the dirty pages and the references.
                IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(getTeamRepository());
                saveResult= client.save(canSavePlan(), getPlanRecord(), null, new WorkItemWorkingCopy[0], null, wikiSafeRunnables, fPlanReferences, ignoreBackLinksProblem, monitor);
            }
            // Reached only when the save call returned without throwing.
            fPlanReferences.update();
            // Both save paths yield Object; a result that is not a PlanSaveResult raises
            // ClassCastException here.
            return (PlanSaveResult) saveResult;
        }
        finally {
            monitor.done();
        }
    }

    /**
     * Read-only view; changes go through addResolvedWikiPage, deleteAttachedPage,
     * renameAttachedPage and upgradeAttachedPage.
     */
    public synchronized ItemList<IWikiPage> getWikiPages() {
        return ItemCollections.unmodifiableItemList(fWikiPages);
    }

    public synchronized void addResolvedWikiPage(final ResolvedWikiPage page) {
        // No duplicate check: adding the same page twice keeps it twice in the list.
        fResolvedWikiPages.add(page);
        // The membership test uses the page's item handle, so a page already known by handle is
        // not added again.
        if (!fWikiPages.contains(page.getWikiPage().getItemHandle())) {
            fWikiPages.add(page.getWikiPage());
        }
        page.addListener(new ResolvedWikiPageAdapter() {
            public void dirtyStateChanged(boolean oldValue, boolean newValue) {
                // Combines the state of the plan and of every other page. The event is forwarded
                // only when this page's new value differs from that combined state; for example,
                // if the plan is dirty and the page turns dirty, no event fires.
                boolean oldDirty= isPlanDirty() || isWikiPageDirty(page);
                if (oldDirty != newValue) {
                    fireDirtyStateChanged(oldValue, newValue);
                }
            }
        });
    }

    public void addPlanReferenceListener(IPlanReferenceListener planReferenceListener) {
        fPlanReferences.addListener(planReferenceListener);
    }

    /**
     * The server delete runs first. The local lists are pruned by item id only if it does not
     * throw, and every matching entry is removed, not just the first.
     */
    public void deleteAttachedPage(IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException {
        IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(page);
        client.deleteAttachedPage(page, monitor);
        Iterator<IWikiPage> iter= fWikiPages.iterator();
        while (iter.hasNext()) {
            IWikiPage attachedPage= iter.next();
            if (attachedPage.sameItemId(page)) {
                iter.remove();
            }
        }
        Iterator<ResolvedWikiPage> iterResolved= fResolvedWikiPages.iterator();
        while (iterResolved.hasNext()) {
            IWikiPage resolvedPage= iterResolved.next().getWikiPage();
            if (resolvedPage.sameItemId(page)) {
                iterResolved.remove();
            }
        }
    }

    public void renameAttachedPage(ResolvedWikiPage page, String name, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        // The old page leaves fWikiPages before the remote rename, and the renamed page is added
        // only afterwards. If the rename throws, the page is missing from the list.
        fWikiPages.remove(page.getWikiPage());
        IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(page.getWikiPage());
        IWikiPageSafeRunnable runnable= WikiClient.getWikiManager(page.getWikiPage()).createWikiPageSafeRunnable(page, true, monitor);
        client.renameAttachedPage(getPlanRecord(), runnable, name, monitor);
        fWikiPages.add(runnable.getWikiPage());
    }

    public void upgradeAttachedPage(ResolvedWikiPage resolvedPage, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        IWikiPage page= resolvedPage.getWikiPage();
        IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(page);
        IWikiPageSafeRunnable safeRunnable= WikiClient.getWikiManager(page).createWikiPageSafeRunnable(resolvedPage, false, monitor);
        ((WikiPage) safeRunnable.getWikiPage()).setVersion("2.0"); //$NON-NLS-1$
        client.save(canSavePlan(), getPlanRecord(), null, new WorkItemWorkingCopy[0], null, new IWikiPageSafeRunnable[] { safeRunnable }, monitor);
        // Swaps the stored page for the copy that was just saved.
        fWikiPages.remove(page);
        fWikiPages.add(safeRunnable.getWikiPage());
    }

    /**
     * Builds a new list without the three web-only filter ids, leaving the input unchanged.
     * descriptions must be non-null; a description with a null id matches none of the ids and is
     * kept.
     */
    public static List<IFilterDescription> excludeWebOnlyFilters(List<IFilterDescription> descriptions) {
        List<IFilterDescription> result= new ArrayList<IFilterDescription>(descriptions.size());
        for (IFilterDescription description : descriptions) {
            if (! ("com.ibm.team.apt.filter.ownedByMe".equals(description.getId()) //$NON-NLS-1$
                            || "com.ibm.team.apt.filter.ownedByOthers".equals(description.getId()) //$NON-NLS-1$
                            || "com.ibm.team.apt.filter.archivedGroups".equals(description.getId()))) { //$NON-NLS-1$
                result.add(description);
            }
        }
        return result;
    }

    public synchronized ResolvedIterationPlan getIterationPlan() {
        return fPlan;
    }

    public void setIterationPlan(ResolvedIterationPlan plan) {
        // With the lock held, the old plan is stripped of the resolve service and every listener
        // but is not disconnected. Cached criteria, the service and listeners are then replayed
        // onto the new plan before it is announced. Passing null only detaches the old plan and
        // fires nothing.
        synchronized (this) {
            if (fPlan != null) {
                fPlan.setItemResolveService(null);
                for (Object listener : fPlanListeners.getListeners()) {
                    fPlan.removeListener((IPlanElementListener) listener);
                }
                fPlan.removeListener(fPlanListener);
            }
            fPlan= plan;
            if (fPlan != null) {
                if (fFilters != null) {
                    fPlan.setCoreElementCriteria(fFilters);
                }
                if (fItemResolveService != null) {
                    fPlan.setItemResolveService(fItemResolveService);
                }
                for (Object listener : fPlanListeners.getListeners()) {
                    fPlan.addListener((IPlanElementListener) listener);
                }
                fPlan.addListener(fPlanListener);
                // Listeners are told while the lock is held, so no other synchronized call here
                // runs during notification.
                fireIterationPlanResolved(plan);
            }
        }
    }

    /**
     * Stored even without a plan, so setIterationPlan can apply it later.
     */
    public synchronized void setCoreElementCriteria(ICorePlanItemFilter[] filters) {
        fFilters= filters;
        if (fPlan != null) {
            fPlan.setCoreElementCriteria(filters);
        }
    }

    /**
     * Stored even without a plan, so setIterationPlan can apply it later.
     */
    public synchronized void setItemResolveService(IItemResolveService itemResolveService) {
        fItemResolveService= itemResolveService;
        if (fPlan != null) {
            fPlan.setItemResolveService(itemResolveService);
        }
    }

    /**
     * Kept in fPlanListeners so that setIterationPlan moves it to later plans. ListenerList
     * ignores a second add of the same instance.
     */
    public synchronized void addPlanListener(IPlanElementListener listener) {
        fPlanListeners.add(listener);
        if (fPlan != null) {
            fPlan.addListener(listener);
        }
    }

    /**
     * Removed from both the cache and the current plan, so later plans will not receive it.
     */
    public synchronized void removePlanListener(IPlanElementListener listener) {
        fPlanListeners.remove(listener);
        if (fPlan != null) {
            fPlan.removeListener(listener);
        }
    }

    /**
     * The reconcile operations below do nothing when no plan is attached.
     */
    public synchronized void autoMerge(IReconcileReport[] reports) {
        if (fPlan != null) {
            fPlan.autoMerge(reports);
        }
    }

    public synchronized void revert(IReconcileReport[] reports) {
        if (fPlan != null) {
            fPlan.revert(reports);
        }
    }

    public synchronized void refresh(IReconcileReport[] reports) {
        if (fPlan != null) {
            fPlan.refresh(reports);
        }
    }

    /**
     * Replaces fRecord with the record the plan returns, which getName and getTeamRepository then
     * read. Does nothing without a plan.
     */
    public synchronized void overwriteRecord(IProgressMonitor monitor) throws TeamRepositoryException {
        if (fPlan != null) {
            fRecord= fPlan.overwriteRecord(monitor);
        }
    }

    public PlanReferences getReferences() {
        return fPlanReferences;
    }

    public String getRankingMode() {
        return fRankingMode;
    }
    /**
     * Returns the stored array itself, not a copy.
     */
    public IParameter[] getExplicitRankParams() {
        IParameter[] params = fExplicitRankParams;
        return params;
    }

    public void addListener(IterationPlanDataListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(IterationPlanDataListener listener) {
        fListeners.remove(listener);
    }

    /**
     * getListeners returns a snapshot array, so listeners that add or remove listeners during
     * notification do not disturb this loop.
     */
    private void fireIterationPlanResolved(ResolvedIterationPlan plan) {
        for (Object listener : fListeners.getListeners()) {
            ((IterationPlanDataListener) listener).iterationPlanResolved(plan);
        }
    }

    /**
     * Sends the given old and new values to every listener; callers decide whether a change is
     * worth reporting.
     */
    private void fireDirtyStateChanged(boolean oldValue, boolean newValue) {
        for (Object listener : fListeners.getListeners()) {
            ((IterationPlanDataListener) listener).dirtyStateChanged(oldValue, newValue);
        }
    }

}
