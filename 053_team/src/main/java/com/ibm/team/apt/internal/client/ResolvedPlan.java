/*
 * Builds an abstract plan root from work items and their related repository items (contributors,
 * categories, iterations, development lines, process areas, work item types). These are kept in
 * handle-keyed maps, and PlanItem children are created from them. The constructor seeds the maps
 * and registers the built-in attributes. The reference-counted connect() fetches profile, working
 * copy managers, null values, workflow infos and types, then registers listeners and plan checks
 * before calling the subclass doConnect; the last disconnect() tears this down. Changes are
 * grouped in a shared, reference-counted PlanDeltaBuilder: nested
 * connectDeltaBuilder/disconnectDeltaBuilder pairs share one builder, and the outermost close
 * propagates dependent-attribute changes and fires a single event. Listener callbacks act only
 * while connected and for work items that are not marked ignored.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.APTCommon;
import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.internal.client.planchecker.CheckerReport;
import com.ibm.team.apt.internal.client.planchecker.IPlanCheckReportAcceptor;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckEngine;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.resource.IContributorInfo;
import com.ibm.team.apt.internal.client.resource.IResourcePlanningListener;
import com.ibm.team.apt.internal.client.resource.ProjectWorkEnvironment;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningEvent;
import com.ibm.team.apt.internal.client.resource.ResourcePlanningManager;
import com.ibm.team.apt.internal.client.teamload.LoadInformation;
import com.ibm.team.apt.internal.client.util.IDeferredResolveListener;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IProblemDescription;
import com.ibm.team.apt.internal.common.process.AuditablePlanningItemStore;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.common.util.IEventCondition;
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
import com.ibm.team.apt.internal.common.util.LinkedItemHashMap;
import com.ibm.team.apt.internal.common.util.PlanRunnable;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateListener;
import com.ibm.team.foundation.rcp.core.readstate.IReadStateManager;
import com.ibm.team.foundation.rcp.core.readstate.ReadStateChangeEvent;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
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
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IReconcileReport;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemListener;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.IWorkingCopyListener;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkingCopyEvent;
import com.ibm.team.workitem.client.internal.WorkItemClient;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.internal.WorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItemAttributes;
import com.ibm.team.workitem.common.internal.model.WorkItemType;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.internal.workflow.WorkflowManager;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public abstract class ResolvedPlan extends PlanElement {
    /**
     * Plan-level attribute identifier; createAttributes registers it as a reflective attribute on
     * ResolvedPlan with no getter, no setter and value type Void.
     */
    public static final IPlanningAttributeIdentifier RESOURCE_PLANNING = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planmodel.resourcePlanning"); //$NON-NLS-1$
    /**
     * Plan-level attribute identifier; createAttributes registers it with a getter only, so it
     * exposes getReferenceTime() and cannot be set through the attribute registry.
     */
    public static final IPlanningAttributeIdentifier REFERENCE_TIME = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planmodel.referenceTime"); //$NON-NLS-1$

    /**
     * Plan element listeners notified by fireEvent; created with identity comparison, so
     * registering the same listener object twice keeps a single entry.
     */
    private ListenerList fListeners;
    private IItemResolveService fResolveService;
    /**
     * Number of active connections: connect and runConnected increment it, disconnect decrements
     * it, and the real setup and teardown happen only at the 0 to 1 and 1 to 0 transitions. It is
     * volatile because isConnected, waitForDisconnect, fireEvent and the listeners read it without
     * holding the plan's monitor.
     */
    private volatile int fConnectCounter;

    /**
     * Guards fDeltaBuilderCounter and fDeltaBuilder; this is a separate lock from the plan's own
     * monitor used by connect and disconnect.
     */
    private final Object fDeltaBuilderLock = new Object();
    /**
     * Nesting depth of open delta builder scopes; fDeltaBuilder is non-null only while this is
     * greater than zero.
     */
    private volatile int fDeltaBuilderCounter;
    private PlanDeltaBuilder fDeltaBuilder;

    /**
     * Resolved work items keyed by handle, in insertion order; filled by addResolvedWorkItem and
     * cleared by disconnect or child removal.
     */
    private ItemMap<IWorkItemHandle, IWorkItem> fWorkItemMap = ItemAwareMap.map(CMode.CURRENT_HANDLEONLY, new LinkedHashMap<IWorkItemHandle, IWorkItem>());
    /**
     * Maps each work item handle to the plan item currently representing it; entries are added in
     * doChildAdded and removed in doChildRemoved, except while the delta builder reports a move.
     */
    private ItemMap<IWorkItemHandle, PlanItem> fWorkItem2PlanItem = ItemAwareMap.map(CMode.CURRENT_HANDLEONLY, new ConcurrentHashMap<IWorkItemHandle, PlanItem>());
    /**
     * Lazily created holder for non-draft plan items that were removed while dirty; their working
     * copies stay connected and count as dirty until disconnectRemovedPlanItems disconnects them
     * and resets this to null.
     */
    private ItemMap<IWorkItemHandle, PlanItem> fRemovedWorkItems;
    /**
     * Per-handle ignore counter maintained by setWorkItemIgnored; listener callbacks skip a work
     * item while its count is above zero. Access is synchronized on the map itself.
     */
    private ItemMap<IWorkItemHandle, Integer> fIgnoredWorkItems = new ItemHashMap<IWorkItemHandle, Integer>(CMode.CURRENT_HANDLEONLY);

    /**
     * Contributors that can own plan items; every entry is also put into fAllContributors by
     * addResolvedOwner.
     */
    private ItemMap<IContributorHandle, IContributor> fOwners = ItemAwareMap.map(CMode.CURRENT_HANDLEONLY, new ConcurrentHashMap<IContributorHandle, IContributor>());
    /**
     * All contributors known to the plan, owners and creators alike; backs getResolvedContributor
     * and the contributor value sets.
     */
    private ItemMap<IContributorHandle, IContributor> fAllContributors = ItemAwareMap.map(CMode.CURRENT_HANDLEONLY, new ConcurrentHashMap<IContributorHandle, IContributor>());
    private ItemMap<ICategoryHandle, ICategory> fCategoriesMap = new ItemHashMap<ICategoryHandle, ICategory>(CMode.CURRENT_HANDLEONLY);
    /**
     * Iterations keyed by handle; the linked map keeps the order in which they were added.
     */
    private ItemMap<IIterationHandle, IIteration> fIntervalMap = (ItemMap<IIterationHandle, IIteration>) new LinkedItemHashMap<IIterationHandle, IIteration>(CMode.CURRENT_HANDLEONLY);
    private ItemMap<IDevelopmentLineHandle, IDevelopmentLine> fDevelopmentLineMap = new ItemHashMap<IDevelopmentLineHandle, IDevelopmentLine>(CMode.CURRENT_HANDLEONLY);
    /**
     * Iteration hierarchy for each resolved development line, fetched once per line during
     * connect.
     */
    private ItemMap<IDevelopmentLineHandle, IterationHierarchy> fDevelopmentLineIterations = new ItemHashMap<IDevelopmentLineHandle, IterationHierarchy>(CMode.CURRENT_HANDLEONLY);
    private ItemMap<IProcessAreaHandle, IProcessArea> fProcessAreaMap = new ItemHashMap<IProcessAreaHandle, IProcessArea>(CMode.CURRENT_HANDLEONLY);

    /**
     * Transport objects handed to the constructor; connect converts each one into a work item with
     * doConnectWorkItem and passes the whole list to processItems.
     */
    private List<? extends Object> fWorkItemTransportObjects;

    /**
     * Null value of the owner attribute, fetched during connect and registered as an owner so
     * unassigned items have a contributor to point to.
     */
    private IContributor fNullOwner;
    /**
     * Null value of the category attribute, fetched during connect; it serves as the null value of
     * the category attribute's value set.
     */
    private ICategory fUnassignedCategory;
    private IAttribute fOwnerAttribute;
    private IAttribute fWorkItemTypeAttribute;
    private ICombinedWorkflowInfos fCombinedWorkflowInfos;
    /**
     * Working copy manager created with false in connect; it receives the work item and working
     * copy listeners, and plan item working copies are connected to it.
     */
    private IWorkItemWorkingCopyManager fReadWorkingCopyManager;
    /**
     * Working copy manager created with true in connect; createNewPlanItem creates new work items
     * through it, and getWorkingCopyManager(false) returns it.
     */
    private IWorkItemWorkingCopyManager fWriteWorkingCopyManager;
    private WorkItemListener fWorkItemListener;
    private ResourcePlanningManager fResourcePlanningManager;
    private IResourcePlanningListener fResourcePlanningListener;
    private ProjectWorkEnvironment fProjectWorkEnvironment;
    private EstimateOutputFormat fEstimateOutputFormat = EstimateOutputFormat.Mixed;
    private IReadStateManager fReadStateManager;
    private ReadStateListener fReadStateListener;
    private PlanCheckEngine fPlanChecker;
    private PlanCheckReport fReport;
    /**
     * Initialised to the construction time; subclasses may replace it through setReferenceTime.
     */
    private Date fReferenceTime;
    private ItemProfile<IWorkItem> fWorkItemProfile;
    private PlanAttributeRegistry fAttributeRegistry = new PlanAttributeRegistry();
    /**
     * Reverse dependency index built in connect: for each attribute id, the scriptable attributes
     * that list it as a dependency. processCustomAttributeChanges uses it to find which attributes
     * must react to a change.
     */
    private Map<IPlanningAttributeIdentifier, Collection<ScriptableAttribute>> fAttributeDependencies;
    /**
     * Every work item type of the project area keyed by identifier; getResolvedWorkItemType adds
     * placeholder types for unknown identifiers.
     */
    private Map<String, IWorkItemType> fAllWorkItemTypes;
    /**
     * Types available in at least one team member area, ordered by identifier; the first entry is
     * the default type.
     */
    private List<IWorkItemType> fAvailableWorkItemTypes;
    protected final DurationSupport fDurationSupport;
    private final Collection<PlanCheck> fPlanChecks;
    private Set<String> fTopLevelWorkItemTypes;

    /**
     * Seeds the lookup maps in a fixed order: categories, owners (which also become contributors),
     * creators (contributors only), iterations, then development lines. Work items are only stored
     * here; they are not connected until connect() is called.
     */
    public ResolvedPlan(List<? extends Object> workItemTransportObjects, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, Collection<IPlanningAttribute<?, ?>> planningAttributes, Collection<PlanCheck> planChecks, Collection<? extends IContributor> owners, Collection<? extends IContributor> creators, Collection<? extends IDevelopmentLine> allDevelopmentLines,
            Collection<? extends ICategory> allCategories, Collection<? extends IIteration> allIntervals, DurationSupport durationSupport,
            Set<String> topLevelWorkItemTypes) {
        super(true);
        fPlanChecks = planChecks;

        fListeners = new ListenerList(ListenerList.IDENTITY);

        for (ICategory category : allCategories) {
            addResolvedCategory(category);
        }

        for (IContributor owner : owners) {
            addResolvedOwner(owner);
        }

        for (IContributor creator : creators) {
            addResolvedContributor(creator);
        }

        for (IIteration interval : allIntervals) {
            addResolvedIteration(interval);
        }

        for (IDevelopmentLine developmentLine : allDevelopmentLines) {
            addResolvedDevelopmentLine(developmentLine);
        }

        fWorkItemTransportObjects = workItemTransportObjects;
        // Reference time starts as the moment the plan object is created.
        fReferenceTime = new Date(System.currentTimeMillis()); 

        fDurationSupport = durationSupport;
        fTopLevelWorkItemTypes = topLevelWorkItemTypes;

        // Built-in attributes are registered first and the caller's planning attributes after
        // them, into the same registry.
        createAttributes(attributeDescriptors);
        for (IPlanningAttribute<?, ?> planningAttribute : planningAttributes) {
            fAttributeRegistry.registerAttribute(planningAttribute);
        }
    }

    public abstract ITeamRepository getTeamRepository();

    /**
     * Only the first caller (counter 0) performs the setup below; later callers just increment the
     * counter. If any step throws, the increment at the end is skipped, so the counter stays at 0
     * and the next connect starts over.
     */
    public synchronized void connect(IProgressMonitor monitor) throws TeamRepositoryException {
        if (fConnectCounter == 0) {
            IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(getTeamRepository());
            IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(getTeamRepository());
            IIterationPlanClient planningClient = PlanningClientPlugin.getIterationPlanClient(getTeamRepository());
            IPlanningItemStore.IPlanningProcessStore processStore = new AuditablePlanningItemStore(auditableClient).getProcessStore(getProjectAreaHandle(), new SubProgressMonitor(monitor, 1));
            // The work item profile must be loaded before any work item is added, because
            // addResolvedWorkItem asserts that each work item matches it.
            fWorkItemProfile = APTCommon.getPlanningWorkItemProfile(planningClient, processStore, new SubProgressMonitor(monitor, 1));

            // compute attribute dependencies
            fAttributeDependencies = new HashMap<IPlanningAttributeIdentifier, Collection<ScriptableAttribute>>();
            // Builds the reverse dependency index: if scriptable attribute S depends on A and B,
            // the map ends up with A -> {S} and B -> {S}. A later change to A then makes S react,
            // provided S is prepared.
            for (IPlanningAttribute<?, ?> planningAttribute : fAttributeRegistry.getAllAttributes()) {
                if (planningAttribute instanceof ScriptableAttribute) {
                    Collection<IPlanningAttributeIdentifier> dependantAttributes = ((ScriptableAttribute) planningAttribute).getDependantAttributes();
                    for (IPlanningAttributeIdentifier attributeId : dependantAttributes) {
                        Collection<ScriptableAttribute> attributes = fAttributeDependencies.get(attributeId);
                        if (attributes == null) {
                            attributes = new HashSet<ScriptableAttribute>();
                            fAttributeDependencies.put(attributeId, attributes);
                        }
                        attributes.add((ScriptableAttribute) planningAttribute);
                    }
                }
            }
            
            // Both working copy managers are named after the plan; they are disposed together in
            // disconnect.
            fReadWorkingCopyManager = (IWorkItemWorkingCopyManager) workItemClient.createWorkingCopyManager(getName(), false);
            fWriteWorkingCopyManager = (IWorkItemWorkingCopyManager) workItemClient.createWorkingCopyManager(getName(), true);

            // Total work: one unit per transport object, one per development line, plus fixed
            // units for the remaining fetches.
            monitor.beginTask("", fWorkItemTransportObjects.size() + fDevelopmentLineMap.size() + 3 + 8); //$NON-NLS-1$

            long start = System.currentTimeMillis();
            // Each transport object is turned into a work item by the subclass through the read
            // manager and then recorded in fWorkItemMap.
            for (Object resolvedWorkItem : fWorkItemTransportObjects) {
                addResolvedWorkItem(doConnectWorkItem(fReadWorkingCopyManager, resolvedWorkItem, new SubProgressMonitor(monitor, 1)));
            }
            if (IterationPlanClient.TRACE_FETCH_ITERATION_PLAN) {
                System.out.println("    >> connecting working copies: " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            start = System.currentTimeMillis();

            fEstimateOutputFormat = ((IterationPlanClient) planningClient).fetchEstimateOutputFormat(getProjectAreaHandle(), new SubProgressMonitor(monitor, 1));
            fWorkItemTypeAttribute = workItemClient.findAttribute(getProjectAreaHandle(), IWorkItem.TYPE_PROPERTY, new SubProgressMonitor(monitor, 1));
            IAttribute categoryAttribute = workItemClient.findAttribute(getProjectAreaHandle(), IWorkItem.CATEGORY_PROPERTY, new SubProgressMonitor(monitor, 1));
            // The category attribute's null value becomes the unassigned category used by the
            // category value set.
            fUnassignedCategory = (ICategory) categoryAttribute.getNullValue(auditableClient, new SubProgressMonitor(monitor, 1));
            fOwnerAttribute = workItemClient.findAttribute(getProjectAreaHandle(), IWorkItem.OWNER_PROPERTY, new SubProgressMonitor(monitor, 1));
            fNullOwner = (IContributor) fOwnerAttribute.getNullValue(auditableClient);
            // Registering the null owner makes it appear in getOwners and getResolvedContributors
            // like any other contributor.
            addResolvedOwner(fNullOwner);
            fCombinedWorkflowInfos = workItemClient.findCachedCombinedWorkflowInfos(getProjectAreaHandle());
            // The cached workflow infos are used unless they are missing or contain only built-in
            // workflows; in either case they are fetched from the server.
            if (fCombinedWorkflowInfos == null || WorkflowManager.containsOnlyBuiltinWorkflows(fCombinedWorkflowInfos)) {
                fCombinedWorkflowInfos = workItemClient.findCombinedWorkflowInfos(getProjectAreaHandle(), new SubProgressMonitor(monitor, 1));
            }

            if (IterationPlanClient.TRACE_FETCH_ITERATION_PLAN) {
                System.out.println("    >> getting null values: " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
            }

            // Fills fDevelopmentLineIterations, which getRelatedIterations and
            // getDevelopmentLineIterationHierarchy read later.
            for (IDevelopmentLine developmentLine : fDevelopmentLineMap.values()) {
                fDevelopmentLineIterations.put(developmentLine, Iterations.fetchIterationHierarchy(developmentLine, auditableClient, SubMonitor.convert(monitor, 1)));
            }

            // Subclass processing runs after all maps, null values and hierarchies are ready, and
            // before any change listener is registered.
            processItems(fWorkItemTransportObjects);

            // One listener object receives work item attribute events, working copy events and
            // shared item changes; disconnect removes it from all three sources.
            fWorkItemListener = new WorkItemListener();
            fReadWorkingCopyManager.addWorkItemListener(fWorkItemListener);
            fReadWorkingCopyManager.addWorkingCopyListener(fWorkItemListener);

            fResourcePlanningManager = PlanningClientPlugin.getResourcePlanningManager(getTeamRepository());
            fResourcePlanningListener = new ResourcePlanningListener();
            fResourcePlanningManager.addResourceListener(fResourcePlanningListener);
            fProjectWorkEnvironment = fResourcePlanningManager.getProjectWorkEnvironment(getProjectAreaHandle(), true, new SubProgressMonitor(monitor, 1));

            IItemManager itemManager = getTeamRepository().itemManager();
            itemManager.addItemChangeListener(IWorkItem.ITEM_TYPE, fWorkItemListener);

            fReadStateManager = IReadStateManager.DEFAULT;
            fReadStateListener = new ReadStateListener();
            fReadStateManager.addListener(fReadStateListener);

            // Cached work item types are preferred; the server is queried only when no cached list
            // exists.
            List<IWorkItemType> workItemTypes = ((WorkItemClient) workItemClient).findCachedWorkItemTypes(getProjectAreaHandle());
            if (workItemTypes == null) {
                workItemTypes = ((WorkItemCommon) workItemClient).findWorkItemTypes(getProjectAreaHandle(), new  SubProgressMonitor(monitor, 1));
            }
            fAllWorkItemTypes = new HashMap<String, IWorkItemType>();
            for (IWorkItemType workItemType : workItemTypes) {
                fAllWorkItemTypes.put(workItemType.getIdentifier(), workItemType);
            }

            fAvailableWorkItemTypes = new ArrayList<IWorkItemType>();
            // Collects types from every team member area into a TreeMap keyed by identifier. A
            // type offered by several areas is stored once and the result is sorted, so with areas
            // offering {task, defect} and {defect, story} the list becomes defect, story, task.
            // Identifiers unknown to fAllWorkItemTypes are skipped.
            Map<String, IWorkItemType> map = new TreeMap<String, IWorkItemType>();
            ItemCollection<IProcessArea> teamMemberAreas = getTeamMemberAreas();
            for (IProcessArea teamMemberArea : teamMemberAreas) {
                String[] identifiers = ((WorkItemClient) workItemClient).findCachedAvailableWorkItemTypes(teamMemberArea);
                if (identifiers == null) {
                    identifiers = ((WorkItemCommon) workItemClient).findAvailableWorkItemTypes(teamMemberArea, null, new SubProgressMonitor(monitor, 1));
                }
                for (String identifier : identifiers) {
                    IWorkItemType workItemType = fAllWorkItemTypes.get(identifier);
                    if (workItemType != null) {
                        map.put(workItemType.getIdentifier(), workItemType);
                    }
                }
            }
            for (IWorkItemType type : map.values()) {
                fAvailableWorkItemTypes.add(type);
            }

            // Receives each new checker report and swaps it in inside a delta builder scope, so
            // the report change reaches listeners as part of a plan delta. The builder sees the
            // old and new report before empty reports are pruned from the new one.
            fPlanChecker = new PlanCheckEngine(this, new IPlanCheckReportAcceptor() {
                public void accept(PlanCheckReport newReport) {
                    try {
                        PlanDeltaBuilder builder = connectDeltaBuilder();
                        builder.planCheckerChanged(fReport, newReport);
                        newReport.removeEmptyReports();
                        fReport = newReport;
                    } finally {
                        disconnectDeltaBuilder();
                    }
                }
            });
            // Each configured check is initialised against this plan before being added to the
            // engine.
            for (PlanCheck check : fPlanChecks) {
                check.initialize(this, new SubProgressMonitor(monitor, 1));
                fPlanChecker.addCheck(check);
            }

            // The subclass hook runs last, after listeners and the checker are in place.
            doConnect(monitor);
        }
        fConnectCounter++;
    }

    /**
     * Real teardown happens only when the last connection is released. The checker is cancelled
     * and all listeners are unregistered before the subclass hook runs and the children and maps
     * are cleared. The working copy managers are disposed at the very end.
     */
    public synchronized void disconnect() {
        if (fConnectCounter == 1) {
            fPlanChecker.cancel();

            fReadWorkingCopyManager.removeWorkingCopyListener(fWorkItemListener);
            fReadWorkingCopyManager.removeWorkItemListener(fWorkItemListener);
            IItemManager itemManager = getTeamRepository().itemManager();
            itemManager.purgeItemChangeListener(fWorkItemListener);
            fWorkItemListener = null;
            fReadStateManager.removeListener(fReadStateListener);
            fReadStateListener = null;
            fReadStateManager = null;
            fResourcePlanningManager.removeResourceListener(fResourcePlanningListener);
            fResourcePlanningListener = null;
            fResourcePlanningManager = null;

            doDisconnect();
            // Each plan item gives up write ability and is told whether it was dirty at that
            // moment.
            for (PlanItem planItem : getAllPlanItems()) {
                planItem.removeWriteAbility(planItem.isDirty());
            }

            clearChildren();
            fWorkItem2PlanItem.clear();
            fWorkItemMap.clear();
            fPlanChecker.dispose();
            fReadWorkingCopyManager.dispose();
            fWriteWorkingCopyManager.dispose();
        }
        fConnectCounter--;
    }

    /**
     * Attributes already prepared for this plan; entries are never removed except for the registry
     * lookup case in prepare.
     */
    private Set<IPlanningAttributeIdentifier> fPreparedAttributes = new HashSet<IPlanningAttributeIdentifier>();
    /**
     * Returns true when every given attribute has been prepared; an empty collection yields true.
     */
    public boolean isPrepared(Collection<? extends IPlanningAttributeIdentifier> attributes) {
        return fPreparedAttributes.containsAll(attributes);
    }
    /**
     * Works on a copy, drops attributes that are already prepared, and marks the rest as prepared
     * before doing any work. Because of this, a dependency cycle between scriptable attributes
     * ends instead of recursing forever. Scriptable attributes first prepare the attributes they
     * depend on. Attribute objects are initialised for the element. A bare identifier is looked up
     * in the registry and prepared through its attribute.
     */
    public synchronized void prepare(final PlanElement element, Collection<? extends IPlanningAttributeIdentifier> attributes, IProgressMonitor monitor) throws TeamRepositoryException {
        attributes = new ArrayList<IPlanningAttributeIdentifier>(attributes);
        attributes.removeAll(fPreparedAttributes);
        if (attributes.isEmpty()) return;
        fPreparedAttributes.addAll(attributes);
        SubMonitor progress = SubMonitor.convert(monitor, Messages.ResolvedPlan_MONITOR_LOAD_ADDITIONAL_DATA, attributes.size());
        for (IPlanningAttributeIdentifier identifier : attributes) {
            if (identifier instanceof ScriptableAttribute) {
                Collection<IPlanningAttributeIdentifier> dependant = ((ScriptableAttribute) identifier).getDependantAttributes();
                List<IPlanningAttribute<?, ?>> dependantAttributes = Collections2.map(new ArrayList<IPlanningAttributeIdentifier>(dependant), new Collections2.IMapping<IPlanningAttributeIdentifier, IPlanningAttribute<?, ?>>() {
                    public IPlanningAttribute<?, ?> map(IPlanningAttributeIdentifier element) {
                        return getAttributeRegistry().getAttribute(element);
                    }
                }, true);
                prepare(element, dependantAttributes, progress.newChild(1));
            }
            if (identifier instanceof IPlanningAttribute<?, ?>) {
                ((IPlanningAttribute<?,?>) identifier).initialize(element, progress.newChild(1));
            } else {
                @SuppressWarnings("rawtypes") IPlanningAttribute<?, ?> attribute = getAttributeRegistry().getAttribute(identifier);
                if (attribute != null) {
                	// The looked-up attribute is removed from the prepared set in case it is
                	// recorded there already, so the recursive call does not filter it out as
                	// done.
                	fPreparedAttributes.remove(attribute);
                	prepare(element, Arrays.asList(attribute), progress.newChild(1));
                }
            }
        }
        // monitor.done() is called only when a monitor was passed in.
        if (monitor != null) monitor.done();
    }

    /**
     * Borrows a connection only if the plan is already connected, so the plan cannot be torn down
     * while the code runs. The finally clause releases it through disconnect, which performs the
     * teardown if this was the last reference. Returns false without running the code when the
     * plan is not connected.
     */
    public <E extends Exception> boolean runConnected(PlanRunnable<E> code) throws E {
        synchronized (this) {
            if (!isConnected())
                return false;
            fConnectCounter++;
        }
        try {
            code.run();
        } finally {
            disconnect();
        }
        return true;
    }

    /**
     * Polls the connect counter up to 50 times, 100 ms apart (about five seconds in total);
     * interruptions are swallowed. Returns whether the counter reached zero.
     */
    public boolean waitForDisconnect(IProgressMonitor monitor) {
        int retries = 50;
        monitor.beginTask("", retries); //$NON-NLS-1$
        try {
            while (fConnectCounter > 0 && retries-- > 0) {
                try {
                    Thread.sleep((long) 100);
                } catch (InterruptedException e) {
                }
                monitor.worked(1);
            }
        } finally {
            monitor.done();
        }
        if (fConnectCounter == 0)
            return true;
        return false;
    }

    public boolean isConnected() {
        if (fConnectCounter > 0)
            return true;
        return false;
    }

    public void setItemResolveService(IItemResolveService service) {
        this.fResolveService = service;
    }

    public void addListener(IPlanElementListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(IPlanElementListener listener) {
        fListeners.remove(listener);
    }

    /**
     * The first caller creates a fresh builder and nested callers get the same instance. Every
     * call must be paired with disconnectDeltaBuilder, normally in a finally block, or no event is
     * ever fired.
     */
    public PlanDeltaBuilder connectDeltaBuilder() {
        synchronized (fDeltaBuilderLock) {
            Assert.isTrue(fDeltaBuilderCounter >= 0);
            if (fDeltaBuilderCounter == 0) {
                fDeltaBuilder = new PlanDeltaBuilder(this);
            }
            fDeltaBuilderCounter++;
            return fDeltaBuilder;
        }
    }

    /**
     * Only the outermost close (counter 1) runs dependent-attribute propagation, still under the
     * lock, and detaches the builder. The counter is decremented in finally even if propagation
     * throws. The event and the post notifications are dispatched outside the lock, so listeners
     * may open a new scope, which creates a new builder. An empty builder fires no event but still
     * runs its post notifications.
     */
    public void disconnectDeltaBuilder() {
        PlanDeltaBuilder builder = null;
        synchronized (fDeltaBuilderLock) {
            Assert.isTrue(fDeltaBuilderCounter > 0);
            try {
                if (fDeltaBuilderCounter == 1) {
                    builder = fDeltaBuilder;
                    processCustomAttributeChanges(builder);
                    fDeltaBuilder = null;
                }
            } finally {
                fDeltaBuilderCounter--;
            }
        }
        if (builder != null) {
            if (!builder.isEmpty()) {
                fireEvent(builder.getEvent());
            }
            builder.sendPostNotifications();
        }
    }

    /**
     * Repeats rounds until no dependent attribute reacts, with at most 100 rounds. Each round
     * considers only attribute deltas whose generation equals the value newGeneration() returned
     * for that round. Every prepared scriptable attribute that depends on a changed attribute is
     * notified through changed(), which can record further deltas. For example, with T depending
     * on S and S on A, a change to A notifies S, and a delta recorded for S can then reach T in a
     * following round.
     */
    private void processCustomAttributeChanges(final PlanDeltaBuilder builder) {
        int maxIterations = 100;
        // One-element array so the anonymous visitor can report whether any dependant was notified
        // in the current round.
        final boolean[] hasChanges = new boolean[1];
        do {
            hasChanges[0] = false;
            final int currentGeneration = builder.newGeneration();
            builder.getEvent().getDelta().accept(new IPlanElementDeltaVisitor() {
                public boolean visit(IPlanElementDelta delta) {
                    for (IPlanAttributeDelta attributeDelta : delta.getAttributeDeltas()) {
                        if (((PlanAttributeDelta) attributeDelta).getGeneration() != currentGeneration) continue;
                        Collection<ScriptableAttribute> dependantAttributes = fAttributeDependencies.get(attributeDelta.getAttribute());
                        if (dependantAttributes != null) {
                            for (ScriptableAttribute dependantAttribute : dependantAttributes) {
                                if (isPrepared(Collections.singleton(dependantAttribute))) {
                                    dependantAttribute.changed(delta, builder);
                                    hasChanges[0] = true;
                                }
                            }
                        }
                    }
                    return true;
                }
            });
        } while (hasChanges[0] && --maxIterations > 0);
        // Still having changes after the final round means propagation did not settle; it is
        // logged as a warning and the builder keeps whatever deltas were recorded.
        if (hasChanges[0]) {
            PlanningClientPlugin.log(new Status(IStatus.WARNING, PlanningClientPlugin.getPluginId(), "ResolvedPlan#processCustomAttributeChanges: too many iterations")); //$NON-NLS-1$
        }
    }

    @Override
    public abstract boolean isDirty();

    public abstract void markAsDirty();

    /**
     * For each dirty item, the sequence value is written only if the current user owns the item or
     * the item's process area is a team area the user belongs to. Every dirty item then reads its
     * sequence value back. Clean items only advance the monitor.
     */
    protected void writeSequenceValues(Collection<PlanItem> planItems, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            monitor.beginTask(Messages.ResolvedPlan_MONITOR_WRITE_SQUENCE_VALUE, planItems.size() + 1);
            ITeamRepository teamRepository = getTeamRepository();
            IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
            IProcessItemService processItemService = (IProcessItemService) teamRepository.getClientLibrary(IProcessItemService.class);
            IContributor currentUser = teamRepository.loggedInContributor();

            ItemHashSet<ITeamAreaHandle> teamAreas = new ItemHashSet<ITeamAreaHandle>();
            teamAreas = new ItemHashSet<ITeamAreaHandle>(processItemService.findTeamAreas(currentUser, getProjectArea(), IProcessClientService.ALL_PROPERTIES, new SubProgressMonitor(monitor, 1)));
            for (PlanItem planItem : planItems) {
                if (planItem.isDirty()) {
                    boolean writeValue = planItem.getOwner().sameItemId(currentUser);
                    if (!writeValue) {
                        IProcessAreaHandle processArea = workItemClient.findProcessArea(planItem.getWorkItem(false), new SubProgressMonitor(monitor, 1));
                        writeValue = processArea instanceof ITeamAreaHandle && teamAreas.contains(processArea);
                    }
                    if (writeValue) {
                        planItem.writeSequenceValue();
                    }
                    planItem.readSequenceValue();
                } else {
                    monitor.worked(1);
                }
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Reverts the plan item belonging to each report's base handle; reports for work items without
     * a plan item are skipped.
     */
    public void revert(IReconcileReport[] reports) {
        for (int i = 0; i < reports.length; i++) {
            IReconcileReport report = reports[i];
            PlanItem planItem = getPlanItem((IWorkItemHandle) report.getBase());
            if (planItem != null) {
                planItem.revert();
            }
        }
    }

    /**
     * Each incoming work item must already be resolved in this plan; it is then refreshed through
     * the manager returned by getWorkingCopyManager(false).
     */
    public void refresh(IReconcileReport[] reports) {
        for (int i = 0; i < reports.length; i++) {
            IReconcileReport report = reports[i];
            IWorkItem incoming = (IWorkItem) report.getIncoming();
            Assert.isTrue(getResolvedWorkItem(incoming) != null);
            ((WorkItemWorkingCopyManager) getWorkingCopyManager(false)).internalRefresh(incoming);
        }
    }

    /**
     * For each report, the connected working copy is merged with the server state, and the
     * incoming item is applied to the repository item manager. Both the connected working copy and
     * a non-null update result are asserted.
     */
    public void autoMerge(IReconcileReport[] reports) {
        for (int i = 0; i < reports.length; i++) {
            IReconcileReport report = reports[i];
            IWorkItem base = (IWorkItem) report.getBase();
            Assert.isTrue(getResolvedWorkItem(base) != null);
            WorkItemWorkingCopy workingCopy = getWorkingCopyManager(false).getWorkingCopy(base);
            Assert.isNotNull(workingCopy, "Work item not connected to working copy"); //$NON-NLS-1$
            WorkItems.refreshAndMergeWithServer(report, workingCopy);
            IItemManager manager = getTeamRepository().itemManager();
            List result = manager.applyItemUpdates(Collections.singletonList(report.getIncoming()));
            Assert.isTrue(result.get(0) != null);
        }
    }

    public abstract String getName();

    /**
     * Returns null when the plan has no start date; otherwise the end of the timespan may still be
     * null if getEndDate returns null.
     */
    public Timespan getPlannedTimespan() {
        Timespan result = null;
        Date startDate = getStartDate();
        if (startDate != null) {
            result = new Timespan(startDate, getEndDate());
        }
        return result;
    }

    public abstract Date getStartDate();

    public abstract Date getEndDate();

    public abstract IProjectArea getProjectArea();

    public abstract IProjectAreaHandle getProjectAreaHandle();

    public abstract LoadInformation getLoadInformation(IIterationHandle interval);

    /**
     * Visits the whole element tree, since the visitor always continues, and collects every plan
     * item at any depth.
     */
    public Collection<PlanItem> getAllPlanItems() {
        final List<PlanItem> result = new ArrayList<PlanItem>();
        accept(new IPlanElementVisitor() {
            public boolean visit(PlanElement element) {
                if (element instanceof PlanItem) {
                    result.add((PlanItem) element);
                }
                return true;
            }
        });
        return result;
    }

    @Override
    public PlanCheckReport getPlanCheckReport() {
        return fReport;
    }

    public IProblemDescription getProblemDefinition(String problemId) {
        return fPlanChecker.getProblemDefinition(problemId);
    }

    public void triggerCheckerCalculation() {
        fPlanChecker.runFullCheck();
    }

    public IEventCondition getPlanCheckerDoneCondition() {
        return fPlanChecker.getPlanCheckerExecutedCondition();
    }

    public Date getReferenceTime() {
        return fReferenceTime;
    }

    public void setReferenceTime(Date referenceTime) {
        this.fReferenceTime = referenceTime;
    }

    /**
     * Counts how often each tag occurs across all plan items, using an int[1] as a mutable
     * counter, then sorts by descending count and returns the first count tags. With counts a=3,
     * b=5, c=1 and count 2 the result is [b, a]. count must not be negative, because it is used as
     * the list's initial capacity.
     */
    public List<String> getPopularTags(int count) {
        final Map<String, int[]> tagCounts = new HashMap<String, int[]>();
        accept(new IPlanElementVisitor() {
            public boolean visit(PlanElement element) {
                if (element instanceof PlanItem) {
                    for (String tag : ((PlanItem) element).getTags()) {
                        int[] tagCount = tagCounts.get(tag);
                        if (tagCount == null) {
                            tagCount = new int[1];
                            tagCounts.put(tag, tagCount);
                        }
                        tagCount[0]++;
                    }
                }
                return true;
            }
        });
        List<Map.Entry<String, int[]>> sorted = new ArrayList<Map.Entry<String, int[]>>(tagCounts.entrySet());
        Collections.sort(sorted, new Comparator<Map.Entry<String, int[]>>() {
            public int compare(Map.Entry<String, int[]> o1, Map.Entry<String, int[]> o2) {
                return o2.getValue()[0] - o1.getValue()[0];
            }
        });
        List<String> result = new ArrayList<String>(Math.min(count, sorted.size()));
        for (Map.Entry<String, int[]> entry : sorted) {
            // Stops once count tags have been taken; a count of zero yields an empty list.
            if (count-- <= 0) break;
            result.add(entry.getKey());
        }
        return result;
    }

    public abstract boolean matchesPlanQuery(PlanItem planItem);

    public abstract void adopt(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

    protected abstract void initializeNewPlanItem(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException;

    public abstract List<String> getUnrelevantWorkItemReasons(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

    public abstract Collection<OutOfOfficeItem> getAbsences();

    public ItemProfile<IWorkItem> getWorkItemProfile() {
        return fWorkItemProfile;
    }

    /**
     * Copies the direct children into a PlanItem array; System.arraycopy throws
     * ArrayStoreException if any direct child is not a PlanItem.
     */
    public PlanItem[] getPlanItems() {
        PlanElement[] planElements = getChildren();
        PlanItem[] result = new PlanItem[planElements.length];
        System.arraycopy(planElements, 0, result, 0, planElements.length);
        return result;
    }

    /**
     * Read-only view of the owner map; after connect it also contains the null owner.
     */
    public ItemCollection<IContributor> getOwners() {
        return ItemCollections.unmodifiableItemCollection(fOwners.values());
    }

    public ItemCollection<IContributor> getMemberContributors() {
        return getOwners();
    }

    public ItemCollection<ICategory> getCategories() {
        return ItemCollections.unmodifiableItemCollection(fCategoriesMap.values());
    }

    protected ICategory getUnassignedCategory() {
        return fUnassignedCategory;
    }

    public ItemCollection<IIteration> getIntervals() {
        return ItemCollections.unmodifiableItemCollection(fIntervalMap.values());
    }

    public ItemCollection<IDevelopmentLine> getDevelopmentLines() {
        return ItemCollections.unmodifiableItemCollection(fDevelopmentLineMap.values());
    }

    public DurationSupport getDurationSupport() {
        return fDurationSupport;
    }

    public abstract ItemCollection<IProcessArea> getTeamMemberAreas();

    public abstract IProcessArea getTeamMemberArea(ICategoryHandle category);

    public abstract ICategory getPrimaryCategoryFor(IProcessArea processArea);

    public abstract ItemSet<IIteration> getPlannedIterations();

    public abstract IIteration suggestCurrentIteration(PlanItem planItem, IProgressMonitor monitor) throws TeamRepositoryException;

    public IterationHierarchy getDevelopmentLineIterationHierarchy(IDevelopmentLineHandle developmentLineHandle) {
        return fDevelopmentLineIterations.get(developmentLineHandle);
    }

    /**
     * Returns the line's current iteration, if any, followed by at most two future iterations. The
     * list is empty when no hierarchy is known for the line, for example before connect.
     */
    public ItemList<IIteration> getRelatedIterations(IDevelopmentLineHandle devLine) {
        ItemArrayList<IIteration> result = new ItemArrayList<IIteration>();
        IterationHierarchy iterationHierarchy = getDevelopmentLineIterationHierarchy(devLine);
        if (iterationHierarchy != null) {
            if (iterationHierarchy.getCurrentIteration() != null) {
                result.add(iterationHierarchy.getCurrentIteration());
            }
            Iterator<IIteration> futureIterations = iterationHierarchy.getFutureIterations().iterator();
            for (int count = 2; count > 0 && futureIterations.hasNext(); count--) {
                result.add(futureIterations.next());
            }
        }
        return result;
    }

    public boolean contains(IWorkItemHandle handle) {
        return fWorkItemMap.containsKey(handle);
    }

    public PlanItem getPlanItem(IWorkItemHandle handle) {
        return fWorkItem2PlanItem.get(handle);
    }

    /**
     * Builds a handle with a null state id from the UUID and looks it up like any other handle.
     */
    public PlanItem getPlanItem(UUID workItemUuid) {
        return getPlanItem((IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(workItemUuid, null));
    }

    public IContributor getResolvedContributor(IContributorHandle handle) {
        return fAllContributors.get(handle);
    }

    public ItemCollection<IContributor> getResolvedContributors() {
        return ItemCollections.unmodifiableItemCollection(fAllContributors.values());
    }

    public ICategory getResolvedCategory(ICategoryHandle handle) {
        return fCategoriesMap.get(handle);
    }

    public ItemCollection<ICategory> getResolvedCategories() {
        return ItemCollections.unmodifiableItemCollection(fCategoriesMap.values());
    }

    /**
     * A null handle yields null without consulting the map.
     */
    public IIteration getResolvedIteration(IIterationHandle handle) {
        return handle != null ? fIntervalMap.get(handle) : null;
    }

    public ItemCollection<IIteration> getResolvedIterations() {
        return ItemCollections.unmodifiableItemCollection(fIntervalMap.values());
    }

    public IDevelopmentLine getResolvedDevelopmentLine(IDevelopmentLineHandle handle) {
        return fDevelopmentLineMap.get(handle);
    }

    public ItemCollection<IDevelopmentLine> getResolvedDevelopmentLines() {
        return ItemCollections.unmodifiableItemCollection(fDevelopmentLineMap.values());
    }

    public IProcessArea getResolvedProcessArea(IProcessAreaHandle handle) {
        return handle != null ? fProcessAreaMap.get(handle) : null;
    }

    public ItemCollection<IProcessArea> getResolvedProcessAreas() {
        return ItemCollections.unmodifiableItemCollection(fProcessAreaMap.values());
    }

    public IAttribute getWorkItemTypeAttribute() {
        return fWorkItemTypeAttribute;
    }

    public List<IWorkItemType> getWorkItemTypes() {
        return Collections.unmodifiableList(fAvailableWorkItemTypes);
    }

    public List<IWorkItemType> getCreatableWorkItemTypes() {
        return getWorkItemTypes();
    }

    /**
     * For an unknown identifier, a placeholder type using the unknown-type icon is created and
     * cached. Later lookups return the same placeholder, and it also appears in
     * getResolvedWorkItemTypes.
     */
    public IWorkItemType getResolvedWorkItemType(String typeIdentifier) {
        IWorkItemType workItemType = fAllWorkItemTypes.get(typeIdentifier);
        if (workItemType == null) {
            URL unknownTypeUrl = FileLocator.find(Platform.getBundle("com.ibm.team.apt.common"), new Path("icons/obj16/unknown.png"), null); //$NON-NLS-1$ //$NON-NLS-2$
            workItemType = new WorkItemType(getProjectArea(), typeIdentifier, "deleted", Collections.emptyList(), typeIdentifier, Collections.emptyList(), unknownTypeUrl, null, null, Integer.MAX_VALUE);
            fAllWorkItemTypes.put(typeIdentifier, workItemType);
        }
        return workItemType;
    }

    public Collection<IWorkItemType> getResolvedWorkItemTypes() {
        return Collections.unmodifiableCollection(fAllWorkItemTypes.values());
    }

    /**
     * The available types are sorted by identifier, so this is the type with the smallest
     * identifier; null when no type is available.
     */
    public IWorkItemType getDefaultWorkItemType() {
        if (fAvailableWorkItemTypes.size() > 0) {
            return fAvailableWorkItemTypes.get(0);
        }
        return null;
    }

    public Set<String> getTopLevelWorkItemTypes() {
        return fTopLevelWorkItemTypes;
    }

    /**
     * An item counts as top level when its type identifier is in the configured set.
     */
    public boolean isTopLevelItem(PlanItem item) {
        return getTopLevelWorkItemTypes().contains(item.getItemType().getIdentifier());
    }

    public IAttribute getOwnerAttribute() {
        return fOwnerAttribute;
    }

    public IContributor getNullOwner() {
        return fNullOwner;
    }

    public ProjectWorkEnvironment getProjectWorkEnvironment() {
        return fProjectWorkEnvironment;
    }

    public EstimateOutputFormat getEstimateOutputFormat() {
        return fEstimateOutputFormat;
    }

    public <T, V> IPlanningAttribute<T, V> findAttribute(IPlanningAttributeIdentifier identifier) {
        return fAttributeRegistry.getAttribute(identifier);
    }

    public Collection<IPlanningAttribute<?,?>> getAllAttributes() {
        return fAttributeRegistry.getAllAttributes();
    }

    public IAttributeRegistry getAttributeRegistry() {
        return fAttributeRegistry;
    }

    /**
     * Newly created, unsaved work items count as open regardless of their state. This and the next
     * two checks need fCombinedWorkflowInfos, which is set only by connect.
     */
    boolean isOpen(PlanItem item) {
        IWorkItem workItem = item.getWorkItem(false);
        if (workItem.isNewItem())
            return true;
        // state group 1: open
        if (1 == fCombinedWorkflowInfos.getStateGroup(workItem.getState2()))
            return true;
        return false;
    }

    boolean isInProgress(PlanItem item) {
        // state group 4: in progress
        if (4 == fCombinedWorkflowInfos.getStateGroup(item.getWorkItem(false).getState2()))
            return true;
        return false;
    }

    boolean isClosed(PlanItem item) {
        // state group 2: closed
        if (2 == fCombinedWorkflowInfos.getStateGroup(item.getWorkItem(false).getState2()))
            return true;
        return false;
    }

    public ICombinedWorkflowInfos getCombinedWorkflowInfos() {
        return fCombinedWorkflowInfos;
    }
    
    /**
     * Resolves the workflow through the project area's workflow manager with no progress
     * reporting.
     */
    public IWorkflowInfo getWorkflowInfo(String workflowId) {
        IProjectArea projectArea = getProjectArea();
        IWorkItemClient workItemClient = (IWorkItemClient) ClientUtils.getClientLibrary(projectArea, IWorkItemClient.class);
        return (IWorkflowInfo) ((WorkflowManager) workItemClient.getWorkflowManager()).getWorkflowInfo(projectArea, workflowId, true, new NullProgressMonitor());
    }

    public abstract ItemSequenceManager getItemSequenceManager(IScheduleItem scheduleItem);

    /**
     * Creates the work item through the write manager and connects the same handle locally in the
     * read manager with the plan profile. Everything else happens inside a delta builder scope and
     * a compound work item change: the item is recorded, the subclass adopts it, a plan item is
     * built, the sequence manager is told, then initializer attributes and subclass initialisation
     * are applied. The compound change ends before the delta scope closes, and all resulting
     * changes reach listeners as one event.
     */
    public PlanItem createNewPlanItem(PlanElement parent, IPlanItemAttributeSetter initializer, IProgressMonitor monitor) throws TeamRepositoryException {
        IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(getTeamRepository());
        monitor.beginTask(Messages.ResolvedPlan_MONITOR_INITIALIZE_PLAN_ITEM, 4);
        try {
            IWorkItemType workItemType = workItemClient.findWorkItemType(getProjectArea(), initializer.getWorkItemTypeIdentifier(), new SubProgressMonitor(monitor, 1));
            IWorkItemHandle handle = (IWorkItemHandle) fWriteWorkingCopyManager.connectNew(workItemType, new SubProgressMonitor(monitor, 1));
            try {
                fReadWorkingCopyManager.connectLocal(handle, getWorkItemProfile());
                connectDeltaBuilder();
                fWriteWorkingCopyManager.beginCompoundWorkItemChange(handle);
                try {
                    WorkItemWorkingCopy wc = fWriteWorkingCopyManager.getWorkingCopy(handle);
                    addResolvedWorkItem(wc.getWorkItem());
                    adopt(wc.getWorkItem(), new SubProgressMonitor(monitor, 1));
                    PlanItem result = doCreateNewPlanItem(parent, wc);
                    ItemSequenceManager sequenceManager = result.getSequenceManager();
                    if (sequenceManager != null) {
                        sequenceManager.itemAdded(result);
                    }
                    initializer.setAttributes(result, new SubProgressMonitor(monitor, 1));
                    initializeNewPlanItem(result, new SubProgressMonitor(monitor, 1));
                    return result;
                } finally {
                    fWriteWorkingCopyManager.endCompoundWorkItemChange(handle);
                }
            } finally {
                disconnectDeltaBuilder();
            }
        } finally {
            monitor.done();
        }
    }

    /**
     * Runs the runnable inside a delta builder scope so all its changes are reported together when
     * the scope closes.
     */
    public void runWithDeltaBuilder(Runnable runnable) {
        try {
            connectDeltaBuilder();
            runnable.run();
        } finally {
            disconnectDeltaBuilder();
        }
    }

    @Override
    public ResolvedPlan getPlan() {
        return this;
    }

    @Override
    public PlanElement getParent() {
        return null;
    }

    /**
     * The plan is the root of the element tree, so moving it is rejected.
     */
    @Override
    public void moveTo(PlanElement newParent) {
        throw new IllegalStateException("Can't move the plan root"); //$NON-NLS-1$
    }

    @Override
    protected void doChildAdded(final PlanElement parent, final PlanElement child) {
        try {
            PlanDeltaBuilder builder = connectDeltaBuilder();
            if (!builder.isInMove() && child instanceof PlanItem) {
                final PlanItem item = (PlanItem) child;
                final IWorkItemHandle workItemHandle = item.getWorkItemHandle();
                fWorkItem2PlanItem.put(workItemHandle, item);
                addResolvedWorkItem(item.getWorkItem(false));
                if (fRemovedWorkItems != null) {
                    fRemovedWorkItems.remove(workItemHandle);
                    removeFromPlanCheckerReport(builder, item);
                }
            }
            builder.added(child);
            if (fConnectCounter > 0) {
                doRecomputeWorkItemDirtyState();
            }
        } finally {
            disconnectDeltaBuilder();
        }
    }

    @Override
    protected void doChildRemoved(final PlanElement parent, final PlanElement child) {
        try {
            final PlanDeltaBuilder builder = connectDeltaBuilder();
            if (!builder.isInMove() && child instanceof PlanItem) {
                final PlanItem planItem = (PlanItem) child;
                if (planItem.isDraftItem()) {
                    for (PlanElement toReParent : planItem.getChildren()) {
                        toReParent.moveTo(parent);
                    }
                }
                final IWorkItemHandle workItemHandle = planItem.getWorkItemHandle();
                fWorkItem2PlanItem.remove(workItemHandle);
                fWorkItemMap.remove(workItemHandle);
                /*
                 * The work item removal needs to be postponed if the
                 * work item was modified.
                 */
                if (!planItem.isDraftItem() && planItem.isDirty()) {
                    if (fRemovedWorkItems == null) {
                        fRemovedWorkItems = new ItemHashMap<IWorkItemHandle, PlanItem>();
                    }
                    fRemovedWorkItems.put(workItemHandle, planItem);
                } else {
                    removeFromPlanCheckerReport(builder, planItem);
                    builder.addPostNotification(new Runnable() {
                        public void run() {
                            // Runs after the event has been fired and after the delta scope has
                            // closed.
                            doDisconnectPlanItem(planItem);
                            fWorkItemMap.remove(workItemHandle);
                        }
                    });
                }
            }
            builder.removed(child);
            if (fConnectCounter > 0) {
                doRecomputeWorkItemDirtyState();
            }
        } finally {
            disconnectDeltaBuilder();
        }
    }

    protected abstract void doConnect(IProgressMonitor monitor) throws TeamRepositoryException;

    /**
     * Called once for each transport object during connect, with the read working copy manager; it
     * must return a work item that matches the plan's profile.
     */
    protected abstract IWorkItem doConnectWorkItem(IWorkItemWorkingCopyManager workingCopyManager, Object transportObject, IProgressMonitor monitor) throws TeamRepositoryException;

    protected abstract void doDisconnect();

    protected abstract boolean isRelevantForPlan(IWorkItem workItem);

    protected abstract PlanItem doCreateNewPlanItem(PlanElement parent, WorkItemWorkingCopy workingCopy);

    /**
     * Called once during connect with the transport objects, after all maps and null values have
     * been resolved.
     */
    protected abstract void processItems(List workItems);

    /**
     * Returns the plan items created for one work item; doProcessAdd runs the checker only when
     * this list is not empty.
     */
    protected abstract List<? extends PlanItem> processItem(IWorkItem workItem);

    /**
     * Decides whether a locally connected working copy is enough to add the work item or whether
     * asynchronous resolution is needed.
     */
    protected abstract boolean isResolvingRequired(WorkItemWorkingCopy wc);

    protected abstract void doResolvePlanItems(List<IWorkItemHandle> workItems, IDeferredResolveListener<List<Object>> feedback, boolean firstAddOfContainer) throws MissingFutureExecutorServiceException;

    protected abstract void doProcessResourcePlanningUpdate(ResourcePlanningEvent event);

    protected abstract void doRecomputeWorkItemDirtyState();

    /******************************************************************************************************
     * custom attributes in PlanElement / ResolvedPlan
     ******************************************************************************************************/

    private void createAttributes(Collection<IAttributeDefinitionDescriptor> attributeDescriptors) {
        // Each built-in attribute is registered under the descriptor whose id matches its
        // identifier; the GetterKind and SetterKind arguments control which accessors the
        // reflective attribute uses.
        addReflectiveAttribute(PlanElement.CHILDREN, attributeDescriptors, "children", PlanElement.class, boolean.class, GetterKind.HAS, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(PlanElement.CHILDREN_COUNT, attributeDescriptors, "childrenCount", PlanElement.class, int.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(PlanElement.PLANCHECK_REPORT, attributeDescriptors, "planCheckReport", PlanElement.class, CheckerReport.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(PlanElement.DIRTY, attributeDescriptors, "dirty", PlanElement.class, boolean.class, GetterKind.IS, SetterKind.NONE); //$NON-NLS-1$

        addReflectiveAttribute(RESOURCE_PLANNING, attributeDescriptors, "resourcePlanning", ResolvedPlan.class, Void.class, GetterKind.NONE, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(REFERENCE_TIME, attributeDescriptors, "referenceTime", ResolvedPlan.class, Date.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        
        addReflectiveAttribute(IScheduleItem.SUMMARY, attributeDescriptors, "summary", IScheduleItem.class, String.class); //$NON-NLS-1$
        addReflectiveAttribute(IScheduleItem.SCHEDULED_TIME, attributeDescriptors, "scheduledTime", IScheduleItem.class, Timespan.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        // The value set's getValues caches the member contributors plus the null owner on first
        // call, so owners added later are not in that list. getValue expects a contributor UUID
        // string, and getAllValues lists every resolved contributor.
        addReflectiveAttribute(IScheduleItem.OWNER, attributeDescriptors, "owner", IScheduleItem.class, IContributor.class, GetterKind.GET, SetterKind.SET, new IPlanningAttributeValueSet<IContributor>() {
            Collection<IContributor> fAllContributors;
            public Collection<IContributor> getValues() {
                if (fAllContributors == null) {
                    fAllContributors = new ArrayList<IContributor>(getMemberContributors().toCollection());
                    fAllContributors.add(fNullOwner);
                }
                return fAllContributors;
            }
            public IContributor getNullValue() {
                return fNullOwner;
            }
            public IContributor getValue(String valueId) {
                return getResolvedContributor((IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(valueId), null));
            }
            public Collection<IContributor> getAllValues() {
                return getResolvedContributors().toCollection();
            }
        });
        addReflectiveAttribute(IScheduleItem.RESOLVED, attributeDescriptors, "resolved", IScheduleItem.class, boolean.class, GetterKind.IS, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(IScheduleItem.SEQUENCE_VALUE, attributeDescriptors, "sequenceValue", IScheduleItem.class, SequenceValue.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(IScheduleItem.PRIMARY_ITEM, attributeDescriptors, "primaryPlanItem", IScheduleItem.class, boolean.class, GetterKind.IS, SetterKind.NONE); //$NON-NLS-1$

        addReflectiveAttribute(PlanItem.ID, attributeDescriptors, "id", PlanItem.class, int.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        // Offers every resolved work item type, placeholders included, as possible values; the
        // value set is otherwise empty.
        addReflectiveAttribute(PlanItem.ITEM_TYPE, attributeDescriptors, "itemType", PlanItem.class, IWorkItemType.class, GetterKind.GET, SetterKind.NONE, new IPlanningAttributeValueSet.EmptyValueSet<IWorkItemType>() {
            @Override
            public Collection<IWorkItemType> getAllValues() {
                return getResolvedWorkItemTypes();
            }
        });
        addReflectiveAttribute(PlanItem.CREATOR, attributeDescriptors, "creator", PlanItem.class, IContributor.class, GetterKind.GET, SetterKind.NONE, new IPlanningAttributeValueSet.EmptyValueSet<IContributor>() {
            @Override
            public Collection<IContributor> getAllValues() {
                return getResolvedContributors().toCollection();
            }
        });
        // Category values: none are listed as suggestions, every resolved category is offered as a
        // possible value, a UUID string resolves through the category map, and the unassigned
        // category is the null value.
        addReflectiveAttribute(PlanItem.CATEGORY, attributeDescriptors, "category", PlanItem.class, ICategory.class, new IPlanningAttributeValueSet<ICategory>() {
            public ICategory getValue(String valueId) {
                return getResolvedCategory((ICategoryHandle) ICategory.ITEM_TYPE.createItemHandle(UUID.valueOf(valueId), null));
            }
            public ICategory getNullValue() {
                return getUnassignedCategory();
            }
            public Collection<ICategory> getValues() {
                return Collections.emptyList();
            }
            public Collection<ICategory> getAllValues() {
                return getResolvedCategories().toCollection();
            }
        });
        addReflectiveAttribute(PlanItem.TARGET, attributeDescriptors, "target", PlanItem.class, IIteration.class, new IPlanningAttributeValueSet.EmptyValueSet<IIteration>() {
            @Override
            public Collection<IIteration> getAllValues() {
                return getResolvedIterations().toCollection();
            }
        });
        addReflectiveAttribute(PlanItem.TIMELINE, attributeDescriptors, "timeline", PlanItem.class, IDevelopmentLine.class, GetterKind.GET, SetterKind.NONE, new IPlanningAttributeValueSet.EmptyValueSet<IDevelopmentLine>() {
            @Override
            public Collection<IDevelopmentLine> getAllValues() {
                return getDevelopmentLines().toCollection();
            }
        });
        addReflectiveAttribute(PlanItem.STATE, attributeDescriptors, "state", PlanItem.class, Identifier.class, GetterKind.GET, SetterKind.NONE);
        addReflectiveAttribute(PlanItem.WORKFLOW_ACTION, attributeDescriptors, "workflowAction", PlanItem.class, Identifier.class, GetterKind.GET, SetterKind.NONE);

        // Recomputes the distinct tags of all plan items on every call by walking the whole
        // element tree.
        addWorkItemAttribute(PlanItem.TAGS, attributeDescriptors, WorkItemAttributes.TAGS, false, new IPlanningAttributeValueSet.EmptyValueSet<Object>() {
            @Override
            public Collection<Object> getAllValues() {
                final Set result = new HashSet();
                accept(new IPlanElementVisitor() {
                    public boolean visit(PlanElement element) {
                        if (element instanceof PlanItem) {
                            result.addAll(Arrays.asList(((PlanItem) element).getTags()));
                        }
                        return true;
                    }
                });
                return result;
            }
        });
        // Priority, severity and description are backed directly by work item attributes, with no
        // value set and the custom-attribute flag off.
        addWorkItemAttribute(PlanItem.PRIORITY, attributeDescriptors, WorkItemAttributes.PRIORITY, false, null);
        addWorkItemAttribute(PlanItem.SEVERITY, attributeDescriptors, WorkItemAttributes.SEVERITY, false, null);
        addWorkItemAttribute(PlanItem.DESCRIPTION, attributeDescriptors, WorkItemAttributes.DESCRIPTION, false, null);

        addReflectiveAttribute(PlanItem.ESTIMATE, attributeDescriptors, "estimate", PlanItem.class, Duration.class); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.EFFORT, attributeDescriptors, "effort", PlanItem.class, Duration.class); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.ORIGINAL_ESTIMATE, attributeDescriptors, "originalEstimate", PlanItem.class, Duration.class); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.CORRECTED_ESTIMATE, attributeDescriptors, "correctedEstimate", PlanItem.class, Duration.class); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.TIMESPENT, attributeDescriptors, "timeSpent", PlanItem.class, Duration.class); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.DURATION, attributeDescriptors, "duration", PlanItem.class, Duration.class); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.DUE_DATE, attributeDescriptors, "dueDate", PlanItem.class, Timestamp.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.RESOLUTION_DATE, attributeDescriptors, "resolutionDate", PlanItem.class, Timestamp.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.CREATION_DATE, attributeDescriptors, "creationDate", PlanItem.class, Timestamp.class, GetterKind.GET, SetterKind.NONE); //$NON-NLS-1$
        addReflectiveAttribute(PlanItem.DRAFT_ITEM, attributeDescriptors, "draftItem", PlanItem.class, boolean.class, GetterKind.IS, SetterKind.NONE);
        addReflectiveAttribute(PlanItem.AUXILIARY_ITEM, attributeDescriptors, "auxiliaryPlanItem", PlanItem.class, boolean.class, GetterKind.IS, SetterKind.NONE);
        addReflectiveAttribute(PlanItem.PARENT, attributeDescriptors, "parent", PlanItem.class, Void.class, GetterKind.NONE, SetterKind.NONE);
        addReflectiveAttribute(PlanItem.MARKED_READ, attributeDescriptors, "markedRead", PlanItem.class, boolean.class, GetterKind.IS, SetterKind.NONE);
        addReflectiveAttribute(PlanItem.NEW_ITEM, attributeDescriptors, "newItem", PlanItem.class, boolean.class, GetterKind.IS, SetterKind.NONE);
    }

    private <R, V> void addReflectiveAttribute(IPlanningAttributeIdentifier identifier, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, String name, Class<R> receiverType, Class<V> valueType) {
        // Shorthand that registers with the default getter and setter and no value set.
        addReflectiveAttribute(identifier, attributeDescriptors, name, receiverType, valueType, (IPlanningAttributeValueSet<V>) null);
    }

    private <R, V> void addReflectiveAttribute(IPlanningAttributeIdentifier identifier, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, String name, Class<R> receiverType, Class<V> valueType, IPlanningAttributeValueSet<V> valueSet) {
        IAttributeDefinitionDescriptor attributeDescriptor = findAttributeDescriptor(identifier, attributeDescriptors);
        fAttributeRegistry.registerAttribute(new ReflectiveAttribute<R, V>(attributeDescriptor, name, receiverType, valueType, valueSet));
    }

    private <R, V> void addReflectiveAttribute(IPlanningAttributeIdentifier identifier, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, String name, Class<R> receiverType, Class<V> valueType, GetterKind getter, SetterKind setter) {
        // Shorthand for explicit getter and setter kinds without a value set.
        addReflectiveAttribute(identifier, attributeDescriptors, name, receiverType, valueType, getter, setter, (IPlanningAttributeValueSet<V>) null);
    }

    private <R, V> void addReflectiveAttribute(IPlanningAttributeIdentifier identifier, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, String name, Class<R> receiverType, Class<V> valueType, GetterKind getter, SetterKind setter, IPlanningAttributeValueSet<V> valueSet) {
        IAttributeDefinitionDescriptor attributeDescriptor = findAttributeDescriptor(identifier, attributeDescriptors);
        fAttributeRegistry.registerAttribute(new ReflectiveAttribute<R, V>(attributeDescriptor, name, receiverType, valueType, getter, setter, valueSet));
    }

    private <R, V> void addWorkItemAttribute(IPlanningAttributeIdentifier identifier, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, Identifier<IAttribute> workItemAttribute, boolean addCustomAttribute, IPlanningAttributeValueSet<Object> valueSet) {
        IAttributeDefinitionDescriptor attributeDescriptor = findAttributeDescriptor(identifier, attributeDescriptors);
        // The internal identifier is rebuilt from the attribute id of the given work item
        // attribute.
        Identifier<IAttribute> internalId = Identifier.create(IAttribute.class, WorkItemAttributes.getAttributeId(workItemAttribute));
        fAttributeRegistry.registerAttribute(new PlanItemWorkItemAttribute(attributeDescriptor, internalId, addCustomAttribute, valueSet));
    }

    /**
     * Linear search that takes the first descriptor whose id equals the identifier's id. When none
     * matches, an error is logged and an empty descriptor is synthesised with that id as both id
     * and display name, so registration always receives a descriptor.
     */
    private IAttributeDefinitionDescriptor findAttributeDescriptor(IPlanningAttributeIdentifier identifier, Collection<IAttributeDefinitionDescriptor> attributeDescriptors) {
        IAttributeDefinitionDescriptor attributeDescriptor = null;
        for (IAttributeDefinitionDescriptor candidateDescriptor : attributeDescriptors) {
            if (candidateDescriptor.getId().equals(identifier.getId())) {
                attributeDescriptor = candidateDescriptor;
                break;
            }
        }
        if (attributeDescriptor == null) {
            PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(Messages.ResolvedPlan_MISSING_ATTRIBUTE_DESCRIPTOR, identifier.getId())));
            attributeDescriptor = ConfigurationElementFactory.emptyInstance(IAttributeDefinitionDescriptor.class);
            attributeDescriptor.setId(identifier.getId());
            attributeDescriptor.setDisplayName(identifier.getId());
            attributeDescriptor.setImplementationName("com.ibm.team.apt.client.BuiltInAttribute"); //$NON-NLS-1$
        }
        return attributeDescriptor;
    }

    /******************************************************************************************************
     * end of custom attributes
     ******************************************************************************************************/

    protected IContributorInfo fetchContributorInfo(ItemCollection<? extends IContributorHandle> contributors, IProgressMonitor monitor) throws TeamRepositoryException {
        // With exactly one planned iteration, the range runs from its start (epoch zero if it has
        // none) to calculateEnd of its end. Otherwise the range starts at local midnight one year
        // before now, moves earlier if any iteration starts earlier, and ends two months after the
        // latest iteration end. With no iteration end dates at all, including the case of no
        // iterations, the end is null.
        ResourcePlanningManager manager = PlanningClientPlugin.getResourcePlanningManager(getTeamRepository());
        ItemSet<IIteration> iterations = getPlannedIterations();
        if (iterations.size() == 1) {
            IIteration iteration = iterations.iterator().next();
            Timestamp start = iteration.getStartDate() != null ? new Timestamp(iteration.getStartDate().getTime()) : new Timestamp(0);
            Timestamp end = calculateEnd(iteration.getEndDate());
            return manager.getContributorInfo((ItemCollection<IContributorHandle>) contributors, start, end, false, false, monitor);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.YEAR, -1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Date start = calendar.getTime();
            Date end = null;
            for (IIteration iteration : iterations) {
                Date date = iteration.getStartDate();
                if (date != null && date.before(start)) { start = date; }
                date = iteration.getEndDate();
                if (date != null && (end == null || date.after(end))) { end = date; }
            }
            return manager.getContributorInfo((ItemCollection<IContributorHandle>) contributors, new Timestamp(start.getTime()), calculateEnd(end), false, false, monitor);
        }
    }


    /**
     * Uses a GMT calendar, so the date keeps its GMT calendar day and only the time of day is
     * replaced; for example, arguments 23, 59, 59, 0 give 23:59:59.000 GMT on that day.
     */
    private Date setHoursInGMT(Date date,int hours, int minutes, int seconds, int millisecs){
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT")); //$NON-NLS-1$
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, seconds);
        cal.set(Calendar.MILLISECOND, millisecs);
        return new Date(cal.getTimeInMillis());
    }
    /**
     * Returns an empty list when the plan has no timespan. When the end is known, the span is
     * widened to whole GMT days, from 00:00:00 on the start day to 23:59:59 on the end day. An
     * absence is included when its start or its end falls inside that span.
     */
    protected Collection<OutOfOfficeItem> doCreateAbsences(ItemCollection<IContributorAbsence> absences) {
        Collection<OutOfOfficeItem> result = new ArrayList<OutOfOfficeItem>(absences.size());
        Timespan plannedTimespan = getPlannedTimespan();
        if(plannedTimespan!=null){
            if(plannedTimespan.getEnd()!=null){
                Date endDate = setHoursInGMT(plannedTimespan.getEnd(), 23, 59, 59, 0);
                Date startDate = setHoursInGMT(plannedTimespan.getStart(), 0, 0, 0, 0);
                plannedTimespan = new Timespan(startDate, endDate);
            }
            for (IContributorAbsence absence : absences) {
                if (plannedTimespan.contains(absence.getEndDate()) || plannedTimespan.contains(absence.getStartDate())) {
                    result.add(new OutOfOfficeItem(this, absence));
                }
            }
        }
        return result;
    }

    /**
     * Adds two calendar months in the default time zone; a null end date stays null, meaning an
     * open-ended range.
     */
    private Timestamp calculateEnd(Date endDate) {
        Timestamp result = null;
        if (endDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endDate.getTime());
            calendar.add(Calendar.MONTH, 2);
            result = new Timestamp(calendar.getTimeInMillis());
        }
        return result;
    }

    /**
     * Blocks until the plan checker has finished its current work.
     */
    public void joinPlanChecker(IProgressMonitor monitor) throws InterruptedException {
        fPlanChecker.join(monitor);
    }

    public PlanCheckEngine getPlanChecker() {
        return fPlanChecker;
    }

    /**
     * Checks only the newly added items rather than running a full check.
     */
    protected void itemsAdded(List<? extends PlanItem> items) {
        fPlanChecker.runItemCheck(items);
    }

    /**
     * The visitor stops descending once a dirty item is found. Items waiting in the removed-items
     * holder count too, judged by their working copy's dirty flag.
     */
    protected boolean hasDirtyWorkingCopies() {
        final boolean[] result = new boolean[1];
        accept(new IPlanElementVisitor() {
            public boolean visit(PlanElement element) {
                if (!result[0] && element instanceof PlanItem) {
                    result[0] = ((PlanItem) element).isDirty();
                }
                return !result[0];
            }
        });
        if (!result[0] && fRemovedWorkItems != null) {
            for (PlanItem planItem : fRemovedWorkItems.values()) {
                if (planItem.getWorkItemWorkingCopy(false).isDirty()) {
                    result[0] = true;
                    break;
                }
            }
        }
        return result[0];
    }

    /**
     * Collects working copies of dirty plan items, optionally resetting each item's cached state,
     * plus the dirty working copies of removed items still waiting to be disconnected.
     */
    protected WorkItemWorkingCopy[] getDirtyWorkingCopies(final boolean resetCachedState) {
        final List result = new ArrayList();
        accept(new IPlanElementVisitor() {
            public boolean visit(PlanElement element) {
                if (element instanceof PlanItem) {
                    PlanItem item = (PlanItem) element;
                    if (item.isDirty()) {
                        result.add(item.getWorkItemWorkingCopy(false));
                        if (resetCachedState) {
                            item.resetCachedState();
                        }
                    }
                }
                return true;
            }
        });
        if (fRemovedWorkItems != null) {
            for (PlanItem planItem : fRemovedWorkItems.values()) {
                WorkItemWorkingCopy wc = planItem.getWorkItemWorkingCopy(false);
                if (wc.isDirty()) {
                    result.add(wc);
                }
            }
        }
        return (WorkItemWorkingCopy[]) result.toArray(new WorkItemWorkingCopy[result.size()]);
    }

    /**
     * Reported only for items of this plan's project area. The old value is taken as the opposite
     * of the new dirty flag, and an item that has just become clean loses its write ability.
     */
    protected void handleDirtyStateChanged(WorkingCopyEvent event) {
        PlanDeltaBuilder builder = connectDeltaBuilder();
        try {
            PlanItem planItem = getPlanItem(event.getSource().getWorkItem());
            if(planItem != null) {
                boolean eventDirty = event.getSource().isDirty();
                if (getProjectAreaHandle().sameItemId(event.getSource().getWorkItem().getProjectArea())) {
                    builder.changed(planItem, PlanItem.DIRTY, !eventDirty, eventDirty);
                    if (!eventDirty) {
                    	planItem.removeWriteAbility(false);
                	}
                }
            }
        } finally {
            disconnectDeltaBuilder();
        }
    }

    /**
     * The old action is read before the plan item is updated, so the delta records the real
     * transition; a null action id becomes a null action.
     */
    private void handleWorkflowActionChanged(WorkingCopyEvent event) {
        PlanDeltaBuilder builder = connectDeltaBuilder();
        try {
            PlanItem planItem = getPlanItem(event.getSource().getWorkItem());
            if(planItem != null) {
                @SuppressWarnings("rawtypes") Identifier<IWorkflowAction> oldAction = planItem.getWorkflowAction();
                String newActionId = event.getSource().getWorkflowAction();
                @SuppressWarnings("rawtypes") Identifier<IWorkflowAction> newAction = newActionId == null ? null : Identifier.create(IWorkflowAction.class, newActionId);
                planItem.internalSetWorkflowAction(newAction);
                builder.changed(planItem, PlanItem.WORKFLOW_ACTION, oldAction, newAction);
            }
        } finally {
            disconnectDeltaBuilder();
        }
    }

    protected IItemResolveService getResolveService() {
        return fResolveService;
    }

    /**
     * Owners are always also recorded as contributors.
     */
    protected void addResolvedOwner(IContributor owner) {
        fOwners.put((IContributorHandle) owner.getItemHandle(), owner);
        addResolvedContributor(owner);
    }

    protected void addResolvedContributor(IContributor contributor) {
        fAllContributors.put((IContributorHandle) contributor.getItemHandle(), contributor);
    }

    protected void addResolvedCategory(ICategory category) {
        fCategoriesMap.put((ICategoryHandle) category.getItemHandle(), category);
    }

    protected void addResolvedIteration(IIteration interval) {
        IIterationHandle iterationHandle = (IIterationHandle) interval.getItemHandle();
        fIntervalMap.put(iterationHandle, interval);
    }

    protected void addResolvedDevelopmentLine(IDevelopmentLine developmentLine) {
        fDevelopmentLineMap.put((IDevelopmentLineHandle) developmentLine.getItemHandle(), developmentLine);
    }

    protected void addResolvedProcessArea(IProcessArea processArea) {
        fProcessAreaMap.put((IProcessAreaHandle) processArea.getItemHandle(), processArea);
    }

    /**
     * Adds the given work item to the resolved work items.
     * 
     * @param workItem
     *            work item to add
     */
    protected void addResolvedWorkItem(IWorkItem workItem) {
        // On a profile mismatch, the missing properties are computed as the profile's properties
        // minus those set on the work item, and the assertion fails with them in its message. For
        // a profile {summary, owner, state} and a work item with {summary, state}, the message
        // lists [owner].
        ItemProfile profile = getWorkItemProfile();
        if (!profile.isMatched(workItem)) {
            Collection<String> setProperties = ItemProfile.computeProfile(workItem).getProperties();
            List<String> missing = new ArrayList<String>(profile.getProperties());
            missing.removeAll(setProperties);
            Assert.isTrue(false, NLS.bind("Profile mismatch for WI {0}; {1}", workItem.getId(), missing.toString()));
        }
        fWorkItemMap.put((IWorkItemHandle) workItem.getItemHandle(), workItem);
    }

    /**
     * Returns the work item associated with the specified handle.
     * 
     * @param workItemHandle
     *            handle of work item to retrieve
     * @return the work item associated with the specified handle
     */
    public IWorkItem getResolvedWorkItem(IWorkItemHandle workItemHandle) {
        return fWorkItemMap.get(workItemHandle);
    }

    /**
     * Returns the working copy manager for this plan.
     * 
     * @param readOnly
     *            indicates the access type working copy manager returned
     * @return working copy manager for this plan
     */
    protected IWorkItemWorkingCopyManager getWorkingCopyManager(boolean readOnly) {
        return readOnly ? fReadWorkingCopyManager : fWriteWorkingCopyManager;
    }

    /**
     * Removes plan items whose work items are no longer relevant; through doChildRemoved, dirty
     * ones may land in the removed-items holder. Then the checker reports of all held items are
     * dropped from a copy of the report, published only if something changed. Finally each held
     * working copy is disconnected and the holder is cleared.
     */
    protected void disconnectRemovedPlanItems() {
        accept(new IPlanElementVisitor() {
            public boolean visit(PlanElement element) {
                if (element instanceof PlanItem) {
                    PlanItem planItem = (PlanItem) element;
                    if (!isRelevantForPlan(planItem.getWorkItem(false))) {
                        planItem.getParent().removeChild(planItem);
                    }
                }
                return true;
            }
        });
        if (fRemovedWorkItems == null) {
            return;
        }
        boolean changed = false;
        PlanCheckReport newReport = new PlanCheckReport(fReport);
        for (PlanItem planItem : fRemovedWorkItems.values()) {
            changed |= newReport.removeReport(planItem) != null;
        }
        if (changed) {
            PlanDeltaBuilder builder = connectDeltaBuilder();
            try {
                builder.planCheckerChanged(fReport, newReport);
                fReport = newReport;
            } finally {
                disconnectDeltaBuilder();
            }
        }
        for (PlanItem planItem : fRemovedWorkItems.values()) {
            doDisconnectPlanItem(planItem);
            fWorkItemMap.remove(planItem.getWorkItemHandle());
        }
        fRemovedWorkItems = null;
    }

    /**
     * Write ability is removed before the read working copy is disconnected.
     */
    private void doDisconnectPlanItem(PlanItem planItem) {
        planItem.removeWriteAbility(false);
        fReadWorkingCopyManager.disconnect(planItem.getWorkItemHandle());
    }

    /**
     * Nothing is fired while disconnected. Listeners are notified from a snapshot, each through
     * SafeRunner, so an exception from one is logged and the remaining listeners still run.
     */
    private void fireEvent(final IPlanElementChangeEvent event) {
        if (fConnectCounter == 0) {
            return;
        }
        Object[] listeners = fListeners.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            final IPlanElementListener listener = (IPlanElementListener) listeners[i];
            SafeRunner.run(new ISafeRunnable() {
                public void run() throws Exception {
                    listener.planElementChanged(event);
                }

                public void handleException(Throwable exception) {
                    PlanningClientPlugin.log(exception);
                }
            });
        }
    }

    /**
     * The callback runs after processItem has added the items but before the checker runs and
     * before the delta event fires at scope close; the checker runs only if items were added.
     */
    protected void doProcessAdd(IWorkItem added, Runnable executeAfterProcessed) {
        connectDeltaBuilder();
        try {
            List<? extends PlanItem> items = processItem(added);
            if (executeAfterProcessed != null) {
                executeAfterProcessed.run();
            }
            if (!items.isEmpty()) {
                itemsAdded(items);
            }
        } finally {
            disconnectDeltaBuilder();
        }
    }

    /**
     * Throws when no resolve service has been set, and does nothing when the work item already has
     * a plan item. Otherwise resolution is delegated to the subclass as the first add of its
     * container.
     */
    protected void resolvePlanItem(IWorkItemHandle workItem, IDeferredResolveListener<List<Object>> feedback) throws MissingFutureExecutorServiceException {
        if (fResolveService == null) {
            throw new MissingFutureExecutorServiceException();
        }
        if (getPlanItem(workItem) != null) {
            return; // guard for duplicate execution
        }
        doResolvePlanItems(Collections.singletonList(workItem), feedback, true);
    }

    /**
     * An existing plan item handles the event itself. An unknown work item that matches the
     * profile and is relevant is treated as new. One still held among removed items only gets a
     * fresh checker run.
     */
    private void processWorkItemChangeEvent(WorkItemChangeEvent event) {
        IWorkItem workItem = event.getWorkItem();
        PlanItem planItem = fWorkItem2PlanItem.get(workItem);
        if (planItem != null) {
            planItem.processWorkItemChangeEvent(event);
        } else {
            if (getWorkItemProfile().isMatched(workItem) && isRelevantForPlan(workItem)) {
                handleNewRelevantWorkItem(workItem);
            } else if (fRemovedWorkItems != null && (planItem = fRemovedWorkItems.get(workItem)) != null) {
                fPlanChecker.runItemCheck(Collections.singletonList(planItem));
            }
        }
    }

    /**
     * Only unknown work items are considered, and only when the after state is present, matches
     * the profile and is relevant; events for existing plan items are ignored here.
     */
    private void processSharedWorkItemChangeEvent(ISharedItemChangeEvent event) {
        Assert.isTrue(event.getSharedItem() instanceof IWorkItem);
        IWorkItem workItem = (IWorkItem) event.getAfterState();
        if (workItem != null) {
            PlanItem planItem = fWorkItem2PlanItem.get(workItem);
            if (planItem == null) {
                if (getWorkItemProfile().isMatched(workItem) && isRelevantForPlan(workItem)) {
                    handleNewRelevantWorkItem(workItem);
                }
            }
        }
    }

    /**
     * Tries to connect the work item locally. If that succeeds and no resolving is needed, it is
     * added at once and the connection is kept, unless the item is still held among removed items.
     * In every other case, including a failed local connect, it is resolved asynchronously. In
     * both paths the current-user callback runs after the item has been added.
     */
    private void handleNewRelevantWorkItem(final IWorkItem workItem) {
        boolean needResolve = true;
        final Runnable acceptCurrentUserWorkRunnable = new Runnable() {
            public void run() {
                IContributor currentUser = getTeamRepository().loggedInContributor();
                if (currentUser != null) {
                    PlanItem planItem = getPlanItem(workItem);
                    // Applies only to unsaved work items owned by the current user whose owner
                    // differs from the base state, or that have no base state.
                    if (planItem != null && currentUser.sameItemId(planItem.getOwnerHandle()) && planItem.isNewItem()) {
                        // new work item owned by the current user: place it after the last sequence value
                        WorkItemWorkingCopyImpl workingCopy = (WorkItemWorkingCopyImpl) planItem.getWorkItemWorkingCopy(false);
                        IWorkItem baseState = (IWorkItem) workingCopy.getBaseState();
                        if ((baseState == null || !baseState.getOwner().sameItemId(planItem.getOwnerHandle())) && planItem.getSequenceManager() != null) {
                            // Places the item right after the last sequence value known to its
                            // sequence manager, i.e. at the end of the ranking.
                            planItem.setSequenceValue(SequenceValue.FACTORY.successor(planItem.getSequenceManager().getLastSequenceValue()), false);
                        }
                    }
                }
            }
        };
        if (fReadWorkingCopyManager.connectLocal(workItem, getWorkItemProfile())) {
            boolean doDisconnect = true;
            try {
                WorkItemWorkingCopy wc = fReadWorkingCopyManager.getWorkingCopy(workItem);
                if (!isResolvingRequired(wc)) {
                    needResolve = false;
                    if (fRemovedWorkItems == null || !fRemovedWorkItems.containsKey(workItem)) {
                        doDisconnect = false;
                    }
                    doProcessAdd(workItem, acceptCurrentUserWorkRunnable);
                } else {
                    // In this branch both flags are still at their initial true values, so the
                    // working copy is disconnected and resolution follows.
                    Assert.isTrue(doDisconnect && needResolve);
                }
            } finally {
                if (doDisconnect) {
                    fReadWorkingCopyManager.disconnect(workItem);
                }
            }
        }
        // Newly created work items that now have a plan item are made writable.
        if (workItem.isNewItem()) {
            PlanItem planItem = fWorkItem2PlanItem.get(workItem);
            if (planItem != null) {
                planItem.ensureWriteable();
            }
        }
        if (needResolve) {
            try {
                resolvePlanItem(workItem, new IDeferredResolveListener<List<Object>>() {

                    public void resolved(List<Object> result) {
                        acceptCurrentUserWorkRunnable.run();
                    }

                    public void failed(IStatus state) {
                    }

                    public void canceled() {
                    }
                });
            } catch (MissingFutureExecutorServiceException e) {
                // Without a resolve service the work item is not added; the problem is only
                // logged.
                PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 4, "No resolver service available", null));
            }
        }
    }

    private void processReadStateChangeEvent(ReadStateChangeEvent event) {
        IItemHandle itemHandle = event.getItemHandle();
        if (itemHandle instanceof IWorkItemHandle) {
            // Only work items that currently have a plan item react to read state changes.
            PlanItem planItem = (PlanItem) fWorkItem2PlanItem.get(itemHandle);
            if (planItem != null) {
                planItem.processReadStateChangeEvent(event);
            }
        }
    }

    /**
     * Single listener for work item attribute changes, working copy events and shared item
     * changes; every callback acts only while the plan is connected and the work item is not
     * ignored.
     */
    private class WorkItemListener implements IWorkItemListener, IWorkingCopyListener, ISharedItemChangeListener {
        public void workItemAttributeChanged(WorkItemChangeEvent event) {
            if (fConnectCounter > 0 && !isWorkItemIgnored(event.getWorkItem())) {
                processWorkItemChangeEvent(event);
            }
        }

        public void workItemAttributeDependencyChanged(WorkItemChangeEvent event) {
        }

        public void workingCopyEvent(WorkingCopyEvent event) {
            final WorkItemWorkingCopy wc = event.getSource();
            // Working copy events additionally require the work item to be resolved in this plan;
            // only the dirtyState and workflowAction event types are handled.
            if (fConnectCounter > 0 && fWorkItemMap.containsKey(wc.getWorkItem()) && !isWorkItemIgnored(wc.getWorkItem())) {
                if ("dirtyState".equals(event.getType())) { //$NON-NLS-1$
                    handleDirtyStateChanged(event);
                } else if ("workflowAction".equals(event.getType())) { //$NON-NLS-1$
                    handleWorkflowActionChanged(event);
                }
            }
        }

        @SuppressWarnings("rawtypes")
        public void itemsChanged(List events) {
            if (fConnectCounter > 0) {
                for (Iterator iterator = events.iterator(); iterator.hasNext();) {
                    ISharedItemChangeEvent event = (ISharedItemChangeEvent) iterator.next();
                    // Registered for the work item type only, so every shared item here is
                    // asserted to be a work item.
                    Assert.isTrue(event.getSharedItem() instanceof IWorkItem);
                    if (!isWorkItemIgnored((IWorkItemHandle) event.getSharedItem()))
                        processSharedWorkItemChangeEvent(event);
                }
            }
        }
    }

    /**
     * Forwards read state changes of non-ignored work items while connected.
     */
    private class ReadStateListener implements IReadStateListener {
        public void readStateChanged(ReadStateChangeEvent event) {
            if (fConnectCounter > 0 && event.getItemHandle() instanceof IWorkItemHandle && !isWorkItemIgnored((IWorkItemHandle) event.getItemHandle()))
                processReadStateChangeEvent(event);
        }
    }

    private class ResourcePlanningListener implements IResourcePlanningListener {
        @Override
        public void resourceNotification(ResourcePlanningEvent event) {
            // A system property switch turns off handling of resource planning updates.
            if (Boolean.getBoolean("com.ibm.team.apt.ide.ui.ignoreResourcePlanningUpdates"))
                return;
            if (event.getType() == 2) {
                doProcessResourcePlanningUpdate(event);
            }
        }
    }

    /**
     * A work item counts as ignored while its counter is above zero.
     */
    private boolean isWorkItemIgnored(IWorkItemHandle workItemHandle) {
        synchronized (fIgnoredWorkItems) {
            Integer ignoredCount = fIgnoredWorkItems.get(workItemHandle);
            return ignoredCount != null && ignoredCount > 0;
        }
    }

    /**
     * Calls nest: ignoring twice and un-ignoring once leaves a count of 1, so events stay
     * suppressed. A full work item is reduced to its handle so both forms use the same key.
     * Dropping below zero fails the assertion, and entries are removed when the count reaches
     * zero.
     */
    protected void setWorkItemIgnored(IWorkItemHandle workItemHandle, boolean isIgnored) {
        synchronized (fIgnoredWorkItems) {
            if (workItemHandle instanceof IWorkItem)
                workItemHandle = (IWorkItemHandle) ((IWorkItem) workItemHandle).getItemHandle();
            Integer oldCount = fIgnoredWorkItems.get(workItemHandle);
            int newCount = (oldCount != null ? oldCount.intValue() : 0) + (isIgnored ? 1 : -1);
            Assert.isTrue(newCount >= 0);
            if (newCount > 0)
                fIgnoredWorkItems.put(workItemHandle, newCount);
            else
                fIgnoredWorkItems.remove(workItemHandle);
        }
    }

    /**
     * Records a change of a plan-level attribute; inside an enclosing scope it joins that scope's
     * event, otherwise it is fired right away.
     */
    protected void addAttributeChange(IPlanningAttributeIdentifier attributeId, @SuppressWarnings("rawtypes") Object oldValue, @SuppressWarnings("rawtypes") Object newValue) {
        PlanDeltaBuilder builder = connectDeltaBuilder();
        try {
            builder.changed(this, attributeId, oldValue, newValue);
        } finally {
            disconnectDeltaBuilder();
        }
    }

    /**
     * Copy-on-write update: a new report without the item's entry is built, the old and new
     * reports are recorded in the builder, and the new one is swapped in. Does nothing when there
     * is no report or the item has no entry in it.
     */
    private void removeFromPlanCheckerReport(PlanDeltaBuilder builder, PlanItem planItem) {
        if (fReport != null) {
            if (fReport.getReport(planItem) != null) {
                PlanCheckReport newReport = new PlanCheckReport(fReport);
                newReport.removeReport(planItem);
                builder.planCheckerChanged(fReport, newReport);
                fReport = newReport;
            }
        }
    }
    
}
