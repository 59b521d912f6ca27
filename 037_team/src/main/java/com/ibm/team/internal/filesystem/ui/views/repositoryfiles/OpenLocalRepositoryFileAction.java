/*
 * Maps a selection of repository files to the local shareables that correspond to them, so the
 * inherited open-local-file behaviour can open those local copies.
 */
package com.ibm.team.internal.filesystem.ui.views.repositoryfiles;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ide.ui.internal.actions.AbstractOpenLocalFileAction;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * An action that opens the local copies of the selected repository files
 */
public class OpenLocalRepositoryFileAction extends AbstractOpenLocalFileAction {

    @SuppressWarnings({ "unchecked" })
    @Override
    protected Collection<IShareable> getShareablesFor(IStructuredSelection selection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        List<FileItemWrapper> wrappers = AdapterUtil.adaptList(selection.toList(), FileItemWrapper.class);
        // Work is split into one unit per adapted wrapper, and each lookup below consumes one
        // child unit; with three wrappers, each lookup reports a third of the total.
        SubMonitor progress = SubMonitor.convert(monitor, wrappers.size());
        List<IShareable> shareables = new ArrayList<IShareable>();
        for (FileItemWrapper fileItemWrapper : wrappers) {
            // Each file item can contribute any number of shareables, so all matches are appended
            // and the result need not have the same size as the selection.
            shareables.addAll(CoreShareablesUtil.findShareables(fileItemWrapper.getItem(), fileItemWrapper.getWorkspace(), progress.newChild(1)));
        }
        return shareables;
    }

}
