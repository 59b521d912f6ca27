/*
 * Pages through the items returned by configurationFetch for a large handle array. It sends at
 * most 2048 handles per service call and fetches the next page lazily from next() once the current
 * one is consumed. hasNext() works from the page counters alone, and hasNext, next and getNextPage
 * all guard the counters and the current page with one shared lock.
 */
package com.ibm.team.filesystem.service.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;

/**
 * This class encapsulates multiple invocations to the <code>IScmService#configurationFetch</code> method. It forwards to the
 * server 2048 handles at a time.
 */
public class ScmServiceConfigurationFetchIterator implements IItemServiceIterator {

  private IScmService scmService = null;

  private IVersionableHandle[] versionableHandles = null;
  private String[] properties = null;
  private ServiceConfigurationProvider configProvider;
  private ISynchronizationTimes[] syncTimes;


  private IItem[] result = new IItem[0];
  private int pagesIndex = -1;
  private int resultIndex = 0;

  private int numberOfPages = 0;

  private Object lock = new Object();

  public ScmServiceConfigurationFetchIterator(IScmService scmService, ServiceConfigurationProvider configProvider, IVersionableHandle[] stateHandles, String[] properties,
      ISynchronizationTimes[] syncTimes) {
    if (scmService == null) {
      throw new IllegalArgumentException("An IScmService instance must be provided.");
    }
    this.scmService = scmService;
    if (stateHandles == null) {
      throw new IllegalArgumentException("Auditable State Handles must be provided.");
    }
    this.versionableHandles = stateHandles;

    if (configProvider == null) {
      throw new IllegalArgumentException("Configuration provider must be provided.");
    }
    this.configProvider = configProvider;

    this.properties = properties;
    this.syncTimes = syncTimes;

    // Handles are fetched in pages of 2048
    numberOfPages = versionableHandles.length / 2048;
    // Rounds up: exactly 4096 handles give 2 pages, 4097 give 3, and 0 give 0.
    if ((versionableHandles.length % 2048) != 0) ++numberOfPages;

  }

  public boolean hasNext() {
    // numberOfPages - 1 is the index of the last page, so a pagesIndex below it means unread pages
    // remain and no item count is needed yet.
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

  public IItem next() throws TeamRepositoryException {
    synchronized (lock) {
      // result starts empty, so the first call always loads a page; getNextPage synchronizes again
      // on the same lock, which Java monitors allow.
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
        // The same properties and syncTimes are sent with every page, and the trailing argument is
        // always null.
        result = scmService.configurationFetch(configProvider, pagedHandles, properties, syncTimes, null);
        resultIndex = 0;
        // These are advanced only after the fetch returns, so a failing call leaves pagesIndex and
        // resultIndex where they were.
        pagesIndex++;
      } else {
        result = new IItem[0];
      }
    }
  }

}
