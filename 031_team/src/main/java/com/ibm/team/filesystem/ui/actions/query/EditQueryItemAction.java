/*
 * Opens an editor for each selected query item after making sure the items are fully fetched. run
 * groups the selected wrappers by repository. A background operation then fetches the complete
 * items one repository at a time and hands control back to the UI thread, where one editor opens
 * per distinct item ID. If a fetch throws, the exception leaves the operation before the editors
 * are scheduled, so none open.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.editors.query.ScmQueryEditor;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IQueryItemHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class EditQueryItemAction extends AbstractActionDelegate {
    
    /**
     * Identifier of this action, exposed as a public constant for other code to refer to.
     */
    public static final String ACTION_ID = "com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper.actions.EditQueryItemAction"; //$NON-NLS-1$
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
        // Keyed by item ID so a query selected twice opens only one editor; the last wrapper with
        // that ID wins.
        final Map<UUID, QueryItemWrapper> allWrappers = new HashMap<UUID, QueryItemWrapper>();
        final Map<ITeamRepository, Map<UUID, IQueryItemHandle>> allHandlesToFetch = new HashMap<ITeamRepository, Map<UUID, IQueryItemHandle>>();
        for (Iterator iterator = ss.toList().iterator(); iterator.hasNext();) {
            Object object = iterator.next();
            // Only query wrappers are handled; other selected elements, including working copies,
            // are ignored.
            if (object instanceof QueryItemWrapper) {
                final QueryItemWrapper wrapper = (QueryItemWrapper)object;
                ITeamRepository repo = wrapper.getRepository();
                allWrappers.put(wrapper.getQueryItem().getItemId(), wrapper);
                
                // Ensure fully filled out
                Map<UUID, IQueryItemHandle> handlesInRepo = allHandlesToFetch.get(repo);
                if (handlesInRepo == null) {
                    handlesInRepo = new HashMap<UUID, IQueryItemHandle> ();
                    allHandlesToFetch.put(repo, handlesInRepo);
                }
                handlesInRepo.put(wrapper.getQueryItem().getItemId(), wrapper.getQueryItem());
            }
        }
        // The display is taken here, on the calling thread, because the background operation needs
        // it later to get back onto the UI thread.
        final Display display = shell.getDisplay();
        // A final copy so the nested runnable can reach the page.
        final IWorkbenchPage page2 = page;
        getOperationRunner().enqueue(Messages.ScmQueryItemPickerDialog_FetchQueryItemsJobName, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // Allots one unit of work per repository, each consumed by that repository's
                // fetch. With nothing usable selected the total is zero, so nothing is fetched and
                // no editor opens.
                SubMonitor progress = SubMonitor.convert(monitor, allHandlesToFetch.size());
                for (Map.Entry<ITeamRepository, Map<UUID, IQueryItemHandle>> repoMap : allHandlesToFetch.entrySet()) {
                    ITeamRepository repo = repoMap.getKey();
                    // Fetch all the items that we were given fully filled out
                    repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList<IQueryItemHandle>(repoMap.getValue().values()), 1, progress.newChild(1));
                }

                // Now go into the UI thread, and open the editors
                if (!display.isDisposed()) {
                    // asyncExec lets the background thread finish without waiting for the editors
                    // to open. The disposed check above skips this entirely once the display is
                    // gone.
                    display.asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            for (Map.Entry<UUID, QueryItemWrapper> entry : allWrappers.entrySet()) {
                                ScmQueryEditor.openEditor(page2, entry.getValue());
                            }
                        }});
                }
            }
        });
    }
}
