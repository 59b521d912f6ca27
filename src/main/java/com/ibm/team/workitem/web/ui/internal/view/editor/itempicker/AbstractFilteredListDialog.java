/*
 * Shows a filterable list inside a Dialog and reports the entries the user picks to a close
 * callback. postCreate builds the ListBox, wires the key and button handlers, opens the dialog and
 * then calls the subclass's fetchListEntries. The subclass hands in the full entry set through
 * addEntries, and later searches filter that stored set. Each key-up in the query field restarts a
 * 750 ms timer that ends in searchEntries and doSearch, which refill the list with the entries
 * whose labels contain the typed text. OK, Enter, double-click and Cancel all end in close(),
 * which disconnects the handlers, calls the callback, closes the dialog and destroys the widget.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;
import com.ibm.team.workitem.web.ui.internal.ItemPickerMessages;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

/**
 * A widget to be used together with jazz dialog box to contain a list of entries (name, iconUrl)
 * and pass the user selected entry to a call back function.
 * 
 * @ibm-api
 * @ibm-template AbstractFilteredListDialog.html
 */
public abstract class AbstractFilteredListDialog extends _Widget implements _Templated {
    /**
     * @ibm-template-node
     */
    @InitializeInPrototype
    public String templatePath= dojo
        .moduleUrl(
            "com.ibm.team.workitem.web",
            "ui/internal/view/editor/templates/AbstractFilteredListDialog.html"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Message bundle class exposed as a public field of the widget.
     */
    public Class<ItemPickerMessages> _messages= ItemPickerMessages.class;

    /**
     * Construction parameters. Each native setter returns the params object, so calls can be
     * chained.
     */
    @SuppressWarnings("all")
    public static class AbstractFilteredListDialogParams extends _Widget._WidgetParameters {
        /**
         * @ibm-optional
         */
        public String attributeLabel;

        /**
         * @ibm-optional
         */
        public String currentValue;

        /**
         * @ibm-optional
         */
        public IPickerProvider.IOnCloseCallback onCloseCallback;

        /**
         * @ibm-optional <b>default:</b>false
         */
        public boolean allowMultipleSelections;

        /**
         * @ibm-optional
         * @ibm-enumeration enum: com.ibm.jdojo.jazz.ui.ListBox.SortOrder
         */
        public ListBox.SortOrder sortOrder;

        /** {@inheritDoc} */
        public native AbstractFilteredListDialogParams attributeLabel(String attributeLabel);

        /** {@inheritDoc} */
        public native AbstractFilteredListDialogParams currentValue(String currentValue);

        /** {@inheritDoc} */
        public native AbstractFilteredListDialogParams onCloseCallback(IPickerProvider.IOnCloseCallback onCloseCallback);

        /** {@inheritDoc} */
        public native AbstractFilteredListDialogParams allowMultipleSelections(boolean allowMultipleSelections);

        /** {@inheritDoc} */
        public native AbstractFilteredListDialogParams sortOrder(ListBox.SortOrder sortOrder);
    }

    /**
     * Values written to the OK button's disabled property. The DOM reads the empty string as false
     * and "Disabled", being non-empty, as true.
     */
    private String EMPTY_STRING= "", DISABLED= "Disabled"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Debounce delay in milliseconds between the last key-up and the search that runs.
     */
    private int DELAY= 750;

    /**
     * Id of the pending search timeout. 0 means none has been scheduled yet, which is why search()
     * tests for a value above zero.
     */
    private int fIntervalID;

    private Dialog fDialog;

    private HTMLButtonElement fOkButton;

    private HTMLElement fCancelButton;

    private HTMLInputElement fQueryInput;

    private HTMLElement fResults;

    private String fLabel;

    private String fMessageEnterFilterString;

    private HTMLElement fStatus;

    /**
     * Filter text of the last search run, or null before the first one. It lets a key-up that
     * leaves the text unchanged skip a new search.
     */
    private String fLastSearchString;

    private String fAttributeLabel;

    private IPickerProvider.IOnCloseCallback fOnCloseCallback;

    /**
     * Connection handles from connectEvents, kept so disconnectHandlers can destroy them when the
     * dialog closes.
     */
    private WindowContext.IDestroyableHandle[] fHandlers;

    private ListBox fList;

    /**
     * Full unfiltered entry set from addEntries; each doSearch filters this array, not the list's
     * current contents.
     */
    private ListBox.ListBoxEntry[] fAllEntries;

    private boolean fAllowMultipleSelections;

    private ListBox.SortOrder fSortOrder;

    /**
     * Set by destroy. searchEntries and searchProblem check it because a timer or search result
     * may arrive after the dialog has closed.
     */
    private boolean fIsDestroyed;

    /**
     * Copies the parameters into fields before postCreate runs. The label text comes from the
     * subclass's getLabelMessage.
     */
    public AbstractFilteredListDialog(AbstractFilteredListDialogParams params) {
        super(params);
        fOnCloseCallback= params.onCloseCallback;
        fAttributeLabel= params.attributeLabel;
        fHandlers= (WindowContext.IDestroyableHandle[]) JSArrays.create();
        fMessageEnterFilterString= "Type a filtering criteria:"; //$NON-NLS-1$
        fLabel= getLabelMessage();
        fAllowMultipleSelections= params.allowMultipleSelections;
        fSortOrder= params.sortOrder;
    }

    protected boolean _isDestroyed() {
        return fIsDestroyed;
    }

    /** {@inheritDoc} */
    public void postCreate() {
        // Order matters: initialize and connectEvents need the template nodes, createDialog takes
        // this.domNode as its content, and fetchListEntries may call addEntries, which needs
        // fList.
        initialize();
        connectEvents();
        createDialog();

        fetchListEntries();

        // re-attach the list node inside the results container
        fResults.replaceChild(fList.domNode, fList.domNode);

        fIsDestroyed= false;
        this.fLastSearchString= null;
    }

    /**
     * The list is destroyed separately after the widget itself, and the flag is set so pending
     * timers and callbacks turn into no-ops.
     */
    public void destroy(boolean preserveDom) {
        super.destroy(preserveDom);
        this.fIsDestroyed= true;
        if (fList != null) {
            fList.destroy(preserveDom);
        }
    }

    private void initialize() {
        // The ListBox is created only once; any later call just re-appends the existing list node
        // into the results container.
        if (fList == null) {
            ListBox.ListBoxConstructorParameters params= new ListBox.ListBoxConstructorParameters();
            // A double-click closes at once with just that entry, without checking
            // fAllowMultipleSelections.
            params.ondblClick= new ListBox.IDoubleclickCallback() {
                /** {@inheritDoc} */
                public void invoke(ListBox.ListBoxEntry entry) {
                    close(new ListBox.ListBoxEntry[] { entry });
                }
            };
            params.onChange= new ListBox.ISelectionChangeCallback() {
                /** {@inheritDoc} */
                public void invoke(ListBox.SelectionEvent entry) {
                    handleOnSelect();
                }
            };
            params.allowMultipleSelections= fAllowMultipleSelections;
            // Without a sort order in the parameters, the list is sorted ascending.
            params.sortOrder= fSortOrder != null ? fSortOrder : ListBox.SortOrder.ASCENDING;

            fList= new ListBox(params);
        }

        fResults.appendChild(fList.domNode);
    }

    private void createDialog() {
        Dialog.DialogParameters dialogParams=
            DialogDefaults.createDefaultDialogParameters();

        dialogParams.primaryTitle=
            JSStrings.substitute(getDialogTitleMessage(), new Object[] { fAttributeLabel });

        dialogParams.contentNode= this.domNode;
        dialogParams.width= "32em"; //$NON-NLS-1$

        dialogParams.onClose= new StyledBox.IStyledBoxCallback() {

            /** {@inheritDoc} */
            public boolean invoke() {
                return true;
            }
        };

        fDialog= new Dialog(dialogParams);

        // Focus goes to the query field once the dialog exists, so the user can start typing the
        // filter right away.
        fQueryInput.focus();
    }

    private void handleOnSelect() {
        // OK is enabled exactly when at least one entry is selected.
        setOkEnabled(fList.getSelection().length > 0);
    }

    private void setOkEnabled(boolean enabled) {
        if (fOkButton != null) {
            fOkButton.disabled= enabled ? EMPTY_STRING : DISABLED;
        }
    }

    private void connectEvents() {
        WindowContext.DestroyableConnectHandle keyUpEvent= new WindowContext.DestroyableConnectHandle();
        // Every key-up in the query field goes to search(), including arrow and modifier keys.
        // search() sorts them out.
        keyUpEvent.connectHandle= dojo.connect(fQueryInput, KeyboardEventType.KEY_UP,
            new IEventHandler<KeyboardEvent>() {
                /** {@inheritDoc} */
                public void handle(KeyboardEvent e) {
                    search(e);
                }
            });
        JSArrays.push(fHandlers, keyUpEvent, new WindowContext.IDestroyableHandle[0]);
        WindowContext.DestroyableConnectHandle onOkEvent= new WindowContext.DestroyableConnectHandle();
        onOkEvent.connectHandle= dojo.connect(fOkButton, MouseEventType.CLICK,
            new IEventHandler<MouseEvent>() {
                /** {@inheritDoc} */
                public void handle(MouseEvent e) {
                    onOk();
                }
            });
        JSArrays.push(fHandlers, onOkEvent, new WindowContext.IDestroyableHandle[0]);
        WindowContext.DestroyableConnectHandle onCancelEvent= new WindowContext.DestroyableConnectHandle();
        onCancelEvent.connectHandle= dojo.connect(fCancelButton, MouseEventType.CLICK,
            new IEventHandler<MouseEvent>() {
                /** {@inheritDoc} */
                public void handle(MouseEvent e) {
                    onCancel();
                }
            });
        JSArrays.push(fHandlers, onCancelEvent, new WindowContext.IDestroyableHandle[0]);
        WindowContext.DestroyableConnectHandle onConfirmEvent= new WindowContext.DestroyableConnectHandle();
        // This listener sits on the widget's root node, so an Enter released in the query field
        // triggers both this handler and the search handler on the input.
        onConfirmEvent.connectHandle= dojo.connect(domNode, KeyboardEventType.KEY_UP,
            new IEventHandler<KeyboardEvent>() {
                /** {@inheritDoc} */
                public void handle(KeyboardEvent e) {
                    // 13 = Enter
                    if (e.keyCode == 13) {
                        dojo.stopEvent(e);
                        onOk();
                    }
                }
            });
        JSArrays.push(fHandlers, onConfirmEvent, new WindowContext.IDestroyableHandle[0]);
    }

    /**
     * Called from closeCallBack before the callback runs, so no key or click can reach the widget
     * while it is being torn down.
     */
    protected void disconnectHandlers() {
        for (int i= 0; i < fHandlers.length; i++) {
            fHandlers[i].destroy(false);
        }
    }

    /**
     * assign focus to the QueryInput Field
     */
    public void setFocus() {
        this.fQueryInput.focus();
    }

    /**
     * reset the Ok button
     */
    protected void reset() {
        // The OK button is disabled at the start of each new search; stopSearchEvent enables it
        // again when results exist.
        fOkButton.disabled= DISABLED;
    }

    /**
     * calls the OnCloseCallBack Function and destroys the dialog finally
     * 
     * @param selection
     */
    public void close(ListBox.ListBoxEntry[] selection) {
        // The callback always gets an array, never null. A cancel passes null here, so the
        // callback receives an empty array.
        JSArray<IPickerProvider.ModifiedItem> itemArray= JSArray.create();
        if (selection != null) {
            for (ListBox.ListBoxEntry entry : selection) {
                IPickerProvider.ModifiedItem item= new IPickerProvider.ModifiedItem();
                item.itemId= entry.id;
                item.name= entry.label;
                itemArray.push(item);
            }
        }
        // The callback runs first, then the dialog closes and the widget is destroyed. The
        // callback must not rely on the widget still being usable afterwards.
        closeCallBack(itemArray);
        if (fDialog != null) {
            fDialog.close(null);
        }
        destroy(false);
    }

    /**
     * 
     * @param itemDto
     */
    protected void closeCallBack(JSArray<IPickerProvider.ModifiedItem> itemDto) {
        disconnectHandlers();
        if (fOnCloseCallback != null) {
            fOnCloseCallback.onClose(itemDto);
        }
    }

    /**
     * modify the internal list according to the query in queryfield
     */
    private void search(KeyboardEvent kEvent) {
        // Down arrow with results present only moves the focus and starts no new search.
        if (kEvent != null && kEvent.keyCode == 40 && fList.getEntryCount() > 0) {
            // down arrow (40) moves the focus into the result list
            HTMLElement first= dijit.getFirstInTabbingOrder(fResults);
            if (first != null) {
                first.focus();
            }
            return;
        }

        if (this.fLastSearchString == fQueryInput.value) {
            return;
        }

        // Any earlier pending search is cancelled, so only the last keystroke starts one. For
        // example, typing "a" and then "b" 200 ms later runs a single search for "ab" 750 ms after
        // the "b".
        reset();
        if (fIntervalID > 0) {
            BrowserEnvironment.window.clearTimeout(fIntervalID);
        }
        fIntervalID= BrowserEnvironment.window.setTimeout(new Window.IDeferredRunnable() {

            /** {@inheritDoc} */
            public void run() {
                searchEntries();
            }
        }, DELAY);
    }

    /**
     * modify the internal list according to the query in queryfield
     */
    protected void searchEntries() {
        if (_isDestroyed())
            return;

        String filter= fQueryInput.value;

        // Checked again here because the text may return to the last searched value during the
        // delay.
        if (this.fLastSearchString == filter) {
            return;
        }

        this.fLastSearchString= filter;
        // The list is emptied and the loading indicator shown before doSearch repopulates it.
        fStatus.innerHTML= "Searching..."; //$NON-NLS-1$
        fList.removeAllEntries();
        fList.showLoading(true);
        doSearch(filter);
    }

    /**
     * clicking on ok button calls the OnCloseCallBack function
     */
    private void onOk() {
        if (this.fList != null) {
            ListBox.ListBoxEntry[] entries= this.fList.getSelection();
            // With single selection, OK only closes when exactly one entry is selected. With no
            // selection, pressing OK does nothing.
            if (entries != null && (fAllowMultipleSelections || entries.length == 1)) {
                close(entries);
            }
        }
    }

    /**
     * clicking on cancel button destroys the dialog
     */
    private void onCancel() {
        close(null);
    }

    /**
     * Handle the onSuccess callback of any SearchEventServices.
     */
    public void stopSearchEvent() {
        fList.showLoading(false);

        ListBox.ListBoxEntry[] allEntries= this.fList.getAllEntries();
        if (allEntries.length > 0) {
            // After each populated search, the first entry is selected and OK enabled, so Enter
            // picks the top match.
            fList.setSelection(new ListBox.ListBoxEntry[] { allEntries[0] }, true);
            setOkEnabled(true);
        }
        fResults.replaceChild(fList.domNode, fList.domNode);
    }

    /**
     * Handle the onError callback of any SearchEventServices.
     * 
     * @param error
     */
    private void handleError(Object error) {
        Console.log(error);
    }

    /**
     * Do search.
     */
    public void doSearch(String filter) {
        int numberOfEntries= 0;
        // Before addEntries has supplied entries, the search only reports 0 results and hides the
        // loading indicator.
        if (fAllEntries != null && this.fQueryInput.value != null) {
            for (int i= 0; i < fAllEntries.length; i++) {
                // Case-sensitive substring match: "Bug" matches "Bugfix" but not "bug". An empty
                // filter matches every entry, because indexOf("") is 0.
                if (fAllEntries[i].label.indexOf(filter) != -1) {
                    fList.addEntry(fAllEntries[i]);
                    numberOfEntries++;
                }
            }
            updateStatus(numberOfEntries);
            stopSearchEvent();
        } else {
            updateStatus(numberOfEntries);
            this.fList.showLoading(false);
        }
    }

    public void updateStatus(int numberOfEntries) {
        // For example, 3 matches shows "3 Results".
        fStatus.innerHTML= JSStrings.substitute("${0} Results", new Object[] { numberOfEntries }); //$NON-NLS-1$
    }

    /**
     * Adds the entries found in the search to the dialog's list.
     */
    public void addEntries(ListBox.ListBoxEntry[] entries) {
        // The passed array becomes the source for all later filtering, replacing any earlier set.
        // The entries are also shown unfiltered at once.
        this.fAllEntries= entries;
        fList.addEntries(entries);
        stopSearchEvent();
    }

    /**
     * Handle the onError callback of any SearchEventServices.
     * 
     * @param error
     */
    public void searchProblem(Object error) {
        if (_isDestroyed())
            return;

        // Clears the loading state before the error is logged, then overwrites the status text.
        stopSearchEvent();
        handleError(String.valueOf(error));
        fStatus.innerHTML= "No Results Found"; //$NON-NLS-1$
    }

    /**
     * 
     * @return returns the text for the label of the dialog
     */
    protected abstract String getLabelMessage();

    /**
     * 
     * @return returns the text for the title of the dialog
     */
    protected abstract String getDialogTitleMessage();

    /**
     * Fetches Entries to list
     */
    protected abstract void fetchListEntries();
}
