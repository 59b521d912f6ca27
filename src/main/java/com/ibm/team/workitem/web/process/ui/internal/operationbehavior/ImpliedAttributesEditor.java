/*
 * Edits the implied-attributes operation behavior as three tabs, one per feature key, each pairing
 * a clickable tab label with an ImpliedAttributesTabView. postCreate builds the tabs and shows the
 * first one. initialize parses the saved JSON into per-feature data, then runs two chained
 * asynchronous fetches: first the work item types model, then all project-area attributes. Only
 * after both have arrived does each tab get its ImpliedAttributesTabModel. Edits reach the editor
 * through modelChanged, which marks changes pending and refreshes every tab's Add button.
 * getContent collects each tab's data back into one JSON document, in tab order.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

public class ImpliedAttributesEditor extends AbstractOperationBehaviorCustomEditor implements _Templated, ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel.ModelChangeHandler {

    /**
     * Template that dojo's _Templated mixin loads to build this editor's DOM; the tab label and
     * grid containers below are nodes inside it.
     */
    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/ImpliedAttributesEditor.html"); //$NON-NLS-1$

    @InitializeInPrototype
    protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * Container for the tab label widgets; _createTabWidgetView appends each label here.
     */
    private HTMLElement _tabElement;
    /**
     * Container that holds the one visible tab view; _showTabView swaps its child.
     */
    private HTMLElement _gridViewerElement;

    /**
     * Saved feature data keyed by feature id, filled by _initializePreconditionData and read when
     * each tab model is built.
     */
    private JSMap<PreConditionOperationData.Feature> _impliedAttributesPreconditionData;
    /**
     * Starts as an empty map, so tab models still get a map when the attribute fetch returns null.
     */
    private JSMap<Attribute> _attributeIdToObject = new JSMap<Attribute>();

    /**
     * The tab view whose DOM node is currently in _gridViewerElement; it is removed before another
     * one is placed.
     */
    private ImpliedAttributesTabView _previousTab;
    private JSMap<TabWidget> _tabWidgetList;
    /**
     * Feature keys in display order; this order also fixes the order of features in getContent's
     * output.
     */
    private String[] _tabKeyArray;
    private JSMap<ImpliedAttributesTabView> _tabViewList;

    private WorkItemTypesModel _workItemTypesModel;
    /**
     * Set by modelChanged and cleared by initialize; changesPending reports it.
     */
    private boolean _changesPending;

    public ImpliedAttributesEditor(AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
        _impliedAttributesPreconditionData = new JSMap<PreConditionOperationData.Feature>();
    }

    @Override
    public void postCreate() {
        super.postCreate();
        _tabWidgetList = new JSMap<TabWidget>();
        _tabKeyArray = new String[0];
        _tabViewList = new JSMap<ImpliedAttributesTabView>();

        // These keys must match the ids tested in _createTabView and _getTabLabel, or _addTabs
        // gets null and silently drops that tab.
        JSArrays.push(_tabKeyArray, "unassignOnAreaChange", "assignOnStartWorking", "assignOnResolve"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        _addTabs();
        // Must run after _addTabs, because _showTabView looks up a label widget for every key.
        _showTabView("unassignOnAreaChange"); //$NON-NLS-1$
    }

    @Override
    public void initialize(String content, String operationBehaviorId) {
        super.initialize(content, operationBehaviorId);

        // Initialize the control with the given content.
        _initializePreconditionData(content);

        // Reset the data pending flag.
        _changesPending = false;

        // Fetch the configuration data for the current process area from the appropriate store.
        ProcessInfo processInfo = this.getProcessInformation();
        // Both handlers are private methods bound to this editor by name, so renaming either
        // method breaks the callback without a compile error.
        Promise.IDeferredHandler<WorkItemTypesModel> onSuccess = (Promise.IDeferredHandler<WorkItemTypesModel>) Functions.getFunction(this, "_onReceivingConfigurationData");
        Promise.IDeferredHandler<JSError> onFailure = (Promise.IDeferredHandler<JSError>) Functions.getFunction(this, "_onReceivingError");
        Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore.fetchConfigurationData(processInfo);
        result.then(onSuccess, onFailure);

    }

    /**
     * Builds {features: {feature: [...]}} with one entry per tab key, then serializes it with
     * dojo.toJson without pretty-printing.
     */
    protected String getContent() {
        PreConditionOperationData.ImpliedAttributesOperationData saveData = new PreConditionOperationData.ImpliedAttributesOperationData();
        saveData.features = new PreConditionOperationData.Features();
        saveData.features.feature = JSArrays.<PreConditionOperationData.Feature>create();
        for (String tabId : _tabKeyArray) {
            ImpliedAttributesTabView tabView = _tabViewList.get(tabId);
            // Each tab view serializes its own feature: its id, the checkbox state where one is
            // shown, and one properties entry per table row.
            JSArrays.push(saveData.features.feature, tabView.getPreconditionData(), new PreConditionOperationData.Feature[0]);
        }
        String returnString = dojo.toJson(saveData, false);
        return returnString;
    }

    /**
     * The editor always allows saving and never reports a validation message.
     */
    protected boolean canSave() {
        return true;
    }

    protected String validate() {
        // Nothing to validate
        return null;
    }

    protected boolean changesPending() {
        return _changesPending;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ImpliedAttributesTabGridViewer.
     * ImpliedAttributesTabModel.ModelChangeHandler#modelChanged()
     */
    @Override
    public void modelChanged() {
        // The flag is set before notifying, so anything that asks changesPending while handling
        // the notification already sees true.
        _changesPending = true;
        this.notifyContentChanged();
        // An edit can change which types are still unconfigured, so every tab recomputes whether
        // its Add button is enabled.
        _notifyTabsOnModelChange();
    }

    /**
     * Prepare data for initializing the widget.
     */
    private void _initializePreconditionData(String content) {
        // Null content leaves the map empty, and every tab then starts with no saved properties.
        if (content != null) {
            PreConditionOperationData.ImpliedAttributesOperationData opData = (PreConditionOperationData.ImpliedAttributesOperationData) dojo.fromJson(content);
            if (opData != null && opData.features != null && opData.features.feature != null && opData.features.feature.length > 0) {
                for (PreConditionOperationData.Feature feature : opData.features.feature) {
                    // When a feature id appears more than once, the first entry wins and later
                    // duplicates are ignored.
                    if (!_impliedAttributesPreconditionData.contains(feature.id)) {
                        _impliedAttributesPreconditionData.put(feature.id, feature);
                    }
                }
            }
        }
    }

    /*
     * Add the Tabs for the additional Tab data for each of the defined Tabs. Each Tab data
     * consists of a TabWidget (Label) and a TabView (Contents) for each Tab
     */
    private void _addTabs() {
        for (String tabId : _tabKeyArray) {
            ImpliedAttributesTabView tabView = _createTabView(tabId);
            if (tabView != null) {
                _tabViewList.put(tabId, tabView);
                _createTabWidgetView(tabId, _getTabLabel(tabId));
            }
        }
    }

    // Create separate TabView for each of the defined Tabs
    private ImpliedAttributesTabView _createTabView(String featureId) {
        ImpliedAttributesTabView.ImpliedAttributesTabParams param = new ImpliedAttributesTabView.ImpliedAttributesTabParams();
        param.featureId = featureId;
        // Only this tab shows the skip checkbox, so only its saved feature carries
        // skipIfSameOwner.
        if (featureId == "unassignOnAreaChange") { // Attributes //$NON-NLS-1$
                                                 // Automatically
                                                 // Unassigned
            param.showCheckBox = true;
            param.checkBoxlabel = "Skip when Work Item's Owner does not need to change";
            param.tableSummary = "Selected attributes are unassigned when the Team Area value is changed";
            param.textNoContent = "No attributes are configured to be unassigned when the Team Area value is changed. To configure attributes, click <b>Add</b>.";
            return new ImpliedAttributesTabView(param);
        } else if (featureId == "assignOnResolve") { // Resolve //$NON-NLS-1$
                                                    // ->
                                                    // Attributes
                                                    // Automatically
                                                    // Assigned
            param.tableSummary = "Selected attributes are assigned the Current User or Current Iteration values";
            param.checkBoxlabel = ""; //$NON-NLS-1$
            param.showCheckBox = false;
            param.textNoContent = "No attributes are configured to be assigned to the Current User or Current Iteration values. To configure attributes, click <b>Add</b>.";
            return new ImpliedAttributesTabView(param);
        } else if (featureId == "assignOnStartWorking") { // Start //$NON-NLS-1$
                                                         // Working
                                                         // ->
                                                         // Attributes
                                                         // Automatically
                                                         // Assigned
            param.tableSummary = "Selected attributes are assigned the Current User or Current Iteration values";
            param.checkBoxlabel = ""; //$NON-NLS-1$
            param.showCheckBox = false;
            param.textNoContent = "No attributes are configured to be assigned to the Current User or Current Iteration values. To configure attributes, click <b>Add</b>.";

            return new ImpliedAttributesTabView(param);
        }
        return null;

    }

    /**
     * First fetch callback: it hands the types model to every tab view, then starts the attribute
     * fetch. The returned value is passed along to later handlers in the promise chain.
     */
    private WorkItemTypesModel _onReceivingConfigurationData(WorkItemTypesModel workItemTypesModel) {
        this._workItemTypesModel = workItemTypesModel;
        // Tab views get the types model now so they can look up type icons when rows are added.
        for (ImpliedAttributesTabView tabView : (ImpliedAttributesTabView[]) _tabViewList.values()) {
            tabView.setWorkItemTypesModel(workItemTypesModel);
        }
        Promise.IDeferredHandler<JSMap<Attribute>> onSuccess = (Promise.IDeferredHandler<JSMap<Attribute>>) Functions.getFunction(this, "_onReceivingAttributes");
        Promise.IDeferredHandler<JSError> onError = (Promise.IDeferredHandler<JSError>) Functions.getFunction(this, "_onReceivingError");
        Deferred<JSMap<Attribute>> deferred = _workItemTypesModel.getAllAttributesInProjectArea();
        ((Deferred) deferred).then(onSuccess, onError);
        return workItemTypesModel;
    }

    /**
     * Shared failure handler for both fetches; it only logs, so on failure the tabs never receive
     * a tab model.
     */
    private JSError _onReceivingError(JSError error) {
        Console.error(error);
        return error;
    }

    /**
     * This method initializes the IViewModel for the ImpliedAttributesTabView before we attempt to
     * display the ViewModel data.
     */
    private JSMap<Attribute> _onReceivingAttributes(JSMap<Attribute> attributeIdToObject) {
        if (attributeIdToObject != null) {
            _attributeIdToObject = attributeIdToObject;
        }
        for (String tabId : _tabKeyArray) {
            ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel.ImpliedAttributesTabModelParams modelParams = new ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel.ImpliedAttributesTabModelParams();
            modelParams.featureId = tabId;
            modelParams.modelChangeHandler = this;
            // Undefined when the saved content had no feature with this key; the tab model then
            // starts from that absent value.
            modelParams.propertiesData = this._impliedAttributesPreconditionData.get(tabId);
            modelParams.workItemTypesModel = this._workItemTypesModel;
            modelParams.attributeIdToObject = this._attributeIdToObject;

            ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel model = new ImpliedAttributesTabGridViewer.ImpliedAttributesTabModel(modelParams);
            ImpliedAttributesTabView tabView = _tabViewList.get(tabId);
            // setViewerInput also sets the checkbox, the empty-table message and the Add button
            // state for that tab.
            tabView.setViewerInput(model);
        }

        return attributeIdToObject;
    }

    /*
     * Return the label for each of the tabId
     */
    private String _getTabLabel(String tabId) {
        // Keys that are not listed get an empty label.
        if (tabId == "unassignOnAreaChange") //$NON-NLS-1$
            return "Unassign on Team Area change";
        else if (tabId == "assignOnResolve") //$NON-NLS-1$
            return "Assign on Resolve";
        else if (tabId == "assignOnStartWorking") //$NON-NLS-1$
            return "Assign on Start Working";
        else
            return ""; //$NON-NLS-1$
    }

    /*
     * Create the TabWidget(Label) for adding the Tab
     */
    private void _createTabWidgetView(final String id, String label) {
        // The label goes through WindowContext.getSafeText before it is used as the tab caption.
        label = WindowContext.getSafeText(label);
        // A second call for the same id is ignored, so each key gets at most one label widget.
        if (_tabWidgetList.get(id) != null) {
            return;
        }

        /*
         * Create the Tab
         */
        final TabWidget tabWidget = new TabWidget(new TabWidget.TabWidgetParams(label).id(id).onClick(new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                // Stopping the event keeps the click from reaching any other handlers or the
                // browser's default action.
                dojo.stopEvent(event);
                _showTabView(id);
            }
        }));

        /*
         * Add the TabWidget to the list of widgets and add it to the DOM for Tab Navigation
         */
        _tabWidgetList.put(id, tabWidget);
        _tabElement.appendChild(tabWidget.domNode);
    }

    /*
     * Display the TabWidget (Label) and it's associated TabView (GridViewer + Buttons) for each of the
     * defined Tabs
     */
    private void _showTabView(String tabId) {
        // The old view is detached rather than destroyed, so it keeps its grid rows and checkbox
        // state for when it is shown again.
        if (_previousTab != null)
            _gridViewerElement.removeChild(_previousTab.domNode);
        for (int i = 0; i < _tabKeyArray.length; i++) {
            TabWidget tabWidget = _tabWidgetList.get(_tabKeyArray[i]);
            // Every label is updated in one pass: the matching one is selected and its view
            // placed, and all the others are deselected.
            if (tabWidget.getId() == tabId) { // Show TabView content here
                ImpliedAttributesTabView tabView = _tabViewList.get(tabId);
                dojo.place(tabView.domNode, _gridViewerElement);
                _previousTab = tabView;
                tabWidget.setSelected(true);
            } else { // Change TabWidget appearance
                tabWidget.setSelected(false);
            }
        }

    }

    /*
     * Method to refresh Action buttons status for each of the Tabs
     */
    private void _notifyTabsOnModelChange() {
        // The guard also covers a call that arrives before postCreate has created the map.
        if ((_tabViewList == null) || (_tabViewList.values().length <= 0))
            return;
        else {
            for (ImpliedAttributesTabView tabView : (ImpliedAttributesTabView[]) _tabViewList.values()) {
                tabView.refreshActionButtonStatus();
            }
        }

    }

}
