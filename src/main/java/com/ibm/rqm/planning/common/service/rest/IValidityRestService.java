package com.ibm.rqm.planning.common.service.rest;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.repository.service.validity.IValidityClientService;

import java.util.List;

/**
 * Link validity REST calls.
 *
 */
public interface IValidityRestService extends ITeamModelledRestService {

	/**
	 * Validity states as int codes. None of them is 0, so an int field left at its Java default
	 * matches no state.
	 */
	public final static int VALID = 1;

	public final static int INVALID = 2;

	public final static int SUSPECT = 3;

	public final static int ERROR = 4;

	/**
	 * The OSLC QM validatesRequirement property URI, used as the link type between a test case and
	 * a requirement.
	 */
	public final static String REQUIREMENT_TESTCASE_LINK_TYPE = "http://open-services.net/ns/qm#validatesRequirement";

	public final static String DEFAULT_PROFILE = "DEFAULT_CONTEXT";

	public final static String VALIDITY_OPERATION_ID = "com.ibm.rqm.validity.setValidity";

	public final static String ASSERT_VALIDITY = "assertValidity";

	public final static int MAXLENGTH = 500;

	// User will not have to define content hash
	public final static String FIXED_TESTCASE_HASH = "NO_HASH_601_DEFAULT";

	/**
	 * useFunctionalUser is explicitly false, so the caller's own identity applies unless a request
	 * turns it on.
	 */
	public static final class ParamPostValidity implements IParameterWrapper {

		public String processArea;

		public String testArtifactVersionableItemId;

		public String[] requirementURLs;

		public int validity;

		public String linkType;

		public String gcUrl;

		public String comment;

		public boolean useFunctionalUser = false;
	}

	public static final class ParamGetValidity implements IParameterWrapper {

		public String processArea;

		public String testArtifactVersionableItemId;

		public String[] requirementURLs;

		public String gcUrl;

		public String linkType;

		public boolean useFunctionalUser = false;
	}

	/**
	 * According to postTestCasesRequirementsValidity, validities are posted in the order of the id
	 * and URL arrays. The three arrays therefore have to stay aligned by index.
	 */
	public static final class ParamPostBulkValidity implements IParameterWrapper {

		public String processArea;

		public String[] testArtifactVersionableItemIds;

		public String[] requirementURLs;

		public int[] validities;

		public String linkType;

		public String gcUrl;

		public String comment;

		public boolean useFunctionalUser = false;
	}

	public static final class ParamGetBulkValidity implements IParameterWrapper {

		public String processArea;

		public String[] testArtifactVersionableItemIds;

		public String[] requirementURLs;

		public String gcUrl;

		public String linkType;

		public boolean useFunctionalUser = false;
	}

	/**
	 * getDeletedRequirements checks these requirement URLs and returns the ones that no longer
	 * exist.
	 */
	public static final class ParamGetBulkDeletedRequirement implements
			IParameterWrapper {

		public String processArea;

		public String[] requirementURLs;

		public String gcUrl;
	}

	/**
	 * Post the validity for test artifact requirement link
	 * 
	 * @param postData
	 * 
	 * @throws TeamRepositoryException
	 */
	boolean postTestCaseRequirementValidity(ParamPostValidity postData)
			throws TeamRepositoryException;

	/**
	 * 
	 * Get the validities for test artifact requirement links to the provided
	 * requirement urls
	 * 
	 * @param getData
	 * @throws TeamRepositoryException
	 */
	public IValidityClientService.ValidityInfoWithMetadata[] getTestCaseLinkValidity(
			ParamGetValidity getData) throws TeamRepositoryException;

	/**
	 * 
	 * Post the validities for test artifacts requirement links to the provided
	 * requirement urls Validities will be posted to each testcase urls for the
	 * requirement urls in the same order
	 * 
	 * @param postData
	 * @throws TeamRepositoryException
	 */
	public boolean postTestCasesRequirementsValidity(
			ParamPostBulkValidity postData) throws TeamRepositoryException;

	/**
	 * Get the bulk validities for test artifacts requirement links to the
	 * provided requirement urls
	 * 
	 * @param getData
	 * @throws TeamRepositoryException
	 */
	public IValidityClientService.ValidityInfoWithMetadata[] getTestCasesLinkValidities(
			ParamGetBulkValidity getData) throws TeamRepositoryException;

	/**
	 * Cross reference the provided requirement urls to get back the one that
	 * does not exist
	 * 
	 * @param postData
	 * @throws TeamRepositoryException
	 */

List<String> getDeletedRequirements(ParamGetBulkDeletedRequirement postData)
			throws TeamRepositoryException;

}
