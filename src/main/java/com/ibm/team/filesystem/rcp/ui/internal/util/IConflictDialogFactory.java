package com.ibm.team.filesystem.rcp.ui.internal.util;

import com.ibm.team.filesystem.common.ILogicalChange;

import java.util.Collection;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

/**
 * The common interface for creating conflict dialogs
 */
public interface IConflictDialogFactory {

	    
		/**
		 * Create a conflict dialog for the specified parameters
		 * @param shell A shell
		 * @param conflictItems The conflicting items to display
		 * @param title The dialog title
		 * @param message The dialog message
		 * @return The newly created conflict dialog
		 */
		public ListDialog createConflictDialog(Shell shell, Collection<ILogicalChange> conflictItems, String title, String message) ;

}
