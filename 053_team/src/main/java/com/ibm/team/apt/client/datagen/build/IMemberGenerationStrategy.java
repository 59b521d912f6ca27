package com.ibm.team.apt.client.datagen.build;

import com.ibm.team.apt.client.datagen.build.impl.MemberGenerationStrategy;
import com.ibm.team.apt.internal.common.resource.model.ContributorAbsence;
import com.ibm.team.apt.internal.common.resource.model.WorkResourceDetails;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * Generates contributors and applies the same absence and work resource settings to each of them.
 */
public interface IMemberGenerationStrategy extends IDataGenerationStrategy 
{

	/**
	 * Sets the absence parameters which will be applied to all generated members
	 */
	public IMemberGenerationStrategy absence(ContributorAbsence contributorAbsence);

	/**
	 * Sets the number of members to create
	 */
	public IMemberGenerationStrategy count(int i);

	/**
	 * Generates the members
	 */
	@Override
	public void generate();

	/**
	 * Sets the work resource allocation details which will be applied to all generated
	 * members
	 */
	public IMemberGenerationStrategy workResource(WorkResourceDetails workResourceDetails);

	/**
	 * Returns the concrete MemberGenerationStrategy rather than this interface.
	 */
	public MemberGenerationStrategy recycle(boolean recycle);

	public MemberGenerationStrategy memberCollector(IMemberCollector memberCollector);

	/**
	 * Receives each contributor that is created. ProjectAreaGenerationStrategy uses it to add the
	 * contributor to its project area with no roles.
	 */
	public static interface IMemberCollector {

		/**
		 * Adds a contributor to a collection.
		 * @param contributorHandle - The contributor that was created
		 */
		public void add(IContributorHandle contributorHandle);

	}
}
