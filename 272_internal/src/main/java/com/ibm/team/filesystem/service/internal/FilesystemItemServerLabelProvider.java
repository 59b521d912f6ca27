/*
 * Produces display text and icons for change set and component items. Each element that is an item
 * handle is fetched complete and then checked for its type. Any other element, including a handle
 * of another item type, gets null from both methods.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.foundation.service.AbstractServerLabelProvider;
import com.ibm.team.foundation.service.ServerLabelProviderContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.links.ChangeSetLocationFactory;

import java.net.URL;

public class FilesystemItemServerLabelProvider extends AbstractServerLabelProvider {
    /**
     * A change set description needs its component and author, which are fetched in one call;
     * items[0] and items[1] follow the order of the handle array.
     */
    public String getText(ServerLabelProviderContext context, Object element) throws TeamRepositoryException {
        if (element instanceof IItemHandle) {
            IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            IItem item = repositoryItemService.fetchItem((IItemHandle)element, IRepositoryItemService.COMPLETE);
            if (item instanceof IChangeSet) {
                IChangeSet changeSet = (IChangeSet)item;
                IItem[] items = repositoryItemService.fetchItems(new IItemHandle[] {changeSet.getComponent(), changeSet.getAuthor()}, IRepositoryItemService.COMPLETE);
                return ChangeSetLocationFactory.getDescription(changeSet, (IComponent)items[0], (IContributor)items[1]);
            } else if (item instanceof IComponent) {
                IComponent component = (IComponent)item;
                return component.getName();
            }
        }
        return null;
    }
    
    /**
     * Fetches the item again to pick the icon by its type; the images are resolved through
     * getIconUrl.
     */
    public URL getImageUrl(Object element) throws TeamRepositoryException {
        if (element instanceof IItemHandle) {
            IRepositoryItemService repositoryItemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
            IItem filesystemItem = repositoryItemService.fetchItem((IItemHandle)element, IRepositoryItemService.COMPLETE);
            if (filesystemItem instanceof IChangeSet) {
                return getIconUrl("/icons/obj16/change_obj.gif"); //$NON-NLS-1$
            } else if (filesystemItem instanceof IComponent) {
                return getIconUrl("/icons/obj16/compont_obj.gif"); //$NON-NLS-1$
            }
        }
        return null;
    }

    /**
     * Icon paths are resolved inside the com.ibm.team.scm.common bundle.
     */
    private URL getIconUrl(String path) throws TeamRepositoryException {
        return getBundleResourceUrl("com.ibm.team.scm.common", path); //$NON-NLS-1$
    }
}
