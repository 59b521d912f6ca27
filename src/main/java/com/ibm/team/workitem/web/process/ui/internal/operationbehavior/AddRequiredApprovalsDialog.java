/*
 * Builds a templated widget that lets the user pick a work item type, one of that type's workflow
 * states, an approval type and an approval state, then hands the chosen tuple to a callback as a
 * grid row entry. The constructor stores the supplied maps and callback, and postCreate fills the
 * four dropdowns from them. show wraps the widget's DOM node in a Dialog. Changing the type
 * dropdown rebuilds the state dropdown from that type's states. Clicking OK reads the four current
 * dropdown values, resolves them back through the maps into a RequiredApprovalsRowEntry, passes it
 * to the callback and closes the dialog.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;

/**
 * Widget that shows a dialog to add a required approval condition. In this case, condition means the tuple 
 * (work item type, work item state, approval type, approval state). 
 * 
 */
public class AddRequiredApprovalsDialog extends _Widget implements _Templated {
	
	/**
	 * Inputs for the dialog: three maps whose keys are the ids written into the option values,
	 * plus the callback that OK invokes.
	 */
	public static class AddRequiredApprovalsDialogParams extends _Widget._WidgetParameters {
		public JSMap<WorkItemApprovals.ApprovalType> supportedApprovalTypes;
		public JSMap<WorkItemApprovals.ApprovalState> supportedApprovalStates;
		public JSMap<WorkItemTypesModel.WorkItemTypeWrapper> supportedTypeStates;
		public IAddApprovalsDialogCallback okCallBack;
	}
	
	/**
	 * Receives the row entry that _getResult builds from the current selections when OK is
	 * clicked.
	 */
	public interface IAddApprovalsDialogCallback extends IJSFunction {
		public void invoke(RequiredApprovalsGridViewer.RequiredApprovalsRowEntry entry);
	}
	
	/**
	 * Only stores the references; no DOM is touched until postCreate runs.
	 */
	public AddRequiredApprovalsDialog(final AddRequiredApprovalsDialogParams params) {
		_supportedApprovalTypes = params.supportedApprovalTypes;
		_supportedApprovalStates = params.supportedApprovalStates;
		_supportedTypeStates = params.supportedTypeStates;
		_okCallback = params.okCallBack;
	}
	
	/**
	 * Overrides _Widget's postCreate implementation. 
	 * 
	 * @see com.ibm.jdojo.dijit._Widget#postCreate() 
	 */
	@Override
	public void postCreate() {
		// Called before _addControls because the dropdown and button nodes it fills come from the
		// template that dijit builds before postCreate.
		super.postCreate();
		this._addControls();
	}
	
	/**
	 * The cancel and OK handlers close the _dialog assigned here, so the widget is expected to be
	 * shown through this method before its buttons are used.
	 */
	public void show() {
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = this.domNode;
		args.primaryTitle = "Add";
		args.width = "25%";
		this._dialog = new Dialog(args);
	}
	
	/**
	 * Returns null when typeId is not a key of the type map; _addStateCombo treats null as having
	 * no states to list.
	 */
	private Workflow.State[] _getStates(String typeId) {
		WorkItemTypesModel.WorkItemTypeWrapper type = (WorkItemTypesModel.WorkItemTypeWrapper) _supportedTypeStates.get(typeId);
		if (type == null) {
			return null;
		}
		return type.getStatesForType();
	}
	
	/**
	 * The type combo must be filled first, because it sets _selectedType, whose id picks the
	 * states for the initial state list.
	 */
	protected void _addControls() {
		this._addTypeCombo();
		this._addStateCombo(this._getStates(_selectedType.id));
		this._addApprovalTypeCombo();
		this._addApprovalStateCombo();
		// Cancel stops the default click behaviour and closes the dialog without calling the
		// callback.
		this._connectHandlers.push(dojo.connect(_cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				_dialog.close(null);
			}
		}));
		// The result is read from the dropdowns before the dialog closes, so the callback sees the
		// selections as they were at the click.
		this._connectHandlers.push(dojo.connect(_okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				_okCallback.invoke(_getResult());
				_dialog.close(null);
			}
		}));
		this._changesPending = false;
	}
	
	/**
	 * Iterates the map values and skips wrappers that are null or have no type. The first valid
	 * type becomes the default option and _selectedType. For example, with types A and B, A is
	 * preselected and the state list starts with A's states.
	 */
	private void _addTypeCombo() {
		if (_supportedTypeStates != null) {
			boolean setDefault = false;
			for (WorkItemTypesModel.WorkItemTypeWrapper typeModel : (WorkItemTypesModel.WorkItemTypeWrapper[]) _supportedTypeStates.values()) {
				if (typeModel != null && typeModel.getType() != null) {
					WorkItemTypesConfiguration.Type type = typeModel.getType();
					HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
					option.appendChild(dojo.doc.createTextNode(type.name));
					option.value = type.id;
					option.defaultSelected = false;
					if (!setDefault) {
						option.defaultSelected = true;
						_selectedType = type;
						setDefault = true;
					}
					this._typeDropdownNode.appendChild(option);
					// On a type change, the new type id is read from the select's value, the old
					// state options are removed, and the new type's states are listed.
					dojo.connect(this._typeDropdownNode, EventType.CHANGE, new IEventHandler<Event>(){
						public void handle(Event event) {
							String selectedId = _typeDropdownNode.value;
							_clearStateCombo();
							_addStateCombo(_getStates(selectedId));
						}
					});
				}
			}
		}
	}
	
	/**
	 * Each option is recorded in _stateOptionElements so that _clearStateCombo can later remove
	 * exactly these nodes. The first state becomes the default selection.
	 */
	private void _addStateCombo(Workflow.State[] states) {
		if (states != null) {
			boolean setDefault = false;
			for (Workflow.State state : states) {
				HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
				option.appendChild(dojo.doc.createTextNode(state.name));
				option.value = state.id;
				option.defaultSelected = false;
				if (!setDefault) {
					option.defaultSelected = true;
					setDefault = true;
				}
				this._stateDropdownNode.appendChild(option);
				this._stateOptionElements.push(option);
			}
		}
	}
	
	/**
	 * Each option's value is the approval id. _getResult later uses that value as a key into
	 * _supportedApprovalTypes, and entries without an id are left out.
	 */
	private void _addApprovalTypeCombo() {
		if (this._supportedApprovalTypes != null) {
			boolean setDefault = false;
			for (WorkItemApprovals.ApprovalType entry : (WorkItemApprovals.ApprovalType[]) this._supportedApprovalTypes.values()) {
				if (entry != null && entry.getApprovalId() != null) {
					HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
					option.appendChild(dojo.doc.createTextNode(entry.getLabel()));
					option.value = entry.getApprovalId();
					option.defaultSelected = false;
					if (!setDefault) {
						option.defaultSelected = true;
						setDefault = true;
					}
					this._approvalTypeDropdownNode.appendChild(option);
				}
			}
		}
	}
	
	/**
	 * Mirrors the approval type combo. The option value is the id that _getResult looks up in
	 * _supportedApprovalStates.
	 */
	private void _addApprovalStateCombo() {
		if (this._supportedApprovalStates != null) {
			boolean setDefault = false;
			for (WorkItemApprovals.ApprovalState entry : (WorkItemApprovals.ApprovalState[]) this._supportedApprovalStates.values()) {
				if (entry != null && entry.getApprovalId() != null) {
					HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
					option.appendChild(dojo.doc.createTextNode(entry.getLabel()));
					option.value = entry.getApprovalId();
					option.defaultSelected = false;
					if (!setDefault) {
						option.defaultSelected = true;
						setDefault = true;
					}
					this._approvalStateDropdownNode.appendChild(option);
				}
			}
		}
	}

	/**
	 * Removes only the tracked state options from the select. The array is then replaced with an
	 * empty one, so the next fill starts its tracking afresh.
	 */
	private void _clearStateCombo() {
		if (this._stateOptionElements != null) {
			HTMLOptionElement[] elements = (HTMLOptionElement[]) this._stateOptionElements.toArray();
			for (HTMLOptionElement element : elements) {
				this._stateDropdownNode.removeChild(element);
			}
		}
		this._stateOptionElements = new JSArray<HTMLOptionElement>();
	}
	
	/**
	 * Resolves each dropdown's current value back to model objects. The type id selects the
	 * wrapper, which then supplies the type, its icon, and the state and state icon for the chosen
	 * state id. The approval ids are looked up in their own maps.
	 */
	protected RequiredApprovalsGridViewer.RequiredApprovalsRowEntry _getResult() {
		RequiredApprovalsGridViewer.RequiredApprovalsRowEntry.RequiredApprovalsRowEntryParam param = new RequiredApprovalsGridViewer.RequiredApprovalsRowEntry.RequiredApprovalsRowEntryParam();
		String typeId = _typeDropdownNode.value;
		WorkItemTypesModel.WorkItemTypeWrapper typeModel = (WorkItemTypesModel.WorkItemTypeWrapper) _supportedTypeStates.get(typeId);
		param.type = typeModel.getType();
		param.typeIconUrl = typeModel.getIconUrl();
		String stateid = _stateDropdownNode.value;
		param.state = typeModel.getState(stateid);
		param.stateIconUrl = typeModel.getIconUrlForState(stateid);
		String approvalTypeId = _approvalTypeDropdownNode.value;
		param.approvalType = (WorkItemApprovals.ApprovalType) _supportedApprovalTypes.get(approvalTypeId);
		String approvalStateid = _approvalStateDropdownNode.value;
		param.approvalState = (WorkItemApprovals.ApprovalState) _supportedApprovalStates.get(approvalStateid);
		RequiredApprovalsGridViewer.RequiredApprovalsRowEntry result = new RequiredApprovalsGridViewer.RequiredApprovalsRowEntry(param);
		return result;
	}

	/**
	 * Template loaded by _Templated to build domNode. The names of the fields below match the
	 * nodes it attaches.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/AddRequiredApprovalsDialog.html");

	// =============================================================================================
	/* Widget Template Data */
	// =============================================================================================
	// ---------------------------------------------------------------------------------------------
	/* Template UI Simple Elements */
	// ---------------------------------------------------------------------------------------------
	private HTMLElement _okButton;
	private HTMLElement _cancelButton;
	/**
	 * Its option values are type ids; the change handler and _getResult read them back from value.
	 */
	private HTMLSelectElement _typeDropdownNode;
	/**
	 * Holds only the options tracked in _stateOptionElements, which are replaced whenever the type
	 * changes.
	 */
	private HTMLSelectElement _stateDropdownNode;
	private HTMLSelectElement _approvalTypeDropdownNode;
	private HTMLSelectElement _approvalStateDropdownNode;
	
	// ---------------------------------------------------------------------------------------------
	/* Widget Template Data - Non-template Variables */
	// ---------------------------------------------------------------------------------------------
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	/**
	 * Assigned in show and closed by the OK and cancel handlers.
	 */
	private Dialog _dialog;
	public JSMap<WorkItemApprovals.ApprovalType> _supportedApprovalTypes;
	private JSMap<WorkItemApprovals.ApprovalState> _supportedApprovalStates;
	private JSMap<WorkItemTypesModel.WorkItemTypeWrapper> _supportedTypeStates;
	private IAddApprovalsDialogCallback _okCallback;
	/**
	 * Set to the first valid type in _addTypeCombo and used once to choose the initial state list.
	 */
	private WorkItemTypesConfiguration.Type _selectedType;
	protected boolean _changesPending;
	
	/**
	 * The state options currently in the state dropdown, kept so that a type change can remove
	 * them.
	 */
	private JSArray<HTMLOptionElement> _stateOptionElements = new JSArray<HTMLOptionElement>();
	/**
	 * Handles returned by dojo.connect for the OK and cancel click handlers.
	 */
	private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();

}
