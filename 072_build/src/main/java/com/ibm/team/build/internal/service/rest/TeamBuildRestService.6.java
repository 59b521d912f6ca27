/*
 * REST-facing build service that turns URL path segments, query parameters and DTOs into calls on
 * the team build services. deleteVirtual routes a delete by the virtual type of the location, and
 * updateItem copies a small set of editable attributes onto a freshly fetched working copy before
 * saving it. Private handlers read an item UUID from path segment 2 to attach or detach engines,
 * change a definition's pruning policy, move a build result through status and state changes,
 * complete activities and request builds. Definition saves share one monitor, and status saves
 * retry on stale data using limits read from system properties.
 */
package com.ibm.team.build.internal.service.rest;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.IBuildResultPruningPolicy;
import com.ibm.team.build.internal.common.ITeamBuildRequestService;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPruningPolicyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IRepositoryItemService;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeamBuildRestService extends AbstractCrudService {
	
	/**
	 * Zero-length array used only as a monitor. Both the definition branch of updateItem and
	 * updateBuildResultPruningPolicy fetch, modify and save a definition while holding it, so
	 * those sequences do not interleave within this service instance.
	 */
	private byte[] lock = new byte[0];

	/**
	 * Deletes a build result, a build folder or a supporting build engine of a build definition,
	 * depending on the virtual type of the given location.
	 *
	 * @param loc the location with the URI and query parameters passed in
	 */
	@Override
	public void deleteVirtual(Location loc, HttpUtil.MediaType type, InputStreamReader reader) throws TeamRepositoryException {
		IType virtualType = getType(loc);
		
		String path[] = getVirtualPathSegments();
		
		// Virtual types are matched by reference, so the branch taken depends on the exact IType
		// instance that getType returns.
		if (virtualType == IBuildResult.ITEM_TYPE) {
			// Results and folders take their UUID from the last path segment, while the
			// engine-support branch reads segment 2.
			deleteBuildResult(path[path.length-1]);
		} else if (virtualType == BuildRestDtoFactory.eINSTANCE.createBuildEngineStatusRecordsDTO().getVirtualType()) {
			deleteSupportingBuildEngines(path[2], loc.getQueryParms());
		} else if (virtualType == IBuildFolder.ITEM_TYPE) {
			deleteBuildFolder(path[path.length-1]);
		} else {
			super.deleteVirtual(loc, type, reader);
		}
	}

	private void deleteSupportingBuildEngines(String definitionUUID, Map parms)
			throws TeamRepositoryException {
		// Fails early when no engineUUID query parameter is present; only its first value is used
		// below.
		ValidationHelper.validateNotNull("engineUUID", parms.get("engineUUID"));
		String[] engineUUID = (String[]) parms.get("engineUUID");
		UUID uuid = UUID.valueOf(definitionUUID);
		// The handle only supplies an item id to compare against; it is never fetched.
		IBuildDefinitionHandle definitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
		UUID engineUuid = UUID.valueOf(engineUUID[0]);
		IBuildEngineHandle engineHandle = (IBuildEngineHandle) IBuildEngine.ITEM_TYPE.createItemHandle(engineUuid, null);
		IBuildEngine engine = (IBuildEngine) getItemService().fetchItem(engineHandle,
				IRepositoryItemService.COMPLETE);
		// The list is edited on the working copy, and that copy is what gets saved.
		engine = (IBuildEngine) engine.getWorkingCopy();
		List<IBuildDefinitionHandle> list = engine.getSupportedBuildDefinitions();
		for (int i = 0; i < list.size(); i++) {
			// Entries are matched by item id alone, so a handle whose state id differs still
			// counts as the definition.
			if (list.get(i).getItemId().equals(definitionHandle.getItemId())) {	
				list.remove(i);
			}
		}
		ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
		buildService.save(engine);
	}

	private void deleteBuildResult(String buildResultUUID) throws TeamRepositoryException {
		UUID uuid = UUID.valueOf(buildResultUUID);
		IBuildResultHandle resultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
		ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
		buildService.delete(resultHandle);
	}
	
	private void deleteBuildFolder(String buildFolderUUID) throws TeamRepositoryException {
		UUID uuid = UUID.valueOf(buildFolderUUID);
		IBuildFolderHandle folderHandle = (IBuildFolderHandle) IBuildFolder.ITEM_TYPE.createItemHandle(uuid, null);
		ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
		buildService.deleteBuildFolders(new IBuildFolderHandle[] {folderHandle});
	}

	/**
	 * Updates the editable attributes of a build result, build definition, build engine or build folder.
	 *
	 * @param workingCopy the working copy holding the new attribute values
	 * @param query the query parameters passed in
	 * @return the updated item
	 */
	public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> query)
			throws TeamRepositoryException {
		ITeamBuildService buildService = (ITeamBuildService) this.getService(ITeamBuildService.class);
		
		if (workingCopy.getItemType() == IBuildResult.ITEM_TYPE) {
			IBuildResult buildResultWorkingCopy = (IBuildResult) workingCopy;
			// Each branch re-reads the stored item and copies only chosen fields from the client's
			// copy, so any other attribute the client changed is dropped.
			IBuildResult result = (IBuildResult) getItemService().fetchItem(workingCopy, IRepositoryItemService.COMPLETE);
			result = (IBuildResult) result.getWorkingCopy();
			result.setLabel(buildResultWorkingCopy.getLabel());
			result.setTags(buildResultWorkingCopy.getTags());
			result.setDeleteAllowed(buildResultWorkingCopy.isDeleteAllowed());
			IItemsResponse response = buildService.save(result);
			// Returns the item from the save response rather than the local working copy.
			result = (IBuildResult) response.getFirstClientItem();
			return result;
		} else if (workingCopy.getItemType() == IBuildDefinition.ITEM_TYPE) {
			synchronized(this.lock) {
				IBuildDefinition buildDefinitionWorkingCopy = (IBuildDefinition) workingCopy;
				IBuildDefinition definition = (IBuildDefinition) getItemService().fetchItem(workingCopy, IRepositoryItemService.COMPLETE);
				definition = (IBuildDefinition) definition.getWorkingCopy();
				//only update the Id, Description, and the ignore warnings setting
				definition.setId(buildDefinitionWorkingCopy.getId());
				definition.setDescription(buildDefinitionWorkingCopy.getDescription());
				definition.setIgnoreWarnings(buildDefinitionWorkingCopy.isIgnoreWarnings());
				IItemsResponse response = buildService.save(definition);
				definition = (IBuildDefinition) response.getFirstClientItem();
				return definition;
			}
		} else if (workingCopy.getItemType() == IBuildEngine.ITEM_TYPE) {
			IBuildEngine buildEngineWorkingCopy = (IBuildEngine) workingCopy;
			IBuildEngine engine = (IBuildEngine) getItemService().fetchItem(workingCopy, IRepositoryItemService.COMPLETE);
			engine = (IBuildEngine) engine.getWorkingCopy();
			engine.setId(buildEngineWorkingCopy.getId());
			engine.setDescription(buildEngineWorkingCopy.getDescription());
			engine.setActive(buildEngineWorkingCopy.isActive());
			IItemsResponse response = buildService.save(engine);
			engine = (IBuildEngine) response.getFirstClientItem();
			return engine;
		} else if (workingCopy.getItemType() == IBuildFolder.ITEM_TYPE) {
			IBuildFolder buildFolderWorkingCopy = (IBuildFolder) workingCopy;
			IBuildFolder folder = (IBuildFolder) getItemService().fetchItem(buildFolderWorkingCopy, IRepositoryItemService.COMPLETE);
			folder = (IBuildFolder) folder.getWorkingCopy();
			
			String newName = buildFolderWorkingCopy.getName();
			// A null or empty name keeps the folder's stored name, and a null process area below
			// likewise keeps the stored one.
			if (newName != null && newName.length() > 0) {
				folder.setName(newName);
			}
			
			IProcessAreaHandle newProcessArea = buildFolderWorkingCopy.getProcessArea();
			if (newProcessArea != null) {
				folder.setProcessArea(newProcessArea);
			}
			
			IItemsResponse response = buildService.save(folder);
			return response.getFirstClientItem();
		} else {
			// Any other item type is rejected with a message naming the type.
			UnsupportedOperationException e = new UnsupportedOperationException(NLS.bind(Messages.getClientString("TeamBuildRestService.4"), workingCopy
					.getItemType().getName()));
			throw e;
		}
	}

	/**
	 * Adds the definition at path segment 2 to the supported list of each engine named in the
	 * records DTO; the DTO is returned unchanged.
	 */
	private IVirtual addSupportingEngines(String definitionUUID, IVirtual item, Map<String, String[]> queryParams)
			throws TeamRepositoryException, TeamBuildException {
		UUID uuid = UUID.valueOf(definitionUUID);
		IItemHandle itemHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
		IBuildDefinition definition = (IBuildDefinition) getItemService().fetchItem(itemHandle,
				IRepositoryItemService.COMPLETE);
		ITeamBuildService service = (ITeamBuildService) this.getService(ITeamBuildService.class);
		definition = (IBuildDefinition) definition.getWorkingCopy();
		
		List<BuildEngineStatusRecordDTO> records = ((BuildEngineStatusRecordsDTO) item).getEngineStatusRecords();
		for (BuildEngineStatusRecordDTO record : records) {
			String uuidString = record.getLocation();
			// With a leading slash, a location shaped like /a/b/<uuid> splits into an empty first
			// element, "a", "b" and the UUID, which is why index 3 is read.
			String[] s = uuidString.split("/"); //$NON-NLS-1$
			IItemHandle engineHandle =  IBuildEngine.ITEM_TYPE.createItemHandle(UUID.valueOf(s[3]), null);
			IBuildEngine engine = (IBuildEngine) getItemService().fetchItem(
					engineHandle, IRepositoryItemService.COMPLETE);
			engine = (IBuildEngine) engine.getWorkingCopy();
			// An engine with an empty list always gets the definition; otherwise it is added only
			// when no entry already has the definition's item id, so repeated requests leave the
			// list unchanged.
			if (engine.getSupportedBuildDefinitions().size() > 0) {
				boolean existed = false;
				for (int i = 0; i < engine.getSupportedBuildDefinitions().size(); i++) {
					if (((IItemHandle) engine.getSupportedBuildDefinitions().get(i)).getItemId()
							.equals(definition.getItemHandle().getItemId())) {
						existed = true;
					}
				}
				if (!existed) {
					engine.getSupportedBuildDefinitions().add(definition);
					// Each changed engine is saved separately, so a failure partway leaves earlier
					// engines already saved.
					service.save(engine);
				}
			} else {
				engine.getSupportedBuildDefinitions().add(definition);
				service.save(engine);
			}
		}
		return item;
	}
	
	/**
	 * Read once when the class loads; a non-numeric property value fails class initialisation with
	 * a NumberFormatException.
	 */
	private static final int MAX_RETRIES = Integer.parseInt(System.getProperty("build.max.attempts", "5")); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Delay in milliseconds between stale-data retries, parsed as an int and widened to long.
	 */
	private static final long RETRY_DELAY = Integer.parseInt(System.getProperty("build.retry.delay", "1000")); //$NON-NLS-1$ //$NON-NLS-2$
	
	private IVirtual updateBuildResultPruningPolicy(BuildResultPruningPolicyDTO policy, String path[])
			throws TeamRepositoryException {
		// Shares the lock with the definition branch of updateItem because both rewrite the same
		// definition.
		synchronized(this.lock) {
			String uuid = path[2];
			IItemHandle itemHandle = (IItemHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
			IBuildDefinition definition = (IBuildDefinition) getItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
			ITeamBuildService service = (ITeamBuildService) this.getService(ITeamBuildService.class);
			definition = (IBuildDefinition) definition.getWorkingCopy();
			// The pruning policy is changed in place on the working copy's own policy object, so
			// saving the definition stores it.
			IBuildResultPruningPolicy targetPolicy = definition.getBuildResultPruningPolicy();
			targetPolicy.setEnabled(policy.isEnabled());
			targetPolicy.setSuccessfulResultsToKeep(policy.getSuccessfulResultsToKeep());
			targetPolicy.setFailedResultsToKeep(policy.getFailedResultsToKeep());
			service.save(definition);
		}
		// Echoes the request DTO back; the saved values are not re-read.
		return policy;
	}
	
	private BuildStateDTO updateBuildState(BuildStateDTO restBuildState, String path[])
			throws TeamRepositoryException {
		ValidationHelper.validateNotNull("buildState", restBuildState); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildState.getBuildState()", restBuildState.getBuildState()); //$NON-NLS-1$

		String uuid = path[2];
		IItemHandle itemHandle = (IItemHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
		IBuildResult result = (IBuildResult) getItemService().fetchItem(itemHandle, IRepositoryItemService.COMPLETE);
		
		// Status is applied before state, and the state step works on the result returned by the
		// status step, so it sees the latest saved version.
		result = updateBuildResultStatus(result, restBuildState);
		
		BuildStateDTO buildState = updateBuildResultState(result, restBuildState);
		
		return buildState;
	}

	/**
	 * Treats the requested state as a transition from the result's current state and performs it
	 * through the request service.
	 */
	private BuildStateDTO updateBuildResultState(IBuildResult result,
			BuildStateDTO restBuildState) throws TeamBuildStateException,
			TeamRepositoryException {
		//check for valid state transitions
		if (restBuildState.isSetBuildState() && restBuildState.getBuildState() != null && !restBuildState.getBuildState().isEmpty() && !result.getState().name().equals(restBuildState.getBuildState())) {
			// Only these moves are allowed: NOT_STARTED to IN_PROGRESS, COMPLETED or CANCELED, and
			// IN_PROGRESS to COMPLETED or INCOMPLETE; names are compared case-sensitively with
			// String.equals.
			switch(result.getState()) {
				case NOT_STARTED:
					if (restBuildState.getBuildState().equals(BuildState.IN_PROGRESS.name())) {
						// Starting and cancelling both act on the first build request of the
						// result, and fail with a state exception if it has none.
						IBuildRequestHandle requestHandle = getBuildRequest(result);
						if (requestHandle == null) {
							throw new TeamBuildStateException(Messages.getClientString("TeamBuildRestService.5")); //$NON-NLS-1$
						}
						ITeamBuildRequestService service = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
						service.startBuild(requestHandle, IBuildResult.PROPERTIES_COMPLETE);
						return restBuildState;
					}
					if (restBuildState.getBuildState().equals(BuildState.COMPLETED.name())) {
						ITeamBuildRequestService service = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
						// Completion from NOT_STARTED passes true and from IN_PROGRESS passes
						// false to makeBuildComplete; the two paths must keep their own values.
						service.makeBuildComplete(result, true, IBuildResult.PROPERTIES_COMPLETE);
						return restBuildState;
					}
					if (restBuildState.getBuildState().equals(BuildState.CANCELED.name())) {
						IBuildRequestHandle requestHandle = getBuildRequest(result);
						if (requestHandle == null) {
							throw new TeamBuildStateException(Messages.getClientString("TeamBuildRestService.13")); //$NON-NLS-1$
						}
						ITeamBuildRequestService service = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
						service.cancelPendingRequest(requestHandle, IBuildResult.PROPERTIES_COMPLETE);
						return restBuildState;
					}
					break;
				case IN_PROGRESS:
					if (restBuildState.getBuildState().equals(BuildState.COMPLETED.name())) {
						ITeamBuildRequestService service = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
						service.makeBuildComplete(result, false, IBuildResult.PROPERTIES_COMPLETE);
						return restBuildState;
					}
					if (restBuildState.getBuildState().equals(BuildState.INCOMPLETE.name())) {
						ITeamBuildRequestService service = (ITeamBuildRequestService) getService(ITeamBuildRequestService.class);
						service.makeBuildIncomplete(result, IBuildResult.PROPERTIES_COMPLETE);
						return restBuildState;
					}
					break;
				default:
					//no other state transitions allowed
					break;
			}
			
			// Reached for any unlisted move or unknown name. For example, a result that is
			// IN_PROGRESS asked for "CANCELED" matches neither check in its case, breaks out, and
			// lands here with both state names in the message.
			throw new TeamBuildStateException(NLS.bind(Messages.getClientString("TeamBuildRestService.6"), result.getState().name(), restBuildState.getBuildState()));  //$NON-NLS-1$
		} 
		
		//no state transition requested or the same state requested; report the current state
		restBuildState.setBuildState(result.getState().name());
		// After a successful transition the DTO keeps the requested state string rather than a
		// re-read state.
		return restBuildState;
	}

	/**
	 * Raises the result's status only when the requested one is more severe, retrying on stale
	 * data, and writes the final stored status back into the DTO.
	 */
	private IBuildResult updateBuildResultStatus(IBuildResult result,
			BuildStateDTO restBuildState) throws TeamRepositoryException {
		//check to see if the build status needs to be upgraded
		int tries = 0;
		// The counter goes up before each attempt, so with the default of 5 there are at most six
		// save attempts and five sleeps; the sixth failure sees tries equal to 6 and rethrows. A
		// negative limit skips the loop and only reports the current status.
		while (tries <= MAX_RETRIES) {
			tries++;
			try {
				if (restBuildState.isSetBuildStatus() && restBuildState.getBuildStatus() != null && !restBuildState.getBuildStatus().isEmpty()) {
					// The requested status must be an exact constant name, or valueOf throws
					// before anything is saved.
					BuildStatus newStatus = BuildStatus.valueOf(restBuildState.getBuildStatus());
					// A less severe or equal status is ignored, so for example a result already at
					// ERROR stays there when WARNING is sent.
					if (newStatus.isMoreSevere(result.getStatus())) {
						result = (IBuildResult) result.getWorkingCopy();
						result.setStatus(newStatus);
						result = (IBuildResult) ((ITeamBuildService) this.getService(ITeamBuildService.class)).save(result).getFirstClientItem();
					}
				}
				// Leaving here ends the retries on success, or when no status change was
				// requested.
				break;
			} catch (StaleDataException e) {
				if (tries <= MAX_RETRIES) {
					try {
						// An interrupted sleep is ignored and the retry goes ahead.
						Thread.sleep(RETRY_DELAY);
					} catch (InterruptedException e1) {
					}
					//fetch the result again to get its current state
					result = (IBuildResult) getItemService().fetchItem(result, IRepositoryItemService.COMPLETE);
				} else {
					throw e;
				}
			}
		}
		
		// Sent back even when nothing changed, so the caller learns the stored status.
		restBuildState.setBuildStatus(result.getStatus().name());
		return result;
	}

	private IBuildRequestHandle getBuildRequest(IBuildResult result) {
		// Returns the first build request of the result, or null when the result has none.
		List buildRequests = result.getBuildRequests();
		if (buildRequests.isEmpty()) {
			return null;
		}
		return (IBuildRequestHandle)buildRequests.get(0);
	}

	private BuildActivityDTO updateBuildActivity(BuildActivityDTO wc,
			String[] path) throws TeamRepositoryException {
		// Segment 2 holds the build result UUID and segment 4 the activity id.
		String uuid = path[2];
		String activityId = path[4];
		
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
		
		ITeamBuildService service = (ITeamBuildService) this.getService(ITeamBuildService.class);
		// Only completing an activity is supported; any other update throws with the activity id.
		if (wc.isComplete()) {
			service.completeBuildActivity(buildResultHandle, activityId);
		} else {
			throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("TeamBuildRestService.7"), activityId)); //$NON-NLS-1$
		}
		return wc;
	}
	
	/**
	 * Picks the definition by, in this order, the DTO's definition UUID, the DTO's definition id,
	 * then the definition query parameter, and requests a build for it. The new request's item id
	 * is stored on the returned DTO.
	 */
	private BuildRequestParamsDTO createBuildRequest(BuildRequestParamsDTO buildDTO, Map<String, String[]> queryParams) throws IllegalArgumentException, TeamRepositoryException {
		IBuildDefinition buildDefinition = null;
		String definitionUUID = buildDTO.getDefinitionUUID();
		if (definitionUUID != null) {
			UUID uuid = UUID.valueOf(definitionUUID);
			IBuildDefinitionHandle definitionHandle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(uuid, null);
			buildDefinition = (IBuildDefinition) getItemService().fetchItem(definitionHandle, IBuildDefinition.PROPERTIES_COMPLETE);
		} else {
			String definition = buildDTO.getDefinition();
			if (definition == null) {
				String[] definitions = (String[]) queryParams.get("definition"); //$NON-NLS-1$
				// The query parameter is used only when it has exactly one value; none or several
				// are ignored.
				if (definitions != null && definitions.length == 1) {
					definition = definitions[0];
				}
			}
			if (definition != null) {
				ITeamBuildService buildService = (ITeamBuildService) this.getService(ITeamBuildService.class);
				buildDefinition = buildService.getBuildDefinition(definition);
				if (buildDefinition == null) {
					// An id that names no definition is reported as not found, while supplying no
					// reference at all fails below.
					throw new ItemNotFoundException(NLS.bind(
							Messages.getClientString("TeamBuildRestService.8"),  //$NON-NLS-1$
							definition));
				}
			}
		}
		
		if (buildDefinition == null) {
			// Neither a UUID nor an id was given; the message names both DTO features so the
			// caller knows what to send.
			throw new UnsupportedOperationException(NLS.bind(Messages.getClientString("TeamBuildRestService.12"),  //$NON-NLS-1$
							BuildRestDtoPackage.eINSTANCE.getBuildRequestParamsDTO_Definition().getName(),
							BuildRestDtoPackage.eINSTANCE.getBuildRequestParamsDTO_DefinitionUUID().getName()));
		}
		
		ITeamBuildRequestService requestService = (ITeamBuildRequestService) this.getService(ITeamBuildRequestService.class);
		
		// Both property lists are converted the same way; the service receives the modified and
		// deleted sets separately.
		IBuildProperty[] newOrModifiedProperties = this.convertPropertiesFromDTO(buildDTO.getNewOrModifiedProperties());
		IBuildProperty[] deletedProperties = this.convertPropertiesFromDTO(buildDTO.getDeletedProperties());
		IItemsResponse response = requestService.requestBuild(buildDefinition, newOrModifiedProperties, deletedProperties, buildDTO.isAllowDuplicateRequests(), buildDTO.isPersonalBuild());
		IBuildRequest request = (IBuildRequest) response.getFirstClientItem();
		buildDTO.setRequestItemId(this.getItemId(request));
		return buildDTO;
	}
	
	private IBuildProperty[] convertPropertiesFromDTO(List propertyDTOs) {
		// The array is sized from the list and filled in list order, so an empty list gives an
		// empty array.
		IBuildProperty[] properties = new IBuildProperty[propertyDTOs.size()];
		int n = 0;
		for (Iterator i = propertyDTOs.iterator(); i.hasNext();) {
			BuildPropertyDTO dto = (BuildPropertyDTO) i.next();
			properties[n++] = this.convertPropertyFromDTO(dto);
		}
		return properties;
	}
	
	private IBuildProperty convertPropertyFromDTO(BuildPropertyDTO dto) {
		// Only features marked as set on the DTO are copied; the others keep whatever the new
		// property starts with.
		IBuildProperty property = BuildItemFactory.createBuildProperty();
		if (dto.isSetName()) {
			property.setName(dto.getName());
		}
		if (dto.isSetValue()) {
			property.setValue(dto.getValue());
		}
		if (dto.isSetDescription()) {
			property.setDescription(dto.getDescription());
		}
		if (dto.isSetKind()) {
			property.setKind(dto.getKind());
		}
		if (dto.isSetRequired()) {
			property.setRequired(dto.isRequired());
		}
		if (dto.isSetGenericEditAllowed()) {
			property.setGenericEditAllowed(dto.isGenericEditAllowed());
		}
		return property;
	}
	
	/**
	 * Deleting items through this service is not supported; this method always throws an
	 * unsupported operation exception.
	 *
	 * @param handle the handle of the item to delete
	 * @param query the query parameters passed in
	 */
	public void deleteItem(IItemHandle handle, Map<String, String[]> query)
			throws TeamRepositoryException {
		UnsupportedOperationException e = new UnsupportedOperationException(NLS
				.bind(Messages.getClientString("TeamBuildRestService.10"), handle //$NON-NLS-1$
						.getItemType().getName()));
		throw e;
	}
}
