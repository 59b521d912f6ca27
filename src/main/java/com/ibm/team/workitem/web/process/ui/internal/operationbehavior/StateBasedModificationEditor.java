package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckboxTree;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckboxTreeNode;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;

/**
 * Editor for an operation behavior that shows a checkbox tree of work item types, their states and
 * each state's resolutions, plus an "Allow workflow actions" option. The content it reads and
 * writes is the JSON form of PreventEditingOperationData.
 */
public class StateBasedModificationEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {
	// templates
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process",
			"ui/internal/operationbehavior/templates/StateBasedModificationEditor.html"); // $NON-NLS-1$

	//
	// Messages
	//
	@InitializeInPrototype
	protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	//
	// UI Widgets
	//
	/**
	 * DDDP
	 */
	private HTMLElement _treeNode;

	/**
	 * DDDP
	 */
	private HTMLElement _checkBoxItem;

	/**
	 * DDDP
	 */
	private HTMLAnchorElement _selectAllAnchor;

	/**
	 * DDDP
	 */
	private HTMLAnchorElement _deselectAllAnchor;
	
	private CheckboxTree _tree;
	private CheckBox _allowActionsOption;

	private String _content;

	/**
	 * Tracks pending changes due to user's edits. Gets set by
	 * _widgetContentChanged(...).
	 */
	private boolean _changesPending = false;
	private boolean _isDestroyed;
	/**
	 * Holds the handles for the anchor handlers and for every tree node's handlers made in
	 * _getTreeNode, so that destroy() can disconnect all of them.
	 */
	private ConnectHandle[] _connectionHandlers = JSArrays.<ConnectHandle> create();

	public StateBasedModificationEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// The type model is fetched asynchronously, so _onReceivingSuccess checks this flag to
		// avoid filling a tree that has already been destroyed.
		_isDestroyed = false;
		_tree = new CheckboxTree();
		dojo.place(_tree.domNode, _treeNode);

		// anchor tags without an HREF attribute are not focusable, so make
		// them reachable by keyboard here
		_selectAllAnchor.tabIndex = 0;
		_deselectAllAnchor.tabIndex = 0;

		JSArrays.push(_connectionHandlers, dojo.connect(this._selectAllAnchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				StateBasedModificationEditor.this._tree.selectAll();
				_widgetContentChanged(true);
			}
		}), dojo.connect(this._selectAllAnchor, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent e) {
				// space key
				if (32 == e.keyCode) {
					StateBasedModificationEditor.this._tree.selectAll();
					_widgetContentChanged(true);
					dojo.stopEvent(e);
				}
			}
		}), dojo.connect(this._deselectAllAnchor, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent e) {
				StateBasedModificationEditor.this._tree.deselectAll();
				_widgetContentChanged(true);
			}
		}), dojo.connect(this._deselectAllAnchor, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent e) {
				// space key
				if (32 == e.keyCode) {
					StateBasedModificationEditor.this._tree.deselectAll();
					_widgetContentChanged(true);
					dojo.stopEvent(e);
				}
			}
		}));

		final CheckBox.CheckBoxParameters allowActionsParams = new CheckBox.CheckBoxParameters();
		allowActionsParams.label = "Allow workflow actions";
		allowActionsParams.onClickHandler = new AbstractFormWidget.IClickHandler() {
			public boolean handleClick(MouseEvent event) {
				_widgetContentChanged(true);
				return false;
			}
		};
		this._allowActionsOption = new CheckBox(allowActionsParams);
		this._checkBoxItem.appendChild(this._allowActionsOption.domNode);
	}

	/**
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#initialize
	 *      (java.lang.String, java.lang.String)
	 */
	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		this._content = content;
		ProcessInfo procInfo = this.getProcessInformation();
		// The handlers are looked up by method name, so renaming _onReceivingSuccess or
		// _onReceivingError breaks the fetch callbacks without a compile error.
		Promise.IDeferredHandler<WorkItemTypesModel> onSuccess = Functions.getFunction(this, "_onReceivingSuccess"); //$NON-NLS-N$);
		Promise.IDeferredHandler<JSError> onFailure = Functions.getFunction(this, "_onReceivingError"); //$NON-NLS-N$);
		Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore.fetchConfigurationData(procInfo);
		result.then(onSuccess, onFailure);

		// Loading saved content is not a user edit, so the pending flag starts out false.
		_changesPending = false;
	}

	/**
	 * Serializes the selected tree items and the allow-actions option to JSON.
	 */
	public String getContent() {
		CheckboxTreeNode[] selectedNodes = this._tree.getSelectedElements();
		PreventEditingOperationData saveData = new PreventEditingOperationData();
		saveData.options = new Options();
		saveData.checks = new Checks();
		// There is one entry per selected node, and each node's tag is the Check built for it in
		// _onReceivingSuccess.
		saveData.checks.check = new Check[selectedNodes.length];
		
		// allowActions is stored as the string "true" or "false", not as a boolean.
		if (_allowActionsOption.isChecked()) {
			saveData.options.allowActions = "true"; //$NON-NLS-1$
		} else {
			saveData.options.allowActions = "false"; //$NON-NLS-1$
		}
		
		for (int i = 0; i < selectedNodes.length; i++) {
			saveData.checks.check[i] = (Check)selectedNodes[i].getTagObject();
		}

		String returnString = dojo.toJson(saveData, false);
		// Reading the content counts as saving it, so pending changes are cleared and the host is
		// notified.
		_widgetContentChanged(false);		
		return returnString;
	}

	/**
	 * Returns true if the editor contains unsaved changes, false otherwise.
	 */
	protected boolean changesPending() {
		return this._changesPending;
	}
	
	/**
	 * Return true if the contents of the editor are currently valid and may be
	 * saved, or false if the contents of the editor are invalid and must be
	 * corrected by the user before the operation behavior may be saved.
	 */
	public boolean canSave() {
		// No content is ever rejected, which is why validate() always returns null.
		return true;
	}

	/**
	 * Validates the current content of the content editor. If the editor
	 * contains invalid changes, will present one or more messages to the user
	 * describing the error. All pending errors messages will be displayed to
	 * the user in a dialog, which will be titled with the returned
	 * validationTitle.
	 * 
	 * @return a message to display upon user's attempting to save the operation
	 *         behavior (only called if canSave() has returned false). If the
	 *         entire content is valid, or if there are no validation messages
	 *         due to invalid operation behavior state - - returns null.
	 */
	public String validate() {
		return null;
	}

	/**
	 * Cleans up any resources allocated by this editor.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		// The flag is set first so that a fetch result arriving during or after teardown is
		// ignored.
		this._isDestroyed = true;
		disconnectHandlers();
		_tree.destroy(preserveDom);
		_allowActionsOption.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	private void disconnectHandlers() {
		if (this._connectionHandlers != null && _connectionHandlers.length > 0) {
			for (ConnectHandle handle : _connectionHandlers) {
				this.disconnect(handle);
			}
		}
	}

	private WorkItemTypesModel _onReceivingSuccess(WorkItemTypesModel typesModel) {
		// The model is returned unchanged so the promise chain still gets its value.
		if (this._isDestroyed) {
			return typesModel;
		}

		int typeCount = 0;
		for (WorkItemTypesConfiguration.Type workItemType : typesModel.getAllTypes()) {
			// Types with no id, or ones the model cannot resolve to a wrapper, get no node.
			if (workItemType != null && workItemType.id != null && typesModel.getWorkItemType(workItemType.id) != null) {
				WorkItemTypesModel.WorkItemTypeWrapper workItemTypeWrapper = typesModel.getWorkItemType(workItemType.id);
				
				//Create type node
				Check check = new Check();
				check.type = workItemType.id;
				CheckboxTreeNode typeNode = _getTreeNode(_getIdforCheckObject(check), workItemType.name, workItemTypeWrapper.getIconUrl(), check);
				// The index only advances for types actually added, so child positions stay
				// contiguous.
				this._tree.addChild(typeNode, typeCount++);
				
				//Create all the state nodes
				int childCount = 0;
				Workflow.State[] statesForType = workItemTypeWrapper.getStatesForType();
				if(statesForType != null && statesForType.length > 0){
					for(Workflow.State state : statesForType){
						if(state != null && state.id != null){
							Check stateObject = new Check();
							stateObject.type = workItemType.id;
							stateObject.state = state.id;
							CheckboxTreeNode stateNode = _getTreeNode(_getIdforCheckObject(stateObject), state.name,
									workItemTypeWrapper.getIconUrlForState(state.id), stateObject);
							typeNode.addChild(stateNode, childCount++);
							
							//Create all the resolution nodes
							Workflow.Resolution[] resolutionsForState = workItemTypeWrapper.getResolutionsForState(state.id);
							if(resolutionsForState != null && resolutionsForState.length > 0){
								int resolutionCount = 0;
								for(Workflow.Resolution resolution : resolutionsForState){
									if(resolution != null && resolution.id != null){
										Check resolutionObject = new Check();
										resolutionObject.type = workItemType.id;
										resolutionObject.state = state.id;
										resolutionObject.resolution = resolution.id;
										CheckboxTreeNode resolutionNode = _getTreeNode(_getIdforCheckObject(resolutionObject), resolution.name,
												workItemTypeWrapper.getIconUrlForResolution(resolution.id), resolutionObject);
										stateNode.addChild(resolutionNode, resolutionCount++);
									}
								}								
							}
							
						}
					}
				}
			}
		}

		// Saved selections are applied only after all nodes exist, because they are found by item
		// id.
		_initializeTreewithOperationData();
		return typesModel;
	}

	private void _initializeTreewithOperationData() {
		// With no saved content, nothing is selected and workflow actions are disallowed.
		if (this._content == null) {
			_allowActionsOption.setChecked(false);
		} else {
			PreventEditingOperationData operationData = (PreventEditingOperationData) dojo.fromJson(_content);
				if (operationData != null && operationData.checks != null && operationData.checks.check != null) {
					for (Check checkItem : operationData.checks.check) {
						CheckboxTreeNode item = (CheckboxTreeNode) this._tree.getItem(this._getIdforCheckObject(checkItem));
						// A saved check whose id no longer matches a node is silently dropped.
						if (item != null)
							item.initializeNodeStateInTree(CheckboxTreeNode.CheckBoxTreeNodeState.SELECTED);
					}
				}
	
				if (operationData != null && operationData.options != null
						&& operationData.options.allowActions != null) {
					// Only the exact string "true" enables the option. Any other value leaves it
					// unchecked.
					_allowActionsOption.setChecked(operationData.options.allowActions == "true");
				} else {
					_allowActionsOption.setChecked(false);
				}
		}
	}

	/**
	 * Notifies the host that the UI content has changed.
	 */
	private void _widgetContentChanged(boolean isChanged) {
		this._changesPending = isChanged;
		this.notifyContentChanged();
	}

	private CheckboxTreeNode _getTreeNode(String itemId, String name, String iconUrl, Check tagObject) {
		CheckboxTreeNode.CheckboxTreeItemParameters checkBoxParams = new CheckboxTreeNode.CheckboxTreeItemParameters();
		checkBoxParams.itemId = itemId;
		// The name is escaped so that it is shown as text in the label.
		checkBoxParams.label = Html.escape(name);
		checkBoxParams.iconUrl = iconUrl;
		checkBoxParams.tag = tagObject;
		checkBoxParams.itemState = CheckboxTreeNode.CheckBoxTreeNodeState.UNSELECTED;
		final CheckboxTreeNode node = new CheckboxTreeNode(checkBoxParams);

		// Any click or space key on a node's checkbox marks the editor as changed. These handles
		// go into the shared array so that destroy() disconnects them.
		JSArrays.push(this._connectionHandlers, dojo.connect(node.getCheckBoxNodeElement(), MouseEventType.CLICK,
				new IEventHandler<MouseEvent>() {
					public void handle(MouseEvent e) {
						_widgetContentChanged(true);
					}
				}), dojo.connect(node.getCheckBoxNodeContainer(), KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent e) {
				// space key
				if (32 == e.keyCode) {
					_widgetContentChanged(true);
				}
			}
		}));
		return node;
	}

	/**
	 * Builds the tree item id by concatenating the type, state and resolution
	 * ids of the given check.
	 */
	private String _getIdforCheckObject(Check check) {
		// Ids are joined without a separator. For example, type "typeA", state "open" and
		// resolution "fixed" give "typeAopenfixed", and a type-only check gives "typeA".
		String returnString = check.type;
		if (check.state != null) {
			returnString = returnString + check.state;
		}

		if (check.resolution != null) {
			returnString = returnString + check.resolution;
		}
		return returnString;
	}

	@SuppressWarnings("unused")
	private void _onTreeNodeStateChange() {
		_widgetContentChanged(true);
	}

	/**
	 * Reached only through the name lookup in initialize(). It logs the error and passes it on
	 * unchanged.
	 */
	@SuppressWarnings("unused")
	private JSError _onReceivingError(JSError error) {
		Console.error(String.valueOf(error));
		return error;
	}

	private static class Check {
		public String type;
		public String state;
		public String resolution;

		public Check() {
		}
	}

	private static class Checks {
		public Check[] check;

		public Checks() {
		}
	}

	private static class Options {
		/**
		 * "true" or "false", whether workflow actions are allowed
		 */
		public String allowActions;

		public Options() {

		}
	}

	/**
	 * Serializes as
	 * {"checks":{"check":[{"type":..,"state":..,"resolution":..}]},"options":{"allowActions":"true"|"false"}}.
	 * A check for a state has no resolution, and a check for a type has neither a state nor a
	 * resolution.
	 */
	private static class PreventEditingOperationData {
		public Checks checks;
		public Options options;

		public PreventEditingOperationData() {
			checks = new Checks();
			options = new Options();
		}
	}
}
