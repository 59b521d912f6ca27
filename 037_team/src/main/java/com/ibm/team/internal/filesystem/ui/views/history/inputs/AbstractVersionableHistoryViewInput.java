/*
 * Base for history inputs on a single versionable item. The static factory picks the workspace or
 * baseline subclass from the wrapper's namespace and falls back to the repository subclass. Each
 * instance selects states of the wrapper's file item through a FileStateSelectionTester. Its name
 * joins the item name, the namespace name and, with several repositories registered, the
 * repository label. getAllStatesInput rewraps the focus item in its repository's namespace and
 * runs it back through the factory.
 */
package com.ibm.team.internal.filesystem.ui.views.history.inputs;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.FileStateSelectionTester;
import com.ibm.team.internal.filesystem.ui.util.RepositoryUtils;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public abstract class AbstractVersionableHistoryViewInput extends AbstractHistoryViewInput {

    /**
     * Convenience method for defining history input for objects in repository/baseline/workspace namepaces
     */
    public static AbstractVersionableHistoryViewInput newVersionableHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {

        ItemNamespace namespace = itemWrapper.getWorkspace();
        // Any other namespace, including null since instanceof is false for it, falls through to
        // the repository input.
        if (namespace instanceof WorkspaceNamespace) {
            return new VersionableInWorkspaceHistoryViewInput(itemWrapper);
        } else if (namespace instanceof BaselineNamespace) {
            return new VersionableInBaselineHistoryViewInput(itemWrapper);
        }
        return new VersionableInRepositoryHistoryViewInput(itemWrapper);
    }

    protected AbstractVersionableHistoryViewInput(AbstractFileSystemItemWrapper itemWrapper) {
        // The superclass takes the namespace from the wrapper's getWorkspace, so the namespace and
        // the focus item always come from the same wrapper.
        super(itemWrapper, new FileStateSelectionTester(itemWrapper.getFileItem()));
    }

    @Override
    public String computeInputName(IProgressMonitor monitor) throws TeamRepositoryException {
        String name = getFocusItem().getName();

        // Three values are bound only when more than one repository is registered, e.g. item name,
        // namespace name and repository label.
        if (getRepository() != null && TeamPlatform.getTeamRepositoryService().getTeamRepositories().length > 1) {
            String repoName = RepositoryUtils.getLabel(getRepository());
            return NLS.bind(Messages.VersionableHistoryInput_0, new Object[] {
                    name, getNamespaceName(monitor), repoName
            });
        }

        // With one repository (or none found for the namespace) the message has only the item name
        // and namespace name.
        return NLS.bind(Messages.FileHistoryInput_0, name, getNamespaceName(monitor));
    }

    @Override
    public AbstractHistoryViewInput getAllStatesInput() {
        AbstractFileSystemItemWrapper focusItem = getFocusItem();
        // The file item and its full name are kept while the namespace changes to the whole
        // repository, so the factory picks the subclass for that namespace.
        AbstractFileSystemItemWrapper itemWrapper = AbstractFileSystemItemWrapper.newWrapper(focusItem.getFileItem(), focusItem.getFQName(),
                RepositoryNamespace.create(getRepository()));
        AbstractVersionableHistoryViewInput versionableHistoryInput = newVersionableHistoryViewInput(itemWrapper);
        return versionableHistoryInput;
    }

    
    /**
     * Overrides the base default of false so that the merge graph column appears for item
     * histories.
     */
    public boolean getShowMergeGraphColumn() {
        return true;
    }

    
    /**
     * Also changed from the base default of false, so version IDs are shown for item histories.
     */
    public boolean getShowVersionIdColumn() {
        return true;
    }
    
}
