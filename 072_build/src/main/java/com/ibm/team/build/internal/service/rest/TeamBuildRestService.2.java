/*
 * Exposes build data over REST on top of AbstractCrudService, covering build results, their
 * contributions and the virtual locations clients use to address them.
 * addWorkItemLinkContributions follows two kinds of work item links out of a build result, fetches
 * the linked items in a batch and appends one labelled contribution DTO per readable item to a
 * presentation DTO. getBuildContributions fetches a build result and the contributions of the
 * requested types, and wraps each in a DTO. getLocation turns a repository item or DTO into a path
 * under "virtual/build/...", and falls back to the superclass for any type it does not recognise.
 * The class keeps no fields; every collaborator is looked up through getService or inherited
 * accessors on each call.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildFolder;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildFactory;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.rest.dto.BuildActivityDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildDefinitionStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildEngineStatusRecordsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildItemNamePairDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestCheckingResultDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRequestParamsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionsDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultPresentationDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildResultRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildScheduleRecordDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildScheduleRecordEntryDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildStateDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.CompilePackageChildrenDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileSummaryDTO;
import com.ibm.team.build.internal.common.rest.dto.FileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.InProgressBuildDTO;
import com.ibm.team.build.internal.common.rest.dto.IncomingChangesResponseDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.JUnitSummaryDTO;
import com.ibm.team.build.internal.common.rest.dto.LinkContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.TimeZoneDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.foundation.service.IFoundationServerService;
import com.ibm.team.foundation.service.IServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.scm.common.IWorkspaceHandle;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

public class TeamBuildRestService extends AbstractCrudService {

    /**
     * Works on the result by id alone: the handle is created with a null state id, so no build
     * result item is fetched here. Contributions are appended to whatever dto already holds and
     * are never replaced. Included work items are added before reported ones, because the link
     * types are walked in array order.
     */
    private void addWorkItemLinkContributions(String buildResultUUID, BuildResultPresentationDTO dto) throws TeamRepositoryException
    {
    	ILinkServiceLibrary linkService = getLinkServiceLibrary();
		UUID uuid = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
		IItemReference buildResultRef = linkService.referenceFactory().createReferenceToItem(buildResultHandle);
		// Each string is used both as the link query and as the extended contribution type id, so
		// a client can tell included links from reported links by that id.
		String[] linkTypes = new String[]{"com.ibm.team.build.linktype.includedWorkItems",
			"com.ibm.team.build.linktype.reportedWorkItems"};
    	
		for (String linkType : linkTypes) {
			// The build result is the link source, so only links that point from this result to
			// something else are found here.
			ILinkCollection links = linkService.findLinksBySource(linkType, buildResultRef).getAllLinksFromHereOn();
			List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
			
			for (ILink link : links) {
				// Only item references can be fetched from the repository, so a link whose target
				// is some other kind of reference is dropped without a contribution.
				if (link.getTargetRef().isItemReference())
				{
					IItemReference targetRef = (IItemReference)link.getTargetRef();
					itemHandles.add(targetRef.getReferencedItem());
				}
			}
			
			// These values do not depend on the link type, but they are looked up again on each
			// pass and then shared by every item fetched in that pass.
			IServerLabelProvider labelProvider = ((IFoundationServerService) getService(IFoundationServerService.class)).getServerLabelProvider();
			ServerLabelProviderContext labelContext = new ServerLabelProviderContext(2);
			String requestRepoUrl = getRequestRepositoryURL();
			
			// Fetches all targets of this link type in one batch at COMPLETE depth, so the label
			// provider sees full items. If no item references were collected, the array is empty
			// and the loop below adds nothing for this type.
			IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(
				(IRepositoryItemService) getService(IRepositoryItemService.class), itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE
			);
			
			while (iterator.hasNext()) {
				
				IItem item = null;
				// A missing or unreadable item skips only that item. The iterator keeps going, so
				// one deleted or restricted work item does not hide the others.
				try {
					item = iterator.next();
				} catch (ItemNotFoundException e) {
					// skip items that no longer exist
					continue;
				} catch (PermissionDeniedException e) {
					// skip items the user may not read
					continue;
				}
				
				if (item != null) {
					String label = labelProvider.getText(labelContext, item);
					URL imageUrl = null;
					// If no image URL can be found, imageUrl stays null and the "imageUrl"
					// property is simply not set further down.
					try {
						imageUrl = labelProvider.getImageUrl(item);
					} catch (TeamRepositoryException e) {
						// the contribution is added without an image
					}
					
					BuildResultContribution linkContribution =
						BuildFactory.eINSTANCE.createBuildResultContribution();
					// A new internal id is generated on every call, so the same work item link
					// gets a different contribution id, and so a different contribution location
					// in getLocation, each time the presentation is built.
					linkContribution.setInternalId(UUID.generate());
					linkContribution.setLabel(label);
					linkContribution.setExtendedContributionTypeId(linkType);
					try {
						// Every property is set and the DTO is added inside this try block. If
						// Location.namedLocation throws IllegalArgumentException, nothing for this
						// item reaches dto, not even a contribution without a URL.
						String url = Location.namedLocation(item, requestRepoUrl).toString();
						linkContribution.setExtendedContributionProperty(
								IBuildResultContribution.PROPERTY_NAME_URL, url);
						if (imageUrl != null) {
							linkContribution.setExtendedContributionProperty("imageUrl", imageUrl.toString());
						}
						BuildResultContributionDTO linkDTO = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
						linkDTO.setBuildResultItemId(buildResultUUID);
						linkDTO.setContribution(linkContribution);
						dto.getContributions().add(linkDTO);
					}
					catch (IllegalArgumentException e) {
						// do not include the contribution if the url cannot be formed
					}
				}
			}
    	}
	}
    
    /**
     * The build result is fetched before the "type" parameter is checked, so an unknown or
     * unreadable result fails first even when no types were given. The returned DTO carries the
     * full result, and getLocation maps it to build/result/<id>/contributions.
     */
    private BuildResultContributionsDTO getBuildContributions(String buildResultUUID, Map queryParms) throws TeamRepositoryException {
    	UUID uuid = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(uuid, null);
		IBuildResult buildResult = (IBuildResult)getItemService().fetchItem(buildResultHandle,
				IRepositoryItemService.COMPLETE);
		
		// The "type" entry is read as a String array, which allows several contribution types in
		// one request, for example two types giving a two-element array. If the entry is absent or
		// empty, the request is rejected with an UnsupportedOperationException.
		String[] contributionTypes = (String[])queryParms.get("type");
		
		if (contributionTypes == null || contributionTypes.length == 0) {
			throw new UnsupportedOperationException(Messages.getClientString("TeamBuildRestService.1"));
		}
		
		// Filtering by type is left to the team build service; this method only converts what that
		// service returns.
		ITeamBuildService buildService = (ITeamBuildService)getService(ITeamBuildService.class);
		IBuildResultContribution[] contributions =
			buildService.getBuildResultContributions(buildResultHandle, contributionTypes);
		
		BuildResultContributionsDTO contributionsDTO = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionsDTO();
		contributionsDTO.setBuildResult(buildResult);
		List contributionDTOs = contributionsDTO.getContributions();
		
		// Add and remove a placeholder entry so the list is touched even when no contributions follow
		BuildResultContributionDTO dummy = BuildRestDtoFactory.eINSTANCE.createBuildResultContributionDTO();
		contributionDTOs.add(dummy);
		contributionDTOs.remove(dummy);
		
		// Each contribution is cast to the BuildResultContribution model class before conversion.
		// The DTOs keep the order in which the service returned the contributions.
		for (IBuildResultContribution contribution : contributions) {
			BuildResultContributionDTO contributionDTO = createContributionDTO(buildResultHandle, (BuildResultContribution)contribution);
			contributionDTOs.add(contributionDTO);
		}
		
		return contributionsDTO;
    }
    
	// Metadata ------------------------------------------------------------------

	@Override
	public Location getLocation(Object item) throws TeamRepositoryException, URISyntaxException {
		// Every location starts with "virtual/". The instanceof branches are tried in order and
		// the first one that matches wins, so a type placed in a later branch is never reached if
		// an earlier type also matches it. For example, a build result whose item id is X gives
		// "virtual/build/result/X", and the string is turned into a URI at the end.
		StringBuffer buffer = new StringBuffer("virtual/");
		if (item instanceof IBuildDefinition) {
			IBuildDefinition definition = (IBuildDefinition) item;
			buffer.append("build/definition");
			buffer.append("/");
			buffer.append(getItemId(definition));
		} else if (item instanceof IBuildEngine) {
			IBuildEngine engine = (IBuildEngine) item;
			buffer.append("build/engine");
			buffer.append("/");
			buffer.append(getItemId(engine));
		} else if (item instanceof IBuildFolder) {
			IBuildFolder folder = (IBuildFolder) item;
			buffer.append("build/folder");
			buffer.append("/");
			buffer.append(getItemId(folder));
		} else if (item instanceof IBuildResult) {
			IBuildResult result = (IBuildResult) item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(getItemId(result));
		} else if (item instanceof BuildRequestParamsDTO) {
			BuildRequestParamsDTO request = (BuildRequestParamsDTO) item;
			buffer.append("build/request");
			buffer.append("/");
			buffer.append(request.getRequestItemId());
		} else if (item instanceof BuildResultContributionDTO) {
			BuildResultContributionDTO contribution = (BuildResultContributionDTO) item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(contribution.getBuildResultItemId());
			buffer.append("/");
			buffer.append("contribution");
			buffer.append("/");
			buffer.append(getHelperId((BuildResultContribution)contribution.getContribution()));
		} else if (item instanceof BuildResultContributionContentDTO) {
			BuildResultContributionContentDTO contributionContent = (BuildResultContributionContentDTO) item;
			IBuildResultContribution buildResultContribution = contributionContent.getContributionDTO().getContribution();
			String fileName = buildResultContribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(contributionContent.getContributionDTO().getBuildResultItemId());
			buffer.append("/");
			buffer.append("contribution");
			buffer.append("/");
			buffer.append(getHelperId((BuildResultContribution)contributionContent.getContributionDTO().getContribution()));
			buffer.append("/");
			buffer.append(encodeURIComponent(fileName));
		} else if (item instanceof BuildResultContributionsDTO) {
			BuildResultContributionsDTO contribution = (BuildResultContributionsDTO) item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(getItemId(contribution.getBuildResult()));
			buffer.append("/");
			buffer.append("contributions");
		} else if (item instanceof BuildStateDTO) {
			BuildStateDTO buildState = (BuildStateDTO) item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(getItemId(buildState.getBuildResult()));
			buffer.append("/");
			buffer.append("buildstate");
		} else if (item instanceof BuildActivityDTO) {
			BuildActivityDTO activity = (BuildActivityDTO) item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(activity.getBuildResultItemId());
			buffer.append("/");
			buffer.append("activity");
			buffer.append("/");
			buffer.append(encodeURIComponent(activity.getId()));
		} else if (item instanceof FileContributionDTO){
			FileContributionDTO fileContribution = (FileContributionDTO)item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(fileContribution.getBuildResultItemId());
			buffer.append("/");
			
			// Only the artifact contribution id gives an "artifact" segment; every other
			// contribution type, including an unexpected one, is filed under "log". For example, a
			// file contribution with internal id Y becomes build/result/<id>/log/Y unless it is an
			// artifact.
			if (fileContribution.getContributionType().equals(IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID)) {
				buffer.append("artifact");
			} else {
				buffer.append("log"); //$NON-NLS-1$
			}
			buffer.append("/");
			buffer.append(fileContribution.getInternalId());
		} else if (item instanceof LinkContributionDTO){
			LinkContributionDTO linkContribution = (LinkContributionDTO)item;
			buffer.append("build/result");
			buffer.append("/");
			buffer.append(linkContribution.getBuildResultItemId());
			buffer.append("/");
			buffer.append("link");
			buffer.append("/");
			buffer.append(linkContribution.getInternalId());
		} else if (item instanceof BuildDefinitionStatusRecordDTO) {
			BuildDefinitionStatusRecordDTO record = (BuildDefinitionStatusRecordDTO) item;
			buffer.append("build/definitionstatusrecord");
			buffer.append("/");
			buffer.append(getItemId(record.getBuildDefinition()));
		} else if (item instanceof BuildResultPresentationDTO) {
			BuildResultPresentationDTO presentation = (BuildResultPresentationDTO) item;
			buffer.append("build/resultpresentation");
			buffer.append("/");
			buffer.append(getItemId(presentation.getBuildResult()));
		} else if (item instanceof BuildResultRecordDTO) {
			BuildResultRecordDTO record = (BuildResultRecordDTO) item;
			buffer.append("build/resultrecord");
			buffer.append("/");
			buffer.append(getItemId(record.getBuildResult()));
		} else if (item instanceof BuildEngineStatusRecordDTO) {
			BuildEngineStatusRecordDTO record = (BuildEngineStatusRecordDTO) item;
			buffer.append("build/enginestatusrecord");
			buffer.append("/");
			buffer.append(getItemId(record.getBuildEngine()));
		} else if (item instanceof BuildEngineStatusRecordsDTO) {
			// The engine status records collection has one fixed location, so no id segment is
			// appended.
			buffer.append("build/enginestatusrecords");
		} else if (item instanceof InProgressBuildDTO) {
			InProgressBuildDTO inProgressBuild = (InProgressBuildDTO)item;
			buffer.append("build/inprogressbuild");
			buffer.append("/");
			buffer.append(getItemId(inProgressBuild.getBuildResult()));
		} else if (item instanceof CompileSummaryDTO) {
			// build/compile/<build-result-id>/summary
			CompileSummaryDTO summary = (CompileSummaryDTO)item;
			buffer.append("build/compile");
			buffer.append("/");
			buffer.append(getItemId(summary.getBuildResult()));
			buffer.append("/");
			buffer.append("summary");			
		} else if (item instanceof CompileContributionDTO) {
			// build/compile/contributions/<compile-contribution-uuid>
			CompileContributionDTO contributionDTO = (CompileContributionDTO)item;
			buffer.append("build/compile");
			buffer.append("/");
			buffer.append("contributions");
			buffer.append("/");	
			buffer.append(getItemId(contributionDTO.getCompileContribution()));
		} else if (item instanceof CompileComponentDTO) {
			// build/compile/<build-result-id>/components/<component-name>
			CompileComponentDTO component = (CompileComponentDTO)item;
			buffer.append("build/compile");
			buffer.append("/");
			buffer.append(getItemId(component.getBuildResult()));
			buffer.append("/");
			buffer.append("components");
			buffer.append("/");
			buffer.append(encodeURIComponent(component.getName()));			
		} else if (item instanceof CompilePackageChildrenDTO) {
			// build/compile/<build-result-id>/packages/<package-id>/children
			CompilePackageChildrenDTO childrenDTO = (CompilePackageChildrenDTO)item;
			buffer.append("build/compile");
			buffer.append("/");
			buffer.append(getItemId(childrenDTO.getBuildResult()));
			buffer.append("/");
			buffer.append("packages");
			buffer.append("/");
			buffer.append(getItemId(childrenDTO.getPackage()));
			buffer.append("/");
			buffer.append("children");	
		} else if (item instanceof JUnitSummaryDTO ) {
			// build/junit/<build-result-id>/summary
			JUnitSummaryDTO summary = (JUnitSummaryDTO)item;
			buffer.append("build/junit");
			buffer.append("/");
			buffer.append(getItemId(summary.getBuildResult()));
			buffer.append("/");
			buffer.append("summary");			
		} else if (item instanceof JUnitComponentDTO) {
			// build/junit/<build-result-id>/components/<component-name>
			JUnitComponentDTO component = (JUnitComponentDTO)item;
			buffer.append("build/junit");
			buffer.append("/");
			buffer.append(getItemId(component.getBuildResult()));
			buffer.append("/");
			buffer.append("components");
			buffer.append("/");	
			buffer.append(encodeURIComponent(component.getName()));
		}
		else if (item instanceof BuildRequestCheckingResultDTO) {
			// build/definition/<build-definition-item-id>/requestcheck
			BuildRequestCheckingResultDTO resultcheckDTO = (BuildRequestCheckingResultDTO)item;
			buffer.append("build/definition");
			buffer.append("/");
			buffer.append(resultcheckDTO.getBuildDefinitionItemId());
			buffer.append("/");
			buffer.append("requestcheck");
		}
		else if (item instanceof BuildItemNamePairDTO) {
			// the item in the pair could be a build definition or a build folder
			BuildItemNamePairDTO buildItemNamePairDTO = (BuildItemNamePairDTO)item;
			IItemHandle referencedItem = buildItemNamePairDTO.getItem();
			// A folder handle is checked before a definition handle. Any other handle is passed to
			// the superclass on its own, so the pair gets the location of the item it wraps.
			if (referencedItem instanceof IBuildFolderHandle) {
				buffer.append("build/folder");
			} else if (referencedItem instanceof IBuildDefinitionHandle) {
				buffer.append("build/definition");
			} else {
				// Returns early and so skips the URI built at the end of the method.
				return super.getLocation(referencedItem);
			}
			buffer.append("/");
			buffer.append(getItemId(referencedItem));
		}
		else if (item instanceof IncomingChangesResponseDTO) {
			IncomingChangesResponseDTO incomingChangesResponseDTO = (IncomingChangesResponseDTO)item;
			
			/* build/incomingchanges?workspaceUUID=<uuid>   or
			 *                       definitionUUID=<uuid> 	   or
			 *                       <itemtype name>=<uuid>   
			 */
			buffer.append("build/incomingchanges").append("?");
			
			IItemHandle itemHandle = incomingChangesResponseDTO.getItem();
			if (itemHandle instanceof IWorkspaceHandle) {
				buffer.append("workspaceUUID");
			} else if (itemHandle instanceof IBuildDefinition){
				buffer.append("definitionUUID");
			} else {
				buffer.append(itemHandle.getItemType().getName());
			}
			buffer.append("=").append(getItemId(itemHandle));
		}
		else if (item instanceof BuildScheduleRecordDTO) {
			BuildScheduleRecordDTO dto = (BuildScheduleRecordDTO)item;
			buffer.append("build/definition");
			buffer.append("/");
			buffer.append(getItemId(dto.getBuildDefinition()));
			buffer.append("/");
			buffer.append("schedule");
		}
		else if (item instanceof BuildScheduleRecordEntryDTO) {
			BuildScheduleRecordEntryDTO dto = (BuildScheduleRecordEntryDTO)item;
			// The entry's EMF container must be the schedule record DTO. The entry is addressed by
			// its position in that record's entry list, so the third entry becomes
			// ".../schedule/2", and the path changes if entries are reordered.
			BuildScheduleRecordDTO parentDto = (BuildScheduleRecordDTO)((EObject)dto).eContainer();
			buffer.append("build/definition");
			buffer.append("/");
			buffer.append(getItemId(parentDto.getBuildDefinition()));
			buffer.append("/");
			buffer.append("schedule");
			buffer.append("/");
			buffer.append(Integer.toString(parentDto.getEntries().indexOf(dto)));
		}
		else if (item instanceof TimeZoneDTO) {
			TimeZoneDTO dto = (TimeZoneDTO)item;
			buffer.append("build/timezone");
			buffer.append("/");
			// Time zone ids can contain a slash, so the id is encoded and stays a single path
			// segment.
			buffer.append(encodeURIComponent(dto.getId()));
		}
		else {
			return super.getLocation(item);
		}
		// new URI throws URISyntaxException if the assembled string is not a valid URI, and
		// getLocation declares it to the caller.
		return Location.location(new URI(buffer.toString()));
	}
	
	/**
	 * Returns the string form of the handle's item UUID. A null handle gives null, and
	 * StringBuffer.append then writes the four characters "null" into the path.
	 */
	private String getItemId(IItemHandle itemHandle) {
		return itemHandle == null ? null : itemHandle.getItemId().getUuidValue();
	}

	/**
	 * Reads the internal id of a helper such as a build result contribution, which is separate
	 * from any repository item id. A null helper gives null.
	 */
	private String getHelperId(Helper helper) {
		return helper == null ? null : helper.getInternalId().getUuidValue();
	}

}
