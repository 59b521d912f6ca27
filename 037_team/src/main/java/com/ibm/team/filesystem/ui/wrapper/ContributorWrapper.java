/*
 * Holds an IContributor together with its repository; ContributorAdapterFactory calls
 * getContributor to adapt this wrapper back to the contributor.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.internal.util.ItemId;

public class ContributorWrapper extends AbstractWrapper {

    private IContributor contributor;

    private ITeamRepository repo;

    public ContributorWrapper(IContributor contributor) {
        // Takes the repository from the contributor's origin, so an origin that is not an
        // ITeamRepository throws ClassCastException here.
        this((ITeamRepository) contributor.getOrigin(), contributor);
    }

    public ContributorWrapper(ITeamRepository repo, IContributor contributor) {
        super(contributor);
        this.contributor = contributor;
        this.repo = repo;
    }

    public IContributor getContributor() {
        return contributor;
    }

    public ItemId<IContributor> getContributorId() {
        return ItemId.forItem(contributor);
    }

    public ITeamRepository getRepository() {
        return repo;
    }
}
