package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * <p>
 * Abstract class that builds an {@link IBuildResultContribution} and adds it to an
 * existing {@link IBuildResult}. This publisher assumes that you have the contribution already, but
 * requires you to provide any other data required for the contribution.
 * </p>
 * 
 * @see IBuildResultContribution
 */
public abstract class AbstractContributionPublisher {

	private final String fExtendedContributionTypeId;

	private final String fLabel;

	private String fComponentName;

	/**
	 * The type id must be non-null and non-empty, while the label only has to be non-null, so an
	 * empty label is accepted.
	 */
	public AbstractContributionPublisher(String extendedContributionTypeId, String label) {
		ValidationHelper.validateNotNull("extendedContributionTypeId", extendedContributionTypeId); //$NON-NLS-1$
		ValidationHelper.validateNotEmpty("extendedContributionTypeId", extendedContributionTypeId); //$NON-NLS-1$
		ValidationHelper.validateNotNull("label", label); //$NON-NLS-1$
		fExtendedContributionTypeId = extendedContributionTypeId;
		fLabel = label;
	}

	/**
	 * <p>
	 * Implementors must define this method to initialize the contribution based on the values of the
	 * state of this contribution publisher object. 
	 * </p>
	 * 
	 * <p>
	 * This method is called from {@link #publish(IBuildResultHandle, BuildStatus, ITeamRepository)}.
	 * </p>
	 * 
	 * @param contribution
	 *            the contribution that will be initialized by this method
	 * @param teamRepository
	 *            the team repository
	 * @exception TeamRepositoryException
	 *                an exception occurred contacting the team repository
	 */
	protected abstract void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository)
	                    throws TeamRepositoryException;

    /**
     * <p>
     * Sets the component name that identifies the component to which the
     * contribution belongs. If the component name is not set, the default
     * component for the build definition for the build result will be used.
     * </p>
     * 
     * @param componentName
     *            the name of a component
     * 
     */
    public void setComponentName(String componentName)
    {
        // The name is applied to every contribution published after this call, not only the next
        // one.
        ValidationHelper.validateNotEmpty("componentName", componentName); //$NON-NLS-1$
        fComponentName = componentName;
    }
    
    /**
     * Get the component name that was set.
     * 
     * @return the component name. <code>null</code> if a component name has not
     *         been set.
     */
    public String getComponentName() {
    	return fComponentName;
    }

	/**
	 * <p>
	 * Publishes the contribution to a build result. If the new contribution is successfully added to
	 * the build result, the contribution is returned.
	 * </p>
	 * 
	 * @param buildResultHandle
	 *            the build result
	 * @param contributionStatus
	 *            the status of the contribution
	 * @param teamRepository
	 *            the team repository
	 * @return the new contribution that was added to the build result
	 * @exception TeamRepositoryException
	 *                an exception occurred contacting the team repository
	 */
	public final IBuildResultContribution publish(IBuildResultHandle buildResultHandle,
	                    BuildStatus contributionStatus, ITeamRepository teamRepository) throws TeamRepositoryException {
		// A new contribution is created on each call, so one publisher can publish repeatedly,
		// adding a separate contribution every time.
		IBuildResultContribution contribution = BuildItemFactory.createBuildResultContribution();
		contribution.setLabel(fLabel);
		// Every contribution starts out affecting the primary result. Subclasses can still change
		// this or any field set here, because initializeContribution runs afterwards.
		contribution.setImpactsPrimaryResult(true);
		contribution.setStatus(contributionStatus);
		contribution.setExtendedContributionTypeId(fExtendedContributionTypeId);
		// Left unset when no name was given, so the default component of the build definition
		// applies.
		if (fComponentName != null){
			contribution.setComponentName(fComponentName);
		}
		
		// Initializing the contribution is implemented differently by subclasses of this class, calling
		// an abstract method here
		initializeContribution(contribution, teamRepository);

		// The contribution is added only after initialization succeeds, so a subclass exception
		// stops the publish before the build result changes. Content a subclass has already stored
		// is not undone.
		ClientFactory.getTeamBuildClient(teamRepository).addBuildResultContribution(buildResultHandle, contribution, null);
		return contribution;
	}
	
	/**
	 * Get the id of the extended build result contribution type that will be created by this class.
	 * @return the id of the extended build result contribution type
	 */
	public String getExtendedContributionTypeId() {
		return fExtendedContributionTypeId;
	}

}
