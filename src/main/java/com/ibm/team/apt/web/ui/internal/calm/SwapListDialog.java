package com.ibm.team.apt.web.ui.internal.calm;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLButtonElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.web.ui.internal.IterationPlanMessages;

/**
 * Widget to show two lists with a button in between to move elements from one list to the other.
 * Wraps a {{SwapList}} in a {{Dialog}}
 *
 */
public class SwapListDialog extends _Widget implements _Templated {
    
    /**
     * 
     * Result callback that gets called if either OK or Cancel has been clicked by the user
     * and will commonly call getSelectedEntries() to determine the items that have been selected
     * by the user.
     *
     */
    public interface ISwapListResultCallback extends IJSFunction {
        /**
         * Receives the dialog before it is destroyed, so the selection getters still return the
         * lists during the call.
         */
        public void invoke(SwapListDialog dialog);

    }
    
    /**
     * Parameters for constructing a SwapListDialog, see SwapList
     *
     */
    public static class SwapListDialogParameters extends _Widget._WidgetParameters {
        
        /**
         * Function called when Cancel is pressed, takes the widget as an argument
         *
         */
        public ISwapListResultCallback onCancel;
        /**
         * Function called when OK is pressed, takes the widget as an argument
         *
         */
        public ISwapListResultCallback onOK;
    
        /**
         * Name of the field of the entries that is used for sorting.
         *
         */
        public String sortField;
        
        /**
         * Client-specified field used for iconMap
         * See {{ListBoxConstructorParameters}}.
         */
        public JSMap<String> iconMap;
        
        /**
         * Passed through unchanged to SwapList; the filter check box appears only when both filter
         * and filterDescription are set.
         */
        public String unselectedListTitleText;
        
        public String selectedListTitleText;
        
        public String filterDescription;
        
        public SwapList.IFilter filter;
        
        public boolean filterInitialState;
        
    }
    
    /**
     * Path to the template
     *
     */
    @InitializeInPrototype
    public String templatePath = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/calm/templates/SwapListDialog.html");
    /**
     * Localized Messages file to hold all new strings
     *
     */
    @InitializeInPrototype
    protected Class<IterationPlanMessages> _messages = IterationPlanMessages.class;
    /**
     * Function to call if Cancel is pressed
     *
     */
    private ISwapListResultCallback _onCancel;
    /**
     * Function to call if OK is pressed
     *
     */
    private ISwapListResultCallback _onOK;
    /**
     * Field to sort by
     *  
     */
    private String _sortField;
    /**
     * iconMap for entries
     * @see {{ListBoxConstructorParameters}}.
     */
    private JSMap<String> _iconMap;
    /**
     * False if Cancel was pressed, true if OK was pressed
     *
     */
    private boolean _doIt;
    /**
     * Internal reference to the dialog that is opened
     *
     */
    private Dialog _dialog;
    /**
     * Internal reference to the selector we wrap in the dialog
     *
     */
    private SwapList _multiSelectArea;
    /**
     * Reference to the template where the list boxes will be added
     *
     */
    private Node _contentArea;
    /**
     * Internal reference to the OK button
     *
     */
    private HTMLButtonElement _okButton;
    /**
     * Internal reference to the Cancel button
     *
     */
    private HTMLButtonElement _cancelButton;
    /**
     * Connect handler for the click event of the OK button
     *
     */
    private ConnectHandle _clickOKHandler;
    /**
     * Connect handler for the click event of the Cancel button
     *
     */
    private ConnectHandle _clickCancelHandler;
    
    private String _unselectedListTitleText;
    
    private String _selectedListTitleText;
    
    private String _filterDescription;
    
    private SwapList.IFilter _filter;
    
    private boolean _filterInitialState;
    /**
     * Constructor
     *
     * @param args: Instance of {{SwapListDialogParameters}} with the function to call when the OK and Cancel buttons
     * are clicked
     */
    public SwapListDialog(SwapListDialogParameters args) {
    
        this._onCancel = args.onCancel;
        this._onOK = args.onOK;
        this._sortField = args.sortField;
        this._iconMap = args.iconMap;
        this._unselectedListTitleText = args.unselectedListTitleText;
        this._selectedListTitleText = args.selectedListTitleText;
        this._filterDescription = args.filterDescription;
        this._filter = args.filter;
        this._filterInitialState = args.filterInitialState;
    }

    /**
     *  Called when the creation of the object is complete
     *  See [[_Widget.postCreate]]
     */
    public void postCreate() {
        super.postCreate();
    
        
    
        // Every new instance counts as a cancel until OK is clicked.
        this._doIt = false;
        this._dialog = null;
        SwapList.SwapListParameters args = new SwapList.SwapListParameters();
        args.unselectedListTitleText = this._unselectedListTitleText;
        args.selectedListTitleText = this._selectedListTitleText;
        args.filter = this._filter;
        args.filterDescription = this._filterDescription;
        args.filterInitialState = this._filterInitialState;
        args.sortField = this._sortField;
        args.iconMap = this._iconMap;
        // Fires on each list change, so OK enablement tracks the visible selected entries.
        args.changeListener = new SwapList.IChangeListener() {
            @Override
            public void hasChanged(SwapList list) {
                updateButtonEnablement();
            }
        };
        this._multiSelectArea = new SwapList(args);
        
        this._contentArea.appendChild(this._multiSelectArea.domNode);
        
        this._connectHandlers();
    }
    
    /**
     * Update the ability to press the OK button
     *
     */
    protected void updateButtonEnablement() {
        // The guard covers changes reported before _multiSelectArea is assigned and after destroy
        // clears it. Only shown entries count, so a filter hiding every selected entry disables
        // OK.
        if (this._okButton != null && this._multiSelectArea != null) {
            boolean hasNoSelection = this._multiSelectArea.getSelectedEntries().length == 0;
            this._okButton.disabled = hasNoSelection?"disabled":"";
        }
    }
    
    /**
     *  Show this dialog instance.
     */
    public void show() {
    
        // Reset so that any close that did not pass through the OK handler reports as cancel.
        this._doIt = false;
        
        Dialog.DialogParameters args = new Dialog.DialogParameters();
        
        // The dialog displays this widget's own DOM node, which holds the SwapList.
        args.contentNode = this.domNode;
        args.primaryTitle = "Requirements Selection";
        args.width = "670px";
        
        args.onClose = new StyledBox.IStyledBoxCallback() {
            public boolean invoke() {
                _handleEventDialogClosed();
                return true;
            }
        };
    
        this._dialog = new Dialog(args);
    }
    
    /**
     * Hide the dialog
     *
     */
    public void hide() {
        // OK and Cancel report their result only through this close and the onClose callback set
        // in show. A second call finds _dialog null and does nothing.
        if (this._dialog != null) {
            this._dialog.close(null);
        }
    }
    
    /**
     * Get informed that the dialog has been closed and call the function specific
     * for OK or cancel.
     *
     */
    private void _handleEventDialogClosed() {
    
        // OK without an onOK callback falls through to onCancel.
        if (this._doIt && this._onOK != null) {
            this._onOK.invoke(this);
        } else { 
            // if it's not ok, treat it as cancel
            if (this._onCancel != null) {
                this._onCancel.invoke(this);
            }
        }
    
        // Cleared before destroy, so destroy does not destroy the dialog that is closing. After
        // this the instance is gone: the getters return null and it cannot be shown again.
        this._dialog = null;
        this.destroy(false);
    }
    
    /**
     * Connect the handler for the OK and Cancel button
     *
     */
    private void _connectHandlers() {
    
        // get informed each time the OK button has been clicked
        this._clickOKHandler = this.connect(this._okButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            // Handles are kept so _disconnectHandlers can release them in destroy.
            public void handle(MouseEvent event) {
                _handleEventOKButtonClicked(event);
            }
        });
        
        // get informed each time the Cancel button has been clicked
        this._clickCancelHandler = this.connect(this._cancelButton, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                _handleEventCancelButtonClicked(event);
            }
        });
    }
    
    /**
     * Disconnect handler for the OK and Cancel button
     *
     */
    private void _disconnectHandlers() {
    
        // Handles are cleared after disconnecting, so a second call disconnects nothing.
        if (this._clickOKHandler != null) {
            this.disconnect(this._clickOKHandler);
            this._clickOKHandler = null;
        }
        
        if (this._clickCancelHandler != null) {
            this.disconnect(this._clickCancelHandler);
            this._clickCancelHandler = null;
        }
    }
    
    /**
     * Function called each time the OK button has been clicked
     *
     */
    protected void _handleEventOKButtonClicked(MouseEvent event) {
        // dojo.stopEvent cancels the default action and stops propagation, so the click reaches no
        // outer handler.
        dojo.stopEvent(event);
    
        // _doIt is read when the close is reported, so it must be set before hide.
        this._doIt = true;
        this.hide();
    }
    
    /**
     * Function called each time the Cancel button has been clicked
     *
     */
    protected void _handleEventCancelButtonClicked(MouseEvent event) {
        dojo.stopEvent(event);
    
        this._doIt = false;
        this.hide();
    }
    
    /**
     * Get the entries that have been selected when the OK button has been pressed.
     * See {{SwapList.getSelectedEntries()}}.
     *
     */
    public ListBox.ListBoxEntry[] getSelectedEntries() {
        // Returns null once the dialog has been destroyed, which happens right after the result
        // callbacks return.
        if (this._multiSelectArea != null) {
            return this._multiSelectArea.getSelectedEntries();
        }
        return null;
    }
    
   /**
     * See {SwapList.setSelectedEntries()}
     *
     */
    public void setSelectedEntries(ListBox.ListBoxEntry[] entries) {
        if (this._multiSelectArea != null) {
            this._multiSelectArea.setSelectedEntries(entries);
        }
    }
    /**
     * Get all entries that have not been selected when the OK button has been pressed.
     * See {{SwapList.getUnselectedEntries()}}.
     *
     */
    public ListBox.ListBoxEntry[] getUnselectedEntries() {
        if (this._multiSelectArea != null) {
            return this._multiSelectArea.getUnselectedEntries();
        }
        return null;
    }
    /**
     * See {SwapList.setUnselectedEntries()}
     *
     */
    public void setUnselectedEntries(ListBox.ListBoxEntry[] entries) {
        if (this._multiSelectArea != null) {
            this._multiSelectArea.setUnselectedEntries(entries);
        }
    }
    
    /**
     * Toggle loading status
     * See {SwapList.showLoading()}
     *
     */
    public void showLoading(boolean state) {
        if (this._multiSelectArea != null) {
            this._multiSelectArea.showLoading(state);
        }
        if (this._okButton != null) {
            // Loading also disables OK; false enables it without checking the selection.
            this._okButton.disabled = state?"disabled":"";
        }
    }
    /**
     * See {SwapList.setLoadingProgress()}
     *
     */
    public void setLoadingProgress(ListBox.ListBoxEntry progress) {
        if (this._multiSelectArea != null) {
            this._multiSelectArea.setLoadingProgress(progress);
        }
    }
    
    @Override
    public void destroy(boolean finalize) {
    
        // Handlers are disconnected first so no button click reaches a half-destroyed instance.
        // The child and any open dialog are then destroyed with the same flag, before the base
        // widget.
        this._disconnectHandlers();
    
        if (this._multiSelectArea != null) {
            this._multiSelectArea.destroy(finalize);
            this._multiSelectArea = null;
        }
    
        if (this._dialog != null) {
            this._dialog.destroy(finalize);
            this._dialog = null;
        }
    
        super.destroy(finalize);
    }
}
