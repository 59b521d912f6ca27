/*
 * Stores and deletes scan configurations, requests and results, and runs cleanup jobs over them:
 * it prunes completed scan results per configuration, deletes results, requests and workspaces
 * that the query service reports as dangling, and lists SCD baseline slugs whose build results are
 * gone or no longer needed. activate must run before any other method, because it fills every
 * service field and builds the two JFS clients used by getSourceCodeData. Pruning shares one
 * cancel flag, which is checked between steps. Baseline cleanup runs two SPARQL SELECT queries
 * through the dependency query service, parses the result feed into item handles and then fetches
 * the items.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultPruningPolicy;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.service.logging.ScanLogFactory;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.enterprise.scd.internal.service.resource.StreamHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

public class InternalScdService extends AbstractScdService implements IInternalScdService {

    /**
     * Looked up in activate; supplies the configuration, scan result, dangling-reference and
     * workspace queries that the cleanup methods work through.
     */
    private IScdQueryService scdQueryService;
    private IScmService scmService;
    private IJPIMappingService jpiMappingService;
    private IScanService scanService;
    /**
     * JFS clients bound to the dependency metadata store; getSourceCodeData passes both to each
     * StreamHelper it creates.
     */
    private JfsClientUtil jfsClient;
    private JfsQueryUtil jfsQueryClient;
    /**
     * Cancel flag for the pruner. Only cancelScanResultPrunerTask sets it, and nothing in this
     * class clears it, so once set every later pruning call throws OperationCanceledException.
     */
    private final AtomicBoolean isPrunerTaskCancelled = new AtomicBoolean(false);

    @Override
    protected void activate() {
        // Base activation runs first; the service lookups and client setup below come after it.
        super.activate();
        scdQueryService = (IScdQueryService)getService(IScdQueryService.class);
        scmService = (IScmService)getService(IScmService.class);
        jpiMappingService = (IJPIMappingService)getService(IJPIMappingService.class);
        scanService = (IScanService)getService(IScanService.class);
        // Builds the write client with indexing rules loaded from an absolute classpath resource
        // through ScanService's class; the boolean and count arguments are passed through
        // unchanged.
        jfsClient = JfsClientUtil.makeDefaultClient(this,
                "com.ibm.team.enterprise.dependencyMetadata", false, 3, //$NON-NLS-1$
                ScanService.class
                .getResourceAsStream("/com/ibm/team/enterprise/internal/metadata/collection/service/indexing_rules.rdf")); //$NON-NLS-1$
        jfsQueryClient = JfsQueryUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata"); //$NON-NLS-1$
    }

    @Override
    public void deleteScanResultWithoutProcess(final IScanResultHandle scanResultHandle)
			throws TeamRepositoryException {
        // Rejects a null handle before deleting; the delete itself goes straight to the repository
        // item service with no further checks.
        AssertHelper.validateParam(scanResultHandle, "scanResultHandle"); //$NON-NLS-1$
        repositoryItemService.deleteItem(scanResultHandle);
    }
    
    @Override
    public void pruneAllScanResults() throws TeamRepositoryException {
        enter("pruneAllScanResults"); //$NON-NLS-1$
        // OperationCanceledException is unchecked, so it escapes the per-configuration catch below
        // and stops the whole run, while a TeamRepositoryException on one configuration is only
        // logged and the loop moves to the next one.
        if (isScanResultPrunerTaskCancelled()) {
            throw new OperationCanceledException();
        }
        final IScanConfiguration[] scanConfigurations = scdQueryService.getAllScanConfigurations();
        debug(new StringBuilder("Number of scan configurations found: ").append(scanConfigurations.length).toString()); //$NON-NLS-1$
        for (IScanConfiguration scanConfiguration : scanConfigurations) {
            try {
                pruneScanResults(scanConfiguration);
            }
            catch (TeamRepositoryException e) {
                error(NLS.bind(Messages.getCommonString("InternalScdService_ERROR_PRUNING_SCAN_RESULT"), scanConfiguration.getItemId()), e); //$NON-NLS-1$
            }
        }
        exit("pruneAllScanResults"); //$NON-NLS-1$
    }
    
    @Override
    public void pruneScanResults(final IScanConfigurationHandle scanConfigurationHandle) throws TeamRepositoryException {
        enter("pruneScanResults"); //$NON-NLS-1$
        
        if (isScanResultPrunerTaskCancelled()) {
            throw new OperationCanceledException();
        }
        // A missing configuration is not an error: ItemNotFoundException is swallowed, so
        // scanConfiguration stays null and the method returns quietly below.
        IScanConfiguration scanConfiguration = null;
        try {
            scanConfiguration = (IScanConfiguration)repositoryItemService.fetchItem(scanConfigurationHandle, IRepositoryItemService.COMPLETE);            
        }
        catch (ItemNotFoundException e) {
            // just ignore it
        }
        if (scanConfiguration == null) {
            debug(new StringBuilder("Cannot prune scan results for ").append(scanConfigurationHandle).append(" because the scan configuration does not exist").toString()); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }
        
        // Cancellation is checked again between each remote step, so a cancel request takes effect
        // before the next query or fetch instead of only at entry.
        if (isScanResultPrunerTaskCancelled()) {
            throw new OperationCanceledException();
        }
        //find all completed scan results in descending order from newest to oldest
        final IScanResult[] scanResults = scdQueryService.queryAllScanResultsInDsc(scanConfigurationHandle, ScanState.COMPLETED, null);
        if (scanResults.length == 0) {
            debug(new StringBuilder("No scan results to be pruned for scan configuration ").append(scanConfiguration.getItemId()).toString()); //$NON-NLS-1$
            return;
        }
        
        if (isScanResultPrunerTaskCancelled()) {
            throw new OperationCanceledException();
        }
        final IScanResultPruningPolicy pruningPolicy = scanConfiguration.getScanResultPruningPolicy();

        final IScanResult[] pruningScanResults = getPruningCandidates(scanResults, pruningPolicy);
        
        // Each candidate is deleted separately; a failure throws out of the loop, so candidates
        // later in the array stay in place.
        for (IScanResult pruningScanResult : pruningScanResults) {
            deleteScanResultWithoutProcess(pruningScanResult);
        }
        
        exit("pruneScanResults"); //$NON-NLS-1$
    }
    
    /**
     * Walks the newest-first results and keeps the first N of each status as the policy gives
     * them; every later result of that status becomes a candidate. Zero or negative keep counts
     * keep nothing, because only counts above zero are decremented. Results whose status is not
     * OK, ERROR or WARNING are neither kept nor added while the loop runs.
     */
    private IScanResult[] getPruningCandidates(final IScanResult[] allScanResults, final IScanResultPruningPolicy pruningPolicy) {
        int successToKeep = pruningPolicy.getSuccessfulResultsToKeep();
        int failedToKeep = pruningPolicy.getFailedResultsToKeep();
        int warningToKeep = pruningPolicy.getWarningResultsToKeep();
        final List<IScanResult> candidateList = new ArrayList<IScanResult>();
        final int maxResultSize = allScanResults.length;
        int i;
        //keep the newest results of every category and collect the extra ones as candidates
        for (i = 0; i < maxResultSize && (successToKeep > 0 || failedToKeep > 0 || warningToKeep > 0); i++) {
            final IScanResult scanResult = allScanResults[i];
            if (scanResult.getStatus() == ScanStatus.OK) {
                if (successToKeep > 0) {
                    successToKeep--;
                }
                else {
                    candidateList.add(scanResult);
                }
            }
            else if (scanResult.getStatus() == ScanStatus.ERROR) {
                if (failedToKeep > 0) {
                    failedToKeep--;
                }
                else {
                    candidateList.add(scanResult);
                }
            }
            else if (scanResult.getStatus() == ScanStatus.WARNING) {
                if (warningToKeep > 0) {
                    warningToKeep--;
                }
                else {
                    candidateList.add(scanResult);
                }
            }
        }
        // When the loop stopped early, every result from i onward is a candidate whatever its
        // status. In the example, WARNING, OK and ERROR at indexes 3 to 5 are added, giving three
        // candidates. If all counts start at zero, i stays 0 and every result is returned.
        if (i < maxResultSize) {
            //add the remaining scan results into the candidates because we are
            //running out of types to keep
            final int remainingSize = maxResultSize - i;
            final IScanResult[] remainingScanResults = new IScanResult[remainingSize];
            System.arraycopy(allScanResults, i, remainingScanResults, 0, remainingSize);
            Collections.addAll(candidateList, remainingScanResults);
        }
        
        return candidateList.toArray(new IScanResult[candidateList.size()]);
    }
    
    @Override
    public IScanResult saveScanResult(final IScanResult scanResult) throws TeamRepositoryException {
        // Returns the item the repository hands back from the save, cast to the scan type; callers
        // should use that return value.
        return (IScanResult)repositoryItemService.saveItem(scanResult); 
    }
    
    @Override
    public IScanRequest saveScanRequest(final IScanRequest scanRequest) throws TeamRepositoryException {
        return (IScanRequest)repositoryItemService.saveItem(scanRequest);
    }
    
    @Override
    public void deleteScanRequest(IScanRequestHandle scanRequest) throws TeamRepositoryException {
        repositoryItemService.deleteItem(scanRequest);
    }

    @Override
    public IScanConfiguration saveScanConfigurationWithoutProcess(
            IScanConfiguration scanConfiguration) throws TeamRepositoryException {
        return (IScanConfiguration)repositoryItemService.saveItem(scanConfiguration);
    }
    
    @Override
    public void cancelScanResultPrunerTask() {
        // compareAndSet only flips false to true, so repeated cancel calls have no further effect.
        isPrunerTaskCancelled.compareAndSet(false, true);         
    }
    
    private boolean isScanResultPrunerTaskCancelled() {
        return isPrunerTaskCancelled.get();
    }
    
    @Override
    public void deleteScanResultsWithDanglingReferences() throws TeamRepositoryException {
        enter("deleteObsoleteScanResults"); //$NON-NLS-1$
        
        //TODO: need to set up a way to retrieve and iterate through all scan result without having to specify limit as there could be
        //a target that has scan results > 500       
        final IScanResultHandle[] scanResultHandles =
                scdQueryService.queryScanResultsWithDanglingReferences(500);
        debug(new StringBuilder("Found ").append(scanResultHandles.length).append(" scan results with dangling references to be deleted").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        for (IScanResultHandle scanResultHandle : scanResultHandles) {
            // Each deletion goes through deleteScanResultWithoutProcess, so a null handle in the
            // array fails its parameter check.
            deleteScanResultWithoutProcess(scanResultHandle);
        }
        
        exit("deleteObsoleteScanResults"); //$NON-NLS-1$
    }
    
    @Override
    public void deleteScanRequestsWithDanglingReferences() throws TeamRepositoryException {
        enter("deleteScanRequestsWithDanglingReferences"); //$NON-NLS-1$
        
        //TODO: need to set up a way to retrieve and iterate through all scan requests without having to specify limit as there could be
        //a target that has scan requests > 500        
        final IScanRequestHandle[] scanRequestHandles =  scdQueryService.queryScanRequestsWithDanglingReferences(500); 
        debug(new StringBuilder("Found ").append(scanRequestHandles.length).append(" scan requests with dangling references to be deleted").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        for (IScanRequestHandle scanRequestHandle : scanRequestHandles) {
            deleteScanRequest(scanRequestHandle);
        }
        
        exit("deleteScanRequestsWithDanglingReferences"); //$NON-NLS-1$
    }
    
    @Override
	public boolean isScanCompleted(final IScanResultHandle scanResultHandle) throws TeamRepositoryException {        
        try {       
            // A scan counts as finished when it is COMPLETED or CANCELLED; every other state
            // returns false.
            final IScanResult scanResult = (IScanResult)repositoryItemService.fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);
            if (scanResult.getState() == ScanState.COMPLETED || scanResult.getState() == ScanState.CANCELLED) {
                return true; 
            }
            else {
                return false;
            }
        }
        catch (ItemNotFoundException e) {
            //should not happen. just return as if it is completed.
            log.error(NLS.bind(Messages.getCommonString("InternalScdService_ERROR_CHECK_SCAN_RESULT"), scanResultHandle.getItemId()));
        }
        // Reached only after ItemNotFoundException: the error is logged and the missing result is
        // reported as completed, so callers waiting on it stop waiting.
        return true;              
    }
    
    @Override
    public void deleteDanglingScanWorkspaces() throws TeamRepositoryException {
        enter("deleteDanglingWorkspaces"); //$NON-NLS-1$
        // Each workspace is deleted with both optional arguments set to null; a failing delete
        // throws and leaves the remaining workspaces in place.
        IWorkspaceHandle[] workspaces = scdQueryService.queryDanglingScanWorkspaces();
        for (IWorkspaceHandle workspace : workspaces) {
            scmService.deleteWorkspace(workspace, null, null);
        }
        exit("deleteDanglingWorkspaces"); //$NON-NLS-1$
    }
    
    @Override
    public Model getSourceCodeData(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, IVersionableHandle versionableHandle) throws TeamRepositoryException {
        // All three handles are required; their UUID values key the stream, the component and the
        // file metadata lookup below.
        AssertHelper.validateParam(workspaceHandle, "workspaceHandle");  //$NON-NLS-1$
        AssertHelper.validateParam(componentHandle, "componentHandle");  //$NON-NLS-1$
        AssertHelper.validateParam(versionableHandle, "versionableHandle");  //$NON-NLS-1$
        
        // A new StreamHelper is built on each call for the workspace, using the shared JFS clients
        // and the component size limit from the scan service, so nothing opened here is cached
        // between calls.
        StreamHelper streamHelper = new StreamHelper(workspaceHandle.getItemId().getUuidValue(), jfsClient, jfsQueryClient,
                jpiMappingService, ScanLogFactory.getLog(), scanService.getComponentResourceMaxSize(), false);
        ComponentHelper componentHelper = streamHelper.openComponent(componentHandle.getItemId().getUuidValue());
        return componentHelper.getFileMetadata(versionableHandle.getItemId().getUuidValue());
    }
    
    @Override
    public String[] getUnusedBuildBaselines() throws TeamRepositoryException {
        enter("getUnusedBuildBaselines"); //$NON-NLS-1$
        List<String> baselines = new ArrayList<String>();
        // Only build definitions that some BuildBaseline graph names are checked; definitions
        // without baselines never contribute slugs.
        IBuildDefinitionHandle[] buildDefinitionHandles = queryBuildDefinitionWithScdBaseline();
        debug(new StringBuilder("Number of build definitions found containing SCDbaselines: ") //$NON-NLS-1$
                .append(buildDefinitionHandles.length).toString());
        // The handle array is passed where the item service takes IItemHandle[]; the null check in
        // the loop below covers entries it returns as null.
        IItem[] items = repositoryItemService.fetchItems((IItemHandle[]) buildDefinitionHandles, IRepositoryItemService.COMPLETE);
        IBuildDefinition[] buildDefinitions = new IBuildDefinition[items.length];
        // Copying into a typed array makes each element be checked as an IBuildDefinition; an
        // element of another type would raise ArrayStoreException.
        System.arraycopy(items, 0, buildDefinitions, 0, items.length);
        for (IBuildDefinition buildDefinition : buildDefinitions) {
            if (buildDefinition != null) {
                debug(new StringBuilder("Start cleaning up the SCD baselines for build definition: ").append(buildDefinition.getId()).toString()); //$NON-NLS-1$
                //fetch all the build results that we need to keep each of their SCD baseline.
                Set<IBuildResultHandle> keepBuildResults = getBuildResultsWithBaselineToKeep(buildDefinition);
                debug(new StringBuilder("Number of build results that we need to keep their baselines: ").append(keepBuildResults.size()).toString()); //$NON-NLS-1$
                //find all the build result handles that refer to the build definition as well as
                //the SCD build baselines referred by these build results
                IBuildResultHandle[] buildResultHandles = queryBuildResultWithBaselines(buildDefinition);
                debug(new StringBuilder("Number of build result with baselines found: ").append(buildResultHandles.length).toString()); //$NON-NLS-1$
                if (buildResultHandles.length > 0) {
                    IItem[] buildResultItems = repositoryItemService.fetchItems((IItemHandle[]) buildResultHandles, IRepositoryItemService.COMPLETE);
                    IBuildResult[] buildResults = new IBuildResult[buildResultItems.length];
                    System.arraycopy(buildResultItems, 0, buildResults, 0, buildResultItems.length);
                    // buildResults[i] is paired with buildResultHandles[i], so this relies on the
                    // fetched array following the same order as the handles passed in.
                    for (int i=0; i<buildResultHandles.length; i++) {
                        IBuildResult buildResult = buildResults[i];
                        // A null entry marks a build result that no longer exists; its slug is
                        // built from the handle's UUID because there is no item to read it from.
                        if (buildResult == null) {
                            //build result doesn't exist anymore. so we should delete its scd baseline if it exists
                            debug(new StringBuilder("SCD baseline associated with build result ") //$NON-NLS-1$
                                    .append(buildResultHandles[i].getItemId())
                                    .append(" is considered for deletion because its build result has been deleted").toString()); //$NON-NLS-1$
                            baselines.add(ResourceUtil.getSCDSlug(buildResultHandles[i].getItemId().getUuidValue(), null, null));
                        }
                        else if (!keepBuildResults.contains(buildResult)) {
                            //if the build result isn't the last successful one or in progress, the baseline is ok to be deleted
                            debug(new StringBuilder("SCD baseline associated with build result ") //$NON-NLS-1$
                                    .append(buildResult.getLabel())
                                    .append(" is considered for deletion").toString()); //$NON-NLS-1$
                            baselines.add(ResourceUtil.getSCDSlug(buildResult.getItemId().getUuidValue(), null, null));
                        }
                    }
                }
            }
        }
        // The result may be empty; this method only lists slugs and does not delete any baseline
        // itself.
        return baselines.toArray(new String[baselines.size()]);        
    }
    
    private Set<IBuildResultHandle> getBuildResultsWithBaselineToKeep(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
        enter("getBuildResultsWithBaselineToKeep"); //$NON-NLS-1$
        // The set is filled with full build result items, whether they came from the last-success
        // lookup or the in-progress query.
        Set<IBuildResultHandle> buildResultHandles = new ItemHandleAwareHashSet();
        IQueryService queryService = (IQueryService)getService(IQueryService.class);
        // The last successful result is looked up through the team build and content services; a
        // null answer means there is none to keep.
        IBuildResult lastSuccessTeamBuildResult = ScdServiceUtil.getLastSuccessfulTeamBuildResult(buildDefinitionHandle, 
                queryService, repositoryItemService,
                (ITeamBuildService)getService(ITeamBuildService.class), 
                (IContentService)getService(IContentService.class));
        if (lastSuccessTeamBuildResult != null) {
            buildResultHandles.add(lastSuccessTeamBuildResult);
        }
        List<IBuildResult> buildResults = ScdServiceUtil.getInProgressBuildResults(buildDefinitionHandle, queryService, repositoryItemService);
        buildResultHandles.addAll(buildResults);
        debug(new StringBuilder("Found number of build results that we need to keep their baselines: ").append(buildResultHandles.size()).toString()); //$NON-NLS-1$
        exit("getBuildResultsWithBaselineToKeep"); //$NON-NLS-1$
        return buildResultHandles;
    }
    
    /**
     * Finds every build definition ID recorded inside a named graph whose URL is typed
     * scm:BuildBaseline; DISTINCT keeps each definition once even when it has many baselines.
     */
    private IBuildDefinitionHandle[] queryBuildDefinitionWithScdBaseline() throws TeamRepositoryException {
        enter("queryBuildDefinitionWithScdBaseline"); //$NON-NLS-1$
        
        //note since the graph is used as the context to restrict the query, we don't have to supply
        //the uuidValue
        StringBuffer buffer = new StringBuffer();
        buffer.append("PREFIX dc: <http://purl.org/dc/terms/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> \n"); //$NON-NLS-1$
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n"); //$NON-NLS-1$
        buffer.append("SELECT DISTINCT ?buildDefinitionId\n"); //$NON-NLS-1$
        buffer.append("WHERE { \n"); //$NON-NLS-1$
        buffer.append("?url rdf:type scm:BuildBaseline. \n"); //$NON-NLS-1$
        buffer.append("  GRAPH ?url {\n"); //$NON-NLS-1$
        buffer.append("      ?resource scm:buildDefinitionId ?buildDefinitionId. \n"); //$NON-NLS-1$
        buffer.append("  }\n"); //$NON-NLS-1$
        buffer.append("}\n"); //$NON-NLS-1$
        
        List<IBuildDefinitionHandle> buildDefinitions= new ArrayList<IBuildDefinitionHandle>();
        try {
            String bindingName = "buildDefinitionId"; //$NON-NLS-1$
            String results =
                    ((IDependencyQueryService)getService(IDependencyQueryService.class)).runSELECTQuery(buffer.toString());
            SelectResultFeedParser parser = new SelectResultFeedParser();
            // The query service returns the result feed as a string; it is re-read as UTF-8 bytes
            // so the feed parser can take a stream.
            List<SelectResult> selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
            for (SelectResult selectResult :selectResults) {
                String buildDefinitionId = selectResult.getBindingValue(bindingName);
                // Rows without a buildDefinitionId binding are skipped instead of failing.
                if (buildDefinitionId != null) {
                    buildDefinitions.add((IBuildDefinitionHandle)(IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionId), null)));
                }
            }
        } 
        catch (Exception e) {
            // Every failure is rethrown wrapped in TeamRepositoryException: query errors, parse
            // errors, the encoding lookup and UUID.valueOf on a malformed ID all fail the whole
            // query with nothing partial returned.
            throw new TeamRepositoryException(e);
        }
        exit("queryBuildDefinitionWithScdBaseline"); //$NON-NLS-1$
        return buildDefinitions.toArray(new IBuildDefinitionHandle[buildDefinitions.size()]);
    }
    
    /**
     * Returns the IDs of build results whose metadata resource also carries this definition's ID,
     * which is how a baseline is tied to a definition.
     */
    private IBuildResultHandle[] queryBuildResultWithBaselines(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
        enter("queryBuildResultWithBaselines");
        StringBuffer buffer = new StringBuffer();
        //note that we don't have to use the graphName because the SCDbaseline metadata and the build metadata 
        //will be in same graph because they point to the same version of the Resource.
        buffer.append("PREFIX scm: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/> \n"); //$NON-NLS-1$
        buffer.append("PREFIX xsd: <http://www.w3.org/2001/XMLSchema#> \n"); //$NON-NLS-1$
        buffer.append("SELECT ?buildResultId \n"); //$NON-NLS-1$
        buffer.append("WHERE { \n"); //$NON-NLS-1$
        buffer.append("  ?resource scm:buildResultId ?buildResultId. \n"); //$NON-NLS-1$
        // The definition UUID is inserted as a typed literal "uuid"^^xsd:string, so it only
        // matches values stored with the xsd:string datatype.
        buffer.append(new StringBuilder("  ?resource scm:buildDefinitionId \"").append(buildDefinitionHandle.getItemId().getUuidValue()).append("\"^^xsd:string. \n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        buffer.append("}\n"); //$NON-NLS-1$
        List<IBuildResultHandle> buildResultHandles = new ArrayList<IBuildResultHandle>();
        try {            
            String bindingName = "buildResultId"; //$NON-NLS-1$
            String results =
                    ((IDependencyQueryService)getService(IDependencyQueryService.class)).runSELECTQuery(buffer.toString());
            SelectResultFeedParser parser = new SelectResultFeedParser();
            List<SelectResult> selectResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
            // Each bound ID becomes a build result handle with no state ID; rows missing the
            // binding are dropped.
            for (SelectResult selectResult :selectResults) {
                String buildResultId = selectResult.getBindingValue(bindingName);
                if (buildResultId != null) {
                    buildResultHandles.add((IBuildResultHandle)(IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultId), null)));
                }
            }
        }
        catch (Exception e) {
            // As with the definition query, any exception fails the whole call as a
            // TeamRepositoryException, so getUnusedBuildBaselines returns no slugs at all.
            throw new TeamRepositoryException(e);
        }
        exit("queryBuildResultWithBaselines");
        return buildResultHandles.toArray(new IBuildResultHandle[buildResultHandles.size()]);
    }
    
}
