/*
 * Widget that shows a dialog for picking the access context of a project area or work item, and
 * reports the choice through a close callback. postCreate sets the initial checkbox and radio
 * state and opens the dialog. Before that, it builds a FilteredListBox whose search, filter,
 * selection and double-click hooks are this widget's own methods. Searches go to
 * WorkItemClient.getAccessContexts. The first reply also finds the default context and the
 * currently assigned one, and presets the radios from them. The default radio and the custom list
 * share one selected context, _selectedElement, which OK reports and Cancel discards before the
 * widget destroys itself.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLLabelElement;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.AccessContextDTO;
import com.ibm.team.workitem.web.client.internal.ExceptionHelper;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.ui.internal.SecurityContextSelectionMessages;
import com.ibm.team.workitem.web.ui2.internal.widget.FilteredListBox;

public class SecurityContextSelectionDialog extends _Widget implements _Templated {
	// ============== Type definitions =======================
	public interface IOnCloseCallback extends IJSFunction {
		/**
		 * 
		 * @param context
		 *            is null if the user canceled the dialog
		 */
		void invoke(AccessContextDTO context);
	}

	/**
	 * Construction parameters, copied into the widget's public fields by the constructor.
	 */
	public static class SecurityContextSelectionDialogParams extends _WidgetParameters {
		public String projectAreaItemId;
		/**
		 * optional item id of a work item - otherwise this is the initial context
		 * selection dialog.
		 */
		public String workItemItemId;
		
		/**
		 * The current access context id
		 */
		public String currentAccessContext;

		/**
		 * Called when the dialog closes: with the selected context after OK, or with null
		 * otherwise.
		 */
		public IOnCloseCallback onCloseCallback;
	}

	// ======== Template parameters =========================================================
	@InitializeInPrototype
	// @formatter:off
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web",
			"ui/internal/view/editor/templates/SecurityContextSelectionDialog.html");
	// @formatter:on
	protected Class<SecurityContextSelectionMessages> _messages = SecurityContextSelectionMessages.class;
	private Dialog _dialog;
	private HTMLButtonElement _okButton;
	private HTMLInputElement _defaultRadioControl;
	private HTMLInputElement _customRadioControl;
	private HTMLInputElement _filterProjectsCheckbox;
	private HTMLInputElement _filterAccessGroupsCheckbox;
	private HTMLElement _customContainerContainer;
	private HTMLLabelElement _defaultDescriptionLabelControl;
	private FilteredListBox _customList;

	public String _projectAreaItemId;
	public String _workItemItemId;
	public String _currentAccessContext;
	public IOnCloseCallback _onCloseCallback;
	private boolean _destroyed;
	/**
	 * The context that OK will report; the radios, the list and double-clicks all set it through
	 * _updateSelection.
	 */
	private AccessContextDTO _selectedElement;
	/**
	 * The context flagged isDefault in the first search reply; it stays null until that reply
	 * arrives, so choosing the default radio before then selects nothing.
	 */
	private AccessContextDTO _defaultElement;

	/**
	 * List selection saved when switching to the default radio, so that switching back to custom
	 * can restore it; null when nothing is saved.
	 */
	private ListBox.ListBoxEntry[] _lastCustomSelection;
	/**
	 * True until the first non-null search reply, which is the only reply that presets the default
	 * context, the current selection and the radios.
	 */
	private boolean _isFirst;


	/**
	 * Read by the close handler to tell OK apart from Cancel or any other close.
	 */
	private boolean _isOkPressed;

	public SecurityContextSelectionDialog(SecurityContextSelectionDialogParams params) {
		super(params);
		_projectAreaItemId = params.projectAreaItemId;
		_workItemItemId = params.workItemItemId;
		_currentAccessContext = params.currentAccessContext;
		_onCloseCallback = params.onCloseCallback;
		_lastCustomSelection = null;
		_isFirst = true;
		_isOkPressed = false;
	}

	protected boolean _isDestroyed() {
		return _destroyed;
	}

	/**
	 * The list hooks are bound by method name, so those method names must stay in step with the
	 * strings used here.
	 */
	public void postCreate() {
		// initialize the view
		_filterAccessGroupsCheckbox.checked = true;
		_filterProjectsCheckbox.checked = true;
		_defaultRadioControl.checked = true;
		_customRadioControl.checked = false;

		// create custom list
		FilteredListBox.FilteredListBoxParams params = new FilteredListBox.FilteredListBoxParams();

		params.filterLabel = "Enter a name:";
		params.listLabel = "Select an access context:";
		params.doubleclickCallback = (ListBox.IDoubleclickCallback) Functions.getFunction(this, "_onElementChosen");
		params.selectionChangedCallback = (FilteredListBox.ISelectionChangedCallback) Functions.getFunction(this,
				"_onElementSelected");
		params.searchResultProvider = (FilteredListBox.ISearchResultProvider) Functions.getFunction(this,
				"_performSearch");
		params.allowMultipleSelection = false;
		params.listFilter = (FilteredListBox.IFilter) Functions.getFunction(this, "_checkFilters");

		_customList = new FilteredListBox(params);
		this._customContainerContainer.appendChild(_customList.domNode);

		// The dialog is opened last, after the list has been added to the content node.
		this._openDialog();
	}

	// ================ Event Handling ==================================================================
	protected void _onElementChosen(ListBox.ListBoxEntry entry) {
		// A double-click selects the entry and closes the dialog as if OK were pressed, whichever
		// radio is checked.
		this._updateSelection((AccessContextDTO) (entry.value));

		this._onOkClicked(null);
	}

	protected void _onElementSelected(ListBox.ListBoxEntry[] selection) {

		// Picking from the list while the default radio is on switches to custom. The saved
		// selection is dropped first, so _setRadio does not restore an older one over the click.
		// Example: with default on, the user clicks entry B; the radios flip, then the
		// single-entry branch below makes B the selection.
		if (selection.length > 0 && !_customRadioControl.checked) {
			// if there was a selection and we had the default radio clicked 
			//  then we can ditch the last selection (no need to remember it)
			_lastCustomSelection = null;
			this._setRadio(false);
		}
		if (_customRadioControl.checked) {
			if (selection.length == 1) {
				// a single element can only be selected
				this._updateSelection((AccessContextDTO) (selection[0].value));

			} else {
				// Zero entries, or more than one, leave nothing to report.
				this._updateSelection(null);
			}
		}
	}

	private void _updateSelection(AccessContextDTO arg) {
		_selectedElement = arg;
		// The OK button's disabled value follows whether a context is selected; a null selection
		// sets it to "disabled".
		this._okButton.disabled = arg != null ? "" : "disabled";
	}

	protected void _onOkClicked(MouseEvent e) {
		// Set before closing because the close handler reads it to decide what to report.
		_isOkPressed = true;
		_dialog.close(null);
	}

	protected void _onCancelClicked(MouseEvent e) {
		_isOkPressed = false;
		_dialog.close(null);
	}

	protected void _onProjectFilterClicked(MouseEvent e) {
		// just perform a filter
		_customList.refresh(false);
		e.stopPropagation();
	}

	protected void _onAccessGroupsFilterClicked(MouseEvent e) {
		// just perform a filter
		_customList.refresh(false);
		e.stopPropagation();
	}

	protected void _onDefaultRadioClicked(MouseEvent e) {
		_setRadio(true);
		e.stopPropagation();
	}

	protected void _onCustomRadioClicked(MouseEvent e) {
		_setRadio(false);
		e.stopPropagation();
	}

	/**
	 * Keeps the two radios mutually exclusive and moves the shared selection between them.
	 */
	private void _setRadio(boolean toDefault) {
		_defaultRadioControl.checked = toDefault;
		_customRadioControl.checked = !toDefault;

		if (toDefault) {
			// remove the current selection
			_lastCustomSelection = _customList.getSelection();
			_customList.getListBox().removeAllSelections();
			// select the default value
			this._updateSelection(_defaultElement);

		} else {
			// With nothing saved, the custom branch changes only the radios and leaves
			// _selectedElement as it was, for example still the default context.
			if (_lastCustomSelection != null) {
				// restore the last selection
				_customList.getListBox().removeAllSelections();
				_customList.getListBox().setSelection(_lastCustomSelection, true);

				if (_lastCustomSelection.length == 1) {
					this._updateSelection((AccessContextDTO) (_lastCustomSelection[0].value));
				} else {
					this._updateSelection(null);
				}

				// Cleared so that a saved selection is restored at most once.
				_lastCustomSelection = null;
			}
		}
	}

	public void _setFocus() {
		_customList.setFocus();
	}

	/**
	 * Search hook for the list: asks the server for up to 100 contexts whose names match the
	 * query, scoped to the project area and, when one is given, the work item.
	 */
	protected void _performSearch(String queryString, FilteredListBox.ISearchResultCallback searchResultCallback) {
		// talk to the server and read out the matching access contexts
		final ServiceResponseHandler.IServiceResponseCallback<AccessContextDTO[]> onSuccess = (ServiceResponseHandler.IServiceResponseCallback<AccessContextDTO[]>) Functions
				.getFunction(this, "_onAccessContextsFetched", searchResultCallback);

		// A failed request is logged, and the list receives no entries together with the server's
		// message.
		final ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = 
		  new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				ExceptionHelper.logTRException("Problems fetching access contexts", data);
				searchResultCallback.invoke(null, null, data.message);
			}
		};

		// On success, _onAccessContextsFetched receives the bound searchResultCallback ahead of
		// the server result.
		ServiceResponseHandler<AccessContextDTO[]> handler = new ServiceResponseHandler<AccessContextDTO[]>(onSuccess,
				onFailure);
		final WorkItemClient.ParamsGetAccessContexts params = new WorkItemClient.ParamsGetAccessContexts();

		params.projectAreaItemId = _projectAreaItemId;
		if (_workItemItemId != null) {
			params.workItemItemId = _workItemItemId;
		}
		params.nameFilter = queryString;
		params.maxResults = 100;
		WorkItemClient.getAccessContexts(handler, params);
	}

	protected void _onAccessContextsFetched(FilteredListBox.ISearchResultCallback searchResultCallback,
			AccessContextDTO[] result) {
		// convert the access contexts to list entries
		AccessContextDTO newSelection = null;

		// Only the first reply presets state. If several entries match the current context id, the
		// last one wins; when none matches, the default radio is chosen. Example: for a reply [A
		// isDefault, B matching the current context], A becomes the default, B becomes the
		// selection, and the custom radio is checked.
		if (_isFirst && result != null) {
			AccessContextDTO customSelected = null; // we assume the default selection if we have no other
			for (AccessContextDTO accessContextDTO : result) {
				if (accessContextDTO.isDefault) {
					_defaultElement = accessContextDTO;
				} else if (accessContextDTO.contextId == _currentAccessContext) {
					newSelection = accessContextDTO;
					customSelected = accessContextDTO;
				}
			}
			// preset the current access context
			_setRadio(customSelected == null);
			_isFirst = false;
			
			// The default label is replaced only when the default context is not the project area
			// itself.
			if (_projectAreaItemId != null) {
				if (_defaultElement != null) {
					if (_defaultElement.contextId != _projectAreaItemId) {
						_defaultDescriptionLabelControl.innerHTML = "Access restriction as defined by category";
					}
				}
			}
		}

		ListBox.ListBoxEntry selectedEntry = null;

		JSArray<ListBox.ListBoxEntry> entries = new JSArray<ListBox.ListBoxEntry>();
		if (result != null) {
			for (AccessContextDTO accessContextDTO : result) {
				// get rid of the default caption:
				
				if (!accessContextDTO.isDefault
				    && !accessContextDTO.isArchived) {
					// Default and archived contexts are left out of the list; the default is
					// reached through its radio instead.
					ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
	
					entry.id = accessContextDTO.contextId;
					entry.label = accessContextDTO.name;
					entry.value = accessContextDTO;
	
					entries.push(entry);
					// newSelection is set only on the first reply, so later searches return no
					// preselected entry.
					if (accessContextDTO == newSelection) {
						selectedEntry = entry;
					}
				}
			}
		}
		// The third argument is null here, whereas the failure path passes the server's message in
		// that position.
		searchResultCallback.invoke((ListBox.ListBoxEntry[]) entries.toArray(), selectedEntry, null);
	}

	/**
	 * List filter hook: process areas show only while the projects checkbox is checked, access
	 * groups only while the access groups checkbox is checked, and any other type always shows.
	 */
	protected boolean _checkFilters(ListBox.ListBoxEntry entry) {
		String type = ((AccessContextDTO) entry.value).type;
		if (type == "processarea") {
			return _filterProjectsCheckbox.checked;
		} else if (type == "accessgroup") {
			return _filterAccessGroupsCheckbox.checked;
		} else {
			// by default assume we show every value
			return true;
		}
	}

	// =====================================================================================

	@Override
	public void destroy(boolean preserveDom) {
		super.destroy(preserveDom);
		// Besides marking the widget destroyed, this destroys the list created in postCreate and
		// drops the reference to it.
		_destroyed = true;

		if (_customList != null) {
			_customList.destroy(preserveDom);
			_customList = null;
		}
	}

	/**
	 * Builds the dialog around this widget's DOM node; its onClose hook returns true and routes
	 * the close to _handleEventDialogClosed.
	 */
	private void _openDialog() {
		Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();

		dialogParams.primaryTitle = "Access Context Selection";
		dialogParams.contentNode = this.domNode;
		dialogParams.width = "32em";

		dialogParams.onClose = new StyledBox.IStyledBoxCallback() {

			public boolean invoke() {
				SecurityContextSelectionDialog.this._handleEventDialogClosed();
				return true;
			}
		};


		_dialog = new Dialog(dialogParams);
	}


	/**
	 * Reports the result and then tears the widget down, so the dialog cannot be reopened; the
	 * callback runs before destroy, while the widget state is still intact.
	 */
	private void _handleEventDialogClosed() {
		if(_onCloseCallback != null){
			if(_isOkPressed){
				_onCloseCallback.invoke(this._selectedElement);
			}
			else {
				// when the user presses cancel or escape
				_onCloseCallback.invoke(null);
			}
		}
		_dialog = null;
		destroy(false);
	}

}
