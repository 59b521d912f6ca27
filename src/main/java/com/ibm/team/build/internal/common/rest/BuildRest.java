package com.ibm.team.build.internal.common.rest;

/**
 * This class groups all of the URIs used to access build rest services; these are represented as
 * static members.
 */
public class BuildRest {

	// Immutable template URIs
	// Access to arrays of build definition content
	public static final String URI_DEFINITIONS = "build/definitions"; //$NON-NLS-1$

	// Access to a specific build definition
	public static final String URI_DEFINITION = "build/definition"; //$NON-NLS-1$

	/**
	 * A path segment, not a full URI. Like the other URI_SEGMENT_ constants it has no "build/"
	 * prefix, so it only makes sense appended after a base URI such as URI_DEFINITION. The URI_
	 * constants without SEGMENT in their name begin with "build/" and stand on their own. Keep new
	 * constants to that split so callers can tell which ones are meant to be joined to another.
	 */
	public static final String URI_SEGMENT_REQUEST_CHECK = "requestcheck"; //$NON-NLS-1$

    // Access to arrays of build definition status records
    public static final String URI_DEFINITION_STATUS_RECORDS = "build/definitionstatusrecords"; //$NON-NLS-1$

    // Access to a specific build definition status record
    public static final String URI_DEFINITION_STATUS_RECORD = "build/definitionstatusrecord"; //$NON-NLS-1$

    // Query parameter for a build definition
    public static final String QUERY_PARAM_BUILD_DEFINITION = "definition"; //$NON-NLS-1$

    // Query parameter for a build definition UUID
    public static final String QUERY_PARAM_BUILD_DEFINITION_UUID = "definitionUUID"; //$NON-NLS-1$

	// Access to arrays of build engine definition content
	public static final String URI_ENGINES = "build/engines"; //$NON-NLS-1$

	// Access to a specific build engine
	public static final String URI_ENGINE = "build/engine"; //$NON-NLS-1$

    // Access to arrays of build engine status records
    public static final String URI_ENGINE_STATUS_RECORDS = "build/enginestatusrecords"; //$NON-NLS-1$

    // Segment of engines associated with a definition
    public static final String URI_SEGMENT_SUPPORTING_ENGINES = "supportingengines"; //$NON-NLS-1$

    // Access to a the collection of all build engines in the repo
    public static final String URI_ALL_ENGINES = "build/allBuildEngines"; //$NON-NLS-1$

    // Segment of definitions associated with engine
    public static final String URI_SEGMENT_SUPPORTED_DEFINITIONS = "supporteddefinitions"; //$NON-NLS-1$

    // Access to a specific build engine status record
	public static final String URI_ENGINE_STATUS_RECORD = "build/enginestatusrecord"; //$NON-NLS-1$

	// Access to a specific engine in-progress build record
	public static final String URI_IN_PROGRESS_BUILD = "build/inprogressbuild"; //$NON-NLS-1$

    // Query parameter for a build engine
    public static final String QUERY_PARAM_BUILD_ENGINE_UUID = "engineUUID"; //$NON-NLS-1$

    // The root for all build results
    public static final String URI_RESULTS = "build/results"; //$NON-NLS-1$

    // Access to arrays of build result records
    public static final String URI_RESULT_RECORDS = "build/resultrecords"; //$NON-NLS-1$

    // Access to a single build result
    public static final String URI_RESULT = "build/result"; //$NON-NLS-1$

    // The root for all build pruning policies
    public static final String URI_RESULT_PRUNING_POLICY = "buildResultPruningPolicy"; //$NON-NLS-1$

    // Access to a specific build result record
    public static final String URI_RESULT_RECORD = "build/resultrecord"; //$NON-NLS-1$

    // Access to a specific build result presentation record
    public static final String URI_RESULT_PRESENTATION = "build/resultpresentation"; //$NON-NLS-1$

    /**
     * Access to the build queue. The engine UUID parameter declared after this has the same
     * "engineUUID" text as QUERY_PARAM_BUILD_ENGINE_UUID, yet the two are separate constants.
     * Changing one string does not change the other, and code that builds a URI with one name and
     * reads it with the other would stop agreeing. Edit both together if the parameter name is
     * ever renamed.
     */
    public static final String URI_QUEUE = "build/queue"; //$NON-NLS-1$

    // Engine UUID query parameter for build requests
    public static final String QUERY_PARAM_ENGINE_UUID = "engineUUID"; //$NON-NLS-1$

    // Access to snapshot
    public static final String URI_PREVIOUS_SNAPSHOT = "build/previousSnapshot"; //$NON-NLS-1$

    // URI for contributions
    public static final String URI_SEGMENT_CONTRIBUTIONS = "contributions"; //$NON-NLS-1$

    // URI for links
    public static final String URI_SEGMENT_LINKS = "links"; //$NON-NLS-1$

    // URI for artifacts
    public static final String URI_SEGMENT_ARTIFACTS = "artifacts"; //$NON-NLS-1$

    // URI for logs
    public static final String URI_SEGMENT_LOGS = "logs"; //$NON-NLS-1$

    // URI for a specific contribution
    public static final String URI_SEGMENT_CONTRIBUTION = "contribution"; //$NON-NLS-1$

    // URI for a specific log
    public static final String URI_SEGMENT_LOG = "log"; //$NON-NLS-1$

    // URI for a specific artifact
    public static final String URI_SEGMENT_ARTIFACT = "artifact"; //$NON-NLS-1$

    // URI for a specific link
    public static final String URI_SEGMENT_LINK = "link"; //$NON-NLS-1$

    // Query parameter for a contribution category
    public static final String QUERY_PARAM_CONTRIBUTION_TYPE = "type"; //$NON-NLS-1$

    /**
     * Segment for a single build activity. It pairs with the plural segment below the way "log"
     * pairs with "logs" and "link" with "links": the singular form addresses one item, the plural
     * the whole collection.
     */
    public static final String URI_SEGMENT_ACTIVITY = "activity"; //$NON-NLS-1$

    /**
     * Segment for the collection of build activities. It has the same trailing text as
     * URI_ACTIVITIES but not its "build/" prefix. The segment is appended to another URI, whereas
     * URI_ACTIVITIES is used as a base URI of its own, so the two cannot replace each other.
     */
    public static final String URI_SEGMENT_ACTIVITIES = "activities"; //$NON-NLS-1$

    // Access to arrays of build activity
    public static final String URI_ACTIVITIES = "build/activities"; //$NON-NLS-1$

    // Next queued build for engine
    public static final String URI_NEXT_REQUEST = "build/nextrequest"; //$NON-NLS-1$

    // Access to arrays of build requests
    public static final String URI_REQUESTS = "build/requests"; //$NON-NLS-1$

    // Access to a single build request
    public static final String URI_REQUEST = "build/request"; //$NON-NLS-1$

    // Query parameter for a build engine
    public static final String QUERY_PARAM_BUILD_ENGINE = "engine"; //$NON-NLS-1$

    // Query parameter for personal builds
    public static final String QUERY_PARAM_IS_PERSONAL_BUILD = "isPersonalBuild"; //$NON-NLS-1$

    // URI segment for build state
    public static final String URI_SEGMENT_BUILD_STATE = "buildstate"; //$NON-NLS-1$

    // Base URI for auto compiler results
    public static final String URI_COMPILE = "build/compile"; //$NON-NLS-1$

    // URI segment for result summary
    public static final String URI_SEGMENT_SUMMARY = "summary"; //$NON-NLS-1$

    // URI segment for components
    public static final String URI_SEGMENT_COMPONENTS = "components"; //$NON-NLS-1$

    // URI segment for packages
    public static final String URI_SEGMENT_PACKAGES = "packages"; //$NON-NLS-1$

    // URI segment for children
    public static final String URI_SEGMENT_CHILDREN = "children"; //$NON-NLS-1$

    // URI parameter for component ID
    public static final String QUERY_PARAM_COMPONENT = "component"; //$NON-NLS-1$

    // URI parameters for including successful compiles and warnings
    public static final String QUERY_PARAM_INCLUDE_SUCCESSFUL = "includeSuccessful"; //$NON-NLS-1$
    /**
     * A query parameter of its own, separate from includeSuccessful above it. Each name is set on
     * the request independently, so warnings can be asked for with or without successful compiles.
     * Renaming either string changes the parameter that must be read on the other end.
     */
    public static final String QUERY_PARAM_INCLUDE_WARNINGS = "includeWarnings"; //$NON-NLS-1$

    // Base URI for junit results
    public static final String URI_JUNIT = "build/junit"; //$NON-NLS-1$

    // URI segment for junit testsuites
    public static final String URI_SEGMENT_TEST_SUITES = "testsuites"; //$NON-NLS-1$

    // URI segment for junit test classes
    public static final String URI_SEGMENT_TEST_CLASSES = "testclasses"; //$NON-NLS-1$

    // URI segment for junit test cases
    public static final String URI_SEGMENT_TEST_CASES = "testcases"; //$NON-NLS-1$

    // URI segment for junit test case error details
    public static final String URI_SEGMENT_ERROR_DATA = "errordata"; //$NON-NLS-1$

    // URI segment for junit test case warning details
    public static final String URI_SEGMENT_WARNING_DATA = "warningdata"; //$NON-NLS-1$

    // URI segment for junit test case failure details
    public static final String URI_SEGMENT_FAILURE_DATA = "failuredata"; //$NON-NLS-1$

    // Base URI for incoming changes
    public static final String URI_INCOMING_CHANGES = "build/incomingchanges"; //$NON-NLS-1$

    // URI parameter for workspace UUID
    public static final String QUERY_PARAM_WORKSPACE_UUID = "workspaceUUID"; //$NON-NLS-1$

    // URI parameter for team area UUID
    public static final String QUERY_PARAM_TEAM_AREA_UUID = "teamAreaUUID"; //$NON-NLS-1$

    // URI parameter for project area UUID
    public static final String QUERY_PARAM_PROJECT_AREA_UUID = "projectAreaUUID"; //$NON-NLS-1$

    // Include child team areas
    public static final String QUERY_PARAM_INCLUDE_CHILD_TEAM_AREAS = "includeChildTeamAreas"; //$NON-NLS-1$

    // URI parameters for max results to return
    public static final String QUERY_PARAM_MAX = "max"; //$NON-NLS-1$

    // Query parameter for a UUID
    public static final String QUERY_PARAM_UUID = "uuid"; //$NON-NLS-1$

    // Query parameter for a profile
    public static final String QUERY_PARAM_PROFILE = "profile"; //$NON-NLS-1$

    // Query parameter for use transaction
    public static final String QUERY_PARAM_USE_TRANSACTION = "useTransaction"; //$NON-NLS-1$

    // Query parameter for a rendering
    public static final String QUERY_PARAM_RENDERING = "rendering"; //$NON-NLS-1$

    // Query parameter for user id
    public static final String QUERY_PARAM_USER_ID = "userId"; //$NON-NLS-1$
}
