package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IRepositoryItemService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This service is responsible for providing a RESTful interface to RTC build.
 */
public class TeamBuildRestService extends AbstractCrudService
{
	/** Internal enumeration used to indicate the reduced profile of DTOs */
	private enum Profile {COMPLETE, REQUIRED, REDUCED}

	/** These are the subset of properties of the build definition that should be returned when using the reduced profile */
	private static final String[] BUILD_DEFINITION_PROPERTIES_REDUCED = new String[] {
			IBuildDefinition.PROPERTY_ID,
			IBuildDefinition.PROPERTY_PROCESS_AREA,			
	};
	
	/** These are the subset of properties of the build definition that should be returned when using the reduced profile for the definition status record query */
	private static final String[] BUILD_DEFINITION_PROPERTIES_REDUCED_FOR_DEFINITION_STATUS_RECORD = new String[] {
			IBuildDefinition.PROPERTY_ID,
			IBuildDefinition.PROPERTY_PROCESS_AREA,
			IBuildDefinition.PROPERTY_PROPERTIES			
	};


	/**
	 * Determine the item type for the given location based on its virtual path.
	 * 
	 * @param location the requested location
	 * 
	 * @return the item type, or the type determined by the super class if the virtual
	 *         path is not handled here.
	 */
	@Override
	public IType getType(Location location)
	{
		if (location.isVirtualPath())
		{
			String relativeUri = location.getVirtualPath();
			if (relativeUri.equals("build/definitions")) //$NON-NLS-1$
			{
				return IBuildDefinition.ITEM_TYPE;
			}
			if (relativeUri.equals("build/definitionstatusrecords")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createBuildDefinitionStatusRecordDTO().getVirtualType();
			}
			if (relativeUri.startsWith("build/definitionstatusrecord/")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createBuildDefinitionStatusRecordDTO().getVirtualType();
			}
			if (relativeUri.equals("build/results")) //$NON-NLS-1$
			{
				return IBuildResult.ITEM_TYPE;
			}
			if (relativeUri.equals("build/engines")) //$NON-NLS-1$
			{
				return IBuildEngine.ITEM_TYPE;
			}
			if (relativeUri.startsWith("build/engine/")) //$NON-NLS-1$
			{
				return IBuildEngine.ITEM_TYPE;
			}
			if (relativeUri.equals("build/enginestatusrecords")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordsDTO().getVirtualType();
			}
			if (relativeUri.equals("build/enginestatusrecord")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordDTO().getVirtualType();
			}
			if (relativeUri.equals("build/inprogressbuild")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createInProgressBuildDTO().getVirtualType();
			}
			if (relativeUri.equals("build/requests")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createBuildRequestParamsDTO().getVirtualType();
			}
			// Must stay below the exact match for "build/enginestatusrecords", because that plural
			// path also starts with "build/enginestatusrecord" and would otherwise resolve to the
			// single-record DTO instead of the records DTO. Any longer path under this prefix,
			// such as an engine record with an id, resolves to the single-record type.
			if (relativeUri.startsWith("build/enginestatusrecord")) //$NON-NLS-1$
			{
				return BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordDTO().getVirtualType();
			}
			if (relativeUri.startsWith("build/definition/")) //$NON-NLS-1$
			{
				// Trailing empty segments are dropped by split.
				// "build/definition/<uuid>/ancestors" gives 4 segments, with the sub-resource at
				// index 3. Any other length or unknown fourth segment falls back to the build
				// definition type.
				String[] segments = relativeUri.split("/"); //$NON-NLS-1$
				if (segments.length == 4)
				{
					if (segments[3].equals("buildResultPruningPolicy")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildResultPruningPolicyDTO().getVirtualType();
					}
					if (segments[3].equals("supportingengines")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordsDTO().getVirtualType();
					}
					if (segments[3].equals("ancestors")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildItemNamePairDTO().getVirtualType();
					}
				}
				return IBuildDefinition.ITEM_TYPE;
			}
			if (relativeUri.startsWith("build/result/")) //$NON-NLS-1$
			{
				// "build/result/<uuid>" gives 3 segments. Sub-resources give 4, for example
				// ".../logs"; an addressed sub-item gives 5, for example ".../log/<id>". Only
				// "contribution" has a 6-segment content form. Unmatched shapes under this prefix
				// skip the folder checks and reach the super class.
				String[] segments = relativeUri.split("/"); //$NON-NLS-1$
				if (segments.length == 3)
				{
					return IBuildResult.ITEM_TYPE;
				}
				if (segments.length == 4)
				{
					if (segments[3].equals("buildstate")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildStateDTO().getVirtualType();
					}
					if (segments[3].equals("contributions")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildResultContributionsDTO().getVirtualType();
					}
					if (segments[3].equals("activities")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildActivityDTO().getVirtualType();
					}
					if (segments[3].equals("logs")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createFileContributionDTO().getVirtualType();
					}
					if (segments[3].equals("artifacts")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createFileContributionDTO().getVirtualType();
					}
					if (segments[3].equals("links")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createLinkContributionDTO().getVirtualType();
					}
				}
				else if (segments.length == 5)
				{
					if (segments[3].equals("activity")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildActivityDTO().getVirtualType();
					}
					if (segments[3].equals("contribution")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO().getVirtualType();
					}
					if (segments[3].equals("log") || segments[3].equals("artifact")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						return BuildRestDtoFactory.eINSTANCE.createFileContributionDTO().getVirtualType();
					}
					if (segments[3].equals("link")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createLinkContributionDTO().getVirtualType();
					}
				}
				else if (segments.length == 6 && segments[3].equals("contribution")) //$NON-NLS-1$
				{
					return BuildRestDtoFactory.eINSTANCE.createBuildResultContributionContentDTO().getVirtualType();
				}
			}
			else
			{
				if (relativeUri.startsWith("build/folder/")) //$NON-NLS-1$
				{
					String[] segments = relativeUri.split("/"); //$NON-NLS-1$
					// Decided by the last segment alone, so "ancestors", "children" and "move" are
					// matched at any depth. Everything else under the prefix, including the bare
					// folder path, is a folder.
					String lastSegment = segments[segments.length - 1];
					if (lastSegment.equals("ancestors") || lastSegment.equals("children")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildItemNamePairDTO().getVirtualType();
					}
					if (lastSegment.equals("move")) //$NON-NLS-1$
					{
						return BuildRestDtoFactory.eINSTANCE.createBuildItemsToMoveDTO().getVirtualType();
					}
					return IBuildFolder.ITEM_TYPE;
				}
				if (relativeUri.equals("build/folders")) //$NON-NLS-1$
				{
					return IBuildFolder.ITEM_TYPE;
				}
				if (relativeUri.equals("build/incomingchanges")) //$NON-NLS-1$
				{
					return BuildRestDtoFactory.eINSTANCE.createIncomingChangesResponseDTO().getVirtualType();
				}
			}
		}
		// Anything not recognized above, including non-virtual locations, is typed by the super
		// class.
		return super.getType(location);
	}

	/**
	 * Determine the item handle for the given location when it addresses a single
	 * build result, build definition, build engine or build folder.
	 * 
	 * @param location the requested location
	 * 
	 * @return the item handle, or the handle determined by the super class otherwise.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public IItemHandle getItemHandle(Location location) throws TeamRepositoryException
	{
		if (location.isVirtualPath())
		{
			// The path is rebuilt from its segments so the prefix checks below see the normalized
			// form. Only exactly three segments name a single item. Deeper sub-resource paths
			// defer to the super class.
			String[] segments = getVirtualPathSegments(location.toRelativeUri());
			String relativeUri = join(segments, "/"); //$NON-NLS-1$
			if (relativeUri.startsWith("build/result/")) //$NON-NLS-1$
			{
				if (segments.length == 3)
				{
					return IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
				}
			}
			else if (relativeUri.startsWith("build/definition/")) //$NON-NLS-1$
			{
				if (segments.length == 3)
				{
					return IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
				}
			}
			else if (relativeUri.startsWith("build/engine/")) //$NON-NLS-1$
			{
				if (segments.length == 3)
				{
					return IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
				}
			}
			else if (relativeUri.startsWith("build/folder/") && segments.length == 3) //$NON-NLS-1$
			{
				return IBuildFolder.ITEM_TYPE.createItemHandle(UUID.valueOf(segments[2]), null);
			}
		}
		return super.getItemHandle(location);
	}

	/**
	 * Local worker method to return the list of build definitions
	 * 
	 * @param parms the URL query parameters.
	 * 
	 * @return the list of build definitions, never <code>null</code>.
	 * 
	 * @throws TeamRepositoryException
	 */
	private List<IBuildDefinition> getBuildDefinitions(Map<String, String[]> parms) throws TeamRepositoryException
	{
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		
		// Build up the list of build definitions from the query parameters
		List<IBuildDefinition> items = new LinkedList<IBuildDefinition>();
		
		// Select the appropriate profile to apply to the returned build definitions
		Profile profile = getProfile(parms);
		String[] buildDefinitionProperties = getBuildDefinitionProperties(profile);
	
		IProcessAreaHandle[] processAreaHandles = getProcessAreaHandlesForQuery(parms);
		String[] buildDefinitionUUIDs = parms.get("definition"); //$NON-NLS-1$
			
		// The two selectors exclude each other. Supplying both raises an unchecked
		// UnsupportedOperationException rather than a TeamRepositoryException.
		if (processAreaHandles != null && buildDefinitionUUIDs != null)
		{
			throw new UnsupportedOperationException(NLS.bind(
					"Only one of {0} or project area(s) can be supplied as a query parameter", //$NON-NLS-1$
					"definition")); //$NON-NLS-1$
		}
		
		// The profile only shapes this branch. The UUID and "all definitions" branches return
		// definitions as the build service supplies them.
		if (processAreaHandles != null)
		{
			// Query the service for all of the build definitions for the given process areas
			IBuildDefinitionHandle[] buildDefinitionHandles = getBuildDefinitionHandles(processAreaHandles);
			IItem[] buildDefinitionsFromService = getItemService().fetchItems(buildDefinitionHandles, buildDefinitionProperties);
			
			// Add all the fetched build definitions
			for (IItem item : buildDefinitionsFromService)
			{
				// Entries the fetch could not return come back null and are left out.
				if (item != null)
				{
					items.add((IBuildDefinition) item);
				}
			}
		}
		else if (buildDefinitionUUIDs != null)
		{
			for (String uuid : buildDefinitionUUIDs)
			{
				IBuildDefinition buildDefinition = (IBuildDefinition) buildService.getBuildDefinition(uuid);
				// UUIDs that match no definition are left out, not reported.
				if (buildDefinition != null)
				{
					items.add(buildDefinition);
				}
			}
		}
		else
		{
			// Invoke the service method to get all of the build definitions
			IBuildDefinition[] buildDefinitions = (IBuildDefinition[]) buildService.getBuildDefinitions();
			items.addAll(Arrays.asList(buildDefinitions));
		}
		
		// Now sort the build definitions based on their IDs
		final Collator collator = getCollator();
		// Ordered by definition id with a Collator, not by plain String comparison. Every
		// definition must have an id for the comparison.
		Collections.sort(items, new Comparator<IBuildDefinition>() {
			public int compare(IBuildDefinition d1, IBuildDefinition d2)
			{
				return collator.compare(d1.getId(), d2.getId());
			}
		});
		
		return items;
	}

	/**
	 * Local worker method to return the list of all build definition status records for a engine
	 *
	 * @param  engineUUID the UUID of the engine
	 * @param  parms the URL query parameters.
	 * 
	 * @return the list of all build definition status records for a engine, never <code>null</code>.
	 * 
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unused")
	private List<BuildDefinitionStatusRecordDTO> getSupportedBuildDefinitions(String engineUUID, Map<String, String[]> parms) throws TeamRepositoryException
	{
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		
		// Select the appropriate profile to apply to the returned build definition status records
		Profile profile = getProfile(parms);				
		UUID uuid = UUID.valueOf(engineUUID);
		IRepositoryItemService itemService = getItemService();
		IItemHandle engineHandle = IBuildEngine.ITEM_TYPE.createItemHandle(uuid, null);
		IBuildEngine buildEngine = (IBuildEngine) itemService.fetchItem(engineHandle, IRepositoryItemService.COMPLETE);
		// The engine is fetched with the complete profile so its supported definition list is
		// present.
		IBuildDefinitionHandle[] supportedBuildDefinitions = (IBuildDefinitionHandle[])(buildEngine.getSupportedBuildDefinitions().toArray());
		IBuildDefinitionStatusRecord[] buildDefinitionStatusRecords = buildService.getBuildDefinitionStatusRecordsForDefinitions(supportedBuildDefinitions);	
		List<BuildDefinitionStatusRecordDTO> supportedBuildDefinitionsRecordsDtoList = new LinkedList<BuildDefinitionStatusRecordDTO>();
		
		for (IBuildDefinitionStatusRecord buildDefinitionStatusRecord : buildDefinitionStatusRecords)
		{
			BuildDefinitionStatusRecordDTO buildDefinitionStatusRecordDto= createBuildDefinitionStatusRecordDTO(buildDefinitionStatusRecord, profile);
			supportedBuildDefinitionsRecordsDtoList.add(buildDefinitionStatusRecordDto);		
		}

		// Now sort the build records based on build definition IDs
		final Collator collator = getCollator();
		Collections.sort(supportedBuildDefinitionsRecordsDtoList, new Comparator<BuildDefinitionStatusRecordDTO>() {
			public int compare(BuildDefinitionStatusRecordDTO d1, BuildDefinitionStatusRecordDTO d2)
			{
				return collator.compare(d1.getBuildDefinition().getId(), d2.getBuildDefinition().getId());
			}
		});
		
		return supportedBuildDefinitionsRecordsDtoList;
	}

	/**
	 * Local worker method to determine the build definition properties to use based on the
	 * selected profile.
	 * 
	 * @param profile the selected profile
	 * 
	 * @return the requested properties, never <code>null</code>.
	 */
	private String[] getBuildDefinitionProperties(Profile profile)
	{
		// COMPLETE is the fallback for any profile not handled below.
		String[] properties = IBuildDefinition.PROPERTIES_COMPLETE;
		switch (profile)
		{
			case REQUIRED:
				properties = IBuildDefinition.PROPERTIES_REQUIRED;
				break;
			case REDUCED:
				properties = BUILD_DEFINITION_PROPERTIES_REDUCED;
				break;
			default:
				break;
		}
		
		return properties;
	}
	
	
	/**
	 * Local worker method to return the list of all build definition status records
	 * 
	 * @param parms the URL query parameters.
	 * 
	 * @return the list of all build definition status records, never <code>null</code>.
	 * 
	 * @throws TeamRepositoryException
	 */
	private List<BuildDefinitionStatusRecordDTO> getBuildDefinitionStatusRecords(Map<String, String[]> parms) throws TeamRepositoryException
	{
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		
		// Select the appropriate profile to apply to the returned build definition status records
		Profile profile = getProfile(parms);
		
		IBuildDefinitionStatusRecord[] buildDefinitionStatusRecords = null;
		
		// Figure out how to fetch the service objects based on the query parameters
		IProcessAreaHandle[] processAreaHandles = getProcessAreaHandlesForQuery(parms);
		IBuildDefinitionHandle[] buildDefinitionHandles = getBuildDefinitionHandles("uuid", parms); //$NON-NLS-1$
		
		// Neither selector given means status records for every build definition. The two
		// selectors are otherwise additive and merged below.
		if (processAreaHandles == null && buildDefinitionHandles == null)
		{
			IBuildDefinition[] buildDefinitions = buildService.getBuildDefinitions();
			buildDefinitionStatusRecords = buildService.getBuildDefinitionStatusRecordsForDefinitions(buildDefinitions);
		}
		
		// Query the service for all of the build definition status records for the selected process areas
		if (processAreaHandles != null)
		{
			buildDefinitionStatusRecords = buildService.getBuildDefinitionStatusRecords(processAreaHandles);
		}
		
		// Query the service for all of the build definition status records for the selected build definitions
		if (buildDefinitionHandles != null)
		{
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			
			// Get the necessary build definitions based on the profile 
			String[] properties = (profile == Profile.REDUCED) 
					? BUILD_DEFINITION_PROPERTIES_REDUCED_FOR_DEFINITION_STATUS_RECORD 
					: IRepositoryItemService.COMPLETE;
			IItem[] buildDefinitionsFromService = itemService.fetchItems(buildDefinitionHandles, properties);			
			List<IBuildDefinition> buildDefinitionList = new ArrayList<IBuildDefinition>(buildDefinitionsFromService.length);
			for (IItem item : buildDefinitionsFromService)
			{
				// Skips null entries and anything that is not a build definition, so the array
				// passed on can be shorter than the handle array.
				if (item instanceof IBuildDefinition)
				{
					buildDefinitionList.add((IBuildDefinition)item);
				}
			}
			IBuildDefinition[] buildDefinitions = buildDefinitionList.toArray(new IBuildDefinition[buildDefinitionList.size()]);
			IBuildDefinitionStatusRecord[] moreRecords = buildService.getBuildDefinitionStatusRecordsForDefinitions(buildDefinitions);
			
			// Merge the results together if necessary
			if (buildDefinitionStatusRecords == null)
			{
				// If we didn't retrieve any previous records then just use this array	
				buildDefinitionStatusRecords = moreRecords;
			}
			else
			{
				// Merge the previous records and the newly retrieved records together
				IBuildDefinitionStatusRecord[] temp = new IBuildDefinitionStatusRecord[buildDefinitionStatusRecords.length + moreRecords.length];
				System.arraycopy(buildDefinitionStatusRecords, 0, temp, 0, buildDefinitionStatusRecords.length);
				System.arraycopy(moreRecords, 0, temp, buildDefinitionStatusRecords.length, moreRecords.length);
				buildDefinitionStatusRecords = temp;
			}
		}

		
		// Convert the service objects into DTOs
		List<BuildDefinitionStatusRecordDTO> result = new LinkedList<BuildDefinitionStatusRecordDTO>();
		// Guards against the service returning a null array, so the method never returns null.
		if (buildDefinitionStatusRecords != null)
		{
			for (IBuildDefinitionStatusRecord buildDefinitionStatusRecord : buildDefinitionStatusRecords)
			{
				BuildDefinitionStatusRecordDTO dto = createBuildDefinitionStatusRecordDTO(buildDefinitionStatusRecord, profile);
				result.add(dto);
			}
		}
		// Now sort the build records based on build definition IDs
		final Collator collator = getCollator();
		Collections.sort(result, new Comparator<BuildDefinitionStatusRecordDTO>() {
			public int compare(BuildDefinitionStatusRecordDTO d1, BuildDefinitionStatusRecordDTO d2)
			{
				return collator.compare(d1.getBuildDefinition().getId(), d2.getBuildDefinition().getId());
			}
		});
		
		return result;
	}
	

	/**
	 * Return an array of build definition handles as represented by query parameter with
	 * the value, uuidParameter
	 * 
	 * @param uuidParameter the name of the query parameter holding the build definition UUIDs
	 * @param parms the URL query parameters.
	 * 
	 * @return an array of build definition handles, or <code>null</code> if the query parameter
	 *         is not given
	 */
	private IBuildDefinitionHandle[] getBuildDefinitionHandles(final String uuidParameter, Map<String, String[]> parms)
	{
		
		IBuildDefinitionHandle[] buildDefinitionHandles = null;
		// Every value of the parameter is parsed as a UUID. An absent parameter yields null, not
		// an empty array, which the caller uses to tell "not given" from "given".
		String[] buildDefinitionUUIDs = parms.get(uuidParameter);
		if (buildDefinitionUUIDs != null)
		{
			// Assume the query parameter will most likely contain one or more UUIDs for build definitions
			// so create the build definition handles from those.
			buildDefinitionHandles = new IBuildDefinitionHandle[buildDefinitionUUIDs.length];
			for (int i = 0; i < buildDefinitionUUIDs.length; i++)
			{
				String buildDefinitionUUID = buildDefinitionUUIDs[i];
				IBuildDefinitionHandle buildDefinitionHandle = (IBuildDefinitionHandle)
						IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionUUID), null);
				buildDefinitionHandles[i] = buildDefinitionHandle;
			}
		}
		
		return buildDefinitionHandles;
	}
		
	/**
	 * Return an array of process area handles as represented by the query parameters with
	 * the keys "userId", "teamAreaUUID" and "projectAreaUUID". If both "userId" and
	 * "projectAreaUUID" are found, the array holds the process areas within those project
	 * areas that the given users are members of. Otherwise, if either of the parameters
	 * "teamAreaUUID" or "projectAreaUUID" or both are found, the array is created from
	 * those UUIDs. If none of these query parameters are found, a value of <code>null</code>
	 * is returned.
	 * 
	 * @param parms the URL query parameters.
	 * 
	 * @return an array of process area handles, or <code>null</code> if no process area
	 *         query parameters are given
	 * 
	 * @throws TeamRepositoryException
	 */
	private IProcessAreaHandle[] getProcessAreaHandlesForQuery(Map<String, String[]> parms) throws TeamRepositoryException
	{
		/*
		 * The processing here is broken out into separate blocks since passing both a userid and a project area UUID is an additive query.
		 * While passing a team and project area UUID together is also an additive query, processing is implemented with a like parameter combination here.
		 */
		
		IProcessAreaHandle[] processAreaHandles = null;
		
		Map<IProcessAreaHandle, IProcessAreaHandle> handles = null;
		String[] projectAreaUUIDs = parms.get("projectAreaUUID"); //$NON-NLS-1$
		String[] teamAreaUUIDs = parms.get("teamAreaUUID"); //$NON-NLS-1$
		String[] userNames = parms.get("userId"); //$NON-NLS-1$
		boolean includeTeamAreas = getIncludeChildTeamAreas(parms);
		
		IItem[] contributorItems = null;
		
		// Membership query: "userId" counts only together with "projectAreaUUID". In this branch
		// "teamAreaUUID" and the child team area flag are not consulted. With "userId" alone the
		// method falls through to the next branch, or returns null when no area UUIDs are given
		// either.
		if(userNames != null && projectAreaUUIDs != null)
		{
			/*
			 * If the user names and project area UUIDs are not empty then we will only return the handles
			 * 		of the process areas that those users are members of.
			 */
			
			// Reference the process server service we'll need 
			IProcessServerService processServerService = getService(IProcessServerService.class);
			IContributorService contributorService = getService(IContributorService.class);
			String[] basicContributorProfile = new String[] {IItem.ITEM_ID_PROPERTY};
			
			// Used as a set: each handle is both key and value, so an area found for several users
			// or project areas is kept once.
			ItemHandleAwareHashMap<IProcessAreaHandle, IProcessAreaHandle> resultHandles = new ItemHandleAwareHashMap<IProcessAreaHandle,IProcessAreaHandle>();
			ArrayList<IContributorHandle> usersList = new ArrayList<IContributorHandle>();
			IContributorHandle userHandle = null;
			
			// User ids that resolve to no contributor are skipped silently. If none resolve, the
			// project area loop adds nothing and an empty, non-null array is returned.
			for(String eachUser : userNames)
			{
				userHandle = contributorService.fetchContributorByUserId(eachUser);
				
				if(userHandle != null)
				{
					usersList.add(userHandle);
				}
			}
			
			// Fetch all the contributor items
			IRepositoryItemService itemService = getItemService();
			// Only the item id is fetched for contributors. The same one-property profile is
			// passed on when finding process areas.
			contributorItems = itemService.fetchItems(usersList.toArray(new IContributorHandle[usersList.size()]), basicContributorProfile);
			
			/*
			 * Iterate over all of the project areas specified, treating them as an inclusive OR list
			 * 		WARNING: this is very O(n^3)!  However, we do need to iterate over all of the process areas for each user
			 * 				    for each project area...
			 */
			
			for(String currProjectAreaUUID : projectAreaUUIDs)
			{
				final IProjectAreaHandle currProjectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(currProjectAreaUUID), null);
				
				/*
				 * Iterate over all the contributor items 
				 */
				for(IItem currContributorItem : contributorItems)
				{
					// The fetch may leave null entries for contributors it could not return, so
					// those are skipped.
					if(currContributorItem != null)
					{
						IProcessArea[] foundProcessAreas = processServerService.findProcessAreas((IContributor)currContributorItem, 
																								 currProjectAreaHandle, 
																								 basicContributorProfile);
						
						for(IProcessArea currProcessArea : foundProcessAreas)
						{
							resultHandles.put(currProcessArea, currProcessArea);
						}
					}
				}
			}
			
			// Map key order, so the resulting array has no defined order.
			processAreaHandles = resultHandles.keySet().toArray(new IProcessAreaHandle[resultHandles.size()]);			
		}
		else if((projectAreaUUIDs != null || teamAreaUUIDs != null))
		{
			/*
			 * Need to collect the proper process area handles together here.  Normally this is a single UUID in each array,
			 * 		but in case somebody passes multiple UUIDs we may as well handle that too.
			 */
			handles = new ItemHandleAwareHashMap<IProcessAreaHandle,IProcessAreaHandle>(); 
			IProcessAreaHandle handle = null;
			if (projectAreaUUIDs != null)
			{
				for (String uuid : projectAreaUUIDs)
				{
					handle = (IProcessAreaHandle)
							IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
					// Project and team area handles share one map, so an area reached both
					// directly and as a child team area appears once.
					handles.put(handle, handle);
					
					/*
					 * If we need to add all the child team areas, let's do it here directly
					 * 		instead of needing to add all those to the size of the final array
					 * 		so we can reuse the same loop logic as the Map	
					 */
					if(includeTeamAreas)
					{						
						// Child team areas are added here, not counted up front, so the final
						// array size comes only from the map.
						List<ITeamAreaHandle> teamAreaHandles = getAllTeamAreas((IProjectAreaHandle)handle);
												
						for(ITeamAreaHandle currTeamAreaHandle : teamAreaHandles)
						{
							handles.put(currTeamAreaHandle, currTeamAreaHandle);
						}
					}
				}
			}
			if (teamAreaUUIDs != null)
			{
				for (String uuid : teamAreaUUIDs)
				{
					handle = (IProcessAreaHandle)
							ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
					handles.put(handle, handle);
					
					/*
					 * If we need to add all the child team areas, let's do it here directly
					 * 		instead of needing to add all those to the size of the final array
					 * 		so we can reuse the same loop logic as the Map	
					 */				
					if(includeTeamAreas)
					{
						List<ITeamAreaHandle> teamAreaHandles = getAllChildTeamAreas((ITeamAreaHandle)handle);
						
						for(ITeamAreaHandle currTeamAreaHandle : teamAreaHandles)
						{
							handles.put(currTeamAreaHandle, currTeamAreaHandle);
						}
					}
				}
			}
			
			processAreaHandles = handles.keySet().toArray(new IProcessAreaHandle[handles.size()]);
		}
		
		// Without any process area query parameters the result stays null
		return processAreaHandles;
	}
	
	private BuildDefinitionStatusRecordDTO createBuildDefinitionStatusRecordDTO(IBuildDefinitionStatusRecord buildDefninitionStatusRecord,
																				Profile profile) throws TeamRepositoryException
	{
		// Convert the build definition status record into the appropriate DTO
		BuildDefinitionStatusRecordDTO buildDefinitionStatusRecordDto = BuildRestDtoFactory.eINSTANCE.createBuildDefinitionStatusRecordDTO();
		IBuildDefinition buildDefinition = buildDefninitionStatusRecord.getBuildDefinition();
		// The reduction list here is the status record one, which includes the definition
		// properties. It holds whatever profile the caller selected.
		buildDefinition = (IBuildDefinition) conditionallyReduceProfile(buildDefinition, BUILD_DEFINITION_PROPERTIES_REDUCED_FOR_DEFINITION_STATUS_RECORD, profile);
		buildDefinitionStatusRecordDto.setBuildDefinition(buildDefinition);
		
		String stateAsString = ""; //$NON-NLS-1$
		// A record without a status yields an empty string, so the DTO never carries a null
		// status.
		if (buildDefninitionStatusRecord.getStatus() != null) 
		{
			stateAsString = buildDefninitionStatusRecord.getStatus().toString();
		}	
		
		buildDefinitionStatusRecordDto.setLastCompletedBuildStatus(stateAsString);
		
		return buildDefinitionStatusRecordDto;
	}

}
