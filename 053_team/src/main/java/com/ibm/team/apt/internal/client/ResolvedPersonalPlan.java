/*
 * Builds and maintains the personal work plan of one contributor within one project area. The
 * constructor records the owner's member process areas, development lines and categories, and
 * picks a primary category for each member area. doConnect then fetches the project area and
 * derives planned and past iterations from the development lines. It also loads absences and work
 * assignments into a PersonalPlanSequenceManager, listens to the owner's work item change feed and
 * creates load information per planned iteration. Work items are admitted by isRelevantForPlan,
 * extra handles are resolved in deferred batches, feed news triggers background refreshes, and
 * saving runs through the accessor returned by setSaveManager until doDisconnect releases the
 * connect-time resources.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.IResourcePlanningInfo;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningEvent;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.common.IWorkHoursDefinition;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.IterationHierarchy;
import com.ibm.team.apt.internal.common.util.PlanRunnable;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.INewsListener;
import com.ibm.team.feed.core.NewsEvent;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemFeedConstants;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Resolved plan for <i>My Work</i> view. 
 */
public class ResolvedPersonalPlan extends ResolvedPlan {
	/**
	 * Taken when the plan object is created. getStartDate and getEndDate return this exact
	 * instance when no planned iteration supplies a date, and they compare against it by identity
	 * to tell whether a date has been picked yet.
	 */
	private final Date fPlanCreation = new Date(System.currentTimeMillis());
	
    private final IProjectAreaHandle fProjectAreaHandle;
    private final IContributor fContributor;
    private final ItemCollection<IProcessArea> fTeamMemberAreas;
    private final ItemCollection<IDevelopmentLine> fDevelopmentLines;
    private final ItemCollection<IIterationPlanRecord> fRelatedPlans;
    /**
     * Holds the current iteration of each development line. It is filled only in doConnect and
     * stays empty before that.
     */
    private final ItemSet<IIteration> fPlannedIntervals= new ItemHashSet();
    /**
     * Holds past iterations of all development lines, compared by handle only. isRelevantForPlan
     * uses it to drop items in state group 2 whose target lies in the past.
     */
    private final ItemSet<IIteration> fPastIterations= new ItemHashSet(CMode.CURRENT_HANDLEONLY);
    /**
     * Null until doConnect has fetched the owner's contributor info.
     */
    private Collection<OutOfOfficeItem> fAbsences;
	private IPersonalPlanSaveManager fSaveManager;
	private IProjectArea fProjectArea;
	private PersonalPlanSequenceManager fSequenceManager;
	/**
	 * Holds one LoadInformation per planned iteration, created in doConnect and disposed and
	 * cleared in doDisconnect.
	 */
	private final ItemMap<IIterationHandle, LoadInformation> fLoadInformations = new ItemHashMap(CMode.CURRENT);
	private FeedManager fFeedManager;
	private INewsListener fWorkItemNewsListener;
	private Channel fMyWorkItemNewsChannel;
	/**
	 * Handles passed to the constructor beside currentWorkItems. They are not resolved there but
	 * in setItemResolveService once a resolve service exists. The caller's list is kept by
	 * reference.
	 */
	private List<IWorkItemHandle> fAdditionalWorkItemHandles;
	private final boolean fIsMemberOfProjectArea;
	/**
	 * Maps each category linked to one of the owner's member areas to that resolved area. Filled
	 * by the constructor and read by getTeamMemberArea.
	 */
	private ItemMap<ICategoryHandle, IProcessArea> fCategories2ProcessArea= new ItemHashMap(CMode.CURRENT_HANDLEONLY);
	/**
	 * Maps each member area that has at least one category to the category chosen as primary in
	 * the constructor.
	 */
	private ItemMap<IProcessAreaHandle, ICategory> fProcessAreas2PrimaryCategory= new ItemHashMap(CMode.CURRENT_HANDLEONLY);

    /**
     * Provides a resolved plan for <i>My Work</i> view.
     * 
     * @param projectAreaHandle     resolved handle to project area owning this plan
     * @param attributeDescriptors  all attribute descriptors to appear in this plan
     * @param customAttributes      all custom plan attributes
     * @param planChecks            all configured plans checks
     * @param owner                 resolved handle of plan owner
     * @param isMemberOfProjectArea true if this user is member of the project area (otherwise external)
     * @param myTeamMemberAreas     process areas the owner is team member of
     * @param developmentLines      resolved handles of all relevant development lines
     * @param creators              all creators of my work items
     * @param relatedPlans          all related plans
     * @param durationSupport       kind of duration support for plan
     * @param topLevelWorkItemTypes work item types to treat as top level elements
     */
	public ResolvedPersonalPlan(IProjectAreaHandle projectAreaHandle, 
			Collection<IAttributeDefinitionDescriptor> attributeDescriptors, 
			Collection<IPlanningAttribute<?,?>> customAttributes, 
			Collection<PlanCheck> planChecks, 
			IContributor owner, 
			boolean isMemberOfProjectArea,
			List<IProcessArea> myTeamMemberAreas, 
			Collection<IDevelopmentLine> developmentLines,
			Collection<ICategory> categories,
			Collection<IIteration> intervals,
			List<IWorkItem> currentWorkItems, List<IWorkItemHandle> otherWorkItems,
			Collection<? extends IContributor> creators, 
			Collection<IIterationPlanRecord> relatedPlans,
			DurationSupport durationSupport, Set<String> topLevelWorkItemTypes) {
		// The owner is passed as the only plan contributor. Only currentWorkItems become plan
		// items right away; otherWorkItems are kept in fAdditionalWorkItemHandles for later
		// resolution.
		super(currentWorkItems, attributeDescriptors, customAttributes, planChecks, Collections.singleton(owner), creators, developmentLines, categories, intervals, durationSupport, topLevelWorkItemTypes);
        fProjectAreaHandle = projectAreaHandle;
		fContributor = owner;
		fIsMemberOfProjectArea = isMemberOfProjectArea;
		fTeamMemberAreas = new ItemHashSet<IProcessArea>(myTeamMemberAreas);
		fDevelopmentLines = new ItemHashSet<IDevelopmentLine>(developmentLines);
		fRelatedPlans  = new ItemHashSet<IIterationPlanRecord>(relatedPlans);
		fAdditionalWorkItemHandles = otherWorkItems;
		// Registers every member area as resolved, so getResolvedProcessArea in the category loop
		// below returns the full area rather than null.
		for (IProcessArea area : myTeamMemberAreas) {
			addResolvedProcessArea(area);
		}
		
		// attach to each process area its primary category (the one with the smallest category id)
		ItemMap<IProcessAreaHandle, List<ICategory>> map = new ItemHashMap<IProcessAreaHandle, List<ICategory>>(CMode.CURRENT_HANDLEONLY);
		// A category joins each of its associated team areas that the owner is a member of. A
		// category without team areas joins its project area, but only if that project area is
		// among the member areas. A category can therefore end up in several area lists.
		for (ICategory category : categories) {
			List<ITeamAreaHandle> teamAreas = category.getAssociatedTeamAreas();
			for (ITeamAreaHandle teamAreaHandle : teamAreas) {
				if (fTeamMemberAreas.contains(teamAreaHandle))
					add(map, teamAreaHandle, category);
			}
			if (teamAreas.isEmpty() && fTeamMemberAreas.contains(category.getProjectArea()))
				add(map, category.getProjectArea(), category);
		}
		for (Map.Entry<IProcessAreaHandle, List<ICategory>> entry : map.entrySet()) {
			// find primary category
			IProcessAreaHandle handle = entry.getKey();
			ICategory primaryCategory=null;
			for (ICategory category : entry.getValue()) {
				// Every category of the area is mapped to the resolved area, not only the primary
				// one, so getTeamMemberArea answers for all of them.
				fCategories2ProcessArea.put((ICategoryHandle) category.getItemHandle(), getResolvedProcessArea(handle));
				// An unassigned primary is always replaced by the next category; otherwise the
				// smaller category id by string order wins. Example: unassigned "0", then "b",
				// then "a" gives unassigned, then "b" (it replaces the unassigned one), then "a"
				// because "a" sorts before "b".
				if (primaryCategory==null || primaryCategory.isUnassigned()) {
					primaryCategory=category;
				} else {
					if (category.getCategoryId().compareTo(primaryCategory.getCategoryId())<0) {
						primaryCategory=category;
					}
				}
			}
			if (primaryCategory!=null) {
				fProcessAreas2PrimaryCategory.put(handle, primaryCategory);
			}
		}
	}

	/**
	 * Multimap helper that creates a small list the first time a key is seen and appends the
	 * value. Duplicates are kept.
	 */
	private void add(ItemMap<IProcessAreaHandle, List<ICategory>> map, IProcessAreaHandle key,
			ICategory value) {
		List<ICategory> list = map.get(key);
		if (list==null) {
			list= new ArrayList<ICategory>(2);
			map.put(key, list);
		}
		list.add(value);
	}

	/**
	 * Stores the manager and returns an accessor bound to it. Most accessor methods assert that
	 * the plan still holds that same manager, so an accessor from an earlier call fails its
	 * assertion once another manager is set. hasDirtyPlanItems does not check this.
	 */
	public IPersonalPlanSaveAccessor setSaveManager(IPersonalPlanSaveManager saveManager) {
		fSaveManager = saveManager;
		return new IPersonalPlanSaveAccessor() {
			public PlanSaveResult save(List<PlanItem> items, IProgressMonitor monitor) throws TeamRepositoryException {
				Assert.isTrue(fSaveManager==saveManager);
				return ResolvedPersonalPlan.this.save(items, monitor);
			}
			public boolean hasDirtyPlanItems() {
				return hasDirtyWorkingCopies();
			}
			public List<PlanItem> getDirtyPlanItems() {
				Assert.isTrue(fSaveManager==saveManager);
				// Dirty working copies that have no plan item in this plan are skipped, so the
				// result can be shorter than the array.
				WorkItemWorkingCopy[] dirtyWorkingCopies = getDirtyWorkingCopies(true);
				List<PlanItem> result = new ArrayList<PlanItem>(dirtyWorkingCopies.length);
				for (WorkItemWorkingCopy workingCopy : dirtyWorkingCopies) {
					PlanItem planItem = getPlanItem(workingCopy.getWorkItem());
					if (planItem!=null) {
						result.add(planItem);
					}
				}
				return result;
			}
			public boolean isOnlyEditor(PlanItem planItem) {
				Assert.isTrue(fSaveManager==saveManager);
				// True only when the item is writeable and its working copy has no write
				// connection other than this plan's working copy manager. This relies on the
				// working copy being the WorkItemWorkingCopyImpl class.
				if (planItem.isWriteable() && !((WorkItemWorkingCopyImpl) planItem.getWorkItemWorkingCopy(false)).hasOtherWriteConnection(getWorkingCopyManager(false))) {
					return true;
				}
				return false;
			}
			public boolean isWriteable(PlanItem planItem) {
				Assert.isTrue(fSaveManager==saveManager);
				return planItem.isWriteable();
			}
			
		};
	}
	public boolean isDirty() {
		// Without a save manager the plan always reports itself as clean.
		return fSaveManager!=null?fSaveManager.isDirty():false;
	}
	
	public void markAsDirty() {
		if (fSaveManager!=null) {
			fSaveManager.markAsDirty(true);
		}
	}
	
	/**
	 * Recomputing the dirty state is delegated to the save manager. Without one, nothing happens.
	 */
	protected void doRecomputeWorkItemDirtyState() {
		if (fSaveManager!=null) {
			fSaveManager.updateDirtyState();
		}
	}

	IPersonalPlanSaveManager getSaveManager() {
		return fSaveManager;
	}

	/**
	 * Overridden to immediately resolve the additional work items once a resolve service is available.
	 */
	public void setItemResolveService(IItemResolveService service) {
		// The service is read back through getResolveService rather than using the argument, so
		// the value the superclass actually kept decides whether resolution starts.
		super.setItemResolveService(service);
		IItemResolveService resolveService = getResolveService();
		// Resolution starts only when the plan is connected and has at least one extra handle. The
		// missing-executor exception is logged and not rethrown, so the extra items simply do not
		// appear.
		if (isConnected() && resolveService!=null && fAdditionalWorkItemHandles!=null && fAdditionalWorkItemHandles.size()>0) {
			try {
				doResolvePlanItems(fAdditionalWorkItemHandles, null, false);
			} catch (MissingFutureExecutorServiceException e) {
				PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), IStatus.ERROR, "No resolver service available", null)); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Return true if current user is member of scheduling project (otherwise external user).
	 * @return <code>true</code>: member of scheduling project.
	 */
	public boolean isMemberOfProjectArea() {
		return fIsMemberOfProjectArea;
	}

	/**
	 * Returns process areas current user is a member of.
	 * @return list of fully resolved process areas.
	 */
	public ItemCollection<IProcessArea> getTeamMemberAreas() {
		// Callers get a read-only view of the member areas rather than the set itself.
		return ItemCollections.unmodifiableItemCollection(fTeamMemberAreas);
	}
	
	public IProcessArea getTeamMemberArea(ICategoryHandle category) {
		// Returns null for categories not linked to a member area in the constructor.
		return fCategories2ProcessArea.get(category);
	}

	@Override
	public ICategory getPrimaryCategoryFor(IProcessArea area) {
		// Returns null for areas without any linked category.
		return fProcessAreas2PrimaryCategory.get(area);
	}

	@Override
	public PersonalPlanItem getPlanItem(IWorkItemHandle workItemHandle) {
		return (PersonalPlanItem) super.getPlanItem(workItemHandle);
	}

	public IWorkHoursDefinition getWorkHourDefinitions() {
		// Requires that doConnect has run, because fSequenceManager is created there.
		return fSequenceManager.getWorkHourDefinition();
	}
	
	public PersonalPlanSequenceManager getItemSequenceManager() {
		return fSequenceManager;
	}
	
	/**
	 * The schedule item is ignored; every item shares the single personal sequence manager.
	 */
	public ItemSequenceManager getItemSequenceManager(IScheduleItem scheduleItem) {
		return fSequenceManager;
	}

	public IContributor getPlanOwner() {
		return fContributor;
	}
	
	public ItemCollection<IIterationPlanRecord> getRelatedPlans() {
		return ItemCollections.unmodifiableItemCollection(fRelatedPlans);
	}

	/**
	 * Answer resolved iterations used in this plans. May be an empty set, but never <code>null</code>.
	 */
	public ItemSet<IIteration> getPlannedIterations() {
		// A new set is returned on each call, so callers can modify it without touching
		// fPlannedIntervals.
		return new ItemHashSet<IIteration>(fPlannedIntervals);
	}

	/**
	 * Answers information on absences for plan owner.
	 * @return collection of out of office items for plan owner or <code>null</code> if not connected.
	 */
	public Collection<OutOfOfficeItem> getAbsences() {
		// Set once in doConnect from the owner's contributor info; later resource planning updates
		// do not replace it.
		return fAbsences;
	}
	
	/**
	 * Keeps the item's target if it is already a planned iteration. Otherwise it finds a
	 * development line: first from the target iteration, then from the item's process area. It
	 * takes that line's current iteration, and as a last resort falls back to the first planned
	 * iteration in set order. If nothing is planned the result can still be an unplanned iteration
	 * or null.
	 */
	public IIteration suggestCurrentIteration(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IIterationHandle currentIteration = planItem.getWorkItem(false).getTarget();
		// if current iteration is not in current planned iterations
		if (currentIteration==null || !fPlannedIntervals.contains(currentIteration)) {
			// try to find current iteration of development line
			
			IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(getTeamRepository());
			IAuditableCommon auditableCommon = workItemClient.getAuditableCommon();
			IDevelopmentLine devLine = null;
			if (currentIteration!=null) {
				IIteration iteration = (IIteration) getResolvedIteration(currentIteration);
				if (iteration==null) {
					IItemManager itemManager = PlanningClientPlugin.getTeamRepository(currentIteration).itemManager();
					// Fetched from the repository only when the plan has not resolved the target
					// iteration. This uses one unit of the caller's monitor.
					iteration = (IIteration) itemManager.fetchCompleteItem(currentIteration, 0, new SubProgressMonitor(monitor, 1));
				}
				if (iteration!=null) {
					// getResolvedDevelopmentLine returns a line only if the plan knows it, so a
					// known iteration on an unknown line still falls through to the process-area
					// lookup.
					devLine = getResolvedDevelopmentLine(iteration.getDevelopmentLine());
				}
			}
			if (devLine==null) {
				// A team area yields its own development line; a project area yields its default
				// line. Any other result leaves devLine null.
				IProcessAreaHandle processArea = (IProcessAreaHandle) workItemClient.findProcessArea(planItem.getWorkItem(false), new SubProgressMonitor(monitor, 1));
				if (processArea instanceof ITeamAreaHandle) {
					devLine = auditableCommon.getDevelopmentLine((ITeamAreaHandle)  processArea, new SubProgressMonitor(monitor, 1));
				} else if (processArea instanceof IProjectAreaHandle) {
					devLine = auditableCommon.findDefaultDevelopmentLine((IProjectAreaHandle) processArea, new SubProgressMonitor(monitor, 1));
				}
			}
			
			if (devLine!=null) {
				IterationHierarchy iterationHierarchy = getDevelopmentLineIterationHierarchy(devLine);
				if (iterationHierarchy!=null) {
					currentIteration= iterationHierarchy.getCurrentIteration();
				}
			}
			// Covers both an unknown development line and a current iteration outside this plan.
			// Example: with planned iterations {A} and a line whose current iteration is B, A is
			// returned.
			if (currentIteration==null || !fPlannedIntervals.contains(currentIteration)) {
				if (!fPlannedIntervals.isEmpty()) {
					currentIteration= fPlannedIntervals.iterator().next();
				}
			}
		}
		// The iteration handle is turned back into a resolved iteration, which can be null if the
		// plan never resolved it.
		return currentIteration!=null?getResolvedIteration(currentIteration):null;
	}
	
	public LoadInformation getLoadInformation(IIterationHandle iteration) {
		// Returns null for iterations that are not planned, and for every iteration before
		// doConnect.
		return (LoadInformation) fLoadInformations.get(iteration);
	}

	public ITeamRepository getTeamRepository() {
		// The repository is taken from the owner item's origin, and all fetches in this plan use
		// it.
		return (ITeamRepository) fContributor.getOrigin();
	}

	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
	
	public IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	public String getName() {
		return Messages.ResolvedPersonalPlan_MY_WORK_LABEL;
	}

	/**
	 * Returns the earliest start date among planned iterations. Example: iterations starting on
	 * day 10 and day 3 give day 3. Iterations with a null start are skipped, and if none has a
	 * date the creation time is returned.
	 */
	public Date getStartDate() {
		Date result = fPlanCreation;
		for (IIteration interval: fPlannedIntervals) {
			Date startDate= interval.getStartDate();
			if (startDate!=null && (result==fPlanCreation || startDate.before(result))) {
				result= startDate;
			}
		}
		return result;
	}

	/**
	 * Returns the latest end date among planned iterations, by the same identity check as
	 * getStartDate. With no planned iteration or no end dates it returns the creation time.
	 */
	public Date getEndDate() {
		Date result= fPlanCreation;
		for (IIteration interval: fPlannedIntervals) {
			Date endDate= interval.getEndDate();
			if (endDate!=null && (result==fPlanCreation || endDate.after(result))) {
				result= endDate;
			}
		}
		return result;
	}
	
	protected void doConnect(IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 4);
		try {
			// prepare all attributes except reference attributes and attributes depending on them
			ArrayList<IPlanningAttribute<?, ?>> attributes = new ArrayList<IPlanningAttribute<?,?>>(getAllAttributes());
			Iterator<IPlanningAttribute<?, ?>> iter = attributes.iterator();
			outer: while (iter.hasNext()) {
				IPlanningAttribute<?,?> attribute = iter.next();
				if (attribute instanceof ReferenceAttribute) {
					iter.remove();
				} else if (attribute instanceof ScriptableAttribute) {
					Collection<IPlanningAttributeIdentifier> dependantAttributes = ((ScriptableAttribute) attribute).getDependantAttributes();
					for (Iterator<IPlanningAttributeIdentifier> iter2= dependantAttributes.iterator(); iter2.hasNext();) {
						IPlanningAttributeIdentifier identifier= iter2.next();
						IPlanningAttribute<?,?> dependantAttr= getAttributeRegistry().getAttribute(identifier);
						if (dependantAttr instanceof ReferenceAttribute) {
							iter.remove();
							// Jumps to the next attribute right after removal. Calling iter.remove
							// again for the same element would throw IllegalStateException.
							continue outer;
						}
					}
				}
			}
			prepare(this, attributes, new SubProgressMonitor(monitor, 1));
			
			// fetch all data
			fProjectArea= (IProjectArea) getTeamRepository().itemManager().fetchCompleteItem(fProjectAreaHandle, 0, new SubProgressMonitor(monitor, 1));
			IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(getTeamRepository());
			workItemClient.findWorkItemTypes(fProjectArea, new SubProgressMonitor(monitor, 1));
			
			// compute planned intervals and past iterations
			for (IDevelopmentLine developmentLine : fDevelopmentLines) {
				IterationHierarchy iterationHierarchy = getDevelopmentLineIterationHierarchy(developmentLine);
				if (iterationHierarchy!=null) {
					// current iteration is the planned interval
					IIteration currentIteration= iterationHierarchy.getCurrentIteration();
					if (currentIteration!=null)
						fPlannedIntervals.add(currentIteration);
					fPastIterations.addAll(iterationHierarchy.getPastIterations());
				}
			}
			
			// fetch out of office and site assignment
			IContributorInfo contributorInfo = fetchContributorInfo(ItemCollections.singleton(getPlanOwner()), new SubProgressMonitor(monitor, 1));
			fAbsences = doCreateAbsences(contributorInfo.getAbsences(getPlanOwner()));
			
			fSequenceManager = new PersonalPlanSequenceManager(this);
			// Initialized with the work location, the assignment percentage clamped to 0..100 and
			// the work details for the plan's development lines. This step must follow the
			// iteration computation above.
			fSequenceManager.initialize(contributorInfo.getWorkLocation(getPlanOwner()), calculateAssignment(contributorInfo), getWorkAssignments(contributorInfo.getWorkDetails(getPlanOwner())), new SubProgressMonitor(monitor, 1));
			
			// News event listener
			
			fFeedManager = FeedManager.getDefault();
	        String myChangesFeedKey= IWorkItemFeedConstants.UTILITY.getMyChangesFeedKey(getTeamRepository().getRepositoryURI());
	        // The listener is registered only when the repository's "my changes" feed channel
	        // exists. Without it, feed news triggers no refresh.
	        fMyWorkItemNewsChannel= fFeedManager.getPredefinedChannel(myChangesFeedKey);
	        if (fMyWorkItemNewsChannel!=null) {
	        	fWorkItemNewsListener= new PlanItemNewsListener();
	       		fFeedManager.addNewsListener(fMyWorkItemNewsChannel, fWorkItemNewsListener);
	        }
			
			// load informations
			for (IIteration iteration : getPlannedIterations()) {
				MyWorkLoadInformation information = new MyWorkLoadInformation(this, iteration);
				information.connect(monitor);
				fLoadInformations.put(iteration, information);
			}
			
		} finally {
			monitor.done();
		}
	}

	protected IWorkItem doConnectWorkItem(IWorkItemWorkingCopyManager workingCopyManager, Object workItemTransportObject, IProgressMonitor monitor) throws TeamRepositoryException {
		// The transport object must be an IWorkItem. The profile is computed from the item itself,
		// so the working copy is connected with the properties the item already carries.
		IWorkItem resolvedWorkItem= (IWorkItem) workItemTransportObject;
		ItemProfile profile= ItemProfile.computeProfile(resolvedWorkItem);
		workingCopyManager.connect(resolvedWorkItem, profile, new SubProgressMonitor(monitor, 1));
		return resolvedWorkItem;
	}

	protected void doDisconnect() {
		// The save manager is told first, before listeners and managers are released.
		if (fSaveManager!=null) {
			fSaveManager.onDisconnect();
		}
		if (fMyWorkItemNewsChannel!=null) {
       		// Removes exactly the listener added in doConnect; both fields are nulled so a
       		// repeated disconnect skips this block.
       		fFeedManager.removeNewsListener(fMyWorkItemNewsChannel, fWorkItemNewsListener);
       		fWorkItemNewsListener= null;
       		fMyWorkItemNewsChannel= null;
		}
		fFeedManager= null;
		// Requires that doConnect created the sequence manager.
		fSequenceManager.dispose();
		// disconnect load information
		for (Iterator<LoadInformation> iter= fLoadInformations.values().iterator(); iter.hasNext(); ) {
			iter.next().dispose();
		}
		fLoadInformations.clear();
	}

	protected void handleDirtyStateChanged(WorkingCopyEvent event) {
		// After the superclass handles the event, the save manager is told the item's new dirty
		// flag. The plan item can be null if the work item is not in this plan.
		super.handleDirtyStateChanged(event);
		if (fSaveManager!=null) {
			PersonalPlanItem planItem = getPlanItem(event.getSource().getWorkItem());
			fSaveManager.onDirtyStateChange(planItem, event.getSource().isDirty());
		}
	}
	
	public void setReferenceTime(Date referenceTime) {
		super.setReferenceTime(referenceTime);
		// Sequence values are recomputed for the new reference time only once doConnect has
		// created the manager.
		if (fSequenceManager!=null) {
			fSequenceManager.updateReferenceTime();
		}
	}

	public void adopt(IWorkItem item, IProgressMonitor monitor) throws TeamRepositoryException {
		// Only the owner of the given work item is set to the plan owner. Nothing is saved, and no
		// monitor work is reported despite the three announced units.
		monitor.beginTask(Messages.ResolvedPersonalPlan_MONITOR_ADOPTING_WORK_ITEM, 3);
        try {
        	item.setOwner(fContributor);
        } finally {
        	monitor.done();
        }
	}

	protected void initializeNewPlanItem(PlanItem item, IProgressMonitor monitor) throws TeamRepositoryException {
		// nothing to do
	}

	public boolean matchesPlanQuery(PlanItem item) {
		// Plan query matching relies only on the work item fields checked by isRelevantForPlan.
		return isRelevantForPlan(item.getWorkItem(false));
	}

	/**
	 * Requires the same project area, the plan owner as owner, and both state and target set.
	 * Example: an item owned by another contributor is rejected at the second check.
	 */
	protected boolean isRelevantForPlan(IWorkItem workItem) {
		// must have same project area
		if (!workItem.getProjectArea().sameItemId(getProjectAreaHandle()))
			return false;
		
		// must have same owner
		if (!fContributor.sameItemId(workItem.getOwner()))
			return false;
		
		// state and target must be set; closed items must not target a past iteration
		if (!workItem.isPropertySet(IWorkItem.STATE_PROPERTY) || !workItem.isPropertySet(IWorkItem.TARGET_PROPERTY))
			return false;
		// For items whose state falls in state group 2 of the combined workflow info, a null
		// target or a target among the past iterations rejects the item.
		if (2==getCombinedWorkflowInfos().getStateGroup(workItem.getState2())) {
			IIterationHandle target= workItem.getTarget();
			if (target==null || fPastIterations.contains(target)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only an owner mismatch produces a reason. The other owner is fetched to put their name in
	 * the message, and every other case returns an empty list.
	 */
	public List<String> getUnrelevantWorkItemReasons(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask("", 1);
		try {
			if (!fContributor.sameItemId(workItem.getOwner()))	{
				IContributor owner = (IContributor) getTeamRepository().itemManager().fetchCompleteItem(workItem.getOwner(), 0, new SubProgressMonitor(monitor, 1));
				return Collections.singletonList(NLS.bind(Messages.ResolvedPersonalPlan_BELONGS_TO_OTHER_OWNER, owner.getName()));
			}
			monitor.worked(1);
			return Collections.emptyList();
		} finally {
			monitor.done();
		}
	}

	/**
	 * Items that already have a plan item are skipped. The rest are handed to processItem one by
	 * one.
	 */
	protected void processItems(List workItemTransportObjects) {
		Iterator iter= workItemTransportObjects.iterator();
		while (iter.hasNext()) {
			IWorkItem item= (IWorkItem) iter.next();
			if (getPlanItem(item)!=null) continue;
			processItem(item);
		}
	}
	
	/**
	 * Returns an empty list when a plan item exists. Otherwise it wraps the working copy, created
	 * on demand by the manager, in a PersonalPlanItem whose parent is the plan itself.
	 */
	protected List<PersonalPlanItem> processItem(IWorkItem item) {
		PersonalPlanItem planItem;
		planItem= getPlanItem(item);
		if (planItem!=null) return Collections.emptyList();
		
		WorkItemWorkingCopy	wc= getWorkingCopyManager(true).getWorkingCopy(item);
		
		planItem= new PersonalPlanItem(this, this, wc);
 
		return Collections.singletonList(planItem);
	}

	/**
	 * Every added item is given to the sequence manager, but only items whose target is a planned
	 * iteration are passed on to the superclass. Example: an item targeting a future iteration is
	 * sequenced but not forwarded; an item without a target is not forwarded either.
	 */
	protected void itemsAdded(List<? extends PlanItem> items) {
		if (fSequenceManager!=null) {
			for(PlanItem	item: items) {
				fSequenceManager.itemAdded(item);
			}
		}
		// inform clients

		// only forward "current" iteration plan items to the clients
		List<PlanItem> currentItemsOnly= new ArrayList<PlanItem>();
		ItemSet<IIteration> plannedIterations = getPlannedIterations();
		for(PlanItem planItem: items) {
			if (planItem.getTarget()!=null) {
				if (plannedIterations.contains(planItem.getTarget())) {
					currentItemsOnly.add(planItem);
				}
			}
		}
		
		super.itemsAdded(currentItemsOnly);
	}

	/**
	 * Answers true when the category, or a non-null target iteration, is neither resolved nor in
	 * the item manager's shared cache. Items found in the cache are registered as resolved as a
	 * side effect.
	 */
	protected boolean isResolvingRequired(WorkItemWorkingCopy workingCopy) {
		IWorkItem workItem= workingCopy.getWorkItem();
		IItemManager manager = getTeamRepository().itemManager();
		ICategoryHandle categoryHandle = workItem.getCategory();
		ICategory category= getResolvedCategory(categoryHandle);
		if (category==null) {
			category = (ICategory) manager.getSharedItemIfKnown(categoryHandle);
			if (category==null) return true;
			addResolvedCategory(category);
		}
		IIterationHandle iterationHandle= workItem.getTarget();
		if (iterationHandle!=null) {
			IIteration iteration= getResolvedIteration(iterationHandle);
			if (iteration==null) {
				iteration = (IIteration)  manager.getSharedItemIfKnown(iterationHandle);
				if (iteration==null) return true;
				addResolvedIteration(iteration);
			}
		}
		return false;
	}
		
	/**
	 * Marks every handle as ignored, so working copy events during resolution do not add them
	 * early. It then resolves the items in a deferred job and adds them in the result callback.
	 * Without a resolve service it throws before any handle is marked.
	 */
	protected void doResolvePlanItems(final List<IWorkItemHandle> workItemHandles, final IDeferredResolveListener<List<Object>> listener, boolean isBlocking) throws MissingFutureExecutorServiceException {
		// make sure these additional work items also appear as items in the plan
		IItemResolveService resolveService = getResolveService();
		if (resolveService==null) {
			throw new MissingFutureExecutorServiceException();
		}
		
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			setWorkItemIgnored(workItemHandle, true);
		}
		
		IDeferredResolver<List<Object>> resolver = new IDeferredResolver<List<Object>>() {
			final int BATCH_SIZE = 50;

			public List<Object> resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					// The budget is max(1, n/50) batches plus n plus 2. Example: 120 handles give
					// 2 + 120 + 2 = 124 units.
					monitor.beginTask(Messages.ResolvedPersonalPlan_MONITOR_RESOLVING_ADDTIONAL_ITEMS, Math.max(1, workItemHandles.size() / BATCH_SIZE) + workItemHandles.size() + 2);
					ITeamRepository teamRepository = (ITeamRepository) getTeamRepository();
					IItemManager itemManager = teamRepository.itemManager();
					Collection requiredProperties = getWorkItemProfile().getProperties();
					List<Object> result = new ArrayList<Object>();
					// Stops fetching as soon as the plan disconnects, so the result may hold only
					// the earlier batches.
					for (int i = 0; i < workItemHandles.size() && isConnected(); i += BATCH_SIZE) {
						// Each batch ends at i plus the smaller of the remaining count and 50.
						// Example: 120 handles give [0,50), [50,100) and [100,120).
						List<IWorkItemHandle> batch = workItemHandles.subList(i, i + Math.min(workItemHandles.size() - i, BATCH_SIZE));
						result.addAll(itemManager.fetchPartialItems(batch, 0, requiredProperties, new SubProgressMonitor(monitor, 1)));
					}
					IProgressMonitor additionalResolveMonitor = new SubProgressMonitor(monitor, 2 * result.size() + 1); 
					try {
						ItemSet<IContributorHandle> additionalCreators= new ItemHashSet<IContributorHandle>();
						// Missing target iterations and categories are fetched per item,
						// preferring shared cached items. Unknown creators are gathered into a set
						// so each is fetched once.
						for (Iterator<Object> iterator = result.iterator(); iterator.hasNext() && isConnected();) {
							IWorkItem workItem = (IWorkItem) iterator.next();
							// resolve iteration
							IIterationHandle iterationHandle = workItem.getTarget();
							if (iterationHandle!=null && getResolvedIteration(iterationHandle) ==null) {
								addResolvedIteration((IIteration) findItem(itemManager, iterationHandle, new SubProgressMonitor(additionalResolveMonitor, 1)));
							}
							// fetch categories missing in our resolved area or not found as shared items
							ICategoryHandle categoryHandle = workItem.getCategory();
							if (getResolvedCategory(categoryHandle)==null) {
								addResolvedCategory((ICategory) findItem(itemManager, categoryHandle, new SubProgressMonitor(additionalResolveMonitor,1)));
							}
							IContributorHandle creatorHandle= workItem.getCreator();
							if (getResolvedContributor(creatorHandle)==null) {
								additionalCreators.add(creatorHandle);
							}
						}
						ArrayList<IContributorHandle> toResolve= new ArrayList<IContributorHandle>(additionalCreators.toCollection());
						// All missing creators are fetched in a single call and registered as
						// resolved contributors.
						List<IContributor> creators= itemManager.fetchCompleteItems(toResolve, 0, new SubProgressMonitor(monitor, 1));
						for (IContributor creator : creators) {
							addResolvedContributor(creator);
						}
					} finally {
						additionalResolveMonitor.done();
					}
					// work items are prepared to create plan items (all dependent items like category must be connected already)
					runConnected(new PlanRunnable<TeamRepositoryException>() {
						public void run() throws TeamRepositoryException {
							for (Object workItemTransportObject : result) {
								// make sure work item can be modified in working copy
								doConnectWorkItem(getWorkingCopyManager(true), workItemTransportObject, new SubProgressMonitor(monitor, 1));
							}
						}
					});
					return result;
				} finally {
					monitor.done();
				}
			}

			private IItem findItem(IItemManager itemManager, IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
				IItem result = itemManager.getSharedItemIfKnown(handle);
				if (result==null)
					result= itemManager.fetchCompleteItem(handle, 0, monitor);
				return result;
			}
		};
		resolveService.deferredResolve(resolver, new IDeferredResolveListener<List<Object>>() {
			// Runs on successful resolution. Each work item is registered, handed to doProcessAdd,
			// and only then un-ignored, so no event adds it twice in between.
			public void resolved(final List<Object> result) {
				runConnected(new PlanRunnable<RuntimeException>() {
					public void run() throws RuntimeException {
						for (Iterator<Object> iterator = result.iterator(); iterator.hasNext(); ) {
							IWorkItem workItem= (IWorkItem) iterator.next();
							Assert.isNotNull(workItem);
							addResolvedWorkItem(workItem);
							// post new work item to clients
							
							Runnable	listenerCall;
							if (listener!=null) {
								// When a listener was given, each doProcessAdd call gets its own
								// Runnable that reports the whole result list to it.
								listenerCall= new Runnable() {	
										public void run() {
											listener.resolved(result);
										}
								};
							} else {
								listenerCall= null;
							}
							doProcessAdd(workItem, listenerCall);
							// stop ignoring the work item
							setWorkItemIgnored(workItem, false);
						}
					}
				});
			}
			// do not inform listener if canceled!
			public void canceled() {
			}
			public void failed(IStatus state) {
				// Failures are only logged; the caller's listener is not told.
				PlanningClientPlugin.log(state);
			}
		}, isBlocking);
	}
	
	/**
	 * Process work item repository events. We currently only check for added items.
	 * @param event
	 */
	private void processNewsReceivedEvent(NewsEvent event) {
		IItemResolveService resolveService = getResolveService();
		// Auto refresh is skipped when no resolve service exists or the mywork.disableAutoRefresh
		// system property is set to any value.
		if (resolveService==null || System.getProperty("com.ibm.team.apt.mywork.disableAutoRefresh")!=null) return; //$NON-NLS-1$
		
		String repositoryURI= getTeamRepository().getRepositoryURI();
		String publicRepositoryURI= getTeamRepository().publicUriRoot();
		IItemManager itemManager= getTeamRepository().itemManager();
		
		final ItemSet<IWorkItemHandle> itemsToRefresh= new ItemHashSet<IWorkItemHandle>();
		for(NewsItem newsItem: event.getAddedNews()) {
			String itemRepositoryUrl= newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "repositoryURL"); //$NON-NLS-1$ //$NON-NLS-2$
			String publicItemRepositoryUrl= newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "publicUri"); //$NON-NLS-1$ //$NON-NLS-2$
			// does the item belong to our repository
			if (repositoryURI.equals(itemRepositoryUrl) || repositoryURI.equals(publicItemRepositoryUrl) || (publicRepositoryURI!=null && publicRepositoryURI.equals(publicItemRepositoryUrl))) {
				String itemIdString= newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "itemId"); //$NON-NLS-1$ //$NON-NLS-2$
				String stateIdString= newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "stateId"); //$NON-NLS-1$ //$NON-NLS-2$
				if (itemIdString!=null) {
					// The work item handle is built from the item id in the news entry. Entries
					// without an item id are ignored.
					IWorkItemHandle	workItemHandle= (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(getTeamRepository(), UUID.valueOf(itemIdString), null);
					IItem currentItem= itemManager.getSharedItemIfKnown(workItemHandle);
					// need to fetch if unknown (also if not in plan)
					if (currentItem==null || stateIdString==null || !currentItem.hasStateId() || !UUID.valueOf(stateIdString).equals(currentItem.getStateId())) {
						itemsToRefresh.add(workItemHandle);
					}
				}
			}
		}
		
		// refresh relevant items
		if (!itemsToRefresh.isEmpty()) {
			// The items are refreshed through the iteration plan client, then only working copies
			// of plan items that are not dirty are refreshed, so unsaved local edits are kept. The
			// delta builder is always disconnected through finally.
			IDeferredResolver<Void> resolver = new IDeferredResolver<Void>() {
				public Void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
					try {
						monitor.beginTask(Messages.ResolvedPersonalPlan_MONITOR_REFRESHING_WORK_ITEMS, IProgressMonitor.UNKNOWN);
						IIterationPlanClient iterationPlanClient= PlanningClientPlugin.getIterationPlanClient(getTeamRepository());
						ItemSet<IWorkItem> refreshed= ((IterationPlanClient) iterationPlanClient).refreshWorkItems(itemsToRefresh, getWorkItemProfile(), monitor);
						IWorkItemWorkingCopyManager	workingCopyManager= getWorkingCopyManager(true);
						connectDeltaBuilder();
						try {
							for (IWorkItem workItem : refreshed) {
								PersonalPlanItem planItem= getPlanItem(workItem);
								if (planItem!=null && !planItem.isDirty()) {
									workingCopyManager.refresh(workItem);
								}
							}
						} finally {
							disconnectDeltaBuilder();
						}
					} finally {
						monitor.done();
					}
					return null;
				}
			};
			// Non-blocking; failures are logged and success needs no action.
			resolveService.deferredResolve(resolver, new IDeferredResolveListener<Void>() {
				public void resolved(Void result) {
					// no work to do
				}
				public void canceled() {
					// no work to do
				}
				public void failed(IStatus state) {
					PlanningClientPlugin.log(state);
				}}, false);
		}
	}

	
	protected PlanItem doCreateNewPlanItem(PlanElement parent, WorkItemWorkingCopy workingCopy) {
		// New plan items are PersonalPlanItems under the given parent element.
		return new PersonalPlanItem(this, parent, workingCopy);	
	}

	/** 
	 * Update out-of-office information.
	 */
	protected void doProcessResourcePlanningUpdate(ResourcePlanningEvent event) {
		// Only events about the plan owner matter. Contributor info carried by the event is
		// applied directly; otherwise it is fetched again in a background system job that is not
		// shown to the user.
		if (getPlanOwner().sameItemId(event.getAuditable())) { // fetch work location and calculate load
			IResourcePlanningInfo planningInfo = event.getInfo();
			if (planningInfo instanceof IContributorInfo) {
				updateWorkTime(planningInfo);
			} else {
				Job updateJob = new FoundationJob(Messages.ResolvedPersonalPlan_JOB_UPDATE_RESOURCEPLANNINGDATA) {
					@Override
					protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
						updateWorkTime(fetchContributorInfo(ItemCollections.singleton(getPlanOwner()), monitor));
						return Status.OK_STATUS;
					}};
					updateJob.setUser(false);
					updateJob.setSystem(true);
					updateJob.schedule();
			}
		}
	}
	
	/**
	 * Expects IContributorInfo. The sequence manager's work time is updated inside runConnected
	 * and a delta builder bracket, and a RESOURCE_PLANNING attribute change is recorded so clients
	 * learn of it.
	 */
	private void updateWorkTime(final IResourcePlanningInfo planningInfo) {
		runConnected(new PlanRunnable<RuntimeException>() {
			public void run() throws RuntimeException {
				connectDeltaBuilder();
				try 	{
					IContributorInfo contributorInfo= (IContributorInfo) planningInfo;
					fSequenceManager.updateWorkTime(contributorInfo.getWorkLocation(getPlanOwner()), calculateAssignment(contributorInfo), getWorkAssignments(contributorInfo.getWorkDetails(getPlanOwner())));
					addAttributeChange(RESOURCE_PLANNING, null, null);
				} finally {
					disconnectDeltaBuilder();
				}
			}});
		
	}

	/**
	 * Sums the owner's assignment over the plan's development lines and clamps it to 0..100.
	 * Example: 60 plus 70 gives 100, and -10 gives 0.
	 */
	private int calculateAssignment(IContributorInfo contributorInfo) {
		int assignment= 0;
		for (Iterator iterator = fDevelopmentLines.iterator(); iterator.hasNext();) {
			IDevelopmentLineHandle developmentLine= (IDevelopmentLineHandle) iterator.next();
			assignment+= contributorInfo.getWorkAssignment(getPlanOwner(), null, developmentLine);
		}
		assignment= Math.max(Math.min(assignment, 100), 0);
		return assignment;
	}
	
	/**
	 * Keeps only work details whose development line is one of the plan's lines, grouped in the
	 * order of fDevelopmentLines. Details for other lines are dropped.
	 */
	private IWorkResourceDetails[] getWorkAssignments(ItemCollection<IWorkResourceDetails> workDetails) {
		List<IWorkResourceDetails> assignments= new ArrayList<IWorkResourceDetails>();
		for (Iterator iterator = fDevelopmentLines.iterator(); iterator.hasNext();) {
			IDevelopmentLineHandle developmentLine = (IDevelopmentLineHandle) iterator.next();
			for (Iterator<IWorkResourceDetails> iter = workDetails.iterator(); iter.hasNext(); ) {
				IWorkResourceDetails detail = iter.next();
				if (developmentLine.sameItemId(detail.getDevelopmentLine())) {
					assignments.add(detail);
				}
			}
		}
		return (IWorkResourceDetails[]) assignments.toArray(new IWorkResourceDetails[assignments.size()]);
	}

	
	/**
	 * Only received news is acted on; state changes and removals are ignored.
	 */
	private class PlanItemNewsListener implements INewsListener {
		public void newsReceived(NewsEvent event) {
			processNewsReceivedEvent(event);
		}
		public void newsStateChanged(NewsEvent event) {
			// ignore state changes
		}
		public void newsRemoved(NewsEvent event) {
			// ignore news remove
		}
	}


	/**
	 * Writes sequence values first, then saves the dirty working copies through the iteration plan
	 * client. It then marks the saved items read, disconnects removed items if the status has no
	 * error, and reports any dirty-state change.
	 */
	protected PlanSaveResult save(List<PlanItem> items, IProgressMonitor monitor) throws TeamRepositoryException {
		monitor.beginTask(Messages.ResolvedPersonalPlan_MONITOR_SAVE, 2);
		try {
			// Captured before anything is written, so the end of the method can tell whether
			// saving changed the dirty state.
			boolean oldDirty = isDirty();
			PlanDeltaBuilder deltaBuilder= connectDeltaBuilder();
			
			try {
				// Sequence values are written inside their own delta builder bracket, which is
				// always closed by finally.
				writeSequenceValues(items, new SubProgressMonitor(monitor, 1));
			} finally {
				disconnectDeltaBuilder();
			}

			IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin.getIterationPlanClient(getTeamRepository());
			// get all relevant working copies
			List<WorkItemWorkingCopy> dirtyWorkingCopies= new ArrayList<WorkItemWorkingCopy>(items.size());
			IWorkItemWorkingCopyManager workingCopyManager= getWorkingCopyManager(false); 
			ItemProfile profile = getWorkItemProfile();
			PlanSaveResult result;
			try {
				for(PlanItem planItem: items) {
					IWorkItemHandle workItemHandle = planItem.getWorkItemHandle();
					// Only dirty items whose working copy connects locally are saved. Each
					// successful connectLocal is matched by a disconnect below.
					if (planItem.isDirty() && workingCopyManager.connectLocal(workItemHandle, profile)) {
						dirtyWorkingCopies.add((WorkItemWorkingCopy) workingCopyManager.getWorkingCopy(workItemHandle));
					}
				}
				
				// The save uses the plan's working copy manager; result holds the status checked
				// after the local connections are released.
				result = client.save(getWorkingCopyManager(false), (WorkItemWorkingCopy[]) dirtyWorkingCopies.toArray(new WorkItemWorkingCopy[dirtyWorkingCopies.size()]), new SubProgressMonitor(monitor, 1));
			} catch (Throwable e) {
				// If the save throws, the local connections are released before the exception
				// propagates.
				for (WorkItemWorkingCopy toDisconnect : dirtyWorkingCopies) {
					workingCopyManager.disconnect(toDisconnect.getWorkItem());
				}
				throw e;
			}
			// On normal return the same local connections are released before the plan state is
			// updated.
			for (WorkItemWorkingCopy toDisconnect : dirtyWorkingCopies) {
				workingCopyManager.disconnect(toDisconnect.getWorkItem());
			}

			
			deltaBuilder= connectDeltaBuilder();
			try {
				// mark all successfully modified working copies as "read"
				for (WorkItemWorkingCopy workItemWorkingCopy : dirtyWorkingCopies) {
					// Every saved working copy whose work item still has a plan item is marked
					// read.
					PersonalPlanItem planItem = (PersonalPlanItem) getPlanItem((IWorkItem) workItemWorkingCopy.getWorkItem());
					if (planItem!=null) {
						planItem.markRead();
					}
				}
				
				// only disconnect removed plan items if the save had no errors
				if (!result.getStatus().matches(IStatus.ERROR)) {
					// Removed plan items are disconnected only if the save status has no error, so
					// failed saves keep them.
					disconnectRemovedPlanItems();
				}
				
				// report change of dirty state
				if (oldDirty!=isDirty()) {
					// A DIRTY change is reported only when saving flipped the dirty flag, with old
					// and new values.
					deltaBuilder.changed(this, DIRTY, Boolean.valueOf(oldDirty), Boolean.valueOf(isDirty()));
				}
				
				return result;
			} finally {
				disconnectDeltaBuilder();
			}
		} finally {
			monitor.done();
		}
	}
}
