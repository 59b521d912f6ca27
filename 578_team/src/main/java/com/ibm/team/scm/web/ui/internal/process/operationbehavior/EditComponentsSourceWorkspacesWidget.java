/*
 * A dojo widget for building a list of source streams and workspaces. It loads the configured
 * entries by item id into one list box, runs name searches through ScmClient into a second list
 * box, and moves selected entries between the two with add and remove buttons. The filter box and
 * the three type options all lead to _searchWorkspaces, which skips a repeat of the last string
 * and type, clears the old results, then lets _doSearch send the request. Each add or remove calls
 * the supplied change handler, and getStreamComponentsSourceWorkspaces reads the list back as an
 * item id to name map.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.jazz.ui.FilterBox.FilterBoxParameters;
import com.ibm.jdojo.jazz.ui.FilterBox.IOnChange;
import com.ibm.jdojo.jazz.ui.ListBox;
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
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.ScmClient.ParmsGetWorkspace;
import com.ibm.team.scm.web.client.internal.ScmClient.ParmsSearchWorkspaces;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.dtos.WorkspaceSearchResultDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper;

public class EditComponentsSourceWorkspacesWidget extends _Widget implements _Templated {
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
			"ui/internal/process/operationbehavior/templates/EditComponentsSourceWorkspacesWidget.html"); //$NON-NLS-1$

	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	/**
	 * Passed to the filter box as its dwellTime, the wait before its onChange callback runs.
	 */
	private static final int SEARCH_FILTER_TIMEOUT = 500;

	/**
	 * TYPE_STREAM and TYPE_WORKSPACE are both list box entry types and icon map keys; TYPE_BOTH
	 * only selects the combined search. Types are compared with ==, so callers should pass these
	 * constants.
	 */
	public static final String TYPE_STREAM = "stream"; //$NON-NLS-1$
	public static final String TYPE_WORKSPACE = "workspace"; //$NON-NLS-1$
	public static final String TYPE_BOTH = "both"; //$NON-NLS-1$

	private HTMLElement _searchListBoxNode;

	private HTMLElement _searchStatus;

	private HTMLElement _searchBoxContainer;

	private HTMLInputElement _streamOption;

	private HTMLInputElement _workspaceOption;

	private HTMLInputElement _bothOption;

	private HTMLElement _sourceWorkspaceListBoxNode;

	private HTMLButtonElement _addButton;

	private HTMLButtonElement _removeButton;

	private HTMLElement _messagesDiv;

	private ListBox _searchListBox;

	private FilterBox _nameSearchBox;

	private ListBox _sourceWorkspaceListBox;

	private MessageDisplayWidget _messageDisplayWidget;

	private StreamComponentsPermissionWrapper _configuredPermissions;

	private IComponentsSourceWorkspacesChangedHandler _sourceWorkspacesChangedHandler;

	/**
	 * Click connections for the add and remove buttons, disconnected in destroy.
	 */
	private ConnectHandle[] _connectHandles = JSArrays.create();

	/**
	 * Last search string sent to _searchWorkspaces, null until the first search; compared by
	 * reference.
	 */
	private String _previousSearchString;

	/**
	 * Last search type; the filter box reuses it so a new name is searched with the currently
	 * chosen option.
	 */
	private String _previousWorkspaceType;

	private boolean _isDestroyed;

	/**
	 * configuredPermissions supplies the item ids to preload. The change handler is called on
	 * every add and remove without a null check, so it must be set.
	 */
	public static class EditComponentsSourceWorkspacesWidgetParams extends _Widget._WidgetParameters {
		StreamComponentsPermissionWrapper configuredPermissions;

		IComponentsSourceWorkspacesChangedHandler sourceWorkspacesChangeHandler;
	}

	public interface IComponentsSourceWorkspacesChangedHandler extends IJSFunction {
		void componentsSourceWorkspacesChanged();
	}

	public EditComponentsSourceWorkspacesWidget(EditComponentsSourceWorkspacesWidgetParams params) {
		super(params);
		_configuredPermissions = params.configuredPermissions;
		_sourceWorkspacesChangedHandler = params.sourceWorkspacesChangeHandler;
	}

	@Override
	public void postCreate() {
		_messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(_messageDisplayWidget.domNode, this._messagesDiv);

		// Matches the stream option checked below, so the first typed search looks for streams.
		_previousWorkspaceType = TYPE_STREAM;

		_initializeSearchListBox();
		_initializeFilterBox();
		// Also starts the asynchronous fetch of the configured source workspaces.
		_initializeSourceWorkspaceListBox();

		JSArrays.push(_connectHandles, connect(_addButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				onAddSelectedWorkspaces(event);
			}

		}));

		JSArrays.push(_connectHandles, connect(_removeButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				onRemoveSourceWorkspaces(event);
			}
		}));

		// Buttons start disabled; each list box's onChange enables its button once that list has a
		// selection.
		_addButton.disabled = "disabled"; //$NON-NLS-1$
		_removeButton.disabled = "disabled"; //$NON-NLS-1$
		_streamOption.checked = true;
		_workspaceOption.checked = false;
		_bothOption.checked = false;
		_previousSearchString = null;
	}

	@Override
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
		_isDestroyed = true;

		if (_searchListBox != null) {
			_searchListBox.destroy(preserveDom);
			_searchListBox = null;
		}

		if (_nameSearchBox != null) {
			_nameSearchBox.destroy(preserveDom);
			_nameSearchBox = null;
		}

		if (_sourceWorkspaceListBox != null) {
			_sourceWorkspaceListBox.destroy(preserveDom);
			_sourceWorkspaceListBox = null;
		}

		for (ConnectHandle connectHandle : _connectHandles) {
			if (connectHandle != null) {
				this.disconnect(connectHandle);
			}
		}

		if (_messageDisplayWidget != null) {
			_messageDisplayWidget.destroy(preserveDom);
			_messageDisplayWidget = null;
		}
	}

	/**
	 * This function returns a non-null object.
	 */
	public WorkspaceDTO[] getSelectedWorkspaces(ListBox listBox) {
		// Returns an empty array when the list box reports no selection. The cast holds for
		// entries built by _getListBoxEntry.
		JSArray<WorkspaceDTO> workspaceArray = JSArray.<WorkspaceDTO> create();
		ListBoxEntry[] selection = listBox.getSelection();
		if (selection != null) {
			for (ListBoxEntry entry : selection) {
				workspaceArray.push((WorkspaceDTO) entry.value);
			}
		}
		return (WorkspaceDTO[]) workspaceArray.toArray();
	}

	/**
	 * Search results can be multi-selected, are sorted by label, and take their icon from the
	 * entry type through iconMap.
	 */
	private void _initializeSearchListBox() {
		ListBoxConstructorParameters listBoxParams = new ListBoxConstructorParameters();
		listBoxParams.allowMultipleSelections = true;
		listBoxParams.sortOrder = SortOrder.ASCENDING;
		listBoxParams.sortField = "label"; //$NON-NLS-1$
		JSMap<String> iconMap = new JSMap<String>();
		iconMap.put(EditComponentsSourceWorkspacesWidget.TYPE_STREAM, ProcessImagePool.STREAM.toUri());
		iconMap.put(EditComponentsSourceWorkspacesWidget.TYPE_WORKSPACE, ProcessImagePool.WORKSPACE.toUri());
		listBoxParams.iconMap = iconMap;
		listBoxParams.onChange = new ISelectionChangeCallback() {
			public void invoke(SelectionEvent entry) {
				if (getSelectedWorkspaces(_searchListBox).length > 0) {
					// An empty disabled string enables the button; "disabled" turns it off again.
					_addButton.disabled = ""; //$NON-NLS-1$
				} else {
					_addButton.disabled = "disabled"; //$NON-NLS-1$
				}
			}
		};

		_searchListBox = new ListBox(listBoxParams);
		dojo.place(_searchListBox.domNode, this._searchListBoxNode);
	}

	private void _initializeFilterBox() {
		FilterBoxParameters filterBoxParameters = new FilterBoxParameters();
		filterBoxParameters.defaultText = "Start typing to search by name or prefix."; //$NON-NLS-1$
		filterBoxParameters.dwellTime = SEARCH_FILTER_TIMEOUT;
		filterBoxParameters.onChange = new IOnChange() {
			public void onChange(String filterValue) {
				// Reference comparison: the callback ends early if the value is the same string
				// object that was last searched. _searchWorkspaces repeats the check with the type
				// included.
				if (_previousSearchString == filterValue) {
					return;
				}
				_searchStatus.innerHTML = "Searching..."; //$NON-NLS-1$
				_searchWorkspaces(filterValue, _previousWorkspaceType);
			}
		};
		_nameSearchBox = new FilterBox(filterBoxParameters);
		dojo.place(_nameSearchBox.domNode, _searchBoxContainer);
	}

	private void _initializeSourceWorkspaceListBox() {
		ListBoxConstructorParameters listBoxParams = new ListBoxConstructorParameters();
		listBoxParams.allowMultipleSelections = true;
		listBoxParams.sortOrder = SortOrder.ASCENDING;
		listBoxParams.sortField = "label"; //$NON-NLS-1$
		listBoxParams.onChange = new ISelectionChangeCallback() {
			public void invoke(SelectionEvent entry) {
				if (getSelectedWorkspaces(_sourceWorkspaceListBox).length > 0) {
					_removeButton.disabled = ""; //$NON-NLS-1$
				} else {
					_removeButton.disabled = "disabled"; //$NON-NLS-1$
				}
			}
		};

		_sourceWorkspaceListBox = new ListBox(listBoxParams);
		dojo.place(_sourceWorkspaceListBox.domNode, this._sourceWorkspaceListBoxNode);

		_fetchWorkspaces();
	}

	/**
	 * Sends one getWorkspace request per key of the configured map. Responses arrive
	 * independently, and each adds its own entry, so the label sort decides the order shown, not
	 * the order of arrival.
	 */
	private void _fetchWorkspaces() {
		if (_isDestroyed) {
			return;
		}

		if (_configuredPermissions == null) {
			return;
		}

		JSMap<String> sourceWorkspaces = _configuredPermissions.getSourceWorkspaces();
		if (sourceWorkspaces == null) {
			return;
		}

		for (String key : sourceWorkspaces.keys()) {
			ParmsGetWorkspace workspaceParams = new ParmsGetWorkspace();
			workspaceParams.workspaceItemId = key;

			// The callbacks are bound to this by method name, so renaming _onWorkspaceFetchSuccess
			// or _onFailure would break the binding without a compile error.
			IServiceResponseCallback<WorkspaceDTO> onFetchSuccess = Functions.<IServiceResponseCallback<WorkspaceDTO>> getFunction(
					this, "_onWorkspaceFetchSuccess"); //$NON-NLS-1$
			IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = Functions
					.<IServiceResponseCallback<TeamRepositoryExceptionData>> getFunction(this, "_onFailure"); //$NON-NLS-1$
			ServiceResponseHandler<WorkspaceDTO> workspaceFetchHandler = new ServiceResponseHandler<WorkspaceDTO>(
					onFetchSuccess, onFailure);

			ScmClient.getWorkspace(workspaceFetchHandler, workspaceParams);
		}
	}

	private void _onWorkspaceFetchSuccess(WorkspaceDTO fetchResult) {
		this._sourceWorkspaceListBox.addEntry(this._getListBoxEntry(fetchResult));
		// Loading is turned off after each fetched entry, not only after the last one.
		this._sourceWorkspaceListBox.showLoading(false);
	}

	private void _searchWorkspaces(String searchString, String workspaceType) {
		if (this._isDestroyed) {
			return;
		}

		// Example: with "ab" searched as streams, choosing the workspace option keeps "ab" but
		// changes the type, so a new search runs.
		if ((_previousSearchString == searchString) && _previousWorkspaceType == workspaceType) {
			return;
		}

		// Stored before the request goes out, so a search that _doSearch drops still counts as the
		// previous one.
		_previousSearchString = searchString;
		_previousWorkspaceType = workspaceType;

		_searchStatus.innerHTML = "Searching..."; //$NON-NLS-1$
		// Old results and their selection are cleared, so the add button is disabled until a new
		// selection is made.
		_searchListBox.removeAllEntries();
		_searchListBox.showLoading(true);
		_addButton.disabled = "disabled"; //$NON-NLS-1$

		_doSearch(searchString, workspaceType);
	}

	private void _doSearch(String searchString, String workspaceType) {
		// _stopSearching checks the filter box's current value rather than the searchString
		// argument.
		if (_stopSearching()) {
			return;
		}

		ParmsSearchWorkspaces searchWorkspacesParams = new ParmsSearchWorkspaces();
		// No request is sent for a null string, as when an option is picked before any text was
		// searched.
		if (searchString != null) {
			searchWorkspacesParams.workspaceName = searchString;
			searchWorkspacesParams.workspaceNameKind = "partial ignorecase"; //$NON-NLS-1$

			IServiceResponseCallback<WorkspaceSearchResultDTO> onSearchSuccess = Functions
					.<IServiceResponseCallback<WorkspaceSearchResultDTO>> getFunction(this, "_onWorkspacesSearchSuccess"); //$NON-NLS-1$
			IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = Functions
					.<IServiceResponseCallback<TeamRepositoryExceptionData>> getFunction(this, "_onFailure"); //$NON-NLS-1$
			ServiceResponseHandler<WorkspaceSearchResultDTO> workspaceSearchHandler = new ServiceResponseHandler<WorkspaceSearchResultDTO>(
					onSearchSuccess, onFailure);
			// TYPE_STREAM and TYPE_WORKSPACE each use a single-kind search; any other value,
			// TYPE_BOTH included, uses the combined search.
			if (workspaceType == TYPE_STREAM) {
				ScmClient.searchStreams(workspaceSearchHandler, searchWorkspacesParams);
			} else if (workspaceType == TYPE_WORKSPACE) {
				ScmClient.searchWorkspaces(workspaceSearchHandler, searchWorkspacesParams);
			} else {
				ScmClient.searchStreamOrWorkspaces(workspaceSearchHandler, searchWorkspacesParams);
			}
		}
	}

	/**
	 * This function is guaranteed to return a non-null object.
	 */
	private ListBoxEntry _getListBoxEntry(WorkspaceDTO workspaceDto) {
		// The label is the HTML-escaped name and the id is the item id. The type is chosen from
		// the stream flag: a stream DTO gets type "stream" and the stream icon.
		ListBoxEntry entry = new ListBoxEntry();
		entry.label = Html.escape((workspaceDto.workspace.name));
		entry.id = workspaceDto.workspace.itemId;
		entry.value = workspaceDto;
		entry.type = workspaceDto.stream ? TYPE_STREAM : TYPE_WORKSPACE;
		return entry;
	}

	private void _onWorkspacesSearchSuccess(WorkspaceSearchResultDTO searchResult) {
		// Checked again on the response because the filter box may have been emptied while the
		// request was pending.
		if (_stopSearching()) {
			return;
		}

		int numberOfEntries = 0;
		// A null result, a missing array or an empty array shows "0 Results".
		if ((searchResult == null) || (searchResult.workspaces == null) || (searchResult.workspaces.length <= 0)) {
			_updateStatus(numberOfEntries);
			this._searchListBox.showLoading(false);
			return;
		}

		// Results already in the source list are left out. Example: results A, B and C with B
		// already chosen add A and C and show "2 Results".
		ListBoxEntry[] entries = _sourceWorkspaceListBox.getAllEntries();
		String[] sourceWorkspaceItemIds = (String[]) JSArrays.create();
		if (entries != null) {
			for (ListBoxEntry entry : entries) {
				WorkspaceDTO workspaceDto = (WorkspaceDTO) entry.value;
				JSArrays.push(sourceWorkspaceItemIds, workspaceDto.workspace.itemId);
			}
		}

		for (WorkspaceDTO workspaceDto : searchResult.workspaces) {
			if (JSArrays.indexOf(sourceWorkspaceItemIds, workspaceDto.workspace.itemId) == -1) {
				_searchListBox.addEntry(_getListBoxEntry(workspaceDto));
				numberOfEntries++;
			}
		}

		this._searchListBox.showLoading(false);
		_updateStatus(numberOfEntries);
	}

	/**
	 * Shared by the fetch and search requests. It logs the error and shows it in the message area.
	 */
	private void _onFailure(TeamRepositoryExceptionData error) {
		Console.error(error);
		_messageDisplayWidget.showTeamRepositoryExceptionMessage(error); 
	}

	private boolean _stopSearching() {
		boolean stopSearcing = false;
		// Empty or missing text ends the search, hides the loading indicator and clears the status
		// line.
		if (_nameSearchBox.value == null || _nameSearchBox.value == "") { //$NON-NLS-1$
			stopSearcing = true;
			_searchListBox.showLoading(false);

			_searchStatus.innerHTML = ""; //$NON-NLS-1$
		}
		return stopSearcing;
	}

	private void _updateStatus(int numberOfEntries) {
		_searchStatus.innerHTML = JSStrings.substitute("${0} Results", numberOfEntries); //$NON-NLS-1$
	}

	/**
	 * Moves the selected entries into the source list. The add button is disabled only when the
	 * search list becomes empty.
	 */
	private void onAddSelectedWorkspaces(MouseEvent event) {
		ListBoxEntry[] selection = _searchListBox.getSelection();
		if (selection != null) {
			_sourceWorkspaceListBox.addEntries(selection);
			_searchListBox.removeEntries(selection);

			if (_searchListBox.getAllEntries().length == 0) {
				_addButton.disabled = "disabled"; //$NON-NLS-1$
			}

			_sourceWorkspacesChangedHandler.componentsSourceWorkspacesChanged();
		}
	}

	/**
	 * Removed entries are not put back in the search list; they can show up again in a later
	 * search, since exclusion is worked out on each response.
	 */
	private void onRemoveSourceWorkspaces(MouseEvent event) {
		ListBoxEntry[] selection = _sourceWorkspaceListBox.getSelection();
		if (selection != null) {
			_sourceWorkspaceListBox.removeEntries(selection);

			if (_sourceWorkspaceListBox.getAllEntries().length == 0) {
				_removeButton.disabled = "disabled"; //$NON-NLS-1$
			}

			_sourceWorkspacesChangedHandler.componentsSourceWorkspacesChanged();
		}
	}

	// Event handler for when the Streams only option is selected
	void _streamOptionSelected() {
		// Unchecks the other two options, then reruns the last search string with the stream type.
		_workspaceOption.checked = false;
		_bothOption.checked = false;
		_searchWorkspaces(_previousSearchString, TYPE_STREAM);
	}

	// Event handler for when the Workspaces only option is selected
	void _workspaceOptionSelected() {
		_streamOption.checked = false;
		_bothOption.checked = false;
		_searchWorkspaces(_previousSearchString, TYPE_WORKSPACE);
	}

	// Event handler for when the Both Streams and Workspaces option is selected
	void _bothOptionSelected() {
		_streamOption.checked = false;
		_workspaceOption.checked = false;
		_searchWorkspaces(_previousSearchString, TYPE_BOTH);
	}

	/**
	 * Builds an item id to name map from the current source list. The map is empty when the list
	 * box returns no entries.
	 */
	public JSMap<String> getStreamComponentsSourceWorkspaces() {
		JSMap<String> sourceWorkspaces = new JSMap<String>();
		ListBoxEntry[] entries = _sourceWorkspaceListBox.getAllEntries();
		if (entries != null) {
			for (ListBoxEntry entry : entries) {
				WorkspaceDTO value = (WorkspaceDTO) entry.value;
				sourceWorkspaces.put(value.workspace.itemId, value.workspace.name);
			}
			return sourceWorkspaces;
		}
		return sourceWorkspaces;
	}
}
