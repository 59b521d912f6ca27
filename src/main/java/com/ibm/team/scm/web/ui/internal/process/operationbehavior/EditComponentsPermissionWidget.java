/*
 * Shows a project's process-area hierarchy as a tree and, for the selected area, a cached checkbox
 * list of that area's defined roles, plus one checkbox whose label offers delivery rights to
 * component owners. postCreate builds the message area, tree and owner checkbox, then asks
 * ScmClient for the hierarchy. The success callback builds a ProjectHierarchyPermissionTreeModel
 * whose items are keyed by slash-joined area names and seeded from the configured role map. Role
 * checkbox clicks and keys rewrite an item's roles, relabel it and report through the model to
 * _permissionChanged, which sets a flag and calls the outside handler.
 * getStreamComponentsPermission returns null until that flag is set, and otherwise a fresh wrapper
 * rebuilt from the model.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Tree;
import com.ibm.jdojo.jazz.ui.tree.AbstractItem;
import com.ibm.jdojo.jazz.ui.tree.IconItem;
import com.ibm.jdojo.jazz.ui.tree.IconItem.IconItemParameters;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckboxTree;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckboxTreeNode;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckboxTreeNode.CheckBoxTreeNodeState;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckboxTreeNode.CheckboxTreeItemParameters;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ScmClient;
import com.ibm.team.scm.web.ui.internal.process.ScmClient.ParmsGetProcessAreaRolesAndHierarchy;
import com.ibm.team.scm.web.ui.internal.process.ScmClient.ProcessAreaDTO;
import com.ibm.team.scm.web.ui.internal.process.ScmClient.ProcessRole;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper;

public class EditComponentsPermissionWidget extends _Widget implements _Templated {

	/**
	 * Constructor input copied into fields; permissionChangeHandler is called without a null check
	 * on every owner-checkbox click and role change.
	 */
	public static class EditComponentsPermissionWidgetParams extends _Widget._WidgetParameters {
		String projectAreaId;

		StreamComponentsPermissionWrapper configuredPermissions;

		IComponentsPermissionChangedHandler permissionChangeHandler;
	}

	/**
	 * Resolved relative to the com.ibm.team.scm.web module; the DOM-node fields below are never
	 * assigned in this class, and postCreate uses them as already set.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/EditComponentsPermissionWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$

	@SuppressWarnings("unused")
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	private HTMLElement _projectHierarchyContainer;

	private HTMLElement _rolesContainer;

	private HTMLElement _componentOwnerCheckBoxContainer;

	private HTMLElement _selectedProcessAreaName;

	private HTMLElement _messagesDiv;

	/**
	 * Role lists keyed by process area itemID, so each area's list is built once and reused on
	 * later selections with its checkbox states intact.
	 */
	private JSMap<CheckboxTree> _rolesCheckBoxMap = new JSMap<CheckboxTree>();

	private CheckBox _componentOwnerCheckBox;

	private Tree _projectAreaHierarchyTree;

	private MessageDisplayWidget _messageDisplayWidget;

	private String _projectAreaId;

	private StreamComponentsPermissionWrapper _configuredPermission;

	private ProjectHierarchyPermissionTreeModel _inputModel;

	/**
	 * Collects every dojo.connect this widget makes, including the per-role handlers added lazily
	 * in _updateRoles, so destroy can disconnect them all.
	 */
	private ConnectHandle[] _connectHandles = JSArrays.<ConnectHandle> create();

	/**
	 * Set to true by _permissionChanged and never reset; it alone decides whether
	 * getStreamComponentsPermission returns null.
	 */
	private boolean _hasPermissionChanged = false;

	private IComponentsPermissionChangedHandler _permissionChangedHandler;

	/**
	 * Lets a repeated selection of the same area (same itemID) return early instead of rebuilding
	 * the roles pane.
	 */
	private ProjectHierarchyPermissionItem _currentSelection;

	/**
	 * The list now attached to _rolesContainer; null until the first selection, which decides
	 * between appendChild and replaceChild.
	 */
	private CheckboxTree _currentRolesCheckboxList = null;

	public EditComponentsPermissionWidget(EditComponentsPermissionWidgetParams params) {
		super(params);
		_projectAreaId = params.projectAreaId;
		_configuredPermission = params.configuredPermissions;
		_permissionChangedHandler = params.permissionChangeHandler;
	}

	/**
	 * Order matters: the message widget is placed first so the progress text shows during the
	 * fetch, and the tree is connected before the fetch so the setSelection in the success
	 * callback reaches _handleProcessAreaSelectionChanged.
	 */
	@Override
	public void postCreate() {
		super.postCreate();

		_messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(_messageDisplayWidget.domNode, _messagesDiv);

		_messageDisplayWidget.showProgressMessage("Loading Project Area hierarchy..."); //$NON-NLS-1$

		_projectAreaHierarchyTree = new Tree();

		// The handler is named by string, so renaming _handleProcessAreaSelectionChanged silently
		// stops selection updates.
		JSArrays.push(_connectHandles, dojo.connect(_projectAreaHierarchyTree, "onSelectionChanged", this, //$NON-NLS-1$
				"_handleProcessAreaSelectionChanged")); //$NON-NLS-1$

		dojo.place(_projectAreaHierarchyTree.domNode, _projectHierarchyContainer);

		CheckBox.CheckBoxParameters params = new CheckBox.CheckBoxParameters();
		params.label = "For components that are owned by individuals, allow the component owner to deliver changes";

		// With no configured permission, params.checked is left unset and the checkbox takes its
		// default.
		if (_configuredPermission != null) {
			params.checked = _configuredPermission.allowDeliverAccessToOwner();
		}

		// Any click counts as a change whatever the resulting state; the state itself is read
		// later in getStreamComponentsPermission.
		params.onClickHandler = new AbstractFormWidget.IClickHandler() {
			@Override
			public boolean handleClick(MouseEvent event) {
				_permissionChanged();
				return false;
			}
		};

		_componentOwnerCheckBox = new CheckBox(params);

		dojo.place(_componentOwnerCheckBox.domNode, _componentOwnerCheckBoxContainer);

		// Started last because the callbacks use _messageDisplayWidget and
		// _projectAreaHierarchyTree, which must already exist.
		_fetchAndInitializeProjectAreaHierarchyTree();
	}

	/**
	 * Tree items are detached with _removeChildren before each tree is destroyed, then every
	 * recorded connection is disconnected before the base class destroy runs.
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (_rolesCheckBoxMap != null) {
			for (CheckboxTree rolesCheckBoxList : _rolesCheckBoxMap.values()) {
				_removeChildren(rolesCheckBoxList);
				rolesCheckBoxList.destroy(preserveDom);
				_rolesCheckBoxMap = null;
			}
		}

		if (_projectAreaHierarchyTree != null) {
			_removeChildren(_projectAreaHierarchyTree);
			_projectAreaHierarchyTree.destroy(preserveDom);
			_projectAreaHierarchyTree = null;
		}

		if (_componentOwnerCheckBox != null) {
			_componentOwnerCheckBox.destroy(preserveDom);
			_componentOwnerCheckBox = null;
		}

		for (ConnectHandle connectHandle : _connectHandles) {
			dojo.disconnect(connectHandle);
		}

		if (_messageDisplayWidget != null) {
			_messageDisplayWidget.destroy(preserveDom);
			_messageDisplayWidget = null;
		}

		super.destroy(preserveDom);
	}

	/**
	 * Returns null when nothing was changed; otherwise a new wrapper holding the owner checkbox
	 * state read now and a role map rebuilt from the model at call time.
	 */
	public StreamComponentsPermissionWrapper getStreamComponentsPermission() {

		StreamComponentsPermissionWrapper permissions = null;

		if (_hasPermissionChanged) {
			boolean allowDeliverAccessToOwner = _componentOwnerCheckBox.isChecked();

			JSMap<String[]> processAreaRoleMap = _configuredPermission != null ? _configuredPermission.getProcessAreaRoleMap() : new JSMap<String[]>();

			// The map taken from the model holds only areas with at least one role, e.g. {
			// "Proj/TeamA": ["dev"] }, keyed by the slash-joined path built in
			// _createProjectHierarchyTreeItem.
			processAreaRoleMap = _inputModel.getCurrentProcessAreaRoleMap();

			permissions = new StreamComponentsPermissionWrapper(allowDeliverAccessToOwner, processAreaRoleMap);
		}

		return permissions;
	}

	/**
	 * Reached both from the owner checkbox and, as the model's bound IModelChangeHandler, from
	 * every role update; it is only referenced by name, hence the unused warning.
	 */
	@SuppressWarnings("unused")
	private void _permissionChanged() {
		_hasPermissionChanged = true;
		_permissionChangedHandler.componentsPermissionChanged();
	}

	/**
	 * Both callbacks are looked up by method name through Functions.getFunction, so they run with
	 * this widget as their target.
	 */
	private void _fetchAndInitializeProjectAreaHierarchyTree() {

		ParmsGetProcessAreaRolesAndHierarchy projectAreaId = new ParmsGetProcessAreaRolesAndHierarchy();

		projectAreaId.itemID = _projectAreaId;
		// The service parameter is a string, not a boolean.
		projectAreaId.includeDetailsForChildren = "true"; //$NON-NLS-1$

		IServiceResponseCallback<ProcessAreaDTO> _onSuccess = (IServiceResponseCallback<ProcessAreaDTO>) Functions.getFunction(this,
				"_onProjectHierarchyFetchSuccess"); //$NON-NLS-1$

		IServiceResponseCallback<TeamRepositoryExceptionData> _onFailure = (IServiceResponseCallback<TeamRepositoryExceptionData>) Functions.getFunction(this,
				"_onFailure"); //$NON-NLS-1$

		ServiceResponseHandler<ProcessAreaDTO> projectHierarchyResponseHandler = new ServiceResponseHandler<ProcessAreaDTO>(_onSuccess, _onFailure);

		ScmClient.getProcessAreaRolesAndHierarchy(projectHierarchyResponseHandler, projectAreaId);

	}

	/**
	 * Hides the progress text, builds the model from the fetched hierarchy and the configured role
	 * map, then attaches, expands and selects the root so its roles appear at once.
	 */
	@SuppressWarnings("unused")
	private void _onProjectHierarchyFetchSuccess(ProcessAreaDTO projectHierarchy) {

		_messageDisplayWidget.hideProgressMessage();

		ProjectHierarchyPermissionTreeModelParams params = new ProjectHierarchyPermissionTreeModelParams();

		params.projectHierarchy = projectHierarchy;

		if (_configuredPermission != null) {
			params.processAreaRolesMap = _configuredPermission.getProcessAreaRoleMap();
		}

		params.modelChangeHandler = (IModelChangeHandler) Functions.getFunction(this, "_permissionChanged"); //$NON-NLS-1$

		_inputModel = new ProjectHierarchyPermissionTreeModel(params);

		AbstractItem rootItem = _inputModel.getRootElement();

		// The model never sets item.tree, so every item in the hierarchy is pointed at this
		// widget's tree before the root is added.
		_setTreeOnItemAndItsChildren(_inputModel.getRootElement());

		_projectAreaHierarchyTree.addChild(_inputModel.getRootElement(), 0);

		rootItem.setExpanded(true);

		// Selecting the root fires onSelectionChanged, which runs
		// _handleProcessAreaSelectionChanged and fills the roles pane.
		_projectAreaHierarchyTree.setSelection(rootItem);

	}

	/**
	 * Logs the error and shows its details in the message area in place of the hierarchy.
	 */
	@SuppressWarnings("unused")
	private void _onFailure(TeamRepositoryExceptionData error) {
		Console.error(error);
		// show detailed error message to user
		_messageDisplayWidget.showTeamRepositoryExceptionMessage(error);

	}

	/**
	 * Depth-first walk that sets the tree reference on the item and each descendant.
	 */
	private void _setTreeOnItemAndItsChildren(AbstractItem item) {
		item.tree = _projectAreaHierarchyTree;
		for (AbstractItem childEntry : item.getChildren()) {
			_setTreeOnItemAndItsChildren(childEntry);
		}
	}

	/**
	 * Only selection[0] is used, so the array must hold at least one item that is a
	 * ProjectHierarchyPermissionItem.
	 */
	private void _handleProcessAreaSelectionChanged(AbstractItem[] selection) {

		ProjectHierarchyPermissionItem processAreaModelEntry = (ProjectHierarchyPermissionItem) (selection[0]);

		// Areas are compared by itemID; reselecting the current area leaves the label and roles
		// pane untouched.
		if (_currentSelection != null) {
			if (_currentSelection.getProcessArea().itemID.equals(processAreaModelEntry.getProcessArea().itemID)) {
				return;
			}
		}

		// For an area named "Dev" the label is "Select roles for: Dev"; it goes in as a text node
		// and replaces all earlier content of the label element.
		String paLabel = JSStrings.substitute("Select roles for: ${0}", processAreaModelEntry.getProcessArea().name); //$NON-NLS-1$

		dojo.place(dojo.doc.createTextNode(paLabel), _selectedProcessAreaName, dojo.Position.only);

		_updateRoles(processAreaModelEntry);

		_currentSelection = processAreaModelEntry;
	}

	/**
	 * Builds the area's role list on first use, caches it, then swaps it into _rolesContainer in
	 * place of the previous list.
	 */
	private void _updateRoles(ProjectHierarchyPermissionItem processAreaModelEntry) {
		CheckboxTree rolesCheckBoxList = _rolesCheckBoxMap.get(processAreaModelEntry.getProcessArea().itemID);

		// A new list is built only when no cached one exists and the area has defined roles.
		if (rolesCheckBoxList == null) {
			if (processAreaModelEntry.getDefinedRoles() != null) {
				rolesCheckBoxList = new CheckboxTree();

				ProcessRole[] roles = processAreaModelEntry.getDefinedRoles();

				int count = 0;

				String[] configuredRoles = processAreaModelEntry.getConfiguredRoles();

				for (ProcessRole role : roles) {

					CheckboxTreeItemParameters params = new CheckboxTreeItemParameters();

					// Falls back to the role id when the name is null or empty, e.g. {id: "dev",
					// name: ""} gives the label "dev"; both are HTML-escaped.
					if (role.name != null && role.name != "") {//$NON-NLS-1$
						params.label = Html.escape(role.name);
					} else {
						params.label = Html.escape(role.id);
					}

					params.itemId = role.id;

					params.tag = role;

					// The item's configured roles were already filtered to defined roles in
					// _initializeConfiguredRoles, so a role starts checked only if its id is
					// there.
					if (configuredRoles != null) {
						if (JSArrays.indexOf(configuredRoles, role.id) != -1) {
							params.itemState = CheckBoxTreeNodeState.SELECTED;
						} else {
							params.itemState = CheckBoxTreeNodeState.UNSELECTED;
						}
					} else {
						params.itemState = CheckBoxTreeNodeState.UNSELECTED;
					}

					CheckboxTreeNode node = new CheckboxTreeNode(params);

					// Each handler holds the node and the area item, not the widget, so a click or
					// key changes that item's roles directly; both handles are kept for destroy.
					JSArrays.push(_connectHandles,
							dojo.connect(node.getCheckBoxNodeElement(), MouseEventType.CLICK, new CheckBoxMouseEventHandler(node, processAreaModelEntry)));

					JSArrays.push(_connectHandles, dojo.connect(node.getCheckBoxNodeContainer(), KeyboardEventType.KEY_DOWN, new CheckBoxKeyEventHandler(node, processAreaModelEntry)));

					rolesCheckBoxList.addChild(node, count++);

				}

				_rolesCheckBoxMap.put(processAreaModelEntry.getProcessArea().itemID, rolesCheckBoxList);

			}
		}

		// After the first display the new list replaces the old one, so the container always holds
		// a single list while the others stay cached.
		if (_currentRolesCheckboxList == null) {
			_rolesContainer.appendChild(rolesCheckBoxList.domNode);
		} else {
			_rolesContainer.replaceChild(rolesCheckBoxList.domNode, _currentRolesCheckboxList.domNode);
		}

		_currentRolesCheckboxList = rolesCheckBoxList;
	}

	/**
	 * Detaches every top-level child of the tree; a tree with null children is left as is.
	 */
	private void _removeChildren(Tree tree) {
		AbstractItem[] children = tree.getChildren();

		if (children != null) {
			// Work on a copy, removing a child changes the tree's own children array.
			AbstractItem[] clonedChildren = JSArrays.<AbstractItem> create();

			for (AbstractItem childNode : children) {
				JSArrays.push(clonedChildren, childNode);
			}

			for (AbstractItem clonedChild : clonedChildren) {
				tree.removeChild(clonedChild, false);
			}
		}
	}

	/**
	 * Shared logic for mouse and key handlers: reads the node's current state and brings the
	 * item's role array in line with it. With roles ["dev"] and "lead" selected the array becomes
	 * ["dev", "lead"]; unselecting "lead" gives ["dev"].
	 */
	public static class CheckBoxSelectionHandler extends DojoObject {

		private CheckboxTreeNode _node;

		private ProjectHierarchyPermissionItem _processAreaModelEntry;

		public CheckBoxSelectionHandler(CheckboxTreeNode node, ProjectHierarchyPermissionItem processAreaModelEntry) {
			this._processAreaModelEntry = processAreaModelEntry;
			this._node = node;
		}

		protected void handleRoleSelectionChanged() {
			String[] configuredRoles = _processAreaModelEntry.getConfiguredRoles();

			// A null role array is replaced by a new empty one so the push below has an array to
			// work on.
			if (configuredRoles == null) {
				configuredRoles = JSArrays.<String> create();
			}

			String roleId = ((ProcessRole) _node.getTagObject()).id;

			// The role's id comes from the ProcessRole stored as the node's tag in _updateRoles.
			if (JSArrays.indexOf(configuredRoles, roleId) != -1 && _node.getItemState() == CheckBoxTreeNodeState.UNSELECTED) {
				// Remove the role if already existing and is now unselected.
				int index = JSArrays.indexOf(configuredRoles, roleId);
				JSArrays.splice(configuredRoles, index, 1);
			} else if (_node.getItemState() == CheckBoxTreeNodeState.SELECTED) {
				// Add Role to Config if selected.
				JSArrays.push(configuredRoles, roleId);
			}

			// Called even when neither branch changed the array; this relabels the tree item and
			// notifies the model, which marks the widget as changed.
			_processAreaModelEntry.updateConfiguredRoles(configuredRoles);
		}
	}

	public static class CheckBoxKeyEventHandler extends CheckBoxSelectionHandler implements IEventHandler<KeyboardEvent> {

		public CheckBoxKeyEventHandler(CheckboxTreeNode node, ProjectHierarchyPermissionItem processAreaModelEntry) {
			super(node, processAreaModelEntry);
		}

		@Override
		public void handle(KeyboardEvent event) {
			// Only key code 32 updates the roles; all other keys are ignored.
			if (event.keyCode == 32) {
				handleRoleSelectionChanged();
			}
		}
	}

	public static class CheckBoxMouseEventHandler extends CheckBoxSelectionHandler implements IEventHandler<MouseEvent> {

		public CheckBoxMouseEventHandler(CheckboxTreeNode node, ProjectHierarchyPermissionItem processAreaModelEntry) {
			super(node, processAreaModelEntry);
		}

		@Override
		public void handle(MouseEvent event) {
			// Every click on the checkbox element re-evaluates the node's state.
			handleRoleSelectionChanged();
		}
	}

	/**
	 * Builds the whole item tree from the fetched DTO once, in the constructor, and later turns
	 * the items' roles back into a path-keyed map.
	 */
	public static class ProjectHierarchyPermissionTreeModel extends DojoObject {
		private ProcessAreaDTO _projectArea;

		private JSMap<String[]> _processAreaRoleMap;

		private ProjectHierarchyPermissionItem _rootElement;

		private IModelChangeHandler _modelChangeHandler;

		public ProjectHierarchyPermissionTreeModel(ProjectHierarchyPermissionTreeModelParams params) {
			this._projectArea = params.projectHierarchy;
			this._processAreaRoleMap = params.processAreaRolesMap;
			this._modelChangeHandler = params.modelChangeHandler;
			// A null map becomes an empty one, so lookups in _createProjectHierarchyTreeItem never
			// see null.
			if (_processAreaRoleMap == null) {
				_processAreaRoleMap = new JSMap<String[]>();
			}
			_initializeModelEntries();
		}

		public ProjectHierarchyPermissionItem getRootElement() {
			return _rootElement;
		}

		/**
		 * A fresh map is built on each call by walking from the root, so it always reflects the
		 * items' current roles.
		 */
		public JSMap<String[]> getCurrentProcessAreaRoleMap() {
			JSMap<String[]> processAreaRoleMap = new JSMap<String[]>();

			recursivelyUpdateProcessAreaRoleMap(_rootElement, processAreaRoleMap);

			return processAreaRoleMap;
		}

		public void notifyModelChanged() {
			_modelChangeHandler.modelChanged();
		}

		/**
		 * Depth-first; the cast holds because _addChildren attaches only
		 * ProjectHierarchyPermissionItem children.
		 */
		private void recursivelyUpdateProcessAreaRoleMap(ProjectHierarchyPermissionItem modelEntry, JSMap<String[]> processAreaRoleMap) {
			String[] configuredRoles = modelEntry.getConfiguredRoles();

			if (configuredRoles != null && configuredRoles.length > 0) {
				processAreaRoleMap.put(modelEntry.getProcessAreaPath(), configuredRoles);
			}

			AbstractItem[] children = modelEntry.getChildren();

			if (children == null || children.length <= 0) {
				return;
			}

			for (AbstractItem childEntry : children) {
				recursivelyUpdateProcessAreaRoleMap((ProjectHierarchyPermissionItem) (childEntry), processAreaRoleMap);
			}
		}

		/**
		 * The root has no parent, so its path is just the project area's name.
		 */
		private void _initializeModelEntries() {

			_rootElement = _createProjectHierarchyTreeItem(_projectArea, null, true, "projectAreaImage"); //$NON-NLS-1$

			_addChildren(_rootElement, _projectArea.children);

		}

		/**
		 * Each child's own subtree is built before the child is attached to its parent.
		 */
		private void _addChildren(ProjectHierarchyPermissionItem parentTeamAreaEntry, ProcessAreaDTO[] childTeamAreas) {
			if (childTeamAreas == null || childTeamAreas.length == 0) {
				return;
			}

			int childIndex = 0;

			for (ProcessAreaDTO childTeamArea : childTeamAreas) {

				// Null entries are skipped without using an index, so for [A, null, B] A goes to
				// position 0 and B to 1.
				if (childTeamArea == null) {
					continue;
				}

				ProjectHierarchyPermissionItem childTeamAreaEntry = _createProjectHierarchyTreeItem(childTeamArea, parentTeamAreaEntry, false, "teamAreaImage"); //$NON-NLS-1$

				_addChildren(childTeamAreaEntry, childTeamArea.children);

				parentTeamAreaEntry.addChild(childTeamAreaEntry, childIndex++);

			}
		}

		/**
		 * Builds one item, seeding its roles from the configured map by path.
		 */
		private ProjectHierarchyPermissionItem _createProjectHierarchyTreeItem(ProcessAreaDTO processArea, ProjectHierarchyPermissionItem parentProcessArea,
				boolean isProjectArea, String iconClass) {
			ProjectHierarchyPermissionModelEntryParams params = new ProjectHierarchyPermissionModelEntryParams();

			params.processArea = processArea;

			if (parentProcessArea != null) {
				// The path is the parent's path plus "/" plus the name, e.g. project "P", team "T"
				// and subteam "U" give "P/T/U".
				params.processAreaPath = JSStrings.substitute("${0}/${1}", new String[] { parentProcessArea.getProcessAreaPath(), processArea.name }); //$NON-NLS-1$
			} else {
				params.processAreaPath = processArea.name;
			}

			// The lookup uses the name path, not the itemID, so renaming an area changes its key.
			params.configuredRoles = _processAreaRoleMap.get(params.processAreaPath);

			params.isProjectArea = isProjectArea;

			params.model = this;

			params.iconClass = iconClass;

			ProjectHierarchyPermissionItem projectHierarchyTreeItem = new ProjectHierarchyPermissionItem(params);

			return projectHierarchyTreeItem;
		}
	}

	public static class ProjectHierarchyPermissionTreeModelParams {
		/**
		 * The project area hierarchy to populate the tree with.
		 */
		public ProcessAreaDTO projectHierarchy;

		/**
		 * Map containing list of roles currently configured against particular process areas.
		 */
		public JSMap<String[]> processAreaRolesMap;

		public IModelChangeHandler modelChangeHandler;
	}

	public interface IModelChangeHandler extends IJSFunction {
		public void modelChanged();
	}

	/**
	 * Tree item for one process area carrying its path, configured role ids and owning model; its
	 * label lists those roles.
	 */
	public static class ProjectHierarchyPermissionItem extends IconItem {

		private ProcessAreaDTO _processArea;

		private String _processAreaPath;

		private String[] _configuredRoles;

		private ProjectHierarchyPermissionTreeModel _model;

		/**
		 * Roles are set before the label because _getDisplayString reads them; _model is set last,
		 * so construction never sends a change notice.
		 */
		public ProjectHierarchyPermissionItem(ProjectHierarchyPermissionModelEntryParams params) {
			super(params);
			this._processArea = params.processArea;
			this._processAreaPath = params.processAreaPath;
			this._initializeConfiguredRoles(params.configuredRoles);
			// Update the overridden label attribute.
			// This is to allow roles roles to be added to the hierarchy tree.
			label = this._getDisplayString();

			this._model = params.model;
		}

		/**
		 * Keeps only configured ids that are still defined roles of the area, in defined-role
		 * order. With defined [dev, lead] and configured [lead, old] the result is [lead].
		 */
		private void _initializeConfiguredRoles(String[] currentConfiguredRoles) {

			_configuredRoles = JSArrays.<String> create();

			// We need to validate whether the roles are valid,
			// i.e. Roles still exist in process definition.

			if (_processArea.roles == null || currentConfiguredRoles == null || currentConfiguredRoles.length <= 0) {
				return;
			}

			// A fresh array is created first, so after construction getConfiguredRoles is never
			// null, even when this loop is skipped.
			for (ProcessRole processRole : _processArea.roles) {
				if (JSArrays.indexOf(currentConfiguredRoles, processRole.id) != -1) {
					// Add the role.
					JSArrays.push(_configuredRoles, processRole.id);
				}
			}
		}

		public String getProcessAreaPath() {
			return _processAreaPath;
		}

		public ProcessRole[] getDefinedRoles() {
			return _processArea.roles;
		}

		public String[] getConfiguredRoles() {
			return _configuredRoles;
		}

		/**
		 * Takes the given array as the item's own, rebuilds the label, calls update(), then
		 * notifies the model so the widget learns of the change.
		 */
		public void updateConfiguredRoles(String[] configuredRoles) {
			this._configuredRoles = configuredRoles;
			// Update the overridden label attribute.
			// This is to allow roles roles to be added to the hierarchy tree.
			label = this._getDisplayString();
			this.update();
			_model.notifyModelChanged();
		}

		public ProcessAreaDTO getProcessArea() {
			return _processArea;
		}

		/**
		 * With name "Team" and roles [dev, lead] the result is "Team  [dev, lead]" with two
		 * spaces; with no roles it is the bare name. Either way it is HTML-escaped.
		 */
		private String _getDisplayString() {
			String displayString = _processArea.name;

			if (_configuredRoles != null && _configuredRoles.length > 0) {
				displayString = JSStrings.substitute("${0}  [${1}]", new String[] { _processArea.name, JSArrays.join(_configuredRoles, ", ") }); //$NON-NLS-1$
			}

			return Html.escape(displayString);
		}
	}

	public static class ProjectHierarchyPermissionModelEntryParams extends IconItemParameters {

		public ProcessAreaDTO processArea;

		public String processAreaPath;

		public String[] configuredRoles;

		public boolean isProjectArea;

		public ProjectHierarchyPermissionTreeModel model;
	}

	/**
	 * Called by _permissionChanged on each change to the owner checkbox or a role.
	 */
	public interface IComponentsPermissionChangedHandler extends IJSFunction {

		void componentsPermissionChanged();
	}

	public interface IProcessAreaSelectionChangedHandler extends IJSFunction {

		void processAreaChanged(ProjectHierarchyPermissionItem processArea, IViewEntry<? extends IMappable> selectedEntry);
	}

}
