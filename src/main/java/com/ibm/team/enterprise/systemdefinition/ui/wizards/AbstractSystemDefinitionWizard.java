package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Base for definition wizards. It shows either the pages from getDefinitionWizardPages or, when
 * that returns null, a single project area selection page. A null fCustomWizardPages marks the
 * second case.
 */
public abstract class AbstractSystemDefinitionWizard extends Wizard implements ISystemDefinitionWizard
{
    private IWizardPage[] fCustomWizardPages = null;
    private ProjectAreaSelectionPage fProjectAreaSelectionPage;
    private IWorkbenchPage fPage;

    /**
     * Retrieve identifier for the plugin that contains this AbstractSystemDefinitionWizard sub class.
     * 
     * @return The plugin identifier
     */
    protected abstract String getDefinitionPluginID();

    /**
     * Retrieve the title to use for the definition wizard.
     * 
     * @return The title to set on the wizard
     */
    protected abstract String getDefinitionWizardTitle();

    /**
     * Retrieve the image path for the icon to use for the title area of the definition wizard.
     * 
     * @return The image path for the definition wizard.
     */
    protected abstract String getDefinitionWizardImagePath();

    /**
     * Retrieve the wizard pages collected by the definition wizard. If null is returned by this method then the default wizard page for project selection will be
     * contributed. This page collects information pertaining to the project area for the definition.
     * If non null is returned by this method then these pages completely
     * replace the default page that collects the project area information. It is the responsibility of the implementer to collect project area information in
     * this case.
     * Note that this method is invoked only once - subsequent calls to {@link #getDefinitionWizardPages()} may return the same array instance.
     * 
     * @return The wizard pages to use for this definition wizard. Can return null, to imply that there are no pages other than the one supplied by this
     *         implementation class.
     */
    protected abstract IWizardPage[] getDefinitionWizardPages();

    /**
     * Retrieve the action to run to perform the definition creation operation. This abstract class will run the action upon 1) a custom wizard
     * completing,
     * or 2) the last page (the project area selection page) completing in the scenario of no custom wizard page contribution.
     * Note that this method is invoked only once - subsequent calls to {@link #getDefinitionWizardAction(IProjectAreaHandle)} may return the same action instance.
     * 
     * @param projectArea
     *            The project area selected on the supplied default wizard page.
     * @return The action that defines the translator will be run by this abstract wizard implementation.
     */
    protected abstract Action getDefinitionWizardAction(IProjectAreaHandle projectArea);

    /**
     * Constructor for abstract build definition wizard. Sets up the title and
     * image path for the wizard.
     */
    public AbstractSystemDefinitionWizard()
    {
        // setWindowTitle and the image lookup call the abstract getters while this constructor
        // runs, before subclass field initializers. Implementations of those getters must not
        // depend on subclass instance fields.
        super();
        // Use supplied title as wizard window title
        this.setWindowTitle(getDefinitionWizardTitle());
        // Set the default page image of this wizard
        this.setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(getDefinitionPluginID(), getDefinitionWizardImagePath()));
    }

    @Override
    public void addPages()
    {
        IWizardPage[] pages = getDefinitionWizardPages();
        if (pages == null)
        {
            // Goes through the getter so that an override can supply the page. With the default
            // getter the field is already set inside it.
            fProjectAreaSelectionPage = getProjectAreaSelectionPage();
            this.addPage(fProjectAreaSelectionPage);
        }
        else
        {
            for (IWizardPage page : pages)
            {
                addPage(page);
            }
            // Kept only to compare against the current page in canFinish.
            fCustomWizardPages = pages;
        }
    }

    /**
     * <p>
     * Retrieve an instance of a ProjectAreaSelectionPage that can be tailored by clients of this class to meet their specific needs.
     * Subclasses of this class can overwrite the method to replace the instances returned.
     * </p>
     * 
     * <p>
     * By default, if clients do not override this method, a wizard page with the following properties are returned:
     * <ol>
     * <li>Title: Jazz Project Area</li>
     * <li>Description: Select a project area for the new translator.</li>
     * </ol>
     * </p>
     * 
     * <p>
     * Note that the page returned will be explicitly cached in Wizards like this one. Therefore do not return different instances on subsequent calls of this
     * method.
     * </p>
     * 
     * @return A project area selection page
     */
    protected ProjectAreaSelectionPage getProjectAreaSelectionPage()
    {
        // Created once and reused, so repeated calls return the same page instance.
        if (fProjectAreaSelectionPage == null)
        {
            fProjectAreaSelectionPage = new ProjectAreaSelectionPage("Jazz Project Area", "Select a project area for the new translator.", false); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return fProjectAreaSelectionPage;
    }

    @Override
    public boolean canFinish()
    {
        // Only the page now shown is checked, not the others. A current page that is neither the
        // selection page nor a custom page leaves this true.
        boolean wizardComplete = true;
        IWizardPage currentPage = getContainer().getCurrentPage();
        if (currentPage == fProjectAreaSelectionPage)
        {
            if (!fProjectAreaSelectionPage.isPageComplete())
            {
                wizardComplete = false;
            }
        }
        if (fCustomWizardPages != null)
        {
            for (IWizardPage page : fCustomWizardPages)
            {
                if (currentPage == page)
                {
                    wizardComplete = wizardComplete && page.isPageComplete();
                }
            }
        }
        return wizardComplete;
    }

    @Override
    public boolean performFinish()
    {
        // The action runs in the calling thread through run(). Returning true lets the wizard
        // close whatever the action did.
        Action action = getDefinitionWizardAction(fProjectAreaSelectionPage.getSelectedProjectArea());
        action.run();
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection)
    {
        IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
        if (activeWindow != null)
        {
            // Without an active window fPage stays null, and getWorkbenchPage then returns null.
            fPage = activeWindow.getActivePage();
        }
    }

    /**
     * Retrieve and return the workbench page associated with this object.
     * 
     * @return The workbench page associated with this object. May return null if there was no active workbench window at initialization.
     */
    public IWorkbenchPage getWorkbenchPage()
    {
        return this.fPage;
    }

}
