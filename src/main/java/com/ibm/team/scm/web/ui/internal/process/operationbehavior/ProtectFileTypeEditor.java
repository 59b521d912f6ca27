/*
 * Edits the content of an operation behavior that protects files: the content string is parsed
 * into a ProtectFileTypeEditorModel, which loads its data asynchronously, and only once that
 * promise resolves does the editor reveal its main area and build the add buttons, the components
 * grid and the rules grid. Until then a loading message is shown, and a failed load shows the
 * error instead and leaves the editor without a model. Two dropdowns write the component-matching
 * and rules-matching settings into the model. Rule rows are added, edited and deleted through
 * RulesGridTransformer, which changes the model first and then the grid's view model. getContent
 * serialises the edited model back into a string.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

import java.util.ArrayList;
import java.util.List;

public class ProtectFileTypeEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {

    /**
     * Template the _Templated widget builds its DOM from, resolved with dojo.moduleUrl against the
     * com.ibm.team.scm.web module.
     */
    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/ProtectFileTypeEditor.html"); //$NON-NLS-1$

    public Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * Host node for the message widget that shows the loading, progress and error messages.
     */
    private HTMLElement _messagesDiv;

    /**
     * Kept hidden by postCreate and revealed only after the model has loaded, so the user never
     * sees empty sections.
     */
    private HTMLElement _mainContent;

    /**
     * The DOM nodes here and below are read but never assigned in this class, and postCreate and
     * addWidgets need them to be in place before they run.
     */
    private HTMLElement    _scopeAddButtonPlaceHolder;
    private HTMLSelectElement _scopeMatchingChangedDropdown;
    private HTMLElement    _scopeGridViewerElement;
    private HTMLElement    _rulesAddButtonPlaceHolder;
    private HTMLSelectElement _rulesMatchingChangedDropdown;
    private HTMLElement    _rulesGridViewerElement;

    /**
     * Stays null until loadRequiredData resolves, and is reset to null at the start of every
     * initialize; most handlers return early while it is null.
     */
    private ProtectFileTypeEditorModel _model;
    private Button _addComponentFileButton;
    private Button _addRuleFileButton;
    private GridViewer _rulesGridViewer;
    private ComponentGrid _componentsGrid;
    private MessageDisplayWidget _messageDisplayWidget;

    public ProtectFileTypeEditor(AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    /**
     * Hides the main content and shows a loading message; the callback and errback in initialize
     * use _messageDisplayWidget, so they depend on it having been created here.
     */
    @Override
    public void postCreate() {
        super.postCreate();
        dojo.toggleClass(_mainContent, "hidden", true); //$NON-NLS-1$
        _messageDisplayWidget = new MessageDisplayWidget();
        dojo.place(_messageDisplayWidget.domNode, _messagesDiv);
        _messageDisplayWidget.showLoadingMessage();
    }

    /**
     * Each child widget is nulled after it is destroyed, so a second destroy call, or a destroy
     * before addWidgets ran, skips it; the components grid is torn down through its grid viewer
     * node.
     */
    @Override
    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);
        if (_addComponentFileButton != null) {
            _addComponentFileButton.destroy(preserveDom);
            _addComponentFileButton = null;
        }
        if (_addRuleFileButton != null) {
            _addRuleFileButton.destroy(preserveDom);
            _addRuleFileButton = null;
        }
        if (_componentsGrid != null) {
            _componentsGrid.getGridViewerNode().destroy(preserveDom);
            _componentsGrid = null;
        }
        if (_rulesGridViewer != null) {
            _rulesGridViewer.destroy(preserveDom);
            _rulesGridViewer = null;
        }
        if (_messageDisplayWidget != null) {
            _messageDisplayWidget.destroy(preserveDom);
            _messageDisplayWidget = null;
        }
    }

    /**
     * _model is cleared first so the dropdown handlers and getContent ignore input while loading;
     * the new model is stored only when its promise resolves, and its change handler forwards
     * every model change to notifyContentChanged.
     */
    @Override
    public void initialize(String content, String operationBehaviorId) {
        super.initialize(content, operationBehaviorId);
        _model = null;
        final ProtectFileTypeEditorModel uninitializedModel = new ProtectFileTypeEditorModel(content, new ProtectFileTypeEditorModel.IModelChangeHandler() {
            public void handleModelChanged() {
            	notifyContentChanged();
            }
        });
        Promise.IDeferredHandler<ProtectFileTypeEditorModel> callback = new Promise.IDeferredHandler<ProtectFileTypeEditorModel>(){
            public ProtectFileTypeEditorModel handle(ProtectFileTypeEditorModel initializedModel) {
                // Success path: store the model, hide the progress message, unhide the main
                // content, then build the widgets, which read from _model.
                _model = initializedModel;
                _messageDisplayWidget.hideProgressMessage();
                dojo.toggleClass(_mainContent, "hidden", false); //$NON-NLS-1$
                addWidgets();
                return initializedModel;
            }
        };
        Promise.IDeferredHandler<JSError> errback = new Promise.IDeferredHandler<JSError>() {
            public JSError handle(JSError error) {
                // Failure path: the error is shown and _model stays null, so no widgets are built
                // and getContent returns null.
                _messageDisplayWidget.showErrorMessage(error);
                return error;
            }
        };
        uninitializedModel.loadRequiredData().then(callback, errback);
    }
    
    /**
     * Copies the dropdown's string value into the model and then tests the model's value against
     * "true": for "true" the add button is disabled, the components grid is made read-only and
     * greyed with the disabledState class; any other value, such as "false", turns all three back
     * on.
     */
    public void _scopeMatchingChanged() {
        if (_model == null) {
            return;
        }
        _model.setMatchComponents(_scopeMatchingChangedDropdown.value);
        
        if(_model.getMatchComponents().equals("true")) {
        	_addComponentFileButton.setEnabled(false);
        	_componentsGrid.getGridViewerNode().setReadOnly(true);
        	dojo.toggleClass(_componentsGrid.getGridViewerNode().domNode, "disabledState", true); //$NON-NLS-1$
        } else {
        	_addComponentFileButton.setEnabled(true);
        	_componentsGrid.getGridViewerNode().setReadOnly(false);
        	dojo.toggleClass(_componentsGrid.getGridViewerNode().domNode, "disabledState", false); //$NON-NLS-1$
        }
    }

    /**
     * Stores the rules-matching dropdown value in the model; unlike the scope dropdown it changes
     * no widget state.
     */
    public void _rulesMatchingChanged() {
        if (_model == null) {
            return;
        }
        _model.setRulesMatching(_rulesMatchingChangedDropdown.value);
    }

    /**
     * Returns null while the model has not loaded, including after a failed load.
     */
    @Override
    protected String getContent() {
        if (_model != null) {
            return _model.getUpdatedChanges();
        }
        return null;
    }

    @Override
    protected boolean canSave() {
        return true;
    }

    @Override
    protected String validate() {
        return null;
    }
    
    /**
     * Reads _model without the null check the other methods use, so it is only meaningful once
     * loading has finished.
     */
    @Override
    protected boolean changesPending() {
    	return _model.hasPendingChanges();
    }

    /**
     * Buttons are created before grids, and both before _scopeMatchingChanged runs, because that
     * handler touches the add button and the components grid. Setting the dropdowns from the model
     * first makes the handler write the same value back, e.g. a stored "true" leaves the model at
     * "true" and disables the components section.
     */
    private void addWidgets() {
        if (_model == null) {
            return;
        }
        
        addButtons();
        addGrids();

        // init DropDown and compares to model
        _scopeMatchingChangedDropdown.value=_model.getMatchComponents();
        _rulesMatchingChangedDropdown.value=_model.getRulesMatching();
       
        // fire events to disable / enable add button
        _scopeMatchingChanged();
    }

    /**
     * Both click handlers call dojo.stopEvent so the click goes no further than the handler; the
     * rule button opens the rule dialog with a null entry, which the transformer treats as a new
     * rule.
     */
    private void addButtons() {
        Button.ButtonParameters addComponentFileButtonParams = new Button.ButtonParameters();
        addComponentFileButtonParams.label = "Add..."; //$NON-NLS-1$
        addComponentFileButtonParams.title = "Add Components to match in the stream."; //$NON-NLS-1$
        addComponentFileButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                _componentsGrid.addComponents();
            }
        };
        addComponentFileButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
        _addComponentFileButton = new Button(addComponentFileButtonParams);
        dojo.place(_addComponentFileButton.domNode, _scopeAddButtonPlaceHolder);
        
        Button.ButtonParameters addRuleFileButtonParams = new Button.ButtonParameters();
        addRuleFileButtonParams.label = "Add Rule..."; //$NON-NLS-1$
        addRuleFileButtonParams.title = "Add Pattern and Change Type."; //$NON-NLS-1$
        addRuleFileButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);

                // The transformer is looked up on each click; the instanceof guard makes the click
                // do nothing if the rules view model carries some other transformer.
                IViewModelTransformer transformer = _rulesGridViewer.getViewModel().getModelTransformer();
                if(transformer instanceof RulesGridTransformer)
                	((RulesGridTransformer)transformer).showMatchRuleDialog(null);
            }
        };        
        addRuleFileButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
        _addRuleFileButton = new Button(addRuleFileButtonParams);
        dojo.place(_addRuleFileButton.domNode, _rulesAddButtonPlaceHolder);
    }

    
    /**
     * The components grid is placed and given the model's own components view model. The rules
     * grid gets a fresh ViewModel whose viewer and RulesGridTransformer are set before
     * setInput(_model), so the transformer is in place when the input arrives and its inputChanged
     * records the model the rules are read from.
     */
    private void addGrids() {
        _componentsGrid = new ComponentGrid();
        dojo.place(_componentsGrid.getGridViewerNode().domNode, _scopeGridViewerElement);
        _componentsGrid.showGridViewer(_model.getComponentsGridViewModel());
        
        _rulesGridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new RuleViewGadgetFactory(), new JazzTableStyle()));
        ViewModel rulesViewModel = new ViewModel();
        rulesViewModel.setViewer(_rulesGridViewer);
        rulesViewModel.setModelTransformer(new RulesGridTransformer());
        dojo.place(_rulesGridViewer.domNode, _rulesGridViewerElement);
        rulesViewModel.setInput(_model);
    }

    /**
     * Columns of the rules grid; the identifier is the constant's name and the label is the header
     * text. Each constant is also passed as the column's property descriptor, which newCellGadget
     * casts back to choose a cell.
     */
    private enum RulesViewColumns implements IMappable {
        PATTERN ("Pattern"), //$NON-NLS-1$
        CHANGE_TYPE ("Change Type"), //$NON-NLS-1$
        ACTIONS ("Actions"); //$NON-NLS-1$

        private final String _label;

        private RulesViewColumns(String label) {
            _label = label;
        }

        public String getIdentifier() {
            return name();
        }

        public String getLabel() {
            return _label;
        }
    }


    // -----------------------------------------
    // Classes
    // -----------------------------------------

    private static class RuleViewGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

        private GridViewer _gridViewer;

        /**
         * Rows whose element is not a MatchRuleModelEntry get no cell. The descriptor cast is
         * valid because addColumn registers the enum constant itself as the descriptor: PATTERN
         * shows the file pattern, CHANGE_TYPE shows the change type as a wrapping label, and
         * ACTIONS holds an edit and a delete action bound to this row.
         */
        @Override
        public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
            IMappable element = rowEntry.getElement();
            if (!(element instanceof ProtectFileTypeEditorModel.MatchRuleModelEntry)) {
                return null;
            }
            ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry = (ProtectFileTypeEditorModel.MatchRuleModelEntry) element;
            switch ((RulesViewColumns) column.getPropertyDescriptor()) {
            case PATTERN:
                return new LabelCell(modelEntry.getFilePattern(), null, column, rowEntry, _gridViewer);
            case CHANGE_TYPE:
                LabelCell changeTypeCell = new LabelCell(modelEntry.getChangeType(), null, column, rowEntry, _gridViewer);
                changeTypeCell.addDisplayClasses("wrappedLabel"); //$NON-NLS-1$
                return changeTypeCell;
            case ACTIONS:
                ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, _gridViewer);
                toolbarCell.addAction(new EditRuleAction(rowEntry));
                toolbarCell.addAction(new DeleteRuleAction(rowEntry));
                return toolbarCell;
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

        /**
         * Every row is a GridRow with the "item" display class, built with this factory so its
         * cells come from newCellGadget.
         */
        @Override
        public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, final IEntryColumn entryColumn,
                final IViewModelReader readAccessor) {
            GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, _gridViewer);
            String displayClass = "item"; //$NON-NLS-1$
            result.setDisplayClasses(displayClass);
            return result;
        }
    }
    /**
     * The row's entry and transformer are captured when the cell is built; if the row's view model
     * uses a different transformer, _modelTransformer stays null and handle does nothing. The
     * unchecked cast holds because newCellGadget only builds actions for MatchRuleModelEntry rows.
     */
    private static class DeleteRuleAction extends AbstractIdAction {
        ProtectFileTypeEditorModel.MatchRuleModelEntry _modelEntry;
        private RulesGridTransformer _modelTransformer;

        public DeleteRuleAction(IViewEntry<? extends IMappable> rowEntry) {
            super("item.delete", 1); //$NON-NLS-1$
            setIcon(ProcessImagePool.DELETE);
            setCanHandle(true);
            setName("Delete"); //$NON-NLS-1$
            ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry = (ProtectFileTypeEditorModel.MatchRuleModelEntry) rowEntry.getElement();
            _modelEntry = modelEntry;

            IViewModelTransformer modelTransformer = rowEntry.getModel().getModelTransformer();
            if (modelTransformer instanceof RulesGridTransformer) {
                _modelTransformer = (RulesGridTransformer) modelTransformer;
            }
        }

        public void handle() {
            if (_modelTransformer != null) {
                _modelTransformer.removeEntry(_modelEntry);
            }
        }

    }
    /**
     * Like DeleteRuleAction, captures the row's entry and transformer at construction; handle
     * opens the rule dialog pre-filled with this row's entry instead of an empty one.
     */
    private static class EditRuleAction extends AbstractIdAction {
        ProtectFileTypeEditorModel.MatchRuleModelEntry _modelEntry;
        private RulesGridTransformer _modelTransformer;

        public EditRuleAction(IViewEntry<? extends IMappable> rowEntry) {
            super("item.edit", 1); //$NON-NLS-1$
            setIcon(ProcessImagePool.EDIT);
            setCanHandle(true);
            setName("Edit"); //$NON-NLS-1$
            ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry = (ProtectFileTypeEditorModel.MatchRuleModelEntry) rowEntry.getElement();
            _modelEntry = modelEntry;
            IViewModelTransformer modelTransformer = rowEntry.getModel().getModelTransformer();
            if (modelTransformer instanceof RulesGridTransformer) {
                _modelTransformer = (RulesGridTransformer) modelTransformer;
            }
        }

        public void handle() {
        	this._modelTransformer.showMatchRuleDialog(_modelEntry);
            
        }
    }
    /**
     * Connects the editor model to the rules grid's view model: inputChanged records both,
     * refreshModel fills the grid from the model, and addEntry and removeEntry keep model and grid
     * in step after a dialog save or a delete. All rule rows share the one ColumnTag built by
     * doRefreshHeader.
     */
    static class RulesGridTransformer extends DojoObject implements IViewModelTransformer {
        private IViewModel                          _viewModel;

        private ColumnTag                           _itemColumnInfo;
        
        private ProtectFileTypeEditorModel                _model;

        private ProtectFileTypeDialog           _dialog;
        
        private RulesGridTransformer() {
        }

        /**
         * The assertion allows a null input; with a null _model, addEntry, removeEntry and
         * refreshModel add or change no rows.
         */
        public void inputChanged(IViewModel model, Object newInput) {
            _viewModel = model;
            assert newInput == null || (newInput instanceof ProtectFileTypeEditorModel);
            _model = (ProtectFileTypeEditorModel) newInput;
        }

        /**
         * A null entry opens the dialog for a new rule and a non-null one opens it for that rule;
         * whatever the dialog reports through its change handler is sent to addEntry. Each call
         * replaces the stored dialog with a new one.
         */
        public void showMatchRuleDialog(ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry) {
            ProtectFileTypeDialog.ProtectFileTypeDialogParameters params = new ProtectFileTypeDialog.ProtectFileTypeDialogParameters();
            params.changeHandler = new ProtectFileTypeDialog.IFileTypeRuleChangeHandler() {
                public void FileTypeRuleChanged(ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry) {
                    addEntry(modelEntry);
                }
            };
            params.ruleModelEntry = modelEntry;
            this._dialog = new ProtectFileTypeDialog(params);
            this._dialog.show();
        }

        /**
         * The model is updated before the view. updateRule's result picks the grid change: true
         * adds a new top-level row, path empty, for the entry; false looks up the existing row for
         * that element and refreshes it in place. Null entries, or a missing model, leave both
         * untouched.
         */
        final void addEntry(final ProtectFileTypeEditorModel.MatchRuleModelEntry changedEntry) {
            if (changedEntry != null && _model != null) {
            	final boolean isNew = _model.updateRule(changedEntry);
            	
            	_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                    public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        if (isNew) {
                        	addChildren(new Object[] {}, changedEntry, updateAccessor);
                        }
                        else {
                            IViewEntry<?> entry = updateAccessor.getElementEntry(IViewModel.Domain.Content, new Object[0], changedEntry);
                            updateAccessor.update(entry, null);
                        }
                        return null;
                    }
                });
            } 
        }
        
        /**
         * The rule is removed from the model first, then the row found for the same element is
         * removed from the grid's content; null entries, or a missing model, are ignored.
         */
        public void removeEntry(final ProtectFileTypeEditorModel.MatchRuleModelEntry modelEntry) {
            if (modelEntry != null && _model != null) {
    
            	this._model.removeRule(modelEntry);
            	
            	this._viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                    public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                        IViewEntry<?> entry = updateAccessor.getElementEntry(IViewModel.Domain.Content, new Object[0], modelEntry);
                        updateAccessor.removeEntry(entry);
                        return null;
                    }
                });
            } 
        }

        /**
         * The header is rebuilt before any row, because addChildren tags each row with the
         * _itemColumnInfo that doRefreshHeader sets; then one top-level row is added per rule, in
         * the order the model returns them. With no model only the header is built.
         */
        public void refreshModel(IViewModelUpdater updateAccessor) {

            // refresh the header
            doRefreshHeader(updateAccessor);

            // refresh the rows
            if (this._model != null) {
                ProtectFileTypeEditorModel.MatchRuleModelEntry[] rules = _model.getMatchRules();
                for ( int i = 0; i < rules.length; i++ ) {
                    addChildren(new Object[] {}, rules[i], updateAccessor);
                }
            }
        }

        /**
         * Weights are relative: 45, 45 and 10 out of 100 give pattern and change type equal shares
         * and the actions column a tenth. The same column list goes into the shared row tag and
         * into the tag on the content root entry.
         */
        private void doRefreshHeader(IViewModelUpdater updateAccessor) {
            IEntryColumn rootColumn = updateAccessor.getRootColumn();
            IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(RulesViewColumns.class), updateAccessor);
            addColumn(itemColumns, RulesViewColumns.PATTERN, 45, updateAccessor);
            addColumn(itemColumns, RulesViewColumns.CHANGE_TYPE, 45, updateAccessor);
            addColumn(itemColumns, RulesViewColumns.ACTIONS, 10, updateAccessor);

            // setup the item column super-entry info
            _itemColumnInfo = new ColumnTag(itemColumns, null);

            updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));
        }

        /**
         * Registers the enum constant both as the column's identity, by name and label, and as its
         * property descriptor, then sets only its weight, leaving the other size arguments null.
         */
        private void addColumn(IPropertyColumnList columnList, RulesViewColumns column, double weight, IViewModelUpdater updateAccessor) {
            IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
            result.setSize(null, null, weight, updateAccessor);
        }

        /**
         * Adds the element under the given path, where an empty path means the top level, and tags
         * the new row with the shared column info.
         */
        final void addChildren(Object[] path, IMappable element, IViewModelUpdater updateAccessor) {
            IViewEntry<?> entry = updateAccessor.addEntry(IViewModel.Domain.Content, path, element);
            updateAccessor.setTag(entry, _itemColumnInfo);
        }

        /**
         * Rule rows get the shared item column info; every other entry, such as the root, gets
         * null.
         */
        public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
            if (EntryUtils.isType(entry, ProtectFileTypeEditorModel.MatchRuleModelEntry.class)) {
                return _itemColumnInfo;
            }
            return null;
        }

        /**
         * Reads through the view model but always returns an empty list, as the rules grid has no
         * nested rows.
         */
        public List<IViewEntry<?>> getElementsToExpandInitially() {
            return _viewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
                public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
                    // the rules grid is flat, nothing needs expanding
                    return new ArrayList<IViewEntry<?>>();
                }
            });
        }

    }

}
