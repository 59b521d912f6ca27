/*
 * Lets the browser pick a repository contributor and returns that contributor's details as JSON.
 * run opens the contributor picker directly, then enqueues a repository operation that fetches the
 * current contributor record for the picked ID. The result object, with name, item UUID and user
 * ID, goes back through the browser callback, which is posted to the UI context with asyncExec. A
 * picker failure gives a null result with no error, and a fetch failure gives a null result
 * carrying the exception.
 */
package com.ibm.team.internal.filesystem.ui.views.history.hooks;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ContributorPicker;
import com.ibm.team.internal.filesystem.ui.web.common.AbstractRichClientHook;
import com.ibm.team.internal.filesystem.ui.web.common.EmbeddedBrowser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Presents a dialog to allow user to select a contributor.
 */
public class SelectUserHook extends AbstractRichClientHook {

    public static final String NAME = "selectUser"; //$NON-NLS-1$

    public SelectUserHook(ITeamRepository repo, IWorkbenchPartSite site, IOperationRunner operationRunner) {
        super(repo, site, operationRunner);
    }

    @Override
    public void run(EmbeddedBrowser browser, String name, EmbeddedBrowser.BrowserArguments callArgs, final EmbeddedBrowser.EmbeddedFunctionCallback callback) {
        // Without an active page and window the hook returns at once and never calls the callback.
        final UIContext context = getUIContext();
        if (context == null)
            return;

        String shellTitle = Messages.OwnerSelectionField_4;
        String dialogTitle = Messages.OwnerSelectionField_9;
        String dialogMessage = Messages.OwnerSelectionField_5;

        final ItemId<IContributor> contributor;
        try {
            // The dialog opens before any job is queued, so the fetch below only starts once a
            // choice has been made.
            contributor = ContributorPicker.pickContributor(context, shellTitle, dialogTitle, dialogMessage, getRepository(), null);
        } catch (Exception e) {
            // Any picker failure is reported to the browser as a null result with no error object,
            // unlike fetch failures below.
            callback.setResult(null, null);
            return;
        }

        getOperationRunner().enqueue(Messages.TeamPlaceOverviewPage_fetchingContributor, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                try {
                    // The call is qualified with SelectUserHook.this so that the hook's repository
                    // is used rather than a same-named member the anonymous operation may inherit.
                    final IContributor theContributor = RepoFetcher.fetchCurrent(SelectUserHook.this.getRepository(), contributor, monitor);
                    context.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // This local JSONObject hides the outer contributor ID inside run; the
                            // fetched record is read through theContributor.
                            JSONObject contributor = new JSONObject();
                            contributor.put("name", theContributor.getName()); //$NON-NLS-1$
                            contributor.put("itemId", theContributor.getItemId().getUuidValue()); //$NON-NLS-1$
                            contributor.put("userId", theContributor.getUserId()); //$NON-NLS-1$
                            callback.setResult(contributor, null);
                        }
                    });
                } catch (final Exception e) {
                    context.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            callback.setResult(null, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns null when there is no active page or that page has no window; otherwise it builds a
     * page context from the window's shell and its display.
     */
    private UIContext getUIContext() {
        IWorkbenchPage activePage = JFaceUtils.getWorkbenchPage();
        if (activePage == null || activePage.getWorkbenchWindow() == null)
            return null;
        IWorkbenchWindow workbenchWindow = activePage.getWorkbenchWindow();
        return UIContext.createPageContext(workbenchWindow.getShell().getDisplay(), workbenchWindow.getShell(), activePage);
    }
}
