/*
 * Reads and writes the validity of links between test artifacts and requirements over REST. The
 * single-artifact and bulk-write methods fetch platform services and hand the work to
 * ValidityUtil. The bulk read checks its parameters and resolves the project area and
 * configuration once. It then sends requirement URLs in batches of at most 500: first for external
 * content hashes, then for validity info. It merges the two replies so each artifact–requirement
 * pair yields one entry. getDeletedRequirements reuses the same batching to list requirements
 * whose hash lookup came back empty.
 */
package com.ibm.rqm.planning.service.internal.rest;

import com.ibm.rqm.configmanagement.service.IQualityManagerConfigurationService;
import com.ibm.rqm.configmanagement.service.rest.IConfigurationManagementRawService;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.common.service.rest.IValidityRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.utils.ValidityUtil;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields, so no state is shared between requests; every method looks up the services it
 * needs on each call.
 */
public class ValidityRestService extends AbstractService implements IValidityRestService {

	/**
	 * Reads validity for one test artifact against several requirement URLs; all parameter
	 * handling and work happen in ValidityUtil, this method only gathers the five services it
	 * uses.
	 */
	public IValidityClientService.ValidityInfoWithMetadata[] getTestCaseLinkValidity(ParamGetValidity p)
			throws TeamRepositoryException {
		ITestCaseService svc = (ITestCaseService) super.getService(ITestCaseService.class);
		IConfigurationManagementRawService cmSvc = (IConfigurationManagementRawService) super.getService(IConfigurationManagementRawService.class);
		IQualityManagerConfigurationService rmConfSvc = (IQualityManagerConfigurationService) super.getService(IQualityManagerConfigurationService.class);
		IValidityClientService validitySvc = (IValidityClientService) super.getService(IValidityClientService.class);
		IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		return ValidityUtil.getTestCaseLinkValidity(p.testArtifactVersionableItemId, p.requirementURLs, p.gcUrl, p.processArea, p.useFunctionalUser, svc, cmSvc, rmConfSvc, validitySvc, repositoryService);

	}

	/**
	 * Writes one validity value and comment for a test artifact's requirement links; unlike the
	 * read path it also passes IPermissionService, and returns the boolean ValidityUtil reports.
	 */
	public boolean postTestCaseRequirementValidity(ParamPostValidity p)
			throws TeamRepositoryException {
		IPermissionService permService = (IPermissionService) super.getService(IPermissionService.class);
		ITestCaseService svc = (ITestCaseService) super.getService(ITestCaseService.class);
		IConfigurationManagementRawService cmSvc = (IConfigurationManagementRawService) super.getService(IConfigurationManagementRawService.class);
		IQualityManagerConfigurationService rmConfSvc = (IQualityManagerConfigurationService) super.getService(IQualityManagerConfigurationService.class);
		IValidityClientService validitySvc = (IValidityClientService) super.getService(IValidityClientService.class);
		IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		return ValidityUtil.postTestCaseRequirementValidity(p.testArtifactVersionableItemId, p.requirementURLs, p.gcUrl, p.processArea, p.validity, p.useFunctionalUser, p.comment, svc, cmSvc, rmConfSvc, validitySvc, permService, repositoryService);
	}

	/**
	 * Bulk form of the write: the artifact id, requirement URL and validity arrays are passed
	 * through unchanged, with null in the argument slot that follows validities.
	 */
	public boolean postTestCasesRequirementsValidity(
			ParamPostBulkValidity p) throws TeamRepositoryException {
		IPermissionService permService = (IPermissionService) super.getService(IPermissionService.class);
		ITestCaseService svc = (ITestCaseService) super.getService(ITestCaseService.class);
		IConfigurationManagementRawService cmSvc = (IConfigurationManagementRawService) super.getService(IConfigurationManagementRawService.class);
		IQualityManagerConfigurationService rmConfSvc = (IQualityManagerConfigurationService) super.getService(IQualityManagerConfigurationService.class);
		IValidityClientService validitySvc = (IValidityClientService) super.getService(IValidityClientService.class);
		IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		return ValidityUtil.postTestCasesRequirementsValidity(p.testArtifactVersionableItemIds, p.requirementURLs, p.gcUrl, p.processArea, p.validities, null,
				p.useFunctionalUser, p.comment, svc, cmSvc, rmConfSvc, validitySvc, permService, repositoryService);
	}

	/**
	 * Pairs testArtifactVersionableItemIds[i] with requirementURLs[i] by index, so results come
	 * back in input order with exactly one entry per pair, whether a real validity or a
	 * synthesized error entry.
	 */
	public IValidityClientService.ValidityInfoWithMetadata[] getTestCasesLinkValidities(ParamGetBulkValidity p) throws TeamRepositoryException {
		// Required parameters are checked in this order, and the first missing one ends the call
		// with a TeamRepositoryException before any service is fetched.
		if (!RestUtils.isParameterSet(p.processArea)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseRestService_4"));
		}
		
		if (!RestUtils.isParameterSet(p.gcUrl)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"gcUrl"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		if (!RestUtils.isParameterSet(p.testArtifactVersionableItemIds)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"testArtifactVersionableItemId"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		if (!RestUtils.isParameterSet(p.requirementURLs)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"requirementURL"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		if (!RestUtils.isParameterSet(p.linkType)){
			// A missing link type falls back to the OSLC validatesRequirement property and is
			// written back into p, so every query and error entry below uses it.
			p.linkType = "http://open-services.net/ns/qm#validatesRequirement";
		}		
		
		ITestCaseService tcService = (ITestCaseService) super.getService(ITestCaseService.class);
		IConfigurationManagementRawService cmSvc = (IConfigurationManagementRawService) super.getService(IConfigurationManagementRawService.class);
		IQualityManagerConfigurationService rmConfSvc = (IQualityManagerConfigurationService) super.getService(IQualityManagerConfigurationService.class);
		IValidityClientService validitySvc = (IValidityClientService) super.getService(IValidityClientService.class);
		IRepositoryItemService repositoryService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		// Project area and configuration are resolved once and reused for every test case URI and
		// content hash across all batches.
		IProjectAreaHandle projectArea = ValidityUtil.getProjectAreaByProcessItemId(repositoryService, p.processArea);
		IConfigurationHandle configuration = ValidityUtil.getConfiguration(projectArea, p.gcUrl, cmSvc, rmConfSvc);

		//make a CheckValidity call per 500, tops
		final int MAXIMUM_SCAN = 500;
		// Batch arrays are sized to the batch actually being filled, min(500, remaining); for
		// example, 120 requirements give arrays of 120, because the whole queries array is handed
		// to the bulk hash call.
		int maxScan = MAXIMUM_SCAN;
		int numberRequirements = p.requirementURLs.length;
		if (numberRequirements < maxScan) {
			maxScan = numberRequirements;
		}
		
		IValidityClientService.QueryContentHash [] queries = new IValidityClientService.QueryContentHash [maxScan];
		String[] sourceConceptIdArray = new String[maxScan]; 
		String[] targetVersionIdsArray = new String[maxScan] ;
		String[] sourceContentHashArray = new String[maxScan] ;
		List<IValidityClientService.ValidityInfoWithMetadata> returnData = new ArrayList<IValidityClientService.ValidityInfoWithMetadata>();
		
		int tcListPos = 0;
		// Collects hash results that have no content hash, keyed by requirement concept id; it is
		// not cleared between batches, so an entry from an earlier batch stays visible later.
		Map<String, IContentHashProvider.HashAndVersions> errorMap = new HashMap<String, IContentHashProvider.HashAndVersions>();
		
		// The application URL is cut from the first requirement URL at the position
		// ValidityUtil.nthOccurrence returns for the third '/', and that one value is used for
		// every batch's queries.
		String appUrl = p.requirementURLs[0].substring(0, ValidityUtil.nthOccurrence(p.requirementURLs[0], '/', 3));
		for (int i=0; i< numberRequirements; i++){
			String requirementUrl = p.requirementURLs[i];
			String testCaseID = p.testArtifactVersionableItemIds[i];
			
			IValidityClientService.QueryContentHash qch = new IValidityClientService.QueryContentHash(requirementUrl, p.gcUrl );			
			queries[tcListPos] = qch;
			// Each test case gets two URIs from the same id and configuration: the final flag
			// false gives the source concept id and true gives the target version id.
			sourceConceptIdArray[tcListPos] = tcService.createResourceUri(projectArea, testCaseID, configuration, false);
			targetVersionIdsArray[tcListPos] = tcService.createResourceUri(projectArea, testCaseID, configuration, true);
			sourceContentHashArray[tcListPos] = tcService.getContentHashOfTestCase(testCaseID, configuration, projectArea);
			tcListPos++;
			
			// A batch is flushed when it reaches 500 entries or at the last requirement; 1203
			// requirements flush after 500, 1000 and 1203 entries.
			if (tcListPos == MAXIMUM_SCAN || i == numberRequirements - 1){
				IContentHashProvider.HashAndVersions [] validityHashAndVersion = null;
				// useFunctionalUser selects the functional-user variant of both remote calls, so
				// the hash call and the validity call in a batch use the same variant.
				if (!p.useFunctionalUser){
					validityHashAndVersion = validitySvc.getBulkExternalContentHashAndVersion(appUrl, queries);
				} else {
					validityHashAndVersion = validitySvc.functionalUserGetBulkExternalContentHashAndVersion(appUrl, queries);
				}
				
				//create validity queries
				List<IValidityClientService.IsValidQuery> validityQueries = new ArrayList<IValidityClientService.IsValidQuery>();				
				// Hash results are read by position h, so they are expected to line up with
				// queries and the three parallel arrays; only entries with a content hash become
				// IsValidQuery objects.
				for (int h=0; h<tcListPos; h++){
					//ignore the 404 errors 
					if (validityHashAndVersion[h].getContentHash() != null){
						IValidityClientService.IsValidQuery iv = 
								new IValidityClientService.IsValidQuery(
								p.linkType, 
                                sourceConceptIdArray[h],
                                sourceContentHashArray[h],
                                validityHashAndVersion[h].getConceptId(), 
                                validityHashAndVersion[h].getContentHash(),
                                "DEFAULT_CONTEXT", 
                                new String[] {targetVersionIdsArray[h]}, 
                                validityHashAndVersion[h].getVersionIds()
                                );
						
						validityQueries.add(iv);
					} else {
						// Hash-less results are kept so the merge loop below can report them with
						// their stored error details.
						errorMap.put(validityHashAndVersion[h].getConceptId(), validityHashAndVersion[h]);
					}
				}
				
				IValidityClientService.ValidityInfoWithMetadata[] validityInfoWithMetadata = null;
				if (!p.useFunctionalUser){
					validityInfoWithMetadata = validitySvc.getValidityInfo(validityQueries.toArray(new IValidityClientService.IsValidQuery[validityQueries.size()]));
				} else {
					validityInfoWithMetadata = validitySvc.functionalUserGetValidityInfo(validityQueries.toArray(new IValidityClientService.IsValidQuery[validityQueries.size()]));
				}
				// A null reply from the validity call is treated as empty, so every pair in that
				// batch then goes to the error branch.
				int validityInfosLength = 0;
				if (validityInfoWithMetadata != null){
					validityInfosLength = validityInfoWithMetadata.length;
				}
				
				//validityInfoWithMetadata and validityHashAndVersion possibly have different content and size.
				for (int k=0; k<tcListPos; k++){
					boolean foundValidityInfo = false;
					// Linear search matching on both source and target concept ids; the first
					// match wins, so cost grows as batch size times reply size.
					for (int j=0; j < validityInfosLength; j++){
						if (validityInfoWithMetadata[j].sourceConceptId.equals(sourceConceptIdArray[k]) 
								&& validityInfoWithMetadata[j].targetConceptId.equals(validityHashAndVersion[k].getConceptId())){
							returnData.add(validityInfoWithMetadata[j]);
							foundValidityInfo = true;
							break;
						}
					}
					if (!foundValidityInfo){
						//could be a 404, or 401, or 500 or requirement URL is wrong
						String errorMessage = "";
						
						// Value 3 applies when no validity came back but the hash lookup produced
						// a hash; that hash is kept in the entry.
						int errorValidity = 3;
						
						String updatedContentHash = validityHashAndVersion[k].getContentHash();
						// When the hash lookup had failed, the value becomes 4 and the content
						// hash is reported as empty. A message is built only if the stored result
						// carries an error code and message.
						if (errorMap.containsKey(validityHashAndVersion[k].getConceptId())){
							IContentHashProvider.HashAndVersions details = errorMap.get(validityHashAndVersion[k].getConceptId());
							updatedContentHash = "";
							errorValidity = 4;
							if (details instanceof IContentHashProvider.HashAndVersionsWithError){
								IContentHashProvider.HashAndVersionsWithError hashError = (IContentHashProvider.HashAndVersionsWithError) details;
								errorMessage = Messages.getClientString("Validity_Error_Message", new Object[]{hashError.getErrorCode(), hashError.getErrorMessage()});							
							}
						}
						
						// Error entries carry no version ids or metadata; only link type, message,
						// both concept ids and hashes, the value and DEFAULT_CONTEXT are filled.
						IValidityClientService.ValidityInfoWithMetadata validityinfo = 
								new IValidityClientService.ValidityInfoWithMetadata(p.linkType,
										errorMessage, sourceConceptIdArray[k], sourceContentHashArray[k], validityHashAndVersion[k].getConceptId(), 
										updatedContentHash, errorValidity, "DEFAULT_CONTEXT", "", null, null, null,
										null, null);
						
						returnData.add(validityinfo);
					}
				}
				
				// Resets the fill position and sizes the next batch from what remains. After i=999
				// of 1203, moreTCToScan is 203, so arrays of 203 are made. After the last
				// requirement it is 0 and nothing is allocated.
				tcListPos = 0;
				
				int moreTCToScan = numberRequirements - (i+1);
				
				maxScan = MAXIMUM_SCAN;
				if (moreTCToScan < maxScan){
					maxScan = moreTCToScan;
				}
				if (maxScan > 0){
					queries = new IValidityClientService.QueryContentHash [maxScan];
					sourceConceptIdArray = new String[maxScan]; 
					targetVersionIdsArray = new String[maxScan] ;
					sourceContentHashArray = new String[maxScan] ;
				}
			}
		}
		return returnData.toArray(new IValidityClientService.ValidityInfoWithMetadata[returnData.size()]);
	}
	
	/**
	 * Returns the concept ids of requirements judged deleted, in input order, with the same
	 * 500-per-batch hash lookup; it needs no test artifact ids or configuration and always uses
	 * the non-functional-user call.
	 */
	public List<String> getDeletedRequirements(ParamGetBulkDeletedRequirement p) throws TeamRepositoryException {
		
		if (!RestUtils.isParameterSet(p.processArea)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseRestService_4"));
		}
		
		if (!RestUtils.isParameterSet(p.gcUrl)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"gcUrl"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		if (!RestUtils.isParameterSet(p.requirementURLs)){
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"requirementURL"})); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		// As in the bulk read, the application URL comes from the first requirement URL alone and
		// serves every batch.
		String appUrl = p.requirementURLs[0].substring(0, ValidityUtil.nthOccurrence(p.requirementURLs[0], '/', 3));

		//make a CheckValidity call per 500, tops
		final int MAXIMUM_SCAN = 500;
		int maxScan = MAXIMUM_SCAN;
		int numberRequirements = p.requirementURLs.length;
		if (numberRequirements < maxScan) {
			maxScan = numberRequirements;
		}
		
		IValidityClientService validitySvc = (IValidityClientService) super.getService(IValidityClientService.class);
		List<String> deletedRequirements = new ArrayList<String>();
		
		IValidityClientService.QueryContentHash [] queries = new IValidityClientService.QueryContentHash [maxScan];
		int tcListPos = 0;

		for (int i=0; i< numberRequirements; i++){
			String requirementUrl = p.requirementURLs[i];
			IValidityClientService.QueryContentHash qch = new IValidityClientService.QueryContentHash(requirementUrl, p.gcUrl);			
			queries[tcListPos] = qch;
			tcListPos++;
			if (tcListPos == MAXIMUM_SCAN || i == numberRequirements - 1){
				IContentHashProvider.HashAndVersions [] validityHashAndVersion = null;
				// Deletion is decided only from this hash lookup; no validity query is made.
				validityHashAndVersion = validitySvc.getBulkExternalContentHashAndVersion(appUrl, queries);
				for (int h=0; h<tcListPos; h++){
					//only error code 0, 404 or 410 counts as deleted; other errors are ignored
					if (validityHashAndVersion[h].getContentHash() == null){
						IContentHashProvider.HashAndVersions details = validityHashAndVersion[h];
						if (details instanceof IContentHashProvider.HashAndVersionsWithError){
							int code = ((IContentHashProvider.HashAndVersionsWithError) details).getErrorCode();
							if (code == 0 || code == 404 || code == 410){
								deletedRequirements.add(validityHashAndVersion[h].getConceptId());
							}
						} else {
							// A hash-less result without error details is also counted as deleted.
							deletedRequirements.add(validityHashAndVersion[h].getConceptId());
						}
					}
				}
				
				// Same batch re-sizing as the bulk read; here only the queries array has to be
				// replaced.
				tcListPos = 0;
				
				int moreTCToScan = numberRequirements - (i+1);
				
				maxScan = MAXIMUM_SCAN;
				if (moreTCToScan < maxScan){
					maxScan = moreTCToScan;
				}
				if (maxScan > 0){
					queries = new IValidityClientService.QueryContentHash [maxScan];
				}
			}
		}
		// An empty list means no requirement came back hash-less with a qualifying error code or
		// with no error details at all.
		return deletedRequirements;
	}
}
