/*
 * Builds and serves history view inputs for one versionable item. The static factory sends folders
 * to the folder input factory and picks the input for any other item by the kind of namespace its
 * wrapper sits in: workspace, baseline, or anything else handled as repository. Each subclass goes
 * through the shared constructor, which ties a file-state selection tester to the item's state.
 * The base class then supplies the display name, an all-states input, column flags and a query
 * built from the repository, namespace and focus item.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.FileStateSelectionTester;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.internal.filesystem.ui.views.history.queries.VersionableHistoryViewQuery;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * History view input that represents a versionable.
 *
 */
public abstract class AbstractVersionableHistoryViewInput extends AbstractHistoryViewInput {

    /**
     * Create a new history view Input associated with a versionable.
     * 
     * @param itemWrapper the item the input is based on.
     * 
     */
    public static AbstractHistoryViewInput newVersionableHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {
        // Folders are checked first: a folder wrapper is also an item wrapper with a namespace, so
        // without this check it would get a versionable input instead of a folder input.
        if(itemWrapper instanceof FolderItemWrapper){
            // this is a folder!!
            FolderItemWrapper folder = (FolderItemWrapper) itemWrapper;
            return AbstractFolderHistoryViewInput.createHistoryViewInputFor(folder);
        }
        
        // A namespace that is neither a workspace nor a baseline, including null (instanceof is
        // false for null), falls through to the repository input.
        ItemNamespace namespace = itemWrapper.getWorkspace();
        if(namespace instanceof WorkspaceNamespace){
            return new VersionableInWorkspaceHistoryViewInput(itemWrapper);
        }else if(namespace instanceof BaselineNamespace){
            return new VersionableInBaselineHistoryViewInput(itemWrapper);
        }else {
            return new VersionableInRepositoryHistoryViewInput(itemWrapper);
        }
        
    }
    /**
     * Create a new history view Input associated with an item.
     * 
     * @param itemWrapper the item the input is based on.
     * 
     */
    protected AbstractVersionableHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {
        // The tester is built from the item's file state, so selections are matched against this
        // exact state.
        super(itemWrapper, new FileStateSelectionTester(itemWrapper.getFileItem()));
    }

    /**
     * Returns a text representation of the input.
     * @return a text representation.
     * @throws TeamRepositoryException 
     */
    public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
        String name = getFocusItem().getName();
        // The repository label is added only when a repository is set and more than one team
        // repository is known. With two repositories the name has three parts (item name,
        // namespace name, repository label). With one it has only the item name and namespace
        // name.
        if (getRepository() != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
            String repoName = RepositoryUtils.getLabel(getRepository());
            return NLS.bind(Messages.VersionableHistoryInput_0, new Object[] { name, getNamespaceName(monitor), repoName });
        } else {
            return NLS.bind(Messages.FileHistoryInput_0, name, getNamespaceName(monitor));
        }
    }
    
    public AbstractHistoryViewInput getAllStatesInput() {
        AbstractFileSystemItemWrapper focusItem = getFocusItem();
        // Re-wraps the same state and full name in a namespace made from the repository, so the
        // factory chooses the input by that namespace rather than the current one.
        AbstractFileSystemItemWrapper itemWrapper = AbstractFileSystemItemWrapper.newWrapper(focusItem.getFileItem(), focusItem.getFQName(), RepositoryNamespace
                .create(getRepository()));
        AbstractHistoryViewInput versionableHistoryInput = AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(itemWrapper);
        return versionableHistoryInput;
    }

    /**
     * Versionable history always shows the merge graph column.
     */
    public boolean getShowMergeGraphColumn()
    {
       return true;
    }

    /**
     * Versionable history always shows the version id column.
     */
    public boolean getShowVersionIdColumn()
    {
       return true;
    }
    
    public ISetWithListeners createQuery(IOperationRunner runner, int maxResults) {
        // maxResults becomes the query's entry count.
        return new VersionableHistoryViewQuery(getRepository(), getNamespace(), getFocusItem(), runner, maxResults);
    }
}
