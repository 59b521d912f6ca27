/*
 * Looks up the content hash and version URL of a versioned artifact within a configuration, for
 * link validity checks. getContentHashAndVersion reads the concept id twice. The first pass takes
 * a project area UUID and the second takes the artifact type and id. It then resolves the
 * configuration from the URL and, for test cases only, asks the test case service for the version
 * URL and hash. Lookup failures come back as an error result carrying an HTTP-style status instead
 * of being thrown.
 */
package com.ibm.rqm.oslc.service.validity;

import com.ibm.rqm.common.service.util.RestUtils;
import com.ibm.rqm.configmanagement.service.IQualityManagerConfigurationService;
import com.ibm.rqm.configmanagement.service.rest.IConfigurationManagementRawService;
import com.ibm.rqm.oslc.IOslcConstants;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.ItemArchivedDeletedException;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.service.utils.ValidityUtil;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.validity.IContentHashProvider;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.util.regex.Matcher;

/**
 * Content hash provider - Allows to get content hash of an artifact given the content URL and context URL
 *
 */
public class ContentHashProvider extends AbstractService implements
		IContentHashProvider {

	@Override
	public HashAndVersions getContentHashAndVersion(String conceptId, String configurationUrl) throws TeamRepositoryException {
		
		// Without a configuration URL there is no version to resolve, so null is returned before
		// any parsing or service lookup.
		if(configurationUrl == null)
			return null;
		
		// get the concept id - basically the base URL after context is stripped. This is a resource URL for a versionable item
		
		IProjectAreaHandle projectAreaH = parseProjectAreaHandle(conceptId);
		IConfigurationManagementRawService configSvc = getService(IConfigurationManagementRawService.class);
		IQualityManagerConfigurationService qmConfigSvc = getService(IQualityManagerConfigurationService.class);
		
		String artifactType = null;
		String artifactId = null;
		
		// A slash is prepended before matching; groups 2 and 3 supply the artifact type and id,
		// which stay null if nothing is found.
		Matcher matcher =  IOslcConstants.RESOURCE_PATTERN.matcher("/"+conceptId);
		if(matcher!=null && matcher.find()){
			artifactType = matcher.group(2);
			artifactId = matcher.group(3);
		}

		
		// Type and id are checked separately so each missing part gets its own message.
		if (!RestUtils.isParameterSet(artifactType)) {
			throw new TeamRepositoryException(
					Messages.getClientString("ItemType_Not_Provided_In_ConceptId")); //$NON-NLS-1$
		}
		
		
		if (!RestUtils.isParameterSet(artifactId)) {
			throw new TeamRepositoryException(
					Messages.getClientString("ItemId_Not_Provided_In_ConceptId")); //$NON-NLS-1$
		}
		
		IConfigurationHandle configuration = null;
		
		configuration = ValidityUtil.getConfiguration(projectAreaH,configurationUrl, configSvc, qmConfigSvc);
		
		String hash = null;
		String versionUrl = null;
		
		// get the version URL of the artifact and its content hash.
		if(artifactType.equals(IVersionedTestCase.ITEM_TYPE.getName())){
			ITestCaseService tcSvc = (ITestCaseService) getService(ITestCaseService.class);
			try {
				versionUrl = tcSvc.createResourceUri(projectAreaH, artifactId, configuration, true);
				// The hash is requested only once a version URL exists, so a null URL also leaves
				// the hash null.
				if(versionUrl!=null){
					hash = tcSvc.getContentHashOfTestCase(artifactId, configuration, projectAreaH);
				}
			}catch (ItemNotFoundException e) {
				// A missing item maps to 404 and an archived or deleted one to 410; any other
				// failure falls to the generic catch as 500.
				return new HashAndVersionsWithError(null,null, conceptId, configurationUrl, 404, e.getMessage());
			}catch (ItemArchivedDeletedException e) {
				return new HashAndVersionsWithError(null,null, conceptId, configurationUrl, 410, e.getMessage());
			}catch (Exception e) {
				return new HashAndVersionsWithError(null,null, conceptId, configurationUrl, 500, e.getMessage());
			}
		}
		// Non-test-case types reach here with both values null, giving a one-element version array
		// that holds null.
		return new HashAndVersions(hash, new String[]{versionUrl}, conceptId, configurationUrl);
	}

	/**
	 * Get the project area handle given the Team artifact id.
	 */
	private IProjectAreaHandle parseProjectAreaHandle(String id) {
		IProjectAreaHandle handle = null;

		Matcher matcher = IOslcConstants.PROJECT_AREA_PATTERN.matcher(id);
		// If the pattern finds nothing, or the text is not a valid UUID, the method returns null,
		// and that null handle is still passed on to the configuration and test case calls.
		if (matcher.find()) {
			String uuid = matcher.group(1);
			try {
				com.ibm.team.repository.common.UUID uuidH = com.ibm.team.repository.common.UUID
						.valueOf(uuid);
				handle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE
						.createItemHandle(uuidH, null);
			} catch (IllegalArgumentException e) {
				// Handle bad argument
				return null;
			}
		}

		return handle;
	}
	
}
