/*
 * Serves paged search over keyword-to-channel script associations. buildQueryPredicate checks the
 * request and leaves the filter to the keyword script service. The paged search base then runs
 * that query, and toSearchResultsDTO turns the returned handles into DTOs through
 * getKeywordChannelScriptDTOs. That method fetches each association, skips missing or archived
 * ones and calls toDTO. toDTO fills in the script summary, default flag and channel, and drops
 * associations bound to a channel when channels are off for the project area.
 */
package com.ibm.rqm.keyword.service.rest.internal;

import com.ibm.rational.test.lm.catalog.common.ISavedChannelRestService;
import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rqm.common.service.IPagedSearchService;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociation;
import com.ibm.rqm.keyword.common.IKeywordChannelScriptAssociationHandle;
import com.ibm.rqm.keyword.common.service.IKeywordScriptService;
import com.ibm.rqm.keyword.common.service.rest.IKeywordScriptRestService;
import com.ibm.rqm.keyword.common.web.rest.dto.KeywordChannelScriptDTO;
import com.ibm.rqm.keyword.common.web.rest.dto.RestFactory;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.service.rest.IManualExecutionScriptRestService;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptSummaryDTO;
import com.ibm.rqm.planning.service.internal.rest.TestArtifactRestCommon;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeywordScriptRestService extends TestArtifactRestCommon
        implements IKeywordScriptRestService {

	/**
	 * The paged search base runs its query against the keyword script service returned here.
	 */
	@Override
	public IPagedSearchService getPagedSearchService() {
		return getKeywordScriptService();
	}

	@Override
	public IPredicate buildQueryPredicate(IQuery searchQuery,
	        ArrayList<Object> queryParamList, IPagedSearchRestService.PagedSearchParamWrapper params)
	        throws TeamRepositoryException {

		// The project area is checked before the keyword, so a request missing both reports the
		// project area message.
		if (!RestUtils.isParameterSet(params.projectArea)) {
			throw new TeamRepositoryException(
			        com.ibm.rqm.planning.service.internal.rest.Messages.getClientString("Keyword_KeywordRestService_5")); //$NON-NLS-1$
		}

		// Keyword is mandatory.
		if (!RestUtils.isParameterSet(params.keywordItemId)) {
			throw new TeamRepositoryException(
			        com.ibm.rqm.planning.service.internal.rest.Messages.getClientString("Keyword_KeywordRestService_13")); //$NON-NLS-1$
		}

		final IProjectAreaHandle paHandle = createProjectAreaHandle(
		        params.projectArea);

		return getKeywordScriptService().getKeywordScriptFilterPredicate(
		        searchQuery, queryParamList, paHandle, params.keywordItemId);
	}
	
	@Override
	public List<?> toSearchResultsDTO(List<IItemHandle> results,
	        IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException {
		// Each handle is cast, so a result that is not an association handle throws
		// ClassCastException.
		List<IKeywordChannelScriptAssociationHandle> associationHandleList = new ArrayList<>();
		for (IItemHandle handle : results) {
			IKeywordChannelScriptAssociationHandle hehe = (IKeywordChannelScriptAssociationHandle) handle;
			associationHandleList.add(hehe);
		}

		// Archived, missing or filtered associations are dropped, so the returned list can be
		// shorter than the results page.
		KeywordChannelScriptDTO[] res = getKeywordChannelScriptDTOs(
		        associationHandleList);
		
		return Arrays.asList(res);
	}
	
	@Override
	public KeywordChannelScriptDTO[] getKeywordChannelScriptDTOs(List<IKeywordChannelScriptAssociationHandle> associationHandles)
            throws TeamRepositoryException {

		// A null or empty list returns an empty array before any service lookup.
		if ((associationHandles == null) || (associationHandles.size() == 0)) {
			return new KeywordChannelScriptDTO[0];
		}

		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(
		        IRepositoryItemService.class);
		List<KeywordChannelScriptDTO> dtos = new ArrayList<>();

		for (IKeywordChannelScriptAssociationHandle associationHandle : associationHandles) {
			IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation) itemSvc
			        .fetchItem(associationHandle, null);

			// Archived associations are skipped even when fetched.
			if ((association != null) && !association.isArchived()) {
				KeywordChannelScriptDTO associationDTO = toDTO(association);
				// toDTO yields null when channels are disabled and the association has a channel;
				// such entries are left out.
				if (associationDTO != null) {
					dtos.add(associationDTO);
				}
			}
		}

		return dtos.toArray(new KeywordChannelScriptDTO[dtos.size()]);
	}
	
	public KeywordChannelScriptDTO toDTO(IKeywordChannelScriptAssociation association)
            throws TeamRepositoryException {

		if (association == null) {
			return null;
		}

		// The option service is used only to check whether channels are enabled for the
		// association's project area.
		IOptionRestService optSvc = (IOptionRestService) getService(
		        IOptionRestService.class);
		UUID projectAreaItemId = association.getProjectArea().getItemId();
		boolean isChannelEnabled = PlanningRestUtil.isChannelEnabled(optSvc,
		        projectAreaItemId);
		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(
		        IRepositoryItemService.class);
		ChannelHandle channelHandle = association.getChannel();

		// With channels disabled, an association with a channel returns null, while one with no
		// channel still gets a DTO; with channels enabled, both do.
		if (isChannelEnabled || (channelHandle == null)) {
			KeywordChannelScriptDTO dto = RestFactory.eINSTANCE
			        .createKeywordChannelScriptDTO();
			IVersionedExecutionScriptHandle vScriptHandle = association
			        .getVScript();

			// The summary conversion takes an array, so the one script is wrapped and only the
			// first result is used; with no script handle, the DTO has no script.
			if (vScriptHandle != null) {
				IVersionedExecutionScript vScript = (IVersionedExecutionScript) itemSvc
				        .fetchItem(vScriptHandle, null);
				IManualExecutionScriptRestService manualSvc = (IManualExecutionScriptRestService) getService(
				        IManualExecutionScriptRestService.class);
				ExecutionScriptSummaryDTO[] execScriptsDTO = manualSvc
				        .toSummaryDTO(
				                new IVersionedExecutionScript[] { vScript });

				if ((execScriptsDTO != null) && (execScriptsDTO.length > 0)) {
					dto.setScript(execScriptsDTO[0]);
				}
			}
			// The default flag is set whether or not a script was attached.
			dto.setIsDefault(association.isDefaultScript());

			if (channelHandle != null) {
				// The channel is fetched only to read its project area for the saved channel
				// request.
				Channel channel = (Channel) itemSvc.fetchItem(channelHandle,
				        null);
				ISavedChannelRestService.SavedChannelParameters param = new ISavedChannelRestService.SavedChannelParameters();
				param.id = channelHandle.getItemId();
				param.projectAreaItemId = channel.getProjectArea().getItemId();
				param.includeAttributes = false;
				dto.setChannel(((ISavedChannelRestService) getService(
				        ISavedChannelRestService.class)).getChannel(param));
			}

			return dto;
		}

		return null;
	}

	/**
	 * Looked up on each call and shared by getPagedSearchService and buildQueryPredicate.
	 */
	private IKeywordScriptService getKeywordScriptService() {
		return (IKeywordScriptService) getService(
		        IKeywordScriptService.class);
	}


}
