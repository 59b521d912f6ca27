/*
 * Adapts a change summary from the change model either to a file system item wrapper, which names
 * the item's after state in the workspace or baseline it came from, or to an AnnotateInput for the
 * changed file. The adaptable object is cast to IRemoteChangeSummary without a check, so the
 * factory must only receive such summaries. Which result is built depends on both the requested
 * type and the kind of versionable the summary names, and every other combination returns null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IIncomingActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISuspendedRemoteChangeSummary;
import com.ibm.team.filesystem.ui.changes.AnnotateInput;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.Path;

public class IRemoteChangeSummaryAdapter extends EclipseAdapterFactory {

	@SuppressWarnings("unchecked")
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		IRemoteChangeSummary summary = (IRemoteChangeSummary) adaptableObject;
		final IVersionableHandle versionableHandle = summary.getChangeSummary().item();

		// File requests must name FileItemWrapper exactly, while folder and symbolic link requests
		// also match any type their wrapper class is assignable to. Example: a file handle with
		// FileItemWrapper.class passes the first test, and a folder handle passes when the
		// requested type is FolderItemWrapper or one of its supertypes.
		if ((adapterType == FileItemWrapper.class && versionableHandle instanceof IFileItemHandle)
				|| (adapterType == SymbolicLinkItemWrapper.class && versionableHandle instanceof ISymbolicLinkHandle)
				|| (adapterType.isAssignableFrom(FolderItemWrapper.class) && versionableHandle instanceof IFolderHandle)
				|| (adapterType.isAssignableFrom(SymbolicLinkItemWrapper.class) && versionableHandle instanceof ISymbolicLinkHandle)) {
			StateId state;
			// A deleted item has no after state, so a deleted StateId is built from the item's
			// type and ID instead.
			if (summary.getChangeSummary().afterState() != null)
				state = new StateId(summary.getChangeSummary().afterState());
			else
				state = new StateId(versionableHandle.getItemType(), versionableHandle.getItemId(),
					StateId.STATE_DELETED);
			IWorkspace workspace = summary.getActivity().getActivitySource().getWorkspace();
			IBaseline baseline = null;
			// The workspace wins over the baseline, which is only read when there is no workspace;
			// with neither, the item cannot be placed in a namespace and null is returned.
			if (workspace == null)
				baseline = summary.getActivity().getActivitySource().getBaseline();
			ItemNamespace ns;
			ITeamRepository repo = summary.getActivity().getActivitySource().getModel().localTeamRepository();
			if (baseline == null) {
				if (workspace == null)
					return null;
				ns = WorkspaceNamespace.create(repo, workspace, summary.getActivity().getChangeSet().getComponent());
			} else {
				ns = BaselineNamespace.create(repo, baseline);
			}
			return AbstractFileSystemItemWrapper.newWrapper(state, summary.getAfterPath(), ns);
		}

		if (adapterType == AnnotateInput.class) {
			// Suspended summaries never yield an annotate input.
			if (adaptableObject instanceof ISuspendedRemoteChangeSummary)
				return null;
			if (summary.getChangeSummary().afterState() instanceof IFileItemHandle) {
				IConnection connection;
				// Incoming changes prefer the cached remote incoming connection and fall back to
				// the outgoing connection when none is cached; any other source uses the outgoing
				// connection.
				if (summary.getActivity().getActivitySource() instanceof IIncomingActivitySource) {
					connection = summary.getActivity().getActivitySource().getModel().getRemoteIncomingConnection().getCachedConnection();
					if (connection == null) {
						connection = summary.getActivity().getActivitySource().getModel().getOutgoingConnection();
					}
				} else {
					connection = summary.getActivity().getActivitySource().getModel().getOutgoingConnection();
				}
				return new AnnotateInput(connection, summary.getActivity().getChangeSet(), 
						summary.getActivity().getChangeSet().getComponent(), (IFileItemHandle) summary.getChangeSummary().afterState(),
						Path.fromOSString(summary.getAfterPath()), null, -1);
			}
		}

		return null;
	}

}
