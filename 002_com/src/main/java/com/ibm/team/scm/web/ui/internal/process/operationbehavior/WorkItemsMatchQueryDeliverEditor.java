/*
 * Builds the web editor for a deliver precondition that checks work items against a query, and
 * keeps its form in step with a WorkItemsMatchQueryDeliverModel. postCreate builds the buttons,
 * the component grid and the drop-down change handlers, then hides the main content behind a
 * loading message. initialize creates the model from the stored content string and starts an
 * asynchronous fetch; on success the grid, query name and drop-downs are filled from the model and
 * the content is shown, and on failure the error is displayed. Each user edit marks the model
 * dirty and writes into it, and getContent serializes the model back to JSON. The _isDestroyed
 * flag lets late callbacks and clicks return early once the editor is torn down.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.ProcessSpecificationConstants;
import com.ibm.team.scm.web.ui.internal.process.QueryDTO;

/**
 * Implementing ComponentModelChangeHandler lets the grid view model built in
 * _onPreconditionsFetchSuccess report component edits back through modelChanged.
 */
public class WorkItemsMatchQueryDeliverEditor extends AbstractOperationBehaviorCustomEditor implements _Templated, ComponentsGridViewer.ComponentsGridViewModel.ComponentModelChangeHandler {

	/**
	 * The HTML template at this path supplies the nodes held in the HTMLElement and
	 * HTMLSelectElement fields below, since this class never assigns those fields itself.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl(ProcessSpecificationConstants.MODULE_URL, ProcessSpecificationConstants.WIDGET_BASE + "WorkItemsMatchQueryDeliverEditor.html");
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	private Class<ProcessSpecificationConstants> _processSpecConstants = ProcessSpecificationConstants.class;
	
	private HTMLSelectElement _componentsDropDown;
	private HTMLSelectElement _changesetDropDown;
	private HTMLSelectElement _otherProjectAreaDropDown;
	private HTMLSelectElement _foreignQueryDropDown;	
	
	private HTMLElement _componentsTable;
	private HTMLElement _addActionsNodeElement;
	private HTMLElement _editActionsNodeElement;
	private HTMLElement _queryDisplayNode;
	private HTMLElement _messagesDiv;
	
	private HTMLElement _mainContent;
	
	private ComponentGrid _componentGrid;
	private Button _addComponentButton;
	private Button _editQueryButton;
	private MessageDisplayWidget _messageDisplayWidget;
	/**
	 * Set in destroy and checked by the asynchronous success handler and the click handlers, so
	 * work arriving after teardown does not touch destroyed widgets.
	 */
	private boolean _isDestroyed;

	private WorkItemsMatchQueryDeliverModel _workItemsMatchQueryDeliverModel;
	
	public WorkItemsMatchQueryDeliverEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		_isDestroyed = false;
		
		_messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(_messageDisplayWidget.domNode,_messagesDiv);
		// Without the work item feature the method stops here, so the buttons, the grid and the
		// drop-down handlers are never created and only the error is shown.
		if(!util.workItemsInstalled())
		{
			JSError err = new JSError();
			err.status = 0;
			err.message = "RTC Work Item feature needs to be installed for this PreCondition";
			_messageDisplayWidget.showErrorMessage(err);
			return;
		}
		_messageDisplayWidget.showLoadingMessage();
		// The form stays hidden until _onPreconditionsFetchSuccess has filled it from the model.
		dojo.toggleClass(_mainContent, ProcessSpecificationConstants.STYLE_HIDE, true);
		_createActionButtons();
		_createGridViewer();
		_createEventHandlers();
		/*
		 *  Set workItem Query display string
		 */
		dojo.place(dojo.doc.createTextNode("(not set)"), _queryDisplayNode);
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		/*
		 * Set a flag so that even if paralleal value fetches from xdr have not been completed
		 * and they try to modify the dom nodes of a destroyed editor instance in the _onPreconditionsFetchSuccess
		 * of this Class or WorkItemsMatchQueryDeliverModel.js, we can just return early and prevent the Eror alert
		 */
		_isDestroyed = true;
		
		_addComponentButton.destroy(preserveDom);
		_editQueryButton.destroy(preserveDom);
		_messageDisplayWidget.destroy(preserveDom);
		_componentGrid.getGridViewerNode().destroy(preserveDom);
		// Child widgets are destroyed first and the base class last.
		super.destroy(preserveDom);
	}

	@Override
	public void initialize(String content, String operationBehaviorId){
		super.initialize(content, operationBehaviorId);
		// A new model is built from the raw precondition content each time initialize runs.
		WorkItemsMatchQueryDeliverModel.WorkItemsMatchQueryDeliverModelParams params = new WorkItemsMatchQueryDeliverModel.WorkItemsMatchQueryDeliverModelParams();
		params.preconditionString = content;
		_workItemsMatchQueryDeliverModel = new WorkItemsMatchQueryDeliverModel(params);
		
		// The handlers are looked up by method name, so renaming _onPreconditionsFetchSuccess or
		// _onReceivingError breaks this wiring without a type error.
		Promise.IDeferredHandler<Void> onSuccess = (Promise.IDeferredHandler) Functions.getFunction(this, "_onPreconditionsFetchSuccess");
		Promise.IDeferredHandler<JSError> onFailure = (Promise.IDeferredHandler) Functions.getFunction(this,"_onReceivingError");
		Deferred<Void> result = _workItemsMatchQueryDeliverModel.fetchPreConditionDisplayData();
		result.then(onSuccess,onFailure);
	}
	
	protected String getContent() {
		// Before initialize there is no model, so null is returned; otherwise the model's data is
		// serialized with dojo.toJson, with pretty printing turned off by the false argument.
		if(_workItemsMatchQueryDeliverModel != null){
			return dojo.toJson(_workItemsMatchQueryDeliverModel.getPreConditionData(), false);
		}
		return null;
	}
	
	/**
	 * canSave always returns true and validate always returns null, so this editor adds no
	 * blocking checks of its own.
	 */
	protected boolean canSave() {
		return true;
	}

	protected String validate() {
		return null;
	}
	
	protected boolean changesPending() {
		// Reports no pending changes until initialize has created the model.
		if(_workItemsMatchQueryDeliverModel != null)
			return _workItemsMatchQueryDeliverModel.changesPending();
		return false;
	}
	
	public void modelChanged() {
		// Forwards grid model changes to the base editor's content-changed notification.
		notifyContentChanged();
	}
	
	private void _createActionButtons() {
		/*
		 * Add a component button
		 */
		final Button.ButtonParameters addConditionsButtonParams = new Button.ButtonParameters();
		addConditionsButtonParams.title = "Add Components.";
		addConditionsButtonParams.label = "Add...";
		addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// dojo.stopEvent cancels the click's default action and its propagation before the
				// grid is asked to add components.
				dojo.stopEvent(event);
				_handleAddTableEntry();
			}
		};
		addConditionsButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		_addComponentButton = new Button(addConditionsButtonParams);
		dojo.place(_addComponentButton.domNode, _addActionsNodeElement);
		
		/*
		 * Query add edit button
		 */
		final Button.ButtonParameters editConditionsButtonParams = new Button.ButtonParameters();
		editConditionsButtonParams.title = "Select Query...";
		editConditionsButtonParams.label = "Select Query...";
		editConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				_handleAddQuery();
			}
		};
		_editQueryButton = new Button(editConditionsButtonParams);
		dojo.place(_editQueryButton.domNode, _editActionsNodeElement);
	}
	
	private void _createGridViewer() {
		_componentGrid = new ComponentGrid();
		dojo.place(_componentGrid.getGridViewerNode().domNode, _componentsTable);
	}
	
	private void _createEventHandlers() {
		IEventHandler<Event> changeEventHandler = new IEventHandler<Event>() {
			public void handle(Event event) {
				// Every drop-down handler marks the model dirty before writing the newly selected
				// value into it.
				_workItemsMatchQueryDeliverModel.markDirty();
				_workItemsMatchQueryDeliverModel.setComponentID(_componentsDropDown.value);
				// Only the component drop-down also changes the grid's editable state.
				_handleComponentDropDownChange();
			}
		};
		dojo.connect(_componentsDropDown, EventType.CHANGE, changeEventHandler);
		
		IEventHandler<Event> changesetOptionHandler = new IEventHandler<Event>() {
			public void handle(Event event) {
				_workItemsMatchQueryDeliverModel.markDirty();
				_workItemsMatchQueryDeliverModel.setCurrentWorkItemOptionID(_changesetDropDown.value);
			}
		};
		dojo.connect(_changesetDropDown, EventType.CHANGE, changesetOptionHandler);
		
		IEventHandler<Event> workitemOptionHandler = new IEventHandler<Event>() {
			public void handle(Event event) {
				_workItemsMatchQueryDeliverModel.markDirty();
				_workItemsMatchQueryDeliverModel.setCurrentProjectAreaOptionID(_otherProjectAreaDropDown.value);
			}
		};
		dojo.connect(_otherProjectAreaDropDown, EventType.CHANGE, workitemOptionHandler);
		
		IEventHandler<Event> foreignQueryOptionHandler = new IEventHandler<Event>() {
			public void handle(Event event) {
				_workItemsMatchQueryDeliverModel.markDirty();
				_workItemsMatchQueryDeliverModel.setCurrentForeignQueryOptionID(_foreignQueryDropDown.value);
			}
		};
		dojo.connect(_foreignQueryDropDown, EventType.CHANGE, foreignQueryOptionHandler);
	}
	
	private void _handleComponentDropDownChange() {
		if(_isDestroyed)
			return;
		
		if(_componentsDropDown.value != null){
			// A value equal to "true" makes the grid read-only and disables Add; any other
			// non-null value, such as "false", makes both usable again.
			if(_componentsDropDown.value == ProcessSpecificationConstants.VAL_TRUE){
				_componentGrid.getGridViewerNode().setReadOnly(true);
				_addComponentButton.setEnabled(false);
			} else{
				_componentGrid.getGridViewerNode().setReadOnly(false);
				_addComponentButton.setEnabled(true);
			}
		}
	}
		
	private Void _onPreconditionsFetchSuccess(Void result){
		if(_isDestroyed)
			return null;
		
		final ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams params = new ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams();
		params.componentsList = _workItemsMatchQueryDeliverModel.getPreconditionComponents();
		// Passing this as the handler routes later grid edits to modelChanged.
		params.modelChangehandler = this;
		_workItemsMatchQueryDeliverModel.createComponentsGridViewModel(params);
		_componentGrid.showGridViewer(_workItemsMatchQueryDeliverModel.getComponentsGridViewModel());
		_setQueryName(_workItemsMatchQueryDeliverModel.getCurrentQuery());
		// Runs after the grid is shown, because it ends in _handleComponentDropDownChange, which
		// reads the grid node.
		_setDropDownOption();
		_messageDisplayWidget.hideProgressMessage();
		// Reveals the form that postCreate hid.
		dojo.toggleClass(_mainContent, ProcessSpecificationConstants.STYLE_HIDE, false);
		return null;
	}

	private JSError _onReceivingError(JSError error){
		// The error is logged, shown in the message widget and returned unchanged.
		Console.error(error);
		_messageDisplayWidget.showErrorMessage(error);
		return error;
    }
	
	private void _setDropDownOption(){
		// Assigning a select's value in script does not fire a DOM change event, so loading these
		// values neither marks the model dirty nor runs the change handlers; the read-only rule is
		// therefore applied by the explicit call at the end.
		_componentsDropDown.value = _workItemsMatchQueryDeliverModel.getComponentID();
		_changesetDropDown.value = _workItemsMatchQueryDeliverModel.getCurrentWorkItemOptionID();
		_otherProjectAreaDropDown.value = _workItemsMatchQueryDeliverModel.getCurrentProjectAreaOptionID();
		_foreignQueryDropDown.value = _workItemsMatchQueryDeliverModel.getCurrentForeignQueryOptionID();
		_handleComponentDropDownChange();
	}
	
	private void _handleAddQuery() {
		if(_isDestroyed)
			return;
		
		final WorkItemQuerySelectionDialog.WorkItemQuerySelectionDialogParams params = new WorkItemQuerySelectionDialog.WorkItemQuerySelectionDialogParams();
		// Single selection only; the dialog opens on the model's current query, and its OK
		// callback updates the shown name, stores the query and marks the model dirty.
		params.allowMultipleSelections = false;
		params.defaultQuery = _workItemsMatchQueryDeliverModel.getCurrentQuery();
		params.projectAreaID = getProcessInformation().getProjectAreaId();
		params.projectAreaName = getProcessInformation().getProjectAreaName();
		params.okCallBack = new WorkItemQuerySelectionDialog.IWorkItemQuerySelectionDialogCallback() {
			public void invoke(QueryDTO result) {
				_setQueryName(result);
				_workItemsMatchQueryDeliverModel.setCurrentQuery(result);
				_workItemsMatchQueryDeliverModel.markDirty();
			}
		};
		final WorkItemQuerySelectionDialog dialog = new WorkItemQuerySelectionDialog(params);
		dialog.showDialog();
	}
	
	private void _handleAddTableEntry(){
		if(_isDestroyed)
			return;

		// The click is ignored after destroy; otherwise the grid adds components itself.
		_componentGrid.addComponents();
	}
	
	private void _setQueryName(QueryDTO query){
		 // dojo.Position.only replaces whatever text the node held; with no query but a configured
		 // id, the id is shown followed by " (missing)", and with neither, the current text, such
		 // as "(not set)", is left in place.
		 if(query != null){
			 dojo.place(dojo.doc.createTextNode(query.name), _queryDisplayNode, dojo.Position.only);
		 } else if(_workItemsMatchQueryDeliverModel.getInitialConfiguredQueryId() != null) {
			 dojo.place(dojo.doc.createTextNode(JSStrings.substitute("${0} (missing)", _workItemsMatchQueryDeliverModel.getInitialConfiguredQueryId())), _queryDisplayNode, dojo.Position.only);
		 }
	}
}
