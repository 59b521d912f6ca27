/*
 * Wizard for creating a zFS component project. addPages builds the single name page and init sets
 * the window title and banner image. performFinish hands the trimmed name from that page to
 * ZHfsComponentFactory inside a progress runnable. Any failure of the creation is wrapped, caught
 * back in performFinish and shown through openErrorDialog, which opens the dialog on the UI
 * thread.
 */
package com.ibm.team.enterprise.common.ui.wizards;

import com.ibm.team.enterprise.common.client.ZHfsComponentFactory;
import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.common.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard creating a new zFS component project with the name entered on its
 * first page.
 */

public class NewZHfsProjectWizard extends Wizard implements IWorkbenchWizard
{

	/**
	 * Created in addPages; performFinish and its error handling read the project name from it, so
	 * it must exist before Finish is pressed.
	 */
	private NewZHfsProjectFirstPage firstPage;

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * create the project and finish.
	 */
	public boolean performFinish()
	{
		// The runnable turns any creation failure into an InvocationTargetException, the checked
		// exception IRunnableWithProgress.run uses to report a failed operation.
		IRunnableWithProgress operation = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException
			{
				try
				{
					ZHfsComponentFactory.createZComponentProject(firstPage.getProjectName(), null,
							monitor);
				}
				catch (Exception e)
				{
					// The cause's message is reused as the wrapper's message, so the status built
					// in performFinish shows the original text.
					throw new InvocationTargetException(e, e.getMessage());
				}

			}
		};
		try
		{
			// fork false runs the operation in the UI thread, and cancelable false offers no
			// cancel button.
			getContainer().run(false, false, operation);
		}
		catch (InvocationTargetException e)
		{
			// The status carries the creation error as its detail, while the bound message names
			// the project that could not be created.
			openErrorDialog(new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), e
					.getMessage()), NLS.bind(Messages.NewZHfsProjectWizard_PROJECT_ERROR_EXCP,
					firstPage.getProjectName()));
		}
		catch (Exception e)
		{
			openErrorDialog(new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), e
					.getMessage()));
		}
		// True closes the wizard whether or not creation succeeded; failures are reported only
		// through the error dialog.
		return true;
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish()
	{
		return super.canFinish();
	}

	/**
	 * Adds the project name page.
	 */
	@Override
	public void addPages()
	{
		super.addPages();
		firstPage = new NewZHfsProjectFirstPage(
				com.ibm.team.enterprise.common.ui.nls.Messages.NewZHfsProjectWizard_PROJECT_NEW_PROJECT_LABEL);
		firstPage
				.setTitle(com.ibm.team.enterprise.common.ui.nls.Messages.NewZHfsProjectWizard_PROJECT_LABEL);
		firstPage
				.setDescription(com.ibm.team.enterprise.common.ui.nls.Messages.NewZHfsProjectWizard_PROJECT_DESCRIPTION);
		addPage(firstPage);
	}

	/**
	 * Sets the window title and the default page image.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		// Set window title
		setWindowTitle(com.ibm.team.enterprise.common.ui.nls.Messages.NewZHfsProjectWizard_PROJECT_NEW_PROJECT_LABEL);
		// Set default image descriptor for wizard
		ImageDescriptor defaultImageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ibm.team.enterprise.common.ui", //$NON-NLS-1$
				"icons/wizban/zHfsProjectBanner_wiz.gif"); //$NON-NLS-1$
		setDefaultPageImageDescriptor(defaultImageDescriptor);
	}

	private void openErrorDialog(IStatus errorStatus)
	{
		openErrorDialog(errorStatus, null);
	}

	private void openErrorDialog(IStatus errorStatus, String message)
	{
		String errorTitleMessage = Messages.NewZHfsProjectWizard_PROJECT_ERROR_TITLE;
		// The mask lets the dialog show statuses of error, warning or info severity.
		final ErrorDialog dialog = new ErrorDialog(getShell(), errorTitleMessage, message,
				errorStatus, IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
		dialog.setBlockOnOpen(true);
		// getCurrent is null off the UI thread, so the dialog is posted to the default display
		// instead of being opened directly.
		if (Display.getCurrent() == null)
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					dialog.open();
				}
			});
		}
		else
			dialog.open();
	}

}
