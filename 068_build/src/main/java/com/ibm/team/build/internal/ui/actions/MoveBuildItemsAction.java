package com.ibm.team.build.internal.ui.actions;

import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.BuildFolderSelectionDialog;
import com.ibm.team.build.internal.ui.domain.Messages;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.common.IItemHandle;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens a dialog for selecting a parent build folder and then moves build items
 * to that folder.
 * 
 */
public class MoveBuildItemsAction extends Action {

    private final Shell fParentShell;
    private final IItemHandle[] fItemHandles;
	private final IProcessAreaHandle fProcessAreaHandle;
    /**
     * The store is taken once, when the action is constructed.
     */
    private final IPreferenceStore fPreferenceStore = BuildUIPlugin.getDefault()
    .getPreferenceStore();

    /**
     * Constructs a 'Move Items to Folder' action using the given process area
     * handle for identifying the build folders to make available for selection.
     * 
     * @param parentShell
     *            Shell to be used as the parent of any dialogs
     *            opened by this action.
     * @param processAreaHandle
     *            The containing process area which defines the scope in which
     *            folders can be moved.
     * @param itemHandles
     *            The handles of the build items to be moved.
     */
    public MoveBuildItemsAction(Shell parentShell, IItemHandle[] itemHandles,
            IProcessAreaHandle processAreaHandle) {

        this.fParentShell = parentShell;
        this.fItemHandles = itemHandles;
        this.fProcessAreaHandle = processAreaHandle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
    	// If the parent shell is already disposed, the action does nothing: no preference prompt
    	// and no dialog.
    	if (!fParentShell.isDisposed()) {
            boolean showFolders = fPreferenceStore.getBoolean("show_build_folders"); //$NON-NLS-1$
            // Moving into a folder needs folders to be shown. If the preference is off, the user
            // is asked to turn it on. Declining cancels the move, and accepting stores true before
            // the dialog opens.
            if (!showFolders) {
                boolean response = BuildUIHelper
                        .showInfoQueryDialog(
                                fParentShell,
                                BuildUIActionMessages.BuildFolderActionDelegate_ENABLE_FOLDERS_TITLE,
                                BuildUIActionMessages.BuildFolderActionDelegate_ENABLE_FOLDERS_MOVE_CONFIRMATION_MESSAGE);
                if (!response)
                    return;
                fPreferenceStore.setValue("show_build_folders", true); //$NON-NLS-1$
            }

            // This stays null when the handle is neither a project area nor a team area, or when a
            // team area has no connected project area. In either case no dialog opens.
            List<IProcessAreaHandle> processAreas = null;
            if (fProcessAreaHandle instanceof IProjectAreaHandle) {
                processAreas = ConnectedProjectAreaRegistry.getDefault().getSelectedProcessAreas((IProjectAreaHandle) fProcessAreaHandle);
            } else if (fProcessAreaHandle instanceof ITeamAreaHandle) {
                // A team area is resolved to its connected project area, so the folders offered
                // come from that project's selected process areas.
                IProjectArea projectArea = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectArea((ITeamAreaHandle) fProcessAreaHandle);
                if (projectArea != null) {
                    processAreas = ConnectedProjectAreaRegistry.getDefault().getSelectedProcessAreas(projectArea);
                }
            }
            if (processAreas != null) {
                BuildFolderSelectionDialog.open(fParentShell, fItemHandles, processAreas.toArray(new IProcessAreaHandle[processAreas.size()]));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.Action#getId()
     */
    public String getId() {
        return "move.build.items.to.folder"; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.Action#getText()
     */
    public String getText() {
        return Messages.BuildDomainActionHelper_MOVE_BUILD_ITEMS_JOB_LABEL;
    }
}
