/*
 * Maps Eclipse resources and local changes onto SCM identities. The helpers get the IShareable for
 * a resource, its versionable path, segment and item id, or an item id paired with its component,
 * and most lookups are delegated to CoreShareablesUtil. selectTargetWorkspaces runs a
 * workspace-selection prompt on the UI thread for each component and gathers the chosen workspace
 * namespaces. getShareableWithoutSandbox builds a standalone Shareable when the resource does not
 * adapt to one.
 */
package com.ibm.team.internal.filesystem.ui.util;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Sandbox;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class ShareablesUtil {
	public static Map<ItemId<IComponent>,WorkspaceNamespace> selectTargetWorkspaces(final UIContext uiContext,
			Collection<ItemId<IComponent>> components, boolean checkLocal, boolean checkShared,
			String dialogMessage) throws TeamRepositoryException {
		Map<ItemId<IComponent>,WorkspaceNamespace> selectedWorkspaces= NewCollection.hashMap();
		for (ItemId<IComponent> next : components) {
			// The anonymous Runnable needs final copies. The one-element array carries the chosen
			// namespace back out of syncExec, which blocks until the prompt returns.
			final ItemId<IComponent> finalNext = next;
			final WorkspaceNamespace[] namespace = new WorkspaceNamespace[1];
			uiContext.getDisplay().syncExec(new Runnable() {
				public void run() {
					// If the shell is disposed, no prompt is shown and the slot stays null, which
					// is handled like a cancel below.
					if ( ! uiContext.getShell().isDisposed()) {
						namespace[0] = PendingChangesUtil.getTrackedWorkspaceForComponent(uiContext.getShell(), finalNext, checkLocal, checkShared, dialogMessage);							
					}
				}
			});
			// A null result for any component aborts the whole selection with
			// OperationCanceledException, so the caller never gets a partial map.
			if (namespace[0] == null) {
				throw new OperationCanceledException();
			}
			selectedWorkspaces.put(next, namespace[0]);
		}
		return selectedWorkspaces;
	}

	public static IShareable getShareableWithoutSandbox(IResource resource) {
		IShareable shareable= (IShareable) resource.getAdapter(IShareable.class);
		if (shareable == null) {
			// The fallback sandbox is rooted at the directory that contains the project. The
			// relative location is the resource's workspace path, which starts with the project
			// name. For example, a project at /w/proj and the resource /proj/src/A.java give root
			// /w and relative path proj/src/A.java.
			ISandbox sandbox= new Sandbox(new PathLocation(resource.getProject().getLocation().removeLastSegments(1)));
			// Every resource type other than FILE, projects included, is treated as a folder.
			shareable= new Shareable(sandbox, new RelativeLocation(resource.getFullPath().segments()), resource.getType() == IResource.FILE ? ResourceType.FILE : ResourceType.FOLDER);
		}
		return shareable;
	}

	public static VersionablePath getPathTo(IResource resource, IProgressMonitor monitor) throws FileSystemException {
		return CoreShareablesUtil.getPathTo(resource, monitor);
	}

	public static VersionablePathSegment getSegment(IResource resource, IProgressMonitor monitor) throws FileSystemException {
		return CoreShareablesUtil.getSegment(resource, monitor);
	}

	public static ItemId<IVersionable> getItem(IResource resource, IProgressMonitor monitor) throws FileSystemException {
		IShareable shareable= (IShareable) Adapters.getAdapter(resource, IShareable.class);
		return getItem(shareable, monitor);
	}

	public static SiloedItemId<IVersionable> getSiloedItem(IResource resource, IProgressMonitor monitor) throws FileSystemException {
		// Half the progress goes to finding the share and half to resolving the item.
		final SubMonitor progress= SubMonitor.convert(monitor, 100);
		final IShareable shareable= (IShareable) Adapters.getAdapter(resource, IShareable.class);
		ItemId<IComponent> component= null;
		IShare share= shareable.getShare(progress.newChild(50));
		if (share != null) {
			ISharingDescriptor descriptor= share.getSharingDescriptor();
			if (descriptor != null) {
				component= ItemUtil.getComponent(descriptor.getComponent());
			}
		}
		// Unshared resources, and shares without a descriptor or component, get the null component
		// item instead of null, so SiloedItemId.create always receives a component.
		if (component == null) {
			component= ItemId.getNullItem(IComponent.ITEM_TYPE);
		}
		return SiloedItemId.create(getItem(shareable, progress.newChild(50)), component);
	}
	/**
	 * Returns a raw ItemId; getItem(IResource) and getSiloedItem receive it as
	 * ItemId<IVersionable> through an unchecked conversion.
	 */
	public static ItemId getItem(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
		return CoreShareablesUtil.getItem(shareable, monitor);
	}

	/**
	 * Get the ItemId from the changed target.
	 * WARNING  This method does not do a lookup to determine if the target is a versionable.
	 * @param next
	 * @return an Item id.  
	 */
	public static ItemId getItem(ILocalChange next) {
		return new ItemId(next.getTarget());
	}
}
