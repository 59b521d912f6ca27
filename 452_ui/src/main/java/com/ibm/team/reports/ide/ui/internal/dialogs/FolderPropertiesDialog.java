/*
 * Shows a properties dialog for a report folder, built on AbstractSharablePropertiesDialog. The
 * first open variant creates a new folder descriptor in the process area's repository and sets it
 * up under a parent folder, or at the top level when there is no parent. It then opens the dialog
 * through the shared superclass path. OK stays enabled only while both the name and process area
 * fields hold non-blank text. On OK the superclass's ok() runs first, then a user job saves the
 * folder and fetches the saved item again.
 */
package com.ibm.team.reports.ide.ui.internal.dialogs;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.ide.ui.internal.nls.Messages;
import com.ibm.team.reports.ide.ui.internal.util.ImagePool;
import com.ibm.team.reports.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.ui.IWorkbenchPage;

public class FolderPropertiesDialog extends AbstractSharablePropertiesDialog {
    
    /**
     * The logged-in contributor is passed to setup along with the shared flag. With a parent, the
     * new folder takes the parent's project and process areas and the readonly argument is true.
     * Without one, both areas are null and readonly is false.
     */
    public static void open(IWorkbenchPage page, IProcessArea processArea, IFolderDescriptor parent, boolean shared, String helpContextId) {
        IFolderDescriptor folderDescriptor = (IFolderDescriptor) IFolderDescriptor.ITEM_TYPE.createItem(processArea.getOrigin());
        IContributor loggedInContributor = ((ITeamRepository) processArea.getOrigin()).loggedInContributor();
        if (parent != null) {
            folderDescriptor.setParent(parent);
            folderDescriptor.setup(parent.getProjectArea(), parent.getProcessArea(), loggedInContributor, shared);
            open(page, folderDescriptor, processArea, true, helpContextId);
        } else {
            folderDescriptor.setup(null, null, loggedInContributor, shared);
            open(page, folderDescriptor, processArea, false, helpContextId);
        }
    }
    
    /**
     * Passes this class to the shared open so the superclass builds a FolderPropertiesDialog.
     */
    public static void open(IWorkbenchPage page, IFolderDescriptor folderDescriptor, IProcessArea processArea, boolean readonly, String helpContextId) {
        open(page, folderDescriptor, processArea, readonly, FolderPropertiesDialog.class, helpContextId);
    }
    
    public FolderPropertiesDialog(final IControlSite site, Input input) {
        super(site, input);
    }

    /**
     * Both fields must contain something other than whitespace. For example, a name of "  " trims
     * to length 0, so OK is disabled even if a process area is filled in.
     */
    @Override
    protected boolean okEnabled() {
        String name = nameText.getText();
        String processAreaName = processAreaText.getText();
        boolean enabled = true;
        if (name == null || name.trim().length() == 0) {
            enabled = false;
        } else if (processAreaName == null || processAreaName.trim().length() == 0) {
            enabled = false;
        }
        
        return enabled;
    }

    @Override
    protected void createMoreControls(IControlSite site) {
        // The superclass creates the name, process area and OK widgets, so the listeners below can
        // only be added after this call.
        super.createMoreControls(site);
        
        // One listener on both fields re-checks okEnabled() after every edit to either field.
        ModifyListener modifyListner = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                okButton.setEnabled(okEnabled());
            }
        };

        nameText.addModifyListener(modifyListner);
        processAreaText.addModifyListener(modifyListner);
        
        site.getNameable().setName(Messages.getString("FolderPropertiesDialog.0")); //$NON-NLS-1$
        site.getNameable().setImage(ImagePool.FOLDER);
    }

    @Override
    protected void ok() {
        // The superclass's ok() runs before the job is built, ahead of the save of the descriptor.
        super.ok();
        
        Job job = new Job(Messages.getString("FolderPropertiesDialog.1")) { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    // Of the 100 work units, 80 go to saving the folder and 20 to fetching the
                    // saved item again.
                    monitor.beginTask(getName(), 100);
                    ITeamRepository repository = (ITeamRepository) descriptor.getOrigin();
                    ((IReportManager) repository.getClientLibrary(IReportManager.class)).saveFolderDescriptor(
                            (IFolderDescriptor) descriptor, new SubProgressMonitor(monitor, 80));
                    // Refresh the saved folder in the item manager
                    repository.itemManager().fetchCompleteItem(descriptor.getItemHandle(), 1,
                            new SubProgressMonitor(monitor, 20));
                    return Status.OK_STATUS;
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.reports.ide.ui", //$NON-NLS-1$
                            getName() + ' ' + Messages.getString("FolderPropertiesDialog.2"), e); //$NON-NLS-1$
                } finally {
                    monitor.done();
                }
            }
        };
        // Marks the job as started by the user, so the workbench shows its progress to them.
        job.setUser(true);
        job.schedule();
    }
    
}
