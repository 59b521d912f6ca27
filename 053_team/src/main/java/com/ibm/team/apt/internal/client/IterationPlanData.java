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

/**
 * Holds everything a plan editor needs for one iteration plan. It tracks the resolved plan once it
 * is set, and the wiki pages and plan references that are saved with it. Its overall dirty state
 * combines all three.
 */
public class IterationPlanData {

	/** The identifier for the overview page. */
	public static final String OVERVIEW_PAGE_ID = "overview"; //$NON-NLS-1$

	/** The name for the overview page. */
	public static final String OVERVIEW_PAGE_NAME = Messages.IterationPlanData_OVERVIEW_PAGE_NAME;

	/** The plan record on the server. */
	private IIterationPlanRecord fRecord;

	/** The plan type. */
	private final IPlanType fPlanType;

	/** The plan modes. */
	private List<ResolvedPlanMode> fPlanModes;

	/** All filter types. */
	private List<IFilterDescription> fAllFilters;

	/** The iteration hierarchy. */
	private final Node<IIteration> fIterationHierarchy;

	/** The development line for this plan. */
	private final IDevelopmentLine fDevelopmentLine;

	/** The complexity attribute. */
	private final IComplexityAttribute fComplexityAttribute;

	/** The project area for this plan. */
	private final IProjectArea fProjectArea;

	/** The owner of this plan, either a project or process area. */
	private final IProcessArea fOwner;

	/** The list of process areas included. */
	private final List<ProcessAreaInfo> fProcessAreas;

	/** The iteration for this plan. */
	private final IIteration fIteration;

	/** All categories available in the project area. */
	private final ItemList<ICategory> fCategories;

	/** The adjacent iterations. */
	private final ItemList<IIteration> fRelatedIterations;

	/** Capacity and velocity. */
	private final IProgressInformation fProgressInformation;

	/** Whether the plan can get saved. */
	private final boolean fCanSave;

	/** Whether the plan pages can get saved. */
	private final boolean fCanSavePages;

	/** Whether to show the Chart page. */
	private final boolean fShowChartPage;

	/** The resolved iteration plan, or null if not yet resolved. */
	private ResolvedIterationPlan fPlan;

	/** The fPlan listener. */
	private IPlanElementListener fPlanListener;

	/** The filters set on the plan. */
	private ICorePlanItemFilter[] fFilters;

	/** The item resolve service. */
	private IItemResolveService fItemResolveService;

	/** The plan listeners. */
	private ListenerList fPlanListeners;

	/** All wiki pages associated with this plan. */
	private final ItemList<IWikiPage> fWikiPages;

	/**
	 * Wiki pages resolved for editing. It starts empty and grows only through addResolvedWikiPage.
	 * Dirty checks and save look only at this list, never at fWikiPages.
	 */
	private final List<ResolvedWikiPage> fResolvedWikiPages;

	/**
	 * Holds the model for the plan items, links, and work item attachments from this plan.
	 */
	private PlanReferences fPlanReferences;

	/**
	 * Data-level listeners, as opposed to the plan element listeners in fPlanListeners.
	 */
	private final ListenerList fListeners;

	/**
	 * Read once in the constructor from the record's auxiliary data. It is not re-read when
	 * overwriteRecord replaces fRecord.
	 */
	private String fRankingMode;

	/**
	 * Parameters of the sort mode with id "com.ibm.team.apt.sortmode.newRanking", looked up once
	 * in the constructor.
	 */
	private IParameter[] fExplicitRankParams;

	/**
	 * Constructor.
	 *
	 * @param record
	 * @param planType
	 * @param planModes
	 * @param allFilters
	 * @param iterationHierarchy
	 * @param complexityAttribute
	 * @param latestDevelopmentLine
	 * @param projectArea
	 * @param owner
	 * @param interval
	 * @param categories
	 * @param relatedIntervals
	 * @param processAreas
	 * @param progressInformation
	 * @param wikiPages
	 * @param canSavePlan
	 * @param canSavePages
	 * @param shouldShowChartPage
	 * @param planReferences
	 * @throws TeamRepositoryException
	 */
	public IterationPlanData(IIterationPlanRecord record, IPlanType planType, List<ResolvedPlanMode> planModes,
			List<IFilterDescription> allFilters, Node<IIteration> iterationHierarchy, IComplexityAttribute complexityAttribute, IDevelopmentLine latestDevelopmentLine,
			IProjectArea projectArea, IProcessArea owner, IIteration interval, ItemList<ICategory> categories, ItemList<IIteration> relatedIntervals,
			List<ProcessAreaInfo> processAreas, IProgressInformation progressInformation, ItemList<IWikiPage> wikiPages,
			boolean canSavePlan, boolean canSavePages, boolean shouldShowChartPage, PlanReferences planReferences) throws TeamRepositoryException {
		fRecord= record;
		fPlanType= planType;
		fPlanModes= planModes;
		// Filtering happens once here, so getAllFilters only ever returns the reduced list.
		fAllFilters= excludeWebOnlyFilters(allFilters);
		fIterationHierarchy= iterationHierarchy;
		fComplexityAttribute= complexityAttribute;
		fDevelopmentLine= latestDevelopmentLine;
		fProjectArea= projectArea;
		fProcessAreas= processAreas;
		fOwner= owner;
		fIteration= interval;
		fCategories= categories;
		fRelatedIterations= relatedIntervals;
		fProgressInformation= progressInformation;
		fWikiPages= wikiPages;
		// Sized for the known pages but initially empty. Resolved pages arrive later through
		// addResolvedWikiPage.
		fResolvedWikiPages= new ArrayList<ResolvedWikiPage>(fWikiPages.size());
		fCanSave= canSavePlan;
		fCanSavePages= canSavePages;
		fShowChartPage= shouldShowChartPage;
		// IDENTITY compares listeners with ==, so adding the same instance twice keeps only one
		// entry.
		fPlanListeners= new ListenerList(ListenerList.IDENTITY);
		fListeners= new ListenerList(ListenerList.IDENTITY);
		// Reacts only to the DIRTY attribute of the plan object itself, not of its children. The
		// old value folds in wiki page dirtiness, but the new value is the plan's own flag.
		// Example: no wiki page dirty and the plan goes false to true gives oldDirty false, so
		// (false, true) fires. With a dirty wiki page, oldDirty is already true and nothing fires.
		fPlanListener= new IPlanElementListener() {
			@Override
			public void planElementChanged(IPlanElementChangeEvent event) {
				IPlanElementDelta delta= event.getDelta();
				if (delta.getPlanElement() == fPlan) {
					IPlanAttributeDelta dirtyDelta= delta.getAttributeDelta(ResolvedPlan.DIRTY);
					if (dirtyDelta != null) {
						boolean oldDirty= isWikiPageDirty(null) || (Boolean) dirtyDelta.getOldValue();
						if (oldDirty != (Boolean) dirtyDelta.getNewValue()) {
							// The two values differ here, so !oldDirty equals the delta's new
							// value.
							fireDirtyStateChanged(oldDirty, !oldDirty);
						}
					}
				}
			}
		};

		fPlanReferences= planReferences;
		// Dirty changes of the references are forwarded unchanged, without combining them with
		// plan or wiki state.
		fPlanReferences.addListener(new IterationPlanDataListener() {
			@Override
			public void dirtyStateChanged(boolean oldValue, boolean newValue) {
				fireDirtyStateChanged(oldValue, newValue);
			}
		});

		// The repository comes from fRecord, so fRecord must already be assigned above.
		IAuditableClient auditableClient= PlanningClientPlugin.getAuditableClient(getTeamRepository());
		{
			// The store reads the record's auxiliary data only to obtain the ranking mode. It is
			// not kept after this block.
			IStore store= IStore.FACTORY.createStore(fRecord.getAuxiliaryData(), auditableClient, null);

			PlanConfigurationStore planConfigStore= new PlanConfigurationStore(store);
			fRankingMode= planConfigStore.getRankingMode();
		}

		// The constructor does blocking repository lookups with no progress reporting, and may
		// throw TeamRepositoryException.
		IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(getProjectArea());
		IAuditableCommonProcess process= auditableClient.getProcess(getProjectArea(), new NullProgressMonitor());
		ISortModeDescription sortMode= client.findConfigurationElement(ISortModeDescription.class, "com.ibm.team.apt.sortmode.newRanking", process, //$NON-NLS-1$
				new NullProgressMonitor());
		fExplicitRankParams= sortMode.getParameters();
	}

	/**
	 * Waits for the data to disconnect from the repository.
	 *
	 * @param monitor
	 *            the progress monitor
	 * @return true if successfully disconnected, false otherwise
	 */
	public boolean waitForDisconnect(IProgressMonitor monitor) {
		try {
			// A plan that was never set counts as already disconnected. The finally block
			// completes the monitor even when waiting throws.
			return fPlan != null ? fPlan.waitForDisconnect(monitor) : true;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Disconnects the data from the repository.
	 * <p>
	 * <em>This method should always be called if instances of this class have a longer lifecycle than the page or
	 * editor part, or when the <code>Page</code> or <code>EditorPart</code> is disposed.</em>
	 */
	public synchronized void disconnect() {
		// The internal listener is detached before disconnecting so the plan's disconnect raises
		// no dirty events here.
		if (fPlan != null) {
			if (fPlanListener != null) {
				fPlan.removeListener(fPlanListener);
			}
			fPlan.disconnect();
		}
	}

	/**
	 * Returns the {@link ITeamRepository team repository}.
	 *
	 * @return the team repository
	 */
	public ITeamRepository getTeamRepository() {
		// Derived from the record on every call, so it follows a record replaced by
		// overwriteRecord.
		return PlanningClientPlugin.getTeamRepository(fRecord);
	}

	/**
	 * Returns the plan record on the server.
	 *
	 * @return the plan record
	 */
	public IIterationPlanRecord getPlanRecord() {
		return fRecord;
	}

	/**
	 * Returns the plan type.
	 *
	 * @return the plan type
	 */
	public IPlanType getPlanType() {
		return fPlanType;
	}

	/**
	 * Returns the plan modes.
	 *
	 * @return the plan modes
	 */
	public List<ResolvedPlanMode> getPlanModes() {
		// We return a new list here to ensure that no one else really modifies our contents
		return new ArrayList<ResolvedPlanMode>(fPlanModes);
	}

	/**
	 * Returns all filters supported by this data
	 *
	 * @return all filters
	 */
	public List<IFilterDescription> getAllFilters() {
		return fAllFilters;
	}

	/**
	 * Returns the iteration hierarchy.
	 *
	 * @return the iteration hierarchy
	 */
	public Node<IIteration> getIterationHierarchy() {
		return fIterationHierarchy;
	}

	/**
	 * Returns the complexity attribute.
	 *
	 * @return the attribute
	 */
	public IComplexityAttribute getComplexityAttribute() {
		return fComplexityAttribute;
	}

	/**
	 * Returns the name of the plan.
	 *
	 * @return the name
	 */
	public String getName() {
		return fRecord.getName();
	}

	/**
	 * Returns the latest development line.
	 *
	 * @return the latest development line
	 */
	public IDevelopmentLine getDevelopmentLine() {
		return fDevelopmentLine;
	}

	/**
	 * Returns the project area.
	 *
	 * @return the project area
	 */
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}

	/**
	 * Returns the owner of this plan.
	 *
	 * @return the owner, either a project or process area
	 */
	public IProcessArea getOwner() {
		return fOwner;
	}

	/**
	 * Returns the iteration.
	 *
	 * @return the iteration
	 */
	public IIteration getIteration() {
		return fIteration;
	}

	/**
	 * Returns the related iterations.
	 *
	 * @return the related iterations
	 */
	public ItemList<IIteration> getRelatedIterations() {
		return fRelatedIterations;
	}

	/**
	 * Returns the related iterations, excluding the current one.
	 *
	 * @return the future iterations
	 */
	public ItemList<IIteration> getFutureIterations() {
		// With no related iterations, the shared empty list is returned instead of a new copy.
		if (fRelatedIterations.isEmpty()) {
			return ItemCollections.emptyList();
		}
		// Copied so that removing the current iteration leaves fRelatedIterations untouched.
		ItemList<IIteration> result= new ItemArrayList<IIteration>(fRelatedIterations);
		result.remove(fIteration);
		return result;
	}

	/**
	 * Returns all categories available in the process area.
	 *
	 * @return all categories
	 */
	public ItemList<ICategory> getCategories() {
		return fCategories;
	}

	/**
	 * Returns a progress information instance with capacity, velocity, and assignable users.
	 *
	 * @return a progress information instance with capacity, velocity, and assignable users
	 */
	public IProgressInformation getProgressInformation() {
		return fProgressInformation;
	}

	/**
	 * Whether saving the plan is allowed.
	 *
	 * @return <code>true</code> if saving the plan is allowed, <code>false</code> otherwise
	 */
	public boolean canSavePlan() {
		return fCanSave;
	}

	/**
	 * Whether saving the plan pages is allowed.
	 *
	 * @return <code>true</code> if saving the plan pages is allowed, <code>false</code> otherwise
	 */
	public boolean canSavePages() {
		return fCanSavePages;
	}

	/**
	 * Whether the Charts page should be shown.
	 *
	 * @return <code>true</code> if the Charts page should be shown, <code>false</code> otherwise
	 */
	public boolean showChartPage() {
		return fShowChartPage;
	}

	/**
	 * Returns information about all visible process areas.
	 *
	 * @return the process area infos
	 */
	public List<ProcessAreaInfo> getProcessAreaInfos() {
		return fProcessAreas;
	}

	/**
	 * Returns the dirty state.
	 *
	 * @return the dirty state
	 */
	public synchronized boolean isDirty() {
		// Order is plan, then resolved wiki pages, then plan references. The first dirty one ends
		// the check.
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
		result= result || fPlanReferences.isDirty();
		return result;
	}

	/**
	 * Returns the dirty state of the plan.
	 *
	 * @return the dirty state of the plan.
	 */
	public synchronized boolean isPlanDirty() {
		if (fPlan != null) {
			return fPlan.isDirty();
		}
		return false;
	}

	/**
	 * Returns the dirty state of all related wiki pages.
	 *
	 * @param exclude
	 *            a resolved wiki page to be excluded
	 * @return the dirty state of all related wiki pages.
	 */
	public synchronized boolean isWikiPageDirty(ResolvedWikiPage exclude) {
		// The exclusion compares by identity. Passing null excludes no page.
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
	 * Saves the plan.
	 *
	 * @param ignoreBackLinks
	 *            whether backlink verification should be ignored
	 * @param monitor
	 *            the monitor to report progress on
	 * @return result of the save operation
	 * @throws TeamRepositoryException
	 */
	public PlanSaveResult save(boolean ignoreBackLinks, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		try {
			// One work unit per resolved page plus one. Each dirty page consumes one unit through
			// its sub-monitor, and the rest of the monitor goes to the save call.
			monitor.beginTask(Messages.IterationPlanData_MONITOR_SAVING_PLAN, fResolvedWikiPages.size() + 1);
			// Collect the dirty wiki pages to save
			WikiManager wikiManager= WikiClient.getWikiManager(getTeamRepository());
			List<IWikiPageSafeRunnable> pagesToSave= new ArrayList<IWikiPageSafeRunnable>(fResolvedWikiPages.size());
			for (ResolvedWikiPage page : fResolvedWikiPages) {
				if (page.isDirty()) {
					pagesToSave.add(wikiManager.createWikiPageSafeRunnable(page, false, new SubProgressMonitor(monitor, 1)));
				}
			}
			IWikiPageSafeRunnable[] wikiSafeRunnables= pagesToSave.toArray(new IWikiPageSafeRunnable[pagesToSave.size()]);

			// The plan is read under the lock, but the save runs outside it, so a long save does
			// not block the synchronized methods. A concurrent setIterationPlan does not change
			// which plan is saved.
			ResolvedIterationPlan plan= null;
			synchronized (this) {
				plan= fPlan;
			}

			PlanSaveResult saveResult;
			if (plan != null) {
				saveResult= plan.save(wikiSafeRunnables, fPlanReferences, ignoreBackLinks, monitor);
			} else {
				// Without a resolved plan there are no work item copies to save. Only wiki pages
				// and references go to the server.
				IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(getTeamRepository());
				saveResult= client.save(canSavePlan(), getPlanRecord(), null, new WorkItemWorkingCopy[0], null, wikiSafeRunnables, fPlanReferences, ignoreBackLinks, monitor);
			}
			/*
			 * Update the planRef markers according to what was saved.
			 */
			fPlanReferences.update();
			// The references are updated only after a save that did not throw.
			return saveResult;
		} finally {
			monitor.done();
		}
	}

	/**
	 * Returns the wiki pages associated with the plan.
	 *
	 * @return the wiki pages
	 */
	public synchronized ItemList<IWikiPage> getWikiPages() {
		// Callers cannot add through this list. New pages go through addResolvedWikiPage.
		return ItemCollections.unmodifiableItemList(fWikiPages);
	}

	/**
	 * Adds a wiki page to those provided to the constructor.
	 * <p>
	 * NOTE: This mechanism is needed to get initialized for pages that are created within the editor.
	 * </p>
	 *
	 * @param page
	 *            the wiki page to add
	 */
	public synchronized void addResolvedWikiPage(final ResolvedWikiPage page) {
		// The resolved list does not check for duplicates, so resolving the same page twice adds
		// it twice. fWikiPages is checked by item handle instead.
		fResolvedWikiPages.add(page);
		if (!fWikiPages.contains(page.getWikiPage().getItemHandle())) {
			fWikiPages.add(page.getWikiPage());
		}
		// oldDirty is the state of everything except this page. An event fires only when that
		// differs from the page's new value. Example: if the plan is dirty and this page goes
		// false to true, oldDirty true equals new true, so nothing fires.
		page.addListener(new ResolvedWikiPageAdapter() {
			@Override
			public void dirtyStateChanged(boolean oldValue, boolean newValue) {
				boolean oldDirty= isPlanDirty() || isWikiPageDirty(page);
				if (oldDirty != newValue) {
					fireDirtyStateChanged(oldValue, newValue);
				}
			}
		});
	}

	/**
	 * Adds a listener for plan references to those already attached to the {@link PlanReferences} instance of this
	 * data.
	 *
	 * @param planReferenceListener
	 *            the listener to add
	 */
	public void addPlanReferenceListener(IPlanReferenceListener planReferenceListener) {
		fPlanReferences.addListener(planReferenceListener);
	}

	/**
	 * Deletes an attached page.
	 *
	 * @param page
	 *            the wiki page to remove
	 * @param monitor
	 *            the progress monitor
	 * @throws TeamRepositoryException
	 */
	public void deleteAttachedPage(IWikiPage page, IProgressMonitor monitor) throws TeamRepositoryException {
		// The server delete runs first. If it throws, both local lists stay unchanged.
		IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(page);
		client.deleteAttachedPage(page, monitor);
		Iterator<IWikiPage> iter= fWikiPages.iterator();
		while (iter.hasNext()) {
			IWikiPage attachedPage= iter.next();
			// Matches by item id, so every entry for that item is removed, not just an identical
			// instance.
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

	/**
	 * Renames an attached page.
	 *
	 * @param page
	 *            the wiki page to rename
	 * @param name
	 *            the new name
	 * @param monitor
	 *            the progress monitor
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	public void renameAttachedPage(ResolvedWikiPage page, String name, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		// The old entry is removed by value. After the rename, the runnable's page replaces it, so
		// the list holds the renamed state.
		fWikiPages.remove(page.getWikiPage());
		IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(page.getWikiPage());
		IWikiPageSafeRunnable runnable= WikiClient.getWikiManager(page.getWikiPage()).createWikiPageSafeRunnable(page, true, monitor);
		client.renameAttachedPage(getPlanRecord(), runnable, name, monitor);
		fWikiPages.add(runnable.getWikiPage());
	}

	/**
	 * Upgrades an attached page to wiki page version 2.0. Immediately saves the plan after changing it.
	 *
	 * @param resolvedPage
	 *            the wiki page to upgrade
	 * @param monitor
	 *            the progress monitor
	 * @throws TeamRepositoryException
	 * @throws IOException
	 */
	public void upgradeAttachedPage(ResolvedWikiPage resolvedPage, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		IWikiPage page= resolvedPage.getWikiPage();
		IterationPlanClient client= (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(page);
		IWikiPageSafeRunnable safeRunnable= WikiClient.getWikiManager(page).createWikiPageSafeRunnable(resolvedPage, false, monitor);
		((WikiPage) safeRunnable.getWikiPage()).setVersion("2.0"); //$NON-NLS-1$
		// Saved at once, with no work item copies, so the upgrade does not wait for the next plan
		// save.
		client.save(canSavePlan(), getPlanRecord(), null, new WorkItemWorkingCopy[0], null, new IWikiPageSafeRunnable[] { safeRunnable }, monitor);
		// The stale entry is swapped for the runnable's page, which carries version "2.0".
		fWikiPages.remove(page);
		fWikiPages.add(safeRunnable.getWikiPage());
	}

	/**
	 * Returns a new list in input order, without descriptions whose id is one of the three below.
	 * The input list is not modified.
	 */
	public static List<IFilterDescription> excludeWebOnlyFilters(List<IFilterDescription> descriptions) {
		List<IFilterDescription> result= new ArrayList<IFilterDescription>(descriptions.size());
		for (IFilterDescription description : descriptions) {
			if ("com.ibm.team.apt.filter.ownedByMe".equals(description.getId()) || "com.ibm.team.apt.filter.ownedByOthers".equals(description.getId()) //$NON-NLS-1$ //$NON-NLS-2$
					|| "com.ibm.team.apt.filter.archivedGroups".equals(description.getId())) { //$NON-NLS-1$
				continue;
			}
			result.add(description);
		}
		return result;
	}

	/**
	 * Returns the iteration plan, or null if not yet resolved.
	 *
	 * @return the iteration plan
	 */
	public synchronized ResolvedIterationPlan getIterationPlan() {
		return fPlan;
	}

	/**
	 * Sets the resolved iteration plan.
	 *
	 * @param plan
	 *            the iteration plan to set
	 */
	public void setIterationPlan(ResolvedIterationPlan plan) {
		// Detaches the old plan: it clears its resolve service and removes all listeners. It then
		// replays the stored filters, resolve service and listeners onto the new plan. This replay
		// is why the setters keep their values even while no plan is set.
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
				// Null filters are not pushed, so a new plan keeps whatever criteria it already
				// has.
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
				// Listeners are notified while this object's lock is held.
				fireIterationPlanResolved(plan);
			}
		}
	}

	/**
	 * Sets a criterion on the resolved plan. The criterion has no effect as long as the resolved iteration plan has not
	 * been set.
	 *
	 * @param filters
	 *            the criterion to set. May be <code>null</code> to remove the criterion.
	 *
	 * @see ResolvedIterationPlan#setCoreElementCriteria(ICorePlanItemFilter[])
	 */
	public synchronized void setCoreElementCriteria(ICorePlanItemFilter[] filters) {
		// Kept so setIterationPlan can apply it to a plan that is set later.
		fFilters= filters;
		if (fPlan != null) {
			fPlan.setCoreElementCriteria(filters);
		}
	}

	/**
	 * Sets the service that will be used to resolve items that are not core elements. Has no effect as long as the
	 * resolved iteration plan has not been set.
	 *
	 * @param itemResolveService
	 *            the service to use to resolve wrapper elements. May be <code>null</code> to remove the service.
	 *
	 * @see ResolvedIterationPlan#setItemResolveService(IItemResolveService)
	 */
	public synchronized void setItemResolveService(IItemResolveService itemResolveService) {
		// Kept so setIterationPlan can apply it to a plan that is set later. A replaced plan has
		// its service cleared.
		fItemResolveService= itemResolveService;
		if (fPlan != null) {
			fPlan.setItemResolveService(itemResolveService);
		}
	}

	/**
	 * Adds a listener for resolved plan element events. The listener won't be added as long as the resolved iteration
	 * plan has not been set.
	 *
	 * @param listener
	 *            the listener to add
	 *
	 * @see ResolvedIterationPlan#addListener(IPlanElementListener)
	 */
	public synchronized void addPlanListener(IPlanElementListener listener) {
		// Recorded even without a plan, so setIterationPlan attaches it later.
		fPlanListeners.add(listener);
		if (fPlan != null) {
			fPlan.addListener(listener);
		}
	}

	/**
	 * Removes a listener for resolved plan element events.
	 *
	 * @param listener
	 *            the listener to remove.
	 *
	 * @see ResolvedIterationPlan#removeListener(IPlanElementListener)
	 */
	public synchronized void removePlanListener(IPlanElementListener listener) {
		fPlanListeners.remove(listener);
		if (fPlan != null) {
			fPlan.removeListener(listener);
		}
	}

	/**
	 * Automatically merges reported conflicts.
	 *
	 * @param reports
	 *            the conflict reports to merge. Merges all conflicts if empty.
	 *
	 * @see ResolvedIterationPlan#autoMerge(IReconcileReport[])
	 */
	public synchronized void autoMerge(IReconcileReport[] reports) {
		// Without a resolved plan this does nothing.
		if (fPlan != null) {
			fPlan.autoMerge(reports);
		}
	}

	/**
	 * Throws away (changing) the server state.
	 *
	 * @param reports
	 *            the states to revert. Reverts all states if empty.
	 *
	 * @see ResolvedIterationPlan#revert(IReconcileReport[])
	 */
	public synchronized void revert(IReconcileReport[] reports) {
		if (fPlan != null) {
			fPlan.revert(reports);
		}
	}

	/**
	 * Refreshes the given resolved iterationPlan.
	 *
	 * @param reports
	 *            the conflict reports to refresh. Refreshes all plans if empty.
	 *
	 * @see ResolvedIterationPlan#refresh(IReconcileReport[])
	 */
	public synchronized void refresh(IReconcileReport[] reports) {
		if (fPlan != null) {
			fPlan.refresh(reports);
		}
	}

	/**
	 * Accepts the server plan record into the plan server states. All subsequent save and merge operations will be based on this new state
	 * of the server.
	 *
	 * @param monitor
	 *            the progress monitor
	 * @see ResolvedIterationPlan#overwriteRecord(IProgressMonitor)
	 */
	public synchronized void overwriteRecord(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fPlan != null) {
			// The record changes only when a plan exists. The ranking mode keeps the value read
			// from the old record.
			fRecord= fPlan.overwriteRecord(monitor);
		}
	}

	/**
	 * Returns the object that holds the model for the plan items, links, and work item attachments from this plan.
	 */
	public PlanReferences getReferences() {
		return fPlanReferences;
	}

	/**
	 * Returns the ranking mode read from the plan's auxiliary data.
	 *
	 * @return the ranking mode
	 */
	public String getRankingMode() {
		return fRankingMode;
	}

	/**
	 * Returns the parameters for the "Explicit rank" function.
	 *
	 * @return the parameters
	 */
	public IParameter[] getExplicitRankParams() {
		// The internal array itself is returned, so changes by callers affect later calls.
		IParameter[] params= fExplicitRankParams;
		return params;
	}

	/**
	 * The same instance added twice is kept only once.
	 */
	public void addListener(IterationPlanDataListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IterationPlanDataListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * getListeners returns a snapshot, so listeners may add or remove listeners during
	 * notification.
	 */
	private void fireIterationPlanResolved(ResolvedIterationPlan plan) {
		for (Object listener : fListeners.getListeners()) {
			((IterationPlanDataListener) listener).iterationPlanResolved(plan);
		}
	}

	/**
	 * Runs on the caller's thread, which can be a plan, wiki page or references callback.
	 */
	private void fireDirtyStateChanged(boolean oldValue, boolean newValue) {
		for (Object listener : fListeners.getListeners()) {
			((IterationPlanDataListener) listener).dirtyStateChanged(oldValue, newValue);
		}
	}

}
