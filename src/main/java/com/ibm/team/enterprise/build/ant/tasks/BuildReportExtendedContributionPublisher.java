/*
 * Publishes one extended build-result contribution for a build report. It carries a URL, an index
 * and a failure count as string properties. createContribution builds the contribution with the
 * label and status, then calls initializeContribution to attach those three values.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.publishing.AbstractContributionPublisher;
import com.ibm.team.enterprise.build.common.IBuildConstants;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Contribution that is used for BuildReport
 *
 */
public class BuildReportExtendedContributionPublisher extends AbstractContributionPublisher {	
	
	private final String fUrl;
	private final int fIndex;
	private final int fFailed;
	private String label;

	/**
	 * Uses the standard link contribution type, so the URL is presented as a link contribution.
	 */
	public BuildReportExtendedContributionPublisher(String url, String label, int index, int failed) {
		this(IBuildResultContribution.LINK_EXTENDED_CONTRIBUTION_ID, url, label, index, failed);
	}

	public BuildReportExtendedContributionPublisher(String extendedContributionTypeId, String url, String label, int index, int failed){
		// The label goes to the parent constructor and is also kept here, because
		// createContribution sets it directly on the new contribution.
		super(extendedContributionTypeId, label);
        this.fUrl = url;
        this.fIndex = index;
        this.fFailed = failed;
        this.label = label;
	}

	   /**
     * @param contribution contribution to initialize
     * @param teamRepository repository to use for creating persistent values
     * @throws TeamRepositoryException
     */
    protected void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository) throws TeamRepositoryException {
    	contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_URL, fUrl);
    	// fIndex is stored under the file-size property name, and both numbers are stored as
    	// decimal strings. For example, index 3 and failed 1 become "3" and "1".
    	contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_SIZE, Integer.toString(fIndex));
    	contribution.setExtendedContributionProperty(IBuildConstants.PROPERTY_NAME_FILE_FAILED, Integer.toString(fFailed));
    }

	public IBuildResultContribution createContribution(ITeamRepository teamRepository, BuildStatus contributionStatus) throws TeamRepositoryException {
		IBuildResultContribution  contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setLabel(label);
		// The contribution's status counts toward the overall build result, so a failing status
		// here affects the primary result.
		contribution.setImpactsPrimaryResult(true);
		contribution.setStatus(contributionStatus);
		contribution.setExtendedContributionTypeId(getExtendedContributionTypeId());
		// The component name is set only when one is present; otherwise the contribution keeps its
		// default.
		if (getComponentName() != null) {
			contribution.setComponentName(getComponentName());
		}
		// The extended properties are added last, after the label, status and type are set on the
		// contribution.
		initializeContribution(contribution, teamRepository);
		
		return contribution;

	}

}
