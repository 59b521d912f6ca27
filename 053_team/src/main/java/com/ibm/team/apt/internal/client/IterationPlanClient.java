/*
 * Implements the client side of iteration planning: it calls the remote plan service through the
 * library context's cancelable service calls, applies the items it returns to the repository item
 * manager's shared cache, and builds client-side plan models from them. Configuration-element
 * lookups are delegated to a PlanningCommonImpl created in the constructor, which also gets the
 * massage chain that rewrites configuration elements. A background CacheCleaner job revalidates
 * the per-project-area configuration caches every minute and whenever a project area changes.
 * Estimate mode and estimate output format are kept in two LRU caches whose entries expire after
 * two hours or when the process area's state changes. Progress conversion needs a script
 * environment that is built on another thread while the server call runs and is joined afterwards.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.IProgressInformation;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.planchecker.PlanCheck;
import com.ibm.team.apt.internal.client.progress.ProgressClient;
import com.ibm.team.apt.internal.client.progress.ProgressScriptEnvironment;
import com.ibm.team.apt.internal.client.resource.PlanReferences;
import com.ibm.team.apt.internal.client.util.AssignmentAwareProcessAreaComparator;
import com.ibm.team.apt.internal.client.util.Items;
import com.ibm.team.apt.internal.client.util.IterationClient;
import com.ibm.team.apt.internal.client.util.LRUElementCache;
import com.ibm.team.apt.internal.client.wiki.IWikiPageSafeRunnable;
import com.ibm.team.apt.internal.common.IPlanningCommon;
import com.ibm.team.apt.internal.common.IStore;
import com.ibm.team.apt.internal.common.IterationPlanNoCategoriesException;
import com.ibm.team.apt.internal.common.Iterations;
import com.ibm.team.apt.internal.common.PlanningCommonImpl;
import com.ibm.team.apt.internal.common.ProcessAreaInfo;
import com.ibm.team.apt.internal.common.WorkItemLinkCycleException;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.nucleus.query.BaseSharedPlanModeQueryModel;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanModeHandle;
import com.ibm.team.apt.internal.common.plantype.ResolvedPlanMode;
import com.ibm.team.apt.internal.common.process.AttributeDefinitionMassage;
import com.ibm.team.apt.internal.common.process.AuditablePlanningItemStore;
import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;
import com.ibm.team.apt.internal.common.process.ConfigurationElements;
import com.ibm.team.apt.internal.common.process.EstimateConfiguration;
import com.ibm.team.apt.internal.common.process.ICacheEntryState;
import com.ibm.team.apt.internal.common.process.IConfigurationElementMassage;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ImplementationValueMigrationMassage;
import com.ibm.team.apt.internal.common.process.PlanModePlanChecksMassage;
import com.ibm.team.apt.internal.common.process.PlanTypeNameMassage;
import com.ibm.team.apt.internal.common.process.ProcessConfigurationNodeProvider;
import com.ibm.team.apt.internal.common.process.ProjectAreaBasedMassage;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgressResult2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanSaveResult;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PersonalPlan;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_PlannedWorkItems;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ProcessAreaInfo;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedIterationPlanRecord;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_ResolvedWorkItem2;
import com.ibm.team.apt.internal.common.rcp.dto.DTO_WorkItemProgress;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotFactory;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleDTO;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.EstimateOutputFormat;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemQueryResults;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.apt.internal.common.util.Tuple;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.common.wiki.IWikiPageHandle;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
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
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.FeatureScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.environment.dojo.DefaultDojoEnvironment;
import com.ibm.team.workitem.client.DetailedStatus;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.ClientServiceContext;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.MultiStaleDataException;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Most methods that write into the shared item cache do so between acquire() and release(), which
 * come from the supertypes, and call release() in a finally block so it runs even when the server
 * call or the conversion throws.
 */
public class IterationPlanClient extends EventSource implements IIterationPlanClient {
    /**
     * Rewrites a plan type's icon URI into one this client can load. A URI with no scheme, or with
     * the processattachment scheme, is looked up as a path inside the com.ibm.team.apt.shared.ui
     * bundle, and the resulting bundle URL becomes the replacement. A bundleentry URI is kept as
     * it is. Any other scheme leaves the replacement null, and the original and replacement are
     * still both passed on.
     */
    static final class ResourceLocationMassage extends ProjectAreaBasedMassage<IPlanType> {

        @Override
        public Class<IPlanType> getType() {
            // The massage is applied only to configuration elements of this type.
            return IPlanType.class;
        }

        @Override
        public void massage(IProjectAreaHandle projectArea, IPlanType object, INode node, INodeProvider provider, IProgressMonitor monitor) throws TeamRepositoryException {
            // A plan type without an icon URI is left untouched.
            URI definedURI = object.getIconURI();
            if (definedURI != null) {
                URI replacingURI = null;
                String scheme = definedURI.getScheme();
                // For example, a URI of processattachment:icons/plan.gif has the scheme-specific
                // part icons/plan.gif, and that relative path is what gets searched in the bundle.
                if (scheme == null || "processattachment".equals(scheme)) { //$NON-NLS-1$
                    try {
                        // FileLocator.find returns null when the bundle has no entry at that path,
                        // and in that case replacingURI stays null.
                        URL url = FileLocator.find(Platform.getBundle("com.ibm.team.apt.shared.ui"), new Path(definedURI.getSchemeSpecificPart()), null); //$NON-NLS-1$
                        if (url != null) {
                            replacingURI = url.toURI();
                        }
                    } catch (URISyntaxException e) {
                        // A bundle URL that cannot be turned into a URI is only logged, so the
                        // update below still runs, with a null replacement.
                        PlanningClientPlugin.log(e);
                    }
                } else if ("bundleentry".equals(scheme)) { //$NON-NLS-1$
                    replacingURI = definedURI;
                }
                // Reached for every non-null icon URI, including schemes that were neither looked
                // up nor kept, whose replacement is null.
                ConfigurationElements.update(object, definedURI, replacingURI);
            }
        }
    }

    /**
     * System job that revalidates the configuration element cache of each project area. The
     * constructor registers the job as a listener for project area changes and schedules the first
     * run, so constructing it is enough to start it. Each run reschedules the job one minute
     * later. A change event queues the affected area and runs the job at once, and that run then
     * checks only the queued areas instead of every known area.
     */
    static final class CacheCleaner extends FoundationJob implements ISharedItemChangeListener {

        /**
         * Delay in milliseconds: 60,000 ms is one minute between periodic runs and before the
         * first run.
         */
        private static final int DELAY = 60000;

        /**
         * Areas queued by itemsChanged for the next run. Every read and write synchronizes on this
         * set, because listener callbacks and the job run on different threads.
         */
        private ItemSet<IProjectAreaHandle> fProjectAreas = new ItemHashSet<IProjectAreaHandle>(CMode.CURRENT_HANDLEONLY);

        private final IItemManager fItemManager;
        private final IPlanningCommon fPlanningCommon;

        @SuppressWarnings("boxing")
        CacheCleaner(IPlanningCommon planningCommon, IItemManager itemManager) {
            // The job has an empty name and, as a system job with user set to false, is not shown
            // to the user.
            super(""); //$NON-NLS-1$
            // Priority 30 is the Eclipse Job.LONG level, so interactive and short jobs are
            // scheduled ahead of this one.
            setPriority(30);
            setUser(false);
            setSystem(true);
            fPlanningCommon = planningCommon;
            fItemManager = itemManager;
            // Only events for project area items reach itemsChanged.
            fItemManager.addItemChangeListener(IProjectArea.ITEM_TYPE, this);
            // The first run starts one minute after the client is constructed.
            schedule(DELAY);
        }

        @Override
        @SuppressWarnings({ "unchecked", "boxing" })
        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            // The queue is copied and cleared while the lock is held, so events that arrive during
            // the slow fetches below are kept for the next run.
            List<IProcessAreaHandle> projectAreaHandles = new ArrayList<IProcessAreaHandle>();
            synchronized (fProjectAreas) {
                // When change events have queued areas, only those areas are checked. Otherwise
                // every project area the item manager knows about is checked, so the periodic pass
                // covers all of them.
                if (!fProjectAreas.isEmpty()) {
                    projectAreaHandles.addAll(fProjectAreas.toCollection());
                    fProjectAreas.clear();
                } else {
                    projectAreaHandles.addAll(fItemManager.getKnownSharedItems(IProjectArea.ITEM_TYPE));
                }
            }
            // One tick for the batch fetch plus one tick for each area's state lookup; for
            // example, three areas give four ticks.
            SubMonitor progress = SubMonitor.convert(monitor, 1 + projectAreaHandles.size());
            // All areas are fetched in one call, and only the properties of PROJECT_CHECK_PROFILE
            // are requested.
            List<IProjectArea> projectAreas = fItemManager.fetchPartialItems(projectAreaHandles, 1,
                    ProcessConfigurationNodeProvider.PROJECT_CHECK_PROFILE.getProperties(), progress.newChild(1));
            for (final IProjectArea projectArea : projectAreas) {
                // Areas with no cache yet are skipped, because this job only validates caches and
                // never creates them.
                ConfigurationElementCache cache = fPlanningCommon.getConfigurationElementCacheIfExists(projectArea);
                if (cache != null) {
                    // A one-element array lets the anonymous callback below write the flag. It
                    // starts as whether the cache already knows this area as an origin, and the
                    // callback sets it to true when the area's state is reported valid.
                    final boolean[] projectAreaValid = new boolean[] { cache.knownOrigin(projectArea.getItemId()) };
                    IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(projectArea);
                    // The area's current ETag is passed as the current state when the area's own
                    // origin is validated.
                    final Object state = ProcessConfigurationNodeProvider.getProjectAreaETag(auditableClient, projectArea, progress.newChild(1));
                    // The project area origin must be validated first, because the static registry
                    // check below reads projectAreaValid, which this validation can set.
                    cache.validate(projectArea.getItemId(), new CacheEntryState() {

                        @Override
                        public Object getCurrentState() {
                            return state;
                        }

                        @Override
                        public void valid() {
                            projectAreaValid[0] = true;
                        }
                    });
                    final StaticConfigurationDataRegistry instance = StaticConfigurationDataRegistry.getInstance();
                    // The static registry reports its ETag only when the project area was known or
                    // was just reported valid, and reports a null state otherwise.
                    cache.validate(instance.getOrigin(), new CacheEntryState() {

                        @Override
                        public Object getCurrentState() {
                            if (projectAreaValid[0]) {
                                return instance.getOriginETag();
                            }
                            return null;
                        }

                        @Override
                        public void valid() {
                            // nop
                        }
                    });
                    // The default origin always reports the same constant as its current state.
                    cache.validate(ICacheEntryState.DEFAULT_ORIGIN, new CacheEntryState() {

                        @Override
                        public Object getCurrentState() {
                            return Operations.EMPTY_ARRAY;
                        }

                        @Override
                        public void valid() {
                            // nothing to do
                        }
                    });
                }
            }
            // The job reschedules itself after each completed run, which keeps the one-minute
            // cycle going without an outside timer.
            schedule(DELAY);
            return Status.OK_STATUS;
        }

        @SuppressWarnings("unchecked")
        public void itemsChanged(List events) {
            boolean schedule = false;
            for (Iterator<ISharedItemChangeEvent> iter = events.iterator(); iter.hasNext() && !schedule;) {
                ISharedItemChangeEvent next = iter.next();
                IProjectAreaHandle projectArea = (IProjectAreaHandle) next.getSharedItem();
                ConfigurationElementCache cache = fPlanningCommon.getConfigurationElementCacheIfExists(projectArea);
                if (cache != null) {
                    synchronized (fProjectAreas) {
                        schedule = fProjectAreas.add(projectArea);
                    }
                }
            }
            if (schedule) {
                // schedule() with no delay runs the job as soon as possible instead of waiting for
                // the next minute.
                this.schedule();
            }
        }

    }

    /**
     * 1000 × 60 × 60 × 2 = 7,200,000 milliseconds.
     */
    private static final long LONG_EXPIRATION_INTERVAL = 1000L * 60L * 60L * 2L; // 2 hours

    /**
     * Immutable cache value: the element, the time it was stored and the state id of the item it
     * was derived from.
     */
    public static final class CacheEntry<E> {

        private final long fTimestamp;
        private final E fElement;
        private final UUID fStateId;

        public CacheEntry(long timestamp, UUID stateId, E element) {
            super();
            fTimestamp = timestamp;
            fStateId = stateId;
            fElement = element;
        }

        public E getElement() {
            return fElement;
        }

        public long getTimestamp() {
            return fTimestamp;
        }

        @SuppressWarnings("boxing")
        public boolean isValid(long timeStamp, UUID stateId) {
            // An entry is valid while its age is at most two hours and the state id matches. For
            // example, an entry stored at time 0 is still valid when checked at 7,200,000 ms, is
            // invalid at 7,200,001 ms, and is invalid at any time once the item has a new state
            // id.
            if ((timeStamp - getTimestamp()) <= LONG_EXPIRATION_INTERVAL && fStateId.equals(stateId)) {
                return true;
            }
            return false;
        }

    }

    /**
     * Keyed by the value of key(handle), which is the state handle of the shared process area copy
     * when one is known. Every access synchronizes on the cache object itself.
     */
    private final LRUElementCache<IItemHandle, CacheEntry<EstimateMode>> fEstimateCache = new LRUElementCache<IItemHandle, CacheEntry<EstimateMode>>(20, 10);

    /**
     * Filled together with fEstimateCache by updateEstimateConfiguration and guarded the same way,
     * by synchronizing on this cache.
     */
    private final LRUElementCache<IItemHandle, CacheEntry<EstimateOutputFormat>> fEstimateOutputFormatCache = new LRUElementCache<IItemHandle, CacheEntry<EstimateOutputFormat>>(20, 10);

    /**
     * Read once when the class is loaded. It is true only when the debug option's text is "true"
     * in any letter case, and it then makes the fetch methods print timing lines to standard
     * output.
     */
    static final boolean TRACE_FETCH_ITERATION_PLAN;

    static {
        String value = Platform.getDebugOption("com.ibm.team.apt.client/traceFetchIterationPlan");  //$NON-NLS-1$
        TRACE_FETCH_ITERATION_PLAN = value != null && value.equalsIgnoreCase("true");             //$NON-NLS-1$
    }

    private final IClientLibraryContext fContext;

    /**
     * Looked up on first use by getService() and then reused.
     */
    private IIterationPlanService fService;

    private final IPlanningCommon fPlanningCommonImpl;

    private final IPlanningItemStore fItemStore;

    /**
     * Builds the item store and the planning common from the repository's auditable client, starts
     * the cache cleaner with this client as its IPlanningCommon, and then appends five
     * configuration element massages to the shared massage list in a fixed order.
     */
    public IterationPlanClient(IClientLibraryContext context) {
        fContext = context;
        IAuditableCommon auditableCommon = PlanningClientPlugin.getAuditableClient(getTeamRepository());
        fItemStore = new AuditablePlanningItemStore(auditableCommon);
        fPlanningCommonImpl = new PlanningCommonImpl(new ClientServiceContext(context), auditableCommon, getLicenseService());
        // The job keeps itself alive through its listener registration and its self-scheduling, so
        // no reference to it is kept here.
        new CacheCleaner(this, getItemManager());
        // ResourceLocationMassage is appended first, ahead of the attribute, plan type name,
        // implementation value and plan check massages.
        fPlanningCommonImpl.getConfigurationElementMassages().add(new ResourceLocationMassage());
        fPlanningCommonImpl.getConfigurationElementMassages().add(
                new AttributeDefinitionMassage(this, PlanningClientPlugin.getWorkItemClient(getTeamRepository())));
        fPlanningCommonImpl.getConfigurationElementMassages().add(new PlanTypeNameMassage());
        fPlanningCommonImpl.getConfigurationElementMassages().add(new ImplementationValueMigrationMassage());
        fPlanningCommonImpl.getConfigurationElementMassages().add(new PlanModePlanChecksMassage());
    }

    public ITeamRepository getTeamRepository() {
        return fContext.teamRepository();
    }

    public IItemManager getItemManager() {
        return getTeamRepository().itemManager();
    }

    public IQueryService getQueryService() {
        return (IQueryService) fContext.getServiceInterface(IQueryService.class);
    }

    private ILicenseService getLicenseService() {
        return (ILicenseService) fContext.getServiceInterface(ILicenseService.class);
    }


    /**
     * Loads everything an iteration plan editor needs in one server round trip, then does the rest
     * locally, splitting ten progress ticks over the steps. The resolved record from the server is
     * applied to the shared cache. The plan type and plan modes come from the local process store,
     * and the filters, iteration tree, complexity attribute, categories, related iterations, wiki
     * pages, process area infos, progress information and link references are gathered around
     * them. All of it is packed into one IterationPlanData.
     */
    public IterationPlanData fetchIterationPlanData(final IIterationPlanRecordHandle handle, IProgressMonitor monitor) throws TeamRepositoryException, OperationCanceledException {
        SubMonitor progress = SubMonitor.convert(monitor, 10);
        IClientLibraryContext.IServiceRunnable<DTO_ResolvedIterationPlanRecord> runnable = new IClientLibraryContext.IServiceRunnable<DTO_ResolvedIterationPlanRecord>() {

            public DTO_ResolvedIterationPlanRecord run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().fetchResolvedIterationPlan2(handle);
            }
        };
        // first resolve everything on the server
        final DTO_ResolvedIterationPlanRecord data = (DTO_ResolvedIterationPlanRecord) fContext.callCancelableService(runnable, progress.newChild(1));
        // acquire() sits inside the try block, so release() in the finally block is paired with it
        // on every path out of this method.
        try {
            // protect for local resource copies
            acquire();
            // then process the data with a plan script environment
            FutureTask<IScriptEnvironment> future = submit(ProgressScriptEnvironment.getScriptEnvironmentFuture());
            // initialize the local handles
            IItemManager manager = fContext.teamRepository().itemManager();
            // The four items are applied in one call and read back by position, so their order
            // here (record, owner, iteration, development line) must match the casts below.
            // Meanwhile the script environment task started above runs on another thread; it is
            // joined only when the progress information is converted.
            List acceptedItems = manager.applyItemUpdatesOrRefresh(Arrays.asList(new IAuditable[] {
                    data.getIterationPlanRecord(),
                    data.getOwner(),
                    data.getIteration(),
                    data.getDevelopmentLine()}), progress.newChild(1));
            IIterationPlanRecord plan = (IIterationPlanRecord) acceptedItems.get(0);
            // The owner may be the project area itself or a team area; only in the second case is
            // the project area fetched.
            IProcessArea processArea = (IProcessArea) acceptedItems.get(1);
            IIteration iteration = (IIteration) acceptedItems.get(2);
            IDevelopmentLine developmentLine = (IDevelopmentLine) acceptedItems.get(3);
            // fetch the project area from the owner
            IProjectArea projectArea = processArea instanceof IProjectArea ? (IProjectArea) processArea :
                (IProjectArea) manager.fetchCompleteItem(processArea.getProjectArea(), 0, progress.newChild(1));
            // and get the corresponding process area store
            IPlanningItemStore.IPlanningProcessStore process = fItemStore.getProcessStore(projectArea, progress.newChild(1));
            // process plan type and plan modes
            String planTypeId = plan.getPlanType();
            // The plan modes list first holds every mode declared by the plan type, tied to the
            // project's process definition, and then the shared plan modes that came from the
            // server.
            IPlanType planType = findPlanType2(process, planTypeId, progress.newChild(1));
            List<ResolvedPlanMode> planModes = new ArrayList<ResolvedPlanMode>();
            for (IPlanModeDescription planMode : planType.getPlanModes()) {
                planModes.add(new ResolvedPlanMode(projectArea.getProcessDefinition(), plan.getPlanType(), planMode));
            }
            for (Iterator<ISharedPlanMode> iter = data.getSharedPlanModes().iterator(); iter.hasNext(); ) {
                // Each shared plan mode is turned into a description from its working copy, and a
                // mode whose description comes back null is left out.
                ISharedPlanMode sharedPlanMode = (ISharedPlanMode) iter.next().getWorkingCopy();
                IPlanModeDescription planMode = IPlanModeDescription.FACTORY.create2(sharedPlanMode, this, process, progress.newChild(1)).getResult();
                if (planMode != null) { // safety check
                    planModes.add(new ResolvedPlanMode(sharedPlanMode, planMode));
                }
            }
            // get the filters
            List<IFilterDescription> allFilters = findConfigurationElements2(IFilterDescription.class, process, progress.newChild(1));
            // fetch the iteration hierarchy
            Node<IIteration> iterationHierarchy = Iterations.fetchIterationTree(iteration, fItemStore, progress.newChild(1));
            // find the complexity attribute
            IComplexityAttribute complexityAttribute = findComplexityAttribute2(processArea, fItemStore, progress.newChild(1));
            // process categories from the server store in the local plan-item stores
            ItemList<ICategory> categories = new ItemArrayList<ICategory>(manager.applyItemUpdatesOrRefresh(data.getWorkItemCategories(), progress.newChild(1)));
            // process related intervals from the server store in the local plan-item stores
            ItemList<IIteration> relatedIntervals = new ItemArrayList<IIteration>(manager.applyItemUpdates(data.getIterations()));
            // convert and process wikis into updates in the local plan-item stores
            ItemList<IWikiPage> wikiPages = new ItemArrayList<IWikiPage>(manager.applyItemUpdates(data.getWikiPages()), CMode.CURRENT_HANDLEONLY);
            // convert the progress information using the script environment
            final IProgressInformation progressInformation = ProgressClient.convert(data.getProgressInformation(), joinResult(future));
            // Each server DTO is copied into a ProcessAreaInfo whose capacity is set to the DTO's
            // category count before those categories are added.
            List<DTO_ProcessAreaInfo> processDTOs = data.getProcessAreas();
            List<ProcessAreaInfo> processAreas = new ArrayList<ProcessAreaInfo>(processDTOs.size());
            for (DTO_ProcessAreaInfo info : processDTOs) {
                ProcessAreaInfo newInfo = new ProcessAreaInfo(
                		info.getProcessArea(), 
                		info.getParent(), 
                		info.getCategories().size());
                newInfo.addCategories(info.getCategories());
                processAreas.add(newInfo);
            }
            // Link references are loaded with a separate link query for the plan record, not from
            // the resolved DTO.
            PlanReferences planReferences = loadPlanReferences(plan, progress.newChild(1));
            // The three permission and display flags are taken directly from the server DTO, so
            // the client does not decide them itself.
            return new IterationPlanData(
                    plan, 
                    planType, 
                    planModes, 
                    allFilters, 
                    iterationHierarchy, 
                    complexityAttribute, 
                    developmentLine, 
                    projectArea, 
                    processArea, 
                    iteration,
                    categories, 
                    relatedIntervals, 
                    processAreas, 
                    progressInformation, 
                    wikiPages, 
                    data.isCanSavePlan(), 
                    data.isCanSavePages(), 
                    data.isShowChartPage(), 
                    planReferences);
        } finally {
            // monitor.done() is called on the caller's monitor, not on the SubMonitor, to close
            // the ten-tick task begun above.
            release();
            monitor.done();
        }
    }

    /**
     * Finds every link whose source is the plan record and wraps them, with the link manager, in a
     * PlanReferences object. The private save reads its added and removed links to send link
     * changes together with the plan.
     */
    public PlanReferences loadPlanReferences(final IIterationPlanRecordHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        // The record handle is turned into a link reference so the link query can match it as a
        // source.
        final IReference sourceReference = IReferenceFactory.INSTANCE.createReferenceToItem(handle);
        final ILinkManager linkManager = (ILinkManager) fContext.teamRepository().getClientLibrary(ILinkManager.class);
        IClientLibraryContext.IServiceRunnable<ILinkCollection> runnable = new IClientLibraryContext.IServiceRunnable<ILinkCollection>() {

            public ILinkCollection run(IProgressMonitor monitor) throws TeamRepositoryException {
                ILinkQueryPage page = linkManager.findLinksBySource(sourceReference, monitor);
                // All links from the query page onward are collected into one collection before
                // the service call returns.
                return page.getAllLinksFromHereOn();
            }
        };
        ILinkCollection existingLinks = (ILinkCollection) fContext.callCancelableService(runnable, monitor);
        return new PlanReferences(handle, existingLinks, linkManager);
    }

    /**
     * Loads a plan without extra attribute descriptors, custom attributes or plan checks, giving
     * one tick of the caller's monitor to the data fetch and one to building the plan.
     */
    public ResolvedIterationPlan fetchIterationPlan(IIterationPlanRecordHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            return fetchIterationPlan(
                    fetchIterationPlanData(handle, new SubProgressMonitor(monitor, 1)),
                    Collections.<IAttributeDefinitionDescriptor>emptyList(),
                    Collections.<IPlanningAttribute<?, ?>>emptySet(),
                    Collections.<PlanCheck>emptySet(),
                    new SubProgressMonitor(monitor, 1));
        } finally {
            // The monitor is checked for null here only, before done() is called.
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Resolves the plan's work items and people on the server, applies them to the shared cache,
     * rejects parent link cycles, and builds a ResolvedIterationPlan from them, the earlier
     * IterationPlanData, a plan-specific store, duration support and the context iteration tree.
     * The server call runs before the category check, so a plan without categories still costs one
     * round trip before it is rejected.
     */
    public ResolvedIterationPlan fetchIterationPlan(final IterationPlanData data, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, Collection<IPlanningAttribute<?, ?>> customAttributes, Collection<PlanCheck> planChecks, IProgressMonitor monitor) throws TeamRepositoryException, OperationCanceledException {
        // first resolve everything on the server
        DTO_PlannedWorkItems items = (DTO_PlannedWorkItems) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().fetchPlannedWorkItems(data.getPlanRecord());
            }
        }, monitor);
        // A plan with no categories cannot be built, and the exception carries the record and its
        // name.
        if (data.getCategories().isEmpty()) {
            throw new IterationPlanNoCategoriesException(data.getPlanRecord(), data.getPlanRecord().getName());
        }
        // then process the data with a plan script environment
        try {
            // protect for local resource copies
            acquire();
            // initialize the local handles
            IItemManager manager = fContext.teamRepository().itemManager();
            // The four contributor lists are applied separately and kept as four distinct lists
            // for the resolved plan.
            List<IContributor> teamMembers = manager.applyItemUpdates(items.getTeamMembers());
            List<IContributor> additionalPlanMembers = manager.applyItemUpdates(items.getAdditionalPlanMembers());
            List<IContributor> otherOwners = manager.applyItemUpdates(items.getOtherOwners());
            List<IContributor> creators = manager.applyItemUpdates(items.getCreators());
            List<DTO_ResolvedWorkItem2> resolvedWorkItems = items.getWorkItems();
            // Replaces the work item in each DTO with the cached or newly fetched copy, so the
            // DTOs given to the plan below hold the shared instances.
            applyWorkItemUpdates(resolvedWorkItems, manager, monitor);
            // When a DTO is found on a parent cycle, loading stops with that work item's id and
            // its plain-text summary in the exception.
            DTO_ResolvedWorkItem2 cycle = checkForParentCycles(resolvedWorkItems);
            if (cycle != null) {
                IWorkItem workItem = cycle.getWorkItem();
                throw new WorkItemLinkCycleException(workItem, workItem.getId(), workItem.getHTMLSummary().getPlainText());
            }
            // The plan's auxiliary data store is created from the record through the auditable
            // client of the record's repository.
            IStore store = IStore.FACTORY.createStore(data.getPlanRecord(), PlanningClientPlugin.getAuditableClient(data.getPlanRecord()), monitor);
            DurationSupport durationSupport = DurationSupport.FACTORY.getInstance(data.getProjectArea(), monitor);
            Node<IIteration> contextIterations = fetchContextIterations(data.getPlanRecord(), monitor);
            FeatureScriptEnvironment environment = new FeatureScriptEnvironment(DefaultDojoEnvironment.createFeatures());
            return new ResolvedIterationPlan(
                    data.getPlanRecord(),
                    data.getPlanType(),
                    data.getComplexityAttribute(),
                    contextIterations,
                    data.getIterationHierarchy(),
                    data.getDevelopmentLine(),
                    data.getOwner(),
                    data.getCategories(),
                    data.getIteration(),
                    items.getWorkItems(),
                    attributeDescriptors,
                    customAttributes,
                    planChecks,
                    data.getRelatedIterations(),
                    teamMembers,
                    additionalPlanMembers,
                    otherOwners,
                    creators,
                    new HashSet<String>(items.getTopLevelWorkItemTypes()),
                    data.getProcessAreaInfos(),
                    store,
                    durationSupport,
                    data.canSavePlan());
        } finally {
            // Released in finally, so a cycle or store failure does not leave the lock held.
            release();
        }
    }

    /**
     * Applies each returned work item to the shared cache one at a time. When applyItemUpdates
     * gives back null for an item, the work item is fetched again with the union of the properties
     * the server sent and the properties the cached copy already holds. For example, a returned
     * item with {summary, state} and a cached copy with {summary, owner} leads to a fetch of
     * {summary, state, owner}.
     */
    private void applyWorkItemUpdates(List<DTO_ResolvedWorkItem2> resolvedWorkItems, IItemManager manager, IProgressMonitor monitor) throws TeamRepositoryException {
        for (DTO_ResolvedWorkItem2 resolvedWorkItem : resolvedWorkItems) {
            // A one-element list is applied so that a null result can be tied to exactly this work
            // item.
            IWorkItem updated = (IWorkItem) manager.applyItemUpdates(Collections.singletonList(resolvedWorkItem.getWorkItem())).get(0);
            if (updated != null) {
                resolvedWorkItem.setWorkItem(updated);
            } else {
                // merge the fetched and the cached properties and fetch the work item with all of them
                IWorkItem fetchedWorkItem = resolvedWorkItem.getWorkItem();
                Set fetchedProperties = Items.setProperties(fetchedWorkItem);
                IItem currentSharedItem = manager.getSharedItemIfKnown(fetchedWorkItem);
                Set cachedProperties = Items.setProperties(currentSharedItem);
                Set merged = new HashSet(fetchedProperties);
                merged.addAll(cachedProperties);
                // The fetched item replaces the DTO's work item just as the applied copy does in
                // the branch above.
                resolvedWorkItem.setWorkItem((IWorkItem) manager.fetchPartialItem(fetchedWorkItem, 1, merged, monitor));
            }
        }
    }

    /**
     * Maps each work item handle to its DTO and returns the first DTO, in list order, whose parent
     * chain leads back to itself, or null when none does.
     */
    private DTO_ResolvedWorkItem2 checkForParentCycles(List<DTO_ResolvedWorkItem2> items) {
        ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> map = new ItemHashMap<IWorkItemHandle, DTO_ResolvedWorkItem2>();
        for (DTO_ResolvedWorkItem2 dto_workItem : items) {
            map.put(dto_workItem.getWorkItem(), dto_workItem);
        }

        for (DTO_ResolvedWorkItem2 item : items) {
            if (checkForParentCycles(map, item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Walks up the parent chain starting from item, following only parents that are in the map. It
     * returns true when the walk reaches the starting item again. The walk ends with false when a
     * parent is not in the map or has no parent. For example, with A's parent B and B's parent A,
     * starting at A reaches B and then A, which is in visited, so the result is true.
     */
    private boolean checkForParentCycles(ItemMap<IWorkItemHandle, DTO_ResolvedWorkItem2> items, DTO_ResolvedWorkItem2 item) {
        if (item.getParent() == null) { // no parent
            return false;
        }
        Set<DTO_ResolvedWorkItem2> visited = new HashSet<DTO_ResolvedWorkItem2>();
        // visited holds only the starting item, so the check asks whether the chain returns to
        // that item.
        visited.add(item);

        DTO_ResolvedWorkItem2 parent = items.get(item.getParent());
        while (parent != null) {
            if (visited.contains(parent)) {
                return true;
            }
            IWorkItemHandle parentHandle = parent.getParent();
            if (parentHandle == null) {
                parent = null;
            } else {
                parent = items.get(parentHandle);
            }
        }
        return false;
    }

    /**
     * Fetches one work item resolved by the server with the properties of the given profile, then
     * replaces the DTO's work item with the copy taken from the shared cache. A null monitor is
     * replaced by a NullProgressMonitor, and the two ticks go to the server call and the cache
     * update.
     */
    public DTO_ResolvedWorkItem2 fetchResolvedWorkItem(final IWorkItemHandle handle, final ItemProfile<IWorkItem> itemProfile, IProgressMonitor monitor) throws TeamRepositoryException {
        if(monitor == null) {
            monitor = new NullProgressMonitor();
        }
        monitor.beginTask("", 2);
        DTO_ResolvedWorkItem2 result =
                (DTO_ResolvedWorkItem2) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                // The profile is sent as an array of property names so the server returns only
                // those properties.
                return getService().fetchResolvedWorkItem(handle, itemProfile.getPropertiesArray());
            }
        }, new SubProgressMonitor(monitor, 1));

        IItemManager itemManager = getTeamRepository().itemManager();
        result.setWorkItem((IWorkItem) itemManager.applyItemUpdatesOrRefresh(
                Collections.singletonList(result.getWorkItem()), new SubProgressMonitor(monitor, 1)).get(0));
        return result;

    }


    /**
     * Builds the personal plan of one contributor in one project area. The server call is made
     * directly on the service, not through callCancelableService, and counts as three of the four
     * ticks. The returned items are then applied to the shared cache inside acquire and release,
     * and the last tick goes to applying or refreshing the current work items.
     */
    public ResolvedPersonalPlan fetchPersonalPlan(final IProjectAreaHandle projectAreaHandle, Collection<IAttributeDefinitionDescriptor> attributeDescriptors, Collection<IPlanningAttribute<?, ?>> customAttributes, Collection<PlanCheck> planChecks, final IContributorHandle contributorHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        monitor.beginTask(Messages.IterationPlanClient_LOADING_MY_WORK_DATA, 4);
        long start = System.currentTimeMillis();
        // When tracing is on, only the entry time is printed; start is reset below but not printed
        // again.
        if (TRACE_FETCH_ITERATION_PLAN) {
            System.out.println("\n\nEntering IterationPlanClient#fetchPersonalPlan"); //$NON-NLS-1$
            System.out.println("    >> entering client method: " + start); //$NON-NLS-1$
        }
        // first resolve everything on the server
        DTO_PersonalPlan data = getService().fetchPersonalPlan(projectAreaHandle, contributorHandle);
        monitor.worked(3);
        try {
            start = System.currentTimeMillis();
            // protect for local resource copies
            acquire();

            // initialize the local handles
            final IItemManager manager = fContext.teamRepository().itemManager();
            @SuppressWarnings("boxing")
            IContributor owner = (IContributor) manager.applyItemUpdates(Collections.singletonList(data.getOwner())).get(0);
            // Membership is taken from whether the server returned a project area.
            boolean isMemberOfProjectArea = data.getProjectArea() != null;
            List<IProcessArea> teamMemberAreas = manager.applyItemUpdates(data.getTeamMemberAreas());
            List<IDevelopmentLine> developmentLines = manager.applyItemUpdates(data.getDevelopmentLines());
            List<ICategory> categories = manager.applyItemUpdates(data.getCategories());
            List<IIteration> intervals = manager.applyItemUpdates(data.getIterations());
            List<IIterationPlanRecord> relatedPlans = manager.applyItemUpdates(data.getRelatedPlans());
            List<IContributor> creators = manager.applyItemUpdates(data.getCreators());
            List<IWorkItem> currentWorkItems = manager.applyItemUpdatesOrRefresh(data.getCurrentWorkItems(), new SubProgressMonitor(monitor, 1));
            // Work items outside the current set stay handles and are not fetched here.
            List<IWorkItemHandle> otherWorkItems = data.getOtherWorkItemHandles();
            DurationSupport support = DurationSupport.FACTORY.getInstance(projectAreaHandle, monitor);
            // The top-level work item types are copied into a HashSet, so duplicates from the
            // server collapse.
            ResolvedPersonalPlan result = new ResolvedPersonalPlan(projectAreaHandle, attributeDescriptors, customAttributes, planChecks, owner, isMemberOfProjectArea, teamMemberAreas, developmentLines, categories, intervals, currentWorkItems, otherWorkItems, creators, relatedPlans, support, new HashSet<String>(data.getTopLevelWorkItemTypes()));
            return result;
        } finally {
            release();
            monitor.done();
        }
    }

    /**
     * Fetches the changed work items again with the profile's properties in one batch and returns
     * them as an item set. With tracing on, it prints the fetch time in milliseconds; for example,
     * start 1000 and end 1250 print 250.
     */
    public ItemSet<IWorkItem> refreshWorkItems(ItemSet<IWorkItemHandle> changedItems, ItemProfile<IWorkItem> workItemProfile, IProgressMonitor monitor) throws TeamRepositoryException {
        long start = System.currentTimeMillis();
        if (TRACE_FETCH_ITERATION_PLAN) {
            System.out.println("\n\nEntering IterationPlanClient#refreshWorkItems");  //$NON-NLS-1$
            System.out.println("    >> entering client method: " + start);  //$NON-NLS-1$
        }
        try {
            // protect for local resource copies
            start = System.currentTimeMillis();
            acquire();
            IItemManager itemManager = fContext.teamRepository().itemManager();
            // The item set is copied into a list because fetchPartialItems takes a list of
            // handles.
            List<IWorkItemHandle> handleList = Arrays.asList(changedItems
                    .toArray(new IWorkItemHandle[changedItems.size()]));
            List fetchedItems = itemManager.fetchPartialItems(handleList, 1,
                    workItemProfile.getProperties(), monitor);
            if (TRACE_FETCH_ITERATION_PLAN) {
                System.out.println("    >> fetching items: " + (System.currentTimeMillis() - start));  //$NON-NLS-1$
            }
            // The result is a new set built from the fetched items, so its order need not match
            // handleList.
            ItemSet<IWorkItem> result = new ItemHashSet<IWorkItem>();
            for (Object item : fetchedItems) {
                result.add((IWorkItem) item);
            }
            return result;
        } finally {
            release();
        }
    }

    /**
     * The service interface is looked up once and kept in fService for later calls.
     */
    private IIterationPlanService getService() {
        if (fService != null) {
            return fService;
        }
        fService = (IIterationPlanService) fContext.getServiceInterface(IIterationPlanService.class);
        return fService;
    }

    /**
     * Fills in whatever the wizard context is missing and returns the same context. An existing
     * plan handle fills everything from the plan and returns at once. A team member area with an
     * iteration adds the development line and the default plan type and returns. An iteration
     * alone adds its development line, and a development line alone adds its current plan leaf
     * iteration. After that, a missing team member area is chosen for the development line, or
     * inferred from the user's assignments when only a project area is known, and the plan type is
     * resolved once area, line and iteration are all set.
     */
    public IterationPlanWizardContext completeAndValidateContext(IterationPlanWizardContext context, IProgressMonitor monitor) throws TeamRepositoryException {
        if (context.getIterationPlanHandle() != null) {
            // editing an existing plan - fetch the data
            IIterationPlanRecord plan = (IIterationPlanRecord) fetchItem(context.getIterationPlanHandle(), monitor, IIterationPlanRecord.OWNER_PROPERTY, IIterationPlanRecord.ITERATION_PROPERTY);
            // fetch iteration and development line for the plan to complete the context
            IIteration iteration = (IIteration) fetchItem(plan.getIteration(), monitor);
            context.setIteration(iteration);
            IDevelopmentLine line = (IDevelopmentLine) fetchItem(iteration.getDevelopmentLine(), monitor);
            context.setDevelopmentLineHandle(line);
            // and fetch the owner items (team member area or project area)
            IProcessArea owner = (IProcessArea) fetchItem(plan.getOwner(), monitor);
            context.setTeamMemberArea(owner);
            context.setProjectArea((IProjectArea) fetchItem(owner.getProjectArea(), monitor));
            // set the plan type fetched from the existing plan
            context.setSelectedPlanType(plan.getPlanType());
            context.setName(plan.getName());
            // The store wraps the record's auxiliary data so the wizard can edit it along with the
            // plan.
            IStore store = IStore.FACTORY.createStore(plan, PlanningClientPlugin.getAuditableClient(plan), monitor);
            context.setAuxiliaryDataStore(store);
            return context;
        } else if (context.getTeamMemberArea() != null && context.getIteration() != null) {
            // fetch iteration and development line
            IIteration iteration = (IIteration) fetchItem(context.getIteration(), monitor);
            IDevelopmentLine line = (IDevelopmentLine) fetchItem(iteration.getDevelopmentLine(), monitor);
            context.setDevelopmentLineHandle(line);
            // initialize the default plan type if not set from existing plan
            context.setSelectedPlanType(fetchPlanType(context.getTeamMemberArea(), iteration, monitor).getId());
            return context;
        } else if (context.getIteration() != null) {
            // fetch the iteration and development line
            IIteration iteration = (IIteration) fetchItem(context.getIteration(), monitor);
            IDevelopmentLine line = (IDevelopmentLine) fetchItem(iteration.getDevelopmentLine(), monitor);
            context.setDevelopmentLineHandle(line);
        } else if (context.getDevelopmentLineHandle() != null) {
            // a development line has been suggested - use the development line and its current plan leaf iteration
            IDevelopmentLine line = (IDevelopmentLine) fetchItem(context.getDevelopmentLineHandle(), monitor);
            // The iteration is now set, but the team member area may still be missing; the block
            // below handles that.
            context.setIteration(IterationClient.getCurrentPlanLeafIteration(line, monitor));
        }

        // if we have a development line but no team member area, check team areas, if any try and match the development line to one of them
        // otherwise use the project area as the team member area for the plan
        if (context.getTeamMemberArea() == null && context.getDevelopmentLineHandle() != null) {
            // The development line is fetched again because the context may hold only a handle.
            IDevelopmentLine tl = (IDevelopmentLine) fetchItem(context.getDevelopmentLineHandle(), monitor);
            IProjectArea pa = (IProjectArea) fetchItem(tl.getProjectArea(), monitor);
            IProcessItemService pis = PlanningClientPlugin.getProcessItemService(pa);

            IContributor contributor = getTeamRepository().loggedInContributor();
            // Process areas the logged-in user is associated with are tried first. The first team
            // area in the returned order whose development line matches the context's line wins.
            IProcessArea[] teamMemberAreas = getAssociatedProcessAreas(contributor, pa, monitor);
            // choose a candidate matching the iteration plan development line
            IProcessArea candidate = null;
            for (IProcessArea area : teamMemberAreas) {
                if (area instanceof ITeamArea) {
                    IDevelopmentLine line = pis.getDevelopmentLine(area, monitor);
                    if (context.getDevelopmentLineHandle().sameItemId(line)) {
                        candidate = area;
                        break;
                    }
                }
            }
            if (candidate != null) {
                context.setTeamMemberArea(candidate);
                context.setProjectArea(pa);
            } else {
                // find a matching team area associated with the development line
                List<ITeamAreaHandle> teamAreas = pa.getTeamAreaHierarchy().getTeamAreas();
                if (!teamAreas.isEmpty()) {
                    for (ITeamAreaHandle handle : teamAreas) {
                        ITeamArea teamArea = (ITeamArea) fetchItem(handle, monitor);
                        IDevelopmentLine line = pis.getDevelopmentLine(teamArea, monitor);
                        if (context.getDevelopmentLineHandle().sameItemId(line)) {
                            context.setTeamMemberArea(teamArea);
                            context.setProjectArea(pa);
                            break;
                        }
                    }
                }
            }
            // When no team area matched, the project area becomes the owner, so this branch always
            // ends with both areas set.
            if (context.getTeamMemberArea() == null) { 
                // otherwise, there was no matching team area - use the project area
                context.setTeamMemberArea(pa);
                context.setProjectArea(pa);
            }
        }

        // if we have all settings now, resolve the plan type
        if (context.getTeamMemberArea() != null && context.getDevelopmentLineHandle() != null && context.getIteration() != null) {
            // remember the selected plan type (for later selection)
            context.setSelectedPlanType(fetchPlanType(context.getTeamMemberArea(), context.getIteration(), monitor).getId());
            // Every field was filled, so the inference branch below is skipped.
            return context;
        } else if (context.getProjectArea() != null && context.getTeamMemberArea() == null) {
            // infer the team area from the user's assignments in the given project
            IProcessAreaHandle handle = inferTeamMemberArea(context.getProjectArea(), monitor);
            // When the user has no associated areas, the first team area of the hierarchy is used,
            // or the project area itself when there are no team areas.
            if (handle == null) {
                IProjectArea projectArea = (IProjectArea) fetchItem(context.getProjectArea(), monitor);
                List<ITeamAreaHandle> teamAreas = projectArea.getTeamAreaHierarchy().getTeamAreas();
                if (!teamAreas.isEmpty()) {
                    handle = (IProcessArea) fetchItem(teamAreas.get(0), monitor);
                } else {
                    handle = projectArea;
                }
            }
            if (handle != null) {
                IProcessItemService pis = PlanningClientPlugin.getProcessItemService(handle);
                context.setTeamMemberArea(handle);
                // A team area supplies its own development line and that line's current plan leaf
                // iteration. A project area supplies the first of its development lines, if it has
                // any.
                if (handle instanceof ITeamArea) {
                    IDevelopmentLine line = pis.getDevelopmentLine((IProcessArea) handle, monitor);
                    if (line != null) {
                        context.setDevelopmentLineHandle(line);
                        context.setIteration(IterationClient.getCurrentPlanLeafIteration(line, monitor));
                    }
                } else if (handle instanceof IProjectArea) {
                    IDevelopmentLineHandle[] lines = ((IProjectArea) handle).getDevelopmentLines();
                    if (lines.length > 0) {
                        IDevelopmentLine line = (IDevelopmentLine) fetchItem(lines[0], monitor);
                        context.setDevelopmentLineHandle(line);
                        context.setIteration(IterationClient.getCurrentPlanLeafIteration(line, monitor));
                    }
                }
            }
        }
        // After inference, the plan type is resolved only when area, line and iteration are all
        // present; otherwise the context is returned with gaps.
        if (context.getTeamMemberArea() != null && context.getDevelopmentLineHandle() != null && context.getIteration() != null) {
            // remember the selected plan type (for later selection)
            context.setSelectedPlanType(fetchPlanType(context.getTeamMemberArea(), context.getIteration(), monitor).getId());
        }
        return context;
    }

    /**
     * Returns the best assigned process area of the logged-in user in the project, or null when
     * there is none. Associated areas are sorted with AssignmentAwareProcessAreaComparator and the
     * first one is taken, and the three ticks go to the project fetch, the area lookup and the
     * comparator setup.
     */
    private IProcessArea inferTeamMemberArea(IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 3);
        IProjectArea projectArea = (IProjectArea) getItemManager().fetchCompleteItem(projectAreaHandle, 0, progress.newChild(1));
        IContributor contributor = getTeamRepository().loggedInContributor();
        IProcessArea[] teamMemberAreas = getAssociatedProcessAreas(contributor, projectArea, progress.newChild(1));
        if (teamMemberAreas.length == 0) {
            return null;
        }
        AssignmentAwareProcessAreaComparator comparator = AssignmentAwareProcessAreaComparator.newInstance(contributor, projectArea, false, progress.newChild(1));
        Arrays.sort(teamMemberAreas, comparator);
        return teamMemberAreas[0];
    }

    @SuppressWarnings("unchecked")
    private <T> T fetchItem(IItemHandle handle, IProgressMonitor monitor, String...properties) throws TeamRepositoryException {
        if (properties.length == 0) {
            return (T) getItemManager().fetchCompleteItem(handle, 0, monitor);
        }
        return (T) getItemManager().fetchPartialItem(handle, 0, Arrays.asList(properties), monitor);
    }

    /**
     * When a team member area is set, its project area is taken from the fetched area; otherwise
     * the context's project area is used.
     */
    public NewIterationPlanData fetchNewIterationPlanData(final IterationPlanWizardContext context, final IProgressMonitor monitor) throws TeamRepositoryException {
        final IProcessAreaHandle teamMemberArea = context.getTeamMemberArea();
        if (teamMemberArea == null) {
            return fetchNewIterationPlanData(context.getProjectArea(), teamMemberArea, monitor);
        }
        IProcessArea pa = (IProcessArea) fetchItem(teamMemberArea, monitor);
        return fetchNewIterationPlanData(pa.getProjectArea(), teamMemberArea, monitor);
    }

    /**
     * Same data as for a new plan, for the given project area and default owner.
     */
    public NewIterationPlanData fetchEditIterationPlanData(IProjectAreaHandle projectAreaHandle, IProcessAreaHandle defaultTeamMemberArea, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchNewIterationPlanData(projectAreaHandle, defaultTeamMemberArea, monitor);
    }

    /**
     * Runs inside one cancelable service call with seven ticks. It returns the project's plan
     * types, the project area, the chain of team areas from the root down to the owner, the
     * owner's development line, that line's current plan leaf iteration and whether the user may
     * save plans there. Both handles are asserted to be non-null.
     */
    private NewIterationPlanData fetchNewIterationPlanData(final IProjectAreaHandle projectAreaHandle, final IProcessAreaHandle teamMemberAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(projectAreaHandle);
        Assert.isNotNull(teamMemberAreaHandle);
        IClientLibraryContext.IServiceRunnable<NewIterationPlanData> runnable =  new IClientLibraryContext.IServiceRunnable<NewIterationPlanData>() {
            public NewIterationPlanData run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                    SubMonitor progress = SubMonitor.convert(monitor, Messages.IterationPlanClient_FETCHING_ITERATION_PLAN_DATA, 7);
                    // retrieve the item manager for the repository connected to the project area
                    IItemManager itemManager = PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
                    // retrieve the auditable client version for the project area repository
                    IAuditableClient auditableClient = PlanningClientPlugin.getAuditableClient(projectAreaHandle);
                    IAuditableCommonProcess processCommon = auditableClient.getProcess(projectAreaHandle, progress.newChild(1));
                    List<IPlanType> planTypes = findPlanTypes(processCommon, progress.newChild(1));
                    // fetch the project area and the team area hierarchy down to the team member area
                    IProjectArea projectArea = (IProjectArea) itemManager.fetchCompleteItem(projectAreaHandle, 0, progress.newChild(1));
                    IDevelopmentLine devLine = null;
                    List<ITeamArea> teamAreas;
                    // For a team area owner, the parents are collected upward and then reversed.
                    // For example, with Root above Dev above UI and UI as the owner, the list is
                    // built as [UI, Dev, Root] and reversed to [Root, Dev, UI].
                    if (teamMemberAreaHandle instanceof ITeamAreaHandle) {
                        List<ITeamAreaHandle> teamAreaHandles = new ArrayList<ITeamAreaHandle>();
                        ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
                        ITeamAreaHandle current = (ITeamAreaHandle) teamMemberAreaHandle;
                        do {
                            teamAreaHandles.add(current);
                            current = hierarchy.getParent(current);
                        } while (current != null);
                        Collections.reverse(teamAreaHandles);
                        teamAreas = itemManager.fetchCompleteItems(teamAreaHandles, 0, progress.newChild(1));
                        devLine = auditableClient.getDevelopmentLine((ITeamAreaHandle) teamMemberAreaHandle, progress.newChild(1));
                    } else {
                        teamAreas = new ArrayList<ITeamArea>();
                        // A project area owner gives an empty team area list and uses its first
                        // development line, if it has one.
                        if (projectArea.getDevelopmentLines().length > 0) {
                            devLine = (IDevelopmentLine) fetchItem(projectArea.getDevelopmentLines()[0], monitor);
                        }
                    }
                    // get the current plan leaf iteration of the development line
                    IIteration iteration = null;
                    // Without a development line, the iteration stays null.
                    if (devLine != null) {
                        iteration = Iterations.getCurrentPlanLeafIteration(devLine, auditableClient, progress.newChild(1));
                    }
                    // Checks the modify/plan action of the saveIterationPlan operation for the
                    // owner area.
                    boolean hasPermission = checkPermission(teamMemberAreaHandle, "com.ibm.team.apt.server.saveIterationPlan", "modify/plan", progress.newChild(1)); //$NON-NLS-1$ //$NON-NLS-2$
                    return new NewIterationPlanData(planTypes, projectArea, teamAreas, devLine, iteration, hasPermission);
                } finally {
                    monitor.done();
                }
            }
        };
        return (NewIterationPlanData) fContext.callCancelableService(runnable, monitor);
    }

    /**
     * Asks the server process service for the team areas the contributor belongs to in the
     * project, requesting only the id, modified and modified-by properties.
     */
    public ITeamArea[] getAssociatedTeamAreas(final IContributor contributor, final IProjectArea area, IProgressMonitor monitor) throws TeamRepositoryException {
        return (ITeamArea[]) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<ITeamArea[]>() {
            public ITeamArea[] run(IProgressMonitor monitor) throws TeamRepositoryException {
                IProcessService processService = (IProcessService) fContext.getServiceInterface(IProcessService.class);
                return processService.findTeamAreas(contributor, area, new String[] { IItem.ITEM_ID_PROPERTY, IItem.MODIFIED_PROPERTY, IItem.MODIFIED_BY_PROPERTY });
            }
        }, monitor);
    }

    /**
     * Same lookup as getAssociatedTeamAreas, but through findProcessAreas, with the same three
     * properties.
     */
    public IProcessArea[] getAssociatedProcessAreas(final IContributor contributor, final IProjectArea area, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IProcessArea[]) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IProcessArea[]>() {
            public IProcessArea[] run(IProgressMonitor monitor) throws TeamRepositoryException {
                IProcessService processService = (IProcessService) fContext.getServiceInterface(IProcessService.class);
                return processService.findProcessAreas(contributor, area, new String[] { IItem.ITEM_ID_PROPERTY, IItem.MODIFIED_PROPERTY, IItem.MODIFIED_BY_PROPERTY });
            }
        }, monitor);
    }

    public IterationPlanSaveResult create(final IIterationPlanRecord plan, IProgressMonitor monitor) throws TeamRepositoryException {
        // No auxiliary data and no plan notes, so the overview page gets empty content.
        return create(plan, null, null, monitor);
    }

    public IterationPlanSaveResult create(final IIterationPlanRecord plan, IStore auxiliaryData, IProgressMonitor monitor) throws TeamRepositoryException {
        return create(plan, auxiliaryData, null, monitor);
    }

    public IterationPlanSaveResult create(final IIterationPlanRecord plan, XMLString planNotes, IProgressMonitor monitor) throws TeamRepositoryException {
        return create(plan, null, planNotes, monitor);
    }

    /**
     * Creates the plan together with an overview wiki page. The page has an empty name and the
     * wiki id "overview", its creator is the logged-in user and its owner is the new plan. The
     * plan notes' XML, or an empty string, is stored as text/plain content before the save. The
     * plan and the page are then saved in one call, owned by the plan's owner, with no link
     * changes.
     */
    public IterationPlanSaveResult create(final IIterationPlanRecord plan, IStore auxiliaryData, XMLString planNotes, IProgressMonitor monitor) throws TeamRepositoryException {
        IWikiPage overviewPage = (IWikiPage) IWikiPage.ITEM_TYPE.createItem();
        overviewPage.setName("");
        overviewPage.setWikiID("overview"); //$NON-NLS-1$
        overviewPage.setCreator(getTeamRepository().loggedInContributor());
        overviewPage.setOwner(plan);
        String xmlText;
        if (planNotes != null) {
            xmlText = planNotes.getXMLText();
        } else {
            xmlText = ""; //$NON-NLS-1$
        }
        // Storing the content is a separate server upload that happens before the save, so it has
        // already run when the save fails.
        overviewPage.setContent(getTeamRepository().contentManager().storeContent("text/plain", //$NON-NLS-1$
                xmlText,
                new SubProgressMonitor(monitor, 1)));
        return save(monitor, plan.getOwner(), plan, auxiliaryData, null, false, overviewPage);
    }

    public IterationPlanSaveResult save(final IIterationPlanRecord plan, IProgressMonitor monitor) throws TeamRepositoryException {
        // Saves only the record, with no auxiliary data, no link changes and no pages.
        return save(monitor, plan.getOwner(), plan, null, null, false);
    }

    public IterationPlanSaveResult save(final IIterationPlanRecord plan, IStore auxiliaryData, IProgressMonitor monitor) throws TeamRepositoryException {
        return save(monitor, plan.getOwner(), plan, auxiliaryData, null, false);
    }

    /**
     * Saves a plan record, its link changes and any wiki pages in one server call, run as the
     * saveIterationPlan process operation so the process can report on it. Auxiliary data is
     * serialized, stored as content and set on the plan before the service call. Afterwards the
     * saved record is applied to the shared cache, and the result carries the saved pages, any
     * exception cause and the operation report wrapped in an OK status.
     */
    private IterationPlanSaveResult save(IProgressMonitor monitor, final IProcessAreaHandle teamMemberArea, final IIterationPlanRecord plan, final IStore auxiliaryData, final PlanReferences planReferences, final boolean ignoreBackLinksProblem, IWikiPage... pages) throws TeamRepositoryException {
        return (IterationPlanSaveResult) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IterationPlanSaveResult>() {
            public IterationPlanSaveResult run(IProgressMonitor monitor) throws TeamRepositoryException {
                // A one-element array carries the service result out of the inner runnable, whose
                // return value is used for the operation report.
                final DTO_IterationPlanSaveResult[] result = new DTO_IterationPlanSaveResult[1];
                IProcessClientService process = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
                IOperationReport report = process.execute(new ProcessRunnable("com.ibm.team.apt.server.saveIterationPlan") { //$NON-NLS-1$

                    public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                        if (auxiliaryData != null) {
                            try {
                                // The store must be an IStore.Store, because its root is
                                // serialized to XML text.
                                String value = ((IStore.Store) auxiliaryData).getRoot().asXMLString();
                                IContent content = getTeamRepository().contentManager().storeContent("text/plain", value, new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
                                plan.setAuxiliaryData(content);
                            } catch (IOException e) {
                                throw new TeamRepositoryException(e);
                            }
                        }
                        ILink[] createdLinks = null;
                        ILink[] removedLinks = null;
                        if (planReferences != null) {
                            Collection<ILink> createdCollection = planReferences.getAddedLinks();
                            Collection<ILink> removedCollection = planReferences.getRemovedLinks();
                            // Empty added or removed link collections are sent as null instead of
                            // empty arrays.
                            if (!createdCollection.isEmpty()) {
                                createdLinks = createdCollection.toArray(new ILink[createdCollection.size()]);
                            }
                            if (!removedCollection.isEmpty()) {
                                removedLinks = removedCollection.toArray(new ILink[removedCollection.size()]);
                            }
                        }
                        // The pages vararg is passed straight through, so a call without pages
                        // sends an empty array.
                        result[0] = getService().save2(teamMemberArea, plan, createdLinks, removedLinks, ignoreBackLinksProblem, pages);
                        return null;
                    }
                }, Messages.IterationPlanClient_SAVE_ITERATION_PLAN, monitor);
                IIterationPlanRecord savedPlan = null;
                // A null plan is sent when only pages or links are saved, and then no record is
                // applied to the cache and savedPlan stays null.
                if (plan != null) {
                    savedPlan = (IIterationPlanRecord) getTeamRepository().itemManager()
                            .applyItemUpdates(Arrays.asList(new IIterationPlanRecord[] { result[0].getIterationPlanRecord() }))
                            .get(0);
                }
                return new IterationPlanSaveResult(savedPlan, result[0].getWikiPages(), result[0].getExceptionCause(), new DetailedStatus(Status.OK_STATUS, report));
            }
        }, monitor);
    }

    public IterationPlanSaveResult save(final boolean canSavePlan, final IIterationPlanRecord record, final IWorkItemWorkingCopyManager manager, final WorkItemWorkingCopy[] workingCopies, final IStore store, final IWikiPageSafeRunnable[] resolvedPages, IProgressMonitor monitor) throws MultiStaleDataException, TeamRepositoryException, IOException {
        return save(canSavePlan, record, manager, workingCopies, store, resolvedPages, null, false, monitor);
    }

    /**
     * Saves a plan editor's state in order: work item working copies first, then, when there is
     * auxiliary data, pages or dirty references, the plan record and its pages in one call. Pages
     * go through preSave before the call and postSave with the page the server returned after it.
     * A failure that names a page as its data is handed to that page before it is thrown again.
     */
    public IterationPlanSaveResult save(final boolean canSavePlan, final IIterationPlanRecord record, final IWorkItemWorkingCopyManager manager, final WorkItemWorkingCopy[] workingCopies, final IStore store, final IWikiPageSafeRunnable[] resolvedPages, final PlanReferences planReferences, final boolean ignoreBackLinksProblem, IProgressMonitor monitor) throws MultiStaleDataException, TeamRepositoryException, IOException {

        boolean saveWorkingCopies = workingCopies.length != 0;
        boolean saveAuxiliaryData = store != null;
        boolean savePages = resolvedPages != null && resolvedPages.length != 0;
        boolean saveReferences = planReferences != null && planReferences.isDirty();
        // One tick for work items and two for auxiliary data; for example, both together give
        // three ticks, and a save of pages only gives zero.
        monitor.beginTask("", (saveWorkingCopies ? 1 : 0) + (saveAuxiliaryData ? 2 : 0)); //$NON-NLS-1$
        // This OK status is returned unchanged when there are no working copies to save.
        IDetailedStatus status = new DetailedStatus(IStatus.OK, PlanningClientPlugin.getPluginId(), 0, "", null); //$NON-NLS-1$
        if (saveWorkingCopies) {
            // save the work items first
            status = manager.save(workingCopies, new SubProgressMonitor(monitor, 1));
        }
        // With nothing but work items to save, the original record is returned with the work item
        // save status.
        if (!saveAuxiliaryData && !savePages && !saveReferences) {
            return new IterationPlanSaveResult(record, null, null, status);
        }
        IIterationPlanRecord workingCopy = null;
        if (saveAuxiliaryData) {
            // Auxiliary data is set on a working copy of the record, not on the record passed in.
            workingCopy = (IIterationPlanRecord) record.getWorkingCopy();
            String value = ((IStore.Store) store).getRoot().asXMLString();
            IContent content = getTeamRepository().contentManager().storeContent("text/plain", value, new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
            workingCopy.setAuxiliaryData(content);
        }
        // Dirty references also need a working copy, because the links are saved with a record.
        if (saveReferences) {
            workingCopy = (IIterationPlanRecord) record.getWorkingCopy();
        }
        List<IWikiPage> wikiPages = new ArrayList<IWikiPage>(resolvedPages.length);
        for (IWikiPageSafeRunnable page : resolvedPages) {
            // preSave gives the wiki page to send; the list keeps the order of resolvedPages,
            // which postSave relies on below.
            wikiPages.add(page.preSave());
        }
        IterationPlanSaveResult result = null;
        try {
            // then save the plan and its pages
            result = save(monitor, record.getOwner(), canSavePlan && workingCopy != null || saveReferences ? workingCopy : null, null, planReferences, ignoreBackLinksProblem, wikiPages.toArray(new IWikiPage[resolvedPages.length]));
            monitor.worked(1);
            // Returned pages are matched to resolvedPages by position, so the server must return
            // one page for each submitted page, in the same order.
            Iterator<IWikiPage> iter = result.getWikiPages().iterator();
            for (IWikiPageSafeRunnable resolvedPage : resolvedPages) {
                resolvedPage.postSave(iter.next());
            }
            // When the plan itself was saved, the server's result, with the saved record, is
            // returned as it is.
            if (canSavePlan && workingCopy != null) {
                return result;
            }
            // Otherwise the caller gets the working copy, or the original record, together with
            // the saved pages and status.
            result = new IterationPlanSaveResult(workingCopy != null ? workingCopy : record, result.getWikiPages(), result.getExceptionCause(), result.getStatus());
            return result;
        } catch (TeamRepositoryException e) {
            // let the page that caused the failure handle the exception
            if (e.getData() != null && e.getData() instanceof IItemHandle) {
                IItemHandle handle = (IItemHandle) e.getData();
                for (IWikiPageSafeRunnable page : resolvedPages) {
                    if (page.getWikiPage().getItemId().equals(handle.getItemId())) {
                        page.handleException(e);
                    }
                }
            }
            throw e;
        }
    }

    /**
     * Saves only work item working copies, inside a cancelable service call, and wraps the
     * manager's detailed status in a PlanSaveResult.
     */
    public PlanSaveResult save(IWorkItemWorkingCopyManager manager, final WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws MultiStaleDataException, TeamRepositoryException {
        return (PlanSaveResult) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<PlanSaveResult>() {
            public PlanSaveResult run(IProgressMonitor monitor) throws TeamRepositoryException {
                monitor.beginTask("", workingCopies.length); //$NON-NLS-1$
                IDetailedStatus status = new DetailedStatus(IStatus.OK, PlanningClientPlugin.getPluginId(), 0, "", null); //$NON-NLS-1$
                status = manager.save(workingCopies, new SubProgressMonitor(monitor, 1));
                return new PlanSaveResult(status);
            }
        }, monitor);
    }

    /**
     * Deletes the plan as the deleteIterationPlan process operation with no progress monitor, then
     * removes the record from the shared item cache so local lookups no longer find it. It returns
     * the operation report.
     */
    public IOperationReport delete(final IIterationPlanRecordHandle plan) throws TeamRepositoryException {
        IProcessClientService process = (IProcessClientService) getTeamRepository().getClientLibrary(IProcessClientService.class);
        IOperationReport report = process.execute(new ProcessRunnable("com.ibm.team.apt.server.deleteIterationPlan") { //$NON-NLS-1$

            public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService().delete(plan);
                getItemManager().applyItemDeletes(Arrays.asList(new IIterationPlanRecordHandle[] { plan }));
                return null;
            }
        }, Messages.IterationPlanClient_DELETE_ITERATION_PLAN, null);
        return report;
    }

    /**
     * Renames an attached page by setting the new name on its wiki page and saving that single
     * page with canSavePlan false, no work items and no store. By the rules of the main save, only
     * the page is sent, with a null plan. An IOException is wrapped in a TeamRepositoryException.
     */
    public IterationPlanSaveResult renameAttachedPage(final IIterationPlanRecord plan, final IWikiPageSafeRunnable page, final String name, IProgressMonitor monitor) throws TeamRepositoryException, IOException {
        return (IterationPlanSaveResult) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IterationPlanSaveResult>() {
            public IterationPlanSaveResult run(IProgressMonitor monitor) throws TeamRepositoryException {
                page.getWikiPage().setName(name);
                try {
                    IterationPlanSaveResult result = save(false, plan, null, new WorkItemWorkingCopy[0], null, new IWikiPageSafeRunnable[] { page }, monitor);
                    return result;
                } catch (IOException e) {
                    throw new TeamRepositoryException(e);
                }
            }
        }, monitor);
    }

    /**
     * Deletes the attached page through the service only; the shared item cache is not updated
     * here.
     */
    public void deleteAttachedPage(final IWikiPageHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<Void>() {
            public Void run(IProgressMonitor monitor) throws TeamRepositoryException {
                getService().deleteAttachedPage(handle);
                return null;
            }
        }, monitor);
    }

    /**
     * The server decides whether the process allows the action for the operation id in that
     * process area.
     */
    public boolean checkPermission(final IProcessAreaHandle processAreaHandle, final String operationId, final String action, IProgressMonitor monitor) throws TeamRepositoryException {
        return ((Boolean) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<Boolean>() {
            public Boolean run(IProgressMonitor monitor) throws TeamRepositoryException {
                return getService().checkPermission(processAreaHandle, operationId, action);
            }
        }, monitor)).booleanValue();
    }

    /**
     * Queries record handles whose iteration is in iterations and whose owner is in owners,
     * ordered by iteration end date and then by name. Both lists must be non-empty, which
     * Assert.isLegal enforces. Parameters are laid out iterations first, then owners, matching the
     * order in which the argument placeholders are created.
     */
    public List<IIterationPlanRecordHandle> fetchIterationPlanRecords(List<? extends IProcessAreaHandle> owners, List<? extends IIterationHandle> iterations, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isLegal(!owners.isEmpty());
        Assert.isLegal(!iterations.isEmpty());
        // For example, two iterations and three owners give five parameters: params[0] and
        // params[1] hold the iterations and params[2] to params[4] hold the owners.
        Object[] params = new Object[iterations.size() + owners.size()];

        final BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel model =
            BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
        @SuppressWarnings("unchecked")
        final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

        IItemHandleInputArg[] iterationArgHandles = new IItemHandleInputArg[iterations.size()];
        ListIterator<? extends IIterationHandle> iterationIter = iterations.listIterator();
        while (iterationIter.hasNext()) {
            // The list index is read before next() so that each placeholder and its parameter
            // share a position.
            int index = iterationIter.nextIndex();
            iterationArgHandles[index] = query.newItemHandleArg();
            params[index] = iterationIter.next();
        }
        IPredicate filter = model.iteration()._in(iterationArgHandles);

        // Owner parameters start right after the last iteration parameter.
        int offset = iterations.size();

        IItemHandleInputArg[] teamAreaArgHandles = new IItemHandleInputArg[owners.size()];
        ListIterator<? extends IProcessAreaHandle> ownerIter = owners.listIterator();
        while (ownerIter.hasNext()) {
            int index = ownerIter.nextIndex();
            teamAreaArgHandles[index] = query.newItemHandleArg();
            params[offset + index] = ownerIter.next();
        }

        filter = filter._and(model.owner()._in(teamAreaArgHandles));

        query.filter(filter);
        // Sorting by the internal end date first lists plans of earlier iterations first, and name
        // breaks ties within an iteration.
        query.orderByAsc(model.iteration().internalEndDate());
        query.orderByAsc(model.name());
        return (List<IIterationPlanRecordHandle>) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<List<IIterationPlanRecordHandle>>() {
            public List<IIterationPlanRecordHandle> run(IProgressMonitor monitor) throws TeamRepositoryException {
                ItemQueryResults<IIterationPlanRecordHandle> resultIterator = new ItemQueryResults<IIterationPlanRecordHandle>(getQueryService(), query, params);
                List<IIterationPlanRecordHandle> handles = resultIterator.getAllItems();
                return handles;
            }
        }, monitor);
    }

    /**
     * Single-iteration form of fetchIterationPlanRecords, with the same non-empty owner rule.
     */
    public List<IIterationPlanRecordHandle> fetchIterationPlanRecords(List<? extends IProcessAreaHandle> owners, IIterationHandle iteration, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchIterationPlanRecords(owners, Collections.singletonList(iteration), monitor);
    }

    /**
     * Returns every plan record handle in the repository through an unfiltered query. It runs
     * directly on the query service inside acquire and release, not through a cancelable service
     * call.
     */
    public List<IIterationPlanRecordHandle> fetchAllIterationPlans(@SuppressWarnings("rawtypes") ItemProfile profile, IProgressMonitor monitor) throws TeamRepositoryException {

        try {
            acquire();
            final BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel iprModel = BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
            @SuppressWarnings("unchecked")
            final IItemQuery iprQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(iprModel);

            ItemQueryResults<IIterationPlanRecordHandle> resultIterator = new ItemQueryResults<IIterationPlanRecordHandle>(getQueryService(), iprQuery, new Object[0]);
            List<IIterationPlanRecordHandle> handles = resultIterator.getAllItems();
            return handles;
        } finally {
            release();
        }
    }
    /**
     * Reads the topLevelPlanWorkItemBinding configuration of the process area and returns the
     * workitemType attribute of each binding, in element order, as an unmodifiable list. When the
     * process has no such configuration, the list is empty.
     */
    public List<String> fetchTopLevelWorkItemTypes(final IProcessAreaHandle processAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(processAreaHandle);
        IClientLibraryContext.IServiceRunnable<List<String>> runnable = new IClientLibraryContext.IServiceRunnable<List<String>>() {

            public List<String> run(IProgressMonitor monitor) throws TeamRepositoryException {
                List<String> result = new ArrayList<String>(5);
                monitor.beginTask("", 2);
                IAuditableCommonProcess process = PlanningClientPlugin.getAuditableClient(processAreaHandle).getProcess(processAreaHandle, new SubProgressMonitor(monitor, 1));
                IProcessConfigurationData data = process.findProcessConfiguration("com.ibm.team.apt.configuration.topLevelPlanWorkItemBinding", new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
                if (data != null) {
                    IProcessConfigurationElement[] bindings = data.getElements();
                    for (IProcessConfigurationElement binding : bindings) {
                        result.add(binding.getAttribute("workitemType")); //$NON-NLS-1$
                    }
                }
                return Collections.unmodifiableList(result);
            }
        };
        return (List<String>) fContext.callCancelableService(runnable, monitor);
    }

    public EstimateMode fetchEstimationMode(final IProcessAreaHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Always queries the server and refreshes both estimate caches as a side effect.
        return updateEstimateConfiguration(handle, monitor).getElement1();
    }

    /**
     * Cache-only lookup that never contacts the server. An entry that is older than two hours, or
     * whose state id differs from the current key's, is removed and null is returned, and null is
     * also returned when nothing is cached.
     */
    public EstimateMode findCachedEstimationMode(IProcessAreaHandle handle) {
        Assert.isNotNull(handle);
        IItemHandle key = key(handle);
        synchronized(fEstimateCache) {
            CacheEntry<EstimateMode> entry = fEstimateCache.get(key);
            if (entry != null) {
                if (entry.isValid(System.currentTimeMillis(), key.getStateId())) {
                    return entry.getElement();
                } else {
                    fEstimateCache.remove(key);
                }
            }
            return null;
        }
    }

    /**
     * Falls back to the server, which also refreshes the caches, only when no valid cached value
     * exists.
     */
    public EstimateOutputFormat fetchEstimateOutputFormatCached(final IProcessAreaHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        EstimateOutputFormat result = findCachedEstimationOutputFormat(handle);
        if (result != null) {
            return result;
        }
        return updateEstimateConfiguration(handle, monitor).getElement2();
    }

    public EstimateOutputFormat fetchEstimateOutputFormat(final IProcessAreaHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Always goes to the server and ignores any cached value.
        return updateEstimateConfiguration(handle, monitor).getElement2();
    }

    /**
     * Same rules as findCachedEstimationMode, applied to the output format cache.
     */
    public EstimateOutputFormat findCachedEstimationOutputFormat(IProcessAreaHandle handle) {
        Assert.isNotNull(handle);
        IItemHandle key = key(handle);
        synchronized(fEstimateOutputFormatCache) {
            CacheEntry<EstimateOutputFormat> entry = fEstimateOutputFormatCache.get(key);
            if (entry != null) {
                if (entry.isValid(System.currentTimeMillis(), key.getStateId())) {
                    return entry.getElement();
                } else {
                    fEstimateOutputFormatCache.remove(key);
                }
            }
            return null;
        }
    }

    /**
     * Reads the workItemProgressMode configuration from the server and derives both the estimate
     * mode and the output format from it, stores both in their caches under the same key, and
     * returns them as a pair.
     */
    private Tuple<EstimateMode, EstimateOutputFormat> updateEstimateConfiguration(final IProcessAreaHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        Assert.isNotNull(handle);
        IClientLibraryContext.IServiceRunnable<IProcessConfigurationData> runnable = new IClientLibraryContext.IServiceRunnable<IProcessConfigurationData>() {

            public IProcessConfigurationData run(IProgressMonitor monitor) throws TeamRepositoryException {
                IAuditableCommonProcess process = PlanningClientPlugin.getAuditableClient(handle).getProcess(handle, monitor);
                // The configuration lookup gets its own NullProgressMonitor, so only the process
                // lookup reports progress.
                return process.findProcessConfiguration("com.ibm.team.apt.configuration.workItemProgressMode", new NullProgressMonitor()); //$NON-NLS-1$
            }

        };
        IProcessConfigurationData data = (IProcessConfigurationData) fContext.callCancelableService(runnable, monitor);
        EstimateConfiguration config = new EstimateConfiguration(data);
        EstimateMode estimateMode = EstimateMode.TimeSpent;
        try {
            // The mode text must exactly match an EstimateMode constant name; for example, an
            // unknown name raises IllegalArgumentException and TimeSpent is kept.
            estimateMode = Enum.valueOf(EstimateMode.class, config.getProgressMode());
        } catch (IllegalArgumentException e) {
            // keep the default mode
        }
        EstimateOutputFormat estimateOutputFormat = config.getEstimateOutputFormat();
        IItemHandle key = key(handle);
        // A plain handle with no state id means the area is not in the shared cache, so an item
        // with no properties is fetched just to get its state id for the cache key.
        if (key.getStateId() == null) {
            // get the state handle for the queried item
            IItemManager manager = PlanningClientPlugin.getTeamRepository(handle).itemManager();
            key = manager.fetchPartialItem(handle, 0, Collections.emptyList(), monitor);
        }
        // Each cache is locked separately, so the two entries are written at slightly different
        // times.
        synchronized(fEstimateCache) {
            fEstimateCache.put(key, new CacheEntry<EstimateMode>(System.currentTimeMillis(), key.getStateId(), estimateMode));
        }
        synchronized(fEstimateOutputFormatCache) {
            fEstimateOutputFormatCache.put(key, new CacheEntry<EstimateOutputFormat>(System.currentTimeMillis(), key.getStateId(), estimateOutputFormat));
        }
        return new Tuple<EstimateMode, EstimateOutputFormat>(estimateMode, estimateOutputFormat);
    }

    /**
     * Uses the state handle of the shared copy when the process area is cached, otherwise the
     * handle itself. Because a state handle carries the state id, a later change to the process
     * area gives a new state id and makes older entries fail isValid.
     */
    private static final IItemHandle key(IProcessAreaHandle handle) {
        IItemManager manager = PlanningClientPlugin.getTeamRepository(handle).itemManager();
        IItem item = manager.getSharedItemIfKnown(handle);
        if (item != null) {
            return item.getStateHandle();
        }
        return handle;
    }

    /**
     * Runs the planning common's lookup inside a cancelable service call.
     */
    public IComplexityAttribute findComplexityAttribute(final IProcessAreaHandle processArea, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable<IComplexityAttribute> runnable = new IClientLibraryContext.IServiceRunnable<IComplexityAttribute>() {
            public IComplexityAttribute run(IProgressMonitor monitor) throws TeamRepositoryException {
                return fPlanningCommonImpl.findComplexityAttribute(processArea, monitor);
            }
        };
        return (IComplexityAttribute) fContext.callCancelableService(runnable, monitor);
    }

    public IProgressInformation fetchPlanProgress(final IIterationPlanRecordHandle plan, IProgressMonitor monitor) throws TeamRepositoryException {
        List<IProgressInformation> list = fetchPlanProgress(Arrays.asList(plan), monitor);
        // Returns null when the server returned no progress for the plan.
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Fetches progress for several plans in one server call and converts each entry with a script
     * environment. The environment task is started before the server call so both run at the same
     * time, and an empty list returns before any task is started. The first plan is passed on its
     * own and the rest as an array; for example, four plans give one handle and an array of three.
     */
    public List<IProgressInformation> fetchPlanProgress(final List<? extends IIterationPlanRecordHandle> plans, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable<List<IProgressInformation>> runnable = new IClientLibraryContext.IServiceRunnable<List<IProgressInformation>>() {

            public List<IProgressInformation> run(IProgressMonitor monitor) throws TeamRepositoryException {
                int size = plans.size();
                if (size == 0) {
                    return Collections.emptyList();
                }
                FutureTask<IScriptEnvironment> future = submit(ProgressScriptEnvironment.getScriptEnvironmentFuture());
                if (size == 1) {
                    DTO_IterationPlanProgressResult2 planProgress2 = getService().fetchPlanProgress2(plans.get(0), new IIterationPlanRecordHandle[0]);
                    // With a single plan, only the first returned entry is converted.
                    return Arrays.asList(new IProgressInformation[] { ProgressClient.convert((DTO_IterationPlanProgress2) planProgress2.getPlanProgress().iterator().next(), joinResult(future)) });
                }
                DTO_IterationPlanProgressResult2 planProgress2 = getService().fetchPlanProgress2(plans.get(0), plans.subList(1, size).toArray(new IIterationPlanRecordHandle[size - 1]));
                List<IProgressInformation> result = new ArrayList<IProgressInformation>(size);
                ListIterator iter = planProgress2.getPlanProgress().listIterator();
                while (iter.hasNext()) {
                    // joinResult is called for each entry, but after the first call the completed
                    // task returns its result at once.
                    result.add(ProgressClient.convert((DTO_IterationPlanProgress2) iter.next(), joinResult(future)));
                }
                return result;
            }
        };
        return (List<IProgressInformation>) fContext.callCancelableService(runnable, monitor);
    }

    /**
     * Same pattern as fetchPlanProgress: the script environment is built in the background while
     * the server computes one work item's progress, then joined for the conversion.
     */
    public IProgressInformation fetchWorkItemProgress(final IWorkItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        return (IProgressInformation) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<IProgressInformation>() {
            public IProgressInformation run(IProgressMonitor monitor) throws TeamRepositoryException {
                FutureTask<IScriptEnvironment> future = submit(ProgressScriptEnvironment.getScriptEnvironmentFuture());
                DTO_WorkItemProgress dto = getService().fetchWorkItemProgress(handle);
                return ProgressClient.convert(dto, joinResult(future));
            }
        }, monitor);
    }

    /**
     * The returned list is the same one the constructor appended its massages to.
     */
    public List<IConfigurationElementMassage<?>> getConfigurationElementMassages() {
        return fPlanningCommonImpl.getConfigurationElementMassages();
    }

    /**
     * These delegations reach the same PlanningCommonImpl whose caches CacheCleaner validates, so
     * callers and the cleaner share one set of caches.
     */
    public ConfigurationElementCache getConfigurationElementCacheIfExists(IProjectAreaHandle projectArea) {
        return fPlanningCommonImpl.getConfigurationElementCacheIfExists(projectArea);
    }

    public ConfigurationElementCache getConfigurationElementCache(IProjectAreaHandle projectArea) {
        return fPlanningCommonImpl.getConfigurationElementCache(projectArea);
    }

    public IPlanType findPlanType(IAuditableCommonProcess process, String planTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findPlanType(process, planTypeId, monitor);
    }

    public List<IPlanType> findPlanTypes(IAuditableCommonProcess process, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findPlanTypes(process, monitor);
    }

    public <T extends IConfigurationElement> T findConfigurationElement(Class<T> type, String identifier, IAuditableCommonProcess process, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findConfigurationElement(type, identifier, process, monitor);
    }

    public <T extends IConfigurationElement> List<T> findConfigurationElements(Class<T> type, IAuditableCommonProcess process, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findConfigurationElements(type, process, monitor);
    }

    public Node<IIteration> fetchContextIterations(IIterationPlanRecordHandle planHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.fetchContextIterations(planHandle, monitor);
    }

    public IPlanType fetchPlanType(IProcessAreaHandle processAreaHandle, IIterationHandle iterationHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.fetchPlanType(processAreaHandle, iterationHandle, monitor);
    }

    public IItemQueryPage fetchRelatedPlans(IIterationPlanRecordHandle planHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.fetchRelatedPlans(planHandle, monitor);
    }

    /**
     * Returns handles of shared plan modes owned by the project area or by any of its team areas.
     * Parameter 0 is the project area and parameters 1 to n are the fetched team areas; for
     * example, two team areas give three owner arguments.
     */
    public List<ISharedPlanModeHandle> fetchSharedPlanModes(final IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable<List<ISharedPlanModeHandle>> runnable = new IClientLibraryContext.IServiceRunnable<List<ISharedPlanModeHandle>>() {

            @SuppressWarnings("unchecked")
            public List<ISharedPlanModeHandle> run(IProgressMonitor monitor) throws TeamRepositoryException {
                SubMonitor progress = SubMonitor.convert(monitor, 4);
                IProjectArea projectArea = (IProjectArea) getItemManager().fetchCompleteItem(projectAreaHandle, 0, progress.newChild(1));
                List<ITeamArea> teamAreas = getItemManager().fetchCompleteItems(projectArea.getTeamAreas(), 0, progress.newChild(1));
                final BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel model = BaseSharedPlanModeQueryModel.SharedPlanModeQueryModel.ROOT;
                final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
                IItemHandleInputArg[] list = new IItemHandleInputArg[teamAreas.size() + 1];
                Object[] parameters = new Object[teamAreas.size() + 1];
                list[0] = query.newItemHandleArg();
                parameters[0] = projectAreaHandle;
                for (ListIterator<ITeamArea> iter = teamAreas.listIterator(); iter.hasNext(); ) {
                    // Each team area is shifted by one because slot 0 holds the project area.
                    int index = iter.nextIndex() + 1;
                    list[index] = query.newItemHandleArg();
                    parameters[index] = iter.next();
                }
                query.filter(model.owner()._in(list));
                ItemQueryResults<ISharedPlanModeHandle> results = new ItemQueryResults<ISharedPlanModeHandle>((IQueryService) fContext.getServiceInterface(IQueryService.class), query, parameters);
                return results.getAllItems();
            }

        };
        return (List<ISharedPlanModeHandle>) fContext.callCancelableService(runnable, monitor);
    }

    /**
     * Turns every shared plan mode of the project into a plan mode description report, one per
     * fetched mode and in fetched order. The first three ticks go to the process store and
     * fetches, and after that one tick goes to each mode.
     */
    public List<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>> fetchSharedPlanModeDescriptions(final IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable<List<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>>> runnable = new IClientLibraryContext.IServiceRunnable<List<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>>>() {

            public List<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>> run(IProgressMonitor monitor) throws TeamRepositoryException {
                SubMonitor progress = SubMonitor.convert(monitor, 4);
                IPlanningItemStore.IPlanningProcessStore process = fItemStore.getProcessStore(projectArea, progress.newChild(1));
                List<ISharedPlanModeHandle> handles = fetchSharedPlanModes(projectArea, progress.newChild(1));
                List<ISharedPlanMode> sharedPlanModes = getItemManager().fetchCompleteItems(handles, 0, progress.newChild(1));
                // Once the number of modes is known, the remaining work becomes one tick per mode.
                progress.setWorkRemaining(sharedPlanModes.size());
                List<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>> result = new ArrayList<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>>();
                for (ISharedPlanMode sharedPlanMode : sharedPlanModes) {
                    result.add(IPlanModeDescription.FACTORY.create2(sharedPlanMode, IterationPlanClient.this, process, progress.newChild(1)));
                }
                return result;
            }

        };
        return (List<IPlanModeDescription.ConfigurationElementCreationReport<IPlanModeDescription>>) fContext.callCancelableService(runnable, monitor);
    }

    /**
     * Saves each shared plan mode's description in one process operation and returns the modes as
     * the server returned them. For an existing mode, the description is copied onto a working
     * copy of the freshly fetched item, so that the save uses the current state with only the
     * description replaced. A new mode is saved as it was passed in. Each saved mode is applied to
     * the shared cache.
     */
    public List<ISharedPlanMode> saveSharedPlanModeDescription(final List<ISharedPlanMode> planModes, IProgressMonitor monitor) throws TeamRepositoryException {
        final List<ISharedPlanMode> result = new ArrayList<ISharedPlanMode>(planModes.size());
        PlanningClientPlugin.getProcessItemService(getTeamRepository()).execute(new ProcessRunnable() {

            public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                // Two ticks per mode, and the remaining work drops by two after each save; for
                // example, three modes start at six ticks.
                int ticks = 2 * planModes.size();
                SubMonitor progress = SubMonitor.convert(monitor, ticks);
                for (ISharedPlanMode planMode : planModes) {
                    String content = planMode.getDescription();
                    if (!planMode.isNewItem()) {
                        planMode = (ISharedPlanMode) getItemManager().fetchCompleteItem(planMode, 1, progress.newChild(1)).getWorkingCopy();
                    }
                    planMode.setDescription(content);
                    planMode = getService().saveSharedPlanMode(planMode);
                    getItemManager().applyItemUpdates(Arrays.asList(new ISharedPlanMode[] {planMode}));
                    ticks -= 2;
                    progress.setWorkRemaining(ticks);
                    result.add(planMode);
                }
                return null;
            }

        }, Messages.IterationPlanClient_OPERATION_SAVE_PLAN_MODE, monitor);
        return result;
    }

    /**
     * Deletes the given shared plan modes in one process operation and returns its report. Modes
     * that were never stored are skipped. The project's configuration element cache is cleared
     * afterwards, so lookups rebuild it from the server.
     */
    public IOperationReport deleteSharedPlanModeDescription(final IProjectAreaHandle projectArea, final List<ISharedPlanMode> planModes, IProgressMonitor monitor) throws TeamRepositoryException {
        return PlanningClientPlugin.getProcessItemService(getTeamRepository()).execute(new ProcessRunnable() {

            public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
                int ticks = planModes.size();
                SubMonitor progress = SubMonitor.convert(monitor, ticks);
                for (ISharedPlanMode planMode : planModes) {
                    // A mode that is not yet a working copy is replaced by its working copy before
                    // the new-item check.
                    planMode = planMode.isWorkingCopy() ? planMode : (ISharedPlanMode) planMode.getWorkingCopy();
                    if (!planMode.isNewItem()) {
                        getService().deleteSharedPlanMode(planMode);
                        ticks--;
                        progress.setWorkRemaining(ticks);
                    }
                }
                getConfigurationElementCache(projectArea).clear();
                return null;
            }

        }, Messages.IterationPlanClient_OPERATION_DELETE_PLAN_MODE, monitor);
    }

    /**
     * Runs the task on a new single-thread executor and returns the same task, so the caller can
     * go on with the server call and join the result later.
     */
    private static <R> FutureTask<R> submit(FutureTask<R> future) {
        Executors.newSingleThreadExecutor().submit(future);
        return future;
    }

    /**
     * Blocks until the task is done. An interrupt is wrapped as it is, and an execution failure is
     * wrapped by its cause so callers see the original error.
     */
    private static <R> R joinResult(Future<R> future) throws TeamRepositoryException {
        try {
            return future.get();
        } catch (InterruptedException e) {
            throw new TeamRepositoryException(e);
        } catch (ExecutionException e) {
            throw new TeamRepositoryException(e.getCause());
        }
    }

    public ISnapshotService getSnapshotService() {
        return (ISnapshotService) fContext.getServiceInterface(ISnapshotService.class);
    }

    private PlanSnapshot[] fetchSnapshotOfTypeInRepository(final String snapshotType, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable<PlanSnapshot[]> runnable = new IClientLibraryContext.IServiceRunnable<PlanSnapshot[]>() {
            public PlanSnapshot[] run(IProgressMonitor monitor) throws TeamRepositoryException {
                PlanSnapshot[] snapshots = getSnapshotService().fetchSnapshotOfTypeInRepository(snapshotType);
                return snapshots;
            }
        };
        return (PlanSnapshot[]) fContext.callCancelableService(runnable, monitor);
    }

    /**
     * Scans snapshots of the given type in the order the service returns them. The first snapshot
     * containing the work item provides its scheduled start and end, its own name, the plan id
     * and, when the plan can be resolved, the plan name. The remaining snapshots are then checked
     * only until one more contains the item, which sets foundInMultiple. For example, with
     * snapshots S1, S2 and S3 and the item in S2 and S3, the DTO comes from S2 and is marked as
     * found in multiple. Null means no snapshot contains the item.
     */
    public WorkItemScheduleDTO fetchWorkItemScheduleFromSnapshotType(final IWorkItem workItem, final String snapshotType, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable<WorkItemScheduleDTO> runnable = new IClientLibraryContext.IServiceRunnable<WorkItemScheduleDTO>() {
            public WorkItemScheduleDTO run(IProgressMonitor monitor) throws TeamRepositoryException {
                PlanSnapshot[] snapshots = fetchSnapshotOfTypeInRepository(snapshotType, monitor);
                for (int i = 0; i < snapshots.length; i++) {
                    PlanSnapshot snapshot = snapshots[i];
                    WorkItemBaselineMember workItemMember = getSnapshotService().fetchWorkItemInSnapshot(workItem, snapshot);
                    if (workItemMember != null) {
                        WorkItemScheduleDTO workItemScheduleDTO = SnapshotFactory.eINSTANCE.createWorkItemScheduleDTO();
                        workItemScheduleDTO.setScheduledStart(workItemMember.getScheduledStartDate());
                        workItemScheduleDTO.setScheduledEnd(workItemMember.getScheduledEndDate());
                        workItemScheduleDTO.setItemId(workItem.getItemId().getUuidValue());
                        workItemScheduleDTO.setSnapshotName(snapshot.getName());
                        IIterationPlanRecordHandle planHandle = snapshot.getPlan();
                        workItemScheduleDTO.setPlanHandle(planHandle.getItemId().getUuidValue());
                        // Only the plan's name is needed, but the full resolved plan DTO is
                        // fetched to get it, one server call for each matching snapshot.
                        DTO_ResolvedIterationPlanRecord resolvedIterationPlanRecordDTO = getService().fetchResolvedIterationPlan2(planHandle);
                        if (resolvedIterationPlanRecordDTO != null) {
                            IIterationPlanRecord plan = resolvedIterationPlanRecordDTO.getIterationPlanRecord();
                            if (plan != null) {
                                workItemScheduleDTO.setPlanName(plan.getName());
                            }
                        }
                        if (snapshots.length > 1) {
                            for (int j = i + 1; j < snapshots.length; j++) {
                                PlanSnapshot snapshot1 = snapshots[j]; 
                                WorkItemBaselineMember workItemMember1 = getSnapshotService().fetchWorkItemInSnapshot(workItem, snapshot1);
                                if (workItemMember1 != null) {
                                    workItemScheduleDTO.setFoundInMultiple(true);
                                    break;
                                }
                            }
                        }
                        return workItemScheduleDTO;
                    }
                }
                return null;
            }
        };
        return (WorkItemScheduleDTO) fContext.callCancelableService(runnable, monitor);
    }

    /**
     * The methods ending in 2 pass an explicit item store or process store through to the planning
     * common instead of letting it fetch items itself.
     */
    public Node<IIteration> fetchContextIterations2(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.fetchContextIterations2(planHandle, itemStore, monitor);
    }

    public IPlanType fetchPlanType2(IProcessAreaHandle processAreaHandle, IIterationHandle iterationHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.fetchPlanType2(processAreaHandle, iterationHandle, itemStore, monitor);
    }

    public IItemQueryPage fetchRelatedPlans2(IIterationPlanRecordHandle planHandle, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.fetchRelatedPlans2(planHandle, itemStore, monitor);
    }

    public List<IPlanType> findPlanTypes2(IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findPlanTypes2(process, monitor);
    }

    public IPlanType findPlanType2(IPlanningItemStore.IPlanningProcessStore process, String planTypeId, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findPlanType2(process, planTypeId, monitor);
    }

    public <T extends IConfigurationElement> List<T> findConfigurationElements2(Class<T> type, IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findConfigurationElements2(type, process, monitor);
    }

    public <T extends IConfigurationElement> T findConfigurationElement2(Class<T> type, String identifier, IPlanningItemStore.IPlanningProcessStore process, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findConfigurationElement2(type, identifier, process, monitor);
    }

    public IComplexityAttribute findComplexityAttribute2(IProcessAreaHandle processArea, IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findComplexityAttribute2(processArea, itemStore, monitor);
    }

    public boolean isSyncTimeSpentWithTimeTracking(IProcessAreaHandle processAreaHandle) {
        return fPlanningCommonImpl.isSyncTimeSpentWithTimeTracking(processAreaHandle);
    }

    public <T extends IConfigurationElement> T findConfigurationElementInCache(Class<T> type, String identifier, IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException {
        return fPlanningCommonImpl.findConfigurationElementInCache(type, identifier, projectArea, monitor);
    }

}
