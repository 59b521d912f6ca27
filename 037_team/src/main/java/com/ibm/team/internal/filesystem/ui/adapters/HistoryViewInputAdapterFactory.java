/*
 * Turns selections from change, conflict, baseline, workspace and file views into inputs for the
 * history view, and answers every request for an IHistoryPageSource with one shared page source.
 * Apart from that request the adapter type is ignored: the result is chosen by testing the
 * object's runtime type in a fixed order, so an object matching several tests takes the first
 * branch. File and symbolic link items become versionable history inputs built from a state, a
 * name and a namespace. Baselines, workspace components and sync contexts become configuration
 * inputs, and anything else adaptable falls back to its IShareable.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.common.ISymbolicLinkHandle;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ILocalConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.history.FilesystemHistoryPageSource;
import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractVersionableHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselineConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.team.ui.history.IHistoryPageSource;

public class HistoryViewInputAdapterFactory extends EclipseAdapterFactory {

	@SuppressWarnings("unchecked")
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
	
		// Checked before any type test, so the page source is returned for any adaptable object,
		// including ones no later branch accepts.
		if (adapterType ==  IHistoryPageSource.class) {
			return FilesystemHistoryPageSource.getInstance();
		}
		
		if (adaptableObject instanceof BaselineWrapper) {
			BaselineWrapper wrapper = (BaselineWrapper) adaptableObject;
			return new BaselineConfigurationHistoryViewInput(wrapper.getNamespace());
		}
		
		// A local change needs a shareable, its share and a remote handle; if any of them is
		// missing, or the target is neither a file nor a symbolic link, the result is null.
		if (adaptableObject instanceof ILocalChange) {
			ILocalChange lfc = (ILocalChange) adaptableObject;
			IVersionableHandle versionableHandle = lfc.getTarget();
			if (!(versionableHandle instanceof IFileItemHandle) && !(versionableHandle instanceof ISymbolicLinkHandle))
				return null;
			ITeamRepository repo = null;
			
			// The repository comes from the change's connection origin when there is a connection;
			// otherwise it is looked up by the repository ID in the share's sharing descriptor.
			IContextHandle connection = lfc.getConnection();			
			if (connection != null) {
				repo = (ITeamRepository) connection.getOrigin();
			}
			
			IShareable shareable = null;
			shareable = lfc.getShareable();
			if (shareable == null) {
				return null;
			}
			try {
				IShare share = shareable.getShare(TempHelper.MONITOR);
				if (share == null)
					return null;
				ISharingDescriptor sd = share.getSharingDescriptor();
				if (repo == null) {
					repo = RepositoryUtils.getTeamRepositoryById(sd.getRepositoryId());
				}
				if (repo == null) {
					return null;
				}
				// The remote handle gives the state shown in the history, and the last name of the
				// change's path gives the item's display name.
				IVersionableHandle h = shareable.getRemote(TempHelper.MONITOR);
				if (h == null)
					return null;
				StateId state = new StateId(h);
				ItemNamespace itemNamespace = ItemNamespace.getNamespace(repo, lfc.getConnection(), lfc.getComponent());
				AbstractFileSystemItemWrapper itemWrapper = AbstractFileSystemItemWrapper.newWrapper(state, lfc.getPath().getName(), itemNamespace);
				return AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(itemWrapper);
			} catch (FileSystemException e) {
				// The FileSystemException is passed to TempHelper.throwEx and whatever that
				// returns is thrown, so no checked exception leaves getAdapter.
				throw TempHelper.throwEx(e);
			}
		}
		
		//File was selected in Changes View
		AbstractFileSystemItemWrapper itemWrapper = null;
		// Changes View entries are adapted to a FileItemWrapper first and only then to a
		// SymbolicLinkItemWrapper, so an entry that yields a file wrapper never reaches the
		// symbolic link lookup.
		if (adaptableObject instanceof IRemoteChangeSummary || adaptableObject instanceof StructuralChangesViewFileNode ||
				adaptableObject instanceof StructuralChangesViewSymbolicLinkNode) {
			itemWrapper = (AbstractFileSystemItemWrapper) Adapters.getAdapter(adaptableObject, FileItemWrapper.class);
			if (itemWrapper == null) {
				itemWrapper = (AbstractFileSystemItemWrapper) Adapters.getAdapter(adaptableObject, SymbolicLinkItemWrapper.class);
			}
			
		}
		
		// A wrapper passed in directly replaces any wrapper found above; if there is still no
		// wrapper, the later branches are tried.
		if (adaptableObject instanceof FileItemWrapper || adaptableObject instanceof SymbolicLinkItemWrapper) {
			itemWrapper = (AbstractFileSystemItemWrapper) adaptableObject;
		}
		if (itemWrapper != null) {
			return AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(itemWrapper);
		}
		
		if (adaptableObject instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper wrapper = (WorkspaceComponentWrapper) adaptableObject;
			return new WorkspaceConfigurationHistoryViewInput(wrapper.getNamespace());
		}
		
		if (adaptableObject instanceof IComponentSyncContext) {
			IComponentSyncContext context = (IComponentSyncContext) adaptableObject;
			ItemNamespace localNamespace = WrapperUtil.getNamespaceFor(context);
			// A sync context gets a configuration input for its local namespace, with null passed
			// as the second argument.
			return AbstractConfigurationHistoryViewInput.newConfigurationHistoryViewInput(localNamespace, null);
		}
		
		if (adaptableObject instanceof IConflictItem) {
			IConflictItem item = (IConflictItem) adaptableObject;
			IComponentSyncContext context = item.getOutgoingActivitySource().getModel();
			// The selected contributor's state is preferred, and the proposed contributor's state
			// is used only when nothing is selected. Example: selected is null and proposed is a
			// file handle, so the history is shown for the proposed file.
			IVersionableHandle state = item.getItemConflictReport().getSelectedContributorState();
			if (state == null) {
				state = item.getItemConflictReport().getProposedContributorState();
			}
			if (!(state instanceof IFileItemHandle) && !(state instanceof ISymbolicLinkHandle)) {
				return null;
			}
			// The namespace is built from the sync context's outgoing team place and component, so
			// the history is read in that workspace.
			AbstractFileSystemItemWrapper fileWrapper = AbstractFileSystemItemWrapper.newWrapper(new StateId(state), item.getName(true), WorkspaceNamespace.create(context.getOutgoingTeamPlace(), context.getComponent()));
			return AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(fileWrapper);
		}
		
		// Same steps as the IConflictItem branch, but the sync context and the contributor states
		// come straight from the local conflict item.
		if (adaptableObject instanceof ILocalConflictItem) {
			ILocalConflictItem item = (ILocalConflictItem) adaptableObject;
			IComponentSyncContext context = item.getComponentSyncContext();
			IVersionableHandle state = item.getSelectedContributorState();
			if (state == null) {
				state = item.getProposedContributorState();
			}
			if (!(state instanceof IFileItemHandle) && !(state instanceof ISymbolicLinkHandle)) {
				return null;
			}
			AbstractFileSystemItemWrapper fileWrapper = AbstractFileSystemItemWrapper.newWrapper(new StateId(state), item.getName(true), WorkspaceNamespace.create(context.getOutgoingTeamPlace(), context.getComponent()));
			return AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(fileWrapper);
		}
		
		// Fallback for any other adaptable: its IShareable adapter, which may be null, is handed
		// to HistoryViewUtil.getInputFor.
		if (adaptableObject instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable) adaptableObject;
			return HistoryViewUtil.getInputFor((IShareable) adaptable.getAdapter(IShareable.class));
		}
		
		return null;
	}

}
