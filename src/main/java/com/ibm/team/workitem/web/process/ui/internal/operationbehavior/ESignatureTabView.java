/*
 * Base widget for an e-signature configuration tab, built from an HTML template, with an action
 * bar, a description and a grid of rows, one per work item type. postCreate creates both Add
 * buttons, inserts the subclass summary text and places the grid viewer built by the subclass.
 * setViewerInput then feeds the tab model to the view model, writes the empty-state text and
 * attaches the enabled or disabled Add button. getPreconditionData turns the model's rows back
 * into a map keyed by type id. Subclasses supply the grid, the add behaviour and all texts.
 */
package com.ibm.team.workitem.web.process.ui.internal.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.process.ui.internal.OperationBehaviorMessages;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesConfiguration;
import com.ibm.team.workitem.web.process.ui.internal.configdata.model.WorkItemTypesModel;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ESignatureTabGridViewer.ESignatureRowEntry;
import com.ibm.team.workitem.web.process.ui.internal.operationbehavior.ESignatureTabGridViewer.ESignatureTabModel;

public abstract class ESignatureTabView extends _Widget implements _Templated{

	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web.process", "ui/internal/operationbehavior/templates/ESignatureTabView.html");

	@InitializeInPrototype
	protected final Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	@SuppressWarnings("unused")
	private HTMLElement _actionsNodeElement;

	@SuppressWarnings("unused")
	private HTMLElement _tableNodeElement;

	@SuppressWarnings("unused")
	protected HTMLElement _informationTextNode;

	@SuppressWarnings("unused")
	protected HTMLElement _descriptionNodeElement;

	private Button _addTableEntryButton;
	private Button _addTableEntryDisabledButton;
	/**
	 * Whichever of the two Add buttons is attached to the actions node right now; it stays null
	 * until the first refresh, which lets the refresh detach the old button before attaching the
	 * other one.
	 */
	private Button _currentAddTableButton;

	protected GridViewer _gridViewer;
	protected ViewModel _viewModel;
	protected ESignatureTabModel _esignatureTabModel;

	protected boolean _isDestroyed;
	protected boolean _hasConfiguredProperties;
	
	protected WorkItemTypesModel _workItemTypesModel;

	@SuppressWarnings("unused")
	@Override
	public void postCreate() {
		super.postCreate();

		// Both flags start false; setViewerInput sets _hasConfiguredProperties true only when the
		// model has at least one row.
		_isDestroyed =false;
		_hasConfiguredProperties =false;

		// Add actionButtons at top of grid viewer
		_addActionButtons();

		// Add the description
		dojo.place(dojo.doc.createTextNode(this.getTabSummary()), _descriptionNodeElement);

		// The subclass must assign _gridViewer here, because the next line reads its domNode;
		// setViewerInput later also relies on _viewModel being set.
		_addGridViewer();
		
		//Place the grid viewer node in the main div
		dojo.place(_gridViewer.domNode, _tableNodeElement);
	}
	
	public void setWorkItemTypesModel(WorkItemTypesModel workItemTypesModel) {
		_workItemTypesModel = workItemTypesModel;
	}

	@Override
	public void destroy(boolean preserveDom) {
		_isDestroyed = true;
		// Both buttons are destroyed, including the one that is not attached, because postCreate
		// created both.
		_addTableEntryButton.destroy(preserveDom);
		_addTableEntryDisabledButton.destroy(preserveDom);

		_gridViewer.destroy(preserveDom);

		super.destroy(preserveDom);
	}

	public void setViewerInput(final ESignatureTabModel tabModel) {
		_esignatureTabModel = tabModel;
		_viewModel.setInput(tabModel);

		ESignatureRowEntry[] entries = _esignatureTabModel.getRootElements();
		// A null root array and an empty one both count as having no configured rows; in that case
		// the no-content text is written into the information node as HTML.
		_hasConfiguredProperties = (entries != null) && (entries.length > 0);
		if (!_hasConfiguredProperties) {
			_informationTextNode.innerHTML = this._getNoContentText();
		}
		refreshActionButtonStatus();
	}

	private void _addActionButtons() {

		Button.ButtonParameters addConditionsButtonParams = new Button.ButtonParameters();
		addConditionsButtonParams.title = this.getCheckBoxDialogMessage();
		addConditionsButtonParams.label = "Add...";
		addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				dojo.stopEvent(event);
				_handleAddTableEntry();				
			}
		};
		this._addTableEntryButton = new Button(addConditionsButtonParams);

		Button.ButtonParameters addConditionsDisabledButtonParams = new Button.ButtonParameters();
		// This variant has no click handler and a fixed tooltip; it is shown when the model
		// reports no supported types.
		addConditionsDisabledButtonParams.title = "All the types are already configured";
		addConditionsDisabledButtonParams.label = "Add...";
		addConditionsDisabledButtonParams.enabled = false;
		this._addTableEntryDisabledButton = new Button(addConditionsDisabledButtonParams);
	}

	public JSMap<PreConditionOperationData.WorkItemType> getPreconditionData() {
		JSMap<PreConditionOperationData.WorkItemType> saveData = new JSMap<PreConditionOperationData.WorkItemType>();

		ESignatureRowEntry[] entries = _esignatureTabModel.getRootElements();
		if ((entries != null) && (entries.length > 0)) {

			for (ESignatureRowEntry entry : entries) {
				PreConditionOperationData.WorkItemType property = entry.getPreconditionProperties();
				// Rows with no properties or no id are skipped; if several rows share an id, the
				// last one wins, so ids A, B, A give a map holding B and the third row's A.
				if ((property != null) && (property.id != null)) {
					saveData.put(property.id, property);
				}
			}
			return saveData;
		}
		return saveData;
	}

	/**
	 * Update the states of the editor ui to match the current content.
	 */
	protected void refreshActionButtonStatus() {
		if (_currentAddTableButton != null) {
			// Removing the previously attached button first keeps exactly one Add button in the
			// actions node across repeated refreshes.
			_actionsNodeElement.removeChild(_currentAddTableButton.domNode);
		}

		ESignatureTabModel model = this._esignatureTabModel;
		// Requires setViewerInput to have set the model, otherwise this call fails; one or more
		// supported types gives the enabled button, zero gives the disabled one.
		if (model.getSupportedTypes().length > 0) {
			// normal state
			dojo.place(_addTableEntryButton.domNode, _actionsNodeElement);
			this._currentAddTableButton = this._addTableEntryButton;
		} else {
			// disabled state
			dojo.place(_addTableEntryDisabledButton.domNode, _actionsNodeElement);
			this._currentAddTableButton = this._addTableEntryDisabledButton;
		}
	}

	/**
	 * Creates the grid viewer and the view model for the tab.
	 */
	protected abstract void _addGridViewer();

	/**
	 * called when the add button for a new entry is selected
	 */
	protected abstract void _handleAddTableEntry();
	
	/* returns checkbox entry for each type in types array */
	protected abstract JSMap<CheckBoxSelectionDialog.CheckBoxItemWrapper[]> getCheckBoxesForTypesMap(WorkItemTypesConfiguration.Type[] types, ESignatureTabModel tabModel);
	
	/**
	 * get the text to be shown for the interactive checkbox 
	 */
	protected abstract String getCheckBoxDialogMessage();

	/**
	 * @return summary string for the tab
	 */
	protected abstract String getTabSummary();

	/**
	 * @return no content string summary for the tab
	 */
	protected abstract String _getNoContentText();

}
