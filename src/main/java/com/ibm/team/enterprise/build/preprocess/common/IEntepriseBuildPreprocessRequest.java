package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.build.common.IGenericBuildProperties;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableFileDesc2;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * The <code>IEntepriseBuildPreprocessRequest</code> gathers and exposes
 * information collected to service a {@link IBuildRequest}.
 */
public interface IEntepriseBuildPreprocessRequest extends
		IEntepriseBuildConditionsChecker {

	IBuildRequest getBuildRequest();

	IBuildResult getBuildResult();

	BuildComponents getBuildComponents();

	// --------------------
	// result current and previous snapshots information

	IBaselineSet getBuildResultSnapshot();

	IBaselineSet getPreviousSuccessfulBuildResultSnapshot();

	IBuildResult getPreviousSuccessfulBuildResult();

	BuildComponents getPreviousSuccessfulBuildComponents();

	/**
	 * Returns the subset label of the previous successful build if it was a
	 * subset build
	 * @return the previous buildable subset label
	 */
	public String getPreviousSuccessfulBuildSubSetLabel();

	/**
	 * Returns the subset slug label for previous successful if this previous
	 * successful build was a subset
	 * @return the previous buildable subset slug label
	 */
	public String getPreviousSuccessfulBuildSubSetSlug();

	/**
	 * Returns {@code true} if this build request is a subset build
	 * @return {@code true} when it is a subset build
	 */
	public boolean isSubSetRequest();

	/**
	 * Returns the subset object for this build request if this build is a
	 * subset build
	 * @return Either the subset object or {@code null} if this is not a subset
	 *         build
	 */
	public IBuildableSubset2 getSubset();

	/**
	 * Returns the subset label for this build request if this build is a subset
	 * build
	 * @return Either the subset label or {@code null} if this is not a subset
	 *         build
	 */
	public String getSubSetLabel();

	public String getMandatorySubSetSlug();

	/**
	 * Returns the mandatory subset object for this build request if this build
	 * is a subset build and has a mandatory buildable subset to be built.
	 * 
	 * @return Either the mandatory subset object or null if this is not a
	 *         subset build or has no mandatory buildable subset.
	 */
	IBuildableSubset2 getMandatorySubset();

	public String getMandatorySubSetLabel();

	public boolean isMandatorySubsetTransitory();

	public String getSubSetSlug();

	public String getDependencyBaseline();

	public String getDependencyBaselineLastMod();

	// --------------------

	// ---------------------------
	// flag information, i.e. Build request properties
	// ---------------------------

	/**
	 * returns the Build request flags as enum for the caller to consider.
	 * @return the set of flags.
	 */
	EnumSet<RequestFlag> getBuildRequestFlags();

	/**
	 * Checks whether the given language definition is selected.
	 * @param aFlag the language definition to consider.
	 * @return true when selected; false otherwise.
	 */
	boolean isLanguageDefinitionSelected(final String aFlag);

	/**
	 * Returns a map of managed build properties attached to this request.
	 * @return properties map
	 */
	Map<String, String> getManagedBuildProperties();

	/**
	 * Sets a build property
	 * @param prefixedProperty property name
	 * @param value value
	 */
	void setManagedBuildProperty(final String prefixedProperty,
			final String value);

	/**
	 * Remove a build property
	 * @param prefixedProperty property name
	 */
	void unsetManagedBuildProperty(final String prefixedProperty);

	IWorkspace getWorkspace();

	IBuildDefinition getBuildDefinition();

	// --------------------

	public static enum ComponentIgnoreReason {
		/**
		 * These reasons key the ignored-component lists that the helper methods below take and
		 * return.
		 */
		EXCLUDED, PROMOTED
	}

	/**
	 * getFlag returns the first match in declaration order. Many flags share the empty property,
	 * so their order decides which one an empty name resolves to.
	 */
	public static enum RequestFlag {
		IGNORE_ALWAYS_LOAD(
				IGenericBuildProperties.PROPERTY_IGNORE_ALWAYS_LOAD_FILES), // EE
		CREATE_ALLDEPSETS("team.enterprise.build.ant.createAllDependencySets"), // USER
		ALLOW_CONCURRENT(
				IGenericBuildProperties.PROPERTY_ALLOW_CONCURRENT_TEAM_BUILDS), // USER
		TEMPLATE_Z(IGenericBuildProperties.PROPERTY_ZOS_DEPENDENCY_BUILD_TEMPLATE_ID), // EE, BUILD
		TEMPLATE_I(IGenericBuildProperties.PROPERTY_IBMI_DEPENDENCY_BUILD_TEMPLATE_ID), // EE, BUILD
		/**
		 * TEMPLATE_NONE is the first flag with an empty property, so getFlag("") returns it.
		 * Declaring another empty-property flag before it changes that result.
		 */
		TEMPLATE_NONE(""), // INTERNAL
		PERSONAL_BUILD(""), // INTERNAL
		TEAM_BUILD(""), // INTERNAL
		ONLY_OUTGOING_CHANGES(""), // INTERNAL
		NO_SNAPSHOT_COMPARISON(""), // INTERNAL
		PROMOTION("") // INTERNAL
		, DEPENDENCY_BUILD(""), // EE
		TRUST_OUTPUTS("team.enterprise.build.dependency.trustOutputs"), // INTERNAL (in)
		/**
		 * Literal copy of IGenericBuildProperties.PROPERTY_PREVIEW_BUILD; it must stay equal to
		 * that constant.
		 */
		PREVIEW_BUILD("team.enterprise.build.dependency.previewBuild"),
		BUILD_CHANGES_ONLY("team.enterprise.build.ant.buildChangesOnly"), // Zbb property for scripts
		/**
		 * Same string as IGenericBuildProperties.PROPERTY_BUILD_SIMULATION_MODE, written out as a
		 * literal, so both places must change together.
		 */
		SIMULATION("team.enterprise.build.ant.simulationMode"), // Simulation or Verification mode for the EE Ant Build Enablement
		ALLOW_DELETEOUT_502BTK(
				IGenericBuildProperties.PROPERTY_ALLOW_DELETE_OUTPUT_FEATURE_ON_502_TOOLKIT), // allow the extra delete outputs command
		/**
		 * The property is empty even though IGenericBuildProperties.PROPERTY_FULL_MINIMUM_LOAD
		 * exists, so that property name does not resolve to this flag.
		 */
		FULL_MINIMUM_LOAD(""), // EE Build enablement property
		STRICT_SUBSET_DELETIONS("com.ibm.team.enterprise.strict.subset.deletions"), // EE Schedule Build Enablement property
		SUBSET_BUILD(""), // EE Schedule Build internal processing
		DELETE_OUTPUTS("team.enterprise.build.dependency.needToDeleteOutputs"), // EE Schedule Builds
		FORCE_FULL_ANALYSIS(IGenericBuildProperties.PROPERTY_FORCE_FULL_ANALYSIS), // EE INTERNAL
		FORCE_CS_ANALYSIS(IGenericBuildProperties.PROPERTY_FORCE_CHANGESET_ANALYSIS), // EE
		SUBSET_TEMPORARY(
				IGenericBuildProperties.PROPERTY_BUILDABLE_SUBSET_IS_TEMPORARY), // EE INTERNAL
		@Deprecated
		REBUILD_BINARY(""), // replaced by DELETE_OUTPUTS
		@Deprecated
		REBUILD_FULL(""), // not needed
		USE_GENERATED_BUILD(
				"team.enterprise.build.ant.useGeneratedBuildFile"), // in building generated COBOL programs
		IGNORE_FILTER_NON_EE_PROJECTS(
				IGenericBuildProperties.PROPERTY_IGNORE_FILTER_NON_EE_PROJECTS), FETCH_ALL(
				"team.enterprise.build.ant.fetchAll"), // used by impactsearch zbb
		CREATE_BUILDMAPS("team.enterprise.build.ant.createBuildMaps"), // used by scripts to turn on build maps
		SUBSET_PREVIOUS_NOT_INCURRENT("") // internal
		, REBUILD(""), DELETE_LOAD("team.enterprise.scm.deleteDestinationBeforeFetch"), // property from Loader and Preprocessor
		BUILD_ALLOW_EARLY_FINISH(
				IGenericBuildProperties.PROPERTY_BUILD_ALLOW_EARLY_TERMINATION), // EE flag
		ACCEPT_BEFORE_FETCH("team.enterprise.scm.acceptBeforeFetch"), FETCH_WKS_BEFORE_BUILD(
				""), // INTERNAL
		REBUILD_SKIP_PREPROCESSING(
				""), REBUILD_SKIP_FAIL(
				""), NOTHING_TO_BUILD(
				IGenericBuildProperties.PROPERTY_NOTHING_TO_BUILD), // To bypass dependency build in an existing buildEnablement
		SKIP_IMPACTS_INPUT("team.enterprise.build.impacts.disableInputQueries"), SKIP_IMPACTS_PARSER_OUTPUT(
				"team.enterprise.build.impacts.disableParserOutputQueries"), SKIP_IMPACTS_ALWAYS_BUILD(
				"team.enterprise.build.impacts.disableAlwaysBuildQueries"), SKIP_FULL_ANALYSIS_AFTER_PROMOTION(
				IGenericBuildProperties.PROPERTY_SKIP_FULL_ANALYSIS_AFTER_PROMOTION), // EE property
		/**
		 * This semicolon closes the constant list, so new flags go before it. Placing a new
		 * empty-property flag ahead of TEMPLATE_NONE changes what getFlag("") returns.
		 */
		;

		// the original property name linked to the flag; flags that are never
		// converted into a property use an empty name.
		private String fProperty;

		private RequestFlag(final String aProp) {
			fProperty = aProp;
		}

		public String getProperty() {
			return fProperty;
		}

		/**
		 * This is an instance method, so it must be called on some flag, but its result does not
		 * depend on which one. It does a linear scan over values(). An unknown name or null gives
		 * null, and "" gives the first empty-property flag.
		 */
		public RequestFlag getFlag(final String aPropToCheck) {
			for (RequestFlag sFlag : RequestFlag.values()) {
				// equals on the stored value means an exact, case-sensitive match. No declared
				// flag stores null, so a null argument matches nothing rather than throwing.
				if (sFlag.getProperty().equals(aPropToCheck)) {
					return sFlag;
				}
			}
			return null;
		}
	}

	// --------------------
	void addFlag(RequestFlag aDeleteOutputs);

	void removeFlag(RequestFlag aDeleteOutputs);

	// --------------------

	// helpers

	List<UUID> getIgnoredComponentsPerReason(
			final ComponentIgnoreReason anIgnoreReason);

	List<UUID> getAllIgnoredComponents();

	void addIgnoredComponent(final UUID aUUID,
			final ComponentIgnoreReason aReason);

	void addIgnoredComponents(final List<UUID> aUUIDs,
			final ComponentIgnoreReason aReason);

	public ISystemDefinition.Platform getPlatform();

	public String getPersonalPrefix();

	public String getTeamPrefix();

	public void recomputeSnapshotInfo(
			IInternalTeamBuildService besch,
			IRepositoryItemService items) throws TeamRepositoryException;

	public int numOfPreprocessToUpdate();

	public String getLoadDirectory();

	public boolean canReusePreprocessing();

	public UUID getRebuildResultUUID();

	public boolean isReusePreprocessingComputed();

	public long lastAbandonedCheck();

	public void setNextAbandonedCheck(final long aNextTimeToCheck);

	public void log(final String aMsg);

	public List<IBuildableFileDesc2> getConsolidatedSubSet();

	public List<IBuildableFileDesc2> getAlwaysBuildFilesFromExtensions();

	public List<UUID> getSubsetsFilesUUID();

}
