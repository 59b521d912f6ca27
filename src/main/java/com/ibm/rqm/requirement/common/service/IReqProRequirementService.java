package com.ibm.rqm.requirement.common.service;

import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.requirement.common.IReqProRequirement;
import com.ibm.rqm.requirement.common.IReqProRequirementHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The service that keeps the requirements migrated from the former requirements tool and their
 * ties to test cases and test plans.
 */
public interface IReqProRequirementService {

	/**
	 * Saves a migrated requirement.
	 * 
	 * @param requirement a working copy of the requirement
	 * @return the saved requirement
	 */
	public IReqProRequirement save(IReqProRequirement requirement) throws TeamRepositoryException;

	/**
	 * Ties the test case to the requirements, in place of the ones it was tied to.
	 */
	public void setRequirementsForTestCase(IVersionedTestCase testCase, IReqProRequirementHandle[] requirements)
			throws TeamRepositoryException;

	/**
	 * Ties the test plan to the requirements.
	 * 
	 * @param removeOlds <code>true</code> to untie the requirements the plan was tied to before
	 */
	public void setRequirementsForTestPlan(IVersionedTestPlan testPlan, IReqProRequirementHandle[] requirements, boolean removeOlds)
			throws TeamRepositoryException;
}
