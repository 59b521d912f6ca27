/*
 * Holds one BaseCrawlerManager per collection id, created lazily on the first getCrawlerManager
 * call from the configuration that ConfigurationManager holds, and registered with a shared
 * security manager. refreshCollection (when closeAllResource is set) and terminate shut managers
 * down and drop their cached crawler config. Every access to the manager map synchronizes on the
 * map. The adapter service built in the constructor is passed to every manager, and
 * isGlobalACLSupport works out its answer once and then keeps it for the life of the class.
 */
package com.ibm.es.nuvo.crawler;

import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.ReleaseInfo;
import com.ibm.es.nuvo.configuration.CollectionConfiguration;
import com.ibm.es.nuvo.configuration.ConfigurationManager;
import com.ibm.es.nuvo.configuration.GlobalConfiguration;
import com.ibm.es.nuvo.configuration.IndexDescriptor;
import com.ibm.es.nuvo.crawler.admin.CrawlerManager;
import com.ibm.es.nuvo.crawler.config.listener.CollectionCrawlerConfigCache;
import com.ibm.es.nuvo.crawler.runtime.AdapterService;
import com.ibm.es.nuvo.crawler.runtime.BaseAdapterService;
import com.ibm.es.nuvo.crawler.runtime.BaseCrawlerManager;
import com.ibm.es.nuvo.crawler.security.DSSecurityManager;
import com.ibm.es.nuvo.crawler.security.internal.DSSecurityManagerImpl;
import com.ibm.es.nuvo.crawler.util.fenced.WinSecurityProcess;
import com.ibm.es.nuvo.crawler.view.DSViewFetchManager;
import com.ibm.es.nuvo.crawler.view.internal.DSViewFetchManagerImpl;
import com.ibm.es.nuvo.logging.ExtendedLogger;
import com.ibm.supa.config.ConfigurationLoader;
import com.ibm.supa.config.GlobalConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

public class GlobalCrawlerManager
{
  private static final String className = GlobalCrawlerManager.class.getName();
  private static final ExtendedLogger logger = ExtendedLogger.getLogger("com.ibm.es.nuvo." + className);
  private static final ExtendedLogger tracer = ExtendedLogger.getLogger("NuvoTracer." + className);

  /**
   * Not thread-safe by itself; every read and write below is done while holding this map's
   * monitor.
   */
  private final Map<String, BaseCrawlerManager> crawlerManagers = new HashMap<String, BaseCrawlerManager>();
  private final AdapterService adapterService;
  private final DSSecurityManagerImpl securityManager;
  private final DSViewFetchManager viewFetchManager;
  private final WinSecurityProcess winSecurityProcess;
  private final CollectionCrawlerConfigCache crawlerConfigCache;
  /**
   * null means not yet computed; it is set only inside the static synchronized isGlobalACLSupport.
   */
  private static Boolean isGlobalACLSupport = null;
  private static final String RELINFO_SYSTEM = "System";
  private static final String RELINFO_SECURITY  = "SecuritySupported";
 
  public GlobalCrawlerManager() throws ExtendedException
  {
    // Adapters are loaded from the crawlers folder under the plugins folder of the install path.
    String adaptersDir = GlobalConfiguration.getConfiguration().getInstallPath() + File.separator + "plugins" + File.separator + "crawlers";
    adapterService = new BaseAdapterService(new File(adaptersDir));
   
    securityManager = new DSSecurityManagerImpl(true);
    viewFetchManager = new DSViewFetchManagerImpl();
    // The field is final and set to null here, so getFencedWinSecurityProcess returns null and
    // terminate does not call term.
    winSecurityProcess = null;
    crawlerConfigCache = new CollectionCrawlerConfigCache();    
  }
  
  private BaseCrawlerManager createCrawlerManager(CollectionConfiguration config) throws ExtendedException
  {  
    String id = config.getId();
    // Each manager gets its collection's config path, crawl index path and ACL-normalization flag,
    // together with the shared adapter service.
    String crawlerConfig = CollectionConfiguration.buildCollectionPath(id);
    String crawlerData = config.getIndexPath(IndexDescriptor.IndexType.Crawl);
    boolean isACLNormalized = config.isNormalizeDocumentACLs();
    BaseCrawlerManager mgr = new BaseCrawlerManager(id, isACLNormalized, adapterService, crawlerConfig, crawlerData);
    
    return mgr;
  }
  
  public void terminate() throws ExtendedException
  {
    final String methodName = "terminate";
    
    tracer.entering(className, methodName);    
  
    // The lock is held across every shutdown, so no manager can be created or refreshed for any id
    // while teardown runs.
    synchronized (crawlerManagers) {
      Set<String> keys = crawlerManagers.keySet();
      for (String key : keys) {
        // The cached crawler config for the collection is removed before its manager is shut down.
        crawlerConfigCache.removeCacheFor(key);
        BaseCrawlerManager manager = crawlerManagers.get(key);
        if (logger.isLoggable(Level.FINE)) {
        }
        manager.shutdown();
        if (logger.isLoggable(Level.INFO)) {
        }
      }
    }

    if (GlobalConfiguration.getConfiguration().isWindows() && winSecurityProcess != null) {
      winSecurityProcess.term();
    }
    
    tracer.exiting(className, methodName);
  }
  
  /**
   * @param colId
   * @return If the collection is unknown or its crawler manager cannot be
   * created, <code>null</code> is returned.
   */
  public CrawlerManager getCrawlerManager(String colId)
  {
    CrawlerManager result = null;

    // Checking and creating under one lock stops two callers for the same id from building two
    // managers.
    synchronized (crawlerManagers) {
      if (crawlerManagers.containsKey(colId)) {
        result = crawlerManagers.get(colId);
      }
      else {
        GlobalSystem globalSystem = GlobalSystem.getSingleInstance();
        ConfigurationManager configMgr = globalSystem.getConfigurationManager();
        List<String> collectionIds = configMgr.getCollectionIds();
      
        // Only ids known to the configuration manager get a manager; for other ids nothing is
        // cached and null is returned, so later calls look the id up again.
        if (collectionIds.contains(colId)) {
          try {
            BaseCrawlerManager manager = createCrawlerManager(configMgr.getCollection(colId));
            crawlerManagers.put(colId, manager);
            // The manager is stored and registered only if createCrawlerManager returned; when it
            // throws, the map is unchanged and the next call tries again.
            securityManager.registerCrawlerManager(colId, manager);
            result = manager;
          }
          catch (ExtendedException ee) {
            // no crawler manager available, null is returned
          }
        }
      }
    }
    return result;
  }

  /**
   * When configuration for collection changed, refresh the collection,
   * simplelly shutdown the collection manager now.
   * @param colId     collection id
   */
  public void refreshCollection(String colId, boolean closeAllResource)
  {
    // When closeAllResource is false the call does nothing.
    if (closeAllResource){
      synchronized (crawlerManagers) {
        if (crawlerManagers.containsKey(colId)) {
          // The manager is unregistered, its cache dropped and it is shut down before removal, so
          // the next getCrawlerManager builds a fresh manager from the current configuration.
          securityManager.unregisterCrawlerManager(colId);
          crawlerConfigCache.removeCacheFor(colId);
          crawlerManagers.get(colId).shutdown();
          crawlerManagers.remove(colId);
        }
      }
    }
  }

  public DSSecurityManager getSecurityManager()
  {
    return securityManager;
  }

  public WinSecurityProcess getFencedWinSecurityProcess()
  {
    return winSecurityProcess;
  }

  public DSViewFetchManager getViewFetchManager()
  {
    return viewFetchManager;
  }

  public CollectionCrawlerConfigCache getCrawlerConfigCache()
  {
    return crawlerConfigCache;
  }
  
  /**
   * Returns true if GlobalACL support
   * @return true/false, comes from the release info; if the release info is missing, return false
   * @throws ExtendedException
   */
  public static synchronized boolean isGlobalACLSupport() throws ExtendedException {            
      
      // The first call fixes the answer; later calls return the cached value without reading the
      // release info again.
      if (isGlobalACLSupport == null)
      {
          boolean b = false;
          
          ReleaseInfo releaseInfo = ReleaseInfo.getReleaseInfo();
          if (releaseInfo != null)
          {
              // A missing release-info entry counts as unsupported through the false default.
              b = releaseInfo.getValueAsBoolean(RELINFO_SYSTEM, RELINFO_SECURITY, false); 
              if (b) // if supported, the local OS login must also be required
              {
                  GlobalConfig globalConfig = ConfigurationLoader.getGlobalConfig();
                  // Support needs both the release-info flag and an authentication module that
                  // requires local OS login; either one being false gives false.
                  b = globalConfig.getAuthenticationModule().isLocalOSLoginRequired();
              }
          }
          isGlobalACLSupport = Boolean.valueOf(b); 
      }       
      
      return isGlobalACLSupport.booleanValue();  
   }

}
