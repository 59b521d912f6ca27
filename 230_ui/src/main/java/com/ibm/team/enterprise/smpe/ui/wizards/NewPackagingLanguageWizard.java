/*
 * Creates a packaging language definition in a selected packaging project. The first page is
 * registered directly, while addPage is overridden so that pages offered by a chosen language
 * wizard are held in a private list, registered by addLanguagePages and disposed by
 * clearLanguagePages. Finish stays disabled until setLanguageWizard has stored a language wizard;
 * performFinish then takes its packaging language and runs PackagingFactory.createLanguage inside
 * the wizard container on the UI thread. Failures are shown in an error dialog and the wizard
 * closes either way.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.client.packaging.PackagingUtilities;
import com.ibm.team.enterprise.smpe.common.IPackagingLanguage;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.ui.ILanguageWizard;
import com.ibm.team.enterprise.smpe.ui.LanguageWizardItems;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.common.model.Itemtype;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NewPackagingLanguageWizard extends Wizard implements IWorkbenchWizard {
    private NewPackagingLanguageWizardPage00 page00;
    private IProject project;
    private String projectName = "";
    private IPackagingProjectProperties projectProperties;
    private Itemtype languageType;
    private ILanguageWizard languageWizard;
    /**
     * Map of language wizards keyed by string, taken from the LanguageWizardItems singleton in
     * init.
     */
    private Map<String, ILanguageWizard> languageWizards;
    /**
     * Buffer of language pages collected through the overridden addPage, not yet registered with
     * the wizard.
     */
    private List<IWizardPage> pages = new ArrayList<IWizardPage>();

    public NewPackagingLanguageWizard() {
        super();
    }

    public final void init(IWorkbench workbench, IStructuredSelection selection) {
        // Only an IProject as first element is used; otherwise project and properties stay null,
        // and the language map is still loaded below.
        if (!selection.isEmpty() && selection.getFirstElement() instanceof IProject) {
            IProject selectedProject = (IProject) selection.getFirstElement();
            if (PackagingUtilities.isProjectValid(selectedProject)) {
                this.project = selectedProject;
                this.projectName = this.project.getName();
                this.projectProperties = PackagingUtilities.getProjectProperties(this.project);
            } else {
                // An invalid project gets only an INFO dialog and no properties are loaded.
                openErrorDialog(new Status(IStatus.INFO, "com.ibm.team.enterprise.smpe.ui", NLS.bind(Messages.NewPackagingLanguageWizard_Error_Project, selectedProject
                        .getName())));
            }
        }

        // Loaded whatever the selection, so the language map is available even when no valid
        // project was found.
        LanguageWizardItems itemInstance = LanguageWizardItems.getInstance(new Debugger(this.getClass()));
        this.languageWizards = itemInstance.getItemMap();

        setWindowTitle(Messages.NewPackagingLanguageWizard_Title);
        ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.smpe.ui", "icons/wizban/language_wizban.gif");
        this.setDefaultPageImageDescriptor(imageDescriptor);

    }

    public void addLanguagePages() {
        // Add the pages of the selected language wizard
        for (IWizardPage page : pages) {
            // super.addPage bypasses the buffering override so each buffered page is actually
            // registered with the wizard.
            super.addPage(page);
        }
    }

    public void clearLanguagePages() {
        // Dispose and remove previous pages
        for (IWizardPage page : pages) {
            // Only the local buffer is disposed and replaced; pages already registered through
            // addLanguagePages are not removed from the wizard here.
            page.dispose();
        }
        pages = new ArrayList<IWizardPage>();
    }

    @Override
    public void addPage(IWizardPage page) {
        // Any caller of addPage only buffers the page; it appears in the wizard after
        // addLanguagePages runs.
        pages.add(page);
    }

    @Override
    public final void addPages() {
        // The first page prompts the user to select a language
        this.page00 = new NewPackagingLanguageWizardPage00(Messages.NewPackagingLanguageWizardPage00_Title);
        this.page00.setTitle(Messages.NewPackagingLanguageWizardPage00_Title);
        this.page00.setDescription(Messages.NewPackagingLanguageWizardPage00_Description);
        this.page00.setProject(this.project);
        this.page00.setProjectProperties(this.projectProperties);
        // Calls super.addPage directly so the first page is registered at once instead of going
        // into the buffer.
        super.addPage(this.page00);
    }

    /**
     * Determines if the 'Finish' button can be enabled.
     * 
     * @return true to enable the 'Finish' button, and false to disable it
     */
    @Override
    public final boolean canFinish() {
        // Finish is only enabled after the language wizard selects a language
        // to create
        if (this.languageWizard == null) {
            // Until a language wizard is set, Finish stays disabled even if every page reports
            // complete.
            return false;
        }
        return super.canFinish();
    }

    /**
     * @return the languageWizard
     */
    public final ILanguageWizard getLanguageWizard() {
        return this.languageWizard;
    }

    /**
     * @return the languageWizards
     */
    public final Map<String, ILanguageWizard> getLanguageWizards() {
        return this.languageWizards;
    }

    /**
     * @return the languageType
     */
    public final Itemtype getLanguageType() {
        return this.languageType;
    }

    /**
     * @return the project
     */
    public final IProject getProject() {
        return this.project;
    }

    /**
     * @return the project name
     */
    public final String getProjectName() {
        return this.projectName;
    }

    /**
     * @return the project's properties
     */
    public final IPackagingProjectProperties getProjectProperties() {
        return this.projectProperties;
    }

    public final void openErrorDialog(final IStatus status) {
        this.openErrorDialog(null, status);
    }

    public final void openErrorDialog(final Shell parent, final IStatus status) {
        final ErrorDialog dialog = new ErrorDialog(parent, Messages.NewPackagingLanguageWizard_Error_Dialog_Title, Messages.NewPackagingLanguageWizard_Error_Dialog_Message,
                status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO | IStatus.OK);
        dialog.setBlockOnOpen(true);
        if (Display.getCurrent() == null)
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    dialog.open();
                }
            });
        else
            dialog.open();
    }

    /**
     * Completes processing of the wizard. If this method returns true, the wizard will close; otherwise, it will stay
     * active.
     * 
     * @return true to indicate the finish request was accepted, and false to indicate that the finish request was
     *         refused
     */
    @Override
    public final boolean performFinish() {

        // Relies on languageWizard being non-null, which canFinish ensures before Finish can be
        // pressed.
        final IPackagingLanguage packagingLangugage = this.languageWizard.getPackagingLangugage();

        IRunnableWithProgress operation = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    PackagingFactory.createLanguage(getProject(), packagingLangugage, monitor);
                } catch (Exception e) {
                    // Any failure is wrapped so the container's run method reports it as an
                    // InvocationTargetException.
                    throw new InvocationTargetException(e);
                }
            }
        };

        try {
            // fork false runs the operation on the UI thread and cancelable false hides the cancel
            // button; the call returns only when creation ends.
            this.getContainer().run(false, false, operation);
        } catch (InvocationTargetException ite) {
            // Shows the message of the wrapped exception thrown by createLanguage, not the
            // wrapper's.
            this.openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", ite.getTargetException().getMessage()));
        } catch (Exception e) {
            this.openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getMessage()));
        }

        // Returns true even after a failure, so the wizard closes once the error dialog has been
        // shown.
        return true;

    }

    /**
     * @param languageWizard
     *            the languageWizard to set
     */
    public final void setLanguageWizard(final ILanguageWizard languageWizard) {
        this.languageWizard = languageWizard;
    }

    /**
     * @param languageType
     *            the languageType to set
     */
    public final void setLanguageType(final Itemtype languageType) {
        this.languageType = languageType;

    }

    /**
     * @param project
     *            the project to set
     */
    public final void setProject(final IProject project) {
        this.project = project;
    }

    /**
     * @param projectName
     *            the project name to set
     */
    public final void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    /**
     * @param projectProperties
     *            the project's properties to set
     */
    public final void setProjectProperties(final IPackagingProjectProperties projectProperties) {
        this.projectProperties = projectProperties;
    }

}
