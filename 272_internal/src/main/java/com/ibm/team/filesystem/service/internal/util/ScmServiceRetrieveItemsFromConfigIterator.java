/*
 * Iterates the items that retrieveItemsFromConfig returns for a large array of versionable
 * handles. The service is called for one page of up to 2048 handles at a time, and only once the
 * current page is used up. next() fetches a page whenever resultIndex reaches the end of result,
 * while hasNext() answers from pagesIndex, numberOfPages and resultIndex without calling the
 * service, all under one shared lock.
 */
package com.ibm.team.filesystem.service.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.service.internal.IScmFsService;

/**
 * This class encapsulates multiple invocations to the <code>IScmFsService
 * #retrieveItemsFromConfig</code> method. It forwards to the server
 * 2048 handles at a time.
 */
public class ScmServiceRetrieveItemsFromConfigIterator implements
        IItemServiceIterator {

    private IScmFsService scmFsService = null;

    private IVersionableHandle[] versionableHandles = null;
    private String[] properties = null;
    private ConfigurationHandle configHandle;
    private ISynchronizationTimes[] syncTimes;

    /**
     * Current page of items. It starts empty so that the first next() call loads page zero.
     */
    private IItem[] result = new IItem[0];
    /**
     * Index of the last fetched page, or -1 before any fetch; getNextPage starts reading at
     * (pagesIndex + 1) * 2048.
     */
    private int pagesIndex = -1;
    private int resultIndex = 0;

    private int numberOfPages = 0;

    private Object lock = new Object();

    public ScmServiceRetrieveItemsFromConfigIterator(IScmFsService scmService,
            ConfigurationHandle configHandle,
            IVersionableHandle[] stateHandles,
            String[] properties, ISynchronizationTimes[] syncTimes) {
        if (scmService == null) {
            throw new IllegalArgumentException(
                    "An IScmService instance must be provided."); //$NON-NLS-1$
        }
        this.scmFsService = scmService;
        if (stateHandles == null) {
            throw new IllegalArgumentException(
                    "Auditable State Handles must be provided."); //$NON-NLS-1$
        }
        this.versionableHandles = stateHandles;

        if (configHandle == null) {
            throw new IllegalArgumentException(
                    "Configuration provider must be provided."); //$NON-NLS-1$
        }
        this.configHandle = configHandle;

        this.properties = properties;
        this.syncTimes = syncTimes;

        // Handles are fetched in pages of 2048
        numberOfPages = versionableHandles.length / 2048;
        // Ceiling division: 5000 handles give 5000 / 2048 = 2 full pages plus a remainder of 904,
        // so numberOfPages becomes 3.
        if ((versionableHandles.length % 2048) != 0)
            ++numberOfPages;

    }

    @Override
    public boolean hasNext() {
        // Until the last page is loaded the answer is true. After that, position is counted as
        // pagesIndex * 2048 + resultIndex, so with 5000 handles and pagesIndex 2 it stays true
        // while resultIndex is below 904.
        synchronized (lock) {
            if (versionableHandles.length == 0)
                return false;

            // If we are not on the final pages, the return true.
            if (pagesIndex < numberOfPages - 1) {
                return true;
            }
            // If working on the final page, return true if all items have not
            // been processed.
            if (pagesIndex * 2048
                    + resultIndex < versionableHandles.length)
                return true;

            // Have already enumerated through the final page.
            return false;
        }
    }

    @Override
    public IItem next() throws TeamRepositoryException {
        synchronized (lock) {
            if (resultIndex == result.length) {
                getNextPage();
            }
            return result[resultIndex++];
        }
    }

    private void getNextPage() throws TeamRepositoryException {
        synchronized (lock) {
            int size = 2048;
            int startIndex = (pagesIndex + 1) * 2048;
            // With 5000 handles and pagesIndex 1, startIndex is 4096 and 4096 + 2048 exceeds 5000,
            // so size shrinks to the 904 handles left.
            if ((startIndex + size) > versionableHandles.length) {
                size = versionableHandles.length - startIndex;
            }
            IVersionableHandle[] pagedHandles = new IVersionableHandle[size];
            if (pagedHandles.length > 0) {
                System.arraycopy(versionableHandles, startIndex, pagedHandles,
                        0, size);
                // The returned array replaces the previous page, and resultIndex restarts at zero
                // so next() reads this page from its start.
                result = scmFsService.retrieveItemsFromConfig(configHandle,
                        pagedHandles, properties, syncTimes);
                resultIndex = 0;
                pagesIndex++;
            } else {
                // With no handles left the page is empty and pagesIndex stays unchanged.
                result = new IItem[0];
            }
        }
    }

}
