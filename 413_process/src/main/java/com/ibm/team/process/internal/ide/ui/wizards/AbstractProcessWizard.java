/*
 * Runs a wizard's finish work as a cancelable operation in the wizard container and turns failures
 * into an error dialog. performFinish wraps the subclass's doFinish in a runnable. Repository
 * exceptions are wrapped in InvocationTargetException so they can leave the runnable. reportError
 * then unwraps them and chooses a message: fixed texts for permission and license refusals, and
 * otherwise the subclass's getErrorMessage after logging.
 */
package com.ibm.team.process.internal.ide.ui.wizards;

import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

public abstract class AbstractProcessWizard extends Wizard
{

	public AbstractProcessWizard()
	{
		super();
	}

    /**
     * Called from performFinish inside the container's forked operation, so it may run outside the
     * UI thread and must not touch widgets directly.
     */
    protected abstract void doFinish(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException;

    protected abstract String getErrorMessage();

    public boolean performFinish()
	{
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException
			{
				try
				{
                    doFinish(monitor);
				}
				catch (TeamRepositoryException x)
				{
					throw new InvocationTargetException(x);
				}
				finally
				{
					// Ends the monitor on success and failure alike, so the progress area is never
					// left running.
					monitor.done();
				}
			}
		};
		try
		{
			// Forked and cancelable; a cancel arrives as InterruptedException and returns false,
			// which keeps the wizard open without an error dialog.
			getContainer().run(true, true, runnable);
			return true;
		}
		catch (InterruptedException x)
		{
			return false;
		}
		catch (InvocationTargetException x)
		{
			reportError(x);
			return false;
		}
	}

	protected void reportError(InvocationTargetException invocationException)
	{
		// Falls back to the wrapper itself when no target is set, so the dialog and log always get
		// a non-null exception.
		Throwable exception = invocationException.getTargetException();
		if (exception == null)
			exception = invocationException;
		
		String message;
		if (exception instanceof PermissionDeniedException)
		{
			message = Messages.AbstractProcessWizard_0; 
		}
        else if (exception instanceof LicenseNotGrantedException)
        {
            message = Messages.AbstractProcessWizard_2; 
        }
		else
		{
            // Only unexpected failures are logged; permission and license refusals are shown to
            // the user without a log entry.
            ProcessIdeUIPlugin.getDefault().log(exception);
            message = getErrorMessage();
		}
		ErrorDialog.openError(getShell(), 
		                      Messages.AbstractProcessWizard_1, 
		                      null,
                              new Status(IStatus.ERROR,
                                         "com.ibm.team.process.ide.ui", //$NON-NLS-1$
                                         message,
                                         exception));
	}
}
