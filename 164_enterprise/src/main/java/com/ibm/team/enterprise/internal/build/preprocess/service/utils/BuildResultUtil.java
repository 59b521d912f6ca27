package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.buildmap.common.IBuildMap;
import com.ibm.team.enterprise.buildmap.common.IBuildMapService;
import com.ibm.team.enterprise.buildmap.common.util.BuildMapUtil;
import com.ibm.team.enterprise.internal.build.preprocess.service.nls.Messages;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;

/**
 * Static helpers that read extended contributions of build results: link contributions that point
 * to build maps, and artifact contributions that hold downloaded files such as build.properties.
 */
public class BuildResultUtil {

    public static final String BUILD_COMPONENTS_FILE_NAME = "buildComponents.xml"; //$NON-NLS-1$

    /**
     * Fetches a build map from a build result by looking at the link contributions within the
     * build result and retrieving them from the build map service.
     * 
     * @param buildResult the build result whose link contributions may point to a build map
     * @param buildFileUUID the UUID of the buildable file the build map belongs to
     * @return the {@link IBuildMap} found in the build result, or null if none was found
     * @throws TeamRepositoryException 
     * @throws IllegalArgumentException 
     */
    public static IBuildMap fetchBuildMapFromBuildResult(
            IBuildResultHandle buildResult,
            String buildFileUUID,
            IInternalTeamBuildService teamBuildService,
            IBuildMapService buildMapService) 
                    throws IllegalArgumentException, TeamRepositoryException, Exception {
        // Retrieve the previous build result contributions
        IBuildResultContribution[] previousContributions = teamBuildService.getBuildResultContributions(
                buildResult, new String[] {
                        IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID,
                });
        // No contributions were found --> return null
        if (previousContributions.length > 0) {

            // Look for build map contributions in the previous build result
            for (IBuildResultContribution contribution : previousContributions) {
                String url = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL);
                // Determine if this extended contribution corresponds to the appropriate build
                // file
                if (url.contains("_buildableFileUUID=" + buildFileUUID)) { //$NON-NLS-1$
                    // The slug is everything from the key to the end of the URL, e.g.
                    // ".../map?x=1&_buildableFileUUID=abc" gives "_buildableFileUUID=abc".
                    String buildMapXML = buildMapService.getBuildMapForSlug(
                            url.substring(url.indexOf("_buildableFileUUID="))); //$NON-NLS-1$
                    // A slug with no stored map XML does not end the search; later link
                    // contributions are still checked.
                    if (buildMapXML != null) {
                        return BuildMapUtil.createBuildMapFromRDFXML(buildMapXML);
                    }
                }
            }
        }

        // Nothing was found
        return null;
    }

    /**
     * Get an InputStream pointing to downloaded file in the canonical repository storage.
     * @param fileName 
     *
     * @param buildResult  The build result whose extended contributions should be searched.
     * @return An InputStream pointing to a downloaded file.
     * @throws FileNotFoundException if the build result has no downloads or the file was not found.
     * @throws TeamRepositoryException 
     */
    public static InputStream getDownloadedFileInBuildResult(String fileName, IBuildResult buildResult, ITeamBuildService teamBuildService, IContentService contentService) 
            throws FileNotFoundException, TeamRepositoryException {
        // Fails fast on a null result before any service call.
        Assert.isNotNull(buildResult);
        IBuildResultContribution[] buildResultContributions = teamBuildService.getBuildResultContributions(
                buildResult, new String[] {  IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });
        // A separate message for a result with no artifact contributions at all, as opposed to one
        // where the named file is not found.
        if (buildResultContributions.length == 0) {
            throw new FileNotFoundException(NLS.bind(Messages.BuildResultUtil_CANNOT_FIND_DOWNLOADED_CONTRIBUTION, buildResult.getLabel()));
        }

        // Search the extended contributions in the build result for one matching this file path.
        for (IBuildResultContribution buildResultContribution : buildResultContributions) {
             String name = buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
             
             // Exact, case-sensitive match on the stored file name; the first matching
             // contribution wins and fileName must not be null.
             if (fileName.equals(name)) {
                // Return an InputStream pointing to the downloaded file in the canonical
                // repository location.
                IContent content = buildResultContribution.getExtendedContributionData();
                // The whole file is buffered in memory; 8192 is only the starting capacity. The
                // returned stream holds no repository resource, so closing it is optional.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
                contentService.retrieveContent(content, baos);
                return new ByteArrayInputStream(baos.toByteArray());
             }
        }
        // Reached only when artifact contributions exist but none carries this file name.
        throw new FileNotFoundException(NLS.bind(Messages.BuildResultUtil_CANNOT_FIND_FILE_FROM_BUILD_RESULT, fileName, buildResult.getLabel()));
    }
    
	/**
	 * @param skipSimBuild Skip a build state if it's determined to be a simulation build (i.e. nothing actually built)
	 * @return last complete team build corresponding to the given current build result
	 */
	public static IBuildResult getLastCompleteTeamBuild(IBuildResult currentBuildResult, IQueryService queryService,
			ITeamBuildService buildService, IContentService contentService, IRepositoryItemService repositoryItemService,
            boolean skipPreviewBuild, boolean skipSimBuild) throws TeamRepositoryException {
		
		IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(buildResultModel);
		IPredicate sameBuildDefinition = buildResultModel.buildDefinition()._eq(currentBuildResult.getBuildDefinition());
		// The start-time bound is a query argument, so one query object is reused on every loop
		// pass with a new reference time.
		IPredicate previousBuild = buildResultModel.buildStartTime()._lt(itemQuery.newLongArg());
		IPredicate teamBuild = buildResultModel.personalBuild()._isFalse();
		// The build state is compared by its enum name string.
		IPredicate completed = buildResultModel.buildState()._eq(BuildState.COMPLETED.toString());
		
		itemQuery.filter(sameBuildDefinition._and(previousBuild)._and(teamBuild)._and(completed));
		// Newest first with a limit of 1 yields only the immediate predecessor of the reference
		// build.
		itemQuery.orderByDsc(buildResultModel.buildStartTime());
		itemQuery.setResultLimit(1);

		IBuildResult startingBuildResult = currentBuildResult;
		// Walks backwards one build at a time; each skipped result becomes the new reference. The
		// strict less-than on start time ensures every pass moves to an earlier build, so the loop
		// ends.
		while (true) {
			// Query the completed team build preceding the starting build result
			IItemQueryPage queryPage = queryService.queryItems(itemQuery, new Object[] { startingBuildResult.getBuildStartTime() }, 1);
			IItemHandle[] itemHandles = queryPage.handlesAsArray();
	
			// No earlier completed team build for this definition, including the case where every
			// earlier one was skipped.
			if (itemHandles.length == 0)
				return null;
	
			IBuildResult previousBuildResult = (IBuildResult)repositoryItemService.fetchItem(itemHandles[0], IBuildResult.PROPERTIES_COMPLETE);
            // The properties are read for every candidate, even when neither skip flag is set.
            Properties buildProperties = gatherPropertiesFromBuildResult(previousBuildResult, buildService, contentService);
            // skip preview build result
            if (skipPreviewBuild && Boolean.parseBoolean(buildProperties.getProperty("team.enterprise.build.dependency.previewBuild"))) { //$NON-NLS-1$
                startingBuildResult = previousBuildResult;
                continue;
            }
            // skip simulation build result
            if (skipSimBuild && Boolean.parseBoolean(buildProperties.getProperty("team.enterprise.build.ant.simulationMode"))) { //$NON-NLS-1$
                startingBuildResult = previousBuildResult;
                continue;
            }
            			
			return previousBuildResult;
		}
	}

	/**
	 * Get previous build result build.properties or return an empty properties object if not found.
	 */
	public static Properties gatherPropertiesFromBuildResult(IBuildResult buildResult, ITeamBuildService buildService, IContentService contentService)
	        throws TeamRepositoryException {
        // Retrieve the previous build result contributions
        IBuildResultContribution[] previousContributions = buildService.getBuildResultContributions(
                buildResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

        // No artifact contributions falls through to an empty Properties object.
        if (previousContributions.length > 0) {
            for (IBuildResultContribution contribution : previousContributions) {
                String fileName = contribution.getExtendedContributionProperty(
                        IBuildResultContribution.PROPERTY_NAME_FILE_NAME);

                // Only the first contribution named build.properties is read.
                if ("build.properties".equals(fileName)) { //$NON-NLS-1$
                    IContent content = contribution.getExtendedContributionData();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
                    contentService.retrieveContent(content, outputStream);

                    String encoding = content.getCharacterEncoding();
                    // Content stored without a character encoding is decoded as UTF-8.
                    if (encoding == null) {
                        encoding = "UTF-8"; //$NON-NLS-1$
                    }

                    try {
                        String fileContent = outputStream.toString(encoding);
                        // An empty file stops the search and returns empty properties; later
                        // contributions are not examined.
                        if (fileContent.equals("")) //$NON-NLS-1$
                            break;
                        Properties p = new Properties();
                        p.load(new ByteArrayInputStream(fileContent.getBytes()));
                        return p;
                    } catch (Exception e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        // Return empty properties if build.properties cannot be found or is empty
        return new Properties();
    }
}
