/*
 * Builds a packaging engine from the values entered on the wizard's single page and asks
 * PackagingFactory to create it for the chosen project. init reads the workbench selection: if its
 * first element is a project that passes PackagingUtilities.isProjectValid, the project, its name
 * and its properties are stored; otherwise an info dialog is shown. addPages hands that project to
 * the page, which locks its project field when one is set. As the user edits the name, the page
 * writes the project, name and properties back through the setters. performFinish reads the engine
 * id, description and project name from the page and runs the creation in the wizard container.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingEngine;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Generate a packaging engine for SMP/E builds using the packaging utilities
 * <code>PackagingUtilities</code> and <code>PackagingFactory</code>.
 * 
 * @see {@link NewPackagingEngineWizardPage00}
 */
public class NewPackagingEngineWizard extends Wizard implements IWorkbenchWizard {

	/**
	 * Created in addPages and read by performFinish, so addPages must have run before Finish.
	 */
	private NewPackagingEngineWizardPage00 page00;
	private IProject project;
	/**
	 * Starts as an empty string rather than null, so the page's name field gets empty initial text
	 * when no project was selected. The page sets it back to null when a valid name becomes
	 * invalid.
	 */
	private String projectName = ""; //$NON-NLS-1$
	private IPackagingProjectProperties projectProperties;

	/**
	 * Sole constructor.
	 */
	public NewPackagingEngineWizard() {
	}

	/**
	 * {@inheritDoc}
	 */
	public final void init(IWorkbench workbench, IStructuredSelection selection) {
		// Only the first selected element is checked. An empty selection or a non-project element
		// leaves project null, and the page then shows an empty, editable name field.
		if (!selection.isEmpty() && selection.getFirstElement() instanceof IProject) {
			IProject selectedProject = (IProject) selection.getFirstElement();
			if (PackagingUtilities.isProjectValid(selectedProject)) {
				project = selectedProject;
				projectName = project.getName();
				projectProperties = PackagingUtilities.getProjectProperties(project);
			} else {
				// Reported at INFO severity. The wizard still opens, with no project preset.
				openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
						NLS.bind(Messages.NewPackagingEngineWizard_Error_Project, selectedProject.getName())));
			}
		}
		setWindowTitle(Messages.NewPackagingEngineWizard_Title);
		ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.smpe.ui", //$NON-NLS-1$
				"icons/wizban/engine_wizban.gif"); //$NON-NLS-1$
		setDefaultPageImageDescriptor(imageDescriptor);
	}

	@Override
	public final void addPages() {
		super.addPages();

		page00 = new NewPackagingEngineWizardPage00(Messages.NewPackagingEngineWizardPage00_Title);
		page00.setTitle(Messages.NewPackagingEngineWizardPage00_Title);
		page00.setDescription(Messages.NewPackagingEngineWizardPage00_Description);
		// Relies on init having run first. A null project leaves the page's name field editable.
		page00.setProject(project);
		addPage(page00);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean canFinish() {
		return super.canFinish();
	}

	public final IProject getProject() {
		return project;
	}

	public final String getProjectName() {
		return projectName;
	}

	/**
	 * Valid if a valid project has been set via selection or on the page.
	 * 
	 * @return the project properties, or <code>null</code>
	 */
	public final IPackagingProjectProperties getProjectProperties() {
		return projectProperties;
	}

	/**
	 * Open an error dialog for the specified status.
	 * 
	 * @param errorStatus
	 */
	private final void openErrorDialog(final IStatus errorStatus) {
		// The mask includes ERROR, WARNING and INFO, so the dialog displays any severity this
		// class reports. The dialog has no parent shell.
		final ErrorDialog dialog = new ErrorDialog(null, Messages.NewPackagingEngineWizard_Error, null, errorStatus, IStatus.ERROR
				| IStatus.WARNING | IStatus.INFO);
		dialog.setBlockOnOpen(true);
		// Display.getCurrent() is null off the UI thread. In that case the dialog is queued on the
		// default display, so the caller returns before the dialog blocks.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					dialog.open();
				}
			});
		} else {
			dialog.open();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final boolean performFinish() {

		// The id and description come already trimmed from the page's getters.
		final IPackagingEngine engineJbe = PackagingFactory.createPackagingEngineJbe();
		engineJbe.setEngineId(page00.getEngineId());
		engineJbe.setEngineDesc(page00.getEngineDesc());
		engineJbe.setProjectName(page00.getProjectName());

		// run operation to create the packaging engine
		IRunnableWithProgress operation = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					// Uses the wizard's project, which comes from init or from the page's listener
					// each time the name validates. page00's project name is only copied into the
					// engine.
					PackagingFactory.createEngine(getProject(), engineJbe, monitor);
				} catch (Exception e) {
					// Wrapping every failure lets the container's run report it as an
					// InvocationTargetException, which is handled below.
					throw new InvocationTargetException(e);
				}
			}
		};

		try {
			// fork=false runs the operation in the UI thread, and cancelable=false offers no
			// cancel.
			getContainer().run(false, false, operation);
		} catch (InvocationTargetException ite) {
			openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
		} catch (Exception e) {
			openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getMessage())); //$NON-NLS-1$
		}
		// Returns true in every case, so the wizard closes even after the error dialog was shown.
		return true;
	}

	public final void setProject(IProject project) {
		this.project = project;
	}

	public final void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public final void setProjectProperties(IPackagingProjectProperties projectProperties) {
		this.projectProperties = projectProperties;
	}
}
