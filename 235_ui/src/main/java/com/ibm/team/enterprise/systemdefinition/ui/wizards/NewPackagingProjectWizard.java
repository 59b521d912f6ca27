package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterProperties;
import com.ibm.team.enterprise.systemdefinition.common.importer.ImporterFactoryException;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Wizard that creates a new Packaging project.
 * 
 * The wizard contains a wizard page to enter the project settings.
 * Upon selecting Finish, the settings are put into the project properties, 
 * then the Packaging API is called to create the Packaging project.
 * 
 */
@DebugGroup("zPackaging")
public class NewPackagingProjectWizard extends Wizard implements IWorkbenchWizard {
	
	private final String cls = this.getClass().getSimpleName();   //$NON-NLS-1$
	private final IDebugger dbg = new Debugger(this.getClass());
	
	private NewPackagingProjectWizardPage00 page00;
	
	/**
	 * Constructor for a new Packaging Project Wizard.
	 */
	public NewPackagingProjectWizard() {
		super();
	}

	/**
	 * Initializes a new wizard. Called by the platform.
	 * 
	 * @param	workbench		parameter not currently used
	 * @param	selection		parameter not currently used
	 */
	public final void init(final IWorkbench workbench, final IStructuredSelection selection) {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
		
		this.setWindowTitle(Messages.NewPackagingProjectWizard_Title);
		
		final ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/project_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
		this.setDefaultPageImageDescriptor(imageDescriptor);
		this.setHelpAvailable(true);
		
		mnm.leave(new String[0]);
	}
	
	/*
	 **************************************************
	 * Wizard Framework Methods
	 **************************************************
	 */
	
	/**
	 * Adds page(s) for this wizard.
	 */
	@Override
	public final void addPages() {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
		super.addPages();
		page00 = new NewPackagingProjectWizardPage00(Messages.NewPackagingProjectWizardPage00_Title);
		page00.setTitle(Messages.NewPackagingProjectWizardPage00_Title);
		page00.setDescription(Messages.NewPackagingProjectWizardPage00_Description);
		addPage(page00);
		mnm.leave(new String[0]);
	}
	
	/**
	 * Determines if it is possible to finish this wizard. 
	 * The <code>Finish</code> button will be enabled if this method returns <code>true</code>.
	 * This method is based on {@link WizardPage#isPageComplete() }.
	 * 
	 * @return <code>true</code> if finish is valid, <code>false</code> otherwise
	 */
	@Override
	public final boolean canFinish() {
		return super.canFinish();
	}
	
	/**
	 * Standard popup alert.
	 * 
	 * @param	status		the status UI sent to the user
	 */
	public final void openErrorDialog(final IStatus status) {
		openErrorDialog(null, status);
	}
	
	/**
	 * Standard popup alert.
	 * 
	 * @param	shell		the shell that holds the dialog, may be <code>null</code>
	 * @param	status		the status UI sent to the user
	 */
	public final void openErrorDialog(final Shell shell, final IStatus status) {
		final ErrorDialog dialog =
			new ErrorDialog(
					shell,
					Messages.NewPackagingProjectWizard_Error,
					Messages.NewPackagingProjectWizard_Title,
					status,
					IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
		dialog.setBlockOnOpen(true);
		// Off the UI thread there is no current display, so the dialog is queued on the default
		// display and this method returns before it opens. On the UI thread it opens here and
		// blocks until closed.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					dialog.open();
				}
			});
		} else {
			dialog.open();
		}
	}
	
	/**
	 * Signals when the wizard is being asked to perform the finish processing.
	 * Call the Packaging API to create the Packaging  project.
	 * 
	 * @return <code>true</code> if <code>performFinish</code> should be called upon <code>finish()</code>
	 */
	@Override
	public final boolean performFinish() {
		final Mnm mnm = new Mnm() {}.enter(dbg, cls, new String[0]);
		
		// Read into a final local before building the runnable, which captures it.
		final String projectName = page00.getProjectName();
		
		final IImporterProperties projectProperties = PackagingFactory.createProperties();
		try {
			projectProperties.setDescription(page00.getDescription());
			projectProperties.setId(page00.getId());
			projectProperties.setName(page00.getName());
			projectProperties.setPassword(page00.getPassword());
			projectProperties.setPasswordFile(page00.getPasswordFile());
			projectProperties.setProjectArea(page00.getProjectArea());
			projectProperties.setRepositoryAddress(page00.getRepository());
			projectProperties.setUserId(page00.getUserId());
		} catch (ImporterFactoryException ife) {
			openErrorDialog(new Status(Status.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ife.getMessage())); //$NON-NLS-1$
			// Returning false keeps the wizard open so the settings can be corrected.
			return false;
		}
		
		final IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					PackagingFactory.createProject(projectName, null, projectProperties, monitor);
				} catch (Exception e) {
					// Wrapping every failure lets the container rethrow it as
					// InvocationTargetException, whose cause's message is shown below.
					throw new InvocationTargetException(e);
				}
			}
		};
		
		// run the operation
		try {
			// With fork false the operation runs on the UI thread, so the error dialogs below open
			// directly and block. With cancelable false the user cannot stop it.
			getContainer().run(false, false, operation);
		} catch (InvocationTargetException ite) {
			openErrorDialog(new Status(Status.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
			ite.printStackTrace();
		} catch (Exception e) {
			openErrorDialog(new Status(Status.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.getMessage())); //$NON-NLS-1$
			e.printStackTrace();
		}
		
		mnm.leave(new String[0]);
		// Returns true even when the operation failed, so the wizard closes after the error dialog
		// has been shown.
		return true;
		
	}

}
