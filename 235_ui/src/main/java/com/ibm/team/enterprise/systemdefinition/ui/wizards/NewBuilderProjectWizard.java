/*
 * Workbench wizard that collects, on one page, the details for a new builder project and then
 * creates it. init sets the title, banner image and help, and addPages creates the page that
 * performFinish later reads. performFinish copies the page values into a properties object from
 * BuilderFactory, then runs project creation through the wizard container on the UI thread. Errors
 * from either stage go to an error dialog. openErrorDialog opens that dialog at once on a UI
 * thread, and otherwise queues it on the default display.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.enterprise.systemdefinition.client.builder.BuilderFactory;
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

@DebugGroup("zBuilder")
 public class NewBuilderProjectWizard extends Wizard implements IWorkbenchWizard {

    /**
     * Class name passed with dbg to each Mnm enter call.
     */
    private final String cls = this.getClass().getSimpleName();

    private final IDebugger dbg = new Debugger(this.getClass());

    private NewBuilderProjectWizardPage00 page00;

    public NewBuilderProjectWizard() {
        ;
    }

    @Override
    public final void init(final IWorkbench workbench, final IStructuredSelection selection) {

        // enter and leave bracket the method body for dbg.
        final Mnm mnm = new Mnm() {
        }.enter(dbg, cls);

        setWindowTitle(Messages.NewBuilderProjectWizard_Title);

        final ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin(
                "com.ibm.team.enterprise.systemdefinition.ui", "icons/wizban/project_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        setDefaultPageImageDescriptor(imageDescriptor);
        setHelpAvailable(true);

        mnm.leave();
    }

    @Override
    public final void addPages() {

        final Mnm mnm = new Mnm() {
        }.enter(dbg, cls);

        super.addPages();

        page00 = new NewBuilderProjectWizardPage00(Messages.NewBuilderProjectWizardPage00_Title);
        page00.setTitle(Messages.NewBuilderProjectWizardPage00_Title);
        page00.setDescription(Messages.NewBuilderProjectWizardPage00_Description);
        addPage(page00);

        mnm.leave();
    }

    @Override
    public final boolean canFinish() {
        return super.canFinish();
    }

    public final void openErrorDialog(final IStatus status) {
        openErrorDialog(null, status);
    }

    public final void openErrorDialog(final Shell parent, final IStatus status) {
        // The mask covers OK, INFO, WARNING and ERROR, so statuses of each of these severities are
        // shown.
        final ErrorDialog dialog = new ErrorDialog(
                parent,
                Messages.NewBuilderProjectWizard_Error_Title,
                Messages.NewBuilderProjectWizard_Error_Message,
                status,
                IStatus.OK | IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        dialog.setBlockOnOpen(true);
        // getCurrent is null off the UI thread. The dialog is then queued with asyncExec, so this
        // method returns before the dialog closes even though it blocks on open.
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

    @Override
    public final boolean performFinish() {

        final Mnm mnm = new Mnm() {
        }.enter(dbg, cls);

        // Page values are read here, before the runnable is built, and the runnable uses only
        // these captured locals.
        final String projectName = page00.getProjectName();
        final IImporterProperties projectProperties = BuilderFactory.createProperties();
        try {
            projectProperties.setDescription(page00.GetDescription());
            projectProperties.setId(page00.getId());
            projectProperties.setName(page00.GetName());
            projectProperties.setPassword(page00.getPassword());
            projectProperties.setPasswordFile(page00.getPasswordFile());
            projectProperties.setProjectArea(page00.getProjectArea());
            projectProperties.setRepositoryAddress(page00.getRepository());
            projectProperties.setUserId(page00.getUserId());
        } catch (ImporterFactoryException e) {
            // Returning false keeps the wizard open after a setter fails.
            openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.getMessage())); //$NON-NLS-1$
            return false;
        }
        final IRunnableWithProgress operation = new IRunnableWithProgress() {
            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // Any exception is wrapped, since run may throw only InvocationTargetException
                    // or InterruptedException.
                    BuilderFactory.createProject(projectName, null, projectProperties, monitor);
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                }
            }
        };
        try {
            // fork false runs the operation in the UI thread and cancelable false allows no
            // cancel, so the call returns only once creation has ended.
            getContainer().run(false, false, operation);
        } catch (InvocationTargetException ite) {
            // Shows the message of the wrapped exception rather than of the wrapper.
            openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
            ite.printStackTrace();
        } catch (Exception e) {
            openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.systemdefinition.ui", e.getMessage())); //$NON-NLS-1$
            e.printStackTrace();
        }

        mnm.leave();
        // True is returned after a creation failure too, so the wizard closes in both cases.
        return true;
    }
}
