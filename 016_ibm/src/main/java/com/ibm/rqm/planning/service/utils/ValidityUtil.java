/*
 * Records and reads validity links between test artifacts and requirement resources through a
 * validity service. Each entry point resolves the project area from a process area item id and
 * picks the configuration of its first component for the given global configuration URL. It then
 * builds the test artifact's concept URI, versioned URI and content hash through the test case
 * service. Requirement concept URLs go in bulk to the requirement application, whose base URL is
 * cut from the first requirement URL, to get their content hashes and version ids, which are
 * paired with the test artifact data into link records that are posted or queried. A flag sends
 * every validity service call through either the plain variant or the functional user variant, and
 * the two writing methods assert the set-validity permission before any configuration lookup or
 * service call.
 */
package com.ibm.rqm.planning.service.utils;

import com.ibm.rqm.configmanagement.service.IQualityManagerConfigurationService;
import com.ibm.rqm.configmanagement.service.rest.IConfigurationManagementRawService;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.internal.rest.Messages;
import com.ibm.rqm.process.deployment.IPermissionService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersions;
import com.ibm.team.repository.service.validity.IContentHashProvider.HashAndVersionsWithError;
import com.ibm.team.repository.service.validity.IValidityClientService;
import com.ibm.team.repository.service.validity.IValidityClientService.IsValidQuery;
import com.ibm.team.repository.service.validity.IValidityClientService.QueryContentHash;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityInfo;
import com.ibm.team.repository.service.validity.IValidityClientService.ValidityInfoWithMetadata;
import com.ibm.team.repository.service.vvc.model.IComponent;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state: every member is a static method and there are no fields, so the methods need no
 * instance or setup.
 */
public class ValidityUtil 
{
	/**
	 * Helper method to calculate the MD5 hash of the incoming string
	 * @param artifact
	 * @return hash in string format
	 * @throws TeamRepositoryException
	 */
	public static String calculateMD5Hash( String artifact ) throws TeamRepositoryException {
		MessageDigest md = null;
		try {
			// getInstance throws NoSuchAlgorithmException when the runtime has no MD5 provider; it
			// is wrapped so callers only handle TeamRepositoryException.
			md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
		} catch (NoSuchAlgorithmException e) {
			throw new TeamRepositoryException(e);
        }
        // The string is encoded with the platform default charset before hashing, and a null
        // artifact fails here with a NullPointerException.
        md.update(artifact.getBytes());
        byte[] digest = md.digest();
        StringBuffer hexString = new StringBuffer();
        for (byte b : digest) {
        	// Masking with 0xff turns the signed byte into 0..255, so a byte of -1 prints as ff;
        	// each of the 16 digest bytes gives two lowercase hex digits, a 32-character result.
        	hexString.append(String.format( "%02x", b & 0xff )); //$NON-NLS-1$
        }
        
        return hexString.toString();
	}
	
	/**
	 * Builds serviceUrl + oslc_qm/contexts/<project area uuid>/resources/<namespace>.<type
	 * name>/<id> and appends /<state uuid> only when a state id is given and versionedUri is true.
	 * serviceUrl is joined with no separator, so it must end with a slash. With a null id the
	 * result ends at the slash after the type segment.
	 */
	public static String getResourceUri(String serviceUrl, IProjectAreaHandle projectArea, IItemType resource, 
			String id, UUID stateId, boolean versionedUri )
	{
		StringBuffer path = new StringBuffer();
        path.append(serviceUrl); path.append("oslc_qm"); //$NON-NLS-1$
        path.append("/contexts/"); path.append(projectArea.getItemId().getUuidValue()); path.append("/resources/"); //$NON-NLS-1$ //$NON-NLS-2$
        path.append(resource.getNamespaceURI()); path.append("."); path.append(resource.getName()); path.append("/"); //$NON-NLS-1$ //$NON-NLS-2$
        if(id != null) {
            path.append(id); 
        }
        if(stateId != null && versionedUri) {
            path.append("/"); path.append(stateId.getUuidValue());  //$NON-NLS-1$
        }
        
        return path.toString();       
	}
	
	/**
	 * Resolves a local configuration handle for configurationUrl using only the first component of
	 * the project area. It returns null when the component array is null or empty, and the callers
	 * here pass that null on to the test case service unchanged.
	 */
	public static IConfigurationHandle getConfiguration( IProjectAreaHandle projectAreaH, String configurationUrl,
			                                             IConfigurationManagementRawService configSvc, IQualityManagerConfigurationService qmConfigSvc ) throws TeamRepositoryException {
		IComponent[] components = null;
		components = qmConfigSvc.getComponentsForProjectArea(projectAreaH );
		
		if (components != null && components.length != 0) {
			return configSvc.getLocalConfigurationHandle(configurationUrl, components[0]);
		} 

		return null;
	}
	
	public static int nthOccurrence( String url, char c, int n )
	{
	    int pos = url.indexOf(c, 0);
	    // Each search starts just past the previous hit, and the loop stops once pos is -1, so a
	    // missing occurrence stays -1 and is never searched from index 0 again.
	    while (n-- > 0 && pos != -1)
	        pos = url.indexOf(c, pos+1);
	    return pos;
	}
	
	/**
	 * Links one test artifact to each given requirement with a single validity value and comment,
	 * posts all links in one call, and returns true whenever no exception is thrown.
	 */
	public static boolean postTestCaseRequirementValidity( String testArtifactVersionableItemId,
			                                               String[] requirementURLs,
			                                               String gcUrl,
			                                               String processAreaItemId,
			                                               int validity,
			                                               boolean useFunctionalUser,
			                                               String comment,
			                                               ITestCaseService tcSvc, IConfigurationManagementRawService configSvc, 
			                                               IQualityManagerConfigurationService qmConfigSvc, IValidityClientService validitySvc, 
			                                               IPermissionService permSvc, IRepositoryItemService itemService ) throws TeamRepositoryException {
		
		// Only the test artifact id and the requirement URLs are checked here; processAreaItemId
		// and gcUrl are passed on as given.
		if( !RestUtils.isParameterSet(testArtifactVersionableItemId) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$
					new Object[] {"testArtifactVersionableItemId"})); //$NON-NLS-1$
		} else if( !RestUtils.isParameterSet(requirementURLs) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$
					new Object[] {"requirementURLs"})); //$NON-NLS-1$
		}
		
		final String linkType = "http://open-services.net/ns/qm#validatesRequirement"; //$NON-NLS-1$
		String sourceConceptId;
		String sourceVersionId;
		String sourceHash;
		String[] sourceVersionIds;

		IProjectAreaHandle projectArea = getProjectAreaByProcessItemId( itemService, processAreaItemId );
		// The permission is asserted against the resolved project area before any hash is fetched
		// or any link is posted, so a refused caller changes nothing.
		permSvc.assertPermissionProcessAreaHandle( projectArea, "com.ibm.rqm.validity.setValidity", "assertValidity" ); //$NON-NLS-1$ //$NON-NLS-2$
		
		IConfigurationHandle configuration = getConfiguration( projectArea, gcUrl, configSvc, qmConfigSvc ); 
		
		// The false and true flags give the unversioned and versioned resource URIs; the first
		// becomes each link's source concept and the second its only source version id.
		sourceConceptId = tcSvc.createResourceUri( projectArea, testArtifactVersionableItemId, configuration, false );
		sourceVersionId = tcSvc.createResourceUri( projectArea, testArtifactVersionableItemId, configuration, true );
		// The test artifact hash is computed once and reused for every link this call posts.
		sourceHash = tcSvc.getContentHashOfTestCase( testArtifactVersionableItemId, configuration, projectArea );
		
		sourceVersionIds = new String[1];
		sourceVersionIds[0] = sourceVersionId;
		
		int length = requirementURLs.length;
		List<ValidityInfo> validities = new ArrayList<ValidityInfo>();
		QueryContentHash[] queryHashes = new QueryContentHash[length];
		int index = 0;
		// base url of the requirement application, taken from the first concept url
		String appUrl = requirementURLs[0].substring( 0, nthOccurrence( requirementURLs[0], '/', 3 ) );
		
		// One query per requirement URL, each scoped to the same global configuration URL; the
		// array keeps the order of requirementURLs, and the loop below relies on that by reading
		// result[i] for requirement i.
		for (String requirementUrl : requirementURLs ) {
			QueryContentHash query = new QueryContentHash( requirementUrl, gcUrl );
			queryHashes[index++] = query;
		}
		
		HashAndVersions[] result = null;
		if( !useFunctionalUser ) {
			// Every requirement is sent to the application base URL taken from the first URL,
			// which must contain at least four slashes, because nthOccurrence returns -1
			// otherwise.
			result = validitySvc.getBulkExternalContentHashAndVersion( appUrl, queryHashes );
		} else {
			result = validitySvc.functionalUserGetBulkExternalContentHashAndVersion( appUrl, queryHashes );
		}
		
		for( int i = 0; i < length; ++i ) {
			// validity link with only the source concept and version
			// when the requirement has version, we should post validity
			// When there is no version, we can not post validity. 
			if( result[i].getVersionIds() != null ) {
				// Requirements that came back without version ids get no link and are skipped with
				// no error; the others pair the single source version with the requirement's
				// version ids.
				ValidityInfo info = new ValidityInfo( linkType,
						 					          comment,
						 					          sourceConceptId,
						 					          sourceHash,
						 					          result[i].getConceptId(),
						 					          result[i].getContentHash(),
						 					          validity,
						 					          "DEFAULT_CONTEXT", //$NON-NLS-1$
						 					          "",
						 					          sourceVersionIds,
						 					          result[i].getVersionIds() );
				validities.add( info );
			}
		}
		
		// post the collected validity info, as the functional user if requested
		if( !useFunctionalUser ) {
			// The post runs even when no requirement had version ids, and then it sends an empty
			// array.
			validitySvc.addValidityInfo( validities.toArray( new ValidityInfo[validities.size()] ) );
		} else {
			validitySvc.functionalUserAddValidityInfo( validities.toArray( new ValidityInfo[validities.size()] ) );		
		}
		return true;
	}
	
	/**
	 * Reads the validity of the links from one test artifact to each requirement and returns the
	 * entries for them. Unlike the posting methods, it asserts no permission.
	 */
	public static ValidityInfoWithMetadata[] getTestCaseLinkValidity( String testArtifactVersionableItemId, 
			                                                          String[] requirementURLs,             //requirement concept urls
			                                                          String gcUrl, 
			                                                          String processAreaItemId,
			                                                          boolean useFunctionalUser,
			                                                          ITestCaseService tcService,
			                                                          IConfigurationManagementRawService configSvc, 
			                                                          IQualityManagerConfigurationService qmConfigSvc, 
			                                                          IValidityClientService validitySvc,
			                                                          IRepositoryItemService itemService ) throws TeamRepositoryException {
		// Validate all parameters
		if( !RestUtils.isParameterSet(processAreaItemId) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseRestService_4")); //$NON-NLS-1$
		} else if( !RestUtils.isParameterSet(gcUrl) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"gcUrl"})); //$NON-NLS-1$ //$NON-NLS-2$
		} else if( !RestUtils.isParameterSet(testArtifactVersionableItemId) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$
								new Object[] {"testArtifactVersionableItemId"})); //$NON-NLS-1$
		} else if( !RestUtils.isParameterSet(requirementURLs) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$
								new Object[] {"requirementURL"})); //$NON-NLS-1$
		}
				
		final String linkType = "http://open-services.net/ns/qm#validatesRequirement"; //$NON-NLS-1$
		String sourceConceptId;
		String sourceVersionId;
		String sourceHash;
		// Used only in the generated fallback entries below; the queries pass the same literal
		// directly.
		String document = "DEFAULT_CONTEXT"; //$NON-NLS-1$
		
		IProjectAreaHandle projectArea = getProjectAreaByProcessItemId( itemService, processAreaItemId );
		IConfigurationHandle configuration = getConfiguration( projectArea, gcUrl, configSvc, qmConfigSvc ); 
		
		sourceConceptId = tcService.createResourceUri( projectArea, testArtifactVersionableItemId, configuration, false );
		sourceVersionId = tcService.createResourceUri( projectArea, testArtifactVersionableItemId, configuration, true );
		sourceHash = tcService.getContentHashOfTestCase( testArtifactVersionableItemId, configuration, projectArea );
				
		// All requirements are queried against the base URL cut from the first requirement URL, as
		// in the posting methods.
		String appUrl = requirementURLs[0].substring( 0, nthOccurrence( requirementURLs[0], '/', 3 ) );
		int length = requirementURLs.length;
		QueryContentHash[] queryHashes = new QueryContentHash[length];
		int index = 0;
		
		for (String requirementUrl : requirementURLs) {
			QueryContentHash query = new QueryContentHash( requirementUrl, gcUrl );
			queryHashes[index++] = query;
		}
		
		HashAndVersions[] result = null;
		
		if(!useFunctionalUser) {
			// get current revision and content hash of requirements
			result = validitySvc.getBulkExternalContentHashAndVersion( appUrl, queryHashes );
		} else {
			result = validitySvc.functionalUserGetBulkExternalContentHashAndVersion( appUrl, queryHashes );
		}
		
		// Results without a content hash are kept by requirement concept id, so the fallback can
		// report them as errors instead of querying them.
		Map<String, HashAndVersions> errorMap = new HashMap<String, HashAndVersions>();
		List<IsValidQuery> queries = new ArrayList<IsValidQuery>();
		boolean canQuery;
		
		for(int i = 0; i < length; i++) {
			canQuery = false;
			
			// Only requirements with a content hash are turned into IsValidQuery objects; a
			// duplicate concept id among the others overwrites its earlier errorMap entry.
			if( result[i].getContentHash() != null ) {
				canQuery = true;
			}
			
			if( canQuery ) {
				IsValidQuery query = new IsValidQuery( linkType, 
						                               sourceConceptId, 
						                               sourceHash,
						                               result[i].getConceptId(),
						                               result[i].getContentHash(),
						                               "DEFAULT_CONTEXT", //$NON-NLS-1$
						                               new String[] { sourceVersionId }, 
						                               result[i].getVersionIds() );
				queries.add( query );
			} else {
				errorMap.put( result[i].getConceptId(), result[i] );
			}
		}
		
		ValidityInfoWithMetadata[] infos = null;
		
		if( !useFunctionalUser ) {
			// Only the hashed requirements are queried, so the reply can be shorter than
			// requirementURLs.
			infos = validitySvc.getValidityInfo( queries.toArray( new IsValidQuery[queries.size()] ));
		} else {
			infos = validitySvc.functionalUserGetValidityInfo( queries.toArray( new IsValidQuery[queries.size()] ));
		}
		
		int returnInfoLength = 0;
		if(infos != null) {
			returnInfoLength = infos.length;
			// When the service returns exactly one entry per requirement, its array is returned as
			// is, in the service's order, without matching it back to requirementURLs.
			if(length == returnInfoLength) {
				return infos;
			}
		}
		
		// Otherwise an array aligned with requirementURLs is built: each slot takes the first
		// returned entry with the same source and target concept ids, found by a linear scan, or a
		// generated entry.
		ValidityInfoWithMetadata[] validityInfos = new ValidityInfoWithMetadata[length];
		
		for(int i = 0; i < length; i++) {
			boolean found = false;
			for(int j = 0; j < returnInfoLength; j++) {
				if(infos[j].sourceConceptId.equals( sourceConceptId ) && infos[j].targetConceptId.equals( result[i].getConceptId() )) {
					validityInfos[i] = infos[j];
					found = true;
					break;
				}
			}
			
			if(!found) {
				String validityDescription = "";
				// Defaults for a requirement that was queried but got no matching entry back:
				// validity 3, the requirement's current hash and an empty description.
				int validity = 3;
				String reqHash = result[i].getContentHash();
				// A requirement that had no content hash gets validity 4 and an empty hash
				// instead. When its result carries an error code and message, these fill a
				// localized description; otherwise the description stays empty.
				if( errorMap.containsKey( result[i].getConceptId() ) ) {
					HashAndVersions hashVersions = errorMap.get( result[i].getConceptId() );
					reqHash = "";
					validity = 4;
					if(hashVersions instanceof HashAndVersionsWithError) {
						HashAndVersionsWithError hashError = (HashAndVersionsWithError)hashVersions;
						validityDescription = Messages.getClientString( "Validity_Error_Message", new Object[] {  hashError.getErrorCode(), hashError.getErrorMessage() } ); //$NON-NLS-1$
					}
				}
		        
				// The five trailing arguments are null, so a generated entry is filled only with
				// the link type, description, both concept ids, both hashes, the validity value
				// and the document.
				ValidityInfoWithMetadata info = new ValidityInfoWithMetadata( linkType, 
		                			                                          validityDescription, 
		                			                                          sourceConceptId, 
		                			                                          sourceHash, 
		                			                                          result[i].getConceptId(), 
		                			                                          reqHash, 
		                			                                          validity, 
		                			                                          document, 
		                			                                          "",
		                			                                          null,
		                			                                          null,
		                			                                          null,
		                			                                          null,
		                			                                          null );
		        validityInfos[i] = info;
			}
		}
		
		return validityInfos;
	}
	
	/**
	 * Posts the validity of the links between test artifacts and requirements, processed in batches of 500
	 * @param testArtifactVersionableItemIds
	 * @param requirementURLs -- concept urls of the requirements, one per test artifact
	 * @param gcUrl
	 * @param processAreaItemId
	 * @param linkValidities
	 * @param requirementHashes -- optional precomputed requirement hashes; fetched when null or empty
	 * @param useFunctionalUser
	 * @param comment
	 * @return true
	 * @throws TeamRepositoryException
	 */
	public static boolean postTestCasesRequirementsValidity( String[] testArtifactVersionableItemIds, 
															 String[] requirementURLs,
															 String gcUrl,
															 String processAreaItemId, 
															 int[] linkValidities,
															 HashAndVersions[] requirementHashes,
															 boolean useFunctionalUser,
															 String comment,
															 ITestCaseService tcSvc, IConfigurationManagementRawService configSvc, 
															 IQualityManagerConfigurationService qmConfigSvc, IValidityClientService validitySvc, 
															 IPermissionService permSvc, IRepositoryItemService itemService ) throws TeamRepositoryException {
		
		if( !RestUtils.isParameterSet(processAreaItemId) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseRestService_4")); //$NON-NLS-1$
		} else if( !RestUtils.isParameterSet(gcUrl) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", new Object[] {"gcUrl"})); //$NON-NLS-1$ //$NON-NLS-2$
		} else if( !RestUtils.isParameterSet(testArtifactVersionableItemIds) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new Object[] {"testArtifactVersionableItemIds"})); //$NON-NLS-1$
		} else if( !RestUtils.isParameterSet(requirementURLs) ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new Object[] {"requirementURLs"})); //$NON-NLS-1$
		} else if( testArtifactVersionableItemIds.length != requirementURLs.length ) {
			throw new TeamRepositoryException(Messages.getClientString("Planning_MissingParameter", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					new Object[] {"testArtifactVersionableItemIds", "requirementURLs"})); //$NON-NLS-1$
		}
		
		
		final String linkType = "http://open-services.net/ns/qm#validatesRequirement"; //$NON-NLS-1$
        String[] sourceConceptIds;
        String[] sourceVersionIds;
        String[] sourceHashes;
        int[] linkValidityValues;

        IProjectAreaHandle projectArea = getProjectAreaByProcessItemId( itemService, processAreaItemId );
        permSvc.assertPermissionProcessAreaHandle( projectArea, "com.ibm.rqm.validity.setValidity", "assertValidity" ); //$NON-NLS-1$ //$NON-NLS-2$

        IConfigurationHandle configuration = getConfiguration( projectArea, gcUrl, configSvc, qmConfigSvc );

		// Items are buffered and sent in batches of at most 500, each batch with its own bulk hash
		// request, unless hashes are supplied, and its own post.
		final int QUERY_LIMIT = 500;
		int length = testArtifactVersionableItemIds.length;
		// Buffers for the first batch are sized min(length, 500); for 3 items they hold 3 slots.
		int validityLength = length < QUERY_LIMIT ? length : QUERY_LIMIT;		
		List<ValidityInfo> validities = new ArrayList<ValidityInfo>();
		QueryContentHash[] queryHashes = new QueryContentHash[validityLength];
		sourceConceptIds = new String[validityLength];
        sourceVersionIds = new String[validityLength];
        sourceHashes = new String[validityLength];
        linkValidityValues = new int[validityLength];
        
        // All batches query the base URL cut from the first requirement URL.
        String appUrl = requirementURLs[0].substring( 0, nthOccurrence( requirementURLs[0], '/', 3 ) );
		int index = 0;
		// Counts items already flushed, so batch slot j maps to overall position lastLoopIndex + j
		// in requirementHashes.
		int lastLoopIndex = 0;
		
		for( int i = 0; i < length; ++i ) {
			String requirementUrl = requirementURLs[i];
			String testArtifactVersionableItemId = testArtifactVersionableItemIds[i];
			QueryContentHash query = new QueryContentHash( requirementUrl, gcUrl );
			queryHashes[index] = query;
			
			// Source URIs and hashes are computed per item, because each pair can name a different
			// test artifact.
			sourceConceptIds[index] = tcSvc.createResourceUri( projectArea, testArtifactVersionableItemId, configuration, false );
	        sourceVersionIds[index] = tcSvc.createResourceUri( projectArea, testArtifactVersionableItemId, configuration, true );
			sourceHashes[index] = tcSvc.getContentHashOfTestCase( testArtifactVersionableItemId, configuration, projectArea );
			linkValidityValues[index] = linkValidities[i];
			++index;
			
			// Flushes when the buffer is full or at the last item, so a final partial batch is
			// also sent.
			if ( index == QUERY_LIMIT || i == length - 1 ) {
				HashAndVersions[] result = null;
								 
		        // Precomputed hashes are used only when a non-empty array is passed; then they
		        // must cover every item in order, because each batch copies its slice by offset.
		        if( (requirementHashes == null) || (requirementHashes.length == 0) ) {
            		if( !useFunctionalUser ) {
            			result = validitySvc.getBulkExternalContentHashAndVersion( appUrl, queryHashes);
            		} else {
            			result = validitySvc.functionalUserGetBulkExternalContentHashAndVersion( appUrl, queryHashes);
            		}
		        } else {
		        	// For 1200 items the second batch copies requirementHashes[500..999] into
		        	// result[0..499].
		        	result = new HashAndVersions[index];
		        	for( int j = 0; j < index; ++j ) {
		        		result[j] = requirementHashes[lastLoopIndex + j];
		        	}
		        }
		        
		        for( int j = 0; j < index; ++j ) {
					// validity link with only the source concept and version
					// when the requirement has version, we should post validity
					// When there is no version, we can not post validity. 
					if( result[j].getVersionIds() != null ) {
						// As in the single test case method, only requirements with version ids
						// become links, each with its own source concept, hash, validity value and
						// version.
						ValidityInfo info = new ValidityInfo( linkType,
								 					          comment,
								 					          sourceConceptIds[j],
								 					          sourceHashes[j],
								 					          result[j].getConceptId(),
								 					          result[j].getContentHash(),
								 					          linkValidityValues[j],
								 					          "DEFAULT_CONTEXT", //$NON-NLS-1$
								 					          "",
								 					          new String[]{sourceVersionIds[j]},
								 					          result[j].getVersionIds() );
						validities.add( info );
					}
		        }
				// post the collected validity info, as the functional user if requested
				if( !useFunctionalUser ) {
					// Each batch is posted on its own, so links from earlier batches stay posted
					// if a later batch throws.
					validitySvc.addValidityInfo( validities.toArray( new ValidityInfo[validities.size()] ) );
				} else {
					validitySvc.functionalUserAddValidityInfo( validities.toArray( new ValidityInfo[validities.size()] ) );		
				} 
				// The offset advances before index is reset, so the next batch's slice starts
				// right after this one.
				lastLoopIndex += index;
				index = 0;
				
				//We start resetting the array sizes for the next loop 
				validityLength = QUERY_LIMIT;
				if (length - (i + 1) < QUERY_LIMIT ) {
					validityLength = length - (i + 1);
				}
				
				// Clearing the list keeps each post to the links of the current batch only.
				validities.clear();
				queryHashes = new QueryContentHash[validityLength];
				sourceConceptIds = new String[validityLength];
		        sourceVersionIds = new String[validityLength];
		        sourceHashes = new String[validityLength];
		        linkValidityValues = new int[validityLength];
			}
		}
		// Reached only when every batch has been posted without an exception.
		return true;
	}
	
	/**
	 * Parses the id with UUID.valueOf, builds a handle of the project area item type, fetches the
	 * complete item and returns the project area that this item reports. A malformed id or a
	 * failed fetch surfaces as an exception from those calls.
	 */
	public static IProjectAreaHandle getProjectAreaByProcessItemId( IRepositoryItemService itemService, String processAreaItemId ) throws TeamRepositoryException {
		IProcessAreaHandle processAreaHandle = (IProcessAreaHandle)( IProjectArea.ITEM_TYPE.createItemHandle( UUID.valueOf( processAreaItemId ), null ) );
		IProcessArea processArea = (IProcessArea)itemService.fetchItem( processAreaHandle, IRepositoryItemService.COMPLETE );
        return processArea.getProjectArea();
	}
}
