/*
 * Lets the user pick one work item type and a set of attributes inside an EditDialog. The
 * constructor indexes the given types by id. postCreate adds one option per type and creates an
 * AttributesSelectorWidget from the same params. A type change refills the selector with that
 * type's attributes from attributesForTypes and marks the dialog as changed, as does any selection
 * change in the selector. When the EditDialog calls invoke, the selected type, the selector's
 * attributes and the changed flag go to the OK callback.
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
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;

public class AddTypesAndAttributesDialog extends _Widget implements _Templated, EditDialog.IEditDialogCallback,
		AttributesSelectorWidget.ISelectionChangeHandler {
	/**
	 * types supplies the dropdown entries; attributesForTypes maps a type id to the attributes
	 * offered for that type.
	 */
	public static class AddTypesAndAttributesDialogParams extends EditAttributesDialog.EditAttributesDialogParams {
		public WorkItemTypesConfiguration.Type[] types;
		public JSMap<AttributeWrapper[]> attributesForTypes;
	}

	/**
	 * Extends the attribute result with the type chosen in the dropdown.
	 */
	public static class AddTypesAndAttributesInfo extends EditAttributesDialog.EditAttributesInfo {
		public WorkItemTypesConfiguration.Type selectedType;
	}

	public AddTypesAndAttributesDialog(final AddTypesAndAttributesDialogParams params) {
		super(params);
		_params = params;
		_title = params.title;
		_okCallback = params.okCallback;
		// Types are indexed by id so a dropdown value can be mapped back in the change handler and
		// in _getResult; a later type with the same id replaces an earlier one.
		this.initializeTypes(params.types);
		_attributesForTypes = params.attributesForTypes;
	}

	private void initializeTypes(WorkItemTypesConfiguration.Type[] types) {
		this._types = new JSMap<WorkItemTypesConfiguration.Type>();
		if (types != null) {
			for (WorkItemTypesConfiguration.Type type : types) {
				this._types.put(type.id, type);
			}
		}
	}

	/**
	 * Overrides _Widget's postCreate implementation.
	 * 
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		// No option is marked default here, so the select shows the first option added.
		if (this._types != null) {
			for (final WorkItemTypesConfiguration.Type type : (WorkItemTypesConfiguration.Type[]) this._types.values()) {
				HTMLOptionElement option = (HTMLOptionElement) dojo.create(HTMLTags.OPTION, null);
				option.appendChild(dojo.doc.createTextNode(type.name));
				option.value = type.id;
				option.defaultSelected = false;
				this._typeDropdownNode.appendChild(option);
				dojo.connect(this._typeDropdownNode, EventType.CHANGE, new IEventHandler<Event>() {
					public void handle(Event event) {
						String selectedId = _typeDropdownNode.value;
						WorkItemTypesConfiguration.Type selectedType = (WorkItemTypesConfiguration.Type) _types.get(selectedId);
						// Refills the selector with the attribute list stored for the chosen
						// type's id, passing null as the first argument.
						_attributesSelector.refreshSupportedAttributes(null,
								(AttributeWrapper[]) _attributesForTypes.get(selectedType.id));
						// A type change counts as a pending change, just like an attribute
						// selection.
						AddTypesAndAttributesDialog.this.selectionChanged();
					}

				});
			}
		}

		// Create and initialize the attributes selector.
		_attributesSelector = new AttributesSelectorWidget(_params);
		_attributesSelector.setSelectionChangeHandler(this);
		dojo.place(_attributesSelector.domNode, _attributesSelectorNode);
		// Reset after setup so that only user actions set the flag.
		this._changesPending = false;
	}

	/**
	 * Passing this widget as okCallBack makes the EditDialog call invoke when the user confirms.
	 */
	public void show() {
		EditDialog.EditDialogParams params = new EditDialog.EditDialogParams();
		params.contentDomNode = this.domNode;
		params.title = _title;
		params.okCallBack = this;
		this._editDialog = new EditDialog(params);
		this._editDialog.show();
	}

	/**
	 * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
	 */
	@Override
	public void destroy(boolean preserveDom) {
		// Tears down the wrapping dialog first, then the stored connections, and finally the
		// widget itself.
		if (this._editDialog != null) {
			this._editDialog.destroy(preserveDom);
		}
		ConnectHandle[] handles = (ConnectHandle[]) this._connectHandlers.toArray();
		for (ConnectHandle connectHandle : handles) {
			if (connectHandle != null) {
				dojo.disconnect(connectHandle);
			}
		}
		super.destroy(preserveDom);
	}

	/**
	 * The type comes from the dropdown's current value resolved through _types, and the attributes
	 * come from the selector at this moment.
	 */
	private AddTypesAndAttributesInfo _getResult() {
		AddTypesAndAttributesInfo result = new AddTypesAndAttributesInfo();
		result.changesPending = this._changesPending;
		result.selectedAttributes = this._attributesSelector.getSelectedAttributes();
		String selectedId = this._typeDropdownNode.value;
		result.selectedType = (WorkItemTypesConfiguration.Type) this._types.get(selectedId);
		return result;
	}

	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process",
			"ui/internal/operationbehavior/templates/AddTypesAndAttributesDialog.html");

	// =============================================================================================
	/* Widget Template Data */
	// =============================================================================================
	// ---------------------------------------------------------------------------------------------
	/* Template UI Simple Elements */
	// ---------------------------------------------------------------------------------------------
	private HTMLElement _attributesSelectorNode;
	private HTMLSelectElement _typeDropdownNode;

	// ---------------------------------------------------------------------------------------------
	/* Widget Template Data - Non-template Variables */
	// ---------------------------------------------------------------------------------------------
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	private EditDialog _editDialog;
	private AttributesSelectorWidget _attributesSelector;
	private JSArray<ConnectHandle> _connectHandlers = new JSArray<ConnectHandle>();
	private JSMap<WorkItemTypesConfiguration.Type> _types;
	private JSMap<AttributeWrapper[]> _attributesForTypes;
	private String _title;
	private EditAttributesDialog.IEditAttributesDialogCallback _okCallback;
	private AddTypesAndAttributesDialogParams _params;
	private boolean _changesPending;

	/**
	 * @see com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AttributesSelectorWidget.ISelectionChangeHandler#selectionChanged()
	 */
	@Override
	public void selectionChanged() {
		// Mark the dialog as having pending changes.
		this._changesPending = true;
	}

	/**
	 * @see com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditDialog.IEditDialogCallback#invoke()
	 */
	@Override
	public void invoke() {
		// Without an OK callback, confirming produces no result.
		if (this._okCallback != null) {
			this._okCallback.invoke(this._getResult());
		}
	}
}
