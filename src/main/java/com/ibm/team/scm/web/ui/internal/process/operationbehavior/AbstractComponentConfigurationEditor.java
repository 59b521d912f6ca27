/*
 * Provides an abstract operation-behavior editor that shows a match dropdown and a grid of the
 * components configured in a precondition string. postCreate builds the message widget, the Add
 * button, the grid and the dropdown handler, and hides the main content. initialize must follow,
 * because it asks the subclass for a model parsed from the content string and starts an
 * asynchronous fetch of the referenced components. When that Deferred resolves, the grid view
 * model is created, the grid is shown, the dropdown is synced to the model's match id and the
 * content is revealed; when it is rejected, the error is shown instead.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.events.Event;
import com.ibm.jdojo.dom.events.EventType;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.ProcessSpecificationConstants;

/**
 * Operation behavior editor for configuring a list of components. 
 */

public abstract class AbstractComponentConfigurationEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {
	@InitializeInPrototype
    protected String						templatePath	= dojo.moduleUrl(
																	"com.ibm.team.scm.web",
																	"ui/internal/process/operationbehavior/templates/AbstractComponentConfigurationEditor.html");
	private Class<OperationBehaviorMessages>	_messages				= OperationBehaviorMessages.class;
	
	// Process specification constants bound for the template
	private Class<ProcessSpecificationConstants>		_processSpecConstants				= ProcessSpecificationConstants.class;
	
	private HTMLSelectElement _componentsDropDown;
	
	private HTMLElement _componentsTable;
	
	private HTMLElement _actionsNodeElement;
	
	private HTMLElement _messagesDiv;
	
	private HTMLElement _mainContent;
	
	/* Components grid viewer */
	private ComponentGrid _componentGrid;
	
	/* Buttons */
	private Button _addTableEntryButton;
	
	/* Message Display Widget*/
	private MessageDisplayWidget _messageDisplayWidget;
	
	private AbstractComponentConfigurationModel _componentConfigurationModel;
	
	/**
	 * Set in destroy so that a late Add click after teardown does nothing.
	 */
	private boolean _isDestroyed;

	public AbstractComponentConfigurationEditor(AbstractOperationBehaviorCustomEditorParams params){
		super(params);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		_isDestroyed = false;
		_messageDisplayWidget = new MessageDisplayWidget();
		
		dojo.place(_messageDisplayWidget.domNode, _messagesDiv);
		// The main content stays hidden until the component fetch succeeds.
		dojo.toggleClass(_mainContent, "hidden", true);
		
		/* Create Action buttons */
		_createActionButtons();
		
		/* Configuration Table Grid Viewers */
		_createGridViewer();
		
		/* Event handlers */
		_createEventHandlers();
	}
	
	@Override
	public void destroy(boolean preserveDom) {
		// Tears down the button, grid node and message widget that postCreate created.
		_isDestroyed = true;
		_addTableEntryButton.destroy(preserveDom);
		_componentGrid.getGridViewerNode().destroy(preserveDom);
		_messageDisplayWidget.destroy(preserveDom);
		super.destroy(preserveDom);
	}

	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		
		AbstractComponentConfigurationModelParams params=new AbstractComponentConfigurationModelParams();
		params.preconditionString = content;
		_componentConfigurationModel = getComponentConfigurationModel(params);
		
		// The progress message is hidden only on success; on failure an error message is shown
		// instead.
		_messageDisplayWidget.showProgressMessage("Loading Components...");
		
		// Both handlers are looked up by method name with Functions.getFunction, so renaming
		// either private method breaks the binding.
		Promise.IDeferredHandler<ComponentDTO[]> onSuccess=(Promise.IDeferredHandler) Functions.getFunction(this, "_onPreconditionComponentsFetchSuccess");
        Promise.IDeferredHandler<JSError> onFailure= (Promise.IDeferredHandler) Functions.getFunction(this,"_onReceivingError");
        Deferred<ComponentDTO[]> result=this._componentConfigurationModel.fetchPreConditionComponents();
        result.then(onSuccess, onFailure);	
	}

	/**
	 * Delegates to the subclass's getConfiguredPreCondition, and a null result passes through
	 * unchanged.
	 */
	protected String getContent() {
		String returnString = _componentConfigurationModel.getConfiguredPreCondition();
		if (returnString != null)
		{
			return returnString;
		}
		return null;
	}
	
	protected boolean canSave() {
		return true;
	}
	
	protected String validate() {
		return null;
	}
	
	protected boolean changesPending()
	{
		// The model is still null before initialize, and at that point nothing counts as pending.
		if (_componentConfigurationModel != null) {
			return _componentConfigurationModel.changesPending();
		}
		return false;
	}
	
	/**
	 * Reached through the grid view model's change handler, which is set in
	 * _onPreconditionComponentsFetchSuccess.
	 */
	private void _modelChanged() {
		this.notifyContentChanged();
	}
	
	private void _createActionButtons() {
		Button.ButtonParameters addConditionsButtonParams = new Button.ButtonParameters();
		addConditionsButtonParams.label = "Add...";
		addConditionsButtonParams.title = "Add Components.";
		addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent me) {
				// Stops the click's default action and propagation before adding entries.
				dojo.stopEvent(me);
				_handleAddTableEntry();
			}
		};
		
		addConditionsButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		_addTableEntryButton = new Button(addConditionsButtonParams);
		dojo.place(_addTableEntryButton.domNode, _actionsNodeElement);
	}
	
	private void _createGridViewer() {
		_componentGrid = new ComponentGrid();
		dojo.place(_componentGrid.getGridViewerNode().domNode, _componentsTable);
	}
	
	private void _createEventHandlers() {
		// A user change re-applies the read-only state and marks the model dirty.
		// _setDropDownOption calls _handleDropDownChange directly, so the initial sync does not
		// mark it dirty.
		IEventHandler<Event> changeEventHandler = new IEventHandler<Event>(){
			public void handle(Event event) {
				_handleDropDownChange();
				// This goes through to the grid view model, which exists only after the fetch has
				// succeeded.
				_componentConfigurationModel.markDirty();
			}
		};
		
		dojo.connect(_componentsDropDown, EventType.CHANGE, changeEventHandler);
		
	}
	
	private void _handleAddTableEntry() {
		if (_isDestroyed) { 
			return; 
		}
		_componentGrid.addComponents();
	}
	
	/**
	 * Logs the error to the console and shows it in the message widget, whether it comes from the
	 * fetch or from a failed repository call.
	 */
	private JSError _onReceivingError(JSError error){
		Console.error(error);
		this._messageDisplayWidget.showErrorMessage(error);
		return error;
	}

	/**
	 * Returns the same array it was given, so later handlers on the Deferred see the same results.
	 */
	private ComponentDTO[] _onPreconditionComponentsFetchSuccess(ComponentDTO[] resultList){
		ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams params = new ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams();
		params.componentsList = resultList;
		params.modelChangehandler = (ComponentsGridViewer.ComponentsGridViewModel.ComponentModelChangeHandler) Functions.getFunction(this, "_modelChanged");
		_componentConfigurationModel.createComponentsGridViewModel(params);
		
		/* Show Viewer */
		_componentGrid.showGridViewer(_componentConfigurationModel.getComponentsGridViewModel());
		
		// Set Operation on drop down
		_setDropDownOption();
		_messageDisplayWidget.hideProgressMessage();
		dojo.toggleClass(_mainContent, "hidden", false);
		return resultList;
	}
	
	private void _setDropDownOption(){
		// The model's constructor defaults the match id to "true", so a subclass that keeps that
		// value starts with a read-only grid.
		_componentsDropDown.value = _componentConfigurationModel.getMatchID();
		_handleDropDownChange();
	}
	
	private void _handleDropDownChange(){
		if(_componentsDropDown.value != null){
			// The value "true" makes the grid read-only and greyed out and disables Add; any other
			// non-null value makes the grid editable and enables Add.
			if(_componentsDropDown.value == "true"){
				_componentGrid.getGridViewerNode().setReadOnly(true);
				dojo.toggleClass(_componentGrid.getGridViewerNode().domNode, "disabledState", true);
				_addTableEntryButton.setEnabled(false);
			}else{
				_componentGrid.getGridViewerNode().setReadOnly(false);
				dojo.toggleClass(_componentGrid.getGridViewerNode().domNode, "disabledState", false);
				_addTableEntryButton.setEnabled(true);
			}
			// Stores the current choice in the model. A null dropdown value leaves the model and
			// the grid untouched.
			_componentConfigurationModel.setMatchID(_componentsDropDown.value);	
		}
	}
	
	public AbstractComponentConfigurationModel getModel(){
		return _componentConfigurationModel;
	}

	abstract protected AbstractComponentConfigurationModel getComponentConfigurationModel(AbstractComponentConfigurationModelParams params);
	
	/**
	 * Holds the parsed precondition, the match id, the cached component fetch and the grid view
	 * model that tracks edits.
	 */
	public static  abstract class AbstractComponentConfigurationModel extends DojoObject{
		protected String _matchid;
		
		// The components bean initialized from the precondition string
		protected PreconditionRepresentation.Components _components;
		
		private Deferred<ComponentDTO[]> _preconditionComponents;
		
		protected ComponentsGridViewer.ComponentsGridViewModel _componentsGridViewModel;
		
		public AbstractComponentConfigurationModel(AbstractComponentConfigurationModelParams params) {
			// This is set before initializePreconditionData runs, so a subclass can replace it
			// while parsing the precondition.
			this._matchid = "true";
			
			initializePreconditionData(params.preconditionString);
		}
		
		public String getMatchID() {
			return _matchid;
		}
		public void setMatchID(String dropDownId) {
			this._matchid = dropDownId;
		}
		
		/**
		 * The first call creates the Deferred and starts loading, and later calls return that same
		 * Deferred, so the repository is queried at most once per model.
		 */
		public Deferred<ComponentDTO[]> fetchPreConditionComponents() {
			if(_preconditionComponents==null){
				_preconditionComponents = new Deferred<ComponentDTO[]>();
				_loadComponentsInRepository();
			}
			return _preconditionComponents;
		}
		
		private void _loadComponentsInRepository(){
			// With no parsed components, the Deferred resolves at once with an empty array and no
			// service call is made.
			if(_components == null || _components.component == null){
				ComponentDTO[] resultItems = (ComponentDTO[])JSArrays.<ComponentDTO>create();
				_preconditionComponents.resolve(resultItems,true);
				return;
			}
			
			ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO>() {
				public void invoke(ComponentListDTO result) {
					_onComponentsFetchSuccess(result);
				}
			};

			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
				public void invoke(TeamRepositoryExceptionData result) {
					_onComponentsFetchFailed(result);
				}
			};
			
			// Collect the UUIDs of the configured components
			String[] inpitUUIDs = (String[])JSArrays.<String>create();
			for(PreconditionRepresentation.Component comp : this._components.component){
				JSArrays.<String>push(inpitUUIDs, comp.uuid);
			}
			
			// For example, a component list with zero entries gives length 0 and resolves empty
			// without calling ScmClient.
			if(inpitUUIDs.length > 0){
				ScmClient.ParmsGetComponentsById parameters=new ScmClient.ParmsGetComponentsById();
				parameters.componentItemIds=inpitUUIDs;
				ScmClient.getComponentsById(new ServiceResponseHandler<ComponentListDTO>(onSuccess, onFailure), parameters);
			}else{
				ComponentDTO[] resultItems = (ComponentDTO[])JSArrays.<ComponentDTO>create();
				_preconditionComponents.resolve(resultItems,true);
			}
		}
		
		protected abstract void initializePreconditionData(String preconditionString);
		
		protected abstract String getConfiguredPreCondition();
		
		/**
		 * Copies the returned items into a fresh array; a null result or null items resolves with
		 * an empty array.
		 */
		final void _onComponentsFetchSuccess(ComponentListDTO result) {
			JSArray<ComponentDTO> components=JSArray.create();
			if(result != null){
				ComponentDTO[] resultItems = result.items;
				if(resultItems != null && resultItems.length > 0) {
					for (int i=0;i<resultItems.length;i++) {
						components.push(resultItems[i]);
					}
				}
			}
			this._preconditionComponents.resolve((ComponentDTO[])components.toArray(), true);	
		}
		
		/**
		 * Converts the service failure into a JSError and rejects, which reaches the editor's
		 * _onReceivingError.
		 */
		final void _onComponentsFetchFailed(TeamRepositoryExceptionData result){
			this._preconditionComponents.reject(MessageDisplayWidget.getJSError(result),true);
		}
		
		/**
		 * Requires createComponentsGridViewModel to have been called first, since the grid view
		 * model is dereferenced here.
		 */
		public void markDirty() {
			this._componentsGridViewModel.markDirty();
		}
		
		/**
		 * Like markDirty, this needs the grid view model, which is created only after the fetch
		 * has succeeded.
		 */
		public boolean changesPending() {
			return this._componentsGridViewModel.changesPending();
		}
		
		public void createComponentsGridViewModel(ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams params) {
			_componentsGridViewModel = new ComponentsGridViewer.ComponentsGridViewModel(params);
		}
		
		public ComponentsGridViewer.ComponentsGridViewModel getComponentsGridViewModel(){
			return _componentsGridViewModel;
		}

	}
	
	/**
	 * Carries the raw precondition string that the model constructor hands to
	 * initializePreconditionData.
	 */
	public static class AbstractComponentConfigurationModelParams extends DojoObject{
		public String preconditionString;
		
	}
}
