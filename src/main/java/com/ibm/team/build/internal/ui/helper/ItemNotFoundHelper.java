package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.BuildUIDialogMessages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.Collections;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Contains helper methods for handling deleted build items.
 */
public class ItemNotFoundHelper {

    /**
     * Handles the deletion of the given build item. Displays an error dialog
     * indicating the deletion and removes the reference to the deleted build
     * item in the item manager for the build item.
     * 
     * @param buildItem The build item that has been deleted. Cannot be
     *            <code>null</code>.
     * @param severity The severity of the error. Must be one of
     *            {@link IStatus#INFO}, {@link IStatus#WARNING},
     *            {@link IStatus#ERROR}.
     */
    public static void handleDeletedBuildItem(IItemHandle buildItem, int severity) {
        ValidationHelper.validateNotNull("buildItem", buildItem); //$NON-NLS-1$
        handleDeletedBuildItem(buildItem, null, severity);
    }

    /**
     * Handles the deletion of the given build item. Displays an error dialog
     * indicating the deletion and removes the reference to the deleted build
     * item in the item manager for the build item.
     * 
     * @param buildItem The item that has been deleted. Cannot be
     *            <code>null</code>.
     * @param message An overriding message shown in the error dialog. May be
     *            <code>null</code>.
     * @param severity The severity of the error. Must be one of
     *            {@link IStatus#INFO}, {@link IStatus#WARNING},
     *            {@link IStatus#ERROR}.
     */
    public static void handleDeletedBuildItem(IItemHandle buildItem, String message, int severity) {
        ValidationHelper.validateNotNull("buildItem", buildItem); //$NON-NLS-1$

        // The status always carries the fixed "deleted" text; the caller's message, if not null,
        // overrides what the dialog shows.
        Status status = new Status(severity, BuildUIPlugin.getUniqueIdentifier(), BuildUIDialogMessages.SELECTED_BUILD_ITEM_DELETED);
        // The dialog is only queued here, so the item manager update below normally runs before
        // the dialog appears.
        displayErrorDialog(BuildUIDialogMessages.BUILD_ITEM_DELETED_ERROR_DIALOG_TITLE, message, status);
        updateItemManager(buildItem);
    }

    /**
     * Applies the deletion of the specified <code>buildItem</code> to the
     * item manager of its repository, if the item has one.
     * @param buildItem The build item for which to update the
     *            item manager.
     */
    public static void updateItemManager(IItemHandle buildItem) {
        // An item with no origin has no item manager to update and is left alone. A non-null
        // origin must be an ITeamRepository or the cast throws.
        ITeamRepository repo = (ITeamRepository) buildItem.getOrigin();
        if (repo != null) {
            repo.itemManager().applyItemDeletes(Collections.singletonList(buildItem));
        }
    }
    
    /**
     * Displays the given {@link Status} as an error message
     * 
     * @param title The title of the erorr dialog
     * @param message The overriding error message shown on the dialog
     * @param status The status for the error, providing the details
     */
    protected static void displayErrorDialog(final String title,final String message, final Status status) {
        // Posted to the UI thread, so this can be called from any thread; it returns before the
        // dialog is shown.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                // Temporary shell that only parents the dialog
                Shell shell = new Shell();
                // openError blocks until the dialog closes. The temporary shell is then disposed,
                // even if opening the dialog throws.
                try {
                    ErrorDialog.openError(shell, BuildUIDialogMessages.BUILD_ITEM_DELETED_ERROR_DIALOG_TITLE, message, status);
                } finally {
                    shell.dispose();
                }
            }
        });
            
    }
}
