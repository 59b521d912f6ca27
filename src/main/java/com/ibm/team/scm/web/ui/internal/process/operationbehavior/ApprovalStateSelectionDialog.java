package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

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
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.store.WorkItemApprovalsModelStore.ApprovalState;
import com.ibm.team.scm.web.ui.internal.process.store.WorkItemApprovalsModelStore.ApprovalType;

/**
 *
 * Widget for creating a dialog allowing selection of approval states for a
 * given approval type
 *
 */
public class ApprovalStateSelectionDialog extends _Widget implements _Templated {

	/**
	 * The parameters to be passed to the ApprovalStateSelectionDialog 
	 */
	public static class ApprovalStateSelectionDialogParams extends _Widget._WidgetParameters {
		/**
		 * The array of the currently selected approval states
		 */
		public ApprovalState[] selectedApprovalStates;
		/**
		 * The array of the list of supported approval states -- selectable approval states
		 */
		public ApprovalState[] supportedApprovalStates;
		/**
		 * An optional initial selected approval type
		 */
		public ApprovalType selectedType;
		/**
		 * An array containing all of the approval types supported by a specific work item type
		 */
		public ApprovalType[] supportedTypes;
		/**
		 * The string containing the title of the dialog that is to be created
		 */
		public String title;
		/**
		 * A string providing a custom label for the display of the list of selectable approval states
		 */
		public String selectApprovalStateLabel;
		/**
		 * A callback function to invoke when Ok is selected
		 */
		public ApprovalStateSelectionDialogCallback okCallBack;
	}

	/**
	 * Information related to the current modification status and current selected approval states and approval type
	 */
	public static class CheckBoxSelectionInfo {
		/**
		 * The current array of selected approval states
		 */
		public ApprovalState[] selectedApprovalStates;
		/**
		 * The current selected approval type
		 */
		public ApprovalType selectedApprovalType;
		/**
		 * Whether the dialog has been marked as having pending changes
		 */
		public boolean changesPending;
		/**
		 * The approval states that were selected when the dialog opened and are unchecked now
		 */
		public ApprovalState[] deletedApprovalState;
	}

	/**
	 * A function to call when the user clicks the Ok button of the Approval State Selection Dialog
	 */
	public static interface ApprovalStateSelectionDialogCallback extends IJSFunction {
		/**
		 * Takes the new selections and changes made to the dialog
		 * @param checkBoxSelectionInfo the information related to the current modification status and current selected approval states and approval type 
		 */
		public void invoke(CheckBoxSelectionInfo checkBoxSelectionInfo);
	}

	/**
	 * _Templated builds domNode from this template and fills the node fields below from it, so the
	 * template must keep those attach points.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
			"ui/internal/process/operationbehavior/templates/ApprovalStateSelectionDialog.html");

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	private HTMLElement _selectStatesLabelNode;
	private HTMLElement _approvalStateListNode;
	private HTMLElement _okButton;
	private HTMLElement _cancelButton;
	private HTMLSelectElement _typeDropdownNode;

	private JSArray<ApprovalStateCheckBox> _checkBoxArray = new JSArray<ApprovalStateCheckBox>();
	private JSArray<ConnectHandle> _connectHandlers= new JSArray<ConnectHandle>();
	
	private Dialog _dialog;
	private String _selectStatesLabel;
	
	private JSMap<ApprovalType> _supportedTypesMap;
	private ApprovalState[] _selectedApprovalStates;
	private ApprovalState[] _supportedApprovalStates;
	private ApprovalType _selectedType;
	private String _title;
	private ApprovalStateSelectionDialogCallback _okCallback;
	
	protected boolean _changesPending;
	
	/**
	 * Copies the parameters so later changes to props do not affect this dialog. The supported
	 * types are indexed by approval id for the dropdown lookups.
	 */
	public  ApprovalStateSelectionDialog(ApprovalStateSelectionDialogParams props){
		super();
		
		this._title = props.title;
		this._selectStatesLabel = props.selectApprovalStateLabel;
		this._selectedApprovalStates = props.selectedApprovalStates;
		this._supportedApprovalStates = props.supportedApprovalStates;
		this._selectedType = props.selectedType;
		// initializeTypes always returns a map, empty when no types are given, so
		// _supportedTypesMap is never null.
		this._supportedTypesMap = initializeTypes(props.supportedTypes);
		this._okCallback = props.okCallBack;
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// Controls are added only after the template nodes are attached, because _addControls
		// writes into them.
		_addControls();
	}
	
	/**
	 * Creates this dialog
	 */
	public void show(){
		// Each call creates a new Dialog and replaces _dialog, so destroy releases only the most
		// recent one.
		Dialog.DialogParameters args = new Dialog.DialogParameters();
		args.contentNode = domNode;
		args.primaryTitle = _title;
		args.width = "30em";

		_dialog = new Dialog(args);
	}
	
	/**
	 * Cleans up widget and any children
	 * @param preserveDom Whether to preserve the DOM of this Widget
	 */	
	@Override
	public void destroy(boolean preserveDom){
		// Releases the dialog, the checkboxes and the button connections created in _addControls
		// before the base widget is torn down.
		if(_dialog!=null){
			_dialog.destroy(preserveDom);
		}
		for(CheckBox check:_checkBoxArray.toArray()){
			if(check!=null){
				check.destroy(preserveDom);
			}
		}
		for(ConnectHandle handle:_connectHandlers.toArray()){
			if(handle!=null){
				dojo.disconnect(handle);
			}
		}

		super.destroy(preserveDom);
	}
	
	/**
	 * Marks the dialog as having pending changes
	 */
	public void markDirty(){
		_changesPending= true;
	}
	
	/**
	 * Function that creates a DOM structure that shows a dropdown list of supported approval types and a list of selectable approval states
	 */
	protected void _addControls(){
		
		// A preset type becomes the only option and the dropdown is disabled. _selectedType then
		// stays fixed for the life of the dialog.
		if(_selectedType!=null){
			//if a type is selected, add it to the dropdown menu and 
			//do not allow modifications of the selection
			HTMLOptionElement type = dojo.create(HTMLTags.OPTION, null);
			type.appendChild(dojo.doc.createTextNode(_selectedType.getLabel()));
			type.value = _selectedType.getApprovalId();
			type.defaultSelected = true;
			_typeDropdownNode.appendChild(type);
			_typeDropdownNode.disabled=true;
		}else if(_supportedTypesMap !=null){
			//if supported approval types are provided, create a dropdown menu displaying them
			for(ApprovalType type: _supportedTypesMap.values()){
				HTMLOptionElement oType = dojo.create(HTMLTags.OPTION, null);
				oType.appendChild(dojo.doc.createTextNode(type.getLabel()));
				oType.value = type.getApprovalId();
				
				//if a new type is selected, remember it as the selected type
				dojo.connect(_typeDropdownNode, EventType.CHANGE, new IEventHandler<Event>(){
					public void handle(Event e) {
						_selectedType = _supportedTypesMap.get(_typeDropdownNode.value);
				}});
				_typeDropdownNode.appendChild(oType);
			}
			// Once the options are appended, the select reports the first one. _selectedType
			// therefore starts as the first type in map order instead of null.
			_selectedType = _supportedTypesMap.get(_typeDropdownNode.value);
		}
		
		//if a label is provided for the list of approval states, display it
		if(_selectStatesLabel!=null){
			dojo.place(dojo.doc.createTextNode(_selectStatesLabel), _selectStatesLabelNode);		
		}
		_addSupportedApprovalStates();
    
        // Handles are kept so destroy can disconnect both button handlers.
        this._connectHandlers.push(dojo.connect(this._cancelButton, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>(){
					public void handle(MouseEvent e) {
						// Stops the click from reaching the default action or enclosing handlers.
						dojo.stopEvent(e);
						_dialog.close(null);
        }}));

		this._connectHandlers.push(dojo.connect(this._okButton, MouseEventType.CLICK,
				new IEventHandler<MouseEvent>(){
					public void handle(MouseEvent e) {
						dojo.stopEvent(e);
						// The result is read before the dialog closes, while the checkboxes still
						// exist. okCallBack is called without a null check, so it must be
						// supplied.
						_okCallback.invoke(_getResult());
						_dialog.close(null);
        }}));
   
        // Building the controls does not count as a change. Only a later markDirty sets the flag.
        _changesPending=false;
	}
	
	/**
	 * Function that creates an object containing any of the approval state selections, the selected approval type, and whether changes are pending
	 * within the dialog.
	 * 
	 * @return the CheckBoxSelectionInfo containing an array of the current approval states, the current approval type and whether changes are pending 
	 */
	protected CheckBoxSelectionInfo _getResult(){
		// Toggling a checkbox does not set changesPending here. It is true only if markDirty was
		// called after the controls were built.
		CheckBoxSelectionInfo result = new CheckBoxSelectionInfo();
		result.changesPending = this._changesPending;
		result.selectedApprovalType = this._selectedType;
		result.selectedApprovalStates = _getSelectedApprovalStates();
		result.deletedApprovalState = _getDeletedApprovalStates();
		return result;
	}
	
	/**
	 * Function that creates an array of the approval states that were selected when the dialog
	 * opened and whose checkboxes are unchecked now
	 * 
	 * @return The previously selected approval states that are no longer checked
	 */
	protected ApprovalState[] _getDeletedApprovalStates(){
		final JSArray<String> selectedIds = new JSArray<String>();
		if ( _selectedApprovalStates != null ) {
			for ( ApprovalState state : _selectedApprovalStates ) {
				if ( state != null && state.getApprovalId() != null ){
					selectedIds.push(state.getApprovalId());
				}
			}
		}
		JSArray<ApprovalState> deletedStates = new JSArray<ApprovalState>();
		for(ApprovalStateCheckBox check:_checkBoxArray.toArray()){
			if(!check.isChecked() && selectedIds.indexOf(check.getAttribute().getApprovalId()) >= 0){
				deletedStates.push(check.getAttribute());
			}
		}
		
		return  (ApprovalState[]) deletedStates.toArray();
	}
	
	/**
	 * Function that creates an array of selected approval states from the checkbox array
	 * 
	 * @return The approval states that are currently checked in the check box list
	 */
	protected ApprovalState[] _getSelectedApprovalStates(){
		JSArray<ApprovalState> selectedStates = new JSArray<ApprovalState>();
		// States come back in the order their checkboxes were created, which is the order of the
		// supported states.
		for(ApprovalStateCheckBox check:_checkBoxArray.toArray()){
			if(check.isChecked()){
				selectedStates.push(check.getAttribute());
			}
		}
		
		return  (ApprovalState[]) selectedStates.toArray();
	}

    /**
	 * A function that displays an array of selectable approval states as checkboxes
	 */
	private void _addSupportedApprovalStates() {
    
        // Preselection matches on approval id, so selected states with no id cannot check
        // anything.
        final JSArray<String> selectedIds = new JSArray<String>();
        if ( _selectedApprovalStates != null ) {
            for ( ApprovalState state : _selectedApprovalStates ) {
                if ( state != null && state.getApprovalId() != null ){
                    selectedIds.push(state.getApprovalId());
                }
            }
        }
        
        final JSArray<DisplayCheckBoxItemWrapper> checkBoxItems = new JSArray<DisplayCheckBoxItemWrapper>();
        if ( _supportedApprovalStates != null ) {
            for ( ApprovalState state : _supportedApprovalStates ) {
                // A supported state needs both an id and a label to get a checkbox. Others are
                // silently left out.
                if ( state != null && state.getApprovalId() != null && state != null && state.getLabel() != null ){
                    DisplayCheckBoxItemWrapper displayItem = new DisplayCheckBoxItemWrapper();
                    displayItem.checked = false;
                    displayItem.checkBoxItem = state;
                    // Each matched id is removed so that it checks only one box. Example: selected
                    // [a] and supported [a, a] give a checked first box and an unchecked second.
                    // Selected ids with no supported match are dropped.
                    int index = selectedIds.indexOf( state.getApprovalId() );
                    if ( index >= 0 ) {
                        displayItem.checked = true;
                        selectedIds.splice( index, 1 );
                    }
                    checkBoxItems.push(displayItem);
                }
            }
        }
		
		for(DisplayCheckBoxItemWrapper item:checkBoxItems.toArray()){
			_addCheckBox(item);
		}
	}
	
    /**
	 * A function that maps an array of ApprovalTypes by their approval id
	 * @param types An array of the ApprovalTypes to be added to the dropdown menu
	 * @return A JSMap of the approval types keyed by approval id
	 */
	private JSMap<ApprovalType> initializeTypes(ApprovalType[] types) {
		// If two types share an approval id, the later one replaces the earlier. A null array
		// gives an empty map.
		JSMap<ApprovalType> typeMap = new JSMap<ApprovalType>();
		if(types!=null){
			for (ApprovalType type : types) {
				typeMap.put(type.getApprovalId(), type);
			}
			return typeMap;
		}
		return typeMap;
	}
	
    /**
	 * A function that creates a checkbox from its initial display information
	 * @param checkBoxItem An object containing the approval state and whether it is initially checked
	 */
	private void _addCheckBox(DisplayCheckBoxItemWrapper checkBoxItem){
		// Wrappers without a state are skipped, so every box in _checkBoxArray has a state for
		// getAttribute.
		if(checkBoxItem!=null && checkBoxItem.checkBoxItem!=null){
			ApprovalStateCheckBoxParameters params = new ApprovalStateCheckBoxParameters();

			ApprovalState attribute = checkBoxItem.checkBoxItem;
			params.label = attribute.getLabel();
			params.checked = checkBoxItem.checked;
			// The whole wrapper is stored so getAttribute can return the approval state behind the
			// box.
			params.attribute = checkBoxItem;
			
			ApprovalStateCheckBox check = new ApprovalStateCheckBox(params);
			dojo.addClass(check.domNode, "itemMargin");
			_checkBoxArray.push(check);
		
			dojo.place(check.domNode, _approvalStateListNode);
		}
	}
	
	/*
	 * Takes in an item wrapper containing an approval state and an initial checked value
	 */
	private static class DisplayCheckBoxItemWrapper{
		public boolean checked;
		public ApprovalState checkBoxItem;
	}
	
	/*
	 * The parameters to be passed into each approval CheckBox
	 */
	private static class ApprovalStateCheckBoxParameters extends CheckBox.CheckBoxParameters{
		public DisplayCheckBoxItemWrapper attribute;
	}
	
	/**
	 *
	 * Widget for creating a CheckBox from a CheckBox Parameter object with an added field
	 * of a DisplayCheckBoxItemWrapper
	 *
	 */
	private static class ApprovalStateCheckBox extends CheckBox {
		
		private DisplayCheckBoxItemWrapper _checkBoxItem;

		public ApprovalStateCheckBox(ApprovalStateCheckBoxParameters params) {
			super(params);
			_checkBoxItem = params.attribute;
		}
		
		public ApprovalState getAttribute(){
			return _checkBoxItem.checkBoxItem;
		}

	}

}
