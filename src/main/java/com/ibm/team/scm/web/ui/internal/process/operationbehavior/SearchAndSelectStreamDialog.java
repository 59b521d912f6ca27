package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.Dialog.DialogParameters;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.jazz.ui.FilterBox.FilterBoxParameters;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.ListBox.IDoubleclickCallback;
import com.ibm.jdojo.jazz.ui.ListBox.ISelectionChangeCallback;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxConstructorParameters;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxEntry;
import com.ibm.jdojo.jazz.ui.ListBox.SelectionEvent;
import com.ibm.jdojo.jazz.ui.ListBox.SortOrder;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.ScmClient.ParmsSearchWorkspaces;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.dtos.WorkspaceSearchResultDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

/**
 * {@link SearchAndSelectStreamDialog} provides a widget for stream search. It supports the following functionality :
 *
 * <ul><li>
 * Searching and selecting streams by typing name, prefix in the filter box
 * </li></ul>
 *
 */

public class SearchAndSelectStreamDialog extends _Widget implements _Templated {

	/**
	 * The HTML element fields below are filled from this template by _Templated; none is assigned
	 * in this class.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/SearchAndSelectStreamDialog.html"); //$NON-NLS-1$  //$NON-NLS-2$
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	private static final int SEARCH_FILTER_TIMEOUT = 500;
	/**
	 * Used both as each entry's type and as the icon map key, so the two must stay equal.
	 */
	public static final String LISTBOX_TYPE_STREAM = "stream"; //$NON-NLS-1$

	private HTMLElement _listBoxNode; // List box containing list of streams

	private HTMLButtonElement _okButton; // Ok button
	private HTMLButtonElement _cancelButton; // Cancel button

	private HTMLElement _searchBoxContainer; // Search box container
	private HTMLElement _searchStatus; // Search status
	private HTMLElement _messagesDiv; // Div to display error messages

	private HTMLElement _descriptionText; // Text explaining what this widget is doing

	private ListBox _streamList; // List box containing list of streams
	private FilterBox _nameSearchBox; // Search box where a user enters a string to search
	private Dialog _dialog; // Wrapping dialog

	private IStreamPickerDialogCallback _okCallback; // Callback that is called when user has made selection and clicked Ok
	// ConnectHandles
	private JSArray<ConnectHandle> _connectHandles = new JSArray<ConnectHandle>();
	private String _processAreaId; // item id of project/team area containing the streams
	private boolean _isDestroyed; // Indicates if this dialog has been destroyed
	private String _previousSearchString; // previous string used for search
	private boolean _isTeamArea; // Indicates if its a project/team area
	private MessageDisplayWidget _messageDisplayWidget; // Displays error messages

	/**
	 * A stream with this item id is left out of the results and out of the result count.
	 */
	private String _currentSelectedStreamId; // Excluded stream
	private String _processAreaName;

	public interface IStreamPickerDialogCallback extends IJSFunction {
		void invoke(WorkspaceDTO offeredStream);
	}

	public static class StreamSelectorDialogParams extends _WidgetParameters {
		/**
		 * item id of project/team area containing the streams
		 */
		public String processAreaId;

		/**
		 * Indicates if scope area is team/project
		 */
		public boolean isTeamArea;

		/**
		 * The name of the current project area/team area, as it should be shown to the user
		 */
		public String processAreaName;

		/**
		 * Callback that is called when user has made selection and clicked Ok
		 */
		public IStreamPickerDialogCallback okCallback;

		/**
		 * item id of stream that should be excluded
		 */
		public String currentSelectedStreamId;
	}

	/**
	 * Constructor to invoke super class constructor
	 * @param params
	 */
	public SearchAndSelectStreamDialog(final StreamSelectorDialogParams params){
		super(params);
		// Copied in the constructor because postCreate already reads _processAreaName.
		this._okCallback = params.okCallback;
		this._processAreaId = params.processAreaId;
		this._isTeamArea = params.isTeamArea;
		this._currentSelectedStreamId = params.currentSelectedStreamId;
		this._processAreaName = params.processAreaName;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		this._messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(this._messageDisplayWidget.domNode, this._messagesDiv);
		if(_processAreaName != null){
			// The name is escaped because it is inserted through innerHTML.
			_descriptionText.innerHTML = JSStrings.substitute("Select a stream owned by ${0}", Html.escape(_processAreaName));
		}
		// register event handlers
		this._connectHandles.push(dojo.connect(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Closing with null leaves _okCallback uncalled, so cancel never reports a stream.
				_dialog.close(null);
			}
		}));

		this._connectHandles.push(dojo.connect(this._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				ListBoxEntry selectedEntry = _getSelectedEntry();
				_updateSelectionAndClose(selectedEntry);
			}
		}));

		FilterBoxParameters filterBoxParameters = new FilterBoxParameters();
		filterBoxParameters.defaultText = "Type to search by stream name or prefix";
		// Bound by name, so renaming _searchStreams breaks the search without a compile error; the
		// "unused" warning is suppressed for the same reason.
		filterBoxParameters.onChange = Functions.getFunction(this, "_searchStreams"); //$NON-NLS-1$
		filterBoxParameters.dwellTime = SEARCH_FILTER_TIMEOUT;
		this._nameSearchBox = new FilterBox(filterBoxParameters);
		dojo.place(this._nameSearchBox.domNode, this._searchBoxContainer);

		ListBoxConstructorParameters listBoxParams = new ListBoxConstructorParameters();
		// Single selection; _getSelectedEntry only ever reads the first selected entry.
		listBoxParams.allowMultipleSelections = false;
		listBoxParams.sortField = "label"; //$NON-NLS-1$
		listBoxParams.sortOrder = SortOrder.ASCENDING;
		listBoxParams.onChange = new ISelectionChangeCallback() {
			public void invoke(SelectionEvent entry) {
				if(_getSelectedEntry() != null){
					// An empty disabled attribute enables the button; "disabled" turns it off.
					_okButton.disabled = ""; //$NON-NLS-1$
				}else{
					_okButton.disabled = "disabled"; //$NON-NLS-1$
				}
			}
		};
		listBoxParams.ondblClick = new IDoubleclickCallback() {
			public void invoke(ListBoxEntry entry) {
				// Double-click acts like selecting the entry and pressing OK.
				_updateSelectionAndClose(entry);
			}
		};
		JSMap<String> iconMap = new JSMap<String>();
		iconMap.put(LISTBOX_TYPE_STREAM, ProcessImagePool.STREAM.toUri());
		listBoxParams.iconMap = iconMap;

		this._streamList = new ListBox(listBoxParams);
		dojo.place(this._streamList.domNode, this._listBoxNode);
		this._isDestroyed = false;
	}

	/**
	 * Wraps the domNode in a dialog and shows it
	 */
	public void show() {
		DialogParameters args = new DialogParameters();
		args.contentNode = this.domNode;
		args.primaryTitle = "Select a Stream";
		args.destroyContents = true;
		args.width = "40em"; //$NON-NLS-1$
		this._dialog = new Dialog(args);
	}

	/**
	 * Destroy the List box and dialog
	 */
	@Override
	public void destroy(boolean preserveDom) {
		if (this._dialog != null) {
			this._dialog.destroy(preserveDom);
			this._dialog = null;
		}
		if (this._streamList != null) {
			this._streamList.destroy(preserveDom);
			this._streamList = null;
		}
		if (this._nameSearchBox != null) {
			this._nameSearchBox.destroy(preserveDom);
			this._nameSearchBox = null;
		}
		// Detaches the OK and Cancel click handlers registered in postCreate.
		for(ConnectHandle connectHandle : _connectHandles.toArray()){
			if(connectHandle != null){
				dojo.disconnect(connectHandle);
			}
		}
		if(this._messageDisplayWidget != null){
			this._messageDisplayWidget.destroy(preserveDom);
			this._messageDisplayWidget = null;
		}
		// Set before super.destroy so _searchStreams ignores filter changes from here on.
		_isDestroyed = true;
		super.destroy(preserveDom);
	}

	/**
	 * Does a REST call to search the specified string.
	 * Ensures we don't query the server with an identical string as before.
	 * @param searchString
	 */
	@SuppressWarnings("unused")
	private void _searchStreams(String searchString){
		if(this._isDestroyed){
			return;
		}
		if(this._previousSearchString == searchString){ // we need not do anything here
			return;
		}
		this._previousSearchString = searchString;
		_searchStatus.innerHTML = "Searching...";
		this._streamList.removeAllEntries();
		this._streamList.showLoading(true);
		// The list was just emptied, so OK stays disabled until the user selects an entry again.
		this._okButton.disabled = "disabled"; //$NON-NLS-1$
		_doSearch(searchString);
	}

	/**
	 * Does a rest call to search for your streams, you specify a string
	 */
	private void _doSearch(String searchString){

		// bail if user has cleared text from the filter box
		if(_stopSearching()){
			return;
		}

		ParmsSearchWorkspaces searchStreamsParams = new ParmsSearchWorkspaces();
		// Without a process area id the search is not restricted by owner.
		if(this._processAreaId != null){
			searchStreamsParams.ownerItemItemId = new String[]{_processAreaId};
			// The owner type follows _isTeamArea and must match the kind of area _processAreaId
			// names.
			searchStreamsParams.ownerItemType = new String[]{_isTeamArea ? "TeamArea" : "ProjectArea"}; //$NON-NLS-1$ //$NON-NLS-2$
			searchStreamsParams.ownerItemTypeNamespace = new String[]{"com.ibm.team.process"}; //$NON-NLS-1$
		}
		// A null search string adds no name filter.
		if(searchString != null){
			searchStreamsParams.workspaceName = searchString;
			searchStreamsParams.workspaceNameKind = "partial ignorecase"; //$NON-NLS-1$
		}

		// Both callbacks are looked up by method name; renaming _onStreamsFetchSuccess or
		// _onFailure breaks them without a compile error.
		IServiceResponseCallback<WorkspaceSearchResultDTO> onSearchSuccess = Functions.getFunction(this, "_onStreamsFetchSuccess"); //$NON-NLS-1$
		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = Functions.getFunction(this, "_onFailure"); //$NON-NLS-1$
		ServiceResponseHandler<WorkspaceSearchResultDTO> streamSearchHandler = new ServiceResponseHandler<WorkspaceSearchResultDTO>(onSearchSuccess, onFailure);
		ScmClient.searchStreams(streamSearchHandler, searchStreamsParams);
	}

	/**
	 * Method that gets called on the success of a stream fetch call.
	 * Upon success the listbox displays the entries and updates the status of the search entry.
	 * @param searchResult
	 */
	@SuppressWarnings("unused")
	private void _onStreamsFetchSuccess(WorkspaceSearchResultDTO searchResult){
		int numberOfEntries = 0;
		// bail if user has cleared text from the filter box
		if(_stopSearching()){
			return;
		}
		if(searchResult == null || searchResult.workspaces == null || searchResult.workspaces.length == 0){
			_updateStatus(numberOfEntries);
			this._streamList.showLoading(false);
			return;
		}
		for( WorkspaceDTO stream: searchResult.workspaces){
			// Null entries and the excluded stream are skipped and not counted, e.g. 5 streams
			// including the current one give "4 Results".
			if(stream != null && stream.workspace.itemId != this._currentSelectedStreamId){

				ListBoxEntry streamEntry = new ListBoxEntry();
				streamEntry.id = stream.workspace.itemId;
				streamEntry.label = Html.escape(stream.workspace.name);
				streamEntry.value = stream;
				streamEntry.type = LISTBOX_TYPE_STREAM;
				this._streamList.addEntry(streamEntry);
				numberOfEntries++;
			}
		}
		this._streamList.showLoading(false);
		_updateStatus(numberOfEntries);
	}

	@SuppressWarnings("unused")
	private void _onFailure(final TeamRepositoryExceptionData error){
		Console.error(error);
		this._messageDisplayWidget.showTeamRepositoryExceptionMessage(error);
	}

	/**
	 * Bail if the user has to cleared the filter box, we decide on the fact if the filter box is empty or not
	 * @return true If the user has to cleared the filter box, we decide on the fact if the filter box is empty or not else false.
	 */
	private boolean _stopSearching(){
		boolean stopSearcing = false;
		if(_nameSearchBox.value == null || _nameSearchBox.value == ""){ //$NON-NLS-1$
			stopSearcing = true;
			this._streamList.showLoading(false);
			_searchStatus.innerHTML = ""; //$NON-NLS-1$
		}
		return stopSearcing;
	}

	/**
	 * Updates the selection and closes the dialog.
	 * @param selectedEntry
	 */
	private void _updateSelectionAndClose(ListBoxEntry selectedEntry){
		if(selectedEntry != null){
			// The callback runs before the dialog closes; with no entry selected, neither happens.
			this._okCallback.invoke((WorkspaceDTO) selectedEntry.value);
			this._dialog.close(null);
		}
	}

	/**
	 * Gets the selected {@link ListBoxEntry}
	 * @return returns the selected {@link ListBoxEntry}.
	 */
	private ListBoxEntry _getSelectedEntry(){
		ListBoxEntry selectedEntry = null;
		// An empty selection yields null, which keeps OK disabled and makes
		// _updateSelectionAndClose do nothing.
		if(this._streamList.getSelection().length > 0){
			selectedEntry = this._streamList.getSelection()[0];
		}
		return selectedEntry;
	}

	/**
	 * See how many streams matched your search text
	 * @param numberOfEntries matched
	 */
	private void _updateStatus(int numberOfEntries){
		_searchStatus.innerHTML = JSStrings.substitute("${0} Results", numberOfEntries);
	}
}
