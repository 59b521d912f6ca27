/*
 * Shows one implied-attributes feature as a widget: an Add button area, a summary text, a grid of
 * type-and-attributes rows and, for some features, a checkbox. postCreate builds these parts, and
 * setViewerInput later binds the ImpliedAttributesTabModel that holds the rows. After that, the
 * Add dialog, getPreconditionData and refreshActionButtonStatus all read that model, so none of
 * them may run before setViewerInput. A row added through the dialog goes both into the grid's
 * ViewModel, for display, and into the tab model, for saving. The Add button switches between an
 * enabled and a disabled instance depending on whether any supported types remain.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;

public class ImpliedAttributesTabView extends _Widget implements _Templated {

    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/ImpliedAttributesTabView.html"); //$NON-NLS-1$

    @InitializeInPrototype
    protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    private HTMLElement _actionsNodeElement;
    private HTMLElement _tableNodeElement;
    private HTMLTextAreaElement _tableSummaryElement;
    private HTMLElement _checkBoxElement;
    private HTMLElement _informationTextNode;

    /**
     * Two separate buttons are built once, and only one is shown at a time; _currentAddTableButton
     * records which one is in the DOM.
     */
    private Button _addTableEntryButton;
    private Button _addTableEntryDisabledButton;
    private Button _currentAddTableButton;
    private GridViewer _gridViewer;

    private CheckBox _checkBoxWidget;

    private ViewModel _viewModel;
    private ImpliedAttributesTabGridViewer.ImpliedAttributesTabTransformer _transformer;

    /**
     * Null until setViewerInput runs.
     */
    private ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel _impliedAttributesTabModel;

    private String _featureId;
    private boolean _isShowCheckBoxTrue;
    private String _checkBoxLabel;
    private String _tableSummary;
    private String _textNoContent;

    /**
     * Set by destroy so that later calls to _addTableSummary or _handleAddTableEntry do nothing.
     */
    private boolean _isDestroyed;

    /**
     * Tracks whether the table has any rows, which decides whether the no-content message is
     * shown.
     */
    private boolean _hasConfiguredAttributes;
    /**
     * Optional; when it is null, new rows are created without an icon URL.
     */
    private WorkItemTypesModel _workItemTypesModel;

    public static class ImpliedAttributesTabParams extends _WidgetParameters {
        public String featureId;
        public String tableSummary;
        public boolean showCheckBox;
        public String checkBoxlabel;
        public String textNoContent;
    }

    public ImpliedAttributesTabView(ImpliedAttributesTabParams param) {
        this._featureId = param.featureId;
        this._isShowCheckBoxTrue = param.showCheckBox;
        this._checkBoxLabel = param.checkBoxlabel;
        this._tableSummary = param.tableSummary;
        this._textNoContent = param.textNoContent;
        this._hasConfiguredAttributes = false;

    }

    @Override
    public void postCreate() {
        super.postCreate();

        // The order here matters: the Add buttons exist before any refresh, the grid and ViewModel
        // exist before setViewerInput, and the checkbox is created only when it is configured.
        _isDestroyed = false;
        _addActionButtons();
        _addTableSummary();
        _addGridViewer();
        _addCheckBox();
    }

    @Override
    public void destroy(boolean preserveDom) {
        _isDestroyed = true;
        _addTableEntryButton.destroy(preserveDom);
        _addTableEntryDisabledButton.destroy(preserveDom);
        _gridViewer.destroy(preserveDom);
        // The checkbox widget is created only when it is shown, so it is destroyed only in that
        // case.
        if (_isShowCheckBoxTrue)
            _checkBoxWidget.destroy(preserveDom);
        super.destroy(preserveDom);
    }

    public void setWorkItemTypesModel(WorkItemTypesModel workItemTypesModel) {
        this._workItemTypesModel = workItemTypesModel;
    }

    /**
     * Requires postCreate to have run, because it uses _viewModel and, when shown,
     * _checkBoxWidget.
     */
    public void setViewerInput(ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel tabModel) {
        this._impliedAttributesTabModel = tabModel;
        _viewModel.setInput(tabModel);
        if (_isShowCheckBoxTrue)
            _checkBoxWidget.setChecked(tabModel.getCheckBoxState());
        ImpliedAttributesTabGridViewer.ImpliedAttributesRowEntry[] entries = _impliedAttributesTabModel.getRootElements();
        // A null or empty set of root elements counts as nothing configured. Example: zero entries
        // puts _textNoContent into the information node.
        _hasConfiguredAttributes = (entries != null) && (entries.length > 0);
        if (!_hasConfiguredAttributes) {
            this._informationTextNode.innerHTML = _textNoContent;
        }
        refreshActionButtonStatus();
    }

    public PreConditionOperationData.Feature getPreconditionData() {
        PreConditionOperationData.Feature saveFeature = new PreConditionOperationData.Feature();
        saveFeature.id = this._featureId;
        // The skip flag is stored as the string true or false, and only for tabs that show the
        // checkbox; other features leave it unset.
        if (_isShowCheckBoxTrue) {
            if (_checkBoxWidget.isChecked())
                saveFeature.skipIfSameOwner = Boolean.toString(true);
            else
                saveFeature.skipIfSameOwner = Boolean.toString(false);
        }
        // Properties always start as an empty array, so a tab with no rows still saves its feature
        // with empty properties.
        saveFeature.properties = JSArrays.<PreConditionOperationData.Properties> create();
        ImpliedAttributesTabGridViewer.ImpliedAttributesRowEntry[] entries = _impliedAttributesTabModel.getRootElements();
        if ((entries != null) && (entries.length > 0)) {
            for (ImpliedAttributesTabGridViewer.ImpliedAttributesRowEntry entry : entries) {
                JSArrays.push(saveFeature.properties, entry.getPreconditionProperties(), new PreConditionOperationData.Properties[0]);
            }

        }
        return saveFeature;
    }

    private void _addTableSummary() {
        if (!_isDestroyed) {
            // Added as a text node, so the summary is never parsed as HTML.
            _tableSummaryElement.appendChild(BrowserEnvironment.window.document.createTextNode(_tableSummary));
        }
    }

    private void _addCheckBox() {
        if (_isShowCheckBoxTrue) {
            CheckBox.CheckBoxParameters param = new CheckBox.CheckBoxParameters();
            param.label = _checkBoxLabel;
            param.onClickHandler = new AbstractFormWidget.IClickHandler() {

                public boolean handleClick(MouseEvent event) {

                    // Notify the dojo parent that a model change has occurred
                    _impliedAttributesTabModel.markDirty();

                    return false;
                }
            };
            _checkBoxWidget = new CheckBox(param);
            dojo.place(_checkBoxWidget.domNode, this._checkBoxElement);
        }
    }

    private void _addGridViewer() {
        // The gadget factory renders the rows and JazzTableStyle styles the table.
        _gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ImpliedAttributesTabGridViewer.ImpliedAttributesTabGadgetFactory(), new JazzTableStyle()));

        _viewModel = new ViewModel();
        _viewModel.setViewer(_gridViewer);
        _transformer = new ImpliedAttributesTabGridViewer.ImpliedAttributesTabTransformer();
        // The transformer maps the tab model into grid content, and the comparator sorts rows by
        // type name.
        _viewModel.setModelTransformer(_transformer);
        _viewModel.addComparator(new ImpliedAttributesTabGridViewer.SortEntriesByTypeNameComparator());
        dojo.place(_gridViewer.domNode, this._tableNodeElement);

    }

    private void _handleAddTableEntry() {

        if (_isDestroyed)
            return;

        AddTypesAndAttributesDialog.AddTypesAndAttributesDialogParams params = new AddTypesAndAttributesDialog.AddTypesAndAttributesDialogParams();
        params.title = "Add";
        params.selectAttributesLabel = _getDialogMessage();
        params.types = _impliedAttributesTabModel.getSupportedTypes();
        params.attributesForTypes = _impliedAttributesTabModel.getSupportedAttributes();
        // Pre-fills the dialog's attribute list with the attributes of the first offered type.
        if (params.types.length > 0)
            params.supportedAttributes = _impliedAttributesTabModel.getSupportedAttributesForType(params.types[0].id);

        params.okCallback = new EditAttributesDialog.IEditAttributesDialogCallback() {

            public void invoke(final EditAttributesDialog.EditAttributesInfo result) {
                // Nothing is added when the dialog reports no pending changes.
                if (result.changesPending) {
                    _viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

                        public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                            // The dialog result is cast to the add-dialog info type to read the
                            // selected type and attributes.
                            AddTypesAndAttributesDialog.AddTypesAndAttributesInfo resultInfo = (AddTypesAndAttributesDialog.AddTypesAndAttributesInfo) result;

                            String iconUrl = null;
                            if (_workItemTypesModel != null) {
                                WorkItemTypesModel.WorkItemTypeWrapper typesModel = _workItemTypesModel.getWorkItemType(resultInfo.selectedType.id);
                                iconUrl = typesModel.getIconUrl();
                            }

                            ImpliedAttributesTabGridViewer.ImpliedAttributesRowEntry entry = new ImpliedAttributesTabGridViewer.ImpliedAttributesRowEntry(resultInfo.selectedType, resultInfo.selectedAttributes, iconUrl);
                            // The row is added at the grid's top level, since the path is empty,
                            // and to the tab model that getPreconditionData reads; it is shown and
                            // saved only if both calls happen.
                            updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
                            _impliedAttributesTabModel.addEntry(entry);

                            return null;
                        }
                    });
                    // Clears the no-content message once, when the first row appears.
                    if (!_hasConfiguredAttributes) {
                        _hasConfiguredAttributes = true;
                        _informationTextNode.innerHTML = ""; //$NON-NLS-1$
                    }
                }

            }
        };

        // The dialog opens only when there is at least one type left to configure.
        if ((params.types != null) && (params.types.length > 0)) {
            AddTypesAndAttributesDialog dialog = new AddTypesAndAttributesDialog(params);
            dialog.show();
        }

    }

    private void _addActionButtons() {
        Button.ButtonParameters addConditionsButtonParams = new Button.ButtonParameters();
        addConditionsButtonParams.title = "Select a type and configure attributes";
        addConditionsButtonParams.label = "Add...";
        addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                dojo.stopEvent(event);
                _handleAddTableEntry();
            }
        };
        _addTableEntryButton = new Button(addConditionsButtonParams);

        Button.ButtonParameters addConditionsDisabledButtonParams = new Button.ButtonParameters();
        // Shown in place of the enabled button once no supported types remain, so the user sees
        // why Add cannot be used.
        addConditionsDisabledButtonParams.title = "All the types are already configured";
        addConditionsDisabledButtonParams.label = "Add...";
        addConditionsDisabledButtonParams.enabled = false;
        _addTableEntryDisabledButton = new Button(addConditionsDisabledButtonParams);

    }

    /**
     * The unassign feature asks for attributes to unassign; both assign features share the other
     * prompt.
     */
    private String _getDialogMessage() {
        if (_featureId == "unassignOnAreaChange") { //$NON-NLS-1$
            return "Select the attributes to be unassigned:";
        } else {
            return "Select the attributes to be assigned:";
        }

    }

    /**
     * Also called by the editor after every model change.
     */
    protected void refreshActionButtonStatus() {

        // Show the enabled Add button only while there are types left to configure
        if (_currentAddTableButton != null)
            _actionsNodeElement.removeChild(_currentAddTableButton.domNode);
        if (_impliedAttributesTabModel.getSupportedTypes().length > 0) {
            dojo.place(_addTableEntryButton.domNode, this._actionsNodeElement);
            _currentAddTableButton = _addTableEntryButton;
        } else {
            dojo.place(_addTableEntryDisabledButton.domNode, this._actionsNodeElement);
            _currentAddTableButton = _addTableEntryDisabledButton;
        }
    }

}
