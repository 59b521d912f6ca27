package com.ibm.team.build.internal.service.delete.participants;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.service.AbstractTeamBuildService;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.service.delete.IBuildResultDeleteParticipant;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.osgi.util.NLS;

/**
 * Base participant for deleting contributions to build results during lifecycle
 * operations.
 */
public abstract class AbstractBuildContributionDeleteParticipant extends AbstractTeamBuildService implements IBuildResultDeleteParticipant {

    private String fId;

    /**
     * Delete a single contribution.
     * 
     * @param buildResultContribution
     * @throws TeamRepositoryException
     */
    protected void doDelete(final IBuildResultContribution buildResultContribution) throws TeamRepositoryException {

        final IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // Delete the extended contribution
        repoService.deleteItemInTxn(buildResultContribution.getExtendedContribution());

    }

    @Override
    public void delete(IBuildResultContribution[] buildResultContributions) throws TeamRepositoryException {
        for (IBuildResultContribution buildResultContribution : buildResultContributions) {
            if (buildResultContribution.getExtendedContribution() != null) {
                doDelete(buildResultContribution);
            }
        }
    }

    /**
     * The referenced item may no longer exist. Log a warning but don't error
     * out.
     * 
     * @param handle
     *            the handle
     * @param e
     *            the exception
     */
    protected void handleItemNotFound(IItemHandle handle, ItemNotFoundException e) {
        getLog().warn(
                NLS.bind(Messages.getServerString("AbstractBuildContributionDeleteParticipant.0"), getId(), handle.getItemId().getUuidValue()), e); //$NON-NLS-1$
    }

    @Override
    public String getId() {
        return fId;
    }

    @Override
    public void setId(String id) {
        fId = id;
    }
}
