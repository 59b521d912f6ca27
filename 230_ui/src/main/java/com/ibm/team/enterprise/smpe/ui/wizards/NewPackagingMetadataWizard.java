/*
 * Runs a single-page workbench wizard that writes packaging metadata for a project. init accepts
 * the selection only when its first element is a project that passes the validity check, then
 * stores the project, its name and its packaging properties and loads the packaging languages.
 * addPages hands the project and properties to the one page, so init has to run first.
 * performFinish bundles the languages, project name and properties into a metadata object and
 * creates it on the UI thread. Any failure is reported through openErrorDialog, which moves to the
 * UI thread when it is called from elsewhere.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IImportedLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingMetadata;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.PackagingException;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Shared state is filled in by init and setLanguages, read by addPages and performFinish, and may
 * also be replaced from outside through the public setters.
 */
public class NewPackagingMetadataWizard extends Wizard implements IWorkbenchWizard {

    private NewPackagingMetadataWizardPage00 page00;
    private IProject project;
    private String projectName = "";
    private IPackagingProjectProperties projectProperties;
    /**
     * Final list that is cleared and refilled in place, so the reference returned by getLanguages
     * stays current after setLanguages runs.
     */
    private final List<IImportedLanguage> languages = new ArrayList<IImportedLanguage>();

    /**
     * {@inheritDoc}
     */
    public final void init(IWorkbench workbench, IStructuredSelection selection) {

        // If there is a current selection, the following code will determine if it is a project, and if so if it is
        // valid.

        if (!selection.isEmpty()) {
            // Only the first selected element is examined, and a selection that is not a project
            // is ignored without any message.
            Object selectedObject = selection.getFirstElement();
            if (selectedObject instanceof IProject) {
                IProject selectedProject = (IProject) selectedObject;
                // On an invalid project none of the fields are set, so project and
                // projectProperties stay null and projectName stays empty.
                if (PackagingUtilities.isProjectValid(selectedProject)) {
                    project = selectedProject;
                    projectName = project.getName();
                    projectProperties = PackagingUtilities.getProjectProperties(project);

                    setLanguages();
                } else {
                    // Reported at INFO severity, which the dialog still shows because its display
                    // mask includes INFO.
                    Status status = new Status(IStatus.INFO, "com.ibm.team.enterprise.smpe.ui", NLS.bind(Messages.NewPackagingMetadataWizard_Error_Project, selectedProject.getName(), new Object[0])); //$NON-NLS-1$
                    openErrorDialog(status);
                }
            }
        }

        setWindowTitle(Messages.NewPackagingMetadataWizard_Title);
        // Title and banner image are set whether or not a usable project was selected.
        ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.smpe.ui", "icons/wizban/antscript_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        setDefaultPageImageDescriptor(imageDescriptor);
    }

    /**
     * Add the wizard pages to the wizard
     */
    @Override
    public final void addPages() {
        super.addPages();

        // First page.

        page00 = new NewPackagingMetadataWizardPage00(Messages.NewPackagingMetadataWizardPage00_Title);
        page00.setTitle(Messages.NewPackagingMetadataWizardPage00_Title);
        page00.setDescription(Messages.NewPackagingMetadataWizardPage00_Description);

        // These may be null when init found no valid project; the page receives them exactly as
        // they are.
        page00.setProject(project);
        page00.setProjectProperties(projectProperties);

        addPage(page00);
    }

    @Override
    public final boolean canFinish() {
        // Adds nothing to the inherited decision.
        boolean shouldIFinish = super.canFinish();
        return shouldIFinish;
    }

    public final List<IImportedLanguage> getLanguages() {
        return languages;
    }

    public final IProject getProject() {
        return project;
    }

    public final String getProjectName() {
        return projectName;
    }

    public final IPackagingProjectProperties getProjectProperties() {
        return projectProperties;
    }

    /**
     * Opens an error dialog to display the exception.
     * 
     * @param status
     *            the status exception.
     */
    public final void openErrorDialog(final IStatus status) {
        openErrorDialog(null, status);
    }

    /**
     * Opens an error dialog to display the exception.
     * 
     * @param shell
     *            the shell that is parent or <code>null</code> to let the dialog use a default shell.
     * @param status
     *            the status exception.
     */
    public final void openErrorDialog(Shell shell, final IStatus status) {

        // The mask lets ERROR, WARNING and INFO statuses all be displayed.
        final ErrorDialog dialog = new ErrorDialog(
            shell,
            Messages.NewPackagingMetadataWizard_Error_Dialog_Title,
            Messages.NewPackagingMetadataWizard_Error_Dialog_Message,
            status,
            IStatus.ERROR | IStatus.WARNING | IStatus.INFO);
        // Blocking open means a call made on the UI thread returns only after the user closes the
        // dialog.
        dialog.setBlockOnOpen(true);

        // If this is a background thread, then you need to use Display.asyncExec
        // since this may not be on the UI thread.

        if (Display.getCurrent() == null) {
            // Display.getCurrent is null on threads without a display, so the open is queued on
            // the default display's UI thread, and this call returns before the dialog appears.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    dialog.open();
                }
            });

        } else {
            dialog.open();
        }
    }

    @Override
    public final boolean performFinish() {

        // The metadata object is filled before the operation runs; it is final so the anonymous
        // runnable can capture it.
        final IPackagingMetadata metadata = PackagingFactory.createPackagingMetadata();

        metadata.setLanguages(languages);
        metadata.setProjectName(project.getName());
        metadata.setProjectProperties(projectProperties);

        // Any exception from creation is wrapped so that the container's run method reports it as
        // an InvocationTargetException.
        final IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
                try {
                    PackagingFactory.createMetadata(getProject(), metadata, progressMonitor);
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            // fork false runs the operation in the UI thread, and cancelable false gives the user
            // no way to cancel it.
            getContainer().run(false, false, operation);
        } catch (InvocationTargetException ite) {
            // Unwraps the exception so the dialog shows the message of the underlying failure.
            Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", ite.getTargetException().getMessage()); //$NON-NLS-1$
            openErrorDialog(status);

        } catch (Exception e) {
            Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getMessage()); //$NON-NLS-1$
            openErrorDialog(status);
        }

        // true is returned whether or not creation succeeded, so the wizard closes after any error
        // dialog has been dismissed.
        return true;
    }

    public final void setLanguages() {

        try {
            // Cleared first so that a repeat call replaces the languages instead of appending; if
            // the lookup throws, the list stays empty.
            languages.clear();
            languages.addAll(PackagingUtilities.getPackagingLanguages(project));
        } catch (PackagingException e) {
            Status status = new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getMessage()); //$NON-NLS-1$
            openErrorDialog(status);
            // Besides the dialog, the stack trace is printed to standard error.
            e.printStackTrace();
        }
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
