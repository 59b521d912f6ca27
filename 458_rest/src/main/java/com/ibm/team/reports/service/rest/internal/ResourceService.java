/*
 * Keeps query results, which are lists of item handles grouped by query id and then by resource
 * id, in an access-ordered memory cache backed by the report storage service. Saving drains the
 * iterator into memory, writes a serialized copy to storage under the key (content type, query id,
 * resource id), and then prunes the cache. Reading uses the memory entry if there is one;
 * otherwise it rebuilds the entry from every stored sub-key of the query, and throws
 * QueryExpiredException if storage has none. Either way the entry is put back as the most recent
 * one. Pages are cut from the cached list by position and size. The class also hands out other
 * repository services obtained through getService.
 */
package com.ibm.team.reports.service.rest.internal;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.reports.service.IInternalReportStorageService;
import com.ibm.team.reports.service.rest.IResourceService;
import com.ibm.team.reports.service.rest.IResultIterator;
import com.ibm.team.reports.service.rest.internal.util.ItemHandleResultIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceService extends AbstractService implements IResourceService {
    private static final String CONTENT_TYPE = "com.ibm.team.reports.rest.query"; //$NON-NLS-1$
    private static final int CACHE_SIZE = 10;
    /**
     * Thirty minutes in milliseconds: the maximum idle age of a cached query once the cache is
     * within CACHE_SIZE.
     */
    private static final int TIME_PERSISTED = 30*60*1000;
    
    /**
     * Access order is true, so iteration starts at the least recently used query, and
     * clearQueryData depends on that.
     */
    private HashMap<String,QueryData> results = 
        new LinkedHashMap<String, QueryData>(CACHE_SIZE, 0.75f, true);
    
    public void saveQueryResults(String queryId, String resourceId, IResultIterator<IItemHandle> queryResults)
            throws TeamRepositoryException {
        if (queryId == null)
            throw new IllegalArgumentException();
        if (resourceId == null)
            throw new IllegalArgumentException();
        if (queryResults == null)
            throw new IllegalArgumentException();
        // The iterator is drained completely before anything is stored, so the saved list holds
        // every result.
        List<IItemHandle> itemHandles = new LinkedList<IItemHandle>();
        while (queryResults.hasNext()) {
            itemHandles.add(queryResults.next());
        }
        putQueryData(queryId, resourceId, itemHandles);
        clearQueryData();
    }

    public IResultIterator<IItemHandle> getQueryResults(String queryId,
            String resourceId, int pos, int size)
            throws TeamRepositoryException {
        if (queryId == null)
            throw new IllegalArgumentException();
        if (resourceId == null)
            throw new IllegalArgumentException();
        // May throw QueryExpiredException. The method returns null only when the query exists but
        // has no list for this resource id.
        List<IItemHandle> itemHandles = getQueryData(queryId).get(resourceId);
        if (itemHandles == null)
            return null;
        int listSize = itemHandles.size();
        List<IItemHandle> subList;
        // A position outside the list gives an empty iterator rather than null.
        if (pos < 0 || pos >= listSize) {
            subList = Collections.emptyList(); 
        }
        else {
            int toIndex;
            // A size of zero or less means "to the end". For example, with 25 handles, pos 20 and
            // size 10, the sum is 30, which is more than 25, so toIndex is 25 and five handles are
            // returned.
            if (size > 0) {
                int sum = pos + size;
                if (sum <= listSize) {
                    toIndex = sum;
                }
                else {
                    toIndex = listSize;
                }
            }
            else {
                toIndex = listSize;
            }
            // subList is a view of the cached list, not a copy.
            subList = itemHandles.subList(pos, toIndex);
        }
        return new ItemHandleResultIterator(subList);
    }

    /**
     * Reports the longest list among the query's resource ids; for example, lists of 3 and 7 give
     * 7. An unknown query throws QueryExpiredException.
     */
    public int getQueryResultSize(String queryId)
            throws TeamRepositoryException {
        if (queryId == null)
            throw new IllegalArgumentException();
        int maxSize = 0;
        for (List<IItemHandle> itemHandles : getQueryData(queryId).values()) {
            if (itemHandles == null)
                continue;
            int size = itemHandles.size();
            if (size > maxSize) {
                maxSize = size;
            }
        }
        return maxSize;
    }

    public void clearQueryResults() throws TeamRepositoryException {
        clearQueryData();
    }

    public IRepositoryItemService getItemService() {
        return getService(IRepositoryItemService.class);
    }

    public IServerQueryService getQueryService() {
        return getService(IServerQueryService.class);
    }

    public ILinkService getLinkService() {
        return getService(ILinkService.class);
    }

    public IServerDescriptionService getDescriptionService() {
        return getService(IServerDescriptionService.class);
    }

    public IInternalRepositoryItemService getInternalItemService() {
        return getService(IInternalRepositoryItemService.class);
    }

    public ITransactionService getTransactionService() {
        return getService(ITransactionService.class);
    }

    private void putQueryData(String queryId, String resourceId, List<IItemHandle> itemHandles)
            throws TeamRepositoryException {
        ByteArrayOutputStream bos;
        ObjectOutputStream oos;
        ByteArrayInputStream bis;
        synchronized (results) {
            // Removing the entry and putting it back moves the query to the most recent end. Lists
            // stored for other resource ids are kept, and a list for the same resource id is
            // replaced.
            QueryData data = results.remove(queryId);
            if (data == null)
                data = new QueryData();
            data.map.put(resourceId, itemHandles);
            results.put(queryId, data);
            bos = null;
            oos = null;
            bis = null;
        }
        // Serialization and storage happen outside the lock. The object stream is closed before
        // toByteArray so that its buffered bytes reach the byte array.
        try {
            bos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bos);
            oos.writeObject(new HandlesData(itemHandles));
            close(oos);
            close(bos);

            bis = new ByteArrayInputStream(bos.toByteArray());
            getStorageService().putContent(CONTENT_TYPE, queryId, resourceId, bis);
        }
        catch (IOException ioe) {
            throw new TeamRepositoryException(ioe);
        }
        finally {
            close(bis);
            close(oos);
            close(bos);
        }
    }

    private Map<String, List<IItemHandle>> getQueryData(String queryId) throws TeamRepositoryException {
        QueryData data = null;
        synchronized (results) {
            // The entry is taken out under the lock and put back at the end of the method, which
            // makes it the most recent. In between, other threads do not see it and may load it
            // again from storage.
            data = results.remove(queryId);
        }
        if (data == null) {
            IInternalReportStorageService storageService = getStorageService();
            String[] resourceIds = storageService.fetchSubKeys(CONTENT_TYPE, queryId);
            // A query with no stored sub-keys is treated as expired.
            if (resourceIds.length == 0) {
                throw new QueryExpiredException(queryId);
            }
            data = new QueryData();
            for (String resourceId : resourceIds) {
                ByteArrayOutputStream bos = null;
                ObjectInputStream ois = null;
                ByteArrayInputStream bis = null;
                try {
                    bos = new ByteArrayOutputStream();
                    // Resource ids whose content fetch returns false are skipped, so the rebuilt
                    // entry can have fewer resource ids than were stored.
                    if (storageService.fetchContentAndDelayCleanup(CONTENT_TYPE, queryId, resourceId, bos)) {
                        close(bos);
                        bis = new ByteArrayInputStream(bos.toByteArray());
                        ois = new ObjectInputStream(bis);
                        HandlesData handles = (HandlesData)ois.readObject();
                        close(ois);
                        close(bis);
                        data.map.put(resourceId, handles.list);
                    }
                }
                catch (IOException ioe) {
                    throw new TeamRepositoryException(ioe);
                }
                catch (ClassNotFoundException cnfe) {
                    throw new TeamRepositoryException(cnfe);
                }
                finally {
                    close(ois);
                    close(bis);
                    close(bos);
                }            
            }
        }
        else {
            // Only entries served from memory have their time refreshed, so age-based eviction
            // counts from the last access.
            data.time = System.currentTimeMillis();
        }
        synchronized (results) {
            results.put(queryId, data);
        }
        return data.map;
    }

    /**
     * Walks from the least recently used entry. While the count is above CACHE_SIZE, entries are
     * removed regardless of age; after that, entries older than TIME_PERSISTED are removed until
     * the first fresh one stops the walk. With 12 entries, for example, the first two are always
     * dropped. Keys are removed after the loop so the map is not changed during iteration. Only
     * the memory cache is pruned; storage is left untouched.
     */
    private void clearQueryData() throws TeamRepositoryException {
        synchronized (results) {
            List<String> toRemove = new LinkedList<String>();
            long now = System.currentTimeMillis();
            int size = results.size();
            for (Map.Entry<String,QueryData> e : results.entrySet()) {
                String key = e.getKey();
                if (size > CACHE_SIZE) {
                    toRemove.add(key);
                    size--;
                    continue;
                }
                else {
                    if (now - e.getValue().time > TIME_PERSISTED) {
                        toRemove.add(key);
                        size--;
                        continue;
                    }
                    else {
                        break;
                    }
                }
            }
            for (String key : toRemove) {
                results.remove(key);
            }
        }
    }

    private IInternalReportStorageService getStorageService() {
        return getService(IInternalReportStorageService.class);
    }

    /**
     * Holds one query's lists by resource id; time starts at creation.
     */
    private static class QueryData {
        public final Map<String, List<IItemHandle>> map = new HashMap<String, List<IItemHandle>>();
        public long time = System.currentTimeMillis();
    }

    /**
     * The stream form is a count followed, for each handle, by its type name, its namespace URI
     * and its UUID string. Handle state is not written.
     */
    private static class HandlesData implements Serializable {
        private static final long serialVersionUID = -7681495844084710586L;
        public List<IItemHandle> list = null;

        public HandlesData(List<IItemHandle> handles) {
            list = handles;
        }
        
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            int size = in.readInt();
            this.list = new ArrayList<IItemHandle>(size);
            for (int i = 0; i < size; i++) {
                String name = in.readUTF();
                String uri = in.readUTF();
                String itemId = in.readUTF();
                // A handle whose type is not found in the registry is dropped, so the restored
                // list can be shorter than the saved one. Restored handles are created without
                // state.
                IItemType type = IItemType.IRegistry.INSTANCE.getItemType(name, uri);
                if (type != null) {
                    list.add(type.createItemHandle(UUID.valueOf(itemId), null));
                }
            }
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeInt(this.list.size());
            for (IItemHandle h : this.list) {
                out.writeUTF(h.getItemType().getName());
                out.writeUTF(h.getItemType().getNamespaceURI());
                out.writeUTF(h.getItemId().getUuidValue());
            }
        }
    }

    /**
     * Close failures are ignored, so cleanup in finally blocks never hides the real exception.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch(IOException e) {}
        }
    }
}
