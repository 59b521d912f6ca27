/*
 * Resolves what a server-side planning view needs about one iteration plan record: the owning
 * process area and the team areas below it, the plan's iterations and categories, settings from
 * the plan's auxiliary store, shared view modes, and the work items in the plan together with
 * their parent hierarchy. Most getters fetch lazily through the injected IPlanningItemStore or a
 * service and cache the result in a field, so later calls reuse the first answer. Work item
 * selection is built as repository queries whose predicates combine iteration, category and work
 * item type conditions. Positional query arguments are created in the same order as their values
 * are appended to the parameter list, and the query builders here rely on that. Service lookups
 * all go through the abstract getService, which subclasses supply.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.common.APTCommon;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.PlanConfigurationStore;
import com.ibm.team.apt.internal.common.ProcessAreaInfo;
import com.ibm.team.apt.internal.common.WorkItemLinkCycleException;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.nucleus.query.BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel;
import com.ibm.team.apt.internal.common.plantype.DefaultPlanType;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanModeHandle;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ProcessAreaInfo;
import com.ibm.team.apt.internal.common.rcp.dto.RcpFactory;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemCollections;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.service.APTServicePlugin;
import com.ibm.team.apt.internal.service.calm.PlanReferences;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.apt.internal.service.rest.serialize.WebUISerializer;
import com.ibm.team.apt.internal.service.rest.serialize.items.DevelopmentLineSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.IterationSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.ProjectAreaSerializable;
import com.ibm.team.apt.internal.service.rest.serialize.items.TeamAreaSerializable;
import com.ibm.team.apt.internal.service.tools.scope.impl.DescopedItemsResolver;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.linkClosure.query.BaseRelationQueryModel.RelationQueryModel;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Base class for resolving plans.
 *
 */
public abstract class AbstractPlanResolveHelper implements IServiceProvider {

    /**
     * Threshold for parent lookups: collections smaller than this pass one item-handle argument
     * per item, larger ones go through an in-large-list value source; subclasses can change it
     * through getInQueryArumentsLimit.
     */
    public static final int IN_QUERY_ARGS_LIMIT = 1000;

    /**
     * Subtracted from the since timestamp in fetchCoreWorkItemHandles; Timestamp.getTime is in
     * milliseconds, so 300000 moves the lower bound back by five minutes.
     */
    private static final long SINCE_BUFFER = 300000L;

    /**
     * Identifies the plan; when the handle is already a full record, the constructors also cache
     * it in fPlanRecord so getPlanRecord skips the fetch.
     */
    private final IIterationPlanRecordHandle fPlanRecordHandle;
    private String[] fWorkItemProperties;
    private IIterationPlanRecord fPlanRecord;
    private IPlanType fPlanType;
    private String fCustomIterationAttributeId;
    private IIteration fIteration;
    /**
     * fIncludedIterations is the primary list followed by the secondary list; fetchIterations
     * fills all three together.
     */
    private List<IIteration> fIncludedIterations;
    private ItemList<IIteration> fPrimaryIterations;
    private ItemList<IIteration> fSecondaryIterations;
    private IProcessArea fProcessArea;
    private IProjectArea fProjectArea;
    private IStore fStore;
    private IDevelopmentLine fDevelopmentLine;
    /**
     * Filled together by doFetchIterations; the relevant list holds the current iteration and the
     * non-archived ones that follow it.
     */
    private List<IIteration> fCurrentIterations;
    private List<IIteration> fRelevantIterations;
    private List<ICategory> fCategories;
    /**
     * Per-area category mapping; it stays null until fetchCategories creates it, and
     * mapCategories2ProcessArea records entries only while it is non-null.
     */
    private ItemMap<IProcessAreaHandle, ProcessAreaInfo> fProcessAreas;
    /**
     * Owning process area first, then the included team areas; null means fetchProcessAreas has
     * not run yet.
     */
    private List<IProcessArea> fTeamAreas;
    private ItemList<ICategory> fPrimaryCategories;
    private ItemList<ICategory> fSecondaryCategories;
    private List<ISharedPlanMode> fSharedPlanModes;
    /**
     * Other plans with the same owners and iterations, ordered by modification time; an empty list
     * when there are no areas or no iterations.
     */
    private List<IIterationPlanRecordHandle> fReferencedPlans;
    private ProcessItemResolver fProcessItemResolver;
    private WorkItemResolver fWorkItemResolver;
    private IComplexityAttribute fComplexityAttribute;
    private PlanReferences fPlanReferences;
    private final IPlanningItemStore fItemStore;
    /**
     * Never null, because the constructors substitute PerfMeter.NULL_PERF_METER, so begin and end
     * can be called unconditionally.
     */
    protected final PerfMeter fPerfMeter;
    private ICategory fRootCategory;

    /** creates a new helper for the plan with the given UUID using the given item store */
    public AbstractPlanResolveHelper(UUID planItemUuid, IPlanningItemStore store) throws TeamRepositoryException {
        // Builds a handle from the UUID with a null state id, so getPlanRecord fetches the record
        // when it is first needed.
        this((IIterationPlanRecordHandle) IIterationPlanRecord.ITEM_TYPE.createItemHandle(planItemUuid, null), store);
    }

    /** creates a new helper for the given plan handle using the given item store */
    public AbstractPlanResolveHelper(IIterationPlanRecordHandle planHandle, IPlanningItemStore store) throws TeamRepositoryException {
        fPlanRecordHandle = planHandle;
        // A full record passed as the handle is cached so that getPlanRecord does not fetch it
        // again.
        if (planHandle instanceof IIterationPlanRecord) {
            fPlanRecord = (IIterationPlanRecord) planHandle;
        }
        // The resolvers are built from services obtained through the abstract getService while
        // this constructor runs, so a subclass's getService must work before the subclass's own
        // constructor body has executed.
        fProcessItemResolver = new ProcessItemResolver(getProcessServerService(), getAuditableServer(), getIterationPlanService(), store);
        fWorkItemResolver = new WorkItemResolver(getWorkItemServer());
        fItemStore = store;
        fPerfMeter = PerfMeter.NULL_PERF_METER;
    }

    /**
     * Variant with injected resolvers and perf meter; a null perfMeter becomes the no-op meter,
     * and the resolvers are used as given without any service lookup.
     */
    public AbstractPlanResolveHelper(IIterationPlanRecordHandle planHandle, ProcessItemResolver processItemResolver,
        WorkItemResolver workItemResolver, IPlanningItemStore itemStore, PerfMeter perfMeter) throws TeamRepositoryException {
        fPlanRecordHandle = planHandle;
        fItemStore = itemStore;
        fPerfMeter = perfMeter != null ? perfMeter : PerfMeter.NULL_PERF_METER;
        if (planHandle instanceof IIterationPlanRecord) {
            fPlanRecord = (IIterationPlanRecord) planHandle;
        }
        fProcessItemResolver = processItemResolver;
        fWorkItemResolver = workItemResolver;
    }

    public IPlanningItemStore getItemStore()
    {
        return fItemStore;
    }

    public WorkItemResolver getWorkItemResolver()
    {
        return fWorkItemResolver;
    }

    public ProcessItemResolver getProcessItemResolver()
    {
        return fProcessItemResolver;
    }

    public IIterationPlanRecordHandle getPlanRecordHandle()
    {
        return fPlanRecordHandle;
    }

    /**
     * Fetches the complete record once through the item store and caches it; owner, iteration,
     * auxiliary data and plan type are all read from this record.
     */
    public IIterationPlanRecord getPlanRecord() throws TeamRepositoryException
    {
        if (fPlanRecord == null)
        {
            fPlanRecord = (IIterationPlanRecord) fItemStore.fetchItem(fPlanRecordHandle, IRepositoryItemService.COMPLETE, null);
        }
        return fPlanRecord;
    }

    /**
     * Looks up the plan type id stored in the record within the owner's process store; when the
     * lookup returns null, the default plan type is cached instead, so the result is never null.
     */
    public IPlanType getPlanType() throws TeamRepositoryException
    {
        if (fPlanType == null)
        {
            IPlanningItemStore.IPlanningProcessStore process = fItemStore.getProcessStore(getPlanRecord().getOwner(), null);
            IPlanType planType = getIterationPlanService().findPlanType2(process, getPlanRecord().getPlanType(), null);
            if (planType != null)
            {
                fPlanType = planType;
            }
            else
            {
                // fall back to the default plan type
                fPlanType = DefaultPlanType.INSTANCE;
            }
        }
        return fPlanType;
    }

    /**
     * Set this before the first call to fetchProcessAreas or to the predicate builders: a non-null
     * id makes team area roots ignore the development line, and it matches iterations through the
     * work item extension with this key instead of through the target attribute.
     */
    public void setCustomIterationAttributeId(String customAttributeId)
    {
        fCustomIterationAttributeId = customAttributeId;
    }

    public String getCustomIterationAttributeId()
    {
        return fCustomIterationAttributeId;
    }

    /**
     * Resolved against the owning process area and cached once the service returns a non-null
     * attribute.
     */
    public IComplexityAttribute getComplexityAttribute() throws TeamRepositoryException
    {
        if (fComplexityAttribute == null)
        {
            fComplexityAttribute = getIterationPlanService().findComplexityAttribute2(getProcessArea(), fItemStore, null);
        }
        return fComplexityAttribute;
    }

    /**
     * Planning work item property names, resolved from the owner's process store and cached.
     */
    public String[] getWorkItemProfile() throws TeamRepositoryException
    {
        if (fWorkItemProperties == null)
        {
            fWorkItemProperties = APTCommon.getPlanningWorkItemProperties(
                getIterationPlanService(), fItemStore.getProcessStore(getProcessArea(), null), new NullProgressMonitor());
        }
        return fWorkItemProperties;
    }

    /**
     * Created lazily around the link service library for this plan's handle.
     */
    public PlanReferences getPlanReferences()
    {
        if (fPlanReferences == null)
        {
            ILinkServiceLibrary serviceLibrary = (ILinkServiceLibrary) getLinkService().getServiceLibrary(ILinkServiceLibrary.class);
            fPlanReferences = new PlanReferences(getPlanRecordHandle(), serviceLibrary);
        }
        return fPlanReferences;
    }

    /**
     * Fetches the plan's iteration with the iteration serialization profile and caches it;
     * fetchIterations, fetchProcessAreas and fetchDevelopmentLine all start from it.
     */
    public IIteration fetchIteration() throws TeamRepositoryException
    {
        if (fIteration == null)
        {
            fIteration = (IIteration) fItemStore.fetchItem(getPlanRecord().getIteration(), IterationSerializable.PROFILE, null);
        }
        return fIteration;
    }

    /**
     * Triggers fetchIterations on demand, which fills the primary, secondary and included lists in
     * one pass.
     */
    private ItemList<IIteration> fetchPrimaryIterations() throws TeamRepositoryException
    {
        if (fPrimaryIterations == null)
        {
            fetchIterations();
        }
        return fPrimaryIterations;
    }

    private ItemList<IIteration> fetchSecondaryIterations() throws TeamRepositoryException
    {
        if (fSecondaryIterations == null)
        {
            fetchIterations();
        }
        return fSecondaryIterations;
    }

    /**
     * gets the primary and secondary iterations of the plan
     * @return the included iterations
     * @throws TeamRepositoryException
     */
    public List<IIteration> fetchIncludedIterations() throws TeamRepositoryException
    {
        if (fIncludedIterations == null)
        {
            fetchIterations();
        }
        return fIncludedIterations;
    }

    /**
     * Returns early only when all three lists already exist. Iterations.distributeIterations fills
     * the primary and secondary lists from the plan iteration and the current iterations of its
     * development line; the included list then joins them, primary first.
     */
    private void fetchIterations() throws TeamRepositoryException
    {
        if (fIncludedIterations != null && fPrimaryIterations != null && fSecondaryIterations != null)
        {
            return;
        }
        IIteration iteration = fetchIteration();
        fPrimaryIterations = new ItemArrayList<IIteration>();
        fSecondaryIterations = new ItemArrayList<IIteration>();

        // The current iterations come from the process item resolver for the development line of
        // the plan iteration.
        ItemSet<IIteration> currentIterations = fProcessItemResolver.fetchCurrentIterations(iteration.getDevelopmentLine());

        Iterations.distributeIterations(
            fPrimaryIterations, fSecondaryIterations,
            iteration, currentIterations,
            null, fItemStore, new NullProgressMonitor());

        fIncludedIterations = new ArrayList<IIteration>(fPrimaryIterations.size() + fSecondaryIterations.size());
        fIncludedIterations.addAll(fPrimaryIterations.toCollection());
        fIncludedIterations.addAll(fSecondaryIterations.toCollection());
    }

    /**
     * gets the owner as a project area or a team area
     *
     *
     * @return owner as a project area or a team area
     * @throws TeamRepositoryException
     */
    public IProcessArea getProcessArea() throws TeamRepositoryException
    {
        // The owner is fetched complete and cached; it can be a project area or a team area, and
        // several callers tell these apart with instanceof.
        if (fProcessArea == null)
        {
            fProcessArea = (IProcessArea) fItemStore.fetchCompleteItem(getPlanRecord().getOwner(), null);
        }
        return fProcessArea;
    }

    /**
     * gets the owner as project area, which can refer to the same item as {@link #getProcessArea()},
     * else to the project area of the team area.
     *
     * @see {@link #getProcessArea()}
     * @return the project area that is the target or the parent of the target of the plan
     * @throws TeamRepositoryException
     */
    public IProjectArea getProjectArea() throws TeamRepositoryException
    {
        // A project area owner is reused directly; for a team area owner, its project area is
        // fetched with the project area profile.
        if (fProjectArea == null)
        {
            IProcessArea processArea = getProcessArea();
            if (processArea instanceof IProjectArea)
            {
                fProjectArea = (IProjectArea) processArea;
            }
            else
            {
                fProjectArea = (IProjectArea) fItemStore.fetchItem(processArea.getProjectArea(), ProjectAreaSerializable.PROFILE, null);
            }
        }
        return fProjectArea;
    }

    /**
     * Returns a copy of the cached area list so callers can change it, and falls back to a
     * singleton of the owner when the list is null or empty.
     */
    public List<IProcessArea> fetchIncludedTeamMemberAreas() throws TeamRepositoryException
    {
        fetchProcessAreas();
        if (fTeamAreas == null || fTeamAreas.size() == 0)
        {
            return Collections.singletonList(getProcessArea());
        }
        return new ArrayList<IProcessArea>(fTeamAreas);
    }

    /**
     * Same areas as fetchIncludedTeamMemberAreas, returned as a set in CURRENT_HANDLEONLY mode;
     * the fallback set holds only the owner's handle.
     */
    public ItemSet<IProcessAreaHandle> fetchIncludedTeamMemberAreaHandles() throws TeamRepositoryException
    {
        fetchProcessAreas();
        if (fTeamAreas == null || fTeamAreas.size() == 0)
        {
            ItemSet<IProcessAreaHandle> result = new ItemHashSet<IProcessAreaHandle>(2, CMode.CURRENT_HANDLEONLY);
            result.add((IProcessAreaHandle) getProcessArea().getItemHandle());
            return result;
        }
        ItemSet<IProcessAreaHandle> result = new ItemHashSet<IProcessAreaHandle>(CMode.CURRENT_HANDLEONLY);
        result.addAll(fTeamAreas);
        return result;
    }

    /**
     * Computes the owner plus every team area below it, once. For a project area owner, the roots
     * are the hierarchy's root team areas, filtered to the plan iteration's development line
     * unless a custom iteration attribute id is set; for a team area owner, the roots are its
     * direct children. Example: root A on the plan's line and root B on another line, with no
     * custom id, give A and its descendants only.
     */
    private List<IProcessArea> fetchProcessAreas() throws TeamRepositoryException
    {
        if (fTeamAreas != null)
        {
            return fTeamAreas;
        }

        IProcessArea processArea = getProcessArea();
        IProjectArea projectArea = getProjectArea();
        IDevelopmentLineHandle developmentLine = fetchIteration().getDevelopmentLine();
        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
        String attributeId = getCustomIterationAttributeId();

        // get all roots on the same development line
        List<ITeamAreaHandle> roots = new ArrayList<ITeamAreaHandle>();
        if (processArea instanceof IProjectArea)
        {
            Set<ITeamAreaHandle> candidateHandles = hierarchy.getRoots();
            for (ITeamAreaHandle handle : candidateHandles)
            {
                // check development line when not using custom attribute
                if (attributeId == null && !developmentLine.sameItemId(hierarchy.getDevelopmentLine(handle)))
                {
                    continue;
                }
                roots.add(handle);
            }
        }
        else if (processArea instanceof ITeamArea)
        {
            roots.addAll(hierarchy.getChildren((ITeamArea) processArea));
        }

        // Handles are gathered first and then fetched in a single fetchItems call.
        List<ITeamAreaHandle> teamAreaHandles = new ArrayList<ITeamAreaHandle>();
        for (ITeamAreaHandle root : roots)
        {
            collectTeamAreas(root, hierarchy, teamAreaHandles);
        }
        // The owner is put at index 0, ahead of the fetched team areas.
        fTeamAreas = new ArrayList<IProcessArea>();
        fTeamAreas.add(processArea);
        fTeamAreas.addAll(fItemStore.fetchItems(teamAreaHandles, TeamAreaSerializable.PROFILE, null));
        return fTeamAreas;
    }

    /**
     * Pre-order walk: adds the area, then recurses into each child, so a parent always comes
     * before its descendants in the list.
     */
    private void collectTeamAreas(ITeamAreaHandle teamArea, ITeamAreaHierarchy hierarchy, List<ITeamAreaHandle> areasToResolve)
    {
        areasToResolve.add(teamArea);
        for (Object chiild : hierarchy.getChildren(teamArea))
        {
            collectTeamAreas((ITeamAreaHandle)chiild, hierarchy, areasToResolve);
        }
    }

    /**
     * gets the auxiliary store mapped from String to primitive values
     *
     * @return the auxiliary store
     * @throws TeamRepositoryException
     */
    public IStore fetchAuxiliaryStore() throws TeamRepositoryException
    {
        // Built once from the record's auxiliary data; the configuration getters below read from
        // it through PlanConfigurationStore.
        if (fStore == null)
        {
            fStore = IStore.FACTORY.createStore(getPlanRecord().getAuxiliaryData(), getAuditableServer(), new NullProgressMonitor());
        }
        return fStore;
    }

    /**
     * gets the always load all execution items flag from the plan configuration store,
     * false if there is no auxiliary store
     *
     * @return the always load all execution items flag
     * @throws TeamRepositoryException
     */
    public boolean fetchAlwaysLoadAllExecutionItems() throws TeamRepositoryException
    {
        // A null store yields false instead of reading the configuration.
        IStore store = fetchAuxiliaryStore();
        if (store == null)
        {
            return false;
        }
        return new PlanConfigurationStore(store).getAlwaysLoadExecutionItems();
    }

    /**
     * gets the default plan mode from the plan configuration store defaults to the current plan
     * type's default plan mode if it is not set
     *
     * @return the default plan mode
     * @throws TeamRepositoryException
     */
    public String fetchDefaultPlanMode() throws TeamRepositoryException
    {
        // A null default plan mode in the configuration falls back to the plan type's default, and
        // getPlanType always supplies a plan type.
        IStore store = fetchAuxiliaryStore();
        String result = new PlanConfigurationStore(store).getDefaultPlanMode();
        if (result == null)
        {
            result = getPlanType().getDefaultPlanMode();
        }
        return result;
    }
    
    /**
     * Reads the dashboard URL from the plan configuration, with no fallback value.
     */
    public String fetchPlanDashboardUrl() throws TeamRepositoryException
    {
        IStore store = fetchAuxiliaryStore();
        String result = new PlanConfigurationStore(store).getPlanDashboardUrl();
        return result;
    }

    /**
     * gets the plan ranking configuration from the plan configuration store
     *
     * @return the ranking mode, could be null
     * @throws TeamRepositoryException
     */
    public String fetchRankingMode() throws TeamRepositoryException
    {
        IStore store = fetchAuxiliaryStore();
        String result = new PlanConfigurationStore(store).getRankingMode();
        return result;
    }

    /**
     * gets the restricted scope from the plan configuration store
     *
     * @return the restricted scope, could be null
     * @throws TeamRepositoryException
     */
    public String fetchRestrictedScope() throws TeamRepositoryException
    {
        IStore store = fetchAuxiliaryStore();
        String result = new PlanConfigurationStore(store).getRestrictedScope();
        return result;
    }

    /**
     * gets the fetch-children-on-demand flag from the plan configuration store
     *
     * @return the fetch-children-on-demand flag
     * @throws TeamRepositoryException
     */
    public boolean isFetchChildrenOnDemand() throws TeamRepositoryException
    {
        IStore store = fetchAuxiliaryStore();
        if (store == null)
        {
        	return false;
        }
        return new PlanConfigurationStore(store).getFetchChildrenOnDemand();
    }

    public boolean isMigrated()
    	throws TeamRepositoryException
    {
        // False when there is no auxiliary store, otherwise the migration flag from the plan
        // configuration.
        IStore store = fetchAuxiliaryStore();
        if (store == null)
        {
        	return false;
        }
        return new PlanConfigurationStore(store).isMigrated();
    }

    /**
     * gets the categories of the plan's process area and of its included team areas
     *
     * @return the team area categories
     * @throws TeamRepositoryException
     */
    public List<ICategory> fetchTeamAreaCategories() throws TeamRepositoryException
    {
        // The first call runs fetchCategories, which also records which categories belong to which
        // process area.
        if (fCategories == null)
        {
            fetchCategories();
        }
        return fCategories;
    }

    /**
     * Cached once found. Among the primary categories the shallowest usable one wins; only when
     * none qualifies are the secondary categories tried, and as a last resort the project area's
     * unassigned category is fetched with the full profile.
     */
    public ICategory findRootCategory() throws TeamRepositoryException {
    	if (fRootCategory == null) {
            // prefer a root category from the primary categories, then from the secondary ones
            ItemList<ICategory> primaryCategories = fetchPrimaryCategories();
            fRootCategory = findSuitableRootCategory(primaryCategories);
            if (fRootCategory == null) {
                ItemList<ICategory> secondaryCategories = fetchSecondaryCategories();
                fRootCategory = findSuitableRootCategory(secondaryCategories);
            }

            // otherwise fall back to the project area's unassigned category
            if (fRootCategory == null) {
                fRootCategory = getWorkItemServer().findUnassignedCategory(getProjectArea(), ICategory.FULL_PROFILE, null);
            }
        }
    	return fRootCategory;
    }

    /**
     * Not cached: returns the first primary category flagged as default, or null when none is
     * flagged.
     */
    public ICategory findDefaultCategory() throws TeamRepositoryException {
        ItemList<ICategory> primaryCategories = fetchPrimaryCategories();
        for (ICategory category : primaryCategories) {
            if (category.isDefaultCategory()) {
                return category;
            }
        }
        return null;
    }

    /**
     * Keeps the category with the smallest depth that is neither archived nor unassigned; the
     * strict comparison keeps the earlier one on ties. Example: depths 2, 1, 1 give the first
     * category of depth 1; an empty or all-archived list gives null.
     */
    private ICategory findSuitableRootCategory(ItemList<ICategory> suitableRootCategories) {
        ICategory rootCategory = null;
        // only allow non-archived, non-unassigned as "root" categories
        for (ICategory category : suitableRootCategories) {
        	if (!category.isArchived() && !category.isUnassigned() &&
        			(rootCategory == null || category.getDepth() < rootCategory.getDepth())) {
        		rootCategory = category;
        	}
        }
        return rootCategory;
    }

    /**
     * Categories of the owning area only. For a team area owner its parent team area is looked up
     * so that the mapping records the parent; a project area owner is mapped with a null parent.
     */
    private ItemList<ICategory> fetchPrimaryCategories() throws TeamRepositoryException
    {
        if (fPrimaryCategories == null)
        {
            IProcessArea processArea = getProcessArea();
            fPrimaryCategories = new ItemArrayList<ICategory>();
            ITeamAreaHandle parent = null;
            if (processArea instanceof ITeamArea)
            {
                parent = getProjectArea().getTeamAreaHierarchy().getParent((ITeamArea) processArea);
            }
            fPrimaryCategories.addAll(
                mapCategories2ProcessArea(
                    processArea,
                    parent,
                    fWorkItemResolver.fetchCategories(processArea, getAuditableServer())));
        }
        return fPrimaryCategories;
    }

    /**
     * Categories of every included area except the owner, each mapped together with its parent
     * team area when the area is a team area.
     */
    private ItemList<ICategory> fetchSecondaryCategories() throws TeamRepositoryException
    {
        if (fSecondaryCategories == null)
        {
            fSecondaryCategories = new ItemArrayList<ICategory>();
            List<IProcessArea> teamAreas = fetchProcessAreas();
            for (IProcessArea teamArea : teamAreas)
            {
                // The owner is skipped because its categories are already the primary ones.
                if (!teamArea.sameItemId(getProcessArea()))
                {
                    IProcessAreaHandle parent = null;
                    if (teamArea instanceof ITeamArea)
                    {
                        parent = getProjectArea().getTeamAreaHierarchy().getParent((ITeamAreaHandle) teamArea);
                    }
                    fSecondaryCategories.addAll(
                        mapCategories2ProcessArea(
                            teamArea,
                            parent,
                            fWorkItemResolver.fetchCategories(teamArea, getAuditableServer())));
                }
            }
        }
        return fSecondaryCategories;
    }

    private void fetchCategories() throws TeamRepositoryException
    {
        if (fCategories != null && fProcessAreas != null && fPrimaryCategories != null && fSecondaryCategories != null)
        {
            return;
        }

        // fProcessAreas is created before the primary and secondary lists are fetched, so that
        // mapCategories2ProcessArea records the area mapping while they are built.
        fPerfMeter.begin();
        fProcessAreas = new ItemHashMap<IProcessAreaHandle, ProcessAreaInfo>();

        fetchPrimaryCategories();
        fetchSecondaryCategories();

        // The combined list keeps primary categories before secondary ones.
        fCategories = new ArrayList<ICategory>(fPrimaryCategories.size() + fSecondaryCategories.size());
        fCategories.addAll(fPrimaryCategories.toCollection());
        fCategories.addAll(fSecondaryCategories.toCollection());
        fPerfMeter.end();
    }

    /**
     * With no recorded area mapping, returns one DTO for the owner that carries all team area
     * categories, fetching them if needed; otherwise returns one DTO per recorded area with its
     * parent and category handles.
     */
    public Collection<DTO_ProcessAreaInfo> fetchProcessAreaDTOs() throws TeamRepositoryException
    {
        if (fProcessAreas == null)
        {
            List<DTO_ProcessAreaInfo> result = new ArrayList<DTO_ProcessAreaInfo>(1);
            DTO_ProcessAreaInfo dto;

            dto = RcpFactory.eINSTANCE.createDTO_ProcessAreaInfo();
            dto.setParent(null);
            dto.setProcessArea(getProcessArea());
            dto.getCategories().addAll(fetchTeamAreaCategories());
            result.add(dto);
            return result;
        }

        List<DTO_ProcessAreaInfo> result = new ArrayList<DTO_ProcessAreaInfo>(fProcessAreas.size());
        for (ProcessAreaInfo info : fProcessAreas.values())
        {
            DTO_ProcessAreaInfo dto = RcpFactory.eINSTANCE.createDTO_ProcessAreaInfo();
            dto.setParent(info.getParent());
            dto.setProcessArea(info.getProcessArea());
            dto.getCategories().addAll(info.getCategories());
            result.add(dto);
        }
        return result;
    }

    /**
     * Records the category handles under the area's ProcessAreaInfo, creating it with the given
     * parent when the area is first seen; the list is returned unchanged either way.
     */
    private List<ICategory> mapCategories2ProcessArea(IProcessArea processArea, IProcessAreaHandle parent, List<ICategory> categories)
    {
        if (fProcessAreas != null)
        {
            ProcessAreaInfo info = fProcessAreas.get(processArea);
            if (info == null)
            {
                info = new ProcessAreaInfo(processArea, parent, categories.size());
                fProcessAreas.put(processArea, info);
            }
            for (ICategory category : categories)
            {
                info.addCategory((ICategoryHandle) category.getItemHandle());
            }
            return categories;
        }
        return categories;
    }

    public IDevelopmentLine fetchDevelopmentLine() throws TeamRepositoryException
    {
        if (fDevelopmentLine == null)
        {
            // Fetched once from the development line handle of the plan iteration.
            fDevelopmentLine = (IDevelopmentLine) fItemStore.fetchItem(fetchIteration().getDevelopmentLine(), DevelopmentLineSerializable.PROFILE, null);
        }
        return fDevelopmentLine;
    }

    public List<IIteration> fetchCurrentIterations() throws TeamRepositoryException
    {
        // This method and fetchRelevantIterations both trigger doFetchIterations, which fills both
        // lists.
        if (fCurrentIterations == null)
        {
            doFetchIterations();
        }
        return fCurrentIterations;
    }

    public List<IIteration> fetchRelevantIterations() throws TeamRepositoryException
    {
        if (fRelevantIterations == null)
        {
            doFetchIterations();
        }
        return fRelevantIterations;
    }

    public List<IIterationPlanRecordHandle> fetchReferencedPlans() throws TeamRepositoryException
    {
        if (fReferencedPlans == null)
        {
            doFetchReferencedPlans();
        }
        return fReferencedPlans;
    }

    /**
     * Queries plan records whose owner is one of the included areas and whose iteration is one of
     * the included iterations, excluding this plan, in ascending modification order. Arguments are
     * positional: process area args, then iteration args, then the UUID arg created last in the
     * predicate. Example: two areas and three iterations give six values, with the plan's own UUID
     * last.
     */
    private void doFetchReferencedPlans() throws TeamRepositoryException
    {
        List<IProcessArea> processAreas = fetchIncludedTeamMemberAreas();
        List<IIteration> iterations = fetchIncludedIterations();
        // An empty area or iteration list means no plan can match, so the query is skipped.
        if (processAreas.isEmpty() || iterations.isEmpty())
        {
            fReferencedPlans = Collections.emptyList();
        }
        else
        {

            IterationPlanRecordQueryModel model = IterationPlanRecordQueryModel.ROOT;
            IItemQuery query = IItemQuery.FACTORY.newInstance(model);
            IUUIDInputArg[] processAreaArgs;
            IUUIDInputArg[] iterationArgs;
            List<Object> params = new ArrayList<Object>();
            processAreaArgs = new IUUIDInputArg[processAreas.size()];

            ListIterator<?> iter = processAreas.listIterator();
            while (iter.hasNext())
            {
                processAreaArgs[iter.nextIndex()] = query.newUUIDArg();
                params.add(iter.next());
            }
            iterationArgs = new IUUIDInputArg[iterations.size()];
            iter = iterations.listIterator();
            while (iter.hasNext())
            {
                iterationArgs[iter.nextIndex()] = query.newUUIDArg();
                params.add(iter.next());
            }

            // Added before the predicate is built, but its argument is created last inside that
            // predicate, so the positions still line up.
            params.add(getPlanRecordHandle().getItemId());

            IPredicate predicate =
                model.owner().itemId()._in(processAreaArgs)
                    ._and(model.iteration().itemId()._in(iterationArgs))
                    // not the current plan
                    ._and(query.not(model.itemId()._eq(query.newUUIDArg())));

            query.filter(predicate);
            query.orderByAsc(model.modified());
            QueryIterator<IIterationPlanRecordHandle> queryIterator = getAuditableServer()
                .getItemQueryIterator(query, params.toArray(), null, null);
            fReferencedPlans = queryIterator.toList(null);
        }

    }

    /**
     * Cached list of shared plan modes owned by the plan's process area or by the current user;
     * see doFetchSharedPlanModes.
     */
    public List<ISharedPlanMode> fetchSharedPlanModes() throws TeamRepositoryException
    {
        if (fSharedPlanModes == null)
        {
            doFetchSharedPlanModes();
        }
        return fSharedPlanModes;
    }

    /**
     * Not cached: resolved through the work item resolver on each call; the result feeds the type
     * restrictions in the work item predicates.
     */
    public Set<String> fetchTopLevelWorkItemTypes() throws TeamRepositoryException
	{
    	return fWorkItemResolver.fetchTopLevelItemTypes(getProcessArea(), fItemStore).getWorkItemTypes();
	}

    /**
     * returns a list of work items to fetch
     * @param since if given, fetch only those items which have been modified since then
     *              (less a buffer), otherwise fetch all items
     * @param orderBy if not null, order resulting set by this field
     * @param ascending determines the sort order if orderBy is not null, ascending if this is true, otherwise descending
     * @return the list of work items to fetch, never null
     * @throws TeamRepositoryException
     */
    public List<IWorkItemHandle> fetchCoreWorkItemHandles(IField orderBy, java.sql.Timestamp since, boolean ascending) throws TeamRepositoryException
    {
    	List<Object> wiQueryParams = new ArrayList<Object>();

    	WorkItemQueryModel wiModel = WorkItemQueryModel.ROOT;
        IItemQuery wiQuery = IItemQuery.FACTORY.newInstance(wiModel);

        // With no categories the category disjunction would be empty, so an empty list is returned
        // before any query is built.
        List<ICategory> allCategories = fetchTeamAreaCategories();
        if (allCategories.isEmpty()) {
        	// If the target of the plan doesn't have *any* categories, then we won't have
        	// any work items.
        	return Collections.emptyList();
        }

        IPredicate sincePredicate = null;
        // Example: a since value whose getTime is 1,000,000 gives a lower bound of 700,000 ms on
        // the modified date, so items changed shortly before the given time are still returned.
        if (since != null) {
        	sincePredicate = wiModel.modified()._gtOrEq(wiQuery.newDateTimeArg());
        	// start slightly before the given timestamp
        	wiQueryParams.add(new Timestamp(since.getTime() - SINCE_BUFFER));
        }

        // pick out the work items that are categorized directly into the plan's categories
        IPredicate categoryPredicate = null;
        // One equality per category, OR-ed together, with each handle appended in the same order
        // as its argument is created.
        for (IItemHandle categoryHandle : allCategories) {
            IPredicate nextPredicate = wiModel.category()._eq(wiQuery.newItemHandleArg());
            wiQueryParams.add(categoryHandle);
            categoryPredicate = (categoryPredicate != null ? categoryPredicate._or(nextPredicate) : nextPredicate);
        }

        // The target iteration argument is created after all category arguments, so the iteration
        // value is appended last.
        if (sincePredicate != null) {
        	wiQuery.filter(sincePredicate._and(wiModel.target()._eq(wiQuery.newItemHandleArg())._and(categoryPredicate)));
        } else {
        	wiQuery.filter(wiModel.target()._eq(wiQuery.newItemHandleArg())._and(categoryPredicate));
        }
        wiQueryParams.add(fetchIteration());	// Note: this will only be for the plan target iteration!

		if (orderBy != null) {
				if (ascending) {
						wiQuery.orderByAsc(orderBy);
				} else {
						wiQuery.orderByDsc(orderBy);
				}
		}
		return getAuditableServer().getItemQueryIterator(wiQuery, wiQueryParams.toArray(), null, null).toList(null);
    }

    /**
     * Drains the caller's iterator into a map keyed by work item handle, where a later row for the
     * same item replaces the earlier one, then adds the parent structure through
     * completeWorkItemInfos.
     */
    public WorkItemInfo[] fetchPlannedItems(DataRowIterator<WorkItemInfo> iterator) throws TeamRepositoryException
    {
        ItemMap<IWorkItemHandle, WorkItemInfo> infos = new ItemHashMap<IWorkItemHandle, WorkItemInfo>();

        while (iterator.hasNext())
        {
            WorkItemInfo info = iterator.next();
            infos.put(info.getHandle(), info);
        }

        return completeWorkItemInfos(infos);
    }

    /**
	 * Basic holding class for the data of a "plan item".
	 */
    public static final class PlanItemInfo {

        public final IWorkItemHandle handle;
    	public final String summary;
        public final int id;
        public final IProjectAreaHandle projectAreaHandle;
        public final Identifier<IState> status;
        public final String workItemType;

        public PlanItemInfo(IWorkItemHandle handle, String summary, int id, IProjectAreaHandle projectAreaHandle,
        		Identifier<IState> status, String workItemType) {
            this.handle           = handle;
            this.summary          = summary;
            this.id               = id;
            this.projectAreaHandle = projectAreaHandle;
            this.status           = status;
            this.workItemType     = workItemType;
        }

        /**
         * Hashing and equality both go through the handle, and equals compares only the item id,
         * so sets of PlanItemInfo merge rows for the same work item.
         */
        public int hashCode()
        {
            return handle.hashCode();
        }

        public boolean equals(Object obj)
        {
            if (obj instanceof PlanItemInfo)
            {
                return ((PlanItemInfo)obj).handle.sameItemId(handle);
            }
            return false;
        }

        /**
         * Debug form listing each field, with <null> for missing values and UUID strings for the
         * handles.
         */
        public String toString() {
        	StringBuffer sb = new StringBuffer();
            sb.append("summary=").append((summary == null ? "<null>" : summary)).append(
                "' id=").append(id).append(
                "' handle=").append((handle == null ? "<null>" : handle.getItemId().getUuidValue())).append(
                "' projectAreaHandle=").append((projectAreaHandle == null ? "<null>" : projectAreaHandle.getItemId().getUuidValue())).append(
                 "' status=").append((status == null ? "<null>" : status)).append(
                 "' workItemType=").append((workItemType == null ? "<null>" : workItemType));

        	return sb.toString();
        }
    }

    /**
     * Selector shared by every PlanItemInfo query here. The selection order fixes the row indexes
     * read in createWorkItemInfo: 0 item id, 1 state id, 2 summary, 3 id, 4 project area id, 5
     * internal state, 6 work item type.
     */
    private final ISelector<PlanItemInfo> fPlanItemSelector =
        new ISelector<PlanItemInfo>()
        {
            public void select(IDataQuery query, WorkItemQueryModel model)
            {
                List<ISelectionElement> selection = new ArrayList<ISelectionElement>();

                selection.add(model.itemId());
                selection.add(model.stateId());
                selection.add(model.summary());
                selection.add(model.id());
                selection.add(model.projectArea().itemId());
                selection.add(model.internalState());
                selection.add(model.workItemType());

                query.select(selection.toArray(new ISelectionElement[selection.size()]));
            }

            public PlanItemInfo createWorkItemInfo(IDataRow row)
            {
                // Rows without a project area produce null, and collectPlanItemInfos drops these.
                UUID projectAreaUUID = row.getUUID(4);
                if (projectAreaUUID == null)
                {
                    return null;
                }
                // The handle carries both the item id and the state id from the row.
                IWorkItemHandle handle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(row.getUUID(0), row.getUUID(1));
                String summary = row.getString(2);
                int id = row.getInt(3);
                IProjectAreaHandle projectArea = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(projectAreaUUID, null);
                Identifier<IState> state = Identifier.create(IState.class, row.getString(5));
                String workItemType = row.getString(6);
                return new PlanItemInfo(handle, summary, id, projectArea, state, workItemType);
            }

            // Returns the predicate and params untouched; callers still call it, so that other
            // selectors can narrow the query.
            public IPredicate updatePredicate(IPredicate predicate, List<Object> params, WorkItemQueryModel model)
            {
                return predicate;
            }
        };

    /**
     * @deprecated use {@link #fetchPlanItems2()}
	 */
    @Deprecated
    public Collection<PlanItemInfo> fetchPlanItems() throws TeamRepositoryException
    {
        // Runs two queries: first the plan's items, then the targets of every link, of any link
        // type, whose source is one of them. Both results go into one HashSet, so an item found
        // both ways appears only once.
        fPerfMeter.begin();
        Collection<PlanItemInfo> handles = new HashSet<PlanItemInfo>();

        // query master list of handles
        DataRowIterator<PlanItemInfo> dataIter = createWorkItemInfoIterator(fPlanItemSelector);
        try
        {
            collectPlanItemInfos(handles, dataIter);
        }
        finally
        {
            dataIter.close();
        }

        // now query the targets of all links whose source is one of these items
        if (!handles.isEmpty())
        {

            RelationQueryModel model = RelationQueryModel.ROOT;
            IDataQuery query = IDataQuery.FACTORY.newInstance(model);

            // The set is copied into a list before the value source is built; the source iterates
            // over the copy while collectPlanItemInfos later adds to the original set.
            Collection<PlanItemInfo> tempHandles = new ArrayList<PlanItemInfo>(handles.size());
            tempHandles.addAll(handles);

            IInListValueSource<UUID> parameters = asInListValueSource(tempHandles);

            IPredicate predicate;
            predicate = model.source().itemId()._inLargeList(parameters);

            // the update method further restricts the query
            predicate = fPlanItemSelector.updatePredicate(predicate, Collections.<Object>emptyList(), model.target());
            // Selecting from the link target sub-model makes each row describe the linked item
            // rather than the source.
            fPlanItemSelector.select(query, model.target());
            query.filter(predicate);

            // No positional params are needed because the only filter uses the in-large-list
            // source.
            DataRowIterator<PlanItemInfo> iterator = new DataRowIterator<PlanItemInfo>(
                fPlanItemSelector,
                getServerQueryService(),
                query,
                Collections.emptyList());
            try
            {
                collectPlanItemInfos(handles, iterator);
            }
            finally
            {
                iterator.close();
            }
        }
        fPerfMeter.end();
        return handles;
    }

    @Deprecated
    private static IInListValueSource<UUID> asInListValueSource(final Collection<PlanItemInfo> planItemsCollection)
    {
        // The value source walks a single iterator, so it can supply the UUIDs only once.
        final Iterator<PlanItemInfo> planItemsIterator = planItemsCollection.iterator();
        return new IInListValueSource<UUID>()
        {
            public UUID next() throws TeamRepositoryException
            {
                return planItemsIterator.next().handle.getItemId();
            }

            public boolean hasNext() throws TeamRepositoryException
            {
                return planItemsIterator.hasNext();
            }
        };
    }

    /**
     * True when the view mode is one of the tree, Kanban or taskboard implementations and it
     * either has no parameters or has an attribute parameter whose value is null or mentions the
     * parent link type; any other view mode, or a null view, gives false.
     */
    public boolean hasParentHierarchy(IPlanModeDescription planView)
    {
        if (planView != null)
        {
            IViewModeDescription viewmode = planView.getViewMode();
            if (viewmode != null
                && ("com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode".equals(viewmode.getImplementationName()) //$NON-NLS-1$
                    || "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(viewmode.getImplementationName()) //$NON-NLS-1$
                    || "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(viewmode.getImplementationName()) //$NON-NLS-1$
                    ))
            {
                IParameter[] parameters = viewmode.getParameters();
                if (parameters == null || parameters.length == 0)
                {
                    return true;
                }
                for (IParameter param : parameters)
                {
                    if ("attribute".equals(param.getKey()))//$NON-NLS-1$
                    {
                        if (param.getValue() == null
                            || param.getValue().contains("com.ibm.team.workitem.linktype.parentworkitem")) //$NON-NLS-1$
                        {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * For the same three view modes, no parameters give a default LinkInfoAttribute, and the first
     * attribute parameter whose value is non-null and does not mention the related link type gives
     * one built from that value; every other case yields null.
     */
    public LinkInfoAttribute getLinkInfoAttributeValue(IPlanModeDescription planView, WebUISerializer serializer)
    {
        if (planView != null)
        {
            IViewModeDescription viewmode = planView.getViewMode();
            if (viewmode != null
                && ("com.ibm.team.apt.shared.ui.internal.structure.TreeViewMode".equals(viewmode.getImplementationName()) //$NON-NLS-1$
                    || "com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(viewmode.getImplementationName()) //$NON-NLS-1$
                    || "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(viewmode.getImplementationName()) //$NON-NLS-1$
                ))
            {
                IParameter[] parameters = viewmode.getParameters();
                if (parameters == null || parameters.length == 0)
                {
                    return new LinkInfoAttribute(serializer.getContext());
                }
                for (IParameter param : parameters)
                {
                    if ("attribute".equals(param.getKey()))//$NON-NLS-1$
                    {
                        String attributeValue = param.getValue();
                        if (attributeValue != null
                          && !attributeValue.contains("com.ibm.team.workitem.linktype.relatedworkitem")) //$NON-NLS-1$
                        {
                            return new LinkInfoAttribute(serializer.getContext(), attributeValue);
                        }
                    }
                }
            }
        }
        return null;
    }

    public IPlanModeDescription fetchDefaultPlanView() throws TeamRepositoryException
    {
    	// Resolves the configured default mode id, or else the plan type's default, to a
    	// description.
    	return fetchPlanView(fetchDefaultPlanMode());
    }

    /**
     * Shared plan modes are checked first: one whose description builds with an OK status and has
     * the requested id is returned. Otherwise the id is looked up among the configuration elements
     * of the owner's process. A null id returns null without any lookup.
     */
    public IPlanModeDescription fetchPlanView(String planViewId) throws TeamRepositoryException
    {
		if (planViewId == null)
		{
			return null;
		}

    	IPlanningCommon planningCommon = getIterationPlanService();
    	IPlanningItemStore.IPlanningProcessStore process = fItemStore.getProcessStore(getPlanRecord().getOwner(), null);

		List<ISharedPlanMode> sharedPlanViews = fetchSharedPlanModes();
		for (ISharedPlanMode sharedPlanView : sharedPlanViews)
		{
			IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription> creationReport = IPlanModeDescription.FACTORY.create2(sharedPlanView, planningCommon, process, null);
			if (creationReport.getStatus().isOK())
			{
    			IPlanModeDescription sharedPlanModeDescription = creationReport.getResult();
                if (sharedPlanModeDescription.getId().equals(planViewId))
                {
                    return sharedPlanModeDescription;
                }
			}
		}

    	return planningCommon.findConfigurationElement2(IPlanModeDescription.class, planViewId, process, null);
    }

    /**
     * A single query over the plan's items, with no link expansion; null rows are skipped and
     * duplicates merge by item id.
     */
    public Collection<PlanItemInfo> fetchPlanItems2() throws TeamRepositoryException
    {
        fPerfMeter.begin();
        DataRowIterator<PlanItemInfo> dataIter = createWorkItemInfoIterator(fPlanItemSelector);

        Collection<PlanItemInfo> handles = new HashSet<PlanItemInfo>();
        try
        {
            collectPlanItemInfos(handles, dataIter);
        }
        finally
        {
            dataIter.close();
        }

        fPerfMeter.end();
        return handles;
    }

   /**
 	* This method returns top level work items, given a superset of work item infos; a "top level work item" is one
 	* which is not a child of another work item.
 	*
 	* If <b>useTargetEndpoint is true</b>, then child work items must be the "target" endpoint of a parent-child relationship.
 	* Else if <b>useTargetEndpoint is false</b>, then child work items must be the "source" endpoint of a parent-child relationship.
 	*
 	* For example, in the relationship: work item A is the parent of work item B, B would considered the child work item
 	* in the "source" parent-child relationship, and A as the child work item in the "target" parent-child relationship.
 	*
 	* If the relationship semantics were reversed and work item A were the parent of B, then A would be the child in the "target"
 	* parent-child relationship, and B would be the child in the "source" parent-child relationship.
 	*
 	* @param planItemInfos
 	* @param useTargetEndpoint
 	* @return top level work items
	 */
   public Collection<PlanItemInfo> fetchTopLevelPlanItems(Collection<PlanItemInfo> planItemInfos, boolean useTargetEndpoint) throws TeamRepositoryException
   {
      fPerfMeter.begin();
      // The candidates are queried again with a NOT EXISTS parent-link condition, so only the
      // given items without a matching parent link come back.
      DataRowIterator<PlanItemInfo> dataIter = createTopLevelWorkItemInfoIterator(fPlanItemSelector, planItemInfos, useTargetEndpoint);

       Collection<PlanItemInfo> handles = new HashSet<PlanItemInfo>();
       try
       {
           collectPlanItemInfos(handles, dataIter);
       }
       finally
       {
           dataIter.close();
       }

       fPerfMeter.end();
       return handles;
   }

    public Collection<PlanItemInfo> fetchParents() throws TeamRepositoryException
    {
        // Parents of all plan items returned by fetchPlanItems2.
        return fetchParentsForPlanItemInfos(fetchPlanItems2());
    }

    public Collection<PlanItemInfo> fetchDescopedPlanItemInfos(
            Collection<PlanItemInfo> planItemInfos) throws TeamRepositoryException {
        // Delegates to DescopedItemsResolver, configured with the plan's restricted scope setting
        // (which may be null) and the plan's project area.
        String scope = fetchRestrictedScope();
        IProjectArea projectArea = getProjectArea();
        IWorkItemServer wiServer = getService(IWorkItemServer.class);
        IServerQueryService queryService = getService(IServerQueryService.class);
        DescopedItemsResolver descopedResolver = new DescopedItemsResolver(scope, projectArea, wiServer, queryService);
        return descopedResolver.getDescopedItemsFrom(planItemInfos);
    }

    /**
     * Yields the direct parents of the given plan items.
     *
     * @param planItemInfos array of items in the plan
     * @return the parents of the items
     * @throws TeamRepositoryException
     */
    public Collection<PlanItemInfo> fetchParentsForPlanItemInfos(
            Collection<PlanItemInfo> planItemInfos) throws TeamRepositoryException
    {
        // Example with the default limit: 999 items are passed as 999 item-handle arguments, while
        // 1000 or more go through an in-large-list source built over one iterator.
        if (planItemInfos.isEmpty()) return Collections.emptyList();
        IInListValueSource<UUID> inLargeListParams = null;
        Collection<IWorkItemHandle> inParams = null;

        final Iterator<PlanItemInfo> planItemsIterator = planItemInfos.iterator();
        if( planItemInfos.size() < getInQueryArumentsLimit() ){
        	inParams = new ArrayList<IWorkItemHandle>();
        	while( planItemsIterator.hasNext() ){
        		inParams.add( planItemsIterator.next().handle );
        	}
        }else{
            inLargeListParams = new IInListValueSource<UUID>()
                {
                    public UUID next() throws TeamRepositoryException
                    {
                        return planItemsIterator.next().handle.getItemId();
                    }

                    public boolean hasNext() throws TeamRepositoryException
                    {
                        return planItemsIterator.hasNext();
                    }
                };
        }

        return fetchParentsFromParams(inParams, inLargeListParams);
    }

    /**
     * Yields the direct parents of the given plan items.
     *
     * @param planItems list of items in the plan
     * @return the parents of the items
     * @throws TeamRepositoryException
     */
    public Collection<PlanItemInfo> fetchParentsForPlanItems(Collection<IWorkItemHandle> planItems) throws TeamRepositoryException
    {
        if (planItems.isEmpty()) return Collections.emptyList();
        IInListValueSource<UUID> inLargeListParams = null;
        Collection<IWorkItemHandle> inParams = null;

        if( planItems.size() < getInQueryArumentsLimit() ){
        	inParams = planItems;
        }else{
            final Iterator<IWorkItemHandle> planItemsIterator = planItems.iterator();
            inLargeListParams = new IInListValueSource<UUID>()
                {
                    public UUID next() throws TeamRepositoryException
                    {
                        return planItemsIterator.next().getItemId();
                    }

                    public boolean hasNext() throws TeamRepositoryException
                    {
                        return planItemsIterator.hasNext();
                    }
                };
        }
        
        return fetchParentsFromParams(inParams, inLargeListParams);
    }

    /**
     * Overridable threshold; callers compare with a strict less-than, so a collection of exactly
     * this size uses the large-list path.
     */
    protected int getInQueryArumentsLimit()
    {
        return IN_QUERY_ARGS_LIMIT;
    }

    /**
     * Exactly one of the two inputs is non-null. Queries parent links whose source is one of the
     * items, selects the columns of the link target, and makes rows distinct so that a parent
     * shared by several children comes back once.
     */
    private Collection<PlanItemInfo> fetchParentsFromParams(Collection<IWorkItemHandle> inParams, IInListValueSource<UUID> inLargeListParams) throws TeamRepositoryException
    {
        fPerfMeter.begin();
        // query the targets of the parent links whose source is one of the given items
        RelationQueryModel model = RelationQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);

        IPredicate predicate;
        List<Object> params = new ArrayList<Object>();
        if( inParams != null )
        {
        	IItemHandleInputArg[] itemHandleArgs = new IItemHandleInputArg[inParams.size()];
        	for (int i = 0; i < itemHandleArgs.length; i++)
	        {
            	itemHandleArgs[i] = query.newItemHandleArg();
            }
            predicate = model.source()._in(itemHandleArgs);
            params.addAll(inParams);
        }else{
            predicate = model.source().itemId()._inLargeList(inLargeListParams);
        }

        // Restricts the links to the parent link type; its value is appended right after the
        // handles, matching the order in which the arguments were created.
        predicate = predicate._and(model.name()._eq(query.newStringArg()));
        params.add("com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$

        // the update method further restricts the query
        predicate = fPlanItemSelector.updatePredicate(predicate, params, model.target());
        fPlanItemSelector.select(query, model.target());
        query.filter(predicate).distinct();

        DataRowIterator<PlanItemInfo> iterator = new DataRowIterator<PlanItemInfo>(
            fPlanItemSelector,
            getServerQueryService(),
            query,
            params);
        Collection<PlanItemInfo> parentInfos = new HashSet<PlanItemInfo>();
        try
        {
            collectPlanItemInfos(parentInfos, iterator);
        }
        finally
        {
            iterator.close();
        }
        fPerfMeter.end();
        return parentInfos;
    }

    /**
     * Adds every non-null row; the collection's equality decides whether duplicates are kept, and
     * for the HashSets used here that means by item id.
     */
    private void collectPlanItemInfos(Collection<PlanItemInfo> handles, DataRowIterator<PlanItemInfo> iterator)
        throws TeamRepositoryException
    {
        while (iterator.hasNext())
        {
            PlanItemInfo next = iterator.next();
            if (next != null)
            {
                handles.add(next);
            }
        }
    }

    /**
     * Builds infos for every plan item with the full WorkItemInfo selector, then attaches the
     * parents.
     */
    public WorkItemInfo[] fetchPlannedItems() throws TeamRepositoryException {
        ItemMap<IWorkItemHandle, WorkItemInfo> infos = fetchWorkItemInfo();
        WorkItemInfo[] result = completeWorkItemInfos(infos);
        return result;
    }

	/**
	 * completeParents can add auxiliary parent infos to the map, so the returned array can be
	 * longer than the query result.
	 */
	private WorkItemInfo[] completeWorkItemInfos(ItemMap<IWorkItemHandle, WorkItemInfo> infos) throws TeamRepositoryException {
		completeParents(infos, getProcessArea().getProjectArea());
        return (WorkItemInfo[]) infos.values().toArray(new WorkItemInfo[infos.size()]);
	}
    
    /**
     * Keyed by handle; the iterator is closed even when reading a row fails.
     */
    private ItemMap<IWorkItemHandle, WorkItemInfo> fetchWorkItemInfo() throws TeamRepositoryException {
		ItemMap<IWorkItemHandle, WorkItemInfo> infos = new ItemHashMap<IWorkItemHandle, WorkItemInfo>();
        WorkItemInfo.Selector selector = new WorkItemInfo.Selector();
        DataRowIterator<WorkItemInfo> iterator = createWorkItemInfoIterator(selector);
        try {
            while (iterator.hasNext()) {
                WorkItemInfo info = iterator.next();
                infos.put(info.getHandle(), info);
            }
            return infos;
        } finally {
            iterator.close();
        }
	}

    /**
     * Identifiers of every work item type in the project area, fetched on each call.
     */
    private Set<String> fetchAllWorkItemTypes() throws TeamRepositoryException
	{
        Set<String> types = new HashSet<String>();
        IWorkItemServer workItemServer = getWorkItemServer();
        IProgressMonitor monitor = new NullProgressMonitor();
        List<IWorkItemType> workItemTypes = workItemServer.findWorkItemTypes(getProjectArea(), monitor);
        for (IWorkItemType type : workItemTypes)
		{
            types.add(type.getIdentifier());
		}
        return types;
	}

    /**
     * Returns an empty iterator when the plan has no categories. Otherwise the selector picks the
     * columns, createWorkItemIteratorPredicate builds the filter while appending values to params,
     * and updatePredicate may narrow it further before the iterator runs the query.
     */
    public <T> DataRowIterator<T> createWorkItemInfoIterator(ISelector<T> selector) throws TeamRepositoryException
    {
        fPerfMeter.begin();
        List<ICategory> teamAreaCategories = fetchTeamAreaCategories();
        if (teamAreaCategories.isEmpty())
        {
            return DataRowIterator.getEmptyIterator();
        }
        // Read from the plan configuration on each call; when true, secondary iterations and
        // categories are treated like primary ones.
        boolean alwaysLoadExecutionItems = alwaysLoadExecutionItems();
        WorkItemQueryModel model = WorkItemQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);
        selector.select(query, model);
        List<Object> params = new LinkedList<Object>();
        IPredicate predicate = createWorkItemIteratorPredicate(alwaysLoadExecutionItems, model, query, params);

        // the update method further restricts the query
        predicate = selector.updatePredicate(predicate, params, model);
        query.filter(predicate);

        fPerfMeter.end();
        return new DataRowIterator<T>(selector, getServerQueryService(), query, params);
    }
    
    /**
     * ANDs the iteration, category and type conditions, leaving out any part that is null. Params
     * are appended in the same order: iteration values, then category values, then all type
     * identifiers. The type condition covers every type of the project area and is added only when
     * the top-level type set is non-empty.
     */
    protected IPredicate createWorkItemIteratorPredicate(boolean alwaysLoadExecutionItems, WorkItemQueryModel model,
        IDataQuery query, List<Object> params) throws TeamRepositoryException
    {
        Set<String> workItemTypes = fetchTopLevelWorkItemTypes();
        IPredicate iterationPredicate = createIterationPredicate(alwaysLoadExecutionItems, model, query, params, workItemTypes);

        IPredicate categoryPredicate = createCategoryPredicate(alwaysLoadExecutionItems, model, query, params, workItemTypes);

        IPredicate predicate = null;
        if( iterationPredicate != null )
            predicate = iterationPredicate;
        if( categoryPredicate != null )
            predicate = predicate != null ? predicate._and(categoryPredicate) : categoryPredicate;

        if (!workItemTypes.isEmpty())
        {
            IPredicate typesPredicate = createAllTypesPredicate(model, query, params);
            predicate = predicate != null ? predicate._and(typesPredicate) : typesPredicate;
        }
        
        return predicate;
    }

    /**
     * With alwaysLoadExecutionItems, secondary iterations are merged into a copy of the primary
     * list, so the cached list stays unchanged, and no type restriction applies. Otherwise
     * secondary iterations are OR-ed and, when top-level types exist, ANDed with a type check
     * before the primary ones are OR-ed on. Example: primary I1, secondary I2 and I3, types t1 and
     * t2 give ((I2 or I3) and type in t1, t2) or I1, with params I2, I3, t1, t2, I1.
     */
    private IPredicate createIterationPredicate(boolean alwaysLoadExecutionItems, WorkItemQueryModel model,
        IDataQuery query, List<Object> params, Set<String> workItemTypes) throws TeamRepositoryException
    {
        ItemList<IIteration> primaryIterations =
            alwaysLoadExecutionItems ? new ItemArrayList<IIteration>(fetchPrimaryIterations()) : fetchPrimaryIterations();
        ItemList<IIteration> secondaryIterations = null;
        if (alwaysLoadExecutionItems)
        {
            primaryIterations.addAll(fetchSecondaryIterations());
            secondaryIterations = ItemCollections.emptyList();
        }
        else
        {
            secondaryIterations = fetchSecondaryIterations();
        }
        IPredicate iterationPredicate = null;
        String customAttributeId = getCustomIterationAttributeId();
        if (secondaryIterations.size() > 0)
        {
            for (IIteration iteration : secondaryIterations)
            {
                // With a custom attribute id, the iteration is matched through a work item
                // extension entry that has that key and the iteration as its value, instead of
                // through the target attribute.
                if (customAttributeId != null)
                {
                    IPredicate tempPredicate = model.itemExtensions().key()._eq(customAttributeId)._and(model.itemExtensions().value()._eq(query.newItemHandleArg()));
                    iterationPredicate = (iterationPredicate == null) ? tempPredicate : iterationPredicate._or(tempPredicate);
                }
                else
                {
                    iterationPredicate = (iterationPredicate == null)
                        ? model.target()._eq(query.newItemHandleArg())
                        : iterationPredicate._or(model.target()._eq(query.newItemHandleArg()));
                }
                params.add(iteration);
            }
            if (!workItemTypes.isEmpty())
            {
                IString[] types = new IString[workItemTypes.size()];
                for (int i = 0; i < types.length; i++)
                {
                    types[i] = query.newStringArg();
                }
                iterationPredicate = iterationPredicate._and(model.workItemType()._in(types));
                params.addAll(workItemTypes);
            }
        }
        for (IIteration iteration : primaryIterations)
        {
            if (customAttributeId != null)
            {
                IPredicate tempPredicate = model.itemExtensions().key()._eq(customAttributeId)._and(model.itemExtensions().value()._eq(query.newItemHandleArg()));
                iterationPredicate = (iterationPredicate == null) ? tempPredicate : iterationPredicate._or(tempPredicate);
            }
            else
            {
                iterationPredicate = (iterationPredicate == null)
                    ? model.target()._eq(query.newItemHandleArg())
                    : iterationPredicate._or(model.target()._eq(query.newItemHandleArg()));
            }
            params.add(iteration);
        }
        // Null when both lists are empty; the caller then leaves the iteration condition out.
        return iterationPredicate;
    }
    
    /**
     * Mirrors createIterationPredicate for categories. Secondary categories use an in-large-list
     * on category ids, which adds no params, optionally ANDed with the type check. Primary
     * categories are OR-ed on as item-handle equalities, or, when execution items always load, as
     * a second in-large-list over the merged copy.
     */
    private IPredicate createCategoryPredicate(boolean alwaysLoadExecutionItems, WorkItemQueryModel model,
        IDataQuery query, List<Object> params, Set<String> workItemTypes) throws TeamRepositoryException
    {
        ItemList<ICategory> primaryCategories =
            alwaysLoadExecutionItems ? new ItemArrayList<ICategory>(fetchPrimaryCategories()) : fetchPrimaryCategories();
        ItemList<ICategory> secondaryCategories = null;
        if (alwaysLoadExecutionItems)
        {
            primaryCategories.addAll(fetchSecondaryCategories());
            secondaryCategories = ItemCollections.emptyList();
        }
        else
        {
            secondaryCategories = fetchSecondaryCategories();
        }
        IPredicate categoryPredicate = null;
        if (secondaryCategories != null && secondaryCategories.size() > 0)
        {
            final Iterator<ICategory> iter = secondaryCategories.iterator();
            categoryPredicate = model.category().itemId()
                ._inLargeList(new IInListValueSource<UUID>()
                {
                    public UUID next() throws TeamRepositoryException
                    {
                        return iter.next().getItemId();
                    }

                    public boolean hasNext() throws TeamRepositoryException
                    {
                        return iter.hasNext();
                    }
                });
            if (!workItemTypes.isEmpty())
            {
                IString[] types = new IString[workItemTypes.size()];
                for (int i = 0; i < types.length; i++)
                {
                    types[i] = query.newStringArg();
                }
                categoryPredicate = categoryPredicate._and(model.workItemType()._in(types));
                params.addAll(workItemTypes);
            }
        }
        if (primaryCategories.size() > 0)
        {
            // Individual equalities are used only for the cached primary list; the merged list in
            // the always-load case goes through the large-list source, which needs no params.
            if (!alwaysLoadExecutionItems)
            {
                for (ICategory category : primaryCategories)
                {
                    IPredicate p = model.category()._eq(query.newItemHandleArg());
                    categoryPredicate = (categoryPredicate != null) ? categoryPredicate._or(p) : p;
                    params.add(category);
                }
            }
            else
            {
                final Iterator<ICategory> iter = primaryCategories.iterator();
                IPredicate p = model.category().itemId()
                    ._inLargeList(new IInListValueSource<UUID>()
                    {
                        public UUID next() throws TeamRepositoryException
                        {
                            return iter.next().getItemId();
                        }

                        public boolean hasNext() throws TeamRepositoryException
                        {
                            return iter.hasNext();
                        }
                    });
                categoryPredicate = (categoryPredicate != null) ? categoryPredicate._or(p) : p;
            }
        }
        return categoryPredicate;
    }

    /**
     * Keeps only those of the given items for which no parent link has the item as its target
     * (when useTargetEndpoint is true) or as its source. One UUID argument is created per info,
     * and the ids are appended in the same iteration order.
     */
    private <T> DataRowIterator<T> createTopLevelWorkItemInfoIterator(ISelector<T> selector, Collection<PlanItemInfo> planItemInfos, boolean useTargetEndpoint) throws TeamRepositoryException
    {
        if (planItemInfos.isEmpty())
        {
            return DataRowIterator.getEmptyIterator();
        }

        WorkItemQueryModel model = WorkItemQueryModel.ROOT;
        IDataQuery query = IDataQuery.FACTORY.newInstance(model);
        selector.select(query, model);
        List<Object> params = new LinkedList<Object>();

        RelationQueryModel linkModel      = RelationQueryModel.ROOT;
        IPredicate parentPredicate  = linkModel.name()._eq("com.ibm.team.workitem.linktype.parentworkitem"); //$NON-NLS-1$
        IField parentItemId = useTargetEndpoint ? linkModel.target().itemId() : linkModel.source().itemId();
        // _exists on the relation model ties the work item id to the chosen link end, restricted
        // to parent links, and _not inverts it.
        IPredicate predicate  = model._exists(linkModel, model.itemId(), parentItemId, parentPredicate)._not();
        
        IUUIDInputArg[] itemHandleArgs = new IUUIDInputArg[planItemInfos.size()];
        for (int i = 0; i < itemHandleArgs.length; i++)
        {
            itemHandleArgs[i] = query.newUUIDArg();
        }
        predicate = predicate._and(model.itemId()._in(itemHandleArgs));
        
        for(PlanItemInfo info : planItemInfos) {
            params.add(info.handle.getItemId());
        }
        
        predicate = selector.updatePredicate(predicate, params, model);
        query.filter(predicate).distinct();

        return new DataRowIterator<T>(selector, getServerQueryService(), query, params);
    }

    public Collection<PlanItemInfo> fetchInitiallyIncludedPlanItems(
    		ResultDTO result, Collection<PlanItemInfo> topLevelItems, Collection<PlanItemInfo> notIncludedItems,
    		GroupIdProviderFactory.IGroupIdProvider groupIdProvider, LinkInfoAttribute linkInfoAttribute) throws TeamRepositoryException {
    	fPerfMeter.begin();
        // Delegates to a TopLevelPlanItemChooser that receives this helper and the same perf
        // meter.
        TopLevelPlanItemChooser itemChooser = new TopLevelPlanItemChooser(this, fPerfMeter);
        Collection<PlanItemInfo> initialItemSet = itemChooser.fetchInitiallyIncludedPlanItems(result, topLevelItems, notIncludedItems, groupIdProvider, linkInfoAttribute);
        fPerfMeter.end();
        return initialItemSet;
    }

    /**
     * Looks up parent links of the given items through the link service, in chunks of at most 2048
     * references. Clearing the subList view removes each chunk from references, so the loop ends
     * once every reference has been sent. The do-while always runs at least once, which suits this
     * case because an empty input returns earlier.
     */
    public Collection<PlanItemInfo> fetchTopLevelPlanItemsNestedInOutplacedItems(Collection<PlanItemInfo> planItemInfos, boolean useTargetEndpoint)
   		throws TeamRepositoryException
    {
    	ArrayList<PlanItemInfo> nestedTopLevelItems = new ArrayList<PlanItemInfo>();
    	if (planItemInfos.isEmpty()) {
    		return nestedTopLevelItems;
    	}

    	ILinkServiceLibrary service =
    		(ILinkServiceLibrary)getService(ILinkService.class).getServiceLibrary(ILinkServiceLibrary.class);

    	IReferenceFactory factory = IReferenceFactory.INSTANCE;
    	List<IReference> references = new ArrayList<IReference>(planItemInfos.size());
    	HashMap<String, PlanItemInfo> uids = new HashMap<String, PlanItemInfo>();
    	for (PlanItemInfo info : planItemInfos) {
    		// The map from UUID string to info lets link ends be matched back to plan items.
    		IItemReference reference = factory.createReferenceToItem(info.handle);
    		uids.put(info.handle.getItemId().getUuidValue(), info);
    		references.add(reference);
    	}

    	String[] linkTypeIds = new String[] { "com.ibm.team.workitem.linktype.parentworkitem" }; //$NON-NLS-1$
    	do {
    		int len = Math.min(references.size(), 2048);
    		List<IReference> chunk = references.subList(0, len);
    		ILinkQueryPage page = useTargetEndpoint
    			? service.findLinksByTarget(linkTypeIds, chunk.toArray(new IReference[chunk.size()]))
    			: service.findLinksBySource(linkTypeIds, chunk.toArray(new IReference[chunk.size()]));

    		chunk.clear();
    		Iterator<ILink> iter =
    				page.<ILink>getAllLinksFromHereOn().iterator();

    		collectNestedTopLevelItems(nestedTopLevelItems, iter, uids, useTargetEndpoint);

    	} while (!references.isEmpty());
    	return nestedTopLevelItems;
    }

    /**
     * For each link, the far end is the source when links were found by target and the target
     * otherwise. When the far end resolves to a work item outside the given set, the info of the
     * near end is added, once per such link; ends that are not work items are ignored.
     */
    private void collectNestedTopLevelItems(ArrayList<PlanItemInfo> nestedTopLevelItems,
    	Iterator<ILink> linkIterator, HashMap<String, PlanItemInfo> uidToPlanItemInfoMap, boolean useTargetEndpoint) {

    	while (linkIterator.hasNext()) {
    		ILink link = linkIterator.next();
    		IReference targetRef = useTargetEndpoint ? link.getSourceRef() : link.getTargetRef();
    		Object resolvedTarget = targetRef.resolve();

			// We only want to detect work items nested in "outside" work items.
			// We will (and should) ignore, for example, files or jobs or builds, etc.
    		if (resolvedTarget instanceof IWorkItemHandle) {
    			IWorkItemHandle targetWorkItemHandle = (IWorkItemHandle)resolvedTarget;
    			if (!uidToPlanItemInfoMap.keySet().contains(targetWorkItemHandle.getItemId().getUuidValue())) {
    				IReference sourceRef = useTargetEndpoint ? link.getTargetRef() : link.getSourceRef();
    				Object resolvedSource = sourceRef.resolve();
    				if (resolvedSource instanceof IWorkItemHandle) {
    					nestedTopLevelItems.add(uidToPlanItemInfoMap.get(((IWorkItemHandle) resolvedSource).getItemId().getUuidValue()));
    				}
    			}
    		}
    	}
    }

    /**
     * Restricts the query to every type of the project area; see fetchAllWorkItemTypes.
     */
    private IPredicate createAllTypesPredicate(WorkItemQueryModel model, IDataQuery query, List<Object> params) throws TeamRepositoryException
    {
        return createTypesPredicate(model, query, params, fetchAllWorkItemTypes());
    }

    /**
     * Creates one string argument per type and appends the identifiers afterwards; their order
     * among themselves does not matter because they all feed the same in-list.
     */
    private IPredicate createTypesPredicate(WorkItemQueryModel model, IDataQuery query, List<Object> params, Set<String> workItemTypes)
    {
        IString[] types = new IString[workItemTypes.size()];
        for (int i = 0; i < types.length; i++)
        {
            types[i] = query.newStringArg();
        }
        params.addAll(workItemTypes);
        return model.workItemType()._in(types);
    }

    /**
     * Reads the always-load flag from the plan configuration for the predicate builders.
     */
    private boolean alwaysLoadExecutionItems() throws TeamRepositoryException
    {
        IStore store = fetchAuxiliaryStore();
        PlanConfigurationStore pcs = new PlanConfigurationStore(store);
        return pcs.getAlwaysLoadExecutionItems();
    }

    /**
     * Depth-first, with each child followed by its own descendants. A child without a deliverable
     * is skipped together with its whole subtree. Example: A with children B (no deliverable,
     * which has child C) and D gives [D].
     */
    protected List<IIteration> getAllChildren(IIteration iteration) throws TeamRepositoryException
    {
    	List<IIteration> result = new ArrayList<IIteration>();
    	IIterationHandle[] childrenHandles = iteration.getChildren();
    	if (childrenHandles.length != 0)
    	{
        	List<IItem> children = fItemStore.fetchItems(Arrays.asList(childrenHandles), IterationSerializable.PROFILE, null);
        	for (IItem child : children) {
                IIteration childIteration = (IIteration)child;
            	if (!childIteration.hasDeliverable()) {
            		continue;
            	}
                result.add(childIteration);
                result.addAll(getAllChildren(childIteration));
            }
    	}
    	return result;
    }

    /**
     * Adds missing ancestors over several rounds. The first step links items already in the map
     * and returns the links whose parent lies outside it; each round fetches those parents, marks
     * them auxiliary, attaches them, and resolves the next level for parents that were not in the
     * map before the round. Example: A is planned, with parent P and grandparent Q unplanned: P is
     * added in round one, Q in round two, and the loop stops when Q has no parent links.
     */
    private void completeParents(ItemMap<IWorkItemHandle, WorkItemInfo> infos, IProjectAreaHandle projectArea)
        throws TeamRepositoryException
        {
            List<LinkInfo> newParents = buildHierachyStructure(infos, projectArea);
            while (!newParents.isEmpty())
            {
                Map<UUID, WorkItemInfo> newParentWorkItems = fetchWorkItemInfos(newParents, LinkMode.TARGET);
                List<WorkItemInfo> parentsNotProcessed = new ArrayList<WorkItemInfo>();
                for (UUID uuid : newParentWorkItems.keySet())
                {
                    // Parents already in the map need no further resolution; only newly fetched
                    // ones get their own parent links resolved in the next round.
                    if (!infos.containsKey(IWorkItem.ITEM_TYPE.createItemHandle(uuid, null)))
                    {
                        parentsNotProcessed.add(newParentWorkItems.get(uuid));
                    }
                }
                for (int i = 0; i < newParents.size(); i++)
                {
                    LinkInfo link = newParents.get(i);
                    WorkItemInfo parent = infos.get(link.getTarget());
                    // A parent not yet in the map is put there only when attaching the child
                    // succeeded, so a rejected duplicate link adds no auxiliary item.
                    boolean parentPresent = parent != null;
                    if (parent == null)
                    {
                        parent = newParentWorkItems.get(link.getTarget().getItemId());
                        if (parent != null)
                        {
                            parent.setAuxiliary(true);
                        }
                    }
                    if (parent != null)
                    {
                        WorkItemInfo child = infos.get(link.getSource());
                        if (child != null && setParentChildRelation(parent, child, infos) && !parentPresent)
                        {
                            infos.put(parent.getHandle(), parent);
                        }
                    }
                }
                if (!parentsNotProcessed.isEmpty())
                {
                    newParents = fWorkItemResolver.resolveParentLinks(parentsNotProcessed, projectArea);
                }
                else
                {
                    newParents = Collections.emptyList();
                }
            }
        }

        /**
         * Applies links whose parent and child are both in the map; links with a parent outside
         * the map are returned to completeParents, and links whose parent is present but whose
         * child is not are dropped.
         */
        private List<LinkInfo> buildHierachyStructure(ItemMap<IWorkItemHandle, WorkItemInfo> current, IProjectAreaHandle projectArea)
            throws TeamRepositoryException
        {
            List<LinkInfo> newParents = new ArrayList<LinkInfo>();
            List<LinkInfo> links = fWorkItemResolver.resolveParentLinks(current.values().toCollection(), projectArea);
            for (LinkInfo linkInfo : links)
            {
                WorkItemInfo parent = current.get(linkInfo.getTarget());
                if (parent != null)
                {
                    WorkItemInfo child = current.get(linkInfo.getSource());
                    if (child != null)
                    {
                        setParentChildRelation(parent, child, current);
                    }
                }
                else
                {
                    newParents.add(linkInfo);
                }
            }
            return newParents;
        }

        /**
         * A child gets only its first parent. When the parent is already in the map a cycle check
         * runs, and a cycle throws WorkItemLinkCycleException with the child's id and plain-text
         * summary. A second link, to the same parent or to a different one, is logged and returns
         * false.
         */
        private boolean setParentChildRelation(WorkItemInfo parent, WorkItemInfo child, ItemMap<IWorkItemHandle, WorkItemInfo> infos) throws TeamRepositoryException
        {
            if (child.getParent() == null)
            {
                // if the parent is part of the current set, we need to check for a cycle, otherwise there can't
                // be one
                if (infos.get(parent.getHandle()) != null
                    && introducesCycle(parent, child, infos.size()))
                {
                    IWorkItem item = (IWorkItem) fItemStore.fetchItem(child.getHandle(), IWorkItem.SMALL_PROFILE.getPropertiesArray(), null);
                    throw new WorkItemLinkCycleException(child.getHandle(), item.getId(), item.getHTMLSummary().getPlainText());
                }
                parent.addChild(child);
                return true;
            }
            // the child already has a parent: report the duplicate or conflicting link

            IWorkItem childItem = (IWorkItem) fItemStore.fetchItem(child.getHandle(), IWorkItem.SMALL_PROFILE.getPropertiesArray(), null);
            IWorkItem parentItem = (IWorkItem) fItemStore.fetchItem(parent.getHandle(), IWorkItem.SMALL_PROFILE.getPropertiesArray(), null);
            if (child.getParent().getHandle().sameItemId(parent.getHandle()))
            {
                APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("AbstractPlanResolveHelper.DuplicateLinkFound"), //$NON-NLS-1$
                    childItem.getId(), new Object[] { parentItem.getId() }));
            }
            else
            {
                APTServicePlugin.getDefault().log(NLS.bind(Messages.getServerString("AbstractPlanResolveHelper.TwoDifferentParentLinks"), //$NON-NLS-1$
                    childItem.getId(), new Object[] { parentItem.getId() }));
            }
            return false;
        }

        /**
         * A cycle is possible only when the child has children of its own and the parent has a
         * parent; otherwise this returns false without walking the chain.
         */
        private boolean introducesCycle(WorkItemInfo parent, WorkItemInfo child, int maxItems)
            throws TeamRepositoryException
        {
            if (child.hasChildren() && parent.getParent() != null)
            {
                return checkCycle(parent, child, maxItems);
            }
            return false;
        }

        /**
         * Walks up from the parent; reaching the child means that attaching it would close a loop.
         * count starts at the map size and drops by one per step, so a chain longer than the map
         * raises the exception instead of looping forever. Example: count 3 allows four upward
         * steps, and if the ancestor reached then is not the child, it throws.
         */
        private boolean checkCycle(WorkItemInfo parent, WorkItemInfo child, int count)
            throws TeamRepositoryException
        {
            while (parent != null)
            {
                if (parent.getHandle().sameItemId(child.getHandle()))
                {
                    return true;
                }
                if (count < 0)
                {
                    IWorkItem childItem = (IWorkItem) fItemStore.fetchItem(child.getHandle(), IWorkItem.SMALL_PROFILE.getPropertiesArray(), null);
                    throw new WorkItemLinkCycleException((IWorkItemHandle) childItem.getItemHandle(), childItem.getId(), childItem.getHTMLSummary().getPlainText());
                }
                parent = parent.getParent();
                count--;
            }
            return false;
        }

        /**
         * Collects the infos returned by a LinkInfoQueries.WorkItemQuery for the given links and
         * mode, keyed by item UUID; completeParents passes LinkMode.TARGET and looks parents up by
         * the UUID of each link target.
         */
        private Map<UUID, WorkItemInfo> fetchWorkItemInfos(List<LinkInfo> links, LinkMode mode)
            throws TeamRepositoryException
        {
            final Map<UUID, WorkItemInfo> result = new HashMap<UUID, WorkItemInfo>();
            new LinkInfoQueries.WorkItemQuery(mode)
                {
                    @Override
                    protected void accept(WorkItemInfo info)
                    {
                        result.put(info.getHandle().getItemId(), info);
                    }
                }.execute(getAuditableServer(), links);
            return result;
        }

    /**
     * fCurrentIterations comes from the process item resolver, while the relevant list is matched
     * against the process service's current iterations. The development line's top-level
     * iterations are scanned in order, each followed by its own children.
     */
    private void doFetchIterations() throws TeamRepositoryException
    {
        IProcessServerService processService = getProcessServerService();
        IDevelopmentLine developmentLine = fetchDevelopmentLine();
        IIteration[] currentIterations = processService.getCurrentIterations(developmentLine);

        // current iterations of the development line
        fCurrentIterations = new ArrayList<IIteration>();
        fCurrentIterations.addAll(fProcessItemResolver.fetchCurrentIterations(developmentLine).toCollection());

        // relevant iterations = the current iterations and the non-archived ones following them
        fRelevantIterations = new ArrayList<IIteration>();
        IIterationHandle[] projectPhaseHandles = developmentLine.getIterations();
        List<IItem> projectPhases = fItemStore.fetchItems(Arrays.asList(projectPhaseHandles), IterationSerializable.PROFILE, null);
        boolean foundCurrentProjectPhase = false;
        for (IItem projectPhase : projectPhases)
        {
            // The phase flag carries across all top-level iterations, while the milestone flag
            // restarts for each phase. Example: phases P1, P2 (current) and P3 give P2 and, if not
            // archived, P3; children of P3 are added only from a child that is itself current
            // onward.
            foundCurrentProjectPhase = doFilterIteration(currentIterations, fRelevantIterations, (IIteration)projectPhase, foundCurrentProjectPhase);

            List<IItem> milestones = fItemStore.fetchItems(Arrays.asList(((IIteration) projectPhase).getChildren()), IterationSerializable.PROFILE, null);
            boolean foundCurrentMilestone = false;
            for (IItem milestone : milestones)
            {
                foundCurrentMilestone = doFilterIteration(currentIterations, fRelevantIterations, (IIteration)milestone, foundCurrentMilestone);
            }
        }
    }

    /**
     * Before a current iteration has been seen, adds only an iteration that matches one of the
     * current ones and sets the flag; afterwards adds every non-archived iteration.
     */
    private boolean doFilterIteration(IIteration currentIterations[], List<IIteration> relevantIterations, IIteration iteration, boolean foundCurrent)
    {
        if (!foundCurrent)
        {
            for (int i = 0; i < currentIterations.length; i++)
            {
                if (iteration.sameItemId(currentIterations[i]))
                {
                    relevantIterations.add(iteration);
                    foundCurrent = true;
                }
            }
        }
        else if (!iteration.isArchived())
        {
            relevantIterations.add(iteration);
        }
        return foundCurrent;
    }

    private void doFetchSharedPlanModes() throws TeamRepositoryException
    {
        // The two owner arguments take the process area and the authenticated contributor, and the
        // two plan arguments take this plan's UUID string and its plan type id, so modes owned by
        // either and attached to either will match. Complete items are fetched only when the query
        // found handles.
        List<Object> parameters = Arrays.asList(getProcessArea(), getAuthenticatedContributor(), getPlanRecord().getItemId().getUuidValue(), getPlanRecord().getPlanType());
        SharedPlanModeQueryModel model = SharedPlanModeQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IPredicate ownerPredicate = model.owner()._in(new IItemHandleInputArg[] { query.newItemHandleArg(), query.newItemHandleArg() });
        IPredicate planPredicate = model.plan()._in(new IString[] { query.newStringArg(), query.newStringArg() });
        IPredicate filter = ownerPredicate._and(planPredicate);
        query.filter(filter);

        List<ISharedPlanModeHandle> handles = getAuditableServer().getItemQueryIterator(query, parameters.toArray(), null, null).toList(null);
        List<ISharedPlanMode> result = new ArrayList<ISharedPlanMode>();
        if (handles.size() > 0)
        {
            List<IItem> items = fItemStore.fetchCompleteItems(handles, null);
            for (IItem item : items)
            {
                result.add((ISharedPlanMode) item);
            }
        }
        fSharedPlanModes = result;
    }

    // the following abstract methods are used for service lookups
    @Override
    public abstract <T> T getService(Class<T> class1);

    /**
     * Used as one of the owners when querying shared plan modes.
     */
    public abstract IContributorHandle getAuthenticatedContributor();

    /**
     * Each accessor below looks up its service through getService on every call.
     */
    protected IAuditableServer getAuditableServer()
    {
        return getService(IAuditableServer.class);
    }

    protected IProcessServerService getProcessServerService()
    {
        return getService(IProcessServerService.class);
    }

    protected IWorkItemServer getWorkItemServer()
    {
        return getService(IWorkItemServer.class);
    }

    protected IIterationPlanService getIterationPlanService()
    {
        return getService(IIterationPlanService.class);
    }

    protected ILinkService getLinkService()
    {
        return getService(ILinkService.class);
    }

    protected IServerQueryService getServerQueryService()
    {
        return getService(IServerQueryService.class);
    }

    /**
     * Fetches through the repository item service directly, not through the planning item store.
     */
    protected IItem fetchState(IAuditableHandle itemStateHandle, String[] properties) throws TeamRepositoryException {
    	return getService(IRepositoryItemService.class).fetchState(itemStateHandle, properties);
    }

    protected IAuditable[] fetchStates(IAuditableHandle[] itemStateHandles, String[] properties) throws TeamRepositoryException {
    	return getService(IRepositoryItemService.class).fetchStates(itemStateHandles, properties);
    }

}
