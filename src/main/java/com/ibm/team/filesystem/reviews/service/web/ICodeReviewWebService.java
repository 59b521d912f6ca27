package com.ibm.team.filesystem.reviews.service.web;

import com.ibm.team.filesystem.reviews.common.ICodeReviewHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.ITeamRestService;

/**
 * REST service behind the code review web UI, with the paths and parameter names its requests use.
 */
public interface ICodeReviewWebService extends ITeamRestService
{
    /**
     * The path to the code review UI
     */
    public static final String CR_WEB_PATH = "/service/com.ibm.team.filesystem.reviews.service.web.ICodeReviewWebService/codeReviewCompare.html";

    /** Role string for no relationship to a code review: */
    public static final String CR_ROLE_NONE = "none";
    /** Role string for the viewer being the author of a code review: */
    public static final String CR_ROLE_AUTHOR = "author";
    /** Role string for the viewer being a reviewer of a code review: */
    public static final String CR_ROLE_REVIEWER = "reviewer";

    /*
     * The URI to the service mark c.r. file as viewed
     */
    public static final String CR_MARK_FILE_VIEWED_URI = "service/post/markFileViewed";
    
    /*
     * The URI to get the work item data
     */
    public static final String CR_WORKITEM_SETUP_DATA_URI = "service/get/workItemSetup";

    /*
     * The URI to the service open a c.r. from a work item
     */
    public static final String CR_OPEN_FROM_WORKITEM_SERVICE_URI = "service/post/openReviewFromWorkItem";
    
    /*
     * The URI to the service get the c.r. metadata
     */
    public static final String CR_DATA_GET_SERVICE_URI = "service/get/metadata";

    /*
     * The URI to the service check for a c.r. state change
     */
    public static final String CR_STATE_CHECK_SERVICE_URI = "service/get/checkStateChange";

    /*
     * The URI to the service Update the c.r. fields
     */
    public static final String CR_METADATA_UPDATE_FIELDS_SERVICE_URI = "service/post/metadata";
    /*
     * The URI to the service remove reviewer from c.r. fields
     */
    public static final String CR_METADATA_REMOVE_REVIEWER_SERVICE_URI = "service/post/metadata/removeReviewer";
    /*
     * The URI to the service updated c.r. status
     */    
    public static final String CR_METADATA_UPDATE_STATUS_SERVICE_URI = "service/post/metadata/updateStatus";

    /*
     * The URI to the service add an overall issue to the c.r.
     */    
    public static final String CR_METADATA_ADD_OVERALL_ISSUE_SERVICE_URI = "service/post/overallIssue";

    /*
     * The URI to the service update an issue on the c.r.
     */    
    public static final String CR_ISSUE_UPDATE_SERVICE_URI = "service/post/issue";

    /*
     * The URI to the service get change blame info
     */    
    public static final String CR_CHANGE_BLAME_SERVICE_URI = "service/get/changeBlame";
    
    /*
     * Query parameters for work item and c.r. requests
     */
    public static final String WI_REQUEST_PARAM_ITEMID = "workItemId";
    /**
     * Work item request parameters. The change set parameter has the same name as
     * CR_REQUEST_PARAM_CHANGESETS.
     */
    public static final String WI_REQUEST_PARAM_STATEID = "workItemStateId";
    public static final String WI_REQUEST_PARAM_CHANGESET_ITEMIDS = "changeSets";
    public static final String WI_REQUEST_PARAM_STREAMID = "streamId";

    /**
     * Code review request parameters. Several names, such as fileId, summary and comment, are
     * shared with the issue parameters, so one request cannot carry two different values for them.
     */
    public static final String CR_REQUEST_PARAM_ID = "id";
    public static final String CR_REQUEST_PARAM_ITEMID = "itemId";
    public static final String CR_REQUEST_PARAM_FILE_ID = "fileId";
    public static final String CR_REQUEST_PARAM_FILE_STATE = "fileState";
    public static final String CR_REQUEST_PARAM_CHANGESETS = "changeSets";
    public static final String CR_REQUEST_PARAM_STATE = "state";
    public static final String CR_REQUEST_PARAM_SUMMARY = "summary";
    public static final String CR_REQUEST_PARAM_STATUS = "status";
    public static final String CR_REQUEST_PARAM_DUE_DATE = "dueDate";
    public static final String CR_REQUEST_PARAM_DESCRIPTION = "description";
    public static final String CR_REQUEST_PARAM_COMMENT = "comment";
    
    /*
     * Query parameters for issue requests
     */
    public static final String ISSUE_REQUEST_PARAM_ISSUE_ID = "issueId";
    /**
     * The redirector copies fileId and issueId from a location's query into the UI link.
     */
    public static final String ISSUE_REQUEST_PARAM_FILE_ID = "fileId";
    public static final String ISSUE_REQUEST_PARAM_LINE = "line";
    public static final String ISSUE_REQUEST_PARAM_SUMMARY = "summary";
    public static final String ISSUE_REQUEST_PARAM_TYPE = "type";
    public static final String ISSUE_REQUEST_PARAM_MUSTFIX = "mustfix";
    public static final String ISSUE_REQUEST_PARAM_RESOLVED = "resolved";
    public static final String ISSUE_REQUEST_PARAM_COMMENT = "comment";

    void markFileStatesViewed(ICodeReviewHandle codeReview, UUID[] fileIds, UUID[] stateIds, JSONObject params) throws TeamRepositoryException;
    
}
