package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.rational.brinonix.buildagent.service.BuildAgentCmdBlock;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.build.preprocess.service.IBuildableFilesAndOutputsExtensionContext;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.BuildComponents;
import com.ibm.team.enterprise.internal.build.preprocess.service.utils.PreProcessBuildResult;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Preprocessing steps for a build. Analysis runs as a chain: computeChanges or
 * computeRequestChanges gives a changes report, computeImpacts turns it into an impacts report,
 * and performAnalysis turns that into an analysis report. Each report type extends the one before,
 * so later stages keep all earlier data.
 */
public interface IEntepriseBuildPreprocessService extends IBuildableFilesAndOutputsExtensionContext 
{
	/**
	 * Same string as RequestFlag.STRICT_SUBSET_DELETIONS, so keep the two in step.
	 */
	public static final String STRICT_SUBSET_DELETIONS_PROPERTY = "com.ibm.team.enterprise.strict.subset.deletions";
	
	public static final String DSDEF_BUILD_PROPERTY_TYPE = "com.ibm.teamz.build.property.dataset.definition";

	public static final String TRANSLATOR_BUILD_PROPERTY_TYPE = "com.ibm.teamz.build.property.translator"; //$NON-NLS-1$
	
	public static final String SEARCH_PATH_BUILD_PROPERTY_TYPE = "com.ibm.team.enterprise.ibmi.build.property.searchpath"; //$NON-NLS-1$
	
	/**
	 * Check if preprossing result can be reused, this also check for dependency outputs
	 * @param request complete build request
	 * @return
	 */
     boolean canPreprocessingBeReused(IEntepriseBuildPreprocessRequest request) throws TeamRepositoryException;
	/**
	 * From a previous build result, recompute components information but using the current subset components have an companion buildset in previous build
	 * @param previousBuildResultComponents
	 * @param subSetLabel
	 * @return
	 * @throws TeamRepositoryException
	 */
	BuildComponents computeBuildComponentsState(IBuildRequest iBuildRequest, BuildComponents previousBuildResultComponents, String subSetSlug, String subSetLabel) throws TeamRepositoryException;
	
	/**
	 * Return build properties for a given build request
	 * @param request
	 * @return
	 * @throws TeamRepositoryException
	 */
	Map<String, String> computeBuildPropertiesForRequest(IBuildRequest request) throws TeamRepositoryException;
	
	
	/**
	 * from build properties, return the list of preprocessor flags,
	 * @param buildProperties
	 * @return 
	 * @throws TeamRepositoryException
	 */
	EnumSet<IEntepriseBuildPreprocessRequest.RequestFlag> computeBuildPropertiesInfo(Map<String,String> buildProperties) throws TeamRepositoryException;
	
	/**
	 * use the prepreared build components or requestDTO and changes since last successful build to create a set of IVersionable Interested in changes
	 * @param request
	 * @return
	 */
	IEnterpriseBuildChangesReport computeChanges(IBuildRequest request)
			throws TeamRepositoryException;

	/**
	 * Request-based counterpart of computeChanges. Its result is the first report of the chain and
	 * is itself a request.
	 */
	IEnterpriseBuildChangesReport computeRequestChanges(IEntepriseBuildPreprocessRequest request)
			throws TeamRepositoryException;
	
	/**
	 * Takes the changes report and returns a report that also carries the impacted files, so it
	 * must run after the changes are computed.
	 */
	IEnterpriseBuildImpactsReport computeImpacts(IEnterpriseBuildChangesReport buildChanges) throws TeamRepositoryException;
	
	/**
	 * Last step of the chain. Its result answers areProgramsToBuild and lists the buildable files.
	 */
	IEnterpriseBuildAnalysisReport performAnalysis(IEnterpriseBuildImpactsReport buildImpacts) throws TeamRepositoryException;
	
	BuildComponents fetchBuildComponentsFromBuildResult(IBuildResultHandle iBuildResultHandle) throws TeamRepositoryException;
	
	IBuildRequest fetchBuildRequestFromResult(IBuildResult iBuildResult) throws TeamRepositoryException;
	
	/**
	 * Fetch latest build information and baseline set
	 * @param iBuildResult
	 * @return
	 * @throws TeamRepositoryException
	 */
	Object[] fetchLastSuccessfulTeamBuildResultAndSnapshotHandle(IBuildResult iBuildResult) throws TeamRepositoryException;
	
	/**
	 * 
	 * @param iBuildResult
	 * @return
	 * @throws TeamRepositoryException
	 */
	Properties gatherPropertiesFromBuildResult(IBuildResult iBuildResult) throws TeamRepositoryException;
	
	/**
	 * Collect all files in a component
	 * @param config
	 * @param evenIgnoreFiles
	 * @param report
	 * @throws TeamRepositoryException
	 */
	void gatherAllFilesFromComponent(IConfigurationUtility config, boolean evenIgnoreFiles, IEnterpriseBuildChangesReport report) throws TeamRepositoryException;
	
    /**
     * Generate the preprocess commands
     * 
     * @param buildRequest
     *            : the build request
     * @return the preprocess commands and list of programs to be compiled 
     * 
     * @throws TeamRepositoryException
     */
	PreProcessBuildResult generatePreprocess(IBuildRequest buildRequest) throws TeamRepositoryException;
	
	/**
     * Try and get a previously preprocessed workspace for a build
     * 
     * @param request
     *            : the build preprocess request
     * @param newWorkspacePathname
     *            : the path of the workspace which should get loaded
     * 
     * @return a list of files to fetch added at the end if not delete load 
	 * @throws TeamRepositoryException 
     */
	List<BuildAgentCmdBlock> tryAndReusePreprocessing(IEntepriseBuildPreprocessRequest request, String newWorkspacePathname) throws TeamRepositoryException;

	IContent getSimulationRegistryContent(IBuildResult iPreviousBuildResult) throws TeamRepositoryException;

	IBuildResult getLatestSimulationBuild(IBuildResult parentBuildResult) throws TeamRepositoryException;
	
	void archiveBuildMaps(IBuildDefinitionHandle buildDefinition, Map<String, IDeletedBuildableFile> buildablesHeldToDelete) throws TeamRepositoryException;
	
	boolean fileContributionExists(IBuildResultHandle iBuildResultHandle, String[] preProcFileNames) throws TeamRepositoryException;

	void generateBuildReport(IEnterpriseBuildAnalysisReport buildAnalysis, File outputDirectory) throws TeamRepositoryException;
	
	/**
	 * Signals an abandoned build by throwing OperationCanceledException, which is unchecked, so
	 * callers need no throws clause to pass it on.
	 */
	void checkAbandoned(IEntepriseBuildPreprocessRequest fRequest) throws OperationCanceledException;

	void initBuildableAndOutputsExtensionPoints() throws TeamRepositoryException;
}
