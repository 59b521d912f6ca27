/*
 * Runs a saved query chosen in a view. Only the first selected element is used. A query item
 * wrapper opens the search UI for that query. A "more results" wrapper reruns the workspace query
 * for its repository and stored query item. Both paths use a UI context built from the page's
 * active part.
 */
package com.ibm.team.filesystem.ui.actions.query;

import com.ibm.team.filesystem.ide.ui.internal.actions.search.AbstractSearchAction;
import com.ibm.team.filesystem.ui.wrapper.MoreQueryResultsWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IQueryItem;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class RunQueryItemAction extends AbstractActionDelegate {

    public RunQueryItemAction() {
        super();
    }

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first selected element is considered; other kinds of object fall through both
        // branches and do nothing.
        Object object = selection.getFirstElement();

        IWorkbenchPart activePart = page.getActivePart();
        // Without an active part there is no context to build, so the action ends.
        if (activePart == null) {
            return;
        }

        UIContext uiContext = UIContext.createPartContext(activePart);
        
        if (object instanceof QueryItemWrapper) {
            
            AbstractSearchAction.openSearch(uiContext, (QueryItemWrapper) object);
            
        } else if (object instanceof MoreQueryResultsWrapper) {
            
            MoreQueryResultsWrapper moreWrapper = (MoreQueryResultsWrapper) object;
            ITeamRepository repo = moreWrapper.getRepository();
            // Assumes the wrapper's item is a query item; any other item type would fail this
            // cast.
            IQueryItem queryItem = (IQueryItem) moreWrapper.getItem();
            
            AbstractSearchAction.runWorkspaceQuery(uiContext, repo, queryItem);
        }
    }
}
