/*
 * Represents one changed folder in the structural changes tree, pairing a ChangeFolder with its
 * resolved versionable path, the resolver that produced it and a namespace. createListFrom builds
 * a whole level of such nodes at once: it resolves every folder's path in a single request, then
 * creates the nodes in input order and attaches each to the given parent. Identity and hashing use
 * only the ChangeFolder and the parent's state. The resolved path, resolver, namespace and version
 * id can therefore differ between equal nodes.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class StructuralChangesViewFolderNode extends StructuralChangesViewNode {

    private ChangeFolder changeFolder;

    private VersionablePath resolvedPath;

    private ResolvedConfigurationChangePaths paths;

    private ItemNamespace namespace;

    private int cachedHashcode = 0;

    /**
     * Not set by the constructor, so it stays null until setVersionId is called. It is excluded
     * from equality.
     */
    private String versionId;

    public StructuralChangesViewFolderNode(ItemNamespace namespace, ResolvedConfigurationChangePaths paths,
            ChangeFolder changeFolder, VersionablePath resolvedPath, FlowType flags) {
        super(flags);
        this.changeFolder = changeFolder;
        this.resolvedPath = resolvedPath;
        this.paths = paths;
        this.namespace = namespace;
    }

    public ITeamRepository getRepository() {
        // Delegates to the namespace, which must be non-null.
        return namespace.getRepository();
    }

    public ResolvedConfigurationChangePaths getPaths() {
        return paths;
    }

    public VersionablePath getPath() {
        return resolvedPath;
    }

    public ChangeFolder getChangeFolder() {
        return changeFolder;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }

    @Override
    public Object getWrapper() {
        return changeFolder;
    }

    @Override
    public int hashCode() {
        // Cached on first use, with zero meaning not yet computed. A null ChangeFolder contributes
        // 0, giving 31 * 1 + 0 = 31 before the parent's hash is added.
        if (cachedHashcode == 0) {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((changeFolder == null) ? 0 : changeFolder.hashCode());
            cachedHashcode = result + super.hashCode();
        }
        return cachedHashcode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        StructuralChangesViewFolderNode other = (StructuralChangesViewFolderNode)obj;
        if (changeFolder == null) {
            if (other.changeFolder != null)
                return false;
        } else if (!changeFolder.equals(other.changeFolder))
            return false;
        return super.equals(obj);
    }

    public static List<StructuralChangesViewFolderNode> createListFrom(ItemNamespace namespace,
            StructuralChangesViewNode parent, List<ChangeFolder> folders, ResolvedConfigurationChangePaths paths,
            FlowType type, IProgressMonitor monitor) throws TeamRepositoryException {
        List<StructuralChangesViewFolderNode> result = NewCollection.arrayList();
        // Collecting the ids into a set first lets all folders be resolved in one computePaths
        // call, and folders that share a path id are sent once. An empty folder list still makes
        // the call, with an empty set.
        Set<SiloedItemId<IVersionable>> pathsToResolve = new HashSet<SiloedItemId<IVersionable>>();
        for (ChangeFolder next : folders) {
            SiloedItemId<IVersionable> nextFolder = SiloedItemId.upcast(next.getPath());
            pathsToResolve.add(nextFolder);
        }
        // A TeamRepositoryException from path resolution propagates before any node is created.
        Map<SiloedItemId<IVersionable>, VersionablePath> mapToPaths = paths.computePaths(pathsToResolve, false,
                monitor);
        for (ChangeFolder next : folders) {
            // A folder whose id is missing from the returned map still gets a node, with a null
            // resolved path. The result therefore has one node per input folder, in the same
            // order.
            VersionablePath path = mapToPaths.get(next.getPath());
            StructuralChangesViewFolderNode structuralChangesViewFolderNode = new StructuralChangesViewFolderNode(
                    namespace, paths, next, path, type);
            structuralChangesViewFolderNode.setParent(parent);
            result.add(structuralChangesViewFolderNode);
        }
        return result;
    }

    public ItemNamespace getNamespace() {
        return namespace;
    }

}
