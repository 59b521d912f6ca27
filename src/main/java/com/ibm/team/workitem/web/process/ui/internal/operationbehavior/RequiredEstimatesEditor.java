/*
 * A custom operation-behavior editor that lists, for each work item type, the estimate attributes
 * that are required, and lets the user add rows through a dialog. postCreate builds the Add
 * buttons and a grid viewer backed by a ViewModel. initialize parses the saved JSON, then
 * asynchronously fetches the work item types and then all project-area attributes before it
 * creates the RequiredEstimatesModel and sets it as the view input. The model reports changes back
 * through modelChanged, which notifies the framework and swaps between the enabled and disabled
 * Add buttons. getContent and changesPending delegate to the model and return null or false until
 * it exists.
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
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel.WorkItemTypeWrapper;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AddTypesAndAttributesDialog.AddTypesAndAttributesDialogParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AddTypesAndAttributesDialog.AddTypesAndAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.PreConditionOperationData.RequiredEstimatePreConditionData;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesGadgetFactory;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesModel.RequiredEstimatesModelParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesRowEntry;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesTransformer;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.SortEntriesByTypeNameComparator;

/**
 * An editor for conditions of the operation is performed.
 * The conditions is based on the values of estimates fields of the work item.
 */
public class RequiredEstimatesEditor extends AbstractOperationBehaviorCustomEditor 
	implements _Templated,
		RequiredEstimatesModel.ModelChangeHandler {
	//Template path 
	@SuppressWarnings("unused")
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/RequiredEstimatesEditor.html");
	
	//Internationalized messages
	@SuppressWarnings("unused")
	@InitializeInPrototype
	protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	
	/**
	 * Container nodes the code writes into: the Add button goes into _actionsNodeElement, the grid
	 * into _tableNodeElement, and the empty-table message into _informationTextNode.
	 */
	private HTMLElement _actionsNodeElement;
	private HTMLElement _tableNodeElement;
	private HTMLElement _informationTextNode;
	
	/**
	 * Both Add buttons are built once in postCreate. _currentAddTableButton records which one is
	 * attached, so it can be detached before the other is placed.
	 */
	private Button _addTableEntryEnabledButton, _addTableEntryDisabledButton, _currentAddTableButton;
	
	private GridViewer _gridViewer;
	private ViewModel _viewModel;
	private RequiredEstimatesTransformer _transformer;
	private RequiredEstimatesModel _estimateModel;
	
	//Configuration data
	private WorkItemTypesModel _workItemTypesModel;
	
	/**
	 * Starts as an empty map so the model still receives a non-null map when the attribute fetch
	 * yields null.
	 */
	private JSMap<Attribute> _attributeIdToObject = new JSMap<Attribute>();
	
	//JSON
	private RequiredEstimatePreConditionData _preConditionData;
	
	/**
	 * Set at teardown so that an Add click arriving after destroy returns without opening a
	 * dialog.
	 */
	private boolean _isDestroyed;
	
	/**
	 * Constructor.
	 * 
	 * @param params Construction parameters.
	 */
	public RequiredEstimatesEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}
	
	/** 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#postCreate()
	 */
	@Override
	public void postCreate() {
		// Buttons and grid are created here, so destroy and the asynchronous callbacks started by
		// initialize depend on postCreate having run first.
		super.postCreate();
		
		_isDestroyed = false;
		// add the Add button
		_addActionButtons();
		// add the grid viewer
		_addGridViewer();
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// The flag is set before anything is torn down, so handlers that fire during teardown
		// already see the editor as destroyed.
		_isDestroyed = true;
		
		// Both buttons are destroyed, even though only one of them is attached at a time.
		_addTableEntryEnabledButton.destroy(preserveDom);
		_addTableEntryDisabledButton.destroy(preserveDom);
		_gridViewer.destroy(preserveDom);
		super.destroy(preserveDom);
	}
	
	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		//Initializing the GUI with data from JSON.
		if (content != null) {
			// When content is null, _preConditionData stays null and is passed to the model that
			// way.
			_preConditionData = (RequiredEstimatePreConditionData) dojo.fromJson(content);
		}
		//get the process information
		ProcessInfo processInfo = this.getProcessInformation();
				
		//The callback method to receive data model 
		@SuppressWarnings("unused")
		IDeferredHandler<WorkItemTypesModel> onSuccess = 
			(IDeferredHandler) Functions.getFunction(this, "_onReceivingConfigurationData");
		//The callback method to receive the error 
		@SuppressWarnings("unused")
		IDeferredHandler<JSError> onFailure = 
			(IDeferredHandler) Functions.getFunction(this, "_onReceivingError");
		// Starts a two-step chain. On success, _onReceivingConfigurationData requests the
		// attributes, and their success reaches _onReceivingAttributes. A failure in either step
		// goes to _onReceivingError. The handlers are looked up by method name, so renaming those
		// private methods breaks the chain.
		Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore.fetchConfigurationData(processInfo);
		result.then(onSuccess, onFailure);
	}
	
	/** 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#getContent()
	 */
	protected String getContent() {
		// The model exists only after the attributes have arrived, so no content is reported
		// before then.
		if (_estimateModel != null) {
			return _estimateModel.getPreConditionData();
		}
		return null;
	}

	/** 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#canSave()
	 */
	protected boolean canSave() {
		// no validation about content yet
		return true;
	}
	
	/** 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#validate()
	 */
	protected String validate() {
		// no validation about content yet
		return null;
	}
	
	/** 
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#changesPending()
	 */
	protected boolean changesPending() {
		// Reports false until the model has been built.
		if (_estimateModel != null) {
			return _estimateModel.changesPending();
		}
		return false;
	}
	
	/**
	 * @see com.ibm.team.workitem.web.process.ui.internal.operationbehavior.RequiredEstimatesGridViewer.RequiredEstimatesModel.ModelChangeHandler#modelChanged()
	 */
	@Override
	public void modelChanged() {
		// Called by the model after it changes. Refreshing the buttons keeps the Add button in
		// step with the model's current getSupportedTypes result.
		this.notifyContentChanged();
		this._refreshActionButtonStatus();
	}
	
	/**
	 * First success handler. It stores the types model, which the Add handler and the model both
	 * use, then requests every attribute in the project area.
	 */
	private WorkItemTypesModel _onReceivingConfigurationData(WorkItemTypesModel workItemTypesModel) {
		_workItemTypesModel = workItemTypesModel;
		
		@SuppressWarnings("unused")
		IDeferredHandler<JSMap<Attribute>> onSuccess = 
			(IDeferredHandler) Functions.getFunction(this, "_onReceivingAttributes");
		
		@SuppressWarnings("unused")
		IDeferredHandler<JSError> onError = 
			(IDeferredHandler) Functions.getFunction(this, "_onReceivingError");
		Deferred<JSMap<Attribute>> deferred = 
			_workItemTypesModel.getAllAttributesInProjectArea(); 
		deferred.then(onSuccess, onError);
		
		// Returns its input, so the value passed along the deferred chain is unchanged.
		return workItemTypesModel;
	}
	
	private JSError _onReceivingError(JSError error) {
		// Errors are only logged. The model is then never built, so getContent stays null and no
		// Add button is ever placed.
		Console.error(error);
		return error;
	}
	
	private JSMap<Attribute> _onReceivingAttributes(JSMap<Attribute> attributeIdToObject) {
		// A null result keeps the previous map, which on first load is the empty default.
		if (attributeIdToObject != null) {
			_attributeIdToObject = attributeIdToObject;
		}
		
		//create the model
		RequiredEstimatesModelParams modelParams = new RequiredEstimatesModelParams();
		modelParams.attributeIdToObject = _attributeIdToObject;
		modelParams.modelChangeHandler = this;
		modelParams.preConditionData = _preConditionData;
		modelParams.workItemTypesModel = _workItemTypesModel;
		// Builds the model from the saved precondition data and the fetched metadata, and
		// registers this editor as its change handler.
		_estimateModel = new RequiredEstimatesModel(modelParams);
		// _viewModel comes from _addGridViewer, so postCreate must have run before the fetch
		// completes.
		_viewModel.setInput(_estimateModel);
		
		// table empty message
		_hasConfiguredAttributes = _estimateModel.getRootElements().length > 0;
		
		if (!_hasConfiguredAttributes) {
			_informationTextNode.innerHTML = "No required estimates are configured. To configure required estimates, click <b>Add</b>."; //$NON-NLS-1$
		}
		
		// update the Add/Create button status
		this._refreshActionButtonStatus();
		
		return attributeIdToObject;
	}
	
	/**
	 * here add the GridViewer
	 */
	private void _addGridViewer() {
		_gridViewer = new GridViewer(new GridViewerAttrs(new RequiredEstimatesGadgetFactory(), new JazzTableStyle()));
		
		_viewModel = new ViewModel();
		_viewModel.setViewer(_gridViewer);
		
		_transformer = new RequiredEstimatesTransformer();
		// Rows are sorted by SortEntriesByTypeNameComparator. setModelTransformer installs the
		// transformer the view model applies to the input set in _onReceivingAttributes.
		_viewModel.addComparator(new SortEntriesByTypeNameComparator());
		_viewModel.setModelTransformer(_transformer);
		
		// Attaches the grid's DOM node inside the table container node.
		dojo.place(_gridViewer.domNode, _tableNodeElement);
	}
	
	private boolean _hasConfiguredAttributes = false;
	
	/**
	 * Makes two buttons with the same label: the enabled one opens the add dialog, and the
	 * disabled one has a tooltip saying every type is configured. Neither is placed here;
	 * _refreshActionButtonStatus attaches one of them.
	 */
	private void _addActionButtons() {
		//install the Add button
		ButtonParameters addConditionsButtonParams = new ButtonParameters();
		addConditionsButtonParams.title = "Select a type and configure attributes"; //$NON-NLS-1$
		addConditionsButtonParams.label = "Add..."; //$NON-NLS-1$
		addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			// click handler
			public void handle(MouseEvent evt) {
				// Stops the event's default action and propagation before the dialog is opened.
				dojo.stopEvent(evt);
				_handleAddTableEntry();
			}
		};
		_addTableEntryEnabledButton = new Button(addConditionsButtonParams);
		
		//install the Add button in the disabled state
		ButtonParameters addConditionsDisabledButtonParams = new ButtonParameters();
		addConditionsDisabledButtonParams.title = "All the types are already configured"; //$NON-NLS-1$
		addConditionsDisabledButtonParams.label = "Add..."; //$NON-NLS-1$
		addConditionsDisabledButtonParams.enabled = false;
		_addTableEntryDisabledButton = new Button(addConditionsDisabledButtonParams);
	}
	
	/**
	 * Event handler for the Add... button.
	 */
	private void _handleAddTableEntry() {
		
		// Ignores a click that reaches the editor after destroy.
		if (_isDestroyed) {
			return;
		}
		AddTypesAndAttributesDialogParams params = new AddTypesAndAttributesDialogParams();
		params.title = "Add"; //$NON-NLS-1$
		params.selectAttributesLabel = "Select the required estimates:"; //$NON-NLS-1$
		// The dialog offers only the model's supported types and the attributes for those types.
		params.types = _estimateModel.getSupportedTypes();
		params.attributesForTypes = _estimateModel.getSupportedAttributes();
		
		if (params.types.length > 0) { 
			// Seeds supportedAttributes with the attributes of the first offered type. The length
			// check avoids indexing an empty array.
			params.supportedAttributes = _estimateModel.getSupportedAttributesForType(params.types[0].id);
		}
		
		// add handler
		params.okCallback = new IEditAttributesDialogCallback() {
			/** 
			 * @see com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.IEditAttributesDialogCallback#invoke(com.ibm.team.workitem.web.process.ui.internal.operationbehavior.EditAttributesDialog.EditAttributesInfo)
			 */
			public void invoke(EditAttributesInfo result) {
				// Nothing changes unless the dialog reports pending changes.
				if (result.changesPending) {
					_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
	
						public Void run(IViewModelUpdater updateAccessor)
								throws RuntimeException {
							
							// The add dialog's result is cast to AddTypesAndAttributesInfo to
							// reach the selected type and attributes.
							AddTypesAndAttributesInfo resultInfo = (AddTypesAndAttributesInfo) result;
							
							// got a type, update the model
							WorkItemTypeWrapper type = _workItemTypesModel.getWorkItemType(resultInfo.selectedType.id);
							RequiredEstimatesRowEntry entry = new RequiredEstimatesRowEntry(resultInfo.selectedType, resultInfo.selectedAttributes, type.getIconUrl());
							// The row is added to the view at the root path and then recorded in
							// the model, so both hold the same entry object.
							updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
							_estimateModel.addEntry(entry);
							return null;
						}
						
					});
					// change the message if needed
					if (!_hasConfiguredAttributes) {
						_hasConfiguredAttributes = true;
						_informationTextNode.innerHTML = ""; //$NON-NLS-1$
					}
				}
			}
		};
		
		// only show the dialog if there are types to configure
		if (params.types != null && params.types.length > 0) {
			AddTypesAndAttributesDialog dialog = new AddTypesAndAttributesDialog(params);
			dialog.show();
		}
	}
	
	private void _refreshActionButtonStatus() {
		// make sure we remove the current add action link node
		if (_currentAddTableButton != null)
			_actionsNodeElement.removeChild(_currentAddTableButton.domNode);
		
		// When getSupportedTypes returns an empty array, the disabled button is shown; any
		// non-empty array shows the enabled one. This reads _estimateModel, so it must not run
		// before the model exists.
		if (_estimateModel.getSupportedTypes().length > 0) {
			// put the enabled Add button at the right location
			dojo.place(_addTableEntryEnabledButton.domNode, _actionsNodeElement);
			_currentAddTableButton = _addTableEntryEnabledButton;
		} else {
			// put the disabled Add button at the right location
			dojo.place(_addTableEntryDisabledButton.domNode, _actionsNodeElement);
			_currentAddTableButton = _addTableEntryDisabledButton;
		}
	}
}
