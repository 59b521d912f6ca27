/*
 * A widget for picking one work item query: a list of project areas drives a query tree, and OK
 * hands the chosen query to a callback. postCreate adds the message widget, builds the list box,
 * wires OK and Cancel, shows loading and requests project areas. On success the list is filled and
 * the query tree is created. The first entry from getAllEntries is then selected and its queries
 * are loaded. On failure the error is shown instead. Selecting exactly one query enables OK. OK or
 * Cancel closes the Dialog made by showDialog and destroys this widget, and destroy disconnects
 * every collected connect handle.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.QueryDTO;
import com.ibm.team.scm.web.ui.internal.process.ScmClient;
import com.ibm.team.scm.web.ui.internal.process.utils.WorkItemQueryChooserContent;

public class WorkItemQuerySelectionDialog extends _Widget implements _Templated{
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.scm.web","ui/internal/process/operationbehavior/templates/WorkItemQuerySelectionDialog.html"); //$NON-NLS-1$
	public Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
    
    private final static String TYPE_PROJECT_AREA = "projectArea";
    
	private HTMLElement _projectHierarchyNode;
	private HTMLElement _queriesNode;
	private HTMLButtonElement _okButton;
	private HTMLButtonElement _cancelButton;
	private HTMLElement _messagesDiv;
	private HTMLElement _querySelectionDescriptionText;
	private Dialog _querySelectionDialog;
	private ListBox _projectHierarchyListBox;
	private WorkItemQueryChooserContent _queryTree;
	private MessageDisplayWidget _messageDisplayWidget;
	
	/**
	 * Collects every dojo.connect handle made here so destroy can disconnect them together.
	 */
	private ConnectHandle [] _connectionHandlers;
	private boolean _allowMultipleSelection;
	private IWorkItemQuerySelectionDialogCallback _okCallBack;
	private String _projectAreaName;
	private String _projectAreaID;
	private QueryDTO _defaultQuery;
	
	/**
	 * Receives the single query passed on when OK closes the dialog.
	 */
	public interface IWorkItemQuerySelectionDialogCallback extends IJSFunction {
		public void invoke( QueryDTO query);
	}
	
	public static class WorkItemQuerySelectionDialogParams extends _WidgetParameters{
	    public boolean allowMultipleSelections;
	    public QueryDTO defaultQuery;
	 	public IWorkItemQuerySelectionDialogCallback okCallBack;
	 	public String projectAreaName;
		public String projectAreaID;
	}

	public WorkItemQuerySelectionDialog(WorkItemQuerySelectionDialogParams params) {
		super(params);
		_allowMultipleSelection = params.allowMultipleSelections;
		_okCallBack = params.okCallBack;
		_defaultQuery = params.defaultQuery;
		_projectAreaID = params.projectAreaID;
		_projectAreaName = params.projectAreaName;
		// Created in the constructor so the event wiring in postCreate and the query tree setup
		// can push into it.
		_connectionHandlers = JSArrays.<ConnectHandle>create();
	}
	@Override
    public void postCreate() {
        super.postCreate();
        _messageDisplayWidget =  new MessageDisplayWidget();
        dojo.place(_messageDisplayWidget.domNode,_messagesDiv);
        // The list box must exist before the fetch callback fills and selects it. The query tree
        // is built only once the fetch succeeds.
        this._initializeProjectAreaListBox();
        this._initializeEvents();
        this._projectHierarchyListBox.showLoading(true);
        this._fetchProjectAreasInRepository();
    }

	@Override
	public void destroy(boolean preserveDom) {
		// Child widgets are torn down after the base destroy; each reference is nulled so a
		// repeated call skips it.
		super.destroy(preserveDom);
		_disconnectHandlers();
		if(_projectHierarchyListBox != null){
			_projectHierarchyListBox.destroy(preserveDom);
			_projectHierarchyListBox = null;
		}
		if(_queryTree != null){
			_queryTree.destroy(preserveDom);
			_queryTree = null;
		}
		if(_messageDisplayWidget != null){
			_messageDisplayWidget.destroy(preserveDom);
			_messageDisplayWidget = null;
		}
	}
	
	/**
	 * Wraps this.domNode in a 40em Dialog; the onClose callback always returns true.
	 */
	public void showDialog(){
		Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
		dialogParams.primaryTitle = "Select Query";
		dialogParams.contentNode = this.domNode;
		dialogParams.width = "40em";
		dialogParams.onClose = new StyledBox.IStyledBoxCallback(){

			public boolean invoke() {
				return true;
			}
		};
		_querySelectionDialog = new Dialog(dialogParams);
	}
	private void _initializeListEntries(ScmClient.BasicProcessAreaDTO [] _allProjectAreas){
		ListBox.ListBoxEntry [] componentArray = JSArrays.<ListBox.ListBoxEntry>create();
		// A missing or empty result adds nothing, not even the configured project area.
		if(_allProjectAreas == null || _allProjectAreas.length == 0)
			return;
		
		boolean currentPAFound = false;
		for(ScmClient.BasicProcessAreaDTO value : _allProjectAreas){
			if(value.itemID.equals(_projectAreaID)){
				currentPAFound = true;
			}
			_addProjectAreaEntry(componentArray, value);
		}
		// If the configured project area is not among the fetched ones, an entry is built from the
		// ID and name given in the params so it can still be chosen.
		if(!currentPAFound){
			ScmClient.BasicProcessAreaDTO currentPA = new ScmClient.BasicProcessAreaDTO();
			currentPA.itemID = _projectAreaID;
			currentPA.name = _projectAreaName;
			_addProjectAreaEntry(componentArray, currentPA);
		}

		_projectHierarchyListBox.addEntries(componentArray);
	}
	
	private void _addProjectAreaEntry(ListBox.ListBoxEntry[] componentArray, ScmClient.BasicProcessAreaDTO value){
		ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
		entry.label = value.name;
		entry.id = value.itemID;
		entry.value = value;
		// The type keys into the icon map set up in _initializeProjectAreaListBox, giving each
		// entry the project-area icon.
		entry.type = TYPE_PROJECT_AREA;
		JSArrays.<ListBox.ListBoxEntry> push(componentArray, entry);
	}

	private void _initializeProjectAreaListBox(){
		if(this._projectHierarchyListBox == null){
	        ListBox.ListBoxConstructorParameters listParams = new ListBox.ListBoxConstructorParameters();
	        listParams.onChange = new ListBox.ISelectionChangeCallback(){
				public void invoke(ListBox.SelectionEvent event) {
					// Acts only when exactly one area is selected; with several selected the query
					// tree keeps its current content.
					if(_projectHierarchyListBox.getSelection().length == 1){
						_showQueryTreeforProjectArea((ScmClient.BasicProcessAreaDTO) _projectHierarchyListBox.getSelection()[0].value);					
					}
				}        	
	        };
	        listParams.ondblClick = new ListBox.IDoubleclickCallback(){
				public void invoke(ListBox.ListBoxEntry entry) {
					if(_projectHierarchyListBox.getSelection().length == 1){
						_showQueryTreeforProjectArea((ScmClient.BasicProcessAreaDTO) _projectHierarchyListBox.getSelection()[0].value);					
					}
				}        	
	        };
	        listParams.allowMultipleSelections = _allowMultipleSelection;
	        listParams.sortOrder = ListBox.SortOrder.ASCENDING;
	        listParams.sortField = "label";
	        JSMap<String> iconMap = new JSMap<String>();
	        iconMap.put(TYPE_PROJECT_AREA, ProcessImagePool.PROJECT_AREA.toUri());
	        listParams.iconMap = iconMap;
	        
	        _projectHierarchyListBox = new ListBox(listParams);
		}
		// Appended on every call, while the list box itself is created only once.
		_projectHierarchyNode.appendChild(_projectHierarchyListBox.domNode);
	}
	
	private void _initializeEvents(){
		// Both OK and Cancel handles go into the shared array in one push.
		JSArrays.<ConnectHandle>push(_connectionHandlers, dojo.connect(_okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				_onOKButtonEvent();
			}
		}), dojo.connect(_cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				_onCancelButtonEvent();
			}
		}));
	}
	private void _initializeQueryTree(){
		WorkItemQueryChooserContent.WorkItemQueryChooserContentParams params = new WorkItemQueryChooserContent.WorkItemQueryChooserContentParams();
		// Starts with no project area; _showQueryTreeforProjectArea later populates it for the
		// selected area.
		params.projectAreaItemId = null;
		_queryTree = new WorkItemQueryChooserContent(params);
		JSArrays.<ConnectHandle>push(_connectionHandlers, dojo.connect(_queryTree, "treeSelectionChanged", new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
			 	// OK is enabled only for exactly one selected query; no selection or several
			 	// selections disable it.
			 	if(_queryTree.getSelection() != null ){
			 		QueryDTO[] entries = (QueryDTO[]) _queryTree.getSelection();
			 		if(entries.length == 1){
				 		_setOkEnabled(true);
				 		return;
				 	}
			 	}
			 	_setOkEnabled(false);
			}
		}));
		dojo.place(_queryTree.domNode, _queriesNode);
	}
	private void _showQueryTreeforProjectArea(ScmClient.BasicProcessAreaDTO projectArea){
		if(projectArea != null && projectArea.itemID != null){
			// The area name is escaped because the text is written as innerHTML.
			this._querySelectionDescriptionText.innerHTML = Html.escape(JSStrings.substitute("Select a query from \"${0}\" project area:", projectArea.name));
			_queryTree.populatePicker(projectArea.itemID, _defaultQuery);
		}
	}
	private void _fetchProjectAreasInRepository(){
		// Both callbacks are resolved by name on this widget.
		ServiceResponseHandler.IServiceResponseCallback<ScmClient.BasicProcessAreaDTO[]> onSuccess  = (ServiceResponseHandler.IServiceResponseCallback<ScmClient.BasicProcessAreaDTO[]>) Functions.getFunction(this, "_onProjectAreasFetchSuccess");
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = (ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>) Functions.getFunction(this, "_onProjectAreasFetchFailed");
		ScmClient.ParmsGetAllProjectAreas params = new ScmClient.ParmsGetAllProjectAreas();
		// Requests the first page with an empty name filter, starting at index 0 with at most 1024
		// areas; the numbers are passed as strings.
		params.nameFilter = "";
		params.size = "1024";
		params.startIndex = "0";
		ScmClient.getAllProjectAreas(new ServiceResponseHandler(onSuccess,onFailure), params);
	}
	
	private void _onProjectAreasFetchSuccess(ScmClient.BasicProcessAreaDTO [] result){
		this._projectHierarchyListBox.showLoading(false);
		this._initializeListEntries(result);
		// Built before the first entry is selected, because selecting it loads queries into this
		// tree.
		_initializeQueryTree();
		// With no fetched areas nothing is preselected and no queries are loaded.
		if(result != null && result.length > 0){
			ListBox.ListBoxEntry selectEntry = _projectHierarchyListBox.getAllEntries()[0];
			_projectHierarchyListBox.setSelection(new ListBox.ListBoxEntry[]{selectEntry},true);
			_showQueryTreeforProjectArea((ScmClient.BasicProcessAreaDTO) selectEntry.value);					
		}
	}
	
	private void _onProjectAreasFetchFailed(TeamRepositoryExceptionData result){
		Console.error(result);
		// Logs the error and shows it in the message area; the query tree is not created on this
		// path.
		_messageDisplayWidget.showTeamRepositoryExceptionMessage(result);
	}
	
	private void _disconnectHandlers(){
		if(_connectionHandlers != null && _connectionHandlers.length > 0){
			for(ConnectHandle handle : _connectionHandlers){
				this.disconnect(handle);
			}
		}
	}
	
	private void _setOkEnabled(boolean enabled){
		if(_okButton != null){
			// Uses the DOM string form: an empty string enables the button, "disabled" disables
			// it.
			_okButton.disabled = enabled ? "" : "disabled"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	private void _onOKButtonEvent(){
		if(_queryTree != null){
		 	QueryDTO[] entries = (QueryDTO[]) _queryTree.getSelection();
		 	// Without multiple selection exactly one query is required; in every case only the
		 	// first entry is passed on.
		 	if( entries != null && (_allowMultipleSelection || (entries.length == 1))){
		 		_closeWithSelection(entries[0]);
			}
		}
	}
	/**
	 * The callback runs before close and destroy. A null selection skips the callback but still
	 * closes the dialog.
	 */
	private void _closeWithSelection(QueryDTO selection){
		if(selection != null && _okCallBack != null){
			_okCallBack.invoke(selection);
		}
		
		if(_querySelectionDialog != null){
			_querySelectionDialog.close(null);
		}
		this.destroy(false);
	}
	/**
	 * Closes and destroys without invoking the callback.
	 */
	private void _onCancelButtonEvent(){
		if(_querySelectionDialog != null){
			_querySelectionDialog.close(null);
		}
		this.destroy(false);
	}
}
