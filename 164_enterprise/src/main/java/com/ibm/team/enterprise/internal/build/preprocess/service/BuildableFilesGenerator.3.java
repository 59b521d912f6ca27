/*
 * Decides which source files a build must rebuild. It takes file UUIDs from several sets:
 * impacted, changed, parser-output driven, dependency-set compare, new, and previous parser
 * outputs. Each UUID is resolved into a BuildableFile, tagged with a numeric reason and filed into
 * a component → project → list map. processFile finds the file's single containing component,
 * checks its language definition and the buildable subset, then calls createBuildableFile, which
 * resolves the folder, project, libraries and data set definition and records their state IDs and
 * names in fBuildComponents. calculateBuildableFiles iterates the UUID-set fields and shares one
 * folder cache and one non-z/OS folder set across all its processFile calls, so those fields must
 * be non-null before it runs.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildmap.common.BuildMapQueries;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.service.IBuildMapRestService;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.dependencyset.common.IDependencySet;
import com.ibm.team.enterprise.dependencyset.common.util.DependencySetUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.rdf.query.common.select.result.IQueryResults;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.zos.systemdefinition.common.IDataSetDefinition;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Builds the list of buildable files: walks the changed, impacted, parser-output
 * and new files, turns each into a BuildableFile, and checks it against the
 * buildable subset and the platform definitions.
 */
public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

	/**
	 * Default Logger
	 */
	public static EnterpriseLog logger = new EnterpriseLog(BuildableFilesGenerator.class);

	protected IWorkspace fWorkspace;
	private IRepositoryItemService fRepositoryItemService;
	protected IServerSideVersionedContentService fServerSideVersionedContentService;
	protected IScmService fSCMService;
	private IBuildMapService fBuildMapService;
	private IBuildMapRestService fBuildMapRestService;
	/**
	 * Default resource prefix. It qualifies object library names, and it qualifies source library
	 * and data set names unless a personal build swaps in the team prefix.
	 */
	protected String fPrefix;

	// Map of buildable files keyed by [components][projects] for the entire
	// workspace
	// or just the build components to work on
	protected Map<String, Map<String, List<BuildableFile>>> fBuildableFilesForWorkspace;

	// UUIDs of all language definitions that are used by programs to be built.
	protected Map<String, String> fLangDefUUIDs;

	/**
	 * Only read to obtain the build definition ID when resolving object libraries; a null request
	 * or definition instance leaves that ID empty.
	 */
	private IBuildRequest fBuildRequest;

	// set of changed files in order to avoid duplication
	protected Set<String> fChangedFileUUIDs;
	// configuration utilities already resolved per component
	protected Map<IComponentHandle, IConfigurationUtility> fCachedConfigurationUtilities;
	// Set of buildable files that need to be in the build
	protected Set<String> fImpactedFileUUIDs;
	// files to build because of their parser outputs
	protected Set<String> fParserOutputFilesToBuildUUIDs;
	// new files to build
	protected Set<String> fNewFileUUIDs;
	/**
	 * Files whose current dependency set is compared against their previous build map; a mismatch
	 * rebuilds them with reason 5.
	 */
	protected Set<String> fFilesToPerformDependenySetCompareUUIDs;

	protected BuildComponents fBuildComponents;
	/**
	 * Set when populateBuildableFiles finds a non-blank buildable subset property.
	 */
	private boolean fBuildingSubset;
	/**
	 * Set to true each time calculateBuildableFiles adds a file for rebuild; nothing in this code
	 * clears it.
	 */
	private boolean fFoundProgramToBuild;
	/**
	 * Incremented in updateBuildableFiles only when a file is not already in its project list.
	 */
	protected int fNumOfProgramsToBuild;
	protected IBuildableFilesUtil fBuildableFilesUtil;
	// resource name of the first object library found
	private static String objectLibrarySuffix = null;
	/**
	 * When false, subset builds also gather files marked always-load.
	 */
	private boolean fIgnoreAlwaysLoadFiles;
	/**
	 * File UUIDs re-examined at the end of calculateBuildableFiles to see whether any parser
	 * output they depend on is still unbuilt.
	 */
	protected Set<String> fPreviousParserOutputs;

	/**
	 * Passed through to the dependency comparison, and when true it keeps personal builds on the
	 * default prefix.
	 */
	protected boolean fNoSnapshotComparison = false;

	/**
	 * Chooses between loading only the configured buildable subset and loading all programs.
	 */
	private void populateBuildableFiles() throws Exception {

		enter("populateBuildableFiles"); //$NON-NLS-1$

		String buildableSubset = null;

		// The buildable subset is only read for these kinds of build.
		if (fIsDependencyBasedBuild || fIsFullRebuild || fIsPersonalDependencyBuild) {
			// Other build types never read the property, so they always take the all-programs
			// branch.
			buildableSubset = fBuildProperties.get("team.enterprise.build.ant.buildableSubset");
		}

		// A whitespace-only subset value counts as no subset.
		if (buildableSubset != null && buildableSubset.trim().length() != 0) {
			fBuildingSubset = true;

			populateBuildableFilesWithBuildableSubset(buildableSubset);
			// Always-load files are added on top of the subset unless explicitly ignored.
			if (!fIgnoreAlwaysLoadFiles) {
				gatherFilesMarkedAlwaysLoad();
			}
		} else {
			populateBuildableFilesWithAllPrograms();
		}

		exit("populateBuildableFiles"); //$NON-NLS-1$
	}

	/**
	 * Runs six passes, each turning UUIDs into BuildableFiles and adding the rebuild candidates
	 * with a reason code: 1 changed, 2 dependencies changed, 3 parser output, 4 no build map, 5
	 * dependency set changed. A UUID present in several sets is resolved again in each pass, and
	 * updateBuildableFiles relies on BuildableFile equality to keep one entry.
	 */
	protected void calculateBuildableFiles() throws Exception {

		enter("calculateBuildableFiles"); //$NON-NLS-1$

		// Per-call caches shared by every processFile call below, so each parent folder is fetched
		// once and a folder found to be non-z/OS source is skipped for its later files.
		HashMap<IFolderHandle, IVersionable> parentFolderCache = new HashMap<IFolderHandle, IVersionable>();
		Set<UUID> nonzOSSrcFolders = new HashSet<UUID>();
		// Add all impacted files
		for (String fileUUID : fImpactedFileUUIDs) {
			BuildableFile bFile = processFile(fileUUID, parentFolderCache, nonzOSSrcFolders);
			if (bFile != null) {
				// Impacted files that were also changed are reported as changed (reason 1); the
				// rest were pulled in by dependencies (reason 2).
				if (fChangedFileUUIDs.contains(fileUUID)) {
					bFile.setReason(1);
					fBuildLog.println(NLS.bind(
							Messages.BuildableFilesGenerator_FILE_CHANGED,
							bFile.getName()));
				} else {
					bFile.setReason(2);
					fBuildLog.println(NLS.bind(
							Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED,
							bFile.getName()));
				}

				bFile.setRebuild(true);
				fFoundProgramToBuild = true;
				updateBuildableFiles(bFile);
			}
		}

		String buildDefinitionUUID = fBuildProperties.get("team.enterprise.buildDefinitionUUID");

		// changed files that are not impacted are built when they have no build map
		for (String fileUUID : fChangedFileUUIDs) {
			// Impacted files were handled above, so only changed-but-not-impacted files are
			// considered here.
			if (!fImpactedFileUUIDs.contains(fileUUID)) {
				BuildableFile bFile = processFile(fileUUID, parentFolderCache, nonzOSSrcFolders);
				if (bFile != null) {
					// Such a file is rebuilt only when no build map exists for it under this build
					// definition; a changed file with a map is left out of this pass.
					if (!fBuildMapService.exists(bFile.getVersionable().getItemId()
							.getUuidValue(), buildDefinitionUUID)) {
						bFile.setReason(4);
						fBuildLog
								.println(NLS
										.bind(Messages.BuildableFilesGenerator_NO_BUILD_MAP,
												bFile.getName()));
						bFile.setRebuild(true);
						fFoundProgramToBuild = true;
						updateBuildableFiles(bFile);
						logger.debug("found changed file not in impacted files: " + bFile.getBuildPath() + ", " + bFile.getBuildFileName());
					}
				}
			}
		}
		// Add all files that are in the parser output list to be built
		for (String fileUUID : fParserOutputFilesToBuildUUIDs) {
			BuildableFile bFile = processFile(fileUUID, parentFolderCache, nonzOSSrcFolders);
			if (bFile != null) {
				fBuildLog.println(NLS
						.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED, bFile
								.getName()));
				bFile.setReason(3);
				bFile.setRebuild(true);
				fFoundProgramToBuild = true;
				updateBuildableFiles(bFile);
			}
		}
		// Rebuild files whose dependency set differs from the previous build map
		for (String fileUUID : fFilesToPerformDependenySetCompareUUIDs) {
			BuildableFile bFile = processFile(fileUUID, parentFolderCache, nonzOSSrcFolders);
			if (bFile != null) {
				IDependencySet dependencySet = bFile.getDependencySet();

				// The previous build map is stored on the file, so later steps can see what the
				// last build recorded.
				IBuildMap oldBuildMap = fBuildMapRestService.getBuildMap(bFile.getVersionable().getItemId().getUuidValue(),
						fBuildProperties.get("team.enterprise.buildDefinitionUUID"));
				bFile.setPreviousBuildMap(oldBuildMap);
				IStatus status = DependencySetUtil.compareDependencies2(bFile.getName(), dependencySet, oldBuildMap, fNoSnapshotComparison);
				// A non-OK status means the current dependency set differs from the one recorded
				// in the old map, and its message is logged as the detail.
				if (!status.isOK()) {
					fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_DEPENDENCY_SET_CHANGED, bFile.getName()));
					fBuildLog.println(status.getMessage());

					bFile.setRebuild(true);
					bFile.setReason(5);
					fFoundProgramToBuild = true;
					updateBuildableFiles(bFile);
				}
			}
		}

		// Are any new files out of date?
		for (String fileUUID : fNewFileUUIDs) {
			// New files are always rebuilt with reason 4, because they have no earlier build to
			// compare against.
			BuildableFile bFile = processFile(fileUUID, parentFolderCache, nonzOSSrcFolders);
			if (bFile != null) {
				fBuildLog
						.println(NLS
								.bind(Messages.BuildableFilesGenerator_NO_BUILD_MAP, bFile
										.getName()));
				bFile.setRebuild(true);
				bFile.setReason(4);
				fFoundProgramToBuild = true;
				updateBuildableFiles(bFile);
			}
		}

		logger.debug("Verify previous files that failed to build");

		// Rebuild previous files whose parser outputs have not been built yet
		for (String fileUUID : fPreviousParserOutputs) {
			// Files already queued by the parser-output pass are skipped to avoid resolving them
			// twice.
			if (!fParserOutputFilesToBuildUUIDs.contains(fileUUID)) {
				BuildableFile bFile = processFile(fileUUID, parentFolderCache, nonzOSSrcFolders);
				if (bFile != null) {
					logger.debug("  File:" + bFile.getName() + " - " + fileUUID);

					String buildDefinitionUuid = fBuildProperties.get("team.enterprise.buildDefinitionUUID");
					IBuildMap selfBuildMap = fBuildMapRestService.getBuildMap(bFile.getVersionable().getItemId().getUuidValue(), buildDefinitionUuid);

					// The file's own build map supplies the parser outputs it depends on.
					Set<IBuildFile> dependencies = (Set) selfBuildMap.getParserOutputs();

					boolean rebuild = false;

					if (dependencies != null) {
						logger.debug("      There are " + dependencies.size() + " that " + bFile.getName() + " depends on");
						for (IBuildFile dependency : dependencies) {
							String parserOutputsQuery = BuildMapQueries.getOutputThatHasNotBeenBuiltQuery(dependency,
									buildDefinitionUuid);

							IQueryResults results = fBuildMapService.runQuery(parserOutputsQuery, null);
							// Any row returned means that dependency has an output not yet built.
							// One hit is enough, so the loop stops there.
							if (results != null && results.getResults().size() > 0) {
								logger.debug("         This dependency has changed: " + dependency.getBuildPath() + "(" + dependency.getBuildFile() + ").  " + bFile.getName() + " will be rebuilt");

								rebuild = true;
								break;
							}
						}
					}

					if (rebuild) {
						fBuildLog
								.println(NLS
										.bind(Messages.BuildableFilesGenerator_DEPENDENCIES_CHANGED, bFile
												.getName()));
						bFile.setReason(3);
						bFile.setRebuild(true);
						fFoundProgramToBuild = true;
						updateBuildableFiles(bFile);
					}
				}
			}
		}

		exit("calculateBuildableFiles"); //$NON-NLS-1$

	}

	/**
	 * Resolves a file UUID to a BuildableFile or returns null. Null comes back when no component
	 * in the workspace holds the file, when it has no verified language definition, when the
	 * definition has no translators or is not selected, when createBuildableFile skips it, or when
	 * a subset is configured and the file is not in it. More than one containing component raises
	 * TeamRepositoryException.
	 */
	private BuildableFile processFile(String fileUUID, Map<IFolderHandle, IVersionable> parentFolderCache, Set<UUID> nonzOSSrcFolders) throws Exception {
		// Checked once per file, so an abandoned build stops between files.
		checkAbandoned();
		BuildableFile bFile = null;

		// resolve the file reference to a file
		IComponentHandle componentHandle = null;
		// The handle carries no state ID, so the configuration utility fetches whatever version
		// the workspace holds.
		IVersionableHandle fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE
				.createItemHandle(UUID.valueOf(fileUUID), null);

		// find the components containing the file
		IComponentHandle[] components = fSCMService
				.getComponentsContainingVersionable(fWorkspace, fileHandle, null,
						null);
		if (components.length == 0) {
			return bFile;
		}

		// we have exactly one component, resolve this file
		// also cache the resolved CU's for better performance.
		if (components.length == 1) {
			componentHandle = components[0];

			IConfigurationUtility configUtil = fCachedConfigurationUtilities
					.get(componentHandle);
			// Configuration utilities are created once per component and reused for every later
			// file from that component.
			if (configUtil == null) {
				configUtil = new ConfigurationUtility(componentHandle,
						fSCMService, fServerSideVersionedContentService,
						fWorkspace);
				fCachedConfigurationUtilities.put(componentHandle, configUtil);
			}

			IVersionable file = configUtil.fetchCompleteItem(fileHandle);
			if (file != null) {
				ILanguageDefinition languageDefinition = getLanguageDefinitionForFile(file, configUtil.getComponentHandle());
				if (languageDefinition == null) {
					return null;
				}
				String langDefName = languageDefinition.getName();
				String languageDefUUID = languageDefinition.getUuid();

				// Only definitions with at least one translator can build anything.
				if (languageDefinition.getTranslators().size() > 0
						&& isLanguageDefinitionSelected(languageDefUUID)) {
					bFile = createBuildableFile(file, configUtil,
							languageDefinition, parentFolderCache, nonzOSSrcFolders);

					// For buildable subset
					String buildableSubset = fBuildProperties
							.get("team.enterprise.build.ant.buildableSubset");
					// The subset property is re-read and its descriptors rebuilt for each file
					// processed.
					if (bFile != null && buildableSubset != null
							&& buildableSubset.trim().length() > 0) {
						List<IBuildableFileDesc> fileDescs = getBuildableFileDescriptors(buildableSubset);
						if (fileDescs != null) {
							boolean foundIt = false;
							for (int i = 0; i < fileDescs.size() && !foundIt; i++) {
								IBuildableFileDesc fileDesc = fileDescs.get(i);
								// A descriptor matches only when both the file item ID and the
								// component ID agree, so the same file ID under another component
								// is not accepted.
								if (fileDesc.getFileItemId().equals(bFile.getBuildableFileUUID())
										&& fileDesc.getComponentId().equals(bFile.getComponentHandle().getItemId().getUuidValue())) {
									foundIt = true;
								}
							}
							if (!foundIt) { // Make it non-buildable
								bFile = null;
							}
						}
					}
					if (bFile != null) {
						// Marked for rebuild here already; callers still decide whether to add it
						// to the map.
						bFile.setRebuild(true);
						//also set dependency set for those new files
						bFile.setDependencySet(getDependencySet(bFile));
						// Used as a set, with the key equal to the value; the state ID and name
						// recorded next are keyed by the same UUID.
						fLangDefUUIDs.put(languageDefUUID, languageDefUUID);
						fBuildComponents.getLangDefStateIDs().put(languageDefUUID,
								getLanguageDefinitionStateId(languageDefUUID));
						fBuildComponents.getLangDefNames().put(languageDefUUID,
								langDefName);
					}
				}
			}
		} else {
			throw new TeamRepositoryException(NLS
					.bind(Messages.BuildableFilesGenerator_UNABLE_TO_RETRIEVE_COMPONENT_FOR_FILE,
							new String[] { fileUUID,
									Integer.toString(components.length) }));
		}
		return bFile;
	}


	/**
	 * Returns null when the file has no language definition UUID or when that definition fails the
	 * platform check for the file's component.
	 */
	private ILanguageDefinition getLanguageDefinitionForFile(
			IVersionable file, IComponentHandle componentHandle) throws Exception {
		String languageDefUUID = getLanguageDefinitionUuid(file);
		if (languageDefUUID != null
				&& verifyLanguageDefinitionPlatform(languageDefUUID, file, componentHandle)) {
			return getLanguageDefinition(languageDefUUID);
		}
		return null;
	}

	/**
	 * Files a candidate under its component name, then its project name, creating missing levels.
	 * For example, the first file for component A and project P yields {A: {P: [file]}} and the
	 * counter goes to 1. Adding an equal file again changes neither.
	 */
	private void updateBuildableFiles(BuildableFile bfile) {

		Map<String, List<BuildableFile>> buildFilesForProject = fBuildableFilesForWorkspace
				.get(bfile.getComponentName());
		if (buildFilesForProject == null) {
			buildFilesForProject = new HashMap<String, List<BuildableFile>>();
			fBuildableFilesForWorkspace.put(bfile.getComponentName(),
					buildFilesForProject);
		}

		List<BuildableFile> buildFiles = buildFilesForProject.get(bfile
				.getProjectName());
		if (buildFiles == null) {
			buildFiles = new ArrayList<BuildableFile>();
			buildFilesForProject.put(bfile.getProjectName(), buildFiles);
		}
		
		if(buildFiles.contains(bfile)) {
			return;
		}

		buildFiles.add(bfile);
		fNumOfProgramsToBuild++;
	}

	/**
	 * Builds the BuildableFile from the file's folder and project metadata. A project with a
	 * source library but no folder data set definition gives a library-based file; a folder with a
	 * data set definition gives a data-set-based one. On z/OS, a folder with neither is either an
	 * error or skipped. Verified resource definitions get their revision and name recorded in
	 * fBuildComponents as a side effect.
	 */
	private BuildableFile createBuildableFile(IVersionable file,
			IConfigurationUtility configUtil,
			ILanguageDefinition languageDefinition,
			Map<IFolderHandle, IVersionable> parentFolderCache, Set<UUID> nonzOSSrcFolders) throws Exception {

		IResourceDefinition srcLib = null;
		IResourceDefinition dataSet = null;
		IFolderHandle folderHandle = file.getParent();
		// Parent folders are cached per calculateBuildableFiles call, so siblings share one fetch.
		IVersionable folder = parentFolderCache.get(folderHandle);
		if (folder == null) {
			folder = configUtil.fetchCompleteItem(folderHandle);
			parentFolderCache.put(folderHandle, folder);
		}
		// A folder already found to be outside z/OS source on a z/OS platform skips all its files
		// without further lookups.
		if(fPlatform != null
				&& fPlatform == ISystemDefinition.Platform.zos
				&& folder != null
				&& nonzOSSrcFolders.contains(folder.getItemId())) {
			return null;
		}

		String parentName = folder.getName();

		// The folder's user property holds the data set definition UUID, when one is assigned.
		String dataSetUUID = (String) folder.getUserProperties().get(
				"team.enterprise.resource.definition");

		// The first element returned by getProjectAndPath is taken as the project folder, which
		// carries the library properties.
		IFolder project = (IFolder)configUtil.getProjectAndPath((IFileItem)file)[0];

		String sourceLibUUID = (String) project.getUserProperties().get("team.enterprise.source.library");
		String objectLibUUID = (String) project.getUserProperties().get("team.enterprise.object.library");

		String uuid = sourceLibUUID;
		if (uuid != null) {
			srcLib = fSystemDefinitionService.getResourceDefinition(UUID
					.valueOf(uuid));
		}

		// object libraries are only resolved when the project has a source library
		ArrayList<IResourceDefinition> objLibs = getEffectiveObjectLibUUID(languageDefinition, objectLibUUID, sourceLibUUID);
		uuid = dataSetUUID;
		if (uuid != null) {
			dataSet = fSystemDefinitionService.getResourceDefinition(UUID
					.valueOf(uuid));
		}
		if (dataSetUUID != null
				&& dataSetUUID.length() > 0
				&& dataSet != null
				&& verifySystemDefinitionPlatform(dataSet)) {
			String dataSetUUIDStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(dataSetUUID));
			String dataSetUUIDDefName = dataSet.getName();
			fBuildComponents.getResourceDefStateIDs().put(dataSetUUID, dataSetUUIDStateId);
			fBuildComponents.getResourceDefNames().put(dataSetUUID, dataSetUUIDDefName);
		}
		//Only the first object library is recorded in the BuildComponents.
		if (sourceLibUUID != null && sourceLibUUID.length() > 0 && srcLib != null
				&& verifySystemDefinitionPlatform(srcLib)) {
			String sourceLibStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(sourceLibUUID));
			String sourceLibDefName = srcLib.getName();
			fBuildComponents.getResourceDefStateIDs().put(sourceLibUUID, sourceLibStateId);
			fBuildComponents.getResourceDefNames().put(sourceLibUUID, sourceLibDefName);
		}
		// Only the first resolved object library is recorded, and its revision is looked up by the
		// project's objectLibUUID rather than by the resolved definition.
		if (objectLibUUID != null && objectLibUUID.length() > 0 && objLibs.size() > 0 && objLibs.get(0) != null
				&& verifySystemDefinitionPlatform(objLibs.get(0))) {
			String objectLibStateId = fSystemDefinitionService.getResourceDefinitionRevision(UUID.valueOf(objectLibUUID));
			String objectLibDefName = objLibs.get(0).getName();
			fBuildComponents.getResourceDefStateIDs().put(objectLibUUID, objectLibStateId);
			fBuildComponents.getResourceDefNames().put(objectLibUUID, objectLibDefName);
		}

		BuildableFile bfile = null;
		String prefix = fPrefix;
		// if a personal build and it didn't change, change the prefix for
		// dependencies
		// This prefix is used for an active personal build *only*
		if (fIsPersonalDependencyBuild // Personal Build
				&& !fIsFullMinimumLoad // Not full minimum load
				&& !fNoSnapshotComparison // No use of snapshots for comparison
				&& ! fChangedFileUUIDs.contains(file.getItemId().getUuidValue())) { // Not changed file
			prefix = fBuildProperties
					.get("team.enterprise.scm.resourceTeamPrefix");
		}

		if (dataSet == null) { // not a traditional build
			if(fPlatform != null && fPlatform == ISystemDefinition.Platform.zos) {
				// A folder under z/OS source with no data set definition is a configuration error.
				// Any other such folder is cached as non-z/OS and its file skipped.
				boolean isPartOfzOSSrc = isPartOfzOSsrc((IFolder) folder,
						configUtil);
				if (isPartOfzOSSrc) {
					throw new TeamRepositoryException(
							NLS.bind(
									Messages.BuildableFilesGenerator_NO_DSD_FOR_FOLDER,
									folder.getName()));
				}
				nonzOSSrcFolders.add(folder.getItemId());
				fBuildLog.println(NLS.bind(Messages.BuildableFilesGenerator_NOT_ZFOLDER, folder.getName()));
				return null;
			}
			// Object library names are joined by single spaces, each qualified with fPrefix rather
			// than the personal prefix; two libraries give their two qualified names separated by
			// one space.
			String objLibString = "";
			for (IResourceDefinition objLib : objLibs) {
				if (objLibString.length() != 0) {
					objLibString = objLibString + " ";
				}
				objLibString += fBuildableFilesUtil
						.getFullyQualifiedResourceName(objLib, fPrefix);
			}

			bfile = new BuildableFile(file.getName(), file.getItemId()
					.getUuidValue(), fBuildableFilesUtil
					.getFullyQualifiedResourceName(srcLib, prefix), objLibString, parentName);
			// Records the resource name of the first object library seen by any instance; later
			// files never change it.
			if(objectLibrarySuffix == null && objLibs.size() > 0 && objLibs.get(0) != null) {
				objectLibrarySuffix = objLibs.get(0).getResourceName();
			}

		} else { // dataset based
			bfile= new BuildableFile(file.getName(), file.getItemId()
					.getUuidValue(), fBuildableFilesUtil
					.getFullyQualifiedResourceName(dataSet, prefix), parentName);
			// Defaults to non-sequential; only a data set definition whose type value is 1 marks
			// the file sequential.
			bfile.setSequential("false"); //$NON-NLS-1$
			if (dataSet instanceof IDataSetDefinition) {
				IDataSetDefinition odsdf = (IDataSetDefinition) dataSet;
				if (odsdf.getDsType() == 1) {
					bfile.setSequential("true"); //$NON-NLS-1$
				}
			}
		}
		bfile.setVersionable(file);
		bfile.setPrefix(prefix);
		bfile.setComponentHandle(configUtil.getComponentHandle());
		bfile.setLanguageDefinition(languageDefinition);
		bfile.setProjectName(project.getName());

		// Fetches only the component name property, which is all updateBuildableFiles needs as its
		// outer key.
		IComponent comp = (IComponent) fRepositoryItemService.fetchItem(configUtil.getComponentHandle(),
				new String[] {IComponent.NAME_PROPERTY});
		bfile.setComponentName(comp.getName());
		return bfile;

	}

	

	/**
	 * This method will determine the effective object library.
	 * An object library may resolve to multiple library definitions.
	 * @param languageDefinition the language definition of the file
	 * @param objectLibUUID the object library of the project
	 * @param sourceLibUUID the source library of the project
	 * @return the resolved object library definitions
	 * @throws TeamRepositoryException
	 */
	private ArrayList<IResourceDefinition> getEffectiveObjectLibUUID(ILanguageDefinition languageDefinition, String objectLibUUID, String sourceLibUUID ) throws TeamRepositoryException {

		// Always returns a list, never null. It is empty when the project has no source library or
		// when resolution yields no string.
		ArrayList<IResourceDefinition> objLibs = new ArrayList<IResourceDefinition>();
		String objlibInString = null;
		if(sourceLibUUID != null) {
			// An empty ID is passed when the request or its definition instance is absent.
			String buildDefinitionId = ""; //$NON-NLS-1$
			if (fBuildRequest != null
					&& fBuildRequest.getBuildDefinitionInstance() != null) {
				buildDefinitionId = fBuildRequest.getBuildDefinitionInstance()
						.getBuildDefinitionId();
			}
			objlibInString = fBuildableFilesUtil.resolveObjectLibrary(languageDefinition,
					fBuildProperties,
					buildDefinitionId,
					fSystemDefinitionService,
					objectLibUUID);
		}
		if(objlibInString != null) {
			// StringTokenizer splits on whitespace, so a resolved string such as "u1 u2" produces
			// two definitions in that order.
			StringTokenizer st = new StringTokenizer(objlibInString);
			while (st.hasMoreTokens())
	        { 
				objLibs.add(fSystemDefinitionService.getResourceDefinition(UUID
								.valueOf(st.nextToken())));
			}
			return objLibs;
		}
		return objLibs;
	}


}
