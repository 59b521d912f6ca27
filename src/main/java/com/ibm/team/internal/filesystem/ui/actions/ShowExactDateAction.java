/*
 * Shows the first selected date in an information dialog, with the full date-and-time text for the
 * default locale and its raw millisecond value.
 */
package com.ibm.team.internal.filesystem.ui.actions;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowExactDateAction extends AbstractActionDelegate {

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		DateFormat format= DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL);
		// The first selected element must be a Date, or this cast fails.
		Date toShow= (Date)selection.getFirstElement();
		// The formatted text is argument {0} and the milliseconds since the epoch are argument {1}
		// of the message template.
		String text= NLS.bind(Messages.ShowExactDateAction_0, format.format(toShow), Long.valueOf(toShow.getTime()));
		IStatus message= StatusUtil.newStatus(this, IStatus.INFO, text);
		MessageDialogFactory.showMessage(shell, Messages.ShowExactDateAction_1, message); 
	}

}
