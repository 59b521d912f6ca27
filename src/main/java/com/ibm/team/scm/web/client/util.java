/*
 * Static helpers for the source-control web client: they build hash-fragment navigation links,
 * resource and OSLC query URLs, DOM nodes for owners, reasons and links, icon locations,
 * breadcrumb trails and parsed diff hunks. Most methods are string builders that encode each id
 * with encodeURIComponent and append an optional parameter only when it has a value, usually
 * judged by hasValue. Icon lookups are layered: getIconImageLocation and
 * getIconFilenameByExtension map a key or extension to a bare file name and description, and
 * getIconSrc, getIconUrl, getIconURI and getResourceIconSrc put different prefixes in front of it.
 * The breadcrumb builders chain createRootBreadcrumb, the context crumbs and getBrowseElementURI
 * into a Breadcrumbs widget. Mutable shared state includes the static content-type arrays, which
 * updateTextContentTypesWithUnknown extends, and the hideGitMenuOptions flag.
 */
package com.ibm.team.scm.web.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dashboard.web.util.DashboardUtil;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.dojox.uuid;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.NodeList;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.jazz.ajax.BootstrapProperties;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.app.ua.SectionHoverHelp;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.OverlayIcon;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.dtos.ChangeDTO;
import com.ibm.team.scm.web.dtos.ChangeSetDTO;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.Component;
import com.ibm.team.scm.web.dtos.ContextDTO;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.OslcLinkDTO;
import com.ibm.team.scm.web.dtos.OwnerObject;
import com.ibm.team.scm.web.dtos.ReasonDTO;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.dtos.Workspace;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.oslcScm.JazzScmChange;
import com.ibm.team.scm.web.oslcScm.JazzScmChangeSet;
import com.ibm.team.scm.web.oslcScm.JazzScmContributor;
import com.ibm.team.scm.web.oslcScm.JazzScmRelatedArtifact;
import com.ibm.team.scm.web.oslcScm.OslcScmObjectVersion;
import com.ibm.team.scm.web.ui.internal.widgets.OverlayIcon32;

/**
 * Every member is static, so callers use util.X directly and never need an instance.
 */
public class util extends DojoObject {

	//Local Type constants

	public final static String SCM_PACKAGE = "com.ibm.team.scm";

	/**
	 * Both history type ids derive from SCM_PACKAGE; the files-and-folders id is the package id
	 * with the suffix .filesFolders.
	 */
	public final static String SCM_VIEW_HISTORY_TYPE = SCM_PACKAGE;
	public final static String SCM_FILES_FOLDERS_VIEW_HISTORY_TYPE = SCM_PACKAGE+".filesFolders";

	/**
	 * Fully qualified item type ids. WORKSPACE_TYPE and SNAPSHOT_TYPE are compared against context
	 * types in getBrowseElementURI and the breadcrumb builders, and WORKSPACE_TYPE and
	 * CHANGE_SET_TYPE are spliced into the itemOid resource templates below.
	 */
	public final static String STREAM_TYPE = "com.ibm.team.scm.Stream";
	public final static String WORKSPACE_TYPE = "com.ibm.team.scm.Workspace";
	public final static String SNAPSHOT_TYPE = "com.ibm.team.scm.BaselineSet";
	public final static String CHANGE_SET_TYPE = "com.ibm.team.scm.ChangeSet";

	/**
	 * Item type ids for file-system versionables: symbolic links, files and folders.
	 */
	public final static String SYMBOLIC_LINK_TYPE_ID  = "com.ibm.team.filesystem.SymbolicLink";
	public final static String FILE_TYPE_ID = "com.ibm.team.filesystem.FileItem";
	public final static String FOLDER_TYPE_ID = "com.ibm.team.scm.Folder";
	//Local URI constants

	/**
	 *  The separator between a URI and its fragment
	 */
	public static String URI_FRAGMENT_SEPARATOR = "#";

	/**
	 * The separator between the query string parameters and the rest of the URI
	 */
	public static String URI_QUERY_SEPARATOR = "?";

	/**
	 * Absolute base taken from the bootstrap front-side URL; every constant down to
	 * CHANGE_SET_RESOURCE_URI is built from it by plain concatenation when the class initializes.
	 */
	public final static String JAZZ_URI = BootstrapProperties.FRONTSIDE_URL ;
	public final static String APPLICATION_ABOUT_URI = JAZZ_URI + "/" + "application-about";

	public final static String WEB_URI = JAZZ_URI + "/web";
	public final static String ICONS_URI = WEB_URI + "/com.ibm.team.scm.web/graphics/icons";
	public final static String PROJECTS_URI = WEB_URI + "/projects";

	public final static String ITEMOID_URI = JAZZ_URI + "/resource/itemOid";
	/**
	 * The ${0} placeholder is filled by JSStrings.substitute in getWorkspaceURI, so a workspace id
	 * _w1 gives a URI ending in /resource/itemOid/ followed by WORKSPACE_TYPE and /_w1.
	 */
	public final static String WORKSPACE_RESOURCE_URI = ITEMOID_URI + "/" + WORKSPACE_TYPE + "/${0}";
	/**
	 * Filled the same way by getChangeSetURI, which may then append WORKSPACE_QUERY_PARAM after
	 * URI_QUERY_SEPARATOR.
	 */
	public final static String CHANGE_SET_RESOURCE_URI = ITEMOID_URI + "/" + CHANGE_SET_TYPE + "/${0}";

	/**
	 * Generic query parameter to be later substituted for actual values.
	 */
	public final static String WORKSPACE_QUERY_PARAM = "workspace=itemOid/"+WORKSPACE_TYPE+"/${0}";

	public static final int MAX_CHANGES = 500;

	/**
	 * Marker prefixes a diff string can carry instead of hunks. parseDiff and
	 * _getUnsupportedContentTypesInDiff test for them only at index 0, and the three content-type
	 * markers are followed by URI-encoded content types.
	 */
	private static final String BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED = "BEFORE STATE CONTENT TYPE NOT SUPPORTED FOR DIFFERENCE COMPUTATION: ";
	private static final String AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED = "AFTER STATE CONTENT TYPE NOT SUPPORTED FOR DIFFERENCE COMPUTATION: ";
	private static final String NEITHER_STATES_CONTENT_TYPE_SUPPORTED = "NEITHER STATES CONTENT TYPE SUPPORTED FOR DIFFERENCE COMPUTATION: ";
	private static final String BEFORE_STATE_CONTENT_DELETED = "BEFORE STATE CONTENT HAS BEEN DELETED";
	private static final String AFTER_STATE_CONTENT_DELETED = "AFTER STATE CONTENT HAS BEEN DELETED";
	private static final String BOTH_STATES_CONTENT_DELETED = "BOTH STATES CONTENT HAS BEEN DELETED";

	public static final String DOWNLOAD_CONTENT_DELETED_ERROR_PREFIX = "File Download Response:error:";

	@Stub ("com.ibm.team.repository.web.transport.TeamServerClient") public static class TeamServerClient {
		private static native String _getServicePrefix();
	}

	/**
	 * Localized strings read once from utilNative when the class initializes; they supply link
	 * text, icon descriptions, size units, breadcrumb labels and diff notices.
	 */
	private static Messages messages = utilNative.messages;

	/**
	 *  Prefixes for item URIs.  Most of them start with the string '#action=com.ibm.team.scm.'
	 */
	public static final String _basicPrefix = "#action=com.ibm.team.scm.";
	/**
	 * Navigation targets are #action= hash fragments; the getters below append encoded ids
	 * directly to the prefixes that end in = or &id=.
	 */
	public static final String SOURCE_CONTROL_WELCOME_URI = _basicPrefix + "welcome";
	public static final String SOURCE_CONTROL_STREAMS_URI = _basicPrefix + "showStreams";
	public static final String SOURCE_CONTROL_WORKSPACES_URI = _basicPrefix + "showWorkspaces";
	public static final String SOURCE_CONTROL_LOCKS_URI = _basicPrefix + "showLocks";
	/**
	 * The Git fragments belong to a different action namespace than the source-control ones, so
	 * they are spelled out instead of being built from _basicPrefix.
	 */
	public static final String GIT_WELCOME_URI = "#action=com.ibm.team.git.web.ui.action.view_welcome";
	public static final String GIT_REPO_URI = "#action=com.ibm.team.git.web.ui.action.browse_registered_git_repositories";
	public static final String GIT_AUTHORIZE_URI = "#action=com.ibm.team.git.web.ui.action.authorize_git_repository";
	public static final String _browseStreamURIPrefix = _basicPrefix + "browseStream&id=";
	public static final String _browseWorkspaceURIPrefix = _basicPrefix + "browseWorkspace&id=";
	public static final String _browseSnapshotURIPrefix = _basicPrefix + "browseSnapshot&id=";
	public static final String _browseElementURIPrefix = _basicPrefix + "browseElement";
	public static final String _viewComponentURIPrefix = _basicPrefix + "viewComponent&itemId=";
	public static final String _viewComponentHistoryURIPrefix = _basicPrefix + "viewComponentHistory&workspaceItemId=";
	public static final String _viewItemHistoryURIPrefix = _basicPrefix + "viewItemHistory&workspaceItemId=";
	public static final String _viewChangeSetURIPrefix = _basicPrefix + "viewChangeSet&contextItemId=";
	public static final String _viewChangeSetItemURIPrefix = _basicPrefix + "viewChangeSetItem&contextItemId=";
	public static final String _viewSnapshotsURIPrefix = _basicPrefix + "viewSnapshots&workspaceItemId=";
	public static final String _compareContextsURIPrefix = _basicPrefix + "compareContexts&itemId1=";
	/**
	 * Fragments for pages outside source control such as user profiles, dashboards and process
	 * area editors; getContributorUriGivenItemId and the edit-area getters append ids to them
	 * without encoding.
	 */
	public static final String _contributorProfilePrefix = "#action=com.ibm.team.repository.viewUserProfile&itemId=";
	public static final String _viewTeamAreaDashboardPrefix = "#action=com.ibm.team.dashboard.viewDashboard&team=";
	public static final String _viewProjectAreaDashboardPrefix = "#action=com.ibm.team.dashboard.viewDashboard";
	public static final String _editProjectAreaPrefix = "#action=com.ibm.team.process.editProjectArea&itemId=";
	public static final String _editTeamAreaPrefix = "#action=com.ibm.team.process.editTeamArea&itemId=";
	public static final String _runSearchURIPrefix = "#action=com.ibm.team.scm.runSearch";
	public static final String _editSearchURIPrefix = "#action=com.ibm.team.scm.advancedSearch";
	/**
	 * Relative resource templates whose ${n} placeholders JSStrings.substitute fills in array
	 * order: ${0} is always the change set id, ${1} is the workspace id or, in the no-workspace
	 * preview form, the preview size, and ${2} is the preview size in the workspace preview form.
	 */
	public static final String _resourceURIChangeSetWithWorkspace = "../../resource/itemOid/com.ibm.team.scm.ChangeSet/${0}?workspace=itemOid/com.ibm.team.scm.Workspace/${1}";
	public static final String _resourceURIChangeSetNoWorkspace = "../../resource/itemOid/com.ibm.team.scm.ChangeSet/${0}";
	public static final String _resourceURIChangeSetWithWorkspacePreview = "../../resource/itemOid/com.ibm.team.scm.ChangeSet/${0}?workspace=itemOid/com.ibm.team.scm.Workspace/${1}&preview=${2}";
	public static final String _resourceURIChangeSetNoWorkspacePreview = "../../resource/itemOid/com.ibm.team.scm.ChangeSet/${0}?preview=${1}";
	/**
	 * Relative service paths; the OSLC builders put dojo.baseUrl in front of them, as
	 * getOslcComponentURL does with OSLC_COMPONENT_BY_ID_URL_PREFIX.
	 */
	public static final String _resourceURIProjectArea = "../../process/project-areas/";
	public static final String OSLC_SERVICE_URL_PREFIX = "../../oslc-scm/";
	public static final String OSLC_BASELINE_SERVICE_URL_PREFIX = "../../oslc-scm/baselineId/";
	public static final String OSLC_WORKSPACE_URL_PREFIX = "../../oslc-scm/workspace/";
	public static final String OSLC_WORKSPACE_BY_ID_URL_PREFIX = "../../oslc-scm/workspaceId/";
	public static final String OSLC_COMPONENT_BY_ID_URL_PREFIX = "../../oslc-scm/componentId/";
	/**
	 * Prefix for file downloads; getFileDownloadURI appends the context id, component id and file
	 * name to it as three path segments.
	 */
	public static final String _getFileDownloadURIPrefix = "../../service/com.ibm.team.filesystem.service.internal.rest.IFilesystemContentService/";
	public static final String _workItemPrefix = "#action=com.ibm.team.workitem.viewWorkItem&id=";

	public static final String _defaultServicePrefix = "../../resource/";

	//Icon URIs

	public final static String stateTypeIconAdd = "../com.ibm.team.scm.web/graphics/icons/add-state_obj.gif";
	/**
	 * Like stateTypeIconAdd above, each of these relative paths names one small icon per change
	 * state, all in the same icons folder.
	 */
	public final static String stateTypeIconDelete = "../com.ibm.team.scm.web/graphics/icons/delete-state_obj.gif";
	public final static String stateTypeIconInitial = "../com.ibm.team.scm.web/graphics/icons/initial-state_obj.gif";
	public final static String stateTypeIconMergeDelete = "../com.ibm.team.scm.web/graphics/icons/merge-delete-state_obj.gif";
	public final static String stateTypeIconMerge = "../com.ibm.team.scm.web/graphics/icons/merge-state_obj.gif";
	public final static String stateTypeIconModify = "../com.ibm.team.scm.web/graphics/icons/modify-state_obj.gif";
	public final static String stateTypeIconMove = "../com.ibm.team.scm.web/graphics/icons/move-state_obj.gif";
	public final static String stateTypeIconRename = "../com.ibm.team.scm.web/graphics/icons/rename-state_obj.gif";
	public final static String stateTypeIconUndo = "../com.ibm.team.scm.web/graphics/icons/undo-state_obj.gif";


	/**
	 * Line delimiter fixed values.
	 */
	public static int LINE_DELIMITER_NONE = 0;
	/**
	 * Numeric line delimiter codes from 0 to 4; unlike most constants here they are plain static
	 * ints, not final.
	 */
	public static int LINE_DELIMITER_LF = 1;
	public static int LINE_DELIMITER_CR = 2;
	public static int LINE_DELIMITER_CRLF = 3;
	public static int LINE_DELIMITER_PLATFORM = 4; // The platform uses the delimiter returned from getPlatformLineDelimiter



	/**
	 * Owner type names used in search URLs; getOslcWorkspaceSearchURI places
	 * SEARCH_OWNER_TYPE_CONTRIBUTOR under the repository namespace and every other owner type
	 * under the process namespace.
	 */
	public static final String SEARCH_OWNER_TYPE_CONTRIBUTOR = "Contributor";
	public static final String SEARCH_OWNER_TYPE_PROJECT_AREA = "ProjectArea";
	public static final String SEARCH_OWNER_TYPE_TEAM_AREA = "TeamArea";

	/**
	 * Suffixes for jazz_scm:workspaceKind; getOslcWorkspaceSearchURI appends them to the
	 * com.ibm.team.scm. prefix.
	 */
	public static final String WORKSPACE_KIND_STREAM = "stream";
	public static final String WORKSPACE_KIND_WORKSPACE = "workspace";


	/**
	 * Values for the preview parameter of getCompactRendererChangeSetURI.
	 */
	public static final String COMPACT_RENDERER_PREVIEW_LARGE = "large";
	public static final String COMPACT_RENDERER_PREVIEW_SMALL = "small";


	/**
	 * Short kind names that serve as search types, OSLC resource types and icon keys at once;
	 * getIconImageLocation and the query builders compare against them, so changing a value
	 * changes both the generated URLs and the icon lookups.
	 */
	public static final String BASELINE = "baseline";
	public static final String CHANGE_SET = "changeSet";
	public static final String CHANGE = "change";
	public static final String COMPONENT = "component";
	public static final String SNAPSHOT = "snapshot";
	public static final String STREAM = "stream";
	public static final String WORKSPACE = "workspace";
	public static final String STREAMS = "streams";
	public static final String WORKSPACES = "workspaces";
	public static final String SCM = "scm";
	public static final String GIT_WELCOME = "gitWelcome";
	public static final String GIT_REPO  = "gitRepository";
	public static final String GIT_AUTHORIZE = "gitAuthorize";
	public static final String SOURCE_CONTROL = "sourceControl";
	public static final String FOLDER = "folder";
	public static final String FILE = "file";
	public static final String SYMLINK = "symlink";
	public static final String HISTORY = "history";
	public static final String SEARCH = "search";
	public static final String LOCK = "lock";
	public static final String OSLC_PROPERTIES = "oslc.properties";

	/**
	**
	** Context sensitive help levels
	**
	**/

	public static final int CSH_LEVEL_PAGE = 1;
	/**
	 * Help levels switched on in createContextSensitiveHelp; they are final ints so they can be
	 * case labels there.
	 */
	public static final int CSH_LEVEL_SECTION = 2;
	public static final int CSH_LEVEL_FORM_LABEL = 3;

    public static final String PageRegistry = "net.galbenia.ajax.ui.internal.PageRegistry";
    /**
     * Relative icon folder put in front of bare icon file names by getIconSrc and
     * getResourceIconSrc; getIcon32Src repeats the same path in a local variable.
     */
    public static final String ICON_URI_PREFIX = "../com.ibm.team.scm.web/graphics/icons/";

	/**
	 * The OSLC baseline service URI is produced by utilNative.
	 */
	public static String getOslcBaselineServiceURI(String baselineId) {
		return utilNative.getOslcBaselineServiceURI(baselineId);
	}

	/**
	 * Construct a URI to search for streams belonging to a project area.
	 */
    public static String getOslcStreamSearchByProjectArea(String projectAreaId) {
        // For project area id _p1 the URI is dojo.baseUrl plus
        // ../../oslc-scm/stream?jazz_scm:projectArea= followed by the itemOid ProjectArea path for
        // _p1, encoded as one component so its slashes become %2F.
        String uri = dojo.baseUrl;
        uri += "../../oslc-scm/" + "stream?jazz_scm:projectArea=" +
        BrowserEnvironment.encodeURIComponent("itemOid/com.ibm.team.process.ProjectArea/" + projectAreaId);
        return uri;
    }

	/**
	 * Input for getFileDownloadURI: componentItemId, fileName and fileItemId are required,
	 * contextItemId is used only when contextItemType is WORKSPACE_TYPE, and fileStateId and
	 * iframe are optional.
	 */
	public static class FileDownloadURIParams {
		public String contextItemId;
		public String contextItemType;
		public String componentItemId;
		public String fileName;
		public String fileItemId;
		public String fileStateId;
		public boolean iframe;
	}
	/**
	 * Builds prefix plus context, component and file name as path segments, then the query: itemId
	 * always, stateId when set, platformLineDelimiter when the browser platform maps to a label,
	 * and iframe=true when requested.
	 */
	public static String getFileDownloadURI( FileDownloadURIParams args ) {
		assert( args != null );
		assert( args.componentItemId != null );
		assert( args.fileName != null );
		assert( args.fileItemId != null );
		String contextItemId = args.contextItemId;
		// Only workspace contexts are sent; streams, snapshots and a missing type are replaced by
		// the placeholder -, so the path keeps the same number of segments either way.
		if( args.contextItemType != WORKSPACE_TYPE ) {
		    contextItemId = "-";
		}
		// Example: workspace _w, component _c, file name a b.txt and item _i give the prefix
		// followed by _w/_c/a%20b.txt?itemId=_i, before any optional parameters.
		String result = _getFileDownloadURIPrefix + contextItemId + "/" +
		BrowserEnvironment.encodeURIComponent( args.componentItemId ) +"/" + BrowserEnvironment.encodeURIComponent( args.fileName ) +
		URI_QUERY_SEPARATOR +
		"itemId=" + BrowserEnvironment.encodeURIComponent( args.fileItemId );
		if( args.fileStateId != null ) {
			result += "&stateId=" + BrowserEnvironment.encodeURIComponent( args.fileStateId );
		}
		// The label comes from the browser's navigator.platform; when no known platform matches,
		// the parameter is left out entirely.
		String platformLineDelimiter = getPlatformLineDelimiter();
		if (platformLineDelimiter != null) {
			result += "&platformLineDelimiter=" + BrowserEnvironment.encodeURIComponent( platformLineDelimiter );
		}
		if( args.iframe ) {
			result += "&iframe=true";
		}
		return result;
	}

	/**
	 * Builds the stream browse fragment; the id is encoded but tab is appended exactly as given.
	 */
	public static String getBrowseStreamURI(String id, String tab) {
		assert(id != null);
		String result = _browseStreamURIPrefix + BrowserEnvironment.encodeURIComponent(id);
		if (tab != null) {
			result += "&tab="+tab;
		}
		return result;
	}
	/**
	 * Same shape as getBrowseStreamURI with the workspace browse action; tab is again appended
	 * unencoded.
	 */
	public static String getBrowseWorkspaceURI( String id, String tab ) {
		assert(id != null );
		String result = _browseWorkspaceURIPrefix + BrowserEnvironment.encodeURIComponent( id );
		if (tab != null) {
			result +=  "&tab="+tab;
		}
		return result;
	}

	/**
	 * Owner id and type are independent and each is added only when non-null and non-empty, so a
	 * snapshot without an owner yields just the id parameter.
	 */
	public static String getBrowseSnapshotURI(String id, String owningWorkspaceId, String owningWorkspaceType) {
		assert(id != null);
		String uri = _browseSnapshotURIPrefix + BrowserEnvironment.encodeURIComponent(id);
		if (owningWorkspaceId!=null && owningWorkspaceId.length() > 0) {
			uri += "&ownerId=" + BrowserEnvironment.encodeURIComponent(owningWorkspaceId);
		}
		if (owningWorkspaceType!=null && owningWorkspaceType.length() > 0) {
			uri += "&ownerType="+ BrowserEnvironment.encodeURIComponent(owningWorkspaceType);
		}

		return uri;
	}


	/**
	 * Input for getBrowseElementURI: path, or the itemId and itemType pair, selects the element,
	 * while tab, n, first and last are optional view and paging parameters.
	 */
	public static class BrowseElementURIParams {
		public String contextItemId;
		public String contextItemType;
		public String componentItemId;
		public String path;
		public String itemId;
		public String itemType;
		public String tab;
		public String first;
		public int n;
		public String last;
	}

	/**
	 * Encodes each segment on its own and puts a slash before each one, so the segments a b and c
	 * give /a%20b/c and an empty array gives the empty string.
	 */
	public static String encodePath(String[] segments) {
		String result = "";
		for (String segment : segments) {
			result += "/" + BrowserEnvironment.encodeURIComponent(segment);
		}
		return result;
	}

	/**
	 * Picks the element key in this order: a path of exactly / wins, then an itemId with its type,
	 * then any other path, split and re-encoded segment by segment.
	 */
	public static String getBrowseElementURI( BrowseElementURIParams args ) {
		assert(args.contextItemId != null);
		assert(args.contextItemType != null);
		assert(args.componentItemId != null );
		assert(args.path != null || (args.itemId != null && args.itemType != null ) );

		String result = _browseElementURIPrefix;

		// The context id parameter is named after the context type: workspaceItemId for workspaces
		// and snapshotItemId for snapshots.
		if (args.contextItemType == WORKSPACE_TYPE)
			result += "&workspaceItemId=";
		if (args.contextItemType == SNAPSHOT_TYPE)
			result += "&snapshotItemId=";

		result += BrowserEnvironment.encodeURIComponent(args.contextItemId);

		result += "&componentItemId=" + BrowserEnvironment.encodeURIComponent(args.componentItemId);
		if (args.path != null&& args.path == "/") {
			result += "&path=/";
		} else if (args.itemId != null) {
			result += "&itemType=" + BrowserEnvironment.encodeURIComponent(args.itemType) + "&itemId=" + BrowserEnvironment.encodeURIComponent(args.itemId);
		} else if (args.path != null) {
			// Empty segments from leading, trailing or doubled slashes are dropped and a trailing
			// slash is always added, so /src//My File.java becomes /src/My%20File.java/.
			String[] pathArray = JSStrings.split(args.path, "/");
			String path = "/";
			for ( int i = 0; i < pathArray.length; i++) {
				if (pathArray[i].length() > 0) {
					path += BrowserEnvironment.encodeURIComponent(pathArray[i]) + "/";
				}
			}
			result += "&path=" + path;
		}
		// tab and n are tested only against the undefined sentinel, while first and last go
		// through hasValue, which also rejects null and empty strings.
		if (args.tab != Undefined.VALUE())
			result += "&tab="+BrowserEnvironment.encodeURIComponent(args.tab);

		if (args.n != Undefined.INT())
			result += "&n="+BrowserEnvironment.encodeURIComponent(args.n+"");

		if (hasValue(args.first))
			result += "&first="+BrowserEnvironment.encodeURIComponent(args.first);

		if (hasValue(args.last))
			result += "&last="+BrowserEnvironment.encodeURIComponent(args.last);

		return result;
	}

	/**
	**
	** @param {String} name
	** Component name, passed on as a URI parameter.
	**/
	public static String getComponentURI(String componentId, String name, String owner) {
		// Name and owner are always appended, encoded, even when they are empty.
		assert(componentId != null);
		return _viewComponentURIPrefix + BrowserEnvironment.encodeURIComponent(componentId) +
								"&name=" + BrowserEnvironment.encodeURIComponent(name) +
								"&owner=" + BrowserEnvironment.encodeURIComponent(owner);
	}

	/**
	 * Adds n only when it differs from the undefined int sentinel; the WithFirst and WithLast
	 * variants use -1 as their no-n value instead.
	 */
	public static String getComponentHistoryURI( String workspaceId, String componentId, int n ) {
		assert( workspaceId != null );
		assert( componentId != null );
		if (n != Undefined.INT())
			return _viewComponentHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId)+"&n=" + BrowserEnvironment.encodeURIComponent(n+"");
		else
			return _viewComponentHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId);

	}

	/**
	 * If n is -1 do not specify it as param in the url
	 */
	public static String getComponentHistoryURIWithFirst( String workspaceId, String componentId, String first, int n ) {
		// first is always appended after componentItemId, encoded, ahead of any n.
		assert( workspaceId != null );
		assert( componentId != null );
		if (n != -1)
			return _viewComponentHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId) + "&first=" + BrowserEnvironment.encodeURIComponent(first) +"&n="+BrowserEnvironment.encodeURIComponent(n+"");
		else
			return _viewComponentHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId) + "&first=" + BrowserEnvironment.encodeURIComponent(first);
	}

	/**
	 * If n is -1 do not specify it as param in the url
	 */
	public static String getComponentHistoryURIWithLast(String workspaceId, String componentId, String last, int n) {
		// Mirror of getComponentHistoryURIWithFirst that pages by a last marker instead of a first
		// one.
		assert( workspaceId != null );
		assert( componentId != null );
		if (n != -1)
			return _viewComponentHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId) + "&last=" + BrowserEnvironment.encodeURIComponent(last)+"&n="+BrowserEnvironment.encodeURIComponent(n+"");
		else
			return _viewComponentHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId) + "&last=" + BrowserEnvironment.encodeURIComponent(last);
	}

	/**
	 * All three ids are required and encoded; oid names the item whose history is viewed within
	 * the given component and workspace.
	 */
	public static String getItemHistoryURI( String workspaceId, String componentId, String oid ) {
		assert( workspaceId != null );
		assert( componentId != null );
		assert( oid != null );
		return _viewItemHistoryURIPrefix + BrowserEnvironment.encodeURIComponent(workspaceId) + "&componentItemId=" + BrowserEnvironment.encodeURIComponent(componentId) + "&oid=" + BrowserEnvironment.encodeURIComponent(oid);
	}

	/**
	 * Chooses the template by whether a workspace id is given; the substitute array must follow
	 * each template's ${n} order, which differs between the two forms.
	 */
	public static String getCompactRendererChangeSetURI( String workspaceId, String changeSetId, String preview ) {
		if( workspaceId != null ) {
			return JSStrings.substitute( _resourceURIChangeSetWithWorkspacePreview, new String[]{
				BrowserEnvironment.encodeURIComponent( changeSetId ),
				BrowserEnvironment.encodeURIComponent( workspaceId ),
				BrowserEnvironment.encodeURIComponent( preview ) } );
		} else {
			return JSStrings.substitute( _resourceURIChangeSetNoWorkspacePreview, new String[]{
				BrowserEnvironment.encodeURIComponent( changeSetId ),
				BrowserEnvironment.encodeURIComponent( preview ) } );
		}
	}

	/**
	 * Same choice as getCompactRendererChangeSetURI without a preview: changeSetId fills ${0} and
	 * workspaceId, when present, fills ${1}.
	 */
	public static String getResourceChangeSetURI( String workspaceId, String changeSetId ) {

		if ( workspaceId != null ) {
			return JSStrings.substitute( _resourceURIChangeSetWithWorkspace, new String[]{ BrowserEnvironment.encodeURIComponent( changeSetId ), BrowserEnvironment.encodeURIComponent( workspaceId ) } );
		} else {
			return JSStrings.substitute( _resourceURIChangeSetNoWorkspace, new String[]{BrowserEnvironment.encodeURIComponent( changeSetId ) } );
		}

	}

	/**
	 * A missing context id becomes an empty string so the contextItemId parameter is still
	 * present; maxChanges is passed as a string and is added only when non-null.
	 */
	public static String getChangeSetInContextURI( String contextItemId, String contextItemType, String changeSetItemId, String maxChanges ) {
		assert (changeSetItemId != null);
		if (!hasValue(contextItemId)) {
			contextItemId = "";
		}
		String result =  _viewChangeSetURIPrefix + BrowserEnvironment.encodeURIComponent( contextItemId ) +
				"&contextItemType=" + BrowserEnvironment.encodeURIComponent( contextItemType ) +
				 "&changeSetItemId=" + BrowserEnvironment.encodeURIComponent( changeSetItemId );
		if (maxChanges != null) {
			result += "&maxChanges="+BrowserEnvironment.encodeURIComponent( maxChanges );
		}
		return result;
	}

	/**
	 * Builds the change set URI with the id of the difference to show.
	 */
	public static String getChangeSetInContextURIWithLocation( String contextItemId, String contextItemType, String changeSetId, String diffId ) {
		// Passes null for maxChanges, so the result never carries that parameter, and then appends
		// the encoded diffId.
		assert (changeSetId != null);
		assert (diffId != null);
		return getChangeSetInContextURI(contextItemId, contextItemType, changeSetId, null ) + "&diffId="+BrowserEnvironment.encodeURIComponent(diffId);
	}

	/**
	 * A missing context id and type both become empty strings so their parameters stay in place;
	 * stateId is appended unconditionally.
	 */
	public static String getViewChangeSetItemInContextURI(
		String contextItemId, String contextItemType,
		String componentId, String itemType, String itemId, String stateId) {
		assert(componentId != null);
		assert(itemType != null);
		assert(itemId != null);
		if (!hasValue(contextItemId)) {
			contextItemId = "";
		}
		if (!hasValue(contextItemType)) {
			contextItemType = "";
		}
		return _viewChangeSetItemURIPrefix +  BrowserEnvironment.encodeURIComponent( contextItemId ) +
				"&contextItemType=" + BrowserEnvironment.encodeURIComponent( contextItemType ) +
				"&componentItemId=" + BrowserEnvironment.encodeURIComponent( componentId ) +
				"&itemType=" + BrowserEnvironment.encodeURIComponent( itemType ) +
				"&itemId=" + BrowserEnvironment.encodeURIComponent( itemId ) +
				"&stateId=" + BrowserEnvironment.encodeURIComponent( stateId );
	}

	public static String getViewSnapshotsURI(String workspaceId) {
		assert (workspaceId != null);
		return _viewSnapshotsURIPrefix + BrowserEnvironment.encodeURIComponent( workspaceId );
	}

	/**
	**
	** Owners are only added when both their id and type are set.
	** @param {String} tab Optional tab to display when page is rendered.
	**/
	public static String getCompareContextsURI(
		String context1ItemId, String context1ItemType,
		String owner1ItemId, String owner1ItemType,
		String context2ItemId, String context2ItemType,
		String owner2ItemId, String owner2ItemType,
		String tab)
	{
		// Example: contexts _a and _b, both of type T, with no owners and no tab give the compare
		// prefix followed by _a&itemType1=T&itemId2=_b&itemType2=T.
		assert (context1ItemId != null);
		assert (context1ItemType != null);
		assert (context2ItemId != null);
		assert (context2ItemType != null);

		String result = _compareContextsURIPrefix + BrowserEnvironment.encodeURIComponent( context1ItemId ) + "&itemType1=" + BrowserEnvironment.encodeURIComponent( context1ItemType );
		if ( owner1ItemId != null && owner1ItemType != null )
		{
			result += "&itemOwner1=" + BrowserEnvironment.encodeURIComponent( owner1ItemId) +
				  "&ownerType1=" + BrowserEnvironment.encodeURIComponent (owner1ItemType);
		}
		result += "&itemId2=" + BrowserEnvironment.encodeURIComponent( context2ItemId ) + "&itemType2=" + BrowserEnvironment.encodeURIComponent (context2ItemType);
		if ( owner2ItemId != null && owner2ItemType != null )
		{
			result += "&itemOwner2=" + BrowserEnvironment.encodeURIComponent( owner2ItemId) +
				 "&ownerType2=" + BrowserEnvironment.encodeURIComponent( owner2ItemType);
		}
		if (tab != null )
		{
			result += "&tab=" + BrowserEnvironment.encodeURIComponent( tab );
		}
		return result;
	}

	public static String getAdvancedSearchURI() {
		return _editSearchURIPrefix;
	}


	/**
	 * Builds a search fragment: type and text always, then each optional filter only when it has a
	 * value, then a page size where one applies and a fresh searchId.
	 */
	public static String getRunSearchURI( String searchType, String searchText,
			String ownerId, String ownerType, String ownerName,
			String componentId,
			String workspaceId,
			String changeSetSuspenderId,
			long changeSetCreatedAfter,
			long changeSetCreatedBefore,
			int changeSetChangeType,
			String biggestTimestamp,
			String nameHint,
			String firstTimestamp,
			String lastTimestamp,
			int pageSize ) {

		assert( searchType != null);
		assert( searchText != null );

		String uri = _runSearchURIPrefix + "&type=" + searchType;
		uri += "&text=" + BrowserEnvironment.encodeURIComponent(searchText);
		if ( hasValue(ownerId) ) {
			// Change-set searches name the owner parameter creator; every other search type calls
			// it owner.
			String ownerOrCreator = (searchType == CHANGE_SET) ? "creator" : "owner";
			uri += "&" + ownerOrCreator + "=" + BrowserEnvironment.encodeURIComponent( ownerId );
		}
		if ( hasValue(ownerType) ) {
			uri += "&ownerType=" + BrowserEnvironment.encodeURIComponent( ownerType );
		}
		if ( hasValue(ownerName) ) {
			uri += "&name=" + BrowserEnvironment.encodeURIComponent( ownerName );
		}
		if ( hasValue(componentId) ) {
			uri += "&comp=" + BrowserEnvironment.encodeURIComponent( componentId );
		}
		if ( hasValue(workspaceId) ) {
			uri += "&wsp=" + BrowserEnvironment.encodeURIComponent( workspaceId );
		}
		if ( hasValue(changeSetSuspenderId) ) {
			uri += "&susp=" + BrowserEnvironment.encodeURIComponent( changeSetSuspenderId );
		}
		// Timestamps, the change kind and the biggest, first and last timestamps are appended
		// without encoding; the change kind is added only when it is greater than zero.
		if ( hasValue(changeSetCreatedAfter) ) {
			uri += "&af=" + changeSetCreatedAfter;
		}
		if ( hasValue(changeSetCreatedBefore) ) {
			uri += "&bf=" + changeSetCreatedBefore;
		}
		if ( hasValue(changeSetChangeType) && changeSetChangeType > 0 ) {
			uri += "&kind=" + changeSetChangeType;
		}
		if ( hasValue(biggestTimestamp) ) {
			uri += "&bt=" + biggestTimestamp;
		}
		if ( hasValue(nameHint) ) {
			uri += "&nh=" + BrowserEnvironment.encodeURIComponent( nameHint);
		}
		if ( hasValue(firstTimestamp) ) {
			uri += "&ft=" + firstTimestamp;
		}
		if ( hasValue(lastTimestamp) ) {
			uri += "&lt=" + lastTimestamp;
		}
		// An explicit pageSize wins; otherwise lock searches get no n while every other search
		// type gets getDefaultSearchPageCount, which is 25.
		if (hasValue(pageSize))
		{
			uri += "&n=" + pageSize;
		}
		else if (searchType != LOCK) {
			uri += "&n=" + getDefaultSearchPageCount();
		}
		// A time-based UUID makes every generated URI distinct, even for identical search
		// criteria.
		uri += "&searchId=" + uuid.generateTimeBasedUuid();
		return uri;
	}

	/**
	 * Fixed default page size used by getRunSearchURI when no page size is given.
	 */
	public static int getDefaultSearchPageCount()
	{
		return 25;
	}


	/**
	 * A short lock search: the owner id travels in the text parameter and the name is optional;
	 * unlike getRunSearchURI no page size or searchId is added.
	 */
	public static String getSimpleLockSearchURI(String ownerId, String ownerName) {
		assert( ownerId != null );
		return _runSearchURIPrefix + "&type=" + LOCK + "&text=" + BrowserEnvironment.encodeURIComponent(ownerId) +
		(ownerName != null ? "&name=" + BrowserEnvironment.encodeURIComponent(ownerName) : "")
		;
	}

	/**
	 * A null contributor yields an empty anchor with neither href nor text; otherwise
	 * createAnchorElement supplies the unknown label for a null name and a plain text node when
	 * the contributor has no item id.
	 */
	public static Node createContributorElement( ContributorDTO contributor ) {
		if ( contributor == null ) {
			return BrowserEnvironment.window.document.createElement("a");
		} else {
			return createAnchorElement( getContributorURI( contributor ), contributor.name );
		}
	}

	/**
	 * Maps an OSLC object's type string to a navigation fragment: baselines get the placeholder #,
	 * and any type not listed, components included, falls through to getComponentURI with the
	 * owner's name.
	 */
	public static String computeHref( OslcScmObjectVersion obj ) {
		String type = obj.type;
		String itemId = obj.itemId;
		OslcScmObjectVersion owner = obj.owner;
		// Owner fields are read only when an owner exists; without one, nulls are passed on to the
		// snapshot and component builders, which then leave out or blank the owner parameters.
		String ownerItemId = ( owner != null ) ? owner.itemId : null;
		String ownerItemType = ( owner !=  null ) ? owner.itemType : null;
		String ownerName = ( owner != null ) ? owner.name : null;

		String result =
				( type == "com.ibm.team.scm.baseline" ) ? "#" :
				( type == "com.ibm.team.scm.stream" ) ? getBrowseStreamURI( itemId, null ):
				( type == "com.ibm.team.scm.workspace" ) ? getBrowseWorkspaceURI( itemId, null ):
				( type == "com.ibm.team.scm.changeSet" ) ? getChangeSetInContextURI( null, null, itemId, null ):
				( type == "com.ibm.team.scm.baselineSet" ) ? getBrowseSnapshotURI( itemId, ownerItemId, ownerItemType ):
				getComponentURI( itemId, obj.name, ownerName );
		return result;
	}

	/**
	 * Returns a text node with the unknown label when the owner or its uri is missing; otherwise
	 * the owner's item type selects a team dashboard, project dashboard, workspace browser or
	 * contributor profile link.
	 */
	public static Node createOwnerElementOslcScm( OslcScmObjectVersion owner ) {
		if ( !hasValue( owner ) ) {
			return createAnchorElement( null, null );
		}
		String uri = owner.uri;
		if ( !hasValue( uri ) ) {
			return createAnchorElement( null, null );
		}
		String typeName = owner.itemType;
		// Team areas are linked through their pathname: for Proj/TeamA/TeamB the project name is
		// Proj and the team path is TeamA, TeamB, and the whole pathname becomes the link text.
		if ( typeName == "com.ibm.team.process.TeamArea" ) {
			uri = owner.pathname;
			// remove the first part of pathname, which is project area name and the rest are team area names
			int start = uri.indexOf("/") + 1;
			String relativeTeamAreaPath = JSStrings.slice(uri, start);
			// Split the path by / into the array of team area names
			String[] teamPath = JSStrings.split(relativeTeamAreaPath, "/");
			// The first part is the project area name
			String projName = JSStrings.slice(uri,0, start-1);
			String href = DashboardUtil.getDashboardHref("TEAM_AREA", teamPath, null, projName);
			return createAnchorElement( href, uri );
		} else if ( typeName == "com.ibm.team.process.ProjectArea" ) {
			uri = owner.pathname;
			// Project areas pass their pathname both as the area name and as the project name.
			String href = DashboardUtil.getDashboardHref("PROJECT_AREA", uri, null, uri);
			return createAnchorElement( href, uri );
		} else if ( typeName == "com.ibm.team.scm.Workspace" ) {
			uri = getBrowseWorkspaceURI( owner.itemId, null);
			return createAnchorElement( uri, owner.name );
		} else
		{
			// Any other owner type is treated as a contributor and linked to the profile of its
			// item id.
			return createAnchorElement( getContributorUriGivenItemId( owner.itemId ), owner.name );
		}
	}

	/**
	 * Builds an owner link from an OwnerObject by its repository type name: team areas link to
	 * their dashboard by name, project areas to the project dashboard fragment, and everything
	 * else to the contributor profile.
	 */
	public static Node createOwnerElement( OwnerObject owner ) {
		if ( owner == null ) {
			return createAnchorElement( null, null );
		} else {
			// getting the name might return undefined. We need to handle this
			String ownerName =  (owner.name == Undefined.VALUE()) ? null : owner.name;
			if ( owner.com_ibm_team_repository_typeName == "com.ibm.team.process.TeamArea" ) {
				return createAnchorElement( getTeamAreaDashboardURI( owner.name ), ownerName );
			} else if ( owner.com_ibm_team_repository_typeName == "com.ibm.team.process.ProjectArea" ) {
				return createAnchorElement( getProjectAreaDashboardURI(), ownerName );
			} else {
				return createAnchorElement( getContributorURI( (ContributorDTO)owner ), ownerName );
			}
		}
	}

	/**
	 * Text is always inserted as a text node, never parsed as markup, and a null text becomes the
	 * unknown label in both branches.
	 */
	public static Node createAnchorElement( String uri, String text ) {
		if ( uri == null ) {
			// Without a URI only a text node is created
			return BrowserEnvironment.window.document.createTextNode( ((text != null) ? text : messages.Util_text_unknown) );
		} else {
			HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
			anchor.href=uri;
			text = ( (text == null) ? messages.Util_text_unknown : text  );
			Text textNode = BrowserEnvironment.window.document.createTextNode( text );
			anchor.appendChild( textNode );
			return anchor;
		}
	}


	/**
	 * Returns null for an undefined or null id, which makes createAnchorElement fall back to a
	 * text node; a present id is appended without encoding.
	 */
	public static String getContributorUriGivenItemId(String itemId) {
		String result = null;
		if ( itemId != Undefined.VALUE() ) {
			if ( itemId != null )
				result = _contributorProfilePrefix + itemId;
		}
		return result;
	}

	/**
	 * contributor must be non-null; only its itemId is used.
	 */
	public static String getContributorURI( ContributorDTO contributor ) {
		return getContributorUriGivenItemId(contributor.itemId);
	}

	/**
	 * Team area dashboards are addressed by the encoded team area name.
	 */
	public static String getTeamAreaDashboardURI(String teamAreaDTO_Name) {
		return _viewTeamAreaDashboardPrefix + BrowserEnvironment.encodeURIComponent( teamAreaDTO_Name );
	}

	/**
	 * Returns the bare project dashboard fragment, which names no project.
	 */
	public static String getProjectAreaDashboardURI() {
		return _viewProjectAreaDashboardPrefix;
	}
	/**
	 * Passes the same name both as the area and as the project to the dashboard helper.
	 */
	public static String getProjectAreaDashboardURIByName( String projectAreaName ) {
		return DashboardUtil.getDashboardHref("PROJECT_AREA", projectAreaName, null, projectAreaName);
	}

	/**
	 * Returns null for an undefined or null id, and otherwise the edit-project fragment with the
	 * id appended unencoded.
	 */
	public static String getEditProjectAreaURI( String projectAreaItemId ) {
		if ( projectAreaItemId == Undefined.VALUE() )  {
			return null;
		} else if( projectAreaItemId != null ) {
			return _editProjectAreaPrefix + projectAreaItemId;
		} else {
			return null;
		}
	}

	/**
	 * Same pattern as getEditProjectAreaURI, for the team area editor.
	 */
	public static String getEditTeamAreaURI( String teamAreaItemId ) {
		if ( teamAreaItemId == Undefined.VALUE() )  {
			return null;
		} else if( teamAreaItemId != null ) {
			return _editTeamAreaPrefix + teamAreaItemId;
		} else {
			return null;
		}
	}


	/**
	 * Project area resource URIs are produced by utilNative, from an explicit id here and from the
	 * current context in the method below.
	 */
	public static String getProjectAreaResourceURI( String projAreaId ) {
		return utilNative.getProjectAreaResourceURI( projAreaId );
	}

	public static String getCurrentProjectAreaResourceURI() {
		return utilNative.getCurrentProjectAreaResourceURI();
	}

	@Inline("jazz.app.context.get()") public static native ProjectArea getCurrentProjectArea();

	public static class ProjectArea {
		public String itemId;
		public String name;
	}

	/**
	 * Holds the reason anchor together with the ResourceLink attached to it.
	 */
	public static class CreateReasonElementResult {
		public HTMLAnchorElement anchor;
		public ResourceLink resourceLink;
	}
	/**
	 * We return the resourceLink to allow callers to destroy the link when they are destroyed.
	 */
	public static CreateReasonElementResult createReasonElement( ReasonDTO reason )
	{
		// The anchor shows the reason label after restoreTags and points at getReasonURI, while
		// the ResourceLink, with lazyFetch set, is given the work item resource URI.
		HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
		anchor.href = getReasonURI( reason );
		String workItemId =  getReasonWorkItemId( reason );
		// The work item resource URI is built from the id that getReasonWorkItemId extracts from
		// the same reason.
		String uri = getWorkItemURI( workItemId );
		Text text = BrowserEnvironment.window.document.createTextNode( restoreTags( reason.label ) );
		anchor.appendChild( text );

		ResourceLink.ResourceLinkParameters linkArgs = new ResourceLink.ResourceLinkParameters();
		linkArgs.lazyFetch = true;
		linkArgs.uri = uri;
		// anchor.href is read back from the DOM, so the presentation URI is the browser-resolved
		// absolute form of the reason URI.
		linkArgs.presentationUri = anchor.href;
		ResourceLink resourceLink = new ResourceLink( linkArgs, anchor );
		CreateReasonElementResult result = new CreateReasonElementResult();
		result.anchor = anchor;
		result.resourceLink = resourceLink;
		return result;
	}

	/**
	 * Result of createOslLinkElement, with the same shape as CreateReasonElementResult.
	 */
	public static class CreateOslcLinkElementResult {
		public HTMLAnchorElement anchor;
		public ResourceLink resourceLink;
	}

	/**
	 * Links an OSLC target: the anchor href, the fetch URI and the presentation URI all use
	 * targetUri, and the label falls back to a fixed message when the target has no comment.
	 */
	public static CreateOslcLinkElementResult createOslLinkElement( OslcLinkDTO oslcLink )
	{
		HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
		anchor.href = oslcLink.targetUri;
		String commentLabel = (hasValue( oslcLink.targetComment ) ? oslcLink.targetComment : messages.StreamWorkspaceView_33);
		Text text = BrowserEnvironment.window.document.createTextNode( commentLabel );
		anchor.appendChild( text );

		ResourceLink.ResourceLinkParameters linkArgs = new ResourceLink.ResourceLinkParameters();
		linkArgs.lazyFetch = true;
		linkArgs.uri = oslcLink.targetUri;
		linkArgs.presentationUri = oslcLink.targetUri;
		ResourceLink resourceLink = new ResourceLink( linkArgs, anchor );
		CreateOslcLinkElementResult result = new CreateOslcLinkElementResult();
		result.anchor= anchor;
		result.resourceLink = resourceLink;
		return result;
	}

	/**
	** @param workItemId The ID of the work item to link to.
	**/
	public static String getWorkItemURI(  String workItemId )
	{

		// The work item id is appended unencoded after the service prefix and a relative path to
		// the work item itemName resource.
		String baseURI = TeamServerClient._getServicePrefix();
		String uri = baseURI + "../resource/itemName/com.ibm.team.workitem.WorkItem/" + workItemId;
		return uri;
	}

	/**
	 * restoreTags is provided by utilNative; createReasonElement applies it to reason labels
	 * before they become text nodes.
	 */
	public static String restoreTags( String value ) {
		return utilNative.restoreTags( value );
	}


	public static String getReasonURI( ReasonDTO reason ) {
		return utilNative.getReasonURI( reason );
	}

	public static String getReasonWorkItemId( ReasonDTO reason )  {
		return utilNative.getReasonWorkItemId( reason );
	}
	/**
	 * Builds a stream link holding the stream icon, with class headerIcon and localized alt text,
	 * followed by the stream name as text.
	 */
	public static HTMLAnchorElement createFlowTargetElement( WorkspaceDTO stream ) {
	    HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
	    anchor.href = getBrowseStreamURI( stream.itemId, null );
	    HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
	    ImageLocation iconLocation = getIconSrc( STREAM );
	    img.src = iconLocation.imageLocation;
	    img.alt = iconLocation.imageDescription;
	    img.className = "headerIcon";
	    anchor.appendChild (img );
	    Text text = BrowserEnvironment.window.document.createTextNode( stream.name );
	    anchor.appendChild( text );
	    return anchor;
	}

	/**
	** Utility method which checks if the dashboard is installed
	**/
	public static boolean dashboardInstalled() {
		return utilNative.dashboardInstalled();
	}

	/**
	** Utility method which checks if work items are installed
	**/
	public static boolean workItemsInstalled() {
		return utilNative.workItemsInstalled();
	}
	// Most icons used in the SCM UI.
	// See getIconImageLocation for a full list
	public static ImageLocation getIconSrc(String iconName) {
		// Puts ICON_URI_PREFIX in front of the bare file name from getIconImageLocation and keeps
		// its description, returning a new ImageLocation.
		ImageLocation imageLocation = getIconImageLocation( iconName );
		ImageLocation result = new ImageLocation();
		result.imageLocation = ICON_URI_PREFIX+imageLocation.imageLocation;
		result.imageDescription = imageLocation.imageDescription;
		return result;
	}

	/**
	 * Maps an icon key to a bare file name and a localized description; an unknown key leaves both
	 * null, and some keys share a file or carry an empty description.
	 */
	public static ImageLocation getIconImageLocation(String iconName) {
		String location = null;
		String description = null;
		if (iconName == "streams") {
			 location = "streams_obj.gif";
			 description = messages.util_iconStreamsDescription;
		} else if (iconName == "stream") {
			location = "stream_obj.png";
			description = messages.util_iconStreamDescription;
		} else if (iconName == "workspaces") {
			location = "workspaces_obj.gif";
			description = messages.util_iconWorkspacesDescription;
		} else if (iconName == "workspace") {
			location = "workspace_obj.png";
			description = messages.util_iconWorkspaceDescription;
		} else if (iconName == COMPONENT) {
			location = "component_obj.png";
			description = messages.util_iconComponentDescription;
		} else if (iconName == SNAPSHOT) {
			location = "snapshot_obj.png";
			description = messages.util_iconSnapshotDescription;
		} else if (iconName == "baseline") {
			location = "baseline_obj.gif";
			description = messages.util_iconBaselineDescription;
		} else if (iconName == CHANGE || iconName == CHANGE_SET || iconName == SCM || iconName == SOURCE_CONTROL) {
			location = "changeset_obj.png";
			description = ( (iconName == CHANGE || iconName == CHANGE_SET) ? messages.util_iconChangeSetDescription : "");
		} else if (iconName == SEARCH) {
			location = "adv-search_obj.gif";
			description = "";
		} else if (iconName == FOLDER) {
			location = "fldr_obj.gif";
			description = messages.util_iconFolderDescription;
		} else if (iconName == FILE) {
			location = "file_obj.gif";
			description = messages.util_iconFileDescription;
		} else if (iconName == SYMLINK) {
			location = "symbolic_link.gif";
			description = messages.util_iconSymLinkDescription;
		} else if (iconName == HISTORY) {
			location = "history_view.gif";
			description = messages.util_iconHistoryDescription;
		} else if (iconName == "folderLockedByMe") {
			location = "folder_lock_blue.gif";
			description = messages.util_lockedByMe;
		} else if (iconName == "folderLockedByOther") {
			location = "folder_lock_orange.gif";
			description = messages.util_lockedByOther;
		} else if (iconName == "fileLockedByMe") {
			location = "file_lock_blue.gif";
			description = messages.util_lockedByMe;
		} else if (iconName == "fileLockedByOther") {
			location = "file_lock_orange.gif";
			description = messages.util_lockedByOther;
		} else if (iconName == "download_co") {
			location = "download_co.gif";
			description = messages.util_iconDownloadDescription;
		} else if (iconName == "lockdownload_co") {
			location = "lockdownload_co.gif";
			description = messages.util_iconLockDownloadDescription;
		} else if (iconName == "upload_co") {
			location = "upload_co.gif";
			description = messages.util_iconUploadDescription;
		} else if (iconName == "include_obj") {
			location = "includ_obj.gif";
			description = "";
		}  else if (iconName == "crtWorkItem") {
			location = "crtworkitem.gif";
			description = "";
		} else if (iconName == "delete_edit") {
			location = "delete_edit.gif";
			description = messages.util_iconDeleteDescription;
		} else if (iconName == "restore") {
			location = "restore.gif";
			description = messages.util_iconRestoreDescription;
		} else if (iconName == "remove") {
			location = "remove.gif";
			description = messages.util_iconRemoveDescription;
		} else if (iconName == "lock" || iconName == "locks") {
			location = "locks_obj.png";
			description = (iconName == "lock" ? messages.util_iconLocksDescription : "");
		} else if (iconName == "unlock") {
			location = "unlock.gif";
			description = messages.util_iconUnlockDescription;
		} else if (iconName == "lockByMeOverlay") {
			location = "lock_blue_ovr.gif";
			description = messages.util_lockedByMe;
		} else if (iconName == "lockByOtherOverlay") {
			location = "lock_orange_ovr.gif";
			description = messages.util_lockedByOther;
		} else if (iconName == "expand_to_changes") {
			location = "expand_to_changes.gif";
			description = "";
		} else if (iconName == "wi_preview") {
			location = "wi_preview.gif";
			description = messages.util_iconRenameDescription;
		} else if (iconName == "calendar") {
			location = "calendar.gif";
			description = messages.util_iconDatePickerDescription;
		} else if (iconName == GIT_REPO) {
			location = "git_browse_registered_repo.gif";
			description = messages.util_iconGitBrowseDescription;
		} else if (iconName == GIT_AUTHORIZE) {
			location = "authorize_git_repo.gif";
			description = messages.util_iconGitAuthorizeDescription;
		} else if (iconName == GIT_WELCOME) {
			location = "git_welcome.gif";
			description = messages.util_iconGitWelcomeDescription;
		}
		ImageLocation result = new ImageLocation();
		result.imageLocation = location;
		result.imageDescription = description;
		return result;
	}

	// Like getIconSrc, but uses 32 pixel icons
	public static ImageLocation getIcon32Src( String iconName ) {
		// Builds full relative paths directly instead of going through getIconImageLocation;
		// unknown keys return location and description both null.
		String baseUrl = "../com.ibm.team.scm.web/graphics/icons/";
		ImageLocation imageLocation = new ImageLocation();
		imageLocation.imageLocation = null;
		imageLocation.imageDescription = null;
		if ( iconName == "stream" ) {
			imageLocation.imageLocation = baseUrl + "stream_obj32.png";
			imageLocation.imageDescription = messages.util_iconStreamDescription;
		} else if ( iconName == "workspace" ) {
			imageLocation.imageLocation = baseUrl + "workspace_obj32.png";
			imageLocation.imageDescription = messages.util_iconWorkspaceDescription;
		} else if ( iconName == COMPONENT ) {
			imageLocation.imageLocation =  baseUrl + "component_obj32.png";
			imageLocation.imageDescription = messages.util_iconComponentDescription;
		} else if ( iconName == "changeSet" ) {
			imageLocation.imageLocation =  baseUrl + "change-set_obj32.png";
			imageLocation.imageDescription = messages.util_iconChangeSetDescription;
		} else if ( iconName == FOLDER ) {
			imageLocation.imageLocation = baseUrl + "open-folder_obj32.png";
			imageLocation.imageDescription = messages.util_iconFolderDescription;
		} else if ( iconName == SYMLINK ) {
			imageLocation.imageLocation = baseUrl + "symbolic-link_obj32.png";
			imageLocation.imageDescription = messages.util_iconSymLinkDescription;
		} else if ( iconName == SNAPSHOT  ) {
			imageLocation.imageLocation = baseUrl + "snapshot_obj32.png";
			imageLocation.imageDescription = messages.util_iconSnapshotDescription;
		} else if ( iconName == "lockByMeOverlay" ) {
			// The lock overlays in this set are 16 pixel images even though the base icons are 32
			// pixels.
			imageLocation.imageLocation = baseUrl + "locked-by-me_ovr16.png";
			imageLocation.imageDescription = messages.util_lockedByMe;
		} else if ( iconName == "lockByOtherOverlay" ) {
			imageLocation.imageLocation = baseUrl + "locked-by-others_ovr16.png";
			imageLocation.imageDescription = messages.util_lockedByOther;
		}
		return imageLocation;
	}

	/**
	 *  Utility to return the module URL of the icon for a resource type
	 */
	public static ImageLocation getIconUrl( String  iconName, String extension ) {
		// Files are looked up by extension and everything else by key; the file name is then
		// resolved with dojo.moduleUrl against the com.ibm.team.scm.web module, which is skipped
		// when the lookup found nothing.
		ImageLocation result;
		if( iconName == FILE ) {
			result = getIconFilenameByExtension( extension );
		} else {
			result = getIconImageLocation( iconName );
		}
		if(result.imageLocation != null) {
			result.imageLocation = dojo.moduleUrl("com.ibm.team.scm.web", "graphics/icons/" + result.imageLocation ).toString();
		}
		return result;
	}

	/**
	 * Date formatting for string and numeric timestamps is done by utilNative.
	 */
	public static String getDateString( String timestamp ) {
		return utilNative.getDateString( timestamp );
	}

	public static String getDateStringFromLong( long timestamp ) {
		return utilNative.getDateStringFromLong( timestamp );
	}

	/**
	 * Splits a path starting with '/' into its segments.
	 */
	public static String[] parsePathIntoArray( String path ) {
		// Walks the path from index 1, skipping the leading slash, and slices up to each next
		// slash: /a/b gives a and b, and /a/ gives just a because the loop stops once count
		// reaches the length.
		int count = 1;
		int i = 0;
		int seperatorIndex = 0;
		String[] subElements = new String[] {};
		while (count < path.length()) {
			seperatorIndex = path.indexOf("/", count);
			if ( seperatorIndex != -1) {
				subElements[i] = JSStrings.slice(path, count, seperatorIndex);
				i++;
				count = seperatorIndex + 1;
			} else {
				subElements[i] = JSStrings.slice(path, count);
				count = path.length();
			}
		}
		return subElements;
	}

	/**
	 * Returns everything before the last slash: /a/b gives /a, /a gives /, and a path with no
	 * slash gives the empty string.
	 */
	public static String parseParentPath( String path ) {
		int separatorIndex = path.lastIndexOf( "/" );
		if( separatorIndex == -1 )
		{
			return "";
		} else if( separatorIndex == 0 )
		{
			return "/"; 
		} else
		{
			return path.substring(0,separatorIndex);
		}
	}

	/**
	 * Cuts after the last forward slash, and looks for a backslash only when there is no forward
	 * slash, so a/b\c gives b\c while a\b gives b.
	 */
	public static String parseFileName( String path ) {
		int separatorIndex = path.lastIndexOf( "/" );
		if ( separatorIndex == -1 )
		{
			separatorIndex= path.lastIndexOf( "\\" );
		}
		if( separatorIndex == -1 )
		{
			return path;
		} else
		{
			return path.substring(separatorIndex+1);
		}
	}

	/**
	 * Returns the text after the last dot, so archive.tar.gz gives gz and a name without a dot
	 * gives the empty string; the search does not stop at slashes.
	 */
	public static String getExtension( String path )
	{
		int separatorIndex = path.lastIndexOf( "." );
		if ( separatorIndex == -1 )
		{
			return "";
		} else
		{
			return path.substring( separatorIndex+1);
		}
	}

	/**
	 * Reads contentType through getVersionablePropertyValue; a missing content type counts as not
	 * text.
	 */
	public static boolean hasTextContentType( Versionable versionable ) {
		String contentType = (String)getVersionablePropertyValue( versionable, "contentType" );
		if ( contentType != null && isKnownTextContentType( contentType ) ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Public mutable lists read by isKnownTextContentType: a type is text if it starts with one of
	 * the prefixes or equals one of the exact strings.
	 */
	public static String[] KnownTextContentTypePrefixes = {"text/"};
	public static String[] KnownTextContentTypeStrings = {"application/xml", "application/javascript", "application/ecmascript", "application/x-javascript"};
	/**
	 * updateTextContentTypesWithUnknown copies these entries into KnownTextContentTypeStrings,
	 * after which they also count as text.
	 */
	public static String[] UnknownContentTypeStrings = {"application/unknown"};

	public static boolean isKnownTextContentType( String contentType ) {
		for (String prefix : KnownTextContentTypePrefixes) {
			// An index of 0 is a starts-with test, so text/plain and text/x-java both match the
			// text/ prefix.
			if ( contentType.indexOf(prefix) == 0) {
				return true;
			}
		}
		for (String knownString : KnownTextContentTypeStrings) {
			if ( contentType == knownString) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Counts the unknown content types as text from now on, so that their contents and diffs are
	 * shown as text: each of UnknownContentTypeStrings is added to KnownTextContentTypeStrings
	 * unless it is there already.
	 */
	public static void updateTextContentTypesWithUnknown() {
		for (String unknownType : UnknownContentTypeStrings) {
			// The indexOf check keeps repeated calls from adding the same type twice.
			if (JSArrays.indexOf(KnownTextContentTypeStrings, unknownType) == -1) {
				JSArrays.push(KnownTextContentTypeStrings, unknownType);
			}
		}
	}

	/**
	 * A null content type is treated as unknown; otherwise the type must equal one of
	 * UnknownContentTypeStrings exactly.
	 */
	public static boolean isUnKnownContentType( Object versionable ) {
		String contentType = (String)getVersionablePropertyValue( versionable, "contentType" );
		if ( contentType == null ) {
			return true;
		}
		for (String knownUnknownType : UnknownContentTypeStrings) {
			if ( contentType == knownUnknownType) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Returns display lines for a diff: a single fixed message for deleted content or an
	 * unsupported or oversized diff, otherwise the diff split into hunks that each begin at their
	 * @@ header.
	 */
	public static String[] parseDiff( int contentStatus, String diff ) {
	    // contentStatus 1, 2 and 3 report deleted before, after or both contents and take priority
	    // over the diff text; zero and other positive values fall through to parsing.
	    if( contentStatus > 0 ){
            if( contentStatus == 1 ){
		        return new String[]{ messages.FileDiffView_initial_content_deleted };
	        } else if ( contentStatus == 2 )
	        {
	        	return new String[]{ messages.FileDiffView_final_content_deleted };
	        } else if( contentStatus == 3 ){ 
	        	return new String[]{ messages.FileDiffView_initial_and_final_content_deleted };
	        }
	    }
		String[] changes = new String[] {};
		int i = 0;
		int count = diff.indexOf("@@", 0);
		// With no @@ marker the diff may be one of the server's marker strings, matched only at
		// position 0; if none matches, the loop below does not run and an empty array is returned.
		if(count == -1) {
			if( diff.equals("TOO BIG TO DIFF") ) {
				return new String[] {messages.util_TooManyDifferences};
			}
			int dataIndex = diff.indexOf(BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED);
			if( dataIndex == 0 ) {
				String beforeStateContentTypeEncoded = diff.substring(BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED.length());
				return new String[] { JSStrings.substitute(messages.util_InitialContentTypeNotSupported, new String[] {BrowserEnvironment.decodeURIComponent(beforeStateContentTypeEncoded)} )};
			}
			dataIndex = diff.indexOf(AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED);
			if( dataIndex == 0 ) {
				String beforeStateContentTypeEncoded = diff.substring(AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED.length());
				return new String[] { JSStrings.substitute(messages.util_FinalContentTypeNotSupported, new String[] {BrowserEnvironment.decodeURIComponent(beforeStateContentTypeEncoded)} )};
			}
			dataIndex = diff.indexOf(NEITHER_STATES_CONTENT_TYPE_SUPPORTED);
			if (dataIndex == 0) {
				String contentTypesEncoded = diff.substring( NEITHER_STATES_CONTENT_TYPE_SUPPORTED.length());
				// The two encoded content types are separated by the first slash.
				int sep = contentTypesEncoded.indexOf('/');
				// Example: a suffix of a%2Fb/c%2Fd splits at the first raw slash into a%2Fb and
				// c%2Fd, which decode to a/b and c/d for the message.
				String beforeStateContentType = BrowserEnvironment.decodeURIComponent(contentTypesEncoded.substring(0, sep));
				String afterStateContentType  = BrowserEnvironment.decodeURIComponent(contentTypesEncoded.substring(sep + 1));
				return new String[]{ JSStrings.substitute(messages.util_InitialAndFinalContentTypesNotSupported, new String[] {beforeStateContentType, afterStateContentType} ) };
			}
			dataIndex = diff.indexOf(BEFORE_STATE_CONTENT_DELETED);
			if( dataIndex == 0 ) {
				return new String[] { messages.FileDiffView_initial_content_deleted };
			}
			dataIndex = diff.indexOf(AFTER_STATE_CONTENT_DELETED);
			if( dataIndex == 0 ) {
				return new String[] { messages.FileDiffView_final_content_deleted };
			}
			dataIndex = diff.indexOf(BOTH_STATES_CONTENT_DELETED);
			if( dataIndex == 0 ) {
				return new String[] { messages.FileDiffView_initial_and_final_content_deleted };
			}
		}
        // count sits on the @@ that opens the current hunk; searching from count + 2 skips that
        // marker and finds the one closing the header, and the search after it finds the next
        // hunk's opening marker, where the slice ends.
        while(count < diff.length() && count != -1){
            // Once more than a thousand hunks have been collected and text remains, the whole
            // result is replaced by the too-many-differences message.
            if(i > 1000) {
                return new String[] { messages.util_TooManyDifferences };
            }
            int regexIndex = diff.indexOf("@@", count + 2);
            if(diff.indexOf("@@", regexIndex + 1) != -1){
                regexIndex = diff.indexOf("@@", regexIndex +1);
                // Example: for @@ -1 +1 @@ x @@ -9 +9 @@ y, the first slice runs from 0 up to the
                // second hunk's opening @@ and becomes one element.
                changes[i] = JSStrings.slice(diff, count, regexIndex );
                count = regexIndex;
                i++;
            }
            else {
                // The last hunk runs to the end of the diff, and setting count to the length ends
                // the loop.
                changes[i] = JSStrings.slice( diff, count, diff.length() );
                count = diff.length();
            }
        }
        return changes;
    }
	/**
	 * Matches substrings of the lower-cased navigator.platform in a fixed order, win first, and
	 * returns the first matching delimiter label, or null when navigator.platform is null or
	 * nothing matches; getFileDownloadURI sends the label to the server.
	 */
	public static String getPlatformLineDelimiter() {
		String platform = BrowserEnvironment.window.navigator.platform;
		if (platform == null) {
			return null;
		}
		platform = platform.toLowerCase();
		if (platform.indexOf("win") != -1) { // Any form of windows it is CRLF
			return "CRLF";
		}
		if (platform.indexOf("linux") != -1 || platform.indexOf("unix") != -1){
			return "CR";
		}
		if (platform.indexOf("mac") != -1) {
            return "LF";
       }
		return null;
	}

	public static ContributorDTO getLoggedInContributor() {
		return utilNative.getLoggedInContributor();
	}

	/**
	 * Chooses the unit by binary thresholds of 1024, 1048576, 1073741824 and 1099511627776 bytes
	 * and divides with Math_Round; for example 5 MiB is 5242880 bytes, which lands in the MB
	 * branch as Math_Round(5242880, 1048576).
	 */
	public static String getSizeDisplay( long sizeInBytes, boolean showByteSize ) {
		if (sizeInBytes < 1024) {
			// Below 1024 bytes the exact byte count is shown only when requested; otherwise the KB
			// message is filled with 1, so even a 0 byte file reads as 1 KB.
			if (showByteSize) {
				return JSStrings.substitute(messages.FileSizeUnit_Bytes, new Object[] {new Long(sizeInBytes)});
			}
			return JSStrings.substitute(messages.FileSizeUnit_KB, new Object[] {1});
		}
		if (sizeInBytes < 1048576) {
			return JSStrings.substitute(messages.FileSizeUnit_KB, new Object[] {new Long(Math_Round(sizeInBytes, 1024))});
		}
		if (sizeInBytes < 1073741824) {
			return JSStrings.substitute(messages.FileSizeUnit_MB, new Object[] {new Long(Math_Round(sizeInBytes, 1048576))});
		}
		if (sizeInBytes < 1099511627776L) {
			return JSStrings.substitute(messages.FileSizeUnit_GB, new Object[] {new Long(Math_Round(sizeInBytes, 1073741824))});
		}
		return JSStrings.substitute(messages.FileSizeUnit_TB, new Object[] {new Long(Math_Round(sizeInBytes, 1099511627776L))});
	}

	/**
	 * Icon request: iconSrc is an icon key, and for FILE the extension is taken from fileExtension
	 * or else derived from fileName.
	 */
	public static class ResourceIconSrcParams {
		public String iconSrc;
		public String fileExtension;
		public String fileName;
	}

	/**
	 * A file name or path paired with its localized description, used as an img src and its alt
	 * text.
	 */
	public static class ImageLocation {
		public String imageLocation;
		public String imageDescription;
	}

	/**
	 * FILE resources are resolved by extension and prefixed with ICON_URI_PREFIX; any other key
	 * goes through getIconSrc, which applies the same prefix.
	 */
	public static ImageLocation getResourceIconSrc( ResourceIconSrcParams args )
	{
		ImageLocation result = new ImageLocation();
		String extension = null;
		if( args.iconSrc == FILE ) {
		    // An explicit extension wins over the one derived from fileName; with neither, the
		    // extension stays null and the binary icon is used.
		    if ( args.fileExtension != null ){
		        extension = args.fileExtension;
		    } else if ( args.fileName != null ) {
                extension = getExtension( args.fileName );
		    }
			ImageLocation iconLocation = getIconFilenameByExtension( extension );
		    result.imageLocation =  ICON_URI_PREFIX+iconLocation.imageLocation;
		    result.imageDescription = iconLocation.imageDescription;
		} else {
			result = getIconSrc( args.iconSrc );
		}
		return result;
	}

	/**
	 * Extensions are matched exactly, so TXT or JAVA fall through to the binary icon, which is
	 * also the result for null and unlisted extensions.
	 */
	public static ImageLocation getIconFilenameByExtension( String extension )
	{
		ImageLocation result = new ImageLocation();
		if ( extension == "txt" ) {
			result.imageLocation = "textfile_obj.gif";
			result.imageDescription = messages.util_iconTxtDescription;
		} else if( extension == "html" || extension == "htm") {
			result.imageLocation = "htmlfile_obj.gif";
			result.imageDescription = messages.util_iconHtmlDescription;
		} else if( extension == "pdf") {
			result.imageLocation = "pdf_obj.gif";
			result.imageDescription = messages.util_iconPdfDescription;
		} else if( extension == "java") {
			result.imageLocation = "javafile_obj.gif";
			result.imageDescription = messages.util_iconJavaDescription;
		} else if( extension == "zip") {
			result.imageLocation = "zip_obj.gif";
			result.imageDescription = messages.util_iconZipDescription;
		} else if( extension == "doc" || extension == "docx" ) {
            result.imageLocation =  "wordprocess_obj.gif";
            result.imageDescription = messages.util_iconDocDescription;
		} else if( extension == "ppt" ) {
			result.imageLocation =  "presentation_obj.gif";
			result.imageDescription = messages.util_iconPptDescription;
		} else if( extension == "xls" ) {
				result.imageLocation =  "spreadsheet_obj.gif";
				result.imageDescription = messages.util_iconXlsDescription;
       } else if( extension == "loadrule" ) {
            result.imageLocation =  "load-rules_obj.gif";
            result.imageDescription = messages.util_iconLoadRuleDescription;
        } else if( extension == "c" ) {
			result.imageLocation =  "cfile_obj.gif";
			result.imageDescription = messages.util_iconCSourceDescription;
        } else if( extension == "h" ) {
			result.imageLocation =  "hfile_obj.gif";
			result.imageDescription = messages.util_iconCHeaderDescription;
		}
		if (result.imageLocation == null) {
			result.imageLocation = "binary_obj.gif";
			result.imageDescription = messages.util_iconBinaryDescription;
		}
		return result;
	}

	/**
	 * The 32 pixel counterpart of getResourceIconSrc, with full paths written inline; it keeps the
	 * same extension priority, the same matching and the same binary fallback.
	 */
	public static ImageLocation getResourceIcon32Src( ResourceIconSrcParams args )
	{
		ImageLocation result = new ImageLocation();
		result.imageLocation = null;
		result.imageDescription = null;
		String extension = null;
		if( args.iconSrc == FILE ) {
		    if ( args.fileExtension != null ){
		        extension = args.fileExtension;
		    } else if ( args.fileName != null ) {
                extension = getExtension( args.fileName );
		    }
			if ( extension == "txt" ) {
	            result.imageLocation = "../com.ibm.team.scm.web/graphics/icons/text-file_obj32.png";
	            result.imageDescription = messages.util_iconTxtDescription;
	        } else if( extension == "html" || extension == "htm") {
	            result.imageLocation = "../com.ibm.team.scm.web/graphics/icons/html-file_obj32.png";
	            result.imageDescription = messages.util_iconHtmlDescription;
	        } else if( extension == "pdf") {
	            result.imageLocation = "../com.ibm.team.scm.web/graphics/icons/pdf_obj32.png";
	            result.imageDescription = messages.util_iconPdfDescription;
	        } else if( extension == "java") {
	            result.imageLocation = "../com.ibm.team.scm.web/graphics/icons/java-file_obj32.png";
	            result.imageDescription = messages.util_iconJavaDescription;
	        } else if( extension == "zip") {
	            result.imageLocation = "../com.ibm.team.scm.web/graphics/icons/zip-file_obj32.png";
	            result.imageDescription = messages.util_iconZipDescription;
	        } else if( extension == "doc" || extension == "docx" ) {
	            result.imageLocation =  "../com.ibm.team.scm.web/graphics/icons/word-proc-doc_obj32.png";
	            result.imageDescription = messages.util_iconDocDescription;
	        } else if( extension == "ppt" ) {
	            result.imageLocation =  "../com.ibm.team.scm.web/graphics/icons/presentation_obj32.png";
	            result.imageDescription = messages.util_iconPptDescription;
	        } else if( extension == "xls" ) {
	                result.imageLocation =  "../com.ibm.team.scm.web/graphics/icons/spreadsheet_obj32.png";
	                result.imageDescription = messages.util_iconXlsDescription;
	        } else if( extension == "h" ) {
	                result.imageLocation =  "../com.ibm.team.scm.web/graphics/icons/h-file_obj32.png";
	                result.imageDescription = messages.util_iconCHeaderDescription;
	        } else if( extension == "c" ) {
	                result.imageLocation =  "../com.ibm.team.scm.web/graphics/icons/c-file_obj32.png";
	                result.imageDescription = messages.util_iconCSourceDescription;
	        } else if( extension == "loadrule" ) {
	                result.imageLocation =  "../com.ibm.team.scm.web/graphics/icons/load-rule_obj32.png";
	                result.imageDescription = messages.util_iconLoadRuleDescription;
	        }
			if (result.imageLocation == null) {
				result.imageLocation = "../com.ibm.team.scm.web/graphics/icons/binary-file_obj32.png";
				result.imageDescription = messages.util_iconBinaryDescription;
			}
		} else {
			result = getIcon32Src( args.iconSrc );
		}
		return result;
	}

	/**
	 * Adds lock state to an icon request; the two Boolean flags are used directly as conditions
	 * when building the overlay.
	 */
	public static class CreateOverlayIconParams extends ResourceIconSrcParams {
		public Boolean isLockedByMe;
		public Boolean isLockedByOther;
	}

	/**
	 * Builds an OverlayIcon from the resource icon and an optional lock overlay placed top left,
	 * then sets alt text on every img the widget rendered.
	 */
	public static OverlayIcon createOverlayIcon( CreateOverlayIconParams args ) {
		ImageLocation baseImage = getResourceIconSrc(args);
		ImageLocation overlay = null;
		// If both lock flags are true, the locked-by-other overlay wins because it is assigned
		// last.
		if ( args.isLockedByMe ) {
			overlay = getIconSrc( "lockByMeOverlay" );
		}
		if ( args.isLockedByOther ) {
			overlay = getIconSrc( "lockByOtherOverlay" );
		}
		OverlayIcon.OverlayIconParameters params = new OverlayIcon.OverlayIconParameters();
		params.icon = baseImage.imageLocation;
		params.overlay = ( overlay != null ) ? overlay.imageLocation : null;
		params.layout = OverlayIcon.Layout.TOP_LEFT;
		OverlayIcon overlayIcon = new OverlayIcon(params);
		//Add alt text the image nodes so it is read properly from the screen reader.
		NodeList imgs = (NodeList)overlayIcon.domNode.getElementsByTagName( "img");
		for (int i=0; i < imgs.length; i++ ) {
			Node img = imgs.item(i);
			//Check for the rep icon using the 'overlay' class
			if( ( overlay != null ) &&  dojo.hasClass( (Element)img, "overlay"  ) )
			{
    			dojo.attr( (Element)img,  "alt" , overlay.imageDescription );
			} else
			{
				dojo.attr((Element)img, "alt", baseImage.imageDescription );
			}
		}
		return overlayIcon;
	}

	/**
	 * Same choice of base icon and lock overlay as createOverlayIcon, with 32 pixel images; the
	 * descriptions are passed to the widget as parameters instead of being set on img nodes here.
	 */
	public static OverlayIcon32 createOverlayIcon32( CreateOverlayIconParams args ) {
		String baseIconSrc;
		String overlay;
		String iconDescription;
		String overlayDescription;
		ImageLocation baseIconLocation = getResourceIcon32Src(args);
		baseIconSrc = baseIconLocation.imageLocation;
		iconDescription = baseIconLocation.imageDescription;

		ImageLocation overlayLocation = null;
		if ( args.isLockedByMe ) {
			overlayLocation = getIcon32Src( "lockByMeOverlay" );
		}
		if ( args.isLockedByOther ) {
			overlayLocation = getIcon32Src( "lockByOtherOverlay" );
		}
		overlay = ( overlayLocation != null ) ? overlayLocation.imageLocation : null;
		overlayDescription = ( overlayLocation != null ) ? overlayLocation.imageDescription : null;
		OverlayIcon32.OverlayIcon32Parameters params = new OverlayIcon32.OverlayIcon32Parameters();
		params.icon = baseIconSrc;
		params.overlay = overlay;
		params.layout = OverlayIcon32.Layout.TOP_LEFT;
		params.description = iconDescription;
		params.overlayDescription = overlayDescription;
		return new OverlayIcon32(params);
	}

	/**
	 * Utility to return the value of a property of the versionable.
	 */
	public static Object getVersionableDTOPropertyValue( VersionableDTO versionableDTO, String key ) {
		// Reads from the nested versionable, so versionableDTO itself must be non-null.
		return getVersionablePropertyValue( versionableDTO.versionable, key);
	}

	/**
	 * Property access is done by utilNative; hasTextContentType and isUnKnownContentType read
	 * contentType through this method.
	 */
	public static Object getVersionablePropertyValue( Object versionable, String key ) {
		return utilNative.getVersionablePropertyValue( versionable, key);
	}

	public static String getVersionableDTOContextItemId( VersionableDTO versionableDTO ) {
		// Each context getter returns null when versionablePlusDTO has no context;
		// versionablePlusDTO itself must be present.
		return (versionableDTO.versionablePlusDTO.context != null) ? versionableDTO.versionablePlusDTO.context.itemId : null;
	}

	public static String getVersionableDTOContextItemType( VersionableDTO versionableDTO ) {
		return (versionableDTO.versionablePlusDTO.context != null) ? versionableDTO.versionablePlusDTO.context.itemType : null;
	}

	public static String getVersionableDTOContextName( VersionableDTO versionableDTO ) {
		return (versionableDTO.versionablePlusDTO.context != null) ? versionableDTO.versionablePlusDTO.context.name : null;
	}

	/**
	 * Rounding of numerator over denominator is done by utilNative; getSizeDisplay passes the byte
	 * count and the unit size.
	 */
	public static long Math_Round(long numerator, long denominator){
		return utilNative.Math_Round( numerator, denominator );
	}

	/**
	** Common utility which determines if the value is defined, null or an empty string.
	** @return true If obj is "defined", not null and not the empty string ("").  Works for any type.
	**/
	public static boolean hasValue(Object obj) {
		return !( obj == Undefined.VALUE() || obj == null || obj == "");
	}

	/**
	 * Builds an OSLC query URL for one resource kind: optional name, owner, workspace, component,
	 * paging and timestamp filters joined by &, with the kind mapped to the resource path segment.
	 */
	public static String computeOslcScmQueryUrlWithQueryString(
		String name,
		String type,
		String ownerId, String ownerType,
		String workspaceId,
		String componentId,
		String currentPagingSize,
		String lastTimestamp, String firstTimestamp ) {

		boolean isBaseline = type.equals(BASELINE);
		boolean isChangeSet = type.equals(CHANGE_SET);
		boolean isComponent = type.equals(COMPONENT);
		boolean isSnapshot = type.equals(SNAPSHOT);
		boolean isStream = type.equals(STREAM);
		boolean isWorkspace = type.equals(WORKSPACE);

		String queryString = "";

		// The name is appended as given and paired with a partial, case-insensitive name match.
		if ( hasValue( name ) ) {
			queryString += "dcterms:name=" + name;
			queryString += "&jazz_scm:nameKind=jazz_scm:partialIgnorecase";
		}
		// Owner handling depends on the kind: snapshots filter by process area id, components
		// choose the namespace from ownerType, workspaces and baselines always treat the owner as
		// a contributor, and the remaining kinds use a process area of ownerType.
		if ( hasValue( ownerId ) ) {
			if (queryString.length() > 0) {queryString += "&";}
			if (isSnapshot) {
				queryString += "jazz_scm:processAreaId=" +  BrowserEnvironment.encodeURIComponent(ownerId);
			} else {
				String locationString;
				if (isComponent) {
					String ns = (ownerType.equals(SEARCH_OWNER_TYPE_CONTRIBUTOR))? "com.ibm.team.repository" : "com.ibm.team.process";
					// Example: a component search with owner type Contributor and id _u builds the
					// itemOid Contributor path for _u in the repository namespace, which is then
					// encoded as one component.
					locationString = "itemOid/" + ns + "."+ownerType+"/"+ownerId;
				}
				else if (isWorkspace || isBaseline)  {
					locationString = "itemOid/com.ibm.team.repository.Contributor/"+ownerId;
				} else {
					locationString = "itemOid/com.ibm.team.process."+ownerType+"/"+ownerId;
				}

				queryString += "jazz_scm:ownerSpec=";
				queryString = queryString + BrowserEnvironment.encodeURIComponent(locationString);
			}
		}
		// Workspace filters apply only to change sets and snapshots and component filters only to
		// change sets and baselines; for other kinds these ids are silently ignored.
		if (hasValue(workspaceId) && (isChangeSet || isSnapshot)) {
			if (queryString.length() > 0) {queryString += "&";}
			queryString += "jazz_scm:workspaceId=" + BrowserEnvironment.encodeURIComponent(workspaceId);
		}
		if (hasValue(componentId) && (isChangeSet || isBaseline)) {
			if (queryString.length() > 0) {queryString += "&";}
			queryString += "jazz_scm:componentId=" + BrowserEnvironment.encodeURIComponent(componentId);
		}
		if (currentPagingSize != null) {
			if (queryString.length() > 0) {queryString += "&";}
			queryString += "jazz_scm:maxResults=" + currentPagingSize;
		}

		// Only workspace is renamed, to ws; every other kind is used unchanged as the resource
		// segment.
		String resourceType = type;
		if (isWorkspace) {
			resourceType = "ws";
		} else if (isStream) {
			resourceType = "stream";
		}
		if (hasValue( firstTimestamp )) {
			if (queryString.length() > 0) {queryString += "&";}
			queryString += "jazz_scm:firstTimestamp=" + firstTimestamp;
		}
		if (hasValue( lastTimestamp )) {
			if (queryString.length() > 0) {queryString += "&";}
			queryString += "jazz_scm:lastTimestamp=" + lastTimestamp;
		}
		// The ? is always added, so a request with no filters ends in a bare ?.
		String result =  dojo.baseUrl+
			OSLC_SERVICE_URL_PREFIX+ resourceType + "?" + queryString;
		return result;
	}

	/**
	 * Collects up to five change-set filters in a fixed order and joins the present ones with &;
	 * with none the result is the empty string.
	 */
	public static String additionalChangeSetQueryString(String suspenderId, String authorId, String createdAfter,
			String createdBefore, String changeKind) {
		String result = "";
		String[] parts = new String[5];
		int i = 0;
		if (hasValue(suspenderId)) {
			parts[i++] = "jazz_scm:suspendedByContributorId="+BrowserEnvironment.encodeURIComponent(suspenderId);
		}
		if (hasValue(authorId)) {
			parts[i++] = "jazz_scm:authorId="+BrowserEnvironment.encodeURIComponent(authorId);
		}
		if (hasValue(createdAfter)) {
			parts[i++] = "jazz_scm:firstTimestamp="+createdAfter;
		}
		if (hasValue(createdBefore)) {
			parts[i++] = "jazz_scm:lastTimestamp="+ createdBefore;
		}
		if (hasValue(changeKind)) {
			// This was already in URL encoded format.
			parts[i++] = "jazz_scm:changeKind="+changeKind;
		}

		// i counts the filled slots, so the join loop covers only the filters that had values.
		int total = i;
		for (i=0; i < total; i++) {
			if(i > 0) {
				result += "&";
			}
			result += parts[i];
		}
		return result;
	}

	/**
	** Produces the value of the oslc.properties query parameter, nesting sub-requests in braces.
	** @param propertyRequest The properties request hash map
	** @return String value of the oslc.properties query parameter.
	**/
	public static String toOslcPropertiesString( JSMap<Object> propertyRequest) {
		String result = "";

	    boolean needComma = false;
		// Example: a map with a set to null and b set to a map of c and d gives a,b{c,d}; the
		// order follows keys().
		for ( String key : propertyRequest.keys() ) {

		    if (needComma) {
		    	result += ",";
		    } else {
				 needComma = true;
		    }

		    result += key;

		    // A non-null value is taken as a nested request map and rendered recursively inside
		    // braces; a null value leaves just the key.
		    JSMap<Object> value = (JSMap<Object>)propertyRequest.get(key);
		    if ( value != null ) {
		        result += "{";
		        result += toOslcPropertiesString(value);
		        result += "}";
		    }
		}
		return result;
	}

	/**
	 * Builds a map whose keys all map to null, meaning plain properties with no sub-request.
	 */
	public static JSMap<Object> propertyRequest( String... keys ){
		JSMap<Object> request = new JSMap<Object>();
		addRequest( request, keys );
		return request;
	}

	/**
	 * Builds a one-key map whose value is the given nested request.
	 */
	public static JSMap<Object> propertyRequestWithValue( String key, JSMap<Object> value ) {
		JSMap<Object> request = new JSMap<Object>();
		return addRequestWithValue( request, key, value );
	}

	/**
	 * Each of these helpers mutates and returns the map it was given, so calls can be chained or
	 * nested.
	 */
	public static JSMap<Object> addRequest( JSMap<Object> request, String... keys ) {
		for (String key : keys ) {
			addRequestWithValue( request, key, null );
		}
		return request;
	}
	public static JSMap<Object> addRequestWithValue( JSMap<Object> request, String key, JSMap<Object> value ) {
		request.put( key , value );
		return request;
	}

	/**
	 * Always requests jazz_scm:lastModified, adds owner, visibility, creator, reasons or related
	 * artifacts depending on the kind, and wraps the whole map under a single propertyRequest key.
	 */
	public static JSMap<Object> computeOslcScmQueryPropertyRequest( String type)
	{
	    JSMap<Object> request = propertyRequest( "jazz_scm:lastModified");
		if ( (type.equals(STREAM) || type.equals(WORKSPACE) || type.equals(COMPONENT))) {
			addRequestWithValue( request, "jazz_scm:owner", propertyRequest( "jazz_scm:pathname" ));
			addRequest ( request, "jazz_scm:visibility" );
		} else if ( ((type.equals(BASELINE) || type.equals(SNAPSHOT)) )) {
			addRequestWithValue( request, "jazz_scm:creator", propertyRequest( "dcterms:name", "rdf:resource") );
			// Snapshots additionally request their owner; baselines do not.
			if(type.equals(SNAPSHOT))
					addRequest( request, "jazz_scm:owner" );
		} else if ( type.equals( CHANGE_SET ) ) {
	         addRequestWithValue( request, "jazz_scm:creator"
         , propertyRequest("dcterms:name", "rdf:resource")
         );
			addRequestWithValue( request, "jazz_scm:reasons",
					propertyRequest( "dcterms:title", "rdf:resource")
					);
			addRequestWithValue( request, "jazz_scm:relatedArtifacts",
					propertyRequest( "dcterms:title",  "dcterms:description",  "rdf:resource" , "jazz_scm:linkTypeId", "oslc_scm:mimeType" )
					);
		}
	    JSMap<Object> result = propertyRequestWithValue( "propertyRequest", request );
	    return result;
	}
	/**
	 * Builds the workspace-by-id URL with an oslc.properties value such as
	 * jazz_scm:childList{jazz_scm:checkedIn{dcterms:title}},jazz_scm:flows,jazz_scm:owner,jazz_scm:visibility,
	 * in the order keys() yields; neither the id nor that value is encoded here.
	 */
	public static String getOslcWorkspaceUrl( String itemId ) {
		JSMap<Object> request = propertyRequestWithValue( "jazz_scm:childList" ,
				propertyRequestWithValue( "jazz_scm:checkedIn" ,
						propertyRequest( "dcterms:title") ) );
		addRequest( request , "jazz_scm:flows" );
		addRequest( request , "jazz_scm:owner" );
		addRequest( request , "jazz_scm:visibility" );

		String oslcProperties = toOslcPropertiesString( request );
		String url = dojo.baseUrl;
		url += "../../oslc-scm/";
		url += "workspaceId/";
		url += itemId;
		url += "?";
		url += OSLC_PROPERTIES;
		url += "=";
		url += oslcProperties;
		return url;
	}

	/**
	 * Converts an OSLC change set into a ChangeSetPlusDTO, including its related artifact links.
	 */
	public static ChangeSetPlusDTO createPlusFromJazzScmChangeSet(  JazzScmChangeSet jazzScmChangeSet  ) {
		// The base DTO comes from createFromJazzScmChangeSet; oslcLinks is set only when the
		// change set has links and otherwise keeps the value a new ChangeSetPlusDTO starts with.
		ChangeSetDTO changeSetDTO = createFromJazzScmChangeSet( jazzScmChangeSet );
		ChangeSetPlusDTO result = new ChangeSetPlusDTO();
		result.changeSetDTO = changeSetDTO;
		if (hasValue( jazzScmChangeSet.links ) ) {
	        JazzScmRelatedArtifact[] links = jazzScmChangeSet.links;
	        int oslcLinksCount =  links.length;
	        OslcLinkDTO[] oslcLinks = new  OslcLinkDTO[oslcLinksCount];

	        int i = 0;
	        for ( JazzScmRelatedArtifact link : links ) {
			   OslcLinkDTO dto = new OslcLinkDTO();
			   // Each related artifact maps one to one: type id, title as comment, MIME type as
			   // content type, description as extra info and uri as target.
			   dto.linkTypeId = link.jazzScmTypeId;
			   dto.targetComment = link.title;
	    	   dto.targetContentType = link.mimeType;
	    	   dto.targetExtraInfo = link.description;
	    	   dto.targetUri = link.uri;
			   oslcLinks[i++] = dto;
	        }
			result.oslcLinks = oslcLinks;
	        return result;
		}  else {
	        return result;
		}
	}

	/**
	 * Copies only source fields that have values, so absent fields leave the new DTO's defaults in
	 * place.
	 */
	public static ChangeSetDTO createFromJazzScmChangeSet( JazzScmChangeSet jazzScmChangeSet) {
		ChangeSetDTO result = new ChangeSetDTO();
		if ( hasValue( jazzScmChangeSet.itemId) ) { result.itemId = jazzScmChangeSet.itemId; }
		if ( hasValue( jazzScmChangeSet.description )) { result.comment = jazzScmChangeSet.description;}
		//reasons
		if ( hasValue(jazzScmChangeSet.reasons) && jazzScmChangeSet.reasons.length > 0 ) {
			ReasonDTO[] reasonDTOs = new ReasonDTO[jazzScmChangeSet.reasons.length];
			int i = 0;
			for(JazzScmRelatedArtifact jazzScmReason : jazzScmChangeSet.reasons ){
				ReasonDTO reasonDTO = new ReasonDTO();
				reasonDTO.label = jazzScmReason.title;
				reasonDTO.location = jazzScmReason.uri;
				reasonDTOs[i++] = reasonDTO;
			}
			result.reasons = reasonDTOs;
		}
		//author
		if ( hasValue( jazzScmChangeSet.jazzScmCreator) ) {
			 ContributorDTO contributorDTO = new ContributorDTO();
			 JazzScmContributor src = jazzScmChangeSet.jazzScmCreator;
			 contributorDTO.itemId = src.itemId;
			 contributorDTO.name = src.name;
			 contributorDTO.com_ibm_team_repository_typeName = src.itemType;
			 contributorDTO.emailAddress = src.emailAddr;
			 contributorDTO.userId = src.userId;
			 result.author = contributorDTO;
		}
		//date modified
		if ( hasValue( jazzScmChangeSet.modified ) ) {
			// The modified value is parsed by the JSDate constructor and written as an ISO string
			// in UTC because zulu is set.
			JSDate date = new JSDate( jazzScmChangeSet.modified );
			Stamp.__Options o = new Stamp.__Options();
			o.zulu = true;
			result.dateModified = Stamp.toISOString( date, o);
		}

		return result;
	}


	/**
	 * Field-by-field copy; changeKind is narrowed to int for changeType.
	 */
	public static ChangeDTO createChangeDTOFromJazzScmChange( JazzScmChange jazzScmChange ) {
		ChangeDTO result = new ChangeDTO();
		result.afterPath = jazzScmChange.afterPath;
		result.afterStateId = jazzScmChange.afterStateId;
		result.beforeStateId = jazzScmChange.beforeStateId;
		result.changeType = (int)jazzScmChange.changeKind;
		result.diff = jazzScmChange.diff;
		result.itemId = jazzScmChange.itemId;
		result.itemType = jazzScmChange.itemType;
		result.path = jazzScmChange.path;
		return result;
	}

	/**
	 * Returns first unless it is undefined, null or empty, so an empty first and x give x.
	 */
	public static String oneOf(String first, String second) {
		return hasValue(first) ? first : second;
	}

	/**
	 * Constructs a URI for searching for workspaces and streams.
	 */
	public static String getOslcWorkspaceSearchURI( String workspaceKind, String[] ownerTypes, String[] ownerIDs ) {
		// Builds a workspace search URL with an optional kind and one ownerSpec per owner pair,
		// adding the ? only when at least one parameter exists.
		String uri = dojo.baseUrl;
		uri += "../../oslc-scm/workspace/";

		String params = "";

		if( workspaceKind != null ) {
			// Note: No need to encode here: workspaceKind is typically just 'stream' or 'workspace'.
			params = "jazz_scm:workspaceKind=com.ibm.team.scm.";
			params += workspaceKind;
		}

		// If there are no values, don't add any OwnerSpec params.  That will allow the final "?" to be skipped below.
		if ((ownerTypes != null) &&
		    (ownerIDs != null) &&
		    (ownerTypes.length == ownerIDs.length))
		{
			// Owner arrays are used only when both are non-null and of equal length, and pairs are
			// matched by index; a Contributor type with id _u adds jazz_scm:ownerSpec= with the
			// encoded repository itemOid path for _u.
			for (int i = 0; i < ownerTypes.length; i++) {
				if( params.length() > 0) {
					params += "&";
				}
				params += "jazz_scm:ownerSpec=";
				if (ownerTypes[i] == SEARCH_OWNER_TYPE_CONTRIBUTOR) {
					params += BrowserEnvironment.encodeURIComponent("itemOid/com.ibm.team.repository." + ownerTypes[i] + "/" + ownerIDs[i]);
				} else {
					params += BrowserEnvironment.encodeURIComponent("itemOid/com.ibm.team.process." + ownerTypes[i] + "/" + ownerIDs[i]);
				}
			}
		}

		if(params.length()>0) {
			uri += "?";
			uri += params;
		}
		return uri;
	}

	/**
	 * Replaces the content of the node with a hover help widget for the given help id.
	 * @return _Widget The hover help widget being shown.
	 **/
	public static _Widget createContextSensitiveHelp( String cshId, HTMLElement node, int cshLevel ) {
		// The node is emptied first, so whatever it held is removed from it before the new
		// widget's domNode is appended.
		dojo.empty(node);
		_Widget help = null;
		// Only CSH_LEVEL_SECTION gives a section hover help; CSH_LEVEL_PAGE, CSH_LEVEL_FORM_LABEL
		// and any other value take the page hover help path.
		switch (cshLevel) {
			case CSH_LEVEL_SECTION:
				SectionHoverHelp.SectionHoverHelpParameters p = new SectionHoverHelp.SectionHoverHelpParameters();
				p.uaKey = cshId;
				SectionHoverHelp var = new SectionHoverHelp(p);
				node.appendChild( var.domNode);
				help = var;
				break;

			case CSH_LEVEL_PAGE:
			default:
				PageHoverHelp.PageHoverHelpParameters r = new PageHoverHelp.PageHoverHelpParameters( cshId );
				PageHoverHelp varr = new PageHoverHelp(r);
				node.appendChild( varr.domNode);
				help = varr;
				break;
		}
		return help;
	}

	/**
	 * Utility to write the text to the HTML DOM element but use line breaks as needed to represent the data
	 * The text is added as text nodes, so it is not interpreted as markup.
	 **/
	public static void sanitizeAppendTextInLines( Node parent, String text ) {
		if ( !hasValue( text ) ) {
			return;
		}
		// Tries CRLF first, then LF, then CR, and keeps the first split that yields more than one
		// line, so text mixing CRLF with lone LFs is split only at the CRLFs.
		String[]lines = JSStrings.split(text, "\r\n");
		if ( lines.length == 1) {
			lines = JSStrings.split(text, "\n");
		}
		if ( lines.length == 1) {
			lines = JSStrings.split(text, "\r");
		}
		// A br goes between lines but not after the last one, so two lines a and b yield text a, a
		// br and text b.
		for (int l = 0; l < lines.length; l++) {
			parent.appendChild( BrowserEnvironment.window.document.createTextNode( lines[l] ) );
			if ( l < (lines.length -1) ) {
				parent.appendChild( BrowserEnvironment.window.document.createElement("br") );
			}
		}
	}


	/**
	 * Utility method which creates a base breadcrumb for the Scm
	 */
	public static Breadcrumbs.Segment createRootBreadcrumb() {
		// Root crumb linking to the source control welcome page.
		Breadcrumbs.Segment seg = new Breadcrumbs.Segment();
		seg.label = messages.ScmPageController_0;
		seg.tooltip = messages.Scm_welcome_page_title;
		seg.href = util.SOURCE_CONTROL_WELCOME_URI;
		return seg;
	}

	/**
	 * Crumb for the stream or workspace list; isStream selects its label, icon, tooltip and link
	 * together.
	 */
	public static Breadcrumbs.Segment createWorkspacesQueryBreadcrumb( boolean isStream) {
		Breadcrumbs.Segment seg = new Breadcrumbs.Segment();
		seg.label = isStream ? messages.Scm_breadcrumb_streams : messages.Scm_breadcrumb_workspaces;
		seg.icon = util.getIconUrl( isStream ? STREAMS : WORKSPACES, null ).imageLocation;
		seg.tooltip = isStream ? messages.Scm_breadcrumb_streams_tooltip : messages.Scm_breadcrumb_workspaces_tooltip;
		seg.href = (isStream ? util.SOURCE_CONTROL_STREAMS_URI :  util.SOURCE_CONTROL_WORKSPACES_URI );
		return seg;
	}

	/**
	 * Snapshots link to the snapshot browser without owner parameters; every other type, null
	 * included, links to the stream or workspace browser according to isStream.
	 */
	public static Breadcrumbs.Segment createContextItemBreadcrumb( String itemName, String itemId, String itemType, boolean isStream ) {
		Breadcrumbs.Segment seg = new Breadcrumbs.Segment();
		seg.label = itemName;
		if ( itemType == SNAPSHOT_TYPE  ) {
			 seg.icon =  util.getIconUrl( SNAPSHOT, null ).imageLocation;
			 seg.href = util.getBrowseSnapshotURI(itemId, null, null );
		} else {
		   seg.icon = isStream ? util.getIconUrl( STREAM, null ).imageLocation : util.getIconUrl( WORKSPACE, null ).imageLocation;
		   seg.href = isStream ? util.getBrowseStreamURI( itemId, null ) : util.getBrowseWorkspaceURI( itemId, null );
		}
		return seg;
	}

	/**
	 * Utility to create a standard breadcrumb navigation based on a ChangeSetDTO
	 **/
	public static Breadcrumbs createBreadcrumbsForChangeSets( ChangeSetDTO changeSet ) {

		 // The trail is the root, then either the list crumb and the workspace crumb or a single
		 // unknown-workspace crumb, then the component.
		 Workspace workspace = changeSet.workspace;
		 Component component = changeSet.component;

		 Breadcrumbs.Segment[] breadcrumbEntries = new Breadcrumbs.Segment[]{};

		 JSArrays.push( breadcrumbEntries, createRootBreadcrumb(), new Breadcrumbs.Segment[]{});

		 // Only an undefined workspace counts as missing; the component is read unconditionally,
		 // so changeSet.component must be set.
		 boolean hasContext = ( workspace != Undefined.VALUE() );
		 if ( hasContext ) {
			 JSArrays.push( breadcrumbEntries, createWorkspacesQueryBreadcrumb( workspace.stream), new Breadcrumbs.Segment[]{}  );
			 JSArrays.push( breadcrumbEntries, createContextItemBreadcrumb( workspace.name, workspace.itemId, null, workspace.stream ), new Breadcrumbs.Segment[]{}  );
		 } else {
			 Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
			 entry.label = messages.ScmPageController_UnknownWorkspace;
			 entry.icon = util.getIconUrl( WORKSPACE , null ).imageLocation;
			 JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{} );
		 }

		 Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
		 entry.label = component.name;
		 entry.icon = util.getIconUrl( COMPONENT , null ).imageLocation;
		 // The component crumb links to the component root only when a workspace is known, always
		 // with WORKSPACE_TYPE as context type, streams included.
		 if ( hasContext ) {
			 BrowseElementURIParams params = new BrowseElementURIParams();
			 params.contextItemType = WORKSPACE_TYPE;
			 params.contextItemId = workspace.itemId;
			 params.componentItemId = component.itemId;
			 params.path = "/";
			 entry.href = util.getBrowseElementURI( params );
		 }
		 JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{}  );

		 // refresh is called after segments is assigned so the widget renders the new trail.
		 Breadcrumbs bc = new Breadcrumbs();
		 bc.segments = breadcrumbEntries;
		 bc.refresh();
		 return bc;
	}

	/**
	**
	** Utility to create the Breadcrumbs for the path of a versionable
	**
	**/
	public static Breadcrumbs createBreadcrumbsForVersionableDTO( VersionableDTO versionableDTO )
	{
		 ContextDTO context = versionableDTO.versionablePlusDTO.context;
		 // isStream is false when the workspace is undefined and otherwise takes the workspace's
		 // stream flag.
		 boolean isStream = (versionableDTO.workspace != Undefined.VALUE() && versionableDTO.workspace.stream);

		 Component component = versionableDTO.component;
		 String path = versionableDTO.path;

		 Breadcrumbs.Segment[] breadcrumbEntries = new Breadcrumbs.Segment[]{};

		 JSArrays.push( breadcrumbEntries, createRootBreadcrumb(), new Breadcrumbs.Segment[]{}  );

		 boolean hasContext = hasValue( context );
		 if ( hasContext ) {

			 // The list crumb is added only for workspace contexts, so a snapshot context goes
			 // straight from the root to its own crumb.
			 if ( context.itemType == WORKSPACE_TYPE )
			 {
				 JSArrays.push( breadcrumbEntries, createWorkspacesQueryBreadcrumb( isStream), new Breadcrumbs.Segment[]{}  );
			 }
			 JSArrays.push( breadcrumbEntries, createContextItemBreadcrumb( context.name, context.itemId, context.itemType, isStream ), new Breadcrumbs.Segment[]{}  );
		 } else {
			 Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
			 entry.label = messages.ScmPageController_UnknownWorkspace;
			 entry.icon = util.getIconUrl( WORKSPACE , null ).imageLocation;
			 JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{}  );
		 }

		 // Component and folder crumbs are built only for a path below the root with a known
		 // context; otherwise the trail ends at the context crumb.
		 if( hasValue( path ) && ( path != "/" ) && hasValue( context ) ) {
			 Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
			 entry.label = component.name;
			 entry.icon = util.getIconUrl( COMPONENT , null ).imageLocation;
			 BrowseElementURIParams params = new BrowseElementURIParams();
             params.contextItemType = context.itemType;
             params.contextItemId = context.itemId; 
             params.componentItemId = component.itemId;
             params.path = "/";
			 entry.href = ( hasContext ? util.getBrowseElementURI( params )  : null ); 
			 JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{}  );

			 // One crumb per parent folder, leaving out the last segment: /src/main/App.java gives
			 // src linking to /src and main linking to /src/main.
			 String[] subElements = util.parsePathIntoArray( path );
			 String dir = "";
			 for( int i = 0 ; i < (subElements.length-1) ;){
			     dir += ("/" + subElements[i]);
			     entry = new Breadcrumbs.Segment();
			     // Labels are passed through decodeURIComponent, so encoded path segments are
			     // shown in readable form.
			     entry.label = BrowserEnvironment.decodeURIComponent(subElements[i]);
			     params = new BrowseElementURIParams();
	             params.contextItemType = context.itemType;
	             params.contextItemId = context.itemId; 
	             params.componentItemId = component.itemId;
	             params.path = dir;
			     entry.href = ( hasContext ? util.getBrowseElementURI( params ) : null);
			     entry.icon = util.getIconUrl(  FOLDER, null ).imageLocation;
			     JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{}  );
			     i++;
			 }
		 } 

		 Breadcrumbs bc = new Breadcrumbs();
		 bc.segments = breadcrumbEntries;
		 bc.refresh();
		 return bc;
	}

	/**
	 * Utility to create a standard breadcrumb navigation
	 *
	 **/
	public static Breadcrumbs createBreadcrumbsForSnapshot( String snapshotName, String snapshotId, String ownerName, String ownerId, boolean isStream )
	{

		 Breadcrumbs.Segment[] breadcrumbEntries = new Breadcrumbs.Segment[]{};

		 JSArrays.push( breadcrumbEntries, createRootBreadcrumb(), new Breadcrumbs.Segment[]{} );

		 // Only an undefined ownerId counts as missing; ownerType then stays null, so the snapshot
		 // link carries no owner type.
		 boolean hasContext = ownerId != Undefined.VALUE();
		  String ownerType = null;
		 if ( hasContext ) {
			 ownerType =  isStream ? STREAM_TYPE : WORKSPACE_TYPE;

			 JSArrays.push( breadcrumbEntries, createWorkspacesQueryBreadcrumb( isStream) , new Breadcrumbs.Segment[]{});
			 JSArrays.push( breadcrumbEntries, createContextItemBreadcrumb( ownerName, ownerId, ownerType,  isStream ), new Breadcrumbs.Segment[]{} );
		 } else {
			 Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
			 entry.label = messages.ScmPageController_UnknownWorkspace;
			 entry.icon = util.getIconUrl( WORKSPACE , null ).imageLocation;
			 JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{} );
		 }

		 Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
		 entry.label = snapshotName;
		 entry.icon = util.getIconUrl( SNAPSHOT , null ).imageLocation;
		 // The snapshot crumb carries the owner id and the type derived from isStream in its
		 // browse link.
		 entry.href = util.getBrowseSnapshotURI( snapshotId, ownerId, ownerType );

		 JSArrays.push( breadcrumbEntries, entry, new Breadcrumbs.Segment[]{} );

		 Breadcrumbs bc = new Breadcrumbs();
		 bc.segments = breadcrumbEntries;
		 bc.refresh();
		 return bc;
	}

	/**
	 * Builds only the snapshot crumb, taking ownerType directly instead of deriving it from
	 * isStream.
	 */
	public static Breadcrumbs.Segment createSnapshotBreadcrumb( String snapshotName, String snapshotId, String ownerId, String ownerType ) {
		Breadcrumbs.Segment entry  = new Breadcrumbs.Segment();
		 entry.label = snapshotName;
		 entry.icon = util.getIconUrl( SNAPSHOT , null ).imageLocation;
		 entry.href = util.getBrowseSnapshotURI( snapshotId, ownerId, ownerType );
		 return entry;
	}

	public static boolean areChangesTruncated( ChangeSetPlusDTO changeSetPlusDTO ){

		 // True only when the DTO carries changes and fewer of them than totalChanges; 500 loaded
		 // of 730 gives true, while missing changes gives false.
		 ChangeDTO[] changes = changeSetPlusDTO.changeSetDTO.changes;
		 boolean result = ( hasValue( changes  ) && changes.length < changeSetPlusDTO.totalChanges  );
		 return result;
	}

	// Property request for the owner details shown on the streams landing page, as JSON.
	public static String getStreamsLandingPagePropertyRequest(){

	   // Produces compact JSON nesting propertyRequest, then jazz_scm:owner, then name, resource,
	   // parent list and membership keys, each null; the false argument turns off dojo.toJson
	   // pretty printing.
	   JSMap<Object> ownerDetails =  propertyRequest( "dcterms:name" );
	   addRequest( ownerDetails, "rdf:resource");
	   addRequest( ownerDetails, "jazz_scm:parentList");
       addRequest( ownerDetails, "jazz_scm:contributorIsMember");

       JSMap<Object> propertyRequest = propertyRequestWithValue( "propertyRequest", propertyRequestWithValue( "jazz_scm:owner", ownerDetails )  );
       String result = dojo.toJson( propertyRequest, false);

    	return result;
	}

	/**
	  *  Get the URL to the OSLC resource for the Component.
	  */
	public static String getOslcComponentURL(String componentId) {
	 // Appends the id without encoding to the component-by-id OSLC path under dojo.baseUrl.
	 assert( componentId != null );
	 return dojo.baseUrl + OSLC_COMPONENT_BY_ID_URL_PREFIX + componentId;
	}

	/**
	 * Appends an owner node to a (row) parent.
	 * If the owner has a name an anchor is added. Otherwise a text node is displayed
	 * @return The first child of the parent.
	 */
	public static Node appendOslcOwnerNode(Node parent, OslcScmObjectVersion owner) {
	   // Picks the link target by the owner's type: contributors go to their profile, project
	   // areas to the dashboard by name, and anything else is treated as a team area whose path is
	   // read from the OSLC uri.
	   String type =  owner.type;
	   if ( owner.name != null ) {
		   HTMLAnchorElement a = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a");
		   a.appendChild(BrowserEnvironment.window.document.createTextNode(owner.name));
		   if( type == "com.ibm.team.scm.contributor" ){
			   a.href = getContributorUriGivenItemId( owner.itemId);
		   } else if( type == "com.ibm.team.projectArea" )
		   {
			   a.href = getProjectAreaDashboardURIByName( owner.name);
		   } else {
				String uri = owner.uri;
				if ( uri != null ) {
					// Example: a uri ending in /oslc-scm/Proj/TeamA gives segments Proj and TeamA,
					// and splice removes Proj as the project name, leaving TeamA as the team path;
					// without /oslc-scm/ in the uri the anchor gets no href.
					if ( uri.indexOf("/oslc-scm/") > -1 ) {
						uri = uri.substring( uri.indexOf( "/oslc-scm/" )+"/oslc-scm/".length() );
						String[] pathSegments = JSStrings.split( uri, "/" );
						String[] projectName  = (String[]) JSArrays.splice(pathSegments, 0,1);
						a.href = DashboardUtil.getDashboardHref("TEAM_AREA", pathSegments, null, projectName[0]);
					}
				}
		   }
		   parent.appendChild(a);
	   } else {
		   parent.appendChild(BrowserEnvironment.window.document.createTextNode(messages.ContextView_unknown));
	   }
	   // firstChild is the parent's first child, which is the node just appended only when the
	   // parent started empty.
	   return parent.firstChild;
	}

	/**
	 * Appends a visibility node to a (row) parent, linking to the process area where there is one.
	 */
	public static Node appendOslcVisibilityNode( Node parent, OslcScmObjectVersion visibility ) {
	    // public and private become text; a process-area visibility is rewritten to the project or
	    // team area kind so the block below can link it, and any other process area type is shown
	    // as its name.
	    String visibilityKind = visibility.visibilityKind;
	    OslcScmObjectVersion processArea = visibility.visibilityProcessArea;
	    if ( visibilityKind == "public" ) {
		    parent.appendChild(BrowserEnvironment.window.document.createTextNode( messages.ContextView_visibility_public ) );
	    } else if ( visibilityKind == "private" ) {
	      parent.appendChild(BrowserEnvironment.window.document.createTextNode( messages.ContextView_visibility_private ) );
	    } else if ( visibilityKind == "com.ibm.team.processArea" ) {
	    	// visibility.visibilityProcessArea must be set whenever the kind is
	    	// com.ibm.team.processArea.
	    	if( processArea.type == "com.ibm.team.projectArea" ) {
	    		visibilityKind = "com.ibm.team.projectArea";
	    	}
	    	else if( processArea.type == "com.ibm.team.teamArea" ) {
	    		visibilityKind = "com.ibm.team.teamArea";
	    	}
	    	else {
	    		parent.appendChild(BrowserEnvironment.window.document.createTextNode( processArea.name ) );
	    	}
	    }
	    // A link is added only with both a name and an item id, pointing to the project or team
	    // area editor.
	    if( (visibilityKind == "com.ibm.team.projectArea"
			|| visibilityKind =="com.ibm.team.teamArea"  ) &&
			processArea.name != null  &&
			 processArea.itemId != null  )
	    {
			HTMLAnchorElement a = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a");
			a.appendChild(BrowserEnvironment.window.document.createTextNode( processArea.name ));
			if ( visibilityKind == "com.ibm.team.projectArea" ) {
				a.href = getEditProjectAreaURI(processArea.itemId);
			} else {
				a.href = getEditTeamAreaURI(processArea.itemId);
			}
			parent.appendChild(a);
	      }
	      // The unknown label is added only when the parent has no children at all, counting
	      // children it had before this call.
	      if ( parent.childNodes.length == 0 ) {
	        parent.appendChild(BrowserEnvironment.window.document.createTextNode( messages.ContextView_unknown ));
	      }
	    	return parent.firstChild;
	}

	/**
	**
	** Utility to compute the URI for the project area.
	**/
	public static String getProjectAreaURI() {
		// Reads the current context as a process area and requires its name; the URI is the web
		// projects path followed by the encoded name.
		ProcessClient.ProcessAreaDTO currentProj = (ProcessClient.ProcessAreaDTO)context.get();
		assert ( currentProj !=null );
		assert ( currentProj.name != null  );
		String uri = PROJECTS_URI +
			 "/" + BrowserEnvironment.encodeURIComponent( currentProj.name );
		return uri;
	}

	/**
	**
	** Utility  to compute the URI given the workspace ID.
	**/
	public static String getWorkspaceURI( String workspaceId ) {
		assert( workspaceId != null );
		String uri = JSStrings.substitute( WORKSPACE_RESOURCE_URI,
					new String[]{ BrowserEnvironment.encodeURIComponent( workspaceId ) } );
		return uri;
	}

	/**
	**
	** Utility  to compute the URI given the change set ID.
	** @param changeSetId
	** @param workspaceId optional
	**/
	public static String getChangeSetURI(String changeSetId, String workspaceId ) {
		// Example: change set _c and workspace _w give the itemOid ChangeSet path ending in /_c,
		// then ?workspace=itemOid/ with the workspace type and /_w, all under JAZZ_URI.
		assert( changeSetId != null );
		String uri = JSStrings.substitute( CHANGE_SET_RESOURCE_URI,
					new String[]{ BrowserEnvironment.encodeURIComponent( changeSetId ) } );

		if (workspaceId != null) {
			uri += URI_QUERY_SEPARATOR +
					JSStrings.substitute( WORKSPACE_QUERY_PARAM,
							new String[]{ BrowserEnvironment.encodeURIComponent( workspaceId ) } );
		}
		return uri;
	}


	/**
	**
	** Utility  to compute the URI for the given icon
	**/
	public static String getIconURI( String iconName, String extension ) {
		// Joins the file name to the absolute ICONS_URI rather than resolving it through a module
		// URL as getIconUrl does.
		String filename = null;
		if ( iconName == FILE ) {
			filename =  getIconFilenameByExtension( extension ).imageLocation;
		} else {
			filename = getIconImageLocation( iconName ).imageLocation;
		}
		String uri = ICONS_URI + "/" + filename;
		return uri;
	}

	/**
	 * Returns the content types that the diff string reports as not supported
	 * @param String diff
	 * @return the unsupported content types
	 */
	public static JSArray<String> _getUnsupportedContentTypesInDiff(String diff) {
		// Extracts the decoded content types from the three not-supported markers, using the same
		// prefixes and first-slash split as parseDiff; a null or unmarked diff gives an empty
		// array.
		JSArray<String> types = JSArray.create();
		if( diff == null ){
			return types;
		}
		int dataIndex = diff.indexOf(BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED);
		if( dataIndex == 0 ) {
			String beforeStateContentTypeEncoded = diff.substring(BEFORE_STATE_CONTENT_TYPE_NOT_SUPPORTED.length());
			types.push( BrowserEnvironment.decodeURIComponent(beforeStateContentTypeEncoded) );
		}
		dataIndex = diff.indexOf(AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED);
		if( dataIndex == 0 ) {
			String beforeStateContentTypeEncoded = diff.substring(AFTER_STATE_CONTENT_TYPE_NOT_SUPPORTED.length());
			types.push( BrowserEnvironment.decodeURIComponent(beforeStateContentTypeEncoded) );
		}
		dataIndex = diff.indexOf(NEITHER_STATES_CONTENT_TYPE_SUPPORTED);
		if( dataIndex == 0 ) {
			String contentTypesEncoded = diff.substring(NEITHER_STATES_CONTENT_TYPE_SUPPORTED.length());
			int sep = contentTypesEncoded.indexOf('/');
			types.push( BrowserEnvironment.decodeURIComponent( contentTypesEncoded.substring(0, sep)) );
			types.push( BrowserEnvironment.decodeURIComponent( contentTypesEncoded.substring(sep + 1)) );
		}
		return types;

	}
	/**
	**
	** Determine if the diff is unsupported only because of unknown content types
	**
	** @param String diff
	** @return boolean true if all unsupported content types are unknown ones
	**/
	public static boolean _diffUnsupportedForUnknownContentTypes(String diff) {
		// False when the diff names no unsupported types; otherwise each named type must equal
		// every entry of UnknownContentTypeStrings, which with its initial single entry means
		// every type must be application/unknown.
		JSArray<String> types = _getUnsupportedContentTypesInDiff(diff);
		if(types.length == 0) {
			return false;
		}
		for(String type : types.toList()) {
			for(String unsupportedType : UnknownContentTypeStrings ) {
				if (!type.equals(unsupportedType)) {
					return false;
				}
			}
		}
		return true;
	}

	// Finds the descendant of parent with the given tag and id
	public static HTMLElement findElement(String tag, String id, HTMLElement parent)
	{
		// Searches all descendants with the tag and returns the first whose id equals the given
		// one, or null when none does.
		NodeList nodes = parent.getElementsByTagName(tag);
		for(int i = 0; i < nodes.length; i ++)
		{
			HTMLElement e = (HTMLElement)nodes.item(i);
			if(e.id.equals(id))
			{
				return e;
			}
		}

		return null;
	}

	/**
	 * Process-wide flag, false until setHideGitMenuOptions changes it; readers see whatever the
	 * last setter call stored.
	 */
	private static boolean hideGitMenuOptions = false;
	public static boolean getHideGitMenuOptions() {
		return hideGitMenuOptions;
	}
	public static void setHideGitMenuOptions(boolean status) {
		hideGitMenuOptions = status;
	}
}
