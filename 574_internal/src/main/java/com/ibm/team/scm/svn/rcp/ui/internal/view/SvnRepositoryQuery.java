/*
 * Lists the SVN repositories known to one team repository as SvnRepositoryWrapper items for a
 * view. attachListeners and detachListeners register this query for "repositories" events on the
 * client library, and any such event calls update, which leads back to fetchResult. The
 * cachePrimed flag makes the first fetch ask the client library for fresh data even when the
 * caller does not.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class SvnRepositoryQuery extends RepositoryQuery<SvnRepositoryWrapper> implements IListener {

	/**
	 * False until the first fetch returns; while false, fetchResult always requests a refresh.
	 */
	boolean cachePrimed;
	
	
	
	public SvnRepositoryQuery(ITeamRepository repository, IOperationRunner runner) {
		super(repository, runner);
		cachePrimed = false;
	}

	protected void attachListeners() {
		getClientLibrary().addGenericListener("repositories", this); //$NON-NLS-1$
	}
	protected void detachListeners() {
		getClientLibrary().removeGenericListener("repositories", this); //$NON-NLS-1$
	}

	protected List<SvnRepositoryWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ISvnClientLibrary client = getClientLibrary();
		// With no SVN client library on the repository the fetch fails with an exception instead
		// of returning an empty list.
		if (client == null) {
			throw new TeamRepositoryException(SVNRCPMessages.SvnRepositoryQuery_0); 
		}

		List<SvnRepositoryWrapper> result = new ArrayList<SvnRepositoryWrapper>();
		// For example, a first call with needsRefresh false still passes true; every later call
		// passes needsRefresh unchanged.
		ISvnRepository[] repos = client.getRepositories(needsRefresh || !cachePrimed, monitor);
		for (int i = 0; i < repos.length; i++) {
			ISvnRepository svnRepository = repos[i];
			result.add(new SvnRepositoryWrapper(getRepository(), svnRepository));
		}
		// Set only after getRepositories returns, so a fetch that throws leaves the next one
		// refreshing again.
		cachePrimed = true;
		return result;
	}

	public String getName() {
		return SVNRCPMessages.SvnRepositoryQuery_1; 
	}
	
	private ISvnClientLibrary getClientLibrary() {
		return (ISvnClientLibrary)getRepository().getClientLibrary(ISvnClientLibrary.class);
	}

	/**
	 * Any event triggers a full update, whatever its contents.
	 */
	public void handleEvents(List events) {
		update();
	}

}
