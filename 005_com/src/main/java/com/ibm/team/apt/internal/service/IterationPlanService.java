/*
 * Assembles iteration-plan data for planning clients and carries out plan saves and deletions on
 * the server. The fetch methods build a session item store with createSessionItemStore, wrap the
 * plan in a PlanResolveHelper and copy the resolved records, iterations, work items, owners, wiki
 * pages, progress and permission flags into RcpFactory DTOs. The progress methods forward to a
 * PlanProgressService, which exists only between activate and deactivate. Plan-type,
 * configuration-element and complexity lookups all go through one lazily built PlanningCommonImpl
 * subclass that supplies this service's configuration massages and the client's locales. A debug
 * option, read once when the class loads, turns on timing output to standard out.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.api.common.planning.IProgressInformationDetailed;
import com.ibm.team.apt.api.common.planning.IProgressLabelProvider;
import com.ibm.team.apt.common.ComplexityAttribute;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.PlanningCommonImpl;
import com.ibm.team.apt.internal.common.PlanningConfigurationValidator;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.process.AttributeDefinitionMassage;
import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;
import com.ibm.team.apt.internal.common.process.ConfigurationElements;
import com.ibm.team.apt.internal.common.process.IConfigurationElementMassage;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ImplementationValueMigrationMassage;
import com.ibm.team.apt.internal.common.process.PlanModePlanChecksMassage;
import com.ibm.team.apt.internal.common.process.PlanTypeNameMassage;
import com.ibm.team.apt.internal.common.process.ProjectAreaBasedMassage;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgressResult2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanSaveResult;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PersonalPlan;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PlannedWorkItems;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedIterationPlanRecord;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedWorkItem2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_WorkItemProgress;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.IterationHierarchy;
import com.ibm.team.apt.internal.common.util.LinkedItemHashSet;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.apt.internal.common.wiki.IWikiServerService;
import com.ibm.team.apt.internal.common.wiki.IWikiService;
import com.ibm.team.apt.internal.service.calm.PlanReferences;
import com.ibm.team.apt.internal.service.progress.IPlanProgressService;
import com.ibm.team.apt.internal.service.progress.PlanProgressHelper;
import com.ibm.team.apt.internal.service.progress.PlanProgressService;
import com.ibm.team.apt.internal.service.progress.ProgressServer;
import com.ibm.team.apt.internal.service.rest.RestUtils;
import com.ibm.team.apt.internal.service.tools.AbstractPlanResolveHelper;
import com.ibm.team.apt.internal.service.tools.LinkInfo;
import com.ibm.team.apt.internal.service.tools.LinkInfoQueries;
import com.ibm.team.apt.internal.service.tools.LinkQueryDescriptor;
import com.ibm.team.apt.internal.service.tools.WorkItemInfo;
import com.ibm.team.apt.internal.service.tools.WorkItemResolver;
import com.ibm.team.apt.service.IPlanningServerService;
import com.ibm.team.fulltext.common.service.IFullTextService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.internal.common.query.BaseDevelopmentLineQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.ICommonServiceContext;
import com.ibm.team.workitem.common.internal.ResourceLocation;
import com.ibm.team.workitem.common.internal.ServiceRunnable;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Serves the iteration-plan client interface, the planning server interface and the progress
 * interface from one instance, so the configuration cache and the progress service are shared by
 * all three.
 */
public class IterationPlanService extends AbstractPlanService implements IIterationPlanService, IPlanningServerService,
		IPlanProgressService {

	/**
	 * Assigned in activate and shut down in deactivate; it stays null until activate runs, so
	 * every compute and progress-label method below depends on the service having been activated.
	 */
	private PlanProgressService fPlanProgressService;

	public IterationPlanService() {
		// Starts with an empty soft reference rather than null, so getItemStore can always
		// dereference the field and builds the store on first use.
		fItemStoreReference = new SoftReference<PlanningItemStore>(null);

	}

	@Override
	protected void activate() {
		// The base service is activated first, so its services are available before
		// PlanProgressService receives this instance.
		super.activate();
		fPlanProgressService = new PlanProgressService(this);
	}

	@Override
	protected void deactivate() {
		// Shuts down in the reverse order of activate: the progress service first, then the base
		// service it was built on.
		fPlanProgressService.deactivate();
		super.deactivate();
	}

	/**
	 * Held softly so the garbage collector may drop the store under memory pressure; getItemStore
	 * rebuilds it when that happens.
	 */
	private SoftReference<PlanningItemStore> fItemStoreReference;

	/**
	 * Returns the cached store if the soft reference still holds it; otherwise it builds a new
	 * PlanningItemStore from the repository item service and the process server service and stores
	 * a fresh soft reference to it, so later calls reuse that instance until it is collected.
	 */
	public IPlanningItemStore getItemStore() {
		PlanningItemStore itemStore = fItemStoreReference.get();
		if (itemStore == null) {
			itemStore = new PlanningItemStore(getService(IRepositoryItemService.class),
					getService(IProcessServerService.class));
			fItemStoreReference = new SoftReference<PlanningItemStore>(itemStore);
		}
		return itemStore;
	}

    /**
     * Has an empty body, so a call does no server-side work beyond reaching the method.
     */
    public void testLatency() throws TeamRepositoryException {
    }
    
    /**
     * Set once in the static initializer below; every trace print in this class checks it.
     */
    private static final boolean TRACE_FETCH_ITERATION_PLAN;
    
    static {
    	String value = Platform.getDebugOption("com.ibm.team.apt.service/traceFetchIterationPlan");
    	// A missing option (null) or any value other than "true", compared without case, leaves
    	// tracing off; "TRUE" turns it on.
    	TRACE_FETCH_ITERATION_PLAN = value != null && value.equalsIgnoreCase("true");
    }
	
	/**
	 * Runs inside runInTransaction. It resolves the plan record and its owner, validates the
	 * project area's planning configuration, then collects iterations, shared plan modes, wiki
	 * pages, progress, permission flags and the chart flag into one DTO.
	 */
	public DTO_ResolvedIterationPlanRecord fetchResolvedIterationPlan2(final IIterationPlanRecordHandle handle) throws TeamRepositoryException {
		return (DTO_ResolvedIterationPlanRecord) runInTransaction(true, new ITransactionRunnable() {
		
			@Override
			public Object run() throws TeamRepositoryException {

				ILicenseService licenseService = getService(ILicenseService.class);
				// The read-access license is checked before any data is resolved, so an unlicensed
				// caller gets LicenseNotGrantedException and receives nothing.
				licenseService.assertLicense("com.ibm.team.apt.readaccess");
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println("IteraionPlanService#fetchIterationPlan");
					System.out.println("    > entering server method: " + System.currentTimeMillis());
				}
				DTO_ResolvedIterationPlanRecord result = RcpFactory.eINSTANCE.createDTO_ResolvedIterationPlanRecord();
					
				// This one store is given to the resolver and, further down, to the process store
				// used for the permission checks.
				IPlanningItemStore itemStore = createSessionItemStore();
				long start;
				long end;
				// Each phase below is bracketed by start and end timestamps. The elapsed time is
				// printed only when tracing is on, so with tracing off each phase costs only two
				// clock reads.
				start = System.currentTimeMillis();
				PlanResolveHelper resolver = new PlanResolveHelper(IterationPlanService.this, handle, itemStore);
				result.setIterationPlanRecord(resolver.getPlanRecord());
				// Validation runs on the owner's project area before the remaining parts of the
				// DTO are filled; validatePlanningConfiguration makes its own session store for
				// this.
				validatePlanningConfiguration(resolver.getProcessArea().getProjectArea());
				result.setOwner(resolver.getProcessArea());
				result.setIteration(resolver.fetchIteration());
				result.getWorkItemCategories().addAll(resolver.fetchTeamAreaCategories());
				result.getProcessAreas().addAll(resolver.fetchProcessAreaDTOs());
				result.setDevelopmentLine(resolver.fetchDevelopmentLine());
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println("Fetching iteration plan");
					System.out.println(NLS.bind("    >> resolving plan descriptor \"{0}\" {1} ms", resolver.getPlanRecord().getName(), end - start));
				}
	
				start = System.currentTimeMillis();
				result.getIterations().addAll(resolver.fetchRelevantIterations());
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> resolving relevant intervals: {0} ms", end - start));
				}
	
				start = System.currentTimeMillis();
				result.getSharedPlanModes().addAll(resolver.fetchSharedPlanModes());
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> resolving shared plan modes: {0} ms", end - start));
				}
	
				start = System.currentTimeMillis();
				IWikiService wikiService = getService(IWikiService.class);
				result.getWikiPages().addAll(Arrays.asList(wikiService.findAllPagesUsingOwner(handle)));
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> resolving wiki pages: {0} ms", end - start));
				}
	
				start = System.currentTimeMillis();
				// Called with just this handle, so the result holds one progress entry. Only the
				// first entry is copied, and the isEmpty guard leaves the progress unset when the
				// list is empty.
				DTO_IterationPlanProgressResult2 progress = fetchPlanProgress2(handle);
				if (!progress.getPlanProgress().isEmpty()) {
					result.setProgressInformation((DTO_IterationPlanProgress2) progress.getPlanProgress().iterator().next());
				}
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> resolving plan progress: {0} ms", end - start));
				}
	
				start = System.currentTimeMillis();
				IProcessArea processArea = resolver.getProcessArea();
				// The process store comes from the project area, while the three permission checks
				// below are made against the plan's owning process area.
				IPlanningItemStore.IPlanningProcessStore process = itemStore.getProcessStore(resolver.getProjectArea(), null);
				// Deleting uses the deleteIterationPlan operation with the "delete" action. Plan
				// and page edits share the saveIterationPlan operation but differ in action,
				// "modify/plan" versus "modify/pages", which matches the operation and action
				// pairs that delete and deleteAttachedPage pass.
				result.setCanDelete(checkPermission(processArea, "com.ibm.team.apt.server.deleteIterationPlan",
						"delete", process));
				result.setCanSavePlan(checkPermission(processArea, "com.ibm.team.apt.server.saveIterationPlan",
						"modify/plan", process));
				result.setCanSavePages(checkPermission(processArea, "com.ibm.team.apt.server.saveIterationPlan",
						"modify/pages", process));
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> resolving permission: {0} ms", end - start));
				}
				
				start = System.currentTimeMillis();
				// A missing report-display license only hides the chart page; it is caught here so
				// the rest of the plan still reaches the client.
				try {
					licenseService.assertLicense("com.ibm.team.reports.service.report.display");
					result.setShowChartPage(true);
				} catch (LicenseNotGrantedException e) {
					result.setShowChartPage(false);
				}
				end = System.currentTimeMillis();
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> resolving chart license: {0} ms", end - start));
				}
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> leaving method: {0}", System.currentTimeMillis()));
				}
				
				return result;
			}
		
		});
	}

	/**
	 * Unlike the fetches wrapped in runInTransaction, this one runs directly. It computes the
	 * planned WorkItemInfo set, loads work-item states in batches of at most 2048, and sorts each
	 * owner into team member, additional plan member or other owner.
	 */
	public DTO_PlannedWorkItems fetchPlannedWorkItems(IIterationPlanRecordHandle handle) throws TeamRepositoryException {

		DTO_PlannedWorkItems result = RcpFactory.eINSTANCE.createDTO_PlannedWorkItems();

		IPlanningItemStore itemStore = createSessionItemStore();

		PlanResolveHelper resolver = new PlanResolveHelper(this, handle, itemStore);
		long start;
		long end;
		start = System.currentTimeMillis();
		WorkItemInfo[] infos = resolver.fetchPlannedItems();
		end = System.currentTimeMillis();
		if (TRACE_FETCH_ITERATION_PLAN) {
			System.out.println(NLS.bind("    >> computing work item set: {0} ms", end - start));
		}

		
		// Members of the owning process area are loaded as complete contributors. Archived members
		// are left out of teamMembers, so a work item owned by an archived member is counted below
		// as an additional member or other owner.
		List<IItem> allTeamMembers = itemStore.fetchCompleteItems(Arrays.asList(resolver.getProcessArea().getMembers()), null);
		ItemSet<IContributor> teamMembers = new ItemHashSet<IContributor>(allTeamMembers.size());
		for (IItem item : allTeamMembers) {
			IContributor contributor = (IContributor) item;
			if (!contributor.isArchived()) {
				teamMembers.add(contributor);
			}
		}
		
		// Owners outside the team go to additionalPlanMembers when they own a non-auxiliary item
		// and to otherOwners when they own an auxiliary one; creators collects the creator of
		// every item. All three hold handles until they are resolved after the loop.
		ItemSet<IContributorHandle> additionalPlanMembers = new ItemHashSet<IContributorHandle>();
		ItemSet<IContributorHandle> otherOwners = new ItemHashSet<IContributorHandle>();
		ItemSet<IContributorHandle> creators = new ItemHashSet<IContributorHandle>();
		start = System.currentTimeMillis();
		List<DTO_ResolvedWorkItem2> resolvedItems = new ArrayList<DTO_ResolvedWorkItem2>(infos.length);
		// The counter advances at the end of each batch by the batch size. For example, 5000 infos
		// are fetched as 2048, 2048 and 904 items.
		for (int i = 0; i < infos.length;) {
			int itemsToFetch = Math.min(2048, infos.length - i);
			IAuditableHandle[] handles = new IAuditableHandle[itemsToFetch];
			for (int w = 0; w < itemsToFetch; ++w) {
				handles[w] = infos[i+w].getHandle();
			}
			// items[w] is paired with infos[i+w], so the code relies on fetchStates returning
			// states in the same order as the handles array.
			IItem[] items = getItemService().fetchStates(handles, resolver.getWorkItemProfile());	
			for (int w = 0; w < items.length; ++w) {
				DTO_ResolvedWorkItem2 resolvedWorkItem = RcpFactory.eINSTANCE.createDTO_ResolvedWorkItem2();
				IWorkItem workItem = (IWorkItem) items[w];
				resolvedWorkItem.setWorkItem(workItem);
	
				WorkItemInfo info = infos[i+w];
	
				// Only items whose info has a parent get a parent handle; top-level items leave it
				// unset.
				WorkItemInfo parent = info.getParent();
				if (parent != null) {
					resolvedWorkItem.setParent(parent.getHandle());
				}
				
				// Progress is converted only when the resolver computed progress information for
				// the item; otherwise the DTO has no progress.
				if (info.getProgressInfo() != null) {
					resolvedWorkItem.setProgress(ProgressServer.convert(info.getProgressInfo()));
				}
				// An owner found in teamMembers is added to neither set. An owner outside the team
				// can appear in both sets if they own auxiliary and non-auxiliary items.
				if (!teamMembers.contains(workItem.getOwner())) {
					if (info.isAuxiliary()) {
						otherOwners.add(workItem.getOwner());
					} else {
						additionalPlanMembers.add(workItem.getOwner());
					}
				}
	
				resolvedItems.add(resolvedWorkItem);
				// Creators are collected for every item, whether or not its owner belongs to the
				// team.
				creators.add(workItem.getCreator());
			}
			i += itemsToFetch;
		}
		end = System.currentTimeMillis();
		result.getWorkItems().addAll(resolvedItems);
		if (TRACE_FETCH_ITERATION_PLAN) {
			System.out.println(NLS.bind("    >> resolving work items: {0} ms", end - start));
		}

		start = System.currentTimeMillis();
		// Team members are already complete items. The other three sets hold handles, and each is
		// resolved to complete items with a single fetchCompleteItems call.
		result.getTeamMembers().addAll(teamMembers.toCollection());
		result.getAdditionalPlanMembers().addAll(itemStore.fetchCompleteItems(additionalPlanMembers.toCollection(), null));
		result.getOtherOwners().addAll(itemStore.fetchCompleteItems(otherOwners.toCollection(), null));
		result.getCreators().addAll(itemStore.fetchCompleteItems(creators.toCollection(), null));
		result.getTopLevelWorkItemTypes().addAll(resolver.fetchTopLevelWorkItemTypes());
		end = System.currentTimeMillis();
		if (TRACE_FETCH_ITERATION_PLAN) {
			System.out.println(NLS.bind("    >> resolving owners: {0} ms", end - start));
		}

		return result;

	}
	
	/**
	 * Sorts the caller's itemProfile array in place, then uses a binary search to see whether it
	 * contains the project-area property. If not, the property is put in front of a new array,
	 * because item.getProjectArea() is needed to scope the parent-link query. For example,
	 * {summary, owner} becomes {owner, summary} and then {PROJECT_AREA_PROPERTY, owner, summary}.
	 */
	public DTO_ResolvedWorkItem2 fetchResolvedWorkItem(IWorkItemHandle handle, String[] itemProfile)
			throws TeamRepositoryException {
		DTO_ResolvedWorkItem2 result = RcpFactory.eINSTANCE.createDTO_ResolvedWorkItem2();
		IPlanningItemStore itemStore = createSessionItemStore();
		Arrays.sort(itemProfile);
		int index = Arrays.binarySearch(itemProfile, IWorkItem.PROJECT_AREA_PROPERTY);
		if (index < 0) {
			int len = itemProfile.length;
			String[] newProfile = new String[len + 1];
			newProfile[0] = IWorkItem.PROJECT_AREA_PROPERTY;
			System.arraycopy(itemProfile, 0, newProfile, 1, len);
			itemProfile = newProfile;
		}
		IWorkItem item = (IWorkItem) itemStore.fetchItem(handle, itemProfile, null);
		result.setWorkItem(item);
		
		// The anonymous query's accept callback fills this list, so it is final and is read only
		// after execute returns.
		final List<LinkInfo> links = new ArrayList<LinkInfo>();
		// Queries parent links in the item's project area. getQueryParameter passes the work-item
		// handle through unchanged as the query argument.
		LinkInfoQueries.EndPointQuery<IWorkItemHandle> query = new LinkInfoQueries.EndPointQuery<IWorkItemHandle>(
				LinkQueryDescriptor.WORK_ITEM_PARENT, item.getProjectArea()) {

			@Override
			protected Object getQueryParameter(IWorkItemHandle value) {
				return value;
			}

			protected void accept(LinkInfo info) {
				links.add(info);
			}
		};
		query.execute(getAuditableServer(), Collections.singletonList(handle));
		// Only the first parent link found is used, and with no link the parent stays unset. The
		// target comes back as a generic item handle and is rebuilt as a work-item handle with the
		// same item id and state id.
		if (!links.isEmpty()) {
			IItemHandle parent = links.get(0).getTarget();
			result.setParent((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(parent.getItemId(), parent.getStateId()));
		}
		return result;
	}

	/**
	 * Returns one progress entry per handle, first followed by the rest in argument order, so with
	 * no further handles the list has exactly one entry. A new PlanProgressHelper is built for
	 * each handle.
	 */
	public DTO_IterationPlanProgressResult2 fetchPlanProgress2(final IIterationPlanRecordHandle first, final IIterationPlanRecordHandle... rest) throws TeamRepositoryException {
		return runInTransaction(true, new ITransactionRunnable<DTO_IterationPlanProgressResult2>() {
		
			@Override
			public DTO_IterationPlanProgressResult2 run() throws TeamRepositoryException {
				DTO_IterationPlanProgressResult2 result = RcpFactory.eINSTANCE.createDTO_IterationPlanProgressResult2();
				result.getPlanProgress().add(new PlanProgressHelper(IterationPlanService.this).getIterationPlanProgressRcp(first));
				for (IIterationPlanRecordHandle handle : rest) {
					result.getPlanProgress().add(new PlanProgressHelper(IterationPlanService.this).getIterationPlanProgressRcp(handle));
				}
				return result;
			}
		
		});
	}

	/**
	 * Passes false for excludeThisInfo and stamps the converted DTO with the requested handle, so
	 * the client can match the result to its request.
	 */
	public DTO_WorkItemProgress fetchWorkItemProgress(IWorkItemHandle handle) throws TeamRepositoryException {
		IProgressInformation progressInformation = computeProgressForWorkItem(handle, false);
		DTO_WorkItemProgress result = ProgressServer.convert(progressInformation);
		result.setWorkItemHandle(handle);
		return result;
	}

	
	/**
	 * Builds one contributor's personal plan inside runInTransaction. It finds the process areas
	 * the contributor belongs to, their development lines and the current and future iterations of
	 * those lines, then queries the contributor's work items in current iterations, their other
	 * open or future-targeted work items, and team plans for the current iterations.
	 */
	public DTO_PersonalPlan fetchPersonalPlan(final IProjectAreaHandle projectAreaHandle,
			final IContributorHandle contributorHandle) throws TeamRepositoryException {
		final BaseWorkItemQueryModel.WorkItemQueryModel wiModel = BaseWorkItemQueryModel.WorkItemQueryModel.ROOT;

		return (DTO_PersonalPlan) runInTransaction(true, new ITransactionRunnable() {

			@Override
			public Object run() throws TeamRepositoryException {
				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println("IteraionPlanService#fetchPersonalPlan");
					System.out.println(NLS.bind("    > entering server method: {0}", System.currentTimeMillis()));
				}
				IPlanningItemStore itemStore = createSessionItemStore();
				IProcessServerService processService = getProcessServer();
				IWorkItemServer workItemServer = getWorkItemServer();
				WorkItemResolver workItemResolver = new WorkItemResolver(workItemServer);
				DTO_PersonalPlan result = RcpFactory.eINSTANCE.createDTO_PersonalPlan();
				long start = System.currentTimeMillis();
				IContributor contributor = (IContributor) itemStore.fetchCompleteItem(contributorHandle, null);
				result.setOwner(contributor);
				IProjectArea projectArea = (IProjectArea) itemStore.fetchCompleteItem(projectAreaHandle, null);
				ItemSet<ICategory> categories = new ItemHashSet<ICategory>();
				ItemSet<IDevelopmentLine> developmentLines = new ItemHashSet<IDevelopmentLine>(CMode.CURRENT_HANDLEONLY);
				ItemSet<IContributorHandle> creators = new ItemHashSet<IContributorHandle>(CMode.CURRENT_HANDLEONLY);
				LinkedItemHashSet<IIterationHandle> currentIterations = new LinkedItemHashSet<IIterationHandle>(
						CMode.CURRENT_HANDLEONLY);
				LinkedItemHashSet<IIterationHandle> futureIterations = new LinkedItemHashSet<IIterationHandle>(
						CMode.CURRENT_HANDLEONLY);
				List<IDevelopmentLineHandle> relevantDevelopmentLines = new ArrayList<IDevelopmentLineHandle>();
				// When the contributor belongs to any process area of the project, they count as a
				// project member, and both development lines and categories come from each of
				// those areas.
				IProcessArea[] teamMemberAreas = processService.findProcessAreas(contributor, projectAreaHandle,
						IRepositoryItemService.COMPLETE);
				boolean isMemberOfProjectArea = false;
				if (teamMemberAreas.length > 0) {
					isMemberOfProjectArea = true;
					for (IProcessArea teamMemberArea : teamMemberAreas) {
						relevantDevelopmentLines.addAll(findDevelopmentLines(workItemServer.getAuditableServer(), teamMemberArea));
						categories.addAll(workItemServer.findCategoriesOfProcessArea(teamMemberArea,
								ICategory.FULL_PROFILE, null));
						result.getTeamMemberAreas().add(teamMemberArea);
					}
				} else {
					// With no process area found, membership falls back to an item-id match in the
					// project area's members and then its administrators. Only then are all
					// non-archived development lines of the project area queried.
					for (IContributorHandle projectAreaMember : projectArea.getMembers()) {
						if (contributorHandle.sameItemId(projectAreaMember)) {
							isMemberOfProjectArea = true;
							break;
						}
					}
					if (!isMemberOfProjectArea) {
						for (IContributorHandle projectAdmin : projectArea.getAdministrators()) {
							if (contributorHandle.sameItemId(projectAdmin)) {
								isMemberOfProjectArea = true;
								break;
							}
						}
					}
					if (isMemberOfProjectArea) {
						// The query has one handle argument, for the project area, bound by the
						// single-element parameter array; archived lines are filtered out.
						IItemQuery devLineQuery = IItemQuery.FACTORY
								.newInstance(BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel.ROOT);
						IPredicate projectAreaPredicate = BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel.ROOT
								.internalProjectArea()._eq(devLineQuery.newItemHandleArg());
						IPredicate notArchivedPredicate = BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel.ROOT
								.archived()._isFalse();

						devLineQuery.filter(projectAreaPredicate._and(notArchivedPredicate));
						QueryIterator<IDevelopmentLineHandle> iter = getAuditableServer().getItemQueryIterator(
								devLineQuery, new Object[] { projectAreaHandle }, null, null);
						relevantDevelopmentLines.addAll(iter.toList(null));
					}
				}
				// The project area is returned only to members or administrators; anyone else gets
				// null and no development lines from this branch.
				result.setProjectArea(isMemberOfProjectArea ? projectArea : null);

				// A development line reachable from several team areas is fetched and expanded
				// only once, because the contains check skips lines already added.
				for (IDevelopmentLineHandle developmentLineHandle : relevantDevelopmentLines) {
					if (!developmentLines.contains(developmentLineHandle)) {
						IDevelopmentLine developmentLine = (IDevelopmentLine) itemStore.fetchCompleteItem(
								developmentLineHandle, null);
						developmentLines.add(developmentLine);
						IterationHierarchy iterationHierarchy = Iterations.fetchIterationHierarchy(
								developmentLineHandle, getAuditableServer(), null);
						currentIterations.addAll(iterationHierarchy.getAllCurrentIterations());
						futureIterations.addAll(iterationHierarchy.getAllFutureIterations());
					}
				}
				// Current work items are queried only when there are current iterations. The query
				// keeps items in this project area, owned by the contributor and targeted at one
				// of those iterations; the iterator is closed in finally even if a fetch fails.
				if (!currentIterations.isEmpty()) {
					List<Object> wiQueryParams = new ArrayList<Object>();
					IItemQuery wiQuery = IItemQuery.FACTORY.newInstance(wiModel);
					IPredicate projectAndOwnerPredicate = getProjectAndOwnerPredicate(wiQueryParams, wiQuery);
					IPredicate iterationPredicate = buildIterationPredicate(currentIterations, wiQueryParams, wiQuery);
					wiQuery.filter(projectAndOwnerPredicate._and(iterationPredicate));
					wiQuery.distinct();
					QueryIterator<IWorkItem> wiIterator = getAuditableServer().getItemQueryIterator(wiQuery,
							wiQueryParams.toArray(), null, null);
					try {
						while (wiIterator.hasNext(null)) {
							IWorkItem workItem = (IWorkItem) itemStore.fetchCompleteItem(wiIterator.next(null), null);
							result.getCurrentWorkItems().add(workItem);
							ICategoryHandle category = workItem.getCategory();
							// Items without a category are skipped, and a category already
							// collected is not fetched again.
							if (category != null && !categories.contains(category)) {
								categories.add((ICategory) itemStore.fetchCompleteItem(category, null));
							}
							creators.add(workItem.getCreator());
						}
					} finally {
						wiIterator.close();
					}
				}

				// The second query collects handles of the contributor's other work items; its
				// predicates and parameter list are built from scratch.
				List<Object> wiQueryParams = new ArrayList<Object>();
				IItemQuery wiQuery = IItemQuery.FACTORY.newInstance(wiModel);
				IPredicate projectAndOwnerPredicate = getProjectAndOwnerPredicate(wiQueryParams, wiQuery);
				ICombinedWorkflowInfos combinedWorkflowInfos = workItemServer.findCachedCombinedWorkflowInfos(projectAreaHandle);
				// The cached workflow infos are used unless they are absent or contain only
				// built-in workflows; in either case the combined infos are looked up afresh.
				if (combinedWorkflowInfos == null || WorkflowManager.containsOnlyBuiltinWorkflows(combinedWorkflowInfos)) {
					combinedWorkflowInfos = workItemServer.findCombinedWorkflowInfos(projectAreaHandle, new NullProgressMonitor());					
				}
				Identifier[] states = combinedWorkflowInfos.getStateIds(5);
				// Each state id returned by getStateIds gets its own string argument, and its
				// string identifier is appended to the parameters in the same order, so argument
				// and value stay aligned.
				IString[] statePredicateArgs = new IString[states.length];
				for (int i = 0; i < states.length; ++i) {
					statePredicateArgs[i] = wiQuery.newStringArg();
					wiQueryParams.add(states[i].getStringIdentifier());
				}
				// The resulting filter is (state in those states OR target in a future iteration)
				// AND (no target OR target not in a current iteration). An item in one of the
				// states but targeted at a current iteration is left out, since the earlier query
				// already returned it.
				IPredicate itemPredicate = wiModel.internalState()._in(statePredicateArgs);

				if (!futureIterations.isEmpty()) {
					itemPredicate = itemPredicate._or(buildIterationPredicate(futureIterations, wiQueryParams, wiQuery));
				}
				if (!currentIterations.isEmpty()) {
					itemPredicate = itemPredicate._and(wiModel.target()._isNull()._or(
							buildIterationPredicate(currentIterations, wiQueryParams, wiQuery)._not()));
				}
				wiQuery.filter(projectAndOwnerPredicate._and(itemPredicate));
				wiQuery.distinct();
				QueryIterator<IWorkItemHandle> iter = getAuditableServer().getItemQueryIterator(wiQuery,
						wiQueryParams.toArray(), null, null);
				// Only handles are returned for these items, not complete work items.
				result.getOtherWorkItemHandles().addAll(iter.toList(null));

				// Related plans are searched only when the contributor has team areas and there
				// are current iterations. Parameters are appended in the order the arguments are
				// created, iterations first, then team areas, then the project area, which keeps
				// each value bound to its argument.
				if (!currentIterations.isEmpty() && teamMemberAreas.length > 0) {
					List<Object> planQueryParams = new ArrayList<Object>();
					BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel planModel = BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
					IItemQuery planQuery = IItemQuery.FACTORY.newInstance(planModel);
					int i = 0;
					IItemHandleInputArg[] inputArgs = new IItemHandleInputArg[currentIterations.size()];
					for (IIterationHandle iterationHandle : currentIterations) {
						inputArgs[i++] = planQuery.newItemHandleArg();
						planQueryParams.add(iterationHandle);
					}
					IPredicate iterationPredicate = planModel.iteration()._in(inputArgs);
					inputArgs = new IItemHandleInputArg[teamMemberAreas.length];
					for (i = 0; i < teamMemberAreas.length; ++i) {
						inputArgs[i] = planQuery.newItemHandleArg();
						planQueryParams.add(teamMemberAreas[i]);
					}
					IPredicate teamAreaPredicate = planModel.owner()._in(inputArgs);
					IPredicate projectAreaPredicate = planModel.owner().projectArea()._eq(planQuery.newItemHandleArg());
					planQueryParams.add(projectArea);
					planQuery.filter(projectAreaPredicate._and(teamAreaPredicate)._and(iterationPredicate));
					planQuery.distinct();
					QueryIterator<IIterationPlanRecordHandle> planIterator = getAuditableServer().getItemQueryIterator(
							planQuery, planQueryParams.toArray(), null, null);
					while (planIterator.hasNext(null)) {
						IIterationPlanRecord planRecord = (IIterationPlanRecord) itemStore.fetchCompleteItem(
								planIterator.next(null), null);
						// The categories of each related plan's owning area are added, so the
						// client can show category names for those plans too.
						for (ICategory category : workItemServer.findCategoriesOfProcessArea(planRecord.getOwner(),
								ICategory.FULL_PROFILE, new NullProgressMonitor())) {
							categories.add(category);
						}
						result.getRelatedPlans().add(planRecord);
					}
				}

				// Iterations are returned current first, then future; creators and iterations are
				// resolved to complete items only at this point.
				result.getDevelopmentLines().addAll(developmentLines.toCollection());
				result.getCategories().addAll(categories.toCollection());
				result.getIterations().addAll(itemStore.fetchCompleteItems(currentIterations.toCollection(), null));
				result.getIterations().addAll(itemStore.fetchCompleteItems(futureIterations.toCollection(), null));
				result.getCreators().addAll(itemStore.fetchCompleteItems(creators.toCollection(), null));
				result.getTopLevelWorkItemTypes().addAll(
						workItemResolver.fetchTopLevelItemTypes(projectArea, itemStore).getWorkItemTypes());

				if (TRACE_FETCH_ITERATION_PLAN) {
					System.out.println(NLS.bind("    >> fetching personal plan: {0} ms", System.currentTimeMillis()
							- start));
					System.out.println(NLS.bind("    >> leaving method: {0}", System.currentTimeMillis()));
				}
				return result;
			}

			// Creates one handle argument per iteration and appends the iteration to queryParams
			// in the same order, then matches the work-item target against those arguments. Every
			// caller first checks that the set is not empty.
			private IPredicate buildIterationPredicate(ItemSet<IIterationHandle> iterations,
					List<Object> queryParams, IItemQuery query) {
				int i = 0;
				IItemHandleInputArg[] inputArgs = new IItemHandleInputArg[iterations.size()];
				for (IIterationHandle iterationHandle : iterations) {
					inputArgs[i++] = query.newItemHandleArg();
					queryParams.add(iterationHandle);
				}
				return wiModel.target()._in(inputArgs);
			}

			// Creates the owner argument before the project-area argument and appends
			// contributorHandle before projectAreaHandle, since parameters bind to arguments by
			// position.
			private IPredicate getProjectAndOwnerPredicate(List<Object> queryParams, IItemQuery query) {
				IPredicate ownerPredicate = wiModel.owner()._eq(query.newItemHandleArg());
				queryParams.add(contributorHandle);
				IPredicate projectAreaPredicate = wiModel.projectArea()._eq(query.newItemHandleArg());
				queryParams.add(projectAreaHandle);
				return projectAreaPredicate._and(ownerPredicate);
			}
			
			// Returns a copy of lines without the development line of every team area associated
			// with the category, leaving the lines that none of those team areas claims; the
			// passed collection is not changed.
			private Collection<IDevelopmentLineHandle> findDefaultLines(IAuditableServer auditableService,
					Collection<IDevelopmentLineHandle> lines, ICategory category) throws TeamRepositoryException {
				Collection<IDevelopmentLineHandle> collection = new ItemHandleAwareHashSet<IDevelopmentLineHandle>(lines);
				for (ITeamAreaHandle area : category.getAssociatedTeamAreas()) {
					collection.remove(auditableService.getDevelopmentLine(area, null));
				}
				return collection;
			}

			// For a project-area handle, returns every development line of the project. For a team
			// area, returns its own line plus, for each category whose default team area is this
			// area, the lines that category's associated team areas do not claim. A team area with
			// no development line yields an empty set.
			private Collection<IDevelopmentLineHandle> findDevelopmentLines(IAuditableServer auditableService,
					IProcessAreaHandle area) throws TeamRepositoryException {
				IProcessArea processArea = auditableService.resolveAuditable(area, ItemProfile.PROCESS_AREA_DEFAULT,
						null);
				IProjectArea projectArea = auditableService.resolveAuditable(processArea.getProjectArea(),
						ItemProfile.PROJECT_AREA_DEFAULT, null);
				Collection<IDevelopmentLineHandle> total = Arrays.asList(projectArea.getDevelopmentLines());
				if (area instanceof IProjectAreaHandle) {
					return new ArrayList<IDevelopmentLineHandle>(total);
				} else {
					Collection<IDevelopmentLineHandle> result = new ItemHandleAwareHashSet<IDevelopmentLineHandle>();
					IDevelopmentLine developmentLine = auditableService.getDevelopmentLine((ITeamAreaHandle) area, null);
					if (developmentLine != null) {
						result.add(developmentLine);
						// Categories are consulted only while the result holds fewer lines than
						// the project has, and the loop stops as soon as it holds as many.
						if (result.size() < total.size()) {
							Collection<ICategory> categories = ((IWorkItemCommon) auditableService
									.getPeer(IWorkItemCommon.class)).findCategoriesOfProcessArea(area,
									ICategory.FULL_PROFILE, null);
							for (ICategory category : categories) {
								if (area.sameItemId(category.getDefaultTeamArea())) {
									result.addAll(findDefaultLines(auditableService, total, category));
									if (result.size() >= total.size()) {
										break;
									}
								}
							}
						}
					}
					return result;
				}
			}
		});
		
	}

	
	/**
	 * Each new or removed link must have a link type listed in the plan's references, and the
	 * first invalid one throws before save is reached. New references are added before removed
	 * ones are taken out, and null arrays are skipped.
	 */
	public DTO_IterationPlanSaveResult save2(IProcessAreaHandle teamMemberAreaHandle, IIterationPlanRecord plan,
			ILink[] newLinks, ILink[] removedLinks, boolean ignoreBackLinkProblems, IWikiPage ...attachedPages) throws TeamRepositoryException {
		IPlanningItemStore itemStore = createSessionItemStore();
		PlanResolveHelper resolveHelper = new PlanResolveHelper(this, plan, itemStore);
		PlanReferences planReferences = resolveHelper.getPlanReferences();
		Collection<ILinkType> validLinkTypes = planReferences.getLinkTypes();
		if (newLinks != null) {
			for (ILink link : newLinks) {
				ILinkType linkType = link.getLinkType();
				if (!validLinkTypes.contains(linkType)) {
					throw new TeamRepositoryException("Invalid link type: " + linkType);
				}
				planReferences.addReference(linkType, link.getTargetRef());
			}
		}
		if (removedLinks != null) {
			for (ILink link: removedLinks) {
				ILinkType linkType = link.getLinkType();
				if (!validLinkTypes.contains(linkType)) {
					throw new TeamRepositoryException("Invalid link type: " + linkType);
				}
				planReferences.removeReference(linkType, link.getTargetRef());
			}
		}
		return save(teamMemberAreaHandle, plan, planReferences, ignoreBackLinkProblems, itemStore, attachedPages);

	}

	/**
	 * A missing license for the operation id yields false rather than an exception. Otherwise,
	 * exactly one action is asked about, and the assertion checks that the process store returned
	 * exactly one answer.
	 */
	private boolean checkPermission(IProcessArea processArea, String operationId, String action,
			IPlanningItemStore.IPlanningProcessStore process) throws TeamRepositoryException {
		try {
			getService(ILicenseService.class).assertLicense(operationId);
		} catch (LicenseNotGrantedException e) {
			return false;
		}
		boolean[] result = process.getPermittedActions(processArea, operationId, new String[] { action }, null);
		Assert.isLegal(result.length == 1);
		return result[0];
	}

	/**
	 * Builds a fresh session store and resolves both the process store and the complete process
	 * area from the same handle before checking.
	 */
	public boolean checkPermission(IProcessAreaHandle processAreaHandle, String operationId, String action)
			throws TeamRepositoryException {
		IPlanningItemStore itemStore = createSessionItemStore();
		IPlanningItemStore.IPlanningProcessStore processStore = itemStore.getProcessStore(processAreaHandle, null);
		IProcessArea processArea = (IProcessArea) itemStore.fetchCompleteItem(processAreaHandle, null);
		return checkPermission(processArea, operationId, action, processStore);
	}

	/**
	 * Only the page's owner property is fetched, to find its plan. The private delete then runs
	 * with deletePlan false under the saveIterationPlan operation and the "modify/pages" action,
	 * so the plan record itself is kept.
	 */
	public void deleteAttachedPage(IWikiPageHandle page) throws TeamRepositoryException {
		IPlanningItemStore itemStore = createSessionItemStore();
		IWikiPage wikiPage = (IWikiPage) itemStore.fetchItem(page, new String[] { IWikiPage.OWNER_PROPERTY }, null);
		IIterationPlanRecordHandle plan = (IIterationPlanRecordHandle) wikiPage.getOwner();
		delete(false, plan, new IWikiPageHandle[] { page }, "com.ibm.team.apt.server.saveIterationPlan",
				new String[] { "modify/pages" }, itemStore);
	}

	
	/**
	 * Deletes the plan together with every wiki page it owns, under the deleteIterationPlan
	 * operation and the "delete" action.
	 */
	@Override
	public void delete(final IIterationPlanRecordHandle plan) throws TeamRepositoryException {

        IPlanningItemStore itemStore = createSessionItemStore();
        IWikiService wikiService = getService(IWikiService.class);
        IWikiPage[]  pages = wikiService.findAllPagesUsingOwner(plan);
        delete(true, plan, pages, "com.ibm.team.apt.server.deleteIterationPlan", new String[] { "delete" }, itemStore);
 
	}

	/**
	 * Resolves the plan and its owning area; when the owner is a project area, it also resolves
	 * the development line of the plan's iteration and passes it to the operation. Inside the
	 * operation, every snapshot of the plan is invalidated and deleted, then each given page, and
	 * the plan itself only when deletePlan is true.
	 */
	private void delete(final boolean deletePlan, final IIterationPlanRecordHandle plan, final IWikiPageHandle[] pages, final String operationId, final String[] actions, final IPlanningItemStore itemStore)
			throws TeamRepositoryException {
        final IWikiServerService wikiServerService = getService(IWikiServerService.class);
        final ISnapshotService snapshotService = getService(ISnapshotService.class);
        IProcessServerService processService = getService(IProcessServerService.class);
        final IRepositoryItemService itemService = getService(IRepositoryItemService.class);
        
        IIterationPlanRecord planRecord = (IIterationPlanRecord) itemStore.fetchCompleteItem(plan, null);
        final IProcessArea teamMemberArea = (IProcessArea) itemStore.fetchCompleteItem(planRecord.getOwner(), null);
        IDevelopmentLine line = null;
        if (teamMemberArea instanceof IProjectArea) {
        	IIteration iteration = (IIteration) itemStore.fetchCompleteItem(planRecord.getIteration(), null);
        	line = (IDevelopmentLine) itemStore.fetchCompleteItem(iteration.getDevelopmentLine(), null);
        }
        // The owning area and, for project-area plans, the development line are handed to the
        // operation, whose getActions returns the actions passed in.
        AdvisableOperation operation = new AdvisableOperation(operationId, null, teamMemberArea, line) {
			
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
                List<PlanSnapshot> snapshotsForPlan = snapshotService.fetchSnapshotsForPlan(plan);
                for (PlanSnapshot planSnapshot : snapshotsForPlan) {
                	itemStore.invalidate(planSnapshot);
                	snapshotService.delete(planSnapshot);
                }
                for (IWikiPageHandle page : pages) {
                	itemStore.invalidate(page);
                	// Pages are deleted with the owning area's permissions, passing the same
                	// operation id and actions that were advised.
                	wikiServerService.deleteWithForeignPermissions(page, teamMemberArea, operationId, getActions());
                }
                if (deletePlan) {
    				// The plan is invalidated in the store, its change events are cleaned, a
    				// deletion change event is recorded, and only then are the item and its
    				// full-text index entry removed.
    				itemStore.invalidate(plan);
    				IterationPlanService.this.cleanChangeEvents(plan);
    				IterationPlanService.this.createDeletionChangeEvent(plan);
    				itemService.deleteItem(plan);
    				IterationPlanService.this.removeFromIndex(plan);
                }
				return null;
			}
			
			public String[] getActions() {
				return actions;
			}
		};
		// The deletions happen only through adviseAndExecute on the owning area's server process,
		// so they run as this advisable operation under operationId.
		IServerProcess process = processService.getServerProcess(teamMemberArea);
		process.adviseAndExecute(operation);
	}

	/**
	 * Removes the plan from the full text index.
	 * 
	 * @param plan
	 * @throws TeamRepositoryException
	 */
	private void removeFromIndex(IIterationPlanRecordHandle plan) throws TeamRepositoryException {
		IFullTextService fulltextService = getService(IFullTextService.class);
		fulltextService.delete(FulltextHelper.createPartialURIReference(plan), null);
	}

	/**
	 * Returns null when no complexity attribute is configured. Otherwise, it looks up the
	 * attribute definition for the complexity attribute id in the area's process and pairs the
	 * attribute with that definition's string identifier.
	 */
	public ComplexityAttribute fetchComplexityAttribute(IProcessAreaHandle processArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		IComplexityAttribute complexityAttribute = findComplexityAttribute(processArea, monitor);
		if (complexityAttribute == null) {
			return null;
		}
		IAuditableCommonProcess process = getService(IAuditableServer.class).getProcess(processArea, null);
		IAttributeDefinitionDescriptor attributeDesc = findConfigurationElement(IAttributeDefinitionDescriptor.class,
				complexityAttribute.getAttributeId(), process, null);
		return new ComplexityAttribute(complexityAttribute, PlanItemAttributes.getAttributeId(attributeDesc)
				.getStringIdentifier());

	}

	/**
	 * Context handed to PlanningCommonImpl: runnables run at once on the calling thread, and
	 * service lookups go to this service.
	 */
	private final ICommonServiceContext fCommonContext = new ICommonServiceContext() {
		public <T> T callCancelableService(ServiceRunnable<T> runnable, IProgressMonitor monitor)
				throws TeamRepositoryException {
			// the monitor is ignored
			return runnable.run();
		}

		@Override
		public <T> T getService(Class<T> clazz) {
			return IterationPlanService.this.getService(clazz);
		}
	};

	/**
	 * Reads the top-level plan work-item binding from the area's process configuration and returns
	 * each element's workitemType attribute in element order; without that configuration the list
	 * is empty.
	 */
	public List<String> fetchTopLevelWorkItemTypes(IProcessAreaHandle handle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		List<String> result = new ArrayList<String>(2);
		IWorkItemServer server = getService(IWorkItemServer.class);
		IAuditableCommonProcess process = server.getAuditableCommon().getProcess(handle, monitor);
		IProcessConfigurationData data = process.findProcessConfiguration(
				"com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding", monitor);
		if (data != null) {
			IProcessConfigurationElement[] bindings = data.getElements();
			for (IProcessConfigurationElement binding : bindings) {
				result.add(binding.getAttribute("workitemType"));
			}
		}
		return result;

	}
	
	/**
	 * Rewrites a plan type's icon URI. A URI with no scheme or a processattachment scheme is
	 * looked up as a path in the shared UI bundle and turned into a remote URL relative to the
	 * repository URL. A bundleentry URI is kept as it is, and any other scheme gets a null
	 * replacement. URL and URI errors are logged, and the replacement stays null.
	 */
	private final IConfigurationElementMassage<IPlanType> fPlanTypeMassage = new ProjectAreaBasedMassage<IPlanType>() {
		
		public Class<IPlanType> getType() {
			return IPlanType.class;
		}

		@Override
		public void massage(IProjectAreaHandle projectArea, IPlanType object, INode element, INodeProvider provider,
				IProgressMonitor monitor) throws TeamRepositoryException {
			URI iconURI = object.getIconURI();
			// Plan types without an icon are left untouched.
			if (iconURI != null) {
				URI replacingURI = null;
				String scheme = iconURI.getScheme();
				if (scheme == null || "processattachment".equals(scheme)) {
					try {
						URL url = FileLocator.find(Platform.getBundle("com.ibm.team.apt.shared.ui"), //$NON-NLS-1$
								new Path(iconURI.getSchemeSpecificPart()), null);
						if (url != null) {
							url = ResourceLocation.getRemoteResourceURL(url.toURI(),
									IterationPlanService.this.getRepositoryURL());
						}
						// Stays null when the path is not in the bundle or the remote URL could
						// not be built.
						if (url != null) {
							replacingURI = url.toURI();
						}
					} catch (MalformedURLException e) {
						APTServicePlugin.getDefault().log(e.getMessage(), e);
					} catch (URISyntaxException e) {
						APTServicePlugin.getDefault().log(e.getMessage(), e);
					}
				} else if (scheme.equals("bundleentry")) { //$NON-NLS-1$
					replacingURI = iconURI;
				}
				ConfigurationElements.update(object, iconURI, replacingURI);
			}
		}
	};
	
	private final IConfigurationElementMassage<IPlanType> fPlanTypeNameMassage = new PlanTypeNameMassage();
	private final IConfigurationElementMassage<IPlanConfigurationElement> fImplementationValueMassage = new ImplementationValueMigrationMassage();
	private final IConfigurationElementMassage<IPlanModeDescription> fPlanModePlanCheckMassage = new PlanModePlanChecksMassage();

	/**
	 * Interval passed to validateCache in validatePlanningConfiguration.
	 */
	private final static long CACHE_VALIDATION_INTERVAL = 10000L;
	private PlanningCommonImpl fPlanningCommonImpl;
	
	/**
	 * Built on the first delegating call and reused afterwards, so all lookups below share one set
	 * of configuration caches.
	 */
	private PlanningCommonImpl getSharedPlanningCommon() {
		if (fPlanningCommonImpl == null) {
			fPlanningCommonImpl =  new SharedPlanningCommonImpl(getAuditableServer(), getLicenseService());
		}
		return fPlanningCommonImpl;
	}
	
	/**
	 * Supplies this service's massages and resolves caches with the calling client's locales; both
	 * cache methods are synchronized on the instance.
	 */
	private class SharedPlanningCommonImpl extends PlanningCommonImpl {

		public SharedPlanningCommonImpl(IAuditableCommon auditableCommon, ILicenseService licenseService) {
	        super(IterationPlanService.this.fCommonContext, auditableCommon, licenseService);
		}

		@Override
		public List<IConfigurationElementMassage<?>> getConfigurationElementMassages() {
			// Massages are returned in this fixed order, with the icon massage first and the
			// plan-mode check massage last.
			return Arrays.asList(new IConfigurationElementMassage<?>[] {
					fPlanTypeMassage,
					getAttributeMassage(),
					fPlanTypeNameMassage,
					fImplementationValueMassage,
					fPlanModePlanCheckMassage,
			});
		}

		private IConfigurationElementMassage<IAttributeDefinitionDescriptor> fAttributeMassage;

		/**
		 * Built on first use and bound to this common instance and the work-item server.
		 */
		private IConfigurationElementMassage<IAttributeDefinitionDescriptor> getAttributeMassage() {
			if (fAttributeMassage == null) {
				fAttributeMassage = new AttributeDefinitionMassage(this,
						IterationPlanService.this.fCommonContext.getService(IWorkItemServer.class));
			}
			return fAttributeMassage;
		}

		@Override
		public synchronized ConfigurationElementCache getConfigurationElementCacheIfExists(
				IProjectAreaHandle projectArea) {
			// The client locales are turned into a list, so the cache is looked up with the
			// locales of the current request.
			return super.getConfigurationElementCacheIfExists(projectArea,
					Collections.list(IterationPlanService.this.getClientLocales()));
		}

		@Override
		public synchronized ConfigurationElementCache getConfigurationElementCache(IProjectAreaHandle projectArea) {
			return super.getConfigurationElementCache(projectArea,
					Collections.list(IterationPlanService.this.getClientLocales()));
		}
	}
	
	public List<IConfigurationElementMassage<?>> getConfigurationElementMassages() {
		return getSharedPlanningCommon().getConfigurationElementMassages();
	}
	
	@Override
	public ConfigurationElementCache getConfigurationElementCacheIfExists(IProjectAreaHandle projectArea) {
		return getSharedPlanningCommon().getConfigurationElementCacheIfExists(projectArea);
	}

	public ConfigurationElementCache getConfigurationElementCache(IProjectAreaHandle projectArea) {
		return getSharedPlanningCommon().getConfigurationElementCache(projectArea);
	}

	/**
	 * This lookup and those below forward unchanged to the shared instance; the variants ending in
	 * 2 take an item store or process store from the caller instead of a process.
	 */
	public IPlanType findPlanType(IAuditableCommonProcess process, String planTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findPlanType(process, planTypeId, monitor);
	}
	
	public List<IPlanType> findPlanTypes(IAuditableCommonProcess process, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findPlanTypes(process, monitor);
	}

	public <T extends IConfigurationElement> T findConfigurationElement(Class<T> type, String identifier, IAuditableCommonProcess process, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findConfigurationElement(type, identifier, process, monitor);
	}
	
	public <T extends IConfigurationElement> List<T> findConfigurationElements(Class<T> type, IAuditableCommonProcess process, IProgressMonitor monitor) throws TeamRepositoryException{
		return getSharedPlanningCommon().findConfigurationElements(type, process, monitor);
	}

	/**
	 * The only id findLegacyComplexityAttribute looks for in the work-item type configuration.
	 */
	private static final String LEGACY_ATTRIBUTE_COMPLEXITY = "com.ibm.team.apt.attribute.complexity";

	@Override
	public IComplexityAttribute findComplexityAttribute(IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findComplexityAttribute(processArea, monitor);
	}	
	
	@Override
	public void clearCaches(IProjectAreaHandle projectArea) {
		getSharedPlanningCommon().clearCaches(projectArea);
	}
	
	public Node<IIteration> fetchContextIterations(IIterationPlanRecordHandle planHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().fetchContextIterations(planHandle, monitor);
	}

	public IPlanType fetchPlanType(IProcessAreaHandle processAreaHandle, IIterationHandle iterationHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().fetchPlanType(processAreaHandle, iterationHandle, monitor);
	}

	public IItemQueryPage fetchRelatedPlans(IIterationPlanRecordHandle planHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().fetchRelatedPlans(planHandle, monitor);

	}
	
	@Override
	public Node<IIteration> fetchContextIterations2(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().fetchContextIterations2(planHandle, itemStore, monitor);
	}

	public IPlanType fetchPlanType2(IProcessAreaHandle processAreaHandle, IIterationHandle iterationHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().fetchPlanType2(processAreaHandle, iterationHandle, itemStore, monitor);
	}
	
	public IItemQueryPage fetchRelatedPlans2(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().fetchRelatedPlans2(planHandle, itemStore, monitor);
	}
	
	public List<IPlanType> findPlanTypes2(IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor)
			throws TeamRepositoryException {

		return getSharedPlanningCommon().findPlanTypes2(process, monitor);
	}
	
	@Override
	public IPlanType findPlanType2(IPlanningItemStore.IPlanningProcessStore process, String planTypeId, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return getSharedPlanningCommon().findPlanType2(process, planTypeId, monitor);
	}
	
	@Override
	public <T extends IConfigurationElement> List<T> findConfigurationElements2(Class<T> type,
			IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findConfigurationElements2(type, process, monitor);
	}
	
	@Override
	public <T extends IConfigurationElement> T findConfigurationElement2(Class<T> type, String identifier,
			IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findConfigurationElement2(type, identifier, process, monitor);
	}

	@Override
	public IComplexityAttribute findComplexityAttribute2(IProcessAreaHandle processArea, IPlanningItemStore itemStore,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return getSharedPlanningCommon().findComplexityAttribute2(processArea, itemStore, monitor);
	}	

	
	@Override
	public void validatePlanningConfiguration(IProjectAreaHandle projectArea) throws TeamRepositoryException {
		IPlanningItemStore itemStore = createSessionItemStore();
		// getSharedPlanningCommon must run here first, because the validator on the next line
		// reads fPlanningCommonImpl directly, and that field stays null until the first call.
		getSharedPlanningCommon().validateCache(projectArea, itemStore, CACHE_VALIDATION_INTERVAL);
		PlanningConfigurationValidator validator = new PlanningConfigurationValidator(fPlanningCommonImpl);
		validator.performValidationIfNeeded(getService(IWorkItemServer.class), projectArea, itemStore,
				new NullProgressMonitor());
	}

	/**
	 * A null monitor is replaced, and the two units of work are the process lookup and the
	 * configuration lookup. It returns the legacy id when any customAttributes element has a
	 * customAttribute child with that id, and null when there is no such child or no
	 * configuration.
	 */
	public String findLegacyComplexityAttribute(IProcessAreaHandle processArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("", 2); //$NON-NLS-1$
		IAuditableCommonProcess process = getService(IAuditableCommon.class).getProcess(processArea,
				new SubProgressMonitor(monitor, 1));
		IProcessConfigurationData configuration = process.findProcessConfiguration(
				"com.ibm.team.workitem.configuration.workItemTypes", new SubProgressMonitor(monitor, 1));
		monitor.done();
		if (configuration == null) {
			return null;
		}
		for (IProcessConfigurationElement element : configuration.getElements()) {
			if ("customAttributes".equals(element.getName())) {
				for (IProcessConfigurationElement child : element.getChildren()) {
					if ("customAttribute".equals(child.getName())
							&& LEGACY_ATTRIBUTE_COMPLEXITY.equals(child.getAttribute("id"))) {
						return LEGACY_ATTRIBUTE_COMPLEXITY;
					}
				}
			}
		}
		return null;		
	}
	
	public IProgressInformation computeProgressForPlan(IIterationPlanRecordHandle plan, boolean includeAdditionaInfo) throws TeamRepositoryException {
		// Each call builds its own session store and resolve helper, so no resolved state carries
		// over between calls.
		return fPlanProgressService.computeProgressForPlan(new PlanResolveHelper(this, plan, createSessionItemStore()), includeAdditionaInfo);
	}

	
	@Override
	public IProgressInformation computeProgressForPlan(IIterationPlanRecordHandle plan, boolean includeAdditionaInfo, boolean forceComplexity)
			throws TeamRepositoryException {
		return fPlanProgressService.computeProgressForPlan(new PlanResolveHelper(this, plan, createSessionItemStore()), includeAdditionaInfo, forceComplexity);
	}
	
	@Override
	public List<IProgressInformation> computeProgressForPlans(List<IIterationPlanRecordHandle> plans, boolean includeAdditionaInfo) throws TeamRepositoryException {
		// One store is shared by the helpers of all plans, and helpers are passed in the same
		// order as the handles.
		IPlanningItemStore itemStore = createSessionItemStore();
		List<AbstractPlanResolveHelper> planResolveHelpers = new ArrayList<AbstractPlanResolveHelper>(plans.size());
		for (IIterationPlanRecordHandle planHandle : plans) {
			planResolveHelpers.add(new PlanResolveHelper(this, planHandle, itemStore));
		}
		return fPlanProgressService.computeProgressForPlans(planResolveHelpers, includeAdditionaInfo);
	}
	
	@Override
	public IProgressInformationDetailed computeProgressForWorkItem(IWorkItemHandle workItemHandle,
			boolean excludeThisInfo) throws TeamRepositoryException {
		// A fresh store and a WorkItemResolver on the work-item server are passed to the progress
		// service for this single item.
		IPlanningItemStore itemStore = createSessionItemStore();
		WorkItemResolver workItemResolver = new WorkItemResolver(getWorkItemServer()); 
		return fPlanProgressService.computeProgressForWorkItem(workItemHandle, workItemResolver, 
				excludeThisInfo, itemStore);
	}

	@Override
	public List<IProgressInformationDetailed> computeProgressForWorkItems(List<IWorkItemHandle> workItemHandles, 
			IProjectAreaHandle projectAreaHandle, boolean excludeThisInfo) throws TeamRepositoryException {
		IPlanningItemStore itemStore = createSessionItemStore();
		WorkItemResolver workItemResolver = new WorkItemResolver(getWorkItemServer()); 
		return fPlanProgressService.computeProgressForWorkItems(workItemHandles, 
				workItemResolver, excludeThisInfo, projectAreaHandle, itemStore);
	}
	
	@Override
	public List<IProgressInformationDetailed> computeProgressForWorkItemsByGroup(
			List<IWorkItemHandle> workItemHandles, String planId, String planViewId, String groupElementId)
			throws TeamRepositoryException {
		IPlanningItemStore itemStore = createSessionItemStore();
		WorkItemResolver workItemResolver = new WorkItemResolver(getWorkItemServer());
		// The plan id string is turned into an iteration-plan handle, which the resolve helper
		// then uses to find the plan's grouping for planViewId and groupElementId.
		IIterationPlanRecordHandle planHandle = (IIterationPlanRecordHandle) RestUtils.createItemHandle(IIterationPlanRecord.ITEM_TYPE, planId);
		AbstractPlanResolveHelper planResolveHelper = new PlanResolveHelper(this, planHandle, itemStore);
		return fPlanProgressService.computeProgressForWorkItemsByGroup(workItemHandles, workItemResolver, 
				planResolveHelper, planViewId, groupElementId, itemStore);
	}
	
	@Override
	public IProgressLabelProvider getProgressLabelProvider(Object context) throws TeamRepositoryException {
		return fPlanProgressService.getProgressLabelProvider(context);
	}

	public ISharedPlanMode saveSharedPlanMode(ISharedPlanMode sharedPlanMode) throws TeamRepositoryException {
		// Both shared-plan-mode operations hand the inherited implementation a fresh session item
		// store.
		return saveSharedPlanMode(sharedPlanMode, createSessionItemStore());
	}

	public void deleteSharedPlanMode(ISharedPlanMode sharedPlanMode) throws TeamRepositoryException {
		deleteSharedPlanMode(sharedPlanMode, createSessionItemStore());
	}
	
	@Override
	public void createModificationChangeEvent(IIterationPlanRecordHandle planHandle) throws TeamRepositoryException {
		super.createModificationChangeEvent(planHandle);
	}

	public boolean isSyncTimeSpentWithTimeTracking(IProcessAreaHandle processAreaHandle) {
		// Read from the shared planning common for the given process area.
		return getSharedPlanningCommon().isSyncTimeSpentWithTimeTracking(processAreaHandle);
	}
	

}
