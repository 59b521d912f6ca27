package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.promotion.common.build.ComponentListPropertyParser;
import com.ibm.team.enterprise.promotion.common.build.IComponentListProperty;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.eclipse.osgi.util.NLS;

public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

	/**
	 * The workspace in which the build is running.
	 */
	protected IWorkspace fWorkspace;

	/**
	 * Used to fetch component names for error messages and the baselines of the previous snapshot.
	 */
	private IRepositoryItemService fRepositoryItemService;

	protected IServerSideVersionedContentService fServerSideVersionedContentService;
	protected IScmService fSCMService;

	/** prefix used in the RESOURCE line, containing specification file. */
	protected String fPrefix;

	/**
	 * Map of UUIDs of buildable language definitions. Maps the language definition
	 * UUID to itself.
	 */
	protected Map<String, String> fLangDefUUIDs;

	/** <code>true</code> if this is a changes-only build. */
	protected boolean fIsBuildChangesOnly;
	
	/** <code>true</code> if this is a preview build. */
	private boolean fIsPreviewBuild;

	/** UUIDs of files changed, added, deleted in this changes-only build. */
	protected Set<String> fChangedFileUUIDs;
	
	/** UUIDS of files changed added, deleted in preview build*/
	private Map<String, IVersionableHandle> fChangedFiles;
	
	/** UUIDs of files changed in this changes-only build that need to be loaded.*/
	private Set<String> fChangedFilesUUIDsToLoad;
	
	/** UUIDs of files changed in this changes-only build that should not be loaded.*/
	private Set<String> fChangedFilesUUIDsToNotLoad;

	/** UUIDs of files added in this changes-only build. */
	protected Set<String> fNewFileUUIDs;

	/** UUIDs of files deleted in this changes-only build */
	protected Map<String, IDeletedBuildableFile> fDeletedFileUUIDs;
	
	/** Files to be loaded.*/
	private Set<FAFileInfo> fFilesToLoad;
	
	/** Map of work items that are associated with buildable files. */
	private Map<String, Set<String>> fBuildableFileWorkItems;

	/** The information about the components. */
	protected BuildComponents fBuildComponents;
	
	/** Set of promoted component UUIDs. Used when running a promotion build */
	private Set<String> fPromotedComponentUUIDs;
	
	/**
	 * UUIDs of components listed in team.enterprise.build.excludedComponents; null when none are
	 * listed.
	 */
	private Set<String> fExcludedComponentUUIDs;

	/** buildable files utility */
	protected IBuildableFilesUtil fBuildableFilesUtil;

	private static String objectLibrarySuffix = null;
	
	/**
	 * When true, the team.enterprise.build.alwaysload property is not honoured.
	 */
	private boolean fIgnoreAlwaysLoadFiles;
	private boolean fIsConsiderOnlyOutgoingChangesetsInPersonalBuild;
	private IBaselineSetHandle fPreviousSnapshotHandle = null;
	
	private void processFolder(IConfigurationUtility config, IVersionable folder, List<BuildableFile> bfiles,
			boolean isProject, IVersionable parentFolder, Map<String, String> resourceProperties,
			Set<UUID> nonzOSSrcFolders)
			throws Exception {
		enter("processFolder - " + folder.getName());
		
		Map<String, IVersionableHandle> childrenMap = config.childEntries((IFolderHandle) folder);
		List<IVersionable> children = fetchVersionables(config, new ArrayList<IVersionableHandle>(childrenMap.values()));

		processSubFolders(config, folder, children, bfiles, isProject, parentFolder, resourceProperties,
				nonzOSSrcFolders);
		
		exit("processFolder");
	}


	private void processSubFolders(IConfigurationUtility config, IVersionable folder, List<IVersionable> children,
			List<BuildableFile> bfiles, boolean isProject, IVersionable parentFolder,
			Map<String, String> resourceProperties, Set<UUID> nonzOSSrcFolders)
			throws Exception {
		enter("processSubFolders - " + folder.getName());

		for (IVersionable v : children) {
			if (v instanceof IFolderHandle) {
				String dataSetUUID;
				dataSetUUID = (String) v.getUserProperties().get("team.enterprise.resource.definition"); //$NON-NLS-1$
				// verifyResourceDefinitionPlatform throws when the id is null or empty, so the
				// length check must come first. A definition whose platform does not match the
				// build clears the key just as a missing one does.
				if (dataSetUUID != null && dataSetUUID.length() > 0
					&& verifyResourceDefinitionPlatform(dataSetUUID, v, folder, config.getComponentHandle())) {
					String dataSetUUIDStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(dataSetUUID));
	
					String dataSetUUIDDefName = getResourceSysDefName(dataSetUUID);
	
					/* keep track of the resource definitions associated with the folders */
					fBuildComponents.getResourceDefStateIDs().put(dataSetUUID, dataSetUUIDStateId); //    $NON-NLS-1$
					fBuildComponents.getResourceDefNames().put(dataSetUUID, dataSetUUIDDefName); //            $NON-NLS-1$
					
					resourceProperties.put("team.enterprise.resource.definition", dataSetUUID); //    $NON-NLS-1$
				} else {
					// resourceProperties is one map shared by the whole recursion. Each subfolder
					// sets or clears the resource definition key before descending, so a folder
					// without its own definition does not inherit its sibling's.
					resourceProperties.remove("team.enterprise.resource.definition"); //        $NON-NLS-1$	
				}
				processFolder(config, v, bfiles, false, folder, resourceProperties, nonzOSSrcFolders);
			} else if (v instanceof IFileItemHandle) {
				// processFile reads parent.name as the parent name for the BuildableFile and its
				// log messages, so it has to be set before the call.
				resourceProperties.put("parent.name", folder.getName()); //$NON-NLS-1$
				processFile(v, config, bfiles, resourceProperties, false, nonzOSSrcFolders);
			}
		}
		
		exit("processSubFolders");
	}

	protected void processFile(IVersionable v, IConfigurationUtility config, List<BuildableFile> bfiles,
			Map<String, String> resourceProperties, boolean buildableSubset, Set<UUID> nonzOSSrcFolders)
			throws Exception {
		enter("processFile - " + v.getName());
		checkAbandoned();

		 //check to see if the file has the always load property set
		if (!fIgnoreAlwaysLoadFiles && v.getUserProperties().containsKey("team.enterprise.build.alwaysload")
				&& Boolean.parseBoolean((String) v.getUserProperties().get("team.enterprise.build.alwaysload"))){
			FAFileInfo fi = gatherFileInfo(v, config);
			if (fi.hasSourceResourceDefinition()){
				fFilesToLoad.add(fi);
			}
		}

		String languageDefUUID = getLanguageDefinitionUuid(v);
		// verifyLanguageDefinitionPlatform throws when the definition cannot be found, so an
		// unknown id stops processing instead of skipping the file. A platform mismatch returns
		// false, and the file is then neither built nor logged.
		if (languageDefUUID != null
			&& verifyLanguageDefinitionPlatform(languageDefUUID, v, config.getComponentHandle())) {

					ILanguageDefinition langDef = getLanguageDefinition(languageDefUUID);
					if (langDef != null) {
						boolean isLanguageDefinitionSelected = isLanguageDefinitionSelected(languageDefUUID);
						if (isLanguageDefinitionSelected) {
							String langDefName = langDef.getName();
							fBuildComponents.getLangDefStateIDs().put(languageDefUUID,
									getLanguageDefinitionStateId(languageDefUUID));
							fBuildComponents.getLangDefNames().put(languageDefUUID, langDefName);
						}
						// A file becomes buildable only when its language definition has at least
						// one translator and is selected. State ids and names are recorded for
						// every selected definition, even one without translators.
						if (langDef.getTranslators() != null && langDef.getTranslators().size() > 0
								&& isLanguageDefinitionSelected) {
							
							IResourceDefinition srcLib = null, dataSet = null;

							BuildableFile bfile;

							/*
							 * default the prefix to the build's prefix
							 */
							String prefix = fPrefix;
							/*
							 * in a personal dependency build, unchanged files use the team prefix,
							 * unless a full minimum load is done or no snapshot comparison took place.
							 */
							if (fIsPersonalDependencyBuild && !fIsFullMinimumLoad && !fNoSnapshotComparison
									&& !fChangedFileUUIDs.contains(v.getItemId().getUuidValue())) {

								prefix = fBuildProperties.get("team.enterprise.scm.resourceTeamPrefix"); //$NON-NLS-1$
							}
						
							/*
							 * a parent folder is entity with which a resource definition is associated. This
							 * information is needed for logging purposes
							 */
							String parentName = (resourceProperties.get("parent.name"));        //$NON-NLS-1$

							String uuid;

							// uuid first holds the source library id, which is also passed to
							// getEffectiveObjectLibUUID, and is then reused for the data set id.
							uuid = resourceProperties.get("team.enterprise.source.library"); //$NON-NLS-1$
														
							if (uuid != null) {

								srcLib = fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuid));
							}

							ArrayList<IResourceDefinition> objLibs = getEffectiveObjectLibUUID(langDef,
									resourceProperties.get("team.enterprise.object.library"), uuid); //$NON-NLS-1$

							uuid = resourceProperties.get("team.enterprise.resource.definition"); //$NON-NLS-1$
							if (uuid != null) {

								dataSet = fSystemDefinitionService.getResourceDefinition(UUID.valueOf(uuid));
							}

							/*
							 * if no data set was associated with the file or its folder, use the source
							 * and object libraries.
							 */
							if (dataSet == null) {
								// On platforms other than z/OS, a file without a data set falls
								// through to the source and object libraries.
								if (fPlatform != null && fPlatform == ISystemDefinition.Platform.zos) {
									/*
									 * determine if folder is not a .zFolder
									 */

									IFolderHandle folderHandle = v.getParent();

									
									// nonzOSSrcFolders caches parent folders already found to lie
									// outside the z/OS source tree, so later files in the same
									// folder return here without fetching the folder or logging
									// the message again.
									if (folderHandle != null &&
											nonzOSSrcFolders.contains(folderHandle.getItemId()))
									{
										/*
										 * we already handled that we are not in a .zFolder
										 * Don't output or process further
										 */
										return;
									}

									IFolder folder = (IFolder) config.fetchCompleteItem(folderHandle);

									boolean isPartOfzOSSrc = isPartOfzOSsrc(folder, config);
									
									// Inside the z/OS source tree a file with a language
									// definition but no data set definition is an error that
									// aborts processing. Outside it, the folder is recorded and
									// the file is skipped with a log message.
									if (isPartOfzOSSrc) {
										IVersionable project = config.getProject(folder);
										IComponent component = (IComponent) fRepositoryItemService.fetchItem(config.getComponentHandle(), new String[] {IComponent.NAME_PROPERTY});
										throw new TeamRepositoryException(
												NLS.bind(Messages.BuildableFilesGenerator_NO_DSD_FOR_FOLDER_WITH_DETAILS,
														new String[] {folder.getName(), project.getName(), component.getName()}));
									}else{
											nonzOSSrcFolders.add(folder.getItemId());
										
										fBuildLog.println(
												NLS.bind(Messages.BuildableFilesGenerator_NOT_ZFOLDER, folder.getName()));
										return;	// element is not part of a z folder structure
									}
								}

								// Space-separated fully qualified object library names; with two
								// object libraries A and B this gives "A B". They always use the
								// build's prefix fPrefix, even when the source library uses the
								// team prefix.
								String objLibString = "";
								for (IResourceDefinition objLib : objLibs)
								{
									if (objLibString.length() != 0)
									{
										objLibString += " ";
									}
									objLibString += fBuildableFilesUtil.getFullyQualifiedResourceName(objLib, fPrefix);
								}


								bfile = new BuildableFile(v.getName(),v.getItemId().getUuidValue(),
										fBuildableFilesUtil.getFullyQualifiedResourceName(srcLib, prefix),
										objLibString, parentName);

								// The field is static and is set only once, from the first object
								// library of the first file that has one, and every later call
								// keeps that value.
								if (objectLibrarySuffix == null) {
									if (objLibs.size() > 0 && objLibs.get(0) != null) {
										objectLibrarySuffix = objLibs.get(0).getResourceName();
									}
								}

							} else
							{
								bfile = new BuildableFile(v.getName(), v.getItemId().getUuidValue(),
										fBuildableFilesUtil.getFullyQualifiedResourceName(dataSet, prefix), parentName);
							}

							bfile.setVersionable(v);
							bfile.setLanguageDefinition(langDef);
							bfile.setComponentHandle(config.getComponentHandle());
							bfile.setPrefix(prefix);

							bfiles.add(bfile);

							// The map serves as a set: key and value are the same UUID.
							fLangDefUUIDs.put(languageDefUUID, languageDefUUID);
						}
					} else {
						// Reached only when getLanguageDefinition returns null for an id that
						// verifyLanguageDefinitionPlatform already accepted.
						fBuildLog.println(NLS.bind(
								Messages.BuildableFilesGenerator_LD_DOES_NOT_EXIST, v.getName(), languageDefUUID));
					}

		} else if (buildableSubset) {

			// Only files from a buildable subset are reported when they lack a language
			// definition; other files are skipped silently.
			fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NO_LD_FOR_BUILDABLE_SUBSET_FILE, v.getName()));

		}
		
		exit("processFile");
	}	

	/**
	 * Verify that the resource definition has the correct platform value for the build
	 *
	 * @param resourceDefId the resource definition uuid
	 * @return true if the system definition has the correct platform for the build.
	 * @throws TeamRepositoryException
	 */
	private boolean verifyResourceDefinitionPlatform(String resourceDefId) throws TeamRepositoryException {
	    return verifyResourceDefinitionPlatform(resourceDefId, null, null, null);
    }


	/**
	 * Verify that the resource definition has the correct platform value for the build
	 *
	 * @param resourceDefId
	 *            the resource definition uuid
	 * @param versionable
	 *            the subject for which the id was found
	 * @param parentFolder
	 *            the parent folder of the subject, used for the error message
	 * @param componentHandle
	 *            the component of the subject, used for the error message
	 * @return true if the resource definition uuid has the correct valid OS platform
	 * @throws TeamRepositoryException
	 */
	private boolean verifyResourceDefinitionPlatform(String resourceDefId, IVersionable versionable, IVersionable parentFolder, IComponentHandle componentHandle)
			throws TeamRepositoryException {

		// A null or empty id falls through to the ResourceDefinitionNotSet exception at the end.
		if (resourceDefId != null && resourceDefId.length() != 0) {
			IResourceDefinition def = fSystemDefinitionService.getResourceDefinition(UUID.valueOf(resourceDefId));
			if (def == null) {
				// Without a versionable there is nothing to name, so the generic message is used.
				// Otherwise the message names the file, its component and, when known, its parent
				// folder.
				if (versionable == null) {
					throw new TeamRepositoryException(Messages.BuildableFilesGenerator_SystemDefinitionInvalid);
				}

				String componentName = ""; //$NON-NLS-1$
				String parentFolderName = ""; //$NON-NLS-1$
				String versionableName = versionable.getName();

				// The component is fetched only for the error text, and its name stays empty when
				// no handle or item is available.
				if (componentHandle != null) {
					IComponent component = (IComponent) fRepositoryItemService.fetchItem(componentHandle, new String[] {IComponent.NAME_PROPERTY});
					if (component != null) {
						componentName = component.getName();
					}
				}
				if (parentFolder != null) {
					parentFolderName = parentFolder.getName();
					throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_SystemDefinitionInvalid3,
						new String[] {versionableName, parentFolderName, componentName, resourceDefId}));
				} else {
					throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_SystemDefinitionInvalid4,
						new String[] {versionableName, componentName, resourceDefId}));
				}
			}

			return verifySystemDefinitionPlatform(def);
		}

		throw new TeamRepositoryException(Messages.BuildableFilesGenerator_ResourceDefinitionNotSet);
	}

	/**
	 * Verify that the language definition has the correct platform value for the build
	 *
	 * @param languageDefId
	 *            the language definition uuid
	 * @param versionable
	 *            the subject for which the id was found
	 * @param componentHandle
	 *            the component of the subject, used for the error message
	 * @return true if the language definition uuid has the correct valid OS platform
	 * @throws TeamRepositoryException
	 */

	private boolean verifyLanguageDefinitionPlatform(String languageDefId, IVersionable versionable,
			IComponentHandle componentHandle)
			throws TeamRepositoryException {

		if (languageDefId != null && languageDefId.length() != 0) {
			ILanguageDefinition def = fSystemDefinitionService.getLanguageDefinition(UUID.valueOf(languageDefId));
			if (def == null) {
				if (versionable == null) {
					throw new TeamRepositoryException(Messages.BuildableFilesGenerator_SystemDefinitionInvalid);
				}

				String versionableName = versionable.getName();
				String componentName = ""; //$NON-NLS-1$
				if (componentHandle != null) {
					IComponent component = (IComponent) fRepositoryItemService.fetchItem(componentHandle, new String[] {IComponent.NAME_PROPERTY});
					if (component != null) {
						componentName = component.getName();
					}
				}

				throw new TeamRepositoryException(
						NLS.bind(Messages.BuildableFilesGenerator_SystemDefinitionInvalid2,
								new String[] {versionableName, componentName, languageDefId}));
			}

			return verifySystemDefinitionPlatform(def);

		}

		throw new TeamRepositoryException(Messages.BuildableFilesGenerator_LanguageDefinitionNotSet);

	}
	/**
	 * Determine if the system definition has the correct platform value.
	 *
	 * @throws TeamRepositoryException
	 */
	private boolean verifySystemDefinitionPlatform(ISystemDefinition sysDef) throws TeamRepositoryException {

		// True only when the definition's platform matches the kind of dependency build: z/OS with
		// a z/OS build, or IBM i with an IBM i build. Any other combination returns false.
		boolean rc = false;

		String platform = sysDef.getPlatform();

		if (platform.equals(ISystemDefinition.Platform.zos.name()) && IBuildUtility.isZOSDependencyBuild(fBuildProperties)) {
			rc = true;
		}
		else if (platform.equals(ISystemDefinition.Platform.ibmi.name()) && IBuildUtility.isIBMiDependencyBuild(fBuildProperties)) {
				rc = true;
		}

		return rc;
	}
	/**
	 * Determine if given language definition is in the build order list when a generated build file is used.
	 *
	 * @param languageDefUUID
	 *            the language def uuid
	 * @return true if that language definition is included in the build process
	 * @throws TeamRepositoryException
	 */
	private boolean isLanguageDefinitionSelected(String languageDefUUID)
			throws TeamRepositoryException {

		// Without a generated build file every language definition counts as selected.
		if (isUseGeneratedBuildFile()) {
			return getBuildOrderList().contains(languageDefUUID);
		}

		return true;
	}


	/*
	 * get the resource definition name associated with a uuid
	 */
	private String getResourceSysDefName(String resourceUUID) throws TeamRepositoryException {

		// Returns null when the resource definition cannot be found.
		String name = null;
		IResourceDefinition def = fSystemDefinitionService.getResourceDefinition(UUID.valueOf(resourceUUID));
		if (def != null) {
			name = def.getName();
		}

		return name;
	}

	/**
	 * When true, processFile keeps the build prefix for unchanged files in a personal dependency
	 * build.
	 */
	protected boolean fNoSnapshotComparison = false;  // no snapshot comparison took place if this is true
	private static final String UTF_8 = "UTF-8";

	/**
	 * Gather the list of changed files for this build. For a changes-only build, the changes between the
	 * current build snapshot (or the workspace, in a preview build) and the snapshot of the previous
	 * build are collected.
	 *
	 * @throws TeamRepositoryException
	 *             upon communication errors with the repository.
	 */
	private void gatherListOfChangedFiles() throws TeamRepositoryException {
		enter("gatherListOfChangedFiles");

		// All collections are recreated before any early return, so callers always find them
		// non-null. In binary rebuilds and full builds they stay empty.
		fChangedFileUUIDs = new HashSet<String>();

		fChangedFiles = new HashMap<String, IVersionableHandle>();

		fNewFileUUIDs = new HashSet<String>();

		fDeletedFileUUIDs = new HashMap<String, IDeletedBuildableFile>();
		
		fBuildableFileWorkItems = new HashMap<String, Set<String>>(); 
		
		fChangedFilesUUIDsToLoad = new HashSet<String>();
		
		fChangedFilesUUIDsToNotLoad = new HashSet<String>();

		/*
		 * if this is a promotion build, initialize fPromotedComponentUUIDs
		 */

		if (fBuildProperties.get("team.enterprise.build.dependency.promotionBuild") != null)
		{
			String components = fBuildProperties.get("team.enterprise.build.dependency.promotionBuild");
			List<IComponentListProperty> propertyList = ComponentListPropertyParser.getInstance().
					decodeString(components);

			if (propertyList != null && propertyList.size() > 0){
				fPromotedComponentUUIDs = new HashSet<String>();
				for (IComponentListProperty prop : propertyList) {
					fPromotedComponentUUIDs.add(prop.getComponentUUID());
				}
			}
		}

		/*
		 * check to see if there are any excluded components
		 */
		String excludedComponents = fBuildProperties.get("team.enterprise.build.excludedComponents");
		if (excludedComponents != null && excludedComponents.length() > 0) {

			// Excluded components are decoded with a space delimiter, while promoted components
			// use the parser's default.
			List<IComponentListProperty> componentListProperties = ComponentListPropertyParser.getInstance().decodeString(
					excludedComponents, " "); //$NON-NLS-1$

			if (componentListProperties != null && componentListProperties.size() > 0)
			{
				fExcludedComponentUUIDs = new HashSet<String>();
				for (IComponentListProperty componentListProperty : componentListProperties) {
					fExcludedComponentUUIDs.add(componentListProperty.getComponentUUID());
				}

			}
		}

		/*
		 * if fIsBinaryRebuild is true, don't bother gathering changed files.
		 */
		if (fIsBinaryRebuild) {
			return;
		}

		// Personal dependency builds gather changes on their own paths, whether or not the
		// changes-only flag is set.
		if (fIsPersonalDependencyBuild) {
			if (fIsConsiderOnlyOutgoingChangesetsInPersonalBuild) {
				fBuildLog.println(Messages.BuildableFilesGenerator_CONSIDER_OUTGOING_CHANGESETS_IN_PERSONALBUILD);
				gatherListOfOutgoingChangedFilesForPersonalBuild();
			}else {
				fBuildLog.println(Messages.BuildableFilesGenerator_CONSIDER_ALL_CHANGESETS_IN_PERSONALBUILD);
				gatherListOfChangedFilesForPersonalBuild();
			}					
			
			return;
		}

		if (!fIsBuildChangesOnly) {
			return;
		}

		try {
			/*
			 * initialize the current build result and the previous and current build snapshots.
			 */
			IBuildResult currentResult = getCurrentBuildResult();
			
			IBuildResultContribution[] currentContributions = getCurrentBuildResultContributions(currentResult); 
			
			//get the current build snapshot from the current build result
			IBaselineSetHandle fCurrentBuildSnapshotHandle = getSnapshot(currentContributions);
			
			// A preview build compares the workspace instead of the current snapshot, so only
			// non-preview builds need one.
			if (!fIsPreviewBuild && fCurrentBuildSnapshotHandle == null) {
				fBuildLog.println(Messages.BuildableFilesGenerator_NO_CURRENT_SNAPSHOT);
				fNoSnapshotComparison = true;
				
				return;
			}
			
			// get the previous build snapshot
			IBaselineSetHandle fPreviousSnapshotHandle = (IBaselineSetHandle) 
					fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(currentResult)[1];
			
			if (fPreviousSnapshotHandle == null) {
				if (fBuildProperties.get(
						"team.enterprise.build.dependency.promotionBuild") != null){

					fBuildLog.println(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT1);
				}else{
					fBuildLog.println(Messages.BuildableFilesGenerator_NO_PREVIOUS_SNAPSHOT2);
				}
				
				fNoSnapshotComparison = true;
				
				return;
			
			}
			
			IChangeHistorySyncReport syncReport = null;
			
			//For a preview build, compare the workspace with each baseline of the previous snapshot.
			if (fIsPreviewBuild) {
				List<Object> incomingChangeSets = new ArrayList<Object>();
				List<Object> outgoingChangeSets = new ArrayList<Object>();
				
				IBaselineSet fPreviousSnapshot = (IBaselineSet)
						fRepositoryItemService.fetchItem(fPreviousSnapshotHandle, 
								new String []{IBaselineSet.BASELINES_PROPERTY});
				
				List<IBaselineHandle> baselineHandles = fPreviousSnapshot.getBaselines();
				
				// Change sets are collected across every baseline of the previous snapshot before
				// any are processed. true marks incoming change sets and false outgoing ones.
				for (IBaselineHandle baselineHandle : baselineHandles) {
					syncReport =  fSCMService.compareWorkspaceToBaseline((IWorkspaceHandle)fWorkspace.getItemHandle(), baselineHandle, null, null);
					
					incomingChangeSets.addAll(syncReport.incomingChangeSets());
					outgoingChangeSets.addAll(syncReport.outgoingChangeSets());
				}
				
				if (incomingChangeSets.size() > 0) {
					gatherFilesFromComponentChangeSets(incomingChangeSets.toArray(), true);
				}
				
				if (outgoingChangeSets.size() > 0) {
					gatherFilesFromComponentChangeSets(outgoingChangeSets.toArray(), false);
				}
				
				
				/*
				 *fPreviousSnapshotHandle is the snapshot associated with the previous build.
				 *
				 */
				List<IComponentHandle> addedComponents =  gatherAddedComponentInStream(fPreviousSnapshotHandle);
				for (IComponentHandle addedComponent : addedComponents) {
					// Components absent from the previous snapshot contribute all of their files.
					gatherAllFilesFromComponent(new ConfigurationUtility(addedComponent, fSCMService, fServerSideVersionedContentService, fWorkspace, true), false);
				}
			} else {
				syncReport = fSCMService.compareBaselineSets(fCurrentBuildSnapshotHandle, 
						fPreviousSnapshotHandle, new IComponentHandle[0], null);
	
				/*
				 * gather files from each incoming change set
				 */
				if (syncReport.incomingChangeSets().size() > 0)
				{
					gatherFilesFromComponentChangeSets(syncReport.incomingChangeSets().toArray(), true);
				}
				/*
				 * gather files from each outgoing change set
				 */
	
				if (syncReport.outgoingChangeSets().size() > 0)
				{
					gatherFilesFromComponentChangeSets(syncReport.outgoingChangeSets().toArray(), false);
				}
	
				// As in the preview path, every file of a newly added component counts.
				List<IComponentHandle> addedComponents =  gatherAddedComponents(syncReport);
				for (IComponentHandle addedComponent : addedComponents) {
					gatherAllFilesFromComponent(new ConfigurationUtility(addedComponent, fSCMService, fServerSideVersionedContentService, fWorkspace, true), false);
				}
			}
		} catch (TeamRepositoryException e) {
			// A repository error does not fail the build: it falls back to the no-comparison
			// behaviour. The sets may still hold files gathered before the error.
			fNoSnapshotComparison = true;
			fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_ERROR_GATHERING_CHANGE_SETS,
					e.getLocalizedMessage()));
			logger.error(e);

			return;
		}
		
		logger.debug("Number of changed files: " + fChangedFileUUIDs.size());
		
		if (fChangedFileUUIDs.size() > 0) {
			StringBuffer buffer = new StringBuffer("Changed file UUIDs=");
			
			for (String UUID : fChangedFileUUIDs) {
				buffer.append(UUID + ",");
			}
			
			// Drops the trailing comma; "a,b," becomes "a,b". This is safe because the set is
			// non-empty, so at least one comma was appended.
			logger.debug(buffer.substring(0, buffer.length()-1));
		}
		
		exit("gatherListOfChangedFiles");
	}

}
