/*
 * Backs a grid editor that pairs a condition provider with a set of attributes, one row per
 * pairing. A subclass of the abstract model loads supported attributes, condition providers and
 * starting entries when it is constructed, and every later add, update or remove marks it dirty
 * and calls its change handler. The transformer turns the model's entries into view-model rows
 * with four columns, and the gadget factory draws each cell for the column it belongs to. The edit
 * and delete row actions read the model back from the row's view model and open the edit dialog or
 * run a delete update through it.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Unit;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel.Domain;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.SelectionCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.INativeDragDataProvider;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.process.ui.internal.ProcessImagePool;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.ProvidersConfiguration.ProviderType;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AbstractAttributesByConditionModelEntry;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AbstractAttributesByConditionModel.AttributesByConditionColumns;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByConditionGridViewer.AttributesByConditionGadgetFactory.AttributesByConditionSelectionCell.ISelectionHandler;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ConditionProviderWrapper.ConditionProviderComparator;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesByConditionDialog.EditAttributesByConditionDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesByConditionDialog.EditAttributesByConditionInfo;

import java.util.List;

public class AbstractAttributesByConditionGridViewer extends DojoObject {
	
	static final Object[] EMPTY_PATH = new Object[0];
	
	public static abstract class AbstractAttributesByConditionModel extends DojoObject {
		public static enum AttributesByConditionColumns implements IMappable {
			/**
			 * getIdentifier returns the constant's name, so column ids are "SELECTION",
			 * "CONDITION" and so on. SELECTION has a null label, so its column header is added
			 * with no text.
			 */
			SELECTION(null), CONDITION("Condition"), ATTRIBUTES("Attributes"), ACTIONS("Actions");

			private final String fLabel;
			
			AttributesByConditionColumns(String label) {
				fLabel = label;
			}
			
			@Override
			public String getIdentifier() {
				return name();
			}
			
			public String getLabel() {
				return fLabel;
			}
		}
		
		/**
		 * Rows in display order. addEntry replaces this array with a new one while removeEntry
		 * changes it in place, so a reference from getRootElements may miss later additions.
		 */
		protected JSArray<AbstractAttributesByConditionModelEntry> _rootElements = new JSArray<AbstractAttributesByConditionModelEntry>();
		private IModelChangeHandler _modelChangehandler;
		protected WorkItemTypesModel _workItemTypesModel;
		protected Object _preconditionData;
		protected JSMap<Attribute> _attributeIdToObject;
		protected AttributeWrapper.AttributeComparator _attributeComparator = new AttributeWrapper.AttributeComparator();

		// Make sure that condition providers and attributes are initialized before calls to _initializeModelEntries
		protected AttributeWrapper[] _supportedAttributes;
		private ConditionProviderWrapper[] _conditionProviders;
		/**
		 * Set by markDirty and read through changesPending.
		 */
		private boolean _changesPending = false;

		public static abstract interface IModelChangeHandler extends IJSFunction {
			abstract void modelChanged();
		}
		
		public static class AttributesByConditionModelEntryParams {
			public ConditionProviderWrapper selectedCondition;
			public AttributeWrapper[] selectedAttributes;
		}

		public static class AttributesByConditionModelParams {
			public IModelChangeHandler modelChangeHandler;
			public WorkItemTypesModel workItemTypesModel;
			public Object preconditionData;
			public JSMap<Attribute> attributeIdToObject;
		}

		public static abstract class AbstractAttributesByConditionModelEntry extends DojoObject implements IMappable {
			protected ConditionProviderWrapper _selectedCondition;
			protected AttributeWrapper[] _selectedAttributes;
			
			/**
			 * Static, so one counter is shared by entries of every subclass. The first entry
			 * created gets identifier "0", the next "1", and so on across all models.
			 */
			private static int _id = 0;
			private static final String BLANK_STRING = "";
			private String _identifier;

			public AbstractAttributesByConditionModelEntry(AttributesByConditionModelEntryParams params) {
				_selectedCondition = params.selectedCondition;
				_selectedAttributes = params.selectedAttributes;

				// Concatenating with an empty string turns the number into the identifier string
				// before the counter is incremented.
				_identifier = _id++ + "";
			}
			
			@Override
			public String getIdentifier() {
				return _identifier;
			}
			
			public ConditionProviderWrapper getSelectedCondition() {
				return this._selectedCondition;
			}
			
			public String getAttributesString() {
				String attributesString = BLANK_STRING;
				// An entry with no attribute array shows as empty text in the ATTRIBUTES column
				// instead of failing.
				if (_selectedAttributes == null) {
					return attributesString;
				}

				return AttributeWrapper.getAttributesString(_selectedAttributes);
			}

			public AttributeWrapper[] getSelectedAttributes() {
				if (_selectedAttributes == null) {
					return null;
				}

				// Returns the stored array itself, so a caller that changes its elements also
				// changes this entry.
				AttributeWrapper[] selectedAttributesCopy = _selectedAttributes;
				return selectedAttributesCopy;
			}

			public void setSelectedAttributes(AttributeWrapper[] selectedAttributes) {
				_selectedAttributes = selectedAttributes;
			}
			
			public void setSelectedCondition(ConditionProviderWrapper selectedCondition) {
				_selectedCondition = selectedCondition;				
			}
			
			protected abstract Object getPreconditionData();
		}

		public AbstractAttributesByConditionModel(AttributesByConditionModelParams params) {
			_modelChangehandler = params.modelChangeHandler;
			_preconditionData = params.preconditionData;
			_workItemTypesModel = params.workItemTypesModel;
			_attributeIdToObject = params.attributeIdToObject;
			
			// Subclass implementations of the three initialize methods run from this constructor,
			// so they can rely only on the fields assigned above. Condition providers are built
			// after supported attributes and before model entries, the order the field comment
			// requires.
			_initializeSupportedAttributes();
			_initializeConditionProviders();
			_initializeModelEntries();			
		}
		
		public JSArray<AbstractAttributesByConditionModelEntry> getRootElements() {
			return _rootElements;
		}
		
		public void addEntry(AbstractAttributesByConditionModelEntry entry) {
			if (entry != null) {
				// concat builds a new array holding the old rows plus this one. A null entry is
				// ignored and does not mark the model dirty.
				_rootElements = _rootElements.concat(entry);
				markDirty();
			}
		}
		
		public void updateEntry(AbstractAttributesByConditionModelEntry entry, EditAttributesByConditionInfo result) {
			if (entry == null || result == null) {
				return;
			}
			// Only an entry already in the list is changed. For any other entry, or a null entry
			// or result, the call returns without touching the dirty flag.
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				entry.setSelectedCondition(result.selectedCondition);
				entry.setSelectedAttributes(result.selectedAttributes);

				markDirty();
			}
		}
		
		public void removeEntry(AbstractAttributesByConditionModelEntry entry) {
			int index = _rootElements.indexOf(entry);
			if (index != -1) {
				 // Removes exactly one row at the found index. An entry that is not in the list
				 // leaves the model unchanged.
				 _rootElements.splice(index, 1);
				markDirty();
			}
		}

		public void markDirty() {
			_changesPending = true;
			// The change handler passed in the params must be non-null, because every add, update
			// and remove ends here.
			_modelChangehandler.modelChanged();
		}

		public boolean changesPending() {
			return _changesPending;
		}
		
		protected abstract void _initializeSupportedAttributes();
		
		public AttributeWrapper[] getSupportedAttributes() {
			return _supportedAttributes;
		}
		
		public ConditionProviderWrapper[] getConditionProviders() {
			return _conditionProviders;
		}
		
		private void _initializeConditionProviders() {
			JSArray<ConditionProviderWrapper> conditionProviderWrappers = new JSArray<ConditionProviderWrapper>();
			// Null provider slots are skipped, and a null result from the types model leaves an
			// empty array. The wrappers are then sorted with ConditionProviderComparator, so
			// getConditionProviders returns them in that order, not in the types model's order.
			ProviderType[] conditionProviders = _workItemTypesModel.getAllConditionProviders();
			if (conditionProviders != null) {
				for (ProviderType conditionProvider : conditionProviders) {
					if (conditionProvider != null) {
						ConditionProviderWrapper conditionProviderWrapper = new ConditionProviderWrapper();
						conditionProviderWrapper.conditionId = conditionProvider.id;
						conditionProviderWrapper.conditionprovider = conditionProvider;
						conditionProviderWrappers.push(conditionProviderWrapper);
					}
				}
			}
			
			conditionProviderWrappers.sort(new ConditionProviderComparator());
			_conditionProviders = (ConditionProviderWrapper[]) conditionProviderWrappers.toArray();
		}

		public abstract String getPreconditionData();
		
		public abstract String getEditDialogTitle();
		public abstract String getAddDialogTitle();
		public abstract String getSelectAttributesLabel();
		public abstract AbstractAttributesByConditionModelEntry getModelEntry(EditAttributesByConditionInfo result);
		protected abstract void _initializeModelEntries();
	}

	public static class AttributesByConditionGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {
		private GridViewer _gridViewer;
		private ISelectionHandler _selectionHandler;

		public AttributesByConditionGadgetFactory(ISelectionHandler selectionHandler) {
			_selectionHandler = selectionHandler;
		}

		@Override
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			// The property descriptor is the enum constant that _addColumn registered for the
			// column, which is why the cast and switch work. setGridViewer must be called before
			// cells are created, or each gadget receives a null viewer.
			IMappable element = (IMappable) rowEntry.getElement();
			Object propertyDescriptor = column.getPropertyDescriptor();
			switch ((AttributesByConditionColumns) propertyDescriptor) {
				case SELECTION:
					return new AttributesByConditionSelectionCell(column, rowEntry, _gridViewer, null, _selectionHandler);
				case CONDITION:
					// Reads the condition name without a null check, so every entry shown in the
					// grid must have a selected condition.
					return new AttributesLabelCell(((AbstractAttributesByConditionModelEntry) element).getSelectedCondition().getConditionName(),
												   ProcessImagePool.SCRIPT, column, rowEntry, _gridViewer);
				case ATTRIBUTES:
					AttributesLabelCell x = new AttributesLabelCell(((AbstractAttributesByConditionModelEntry) element).getAttributesString(),
																	null, column, rowEntry, _gridViewer);
					return x;
				case ACTIONS:
					// Each row gets its own edit and delete actions bound to that row's view
					// entry.
					ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, _gridViewer);
					toolbarCell.addAction(new EditAction(rowEntry));
					toolbarCell.addAction(new DeleteAction(rowEntry));
					
					return toolbarCell;		
				default:
					break;
			}
			
			return null;
		}

		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}
		
		@Override
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}
		
		@Override
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// Every row gets the single display class "item".
			GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, (IGridGadgetFactory) this, _gridViewer);
			String displayClass = "item";
			result.setDisplayClasses(new String[] { displayClass });

			return result;
		}

		public static class AttributesByConditionSelectionCell extends SelectionCell implements IMouseClickHandler {
			public static abstract interface ISelectionHandler extends IJSFunction {
				abstract void selectionChanged();
			}

			private ISelectionHandler _selectionHandler;

			public AttributesByConditionSelectionCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,
					GridViewer viewer, INativeDragDataProvider nativeDragDataProvider, ISelectionHandler handler) {
				super(column, rowEntry, viewer, nativeDragDataProvider);
				_selectionHandler = handler;
			}
			
			@Override
			protected void doCreateCellContent(HTMLElement cellContainer) {
				// Draws only the empty checkbox div. Click handling is left to the superclass.
				dojo.addClass(cellContainer, "selection");
				dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className("checkbox"), cellContainer);
			}
			
			@Override
			public boolean onMouseClick(MouseEvent event) {
				// The superclass handles the click first, and the handler is called only after
				// that, with its result returned unchanged. A null handler just skips the
				// notification.
				boolean returnValue = super.onMouseClick(event);
				if (_selectionHandler != null) {
					_selectionHandler.selectionChanged();
				}
				
				return returnValue;
			}
		}
		
		public static class AttributesLabelCell extends LabelCell implements IKeyboardHandler {
			private String _label;
			private ImageSource _iconSource;
			
			public AttributesLabelCell(String label, ImageSource iconSource, IPropertyColumn column,
					  				   IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
				// The superclass gets a null icon, and this cell draws the icon itself in
				// doCreateCellContent so it can add the "icon" class. It also puts the label in a
				// span with the "attributesLabel" class.
				super(label, null, column, rowEntry, viewer);
				_label = label;
				_iconSource = iconSource;
			}
			
			@Override
			protected void doCreateCellContent(HTMLElement cellContainer) {
				if (_iconSource != null) {
					Sprites.create(_iconSource, new HTMLElementAttrs().className("icon"), cellContainer);
				}

				HTMLElement textContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, null, cellContainer);
				dojo.addClass(textContainer, "attributesLabel");
				// A text node is used, so condition and attribute names are added as plain text
				// and are not parsed as markup.
				textContainer.appendChild(dojo.doc.createTextNode(_label));
			}
		}
	}

	public static class AttributesByConditionTransformer extends DojoObject implements IViewModelTransformer {	
		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;
		private AbstractAttributesByConditionModel _input;

		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			// The input must be an AbstractAttributesByConditionModel. The same input is what
			// EditAction and DeleteAction later read back through getModel().getInput().
			_input = (AbstractAttributesByConditionModel) newInput;
		}

		public void refreshModel(IViewModelUpdater updateAccessor) {
			// The header must be built first, because it sets _itemColumnInfo, which _addChildren
			// attaches to every row.
			this._doRefreshHeader(updateAccessor);

			if (this._input != null) {
				// Fill model with the entries of the input model
				AbstractAttributesByConditionModelEntry[] children = (AbstractAttributesByConditionModelEntry[]) this._input.getRootElements().toArray();
				for (AbstractAttributesByConditionModelEntry child : children) {
					// Each entry is added at the root of the content domain, using an empty path,
					// so the grid is a flat list in model order.
					this._addChildren(new Object[0], child, updateAccessor);
				}
			}
		}

		private void _doRefreshHeader(IViewModelUpdater updateAccessor) {
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(AbstractAttributesByConditionModelEntry.class), updateAccessor);
			// Minimum widths are in pixels with no maximum. The weights 0.25, 1.25, 2.0 and 0.5
			// add up to 4.0, and the attributes column has the largest, 2.0, which is half of that
			// total.
			_addColumn(itemColumns, AttributesByConditionColumns.SELECTION, new Size(15, Unit.px), null, 0.25, updateAccessor);
			_addColumn(itemColumns, AttributesByConditionColumns.CONDITION, new Size(70, Unit.px), null, 1.25, updateAccessor);
			_addColumn(itemColumns, AttributesByConditionColumns.ATTRIBUTES, new Size(160, Unit.px), null, 2.0, updateAccessor);
			_addColumn(itemColumns, AttributesByConditionColumns.ACTIONS, new Size(30, Unit.px), null, 0.5, updateAccessor);
			_itemColumnInfo = new ColumnTag(itemColumns, null);

			// The root content entry is tagged with the item column list, so the root is described
			// by the same columns as its rows.
			updateAccessor.setTag(updateAccessor.getRootEntry(Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));
		}

		private void _addColumn(IPropertyColumnList columnList, AttributesByConditionColumns column, Size min, Size max, double weight,
								IViewModelUpdater updateAccessor) {
			// The enum constant is passed as the property descriptor, and newCellGadget switches
			// on it when building each cell.
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		private void _addChildren(Object[] path, AbstractAttributesByConditionModelEntry element, IViewModelUpdater updateAccessor) {
			IViewEntry<?> viewEntry = updateAccessor.addEntry(Domain.Content, path, element);
			// Tags each row with the item column layout built in _doRefreshHeader.
			// provideColumnInfo returns that same tag for any entry.
			updateAccessor.setTag(viewEntry, this._itemColumnInfo);
		}

		@Override
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return _itemColumnInfo;
		}

		@Override
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			// Reads the model under readModel and returns the direct children of the content root,
			// which are all the rows, since the rows are never nested.
			return _viewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
				@Override
				public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
					IViewEntry<?> root = readAccessor.getRootEntry(Domain.Content);
					List<IViewEntry<?>> children = readAccessor.getChildren(root);
					return children;
				}
			});
		}
	}

	/**
	 * Row action that opens the edit dialog for one entry and writes a confirmed result with
	 * pending changes back to the model.
	 */
	public static class EditAction extends AbstractIdAction {
		final IViewEntry<? extends IMappable> _rowEntry;
		final AbstractAttributesByConditionModel _model;
		final AbstractAttributesByConditionModelEntry _modelEntry;

		public EditAction(IViewEntry<? extends IMappable> item) {
			super("item.edit", 1);
			_rowEntry = item;
			_model = (AbstractAttributesByConditionModel) _rowEntry.getModel().getInput();
			_modelEntry = (AbstractAttributesByConditionModelEntry) _rowEntry.getElement();

			// A null conditionprovider marks a condition that is no longer configured. The action
			// is then disabled and its name says so. The selected condition itself must be
			// non-null, or this line throws.
			boolean isDeleted = _modelEntry._selectedCondition.conditionprovider == null;
			setName(isDeleted? "The configured condition is deleted" : "Edit");
			setIcon(ProcessImagePool.EDIT);
			setCanHandle(!isDeleted);
		}


		public void handle() {
			// Fills the dialog with the entry's current condition and attributes and the model's
			// full lists of providers and attributes, so the choices offered match what the model
			// loaded at construction.
			EditAttributesByConditionDialogParams params = new EditAttributesByConditionDialogParams();
			params.title = _model.getEditDialogTitle();
			params.selectAttributesLabel = _model.getSelectAttributesLabel();
			params.selectedCondition = _modelEntry.getSelectedCondition();
			params.conditionProviders = _model.getConditionProviders();
			params.selectedAttributes = _modelEntry.getSelectedAttributes();
			params.supportedAttributes = _model.getSupportedAttributes();

			// The callback receives this action, so it can reach both the owning model and the
			// row's entry.
			params.okCallback = new ConditionEditResultCallback(this);

			EditAttributesByConditionDialog dialog = new EditAttributesByConditionDialog(params);
			dialog.show();
		}
	}

	public static class DeleteAction extends AbstractIdAction {
		final IViewEntry<? extends IMappable> _rowEntry;
		final AbstractAttributesByConditionModel _model;
		final AbstractAttributesByConditionModelEntry _modelEntry;
		
		public DeleteAction(IViewEntry<? extends IMappable> item) {
			super("item.delete", 1);
			setName("Delete");
			setIcon(ProcessImagePool.DELETE);
			// Delete is always enabled, even for an entry whose condition has been deleted, so
			// such rows can still be removed.
			setCanHandle(true);

			_rowEntry = item;
			// The model and entry are taken from the row's view model input and element, the same
			// way EditAction gets them.
			_model = (AbstractAttributesByConditionModel) _rowEntry.getModel().getInput();
			_modelEntry = (AbstractAttributesByConditionModelEntry) _rowEntry.getElement();
		}
		
		public void handle() {
			// The removal runs as an update of the row's view model and is given this action, so
			// the update can reach the model and entry it targets.
			_rowEntry.getModel().updateModel(new ConditionDeleteEntryUpdate(this));
		}
	}
}
