/*
 * Tracks embedded Derby databases by id, mapping each id to a directory path, opening JDBC
 * connections to it and counting how many are open. Each successful open raises the id's count in
 * refCount, and closeConnection lowers it. When a count reaches zero a ShutdownTask is scheduled.
 * A new open before that task runs cancels it; otherwise the database is shut down, its
 * DBShutdownListeners are notified and the count entry is dropped. putDBPath has to register an
 * id's path before connecting, since the JDBC URL is built from it.
 */
package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.crawler.web.WebCrawler;
import com.ibm.es.nuvo.crawler.web.error.ArgCheck;
import com.ibm.es.nuvo.crawler.web.error.WCException;
import com.ibm.es.nuvo.logging.ExtendedLogger;
import com.ibm.es.nuvo.logging.Loggers;
import com.ibm.es.nuvo.util.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;

public class DBConnectionManager {
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";
  private static ExtendedLogger logger = Loggers.logger;
  private static final ExtendedLogger tracer = ExtendedLogger.getLogger("NuvoTracer."+DBConnectionManager.class.getName());
  private boolean initialized;
  private static final boolean EMBEDDED_DB = true;
  public static final String SCHEMA_NAME= "whitney";
  /**
   * Listeners per database id; each list is created on first use by getShutdownListeners and
   * emptied after its database shuts down.
   */
  private Map<String, List<DBShutdownListener>> shutdownListeners = new HashMap<String, List<DBShutdownListener>>();
  /**
   * Database id to Derby database directory, filled by putDBPath and read by getURL and drop.
   */
  private Map<String, String> dbPath = new HashMap<String, String>();
  private Map<String, String> idMap = new HashMap<String, String>();
  /**
   * Open-connection count per database id, guarded by its own monitor. A key with count 0 stays
   * until ShutdownTask removes it, so isActiveDB still reports that id in the meantime.
   */
  private Map<String, Integer> refCount = new HashMap<String, Integer>();
  /**
   * Pending ShutdownTask per id; getConnection removes and cancels the entry when the database is
   * opened again.
   */
  private Map<String, TimerTask> shutdownTasks = new HashMap<String, TimerTask>();


  public static synchronized DBConnectionManager instance() {
    return s_instance;
  }

  private DBConnectionManager() {
  }
  
  private static DBConnectionManager s_instance = new DBConnectionManager();

  /**
   * creates a new connection for a client.
   *
   * @return a connection
   * @throws WCException when creation of database connection failed.
   */
  public DBConnection createConnection(String id) throws WCException {
    DBConnection dbc = new DBConnection(id);
    return dbc;
  }
  
  /**
   * Lowers the count for id by one; an id with no count is ignored. Example: two open connections
   * give count 2, the first close leaves 1, and the second leaves 0, which schedules a shutdown.
   */
  void closeConnection(String id) {
    synchronized (refCount) {
      Integer ref = refCount.get(id);
      if (ref!=null) {
        ref --;
        if (tracer.isLoggable(Level.FINER))
          tracer.finer("Refer- " + id + " " + ref);
        refCount.put(id, ref);
        if (ref == 0) {
          synchronized (shutdownTasks) {
            // The containsKey check keeps at most one pending shutdown task per id.
            if (!shutdownTasks.containsKey(id)) {
              TimerTask task = new ShutdownTask(id);
              shutdownTasks.put(id, task);
              WebCrawler.schedule(task, 1000, 1000);              
            }
          }
        }
      }
    }
  }
  
  /**
   * called by DBConnection. 
   */
  Connection makeConnection(String id)
      throws WCException {
    // getConnection returns null when both the plain and the creating attempt fail; that result is
    // passed to ArgCheck.notNull before it is returned.
    Connection connection = getConnection(id);
    ArgCheck.notNull("conneciton", connection);
    return connection;
  }
  
  /**
   * starts the db connection manager.
   *
   * @throws Exception
   */
  public void init() throws Exception {
    loadJDBCDrivers();
  }

  private synchronized Connection getConnection(String dbid) {
    Connection conn = getConnection(dbid, false);
    // failed. retry
    if (conn == null)
      conn = getConnection(dbid, true);
    return conn;
  }
    
  /**
   * gets a JDBC database connection.
   */
  private synchronized Connection getConnection(String dbid, boolean create) {
    // Loads the driver again if a system-wide shutdown has cleared the initialized flag.
    loadJDBCDrivers();
    
    // A new connection revives a database whose count fell to zero, so any pending shutdown for it
    // is cancelled before connecting.
    synchronized (shutdownTasks) {
      TimerTask shutdown = (TimerTask)shutdownTasks.remove(dbid);
      if (shutdown!=null) {
        shutdown.cancel();
        if (tracer.isLoggable(Level.FINER)) {
          tracer.finer("Shutdown canceled "+ dbid);
        }
      }
    }

    // Example: with /data/c1 registered for c1 and create false, the URL is
    // jdbc:derby:/data/c1;create=false;.
    String url_p = ";create="+create;
    String url = getURL(dbid, url_p);
 
    if (tracer.isLoggable(Level.FINE))
      tracer.fine("driver url:"+url);
    Connection conn = null;
    // Opening and counting happen under the refCount lock, so ShutdownTask cannot shut the
    // database down between a successful open and the count increment.
    synchronized (refCount) {
      try {
        conn = DriverManager.getConnection(url);
      }
      catch (SQLWarning warning) {
        // success. got warning.
      }
      catch (SQLException e) {
        SQLException next = e;
        // log connection errors only on the creating attempt
        while (next != null && create) {
          Message m = new Message("C3500E.DB_CONN_CREATE",this.dbPath.get(dbid),dbid);
          ExtendedException ee = new ExtendedException(m, next);
          logger.log(Level.SEVERE, ee);
          if (tracer.isLoggable(Level.FINE)) {
            tracer.log(Level.FINE, url, next);
            Throwable cause = next;
            while ((cause = cause.getCause()) != null) {
              tracer.log(Level.FINE, "caused by", cause);
            }
            SQLException chained = next;
            while ((chained = chained.getNextException()) != null) {
              tracer.log(Level.FINE, "caused by", chained);
            }
          }
          next = next.getNextException();
        }
        conn = null;
      }
      // Only a successful open is counted; a missing entry starts at 1.
      if (conn != null) {
        Integer ref  = refCount.get(dbid);
        if (ref == null) {
          ref = 1;
        } else {
          ref ++;
        }
        if (tracer.isLoggable(Level.FINER))
          tracer.finer("Refer+ " + dbid + " " + ref);
        refCount.put(dbid, ref);
      }
    }
    return conn;
}

  /**
   * builds the derby JDBC URL of the given database with the given option.
   */
  private String getURL(String dbid, String url_p) {
    // A null id gives an empty database name, which in a Derby URL addresses the whole system, as
    // shutdown(null) uses.
    String db = null;
    if (dbid == null)
      db = "";
    else
      db = (String)this.dbPath.get(dbid);
    String url = "jdbc:derby:" + db + url_p+";";
    return url;
  }

  /**
   * loads the embedded derby JDBC driver
   */
  private void loadJDBCDrivers() {
    // Loads the driver once until the flag is reset; if the class is missing the flag stays false,
    // so the load is tried again on the next call.
    if (initialized)
      return;
    
    String jdbcDriver = "org.apache.derby.jdbc.EmbeddedDriver";
    try {
      Class.forName(jdbcDriver);
      initialized = true;
    } catch (ClassNotFoundException e) {
      logger.log(Level.SEVERE, "C4803E.DB_LOAD_DRIVER_FAIL", new Object[]{jdbcDriver});
    }
  }
  
  /**
   * shuts down the database and notifies its shutdown listeners.
   */
  private void shutdown(String dbid) {
    String url_p = ";shutdown=true";
    String url = getURL(dbid, url_p);

    // A system-wide shutdown unloads the Derby driver, so the flag is cleared and the next
    // connection loads it again.
    if (dbid == null)
      initialized = false;

    List<DBShutdownListener> list = getShutdownListeners(dbid);
    if (tracer.isLoggable(Level.FINE))
      tracer.fine("Shutdown db " + dbid);
    // Listeners are notified while the list's lock is held, so addShutdownListener for this id
    // waits until shutdown and notification are finished.
    synchronized (list) {
      try {
        Connection c = DriverManager.getConnection(url);
        if (null != c) {
          c.close();
        }
      }
      catch (SQLException e) {
        // Derby reports a completed shutdown by throwing an SQLException, so each exception in the
        // chain is only traced.
        SQLException next = e;
        while (next != null) {
          if (tracer.isLoggable(Level.FINE)) {
            tracer.log(Level.FINE, "Shutdown "+url+"  "+ next.getMessage());
          }
          next = next.getNextException();
        }
      }
      for (DBShutdownListener l : list) {
        l.shutdownCompleted();
      }
      // Listeners fire once per shutdown and must register again to hear about the next one.
      list.clear();
    }
  }
  
  public void drop(String id) throws ExtendedException {
   String path = (String)this.dbPath.get(id);
   // Up to 60 attempts, one second apart; an empty result from removeDirectory ends the loop
   // early.
   int retry = 60;
   Vector<String> result = null;
   if (path != null) {
     File f = new File(path);
     while (retry -- > 0) {
       result = FileUtils.removeDirectory(f);
       if (result.size() == 0)
         break;
       try {
         Thread.sleep(1000);
       }
       catch (InterruptedException ignore) {
       }
     }
   }

   // An id without a path leaves result null and returns quietly; otherwise anything still listed
   // after the last attempt raises C4936W with the path.
   if (result != null && result.size() > 0) {
     if (tracer.isLoggable(Level.FINE)) {
       tracer.log(Level.FINE, "DB is not clean remove manually. " + path+" " + result);
     }
     Message m = new Message("C4936W.DROP_FILE_LEFT");
     m.addArgument(path);
     throw new ExtendedException(m);
   }
  }
  
  public void addShutdownListener(String dbid, DBShutdownListener l) {
    List<DBShutdownListener> list = getShutdownListeners(dbid);
    synchronized(list) {
      list.add(l);
    }
  }
  
  /**
   * The list is first read without the map lock; the lock is taken only to create a missing list,
   * and the second get inside it keeps two threads from installing different lists.
   */
  private List<DBShutdownListener> getShutdownListeners(String dbid) {
    List<DBShutdownListener> list = (List<DBShutdownListener>)shutdownListeners.get(dbid);
    if (list == null) {
      synchronized (shutdownListeners) {
        list = (List<DBShutdownListener>)shutdownListeners.get(dbid);
        if (list == null) {
          list = new ArrayList<DBShutdownListener>();
          shutdownListeners.put(dbid, list);
        }
      }
    }
    return list;
  }
  
  public void putDBPath(String id, String db) {
    this.dbPath.put(id, db);
  }
  
  /**
   * returns db is available in this process.
   */
  public boolean available(String id) {
    // True once putDBPath has registered the id, whether or not the database has been opened.
    boolean ret = this.dbPath.containsKey(id);
    return ret;
  }
  
  
  // shuts down derby once no one refers to the database.
  private class ShutdownTask extends TimerTask {
    private String id;
    public ShutdownTask(String dbid) {
      this.id = dbid;
    }
    
    public void run() {
      // Re-reads the count under the lock: if a connection was opened since scheduling, this run
      // does nothing.
      synchronized (refCount) {
        Integer ref = (Integer)refCount.get(id);
        if (ref != null && ref > 0) {
          if (tracer.isLoggable(Level.FINER)) {
            tracer.finer("Shutdown for " + id + " is canceled");
          }
          return;
        }

        try {
          if (tracer.isLoggable(Level.FINER)) {
            tracer.finer("Shutdown " + id);
          }
          // Shutdown, listener notification and count removal all happen under refCount, so no
          // connection can be opened partway through them.
          shutdown(id);
          refCount.remove(id);
        }
        finally {
          // Cancels itself even when shutdown throws, so it does not run again.
          cancel();
        }
      }
    }
  }
  
  public void setCollectionID(String cid, String crawlerid) {
    this.idMap.put(crawlerid, cid);
  }
  
  public String getCollectionID(String crawlerid) {
    return (String)this.idMap.get(crawlerid);
  }
  
  /**
   * returns true if there are references on this database.
   */
  public boolean isActiveDB(String id) {
    // Tests only for a key, not for a positive count.
    synchronized (refCount) {
      return this.refCount.containsKey(id);
    }
  }
}
