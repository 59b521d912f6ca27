package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.ProcessUtil;

import java.util.List;

/**
 * Holds the grid of components picked for an operation behavior precondition, with its model, cell
 * factory, transformer, delete action and name sorter.
 */
public class ComponentsGridViewer extends DojoObject {

    /**
     * A shared empty path that addChildren can use for top-level rows.
     */
    static final Object[] EMPTY_PATH = new Object[0];

    public enum ComponentsGridColumns implements IMappable {
        Components("Component"), //$NON-NLS-1$
        ACTIONS("Actions"); //$NON-NLS-1$
        private final String _label;

        ComponentsGridColumns(String label) {
            _label = label;
        }

        public String getIdentifier() {
            return name();
        }

        public String getLabel() {
            return _label;
        }
    }

    public static class ComponentsGridRowEntry extends DojoObject implements IMappable {

        private ComponentDTO _component;

        public static class ComponentsGridRowEntryParam {

            public ComponentDTO componentDTO;
        }

        /**
         * Shared by every entry in the page and never reset, so identifiers are never reused: a
         * new entry for an already listed component gets a fresh identifier.
         */
        private static int _id = 0;
        private String _identifier;

        public ComponentsGridRowEntry(ComponentsGridRowEntryParam param) {
            _component = param.componentDTO;
            _identifier = new StringBuilder(String.valueOf(_id++)).toString();
        }

        public String getIdentifier() {
            return _identifier;
        }

        public String getLabel() {
            return ProcessUtil.getComponentLabel(_component);
        }

        public String getIconUrl() {

            // Used as the icon map key when the owner has no type name.
            String componentType = "component"; //$NON-NLS-1$
            if (_component.owner != null && _component.owner.com_ibm_team_repository_typeName != null) {
                componentType = _component.owner.com_ibm_team_repository_typeName;
            }
            return ProcessUtil.getComponentIconsMap().get(componentType);
        }

        public ComponentDTO getComponent() {
            return _component;
        }

    }

    public static class ComponentsGridViewModel extends DojoObject {

        public interface ComponentModelChangeHandler extends IJSFunction {

            public void modelChanged();
        }

        public interface ComponentModelChangeListner {

            public void componentRemoved(ComponentDTO component);

            public void componentAdded(ComponentDTO component);
        }

        public static class ComponentsGridViewModelParams {

            public ComponentModelChangeHandler modelChangehandler;
            public ComponentModelChangeListner modelChangeListner;
            public ComponentDTO[] componentsList;
            public boolean isComponentIdentifiedByName;
        }

        private JSMap<ComponentsGridRowEntry> _rootElements = new JSMap<ComponentsGridRowEntry>();
        boolean _changesPending = false;
        private ComponentModelChangeHandler _modelChangehandler;
        public ComponentModelChangeListner _modelChangeListner;
        private ComponentDTO[] _componentList;
        private boolean _isComponentIdentifiedByName;

        public ComponentsGridViewModel(ComponentsGridViewModelParams params) {
            _modelChangehandler = params.modelChangehandler;
            _componentList = params.componentsList;
            _isComponentIdentifiedByName = params.isComponentIdentifiedByName;
            _modelChangeListner = params.modelChangeListner;
            this._initializeModelEntries();
        }

        private void _initializeModelEntries() {
            if (_componentList == null || _componentList.length <= 0) {
                return;
            }
            for (ComponentDTO component : _componentList) {
                // Skips null items and those with no itemId or name. Assumes each non-null item
                // has a non-null inner component.
                if (component != null && component.component.itemId != null && component.component.name != null) {
                    ComponentsGridRowEntry.ComponentsGridRowEntryParam param = new ComponentsGridRowEntry.ComponentsGridRowEntryParam();
                    param.componentDTO = component;
                    ComponentsGridRowEntry entry = new ComponentsGridRowEntry(param);
                    _rootElements.put(entry.getIdentifier(), entry);
                }
            }
        }

        /**
         * Adds to the existing rows without clearing them, and calls neither markDirty nor the
         * listener; passing the same list twice shows each component twice.
         */
        public void initializeModelEntries(ComponentDTO[] rootEntries) {
            _componentList = rootEntries;
            this._initializeModelEntries();
        }

        public ComponentsGridRowEntry[] getRootElements() {
            return _rootElements.values();
        }

        /**
         * The entry must be non-null. A row that is no longer in the map is ignored without
         * notifying anyone.
         */
        public void removeEntry(ComponentsGridRowEntry entry) {

            if (_rootElements.contains(entry.getIdentifier())) {
                _rootElements.remove(entry.getIdentifier());
                // Marks the model dirty before telling the listener, so the listener sees
                // changesPending() already true.
                markDirty();
                if (_modelChangeListner != null) {
                    _modelChangeListner.componentRemoved(entry._component);
                }
            }
        }

        /**
         * Duplicates are checked by row identifier, not by component itemId, so a new entry for a
         * listed component is still added; call contains first to check by component.
         */
        public void addEntry(ComponentsGridRowEntry entry) {
            if (entry != null && !_rootElements.contains(entry.getIdentifier())) {
                _rootElements.put(entry.getIdentifier(), entry);
                markDirty();
                if (_modelChangeListner != null) {
                    _modelChangeListner.componentAdded(entry._component);
                }
            }
        }

        /**
         * Matches on the component's itemId rather than the row identifier, so it finds a
         * component even when it is wrapped in a different entry object.
         */
        public boolean contains(ComponentsGridRowEntry entry) {
            if (entry != null) {
                for (ComponentsGridRowEntry existingEntry : _rootElements.values()) {
                    if (existingEntry._component.component.itemId.equals(entry._component.component.itemId)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void markDirty() {
            _changesPending = true;
            if (_modelChangehandler != null) {
                _modelChangehandler.modelChanged();
            }
        }

        public boolean changesPending() {
            return _changesPending;
        }

        public ComponentDTO[] getConfiguredComponents() {

            ComponentDTO[] configuredList = JSArrays.create();
            for (ComponentsGridRowEntry entry : _rootElements.values()) {
                JSArrays.push(configuredList, entry.getComponent());
            }
            return configuredList;
        }

        public String[] getIdsOfConfiguredComponents() {

            String[] idsOfConfiguredComponents = JSArrays.create();
            for (ComponentsGridRowEntry entry : _rootElements.values()) {
                JSArrays.push(idsOfConfiguredComponents, entry.getComponent().component.itemId);
            }
            return idsOfConfiguredComponents;
        }

        public boolean isComponentIdentifiedByName() {
            return _isComponentIdentifiedByName;
        }
    }

    public static class ComponentGridGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

        private GridViewer _gridViewer;

        public ComponentGridGadgetFactory() {
            super();
        }

        public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {

            IMappable element = rowEntry.getElement();
            // The column's property descriptor is expected to be one of ComponentsGridColumns; any
            // other value gets no cell.
            switch ((ComponentsGridColumns) column.getPropertyDescriptor()) {
                case Components: {
                    ComponentsGridRowEntry component = (ComponentsGridRowEntry) element;
                    return new LabelCell(component.getLabel(), component.getIconUrl(), column, rowEntry, _gridViewer);
                }
                case ACTIONS: {
                    ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, _gridViewer);
                    toolbarCell.addAction(new ComponentsRowDeleteAction(rowEntry));
                    return toolbarCell;
                }
                default:
                    return null;
            }
        }

        /**
         * Cells, headers and rows are built with this viewer, so it must be set before the grid
         * renders; until then they receive null.
         */
        public void setGridViewer(GridViewer gridViewer) {
            _gridViewer = gridViewer;

        }

        @Override
        public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
            return new ColumnHeaderGadget(column, _gridViewer);
        }

        @Override
        public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
            GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, _gridViewer);
            String displayClass = "item"; //$NON-NLS-1$
            result.setDisplayClasses(new String[] { displayClass });
            return result;
        }

    }

    public static class ComponentGridTransformer extends DojoObject implements IViewModelTransformer {

        private IViewModel _viewModel;
        private ColumnTag _itemColumnInfo;
        private ComponentsGridViewModel _input;

        public ComponentGridTransformer() {

        }

        @Override
        public void inputChanged(IViewModel model, Object newInput) {
            _viewModel = model;
            _input = (ComponentsGridViewModel) newInput;
        }

        @Override
        public void refreshModel(IViewModelUpdater updateAccessor) {
            IEntryColumn rootColumn = updateAccessor.getRootColumn();
            IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ComponentsGridRowEntry.class), updateAccessor);

            // Columns are added before checking for input, so an empty grid still shows its
            // headers. The weights 90 and 10 give the name column nine times the actions column's
            // width.
            this.addColumn(itemColumns, ComponentsGridColumns.Components, null, null, 90, updateAccessor);
            this.addColumn(itemColumns, ComponentsGridColumns.ACTIONS, null, null, 10, updateAccessor);

            // Must be set before the rows are added, since addChildren tags each row with it.
            _itemColumnInfo = new ColumnTag(itemColumns, null);
            updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));

            if (this._input == null) {
                return;
            }

            ComponentsGridRowEntry[] children = _input.getRootElements();
            if (children == null) {
                return;
            }

            for (ComponentsGridRowEntry child : children) {
                // An empty path places every row at the top level, so the grid is a flat list.
                addChildren(new Object[0], child, updateAccessor);
            }
        }

        private void addColumn(IPropertyColumnList columnList, ComponentsGridColumns column, com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size min, IColumn.Size max, double weight,
                IViewModelUpdater updateAccessor) {
            IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
            result.setSize(min, max, weight, updateAccessor);
        }

        private void addChildren(Object[] path, ComponentsGridRowEntry element, IViewModelUpdater updateAccessor) {
            updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, path, element), _itemColumnInfo);
        }

        @Override
        public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
            return _itemColumnInfo;
        }

        @Override
        public List<IViewEntry<?>> getElementsToExpandInitially() {
            return _viewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {

                @Override
                public List<IViewEntry<?>> run(IViewModelReader readAccessor) {
                    // No entries are listed for initial expansion.
                    return null;
                }
            });
        }
    }

    public static class ComponentsRowDeleteAction extends AbstractIdAction {

        final IViewEntry<? extends IMappable> _rowEntry;
        final ComponentsGridViewModel _model;
        final ComponentsGridRowEntry _modelEntry;

        @SuppressWarnings("unchecked")
        public ComponentsRowDeleteAction(IViewEntry<? extends IMappable> item) {
            super("item.delete", 1); //$NON-NLS-1$
            this.setName("Delete"); //$NON-NLS-1$
            this.setIconUrl(ProcessImagePool.DELETE.toUri());
            this.setCanHandle(true);
            this._rowEntry = item;
            // The model and element are captured once, when the toolbar cell is built for this
            // row.
            this._model = (ComponentsGridViewModel) _rowEntry.getModel().getInput();
            this._modelEntry = (ComponentsGridRowEntry) _rowEntry.getElement();
        }

        @Override
        public void handle() {
            final IViewModel viewModel = _rowEntry.getModel();
            viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

                @Override
                public Void run(IViewModelUpdater updateAccessor) {

                    // The model input is changed inside updateModel, so the removal happens as
                    // part of a model update. removeEntry then marks the model dirty and notifies
                    // the listener.
                    ComponentsGridViewModel model = (ComponentsGridViewModel) viewModel.getInput();
                    model.removeEntry(_modelEntry);
                    // Clears the selection so it does not refer to the removed row.
                    viewModel.clearSelection();
                    return null;
                }
            });
        }
    }

    public static class SortEntriesByComponentNameComparator extends DojoObject implements IViewEntryComparator {

        public static final int DEFAULT_PRIORITY = 75;

        @Override
        public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {

            ComponentsGridRowEntry entry1 = (ComponentsGridRowEntry) e1.getElement();
            ComponentsGridRowEntry entry2 = (ComponentsGridRowEntry) e2.getElement();

            if (entry1 != null && entry1._component != null && entry1._component.component != null && entry1._component.component.name != null && entry2 != null && entry2._component != null
                    && entry2._component.component != null && entry2._component.component.name != null) {
                return entry1._component.component.name.compareTo(entry2._component.component.name);
            }
            // When either name is missing, Undefined.INT() is returned instead of a number, so no
            // ordering is given for that pair.
            return Undefined.INT();
        }

        @Override
        public boolean isComparatorProperty(String property) {
            // The comparator claims every property.
            return true;
        }

        @Override
        public int getPriority() {
            return DEFAULT_PRIORITY;
        }

        @Override
        public void inputChanged(IViewModel model, Object newInput) {

        }

    }

}
