package com.ibm.team.scm.web.client.internal;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceRequest;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.TeamServerClient;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.CALMFoundationClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.BaselineSearchResultDTO;
import com.ibm.team.scm.web.dtos.BaselineSet;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.ChangeSetSearchResultDTO;
import com.ibm.team.scm.web.dtos.CheckInStatePlusDTO;
import com.ibm.team.scm.web.dtos.Component;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.dtos.ComponentSearchResultDTO;
import com.ibm.team.scm.web.dtos.HistoryPlusDTO;
import com.ibm.team.scm.web.dtos.InitTestDTO;
import com.ibm.team.scm.web.dtos.SnapshotDTO;
import com.ibm.team.scm.web.dtos.SnapshotSearchResultDTO;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.dtos.WorkspaceListDTO;
import com.ibm.team.scm.web.dtos.WorkspaceSearchResultDTO;
import com.ibm.team.scm.web.oslcScm.JazzScmChange;

/**
 * This class is intended to encapsulate the REST payload formats for SCM REST
 * services
 */

public class ScmClient extends DojoObject {

	
	/**
	 * The endpoint of the Scm Rest Service v1
	 */
	public final static String SERVICE_URI = "com.ibm.team.scm.common.internal.rest.IScmRestService";

	/**
	 * The endpoint of the Scm Rest Service v2
	 */
	public final static String SERVICE_URI_2 = "com.ibm.team.scm.common.internal.rest.IScmRestService2";

	/**
	 * The endpoint of the filesystem Rest Service v1
	 */
	public final static String FILESYSTEM_SERVICE_URI = "com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService";

	/**
	 * The endpoint of the filesystem Rest Service v2
	 */
	public static final String FILESYSTEM_SERVICE_URI_2 = "com.ibm.team.filesystem.common.internal.rest.IFilesystemRestService2";

	/**
	 * The Filesystem work item rest service
	 */
	public static final String FILESYSTEM_WORKITEM_SERVICE_URI = "com.ibm.team.filesystem.common.workitems.internal.rest.IFilesystemWorkItemRestService";

	/**
	 * The itemOid prefix of workspaces
	 */
	public final static String WORKSPACE_PREFIX = "itemOid/com.ibm.team.scm.Workspace/";

	/**
	 * The itemOid prefix of components
	 */
	public final static String COMPONENT_PREFIX = "itemOid/com.ibm.team.scm.Component/";

	/**
	 * Match against a string exactly
	 */
	public final static String MATCH_KIND_EXACT = "exact";

	/**
	 * Match against a string partially
	 */
	public final static String MATCH_KIND_PARTIAL = "partial";

	/**
	 * Match against a string partially ignoring case
	 */
	public final static String MATCH_KIND_PARTIAL_IGNORECASE = "partial ignorecase";

	/**
	 * The value to use when searching for streams/workspaces by the type of
	 * their owner.
	 */
	public final static String OWNER_ITEMTYPE_PROJECTAREA = "ProjectArea";

	/**
	 * The value to use when searching for streams/workspaces by the type of
	 * their owner.
	 */
	public final static String OWNER_ITEMTYPE_TEAMAREA = "TeamArea";

	/**
	 * The namespace to use when searching for streams/workspaces by the type of
	 * their owner.
	 */
	public final static String OWNER_PROCESSAREA_NAMESPACE = "com.ibm.team.process";

	// The messages for this web application
	private static Messages messages = utilNative.messages;

	// Lock operations
	public static final String OPERATION_ACQUIRE = "acquire";
	public static final String OPERATION_RELEASE = "release";
	public static final String OPERATION_ACQUIRE_SUBTREE = "acquire_subtree";
	public static final String OPERATION_RELEASE_SUBTREE = "release_subtree";

	public static final class ParmsGetWorkspaces implements IParameterWrapper {
		public String ownerItemId;
		public String projectAreaItemId;
	}

	/**
	 * gets the workspace list for the given owner or project area
	 * 
	 * @param responseHandler
	 * @param args
	 */
	public static void getWorkspaces(
			ServiceResponseHandler<WorkspaceListDTO> responseHandler,
			ParmsGetWorkspaces args) {
		
		// The owner and project area ids in args are sent as request parameters; the path names
		// only the DTO type.
		ScmClientNative._getResource(responseHandler, "virtualPath/"
				+ "com.ibm.team.scm.rest.dto.WorkspaceListDTO", args);
	}

	public static final class ParmsGetComponents implements IParameterWrapper {

		public String ownerItemId;
	}

	/*
	 * gets the components of the owner
	 */
	public static void getComponents(
			ServiceResponseHandler<Component[]> responseHandler,
			ParmsGetComponents args) {
		ScmClientNative._invokeScmService(responseHandler, "getComponents", args);

	}

	public static final class ParmsGetWorkspace implements IParameterWrapper {
		public String workspaceItemId;
	}

	/*
	 * gets the workspace with the given item id
	 */
	public static void getWorkspace(
			ServiceResponseHandler<WorkspaceDTO> responseHandler,
			ParmsGetWorkspace args) {
		
		// The id goes into the path and no parameters are sent, unlike getWorkspaces, which sends
		// its args as parameters. The id is appended without encoding.
		ScmClientNative._getResource(responseHandler,
				"virtualPath/com.ibm.team.scm.rest.dto.WorkspaceDTO/"
						+ args.workspaceItemId, null);
	}

	public static final class ParmsGetSnapshot implements IParameterWrapper {
		public String snapshotItemId;
	}

	/*
	 * gets the snapshot for the baselineSet uuid
	 */
	public static void getSnapshot(
			ServiceResponseHandler<SnapshotDTO> responseHandler,
			ParmsGetSnapshot args) {
		ScmClientNative._invokeScmService2(responseHandler, "getSnapshot", args);

	}

	public static class ParmsCreateConfigurationPath {

		/*
		 * one of com.ibm.team.scm.Workspace, com.ibm.team.scm.BaselineSet
		 * or com.ibm.team.scm.Baseline
		 */
		public String contextItemType;
		public String contextItemId; // optional
		/**
		 * optional item id of a workspace, added as a workspaceId segment
		 */
		public String workspaceItemId;
		public String snapshotItemId;
		public String baselineItemId;
		public String componentItemId;
	}
	

	/**
	 * Encodes a configuration in a virtual path.
	 * 
	 * The path starts with optional workspace and baseline segments,
	 * followed by the context item if one is given.
	 * If a component is specified, it is added as a named path segment.
	 */
	public static String createConfigurationPath(ParmsCreateConfigurationPath args) {

		// Starts empty, so "" is returned when none of the ids is set.
		String result = "";

		// Only the workspace id is tested with util.hasValue. The ids below are tested only
		// against null.
		if ( util.hasValue(args.workspaceItemId) ) {
			result += "workspaceId/" + args.workspaceItemId;
		}
		/** snapshots and baselines both use the baselineId segment */
		if ( args.snapshotItemId != null ) {
			result += "baselineId/" + args.snapshotItemId;
		}
		if ( args.baselineItemId != null ) {
			result += "baselineId/" + args.baselineItemId;
		}
		// The context id follows the segment label for its type. For a type other than the three
		// listed, the id is appended with no label.
		if ( args.contextItemId != null ){
			if ( args.contextItemType == "com.ibm.team.scm.Workspace" ){
				result += "workspaceId/";
			}
			if ( args.contextItemType == "com.ibm.team.scm.BaselineSet" ){
				result += "baselineId/";
			}
			if ( args.contextItemType == "com.ibm.team.scm.Baseline" ){
				result += "baselineId/";
			}
			result += args.contextItemId;
		}
		
		if( args.componentItemId != null ){
			// The slash is added only when some segment precedes the component. Component C alone
			// gives "componentId/C"; workspace W with component C gives
			// "workspaceId/W/componentId/C".
			if ( result != "") {
				result += "/";
			}
			result += "componentId/" + args.componentItemId;
		}

		return result;

	}
	
	public static class ParmsCreateChangeSetPath extends ParmsCreateConfigurationPath {
		/**
		 * unencoded itemOid of the ChangeSet
		 */
		public String changeSetItemId;  
	}
	
	/**
	 * Creates a change set path: the configuration path, if any, followed by
	 * a changeSetId segment.
	 */
	public static String createChangeSetPath(ParmsCreateChangeSetPath args) {

		String path = ScmClient.createConfigurationPath(args);
		String changeSetIdPath =  "changeSetId/" + args.changeSetItemId ;
		String result;
		// Joined with '/' only when a configuration path exists. "workspaceId/W" with change set S
		// gives "workspaceId/W/changeSetId/S"; with no configuration the result is
		// "changeSetId/S".
		if (util.hasValue(path) && (path.length() > 0)) {
			result= path + '/' + changeSetIdPath;
		}
		else {
			result = changeSetIdPath;
		}

		return result;
	}
	
	/**
	 * an args object to create change paths
	 */
	public static class ParmsCreateChangePath extends  ParmsCreateChangeSetPath{		

		public String versionableItemType;
		/**
		 * unencoded itemOid of the metadata or versionable change
		 */
		public String versionableItemId;			
	}


	public static String createChangePath(ParmsCreateChangePath args) {
		
		// The result is a relative URL: "../" resolves one level above the base it is used
		// against, then into oslc-scm.
		String result =  "../oslc-scm/" + createChangeSetPath(args);
		String locationSegments = ScmClient.itemInfoToLocationSegments(args.versionableItemType, args.versionableItemId, null);
		// locationSegments comes back already encoded from itemInfoToLocationSegments and is
		// encoded once more here, so a '/' inside it reaches the URL as %252F. When the
		// versionable type or id is missing, the location is empty and the path ends in "/id/".
		result += "/id/" +  BrowserEnvironment.encodeURIComponent(locationSegments) ;		
		return result;
	}
	
	/**
	 * an args object to create versionable paths
	 */
	public static class ParmsCreateVersionablePath extends  ParmsCreateConfigurationPath{		

		/**
		 * optional path of the versionable
		 */
		public String path;
	

		/**
		 * optional: encoded location path segments
		 */
		public String location;

		public String itemType;
		/**
		 * unencoded itemOid of a versionable
		 */
		public String itemId;
		public String itemState;
	}
	
	/**
	 * Creates a versionable path from the configuration path followed by
	 * either the given path or the location segments of the item.
	 * 
	 * @param args
	 *            the path arguments
	 * 
	 * @return the versionable path
	 */
	public static String createVersionablePath(ParmsCreateVersionablePath args) {
		String versionablePath = null;
		String configurationPath = ScmClient.createConfigurationPath(args);
		String location = null;
		if ( args.location != null ){
			location = args.location;
		}
		location = itemInfoToLocationSegments ( args.itemType, args.itemId, args.itemState );
		// Without a configuration path, args.path is never used and only the "id/" form can be
		// built.
		if ( util.hasValue ( configurationPath ) ) {
			if ( util.hasValue ( args.path ) ) {				
				// args.path is appended directly after "path" with no separator, so it must begin
				// with '/'. Configuration "workspaceId/W" with path "/src/a.txt" gives
				// "workspaceId/W/path/src/a.txt". A given path takes precedence over the item
				// location.
				versionablePath = JSStrings.substitute("${0}/path${1}" , new String[] {configurationPath, args.path } );
			} else{
				
				if ( util.hasValue(location) ) {					
					versionablePath = JSStrings.substitute("${0}/id/${1}" , new String[] {configurationPath, location } );
				} else {
					// Neither a path nor a location is available, so the configuration path alone
					// addresses the item.
					versionablePath = configurationPath;
				}
			}
		} else { 
			if (  location != null ) {
				versionablePath = JSStrings.substitute( "id/${0}", new String[]{location} );
			}
		}
		return versionablePath; 	
	}

	/**
	 * formats an encoded segment for an item of the form itemOid/typeId/uuid[/state_uuid]
	 * 
	 * @returns the encoded location for the item, empty if type or id is missing
	 */
	public static String itemInfoToLocationSegments( String itemType, String itemId, String stateId ) {
		String result = "";
		if ( itemType != null && itemId != null ){
			result = JSStrings.substitute("itemOid/${0}/${1}" , new String[] { itemType, itemId } );
			if ( stateId != null ) {
				result += "/" + stateId;
			}
			result = BrowserEnvironment.encodeURIComponent ( result ) ;
		}
		return result;
	}
	/**
	 * gets the versionable at the given path, encoding each path segment
	 * @param responseHandler
	 * @param versionablePath
	 */
	public static void getVersionablePlus(
			ServiceResponseHandler<VersionablePlusDTO> responseHandler,
			String versionablePath ) {
				
		// Splitting on '/' and encoding each piece keeps the separators literal and escapes
		// everything else. Empty pieces are dropped, so doubled or leading slashes vanish and the
		// result always ends in exactly one '/'. For example, "workspaceId/W//path/a b" becomes
		// "workspaceId/W/path/a%20b/". A piece that already holds escapes is encoded a second
		// time.
		String[] pathArray = JSStrings.split ( versionablePath, "/" ); 
		
		String path = "";
		// encode each non-empty segment
		for ( int i = 0; i<pathArray.length; i++ ) {
			if (pathArray[i].length() > 0 ) {
				path += BrowserEnvironment.encodeURIComponent(pathArray[i]) + "/";
			}
		}

		ScmClientNative._getResource(responseHandler,
				"virtualPath/" + "com.ibm.team.scm.rest2.dto.VersionablePlusDTO/"
				+ path, null);
	}

	public static final class ParmsGetHistoryPlus implements IParameterWrapper {
		public String path;
		public String last;
		public String first;
		public String n;
	}		
	/**
	 *  gets the history of the versionable at the given path
	 * 
	 * @param responseHandler
	 */
	public static void getHistoryPlus(
			ServiceResponseHandler<HistoryPlusDTO> responseHandler,
			String path, ParmsGetHistoryPlus args) {
		// Both checks are needed because a JavaScript caller that omits the argument passes
		// undefined, which is distinct from null.
		if (args == Undefined.VALUE()) {
			args = new ParmsGetHistoryPlus();
		}
		if(args == null) {
			args = new ParmsGetHistoryPlus();
		}
		// This writes into the caller's object, so a reused args instance keeps the last path set
		// here.
		args.path = path;
		
		ScmClientNative._invokeScmService2(responseHandler, "getHistoryPlus", args);
	}
	
	public static final class ParmsCreateChangeSetForStream implements
			IParameterWrapper {
		public String streamId;
		public String componentId;
		public String changeSetComment;

		/*
		 * The arrays below are parallel, one entry per change, and must be
		 * kept in sync.
		 */
		public String[] instruction;
		public String[] versionableItemId;
		public String[] versionableItemType;
		public String[] versionableNamespace;
		public String[] parentId;
		public String[] nameInParent;
		public String[] contentHashId;
		public boolean[] isExecutable;
		public long[] timestamp;
		public String[] previousOwnerItemId;
		public String[] previousOwnerStateId;
		public String[] contentType;

		public int[] delimiter;

		public String[] encoding;
		public long[] contentLength;
		public long[] delimiterCount;
	}
	
	/**
	 * Creates a change set in the stream on the server
	 */
	public static void postCreateChangeSetForStream(
			ServiceResponseHandler<String> responseHandler,
			ParmsCreateChangeSetForStream args) {
		
		ScmClientNative._invokeFilesystemService2(responseHandler,
				"postCreateChangeSetForStream", args);
	}

	public static final class AssertLicenseParms {
		
		public String id;
	}

	/**
	 * Asserts the license for read access through the web UI
	 */
	public static void postAssertWebUiReadAccess(
			ServiceResponseHandler<String> responseHandler) {
	
		// The license id is sent through CALMFoundationClient's own parameter type, and the
		// response goes straight to responseHandler.
		CALMFoundationClient.PostAssertLicenseParms parms = new CALMFoundationClient.PostAssertLicenseParms (); 
		parms.id = "com.ibm.team.scm.readaccess.webUi";
		CALMFoundationClient.getAssertLicense(responseHandler, parms);
	}

	/**
	 * arguments for a deliver request
	 */
	public static final class ParmsDeliver implements IParameterWrapper {
		public String streamId;

		/**
		 * uuids of changesets to be delivered
		 */
		public String[] changeSetIds;

		/**
		 * true if we shall unlock all affected items
		 */
		public boolean unlockAllAffectedItems;
	}
	/**
	 * Delivers the change sets to the stream
	 */
	public static void postDeliver(
			ServiceResponseHandler responseHandler, ParmsDeliver args) {
		
		ScmClientNative._invokeFilesystemService2(responseHandler, "postDeliver", args);
	}
	
	/**
	 * arguments for a lock update request; the arrays are parallel, one entry
	 * per item
	 */
	public static final class ParmsPostLocks implements IParameterWrapper {

		public String[] operation;
		/**
		 * The enclosing stream being the context of the request
		 */
		public String[] streamId;
		/**
		 * The component being the context of the request
		 */
		public String[] componentId;
		/**
		 * The fs namespace for the versionable
		 */
		public String[] versionableNamespace;
		/**
		 * The fs itemType for the versionable
		 */
		public String[] versionableItemType;
		/**
		 * The item id of the versionable
		 */
		public String[] versionableItemId;
			}

	/**
	 * updates locks
	 * 
	 * @param responseHandler
	 * @param args
	 */
	public static void postUpdateLocks(
			ServiceResponseHandler responseHandler, ParmsPostLocks args ) {
		
		ScmClientNative._invokeScmService2(responseHandler, "postUpdateLocks", args);
	}

	/**
	 * arguments to link a change set to change requests
	 */
	public static final class ParmsAddChangeRequests implements IParameterWrapper {

		/**
		 * the item id of the change set.
		 */
		public String changeSetItemId;

		/**
		 * the item id of the context workspace
		 */
		public String workspaceItemId;

		public String[] targetOslcResourceUris;
		public String[] targetLabels;
		public String[] targetRepoIds;
		public String[] targetRepositoryURIs;
	}

	/**
	 * adds change request links to the change set
	 * 
	 * @param responseHandler
	 * @param parms
	 *            the parms
	 */
	public static void postAddChangeRequests(
			ServiceResponseHandler responseHandler, ParmsAddChangeRequests parms ) {
		
		ScmClientNative._invokeScmService2(
				responseHandler,
				"postAddChangeRequests",
				parms);
	}
	
	/**
	 * arguments to link a change set to work items
	 */
	public static class ParmsAddLinks implements IParameterWrapper {
		public String workspaceItemId;
		public String changeSetItemId;
		public String[] workItemIds;
	}
	/**
	 * Links work items to the change set
	 */
	public static void postAddLinks(
			ServiceResponseHandler responseHandler, ScmClient.ParmsAddLinks  args) {
		
		ScmClientNative._invokeFilesystemWorkItemService(responseHandler, "postAddLinks", args);
	}

	/**
	 * gets a change, passing the known text content types as a constraint
	 * 
	 * @param responseHandler
	 * @param changePath
	 *            the path of the change
	 * @param propertiesQuery
	 *            query string appended to the request
	 */
	public static void getChange(
			ServiceResponseHandler<JazzScmChange> responseHandler,
			String changePath, String propertiesQuery) {
		JSMap<Object> knownContentTypeDescriptors = new JSMap<Object>();
		
		knownContentTypeDescriptors.put("jazz_scm:knownTextContentTypePrefixes",
				util.KnownTextContentTypePrefixes);
		knownContentTypeDescriptors.put("jazz_scm:knownTextContentTypeStrings",
				util.KnownTextContentTypeStrings);

		// The second argument turns off pretty printing, which keeps the JSON on one line for the
		// query string.
		String constraints = dojo.toJson(knownContentTypeDescriptors, false);
		String path = changePath;
		// A '?' is added here, so changePath must not already carry a query string. The where
		// clause is the JSON of the two known text content type lists, and propertiesQuery always
		// follows an '&'.
		String queryString = "?jazz_scm:where=" + constraints + "&"
				+ propertiesQuery;
		path += queryString;
		ScmClientNative._getResource(responseHandler, path, null);
	}

	/**
	 * arguments for a change set request
	 */
	public static final class ParmsGetChangeSetPlus implements IParameterWrapper {
		/**
		 * unencoded changeset path
		 */
		public String changeSetPath;
		
		public String[] knownTextContentTypePrefixes;
		public String[] knownTextContentTypeStrings;
		public int maxChanges;
	}
	
	/**
	 * gets the change set at the given path with its changes
	 * 
	 * @param responseHandler
	 * @param changeSetPath
	 *            the path of the change set
	 * 
	 * @param maxFilesNeeded
	 *            the maximum number of changes to return
	 */
	public static void getChangeSetPlus(
			ServiceResponseHandler<ChangeSetPlusDTO> responseHandler,
			String changeSetPath, int maxFilesNeeded) {
		
		ScmClient.ParmsGetChangeSetPlus parm = computeGetChangeSetPlusParm();
		parm.maxChanges = maxFilesNeeded;
		parm.changeSetPath = changeSetPath;
		
		ScmClientNative._invokeFilesystemService2(responseHandler,"getChangeSetPlus", parm);
	}
	/**
	 * A fresh parm is built on every call, so setting maxChanges and changeSetPath never affects
	 * another request's parm.
	 */
	public static ParmsGetChangeSetPlus computeGetChangeSetPlusParm() {
		ScmClient.ParmsGetChangeSetPlus parms = new ParmsGetChangeSetPlus();
		// The parm holds the util arrays themselves, not copies, so a change made through either
		// one is seen by both.
		parms.knownTextContentTypePrefixes = util.KnownTextContentTypePrefixes;
		parms.knownTextContentTypeStrings = util.KnownTextContentTypeStrings;
		
		return parms;
	}
	/*
	 * a parameter wrapper for a baselineSet request
	 */
	public static final class ParmsGetBaselineSets implements IParameterWrapper {

		public String workspaceItemId;
	}

	/*
	 * gets the baseline sets of the workspace
	 */
	public static void getBaselineSets(
			ServiceResponseHandler<BaselineSet[]> responseHandler,
			ParmsGetBaselineSets args) {
		ScmClientNative._invokeScmService(responseHandler, "getBaselineSets", args);

	}
	
	/**
	 * arguments for a workspace/stream search request
	 */
	public static final class ParmsSearchWorkspaces implements IParameterWrapper {

		public String workspaceName;
		public String workspaceNameKind;
		public String ownerName;
		public String ownerNameKind;
		public boolean unionOwnerAndWorkspaceName;		
		/**
		 * whether results should include streams, workspaces or both
		 */
		public String workspaceKind;
		/**
		 * restrict search to workspaces based on this flow
		 */
		public String flowFilterItemId;
		/**
		 * filters streams based on flow type
		 */
		public String flowType;
		/** restrict search to workspaces with the given owner type */
		public String[] ownerItemTypeNamespace;
		/** restrict search to workspaces with the given owner type */
		public String[] ownerItemType;
		/** restrict search to workspaces with the given owner item id */
		public String[] ownerItemItemId;
		/**
		 * return workspaces modified before this time (ms since epoch)
		 */
		public long modifiedBefore;
		/**
		 * return workspaces modified after this time (ms since epoch)
		 */
		public long modifiedAfter;
		/**
		 * maximum number of workspaces to return
		 */
		public int maxResultSize;

	}

	/**
	 * searches for streams
	 */
	public static void searchStreams(
			ServiceResponseHandler<WorkspaceSearchResultDTO> responseHandler,
			ParmsSearchWorkspaces args) {
		// This overwrites workspaceKind on the caller's args. searchWorkspaces and
		// searchStreamOrWorkspaces do the same, so whatever the caller set is always replaced by
		// the kind of the method called.
		args.workspaceKind = "streams";
		ScmClientNative._invokeScmService2(responseHandler, "getSearchWorkspaces", args);

	}

	/**
	 * searches for workspaces
	 */
	public static void searchWorkspaces(
			ServiceResponseHandler<WorkspaceSearchResultDTO> responseHandler,
			ParmsSearchWorkspaces args) {
		args.workspaceKind = "workspaces";
		ScmClientNative._invokeScmService2(responseHandler, "getSearchWorkspaces", args);

	}
	
	/**
	 * searches for both streams and workspaces
	 */
	public static void searchStreamOrWorkspaces(
			ServiceResponseHandler<WorkspaceSearchResultDTO> responseHandler,
			ParmsSearchWorkspaces args) {
		args.workspaceKind = "both";
		ScmClientNative._invokeScmService2(responseHandler, "getSearchWorkspaces", args);

	}
	
	/**
	 * arguments for a component search request
	 */
	public static final class ParmsSearchComponents implements IParameterWrapper {

		public String componentName;
		public String componentNameKind;
		/** restrict search to components with the given owner type */
		public String[] ownerItemTypeNamespace;
		/** restrict search to components with the given owner type */
		public String[] ownerItemType;
		/** restrict search to components with the given owner item id */
		public String[] ownerItemItemId;
		/**
		 * return components modified before this time (ms since epoch)
		 */
		public long modifiedBefore;
		/**
		 * return components modified after this time (ms since epoch)
		 */
		public long modifiedAfter;
		/**
		 * The maximum number of components to get
		 */
		public int maxResultSize;
	}

	/**
	 * gets components matching the search
	 */
	public static void searchComponents(
			ServiceResponseHandler<ComponentSearchResultDTO> responseHandler,
			ParmsSearchComponents args) {
		ScmClientNative._invokeScmService2(responseHandler, "getSearchComponents", args);
	}
	
	/**
	 * Arguments for a baseline search request
	 */
	public static final class ParmsSearchBaselines implements IParameterWrapper {
		/**
		 * The item id of the component in which to look for the baseline
		 */
		public String componentId;
		public String baselineName;
		public String baselineNameKind;
		/**
		 * return baselines modified before this time (ms since epoch)
		 */
		public long modifiedBefore;
		/**
		 * return baselines modified after this time (ms since epoch)
		 */
		public long modifiedAfter;
		/**
		 * maximum number of baselines to return
		 */
		public int maxResultSize;
		public String[] creatorItemItemId;
	}

	/**
	 * gets baselines matching the search
	 */
	public static void searchBaselines(
			ServiceResponseHandler<BaselineSearchResultDTO> responseHandler,
			ParmsSearchBaselines args) {

		ScmClientNative._invokeScmService2(responseHandler, "getSearchBaselines", args);
	}


	/**
	 * Arguments for a baseline set (snapshot) search request
	 */
	public static final class ParmsSearchBaselineSets implements IParameterWrapper {
		public String baselineSetName;
		public String baselineSetNameKind;
		/**
		 * return baseline sets modified before this time (ms since epoch)
		 */
		public long modifiedBefore;
		/**
		 * return baseline sets modified after this time (ms since epoch)
		 */
		public long modifiedAfter;
		/**
		 * maximum number of baseline sets to return
		 */
		public int maxResultSize;
		/** restrict search to baseline sets for the given workspace */
		public String workspaceItemId;
		/** restrict search to baseline sets with the given process area type */
		public String processAreaItemTypeNamespace;
		/** restrict search to baseline sets with the given process area type */
		public String processAreaItemType;
		/** restrict search to baseline sets with the given process area item id */
		public String processAreaItemItemId;
	}

	/**
	 * gets snapshot sets matching the search
	 */
	public static void searchSnapshots(
			ServiceResponseHandler<SnapshotSearchResultDTO> responseHandler,
			ParmsSearchBaselineSets args) {
		ScmClientNative._invokeScmService2(responseHandler, "getSearchSnapshots", args);
	}
	
	/**
	 * Arguments for a change set search request
	 */
	public static final class ParmsSearchChangeSets implements IParameterWrapper {
		/**
		 * restrict search to change sets in the workspace with the given item
		 * id
		 */
		public String workspaceOrStreamItemId;
		/**
		 * restrict search to change sets in the component with the given item
		 * id
		 */
		public String componentItemId;
		/**
		 * id of the contributor that suspended the change sets
		 */
		public String suspendedByContributorId;
		/**
		 * restrict search to change sets authored by the contributor with the
		 * given id
		 */
		public String authorId;
		/**
		 * change kinds to include
		 */
		public int changeKind;
		public String filenamePrefix;
		/**
		 * item type namespace
		 */
		public String itemTypeNamespace;
		/**
		 * item type
		 */
		public String itemType;
		/**
		 * item id
		 */
		public String itemItemId;
		/**
		 * return change sets modified before this time (ms since epoch)
		 */
		public long modifiedBefore;
		/**
		 * return change sets modified after this time (ms since epoch)
		 */
		public long modifiedAfter;
		/**
		 * maximum number of change sets to return
		 */
		public int maxResultSize;
	}

	/**
	 * gets change sets matching the search
	 */
	public static void searchChangeSets(
			ServiceResponseHandler<ChangeSetSearchResultDTO> responseHandler,
			ParmsSearchChangeSets args) {
		ScmClientNative._invokeScmService2(responseHandler, "getSearchChangeSets", args);
	}
	
	public static final class ParmsSearchLocks implements IParameterWrapper {
		public String[] streamItemIds;
		public String[] componentItemIds;
		public String[] versionableItemId;
		public String[] versionableItemType;
		public String[] versionableItemTypeNamespace;
		public String lockedByContributorId;
		public Integer length;
	}

	/**
	 * gets locks matching the search
	 */
	public static void searchLocks(ServiceResponseHandler responseHandler,
			ParmsSearchLocks args) {
		ScmClientNative._invokeScmService2(responseHandler, "getLocks", args);
	}
	
	/**
	 * gets process areas
	 */
	public static void searchProcessAreas(ServiceResponseHandler responseHandler, ParmsSearchLocks args) {
		ScmClientNative._invokeRichClientService(responseHandler, "getProcessAreas", args);
	}

	/**
	 * arguments for the internal init test
	 */
	public static final class ParmsInitTest implements IParameterWrapper {
		public String projectAreaItemId;
		public String folderName;
		public String fileName;
		public String fileOwnerId;
		public boolean deleteFileContent;
	}
	
	public static void getInternalInitTest(
			ServiceResponseHandler<InitTestDTO> responseHandler,
			ParmsInitTest args) {
		
		ScmClientNative._invokeFilesystemService2(responseHandler,
				"getInternalInitTest", args);
	}
	
	
	/**
	 * Fetches the versionable with the given id; the returned deferred
	 * resolves to its VersionableDTO
	 */
	public static Deferred<VersionableDTO> fetchVersionableDTOWithId(
			/** the workspace context */
			String workspaceId,
			/** optional component context */
			String componentId,
			/** the item type of the versionable */
			String versionableItemType,
			/** the unencoded uuid of the versionable */
			String versionableItemId,
			/** optional state of the versionable */
			String versionableStateId) {

		Deferred<VersionableDTO> deferred = new Deferred<VersionableDTO>();

		final ScmClient.ParmsCreateVersionablePath parms = new ScmClient.ParmsCreateVersionablePath();

		// Shown before the request is sent. Both callbacks hide it, so the message is cleared on
		// success and on failure alike.
		PlatformUI.getWorkbench().showMessage(messages.FetchingItem);
		
		final ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(
			new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {
				public void invoke(VersionablePlusDTO versionablePlusDTO) {
					PlatformUI.getWorkbench().hideMessageArea();
					VersionableDTO dto = null;
					// Resolves with null when the response or its versionableDTO is undefined, so
					// callers must check the result. Otherwise the DTO is taken out of its wrapper
					// and the wrapper is hung on the DTO. This leaves a single link from dto to
					// wrapper, so the two objects never refer to each other.
					if ( versionablePlusDTO != Undefined.VALUE() && versionablePlusDTO.versionableDTO != Undefined.VALUE() ){
						dto = versionablePlusDTO.versionableDTO;
						versionablePlusDTO.versionableDTO = null;
						dto.versionablePlusDTO = versionablePlusDTO;						
					}
					
					deferred.callback( dto );
				}
			}, 
			new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					PlatformUI.getWorkbench().hideMessageArea();
					deferred.errback(error);
				}
			}
		);

		parms.workspaceItemId = workspaceId;
		parms.componentItemId = componentId;
		parms.itemType = versionableItemType;
		parms.itemId = versionableItemId;
		parms.itemState = versionableStateId;

		// No args.path is set, so the item location is used. Workspace W and component C give
		// "workspaceId/W/componentId/C/id/" followed by the encoded location.
		String path = ScmClient.createVersionablePath ( parms );
		
		ScmClient.getVersionablePlus( responseHandler, path );
		return deferred;

	}

	
	/**
	 * Fetches the versionable at the given path; the returned deferred
	 * resolves to its VersionableDTO
	 */
	public static Deferred<VersionableDTO> fetchVersionableDTOWithPath(
			/** the workspace context */
			String workspaceId,
			/** optional component context */
			String componentId,
			/** the encoded path of the versionable */
			String versionablePath) {

		Deferred<VersionableDTO> deferred = new Deferred<VersionableDTO>();

		final ScmClient.ParmsCreateVersionablePath parms = new ScmClient.ParmsCreateVersionablePath();

		
		final ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(
			new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {
				public void invoke(VersionablePlusDTO versionablePlusDTO) {
					PlatformUI.getWorkbench().hideMessageArea();
					VersionableDTO dto = null;
					// Same unwrapping as in fetchVersionableDTOWithId, with the same null result
					// for an undefined response.
					if ( versionablePlusDTO != Undefined.VALUE() && versionablePlusDTO.versionableDTO != Undefined.VALUE() ){
						dto = versionablePlusDTO.versionableDTO;
						versionablePlusDTO.versionableDTO = null;
						dto.versionablePlusDTO = versionablePlusDTO;						
					}
					
					deferred.callback( dto );
				}
			}, 
			new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					PlatformUI.getWorkbench().hideMessageArea();
					deferred.errback(error);
				}
			}
		);

		parms.workspaceItemId = workspaceId;
		parms.componentItemId = componentId;
		// The path is decoded because getVersionablePlus encodes every segment itself. Passing it
		// still encoded would turn an escape such as %20 into %2520. Decoding also turns any %2F
		// back into a separator, so that segment is then split in two.
		parms.path = BrowserEnvironment.decodeURIComponent(versionablePath);

		String path = ScmClient.createVersionablePath ( parms );
		
		ScmClient.getVersionablePlus( responseHandler, path );
		return deferred;

	}

	/**
	 * parameters for the change set checkin history operation
	 */
	public static class ParmsChangeSetCheckinHistory extends ParmsCreateConfigurationPath {
			
		public String changeSetId;
		public String versionableId;

	}
	public static Deferred<CheckInStatePlusDTO[]> getChangeSetCheckinHistory2(
			/** change set item id */
			String changeSetId,
			/** versionable item id */
			String versionableId) {

		// The deferred is resolved or failed only from the handler callbacks, and it is returned
		// before either one runs.
		Deferred<CheckInStatePlusDTO[]> deferred = new Deferred<CheckInStatePlusDTO[]>();

		final ServiceResponseHandler<CheckInStatePlusDTO[]> responseHandler = new ServiceResponseHandler<CheckInStatePlusDTO[]>(
			new ServiceResponseHandler.IServiceResponseCallback<CheckInStatePlusDTO[]>() {
				public void invoke(CheckInStatePlusDTO[] checkinStates) {
					PlatformUI.getWorkbench().hideMessageArea();					
					deferred.callback( checkinStates );
				}
			}, 
			new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					PlatformUI.getWorkbench().hideMessageArea();
					deferred.errback(error);
				}
			}
		);
		// Only the change set and versionable ids are set. The configuration path fields inherited
		// by this class stay unset.
		ScmClient.ParmsChangeSetCheckinHistory parms = new ParmsChangeSetCheckinHistory();

		parms.changeSetId = changeSetId;
		parms.versionableId = versionableId; 

		// This variant calls the filesystem service v2. getChangeSetCheckinHistory below sends the
		// same method name to the SCM service v2.
		ScmClientNative._invokeFilesystemService2(responseHandler,
				"getChangeSetCheckinHistory", parms);
		return deferred;
	}
	public static void getChangeSetCheckinHistory(
			ServiceResponseHandler<CheckInStatePlusDTO[]> responseHandler,
			ParmsChangeSetCheckinHistory args) {
		ScmClientNative._invokeScmService2(responseHandler,	"getChangeSetCheckinHistory", args);		
	}

	/**
	 * parameters for the "get ComponentListDTO from ItemIds" operation
	 */
	public static final class ParmsGetComponentsById implements IParameterWrapper {		
		/**
		 * unencoded item Ids for the request
		 */
		public String[] componentItemIds;
	}
	public static void getComponentsById(
			ServiceResponseHandler<ComponentListDTO> responseHandler,
			ParmsGetComponentsById args) {
		ScmClientNative._invokeScmService2(responseHandler,	"getComponentsById", args);		
	}

	/**
	 * gets the setting from the git back-end whether the git menu options
	 * should be hidden
	 * 
	 * @param responseHandler
	 */

	public static void getHideGitMenuOptions(ServiceResponseHandler<?> responseHandler) {
		// No arguments are sent with this call.
		invokeGitRegistrationRestService(responseHandler, "getHideGitMenuOptions", null);
	}
	
	/**
	 * Invokes a method in the git repository registration REST service.
	 */
	private static void invokeGitRegistrationRestService(ServiceResponseHandler<?> responseHandler, Object method, Object args) {
		// The git repository registration service is addressed by its fixed interface name, with
		// method as the operation name.
		ServiceRequest request = new ServiceRequest("com.ibm.team.git.common.internal.IGitRepositoryRegistrationRestService", (String) method, args);
		TeamServerClient.invokeService(request, responseHandler);		
	}

	/**
	 * This interface has no members; it only marks the parameter classes passed to the service
	 * calls above.
	 */
	interface IParameterWrapper {
	}
}
