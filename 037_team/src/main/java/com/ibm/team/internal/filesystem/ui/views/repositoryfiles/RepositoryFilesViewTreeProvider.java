package com.ibm.team.internal.filesystem.ui.views.repositoryfiles;

import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.ui.queries.AbstractFilesystemQuery.VersionDisplayMode;
import com.ibm.team.filesystem.ui.queries.FolderChildrenQuery;
import com.ibm.team.filesystem.ui.queries.RootChildrenQuery;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.OptionalTreeLevel;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

/**
 * A tree provider for repository files
 *
 */
public final class RepositoryFilesViewTreeProvider implements ITreeProvider {

    /*
     * The runner used to schedule operations
     */
    private IOperationRunner runner;

    /**
     * Indicates whether to display folders only
     */
    private boolean foldersOnly;

    /**
     * Indicates whether or not to skip the root of the returned tree if there is only one root
     */
    private boolean skipSingleComponentRoot;

    /**
     * Indicates whether or not to show the different permission scopes
     */
    private boolean showPermissionScope;

    /**
     * Specifies how versionables should appear
     */
    private final VersionDisplayMode versionDisplayMode;

    /**
     * versionDisplayMode is null when the four-argument constructor is used, and it is passed on
     * to the root and folder queries as is.
     */
    private RepositoryFilesViewTreeProvider(IOperationRunner runner, boolean foldersOnly, boolean skipSingleComponentRoot, boolean showPermissionScope, VersionDisplayMode versionDisplayMode) {
        super();
        this.versionDisplayMode = versionDisplayMode;
        this.runner= runner;
        this.foldersOnly= foldersOnly;
        this.skipSingleComponentRoot= skipSingleComponentRoot;
        this.showPermissionScope= showPermissionScope;
    }

    /**
     * Creates a file tree provider
     *
     *
     *
     * @param operationRunner The runner used to schedule operations
     */
    public RepositoryFilesViewTreeProvider(VersionDisplayMode versionDisplayMode, IOperationRunner operationRunner) {
        // Defaults: files and folders are both shown, a lone component root is skipped, and
        // permission scopes are shown.
        this(operationRunner, false, true, true, versionDisplayMode);
    }

    /**
     * Creates a file tree provider
     *
     *
     * @param runner The runner used to schedule operations
     */
    public RepositoryFilesViewTreeProvider(IOperationRunner runner, boolean showFoldersOnly, boolean skipSingleComponentRoot, boolean showPermissionScope) {
        this(runner, showFoldersOnly, skipSingleComponentRoot, showPermissionScope, null);

    }

    /**
     * Tree levels run from a snapshot to its component nodes, then to root children, then to
     * folder children. Any other element, such as a file, gets null, meaning it has no children.
     */
    @Override
    public ISetWithListeners getChildren(Object element) {
        if (element instanceof ISnapshot) {
            ISetWithListeners query = new RepoFilesSnapshotComponentsQuery((ISnapshot) element, runner);
            if (skipSingleComponentRoot) {
                // OptionalTreeLevel gets the query and this provider, so that a single component
                // root can be skipped when it is the only root.
                return (ISetWithListeners) new OptionalTreeLevel(query, this);
            }
            return query;
        }

        if (element instanceof RepositoryFilesComponentNode) {
            RepositoryFilesComponentNode node= (RepositoryFilesComponentNode) element;
            RootChildrenQuery rootChildrenQuery= new RootChildrenQuery(node.getNamespace(), versionDisplayMode, runner);
            // The foldersOnly and showPermissionScope settings are applied the same way here and
            // at folder level, so every level of the tree shows the same kinds of entries.
            rootChildrenQuery.setFoldersOnly(foldersOnly);
            rootChildrenQuery.showPermissionScope(showPermissionScope);
            return rootChildrenQuery;
        }
        if (element instanceof FolderItemWrapper) {
            FolderItemWrapper folder= (FolderItemWrapper) element;
            FolderChildrenQuery folderChildrenQuery= new FolderChildrenQuery(folder, versionDisplayMode, runner);
            folderChildrenQuery.setFoldersOnly(foldersOnly);
            folderChildrenQuery.showPermissionScope(showPermissionScope);
            return folderChildrenQuery;
        }
        return null;
    }
}
