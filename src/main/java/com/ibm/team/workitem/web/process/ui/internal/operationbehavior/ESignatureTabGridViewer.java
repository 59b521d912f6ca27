/*
 * Backs two e-signature grids: one lists work item types with the approvals that need a signature,
 * the other lists types with the workflow actions that need one. A tab model is built from stored
 * precondition data. It turns each type's prefixed property ids back into row entries and holds
 * those rows plus, per type, the checkbox choices an edit dialog may offer. A transformer copies
 * the model's rows into a flat view model with Type, attribute and toolbar columns. A gadget
 * factory then turns each cell into a label or a toolbar with edit and delete actions. Edits run
 * through the model's updateEntry and markDirty, which record the change and notify the supplied
 * handler; each row can turn itself back into precondition data with the same prefixes the models
 * strip on load.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Unit;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals.ApprovalType;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration.Type;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel.WorkItemTypeWrapper;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow.Action;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.CheckBoxSelectionDialog.CheckBoxItemWrapper;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.CheckBoxSelectionDialog.CheckBoxSelectionDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.Property;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.WorkItemType;

import java.util.List;

/**
 * 
 *         Contains all the required classes dealing with grid view in the
 *         E-Signature Tab. Contains the tab specific implementations and transformers
 *
 */

public class ESignatureTabGridViewer extends DojoObject {

	/**
	 * Put before an approval id in a precondition property id. Loading keeps only ids that start
	 * with it, so a property "approvals/qa" maps back to the approval type keyed "qa".
	 */
	public static final String APPROVALS_PREFIX = "approvals/";
	/**
	 * Same role for workflow actions. The id is "workflow/" plus the action id, and the prefix is
	 * stripped again on load before the action is looked up under the row's own type id.
	 */
	public static final String WORKFLOW_PREFIX = "workflow/";

	/**
	 * 
	 * Columns for a absract grid viewer
	 *
	 */
	public static enum ESignatureTabColumns implements IMappable {
		/**
		 * Each constant is both a column identifier (its name) and the property descriptor that
		 * the gadget factories switch on. WorkFlow and ACTIONS share the header text but are kept
		 * apart by identifier.
		 */
		Type("Type"), //$NON-NLS-1$
		Approval("Approval Type"), //$NON-NLS-1$
		WorkFlow("Actions"), //$NON-NLS-1$
		ACTIONS("Actions");   //$NON-NLS-1$

		private final String _label;

		private ESignatureTabColumns(String label) {
			_label = label;
		}

		/** 
		 * @see com.ibm.jdojo.util.IMappable#getIdentifier()
		 *
		 */
		public String getIdentifier() {
			// Returns the constant name, not the label, so two columns with the same label still
			// get distinct ids.
			return name();
		}

		public String getLabel() {
			return _label;
		}
	}

	/**
	 * Class for grid view element entries.
	 *
	 */
	public static abstract class ESignatureRowEntry extends DojoObject implements IMappable {
		/**
		 * Icon URL shown beside the type label in the Type column.
		 */
		protected String _iconUrl;
		/**
		 * The work item type this row is for. Its id doubles as the row identifier, which
		 * getSupportedTypes and the checkbox lookups key on.
		 */
		protected WorkItemTypesConfiguration.Type _type;

		/**
		 * Parameter bag read once by the constructor; subclasses add their attribute arrays to it.
		 */
		public static abstract class ESignatureRowEntryParams extends DojoObject {
			public WorkItemTypesConfiguration.Type type;
			public String iconUrl;
		};

		public ESignatureRowEntry(ESignatureRowEntryParams params) {
			_type = params.type;
			_iconUrl = params.iconUrl;
		}

		public String getIdentifier() {
			// Reads _type.id directly, so a row must be built with a type before it is placed in a
			// model or grid.
			return _type.id;
		}

		public String getTypeLabel() {
			return _type.name;
		}

		public WorkItemTypesConfiguration.Type getType() {
			return _type;
		}

		public String getTypeIconUrl() {
			return _iconUrl;
		}

		//Each Implementing class should implement the following two methods.
		protected abstract PreConditionOperationData.WorkItemType getPreconditionProperties();

		/**
		 * Comma-joined display text of the row's selected attributes, shown in the second grid
		 * column.
		 */
		protected abstract String getPropertyString();

	}

	/**
	 *
	 * Row entry for the approval tab
	 *
	 */
	public static class ESignatureApprovalRowEntry extends ESignatureRowEntry {

		/**
		 * Approval types selected for this row. It may be null, and both conversion methods treat
		 * null as no approvals.
		 */
		private WorkItemApprovals.ApprovalType[] _approvalTypes;

		public static class ESignatureApprovalRowEntryParams extends ESignatureRowEntry.ESignatureRowEntryParams {
			public WorkItemApprovals.ApprovalType[] approvalTypes;
		}

		public ESignatureApprovalRowEntry(ESignatureApprovalRowEntryParams params) {
			super(params);
			_approvalTypes = params.approvalTypes;
		}

		@Override
		protected PreConditionOperationData.WorkItemType getPreconditionProperties() {
			// Builds the stored form of the row: the type id plus one property per approval, each
			// id being APPROVALS_PREFIX plus the approval id, so approval "qa" gives
			// "approvals/qa". With no approvals the property array is empty, not null.
			PreConditionOperationData.WorkItemType properties = new PreConditionOperationData.WorkItemType();
			properties.property = JSArrays.<Property> create();
			properties.id = _type.id;
			if (_approvalTypes != null) {
				for (ApprovalType attribute : _approvalTypes) {
					PreConditionOperationData.Property property = new PreConditionOperationData.Property();
					property.id = APPROVALS_PREFIX + attribute.getApprovalId();
					JSArrays.push(properties.property, property, new PreConditionOperationData.Property[] {});
				}
			}
			return properties;
		}

		@Override
		protected String getPropertyString() {
			// Joins labels in array order with ", ": labels A, B, C give A, then "A, B", then "A,
			// B, C". Because the first branch tests for an empty string, a leading empty label is
			// dropped rather than leaving a stray comma.
			String attributesString = "";
			if (_approvalTypes == null) {
				return attributesString;
			}
			for (ApprovalType approvalType : _approvalTypes) {
				String approvalLabel = approvalType.getLabel();
				if (attributesString.equals("")) {
					attributesString = approvalLabel;
				} else {
					attributesString = JSStrings.substitute("${0}, ${1}", new String[] { attributesString, approvalLabel }); //$NON-NLS-1$
				}
			}
			return attributesString;
		}

		/**
		 * Replaces the selection wholesale and does not mark the model dirty; updateEntry does
		 * that after calling it.
		 */
		public void setApprovalTypes(ApprovalType[] approvalTypes) {
			_approvalTypes = approvalTypes;
		}

		public ApprovalType[] getApprovalTypes() {
			return _approvalTypes;
		}

	}

	/**
	 *
	 * Row entry for the workflow tab
	 *
	 */
	public static class ESignatureWorkFlowRowEntry extends ESignatureRowEntry {

		/**
		 * Workflow actions selected for this row; null is treated as no actions.
		 */
		private Workflow.Action[] _workflowActions;

		public static class ESignatureWorkFlowRowEntryParams extends ESignatureRowEntry.ESignatureRowEntryParams {
			public Workflow.Action[] workflowActions;
		}

		public ESignatureWorkFlowRowEntry(ESignatureWorkFlowRowEntryParams params) {
			super(params);
			_workflowActions = params.workflowActions;
		}

		@Override
		protected PreConditionOperationData.WorkItemType getPreconditionProperties() {
			// Same shape as the approval row, using WORKFLOW_PREFIX plus each action id, so action
			// "close" gives "workflow/close".
			PreConditionOperationData.WorkItemType properties = new PreConditionOperationData.WorkItemType();
			properties.property = JSArrays.<Property> create();
			properties.id = _type.id;
			if (_workflowActions != null) {
				for (Workflow.Action attribute : _workflowActions) {
					PreConditionOperationData.Property property = new PreConditionOperationData.Property();
					property.id = WORKFLOW_PREFIX + attribute.id;
					JSArrays.push(properties.property, property, new PreConditionOperationData.Property[] {});
				}
			}
			return properties;
		}

		@Override
		protected String getPropertyString() {
			// Joined from action names the same way as approval labels, so actions "Close" and
			// "Reopen" give "Close, Reopen".
			String attributesString = "";
			if (_workflowActions == null) {
				return attributesString;
			}
			for (Workflow.Action action : _workflowActions) {
				String actionName = action.name;
				if (attributesString.equals("")) {
					attributesString = actionName;
				} else {
					attributesString = JSStrings.substitute("${0}, ${1}", new String[] { attributesString, actionName }); //$NON-NLS-1$
				}
			}
			return attributesString;
		}

		public void setSelectedActions(Action[] actions) {
			_workflowActions = actions;
		}

		public Action[] getSelectedActions() {
			return _workflowActions;
		}

	}

	/**
	 * Base Model for Tab Model classes which are specific to each category of tab.
	 * Implemented by each tab specific model.
	 */

	public static abstract class ESignatureTabModel extends DojoObject {

		/**
		 * Filled in by the creator. modelChangehandler must be set because markDirty calls it
		 * without a null check, and workItemTypesModel is read in the constructor.
		 */
		public static abstract class ESignatureTabModelParams extends DojoObject {
			public WorkItemTypesModel workItemTypesModel;
			public ModelChangeHandler modelChangehandler;
			/**
			 * Stored precondition data, one entry per work item type. It may be null, and then the
			 * model starts with no rows.
			 */
			public JSMap<PreConditionOperationData.WorkItemType> preconditionData;
		}

		public interface ModelChangeHandler extends IJSFunction {
			public void modelChanged();
		};

		/**
		 * All work item types keyed by id, taken once at construction.
		 */
		protected JSMap<Type> _supportedTypes;
		/**
		 * Rows in display order; the transformer reads them through getRootElements.
		 */
		protected JSArray<ESignatureRowEntry> _rootElements;
		protected JSMap<WorkItemType> _preconditionData;
		private ModelChangeHandler _modelChangehandler;
		/**
		 * Set by markDirty and never cleared in this class, so it stays true after the first add,
		 * removal or update. Rows built during construction do not set it.
		 */
		protected boolean _changesPending;
		protected WorkItemTypesModel _workItemTypesModel;

		public ESignatureTabModel(ESignatureTabModelParams params) {
			// The row array must exist before subclass constructors push the loaded rows into it.
			_rootElements = new JSArray<ESignatureRowEntry>();
			_changesPending = false;

			_modelChangehandler = params.modelChangehandler;
			_preconditionData = params.preconditionData;
			_workItemTypesModel = params.workItemTypesModel;
			// The type map is built from the array returned here at construction time and is not
			// rebuilt afterwards.
			_supportedTypes = _getTypeMap(_workItemTypesModel.getAllTypes());
		}

		public ESignatureRowEntry[] getRootElements() {
			return (ESignatureRowEntry[]) _rootElements.toArray();
		}

		public void addEntry(ESignatureRowEntry entry) {
			if (entry != null) {
				// concat returns a new array, so _rootElements is replaced rather than changed in
				// place, and a reference to the old array does not see the new row.
				_rootElements = _rootElements.concat(entry);
				markDirty();
			}
		}

		public void removeEntry(ESignatureRowEntry entry) {
			// Entries are matched by identity. An entry that is not in the list is ignored and
			// does not mark the model dirty.
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				_rootElements.splice(index, 1);
				markDirty();
			}
		}

		/**
		 * Every add, removal or update that takes effect ends here, so the change handler fires
		 * once per change.
		 */
		public void markDirty() {
			_changesPending = true;
			_modelChangehandler.modelChanged();
		}

		public boolean changesPending() {
			return _changesPending;
		}

		public Type[] getSupportedTypes() {
			// Copies all supported types, then removes every type that already has a row, leaving
			// the types that can still be added. With supported types A, B and C and a row for B,
			// the result is A and C.
			JSMap<Type> _filteredTypes = new JSMap<Type>();
			for (Type type : _supportedTypes.values()) {
				_filteredTypes.put(type.id, type);
			}
			for (ESignatureRowEntry entry : (ESignatureRowEntry[]) _rootElements.toArray()) {
				if (_filteredTypes.contains(entry.getIdentifier())) {
					_filteredTypes.remove(entry.getIdentifier());
				}
			}

			return (Type[]) _filteredTypes.values();
		}

		/**
		 * Keys types by id; a later type with the same id overwrites an earlier one.
		 */
		private JSMap<Type> _getTypeMap(Type[] types) {
			JSMap<Type> typeMap = new JSMap<Type>();
			for (Type type : types) {
				typeMap.put(type.id, type);
			}
			return typeMap;
		}

		/**
		 * Per type id, the checkbox choices the edit dialog offers.
		 */
		protected abstract JSMap<CheckBoxItemWrapper[]> getCheckBoxesForTypesMap();

		protected abstract CheckBoxItemWrapper[] getCheckBoxesForType(String typeId);

		/**
		 * Applies the ids chosen in the dialog to an existing row.
		 */
		protected abstract void updateEntry(ESignatureRowEntry entry, String[] selectedAttributes);

	}

	/**
	 * Model for approval specific tab.
	 *
	 */
	public static class ESignatureApprovalTabModel extends ESignatureTabModel {

		/**
		 * All known approval types keyed by approval id. They are used both to rebuild rows from
		 * stored ids and to map dialog selections back to types.
		 */
		private JSMap<WorkItemApprovals.ApprovalType> _approvalTypesMap;
		/**
		 * Per work item type id, checkbox wrappers for every approval type.
		 */
		private JSMap<CheckBoxItemWrapper[]> _checkBoxMap;

		public static class ESignatureApprovalTabModelParams extends ESignatureTabModelParams {
			public JSMap<WorkItemApprovals.ApprovalType> approvalTypesMap;
		}

		public ESignatureApprovalTabModel(ESignatureApprovalTabModelParams params) {
			// Order matters: the approval map must be set before the checkbox map and the rows are
			// built, because both read it.
			super(params);
			_approvalTypesMap = params.approvalTypesMap;
			_initializeCheckBoxesForTypesMap();
			_initializeModelEntries();
		}

		/**
		 * Rebuilds rows from stored data without calling markDirty, so loading does not count as a
		 * change or notify the handler.
		 */
		private void _initializeModelEntries() {

			if (_preconditionData == null) {
				return;
			}

			for (WorkItemType type : _preconditionData.values()) {
				// Types with no stored properties get no row.
				if (type.property != null && type.property.length > 0) {
					ESignatureApprovalRowEntry entry = _getApprovalRowEnty(type);
					if (entry != null) {
						_rootElements.push(entry);
					}

				}
			}
		}

		/**
		 * Returns null when the type id is unknown to the types model, or when none of its
		 * properties names a known approval. Stored data for types or approvals that no longer
		 * exist therefore yields no row.
		 */
		private ESignatureApprovalRowEntry _getApprovalRowEnty(WorkItemType type) {
			WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(type.id);
			if (typeModel != null) {
				ESignatureApprovalRowEntry.ESignatureApprovalRowEntryParams params = new ESignatureApprovalRowEntry.ESignatureApprovalRowEntryParams();
				params.type = typeModel.getType();
				params.iconUrl = typeModel.getIconUrl();
				params.approvalTypes = _getSelectedAttributes(type.property);
				if (params.approvalTypes != null && params.approvalTypes.length > 0) {
					return new ESignatureApprovalRowEntry(params);
				}
			}

			return null;
		}

		/**
		 * Keeps only property ids that start with APPROVALS_PREFIX and whose remainder is a known
		 * approval id. For example, "approvals/qa" gives the approval keyed "qa", while
		 * "workflow/qa" or an unknown "approvals/x" is skipped. Results keep the order of the
		 * stored properties.
		 */
		private ApprovalType[] _getSelectedAttributes(Property[] propertyArray) {
			JSArray<ApprovalType> selectedAttributes = new JSArray<WorkItemApprovals.ApprovalType>();
			if (propertyArray != null && propertyArray.length > 0) {
				for (PreConditionOperationData.Property property : propertyArray) {
					if (property.id != null) {
						// The index must be exactly 0; the prefix found later inside the id does
						// not count.
						int index = JSStrings.indexOf(property.id,APPROVALS_PREFIX);
						if (index == 0) {
							String idString = JSStrings.substring(property.id, APPROVALS_PREFIX.length());
							if (_approvalTypesMap.contains(idString)) {
								ApprovalType type = _approvalTypesMap.get(idString);
								selectedAttributes.push(type);
							}
						}
					}
				}

			}
			return (ApprovalType[]) selectedAttributes.toArray();
		}

		/**
		 * Maps dialog ids to approval types in the given order and drops ids missing from the map.
		 * Null or empty input gives an empty array.
		 */
		public ApprovalType[] getApprovalsTypesOfIds(String[] selectedAttributes) {
			ApprovalType[] returnArray = JSArrays.create();
			if (selectedAttributes != null && selectedAttributes.length > 0) {
				for (String entry : selectedAttributes) {
					if (_approvalTypesMap.contains(entry)) {
						JSArrays.push(returnArray, _approvalTypesMap.get(entry), new ApprovalType[] {});
					}
				}
			} else {
				return returnArray;
			}
			return returnArray;
		}

		public ApprovalType[] getSupportedAttributes() {
			return (ApprovalType[]) _approvalTypesMap.values();
		}

		/**
		 * When types or approvals are missing, the map stays empty and has no entry for any type.
		 */
		private void _initializeCheckBoxesForTypesMap() {
			_checkBoxMap = new JSMap<CheckBoxItemWrapper[]>();
			if (_supportedTypes == null) {
				return;
			}
			if (_approvalTypesMap == null) {
				return;
			}

			// Every type gets the same approvals in the map's value order, with fresh wrapper
			// objects built for each type.
			ApprovalType[] selectedApprvals = (ApprovalType[]) _approvalTypesMap.values();

			if (selectedApprvals != null && selectedApprvals.length > 0) {
				for (WorkItemTypesConfiguration.Type type : _supportedTypes.values()) {
					CheckBoxItemWrapper[] wrappers = JSArrays.<CheckBoxItemWrapper> create();
					if (selectedApprvals != null) {
						for (ApprovalType approvalType : selectedApprvals) {

							CheckBoxItemWrapper wrapper = new CheckBoxItemWrapper(approvalType.getApprovalId(), approvalType.getLabel());
							JSArrays.push(wrappers, wrapper, new CheckBoxItemWrapper[] {});
						}
					}
					_checkBoxMap.put(type.id, wrappers);
				}
			}

		}

		@Override
		protected JSMap<CheckBoxItemWrapper[]> getCheckBoxesForTypesMap() {
			return _checkBoxMap;
		}

		@Override
		protected CheckBoxItemWrapper[] getCheckBoxesForType(String typeId) {
			return _checkBoxMap.get(typeId);
		}

		@Override
		protected void updateEntry(ESignatureRowEntry entry, String[] selectedAttributes) {
			// Ignores rows not in the model. Otherwise it replaces the row's approvals with the
			// ones matching the given ids and marks the model dirty. An empty selection leaves the
			// row in the list with no approvals.
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				ApprovalType[] selectedApprovals = getApprovalsTypesOfIds(selectedAttributes);
				((ESignatureApprovalRowEntry) entry).setApprovalTypes(selectedApprovals);
				markDirty();
			}
		}

	}

	/**
	 * Model for Workflow tab model implementation.
	 */
	public static class ESignatureWorkflowActionTabModel extends ESignatureTabModel {
		/**
		 * Actions per work item type: the outer key is the type id, the inner key the action id.
		 */
		private JSMap<JSMap<Workflow.Action>> _actionTypesMap;
		/**
		 * Per type id, checkbox wrappers for that type's actions, sorted by name.
		 */
		JSMap<CheckBoxItemWrapper[]> _checkBoxMap;

		private static class ActionComparator extends DojoObject implements JSArray.IComparator<Workflow.Action> {

			private static final String BLANK_STRING = ""; //$NON-NLS-1$

			/**
			 * Orders actions by name with locale-aware comparison. A null action or a null name
			 * compares as an empty string, so such entries sort ahead of named ones.
			 */
			public int compare(Workflow.Action left, Workflow.Action right) {

				String leftAttributeName = BLANK_STRING;
				String rightAttributeName = BLANK_STRING;

				if (left != null && left.name != null) {
					leftAttributeName = left.name;
				}
				if (right != null && right.name != null) {
					rightAttributeName = right.name;
				}
				return JSStrings.localeCompare(leftAttributeName, rightAttributeName);
			}
		}

		public static class ESignatureWorkflowActionTabModelParams extends ESignatureTabModelParams {
			public JSMap<JSMap<Workflow.Action>> actionTypesMap;
		}

		public ESignatureWorkflowActionTabModel(ESignatureWorkflowActionTabModelParams params) {
			super(params);
			// Must be set before the checkbox map and the rows are built, since both read it.
			_actionTypesMap = params.actionTypesMap;
			_initializeCheckBoxesForTypesMap();
			_initializeModelEntries();
		}

		/**
		 * Loads rows without marking the model dirty, as the approval model does.
		 */
		private void _initializeModelEntries() {

			if (_preconditionData == null) {
				return;
			}

			for (WorkItemType type : _preconditionData.values()) {
				if (type.property != null && type.property.length > 0) {
					ESignatureWorkFlowRowEntry entry = _getWorkFlowRowEnty(type);
					if (entry != null) {
						_rootElements.push(entry);
					}

				}
			}
		}

		/**
		 * Returns null when the type is unknown or when none of its stored actions still exists
		 * for that type.
		 */
		private ESignatureWorkFlowRowEntry _getWorkFlowRowEnty(WorkItemType type) {
			WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(type.id);
			if (typeModel != null) {
				ESignatureWorkFlowRowEntry.ESignatureWorkFlowRowEntryParams params = new ESignatureWorkFlowRowEntry.ESignatureWorkFlowRowEntryParams();
				params.type = typeModel.getType();
				params.iconUrl = typeModel.getIconUrl();
				params.workflowActions = _getSelectedActions(type);
				if (params.workflowActions != null && params.workflowActions.length > 0) {
					return new ESignatureWorkFlowRowEntry(params);
				}
			}

			return null;
		}

		/**
		 * Keeps property ids that start with WORKFLOW_PREFIX and looks the remainder up among the
		 * actions of this row's own type. "workflow/close" on a type whose map holds "close"
		 * yields that action; a type absent from the action map yields nothing.
		 */
		private Action[] _getSelectedActions(WorkItemType type) {
			JSArray<Action> selectedAttributes = new JSArray<Workflow.Action>();
			if (type.property != null && type.property.length > 0) {
				for (PreConditionOperationData.Property property : type.property) {
					if (property.id != null) {
						int index = JSStrings.indexOf(property.id, WORKFLOW_PREFIX);
						if (index == 0) {
							String idString = JSStrings.substring(property.id, WORKFLOW_PREFIX.length());
							// Action ids are looked up only within a type, so the type's own map
							// is fetched first.
							if (_actionTypesMap.contains(type.id)) {
								JSMap<Action> actionMap = _actionTypesMap.get(type.id);
								Action action = actionMap.get(idString);
								if (action != null) {
									selectedAttributes.push(action);
								}
							}
						}
					}
				}
			}
			return (Action[]) selectedAttributes.toArray();
		}

		/**
		 * Maps dialog ids to actions of the given type in the given order and drops unknown ids.
		 * An unknown type, or null or empty input, gives an empty array.
		 */
		public Action[] getActionsOfIds(String typeId, String[] selectedAttributes) {
			Action[] returnArray = JSArrays.<Action> create();
			if (selectedAttributes != null && selectedAttributes.length > 0) {
				if (_actionTypesMap.contains(typeId)) {
					for (String entry : selectedAttributes) {
						JSMap<Action> actionsMap = _actionTypesMap.get(typeId);
						if (actionsMap.contains(entry)) {
							JSArrays.push(returnArray, actionsMap.get(entry), new Action[] {});
						}
					}
				}
			} else {
				return returnArray;
			}
			return returnArray;
		}

		public JSMap<JSMap<Action>> getActionMaps() {
			return _actionTypesMap;
		}

		/**
		 * Builds one sorted checkbox list per type key in the action map. Types that are not in
		 * that map get no entry.
		 */
		private void _initializeCheckBoxesForTypesMap() {

			ActionComparator actionComparator = new ActionComparator();
			_checkBoxMap = new JSMap<CheckBoxItemWrapper[]>();
			if (_supportedTypes == null) {
				return;
			}

			if (_actionTypesMap == null) {
				return;
			}
			for (String type : _actionTypesMap.keys()) {
				JSMap<com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow.Action> actions = _actionTypesMap.get(type);
				if (actions != null) {
					CheckBoxItemWrapper[] wrappers = JSArrays.<CheckBoxItemWrapper> create();
					JSArray<Action> actionArray = new JSArray<Action>();
					// The values are copied into a JSArray so they can be sorted without touching
					// the map.
					actionArray.pushArray((Action[]) actions.values());
					actionArray.sort(actionComparator);

					for (Action action : (Action[]) actionArray.toArray()) {
						CheckBoxItemWrapper wrapper = new CheckBoxItemWrapper(action.id, action.name);
						JSArrays.push(wrappers, wrapper, new CheckBoxItemWrapper[] {});
					}
					_checkBoxMap.put(type, wrappers);
				}
			}

		}

		@Override
		protected JSMap<CheckBoxItemWrapper[]> getCheckBoxesForTypesMap() {
			return _checkBoxMap;
		}

		@Override
		protected CheckBoxItemWrapper[] getCheckBoxesForType(String typeId) {
			return _checkBoxMap.get(typeId);
		}

		@Override
		protected void updateEntry(ESignatureRowEntry entry, String[] selectedAttributes) {
			// Looks the actions up under the row's own type id, because the action maps are per
			// type.
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				Action[] selectedApprovals = getActionsOfIds(entry.getIdentifier(), selectedAttributes);
				((ESignatureWorkFlowRowEntry) entry).setSelectedActions(selectedApprovals);
				markDirty();
			}
		}
	}

	/**
	 * 
	 * Transformers for Approval tab
	 *
	 */
	public static class ESignatureApprovalTabTransformer extends DojoObject implements IViewModelTransformer {
		/**
		 * The view model given through inputChanged; getElementsToExpandInitially reads from it.
		 */
		private IViewModel _viewModel;
		/**
		 * Column tag attached to every row, naming the property column list that row uses.
		 */
		private ColumnTag _itemColumnInfo;
		private ESignatureApprovalTabModel _input;

		/**
		 * The input must be the approval tab model; the cast fails for any other object.
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			_input = (ESignatureApprovalTabModel) newInput;
		}

		/**
		 * Rebuilds columns and then rows on each refresh. The root content entry gets a tag
		 * listing the column list, and each row is added at an empty path, which keeps the grid
		 * flat.
		 */
		public void refreshModel(IViewModelUpdater updateAccessor) {
			// add the columns
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ESignatureApprovalRowEntry.class), updateAccessor);
			// Each column gets a minimum size in pixels, no maximum and a weight of 0.
			addColumn(itemColumns, ESignatureTabColumns.Type, new Size(70, Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ESignatureTabColumns.Approval, new Size(160, Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ESignatureTabColumns.ACTIONS, new Size(30, Unit.px), null, 0, updateAccessor);

			// Must be set before addChildren runs, because addChildren tags each row with it.
			_itemColumnInfo = new ColumnTag(itemColumns, null);
			updateAccessor.setTag(updateAccessor.getRootEntry(Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));

			// add the content
			if (_input != null) {
				ESignatureRowEntry[] children = _input.getRootElements();
				if (children != null) {
					for (ESignatureRowEntry child : children) {
						// An empty path places the row directly under the root, so every row is
						// top level.
						addChildren(new Object[0], child, updateAccessor);
					}
				}
			}
		}

		private void addColumn(IPropertyColumnList columnList, ESignatureTabColumns column, Size min, Size max, double weight, IViewModelUpdater updateAccessor) {
			// The enum constant is passed as the property descriptor. The gadget factory later
			// casts it back to pick the cell kind.
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		private void addChildren(Object[] path, ESignatureRowEntry element, IViewModelUpdater updateAccessor) {
			IViewEntry<ESignatureRowEntry> myEntry = updateAccessor.addEntry(Domain.Content, path, element);
			updateAccessor.setTag(myEntry, _itemColumnInfo);
		}

		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return _itemColumnInfo;
		}

		/**
		 * Rows are flat: the reader returns the top-level rows, which have nothing below them.
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return _viewModel.readModel(new ESignatureApprovalTabReader(this));
		}
	}

	/**
	 * 
	 * Transformers for Workflow tab
	 *
	 */
	public static class ESignatureWorkFlowTabTransformer extends DojoObject implements IViewModelTransformer {
		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;
		private ESignatureWorkflowActionTabModel _input;

		/**
		 * Same as the approval transformer, but the input must be the workflow tab model.
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			_input = (ESignatureWorkflowActionTabModel) newInput;
		}

		/**
		 * Same layout as the approval tab, with the WorkFlow column in second place.
		 */
		public void refreshModel(IViewModelUpdater updateAccessor) {
			// add the columns
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ESignatureApprovalRowEntry.class), updateAccessor);
			addColumn(itemColumns, ESignatureTabColumns.Type, new Size(70, Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ESignatureTabColumns.WorkFlow, new Size(160, Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ESignatureTabColumns.ACTIONS, new Size(30, Unit.px), null, 0, updateAccessor);

			_itemColumnInfo = new ColumnTag(itemColumns, null);
			updateAccessor.setTag(updateAccessor.getRootEntry(Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));

			// add the content
			if (_input != null) {
				ESignatureRowEntry[] children = _input.getRootElements();
				if (children != null) {
					for (ESignatureRowEntry child : children) {
						addChildren(new Object[0], child, updateAccessor);
					}
				}
			}
		}

		private void addColumn(IPropertyColumnList columnList, ESignatureTabColumns column, Size min, Size max, double weight, IViewModelUpdater updateAccessor) {
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		private void addChildren(Object[] path, ESignatureRowEntry element, IViewModelUpdater updateAccessor) {
			IViewEntry<ESignatureRowEntry> myEntry = updateAccessor.addEntry(Domain.Content, path, element);
			updateAccessor.setTag(myEntry, _itemColumnInfo);
		}

		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return _itemColumnInfo;
		}

		public List<IViewEntry<?>> getElementsToExpandInitially() {
			// Reads the model through the workflow reader to find the entries to expand at first.
			return _viewModel.readModel(new ESignatureWorkFlowTabReader(this));
		}
	}

	static final Object[] EMPTY_PATH = new Object[] {};

	/**
	 * Factory class for building gridrows for Approval tab
	 *
	 */

	public static class ESignatureApprovalTabGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		/**
		 * Every gadget receives this viewer, so setGridViewer must be called before any cell,
		 * header or row is created.
		 */
		private GridViewer _gridViewer;

		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}

		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			IMappable element = rowEntry.getElement();

			// Dispatches on the enum set as property descriptor in the transformer's addColumn. A
			// column with no case here, such as WorkFlow, gets null.
			switch ((ESignatureTabColumns) column.getPropertyDescriptor()) {
			case Type:
				return new LabelCell(((ESignatureApprovalRowEntry) element).getTypeLabel(), ((ESignatureRowEntry) element).getTypeIconUrl(), column, (IViewEntry)rowEntry, _gridViewer);
			case Approval:
				// Plain text of the joined approval labels, with no icon.
				return new AttributesLabelCell(((ESignatureRowEntry) element).getPropertyString(), null, column, rowEntry, _gridViewer);
			case ACTIONS:
				// Edit is added before Delete, and each action is built for this one row.
				ToolbarCell toolbarCell = new ToolbarCell(column, (IViewEntry)rowEntry, _gridViewer);
				toolbarCell.addAction(new ESignatureApprovalTabEditAction(rowEntry));
				toolbarCell.addAction(new ESignatureApprovalTabDeleteAction(rowEntry));
				return toolbarCell;
			}
			return null;
		}

		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}

		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// Every row gets the "item" display class.
			GridRow result = new GridRow((IViewEntry)rowEntry, entryColumn, readAccessor, (IGridGadgetFactory)this, _gridViewer);
			String[] displayClasses = new String[] { "item" }; //$NON-NLS-1$

			result.setDisplayClasses(displayClasses);
			return result;
		}

		/**
		 * Label cell that renders its text inside a span carrying the attributesLabel class.
		 */
		public static class AttributesLabelCell extends LabelCell implements IKeyboardHandler {

			private String _label;

			public AttributesLabelCell(String label, String icon, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
				super(label, icon, column, (IViewEntry)rowEntry, viewer);
				// Kept in its own field because doCreateCellContent renders from it.
				_label = label;
			}

			protected void doCreateCellContent(HTMLElement cellContainer) {
				HTMLElement textContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, null, cellContainer);

				dojo.addClass(textContainer, "attributesLabel"); //$NON-NLS-1$

				// createTextNode inserts the label as text, so characters such as < in a name show
				// literally instead of becoming markup.
				textContainer.appendChild(dojo.doc.createTextNode(_label));
			}
		}
	}

	/**
	 * 
	 * Factory class for building gridrows for Workflow tab
	 *
	 */

	public static class ESignatureWorkFlowTabGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		private GridViewer _gridViewer;

		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}

		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			IMappable element = rowEntry.getElement();

			// Same dispatch as the approval factory; here Approval has no case and yields null.
			switch ((ESignatureTabColumns) column.getPropertyDescriptor()) {
			case Type:
				return new LabelCell(((ESignatureRowEntry) element).getTypeLabel(), ((ESignatureRowEntry) element).getTypeIconUrl(), column, (IViewEntry)rowEntry, _gridViewer);
			case WorkFlow:
				// Plain text of the joined action names, with no icon.
				return new AttributesLabelCell(((ESignatureRowEntry) element).getPropertyString(), null, column, rowEntry, _gridViewer);
			case ACTIONS:
				ToolbarCell toolbarCell = new ToolbarCell(column, (IViewEntry)rowEntry, _gridViewer);
				toolbarCell.addAction(new ESignatureWorkFlowTabEditAction(rowEntry));
				toolbarCell.addAction(new ESignatureWorkFlowTabDeleteAction(rowEntry));
				return toolbarCell;
			}
			return null;
		}

		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}

		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// Every row gets the "item" display class, as in the approval factory.
			GridRow result = new GridRow((IViewEntry)rowEntry, entryColumn, readAccessor, (IGridGadgetFactory)this, _gridViewer);
			String[] displayClasses = new String[] { "item" }; //$NON-NLS-1$

			result.setDisplayClasses(displayClasses);
			return result;
		}

		public static class AttributesLabelCell extends LabelCell implements IKeyboardHandler {

			private String _label;

			public AttributesLabelCell(String label, String icon, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
				super(label, icon, column, (IViewEntry)rowEntry, viewer);
				// Kept in its own field because doCreateCellContent renders from it.
				_label = label;
			}

			protected void doCreateCellContent(HTMLElement cellContainer) {
				HTMLElement textContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, null, cellContainer);

				dojo.addClass(textContainer, "attributesLabel"); //$NON-NLS-1$

				// Inserted as a text node, so the joined names are never parsed as markup.
				textContainer.appendChild(dojo.doc.createTextNode(_label));
			}
		}
	}

	/**
	 * Action handlers for Approval tab
	 *
	 */

	public static class ESignatureApprovalTabEditAction extends AbstractIdAction {

		/**
		 * Row the action was built for; the input of its view model gives the tab model.
		 */
		final IViewEntry<? extends IMappable> _rowEntry;
		final ESignatureApprovalTabModel _model;
		final ESignatureApprovalRowEntry _modelEntry;

		public ESignatureApprovalTabEditAction(IViewEntry<? extends IMappable> item) {
			super("item.edit", 1); //$NON-NLS-1$
			setName("Edit"); //$NON-NLS-1$
			setIcon(ProcessImagePool.EDIT);
			setCanHandle(true);
			_rowEntry = item;
			// The model is read from the row's view model input, which is the object the
			// transformer received in inputChanged. It must be the approval tab model.
			_model = (ESignatureApprovalTabModel) _rowEntry.getModel().getInput();
			_modelEntry = (ESignatureApprovalRowEntry) _rowEntry.getElement();
		}

		public void handle() {

			CheckBoxSelectionDialogParams params = new CheckBoxSelectionDialogParams();
			// The title embeds the type name, so type "Defect" gives "Edit 'Defect'".
			params.title = JSStrings.substitute("Edit '${0}'", new String[] { _modelEntry.getTypeLabel() }); //$NON-NLS-1$
			params.selectAttributesLabel = "Select the approvals requiring an e-signature:"; //$NON-NLS-1$
			// The row's current approvals become the pre-checked items. supportedAttributes offers
			// every approval listed for this type in the model's checkbox map.
			params.selectedAttributes = _getCheckBoxWrappers(_modelEntry.getApprovalTypes());
			params.supportedAttributes = _model.getCheckBoxesForType(_modelEntry.getIdentifier());
			// The callback receives this action and so reaches the model and row entry through its
			// fields.
			params.okCallBack = new ESignatureApprovalTabEditCallback(this);

			CheckBoxSelectionDialog dialog = new CheckBoxSelectionDialog(params);
			dialog.show();

		}

		/**
		 * Wraps each approval as its id and label; null gives an empty array.
		 */
		private CheckBoxItemWrapper[] _getCheckBoxWrappers(ApprovalType[] selectedApprvals) {
			CheckBoxItemWrapper[] wrappers = JSArrays.<CheckBoxItemWrapper> create();
			if (selectedApprvals != null) {
				for (ApprovalType type : selectedApprvals) {
					CheckBoxItemWrapper wrapper = new CheckBoxItemWrapper(type.getApprovalId(), type.getLabel());
					JSArrays.push(wrappers, wrapper, new CheckBoxItemWrapper[] {});
				}
				return wrappers;
			} else {
				return wrappers;
			}
		}
	}

	/**
	 * Action handlers for Workflow tab
	 *
	 */
	public static class ESignatureWorkFlowTabEditAction extends AbstractIdAction {

		final IViewEntry<? extends IMappable> _rowEntry;
		final ESignatureWorkflowActionTabModel _model;
		final ESignatureWorkFlowRowEntry _modelEntry;

		public ESignatureWorkFlowTabEditAction(IViewEntry<? extends IMappable> item) {
			super("item.edit", 1); //$NON-NLS-1$
			setName("Edit"); //$NON-NLS-1$
			setIcon(ProcessImagePool.EDIT);
			setCanHandle(true);
			_rowEntry = item;
			// The input must be the workflow tab model and the element a workflow row; otherwise
			// the casts fail.
			_model = (ESignatureWorkflowActionTabModel) _rowEntry.getModel().getInput();
			_modelEntry = (ESignatureWorkFlowRowEntry) _rowEntry.getElement();
		}

		public void handle() {

			CheckBoxSelectionDialogParams params = new CheckBoxSelectionDialogParams();
			params.title = JSStrings.substitute("Edit '${0}'", new String[] { _modelEntry.getTypeLabel() }); //$NON-NLS-1$
			params.selectAttributesLabel = "Select the workflow actions requiring an e-signature:"; //$NON-NLS-1$
			params.selectedAttributes = _getCheckBoxWrappersforAction(_modelEntry.getSelectedActions());
			// The choices come from the row's own type, since each type has its own actions.
			params.supportedAttributes = _model.getCheckBoxesForType(_modelEntry.getIdentifier());
			params.okCallBack = new ESignatureWorkFlowTabEditCallback(this);

			CheckBoxSelectionDialog dialog = new CheckBoxSelectionDialog(params);
			dialog.show();

		}

		/**
		 * Wraps each action as its id and name; null gives an empty array.
		 */
		private CheckBoxItemWrapper[] _getCheckBoxWrappersforAction(Action[] selectedActions) {
			CheckBoxItemWrapper[] wrappers = JSArrays.<CheckBoxItemWrapper> create();
			if (selectedActions != null) {
				for (Action type : selectedActions) {
					CheckBoxItemWrapper wrapper = new CheckBoxItemWrapper(type.id, type.name);
					JSArrays.push(wrappers, wrapper, new CheckBoxItemWrapper[] {});
				}
				return wrappers;
			} else {
				return wrappers;
			}
		}

	}

	/**
	 * Action handlers for Delete
	 *
	 */
	public static class ESignatureWorkFlowTabDeleteAction extends AbstractIdAction {

		final IViewEntry<? extends IMappable> _rowEntry;
		final ESignatureWorkflowActionTabModel _model;
		final ESignatureWorkFlowRowEntry _modelEntry;

		public ESignatureWorkFlowTabDeleteAction(IViewEntry<? extends IMappable> item) {
			super("item.delete", 1); //$NON-NLS-1$
			setName("Delete"); //$NON-NLS-1$
			setIcon(ProcessImagePool.DELETE);
			setCanHandle(true);
			_rowEntry = item;
			_model = (ESignatureWorkflowActionTabModel) _rowEntry.getModel().getInput();
			_modelEntry = (ESignatureWorkFlowRowEntry) _rowEntry.getElement();
		}

		public void handle() {
			// Removal is handed to the view model as an update object built from this action
			// instead of removing the row directly here.
			_rowEntry.getModel().updateModel(new ESignatureWorkFlowTabDeleteUpdate(this));

		}
	}

	/**
	 * Action handlers for Delete
	 *
	 */
	public static class ESignatureApprovalTabDeleteAction extends AbstractIdAction {

		final IViewEntry<? extends IMappable> _rowEntry;
		final ESignatureApprovalTabModel _model;
		final ESignatureApprovalRowEntry _modelEntry;

		public ESignatureApprovalTabDeleteAction(IViewEntry<? extends IMappable> item) {
			super("item.delete", 1); //$NON-NLS-1$
			setName("Delete"); //$NON-NLS-1$
			setIcon(ProcessImagePool.DELETE);
			setCanHandle(true);
			_rowEntry = item;
			_model = (ESignatureApprovalTabModel) _rowEntry.getModel().getInput();
			_modelEntry = (ESignatureApprovalRowEntry) _rowEntry.getElement();
		}

		public void handle() {
			// As for the workflow tab, removal goes through the view model as an update object
			// built from this action.
			_rowEntry.getModel().updateModel(new ESignatureApprovalTabDeleteUpdate(this));

		}
	}

	/**
	 * 
	 * Sort comparator for all tabs
	 *
	 */
	public static class SortEntriesByTypeNameComparator extends DojoObject implements IViewEntryComparator {
		public static final int DEFAULT_PRIORITY = 75;

		/**
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator#isComparatorProperty(java.lang.String)
		 */
		public boolean isComparatorProperty(String propertyDescriptor) {
			// Accepts any property, so rows sort by type name whichever column is chosen.
			return true;
		}

		/**
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelContributor#inputChanged(com.ibm.team.rtc.foundation.api.ui.model.IViewModel, java.lang.Object)
		 */
		public void inputChanged(IViewModel readAccessor, Object newInput) {
			//not needed
		}

		/**
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator#compare(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry,
		 *      com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader, boolean)
		 */
		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean reuseTags) {
			ESignatureRowEntry entry1 = (ESignatureRowEntry) e1.getElement();
			ESignatureRowEntry entry2 = (ESignatureRowEntry) e2.getElement();
			// Compares type names only when both rows and both types exist, so "Defect" sorts
			// before "Task". Otherwise it returns the undefined int value instead of an order.
			if (entry1 != null && entry1._type != null && entry2 != null && entry2._type != null) {
				return entry1._type.name.compareTo(entry2._type.name);
			}
			return Undefined.INT();

		}

		public int getPriority() {
			return DEFAULT_PRIORITY;
		}
	}

}
