/*
 * Publishes a link as a log-type extended build result contribution and optionally records the
 * linked file's size. LinkPublisher sets up the contribution, and initializeContribution then adds
 * the size property.
 */
package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This class is used to publish a link to a file contribution of
 * type IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID.
 * 
 */
public class LogLinkPublisher extends LinkPublisher {
    private long fLinkSize;

    public LogLinkPublisher(String url, String label) {
        super(IBuildResultContribution.LOG_EXTENDED_CONTRIBUTION_ID, url, label);
    }
    
    public void setLinkSize(long linkSize) {
    	fLinkSize = linkSize;
    }
    
    protected void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository) throws TeamRepositoryException {
    	super.initializeContribution(contribution, teamRepository);

    	// Zero, the default when setLinkSize is never called, leaves the size property off; e.g.
    	// 2048 is stored as the string "2048".
    	if (fLinkSize != 0L) {
            contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Long.toString(fLinkSize));
        }
    }
}
