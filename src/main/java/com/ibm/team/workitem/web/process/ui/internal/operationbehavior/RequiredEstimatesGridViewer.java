/*
 * Edits the "required estimates" precondition as a grid in which each row pairs a work item type
 * with the duration attributes that must be estimated for it. RequiredEstimatesModel reads the
 * saved precondition data, expands category references into per-type rows, works out which
 * attributes each type supports, and writes rows back out as JSON through getPreConditionData.
 * RequiredEstimatesTransformer turns the model into a flat list of view entries with three
 * columns, and the gadget factory renders each column's cell. The edit and delete actions on each
 * row's toolbar change the model through a dialog callback or a view-model update function, and
 * removeEntry, updateEntry and addEntry each call markDirty so the change handler hears about it.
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
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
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
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.ProcessSpecificationConstants;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;

import java.util.List;

/**
 * Groups the nested types that make up the grid; its only state of its own is the shared empty
 * path used for root entries.
 */
public class RequiredEstimatesGridViewer extends DojoObject {

	/**
	 * Toolbar action for one row; it captures the row's view entry, the model and the row element
	 * when built, so each row needs its own instance.
	 */
	public static class RequiredEstimatesEditAction extends AbstractIdAction {
		final IViewEntry<? extends IMappable> _rowEntry;
		final RequiredEstimatesModel _model;
		final RequiredEstimatesRowEntry _modelEntry;

		public RequiredEstimatesEditAction(IViewEntry<? extends IMappable> item) {
			super("item.edit", 1); //$NON-NLS-1$

			setName("Edit"); //$NON-NLS-1$
			setIcon(ProcessImagePool.EDIT);
			setCanHandle(true);

			_rowEntry = item;

			// Assumes the view model's input is a RequiredEstimatesModel and each entry's element
			// is a RequiredEstimatesRowEntry, as the transformer sets them up.
			_model = (RequiredEstimatesModel) _rowEntry.getModel().getInput();
			_modelEntry = (RequiredEstimatesRowEntry) _rowEntry.getElement();

		}

		/**
		 * Opens the attribute dialog preset with the row's current selection and the attributes
		 * its type supports; the chosen result is applied by RequiredEstimatesEditCallback, which
		 * gets this action so it can reach the row and model.
		 */
		public void handle() {
			EditAttributesDialog.EditAttributesDialogParams params = new EditAttributesDialog.EditAttributesDialogParams();
			params.title = JSStrings.substitute("Edit '${0}'", new String[]{_modelEntry.getTypeLabel()});
			params.selectAttributesLabel = "Select the required estimates:";
			params.selectedAttributes = _modelEntry.getSelectedAttributes();
			params.supportedAttributes = _model.getSupportedAttributesForType(_modelEntry.getType().id);
			params.okCallback = new RequiredEstimatesEditCallback(this);

			EditAttributesDialog dialog = new EditAttributesDialog(
					params);
			dialog.show();
		}
	}

	/**
	 * Toolbar action that removes its row; like the edit action it is bound to one row at
	 * construction.
	 */
	public static class RequiredEstimatesDeleteAction extends AbstractIdAction {
		final IViewEntry<? extends IMappable> _rowEntry;
		final RequiredEstimatesModel _model;
		final RequiredEstimatesRowEntry _modelEntry;

		public RequiredEstimatesDeleteAction(IViewEntry<? extends IMappable> item) {
			super("item.delete", 1); //$NON-NLS-1$

			setName("Delete"); //$NON-NLS-1$
			setIcon(ProcessImagePool.DELETE);
			setCanHandle(true);

			_rowEntry = item;

			_model = (RequiredEstimatesModel) _rowEntry.getModel().getInput();
			_modelEntry = (RequiredEstimatesRowEntry) _rowEntry.getElement();
		}

		public void handle() {

			// The removal itself is done by RequiredEstimatesDeleteUpdateFunction inside
			// updateModel, which is given this action so it can reach the row entry and model.
			_rowEntry.getModel().updateModel(new RequiredEstimatesDeleteUpdateFunction(this));
		}
	}

	public static class RequiredEstimatesGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		/**
		 * Every cell, header and row gadget is built with this viewer, so setGridViewer must be
		 * called before the grid asks for gadgets.
		 */
		private GridViewer _gridViewer;

		public RequiredEstimatesGadgetFactory() {
		}

		/**
		 * Chooses the cell type from the column's descriptor, which the transformer sets to a
		 * RequiredEstimatesGridColumns constant; the actions column gets a fresh edit and delete
		 * action for each row.
		 */
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			IMappable element = (IMappable) rowEntry.getElement();

			switch ((RequiredEstimatesGridColumns) column.getPropertyDescriptor()) {
			case Type:
				return new LabelCell(((RequiredEstimatesRowEntry) element).getTypeLabel(),
						((RequiredEstimatesRowEntry) element).getIconUrl(), column, (IViewEntry) rowEntry, _gridViewer);
			case ATTRIBUTES:
				return new AttributesLabelCell(((RequiredEstimatesRowEntry) element).getAttributesString(), null, column,
						rowEntry, _gridViewer);
			case ACTIONS:
				ToolbarCell toolbarCell = new ToolbarCell(column, (IViewEntry) rowEntry, _gridViewer);
				toolbarCell.addAction(new RequiredEstimatesEditAction(rowEntry));
				toolbarCell.addAction(new RequiredEstimatesDeleteAction(rowEntry));

				return toolbarCell;
			}
			// Returned for a descriptor that matches none of the three cases.
			return null;
		}

		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}

		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}

		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn,
				IViewModelReader readAccessor) {
			GridRow result = new GridRow((IViewEntry) rowEntry, entryColumn, readAccessor, this, _gridViewer);

			// Every row gets the same "item" display class.
			final String displayClass = "item";
			result.setDisplayClasses(new String[]{displayClass});

			return result;
		}

		/**
		 * Label cell for the attributes column; it keeps its own copy of the label because
		 * doCreateCellContent draws only that text and no icon.
		 */
		public static class AttributesLabelCell extends LabelCell implements IKeyboardHandler {

			private String _label;

			public AttributesLabelCell(String label, String iconUrl, IPropertyColumn column,
					IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
				super(label, iconUrl, column, (IViewEntry) rowEntry, viewer);
				_label = label;
			}

			protected void doCreateCellContent(HTMLElement cellContainer) {
				HTMLElement textContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, null, cellContainer);
				dojo.addClass(textContainer, "attributesLabel"); //$NON-NLS-1$

				// Adding a text node puts the label in as literal text, so characters in attribute
				// names are not read as markup.
				textContainer.appendChild(dojo.doc.createTextNode(_label));
			}
		};
	};

	/**
	 * Builds the grid's view model from a RequiredEstimatesModel: three property columns and one
	 * root-level entry per row element.
	 */
	public static class RequiredEstimatesTransformer extends DojoObject implements IViewModelTransformer {

		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;

		private RequiredEstimatesModel _input;

		public RequiredEstimatesTransformer() {
		}

		/**
		 * The stored model and input are what refreshModel and getElementsToExpandInitially read
		 * later, so this must run before either.
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			_input = (RequiredEstimatesModel) newInput;
		}

		/**
		 * Order matters here: the columns are created first, then _itemColumnInfo is built from
		 * them, and only then are entries added and tagged with it.
		 */
		public void refreshModel(IViewModelUpdater updateAccessor) {

			// Get the root column.
			IEntryColumn rootColumn = updateAccessor.getRootColumn();

			// Create the item property columns.

			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(RequiredEstimatesRowEntry.class),
					updateAccessor);

			// Each column gets a fixed minimum width (70, 160 and 30 pixels), no maximum and zero
			// weight; the order of these calls, not the enum order, sets the column order.
			addColumn(itemColumns, RequiredEstimatesGridColumns.Type, new IColumn.Size(70, IColumn.Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, RequiredEstimatesGridColumns.ATTRIBUTES, new IColumn.Size(160, IColumn.Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, RequiredEstimatesGridColumns.ACTIONS, new IColumn.Size(30, IColumn.Unit.px), null, 0, updateAccessor);

			// One shared tag instance is given to every entry and returned by provideColumnInfo,
			// so all rows use the same column list.
			_itemColumnInfo = new ColumnTag(itemColumns, null);

			// Add the root properties tag.
			updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content),
					new ColumnTag(null, new IColumnList[]{itemColumns}));

			// With no input, or an input without rows, only the columns are created and the grid
			// is empty.
			if (_input != null) {
				RequiredEstimatesRowEntry[] children = _input.getRootElements();
				if (children != null) {
					for (RequiredEstimatesRowEntry child : children) {
						// Every row is added under the empty path, so the grid is a flat list with
						// no nesting.
						addChildren(EMPTY_PATH, child, updateAccessor);
					}
				}
			}
		}

		private void addColumn(IPropertyColumnList columnList, RequiredEstimatesGridColumns column, IColumn.Size min, IColumn.Size max,
				double weight, IViewModelUpdater updateAccessor) {
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column,
					updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		/**
		 * Adds a single entry for the element under the given path and tags it with the shared
		 * column info, which must already be set.
		 */
		private void addChildren(Object[] path, RequiredEstimatesRowEntry element, IViewModelUpdater updateAccessor) {
			updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, path, element), _itemColumnInfo);
		}

		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return _itemColumnInfo;
		}

		/**
		 * Delegates to RequiredEstimatesChildrenReadFunction run through readModel, passing this
		 * transformer so it can read its state.
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return _viewModel.readModel(new RequiredEstimatesChildrenReadFunction(this));
		}
	}

	/**
	 * Orders rows by the name of their work item type.
	 */
	public static class SortEntriesByTypeNameComparator extends DojoObject implements IViewEntryComparator {
		/**
		 * Default sort priority for this comparator.
		 */
		public static final int DEFAULT_PRIORITY = 75;

		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
			RequiredEstimatesRowEntry entry1 = (RequiredEstimatesRowEntry) e1.getElement();
			RequiredEstimatesRowEntry entry2 = (RequiredEstimatesRowEntry) e2.getElement();
			// If either row or its type is missing, the undefined int value is returned instead of
			// an ordering.
			if (entry1 == null || entry1._type == null || entry2 == null || entry2._type == null) {
				return Undefined.INT();
			}

			// Uses Java string order, so for example "Defect" sorts before "Task", and any
			// capitalized name sorts before a lowercase one.
			return entry1._type.name.compareTo(entry2._type.name);

		}

		public boolean isComparatorProperty(String property) {
			// Claims every property, so this comparator applies whatever property the grid sorts
			// on.
			return true;
		}

		public int getPriority() {
			return DEFAULT_PRIORITY;
		}

		public void inputChanged(IViewModel model, Object newInput) {
		}
	};

	/**
	 * Each constant's identifier is its constant name, such as "ATTRIBUTES", and its label is the
	 * header text; the factory switches on these constants to pick a cell type.
	 */
	static public enum RequiredEstimatesGridColumns implements IMappable {
		Type("Type"), //$NON-NLS-1$
		ATTRIBUTES("Attributes"), //$NON-NLS-1$
		ACTIONS("Actions"); //$NON-NLS-1$
		private final String fLabel;

		RequiredEstimatesGridColumns(String label) {
			fLabel = label;
		}

		public String getIdentifier() {
			return name();
		}

		public String getLabel() {
			return fLabel;
		}
	}

	/**
	 * One grid row: a work item type, the attributes selected as required estimates for it, and
	 * the type's icon.
	 */
	public static class RequiredEstimatesRowEntry extends DojoObject implements IMappable {

		private WorkItemTypesConfiguration.Type _type;
		protected AttributeWrapper[] _selectedAttributes;
		private String _iconUrl;

		public RequiredEstimatesRowEntry(WorkItemTypesConfiguration.Type type, AttributeWrapper[] wrapper,
				String iconUrl) {
			_type = type;
			_selectedAttributes = wrapper;
			_iconUrl = iconUrl;
		}

		/**
		 * The identifier is the type id; getSupportedTypes relies on this to hide types that
		 * already have a row.
		 */
		public String getIdentifier() {
			return _type.id;
		}

		public String getTypeLabel() {
			return _type.name;
		}

		public WorkItemTypesConfiguration.Type getType() {
			return _type;
		}

		/**
		 * A null selection gives an empty string rather than reaching the static formatter.
		 */
		public String getAttributesString() {
			String attributesString = "";
			if (_selectedAttributes == null) {
				return attributesString;
			}
			return AttributeWrapper.getAttributesString(_selectedAttributes);
		}

		public String getIconUrl() {
			return _iconUrl;
		}

		public AttributeWrapper[] getSelectedAttributes() {
			return _selectedAttributes;
		}

		public void setSelectedAttributes(AttributeWrapper[] selectedAttributes) {
			_selectedAttributes = selectedAttributes;
		}

		/**
		 * Builds the save record for this row, always keyed by type id and never by category, with
		 * one Estimate per selected attribute using its external id.
		 */
		public PreConditionOperationData.Estimates getPreconditionProperties() {
			PreConditionOperationData.Estimates estimates = new PreConditionOperationData.Estimates();
			estimates.estimate = (PreConditionOperationData.Estimate[]) JSArrays.create();
			estimates.workItemType = _type.id;
			// With no selection the record is still returned, holding an empty estimate array.
			if (_selectedAttributes != null) {
				for (AttributeWrapper attribute : _selectedAttributes) {
					PreConditionOperationData.Estimate estimate = new PreConditionOperationData.Estimate();
					estimate.id = attribute.getExternalAttributeId();
					JSArrays.push(estimates.estimate, estimate, new PreConditionOperationData.Estimate[0]);
				}
				return estimates;
			}
			return estimates;
		}
	};

	/**
	 * Holds the rows being edited, the per-type lists of supported attributes, and the dirty flag,
	 * and converts between saved precondition data and rows.
	 */
	public static class RequiredEstimatesModel extends DojoObject {
		static public interface ModelChangeHandler extends IJSFunction {
			void modelChanged();
		};

		/**
		 * Rows appear in load order, and addEntry appends after them.
		 */
		private JSArray<RequiredEstimatesRowEntry> _rootElements = new JSArray<RequiredEstimatesRowEntry>();
		/**
		 * Supported attributes keyed by type id, filled once by the constructor.
		 */
		private JSMap<AttributeWrapper[]> _supportedAttributes = new JSMap<AttributeWrapper[]>();
		private JSMap<WorkItemTypesConfiguration.Type> _supportedTypes;
		boolean _changesPending = false;
		private ModelChangeHandler _modelChangehandler;
		private PreConditionOperationData.RequiredEstimatePreConditionData _preConditionData;
		private WorkItemTypesModel _workItemTypesModel;
		private JSMap<Attribute> _attributeIdToObject;
		private AttributeWrapper.AttributeComparator _attributeComparator = new AttributeWrapper.AttributeComparator();

		static public class RequiredEstimatesModelParams {
			public ModelChangeHandler modelChangeHandler;
			public PreConditionOperationData.RequiredEstimatePreConditionData preConditionData;
			public WorkItemTypesModel workItemTypesModel;
			public JSMap<Attribute> attributeIdToObject;
		};

		/**
		 * The types model and attribute map must be stored before the two initializers run, since
		 * both read them; params.workItemTypesModel is dereferenced at once and so must be set.
		 */
		public RequiredEstimatesModel(RequiredEstimatesModelParams params) {
			_modelChangehandler = params.modelChangeHandler;
			_preConditionData = params.preConditionData;
			_workItemTypesModel = params.workItemTypesModel;
			_supportedTypes = _getTypeMap(_workItemTypesModel.getAllTypes());
			_attributeIdToObject = params.attributeIdToObject;
			_initializeModelEntries();
			_initializeSupportedAttributes();
		}

		/**
		 * Loads rows from saved data in two passes: the first records estimate ids per type and
		 * per category, the second creates rows and merges the two sources.
		 */
		private void _initializeModelEntries() {
			if (_preConditionData == null) {
				return;
			}
			// Missing or empty saved data leaves the model with no rows.
			if (_preConditionData.estimates == null || _preConditionData.estimates.length <= 0) {
				return;
			}
			JSMap<String[]> estimatesForType = new JSMap<String[]>();
			JSMap<String[]> estimatesForCategory = new JSMap<String[]>();
			// Initialize a map for type and category data to enable lookup as we merge data
			for (PreConditionOperationData.Estimates estimatesEntry : _preConditionData.estimates) {
				// An entry without estimates adds nothing to either map, but the second pass still
				// visits it, so its type still gets a row carrying only its category's estimates,
				// if any.
				if (estimatesEntry.estimate == null || estimatesEntry.estimate.length <= 0) {
					continue;
				}
				JSArray<String> selectedEstimates = new JSArray<String>();
				for (PreConditionOperationData.Estimate estimate : estimatesEntry.estimate) {
					if (estimate.id != null) {
						selectedEstimates.push(estimate.id);
					}
				}
				// An entry naming both a type and a category is treated as a type entry; a later
				// entry for the same key replaces the earlier list.
				if (estimatesEntry.workItemType != null) {
					estimatesForType.put(estimatesEntry.workItemType, (String[]) selectedEstimates.toArray());
				} else if (estimatesEntry.workItemTypeCategory != null) {
					estimatesForCategory.put(estimatesEntry.workItemTypeCategory,
							(String[]) selectedEstimates.toArray());
				}
			}

			//Iterate again and merge type and categories
			for (PreConditionOperationData.Estimates estimatesEntry : _preConditionData.estimates) {
				// Collects the type ids this entry stands for; each one becomes its own row, so
				// every reference yields a separate row.
				JSArray<String> workItemTypes = new JSArray<String>();
				if (estimatesEntry.workItemType != null) {
					workItemTypes.push(estimatesEntry.workItemType);
				} else if (estimatesEntry.workItemTypeCategory != null) {
					// A category expands to its types minus those that have an explicit type
					// entry. For example, if category C holds types A and B and an entry names A,
					// the C entry yields a row only for B.
					String[] typesForCategory = _workItemTypesModel
							.getWorkItemTypeIdsForCategory(estimatesEntry.workItemTypeCategory);
					for (String typeId : typesForCategory) {
						if (estimatesForType.get(typeId) == null) {
							// Workitemtypes that don't have explicit estimates overriding them
							workItemTypes.push(typeId);
						}
					}
				}
				// Create entries for each work item type reference
				for (String workItemType : (String[]) workItemTypes.toArray()) {
					WorkItemTypesModel.WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(workItemType);

					// Type ids the types model does not know are dropped without a row.
					if (typeModel != null) {
						final WorkItemTypesConfiguration.Type type = typeModel.getType();
						AttributeWrapper[] selectedEstimates = _getSelectedEstimatesForType(type.id, type.category,
								estimatesForType, estimatesForCategory);
						RequiredEstimatesRowEntry entry = new RequiredEstimatesRowEntry(type, selectedEstimates,
								typeModel.getIconUrl());
						_rootElements.push(entry);
					}
				}
			}
		}

		/**
		 * Unions the ids saved for the type with those saved for its category, using a set to drop
		 * duplicates: type ids [a, b] and category ids [b, c] give a, b and c, then sorted with
		 * the attribute comparator.
		 */
		private AttributeWrapper[] _getSelectedEstimatesForType(String typeId, String categoryId,
				JSMap<String[]> estimatesForType, JSMap<String[]> estimatesForCategory) {
			JSSet selectedEstimates = new JSSet();
			if (typeId != null) {
				String[] selectedEstimatesForType = (String[]) estimatesForType.get(typeId);
				if (selectedEstimatesForType != null) {
					for (String selectedEstimateForType : selectedEstimatesForType) {
						selectedEstimates.add(selectedEstimateForType);
					}
				}
			}
			if (categoryId != null) {
				String[] selectedEstimatesForCategory = (String[]) estimatesForCategory.get(categoryId);
				if (selectedEstimatesForCategory != null) {
					for (String selectedEstimateForCategory : selectedEstimatesForCategory) {
						selectedEstimates.add(selectedEstimateForCategory);
					}
				}
			}
			JSArray<AttributeWrapper> selectedEstimatesForType = new JSArray<AttributeWrapper>();
			for (String id : selectedEstimates.keys()) {
				// Looks up by the saved id first and then by its internal id; if both miss, a
				// wrapper with a null attribute is still added, so unresolved ids stay in the
				// selection.
				Attribute attribute = (Attribute) _attributeIdToObject.get(id);
				if (attribute == null) {
					String internalId = WorkItemAttributes.getInternalId(id);
					if (internalId != null) {
						attribute = (Attribute) _attributeIdToObject.get(internalId);
					}
				}
				AttributeWrapper selectedAttribute = new AttributeWrapper(id, attribute);
				selectedEstimatesForType.push(selectedAttribute);
			}
			selectedEstimatesForType.sort(_attributeComparator);
			return (AttributeWrapper[]) selectedEstimatesForType.toArray();
		}

		/**
		 * Builds, for every type, the built-in duration attributes plus that type's custom
		 * attributes of duration type, sorted with the shared comparator.
		 */
		private void _initializeSupportedAttributes() {
			// Create list of built-in attributes (they're shared by all types so don't create
			// each time)
			JSArray<AttributeWrapper> preDefinedAttributes = new JSArray<AttributeWrapper>();
			// The built-in wrappers are made once and the same objects are pushed into every
			// type's list.
			for (String supportedAttributeId : ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_OF_DURATION) {
				AttributeWrapper attributeWrapper = new AttributeWrapper(supportedAttributeId,
						(Attribute) _attributeIdToObject.get(supportedAttributeId));
				preDefinedAttributes.push(attributeWrapper);
			}
			// Get the supported attributes for each work item type
			for (WorkItemTypesConfiguration.Type type : _workItemTypesModel.getAllTypes()) {
				JSArray<AttributeWrapper> supportedAttributes = new JSArray<AttributeWrapper>();
				supportedAttributes.pushArray(preDefinedAttributes);
				String[] customAttributeIds = _workItemTypesModel.getAllCustomAttributeIdsForType(type.id);
				if (customAttributeIds != null) {
					for (String customAttributeId : customAttributeIds) {
						Attribute attribute = (Attribute) _attributeIdToObject.get(customAttributeId);
						// Custom ids missing from the attribute map, or whose attribute is not of
						// duration type, are left out.
						if (attribute != null) {
							//Can only add duration attributes
							String attributeType = attribute.getAttributeTypeId();
							if ("duration" == attributeType) {
								final AttributeWrapper attributeWrapper = new AttributeWrapper(customAttributeId,
										attribute);
								supportedAttributes.push(attributeWrapper);
							}
						}
					}
				}
				supportedAttributes.sort(_attributeComparator);
				_supportedAttributes.put(type.id, (AttributeWrapper[]) supportedAttributes.toArray());
			}
		}

		public RequiredEstimatesRowEntry[] getRootElements() {
			return (RequiredEstimatesRowEntry[]) _rootElements.toArray();
		}

		/**
		 * Finds the row by identity; a row not in the model changes nothing and does not mark the
		 * model dirty.
		 */
		public void removeEntry(RequiredEstimatesRowEntry entry) {
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				_rootElements.splice(index, 1);
				markDirty();
			}
		}

		/**
		 * The new selection is applied only when the entry belongs to this model; otherwise the
		 * entry is left as it was.
		 */
		public void updateEntry(RequiredEstimatesRowEntry entry, AttributeWrapper[] selectedAttributes) {
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				entry.setSelectedAttributes(selectedAttributes);
				markDirty();
			}
		}

		/**
		 * A null entry is ignored; concat rebinds _rootElements to a new array holding the added
		 * row at the end.
		 */
		public void addEntry(RequiredEstimatesRowEntry entry) {
			if (entry != null) {
				_rootElements = _rootElements.concat(entry);
				markDirty();
			}
		}

		public AttributeWrapper[] getSupportedAttributesForType(String typeId) {
			return _supportedAttributes.get(typeId);
		}

		public JSMap<AttributeWrapper[]> getSupportedAttributes() {
			return _supportedAttributes;
		}

		/**
		 * Calls the handler unconditionally, so the model must have been given a non-null change
		 * handler.
		 */
		public void markDirty() {
			_changesPending = true;
			_modelChangehandler.modelChanged();
		}

		public boolean changesPending() {
			return _changesPending;
		}

		/**
		 * Returns the types that have no row yet: all known types keyed by id, minus each row's
		 * type id. With types A, B and C and a row for A, it returns B and C.
		 */
		public WorkItemTypesConfiguration.Type[] getSupportedTypes() {
			JSMap<WorkItemTypesConfiguration.Type> _filteredTypes = new JSMap<WorkItemTypesConfiguration.Type>();
			for (WorkItemTypesConfiguration.Type type : (WorkItemTypesConfiguration.Type[]) _supportedTypes.values()) {
				_filteredTypes.put(type.id, type);
			}
			for (RequiredEstimatesRowEntry entry : (RequiredEstimatesRowEntry[]) _rootElements.toArray()) {
				if (_filteredTypes.contains(entry.getIdentifier())) {
					_filteredTypes.remove(entry.getIdentifier());
				}
			}
			return (WorkItemTypesConfiguration.Type[]) _filteredTypes.values();
		}

		private JSMap<WorkItemTypesConfiguration.Type> _getTypeMap(WorkItemTypesConfiguration.Type[] types) {
			JSMap<WorkItemTypesConfiguration.Type> typeMap = new JSMap<WorkItemTypesConfiguration.Type>();
			for (WorkItemTypesConfiguration.Type type : types) {
				typeMap.put(type.id, type);
			}
			return typeMap;
		}

		/**
		 * Serializes every row as a per-type entry to compact JSON, since the second argument
		 * turns pretty printing off; with no rows the estimates array is empty.
		 */
		public String getPreConditionData() {
			PreConditionOperationData.RequiredEstimatePreConditionData saveData = new PreConditionOperationData.RequiredEstimatePreConditionData();
			saveData.estimates = (PreConditionOperationData.Estimates[]) JSArrays.create();
			if (_rootElements != null && _rootElements.length > 0) {
				for (RequiredEstimatesRowEntry entry : (RequiredEstimatesRowEntry[]) _rootElements.toArray()) {
					JSArrays.push(saveData.estimates, entry.getPreconditionProperties(), new PreConditionOperationData.Estimates[0]);
				}
			}
			String returnString = dojo.toJson(saveData, false);
			return returnString;
		}
	}

	/**
	 * Shared root path under which the transformer adds every row.
	 */
	static final Object[] EMPTY_PATH = new Object[0];

}
