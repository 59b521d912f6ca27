/*
 * Builds, for one build request, the data that later preprocessing steps read: the fetched build
 * result and definition, the workspace, snapshots, the last successful build, request flags,
 * buildable subsets, excluded and promoted components and the language build order.
 * populateRequest runs a fixed sequence in which each step reads fields or managed properties set
 * by the steps before it: computed properties first, then build elements, previous-build metadata,
 * flags, components, subsets and build order. Passing doMinimumInfo stops after the flags and
 * component exclusions, so no subsets or build order are computed. Managed properties and flags
 * are held by the base class, and the constructor initializes the thread cache that
 * addRequestFlagsInfo later configures.
 */
package com.ibm.team.enterprise.internal.build.preprocess.service;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.dependency.BuildOrderPropertyParser;
import com.ibm.team.enterprise.build.common.dependency.IBuildOrderProperty;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessRequest;
import com.ibm.team.enterprise.build.preprocess.common.IEntepriseBuildPreprocessService;
import com.ibm.team.enterprise.build.preprocess.common.IEnterpriseBuildChangesReport;
import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubsetServiceAPI;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubset2Parser;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.common.EnterpriseLog;
import com.ibm.team.enterprise.common.EnterpriseThreadCache;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.promotion.common.build.ComponentListPropertyParser;
import com.ibm.team.enterprise.promotion.common.build.IComponentListProperty;
import com.ibm.team.enterprise.services.common.locator.EntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.Utils;
import com.ibm.team.enterprise.services.common.utils.VersionableCacheUtility;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.service.IServerSideSystemDefinitionService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Base class for a datastructure that holds all the needed information about a build request. This
 * object can be check at anytime by the getters for the information available at that phase. The
 * IBuildConditions can modify the condition of the buildRequest and or the buildResult based on
 * this phase.
 * 
 */
public class EnterpriseBuildPreprocessRequest extends AbstractEntepriseBuildConditions implements IEntepriseBuildPreprocessRequest {

	protected static final EnterpriseLog logger = new EnterpriseLog(EnterpriseBuildPreprocessRequest.class);

	/**
	 * The request being preprocessed; the request constructor assigns it before anything else
	 * because getConfigurationElement reads its build definition instance.
	 */
	protected IBuildRequest fBuildRequest;
	/**
	 * Fetched lazily by addBuildElements; addBuildMetadata and addRequestFlagsInfo read it, so
	 * they must run after that fetch.
	 */
	private IBuildResult fBuildResult;
	private IBuildDefinition fBuildDefinition;

	// Information used by consuming participants
	private IWorkspace fWorkspace;
	/**
	 * Set only by recomputeSnapshotInfo, and only when the build result is COMPLETED and carries a
	 * buildSnapshot contribution; otherwise it stays null.
	 */
	private IBaselineSet fSnapshot;
	/**
	 * Stored only when the baseline URL property is non-empty; the last-modified value is read
	 * only in that case, so the date is never set without the baseline.
	 */
	private String fDependencySetBaseline;
	private String fDependencySetBaselineDate;

	/**
	 * Filled only by computeSubset, which runs when the SUBSET_BUILD flag is set and doMinimumInfo
	 * is false.
	 */
	private IBuildableSubset2 fSubset;
	private IBuildableSubset2 fMandatorySubset;
	/**
	 * True only when the mandatory subset was parsed from transitory XML; in that case its
	 * recorded revision is the empty string.
	 */
	private boolean fMandatorySubsetIsTransitory;

	/**
	 * Created on demand by getBuildComponents; populateRequest calls that getter before the
	 * exclusion and subset steps, which write names, slugs and revisions into it.
	 */
	private BuildComponents fBuildComponents;

	/**
	 * One list per reason: EXCLUDED is replaced whole by computeIngoredComponentsInBuild, PROMOTED
	 * is filled from the promotion property, and the add methods append to either.
	 */
	protected Map<ComponentIgnoreReason, List<UUID>> fIgnoredComponentsForReason;

	/**
	 * Derived from the TEMPLATE_I and TEMPLATE_Z flags in addRequestFlagsInfo and null when
	 * neither is set; generateBuildOrderList passes it to the system definition service.
	 */
	private ISystemDefinition.Platform fPlatform;

	// Resource prefixes read from the managed build properties
	private String fPersonalPrefix;
	private String fTeamPrefix;

	/**
	 * Language definition UUIDs in build order; null until generateBuildOrderList runs, which
	 * appends to it rather than replacing it.
	 */
	private List<String> fBuildOrderList;

	// The configuration element bound to this build (IBM i or z/OS dependency build)
	protected IBuildConfigurationElement fConfElement;

	/**
	 * Returned by numOfPreprocessToUpdate; addRequestFlagsInfo sets it to 100 when its property is
	 * missing or empty.
	 */
	private int fNumberOfPreproccessedToUpdated = 0;

	/**
	 * Stored and returned as given by setNextAbandonedCheck and lastAbandonedCheck; nothing here
	 * reads its meaning.
	 */
	private long fAbandonCheck = 0;

	/*
	 * Files that extensions have set up to be always built
	 */
	private List<IBuildableFileDesc2> alwaysBuildFilesFromExtensions;

	/**
	 * Fetched by computeBuildComponents only while still null, so a value already copied from
	 * another request is kept.
	 */
	private BuildComponents fPreviousSuccessBuildComponents;
	private String fPreviousSuccessBuildSubsetLabel;
	private String fPreviousSuccessBuildSubsetSlug;
	private IBaselineSet fPreviousSuccessBuildSnapshot;
	private IBuildResult fPreviousSuccessBuildResult;

	private String fLoadDirectory;
	/**
	 * Set only when the REBUILD flag is present, from the rebuild result UUID property.
	 */
	private UUID fRebuildResultUUID;

	private boolean fCanReusePreprocessing = false;
	/**
	 * Declared volatile, so a write by setReusePreprocessingComputed on one thread is visible to
	 * another thread calling isReusePreprocessingComputed.
	 */
	private volatile boolean fCanReusePreprocessingChecked = false;

	protected EnterpriseBuildPreprocessRequest(IEntepriseBuildPreprocessRequest origRequest) throws SecurityException, NoSuchFieldException,
			IllegalArgumentException, IllegalAccessException {
		// Walks from the runtime class of the source up to Object, so fields declared in the base
		// classes, such as the flag set and property map, are copied too.
		Class currentClass = origRequest.getClass();
		while (currentClass != null) {
			for (Field f : currentClass.getDeclaredFields()) {
				f.setAccessible(true);
				int mod = f.getModifiers();
				// Static fields are skipped so class-wide state is left alone; only per-instance
				// fields are transferred.
				if (!Modifier.isNative(mod) && !Modifier.isStatic(mod)) {
					Object v = f.get(origRequest);
					// Primitive fields come back boxed and are never null, so they are always
					// copied; reference fields that are null keep this object's default. Values
					// are assigned as the same references, so collections end up shared between
					// both requests.
					if (v != null) {
						f.set(this, v);
					}
				}
			}
			currentClass = currentClass.getSuperclass();
		}
	}

	protected EnterpriseBuildPreprocessRequest(IBuildRequest buildRequest) {
		this.fBuildRequest = buildRequest;
		this.fIgnoredComponentsForReason = new HashMap<ComponentIgnoreReason, List<UUID>>();
		// Needs fBuildRequest already assigned; the result is the IBM i or z/OS dependency
		// configuration element, or null if the definition has neither.
		fConfElement = this.getConfigurationElement();
		// The cache must exist before addRequestFlagsInfo enables subcaches and stores a
		// VersionableCacheUtility in it.
		EnterpriseThreadCache.init();
	}

	protected EnterpriseBuildPreprocessRequest() {
	}

	/**
	 * Public method to get a IBuildPreProcess request from a latest Buildreuest with all the
	 * metadata requested from contreibuting participants.
	 * 
	 * @param buildRequest
	 * @param doMinimumInfo
	 * @throws TeamRepositoryException
	 */
	public static IEntepriseBuildPreprocessRequest preProcessRequest(IBuildRequest buildRequest, boolean doMinimumInfo)
			throws TeamRepositoryException {
		// Builds a fresh request and runs the full population sequence; with doMinimumInfo true
		// only properties, elements, metadata, flags and exclusions are filled.
		EnterpriseBuildPreprocessRequest request = new EnterpriseBuildPreprocessRequest(buildRequest);
		return populateRequest(request, doMinimumInfo);
	}

	public static IEnterpriseBuildChangesReport preProcessRequestForChanges(IBuildRequest buildRequest) throws TeamRepositoryException {
		// Uses the same population sequence with doMinimumInfo false; the cast below holds because
		// populateRequest returns the very object it was given.
		EnterpriseBuildChangesReport request = new EnterpriseBuildChangesReport(buildRequest);
		return (IEnterpriseBuildChangesReport) populateRequest(request, false);
	}

	private static EnterpriseBuildPreprocessRequest populateRequest(EnterpriseBuildPreprocessRequest request, boolean doMinimumInfo)
			throws TeamRepositoryException {
		// Properties computed by the preprocess service are stored as managed properties first,
		// because every later step reads its settings from that map.
		Map<String, String> computedProps = ((IEntepriseBuildPreprocessService) EntepriseServiceLocator.getServiceLocator().getService(
				IEntepriseBuildPreprocessService.class)).computeBuildPropertiesForRequest(request.fBuildRequest);
		for (Map.Entry<String, String> propEntry : computedProps.entrySet()) {
			request.addManagedProperty(propEntry.getKey(), propEntry.getValue());
		}

		// Fetches the build result and definition, which addBuildMetadata and addRequestFlagsInfo
		// dereference, so this call has to come first.
		request.addBuildElements();

		// Runs before the flags are computed, so a TRUST_OUTPUTS removal made here precedes the
		// flags added by addRequestFlagsInfo.
		request.addBuildMetadata();
		request.addRequestFlagsInfo(doMinimumInfo);

		/*
		 * Comparison snapshot may be false if full or team build with no previous BUILD but has an
		 * old PREPROCESS
		 */
		if (!request.isFlagSet(RequestFlag.NO_SNAPSHOT_COMPARISON) && !doMinimumInfo) {
			// Skipped when no previous snapshot exists (NO_SNAPSHOT_COMPARISON), since there is no
			// earlier component state to compare against.
			request.computeBuildComponents();
		}
		// Guarantees fBuildComponents exists even when the step above was skipped or found no
		// previous components, because the exclusion and subset steps write into it.
		request.getBuildComponents();

		request.computeIngoredComponentsInBuild();

		// Needs the subset flag computed by addRequestFlagsInfo, so it cannot move above that
		// call.
		if (request.isFlagSet(RequestFlag.SUBSET_BUILD) && !doMinimumInfo) {
			request.computeSubset();
		}

		if (!doMinimumInfo) {
			// Runs after getBuildComponents, which it depends on to record the mandatory slug and
			// revision.
			request.computeMandatorySubset();
		}
		// Must wait until platform and buildDef and generateBuildFile is setup on request (so after
		// computeBuildPropInfo).
		if (!doMinimumInfo) {
			// Reads fPlatform and the generated-build-file setting, both set during
			// addRequestFlagsInfo, and may throw if no language definitions are found.
			request.generateBuildOrderList();
		}

		return request;
	}

	/**
	 * Adds from the build metadata all the needed FLAGS. All buildProperties are assumed valid. If
	 * something is required, enable the flag
	 * 
	 * @throws TeamRepositoryException
	 */
	private void addBuildMetadata() throws TeamRepositoryException {
		IEntepriseBuildPreprocessService preprocService = (IEntepriseBuildPreprocessService) EntepriseServiceLocator.getServiceLocator()
				.getService(IEntepriseBuildPreprocessService.class);
		IRepositoryItemService repoService = (IRepositoryItemService) EntepriseServiceLocator.getServiceLocator().getService(
				IRepositoryItemService.class);

		// Both prefixes are read straight from managed properties and may be null when the
		// properties are absent.
		this.fTeamPrefix = getManagedBuildProperties().get("team.enterprise.scm.resourceTeamPrefix"); //$NON-NLS-1$
		this.fPersonalPrefix = getManagedBuildProperties().get("team.enterprise.scm.resourcePrefix"); //$NON-NLS-1$

		// Get the information for the latest good build to optimize the incremental
		/*
		 * If a previous build preprocess created a snapshot, then we can safely assume a valid full
		 * buildResult was created
		 */

		Object[] data = preprocService.fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(this.fBuildResult);
		// The service returns the previous result at index 0 and its snapshot handle at index 1;
		// only a non-null handle is treated as a usable previous build.
		IBaselineSetHandle snapshotHandle = (IBaselineSetHandle) data[1];
		if (snapshotHandle != null) {
			// The old request's definition instance holds the subset label and slug that the
			// previous build actually used.
			IBuildRequest oldRequest = preprocService.fetchBuildRequestFromResult((IBuildResult) data[0]);
			IBuildDefinitionInstance buildDef = oldRequest.getBuildDefinitionInstance();
			String label = null;
			IBuildProperty buildProperty = buildDef.getProperty("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
			if (buildProperty != null) {
				label = buildProperty.getValue();
			}

			String slug = null;
			IBuildProperty slugProperty = buildDef.getProperty("team.enterprise.build.ant.buildableSubsetSlug"); //$NON-NLS-1$
			if (slugProperty != null) {
				slug = slugProperty.getValue();
			}

			// Set slug in case before the slug was an empty string (old format was non empty
			// label but empty slug)
			if (slugProperty == null || (slug.trim().isEmpty() && !label.trim().isEmpty())) {
				slug = BuildableSubsetUtil.getSlug(label, (String) this.fBuildRequest.getBuildDefinitionProperties().get(
						"team.enterprise.buildDefinitionUUID")); //$NON-NLS-1$
			}

			IBuildResult prevResult = (IBuildResult) data[0];
			// Fetches only the baselines property of the previous snapshot, which is what later
			// comparison needs.
			IBaselineSet snapshot = (IBaselineSet) repoService
					.fetchItem(snapshotHandle, new String[] { IBaselineSet.BASELINES_PROPERTY });
			addPreviousBuildResultData(snapshot, prevResult, label, slug);

			// check if the previous build was a rebuild, or failed with no successful build since a rebuild
			Properties previousProperties = preprocService.gatherPropertiesFromBuildResult(prevResult);
			if (previousProperties != null) {
				// If the previous build was a full or binary rebuild, outputs are no longer
				// trusted and the noSuccessfulBuildSinceRebuild marker is written for the next
				// build to read.
				if (Boolean.parseBoolean(previousProperties.getProperty("team.enterprise.build.dependency.rebuild.full")) //$NON-NLS-1$
						|| Boolean.parseBoolean(previousProperties.getProperty("team.enterprise.build.dependency.rebuild.binary"))) { //$NON-NLS-1$

					removeFlag(RequestFlag.TRUST_OUTPUTS);
					logger.log(Messages.BuildableFilesGenerator_OVERRIDE_TRUST_FROM_REBUILD);
					setManagedBuildProperty("team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild", String.valueOf(true)); //$NON-NLS-1$
				} else if (prevResult != null && prevResult.getStatus().equals(BuildStatus.ERROR)) {
					if (Boolean.parseBoolean(previousProperties.getProperty("team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild"))) { //$NON-NLS-1$
						removeFlag(RequestFlag.TRUST_OUTPUTS);
						logger.log(Messages.BuildableFilesGenerator_OVERRIDE_TRUST_FROM_REBUILD);
						setManagedBuildProperty("team.enterprise.build.dependency.noSuccessfulBuildSinceRebuild", String.valueOf(true)); //$NON-NLS-1$
					}
				}
			}
		} else {
			/*
			 * This happens when no previous successful build with a snapshot was found
			 */
			addPreviousBuildResultData(null, null, "", ""); //$NON-NLS-1$ //$NON-NLS-2$

			// populateRequest checks this flag to skip computeBuildComponents, since there is no
			// earlier snapshot to compare with.
			addFlag(RequestFlag.NO_SNAPSHOT_COMPARISON);
		}
	}

	/**
	 * Collect information from the META information on the buildrequest, such as state and on the
	 * build definiton. It also reigstar some of the managedBuildProperties for later use
	 * 
	 * @throws TeamRepositoryException
	 */
	private void addBuildElements() throws TeamRepositoryException {
		IRepositoryItemService repoService = (IRepositoryItemService) EntepriseServiceLocator.getServiceLocator().getService(
				IRepositoryItemService.class);
		IInternalTeamBuildService intBuildService = (IInternalTeamBuildService) EntepriseServiceLocator.getServiceLocator().getService(
				IInternalTeamBuildService.class);

		// Only fetched when still null, so values brought over by the copy constructor are reused
		// instead of fetched again.
		if (fBuildResult == null) {
			fBuildResult = (IBuildResult) repoService.fetchItem(this.fBuildRequest.getBuildResult(), null);
		}

		if (fBuildDefinition == null) {
			fBuildDefinition = (IBuildDefinition) repoService.fetchItem(this.fBuildResult.getBuildDefinition(), null);
		}

		// May be useful to some participants and modules.
		this.addManagedProperty("team.enterprise.buildDefinitionUUID", this.fBuildDefinition.getItemId().getUuidValue()); //$NON-NLS-1$
		// Stores both the definition item UUID and its state UUID so later consumers can tell
		// which saved version of the definition ran.
		this.addManagedProperty("team.enterprise.buildDefinitionStateUUID", this.fBuildDefinition.getStateId().getUuidValue()); //$NON-NLS-1$

		// Resolve the workspace of the build, if one is set
		String wksUUID = getManagedBuildProperties().get("team.enterprise.scm.workspaceUUID"); //$NON-NLS-1$
		// No workspace property means fWorkspace stays null, and later path resolution then
		// receives a null workspace.
		if (wksUUID != null) {
			// Create handle
			IWorkspaceHandle workspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(wksUUID), null);
			// For preview builds the workspace is resolved through Utils.getWorkspaceStream and
			// the workspace UUID property is overwritten with that item's UUID, so later readers
			// see the resolved item.
			if (Boolean.valueOf(getManagedBuildProperties().get("team.enterprise.build.dependency.previewBuild"))) { //$NON-NLS-1$
				fWorkspace = Utils.getWorkspaceStream(workspaceHandle, repoService);
				this.setManagedBuildProperty("team.enterprise.scm.workspaceUUID", this.fWorkspace.getItemId() //$NON-NLS-1$
						.getUuidValue());

			} else {
				// Non-preview builds fetch the workspace item with all properties.
				fWorkspace = (IWorkspace) repoService.fetchItem(workspaceHandle, IRepositoryItemService.COMPLETE);
			}
		}

		// If the build is in completed state (already done) then we have to make sure the snapshot
		// is also present.
		if (this.fBuildResult.getState().equals(BuildState.COMPLETED)) {
			// A COMPLETED build already has its snapshot, so it is read from the result's
			// buildSnapshot contribution.
			this.recomputeSnapshotInfo(intBuildService, repoService);
		}
	}

	private void generateBuildOrderList() throws TeamRepositoryException {

		ITeamBuildService buildService = (ITeamBuildService) EntepriseServiceLocator.getServiceLocator().getService(ITeamBuildService.class);
		IRepositoryItemService repoService = (IRepositoryItemService) EntepriseServiceLocator.getServiceLocator().getService(
				IRepositoryItemService.class);
		IServerSideSystemDefinitionService sysDefsService = (IServerSideSystemDefinitionService) EntepriseServiceLocator.getServiceLocator()
				.getService(IServerSideSystemDefinitionService.class);

		if (fBuildOrderList == null) {
			fBuildOrderList = new ArrayList<String>();
		}

		// The configuration element is the IBM i or z/OS dependency element chosen in the
		// constructor; without one, the explicit build order property cannot be used.
		IConfigurationProperty property = (fConfElement == null) ? null : fConfElement.getConfigurationProperty("team.enterprise.build.ant.buildOrder"); //$NON-NLS-1$
		if (property != null && !property.getValue().isEmpty()) {
			// Only enabled entries are kept, in the order they appear in the encoded property
			// value.
			List<IBuildOrderProperty> propertyList = BuildOrderPropertyParser.getInstance().decodeString(property.getValue());
			for (IBuildOrderProperty buildOrderProperty : propertyList) {
				if (buildOrderProperty.isPropertyEnabled()) {
					String uuid = buildOrderProperty.getPropertyUUID();
					fBuildOrderList.add(uuid);
				}
			}

		} else {
			// Without an explicit order, the fallback takes the language definitions of the
			// definition's project area for the current platform.
			IBuildDefinition tempBD = fBuildDefinition;
			// The definition is looked up by id only when it was not fetched earlier.
			if (tempBD == null) {
				String buildDefinitionId = fBuildRequest.getBuildDefinitionInstance().getBuildDefinitionId();
				tempBD = buildService.getBuildDefinition(buildDefinitionId);
			}

			IProcessAreaHandle processAreaHandle = tempBD.getProcessArea();
			IProcessArea processArea = (IProcessArea) repoService.fetchItem(processAreaHandle, IRepositoryItemService.COMPLETE);
			IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();

			String[] languageDefinitionUuids = sysDefsService.getLanguageDefinitionUuids(projectAreaHandle.getItemId(), getPlatform());

			if (languageDefinitionUuids != null) {
				for (String languageDefinitionUuid : languageDefinitionUuids) {
					fBuildOrderList.add(languageDefinitionUuid);
				}
			}
		}

		// A generated build file needs at least one language definition, so an empty list here
		// fails the build request with a TeamBuildException.
		if ((fBuildOrderList.size() == 0) && this.isUseGeneratedBuildFile()) {
			throw new TeamBuildException(Messages.AntzBuildAgentParticipant_NO_LANG_DEFS_FOR_GENERATED_BUILD_FILE);
		}
	}

	@Override
	public IBuildRequest getBuildRequest() {
		return fBuildRequest;
	}

	@Override
	public IBuildResult getBuildResult() {
		return fBuildResult;
	}

	@Override
	public EnumSet<RequestFlag> getBuildRequestFlags() {
		return getFlags();
	}

	@Override
	public void addFlag(RequestFlag flag) {
		addFlagInternal(flag);
	}

	@Override
	public void removeFlag(RequestFlag flag) {
		removeFlagInternal(flag);
	}

	@Override
	public IBaselineSet getBuildResultSnapshot() {
		return fSnapshot;
	}

	@Override
	public IBaselineSet getPreviousSuccessfulBuildResultSnapshot() {
		return fPreviousSuccessBuildSnapshot;
	}

	@Override
	public IWorkspace getWorkspace() {
		return fWorkspace;
	}

	/**
	 * Adds all the relevant data from the last successful Build
	 * 
	 * @param snapshot
	 * @param buildResult
	 * @param previousSubsetLabel
	 * @param previousSubsetSlug
	 */
	private void addPreviousBuildResultData(IBaselineSet snapshot, IBuildResult buildResult, String previousSubsetLabel, String previousSubsetSlug) {
		// Called with nulls and empty strings when no previous build with a snapshot exists, so
		// those getters then return null or "".
		this.fPreviousSuccessBuildSnapshot = snapshot;
		this.fPreviousSuccessBuildResult = buildResult;
		this.fPreviousSuccessBuildSubsetLabel = previousSubsetLabel;
		this.fPreviousSuccessBuildSubsetSlug = previousSubsetSlug;
	}

	/**
	 * This method computes the state of the build components from the components of the previous
	 * successful build and stores it in this request object.
	 * 
	 * @throws IllegalArgumentException
	 * @throws TeamRepositoryException
	 */
	private void computeBuildComponents() throws IllegalArgumentException, TeamRepositoryException {
		IEntepriseBuildPreprocessService preProcService = (IEntepriseBuildPreprocessService) EntepriseServiceLocator.getServiceLocator().getService(
				IEntepriseBuildPreprocessService.class);

		// Only fetched when not already present, which avoids a second service call for copied
		// requests.
		if (fPreviousSuccessBuildComponents == null) {
			fPreviousSuccessBuildComponents = preProcService.fetchBuildComponentsFromBuildResult(fPreviousSuccessBuildResult);
		}

		if (fPreviousSuccessBuildComponents != null) {
			// When called from populateRequest both subsets are computed later, so both slugs
			// passed below are null at this point.
			String subsetSlug = this.fSubset == null ? null : BuildableSubsetUtil.getSlug(fSubset.getLabel(), this.fBuildDefinition.getItemId()
					.getUuidValue());
			String mandatorySlug = this.fMandatorySubset == null ? null : BuildableSubsetUtil.getSlug(fMandatorySubset.getLabel(),
					this.fBuildDefinition.getItemId().getUuidValue());

			// The service combines the current request with the previous components; if no
			// previous components exist, fBuildComponents is left for getBuildComponents to create
			// empty.
			fBuildComponents = preProcService.computeBuildComponentsState(fBuildRequest, fPreviousSuccessBuildComponents, subsetSlug, mandatorySlug);
		}
	}

	/**
	 * Parses build properties and decides what records and what Flags to set
	 * 
	 * @param doMinimumInfo
	 * @throws TeamRepositoryException
	 */
	private void addRequestFlagsInfo(boolean doMinimumInfo) throws TeamRepositoryException {
		IEntepriseBuildPreprocessService preProcService = (IEntepriseBuildPreprocessService) EntepriseServiceLocator.getServiceLocator().getService(
				IEntepriseBuildPreprocessService.class);
		// Flags come from the managed properties; with doMinimumInfo the method stops right after
		// adding them.
		EnumSet<RequestFlag> computedFlags = preProcService.computeBuildPropertiesInfo(getManagedBuildProperties());
		for (RequestFlag requestFlag : computedFlags) {
			this.addFlagInternal(requestFlag);
		}

		// Modify some of the information to hold objects with more within
		if (doMinimumInfo) {
			return;
		}

		// What goes next needs a fully setup build definition.
		if (isFlagSet(RequestFlag.PROMOTION)) {
			// The promotion property lists components to promote, and each is appended to the
			// PROMOTED list without a duplicate check.
			String components = getManagedBuildProperties().get("team.enterprise.build.dependency.promotionBuild"); //$NON-NLS-1$
			List<IComponentListProperty> propertyList = ComponentListPropertyParser.getInstance().decodeString(components);
			if ((propertyList != null) && (propertyList.size() > 0)) {
				List<UUID> comps = fIgnoredComponentsForReason.get(ComponentIgnoreReason.PROMOTED);
				if (comps == null) {
					comps = new ArrayList<UUID>();
					fIgnoredComponentsForReason.put(ComponentIgnoreReason.PROMOTED, comps);
				}
				for (IComponentListProperty prop : propertyList) {
					comps.add(UUID.valueOf(prop.getComponentUUID()));
				}

			}

		}
		// TEMPLATE_I is checked first, so if both template flags were set the platform would be
		// IBM i.
		if (isFlagSet(RequestFlag.TEMPLATE_I)) {
			fPlatform = ISystemDefinition.Platform.ibmi;
		} else if (isFlagSet(RequestFlag.TEMPLATE_Z)) {
			fPlatform = ISystemDefinition.Platform.zos;
		}

		// Every request gets exactly one of PERSONAL_BUILD or TEAM_BUILD here, based on the
		// fetched build result.
		if (fBuildResult.isPersonalBuild()) {
			addFlag(RequestFlag.PERSONAL_BUILD);

			// Boolean.valueOf treats a missing or non-"true" value as false, so FULL_MINIMUM_LOAD
			// is set only for an explicit true on a personal build.
			boolean fullMinimumLoad = Boolean.valueOf(getManagedBuildProperties().get("team.enterprise.build.ant.fullMinimumLoad")); //$NON-NLS-1$
			if (fullMinimumLoad) {
				addFlag(RequestFlag.FULL_MINIMUM_LOAD);
			}
		} else {
			addFlag(RequestFlag.TEAM_BUILD);
		}

		// Create Build Maps is an addon to the elements.
		IBuildConfigurationElement configurationElement = this.fBuildRequest.getBuildDefinitionInstance().getConfigurationElement(
				"com.ibm.team.enterprise.build.common.IFileAgentJazzScmConfigurationElement"); //$NON-NLS-1$
		// Build maps are enabled only when the file-agent SCM element exists and its
		// createBuildMaps property is true.
		if (configurationElement != null) {
			IConfigurationProperty createBuildMapsProperty = configurationElement
					.getConfigurationProperty("team.enterprise.build.ant.createBuildMaps"); //$NON-NLS-1$
			if (createBuildMapsProperty != null) {
				if (Boolean.valueOf(createBuildMapsProperty.getValue())) {
					addFlag(RequestFlag.CREATE_BUILDMAPS);
				}
			}
		}

		String numOfPreprocessedStr = getManagedBuildProperties().get("team.enterprise.build.dependency.preprocessUpdateF"); //$NON-NLS-1$
		// Missing or empty gives 100 and "250" gives 250; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		fNumberOfPreproccessedToUpdated = numOfPreprocessedStr == null || numOfPreprocessedStr.isEmpty() ? 100 : Integer
				.valueOf(numOfPreprocessedStr);

		if (isFlagSet(EnterpriseBuildPreprocessRequest.RequestFlag.REBUILD)) {
			// For rebuilds the result UUID property is parsed into fRebuildResultUUID for
			// getRebuildResultUUID.
			fRebuildResultUUID = UUID.valueOf(this.getManagedBuildProperties().get("team.enterprise.build.dependency.rebuild.resultUuid")); //$NON-NLS-1$
		}

		String dependencyBaseline = getManagedBuildProperties().get("team.enterprise.dependencyBaselineURL"); //$NON-NLS-1$
		// In effect a non-null, non-empty URL is stored, and only then is the last-modified date
		// read.
		if ((dependencyBaseline != null) && (!dependencyBaseline.equals("") || !dependencyBaseline.isEmpty())) { //$NON-NLS-1$
			fDependencySetBaseline = dependencyBaseline;
			dependencyBaseline = getManagedBuildProperties().get("team.enterprise.dependencyBaselineLastModified"); //$NON-NLS-1$
			if ((dependencyBaseline != null) && (!dependencyBaseline.equals("") || !dependencyBaseline.isEmpty())) { //$NON-NLS-1$
				fDependencySetBaselineDate = dependencyBaseline;
			}
		}

		fLoadDirectory = getManagedBuildProperties().get("team.enterprise.scm.fetchDestination"); //$NON-NLS-1$

		// The system definition subcache is enabled unless noPreprocessorCache is true; the
		// versionable subcache is always enabled.
		if (!Boolean.parseBoolean(getManagedBuildProperties().get("team.enterprise.build.dependency.noPreprocessorCache"))) { //$NON-NLS-1$
			EnterpriseThreadCache.enableSubcache(IServerSideSystemDefinitionService.class.getName());
		}
		EnterpriseThreadCache.enableSubcache(VersionableCacheUtility.class.getName());
		// With skipcache true the utility is given a null map instead of a new HashMap.
		if (!Boolean.parseBoolean(getManagedBuildProperties().get("skipcache"))) { //$NON-NLS-1$
			EnterpriseThreadCache.put(VersionableCacheUtility.class.getName(), VersionableCacheUtility.class.getSimpleName(), new VersionableCacheUtility(
					new HashMap<>()));
		} else {
			EnterpriseThreadCache.put(VersionableCacheUtility.class.getName(), VersionableCacheUtility.class.getSimpleName(), new VersionableCacheUtility(
					null));
		}

	}

	/**
	 * The IBM i element is preferred; the z/OS element is used only when the IBM i one is absent,
	 * and null is returned if neither exists.
	 */
	private IBuildConfigurationElement getConfigurationElement() {
		IBuildConfigurationElement configurationElement = this.fBuildRequest.getBuildDefinitionInstance().getConfigurationElement(
				"com.ibm.team.enterprise.ibmi.build.common.IIBMiDependencyBuildConfigurationElement"); //$NON-NLS-1$
		if (configurationElement == null) {
			configurationElement = this.fBuildRequest.getBuildDefinitionInstance().getConfigurationElement(
					"com.ibm.team.enterprise.zos.build.common.IZosDependencyBuildConfigurationElement"); //$NON-NLS-1$
		}
		return configurationElement;
	}

	private IBaselineSetHandle getSnapshotFromBuildContrib(IBuildResultContribution[] contributions) {
		// Only the first contribution is used; an empty array yields null, which
		// recomputeSnapshotInfo reports as an error.
		if (contributions.length > 0) {
			return (IBaselineSetHandle) contributions[0].getExtendedContribution();
		}
		return null;
	}

	@Override
	public Map<String, String> getManagedBuildProperties() {
		return getProperties();
	}

	/**
	 * Compute the mandatory subset based on the mandatory subset property specified in the build
	 * definition.
	 * 
	 * @throws TeamRepositoryException
	 */
	private void computeMandatorySubset() throws TeamRepositoryException {
		IBuildableSubsetServiceAPI subsetAPI = (IBuildableSubsetServiceAPI) EntepriseServiceLocator.getServiceLocator().getService(
				IBuildableSubsetServiceAPI.class);
		// A blank or missing mandatory subset property leaves fMandatorySubset null and the method
		// does nothing.
		String mandatorySubsetSlug = getManagedBuildProperties().get("team.enterprise.build.ant.mandatorySubset"); //$NON-NLS-1$
		if ((mandatorySubsetSlug != null) && !mandatorySubsetSlug.trim().isEmpty()) {
			// Check for personal builds - most cases they are the same, but to allow this option a
			// flag was added.
			// By default it is false
			if (isPersonalBuild()
					&& !Boolean.parseBoolean(getManagedBuildProperties().get("team.enterprise.build.ant.mandatorySubset.useInPersonal"))) { //$NON-NLS-1$
				// Personal builds skip the mandatory subset unless mandatorySubset.useInPersonal
				// is true.
				logger.debug("Skipping mandatory subset for personal build");
				return;
			}
			try {
				// A transitory file list for the slug takes priority; only when none exists is the
				// stored subset loaded by the label and definition encoded in the slug.
				String buildableSubsetXML = subsetAPI.getTransitoryFileListXML(mandatorySubsetSlug, true);
				if (buildableSubsetXML != null) {
					// if we got this, set the revision to ""
					fMandatorySubsetIsTransitory = true;
					fMandatorySubset = (IBuildableSubset2) new BuildableSubset2Parser().parse(buildableSubsetXML);
				} else {
					IBuildDefinitionHandle subsetBD = BuildableSubsetUtil.getBuildDefinitionFromSlug(mandatorySubsetSlug);
					String subsetLabel = BuildableSubsetUtil.getLabelFromSlug(mandatorySubsetSlug);

					fMandatorySubset = subsetAPI.getBuildableSubset2(subsetLabel, subsetBD, true);
				}
				// The transitory setting is published as a managed property so later participants
				// can read it.
				this.setManagedBuildProperty("team.enterprise.build.ant.mandatorySubsetIsTransitory", //$NON-NLS-1$
						Boolean.toString(fMandatorySubsetIsTransitory));

				// Whichever source was used, a missing subset fails the request with the slug in
				// the message.
				if (fMandatorySubset == null) {
					throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_NO_MANDATORY_SUBSET, mandatorySubsetSlug));
				}

				// The usage message is logged only for builds that are not full team builds.
				if (!this.isFullTeamBuild()) {
					logger.log(NLS.bind(Messages.BuildableFilesGenerator_USING_MANDATORY_SUBSET, fMandatorySubset.getLabel()));
				}

				// Transitory subsets have no stored revision, so "" is recorded; stored ones ask
				// the subset service for their revision.
				String revision = fMandatorySubsetIsTransitory ? "" : subsetAPI.getBuildableSubsetRevision(mandatorySubsetSlug); //$NON-NLS-1$
				fBuildComponents.setMandatorySubsetSlug(mandatorySubsetSlug);
				fBuildComponents.setMandatorySubsetRevision(revision);

				// Files without an SCM path get one filled in before consumers read the subset.
				resolveSubsetPaths(fMandatorySubset);
				String summaryText = (String) fMandatorySubset.getProperties().get("additionalSummaryText"); //$NON-NLS-1$
				if (summaryText != null && !summaryText.isEmpty())
					logger.log(summaryText);
			} catch (SAXException e) {
				throw new TeamRepositoryException(e);
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}

		}
	}

	/**
	 * Compute the subset based on the subset property specified in the build definition.
	 * 
	 * @throws TeamRepositoryException
	 */
	private void computeSubset() throws TeamRepositoryException {

		IBuildableSubsetServiceAPI subsetAPI = (IBuildableSubsetServiceAPI) EntepriseServiceLocator.getServiceLocator().getService(
				IBuildableSubsetServiceAPI.class);
		IBuildDefinitionHandle subsetBD = null;

		// The label is always used to load the subset; the slug only chooses the build definition
		// that owns it.
		String label = getManagedBuildProperties().get("team.enterprise.build.ant.buildableSubset"); //$NON-NLS-1$
		String slug = getManagedBuildProperties().get("team.enterprise.build.ant.buildableSubsetSlug"); //$NON-NLS-1$
		// If slug is empty then it's blank or old slug and should use build definition
		if (slug == null || slug.trim().isEmpty()) {
			// A blank slug means the subset belongs to this build's own definition, and a slug is
			// derived from the label for the components record.
			subsetBD = this.fBuildDefinition;
			slug = BuildableSubsetUtil.getSlug(label, this.fBuildDefinition.getItemId().getUuidValue());
		} else {
			subsetBD = BuildableSubsetUtil.getBuildDefinitionFromSlug(slug);
		}

		// Throws with the slug in the message when no subset is found.
		fSubset = subsetAPI.getBuildableSubset2(label, subsetBD, true);
		if (fSubset == null) {
			throw new TeamRepositoryException(NLS.bind(Messages.BuildableFilesGenerator_NO_BUILDABLE_SUBSET, slug));
		}

		// Now get the paths for the files that don't have a predefined path
		resolveSubsetPaths(fSubset);

		String summaryText = (String) fSubset.getProperties().get("additionalSummaryText"); //$NON-NLS-1$
		if (summaryText != null && !summaryText.isEmpty())
			logger.log(summaryText);

		// Subset name, slug and revision are recorded on the components object created earlier in
		// populateRequest.
		fBuildComponents.setBuildableSubsetName(label);
		fBuildComponents.setBuildableSubsetSlug(slug);
		fBuildComponents.setBuildableSubsetRevision(subsetAPI.getBuildableSubsetRevision(slug));
	}

	private void resolveSubsetPaths(IBuildableSubset2 subset) {
		// Per-file logging is on when debug logging or the Ant debug setting of the configuration
		// element is on.
		boolean debugSubset = logger.isDebugEnabled() || isAntDebug(this.getConfigurationElement());
		if (debugSubset) {
			logger.log("Subset " + subset.getLabel() + " contains the following " + subset.getBuildableFileDescs().size() + " files:");
		}

		// Files without a path are grouped by component, because each component needs its own
		// configuration provider for SCM lookups.
		ItemHandleAwareHashMap<IComponentHandle, List<IBuildableFileDesc2>> filesToResolve = new ItemHandleAwareHashMap<IComponentHandle, List<IBuildableFileDesc2>>();
		for (IBuildableFileDesc2 file : subset.getBuildableFileDescs()) {
			// An exception on one file is printed and the loop moves on, so that file is neither
			// resolved nor logged.
			try {
				String path = file.getScmPath();
				// A null or blank path marks a file for resolution; files that already have a path
				// are only logged when debugging.
				if (path == null || path.trim().isEmpty()) {
					// Need to determine the path to the file in the SCM system
					List<IBuildableFileDesc2> files = filesToResolve.get(file.getComponent());
					if (files == null) {
						files = new ArrayList<IBuildableFileDesc2>();
						filesToResolve.put(file.getComponent(), files);
					}
					files.add(file);
				} else if (debugSubset) {
					// Log the path to the file in the SCM system
					logger.log(path + ", fileItemId=" + file.getFileItem().getItemId().getUuidValue() + ", componentId="
							+ file.getComponent().getItemId().getUuidValue());
				}
			} catch (Exception e) {
				e.printStackTrace(EnterpriseLog.get());
			}
		}
		// Files are resolved per component, with the provider built from this build's workspace
		// and that component.
		if (!filesToResolve.isEmpty()) {
			for (IComponentHandle component : filesToResolve.keySet()) {
				// Obtain service configuration provider handle
				ServiceConfigurationProvider scp = ServiceConfigurationProvider.FACTORY.create(fWorkspace, component);

				// Example: 5000 files go out as ranges 0–2048, 2048–4096 and 4096–5000.
				List<IBuildableFileDesc2> files = filesToResolve.get(component);
				// resolve the files in chunks of 2048
				for (int start = 0; start < files.size();) {
					// Each batch holds at most 2048 files; end caps the last partial batch at the
					// list size.
					int end = Math.min(start + 2048, files.size());
					// A failing batch is printed and skipped, leaving those files without a path
					// while later batches still run.
					try {
						resolveSubsetPaths(files.subList(start, end), scp, debugSubset);
					} catch (Throwable t) {
						t.printStackTrace(EnterpriseLog.get());
					}
					start = end;
				}
			}
		}
	}

	/**
	 * Resolves paths in three stages: current configuration, then history, then the file name
	 * only, each stage handling what the previous one could not.
	 */
	private void resolveSubsetPaths(List<IBuildableFileDesc2> files, ServiceConfigurationProvider scp, boolean debugSubset) throws TeamRepositoryException {
		IScmService scmService = (IScmService) EntepriseServiceLocator.getServiceLocator().getService(IScmService.class);
		// Map of versionable handles to subset file descriptors
		ItemHandleAwareHashMap<IVersionableHandle, IBuildableFileDesc2> subsetFileMap = new ItemHandleAwareHashMap<IVersionableHandle, IBuildableFileDesc2>();
		// versionables keeps the same order as files, so a report at index i belongs to
		// files.get(i).
		IVersionableHandle[] versionables = new IVersionableHandle[files.size()];
		for (int i = 0; i < versionables.length; i++) {
			IBuildableFileDesc2 subsetFile = files.get(i);
			versionables[i] = subsetFile.getFileItem();
			subsetFileMap.put(versionables[i], subsetFile);
		}

		// Handles of files with no current path, passed on to the history lookup.
		List<IVersionableHandle> possiblyDeletedVersionables = new ArrayList<IVersionableHandle>(files.size());
		// Reports are read by index, assuming one report per handle in the order they were passed.
		IAncestorReport[] reports = scmService.configurationLocateAncestors(scp, versionables, null, null);
		for (int i = 0; i < reports.length; i++) {
			String path = ConfigurationUtility.getPath(reports[i]);
			if (path != null && (!path.isEmpty())) {
				// Found in the current configuration, so the path is set directly.
				IBuildableFileDesc2 subsetFile = files.get(i);
				subsetFile.setScmPath(path);
				if (debugSubset) {
					logger.log(path + ", fileItemId=" + subsetFile.getFileItem().getItemId().getUuidValue() + ", componentId="
							+ subsetFile.getComponent().getItemId().getUuidValue());
				}
			} else {
				// We were unable to find it by resolving ancestors in the current configuration, so it
				// may have been deleted
				possiblyDeletedVersionables.add(versionables[i]);
			}
		}

		// After the first pass indexes no longer match files, so subsetFileMap finds each
		// descriptor from its handle.
		if (!possiblyDeletedVersionables.isEmpty()) {

			List<IVersionableHandle> filesToGetBasicNames = new ArrayList<IVersionableHandle>(possiblyDeletedVersionables.size());

			// Look for the paths in the history
			reports = scmService.configurationDetermineAncestorsInHistory(
					scp,
					possiblyDeletedVersionables.toArray(new IVersionableHandle[possiblyDeletedVersionables.size()]),
					null, // IProgressMonitor
					null // com.ibm.team.repository.common.transport.IRequestCommandParameter[]
					);
			// History reports line up with possiblyDeletedVersionables by index.
			for (int i = 0; i < reports.length; i++) {
				String path = ConfigurationUtility.getPath(reports[i]);
				if (path != null && (!path.isEmpty())) {
					// Paths found only in history are wrapped in a message template before being
					// stored, setting them apart from current paths.
					path = NLS.bind(Messages.EnterpriseBuildPreprocessRequest_10, path);
					IBuildableFileDesc2 subsetFile = subsetFileMap.get(possiblyDeletedVersionables.get(i));
					subsetFile.setScmPath(path);
					if (debugSubset) {
						logger.log(path + ", fileItemId=" + subsetFile.getFileItem().getItemId().getUuidValue() + ", componentId="
								+ subsetFile.getComponent().getItemId().getUuidValue());
					}
				} else {
					filesToGetBasicNames.add(possiblyDeletedVersionables.get(i));
				}
			}

			// Files found neither in the configuration nor in history still get a name, or a
			// default message, so no file is left without a path.
			if (!filesToGetBasicNames.isEmpty()) {
				// Fall-back: Use the result from configuration fetch to at least request the file
				// name.
				IVersionable[] resolvedFiles = scmService.configurationFetch(scp,
						filesToGetBasicNames.toArray(new IVersionableHandle[filesToGetBasicNames.size()]), null, null, null);
				for (int i = 0; i < resolvedFiles.length; i++) {
					String path = null;
					// A null fetched item or an empty name falls back to a fixed message text.
					if (resolvedFiles[i] != null) {
						path = resolvedFiles[i].getName();
					}
					if (path == null || path.isEmpty()) {
						path = Messages.EnterpriseBuildPreprocessRequest_0;
					}
					IBuildableFileDesc2 subsetFile = subsetFileMap.get(filesToGetBasicNames.get(i));
					subsetFile.setScmPath(path);
					if (debugSubset) {
						logger.log(path + ", fileItemId=" + subsetFile.getFileItem().getItemId().getUuidValue() + ", componentId="
								+ subsetFile.getComponent().getItemId().getUuidValue());
					}
				}
			}
		}

	}

	@Override
	public boolean isSubSetRequest() {
		return isFlagSet(RequestFlag.SUBSET_BUILD);
	}

	@Override
	public IBuildableSubset2 getSubset() {
		return fSubset;
	}

	@Override
	public String getSubSetLabel() {
		return fSubset == null ? null : fSubset.getLabel();
	}

	@Override
	public String getSubSetSlug() {
		return fSubset == null ? null : BuildableSubsetUtil.getSlug(fSubset.getLabel(), this.fSubset.getBuildDefinition().getItemId().getUuidValue());
	}

	@Override
	public IBuildResult getPreviousSuccessfulBuildResult() {
		return fPreviousSuccessBuildResult;
	}

	@Override
	public String getPreviousSuccessfulBuildSubSetLabel() {
		return fPreviousSuccessBuildSubsetLabel;
	}

	@Override
	public String getPreviousSuccessfulBuildSubSetSlug() {
		return fPreviousSuccessBuildSubsetSlug;
	}

	@Override
	public String getDependencyBaseline() {
		return fDependencySetBaseline;
	}

	@Override
	public String getDependencyBaselineLastMod() {
		return fDependencySetBaselineDate;
	}

	public boolean isSubsetBuildTemporary() {
		// True only when both the subset flag and the temporary flag are set.
		if (isFlagSet(RequestFlag.SUBSET_BUILD) && isFlagSet(RequestFlag.SUBSET_TEMPORARY)) {
			return true;
		}
		return false;
	}

	@Override
	public BuildComponents getBuildComponents() {
		// Created empty on first call and reused afterwards, so all callers share one instance.
		if (fBuildComponents == null) {
			fBuildComponents = new BuildComponents();
		}

		return fBuildComponents;
	}

	@Override
	public BuildComponents getPreviousSuccessfulBuildComponents() {
		return fPreviousSuccessBuildComponents;
	}

	/**
	 * Retrieves the component UUID's that are excluded from the build (if any) from the build
	 * definition provided configuration elements
	 */
	private void computeIngoredComponentsInBuild() {
		// A set, so a component listed twice is recorded once.
		Set<UUID> ignoredComponents = new HashSet<UUID>();
		// Reads the exclusion list from the IBM i or z/OS element chosen by
		// getConfigurationElement.
		IConfigurationProperty confProperty = this.getConfigurationElement().getConfigurationProperty(
				"team.enterprise.build.excludedComponents"); //$NON-NLS-1$
		if (confProperty != null) {
			String componentUUIDs = confProperty.getValue();
			if (componentUUIDs != null && componentUUIDs != "" && componentUUIDs.length() > 0) { //$NON-NLS-1$
				// The value is a space-separated list decoded by the component list parser.
				List<IComponentListProperty> componentListProperties = ComponentListPropertyParser.getInstance().decodeString(componentUUIDs, " "); //$NON-NLS-1$

				if (componentListProperties != null && componentListProperties.size() > 0) {
					for (IComponentListProperty componentListProperty : componentListProperties) {
						ignoredComponents.add(UUID.valueOf(componentListProperty.getComponentUUID()));
					}
				}
			}
		}

		// Replaces any previous EXCLUDED list, and with no property leaves it as an empty list
		// rather than null.
		fIgnoredComponentsForReason.put(ComponentIgnoreReason.EXCLUDED, new ArrayList<UUID>(ignoredComponents));

		// Each excluded component is also recorded on the components object by its string UUID.
		for (UUID uuid : ignoredComponents) {
			this.getBuildComponents().addExcludedComponent(uuid.getUuidValue());
		}
	}

	@Override
	public List<UUID> getIgnoredComponentsPerReason(ComponentIgnoreReason reason) {
		// Returns null for a reason that has never had a list created.
		return fIgnoredComponentsForReason.get(reason);
	}

	/**
	 * Adds a component to the list of ignored components for a reason, unless it is already there.
	 * 
	 * @param compUUId
	 * @param reason
	 */
	@Override
	public void addIgnoredComponent(UUID compUUId, ComponentIgnoreReason reason) {
		// The list for a reason is created on first use.
		List<UUID> ignoredComponents = fIgnoredComponentsForReason.get(reason);
		if (ignoredComponents == null) {
			ignoredComponents = new ArrayList<UUID>();
			fIgnoredComponentsForReason.put(reason, ignoredComponents);
		}
		// contains keeps one entry per UUID per reason.
		if (!ignoredComponents.contains(compUUId)) {
			ignoredComponents.add(compUUId);
		}
	}

	/**
	 * Same reasoning as above, but in batch mode.
	 * 
	 * @param compsUUId
	 * @param reason
	 */
	@Override
	public void addIgnoredComponents(List<UUID> compsUUId, ComponentIgnoreReason reason) {
		// removeAll changes the caller's list in place; duplicates within the caller's list itself
		// are not removed.
		List<UUID> ignoredComponents = fIgnoredComponentsForReason.get(reason);
		if (ignoredComponents == null) {
			ignoredComponents = new ArrayList<UUID>();
			fIgnoredComponentsForReason.put(reason, ignoredComponents);
		}
		// Make sure the list if not containing any components already marked with that reason
		compsUUId.removeAll(ignoredComponents);

		// now for the rest of items in the ist
		if (!compsUUId.isEmpty()) {
			ignoredComponents.addAll(compsUUId);
		}
	}

	/**
	 * Returns the excluded and the promoted components.
	 */
	@Override
	public List<UUID> getAllIgnoredComponents() {
		// Only EXCLUDED and PROMOTED are collected; a component listed under both appears twice in
		// the result.
		List<UUID> allIgnCompos = new ArrayList<UUID>();
		if (fIgnoredComponentsForReason.get(ComponentIgnoreReason.EXCLUDED) != null) {
			allIgnCompos.addAll(fIgnoredComponentsForReason.get(ComponentIgnoreReason.EXCLUDED));
		}
		if (fIgnoredComponentsForReason.get(ComponentIgnoreReason.PROMOTED) != null) {
			allIgnCompos.addAll(fIgnoredComponentsForReason.get(ComponentIgnoreReason.PROMOTED));
		}
		return allIgnCompos;
	}

	@Override
	public ISystemDefinition.Platform getPlatform() {
		return fPlatform;
	}

	@Override
	public IBuildDefinition getBuildDefinition() {
		return fBuildDefinition;
	}

	@Override
	public String getPersonalPrefix() {
		return fPersonalPrefix;
	}

	@Override
	public String getTeamPrefix() {
		return fTeamPrefix;
	}

	// Buildfile generation
	@Override
	public boolean isLanguageDefinitionSelected(String languageDefUUID) {
		// Without a generated build file every language definition counts as selected; otherwise
		// only those in the build order list.
		if (!this.isUseGeneratedBuildFile()) {
			return true;
		}
		return fBuildOrderList.contains(languageDefUUID);
	}

	@Override
	public int numOfPreprocessToUpdate() {
		return fNumberOfPreproccessedToUpdated;
	}

	@Override
	public String getLoadDirectory() {
		return fLoadDirectory;
	}

	@Override
	public UUID getRebuildResultUUID() {
		return fRebuildResultUUID;
	}

	@Override
	public void recomputeSnapshotInfo(IInternalTeamBuildService intBuildService, IRepositoryItemService itemService) throws TeamRepositoryException {
		IBuildResultContribution[] contribs = null;
		try {
			// An IllegalArgumentException from the build service is wrapped so callers only see
			// TeamRepositoryException.
			contribs = intBuildService.getBuildResultContributions(fBuildResult, new String[] { "buildSnapshot" }); //$NON-NLS-1$
		} catch (IllegalArgumentException e) {
			throw new TeamRepositoryException(e);
		}
		IBaselineSetHandle snapshotHandle = getSnapshotFromBuildContrib(contribs);
		// Without a snapshot contribution an error is logged and fSnapshot keeps its previous
		// value.
		if (snapshotHandle == null) {
			logger.error(Messages.EnterpriseBuildPreprocessRequest_12);
			return;
		}
		// Only the baselines property is fetched, as for the previous snapshot.
		fSnapshot = (IBaselineSet) itemService.fetchItem(snapshotHandle, new String[] { IBaselineSet.BASELINES_PROPERTY });
	}

	@Override
	public boolean canReusePreprocessing() {
		return fCanReusePreprocessing;
	}

	/**
	 * Can only move the flag to true; nothing here sets it back to false.
	 */
	protected void setCanReusePreprocessing() {
		this.fCanReusePreprocessing = true;
	}

	protected void setReusePreprocessingComputed() {
		fCanReusePreprocessingChecked = true;
	}

	@Override
	public boolean isReusePreprocessingComputed() {
		return fCanReusePreprocessingChecked;
	}

	@Override
	public long lastAbandonedCheck() {
		return fAbandonCheck;
	}

	@Override
	public void setNextAbandonedCheck(long nextValue) {
		fAbandonCheck = nextValue;
	}

	/**
	 * Logs the line as an error.
	 */
	@Override
	public void log(String line2Log) {
		// Every line goes out at error level, whatever its content.
		logger.error(line2Log);
	}

	@Override
	public void setManagedBuildProperty(String property, String value) {
		addManagedProperty(property, value);
	}

	@Override
	public void unsetManagedBuildProperty(String property) {
		unsetManagedProperty(property);
	}

	@Override
	public String getMandatorySubSetSlug() {
		// The slug comes from the subset's own label and build definition, not from the property
		// it was loaded with.
		return fMandatorySubset == null ? null : BuildableSubsetUtil.getSlug(fMandatorySubset.getLabel(), this.fMandatorySubset.getBuildDefinition()
				.getItemId().getUuidValue());
	}

	@Override
	public IBuildableSubset2 getMandatorySubset() {
		return fMandatorySubset;
	}

	@Override
	public boolean isMandatorySubsetTransitory() {
		return fMandatorySubsetIsTransitory;
	}

	@Override
	public String getMandatorySubSetLabel() {
		return fMandatorySubset == null ? null : fMandatorySubset.getLabel();
	}

	@Override
	public List<IBuildableFileDesc2> getConsolidatedSubSet() {
		// A missing subset counts as an empty list, so the result can still be empty but is never
		// null.
		List<IBuildableFileDesc2> subsetfiles = getSubset() == null ? Collections.<IBuildableFileDesc2> emptyList() : getSubset()
				.getBuildableFileDescs();
		List<IBuildableFileDesc2> mandatorySubset = getMandatorySubset() == null ? Collections.<IBuildableFileDesc2> emptyList() : getMandatorySubset()
				.getBuildableFileDescs();

		// Merging into a new list keeps the subset's own file list untouched.
		List<IBuildableFileDesc2> toMerge = new ArrayList<IBuildableFileDesc2>(subsetfiles);
		// Now merge
		BuildableSubsetUtil.merge2(toMerge, mandatorySubset, true);

		// Files registered by extensions are merged last, after the mandatory subset.
		if (alwaysBuildFilesFromExtensions != null && !alwaysBuildFilesFromExtensions.isEmpty()) {
			BuildableSubsetUtil.merge2(toMerge, alwaysBuildFilesFromExtensions, true);
		}

		return toMerge;
	}

	@Override
	public List<IBuildableFileDesc2> getAlwaysBuildFilesFromExtensions() {
		// Created on first request so extensions can add to the returned list directly.
		if (alwaysBuildFilesFromExtensions == null)
			alwaysBuildFilesFromExtensions = new ArrayList<IBuildableFileDesc2>();
		return alwaysBuildFilesFromExtensions;
	}

	@Override
	public List<UUID> getSubsetsFilesUUID() {
		// When neither subset exists the shared empty list is returned.
		if (fSubset == null && fMandatorySubset == null)
			return Collections.emptyList();
		// A set removes files present in both subsets, so the result order is not defined.
		Set<UUID> filesIDs = new HashSet<UUID>();

		if (fSubset != null) {
			List<IBuildableFileDesc2> sbFiles = fSubset.getBuildableFileDescs();
			for (IBuildableFileDesc2 sbFile : sbFiles) {
				filesIDs.add(sbFile.getFileItem().getItemId());
			}
		}
		if (fMandatorySubset != null) {
			List<IBuildableFileDesc2> sbFiles = fMandatorySubset.getBuildableFileDescs();
			for (IBuildableFileDesc2 sbFile : sbFiles) {
				filesIDs.add(sbFile.getFileItem().getItemId());
			}
		}

		return new ArrayList<UUID>(filesIDs);
	}

}
