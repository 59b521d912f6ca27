package com.ibm.team.rmm.client.common;

/**
 * Constants, definitions and configuration used by the editing session service
 */
public class IEditingSessionConstants {
	
	// general EditingService constants 
	public static final String SERVICE = "editingsessions";
	
    /**
     * Ends in "/" so that each property is the namespace plus a local name. For example,
     * STATE_PROPERTY becomes this namespace followed by "state". Changing this value changes every
     * property URI built from it.
     */
    public static final String RMPS_XML_NAMESPACE = "http://galbenia.net/xmlns/rmps/editingsession/1.0/";
	/**
	 * The standard RDF type predicate, where TYPE_PROPERTY is the matching object value.
	 */
	public static final String RDF_PROPERTY_TYPE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#type";

	/**
	 * Used to suffix the resource URI and create the storage being used to
	 * store the sandboxed resources.
	 */
	public final static String SANDBOX_STORAGE_AREA_SUFFIX = ".sandbox";

	// Constants used by Fragmenters and implemented by EditingSession
	/** Editing Session Type value */
	public static final String TYPE = "EditingSession";
	/** Editing Session Type property */
	public static final String TYPE_PROPERTY = RMPS_XML_NAMESPACE + TYPE;

	/** Editing Session state value */
	public static final String STATE = "state"; 
	/** Editing Session state property */
	public static final String STATE_PROPERTY = RMPS_XML_NAMESPACE + STATE;

	/** Editing Session description value */
	public static final String COMMENT = "comment";
	/** Editing Session description property */
	public static final String DESCRIPTION_PROPERTY = RMPS_XML_NAMESPACE + COMMENT;
	
	/** Editing Session stream URI value */
	public static final String STREAM_URI = "streamUri"; 
	/** Editing Session stream URI property */
	public static final String STREAM_URI_PROPERTY = RMPS_XML_NAMESPACE + STREAM_URI;

	/** Editing Session Project URI value */
	public static final String PROJECT_URI = "projectUri";
	/** Editing Session Project URI property */
	public static final String PROJECT_URI_PROPERTY = RMPS_XML_NAMESPACE + PROJECT_URI;

	/** Editing Session JFS Change URI value */
	public static final String JFS_CHANGE_URI = "jfsChangeUri";
	/** Editing Session JFS Change URI property */
	public static final String JFS_CHANGE_URI_PROPERTY = RMPS_XML_NAMESPACE + JFS_CHANGE_URI;

	/** Editing Session Owning User URI value */
	public static final String OWNING_USER_URI = "owningUserUri"; 
	/** Editing Session Owning User URI property */
	public static final String OWNING_USER_URI_PROPERTY = RMPS_XML_NAMESPACE + OWNING_USER_URI;

	/** Editing Session Resource Action value */
	public static final String RESOURCE_ACTION = "resourceAction";
	/** Editing Session Resource Action property */
	public static final String RESOURCE_ACTION_PROPERTY = RMPS_XML_NAMESPACE + RESOURCE_ACTION;
	
	/** Editing Session Sand Box Impl value */
	public static final String SANDBOX_IMPL = "sandboxImpl"; 
	/** Editing Session Sand Box Impl property */
	public static final String SANDBOX_IMPL_PROPERTY = RMPS_XML_NAMESPACE + SANDBOX_IMPL;
		
	/** Editing Session Transaction value */
	public static final String TRANSACTION = "transaction";
	/** Editing Session Transaction property */
	public static final String TRANSACTION_PROPERTY = RMPS_XML_NAMESPACE + TRANSACTION;
	
	/** Editing Session VVC Configuration value */
	public static final String VVC_CONFIGURATION = "vvcConfiguration";
	/** Editing Session VVC Configuration property */
	public static final String VVC_CONFIGURATION_PROPERTY = RMPS_XML_NAMESPACE + VVC_CONFIGURATION;

	/** Editing Session VVC Changeset value */
	public static final String VVC_CHANGESET = "vvcChangeset";
	/** Editing Session VVC Changeset property */
	public static final String VVC_CHANGESET_PROPERTY = RMPS_XML_NAMESPACE + VVC_CHANGESET;
	
	/** Editing Session Pending Work Item URI's */
	public static final String PENDING_WORKITEM = "pendingWorkItem"; 
	/** Editing Session Pending Work Item  URI's */
	public static final String PENDING_WORKITEMS_PROPERTY = RMPS_XML_NAMESPACE + PENDING_WORKITEM;
	
	/** Editing Session Query Scope Resource URI */
	public static final String QUERY_SCOPE_RESOURCE_URI = "queryScopeResource";
	/** Editing Session Query Scope Resource URI property */
	public static final String QUERY_SCOPE_RESOURCE_URI_PROPERTY = RMPS_XML_NAMESPACE + QUERY_SCOPE_RESOURCE_URI;
	
	/** Editing Session Indexable flag */
	public static final String INDEXABLE = "indexable";
	/** Editing Session Indexable flag */
	public static final String INDEXABLE_PROPERTY = RMPS_XML_NAMESPACE + INDEXABLE;

	/** Editing Session Locking flag */
	public static final String LOCKING = "locking";
	/** Editing Session Locking flag */
	public static final String LOCKING_PROPERTY = RMPS_XML_NAMESPACE + LOCKING;

	/** Editing Session Supress VVC Change Set Configuration flag */
	public static final String SUPRESS_VVC_CHANGE_SET_CONFIGURATION = "supressChangeSetConfiguration";
	/** Editing Session Supress VVC Change Set Configuration flag */
	public static final String SUPRESS_VVC_CHANGE_SET_CONFIGURATION_PROPERTY = RMPS_XML_NAMESPACE + SUPRESS_VVC_CHANGE_SET_CONFIGURATION;

	/** Editing Session No Permission Checks flag */
	public static final String NO_PERMISSION_CHECKS = "noPermissionChecks";
	/** Editing Session No Permission Checks flag */
	public static final String NO_PERMISSION_CHECKS_PROPERTY = RMPS_XML_NAMESPACE + NO_PERMISSION_CHECKS;

	/** Editing Session last modified timestamp */
	public static final String MODIFIED_TIME = "modifiedTime";
	/** Editing Session last modified timestamp */
	public static final String MODIFIED_TIME_PROPERTY = RMPS_XML_NAMESPACE + MODIFIED_TIME;

	/** Editing Session created timestamp */
	public static final String CREATED_TIME = "createdTime";
	/** Editing Session created timestamp */
	public static final String CREATED_TIME_PROPERTY = RMPS_XML_NAMESPACE + CREATED_TIME;


	/** Resource UID value */
	public final static String RESOURCE_ID = "id"; 
	/** Resource UID property */
	public final static String RESOURCE_ID_PROPERTY = RMPS_XML_NAMESPACE + RESOURCE_ID; 

	/** Resource Version value */
	public final static String VERSION_ID = "versionId";
	/** Resource Version property */
	public final static String VERSION_ID_PROPERTY = RMPS_XML_NAMESPACE + VERSION_ID;

	/** Resource Storage Area value */
	public final static String RESOURCE_STORAGE_AREA = "storageArea";
	/** Resource Storage Area property */
	public final static String RESOURCE_STORAGE_AREA_PROPERTY = RMPS_XML_NAMESPACE + RESOURCE_STORAGE_AREA;
	
	/** Resource Action value */
	public final static String ACTION = "action"; 
	/** Resource Action property */
	public final static String ACTION_PROPERTY = RMPS_XML_NAMESPACE + ACTION;

	/** Content Type value */
	public static final String CONTENT_TYPE = "contentType";
	/** Content Type property */
	public static final String CONTENT_TYPE_PROPERTY = RMPS_XML_NAMESPACE + CONTENT_TYPE;

	/** SCM Revision value */
	public static final String REVISION = "revision";
	/** SCM Revision property */
	public static final String REVISION_PROPERTY = RMPS_XML_NAMESPACE + REVISION;

	/** New resource value */
	public static final String NEW_RESOURCE_FLAG = "newResource"; 
	/** New resource property */
	public static final String NEW_RESOURCE_FLAG_PROPERTY = RMPS_XML_NAMESPACE + NEW_RESOURCE_FLAG;

	// old style constants
	/** List item value */
	public final static String LIST_ITEM = "editingSession"; 
	/** List item property */
	public final static String LIST_ITEM_PROPERTY = RMPS_XML_NAMESPACE + LIST_ITEM;

	//Constants used by Fragmenters and possibly implemented by EditingSession
	/** Parent URI value */
	public static final String PARENT_URI_HEADER = "RmpsParentUri"; 
	/** Application ID value */
	public static final String APPLICATION_ID_HEADER = "RmpsEditingSessionApplicationId";
	/** Content Type value */
	public static final String CONTENT_TYPE_HEADER = "RmpsEditingSessionContentType";
	/** Project Area value */
	public static final String PROJECT_AREA_HEADER = "RmpsEditingSessionProjectArea";
	/** Modified By Fragmenter value */	
	public static final String MODIFIED_BY_FRAGMENTER_HEADER = "RmpsEditingSessionModifiedByFragmenter";
	/** New ID value */
	public static final String NEW_ID_HEADER = "RmpsEditingSessionModelResourceId";

	// Constants used by Fragmenters and EditingSession
	public static final String PROJECT_AREA_REQUEST_PARAM = "project";
	/**
	 * Same string as IStreamConstants.STREAM_PROJECT_ID_REQUEST_PARAM.
	 */
	public static final String PROJECT_ID_REQUEST_PARAM = "projectId";
	/**
	 * Same string as the STREAM_URI value above. It is a request parameter name, not the property
	 * URI.
	 */
	public static final String STREAM_URI_REQUEST_PARAM = "streamUri";
	public static final String CREATE_AND_ACTION_PARAM = "createAndAction";
	
	/**
	 * The value is one of the three strings below.
	 */
	public static final String KIND_REQUEST_PARAM = "kind";
	/**
	 * These two values equal the INDEXABLE and LOCKING local names above.
	 */
	public static final String KIND_REQUEST_PARAM_VALUE_INDEXABLE = "indexable";
	public static final String KIND_REQUEST_PARAM_VALUE_LOCKING = "locking";
	/**
	 * This string differs from SUPRESS_VVC_CHANGE_SET_CONFIGURATION
	 * ("supressChangeSetConfiguration"), and the two are not interchangeable.
	 */
	public static final String KIND_REQUEST_PARAM_VALUE_SUPPRESS_VVC_CHANGESET = "suppressVvcChangeset";
	
	/**
	 * Project name constant for the history project.
	 */
	public static final String HISTORY = "history"; 

	// Query constants
	/**
	 * The user in a query
	 */
	public static final String QUERY_USER = "user";
	/**
	 * Value indicate all users
	 */
	public static final String QUERY_USER_ALL = "all";

	/**
	 * state in a query
	 */
	public static final String QUERY_STATE = "state";
	/**
	 * Uncommitted state
	 */
	public static final String QUERY_STATE_UNCOMMITTED = "PENDING";
	/**
	 * Committed state
	 */
	public static final String QUERY_STATE_COMMITTED = "COMMITTED";
	/**
	 * Value indicate all states
	 */
	public static final String QUERY_STATE_ALL = "all";
	/**
	 * used to query for all edited resources in a jfs
	 */
	public static final String JFS_REVISION_PARAM = "revision=";

	// Result info for queries
	/**
	 * Value used for the resource URI in the query output 
	 */
	public static final String QUERY_RESULT_URI = "uri";
	/**
	 * Value used for the state in the query output 
	 */
	public static final String QUERY_RESULT_STATE = "state";
	/**
	 * Value used for the comment in the query output 
	 */
	public static final String QUERY_RESULT_COMMENT = "comment";
	/**
	 * Value used for the revision in the query output 
	 */
	public static final String QUERY_RESULT_REVISION = "revision";
	/**
	 * Value used for the JFS change URI in the query output
	 */
	public static final String QUERY_RESULT_JFS_CHANGE_URI = "jfsChangeUri";
	/**
	 * Value used for the contributor in the query output 
	 */
	public static final String QUERY_RESULT_CONTRIBUTOR = "contributor";

	/**
	 * Value used for the modification time in the query output 
	 */
	public static final String QUERY_RESULT_MODIFIED = "modified";
	
	/** The name of the field used to specify the ID of the action to perform. */
	public final static String ACTION_FIELD = "action"; 
	/** The name of the field used to specify a parameter of an action */
	public final static String ACTION_VALUE = "value";
	/** An indication to the editing session to activate, that is create a sandbox */
	public final static String ACTION_ACTIVATE = "activate"; 
	/** An action to reserve or lock resources for editing */
	public final static String ACTION_LOCK = "lock"; 
	/** An action to cancel the reservation/lock of a resource */
	public final static String ACTION_UNLOCK = "unlock"; 
	/** An action for a resource/editing session to commit all changed resources */
	public final static String ACTION_COMMIT = "commit"; 
	/** An action for a folder editing session to add a resource to the folder */
	public final static String ACTION_ADD_TO_FOLDER = "addToFolder"; 
	/** An action for a folder editing session to remove a resource from the folder */
	public final static String ACTION_REMOVE_FROM_FOLDER = "removeFromFolder"; 
	/** An action for all fragmenters to generate a new unique identifier for the resource being created */
	public final static String ACTION_GENERATE_URI = "generateUri"; 
	/** An action to set the description for a resource */
	public final static String ACTION_SET_DESCRIPTION = "setDescription"; 
	/** An action to add a pending work item */
	public final static String ACTION_ADD_PENDINGWORKITEM = "addPendingWorkItem"; 
	/** An indication to the editing session whether or not to activate, that is reserve or create a sandbox */
	public final static String ACTION_RESOURCE_STATE = "resourceState"; 

	/** The name of the field used to in actions to specify the URI of the resource being manipulated */
	public final static String RESOURCE_URI_FIELD = "resourceUri";
	
	/** The name of the field used in actions to specify the URI of the folder being manipulated */
	public final static String FOLDER_URI_FIELD = "folderUri";

}
