/*
 * Runs a reconciliation between the requirements a test plan already links to and the requirements
 * that remote requirement collections list now, as a background job tracked by a progress monitor.
 * A caller starts a job with the public reconcileRequirementsByCollections, which registers a
 * monitor under a fresh job UUID and hands the work to a two-thread pool. The caller then polls
 * getReconcileMonitor with that key and releases it with cleanupJobId. The worker reads each
 * collection over HTTP into an RDF model and syncs the local collection items. It has a helper
 * service sort requirements into new, modified, deleted, removed, unplanned and unreachable
 * groups, and turns each group into a result DTO with collection, child-plan and test-case
 * details. The monitors map is shared by request threads and workers, and activate must run before
 * any job starts because it creates both the map and the pool.
 */
package com.ibm.rqm.oslc.service.reconcile;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rqm.common.service.ISettingsService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.oslc.IOslcConstants;
import com.ibm.rqm.oslc.common.internal.rest.dto.CalmRequirementInfoDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RequirementCollectionDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RequirementReconcileResultDTO;
import com.ibm.rqm.oslc.common.internal.rest.dto.RestFactory;
import com.ibm.rqm.oslc.service.proxy.IGlobalConfigAwareHttpService;
import com.ibm.rqm.oslc.service.proxy.IRequirementReconciliationRestService;
import com.ibm.rqm.oslc.service.proxy.RequirementReconciliationRestService;
import com.ibm.rqm.oslc.service.proxy.ServiceProviderProxyRestService;
import com.ibm.rqm.oslc.service.reconcile.datahandlers.ReqColInfo;
import com.ibm.rqm.oslc.service.reconcile.datahandlers.ReqInfo;
import com.ibm.rqm.oslc.service.reconcile.datahandlers.ReqInfoStatusInCollection;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.rest.ITestCaseRestService;
import com.ibm.rqm.planning.common.service.rest.ITestPlanRestService;
import com.ibm.rqm.planning.common.service.rest.IValidityRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseSummaryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.TestPlanDTO;
import com.ibm.rqm.planning.service.internal.rest.Messages;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementCollection;
import com.ibm.rqm.requirement.common.ICalmRequirementCollectionHandle;
import com.ibm.rqm.requirement.common.model.CalmRequirementHandle;
import com.ibm.rqm.requirement.common.service.ICalmRequirementCollectionService;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.common.service.rest.ICalmRequirementRestService;
import com.ibm.rqm.requirement.common.web.rest.dto.CalmReqtINChildTPsDTO;
import com.ibm.rqm.requirement.common.web.rest.dto.TestPlanItemDTO;
import com.ibm.team.calm.foundation.common.HttpHeaders;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;

/**
 * getService, getItemHandle, getProjectAreaHandle, createDefaultModel and the other helpers called
 * below are not declared in this class and come from its inherited types.
 */
public class RequirementReconciliationService extends ServiceProviderProxyRestService
    implements IRequirementReconciliationService, IOslcConstants
{
    /**
     * Class object passed as the first argument to every tracer call in this service, both trace
     * and error entries.
     */
    private static final Class<RequirementReconciliationRestService> CLAZZ = RequirementReconciliationRestService.class;

    /**
     * Every trace, warning and error call below is guarded by a null check on this tracer, so
     * tracing happens only once it has been set.
     */
    private static ITracer logger = null;

    /**
     * Assigned from getLog in activate and set back to null in deactivate.
     */
    private static Log log = null;

    /**
     * Job UUID string to monitor for every started job, created in activate. An entry stays until
     * cleanupJobId removes it directly or finds its job expired. Request threads add and read
     * entries while worker threads read them.
     */
    private HashMap<String, RequirementReconcileMonitor> monitors = null;

    /**
     * Fixed pool of two threads, so at most two reconcile jobs run at the same time and later
     * submissions wait in the pool's queue.
     */
    private ExecutorService executer;

    /**
     * Must be called before any job is started: the map and the pool are both null until this
     * runs, and the superclass is activated first so that getLog can be used.
     */
    public void activate() {
        super.activate();
        this.monitors = new HashMap();
        this.executer = Executors.newFixedThreadPool(2);
        this.log = getLog();
    }

    /**
     * Drops the log reference before the superclass is deactivated.
     */
    protected void deactivate() {
        if (this.log != null) {
            this.log = null;
        }
        super.deactivate();
    }

    /**
     * Returns at once with a monitor whose job is not yet filled in. Results, or a failed status,
     * appear on that job later when the worker finishes. The Future from the pool is not kept, so
     * the job on the monitor is the only place a caller can see the outcome.
     */
    public RequirementReconcileMonitor reconcileRequirementsByCollections(final IRequirementReconciliationRestService.ParametersReconcileCalmRequirementCollections params) {
        UUID jobId = UUID.generate();

        RequirementReconcileJob job = new RequirementReconcileJob();
        job.setJobId(jobId);

        RequirementReconcileMonitor monitor = new RequirementReconcileMonitor();
        monitor.setReconcileJob(job);
        // The monitor must be registered before the work is submitted, because the worker looks it
        // up by this key and throws a job-not-found error if no entry exists.
        this.monitors.put(jobId.getUuidValue(), monitor);

        asyncReconcileRequirementsByCollections(params, jobId);

        return monitor;
    }

    /**
     * Returns null for an id that was never registered or has already been cleaned up.
     */
    public RequirementReconcileMonitor getReconcileMonitor(String monitorUUID) {
        return (RequirementReconcileMonitor)this.monitors.get(monitorUUID);
    }

    /**
     * Removes the named job and then sweeps out every other job whose expiration time is already
     * past. For example, a job expiring at 1000 ms is dropped when the clock reads 1500 ms, while
     * one expiring at 2000 ms stays.
     */
    public void cleanupJobId(String jobId)
    {
        if (this.monitors.get(jobId) != null) {
            this.monitors.remove(jobId);
        }
        // Entries are removed through the iterator because removing them through the map while
        // walking its key set would break the iteration.
        for (Iterator<String> jobIterator = this.monitors.keySet().iterator(); jobIterator.hasNext(); ) {
            String job = jobIterator.next();
            RequirementReconcileMonitor monitor = (RequirementReconcileMonitor)this.monitors.get(job);
            if (monitor.getReconcileJob().getExpiration() < System.currentTimeMillis())
                jobIterator.remove();
        }
    }

    /**
     * Wraps the worker method in a Callable and submits it to the pool. The job that call returns
     * is discarded, since the monitor already holds a reference to the same job object.
     */
    private void asyncReconcileRequirementsByCollections(final IRequirementReconciliationRestService.ParametersReconcileCalmRequirementCollections params, final UUID jobId)
    {
        // The service context is copied on the request thread before submission, because the
        // pooled thread has no context of its own; the copy is installed inside call before any
        // service is used.
        final TeamServiceContext context = TeamServiceContext.duplicateContextForBackground();
        this.executer.submit(new Callable<RequirementReconcileJob>()
        {
            public RequirementReconcileJob call() throws TeamRepositoryException {
                TeamServiceContext.setCurrent(context);
                return reconcileRequirementsByCollections(params, jobId);
            }
        });
    }

    /**
     * Performs one whole job in order: it checks the parameters, loads the test plan and the
     * latest collection contents, syncs the local collection items, classifies requirements
     * through the helper service, builds the result DTOs and stores them on the job. A missing
     * processArea or vtpItemId throws before the monitor is looked up, so that error leaves the
     * job status unchanged. Later failures mark the job failed before the exception is rethrown.
     */
    private RequirementReconcileJob reconcileRequirementsByCollections(IRequirementReconciliationRestService.ParametersReconcileCalmRequirementCollections params, UUID jobId)
        throws TeamRepositoryException
    {
        if (logger != null) {
            logger.trace(CLAZZ, "reconcileRequirementsByCollections", 
            		com.ibm.rqm.integration.service.Util.paramsToString(new Object[] {params.reqCollectionURIs , params.vtpItemId, params.processArea, params.gcConfigValue }));
        }

        if (!RestUtils.isParameterSet(params.processArea)) {
            throw new TeamRepositoryException(Messages.getClientString("Reconcile_Requirement_MissingParameter", 
            		new Object[] { "processArea" }));
        }
        if (!RestUtils.isParameterSet(params.vtpItemId)) {
            throw new TeamRepositoryException(Messages.getClientString("Reconcile_Requirement_MissingParameter", 
            		new Object[] { "vtpItemId" }));
        }
        RequirementReconcileMonitor progressMonitor = (RequirementReconcileMonitor)this.monitors.get(jobId.getUuidValue());
        RequirementReconcileJob reconcileJob = null;
        if (progressMonitor != null) {
            reconcileJob = progressMonitor.getReconcileJob();
            try {
            
                // Opens progress with a total of 42 units. The stepCompleted calls below and in
                // toRequirementReconcileResultDTO report against this total.
                progressMonitor.beginTask("", 42);

                IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);

                IVersionedTestPlanHandle vtpHandel = (IVersionedTestPlanHandle)getItemHandle(IVersionedTestPlan.ITEM_TYPE, params.vtpItemId);

                IVersionedTestPlan vtestPlan = (IVersionedTestPlan)repoService.fetchItem(vtpHandel, IRepositoryItemService.COMPLETE);

                // Collects, for all requested collections, the deduplicated requirement list, the
                // collections that could not be read, and each readable collection's own
                // requirement URIs.
                ReqInfoStatusInCollection infos = getReqsInCollectionFromRMProvider(params.reqCollectionURIs, params.gcConfigValue, getProjectAreaHandle(params.processArea));

                progressMonitor.stepCompleted();

                List<ReqInfo> lastestReqs = infos.getReqInfoList();
                List<ReqColInfo> unReachedColList = infos.getUnReachableColList();
                HashMap<String, List<String>> reqAndColMap = infos.getColUriAndReqsMap();
                // Only collections that answered are passed to the helper calls below; unreachable
                // ones are reported separately through the others group.
                String[] availableCols = getActiveCollections(params.reqCollectionURIs, unReachedColList);
                List<IItem> existingReqs = new ArrayList();
                // Requirements the plan currently links to are loaded in full, in chunks, because
                // their calm links are compared against the remote lists.
                List extReqHdls = ((IRequirementService)getService(IRequirementService.class)).getCalmRequirementsInTestPlan(vtestPlan);

                existingReqs = fetchItems(extReqHdls, repoService);

                progressMonitor.stepCompleted();

                // Loops over every requested collection, reachable or not. A collection with no
                // entry in reqAndColMap yields null, which makes the update return without
                // changes. A failure on one collection is logged and the loop continues with the
                // next.
                String[] reqCollectionURIs = params.reqCollectionURIs;int length = reqCollectionURIs.length;
                for (int i = 0; i < length; i++) {
                    String colUri = reqCollectionURIs[i];
                    try {
                        updatCollectionModelFroLinkedRequirements(colUri, existingReqs, (List)reqAndColMap.get(colUri), vtestPlan);
                    }
                    catch (TeamRepositoryException e)
                    {
                        this.log.warn("Fail to update calmRequirement Collection due to " + e.getMessage(), e);
                    }
                }

                progressMonitor.stepCompleted();

                IVersionedTestPlanHandle vtpHdl = (IVersionedTestPlanHandle)vtestPlan.getItemHandle();

                IRequirementReconcileHelperService actionHelperService = (IRequirementReconcileHelperService)getService(IRequirementReconcileHelperService.class);

                // Each returned map is keyed by requirement URI, and its values are the collection
                // entries that toRequirementReconcileResultDTO turns into collection DTOs.
                HashMap<String, List> newRequirementMap = actionHelperService.getNewRequirements(availableCols, params.processArea, vtestPlan, lastestReqs, existingReqs, params.gcConfigValue);

                progressMonitor.stepCompleted();

                ISettingsService svc = (ISettingsService)getService(ISettingsService.class);
                // When this project setting is on, the modified group is skipped and deleted
                // requirements are looked up through the validity service instead.
                boolean isPleEnabled = svc.isPLEEnabledInProject(getProjectAreaHandle(params.processArea));

                HashMap<String, List> updatedRequirementMap = null;

                if (!isPleEnabled) {
                    updatedRequirementMap = actionHelperService.getUpdatedRequirements(availableCols, params.processArea, vtestPlan, infos, existingReqs, params.gcConfigValue);
                }

                progressMonitor.stepCompleted();
                List<String> deletedRequirementList = null;
                // True asks the helper to detect deletions itself. It becomes false only when the
                // validity service is used, and goes back to true if that service call fails,
                // leaving deletedRequirementList null.
                boolean isCheckDeleted = true;
                if (isPleEnabled) {
                    isCheckDeleted = false;
                    IValidityRestService validitySvc = (IValidityRestService)getService(IValidityRestService.class);
                    List<String> reqList = new ArrayList();
                    IValidityRestService.ParamGetBulkDeletedRequirement deletedParams = new IValidityRestService.ParamGetBulkDeletedRequirement();

                    // Gathers the calm links of all requirements stored in the local collection
                    // items of each reachable collection, so the validity service can be asked
                    // about all of them in one bulk request.
                    for (int i = 0; i < availableCols.length; i++) {
                        String uri = availableCols[i];

                        ICalmRequirementCollectionHandle calmReqCol = null;
                        try {
                            ICalmRequirementCollectionService colSvc = (ICalmRequirementCollectionService)getService(ICalmRequirementCollectionService.class);
                            calmReqCol = colSvc.findCalmRequirementCollectionForTestPlan((IVersionedTestPlanHandle)vtestPlan.getItemHandle(), 
                            		uri);
                        } catch (TeamRepositoryException e) {
                            if (this.log != null) {
                                this.log.warn("The calmRequirementCollection model is not found from: " + uri + 
                                		"in TestPlan: " + vtestPlan.getName() + vtestPlan.getItemId());
                            }

                        }

                        ICalmRequirementCollection collection = (ICalmRequirementCollection)repoService.fetchItem(calmReqCol, null);

                        List<CalmRequirementHandle> reqHandles = collection.getCalmRequirements();

                        for (Iterator reqIterator = reqHandles.iterator(); reqIterator.hasNext(); ) { CalmRequirementHandle reqHandle = (CalmRequirementHandle)reqIterator.next();
                            ICalmRequirement req = (ICalmRequirement)repoService.fetchItem(reqHandle, null);
                            reqList.add(req.getCalmLink());
                        }
                    }
                    // The bulk request carries all gathered links together with the same process
                    // area and global configuration as the rest of the job.
                    deletedParams.requirementURLs = ((String[])reqList.toArray(new String[reqList.size()]));
                    deletedParams.processArea = params.processArea;
                    deletedParams.gcUrl = params.gcConfigValue;
                    try {
                        deletedRequirementList = validitySvc.getDeletedRequirements(deletedParams);
                    } catch (Exception e) {
                        this.log.warn("getDeletedRequirements for validity service has failed -" + e.getMessage());
                        isCheckDeleted = true;
                    }
                }

                // The helper returns a two-element list, with the removed map at index 0 and the
                // deleted map at index 1, which is how it is read below.
                List<HashMap<String, List>> deletedAndRemovedList = actionHelperService.getRemovedAndDeletedRequirements(availableCols, params.processArea, vtestPlan, lastestReqs, params.gcConfigValue, isCheckDeleted, deletedRequirementList);

                HashMap<String, List> deletedRequirementsMap = (HashMap)deletedAndRemovedList.get(1);

                progressMonitor.stepCompleted();
                HashMap<String, List> removedRequirementsMap = (HashMap)deletedAndRemovedList.get(0);

                progressMonitor.stepCompleted();
                // Unplanned requirements are computed after the deleted and removed maps exist,
                // because both maps are passed in.
                HashMap<String, List> unplannedRequirementsMap = actionHelperService.getUnplannedRequirements(availableCols, params.processArea, vtestPlan, lastestReqs, existingReqs, deletedRequirementsMap, removedRequirementsMap, params.gcConfigValue);

                progressMonitor.stepCompleted();

                HashMap<String, List> otherRequirementsMap = null;

                // Unreachable collections become one map entry whose value is the whole list of
                // ReqColInfo, so the others result holds a single requirement entry that carries
                // every failed collection.
                if ((unReachedColList != null) && (unReachedColList.size() > 0)) {
                    otherRequirementsMap = new HashMap();
                    otherRequirementsMap.put("", unReachedColList);
                }

                progressMonitor.stepCompleted();
                ITestCaseRestService tcRestService = (ITestCaseRestService)getService(ITestCaseRestService.class);

                TestCaseSummaryDTO[] testcaseInPlanDTO = (TestCaseSummaryDTO[])null;
                // The plan's test cases are fetched only when at least one of the deleted,
                // removed, unplanned or others groups is non-empty, since only those conversions
                // receive the array. If the fetch fails it is logged and the array stays null.
                if (((deletedRequirementsMap != null) && (deletedRequirementsMap.keySet().size() > 0)) || ((removedRequirementsMap != null) && (removedRequirementsMap.keySet().size() > 0)) || ((unplannedRequirementsMap != null) && (unplannedRequirementsMap.keySet().size() > 0)) || ((otherRequirementsMap != null) && (otherRequirementsMap.keySet().size() > 0)))
                {
                    ITestCaseRestService.ParamsGetTestPlanTestCases planTestCasesParams = new ITestCaseRestService.ParamsGetTestPlanTestCases();
                    planTestCasesParams.versionedTestPlanItemId = vtpHdl.getItemId().getUuidValue();
                    planTestCasesParams.minimal = true;

                    try {
                        testcaseInPlanDTO = tcRestService.getTestPlanTestCasesDTO(planTestCasesParams);
                    } catch (TeamRepositoryException e) {
                        if (this.log != null) {
                            this.log.warn("Fail to fetch test case from plan:" + e.getMessage(), e);
                        }
                    }
                }

                progressMonitor.stepCompleted();

                // Sum of map sizes, counted by keys. For example, 3 new, 1 deleted, 0 removed, 2
                // unplanned and the one-key others map give 7, and 2 modified in a project with
                // the setting off make 9.
                double totalRequirements = newRequirementMap.size() + deletedRequirementsMap.size() + 
                removedRequirementsMap.size() + unplannedRequirementsMap.size() + (
                otherRequirementsMap != null ? otherRequirementsMap.size() : 0);

                if (updatedRequirementMap != null) {
                    totalRequirements += updatedRequirementMap.size();
                }
                progressMonitor.setTotalRequirements(totalRequirements);

                // Every conversion is called with isOnlyTcInTp set to true, so child plans and
                // linked test cases are looked up per requirement. After each conversion except
                // the new one, this method also registers the map's size, in addition to the one
                // unit per key registered inside the conversion.
                RequirementReconcileResultDTO newRequirementsDTO = toRequirementReconcileResultDTO(newRequirementMap, params.processArea, vtpHdl, "new", true, null, params.gcConfigValue, progressMonitor);

                RequirementReconcileResultDTO updatedRequirementsDTO = null;

                if (!isPleEnabled) {
                    updatedRequirementsDTO = toRequirementReconcileResultDTO(updatedRequirementMap, params.processArea, vtpHdl, "modified", true, null, params.gcConfigValue, progressMonitor);

                    progressMonitor.registerProcessedRequirements(updatedRequirementMap.size());
                }

                RequirementReconcileResultDTO deletedRequirementsDTO = toRequirementReconcileResultDTO(deletedRequirementsMap, params.processArea, vtpHdl, "deleted", true, testcaseInPlanDTO, params.gcConfigValue, progressMonitor);

                progressMonitor.registerProcessedRequirements(deletedRequirementsMap.size());

                RequirementReconcileResultDTO removedRequirementsDTO = toRequirementReconcileResultDTO(removedRequirementsMap, params.processArea, vtpHdl, "removed", true, testcaseInPlanDTO, params.gcConfigValue, progressMonitor);

                progressMonitor.registerProcessedRequirements(removedRequirementsMap.size());

                RequirementReconcileResultDTO unplannedRequirementsDTO = toRequirementReconcileResultDTO(unplannedRequirementsMap, params.processArea, vtpHdl, "unplanned", true, testcaseInPlanDTO, params.gcConfigValue, progressMonitor);

                progressMonitor.registerProcessedRequirements(unplannedRequirementsMap.size());

                RequirementReconcileResultDTO otherRequirementsDTO = null;
                if (otherRequirementsMap != null) {
                    otherRequirementsDTO = toRequirementReconcileResultDTO(otherRequirementsMap, params.processArea, vtpHdl, "others", true, testcaseInPlanDTO, params.gcConfigValue, progressMonitor);

                    progressMonitor.registerProcessedRequirements(otherRequirementsMap.size());
                }
                else {
                    // Without an others map, the two steps its conversion would have reported are
                    // reported here, so the step count comes out the same whether or not any
                    // collection was unreachable.
                    progressMonitor.stepCompleted();
                    progressMonitor.stepCompleted();
                }

                // The modified result is stored only when the project setting is off, and the
                // others result only when some collection was unreachable; the job is marked
                // complete after all results are set.
                reconcileJob.setNewRequirementsDTO(newRequirementsDTO);

                if (!isPleEnabled) {
                    reconcileJob.setUpdatedRequirementsDTO(updatedRequirementsDTO);
                }
                reconcileJob.setDeletedRequirementsDTO(deletedRequirementsDTO);
                reconcileJob.setRemovedRequirementsDTO(removedRequirementsDTO);
                reconcileJob.setUnplannedRequirementsDTO(unplannedRequirementsDTO);
                if (otherRequirementsDTO != null) {
                    reconcileJob.setOtherRequirementsDTO(otherRequirementsDTO);
                }
                progressMonitor.setCompleted();
                return reconcileJob;
            } catch (TeamRepositoryException e) {
                reconcileJob.setStatus("failed_job");
                reconcileJob.setStatusMessage(e.getLocalizedMessage());
                if (this.log != null) {
                    this.log.debug("Reconcile Job:" + reconcileJob.getJobId() + " has failed because of " + e.getMessage(), e);
                }
                throw e;
            } catch (Exception exc) {
                reconcileJob.setStatus("failed_job");
                reconcileJob.setStatusMessage(exc.getLocalizedMessage());
                if (this.log != null) {
                    this.log.debug("Reconcile Job:" + reconcileJob.getJobId() + " has failed because of " + exc.getMessage(), exc);
                }
                throw new TeamRepositoryException(exc);
            }
        }

        // Reached only when no monitor is registered for this job id, for example because it was
        // cleaned up before the worker got to run.
        throw new TeamRepositoryException(Messages.getClientString("Reconcile_Requirement_Job_Not_Found", 
        		new Object[] { jobId.getUuidValue() }));
    }

    /**
     * Builds one result DTO labelled with the given status, holding one info DTO per map key,
     * where each key is a requirement URI. Each info DTO lists the key's collection entries and
     * its linked test cases, plus child test plans when isOnlyTcInTp is true. Each call reports
     * two progress steps and then one unit per key. An empty map reports the two steps at the end
     * and adds no info DTOs.
     */
    private RequirementReconcileResultDTO toRequirementReconcileResultDTO(HashMap<String, List> reqInList, String processAreaItemId, IVersionedTestPlanHandle vtpHdl, String status, boolean isOnlyTcInTp, TestCaseSummaryDTO[] testcaseInPlanDTO, String gcConfigValue, RequirementReconcileMonitor progressMonitor)
    {
        if (logger != null) {
            logger.trace(CLAZZ, "toRequirementReconcileResultDTO", 
            		com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqInList, processAreaItemId, vtpHdl, status, Boolean.valueOf(isOnlyTcInTp), testcaseInPlanDTO, gcConfigValue, progressMonitor }));
        }

        RequirementReconcileResultDTO itemDTO = RestFactory.eINSTANCE.createRequirementReconcileResultDTO();
        ICalmRequirementRestService reqRestServ = (ICalmRequirementRestService)getService(ICalmRequirementRestService.class);
        IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        ITestPlanRestService tpRestServ = (ITestPlanRestService)getService(ITestPlanRestService.class);
        ICalmRequirementCollectionService colService = (ICalmRequirementCollectionService)getService(ICalmRequirementCollectionService.class);
        ITestCaseRestService tcRestService = (ITestCaseRestService)getService(ITestCaseRestService.class);
        itemDTO.setStatus(status);

        Set<String> keys = reqInList.keySet();
        if (keys.size() > 0) {
            HashMap<String, ArrayList<TestPlanDTO>> childTestPlansByUri = new HashMap();

            List<ICalmRequirementCollection> reqColList = null;

            // Looks up, in one batch, the child test plans of this plan that are linked to the
            // requirements, and maps each requirement URI to their minimal DTOs. If the lookup
            // fails, it is logged and keys without an entry simply get no child plans.
            if (isOnlyTcInTp) {
                ICalmRequirementRestService.ParametersBatchGetCalmReqtInfoByURI params = new ICalmRequirementRestService.ParametersBatchGetCalmReqtInfoByURI();
                params.processArea = processAreaItemId;
                params.reqURIs = ((String[])keys.toArray(new String[keys.size()]));

                params.testPlanItemId = vtpHdl.getItemId().getUuidValue();
                try
                {
                    CalmReqtINChildTPsDTO[] dtos = reqRestServ.postCalmReqtRelatedChildTPsByURIs(params);

                    if (dtos != null)
                    {

                        for (CalmReqtINChildTPsDTO dto : dtos)
                        {
                            ArrayList<IVersionedTestPlanHandle> vtpHandles = new ArrayList();
                            for (Object planDTO : dto.getTestplanDTO()) {
                                UUID vtpID = UUID.valueOf(((TestPlanItemDTO)planDTO).getItemID());
                                IVersionedTestPlanHandle vtpHandle = (IVersionedTestPlanHandle)IVersionedTestPlan.ITEM_TYPE.createItemHandle(vtpID, 
                                		null);
                                vtpHandles.add(vtpHandle);
                            }

                            // Loads the child plans of one requirement in a single fetch before
                            // converting each one to a minimal DTO.
                            IItem[] vchildTestPlans = repoService.fetchItems((IVersionedTestPlanHandle[])vtpHandles.toArray(new IVersionedTestPlanHandle[vtpHandles.size()]), null);

                            ArrayList<TestPlanDTO> childPlanDTOs = new ArrayList();
                            if ((vchildTestPlans != null) && (vchildTestPlans.length > 0)) {
                                for (IItem vchildTestPlan : vchildTestPlans) {
                                    childPlanDTOs.add(tpRestServ.toMinimalDTO((IVersionedTestPlan)vchildTestPlan));
                                }
                            }
                            childTestPlansByUri.put(dto.getUri(), childPlanDTOs);
                        }
                    }
                } catch (TeamRepositoryException e) {
                    if (this.log != null) {
                        this.log.warn("Exception when getting child test plans which are linked with requirements from the children plan of test plan" + vtpHdl.getItemId(), e);
                    }

                }

            }

            progressMonitor.stepCompleted();
            try
            {
                // Loads the plan's collection items once per call. findCollectionInList searches
                // them for entries that carry no item id; if this lookup fails, the list stays
                // null and those ids are left unset.
                ICalmRequirementCollectionHandle[] colItems = colService.findCalmRequirementCollectionsForTestPlan(vtpHdl);

                reqColList = batchRetrieveReqCollectionItems(colItems);
            }
            catch (TeamRepositoryException e) {
                if (this.log != null) {
                    this.log.warn("Exception when finding CalmRequirementCollections by test plan" + vtpHdl.getItemId(), e);
                }

            }

            progressMonitor.stepCompleted();
            for (String key : keys) {
                CalmRequirementInfoDTO infoDTO = RestFactory.eINSTANCE.createCalmRequirementInfoDTO();
                infoDTO.setUri(key);
                // Values come in three kinds: ReqInfo entries for collection membership,
                // ReqColInfo entries for unreachable collections carrying an error and a label,
                // and plain String collection URIs. Each value produces one
                // RequirementCollectionDTO.
                for (Iterator colIterator = ((List)reqInList.get(key)).iterator(); colIterator.hasNext(); ) { Object col = colIterator.next();
                    RequirementCollectionDTO colDTO = RestFactory.eINSTANCE.createRequirementCollectionDTO();
                    if ((col instanceof ReqInfo)) {
                        ReqInfo req = (ReqInfo)col;
                        // The uri is set only when the ReqInfo has a non-empty one. The item id
                        // comes from the ReqInfo itself, or, when that is empty, from the plan's
                        // collection whose calm link matches that uri.
                        if (!req.getReqUri().equals("")) {
                            colDTO.setUri(req.getReqUri());
                        }
                        if (req.getItemId().equals("")) {
                            ICalmRequirementCollection reqColl = findCollectionInList(reqColList, req.getReqUri());
                            if (reqColl != null) {
                                colDTO.setItemId(reqColl.getItemId().getUuidValue());
                            }
                        } else {
                            colDTO.setItemId(req.getItemId());
                        }
                    } else if ((col instanceof ReqColInfo)) {
                        colDTO.setUri(((ReqColInfo)col).getReqColUri());
                        colDTO.setErrorMessage(((ReqColInfo)col).getErrMessage());
                        colDTO.setLabel(((ReqColInfo)col).getLabel());
                        ICalmRequirementCollection reqColl = findCollectionInList(reqColList, ((ReqColInfo)col).getReqColUri());
                        if (reqColl != null) {
                            colDTO.setItemId(reqColl.getItemId().getUuidValue());
                        }
                        infoDTO.getRequirementCollection().add(colDTO);
                      
                    } else if ((col instanceof String)) {
                        // A String value is a collection URI, and its item id is looked up per
                        // value. A failed lookup is logged and leaves the id unset.
                        colDTO.setUri((String)col);

                        try {
                            ICalmRequirementCollectionHandle colItem = colService.findCalmRequirementCollectionForTestPlan(vtpHdl, (String)col);

                            if (colItem != null)
                                colDTO.setItemId(colItem.getItemId().getUuidValue());
                        }
                        catch (TeamRepositoryException e) {
                            if (this.log != null) {
                                this.log.warn("Expcetion when finding CalmRequirementCollection by test plan" + vtpHdl.getItemId());
                            }

                        }

                    }
                    
                    infoDTO.getRequirementCollection().add(colDTO);
                }
                // Child plans from the batch lookup above are copied onto the info DTO, and then
                // the test cases linked to this requirement are fetched within the process area,
                // whose id string is parsed as a UUID.
                if (isOnlyTcInTp) {
                    ArrayList<TestPlanDTO> childTestPlans = (ArrayList)childTestPlansByUri.get(key);
                    if ((childTestPlans != null) && (childTestPlans.size() > 0)) {
                        for (TestPlanDTO planDTO : childTestPlans) {
                            infoDTO.getChildTestPlan().add(planDTO);
                        }
                    }
                    ITestCaseRestService.ParamsGetRequirementTestCases getTCParams = new ITestCaseRestService.ParamsGetRequirementTestCases();
                    getTCParams.processArea = UUID.valueOf(processAreaItemId);
                    getTCParams.requirementUri = key;
                    try {
                        TestCaseSummaryDTO[] testcaseDTO = tcRestService.getRequirementTestCasesDTO(getTCParams);

                        if (testcaseDTO != null)
                            infoDTO.getLinkedTestCase().addAll(Arrays.asList(testcaseDTO));
                    }
                    catch (TeamRepositoryException e) {
                        if (this.log != null)
                            this.log.warn("Exception when getting the test cases which are linked with requirement: " + key + e.getMessage(), e);
                    }
                }
                else if ((testcaseInPlanDTO != null) && (testcaseInPlanDTO.length > 0)) {
                    try
                    {
                        List<ILink> links = getTestCaseReqLinks(key);
                        List<IVersionedTestCaseHandle> caseHandles = new ArrayList();
                        for (ILink link : links) {
                            IVersionedTestCaseHandle vtcHandle = (IVersionedTestCaseHandle)link.getSourceRef().resolve();
                            caseHandles.add(vtcHandle);
                        }

                        for (TestCaseSummaryDTO dto : testcaseInPlanDTO) {
                            if (isTestCaseInList(caseHandles, UUID.valueOf(dto.getVersionableItemId()))) {
                                infoDTO.getLinkedTestCase().add(dto);
                            }
                        }

                    }
                    catch (TeamRepositoryException e)
                    {
                        if (this.log != null) {
                            this.log.warn("Fail to resolve the linked test case from requirment:" + key + e.getMessage(), e);
                        }
                    }
                }

                itemDTO.getReqInfo().add(infoDTO);
                // Registers one unit per requirement key, matching the per-key count that went
                // into the job's total.
                progressMonitor.registerProcessedRequirements(1.0D);
            }
        } else {
            progressMonitor.stepCompleted();
            progressMonitor.stepCompleted();
        }

        if (logger != null) {
            logger.trace(CLAZZ, "toRequirementReconcileResultDTO", 
            		com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqInList, processAreaItemId, vtpHdl, status, Boolean.valueOf(isOnlyTcInTp) }));
        }

        return itemDTO;
    }

    /**
     * Returns the requested URIs minus the unreachable ones, in their original order. For example,
     * [A, B, C] with B unreachable gives [A, C]. When no collection is unreachable, the input
     * array itself is returned and the exit trace is skipped.
     */
    private String[] getActiveCollections(String[] reqColURIs, List<ReqColInfo> unReachedColList)
    {
        if (logger != null) {
            logger.trace(CLAZZ, "getActiveCollections", 
            		com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqColURIs, unReachedColList }));
        }

        List<String> activeColList = new ArrayList();

        if ((unReachedColList == null) || (unReachedColList.size() == 0))
        {
            return reqColURIs; } else {
            List<String> unReachedUriList = new ArrayList();
            Iterator<ReqColInfo> iter = unReachedColList.iterator();
            while (iter.hasNext()) {
                ReqColInfo colInfo = (ReqColInfo)iter.next();
                unReachedUriList.add(colInfo.getReqColUri());
                if (this.log != null) {
                    this.log.info("Remote Requirement Collection can't be reached: " + colInfo);
                }
            }

            String[] uris = reqColURIs; int length = reqColURIs.length;

            for (int i = 0; i < length; i++) {
            String uri = uris[i];
            if (!unReachedUriList.contains(uri)) {
                activeColList.add(uri);
            }
            }
            }

            if (logger != null) {
            logger.trace(CLAZZ, "getActiveCollections", 
            com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqColURIs, unReachedColList }));
            }

            return (String[])activeColList.toArray(new String[activeColList.size()]);
            }

    /**
     * Issues a GET for each collection URL through an HTTP client tied to the given global
     * configuration and project area. A 200 response is parsed, and 404 or 410 are accepted but
     * add nothing. Any other status, or an exception that carries a response or is not an HTTP
     * access exception, records the collection as unreachable. A failure on one collection never
     * stops the loop over the rest.
     */
    private ReqInfoStatusInCollection getReqsInCollectionFromRMProvider(String[] reqColUris, String gcConfigValue, IProjectAreaHandle paHandle)
    {
        if (logger != null) {
            logger.trace(CLAZZ, "getReqsInCollectionFromRMProvider", 
            		com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqColUris }));
        }

        IHttpClient httpClient = ((IGlobalConfigAwareHttpService)getService(IGlobalConfigAwareHttpService.class)).getGCAwareHttpClient(true, gcConfigValue, paHandle);

        List<String> reqUris = new ArrayList();
        List<ReqInfo> latestReqs = new ArrayList();
        List<ReqColInfo> unReachableColList = new ArrayList();
        HashMap<String, List<String>> colUriAndReqsMap = new HashMap();
        HashMap<String, Integer> map = new HashMap();
        String[] uris = reqColUris; int length =uris.length;
        for (int i = 0; i < length; i++) {
        	String resourceUrl = uris[i];
        	try
        	{
	        	IHttpClient.IResponse response = httpClient.performGet(resourceUrl, 
	        			getOLSCV2Header());
	
	        	if ((response.getStatusCode() == 200) || (response.getStatusCode() == 410) || 
	        			(response.getStatusCode() == 404)) {
	        		if (response.getStatusCode() == 200) {
	        			HttpHeaders responseHeaders = response.getResponseHeaders();
	        			// A server declaring core version 1.0 uses an older namespace for the
	        			// collection properties; any other or missing version keeps the default
	        			// namespace.
	        			String oslc_rm_version = responseHeaders.getValue("OSLC-Core-Version");
	        	
	        			String namespaceURI = "http://open-services.net/ns/rm#";
	        			if ("1.0".equals(oslc_rm_version)) {
	        				namespaceURI = "http://galbenia.net/xmlns/prod/jazz/calm/1.0/";
	        			}
	
	        	
	        			// The URL built from the collection URL and the dcterms:modified parameter
	        			// serves only as the base URI when the response body is read into the
	        			// model.
	        			String[] params = new String[1];params[0] = "dcterms:modified";
	        			String resourceUri = buildOslcResourceUrl(resourceUrl, params);
	
	        			Model model = createDefaultModel();
	        			model.read(response.getResponseReader(), resourceUri);
	
	        			Resource resource = getResourceFromModel(model, resourceUrl);
	
	        			// requirements of the collection are listed through its "uses" property
	        			Property linkProperty = model.createProperty(new StringBuilder(String.valueOf(namespaceURI)).append("uses").toString());
	        			// Each statement whose subject is the collection and whose predicate is
	        			// the uses property has a requirement URL as its object.
	        			StmtIterator stmtIter = model.listStatements(resource, linkProperty, null);
	        			List<String> reqListInCurCol = new ArrayList();
	        		
	        			while (stmtIter.hasNext()) {
	        				Statement stmt = (Statement)stmtIter.next();
	        				String url = stmt.getObject().toString();
	        				reqListInCurCol.add(url);
	        				// Requirements are deduplicated across collections, with map pointing
	        				// each URL at its index in latestReqs. For example, R1 listed in C1
	        				// and then in C2 yields one ReqInfo with collections [C1, C2], while
	        				// R1 still appears under both C1 and C2 in colUriAndReqsMap.
	        				if (!reqUris.contains(url)) {
	        					reqUris.add(url);
	
	        					ReqInfo reqInfo = new ReqInfo();
	        					reqInfo.setCollection(new ArrayList());
	        					reqInfo.getCollection().add(resourceUrl);
	        					reqInfo.setReqUri(url);
	        					latestReqs.add(reqInfo);
	        					map.put(url, Integer.valueOf(latestReqs.size() - 1));
	        				} else {
	        					int index = ((Integer)map.get(url)).intValue();
	        					((ReqInfo) latestReqs.get(index)).getCollection().add(resourceUrl);
	        				}
	        			}
	        			// Only collections answering 200 get an entry here; a 404 or 410 leaves
	        			// the key absent, so later lookups for it return null.
	        			colUriAndReqsMap.put(resourceUrl, reqListInCurCol);
					}
	        	} else {
	        		ReqColInfo colInfo = new ReqColInfo();
	        		colInfo.setReqColUri(resourceUrl);
	        		colInfo.setErrMessage(response.getException().getMessage());
	        		unReachableColList.add(colInfo);
	        		if (logger != null) {
	        			logger.error(CLAZZ, "getReqsInCollectionFromRMProvider", response.getException(), 
	        					"FAILED_GET_REQUIREMENT_ERROR", new Object[] { resourceUrl, Integer.valueOf(response.getStatusCode()) });
	        		}
	        	}
	        }
        	catch (IHttpClient.HttpAccessException e) {
	        // When the exception carries no response, nothing is recorded for this collection, in
	        // either the reachable or the unreachable lists.
	        if (e.getResponse() != null) {
	        	ReqColInfo colInfo = new ReqColInfo();
	        	colInfo.setReqColUri(resourceUrl);
	        	if (e.getResponse().getException() != null)
	        		colInfo.setErrMessage(e.getResponse().getException().getMessage());
	        	else {
	        		// With no underlying exception to describe the failure, the HTTP status code
	        		// becomes the error text.
	        		colInfo.setErrMessage(String.valueOf(e.getResponse().getStatusCode()));
	        	}
        	
        		unReachableColList.add(colInfo);
        		if (logger != null)
        			logger.error(CLAZZ, "getReqsInCollectionFromRMProvider", e.getResponse().getException(), 
        				"FAILED_GET_REQUIREMENT_ERROR", new Object[] { resourceUrl, Integer.valueOf(e.getResponse().getStatusCode()) });
        		}
        	}
        	catch (Exception e) {
        		ReqColInfo colInfo = new ReqColInfo();
        		colInfo.setReqColUri(resourceUrl);
        		colInfo.setErrMessage(e.getMessage());
        		unReachableColList.add(colInfo);

        		if (logger != null) {
        			logger.error(CLAZZ, "getReqsInCollectionFromRMProvider", e, 
        					"FAILED_GET_REQUIREMENT_ERROR", new Object[] { resourceUrl, null });
        		}
        	}
        }

        // Packs the three results for the caller, which reads each of them separately.
        ReqInfoStatusInCollection infos = new ReqInfoStatusInCollection();
        infos.setReqInfoList(latestReqs);
        infos.setUnReachableColList(unReachableColList);
        infos.setColUriAndReqsMap(colUriAndReqsMap);
        if (logger != null) {
            logger.trace(CLAZZ, "getReqsInCollectionFromRMProvider", 
            com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqColUris }));
        }

        return infos;
    }

    /**
     * Loads items in chunks of at most 2048 handles per repository call and concatenates the
     * results; a null handle list gives an empty list. For example, 5000 handles are fetched as 0
     * to 2048, 2048 to 4096 and 4096 to 5000.
     */
    private List<IItem> fetchItems(List<IItemHandle> itemHandles, IRepositoryItemService rSvc)
    throws TeamRepositoryException
    {
    List<IItem> list = new ArrayList();
    if (itemHandles == null) {
    return list;
    }

    // fetch in chunks of 2048 handles
    for (int cursor = 0; cursor < itemHandles.size(); ) {
    int toIndex = Math.min(cursor + 2048, itemHandles.size());

    IItemHandle[] handleChunk = (IItemHandle[])itemHandles.subList(cursor, toIndex).toArray(new IItemHandle[toIndex - cursor]);

    IItem[] items = rSvc.fetchItems(handleChunk, IRepositoryItemService.COMPLETE);
    list.addAll(Arrays.asList(items));
    cursor = toIndex;
    }

    return list;
    }

    /**
     * Fetches the given collection handles in full and returns a working copy of each. On a
     * repository failure the error is logged and the list built so far is returned instead of an
     * exception being thrown.
     */
    private List<ICalmRequirementCollection> batchRetrieveReqCollectionItems(ICalmRequirementCollectionHandle[] list)
    throws TeamRepositoryException
    {
    IRepositoryItemService itemSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
    ArrayList<ICalmRequirementCollection> colList = new ArrayList();
    try
    {
    IItem[] items = itemSvc.fetchItems(list, IRepositoryItemService.COMPLETE);
    for (IItem item : items) {
    ICalmRequirementCollection col = (ICalmRequirementCollection)item.getWorkingCopy();
    colList.add(col);
    }
    return colList;
    } catch (TeamRepositoryException e) {
    if (this.log != null) {
    this.log.warn("Fail to fetch requirement collection" + e.getMessage(), e);
    }
    }return colList;
    }

    /**
     * Linear search by calm link that returns the first match, or null when the list is null,
     * empty or has no match.
     */
    private ICalmRequirementCollection findCollectionInList(List<ICalmRequirementCollection> list, String uri)
    {
    if ((list != null) && (list.size() > 0)) {
    for (ICalmRequirementCollection reqCol : list) {
    if (reqCol.getCalmLink().equals(uri)) {
    return reqCol;
    }
    }
    }
    return null;
    }

    /**
     * Finds links of the validatesRequirement type whose target is the requirement URI; the caller
     * uses each link's source as a test case handle.
     */
    private List<ILink> getTestCaseReqLinks(String reqUri) throws TeamRepositoryException
    {
        if (logger != null) {
            logger.trace(CLAZZ, "getTestCaseReqLinks", 
            		com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqUri }));
        }

        ILinkService linkSvc = (ILinkService)getService(ILinkService.class);
        URI reqLink = URI.create(reqUri);
        List<ILink> links = Util.findLinksTo("com.ibm.rqm.planning.linktype.testcase.validatesRequirement", reqLink, 
        		(ILinkServiceLibrary)linkSvc.getServiceLibrary(ILinkServiceLibrary.class));

        if (logger != null) {
            logger.trace(CLAZZ, "getTestCaseReqLinks", 
            com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { reqUri }));
        }

        return links;
    }

    /**
     * Compares the UUID string of each handle with the given id and returns on the first match, so
     * the exit trace is written only when nothing matches.
     */
    private boolean isTestCaseInList(List<IVersionedTestCaseHandle> caseHandlers, UUID vtcId) throws TeamRepositoryException {
    if (logger != null) {
    logger.trace(CLAZZ, "isTestCaseInList", 
    com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { caseHandlers, vtcId }));
    }

    for (IVersionedTestCaseHandle vtcHandle : caseHandlers) {
    if (vtcHandle.getItemId().getUuidValue().equals(vtcId.getUuidValue())) {
    return true;
    }
    }

    if (logger != null) {
    logger.trace(CLAZZ, "isTestCaseInList", 
    com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { caseHandlers, vtcId }));
    }

    return false;
    }

    /**
     * Adds to the local collection item every requirement that the remote collection lists now,
     * that the plan already links to, and that the collection item does not yet hold. For example,
     * latest [R1, R2, R3], plan links {R1, R3} and collection {R1} pass [R3]. A null latest list
     * means the collection was not read, and the method returns without touching anything.
     */
    private void updatCollectionModelFroLinkedRequirements(String colUri, List<IItem> existingReqs, List<String> latestReqs, IVersionedTestPlanHandle vtp)
    throws TeamRepositoryException
    {
    if (logger != null) {
    logger.trace(CLAZZ, "isTestCaseRelatedRequirement", 
    com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { colUri, existingReqs, latestReqs, vtp }));
    }

    if (latestReqs == null) {
    if (logger != null) {
    logger.warning(CLAZZ, "isTestCaseRelatedRequirement", 
    com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { latestReqs, colUri, vtp }), new Object[0]);
    }

    return;
    }

    IRepositoryItemService repoService = (IRepositoryItemService)getService(IRepositoryItemService.class);
    ICalmRequirementCollectionService colService = (ICalmRequirementCollectionService)getService(ICalmRequirementCollectionService.class);

    // Called first with no requirement URIs only to obtain the collection item and read its
    // current contents; the real list is passed in the second call at the end.
    ICalmRequirementCollection collection = colService.createOrUpdateCalmRequirementCollection(vtp, colUri, null);

    List<IItemHandle> reqHdlsInCol = collection.getCalmRequirements();

    List<String> reqForUpdated = new ArrayList();
    List<IItem> reqsInCol = fetchItems(reqHdlsInCol, repoService);

    HashSet<String> reqSetForExisting = new HashSet();
    for (IItem item : existingReqs) {
    reqSetForExisting.add(((ICalmRequirement)item).getCalmLink());
    }

    HashSet<String> reqSetInCol = new HashSet();
    for (IItem item : reqsInCol) {
    // Null entries among the fetched items are skipped before their calm links are read.
    if (item != null) {
    reqSetInCol.add(((ICalmRequirement)item).getCalmLink());
    }
    }
    for (String req : latestReqs) {
    if ((reqSetForExisting.contains(req)) && (!reqSetInCol.contains(req))) {
    reqForUpdated.add(req);
    if (this.log != null) {
    this.log.debug("Requirement:" + req + "will be updated to the collection: " + colUri);
    }
    }
    }

    colService.createOrUpdateCalmRequirementCollection(vtp, colUri, (String[])reqForUpdated.toArray(new String[reqForUpdated.size()]));

    if (logger != null)
    logger.trace(CLAZZ, "isTestCaseRelatedRequirement", 
    com.ibm.rqm.integration.service.Util.paramsToString(new Object[] { colUri, existingReqs, latestReqs, vtp }));
    }
    }
