/*
 * Base editor for an operation behavior that edits attribute settings per work item type and state
 * in a grid. postCreate builds the grid viewer, view model and transformer and places the grid
 * into the template. initialize parses the saved JSON content, then fetches the process's work
 * item type configuration, then all attributes in the project area, and finally asks the subclass
 * for the model that becomes the grid's input. That model supplies the content to save and the
 * pending-change state, and reports edits back through modelChanged. A destroyed flag makes late
 * asynchronous callbacks return without touching the editor.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.promise.Promise.IDeferredHandler;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModelStore;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.AbstractAttributesByTypeAndStateModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateGadgetFactory;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateModelParams;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStatePreconditionData;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.AttributesByTypeAndStateTransformer;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.AbstractAttributesByTypeAndStateGridViewer.IModelChangeHandler;

/**
 * Common implementation
 * 
 */
public abstract class AbstractAttributesByTypeAndStateEditor extends AbstractOperationBehaviorCustomEditor implements _Templated, IModelChangeHandler {

	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/AbstractAttributesByTypeAndStateEditor.html"); //$NON-NLS-1$

	// Leveraging the template system
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * Template node that receives the grid's DOM node in _addGridViewer.
	 */
	private HTMLElement _typeAndStateTableNode;

	private GridViewer _gridViewer;
	private ViewModel _viewModel;
	private AttributesByTypeAndStateTransformer _transformer;
	private AbstractAttributesByTypeAndStateModel _typeAndStateModel;
	/**
	 * Parsed saved content, handed to the model as its precondition data once attributes arrive.
	 */
	protected Object _content;
	private WorkItemTypesModel _workItemTypesModel;
	/**
	 * Holds the last non-null attribute map; a null result keeps the previous value.
	 */
	private JSMap<Attribute> _attributeIdToObject;
	/**
	 * Set in destroy and checked by both fetch callbacks so results arriving after teardown are
	 * ignored.
	 */
	private boolean _isDestroyed;
	
	public AbstractAttributesByTypeAndStateEditor(AbstractOperationBehaviorCustomEditorParams parent) {
		super(parent);
	}
	
	@Override
	public void postCreate() {
		super.postCreate();
		// Cleared here so an editor created again starts out accepting callback results.
		_isDestroyed = false;
		this._addGridViewer();
	}

	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		// Parsed before the fetch starts so _content is ready when _onReceivingAttributes builds
		// the model.
		_content = dojo.fromJson(content);

		ProcessInfo processInfo = this.getProcessInformation();
		// The handlers are looked up by method name, so these strings must match the private
		// method names below.
		IDeferredHandler<WorkItemTypesModel> onSuccess = (IDeferredHandler<WorkItemTypesModel>)
				Functions.getFunction(this, "_onReceivingConfigurationData"); //$NON-NLS-1$
		IDeferredHandler<JSError> onFailure = (IDeferredHandler<JSError>)
				Functions.getFunction(this, "_onReceivingError"); //$NON-NLS-1$
		Deferred<WorkItemTypesModel> result = WorkItemTypesModelStore.fetchConfigurationData(processInfo);
		result.then(onSuccess, onFailure);
	}

	@Override
	protected String getContent() {
		// Serialization comes from the model built in _onReceivingAttributes, after both fetches
		// have finished.
		return _typeAndStateModel.getPreconditionData();
	}

	@Override
	protected boolean canSave() {
		return true;
	}

	@Override
	protected String validate() {
		return null;
	}

	@Override
	public void modelChanged() {
		// Edits in the model are passed to the framework as a content change, which lets it offer
		// saving.
		this.notifyContentChanged();
	}

	@Override
	protected boolean changesPending() {
		return _typeAndStateModel.changesPending();
	}
	@Override
	public void destroy(boolean preserveDom) {
		// The flag is set before teardown so callbacks still in flight stop at their first check.
		_isDestroyed = true;
		if (_gridViewer != null) {
			_gridViewer.destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}

	private void _addGridViewer() {
        // The gadget factory and table style define how rows are drawn; the transformer set below
        // turns the input model into grid entries.
        _gridViewer = new GridViewer(new GridViewerAttrs(new AttributesByTypeAndStateGadgetFactory(), new JazzTableStyle()));
        this._viewModel = new ViewModel();
        this._viewModel.setViewer(_gridViewer);
        this._transformer = new AttributesByTypeAndStateTransformer();
        this._viewModel.setModelTransformer(_transformer);

        dojo.place(_gridViewer.domNode, _typeAndStateTableNode);
	}

	/**
	 * Second stage of loading: stores the type configuration and starts the attribute fetch, whose
	 * result goes to _onReceivingAttributes. Returns its input unchanged.
	 */
	private WorkItemTypesModel _onReceivingConfigurationData(WorkItemTypesModel workItemTypesModel) {
		if (_isDestroyed) {
			return workItemTypesModel;
		}
		_workItemTypesModel = workItemTypesModel;
		
		IDeferredHandler<JSMap<Attribute>> onSuccess = (IDeferredHandler<JSMap<Attribute>>)
			Functions.getFunction(this, "_onReceivingAttributes"); //$NON-NLS-1$
		IDeferredHandler<JSError> onError = (IDeferredHandler<JSError>)
			Functions.getFunction(this, "_onReceivingError"); //$NON-NLS-1$

		Deferred<JSMap<Attribute>> deferred = this._workItemTypesModel.getAllAttributesInProjectArea();
		deferred.then(onSuccess, onError);
		return workItemTypesModel;
	}
	
	/**
	 * Shared failure handler for both fetches; it only logs, so the grid gets no input.
	 */
	private JSError _onReceivingError(JSError error) {
		Console.error(error);
		return error;
	}
	

	private JSMap<Attribute> _onReceivingAttributes(JSMap<Attribute> attributeIdToObject) {
		if (_isDestroyed) {
			return attributeIdToObject;
		}
		if (attributeIdToObject != null) {
			_attributeIdToObject = attributeIdToObject;
		}
		AttributesByTypeAndStateModelParams params = new AttributesByTypeAndStateModelParams();
		params.attributeIdToObject = _attributeIdToObject;
		// The editor itself is the change handler, so model edits reach modelChanged.
		params.modelChangeHandler = AbstractAttributesByTypeAndStateEditor.this;
		params.preconditionData = (AttributesByTypeAndStatePreconditionData) _content;
		params.workItemTypesModel = _workItemTypesModel;
		// Subclass hook that decides which model the grid shows.
		_typeAndStateModel = _getTypeAndStateModel(params);
		_viewModel.setInput(_typeAndStateModel);
		return attributeIdToObject;
	}
	
	/**
	 * Creates the model shown in the grid.
	 * 
	 * @param params the attributes, precondition data and work item types to build the model from
	 * @return the model to use as input of the view model
	 */
	protected abstract AbstractAttributesByTypeAndStateModel _getTypeAndStateModel(AttributesByTypeAndStateModelParams params);

}
