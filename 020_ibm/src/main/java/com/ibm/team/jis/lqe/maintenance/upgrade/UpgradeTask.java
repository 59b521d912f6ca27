/*
 * Runs an upgrade from a stored data version to a target version as a Runnable. The constructor
 * asks UpgradeHandlerFactory for handlers keyed by version and sizes an UpgradeMonitor to their
 * summed work units. run waits for the accessor's readiness flag, then applies each version's
 * handlers in map order. After each version's handlers finish, it stores that version in the
 * config store, and at the end it stores the target. Failures are logged and put on the monitor,
 * and reader caches are refreshed in every case.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class UpgradeTask implements Runnable {

  private static final Log logger = LogFactory.getLog(UpgradeTask.class);
  
  private final IMonitor monitor;
  private final Properties props;
  private final IUpgradeAccessor provider;
  private final IVersion to;
  private final Map<IVersion,List<IUpgradeHandler>> handlers;

  UpgradeTask(IVersion from, IVersion to, Properties props, IUpgradeAccessor sc) {
    if (sc == null) {
      throw new IllegalArgumentException("sc can not be null");
    }
    if (props == null) {
      throw new IllegalArgumentException("props can not be null");
    }
    if (from == null) {
      throw new IllegalArgumentException("from can not be null");
    }
    if (to == null) {
      throw new IllegalArgumentException("to can not be null");
    }
    // An empty map throws, so a task is only built when some upgrade exists; requiresUpgrade
    // applies the same test to decide that.
    handlers = UpgradeHandlerFactory.createHandlers(from);
    if(handlers.size() <= 0) {
      throw new IllegalArgumentException("can not run upgrade without handlers ");
    }
    // The monitor total is the sum over all handlers; handlers reporting 3 and 5 units give 8, so
    // isDone turns true after 8 worked() calls.
    int count = 0;
    for(IUpgradeHandler handler : UpgradeUtil.getAllHandlers(handlers)) {
    	count += handler.getTotalWorkUnits();
    }
    
    monitor = new UpgradeMonitor(count);
    this.provider = sc;
    this.props = props;
    this.to = to;
  }
  
  @Override
  public void run() {
    try {
      // Sleeps in one-second steps until the flag is set; an interrupt during sleep ends the run
      // through the catch below and is recorded as an error.
      AtomicBoolean start = provider.getReadyToMigrate();
      while(!start.get()) {
        Thread.sleep(1000);
      }
      IKeyValueStore<ConfigStoreId> configStore = provider.findStore(StoreIdFactory.Config);
      KeyValuePair kvp = null;
      // outer iterator is all the different versions we are going to upgrade to
      for(Iterator<?> iter = handlers.keySet().iterator(); iter.hasNext();) {
        IVersion ver = (IVersion) iter.next();
        // inner iterator is all the handlers for the version
        for(Iterator<?> iter1 = handlers.get(ver).iterator(); iter1.hasNext();) {
          IUpgradeHandler handler = (IUpgradeHandler) iter1.next();
          handler.doUpgrade(props, provider, monitor);
        }
        // Because each version is stored right after its handlers finish, a failure in a later
        // version leaves the last completed version recorded; the entry's version from get is
        // passed to set with the new bytes.
        kvp = configStore.get(IVersion.KEY);
        configStore.set(IVersion.KEY, ver.toBytes(), kvp.version);
      } // handlers
      // The final write stores the target, which need not equal the last key in handlers.
      kvp = configStore.get(IVersion.KEY);
      configStore.set(IVersion.KEY, to.toBytes(), kvp.version);
    }
    catch (Exception e) {
      // Any exception, including one from a handler, skips the remaining handlers; recording it
      // makes isDone true and exposes its message through getUpgradeStatus.
      logger.error(Messages.getServerString("UpgradeTask.error"), e);
      monitor.error(e);
    }
    finally {
      // Readers are refreshed even after a failure; a KeyValueStoreException is only logged at
      // debug level and stops refreshing the readers after it.
      try {
        for(IKVStoreReader<?> reader : provider.getReaders()) {
          reader.refreshCache();
        }
      }
      catch (KeyValueStoreException e) {
        logger.debug("", e);
      }
    }
  }
  
  /**
   * Returns the same monitor the handlers update, so callers can read progress while run is in
   * progress.
   */
  public final IMonitor getMonitor() {
    return monitor;
  }
}
