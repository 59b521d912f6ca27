/*
 * Wraps one file system item wrapper and supplies the view with the item's repository, name,
 * handle, component and fetched state. The complete versionable state is fetched once and cached,
 * so fetchFileItem and fetchState(boolean, ...) share a single repository fetch for each instance.
 */
package com.ibm.team.internal.filesystem.ui.views.properties;

import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScmPropertiesViewInput {

    private final AbstractFileSystemItemWrapper wrapper;
    /**
     * Stays null until the first fetch and is never cleared, so a preference-triggered refresh of
     * the same instance reuses this state.
     */
    private IVersionable cachedItem;

    /**
     * Creates a properties view input for the given file system item wrapper.
     */
    public static ScmPropertiesViewInput createFor(AbstractFileSystemItemWrapper wrapper) {
        return new ScmPropertiesViewInput(wrapper);
    }

    public ScmPropertiesViewInput(AbstractFileSystemItemWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public AbstractFileSystemItemWrapper getWrapper() {
        return wrapper;
    }

    public ITeamRepository getRepository() {
        return wrapper.getRepository();
    }

    public String computeName(IProgressMonitor monitor) {
        // The name comes from the wrapper's fully qualified name, so no repository call is made.
        return wrapper.getFQName();
    }

    private IVersionable fetchState(IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the first call reaches the repository; later calls return the cached object.
        if (cachedItem == null) {
            IVersionableHandle handle = getVersionableHandle();
            IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(getRepository()).versionableManager();
            cachedItem = versionableManager.fetchCompleteState(handle, monitor);
        }
        return cachedItem;
    }

    public IFileItem fetchFileItem(IProgressMonitor monitor) throws TeamRepositoryException {
        IVersionable state = fetchState(monitor);
        // Returns the state cast to a file item only when the item type is the file type. Symbolic
        // links and other types give null, which leaves out the view's size row.
        return IFileItem.ITEM_TYPE.equals(state.getItemType()) ? (IFileItem) state : null;
    }

    public FileState fetchState(boolean forceRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        IVersionable state = fetchState(monitor);
        // Builds a FileState from the cached versionable, with the factory choosing by the item's
        // type.
        return ClientFileStateFactory.create(getRepository(), state.getItemType(), state);
    }

    public IVersionableHandle getVersionableHandle() {
        // Derived from the wrapper's current file item on every call; the view treats null as a
        // deleted item.
        return (IVersionableHandle) wrapper.getFileItem().toHandle();
    }

    public IComponentHandle fetchComponentHandle(IProgressMonitor monitor) throws TeamRepositoryException {
        // The component comes from the wrapper's workspace and is converted to a handle for the
        // permission lookup.
        ItemId<IComponent> componentId = wrapper.getWorkspace().fetchComponentId(monitor);
        return (IComponentHandle) componentId.toHandle();
    }

}
