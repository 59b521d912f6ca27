/*
 * Parses a fixed list of MSBuild log names and makes one compile contribution per project, each
 * wrapped in a build result contribution labeled with the project name, with the solution name as
 * component name and a status derived from the counts. publish creates these, saves each
 * contribution's package tree and then the compile contribution, and finally adds all of them to
 * the build result in one call. Warning and error text is stored as plain-text content only when
 * the matching count is positive. The caller receives the same list that was published, or an
 * empty list when no project data was parsed.
 */
package com.ibm.team.build.sample.money.internal;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.sample.money.internal.parser.MSBuildSimpleCompileLogParser;
import com.ibm.team.build.sample.money.internal.parser.MSBuildSimpleCompileLogParser.ProjectData;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Publishes the MSBuild compile logs as compile contributions.
 */
@SuppressWarnings({"rawtypes", "restriction"})
public class MSBuildCompileLogPublisher {
	
	// Passed to the parser as a whole; how the names are located is decided by the parser.
	private static final List<String> FILE_COMPILE_RESULTS = Arrays.asList(
			"JKEBusinessData_2008.csproj.jbemslog",
			"JKEBusinessData_2008.jbemslog",
			"JKECSharpUI_2008.jbemslog",
			"JKEService_2008.csproj.jbemslog",
			"JKEService_2008.jbemslog",
			"JKEServiceTests_2008.jbemslog"
	); 
	
	// Returns the published contributions so the caller can inspect them; nothing is saved when
	// the list is empty.
	public static Collection publish(IBuildResult buildResult, ITeamBuildService buildService, IContentService contentService)
			throws TeamRepositoryException {
		List<IBuildResultContribution> cons = createCompileContribution(buildResult, FILE_COMPILE_RESULTS, contentService);
		
		// Don't attempt to save compile results if none were found
		if (cons == null || cons.size() < 1)
			return cons;
			
		// Each compile contribution is saved only after its package tree, and all of them before
		// publishing.
		for (IBuildResultContribution c : cons) {
			ICompileContribution compileContribution = (ICompileContribution)c.getExtendedContribution(); 
			// Save all compile packages and the compile contribution before publishing them
			for (Object item : (compileContribution).getCompilePackages()) {
				// Packages go through the recursive save so sub-packages are stored before their
				// parents.
				MSBuildCompileLogPublisher.saveCompilePackage((ICompilePackage) item, buildService);
			}            	
			buildService.save(compileContribution);			
		}

		// Publish build result contributions
		buildService.addBuildResultContributions(buildResult, cons.toArray(new IBuildResultContribution[cons.size()])	, IBuildResult.PROPERTIES_COMPLETE);
		
		return cons;
	}
	

	// Never returns null: with no project data the list is simply empty. An IOException from
	// parsing is wrapped as TeamBuildException.
	private static List<IBuildResultContribution> createCompileContribution(IBuildResult buildResult, 
				List<String> fileCompileResults, IContentService contentService)
				throws TeamRepositoryException {
		// read compile data
		MSBuildSimpleCompileLogParser parser= new MSBuildSimpleCompileLogParser(fileCompileResults);

		try {
			parser.parse();
		} catch (IOException exception) {
			throw new TeamBuildException(exception);
		}
		List<IBuildResultContribution> buildResultContributions = new LinkedList<IBuildResultContribution>();
		if (parser.getProjectsData() != null) {
			Iterator<ProjectData> pDataIter = parser.getProjectsData().iterator();
			while (pDataIter.hasNext()) {
				ProjectData pData = pDataIter.next();
				
				ICompileContribution extendedContribution = BuildItemFactory.createCompileContribution();
				// Counts come straight from the parser, with no recount.
				extendedContribution.setWarningCount(pData.getWarningCount());
				extendedContribution.setErrorCount(pData.getErrorCount());
				extendedContribution.setBuildResult(buildResult);

				// Text is stored only for a positive count, so a project with 0 warnings gets no
				// warnings content.
				if (pData.getWarningCount() > 0) {
					extendedContribution.setWarnings(contentService.storeText("text/plain", pData.getWarnings(), null)); //$NON-NLS-1$
				}
				if (pData.getErrorCount() > 0) {
					extendedContribution.setErrors(contentService.storeText("text/plain", pData.getErrors(), null)); //$NON-NLS-1$
				}
				
				IBuildResultContribution buildResultContribution = BuildItemFactory.createBuildResultContribution();
				
				// The component name holds the solution name.
				buildResultContribution.setComponentName(pData.getSolutionName());
				buildResultContribution.setLabel(pData.getProjectName());
				buildResultContribution.setStatus(getBuildStatus(pData));
				buildResultContribution.setImpactsPrimaryResult(true);
				buildResultContribution.setExtendedContribution(extendedContribution);
				buildResultContribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
				buildResultContributions.add(buildResultContribution);				
			}
			return buildResultContributions;
		}
		else {
			// No project data: return the empty list.
			return buildResultContributions;
		}
	}
	

	/**
	 * Saves the sub-packages recursively, then the package itself.
	 */
	private static void saveCompilePackage(ICompilePackage compilePackage, ITeamBuildService buildService)
					throws TeamRepositoryException {
		for (Object subPackage : compilePackage.getSubCompilePackages())
			saveCompilePackage((ICompilePackage) subPackage, buildService);
		buildService.save(compilePackage);
	}
	
	// Example: 0 errors and 0 warnings give OK, 0 errors and 2 warnings give WARNING, and any
	// error count above zero gives ERROR whatever the warnings.
	private static BuildStatus getBuildStatus(ProjectData pData) {
		
		if(pData.getErrorCount() == 0 && pData.getWarningCount() == 0)
			return BuildStatus.OK;
		
		if(pData.getErrorCount() == 0)
			return BuildStatus.WARNING;
		else
			return BuildStatus.ERROR;
	}
	
}
