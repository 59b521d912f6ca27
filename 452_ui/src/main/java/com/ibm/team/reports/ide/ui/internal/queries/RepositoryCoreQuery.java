/*
 * Abstract base for the report queries, holding a report domain and a connected project area
 * registry next to the repository and operation runner handed up to RepositoryQuery, and giving
 * subclasses access to both through protected getters.
 */
package com.ibm.team.reports.ide.ui.internal.queries;

import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.reports.ide.ui.internal.domain.ReportDomain;
import com.ibm.team.reports.rcp.ui.operations.IOperationRunner;
import com.ibm.team.reports.rcp.ui.viewers.RepositoryQuery;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * A common query class for reports domain queries.
 */
public abstract class RepositoryCoreQuery<T> extends RepositoryQuery<T> {

	private final ReportDomain domain;
	private final IConnectedProjectAreaRegistry registry;

	/**
	 * Repository and runner go to the superclass; domain and registry are final, so a query keeps
	 * the same ones for its whole life.
	 */
	public RepositoryCoreQuery(ITeamRepository repository, IOperationRunner runner,
			ReportDomain domain, IConnectedProjectAreaRegistry registry)
	{
		super(repository, runner);
		this.domain = domain;
	    this.registry = registry;
	}

	protected ReportDomain getDomain() {
		return domain;
	}

	protected IConnectedProjectAreaRegistry getProjectAreaRegistry(){
	    return registry;
	}
}
