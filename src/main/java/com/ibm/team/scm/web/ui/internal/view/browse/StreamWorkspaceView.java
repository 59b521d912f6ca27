/*
 * Renders the body of the SCM web page for a stream or workspace. Depending on the call, it shows
 * a change set with its properties and per-file diffs, a single changed item, a component or item
 * history, or a placeholder main page. A caller passes setContent one true flag and the matching
 * DTO. setContent empties the shared DOM regions and closes every open ResourceEditor, then hands
 * off to one display method, which builds elements with the DOM API and appends them to those
 * regions. The breadcrumb is kept as one replaceable widget, while every other child widget
 * created along the way is pushed onto widgetsToDestroy and released only by destroy. Change set
 * lists longer than 100 entries are rendered in batches behind a show-more link that calls the
 * same rendering method again.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.WidgetSet;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojo.io.iframe;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTableElement;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.ChangeDTO;
import com.ibm.team.scm.web.dtos.ChangeSetDTO;
import com.ibm.team.scm.web.dtos.ChangeSetPlusDTO;
import com.ibm.team.scm.web.dtos.Component;
import com.ibm.team.scm.web.dtos.ContextDTO;
import com.ibm.team.scm.web.dtos.ContributorDTO;
import com.ibm.team.scm.web.dtos.HistoryPlusDTO;
import com.ibm.team.scm.web.dtos.OslcLinkDTO;
import com.ibm.team.scm.web.dtos.ReasonDTO;
import com.ibm.team.scm.web.dtos.VersionableDTO;
import com.ibm.team.scm.web.dtos.Workspace;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;
import com.ibm.team.scm.web.ui.internal.widgets.CheckInHistoryViewer;
import com.ibm.team.scm.web.ui.internal.widgets.HeaderView;
import com.ibm.team.scm.web.ui.internal.widgets.SectionHeading;
import com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor.ResourceEditor;

/**
 * Templated Dojo widget; its markup comes from the template at templatePath, and the HTMLElement
 * fields below are the regions the display methods fill.
 */
public class StreamWorkspaceView extends _Widget implements _Templated {

	private static final String DOWNLOAD_BUTTON = "downloadButton";

	/**
	 * Template location, resolved by dojo.moduleUrl relative to the com.ibm.team.scm.web module
	 * and set once on the prototype rather than per instance.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/view/browse/templates/StreamWorkspaceView.html");

	/**
	 * Page controller from the construction parameters; used to re-open change sets, to show
	 * status messages after a failed download, and handed on to FileFolderContentView.
	 */
	private ScmPageController controller = null;

	/**
	 * The one breadcrumb widget currently shown; each method that draws a breadcrumb destroys the
	 * previous instance before assigning a new one, and destroy releases the last.
	 */
	private Breadcrumbs breadcrumbWidget = null;

	/**
	 * Upper bound on change rows rendered per batch in a change set; further changes wait behind a
	 * show-more link.
	 */
	private static final int MAX_CHANGES_TO_SHOW = 100;

	/**
	 * Default number of change sets per component history page, used until setHistoryPageSize is
	 * called.
	 */
	private int PAGE_SIZE = 25;

	/**
	 * Page size written into the newer/older navigation links of a component history; starts at
	 * PAGE_SIZE (25).
	 */
	private int currentConfigPageSize = PAGE_SIZE;

	/**
	 * Bit flags tested against ChangeDTO.changeType. NONE means no bit is set, and the others can
	 * combine, e.g. 0x6 is MODIFY plus RENAME, which shows both labels on one row.
	 */
	private final int NONE = 0x0;

	private final int ADD = 0x1;

	private final int MODIFY = 0x2;

	private final int RENAME = 0x4;

	private final int REPARENT = 0x8;

	private final int DELETE = 0x10;

	/**
	 * Localized strings taken from utilNative.messages in the constructor; every visible label
	 * below comes from here.
	 */
	private Messages messages = null;

	/**
	 * Body rows of the main table: the main-page message row, or one row per change set in a
	 * history.
	 */
	private HTMLElement componentList;

	/**
	 * Holds the main-page status div or an error message.
	 */
	private HTMLElement currentPath;

	/**
	 * Heading row of the main table; history pages put a single full-width heading here.
	 */
	private HTMLElement tableHeading;

	/**
	 * Receives the property table of a change set: date, author, comment, work items and links,
	 * and the list of changes.
	 */
	private HTMLElement changeOverview;

	/**
	 * Host for the HeaderView node; setContent does not empty it.
	 */
	private HTMLElement changeOverviewHeader;

	/**
	 * Lower area that receives diff sections, check-in history viewers, the file/folder content
	 * view and the history paging links.
	 */
	private HTMLElement fileView;

	/**
	 * Container that each new breadcrumb widget's domNode is appended to.
	 */
	private HTMLElement _breadcrumb;

	/**
	 * Child widgets created while rendering. Entries accumulate over successive setContent calls
	 * and are destroyed together in destroy, after which the array is reset.
	 */
	_Widget[] widgetsToDestroy;

	/**
	 * Construction parameters; only the page controller is read by the constructor.
	 */
	public static class StreamWorkspaceParams extends _Widget._WidgetParameters {
		public ScmPageController controller;
	}

	/**
	 * Native method with no Java body; the annotation gives the JavaScript expression for it, with
	 * ${arg} in place of the argument.
	 */
	@Inline("encodeURIComponent(${arg})")
	public static native String encodeURIComponent(String arg);

	@Inline("dojo.hash()")
	public static native String hash();

	private HeaderView headerView = null;

	private FileFolderContentView fileFolderContentView = null;

	/**
	 * Keeps the controller and message bundle and starts an empty widget list; no DOM is built
	 * until setContent is called.
	 */
	public StreamWorkspaceView(StreamWorkspaceParams args) {
		this.messages = utilNative.messages;
		this.controller = args.controller;
		this.widgetsToDestroy = JSArrays.<_Widget> create();
	}

	/**
	 * Selects what setContent renders. The flags are tested in a fixed order and the first true
	 * one wins, so setting several has the effect of the earliest.
	 */
	public static class StreamWorkspaceContentParams {
		public boolean isComponentHistory;
		public boolean isItemHistory;
		public boolean isTeamChanges;
		public boolean isChangeSetItem;
		public boolean isMainPage;
		public boolean isChangeSet;

	}

	/**
	 * The subElements argument must match the flag: HistoryPlusDTO for either history,
	 * ChangeSetPlusDTO for a change set, and VersionableDTO for a change set item. The main page
	 * ignores it, and if no flag is true the regions are only emptied.
	 */
	public void setContent(StreamWorkspaceContentParams args, Object subElements) {
		// Cleanup the UI
		dojo.empty(this.componentList);
		dojo.empty(this.currentPath);
		dojo.empty(this.tableHeading);
		dojo.empty(this.changeOverview);
		dojo.empty(this.fileView);

		// Closes every ResourceEditor the dijit registry knows of, with an undefined event, so no
		// editor stays open over the content being replaced.
		dijit.registry.byClass("com.ibm.team.scm.web.ui.internal.widgets.resourcesEditor.ResourceEditor").forEach(new WidgetSet.IWidgetIteratorFn() {
			public void apply(_Widget widget) {
				ResourceEditor editor = (ResourceEditor) (Object) widget;
				editor.close((Event) Undefined.VALUE());
			}
		});

		// Order of checks: main page, component history, item history, change set, change set
		// item. Both history kinds share _displayHistory and differ only in the type string.
		if (args.isMainPage == true) {
			_setMainPage();
		} else if (args.isComponentHistory == true) {
			_displayHistory((HistoryPlusDTO) subElements, "component");
		} else if (args.isItemHistory == true) {
			_displayHistory((HistoryPlusDTO) subElements, "item");
		} else if (args.isChangeSet == true) {
			_displayChangeSet((ChangeSetPlusDTO) subElements);
			// The page-loaded event is published after the page is drawn, using the inner
			// ChangeSetDTO of the same argument.
			_changeSetPageLoaded((ChangeSetDTO) ((ChangeSetPlusDTO) subElements).changeSetDTO);
		} else if (args.isChangeSetItem == true) {
			_displayChangeSetItem((VersionableDTO) subElements);
			_changeSetItemPageLoaded((VersionableDTO) subElements);
		}
	}

	/**
	 * Publishes a view-history entry on the /com/ibm/team/scm/web/pageLoaded topic. The label is
	 * the change set comment, or a fixed message when the comment has no value. The data is the
	 * in-context change set URI for the owning workspace, and the uri is the plain change set URI.
	 */
	private void _changeSetPageLoaded(ChangeSetDTO changeSet) {
		viewHistory.ViewHistoryItemParameters param = new viewHistory.ViewHistoryItemParameters();
		param.label = util.hasValue(changeSet.comment) ? changeSet.comment : this.messages.StreamWorkspaceView_73;
		param.iconUri = util.getIconUrl("changeSet", null).imageLocation;
		param.data = util.getChangeSetInContextURI(changeSet.workspace.itemId, "com.ibm.team.scm.Workspace", changeSet.itemId, null);
		param.uri = util.getChangeSetURI(changeSet.itemId, changeSet.workspace.itemId);
		param.type = "com.ibm.team.scm";
		dojo.publish("/com/ibm/team/scm/web/pageLoaded", new viewHistory.ViewHistoryItemParameters[] { param });
	}

	/**
	 * Publishes a view-history entry for one item state on the same pageLoaded topic. Its icon is
	 * chosen from the file-name extension and its type is com.ibm.team.scm.filesFolders.
	 */
	private void _changeSetItemPageLoaded(VersionableDTO versionableDTO) {
		viewHistory.ViewHistoryItemParameters param = new viewHistory.ViewHistoryItemParameters();
		param.data = versionableDTO.versionable.stateId;
		param.label = versionableDTO.versionable.name;
		param.iconUri = util.getIconUrl("file", util.getExtension(versionableDTO.versionable.name)).imageLocation;
		param.data = util.getViewChangeSetItemInContextURI(versionableDTO.workspace.itemId, "com.ibm.team.scm.Workspace", versionableDTO.component.itemId, versionableDTO.versionable.com_ibm_team_repository_typeName, versionableDTO.versionable.itemId, versionableDTO.versionable.stateId);
		// The in-context URI held in data is also prefixed with the project area URI to make the
		// absolute uri of the entry.
		param.uri = util.getProjectAreaURI() + param.data;
		param.type = "com.ibm.team.scm.filesFolders";
		dojo.publish("/com/ibm/team/scm/web/pageLoaded", new viewHistory.ViewHistoryItemParameters[] { param });
	}

	/**
	 * Placeholder content used when no stream, workspace or change set is selected: a status line,
	 * a one-cell heading and one message row.
	 */
	private void _setMainPage() {
		// Display status message
		HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		div.className = "com-ibm-team-scm-StreamWorkspaceView-status";
		div.innerHTML = this.messages.StreamWorkspaceView_1;
		this.currentPath.appendChild(div);

		// Set table headings
		dojo.empty(this.tableHeading);
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement th = (HTMLElement) BrowserEnvironment.window.document.createElement("th");
		th.innerHTML = this.messages.StreamWorkspaceView_2;
		tr.appendChild(th);
		this.tableHeading.appendChild(tr);

		// Table to the message
		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		// Spans six columns, so the message fills the table width.
		td.setAttribute("colspan", "6");
		td.setAttribute("align", "left");
		td.setAttribute("style", "padding-top: 5px;");
		td.innerHTML = this.messages.StreamWorkspaceView_3;
		tr.appendChild(td);
		this.componentList.appendChild(tr);
	}

	/**
	 * Replaces all five content regions with a single error line in currentPath.
	 */
	private void displayErrorMessage(String message) {
		dojo.empty(this.componentList);
		dojo.empty(this.currentPath);
		dojo.empty(this.tableHeading);
		dojo.empty(this.changeOverview);
		dojo.empty(this.fileView);

		HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		div.className = "errorMessage";
		// A text node is used so the message is shown literally and never parsed as markup.
		Text text = BrowserEnvironment.window.document.createTextNode(message);
		div.appendChild(text);
		this.currentPath.appendChild(div);
	}

	/**
	 * Takes effect on the next component history render, through the links built in
	 * _addPageNavigation.
	 */
	public void setHistoryPageSize(int pageSize) {
		this.currentConfigPageSize = pageSize;
	}

	public void scrollToTop() {
		BrowserEnvironment.window.scrollTo(0, 0);
	}

	/**
	 * Accepts ids of the form "diff" + index set on diff sections by _displayChangesAndDiffs. If
	 * no such element exists, for example a diff still behind the show-more link, nothing happens.
	 */
	public void scrollToDiffInChangeset(String diffId) {
		Element element = dojo.byId(diffId);
		if (element != null) {
			dijit.scrollIntoView(element);
		}
	}

	/**
	 * Builds the change set page. It draws the breadcrumb, a HeaderView, and a two-column property
	 * table: modified date, author, comment, reasons and OSLC links, then a changes row. The
	 * changes row is filled by _displayChangesAndDiffs, which also writes the diffs into fileView.
	 */
	private void _displayChangeSet(ChangeSetPlusDTO changeSetPlusDTO) {
		ChangeSetDTO changeSetDTO = changeSetPlusDTO.changeSetDTO;
		Workspace workspace = changeSetDTO.workspace;
		Component component = changeSetDTO.component;
		ContributorDTO author = changeSetDTO.author;
		String dateModified = changeSetDTO.dateModified;
		String comment = changeSetDTO.comment;
		ReasonDTO[] reasons = changeSetDTO.reasons;
		OslcLinkDTO[] oslcLinks = changeSetPlusDTO.oslcLinks;
		ChangeDTO[] changes = changeSetDTO.changes;
		int[] contentStatus = changeSetPlusDTO.contentStatuses;

		// Create and display the breadcrumbs:
		if (this.breadcrumbWidget != null) {
			// Replaces any breadcrumb from an earlier page before the change set breadcrumb is
			// appended.
			this.breadcrumbWidget.destroy(Undefined.BOOLEAN());
		}

		this.breadcrumbWidget = util.createBreadcrumbsForChangeSets(changeSetDTO);
		this._breadcrumb.appendChild(this.breadcrumbWidget.domNode);

		HeaderView.HeaderViewParams hvParams = new HeaderView.HeaderViewParams();
		util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
		hvParams.createOverlayIconParams = coiParams;
		coiParams.iconSrc = "changeSet";
		hvParams.label = this.messages.StreamWorkspaceView_72;
		this.headerView = new HeaderView(hvParams);
		this.changeOverviewHeader.appendChild(this.headerView.domNode);
		// Tracked so destroy releases the header widget together with the rest.
		JSArrays.push(this.widgetsToDestroy, this.headerView);

		// Create table:
		HTMLTableElement table = (HTMLTableElement) (Object) BrowserEnvironment.window.document.createElement("table");
		table.className = "change-overview";
		HTMLElement tbody = (HTMLElement) BrowserEnvironment.window.document.createElement("tbody");
		table.appendChild(tbody);
		this.changeOverview.appendChild(table);

		// Display modified date:
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = this.messages.StreamWorkspaceView_4;
		tr.appendChild(td);

		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		// util.getDateString turns the DTO's date string into display text; it is inserted as a
		// text node.
		String modifiedDateStr = util.getDateString(dateModified);
		Text text = BrowserEnvironment.window.document.createTextNode(modifiedDateStr);
		td.appendChild(text);
		tr.appendChild(td);

		tbody.appendChild(tr);

		// Display author:
		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = this.messages.StreamWorkspaceView_5;
		tr.appendChild(td);

		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		td.appendChild(util.createContributorElement(author));
		tr.appendChild(td);

		tbody.appendChild(tr);

		// Display comment:
		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = this.messages.StreamWorkspaceView_6;
		tr.appendChild(td);

		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		// A non-empty comment is appended as sanitized text split into lines; otherwise a fixed
		// no-comment message is written.
		if (util.hasValue(comment)) {
			util.sanitizeAppendTextInLines(td, comment);
		} else {
			td.innerHTML = this.messages.StreamWorkspaceView_7;
		}
		tr.appendChild(td);

		tbody.appendChild(tr);

		// Display reasons and links
		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = this.messages.StreamWorkspaceView_8;
		tr.appendChild(td);

		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";

		// Each reason gets its own list in the current value cell and its row is appended. A fresh
		// row with an empty first cell is then prepared, so only the first reason row carries the
		// header label.
		if (util.hasValue(reasons) && reasons.length > 0) {
			for ( int i = 0; i < reasons.length; i++) {
				HTMLElement ul = (HTMLElement) BrowserEnvironment.window.document.createElement("ul");
				ul.className = "changes";
				HTMLElement li = (HTMLElement) BrowserEnvironment.window.document.createElement("li");
				util.CreateReasonElementResult createResultElementResult = util.createReasonElement(reasons[i]);
				// The resource link widget behind each reason anchor is tracked for destroy.
				JSArrays.push(this.widgetsToDestroy, createResultElementResult.resourceLink);
				li.appendChild(createResultElementResult.anchor);
				ul.appendChild(li);
				td.appendChild(ul);
				tr.appendChild(td);

				tbody.appendChild(tr);

				// Create next row of the table:
				tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				tr.appendChild(td);
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				td.className = "value";
			}
		}

		// OSLC links continue in the row left over from the reasons loop. With no reasons they
		// start on the labelled header row; otherwise each follows on an unlabelled row.
		if (util.hasValue(oslcLinks)) {
			for( int i = 0; i < oslcLinks.length; i++){
				HTMLElement ul = (HTMLElement) BrowserEnvironment.window.document.createElement("ul");
				ul.className = "changes";
				HTMLElement li = (HTMLElement) BrowserEnvironment.window.document.createElement("li");
				util.CreateOslcLinkElementResult createOslcLinkElementResult = util.createOslLinkElement(oslcLinks[i]);
				JSArrays.push(this.widgetsToDestroy, createOslcLinkElementResult.resourceLink);
				li.appendChild(createOslcLinkElementResult.anchor);
				ul.appendChild(li);
				td.appendChild(ul);
				tr.appendChild(td);

				tbody.appendChild(tr);

				// Create next row of the table:
				tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				tr.appendChild(td);
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				td.className = "value";
			}
		}

		// When neither array has a value, the header row that was never appended gets a none
		// message and is added now.
		if (!util.hasValue(reasons) && !util.hasValue(oslcLinks)) {
			td.innerHTML = this.messages.StreamWorkspaceView_9;
			tr.appendChild(td);

			tbody.appendChild(tr);
		}

		// Display title
		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = this.messages.StreamWorkspaceView_10;

		// Truncation is only logged to the console, with the received and total counts; the page
		// shows the received changes.
		if (util.areChangesTruncated(changeSetPlusDTO)) {
			Console.log("changes truncated: received " + changeSetPlusDTO.changeSetDTO.changes.length + " out of a total of " + changeSetPlusDTO.totalChanges + " total changes");
		}
		tr.appendChild(td);

		// This value cell is handed to _displayChangesAndDiffs as the cell the first change is
		// written into.
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		tr.appendChild(td);

		tbody.appendChild(tr);

		// Display files and folders:
		if (util.hasValue(changes) && changes.length > 0) {
			this._displayChangesAndDiffs(changeSetDTO, workspace, component, changes, contentStatus, tbody, td, null, 0);
		} else {
			td.innerHTML = this.messages.StreamWorkspaceView_9;
		}

	}

	/**
	 * @param changeSetDTO
	 * @param workspace
	 * @param component
	 * @param changes
	 * @param contentStatus
	 * @param tbody
	 * @param td
	 * @param moreElement
	 *            previously added "Show More" TR
	 * @param startingIndex
	 *            index to start building from
	 */
	private void _displayChangesAndDiffs(final ChangeSetDTO changeSetDTO, final Workspace workspace, final Component component, final ChangeDTO[] changes, final int[] contentStatus, final HTMLElement tbody, HTMLElement td, final HTMLElement moreElement, final int startingIndex) {

		// Renders up to MAX_CHANGES_TO_SHOW changes from startingIndex. Each change becomes a list
		// in the current value cell, after which a new empty row is appended and its value cell
		// becomes current, so the table always ends in an empty row the next batch fills. A change
		// with a diff also gets a diff section and a check-in history viewer in fileView. The
		// earlier show-more row is removed only if it is still the last child of the table body.
		if (util.hasValue(changes) && changes.length > 0) {
			if (moreElement != null) {
				if (tbody.lastChild == moreElement) {
					tbody.removeChild(moreElement);
				}
			}
			// Worked example with 250 changes: the first call renders indexes 0 to 99 and adds a
			// show-more row starting at 100. A click renders 100 to 199 and starts at 200, and the
			// final click renders 200 to 249 with no further link. If startingIndex is at or past
			// the end, nothing is drawn.
			int remaining = changes.length - startingIndex;
			if (remaining < 1) {
				return;
			}
			int length = remaining > MAX_CHANGES_TO_SHOW ? MAX_CHANGES_TO_SHOW : remaining;

			for ( int index = startingIndex; index < (startingIndex + length); index++) {
				ChangeDTO change = changes[index];

				// -1 stands for no content status when the status array is null or shorter than
				// the change list; the value is passed to util.parseDiff.
				int cStatus = -1; // content status of the change
				if (contentStatus != null && contentStatus.length > index) {
					cStatus = contentStatus[index];
				}

				HTMLElement ul = (HTMLElement) BrowserEnvironment.window.document.createElement("ul");
				ul.className = "changes";

				// All flags are read from the same changeType, so one row can show several labels,
				// e.g. 0x3 shows both added and modified.
				boolean isNone = (change.changeType == NONE);
				boolean isAdded = ((change.changeType & ADD) != 0);
				boolean isModified = ((change.changeType & MODIFY) != 0);
				boolean isRenamed = ((change.changeType & RENAME) != 0);
				boolean isReparented = ((change.changeType & REPARENT) != 0);
				boolean isDeleted = ((change.changeType & DELETE) != 0);

				HTMLElement li = (HTMLElement) BrowserEnvironment.window.document.createElement("li");
				HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
				li.appendChild(div);

				util.ResourceIconSrcParams params = new util.ResourceIconSrcParams();
				params.iconSrc = "file";

				boolean isFolder = false;
				boolean isSymlink = false;
				// Folders and symbolic links get their own icon and are shown as plain text, since
				// only files receive a link below.
				if (change.itemType == "com.ibm.team.scm.Folder") {
					params.iconSrc = "folder";
					isFolder = true;
				} else if (change.itemType == "com.ibm.team.filesystem.SymbolicLink") {
					params.iconSrc = "symlink";
					isSymlink = true;
				}
				params.fileName = change.path;

				util.ImageLocation imageLocation = util.getResourceIconSrc(params);
				String src = imageLocation.imageLocation;
				HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
				img.src = src;
				img.alt = imageLocation.imageDescription;
				dojo.addClass(img, "headerIcon");

				HTMLAnchorElement anchor = null;
				String workspaceItemId = util.hasValue(workspace) ? workspace.itemId : null;
				// Renamed or reparented items are listed under their new path (afterPath); all
				// others use path.
				String currentPath = (!isRenamed && !isReparented) ? change.path : change.afterPath;
				Object text = BrowserEnvironment.window.document.createTextNode(currentPath);
				if (isFolder || isSymlink) { // folders do not have a web page to view itself on
					li.appendChild(img);
					li.appendChild(text);
				} else {
					// A file links to the state after the change, except for a deletion, which
					// links to the state before it.
					String stateToDisplay = change.afterStateId;
					if (isDeleted) {
						stateToDisplay = change.beforeStateId;
					}
					anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
					anchor.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", component.itemId, change.itemType, change.itemId, stateToDisplay);
					anchor.appendChild(img);
					anchor.appendChild(text);
					anchor.title = this.messages.StreamWorkspaceView_11;
					li.appendChild(anchor);
				}

				// Determine which kind of change type it is and show an appropriate label
				if (!isNone) {
					if (isAdded) {
						HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
						text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_57);
						span.className = "added";
						span.appendChild(text);
						li.appendChild(span);
					}
					if (isModified) {
						// A modified file with a diff gets a link to its own diff section,
						// addressed by the same "diff" + index id given to that section below.
						// Without a diff, the label is plain text.
						if (change.diff != null) {
							anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
							anchor.className = "modified";
							// Create diff id
							String diffId = "diff" + index;
							// <a href=#diff[index]>
							anchor.href = util.getChangeSetInContextURIWithLocation(workspaceItemId, "com.ibm.team.scm.Workspace", changeSetDTO.itemId, diffId);
							anchor.title = this.messages.StreamWorkspaceView_12;
							text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_13);
							anchor.appendChild(text);
							li.appendChild(anchor);
						} else {
							HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
							text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_13);
							span.className = "modified";
							span.appendChild(text);
							li.appendChild(span);
						}
					}
					if (isRenamed) {
						HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
						// The rename label is filled with the previous path, while the row itself
						// shows the new one.
						String msg = JSStrings.substitute(this.messages.StreamWorkspaceView_14, new String[] { change.path });
						text = BrowserEnvironment.window.document.createTextNode(msg);
						span.className = "renamed";
						span.appendChild(text);
						li.appendChild(span);
					}
					if (isReparented) {
						HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
						text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_15);
						span.className = "reparented";
						span.appendChild(text);
						li.appendChild(span);
					}
					if (isDeleted) {
						HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
						text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_16);
						span.className = "deleted";
						span.appendChild(text);
						li.appendChild(span);
					}
				}
				ul.appendChild(li);
				td.appendChild(ul);

				// Starts the next row with an empty first cell and a value cell; td now points to
				// this new cell for the next change, or for the next batch.
				HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				tr.appendChild(td);
				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				td.className = "value";
				tr.appendChild(td);
				tbody.appendChild(tr);

				// Display diff for the file using div and table tags
				if (change.diff != null) {
					String diff = change.diff;

					// For diff, divide the string into array with each change = next line
					String[] diffChanges = util.parseDiff(cStatus, diff);

					// util.parseDiff splits the diff text into an array of pieces, using the
					// content status; _buildFileDiffTable renders each piece as one block.
					HTMLElement diffSectionDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
					dojo.addClass(diffSectionDiv, "diff-section-div");
					SectionHeading sectionHeading = new SectionHeading(new SectionHeading.SectionHeadingParams());
					JSArrays.push(this.widgetsToDestroy, sectionHeading);
					HTMLElement heading = sectionHeading.getHeading();
					heading.appendChild(BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_17));

					Text diffText = BrowserEnvironment.window.document.createTextNode(change.path);
					heading.appendChild(diffText);
					diffText = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_18);
					heading.appendChild(diffText);
					// The before-state label is a link only when a before state exists; otherwise
					// it is plain text. The after-state label below follows the same rule.
					if (util.hasValue(change.beforeStateId)) {
						HTMLAnchorElement diffAnchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
						diffAnchor.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", component.itemId, change.itemType, change.itemId, change.beforeStateId);
						diffAnchor.title = JSStrings.substitute(this.messages.StreamWorkspaceView_19, new String[] { change.path });
						diffText = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_20);
						diffAnchor.appendChild(diffText);
						heading.appendChild(diffAnchor);
					} else {
						heading.appendChild(BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_20));
					}
					diffText = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_21);
					heading.appendChild(diffText);
					if (util.hasValue(change.afterStateId)) {
						anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
						anchor.href = util.getViewChangeSetItemInContextURI(workspaceItemId, "com.ibm.team.scm.Workspace", component.itemId, change.itemType, change.itemId, change.afterStateId);
						anchor.title = JSStrings.substitute(this.messages.StreamWorkspaceView_22, new String[] { change.path });
						diffText = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_23);
						anchor.appendChild(diffText);
						heading.appendChild(anchor);
					} else {
						heading.appendChild(BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_23));
					}
					// Create link to show end version as text.
					HTMLAnchorElement showAsTextAnchor = this.getShowAsTextAnchorAndHandler(change, changeSetDTO);
					// The show-as-text anchor is null unless the diff is marked unsupported for
					// unknown content types; _buildFileDiffTable only attaches it when it is
					// non-null.
					HTMLElement diffsDiv = this._buildFileDiffTable(diffChanges, showAsTextAnchor);

					// <div id="diff[index]">
					diffSectionDiv.id = "diff" + index;

					// The section id is "diff" + index, where index counts across the whole change
					// list, so ids stay unique over every batch and match both the modified links
					// and scrollToDiffInChangeset.
					diffSectionDiv.appendChild(sectionHeading.domNode);
					diffSectionDiv.appendChild(diffsDiv);
					this.fileView.appendChild(diffSectionDiv);

					// A check-in history viewer for the change is placed after its diff and
					// tracked for destroy.
					CheckInHistoryViewer checkInHistory = new CheckInHistoryViewer();
					checkInHistory.showWidget(change, changeSetDTO);
					this.fileView.appendChild(checkInHistory.domNode);
					JSArrays.push(this.widgetsToDestroy, checkInHistory);

					HTMLElement br = (HTMLElement) BrowserEnvironment.window.document.createElement("br");
					this.fileView.appendChild(br);
				}
			}
			// A show-more row is added only when more than MAX_CHANGES_TO_SHOW changes remained at
			// the start of this call.
			if (remaining > MAX_CHANGES_TO_SHOW) {
				HTMLElement moreTR = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				HTMLElement moreTD = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				moreTR.appendChild(moreTD);
				moreTD = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				moreTD.className = "value";
				moreTR.appendChild(moreTD);
				tbody.appendChild(moreTR);

				HTMLElement moreLink = (HTMLElement) BrowserEnvironment.window.document.createElement("a");
				moreLink.className = "more";
				moreLink.appendChild(BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_74));
				moreTD.appendChild(moreLink);
				// The click continues in the last empty value cell of this batch and passes this
				// show-more row, so the next call can remove it before appending.
				final HTMLElement additionalTD = td;
				final int startIndex = startingIndex + length;
				// connect ties the handler to this widget. stopEvent keeps the anchor, which has
				// no href, from acting further, and the handler re-enters this method with the
				// next start index.
				connect(moreLink, "onclick", new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						dojo.stopEvent(e);
						StreamWorkspaceView.this._displayChangesAndDiffs(changeSetDTO, workspace, component, changes, contentStatus, tbody, additionalTD, moreTR, startIndex);
					}
				});
			}
		}
	}

	/**
	 * Builds the page for one item state. It draws a breadcrumb from the VersionableDTO, a
	 * HeaderView whose icon depends on the item type, and a download button for files only. A
	 * FileFolderContentView showing the item's content goes into fileView.
	 */
	private void _displayChangeSetItem(VersionableDTO changeSetItem) {
		if (this.breadcrumbWidget != null) {
			this.breadcrumbWidget.destroy(Undefined.BOOLEAN());
		}

		// Create and display the breadcrumbs:
		this.breadcrumbWidget = util.createBreadcrumbsForVersionableDTO(changeSetItem);
		this._breadcrumb.appendChild(this.breadcrumbWidget.domNode);

		HeaderView.HeaderViewParams hvParams = new HeaderView.HeaderViewParams();

		util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
		hvParams.createOverlayIconParams = coiParams;
		// Create the header icon
		if (changeSetItem.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") {
			// Only files pass their name, so the header icon can follow the file extension;
			// folders and symbolic links use a fixed icon.
			coiParams.iconSrc = "file";
			coiParams.fileName = changeSetItem.versionable.name;
		} else if (changeSetItem.versionable.com_ibm_team_repository_typeName == "com.ibm.team.scm.Folder") {
			coiParams.iconSrc = "folder";
		} else if (changeSetItem.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.SymbolicLink") {
			coiParams.iconSrc = "symlink";
		}
		hvParams.label = changeSetItem.versionable.name;
		// Only file items get a toolbar, holding one download button.
		if (changeSetItem.versionable.com_ibm_team_repository_typeName == "com.ibm.team.filesystem.FileItem") {
			hvParams.toolbar = new Toolbar();
			Button.ButtonParameters buttonParams = new Button.ButtonParameters();
			buttonParams.imgSrc = util.getIconSrc("download_co").imageLocation;
			buttonParams.title = this.messages.StreamWorkspaceView_55;
			Button downloadButton = new Button(buttonParams);
			// Download parameters are collected when the header is built and captured by the click
			// handler: context type and id, component, name, item id and state id.
			final util.FileDownloadURIParams downloadParams = new util.FileDownloadURIParams();
			downloadParams.contextItemType = util.getVersionableDTOContextItemType(changeSetItem);
			downloadParams.contextItemId = util.getVersionableDTOContextItemId(changeSetItem);
			downloadParams.componentItemId = changeSetItem.component.itemId;
			downloadParams.fileName = changeSetItem.versionable.name;
			downloadParams.fileItemId = changeSetItem.versionable.itemId;
			downloadParams.fileStateId = changeSetItem.versionable.stateId;
			// A button click hands off to _handleFileDownloadClick, which requests the file
			// through a hidden iframe.
			dojo.connect(downloadButton, "onClick", new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					StreamWorkspaceView.this._handleFileDownloadClick(changeSetItem, downloadParams);
				}
			});
			hvParams.toolbar.addChild(downloadButton);
		}

		this.headerView = new HeaderView(hvParams);
		this.changeOverviewHeader.appendChild(this.headerView.domNode);
		JSArrays.push(this.widgetsToDestroy, this.headerView);

		// The content view receives the controller, is told the item is not a component, and is
		// tracked for destroy.
		FileFolderContentView.FileFolderContentViewParams ffcvParams = new FileFolderContentView.FileFolderContentViewParams();
		ffcvParams.controller = this.controller;
		this.fileFolderContentView = new FileFolderContentView(ffcvParams);
		this.fileView.appendChild(this.fileFolderContentView.domNode);
		final FileFolderContentView.ShowWidgetParams swParams = new FileFolderContentView.ShowWidgetParams();
		swParams.isComponent = false;
		this.fileFolderContentView.showWidget(changeSetItem, swParams);
		JSArrays.push(this.widgetsToDestroy, this.fileFolderContentView);
	}

	/**
	 * Turns each diff piece into a diff-div block with one div per line, classed by the first
	 * character of the line. It returns a wrapper div that holds all the blocks.
	 */
	private HTMLElement _buildFileDiffTable(String[] changes, HTMLAnchorElement showAsTextAnchor) {
		HTMLElement diffsDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		for ( int i = 0; i < changes.length; i++) {
			HTMLElement diffDiv = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			dojo.addClass(diffDiv, "diff-div");

			int count = 0;
			String[] lines = JSArrays.<String> create();
			// Positions of the next CR, LF and CRLF at or after count; -1 means none is left.
			int cr = 0;
			int lf = 0;
			int crlf = 0;
			int j = 0;
			while (count < changes[i].length()) {
				// Once a separator search returns -1 it is not repeated, since no later position
				// can contain that separator.
				if (cr != -1) {
					cr = changes[i].indexOf("\r", count);
				}
				if (lf != -1) {
					lf = changes[i].indexOf("\n", count);
				}
				if (crlf != -1) {
					crlf = changes[i].indexOf("\r\n", count);
				}

				// Worked example for "a\r\nb\nc": CRLF at 1 gives "a" and count 3; then CR is gone
				// and LF at 4 gives "b", count 5; with nothing left, "c" runs to the end.
				if (cr == -1 && lf == -1 && crlf == -1) {
					lines[j] = JSStrings.slice(changes[i], count, changes[i].length());
					count = changes[i].length();
					j++;
				} else if (crlf != -1 && crlf <= cr && crlf < lf) {
					lines[j] = JSStrings.slice(changes[i], count, (crlf));
					count = crlf + 2;
					j++;
				} else if ((cr != -1 && ((lf != -1 && cr < lf) || lf == -1))) {
					lines[j] = JSStrings.slice(changes[i], count, (cr));
					count = cr + 1;
					j++;
				} else if (lf != -1) {
					lines[j] = JSStrings.slice(changes[i], count, (lf));
					count = lf + 1;
					j++;
				}

				HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
				// Line classes: "@" hunk header gives diff3, "-" removed gives diff1, "+" added
				// gives diff2, and the exact no-newline marker gives diff4; any other line gets
				// diff.
				if (lines[j - 1].charAt(0) == '@') {
					div.className = "diff3";
				} else if (lines[j - 1].charAt(0) == '-') {
					div.className = "diff1";
				} else if (lines[j - 1].charAt(0) == '+') {
					div.className = "diff2";
				} else if (lines[j - 1] == "\\ No newline at end of file") {
					div.className = "diff4";
				} else {
					div.className = "diff";
				}
				Object text = BrowserEnvironment.window.document.createTextNode(lines[j - 1]);
				div.appendChild(text);
				// The same anchor element is appended after each line. appendChild moves an
				// element that is already in the document, so after the loop it follows the last
				// line of the last piece.
				if (showAsTextAnchor != null) {
					div.appendChild(BrowserEnvironment.window.document.createTextNode("  "));
					div.appendChild(showAsTextAnchor);
				}
				diffDiv.appendChild(div);
			}
			diffsDiv.appendChild(diffDiv);
		}
		return diffsDiv;
	}

	/**
	 * Builds a history list for a component or item. It draws a breadcrumb, one heading cell, and
	 * one main-table row per change set. Each row holds nested tables for the comment link,
	 * reasons and links, and author and date details. Only component history gets newer/older
	 * paging links.
	 */
	private void _displayHistory(HistoryPlusDTO historyPlusDTO, String historyType) {
		Component component = historyPlusDTO.component;
		CreateBreadcrumbWidgetArgs args = new CreateBreadcrumbWidgetArgs();
		args.context = new ContextDTO();
		args.context.itemType = historyPlusDTO.context.itemType;
		args.context.itemId = historyPlusDTO.context.itemId;
		args.context.name = historyPlusDTO.context.name;
		args.isStream = historyPlusDTO.context.isStream;

		args.component = historyPlusDTO.component;
		args.path = historyPlusDTO.path;
		// Item history marks the breadcrumb as a history breadcrumb and as a file, unless the
		// history's item type is a folder.
		if (historyType == "item") {
			args.isHistoryBreadCrumb = true;
			args.isFile = true;
			if (historyPlusDTO.itemType == "com.ibm.team.scm.Folder") {
				args.isFile = false;
			}
		}
		this._createBreadcrumbWidget(args);

		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement th = (HTMLElement) BrowserEnvironment.window.document.createElement("th");
		th.setAttribute("width", "100%");
		if (historyType == "item") {
			th.innerHTML = this.messages.StreamWorkspaceView_29;
		} else {
			th.innerHTML = this.messages.StreamWorkspaceView_30;
		}
		tr.appendChild(th);
		this.tableHeading.appendChild(tr);

		// changesets
		ChangeSetPlusDTO[] changeSets = historyPlusDTO.changeSets;
		// Each change set becomes one row in componentList.
		for ( int i = 0; i < changeSets.length; i++) {
			tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			td.setAttribute("width", "100%");

			// Alternate the row colors - commit message row
			HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
			// Row background alternates by index: even indexes use history-div-even and odd ones
			// history-div-odd.
			if (i % 2 == 0) { // even
				div.className = "history-div-even";
			} else { // odd
				div.className = "history-div-odd";
			}
			HTMLTableElement table = (HTMLTableElement) (Object) BrowserEnvironment.window.document.createElement("table");
			table.setAttribute("width", "100%");
			table.className = "nested-table";
			HTMLElement tbody = (HTMLElement) BrowserEnvironment.window.document.createElement("tbody");
			HTMLElement tri = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");

			HTMLElement tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.className = "history-inner-table";
			tdi.setAttribute("width", "5%");
			tdi.innerHTML = this.messages.StreamWorkspaceView_31;
			tri.appendChild(tdi);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
			// The comment links to the change set in the same context as the history. An empty or
			// missing comment shows a fixed message instead.
			anchor.href = util.getChangeSetInContextURI(historyPlusDTO.context.itemId, historyPlusDTO.context.itemType, changeSets[i].changeSetDTO.itemId, null);
			anchor.title = this.messages.StreamWorkspaceView_32;
			Text text;
			if (util.hasValue(changeSets[i].changeSetDTO.comment) && changeSets[i].changeSetDTO.comment.length() > 0) {
				text = BrowserEnvironment.window.document.createTextNode(changeSets[i].changeSetDTO.comment);
			} else {
				text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_33);
			}
			anchor.appendChild(text);
			tdi.appendChild(anchor);
			tri.appendChild(tdi);
			tbody.appendChild(tri);
			table.appendChild(tbody);
			div.appendChild(table);
			td.appendChild(div);

			// reason/oslclink rows
			table = (HTMLTableElement) (Object) BrowserEnvironment.window.document.createElement("table");
			tbody = (HTMLElement) BrowserEnvironment.window.document.createElement("tbody");
			table.className = "nested-table";
			table.setAttribute("width", "50%");

			// A reason or link array counts only when it has a value and at least one entry.
			boolean hasReasons = util.hasValue(changeSets[i].changeSetDTO.reasons) && changeSets[i].changeSetDTO.reasons.length > 0;
			boolean hasOlscLinks = util.hasValue(changeSets[i].oslcLinks) && changeSets[i].oslcLinks.length > 0;

			if (hasReasons) {
				for( int j = 0; j < changeSets[i].changeSetDTO.reasons.length; j++){
					tri = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
					tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
					tdi.setAttribute("width", "7%");
					// Only the first reason row carries the label cell text.
					if(j == 0){
						tdi.className = "history-inner-table";
						tdi.innerHTML = this.messages.StreamWorkspaceView_34;
					}else{
						tdi.innerHTML = "";
					}
					tri.appendChild(tdi);

					HTMLElement tdii = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
					util.CreateReasonElementResult createResultElementResult = util.createReasonElement(changeSets[i].changeSetDTO.reasons[j]);
					JSArrays.push(this.widgetsToDestroy, createResultElementResult.resourceLink);
					tdii.appendChild(createResultElementResult.anchor);
					tri.appendChild(tdii);
					tbody.appendChild(tri);
					table.appendChild(tbody);
				}
			}

			if (hasOlscLinks) {
				for( int j = 0; j < changeSets[i].oslcLinks.length; j++){
					tri = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
					tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
					tdi.setAttribute("width", "7%");
					// Links get the label only when there were no reasons and this is the first
					// link, so the label appears once per change set.
					if(!hasReasons && j == 0){
						tdi.className = "history-inner-table";
						tdi.innerHTML = this.messages.StreamWorkspaceView_34;
					}else{
						tdi.innerHTML = "";
					}
					tri.appendChild(tdi);

					HTMLElement tdii = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
					util.CreateOslcLinkElementResult createOslcLinkElementResult = util.createOslLinkElement(changeSets[i].oslcLinks[j]);
					JSArrays.push(this.widgetsToDestroy, createOslcLinkElementResult.resourceLink);
					tdii.appendChild(createOslcLinkElementResult.anchor);
					tri.appendChild(tdii);
					tbody.appendChild(tri);
					table.appendChild(tbody);
				}
			}

			// With neither reasons nor links, one labelled row shows a none message.
			if (!hasReasons && !hasOlscLinks) {
				tri = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				tdi.setAttribute("width", "7%");
				tdi.className = "history-inner-table";
				tdi.innerHTML = this.messages.StreamWorkspaceView_34;
				tri.appendChild(tdi);

				tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				tdi.innerHTML = this.messages.StreamWorkspaceView_35;
				tri.appendChild(tdi);

				tbody.appendChild(tri);
				table.appendChild(tbody);
			}
			div.appendChild(table);
			td.appendChild(div);

			// modified by, modified date, added by, added date
			table = (HTMLTableElement) (Object) BrowserEnvironment.window.document.createElement("table");
			// Two-row details table: author and modified date on the first row, and the
			// contributor who added the change set with its date on the second.
			tbody = (HTMLElement) BrowserEnvironment.window.document.createElement("tbody");
			table.className = "nested-table";
			table.setAttribute("width", "50%");
			tri = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.className = "history-inner-table";
			tdi.setAttribute("width", "7%");
			tdi.innerHTML = this.messages.StreamWorkspaceView_36;
			tri.appendChild(tdi);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.setAttribute("width", "15%");
			tdi.appendChild(util.createContributorElement(changeSets[i].changeSetDTO.author));
			tri.appendChild(tdi);
			tbody.appendChild(tri);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.className = "history-inner-table";
			tdi.setAttribute("width", "7%");
			tdi.innerHTML = this.messages.StreamWorkspaceView_37;
			tri.appendChild(tdi);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			String modifiedDateStr = util.getDateString(changeSets[i].changeSetDTO.dateModified);
			text = BrowserEnvironment.window.document.createTextNode(modifiedDateStr);
			tdi.appendChild(text);
			tri.appendChild(tdi);
			tbody.appendChild(tri);

			tri = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.className = "history-inner-table";
			tdi.setAttribute("width", "7%");
			tdi.innerHTML = this.messages.StreamWorkspaceView_38;
			tri.appendChild(tdi);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.setAttribute("width", "15%");
			tdi.appendChild(util.createContributorElement(changeSets[i].changeSetDTO.addedBy));
			tri.appendChild(tdi);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			tdi.className = "history-inner-table";
			tdi.setAttribute("width", "7%");
			tdi.innerHTML = this.messages.StreamWorkspaceView_39;
			tri.appendChild(tdi);

			tdi = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			String addedDateStr = util.getDateString(changeSets[i].changeSetDTO.dateAdded);
			text = BrowserEnvironment.window.document.createTextNode(addedDateStr);
			tdi.appendChild(text);
			tri.appendChild(tdi);
			tbody.appendChild(tri);

			table.appendChild(tbody);
			div.appendChild(table);
			td.appendChild(div);

			tr.appendChild(td);
			this.componentList.appendChild(tr);
		}

		// For component history, first is set only when newer change sets exist and last only when
		// older ones exist. The ends of the current page act as anchors for the paging links.
		if (historyType == "component") {
			ChangeSetPlusDTO first = null;
			ChangeSetPlusDTO last = null;
			if (historyPlusDTO.hasOlder == true) {
				last = changeSets[changeSets.length - 1];
			}
			if (historyPlusDTO.hasNewer == true) {
				first = changeSets[0];
			}
			this._addPageNavigation(historyPlusDTO.context, component, this.currentConfigPageSize, first, last);
		}
	}

	/**
	 * Appends a newer/older navigation bar to fileView. Each side is a link built from the
	 * component history URI and the page size when its anchor change set is given; otherwise it is
	 * an inactive span with the same label.
	 */
	private void _addPageNavigation(ContextDTO contextDTO, Component component, int pageSize, ChangeSetPlusDTO first, ChangeSetPlusDTO last) {
		// build page navigation elements
		HTMLElement div = (HTMLElement) BrowserEnvironment.window.document.createElement("div");
		div.className = "paging-navigation";
		String newerLabel = this.messages.StreamWorkspaceView_58;
		String olderLabel = this.messages.StreamWorkspaceView_59;

		// make - newer - link
		if (util.hasValue(first)) {
			// Newer link: rel prev, with a URI anchored on the first change set shown.
			HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
			anchor.rel = "prev";
			anchor.href = util.getComponentHistoryURIWithFirst(contextDTO.itemId, component.itemId, first.changeSetDTO.itemId, pageSize);
			Object text = BrowserEnvironment.window.document.createTextNode(newerLabel);
			anchor.appendChild(text);
			div.appendChild(anchor);
		} else {
			HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
			span.className = "inactiveLink";
			Object text = BrowserEnvironment.window.document.createTextNode(newerLabel);
			span.appendChild(text);
			div.appendChild(span);
		}

		// Separator text placed between the two paging labels.
		Object text = BrowserEnvironment.window.document.createTextNode(this.messages.StreamWorkspaceView_21);
		div.appendChild(text);

		// make older link
		if (util.hasValue(last)) {
			// Older link: rel next, with a URI anchored on the last change set shown.
			HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
			anchor.rel = "next";
			anchor.href = util.getComponentHistoryURIWithLast(contextDTO.itemId, component.itemId, last.changeSetDTO.itemId, pageSize);
			text = BrowserEnvironment.window.document.createTextNode(olderLabel);
			anchor.appendChild(text);
			div.appendChild(anchor);
		} else {
			HTMLElement span = (HTMLElement) BrowserEnvironment.window.document.createElement("span");
			span.className = "inactiveLink";
			text = BrowserEnvironment.window.document.createTextNode(olderLabel);
			span.appendChild(text);
			div.appendChild(span);
		}
		this.fileView.appendChild(div);
	}

	/**
	 * Inputs collected for a breadcrumb; _createBreadcrumbWidget reads context and isStream.
	 */
	private static class CreateBreadcrumbWidgetArgs {
		ContextDTO context;
		Component component;
		String path;
		boolean isStream;
		boolean isFile; // is file or folder breadcrumb
		boolean isHistoryBreadCrumb;
		boolean isSymLink;
		boolean isHistoryChangeSetBreadCrumb;
		String version;
	}

	/**
	 * Builds a new breadcrumb trail, replaces the current widget with it and refreshes it. With a
	 * context the trail is root, then a workspaces-query segment for workspace contexts only, then
	 * the context item. Without one it is a single unknown-workspace segment.
	 */
	private void _createBreadcrumbWidget(CreateBreadcrumbWidgetArgs args) {
		String contextItemType = null;
		String contextItemId = null;
		String contextItemName = null;

		Breadcrumbs.Segment[] breadcrumbEntries = new Breadcrumbs.Segment[0];

		boolean hasContext = util.hasValue(args.context);

		if (hasContext) {
			contextItemType = args.context.itemType;
			contextItemId = args.context.itemId;
			contextItemName = args.context.name;

			JSArrays.push(breadcrumbEntries, util.createRootBreadcrumb());

			// the breadcrumb trail will look different depending on the context of the selected workspace or stream
			if (contextItemType == "com.ibm.team.scm.Workspace") {
				// The extra query segment is added only when the context type is a workspace;
				// other context types go straight from root to the item.
				JSArrays.push(breadcrumbEntries, util.createWorkspacesQueryBreadcrumb(args.isStream));
			}
			JSArrays.push(breadcrumbEntries, util.createContextItemBreadcrumb(contextItemName, contextItemId, contextItemType, args.isStream));
		} else {
			// Without a context only a placeholder entry for an unknown workspace is shown.
			Breadcrumbs.Segment entry = new Breadcrumbs.Segment();
			entry.label = this.messages.ScmPageController_UnknownWorkspace;
			entry.icon = util.getIconUrl("workspace", null).imageLocation;
			JSArrays.push(breadcrumbEntries, entry);
		}

		// The previous breadcrumb is destroyed before the new one is appended, so only one trail
		// stays in _breadcrumb.
		if (this.breadcrumbWidget != null) {
			this.breadcrumbWidget.destroy(Undefined.BOOLEAN());
		}

		this.breadcrumbWidget = new Breadcrumbs();
		this.breadcrumbWidget.segments = breadcrumbEntries;
		this._breadcrumb.appendChild(this.breadcrumbWidget.domNode);
		// refresh is called after segments are set and the node is in the container.
		this.breadcrumbWidget.refresh();
	}

	@Inline("decodeURIComponent(${arg})")
	public static native String decodeURIComponent(String arg);

	/**
	 * Destroys the breadcrumb and every tracked child widget, passing preserveDom on to the
	 * children. It then empties the list and lets the base widget destroy itself.
	 */
	public void destroy(boolean preserveDom) {
		if (this.breadcrumbWidget != null) {
			this.breadcrumbWidget.destroy(Undefined.BOOLEAN());
		}

		for ( int i = 0; i < this.widgetsToDestroy.length; i++) {
			this.widgetsToDestroy[i].destroy(preserveDom);
		}
		// A new empty array means a second destroy call does not destroy the same children again.
		this.widgetsToDestroy = JSArrays.<_Widget> create();
		super.destroy(preserveDom);
	}

	/**
	 * Returns null unless util says the diff is unsupported for unknown content types, and also
	 * when the change set has no workspace. Otherwise it returns a show-as-text anchor whose click
	 * handler re-opens the change set.
	 */
	private HTMLAnchorElement getShowAsTextAnchorAndHandler(final ChangeDTO change, final ChangeSetDTO changeSetDTO) {
		HTMLAnchorElement showAsTextAnchor = null;
		if (util._diffUnsupportedForUnknownContentTypes(change.diff)) {
			// Create link to show end version as text.

			Workspace workspace = changeSetDTO.workspace;
			// Re-opening needs the workspace id as context, so without a workspace no anchor is
			// created.
			if (workspace == null) {
				return showAsTextAnchor;
			}
			final ScmPageController.ViewChangeSetParams params = new ScmPageController.ViewChangeSetParams();
			params.contextItemId = workspace.itemId;
			params.contextItemType = "com.ibm.team.scm.Workspace";
			params.changeSetItemId = changeSetDTO.itemId;
			params.refresh = true;
			showAsTextAnchor = (HTMLAnchorElement) util.createAnchorElement("#show_" + change.itemId, this.messages.FileDiffView_application_unknown);
			showAsTextAnchor.href = "#show_" + change.itemId;
			// The click cancels the #show_ navigation, has util update its text content types with
			// unknown, then asks the controller to view the change set again with refresh set.
			connect(showAsTextAnchor, "onclick", new IEventHandler<MouseEvent>() {
				public void handle(MouseEvent e) {
					e.preventDefault();
					util.updateTextContentTypesWithUnknown();
					StreamWorkspaceView.this.controller.viewChangeSet(params);
				}
			});
		}
		return showAsTextAnchor;
	}

	/**
	 * Downloads a file state through a hidden iframe request to the download URI. The response is
	 * checked for an error prefix, and the part after the prefix is shown as an info status
	 * message naming the file.
	 */
	private void _handleFileDownloadClick(final VersionableDTO changeSetItem, util.FileDownloadURIParams downloadParams) {
		String href = util.getFileDownloadURI(downloadParams);
		iframe.SendParams sendParams = new iframe.SendParams();
		sendParams.url = href;
		// The iframe request waits at most 2000 ms.
		sendParams.timeout = 2000;
		sendParams.handle = new IoArgs.IIOCallback() {
			public void call(Object response, IoCallbackArgs ioArgs) {
				if (response != null) {
					String resp = String.valueOf(response);
					// Only a response that begins with the error prefix is treated as a failure;
					// any other response, or none, produces no message.
					int index = resp.indexOf("File Download Response:error:");
					if (index == 0) {
						String status = resp.substring("File Download Response:error:".length());
						status = JSStrings.substitute(StreamWorkspaceView.this.messages.FileFolderContentView_contentNotDownloadable, new String[] { changeSetItem.versionable.name, status });
						StreamWorkspaceView.this.controller.displayPageStatusMessage(status, MessageBox.Type.Info, null);
					}
				}

			}
		};
		iframe.send(sendParams);
	}
}
