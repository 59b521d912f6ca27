/*
 * Compares two selected remote change summaries as file states, in either the built-in compare
 * editor or an external command-line tool. getChangesToCompare checks the selection;
 * selectionChanged uses it to enable the action and run uses it again before calling
 * showInCompare. showInCompare queues a repository operation that fetches a FileChange for each
 * summary and picks which state is "before" and which is "after". It then hands both states to the
 * external tool, or to the compare editor on the UI thread.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IChangeSummary;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FileChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.changes.configuration.ChangesSorter;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Compare file changes Popup -> Compare two history entries
 */
public class CompareFileChangesAction extends AbstractActionDelegate {

    IRemoteChangeSummary change1;
    IRemoteChangeSummary change2;
    
    /**
     * Does nothing unless the selection is a pair of valid, same-type summaries; otherwise the
     * first selected element becomes the before side.
     */
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection sel) {
    	IRemoteChangeSummary[] changes = getChangesToCompare(sel);
    	if (changes == null) { return; }
        
    	IRemoteChangeSummary rcs1 = changes[0];							        	    		
    	IRemoteChangeSummary rcs2 = changes[1];							        	    		
        showInCompare(getContext(), rcs1, rcs2, false);
    }

    /**
     * With aggregate false, rcs1 is always the before side and rcs2 the after side; with aggregate
     * true, ChangesSorter decides the order. The work runs later in the user operation runner, not
     * on the calling thread.
     */
    public static void showInCompare(	final UIContext context,
    									final IRemoteChangeSummary rcs1, 
    									final IRemoteChangeSummary rcs2,
    									final boolean aggregate) 
    {
    	context.getUserOperationRunner().enqueue(Messages.CompareFileChangesAction_0, new RepositoryOperation() {

    		public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) 
    			throws TeamRepositoryException, FileSystemException, OperationFailedException 
    		{
    	    	// A set means a summary passed twice is fetched once; both lookups below then
    	    	// return the same FileChange.
    	    	Set<IRemoteChangeSummary> toFetch = new HashSet<IRemoteChangeSummary>();
    	    	toFetch.add(rcs1);
    	    	toFetch.add(rcs2);
    	    	
    	    	Map<IRemoteChangeSummary, FileChange> fileChanges = FileChangeFactory.createFromRemoteSummaries(toFetch, true, monitor);
    	    	FileChange fc1 = fileChanges.get(rcs1);
    	    	FileChange fc2 = fileChanges.get(rcs2);

    			final FileState beforeState;
    			final FileState afterState;
    			// Leaving compare at 0 when aggregate is false keeps the caller's order.
    			int compare = aggregate ? ChangesSorter.compare(rcs1, rcs2) : 0; //0 would implicitly make compare not before

    			// Only a result of exactly 1 swaps the sides: e.g. compare == 1 gives before = fc2
    			// and after = fc1, while -1 or 0 keeps before = fc1.
    			if (compare == 1) { //reverse the diff to set rcs1 to afterState
    				beforeState = fc2.getNonDeleted(false);
    				afterState = fc1.getNonDeleted(false);
    			} else {
    				beforeState = fc1.getNonDeleted(false);
    				afterState = fc2.getNonDeleted(false);
    			}
    			
    			// The choice of tool depends only on the file name of the after state.
    			boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(afterState.getPath().getName());
    			if (useExternalCompareTool) { // support for external command-line compare tool
                    final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
    	    		String commandLine = externalCommandLinePreference.getCommandLine();
    	    		// With no command line configured, the preference dialog is opened and the
    	    		// operation ends without comparing, so the user has to start the compare
    	    		// again.
    	    		if (commandLine == null) {
    	    			final Shell shell = context.getShell();
    	    			// The dialog must be opened on the display thread. The shell may be closed
    	    			// by the time the runnable runs, hence the disposed check.
    	    			SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                                public void run() {
                                    if (!shell.isDisposed()) {
                                        externalCommandLinePreference.openPreferenceDialog(shell, null);
                                    }
                                }
                            });
    	    			return;
    	    		}
    	    		monitor.setTaskName(Messages.OpenInExternalCompareAction_2);
    	    		// The after state is passed before the before state, the reverse of the
    	    		// editor-input order below.
    	    		IFileSystemOperation externalCompareOperation = new OpenFileItemInExternalCompareOperation(
    	    				commandLine, afterState, beforeState, new WarnOpenInExternalCompare(context));
    	    		externalCompareOperation.run(monitor);    		
    			} else {
    				// repositoryRun runs off the UI thread, so the editor is opened through
    				// asyncExec; the final states are captured by the runnable.
    				context.asyncExec(new Runnable() {
                        public void run() {
                            FileChangeEditorInput input = FileChangeEditorInput.createFrom(afterState, beforeState, false);
                            OpenInCompareAction.openCompareEditor(input, context.getPage());    					
                        }
    				});
    			}
    		}
    	});
    }

    public void selectionChanged(IAction action, ISelection selection) {
    	super.selectionChanged(action, selection);
    	// Uses the same rule as run, so the action is enabled exactly when run would do something.
    	// The cast assumes a structured selection.
    	action.setEnabled(getChangesToCompare((IStructuredSelection)selection) != null);
    }
    
    /**
     * Returns a two-element array only for exactly two elements that both pass check and share an
     * item type; every other case gives null.
     */
    private static IRemoteChangeSummary[] getChangesToCompare(IStructuredSelection sel) {
        if (sel.size() == 2) {
            Object[] elts = sel.toArray();
            if (check(elts[0]) && check(elts[1])) {
            	if (sameType(elts[0], elts[1])) {
            		return new IRemoteChangeSummary[] { (IRemoteChangeSummary) elts[0], (IRemoteChangeSummary) elts[1] };
            	}
            }                    
        }
        return null;    	
    }
    
    /**
     * Assumes both elements already passed check, since it casts them and dereferences their
     * change summaries without testing.
     */
    private static boolean sameType(Object e1, Object e2) {
    	IRemoteChangeSummary change1 = (IRemoteChangeSummary) e1;
    	IChangeSummary cs1 = change1.getChangeSummary();
    	
		IRemoteChangeSummary change2 = (IRemoteChangeSummary) e2;
    	IChangeSummary cs2 = change2.getChangeSummary();
    	
    	return cs1.item().getItemType().equals(cs2.item().getItemType());    	
    }
    
    /**
     * True only for an IRemoteChangeSummary whose change summary is non-null.
     */
    private static boolean check(Object elt) {
    	if (!(elt instanceof IRemoteChangeSummary)) { return false; }
    	IRemoteChangeSummary change = (IRemoteChangeSummary) elt;
    	IChangeSummary changeSummary = change.getChangeSummary();
    	if (changeSummary != null) {
    		return true;
    	}
		return false;	
    }

}
