package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;
import java.util.Set;

/**
 * Middle report of the chain. computeImpacts builds it from a changes report, and the analysis
 * report extends it.
 */
public interface IEnterpriseBuildImpactsReport extends IEnterpriseBuildChangesReport{
	/**
	 * Some custom conditions require preprocess information (such as dependency set) to decide if change boils down to build or not
	 * Returns the files which are used to calculate the dependency sets
	 * 
	 * @return
	 */
	List<UUID> getDependencySetComparisonFilesUUID();


	/**
	 * Lists all the impacted files UUID's calculated during a dependency analysis.
	 * 
	 * @return the list of impacted file UUID's
	 */
	List<UUID> getImpactedFilesUUID();

	/**
	 * Lists the impacted files UUID's (including user scd files) calculated during preprocess compare dependencies
	 * controlled by dependency property to decide automatically or only user files.
	 * 
	 * @return the list of file UUID's
	 */
	List<UUID> getImpactedFilesUUIDByType(ImpactType impactType);

	Set<IDeletedOutputFile> getDeletedOuputs();

	/**
	 * May query the repository, hence TeamRepositoryException, so call it only where that
	 * exception can be handled.
	 */
	boolean canDoChangeSetAnalysis() throws TeamRepositoryException;

	List<UUID> getImpactCandidateFiles();

	/**
	 * Type of impacted files found by dependency analysis.
	 * 
	 */
	public enum ImpactType {
		DIRECT, INDIRECT, INDIRECT_PREV, SCD, USER_SCD;
	}

}
