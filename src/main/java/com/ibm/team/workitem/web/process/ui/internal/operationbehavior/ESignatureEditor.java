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
import com.ibm.jdojo.promise.Promise.IDeferredHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.widgets.TabWidget;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals.ApprovalType;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemApprovalsModelStore;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ESignatureTabGridViewer.ESignatureApprovalTabModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ESignatureTabGridViewer.ESignatureApprovalTabModel.ESignatureApprovalTabModelParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ESignatureTabGridViewer.ESignatureWorkflowActionTabModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ESignatureTabGridViewer.ESignatureWorkflowActionTabModel.ESignatureWorkflowActionTabModelParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.ESignaturePreConditionData;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.WorkItemType;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * This is the main editor of for ESignatrue. It contains two tabs. One for
 * selecting Approval and associated properties to restrict the update and the
 * next one to select the Condition to be applied at actions level.
 */
@SuppressWarnings("unchecked")
public class ESignatureEditor extends AbstractOperationBehaviorCustomEditor
		implements _Templated, ESignatureTabGridViewer.ESignatureTabModel.ModelChangeHandler {

	/**
	 * The template must provide the tab and grid elements before postCreate runs, because _addTabs
	 * appends the tab widgets to _tabElement.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo
			.moduleUrl(
					"com.ibm.team.workitem.web.process",
					"ui/internal/operationbehavior/templates/ESignatureEditor.html");

	@InitializeInPrototype
	protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	private HTMLElement _tabElement;
	private HTMLElement _gridViewerElement;

	/*
	 * Precondition data used by edit to initialize the previous seletcion.
	 */
	private JSMap<PreConditionOperationData.WorkItemType> _preconditionData;

	/*
	 * Maps of approvalTypes and workflow actions
	 */
	private JSMap<ApprovalType> _approvalTypesMap = new JSMap<ApprovalType>();
	private JSMap<JSMap<com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow.Action>> _actionsTypesMap;

	/*
	 * WorkItemTypesModel is required in few coordination between two tabs
	 */
	private WorkItemTypesModel _workItemTypesModel;

	/*
	 * Place holder for selected tabView
	 */
	private ESignatureTabView _previousTab;

	/*
	 * Approval tab View
	 */
	private ESignatureTabView _approvalTab;

	/*
	 * WorkFlow tab View
	 */
	private ESignatureTabView _actionsTab;

	private TabWidget _approvaltabWidget;
	private TabWidget _actionstabWidget;

	/*
	 * Content has changed on tab reset notify TabItem that there is change
	 * pending
	 */
	private boolean _changesPending;

	private String _projectAreaItemId;

	/**
	 * Both maps are created here, before initialize parses the saved content into
	 * _preconditionData.
	 */
	public ESignatureEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
		_preconditionData = new JSMap<PreConditionOperationData.WorkItemType>();
		_actionsTypesMap = new JSMap<JSMap<Workflow.Action>>();
	}

	@Override
	public void postCreate() {
		super.postCreate();
		// The tab views and widgets must exist before a view is shown, since _showApprovalTabView
		// uses both tab widgets and _approvalTab. The approval view is shown empty until its data
		// arrives.
		_addTabs();
		_showApprovalTabView();
	};

	/**
	 * Initialize the data required for this picker we need WorkItemModel from
	 * which we get Approvals and Workflow Actions
	 */
	@Override
	public void initialize(String content, String operationBehaviorId) {
		// The saved content is parsed before any fetch starts, so _preconditionData is filled when
		// the tab models are built in _onReceivingApprovalTypes.
		super.initialize(content, operationBehaviorId);
		this._initializePreconditionData(content);
		// Re-initializing clears the pending flag; only a later modelChanged sets it again.
		_changesPending = false;
		ProcessInfo processInformation = getProcessInformation();
		_projectAreaItemId = processInformation.getProjectAreaId();
		IDeferredHandler<WorkItemTypesModel> onSuccessHandler = (IDeferredHandler) Functions
				.getFunction(this, "_onReceivingConfigurationData");
		IDeferredHandler<JSError> onErrorHandler = (IDeferredHandler) Functions
				.getFunction(this, "_onReceivingError");
		// The fetches run in a chain: configuration data, then approval types, then the tab
		// models. A failure at either step is only logged, and the tabs keep no input.
		Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore
				.fetchConfigurationData(processInformation);
		result.then(onSuccessHandler, onErrorHandler);
	}

	/**
	 * Serialize the values selected into a string to be saved. JSON of
	 * ESignPrecondition is formed with the selected items.
	 */
	protected String getContent() {
		ESignaturePreConditionData saveData = new PreConditionOperationData.ESignaturePreConditionData();
		saveData.workItemType = (WorkItemType[]) JSArrays.create();
		// Entries from both tabs are merged by work item type id into one entry per type.
		JSMap<PreConditionOperationData.WorkItemType> workItemTypeMap = new JSMap<PreConditionOperationData.WorkItemType>();
		/*
		 * From Approval Tab
		 */
		JSMap<com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.WorkItemType> tabsPrecondition = _approvalTab
				.getPreconditionData();
		if (tabsPrecondition != null) {
			for (WorkItemType precondition : tabsPrecondition.values()) {
				// When both tabs name the same type, the later property list is appended to the
				// stored one. For example, approval gives "defect" with [a] and actions gives
				// "defect" with [b], which yields one "defect" with [a, b].
				if (workItemTypeMap != null
						&& workItemTypeMap.contains(precondition.id)
						&& precondition.property != null) {
					WorkItemType typeEntry = workItemTypeMap
							.get(precondition.id);
					JSArrays.pushArray(typeEntry.property, precondition.property);
				}
				else {
					workItemTypeMap.put(precondition.id, precondition);
				}
			}
		}
		/*
		 * From Actions Tab
		 */
		tabsPrecondition = _actionsTab.getPreconditionData();
		if (tabsPrecondition != null) {
			for (WorkItemType precondition : tabsPrecondition.values()) {
				if (workItemTypeMap != null
						&& workItemTypeMap.contains(precondition.id)
						&& precondition.property != null) {
					WorkItemType typeEntry = workItemTypeMap
							.get(precondition.id);
					JSArrays.pushArray(typeEntry.property,
							precondition.property);
				}
				else {
					workItemTypeMap.put(precondition.id, precondition);
				}
			}
		}
		// The placeholder array from above is replaced by the merged entries.
		saveData.workItemType = workItemTypeMap.values();
		// The false argument writes compact JSON with no pretty-printing.
		String returnString = dojo.toJson(saveData, false);

		return returnString;
	}

	protected boolean canSave() {
		return true;
	}

	protected String validate() {
		return null;
	}

	protected boolean changesPending() {
		return _changesPending;
	}

	/**
	 * Implementation of ModelChangeHandler.On Change of content notify TabView
	 * that there is content change so that Action buttons are notified.
	 */
	@Override
	public void modelChanged() {
		// The flag is set before notifying, so changesPending already reports true when listeners
		// run.
		_changesPending = true;
		notifyContentChanged();
		_notifyTabsOnModelChange();
	}

	/*
	 * Parse the content from the saved Operation
	 */
	private void _initializePreconditionData(String content) {
		// Null content leaves the map empty. When the saved JSON repeats a type id, the first
		// entry is kept.
		if (content != null) {
			ESignaturePreConditionData opData = (PreConditionOperationData.ESignaturePreConditionData) dojo
					.fromJson(content);
			if (opData != null && opData.workItemType != null
					&& opData.workItemType.length > 0) {
				for (WorkItemType workItemType : opData.workItemType) {
					if (!_preconditionData.contains(workItemType.id)) {
						_preconditionData.put(workItemType.id, workItemType);
					}
				}
			}
		}
	}

	/**
	 * Adds two Tabs one for Approval and other for WorkFlow Action selections
	 * of base properties that end user wants to restrict.
	 */
	private void _addTabs() {
		// Both views are created before the widgets. The approval widget is appended first, so it
		// is the left tab.
		_approvalTab = new ESignatureApprovalTabView();
		_actionsTab = new ESignatureWorkflowActionTabView();
		_createApprovalTabWidgetView();
		_createWorkFlowTabWidgetView();
	}

	/*
	 * Callback executed after fetching is data success. Fetch all approval
	 * types for the project.
	 */
	private WorkItemTypesModel _onReceivingConfigurationData(
			WorkItemTypesModel workItemTypesModel) {
		// The model is stored before approval types are fetched, because _createActionTypesMap and
		// both tab models read _workItemTypesModel.
		_workItemTypesModel = workItemTypesModel;
		_approvalTab.setWorkItemTypesModel(workItemTypesModel);
		_actionsTab.setWorkItemTypesModel(workItemTypesModel);
		IDeferredHandler<ApprovalType[]> onSuccess = (IDeferredHandler) Functions
				.getFunction(this, "_onReceivingApprovalTypes");
		IDeferredHandler<JSError> onError = (IDeferredHandler) Functions
				.getFunction(this, "_onReceivingError");
		Deferred<ApprovalType[]> deferredTypes = WorkItemApprovalsModelStore
				.fetchApprovalTypeData(_projectAreaItemId);
		deferredTypes.then(onSuccess, onError);
		return workItemTypesModel;
	}

	/**
	 * The error is returned so it stays the result of the deferred chain.
	 */
	private JSError _onReceivingError(JSError error) {
		Console.error(error);
		return error;
	}

	/*
	 * Callback exexcuted after fethching all approvalTypes for project Area
	 */
	private ApprovalType[] _onReceivingApprovalTypes(
			ApprovalType[] approvalTypes) {
		// Both tab models are given the same _preconditionData map, so each tab starts from the
		// same saved selection.
		_approvalTypesMap = _createApprovalTypeMap(approvalTypes);
		_actionsTypesMap = _createActionTypesMap();
		ESignatureApprovalTabModelParams approvalModelparams = new ESignatureApprovalTabModel.ESignatureApprovalTabModelParams();
		approvalModelparams.approvalTypesMap = _approvalTypesMap;
		approvalModelparams.modelChangehandler = this;
		approvalModelparams.preconditionData = _preconditionData;
		approvalModelparams.workItemTypesModel = _workItemTypesModel;
		ESignatureApprovalTabModel tabModel = new ESignatureApprovalTabModel(
				approvalModelparams);
		_approvalTab.setViewerInput(tabModel);
		ESignatureWorkflowActionTabModelParams actionModelParams = new ESignatureWorkflowActionTabModel.ESignatureWorkflowActionTabModelParams();
		actionModelParams.actionTypesMap = _actionsTypesMap;
		actionModelParams.modelChangehandler = this;
		actionModelParams.preconditionData = _preconditionData;
		actionModelParams.workItemTypesModel = _workItemTypesModel;
		ESignatureWorkflowActionTabModel actionModel = new ESignatureWorkflowActionTabModel(
				actionModelParams);
		_actionsTab.setViewerInput(actionModel);
		// The approval tab is selected again once input arrives, even if the user switched tabs
		// while loading.
		_showApprovalTabView();
		return approvalTypes;
	}

	/*
	 * Create mapping for action Id and workItemTypeIds
	 */
	private JSMap<JSMap<Workflow.Action>> _createActionTypesMap() {
		// The outer key is the work item type id and the inner key is the action id. Types whose
		// workflow has no actions get no entry.
		JSMap<JSMap<com.ibm.team.workitem.web.process.ui.internal.configdata.model.Workflow.Action>> actionTypesMap = new JSMap<JSMap<Workflow.Action>>();
		for (WorkItemTypesConfiguration.Type workItemType : _workItemTypesModel.getAllTypes()) {
			String typeCategory = workItemType.category;
			// The workflow is looked up by the type's category, not by its id.
			String workflowId = _workItemTypesModel
					.getWorkflowIdforType(typeCategory);
			Workflow workflows = _workItemTypesModel.getWorkflow(workflowId);
			if (workflows.action != null && workflows.action.length > 0) {
				JSMap<Workflow.Action> actionMap = new JSMap<Workflow.Action>();
				for (Workflow.Action action : workflows.action) {
					actionMap.put(action.id, action);
				}
				actionTypesMap.put(workItemType.id, actionMap);
			}
		}
		return actionTypesMap;
	}

	/*
	 * Create approvalId to approvalType Map
	 */
	private JSMap<ApprovalType> _createApprovalTypeMap(
			ApprovalType[] approvalTypes) {
		JSMap<ApprovalType> approvalMap = new JSMap<ApprovalType>();
		// Null or empty input gives an empty map. If an approval id repeats, the last type wins.
		if (approvalTypes == null || approvalTypes.length == 0) {
			return approvalMap;
		}
		for (ApprovalType type : approvalTypes) {
			approvalMap.put(type.getApprovalId(), type);
		}
		return approvalMap;
	}

	/*
	 * Create the custom tab widget for approval selections
	 */
	private void _createApprovalTabWidgetView() {
		final String label = WindowContext.getSafeText("Approval Type"); //$NON-NLS-1$
		_approvaltabWidget = new TabWidget(new TabWidget.TabWidgetParams(label).id("approval").onClick(new IEventHandler<MouseEvent>() { //$NON-NLS-1$
			@Override
			public void handle(MouseEvent event) {
				// Stopping the event keeps the tab click from acting as a link or reaching parent
				// handlers.
				dojo.stopEvent(event);
				_showApprovalTabView();
			}
		}));
		_tabElement.appendChild(_approvaltabWidget.domNode);
	}

	/*
	 * Create a widget of tab for Workflow Action Selections
	 */
	private void _createWorkFlowTabWidgetView() {
		final String label = WindowContext.getSafeText("Workflow Actions"); //$NON-NLS-1$
		_actionstabWidget = new TabWidget(new TabWidget.TabWidgetParams(label).id("workflow").onClick( //$NON-NLS-1$
				new IEventHandler<MouseEvent>() {
					@Override
					public void handle(MouseEvent event) {
						// Stopping the event keeps the tab click from acting as a link or reaching
						// parent handlers.
						dojo.stopEvent(event);
						_showWorkFlowTabView();
					}
				}));
		_tabElement.appendChild(_actionstabWidget.domNode);
	}

	/*
	 * Show Approval Tab View
	 */
	private void _showApprovalTabView() {
		// The view now shown is detached first, so the grid element holds only one view.
		// _previousTab is null only on the first call.
		if (_previousTab != null) {
			_gridViewerElement.removeChild(_previousTab.domNode);
		}
		dojo.place(_approvalTab.domNode, _gridViewerElement);
		_previousTab = _approvalTab;
		_approvaltabWidget.setSelected(true);
		_actionstabWidget.setSelected(false);
	}

	/*
	 * Show Workflow Action Tab View
	 */
	private void _showWorkFlowTabView() {
		if (_previousTab != null) {
			_gridViewerElement.removeChild(_previousTab.domNode);
		}
		dojo.place(_actionsTab.domNode, _gridViewerElement);
		_previousTab = _actionsTab;
		_actionstabWidget.setSelected(true);
		_approvaltabWidget.setSelected(false);
	}

	/*
	 * On Change of data notify all tabs so that their actions can be
	 * enabled/disabled.
	 */
	private void _notifyTabsOnModelChange() {
		// These guards let modelChanged run safely before _addTabs has created the views.
		if (_approvalTab != null) {
			_approvalTab.refreshActionButtonStatus();
		}
		if (_actionsTab != null) {
			_actionsTab.refreshActionButtonStatus();
		}
	}

}
