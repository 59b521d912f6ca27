package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.parser.MSBuildSimpleCompileLogParser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 *  Publishes a build's MSBuild compile logs to the repository. Currently,
 *  only MSBuildSimple log files are supported.
 */
public class MSBuildCompileLogPublisher {
	
	/**
	 * Read in the MSBuild logs and publish out snapshots of them
	 * 
	 * @param buildResult the build result which contains the compile logs.
	 * @param logDirectoryPath the absolute path to the build log file or folder containing the build log files for the msbuild log files.
	 * @param teamRepository teamRepository connection.
	 * @param monitor the progress monitor to use to report progress to the user.
	 * It is the caller's responsibility to call done() on the given monitor.
	 * Accepts null, which indicates that no progress should be reported and that the operation cannot be canceled.
	 * @return A collection of IBuildResultContribution's representing the compile publishes.
	 * @throws TeamRepositoryException if there was a problem storing the logs.	
	 */
	public Collection publish(IBuildResult buildResult, String logDirectoryPath, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		// createCompileContribution never returns null, so the null check below only guards; with
		// no parsed projects nothing is saved and an empty list is returned.
		List<IBuildResultContribution> compileContributions = createCompileContribution(buildResult, logDirectoryPath, teamRepository, monitor);
		if (compileContributions != null && compileContributions.size() >= 1) {
			for (IBuildResultContribution contribution : compileContributions) {
				ICompileContribution compileContribution = (ICompileContribution)contribution.getExtendedContribution();
				for (Object element : compileContribution.getCompilePackages()) {
					// Every compile package of a contribution is saved before the compile
					// contribution itself.
					saveCompilePackage((ICompilePackage)element, teamRepository, monitor);
				}
				ClientFactory.getTeamBuildClient(teamRepository).save(compileContribution, monitor);
			}
			// All contributions are saved first and then attached to the build result in one call,
			// so none is attached before every one is stored.
			ClientFactory.getTeamBuildClient(teamRepository).addBuildResultContributions(
						buildResult, compileContributions.toArray(new IBuildResultContribution[compileContributions.size()]), monitor);
		}
		return compileContributions;
	}
	
	/**
	 * Create a list of compile contributions based on the MSBuild build logs.
	 * 
	 * @param buildResult the build result which contains the compile logs.
	 * @param logDirectory a folder containing the log files from the build.
	 * @param teamRepository a team repository connection.
	 * @param monitor the progress monitor to use to report progress to the user.
	 * It is the caller's responsibility to call done() on the given monitor.
	 * Accepts null, which indicates that no progress should be reported and that the operation cannot be canceled.
	 * @return a list of IBuildResultContribution objects.
	 * @throws TeamRepositoryException if the logs could not be read or their content could not be stored.
	 */
	private List<IBuildResultContribution> createCompileContribution(IBuildResult buildResult, String logDirectory, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		MSBuildSimpleCompileLogParser parser = new MSBuildSimpleCompileLogParser(logDirectory);
		try {
			parser.parse();
		} catch (IOException e) {
			// A failure reading the log file or folder surfaces as TeamBuildException, not
			// IOException.
			throw new TeamBuildException(e);
		}
		List<IBuildResultContribution> compileContributions = new LinkedList<IBuildResultContribution>();
		// A null project list from the parser yields an empty list, never null.
		if (parser.getProjectsData() == null) {
			return compileContributions;
		}

		Iterator<MSBuildSimpleCompileLogParser.ProjectData> pDataIter = parser.getProjectsData().iterator();
		while (pDataIter.hasNext()) {
			MSBuildSimpleCompileLogParser.ProjectData pData =  pDataIter.next();
			ICompileContribution extendedContribution = BuildItemFactory.createCompileContribution();
			extendedContribution.setWarningCount(pData.getWarningCount());
			extendedContribution.setErrorCount(pData.getErrorCount());
			extendedContribution.setBuildResult(buildResult);

			// Create the warning and error content.
			if (pData.getWarningCount() > 0 ){
				extendedContribution.setWarnings(ContentUtil.stringToContent(teamRepository, pData.getWarnings(), monitor));
			}
			if (pData.getErrorCount() > 0) {
				extendedContribution.setErrors(ContentUtil.stringToContent(teamRepository, pData.getErrors(), monitor));

			}

			IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
			contribution.setComponentName(pData.getSolutionName());
			contribution.setLabel(pData.getProjectName());
			contribution.setStatus(getBuildStatus(pData));
			// Every project contribution counts toward the primary build result.
			contribution.setImpactsPrimaryResult(true);
			contribution.setExtendedContribution(extendedContribution);
			contribution.setExtendedContributionTypeId(ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID);
			compileContributions.add(contribution);
		}
		return compileContributions;
	}

	/*
	 * Recursively save a compile package.
	 */
	private void saveCompilePackage(ICompilePackage compilePackage, ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
		// Sub-packages are saved depth-first, before the package that contains them; keep this
		// order if the recursion changes.
		for (Object element: compilePackage.getSubCompilePackages()) {
			saveCompilePackage((ICompilePackage)element, teamRepository, monitor);
		}
		ClientFactory.getTeamBuildClient(teamRepository).save(compilePackage, monitor);
	}

	/**
	 * Any nonzero error count gives ERROR whatever the warnings; for example, 0 errors and 3
	 * warnings give WARNING, while 1 error and 0 warnings give ERROR.
	 */
	private BuildStatus getBuildStatus(MSBuildSimpleCompileLogParser.ProjectData pData) {
		if ((pData.getErrorCount() == 0) && (pData.getWarningCount() == 0)) {
			return BuildStatus.OK;
		}
		else if (pData.getErrorCount() == 0) {
			return BuildStatus.WARNING;
		}
		return BuildStatus.ERROR;
	}

}
