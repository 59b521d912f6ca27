package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.jazz.ui.FilterBox.FilterBoxParameters;
import com.ibm.jdojo.jazz.ui.FilterBox.IOnChange;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.ListBox.IDoubleclickCallback;
import com.ibm.jdojo.jazz.ui.ListBox.ISelectionChangeCallback;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxConstructorParameters;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxEntry;
import com.ibm.jdojo.jazz.ui.ListBox.SelectionEvent;
import com.ibm.jdojo.jazz.ui.ListBox.SortOrder;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler.IServiceResponseCallback;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.client.internal.ScmClient.ParmsSearchComponents;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentSearchResultDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessUtil;

/**
 * {@link SearchAndSelectComponentsInRepoWidget} provides a filterbox/list for the user to select components to add to a certain target.
 *
 */
public class SearchAndSelectComponentsInRepoWidget extends AbstractComponentSelectorWidget implements _Templated {

	/**
	 * The HTML element fields below are never assigned in this class; _Templated fills them from
	 * this template before postCreate places child widgets into them.
	 */
	@InitializeInPrototype public String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/SearchAndSelectComponentsInRepoWidget.html"); //$NON-NLS-1$
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

	private HTMLElement _listBoxNode;
	private HTMLElement _searchStatus;
	private HTMLElement _searchBoxContainer;
	private HTMLElement _messagesDiv;

	private ListBox _listBox;
	private FilterBox _nameSearchBox;
	private MessageDisplayWidget _messageDisplayWidget;
	private String _previousSearchString;
	private boolean _isDestroyed = false;

	/**
	 * Dwell time in milliseconds handed to the filter box, so onChange fires after typing pauses
	 * rather than on every keystroke.
	 */
	private static final int SEARCH_FILTER_TIMEOUT = 500;
	private boolean _allowMultipleSelection;

	/**
	 * Constructor
	 * @param params
	 */
	public SearchAndSelectComponentsInRepoWidget(ComponentSelectorWidgetParams params){
		super(params);
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#postCreate()
	 */
	@Override
	public void postCreate(){
		// The message widget is created first so a failed search always has a place to show its
		// error.
		_messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(_messageDisplayWidget.domNode, _messagesDiv);

		_initializeListBox();
		_initializeFilterBox();
		// Starting from null means the first filter value always counts as new and triggers a
		// search.
		_previousSearchString = null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.jdojo.dijit._Widget#destroy(boolean)
	 */
	@Override
	public void destroy(boolean preserveDom){
		super.destroy(preserveDom);
		// Set before the child widgets are nulled; _searchEntries checks this flag so a late
		// filter change does not reach the destroyed list box.
		_isDestroyed = true;
		if(this._listBox != null){
			this._listBox.destroy(preserveDom);
			this._listBox = null;
		}
		if(this._nameSearchBox != null){
			this._nameSearchBox.destroy(preserveDom);
			this._nameSearchBox = null;
		}
		if(this._messageDisplayWidget != null){
			this._messageDisplayWidget.destroy(preserveDom);
			this._messageDisplayWidget = null;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.scm.web.ui.internal.process.operationbehavior.AbstractComponentSelectorWidget#getSelectedComponents()
	 */
	@Override
	public ComponentDTO[] getSelectedComponents(){
		// Returns an empty array, never null, when nothing is selected; the selection listener
		// relies on length > 0.
		JSArray<ComponentDTO> componentArray = JSArray.create();
		ListBoxEntry[] selection = _listBox.getSelection();
		if(selection != null){
			for(ListBoxEntry entry : selection){
				componentArray.push((ComponentDTO)entry.value);
			}
		}
		return componentArray.toArray();
	}

	/**
	 * Creates an empty listbox
	 */
	private void _initializeListBox() {
		ListBoxConstructorParameters listParams = new ListBoxConstructorParameters();

		listParams.onChange = new ISelectionChangeCallback() {
			public void invoke(SelectionEvent entry) {
				// Passes only whether something is selected, not which components.
				_selectionChangeHandler.componentSelectionChanged(getSelectedComponents().length > 0);
			}
		};

		listParams.ondblClick = new IDoubleclickCallback() {
			public void invoke(ListBoxEntry entry) {
				// The double-click handler is optional; without one, double-clicking only selects.
				if(_onDblClickHandler != null){
					_onDblClickHandler.closeWithSelection((ComponentDTO)entry.value);
				}
			}
		};

		// Read once, when the list box is built in postCreate; later changes to the field do not
		// affect it.
		listParams.allowMultipleSelections = _allowMultipleSelection;
		listParams.sortOrder = SortOrder.ASCENDING;
		listParams.sortField = "label"; // sort entries by their label
		listParams.iconMap = ProcessUtil.getComponentIconsMap();
		_listBox = new ListBox(listParams);
		dojo.place(_listBox.domNode, _listBoxNode);
	}

	/**
	 * This a input box for accepting text
	 */
	private void _initializeFilterBox(){
		FilterBoxParameters filterBoxParameters = new FilterBoxParameters();
		filterBoxParameters.defaultText = "Start typing to search by component name or prefix.";
		filterBoxParameters.dwellTime = SEARCH_FILTER_TIMEOUT;
		filterBoxParameters.onChange = new IOnChange() {
			public void onChange(String filterValue){
				// A repeated value returns before the status changes, so "Searching..." appears
				// only when a search will run.
				if(_previousSearchString == filterValue){ // bail if there is nothing to do
					return;
				}
				_searchStatus.innerHTML = "Searching...";
				_searchEntries(filterValue);
			}
		};
		_nameSearchBox = new FilterBox(filterBoxParameters);
		dojo.place(_nameSearchBox.domNode, _searchBoxContainer);
	}

	/**
	 * Does a REST call to search for the specified string.
	 * If no string is specified it does nothing, this avoids unnecessary calls.
	 * Ensures that we don't query the server with an identical string as earlier.
	 * @param searchString Text to search for
	 */
	private void _searchEntries(String searchString){
		if(_isDestroyed){
			return;
		}
		if(_previousSearchString == searchString){ // bail because there is nothing to do
			return;
		}
		// Recorded before the request goes out, so retyping the same text while it is pending
		// sends no second request.
		_previousSearchString = searchString;
		_searchStatus.innerHTML = "Searching...";
		// Old results are cleared first so entries from the previous search never mix with the new
		// ones.
		_listBox.removeAllEntries();
		_listBox.showLoading(true);
		_doSearch(searchString);
	}

	/**
	 * Does a REST call to search for your components
	 * @param searchString Text used to search for your components
	 */
	private void _doSearch(String searchString){
		// An empty filter box sends no request and leaves the list empty, with no status text.
		if(_stopSearching()){
			return;
		}

		IServiceResponseCallback<ComponentSearchResultDTO> onSuccess = new IServiceResponseCallback<ComponentSearchResultDTO>(){
			public void invoke(ComponentSearchResultDTO result) {
				_onComponentsFetchSuccess(result);
			}};

		IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new IServiceResponseCallback<TeamRepositoryExceptionData>(){
			public void invoke(TeamRepositoryExceptionData result) {
				_messageDisplayWidget.showTeamRepositoryExceptionMessage(result);
			}};

		ParmsSearchComponents parameters = new ParmsSearchComponents();
		// Partial, case-insensitive match on the component name.
		parameters.componentNameKind = "partial ignorecase"; //$NON-NLS-1$
		parameters.componentName = searchString;

		ScmClient.searchComponents(new ServiceResponseHandler<ComponentSearchResultDTO>(onSuccess, onFailure), parameters);
	}

	/**
	 * Return a valid {@link ListBoxEntry}
	 * @param dto - {@link ComponentDTO}
	 */
	private ListBoxEntry _getListBoxEntry(ComponentDTO dto){
		ListBoxEntry entry = new ListBoxEntry();
		// The label is HTML-escaped for display; the unescaped DTO stays in value and is what
		// getSelectedComponents returns.
		entry.label = Html.escape(ProcessUtil.getComponentLabel(dto));
		entry.id = dto.component.itemId;
		entry.value = dto;
		// The owner's type name is the key into the icon map given to the list box, so it picks
		// the entry's icon.
		entry.type = dto.owner.com_ibm_team_repository_typeName;
		return entry;
	}

	/**
	 * Method that gets called on the success of a component fetch call.
	 * Upon success the listbox displays the entries and updates the status of the search entry.
	 * @param searchResult
	 */
	private void _onComponentsFetchSuccess(ComponentSearchResultDTO searchResult){
		// If the box was cleared while the request was in flight, the response is dropped and no
		// stale results appear.
		if(_stopSearching()){
			return;
		}

		// Counts the entries added, e.g. 3 components give "3 Results" and none gives "0 Results".
		int numberOfEntries = 0;
		if(searchResult != null && searchResult.components != null && searchResult.components.length > 0){
			for(ComponentDTO component : searchResult.components){
				_listBox.addEntry(_getListBoxEntry(component));
				numberOfEntries++;
			}
			_listBox.showLoading(false);
			_updateStatus(numberOfEntries);
		}else{
			_updateStatus(numberOfEntries);
			_listBox.showLoading(false);
		}
	}

	/**
	 * Bail if the user has to cleared the filter box
	 */
	private boolean _stopSearching(){
		boolean stopSearcing = false;
		if(_nameSearchBox.value == null || _nameSearchBox.value == ""){ //$NON-NLS-1$
			stopSearcing = true;
			_listBox.showLoading(false);
			_searchStatus.innerHTML = ""; //$NON-NLS-1$
		}
		return stopSearcing;
	}

	/**
	 * @param numberOfEntries that are displayed
	 */
	private void _updateStatus(int numberOfEntries){
		_searchStatus.innerHTML = JSStrings.substitute("${0} Results", numberOfEntries);
	}

}
