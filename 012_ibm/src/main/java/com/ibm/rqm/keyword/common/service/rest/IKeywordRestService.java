/*
 * Defines the REST contract for keywords: reading them by lookup fields, saving single and bulk
 * changes, archiving, turning them into DTOs, listing tags and finding a channel's default script.
 * Requests travel as public-field parameter wrappers. ParametersKeywordToDTO holds the flags that
 * shape DTO output, and both the get and post wrappers inherit it, so one request object drives
 * both the lookup or save and the conversion of its result. The interface also takes part in saves
 * through ISaveParticipant typed on ParamsPostKeyword, and in paged search through
 * IPagedSearchRestService.
 */
package com.ibm.rqm.keyword.common.service.rest;

import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.keyword.common.web.rest.dto.KeywordDTO;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.service.rest.IManualExecutionScriptRestService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface IKeywordRestService extends ITeamModelledRestService,
        ISaveParticipant<IKeywordRestService.ParamsPostKeyword>,
        IPagedSearchRestService {
	
	/**
	 * Operation id string shared by the save path; kept on the interface so implementations and
	 * callers use one value.
	 */
	public final static String KEYWORD_OPERATION_ID = "com.ibm.rqm.keyword.save"; //$NON-NLS-1$
	/**
	 * A comma, shared for the comma-joined tag strings carried in the plain-string tags fields of
	 * the wrappers below.
	 */
	public final static String TAG_SEPARATOR = ","; //$NON-NLS-1$
	public final static String EDITOR_ID = "com.ibm.rqm.keyword.editor.keyword"; //$NON-NLS-1$
	
	/**
	 * Each flag here is read when keywords are converted to DTOs, so every wrapper that extends
	 * this class also controls DTO detail.
	 */
	public static class ParametersKeywordToDTO extends TransactionParameterWrapper implements IParameterWrapper {
		// does it need to return a summary?
		public boolean summaryDTO = true;

		// only resolve sections if needed
		public boolean resolveSections = true;

		// only resolve categories if needed
		public boolean resolveCategories = true;

		/**
		 * Unlike the flags above, this one defaults to false, so supported channels are left out
		 * unless a request turns it on.
		 */
		public boolean resolveSupportedChannel = false;

		public boolean includeScriptElementInKeyword = true;

		public boolean isPrintCmd = false;
	}
	
	/**
	 * Lookup wrapper: id is a primitive int here, so it defaults to 0 rather than null when unset.
	 */
	public static class ParamsGetKeyword extends ParametersKeywordToDTO  {
		public String externalId;
		public int id;
		public UUID itemId;
		public String name;
		public String manualScript;
		public boolean includeArchived;
		public String stateId;
		public String keywordScriptRefSnapshotItemId;
		public String keywordDefaultScriptRefSnapshotItemId;
		public String tags;
		public String projectAreaItemId;
	}
	
	
	/**
	 * Save wrapper: id is a nullable Integer, unlike the int in ParamsGetKeyword, so an absent id
	 * stays distinguishable from 0.
	 */
	public static class ParamsPostKeyword extends ParametersKeywordToDTO {
		public String name;
		public String externalId;	
		public Integer id;
		public String manualScript;
		public String defaultScript;
		public boolean newKeyword;
		public String tags;
		public boolean includeArchived;
		public boolean archive;
		public String stateId;
		public String projectAreaItemId;
		public String ownerId;
		public String originatorId;
		public String description;
		public String sectionJsonString;
		public String sectionsOrder;
		public String sectionsRemoved;
		public String templateItemId;
		public String templateStateId;
		public String categories;
		public String sortableCategories;	
		/**
		 * Script changes arrive as strings rather than typed arrays.
		 */
		public String addedScriptArray;
		public String updatededScriptArray;
		public String removedScriptArray;
		public UUID[] categoryTypeIds;		
		public boolean isBulkUpdate;
	}

	/**
	 * Final and not derived from ParametersKeywordToDTO, so archiving carries no DTO flags;
	 * postArchiveKeyword returns nothing.
	 */
	public static final class ParamsKeywordArchive implements IParameterWrapper {
		public boolean archive;
		public Integer id;
		public String stateId;
		public String projectAreaItemId;
	}

	/**
	 * Search filters: the modified range bounds are nullable Longs, and archived keywords are
	 * excluded by default.
	 */
	public static final class ParamsSearchKeyword implements IParameterWrapper {
		public String projectArea;
		public String name;
		public String tags;
		public String scriptName;
		public String[] scriptTypeIds;
		public String[] stateIds;
		public Long modifiedFrom;
		public Long modifiedTo;
		public boolean includeArchived = false;
		public String policy;
	}
	
	/**
	 * Built on the manual script service's ParamsScriptToDTO rather than the keyword DTO flags;
	 * ids lists the keywords to change.
	 */
	public static final class ParamsPostBulkChangeKeyword extends IManualExecutionScriptRestService.ParamsScriptToDTO {
		public String[] ids; // list of Keyword Ids to update
		public String ownerId;		
		public String categories;
		public String sortableCategories;
		public UUID[] categoryTypeIds;
		public boolean isWebUI = false;		
	}	
    
    /**
     * Returns model items; getKeywordDTO takes the same parameters and returns DTOs.
     */
    public IKeyword[] getKeywords(ParamsGetKeyword param)
            throws TeamRepositoryException;

    public KeywordDTO[] getKeywordDTO(ParamsGetKeyword param) throws TeamRepositoryException;

    /**
     * Saves one keyword and returns the model item; postKeywordDTO returns the same save as a DTO.
     */
    public IKeyword postKeyword(ParamsPostKeyword param)
            throws TeamRepositoryException;
    
    public KeywordDTO postKeywordDTO(ParamsPostKeyword param) throws TeamRepositoryException;
    
    public KeywordDTO[] postBulkChangeKeywordDTO(ParamsPostBulkChangeKeyword param) throws TeamRepositoryException;
    
	/**
	 * The flags of param apply to every keyword in the array.
	 */
	public KeywordDTO[] toDTOs(IKeyword[] keywords, ParametersKeywordToDTO param) throws TeamRepositoryException;

    public KeywordDTO toDTO(IKeyword keyword, ParametersKeywordToDTO param) throws TeamRepositoryException;

    public void postArchiveKeyword(ParamsKeywordArchive param) throws TeamRepositoryException;
       
    public String getKeywordTags(ParamsGetKeyword param) throws TeamRepositoryException;
    
    /**
	 * @param keyword keyword in question
	 * @param channel channel in question
	 * @return defaut script associated with channel, or null
	 * @throws TeamRepositoryException
	 */
	public IVersionedExecutionScriptHandle getDefaultScriptForChannel(IKeyword keyword, ChannelHandle channel) throws TeamRepositoryException;	
			
	
}
