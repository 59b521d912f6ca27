package com.ibm.team.repository.rcp.ui.workingcopy;

import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.internal.viewers.ChoiceEnumeration;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class WorkingCopies {
	
	private WorkingCopies() {
	}
	
	public static IWorkingCopyManager getWorkingCopyManager() {
		return WorkingCopyManager.getInstance();
	}
	
	/**
	 * A helper method for saving a working copy.
	 * 
	 * @param currentShell the current shell
	 * @param input the working copy to save
	 * @param mon the progress monitor to use
	 */
	public static boolean performSave(Shell currentShell, IWorkingCopy input, IProgressMonitor mon) {
		// Saves the single copy through the collection version.
		return performSave(currentShell, Collections.singleton(input), mon);
	}

	/**
	 * A helper method for saving one or more working copies.
	 * 
	 * @param currentShell the current shell
	 * @param input the working copies to save
	 * @param mon the progress monitor to use
	 */
	public static boolean performSave(
		Shell currentShell,
		Collection<IWorkingCopy> input,
		IProgressMonitor mon){
		try {
			performSaveThrowExceptions(currentShell, input, mon);
			return true;
		} catch (CoreException e){
			// Cancelled by the user --> nothing to report
			if (e.getStatus().getSeverity() == IStatus.CANCEL) {
				return false;
			}
			MessageDialogFactory.showMessage(currentShell, StatusUtil.newStatus(WorkingCopies.class, e));
		}
		return false;
	}
	
	/**
	 * Saves the given working copies, asking the user how to resolve each save
	 * conflict. Throws an exception if for any reason other than a save conflict
	 * it was not possible to save one or more of the working copies. Throws
	 * an exception with a status code with severity of IStatus.CANCEL if the user cancels
	 * while saving.
	 * 
	 * @param currentShell the current shell
	 * @param inputs the working copies to save
	 * @param monitor the progress monitor to use
	 */
	public static void performSaveThrowExceptions(
		Shell currentShell,
		final Collection<IWorkingCopy> inputs,
		IProgressMonitor monitor)throws CoreException {

		// One unit of work per working copy.
		final SubMonitor childProgress = SubMonitor.convert(monitor, inputs.size());

		// Counts the copies already handled, so progress can be rescaled after a conflict.
		int i=0;
		for (Iterator<IWorkingCopy> iter = inputs.iterator(); iter.hasNext();) {
			final IWorkingCopy next = iter.next();
			try {
				next.save(childProgress.newChild(1));
			} catch (SaveConflictException e) {
				// The array lets the anonymous callback hand the choice back. The answer is read
				// after openModalDialog returns.
				final Object[] answer = new Object[1];
				Parts.openModalDialog(currentShell, new IPartResult() {
					public void setResult(Object result) {
						answer[0] = result;
					}
				}, new MessageDialogFactory(
					new ChoiceEnumeration()
						.add(MessageDialogFactory.YES)
						.add(MessageDialogFactory.NO)
						.add(MessageDialogFactory.CANCEL),
					MessageDialogFactory.getImageForType(2),
					Messages.WorkingCopies_0,
					NLS.bind(Messages.WorkingCopies_1, next.getName())));
				
				if (answer[0].equals(MessageDialogFactory.YES.getValue())) {
					// The conflicted save already used its unit, so remaining work is reset to
					// give the retry a fresh one. For example, with 5 inputs and a conflict on the
					// third (i=2), remaining becomes 3 and the overwrite takes 1.
					childProgress.setWorkRemaining(inputs.size() - i);
					next.saveAndOverwrite(childProgress.newChild(1));
				} else if (answer[0].equals(MessageDialogFactory.NO.getValue())) {
					childProgress.setWorkRemaining(inputs.size() - i);
					next.revert(childProgress.newChild(1));
				} else {
					// Cancel stops before the remaining copies. Copies saved earlier stay saved.
					throw new CoreException(Status.CANCEL_STATUS);
				}
			}
			i++;
		}
	}

	
}
