/*
 * Serves a paged search over keyword-to-script associations and turns the hits into
 * KeywordChannelScriptDTO objects. The paged search framework reaches the keyword script service
 * through getPagedSearchService and gets its filter from buildQueryPredicate, which needs both a
 * project area and a keyword item id. toSearchResultsDTO passes the returned handles to
 * getKeywordChannelScriptDTOs, which fetches each association, drops null or archived ones, and
 * converts the rest with toDTO. toDTO adds the script summary, the default flag and the saved
 * channel, and returns null for a channel-bound association when the project area has channels
 * disabled.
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
import com.ibm.rqm.planning.service.internal.rest.Messages;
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

/**
 * A service for returning keyword channel script associations as DTOs.
 */
public class KeywordScriptRestService extends TestArtifactRestCommon implements IKeywordScriptRestService {
    /**
     * The service is looked up again on every call and is not cached.
     */
    @Override
    public IPagedSearchService getPagedSearchService() {
        return getKeywordScriptService();
    }

    @Override
    public IPredicate buildQueryPredicate(IQuery searchQuery, ArrayList<Object> queryParamList,
            IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException {
        // The project area is checked first, so when both parameters are missing only the project
        // area message is reported.
        if (!RestUtils.isParameterSet(params.projectArea)) {
            throw new TeamRepositoryException(Messages.getClientString("Keyword_KeywordRestService_5")); //$NON-NLS-1$
        }

        if (!RestUtils.isParameterSet(params.keywordItemId)) {
            throw new TeamRepositoryException(Messages.getClientString("Keyword_KeywordRestService_13")); //$NON-NLS-1$
        }

        IProjectAreaHandle paHandle = createProjectAreaHandle(params.projectArea);

        return getKeywordScriptService().getKeywordScriptFilterPredicate(searchQuery, queryParamList, paHandle,
                params.keywordItemId);
    }

    /**
     * Every handle is cast to an association handle, so a handle of any other type fails with a
     * ClassCastException. The returned list can be shorter than results, because skipped
     * associations are left out.
     */
    @Override
    public List<?> toSearchResultsDTO(List<IItemHandle> results, IPagedSearchRestService.PagedSearchParamWrapper params)
            throws TeamRepositoryException {
        List<IKeywordChannelScriptAssociationHandle> associationHandleList = new ArrayList<IKeywordChannelScriptAssociationHandle>();
        for (IItemHandle handle : results) {
            associationHandleList.add((IKeywordChannelScriptAssociationHandle) handle);
        }

        KeywordChannelScriptDTO[] res = getKeywordChannelScriptDTOs(associationHandleList);
        return Arrays.asList(res);
    }

    public KeywordChannelScriptDTO[] getKeywordChannelScriptDTOs(
            List<IKeywordChannelScriptAssociationHandle> associationHandles) throws TeamRepositoryException {
        // Null or empty input returns an empty array before any service is looked up.
        if (associationHandles == null || associationHandles.size() == 0) {
            return new KeywordChannelScriptDTO[0];
        }

        IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

        List<KeywordChannelScriptDTO> dtos = new ArrayList<KeywordChannelScriptDTO>();

        for (IKeywordChannelScriptAssociationHandle associationHandle : associationHandles) {
            // Each association is fetched on its own, one repository call per handle.
            IKeywordChannelScriptAssociation association = (IKeywordChannelScriptAssociation) itemSvc.fetchItem(
                    associationHandle, null);

            // Unfetchable and archived associations are skipped silently, and so is a null result
            // from toDTO, which happens when channels are disabled and the association has a
            // channel.
            if (association != null && !association.isArchived()) {
                KeywordChannelScriptDTO associationDTO = toDTO(association);
                if (associationDTO != null) {
                    dtos.add(associationDTO);
                }
            }
        }

        // The output keeps the order of the input handles, minus the skipped entries.
        return dtos.toArray(new KeywordChannelScriptDTO[dtos.size()]);
    }

    public KeywordChannelScriptDTO toDTO(IKeywordChannelScriptAssociation association)
            throws TeamRepositoryException {

        if (association == null) {
            return null;
        }

        // The channel option is read once for every association converted, not once per search.
        IOptionRestService optSvc = (IOptionRestService) getService(IOptionRestService.class);
        UUID projectAreaItemId = association.getProjectArea().getItemId();

        boolean isChannelEnabled = PlanningRestUtil.isChannelEnabled(optSvc, projectAreaItemId);

        IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

        ChannelHandle channelHandle = association.getChannel();

        // Associations bound to a channel are skipped when channels are disabled
        if ((!isChannelEnabled && channelHandle == null) || isChannelEnabled) {
            // The condition above reduces to "channels enabled or no channel". For example,
            // channels disabled with a null channel still yields a DTO, while channels disabled
            // with a channel falls through to return null.
            KeywordChannelScriptDTO dto = RestFactory.eINSTANCE.createKeywordChannelScriptDTO();

            IVersionedExecutionScriptHandle vScriptHandle = association.getVScript();
            if (vScriptHandle != null) {
                // The script is wrapped in a one-element array for toSummaryDTO, and only the
                // first summary is used. If none comes back, the DTO's script stays unset.
                IVersionedExecutionScript vScript = (IVersionedExecutionScript) itemSvc.fetchItem(vScriptHandle, null);

                IManualExecutionScriptRestService manualSvc = (IManualExecutionScriptRestService) getService(IManualExecutionScriptRestService.class);
                ExecutionScriptSummaryDTO[] execScriptsDTO = manualSvc
                        .toSummaryDTO(new IVersionedExecutionScript[] { vScript });
                if (execScriptsDTO != null && execScriptsDTO.length > 0)
                    dto.setScript(execScriptsDTO[0]);
            }

            // The default flag is copied whether or not a script handle was present.
            dto.setIsDefault(association.isDefaultScript());

            if (channelHandle != null) {
                // The channel item is fetched only to read its project area id. That id, not the
                // association's, is passed to the saved channel service.
                Channel channel = (Channel) itemSvc.fetchItem(channelHandle, null);

                ISavedChannelRestService.SavedChannelParameters param = new ISavedChannelRestService.SavedChannelParameters();
                param.id = channelHandle.getItemId();
                param.projectAreaItemId = channel.getProjectArea().getItemId();
                // Attributes are excluded, so the returned channel carries no attribute data.
                param.includeAttributes = false;

                dto.setChannel(((ISavedChannelRestService) getService(ISavedChannelRestService.class))
                        .getChannel(param));
            }

            return dto;
        }

        return null;
    }

    /**
     * Each call does a fresh service lookup.
     */
    private IKeywordScriptService getKeywordScriptService() {
        return (IKeywordScriptService) getService(IKeywordScriptService.class);
    }
}
