/*
 * Opens compare editors for the mod/mod conflict items of the single component sync context that
 * the selection belongs to, opening at most MAX_OPEN of them. selectionChanged enables and
 * relabels the action from the same lookup that run repeats. run enqueues a repository operation
 * that opens the editors on the UI thread through syncExec.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentConflictUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenConflictEditorsAction extends AbstractActionDelegate {

	/**
	 * Caps the editors opened per run and sets the size above which the label says only the first
	 * ones open. For example, 12 conflicts produce the "first 10" label, and run opens 10.
	 */
	static int MAX_OPEN = 10;

	public void run(Shell shell, final IWorkbenchPage page, IStructuredSelection selection) {
		final Collection/*<IConflictItem>*/ conflictItems = getConflictItems(selection);
		// No single context or no conflicts, so there is nothing to open.
		if (conflictItems == null) return;
		// With a page, the runner is tied to the active part's site; otherwise a plain job runner
		// is used.
		IOperationRunner runner = page != null ? new PartSiteJobRunner(page.getActivePart().getSite(), true) : new JobRunner(true);
		runner.enqueue(Messages.OpenConflictEditorsAction_0,
				new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(conflictItems)) {
					public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
						throws TeamRepositoryException, FileSystemException, OperationFailedException {
						// Opening editors touches the workbench UI, so the loop runs through
						// syncExec on the display thread.
						JFaceUtils.syncExec(new Runnable() { public void run() {
								int n = 0;
								for (Iterator iter = conflictItems.iterator(); iter.hasNext();) {
									IConflictItem conflictItem = (IConflictItem) iter.next();
									CompareEditorInput input = DelegatingSaveableCompareEditorInput.createInput(page, conflictItem, false);
									OpenInCompareAction.openCompareEditor(input, page);
									// n is incremented after each editor opens, so the loop stops
									// right after the MAX_OPEN-th one.
									if (++n >= MAX_OPEN) break;
								}
						}});
					}
		});
	}

	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		Collection/*<IConflictItem>*/ conflictItems = getConflictItems((IStructuredSelection) selection);
		action.setEnabled(conflictItems != null);
		// The "first n" wording is used only when there are more conflicts than the cap; otherwise
		// the single-conflict text is used.
		String text = conflictItems != null && conflictItems.size() > MAX_OPEN ?
				NLS.bind(Messages.OpenConflictEditorsAction_OpenFirstConflictEditors, Integer.valueOf(MAX_OPEN)) :
					Messages.OpenConflictEditorsAction_OpenConflictEditor;
		action.setText(text);
	}

	/**
	 * Returns null unless the selection maps to exactly one context that has at least one mod/mod
	 * conflict item. The result holds all of that context's such items, not just the selected
	 * elements. For example, selecting one element from a context with 3 conflicts yields all 3.
	 */
	private static Collection/*<IConflictItem>*/ getConflictItems(IStructuredSelection selection) {
		final Set/*<IComponentSyncContext>*/ contexts = ComponentSyncUtil.getContexts(selection.toList());
		if (contexts.size() == 1) {
			IComponentSyncContext context = (IComponentSyncContext)contexts.iterator().next();
			Collection conflictItems = ComponentConflictUtil.getModModConflictItems(context);
			if (!conflictItems.isEmpty()) return conflictItems;
		}
		return null;
	}

}
