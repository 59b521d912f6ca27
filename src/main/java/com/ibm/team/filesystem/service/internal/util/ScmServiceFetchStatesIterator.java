package com.ibm.team.filesystem.service.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.service.IScmItemService;

/**
 * This class encapsulates multiple invocations to the <code>IScmItemService#fetchStates</code> method. 
 * It forwards to the server 2048 handles at a time.
 */
public class ScmServiceFetchStatesIterator implements IItemServiceIterator {

  private IScmItemService itemService = null;

  private IVersionableHandle[] versionableHandles = null;
  private String[] properties = null;


  private IItem[] result = new IItem[0];
  private int pagesIndex = -1;
  private int resultIndex = 0;

  private int numberOfPages = 0;

  /**
   * Guards all paging state across hasNext, next and page loading.
   */
  private Object lock = new Object();

  /**
   * Null service or handles are rejected. Properties are passed to fetchStates unchecked.
   */
  public ScmServiceFetchStatesIterator(IScmItemService itemService, IVersionableHandle[] stateHandles, String[] properties) {
    if (itemService == null) {
      throw new IllegalArgumentException("An IScmItemService instance must be provided.");
    }
    this.itemService = itemService;
    
    if (stateHandles == null) {
      throw new IllegalArgumentException("Versionable State Handles must be provided.");
    }
    this.versionableHandles = stateHandles;
    this.properties = properties;

    // Handles are fetched in pages of 2048
    numberOfPages = versionableHandles.length / 2048;
    // Rounds up so a partial last page counts: 2049 handles give 2 pages.
    if ((versionableHandles.length % 2048) != 0) ++numberOfPages;

  }

  /**
   * Until the last page is loaded, any non-empty input has more. On the last page, consumed items
   * are compared with the handle count, assuming one state per handle.
   */
  public boolean hasNext() {
    synchronized (lock) {
      if (versionableHandles.length == 0)
        return false;

      // If we are not on the final pages, the return true.
      if (pagesIndex < numberOfPages - 1) {
        return true;
      }
      // If working on the final page, return true if all items have not been processed.
      if (pagesIndex * 2048 + resultIndex < versionableHandles.length)
        return true;

      // Have already enumerated through the final page.
      return false;
    }
  }

  /**
   * Call only after hasNext() returns true.
   */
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
      if ((startIndex + size) > versionableHandles.length) {
        size = versionableHandles.length - startIndex;
      }
      IVersionableHandle[] pagedHandles = new IVersionableHandle[size];
      if (pagedHandles.length > 0) {
        System.arraycopy(versionableHandles, startIndex, pagedHandles, 0, size);
        result = itemService.fetchStates(pagedHandles, properties);
        resultIndex = 0;
        // Advanced only after fetchStates returns, so a failed fetch is retried on the next call.
        pagesIndex++;
      } else {
        result = new IItem[0];
      }
    }
  }

}
