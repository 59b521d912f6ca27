/*
 * Models and renders a grid of work item types, each paired with the attributes a precondition
 * feature implies for it, and lets the user edit or delete those rows. ImpliedAttributesTabModel
 * reads the feature's stored 'properties' elements into row entries, and it builds a per-type list
 * of attributes the user may choose from. ImpliedAttributesTabTransformer turns the model's rows
 * into view entries under three fixed columns, and ImpliedAttributesTabGadgetFactory draws each
 * cell, giving every row an edit and a delete action. Those actions change the shared model, and
 * every add, update or remove calls markDirty, which notifies the owner's handler. Row entries
 * turn back into stored form through getPreconditionProperties.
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
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemAttributes;
import com.ibm.team.workitem.web.model.types.AttributeTypes;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.ProcessSpecificationConstants;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration.Type;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel.WorkItemTypeWrapper;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AttributeWrapper.AttributeComparator;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.Feature;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.Properties;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.Property;

import java.util.List;

/**
 * Holds no instance state; it only groups the nested static types that make up the tab.
 */
public class ImpliedAttributesTabGridViewer extends DojoObject {

	/*
	 * ************************************************************************************************************
	 * Constant definitions
	 * *************************************************************************************************************
	 */
	static final Object[] //
			EMPTY_PATH = new Object[] {}; //$NON-NLS-1$

	/**
	 * Serves as the property descriptor of each grid column; newCellGadget switches on it to
	 * choose the kind of cell to build.
	 */
	public enum ImpliedAttributesTabColumns implements IMappable {
		Type("Type"), //$NON-NLS-1$
		ATTRIBUTES("Attributes"), //$NON-NLS-1$
		ACTIONS("Actions");//$NON-NLS-1$

		private final String fLabel;

		ImpliedAttributesTabColumns(String label) {
			fLabel = label;
		}

		/**
		 * The identifier is the constant's own name, for example "ATTRIBUTES", and refreshModel
		 * uses it as the column id.
		 */
		public String getIdentifier() {
			return this.name();
		}

		public String getLabel() {
			return fLabel;
		}
	}

	/**
	 * One grid row: a work item type, the attributes currently implied for it, and the type's
	 * icon. Its identifier is the type id, which getSupportedTypes uses to tell which types
	 * already have a row.
	 */
	public static class ImpliedAttributesRowEntry extends DojoObject implements IMappable {
		private WorkItemTypesConfiguration.Type _type;
		protected AttributeWrapper[] _selectedAttributes;
		// icon representing the type in grid.
		private String _iconUrl;

		public ImpliedAttributesRowEntry(WorkItemTypesConfiguration.Type type, AttributeWrapper[] wrapper, String iconUrl) {
			_type = type;
			_selectedAttributes = wrapper;
			_iconUrl = iconUrl;
		}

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
		 * Returns an empty string when no selection has been set, so the attributes cell never has
		 * to handle null; otherwise the joined text comes from AttributeWrapper.
		 */
		public String getAttributesString() {
			String attributesString = ""; //$NON-NLS-1$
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
		 * Converts the row back into stored form: workItemType is the type id, and there is one
		 * Property per selected attribute, carrying its external id in selection order. A null
		 * selection gives an empty property array rather than a null one.
		 */
		public Properties getPreconditionProperties() {
			Properties properties = new Properties();
			properties.property = JSArrays.<Property> create();
			
			properties.workItemType = _type.id;
			if (_selectedAttributes != null) {
				for (AttributeWrapper attribute : _selectedAttributes) {
					Property property = new Property();
					property.id = attribute.getExternalAttributeId();
					JSArrays.push(properties.property, property, new Property[] {});
				}
				return properties;
			}
			
			return properties;
		}

	}

	/*
	 * ************************************************************************************************************
	 * Model for an implied attributes tab.
	 * *************************************************************************************************************
	 */
	/*
	 * "featureId === we will internally use ids corresponding to the various features whose implied attributes are being displayed."
	 * "modelChangeHandler === called whenever the model for the grid changes."
	 * "attributeIdToObject === mapping from attribute id to attribute object"
	 * "workItemTypesModel === model holding types configuration"
	 * "propertiesData === properties data in operation spec of the rule's JSON object"
	 */
	public static class ImpliedAttributesTabModel extends DojoObject {

		/*
		 * ************************************************************************************************************
		 * Params to be passed to construct model
		 * *************************************************************************************************************
		 */
		static public class ImpliedAttributesTabModelParams {
			public String featureId;
			public ModelChangeHandler modelChangeHandler;
			/**
			 * Keys are attribute ids; lookups try the id as stored first and then its internal id.
			 */
			public JSMap<Attribute> attributeIdToObject;
			public WorkItemTypesModel workItemTypesModel;
			public Feature propertiesData;
		}

		/**
		 * Called synchronously from markDirty after every successful add, update or remove.
		 */
		public static interface ModelChangeHandler extends IJSFunction {
			void modelChanged();
		}

		/**
		 * Rows in the order the second pass of _initializeModelEntries created them; addEntry
		 * appends at the end.
		 */
		private JSArray<ImpliedAttributesRowEntry> _rootElements = new JSArray<ImpliedAttributesRowEntry>();
		private JSMap<Attribute> _attributeIdToObject;
		/**
		 * Every known type, keyed by type id, captured once in the constructor.
		 */
		private JSMap<Type> _supportedTypes;
		private String _featureId;
		/**
		 * Only markDirty sets this flag, and nothing in this class clears it, so it stays true
		 * after the first change.
		 */
		boolean _changesPending = false;
		private ModelChangeHandler _modelChangehandler;
		private WorkItemTypesModel _workItemTypesModel;
		private Feature _propertiesData;
		private boolean _checkBoxState;
		// TODO: may be we should get this from the model.
		private AttributeComparator _attributeComparator = new AttributeWrapper.AttributeComparator();
		/**
		 * The attributes offered in the edit dialog, keyed by type id, filled for every type when
		 * the model is built.
		 */
		private JSMap<AttributeWrapper[]> _supportedAttributes = new JSMap<AttributeWrapper[]>();

		/**
		 * Field order matters here: _getTypeMap reads _workItemTypesModel, and both initializers
		 * read the params-derived fields, so all of them must be assigned before those calls.
		 */
		public ImpliedAttributesTabModel(ImpliedAttributesTabModelParams params) {
			_featureId = params.featureId;
			_modelChangehandler = params.modelChangeHandler;
			_attributeIdToObject = params.attributeIdToObject;
			_workItemTypesModel = params.workItemTypesModel;
			_supportedTypes = _getTypeMap();
			_propertiesData = params.propertiesData;
			// The box starts checked only when skipIfSameOwner holds exactly "true"; a missing
			// feature or any other value leaves it unchecked.
			_checkBoxState = (_propertiesData != null ? _propertiesData.skipIfSameOwner == "true" : false); //$NON-NLS-1$

			_initializeModelEntries();
			_initializeSupportedAttributes();
		}

		/**
		 * Builds the initial rows in two passes over the stored elements. The first pass maps type
		 * ids and category ids to their attribute ids. The second pass expands each element into
		 * type ids and creates one row per known type. A row's attributes are the union of its
		 * type's list and its category's list.
		 */
		private void _initializeModelEntries() {
			if (_propertiesData == null) {
				return;
			}

			// Without any properties there are no entries to model.
			if (_propertiesData.properties == null || _propertiesData.properties.length <= 0) {
				return;
			}

			// Iterate over properties and collect type to property and category to property information so
			// that we can use it later for modelling implied attributes for all the types.
			JSMap<String[]> propertiesForType = new JSMap<String[]>();
			JSMap<String[]> propertiesForCategory = new JSMap<String[]>();
			// An element with both a type and a category counts only for the type. An element with
			// no properties is skipped here, so its type never enters propertiesForType.
			for (Properties properties : _propertiesData.properties) {
				if (properties.property == null || properties.property.length <= 0) {
					continue;
				}

				JSArray<String> selectedProperties = new JSArray<String>();
				// Properties without an id are dropped, but the element is still registered,
				// possibly with an empty list.
				for (Property property : properties.property) {
					if (property.id != null) {
						selectedProperties.push(property.id);
					}
				}

				if (properties.workItemType != null) {
					// If two elements name the same type, the later list replaces the earlier one
					// in the map.
					propertiesForType.put(properties.workItemType, selectedProperties.toArray());
				}
				else if (properties.workItemTypeCategory != null) {
					propertiesForCategory.put(properties.workItemTypeCategory, selectedProperties.toArray());
				}
			}

			// Now that we have all type to property and category to property information, iterate over
			// properties again and construct entries out of it
			for (Properties properties : _propertiesData.properties) {
				JSArray<String> workItemTypes = new JSArray<String>();
				if (properties.workItemType != null) {
					workItemTypes.push(properties.workItemType);
				}
				else if (properties.workItemTypeCategory != null) {
					// Types that have an explicit list of their own are left out of the category
					// expansion, so the explicit element alone creates their row.
					String[] typesForCategory = _workItemTypesModel.getWorkItemTypeIdsForCategory(properties.workItemTypeCategory);
					for (String typeId : typesForCategory) {
						String[] selectedPropertiesForType = propertiesForType.get(typeId);
						// Collect the type id only if this is not specified in a 'properties' element
						// for the type itself. The explicit type info overrides any default inferred
						// based on category. For other types in this category, we need to model implied
						// properties based on this category info.
						if (selectedPropertiesForType == null) {
							workItemTypes.push(typeId);
						}
					}
				}

				for (String workItemType : workItemTypes.toArray()) {
					WorkItemTypeWrapper typeModel = _workItemTypesModel.getWorkItemType(workItemType);
					// Type ids that the types model doesn't know are skipped silently, and no row
					// is created for them.
					if (typeModel != null) {
						Type type = typeModel.getType();
						// Example: elements {type "defect": [a]} and {category "c": [b]}, where
						// "c" holds "defect" and "task". Defect gets the union of [a] and [b] if
						// its category is "c", while task gets [b].
						AttributeWrapper[] selectedAttributes = _getImpliedPropertiesForType(type.id, type.category, propertiesForType, propertiesForCategory);
						ImpliedAttributesRowEntry entry = new ImpliedAttributesRowEntry(type, selectedAttributes, typeModel.getIconUrl());
						_rootElements.push(entry);
					}
				}
			}
		}

		/**
		 * Merges the type's and the category's attribute ids, removes duplicates, wraps each id,
		 * and returns the wrappers sorted with the shared comparator. A null type id, category id
		 * or map entry just adds nothing.
		 */
		private AttributeWrapper[] _getImpliedPropertiesForType(String typeId, String categoryId, JSMap<String[]> propertiesForType, JSMap<String[]> propertiesForCategory) {

			// We will use a set instead of array to collect properties so that properties don't get
			// duplicated.
			JSSet impliedProperties = new JSSet();

			// First collect properties targetted to the work item type
			if (typeId != null) {
				String[] typeProperties = propertiesForType.get(typeId);
				if (typeProperties != null) {
					for (String typeProperty : typeProperties) {
						impliedProperties.add(typeProperty);
					}
				}
			}

			// Now collect properties targetted to the category
			if (categoryId != null) {
				String[] categoryProperties = propertiesForCategory.get(categoryId);
				if (categoryProperties != null) {
					for (String categoryProperty : categoryProperties) {
						impliedProperties.add(categoryProperty);
					}
				}
			}

			// Now collect all the properties from the set and create AttributeWrapper for them.
			JSArray<AttributeWrapper> impliedPropertiesForType = new JSArray<AttributeWrapper>();
			for (String id : impliedProperties.keys()) {
				Attribute attribute = _attributeIdToObject.get(id);
				// Note: Some properties may have ids that differ from the attribute ids in the
				// attribute metadata, so try again with the internal id if no attribute is returned.
				if (attribute == null) {
					// Stored property ids can differ from metadata ids, so a missing id is retried
					// in its internal-id form.
					String internalId = WorkItemAttributes.getInternalId(id);
					if (internalId != null) {
						attribute = _attributeIdToObject.get(internalId);
					}
				}
				// A wrapper is created even when no attribute matched, and it keeps the stored id,
				// so unknown ids still show up and are written back unchanged.
				AttributeWrapper selectedAttribute = new AttributeWrapper(id, attribute);
				impliedPropertiesForType.push(selectedAttribute);
			}

			impliedPropertiesForType.sort(_attributeComparator);
			return impliedPropertiesForType.toArray();
		}

		/**
		 * Builds each type's selectable list: the feature's built-in attributes, plus, for
		 * unassignOnAreaChange only, that type's custom attributes whose attribute type is
		 * supported.
		 */
		private void _initializeSupportedAttributes() {
			// 1. Initialize predefined attributes
			JSArray<AttributeWrapper> preDefinedAttributes = new JSArray<AttributeWrapper>();
			// The built-in wrappers are created once and shared by every type's list.
			for (String supportedAttributeId : _getSupportedAttributesforTab(_featureId)) {
				AttributeWrapper attributeWrapper = new AttributeWrapper(supportedAttributeId, _attributeIdToObject.get(supportedAttributeId));
				preDefinedAttributes.push(attributeWrapper);
			}

			// 2. For the unassign on area change feature, add in all custom attributes for that type.
			// Any custom attributes whose type we don't support, should not be added.
			Type[] allTypes = _workItemTypesModel.getAllTypes();
			for (Type type : allTypes) {
				JSArray<AttributeWrapper> supportedAttributes = new JSArray<AttributeWrapper>();
				// A fresh array for each type, so that adding custom attributes to one type's list
				// leaves the other types' lists untouched.
				supportedAttributes.pushArray(preDefinedAttributes);
				if (_featureId == "unassignOnAreaChange") { //$NON-NLS-1$
					String[] customAttributeIds = _workItemTypesModel.getAllCustomAttributeIdsForType(type.id);
					if (customAttributeIds != null) {
						for (String customAttributeId : customAttributeIds) {
							Attribute attribute = _attributeIdToObject.get(customAttributeId);
							// Custom attribute ids with no metadata entry are left out.
							if (attribute != null) {
								String attributeType = attribute.getAttributeTypeId();
								if (AttributeTypes.isSupportedCustomAttributeType(attributeType)) {
									AttributeWrapper attributeWrapper = new AttributeWrapper(customAttributeId, attribute);
									supportedAttributes.push(attributeWrapper);
								}
							}
						}
					}
				}
				supportedAttributes.sort(_attributeComparator);
				// Stored under the type id, which is how the edit action finds the list for a row.
				_supportedAttributes.put(type.id, supportedAttributes.toArray());
			}
		}

		@SuppressWarnings("nls")
		private String[] _getSupportedAttributesforTab(String tabId) {
			if (tabId == "unassignOnAreaChange") {
				return ProcessSpecificationConstants.SUPPORTED_BUILT_IN_ATTRIBUTES_FOR_REQUIREDNESS;
			}
			else if (tabId == "assignOnResolve") {
				return ProcessSpecificationConstants.SUPPORTED_IMPLIED_ATTRIBUTES_ASSIGN_RESOLVE;
			}
			else if (tabId == "assignOnStartWorking") {
				return ProcessSpecificationConstants.SUPPORTED_IMPLIED_ATTRIBUTES_ASSIGN_STARTWORKING;
			}
			return null;
		}

		public String getFeatureId() {
			return _featureId;
		}

		public ImpliedAttributesRowEntry[] getRootElements() {
			return _rootElements.toArray();
		}

		/**
		 * Looks the entry up by identity and splices it out. An entry that is not in the list is
		 * ignored, and no change notification is sent.
		 */
		public void removeEntry(ImpliedAttributesRowEntry entry) {
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				_rootElements.splice(index, 1);
				markDirty();
			}
		}

		/**
		 * Replaces the entry's selection in place, and only if the entry is one of the current
		 * rows, so the change is seen through every holder of that entry object.
		 */
		public void updateEntry(ImpliedAttributesRowEntry entry, AttributeWrapper[] selectedAttributes) {
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				entry.setSelectedAttributes(selectedAttributes);
				markDirty();
			}
		}

		/**
		 * concat builds a new rows array with the entry at its end; a null entry is ignored.
		 */
		public void addEntry(ImpliedAttributesRowEntry entry) {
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
		 * Marks the model changed and calls the handler at once, which fails if no handler was
		 * supplied in the params.
		 */
		public void markDirty() {
			_changesPending = true;
			_modelChangehandler.modelChanged();
		}

		public boolean changesPending() {
			return _changesPending;
		}

		/**
		 * Returns the types that have no row yet. Example: with defect, task and story known and
		 * rows for defect and task, only story is returned. The working map is rebuilt on each
		 * call, so _supportedTypes itself is never reduced.
		 */
		public Type[] getSupportedTypes() {
			JSMap<Type> _filteredTypes = new JSMap<Type>();
			for (Type type : _supportedTypes.values()) {
				_filteredTypes.put(type.id, type);
			}
			for (ImpliedAttributesRowEntry entry : _rootElements.toArray()) {
				if (_filteredTypes.contains(entry.getIdentifier())) {
					_filteredTypes.remove(entry.getIdentifier());
				}
			}
			return _filteredTypes.values();
		}

		public boolean getCheckBoxState() {
			return _checkBoxState;
		}

		/**
		 * Keys every type from the types model by id; a later type with the same id replaces an
		 * earlier one.
		 */
		private JSMap<Type> _getTypeMap() {
			JSMap<Type> typeMap = new JSMap<Type>();
			for (Type type : _workItemTypesModel.getAllTypes()) {
				typeMap.put(type.id, type);
			}
			return typeMap;
		}

	}

	/*
	 * ************************************************************************************************************
	 * Grid gadget factory
	 * *************************************************************************************************************
	 */
	public static class ImpliedAttributesTabGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {
		/**
		 * Set through setGridViewer and handed to every gadget this factory builds, so it has to
		 * be set before any gadget is created.
		 */
		private GridViewer _gridViewer;

		@Override
		@SuppressWarnings("nls")
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			IMappable element = rowEntry.getElement();

			switch ((ImpliedAttributesTabColumns) column.getPropertyDescriptor()) {
			case Type:
				return new LabelCell(((ImpliedAttributesRowEntry) element).getTypeLabel(), ((ImpliedAttributesRowEntry) element).getIconUrl(), column, rowEntry, _gridViewer);
			case ATTRIBUTES: {
				CellGadget label = new AttributesLabelCell(((ImpliedAttributesRowEntry) element).getAttributesString(), null, column, rowEntry, _gridViewer);
				return label;
			}
			case ACTIONS:
				ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, _gridViewer);
				// Each action is built with this row's view entry, so it works on that row's model
				// entry only.
				toolbarCell.addAction(new ImpliedAttributesTabEditAction(rowEntry));
				toolbarCell.addAction(new ImpliedAttributesTabDeleteAction(rowEntry));
				return toolbarCell;
			default:
				return null;
			}
		}

		@Override
		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}

		/*
		 * Header gadget factory methods. (IGridGadgetFactory)
		 */
		@Override
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}

		@Override
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// every row is displayed with the "item" class
			GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, _gridViewer);
			String displayClass = "item"; //$NON-NLS-1$
			result.setDisplayClasses(new String[] { displayClass });
			return result;
		}

		/**
		 * A label cell that renders its text in a styled span instead of the default content.
		 */
		public static class AttributesLabelCell extends LabelCell implements IKeyboardHandler {
			private String _label;

			public AttributesLabelCell(String label, String iconUrl, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
				super(label, iconUrl, column, rowEntry, viewer);
				_label = label;
			}

			@SuppressWarnings("nls")
			@Override
			protected void doCreateCellContent(HTMLElement cellContainer) {
				HTMLElement textContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, null, cellContainer);
				dojo.addClass(textContainer, "attributesLabel"); //$NON-NLS-1$
				textContainer.appendChild(dojo.doc.createTextNode(_label));
			}

		}
	}

	/*
	 * ************************************************************************************************************
	 * View model transformer
	 * *************************************************************************************************************
	 */
	public static class ImpliedAttributesTabTransformer extends DojoObject implements IViewModelTransformer {

		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;
		private ImpliedAttributesTabModel _input;

		/**
		 * Must run before refreshModel for rows to appear; until then _input is null and refresh
		 * builds only the columns.
		 */
		@Override
		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			_input = (ImpliedAttributesTabModel) newInput;
		}

		@Override
		public void refreshModel(IViewModelUpdater updateAccessor) {
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ImpliedAttributesRowEntry.class), updateAccessor);
			// Minimum widths are 70, 160 and 30 px, with no maximum and zero weight for each
			// column.
			addColumn(itemColumns, ImpliedAttributesTabColumns.Type, new IColumn.Size(70, IColumn.Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ImpliedAttributesTabColumns.ATTRIBUTES, new IColumn.Size(160, IColumn.Unit.px), null, 0, updateAccessor);
			addColumn(itemColumns, ImpliedAttributesTabColumns.ACTIONS, new IColumn.Size(30, IColumn.Unit.px), null, 0, updateAccessor);

			// The same tag object is reused for every row here and in provideColumnInfo, so every
			// row sees the same columns.
			_itemColumnInfo = new ColumnTag(itemColumns, null);
			updateAccessor.setTag(updateAccessor.getRootEntry(Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));

			if (_input != null) {
				ImpliedAttributesRowEntry[] children = _input.getRootElements();
				if (children != null) {
					for (ImpliedAttributesRowEntry child : children) {
						// Each row is added with an empty path, giving a flat list with no
						// nesting.
						addChildren(new Object[0], child, updateAccessor);
					}
				}
			}
		}

		private void addColumn(IPropertyColumnList columnList, ImpliedAttributesTabColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		private void addChildren(Object[] path, ImpliedAttributesRowEntry element, IViewModelUpdater updateAccessor) {
			// Add element and consistently add column info.
			IViewEntry<?> parent = updateAccessor.addEntry(Domain.Content, path, element);
			updateAccessor.setTag(parent, _itemColumnInfo);
		}

		@Override
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			// We must always provide column info for every single entry that's not the root.
			return _itemColumnInfo;
		}

		@Override
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			// Reads the view model with a TransformerReadFunction bound to this transformer, and
			// returns its list.
			return _viewModel.readModel(new TransformerReadFunction(this));
		}
	}

	/*
	 * ************************************************************************************************************
	 * Implied attributes Edit Action
	 * *************************************************************************************************************
	 */
	public static class ImpliedAttributesTabEditAction extends AbstractIdAction {

		final IViewEntry<? extends IMappable> _rowEntry;
		final ImpliedAttributesTabModel _model;
		final ImpliedAttributesRowEntry _modelEntry;

		/**
		 * Captures the model and the row's entry when the toolbar cell is built. The model is the
		 * view model's input, which is therefore expected to be an ImpliedAttributesTabModel.
		 */
		public ImpliedAttributesTabEditAction(IViewEntry<? extends IMappable> item) {
			super("item.edit", //$NON-NLS-1$
					1);
			setName("Edit"); //$NON-NLS-1$
			setIcon(ProcessImagePool.EDIT);
			setCanHandle(true);

			_rowEntry = item;
			_model = (ImpliedAttributesTabModel) _rowEntry.getModel().getInput();
			_modelEntry = (ImpliedAttributesRowEntry) (_rowEntry.getElement());
		}

		@SuppressWarnings("nls")
		public void handle() {
			EditAttributesDialogParams params = new EditAttributesDialogParams();
			// Example: for a type labelled "Defect" the title becomes "Edit 'Defect'".
			params.title = JSStrings.substitute("Edit '${0}'",new String[]{_modelEntry.getTypeLabel()});
			params.selectAttributesLabel = _getDialogMessage(_model._featureId);
			params.selectedAttributes = _modelEntry.getSelectedAttributes();
			params.supportedAttributes = _model.getSupportedAttributesForType(_modelEntry.getType().id);
			params.okCallback = new EditActionDialogCallback(this);

			EditAttributesDialog dialog = new EditAttributesDialog(params);
			dialog.show();
		}

		@SuppressWarnings("nls")
		private String _getDialogMessage(String featureId) {
			// Only unassignOnAreaChange speaks of unassigning; every other feature gets the
			// wording about assigning.
			if (featureId == "unassignOnAreaChange") {
				return "Select the attributes to be unassigned:";
			}
			return "Select the attributes to be assigned:";
		}

	}

	/*
	 * ************************************************************************************************************
	 * Implied attributes delete action
	 * *************************************************************************************************************
	 */
	public static class ImpliedAttributesTabDeleteAction extends AbstractIdAction {

		final IViewEntry<? extends IMappable> _rowEntry;
		final ImpliedAttributesTabModel _model;
		final ImpliedAttributesRowEntry _modelEntry;

		/**
		 * Built the same way as the edit action, capturing the same row, model and entry.
		 */
		public ImpliedAttributesTabDeleteAction(IViewEntry<? extends IMappable> item) {
			super("item.delete", //$NON-NLS-1$
					1);
			setName("Delete"); //$NON-NLS-1$
			setIcon(ProcessImagePool.DELETE);
			setCanHandle(true);

			_rowEntry = item;
			_model = (ImpliedAttributesTabModel) _rowEntry.getModel().getInput();
			_modelEntry = (ImpliedAttributesRowEntry) (_rowEntry.getElement());
		}

		public void handle() {
			// The removal runs inside the view model's updateModel, with the delete function
			// receiving this action.
			_rowEntry.getModel().updateModel(new DeleteEntryUpdateFunction(this));
		}
	}

	/*
	 * ************************************************************************************************************
	 * ViewEntry comparator to sort entries by type name
	 * *************************************************************************************************************
	 */
	public static class SortEntriesByTypeNameComparator extends DojoObject implements IViewEntryComparator {
		/** Default priority */
		public static final int DEFAULT_PRIORITY = 75;

		@Override
		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
			ImpliedAttributesRowEntry entry1 = (ImpliedAttributesRowEntry) e1.getElement();
			ImpliedAttributesRowEntry entry2 = (ImpliedAttributesRowEntry) e2.getElement();
			if (entry1 != null && entry1._type != null && entry2 != null && entry2._type != null) {
				// compare by name
				// TODO: Sort on localized string.
				return entry1._type.name.compareTo(entry2._type.name);
			}
			// No opinion on entries without a type
			return Undefined.INT();
		}

		@Override
		public int getPriority() {
			// A fixed priority of 75 for this comparator.
			return DEFAULT_PRIORITY;
		}

		@Override
		public void inputChanged(IViewModel model, Object newInput) {
			// nothing to do
		}

		@Override
		public boolean isComparatorProperty(String property) {
			// No opinion about which properties this comparator responds to.
			return true;
		}
	}

}
