/*
 * Supports preprocessing of an enterprise build. It writes an in-memory components XML document to
 * a local file, fetches versionables through a shared cache, and decides from build properties and
 * a previous build result whether files can be taken from the previous buildable subset.
 * isBuildComponentsMatch compares saved and current BuildComponents in a fixed order (language
 * definitions, translators, resource definitions, search paths, subset name and revision, excluded
 * components) and stops at the first difference, printing the reason to the build log. A changed
 * system definition state is tolerated when the definition is marked non-impacting, or when it is
 * a z/OS translator flagged to be ignored once. The build order list is computed lazily and cached
 * in a field. checkAbandoned fetches the build result at most once per five seconds and turns an
 * incomplete or deleted result into OperationCanceledException.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetParser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.IBuildableFilesUtil;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public class BuildableFilesGenerator extends AbstractBuildFileGenerator {

	/**
	 * Shared by every instance; the property and system definition checks below write debug and
	 * error output to it.
	 */
	public static EnterpriseLog logger = new EnterpriseLog(
			BuildableFilesGenerator.class);

	/**
	 * IRepositoryItemService reference.
	 */
	private IRepositoryItemService fRepositoryItemService;

	/**
	 * getLangDefUUIDs returns this map itself, so callers see and share any later changes to it.
	 */
	protected Map<String, String> fLangDefUUIDs;

	/**
	 * XML Document that will represent our teambuildcomponents.xml file
	 */
	private Document fTeamBuildComponentsDoc;

	/**
	 * temporary local file for the teambuildcomponents.xml file
	 */
	private File fTeamBuildComponentsFile;

	/**
	 * Supplies the build result handle that checkAbandoned polls, and is one input to the build
	 * order computation.
	 */
	private IBuildRequest fBuildRequest;

	/**
	 * One of the six conditions that must all hold before files from the previous subset are
	 * gathered.
	 */
	protected boolean fIsBuildChangesOnly;

	private boolean fIsCreateAllDependencySets;

	protected boolean fContainedDeletedOutputs = false;

	/**
	 * Holds FAFileInfo entries, which are equal when their fileUUID values match; getFilesToLoad
	 * returns this live set.
	 */
	private Set<FAFileInfo> fFilesToLoad;

	protected VersionableCacheUtility fVersionableCacheUtility;

	private AbstractRTCBuildAgentParticipant fParentParticipant;

	protected int fNumOfProgramsToBuild;

	protected IBuildableFilesUtil fBuildableFilesUtil;

	// This is the list of file paths for buildable files, in the order
	// in which these files should be built
	protected List<String> fBuildOrderList;

	/**
	 * Stays null until gatherFilesFromPreviousSubset finds a non-empty subset XML; then it holds
	 * the file item IDs listed in that subset.
	 */
	private Set<String> fFilesInPreviousSubset;

	/**
	 * Property names treated as dependency impacting by name alone, in addition to the property
	 * kinds tested in isDependencyImpactingProperty; the list from Arrays.asList is fixed-size.
	 */
	private static List<String> DEPENDENCY_IMPACTED_PROPERTIES = Arrays
			.asList(new String[] { "team.enterprise.scm.resourcePrefix" });

	/**
	 * Because this starts at 0, the first checkAbandoned call always queries the repository, since
	 * any current time exceeds 0 + 5000.
	 */
	private long fLastCheckForAbandonedBuild = 0;

	/**
	 * Minimum gap between two repository fetches in checkAbandoned; calls made inside the gap
	 * return without querying.
	 */
	private static long FREQUENCY_OF_ABANDONED_BUILD_CHECKS = 5000; // milliseconds

	private IBuildDefinition fBuildDefinition;

	/**
	 * Null means there is no previous build, in which case getPreviousBuildSubset returns null and
	 * gatherFilesFromPreviousSubset stops early.
	 */
	private IBuildResult fPreviousBuildResult = null;

	/**
	 * Serializes fTeamBuildComponentsDoc into fTeamBuildComponentsFile, so both fields must be set
	 * before this is called. The indent-amount key is implementation-specific, so the three-space
	 * indentation depends on the transformer in use.
	 */
	private void createFileForTeamBuildComponents()
			throws TransformerConfigurationException, TransformerException {
		enter("createFileForTeamBuildComponents");
		Source source = new DOMSource(fTeamBuildComponentsDoc);
		// The stream result is built from the path of the file's URI rather than from the File
		// object directly.
		Result result = new StreamResult(fTeamBuildComponentsFile.toURI()
				.getPath());
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		transformer.setOutputProperty("indent", "yes"); //$NON-NLS-1$
		transformer
				.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", //$NON-NLS-1$
						"3"); //$NON-NLS-1$
		transformer.transform(source, result);
		exit("createFileForTeamBuildComponents");
	}

	/**
	 * Delegates to fVersionableCacheUtility, so repeated fetches can be served from that shared
	 * cache; the utility must be assigned first.
	 */
	private List<IVersionable> fetchVersionables(
			IConfigurationUtility configurationUtility,
			ArrayList<IVersionableHandle> versionableHandles)
			throws TeamRepositoryException {
		return fVersionableCacheUtility.fetchVersionables(configurationUtility,
				versionableHandles);
	}

	/**
	 * Single-handle variant of fetchVersionables, going through the same cache utility.
	 */
	private IVersionable fetchVersionable(
			IConfigurationUtility configurationUtility,
			IVersionableHandle versionableHandle) throws TeamRepositoryException {
		return fVersionableCacheUtility.fetchVersionable(configurationUtility,
				versionableHandle);
	}

	public Map<String, String> getLangDefUUIDs() {
		return fLangDefUUIDs;
	}

	public Set<FAFileInfo> getFilesToLoad() {
		return fFilesToLoad;
	}

	/**
	 * Consulted by isDependencyImpactingProperty, where a personal build exempts the resource
	 * prefix property.
	 */
	public boolean IsPersonalDependencyBuild() {
		return this.fIsPersonalDependencyBuild;
	}

	public boolean containedDeletedOutputs() {
		return this.fContainedDeletedOutputs;
	}

	/**
	 * Retrieves the list of file paths of the buildable files, sorted in the
	 * order in which these files should be built. The list is computed once
	 * and cached.
	 * 
	 * @return the ordered list of file paths
	 * @throws TeamRepositoryException
	 */
	private List<String> getBuildOrderList() throws TeamRepositoryException {
		// The null check makes the list computed once, on first use; later calls return the same
		// list even if the request or definition has changed since.
		if (fBuildOrderList == null) {
			fBuildOrderList = fBuildableFilesUtil.getBuildOrderList(
					fBuildRequest, fBuildDefinition,
					isUseGeneratedBuildFile(),
					fParentParticipant.getService(ITeamBuildService.class),
					fRepositoryItemService, fSystemDefinitionService);
		}
		return fBuildOrderList;
	}

	public int getNumOfProgramsToBuild() {
		return this.fNumOfProgramsToBuild;
	}

	/**
	 * File Area Info class (used for storing the info about a file that
	 * needs to be loaded)
	 */
	protected class FAFileInfo {
		/**
		 * Each instance describes one file to load, with the UUIDs of its resource definitions;
		 * only fileUUID takes part in equality.
		 */
		private String componentName;
		private String filePath;
		private String sourceLibDefinitionUUID;
		private String objectLibDefinitionUUID;
		private String dataSetDefinitionUUID;
		private String fileUUID;
		private String fileStateUUID;

		public void setComponentName(String componentName) {
			this.componentName = componentName;
		}

		public String getComponentName() {
			return this.componentName;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public String getFilePath() {
			return this.filePath;
		}

		public String getSourceLibDefinitionUUID() {
			return sourceLibDefinitionUUID;
		}

		public void setSourceLibDefinitionUUID(String sourceLibDefinitionUUID) {
			this.sourceLibDefinitionUUID = sourceLibDefinitionUUID;
		}

		public String getObjectLibDefinitionUUID() {
			return objectLibDefinitionUUID;
		}

		public void setObjectLibDefinitionUUID(String objectLibDefinitionUUID) {
			this.objectLibDefinitionUUID = objectLibDefinitionUUID;
		}

		public String getDataSetDefinitionUUID() {
			return dataSetDefinitionUUID;
		}

		public void setDataSetDefinitionUUID(String dataSetDefinitionUUID) {
			this.dataSetDefinitionUUID = dataSetDefinitionUUID;
		}

		public String getFileUUID() {
			return fileUUID;
		}

		public void setFileUUID(String fileUUID) {
			this.fileUUID = fileUUID;
		}

		public String getFileStateUUID() {
			return this.fileStateUUID;
		}

		public void setFileStateUUID(String fileStateUUID) {
			this.fileStateUUID = fileStateUUID;
		}

		/**
		 * True when either a source library or a data set definition UUID is set; the object
		 * library UUID is not considered.
		 */
		public boolean hasSourceResourceDefinition() {
			if (this.sourceLibDefinitionUUID == null
					&& this.dataSetDefinitionUUID == null) {
				return false;
			}
			return true;
		}

		/**
		 * Compares only fileUUID, so two entries for the same file with different paths or
		 * definitions are equal. fileUUID must be set on the receiver, because it is dereferenced
		 * here.
		 */
		@Override
		public boolean equals(Object o) {

			// Assuming is similar when the fileUUID is same
			if (o instanceof FAFileInfo
					&& this.fileUUID.equals(((FAFileInfo) o).getFileUUID())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * All six conditions must hold. Example: a changes-only, dependency-based build with no binary
	 * rebuild, no full rebuild and no forced dependency sets returns true. Setting the
	 * promotionBuild property to any value, even an empty string, makes it false, since only a
	 * missing property passes.
	 */
	private boolean shouldAttemptCollectParserOutputFilesFromPreviousSubset() {
		if (fIsBuildChangesOnly // load changes only
				&& fIsDependencyBasedBuild // dependency based
				&& !fIsBinaryRebuild // no binary rebuild
				&& !fIsFullRebuild // no full rebuild
				&& !fIsCreateAllDependencySets // not forced to create all
												// dependency sets
				&& fBuildProperties
						.get("team.enterprise.build.dependency.promotionBuild") == null
		) {
			return true;
		}
		return false;
	}

	/**
	 * Merges the file item IDs of the previous build's subset into fFilesInPreviousSubset, but
	 * only when the previous build had a subset and the current build has none.
	 */
	private void gatherFilesFromPreviousSubset() throws Exception {
		/*
		 * 1. check if there is a previous build subset; if not, do not attempt
		 * 2. check if there is a current build subset; if there is, do not
		 * attempt 3. fetch the previous buildable subset 4. add IDs to the
		 * fFilesInPreviousSubset list (if null, initialize)
		 */

		String previousSubsetPropertyValue = getPreviousBuildSubset();
		// A previous subset value that is null or empty means there is nothing to gather.
		if (previousSubsetPropertyValue == null
				|| previousSubsetPropertyValue.equals("")) { // there was no
																// previous
																// subset; do
																// nothing
			return;
		}

		// fPreviousBuildResult is non-null here, because getPreviousBuildSubset returns a non-null
		// value only when a previous result exists.
		IBuildDefinitionHandle previousBuildDefinitionHandle = fPreviousBuildResult
				.getBuildDefinition();
		String currentSubsetPropertyValue = fBuildProperties
				.get("team.enterprise.build.ant.buildableSubset");
		// If the current build names its own subset, the previous subset's files are not merged.
		if (currentSubsetPropertyValue != null
				&& !currentSubsetPropertyValue.equals("")) { // there is a
																// current
																// subset; do
																// nothing
			return;
		}

		// Previous exists and current does not; gather files from old subset
		// and add to our lists
		String previousSubsetSlug;
		// Both branches key the slug by the previous build definition's UUID, so the stored subset
		// is looked up under the definition that created it.
		if (BuildableSubsetUtil.isOldSlug(previousSubsetPropertyValue)) {
			previousSubsetSlug = BuildableSubsetUtil.convertToNewSlug(
					previousSubsetPropertyValue, previousBuildDefinitionHandle
							.getItemId().getUuidValue());
		} else {
			previousSubsetSlug = BuildableSubsetUtil.getSlug(
					previousSubsetPropertyValue,
					previousBuildDefinitionHandle.getItemId().getUuidValue());
		}
		// A null or empty XML leaves fFilesInPreviousSubset untouched, possibly still null.
		String buildableSubsetXML = fBuildableSubsetService
				.getBuildableSubset(previousSubsetSlug);
		if (buildableSubsetXML != null && buildableSubsetXML.length() != 0) {
			// The set is created lazily and keeps adding across calls; being a set, it holds each
			// file item ID only once.
			if (fFilesInPreviousSubset == null) {
				fFilesInPreviousSubset = new HashSet<String>();
			}
			IBuildableSubset buildableSubset = (new BuildableSubsetParser())
					.parse(buildableSubsetXML);
			Iterator<IBuildableFileDesc> iterator = buildableSubset
					.getBuildableFileDescs().iterator();
			while (iterator.hasNext()) {
				IBuildableFileDesc buildableFileDesc = iterator.next();
				fFilesInPreviousSubset.add(buildableFileDesc.getFileItemId());

			}
		}

	}

	/**
	 * Checks the property kind first, so a data set definition, translator or search path property
	 * counts as impacting even in a personal build. Example: for the resource prefix property, a
	 * personal build returns false, while any other build returns true through
	 * DEPENDENCY_IMPACTED_PROPERTIES.
	 */
	protected boolean isDependencyImpactingProperty(
			IBuildProperty buildProperty, String enterprisePropertyName) {

		enter("isDependencyImpactingProperty");

		if ("com.ibm.teamz.build.property.dataset.definition"
				.equals(buildProperty.getKind())
				|| "com.ibm.teamz.build.property.translator"
						.equals(buildProperty.getKind())
				|| "com.ibm.team.enterprise.ibmi.build.property.searchpath"
						.equals(buildProperty.getKind())) {
			logger.debug(enterprisePropertyName
					+ " is considered a dependency impacting property "
					+ "because it is either dataset definition, "
					+ "translator or search path property types.");
			return true;
		}

		if (IsPersonalDependencyBuild()
				&& "team.enterprise.scm.resourcePrefix".equals(buildProperty
						.getName())) {
			logger.debug(enterprisePropertyName
					+ " is not considered a dependency impacting property "
					+ "because this is a personal build.");
			return false;
		}

		boolean result = DEPENDENCY_IMPACTED_PROPERTIES.contains(buildProperty
				.getName());

		if (result) {
			logger.debug(enterprisePropertyName
					+ " is considered a dependency impacting property.");
		}
		exit("isDependencyImpactingProperty");
		return result;
	}

	/**
	 * Reads the subset property from the previous request's definition instance, that is, the
	 * value as it stood for that build rather than the current definition.
	 */
	private String getPreviousBuildSubset() throws TeamRepositoryException {
		if (fPreviousBuildResult == null) {
			return null;
		}
		IBuildRequest previousBuildRequest = getBuildRequest(fPreviousBuildResult);
		String previousSubsetPropertyValue = null;
		IBuildProperty buildProperty = previousBuildRequest
				.getBuildDefinitionInstance().getProperty(
						"team.enterprise.build.ant.buildableSubset");
		if (buildProperty != null) { // the old build had a subset
			previousSubsetPropertyValue = buildProperty.getValue();
		}
		return previousSubsetPropertyValue;
	}

	/**
	 * Walks up from the folder itself through its parents, fetching each parent in full, until a
	 * folder named zOSsrc (in any case) is found or a folder with no parent is reached.
	 */
	private boolean isPartOfzOSsrc(IFolder folder,
			IConfigurationUtility configUtil) throws TeamRepositoryException {
		IFolder parentFolder = folder;

		while (parentFolder != null
				&& !"zOSsrc".equalsIgnoreCase(parentFolder.getName())) {
			IFolderHandle parentFolderHandle = parentFolder.getParent();
			parentFolder = (parentFolderHandle == null) ? null
					: (IFolder) configUtil.fetchCompleteItem(parentFolderHandle);
		}

		if (parentFolder != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false at the first category that differs, so the build log gets only the first
	 * reason found.
	 */
	protected boolean isBuildComponentsMatch(
			BuildComponents oldBuildComponents, BuildComponents buildComponents) {

		// compare Language Definition states
		if (!compareSystemDefinitionStates(oldBuildComponents
				.getLangDefStateIDs(), buildComponents.getLangDefStateIDs(),
				"languagedefinition")) {
			return false;
		}
		// compare Translator states
		if (!compareSystemDefinitionStates(oldBuildComponents
				.getTranslatorStateIDs(), buildComponents
				.getTranslatorStateIDs(), "translator")) {
			return false;
		}

		// compare Resource Definition states
		if (!compareSystemDefinitionStates(oldBuildComponents
				.getResourceDefStateIDs(), buildComponents
				.getResourceDefStateIDs(), "resourcedefinition")) {
			return false;
		}
		// compare Search Path Definition states
		if (!compareSystemDefinitionStates(oldBuildComponents
				.getSearchPathDefStateIDs(), buildComponents
				.getSearchPathDefStateIDs(), "searchpath")) {
			return false;
		}

		// compare buildable subset
		String oldBuildableSubsetName = oldBuildComponents
				.getBuildableSubsetName();
		String newBuildableSubsetName = buildComponents
				.getBuildableSubsetName();
		String oldBuildableSubsetRevision = oldBuildComponents
				.getBuildableSubsetRevision();
		String newBuildableSubsetRevision = buildComponents
				.getBuildableSubsetRevision();

		// Name and revision are compared only when both sides are non-null. Example: old name "A"
		// with new name null is not treated as a change.
		if ((oldBuildableSubsetName != null && newBuildableSubsetName != null && !oldBuildableSubsetName
				.equals(newBuildableSubsetName))
				|| (oldBuildableSubsetRevision != null
						&& newBuildableSubsetRevision != null && !oldBuildableSubsetRevision
						.equals(newBuildableSubsetRevision))) {
			fBuildLog.println(Messages.SUBSET_HAS_CHANGED);
			return false;
		}

		// compare excluded components
		Set<String> oldExcludedComponents = oldBuildComponents
				.getExcludedComponents();
		Set<String> currentExcludedComponents = buildComponents
				.getExcludedComponents();
		// Components that were excluded before but are no longer excluded.
		Set<String> missingExcludedComponents = getMissingExcludedComponents(
				oldExcludedComponents, currentExcludedComponents);
		if (!missingExcludedComponents.isEmpty()) {
			// Such components count as a change only if at least one of them is present in the
			// workspace.
			if (areAnyMissingExcludedComponentsInWorkspace(missingExcludedComponents)) {
				fBuildLog.println(Messages.EXCLUDED_COMPONENTS_HAVE_CHANGED);
				return false;
			}
		}

		return true;
	}

	/**
	 * Maps go from system definition UUID to state ID. Sizes are compared first, and the type
	 * string selects the log message; an unrecognized type logs nothing but still returns false.
	 */
	private boolean compareSystemDefinitionStates(
			Map<String, String> oldSystemDefinitionStates,
			Map<String, String> newSystemDefinitionStates, String type) {
		if (oldSystemDefinitionStates.size() != newSystemDefinitionStates
				.size()) {
			if ("translator".equals(type)) {
				fBuildLog.println(Messages.TRANSLATOR_LISTS_NOT_MATCH);
			} else if ("resourcedefinition".equals(type)) {
				fBuildLog.println(Messages.RESOURCE_DEFINITION_LISTS_NOT_MATCH);
			} else if ("languagedefinition".equals(type)) {
				fBuildLog.println(Messages.LANGUAGE_DEFINITION_LISTS_NOT_MATCH);
			} else if ("searchpath".equals(type)) {
				fBuildLog.println(Messages.SEARCH_PATH_LISTS_NOT_MATCH);
			}
			return false;
		}

		// Because the sizes are equal, a new key missing from the old map means the set of
		// definitions differs, which returns false without a log message.
		Iterator<String> it = newSystemDefinitionStates.keySet().iterator();
		while (it.hasNext()) {
			String uuid = (String) it.next();
			String newState = newSystemDefinitionStates.get(uuid);
			String oldState = oldSystemDefinitionStates.get(uuid);
			if (oldState == null) {
				return false;
			} else if (!newState.equals(oldState)) {
				// On a state change, the current definition is fetched to decide whether the
				// change can be ignored.
				ISystemDefinition sd = retrieveSystemDefinitionBasedOnType(
						uuid, type);
				if (sd != null) {
					if (sd.isNonImpacting()) {
						logger.debug("System Definition with (" + uuid
								+ ") has changed but is marked as ignored");
						continue;
					} else if ("translator".equals(sd.getType())
							&& ISystemDefinition.Platform.zos.name().equals(
									sd.getPlatform())
							&& sd.isIgnoredOnceForBuild()) {
						logger
								.debug("Translator "
										+ sd.getName()
										+ " has been migrated to fix special type properties so it will be ignored for this build");
						continue;
					}
					fBuildLog.println(NLS.bind(
							Messages.SYSTEM_DEFINITION_HAS_CHANGED, sd
									.getName()));
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns null for an unrecognized type, or when the repository call throws; in that case the
	 * exception is logged rather than thrown.
	 */
	protected ISystemDefinition retrieveSystemDefinitionBasedOnType(
			String uuidValue, String type) {
		try {
			if (type.equals("languagedefinition")) {
				return fSystemDefinitionService.getLanguageDefinition(UUID
						.valueOf(uuidValue));
			} else if (type.equals("translator")) {
				return fSystemDefinitionService.getTranslator(UUID
						.valueOf(uuidValue));
			} else if (type.equals("resourcedefinition")) {
				return fSystemDefinitionService.getResourceDefinition(UUID
						.valueOf(uuidValue));
			} else if (type.equals("searchpath")) {
				return fSystemDefinitionService.getSearchPath(UUID
						.valueOf(uuidValue));
			}
		} catch (TeamRepositoryException e) {
			logger.error("Fail to retrieve system definition", e);
		}
		return null;
	}

	/**
	 * Throttled poll. Example: last check at 10000 ms and now 14000 ms gives 15000 < 14000, which
	 * is false, so no fetch; at 15001 ms the fetch runs and the timestamp is updated before
	 * querying.
	 */
	private void checkAbandoned() throws TeamRepositoryException,
			OperationCanceledException {
		enter("checkAbandoned"); //$NON-NLS-1$
		long currentTimeMillis = System.currentTimeMillis();
		if (fLastCheckForAbandonedBuild
				+ FREQUENCY_OF_ABANDONED_BUILD_CHECKS < currentTimeMillis) {
			fLastCheckForAbandonedBuild = currentTimeMillis;
			// Other failures are only logged, so an error while fetching does not end the build;
			// only an incomplete or deleted result cancels it.
			try {
				logger.debug("checking whether the build has been abandoned"); //$NON-NLS-1$
				IBuildResult buildResult = (IBuildResult) fRepositoryItemService
						.fetchItem(fBuildRequest.getBuildResult(),
								IBuildResult.PROPERTIES_COMPLETE);
				if (buildResult.getState() == BuildState.INCOMPLETE) {
					logger.debug("build has been abandoned"); //$NON-NLS-1$
					throw new OperationCanceledException();
				}
			} catch (Exception e) {
				// The catch also receives the OperationCanceledException thrown just above, so it
				// has to be rethrown explicitly.
				if (e instanceof OperationCanceledException) {
					throw (OperationCanceledException) e;
				} else if (e instanceof ItemNotFoundException) {
					// A missing build result is treated the same as an abandoned one.
					logger.debug("build has been deleted"); //$NON-NLS-1$
					throw new OperationCanceledException();
				} else {
					logger.debug("exception", e); //$NON-NLS-1$
				}
			}
		}
		exit("checkAbandoned"); //$NON-NLS-1$

	}

	/**
	 * Collects reason strings and joins them with ", ". Example: "a" and "b" give "a, b"; no
	 * messages gives null rather than an empty string.
	 */
	class ReasonDetailedMessages {

		// Collected detail messages
		private List<String> messages = new ArrayList<String>();

		public ReasonDetailedMessages() {

		}

		public void addMessage(String message) {
			if (messages != null) {
				messages.add(message);
			}
		}

		public String getMessagesAsString() {
			if (messages != null && messages.size() != 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < messages.size(); i++) {
					if (i > 0) {
						buffer.append(", ");
					}
					buffer.append(messages.get(i));
				}
				return buffer.toString();
			}
			return null;
		}
	}

	/**
	 * Returns true at the first child that matches the platform: a zOSSrc folder for z/OS, or a
	 * child named .ibmi for IBM i. Otherwise it decides from the .project natures. A project with
	 * no .project file is accepted, and any exception also yields true.
	 */
	private boolean isInterestedProject(IFolder folder,
			List<IVersionable> children, IConfigurationUtility config) {
		try {

			IFileItem dotProjectFile = null;

			for (IVersionable child : children) {
				if (child instanceof IFolder
						&& "zOSSrc".equalsIgnoreCase(child.getName())
						&& ISystemDefinition.Platform.zos.equals(fPlatform)) {
					return true; // is interested folder for zOS
				}

				if (".ibmi".equalsIgnoreCase(child.getName())
						&& ISystemDefinition.Platform.ibmi.equals(fPlatform)) {
					return true; // interested for ibmi
				}
				// The .project name match is case-sensitive, while the folder name tests above
				// ignore case.
				if (child instanceof IFileItem
						&& ".project".equals(child.getName())) { // the .project
																	// file tells
																	// the
																	// project's
																	// nature
					dotProjectFile = (IFileItem) child;
				}
			}
			if (dotProjectFile != null) {
				IFileContent content = dotProjectFile.getContent();
				// The file bytes are decoded with the character encoding recorded in the file's
				// content.
				ByteArrayOutputStream baos = config
						.getFileOutputStream(dotProjectFile);
				String contentString = baos.toString(content
						.getCharacterEncoding());
				if ((contentString
						.contains("com.ibm.teamz.zcomponent.zComponent") && ISystemDefinition.Platform.zos
						.equals(fPlatform))
						|| (contentString
								.contains("com.ibm.etools.iseries.perspective.nature") && ISystemDefinition.Platform.ibmi
								.equals(fPlatform))) {
					return true;
				} else {
					return false;
				}
			} else {
				return true;
			}

		} catch (Exception e) {
			logger
					.error(
							"An error occurred while trying to determine if project is Enterprise Extensions project",
							e);
			// If there's any exception, just report error and move on.
			// Always return true.
			return true;
		}
	}

	/**
	 * Returns the previous exclusions that are not in the current set. Example: previous {A, B}
	 * and current {B} give {A}.
	 */
	private Set<String> getMissingExcludedComponents(
			Set<String> previousExcludedComponents,
			Set<String> currentExcludedComponents) {
		if (previousExcludedComponents == null
				|| previousExcludedComponents.size() == 0) {
			// Collections.EMPTY_SET is immutable, so callers must not add to the result.
			return Collections.EMPTY_SET;
		}
		// When the current set is null or empty, the caller's previous set itself is returned, not
		// a copy.
		Set<String> missingComponents = previousExcludedComponents;
		if (currentExcludedComponents != null
				&& currentExcludedComponents.size() > 0) {
			missingComponents = new HashSet<String>();
			for (String previousExcludedComponent : previousExcludedComponents) {
				if (!currentExcludedComponents
						.contains(previousExcludedComponent)) {
					missingComponents.add(previousExcludedComponent);
				}
			}
		}
		return missingComponents;
	}

}
