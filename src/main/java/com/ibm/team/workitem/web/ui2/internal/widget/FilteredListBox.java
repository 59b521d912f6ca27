package com.ibm.team.workitem.web.ui2.internal.widget;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.ListBox.IDoubleclickCallback;
import com.ibm.jdojo.jazz.ui.ListBox.ISelectionChangeCallback;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxConstructorParameters;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxEntry;
import com.ibm.jdojo.jazz.ui.ListBox.SelectionEvent;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.workitem.web.ui.internal.ItemPickerMessages;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * A widget that wraps the jazz ListBox and adds a query entry area that will filter the items in the list below. The
 * input of the query triggers a search call that is up to the user to determine.
 * 
 * @category UI Widgets 
 */
public class FilteredListBox extends _Widget implements _Templated {
		
	@InitializeInPrototype
	public String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui2/internal/widget/templates/FilteredListBox.html"); //$NON-NLS-1$
	public Class<ItemPickerMessages> _messages = ItemPickerMessages.class;
	
	protected String _filterLabelText;
	protected String _listLabelText;

	private HTMLInputElement _queryInput;
	private HTMLElement _results;
	
	/** private constants */
	private int DELAY = 750;
	
	/** private fields */
	private int _intervalID; /* holders to handle the switching search timers */
	private ListBox _list;
	
	/**
	 * Connect handles made in connectEvents. destroy releases each of them.
	 */
	private WindowContext.IDestroyableHandle[] _handlers;
	/**
	 * Set by destroy. The search timer and the provider callback check it so that a late answer
	 * does not touch a destroyed widget.
	 */
	private boolean _isDestroyed= false;
	private HTMLElement _status;
	private boolean _allowMultipleSelection;
	/**
	 * The selection captured just before the list is cleared. _searchPerformed uses it to reselect
	 * entries with the same id.
	 */
	private ListBox.ListBoxEntry[] _previousSelection;
	private IFilter _listFilter;
	
	public interface IFilter extends IJSFunction {
		boolean isInList(ListBoxEntry entry);
	}
	
	/** a callback type used by the search provider method, to call back when all entries are found */
	public interface ISearchResultCallback extends IJSFunction { 
		/**
		 * This function is used as a callback in the {@link ISearchResultProvider} signature method to dump the entries to the listbox
		 */
		void invoke(ListBoxEntry[] matchedItems, ListBoxEntry newSelection, String message);
	}
	
	/** a method that a searchResultProvider should call to gather the list of search items */
	public interface ISearchResultProvider extends IJSFunction {
		/**
		 * This function is called as a part of the search process
		 */
		void search (String query,ISearchResultCallback method);
	}

	/** a callback that is invoked when the selection changes in this list */
	public interface ISelectionChangedCallback extends IJSFunction {
		void selectionChanged(ListBoxEntry[] newSelection);
	}
	
	/** an callback that is invoked when dbl clicked on a item in this list */
	public ListBox.IDoubleclickCallback _doubleclickCallback;
	public ISelectionChangedCallback _selectionChangedCallback;
	public ISearchResultProvider _searchResultProvider;
	/**
	 * The last provider result before list filtering. refresh(false) filters it again without
	 * calling the provider.
	 */
	private ListBoxEntry[] _allUnfiteredEntries;
	private JSMap<String> _iconMap;
	
	/** The filtered listbox constructor parameter list */
	public static class FilteredListBoxParams extends _WidgetParameters {
		/** The text label to use for the filter input */
		public String filterLabel; 
		/** The text label to use for the listbox table */
		public String listLabel; 
		/** A optional doubleclick callback */
		public IDoubleclickCallback doubleclickCallback;
		/** A optional selection changed callback */
		public ISelectionChangedCallback selectionChangedCallback;
		/** The under searchResultProvider Callback that initiates the filter process */
		public ISearchResultProvider searchResultProvider;
		/** a flag indicating if multiple entries should be selected */
		public boolean allowMultipleSelection;
		/** A optional filter function to call when scrubbing through the search results */
		public IFilter listFilter; 
		/** A optional icon map */
		public JSMap<String> iconMap;
	}
	
	
	/**
	 * @param params the constructor parameters
	 */
	public FilteredListBox(FilteredListBoxParams params) {		
		super(params);		
		
		this._doubleclickCallback = params.doubleclickCallback;
		// selectionChangedCallback and searchResultProvider are called without null checks, so
		// both must be supplied.
		this._selectionChangedCallback = params.selectionChangedCallback;
		this._searchResultProvider = params.searchResultProvider;
		this._handlers = (WindowContext.IDestroyableHandle[]) JSArrays.create();
		this._filterLabelText = params.filterLabel;
		this._listLabelText = params.listLabel;
		this._allowMultipleSelection = params.allowMultipleSelection;
		this._listFilter = params.listFilter;
		// Falls back to an empty map so the list box always receives an icon map.
		this._iconMap = params.iconMap != null ? params.iconMap : new JSMap<String>();
	}
	
	
	@Override
	public void postCreate() {
		super.postCreate();
		ListBoxConstructorParameters params = new ListBoxConstructorParameters();
		params.ondblClick = _doubleclickCallback;
		// Forwards the list's whole current selection, not just the changed entry.
		params.onChange = new ISelectionChangeCallback() {
			public void invoke(SelectionEvent entry) {
				_selectionChangedCallback.selectionChanged(entry.widget.getSelection());
			}
		};
		params.allowMultipleSelections = _allowMultipleSelection;
		params.iconMap = this._iconMap;
		
		
		// Built after super.postCreate so that the template's _results node already exists to host
		// it.
		this._list = new ListBoxWithSprites(params);
		this._results.appendChild(_list.domNode);
		
		// the list box prevents the tabstops from working right, this will fix that
		this._results.setAttribute("tabIndex", "1"); //$NON-NLS-1$ //$NON-NLS-2$
			
		//
		// lastly connect events
		//
		connectEvents();
		// Fills the list once at startup using the current query text.
		_searchEntries();
	}
	
	public void setFocus() {
		this._queryInput.focus();
	}
	
	/**
	 * @return the listbox in this filtered listbox -- can be used to change the selection or add entries directly without issuing a requery/refresh
	 */
	public ListBox getListBox() {
		return this._list;
	}
	public ListBox.ListBoxEntry[] getSelection() {
		return this._list.getSelection();
	}
	
	/**
	 * true asks the provider again with the current query. false reuses the last result and only
	 * reapplies the list filter and the previous selection.
	 */
	public void refresh(boolean searchAgain) {
		if (searchAgain) {
			_searchEntries();
		} else {
			this._previousSelection = this._list.getSelection();
			this._list.removeAllEntries();
			this._searchPerformed(this._allUnfiteredEntries,null,null);
		}
	}
	
	/** Connect the event handlers */
	private void connectEvents() {
		// type-as-you-search query area
		WindowContext.DestroyableConnectHandle keyUpEvent = new WindowContext.DestroyableConnectHandle();
		// Each key release restarts the search timer. stopPropagation keeps the key from reaching
		// enclosing handlers.
		keyUpEvent.connectHandle = dojo.connect(this._queryInput, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
			public void handle(KeyboardEvent e) {				
				_search(e);
				e.stopPropagation();
			}
		});
		JSArrays.push(this._handlers, keyUpEvent);
	}
		
	private void _search(KeyboardEvent kEvent) {
	    if ( kEvent != null) {
	       if (0 == 38) {
	        return;
	       }
	       if (0 == 40) {
	         _results.focus();
	         return;
	       }
	    }
		// clear existing timer, if any user is typing a term
		if (this._intervalID > 0) {
			BrowserEnvironment.window.clearTimeout(this._intervalID);
		}
		this._intervalID= BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {
			public void run() {
				_searchEntries();
			}
		}, this.DELAY);
	}
	
	/**
	 * Clears the list and asks the search result provider for entries matching the query input.
	 */
	private void _searchEntries() {
		// A debounce timer may still fire after destroy.
		if (this._isDestroyed == true)
			return;
		this._status.innerHTML = "Searching..."; //$NON-NLS-1$
		// Remember the selection before clearing so it can be restored when results arrive.
		this._previousSelection = this._list.getSelection();
		this._list.removeAllEntries();
		// Listeners see an empty selection while the search is pending.
		this._selectionChangedCallback.selectionChanged(new ListBoxEntry[] {});
		this._list.showLoading(true);
		String filter = this._queryInput.value;
		// The loading indicator is turned off only in _searchPerformed, so the provider must call
		// back once for every search.
		this._searchResultProvider.search(filter, (ISearchResultCallback) Functions.getFunction(this, "_searchPerformed")); //$NON-NLS-1$
	}

	/**
	 * Invoked when the search term is unique and we have a new set
	 * of items that were found.
	 * @param items the found entries, may be null
	 */
	protected void _searchPerformed(ListBoxEntry[] items, ListBoxEntry selectedEntry, String message) {
		// Provider answers may arrive after the widget is destroyed.
		if (this._isDestroyed == true)
			return;
		// Also stores the raw items in _allUnfiteredEntries before filtering.
		items = _getFilteredItems(items);
		
		// Null items leave the list empty and the selection unchanged. The status then reads "No
		// Results Found" unless a message is given.
		if(items != null) {
			this._list.addEntries(items);

			ListBoxEntry[] newSelection = new ListBoxEntry[] {};
			// An explicit selectedEntry wins. Otherwise previous entries are matched to new items
			// by id, in previous-selection order. Example: previous [a, c] and new items [a, b]
			// give the selection [a].
			if (selectedEntry != null) {
				JSArrays.push(newSelection, selectedEntry);
			} else if (this._previousSelection != null && this._previousSelection.length > 0) {
				for (int i=0; i< this._previousSelection.length; i++) {
					for (int j=0; j< items.length; j++) {
						if (this._previousSelection[i].id == items[j].id) {
							JSArrays.push(newSelection, items[j]);
						}
					}
				}
			}
			this._list.setSelection(newSelection, true);
			// Listeners always get the restored selection, even when it is empty.
			this._selectionChangedCallback.selectionChanged(newSelection);
		}
		
		this._list.showLoading(false);
		// A provider message replaces the result count.
		if (message != null){
			this._status.innerHTML = message;
		}else {
			_updateStatus((items != null) ? items.length : 0);
		}
	}

	private ListBoxEntry[] _getFilteredItems(ListBoxEntry[] items) {
		// Stored before filtering so that refresh(false) can filter again.
		this._allUnfiteredEntries = items; // keep the original so a callback doesn't have to be called again.
		if (items != null && this._listFilter != null) {
			// apply the filter to the list items by calling back to the filter.  The users filter should return true if the 
			// item should be displayed.
			JSArray<ListBoxEntry> remainingItems = JSArray.create();
			for (int i=0; i<items.length; i++) {
				ListBoxEntry entry = items[i];
				if (this._listFilter.isInList(entry)) {
					remainingItems.push(entry);
				}
			}
			items = (ListBoxEntry[]) remainingItems.toArray();
		}
		return items;
	}

	private void _updateStatus(int numberOfEntries) {
		// For example, 3 entries shows "3 Results", and 0 shows "No Results Found".
		if (numberOfEntries != 0)
			this._status.innerHTML = JSStrings.substitute("${0} Results", numberOfEntries); //$NON-NLS-1$
		else
			this._status.innerHTML = "No Results Found"; //$NON-NLS-1$
	}
	
	/** 
	 * Selects the first entry in the search results
	 */
	private void selectFirst() {
		ListBoxEntry[] allEntries = this._list.getAllEntries();
		if (allEntries.length > 0)
			this._list.setSelection(new ListBoxEntry[] { allEntries[0] }, true);
	}
	
	/** destroy this widget when done */
	public void destroy(boolean preserveDom) {
		// clear any queries, just in case this is gone by the time the server returns
		this._isDestroyed= true;
		// destroy the listbox first
		if (this._list != null) {
			// Nulled after destroying. The _isDestroyed flag set above stops pending timer or
			// provider callbacks from reaching the list.
			this._list.destroy(preserveDom);
			this._list = null;
		}
		// destroy any handlers
		for (int i = 0; i < this._handlers.length; i++) { 
			this._handlers[i].destroy(preserveDom);
		}
		super.destroy(preserveDom);
	}
}
