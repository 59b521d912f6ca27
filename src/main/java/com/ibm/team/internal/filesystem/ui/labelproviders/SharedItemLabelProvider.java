package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.internal.ClientRepositoryUtil;
import com.ibm.team.filesystem.ui.item.ItemListenerUtil;
import com.ibm.team.internal.filesystem.ui.util.AsyncItemFetcher;
import com.ibm.team.internal.filesystem.ui.util.FetchItemFuture;
import com.ibm.team.internal.filesystem.ui.util.IFetchItemListener;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

/**
 * The methods get***Future() must be called from the UI thread
 * 
 */
abstract class SharedItemLabelProvider extends ListeningLabelProvider {

    public SharedItemLabelProvider() {
        super();
    }
    
    public SharedItemLabelProvider(ISetWithListeners knownElements, IOperationRunner operationRunner) {
        super(knownElements);
    }
    
    public SharedItemLabelProvider(ISetWithListeners itemsThatNeedLabels) {
        super(itemsThatNeedLabels);
    }

    /**
     * @param obj
     * @return the shared item/handle for the given element.
     */
    protected abstract IItem getSharedItemFor(Object obj);

    /**
     * Maps each item (repository and item id) onto the elements that need a refresh when it changes.
     * 
     */
    private Map/*<ItemKey,List<Object>>*/ mapItemsOntoElements = new HashMap();

    /**
     * tracks the change listener and the fetch futures of each element
     */
    private Map/*<Object,Entry>*/ entries = new HashMap();
    /**
     * Two handles or items are treated as the same item when their repository and item id match,
     * so different instances share one map entry. Neither field may be null, or hashCode and
     * equals throw.
     */
    private static class ItemKey {
        UUID itemId;
        ITeamRepository repo;
        
        public ItemKey(IItemHandle handle) {
            this.repo = ClientRepositoryUtil.getRepository(handle);
            this.itemId = handle.getItemId();
        }
        
        public int hashCode() {
            return repo.hashCode()*31  + itemId.hashCode();
        }
        
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            ItemKey other = (ItemKey) obj;
            if (repo.equals(other.repo) && itemId.equals(other.itemId)) return true;
            return false;
        }
    }
    /**
     * Holds the per-element change listener, which refreshes only that element, and its fetch
     * futures keyed by caller id. The futures map is created on the first fetch.
     */
    private class Entry {
        Object element;
        ISharedItemChangeListener listener;
        Map/*<String,FetchItemFuture>*/ futures;
        
        Entry(Object element) {
            this.element = element;
            listener = new ISharedItemChangeListener() {
                public void itemsChanged(List events) {
                    fireChangeEvent(Collections.singletonList(Entry.this.element));
                }
            };
        }
    }
    
    /**
     * @param handle
     * @return the elements (as provided to this label provider's constructor) for
     * the given item handle.
     */
    protected Collection getElements(IItemHandle handle) {
        // ensure serial access to the map
        List/*<Object>*/ elements = null;
        // Returns an empty set when no element tracks the item.
        synchronized (mapItemsOntoElements) {
            elements = (List) mapItemsOntoElements.get(new ItemKey(handle));
        }

        if (elements != null) {
            return elements;
        }
        
        return Collections.EMPTY_SET;
    }
    
    /**
     * Several elements may show the same item, so each one is appended to the item's list rather
     * than replacing it.
     */
    protected void elementAdded(Object element) {
        IItem pro = getSharedItemFor(element);
        
        // ensure serial access to the map
        ItemKey itemKey = new ItemKey(pro);
        synchronized (mapItemsOntoElements) {
            List/*<Object>*/ elements = (List) mapItemsOntoElements.get(itemKey);
            if (elements == null) {
                elements = new LinkedList();
                mapItemsOntoElements.put(itemKey, elements);
            }
            elements.add(element);
        }
        
        // create a listener to get updates and add it to the item
        Entry entry = new Entry(element);
        entries.put(element, entry);
        ItemListenerUtil.addListener(pro, entry.listener);
    }

    
    /**
     * The item's list is dropped once its last element is removed, so the map keeps no keys
     * without elements.
     */
    protected void elementRemoved(Object element) {
        IItem pro = getSharedItemFor(element);

        // remove element from mapItemsOntoElements
        // ensure serial access to the map
        ItemKey itemKey = new ItemKey(pro);
        synchronized(mapItemsOntoElements) {
            List/*<Object>*/ elements = (List) mapItemsOntoElements.get(itemKey);
            if (elements != null) {
                elements.remove(element);
                if (elements.isEmpty())
                    mapItemsOntoElements.remove(itemKey);
            }
        }

        // remove listener
        Entry entry = (Entry) entries.get(element);
        
        if (entry != null) {
            ItemListenerUtil.removeListener(pro, entry.listener);
        }
    }


    
    /**
     * Async retrieves the item for the given handle.
     * @param itemHandle the handle for the item
     * @param id some unique id so that we can track the the asyn operation
     *  <code>element</code>+<code>id</code> uniquely identifies a item we need to 
     *  fetch.  So if <code>handle.getItemId()</code> changes, we need to re-fetch
     *  @param context the element that is associated with this label provder
     *  @return null if the item is not available fetched
     *  @see IItem
     *  This methods need to make sure we use cached futures to gets the proper behavior when
     *  the result is in the cache and the listeners need event to be fired asynchronously.
     */
    protected IItem getItemFuture(IItemHandle itemHandle, String id, Object context) {
        // Returns null for a context that has no entry.
        Entry entry = (Entry) entries.get(context);
        if (entry == null) { 
            // no longer in the viewer 
            return null;
        }
        
        FetchItemFuture itemFuture = null;

        Map/*<String,FetchItemFuture>*/ futures = entry.futures;
        if (futures != null) {
            itemFuture = (FetchItemFuture) futures.get(id);
        }
        
        // check if we need to refetch
        if (itemFuture == null || !itemFuture.getHandle().sameItemId(itemHandle)  ) {

            ITeamRepository r = ClientRepositoryUtil.getRepository(itemHandle);
            itemFuture = getItemFetcher().fetch(r, itemHandle, new ItemFetchListener(context));
            
            if (futures == null){
                futures = new HashMap();
                entry.futures = futures;
            }
            futures.put(id, itemFuture);
        } 
        
        // Returns null while the fetch is pending. When it finishes, ItemFetchListener refreshes
        // the element, and the next call finds the same finished future and returns its item.
        if(itemFuture.isDone()){
            return itemFuture.getItem();
        } 
        
        return null;
    }

    /**
     * A callback class for IFetchItemListener.
     * 
     *
     */
    private class ItemFetchListener implements IFetchItemListener {
        
        private Object element;

        /**
         * @param element the element to we are fetching for.
         */
        public ItemFetchListener(Object element) {
            this.element = element;
        }

        /**
         * When the fetch is done, fire an update of the element
         */
        public void fetchDone(FetchItemFuture future) {
            // Triggers a relabel so getItemFuture is asked again and now returns the fetched item.
            fireChangeEvent(Collections.singletonList( element ));
        }

        /**
         * If the fetch failed, log an error.
         */
        public void fetchFailed(FetchItemFuture future, TeamRepositoryException e) {
             StatusUtil.log(this, "Item fetch for " + element + " failed in " + this, e); //$NON-NLS-1$,  //$NON-NLS-2$
        }

    }

    private AsyncItemFetcher itemFetcher;
    
    /**
     * @return an AsyncItemFetcher for this label provider.
     */
    private AsyncItemFetcher getItemFetcher() {
        // Display.getCurrent() is the display of the calling thread, which is why the
        // get***Future() methods must run on the UI thread.
        if (itemFetcher == null) {
            itemFetcher = new AsyncItemFetcher(Display.getCurrent());
        }
        return itemFetcher;
    }



}
