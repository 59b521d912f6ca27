/*
 * Shows the standard properties dialog for a baseline taken from a selection. run resolves a
 * repository and baseline handle either from an element adaptable to a baseline wrapper or from a
 * history entry, and passes them to a static helper that other callers can also use. The helper
 * queues a repository operation that fetches the current baseline and then its component off the
 * UI thread. It then returns to the shell's display to wrap both and open the property dialog on
 * that wrapper, but only if the shell is still open.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.viewerutilities.SelectionProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class ShowBaselinePropertiesAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object object = selection.getFirstElement();
        if (selection != null) {
            ITeamRepository repo = null;
            IBaselineHandle baseline = null;
            // Adapter lookup is tried first, so an element that both adapts to a baseline wrapper
            // and is a history entry takes its repository and baseline from the wrapper.
            BaselineWrapper wrapper = (BaselineWrapper) Adapters.getAdapter(object, BaselineWrapper.class);
            if (wrapper != null) {
                repo = wrapper.getRepository();
                baseline = wrapper.getBaseline();
            } else if (object instanceof IHistoryEntry) {
                IHistoryEntry historyEntry = (IHistoryEntry) object;
                repo = historyEntry.getRepository();
                baseline = historyEntry.getBaseline();
            }

            // Elements matching neither case leave both values null, and nothing is opened.
            if (repo != null && baseline != null) {
            		showBaselineProperties(repo, baseline, shell, getOperationRunner());
            }
        }
    }
    
    /**
     * The shell must be live, since its display is read at once; the fetch and dialog happen only
     * when the runner executes the queued operation, so this method returns before the dialog
     * appears.
     */
    public static void showBaselineProperties(final ITeamRepository repo, final IBaselineHandle baselineHandle, final Shell shell, IOperationRunner runner) {
    		// The display is captured here on the calling thread because the queued operation runs
    		// elsewhere and needs it to get back to the UI thread.
    		final Display display = shell.getDisplay();
    		runner.enqueue(Messages.ShowBaselinePropertiesAction_fetchBaselinesJobName, new RepositoryOperation() {
    			@Override
    			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
    				// The 100 units are split evenly: 50 for the baseline fetch and 50 for the
    				// component fetch.
    				SubMonitor progress = SubMonitor.convert(monitor, 100);
    				final IBaseline refreshedBaseline = (IBaseline) RepoFetcher.fetchCurrent(repo, ItemId.create(baselineHandle), progress.newChild(50));
    				// The component is read from the freshly fetched baseline, so this fetch has
    				// to follow the first one.
    				final IComponent refreshedComponent = (IComponent) RepoFetcher.fetchCurrent(repo, ItemUtil.getComponent(refreshedBaseline), progress.newChild(50));
    				SWTUtil.greedyExec(display, shell, new Runnable() {
    					public void run() {
    						// The shell may have been closed while the fetch ran; in that case the
    						// dialog is skipped.
    						if (!shell.isDisposed()) {
    							BaselineWrapper wrapper = new BaselineWrapper(repo, refreshedBaseline, refreshedComponent);
    							final StructuredSelection ss = new StructuredSelection(wrapper);
    							// The property dialog reads its target through a selection
    							// provider, so a provider that always returns the one-element
    							// selection holding the new wrapper makes it show this baseline.
    							PropertyDialogAction propertyAction = new PropertyDialogAction(new SameShellProvider(shell), new SelectionProvider() {
    								@Override
    								public ISelection getSelection() {
    									return ss;
    								}
    							});
    							propertyAction.run();
    						}
    					}
    				});
    			}
    		});
    }
}
