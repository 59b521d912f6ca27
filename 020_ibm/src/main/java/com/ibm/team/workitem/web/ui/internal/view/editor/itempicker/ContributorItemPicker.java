/*
 * Opens a contributor selection dialog as soon as the widget is created and reports the result
 * through callbacks supplied in its parameters. The constructor copies the options. postCreate
 * creates the handle array and then opens the dialog. The dialog's onOK and onClose events are
 * connected to this widget's onOK and onCancel, and each of those disconnects the stored handles.
 * OK passes the chosen users to the OK callback as id/name items, while cancel passes null.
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

/**
 * The <code>ContributorItemPicker</code> class opens a contributor selection
 * dialog and reports the selected users
 */
public class ContributorItemPicker extends _Widget implements _Templated {

    /**
     * Copied from the parameters and handed to the dialog as its allowMultiple setting.
     */
    private boolean fAllowMultiple;
    private IPickerProvider.IOnCloseCallback fOnOkCallback;
    private IPickerProvider.IOnCloseCallback fOnCancelCallback;

    /**
     * Stays null until postCreate runs; disconnectHandlers checks for null, so calling it earlier
     * does nothing.
     */
    private ConnectHandle[] fHandlers = null;

    @InitializeInPrototype
    private final String templatePath =
            dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/layout/templates/TextWidget.html"); //$NON-NLS-1$

    /**
     * The parameters for the <code>ContributorItemPicker</code> class
     */
    public static class ContributorItemPickerParam extends _WidgetParameters {

        public boolean allowsMultiple;
        public IPickerProvider.IOnCloseCallback onOkCallback;
        public IPickerProvider.IOnCloseCallback onCancelCallback;

        /**
         * Native setters declared to return the parameter type, so calls can be chained when
         * building the parameters.
         */
        public native ContributorItemPickerParam allowsMultiple(boolean b);

        public native ContributorItemPickerParam onOkCallback(IPickerProvider.IOnCloseCallback callback);

        public native ContributorItemPickerParam onCancelCallback(IPickerProvider.IOnCloseCallback callback);
    }

    /**
     * Initializes the contributor item picker
     */
    public ContributorItemPicker(ContributorItemPickerParam params) {
        super(params);

        fAllowMultiple = params.allowsMultiple;
        fOnOkCallback = params.onOkCallback;
        fOnCancelCallback = params.onCancelCallback;
    }

    public void postCreate() {
        // The array must exist before openUserDialog pushes connection handles into it.
        fHandlers = (ConnectHandle[]) JSArrays.create();

        openUserDialog();
    }

    private void openUserDialog() {

        TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters params = new TeamContributorSelectionDialog.TeamContributorSelectionDialogParameters();
        params.allowMultiple = fAllowMultiple;
        params.hideAdminGuest = true;
        params.useOkCancel = true;

        TeamContributorSelectionDialog fUserDialog = new TeamContributorSelectionDialog(params);

        // The handles are kept so that both connections can be removed once the dialog reports a
        // result.
        JSArrays.push(fHandlers, dojo.connect(fUserDialog, "onOK", this, "onOK"), new ConnectHandle[0]); //$NON-NLS-1$ //$NON-NLS-2$
        JSArrays.push(fHandlers, dojo.connect(fUserDialog, "onClose", this, "onCancel"), new ConnectHandle[0]); //$NON-NLS-1$ //$NON-NLS-2$

        // Puts the cursor in the dialog's search field so the user can type a name straight away.
        fUserDialog.searchText.focus();
    }

    /**
     * Called when the Ok button is pressed. Returns the selected value(s)
     * 
     * @param users
     *            The list of the selected Users
     */
    public void onOK(TeamContributorSelectionDialog.SelectedUsers[] users) {

        // Disconnects before running the callback, so further dialog events are no longer routed
        // to this widget.
        disconnectHandlers();

        JSArray<IPickerProvider.ModifiedItem> userArr = JSArray.create();

        // Each selected user becomes one item carrying only its id and name, in the same order:
        // two selected users give a two-element array.
        for (TeamContributorSelectionDialog.SelectedUsers user : users) {
            IPickerProvider.ModifiedItem item = new IPickerProvider.ModifiedItem();
            item.itemId = user.itemId;
            item.name = user.name;
            userArr.push(item);
        }

        // Both callbacks are optional; without one, the result is dropped.
        if (fOnOkCallback != null) {
            fOnOkCallback.onClose(userArr);
        }
    }

    public void onCancel() {
        if (fOnCancelCallback != null) {
            // OK always passes an array, so null lets the callback tell cancel apart from OK with
            // an empty selection.
            fOnCancelCallback.onClose(null);
        }

        // Here the callback runs before disconnecting, the reverse of the order in onOK.
        disconnectHandlers();
    }

    private void disconnectHandlers() {
        if (fHandlers != null) {
            // Null entries are skipped rather than passed to disconnect.
            for (int i = 0; i < fHandlers.length; ++i) {
                ConnectHandle h = fHandlers[i];
                if (h != null) {
                    disconnect(h);
                    h = null;
                }
            }
        }
    }

}
