/*
 * Defines the string keys that name properties of SCM resources, most with the "jazz_scm:" prefix,
 * together with kind identifiers and visibility values. OslcScmObjectVersion reads objects through
 * several of these keys, so renaming a value changes which property is read.
 */
package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.DojoObject;

public class JazzScmConstants extends DojoObject
{
    public static final String JAZZ_SCM_CHANGE_KIND   = "jazz_scm:changeKind";

    // Change history constants
    public static final String JAZZ_SCM_AFTER_LOCATION		= "jazz_scm:afterStateLocation";
    /**
     * The before and after keys come in matching pairs of location, path and state ID, one set for
     * each side of a change.
     */
    public static final String JAZZ_SCM_AFTER_PATH			= "jazz_scm:afterPath" ;
    public static final String JAZZ_SCM_AFTER_STATE_ID		= "jazz_scm:afterStateId";
    public static final String JAZZ_SCM_BEFORE_LOCATION		= "jazz_scm:beforeStateLocation";
    public static final String JAZZ_SCM_BEFORE_PATH			= "jazz_scm:beforePath" ;
    public static final String JAZZ_SCM_BEFORE_STATE_ID		= "jazz_scm:beforeStateId";

    public static final String JAZZ_SCM_CHECKED_IN     		= "jazz_scm:checkedIn";
    public static final String JAZZ_SCM_CHILD_LIST     		= "jazz_scm:childList";
    /**
     * Key for whether a contributor is a member, a true or false style property read from a
     * resource.
     */
    public static final String JAZZ_SCM_CONTRIBUTOR_IS_MEMBER     = "jazz_scm:contributorIsMember";
    public static final String JAZZ_SCM_DIFF_IF_CHANGE_IS_MODIFY = "jazz_scm:diffIfChangeIsModify";
    public static final String JAZZ_SCM_FIRST_TIMESTAMP = "jazz_scm:firstTimestamp";
    public static final String JAZZ_SCM_ITEM_ID 	   		= "jazz_scm:itemId";
    public static final String JAZZ_SCM_ITEM_TYPE 	   		= "jazz_scm:itemType";
    public static final String JAZZ_SCM_FLOWS          		= "jazz_scm:flows";
    /**
     * The prefixes key and the strings key below name two separate lists for recognising text
     * content types, one matched by prefix and one by whole string.
     */
    public static final String JAZZ_SCM_KNOWN_TEXT_CONTENT_TYPE_PREFIXES = "jazz_scm:knownTextContentTypePrefixes";
    public static final String JAZZ_SCM_KNOWN_TEXT_CONTENT_TYPE_STRINGS  = "jazz_scm:knownTextContentTypeStrings";
    public static final String JAZZ_SCM_LAST_TIMESTAMP 		= "jazz_scm:lastTimestamp";
    /**
     * Key for a result limit carried in a request or response, distinct from the results list
     * keyed by JAZZ_SCM_RESULTS.
     */
    public static final String JAZZ_SCM_MAX_RESULTS			= "jazz_scm:maxResults";
    public static final String JAZZ_SCM_CREATOR        = "jazz_scm:creator" ;
    public static final String JAZZ_SCM_OWNER          = "jazz_scm:owner" ;
    public static final String JAZZ_SCM_VISIBILITY     = "jazz_scm:visibility" ;
    public static final String JAZZ_SCM_VISIBILITY_KIND     = "jazz_scm:visibilityKind" ;
    public static final String JAZZ_SCM_VISIBILITY_PROCESS_AREA = "jazz_scm:visibilityProcessArea" ;
    public static final String JAZZ_SCM_PARENT_LIST      = "jazz_scm:parentList";
    /**
     * Both a path key and a pathname key exist as separate properties; OslcScmObjectVersion reads
     * only pathname.
     */
    public static final String JAZZ_SCM_PATH             = "jazz_scm:path" ;
    public static final String JAZZ_SCM_PATHNAME         = "jazz_scm:pathname" ;
    public static final String JAZZ_SCM_PROJECT_AREA= "jazz_scm:projectArea";
    public static final String JAZZ_SCM_RESULTS          = "jazz_scm:results" ;
    /**
     * Unlike its neighbours this is an RDF key, "rdf:resource", which holds a reference to another
     * resource.
     */
    public static final String JAZZ_SCM_URI              = "rdf:resource";

    // Change set constants
    public static final String JAZZ_SCM_COMPONENT_ID		= "jazz_scm:componentId" ;
    public static final String JAZZ_SCM_WORKSPACE_ID		= "jazz_scm:workspaceId" ;
    /**
     * Holds the ID of the contributor who suspended a change set, next to the component, workspace
     * and author IDs.
     */
    public static final String JAZZ_SCM_SUSPENDED_BY_CONTRIBUTOR_ID		= "jazz_scm:suspendedByContributorId";
    public static final String JAZZ_SCM_AUTHOR_ID			= "jazz_scm:authorId" ;
    public static final String JAZZ_SCM_LAST_MODIFIED 		= "jazz_scm:lastModified";

    // Shared link constants
    public static final String JAZZ_SCM_TYPE_ID = "jazz_scm:linkTypeId";
    public static final String JAZZ_SCM_REASONS = "jazz_scm:reasons";
    public static final String JAZZ_SCM_RELATED_ARTIFACTS = "jazz_scm:relatedArtifacts";

    /**
     * A plain key with no prefix, unlike the property keys around it.
     */
    public static final String JAZZ_SCM_PROPERTY_REQUEST       = "propertyRequest" ;
    public static final String JAZZ_SCM_OLDEST_CHILD  = "jazz_scm:oldestChild";

    /**
     * Kind identifiers are dotted names rather than prefixed keys. Stream and contributor are
     * under the SCM namespace, while the three area kinds are not.
     */
    public static final String KIND_STREAM 			= "com.ibm.team.scm.stream";
    public static final String KIND_PROJECT_AREA 	= "com.ibm.team.projectArea";
    public static final String KIND_TEAM_AREA    	= "com.ibm.team.teamArea";
    public static final String KIND_PROCESS_AREA 	= "com.ibm.team.processArea";
    public static final String KIND_CONTRIBUTOR 	= "com.ibm.team.scm.contributor";

    /**
     * Plain value used when a property cannot be determined.
     */
    public static final String JAZZ_SCM_UNKNOWN 	= "unknown";

    /**
     * Visibility values are plain words, compared against the visibility properties above.
     */
    public static final String JAZZ_SCM_PUBLIC      = "public" ;
    public static final String JAZZ_SCM_PRIVATE     = "private" ;

    public static final String JAZZ_SCM_OWNER_SPEC 			= "jazz_scm:ownerSpec";
    public static final String JAZZ_SCM_PROCESS_AREA_ID 		= "jazz_scm:processAreaId";
}
