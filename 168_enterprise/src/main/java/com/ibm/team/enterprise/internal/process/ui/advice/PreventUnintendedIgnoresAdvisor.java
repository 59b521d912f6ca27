package com.ibm.team.enterprise.internal.process.ui.advice;

import com.ibm.team.enterprise.internal.process.ui.advice.nls.Messages;
import com.ibm.team.enterprise.process.ui.IIgnoreChangeConstants;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IAdvisorInfoCollector;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Flags delivered files that are marked to be ignored for dependency builds both before and after
 * a change. The base class walks each delivered change set and calls getProblem for every existing
 * changed file. Here getProblem records a hit in a list field rather than returning a problem. run
 * then reports all hits together as one problem info whose problem object is that list. The field
 * is recreated at the start of each run, so getProblem is only meaningful when called from within
 * run.
 */
public class PreventUnintendedIgnoresAdvisor extends AbstractShareableAdvisor implements IIgnoreChangeConstants {

	/**
	 * Gathers the flagged shareables across all change sets of one run. getProblem fills it, and
	 * run reads it once the base pass ends.
	 */
	private List<IShareable> fFilesWithUnintendedIgnores;

	public PreventUnintendedIgnoresAdvisor() {
	}

	@Override
	public void run(AdvisableOperation operation, IProcessConfigurationElement advisorConfiguration,
			IAdvisorInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {

		// A fresh list per run keeps hits from an earlier delivery out of this report.
		fFilesWithUnintendedIgnores = new ArrayList<IShareable>();

		super.run(operation, advisorConfiguration, collector, monitor);

		// No hits means no problem info at all. Otherwise one info covers every file; for example,
		// three flagged files give a single entry whose object is a three-element list.
		if (fFilesWithUnintendedIgnores.size() > 0) {
			IAdvisorInfo problem = collector.createProblemInfo(
					Messages.PreventUnintendedIgnoresAdvisor_0,
					Messages.PreventUnintendedIgnoresAdvisor_1,
					"com.ibm.teamz.build.changes.process.preventUnintendedIgnoresProblem"); //$NON-NLS-1$
			problem.setProblemObject(fFilesWithUnintendedIgnores);
			collector.addInfo(problem);
		}
	}

	/**
	 * Records the shareable if it is ignored for dependency build and its previous state was ignored as well.
	 * 
	 * Returns an exception info if the check failed. Otherwise it will return null
	 */
	@Override
	protected IReportInfo getProblem(IShareable shareable, IVersionableHandle beforeVersionableHandle,
			ITeamRepository teamRepository, IAdvisorInfoCollector collector, IProgressMonitor monitor) {
		monitor.beginTask(Messages.PreventUnintendedIgnoresAdvisor_2, 1);

		// check the ignore property of the shareable
		try {
			IMetadataProperties metadataProperties = shareable.getMetadataProperties(monitor);
			// A missing property parses as false, so only files whose current metadata explicitly
			// reads true go on. Without a before state there is nothing to compare against.
			if (!Boolean.parseBoolean((String) metadataProperties.getOriginalProperties()
					.get("team.enterprise.build.changes.ignoreForDependencyBuild")) || beforeVersionableHandle == null) //$NON-NLS-1$
				return null;

			// fetch the previous state
			try {
				IVersionable beforeVersionable = SCMPlatform.getWorkspaceManager(teamRepository).versionableManager()
						.fetchCompleteState(beforeVersionableHandle, monitor);

				// The previous version counts only if it could be fetched and its user property
				// also reads true. A file that is newly marked as ignored is not recorded.
				boolean previousFileIgnored = beforeVersionable != null
						&& Boolean.parseBoolean((String) beforeVersionable.getUserProperties().get(
								"team.enterprise.build.changes.ignoreForDependencyBuild")); //$NON-NLS-1$
				if (previousFileIgnored) {
					fFilesWithUnintendedIgnores.add(shareable);
				}
			} catch (TeamRepositoryException e) {
				// Fetch or metadata failures return exception infos naming the file's path, and
				// the base class adds these to its report.
				return collector.createExceptionInfo(NLS.bind(Messages.PreventUnintendedIgnoresAdvisor_3, shareable
						.getFullPath().toString()), e);
			}

		} catch (FileSystemException e) {
			return collector.createExceptionInfo(NLS.bind(Messages.PreventUnintendedIgnoresAdvisor_3, shareable
					.getFullPath().toString()), e);

		}
		return null;
	}

	/**
	 * The data element is left without file entries; the flagged files reach the detail provider
	 * only through the problem object set in run.
	 */
	@Override
	protected void appendToProblemData(Element dataElement, Object custom, Document doc) {
		// UI will use fFilesWithUnintendedIgnores
	}

}
