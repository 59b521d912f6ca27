package com.ibm.team.build.internal.common;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.TeamBuildValidationException;
import com.ibm.team.build.common.model.IBuildItem;
import com.ibm.team.build.common.model.IBuildItemHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The operations that every build service offers on build items: save, validate and delete.
 */
public interface ITeamBuildBaseService {

	/**
	 * Checks that the item and the items it refers to are valid.
	 */
	void validate(IBuildItemHandle buildItemHandle) throws TeamRepositoryException, TeamBuildValidationException,
			IllegalArgumentException;

	/**
	 * Saves the build item, with process checks.
	 */
	IItemsResponse save(IBuildItem buildItem) throws TeamRepositoryException, TeamBuildException, IllegalArgumentException;

	/**
	 * Deletes the build item, with process checks.
	 */
	IOperationReport delete(IBuildItemHandle buildItemHandle) throws TeamRepositoryException, TeamBuildStateException,
			IllegalArgumentException;

	/**
	 * Checks that the caller may read build items.
	 */
	void assertReadAccess() throws LicenseNotGrantedException;
}
