/*
 * Opens the workbench property dialog for the baseline behind a selected history entry. The first
 * selected element is cast to a history entry, and a repository operation fetches the baseline and
 * then the component it belongs to. The dialog work is handed back to the display captured on the
 * calling thread, where the baseline is wrapped with its component and the property dialog is run
 * against a fixed one-element selection. The component fetch depends on the fetched baseline, so
 * the two fetches must stay in this order.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class ShowBaselinePropertiesAction extends AbstractActionDelegate {

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
	    // Only the first element is used, and it must be an IHistoryEntry, or the cast throws
	    // before any work is queued.
	    final IHistoryEntry entry = (IHistoryEntry) selection.getFirstElement();
	    // Display.getCurrent only answers for the thread that owns the display, so it is read
	    // here, before the operation is queued, rather than inside the operation.
	    final Display display = Display.getCurrent();
	    getOperationRunner().enqueue(Messages.ShowBaselinePropertiesAction_fetchBaselinesJobName, new RepositoryOperation() {
	        public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
	                throws TeamRepositoryException {
	            // The 100 ticks are split evenly: 50 for the baseline fetch and 50 for the
	            // component fetch.
	            SubMonitor progress = SubMonitor.convert(monitor, 100);
	            final IBaseline baseline = (IBaseline)RepoFetcher.fetchCurrent(entry.getRepository(), entry.getBaselineHandle(), progress.newChild(50));
	            // The component handle comes from the fetched baseline, so this fetch can only
	            // start once the baseline is loaded.
	            final IComponent component = (IComponent)RepoFetcher.fetchCurrent(entry.getRepository(), ItemUtil.getComponent(baseline), progress.newChild(50));
	            
	            // Both items are final locals, so this runnable can build the wrapper from them on
	            // the display without fetching again.
	            SWTUtil.greedyExec(display, shell, new Runnable() {
	                public void run() {
	                    final BaselineWrapper wrapper = new BaselineWrapper(entry.getRepository(), baseline, component);
	                    final StructuredSelection ss = new StructuredSelection(wrapper);
	                    // PropertyDialogAction reads its target from a selection provider, so a
	                    // minimal provider is supplied whose selection never changes; setting it
	                    // and listener registration are ignored.
	                    PropertyDialogAction propertyAction = new PropertyDialogAction(shell, new ISelectionProvider() {
	                        public void setSelection(ISelection selection) {
	                            // do nothing
	                        }
	                        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	                            // do nothing
	                        }
	                        public ISelection getSelection() {
	                            return ss;
	                        }
	                        public void addSelectionChangedListener(ISelectionChangedListener listener) {
	                            // do nothing
	                        }
	                    });
	                    // Opens the property pages contributed for the BaselineWrapper held in the
	                    // selection.
	                    propertyAction.run();           
	                }
	           });
	        }
	    });
	}
}
