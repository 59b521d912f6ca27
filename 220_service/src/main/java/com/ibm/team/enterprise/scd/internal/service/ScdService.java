/*
 * Manages scan configurations, scan results and per-file source code data for SCM streams on the
 * server. Source code data lives as RDF models in a JFS store, reached through StreamHelper and
 * ComponentHelper. Most public methods that change data wrap the work in a ProjectOperation passed
 * to adviseAndExecute, so the project area's process is consulted first. Each operation's run
 * delegates to a matching WithoutProcess method. Most metadata writers take the per-stream scan
 * lock through lockStreamOrTimeout, write models and call storeToJFS, then release the lock in a
 * finally block. Scan configuration writes repeat under runAsRetryable, and activate must run
 * before anything else because it fills every service field.
 */
package com.ibm.team.enterprise.scd.internal.service;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.jfs.commons.ResourceUtil;
import com.ibm.team.enterprise.jfs.commons.query.JfsQueryUtil;
import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.common.AssertHelper;
import com.ibm.team.enterprise.scd.common.ResourceAlreadyExistsException;
import com.ibm.team.enterprise.scd.common.ScdCommonUtil;
import com.ibm.team.enterprise.scd.common.api.IScdPropertyFile;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanScheduleEntry;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.process.ProcessConstants;
import com.ibm.team.enterprise.scd.internal.common.IScanRequestService;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.common.IScdService;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportFile;
import com.ibm.team.enterprise.scd.internal.common.transport.TransportUtil;
import com.ibm.team.enterprise.scd.internal.service.logging.ScanLogFactory;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.enterprise.scd.internal.service.resource.PropertySelector;
import com.ibm.team.enterprise.scd.internal.service.resource.ResourceSelector;
import com.ibm.team.enterprise.scd.internal.service.resource.SCDBaseline;
import com.ibm.team.enterprise.scd.internal.service.resource.StreamHelper;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanUtil;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanWorkspaceComparisonReport;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanWorkspaces;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProjectOperation;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.service.IServerSideVersionedContentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Members used here but not declared here, such as repositoryItemService, getService,
 * getProjectArea, enter, exit, sleep and getAuthenticatedContributor, come from the supertypes;
 * the IScdService methods are implemented by delegating to the services looked up in activate.
 */
public class ScdService extends AbstractScdService implements IScdService {

	/**
	 * Upper bound on calls to the runnable in runAsRetryable, counting the first one; a sleep of
	 * DELAY_BEFORE_RETRY follows every failed call, so five failures add up to about five seconds
	 * of waiting.
	 */
	private static final int MAX_NUM_RUN_RETRYABLE = 5;
	/**
	 * Milliseconds passed to Thread.sleep between retryable attempts.
	 */
	private static final int DELAY_BEFORE_RETRY = 1000;
	
	/**
	 * Handle to the administrator contributor, built from Contributor.ADMIN_UUID without fetching
	 * the item; updateMetadataWorkspaces passes it to ScanWorkspaces.setupWorkspaces as the
	 * contributor argument.
	 */
	private static final IContributorHandle CONTRIBUTOR_HANDLE = 
			  (IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(
					                       Contributor.ADMIN_UUID, null); 

	/**
	 * This field and the service fields after it stay null until activate assigns them, and every
	 * method that touches them relies on that.
	 */
	private IInternalScdService internalScdService;
	private IProcessServerService processService;
	private IJPIMappingService jpiMappingService;
	private IScanService scanService;
	private IScdQueryService scdQueryService;
	/**
	 * Client for the dependency metadata JFS context, created with the writable flag false and the
	 * indexing rules loaded from the classpath; StreamHelper and SCDBaseline instances in this
	 * class share it.
	 */
	private JfsClientUtil jfsClient;
	/**
	 * Query client for the same JFS context, handed to each StreamHelper alongside jfsClient.
	 */
	private JfsQueryUtil jfsQueryClient;
	private IScdArtifactUpdateService scdArtifactUpdateService; 
	private IScmService scmService;
	private IScmQueryService scmQueryService;
	private IServerSideVersionedContentService serverSideVersionedContentService;
	private IScanRequestService scanRequestService; 
	
	/**
	 * Shared by all instances and public, so other classes can write through the same logger.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(ScdService.class);

	/**
	 * Runs super.activate first, then resolves every collaborator once through getService; calls
	 * made on this service before activate completes would hit null fields.
	 */
	protected void activate() {
		super.activate();

		internalScdService = (IInternalScdService)getService( IInternalScdService.class );
		processService = (IProcessServerService)getService( IProcessServerService.class );
		jpiMappingService = (IJPIMappingService)getService( IJPIMappingService.class);
		scanService = (IScanService)getService(IScanService.class);
		scdQueryService = (IScdQueryService)getService(IScdQueryService.class);
		scmService = (IScmService)getService(IScmService.class);
		scmQueryService = (IScmQueryService)getService(IScmQueryService.class);
		scdArtifactUpdateService = (IScdArtifactUpdateService)getService(IScdArtifactUpdateService.class);
		serverSideVersionedContentService = (IServerSideVersionedContentService)getService(IServerSideVersionedContentService.class);
		scanRequestService = (IScanRequestService)getService(IScanRequestService.class);
		// The indexing rules stream is read with ScanService's class loader, so the resource path
		// is resolved from that class's bundle.
		jfsClient = JfsClientUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata", /*writable=*/false, 3,
				ScanService.class.getResourceAsStream("/com/ibm/team/enterprise/internal/metadata/collection/service/indexing_rules.rdf"));
		jfsQueryClient = JfsQueryUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata");

	}

	/**
	 * Resolves the stream's project area so the deletion is checked against that area's process
	 * before deleteScanConfigurationWithoutProcess does the actual work.
	 */
	public void deleteScanConfiguration(
			final IScanConfiguration scanConfiguration)
			throws TeamRepositoryException {

        IWorkspaceHandle streamHandle = scanConfiguration.getStream();

		IWorkspace stream = (IWorkspace)repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IProjectArea projectArea = getProjectArea(stream);

		IServerProcess serverProcess = processService.getServerProcess(projectArea);
		// adviseAndExecute hands the operation to the project area's process; run is only reached
		// when the process lets the operation, identified by its id string and the actions from
		// getActions, go ahead.
		serverProcess.adviseAndExecute(
				new ProjectOperation(
						"com.ibm.teamz.source.code.data.DeleteScanConfigurationOperation", 
						null, /* containerItem */ 
						projectArea) {
					// Returns null, so the operation yields no report of its own.
					public IOperationReport run(IBehaviorConfiguration configuration,
							IProgressMonitor monitor)
							throws TeamRepositoryException {

						deleteScanConfigurationWithoutProcess(scanConfiguration);

						return null;
					}
					/*
					 * Defines the specific actions that may be performed by this
					 * operation. This is used by the process configuration files to
					 * control access to the repository
					 */
					public String[] getActions() throws TeamRepositoryException {
						return new String[] { "delete" };
					}
				});
    	
    }

	/**
	 * Removes, in order, the stream's SCD resources in JFS, the configuration item itself, and the
	 * stream flag that marks it for scanning. All three steps rerun when a
	 * RetryableDatabaseException occurs; a rerun of the first step finds the resource gone and
	 * only logs it.
	 */
	protected void deleteScanConfigurationWithoutProcess( final IScanConfiguration scanConfiguration) throws TeamRepositoryException {
		runAsRetryable(new IRunnable<Object>() {
			
			@Override
			public Object run() throws TeamRepositoryException {
				
				// The slug is ResourceUtil.ITEM_ID_DELIMITER followed by the stream UUID, so every
				// SCD resource stored under the stream's slug is removed in one call.
				deleteScdResourcesBySlug(new String[]{ResourceUtil.ITEM_ID_DELIMITER + scanConfiguration.getStream().getItemId().getUuidValue()});
	        	repositoryItemService.deleteItem(scanConfiguration);
	        	// Writing "false" rather than removing the property keeps
	        	// createScanConfigurationForPreviousScanningStreams from treating the stream as
	        	// scan-enabled, because only a value that parses as true counts there.
	        	scmService.setWorkspaceProperty(scanConfiguration.getStream(), "team.enterprise.scan.stream", "false", null, null);
	        	
	        	return null;
			}
		});
	}

    /**
     * Builds an unsaved configuration with a schedule entry whose interval is 3600 and a fresh
     * pruning policy; nothing is stored, so callers must pass the result to saveScanConfiguration
     * to persist it.
     */
    public IScanConfiguration createDefaultScanConfiguration( IWorkspaceHandle streamHandle) throws TeamRepositoryException {
    	IScanConfiguration scanConfiguration = (IScanConfiguration)IScanConfiguration.ITEM_TYPE.createItem();
        IScanScheduleEntry scanSchedule = ScdPackage.eINSTANCE.getScdFactory().createScanScheduleEntry();
        scanSchedule.setScanInterval(3600);
        scanConfiguration.setScanScheduleEntry(scanSchedule);
        scanConfiguration.setStream(streamHandle);
        scanConfiguration.setScanResultPruningPolicy(ScdPackage.eINSTANCE.getScdFactory().createScanResultPruningPolicy());
    	
    	return scanConfiguration;
    }
	
	
	/**
	 * Checks the save against the stream's project area with a create or modify action, stores the
	 * configuration, flags the stream for scanning and returns the stored copy captured by the
	 * operation.
	 */
	public IScanConfiguration saveScanConfiguration(
			final IScanConfiguration scanConfiguration)
			throws TeamRepositoryException {

        IWorkspaceHandle streamHandle = scanConfiguration.getStream();

		IWorkspace stream = (IWorkspace)repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IProjectArea projectArea = getProjectArea(stream);

		// TODO: handle the response code?
		final IItemsResponse response = ProcessCommon.createItemsResponse();
        
		IServerProcess serverProcess = processService.getServerProcess(projectArea);
		serverProcess.adviseAndExecute(
				new ProjectOperation(
						"com.ibm.teamz.source.code.data.SaveScanConfigurationOperation", 
						null, /* containerItem */ 
						projectArea) {
					
					@Override
					public IOperationReport run(IBehaviorConfiguration configuration,
							IProgressMonitor monitor)
							throws TeamRepositoryException {
				        
				        // saveScanConfigurationWithoutProcess returns the copy written by the
				        // repository, which is what callers must keep using rather than the
				        // argument.
				        response.setClientItems(new IItem[] { saveScanConfigurationWithoutProcess(scanConfiguration) });
				        
						return null;
					}
					/*
					 * Defines the specific actions that may be performed by this
					 * operation. This is used by the process configuration files to
					 * control access to the repository
					 */
					@Override
					public String[] getActions() throws TeamRepositoryException {
						// New items ask for the create action and existing ones for modify, so a
						// process configuration can allow one and deny the other.
						if (scanConfiguration.isNewItem()) {
							return new String[] { "create" };
						}
						else {
							return new String[] { "modify" };
						}
					}
				});

		// Mark the stream as a stream to turn on scan for 
		scmService.setWorkspaceProperty(stream, "team.enterprise.scan.stream", "true", null, null);

		// Returns the item run placed in the response, which is the saved copy rather than the
		// argument passed in.
		return (IScanConfiguration)response.getFirstClientItem();
	}

	
	/**
	 * Saves under runAsRetryable without any process check; callers that need the check go through
	 * saveScanConfiguration. Only new items are checked for duplicates, which keeps at most one
	 * scan configuration per stream. A ResourceAlreadyExistsException leaves the retry loop at
	 * once, because only RetryableDatabaseException is retried.
	 */
	protected IScanConfiguration saveScanConfigurationWithoutProcess( final IScanConfiguration scanConfiguration) throws TeamRepositoryException {
		
		return runAsRetryable(
				new IRunnable<IScanConfiguration>() {
					
					@Override
					public IScanConfiguration run() throws TeamRepositoryException {
						
						if (scanConfiguration.isNewItem()) {
							IScanConfiguration existingScanConfiguration = scdQueryService.queryScanConfiguration(scanConfiguration.getStream());
							if (null != existingScanConfiguration ) {
					            IWorkspace stream = (IWorkspace)repositoryItemService.fetchItem(scanConfiguration.getStream(), IRepositoryItemService.COMPLETE);
					            // Falls back to an empty name when the stream fetch gives null, so
					            // the duplicate message can still be built.
					            String streamName = "";
					            if (stream != null) {
					            	streamName = stream.getName();
					            }
					            throw new ResourceAlreadyExistsException(
					            		NLS.bind(Messages.getCommonString("ScdService.ERROR_DUPLICATE_SCAN_CONFIGURATION"), streamName)); //$NON-NLS-1$
							}
						}

						// Sets the scan flag before the save, so a rerun after a retryable failure
						// writes the same property again before retrying the save.
						scmService.setWorkspaceProperty(scanConfiguration.getStream(), "team.enterprise.scan.stream", "true", null, null);
						
						return (IScanConfiguration)repositoryItemService.saveItem(scanConfiguration); 
							
					}
				}
			);
		
	}

	
	/**
	 * For each slug, deletes the matching resource in the team_enterprise_scd JFS context when it
	 * exists and logs when it does not. Any exception for one slug is logged and swallowed, so the
	 * remaining slugs are still processed and nothing reaches the caller. An empty array only logs
	 * entry and exit.
	 */
	public void deleteScdResourcesBySlug(String[] slugs) {
		enter("deleteResourcesBySlug");
		 for(String slug : slugs){
		 	try {
		 		 if(jfsClient.existsResource("team_enterprise_scd", slug)) {
		 		 	jfsClient.deleteResource("team_enterprise_scd", slug);
			 	    logger.debug("Deleted resource for SCD slug :" + slug);
		 		 }
		 		 else {
		 			logger.debug("Resource is null for SCD slug :" + slug);
		 		 }
		 	} 
		 	catch (Exception e) {
		 		logger.error(e);
		 	}
		 }


		exit("deleteResourcesBySlug");
	}
	
	/**
	 * Creates a build baseline of the stream's SCD data and returns the strings produced by
	 * StreamHelper.createBuildBaseline. When the stream has no SCD resource yet, it throws
	 * instead, naming the stream by name and item id when the stream can be fetched, or by its
	 * bare UUID otherwise.
	 */
	public String[] createScdBaselineForBuild(IWorkspaceHandle streamHandle, String buildDefinitonUUID, String buildResultUUID) 
		throws TeamRepositoryException {
		
		enter("createScdBaselineForBuild");
		
		String streamId = streamHandle.getItemId().getUuidValue();
		// This local client shadows the field of the same name and is built the same way, so this
		// method uses a client of its own.
		JfsClientUtil jfsClient = JfsClientUtil.makeDefaultClient(this, "com.ibm.team.enterprise.dependencyMetadata", /*writable=*/false, 3,
				ScanService.class.getResourceAsStream("/com/ibm/team/enterprise/internal/metadata/collection/service/indexing_rules.rdf"));

		// The last argument is the allowChangeHostname flag that other StreamHelper constructions
		// in this class label by name.
		StreamHelper streamHelper = new StreamHelper(streamId, jfsClient, jfsQueryClient , jpiMappingService, ScanLogFactory.getLog(), scanService.getComponentResourceMaxSize(), false);
		if(!streamHelper.streamResourceExists()){
			String streamInfo = streamHandle.getItemId().getUuidValue();
			try {
				IWorkspace stream =  (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
				if(stream != null){
					streamInfo = stream.getName() + " - " + stream.getItemHandle().getItemId(); //$NON-NLS-1$
				}
			} catch (Exception e) {}
			throw new TeamRepositoryException(NLS.bind(Messages.getCommonString("ScdService.1"), streamInfo));  //$NON-NLS-1$
		}
		exit("createScdBaselineForBuild");
		return streamHelper.createBuildBaseline(buildDefinitonUUID, buildResultUUID);
	}
	
	/**
	 * A null or empty array returns before any fetch or process check. The stream and project area
	 * come from the first handle alone, by following scan result to configuration to stream, so
	 * the process check applies to that stream for every handle passed.
	 */
	public void deleteScanResults(final IScanResultHandle[] scanResultHandles) throws TeamRepositoryException {
		if (scanResultHandles == null || scanResultHandles.length == 0) {
			return;
		}

		// TODO: one refactoring TODO is to store the stream information directly in the scanResultHandles...
		
		IScanResultHandle scanResultHandle = scanResultHandles[0];

		IScanResult scanResult = (IScanResult)repositoryItemService.fetchItem( scanResultHandle, IRepositoryItemService.COMPLETE);
		IScanConfiguration scanConfiguration = (IScanConfiguration)repositoryItemService.fetchItem( scanResult.getScanConfiguration(), IRepositoryItemService.COMPLETE);
        IWorkspaceHandle streamHandle = scanConfiguration.getStream();

		IWorkspace stream = (IWorkspace)repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
		IProjectArea projectArea = getProjectArea(stream);

		IServerProcess serverProcess = processService.getServerProcess(projectArea);
		serverProcess.adviseAndExecute(
				new ProjectOperation(
						"com.ibm.teamz.source.code.data.DeleteScanResultOperation", 
						null, /* containerItem */ 
						projectArea) {
					public IOperationReport run(IBehaviorConfiguration configuration,
							IProgressMonitor monitor)
							throws TeamRepositoryException {

						// An ItemNotFoundException skips a result that is already gone; any other
						// exception stops the loop and leaves later results undeleted.
						for (IScanResultHandle scanResultHandle : scanResultHandles) {
							try {
								internalScdService.deleteScanResultWithoutProcess(scanResultHandle);
							} catch (ItemNotFoundException e) {
								// continue
							}
						}

						return null;
					}
					/*
					 * Defines the specific actions that may be performed by this
					 * operation. This is used by the process configuration files to
					 * control access to the repository
					 */
					public String[] getActions() throws TeamRepositoryException {
						return new String[] { "delete" };
					}
				});
    	
    }

	

	/**
	 * Marks a scan result as cancelled and returns the updated result. A result that is already
	 * CANCELLED or COMPLETED is rejected with a message naming its label; any other state goes
	 * through. The state is read afresh on each retry, and no process check takes place here.
	 */
	public IScanResult cancelScanResult(final IScanResultHandle scanResultHandle) throws TeamRepositoryException {
		AssertHelper.validateParam(scanResultHandle, "scanResultHandle");
		 return runAsRetryable(new IRunnable<IScanResult>() {
				
				@Override
				public IScanResult run() throws TeamRepositoryException {
					IScanResult scanResult = (IScanResult)repositoryItemService.fetchItem( scanResultHandle, IRepositoryItemService.COMPLETE);
					if (scanResult.getState() == ScanState.CANCELLED) {
						throw new TeamRepositoryException(
								NLS.bind(Messages.getCommonString("ScdService_CANCEL_SCAN_RESULT_ERROR1"), scanResult.getLabel()));  //$NON-NLS-1$	
					}

					// Can't cancel completed requests
					if (scanResult.getState() == ScanState.COMPLETED) {
						throw new TeamRepositoryException(
								NLS.bind(Messages.getCommonString("ScdService_CANCEL_SCAN_RESULT_ERROR2"), scanResult.getLabel()));  //$NON-NLS-1$
					}

					// The state change is delegated to the artifact update service, which returns
					// the updated result that becomes this method's return value.
					return scdArtifactUpdateService.updateScanResultState2(scanResultHandle, ScanState.CANCELLED);
				}
			}
	 	);

	}
	
	/**
	 * Update the components represented by specified list of component ids in the stream from
	 * the component metadata of the specified build baseline.
	 * 
	 * @param streamId - the UUID of the stream 
	 * @param baselineId - the UUID of the build baseline
	 * @param componentIds - a list of components to be updated from the build baseline
	 * 
	 * @return (String[]) - list of component ids (excluded from input list) without metadata in build baseline
	 */
	public String[] updateStreamComponentsFromBaseline(String streamId, String baselineId, String[] componentIds) 
		throws TeamRepositoryException {
		// Collects the components for which the build baseline has no component URLs; these are
		// returned instead of being updated.
		ArrayList<String> missingComponentIds = new ArrayList<String>();
		// Builds a stream handle straight from the UUID string, without fetching the stream.
		IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamId), null);
        IScanConfiguration scanConfiguration = scdQueryService.queryScanConfiguration(streamHandle);
        // A timeout of -1 makes lockStreamOrTimeout use the configuration's own maximum wait time.
        lockStreamOrTimeout(scanConfiguration, -1);
        // The finally block releases the scan lock even when an update or the store fails, so the
        // stream does not stay locked.
        try {
			StreamHelper streamHelper = new StreamHelper(streamId, jfsClient, jfsQueryClient , jpiMappingService, ScanLogFactory.getLog(), scanService.getComponentResourceMaxSize(), /*allowChangeHostname*/false);
			SCDBaseline buildBaseline = new SCDBaseline(baselineId, jfsClient , ScanLogFactory.getLog());
			for(String componentId:componentIds){
				Map<Integer, String> componentURLs = buildBaseline.getComponentUrls(componentId);
				// A null URL map means the baseline holds no metadata for the component, which is
				// how it lands in the returned list rather than being updated.
				if(componentURLs != null){
					streamHelper.updateStreamDirectoryFromJPIs(componentId, componentURLs , true);
				}else{
					missingComponentIds.add(componentId);
				}
			}
			// Stores once, after every component has been processed, instead of once per
			// component.
			streamHelper.storeToJFS(false);
        }
        finally {
			scanService.releaseScanLock(scanConfiguration);
        }

		return missingComponentIds.toArray(new String[missingComponentIds.size()]) ;
	}


	
	/**
	 * Brings the scan configuration's sync workspace to the given baselines and then carries the
	 * differences from the scan workspace into the metadata workspace. The configuration is saved
	 * only when setupWorkspaces changed one of its workspaces. The stream's timestamp property
	 * records the update time afterwards.
	 */
	public void updateMetadataWorkspaces(IWorkspaceHandle streamHandle, IBaselineHandle[] baselines) 
		throws TeamRepositoryException {
		
		IScanConfiguration scanConfiguration = scdQueryService.queryScanConfiguration(streamHandle);       
        // A working copy lets setupWorkspaces change the configuration and lets saveItem store
        // those changes.
        scanConfiguration = (IScanConfiguration) scanConfiguration.getWorkingCopy();
        
		ScanWorkspaces scanWorkspaces = new ScanWorkspaces(ScanLogFactory.getLog(), repositoryItemService, scmService);
		scanWorkspaces.setupWorkspaces(scanConfiguration, CONTRIBUTOR_HANDLE);
		if (scanWorkspaces.didScanWorkspaceChange() || scanWorkspaces.didSyncWorkspaceChange()) {
			repositoryItemService.saveItem(scanConfiguration);
		}
        IWorkspace scanWorkspace = scanWorkspaces.getScanWorkspace();
        IWorkspace syncWorkspace = scanWorkspaces.getSyncWorkspace();
				
		for (IBaselineHandle baselineHandle : baselines) {
			IBaseline baseline = (IBaseline)((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(baselineHandle, 
					                                  IRepositoryItemService.COMPLETE);
			IComponentHandle componentHandle = baseline.getComponent();
			try { 
			    logger.debug("Replacing component in baseline: " + baseline.getName());
				// Tries to replace the component in the sync workspace first; a
				// ComponentNotInWorkspaceException means the component is not there yet, so it is
				// added from the baseline instead.
				scmService.replaceComponent(syncWorkspace, componentHandle, baselineHandle, false, false, null, null, null);
			}
			catch (ComponentNotInWorkspaceException e) {
 			    logger.debug("Could not replace component so adding component from baseline: " + baseline.getName(), e);
				scmService.addComponentFromBaseline(syncWorkspace, componentHandle, baselineHandle, false, null, null, null);
			}
		}
        
        // The comparison runs after every baseline has been applied, so the report reflects the
        // whole set of changes at once.
        ScanWorkspaceComparisonReport report = ScanUtil.compareWorkspaces(scanWorkspace, syncWorkspace, new ArrayList<>(), scmService, ScanLogFactory.getLog());
        ScanUtil.acceptChangesToMetadataWorkspace(report, scmService, repositoryItemService);

		// Stores the current time as epoch milliseconds in string form on the sync workspace.
		scmService.setWorkspaceProperty(syncWorkspace, "team.enterprise.workspace.last.update.timestamp", 
				  Long.toString(System.currentTimeMillis()), null, null);
	}
	
	/**
	 * Opens the file's component in the stream, reads the file's metadata model and turns it into
	 * a transport file flagged with any user-added metadata, then returns the transport files as
	 * XML. When the conversion gives null, the XML holds an empty list. No scan lock is taken, and
	 * every exception comes back wrapped in a TeamRepositoryException.
	 */
	public String getSourceCodeData(String streamUUID, String componentUUID, String fileItemUUID) throws TeamRepositoryException{
		enter("getSourceCodeDataForFile");
		try {
			StreamHelper streamHelper = new StreamHelper(
											 streamUUID,
											 jfsClient,
											 jfsQueryClient,
											 jpiMappingService,
											 ScanLogFactory.getLog(),
											 scanService.getComponentResourceMaxSize(),
											 /*allowChangeHostname*/false);
			ComponentHelper componentHelper = streamHelper.openComponent(componentUUID);
			Model model = componentHelper.getFileMetadata(fileItemUUID);
			TransportFile tFile = ScdServiceUtil.createTransportFileFromModel(model, fileItemUUID);
			ArrayList<TransportFile> tFiles = new ArrayList<TransportFile>();

			if(tFile!=null){
				ScdServiceUtil.flagUserAddedMetadata(fileItemUUID, tFile, jfsClient);
				tFiles.add(tFile);
			}

			String xml = TransportUtil.toXML(tFiles);
			logger.debug("Returning Transport File:");
			logger.debug(xml);
			exit("getSourceCodeDataForFile");
			return xml;
			
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}

	}
	
	
	/**
	 * Checks the write against the stream's project area with the save source code data actions,
	 * then lets setSourceCodeDataWithoutProcess do the update inside the operation.
	 */
	public void setSourceCodeData(final String streamUUID, final String componentUUID, final String fileItemUUID, final String scd) throws TeamRepositoryException{
		
		enter("setSourceCodeData");
		logger.debug("Received Transport File:");
		logger.debug(scd);
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(streamUUID, repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				setSourceCodeDataWithoutProcess(streamUUID, componentUUID, fileItemUUID, scd);
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		exit("setSourceCodeData");
	}
	
	/**
	 * Replaces one file's metadata in one component while holding the scan lock for the
	 * configuration's maximum wait time. Only the first transport file parsed from the XML is
	 * used, so an empty list fails with an exception. Any exception, including a lock timeout, is
	 * rethrown wrapped in a new TeamRepositoryException.
	 */
	protected void setSourceCodeDataWithoutProcess(String streamUUID, String componentUUID, String fileItemUUID, String fileMetadata)
			throws TeamRepositoryException {
		enter("setSourceCodeDataWithoutProcess");
		try {
			IWorkspaceHandle streamHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(streamUUID), null);
	        IScanConfiguration scanConfiguration = scdQueryService.queryScanConfiguration(streamHandle);
	        lockStreamOrTimeout(scanConfiguration, -1);
	        try {
				List<TransportFile> tFiles = TransportUtil.fromXML(fileMetadata);
				// User-added metadata is stored before the model is built and written, so it is
				// already saved even if a later step fails.
				ScdServiceUtil.setUserAddedMetadata(fileItemUUID, tFiles.get(0), jfsClient);
				Model model = ScdServiceUtil.convertTransportFileToModel(tFiles.get(0), streamUUID, fileItemUUID);

				StreamHelper streamHelper = new StreamHelper(
	 					 streamUUID,
						 jfsClient,
						 jfsQueryClient,
						 jpiMappingService,
						 ScanLogFactory.getLog(),
						 scanService.getComponentResourceMaxSize(),
						 /*allowChangeHostname*/false);
	
				ComponentHelper componentHelper = streamHelper.openComponent(componentUUID);
				componentHelper.putFileMetadata(fileItemUUID, model);
				// The component is closed with commit false and then written by a single
				// storeToJFS call.
				streamHelper.closeComponent(componentUUID, /*commit*/false);
				streamHelper.storeToJFS(false);
	        }
	        finally {
				scanService.releaseScanLock(scanConfiguration);
	        }
	
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
		exit("setSourceCodeDataWithoutProcess");
	}
	
	/**
	 * Calls the runnable until it returns without a RetryableDatabaseException or
	 * MAX_NUM_RUN_RETRYABLE calls have been made. For example, if the first call fails and the
	 * second succeeds, it sleeps 1000 ms once and returns the second result. When all five calls
	 * fail, it returns null without throwing. Any other exception propagates at once, and since
	 * work may be repeated, runnables must tolerate being run again.
	 */
	protected <T> T runAsRetryable( final IRunnable<T> runnable) throws TeamRepositoryException {

		T result = null;
		boolean transactionFailed = true;
		int numAttempts = 0;
		while (numAttempts < MAX_NUM_RUN_RETRYABLE && transactionFailed) {
			try {
				result = runnable.run();
				transactionFailed = false;
			}
			catch (RetryableDatabaseException e) {
				try {
					// An interrupt during the sleep is swallowed and the next attempt still runs.
					Thread.sleep(DELAY_BEFORE_RETRY);
				} catch (InterruptedException e1) {
				}
			}
			numAttempts++;
		}
		return result;
	}

	/**
	 * Lets runAsRetryable accept work that may throw TeamRepositoryException, which a plain
	 * Runnable cannot declare.
	 */
	interface IRunnable<T> {
		public T run() throws TeamRepositoryException;
	}
	
	/**
	 * Waits for the stream's scan lock, trying once straight away and then once a second for up to
	 * maxWaitTime more tries. A timeout of 3 gives four attempts over about three seconds; 0 gives
	 * a single attempt; any negative value uses the configuration's maximum wait time. When no
	 * lock is obtained, it throws with the wait time and stream name. The lock object is not kept,
	 * so callers release with releaseScanLock(scanConfiguration) in a finally block.
	 */
	private void lockStreamOrTimeout(IScanConfiguration scanConfiguration, int timeoutInSeconds) throws TeamRepositoryException {
        long maxWaitTime = (timeoutInSeconds > -1) ? timeoutInSeconds : scanConfiguration.getMaxWaitTimeToScan();
        Object scanLock = scanService.obtainScanLock(scanConfiguration);
        for (int i = 0; (scanLock == null) && (i < maxWaitTime); i++) {
			// only need to try again if the scan configuration is being scanned by
			// another thread or server
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			scanLock = scanService.obtainScanLock(scanConfiguration);
        }

        if (scanLock == null) {
            IWorkspace stream = (IWorkspace)repositoryItemService.fetchItem(scanConfiguration.getStream(), IRepositoryItemService.COMPLETE);
        	throw new TeamRepositoryException(NLS.bind(Messages.getCommonString("ScdService_TIME_OUT_ERROR"), maxWaitTime, stream.getName()));        	
        }
	}

	/**
	 * Parses a set of transport files from XML inside the process operation and hands them to
	 * setSourceCodeDataAPIWithoutProcess. Any exception during parsing or the update is wrapped in
	 * a TeamRepositoryException.
	 */
	public void setSourceCodeDataAPI(final IWorkspaceHandle stream, final String transportFiles, final int maxUpdateWaitTime ) throws TeamRepositoryException{
		enter("setSourceCodeData2");
		logger.debug("Received Transport Files:");
		logger.debug(transportFiles);
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(stream.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					setSourceCodeDataAPIWithoutProcess(stream, TransportUtil.fromXML(transportFiles), maxUpdateWaitTime);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		exit("setSourceCodeData2");
	}

	/**
	 * Works the same way as setSourceCodeDataAPI, but converts IScdPropertyFile objects into
	 * transport files instead of parsing XML, so both entry points share one implementation.
	 */
	@Override
	public void setSourceCodeDataServerSideAPI( final IWorkspaceHandle stream, final IScdPropertyFile[] scdPropertyFiles, final int maxUpdateWaitTime) 
		throws TeamRepositoryException { 
		enter("setSourceCodeDataServerSideAPI");
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(stream.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					setSourceCodeDataAPIWithoutProcess(stream, TransportUtil.fromScdPropertyFiles(Arrays.asList(scdPropertyFiles)), maxUpdateWaitTime);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
				
		exit("setSourceCodeDataServerSideAPI");
	}
	
	/**
	 * Writes one metadata model per transport file into the component that holds the file in the
	 * stream, while holding the scan lock for the caller's wait time. Each model gets the SCM
	 * properties when it lacks them, and its user-added metadata is saved too. All components are
	 * stored by one storeToJFS call after the loop.
	 */
	protected void setSourceCodeDataAPIWithoutProcess(IWorkspaceHandle streamHandle, List<TransportFile> tFiles, int maxUpdateWaitTime) 
			throws TeamRepositoryException {
		enter("setSourceCodeData2WithoutProcess");
		try {

			StreamHelper streamHelper = new StreamHelper(
	 					 streamHandle.getItemId().getUuidValue(),
						 jfsClient,
						 jfsQueryClient,
						 jpiMappingService,
						 ScanLogFactory.getLog(),
						 scanService.getComponentResourceMaxSize(),
						 /*allowChangeHostname*/false);
			IWorkspace stream =  (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
	        IScanConfiguration scanConfiguration = scdQueryService.queryScanConfiguration(streamHandle);
	        lockStreamOrTimeout(scanConfiguration, maxUpdateWaitTime);
	        try {
				for (TransportFile tFile : tFiles) {
					
					// The file item id is taken from each transport file's metadata URI, so the
					// component and the stored entry are resolved per file.
					String fileItemId = TransportUtil.getFileItemId(tFile.getMetadataURI());
					Model model = ScdServiceUtil.convertTransportFileToModel(tFile, streamHandle.getItemId().getUuidValue(), fileItemId);

					IFileItemHandle fileHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);
					IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(stream, fileHandle, null, scmService);
					// Runs before putFileMetadata, so the stored model always carries the file's
					// component id, item id, name and path, even when the client sent only its own
					// properties.
					addScmPropertiesIfNeeded(fileHandle, model, stream, componentHandle);
					ComponentHelper componentHelper = streamHelper.openComponent(componentHandle.getItemId().getUuidValue());
					componentHelper.putFileMetadata(fileItemId, model);
					ScdServiceUtil.setUserAddedMetadata(fileItemId, tFile, jfsClient);
				}
				
				streamHelper.storeToJFS(false);
	        }
	        finally {
				scanService.releaseScanLock(scanConfiguration);
	        }
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		}
		exit("setSourceCodeData2WithoutProcess");
	}
	
	/**
	 * Adds the SCM source file properties (componentId, fileItemId, fileName and filePath) to the
	 * file's resource in the given model, but only when the model has no fileItemId for that
	 * resource. A model that already has fileItemId is left as it is, even if other SCM properties
	 * are missing. The model is changed in place.
	 */
	private void addScmPropertiesIfNeeded(
			IFileItemHandle fileHandle, 
			Model fileModel, 
			IWorkspace stream, 
			IComponentHandle componentHandle) throws TeamRepositoryException {
		enter("addScmPropertiesIfNeeded");
		
		// Jena's createResource adds no statement by itself, so the contains check below only sees
		// what the model already holds.
		Resource resource = fileModel.createResource("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + ResourceUtil.getSCDSlug(fileHandle.getItemId().getUuidValue(), null, null));
		Property fileProperty = fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId");
		if(!fileModel.contains(resource, fileProperty)){
			
			fileModel.setNsPrefix("scm", "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/");
			
			resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "componentId"),
					             componentHandle.getItemId().getUuidValue());
			
			resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileItemId"),
		             fileHandle.getItemId().getUuidValue());
			
			ConfigurationUtility config = new ConfigurationUtility(componentHandle, scmService, serverSideVersionedContentService, stream);
			// The file item is fetched in the context of the component and stream, which gives the
			// name as it appears there.
			IFileItem file = (IFileItem)config.fetchCompleteItem(fileHandle);
			resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "fileName"),
		             file.getName());
			
			// Only one versionable is passed, so the first entry of the returned array is its
			// path.
			String[] filePaths = ScanUtil.calculateFilePaths(new IVersionableHandle[]{ (IVersionableHandle) file.getItemHandle() }, config, scmService);
			resource.addProperty(fileModel.createProperty("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/", "filePath"),
		             filePaths[0]);

		}
		
		
		exit("addScmPropertiesIfNeeded");
	} 

	
	/**
	 * Returns the metadata of the given files as transport file XML; any exception, including a
	 * TeamRepositoryException, comes back wrapped in a new TeamRepositoryException.
	 */
	public String getSourceCodeDataAPI(IWorkspaceHandle streamHandle, IFileItemHandle[] files) throws TeamRepositoryException {
		enter("getSourceCodeData2");
		try {
			
			String xml = TransportUtil.toXML(getSourceCodeDataAPIInternal(streamHandle,files));
			logger.debug("Returning Transport File:");
			logger.debug(xml);
			return xml;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		} 
		
	}
	
	/**
	 * Returns the same data as getSourceCodeDataAPI, but as IScdPropertyFile objects instead of
	 * XML.
	 */
	@Override
	public IScdPropertyFile[] getSourceCodeDataServerSideAPI(IWorkspaceHandle streamHandle, IFileItemHandle[] files)
			throws TeamRepositoryException {
		
		enter("gerSourceCodeDataServerSideAPI");
		try {
			List<IScdPropertyFile> propertyList =TransportUtil.toScdPropertyFiles(getSourceCodeDataAPIInternal(streamHandle, files));
			exit("gerSourceCodeDataServerSideAPI");
			return propertyList.toArray(new IScdPropertyFile[propertyList.size()]);
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
		
	}
	
	/**
	 * Reads the metadata of each file from the component that holds it in the stream, without
	 * taking the scan lock. A file with no component throws NO_COMPONENT_FOR_FILE, wrapped again
	 * by the catch below. Files whose model converts to null are skipped, so the list can be
	 * shorter than the input while keeping its order.
	 */
	protected List<TransportFile> getSourceCodeDataAPIInternal(IWorkspaceHandle streamHandle, IFileItemHandle[] files) throws TeamRepositoryException{
		enter("getSourceCodeDataAPIInternal");
		
		try {
			StreamHelper streamHelper = new StreamHelper(
											 streamHandle.getItemId().getUuidValue(),
											 jfsClient,
											 jfsQueryClient,
											 jpiMappingService,
											 ScanLogFactory.getLog(),
											 scanService.getComponentResourceMaxSize(),
											 /*allowChangeHostname*/false);
			IWorkspace stream =  (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
			ArrayList<TransportFile> tFiles = new ArrayList<TransportFile>();
			
			for (IFileItemHandle fileHandle : files) {
				
				IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(stream, fileHandle, null, scmService);
				if(componentHandle==null)
					throw new TeamRepositoryException(NLS.bind(Messages.getCommonString("ScanInfo.NO_COMPONENT_FOR_FILE"), fileHandle.getItemId().getUuidValue()));
				
				ComponentHelper componentHelper = streamHelper.openComponent(componentHandle.getItemId().getUuidValue());
				Model model = componentHelper.getFileMetadata(fileHandle.getItemId().getUuidValue());
				TransportFile tFile = ScdServiceUtil.createTransportFileFromModel(model, fileHandle.getItemId().getUuidValue());
				if(tFile!=null){
					ScdServiceUtil.flagUserAddedMetadata(fileHandle.getItemId().getUuidValue(), tFile, jfsClient);
					tFiles.add(tFile);
				}
			}
			
			exit("getSourceCodeDataAPIInternal");
			return tFiles;
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		} 

	}
	
	/**
	 * Checks the deletion against the stream's project area using the same save source code data
	 * operation id and actions as the writers, then deletes inside the operation.
	 */
	@Override
	public void deleteSourceCodeDataAPI(
			final IWorkspaceHandle streamHandle, 
			final IFileItemHandle[] files,
			final boolean scanPropertiesOnly,
			final int maxUpdateWaitTime) 
	throws TeamRepositoryException{
		enter("deleteSourceCodeData");
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(streamHandle.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				deleteSourceCodeDataWithoutProcess(streamHandle, files, scanPropertiesOnly, maxUpdateWaitTime);
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		exit("deleteSourceCodeData");
	}
	
	/**
	 * For each file, deletes its scan metadata from its component when a model exists. User-added
	 * metadata is also deleted unless scanPropertiesOnly is true. A single storeToJFS call writes
	 * every change after the loop, and any exception is wrapped in a TeamRepositoryException.
	 */
	protected void deleteSourceCodeDataWithoutProcess( IWorkspaceHandle streamHandle, IFileItemHandle[] files, boolean scanPropertiesOnly, int maxUpdateWaitTime) 
	throws TeamRepositoryException{
		
		enter("deleteSourceCodeDataWithoutProcess");
		try {
			StreamHelper streamHelper = new StreamHelper(
											 streamHandle.getItemId().getUuidValue(),
											 jfsClient,
											 jfsQueryClient,
											 jpiMappingService,
											 ScanLogFactory.getLog(),
											 scanService.getComponentResourceMaxSize(),
											 /*allowChangeHostname*/false);
			IWorkspace stream =  (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
			for (IFileItemHandle fileHandle : files) {
				IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(stream, fileHandle, null, scmService);
				
				ComponentHelper componentHelper = streamHelper.openComponent(componentHandle.getItemId().getUuidValue());
				Model model = componentHelper.getFileMetadata(fileHandle.getItemId().getUuidValue());
				if(model!=null)
					componentHelper.deleteFileMetadata(fileHandle.getItemId().getUuidValue(), model);
				if(!scanPropertiesOnly)
					ScdServiceUtil.deleteUserAddedMetadata(fileHandle.getItemId().getUuidValue(), jfsClient);
			}
			
			streamHelper.storeToJFS(false);
			exit("deleteSourceCodeDataWithoutProcess");
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		} 
	}
	
	/**
	 * Appends the properties from the XML transport files to the files' existing metadata, passing
	 * replace false, so existing values stay alongside the new ones.
	 */
	public void appendSourceCodeDataAPI(final IWorkspaceHandle stream, final String transportFiles, final int maxUpdateWaitTime, final boolean createScdIfNeeded) throws TeamRepositoryException{
		enter("appendSourceCodeDataAPI");
		logger.debug("Received Transport Files:");
		logger.debug(transportFiles);
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(stream.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					appendReplaceSourceCodeDataWithoutProcess(stream, TransportUtil.fromXML(transportFiles), maxUpdateWaitTime, /*replace*/false, createScdIfNeeded);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		exit("appendSourceCodeDataAPI");
	}
	
	
	/**
	 * Appends in the same way as appendSourceCodeDataAPI, but takes IScdPropertyFile objects
	 * instead of XML.
	 */
	@Override
	public void appendSourceCodeDataServerSideAPI(final IWorkspaceHandle stream, final IScdPropertyFile[] propertyFiles, final int maxUpdateWaitTime, final boolean createScdIfNeeded) throws TeamRepositoryException {
		enter("appendSourceCodeDataServerSideAPI");
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(stream.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					appendReplaceSourceCodeDataWithoutProcess(stream, TransportUtil.fromScdPropertyFiles(Arrays.asList(propertyFiles)), maxUpdateWaitTime, /*replace*/false, createScdIfNeeded);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		
		exit("appendSourceCodeDataAPI");
	}

	/**
	 * Passes replace true, so for each property the request carries, the existing values are
	 * dropped before the incoming ones are added.
	 */
	public void replaceSourceCodeDataAPI(final IWorkspaceHandle stream, final String transportFiles, final int maxUpdateWaitTime,final boolean createScdIfNeeded)
			throws TeamRepositoryException {
		enter("appendSourceCodeDataAPI");
		logger.debug("Received Transport Files:");
		logger.debug(transportFiles);
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(stream.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					appendReplaceSourceCodeDataWithoutProcess(stream, TransportUtil.fromXML(transportFiles), maxUpdateWaitTime, /*replace*/true, createScdIfNeeded);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		exit("appendSourceCodeDataAPI");		
		
	}

	/**
	 * Replaces in the same way as replaceSourceCodeDataAPI, but takes IScdPropertyFile objects
	 * instead of XML.
	 */
	@Override
	public void replaceSourceCodeDataServerSideAPI(final IWorkspaceHandle stream, final IScdPropertyFile[] propertyFiles,
			final int maxUpdateWaitTime, final boolean createScdIfNeeded) throws TeamRepositoryException {
		enter("appendSourceCodeDataServerSideAPI");
		
		IProjectArea processArea = ScdServiceUtil.getProjectAreaFromStreamId(stream.getItemId().getUuidValue(), repositoryItemService);
		IProcessServerService processService = (IProcessServerService)getService( IProcessServerService.class );
		IServerProcess serverProcess = processService.getServerProcess(processArea);
		serverProcess.adviseAndExecute(new ProjectOperation("com.ibm.teamz.dep.query.server.saveSourceCodeData", null, processArea) {

			@Override
			public IOperationReport run(IBehaviorConfiguration configuration,
					IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					appendReplaceSourceCodeDataWithoutProcess(stream, TransportUtil.fromScdPropertyFiles(Arrays.asList(propertyFiles)), maxUpdateWaitTime, /*replace*/true, createScdIfNeeded);
				} catch (Exception e) {
					throw new TeamRepositoryException(e);
				}
				return null;
			}
			
			@Override
			public String[] getActions() {
				return ProcessConstants.SAVE_SOURCECODE_DATA_OPERATION_ACTION;
			} 
			
		});
		
		
		exit("appendSourceCodeDataAPI");
		
	}

	/**
	 * Merges incoming transport files into each file's stored metadata under the scan lock. With
	 * replace false, incoming values are added beside existing ones; with replace true, each
	 * incoming property first loses its existing values. For example, an existing p = "a" plus an
	 * incoming p = "b" gives both values when appending and only "b" when replacing. Properties
	 * the request does not mention are kept in both modes.
	 */
	protected void appendReplaceSourceCodeDataWithoutProcess(IWorkspaceHandle streamHandle, List<TransportFile> tFiles, int maxUpdateWaitTime, boolean isReplace, boolean createScdIfNeeded) 
			throws TeamRepositoryException{
		
		enter("appendSourceCodeDataWithoutProcess");

		try {
			StreamHelper streamHelper = new StreamHelper(
											 streamHandle.getItemId().getUuidValue(),
											 jfsClient,
											 jfsQueryClient,
											 jpiMappingService,
											 ScanLogFactory.getLog(),
											 scanService.getComponentResourceMaxSize(),
											 /*allowChangeHostname*/false);
			IWorkspace stream =  (IWorkspace) repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
	        IScanConfiguration scanConfiguration = scdQueryService.queryScanConfiguration(streamHandle);
	        lockStreamOrTimeout(scanConfiguration, maxUpdateWaitTime);
	        try {
				
				for (TransportFile tFile : tFiles) {
					
					String fileItemId = TransportUtil.getFileItemId(tFile.getMetadataURI());
					Model incomingModel = ScdServiceUtil.convertTransportFileToModel(tFile, streamHandle.getItemId().getUuidValue(), fileItemId);
					IFileItemHandle fileHandle = (IFileItemHandle)IFileItem.ITEM_TYPE.createItemHandle(UUID.valueOf(fileItemId), null);
					IComponentHandle componentHandle = ScdServiceUtil.getComponentForFile(stream, fileHandle, null, scmService);
					
					ComponentHelper componentHelper = streamHelper.openComponent(componentHandle.getItemId().getUuidValue());
					Model existingModel = componentHelper.getFileMetadata(fileHandle.getItemId().getUuidValue());
					
					// With no stored model and createScdIfNeeded false, the file is skipped
					// entirely, user-added metadata included.
					if(existingModel==null && !createScdIfNeeded)
						continue; //Fail silently for this file
					else if(existingModel==null){
						// A new model starts with the SCM properties and any user-added metadata
						// already saved for the file, so the merge below builds on that data
						// rather than on an empty model.
						existingModel = ModelFactory.createDefaultModel();
						addScmPropertiesIfNeeded(fileHandle, existingModel, stream, componentHandle);
						TransportFile existingUserAdded = ScdServiceUtil.getUserAddedMetadata(fileItemId, jfsClient);
						if (existingUserAdded != null) {
							  Model euaModel = ScdServiceUtil.convertTransportFileToModel(existingUserAdded, streamHandle.getItemId().getUuidValue(), fileItemId);
							  existingModel.add(euaModel);			
						}
					}
						
					/* iterate through all user added properties of the scd file and append properties */
					
					Resource incomingResource = incomingModel.createResource("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + ResourceUtil.getSCDSlug(fileHandle.getItemId().getUuidValue(), null, null));
					// Lists only the statements whose subject is this file's resource, and from
					// them gathers the distinct predicates to merge.
					StmtIterator incomingStatements = incomingModel.listStatements(new ResourceSelector(incomingResource));
					ArrayList<Property> incomingProperties = new ArrayList<Property>();
					while(incomingStatements.hasNext()){
						Statement statement = incomingStatements.next();
						Property property = statement.getPredicate();
						// The contains check makes each predicate be handled once, even when it
						// carries several values.
						if(!incomingProperties.contains(property))
							incomingProperties.add(property);
					}
					for(int i=0; i< incomingProperties.size(); i++){
						Property property = incomingProperties.get(i);
						
						/* Properties in the SCM source file namespace are not appended or replaced here. */
						if(!"http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/".equals(property.getNameSpace())){
							Resource fileResource = existingModel.createResource("http://www.ibm.com/xmlns/prod/rational/rtc/scd/file/" + ResourceUtil.getSCDSlug(fileHandle.getItemId().getUuidValue(), null, null));
							// One selector built from the file resource and the predicate is used
							// to list matching statements in both the existing and the incoming
							// model.
							PropertySelector pSelect = new PropertySelector(fileResource, property);
							StmtIterator existingDuplicatePropertyStatements = existingModel.listStatements(pSelect);
							StmtIterator incomingPropertyStatements = incomingModel.listStatements(pSelect);
							// Replacing removes every existing value of the predicate before the
							// incoming ones are added; appending skips the removal.
							if(isReplace){
								/* If replacing properties of the existing model, must remove duplicate existing property values */
								existingModel.remove(existingDuplicatePropertyStatements);
							}
							while(incomingPropertyStatements.hasNext()){
								appendIncomingStatementToExistingModel(incomingPropertyStatements.next(), existingModel, fileResource);
							}
						}
					}
					// The merged model is written back whole, then the user-added metadata store
					// is appended to or replaced using the same isReplace flag.
					componentHelper.putFileMetadata(fileHandle.getItemId().getUuidValue(), existingModel);
					ScdServiceUtil.appendUserAddedMetadata(fileItemId, tFile, isReplace, jfsClient);
				}
				// One storeToJFS call after the loop writes every changed component.
				streamHelper.storeToJFS(false);
			}
	        finally {
				scanService.releaseScanLock(scanConfiguration);
	        }
			
		} catch (Exception e) {
			logger.debug(e.getStackTrace());
			throw new TeamRepositoryException(e);
		} 
		
		exit("appendSourceCodeDataWithoutProcess");
	}
	
	
	/**
	 * Rebuilds the statement in the existing model with fileResource as the subject while keeping
	 * the predicate and object, so the value is attached to the stored file's resource. Adding a
	 * statement that is already present leaves a Jena model unchanged, so appending a duplicate
	 * value adds nothing.
	 */
	private void appendIncomingStatementToExistingModel(Statement incomingStatement, Model existingModel, Resource fileResource){
		
		Statement existingModelStatement = existingModel.createStatement(
				fileResource, 
				incomingStatement.getPredicate(),
				incomingStatement.getObject());
		existingModel.add(existingModelStatement);
	}

	/**
	 * Queues a file scan request for the given versionables under the authenticated contributor
	 * and blocks until internalScdService reports the scan as completed. A stream with no scan
	 * configuration throws with the stream's name. A cancelled scan raises the unchecked
	 * OperationCanceledException, while any other final state is returned for the caller to
	 * inspect.
	 */
	public IScanResult scanFiles( final IVersionableHandle[] versionableHandles, 
			       						 final IWorkspaceHandle streamHandle,
			       						 final boolean continueOnError) 
			       throws TeamRepositoryException {
		
        IScanConfiguration scanConfiguration = scdQueryService.queryScanConfiguration(streamHandle);
        
    	if (scanConfiguration == null) {
            IWorkspace stream = (IWorkspace)repositoryItemService.fetchItem(streamHandle, IRepositoryItemService.COMPLETE);
           	throw new TeamRepositoryException(NLS.bind(Messages.getCommonString("ScdService_NO_SCAN_CONFIGURATION"), stream.getName()));    		
    	}

    	// Polling interval in milliseconds; the sleep comes before each check, so even the first
    	// check waits 500 ms.
    	int delay = 500;
    	IScanRequest scanRequest = scanRequestService.createFileScanRequest(
    			scanConfiguration,
    			getAuthenticatedContributor(),
    			versionableHandles,
    			continueOnError);
    	IScanResultHandle scanResultHandle = scanRequest.getScanResult();
		boolean isCompleted = false;
    	// Polls until isScanCompleted returns true; the loop has no attempt limit of its own.
    	do {
			sleep(delay);
			isCompleted = internalScdService.isScanCompleted(scanResultHandle);
		} while (!isCompleted);
        
    	IScanResult scanResult = (IScanResult) repositoryItemService.fetchItem(scanResultHandle, IRepositoryItemService.COMPLETE);
    	
		// Raise exception if scan was cancelled
		if (scanResult.getState() == ScanState.CANCELLED) {
			throw new OperationCanceledException(
					NLS.bind(Messages.getCommonString("ScdService_SCAN_RESULT_CANCELLED"), scanResult.getLabel()));  //$NON-NLS-1$
		}
		 
		return scanResult;
		
	}


	/**
	 * Creates scan configurations for streams whose scan property parses as true but that have
	 * none yet, for example "TRUE" counts while a missing value does not. These saves skip the
	 * process check. Streams that already have a configuration are logged and skipped, and a null
	 * or empty array ends early.
	 */
	public void createScanConfigurationForPreviousScanningStreams(IWorkspaceHandle[] workspaceHandles, boolean continueOnError)
		throws TeamRepositoryException {
		enter("createScanConfigurationForPreviousScanningStreams");
		
		AssertHelper.validateParam(workspaceHandles, "workspaceHandle");
		
		int totalStreamsFound = workspaceHandles.length;
		logger.debug("Found number of streams: " + totalStreamsFound);
		if ( workspaceHandles.length == 0) {
			logger.debug("There are no workspaces to create scan configurations for");
			return;
		}
		
		
		IItem[] items = repositoryItemService.fetchItems(workspaceHandles, IRepositoryItemService.COMPLETE);
		IWorkspace[] streams = new IWorkspace[items.length];
		// System.arraycopy into an IWorkspace array needs every fetched item to be a workspace; an
		// item of any other type causes an ArrayStoreException.
		System.arraycopy(items, 0, streams, 0, items.length);
		
		for (int i = 0; i < totalStreamsFound; i++) {

			IWorkspace stream = streams[i];
			// A null entry is a handle that could not be fetched; it is logged by item id and the
			// loop goes on.
			if (stream != null) {
				// Boolean.parseBoolean gives false for null and for any value other than "true" in
				// any letter case, so streams without the property are skipped.
				boolean isTurnedOnForScanning = Boolean.parseBoolean((String) stream.getProperties().get("team.enterprise.scan.stream"));
				logger.debug("Stream " + stream.getName() + " is turned on for scanning --> " + isTurnedOnForScanning);
				
				if (isTurnedOnForScanning) {	
					try {
						IScanConfiguration scanConfiguration = ScdCommonUtil.createDefaultScanConfiguration(stream);
						
						// Use the first internal synchronization workspace found, if any.
						List<IWorkspaceHandle> syncWorkspaces = ScdServiceUtil.findAllInternalSyncWorkspaces(stream, scmQueryService);
						if (syncWorkspaces.size() > 0) {
							scanConfiguration.setSyncWorkspace(syncWorkspaces.get(0));
						}
						scanConfiguration.setContinueOnError(continueOnError);
						// The save runs under runAsRetryable and rejects a second configuration
						// for the same stream with ResourceAlreadyExistsException, which the catch
						// below turns into a debug log line.
						saveScanConfigurationWithoutProcess(scanConfiguration);
						logger.debug("Successfully create a scan configuration for stream " + stream.getName());
					} catch (ResourceAlreadyExistsException e) {
						logger.debug(e.getMessage());
					}
				} 				
			}
			else {
				logger.debug("Cannot fetch the workspace with UUID: " + workspaceHandles[i].getItemId());
			}
			// Logs progress with a one-based count, for example "Done processing 3 streams out of
			// 10" after the third entry.
			logger.debug("Done processing " + (i + 1) + " streams out of " + totalStreamsFound + " streams so far");
		}
		
		exit("createScanConfigurationForPreviousScanningStreams");
		
	}


}
