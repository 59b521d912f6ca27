/*
 * Declares the service contract for requirements tied to test artifacts: creating external and
 * CALM requirements, saving them, finding them by URI, internal or external id, test case, test
 * plan or test step, and deleting CALM requirement links from test cases. It also exposes settings
 * such as the feed entry limit, proxy credentials and risk information flags. Lookups return full
 * items, arrays, single handles or lists of handles depending on the method, and calls that reach
 * the repository declare TeamRepositoryException.
 */
package com.ibm.rqm.requirement.common.service;

import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.requirement.common.IAbstractRequirement;
import com.ibm.rqm.requirement.common.IAbstractRequirementHandle;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirementHandle;
import com.ibm.rqm.requirement.common.IExternalRequirement;
import com.ibm.rqm.requirement.common.IRequirementHelper;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

public interface IRequirementService extends ITestArtifactCommon
{
    /**
     * Link type identifier for links from requirements to risks.
     */
    public static final String LINKTYPE_REQUIREMENT_RISK = "com.ibm.rqm.risk.linkType.requirementToRisk"; //$NON-NLS-1$
	/**
	 * Takes an IRequirementHelper of the kind built by createRequirementInfo, plus the link type,
	 * name, description and owning project area.
	 */
	public IExternalRequirement createExternalRequirment (IRequirementHelper requirement, String linkType, String name, String description, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

	public ICalmRequirement createCalmRequirment (String name, String description, String uri, String verificationCriterias, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;
	
	public IAbstractRequirement save (IAbstractRequirement request) throws TeamRepositoryException;
	
	public IAbstractRequirement[] findAllRequirements () throws TeamRepositoryException;
	
    public List<IItemHandle> findAllCalmRequirements () throws TeamRepositoryException;

    /**
     * Resolves several URIs in one call, limited to one project area, and returns handles rather
     * than full items.
     */
    public List<IItemHandle> findCalmRequirementsByURIs(String[] requirementUriIDs,IProjectAreaHandle projectAreaId) throws TeamRepositoryException;
    
	public ICalmRequirement[] findCalmRequirementsByTestCaseItemID (UUID itemID) throws TeamRepositoryException;
	
	public IExternalRequirement[] findAllExternalRequirements () throws TeamRepositoryException;
	
	/**
	 * Gathers a requirement's attributes, including a contributor handle, into the helper object
	 * that createExternalRequirment consumes.
	 */
	public IRequirementHelper createRequirementInfo (String linkType, String name, String uri, String reportURL, String type, String priority,
																			   String status, String description, IContributorHandle handle) throws TeamRepositoryException;
	
	public void updateExternalRequirement (final IWorkItem iReqBridge) throws TeamRepositoryException;
	
	public void updateCalmRequirement () throws TeamRepositoryException;
	
	public void deleteCalmRequirement (String requirementUri, IProjectAreaHandle handle) throws TeamRepositoryException;
	
    /**
     * Removes the link for one requirement URI from one test case;
     * deleteCalmRequirementLinksFromTestCase takes no URI and covers all of a test case's links.
     */
    public void deleteCalmRequirementLinkFromTestCase(String requirementUri, UUID itemID, IProjectAreaHandle handle) throws TeamRepositoryException;
	
	public void deleteCalmRequirementLinksFromTestCase (UUID itemID, IProjectAreaHandle handle) throws TeamRepositoryException;
	
	public List<IItemHandle> findRequirementsBasedonURI (String URI, IProjectAreaHandle handle) throws TeamRepositoryException;
	
	/**
	 * Same parameters as findRequirementsBasedonURI, with results restricted to active
	 * requirements.
	 */
	public List<IItemHandle> findActiveRequirementsBasedonURI (String URI, IProjectAreaHandle handle) throws TeamRepositoryException;

	/**
	 * Takes an int id, while findCalmRequirementByExternalId takes a String.
	 */
	public ICalmRequirementHandle findCalmRequirementByInternalId(
			int externalId, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;
	
	public IAbstractRequirementHandle  findRequriementByInternalId (int externalId, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;
	
	public ICalmRequirementHandle findCalmRequirementByExternalId(
			String externalId, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

	public ICalmRequirement[] findCalmRequirementsByTestPlanItemID(UUID versionedItemId, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;
	
	/**
	 * Settings read by callers: the maximum number of feed entries and the RM proxy credentials.
	 */
	public int getRequirementFeedMaxEntries();
	
	public String getRmProxyUserId();
	
	public String getRmProxyPassword();
	
	public ICalmRequirementHandle findCalmRequirementByURI(String uri, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

	public boolean isEnableRiskInfo();
	
	public boolean isSameJtsRequired();
	
	/**
	 * Getting the Calm Requirements in a Test Plan
	 * @param vtp The Versioned Test Plan
	 * @return The Calm Requirements contained in the Test Plan
	 * @throws TeamRepositoryException 
	 */
	public List<ICalmRequirementHandle> getCalmRequirementsInTestPlan(IVersionedTestPlan vtp) throws TeamRepositoryException;

    /**
     * Returns strings instead of requirement items, unlike the test case and test plan lookups.
     */
    public String[] findCalmRequirementsByTestStepItemID(UUID versionedItemId)
            throws TeamRepositoryException;
    
}
