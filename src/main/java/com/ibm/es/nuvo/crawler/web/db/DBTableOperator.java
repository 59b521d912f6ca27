/*
 * Makes sure the crawler's tables exist in a database registered with DBConnectionManager.
 * checkTables looks up six table names in the whitney schema through JDBC metadata. If any is
 * missing, it runs the web_cs.sql script from this class's package against that database. The
 * script is split into statements at lines ending in ';', its {0} placeholders are filled with the
 * schema name, and failing statements are skipped so that tables that already exist do not stop
 * the rest.
 */
package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.crawler.web.error.GenericException;
import com.ibm.es.nuvo.crawler.web.error.NoValueException;
import com.ibm.es.nuvo.crawler.web.error.WCException;
import com.ibm.es.nuvo.logging.ExtendedLogger;
import com.ibm.es.nuvo.logging.Loggers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.logging.Level;

public class DBTableOperator {
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";
  private static ExtendedLogger logger = Loggers.logger;
  
  private static final ExtendedLogger tracer = ExtendedLogger.getLogger("NuvoTracer."+DBTableOperator.class.getName());
  
  public static final String TABLE_BUCKET = "BUCKET";
  public static final String TABLE_ROBOTS = "ROBOTS";
  public static final String TABLE_IP = "IP";
  public static final String TABLE_URL = "URL";
  public static final String TABLE_ARCHIVEDATA = "ARCHIVEDATA";
 
  private static final String[] TABLES = { 
      TABLE_BUCKET,
      TABLE_ROBOTS,
      TABLE_IP,
      TABLE_URL,
      TABLE_ARCHIVEDATA,
      "COOKIE"
  };
  
  private static DBTableOperator instance;
  
  public static synchronized DBTableOperator instance() {
    if (instance == null) {
      instance = new DBTableOperator();
    }
    return instance;
  }
  
  /**
   * Registers the path first, since connections to id are built from it.
   */
  public void checkTables(String id, String path) throws WCException {
    DBConnectionManager.instance().putDBPath(id, path);
    checkTables(id);
  }

  /**
   * Add tables to support WebCrawler if they do not already exist
   * @throws WCException
   */
  public void checkTables(String id) throws WCException {
    try {
      String target = DBConnectionManager.SCHEMA_NAME;
      // A single missing table is enough to run the whole script.
      boolean exists = _existTable(id, target);
      if (!exists) {
        _executeSQL(id, SQL_FILE, target, true);
      }
    } catch (SQLException e) {
      ExtendedException sqle = new ExtendedException("C3502E.DB_OP_CHECK", e);
      logger.log(Level.SEVERE, sqle);
      WCException we = new GenericException("Failed to check tables " + id, e);
      throw we;
    } catch (NoValueException e) {
      // A NoValueException is swallowed, leaving the tables as they are and raising no error.
      ; // ignored
    }
    catch (WCException e) {
      // Other crawler errors are logged only at FINE and rethrown wrapped, while SQL errors above
      // are logged as SEVERE.
      logger.log(Level.FINE, "Failed to check tables " + id);
      WCException we = new GenericException("Failed to check tables " + id, e);
      throw we;
    }
  }
  
  private boolean _existTable(String id, String schema) throws SQLException, WCException {
    DBConnection dbc = null;
    try {
      dbc = DBConnectionManager.instance().createConnection(id);
      // Returns false at the first missing table, so true means all six were found.
      TABLE: for(String table : TABLES) {
        java.sql.Connection connection = dbc.getConnection();
        DatabaseMetaData metaData = connection.getMetaData();
    
        String types[] = { "TABLE" };
        ResultSet tables = null;
        try {
          // Names are upper-cased because Derby stores unquoted identifiers in upper case; schema
          // whitney is looked up as WHITNEY.
          tables = metaData.getTables(connection.getCatalog(), schema.toUpperCase(), table.toUpperCase(), types);
          boolean hasTable = tables.next();
          if (!hasTable) {
            return false;
          } else {
            continue TABLE;
          }
        } finally {
          if (tables != null)
            try { tables.close(); } catch (SQLException sqlex2) {}
          tables = null;
        }
      }
      return true;
    } finally {
      if (dbc != null) {
        dbc.close();
      }
    }
  }
  
  /**
   * execute query inside of sql file.
   */
  private void _executeSQL(String id, final String filename, String target, boolean force)
      throws SQLException, WCException {
    // The resource name has no leading slash, so it resolves relative to this class's package; a
    // missing file fails with a RuntimeException before any connection is opened.
    InputStream is = DBTableOperator.class.getResourceAsStream(filename);
    if(is == null) throw new RuntimeException("Could not read sql : "+filename);

    DBConnection dbc = null;
    try {
      dbc = DBConnectionManager.instance().createConnection(id);
      synchronized(dbc) {
        Statement s = null;
        try {  
          InputStreamReader ir = new InputStreamReader(is);
          s = dbc.createStatement();
          try {
            BufferedReader r = new BufferedReader(ir);
            try {
              String line;
              StringBuilder sb = new StringBuilder(256);
              while ((line = r.readLine()) != null) {
                // Lines are trimmed, and those starting with -- are skipped as comments.
                if ((line = line.trim()).startsWith("--")) {
                  continue;
                }
                // MessageFormat replaces {0} with the schema name, so {0}.URL becomes whitney.URL.
                // It also treats single quotes as escapes, so a literal quote in the script has to
                // be doubled.
                line = MessageFormat.format(line, target);
                // Trimmed lines are appended with no separator between them.
                sb.append(line);
                if (line.trim().endsWith(";")) {
                  // A line ending in ';' closes the statement; the semicolon is removed because
                  // statements are executed without it.
                  sb.deleteCharAt(sb.length() - 1);
                  try {
                    if (tracer.isLoggable(Level.FINER))
                      tracer.finer(sb.toString());
                    boolean ret = s.execute(sb.toString());
                    if (tracer.isLoggable(Level.FINER))
                      tracer.finer("ret "+ret);
                    SQLWarning w = s.getWarnings();
                    if(w!=null)
                      tracer.fine(w.toString());
                  }
                  catch (SQLException sqle) {
                    if (tracer.isLoggable(Level.FINE)) {
                      tracer.log(Level.FINE, "DB Operation"+sqle.getMessage());
                    }
                    // With force set, as checkTables passes it, a failing statement is traced and
                    // skipped so the rest of the script still runs; otherwise the first failure
                    // aborts the script.
                    if (!force) {
                      WCException we = new GenericException("failed to _executeSQL", sqle);
                      throw we;
                    }
                  }
                  // The buffer is reset whether the statement ran or failed, so the next statement
                  // starts empty.
                  sb.setLength(0);
                }
              }
            } finally {
              r.close();
            }
          } finally {
            ir.close();
          }
          s.close();
          s = null;
        } catch (IOException e) {
          WCException we = new GenericException("failed to _executeSQL", e);
          throw we;
        }
      }
    } finally {
      // The stream and the connection are closed on every path, including script failures.
      if (is != null) {
        try { is.close(); } catch (IOException e) {};
      }
      if (dbc != null) {
        dbc.close();
      }
    }
  }
  
  /** name of SQL file resource */
  private static final String SQL_FILE = "web_cs.sql";

}
