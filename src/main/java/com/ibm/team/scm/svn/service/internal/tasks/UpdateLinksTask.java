/*
 * Scheduled task that runs the link update against every repository the SVN service lists. It uses
 * one operation from the subclass for all of them, so the cached work item extractor is shared. A
 * scan error is reported per repository, but an exception thrown by run ends the loop for the
 * remaining repositories.
 */
package com.ibm.team.scm.svn.service.internal.tasks;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.ISvnService;

public abstract class UpdateLinksTask extends AbstractAutoScheduledTask {

	protected void runTask() throws TeamRepositoryException {
		
		ISvnService service = (ISvnService) getService(ISvnService.class);
		ISvnRepository[] repositories = service.getRepositories();

		UpdateLinksOperation op = createUpdateLinksOperation();
		
		for (int i = 0; i < repositories.length; i++) {
			ISvnRepository svnRepository = repositories[i];
			op.run(svnRepository);
		}
	}

	protected abstract UpdateLinksOperation createUpdateLinksOperation();

}
