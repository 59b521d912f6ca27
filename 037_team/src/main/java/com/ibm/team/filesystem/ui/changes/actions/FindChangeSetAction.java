/*
 * Locates a selected change set in the history view. run reads the first selected element and
 * derives from it a change set id, its repository and, when available, a workspace namespace. It
 * passes these to HistoryViewUtil.findChangeSet. When no repository can be derived, the user picks
 * one first, and the search runs from the picker's callback.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryPicker;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class FindChangeSetAction extends AbstractActionDelegate {

	public FindChangeSetAction() {
		super();
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		Object element = selection.getFirstElement();
		ItemId<IChangeSet> changeSet = null;
		ITeamRepository repository = null;
		ItemNamespace workspace = null;
		// The type checks are independent ifs, so an element that matches several types keeps the
		// values set by the last matching check.
		if (element instanceof ChangeSetWrapper) {
			ChangeSetWrapper wrapper = (ChangeSetWrapper)element;
			changeSet = ItemId.forItem(wrapper.getChangeSet());
			repository = wrapper.getRepository();
		}
		if (element instanceof IChangeSetHandle) {
			IChangeSetHandle changeSetHandle = (IChangeSetHandle)element;
			changeSet = new ItemId(changeSetHandle);
			repository = (ITeamRepository) changeSetHandle.getOrigin();
		}
		if (element instanceof IRemoteActivity) {
			IRemoteActivity remoteActivity = (IRemoteActivity)element;
			changeSet = PendingChangesUtil.getChangeSet(remoteActivity);
			repository = remoteActivity.getActivitySource().getModel().localTeamRepository();
			workspace = PendingChangesUtil.getContributorPlace(remoteActivity);
		}
		// A history entry without a change set wrapper leaves changeSet null and reaches the
		// exception below.
		if (element instanceof IHistoryEntry) {
			IHistoryEntry ihe = (IHistoryEntry)element;
			ChangeSetWrapper wrapper = ihe.getChangeSet();
			if (wrapper != null) {
				changeSet = ChangeSetUtil.getChangeSet(wrapper.getChangeSet());
			}
			repository = ihe.getRepository();
			workspace = ihe.getDynamicContext().getNamespace();
		}
		// Also thrown for an empty selection or an element of any other type, since every check
		// above fails for it.
		if (changeSet == null) throw new IllegalStateException();
		final UIContext context = getContext();
		// Copied to a final local so the anonymous callback can capture it; cs below does the same
		// for the change set.
		final ItemNamespace finalWorkspace = workspace;
		if (repository == null) {
			final ItemId<IChangeSet> cs = changeSet;
			// The search runs only once the picker reports a repository through setResult.
			RepositoryPicker.pickRepository(shell, Messages.FindChangeSetAction_0, new IPartResult<ITeamRepository>() {

				public void setResult(ITeamRepository result) {
					HistoryViewUtil.findChangeSet(context, ItemLocator.create(result, cs), finalWorkspace);
				}
				
			});
		} else {
			// With a known repository, the search starts at once using the derived namespace,
			// which may still be null.
			HistoryViewUtil.findChangeSet(context, ItemLocator.create(repository, changeSet), workspace);
		}
	}
}
