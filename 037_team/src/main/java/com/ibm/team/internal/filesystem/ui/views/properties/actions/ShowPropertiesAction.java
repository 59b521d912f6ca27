package com.ibm.team.internal.filesystem.ui.views.properties.actions;

import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.internal.filesystem.ui.views.properties.ScmPropertiesViewInput;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ShowPropertiesAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first selected element is used; the rest of the selection is ignored.
        Object first = selection.getFirstElement();
        // we will need to extend this if we need to handle other types of objects
        AbstractFileSystemItemWrapper wrapper = getItemWrapper(first);
        // Any element that is neither a wrapper nor a history entry gives null, and no view opens.
        if (wrapper != null) {
            ScmPropertiesViewInput input = ScmPropertiesViewInput.createFor(wrapper);
            Parts.openView(page, input, "com.ibm.team.filesystem.ui.changes.views.ScmPropertiesView");
        }
    }

    /**
     * Returns a wrapper as is, or the target item of a history entry; any other element, including
     * null, gives null.
     */
    private AbstractFileSystemItemWrapper getItemWrapper(Object first) {
        if (first instanceof AbstractFileSystemItemWrapper) {
            return (AbstractFileSystemItemWrapper) first;
        } else if (first instanceof IHistoryEntry) {
            IHistoryEntry entry = (IHistoryEntry) first;
            AbstractFileSystemItemWrapper targetItem = entry.getTargetItem();
            if (targetItem.getWorkspace() instanceof RepositoryNamespace) {
                // we're looking at data coming from the repository.  We need a repository context so we can tell if the item was
                // a folder or a file.  We can get the item's repository but not the component (this would be convenient for things like changelog entries).  
                // Get the component from the change set containing the item.
                IHistoryEntry historyEntry = entry;
                // This chain expects the history entry to carry a change set.
                IComponentHandle component = historyEntry.getChangeSet().getChangeSet().getComponent();
                ItemId<IComponent> componentId = ItemId.create(component);
                // The new wrapper keeps the file item and its qualified name but sits in an empty
                // namespace for the repository and component, which gives the properties view a
                // repository context.
                targetItem = AbstractFileSystemItemWrapper.newWrapper(targetItem.getFileItem(), targetItem.getFQName(), EraNamespace.createEmptyNamespace(targetItem.getRepository(), componentId));
            }
            // Targets from any other kind of namespace are returned unchanged.
            return targetItem;
        }
        return null;
    }

}
