/*
 * Adapts a local change to the IResource of its shareable or to an AnnotateInput for its remote
 * file. A change of type 16 is swapped for its counterpart first, and a change without a shareable
 * falls back to its counterpart's shareable. With no shareable at all the result is null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.ui.changes.AnnotateInput;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.resources.IResource;

public class LocalChangeAdapter extends EclipseAdapterFactory {

	@SuppressWarnings("unchecked")
	public Object getAdapter(final Object adaptableObject, final Class adapterType) {
		ILocalChange change = (ILocalChange) adaptableObject;
		if (change.isType(16)) {
			change = change.getCounterpart();
		}
		IShareable shareable = change.getShareable();
		if (shareable == null) {
			change = change.getCounterpart();
			if (change != null)
				shareable = change.getShareable();
		}
		if (shareable == null)
			return null;
		// Resource requests return the resource only if it is an instance of the requested type.
		// Example: asking for IFile when the shareable's resource is a folder gives null.
		if (IResource.class.isAssignableFrom(adapterType)) {
			IResource resource = (IResource) shareable.getAdapter(IResource.class);
			if (adapterType.isInstance(resource)) {
				return resource;
			} 
			return null;
		}
		try {
			IShare share = shareable.getShare(TempHelper.MONITOR);
			if (share == null)
				return null;
			ISharingDescriptor desc = share.getSharingDescriptor();
			IComponentHandle component = desc.getComponent();
			// Only file remotes are annotated, and the repository is found by the sharing
			// descriptor's repository ID; any other adapter type ends with null.
			if (adapterType.isAssignableFrom(AnnotateInput.class)) {
				IVersionableHandle remote = shareable.getRemote(TempHelper.MONITOR);
				if (!(remote instanceof IFileItemHandle))
					return null;
				ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(desc.getRepositoryId());
				if (repo == null)
					return null;
				return new AnnotateInput(repo, share.getSharingDescriptor().getConnectionHandle(), null, component, (IFileItemHandle) remote, shareable.getLocalPath().toPath());
			}
		} catch (TeamRepositoryException e) {
			TempHelper.throwEx(e);
		} 

		return null;
	}

}
