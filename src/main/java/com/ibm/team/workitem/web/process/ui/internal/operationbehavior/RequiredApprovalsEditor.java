/*
 * Edits the required-approvals precondition of an operation behavior by building an Add button, a
 * grid of entries and a check box inside template nodes, then loading its data in a chain of three
 * asynchronous fetches. initialize parses the stored JSON and fetches work item types; each
 * success handler starts the next fetch, approval types and then approval states. Only after the
 * last one arrives is a RequiredApprovalsModel built and set as the grid's input. From then on the
 * model holds the data: getContent and changesPending delegate to it, and its change callback
 * reaches modelChanged, which passes the change on to the enclosing editor framework.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.promise.Promise.IDeferredHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget.IClickHandler;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox.CheckBoxParameters;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals.ApprovalState;
import com.ibm.team.workitem.web.process.ui.internal.WorkItemApprovals.ApprovalType;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemApprovalsModelStore;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AddRequiredApprovalsDialog.AddRequiredApprovalsDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AddRequiredApprovalsDialog.IAddApprovalsDialogCallback;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.RequiredApprovalsPreConditionData;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.RequiredApprovalsGadgetFactory;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.RequiredApprovalsModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.RequiredApprovalsModel.ModelChangeHandler;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.RequiredApprovalsModel.RequiredApprovalsModelParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.RequiredApprovalsRowEntry;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.RequiredApprovalsTransformer;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredApprovalsGridViewer.SortEntriesByTypeNameComparator;

/**
 * Operation behavior editor contribution for required approvals.
 *
 */
public class RequiredApprovalsEditor extends AbstractOperationBehaviorCustomEditor
		implements _Templated, ModelChangeHandler {

	
	/**
	 * Resolved against the module path, so the template is found wherever the package is served
	 * from. The four element fields below are never assigned in this class's code but are used as
	 * containers from postCreate on, so they must be filled from this template before postCreate
	 * runs.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/RequiredApprovalsEditor.html");

	@InitializeInPrototype
	protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * Containers for the widgets; _informationTextNode shows a hint while no approvals exist and
	 * is emptied after the first entry is added.
	 */
	private HTMLElement _actionsNodeElement, _tableNodeElement,_checkBoxElement,_informationTextNode;

	private Button _addTableEntryButton;
	private GridViewer _gridViewer;
	private CheckBox _checkBoxWidget;

	/**
	 * The view model sorts and transforms rows for _gridViewer; it gets its input only once the
	 * fetch chain has built _requiredApprovalsTabModel, which stays null until then.
	 */
	private ViewModel _viewModel;
	private RequiredApprovalsTransformer _transformer;
	private RequiredApprovalsModel _requiredApprovalsTabModel;

	/**
	 * Keyed by each item's getApprovalId; both start empty and are replaced by the fetch handlers.
	 */
	private JSMap<ApprovalType> _approvalTypes = new JSMap<ApprovalType>();
	private JSMap<ApprovalState> _approvalStates = new JSMap<ApprovalState>();
	/**
	 * Stays null when initialize receives null content, and is handed to the model as it is.
	 */
	private RequiredApprovalsPreConditionData _preConditionData;
	private WorkItemTypesModel _workItemTypesModel;
	/**
	 * Set by destroy and checked by the Add handler, so a click arriving after destruction opens
	 * no dialog.
	 */
	private boolean _isDestroyed;
	private String _projectAreaItemId;
	/**
	 * True once the model holds at least one root element; decides whether the hint text is shown
	 * or cleared.
	 */
	private boolean _hasApprovalsConfigured;

	public RequiredApprovalsEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	/**
	 * Flags are reset before the widgets are built; the three helpers only create and place
	 * widgets, and no data is loaded until initialize.
	 */
	public void postCreate(){
		super.postCreate();
		this._isDestroyed=false;
		this._hasApprovalsConfigured=false;
		_addActionButtons();
		_addGridViewer();
		_addCheckBox();
	}	

	/**
	 * The flag is set first so that an Add click arriving during teardown returns early.
	 */
	public void destroy(boolean preserveDom){
		this._isDestroyed=true;
		this._addTableEntryButton.destroy(preserveDom);
		_gridViewer.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	
	/**
	 * The content is taken to be JSON for RequiredApprovalsPreConditionData and is cast without
	 * checks.
	 */
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		if(content!=null) {
			this._preConditionData = (RequiredApprovalsPreConditionData)dojo.fromJson(content);
		}
		ProcessInfo processInfo = getProcessInformation();
		this._projectAreaItemId = processInfo.getProjectAreaId();
		// Handlers are looked up by method name string, so renaming a private handler breaks the
		// chain without any compile error.
		IDeferredHandler<WorkItemTypesModel> onSuccess = Functions.getFunction(this, "_onReceivingConfigurationData");
		IDeferredHandler<JSError> onFailure = Functions.getFunction(this, "_onReceivingError");
		Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore.fetchConfigurationData(processInfo);
		result.then(onSuccess, onFailure);
	}
	
	/**
	 * Saving is allowed in every state.
	 */
	protected boolean canSave() {
		return true;
	}
	
	/**
	 * Returns null in every case; no check is done here.
	 */
	protected String validate() {
		return null;
	}
	/**
	 * Reports no pending changes until the fetch chain has built the model.
	 */
	protected boolean changesPending() {
		if(_requiredApprovalsTabModel != null) {
			return _requiredApprovalsTabModel.changesPending();
		}
		return false;
	}
	/**
	 * Called by the model, which receives this editor as its modelChangehandler.
	 */
	public void modelChanged() {
		notifyContentChanged();
	}

	/**
	 * Returns null while data is still loading or if any fetch failed.
	 */
	protected String getContent() {
		if(_requiredApprovalsTabModel != null) {
			return _requiredApprovalsTabModel.getPreConditionData();
		}
		return null;
	}

	/**
	 * The grid is wired to the view model with a comparator sorting entries by type name and a
	 * transformer that turns the model into rows.
	 */
	private void _addGridViewer() {
		this._gridViewer = new GridViewer(new GridViewerAttrs(new RequiredApprovalsGadgetFactory(),new JazzTableStyle()));
		this._viewModel = new ViewModel();
		this._viewModel.setViewer(this._gridViewer);
		this._viewModel.addComparator(new SortEntriesByTypeNameComparator());
		this._transformer = new RequiredApprovalsTransformer();
		this._viewModel.setModelTransformer(this._transformer);
		dojo.place(this._gridViewer.domNode, this._tableNodeElement);
	}

	/**
	 * The click handler stops the event so the browser default and bubbling do not follow, then
	 * opens the add dialog.
	 */
	private void _addActionButtons(){
		final ButtonParameters addConditionsButtonParams = new ButtonParameters();
		addConditionsButtonParams.title = "Add required approvals for Type and State";
		addConditionsButtonParams.label = "Add...";
		addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				_handleAddTableEntry();
			}
		};

		_addTableEntryButton = new Button(addConditionsButtonParams);

		dojo.place(_addTableEntryButton.domNode, _actionsNodeElement);
	}

	/**
	 * Each click copies the widget's current checked state into the model and marks the model
	 * dirty.
	 */
	private void _addCheckBox(){
		final CheckBoxParameters param = new CheckBoxParameters();
		param.label="Enforce only for existing approvals";
		param.onClickHandler = new IClickHandler() {

			public boolean handleClick(MouseEvent event) {
				_requiredApprovalsTabModel.setCheckBoxState(_checkBoxWidget.isChecked());
				_requiredApprovalsTabModel.markDirty();
				return false;
			}
		};

		this._checkBoxWidget = new CheckBox(param);
		dojo.place(this._checkBoxWidget.domNode, this._checkBoxElement);
	}

	/**
	 * Second step of the chain: keeps the types model for later model construction, then starts
	 * the approval type fetch; the argument is returned unchanged to the promise.
	 */
	private WorkItemTypesModel _onReceivingConfigurationData(WorkItemTypesModel workItemTypesModel) {
		this._workItemTypesModel = workItemTypesModel;
		IDeferredHandler<ApprovalType[]> onSuccess = Functions.getFunction(this, "_onReceivingApprovalTypes");
		IDeferredHandler<JSError> onError = Functions.getFunction(this, "_onReceivingError");
		Deferred<ApprovalType[]> deferredTypes = WorkItemApprovalsModelStore.fetchApprovalTypeData(_projectAreaItemId);
		deferredTypes.then(onSuccess, onError);
		return workItemTypesModel;
	}

	/**
	 * Shared failure handler for all three fetches; it only logs, and since each next fetch starts
	 * only on success, any failure leaves the model null.
	 */
	private JSError _onReceivingError(JSError error) {
		Console.error(error);
		return error;
	}
	/**
	 * Third step: stores the approval types as a map and starts the approval state fetch.
	 */
	private ApprovalType[] _onReceivingApprovalTypes(ApprovalType[] approvalTypes) {
		this._approvalTypes = _createApprovalTypeMap(approvalTypes);
		IDeferredHandler<ApprovalState[]> onSuccess = Functions.getFunction(this, "_onReceivingApprovalState");
		IDeferredHandler<JSError> onError = Functions.getFunction(this, "_onReceivingError");
		Deferred<ApprovalState[]> deferredStates = WorkItemApprovalsModelStore.fetchApprovalStateData(_projectAreaItemId);
		deferredStates.then(onSuccess, onError);
		return approvalTypes;
	}

	/**
	 * Final step: all four inputs are now available, so the model can be built and bound to the
	 * grid.
	 */
	private ApprovalState[] _onReceivingApprovalState(ApprovalState[] approvalStates) {
		this._approvalStates = _createApprovalStateMap(approvalStates);
		RequiredApprovalsModelParams params = new RequiredApprovalsModelParams();
		params.modelChangehandler = this;
		params.preconditionData = this._preConditionData;
		params.supportedApprovalStates = this._approvalStates;
		params.supportedApprovalTypes = this._approvalTypes;
		params.workItemTypesModel = this._workItemTypesModel;
		this._requiredApprovalsTabModel = new RequiredApprovalsModel(params);
		this._viewModel.setInput(this._requiredApprovalsTabModel);
		// For example, saved data with no entries gives zero root elements, so the hint asking to
		// click Add is shown.
		this._hasApprovalsConfigured = _requiredApprovalsTabModel.getRootElements().length > 0;
		if(!_hasApprovalsConfigured){
			this._informationTextNode.innerHTML = "No required approvals are configured. To configure required approvals, click <b>Add</b>.";
		}
		// Brings the check box in line with the state read from the saved precondition data.
		_setCheckBoxState(this._requiredApprovalsTabModel.getCheckBoxState());
		return approvalStates;
	}
	
	private void _setCheckBoxState(boolean state) {
		this._checkBoxWidget.setChecked(state);
	}
	
	/**
	 * The dialog offers only what the model reports as supported type/state pairs and approval
	 * types and states.
	 */
	private void _handleAddTableEntry() {
		if(_isDestroyed) {
			return;
		}
		AddRequiredApprovalsDialogParams params = new AddRequiredApprovalsDialogParams();
		params.supportedTypeStates = this._requiredApprovalsTabModel.getSupportedTypeAndStates();
		params.supportedApprovalTypes = this._requiredApprovalsTabModel.getSupportedApprovalTypes();
		params.supportedApprovalStates = this._requiredApprovalsTabModel.getSupportedApprovalStates();
		params.okCallBack = new IAddApprovalsDialogCallback() {
			public void invoke(final RequiredApprovalsRowEntry result) {
				_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						// Entries the model already contains are dropped, so confirming an
						// existing choice changes neither grid nor model.
						if(!_requiredApprovalsTabModel.contains(result) ){
							// The row is added to the grid's Content domain and to the model in
							// the same update, keeping the two in step.
							updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], result);
							_requiredApprovalsTabModel.addEntry(result);
							// The first added entry removes the empty-state hint; later additions
							// skip this.
							if(!_hasApprovalsConfigured){
								_hasApprovalsConfigured =true;
								_informationTextNode.innerHTML = "";
							}
						}
						return null;
					}
				});			
			}
		};
		AddRequiredApprovalsDialog dialog = new AddRequiredApprovalsDialog(params);
		dialog.show();
	}

	/**
	 * Null or empty input gives an empty map; for example, two types with ids a and b give a map
	 * with keys a and b.
	 */
	private JSMap<ApprovalType> _createApprovalTypeMap(ApprovalType[] approvalTypes) {
		JSMap<ApprovalType> approvalMap = new JSMap<ApprovalType>();
		if(approvalTypes == null || approvalTypes.length == 0) {
			return approvalMap;
		}
		for(ApprovalType type : approvalTypes) {
			approvalMap.put(type.getApprovalId(), type);
		}
		return approvalMap;
	}

	/**
	 * Same as the type map but for approval states; null or empty input gives an empty map.
	 */
	private JSMap<ApprovalState> _createApprovalStateMap(ApprovalState[] approvalStates) {
		JSMap<ApprovalState> approvalMap = new JSMap<ApprovalState>();
		if(approvalStates == null || approvalStates.length == 0) {
			return approvalMap;
		}
		for(ApprovalState type : approvalStates) {
			approvalMap.put(type.getApprovalId(), type);
		}
		return approvalMap;
	}

}
