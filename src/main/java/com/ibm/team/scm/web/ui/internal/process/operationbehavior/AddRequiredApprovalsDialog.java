/*
 * Templated widget that lets the user add a required-approval entry or edit an existing one, made
 * of an approval type chosen from a drop-down and, for each role, a number of approvers from 0 to
 * 20. postCreate wires the OK and Cancel buttons, the type drop-down and one spinner row per role.
 * show then wraps the widget's DOM in a dialog, so the widget must be created first. Edits build
 * up in _changedApproval, which getChangedApproval creates lazily, and OK passes it to the
 * callback once it has a type and at least one approver.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.form.NumberSpinner;
import com.ibm.jdojo.dijit.form.NumberTextBox;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTableCellElement;
import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

/**
 * Dialog to add/edit an approval entry.
 */
public class AddRequiredApprovalsDialog extends _Widget implements _Templated{
	/**
	 * Template for the DOM; the _approversList, _typeDropdown, _okButton and _cancelButton fields
	 * are expected to be bound from it before postCreate uses them.
	 */
	@InitializeInPrototype protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/AddRequiredApprovalsDialog.html");
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	static class AddRequiredApprovalsDialogParams extends _Widget._WidgetParameters{
		/**
		 * model entry to be added
		 */
		public RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.ModelEntry model;
		
		/**
		 * roles to display 
		 */
		public JSMap<ProcessInfo.Role> rolesMap;
		
		/**
		 * callback to be invoked when the approval is added.
		 */
		public IAddApprovalsDialogCallback callback;
	}
	
	/**
	 * Null when adding a new entry; otherwise the entry being edited, which supplies the title
	 * choice and the initial values.
	 */
	private RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.ModelEntry _modelEntry;
	private IAddApprovalsDialogCallback _callback;
	private JSMap<ProcessInfo.Role> _rolesMap;
	/**
	 * Working copy of the approval; it stays null until the first change and is what OK hands to
	 * the callback.
	 */
	private RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval _changedApproval = null;
	
	/**
	 * Holds the connections from connectEvent, connectMouseEvent and the spinner rows so destroy
	 * can disconnect them.
	 */
	private ConnectHandle[] _connectHandles;
	
	private HTMLElement _approversList;
	private HTMLSelectElement _typeDropdown;
	private HTMLButtonElement _okButton;
	private HTMLButtonElement _cancelButton;
	
	private Dialog fDialog ;
	
	
	AddRequiredApprovalsDialog(AddRequiredApprovalsDialogParams params){
		_modelEntry = params.model;
		_callback = params.callback;
		_rolesMap = params.rolesMap;
		_connectHandles = JSArrays.create();
	}
	
	/**
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		setupButtons();
		setupTypeDropDown();
		// Adds one spinner row for each role in rolesMap.
		setupApproversList();
		
	}

	public void show(){
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
		// A null model entry means a new entry, which picks the Add title.
		args.primaryTitle  = _modelEntry==null? "Add Required Approvals" : "Edit Required Approvals";
		args.width = "35em";
		args.closable=true;
		args.destroyContents=true;
		// Kept so the buttons can close the dialog and destroy can destroy it.
		fDialog = new Dialog(args);
	}
	
	private void setupButtons(){
		// OK starts disabled; only updateOKButton enables it, after a change leaves a type and at
		// least one approver.
		this._okButton.disabled="true";
		
		connectMouseEvent(this._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				fDialog.close(null);
				// OK can only be enabled after getChangedApproval has run, so the callback
				// receives a non-null approval.
				_callback.updateApproval(_changedApproval);
			}
		});
		connectMouseEvent(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				fDialog.close(null);
			}
		});
		
	}
	
	private void setupTypeDropDown(){
		if(_modelEntry!=null){
			// In edit mode the drop-down starts on the entry's type; in add mode it keeps the
			// template's default, which getChangedApproval reads.
			this._typeDropdown.value = _modelEntry.getApprovalType();
		}
		
		connectEvent(this._typeDropdown, EventType.CHANGE, new IEventHandler<Event>(){
			public void handle(Event event) {
				getChangedApproval().type = _typeDropdown.value;
				updateOKButton();
			}
		});
	}

	private void setupApproversList(){
		ProcessInfo.Role[] allRoles = _rolesMap.values();
		for(int i=0; i<allRoles.length; i++){
			createApproverRow(allRoles[i]);
		}
	}
	
	private void createApproverRow(ProcessInfo.Role role){
		// Rows are appended to _approversList in the order rolesMap.values() returns the roles.
		HTMLTableRowElement row = (HTMLTableRowElement)dojo.create(HTMLTags.TR, new HTMLTableRowElement.HTMLTableRowElementAttrs(), this._approversList);
		
		HTMLTableCellElement.HTMLTableCellElementAttrs roleCellAttrs = new HTMLTableCellElement.HTMLTableCellElementAttrs();
		roleCellAttrs.width = "75%";
		roleCellAttrs.className = "roleCell";
		HTMLTableCellElement roleCell = (HTMLTableCellElement)dojo.create(HTMLTags.TD, roleCellAttrs, row);
		roleCell.appendChild(dojo.doc.createTextNode(role.label));
		
		HTMLTableCellElement approversCountCell = (HTMLTableCellElement)dojo.create(HTMLTags.TD, roleCellAttrs, row);
		NumberSpinner.NumberSpinnerParameters textBoxParams = new NumberSpinner.NumberSpinnerParameters();
		textBoxParams.constraints = new NumberTextBox.Constraints();
		// Whole numbers from 0 to 20; with intermediateChanges, onChange fires as the value
		// changes, not only when the field loses focus.
		textBoxParams.constraints.fractional=false;
		textBoxParams.constraints.places = 0;
		textBoxParams.constraints.min = 0;
		textBoxParams.constraints.max = 20;
		textBoxParams.intermediateChanges(true);
		// Defaults to 0, replaced by the entry's stored count for this role when editing.
		textBoxParams.value("0");
		
		if(_modelEntry!=null){
			String numberOfApprovers = _modelEntry.getNumberOfApprovers(role.id) ;
			if(numberOfApprovers!=null) textBoxParams.value(numberOfApprovers);
		}
		
		NumberSpinner countNumberTextBox = new NumberSpinner(textBoxParams, null);
		dojo.place(countNumberTextBox.domNode, approversCountCell);
		
		// A separate handler object per row carries that row's role, so the shared onChange method
		// knows which approver to update.
		NumberOfApproversChangedEventHandlerParams params = new NumberOfApproversChangedEventHandlerParams();
		params.role = role;
		params.dialog = this;
		NumberOfApproversChangedEventHandler  eventHandler = new NumberOfApproversChangedEventHandler (params);
		
		JSArrays.push(_connectHandles, 
				dojo.connect(countNumberTextBox, "onChange", eventHandler, "onChange"),
				new ConnectHandle[0]);
	}
	
	private static class NumberOfApproversChangedEventHandlerParams{
		ProcessInfo.Role role;
		AddRequiredApprovalsDialog dialog;
	}
	
	public static class NumberOfApproversChangedEventHandler extends DojoObject{
		ProcessInfo.Role fRole;
		AddRequiredApprovalsDialog fDialog;
		
		NumberOfApproversChangedEventHandler(NumberOfApproversChangedEventHandlerParams params){
			fRole = params.role;
			fDialog = params.dialog;
		}
		
		
		public void onChange(String newValue){

			// Fetched before validation, so even an ignored value creates the working copy.
			RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval changedApproval = fDialog.getChangedApproval();

			// Empty or non-numeric text typed into the spinner is ignored and leaves the model
			// unchanged.
			if(newValue == null || BrowserEnvironment.isNaN(BrowserEnvironment.parseFloat(newValue))) return;
			
			RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver approver = null;
			// If several approvers share the role, the last one found is the one updated.
			for(int i=0; i<changedApproval.approvers.length; i++){
				if(changedApproval.approvers[i].role.equals(fRole.id)){
					approver = changedApproval.approvers[i];
				}
			}
			if(approver ==null){
				approver = new RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver();
				approver.role = fRole.id;
				JSArrays.push(changedApproval.approvers, approver, new RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver[0]);
			}
			// Stored as a string, in the same form as the counts read from the model entry.
			approver.numberOfApprovers= newValue + "";

			// drop every approver whose count was set to zero
			for(int i = getZeroApprovers(changedApproval.approvers); i!= -1; i= getZeroApprovers(changedApproval.approvers)){
				JSArrays.splice(changedApproval.approvers, i, 1);
			}
			
			fDialog.updateOKButton();
		}
		
		/**
		 * Returns the index of the first approver whose count parses to 0, or -1; the caller
		 * searches again after each removal because splicing shifts the indices.
		 */
		private int getZeroApprovers(RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver[] approvers){
			int index=-1;
			for(int i=0; i<approvers.length; i++){
				int numberOfApprovers = BrowserEnvironment.parseInt(approvers[i].numberOfApprovers);
				if(numberOfApprovers==0){
					index = i; break;
				}
			}
			
			return index;
		}
		
	}

	private RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval getChangedApproval(){
		// Built on first use: in edit mode it copies the entry's type and each role's stored count
		// that is not null; in add mode it takes the current drop-down value and starts with no
		// approvers.
		if(_changedApproval==null){
			_changedApproval = new RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval();
			if(_modelEntry!=null){
				_changedApproval.type=_modelEntry.getApprovalType();
				ProcessInfo.Role[] roles = _rolesMap.values();
				_changedApproval.approvers = JSArrays.create();
				for(int i=0; i<roles.length; i++){
					String numberOfApprovers = _modelEntry.getNumberOfApprovers(roles[i].id);
					if(numberOfApprovers !=null){
						RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver approver = new RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver();
						approver.role = roles[i].id;
						approver.numberOfApprovers = numberOfApprovers;
						JSArrays.push(_changedApproval.approvers, approver, new RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approver[0]);
					}
				}
			}else{
				_changedApproval.type = this._typeDropdown.value;
				_changedApproval.approvers = JSArrays.create();
			}
			
		}
			
		return this._changedApproval;
	}
	
	private void updateOKButton(){
		RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval changedApproval = getChangedApproval();
		// OK stays disabled until the approval has a non-empty type and at least one approver
		// entry.
		if(changedApproval.approvers==null || changedApproval.approvers.length==0 || changedApproval.type==null || changedApproval.type.length()==0){
			_okButton.disabled="true";
		}else{
			// An empty string clears the disabled property and enables the button.
			_okButton.disabled = "";
		}
	}
	
	private void connectEvent(Object node, EventType event, IEventHandler<Event> eventHandler){
		ConnectHandle connectHandle = dojo.connect(node, event, eventHandler);
		JSArrays.push(_connectHandles, connectHandle, new ConnectHandle[0]);
	}
	
	private void connectMouseEvent(HTMLElement node, MouseEventType event, IEventHandler<MouseEvent> eventHandler){
		ConnectHandle connectHandle = dojo.connect(node, event, eventHandler);
		JSArrays.push(_connectHandles, connectHandle, new ConnectHandle[0]);
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Disconnects every recorded handler, then destroys the dialog if show created one, then
		// the widget itself.
		for(int i=0; i<_connectHandles.length; i++){
			dojo.disconnect(_connectHandles[i]);
		}
		if(fDialog != null) fDialog.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	/**
	 * Callback to be invoked when the dialog is OK-d.
	 */
	interface IAddApprovalsDialogCallback extends IJSFunction{
		/**
		 * Receives the working approval when OK is clicked; Cancel closes the dialog without
		 * calling it.
		 */
		public void updateApproval(RequireWorkItemApprovalEditor.RequireWorkItemApprovalsModel.Approval approval);
	}

}
