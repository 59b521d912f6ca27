/*
 * Builds a page listing the Git repositories registered with a process area, and passes every user
 * action to a GitRepositoriesBrowseController created in postCreate. postCreate assembles page
 * help, a breadcrumb, a toolbar, a scope drop-down, a filter box and a six-column table inside the
 * template's container nodes. It then subscribes to the registered-repositories update topic, so
 * each published list rebuilds the table through _updateTable. Last, it asks asynchronously for
 * the project area hierarchy, which fills the drop-down and starts a scope selection for its root.
 * destroy releases the subscription and the DOM connections, then destroys the row widgets and the
 * owned widgets.
 */
package com.ibm.team.git.web.ui.internal.page.view;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.Breadcrumbs;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.StyledTable;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.git.web.client.internal.dtos.GitRepositoryDescriptorDTO;
import com.ibm.team.git.web.model.internal.GitPageModel;
import com.ibm.team.git.web.model.internal.ProcessModel;
import com.ibm.team.git.web.model.internal.Utils;
import com.ibm.team.git.web.ui.internal.Messages;
import com.ibm.team.git.web.ui.internal.Operation;
import com.ibm.team.git.web.ui.internal.images.GitImagePool;
import com.ibm.team.git.web.ui.internal.page.widgets.GitRepositoryTableEntryWidget;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

/**
 * This view implements the widget listing the Git repositories registered
 * with a selected process area.
 *
 */
public class GitRepositoriesBrowseView extends _Widget implements _Templated{
	/**
	 * Page help key given to PageHoverHelp as its uaKey in postCreate.
	 */
	private static final String CSHELP_ID = "com.ibm.team.git.web.page_repo_browser";
	
	/**
	 * Template location resolved through dojo.moduleUrl; the container node fields below are never
	 * assigned in this class, so postCreate relies on the template having set them first.
	 */
	private @InitializeInPrototype String templatePath = dojo.moduleUrl("com.ibm.team.git.web", "ui/internal/page/view/templates/GitRepositoriesBrowseView.html");
	private @InitializeInPrototype final Class<Messages> messages = Messages.class;
	
	/***********************************************************************
	 * The information / workflow associated with the widget is implemented
	 * in a controller class.
	 ***********************************************************************/
	private GitRepositoriesBrowseController controller = null;
	
	/***********************************************************************
	 * Widget DOM nodes
	 ***********************************************************************/
	private HTMLElement breadcrumbsContainerNode;
	/**
	 * postCreate empties each of these containers except the toolbar one before appending its
	 * widget.
	 */
	private HTMLElement csHelpContainerNode;
	private HTMLElement toolbarAreaContainerNode;
	private HTMLElement scopeSelectorContainerNode;
	private HTMLElement searchAreaContainerNode;
	private HTMLElement resultsAreaContainerNode;
	
	/***********************************************************************
	 * Widget toolkit based UI elements
	 ***********************************************************************/
	private HTMLSelectElement scopeSelectElement = null;
	private Breadcrumbs breadCrumbs = null;
	private PageHoverHelp csHelp = null;
	
	private FilterBox searchBox = null;
	private StyledTable resultsTable = null;
	
	private Toolbar topToolbar = null;
	/**
	 * Kept as a field so _updateTable can enable it when a list arrives and disable it when the
	 * list is empty.
	 */
	private Button refreshButton = null;
	
	/**
	 * Handle from dojo.subscribe, kept so destroy can unsubscribe; the update topic can no longer
	 * reach _updateTable once this is released.
	 */
	private dojo.SubscribeHandle hRegisteredGitRepositoriesListUpdated = null;
	/**
	 * Connect handles for DOM listeners; destroy disconnects each one and then sets this array to
	 * null.
	 */
	private JSArray<ConnectHandle> hEvents = new JSArray<ConnectHandle>();
		
	@Override
	public void postCreate() {
		super.postCreate();	
		// The controller must exist before any handler below is bound, because every getFunction
		// call captures this instance.
		controller = new GitRepositoriesBrowseController();
		
		dojo.empty(csHelpContainerNode);
		PageHoverHelp.PageHoverHelpParameters phhParms = new PageHoverHelp.PageHoverHelpParameters();
		phhParms.uaKey = CSHELP_ID;
		csHelp = new PageHoverHelp(phhParms);
		csHelpContainerNode.appendChild(csHelp.domNode);
		
		dojo.empty(breadcrumbsContainerNode);
		breadCrumbs = new Breadcrumbs();
		// The breadcrumb has a single root segment that links back to the welcome view action.
		Breadcrumbs.Segment[] bcSegments = new Breadcrumbs.Segment[0];
		Breadcrumbs.Segment root = new Breadcrumbs.Segment();
		root.label = "Work with Git";
		root.href = "#action=com.ibm.team.git.web.ui.action.view_welcome"; //$NON-NLS-1$
		JSArrays.push(bcSegments, root);
		breadCrumbs.segments = bcSegments;
		breadcrumbsContainerNode.appendChild(breadCrumbs.domNode);
		breadCrumbs.refresh();
		
		topToolbar = new Toolbar();
		Button.ButtonParameters regButtonParms = new Button.ButtonParameters();
		regButtonParms.label = "Register a Git Repository";
		regButtonParms.title = "Registers a new Git Repository";
		regButtonParms.imgClass = Sprites.cssClassName(GitImagePool.ADD);
		// The handler is looked up by method name on the controller, so renaming that method is
		// not caught at compile time.
		regButtonParms.onClick = Functions.<IEventHandler>getFunction(controller, "onRegisterNewGitRepository");
		Button registerNewGitRepositoryButton = new Button(regButtonParms);
		topToolbar.addChild(registerNewGitRepositoryButton);
		
		Button.ButtonParameters refreshButtonParms = new Button.ButtonParameters();
		refreshButtonParms.imgClass = Sprites.cssClassName(GitImagePool.REFRESH);
		refreshButtonParms.onClick = Functions.<IEventHandler>getFunction(controller, "onRefresh");
		refreshButtonParms.title = "Retrieves the registered Git repositories from the server";
		refreshButton = new Button(refreshButtonParms);
		// Starts disabled; only a non-empty list in _updateTable turns it on.
		refreshButton.setEnabled(false);
		topToolbar.addChild(refreshButton);
		toolbarAreaContainerNode.appendChild(topToolbar.domNode);
		
		dojo.empty(scopeSelectorContainerNode);
		scopeSelectElement = (HTMLSelectElement)dojo.create(HTMLTags.SELECT);
		scopeSelectElement.multiple = false;
		// The select element is passed as an extra argument to the controller's handler, and the
		// handle is stored so destroy can disconnect it.
		hEvents.push(dojo.connect(scopeSelectElement, EventType.CHANGE, Functions.<IEventHandler>getFunction(controller, "onScopeSelection", new Object[]{scopeSelectElement})));
		scopeSelectorContainerNode.appendChild(scopeSelectElement);
		
		dojo.empty(searchAreaContainerNode);
		FilterBox.FilterBoxParameters fbParms = new FilterBox.FilterBoxParameters();
		fbParms.defaultText = "Enter text to refine results";
		// Each change to the filter text is forwarded to the controller.
		fbParms.onChange = Functions.<FilterBox.IOnChange>getFunction(controller, "onFilterTextChanged");
		searchBox = new FilterBox(fbParms);
		searchAreaContainerNode.appendChild(searchBox.domNode);
		
		dojo.empty(resultsAreaContainerNode);
		StyledTable.StyledTableParameters resultsTableParms = new StyledTable.StyledTableParameters();
		
		StyledTable.Column nameColumn = new StyledTable.Column();
		nameColumn.label = "Name";
		nameColumn.sortable = false;
		nameColumn.width = "15%";
		nameColumn.className = "column_header";
		
		StyledTable.Column urlColumn = new StyledTable.Column();
		urlColumn.label = "URL";
		urlColumn.sortable = false;
		urlColumn.width = "26%";
		urlColumn.className = "column_header";
		
		StyledTable.Column ownerColumn = new StyledTable.Column();
		ownerColumn.label = "Controlling Process Area";
		ownerColumn.sortable = false;
		ownerColumn.width = "13%";
		ownerColumn.className = "column_header";
		
		StyledTable.Column refsColumn = new StyledTable.Column();
		refsColumn.label = "References Mapped";
		refsColumn.sortable = false;
		refsColumn.width = "19%";
		refsColumn.className = "column_header";
		
		StyledTable.Column keyColumn = new StyledTable.Column();
		keyColumn.label = "Key";
		keyColumn.sortable = false;
		keyColumn.width = "20%";
		keyColumn.className = "column_header";
		
		StyledTable.Column actionsColumn = new StyledTable.Column();
		actionsColumn.label = "Actions";
		actionsColumn.sortable = false;
		actionsColumn.width = "7%";
		actionsColumn.className = "column_header";
		
		// Column widths add up to the full table: 15 + 26 + 13 + 19 + 20 + 7 = 100%, so changing
		// one width means adjusting another.
		resultsTableParms.columns = new StyledTable.Column [] {nameColumn, urlColumn, ownerColumn, refsColumn, keyColumn, actionsColumn};
		resultsTableParms.topBorder = true;	
		
		resultsTable = new StyledTable(resultsTableParms);
		resultsTable.setAttribute("summary", "A table displaying the Git Repositories registered with the selected process area (and, its child process areas). This result set could be further refined by text filter, if specified"); //$NON-NLS-1$ //$NON-NLS-2$
		resultsAreaContainerNode.appendChild(resultsTable.domNode);
		dojo.addClass(resultsTable.domNode, "results_table"); //$NON-NLS-1$
		// The table starts with an empty body until the first list is published.
		resultsTable.clearBody();
		
		// The topic payload is passed to _updateTable, which is looked up by name with this widget
		// as its context.
		hRegisteredGitRepositoriesListUpdated = dojo.subscribe("com.ibm.team.git.web.model.event.registered_git_repositories_list_updated", this, "_updateTable"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Runs last, so the select element and the table already exist when the asynchronous
		// callback fills the drop-down.
		populateScopeSelector();
	}
	
	/**
	 * Promise callback: for a defined, non-null root it fills the drop-down and starts a scope
	 * selection for the root's item id, so the initial scope matches the first option. The DTO is
	 * returned so the value passes on through the chain.
	 */
	private ProcessClient.ProcessAreaDTO _onProcessAreaHierarchyComputed(ProcessClient.ProcessAreaDTO paDto){
		if (Undefined.isDefined(paDto) && paDto != null){
			populateScopeSelectorInternal(paDto);
			Operation op = new GitRepositoriesBrowseController.ScopeSelectionOperation(paDto.itemId);
			op.start();
		}
		return paDto;
	}
	
	/**
	 * Promise error handler: it clears the workbench message, shows the error text as an error
	 * status and returns the error unchanged.
	 */
	private JSError _onProcessAreaHierarchyComputationError(JSError err){
		GitPageModel.setWorkbenchMessage(null);
		GitPageModel.setStatusMessage(MessageBox.Type.Error, err.message);
		return err;
	}
	
	private void populateScopeSelector(){
		Promise<ProcessClient.ProcessAreaDTO> d = ProcessModel.getCurrentProjectAreaHierarchy();
		
		// Both handlers are bound by name to this widget, so they run with access to its fields.
		Promise.IDeferredHandler<ProcessClient.ProcessAreaDTO> callback = Functions.<Promise.IDeferredHandler<ProcessClient.ProcessAreaDTO>>getFunction(this, "_onProcessAreaHierarchyComputed");
		Promise.IDeferredHandler<JSError> errback = Functions.<Promise.IDeferredHandler<JSError>>getFunction(this, "_onProcessAreaHierarchyComputationError");
		
		d.then(callback, errback);
	}
	
	/**
	 * Flattens the hierarchy into two parallel arrays, areas and depths, where index i in each
	 * refers to the same area. It then appends one option per area, in that order, with the item
	 * id as its value.
	 */
	private void populateScopeSelectorInternal(ProcessClient.ProcessAreaDTO processAreaRoot){
		JSArray<ProcessClient.ProcessAreaDTO> processAreaHierarchyAsArray = JSArray.create();
		JSArray depthArray = JSArray.create();
		
		// Depth starts at 0 for the root, so the root option gets no indent.
		Utils.fetchProcessAreaHierarchyAsFlastList(processAreaRoot, processAreaHierarchyAsArray, depthArray, 0);
		
		for (int i = 0; i < processAreaHierarchyAsArray.length; i++){
			ProcessClient.ProcessAreaDTO processAreaInfo = processAreaHierarchyAsArray.<ProcessClient.ProcessAreaDTO>get(i);
			// Each depth level adds one indent unit, or two on IE.
			int depth = (Integer)depthArray.get(i);
			String processAreaName = "";
			
			String indent = "&nbsp;&nbsp;"; //$NON-NLS-1$
			for (int d = 0; d < depth; d++){
				// IE gets a double indent per level
				if (dojo.isIE()){
					processAreaName += indent;
				}
				processAreaName += indent;	
			}
			
			// Only the area name is escaped; the indent is kept as HTML entities.
			processAreaName += Html.escape(processAreaInfo.name);
			HTMLElement optionElement = (HTMLElement)dojo.create(HTMLTags.OPTION);
			optionElement.setAttribute("value", processAreaInfo.itemId);
			// The indent is HTML entities, so the option is set through innerHTML and only the
			// name is escaped. At depth 2 that gives four &nbsp; before the name, or eight on IE.
			optionElement.innerHTML = processAreaName;
			// A null position appends the option at the end, which keeps the flattened order.
			scopeSelectElement.add(optionElement, null);
		}
	}
	
	/**
	 * Destroys the row widgets before emptying the body, so their widget registrations go away
	 * with the nodes. The body is emptied only when at least one widget is found, so a body
	 * holding only plain nodes is left as it is.
	 */
	private void _clearTable(){
		_Widget[] children = dijit.findWidgets(resultsTable.tbody);
		if (Undefined.isDefined(children) && children != null && children.length > 0){
			for (int i = 0; i < children.length; i++){
				children[i].destroy(false);
			}
			dojo.empty(resultsTable.tbody);
		}
	}
	
	/**
	 * Rebuilds the table from scratch for each published list. A null, undefined or empty list
	 * shows an info status and disables refresh. Otherwise it adds one row widget per descriptor,
	 * in array order, with delete and edit handlers bound to the controller.
	 */
	private void _updateTable(GitRepositoryDescriptorDTO[] gitRepositories){
		_clearTable();
		if (Undefined.isDefined(gitRepositories) && gitRepositories != null && gitRepositories.length > 0){
			refreshButton.setEnabled(true);
			for (int i = 0; i < gitRepositories.length; i++){
				GitRepositoryDescriptorDTO grd = gitRepositories[i];
				GitRepositoryTableEntryWidget._GitRepositoryTableEntryWidgetParameters params = new GitRepositoryTableEntryWidget._GitRepositoryTableEntryWidgetParameters();
				params.deleteGitRepositoryHandler = Functions.<GitRepositoryTableEntryWidget.IDeleteGitRepositoryHandler>getFunction(controller, "onUnregisterGitRepository"); //$NON-NLS-1$
				params.editGitRepositoryHandler = Functions.<GitRepositoryTableEntryWidget.IEditGitRepositoryHandler>getFunction(controller, "onEditGitRepositoryDetails"); //$NON-NLS-1$
				params.gitRepositoryData = grd;
				GitRepositoryTableEntryWidget te = new GitRepositoryTableEntryWidget(params);
				resultsTable.tbody.appendChild(te.domNode);
			}
			String viewId = "view.browse_registered_git_repositories"; //$NON-NLS-1$
			// The view is registered under a fixed id only after a non-empty list has been shown.
			ViewCache.addView(viewId, this);
		}		
		else{
			GitPageModel.setStatusMessage(MessageBox.Type.Info, "No Git Repositories found. Try at a higher scope, or change the filter text"); //$NON-NLS-1$
			refreshButton.setEnabled(false);
		}
	}
	
	
	/**
	 * Unsubscribes and disconnects first, so no published list or select change can reach this
	 * widget while its parts are being destroyed; super.destroy runs last.
	 */
	@Override
	public void destroy(boolean preserveDom){
		if (Undefined.isDefined(hRegisteredGitRepositoriesListUpdated) && hRegisteredGitRepositoriesListUpdated != null){
			dojo.unsubscribe(hRegisteredGitRepositoriesListUpdated);
		}
		
		if (Undefined.isDefined(hEvents) && hEvents != null){
			for (int i = 0; i < hEvents.length; i++){
				ConnectHandle hConnect = hEvents.<ConnectHandle>get(i);
				if (Undefined.isDefined(hConnect) && hConnect != null){
					dojo.disconnect(hConnect);
				}
			}
			// Set to null after disconnecting, so a repeated destroy skips the loop.
			hEvents = null;
		}
		
		// Must run before resultsTable is set to null, because _clearTable reads
		// resultsTable.tbody.
		_clearTable();
		
		if (Undefined.isDefined(resultsTable) && resultsTable != null){
			resultsTable.destroy(false);
			resultsTable = null;
		}
		
		if (Undefined.isDefined(refreshButton) && refreshButton != null){
			refreshButton.destroy(false);
			refreshButton = null;
		}
		
		if (Undefined.isDefined(topToolbar) && topToolbar != null){
			topToolbar.destroy(false);
			topToolbar = null;
		}
		if (Undefined.isDefined(searchBox) && searchBox != null){
			searchBox.destroy(false);
			searchBox = null;
		}
		if (Undefined.isDefined(breadCrumbs) && breadCrumbs != null){
			breadCrumbs.destroy(false);
			breadCrumbs = null;
		}
		super.destroy(preserveDom);
	}
}
