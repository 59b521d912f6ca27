/*
 * Holds the process-wide database service. The singleton, when first loaded, obtains the platform
 * connection pool, builds the MyBatis session factory from the bundled configuration, and makes
 * sure the schema exists and matches the expected version. Each public CRUD method opens a session
 * on a pooled connection and hands it to a short-lived operation object, while the read and write
 * accessors run caller code on a session and then release it. System properties live in a key and
 * value table, and the schema version is one of them. A per-thread progress listener is called for
 * each operation of the kind it asked for.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.ImmutableMap;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.internal.rdb.IConnectionPool;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.rdb.providers.RdbProvider;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ModelInfo;

import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.log4j.Logger;

public class RdbService {
  
  /**
   * A callback registered per thread. getKind selects which operations it hears about, and ALL
   * matches every kind.
   */
  public interface ProgressListener {
    public enum KIND { CREATE, READ, UPDATE, DELETE, ALL };
    KIND getKind();
    void done(Object concept);
  }

  /**
   * Caller code that readAccess and writeAccess run on an open session.
   */
  public interface SqlSessionAccessor<T> {
    public T access(SqlSession session);
  }

  static ServerLog Log = ServerLog.getLog(RdbService.class);
  
  /**
   * Created during class initialization, so a failure in the constructor surfaces when the class
   * is first used.
   */
  public static RdbService instance = new RdbService();

  /**
   * Compared as a string with the SchemaVersion system property; any other stored value stops
   * startup.
   */
  static final String VVC_SCHEMA_VERSION = "27";
  static final String VVC_SCHEMA_VERSION_PROP = "SchemaVersion";
  
  private SqlSessionFactory sqlSessionFactory;
  private IConnectionPool connectionPool;
  
  /**
   * Each thread sees only its own listener, so one thread's progress reports do not reach another
   * thread's listener.
   */
  private final ThreadLocal<ProgressListener> progressListener = new ThreadLocal<RdbService.ProgressListener>();

  /**
   * Order matters here: the factory must exist before checkVersion can open a session. Any failure
   * is logged and rethrown.
   */
  public RdbService() {
    try {
      buildSessionFactory();
      checkVersion();
    } catch (Throwable e) {
      Log.error("DB Service cannot be initialized.", e);
      ServerRuntimeException.propagate(e);
    }
  }

  /**
   * Each session wraps a connection taken from the pool and switched to read-write, and it must be
   * handed back through closeSession.
   */
  SqlSession openSession() {
    try {
      final Connection connection = connectionPool.getConnection();       
      connection.setReadOnly(false);
      
      return sqlSessionFactory.openSession(connection);
    } catch (Exception e) {
      ServerRuntimeException.propagate(e);
      return null;
    }
  }
  
  /**
   * Only the JDBC connection goes back to the pool. A null session is ignored, so this can be
   * called from finally blocks after a failed open.
   */
  void closeSession(SqlSession session) {
    if (session != null) {
      connectionPool.releaseConnection(session.getConnection());
    }
  }
  
  /**
   * A missing system table means a fresh database, so the tables are created and the version is
   * stored and committed. Otherwise the stored version must match exactly; for example, a stored
   * "26" throws.
   */
  private void checkVersion() throws Exception {
    SqlSession session =  openSession();
    try {
      if (!vvcSystemTableExists(session.getConnection())) {
        RdbInitializer.createTables(session);
        setSystemProp(session, VVC_SCHEMA_VERSION_PROP, VVC_SCHEMA_VERSION);
        session.commit();
        return;
      }
      String version = getSystemProp(session, VVC_SCHEMA_VERSION_PROP);
      if (!VVC_SCHEMA_VERSION.equals(version)) {
        ServerRuntimeException exc = new ServerRuntimeException(
          String.format("Unexpected VVC DB schema \"%s\". It must be \"%s\" instead. Please, reinstall VVC.", version, VVC_SCHEMA_VERSION)
        );
        Logger.getLogger(RdbService.class).error(exc.getMessage(), exc);
        throw exc;
      }
    } finally {
      closeSession(session);
    }
  }
  
  private boolean vvcSystemTableExists(Connection connection) throws SQLException {
    DatabaseMetaData dbm = connection.getMetaData();
    if (Log.isDebugEnabled()) {
      Log.debug("sLCI/sLCQI: %s/%s", dbm.storesLowerCaseIdentifiers(), dbm.storesLowerCaseQuotedIdentifiers());
      Log.debug("sMCI/sMCQI: %s/%s", dbm.storesMixedCaseIdentifiers(), dbm.storesMixedCaseQuotedIdentifiers());
      Log.debug("sUCI/SUCMI: %s/%s", dbm.storesUpperCaseIdentifiers(), dbm.storesUpperCaseQuotedIdentifiers());
    }

    // The table name follows how the driver stores unquoted identifiers, so on a driver that
    // stores upper case it is looked up as VVC_SYSTEM. Mixed case keeps the name as written.
    String tableName = "VVC_System";
    if (dbm.storesUpperCaseIdentifiers()) {
      tableName = tableName.toUpperCase();
    } else if (dbm.storesLowerCaseIdentifiers()) {
      tableName = tableName.toLowerCase();
    } else if (!dbm.storesMixedCaseIdentifiers()) {
      Log.warn("Jdbc driver provides no information about identifier case sensitivity. Assuming it stores them as mixed case.");
    }
    
    // Any row returned by the metadata query counts as the table existing.
    return dbm.getTables(null, null, tableName, null).next();
  }
  
  private void buildSessionFactory() throws Exception {
    // The connection pool and the database provider come from the platform's OSGi service, and the
    // provider is initialized before the MyBatis configuration is read.
    IConnectionPoolService cps = OsgiServicesManager.INSTANCE.getService(IConnectionPoolService.class, null);
    connectionPool = cps.getConnectionPool();
    RdbProvider.instance.init(cps.getProvider());
    InputStream configuration = new URL("platform:/plugin/com.ibm.team.vvc.server.core/resources/rdb/MyBatisConfiguration.xml").openStream();
    sqlSessionFactory = new SqlSessionFactoryBuilder().build(configuration);
    Mappers.init(sqlSessionFactory);
  }

  /**
   * Checks if POJO with a given URI exists in database.
   * @param pojoClass
   * @param uri
   * @return true if it exists
   */
  public boolean exists(RequestContext context, Class<?> pojoClass, String uri) {
    return new OperationExists(openSession()).exists(context, pojoClass, uri);
  }

  public ModelInfo getInfo(RequestContext context, Class<?> pojoClass, String uri) {
    return new OperationHead(openSession()).exists(context, pojoClass, uri);
  }

  public <T extends AbstractModel> void create(RequestContext context, String frontingName, String securityContext, Collection<T> objects) {
    new OperationCreate(context, openSession()).create(frontingName, securityContext, objects);
  }
  
  public <T extends AbstractModel> List<T> load(RequestContext context, Class<T> pojoClass, String[] frontingUris) {
    return new OperationLoad(context, openSession()).load(pojoClass, frontingUris);
  }
  
  public <T extends AbstractModel> void update(RequestContext context, String securityContext, Collection<T> objects) {
    new OperationUpdate(context, openSession()).update(securityContext, objects);    
  }
  
  public <T extends AbstractModel> void delete(RequestContext context, Collection<T> objects) {
    new OperationDelete(context, openSession()).delete(objects);    
  }

  public void delete(RequestContext context, Class<?> clazz, String[] frontingUris) {
    new OperationDelete(context, openSession()).delete(clazz, frontingUris);
  }

  /**
   * Uses the model's URI as the owner id for the association lookup.
   */
  public <T> List<T> getList(AbstractModel object, String fieldName) {
    return getList(object, fieldName, object.getUri());
  }
  
  @SuppressWarnings("unchecked")
  public <T> List<T> getList(Object object, String fieldName, String id) {
    SqlSession session = openSession();
    try {
      // The statement is the field's SELECT_ASSOCIATION mapping for the object's class, run with
      // the given id.
      List<T> list = session.selectList(Operation.getMapping(Operation.Mapping.SELECT_ASSOCIATION, object.getClass(), fieldName), id);
      return (List<T>) list;
    } finally {
      RdbService.instance.closeSession(session);
    }
  }  
  
  public <T extends AbstractModel> void updateLinks(RequestContext context, Class<T> pojoClass, String uri, String fieldName, List<String> linksToAdd, List<String> linksToRemove, T pojo) {
    new OperationLinkUpdate(context, openSession()).updateLinks(pojoClass, uri, fieldName, linksToAdd, linksToRemove, pojo);
  }
  
  public boolean binaryResourceExists(String id) {
    return new BinaryResource().exists(id);
  }
  
  public byte[] loadBinaryResource(String resourceId) {
    return new BinaryResource().load(resourceId);
  }

  public void createBinaryResource(String resourceId, byte[] data) {
    new BinaryResource().create(resourceId, data);
  }

  public void updateBinaryResource(String resourceId, byte[] data) {
    new BinaryResource().update(resourceId, data);
  }

  public String getSystemProp(SqlSession session, String name) {
    return session.selectOne("SystemProps.get", name);
  }
  
  /**
   * Reads first and then inserts or updates. It does not commit, so the caller must commit the
   * session, as checkVersion does.
   */
  public void setSystemProp(SqlSession session, String name, String value) {
    if (getSystemProp(session, name) == null) {
      session.insert("SystemProps.insert", ImmutableMap.of("name", name, "value", value));
    } else {
      session.update("SystemProps.update", ImmutableMap.of("name", name, "value", value));
    }
  }
  
  public String getSecurityContext(String uri) {
    SqlSession session =  openSession();
    try {      
      String securityContext = session.selectOne("SystemMapper.securityContext", uri); 
      return securityContext;    
    } catch (Exception e) {
      throw new ServerRuntimeException(e);
    } finally {
      closeSession(session);
    }  
  } 
  
  /**
   * Creates a raw resource record with the given security context, creator and dates.
   */
  public void createRawResource(AbstractModel newObject, String securityContext, String creator, Date created, Date modified) {
    new OperationCreateRawResource(openSession()).create(newObject, securityContext, creator, created, modified);
  }

  /**
   * Does nothing when no listener is set on this thread; otherwise the listener is called only
   * when its kind is ALL or equals the reported kind.
   */
  public void reportProgress(Object object, ProgressListener.KIND kind) {
    ProgressListener listener = progressListener.get();
    if (listener != null) {
      ProgressListener.KIND interestedIn = listener.getKind();
      if (interestedIn == ProgressListener.KIND.ALL || interestedIn == kind) {
        listener.done(object);
      }
    }
  }
  
  /**
   * Only one listener may be set per thread at a time, so removeProgressListener must be called
   * before another one is set.
   */
  public void setProgressListener(ProgressListener listener) {
    Util._assert(progressListener.get() == null, "Progress listener is alreaddy set.");
    progressListener.set(listener);
  }
  
  public void removeProgressListener() {
    progressListener.set(null);
  }

  /**
   * Runs the accessor without committing, so any writes it makes are not committed here.
   */
  public <T> T readAccess(SqlSessionAccessor accessor) {
    SqlSession session =  openSession();
    try {      
      return (T) accessor.access(session); 
    } finally {
      closeSession(session);
    }    
  }  

  /**
   * Commits only when the accessor returns normally. A thrown error skips the commit and is
   * rethrown, and the connection is released in either case.
   */
  public <T> T writeAccess(SqlSessionAccessor accessor) {
    SqlSession session =  openSession();
    boolean success = true;
    try {      
      return (T) accessor.access(session); 
    } catch (Throwable t) {
      success = false;
      ServerRuntimeException.propagate(t);
      return null;
    } finally {
      if (success) {
        session.commit();
      }
      closeSession(session);
    }    
  }

}
