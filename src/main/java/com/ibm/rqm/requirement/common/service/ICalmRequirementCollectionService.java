package com.ibm.rqm.requirement.common.service;

import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.requirement.common.ICalmRequirementCollection;
import com.ibm.rqm.requirement.common.ICalmRequirementCollectionHandle;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * The service that keeps the collections of linked requirements that test plans take their
 * requirements from.
 */
public interface ICalmRequirementCollectionService {

	/**
	 * Makes or brings up to date the collection of a test plan that stands for the collection at
	 * the URI.
	 * 
	 * @param testPlan the test plan
	 * @param collectionUri the URI of the collection at its provider
	 * @param requirementUris the URIs of the requirements the collection now holds, or
	 *            <code>null</code> to leave its requirements as they are
	 * @return the saved collection
	 */
	public ICalmRequirementCollection createOrUpdateCalmRequirementCollection(IVersionedTestPlanHandle testPlan, String collectionUri,
			String[] requirementUris) throws TeamRepositoryException;

	/**
	 * @return the collection of the test plan that stands for the collection at the URI, or
	 *         <code>null</code>
	 */
	public ICalmRequirementCollectionHandle findCalmRequirementCollectionForTestPlan(IVersionedTestPlanHandle testPlan, String collectionUri)
			throws TeamRepositoryException;

	/**
	 * @return the collections of the test plan
	 */
	public ICalmRequirementCollectionHandle[] findCalmRequirementCollectionsForTestPlan(IVersionedTestPlanHandle testPlan)
			throws TeamRepositoryException;

	/**
	 * @return the requirements of the collection that test cases of the test plan are linked with
	 */
	public List<ICalmRequirementHandle> getRequirementsLinkedWithTestCaseInCollection(ICalmRequirementCollection collection, IVersionedTestPlan testPlan)
			throws TeamRepositoryException;
}
