/*
 * Shows a modal dialog in which the user picks an access context, either the default one or a
 * custom one from a filterable list. postCreate sets up the template controls and builds a
 * FilteredListBox whose search, filter, selection and double-click hooks call back into this
 * widget, then opens the Dialog. Searches go through WorkItemClient.getAccessContexts, and the
 * first non-null result decides which radio starts checked and which entry is preselected.
 * _selectedElement tracks the current choice and enables or disables the OK button. On close, the
 * callback gets the selection only if OK was pressed, otherwise null, and the widget then destroys
 * itself.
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

public class SecurityContextSelectionDialog extends _Widget implements _Templated
{

    /**
     * Called from _handleEventDialogClosed with the chosen context, or with null when the dialog
     * closed without OK.
     */
    public interface IOnCloseCallback extends IJSFunction {
        void invoke(AccessContextDTO res);
    }

    
	/**
	 * The constructor copies these into public fields. projectAreaItemId scopes the search, and
	 * currentAccessContext is the contextId compared against results to preselect a custom entry.
	 */
	public static class SecurityContextSelectionDialogParams extends _Widget._WidgetParameters {
		public String projectAreaItemId;
		public String workItemItemId; // may be null
		public String currentAccessContext;
		public IOnCloseCallback onCloseCallback;
	}
	
	/**
	 * Location of the HTML template that the _Templated mixin builds this widget from.
	 */
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web","ui/internal/view/editor/templates/SecurityContextSelectionDialog.html");
	
	protected Class<SecurityContextSelectionMessages> _messages = SecurityContextSelectionMessages.class;
		
	private Dialog _dialog;
	
	// **************************************************************
	// References to controls within the template
	// **************************************************************
	private HTMLButtonElement _okButton;
	/**
	 * Like _okButton, these are filled from the template's attach points before postCreate runs.
	 */
	private HTMLInputElement _defaultRadioControl;
	private HTMLInputElement _customRadioControl;
	private HTMLInputElement _filterProjectsCheckbox;
	private HTMLInputElement _filterAccessGroupsCheckbox;
	private HTMLElement _customContainerContainer;
	private HTMLLabelElement _defaultDescriptionLabelControl;
		
	// **************************************************************
	// Other members
	// **************************************************************
	private FilteredListBox _customList;
	
	public String _projectAreaItemId;
	public String _workItemItemId;
	public String _currentAccessContext;
	public IOnCloseCallback _onCloseCallback;
	
	/**
	 * Set by destroy and read through _isDestroyed.
	 */
	private boolean _destroyed;
	
	/**
	 * The context handed to the close callback on OK; null keeps the OK button disabled.
	 */
	private AccessContextDTO _selectedElement;
	/**
	 * The result flagged isDefault in the first fetch; selecting the default radio makes it the
	 * selection.
	 */
	private AccessContextDTO _defaultElement;

	/**
	 * List selection saved when switching to the default radio and restored on switching back;
	 * reset to null once restored or overridden.
	 */
	private ListBox.ListBoxEntry[] _lastCustomSelection;
	/**
	 * True until the first non-null search result has set up the radios and the default element.
	 */
	private boolean _isFirst;

	/**
	 * Lets the close handler tell OK apart from cancel or any other close of the dialog.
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
    
    // *******************************************
    //
    // Initialization
    //
    // *******************************************
    
    @Override
    public void postCreate() 
    {
    	// Both type filters start on, so _checkFilters initially lets every entry through.
    	_filterAccessGroupsCheckbox.checked = true;
    	_filterProjectsCheckbox.checked = true;

    	
    	// Starting state only; the first fetch switches to custom when the current context is
    	// found.
    	_defaultRadioControl.checked = true;
    	_customRadioControl.checked = false;
    	
    	// Each hook is bound with Functions.getFunction so it runs with this widget as its
    	// receiver.
    	FilteredListBox.FilteredListBoxParams params = new FilteredListBox.FilteredListBoxParams();
    	params.filterLabel = "Enter a name:";
    	
    	params.listLabel = "Select an access context:";
    	params.doubleclickCallback = (ListBox.IDoubleclickCallback)Functions.getFunction(this, "_onElementChosen");
    	params.selectionChangedCallback = (FilteredListBox.ISelectionChangedCallback)Functions.getFunction(this, "_onElementSelected");
    	params.searchResultProvider = (FilteredListBox.ISearchResultProvider)Functions.getFunction(this, "_performSearch");
    	// Single selection matches _onElementSelected, which only accepts a selection of exactly
    	// one entry.
    	params.allowMultipleSelection = false;
    	params.listFilter = (FilteredListBox.IFilter)Functions.getFunction(this, "_checkFilters");
    	
    	_customList = new FilteredListBox(params);
    	_customContainerContainer.appendChild(_customList.domNode);
    	
    	// Opened last, after the list is in domNode, because the dialog takes domNode as its
    	// content.
    	_openDialog();
    }

    /**
     * A double-click selects the entry and closes the dialog as if OK had been clicked.
     */
    protected void _onElementChosen(ListBox.ListBoxEntry entry) {
    	this._updateSelection((AccessContextDTO)entry.value);
    	this._onOkClicked(null);
    }
    
    /**
     * Picking a list entry while the default radio is checked switches to custom first.
     * _lastCustomSelection is cleared beforehand so _setRadio does not overwrite the user's new
     * pick with an older saved one. With custom checked, exactly one entry becomes the selection;
     * anything else clears it and disables OK.
     */
    protected void _onElementSelected(ListBox.ListBoxEntry[] selection) {
    	if (selection.length>0 && !_customRadioControl.checked) {
    		_lastCustomSelection = null;
    		_setRadio(false);
    	}
    	if (_customRadioControl.checked) {
    		if (selection.length==1) {
        		_updateSelection((AccessContextDTO)(selection[0].value));
    		} else {
    			_updateSelection(null);
    		}
    	}
    	
    }
    
    private void _updateSelection(AccessContextDTO context) {
    	_selectedElement = context;
		// An empty string for disabled enables the button; "disabled" disables it.
		this._okButton.disabled = context != null ? "" : "disabled";
    }
    
    
    // *******************************************
    //
    // Buttons
    //
    // *******************************************
    
    protected void _onOkClicked(MouseEvent e) {
    	// Must be set before close, because the close handler reads it to decide what to pass to
    	// the callback.
    	_isOkPressed = true;
    	_dialog.close(null);
    }

    protected void _onCancelClicked(MouseEvent e) {
    	_isOkPressed = false;
    	_dialog.close(null);

    }

    /**
     * Refreshes the list so it reflects the new checkbox state that _checkFilters reads;
     * propagation is stopped so the click is handled only here.
     */
    protected void _onProjectFilterClicked(MouseEvent e) {
    	_customList.refresh(false);
    	e.stopPropagation();
    }

    protected void _onAccessGroupsFilterClicked(MouseEvent e) {
    	_customList.refresh(false);
    	e.stopPropagation();
    }


    protected void _onDefaultRadioClicked(MouseEvent e) {
    	this._setRadio(true);
    	e.stopPropagation();
    }


    protected void _onCustomRadioClicked(MouseEvent e) {
    	this._setRadio(false);
    	e.stopPropagation();
    }
    
    
    /**
     * Keeps the two radios mutually exclusive and the selection in step with them. Going to
     * default saves and clears the list selection and selects _defaultElement. Going to custom
     * restores a saved selection: one saved entry becomes the selection, while any other count
     * clears it. With nothing saved, the current selection is left unchanged.
     */
    private void _setRadio(boolean toDefault) {
    	
    	this._defaultRadioControl.checked = toDefault;
    	this._customRadioControl.checked = !toDefault;

    	if (toDefault) {
    		_lastCustomSelection = _customList.getSelection();
			this._customList.getListBox().removeAllSelections();
	    	this._updateSelection(_defaultElement);	
    	} else {
    		if (_lastCustomSelection!=null) {
    			this._customList.getListBox().removeAllSelections();
    			this._customList.getListBox().setSelection(_lastCustomSelection,true);
    			if (_lastCustomSelection.length==1) {
    				this._updateSelection((AccessContextDTO)_lastCustomSelection[0].value);
    			} else {
    				this._updateSelection(null);
    			}
    			
    			_lastCustomSelection = null;
    		}
			
    	}
    }
        
    
    /**
     * Moves keyboard focus into the custom list box.
     */
    public void _setFocus() {
    	_customList.setFocus();
    }

    
    
    // *******************************************
    //
    // Search
    //
    // *******************************************
    
    protected void _performSearch(String queryString, final FilteredListBox.ISearchResultCallback searchResultCallback) {
    	// The bound success handler receives searchResultCallback as its first argument, ahead of
    	// the fetched array.
    	ServiceResponseHandler.IServiceResponseCallback<AccessContextDTO[]> onSuccess = (ServiceResponseHandler.IServiceResponseCallback<AccessContextDTO[]>)Functions.getFunction(this, "_onAccessContextsFetched", new Object[] { searchResultCallback });
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData data) {
				ExceptionHelper.logTRException("Problems fetching access contexts", data);
				// On failure the list gets no entries, no selection and the server's message.
				searchResultCallback.invoke(null,null,data.message);
			}
		};

		ServiceResponseHandler<AccessContextDTO[]> handler = new ServiceResponseHandler<AccessContextDTO[]>(onSuccess, onFailure);
		WorkItemClient.ParamsGetAccessContexts params = new WorkItemClient.ParamsGetAccessContexts();
		params.projectAreaItemId = _projectAreaItemId;
		// The work item id is only passed when one was given; without it the request is scoped to
		// the project area alone.
		if (_workItemItemId != null) {
			params.workItemItemId = _workItemItemId;
		}
		params.nameFilter = queryString;
		// At most 100 contexts are requested per search.
		params.maxResults = 100;
		WorkItemClient.getAccessContexts(handler, params);

    }
	
        
    /**
     * Turns fetched contexts into list entries and hands them to the list. The first non-null
     * result also sets up the radios and the default element; later results only refill the list.
     */
    protected void _onAccessContextsFetched(FilteredListBox.ISearchResultCallback searchResultCallback, AccessContextDTO[] result) {
    	
    	AccessContextDTO newSelection = null;
    	
    	// Finds the default context and the non-default one whose contextId matches the current
    	// access context.
    	if (_isFirst && result!=null) {
    		
    		AccessContextDTO customSelected = null;
    		for (AccessContextDTO accessContextDTO : result) {
				if (accessContextDTO.isDefault) {
    				_defaultElement = accessContextDTO;
    			} else if (accessContextDTO.contextId == _currentAccessContext) {
    				newSelection = accessContextDTO;
    				customSelected = accessContextDTO;
    			}
			}
    		
    		// Custom is checked only when the current context matched a non-default result;
    		// otherwise default is checked and selected.
    		this._setRadio(customSelected==null);

    		
    		_isFirst = false;
    		
    		// When the default context is not the project area itself, its description label is
    		// replaced.
    		if (_projectAreaItemId != null && (_defaultElement != null && _defaultElement.contextId!=_projectAreaItemId)) {
    			_defaultDescriptionLabelControl.innerHTML = "Access restriction as defined by category"; 
    		}

    		
    	}
    	    	
    	ListBox.ListBoxEntry selectedEntry = null;

    	// Add all returned entries except the default and archived ones
    	
    	JSArray<ListBox.ListBoxEntry> entries = new JSArray<ListBox.ListBoxEntry>();
    	if (result!=null) {
    		
    		for (AccessContextDTO accessContextDTO : result) {
    			
    			// The default is offered through its radio rather than the list, and archived
    			// contexts are never listed.
    			if (accessContextDTO.isDefault || accessContextDTO.isArchived) continue;
    			
    			ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
    			entry.id = accessContextDTO.contextId;
    			entry.label = accessContextDTO.name;
    			entry.value = accessContextDTO;
    			
    			entries.push(entry);
    			
    			// newSelection is only set on the first fetch, so later searches pass no
    			// preselected entry.
    			if (accessContextDTO==newSelection) {
    				selectedEntry = entry;
    			}
    		}
    	}
    	
    	// The entries, the entry to preselect (or null) and no error message are handed back to
    	// the list.
    	searchResultCallback.invoke((ListBox.ListBoxEntry[])entries.toArray(), selectedEntry, null);

    	
    }    

    /**
     * Process areas are kept only while the projects checkbox is checked, and access groups only
     * while the access-groups checkbox is checked. Entries of any other type always pass.
     */
    protected boolean _checkFilters(ListBox.ListBoxEntry entry) {
    	
    	String type = ((AccessContextDTO)entry.value).type;
    	
    	if (type=="processarea") return _filterProjectsCheckbox.checked;
    	if (type=="accessgroup") return _filterAccessGroupsCheckbox.checked;
    	
    	return true;
    }
    
    // *******************************************
    //
    // Helper for creating the dialog box itself
    //
    // *******************************************

	 @Override
	 public void destroy(boolean preserveDom) 
    {
        // The list widget is destroyed separately and then nulled, so a second destroy call skips
        // it.
        super.destroy(preserveDom);
        _destroyed = true;
        if (_customList!=null) {
        	_customList.destroy(preserveDom);
        	_customList = null;
        }
    }
	 
    private void _openDialog()
    {

        Dialog.DialogParameters dialogParams = new Dialog.DialogParameters();
        dialogParams.primaryTitle = "Access Context Selection";
        dialogParams.contentNode = this.domNode;
        dialogParams.width="32em";
        // Closing the dialog by any means leads to _handleEventDialogClosed.
        dialogParams.onClose =new StyledBox.IStyledBoxCallback() {

			@Override
            public boolean invoke() 
			{
				SecurityContextSelectionDialog.this._handleEventDialogClosed();
				return true;
            }};
        _dialog = new Dialog(dialogParams);
    }

	/**
	 * Invokes the callback once: with the selection after OK, and with null otherwise. It then
	 * drops the dialog and destroys this widget along with its DOM.
	 */
	private void _handleEventDialogClosed() {
		if (_onCloseCallback!=null && _isOkPressed) {
			_onCloseCallback.invoke(_selectedElement);	
		} else if (_onCloseCallback!=null) {
			_onCloseCallback.invoke(null);
		}
		_dialog = null;
		destroy(false);

	}

}
