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
 * Just holds the information needed to characterize the place we want to create
 * every subdirectory of a patch. Everything is kept as ids and names so we can
 * hang onto these for a while if we need to.
 */
public final class ShareTarget {
    private String repositoryUri;
    private UUID repoId;
    private ItemId<IItem> connectionHandle;
    private String connectionName;
    private ItemId<IComponent> component;
    private String componentName;

    /**
     * Private, so instances come only from createFrom, which reads a live namespace, or from
     * createTemp.
     */
    private ShareTarget(final String repositoryUri, final UUID repoId, final ItemId<IItem> connectionHandle,
            final String connectionName, ItemId<IComponent> component, final String componentName) {
        this.repositoryUri = repositoryUri;
        this.repoId = repoId;
        this.connectionHandle = connectionHandle;
        this.connectionName = connectionName;
        this.component = component;
        this.componentName = componentName;
    }

    /**
     * @param targetComponent
     *            The component we want to share into.
     */
    public ShareTarget setComponent(final ItemId<IComponent> targetComponent) {
        // Mutates this instance and returns it for chaining. Only the id changes; componentName
        // keeps the value captured at creation, and later descriptors pair the new id with that
        // name.
        this.component = targetComponent;
        return this;
    }

    /**
     * @param target
     *            The root of this thing we want to share.
     * @return The descriptor oriented towards the given {@link #component} via
     *         the {@link #connectionHandle}, with the given folder as the
     *         root.
     */
    public ISharingDescriptor asSharingDescriptorFor(StateId<IFolder> target) {
        // Handles are rebuilt from the stored ids on every call, so each call yields a new
        // descriptor and the ids can be kept after the namespace is gone.
        return new SharingDescriptor(repositoryUri, repoId, (IContextHandle) connectionHandle.toHandle(),
                connectionName, (IComponentHandle) component.toHandle(), componentName, (IVersionableHandle) target
                        .toHandle());
    }

    /**
     * @param namespace
     *            The namespace for a component in a connection in a repository.
     * @param monitor
     *            Used to show communication time.
     * @return A ShareTarget that can record its details. This is important if
     *         you want to perform the shared action later.
     * @throws TeamRepositoryException
     *             If we can't get at our resources on account of network
     *             issues, shared workspace issues, etc.
     */
    public static ShareTarget createFrom(ItemNamespace namespace, IProgressMonitor monitor) throws TeamRepositoryException {
        // The 100 units are split 40/40/20 across the three server calls below.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        final ITeamRepository repo = namespace.getRepository();
        final IContextHandle handle = namespace.getContextHandle();
        // The connection is fetched only for its name; the context handle is read from the
        // namespace directly.
        final IConnection connection = namespace.getConnection(progress.newChild(40));
        final ItemId<IComponent> componentId = namespace.fetchComponentId(progress.newChild(40));
        // The component is fetched only to record its current name.
        final IComponent component = RepoFetcher.fetchCurrent(repo, componentId, progress.newChild(20));
        return new ShareTarget(repo.getRepositoryURI(), repo.getId(), ItemId.create(handle), connection.getName(),
                componentId, component.getName());
    }

    public static ShareTarget createTemp() {
        // Each call generates fresh repository, connection and component ids, so two temp targets
        // never share an id. The connection id is typed as a workspace item.
        return new ShareTarget("https://localhost:9080/jazz", UUID.generate(), new ItemId<IItem>(
                IWorkspace.ITEM_TYPE, UUID.generate()), "Nonexistent connection", new ItemId<IComponent>(
                IComponent.ITEM_TYPE, UUID.generate()), "Nonexistent component");
    }
}
