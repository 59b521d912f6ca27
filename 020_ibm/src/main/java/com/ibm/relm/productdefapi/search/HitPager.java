package com.ibm.relm.productdefapi.search;

import com.ibm.relm.frontservice.MessageBoxException;
import com.ibm.relm.lqe.LqeSparqlService;
import com.ibm.relm.productdefapi.ArtifactType;
import com.ibm.relm.productdefapi.service.helper.search.Page;
import com.ibm.relm.productdefapi.service.helper.search.PageInfo;
import com.ibm.relm.productdefapi.service.nls.Messages;
import com.ibm.relm.productdefapi.service.rqm.BaselinedTestPlansCache;
import com.ibm.relm.rmps.frontservice.common.jfsclient.JfsException;
import com.ibm.relm.util.New;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Uses a {@link HitLoader} to convert Hits to HitProperties by pages, allowing efficiency to be
 * achieved if not all search results are needed.
 */
class HitPager {
  private static final Logger log = Logger.getLogger(HitPager.class);

  // these are final and thread-safe
  private final HitLoader loader;

  // synchronize on lock
  private final List<Hit> unloadedHits;
  private final Object lock = new Object(); // protects the fields below
  private int unloadedPosition;
  private final Semaphore propertyLoadSemaphore = new Semaphore(1); // restricts how many different
                                                                    // pages of search results can be
                                                                    // loading at the same time
  private final List<HitProperties> loadedHits = New.arrayList();
  private final Map<ArtifactType, ArtifactTypeSummary> allArtifactTypesToInfos = New.hashMap();
  private final BaselinedTestPlansCache testPlanBaselineCache; // may be null
  private final boolean removeDuplicates;
  private final boolean checkDuplicatesByConceptUri;

  /**
   * How many times the needed number of hits are loaded ahead in one step, so that filtered-out
   * hits don't force an extra load for every page.
   */
  private static final double PAGE_MULTIPLIER = 2;

  /**
   * Calling {@link #getPage(PageInfo, LqeSparqlService, SearchArgs)} after
   * {@link #getEncounteredArtifactTypes()} may not return all encountered artifact types if loading
   * more hits is required.
   */
  public HitPager(List<Hit> allHits, HitLoader loader,
      BaselinedTestPlansCache testPlanBaselineCache, boolean removeDuplicates,
      boolean checkDuplicatesByConceptUri) {
    this.loader = loader;
    this.testPlanBaselineCache = testPlanBaselineCache;
    this.removeDuplicates = removeDuplicates;
    this.checkDuplicatesByConceptUri = checkDuplicatesByConceptUri;
    this.unloadedHits = New.arrayList(allHits);
    this.unloadedPosition = 0;
  }

  /**
   * Only one thread will be loading HitProperties at a time. All others will wait until they can
   * then either directly return results because they were computed by an earlier thread or start
   * loading more properties.
   */
  public Page<HitProperties> getPage(PageInfo pageInfo, LqeSparqlService lqe, SearchArgs searchArgs)
      throws JfsException {
    int pageSize = pageInfo.getPageSize();
    if (pageSize == Integer.MAX_VALUE) {
      // don't let things overflow below
      pageSize = 10000;
    }
    // Example: page 2 with size 25 needs 51 loaded hits. The first load then reaches up to 102
    // unloaded hits.
    int desiredHits = pageInfo.getPageNumber() * pageSize + 1;
    int desiredLimit = safeLimit((int) (desiredHits * PAGE_MULTIPLIER));

    while (true) {
      List<Hit> hitsToLoad;

      // the lock is released while the properties are loaded; the old positions are kept so the
      // loaded state can be corrected if another thread loaded results in the meantime
      int oldUnloadedPosition;
      int oldLoadedPosition;
      synchronized (lock) {
        // A thread that waited may find that another thread already loaded enough.
        Page<HitProperties> page = getPageIfLoaded(pageInfo, desiredHits);
        if (page != null) {
          return page;
        }

        oldUnloadedPosition = unloadedPosition;
        oldLoadedPosition = loadedHits.size();
        // This is a view of unloadedHits, used after the lock is released. unloadedHits is only
        // read after construction. safeLimit keeps the start no greater than the end.
        hitsToLoad = unloadedHits.subList(unloadedPosition, desiredLimit);
      }

      SearchResults results = loadHitProperties(lqe, searchArgs, hitsToLoad);

      synchronized (lock) {
        if (oldLoadedPosition != loadedHits.size()) {
          log.debug(
              "Two LQE queries loaded search results at the same time. This should be OK, but may "
                  + "indicate very slow queries since one must had waited too long.");
          // Another thread loaded from the same old position meanwhile, so its rows are dropped
          // and replaced by this thread's rows. This keeps loadedHits matching the hits before
          // unloadedPosition.
          loadedHits.subList(oldLoadedPosition, loadedHits.size()).clear();
        }
        // The position advances from the snapshot rather than from the current value, because this
        // thread's results cover exactly hitsToLoad.
        unloadedPosition = oldUnloadedPosition + hitsToLoad.size();
        // Later rounds load two page sizes past the current position. Example: position 100 with
        // page size 25 gives a limit of 150, capped at the number of hits.
        desiredLimit = safeLimit((int) (unloadedPosition + pageSize * PAGE_MULTIPLIER));
        loadedHits.addAll(results.getHitProperties());
        mergeTypes(results);

        Page<HitProperties> page = getPageIfLoaded(pageInfo, desiredHits);
        if (page != null) {
          return page;
        }
      }
    }
  }

  private void mergeTypes(SearchResults results) {
    // The caller must hold lock.
    assert Thread.holdsLock(lock);
    for (Map.Entry<ArtifactType, ArtifactTypeSummary> entry : results
        .getFoundArtifactTypesToSummaries().entrySet()) {
      ArtifactType type = entry.getKey();
      ArtifactTypeSummary newInfo = entry.getValue();
      ArtifactTypeSummary oldInfo = allArtifactTypesToInfos.get(type);
      if (oldInfo == null) {
        allArtifactTypesToInfos.put(type, newInfo);
      } else {
        // Types seen in earlier loads have their counts summed rather than replaced.
        allArtifactTypesToInfos.put(type, oldInfo.addToCount(newInfo));
      }
    }
  }

  private SearchResults loadHitProperties(LqeSparqlService lqe, SearchArgs searchArgs,
      List<Hit> hitsToLoad) throws JfsException {
    try {
      // only one thread at a time makes LQE requests; others wait up to two minutes
      if (!propertyLoadSemaphore.tryAcquire(2, TimeUnit.MINUTES)) {
        throw new MessageBoxException(MessageBoxException.Type.WARNING,
            Messages.getClientString("HitPager.SearchTooSlow")).setExplanation(
                Messages.getClientString("HitPager.SearchTooSlow$explanation"))
            .setUserAction(Messages.getClientString("HitPager.SearchTooSlow$useraction"));
      }
    } catch (InterruptedException e) {
      // The interrupt flag is restored so callers can still see the interruption.
      Thread.currentThread().interrupt();
      throw new MessageBoxException(MessageBoxException.Type.WARNING,
          Messages.getClientString("HitPager.SearchInterrupted")).setExplanation(
              Messages.getClientString("HitPager.SearchInterrupted$explanation"))
          .setUserAction(Messages.getClientString("HitPager.SearchInterrupted$useraction"));
    }

    // The permit is released only here, after it was acquired. Failures while acquiring throw
    // before this try.
    try {
      // reload while new RQM servers were added to the baseline cache, retrying at most three times
      SearchResults hitProperties = null;
      int attemptCount = 0;
      do {
        // Without a cache, the loader gets a null map.
        Map<String, Set<String>> baselinedTestPlans =
            testPlanBaselineCache == null ? null : testPlanBaselineCache.getCachedBaselinedTestPlans();
        hitProperties = loader.loadAndFilterHitProperties(lqe, hitsToLoad, searchArgs,
            baselinedTestPlans, removeDuplicates, checkDuplicatesByConceptUri);
      } while (testPlanBaselineCache != null
          && testPlanBaselineCache.addServersToBeCached(hitProperties.getRqmServers())
          && attemptCount++ < 3);
      return hitProperties;
    } finally {
      propertyLoadSemaphore.release();
    }
  }

  /**
   * May not have the correct encountered artifact types or may not return them all if additional
   * search results will be loaded in the background to {@link #getPage(PageInfo, LqeSparqlService, SearchArgs)}
   */
  public Map<ArtifactType, ArtifactTypeSummary> getEncounteredArtifactTypes() {
    synchronized (lock) {
      // The copy is taken under the lock, so callers see no later merges.
      return New.hashMap(allArtifactTypesToInfos);
    }
  }

  private int safeLimit(int desiredLimit) {
    // Returning unloadedPosition here keeps subList valid and never reloads hits.
    if (desiredLimit < unloadedPosition) {
      // never go back before hits that are already loaded
      return unloadedPosition;
    }
    return Math.min(desiredLimit, unloadedHits.size());
  }

  /**
   * @return page if computed or null if additional hits need to be loaded
   */
  private Page<HitProperties> getPageIfLoaded(PageInfo pageInfo, int desiredHits) {
    assert Thread.holdsLock(lock);
    // The total stays fuzzy while any hits remain unprocessed.
    boolean isFuzzyTotal = unloadedPosition < unloadedHits.size();

    // estimate the total from the share of hits kept among those loaded so far
    int estimatedTotal = loadedHits.size();
    if (isFuzzyTotal && unloadedPosition > 0) {
      float percentageLoaded = (float) unloadedPosition / unloadedHits.size();
      // Example: 200 of 1000 hits processed with 150 kept gives 0.2, so the estimate is 750.
      estimatedTotal = (int) Math.floor(loadedHits.size() / percentageLoaded);
    }

    // Both branches extract the same way. Only the null return triggers another load.
    if (loadedHits.size() >= desiredHits) {
      // we have all the search results we need
      return pageInfo.extractFuzzyPage(loadedHits, estimatedTotal, isFuzzyTotal);
    } else if (unloadedPosition >= unloadedHits.size()) {
      // there are no more results to load
      return pageInfo.extractFuzzyPage(loadedHits, estimatedTotal, isFuzzyTotal);
    } else {
      // should load more results
      return null;
    }
  }
}
