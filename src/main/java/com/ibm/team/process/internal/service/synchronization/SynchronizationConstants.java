/*
 * Holds the shared constants for process synchronization: the URL path segments and query
 * parameter names for the REST service, the item types those segments stand for, keys for
 * multipart part names, an HTTP header name and state extensions, and a limit on change-event
 * queries. ITEM_SEGMENTS and ITEM_TYPES are parallel arrays, and TOP_LEVEL_ITEM_TYPES picks three
 * of those types out. The Method enum and the STATE_EXT_* keys carry the same method, URL, ETag
 * and recursion data that FeedEntryRepresentation holds as fields.
 */
package com.ibm.team.process.internal.service.synchronization;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectLink;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.common.IItemType;

public interface SynchronizationConstants {

    /**
     * Joins path segments, as in "project-area/attachment".
     */
    static final String PATH_SEPARATOR = "/"; //$NON-NLS-1$
    /**
     * Key strings; their values are used only as identifiers and are not parsed.
     */
    static final String NO_ETAG_FOR_ITEM = "com.ibm.process.synchronization.process.no.etag.for.item";
    static final String PROCESS_ITEM_PART_NAME = "com.ibm.process.synchronization.process.item.part.name";
    static final String CONTENT_PART_NAME = "com.ibm.process.synchronization.process.content.part.name";
    
    /**
     * Alias under which the synchronization service is addressed; the SEGMENT_* values below are
     * appended to it, separated by PATH_SEPARATOR.
     */
    static final String SYNCHRONIZATION_SERVICE_ALIAS  = "process-synchronization"; //$NON-NLS-1$
    
    static final String SEGMENT_PROCESS_DEFINITION = "process-definition"; //$NON-NLS-1$
    static final String SEGMENT_PROJECT_AREA    = "project-area"; //$NON-NLS-1$
    
    
    static final String SEGMENT_PROCESS_SYNCRONIZATION_FEED = "feed"; //$NON-NLS-1$
    static final String SEGMENT_PROCESS_DATA = "process-data"; //$NON-NLS-1$
    static final String SEGMENT_ATTACHMENT = "attachment"; //$NON-NLS-1$
    static final String SEGMENT_DESCRIPTION = "description"; //$NON-NLS-1$
    static final String SEGMENT_PROCESS_DESCRIPTION = "process-description"; //$NON-NLS-1$
    
    static final String SEGMENT_CONTENT    = "content";
    static final String SEGMENT_ITERATION_TYPE = "iteration-type";
    static final String SEGMENT_TIMELINE    = "timeline";
    static final String SEGMENT_READ_ACCESS_LIST = "read-access-list";
    static final String SEGMENT_ITERATION = "iteration";
    static final String SEGMENT_PROJECT_LINK = "project-link";
    static final String SEGMENT_TEAM_AREA = "team-area";
    
    
    /**
     * Lines up by index with ITEM_TYPES: index 0 "process-definition" pairs with
     * IProcessDefinition.ITEM_TYPE, and index 5 "timeline" pairs with IDevelopmentLine.ITEM_TYPE.
     * Both arrays hold nine entries, so a new segment must go in at the same position in both.
     */
    static final String ITEM_SEGMENTS[] = new String[] { SEGMENT_PROCESS_DEFINITION, 
        SEGMENT_ATTACHMENT, SEGMENT_PROJECT_AREA, 
        SEGMENT_TEAM_AREA, SEGMENT_ITERATION_TYPE, SEGMENT_TIMELINE, 
        SEGMENT_READ_ACCESS_LIST, SEGMENT_ITERATION, SEGMENT_PROJECT_LINK };

    static final IItemType[] ITEM_TYPES = new IItemType[] { IProcessDefinition.ITEM_TYPE,
            IProcessAttachment.ITEM_TYPE, IProjectArea.ITEM_TYPE,
            ITeamArea.ITEM_TYPE, IIterationType.ITEM_TYPE,  IDevelopmentLine.ITEM_TYPE,
            IReadAccessList.ITEM_TYPE, IIteration.ITEM_TYPE, IProjectLink.ITEM_TYPE};

    
    
    /**
     * Three of the nine ITEM_TYPES (process definition, project area, team area); the other six,
     * such as attachments and iterations, are left out.
     */
    static final IItemType[] TOP_LEVEL_ITEM_TYPES = new IItemType[] { IProcessDefinition.ITEM_TYPE,
        IProjectArea.ITEM_TYPE, ITeamArea.ITEM_TYPE };

    static final String PARAM_SINCE = "since"; //$NON-NLS-1$
    
    static final String PARAM_RECURSIVELY = "recursively"; //$NON-NLS-1$

    static final String PARAM_FORCE_OVERRIDE = "forceOverride"; //$NON-NLS-1$
    
    /**
     * Name of an HTTP header that carries a content hash code next to an item's content.
     */
    static final String CONTENT_HASH_CODE = "X-com-ibm-process-synchronization-content-hashcode"; //$NON-NLS-1$
    
    /**
     * Upper bound on the results a single change-event query may return, using the category string
     * below.
     */
    static final int CHANGE_EVENT_QUERY_MAX_RESULTS = 1000;
    static final String CHANGE_EVENT_CATEGORY = "com.ibm.team.process.internal.service.synchronization.ProcessSynchronizer";
    
    /**
     * The four HTTP verbs a synchronization entry may name; FeedEntryRepresentation.method holds
     * one of them as a string.
     */
    public static enum Method {
        GET, PUT, POST, DELETE;
    }
    
    /**
     * Keys for state extensions that hold a feed entry's URL, ETag, method and recursive flag,
     * matching the four fields of FeedEntryRepresentation.
     */
    static final String STATE_EXT_URL = "com.ibm.process.synchronization.process.item.url";
    static final String STATE_EXT_ETAG = "com.ibm.process.synchronization.process.item.etag";
    static final String STATE_EXT_METHOD = "com.ibm.process.synchronization.process.item.method";
    static final String STATE_EXT_RECURSIVELY = "com.ibm.process.synchronization.process.item.recursively";
}
