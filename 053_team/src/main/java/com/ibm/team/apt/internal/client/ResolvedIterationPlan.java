/*
 * Represents a plan for one iteration and one team area once its work items are loaded, and
 * decides which work items belong in it by checking them against primary and secondary category
 * and iteration sets. The constructor stores the plan record and splits the process areas'
 * categories into those sets. connect fills the primary and secondary iteration sets and then
 * calls the superclass; the doConnect override fetches the project area, contributor data,
 * per-member sequence managers and load information. Work items arrive as DTO_ResolvedWorkItem2
 * objects, and the private processItem attaches each one under its parent plan item, creating
 * missing parents first. The plan is dirty when content or auxiliary data has changed, and save
 * clears those flags only when the save status is not an error.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.resource.IWorkResourceDetails;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.progress.ProgressClient;
import com.ibm.team.apt.internal.client.progress.ProgressScriptEnvironment;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.IResourcePlanningInfo;
import com.ibm.team.apt.internal.client.resource.PlanReferences;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningEvent;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.testing.IResolvedIterationPlanTestingAccessor;
import com.ibm.team.apt.internal.client.util.Categories;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.IDeferredResolver;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.client.wiki.IWikiPageSafeRunnable;
import com.ibm.team.apt.internal.common.EMFUtils;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.IWorkHoursDefinition;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.ProcessAreaInfo;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.process.AuditablePlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedWorkItem2;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemAwareMap;
import com.ibm.team.apt.internal.common.util.ItemCollection;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.IterationHierarchy;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.emf.ecore.EObject;

/**
 * Describes an {@link IIterationPlan iteration plan} once it has loaded all referenced work- and
 * process-items. This plan is associated to a single iteration.
 */
public class ResolvedIterationPlan extends ResolvedPlan {
	
	/**
	 * Public charset name, utf-8, for encoding the plan's auxiliary data.
	 */
	public static final String AUXILIARY_DATA_ENCODING = "utf-8"; //$NON-NLS-1$

	/**
	 * Passed unchanged as the first argument of the plan client's save call.
	 */
	private boolean fCanSavePlan;
	private IIterationPlanRecord fPlanRecord;
	private IPlanType fPlanType;
	private IComplexityAttribute fComplexityAttribute;

	private Node<IIteration> fContextIterations;
	/**
	 * Walked depth-first in the constructor to register every iteration, and passed to
	 * Iterations.distributeIterations in connect.
	 */
	private Node<IIteration> fIterationHierarchy;
	private IDevelopmentLine fDevelopmentLine;
	private IProcessArea fTeamMemberArea;
	/**
	 * Keyed by iteration. doConnect adds a single entry, for the plan's own iteration, and
	 * doDisconnect disconnects and disposes every entry before clearing the map.
	 */
	private ItemMap<IIterationHandle, LoadInformation> fLoadInformations;
	/**
	 * Both iteration sets are null until connect runs, so the isPrimaryIteration and
	 * isSecondaryIteration checks need a connected plan.
	 */
	private ItemSet<IIteration> fPrimaryIterations;
	private ItemSet<IIteration> fSecondaryIterations;
	private ItemSet<? extends IContributor> fTeamMembers;
	/**
	 * Picked in the constructor from the sorted, non-archived categories. adopt moves work items
	 * into it when their category is not part of the plan.
	 */
	private ICategory fPrimaryCategory;
	/**
	 * Lazily built caches: getRelatedIterations and getFutureIterations fill them on the first
	 * call and never recompute them.
	 */
	private ItemList<IIteration> fRelatedIterations;
	/**
	 * Null until doConnect fills it with one entry per team member.
	 */
	private ItemMap<IContributorHandle, Collection<OutOfOfficeItem>> fAbsences;
	private List<IIteration> fFutureIterations;
	private ItemSet<? extends IContributor> fAdditionalPlanMembers;
	private ItemSet<? extends IContributor> fOtherOwners;
	/**
	 * Every filter must accept an item for isCoreItem to return true. setCoreElementCriteria
	 * replaces the whole list.
	 */
	private List<ICorePlanItemFilter> fCoreItemCriteria = new ArrayList<ICorePlanItemFilter>();
	/**
	 * One sequence manager per team member, created in doConnect and disposed in doDisconnect.
	 */
	private ItemMap<IContributorHandle, IterationPlanSequenceManager> fSequenceManagers;
	/**
	 * Filled only while adopt runs and cleared in its finally block. processItem,
	 * isResolvingRequired and doCreateNewPlanItem read it, so outside adopt they find it empty and
	 * fall back to working copies.
	 */
	private ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> fWorkItem2DTOMap = ItemAwareMap.map(CMode.CURRENT_HANDLEONLY, new ConcurrentHashMap<IWorkItemHandle, DTO_ResolvedWorkItem2>());
	/**
	 * Primary categories come from the team member area's own process-area info. Secondary
	 * categories come from every other process area passed in.
	 */
	private ItemSet<ICategoryHandle> fPrimaryCategories;
	private ItemSet<ICategoryHandle> fSecondaryCategories;
	private ItemMap<ICategoryHandle, IProcessArea> fCategories2ProcessArea;
	private ItemMap<IProcessAreaHandle, ICategory> fProcessAreas2PrimaryCategory;
	private ItemMap<IProcessAreaHandle, ProcessAreaInfo> fProcessAreaMap;
	/**
	 * Link resolutions that failed during loading. save retries them and removes every entry,
	 * whether or not a retry was needed.
	 */
	private List<LinkResolver> fFailedLinkLoads;
	private IStore fStore;
	private IIteration fIteration;
	/**
	 * The plan counts as dirty while either flag is set. fContentChanged tracks work item edits,
	 * and fAuxiliaryDataChanged tracks changes to the store.
	 */
	private boolean fContentChanged;
	private boolean fAuxiliaryDataChanged;
	/**
	 * Read from the plan configuration store. When it is true, canAdd always accepts, and
	 * matchesPlanQuery drops its top-level-type restriction for secondary matches.
	 */
	private boolean fAlwaysShowAllExecutionItems;
	private IProjectArea fProjectArea;
	/**
	 * Set to an empty set in doConnect. isEditingSupported depends on it, so it needs a connected
	 * plan.
	 */
	private Set<String> fUnsupportedWorkItemTypes;
	
	public ResolvedIterationPlan(IIterationPlanRecord planRecord, 
			IPlanType planType, 
			IComplexityAttribute complexityAttribute, 
			Node<IIteration> contextIterations,
			Node<IIteration> iterationHierarchy,
			IDevelopmentLine developmentLine,
			IProcessArea teamMemberArea, 
			ItemList<? extends ICategory> categories, 
			IIteration iteration, 
			List<? extends DTO_ResolvedWorkItem2> workItems,
			Collection<IAttributeDefinitionDescriptor> attributeDescriptors,
			Collection<IPlanningAttribute<?, ?>> customAttributes,
			Collection<PlanCheck> planChecks,
			ItemList<? extends IIteration> relatedIterations, 
			List<? extends IContributor> teamMembers, 
			List<? extends IContributor> additionalPlanMembers, 
			List<? extends IContributor> otherPlanOwners, 
			Collection<? extends IContributor> creators, 
			Set<String> topLevelWorkItemTypes,
			List<ProcessAreaInfo> processAreas,
			IStore store,
			DurationSupport durationSupport,
			boolean canSavePlan) {
		// The superclass receives one-element lists holding the development line and the
		// iteration. It also receives the category list as it is before archived categories are
		// removed below.
		super(workItems, 
				attributeDescriptors,
				customAttributes,
				planChecks, 
				teamMembers, 
				creators, 
				Arrays.asList(developmentLine), 
				categories.toList(), 
				Arrays.asList(iteration),
				durationSupport,
				topLevelWorkItemTypes);
		
		// The empty check runs before archived categories are removed, so the list can still end
		// up empty. The check further down handles that case.
		Assert.isTrue(!categories.isEmpty(), "A plan must have categories"); //$NON-NLS-1$
		
		fCanSavePlan = canSavePlan;
		fLoadInformations = new ItemHashMap<IIterationHandle, LoadInformation>(CMode.CURRENT);
		fFailedLinkLoads = Collections.synchronizedList(new ArrayList<LinkResolver>());
		fPlanRecord = planRecord;
		fPlanType = planType;
		fContextIterations = contextIterations;
		fComplexityAttribute = complexityAttribute;
		fIterationHierarchy = iterationHierarchy;
		fSequenceManagers = new ItemHashMap<IContributorHandle, IterationPlanSequenceManager>();
		fDevelopmentLine = developmentLine;
		fIteration = iteration;
		fTeamMembers = new ItemHashSet<IContributor>(teamMembers);
		
		// Removes archived categories from the caller's list in place. The sort and the
		// primary-category choice below see only active categories.
		for (Iterator<? extends ICategory> it = categories.iterator(); it.hasNext();) {
			ICategory category = it.next();
			if (category.isArchived()) {
				it.remove();
			}
		}
		
		if (!categories.isEmpty()) {
			// After sorting, the first category is chosen unless it is Unassigned, in which case
			// the second one is used. For example, [Unassigned, Backend, UI] gives Backend, while
			// a list holding only [Unassigned] gives Unassigned.
			ItemCollections.sort(categories, Categories.DEFAULT_COMPARATOR);
			if (categories.size() == 1) {
				fPrimaryCategory = categories.get(0);
			} else {
				if (!categories.get(0).isUnassigned()) {
					fPrimaryCategory = categories.get(0);
				} else {
					// this is "Unassigned"
					fPrimaryCategory = categories.get(1);
				}
			}
		}
		
		// Additional members and other owners are registered as resolved owners, so later owner
		// lookups find them without fetching.
		fAdditionalPlanMembers = new ItemHashSet<IContributor>(additionalPlanMembers);
		for (IContributor owner : fAdditionalPlanMembers) {
			addResolvedOwner(owner);
		}
		
		fOtherOwners = new ItemHashSet<IContributor>(otherPlanOwners);
		for (IContributor owner : fOtherOwners) {
			addResolvedOwner(owner);
		}
		
		// Passing null to depthFirstIterator still visits every node of the hierarchy, including
		// the root. Related iterations are then registered on top of those.
		Iterator<Node<IIteration>> iter = iterationHierarchy.depthFirstIterator(null);
		while (iter.hasNext()) {
			addResolvedIteration(iter.next().getElement());
		}
		
		for (IIteration relatedInterval : relatedIterations) {
			addResolvedIteration(relatedInterval);
		}
		
		// Must be assigned before the process-area loop below, because that loop compares each
		// area with getTeamMemberArea() to decide whether its categories are primary.
		fTeamMemberArea = teamMemberArea;
		fStore = store;
		// When there is no store, fAlwaysShowAllExecutionItems keeps its default of false.
		if (fStore != null) {
			PlanConfigurationStore planConfigStore = new PlanConfigurationStore(fStore);
			fAlwaysShowAllExecutionItems = planConfigStore.getAlwaysLoadExecutionItems();	
		}
		
		fPrimaryCategories = new ItemHashSet<ICategoryHandle>();
		fSecondaryCategories = new ItemHashSet<ICategoryHandle>();
		fProcessAreaMap = new ItemHashMap<IProcessAreaHandle, ProcessAreaInfo>(CMode.CURRENT_HANDLEONLY);
		fCategories2ProcessArea = new ItemHashMap<ICategoryHandle, IProcessArea>();
		fProcessAreas2PrimaryCategory = new ItemHashMap<IProcessAreaHandle, ICategory>(CMode.CURRENT_HANDLEONLY);
		
		// For each process area, the loop records its info and files its categories as primary or
		// secondary. It maps each category back to the area and picks the area's primary category.
		for (ProcessAreaInfo info : processAreas) {
			IProcessArea processArea = info.getProcessArea();
			fProcessAreaMap.put((IProcessAreaHandle) processArea.getItemHandle(), info);
			
			ICategory primaryCategory = null;
			if (processArea.sameItemId(getTeamMemberArea())) {	
				fPrimaryCategories.addAll(info.getCategories());				
			} else {
				fSecondaryCategories.addAll(info.getCategories());
			}
			for (ICategoryHandle category : info.getCategories()) {
				fCategories2ProcessArea.put(category, processArea);
				// Only categories resolved for this plan and not archived can become an area's
				// primary category. Unassigned is replaced by any later candidate, and otherwise
				// the smaller category id wins; for example, ids b then a give a.
				ICategory resolved = getResolvedCategory(category);
				if (resolved != null && !resolved.isArchived()) {
					if (primaryCategory == null || primaryCategory.isUnassigned()) {
						primaryCategory = resolved;
					} else {
						if (resolved.getCategoryId().compareTo(primaryCategory.getCategoryId()) < 0) {
							primaryCategory = resolved;
						}
					}
				}
			}
			
			addResolvedProcessArea(processArea);
			// Areas whose categories are all unresolved or archived get no entry, so
			// getPrimaryCategoryFor returns null for them.
			if (primaryCategory != null) {
				fProcessAreas2PrimaryCategory.put((IProcessAreaHandle) processArea.getItemHandle(), primaryCategory);
			}
		}	
	}
	
	public boolean canSavePlan() {
		return fCanSavePlan;
	}
	
	public IIterationPlanRecord getPlanRecord() {
		return fPlanRecord;
	}
	
	public IPlanType getPlanType() {
		return fPlanType;
	}
	
	public IComplexityAttribute getComplexityAttribute() {
		return fComplexityAttribute;
	}
	
	/**
	 * Returns the team area this plan was instantiated for.
	 * @return the team area for the plan.
	 */
	public IProcessArea getTeamMemberArea() {
		return fTeamMemberArea;
	}
	
	@Override
	public IWorkItemType getDefaultWorkItemType() {
		// An iteration plan is one that is neither a product plan nor a release plan. For
		// iteration plans the top-level types are removed, keeping execution types; for product
		// and release plans only top-level types are kept.
		boolean isIteartionPlan = !getPlanType().getPlanItems().isProductPlan() && !getPlanType().getPlanItems().isReleasePlan(); 
		Set<String> topLevelTypes = getTopLevelWorkItemTypes();
		List<IWorkItemType> workItemTypes = new ArrayList<IWorkItemType>(getWorkItemTypes()); 
		for (Iterator<IWorkItemType> it = workItemTypes.iterator(); it.hasNext();) {
			IWorkItemType type = it.next();
			if (topLevelTypes.contains(type.getIdentifier()) == isIteartionPlan) {
				it.remove();
			}
		}
		// If filtering removes every type, the method falls back to the full list of work item
		// types. It returns null only when the plan has no types at all.
		if (workItemTypes.isEmpty()) {
			workItemTypes = getWorkItemTypes();
		}
		if (workItemTypes.isEmpty()) {
			return null;
		}
		// Iteration plans prefer the type whose identifier is task. For example, with top-level
		// types {epic, story} and types [epic, story, task, defect], filtering leaves [task,
		// defect] and the method returns task.
		if (isIteartionPlan) {
			for (IWorkItemType workItemType : workItemTypes) {
				if ("task".equals(workItemType.getIdentifier())) { //$NON-NLS-1$
					return workItemType;
				}
			}
			return workItemTypes.get(0);
		}
		return workItemTypes.get(0);
	}
	
	@Override
	public ItemCollection<IProcessArea> getTeamMemberAreas() {
		// Returns one resolved area per process-area info passed to the constructor, in key order,
		// as a read-only view.
		ItemList<IProcessArea> result = new ItemArrayList<IProcessArea>(1);
		for (IProcessAreaHandle handle : fProcessAreaMap.keySet()) {
			result.add(getResolvedProcessArea(handle));
		}	
		return ItemCollections.unmodifiableItemCollection(result);
	}
	
	@Override
	public IProcessArea getTeamMemberArea(ICategoryHandle category) {
		if (category == null) {
			return null;
		}
		// Returns null for a null category or for a category that belongs to none of the plan's
		// process areas.
		return fCategories2ProcessArea.get(category);
	}
	
	@Override
	public ICategory getPrimaryCategoryFor(IProcessArea area) {
		// The map compares handles only, so a resolved area and its handle find the same entry.
		// Areas with no usable category return null.
		return fProcessAreas2PrimaryCategory.get(area);
	}
	
	public IProcessArea getParentFor(IProcessArea area) {
		// Returns null when the area is not one of the plan's process areas. Otherwise it resolves
		// the parent recorded in that area's info.
		ProcessAreaInfo info = fProcessAreaMap.get(area);
		if (info == null) {
			return null;
		}
		return getResolvedProcessArea(info.getParent());
	}
	
	public IIteration getInterval() {
		return fIteration;
	}
	
	public Node<IIteration> getIterationHierarchy() {
		return fIterationHierarchy;
	}
	
	public Node<IIteration> getContextIterations() {
		return fContextIterations;
	}
	
	public boolean canAdd(IWorkItemType workItemType, IIterationHandle iteration) {
		// Checks run in order. The always-show setting accepts everything, then an iteration
		// without a deliverable rejects even top-level types, then top-level types are accepted,
		// and otherwise only primary iterations are.
		if (fAlwaysShowAllExecutionItems) {
			return true;
		}
		IIteration resolvedIteration = getResolvedIteration(iteration);
		// An iteration that is not resolved for this plan skips the deliverable check.
		if (resolvedIteration != null) {
			if (!resolvedIteration.hasDeliverable()) {
				return false;
			}
		}
		if (getTopLevelWorkItemTypes().contains(workItemType.getIdentifier())) {
			return true;
		}
		return isPrimaryIteration(iteration);
	}
	
	/**
	 * Same rule as the iteration overload, but it has no deliverable check and tests primary
	 * categories instead of primary iterations.
	 */
	public boolean canAdd(IWorkItemType workItemType, ICategoryHandle category) {
		if (fAlwaysShowAllExecutionItems) {
			return true;
		}
		if (getTopLevelWorkItemTypes().contains(workItemType.getIdentifier())) {
			return true;
		}
		return isPrimaryCategory(category);
	}
	
	public boolean isPrimaryIteration(IIterationHandle iteration) {
		if (iteration == null) {
			return false;
		}
		return fPrimaryIterations.contains(iteration);
	}
	
	private boolean isSecondaryIteration(IIterationHandle iteration) {
		if (iteration == null) {
			return false;
		}
		return fSecondaryIterations.contains(iteration);
	}
	
	public boolean isPrimaryCategory(ICategoryHandle category) {
		if (category == null) {
			return false;
		}
		return fPrimaryCategories.contains(category);
	}
	
	private boolean isSecondaryCategory(ICategoryHandle category) {
		if (category == null) {
			return false;
		}
		return fSecondaryCategories.contains(category);
	}
	
	@Override
	public ItemCollection<IContributor> getMemberContributors() {
		return ItemCollections.unmodifiableItemCollection(fTeamMembers);
	}
	
	public ItemCollection<IContributor> getAdditionalPlanMembers() {
		return ItemCollections.unmodifiableItemCollection(fAdditionalPlanMembers);
	}
	
	public ItemCollection<IContributor> getOtherOwners() {
		return ItemCollections.unmodifiableItemCollection(fOtherOwners);
	}
	
	public Collection<IIteration> getFutureIterations() {
		// Built once from the development line's iteration hierarchy. It stays empty when that
		// hierarchy is not available.
		if (fFutureIterations == null) {
			fFutureIterations = new ArrayList<IIteration>();
			
			IterationHierarchy iterationHierarchy = getDevelopmentLineIterationHierarchy(fDevelopmentLine);
			if (iterationHierarchy != null) {
				fFutureIterations.addAll(iterationHierarchy.getFutureIterations().toList());
			}
		}
		return fFutureIterations;
	}
	
	public ItemList<IIteration> getRelatedIterations() {
		if (fRelatedIterations == null) {
			// Adds the plan's own iteration to the related iterations from the superclass if it is
			// missing, so the cached list always contains it.
			fRelatedIterations = super.getRelatedIterations(fDevelopmentLine);
			if (!fRelatedIterations.contains(fIteration)) {
				fRelatedIterations.add(fIteration);
			}
		}
		return fRelatedIterations;
	}
	
	@Override
	public IIteration suggestCurrentIteration(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException {
		// Always returns the plan's iteration, whatever the plan item is.
		return fIteration;
	}
	
	public boolean isEditingSupported(PlanItem item) {
		// Items are editable unless their type identifier was recorded as unsupported. That set is
		// created in doConnect.
		return !fUnsupportedWorkItemTypes.contains(item.getItemType().getIdentifier());
	}
	
	
	/**
	 * Fetches the current complete plan record from the repository. It then uses EMFUtils.assign
	 * with the repository's Auditable class to copy that record's state into a working copy of the
	 * local record, which becomes the new fPlanRecord.
	 */
	public IIterationPlanRecord overwriteRecord(IProgressMonitor monitor) throws TeamRepositoryException {
		IItemManager manager = getTeamRepository().itemManager();
		IIterationPlanRecord current = (IIterationPlanRecord) manager.fetchCompleteItem(fPlanRecord, 2, monitor);
		EObject from = (EObject) current.getWorkingCopy();
		EObject to = (EObject) fPlanRecord.getWorkingCopy();
		
		EMFUtils.assign(to, from, RepositoryPackage.eINSTANCE.getAuditable(), null);
		fPlanRecord = (IIterationPlanRecord) to;
		return fPlanRecord;
	}
	
	/**
	 * Replaces all filters and then visits every element so that each IterationPlanItem recomputes
	 * its primary state. The visitor returns true for every element.
	 */
	public void setCoreElementCriteria(ICorePlanItemFilter[] filters) {
		fCoreItemCriteria.clear();
		fCoreItemCriteria.addAll(Arrays.asList(filters));
		accept(new IPlanElementVisitor() {
			public boolean visit(PlanElement element) {
				if (element instanceof IterationPlanItem) {
					((IterationPlanItem) element).updatePrimaryItemState();
				}
				return true;
			}
		});
	}

	public boolean isActive(PlanItem planItem) {
		// A plan item with no loaded work item is never active. Otherwise the answer comes from
		// isInProgress.
		IWorkItem workItem = planItem.getWorkItem(false);
		if (workItem == null) {
			return false;
		}
		return isInProgress(planItem);	
	}
	
	public boolean isCoreItem(PlanItem item) {
		// An item is core only if it matches the plan query and every filter accepts it. With no
		// filters, the query alone decides.
		if (!matchesPlanQuery(item.getWorkItem(false))) {
			return false;
		}
		for (ICorePlanItemFilter filter : fCoreItemCriteria) {
			if (!filter.isCoreItem(item)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Rebuilds the state an item had before a change. For each of project area, category, target
	 * and type, it uses the event's old value when change details exist, and the current value
	 * otherwise.
	 */
	boolean wasCoreItem(PlanItem item, WorkItemChangeEvent event) {
		IAdaptable details = event.getAttributeChangeDetails(IWorkItem.TARGET_PROPERTY);
		ChangeDetails targetDetails = details instanceof ChangeDetails ? (ChangeDetails) details : null;
		
		details = event.getAttributeChangeDetails(IWorkItem.CATEGORY_PROPERTY);
		ChangeDetails categoryDetails = details instanceof ChangeDetails ? (ChangeDetails) details : null;

		details = event.getAttributeChangeDetails(IWorkItem.PROJECT_AREA_PROPERTY);
		ChangeDetails projectAreaDetails = details instanceof ChangeDetails ? (ChangeDetails) details : null;
		
		details = event.getAttributeChangeDetails(IWorkItem.TYPE_PROPERTY);
		ChangeDetails typeDetails = details instanceof ChangeDetails ? (ChangeDetails) details : null;
		
		// For example, if the target moved from this plan's iteration to another one, the old
		// target is checked, so the item still counts as having been core before the move.
		if (!matchesPlanQuery(
				projectAreaDetails != null ? (IProjectAreaHandle) projectAreaDetails.getOldValue() : getProjectAreaHandle(),
				categoryDetails != null ? (ICategoryHandle) categoryDetails.getOldValue() : item.getCategoryHandle(),
				targetDetails != null ? (IIterationHandle) targetDetails.getOldValue() : item.getTargetHandle(), 
				typeDetails != null ? (String) typeDetails.getOldValue() : item.getItemType().getIdentifier())) {
			return false;
		}
		for (ICorePlanItemFilter filter : fCoreItemCriteria) {
			if (!filter.wasCoreItem(item, event)) {
				return false;
			}
		}
		return true;
	}
	
	public IResolvedIterationPlanTestingAccessor getTestingAccessor() {
		return new IResolvedIterationPlanTestingAccessor() {
			
		};
	}
	
	/**
	 * Returns null when the contributor has no sequence manager, either because they are not a
	 * team member or because the plan is not connected yet.
	 */
	public IWorkHoursDefinition getWorkHourDefinitions(IContributorHandle contributorHandle) {
		IterationPlanSequenceManager sequenceManager = getItemSequenceManager(contributorHandle);
		return sequenceManager != null ? sequenceManager.getWorkHourDefinition() : null;
	}
	
	public IterationPlanSequenceManager getItemSequenceManager(IContributorHandle owner) {
		// A null owner gives null instead of a map lookup.
		return owner != null ? fSequenceManagers.get(owner) : null;
	}
	
	@Override
	public ItemSequenceManager getItemSequenceManager(IScheduleItem scheduleItem) {
		return getItemSequenceManager(scheduleItem.getOwner());
	}
	
	public IStore getStore() {
		return fStore;
	}

	void addFailedLinkLoad(LinkResolver resolver) {
		fFailedLinkLoads.add(resolver);
	}

	@Override
	public IterationPlanItem getPlanItem(IWorkItemHandle handle) {
		return (IterationPlanItem) super.getPlanItem(handle);
	}
	
	@Override
	public String getName() {
		return fPlanRecord.getName();
	}
	
	@Override
	public IProjectArea getProjectArea() {
		return fProjectArea;
	}
	
	@Override
	public IProjectAreaHandle getProjectAreaHandle() {
		// Taken from the team member area rather than from fProjectArea, because fProjectArea is
		// only filled in doConnect.
		return fTeamMemberArea.getProjectArea();
	}
	
	@Override
	public ITeamRepository getTeamRepository() {
		// The plan record's origin is the repository the plan belongs to.
		return (ITeamRepository) fPlanRecord.getOrigin();
	}
	
	@Override
	public LoadInformation getLoadInformation(IIterationHandle handle) {
		return fLoadInformations.get(handle);
	}
	
	@Override
	public Date getEndDate() {
		return fIteration.getEndDate();
	}
	
	@Override
	public Date getStartDate() {
		return fIteration.getStartDate();
	}
	
	@Override
	public ItemSet<IIteration> getPlannedIterations() {
		// Builds a new set on every call, holding only the plan's iteration.
		ItemHashSet<IIteration> result = new ItemHashSet<IIteration>();
		result.add(fIteration);
		return result;
	}
	
	@Override
	public Collection<OutOfOfficeItem> getAbsences() {
		// Merges every team member's absences into one new collection. fAbsences must already have
		// been filled by doConnect.
		Collection<OutOfOfficeItem> result = new ArrayList<OutOfOfficeItem>();
		for (Collection<OutOfOfficeItem> absences : fAbsences.values()) {
			result.addAll(absences);
		}
		return result;
	}
	
	public Collection<OutOfOfficeItem> getAbsences(IContributorHandle teamMember) {
		// Returns null for contributors who are not team members, which is different from a member
		// with an empty absence collection.
		if (!fAbsences.containsKey(teamMember)) {
			return null;
		}
		return fAbsences.get(teamMember);
	}
	
	@Override
	public synchronized void connect(IProgressMonitor monitor) throws TeamRepositoryException {
		// Both iteration sets are rebuilt before super.connect, so anything that runs during the
		// superclass connection sees current primary and secondary iterations.
		SubMonitor progress = SubMonitor.convert(monitor, 11);
		fPrimaryIterations = new ItemHashSet<IIteration>();
		fSecondaryIterations = new ItemHashSet<IIteration>();
		try {
			IAuditableCommon auditableCommon = PlanningClientPlugin.getAuditableClient(fPlanRecord);
			// The current iterations of the plan iteration's development line are passed to
			// distributeIterations, together with the plan iteration and the hierarchy.
			ItemSet<IIteration> currentIterations = new ItemHashSet<IIteration>(auditableCommon.findCurrentIterations(fIteration.getDevelopmentLine(), progress.newChild(1)));
			AuditablePlanningItemStore itemStore = new AuditablePlanningItemStore(auditableCommon);
			Iterations.distributeIterations(fPrimaryIterations, fSecondaryIterations, fIteration, currentIterations, fIterationHierarchy, itemStore, progress.newChild(1));
			super.connect(progress.newChild(8));
		} finally {
			// The caller's monitor is finished even when the connection fails.
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	@Override
	protected void doConnect(IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress work covers the project area fetch, the contributor info fetch, each sequence
		// manager initialization and the load information.
		monitor.beginTask("", 4 + getOwners().size()); //$NON-NLS-1$
		try {
			fUnsupportedWorkItemTypes = new HashSet<String>();
			IItemManager itemManager = PlanningClientPlugin.getTeamRepository(fPlanRecord).itemManager();
			// Fetches the complete project area of the team area. getProjectArea returns this
			// value from then on.
			fProjectArea = (IProjectArea) itemManager.fetchCompleteItem(fTeamMemberArea.getProjectArea(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
			
			fAbsences = new ItemHashMap<IContributorHandle, Collection<OutOfOfficeItem>>(CMode.CURRENT_HANDLEONLY);
			IContributorInfo contributorInfo = fetchContributorInfo(getOwners(), new SubProgressMonitor(monitor, 1));
			// For each team member, records their absences and creates a sequence manager. The
			// manager is initialized with their work location, their work assignment for this team
			// area and development line, and their filtered assignment details.
			for (IContributor owner : fTeamMembers) {
				fAbsences.put(owner, doCreateAbsences(contributorInfo.getAbsences(owner)));
				
				IterationPlanSequenceManager sequenceManager = new IterationPlanSequenceManager(this, owner);
				int workAssignment = contributorInfo.getWorkAssignment(owner, fTeamMemberArea, fDevelopmentLine);
				IWorkResourceDetails[] assignments = getWorkAssignments(contributorInfo.getWorkDetails(owner));
				sequenceManager.initialize(contributorInfo.getWorkLocation(owner), workAssignment, assignments, new SubProgressMonitor(monitor, 1));
				fSequenceManagers.put(owner, sequenceManager);
			}
				
			{
				// Only the plan's own iteration gets load information. It is connected with the
				// whole monitor before being stored.
				IterationPlanLoadInformation loadInformation = new IterationPlanLoadInformation(this, getInterval(), getCategories());
				loadInformation.connect(monitor);
				fLoadInformations.put(getInterval(), loadInformation);
			}

			// A plan whose working copies are already dirty at connect time starts out with
			// changed content.
			fContentChanged = getDirtyWorkingCopies(false).length > 0;
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * Keeps only the work details owned by the plan's team area and on its development line. A
	 * null team area or line turns that filter off; for example, a detail from another team area
	 * is skipped.
	 */
	private IWorkResourceDetails[] getWorkAssignments(ItemCollection<IWorkResourceDetails> workDetails) {
		List<IWorkResourceDetails> assignments = new ArrayList<IWorkResourceDetails>();
		for (IWorkResourceDetails detail : workDetails) {
			if (fTeamMemberArea != null && !fTeamMemberArea.sameItemId(detail.getOwner())) {
				continue;
			}
			if (fDevelopmentLine != null && !fDevelopmentLine.sameItemId(detail.getDevelopmentLine())) {
				continue;
			}
			assignments.add(detail);
		}
		return assignments.toArray(new IWorkResourceDetails[assignments.size()]);
	}

	@SuppressWarnings("unused")
	private void addAll(Node<IIteration> node, ItemSet<IIteration> target) {
		target.add(node.getElement());
		for (Node<IIteration> child : node.getChildren()) {
			addAll(child, target);
		}
	}
	
	@Override
	protected IWorkItem doConnectWorkItem(IWorkItemWorkingCopyManager workingCopyManager, Object workItemTransportObject, IProgressMonitor monitor) throws TeamRepositoryException {
		// The transport object must be a DTO_ResolvedWorkItem2. The working copy is connected with
		// a profile computed from the work item itself.
		DTO_ResolvedWorkItem2 resolvedWorkItem = (DTO_ResolvedWorkItem2) workItemTransportObject;
		IWorkItem wi = resolvedWorkItem.getWorkItem();
		ItemProfile profile = ItemProfile.computeProfile(wi);
		workingCopyManager.connect(wi, profile, new SubProgressMonitor(monitor, 1));
		return wi;
	}

	@Override
	protected void doDisconnect() {
		// Sequence managers are disposed before load information, and both maps are cleared so
		// that a later connect rebuilds them.
		for (IterationPlanSequenceManager sequenceManager : fSequenceManagers.values()) {
			sequenceManager.dispose();
		}
		fSequenceManagers.clear();
		
		for (Iterator<LoadInformation> iter = fLoadInformations.values().iterator(); iter.hasNext();) {
			LoadInformation next = iter.next();
			next.disconnect();
			next.dispose();
		}
		fLoadInformations.clear();
	}
	
	@Override
	public void triggerCheckerCalculation() {
		super.triggerCheckerCalculation();
	}
	
	@Override
	public void setReferenceTime(Date referenceTime) {
		// Passes the new reference time on to every sequence manager after the superclass has
		// stored it.
		super.setReferenceTime(referenceTime);
		for (IterationPlanSequenceManager sequenceManager : fSequenceManagers.values()) {
			sequenceManager.updateReferenceTime();
		}
	}

	@Override
	public void adopt(IWorkItem item, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemWorkingCopyManager workingCopyManager = getWorkingCopyManager(false);
		try {
			// connectLocal returning true means this call connected the item and must disconnect
			// it again in the finally block.
			if (workingCopyManager.connectLocal(item, getWorkItemProfile())) {
				try {
					WorkItemWorkingCopy workingCopy = workingCopyManager.getWorkingCopy(item);
					// adopt must not be nested: the DTO cache has to be empty on entry.
					Assert.isTrue(fWorkItem2DTOMap.isEmpty());
					// An item that is not yet in the plan, or still needs resolving, is resolved
					// along with its unresolved ancestors. Each result is registered and cached so
					// that processItem and isResolvingRequired can find its parent.
					if (getPlanItem(workingCopy.getWorkItem()) == null || isResolvingRequired(workingCopy)) {
						List<IWorkItemHandle> toResolve = Collections.<IWorkItemHandle>singletonList((IWorkItemHandle) workingCopy.getWorkItem().getItemHandle());
						List<Object> workItemDTOs = internalResolveWorkItem(toResolve, monitor);
						for (Object dtoObject : workItemDTOs) {
							DTO_ResolvedWorkItem2 workItemDTO = (DTO_ResolvedWorkItem2) dtoObject;
							IWorkItem resolvedWorkItem = workItemDTO.getWorkItem();
							if (!contains(resolvedWorkItem)) {
								addResolvedWorkItem(resolvedWorkItem);
							}
							fWorkItem2DTOMap.put((IWorkItemHandle)resolvedWorkItem.getItemHandle(), workItemDTO);
						}						
					}
				} finally {
					workingCopyManager.disconnect(item);
				}
			}
			// Filters adopt the item first, and then it is moved to the plan's iteration. The DTO
			// cache is still filled during these steps.
			for (ICorePlanItemFilter filter : fCoreItemCriteria) {
				filter.adopt(item);
			}
			item.setTarget(fIteration);
			
			ICategoryHandle currentCategory = item.getCategory();
			boolean categoryMatchesPlan = currentCategory != null && getResolvedCategory(currentCategory) != null;
			// The category is replaced by the primary category when it is not part of the plan, or
			// when it is Unassigned even though that is part of the plan. For example, a work item
			// filed under another team's category moves to fPrimaryCategory.
			if ((fPrimaryCategory != null && !categoryMatchesPlan) ||
				(currentCategory != null && currentCategory.sameItemId(getUnassignedCategory()))) {
				item.setCategory(fPrimaryCategory);
			}
			// Work items without an owner get the plan's null owner.
			if (item.getOwner() == null) {
				item.setOwner(getNullOwner());
			}
		} finally {
			fWorkItem2DTOMap.clear();
		}
	}
	
	@Override
	protected void initializeNewPlanItem(PlanItem item, IProgressMonitor monitor) throws TeamRepositoryException {	
	}
	
	@Override
	public List<String> getUnrelevantWorkItemReasons(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress covers two units for the category check, one for the iteration check and one
		// per filter. Each branch reports skipped units so the total adds up.
		monitor.beginTask("", 3 + fCoreItemCriteria.size()); //$NON-NLS-1$
		try {
			List<String> result = new ArrayList<String>();
			// A category outside the plan leads to a reason only when the work item's process area
			// is a team area. A project area adds no reason.
			if (getResolvedCategory(workItem.getCategory()) == null) {
				IWorkItemClient workItemClient = (IWorkItemClient) getTeamRepository().getClientLibrary(IWorkItemClient.class);
				IProcessAreaHandle processAreaHandle = workItemClient.findProcessArea(workItem, new SubProgressMonitor(monitor, 1));
				if (processAreaHandle instanceof ITeamAreaHandle) {
					ITeamArea teamArea = (ITeamArea) getTeamRepository().itemManager().fetchCompleteItem(processAreaHandle, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
					result.add(NLS.bind(Messages.ResolvedIterationPlan_BELONGS_TO_TEAM_AREA, teamArea.getName()));
				}
			} else {
				monitor.worked(2);
			}
			// The iteration reason names the target's label, or says the item is unassigned when
			// it has no target.
			if (!fIteration.sameItemId(workItem.getTarget())) {
				if (workItem.getTarget() == null) { 
					result.add(Messages.ResolvedIterationPlan_BELONGS_TO_UNASSIGNED_ITERATION);
				} else {
					IIteration iteration = (IIteration) getTeamRepository().itemManager().fetchCompleteItem(workItem.getTarget(), IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
					result.add(NLS.bind(Messages.ResolvedIterationPlan_BELONGS_TO_ITERATION, iteration.getLabel()));
				}
			} else {
				monitor.worked(1);
			}
			
			// Filters are asked for their reasons only when the work item already has a plan item.
			// An empty result means no reason was found.
			IterationPlanItem planItem = getPlanItem(workItem);
			if (planItem != null) {
				for (ICorePlanItemFilter filter : fCoreItemCriteria) {
					result.addAll(filter.getUnrelevantWorkItemReasons(planItem, new SubProgressMonitor(monitor, 1)));
				}
			} else {
				monitor.worked(fCoreItemCriteria.size());
			}
			
			return result;
		} finally {
			monitor.done();
		}
	}
	
	@Override
	protected PlanItem doCreateNewPlanItem(PlanElement parent, WorkItemWorkingCopy workingCopy) {
		// When the new item is created under another plan item, the working copy's parent link is
		// set to that item unless it already points there. Items created directly under the plan
		// keep their link.
		if (parent instanceof PlanItem) {
			IWorkItem workItemParent = ((PlanItem) parent).getWorkItem(false);
			IWorkItemHandle currentParent = WorkItems.getParent(workingCopy, fWorkItem2DTOMap);
			if (currentParent == null || !workItemParent.sameItemId(currentParent)) {
				WorkItems.setParent(workingCopy, workItemParent, getTopLevelWorkItemTypes());
			}
		}
		return new IterationPlanItem(this, parent, workingCopy);
	}
	
	@Override
	protected void doProcessResourcePlanningUpdate(ResourcePlanningEvent event) {
		// Events for contributors without a sequence manager, such as people who are not team
		// members, are ignored.
		final IterationPlanSequenceManager sequenceManager = fSequenceManagers.get(event.getAuditable());
		if (sequenceManager != null) {
			IResourcePlanningInfo planningInfo = event.getInfo();
			// Contributor info carried by the event is applied at once. Otherwise a background
			// system job fetches fresh info for the owner and applies it outside the calling
			// thread.
			if (planningInfo instanceof IContributorInfo) {
				updateWorkTime(planningInfo, sequenceManager);
			} else {				
				Job updateJob = new FoundationJob(Messages.ResolvedPersonalPlan_JOB_UPDATE_RESOURCEPLANNINGDATA) {
					@Override
					protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
						IContributorInfo contributorInfo = fetchContributorInfo(ItemCollections.singleton(sequenceManager.getOwner()), monitor);
						updateWorkTime(contributorInfo, sequenceManager);
						return Status.OK_STATUS;
					}
				};
				updateJob.setUser(false);
				updateJob.setSystem(true);
				updateJob.schedule();
			}
		}
	}

	private void updateWorkTime(IResourcePlanningInfo planningInfo, ItemSequenceManager sequenceManager) {
		// The delta builder is connected around the update, so the RESOURCE_PLANNING change is
		// recorded in a batch and the builder is always disconnected again. The info passed in
		// must be an IContributorInfo.
		connectDeltaBuilder();
		try {
			IContributorInfo contributorInfo = (IContributorInfo) planningInfo;
			IContributorHandle owner = sequenceManager.getOwner();
			int workAssignment = contributorInfo.getWorkAssignment(owner, fTeamMemberArea, fDevelopmentLine);
			sequenceManager.updateWorkTime(contributorInfo.getWorkLocation(owner), workAssignment, getWorkAssignments(contributorInfo.getWorkDetails(owner)));
			addAttributeChange(RESOURCE_PLANNING, null, null);
		} finally {
			disconnectDeltaBuilder();
		}
	}
	
	@Override
	protected void processItems(List workItemTransportObjects) {
		List<DTO_ResolvedWorkItem2> resolvedWorkItems = (List<DTO_ResolvedWorkItem2>) workItemTransportObjects;
		// Every DTO in the batch is indexed first, so parents that arrive in the same batch can be
		// found when their children are processed.
		ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> itemMap = new ItemHashMap<IWorkItemHandle, DTO_ResolvedWorkItem2>(resolvedWorkItems.size() * 2);
		for (DTO_ResolvedWorkItem2 resolvedWorkItem : resolvedWorkItems) {
			itemMap.put(resolvedWorkItem.getWorkItem(), resolvedWorkItem);
		}
		for (Iterator<DTO_ResolvedWorkItem2> iter = (Iterator<DTO_ResolvedWorkItem2>) workItemTransportObjects.iterator(); iter.hasNext();) {
			DTO_ResolvedWorkItem2 resolvedWorkItem = iter.next();
			// Items already in the plan are skipped. Each remaining root gets a new cycle-tracking
			// set.
			if (getPlanItem(resolvedWorkItem.getWorkItem()) != null) {
				continue;
			}
			processItem(resolvedWorkItem, new ItemHashSet<IWorkItemHandle>(), itemMap);
		}
	}
	
	@Override
	protected List<IterationPlanItem> processItem(IWorkItem item) {
		DTO_ResolvedWorkItem2 resolvedWorkItem = RcpFactory.eINSTANCE.createDTO_ResolvedWorkItem2();
		// Uses the DTO cached by adopt when one exists, together with its whole cache. Otherwise
		// it builds a DTO whose parent is read from the working copy, in a one-entry map.
		if ((resolvedWorkItem = fWorkItem2DTOMap.get(item)) == null) {
			resolvedWorkItem = RcpFactory.eINSTANCE.createDTO_ResolvedWorkItem2();
			resolvedWorkItem.setWorkItem(item);
			resolvedWorkItem.setParent(WorkItems.getParent(getWorkingCopyManager(false), item, fWorkItem2DTOMap));
			ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> itemMap = new ItemHashMap<IWorkItemHandle, DTO_ResolvedWorkItem2>();
			itemMap.put(item, resolvedWorkItem);
			return processItem(resolvedWorkItem, new ItemHashSet<IWorkItemHandle>(), itemMap);
		} else {
			return processItem(resolvedWorkItem, new ItemHashSet<IWorkItemHandle>(), fWorkItem2DTOMap);
		}
	}
	
	@Override
	public boolean isRelevantForPlan(IWorkItem wi) {
		if (matchesPlanQuery(wi)) {
			return true;
		}
		PlanItem planItem = getPlanItem(wi);
		if (planItem == null) {
			return false;
		}
		// A non-progress item is relevant when it or a descendant matches. A progress item is
		// relevant when some non-progress ancestor is relevant; for example, a progress child of a
		// matching story counts.
		if (!planItem.isProgressPlanItem()) {
			return isPlanItemRelevant(planItem);
		}
		PlanElement parent = planItem.getParent();
		while (parent != null) {
			if (parent instanceof PlanItem) {
				PlanItem parentItem = (PlanItem) parent;
				if (!parentItem.isProgressPlanItem() && isPlanItemRelevant(parentItem)) {
					return true;
				}
			}
			parent = parent.getParent();
		}
		return false;
	}
	
	/**
	 * Searches the item and its whole subtree depth-first for a work item that matches the plan
	 * query.
	 */
	private boolean isPlanItemRelevant(PlanItem item) {
		if (matchesPlanQuery(item.getWorkItem(false))) {
			return true;
		}
		for (PlanElement child : item.getChildren()) {
			if (child instanceof PlanItem) {
				if (isPlanItemRelevant((PlanItem) child)) {
					return true;
				}
			}
		}	
		return false;
	}
	
	public PlanSaveResult save(IWikiPageSafeRunnable[] wikiSaves, PlanReferences planReferences, boolean ignoreBackLinksProblem, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
		// The dirty state before saving is kept so that a DIRTY change can be reported in the
		// finally block if saving changed it.
		boolean oldDirty = isDirty();
		PlanDeltaBuilder builder = connectDeltaBuilder();
		try {
			monitor.beginTask(Messages.ResolvedPlan_MONITOR_SAVE, 3);
			// Sequence values are written first so that the edits they make are part of the dirty
			// working copies saved below.
			writeSequenceValues(getAllPlanItems(), new SubProgressMonitor(monitor, 1));
			Iterator<LinkResolver> iter = fFailedLinkLoads.iterator();
			while (iter.hasNext()) {
				LinkResolver resolver = iter.next();
				// Failed link loads whose references have since been set are just dropped. The
				// others are resolved synchronously, their plan item refreshes its references, and
				// they are dropped as well.
				if (resolver.getWorkingCopy().isReferencesSet()) {
					iter.remove();
				} else {
					getResolveService().blockingResolve(resolver);
					resolver.getPlanItem().updateReferences();
					iter.remove();
				}
			}
			
			IterationPlanClient client = (IterationPlanClient)PlanningClientPlugin.getIterationPlanClient(fPlanRecord);
			WorkItemWorkingCopy[] dirtyWorkingCopies = getDirtyWorkingCopies(true);
			// The store is sent only when auxiliary data changed.
			IterationPlanSaveResult result = client.save(
					canSavePlan(),
					fPlanRecord, 
					getWorkingCopyManager(false), 
					dirtyWorkingCopies, 
					fAuxiliaryDataChanged ? fStore : null, 
					wikiSaves,
					planReferences,
					ignoreBackLinksProblem,
					new SubProgressMonitor(monitor, 1));
			// Any status below error, including a warning, counts as success. The plan then adopts
			// the returned record, clears the auxiliary flag and updates the primary state of each
			// saved item.
			if (!result.getStatus().matches(IStatus.ERROR)) {
				fPlanRecord = result.getPlanRecord();
				fAuxiliaryDataChanged = false;
				for (WorkItemWorkingCopy workingCopy : dirtyWorkingCopies) {
					IterationPlanItem planItem = getPlanItem(workingCopy.getWorkItem());
					if (planItem != null) {
						planItem.updatePrimaryItemState(builder);
					}
				}
			}
			if (!result.getStatus().matches(IStatus.ERROR)) {
				// Content is marked clean and removed plan items are disconnected only after a
				// save without errors.
				fContentChanged = false;
				disconnectRemovedPlanItems();
			}
			
			return result;
		} finally {
			monitor.done();
			if (oldDirty != isDirty()) {
				builder.changed(this, DIRTY, new Boolean(oldDirty), new Boolean(isDirty()));
			}
			disconnectDeltaBuilder();
		}
	}
	
	@Override
	public boolean isDirty() {
		// True when either content or auxiliary data has changed.
		if (fContentChanged || fAuxiliaryDataChanged) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void markAsDirty() {
		// A DIRTY change is emitted only on the change from clean to dirty, so repeated calls emit
		// nothing.
		boolean oldDirty = isDirty();
		fContentChanged = true;
		if (!oldDirty) {
			addAttributeChange(DIRTY, false, true);
		}
	}
	
	public void setAuxiliaryDataChanged() {
		// Like markAsDirty, but it sets the auxiliary flag. save clears that flag and sends the
		// store only when it is set.
		boolean oldDirty = isDirty();
		fAuxiliaryDataChanged = true;
		if (!oldDirty) {
			addAttributeChange(DIRTY, false, true);
		}
	}

	@Override
	protected void doRecomputeWorkItemDirtyState() {
		// When no working copy is dirty, the content flag is cleared, and a change from dirty to
		// clean is reported only if auxiliary data is also unchanged. For example, if both flags
		// are set, no event is sent.
		if (hasDirtyWorkingCopies()) {
			markAsDirty();
		} else if (fContentChanged) {
			fContentChanged = false;
			if (!isDirty()) {
				addAttributeChange(DIRTY, true, false);
			}
		}
	}
	
	@Override
	protected void handleDirtyStateChanged(WorkingCopyEvent event) {
		connectDeltaBuilder();
		try {
			// Only a dirty, writable plan item makes the plan dirty. A clean or read-only item
			// triggers a recompute, and events for items outside the plan only reach the
			// superclass.
			PlanItem planItem = getPlanItem(event.getSource().getWorkItem());
			if (planItem != null) {
				if (event.getSource().isDirty() && planItem.isWriteable()) {
					markAsDirty();
				} else {
					doRecomputeWorkItemDirtyState();
				}
			}
			super.handleDirtyStateChanged(event);
		} finally {
			disconnectDeltaBuilder();
		}
	}
	
	/**
	 * Called when an item's writable state changes. Becoming writable while dirty marks the plan
	 * dirty, and any other change recomputes the dirty state.
	 */
	protected void onWriteableStateChange(IterationPlanItem item, boolean isWriteable) {
		connectDeltaBuilder();
		try {
			if (isWriteable && item.isDirty()) {
				markAsDirty();
			} else {
				doRecomputeWorkItemDirtyState();
			}
		} finally {
			disconnectDeltaBuilder();
		}
	}
	
	@Override
	protected boolean isResolvingRequired(WorkItemWorkingCopy workingCopy) {
		IWorkItem workItem = workingCopy.getWorkItem();
		IContributorHandle ownerHandle = workItem.getOwner();
		// An owner the plan does not know yet is taken from the shared item cache and registered.
		// If it is not cached either, resolving is required.
		IContributor owner = getResolvedContributor(ownerHandle);
		if (owner == null) {
			IItemManager manager = getTeamRepository().itemManager();
			owner = (IContributor) manager.getSharedItemIfKnown(ownerHandle);
			if (owner == null) {
				return true;
			} else {
				addResolvedOwner(owner);
			}
		}
		
		// Resolving is also required when there is no cached DTO and the working copy's references
		// have not been set.
		if (!fWorkItem2DTOMap.containsKey(workItem) && !workingCopy.isReferencesSet()) {
			return true;
		}
		
		// A parent link to a work item that is not resolved yet also requires resolving.
		IWorkItemHandle parentHandle = WorkItems.getParent(workingCopy, fWorkItem2DTOMap);
		if (parentHandle != null && getResolvedWorkItem(parentHandle) == null) {
			return true;
		}
		return false;
	}
	
	@Override
	protected void doResolvePlanItems(final List<IWorkItemHandle> workItemHandles, final IDeferredResolveListener<List<Object>> listener, boolean concurrentResolve) throws MissingFutureExecutorServiceException {
		IItemResolveService resolveService = getResolveService();
		Assert.isNotNull(resolveService);
		
		// Handles are marked ignored before the asynchronous resolve starts. The flag is cleared
		// after each item with a result has been processed.
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			setWorkItemIgnored(workItemHandle, true);
		}
		
		IDeferredResolver<List<Object>> resolver = new IDeferredResolver<List<Object>>() {
			public List<Object> resolve(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					return internalResolveWorkItem(workItemHandles, monitor);
				} finally {
					monitor.done();
				}
			}
		};
		resolveService.deferredResolve(resolver, new IDeferredResolveListener<List<Object>>() {
			// Every result is registered as a resolved work item before any of them is processed,
			// so parents from the same result are already known when their children are added.
			public void resolved(List<Object> result) {
				ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> itemMap = new ItemHashMap<IWorkItemHandle, DTO_ResolvedWorkItem2>();
				Iterator<Object> iterator = result.iterator();
				while (iterator.hasNext()) {
					DTO_ResolvedWorkItem2 item = (DTO_ResolvedWorkItem2) iterator.next();
					itemMap.put(item.getWorkItem(), item);
					addResolvedWorkItem(item.getWorkItem());
				}
				
				try {
					connectDeltaBuilder();
					for (IWorkItemHandle workItemHandle : workItemHandles) {
						DTO_ResolvedWorkItem2 item = itemMap.get(workItemHandle);
						try {
							if (item != null) {
								// Each requested item is processed under the delta builder. Its
								// new plan items, including any created parents, are reported to
								// itemsAdded and so reach the sequence managers.
								List<? extends PlanItem> items = processItem(item, new ItemHashSet<IWorkItemHandle>(), itemMap);
								if (listener != null) {
									listener.resolved(result);
								}
								if (!items.isEmpty()) {
									itemsAdded(items);
								}													
							}
						} finally {
							if (item != null) {
								setWorkItemIgnored(workItemHandle, false);
							}
						}
					}
				} finally {
					disconnectDeltaBuilder();
				}
			}
			
			public void canceled() {
				if (listener != null) {
					listener.canceled();
				}
			}
			
			// Failures are logged and then passed on to the listener, if there is one.
			public void failed(IStatus status) {
				PlanningClientPlugin.log(status);
				if (listener != null) {
					listener.failed(status);
				}
			}
		}, true);
	}
	
	@Override
	public boolean matchesPlanQuery(PlanItem item) {
		return matchesPlanQuery(item.getWorkItem(false));
	}
	
	boolean matchesPlanQuery(IWorkItem wi) {
		return matchesPlanQuery(wi.getProjectArea(), wi.getCategory(), wi.getTarget(), wi.getWorkItemType());
	}
	
	private boolean matchesPlanQuery(IProjectAreaHandle projectAreaHandle, ICategoryHandle categoryHandle, IIterationHandle iterationHandle, String workItemType) {
		// The project area must match the plan's. If both category and iteration are primary, the
		// item matches whatever its type.
		if (!projectAreaHandle.sameItemId(getProjectAreaHandle())) {
			return false;
		}
		boolean isPlanCategory = isPrimaryCategory(categoryHandle);
		boolean isPlanIteration = isPrimaryIteration(iterationHandle);
		if (isPlanCategory && isPlanIteration) {
			return true;
		}
		// Any other mix of primary and secondary category and iteration matches only top-level
		// types, unless the always-show setting is on. For example, a story in a primary category
		// and a secondary iteration matches when story is a top-level type, but a task does not.
		isPlanCategory |= isSecondaryCategory(categoryHandle);
		isPlanIteration |= isSecondaryIteration(iterationHandle);
		if (isPlanCategory && isPlanIteration) {
			if (!fAlwaysShowAllExecutionItems && !getTopLevelWorkItemTypes().contains(workItemType)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}			
	}		
	
	/**
	 * Returns the created plan items in creation order, with the requested item last and any newly
	 * created ancestors before it. Items already in the plan give an empty list.
	 */
	private List<IterationPlanItem> processItem(DTO_ResolvedWorkItem2 resolvedWorkItem, ItemHashSet<IWorkItemHandle> childSet, ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> itemMap) {
		IWorkItem item = resolvedWorkItem.getWorkItem();
		IterationPlanItem planItem = getPlanItem(item);
		if (planItem != null) {
			return Collections.emptyList();
		}
		// childSet holds the items on the current recursion path. Reaching one of them again means
		// the parent links form a cycle, so the parent is ignored and an error is logged.
		if (childSet.contains(item)) {
			PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), "Ignored parent to avoid a reference cycle; consider reopening all jazz related editors")); //$NON-NLS-1$
			return Collections.emptyList();
		}
		
		// The work item must already have a connected working copy.
		WorkItemWorkingCopy wc = getWorkingCopyManager(true).getWorkingCopy(item);

		IWorkItemHandle parent = resolvedWorkItem.getParent();
		IWorkItem parentWorkItem = parent != null ? getResolvedWorkItem(parent) : null;
		PlanElement parentElement = this;
		List<IterationPlanItem> result = new ArrayList<IterationPlanItem>();
		// A parent that is resolved but has no plan item yet is created first, recursively. The
		// last entry of that result is the parent; for example, grandparent G, parent P and child
		// C give [G, P, C]. An unresolved parent places the item directly under the plan.
		if (parentWorkItem != null) {
			IterationPlanItem parentItem = getPlanItem(parentWorkItem);
			if (parentItem == null) {
				childSet.add(item);
				result.addAll(processItem(itemMap.get(parent), childSet, itemMap));
				Assert.isTrue(!result.isEmpty());
				parentItem = result.get(result.size() - 1);
				childSet.remove(item);
			}
			if (parentItem != null) {
				parentElement = parentItem;
			}
		}
		IterationPlanItem newItem = new IterationPlanItem(this, parentElement, wc);
		// Progress data that comes with the DTO is converted with a new script environment and
		// attached to the new item.
		if (resolvedWorkItem.getProgress() != null) {
			newItem.setProgressInfo(ProgressClient.convert(resolvedWorkItem.getProgress(), ProgressScriptEnvironment.createScriptEnvironment()));
		}
		result.add(newItem);
		return result;
	}
	
	@Override
	protected void itemsAdded(List<? extends PlanItem> items) {
		// Each item's owner sequence manager is told about it before the superclass handles the
		// items. Items with owners who are not team members are skipped.
		for (PlanItem planItem : items) {
			IterationPlanSequenceManager sequenceManager = getItemSequenceManager(planItem.getOwner());
			if (sequenceManager != null) {
				sequenceManager.itemAdded(planItem);
			}
		}
		super.itemsAdded(items);
	}
	
	private List<Object> internalResolveWorkItem(final List<IWorkItemHandle> workItemHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemWorkingCopyManager workingCopyManager = getWorkingCopyManager(true);
		Assert.isNotNull(workingCopyManager);
		
		monitor.beginTask(Messages.ResolvedIterationPlan_MONITOR_RESOLVING_ITEMS, IProgressMonitor.UNKNOWN);
		ITeamRepository teamRepository = getTeamRepository();
		IItemManager itemManager = teamRepository.itemManager();
		
		ItemProfile workItemProfile = getWorkItemProfile();
		List<Object> result = new ArrayList<Object>();
		// For each handle, the loop walks up the parent chain until it reaches an item that is
		// already resolved and whose working copy has its references set, or until there are no
		// more parents.
		for (IWorkItemHandle workItemHandle : workItemHandles) {
			IWorkItemHandle toResolve = workItemHandle;
			while (toResolve != null) {
				IWorkItem workItem = getResolvedWorkItem(toResolve);
				if (workItem != null && isParentKnown(workingCopyManager, workItem)) {
					toResolve = null;
					continue;
				}
				DTO_ResolvedWorkItem2 resolvedWorkItem = ((IterationPlanClient)PlanningClientPlugin.getIterationPlanClient(toResolve)).fetchResolvedWorkItem(toResolve, getWorkItemProfile(), new SubProgressMonitor(monitor, 1));
				workItem = resolvedWorkItem.getWorkItem();
				// Work items from another project area are walked through to reach their parents,
				// but they are not returned or connected. For example, child C and parent P in the
				// plan's area give [C, P].
				if (workItem.getProjectArea().sameItemId(getProjectAreaHandle())) {
					result.add(resolvedWorkItem);
					workingCopyManager.connect(workItem, workItemProfile, new SubProgressMonitor(monitor, 1));
					IContributorHandle ownerHandle = workItem.getOwner();
					IContributor owner = getResolvedContributor(ownerHandle);
					// An unknown owner is taken from the shared cache, or else fetched from the
					// repository, and then registered with the plan.
					if (owner == null) {
						owner = (IContributor) itemManager.getSharedItemIfKnown(ownerHandle);
						if (owner == null) {
							owner = (IContributor)itemManager.fetchCompleteItem(ownerHandle, IItemManager.DEFAULT, new SubProgressMonitor(monitor, 1));
						}
						addResolvedOwner(owner);
					}						
				}
				toResolve = resolvedWorkItem.getParent();
			}
		}
		
		return result;
	}
	
	private boolean isParentKnown(IWorkItemWorkingCopyManager workingCopyManager, IWorkItem workItem) {
		// True only when the item has a working copy whose references are set.
		WorkItemWorkingCopy wc = workingCopyManager.getWorkingCopy(workItem);
		if (wc != null) {
			if (wc.isReferencesSet()) {
				return true;
			}
		}
		return false;
	}
}
