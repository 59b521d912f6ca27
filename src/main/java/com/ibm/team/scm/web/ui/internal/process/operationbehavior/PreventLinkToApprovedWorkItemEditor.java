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
import com.ibm.jdojo.jazz.ui.toolbar.Button.ButtonParameters;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.promise.Promise.IDeferredHandler;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer.GridViewerAttrs;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.LabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.ScmClient.ParmsGetComponentsById;
import com.ibm.team.scm.web.client.util;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.ProcessSpecificationConstants;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ApprovalStateSelectionDialog.ApprovalStateSelectionDialogCallback;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ApprovalStateSelectionDialog.ApprovalStateSelectionDialogParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ApprovalStateSelectionDialog.CheckBoxSelectionInfo;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ComponentsGridViewer.ComponentsGridViewModel;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel.PreventLinkToApprovedWorkItemModelParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemRowEntry.PreventLinkToApprovedWorkItemRowEntryParam;
import com.ibm.team.scm.web.ui.internal.process.store.WorkItemApprovalsModelStore;
import com.ibm.team.scm.web.ui.internal.process.store.WorkItemApprovalsModelStore.ApprovalState;
import com.ibm.team.scm.web.ui.internal.process.store.WorkItemApprovalsModelStore.ApprovalType;

import java.util.List;

/**
 * Precondition editor implementation For Prevent linking to work items which are approved.
 * 
 */
public class PreventLinkToApprovedWorkItemEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {

	/**
	 * Column descriptors of the approvals grid. The constant name serves as the column id and the
	 * label as the column label.
	 */
	public enum PreventLinkToApprovedWorkItemGridColumns implements IMappable {
		TYPE("Approval Type"), STATE("Approval States"), ACTIONS("Actions"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		private final String _label;

		private PreventLinkToApprovedWorkItemGridColumns(String label) {
			_label = label;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.jdojo.util.IMappable#getIdentifier()
		 */
		public String getIdentifier() {
			return this.name();
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.jdojo.util.IMappable#getLabel()
		 */
		public String getLabel() {
			return _label;
		}

	}

	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/PreventLinkToApprovedWorkItemEditor.html"); //$NON-NLS-1$ //$NON-NLS-2$

	/* Templatable implementation */
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	private Class<ProcessSpecificationConstants> _processSpecConstants = ProcessSpecificationConstants.class;

	/**
	 * An empty path places an entry at the top level of the content domain, keeping the approvals
	 * grid a flat list. It is shared by the editor and the transformer.
	 */
	static final Object[] EMPTY_PATH = new Object[0];

	private HTMLElement _approvalsTableNode;

	private HTMLElement _addApprovalsActionNode;

	private HTMLSelectElement _componentsDropDown;
	private HTMLElement _componentsTableNode;

	private HTMLElement _addComponentActionNode;

	private HTMLElement _messagesDiv;

	private HTMLElement _mainContent;

	private GridViewer _approvalsGridViewer;

	private ComponentGrid _componentGridViewer;

	private Button _addApprovalButton;

	private Button _addComponentButton;

	private MessageDisplayWidget _messageDisplayWidget;

	private ViewModel _viewModel;

	private PreventLinkToApprovedWorkItemTransformer _transformer;

	private PreventLinkToApprovedWorkItemModel _preventLinkingEditorModel;

	private boolean _isDestroyed;

	/**
	 * Constructs the PreventLinkToApprovedWorkItemEditor
	 * 
	 * @param params
	 */
	public PreventLinkToApprovedWorkItemEditor(AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#postCreate()
	 */
	@Override
	public void postCreate() {
		super.postCreate();
		// The flag is checked by the fetch success callback, the drop down handler and the Add
		// component handler.
		this._isDestroyed = false;
		// Initially hide the main content until all the data is fetched to the client from server
		dojo.toggleClass(this._mainContent, "hidden", true); //$NON-NLS-1$
		this._messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(this._messageDisplayWidget.domNode, this._messagesDiv);
		// Work Item feature needs to be installed for this Editor to effectively function.
		// If not installed then put a message saying the same.
		if (!util.workItemsInstalled()) {
			final JSError error = new JSError();
			// Returning early keeps the loading message from replacing this error.
			error.status = 0;
			error.message = "RTC Work Item feature needs to be installed for this PreCondition"; //$NON-NLS-1$
			this._messageDisplayWidget.showErrorMessage(error);
			return;
		}
		// Replaced by hideProgressMessage on success, or by an error message when the fetch fails.
		this._messageDisplayWidget.showLoadingMessage();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#destroy(boolean)
	 */
	@Override
	public void destroy(boolean preserveDom) {
		// Set first, so a fetch that completes later finds the flag and builds nothing.
		this._isDestroyed = true;
		// The widgets only exist once the precondition data has been fetched
		if (this._addApprovalButton != null) {
			this._addApprovalButton.destroy(preserveDom);
		}
		if (this._addComponentButton != null) {
			this._addComponentButton.destroy(preserveDom);
		}
		if (this._approvalsGridViewer != null) {
			this._approvalsGridViewer.destroy(preserveDom);
		}
		if (this._componentGridViewer != null) {
			// The component grid is destroyed through its grid viewer node.
			this._componentGridViewer.getGridViewerNode().destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#initialize(java.lang.String, java.lang.String)
	 */
	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		final ProcessInfo processInfo = this.getProcessInformation();
		final PreventLinkToApprovedWorkItemModelParams params = new PreventLinkToApprovedWorkItemModelParams();
		// Functions.getFunction binds by a method name given as a string, so renaming
		// _preventLinkModelChanged breaks this binding without a compile error. The same holds for
		// the fetch callbacks below and for the components grid handler.
		params.modelChangehandler = Functions.getFunction(this, "_preventLinkModelChanged"); //$NON-NLS-1$
		params.preConditionString = content;
		params.projectAreaId = processInfo.getProjectAreaId();

		this._preventLinkingEditorModel = new PreventLinkToApprovedWorkItemModel(params);

		// Callback functions for successful and failure call back from the precondition data fetch call
		IDeferredHandler<Void> onSuccess = Functions.getFunction(this, "_onPreconditionsFetchSuccess"); //$NON-NLS-1$
		// A rejection is shown through the message widget and returned, so it stays a rejection
		// for any later handler.
		IDeferredHandler<JSError> onFailure = Functions.getFunction(this, "_onReceivingError"); //$NON-NLS-1$

		// Deferred method to fetch the data configured via Precondition data
		final Deferred<Void> result = this._preventLinkingEditorModel.fetchPreConditionDisplayData();
		result.then(onSuccess, onFailure);

	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#getContent()
	 */
	protected String getContent() {
		if (this._preventLinkingEditorModel != null) {
			// Saves the whole configuration rebuilt from the models; returns null while initialize
			// has not yet run.
			return dojo.toJson(this._preventLinkingEditorModel.getPreConditionData(), false);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#canSave()
	 */
	protected boolean canSave() {
		// FIXME: come to a decision whether to persist the Precondition in case there is an
		// error on the UI

		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#validate()
	 */
	protected String validate() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor#changesPending()
	 */
	protected boolean changesPending() {
		if (this._preventLinkingEditorModel != null) {
			return this._preventLinkingEditorModel.changesPending();
		}
		return false;
	}

	/**
	 * Method which handles change in the Precondition UI and ensures that the same is depicted on the dialog and save is enabled.
	 */
	private void _preventLinkModelChanged() {
		this._updateUI();
		this.notifyContentChanged();
	}

	/**
	 * Method called to update the state of the add approval button after any model change
	 */
	private void _updateUI() {
		// Runs after every model change. With every supported type already in a row, adding is
		// disabled.
		if (this._preventLinkingEditorModel.getConfigurableApprovalTypes().length == 0) {
			this._addApprovalButton.setEnabled(false);
			this._addApprovalButton.setAttribute("title", "Approval states are configured for all the approval types."); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (!this._addApprovalButton.enabled) {
			this._addApprovalButton.setEnabled(true);
			this._addApprovalButton.setAttribute("title", "Select an approval type and configure its approval states."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Call back function called when the precondition display data has been successfully fetched by the model
	 * 
	 * @param value
	 */
	private Void _onPreconditionsFetchSuccess(Void value) {

		// If the widget is destroyed then return
		if (this._isDestroyed) {
			return null;
		}

		this._createComponentsGridViewer();

		// Create the buttons for adding Components and Approvals, create the grid viewer and add necessary event listeners
		this._createActionButtons();

		this._createApprovalsGridViewer();
		this._createEventHandlers();

		// Set the model inputs for the Grid Viewers
		this._setModelInputs();

		// Reads the configurable types and sets the Add approval button, so the button must exist
		// and the rows must already be loaded.
		this._updateUI();

		// Clear the progress message and show the main content
		this._messageDisplayWidget.hideProgressMessage();
		// Content is revealed only now, so the drop down and buttons cannot be used before their
		// models exist.
		dojo.toggleClass(this._mainContent, "hidden", false); //$NON-NLS-1$
		return null;
	}

	private JSError _onReceivingError(final JSError error) {
		Console.error(error);
		this._messageDisplayWidget.showErrorMessage(error);
		// Propogate the error to the failure callback just in case some one down the chain needs it
		return error;
	}

	private void _createComponentsGridViewer() {
		this._componentGridViewer = new ComponentGrid();
		dojo.place(this._componentGridViewer.getGridViewerNode().domNode, this._componentsTableNode);
	}

	private void _createApprovalsGridViewer() {

		this._approvalsGridViewer = new GridViewer(new GridViewerAttrs(new PreventLinkToApprovedWorkItemGadgetFactory(), new JazzTableStyle()));
		this._viewModel = new ViewModel();
		this._viewModel.setViewer(this._approvalsGridViewer);
		this._transformer = new PreventLinkToApprovedWorkItemTransformer();
		this._viewModel.setModelTransformer(this._transformer);

		dojo.place(this._approvalsGridViewer.domNode, this._approvalsTableNode);
	}

	/**
	 * Method used to create the components and approval types add button
	 */
	private void _createActionButtons() {

		final ButtonParameters addComponentsButtonParams = new ButtonParameters();
		addComponentsButtonParams.title = "Add Components.";
		addComponentsButtonParams.label = "Add..."; //$NON-NLS-1$
		addComponentsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				PreventLinkToApprovedWorkItemEditor.this._handleAddComponentTableEntry();
			}
		};
		addComponentsButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		this._addComponentButton = new Button(addComponentsButtonParams);
		dojo.place(this._addComponentButton.domNode, this._addComponentActionNode);

		final ButtonParameters addApprovalsButtonParams = new ButtonParameters();
		addApprovalsButtonParams.title = "Select an approval type and configure its approval states.";
		addApprovalsButtonParams.label = "Add..."; //$NON-NLS-1$
		addApprovalsButtonParams.onClick = new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				PreventLinkToApprovedWorkItemEditor.this._handleAddApprovalTableEntry();
			}
		};
		addApprovalsButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		this._addApprovalButton = new Button(addApprovalsButtonParams);
		dojo.place(this._addApprovalButton.domNode, this._addApprovalsActionNode);

	}

	/**
	 * Method used to add onChange listeners to the Dropdown under the Components pane of the editor
	 */
	private void _createEventHandlers() {
		final IEventHandler<Event> changeEventHandler = new IEventHandler<Event>() {
			public void handle(Event event) {
				// Change events only arrive after the main content is shown. By then
				// _setModelInputs has created the components grid view model that markDirty needs.
				PreventLinkToApprovedWorkItemEditor.this._preventLinkingEditorModel.markDirty();
				PreventLinkToApprovedWorkItemEditor.this._preventLinkingEditorModel.setComponentID(PreventLinkToApprovedWorkItemEditor.this._componentsDropDown.value);
				PreventLinkToApprovedWorkItemEditor.this._handleComponentDropDownChange();
			}
		};
		dojo.connect(this._componentsDropDown, EventType.CHANGE, changeEventHandler);
	}

	/**
	 * Method called to handle if the drop down selection for components is changed.
	 */
	private void _handleComponentDropDownChange() {

		// If the widget is destroyed then return
		if (this._isDestroyed) {
			return;
		}

		if (this._componentsDropDown.value != null) {
			// The value "true" locks the components grid and disables its Add button; any other
			// value unlocks both. A null value leaves both as they are.
			if (this._componentsDropDown.value == "true") { //$NON-NLS-1$
				this._componentGridViewer.getGridViewerNode().setReadOnly(true);
				this._addComponentButton.setEnabled(false);
			} else {
				this._componentGridViewer.getGridViewerNode().setReadOnly(false);
				this._addComponentButton.setEnabled(true);
			}
		}

	}

	/**
	 * Method used to handle the click action on the "Add" button below Approval Type grid pane
	 */
	private void _handleAddApprovalTableEntry() {

		final ApprovalType[] remainingTypes = this._preventLinkingEditorModel.getConfigurableApprovalTypes();

		// Return if no more Approval types can be configured
		if (remainingTypes.length <= 0) {
			return;
		}

		final ApprovalStateSelectionDialogParams params = new ApprovalStateSelectionDialogParams();
		params.selectApprovalStateLabel = "Select Approval States:"; //$NON-NLS-1$
		params.selectedType = null;
		params.selectedApprovalStates = null;
		params.supportedTypes = this._preventLinkingEditorModel.getConfigurableApprovalTypes();
		params.supportedApprovalStates = this._preventLinkingEditorModel.getSupportedApprovalStates();
		params.title = "Add Approval States"; //$NON-NLS-1$
		params.okCallBack = new ApprovalStateSelectionDialogCallback() {
			public void invoke(final CheckBoxSelectionInfo result) {
				PreventLinkToApprovedWorkItemEditor.this._viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						// A row is created only when the dialog returned a type and at least one
						// state. The contains check keeps a second row for an already configured
						// type out of both the viewer and the model.
						if (result.selectedApprovalType != null && result.selectedApprovalStates.length > 0) {
							// Initialize the param object
							final PreventLinkToApprovedWorkItemRowEntryParam param = new PreventLinkToApprovedWorkItemRowEntryParam();

							// Set the Private Data for root entry in the param object
							param.approvalType = result.selectedApprovalType;
							param.approvalStates = result.selectedApprovalStates;

							// Create a root entry with the given param object by the user
							final PreventLinkToApprovedWorkItemRowEntry rowEntry = new PreventLinkToApprovedWorkItemRowEntry(param);

							// If not contained add the entry to the viewer and model
							if (!PreventLinkToApprovedWorkItemEditor.this._preventLinkingEditorModel.contains(rowEntry)) {
								// The viewer entry and the model entry are added in the same
								// update, so the grid and the saved data stay in step.
								updateAccessor.addEntry(IViewModel.Domain.Content, EMPTY_PATH, rowEntry);
								PreventLinkToApprovedWorkItemEditor.this._preventLinkingEditorModel.addEntry(rowEntry);
							}
						}
						return null;
					}
				});
			}
		};

		final ApprovalStateSelectionDialog dialog = new ApprovalStateSelectionDialog(params);

		dialog.show();

	}

	/**
	 * Add action handling when the add action button on the Component grid is clicked on.
	 */
	private void _handleAddComponentTableEntry() {

		// If the widget is destroyed then return
		if (this._isDestroyed) {
			return;
		}

		this._componentGridViewer.addComponents();

	}

	/**
	 * Sets the model inputs of the approvals and components grid viewers
	 */
	private void _setModelInputs() {
		this._viewModel.setInput(this._preventLinkingEditorModel);

		final ComponentsGridViewModelParams params = new ComponentsGridViewModelParams();
		params.componentsList = this._preventLinkingEditorModel.getPreconditionComponents();
		params.modelChangehandler = Functions.getFunction(this, "_preventLinkModelChanged"); //$NON-NLS-1$

		this._preventLinkingEditorModel.createComponentsGridViewModel(params);
		this._componentGridViewer.showGridViewer(this._preventLinkingEditorModel.getComponentsGridViewModel());

		this._setDropDownOption();

	}

	/**
	 * Select the correct option in the drop down
	 */
	private void _setDropDownOption() {
		final String optionId = this._preventLinkingEditorModel.getComponentID();
		// Index 0 is chosen for "true" and index 1 for any other value, so the template must list
		// the "true" option first.
		if (optionId == "true") { //$NON-NLS-1$
			this._componentsDropDown.selectedIndex = 0;
		} else {
			this._componentsDropDown.selectedIndex = 1;
		}
		// Setting selectedIndex from code fires no DOM change event, so the lock state of the
		// components grid is applied by hand here.
		this._handleComponentDropDownChange();
	}

	/**
	 * Container pojo class used to represent a row in the approvals grid. Consolidates multiple precondition states configured for a work item.
	 * 
	 */
	public static class PreventLinkToApprovedWorkItemRowEntry extends DojoObject implements IMappable {

		private ApprovalType _approvalType;

		private ApprovalState[] _approvalStates;

		/**
		 * Param object used for creating new row entries for the Approval states grid viewer
		 * 
		 */
		public static class PreventLinkToApprovedWorkItemRowEntryParam {
			/**
			 * Approval type for which the States are to be configured for Precondition
			 */
			public ApprovalType approvalType;
			/**
			 * Approval states configured for the approval type
			 */
			public ApprovalState[] approvalStates;
		}

		/**
		 * @param param
		 */
		public PreventLinkToApprovedWorkItemRowEntry(PreventLinkToApprovedWorkItemRowEntryParam param) {
			this._approvalStates = param.approvalStates;
			this._approvalType = param.approvalType;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.jdojo.util.IMappable#getIdentifier()
		 */
		public String getIdentifier() {
			// Rows are keyed by approval type id. The model therefore holds at most one row per
			// type, and contains() matches on the type alone, whatever the states.
			return this._approvalType.getApprovalId();
		}

		/**
		 * @return
		 */
		public String getApprovalTypeLabel() {
			return this._approvalType.getLabel();
		}

		/**
		 * @return
		 */
		public String getApprovalTypeIconUrl() {
			return this._approvalType.getIconUrl();
		}

		/**
		 * @param states
		 */
		public void setApprovalStates(final ApprovalState[] states) {
			this._approvalStates = states;
		}

		/**
		 * @return
		 */
		public String getApprovalStateLabel() {

			// States are joined with ", ". For example, states labelled X and Y give "X, Y"; null
			// or empty states give "".
			String statelabel = ""; //$NON-NLS-1$
			String appendString = ""; //$NON-NLS-1$
			if (this._approvalStates != null && this._approvalStates.length > 0) {
				for (final ApprovalState state : this._approvalStates) {
					statelabel += appendString + state.getLabel();
					appendString = ", "; //$NON-NLS-1$
				}
				return statelabel;
			} else {
				return statelabel;
			}
		}

		/**
		 * @return
		 */
		public PreconditionRepresentation.AllowedType[] getPreconditionProperties() {
			// Flattens the row back into one record per state, the reverse of the merge in
			// _initializeRowEntries. For example, type A with states s1 and s2 gives (A,s1) and
			// (A,s2). A row with no states yields no records, and _approvalStates must be an array
			// here.
			final PreconditionRepresentation.AllowedType[] saveData = JSArrays.<PreconditionRepresentation.AllowedType> create();
			for (final ApprovalState state : this._approvalStates) {
				final PreconditionRepresentation.AllowedType approval = new PreconditionRepresentation.AllowedType();
				approval.approvalType = this._approvalType.getApprovalId();
				approval.stateType = state.getApprovalId();
				JSArrays.push(saveData, approval);
			}
			return saveData;
		}

	}

	/**
	 * Model used for Prevent work item linking against approved work items, it holds the information about configured components and their approval state.
	 * 
	 */
	public static class PreventLinkToApprovedWorkItemModel extends DojoObject {

		private String _preConditionString;
		private Deferred<Void> _preconditionPromise;
		private PreconditionRepresentation.PreventLinkToApprovalsPreConditionData _preconditionConfiguration;

		/**
		 * Method signature for the propogation to the editor when the model array is changed
		 */
		public interface PreventLinkModelChangeHandler extends IJSFunction {
			void preventLinkModelChanged();
		}

		/**
		 * Param object used for creating new instance of the model
		 */
		public static class PreventLinkToApprovedWorkItemModelParams {
			/**
			 * Model change handler to notify any model changes to the editor
			 */
			public PreventLinkModelChangeHandler modelChangehandler;
			/**
			 * Precondition JSON string
			 */
			public String preConditionString;
			/**
			 * Project area UUID associated with the precondition
			 */
			public String projectAreaId;
		}

		private JSMap<PreventLinkToApprovedWorkItemRowEntry> _rootElements = new JSMap<PreventLinkToApprovedWorkItemRowEntry>();

		private JSMap<ApprovalType> _supportedApprovalTypes;

		private JSMap<ApprovalState> _supportedApprovalStates;

		private String _projectAreaId;

		/**
		 * Held as the string "true" or "false" because it is copied to and from the drop down's
		 * value and saved unchanged as matchall.
		 */
		private String _componentID = "true"; //$NON-NLS-1$

		private ComponentsGridViewModel _componentsGridViewModel;

		private ComponentDTO[] _configuredComponents;

		public PreventLinkToApprovedWorkItemModel(PreventLinkToApprovedWorkItemModelParams params) {
			this._preConditionString = params.preConditionString;
			this._projectAreaId = params.projectAreaId;
			this._initializeModelEntries();
		}

		/**
		 * Method called to fetch all the data required for Precondition initialization for the editor
		 * 
		 * @return
		 */
		public Deferred<Void> fetchPreConditionDisplayData() {

			// The deferred is created once. Later calls return the same promise and do not start
			// another fetch.
			if (this._preconditionPromise == null) {
				this._preconditionPromise = new Deferred<Void>();
				this._loadComponentsInRepository();
			}

			return this._preconditionPromise;
		}

		/**
		 * Method called to load the components from the repository into the ComponentDTO array
		 */
		private void _loadComponentsInRepository() {

			// The loading chain runs components, then approval types, then approval states, then
			// row setup and resolve. Without a stored component list there is nothing to look up,
			// so the server call is skipped and an empty component array is used.
			if (this._preconditionConfiguration == null || this._preconditionConfiguration.compMatcher == null || this._preconditionConfiguration.compMatcher.component == null) {
				// Could not load components so go directly and load approval types
				this._configuredComponents = JSArrays.<ComponentDTO> create();
				this._loadApprovalDetails();

				return;
			}

			final IServiceResponseCallback<ComponentListDTO> onSuccess = new IServiceResponseCallback<ComponentListDTO>() {

				public void invoke(ComponentListDTO result) {
					PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel.this._onComponentsFetchSuccess(result);

				}
			};

			final IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>() {

				public void invoke(final TeamRepositoryExceptionData result) {
					PreventLinkToApprovedWorkItemEditor.PreventLinkToApprovedWorkItemModel.this._onComponentsFetchFailed(result);
				}
			};

			final String[] componentIDs = JSArrays.<String> create();
			for (final PreconditionRepresentation.Component comp : this._preconditionConfiguration.compMatcher.component) {
				JSArrays.push(componentIDs, comp.uuid);
			}

			// A stored but empty component list also skips the server call.
			if (componentIDs.length > 0) {
				final ParmsGetComponentsById parameters = new ParmsGetComponentsById();
				parameters.componentItemIds = componentIDs;
				ScmClient.getComponentsById(new ServiceResponseHandler<ComponentListDTO>(onSuccess, onFailure), parameters);
			} else {
				this._configuredComponents = JSArrays.<ComponentDTO> create();
				this._loadApprovalDetails();
			}

		}

		/**
		 * Callback function when the Components are fetched successfully.
		 * 
		 * @param result
		 */
		final void _onComponentsFetchSuccess(ComponentListDTO result) {

			final JSArray<ComponentDTO> components = JSArray.create();
			// A null result leaves the configured components empty; a non-null result is expected
			// to carry an items array.
			if (result != null) {
				final ComponentDTO[] resultItems = result.items;
				for (int i = 0; i < resultItems.length; i++) {
					components.push(resultItems[i]);
				}
			}
			this._configuredComponents = components.toArray();
			// Fetched all the components so now time to get the approval details
			this._loadApprovalDetails();
		}

		/**
		 * Callback function when an error occured while fetching the components.
		 * 
		 * @param result
		 */
		final void _onComponentsFetchFailed(final TeamRepositoryExceptionData result) {
			// On receiving error just reject the dependent promise
			this._preconditionPromise.reject(MessageDisplayWidget.getJSError(result), true);
		}

		/**
		 * Method called to load all the approval details from the server in order to render the UI
		 */
		private void _loadApprovalDetails() {
			// Callback functions for successful and failure call back from Approval fetch call
			final IDeferredHandler<WorkItemApprovalsModelStore.ApprovalType[]> onSuccess = Functions.getFunction(this,
					"_onReceivingApprovalTypes"); //$NON-NLS-1$
			// Bound by name to this model's own _onReceivingError, which rejects the editor
			// promise; the editor's method of the same name is a different function.
			final IDeferredHandler<JSError> onError = Functions.getFunction(this, "_onReceivingError"); //$NON-NLS-1$

			final Deferred<WorkItemApprovalsModelStore.ApprovalType[]> deferredTypes = WorkItemApprovalsModelStore.fetchApprovalTypeData(this._projectAreaId);
			deferredTypes.then(onSuccess, onError);
		}

		/**
		 * call back function for approval type model on success to load approval states next
		 * 
		 * @param approvalTypes
		 * @return
		 */
		private WorkItemApprovalsModelStore.ApprovalType[] _onReceivingApprovalTypes(final WorkItemApprovalsModelStore.ApprovalType[] approvalTypes) {
			this._supportedApprovalTypes = this._createApprovalTypeMap(approvalTypes);// Create an id based map of supported
																						// approval
			// types to be used during initialization
			final IDeferredHandler<WorkItemApprovalsModelStore.ApprovalState[]> onSuccess = Functions.getFunction(this,
					"_onReceivingApprovalState"); //$NON-NLS-1$
			final IDeferredHandler<JSError> onError = Functions.getFunction(this, "_onReceivingError"); //$NON-NLS-1$

			final Deferred<WorkItemApprovalsModelStore.ApprovalState[]> deferredStates = WorkItemApprovalsModelStore.fetchApprovalStateData(this._projectAreaId);
			deferredStates.then(onSuccess, onError);
			return approvalTypes;
		}

		/**
		 * call back function for approval state model on success to initialize components and create the rows for display and updates to the
		 * consumer that fetching was successful
		 * 
		 * @param approvalStates
		 * @return
		 */
		private WorkItemApprovalsModelStore.ApprovalState[] _onReceivingApprovalState(final WorkItemApprovalsModelStore.ApprovalState[] approvalStates) {
			this._supportedApprovalStates = this._createApprovalStateMap(approvalStates);// Create an id based map of supported
																						// approval states to be used
																						// during
																						// initialization
			this._initializeComponentsPreconditionData(); // Initialize the component matching option
			// Rows are built only after both maps exist: _getRowEntryForType reads the type map
			// and the state push reads the state map.
			this._initializeRowEntries();
			// Resolving last means the editor builds its widgets only when components, types,
			// states, the component option and the rows are all in place.
			this._resolveSuccess(); // Resolve the core dependencies promise object
			return approvalStates;
		}

		/**
		 * common failure call back function for core pre filling data
		 * 
		 * @param result
		 * @return
		 */
		private JSError _onReceivingError(final JSError result) {
			// Propogate the error as a new error which needs to handled
			this._preconditionPromise.reject(new JSError(result), true);
			return result;
		}

		/**
		 * Resolution of the core dependent promise for the editor, resolves when all the supporting data for approvals types is loaded
		 */
		private void _resolveSuccess() {
			this._preconditionPromise.resolve(null, true);
		}

		/**
		 * Create a map of approval types using id as key for to quickly get the desired corresponding object
		 * 
		 * @param approvalTypes
		 * @return
		 */
		private JSMap<ApprovalType> _createApprovalTypeMap(final ApprovalType[] approvalTypes) {

			final JSMap<ApprovalType> approvalMap = new JSMap<ApprovalType>();
			if (approvalTypes == null || approvalTypes.length == 0) {
				return approvalMap;
			}

			for (final ApprovalType type : approvalTypes) {
				approvalMap.put(type.getApprovalId(), type);
			}
			return approvalMap;

		}

		/**
		 * Create a map of approval states using id as key for to quickly get the desired corresponding object
		 * 
		 * @param approvalStates
		 * @return
		 */
		private JSMap<ApprovalState> _createApprovalStateMap(final ApprovalState[] approvalStates) {
			final JSMap<ApprovalState> approvalMap = new JSMap<ApprovalState>();
			if (approvalStates == null || approvalStates.length == 0) {
				return approvalMap;
			}

			for (final ApprovalState type : approvalStates) {
				approvalMap.put(type.getApprovalId(), type);
			}
			return approvalMap;
		}

		/**
		 * Initialize the object from the JSON string stored in the dialog's attribute
		 */
		private void _initializeModelEntries() {

			// Without a stored string the model starts empty: no components are fetched, matchall
			// stays "true" and no rows are built.
			if (this._preConditionString == null) {
				return;
			}

			// The parsed object is kept as is; later readers check compMatcher, component and
			// allowedLink for null.
			this._preconditionConfiguration = (PreconditionRepresentation.PreventLinkToApprovalsPreConditionData) dojo.fromJson(this._preConditionString);

		}

		/**
		 * Method used to initialize the component matching option from the precondition configuration
		 */
		private void _initializeComponentsPreconditionData() {
			if (this._preconditionConfiguration == null || this._preconditionConfiguration.compMatcher == null) {
				return;
			}

			if (this._preconditionConfiguration.compMatcher.matchall != null) {
				// Only the exact string "true" selects match-all; any other value, or a missing
				// matchall, gives "false". With no stored configuration or no compMatcher, this
				// method returns early and the field keeps its default "true".
				if (this._preconditionConfiguration.compMatcher.matchall == "true") { //$NON-NLS-1$
					this._componentID = "true"; //$NON-NLS-1$
				} else {
					this._componentID = "false"; //$NON-NLS-1$

				}
			} else {
				this._componentID = "false"; //$NON-NLS-1$

			}

		}

		/**
		 * Method used to initialize the root entries with their configured approval states
		 */
		private void _initializeRowEntries() {

			if (this._preconditionConfiguration == null || this._preconditionConfiguration.allowedLink == null) {
				return;
			}

			if (this._preconditionConfiguration.allowedLink.length > 0) {
				for (final PreconditionRepresentation.AllowedType approval : this._preconditionConfiguration.allowedLink) {
					final PreventLinkToApprovedWorkItemRowEntry rowEntry = this._getRowEntryForType(approval.approvalType);
					if (rowEntry != null) {
						// Several allowedLink records with the same approval type merge into one
						// row. For example, records (A,s1), (A,s2) and (B,s1) give row A with
						// states s1, s2 and row B with s1. The state is looked up by id in the
						// supported-state map, so that map must already be filled.
						JSArrays.push(rowEntry._approvalStates, this._supportedApprovalStates.get(approval.stateType));
					}
				}

			}

		}

		/**
		 * @return
		 */
		public ComponentDTO[] getPreconditionComponents() {
			return this._configuredComponents;
		}

		/**
		 * gets the root level entry for the given type
		 * 
		 * @param typeID
		 * @return
		 */
		private PreventLinkToApprovedWorkItemRowEntry _getRowEntryForType(final String typeID) {
			// Returns the existing row for the type, or creates and registers one; requires the
			// supported type map to be loaded.
			if (this._rootElements.contains(typeID)) {
				return this._rootElements.get(typeID);
			}

			// Initialize the param object
			final PreventLinkToApprovedWorkItemRowEntryParam param = new PreventLinkToApprovedWorkItemRowEntryParam();

			// Set the Private Data for root entry in the param object
			param.approvalType = this._supportedApprovalTypes.get(typeID);

			// Create a root entry with the given param object
			final PreventLinkToApprovedWorkItemRowEntry entry = new PreventLinkToApprovedWorkItemRowEntry(param);

			// Add the newly created root entry to the internal list of root entries and return the same to the user
			this._rootElements.put(entry.getIdentifier(), entry);
			// The row is built without states, so an empty array is set here before any state is
			// pushed in _initializeRowEntries. The map already holds this same object, so
			// assigning after the put is still seen through the map.
			entry._approvalStates = JSArrays.<ApprovalState> create();

			return entry;
		}

		/**
		 * @return
		 */
		public String getComponentID() {
			return this._componentID;
		}

		/**
		 * @param id
		 */
		public void setComponentID(final String id) {
			this._componentID = id;
		}

		/**
		 * @return
		 */
		public PreventLinkToApprovedWorkItemRowEntry[] getRootElements() {
			return this._rootElements.values();
		}

		/**
		 * @param entry
		 */
		public void removeEntry(final PreventLinkToApprovedWorkItemRowEntry entry) {
			// Marks dirty only when a row was actually removed.
			if (this._rootElements.contains(entry.getIdentifier())) {
				this._rootElements.remove(entry.getIdentifier());
				this.markDirty();
			}
		}

		/**
		 * @param entry
		 */
		public void addEntry(final PreventLinkToApprovedWorkItemRowEntry entry) {
			if (entry == null) {
				return;
			}

			// A second entry for the same approval type is ignored and does not mark the model
			// dirty.
			if (!this._rootElements.contains(entry.getIdentifier())) {
				this._rootElements.put(entry.getIdentifier(), entry);
				this.markDirty();
			}
		}

		/**
		 * @param entry
		 */
		public void UpdateEntry(final PreventLinkToApprovedWorkItemRowEntry entry, final ApprovalState[] states) {
			// Only rows still held by the model are updated; a row deleted in the meantime is
			// ignored.
			if (this._rootElements.contains(entry.getIdentifier())) {
				entry.setApprovalStates(states);
				this.markDirty();
			}
		}

		/**
		 * @param entry
		 * @return
		 */
		public boolean contains(final PreventLinkToApprovedWorkItemRowEntry entry) {
			if (entry != null) {
				return this._rootElements.contains(entry.getIdentifier());
			}
			return false;
		}

		public void markDirty() {
			// The dirty flag lives in the components grid view model, which exists only after
			// createComponentsGridViewModel has run from _setModelInputs. addEntry, removeEntry
			// and UpdateEntry all reach this method, so they depend on that call having happened
			// first.
			this._componentsGridViewModel.markDirty();
		}

		/**
		 * @return
		 */
		public boolean changesPending() {
			// Pending changes for both grids are reported by the components grid view model alone;
			// this model keeps no flag of its own.
			return this._componentsGridViewModel.changesPending();
		}

		/**
		 * @return
		 */
		public ApprovalState[] getSupportedApprovalStates() {
			return this._supportedApprovalStates.values();
		}

		/**
		 * @return
		 */
		public ApprovalType[] getConfigurableApprovalTypes() {
			final ApprovalType[] types = JSArrays.<ApprovalType> create();

			final String[] keys = this._rootElements.keys();
			for (final ApprovalType type : this._supportedApprovalTypes.values()) {
				// Configurable types are the supported types that have no row yet, since row keys
				// are approval type ids. For example, supported A, B and C with rows for A and C
				// leaves only B.
				if (JSArrays.indexOf(keys, type.getApprovalId()) < 0) {
					JSArrays.push(types, type);
				}
			}

			return types;
		}

		/**
		 * @return
		 */
		public PreconditionRepresentation.PreventLinkToApprovalsPreConditionData getPreConditionData() {
			final PreconditionRepresentation.PreventLinkToApprovalsPreConditionData saveData = new PreconditionRepresentation.PreventLinkToApprovalsPreConditionData();

			final ComponentDTO[] configuredComponents = this._componentsGridViewModel.getConfiguredComponents();
			saveData.compMatcher = new PreconditionRepresentation.Components();
			// The component array and allowedLink are always written, and are empty when nothing
			// is configured.
			saveData.compMatcher.component = JSArrays.<PreconditionRepresentation.Component> create();

			if (configuredComponents != null && configuredComponents.length > 0) {
				for (final ComponentDTO entry : configuredComponents) {
					final PreconditionRepresentation.Component condition = new PreconditionRepresentation.Component();
					// Saved by component item id, the same id that is read back as uuid when the
					// configuration is loaded.
					condition.uuid = entry.component.itemId;
					JSArrays.push(saveData.compMatcher.component, condition);
				}
			}

			// Written as the string held by the model: "true" or the value the drop down carried.
			saveData.compMatcher.matchall = this._componentID;

			saveData.allowedLink = JSArrays.<PreconditionRepresentation.AllowedType> create();
			if (this._rootElements != null && this._rootElements.values().length > 0) {
				for (final PreventLinkToApprovedWorkItemRowEntry entry : this._rootElements.values()) {
					JSArrays.pushArray(saveData.allowedLink, entry.getPreconditionProperties());
				}
			}

			return saveData;
		}

		/**
		 * Method used to create a model for the components grid viewer
		 * 
		 * @param params
		 */
		public void createComponentsGridViewModel(final ComponentsGridViewModelParams params) {
			this._componentsGridViewModel = new ComponentsGridViewModel(params);
		}

		/**
		 * Method to obtain the component grid's view model
		 * 
		 * @return
		 */
		public ComponentsGridViewModel getComponentsGridViewModel() {
			return this._componentsGridViewModel;
		}

	}

	/**
	 * Gadget factory for the approvals grid of the editor
	 * 
	 */
	public static class PreventLinkToApprovedWorkItemGadgetFactory extends AbstractGridGadgetFactory implements IGridGadgetFactory {

		private GridViewer _gridViewer;

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory#newCellGadget(com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn,
		 * com.ibm.team.rtc.foundation.api.ui.model.IViewEntry)
		 */
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {

			final IMappable element = rowEntry.getElement();

			// The descriptor is the enum constant the transformer passes to addColumn, so this
			// cast holds for every column it adds; any other descriptor gets no cell.
			switch ((PreventLinkToApprovedWorkItemGridColumns) column.getPropertyDescriptor()) {
			case TYPE:
				return new LabelCell(((PreventLinkToApprovedWorkItemRowEntry) element).getApprovalTypeLabel(),
						((PreventLinkToApprovedWorkItemRowEntry) element).getApprovalTypeIconUrl(), column, (IViewEntry) rowEntry, this._gridViewer);

			case STATE:
				return new LabelCell(((PreventLinkToApprovedWorkItemRowEntry) element).getApprovalStateLabel(), (String) null, column, (IViewEntry) rowEntry, this._gridViewer);

			case ACTIONS:
				// Each row gets its own edit and delete actions bound to that row's entry.
				final ToolbarCell toolbarCell = new ToolbarCell(column, (IViewEntry) rowEntry, this._gridViewer);
				toolbarCell.addAction(new PreventLinkToApprovedWorkItemEditAction(rowEntry));
				toolbarCell.addAction(new PreventLinkToApprovedWorkItemDeleteAction(rowEntry));
				return toolbarCell;
			}

			return null;

		}

		/**
		 * @param gridViewer
		 */
		public void setGridViewer(GridViewer gridViewer) {
			this._gridViewer = gridViewer;
		}

		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, this._gridViewer);
		}

		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// Every row gets the display class "item".
			final GridRow result = new GridRow((IViewEntry) rowEntry, entryColumn, readAccessor, (IGridGadgetFactory) this, this._gridViewer);
			final String displayClass = "item"; //$NON-NLS-1$
			result.setDisplayClasses(new String[] { displayClass });
			return result;
		}

	}

	/**
	 * Transformer class for the approvals grid of the editor
	 * 
	 */
	public static class PreventLinkToApprovedWorkItemTransformer extends DojoObject implements IViewModelTransformer {
		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;
		private PreventLinkToApprovedWorkItemModel _input;

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#inputChanged(com.ibm.team.rtc.foundation.api.ui .model.IViewModel, java.lang.Object)
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			this._viewModel = model;
			this._input = (PreventLinkToApprovedWorkItemModel) newInput;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#refreshModel(com.ibm.team.rtc.foundation.api.ui .model.IViewModelUpdater)
		 */
		public void refreshModel(IViewModelUpdater updateAccessor) {

			// Add the property column list for the row entries to the root column
			final IEntryColumn rootColumn = updateAccessor.getRootColumn();
			// The column list is registered under the row entry class name, matching the entries
			// added below.
			final IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(PreventLinkToApprovedWorkItemRowEntry.class), updateAccessor);

			// Add the Column entries for the entry column item, to be rendered by the renderer
			this.addColumn(itemColumns, PreventLinkToApprovedWorkItemGridColumns.TYPE, new IColumn.Size(70.0, IColumn.Unit.px), null, 30, updateAccessor);
			this.addColumn(itemColumns, PreventLinkToApprovedWorkItemGridColumns.STATE, new IColumn.Size(90.0, IColumn.Unit.px), null, 60, updateAccessor);
			this.addColumn(itemColumns, PreventLinkToApprovedWorkItemGridColumns.ACTIONS, new IColumn.Size(30.0, IColumn.Unit.px), null, 10, updateAccessor);

			// store column info, see GridRowRenderer#updateGadgetForSubtree()
			this._itemColumnInfo = new ColumnTag(itemColumns, null);
			// The root entry is tagged with the item column list, and each row gets
			// _itemColumnInfo in addChildren.
			updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));

			// If there is no input then return
			if (this._input == null) {
				// Columns are registered even without input, so the column setup never depends on
				// the model.
				return;
			}

			// Add content entries
			final PreventLinkToApprovedWorkItemRowEntry[] children = this._input.getRootElements();
			if (children != null) {
				for (final PreventLinkToApprovedWorkItemRowEntry child : children) {
					this.addChildren(EMPTY_PATH, child, updateAccessor);
				}
			}

		}

		private void addColumn(IPropertyColumnList columnList, PreventLinkToApprovedWorkItemGridColumns column, IColumn.Size min, IColumn.Size max, double weight,
				IViewModelUpdater updateAccessor) {

			final IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);

		}

		/**
		 * Adds child elements to the given path
		 * 
		 * @param path
		 * @param element
		 * @param updateAccessor
		 */
		private void addChildren(Object[] path, PreventLinkToApprovedWorkItemRowEntry element, IViewModelUpdater updateAccessor) {
			final IViewEntry<? extends IMappable> entry = updateAccessor.addEntry(IViewModel.Domain.Content, path, element);
			updateAccessor.setTag(entry, this._itemColumnInfo); // optinal; see GridRowRenderer#updateGadgetForSubtree();
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#provideColumnInfo(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry,
		 * com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
		 */
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return this._itemColumnInfo;
		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#getElementsToExpandInitially()
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			// Only the content root is expanded, since rows are added at the top level and have no
			// children.
			return (List) this._viewModel.readModel(new IViewModelReadFunction<Object, RuntimeException>() {
				public Object run(IViewModelReader readAccessor) throws RuntimeException {
					final JSArray<IViewEntry<?>> entries = JSArray.create();
					entries.push(readAccessor.getRootEntry(IViewModel.Domain.Content));
					return entries;
				}
			});
		}
	}

	/**
	 * Class that handles the Edit actions for each Approval State Row when the action is clicked.
	 * 
	 */
	public static class PreventLinkToApprovedWorkItemEditAction extends AbstractIdAction {

		/**
		 * Row entry for which this action is created and applied
		 */
		final IViewEntry<? extends IMappable> _rowEntry;
		final PreventLinkToApprovedWorkItemModel _model;
		final PreventLinkToApprovedWorkItemRowEntry _modelEntry;

		/**
		 * @param item
		 */
		public PreventLinkToApprovedWorkItemEditAction(final IViewEntry<? extends IMappable> item) {

			super("item.edit", 1); //$NON-NLS-1$

			// Set icons and labels for the action button
			this.setName("Edit"); //$NON-NLS-1$
			this.setIcon(ProcessImagePool.EDIT);

			this.setCanHandle(true);
			this._rowEntry = item;
			// The view model's input is the editor model set in _setModelInputs, so this cast
			// holds for rows of the approvals grid. Model and entry are captured when the cell is
			// built.
			this._model = (PreventLinkToApprovedWorkItemModel) this._rowEntry.getModel().getInput();
			this._modelEntry = (PreventLinkToApprovedWorkItemRowEntry) this._rowEntry.getElement();

		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction#handle()
		 */
		public void handle() {

			final ApprovalStateSelectionDialogParams params = new ApprovalStateSelectionDialogParams();
			params.selectApprovalStateLabel = "Select Approval States:"; //$NON-NLS-1$
			params.selectedType = this._modelEntry._approvalType;
			params.selectedApprovalStates = this._modelEntry._approvalStates;
			// Only types without a row are offered; the row's own type is passed separately
			// through selectedType.
			params.supportedTypes = this._model.getConfigurableApprovalTypes();
			params.supportedApprovalStates = this._model.getSupportedApprovalStates();
			params.title = "Edit Approval States"; //$NON-NLS-1$
			params.okCallBack = new ApprovalStateSelectionDialogCallback() {

				public void invoke(final CheckBoxSelectionInfo result) {

					// The dialog result is applied only if some state is still selected or some
					// state was cleared. When every state is cleared, the row stays with an empty
					// state list, shows an empty label and adds nothing to the saved allowedLink
					// list.
					if (result.selectedApprovalStates.length > 0 || result.deletedApprovalState.length > 0) {
						PreventLinkToApprovedWorkItemEditAction.this._rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

							public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

								// The entry's states are replaced first, then the row is refreshed
								// so its state cell shows the new label.
								PreventLinkToApprovedWorkItemEditAction.this._model.UpdateEntry(PreventLinkToApprovedWorkItemEditAction.this._modelEntry, result.selectedApprovalStates);
								updateAccessor.update(PreventLinkToApprovedWorkItemEditAction.this._rowEntry, null);
								return null;

							}
						});
					}

				}
			};

			final ApprovalStateSelectionDialog dialog = new ApprovalStateSelectionDialog(params);

			dialog.show();

		}
	}

	/**
	 * Class that handles the Delete actions for each Approval State Row when the action is clicked.
	 * 
	 */
	public static class PreventLinkToApprovedWorkItemDeleteAction extends AbstractIdAction {

		/**
		 * Row entry for which this action is created and applied
		 */
		final IViewEntry<? extends IMappable> _rowEntry;
		final PreventLinkToApprovedWorkItemModel _model;
		final PreventLinkToApprovedWorkItemRowEntry _modelEntry;

		/**
		 * @param item
		 */
		public PreventLinkToApprovedWorkItemDeleteAction(final IViewEntry<? extends IMappable> item) {

			super("item.delete", 1); //$NON-NLS-1$

			// Set icons and labels for the action button
			this.setName("Delete"); //$NON-NLS-1$

			this.setIcon(ProcessImagePool.DELETE);

			this.setCanHandle(true);
			this._rowEntry = item;
			this._model = (PreventLinkToApprovedWorkItemModel) this._rowEntry.getModel().getInput();
			this._modelEntry = (PreventLinkToApprovedWorkItemRowEntry) this._rowEntry.getElement();

		}

		/*
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction#handle()
		 */
		public void handle() {

			this._rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {

					// The model entry and the grid row are removed together in one update.
					PreventLinkToApprovedWorkItemDeleteAction.this._model.removeEntry(PreventLinkToApprovedWorkItemDeleteAction.this._modelEntry);
					updateAccessor.removeEntry(PreventLinkToApprovedWorkItemDeleteAction.this._rowEntry);

					return null;

				}
			});

		}
	}

}
