/*
 * A browser test page for the SCM web UI, written as a Dojo widget in Java. It renders a form of
 * test parameters and a long list of SCM links built from those parameters, each with an optional
 * iframe preview. `postCreate` loads the saved parameters from a cookie, then `internalReset`
 * tears down and rebuilds the page. `testShowAllScmUris` draws the buttons and inputs, and
 * `callbackShowAllScmUris` fills only the links container. Every input edit writes into the shared
 * `testParams` object and rebuilds just the links. The Initialize button asks the server to create
 * test artifacts, replaces `testParams` with the returned ids, saves them as JSON in a cookie and
 * rebuilds everything.
 */
package com.ibm.team.scm.web.ui.internal.view.test;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.CheckBox;
import com.ibm.jdojo.dijit.form.TextBox;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLIFrameElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.app.context;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.InitTestDTO;

public class TestView extends _Widget implements _Templated{
	/**
	 * Cookie name under which Initialize saves the parameter JSON and from which `postCreate`
	 * reads it back.
	 */
	private static final String TEST_PARAMETERS_JSON_PROPERTY = "TEST_PARAMETERS_JSON";
	
	/**
	 * The template holds a single div, and its `dojoAttachPoint` binds that div to the `parent`
	 * field, which is the root that `internalReset` empties and refills.
	 */
	@InitializeInPrototype
	private String templateString = "<div dojoAttachPoint='parent'></div>";

	/**
	 * Set from the template attach point before `postCreate` runs, and owned by the reset cycle:
	 * `dojo.empty` clears it on every rebuild.
	 */
	HTMLElement parent;
	
	/**
	 * Shared, mutable parameter object read by every link builder. Input handlers write into it by
	 * property name, and Initialize and Restore replace it outright.
	 */
	TestViewParams testParams;
	/**
	 * When true, `callbackShowAllScmUris` passes it to most `addLink` calls so those links open
	 * their iframe previews at once. The toggle button flips it.
	 */
	boolean preview = false;
	
	/**
	 * Dijit widgets made by `addInput` and `addCheckBox`, kept so `internalReset` can destroy them
	 * before their DOM is emptied.
	 */
	_Widget[] widgets;
	
	/**
	 * The same template string that `getResourceURIWorkspace` fills in with a workspace item id.
	 */
	public static final String ResourceURIWorkspace = "../../resource/itemOid/com.ibm.team.scm.Workspace/${0}";
	
	/**
	 * The widget arguments are not used here. Setup happens in `postCreate`, after the template
	 * has created `parent`.
	 */
	public TestView(_WidgetParameters args){
	
	}
	
	
	@Override
	public void postCreate() {
		// Must be set before `internalReset`, whose destroy loop reads `widgets.length`.
		this.widgets = new _Widget[0];
		// Defaults stay in effect only when no cookie exists.
		this.testParams = new TestViewParams();
	
		// If the cookie holds JSON, the parsed object replaces the defaults completely, and the
		// raw text is kept in `TEST_PARAMETERS_JSON` so the JSON input box and Restore show the
		// same text.
		String json = dojo.cookie(TEST_PARAMETERS_JSON_PROPERTY);
		if (json != null) {
			this.testParams = (TestViewParams)dojo.fromJson(json);
			this.testParams.TEST_PARAMETERS_JSON = json;
		}
		// Builds the full page before the base widget finishes its own `postCreate`.
		internalReset(true);		
		super.postCreate();
	}
	
	/**
	 * Destroys each tracked widget and then empties the DOM, in that order, so no widget is left
	 * bound to removed nodes. With `refill` true the whole page is redrawn from `testParams`.
	 * `destroy` passes false so that only the teardown happens.
	 */
	void internalReset(boolean refill) {
		for (int i=0; i<this.widgets.length; i++) {
			this.widgets[i].destroy(Undefined.BOOLEAN());
		}
		this.widgets = new _Widget[0];
		dojo.empty(this.parent);
		if (refill) {
			testShowAllScmUris();
		}
	}
	
	/**
	 * Parameter bag whose field names double as property keys. `addInput` and `addCheckBox`
	 * receive those names as strings and write through `Properties.setProperty`, so each string
	 * passed in `testShowAllScmUris` must match a field name exactly. All defaults are readable
	 * placeholders until Initialize fills in real ids.
	 */
	static class TestViewParams extends DojoObject {
		/**
		 * JSON text of the parameters. It is shown and edited in the first input box, and Restore
		 * parses whatever it holds at click time.
		 */
		String TEST_PARAMETERS_JSON = "";
		
		String FOLDERNAME = "src";
		String FILENAME = "filename.txt";
		String FILE_OWNER_ID = "";
		boolean DELETE_FILE_CONTENT = false;
		
		String STREAM_UUID = "STREAM_UUID";
		String WORKSPACE_UUID = "WORKSPACE_UUID";
		
		String SNAPSHOT_UUID = "SNAPSHOT_UUID";
		String SNAPSHOT2_UUID = "SNAPSHOT2_UUID";
		String COMPONENT_UUID = "COMPONENT_UUID";
		
		/**
		 * Computed once from the two defaults above when the object is created, giving
		 * "/src/filename.txt". Later edits to the folder or file name do not update it.
		 */
		String RESOURCE_PATH = "/"+FOLDERNAME+"/"+FILENAME;
		String RESOURCE_ITEM_TYPE = "com.ibm.team.filesystem.FileItem";		
		String RESOURCE_UUID = "RESOURCE_UUID";
		String RESOURCE_STATE_UUID = "RESOURCE__STATE_UUID";
		String CHANGESET_UUID = "CHANGESET_UUID";
		
		String DIFF_ID = "diff1";
		String TAB = "overview";
		String N = "10";

		String FIRST = "FIRST_CHANGE_SET_UUID";
		String LAST = "LAST_CHANGE_SET_UUID";
		
		String CONTRIBUTOR_UUID = "CONTRIBUTOR_UUID";
		
		String ROOT_SERVICES_URI = "../../rootservices";

		/**
		 * The container that `callbackShowAllScmUris` empties and refills. It is a DOM node stored
		 * in the parameter object, and `testShowAllScmUris` creates it anew on each full render.
		 */
		HTMLElement links = null;
	}
	
	/**
	 * Native binding to the global `dojo` object with no module require, exposing only
	 * `place(html, node)`. `place` builds nodes from the markup string and appends them to the
	 * node.
	 */
	@Stub(value="dojo", noRequires = true)
	public static class _dojo {
		public static native void place(String html, Node node);
	}
	
	/**
	 * Builds the whole page into a fresh div under `parent`: the help text, the Initialize,
	 * preview-toggle and Restore buttons, one input per parameter, and finally the links
	 * container, which it hands to `callbackShowAllScmUris`.
	 */
	public void testShowAllScmUris(){
		HTMLElement parent = this.parent;
		// The object is captured only to fill the initial input values. The handlers below read
		// `TestView.this.testParams` instead, because Initialize and Restore swap in a new object.
		final TestViewParams params = this.testParams;
		
		HTMLElement result = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		_dojo.place("<div><h1>All SCM URIs</h1><h1/><div>This is a test page to diagnose the SCM Web UI.</div></div>" +
				"<br>Tips</br>"+
				"<ul>"+
				"<li>Click the Initialize button to create scm artifacts and generate valid links to try out.</li>" +
				"<li>Alternatively you can enter valid UUIDs and parameters manually (for resources that exist already)</li>" +
				"<li>If the File owner ID is set, that user ID will be given private permission to the created file to facilitate testing links where permission is denied.</li>"+
				"<li>Open a link in a new tab or window to keep the current page</li>"+
				"<li>Download links should trigger a dowload dialog</li>"+
				"<li>Links in a green background have hover support - move your mouse over it and verify a hover comes up</li>"+
				"<li>The Show Previews button will attempt to open all the links at once. You may get prompted that a script is causing the browser to be slow. Allow the script to continue.</li>"+
				"<li>The Show Previews button is very slow and causes a lot of server and web browser activity. You can hand pick a show preview button near each link instead.</li>"+
				"<li>Check Delete File Content to test links to files with deleted content.  Must be Jazz Admin to initialize with this checked.</li>" +
				"<li>Initialize will save the test parameters as JSON in a cookie for one day.  After refreshing the page, click Restore to reuse those parameters again.</li>"+
				"</ul>",
				result);
		parent.appendChild(result);
		
		HTMLElement button = (HTMLElement)BrowserEnvironment.window.document.createElement("input");
		button.setAttribute("type", "button");
		button.setAttribute("value", "Initialize");
		button.setAttribute("name", "Initialize");
		result.appendChild(button);
		// Initialize sends the current folder, file, owner and delete-content settings to the
		// server, then rebuilds the page from the ids that come back.
		connect(button, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				final util.ProjectArea pa = util.getCurrentProjectArea();
				ScmClient.ParmsInitTest args = new ScmClient.ParmsInitTest();
				args.projectAreaItemId = pa.itemId;
				args.fileName = TestView.this.testParams.FILENAME;
				args.folderName = TestView.this.testParams.FOLDERNAME;
				// A cleared owner box can leave the property null, and this turns it into an empty
				// string for the request.
				args.fileOwnerId = TestView.this.testParams.FILE_OWNER_ID != null ? TestView.this.testParams.FILE_OWNER_ID : "";
				args.deleteFileContent = TestView.this.testParams.DELETE_FILE_CONTENT;				
				// Nothing is sent unless the user confirms, and cancelling leaves the parameters
				// as they were.
				boolean confirm = BrowserEnvironment.window.confirm("This will create SCM artifacts, including a folder named "+args.folderName+" and a file named "+args.fileName);
				if (!confirm){
					return;
				}				
				// Asynchronous call with separate success and error callbacks. The view changes
				// only inside the success callback.
				ScmClient.getInternalInitTest(new ServiceResponseHandler(
						new ServiceResponseHandler.IServiceResponseCallback<InitTestDTO>(){
							@Override
							public void invoke(InitTestDTO response) {
								// A brand-new object is filled in, so fields the response does not
								// set (`DIFF_ID`, `TAB`, `N`, `ROOT_SERVICES_URI`) go back to
								// their defaults rather than keeping the user's edits.
								TestViewParams params = new TestViewParams();
								params.FILENAME = response.filename;
								params.FOLDERNAME = response.foldername;
								params.FILE_OWNER_ID = response.fileOwnerId != null ? response.fileOwnerId : "";
								params.DELETE_FILE_CONTENT = response.deleteFileContent;
								params.WORKSPACE_UUID = response.workspaceItemId;
								params.COMPONENT_UUID = response.componentItemId;
								params.CHANGESET_UUID = response.changeSetItemId;
								// `FIRST` is the created change set and `LAST` is the last one the
								// server reports. `LAST` also feeds the empty change set links.
								params.FIRST = response.changeSetItemId;
								params.LAST = response.lastChangeSetItemId;
								params.SNAPSHOT_UUID = response.snapshotItemId;
								params.SNAPSHOT2_UUID = response.snapshot2ItemId;
								params.STREAM_UUID = response.streamItemId;
								params.RESOURCE_ITEM_TYPE = response.resourceItemType;
								// The path is rebuilt through `util.encodePath` from the returned
								// names, replacing the default "/src/filename.txt" string.
								params.RESOURCE_PATH = util.encodePath(new String[] {response.foldername, response.filename});
								params.RESOURCE_STATE_UUID = response.resourceStateId;
								params.RESOURCE_UUID = response.resourceItemId;
								params.CONTRIBUTOR_UUID = response.contributorItemId;
								
								TestView.this.testParams = params;
								// Serialized while `links` is still null on the new object, so no
								// DOM node ends up in the JSON or the cookie. `testShowAllScmUris`
								// sets `links` only during the reset below.
								TestView.this.testParams.TEST_PARAMETERS_JSON = dojo.toJson(TestView.this.testParams, true);
								// Saving the JSON in the cookie lets a later `postCreate` start
								// from these ids after a page reload.
								dojo.cookie(TEST_PARAMETERS_JSON_PROPERTY, TestView.this.testParams.TEST_PARAMETERS_JSON, new dojo.CookieProperties().expires(365));
								internalReset(true);
							}
						},
						new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
							@Override
							public void invoke(TeamRepositoryExceptionData error) {
								// On failure the error is logged and its message is shown, and the
								// existing parameters and page stay unchanged.
								Console.log(error);
								BrowserEnvironment.window.alert(error.message);
							}								
						}
				), args);			
			}});
		
		HTMLElement previewButton = (HTMLElement)BrowserEnvironment.window.document.createElement("input");
		previewButton.setAttribute("type", "button");
		// The label reflects the current mode each time the page is rebuilt.
		previewButton.setAttribute("value", this.preview ?  "Remove Previews" : "Show Previews");
		previewButton.setAttribute("name", "preview");
		result.appendChild(previewButton);
		connect(previewButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				// Flipping the flag and doing a full reset redraws every link with or without an
				// iframe, which can load many pages at once.
				preview = !preview;
				previewButton.setAttribute("value", preview ?  "Remove Previews" : "Show Previews");
				internalReset(true);
			}});
		
		HTMLElement restoreButton = (HTMLElement)BrowserEnvironment.window.document.createElement("input");
		restoreButton.setAttribute("type", "button");
		restoreButton.setAttribute("value", "Restore");
		restoreButton.setAttribute("name", "preview");
		result.appendChild(restoreButton);
		// Restore re-parses the JSON text currently held in `TEST_PARAMETERS_JSON`, which may have
		// been edited in the JSON input box. On success it swaps in the parsed object and rebuilds
		// the page.
		connect(restoreButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			@Override
			public void handle(MouseEvent event) {
				try {
					String temp = TestView.this.testParams.TEST_PARAMETERS_JSON;
					TestView.this.testParams = (TestViewParams)dojo.fromJson(temp);
					TestView.this.testParams.TEST_PARAMETERS_JSON = temp;
					internalReset(true);
				} catch (JavaScriptException e) {
					// Invalid JSON; keep the current parameters
				}
			}});
		
		result.appendChild(BrowserEnvironment.window.document.createElement("h1"));

		// Editing this box only changes the stored JSON text. Restore must be clicked to apply it
		// to the other fields.
		addInput("<b>Test Parameters (JSON)</b>", "TEST_PARAMETERS_JSON", params.TEST_PARAMETERS_JSON, result);

		result.appendChild(BrowserEnvironment.window.document.createElement("h2"));

		addInput("Folder name", "FOLDERNAME", params.FOLDERNAME, result);
		addInput("File name", "FILENAME", params.FILENAME, result);
		addInput("File owner ID", "FILE_OWNER_ID", params.FILE_OWNER_ID, result);
		// The only boolean parameter uses a checkbox, whose handler stores the checked state under
		// the same property name.
		addCheckBox("Delete File Content (Jazz Admins)", "DELETE_FILE_CONTENT", params.DELETE_FILE_CONTENT, result);
		
		result.appendChild(BrowserEnvironment.window.document.createElement("h3"));

		addInput("Stream UUID", "STREAM_UUID", params.STREAM_UUID, result);
		addInput("Workspace UUID", "WORKSPACE_UUID", params.WORKSPACE_UUID, result);
		addInput("Snapshot UUID", "SNAPSHOT_UUID", params.SNAPSHOT_UUID, result);
		addInput("Snapshot2 UUID", "SNAPSHOT2_UUID", params.SNAPSHOT2_UUID, result);
		addInput("Component UUID", "COMPONENT_UUID", params.COMPONENT_UUID, result);
		addInput("Resource Path", "RESOURCE_PATH", params.RESOURCE_PATH, result);
		addInput("Resource item type", "RESOURCE_ITEM_TYPE", params.RESOURCE_ITEM_TYPE, result);
		addInput("Resource UUID", "RESOURCE_UUID", params.RESOURCE_UUID, result);
		addInput("Resource state UUID", "RESOURCE_STATE_UUID", params.RESOURCE_STATE_UUID, result);
		addInput("Change set UUID", "CHANGESET_UUID", params.CHANGESET_UUID, result);
		addInput("Diff ID", "DIFF_ID", params.DIFF_ID, result);
		addInput("Tab", "TAB", params.TAB, result);
		addInput("n", "N", params.N, result);
		addInput("first", "FIRST", params.FIRST, result);
		addInput("last", "LAST", params.LAST, result);
		addInput("Contributor UUID", "CONTRIBUTOR_UUID", params.CONTRIBUTOR_UUID, result);
		addInput("Root services URI", "ROOT_SERVICES_URI", params.ROOT_SERVICES_URI, result);
		
		result.appendChild(BrowserEnvironment.window.document.createElement("h1"));
			
		// A fresh links container is created on each full render, so `callbackShowAllScmUris`
		// always writes into the node that is currently on the page.
		params.links = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		result.appendChild(params.links);
		callbackShowAllScmUris();
	}
	
	/**
	 * Empties and refills only the links container, reading every value from `this.testParams` at
	 * call time. Input handlers call it on each key release, so the links update while the input
	 * widgets stay in place.
	 */
	void callbackShowAllScmUris(){
		dojo.empty(this.testParams.links);
		
		String label;
		String href;
		
		label = "Welcome Page";
		// Hash-only hrefs like this one are rewritten by `insertPreview` into a full page URL
		// before they are loaded in an iframe.
		href = "#action=com.ibm.team.scm.welcome";
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Streams Landing Page";
		href = "#action=com.ibm.team.scm.showStreams";
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Workspaces Landing Page";
		href = "#action=com.ibm.team.scm.showWorkspaces";
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Locks Landing Page";
		href = "#action=com.ibm.team.scm.showLocks";
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Browse Stream";
		href = util.getBrowseStreamURI(this.testParams.STREAM_UUID, null);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Workspace (including remote flow target)";
		href = util.getBrowseWorkspaceURI(this.testParams.WORKSPACE_UUID, null);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Snapshot";
		href = util.getBrowseSnapshotURI(this.testParams.SNAPSHOT_UUID, null, null);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Browse Snapshot (with owning workspace)";
		href = util.getBrowseSnapshotURI(this.testParams.SNAPSHOT_UUID, this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace");
		addLink(label, href, this.testParams.links, false, this.preview);
		
		
		label = "Advanced Search";
		href = util.getAdvancedSearchURI();
		addLink(label, href, this.testParams.links, false, this.preview);

		ContributorDTO currentUser = util.getLoggedInContributor();
		// The current context object is cast to a process area, and its `itemId` serves as the
		// project area scope in the searches below.
		ProcessClient.ProcessAreaDTO currentProj = (ProcessClient.ProcessAreaDTO)context.get(); 
		
		label = "Search Streams by name";
		// Each search link passes a type, a name filter, an optional scope id and scope type, and
		// a page size of 25 as the final argument. The remaining arguments are left null or
		// undefined.
		href = util.getRunSearchURI("stream", "str", null, null, null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Streams by project area";
		href = util.getRunSearchURI("stream", "str", currentProj.itemId, "ProjectArea", null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Workspaces by name";
		href = util.getRunSearchURI("workspace", "work", null, null, null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Workspaces by owner";
		href = util.getRunSearchURI("workspace", "work", currentUser.itemId, "Contributor", null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Components by name";
		href = util.getRunSearchURI("component", "com", null, null, null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Search Components by owner";
		href = util.getRunSearchURI("component", "com", currentUser.itemId, "Contributor", null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Search Components by project area";
		href = util.getRunSearchURI("component", "com", currentProj.itemId, "ProjectArea", null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Baselines by owner";
		// Unlike the other owner searches, which use the logged-in user, this one uses the
		// `CONTRIBUTOR_UUID` parameter and also passes the component id.
		href = util.getRunSearchURI("baseline", "snapshot", this.testParams.CONTRIBUTOR_UUID, "Contributor", null, this.testParams.COMPONENT_UUID, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Baselines by component";
		href = util.getRunSearchURI("baseline", "snapshot", null, null, null, this.testParams.COMPONENT_UUID, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Snapshots by name";
		href = util.getRunSearchURI("snapshot", "s", null, null, null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Snapshots by owning workspace";
		href = util.getRunSearchURI("snapshot", "s", null, null, null, null, this.testParams.WORKSPACE_UUID, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Snapshots by project area (no result expected)";
		href = util.getRunSearchURI("snapshot", "s", currentProj.itemId, "ProjectArea", null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Change Sets by file name";
		href = util.getRunSearchURI("changeSet", "f", null, null, null, null, null, null, Undefined.INT(), Undefined.INT(), 31, null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Change Sets by owner";
		href = util.getRunSearchURI("changeSet", "f", currentUser.itemId, "Contributor", null, null, null, null, Undefined.INT(), Undefined.INT(), 31, null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Search Locks by owner";
		href = util.getRunSearchURI("lock", "", currentUser.itemId, "Contributor", null, null, null, null, Undefined.INT(), Undefined.INT(), Undefined.INT(), null, null, null, null, 25);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (file) by Path (in stream)";
		// The `eParams` object is reused for the next two links. Only the fields that are
		// reassigned change, and the rest, such as `tab`, carry over from the earlier settings.
		util.BrowseElementURIParams eParams = new util.BrowseElementURIParams();
		eParams.contextItemType = "com.ibm.team.scm.Workspace";
		eParams.contextItemId = this.testParams.STREAM_UUID;
		eParams.componentItemId = this.testParams.COMPONENT_UUID;
		eParams.path = this.testParams.RESOURCE_PATH;
		eParams.tab = this.testParams.TAB;
		href = util.getBrowseElementURI(eParams);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (file) by Path (in workspace)";
		eParams.contextItemType = "com.ibm.team.scm.Workspace";
		eParams.contextItemId = this.testParams.WORKSPACE_UUID;
		eParams.componentItemId = this.testParams.COMPONENT_UUID;
		eParams.path = this.testParams.RESOURCE_PATH;
		href = util.getBrowseElementURI(eParams);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (file) by Path (in snapshot)";
		eParams.contextItemType = "com.ibm.team.scm.BaselineSet";
		eParams.contextItemId = this.testParams.SNAPSHOT2_UUID;
		eParams.componentItemId = this.testParams.COMPONENT_UUID;
		eParams.path = this.testParams.RESOURCE_PATH;
		href = util.getBrowseElementURI(eParams);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (file) by ID (in stream)";
		// A separate object addresses the file by item id and type instead of by path, so it
		// carries no `path` value from `eParams`.
		util.BrowseElementURIParams eParamsById = new util.BrowseElementURIParams();
		eParamsById.contextItemType = "com.ibm.team.scm.Workspace";
		eParamsById.contextItemId = this.testParams.STREAM_UUID;
		eParamsById.componentItemId = this.testParams.COMPONENT_UUID;
		eParamsById.itemId = this.testParams.RESOURCE_UUID;
		eParamsById.itemType = this.testParams.RESOURCE_ITEM_TYPE;
		eParamsById.tab = this.testParams.TAB;
		href = util.getBrowseElementURI(eParamsById);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (file) by ID (in workspace)";
		eParamsById.contextItemType = "com.ibm.team.scm.Workspace";
		eParamsById.contextItemId = this.testParams.WORKSPACE_UUID;
		eParamsById.componentItemId = this.testParams.COMPONENT_UUID;
		eParamsById.itemId = this.testParams.RESOURCE_UUID;
		eParamsById.itemType = this.testParams.RESOURCE_ITEM_TYPE;
		href = util.getBrowseElementURI(eParamsById);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (file) by ID (in snapshot)";
		eParamsById.contextItemType = "com.ibm.team.scm.BaselineSet";
		eParamsById.contextItemId = this.testParams.SNAPSHOT2_UUID;
		eParamsById.componentItemId = this.testParams.COMPONENT_UUID;
		eParamsById.itemId = this.testParams.RESOURCE_UUID;
		eParamsById.itemType = this.testParams.RESOURCE_ITEM_TYPE;
		href = util.getBrowseElementURI(eParamsById);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (folder) by Path (in stream)";
		eParams.contextItemType = "com.ibm.team.scm.Workspace";
		eParams.contextItemId = this.testParams.STREAM_UUID;
		eParams.componentItemId = this.testParams.COMPONENT_UUID;
		// A folder path with a trailing slash, such as "/src/" for the default folder name.
		eParams.path = "/" + this.testParams.FOLDERNAME + "/";
		eParams.tab = this.testParams.TAB;
		href = util.getBrowseElementURI(eParams);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (folder) by Path (in workspace)";
		eParams.contextItemType = "com.ibm.team.scm.Workspace";
		eParams.contextItemId = this.testParams.WORKSPACE_UUID;
		eParams.componentItemId = this.testParams.COMPONENT_UUID;
		eParams.path = "/" + this.testParams.FOLDERNAME + "/";
		href = util.getBrowseElementURI(eParams);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Browse Element (folder) by Path (in snapshot)";
		eParams.contextItemType = "com.ibm.team.scm.BaselineSet";
		eParams.contextItemId = this.testParams.SNAPSHOT2_UUID;
		eParams.componentItemId = this.testParams.COMPONENT_UUID;
		eParams.path = "/" + this.testParams.FOLDERNAME + "/";
		href = util.getBrowseElementURI(eParams);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set (in workspace)";
		href = util.getChangeSetInContextURI(this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace", this.testParams.CHANGESET_UUID, null);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set (in stream)";
		href = util.getChangeSetInContextURI(this.testParams.STREAM_UUID, "com.ibm.team.scm.Workspace", this.testParams.CHANGESET_UUID, null);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Change Set (in snapshot)";
		href = util.getChangeSetInContextURI(this.testParams.SNAPSHOT_UUID, "com.ibm.team.scm.BaselineSet", this.testParams.CHANGESET_UUID, null);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set (without context)";
		// Passing null for both the context id and its type produces the change set link without
		// any workspace or snapshot.
		href = util.getChangeSetInContextURI(null, null, this.testParams.CHANGESET_UUID, null);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Empty Change Set (in workspace)";
		// The empty change set links point at `LAST` rather than `CHANGESET_UUID`.
		href = util.getChangeSetInContextURI(this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace", this.testParams.LAST, null);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Empty Change Set (without context)";
		href = util.getChangeSetInContextURI(null, null, this.testParams.LAST, null);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set (without context, with maximum allowed diffs)";
		href = util.getChangeSetInContextURI(null, null, this.testParams.CHANGESET_UUID, "2");
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set with location (in workspace)";
		href = util.getChangeSetInContextURIWithLocation(this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace", this.testParams.CHANGESET_UUID, this.testParams.DIFF_ID);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set with location (in stream)";
		href = util.getChangeSetInContextURIWithLocation(this.testParams.STREAM_UUID, "com.ibm.team.scm.Workspace", this.testParams.CHANGESET_UUID, this.testParams.DIFF_ID);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Change Set with location (in snapshot)";
		href = util.getChangeSetInContextURIWithLocation(this.testParams.SNAPSHOT_UUID, "com.ibm.team.scm.BaselineSet", this.testParams.CHANGESET_UUID, this.testParams.DIFF_ID);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "View change set item [ show specified item state ] (in workspace)";
		href = util.getViewChangeSetItemInContextURI(this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace", this.testParams.COMPONENT_UUID, this.testParams.RESOURCE_ITEM_TYPE, this.testParams.RESOURCE_UUID, this.testParams.RESOURCE_STATE_UUID);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "View change set item [ show specified item state ] (in unknown workspace or snapshot)";
		href = util.getViewChangeSetItemInContextURI(null, null, this.testParams.COMPONENT_UUID, this.testParams.RESOURCE_ITEM_TYPE, this.testParams.RESOURCE_UUID, this.testParams.RESOURCE_STATE_UUID);
		addLink(label, href, this.testParams.links, false, this.preview);
			
		label = "Compare Contexts without Owning Workspaces(snapshot versus snapshot 2)";
		href = util.getCompareContextsURI(
				this.testParams.SNAPSHOT_UUID, "com.ibm.team.scm.BaselineSet", null, null,
				this.testParams.SNAPSHOT2_UUID, "com.ibm.team.scm.BaselineSet", null, null, null);
		addLink(label, href, this.testParams.links, false, this.preview);
			
		label = "Compare Contexts with Owning Workspaces (snapshot versus snapshot 2)";
		href = util.getCompareContextsURI(
				this.testParams.SNAPSHOT_UUID, "com.ibm.team.scm.BaselineSet", this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace",
				this.testParams.SNAPSHOT2_UUID, "com.ibm.team.scm.BaselineSet", this.testParams.WORKSPACE_UUID, "com.ibm.team.scm.Workspace", null);
		addLink(label, href, this.testParams.links, false, this.preview);
			
		// A fixed literal id used in place of the owning workspace on both sides of the
		// comparison.
		String fakeWorkspaceUUID = "T-XcENuyEd-i7Odeadbeeff";
		label = "Compare Contexts with Fake Workspaces (snapshot versus snapshot 2)";
		href = util.getCompareContextsURI(
				this.testParams.SNAPSHOT_UUID, "com.ibm.team.scm.BaselineSet", fakeWorkspaceUUID, "com.ibm.team.scm.Workspace",
				this.testParams.SNAPSHOT2_UUID, "com.ibm.team.scm.BaselineSet", fakeWorkspaceUUID, "com.ibm.team.scm.Workspace", null);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Component History (default page size)";
		// Reused across the four component history links, so the settings accumulate: the "first"
		// link also carries `n`, and the "last" link carries `n`, `first` and `last` together.
		util.BrowseElementURIParams p = new util.BrowseElementURIParams();
		p.contextItemId = this.testParams.STREAM_UUID;
		p.contextItemType = "com.ibm.team.scm.Workspace";
		p.componentItemId = this.testParams.COMPONENT_UUID;
		p.path = "/";
		p.tab = "history";
		href = util.getBrowseElementURI(p);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Component History (page size n)";
		// Parses the page-size text, so the default "10" becomes 10.
		p.n = JSNumbers.parseInt(this.testParams.N);
		href = util.getBrowseElementURI(p);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Component History (page size n, first)";
		p.first = this.testParams.FIRST;
		href = util.getBrowseElementURI(p);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Component History (page size n, last)";
		p.last = this.testParams.LAST;
		href = util.getBrowseElementURI(p);
		addLink(label, href, this.testParams.links, false, this.preview);

		label = "Item History (default page size)";
		// A fresh object, so the item history link carries none of the `n`, `first` or `last`
		// values set above.
		p = new util.BrowseElementURIParams();
		p.contextItemId = this.testParams.STREAM_UUID;
		p.contextItemType = "com.ibm.team.scm.Workspace";
		p.componentItemId = this.testParams.COMPONENT_UUID;
		p.path = this.testParams.RESOURCE_PATH;
		p.tab = "history";
		href = util.getBrowseElementURI(p);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Contributor";
		ContributorDTO contributorDTO = new ContributorDTO();
		contributorDTO.itemId = this.testParams.CONTRIBUTOR_UUID;
		href = util.getContributorURI(contributorDTO);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "File Download (in workspace)";
		// The download links pass false for preview regardless of the toggle, so each always gets
		// its own Show Preview button instead of an iframe that loads at once.
		util.FileDownloadURIParams fParams = new util.FileDownloadURIParams();
		fParams.contextItemType = "com.ibm.team.scm.Workspace";
		fParams.contextItemId = this.testParams.WORKSPACE_UUID;
		fParams.componentItemId = this.testParams.COMPONENT_UUID;
		fParams.fileItemId = this.testParams.RESOURCE_UUID;
		fParams.fileStateId = this.testParams.RESOURCE_STATE_UUID;
		fParams.fileName = this.testParams.FILENAME;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);

		label = "File Download (in stream)";
		fParams.contextItemType = "com.ibm.team.scm.Workspace";
		fParams.contextItemId = this.testParams.STREAM_UUID;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);
		
		label = "File Download (in snapshot)";
		fParams.contextItemType = "com.ibm.team.scm.BaselineSet";
		fParams.contextItemId = this.testParams.SNAPSHOT_UUID;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);
		
		label = "File Download (in workspace, with state id)";
		fParams.contextItemType = "com.ibm.team.scm.Workspace";
		fParams.contextItemId = this.testParams.WORKSPACE_UUID;
		fParams.fileStateId = this.testParams.RESOURCE_STATE_UUID;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);

		label = "File Download (in stream, with state id)";
		fParams.contextItemType = "com.ibm.team.scm.Workspace";
		fParams.contextItemId = this.testParams.STREAM_UUID;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);
		
		label = "File Download (in snapshot, with state id)";
		fParams.contextItemType = "com.ibm.team.scm.BaselineSet";
		fParams.contextItemId = this.testParams.SNAPSHOT_UUID;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);

		label = "File Download (in snapshot, with state id, with iFrame)";
		// Changes only the iframe flag. The context set for the previous link (`SNAPSHOT_UUID` as
		// a `BaselineSet`) carries over.
		fParams.iframe = true;
		href = util.getFileDownloadURI(fParams);
		addLink(label, href, this.testParams.links, false, false);
		
		// Resource URIs
		label = "Resource URI Workspace";
		// Built locally from the template constant rather than through `util`.
		href = getResourceURIWorkspace(this.testParams.WORKSPACE_UUID);
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Resource URI ChangeSet (no workspace)";
		href = util.getResourceChangeSetURI(null, this.testParams.CHANGESET_UUID);
		// These three change set resource URIs are the only links that get the `ResourceLink`
		// treatment: a green background and hover support.
		addLink(label, href, this.testParams.links, true, this.preview);
		
		label = "Resource URI ChangeSet (in workspace)";
		href = util.getResourceChangeSetURI(this.testParams.WORKSPACE_UUID, this.testParams.CHANGESET_UUID);
		addLink(label, href, this.testParams.links, true, this.preview);
		
		label = "Resource URI ChangeSet (in stream)";
		href = util.getResourceChangeSetURI(this.testParams.STREAM_UUID, this.testParams.CHANGESET_UUID);
		addLink(label, href, this.testParams.links, true, this.preview);
		
		// Compact rendering ("previews") for hover
		label = "Compact Renderer ChangeSet (no workspace, small preview)";
		href = util.getCompactRendererChangeSetURI(null, this.testParams.CHANGESET_UUID, "small");
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Compact Renderer ChangeSet (no workspace, large preview)";
		href = util.getCompactRendererChangeSetURI(null, this.testParams.CHANGESET_UUID, "large");
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Compact Renderer ChangeSet (in workspace, small preview)";
		href = util.getCompactRendererChangeSetURI(this.testParams.WORKSPACE_UUID, this.testParams.CHANGESET_UUID, "small");
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Compact Renderer ChangeSet (in workspace, large preview)";
		href = util.getCompactRendererChangeSetURI(this.testParams.WORKSPACE_UUID, this.testParams.CHANGESET_UUID, "large");
		addLink(label, href, this.testParams.links, false, this.preview);

		// OSLC Root Services
		OslcUtil.createRootServicesNodeInfo(this, testParams.ROOT_SERVICES_URI, this.testParams.links);		
		
		
		// Miscellaneous Examples
		_dojo.place("<div><h1>SCM Web UI Examples</h1><h1/><div>This section provides links to SCM Web UI examples.</div></div><br>",this.testParams.links);
		label = "Orion Example Minimal Editor";
		href = "../com.ibm.team.scm.web/ui/examples/editor/minimaleditor.html";
		addLink(label, href, this.testParams.links, false, this.preview);
		
		label = "Orion Example Embedded Editor";
		href = "../com.ibm.team.scm.web/ui/examples/editor/embeddededitor.html";
		addLink(label, href, this.testParams.links, false, this.preview);
		

		// Rest API Tests
		RestApiTests restApiTests = new RestApiTests();
		// The REST tests share the links container and the live parameter object, so their output
		// is also replaced on the next refresh.
		restApiTests.init(this, this.testParams.links, this.testParams);
		
	}
	
	/**
	 * Fills the single `${0}` placeholder. For example, "ws1" gives
	 * "../../resource/itemOid/com.ibm.team.scm.Workspace/ws1".
	 */
	static String getResourceURIWorkspace(String workspaceItemId) {
		String result = "../../resource/itemOid/com.ibm.team.scm.Workspace/${0}";
		return JSStrings.substitute(result, new String[] { workspaceItemId });
	}
	
	/**
	 * Adds a one-row table with a 150pt right-aligned label cell and a `TextBox` cell. Each key
	 * release copies the box's text into the parameter named by `propertyName` and refreshes the
	 * links.
	 */
	void addInput(final String label, final String propertyName, String value, final HTMLElement parent) {
		HTMLTableElement table = (HTMLTableElement)(Object)BrowserEnvironment.window.document.createElement("table");
		parent.appendChild(table);
		HTMLElement tbody = (HTMLElement)BrowserEnvironment.window.document.createElement("tbody");
		table.appendChild(tbody);
		HTMLTableRowElement tr = (HTMLTableRowElement)BrowserEnvironment.window.document.createElement("tr");
		tbody.appendChild(tr);
		HTMLTableCellElement td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		td.width = "150pt";
		td.align = "right";
		tr.appendChild(td);
		// The label is inserted as markup, so the bold tags passed for the JSON box are rendered
		// rather than shown as text.
		_dojo.place("<div>" + label + "</div>", td);
		
		td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		tr.appendChild(td);		
		HTMLElement divTextBox = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		td.appendChild(divTextBox);		
		TextBox.TextBoxParameters params = new TextBox.TextBoxParameters();
		final TextBox textBox = new TextBox(params, divTextBox);
		// Registering the widget lets `internalReset` destroy it before the table is removed.
		JSArrays.push(this.widgets, textBox, new _Widget[0]);		
		textBox.attr("value", value);
		this.connect(textBox, "onKeyUp", new IEventHandler<KeyboardEvent>() {
			@Override
			public void handle(KeyboardEvent event) {
				String result = (String)textBox.attr("value");
				// Writes by name onto whichever object is `testParams` when the key is released,
				// so edits made after an Initialize or Restore go to the new object.
				Properties.setProperty(TestView.this.testParams, propertyName, result != "" ? result : null);
				callbackShowAllScmUris();
			}});
	}
	
	/**
	 * Uses the same 150pt first column as `addInput`, left empty here, so the checkbox lines up
	 * with the text boxes. The label goes in the cell after the box.
	 */
	void addCheckBox(String label, final String propertyName, boolean checked, final HTMLElement parent) {
		HTMLTableElement table = (HTMLTableElement)(Object)BrowserEnvironment.window.document.createElement("table");
		parent.appendChild(table);
		HTMLElement tbody = (HTMLElement)BrowserEnvironment.window.document.createElement("tbody");
		table.appendChild(tbody);
		HTMLTableRowElement tr = (HTMLTableRowElement)BrowserEnvironment.window.document.createElement("tr");
		tbody.appendChild(tr);
		HTMLTableCellElement td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		td.width = "150pt";
		td.align = "right";
		tr.appendChild(td);		
		td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		tr.appendChild(td);
		HTMLElement divCheckBox = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		td.appendChild(divCheckBox);		
		CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
		final CheckBox checkBox = new CheckBox(params, divCheckBox);
		// Tracked like the text boxes so that a reset destroys it.
		JSArrays.push(this.widgets, checkBox, new _Widget[0]);
		// A true value checks the box through its value attribute. Otherwise the checked flag is
		// cleared directly.
		if (checked) {
			checkBox.attr("value", "on");
		} else {
			checkBox.checked = false;
		}
		this.connect(checkBox, "onChange", new IEventHandler<KeyboardEvent>() {
			@Override
			public void handle(KeyboardEvent event) {
				// onChange passes the new checked state as its argument
				Properties.setProperty(TestView.this.testParams, propertyName, event);
				callbackShowAllScmUris();
			}});
		td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		td.align = "left";
		tr.appendChild(td);	
		_dojo.place("<div>" + label + "</div>", td);
		// A trailing empty cell is added after the label.
		td = (HTMLTableCellElement)BrowserEnvironment.window.document.createElement("td");
		tr.appendChild(td);	
	}
	
	/**
	 * Adds a block under `parent` holding the label, an anchor whose visible text is the href
	 * itself, and either an iframe preview at once or a Show Preview button placed before the
	 * label. With `useJazzAppResourceLink` set, the anchor is also wrapped in a lazily fetched
	 * `ResourceLink`.
	 */
	void addLink(String label, String href, final HTMLElement parent, boolean useJazzAppResourceLink, boolean preview) {
		HTMLElement div = (HTMLElement)BrowserEnvironment.window.document.createElement("div");
		parent.appendChild(div);
		Text firstNode = BrowserEnvironment.window.document.createTextNode(label);
		div.appendChild(firstNode);
		div.appendChild(BrowserEnvironment.window.document.createElement("br"));
		HTMLAnchorElement anchor = (HTMLAnchorElement)BrowserEnvironment.window.document.createElement("a");
		anchor.href = href;
		HTMLElement pre = (HTMLElement)BrowserEnvironment.window.document.createElement("pre");
		pre.appendChild(BrowserEnvironment.window.document.createTextNode(href));
		if (useJazzAppResourceLink) {
			pre.setAttribute("style", "background-color: #00FFCC");
			anchor.appendChild(pre);
			anchor.setAttribute("bgcolor", "green");
			// Both the resource URI and the presentation URI are the same href, and `lazyFetch`
			// leaves fetching to the widget.
			ResourceLink.ResourceLinkParameters linkArgs = new ResourceLink.ResourceLinkParameters();
			linkArgs.lazyFetch = true;
			linkArgs.uri = href;
			linkArgs.presentationUri = href;			
			new ResourceLink(linkArgs, anchor);
		} else {
			anchor.appendChild(pre);
		}
		div.appendChild(anchor);
		// The `preview` parameter, not the field, decides this, so callers can force the button
		// form, as the download links do.
		if (preview) {
			insertPreview(div, href);
		} else {		
			final HTMLElement previewButton = (HTMLElement)BrowserEnvironment.window.document.createElement("input");
			previewButton.setAttribute("type", "button");
			previewButton.setAttribute("value", preview ?  "Remove Preview" : "Show Preview");
			previewButton.setAttribute("name", "preview");
			div.insertBefore(previewButton, firstNode);
			this.connect(previewButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
				@Override
				public void handle(MouseEvent event) {
					// Each click appends another iframe to the same block. Nothing removes earlier
					// ones.
					insertPreview(div, href);
				}});
		}
		
		// A trailing empty heading element ends each link block.
		div.appendChild(BrowserEnvironment.window.document.createElement("h2"));
	}
	
	/**
	 * Loads `href` in a 640 by 480 iframe appended to `parent`. An href that starts with "#" is
	 * turned into a full URL: the current page address loses its hash, gains a `testView=iframe`
	 * query argument and then gets the hash. For example, "page?x=1#old" with "#action=a" becomes
	 * "page?x=1&testView=iframe#action=a", and "page#old" becomes "page?testView=iframe#action=a".
	 * Any other href is used as given.
	 */
	void insertPreview(HTMLElement parent, String href) {
		String target = href;
		if (href.indexOf("#") == 0) {
			String current = BrowserEnvironment.window.location.href;				
			int indexHash = current.indexOf("#");
			if (indexHash != -1) {					
				current = current.substring(0, indexHash);
			}
			String queryArg;
			if (current.indexOf("?") != -1) {
				queryArg = "&testView=iframe";
			} else {
				queryArg = "?testView=iframe";
			}
			target = current + queryArg + href;
		}	
		HTMLIFrameElement frame = (HTMLIFrameElement)BrowserEnvironment.window.document.createElement("iframe");
		parent.appendChild(frame);
		frame.style.width = "640px";
		frame.style.height = "480px";
		frame.setAttribute("src", target);
	}
	
	
	/**
	 * Destroys the tracked input widgets and empties the DOM without redrawing, and only then runs
	 * the base widget teardown.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		this.internalReset(false);		
		super.destroy(preserveDom);
	}
}
