/*
 * Open action for the changes view that chooses how to open a single selected element according to
 * its type. Work items and change-set links use the generic repository open action; remote change
 * summaries, local changes and conflicts use their compare actions; file changes open a compare
 * editor directly; OSLC links open as change requests. A pair of remote change summaries is shown
 * in a compare against each other. selectionChanged enables the action under matching conditions.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.actions.OpenChangeRequestAction;
import com.ibm.team.filesystem.ui.changes.views.zoom.ZoomRootUtil;
import com.ibm.team.filesystem.ui.changes.views.zoom.workitems.IZoomWorkItemRoot;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.rcp.ui.openactions.IWorkbenchRunnable;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collections;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenAction extends AbstractActionDelegate {

	public OpenAction() {
		super();
	}

	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only a selection of one or two elements does anything here.
		if (selection.size() == 1) {
			Object o = selection.getFirstElement();
			if (o instanceof IZoomWorkItemRoot) {
				IZoomWorkItemRoot workItem = (IZoomWorkItemRoot) o;
				// A zoomed work-item root is replaced by one of its elements, so it is handled by
				// the work-item branch below.
				o = (IFileSystemWorkItem) ZoomRootUtil.getAny(workItem.getElements());
			}

			if (o instanceof IFileSystemWorkItem) {
				IFileSystemWorkItem workItem = (IFileSystemWorkItem) o;
				o = workItem.getWorkItem();
				// Looks up the generic open action for the underlying work item. If getActionFor
				// returns null, nothing opens.
				IWorkbenchRunnable genericOpenAction = com.ibm.team.repository.rcp.ui.openactions.OpenAction.getActionFor(o);
				if (genericOpenAction != null)
					genericOpenAction.run(shell, page, new StructuredSelection(o));
			} else if (o instanceof IRemoteChangeSummary) {
				OpenInCompareAction compareAction = new OpenInCompareAction(page, selection);
				compareAction.run();
			} else if (o instanceof ILocalChange) {
				OpenShareableInCompareAction compareAction = new OpenShareableInCompareAction(page, selection);
				compareAction.run();
			} else if (o instanceof IAbstractConflictItem) {
				OpenConflictInCompareAction compareAction = new OpenConflictInCompareAction(page, selection);
				compareAction.run();
			} else if (o instanceof FileChange) {
				FileChangeEditorInput input = FileChangeEditorInput.createFrom((FileChange) o);
				input.setLabels(Messages.OpenAction_0, Messages.OpenAction_1);
				// Opens the compare editor from the file change alone, with fixed side labels.
				OpenInCompareAction.openCompareEditor(input, page);
			} else if (o instanceof ChangeSetLinkWrapper) {
				ChangeSetLinkWrapper linkWrapper = (ChangeSetLinkWrapper) o;
				IItem item = linkWrapper.getItem();
				// A link wrapper with no item opens nothing.
				if (item != null) {
					IWorkbenchRunnable genericOpenAction = com.ibm.team.repository.rcp.ui.openactions.OpenAction.getActionFor(item);
					if (genericOpenAction != null)
						genericOpenAction.run(shell, page, new StructuredSelection(item));
				}
			}

			// This check sits outside the else-if chain and tests o after any reassignment above.
			if (o instanceof OslcLinkWrapper) {
				OpenChangeRequestAction.open(getContext(), Collections.singletonList((OslcLinkWrapper) o));
			}
		}
		if (selection.size() == 2) {
			Object[] elements = selection.toArray();
			// Only a pair where both elements are remote change summaries is compared; any other
			// pair does nothing.
			if (elements[0] instanceof IRemoteChangeSummary && elements[1] instanceof IRemoteChangeSummary) {
				IRemoteChangeSummary rcs1 = (IRemoteChangeSummary) elements[0];
				IRemoteChangeSummary rcs2 = (IRemoteChangeSummary) elements[1];
				CompareFileChangesAction.showInCompare(getContext(), rcs1, rcs2, true);
			}
		}
	}

	/**
	 * Mirrors run: the action is enabled only for element types that run can handle.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean enable = false;
		IStructuredSelection ss = (IStructuredSelection) selection;
		// The tests below are separate ifs, so for an element matching several types, the last
		// matching test decides.
		if (ss.size() == 1) {
			Object elt = ss.getFirstElement();
			if (elt instanceof IFileSystemWorkItem) {
				enable = true;
			}
			// A zoom root enables the action only when getWorkItem is non-null.
			if (elt instanceof IZoomWorkItemRoot && ((IZoomWorkItemRoot) elt).getWorkItem() != null) {
				enable = true;
			}
			if (elt instanceof IRemoteChangeSummary) {
				IRemoteChangeSummary change = (IRemoteChangeSummary) elt;
				enable = OpenInCompareAction.isOpenable(change);
			}
			if (elt instanceof ILocalChange) {
				enable = OpenShareableInCompareAction.isOpenable((ILocalChange) elt);
			}
			if (elt instanceof IAbstractConflictItem) {
				enable = OpenConflictInCompareAction.isOpenable((IAbstractConflictItem) elt);
			}
			if (elt instanceof FileChange) {
				enable = true;
			}
			if (elt instanceof OslcLinkWrapper) {
				enable = true;
			}
			if (elt instanceof ChangeSetLinkWrapper) {
				enable = true;
			}
		}
		if (ss.size() == 2) {
			Object[] elements = ss.toArray();
			if (elements[0] instanceof IRemoteChangeSummary && elements[1] instanceof IRemoteChangeSummary) {
				IRemoteChangeSummary rcs1 = (IRemoteChangeSummary) elements[0];
				IRemoteChangeSummary rcs2 = (IRemoteChangeSummary) elements[1];
				// A pair is enabled only when both summaries refer to the same item id, that item
				// is a file, and both activities come from the identical activity source (compared
				// with ==).
				enable = rcs1.getItem().sameItemId(rcs2.getItem()) && rcs1.getItem() instanceof IFileItemHandle
						&& rcs1.getActivity().getActivitySource() == rcs2.getActivity().getActivitySource();
			}
		}
		action.setEnabled(enable);
	}

}
