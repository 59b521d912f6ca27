/*
 * Runs a one-page wizard that creates a new packaging project. The workbench calls init to set the
 * title and banner image, and addPages builds the single page that collects repository,
 * credentials, project area and product details. performFinish copies those values into a new
 * properties object, then creates the project inside the container's runnable, showing any failure
 * in an error dialog that is opened on the UI thread.
 */
package com.ibm.team.enterprise.smpe.ui.wizards;

import com.ibm.team.enterprise.smpe.client.packaging.PackagingFactory;
import com.ibm.team.enterprise.smpe.common.IPackagingProjectProperties;
import com.ibm.team.enterprise.smpe.common.PackagingFactoryException;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;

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
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Implementing IWorkbenchWizard makes the workbench call init before the pages are created.
 */
public class NewPackagingProjectWizard extends Wizard implements IWorkbenchWizard
{
    /**
     * Created in addPages; performFinish reads all of its field values.
     */
    private NewPackagingProjectWizardPage00 page00;

    /**
     * Implement superclass abstract
     */
    public void init(IWorkbench workbench, IStructuredSelection selection)
    {       
        setWindowTitle(Messages.NewPackagingProjectWizard_Title);

        // The banner image comes from the plugin's icon folder and is shared by every page that
        // has no image of its own.
        ImageDescriptor imageDescriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.enterprise.smpe.ui", "icons/wizban/project_wizban.gif"); //$NON-NLS-1$ //$NON-NLS-2$
        setDefaultPageImageDescriptor(imageDescriptor);
    }
    
    /**
     * Implement superclass abstract
     */
    public void addPages() 
    {
        super.addPages();
        
        page00 = new NewPackagingProjectWizardPage00(Messages.NewPackagingProjectWizardPage00_Title);
        page00.setTitle(Messages.NewPackagingProjectWizardPage00_Title);
        page00.setDescription(Messages.NewPackagingProjectWizardPage00_Description);       
        addPage(page00);
    }

    /**
     * Implement superclass
     */
    public boolean canFinish()
    {
        // Defers to the default rule, which requires every page to report itself complete.
        return super.canFinish();
    }

    /**
     * Show an error dialog, displaying the message in the specified IStatus object
     */
    private void openErrorDialog(IStatus errorStatus)
    {
        // Open the dialog on the UI thread when not called from it
        final ErrorDialog dialog = new ErrorDialog(null,
                                                   Messages.NewPackagingProjectWizard_Error, null, errorStatus, IStatus.INFO | IStatus.WARNING | IStatus.ERROR);
        dialog.setBlockOnOpen(true);

        // A null current display means the caller is not on the UI thread; asyncExec then queues
        // the dialog and returns at once, so the caller does not wait for it even though
        // blockOnOpen is set.
        if (Display.getCurrent() == null)
        {
            Display.getDefault().asyncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    dialog.open();
                }
            });
        }
        else
        {
            dialog.open();
        }
    }

    /**
     * Implement superclass
     */
    public boolean performFinish()
    {                             
        // Save page00 field values as constants needed for IRunnableWithProgress
        final String projectName = page00.getProjectName();
        // Each setter may throw PackagingFactoryException; the first failure shows a dialog, and
        // returning false keeps the wizard open so the user can correct the fields.
        final IPackagingProjectProperties projectProperties = PackagingFactory.createPackagingProjectProperties();
        try
        {
            projectProperties.setRepositoryAddress(page00.getRepository());
            projectProperties.setUserId(page00.getUserId());
            projectProperties.setPassword(page00.getPassword());
            projectProperties.setProjectArea(page00.getProjectArea());
            projectProperties.setProductId(page00.getProductId());
            projectProperties.setProductName(page00.getProductName());
            projectProperties.setProductDescription(page00.getProductDescription());
        }
        catch (PackagingFactoryException pfe)
        {
            openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", pfe.getMessage())); //$NON-NLS-1$
            return false;
        }
            
        // Create the operation to perform this work
        IRunnableWithProgress operation = new IRunnableWithProgress()
        {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                // Any failure is wrapped in InvocationTargetException because run may only throw
                // that or InterruptedException.
                try
                {
                    // Create the Packaging Project 
                    PackagingFactory.createProject(
                                                   projectName,
                                                   null,
                                                   projectProperties,
                                                   monitor);
                }
                catch (Exception e)
                {
                    throw new InvocationTargetException(e);
                }
            }
        };
        
        // The arguments false, false run the operation on the UI thread without cancel support, so
        // the dialog stays busy until creation ends.
        try
        {
            // Create the project
            getContainer().run(false, false, operation);
        }
        catch (InvocationTargetException ite)
        {
            // Reports the message of the wrapped exception rather than that of the wrapper.
            openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", ite.getTargetException().getMessage())); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            openErrorDialog(new Status(IStatus.ERROR, "com.ibm.team.enterprise.smpe.ui", e.getMessage())); //$NON-NLS-1$
        }
                
        // Returns true even after a creation error, so the wizard closes once the error dialog has
        // been shown.
        return true;
    }
}
