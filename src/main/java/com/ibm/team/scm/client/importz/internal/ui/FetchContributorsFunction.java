/*
 * Resolves repository contributors for author mappings as a slow function over a set of mappings,
 * handing each batch to fetchContributors. Mappings that lack a contributor are grouped by
 * contributor id. Each distinct id is fetched once through the repository's contributor manager,
 * and the contributor that comes back is set on every mapping in its group. Ids that cannot be
 * resolved leave their mappings without a contributor instead of failing the batch.
 */
package com.ibm.team.scm.client.importz.internal.ui;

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

class FetchContributorsFunction extends SlowFunction<Author2ContributorMapping, Author2ContributorMapping> {
    private final ITeamRepository repository;

    public FetchContributorsFunction(ITeamRepository repository, ISetWithListeners<Author2ContributorMapping> domain,
            IOperationRunner runner) {
        // Captures the display of the calling thread; Display.getCurrent returns null when called
        // off the UI thread.
        super(domain, runner, Display.getCurrent(), false);
        Assert.isNotNull(repository);
        this.repository = repository;
    }

    /**
     * Mappings are updated in place, so the returned map only pairs each mapping with itself.
     */
    protected Map<Author2ContributorMapping, Author2ContributorMapping> doFetch(Collection<Author2ContributorMapping> toFetch, IProgressMonitor reporter)
        throws OperationFailedException {
        return fetchContributors(repository, toFetch, reporter);
    }

    /**
     * Fetches the contributors for those mappings that have none yet and sets
     * them on the mappings. Every given mapping is returned, mapped to itself.
     * 
     * @param toFetch
     *            a collection of mappings to update
     */
    public static Map<Author2ContributorMapping, Author2ContributorMapping> fetchContributors(ITeamRepository repository, Collection<Author2ContributorMapping> toFetch, IProgressMonitor reporter) {
        // Every input mapping goes into the result mapped to itself, whether or not it needs
        // fetching; equal mappings collapse to one key.
        Map<Author2ContributorMapping, Author2ContributorMapping> result = new HashMap<>();
        
        // Grouping by id lets shared ids be fetched once. Example: of three mappings, two without
        // a contributor both carry id u1 and the third already has one; one fetch for u1 fills
        // both, and the third is untouched.
        Map<String, List<Author2ContributorMapping>> fetch = new HashMap<>();

        for (Author2ContributorMapping mapping : toFetch) {
            result.put(mapping, mapping);
            if (mapping.getContributor() == null) {
                List<Author2ContributorMapping> list = fetch.get(mapping.getContributorId());
                if (list == null) {
                    list = new ArrayList<>(1);
                    fetch.put(mapping.getContributorId(), list);
                }
                list.add(mapping);
            }
        }

        // When every mapping already has a contributor, no repository call is made.
        if (!fetch.isEmpty()) {
            Collection<IContributor> contributors = fetchContributorsById(repository, fetch.keySet(), reporter);
            for (IContributor contributor : contributors) {
                // Matching uses the user id the contributor reports, so a contributor fills only
                // the group whose key equals that id.
                List<Author2ContributorMapping> list = fetch.get(contributor.getUserId());
                if (list != null) {
                    for (Author2ContributorMapping mapping : list)
                        mapping.setContributor(contributor);
                }
            }
            return result;
        } else
            return result;
    }

    private static Collection<IContributor> fetchContributorsById(ITeamRepository repository,
            Set<String> contributorIds, IProgressMonitor reporter) {
        List<IContributor> result = new ArrayList<IContributor>(contributorIds.size());
        IContributorManager contributorManager = repository.contributorManager();

        // Allots 100 work units per id, and each fetch consumes one 100-unit child; three ids give
        // 300 units in all.
        SubMonitor monitor = SubMonitor.convert(reporter, SCMImportMessages.FetchContributorsFunction_0,
                contributorIds.size() * 100);

        for (String id : contributorIds) {
            // An id the repository does not know is skipped silently. Other repository errors are
            // logged under the plug-in id and the loop goes on, so the result can hold fewer
            // contributors than ids.
            try {
                IContributor contributor = contributorManager.fetchContributorByUserId(id, monitor.newChild(100));
                if (contributor != null)
                    result.add(contributor);
            } catch (ItemNotFoundException e) {
            } catch (TeamRepositoryException e) {
                StatusUtil.log("com.ibm.team.scm.client.importz", e); //$NON-NLS-1$
            }
        }

        return result;
    }

    @Override
    protected Author2ContributorMapping getDefaultValue() {
        // Supplies null to the base class as the default value.
        return null;
    }

    protected String getOperationName() {
        return SCMImportMessages.FetchContributorsFunction_2;
    }
    
    public ITeamRepository getRepository() {
        return repository;
    }
}
