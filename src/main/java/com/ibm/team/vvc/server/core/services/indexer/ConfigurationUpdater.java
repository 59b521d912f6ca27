/*
 * Pushes a given set of mappings, all at one variant point, into every non-snapshot configuration
 * of that point's configuration space. run collects candidate configurations by query, drops those
 * rejected by the point-ordering check, and marks a configuration notify-only when its base is
 * also in the set. It then waits on earlier updaters and, for each configuration, recomputes the
 * selected mapping per concept, applies the differences (persisting the selection or only
 * publishing an event) and refreshes VersionCache. Two semaphores that start at -1 let other
 * threads use wait: one opens once the configuration set is fixed, the other once run ends,
 * whether it succeeded or ran out of retries. A static MappingService listener starts one updater
 * per point, and init replays mappings left unhandled since the timestamp saved as an RFC 3339
 * counter.
 */
package com.ibm.team.vvc.server.core.services.indexer;

import static com.ibm.team.vvc.server.common.services.RequestContext.SYSTEM_CONTEXT;
import static com.ibm.team.vvc.server.core.util.Queries.findConfigurationsOtherThanSnapshotsQuery;
import static com.ibm.team.vvc.server.core.util.Queries.unhandledMappings;
import static com.ibm.team.vvc.server.core.util.Util.id;
import static com.ibm.team.vvc.server.core.util.Util.ids;
import static com.ibm.team.vvc.server.core.util.Util.parseTimeRFC3339;
import static com.ibm.team.vvc.shared.core.models.util.ChecksumUtil.getChecksumDelta;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.vvc.server.common.metrics.SessionMetrics;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.SessionMetricsInfo;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.services.query.QResult;
import com.ibm.team.vvc.server.common.services.query.QResults;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService;
import com.ibm.team.vvc.server.core.cfunction.CFunctionService.MappingAndVersion;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.events.EventLogService;
import com.ibm.team.vvc.server.core.services.indexer.VersionCache.VersionCacheKey;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationMappingsFinder;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.Counter;
import com.ibm.team.vvc.server.core.services.internal.CounterService;
import com.ibm.team.vvc.server.core.services.internal.MappingService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.util.LifetimeMetrics;
import com.ibm.team.vvc.shared.core.models.Mapping;
import com.ibm.team.vvc.shared.core.models.Point;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent.ConfigurationEventType;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent.VersionEventType;

import java.math.BigInteger;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.log4j.Logger;

public class ConfigurationUpdater implements IUpdater {

  /**
   * Key passed to CounterService.getFrontingUri to locate the counter resource that holds the
   * saved timestamp.
   */
  private static final String TIME_STAMP = "ConfigurationUpdaterTimeStamp";

  /**
   * run gives up and puts the ConfigurationManager into its failed state after this many attempts
   * that each end in a RuntimeException.
   */
  private static final int MAX_NUMBER_OF_RETRIES = 3;

  public static final Logger logger = Logger.getLogger(ConfigurationUpdater.class);
  
  // Negative permits: acquirers block until the semaphore is released
  private final Semaphore configurationsSemaphore = new Semaphore(-1);
  /**
   * Released by run's finally block, so it opens on success and on final failure alike.
   */
  private final Semaphore completionSemaphore = new Semaphore(-1);
  
  private static boolean started = false;
  
  /**
   * Registers the listener at most once per class, because the static flag is tested and set under
   * the class lock.
   */
  public static synchronized void start(MappingService mappingService) {
    if (!started) {
      started = true;
      mappingService.addListener(new Listener());
    }
  }

  /**
   * One configuration row from the collection query; notifyOnly is set later by
   * filterConfigurations.
   */
  private static final class ConfInfo {
    String uri;
    String point;
    String base;
    String title;
    boolean notifyOnly;

    public ConfInfo(String uri, String point, String base, String title) {
      this.uri = uri;
      this.point = point;
      this.base = base;
      this.title = title;
    }
  }

  /**
   * Keyed by configuration URI and read by other threads through wait once configurationsSemaphore
   * is released; run fills and filters it before that release.
   */
  private final Map<String, ConfInfo> configurations = Maps.newHashMap();
  private final RequestContext context;
  private final List<Mapping> mappings;
  private final String varPoint;
  /**
   * Set at construction, so an updater created later starts with a later or equal time;
   * saveTimestamp persists it.
   */
  private Date timestamp = new Date();

  // Keep a queue of previous ConfigurationUpdaterInstances
  static final Queue<IUpdater> emptyQueue = new LinkedList<IUpdater>();
  /**
   * Shared empty default until setPreviousUpdaters supplies the queue of updaters this one must
   * wait for.
   */
  private Queue<IUpdater> previousUpdaters = emptyQueue;

  /**
   * The mappings are copied into a list because updateConfiguration addresses them by index
   * alongside a parallel array.
   */
  public ConfigurationUpdater(RequestContext context, String varPoint, Collection<Mapping> mappings) {
    this.context = context;
    this.mappings = Lists.newArrayList(mappings);
    this.varPoint = varPoint;
    logger.debug("Timestamp: " + timestamp);
  }

  public void run() {
    try {
      // A retry calls collectConfigurations again; put replaces entries by URI, so re-collected
      // configurations get fresh ConfInfo objects with notifyOnly cleared.
      for (int attempts = 0; attempts < MAX_NUMBER_OF_RETRIES; attempts++) {
        try {
          logger.debug(String.format("Updating configurations for %d mappings", mappings.size()));
          collectConfigurations();
          filterConfigurations();
          // A successful tryAcquire means the set was already published, and it uses only one of
          // the very large pool. Otherwise the release lifts the count from -1 to about
          // Integer.MAX_VALUE, so every current and future waiter passes.
          if (!configurationsSemaphore.tryAcquire()) {
            configurationsSemaphore.release(Integer.MAX_VALUE);          
          }
            // The set is published before this wait, so callers of wait learn which configurations
            // this updater touches without waiting for earlier updaters.
            Collection<String> confs = configurations.keySet();
            ConfigurationManager.waitForUpdates(previousUpdaters, confs.toArray(new String[confs.size()]));
          updateConfigurations();
          logger.debug("Done");
          return;
        } catch (RuntimeException e) {
          logger.error("ConfigurationUpdater failed.", e);
        }
      }
    } finally {
      // Opens the configuration gate even when collection threw, so no caller of wait blocks
      // forever on a failed run.
      if (!configurationsSemaphore.tryAcquire()) {
        configurationsSemaphore.release(Integer.MAX_VALUE);          
      }
      completionSemaphore.release(Integer.MAX_VALUE);
    }
    // Reached only when every attempt threw, because a successful attempt returns from inside the
    // loop.
    ConfigurationManager.setFailedState();
    logger.error("ConfigurationUpdater failed. Server must be re-started.");
  }

  /**
   * Works out which mapping each concept should select in this configuration, then adds or removes
   * mappings to match and updates VersionCache. Configurations that no longer exist or are
   * archived are skipped.
   */
  private void updateConfiguration(final ConfInfo info) {
    final String confUri = info.uri;

    Conf conf = MetadataModelManager.getConf(info.uri);
    if (conf == null) {
      logger.warn(String.format("Configuration %s cannot be updated because configuration resource does not exist.",
          confUri));
      return;
    } else if (conf.state == Conf.STATE.ARCHIVED) {
      logger.info(String.format("Configuration %s is not updated because it is archived.",
          confUri));
      return;
    }

    // Current selection per concept in this configuration, keyed by concept, for the concepts of
    // the incoming mappings.
    final Map<String, MappingAndVersion> conceptToMappingMap = new ConfigurationMappingsFinder(context, conf).find(Lists
        .transform(mappings, new Function<Mapping, String>() {
          public String apply(Mapping mapping) {
            return mapping.getConcept();
          }
        }));
    final MappingAndVersion[] newMavs = new MappingAndVersion[mappings.size()];

    // The first point returned for varPoint is the one compared against the configuration's point.
    final Point pointFromVarPoint = ((PointService) context.getService(PointService.class)).get(varPoint).get(0);

    // If the configuration sits at the same point apart from time order, the incoming mappings are
    // selected directly; otherwise the mapping for each concept is looked up at the
    // configuration's point.
    boolean pointsAreEqual = Point.arePointPropertiesEqualExceptTimeOrder(pointFromVarPoint, conf.point);

    if (pointsAreEqual) {
      for (int i = 0; i < mappings.size(); i++) {
        MappingAndVersion mav = new MappingAndVersion();
        mav.mapping = mappings.get(i).getUri();
        mav.version = mappings.get(i).getVersion();
        // If skip-mapping is enabled and the incoming mapping is marked to be skipped,
        // CFunctionService chooses the mapping at the configuration's point instead.
        if (CFunctionService.isSkipMappingEnabled()
            && CFunctionService.isSkipMapping(mav)) {
          newMavs[i] = CFunctionService.instance.getMappingAndVersion(context, mappings.get(i).getConcept(),
              conf.point);
        } else {
          newMavs[i] = mav;
        }
      }
    } else {
      for (int i = 0; i < mappings.size(); i++) {
        newMavs[i] = CFunctionService.instance.getMappingAndVersion(context, mappings.get(i).getConcept(),
            conf.point);
      }
    }

    final List<String> mappingsToAdd = new ArrayList<String>(mappings.size());
    final List<String> mappingsToRemove = new ArrayList<String>(mappings.size());

    final Map<VersionCacheKey, String> versionCacheUpdateList = new HashMap<VersionCacheKey, String>();
    final List<VersionCacheKey> versionCacheRemovalList = new ArrayList<VersionCacheKey>();

    // Example: if concept C selects mapping A and the new choice is B, A is removed and B added,
    // so the linked-mapping count goes -1 then +1. An identical choice changes nothing, and a null
    // choice only removes A.
    for (int i = 0; i < mappings.size(); i++) {
      Mapping mapping = mappings.get(i);
      MappingAndVersion mav = newMavs[i];
      MappingAndVersion existingMav = conceptToMappingMap.get(mapping.getConcept());

      if (mav.mapping == null) {
        // We have no mapping anymore but there previously was one
        if (existingMav.mapping != null) {
          logger.warn("Warning: Removing mapping for " + mapping.getConcept() + " from conf \"" + info.title + "\"");
          mappingsToRemove.add(existingMav.mapping);
          LifetimeMetrics.getInstance().updateLinkedMappings(confUri, -1);
        }
      } else if (!mav.mapping.equals(existingMav.mapping)) {
        if (existingMav.mapping != null) {
          logger.trace("Removing mapping for " + mapping.getConcept() + " from conf \"" + info.title + "\"");
          mappingsToRemove.add(existingMav.mapping);
          LifetimeMetrics.getInstance().updateLinkedMappings(confUri, -1);
        }
        logger.trace("Adding mapping " + mapping.getConcept() + " -> " + mav.version + " in conf \"" + info.title + "\"");
        mappingsToAdd.add(mav.mapping);
        LifetimeMetrics.getInstance().updateLinkedMappings(confUri, 1);
      }
    }
    
    logger.debug(String.format("Conf %s : adding %d mappings, removing %d mappings", id(confUri),
        mappingsToAdd.size(), mappingsToRemove.size()));

    // Nothing changed, so no event, persistence or cache work is done.
    if (mappingsToAdd.size() + mappingsToRemove.size() == 0) {
      return;
    }
    
    // A notify-only configuration has its base in the same run, so here an event is published and
    // the cache refreshed, but no selection is persisted.
    if (info.notifyOnly) {
      sendEvent(conf, mappingsToAdd, mappingsToRemove, versionCacheUpdateList, versionCacheRemovalList);
    } else {
      updateMappings(conf, mappingsToAdd, mappingsToRemove, versionCacheUpdateList, versionCacheRemovalList);
    }
    
    // Keys that also get a new version are left out of the removal, so for them only putAll
    // overwrites the cache entry.
    versionCacheRemovalList.removeAll(versionCacheUpdateList.keySet());
    if (!versionCacheRemovalList.isEmpty()) {
      VersionCache.INSTANCE.removeAll(versionCacheRemovalList);
    }
    VersionCache.INSTANCE.putAll(versionCacheUpdateList);
  }

  /**
   * Builds one UPDATED configuration event with an ADDED or DELETED version event per mapping, and
   * fills the caller's cache lists as a side effect.
   */
  private void sendEvent(final Conf conf, final List<String> mappingsToAdd, final List<String> mappingsToRemove,
      final Map<VersionCacheKey, String> versionCacheUpdateList,
      final List<VersionCacheKey> versionCacheRemovalList) {
    ConfigurationEvent event = new ConfigurationEvent();
    event.setConfiguration(conf.getUri());
    event.setPoint(conf.point.getUri());
    event.setEventType(ConfigurationEventType.UPDATED);
    event.setConfigurationSpace(conf.space.getUri());
    
    // The URI lists are resolved to Mapping objects to read concept, version and point for the
    // version events and cache keys.
    List<Mapping> addedMappings = ((MappingService)context.getService(MappingService.class)).get(mappingsToAdd);
    List<Mapping> removedMappings = ((MappingService)context.getService(MappingService.class)).get(mappingsToRemove);

    for (Mapping m : addedMappings) {
      VersionEvent versionEvent = new VersionEvent();
      versionEvent.setEventType(VersionEventType.ADDED);
      versionEvent.setConcept(m.getConcept());
      versionEvent.setVersion(m.getVersion());
      versionEvent.setPoint(m.getPoint());
      event.getVersionEvents().add(versionEvent);
      versionCacheUpdateList.put(new VersionCacheKey(m.getConcept(), conf.getUri()), m.getVersion());
    }

    for (Mapping m : removedMappings) {

      VersionEvent versionEvent = new VersionEvent();
      versionEvent.setEventType(VersionEventType.DELETED);
      versionEvent.setConcept(m.getConcept());
      versionEvent.setVersion(m.getVersion());
      versionEvent.setPoint(m.getPoint());
      event.getVersionEvents().add(versionEvent);
      versionCacheRemovalList.add(new VersionCacheKey(m.getConcept(), conf.getUri()));
    }

    ((EventLogService) context.getService(EventLogService.class)).notifyEventReceivers(event);
  }

  /**
   * Persists the mapping selection change and fills the caller's cache lists, which
   * updateConfiguration reads once this returns.
   */
  private void updateMappings(final Conf conf, final List<String> mappingsToAdd,
      final List<String> mappingsToRemove, final Map<VersionCacheKey, String> versionCacheUpdateList,
      final List<VersionCacheKey> versionCacheRemovalList) {
    // The work is wrapped in a Runnable so ConfigurationManager can serialise mapping updates for
    // this configuration.
    ConfigurationManager.doSynchronizedMappingUpdate(conf, new Runnable() {
      public void run() {
        MappingService mappingService = (MappingService)context.getService(MappingService.class);
        List<Mapping> addedMappings = mappingService.get(mappingsToAdd);
        List<Mapping> removedMappings = mappingService.get(mappingsToRemove);
        String confUri = conf.getUri();
        for (Mapping m : addedMappings) {
          versionCacheUpdateList.put(new VersionCacheKey(m.getConcept(), confUri), m.getVersion());
        }
        for (Mapping m : removedMappings) {
          versionCacheRemovalList.add(new VersionCacheKey(m.getConcept(), confUri));
        }
        // The checksum delta is derived from the added and removed Mapping objects and stored
        // together with the URI change.
        BigInteger checksumDelta = getChecksumDelta(addedMappings, removedMappings);
        ((ConfigurationResourceService) context.getService(ConfigurationResourceService.class)).updateMappingSelection(
            confUri,
            mappingsToAdd,
            mappingsToRemove,
            checksumDelta);
      }
    });
  }

  /**
   * Configurations are processed in natural string order of their base URI, and those with no base
   * come after all others.
   */
  private void updateConfigurations() {
    List<ConfInfo> infos = Ordering.natural()
        .nullsLast()
        .onResultOf(new Function<ConfInfo, String>() {
          public String apply(ConfInfo info) {
            return info.base;
          }
        })
        .sortedCopy(configurations.values());

    // Records one session metrics entry per configuration after its update returns; an exception
    // skips the entry and ends run's attempt.
    for (ConfInfo info : infos) {
      SessionMetricsInfo smc = new SessionMetricsInfo();
      smc.description = "Updating " + info.uri;
      updateConfiguration(info);
      SessionMetrics.instance.addInfo(smc);
    }
  }

  public Date getTimestamp() {
    return timestamp;
  }

  /**
   * The assert checks that time moves forward only when assertions are enabled; otherwise any
   * value is accepted.
   */
  public void setTimestamp(Date timestamp) {
    // Timestamp must move forward
    assert timestamp.after(this.timestamp);
    logger.debug(String.format("Timestamp changed from %s to %s", this.timestamp.toString(), timestamp.toString()));
    this.timestamp = timestamp;
  }

  /**
   * Stores the timestamp in its counter, creating the counter on first use and otherwise
   * overwriting it only with a later time, so the saved value never goes back.
   */
  public void saveTimestamp() {
    try {
      CounterService counterService = (CounterService) context.getService(CounterService.class);
      String uri = counterService.getFrontingUri(TIME_STAMP);
  
      if (counterService.exists(uri)) {
        Counter c = counterService.get(uri).get(0);
        Date savedTimestamp = parseTimeRFC3339(c.counter);
        if (timestamp.after(savedTimestamp)) {
          c.counter = DateUtil.formatTimeRFC3339(timestamp);
          counterService.update(null, c);
          logger.debug("Saving timestamp: " + timestamp);
        }
      } else {
        Counter c = new Counter();
        c.counter = DateUtil.formatTimeRFC3339(timestamp);
        c.setUri(uri);
        counterService.create(null, c);
      }
    } catch (ParseException e) {
      throw new ServerRuntimeException(e);
    }
  }

  /**
   * Two passes are needed: the notify-only check must see the set after all removals, or a
   * configuration could be marked for a base that was dropped.
   */
  private void filterConfigurations() {
    for (Iterator<Entry<String, ConfInfo>> iter = configurations.entrySet().iterator(); iter.hasNext();) {
      Entry<String, ConfInfo> entry = iter.next();
      ConfInfo info = entry.getValue();
      // A configuration is removed when this check on varPoint against the configuration's point
      // returns true.
      if (CFunctionService.instance.point2HasLesserOrUnorderedValues(context, varPoint, info.point)) {
        iter.remove();
      }
    }
    for (Iterator<Entry<String, ConfInfo>> iter = configurations.entrySet().iterator(); iter.hasNext();) {
      Entry<String, ConfInfo> entry = iter.next();
      ConfInfo info = entry.getValue();
      if (info.base != null) {
        if (configurations.containsKey(info.base)) {
          // the base is updated as well; only send an event for this configuration
          info.notifyOnly = true;
        }
      }
    }
    logger.debug(String.format("%d configurations to update: %s", configurations.size(),
        ids(configurations.keySet()).toString()));
  }

  /**
   * Finds every non-snapshot configuration in the configuration space of varPoint.
   */
  private void collectConfigurations() {
    Point point = ((PointService) context.getService(PointService.class)).get(varPoint).get(0);
    String space = point.getConfigurationSpace();

    QResults qResults = context.getQueryService().query(
        Query.of(findConfigurationsOtherThanSnapshotsQuery, "space", space));

    for (QResult result : qResults) {
      String confUri = result.get("configuration");
      ConfInfo info = new ConfInfo(confUri,
          result.get("point"),
          result.get("base"),
          result.get("title")
          );
      configurations.put(confUri, info);
    }
  }

  /**
   * Start-up recovery: with no saved timestamp there is nothing to do. Otherwise mappings the
   * unhandledMappings query returns for that timestamp are fed through the listener as if just
   * created.
   */
  public static void init() {
    CounterService counterService = (CounterService) SYSTEM_CONTEXT.getService(CounterService.class);
    String uri = counterService.getFrontingUri(TIME_STAMP);
    if (!counterService.exists(uri)) {
      return;
    }
    Counter c = counterService.get(uri).get(0);
    Date timestamp = null;
    try {
      timestamp = parseTimeRFC3339(c.counter);
    } catch (ParseException e) {
      ServerRuntimeException.propagate(e);
    }
    logger.debug("Recovery for timestamp: " + c.counter);
    QResults qResults = SYSTEM_CONTEXT.getQueryService().query(
        Query.of(unhandledMappings, "timestamp", timestamp));
    List<String> mappingUris = new LinkedList<String>();
    int counter = 0;
    for (QResult result : qResults) {
      String mappingUri = result.get("mapping");
      mappingUris.add(mappingUri);
      // Only the first ten recovered mappings are logged, to keep the log short.
      if (counter < 10) {
        logger.debug(String.format("Mapping to recover: %s %s",
            result.getDate("created").toString(),
            id(mappingUri)));
        counter++;
      }
    }
    int mappingCount = mappingUris.size();

    logger.info(String.format("Configuration Updater recovery : updating configurations for %d unhandled Mappings",
        mappingCount));
    if (mappingCount == 0) {
      return;
    }
    String[] frontingUris = mappingUris.toArray(new String[mappingCount]);
    List<Mapping> mappings = ((MappingService) SYSTEM_CONTEXT.getService(MappingService.class)).get(frontingUris);
    new Listener().postCreate(mappings, SYSTEM_CONTEXT);
  }

  /**
   * Reacts to mapping creation by grouping mappings by point and starting one updater per point,
   * always under SYSTEM_CONTEXT instead of the event's context.
   */
  private static class Listener extends JfsHttpService.Listener<Mapping> {
    @Override
    public void postCreate(Collection<Mapping> mappings, RequestContext context) {
      // Mappings created while the IMPORT_IN_PROGRESS property is true are ignored here.
      Boolean bool = (Boolean) context.getProperties().get("IMPORT_IN_PROGRESS");
      if (bool != null && bool) {
        return;
      }
      logger.debug(String.format("Got event for %d mappings", mappings.size()));
      
      Map<String, List<Mapping>> varPointToRelatedMappingsMap = new HashMap<String, List<Mapping>>();
      for (Mapping m : mappings) {
        String point = m.getPoint();
        List<Mapping> sortedMappings = varPointToRelatedMappingsMap.get(point);
        if (sortedMappings == null) {
          sortedMappings = new LinkedList<Mapping>();
          varPointToRelatedMappingsMap.put(point, sortedMappings);
        }
        sortedMappings.add(m);
      }
      
      for (Entry<String, List<Mapping>> entry : varPointToRelatedMappingsMap.entrySet()) {
        String varPoint = entry.getKey();
        List<Mapping> relatedMappings = entry.getValue();
        logger.debug(String.format("Creating updater instance for point %s and %d mappings", id(varPoint), relatedMappings.size()));
        ConfigurationManager.run(new ConfigurationUpdater(SYSTEM_CONTEXT, varPoint, relatedMappings));
      }
    }
  }

  /**
   * The updaters in this queue are handed to ConfigurationManager.waitForUpdates in run before any
   * configuration is changed.
   */
  public void setPreviousUpdaters(Queue<IUpdater> previousUpdaters) {
    this.previousUpdaters = previousUpdaters;
  }

  /**
   * Blocks until this updater's configuration set is known, then returns at once if run has
   * finished. Otherwise it waits for completion only when one of the given configurations is in
   * that set.
   */
  public void wait(String... waiterConfigurations) {
    waitUntilConfigurationsAreKnown();
    // A successful tryAcquire uses up one of the very large pool of permits, so repeated calls
    // still pass.
    if (completionSemaphore.tryAcquire()) {
      return;
    }
    waitForConfigurationsUpdate(waiterConfigurations);
  }

  private void waitForConfigurationsUpdate(String[] waiterConfigurations) {
    Set<String> confs = configurations.keySet();
    for (String conf : waiterConfigurations) {
      // One overlap is enough; the caller then blocks until run's finally releases
      // completionSemaphore.
      if (confs.contains(conf)) {
        completionSemaphore.acquireUninterruptibly();
        return;
      }
    }
  }

  private void waitUntilConfigurationsAreKnown() {
    configurationsSemaphore.acquireUninterruptibly();
  }
}
