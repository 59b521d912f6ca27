/*
 * Holds the string names shared by compare and merge code: request parameter names, option and
 * operation names, and the keys used in compare results, lock information, contributor summaries
 * and compare-provider metadata. Each entry is a compile-time String constant on an interface, so
 * any class can refer to them statically or inherit them by implementing the interface. The values
 * are matched as exact, case-sensitive strings, so changing one changes the wire name that both
 * sides must agree on.
 */
package com.ibm.team.vvc.shared.core.constants;

public interface CompareServiceConstants {
    
    /**
     * RepositoryServiceConstants declares its own FRONTING_NAME, so a class implementing both
     * interfaces must qualify the name to avoid an ambiguous reference.
     */
    public static final String FRONTING_NAME = "compare";
    /**
     * The *_PARAM names carry a Uri suffix, while the matching role names below (ANCESTOR,
     * DESCENDANT, OTHER_DESCENDANT, MERGE) are the bare words, so the two sets are not
     * interchangeable.
     */
    public static final String ANCESTOR_PARAM = "ancestorUri";
    public static final String DESCENDANT_PARAM = "descendantUri";
	public static final String OTHER_DESCENDANT_PARAM = "otherDescendantUri";
	public static final String MERGE_PARAM = "mergeUri";
    public static final String PREVIOUS = "previous";
    public static final String ANCESTOR = "ancestor";
    public static final String DESCENDANT = "descendant";
	public static final String OTHER_DESCENDANT = "otherDescendant";
	public static final String MERGE = "merge";
    public static final String MERGE_OPTIONS_PARAM = "mergeOptions";
    /**
     * The values here are the short words accept and deliver, not the constant names, so search by
     * value when tracing them.
     */
    public static final String ACCEPT_CHANGES_FROM_PARENT = "accept";
    public static final String DELIVER_CHANGES_TO_PARENT = "deliver";
    public static final String REBASE = "rebase";
    /**
     * Marked deprecated, so the compiler warns wherever it is referenced; its value is still
     * autoMerge.
     */
    @Deprecated
    public static final String AUTO_MERGE = "autoMerge";
    public static final String DETECT_DUPLICATE_CHANGES = "detectDuplicateChanges";
    public static final String LOCK_DELTA_RESOURCES = "lockDeltaResources";
    public static final String USE_LAST_MERGE_AS_BASE = "useLastMergeAsBase";
    public static final String INCOMING_CHANGES = "incomingChanges";
    public static final String OUTGOING_CHANGES = "outgoingChanges";
    public static final String REBASE_CHANGES = "rebaseChanges";
    public static final String INCLUDE_DISPLAY_NAME = "includeDisplayName";
	/**
	 * There is one flag per operation (accept, deliver and rebase), so the commit-merge-result
	 * choice is named separately for each.
	 */
	public static final String COMMIT_MERGE_RESULT_FOR_ACCEPT = "commitMergeResultForAccept";
	public static final String COMMIT_MERGE_RESULT_FOR_DELIVER = "commitMergeResultForDeliver";
	public static final String COMMIT_MERGE_RESULT_FOR_REBASE = "commitMergeResultForRebase";

    public static final String CHILD_WORKSPACE_URI  = "childWorkspaceUri";
    public static final String PARENT_WORKSPACE_URI  = "parentWorkspaceUri";
    public static final String REBASE_SNAPSHOT_URI = "rebaseSnapshotUri";
    /**
     * This has the same value as RepositoryServiceConstants.OPERATION, but the two are separate
     * constants, so changing one does not change the other.
     */
    public static final String OPERATION = "operation";
    public static final String PRE_COMMIT_MERGE = "preCommitMerge";
    public static final String POST_COMMIT_MERGE = "postCommitMerge";
	public static final String DISPOSE_MERGE_SESSION = "disposeMergeSession";
    public static final String GET_RESOURCE_DISPLAY_NAMES = "getResourceDisplayNames";
    public static final String LOCK_RESOURCES = "lockResources";
    
    /**
     * This has the same value as RepositoryServiceConstants.MAPPINGS and is likewise an
     * independent constant.
     */
    public static final String MAPPINGS = "mappings";
    public static final String CONCEPT_URIS = "conceptUris";
    public static final String CONCEPT = "concept";
    public static final String VERSION = "version";
    public static final String DISPLAY_NAME = "displayName";
    public static final String GROUP_ID = "groupId";
    public static final String DELTA_TYPE = "deltaType";
    public static final String CONFLICT_TYPE = "conflictType";
    public static final String SPACER = "spacer";
    public static final String ANCESTOR_DIFF_TYPE = "ancestorDiffType";
    
    public static final String MAPPING_URI = "mappingUri";
    public static final String ANCESTOR_MAPPING_URI = "ancestorMappingUri";
    public static final String ANCESTOR_VERSION_URI = "ancestorVersionUri";
    public static final String CONFIGURATION = "configuration";
    public static final String CONTRIBUTORS = "contributors";
    /**
     * The value is resourceLockInfo, not lockInfo, so search by value when tracing this key.
     */
    public static final String LOCK_INFO = "resourceLockInfo";
    public static final String LOCKED_BY_OTHER_USER_RESOURCES =
            "lockedByOtherUserResources";
    /**
     * The value carries a Uri suffix that the constant name lacks.
     */
    public static final String LOCK_HANDLER = "lockHandlerUri";
    
    public static final String ADD_DELTA_MAPPINGS = "addDeltaMappings";
    public static final String DELETE_DELTA_MAPPINGS = "deleteDeltaMappings";
    public static final String CHANGE_DELTA_MAPPINGS = "changeDeltaMappings";
    public static final String COMPARE_PARTICIPANT = "compareParticipant";
    public static final String LOCKED_BY_USER = "lockedByUser";
    
    //contributor info fields
    public static final String COMMITTED_CHANGESET_URI = "committedChangesetUri";
    public static final String CONTRIBUTOR_URI = "contributorUri";
    public static final String CONTRIBUTOR_ID = "contributorId";
    public static final String CONTRIBUTOR_DISPLAY_NAME = "contributorDisplayName";
    public static final String DIFF_COUNTS = "diffCounts";
    public static final String CONFLICT_COUNT = "conflictCount";
    public static final String ADD_COUNT = "addCount";
    public static final String DELETE_COUNT = "deleteCount";
    public static final String MODIFY_COUNT = "modifyCount";
    public static final String RESOURCE_DIFFS = "resourceDiffs";
    
    //compare provider metadata
    public static final String CAN_PROVIDE_WEB_FUNCTIONALITY =
            "canProvideWebFunctionality";
    public static final String COMPARE_WEB_URI = "compareWebUri";
    public static final String MERGE_WEB_URI = "mergeWebUri";
    /**
     * The value is hasSeparateMergeWebUri, which differs from the constant name.
     */
    public static final String HAS_MERGE_WEB_URI = "hasSeparateMergeWebUri";
    public static final String COMPARE_PROVIDER_URI = "compareProviderUri";
    public static final String COMPARE_PROVIDER_ORDERING = "compareProviderOrdering";
    public static final String REQUIRES_EXPLICIT_LOCKING = "requiresExplicitLocking";
    
    //hidden compare provider metadata
    public static final String COMPARE_PROVIDER_NAMESPACE_SUFFIX = "compareProvider";
    public static final String COMPARE_PROVIDER_SERVICE_PROVIDERS = "providers";
    public static final String COMPARE_PROVIDER_SERVICE_RESOURCES = "resources";
    /**
     * This aliases LOCK_RESOURCES, so both names always hold lockResources and change together.
     */
    public static final String COMPARE_PROVIDER_SERVICE_LOCK_RESOURCES =
    		LOCK_RESOURCES;
    public static final String COMPARE_INTERIM_RESULT_URI = "compareInterimResultUri";
    /**
     * The segment already contains a query string, so adding more parameters to a URI built from
     * it needs an ampersand rather than a second question mark.
     */
    public static final String VVC_COMPARE_PROVIDER_WEB_URI_SEGMENT = "vvc-compare?embed=true";
}
