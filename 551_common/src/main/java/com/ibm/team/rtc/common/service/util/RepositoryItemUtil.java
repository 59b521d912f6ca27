package com.ibm.team.rtc.common.service.util;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IRepositoryItemService Util
 */
public class RepositoryItemUtil {

    private static final int MAX_ITEMS = 2048;

    /**
     * fetch items based on the handles, in chunks of at most MAX_ITEMS handles
     * 
     * @param handles IItemhandles to fetch
     * @param properties The properties to be returned
     * @param fetch the fetch to run for each chunk
     * @return the fetched IItems
     * @throws TeamRepositoryException
     */
    public static <T extends IItemHandle> IItem[] fetch(T[] handles, String[] properties, IRepoFetch<T> fetch) throws TeamRepositoryException {
        if (handles == null) {
            throw new IllegalArgumentException("The given item handles array cannot be null"); //$NON-NLS-1$
        }
        if (fetch == null) {
            throw new IllegalArgumentException("The given repostory service cannot be null"); //$NON-NLS-1$
        }

        // Sized for one result per handle; the final array length is whatever the chunks return.
        List<IItem> results = new ArrayList<IItem>(handles.length);

        // An empty handles array skips the loop, so fetch is never called and an empty array is
        // returned.
        for (int i = 0; i < handles.length; i += MAX_ITEMS) {
            // The last chunk is clamped to the array end; 5000 handles give calls of 2048, 2048
            // and 904.
            int end = Math.min(i + MAX_ITEMS, handles.length);
            // copyOfRange keeps the runtime element type of handles, so each chunk is still a T[].
            T[] chunk = Arrays.copyOfRange(handles, i, end);

            IItem[] chunkResults = fetch.fetch(chunk, properties);
            // Results are appended chunk by chunk, so their order follows the order of the
            // handles.
            results.addAll(Arrays.asList(chunkResults));
        }

        return results.toArray(new IItem[results.size()]);
    }

    /**
     * fetch items based on the handles, in chunks of at most MAX_ITEMS handles
     * 
     * @param itemHandles IItemhandles to fetch
     * @param properties The properties to be returned
     * @param repository the repository item service to fetch from
     * @return the fetched IItems
     * @throws TeamRepositoryException
     */
    public static IItem[]  fetchItems(IItemHandle[] itemHandles, String[] properties, final IRepositoryItemService repository) throws TeamRepositoryException {
        if (repository == null) {
            throw new IllegalArgumentException("The given repostory service cannot be null"); //$NON-NLS-1$
        }

        // Null handles are rejected inside fetch; properties go unchanged to every chunk.
        return RepositoryItemUtil.fetch(itemHandles, properties, new IRepoFetch<IItemHandle>() {
            @Override
            public IItem[] fetch(IItemHandle[] handles, String[] properties) throws TeamRepositoryException {
                return repository.fetchItems(handles, properties);
            }
        });
    }

    public static IItem[]  fetchStates(IAuditableHandle[] itemHandles, String[] properties, final IRepositoryItemService repository) throws TeamRepositoryException {
        if (repository == null) {
            throw new IllegalArgumentException("The given repostory service cannot be null"); //$NON-NLS-1$
        }

        return RepositoryItemUtil.fetch(itemHandles, properties, new IRepoFetch<IAuditableHandle>() {
            @Override
            public IItem[] fetch(IAuditableHandle[] handles, String[] properties) throws TeamRepositoryException {
                return repository.fetchStates(handles, properties);
            }
        });
    }

    /**
     * One call per chunk; it never receives more than MAX_ITEMS handles.
     */
    public interface IRepoFetch<T extends IItemHandle> {
        IItem[] fetch(T[] itemHandles, String[] properties) throws TeamRepositoryException;
    }

}
