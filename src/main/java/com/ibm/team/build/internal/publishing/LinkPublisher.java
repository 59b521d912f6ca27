package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A link publisher publishes a link contribution to its URL.
 */
public class LinkPublisher extends AbstractContributionPublisher {

    /**
     * Kept as given and written to the contribution as its URL property when the contribution is
     * initialized.
     */
    private final String fUrl;
    
	/**
	 * Constructs a link publisher.
	 * @param url the URL of the link
     * @param label the label of the contribution
	 */
	public LinkPublisher(String url, String label) {
		// Uses the standard link contribution type.
		this(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID, url, label);
	}

	/**
	 * Constructs a link publisher with the specified extended contribution type id.
	 * @param extendedContributionTypeId the extended contribution id
	 * @param url the URL of the link
     * @param label the label of the contribution
	 */
	public LinkPublisher(String extendedContributionTypeId, String url, String label) {
		super(extendedContributionTypeId, label);
        fUrl = url;
	}

    @Override
    protected void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository) throws TeamRepositoryException {
        // Nothing else is set here; the URL is the only property this publisher adds.
        contribution.setExtendedContributionProperty(
            IBuildResultContribution.PROPERTY_NAME_URL,
            fUrl);
    }
}
