package com.ibm.team.rtc.common.service.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RepositoryItemUtil {

    /**
     * Chunk size per repository call; the unit test keeps its own copy of 2048 for its boundary
     * cases.
     */
    private static final int MAX_ITEMS = 2048;
    
    /**
     * Builds a valid list of {@link IItem} matching with the specified {@link IItemHandle}'s. <br>
     * This method restricts calls made to the repository service to stay within the repository
     * service limit of {@value #MAX_ITEMS}. As such this method can be used to safely retrieve
     * any number of items from the repository.
     * 
     * @param itemHandles the {@link IItemHandle}'s to fetch from the repository
     *                          cannot be null.
     * @param properties the {@link IItem} properties to retrieve
     * 
     * @param repository the repository to fetch {@link IItem}'s from
     * 
     * @return the {@link IItem}'s matching with the passed in {@link IItemHandle}'s
     * 
     * @throws TeamRepositoryException if there is a problem fetching the items
     * @throws IllegalArgumentException if handles or repository are null
     */
    public static IItem[] fetchItems(IItemHandle[] itemHandles, String[] properties, IRepositoryItemService repository) throws TeamRepositoryException {
        // check preconditions
        checkParameters(itemHandles, repository);
        // prep the results to the size passed in, this should be sufficient for most cases
        List<IItem> results = new ArrayList<IItem>(itemHandles.length);
        // grab items by invoking repository by 2048 items at a time
        IItem[] chunkResults;
        IItemHandle[] chunk;
        // For 5000 handles the chunks are [0,2048), [2048,4096) and [4096,5000). An empty array
        // skips the loop and returns an empty result.
        for(int i = 0; i < itemHandles.length; i += MAX_ITEMS) {
            // Clamp so the last chunk stops at the array end; copyOfRange would otherwise pad it
            // with nulls.
            int end = Math.min(i + MAX_ITEMS, itemHandles.length);
            chunk = Arrays.copyOfRange(itemHandles, i, end);
            chunkResults = repository.fetchItems(chunk, properties);
            // Chunks are appended in order, so the output follows the input order as long as each
            // call keeps its chunk's order.
            results.addAll(Arrays.asList(chunkResults));
        }
        return results.toArray(new IItem[results.size()]);
    }

    /**
     * Only handles and repository are checked; properties is passed through unchanged, null
     * included.
     */
    private static void checkParameters(IItemHandle[] itemHandles, IRepositoryItemService repository) {
        if(itemHandles == null) {
            throw new IllegalArgumentException("The given item handles array cannot be null");
        }
        
        if(repository == null) {
            throw new IllegalArgumentException("The given repostory service cannot be null");
        }
    }
}
