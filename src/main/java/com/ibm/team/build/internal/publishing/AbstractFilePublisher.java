package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;

/**
 * Abstract class that builds an {@link IBuildResultContribution}, that points to a file that will
 * be associated with an {@link IBuildResult}. When the contribution is added to a build result,
 * the {@link IContent} of the file will added to Team Build.
 * 
 * @see com.ibm.team.build.common.model.IBuildResultContribution
 */
public abstract class AbstractFilePublisher extends AbstractContributionPublisher {

	private final String fFileLocation;

	/**
	 * The file location is not checked here. It must be non-null by the time publish runs, because
	 * new File(null) throws NullPointerException.
	 */
	public AbstractFilePublisher(String extendedContributionTypeId, String fileLocation, String label) {
		super(extendedContributionTypeId, label);
		fFileLocation = fileLocation;
	}

	/**
	 * Define this as a getter for the file content that will be added to the {@link IBuildResult}.
	 * For example, see {@link ContentPublisher} and {@link LinkPublisher}.
	 * 
	 * @param teamRepository
	 *            the team repository connection
	 * @return the content of the contribution file
	 * @exception TeamRepositoryException
	 *                an exception occurred contacting the team repository
	 */
	protected abstract IContent getFileContent(ITeamRepository teamRepository) throws TeamRepositoryException;

	/**
	 * This overrides the {@link AbstractContributionPublisher#initializeContribution(IBuildResultContribution, ITeamRepository)}
	 * to get the file content from the abstract method {@link #getFileContent(ITeamRepository)} and to set the file's name.
	 */
	protected void initializeContribution(IBuildResultContribution contribution, ITeamRepository teamRepository) throws TeamRepositoryException {
		// Content is fetched first, so a failure to read or upload the file aborts the publish
		// before the file name property is set.
		contribution.setExtendedContributionData(getFileContent(teamRepository));
		// Only the last path segment is stored, e.g. "/build/out/report.zip" gives "report.zip".
		contribution.setExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME, new File(fFileLocation).getName());
	}

	/**
	 * @return the file location path string that was passed into the constructor
	 */
	protected String getFilePath() {
		return fFileLocation;
	}

}
