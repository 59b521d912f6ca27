/*
 * Opens the platform's team contributor selection dialog as soon as the widget is created and
 * forwards the result to optional callbacks. The dialog is set up with the multiple-selection flag
 * from the parameters, admin and guest users hidden, and OK/Cancel buttons. Its onOK and onClose
 * events are connected to this widget's onOK and onCancel. onOK turns the selected users into
 * ModifiedItem objects for the OK callback, and onCancel passes null to the cancel callback. Both
 * paths disconnect the two connections.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.process.web.ui.internal.TeamContributorSelectionDialog;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.rtc.foundation.web.ui.util.DialogDefaults;

/**
 * A class that brings up a modal dialog for picking contributors.
 */
public class ContributorItemPicker extends _Widget implements _Templated {
    @InitializeInPrototype
    private final String templatePath= dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/layout/templates/TextWidget.html"); //$NON-NLS-1$ //$NON-NLS-2$

    private boolean fAllowMultiple;
        
    /**
     * Null until postCreate creates the array. openUserDialog pushes into it, so the array must
     * exist before the dialog is opened.
     */
    private ConnectHandle[] fHandlers= null;
        
    @SuppressWarnings("all")
    public static class ContributorItemPickerParam extends _Widget._WidgetParameters {
        /**
         * @ibm-optional <b>default:</b>false
         */
        public boolean allowsMultiple;

        /**
         * @ibm-optional
         */
        public IPickerProvider.IOnCloseCallback onOkCallback;
        
        /**
         * @ibm-optional
         */
        public IPickerProvider.IOnCloseCallback onCancelCallback;
        
        public native ContributorItemPickerParam allowsMultiple(boolean allowsMultiple); 
        public native ContributorItemPickerParam onOkCallback(IPickerProvider.IOnCloseCallback onOkCallback); 
        public native ContributorItemPickerParam onCancelCallback(IPickerProvider.IOnCloseCallback onCancelCallback); 
    }
    
    private IPickerProvider.IOnCloseCallback fOnOkCallback;


    private IPickerProvider.IOnCloseCallback fOnCancelCallback;
        
    public ContributorItemPicker(ContributorItemPickerParam params) {
       super(params);
       fAllowMultiple= params.allowsMultiple;
       fOnOkCallback= params.onOkCallback;
       fOnCancelCallback= params.onCancelCallback;
    }
    
    /**
     * The dialog opens as a side effect of creation. Nothing else in this class opens it.
     */
    public void postCreate() {
        this.fHandlers= (ConnectHandle[]) JSArrays.create();
        openUserDialog();
    }

    private void openUserDialog() {
        TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters params= new TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters();
        params.allowMultiple= fAllowMultiple; 
        params.hideAdminGuest= true; 
        params.useOkCancel= true;
        
        TeamContributorSelectionDialog fUserDialog= new TeamContributorSelectionDialog(params);
        DialogDefaults.applyDefaultDialogStyles(fUserDialog.dialog);
        
        // The dialog's onOK event is routed to this.onOK and its onClose event to this.onCancel,
        // both looked up by name.
        JSArrays.push(fHandlers, dojo.connect(fUserDialog, "onOK", this, "onOK"), new ConnectHandle[0]);  //$NON-NLS-1$ //$NON-NLS-2$
        JSArrays.push(fHandlers, dojo.connect(fUserDialog, "onClose", this, "onCancel"), new ConnectHandle[0]);  //$NON-NLS-1$ //$NON-NLS-2$
        
        // Focus goes to the dialog's search box so the user can type a name right away.
        fUserDialog.searchText.focus();
    }

    public void onOK(TeamContributorSelectionDialog.SelectedUsers[] users) {
        // The connections are removed before the callback runs. In onCancel the order is reversed:
        // callback first, then disconnect.
        disconnectHandlers();
        JSArray<IPickerProvider.ModifiedItem> userArr= JSArray.create();
        // Only the item id and name of each user are copied; url stays unset. If no users were
        // selected, the OK callback gets an empty array.
        for (TeamContributorSelectionDialog.SelectedUsers user : users) {
            IPickerProvider.ModifiedItem item= new IPickerProvider.ModifiedItem();
            item.itemId= user.itemId;
            item.name= user.name;
            userArr.push(item);
        }
        
        if ( fOnOkCallback != null ) {
            this.fOnOkCallback.onClose(userArr);
        }
    }

    public void onCancel() {
        if ( fOnCancelCallback  != null ) {
            // A cancel hands null to the callback, unlike onOK, which always passes an array.
            this.fOnCancelCallback.onClose(null);
        }
        disconnectHandlers();
    }

    /**
     * Disconnect all handlers that were previously connected
     */
    private void disconnectHandlers() {
        // The guard covers a call made before postCreate has created the array.
        if( fHandlers != null) {
            for (int i= 0; i < fHandlers.length; i++) {
                ConnectHandle handler= fHandlers[i];
                if (handler != null) {
                    disconnect(handler);
                    handler = null;
                }
            }
        }
    }
}
