/*
 * Provides a custom operation-behavior editor in which the user picks a stream and then edits a
 * grid of protected versionables for it. postCreate adds a message widget and hides the main
 * content behind a loading message. initialize stores the saved JSON and builds a stream selection
 * widget, seeded with the stream id read from that JSON. Each stream choice reaches streamChanged,
 * which creates the grid viewer once and afterwards only switches its stream; modelInitialized
 * then reveals the content and adds the dropdown value and Add button. Grid edits return through
 * modelChanged, and getContent turns the model's save data back into JSON.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

public class ProtectVersionableEditor extends AbstractOperationBehaviorCustomEditor implements _Templated,
		ProtectVersionableGridViewer.ProtectVersionableGridContainer, SelectedStreamWidget.SelectedStreamWidgetContainer {

	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
			"ui/internal/process/operationbehavior/templates/ProtectVersionableEditor.html");

	public Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * The HTMLElement fields are never assigned in this class; they are read as nodes of the
	 * template named by templatePath.
	 */
	private HTMLElement _mainContent;

	private HTMLElement _messagesDiv;

	private HTMLSelectElement _matchingChangedDropdown;

	private HTMLElement _streamLabel;

	private HTMLElement _gridViewerElement;

	private HTMLElement _addButtonPlaceHolder;

	private Button _addFileButton;

	private ProtectVersionableGridViewer _gridViewer;

	private SelectedStreamWidget _selectedStreamWidget;

	private MessageDisplayWidget _messageDisplayWidget;

	/**
	 * Raw JSON passed to initialize; it is parsed for the initial stream id and also handed whole
	 * to the grid viewer when that is created.
	 */
	private String _content;

	public ProtectVersionableEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	/**
	 * Returns null until a stream has been chosen, because the grid viewer is only created in
	 * streamChanged; the false argument to toJson asks for compact output.
	 */
	protected String getContent() {
		if (_gridViewer != null) {
			ProtectVersionableGridViewer.ProtectVersionableModel.PreConditionData preConditionData = _gridViewer.getModel().getContentToSave();
			return dojo.toJson(preConditionData, false);
		}
		return null;
	}

	protected boolean canSave() {
		return true;
	}

	protected String validate() {
		return null;
	}

	protected boolean changesPending() {
		return _gridViewer.getModel().hasPendingChanges();
	}

	@Override
	public void postCreate() {
		super.postCreate();
		_messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(_messageDisplayWidget.domNode, _messagesDiv);
		
		// Hide the content sections of the UI
		dojo.toggleClass(_mainContent, "hidden", true);
		// The content stays hidden with this loading message until modelInitialized reveals it or
		// streamLoadingFailed replaces it with an error.
		_messageDisplayWidget.showLoadingMessage();

	}

	@Override
	public void destroy(boolean preserveDom) {
		// Child widgets are destroyed with the same preserveDom flag; only the stream and message
		// widget references are cleared afterwards, while the grid viewer and button fields keep
		// their destroyed objects.
		super.destroy(preserveDom);
		if (_gridViewer != null) {
			_gridViewer.destroy(preserveDom);
		}
		if (_addFileButton != null) {
			_addFileButton.destroy(preserveDom);
		}
		if (_selectedStreamWidget != null) {
			_selectedStreamWidget.destroy(preserveDom);
			_selectedStreamWidget = null;
		}
		if (_messageDisplayWidget != null) {
			_messageDisplayWidget.destroy(preserveDom);
			_messageDisplayWidget = null;
		}
	}

	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		// Must be stored before updateStreamLabel, since getStreamID parses _content to choose the
		// initially selected stream.
		_content = content;
		updateStreamLabel();
	}


	/* ProtectVersionableGridContainer Implementations */
	@Override
	public void modelInitialized() {
		_messageDisplayWidget.hideProgressMessage();
		
		// Show the content sections of the UI
		dojo.toggleClass(_mainContent, "hidden", false);
		// Runs only after the model exists, because addwidgets reads the allow-matching value from
		// the grid viewer's model.
		addwidgets();
	}

	@Override
	public void modelChanged() {
		notifyContentChanged();
	}
	
	@Override
	public Node getContainerNode() {
		return _gridViewerElement;
	}
	
	

	private void addwidgets() {
		// The model's allow-matching value is copied into the dropdown here; _matchingChanged
		// copies user changes back the other way.
		_matchingChangedDropdown.value = _gridViewer.getModel().getAllowMatching();
		addButtons();
	}

	private void updateStreamLabel() {
		ProcessInfo processInfo = this.getProcessInformation();
		SelectedStreamWidget.SelectedStreamWidgetParams selectedStreamWidgetParams = new SelectedStreamWidget.SelectedStreamWidgetParams();
		selectedStreamWidgetParams.isTeamArea = processInfo.isTeamArea();
		selectedStreamWidgetParams.processAreaId = processInfo.getProcessAreaItemId();
		// May be null when there is no saved content or the content carries no
		// uiHints.pathResolutionLocation.
		selectedStreamWidgetParams.initalSelectedStreamId = getStreamID();
		selectedStreamWidgetParams.processAreaName = processInfo.getProcessAreaName();
		selectedStreamWidgetParams.container = this;
		_selectedStreamWidget = new SelectedStreamWidget(selectedStreamWidgetParams);
		dojo.place(_selectedStreamWidget.domNode, _streamLabel);
		return;
	}

	private String getStreamID() {
		String streamID = null;
		if (_content != null) {
			// The JSON is parsed again on every call; for content
			// {"uiHints":{"pathResolutionLocation":"S1"}} the result is "S1", and missing uiHints
			// gives null.
			ProtectVersionableGridViewer.ProtectVersionableModel.PreConditionData data = (ProtectVersionableGridViewer.ProtectVersionableModel.PreConditionData) dojo.fromJson(_content);
			if (data.uiHints != null && data.uiHints.pathResolutionLocation != null) {
				streamID = data.uiHints.pathResolutionLocation;
			}
		}
		return streamID;
	}

	@Override
	public void streamChanged(WorkspaceDTO selectedStream) {
		// The first stream choice builds the grid viewer from the saved content with this editor
		// as its container; later choices reuse it and only change its stream.
		if (_gridViewer == null) {
			_gridViewer = new ProtectVersionableGridViewer(_content, this);
			_gridViewer.initialize(selectedStream);
		} else {
			_gridViewer.changeStream(selectedStream);
		}
	}

	private void addButtons() {
		Button.ButtonParameters addFileButtonParams = new Button.ButtonParameters();
		addFileButtonParams.label = "Add...";
		addFileButtonParams.title = "Add new file restriction";
		addFileButtonParams.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// Stops the click's default action and propagation before opening the selection
				// dialog.
				dojo.stopEvent(event);
				showFileSelectionDialog();
			}

		};
		addFileButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		_addFileButton = new Button(addFileButtonParams);
		dojo.place(_addFileButton.domNode, _addButtonPlaceHolder);

	}

	/* Event Listeners */
	protected void _matchingChanged() {
		// Depends on _gridViewer being set, which holds once the model has loaded and the dropdown
		// has been filled and shown.
		_gridViewer.getModel().setAllowMatched(_matchingChangedDropdown.value);
	}

	private void showFileSelectionDialog() {
		ProtectVersionablesDialog.ProtectVersionablesDialogParameters params = new ProtectVersionablesDialog.ProtectVersionablesDialogParameters();
		// The dialog gets the model's stream info plus the currently selected items, taken from
		// unsaved model state rather than the original content.
		params.streamInfo = _gridViewer.getModel().getStreamInfo();
		params.callBack = new ProtectVersionablesDialog.IAddVersionableDialogCallback() {
			@Override
			public void updateProtectVersionables(ProtectVersionableGridViewer.ProtectVersionableModel.ComponentModelEntry[] componentModelEntries) {
				// Entries chosen in the dialog are merged into the existing grid instead of
				// replacing it.
				_gridViewer.mergeModelEntries(componentModelEntries);
			}
		};
		params.selectedItems = _gridViewer.getModel().getContentToSave().items;
		ProtectVersionablesDialog dialog = new ProtectVersionablesDialog(params);
		dialog.show();
	}

	@Override
	public void showProgressMessage(String message) {
		_messageDisplayWidget.showProgressMessage(message);
	}

	@Override
	public void showError(TeamRepositoryExceptionData error) {
		_messageDisplayWidget.showTeamRepositoryExceptionMessage(error);
	}

	@Override
	public void streamLoadingFailed(JSError error) {
		// A failed stream load clears the progress message and hides the content again, so only
		// the error stays visible.
		_messageDisplayWidget.hideProgressMessage();
		dojo.toggleClass(_mainContent, "hidden", true);
		_messageDisplayWidget.showErrorMessage(error);
	}

	@Override
	public String getStreamChangedWarningMessage() {
		return null;
	}

}
