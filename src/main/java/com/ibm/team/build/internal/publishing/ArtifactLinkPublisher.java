package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Extension of {@link LinkPublisher} that specifically publishes a "general artifact" link contribution.
 * 
 * @see com.ibm.team.build.internal.publishing.LinkPublisher
 */
public class ArtifactLinkPublisher extends LinkPublisher {
	
	/**
	 * Defaults to 0, which means no size property is written unless setLinkSize is called with
	 * another value.
	 */
	private long fLinkSize;
	
	/**
	 * Construct an {@link ArtifactLinkPublisher}.
	 * 
	 * @param url
	 *            the URL to the report
	 * @param label
	 *            a label for the report. This string is displayed to the user in various places.
	 */
	public ArtifactLinkPublisher(String url, String label) {
		super(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID, url, label);
	}
	
	/**
	 * Set the size of the file that is located at the link URL.
	 * A size of 0 means no size property is set on the contribution.
	 * @param linkSize the size of the file at the link's location
	 */
	public void setLinkSize(long linkSize) {
		fLinkSize = linkSize;
	}
	
	protected void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository) throws TeamRepositoryException {
		// The superclass sets the link data first; the size is only an extra property added on
		// top.
		super.initializeContribution(contribution, teamRepository);
		
		// Any nonzero value, negative included, is written as a decimal string, e.g. 2048 becomes
		// "2048".
		if (fLinkSize != 0l)
			contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Long.toString(fLinkSize));
	}

}
