/*
 * Shows one source-control context, which is a stream, a repository workspace or a snapshot, as a
 * page with breadcrumbs, a header, an overview tab and, for streams and workspaces, a snapshots
 * tab. setContent stores the request, fetches the context over REST, and then runs redraw and
 * _pageLoaded. The fetched objects, the owned child widgets and the open compare dialog all live
 * in one ScmData instance, and the drawing methods read it. The snapshot list is fetched only the
 * first time its tab is shown. Snapshot rows open a compare dialog that navigates to a comparison
 * page, and destroy tears down the tables and every registered child widget.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.base.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.viewHistory;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.ui.StyledTable;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.ScmClientNative;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.dtos.BaselineSet;
import com.ibm.team.scm.web.dtos.SnapshotDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.oslcScm.JazzScmBaseline;
import com.ibm.team.scm.web.oslcScm.JazzScmComponentInConfiguration;
import com.ibm.team.scm.web.oslcScm.JazzScmWorkspace;
import com.ibm.team.scm.web.oslcScm.OslcScmObjectVersion;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;
import com.ibm.team.scm.web.ui.internal.widgets.HeaderView;
import com.ibm.team.scm.web.ui.internal.widgets.simpleTabContainer.SimpleTabContainer;

/**
 * A templated Dojo widget. The HTMLElement fields are the nodes that the drawing methods fill, and
 * postCreate needs _tabContainerAP before it can attach the tab container.
 */
public class ContextView extends _Widget implements _Templated {

	/**
	 * Set on the prototype so the template URL is resolved once for every instance.
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/view/browse/templates/ContextView.html");

	/**
	 * Used to start and finish the progress operation around each context fetch.
	 */
	private ScmPageController controller = null;
	/**
	 * All per-page state. It is created in the constructor, so it is never null while the widget
	 * exists.
	 */
	private ScmData scmData = null;
	/**
	 * Holds the last error from _fetchContext. It is cleared at the start of each fetch.
	 */
	private TeamRepositoryExceptionData _error;
	/**
	 * Created on the first displayStatus call and reused after that.
	 */
	private MessageBox _statusMessageBox;
	/**
	 * Created in postCreate. redraw, getCurrentURI and destroy depend on it.
	 */
	private SimpleTabContainer _tabContainer;

	private Messages messages = null;

	/**
	 * The Breadcrumbs widget built by _setBreadcrumbs. The owning-workspace callback edits it
	 * later, after that method has returned.
	 */
	private Breadcrumbs breadcrumbsWidget;
	private HTMLElement _breadcrumbs;
	private HTMLElement header1stRow;
	/**
	 * Created by _setTitle and destroyed first in destroy.
	 */
	private HeaderView headerView = null;
	private HTMLElement _overviewTabContent;
	private HTMLElement _snapshotsTabContent;
	private HTMLElement _components;
	/**
	 * Holds whichever components table was drawn last, for either a workspace or a snapshot, so
	 * destroy can release it.
	 */
	private StyledTable _componentsTable;

	private HTMLElement changeOverview;
	private HTMLElement _flowTargets;
	private StyledTable _flowTargetsTable;
	private HTMLElement _errorStatus;
	private HTMLElement _tabContainerAP;
	private HTMLElement _snapshots;
	private StyledTable _snapshotsTable;
	/**
	 * Node handed to the compare dialog as its content. Each new ListBox is appended here.
	 */
	private HTMLElement _listWidget;
	
	/**
	 * Help keys passed to HeaderView as uaKey. The one used depends on whether a snapshot, a
	 * stream or a workspace is shown.
	 */
	private static final String CSH_PAGE_SNAPSHOT = "com.ibm.team.scm.web.page_snapshot";
	private static final String CSH_PAGE_STREAM = "com.ibm.team.scm.web.page_stream";
	private static final String CSH_PAGE_WORKSPACE = "com.ibm.team.scm.web.page_workspace";
	// Tab identifiers
	public static final String TAB_ID_OVERVIEW = "overview";
	/**
	 * Tab IDs are compared by identity (==) throughout the class, so callers must pass these
	 * constants rather than equal strings built some other way.
	 */
	public static final String TAB_ID_SNAPSHOTS = "snapshots";
	
	/**
	 * Constructor arguments for ContextView. The controller field must be set.
	 */
	public static class ContextViewParams extends _WidgetParameters {
		/**
		 * A {@link ScmPageController} that this widget will use and communciate
		 * with.
		 */
		public ScmPageController controller;
	}

	private static String foo = "dcterms:type";

	/**
	 * Mutable state for the context now shown. At most one of jazzScmWorkspace and snapshotDTO is
	 * set by a single _fetchContext call.
	 */
	private static class ScmData {

		/**
		 * The ContentParams last passed to setContent. The fetch, breadcrumb, history and
		 * tab-selection logic all read it.
		 */
		ContentParams contentArgs;

		JazzScmWorkspace jazzScmWorkspace;

		/**
		 * Set only when contextType is the BaselineSet type.
		 */
		SnapshotDTO snapshotDTO;

		// BaselineSet list looked up from a workspace.
		BaselineSet[] snapshotsDTO;

		// All widgets owned by this widget's DOM node. Must be destroyed when
		// the owning DOM node
		// is destroyed.
		_Widget[] widgets;

		/**
		 * Replaced by each Compare With click and cleared field by field when the dialog closes.
		 */
		CompareAction compareAction;
	}

	/**
	 * State of one compare interaction: the row it started from, the chosen target, and the dialog
	 * and list box to close or destroy.
	 */
	private static class CompareAction {

		BaselineSet snapshotSrc;

		BaselineSet snapshotTarget;

		Dialog dialogWidget;

		ListBox listWidget;

	}

	/**
	 * Returns the current URL fragment through dojo.hash().
	 */
	@Inline("dojo.hash()")
	public static native String hash();

	/**
	 * Creates a new browse view.
	 * 
	 * @param args
	 *            The parameters to this constructor. The 'controller' property
	 *            is required.
	 */
	public ContextView(ContextViewParams args) {

		// Localized strings shared across the SCM web client. Every label and message in this view
		// is taken from here.
		messages = utilNative.messages;

		controller = args.controller;
		scmData = new ScmData();
		// Starts empty so that destroy can loop over it even if nothing was ever drawn.
		scmData.widgets = new _Widget[0];
	}

	@Override
	public void postCreate() {

		super.postCreate();

		// The tab container reports tab changes through _handleEventTabSwitch, and updateUrlHash
		// keeps the browser hash in step with the selected tab.
		SimpleTabContainer.SimpleTabContainerParameters args = new SimpleTabContainer.SimpleTabContainerParameters();
		args.callbackTabSwitch = new SimpleTabContainer.ICallbackTabSwitch() {
			public void callbackTabSwitch(String newTabID, String oldTabID) {
				_handleEventTabSwitch(newTabID, oldTabID);
			}
		};
		args.updateUrlHash = true;
		_tabContainer = new SimpleTabContainer(args);
		_tabContainerAP.appendChild(_tabContainer.domNode);
	}

	/**
	 * Returns the link of the selected tab, or null before postCreate has run.
	 */
	public String getCurrentURI() {
		return _tabContainer != null ? _tabContainer.getCurrentTabLink() : null;
	}

	/**
	 * Node provider for both tabs, called through ICallbackGetNode when the container needs a tab
	 * body. Any unknown ID yields null.
	 */
	private Node _getTabContentNode(String tabID) {
		if (tabID == TAB_ID_OVERVIEW) {
			return _overviewTabContent;
		}
		if (tabID == TAB_ID_SNAPSHOTS) {
			return _snapshotsTabContent;
		}
		return null;
	}

	/**
	 * Loads and draws snapshots lazily. For example, the first switch to "snapshots" finds
	 * snapshotsDTO undefined, fetches it and then builds the table. A later switch finds the array
	 * set and does nothing, so the table is not built twice. Switching to the overview tab never
	 * triggers a fetch.
	 */
	private void _handleEventTabSwitch(String newTabID, String oldTabID) {
		if (newTabID == TAB_ID_SNAPSHOTS && scmData.snapshotsDTO == Undefined.VALUE()) {
			_fetchSnapshots().addCallback(new Deferred.IDeferredHandler<Boolean>() {
				public Boolean handle(Boolean result) {
					redrawSnapshotsTab();
					return true;
				}
			});
		}
	}

	/**
	 * Describes what setContent should show. contextType selects the REST call in _fetchContext
	 * and the branches taken in redraw.
	 */
	public static class ContentParams {

		/**
		 * The type of the context: "com.ibm.team.scm.Workspace",
		 * "com.ibm.team.scm.Stream" or "com.ibm.team.scm.BaselineSet".
		 */
		public String contextType;

		/** The ID of the context, which can be a workspace, stream, or snapshot. */
		public String contextItemId;

		/** The optional ID of the owner of the context. */
		public String ownerId;

		/**
		 * The optional type of the owner of the context, a stream or workspace
		 * type name.
		 */
		public String ownerType;

		/**
		 * One of TAB_ID_OVERVIEW or TAB_ID_SNAPSHOTS used to indicate which tab
		 * to select.
		 */
		public String tab;

	}

	/**
	 * Sets the content for this view.
	 * 
	 * @param args
	 *            The parameters to this function.
	 */
	public void setContent(ContentParams args) {

		// Must be stored before fetching, because _fetchContext and every later drawing step read
		// contextArgs from scmData.
		scmData.contentArgs = args;
		Deferred<Boolean> d = _fetchContext();
		d.addCallback(new Deferred.IDeferredHandler<Boolean>() {

			public Boolean handle(Boolean object) {
				// Drawing and the view-history publication run only after the fetch succeeds,
				// since both read the fetched objects.
				redraw();
				_pageLoaded();
				return true;
			}
		});
		d.addErrback(new Deferred.IDeferredHandler<JSError>() {

			// Shows the failure in the status box and returns the error, so any errbacks added
			// later still receive it.
			public JSError handle(JSError object) {
				displayStatus(object.message, MessageBox.Type.Error);
				return object;
			}
		});
	}

	/**
	 * Publishes a view-history item on "/com/ibm/team/scm/web/pageLoaded". Snapshots and streams
	 * use the project-area URI plus the browse path. Workspaces use util.getWorkspaceURI instead.
	 * If neither object is set, an item with no fields is published.
	 */
	private void _pageLoaded() {
		viewHistory.ViewHistoryItemParameters param = new viewHistory.ViewHistoryItemParameters();
		if (scmData.snapshotDTO != null) {
			param.label = scmData.snapshotDTO.name;
			// Built from the itemId that _fetchContext copied onto the snapshot and from the owner
			// passed to setContent.
			param.data = util.getBrowseSnapshotURI(scmData.snapshotDTO.itemId, scmData.contentArgs.ownerId, scmData.contentArgs.ownerType);
			param.uri = util.getProjectAreaURI() + param.data;
			param.iconUri = util.getIconUrl("snapshot", null).imageLocation;
			param.type = "com.ibm.team.scm";
		} else if (scmData.jazzScmWorkspace != null) {
			param.label = scmData.jazzScmWorkspace.name;
			param.data = isStream(scmData.jazzScmWorkspace) ? util.getBrowseStreamURI(scmData.jazzScmWorkspace.itemId, null) : util.getBrowseWorkspaceURI(
					scmData.jazzScmWorkspace.itemId, null);
			param.uri = isStream(scmData.jazzScmWorkspace) ? util.getProjectAreaURI() + param.data : util.getWorkspaceURI(scmData.jazzScmWorkspace.itemId);
			param.iconUri = util.getIconUrl(isStream(scmData.jazzScmWorkspace) ? "stream" : "workspace", null).imageLocation;
			param.type = "com.ibm.team.scm"; //$NON-NLS-1$
		}

		dojo.publish("/com/ibm/team/scm/web/pageLoaded", new viewHistory.ViewHistoryItemParameters[] { param });
	}

	/**
	 * Builds the whole page from scmData: status reset, overview tab, breadcrumbs, header, then
	 * either the snapshot sections or the workspace sections. Each call appends new nodes and
	 * widgets to the template nodes and does not remove what a previous call drew.
	 */
	public void redraw() {
		clearStatus();
		_tabContainer.addTab(TAB_ID_OVERVIEW, messages.ContextView_tabOverview, new SimpleTabContainer.ICallbackGetNode() {
			public Node callbackGetNode(String tabID) {
				return _getTabContentNode(tabID);
			}
		});

		_setBreadcrumbs();

		_setTitle();

		// A snapshot gets only the overview tab, filled with its components and its owner and
		// description.
		if (scmData.snapshotDTO != null) {
			_tabContainer.selectTab(TAB_ID_OVERVIEW);
			_displaySnapshotComponents(scmData.snapshotDTO);
			_addSnapshotInfo(scmData.snapshotDTO);

		}
		JazzScmWorkspace jazzScmWorkspace = scmData.jazzScmWorkspace;
		if (jazzScmWorkspace != null) {
			String overviewTabURI;
			String snapshotsTabURI;
			// The same item ID yields two links, one with no tab and one with the snapshots tab.
			// For example, a stream gives getBrowseStreamURI(id, null) for the overview and
			// getBrowseStreamURI(id, "snapshots") for the snapshots tab.
			if (isStream(jazzScmWorkspace)) {
				overviewTabURI = util.getBrowseStreamURI(jazzScmWorkspace.itemId, null);
				snapshotsTabURI = util.getBrowseStreamURI(jazzScmWorkspace.itemId, TAB_ID_SNAPSHOTS);
			} else {
				overviewTabURI = util.getBrowseWorkspaceURI(jazzScmWorkspace.itemId, null);
				snapshotsTabURI = util.getBrowseWorkspaceURI(jazzScmWorkspace.itemId, TAB_ID_SNAPSHOTS);
			}

			// Only streams and workspaces get a snapshots tab. Its body is drawn later by
			// redrawSnapshotsTab.
			_tabContainer.addTab(TAB_ID_SNAPSHOTS, messages.ContextView_tabSnapshots, new SimpleTabContainer.ICallbackGetNode() {
				public Node callbackGetNode(String tabID) {
					return _getTabContentNode(tabID);
				}
			});

			_addWorkspaceInfo(jazzScmWorkspace);

			_addComponentsSection(jazzScmWorkspace.configurations, jazzScmWorkspace.itemId);

			// Add the flow targets section.
			_addFlowTargetsSection(jazzScmWorkspace);

			// Links are set after both tabs exist, so each tab keeps its own URI for the hash
			// updates.
			_tabContainer.setTabLink(TAB_ID_OVERVIEW, overviewTabURI);
			_tabContainer.setTabLink(TAB_ID_SNAPSHOTS, snapshotsTabURI);
			// The overview tab is selected first. When the request asked for the snapshots tab,
			// that tab is selected as well, and the switch handler is called directly so the
			// snapshot list is fetched and drawn.
			_tabContainer.selectTab(TAB_ID_OVERVIEW);
			if (scmData.contentArgs.tab == TAB_ID_SNAPSHOTS) {
				_tabContainer.selectTab(TAB_ID_SNAPSHOTS);
				_handleEventTabSwitch(TAB_ID_SNAPSHOTS, TAB_ID_OVERVIEW);
			}
		}
	}

	/**
	 * Clears the breadcrumb node and builds a two-segment trail: the root, then a workspaces or
	 * streams query. For a snapshot, the kind of owner in the request decides the second segment
	 * at first. Once the owning workspace arrives, that segment is replaced by one based on the
	 * owner's stream flag, and a link to the owner is added, giving three segments.
	 */
	private void _setBreadcrumbs() {
		dojo.empty(_breadcrumbs);
		Breadcrumbs.Segment[] segments = new Breadcrumbs.Segment[2];
		segments[0] = util.createRootBreadcrumb();
		JazzScmWorkspace jazzScmWorkspace = scmData.jazzScmWorkspace;
		if (scmData.snapshotDTO != null) {
			segments[0] = util.createRootBreadcrumb();
			boolean isStream = scmData.contentArgs.ownerType == "com.ibm.team.scm.Stream";
			segments[1] = util.createWorkspacesQueryBreadcrumb(isStream);
			// This runs before breadcrumbsWidget is created below. The callback can still use it
			// because the callback fires only when the asynchronous fetch completes.
			Deferred<Boolean> d = _fetchOwningWorkspace();
			d.addCallback(new Deferred.IDeferredHandler<Boolean>() {

				public Boolean handle(Boolean result) {
					WorkspaceDTO wsp = scmData.snapshotDTO.owningWorkspace;
					if (wsp != null) {
						Breadcrumbs.Segment[] segs = breadcrumbsWidget.segments;
						// Removes the provisional query segment so it can be replaced by one based
						// on what the owner really is.
						JSArrays.pop(segs);
						JSArrays.push(segs, util.createWorkspacesQueryBreadcrumb(wsp.workspace.stream), new Breadcrumbs.Segment[0]);
						Breadcrumbs.Segment seg = util.createContextItemBreadcrumb(wsp.workspace.name, wsp.workspace.itemId, "com.ibm.team.scm.Workspace",
								wsp.workspace.stream);
						JSArrays.push(segs, seg, new Breadcrumbs.Segment[0]);
						breadcrumbsWidget.refresh();
					}
					return true;
				}
			});
		} else if (jazzScmWorkspace != null) {
			segments[1] = util.createWorkspacesQueryBreadcrumb(isStream(jazzScmWorkspace));
		}
		breadcrumbsWidget = new Breadcrumbs();
		breadcrumbsWidget.segments = segments;
		breadcrumbsWidget.refresh();
		// Registered so that destroy releases it along with the other child widgets.
		JSArrays.push(scmData.widgets, breadcrumbsWidget, new _Widget[0]);
		_breadcrumbs.appendChild(breadcrumbsWidget.domNode);
	}

	/**
	 * Builds the page header. If both objects were set, the workspace's icon and label would
	 * replace the snapshot's, while uaKey would still be the snapshot key, because the snapshot
	 * test comes first in the if/else.
	 */
	private void _setTitle() {
		HeaderView.HeaderViewParams hvParams = new HeaderView.HeaderViewParams();
		util.CreateOverlayIconParams coiParams = new util.CreateOverlayIconParams();
		hvParams.createOverlayIconParams = coiParams;
		if (scmData.snapshotDTO != null) {
			coiParams.iconSrc = "snapshot";
			hvParams.label = scmData.snapshotDTO.name;
		}
		if (scmData.jazzScmWorkspace != null) {
			JazzScmWorkspace jazzScmWorkspace = scmData.jazzScmWorkspace;
			coiParams.iconSrc = isStream(jazzScmWorkspace) ? "stream" : "workspace";
			hvParams.label = jazzScmWorkspace.name;
		}

		if (scmData.snapshotDTO != null) {
			hvParams.uaKey= CSH_PAGE_SNAPSHOT;
		} else if (scmData.jazzScmWorkspace != null) {
				hvParams.uaKey = isStream(scmData.jazzScmWorkspace) ? CSH_PAGE_STREAM : CSH_PAGE_WORKSPACE;
		}
		
		headerView = new HeaderView(hvParams);
		header1stRow.appendChild(headerView.domNode);
	}
	
	/**
	 * Fetches the workspace named by contentArgs.ownerId and stores it on
	 * snapshotDTO.owningWorkspace before resolving. A request is made only when ownerId is
	 * non-null. A failed request rejects the Deferred with the repository error.
	 */
	private Deferred<Boolean> _fetchOwningWorkspace() {
		final Deferred<Boolean> d = new Deferred<Boolean>();
		if (scmData.contentArgs.ownerId != null) {
			ServiceResponseHandler<WorkspaceDTO> handler = new ServiceResponseHandler<WorkspaceDTO>(new ServiceResponseHandler.IServiceResponseCallback<WorkspaceDTO>() {
				public void invoke(WorkspaceDTO response) {
					scmData.snapshotDTO.owningWorkspace = response;
					d.callback(true);
				}

			}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					d.errback(error);
				}
			});
			ScmClient.ParmsGetWorkspace args = new ScmClient.ParmsGetWorkspace();
			args.workspaceItemId = scmData.contentArgs.ownerId;
			ScmClient.getWorkspace(handler, args);
		}
		return d;
	}

	/**
	 * Lazily attaches one MessageBox under _errorStatus. Later calls replace the shown message and
	 * its type instead of adding another box.
	 */
	public void displayStatus(String message, MessageBox.Type statusType) {
		if (_statusMessageBox == null) {
			_statusMessageBox = new MessageBox();
			_errorStatus.appendChild(_statusMessageBox.domNode);
		}
		MessageBox.ShowMessageParams msgParm = new MessageBox.ShowMessageParams(message);
		msgParm.type = statusType;
		_statusMessageBox.showMessage(msgParm);
	}

	/**
	 * Does nothing until displayStatus has created the box.
	 */
	public void clearStatus() {
		if (_statusMessageBox != null) {
			_statusMessageBox.hideMessage();
		}
	}

	/**
	 * Scrolls this view to the top.
	 */
	public void scrollToTop() {
		BrowserEnvironment.window.scrollTo(0, 0);
	}

	/**
	 * Redraw the snapshots tab.
	 */
	private void redrawSnapshotsTab() {

		StyledTable.Column column1 = new StyledTable.Column();
		column1.label = messages.ContextView_labelName;
		StyledTable.Column column2 = new StyledTable.Column();
		column2.label = messages.ContextView_labelActions;
		column2.width = "23px";
		StyledTable.Column[] columns = new StyledTable.Column[] { column1, column2 };
		StyledTable.StyledTableParameters tableParams = new StyledTable.StyledTableParameters();
		tableParams.columns = columns;
		_snapshotsTable = new StyledTable(tableParams);
		_snapshotsTable.setTrim(4);
		dojo.addClass(_snapshotsTable.domNode, "table");
		_snapshots.appendChild(_snapshotsTable.domNode);

		HTMLElement tbody = _snapshotsTable.tbody;
		if (scmData.snapshotsDTO != null) {
			for (int i = 0; i < scmData.snapshotsDTO.length; i++) {
				final BaselineSet snapshot = scmData.snapshotsDTO[i];
				// Each snapshot is tagged with the workspace or stream shown here.
				// _handleSnapshotCompareWithSelection reads owningWorkspace from both ends of the
				// comparison.
				snapshot.owningWorkspace = scmData.jazzScmWorkspace;

				HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");

				HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
				util.ImageLocation iconLocation = util.getIconSrc("snapshot");
				img.src = iconLocation.imageLocation;
				img.alt = iconLocation.imageDescription;
				img.className = "com-ibm-team-scm-ContextView-overlayIcon";
				HTMLAnchorElement snapshotLink = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
				// A snapshot with a non-empty comment gets the name and comment put into the label
				// message. A snapshot with an empty comment shows its name alone.
				Text text = BrowserEnvironment.window.document
						.createTextNode(snapshot.comment.length() != 0 ? JSStrings.substitute(messages.ContextView_labelSnapshotName,
								new String[] { snapshot.name, snapshot.comment }) : snapshot.name);
				snapshotLink.appendChild(img);
				snapshotLink.appendChild(text);

				// Add link
				JazzScmWorkspace wsp = scmData.jazzScmWorkspace;
				// The browse link carries the owner's ID and type, so the snapshot page can later
				// rebuild its breadcrumbs through _fetchOwningWorkspace.
				String wspType = isStream(wsp) ? "com.ibm.team.scm.Stream" : "com.ibm.team.scm.Workspace";
				snapshotLink.href = util.getBrowseSnapshotURI(snapshot.itemId, wsp.itemId, wspType);
				td.appendChild(snapshotLink);
				tr.appendChild(td);

				td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				final Toolbar toolbar = new Toolbar();
				// Registered so that destroy releases the toolbar.
				JSArrays.push(scmData.widgets, toolbar, new _Widget[0]);
				toolbar.domNode.style.visibility = "hidden";
				dojo.addClass(toolbar.domNode, "com-ibm-team-scm-ContextView-floatRight");
				hookToolbar(tr, toolbar, snapshot);
				td.appendChild(toolbar.domNode);
				tr.appendChild(td);

				tbody.appendChild(tr);
			}
		} else {
			HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			td.setAttribute("colspan", "6");
			td.setAttribute("align", "left");
			td.setAttribute("style", "padding-top: 5px;");
			td.innerHTML = messages.ContextView_labelNoSnapshots;
			tr.appendChild(td);
			tbody.appendChild(tr);
		}
	}

	/**
	 * Hover handlers on the row toggle the toolbar's visibility. The single button starts the
	 * compare dialog for this row's snapshot.
	 */
	private void hookToolbar(HTMLElement node, final Toolbar toolbar, final BaselineSet snapshot) {
		connect(node, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				toolbar.domNode.style.visibility = "";
			}
		});
		connect(node, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				toolbar.domNode.style.visibility = "hidden";
			}
		});
		Button.ButtonParameters buttonParams = new Button.ButtonParameters();
		buttonParams.imgSrc = util.getIconSrc("expand_to_changes").imageLocation;
		buttonParams.title = messages.ContextLabel_CompareWith;
		buttonParams.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				_handleSnapshotCompareWithAction(snapshot);
			}
		};

		Button widget = new Button(buttonParams);
		toolbar.addChild(widget);
	}

	/**
	 * Adds the owner, visibility and description rows to the overview table. A value cell whose
	 * rendered HTML equals the localized "unknown" text gets the noneValue class, and any other
	 * value gets the value class.
	 */
	private void _addWorkspaceInfo(JazzScmWorkspace jazzScmWorkspace) {
		HTMLElement table = (HTMLElement) BrowserEnvironment.window.document.createElement("table");
		table.className = "change-overview";
		HTMLElement tbody = (HTMLElement) BrowserEnvironment.window.document.createElement("tbody");

		// Owner
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = messages.ContextView_labelOwnedBy;
		tr.appendChild(td);
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		tr.appendChild(td);
		OslcScmObjectVersion owner = jazzScmWorkspace.owner;
		util.appendOslcOwnerNode(td, owner);

		// The class is chosen after the util helper has filled the cell, because the decision
		// depends on the rendered text.
		if (td.innerHTML.equals(messages.ContextView_unknown)) {
			td.className = "noneValue";

		} else {
			td.className = "value";
		}

		tbody.appendChild(tr);

		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";

		// Visibility
		td.innerHTML = messages.ContextView_labelVisibility;
		tr.appendChild(td);
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		tr.appendChild(td);
		OslcScmObjectVersion visibility = jazzScmWorkspace.visibility;
		util.appendOslcVisibilityNode(td, visibility);
		if (td.innerHTML.equals(messages.ContextView_unknown)) {
			td.className = "noneValue";

		} else {
			td.className = "value";
		}

		tbody.appendChild(tr);

		// Description
		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = messages.ContextView_labelDescription;
		tr.appendChild(td);
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		String desc = jazzScmWorkspace.description;
		// The description is split on newlines and rejoined with <br> elements between text nodes.
		// For example, "a\nb" becomes text "a", a <br>, then text "b". Using text nodes means
		// markup in the description is shown as plain text. A null or empty description shows the
		// localized "none" label.
		if (desc != null && desc != "") {
			td.className = "value";
			String tempText = desc;
			String[] lines = JSStrings.split(tempText, "\n");
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					td.appendChild(BrowserEnvironment.window.document.createElement("br"));
				}
				td.appendChild(BrowserEnvironment.window.document.createTextNode(lines[i]));
			}
		} else {
			td.className = "noneValue";
			Text text = BrowserEnvironment.window.document.createTextNode(messages.ContextView_labelNone);
			td.appendChild(text);
		}
		tr.appendChild(td);
		tbody.appendChild(tr);

		table.appendChild(tbody);
		changeOverview.appendChild(table);
	}

	/**
	 * Lists the flow targets of the workspace or stream. Targets without a name get their raw uri
	 * as the link and an "inaccessible" label built from their title. Named targets link to the
	 * stream browse page.
	 */
	private void _addFlowTargetsSection(JazzScmWorkspace jazzScmWorkspace) {
		StyledTable.Column column1 = new StyledTable.Column();
		column1.label = messages.ContextView_labelFlowTargets;
		StyledTable.Column[] columns = new StyledTable.Column[] { column1 };
		StyledTable.StyledTableParameters tableParams = new StyledTable.StyledTableParameters();
		tableParams.columns = columns;
		_flowTargetsTable = new StyledTable(tableParams);
		_flowTargetsTable.setTrim(4);
		dojo.addClass(_flowTargetsTable.domNode, "table");
		_flowTargets.appendChild(_flowTargetsTable.domNode);

		HTMLElement tbody = _flowTargetsTable.tbody;
		if (jazzScmWorkspace.flowTargets != null && jazzScmWorkspace.flowTargets.length > 0) {
			for (int i = 0; i < jazzScmWorkspace.flowTargets.length; i++) {
				JazzScmWorkspace x = jazzScmWorkspace.flowTargets[i];
				HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");

				td.setAttribute("colspan", "6");
				td.setAttribute("align", "left");
				td.setAttribute("style", "padding-top: 5px;");

				HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
				util.ImageLocation iconLocation = util.getIconSrc("stream");
				img.src = iconLocation.imageLocation;
				img.alt = iconLocation.imageDescription;
				img.className = "com-ibm-team-scm-ContextView-overlayIcon";
				String flowHRef = "";
				String flowName = "";
				// A missing name is taken to mean the target's details are not readable, so the
				// raw URI is used instead.
				if (util.hasValue(x.name)) {
					flowHRef = util.getBrowseStreamURI(x.itemId, null);
					flowName = x.name;
				} else {
					flowHRef = x.uri;
					flowName = JSStrings.substitute(messages.ContextView_inaccessibleFlowTarget, new String[] { x.title });
				}
				Text text = BrowserEnvironment.window.document.createTextNode(flowName);
				HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
				anchor.href = flowHRef;
				anchor.appendChild(text);
				td.appendChild(img);
				td.appendChild(anchor);
				tr.appendChild(td);
				tbody.appendChild(tr);
			}

		} else {
			HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			td.setAttribute("colspan", "6");
			td.setAttribute("align", "left");
			td.setAttribute("style", "padding-top: 5px;");
			td.innerHTML = messages.ContextView_labelNoFlowTargets;
			tr.appendChild(td);
			tbody.appendChild(tr);
		}

	}

	/**
	 * Lists the components in a workspace or stream configuration. Each one links to the root path
	 * "/" of that component in the workspace context, with a label built from the component name
	 * and its baseline's title and name. A null or empty array gives a single "no components" row.
	 */
	private void _addComponentsSection(JazzScmComponentInConfiguration[] configurations, String workspaceId) {

		StyledTable.Column column1 = new StyledTable.Column();
		column1.label = messages.ContextView_labelComponents;
		StyledTable.Column[] columns = new StyledTable.Column[] { column1 };
		StyledTable.StyledTableParameters tableParams = new StyledTable.StyledTableParameters();
		tableParams.columns = columns;
		_componentsTable = new StyledTable(tableParams);
		_componentsTable.setTrim(4);
		dojo.addClass(_componentsTable.domNode, "table");
		_components.appendChild(_componentsTable.domNode);

		HTMLElement tbody = _componentsTable.tbody;
		if (configurations != null && configurations.length > 0) {

			for (JazzScmComponentInConfiguration x : configurations) {

				HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				td.setAttribute("colspan", "6");
				td.setAttribute("align", "left");
				td.setAttribute("style", "padding-top: 5px;");

				HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
				util.ImageLocation iconLocation = util.getIconSrc("component");
				img.src = iconLocation.imageLocation;
				img.alt = iconLocation.imageDescription;
				img.className = "com-ibm-team-scm-ContextView-overlayIcon";
				HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
				util.BrowseElementURIParams args = new util.BrowseElementURIParams();
				// The workspace type is used here for streams too, with the stream's own ID.
				args.contextItemType = "com.ibm.team.scm.Workspace";
				args.contextItemId = workspaceId;
				args.componentItemId = x.itemId;
				args.path = "/";
				anchor.href = util.getBrowseElementURI(args);
				JazzScmBaseline bLine = x.baseline;
				Text text = BrowserEnvironment.window.document.createTextNode(JSStrings.substitute(messages.ContextView_labelComponentBaseline, new String[] {
						x.name, bLine.title, bLine.name }));
				anchor.appendChild(text);
				td.appendChild(img);
				td.appendChild(anchor);
				tr.appendChild(td);
				tbody.appendChild(tr);
			}

		} else {
			HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			td.setAttribute("colspan", "6");
			td.setAttribute("align", "left");
			td.setAttribute("style", "padding-top: 5px;");
			td.innerHTML = messages.ContextView_labelNoComponents;
			tr.appendChild(td);
			tbody.appendChild(tr);
		}
	}

	/**
	 * Adds the owner and description rows for a snapshot. The owner is the snapshot's creator. An
	 * empty description shows the "none" label but keeps the value class.
	 */
	private void _addSnapshotInfo(SnapshotDTO snapshotDTO) {
		HTMLElement table = (HTMLElement) BrowserEnvironment.window.document.createElement("table");
		table.className = "change-overview";
		HTMLElement tbody = (HTMLElement) BrowserEnvironment.window.document.createElement("tbody");

		// Owner
		HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = messages.ContextView_labelOwnedBy;
		tr.appendChild(td);
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		td.appendChild(util.createContributorElement(snapshotDTO.creator));
		tr.appendChild(td);
		tbody.appendChild(tr);

		// Description

		tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "header";
		td.innerHTML = messages.ContextView_labelDescription;
		tr.appendChild(td);
		td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
		td.className = "value";
		String desc = snapshotDTO.comment;

		if (desc != null && desc != "") {
			String tempText = desc;
			String[] lines = JSStrings.split(tempText, "\n");
			for (int i = 0; i < lines.length; i++) {
				if (i > 0) {
					td.appendChild(BrowserEnvironment.window.document.createElement("br"));
				}
				td.appendChild(BrowserEnvironment.window.document.createTextNode(lines[i]));
			}
		} else {

			Text text = BrowserEnvironment.window.document.createTextNode(messages.ContextView_labelNone);
			td.appendChild(text);
		}
		tr.appendChild(td);
		tbody.appendChild(tr);

		table.appendChild(tbody);
		changeOverview.appendChild(table);
	}

	/**
	 * Lists the baselines in a snapshot, one row per component. The links browse each component at
	 * "/" in the context of the snapshot's baseline set, and the labels use the component name and
	 * the baseline's id and name. A null baselines array gives the "no components" row.
	 */
	private void _displaySnapshotComponents(SnapshotDTO snapshotDTO) {

		StyledTable.Column column1 = new StyledTable.Column();
		column1.label = messages.ContextView_labelComponents;
		StyledTable.Column[] columns = new StyledTable.Column[] { column1 };
		StyledTable.StyledTableParameters tableParams = new StyledTable.StyledTableParameters();
		tableParams.columns = columns;
		_componentsTable = new StyledTable(tableParams);
		_componentsTable.setTrim(4);
		dojo.addClass(_componentsTable.domNode, "table");
		_components.appendChild(_componentsTable.domNode);

		HTMLElement tbody = _componentsTable.tbody;
		if (snapshotDTO.baselines != null) {
			for (int i = 0; i < snapshotDTO.baselines.length; i++) {

				BaselineSet x = snapshotDTO.baselines[i];
				HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
				HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
				td.setAttribute("colspan", "6");
				td.setAttribute("align", "left");
				td.setAttribute("style", "padding-top: 5px;");

				HTMLImageElement img = (HTMLImageElement) BrowserEnvironment.window.document.createElement("img");
				util.ImageLocation iconLocation = util.getIconSrc("component");
				img.src = iconLocation.imageLocation;
				img.alt = iconLocation.imageDescription;
				img.className = "com-ibm-team-scm-ContextView-overlayIcon";
				HTMLAnchorElement anchor = (HTMLAnchorElement) BrowserEnvironment.window.document.createElement("a");
				util.BrowseElementURIParams args = new util.BrowseElementURIParams();
				args.contextItemType = "com.ibm.team.scm.BaselineSet";
				args.contextItemId = snapshotDTO.baselineSet.itemId;
				args.componentItemId = x.componentDTO.component.itemId;
				args.path = "/";
				anchor.href = util.getBrowseElementURI(args);
				Text text = BrowserEnvironment.window.document.createTextNode(JSStrings.substitute(messages.ContextView_labelComponentBaseline, new String[] {
						x.componentDTO.component.name, x.id, x.name }));
				anchor.appendChild(text);
				td.appendChild(img);
				td.appendChild(anchor);
				tr.appendChild(td);
				tbody.appendChild(tr);
			}

		} else {
			HTMLElement tr = (HTMLElement) BrowserEnvironment.window.document.createElement("tr");
			HTMLElement td = (HTMLElement) BrowserEnvironment.window.document.createElement("td");
			td.setAttribute("colspan", "6");
			td.setAttribute("align", "left");
			td.setAttribute("style", "padding-top: 5px;");
			td.innerHTML = messages.ContextView_labelNoComponents;
			tr.appendChild(td);
			tbody.appendChild(tr);
		}
	}

	/**
	 * Fetches the target of this view.
	 * 
	 * @return A {@link Deferred} object that can be used to wait for the fetch
	 *         to complete.
	 */
	private Deferred<Boolean> _fetchContext() {
		_error = null;
		String operationLabel = null;
		final Deferred<Boolean> d = new Deferred<Boolean>();
		// The progress label is chosen by contextType. An unrecognized type leaves it null but
		// still starts the operation.
		if (scmData.contentArgs.contextType == "com.ibm.team.scm.Stream") {
			operationLabel = messages.ContextView_progressStream;
		}
		if (scmData.contentArgs.contextType == "com.ibm.team.scm.Workspace") {
			operationLabel = messages.ContextView_progressWorkspace;
		}
		if (scmData.contentArgs.contextType == "com.ibm.team.scm.BaselineSet") {
			operationLabel = messages.ContextView_progressSnapshot;
		}
		// Every branch below calls finishOperation on both success and failure, so the
		// controller's progress indicator is always cleared.
		final ScmPageController.Operation op = controller.createOperation(operationLabel, "browse context");
		controller.startOperation(op);

		// Snapshots are fetched through ScmClient.getSnapshot. Every other type is read as an OSLC
		// workspace resource.
		if (scmData.contentArgs.contextType == "com.ibm.team.scm.BaselineSet") {

			ServiceResponseHandler<SnapshotDTO> handler = new ServiceResponseHandler<SnapshotDTO>(new ServiceResponseHandler.IServiceResponseCallback<SnapshotDTO>() {
				public void invoke(SnapshotDTO response) {
					scmData.snapshotDTO = response;
					// Copies the requested ID onto the response, because _pageLoaded and other
					// code read snapshotDTO.itemId.
					scmData.snapshotDTO.itemId = scmData.contentArgs.contextItemId;
					controller.finishOperation(op);
					d.callback(true);
				}

			}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					controller.finishOperation(op);
					_error = error;
					d.errback(error);
				}
			});
			ScmClient.ParmsGetSnapshot args = new ScmClient.ParmsGetSnapshot();
			args.snapshotItemId = scmData.contentArgs.contextItemId;
			ScmClient.getSnapshot(handler, args);

		} else {

			ServiceResponseHandler<JazzScmWorkspace> handler = new ServiceResponseHandler<JazzScmWorkspace>(new ServiceResponseHandler.IServiceResponseCallback<JazzScmWorkspace>() {
				public void invoke(JazzScmWorkspace response) {
					scmData.jazzScmWorkspace = response;
					controller.finishOperation(op);
					d.callback(true);
				}

			}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData error) {
					controller.finishOperation(op);
					_error = error;
					d.errback(error);
				}
			});

			// The OSLC path is made relative to the page by prefixing "../../..".
			String url = "../../.." + util.getOslcWorkspaceUrl(scmData.contentArgs.contextItemId);
			ScmClientNative._getResource(handler, url, null);
		}
		return d;
	}

	/**
	 * Fetches the snapshots of the current stream.
	 * 
	 * @return A {@link Deferred} object that can be used to wait for the fetch
	 *         to complete.
	 */
	private Deferred<Boolean> _fetchSnapshots() {
		// Fetches the baseline sets of the shown workspace or stream while the workbench message
		// area shows progress. It must only be called after a workspace was fetched, because it
		// reads jazzScmWorkspace.itemId.
		final Deferred<Boolean> d = new Deferred<Boolean>();
		ScmClient.ParmsGetBaselineSets args = new ScmClient.ParmsGetBaselineSets();
		args.workspaceItemId = scmData.jazzScmWorkspace.itemId;
		String message = messages.ContextView_progressSnapshots;
		PlatformUI.getWorkbench().showMessage(message);

		ServiceResponseHandler<BaselineSet[]> handler = new ServiceResponseHandler<BaselineSet[]>(new ServiceResponseHandler.IServiceResponseCallback<BaselineSet[]>() {
			public void invoke(BaselineSet[] response) {
				// A response that arrives after the widget's DOM node is gone is ignored, so
				// nothing is drawn and no callbacks run.
				if (domNode == null) {
					return;
				}
				scmData.snapshotsDTO = response;
				PlatformUI.getWorkbench().hideMessageArea();
				d.callback(true);
			}

		}, new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData error) {
				if (domNode == null) {
					return;
				}
				// Only a non-empty error message is alerted. The message area is hidden and the
				// Deferred rejected in either case.
				if (error.message != "") {
					BrowserEnvironment.window.alert(error.message);
				}
				PlatformUI.getWorkbench().hideMessageArea();
				d.errback(error);
			}
		});
		ScmClient.getBaselineSets(handler, args);
		return d;
	}

	/**
	 * Opens a dialog listing every other snapshot in the current list as a possible target.
	 * Double-clicking an entry runs the comparison. The list box is built fresh on each call and
	 * appended to the shared _listWidget node, and the dialog's close handler destroys it.
	 */
	private void _handleSnapshotCompareWithAction(final BaselineSet snapshotSrc) {
		scmData.compareAction = new CompareAction();
		scmData.compareAction.snapshotSrc = snapshotSrc;

		Dialog.DialogParameters dialogArgs = new Dialog.DialogParameters();
		dialogArgs.width = "30em";
		dialogArgs.primaryTitle = messages.ContextView_titleCompareWithSnapshot;
		dialogArgs.contentNode = this._listWidget;
		dialogArgs.onClose = new StyledBox.IStyledBoxCallback() {
			public boolean invoke() {
				_handleSnapshotCompareDialogClose();
				return true;
			}
		};
		Dialog dialog = new Dialog(dialogArgs);
		scmData.compareAction.dialogWidget = dialog;

		ListBox.ListBoxConstructorParameters listBoxArgs = new ListBox.ListBoxConstructorParameters();
		listBoxArgs.allowMultipleSelections = false;
		listBoxArgs.height = "100px";
		listBoxArgs.sortField = "label";
		// An empty icon map, because every entry uses type "1".
		listBoxArgs.iconMap = new JSMap<String>();	// All list box entries have
													// same image.
		listBoxArgs.ondblClick = new ListBox.IDoubleclickCallback() {
			public void invoke(ListBox.ListBoxEntry entry) {
				_handleSnapshotCompareWithSelection(entry);
			}
		};
		ListBox listBox = new ListBox(listBoxArgs);
		scmData.compareAction.listWidget = listBox;
		this._listWidget.appendChild(listBox.domNode);

		for (int i = 0; i < scmData.snapshotsDTO.length; i++) {
			BaselineSet snapshot = scmData.snapshotsDTO[i];
			// The source is excluded by object identity. Entry IDs are the original array indexes,
			// so with the source at index 1 of three snapshots the IDs are "0" and "2".
			if (snapshot != snapshotSrc) {
				ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
				entry.label = snapshot.name;
				entry.value = snapshot;
				entry.id = i + "";
				entry.type = "1";
				listBox.addEntry(entry);
			}
		}
	}

	/**
	 * Builds the compare URI from the type and owning workspace of both snapshots, closes the
	 * dialog, then navigates the whole window to the comparison.
	 */
	private void _handleSnapshotCompareWithSelection(ListBox.ListBoxEntry entry) {
		scmData.compareAction.snapshotTarget = (BaselineSet) entry.value;
		String uri = util.getCompareContextsURI(scmData.compareAction.snapshotSrc.itemId, scmData.compareAction.snapshotSrc.com_ibm_team_repository_typeName,
				scmData.compareAction.snapshotSrc.owningWorkspace.itemId, scmData.compareAction.snapshotSrc.owningWorkspace.itemType,
				scmData.compareAction.snapshotTarget.itemId, scmData.compareAction.snapshotTarget.com_ibm_team_repository_typeName,
				scmData.compareAction.snapshotTarget.owningWorkspace.itemId, scmData.compareAction.snapshotTarget.owningWorkspace.itemType, null);
		scmData.compareAction.dialogWidget.close((Event) Undefined.VALUE());
		BrowserEnvironment.window.location.href = uri;
	}

	/**
	 * Clears the compare state when the dialog closes, and destroys the list box so the next
	 * dialog appends a new one to _listWidget.
	 */
	private void _handleSnapshotCompareDialogClose() {
		scmData.compareAction.dialogWidget = null;
		scmData.compareAction.snapshotSrc = null;
		scmData.compareAction.snapshotTarget = null;
		if (scmData.compareAction.listWidget != null) {
			scmData.compareAction.listWidget.destroy(Undefined.BOOLEAN());
			scmData.compareAction.listWidget = null;
		}
	}

	/**
	 * Destroys the header, the tab container and each table, and empties their host nodes. It then
	 * destroys every widget registered in scmData.widgets, resets that list and hands over to
	 * _Widget.destroy.
	 */
	@Override
	public void destroy(boolean preserveDom) {

		if (headerView != null)
			headerView.destroy(preserveDom);
		if (_tabContainer != null) {
			_tabContainer.destroy();
		}
		if (_componentsTable != null) {
			_componentsTable.destroy(false);
			_componentsTable = null;
		}

		dojo.empty(this._components);
		dojo.empty(this.changeOverview);

		if (_flowTargetsTable != null) {
			_flowTargetsTable.destroy(false);
			_flowTargetsTable = null;
		}
		dojo.empty(this._flowTargets);

		if (_snapshotsTable != null) {
			_snapshotsTable.destroy(false);
			_snapshotsTable = null;
		}
		dojo.empty(this._snapshots);

		// Covers the breadcrumbs and the snapshot-row toolbars, which are not held in fields of
		// their own.
		for (int i = 0; i < scmData.widgets.length; i++) {
			scmData.widgets[i].destroy(preserveDom);
		}
		scmData.widgets = new _Widget[0];
		super.destroy(preserveDom);
	}

	/**
	 * Returns true only for a value whose type field equals "com.ibm.team.scm.stream". A missing
	 * workspace gives false, so a null or absent value is handled as a repository workspace.
	 */
	public static boolean isStream(JazzScmWorkspace workspace) {
		if (!util.hasValue(workspace)) {
			return false;
		}
		String dc_type = workspace.type;
		String kindStream = "com.ibm.team.scm.stream";
		return (dc_type.equals(kindStream)) ? true : false;
	}

}
