/*
 * Supplies the default resolver, which reads any registered EMF item type from the repository.
 * EMFItemResolver claims every registered item type id and converts web handles into repository
 * item handles. It fetches the items in one call and returns them as a list that turns them into
 * working copies on access when write access is requested. ItemTypeRegistryReader lets any later
 * resolver replace this one for the same id. No writers are provided.
 */
package com.ibm.team.rtc.common.internal.service.web.items.buildIn;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.internal.service.web.items.AttributeInfo;
import com.ibm.team.rtc.common.internal.service.web.items.EMFItemTypeBridge;
import com.ibm.team.rtc.common.internal.service.web.items.Handle;
import com.ibm.team.rtc.common.internal.service.web.items.IItemResolver;
import com.ibm.team.rtc.common.internal.service.web.items.IItemTypeProvider;
import com.ibm.team.rtc.common.internal.service.web.items.IItemWriter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * {@link IItemTypeProvider} for the built-in item types.
 */
public class EMFItemTypeProvider extends AbstractService implements IItemTypeProvider {
    
    public static class EMFItemResolver<T extends IItemHandle> implements IItemResolver<T> {
     
        private final AbstractService fSomeService;
        private final Collection<String> fApplicableItemTypesIds;

        public EMFItemResolver(AbstractService someService) {
            fSomeService = someService;
            IItemType[] allItemTypes = IItemType.IRegistry.INSTANCE.getAllItemTypes();
            fApplicableItemTypesIds = new ArrayList<String>(allItemTypes.length);
            for (int i=0; i<allItemTypes.length; i++) {
                // Ids take the form namespaceURI:name, one per registered item type, and are fixed
                // at construction.
                fApplicableItemTypesIds.add(allItemTypes[i].getNamespaceURI() + ":" + allItemTypes[i].getName());
            }
        }
        
        @Override
        public Collection<String> getApplicableItemTypeIds() {
            return fApplicableItemTypesIds;
        }
        
        @Override
        public List<T> readItems(List<Handle> handles, Collection<AttributeInfo> attributes, final boolean write)
            throws TeamRepositoryException
        {
            // All items are fetched completely in a single call, in the order of the handles.
            final IItem[] items = fSomeService.getService(IRepositoryItemService.class).fetchItems(asItemHandles(handles), IRepositoryItemService.COMPLETE);
            return new AbstractList<T>() {
                @SuppressWarnings("unchecked")
                @Override
                public T get(int idx) {
                    // In read mode the fetched items are returned unchanged.
                    if (!write) {
                        return (T)items[idx];
                    }
                    else {
                        // items are turned into working copies on first access
                        IItem item = items[idx];
                        // Each slot is converted at most once: the working copy is stored back, so
                        // repeated get calls for the same index return the same copy.
                        if (!item.isWorkingCopy()) {
                            item = (IItem)item.getWorkingCopy();
                            items[idx] = item;
                        }
                        return (T)item;
                    }
                }
                public int size() {
                    return items.length;
                }
                
            };
        }
        
        private static IItemHandle[] asItemHandles(Collection<Handle> handles) {
            IItemHandle[] result = new IItemHandle[handles.size()];
            int i = 0;
            for (Handle handle : handles) {
                IItemType itemType = EMFItemTypeBridge.fromIdentifier(handle.getItemType());
                // A handle without a state id produces an item handle with a null state id; item
                // and state ids are parsed from their string form with UUID.valueOf.
                result[i++] = itemType.createItemHandle(UUID.valueOf(handle.getItemId()), handle.getStateId() != null ? UUID.valueOf(handle.getStateId()) : null);
            }
            
            return result;
        }
    }

    @Override
    public Collection<IItemResolver<?>> getItemResolvers() throws TeamRepositoryException {
        // Each call builds a new resolver, which recomputes the list of applicable ids from the
        // registry.
        return Collections.<IItemResolver<?>>singleton(new EMFItemResolver<IItemHandle>(this));
    }
    
    @Override
    public Collection<IItemWriter<?>> getItemWriters() throws TeamRepositoryException {
        // TODO is there a generic write operation?
        return null;
    }
}
