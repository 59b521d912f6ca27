/*
 * Lets the user pick a work item type from a dropdown and tick checkbox items for that type, then
 * reports both choices. The constructor indexes the given types by id. _addControls fills the
 * dropdown, preselects the first option and loads that type's checkbox items before the base
 * controls are added. A later change of selection swaps the items through
 * _refreshSupportedAttributes, and _getResult reads the dropdown value back into a type.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;

public class TypeSelectionCheckBoxDialog extends CheckBoxSelectionDialog {

	// templates
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process",
			"ui/internal/operationbehavior/templates/TypeSelectionCheckBoxDialog.html"); // $NON-NLS-1$

	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	/**
	 * DDDP
	 */
	private HTMLSelectElement _typeDropdownNode;

	/**
	 * Types keyed by their id; each dropdown option's value is such an id, so the current
	 * selection is resolved through this map.
	 */
	private JSMap<WorkItemTypesConfiguration.Type> _supportedTypes;

	/**
	 * Checkbox items per type id, taken from the parameters; read on the first build and again on
	 * each dropdown change.
	 */
	private JSMap<CheckBoxItemWrapper[]> _attributesForTypes;

	public static class TypeSelectionCheckBoxInfo extends CheckBoxSelectionInfo {
		/**
		 * The type selected in the dropdown.
		 */
		public WorkItemTypesConfiguration.Type selectedType;

		public TypeSelectionCheckBoxInfo() {
			super();
		}
	}

	public static class TypeSelectionCheckBoxDialogParams extends
			CheckBoxSelectionDialogParams {
		public WorkItemTypesConfiguration.Type[] supportedTypes;
		public WorkItemTypesConfiguration.Type selectedType;
		public JSMap<CheckBoxItemWrapper[]> attributesForTypes;
	}

	public TypeSelectionCheckBoxDialog(TypeSelectionCheckBoxDialogParams params) {
		super(params);
		this._supportedTypes = initializeTypes(params.supportedTypes);
		this._attributesForTypes = params.attributesForTypes;
	}

	@Override
	protected void _addControls() {

		if (this._supportedTypes != null) {
			for (WorkItemTypesConfiguration.Type type : this._supportedTypes.values()) {
				// Add a type option 
				HTMLOptionElement option = dojo.<HTMLOptionElement> create(
						HTMLTags.OPTION, null);
				option.appendChild(dojo.doc.createTextNode(type.name));
				option.value = type.id;
				option.defaultSelected = false;
				
				this._typeDropdownNode.appendChild(option);
				
				// The handler reads the dropdown's current value rather than the loop variable, so
				// it looks up the items of whichever type the user picked.
				dojo.connect(this._typeDropdownNode,EventType.CHANGE,new IEventHandler<Event>(){
					public void handle(Event e){
						String selectedId = TypeSelectionCheckBoxDialog.this._typeDropdownNode.value;
						WorkItemTypesConfiguration.Type selectedType = TypeSelectionCheckBoxDialog.this._supportedTypes.get(selectedId);
						TypeSelectionCheckBoxDialog.this._refreshSupportedAttributes(null, TypeSelectionCheckBoxDialog.this._attributesForTypes.get(selectedType.id));
					}
				});
			}
			// Selecting index 0 before reading the value makes the first option the initial type.
			this._typeDropdownNode.selectedIndex = 0;
			

			String selectedId = _typeDropdownNode.value;
			// Assigned before the superclass call so the first type's items are in place when the
			// base controls are added.
			_supportedCheckBoxItems = this._attributesForTypes.get(selectedId);
		}
		super._addControls();

	}

	@Override
	protected CheckBoxSelectionInfo _getResult() {

		TypeSelectionCheckBoxInfo result = new TypeSelectionCheckBoxInfo();
		result.selectedAttributes = this._getSelectedAttributes();
		result.changesPending = _changesPending;
		String selectedId = _typeDropdownNode.value;
		// The type is looked up from the dropdown's current id, so the result follows the user's
		// last choice.
		result.selectedType = this._supportedTypes.get(selectedId);
		return result;
	}

	private JSMap<WorkItemTypesConfiguration.Type> initializeTypes(WorkItemTypesConfiguration.Type[] types) {
		JSMap<WorkItemTypesConfiguration.Type> _types = new JSMap<WorkItemTypesConfiguration.Type>();
		// A null array yields an empty map; if two types share an id, the later one replaces the
		// earlier.
		if (types != null) { 
			for(WorkItemTypesConfiguration.Type type: types){
				_types.put(type.id, type);
			}
			return _types;
		}
		return _types;
	}

}
