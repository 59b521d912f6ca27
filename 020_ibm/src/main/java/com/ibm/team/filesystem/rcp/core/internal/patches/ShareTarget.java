/*
 * Holds the repository, connection and component that shared content is attached to, and turns
 * them into a sharing descriptor for a chosen root folder. createFrom reads these values from a
 * namespace and fetches the component to learn its name. createTemp builds a target from freshly
 * generated ids and fixed names without touching any repository. The component id can be replaced
 * afterwards through setComponent.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Snapshot of where a patch should be shared.
 */
public final class ShareTarget {

	/**
	 * Repository identity: its URI and id, both copied from the repository in createFrom.
	 */
	private String repositoryUri;
	private UUID repoId;
	/**
	 * Id of the namespace's context; createTemp gives it the workspace item type.
	 */
	private ItemId<IItem> connectionHandle;
	private String connectionName;
	/**
	 * Component id and name. setComponent changes only the id, so componentName can then describe
	 * a different component.
	 */
	private ItemId<IComponent> component;
	private String componentName;

	private ShareTarget(String repositoryUri, UUID repoId, ItemId<IItem> connectionHandle, String connectionName,
			ItemId<IComponent> component, String componentName) {
		this.repositoryUri = repositoryUri;
		this.repoId = repoId;
		this.connectionHandle = connectionHandle;
		this.connectionName = connectionName;
		this.component = component;
		this.componentName = componentName;
	}

	/**
	 * Mutates this instance and returns it so calls can be chained; no copy is made.
	 */
	public ShareTarget setComponent(ItemId<IComponent> ref) {
		this.component = ref;
		return this;
	}

	/**
	 * The target folder state becomes the shared root, and the last two descriptor values are left
	 * null.
	 */
	public ISharingDescriptor asSharingDescriptorFor(StateId<IFolder> target) {
		return new SharingDescriptor(repositoryUri, repoId, (IContextHandle)connectionHandle.toHandle(), connectionName,
				(IComponentHandle)component.toHandle(), componentName, (IVersionableHandle)target.toHandle(), null, null);
	}

	public static ShareTarget createFrom(ItemNamespace namespace, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Work is split 40 for the connection, 40 for the component id and 20 for fetching the
		// component.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = namespace.getRepository();
		IContextHandle handle = namespace.getContextHandle();
		IConnection connection = namespace.getConnection(progress.newChild(40));
		ItemId<IComponent> componentId = namespace.fetchComponentId(progress.newChild(40));
		// The component item is fetched only to read its name for the descriptor.
		IComponent component = RepoFetcher.fetchCurrent(repo, componentId, progress.newChild(20));
		return new ShareTarget(repo.getRepositoryURI(), repo.getId(),
				ItemId.create(handle), connection.getName(), componentId, component.getName());
	}

	/**
	 * Each call generates new repository, context and component ids, so temp targets differ from
	 * one another in their ids.
	 */
	public static ShareTarget createTemp() {
		return new ShareTarget("https://localhost:9080/jazz",
				UUID.generate(),
				new ItemId<IItem>(IWorkspace.ITEM_TYPE, UUID.generate()),
				"Nonexistent connection",
				new ItemId<IComponent>(IComponent.ITEM_TYPE, UUID.generate()),
				"Nonexistent component");
	}

}
