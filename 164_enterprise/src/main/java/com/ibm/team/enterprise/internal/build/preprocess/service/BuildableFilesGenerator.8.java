package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.common.util.DeleteFilesUtils;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.internal.dto.ComponentChangeSetEntry;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.workitem.common.model.IWorkItem;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import org.eclipse.osgi.util.NLS;

/**
 * Generates the files which are buildable in a build workspace.
 * <p>
 * For incremental builds, it provides the files that have changed since the previous
 * successful build result that has a snapshot.
 */
@SuppressWarnings("restriction")
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {
	/** Logging */
	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);
		
	//Services
	protected IWorkspace fWorkspace;
	private IRepositoryItemService fRepositoryItemService;
	protected IServerSideVersionedContentService fServerSideVersionedContentService;
	protected IScmService fSCMService;
	private IInternalTeamBuildService fInternalTeamBuildService;
	private IQueryService fQueryService;
	
	private String fWorkspaceUUID;

	// Computed buildable files for the build and deleted files, if applicable
	protected java.util.Set<String> fChangedFileUUIDs;

	private java.util.Map<String, IVersionableHandle> fChangedFiles;

	private Set<String> fChangedFilesUUIDsToLoad;

	private Set<String> fChangedFilesUUIDsToNotLoad;

	protected java.util.Set<String> fNewFileUUIDs;

	/** 
	 * Contains the UUIDs of the deleted files and the delete file details 
	 */
	protected java.util.Map<String, IDeletedBuildableFile> fDeletedFileUUIDs;

	private Set<FAFileInfo> fFilesToLoad;

	private Map<String, Set<String>> fBuildableFileWorkItems;

	/**
	 * Contains the set of promoted component UUIDs
	 */
	private java.util.Set<String> fPromotedComponentUUIDs;

	/**
	 * Contains the set of excluded component UUIDs
	 */
	private java.util.Set<String> fExcludedComponentUUIDs;
	
	/** Parent Participant */
	private AbstractRTCBuildAgentParticipant fParentParticipant;
	
	/**
	 * Accumulates the set of buildable files which have changed in the given change sets
	 */
	protected void gatherFilesFromComponentChangeSets(Object[] fileContentStates, boolean isInstream) throws TeamRepositoryException {
		enter("gatherFilesFromComponentChangeSets");
		Object versionableState;
		for (Object fileContentState : fileContentStates) {
			versionableState = fileContentState;
			if (versionableState instanceof IChangeSetHandle) {
				gatherFilesFromChangeSet((IChangeSetHandle)versionableState, isInstream);
			} else if (versionableState instanceof ComponentChangeSetEntry) {
				ComponentChangeSetEntry state = (ComponentChangeSetEntry)versionableState;
				if (state.getChangeSets() != null) {
					// A null change set list is skipped. Elements that are neither a change set
					// handle nor a ComponentChangeSetEntry are ignored.
					gatherFilesFromChangeSets((IChangeSetHandle[]) state.getChangeSets().toArray(new IChangeSetHandle[0]), isInstream);
				}
			}
		}
		exit("gatherFilesFromComponentChangeSets");
	}

	private void gatherFilesFromChangeSets(IChangeSetHandle[] changeSetHandles, boolean isInstream) throws TeamRepositoryException {
		enter("gatherFilesFromChangeSets");
		Object changeSetHandle;
		for (Object changeSetHandle1 : changeSetHandles) {
			changeSetHandle = changeSetHandle1;
			gatherFilesFromChangeSet((IChangeSetHandle)changeSetHandle, isInstream);
		}
		exit("gatherFilesFromChangeSets");
	}

	private void gatherFilesFromChangeSet(IChangeSetHandle changeSetHandle, boolean isInstream) throws TeamRepositoryException {
		enter("gatherFilesFromChangeSet");
		
		// Determine if this change set is being ignored
		IChangeSet changeSet = (IChangeSet)fRepositoryItemService
				.fetchItem(changeSetHandle, 
						new String[]{ IChangeSet.CHANGES_PROPERTY, 
								IChangeSet.COMMENT_PROPERTY, 
								IChangeSet.COMPONENT_PROPERTY,
								IChangeSet.LAST_CHANGED_DATE_PROPERTY});
		// Promoted components are checked before excluded ones. Either match skips the whole
		// change set, including work item links and load classification.
		if (fPromotedComponentUUIDs != null && 
				fPromotedComponentUUIDs.contains(changeSet.getComponent().getItemId().getUuidValue())) {
			IComponent component = 
					(IComponent)fRepositoryItemService.fetchItem(changeSet.getComponent(),
							new String[]{IComponent.NAME_PROPERTY});
			String changeSetDetail = getChangeSetDetail(changeSet);
			
			// Changes for a promoted component are ignored
			fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_CHANGES_IGNORED, 
					new Object[] {changeSetDetail, component.getName(), component.getName()}));
			return;
		}
		
		if (fExcludedComponentUUIDs != null &&
				fExcludedComponentUUIDs.contains(changeSet.getComponent().getItemId().getUuidValue())) {
			IComponent component = 
					(IComponent)fRepositoryItemService.fetchItem(changeSet.getComponent(),
							new String[]{IComponent.NAME_PROPERTY});
			String changeSetDetail = getChangeSetDetail(changeSet);
			
			// Changes for an excluded component are ignored
			fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_CHANGES_IGNORED_FOR_EXCLUDED_COMPONENTS, 
					new Object[] {changeSetDetail, component.getName(), component.getName()}));
			return;
		}
		
		
		// Let's retrieve any associated Work items
		// Set up a unique set of work items
		Set<String> workItems = new HashSet<String>();
		// Get any change set link summaries
		IChangeSetLinkSummary[] cSets = fSCMService.getChangeSetLinkSummaries(new IChangeSet[]{changeSet}, null, null);
		// Loop through the link summaries
		for (IChangeSetLinkSummary cSet : cSets) {
			// Get a List of links for the change set link summary
			List<ILinkHandle> linkList = cSet.getLinks();
			// Create an array of ILinkHandle objects
			ILinkHandle[] linkHandles = new ILinkHandle[linkList.size()];
			// Fetch the items for the ILinkHandle objects
			IItem[] results = fRepositoryItemService.fetchItems(
					linkList.toArray(linkHandles), IRepositoryItemService.COMPLETE);
			// Loop through the resultant array of objects. These objects should always be ILink objects
			for (IItem aux : results) {
				ILink link = (ILink) aux;
				// Check if the link type is a change set link
				if (link.getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) { //$NON-NLS-1$
					// Only item references can lead to a work item
					if (link.getTargetRef().isItemReference()) {
						// Obtain the item handle object from the item reference. In this case we are expecting a IWorkItemHandle
						IItemHandle itemHandle = (IItemHandle) link.getTargetRef().resolve();
						// If the item handle is null, we will skip over finding the work item
						if (itemHandle != null)
							try {
								// Fetch the item information for the IWorkItemHandle object. Only request a value for the ID
								IWorkItem workItem = (IWorkItem) fRepositoryItemService.fetchItem(itemHandle, 
										new String[]{IWorkItem.ID_PROPERTY});
								// The work item may not be resolvable
								if (workItem != null) {
									// This is the work item URI
									String href = Location.namedLocation(workItem, 
											fParentParticipant.getPublicRepositoryURL().toString()).toAbsoluteUri().toString();
									// Record the work item URI and id number
									workItems.add(href);
									// Both the absolute work item URI and its numeric id go into
									// the same set. For example, id 42 adds its URI and "42".
									workItems.add(String.valueOf(workItem.getId()));
								}
							} catch (ItemNotFoundException ie) {// Ignore the invalid item handle
							}
					}
				}
			}
		}

		// Create configuration utility to walk directory structure
		IConfigurationUtility configuration = 
				new ConfigurationUtility(changeSet.getComponent(), fSCMService, 
						fServerSideVersionedContentService, fWorkspace);
		List<IChange> changes = changeSet.changes();
		// iterate through each change obtained from the change set
		for (IChange change : changes) {
			// Get the versionable
			IVersionableHandle changedItemHandle = change.item();
			// Changes without an item are skipped. Only file items are processed, so folder
			// changes never reach the buildable sets.
			if (changedItemHandle != null) {
				IVersionable changedFile = fetchVersionable(configuration, changedItemHandle);
				if (changedFile instanceof IFileItem) {
					logger.debug("changed file is " + changedFile.getName() + " UUID = " + changedFile.getItemId().getUuidValue());  //$NON-NLS-1$//$NON-NLS-2$
					// When isInstream is set the change is read in reverse, so its after state
					// serves as the "before" and its before state as the "after". A null
					// beforeState then marks a file as new and a null afterState marks it as
					// deleted, both relative to that direction.
					IVersionableHandle beforeState = isInstream ? change.afterState() : change.beforeState();
					IVersionableHandle afterState = isInstream ? change.beforeState() : change.afterState();
					//
					// add to list of files buildable files only if the files are not marked to be ignored for build
					//
					Map<String, String> userProps = changedFile.getUserProperties();
					boolean markedToBeIgnored = false;
					// Only the value "true", in any letter case, marks the file as ignored. A
					// present but false value leaves it buildable.
					if (userProps.containsKey("team.enterprise.build.changes.ignoreForDependencyBuild") &&
							Boolean.parseBoolean(userProps.get("team.enterprise.build.changes.ignoreForDependencyBuild"))) {
						fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_CHANGE_IGNORED, changedFile.getName()));
						markedToBeIgnored = true;
					}
					// Load classification runs for every file change, even ignored or repeated
					// ones. A file whose alwaysload property is missing, "false" or not "true" in
					// any letter case goes to the not-load set. A file can end up in both sets if
					// its changes disagree.
					if (changedFile.getUserProperties().containsKey("team.enterprise.build.alwaysload")) {
						if (Boolean.parseBoolean((String) changedFile.getUserProperties().get("team.enterprise.build.alwaysload"))) {
							fChangedFilesUUIDsToLoad.add(((IFileItem)changedFile).getItemId().getUuidValue());
						} else {
							fChangedFilesUUIDsToNotLoad.add(((IFileItem)changedFile).getItemId().getUuidValue());
						}
					} else {
						fChangedFilesUUIDsToNotLoad.add(((IFileItem)changedFile).getItemId().getUuidValue());
					}
					
					// Build map of changed buildableFileUUIDs to work items ids
					if (!markedToBeIgnored && workItems.size() > 0) {
						// Work items are linked only when this change produced the version the
						// file is in now, that is when the after state equals the file's current
						// state. Every file in this change set shares the same workItems set
						// instance, and a later matching change set replaces the entry.
						if (afterState != null && afterState.getStateId().getUuidValue().equals(changedFile.getStateId().getUuidValue())) {
							fBuildableFileWorkItems.put(changedFile.getItemId().getUuidValue(), workItems);
						}
					}
					
					// Only the first non-ignored change to a file records it as changed, new or
					// deleted. Later change sets for the same file UUID are skipped here. A file
					// marked to be ignored is never added, so a later change set can still add it.
					if (! fChangedFileUUIDs.contains(changedItemHandle.getItemId().getUuidValue())) {						
						if ( ! markedToBeIgnored ) {
							fChangedFileUUIDs.add(changedItemHandle.getItemId().getUuidValue());
							fChangedFiles.put(changedFile.getItemId().getUuidValue(), changedFile);
							
							if (beforeState == null) {
								fNewFileUUIDs.add(changedItemHandle.getItemId().getUuidValue());
							}
							
							// Deletion tracking is turned off when fDeletedFileUUIDs is null.
							if (afterState == null && fDeletedFileUUIDs != null) {
								IVersionable beforeFile = changedFile;
								if (beforeState != null) {
									try {
										// If the before state cannot be fetched, the name of the
										// current file version is used for the deleted entry.
										beforeFile = fSCMService.fetchState(beforeState, new String[]{IVersionable.NAME_PROPERTY}, null);
									} catch (Exception ex) {}
								}
								// The deleted-file key is the file item UUID, the same key used in
								// fChangedFileUUIDs.
								String versionedPath = changedItemHandle.getItemId().getUuidValue();
								fDeletedFileUUIDs.put(versionedPath, DeleteFilesUtils.createDeletedBuildableFile(
										versionedPath, beforeFile.getName()));
								logger.debug("Detect deleted: " + beforeFile.getName() + " - " + changedFile.getItemId());  //$NON-NLS-1$//$NON-NLS-2$
							}
						}

						// File info is gathered only for personal dependency builds without full
						// minimum load. It runs for the first change to each file even when that
						// file is marked to be ignored.
						if ( fIsPersonalDependencyBuild && (!fIsFullMinimumLoad) ) {
							FAFileInfo fi = gatherFileInfo(changedFile, configuration);
							if (fi.hasSourceResourceDefinition()) {
								fFilesToLoad.add(fi);
							}
						}
					}
				}
			}
		}
		exit("gatherFilesFromChangeSet");
	}

	private String getChangeSetDetail(IChangeSet changeSet) {
		String comment = changeSet.getComment();
		if (comment == null || comment.length() == 0) {
			comment = Messages.BuildableFilesGenerator_NO_COMMENT;
		}
		// Gives "comment-date", with a fixed placeholder comment when the change set has none.
		return comment + '-' + DateFormat.getDateTimeInstance().format(changeSet.getLastChangeDate());
	}

	/***
	 * Gather source file <-> target mapping
	 */
	private FAFileInfo gatherFileInfo(IVersionable file, IConfigurationUtility configurationUtility) throws TeamRepositoryException {
		enter("gatherFileInfo - " + file.getName()); //$NON-NLS-1$

		FAFileInfo fi = new FAFileInfo();
		
		IFileItem fileItem = (IFileItem)file;
		IFolderHandle parentHandle = fileItem.getParent();
		// A file without a parent folder gets an info object with no UUIDs, definitions or path
		// set.
		if (parentHandle == null) {
			return fi;
		}
		IFolder parent = (IFolder)fetchVersionable(configurationUtility, parentHandle);
		Object[] projAndPath = configurationUtility.getProjectAndPath(fileItem);
		IFolder project = (IFolder)projAndPath[0];
		String pathinproj = (String)projAndPath[1];
		
		String fileUUID = file.getItemId().getUuidValue();
		fi.setFileUUID(fileUUID);
		String fileStateUUID = file.getStateId().getUuidValue();
		fi.setFileStateUUID(fileStateUUID);
		
		String dataSetDefUUID = (String)parent.getUserProperties().
				get("team.enterprise.resource.definition");
		// A resource definition on the parent folder takes precedence. Only without it are the
		// source, object and resource definitions read from the project folder.
		if (dataSetDefUUID != null) {
			fi.setDataSetDefinitionUUID(dataSetDefUUID);			
		} else {
			fi.setSourceLibDefinitionUUID((String)project.getUserProperties().
					get("team.enterprise.source.library"));
			fi.setObjectLibDefinitionUUID((String)project.getUserProperties().
					get("team.enterprise.object.library"));
			fi.setDataSetDefinitionUUID((String)project.getUserProperties().
					get("team.enterprise.resource.definition"));	
		}
		
		IComponent component = (IComponent)fRepositoryItemService.
				fetchItem(configurationUtility.getComponentHandle(), new String[]{IComponent.NAME_PROPERTY});
		fi.setComponentName(component.getName());
		// For example, project "P" with in-project path "src/a.cbl" gives "P/src/a.cbl".
		fi.setFilePath(project.getName()+"/"+pathinproj); //$NON-NLS-1$
		
		exit("gatherFileInfo");
		return fi;
	}

	/**
	 * Returns the snapshot from the contribution
	 */
	private IBaselineSetHandle getSnapshot(IBuildResultContribution[] contributions) {
		// Only the first contribution is used as the snapshot. An empty array means no snapshot.
		if (contributions.length > 0) {
			return (IBaselineSetHandle) contributions[0].getExtendedContribution();
		} else {
			return null;
		}
	}



	private boolean fHaveFetchedPreviousResult = false;
	private IBuildResult fPreviousBuildResult = null;
	private IBaselineSetHandle fPreviousSnapshotHandle = null;
	
	/***
	 * 
	 * @return IBuildResult and IBaselineHandle.  The current Team Build result may not have a snapshot, so we'll have to walk
	 *         backward to look for a prior result that (1) completed successfully and (2) has a snapshot result.
	 */
	private Object[] fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(IBuildResult buildResult) throws IllegalArgumentException, TeamRepositoryException {
		enter("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle"); //$NON-NLS-1$

		// The search runs only once per generator. Later calls return the cached pair and ignore
		// their buildResult argument. When nothing was found, or the stream differed, the cached
		// values stay null and later calls return {null, null}.
		if (fHaveFetchedPreviousResult == false) {
			fHaveFetchedPreviousResult = true;
			// Each pass looks for the newest completed, non-ERROR result that started before the
			// current one. It then uses that result as the starting point for the next pass. The
			// loop ends only by returning or when the query finds nothing earlier.
			bottomOfLoop: while (true) {
				//
				//  Build the ItemQuery to query IBuildResult items
				//     where buildDefinition == parm
				//       and startTime < parm and status != parm and state == parm
				// Set the order by descending IBuildResult.START_TIME
				// Set result limit to 1, since we only need a single result
				//
				IBaseBuildResultQueryModel.IBuildResultQueryModel root = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
	
				IPredicate predicate1 = root.buildDefinition()._eq(query.newItemHandleArg());
				IPredicate predicate2 = root.buildStartTime()._lt(query.newLongArg());
				IPredicate predicate3 = root.buildStatus()._notEq(query.newStringArg());
				IPredicate predicate4 = root.buildState()._eq(query.newStringArg()); 
				
				

				query.filter(predicate1._and(predicate2)._and(predicate3)._and(predicate4));
				query.orderByDsc(root.buildStartTime());
				query.setResultLimit(1);
	
				 
				// The argument order must match the order in which the predicate args were
				// created: definition handle, start time, excluded status, required state.
				IItemQueryPage queryResultPage = fQueryService.queryItems(query,
																	new Object[]{buildResult.getBuildDefinition(),
								 									 			 buildResult.getBuildStartTime(),
								 									 			 BuildStatus.ERROR.toString(),
								 									 			 BuildState.COMPLETED.toString()}, 
								 									 1);
				 
				// The returned array holds at most one result
				IItemHandle[] itemResults = queryResultPage.handlesAsArray();
				// An empty page means no earlier qualifying result exists.
				if (itemResults.length > 0) {
					//
					// Prepare to walk backwards through successful builds that have snapshots
					//
					// Get the build result - we'll use this build result as the input to the
					// next iteration, in hopes of finding yet another build result prior to it.
					//
					buildResult = (IBuildResult) fRepositoryItemService.fetchItem(itemResults[0], 
							new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, 
								          IBuildResult.PROPERTY_BUILD_DEFINITION, 
								          IBuildResult.PROPERTY_BUILD_START_TIME, 
								          IBuildResult.PROPERTY_BUILD_REQUESTS});
					//
					// Get the snapshot for this build result
					//
					IBuildResultContribution[] buildResultContributions = fInternalTeamBuildService
						.getBuildResultContributions(buildResult, new String[] { "buildSnapshot" });
					IBaselineSetHandle buildSnapshotHandle = getSnapshot(buildResultContributions);
					//
					// A prior result with a snapshot is used only if it is not a preview build
					// and its workspace flows to the same stream as the current one.
					// Preview builds are skipped and the walk continues backwards.
					//
					if (buildSnapshotHandle != null) {
						Properties propertiesFromOldSnapshot = gatherPropertiesFromBuildResult(buildResult);
						// Missing properties, or a missing or non-"true" flag, count as not a
						// preview build.
						boolean previewBuild = (propertiesFromOldSnapshot != null) && Boolean.parseBoolean(propertiesFromOldSnapshot.getProperty("team.enterprise.build.dependency.previewBuild"));
						if (! previewBuild) {
							//
							// A previous result on a different stream gives no files
							//
							if (! isWorkspaceFlowingToSameStream(buildResult, propertiesFromOldSnapshot)) {
								exit("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(1) - null");
								return new Object[2];
							}
							
							
							//
							// Cache away the build result and snapshot handle in case we're asked again,
							// then return to the caller
							//
							fPreviousBuildResult = buildResult;
							fPreviousSnapshotHandle = buildSnapshotHandle;
							exit("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(2)");
							return new Object [] {fPreviousBuildResult, fPreviousSnapshotHandle};
						}
					}
					
					// This result has no snapshot or is a preview build.
					// Continue looking backwards in hopes of finding a prior result that has a snapshot.
				} else {
					// A prior result with a snapshot was not found, so we can leave now.
					break bottomOfLoop;
				}
			}
			// Nothing found, so return nothing
			exit("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(3) - null");
			return new Object[2];
		} else {
			exit("fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(4)");
			return new Object[] {fPreviousBuildResult, fPreviousSnapshotHandle};
		}
	}

	private IBuildResult fetchLastTeamBuildResult(IBuildResult buildResult) throws IllegalArgumentException, TeamRepositoryException {
		enter("fetchLastTeamBuildResult"); //$NON-NLS-1$
	
		//
		//  Build the ItemQuery to query IBuildResult items
		//     where buildDefinition == parm
		//       and startTime < parm and not personal build and state == parm
		// Set the order by descending IBuildResult.START_TIME
		// Set result limit to 1, since we only need a single result
		//
		IBaseBuildResultQueryModel.IBuildResultQueryModel root = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
	
		IPredicate predicate1 = root.buildDefinition()._eq(query.newItemHandleArg());
		IPredicate predicate2 = root.buildStartTime()._lt(query.newLongArg());
		// Unlike the snapshot search, this query leaves out personal builds and does not filter on
		// status. A failed result can therefore be returned, and its status is fetched so the
		// caller can inspect it.
		IPredicate predicate3 = root.personalBuild()._isFalse();
		IPredicate predicate4 = root.buildState()._eq(query.newStringArg()); 
		
		

		query.filter(predicate1._and(predicate2)._and(predicate3)._and(predicate4));
		query.orderByDsc(root.buildStartTime());
		query.setResultLimit(1);
	
		 
		IItemQueryPage queryResultPage = fQueryService.queryItems(query,
															new Object[]{buildResult.getBuildDefinition(),
						 									 			 buildResult.getBuildStartTime(),
						 									 			 BuildState.COMPLETED.toString()}, 
						 									 1);
		 
		IItemHandle[] itemResults = queryResultPage.handlesAsArray();
		if (itemResults.length > 0) {
			//
			// Fetch the previous build result
			//
			buildResult = (IBuildResult) fRepositoryItemService.fetchItem(itemResults[0], 
					new String[] {IBuildResult.PROPERTY_BUILD_RESULT_CONTRIBUTIONS, 
						          IBuildResult.PROPERTY_BUILD_STATUS,
						          IBuildResult.PROPERTY_LABEL});
			exit("fetchLastTeamBuildResult(1)");
			return buildResult;
		}
		exit("fetchLastTeamBuildResult(2) - null");
		return null;
	}

	private boolean isWorkspaceFlowingToSameStream(IBuildResult previousResult, Properties propertiesFromOldSnapshot) throws TeamRepositoryException {
		enter("isWorkspaceFlowingToSameStream");
		
		gatherPropertiesFromBuildResult(previousResult);
		// A previous result without properties is treated as being on the same stream.
		if (propertiesFromOldSnapshot != null) {
			String oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty("team.enterprise.scm.workspaceUUID");
			if (oldWorkspaceUUID == null) {
				// Falls back to the older property key when the newer one is absent.
				oldWorkspaceUUID = propertiesFromOldSnapshot.getProperty("teamz.scm.workspaceUUID");
			}
			// The same workspace as before counts as the same stream without any further lookup.
			// fWorkspaceUUID must be set before this runs.
			if (! fWorkspaceUUID.equals(oldWorkspaceUUID)) {
				IWorkspaceHandle oldWorkspaceHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(oldWorkspaceUUID), null);
				IWorkspace oldWorkspaceStream = null;
				try {
					oldWorkspaceStream = Utils.getWorkspaceStream(oldWorkspaceHandle, fRepositoryItemService);
				}
				catch(ItemNotFoundException ex) {
					// Workspace from the previous build result has been deleted
					fBuildLog.println(Messages.BuildableFilesGenerator_WORKSPACE_IN_PREVIOUS_RESULT_DELETED);
					exit("isWorkspaceFlowingToSameStream - false (old workspace no longer exists");
					return false;
				}
				IWorkspace currentWorkspaceStream = Utils.getWorkspaceStream(fWorkspace, fRepositoryItemService);
				// If either stream cannot be determined, the workspaces are treated as flowing to
				// the same stream.
				if (oldWorkspaceStream != null && currentWorkspaceStream != null) {
					if (! oldWorkspaceStream.getItemId().getUuidValue().equals(currentWorkspaceStream.getItemId().getUuidValue())) {
						fBuildLog.println(Messages.BuildableFilesGenerator_DIFFERENT_STREAM);
						exit("isWorkspaceFlowingToSameStream - false"); 
						return false;
					}
				}
			}
		}
		exit("isWorkspaceFlowingToSameStream - true");
		return true;
	}
}
