/*
 * Renames a saved query item from a selection. The user types a new name in a dialog that checks
 * the text as it is entered. The rename then runs as a queued repository operation. It rewrites
 * the item on the server with only the name changed, then refreshes the repository's shared copy
 * so views show the new name.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ui.item.AdapterUtil;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.dto.IItemSearchCriteria;
import com.ibm.team.scm.common.dto.IReadScope;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class RenameQueryItemAction extends AbstractActionDelegate {

    public RenameQueryItemAction() {
        super();
    }

    /**
     * Builds an id of the form "<QueryItemWrapper class name>.actions.RenameQueryItemAction",
     * tying the action to the query item wrapper type.
     */
    public static final String ACTION_ID = QueryItemWrapper.class.getName() + '.' + "actions" + '.'
            + RenameQueryItemAction.class.getSimpleName();

    @Override
    public void run(Shell shell, IWorkbenchPage activePage, IStructuredSelection selection) {
        // Selected elements that cannot be adapted to a query item wrapper are dropped; an empty
        // result means nothing to rename.
        List<QueryItemWrapper> queryItemWrappers = AdapterUtil.adaptList(selection.toList(), QueryItemWrapper.class);
        if (queryItemWrappers.isEmpty())
            return;

        // Only the first adapted item is renamed, even if several are selected.
        final QueryItemWrapper anyItem = queryItemWrappers.get(0);
        final String oldName = anyItem.getQueryItem().getName();
        String title = Messages.RenameQueryItemAction_RenameQueryItemDialogTitle;
        String message = Messages.RenameQueryItemAction_RenameQueryItemDialogMessage;
        IInputValidator validator = new IInputValidator() {
            public String isValid(String newText) {
                // Returning a non-null but empty string marks the input invalid without showing an
                // error message, so OK stays disabled for an empty name.
                if (newText.equals("")) { //$NON-NLS-1$
                    return ""; //$NON-NLS-1$
                }
                String trimmedText = newText.trim();
                // Rejects leading or trailing whitespace; for example " Q1" trims to "Q1", which
                // differs, so the whitespace error is shown.
                if (!trimmedText.equals(newText) ) {
                    return Messages.RenameQueryItemAction_WhiteSpaceErrorMessage;
                }                    
                return null;
            }
        };

        InputDialog inputDialog = new InputDialog(shell, title, message, oldName, validator);
        // Cancel, or a missing value, ends the action with no change.
        if (inputDialog.open() != Dialog.OK || inputDialog.getValue() == null) {
            return;
        }

        final String newName = inputDialog.getValue();
        // An unchanged name skips the server round trip entirely.
        if (newName.equals(oldName)) {
            return;
        }

        getOperationRunner().enqueue(Messages.RenameQueryItemAction_RenameQueryItemJobName, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector statuses) throws TeamRepositoryException {
                // Splits progress into 100 units: 80 for the update call and 20 for the refresh.
                SubMonitor progress = SubMonitor.convert(monitor, 100);

                ITeamRepository repo = anyItem.getRepository();
                IQueryItem oldQueryItem = anyItem.getQueryItem();
                IQueryItem newQueryItem;
                {
                    String name = newName;
                    String description = oldQueryItem.getDescription();
                    IAuditableHandle type = oldQueryItem.getOwner();
                    IReadScope scope = oldQueryItem.getReadScope();
                    IItemSearchCriteria query = oldQueryItem.getSearchCriteria();
                    IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
                    // Description, owner, read scope and search criteria are copied from the
                    // current item, so only the name changes on the server.
                    newQueryItem = workspaceManager.updateQueryItem(oldQueryItem
                            , name, description, type, scope, query
                            , progress.newChild(80));
                }

                // Refreshes the cached shared item with the updated one returned by the server, so
                // other views see the new name.
                repo.itemManager().refreshSharedItems(
                        Collections.unmodifiableList(Arrays.asList(new IQueryItem[] { newQueryItem })),
                        progress.newChild(20));
            }
        });
    }

}
