package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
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
 * A build request as seen by preprocessing. It extends the conditions checker, so every is...
 * query is answered by this request. addFlag and removeFlag can still change its flags after it is
 * created.
 */
public interface IEntepriseBuildPreprocessRequest extends IEntepriseBuildConditionsChecker
{
	/**
	 * Why a component is left out of the build. The Javadoc of getIgnoredComponentsPerReason reads
	 * EXCLUDED as excluded from the build and PROMOTED as already promoted.
	 */
	public enum ComponentIgnoreReason {
		EXCLUDED, PROMOTED
	}
	
	/**
	 * Flag for information need while running this build
	 */
	public enum RequestFlag
	{
		/**
		 * Each constant carries the build property it maps to. Constants with an empty property
		 * have no property name of their own, so getFlag cannot single them out.
		 */
		IGNORE_ALWAYS_LOAD("team.enterprise.build.ignoreAlwaysLoadDuringFullAnalysis"),
		CREATE_ALLDEPSETS("team.enterprise.build.ant.createAllDependencySets"),
		ALLOW_CONCURRENT("team.enterprise.build.dependency.AllowConcurrentTeamBuilds"),
		TEMPLATE_Z("com.ibm.team.enterprise.zos.build.dependency.template"), 
		TEMPLATE_I("com.ibm.team.enterprise.ibmi.build.dependency.template"), 
		TEMPLATE_NONE(""),
		PERSONAL_BUILD(""),
		TEAM_BUILD(""),
		ONLY_OUTGOING_CHANGES(""),
		NO_SNAPSHOT_COMPARISON(""),
		PROMOTION(""),
		DEPENDENCY_BUILD(""),
		TRUST_OUTPUTS(
				"team.enterprise.build.dependency.trustOutputs"),
		PREVIEW_BUILD("team.enterprise.build.dependency.previewBuild"),
		BUILD_CHANGES_ONLY("team.enterprise.build.ant.buildChangesOnly"),
		SIMULATION("team.enterprise.build.ant.simulationMode"),
		ALLOW_DELETEOUT_502BTK(
				"team.enterprise.build.allowDeleteOutputsOn502Toolkit"),
		FULL_MINIMUM_LOAD(""), 
		/**
		 * Same property string as STRICT_SUBSET_DELETIONS_PROPERTY in
		 * IEntepriseBuildPreprocessService, so change the two together.
		 */
		STRICT_SUBSET_DELETIONS("com.ibm.team.enterprise.strict.subset.deletions"),
		SUBSET_BUILD(""),
		DELETE_OUTPUTS("team.enterprise.build.dependency.needToDeleteOutputs"),
		FORCE_FULL_ANALYSIS("team.enterprise.build.dependency.forceFullAnalysis"),
		FORCE_CS_ANALYSIS("team.enterprise.build.dependency.forceChangeSetAnalysis"),
		SUBSET_TEMPORARY("isSubsetTemporary"),
		@Deprecated
		REBUILD_BINARY(""),
		@Deprecated
		REBUILD_FULL(""),
		USE_GENERATED_BUILD("team.enterprise.build.ant.useGeneratedBuildFile"),
		IGNORE_FILTER_NON_EE_PROJECTS(
				"team.enterprise.build.ignoreFilteringNonEEProjects"),
		FETCH_ALL("team.enterprise.build.ant.fetchAll"),
		CREATE_BUILDMAPS("team.enterprise.build.ant.createBuildMaps"),
		SUBSET_PREVIOUS_NOT_INCURRENT(""),
		REBUILD(""),
		DELETE_LOAD(
				"team.enterprise.scm.deleteDestinationBeforeFetch"),
		BUILD_ALLOW_EARLY_FINISH("team.enterprise.build.dependency.allowEarlyTerminate"),
		ACCEPT_BEFORE_FETCH("team.enterprise.scm.acceptBeforeFetch"),
		FETCH_WKS_BEFORE_BUILD(""),
		REBUILD_SKIP_PREPROCESSING(""),
		REBUILD_SKIP_FAIL(""),
		NOTHING_TO_BUILD(
				"team.enterprise.build.dependency.nothingToBuild"),
		SKIP_IMPACTS_INPUT("team.enterprise.build.impacts.disableInputQueries"),
		SKIP_IMPACTS_PARSER_OUTPUT(
				"team.enterprise.build.impacts.disableParserOutputQueries"),
		SKIP_IMPACTS_ALWAYS_BUILD(
				"team.enterprise.build.impacts.disableAlwaysBuildQueries"),
		SKIP_FULL_ANALYSIS_AFTER_PROMOTION(
				"team.enterprise.build.skipFullAnalysisAfterPromotion");
		/**
		 * getFlag calls equals on this value, so it must never be null. Every constant passes a
		 * literal.
		 */
		private String fProperty;

		private RequestFlag(String property)
		{
			fProperty = property;
		}

		/**
		 * Returns the property for this build flag.
		 * 
		 * @return
		 */
		public String getProperty()
		{
			return fProperty;
		}
		
		/**
		 * Returns the BuildRequestFlag for a given property String
		 * 
		 * @param propertyToCheck
		 * @return
		 */
		public RequestFlag getFlag(String propertyToCheck)
		{
			// Linear scan in declaration order, and the first match wins. Several constants share
			// the empty property, so looking that up returns whichever is declared first, and
			// reordering the constants changes the result. The method never uses this constant, so
			// any constant can be used to call it.
			for (RequestFlag flag : RequestFlag.values())
			{
				if (flag.getProperty().equals(propertyToCheck))
				{
					return flag;
				}
			}
			// No match, including a null argument, yields null rather than an exception.
			return null;
		}
	}

    /**
     * Logs a message with this request
     * 
     * @param message
     *            : the logged message.
     */
    void log(String message);

    IBuildRequest getBuildRequest();

    IBuildResult getBuildResult();

    BuildComponents getBuildComponents();

    IBaselineSet getBuildResultSnapshot();

    IBaselineSet getPreviousSuccessfulBuildResultSnapshot();

    IBuildResult getPreviousSuccessfulBuildResult();

    BuildComponents getPreviousSuccessfulBuildComponents();

    String getPreviousSuccessfulBuildSubSetLabel();

    String getPreviousSuccessfulBuildSubSetSlug();

    boolean isSubSetRequest();

    IBuildableSubset2 getSubset();
    
    /**
     * Label of the subset requested while this request is processed
     * 
     * @return
     */
    String getSubSetLabel();
    
    /**
     * slug of mandatory subset
     * @return
     */
    String getMandatorySubSetSlug();
    
    /**
     * mandatory subset consolidated with always builds 
     * @return
     */
    IBuildableSubset2 getMandatorySubset();

    /**
     * label of mandatory subset caluclated with new files and always builds
     * @return
     */
    String getMandatorySubSetLabel();
    
    boolean isMandatorySubsetTransitory();
    
    /**
     * keep info on what is extra files build on top of mandatory
     * @return
     */
    String getSubSetSlug();

    String getDependencyBaseline();

    /**
     * Returns the dependency baseline last modified.
     *                  
     * @return
     */
    String getDependencyBaselineLastMod();

    EnumSet<RequestFlag> getBuildRequestFlags();

    /**
     * Whether the given language definition is selected
     * 
     * @param langDef
     * @return
     */
    boolean isLanguageDefinitionSelected(String langDef);

    /**
     * Changed through setManagedBuildProperty and unsetManagedBuildProperty.
     */
    Map<String, String> getManagedBuildProperties();

    /**
     * Set build property managed by the request
     * 
     * @param name
     * @param value
     */
    void setManagedBuildProperty(String name, String value);

    /**
     * remove property
     * 
     * @param name
     */
    void unsetManagedBuildProperty(String name);

    IWorkspace getWorkspace();

	IBuildDefinition getBuildDefinition();

    /**
     * Returns components in the build request which should be ignored from consideration
     * @param ignoreReason
     *            : The reason to ignore the component - EXCLUDED(Excluded from build)/PROMOTED(Already promoted)
     * 
     * @return the list of ignored components
     */
    List<UUID> getIgnoredComponentsPerReason(ComponentIgnoreReason ignoreReason);

    /**
     * Returns components in the build request which should be ignored from consideration
     * 
     * @return the list of ignored components
     */
    List<UUID> getAllIgnoredComponents();

    /**
     * Returns the platform information
     *
     * @return the platform
     */
    ISystemDefinition.Platform getPlatform();

    /**
     * 
     * @return returns personal build prefix
     */
    String getPersonalPrefix();

    String getTeamPrefix();

    int numOfPreprocessToUpdate();

    String getLoadDirectory();

    /**
     * If the buildRequest is a rebuild request coming from UI, this will retrieve the buildResult UUID specified by the
     * rebuild request.
     * 
     * @return the result UUID
     */
    UUID getRebuildResultUUID();

    void addFlag(RequestFlag flag);

    void removeFlag(RequestFlag flag);

    /**
     * Each component is recorded under one reason. getIgnoredComponentsPerReason reads back one
     * reason and getAllIgnoredComponents reads all of them.
     */
    void addIgnoredComponent(UUID componentUUID, ComponentIgnoreReason ignoreReason);

    void addIgnoredComponents(List<UUID> componentUUIDs, ComponentIgnoreReason ignoreReason);

    /**
     * Postprocess, update request based on build results
     * 
     * @param buildService
     * @param itemService
     * @throws TeamRepositoryException
     */
    public void recomputeSnapshotInfo(IInternalTeamBuildService buildService, IRepositoryItemService itemService)
            throws TeamRepositoryException;
    
    /**
     * check reuse of preprocessing
     * 
     */
    boolean canReusePreprocessing();
    
    boolean isReusePreprocessingComputed();
    
    /**
     * Paired with setNextAbandonedCheck. Both use the same long time scale, which the parameter
     * name gives as milliseconds.
     */
    long lastAbandonedCheck();
    
    void setNextAbandonedCheck(long timeMS);
    
    /**
     * get the combined consolidated subset from all build outputs from subsetted builds
     * @return
     */
    List<IBuildableFileDesc2> getConsolidatedSubSet();
    
    List<IBuildableFileDesc2> getAlwaysBuildFilesFromExtensions();
}
