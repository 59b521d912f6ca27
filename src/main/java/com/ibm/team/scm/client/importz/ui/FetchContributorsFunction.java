/*
 * Resolves IContributor objects for Author2ContributorMapping entries by looking up their
 * contributor IDs in a repository. As a SlowFunction, its doFetch delegates to the static
 * fetchContributors, which can also be called directly. Mappings are updated in place, and the
 * returned map pairs each input mapping with itself. Each distinct ID is looked up once, and a
 * failed lookup leaves its mappings without a contributor.
 */
package com.ibm.team.scm.client.importz.ui;

import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.widgets.Display;

/**
 * Function class to fetch the contributors for a set of contributor IDs.
 */
class FetchContributorsFunction extends SlowFunction<Author2ContributorMapping, Author2ContributorMapping> {

	private final ITeamRepository repository;

	public FetchContributorsFunction(ITeamRepository repository, ISetWithListeners<Author2ContributorMapping> domain, IOperationRunner runner) {
		// Passes the calling thread's display, which Display.getCurrent returns as null on a
		// non-UI thread.
		super(domain, runner, Display.getCurrent(), false);
		Assert.isNotNull(repository);
		this.repository = repository;
	}

	protected Map<Author2ContributorMapping, Author2ContributorMapping> doFetch(Collection<Author2ContributorMapping> toFetch, IProgressMonitor reporter)
			throws OperationFailedException {
		return fetchContributors(repository, toFetch, reporter);
	}

	public static Map<Author2ContributorMapping, Author2ContributorMapping> fetchContributors(ITeamRepository repository, Collection<Author2ContributorMapping> toFetch, IProgressMonitor reporter) {
		// Every input mapping is put into the result, including ones that already have a
		// contributor or whose lookup fails.
		Map<Author2ContributorMapping, Author2ContributorMapping> result = new HashMap<Author2ContributorMapping, Author2ContributorMapping>();
		// Grouping by ID lets duplicates share one lookup: for mappings m1 and m2 with ID "a" and
		// no contributor, plus m3 already set, only "a" is fetched, and both m1 and m2 get the
		// result.
		Map<String,List<Author2ContributorMapping>> fetch = new HashMap<String, List<Author2ContributorMapping>>();
		
		for(Author2ContributorMapping mapping : toFetch) {
			result.put(mapping, mapping);
			if(mapping.getContributor() == null) {
				// contributor not already set
				List<Author2ContributorMapping> list = fetch.get(mapping.getContributorId());
				if(list == null) {
					list = new ArrayList<Author2ContributorMapping>(1);
					fetch.put(mapping.getContributorId(), list);
				}
				list.add(mapping);
			}
		}
		if(!fetch.isEmpty()) {
			// fetch contributors
			Collection<IContributor> contributors = fetchContributorsById(repository, fetch.keySet(), reporter);
			for(IContributor contributor: contributors) {
				// Matching uses the fetched contributor's user ID, so a contributor whose user ID
				// differs from the requested key leaves those mappings unset.
				List<Author2ContributorMapping> list = fetch.get(contributor.getUserId());
				if(list != null) {
					for(Author2ContributorMapping mapping : list) {
						mapping.setContributor(contributor);
					}
				}
			}
			return result;
		} else {
			// nothing to fetch
			return result;
		}
	}

	private static Collection<IContributor> fetchContributorsById(ITeamRepository repository, Set<String> contributorIds, IProgressMonitor reporter) {
		final List<IContributor> result = new ArrayList<IContributor>(contributorIds.size());
		final IContributorManager contributorManager = repository.contributorManager();
		// Allots 100 ticks per ID; for example, 3 IDs give 300 ticks, and each lookup consumes a
		// child of 100.
		final SubMonitor monitor = SubMonitor.convert(reporter, SCMImportMessages.FetchContributorsFunction_0, contributorIds.size() * 100);
		for(String id : contributorIds) {
			try {
				// A null result is skipped. An unknown ID is ignored silently, and other
				// repository errors are logged while the loop moves on to the remaining IDs.
				IContributor contributor = contributorManager.fetchContributorByUserId(id, monitor.newChild(100));
				if(contributor != null) {
					result.add(contributor);
				}
			} catch (ItemNotFoundException e) {
				// unknown user id - don't log
			} catch (TeamRepositoryException e) {
				StatusUtil.log("com.ibm.team.scm.client.importz", e); //$NON-NLS-1$
			}
		}
		return result;
	}

	@Override
	protected Author2ContributorMapping getDefaultValue() {
		return null;
	}

	protected String getOperationName() {
		return SCMImportMessages.FetchContributorsFunction_2; 
	}

	public ITeamRepository getRepository() {
		return repository;
	}


}
