/*
 * Collects the header names and request method names used to talk to the target side of a project
 * move, alongside a service name taken from the interface's own class name.
 */
package com.ibm.team.projectmove.service;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IProjectMoveTargetRestService extends ITeamRestService {

    public static final String SERVICE_NAME = IProjectMoveTargetRestService.class.getName();

    // headers
    public String HEADER_IS_CURRENT = "X-Jazz-Current";

    // request methods
    public String PING_REQUEST = "ping";
    /**
     * Interface fields are implicitly public static final, so these request names are constants.
     */
    public String START_REQUEST = "start";
    public String STORE_ITEM = "storeItem";
    public String STORE_CONTENT = "storeContent";
    public String STORE_DATA = "storeData";
    public String FINALIZE_REQUEST = "finalize";

    // content attributes
    public String CONTENT_ID = "X-Jazz-ProjectMove-ContentId";
    /**
     * Header names describing transferred content: id, hash code, length, type, encoding and line
     * delimiter.
     */
    public String CONTENT_HASH_CODE = "X-Jazz-ProjectMove-ContentHashCode";
    public String CONTENT_LENGTH = "X-Jazz-ProjectMove-ContentLength";
    public String CONTENT_TYPE = "X-Jazz-ProjectMove-ContentType";
    public String CONTENT_ENCODING = "X-Jazz-ProjectMove-ContentEncoding";
    public String CONTENT_LINE_DELIMITER = "X-Jazz-ProjectMove-LineDelimiter";

    // project move headers
    public String PROJECT_MOVE_IN_PROGRESS = "X-Jazz-ProjectMoveInProgress";
    /**
     * These headers carry the repository URLs of a move.
     */
    public String SOURCE_REPOSITORY_URL = "X-Jazz-SourceRepositoryURL";
    public String TARGET_REPOSITORY_URL = "X-Jazz-TargetRepositoryURL";
    public String COMPONENT_ID = "X-Jazz-ProjectMove-ComponentId";

}
