/*
 * Wizard that takes a patch on an input page, can take a target folder on a second page, and then
 * queues an operation that applies the patch. The input page sets the flow: only a normal patch
 * type leads on to the target page, and any other type makes the input page the last one. On
 * finish the target path is read right away. The patch, encoding and description are read from the
 * input page only when the queued operation runs. When no folder is chosen, or the patch is not
 * normal, the target is the workspace root.
 */
package com.ibm.team.internal.filesystem.ui.wizards.applypatch;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.changes.actions.StandardApplyPatchDilemmaHandler;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ApplyPatchUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.IConfigurationWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ApplyPatchWizard extends Wizard implements IConfigurationWizard {
	private JazzInputPatchPage inputPatchPage;
    private JazzPatchTargetPage patchTargetPage;

    @Override
	public void addPages() {
	    setWindowTitle(Messages.ApplyPatchWizard_windowTitle);
	    // The pages are added in this order, and the default getNextPage for the target page
	    // relies on that order.
	    inputPatchPage = new JazzInputPatchPage("InputPatchPage", Messages.ApplyPatchWizard_selectPatchPageTitle, null); //$NON-NLS-1$
		addPage(inputPatchPage);
        patchTargetPage = new JazzPatchTargetPage("PatchTargetPage", Messages.ApplyPatchWizard_selectPatchTargetPageTitle, null); //$NON-NLS-1$
        addPage(patchTargetPage);
        setDefaultPageImageDescriptor(ImagePool.APPLY_PATCH_WIZBAN_IMAGE);
		PlatformUI.getWorkbench().
            getHelpSystem().setHelp(getShell(), "com.ibm.team.filesystem.ide.ui.wizard_applypatch"); //$NON-NLS-1$
	}

    @Override
    public IWizardPage getNextPage(IWizardPage page) {
    	// For a patch that is not normal, returning null means the input page has no next page, so
    	// the target page is never shown.
    	if (page == inputPatchPage) {
    		if (inputPatchPage.getPatchType() == ApplyPatchUtil.PATCH_TYPE_NORMAL) {
    			return patchTargetPage;
    		} else {
    			return null;
    		}
    	}
    	return super.getNextPage(page);
    }
    
	@Override
	public boolean performFinish() {
        // The UI context is built on the parent of the wizard's shell, not on the wizard shell
        // itself, because the queued operation runs after this method returns and the wizard
        // closes.
        final UIContext context = UIContext.createShellContext((Shell) getShell().getParent());
	    IContainer container = getSelectedContainer();
	    // The path is captured now, while the pages are still open, so the operation works with a
	    // fixed IPath.
	    final IPath targetPath = container.getFullPath();
	    context.getUserOperationRunner().enqueue(Messages.ApplyPatchWizard_applyPatchJobName, new RepositoryOperation() {
	        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException,
	                FileSystemException, OperationFailedException {
	            // The input page getters are called when the operation runs. Conflicts during the
	            // apply go to the dilemma handler, which is bound to the same context.
	            ApplyPatchUtil.applyPatch(new StandardApplyPatchDilemmaHandler(context), inputPatchPage.getPatch(), inputPatchPage.getEncoding(), targetPath, inputPatchPage.getPatchDescription(), monitor);
	        }
	    });
		// Returns true at once, which closes the wizard while the apply is still queued. The
		// outcome of the apply does not affect this return value.
		return true;
	}

    /**
     * 
     * @return the user selected container, or the workspace root if the patch is not a normal patch or no
     *         container is selected
     */
    private IContainer getSelectedContainer() {
        // A patch that is not normal skips the target page, so target stays null and the root is
        // used. A normal patch whose target page returns null also falls back to the root.
        IContainer target = null;
        if (inputPatchPage.getPatchType() == ApplyPatchUtil.PATCH_TYPE_NORMAL) {
            target = patchTargetPage.getSelectedContainer();
        }
        if (target == null) {
            target = ResourcesPlugin.getWorkspace().getRoot();
        }
        return target;
    }

	public void init(IWorkbench workbench, IProject project) {
	    
	}
	
	@Override
	public boolean canFinish() {
	    return super.canFinish();
	}
}
