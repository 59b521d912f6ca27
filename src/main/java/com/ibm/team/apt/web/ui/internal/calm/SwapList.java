package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.ListBox.ListBoxEntry;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.widgets.AbstractFormWidget;
import com.ibm.team.rtc.foundation.web.ui.widgets.CheckBox;

/**
 * SwapList is a multi-select list box, showing "selected" and "unselected" items,
 * optionally with mouse-operated buttons to toggle items from one list to the other.
 * {@link SwapListDialog} wraps it in a dialog.
 *
 */
public class SwapList extends _Widget implements _Templated {
    
    /**
     * Both titles are written into innerHTML in configureUI, so they are taken as markup, not
     * plain text.
     */
    private String unselectedListTitleText = "";
    private String selectedListTitleText = "";
    
    private String listBoxWidth = "250px";
    
    private String listBoxHeight = "250px";
    /**
     * Name of the field of the entries that is used for sorting.
     *   
     */
    private String sortField = "label";
    /**
     * This client-defined param indicates which icons should be displayed next to ListBoxEntrys - if any.
     *  This map correlates each ListBoxEntry's data property to a CSS class that determines a background-image.
     */
    private JSMap<String> iconMap;
    
    /**
     * Optional filter condition for the lists
     */
    public IFilter filter;
    
    /**
     * Label to show next to the check box
     */

    public String filterDescription;
    
    /**
     *  initial state of the filter check box, checked for on, unchecked for off
     */
    public boolean filterInitialState;
    
    /**
     * 
     * A change listener can be set to get called when the list of selected
     * elements changes
     *
     */
    public interface IChangeListener extends IJSFunction {
        /**
         * Called from _updateCount after every change to either list, including setter calls and
         * filter toggles, not only user moves.
         */
        public void hasChanged(SwapList list);
    }
    
    /**
     * 
     * An optional filter can be set to hide entries from the lists while
     * the filter check box is checked.
     * A filter function returns true if the entry should be filtered 
     * (i.e. is not shown) or false, if the entry should be shown
     *
     */
    public static interface IFilter extends IJSFunction {
         /**
          * Consulted only while the filter check box exists and is checked; returning true hides
          * the entry.
          */
         public boolean isFiltered(ListBox.ListBoxEntry e);
    }
    
    /**
     * Parameter object with title text for the selected and the
     * available list and the filter
     *
     */
    public static class SwapListParameters extends _Widget._WidgetParameters {
        
        /**
         * Text for the title of the available list
         */
        public String unselectedListTitleText;
        
        /**
         * Text for the title of the selected list
         */
        
        public String selectedListTitleText;
        
        /**
         * Name of the field of the entries that is used for sorting.
         */
        public String sortField;
        
        /**
         * A map to give CSS class-names for icons of list entries.
         * In the given map, the keys should be the values of the entries'
         * data field which represent, and the values should be the CSS 
         * class names to style the given icons onto elements.
         */
        public JSMap<String> iconMap;
        
        /**
         * Optional label to show next to the filter check box
         */
        public String filterDescription;
        
        /**
         * Optional filter condition for the lists
         */
        public IFilter filter;
        
        /**
         * Optional specification of the initial state of the filter check box
         */
        public boolean filterInitialState;
        
        /**
         * Optional specification of the selection change listener
         */  
        public IChangeListener changeListener;

    }

    /**
     * Path to the template
     *
     */
    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/calm/templates/SwapList.html");

    /**
     * Label for the add button
     *
     */
    public String msgAdd;
    
    /**
     * Label for the add all button
     *
     */
    public String msgAddAll;
    /**
     * Label for the remove button
     *
     */
    public String msgRemove;
    /**
     * Label for the remove all button
     *
     */
    public String msgRemoveAll;
    /**
     * X out of Y selected
     *
     */
    public String msgOutOf;
    
    /**
     * List box for the selected elements
     *
     */
    private ListBox _selectedList;
    
    /**
     * List box for the unselected elements
     *
     */
    private ListBox _unselectedList;
    
    /**
     * Widget for the title for the available list
     *
     */
    private HTMLElement _unselectedListTitle;
    /**
     * Widget for the title for the selected list
     *
     */
    private HTMLElement _selectedListTitle;
    /**
     * Widget for the available list
     *
     */
    private HTMLElement _unselectedListWidget;
    /**
     * Widget for the selected list
     *
     */
    private HTMLElement _selectedListWidget;
    
    /**
     * Widget for the add button
     *
     */
    private HTMLButtonElement _addButton;
    
    /**
     * Widget for the add all button
     *
     */
    private HTMLButtonElement _addAllButton;
    
    /**
     * Widget for the remove button
     *
     */
    private HTMLButtonElement _removeButton;
    
    /**
     * Widget to hold the count data
     *
     */
    private HTMLElement _selectionCount;
    
    /**
     * Widget to show the check box to activate/deactivate the filter
     *
     */
    private HTMLElement _filterArea;
    
    /**
     * Widget for the remove all button
     *
     */
    private HTMLButtonElement _removeAllButton;
    
    /**
     * Reference to the check box for the filters
     *
     */
    private CheckBox _checkbox;
    
    /**
     * All entries in the available list
     *
     */
    private ListBoxEntry[] _allUnselectedEntries;
    
    /**
     * All entries in the selected list
     *
     */
    private ListBoxEntry[] _allSelectedEntries;
    
    /**
     * Listener to call if selection has changed
     *
     */
    public IChangeListener changeListener;
    
    /**
     * Constructor
     *
     */
    public SwapList(SwapListParameters args) {
        this.unselectedListTitleText = args.unselectedListTitleText;
        this.selectedListTitleText = args.selectedListTitleText;
        
        // English defaults
        this.msgAdd = "Add";
        this.msgAddAll = "Add All";
        this.msgRemove = "Remove";
        this.msgRemoveAll = "Remove All";
        this.msgOutOf = "${0} out of ${1}";
        // Both full lists start empty so _updateCount, removeAll and the filter redraw work before
        // any setter has been called.
        this._allUnselectedEntries = new ListBoxEntry[0];
        this._allSelectedEntries = new ListBoxEntry[0];
    }

    /**
     * Called when the creation of the object is complete
     * See [[_Widget.postCreate]]
     *
     */
    public void postCreate() {
        super.postCreate();
        
        // configureUI creates both list boxes and needs the template attach points (titles, list
        // containers, buttons, count, filter area), which _Templated fills in before postCreate
        // runs.
        this._selectedList = null;
        this._unselectedList = null;
        this.configureUI();
    }
    

    /**
     * Initialize the UI components, i.e. initialize the listboxes with the
     * entries, and connect the event handlers
     *
     */
    public void configureUI() {
        this._unselectedListTitle.innerHTML = this.unselectedListTitleText;
        this._selectedListTitle.innerHTML = this.selectedListTitleText;
        
        {
            ListBox.ListBoxConstructorParameters args = new ListBox.ListBoxConstructorParameters();
            args.height = this.listBoxHeight;
            args.width = this.listBoxWidth;
            args.margin = "0px";
            args.sortField = this.sortField;
            args.iconMap = this.iconMap;
            args.allowMultipleSelections = true;
            // Double-clicking an entry moves just that entry to the other side, on the same path
            // as the buttons.
            args.ondblClick = new ListBox.IDoubleclickCallback() {
                public void invoke(ListBoxEntry entry) {
                    _handleEventDoubleClickedUnselected(entry);
                }
            };
            this._unselectedList = new ListBox(args);
            
            this._unselectedListWidget.appendChild(this._unselectedList.domNode);
        }
        {
            ListBox.ListBoxConstructorParameters args = new ListBox.ListBoxConstructorParameters();
            args.height = this.listBoxHeight;
            args.width = this.listBoxWidth;
            args.margin = "0px";
            args.sortField = this.sortField;
            args.allowMultipleSelections = true;
            args.iconMap = this.iconMap;
            args.ondblClick = new ListBox.IDoubleclickCallback() {
                public void invoke(ListBoxEntry entry) {
                    _handleEventDoubleClickedSelected(entry);
                }
            }; 
            this._selectedList = new ListBox(args);
            
            this._selectedListWidget.appendChild(this._selectedList.domNode);
        }
        
        // Handlers are looked up by method name, so renaming any _handleEvent...ButtonClicked
        // method means changing its string here as well.
        this.connect(this._addButton, "onclick", Functions.getFunction(this, "_handleEventAddButtonClicked"));
        this.connect(this._addAllButton, "onclick", Functions.getFunction(this, "_handleEventAddAllButtonClicked"));
        this.connect(this._removeButton, "onclick", Functions.getFunction(this, "_handleEventRemoveButtonClicked"));
        this.connect(this._removeAllButton, "onclick", Functions.getFunction(this, "_handleEventRemoveAllButtonClicked"));
        
        // add the check box to the list if both the filter as well as the filter description are present 
        if (this.filter != null && this.filterDescription != null) {
            // Without a description no check box is created, and getUnfilteredEntries then never
            // applies the filter even when one is set.
            CheckBox.CheckBoxParameters cbParams = new CheckBox.CheckBoxParameters();
            cbParams.label = this.filterDescription;
            cbParams.checked = this.filterInitialState;
            // Any click re-renders both lists from the full arrays using the new check state.
            cbParams.onClickHandler = new AbstractFormWidget.IClickHandler() {
                public boolean handleClick(MouseEvent event) {                
                    updateListFilter();
                    return false;
                }
            };
            
            this._checkbox = new CheckBox(cbParams);
            this._filterArea.appendChild(this._checkbox.domNode);
        }
        
    }
    
    /**
     * Redraw the left and right list with the respective unfiltered entries
     *
     */
    protected void updateListFilter() {
        // The selected side is redrawn first. Each setter calls _updateCount, so the change
        // listener fires twice per toggle, and the first call sees the unselected side not yet
        // refiltered.
        this.setSelectedEntries(this._allSelectedEntries);
        this.setUnselectedEntries(this._allUnselectedEntries);
    }

    /**
     * Filter the selection list by the given filter
     *
     */
    protected ListBox.ListBoxEntry[] getUnfilteredEntries(ListBox.ListBoxEntry[] entries) {
        // The filter applies only while the check box exists and is checked; otherwise the same
        // array is returned as given. Kept entries stay in input order.
        if (this.filter != null && this._checkbox != null && this._checkbox.isChecked()) {
            JSArray<ListBox.ListBoxEntry> res = new JSArray<ListBox.ListBoxEntry>();
            for (ListBoxEntry listBoxEntry : entries) {
                if (!this.filter.isFiltered(listBoxEntry)) {
                    res.push(listBoxEntry);
                }
            }
            return res.toArray();
        }
        return entries;
    }

    /**
     * Helper function to check whether a list contains an entry with the same id
     *
     * @param list: Array to check whether it contains the element
     * @param element: Element to search in the list
     * @returns True if the list contains the element, false otherwise
     */
    private boolean contains(ListBox.ListBoxEntry[] list, ListBox.ListBoxEntry element) {
        // Entries count as equal by id alone, so two distinct objects with the same id match. An
        // empty list never contains anything.
        for (int i = 0; i < list.length; i++) {
            if (list[i].id == element.id) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Helper function to add all elements of the second array to the first
     *
     * @param list: First list where the entries are added
     * @param entries: Array of elements to add to the list
     * @returns Combination of the array given as list and the array given as entries
     */
    private ListBox.ListBoxEntry[] addAll(ListBox.ListBoxEntry[] list, ListBox.ListBoxEntry[] entries) {
        // There is no duplicate check: entries already in list are appended again. The returned
        // array is the same object passed in as list.
        for (int i = 0; i < entries.length; i++) {
            JSArrays.push(list, entries[i]);
        }
        return list;
    }

    /**
     * Helper function to remove entries from a list
     *
     * @param list: Array to remove the elements from
     * @param entries: Elements to remove from the array
     * @returns Array list without the elements given in the array entries
     */
    
    private ListBox.ListBoxEntry[] removeAll(ListBox.ListBoxEntry[] list, ListBox.ListBoxEntry[] entries) {
        // Builds a new array that keeps list's order and drops every entry whose id occurs in
        // entries. Cost is list.length × entries.length id comparisons.
        JSArray<ListBox.ListBoxEntry> newList = JSArray.create();
        for (int i = 0; i < list.length; i++) {
            if (!this.contains(entries, list[i])) {
                newList.push(list[i]);
            }
        }
        return newList.toArray();
    }

    /**
     * Move elements from the available list to the selected list
     *
     * @param entries: Array of elements to move from the available list to the selected list
     */
    
    private void _toSelected(ListBox.ListBoxEntry[] entries) {
        // The list box and the full array must change together: the box holds what is shown, and
        // the array also keeps entries hidden by the filter. Moved entries come from the visible
        // side, so they already pass the filter.
        this._selectedList.addEntries(entries);
        this._allSelectedEntries = this.addAll(this._allSelectedEntries, entries);
        this._unselectedList.removeEntries(entries);
        this._allUnselectedEntries = this.removeAll(this._allUnselectedEntries, entries);
        this._updateCount();
    }
    
    /**
     * Move elements from the selected list to the available list
     * @param entries: Array of elements to move from the selected list to the available list
     */
    private void _toUnselected(ListBox.ListBoxEntry[] entries) {
        // Mirror of _toSelected. The count update at the end also notifies the change listener.
        this._selectedList.removeEntries(entries);
        this._allSelectedEntries = this.removeAll(this._allSelectedEntries, entries);
        this._unselectedList.addEntries(entries);
        this._allUnselectedEntries = this.addAll(this._allUnselectedEntries, entries);
        this._updateCount();
    }

    /**
     * Move element double clicked to the selected list
     *
     * @param entry: Element that is moved to the selected list
     */
    protected void _handleEventDoubleClickedUnselected(ListBox.ListBoxEntry entry) {
        this._toSelected(new ListBox.ListBoxEntry[] { entry });
    }

    /**
     * Move element double clicked to the available list
     *
     * @param entry: Element that is moved to the available list
     */
    protected void _handleEventDoubleClickedSelected(ListBox.ListBoxEntry entry) {
        this._toUnselected(new ListBox.ListBoxEntry[] { entry });
    }

    /**
     * Call back function for the add button
     *
     * @param event: Mouse click event
     */
    protected void _handleEventAddButtonClicked(MouseEvent event) {
        // Keeps the button click from its default action, such as submitting an enclosing form.
        event.preventDefault();
         
        // Only the highlighted entries move. An empty selection does nothing and leaves the
        // listener unnotified.
        ListBoxEntry[] entries = this._unselectedList.getSelection();
        
        // Nothing selected, return
        if (entries.length == 0) {
            return;
        }
        
        this._toSelected(entries);
    }
    
    /**
     * Call back function for the add all button
     *
     * @param event: Mouse click event
     */
    protected void _handleEventAddAllButtonClicked(MouseEvent event) {
        event.preventDefault();
        // getAllEntries returns only what the box shows, so entries hidden by an active filter
        // stay unselected.
        ListBoxEntry[] entries = this._unselectedList.getAllEntries();
        // Nothing selected, return
        if (entries.length == 0) {
            return;
        }
        this._toSelected(entries);
    }

    /**
     * Call back function for the remove button
     *
     * @param event: Mouse click event
     */
    protected void _handleEventRemoveButtonClicked(MouseEvent event) {
        event.preventDefault();
        ListBoxEntry[] entries = this._selectedList.getSelection();        
        // Nothing selected, return
        if (entries.length == 0) {
            return;
        }
        this._toUnselected(entries);
    }

    /**
     * Call back function for the remove all button
     *
     * @param event: Mouse click event
     */
    protected void _handleEventRemoveAllButtonClicked(MouseEvent event) {
        event.preventDefault();
        ListBoxEntry[] entries = this._selectedList.getAllEntries();
        
        // Nothing selected, return
        if (entries.length == 0) {
            return;
        }
        this._toUnselected(entries);       
    }

    /**
     * Set currently selected entries
     *
     * @param entries: Entries that are now in the selected list
     */
    public void setSelectedEntries(ListBoxEntry[] entries) {
        // The given array itself becomes the full list. Later moves to this side hand it to
        // addAll, which pushes onto it and returns the same object, so the caller's array can
        // grow.
        this._allSelectedEntries = entries;
        this.updateSelectedEntries(entries);
    }

    /**
     * Update the selected list with the given entries
     *
     * @param entries: List of entries with which to update the selected list
     */
    private void updateSelectedEntries(ListBoxEntry[] entries) {
        // Clears the box, then shows only the entries passing the filter; the full array is left
        // untouched.
        this._selectedList.removeAllEntries();
        this._selectedList.addEntries(this.getUnfilteredEntries(entries));
        this._updateCount();
    }
    
    
    /**
     * Get current selected entries
     *
     * @returns: array of currently selected entries
     */
    public ListBox.ListBoxEntry[] getSelectedEntries() {
        // Returns only the shown entries: while the filter is checked, selected entries it hides
        // are left out.
        return this._selectedList.getAllEntries();
    }

    /**
     * Get all unselected entries
     *
     * @returns: array of unselected entries
     */
    public ListBox.ListBoxEntry[] getUnselectedEntries() {
        return this._unselectedList.getAllEntries();
    }
    
    /**
     * Set currently unselected entries
     *
     * @param entries: Entries that are now in the available list
     */
    public void setUnselectedEntries(ListBoxEntry[] entries) {
        this._allUnselectedEntries = entries;
        this.updateUnselectedEntries(entries);
    }
    
    /**
     * Update the available list with the given entries
     *
     * @param entries: List of entries with which to update the available list
     */
    private void updateUnselectedEntries(ListBoxEntry[] entries) {
        this._unselectedList.removeAllEntries();
        this._unselectedList.addEntries(this.getUnfilteredEntries(entries));
        this._updateCount();
    }

    /**
     * Toggle display of loading message
     *
     * @param show: If true, show the loading message. If false, hide the loading message
     */
    public void showLoading(boolean show) {
        // Blocks all moves while loading. The lists show their loading state, and the check box
        // and all four buttons are disabled; false re-enables them.
        this._unselectedList.showLoading(show);
        this._selectedList.showLoading(show);
        if (this._checkbox != null) {
            this._checkbox.setEnabled(!show);
        }
        this.changeDisabledAttribute(this._addAllButton, show);
        this.changeDisabledAttribute(this._addButton, show);
        this.changeDisabledAttribute(this._removeAllButton, show);
        this.changeDisabledAttribute(this._removeButton, show);
    }
    
    private void changeDisabledAttribute(HTMLButtonElement element, boolean disabled) {
        // The DOM disabled property is boolean, so the non-empty string disables and the empty
        // string enables.
        element.disabled = disabled?"disabled":"";
    }

    /**
     * Show progress
     *
     * @param loadingProgressEntry: Entry that shows the loading status
     */
    public void setLoadingProgress(ListBoxEntry loadingProgressEntry) {
        // An empty unselected box marks the first progress step, so both loading indicators are
        // cleared before the progress entry appears.
        if (this._unselectedList.getEntryCount() == 0) { 
            // if this is a new loading process make sure the loading is not being displayed
            this._unselectedList.showLoading(false);
            this._selectedList.showLoading(false);
        }
        // The progress entry replaces whatever the box shows. _allUnselectedEntries and the count
        // are left unchanged, so a later setUnselectedEntries restores the real list.
        this._unselectedList.removeAllEntries();
        this._unselectedList.addEntry(loadingProgressEntry);
    }

    /**
     * Update the count text
     *
     */
    private void _updateCount() {
        int selectedCount = this._selectedList.getEntryCount(); 
        // Totals come from the full arrays and shown counts from the boxes; their difference is
        // what the filter hides. Example: 10 unselected and 5 selected, with 8 and 4 shown, gives
        // "4 out of 15 (3 filtered)".
        int totalCount = this._allUnselectedEntries.length + this._allSelectedEntries.length;
        int totalShown = this._unselectedList.getEntryCount() + this._selectedList.getEntryCount();
            
        String message;
        // Same condition as for creating the check box. With the box unchecked every entry is
        // shown, so this reads 0 filtered.
        if (this.filter != null && this.filterDescription != null) {
            // filtered
            message = JSStrings.substitute("${0} out of ${1} (${2} filtered)", new Object[] {String.valueOf(selectedCount), String.valueOf(totalCount), String.valueOf(totalCount - totalShown)});
        } else {
            // unfiltered
            message = JSStrings.substitute("${0} out of ${1}", new Object[] {String.valueOf(selectedCount), String.valueOf(totalCount)});
        }
        
        this._selectionCount.innerHTML = message;
        
        // Runs after every move and every setter call.
        if (this.changeListener != null) {
            this.changeListener.hasChanged(this);
        }
    }
    
    @Override
    public void destroy(boolean preserveDom) {
        // The list boxes follow the caller's preserveDom; the check box's DOM is always removed
        // and the field cleared.
        this._selectedList.destroy(preserveDom);

        this._unselectedList.destroy(preserveDom);
        
        if (this._checkbox != null) {
            this._checkbox.destroy(false);
            this._checkbox = null;
        }
        
        super.destroy(preserveDom);
    }
    
}
