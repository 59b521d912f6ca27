package com.ibm.team.enterprise.systemdefinition.ui.helper;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.Collections;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Reports a language definition that no longer exists in the repository and removes it from the
 * repository's item manager.
 */
public class ItemNotFoundHelper {

    /**
	 * Handle a language definition which could not be looked up in the jazz repository.
	 * 
	 * @param languageDefinition the language definition which could not be looked up in the jazz repository.
	 * @param severity the severity of the problem (see {@link Status} for valid values)
	 */
	public static void handleDeletedLanguageDefinition(IItemHandle languageDefinition, int severity) {
		ValidationHelper.validateNotNull("languageDefinition", languageDefinition); //$NON-NLS-1$
		
        handleDeletedLanguageDefinition(languageDefinition, null, severity);		
	}

	/**
	 * Handle a language definition which could not be looked up in the jazz repository.
	 * 
	 * @param languageDefinition the language definition which could not be looked up in the jazz repository.
	 * @param message the first part of the message to show in the error dialog
	 * @param severity the severity of the problem (see {@link Status} for valid values)
	 */
	public static void handleDeletedLanguageDefinition(IItemHandle languageDefinition, String message, int severity) {
		ValidationHelper.validateNotNull("languageDefinition", languageDefinition); //$NON-NLS-1$
		
		//Log on UI:
		final Status status = new Status(severity, Activator.getUniqueIdentifier(), 
		        NLS.bind(Messages.ItemNotFoundHelper_SELECTED_LANGUAGE_DEFINITION_DELETED, 
		                languageDefinition.getItemType().getName()));
		// The dialog opens asynchronously, so the item manager is updated before the user sees it.
		displayErrorDialog(Messages.ItemNotFoundHelper_LANGUAGE_DEFINITION_DELETED_ERROR_DIALOG_TITLE, message, status);
		
		updateItemManager(languageDefinition);
	}
    
    /**
     * Delete the deleted item handle from the item manager
     * 
     * @param languageDefinition the deleted item handle to delete in the item manager
     */
    @SuppressWarnings("unchecked")
    public static void updateItemManager(IItemHandle languageDefinition) {
        // The origin must be an ITeamRepository or the cast fails. With no origin, nothing is
        // removed.
        ITeamRepository repository = (ITeamRepository)languageDefinition.getOrigin();
        if(repository != null) {
            repository.itemManager().applyItemDeletes(Collections.singletonList(languageDefinition));
        }
    }

	/**
	 * Displays an error dialog for the given message and status
	 * 
	 * @param title - the title of the dialog
	 * @param message - the message of the dialog
	 * @param status - the error status to display
	 */
	protected static void displayErrorDialog(final String title, final String message, final Status status) {
	    final Display display = Display.getDefault();
		// Posted to the UI thread so callers on any thread can use this. The dialog opens later,
		// not before this method returns.
		display.asyncExec(new Runnable() {
			public void run() {
				// openError blocks until the dialog closes, so the temporary shell is disposed
				// only afterwards.
				Shell shell = new Shell();
				try {
					ErrorDialog.openError(shell,
					        Messages.ItemNotFoundHelper_LANGUAGE_DEFINITION_DELETED_ERROR_DIALOG_TITLE, message, status);
				} finally {
					shell.dispose();
				}

			}
		});
	}
        
}
