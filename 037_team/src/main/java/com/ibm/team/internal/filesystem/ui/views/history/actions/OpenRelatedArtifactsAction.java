/*
 * Opens the links dialog for the file version behind a selected history entry. The first selected
 * element is taken as a history entry, and its repository and the state of its target item are
 * captured. A link getter is then handed to the inherited tree dialog, which calls it later with
 * its own progress monitor and input to build the full link set from the version handle and
 * repository. Nothing is shown when the selection is empty or the item has no state.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.actions.gcartifacts.FileLinkDialogInput;
import com.ibm.team.filesystem.ui.actions.gcartifacts.OpenFileLinksActionDelegate;
import com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs.FileLinksDialog;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenRelatedArtifactsAction extends OpenFileLinksActionDelegate {

    /**
     * Constructor.
     */
    public OpenRelatedArtifactsAction() {
        super();
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // An empty selection is checked before the first element is read, so the action simply
        // returns.
        if(selection.isEmpty()) {
            return;
        }
        
        Object obj = selection.getFirstElement();
        
        if(obj == null) {
            return;
        }

        // The first element is cast directly, so the selection must hold history entries for this
        // action to run.
        final IHistoryEntry hEntry = (IHistoryEntry) selection.getFirstElement();
        final ITeamRepository repo = hEntry.getRepository();
        final AbstractFileSystemItemWrapper fileWwraper = hEntry.getTargetItem();
        
        // A null state means there is no versionable version to look up links for, and the action
        // silently does nothing.
        StateId<IVersionable> versionableState = fileWwraper.getFileItem();
        if(versionableState != null) {
            final IVersionableHandle vh = (IVersionableHandle)versionableState.toHandle(); 
            // The getter defers the link lookup: the dialog calls it with its own monitor and
            // input, while the handle and repository are fixed now as final captures from this
            // call.
            ILinkInfoGetter linkInfoGetter = new ILinkInfoGetter(){
                public FileLinksDialog.IShareableLinks getShareableLinks(IProgressMonitor monitor, FileLinkDialogInput dlgInData) throws FileSystemException {
                    return new FileLinksDialog.VersionableAllLinks(vh, repo, dlgInData);
                }   
            };
            showTreeDialog(shell, linkInfoGetter, Messages.FileExternalLink_OPENLINKTYPE_DLG_TITLE, Messages.FileExternalLink_OPENLINKTYPE_DLG_LABEL);        
        }    
    }
}
