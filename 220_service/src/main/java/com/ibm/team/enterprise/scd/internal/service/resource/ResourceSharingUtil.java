package com.ibm.team.enterprise.scd.internal.service.resource;

import com.ibm.team.enterprise.jfs.commons.sdk.JfsClientUtil;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.common.IScdQueryService;
import com.ibm.team.enterprise.scd.internal.service.logging.IScanLog;
import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanInfo;
import com.ibm.team.enterprise.scd.internal.service.scan.ScanWorkspaces;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Collects the outcome of sharing for one scan. The two lists are never cleared, so repeated calls
 * on the same instance add to the same results.
 */
public class ResourceSharingUtil {
	private IScmService scmService;
	private IRepositoryItemService repositoryItemService;
	private IServerQueryService serverQueryService;
	private IScdQueryService scdQueryService;
	private JfsClientUtil jfsClientUtil;
	private IWorkspace forcedShareSeedStream;
	ArrayList<UUID> sharedComponents;
	ArrayList<IComponentHandle> nonSharedReplacedComponents;
	
	
	/**
	 * Create a util for sharing resources 
	 * 
	 * @param scmService SCM service whose share methods should be called
	 * @param repositoryItemService fetches items corresponding to handles  
	 * @param serverQueryService runs the change event queries
	 * @param scdQueryService queries the scan configurations of seed streams
	 * @param jfsClient convenience method for querying the Jazz File System (JFS)-based stream directories
	 */
	public ResourceSharingUtil(    		 
			 IScmService scmService,
			 IRepositoryItemService repositoryItemService,
			 IServerQueryService serverQueryService,
			 IScdQueryService scdQueryService,
			 JfsClientUtil jfsClient ){
				 this.scmService = scmService;
				 this.repositoryItemService = repositoryItemService;
				 this.serverQueryService = serverQueryService;
				 this.scdQueryService = scdQueryService;
				 this.jfsClientUtil = jfsClient;
				 sharedComponents = new ArrayList<UUID>();
				 nonSharedReplacedComponents = new ArrayList<IComponentHandle>(); 
			 }
	
	/**
	 * Share resources in a Jazz source control stream
	 * 
	 * If a stream is the scan scope and a share seed stream was specified then 
	 * <ul>
	 * <li>	The seed stream is fetched from the repository</li>
	 * <li>	For each component in the stream
	 * <ul> 
	 *      <li> 	If the component is to be excluded from the scan then its name is written to the log</li>
	 * 	    <li> 	Else the sync and scan workspaces resources are updated together with the 
	 *				stream's resources - the scan configuration of the seed stream supplies
	 *  			the sync and scan workspaces for the seed</li>
	 *  </ul>	 
	 * </li>
	 * </ul> 
	 * If a stream is the scan scope <b>and</b> the scan type is Update or a 
	 * seed stream was specified then  
	 * <ul>
	 * <li> The change events for components added or replaced in the stream since the last update
	 * 		are queried and for each component 
	 * <ul> 
	 *      <li> 	If the component is to be excluded from the scan then its name is written to the log</li>
	 *           <li> 	If the seed of its latest change event is not a workspace, or the component was
	 *           		already shared from it, then the component is recorded as replaced but not shared</li>
	 * 			 <li> 	If the seed is a stream with a scan configuration and its sync workspace is set
	 * 	                    then the sync and scan workspaces resources are updated together with the 
	 *				stream's resources - the scan configuration of the seed stream supplies
	 *  			     the sync and scan workspaces for the seed
	 *     </ul> 	                    
	 *			 </li>
	 *  </ul>             
	 * @param scanInfo the scan to share
	 */
	
	public void shareResources(ScanInfo scanInfo) throws TeamRepositoryException {
	 IScanLog scanLog = scanInfo.getScanLog(); 
	 boolean wasShareAttempted = false;
	 /* Force share */
	 if (scanInfo.getScanScope() == ScanScope.STREAM && scanInfo.getShareSeedStreamId() != null) {
		
		// The share seed stream id must be a valid UUID string. The handle is built without state,
		// so the fetch below returns the current state of the stream.
		IWorkspaceHandle seedStreamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(scanInfo.getShareSeedStreamId()), null);
		forcedShareSeedStream = (IWorkspace) this.repositoryItemService.fetchItem(seedStreamHandle, IRepositoryItemService.COMPLETE);						 			

		// A missing seed stream stops the whole share with an exception rather than falling back
		// to the update share.
		if ( forcedShareSeedStream == null ) {
			throw new TeamRepositoryException( Messages.getCommonString("ScanService.SHARE_SEED_STREAM_NULL"));
		}
		scanLog.log(NLS.bind(Messages.getCommonString("ScanService.FORCE_SHARING_COMPONENTS"), forcedShareSeedStream.getName()));
		wasShareAttempted = true;
		// Forced share must run before the update share. isComponentSharedAlready checks
		// sharedComponents, which this step fills, so components shared here are not shared again
		// below.
		forcedShare(scanInfo);
	 }
	 
	 /* Update share if appropriate */

	 if ((scanInfo.getScanScope() == ScanScope.STREAM &&
		((scanInfo.getScanType() == ScanType.UPDATE) || (forcedShareSeedStream != null)))){
		 scanLog.log(  Messages.getCommonString("ScanService.SHARING_COMPONENTS") );
		 wasShareAttempted = true;
		 this.updateShare(scanInfo);	 
	 }	
	 
	 // sharedComponents counts both phases, so this message is logged only when neither phase
	 // shared any component.
	 if (wasShareAttempted && sharedComponents.size() == 0) {
			 scanLog.log(  Messages.getCommonString("ScanService.NONE_SHARED") );
		 }
	
	}		
	
/*
 * Force share resources from seed containers 
 * 
 * @param scanInfo the scan to share
 */
private void forcedShare(ScanInfo scanInfo) throws TeamRepositoryException {
	IScanLog scanLog = scanInfo.getScanLog();
	scanLog.debug("ResourceSharingUtil.forcedShare+");
		 IScanConfiguration seedConfiguration = scdQueryService.queryScanConfiguration(forcedShareSeedStream);
		 // A forced share needs the seed stream's scan configuration; without it the scan fails
		 // instead of skipping the share.
		 if (seedConfiguration == null) { 
			 throw new TeamRepositoryException(
						NLS.bind(Messages.getCommonString("ResourceSharingUtil.NO_SEED_CONFIGURATION"),
								forcedShareSeedStream.getName())); 
		 }
		 IScanConfiguration seedScanConfiguration = scdQueryService.queryScanConfiguration( forcedShareSeedStream );			
			IWorkspace seedSyncWorkspace = null; 
			
			if ( seedScanConfiguration != null ) {
				IWorkspaceHandle seedSyncWorkspaceHandle = seedScanConfiguration.getSyncWorkspace();
				if (seedSyncWorkspaceHandle != null) {
					seedSyncWorkspace = (IWorkspace) this.repositoryItemService.fetchItem(seedSyncWorkspaceHandle, IRepositoryItemService.COMPLETE);
				}
			}

			
		 // A forced share also needs the seed's sync workspace, because every component is
		 // replaced from it in updateWorkspacesAndResources.
		 if (seedSyncWorkspace == null) {
			 throw new TeamRepositoryException(
						NLS.bind(Messages.getCommonString("ResourceSharingUtil.No_SEED_SYNC_WORKSPACE"),
								forcedShareSeedStream.getName())); 
		 }
		 
		 /* share each component in the stream */
		 
		 IComponentHandle[] componentHandles = scmService.getComponentsForWorkspace(scanInfo.getStream(), null); 	
			// Every component of the scanned stream is shared from the seed, not just those added
			// or replaced since the last update.
			for (IComponentHandle componentHandle : componentHandles) {		
				/* if component excluded from scan then skip it */
				if ( scanInfo.isComponentExcludedFromScan(componentHandle) ){
					scanLog.log(  NLS.bind(Messages.getCommonString("ScanService.SHARING_EXCLUDED_COMPONENT"),  scanInfo.getExcludedComponentName(componentHandle)) );
				} else {
					updateWorkspacesAndResources( scanInfo, componentHandle, forcedShareSeedStream, seedScanConfiguration );			  
				}
			}	
		 scanLog.debug("ResourceSharingUtil.forcedShare-");
	}

private void updateShare(ScanInfo scanInfo) throws TeamRepositoryException {
	IScanLog scanLog = scanInfo.getScanLog();
	scanLog.debug("ResourceSharingUtil.updateShare+");
	ScanWorkspaces scanWorkspaces = scanInfo.getScanWorkspaces();
	IWorkspace syncWorkspace = scanWorkspaces.getSyncWorkspace();
	Map<String, String> properties = syncWorkspace.getProperties();

	// The stored value is read as milliseconds since the epoch. A non-numeric value makes
	// Long.valueOf throw NumberFormatException. If the property is missing, since stays null and
	// no date filter is used.
	String lastUpdate = properties.get("team.enterprise.workspace.last.update.timestamp");
	scanLog.debug("last update was " + lastUpdate);
	
	IComponentHandle[] streamComponents = scmService.getComponentsForWorkspace(scanInfo.getStream(), null);
	scanLog.debug("processing added or replaced components in stream");
	Timestamp since = null;
	if (lastUpdate != null) {
		since = new Timestamp(Long.valueOf(lastUpdate).longValue());
	}
	
	// Caps the query at the stream's component count plus 10. For example, 5 components give a
	// limit of 15 events. Older events beyond the cap are dropped, so a component whose latest
	// event falls outside it is not considered.
	int maxResultNumber = streamComponents.length + 10;
	List<IChangeEvent> changeEvents = runChangeEventsForItemsQuery(maxResultNumber, scanInfo.getStream(), since);
	scanLog.debug("size of change events about replaced & added components in stream : " + changeEvents.size());

	// With no add or replace events, neither list gains anything, and excluded components are not
	// logged.
	if (changeEvents.size() > 0) {
		
		for (IComponentHandle streamComponent : streamComponents ) {
			/* if component excluded from scan then skip it */
			if ( !scanInfo.isComponentExcludedFromScan(streamComponent) ){
				scanLog.debug("checking component: " + streamComponent.getItemId().getUuidValue());
				
				// Events are ordered newest first, so the first one that matches this component is
				// its latest change. The break below ignores older ones.
				for (IChangeEvent changeEvent : changeEvents ) {
					scanLog.debug("change event time = " + changeEvent.getTime());
					String componentUUID = changeEvent.getStringExtension(IComponent.ITEM_TYPE.getName());
				
					if (componentUUID != null && componentUUID.equals(streamComponent.getItemId().getUuidValue())) {
						scanLog.debug("found change event for " + componentUUID);
						String seedKind = changeEvent.getStringExtension("com.ibm.team.scm.eventCategory.stream.extension.seed.kind");
						
						scanLog.debug("seed kind =  " + seedKind);
						// Only a workspace or stream seed can be shared from. Any other seed kind,
						// or a missing one, records the component as replaced but not shared.
						if (seedKind != null && seedKind.equals("Workspace")) {
							String seedUUID = changeEvent.getStringExtension("com.ibm.team.scm.eventCategory.stream.extension.seed.id" );
							scanLog.debug("seed UUID = " + seedUUID);
							UUID uuid = UUID.valueOf(seedUUID);
							IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(uuid, null);
							IWorkspace seedWorkspace = null;
							try {
								seedWorkspace = (IWorkspace) this.repositoryItemService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
							} catch ( ItemNotFoundException e) {
								// When the seed workspace no longer exists, consider stays false
								// and the component is put in neither list.
								scanLog.warn("could not find workspace for uuid:" + uuid);
							}	
							boolean consider = false;
							if ( seedWorkspace != null ) {
							// A component already shared from the forced seed stream in this run
							// is recorded as replaced but not shared.
							if ( !isComponentSharedAlready( seedWorkspace, streamComponent )) {
									consider = true;
								} else {
									// replaced component not shared
									if (!nonSharedReplacedComponents.contains(streamComponent) ) {
										nonSharedReplacedComponents.add(streamComponent);
									}			
								}
							}
							if (consider) {
							scanLog.debug("seed is for workspace " + seedWorkspace.getName() + ", uuid = " + seedUUID);
				
							// A seed that is a plain workspace, or a stream without a scan
							// configuration or sync workspace, is skipped without being recorded
							// in either list.
							if (seedWorkspace.isStream() ) {
								scanLog.debug("workspace  " + seedWorkspace.getName() + " is a stream");
								IScanConfiguration seedConfiguration = scdQueryService.queryScanConfiguration( seedWorkspace );
								IWorkspaceHandle seedSyncWorkspace = null;
								if ( seedConfiguration != null ) {
									scanLog.debug("Stream " + seedWorkspace.getName() + " has a scan configuration");
									seedSyncWorkspace = seedConfiguration.getSyncWorkspace();
								} 
								if (seedSyncWorkspace != null) {
									updateWorkspacesAndResources( scanInfo, streamComponent, seedWorkspace, seedConfiguration );						
								}																													

							}
						}
						}
						else { /* seed is not a workspace */
							if ( !nonSharedReplacedComponents.contains(streamComponent)) {
								nonSharedReplacedComponents.add(streamComponent);
							}											
						}
						/* only the most recent matching change event is used */
						break;
					}
				}			
			} else {
				scanLog.log(  NLS.bind(Messages.getCommonString("ScanService.SHARING_EXCLUDED_COMPONENT"),  scanInfo.getExcludedComponentName(streamComponent)) );
			}
		}	
	}
	scanLog.debug("ResourceSharingUtil.updateShare-");
}
	/**
	 * Share a component from the seed stream's sync and scan workspaces and
	 * update the stream's resources for it
	 * 
	 * @param scanInfo Scan information
	 * @param componentHandle the component to share
	 * @param seedStream the stream the component is shared from
	 * @param seedScanConfiguraton scan configuration of the seed stream
	 * @throws TeamRepositoryException
	 */
	
	private void updateWorkspacesAndResources(  ScanInfo scanInfo, 
										    IComponentHandle componentHandle,
										    IWorkspace seedStream,
										    IScanConfiguration seedScanConfiguraton) throws TeamRepositoryException {
		// seedScanConfiguraton must be non-null, because both of its workspaces are read below.
		// Callers ensure it has a sync workspace.
		IScanLog scanLog = scanInfo.getScanLog();
		scanLog.debug("ResourceSharingUtil.updateWorkspacesAndResources+");
		IWorkspace syncWorkspace = scanInfo.getScanWorkspaces().getSyncWorkspace();
		IWorkspace scanWorkspace = scanInfo.getScanWorkspaces().getScanWorkspace();

		IWorkspaceHandle seedSyncWorkspace = seedScanConfiguraton.getSyncWorkspace();
		IWorkspaceHandle seedScanWorkspace = seedScanConfiguraton.getScanWorkspace();
		
		IComponent component = (IComponent) repositoryItemService.fetchItem(componentHandle, IRepositoryItemService.COMPLETE);		

		// Gates the stream directory update, so resources are copied only when the sync workspace
		// step succeeded.
		boolean shareSCD = false;
		try {
			/* replace component in the sync workspace */
			scanLog.debug("Replacing component " + component.getName() + " in sync workspace" );
			 // The component is replaced in the sync workspace first. If the sync workspace lacks
			 // the component, the outer catch adds it instead.
			 scmService.replaceComponent(
																	syncWorkspace, 
																	componentHandle, 
																	seedSyncWorkspace, 
																	false, true, null, null, null);
			 // The scan workspace is updated only when the seed has one. Here too, a component
			 // missing from the scan workspace is added rather than replaced.
			 if (seedScanWorkspace != null) {
				 try {
					 scanLog.debug("Replacing component " + component.getName() + " in scan workspace" );
						scmService.replaceComponent(
								scanWorkspace, 
								  componentHandle, 
								   seedScanWorkspace, 
								   false, true, null, null, null
								   );	
				 } catch (ComponentNotInWorkspaceException e) {
					 scanLog.debug("Adding component " + component.getName() + " in scan workspace" );
					 scmService.addComponentFromWorkspace(
							 	scanWorkspace, 
							    componentHandle,
							    seedScanWorkspace, 
							    false, 
							    null, 
							    null, 
							    null
					 );	
				 }	
			 }
			 /* If we get here then the components have been replaced */
			 shareSCD = true;
			 // Recorded as shared only after both workspaces were updated.
			 sharedComponents.add(componentHandle.getItemId());
			
		} catch (ComponentNotInWorkspaceException e) {
			/* component does not exist in the workspace so add it */
			try {
				scanLog.debug("Adding component " + component.getName() + " in sync workspace" );
				scmService.addComponentFromWorkspace(
													syncWorkspace, 
													componentHandle, 
													seedSyncWorkspace, 
													false, 
													null, 
													null, 
													null
				);
				// On the add path the scan workspace is never updated; only the sync workspace
				// gets the component.
				sharedComponents.add(componentHandle.getItemId());
				shareSCD = true;
			} catch (TeamRepositoryException addException) {
				scanLog.warn("Failed to replace and add Component: " + component.getName() + " from Stream: "
						       + seedStream.getName() + " in Stream: " + syncWorkspace.getName(), e);
				scanInfo.setWarningsIssued(true);		
			} catch (Exception addFailure) {
				scanLog.warn("cannot add component", addFailure);
				scanInfo.setWarningsIssued(true);			
			}
		} catch (Exception replaceFailure) {
			scanLog.warn("cannot replace component", replaceFailure);
			scanInfo.setWarningsIssued(true);				
		}			
		/* update ScanContainer stream directory */
			if (shareSCD) {
				scanLog.log(  NLS.bind(Messages.getCommonString("ResourceSharingUtil.SHARED_SCD"),  component.getName(), seedStream.getName() ) );
			String[] componentIds = new String[1];
			componentIds[0] = componentHandle.getItemId().getUuidValue();
			// The seed stream's id is used as the baseline id whose component directory is copied.
			updateStreamComponentsFromBaseline(scanInfo, seedStream.getItemId().getUuidValue() , componentIds); 
		}	   
		scanLog.debug("ResourceSharingUtil.updateWorkspacesAndResources-");				
	}
				
	private String[] updateStreamComponentsFromBaseline( ScanInfo scanInfo, 
			                                             String seedStreamId, 
			                                             String[] componentIds ) throws TeamRepositoryException {
		ArrayList<String> missingComponentIds = new ArrayList<String>();
		StreamHelper streamHelper = scanInfo.getStreamHelper();
		SCDBaseline seedStreamResource = new SCDBaseline(seedStreamId, jfsClientUtil, scanInfo.getScanLog());
		for (String componentId : componentIds ) {			
			// A null map means the seed has no directory for the component. The id is returned as
			// missing and the stream directory is left unchanged.
			Map<Integer, String> componentURLs = seedStreamResource.getComponentUrls(componentId);
			if ( componentURLs != null  ) {
				streamHelper.updateStreamDirectoryFromJPIs(componentId,  componentURLs, true);
			} else {
				missingComponentIds.add(componentId);			}
			}
		return missingComponentIds.toArray(new String[missingComponentIds.size()]);
	}
	
	private List<IChangeEvent> runChangeEventsForItemsQuery(int maxResults, IWorkspaceHandle streamHandle, Timestamp since)
			throws TeamRepositoryException {

		BaseChangeEventQueryModel.ChangeEventQueryModel model = BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

		IPredicate predicate = null;

		// Argument order must match the params built in getChangeEvents: stream UUID, the two
		// categories, then the optional date.
		predicate = model.item().itemId()._eq(query.newUUIDArg())
				._and(
					model.eventCategory()._in(
						new IString[] { query.newStringArg(), query.newStringArg() }));

		IPredicate sincePredicate = null;

		if (since != null) {
			// Events modified at exactly the last update time are included.
			sincePredicate = model.modified()._gtOrEq(query.newDateTimeArg());
		}

		if (sincePredicate != null) {
			predicate = predicate._and(sincePredicate);
		}

		query.filter(predicate);

		// Newest first; updateShare relies on this order to pick each component's latest event.
		query.orderByDsc(model.eventTime());

		query.setResultLimit(maxResults);

		return getChangeEvents(maxResults, streamHandle, query, since);
	}

	private static Object[] categories = {
		"com.ibm.team.scm.eventCategory.stream.component.add",
		"com.ibm.team.scm.eventCategory.stream.component.replace" };

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<IChangeEvent> getChangeEvents(int maxResults, IWorkspaceHandle streamHandle,
										       IItemQuery query,
										       Timestamp since) throws TeamRepositoryException {
		boolean hasSince = since != null;
		// One slot for the stream id, one per category, and one for the date when given. For
		// example, 2 categories with a date give 4 slots, and 3 without.
		Object[] params = new Object[categories.length + (hasSince ? 2 : 1)];

		params[0] = streamHandle.getItemId();
		int i;
		for (i = 0; i < categories.length; i++) {
			params[(i + 1)] = categories[i];
		}
		if (hasSince) {
			// After the loop, i equals categories.length, so the date takes the last slot, index
			// 3.
			params[(i + 1)] = since;
		}
	
		ArrayList<IChangeEventHandle> handles = new ArrayList<IChangeEventHandle>(maxResults);
		IItemQueryResult page = serverQueryService.queryItems(query, params);
		try {
			while (page.hasNext()) {
				handles.add((IChangeEventHandle) page.nextHandle());
			}
		} finally {
			// The result page is closed even if reading a handle fails.
			page.close();
		}

		IItem[] changevents = Utils.getItemsFromRepository(this.repositoryItemService,
				handles.toArray(new IItemHandle[handles.size()]),
				IRepositoryItemService.COMPLETE);
		// The list is fixed-size and backed by the array, so callers cannot add to it or remove
		// from it.
		return (List) Arrays.asList(changevents);
	}
	
	/**
	 * True only when the seed is the forced share seed stream and the component was already shared
	 * from it by this instance.
	 */
	private boolean isComponentSharedAlready( IWorkspace seedWorkspace, IComponentHandle component ) {
		if ( forcedShareSeedStream != null ) {
			if (forcedShareSeedStream.getItemId().equals(seedWorkspace.getItemId())) {
				if (sharedComponents.contains(component.getItemId())) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * List of UUIDs of shared components 
	 * 
	 * @return List of UUIDs
	 */
	public List<UUID> getSharedComponents() {
		// Returns the live list, so later shares on this instance show up in it.
		return sharedComponents;
	}
	
	/**
	 * List of handles of replaced components not shared
	 * 
	 * @return List of handles
	 */
	
    public List<IComponentHandle> getNonSharedReplacedComponents() {
  	// Returns the live list, filled by updateShare.
  	return nonSharedReplacedComponents;
    }
}
