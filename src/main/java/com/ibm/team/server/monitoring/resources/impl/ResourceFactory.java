/*
 * Builds the monitoring resource objects and keeps three caches, obtained from CacheManager, that
 * hold rollups, shared strings and properties, and call trees. Plain resources are constructed
 * directly. Most rollups are looked up by a name-derived key in the rollup cache; when absent,
 * they are created and wrapped in a dynamic proxy whose invocation handler stores the real object
 * in a cache and routes calls through it. Session resources are kept in a map guarded by a
 * read-write lock and pruned of sessions whose references have been enqueued. The caches are
 * created by init() from the static initializer, and the cache-backed methods assume those fields
 * are set.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.rdb.IConnectionFactory;
import com.ibm.team.repository.service.internal.rdb.IConnectionLeakWrapper;
import com.ibm.team.repository.service.internal.rdb.JDBCConnectionPool;
import com.ibm.team.repository.service.internal.rdb.RdbMediatorPool;
import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IManagedItem;
import com.ibm.team.server.monitoring.nls.Messages;
import com.ibm.team.server.monitoring.resources.IActiveAsynchTask;
import com.ibm.team.server.monitoring.resources.IActiveAsynchTaskRollup;
import com.ibm.team.server.monitoring.resources.IActiveCache;
import com.ibm.team.server.monitoring.resources.IActiveHTTPClient;
import com.ibm.team.server.monitoring.resources.IActiveHTTPClientRollup;
import com.ibm.team.server.monitoring.resources.IActiveJenaQuery;
import com.ibm.team.server.monitoring.resources.IActiveJenaQueryRollup;
import com.ibm.team.server.monitoring.resources.IActiveRequest;
import com.ibm.team.server.monitoring.resources.IActiveRequestRollup;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IActiveResourceRollup;
import com.ibm.team.server.monitoring.resources.IActiveService;
import com.ibm.team.server.monitoring.resources.IActiveServiceRollup;
import com.ibm.team.server.monitoring.resources.IActivity;
import com.ibm.team.server.monitoring.resources.IApplicationResource;
import com.ibm.team.server.monitoring.resources.ICORBAResource;
import com.ibm.team.server.monitoring.resources.ICORBAResourceRollup;
import com.ibm.team.server.monitoring.resources.ICacheResourceRollup;
import com.ibm.team.server.monitoring.resources.IDBConnectionResource;
import com.ibm.team.server.monitoring.resources.IFlyweightResourceProperties;
import com.ibm.team.server.monitoring.resources.IJDBCPoolResource;
import com.ibm.team.server.monitoring.resources.IRdbPoolResource;
import com.ibm.team.server.monitoring.resources.ISQLStatementResource;
import com.ibm.team.server.monitoring.resources.ISQLStatementResourceRollup;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.resources.ITransactionCacheResource;
import com.ibm.team.server.monitoring.resources.IUserScenario;
import com.ibm.team.server.monitoring.resources.IUserScenarioRollup;
import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.CacheManager;
import com.ibm.team.server.monitoring.resources.cache.CacheNotAvailableException;
import com.ibm.team.server.monitoring.resources.cache.ICache;
import com.ibm.team.server.monitoring.resources.cache.ICacheConfig;
import com.ibm.team.server.monitoring.resources.cache.ICacheEventListener;
import com.ibm.team.server.monitoring.resources.cache.ProblemCacheConfig;
import com.ibm.team.server.monitoring.resources.calltree.ICallTree;
import com.ibm.team.server.monitoring.util.ClassUtil;
import com.ibm.team.server.monitoring.util.CountingHttpServletRequestWrapper;
import com.ibm.team.server.monitoring.util.CountingHttpServletResponseWrapper;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.openmbean.TabularDataSupport;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;

public class ResourceFactory {
  /**
   * Guards every read and write of the sessions map; lookups share the read lock, while
   * cleanSessions and the insertion in newSessionResource take the write lock.
   */
  private static final ReentrantReadWriteLock sessionResourceLock = new ReentrantReadWriteLock();
  
  /**
   * Session resources keyed by HttpSession id; an entry is removed only when cleanSessions finds
   * its reference in referenceQueue.
   */
  private static final Map<String, ISessionResource> sessions = new LinkedHashMap<String, ISessionResource>();

  /**
   * Receives the references that SessionResource registers; cleanSessions polls it and casts each
   * entry to SessionResource.SoftSession to read the id of the session to drop.
   */
  private static final ReferenceQueue<HttpSession> referenceQueue = new ReferenceQueue<HttpSession>();

  /**
   * The random UUID suffix gives each loading of this class cache names of its own in
   * CacheManager, for example rollupCache_ followed by the 36-character UUID text.
   */
  private static final String ROLLUP_CACHE_NAME = new StringBuilder("rollupCache_").append(UUID.randomUUID().toString()).toString(); //$NON-NLS-1$
  
  private static final String SHARED_PROPERTIES_CACHE_NAME = new StringBuilder("sharedResourcePropertiesCache_").append(UUID.randomUUID().toString()).toString(); //$NON-NLS-1$

  private static final String PROBLEM_CACHE_NAME = new StringBuilder("problemsCache_").append(UUID.randomUUID().toString()).toString(); //$NON-NLS-1$
  
  private static final Log LOGGER = Activator.getLog(ResourceFactory.class);

  /**
   * Filled by init(); these stay null if cache creation failed, and the methods that dereference
   * them assume they are set.
   */
  private static ICache rollupCache = null;

  private static ICache sharedResourcePropertiesCache = null;

  private static ICache problemCache = null;
  
  /**
   * Keeps JMX registration in step with the caches: when an entry is evicted or removed and its
   * value is an IManagedItem, the bean is deregistered from every context it reports as
   * registered. init() attaches it to the rollup and problem caches only.
   */
  private static ICacheEventListener cacheEventListener = new ICacheEventListener() {
    public void onCacheEntryEviction(ICache cache, Serializable key,
        Serializable value) {
      handleResourceRemoved(key, value);
    }
    public void onCacheEntryRemoved(ICache cache, Serializable key,
        Serializable value) {
      handleResourceRemoved(key, value);
    }
    private void handleResourceRemoved(Serializable key, Serializable value) {
      if(value instanceof IManagedItem) {
        IManagedItem mItem = (IManagedItem)value;
        for(String context: mItem.getRegisteredContexts()) {
          SmarterServerJMX.aspectOf().deregisterBean((IManagedItem)value, context);
        }
      }
    }
  };

  static {
    // Creates the caches once at class load; on InitializationException live monitoring is stopped
    // and the error logged, and the class still loads with the failed cache fields left null.
    try {
      init();
    } catch (InitializationException ex) {
      // Failure during initialization
      // Setting live monitoring to disabled and logging a message to say this
      // failed
      SmarterServerJMX.aspectOf().stopAllMonitoring();
      LOGGER.error(Messages.getString("ResourceFactory.cacheStartError"), ex); //$NON-NLS-1$
    }
    cacheEventListener = null;
  }

  public static IActiveCache newActiveCache(String methodName, String key,
      Object object) {
    return new ActiveCache(methodName, key, object);
  }

  public static IActiveService newActiveService(String name, int methodHashId) {
    IActiveService svc = new ActiveService(name, methodHashId);
    return svc;
  }

  public static IActiveAsynchTask newActiveAsynchTask(String name) {
    IActiveAsynchTask svc = new ActiveAsynchTask(name);
    return svc;
  }

  public static IActiveHTTPClient newActiveHTTPClient(String name,
      String ssHeaderId) {
    return new ActiveHTTPClient(name, ssHeaderId);
  }

  public static IActiveJenaQuery newActiveJenaQuery(String name) {
    return new ActiveJenaQuery(name);
  }

  public static IActiveRequest newActiveRequest(
      CountingHttpServletRequestWrapper request,
      CountingHttpServletResponseWrapper response,
      ISessionResource sessionResource) {
    return new ActiveRequest(request, response, sessionResource);
  }

  public static IActivity newActivity(String name) {
    return new Activity(name);
  }

  public static IApplicationResource newApplicationResource(String name,
 TabularDataSupport properties, Date startTime) {
    return new ApplicationResource(name, properties, startTime);
  }

  public static ICORBAResource newCORBAResource(String name) {
    return new CORBAResource(name);
  }

  /**
   * Delegates to DBConnectionResource.instance rather than a constructor, so whether a new object
   * is built is decided there.
   */
  public static IDBConnectionResource newDBConnectionResource(
      Connection connection) {
    return DBConnectionResource.instance(connection);
  }

  public static IDBConnectionResource newDBConnectionResource(
      Connection connection, JDBCPoolResource poolResource) {
    return DBConnectionResource.instance(connection, poolResource);
  }

  public static ISQLStatementResource newSQLPrepareStatementResource(
      IDBConnectionResource connection, String sql) {
    ISQLStatementResource r = new SQLStatementPrepareResource(connection, sql);
    return r;
  }

  public static ISQLStatementResource newSQLExecuteStatementResource(
      IDBConnectionResource connection, String sql) {
    ISQLStatementResource r = new SQLStatementExecuteResource(connection, sql);
    return r;
  }

  public static IJDBCPoolResource newJDBCPoolResource(
      JDBCConnectionPool pool, IConnectionFactory<IConnectionLeakWrapper> connectionFactory, IDbProvider aDbProvider, JDBCConnectionPool.IConnectionConfigurationProvider connectionConfigurationProvider) {
    return new JDBCPoolResource(pool, connectionFactory, aDbProvider, connectionConfigurationProvider);
  }

  public static IRdbPoolResource newRDBPoolResource(RdbMediatorPool pool) {
    return new RdbPoolResource(pool);
  }

  public static ITransactionCacheResource newTransactionCacheResource(
      String name) {
    return new TransactionCacheResource(name);
  }

  public static IUserScenario newUserScenario(String name, String id) {
    return new UserScenario(name, id);
  }

  /**
   * Only looks up an existing session resource by id and returns null when none is mapped; stale
   * sessions are pruned first under the write lock, then the read happens under the read lock.
   */
  public static ISessionResource newSessionResource(String id) {
    // Clean up old sessions
    cleanSessions();
    sessionResourceLock.readLock().lock();
    try {
    return sessions.get(id);
    } finally {
      sessionResourceLock.readLock().unlock();
    }
  }

  /**
   * Drains referenceQueue under the write lock, removing the map entry for each enqueued
   * reference's sessionID; poll does not block, so an empty queue returns at once.
   */
  private static void cleanSessions() {
    SessionResource.SoftSession softSession = null;
    try {
      sessionResourceLock.writeLock().lock();
      while ((softSession = (SessionResource.SoftSession) referenceQueue.poll()) != null) {
        sessions.remove(softSession.sessionID);
      }
    } finally {
      sessionResourceLock.writeLock().unlock();
    }
  }

  /**
   * Returns the session resource for the given HttpSession, creating and mapping one the first
   * time its id is seen, or updating the principal of the existing one; a null httpSession yields
   * null without touching the map.
   */
  public static ISessionResource newSessionResource(HttpSession httpSession,
      Principal userPrincipal) {
    ISessionResource instance = null;
    // Clean up old sessions
    cleanSessions();
    sessionResourceLock.readLock().lock();
    try {
    if (httpSession != null) {
      instance = sessions.get(httpSession.getId());
      if (instance == null) {
        // Got to update the sessions map - switch to a write lock before
        // updating 
        sessionResourceLock.readLock().unlock();
        sessionResourceLock.writeLock().lock();
        try {
        instance = new SessionResource(httpSession, userPrincipal,
            referenceQueue);
        sessions.put(httpSession.getId(), instance);
        } finally {
          // The read lock is retaken before the write lock is released, a downgrade
          // ReentrantReadWriteLock allows, so the outer finally has a read lock to release on both
          // paths.
          sessionResourceLock.readLock().lock();
          sessionResourceLock.writeLock().unlock();          
        }

      } else {
        // An existing entry keeps its object but takes the principal from the latest call.
        instance.setUserPrincipal(userPrincipal);
      }
    }
    } finally {
      sessionResourceLock.readLock().unlock();
    }
    return instance;
  }

  /**
   * Returns the rollup stored under key, or null when it is absent or the cache cannot be reached;
   * a CacheException is logged and also reported as null, so callers simply build a fresh rollup.
   */
  @SuppressWarnings("unchecked")
  private static IActiveResourceRollup<?> getCachedRollup(String key) {
    try {
      return (IActiveResourceRollup<IActiveResource>) rollupCache.get(key);
    } catch (CacheNotAvailableException e) {
      // Ignore this exception - we will recreate the rollup
    } catch (CacheException ex) {
      // Exception caught accessing the cache - we will recreate the rollup
      LOGGER.error("Error occurred fetching a rollup from cache", ex); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Rollups are shared per task name: the first call creates one and caches it through
   * cacheRollup, and later calls with the same name get the cached object back. The other
   * name-keyed rollup factories below follow the same steps.
   */
  @SuppressWarnings("unchecked")
  public static IActiveAsynchTaskRollup newActiveAsynchTaskRollup(
      IActiveAsynchTask task) {
    String key = task.getName();
      IActiveAsynchTaskRollup rollup = (IActiveAsynchTaskRollup) getCachedRollup(key);
      if(rollup == null) {
      rollup = cacheRollup(key, new ActiveAsynchTaskRollup(key), true);
      }
      return rollup;
  }

  @SuppressWarnings("unchecked")
  public static IActiveServiceRollup newActiveServiceRollup(
      IActiveService service) {
    String key = service.getName();
      IActiveServiceRollup rollup = (IActiveServiceRollup) getCachedRollup(key);
      if (rollup == null) {
      rollup = cacheRollup(key, new ActiveServiceRollup(key), true);
      }
      return rollup;

  }

  @SuppressWarnings("unchecked")
  public static IUserScenarioRollup newUserScenarioRollup(
      IUserScenario scenario) {
    String key = scenario.getName();
      IUserScenarioRollup rollup = (IUserScenarioRollup) getCachedRollup(key);
      if (rollup == null) {
      rollup = cacheRollup(key, new UserScenarioRollup(key), true);
      }
      return rollup;
  }

  @SuppressWarnings("unchecked")
  public static IActiveRequestRollup newActiveRequestRollup(
      IActiveRequest request) {
    String key = request.getName();
      IActiveRequestRollup rollup = (IActiveRequestRollup) getCachedRollup(key);
      if (rollup == null) {
        rollup = cacheRollup(key, new ActiveRequestRollup(request.getName()),
            true);
      }
      return rollup;
  }

  @SuppressWarnings("unchecked")
  public static IActiveHTTPClientRollup newActiveHttpClientRollup(
      IActiveHTTPClient client) {
    String key = client.getName();
      IActiveHTTPClientRollup rollup = (IActiveHTTPClientRollup) getCachedRollup(key);
      if (rollup == null) {
        rollup = cacheRollup(key, new ActiveHTTPClientRollup(client.getName()), true);
      }
      return rollup;
  }

  @SuppressWarnings("unchecked")
  public static IActiveJenaQueryRollup newActiveJenaQueryRollup(
      IActiveJenaQuery query) {
    String key = query.getName();
      IActiveJenaQueryRollup rollup = (IActiveJenaQueryRollup) getCachedRollup(key);
      if (rollup == null) {
        rollup = cacheRollup(key, new ActiveJenaQueryRollup(query.getName()), true);
      }
      return rollup;
    }

  @SuppressWarnings("unchecked")
  public static ICORBAResourceRollup newCorbaResourceRollup(
      ICORBAResource resource) {
    String key = resource.getName();
      ICORBAResourceRollup rollup = (ICORBAResourceRollup) getCachedRollup(key);
      if (rollup == null) {
        rollup = cacheRollup(key,
          new CORBAResourceRollup(resource.getName()), true);
      }
      return rollup;
  }

  /**
   * Unlike the other rollup factories, builds a new CacheResourceRollup on every call without
   * consulting or filling any cache.
   */
  @SuppressWarnings("unchecked")
  public static ICacheResourceRollup newCacheResourceRollup(String name,
      Object key, String keyType) {
    return new CacheResourceRollup(name, key, keyType);
  }

  @SuppressWarnings("unchecked")
  public static ISQLStatementResourceRollup newSQLStatementResourceRollup(
      ISQLStatementResource resource) {
    String name = resource.getName();
    String phase = resource.getPhase();
    // Joins name and phase so the prepare and execute rollups of one statement stay apart; for
    // example, name q1 with phase Execute gives the key q1,phase=Execute, and String.valueOf turns
    // a null name into the text null.
    String key = new StringBuilder(String.valueOf(name)).append(",phase=").append(phase).toString(); //$NON-NLS-1$
      ISQLStatementResourceRollup rollup = (ISQLStatementResourceRollup) getCachedRollup(key);
      if(rollup == null) {
      // The SQL text is read only when a new rollup has to be built.
      String sql = resource.getSQL();
      rollup = cacheRollup(key, new SQLStatementResourceRollup(name, phase,
        sql), true);
      }
      return rollup;
  }

  /**
   * Builds a JDK dynamic proxy, defined in this class's loader, that implements the interfaces
   * ClassUtil.computeInterfaces reports for the item's class and forwards every call to handler;
   * callers can use the result only through those interfaces, not as the concrete class.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Serializable> T newProxy(T item, CacheObjectInvocationHandler handler) {
    List<Class<?>> classes = ClassUtil.computeInterfaces(item.getClass());
    return (T) Proxy.newProxyInstance(ResourceFactory.class.getClassLoader(),
      classes.toArray(new Class[classes.size()]), handler);
  }

  /**
   * Stores item in the rollup cache by constructing its handler and returns the proxy; if the
   * cache is unavailable or the put fails, the bare item is returned, so monitoring continues
   * against an uncached object.
   */
  @SuppressWarnings("unchecked")
  private static <T extends IActiveResourceRollup<?>> T cacheRollup(Serializable key, T item, boolean pin) {
    try {
      return (T) newProxy(item, new RollupCacheObjectInvocationHandler(key, item, true));
    } catch (CacheNotAvailableException e) {
      // Ignored - we will recreate the rollup when it is next needed but we
      // will miss any monitoring whilst it has been loaded
    } catch (CacheException ex) {
      // An error occurred putting the object into the cache, though we will
      // still be able to return the object, it just won't be cached
      LOGGER.error("Error occured caching a rollup", ex); //$NON-NLS-1$
    }
    // Exception caught creating rollup, return item and continue
    return item;
  }

  /**
   * Base for proxies whose target lives in a cache: the constructor stores the value under key,
   * and each call fetches the value from the cache, invokes the method on it and optionally writes
   * it back. Subclasses choose the cache.
   */
  abstract static class CacheObjectInvocationHandler implements
      InvocationHandler, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The base class holds only the key and reaches its target through the cache.
     */
    protected Serializable key = null;

    public CacheObjectInvocationHandler(Serializable key, Serializable value) throws CacheException {
      this(key, value, false);
    }

    /**
     * Puts the value into the subclass's cache and pins it only when pin is true; a CacheException
     * aborts creation of the handler and so of the proxy. getCache runs here before subclass
     * fields are set, which works because each subclass shown returns a static field.
     */
    public CacheObjectInvocationHandler(Serializable key, Serializable value, boolean pin) throws CacheException {
      this.key = key;
      ICache cache = getCache();
      cache.put(key, value);
      if(pin) {
        cache.setPinned(key, pin);
      }
    }

    protected abstract ICache getCache();

    protected Object loadItem(Serializable key) throws CacheException {
      return getCache().get(key);
    }

    /**
     * Reflectively invokes method on the object loaded from the cache and, when update is true,
     * puts that object back under the same key so the cache holds it as it stands after the call;
     * the target's return value is passed through unchanged.
     */
    public Object invoke(Object proxy, Method method, Object[] args,
        boolean update) throws Throwable {
      Object value = loadItem(key);
      Object returnValue = method.invoke(value, args);
      // Only need to update the value in the cache for mutators
      if (update) {
        getCache().put(key, (Serializable) value);
      }
      return returnValue;
    }

    /**
     * Default path, used by the call tree and shared properties proxies: no write-back after the
     * call.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      return invoke(proxy, method, args, false);
    }
  }

  /**
   * Handler for call tree proxies, stored unpinned in the problem cache, whose configuration comes
   * from ProblemCacheConfig.
   */
  static class CallTreeObjectInvocationHandler
      extends CacheObjectInvocationHandler {

    public CallTreeObjectInvocationHandler(Serializable key, ICallTree tree) 
        throws CacheException {
      super(key, tree);
    }

    private static final long serialVersionUID = 1L;

    @Override
    protected ICache getCache() {
      return problemCache;
    }
  }

  /**
   * Handler for rollup proxies, backed by the rollup cache, that keeps a weak reference to the
   * last loaded target so repeated calls can skip the cache lookup while that object is still
   * reachable.
   */
  static class RollupCacheObjectInvocationHandler
      extends CacheObjectInvocationHandler {

    private static final long serialVersionUID = 1L;

    private Reference<?> reference = null;

    public RollupCacheObjectInvocationHandler(Serializable key,
        Serializable value, boolean pin) throws CacheException {
      super(key, value, false);
      reference = new WeakReference<Object>(value);
    }

    public Object invoke(Object proxy, Method method, Object[] args)
        throws Throwable {
      String name = method.getName();
      boolean needsUpdateInCache = !name.startsWith("is") || !name.startsWith("get"); //$NON-NLS-1$ //$NON-NLS-2$
      return invoke(proxy, method, args, needsUpdateInCache);
    }

    /**
     * Prefers the weakly held object; once the garbage collector has cleared it, the value is
     * reloaded from the cache and the reference renewed, while a null from the cache is returned
     * without replacing the cleared reference.
     */
    protected Object loadItem(Serializable key) throws CacheException {
      Object value = (reference != null) ? reference.get() : null;
      if (value != null) {
        return value;
      }
      value = super.loadItem(key);
      if (value != null) {
        reference = new WeakReference<Object>(value);
      }
      return value;
    }

    @Override
    protected ICache getCache() {
      return rollupCache;
    }
  }

  /**
   * Handler for shared property proxies; unlike the other handlers it always pins its entry in the
   * shared properties cache.
   */
  static class DetailsCacheObjectInvocationHandler
      extends CacheObjectInvocationHandler {

    public DetailsCacheObjectInvocationHandler(Serializable key, 
        IFlyweightResourceProperties details)
        throws CacheException {
      super(key, details, true);
    }

    private static final long serialVersionUID = 1L;

    @Override
    protected ICache getCache() {
      return sharedResourcePropertiesCache;
    }
  }

  /**
   * Wraps details in a proxy over the shared properties cache; cacheSharedProperties discards the
   * returned proxy and relies only on the put done by the handler's constructor.
   */
  @SuppressWarnings("unchecked")
  private static <T extends IFlyweightResourceProperties> T cacheSharedResourceProperties(
    Serializable key, T details) throws CacheException {
    List<Class<?>> classes = ClassUtil.computeInterfaces(details.getClass());
    return (T) Proxy.newProxyInstance(ResourceFactory.class.getClassLoader(),
        classes.toArray(new Class[classes.size()]), new DetailsCacheObjectInvocationHandler(key, details));
  }

  /**
   * Returns the hash code of the resource name as the lookup key, storing a
   * FlyweightResourceProperties built from the resource only if nothing is cached under that key
   * yet; for a name already seen the existing entry is kept and the same key is returned.
   */
  public static int cacheSharedProperties(IActiveResource resource)
      throws CacheException {
    int key = resource.getName().hashCode();
    
    if (!sharedResourcePropertiesCache.exists(key)) {
      cacheSharedResourceProperties(key, new FlyweightResourceProperties(
          resource));
    }
    return key;
  }
  
  /**
   * Stores s pinned in the shared properties cache under its hash code and returns that key for
   * resolveString; a second call with an equal string finds the key present and leaves the entry
   * as it is.
   */
  public static int cacheString(String s) throws CacheException {
    int key = s.hashCode();

    if (!sharedResourcePropertiesCache.exists(key)) {
      sharedResourcePropertiesCache.put(key, s);
      sharedResourcePropertiesCache.setPinned(key, true);
    }

    return key;
  }

  /**
   * Reverses cacheString: the pin is cleared before the entry is removed.
   */
  public static void removeStringFromCache(Serializable key)
      throws CacheException {
    sharedResourcePropertiesCache.setPinned(key, false);
    sharedResourcePropertiesCache.remove(key);
  }

  /**
   * Returns null when nothing is stored under key; otherwise it casts the entry to String, so the
   * key must come from cacheString rather than from cacheSharedProperties.
   */
  public static String resolveString(Serializable key) throws CacheException {
    if(sharedResourcePropertiesCache.exists(key)) {
      return (String)sharedResourcePropertiesCache.get(key);
    }
    return null;
  }

  /**
   * Looks up properties stored by cacheSharedProperties, returning null when the key is absent,
   * the cache is unavailable or a CacheException occurs; the last case is logged only at debug
   * level.
   */
  public static IFlyweightResourceProperties resolveSharedProperties(int key) {
    try {
      if (!sharedResourcePropertiesCache.exists(key)) {
        return null;
      }
      return (IFlyweightResourceProperties) sharedResourcePropertiesCache
          .get(key);
    } catch (CacheNotAvailableException e) {
      // Cache not available
    } catch (CacheException ex) {
      // Wrapped exception
      LOGGER.debug("Could not fetch pooled details from cache", ex); //$NON-NLS-1$
    }
    return null;
  }

  /**
   * Obtains a cache by name, with the manager's default settings when config is null, and turns
   * any CacheException into an InitializationException whose message includes the cache name.
   */
  private static ICache createCache(String name, ICacheConfig config) throws InitializationException {
    try {
      if (config == null) {
        return CacheManager.INSTANCE.getCache(name);
      } else {
        return CacheManager.INSTANCE.getCache(name, config);
      }
    } catch (CacheException ex) {
      throw new InitializationException(MessageFormat.format(Messages
          .getString("ResourceFactory.cacheStartError"), name), ex); //$NON-NLS-1$
    }
  }
  
  /**
   * Creates each cache only while its field is still null, so calling it again after a partial
   * failure builds just the missing caches; the rollup and problem caches get the eviction
   * listener, the shared properties cache does not.
   */
  public static void init() throws InitializationException {
    if (rollupCache == null) {
      rollupCache = createCache(ROLLUP_CACHE_NAME, null);
      rollupCache.registerCacheEventListener(cacheEventListener);
    }
    if (sharedResourcePropertiesCache == null) {
      sharedResourcePropertiesCache = createCache(
          SHARED_PROPERTIES_CACHE_NAME, null);
    }
    if(problemCache == null) {
      problemCache = createCache(PROBLEM_CACHE_NAME, new ProblemCacheConfig(PROBLEM_CACHE_NAME));
      problemCache.registerCacheEventListener(cacheEventListener);
    }
  }

  /**
   * Stores tree unpinned in the problem cache and returns a proxy that fetches the tree from that
   * cache on every call; a CacheException from the put reaches the caller.
   */
  @SuppressWarnings("unchecked")
  public static ICallTree cacheCallTree(Serializable key, ICallTree tree) throws CacheException {
    return newProxy(tree, new CallTreeObjectInvocationHandler(key, tree));
  }

  /**
   * Removes only when the key is present, so an unknown key does nothing.
   */
  public static void removeCallTreeFromCache(Serializable key) throws CacheException {
    if(problemCache.exists(key)) {
      problemCache.remove(key);
    }
  }
}
