package com.ibm.es.nuvo.crawler.web.db;

import com.ibm.es.nuvo.crawler.web.error.ArgCheck;
import com.ibm.es.nuvo.crawler.web.error.WCException;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * wrapper class for prepared statement.
 */
public class DBStatement {
  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  public static final int S_UPDATABLE = 0x001;
  
  /**
   * The constructor sets this to empty, and toString returns it.
   */
  String query;
  
  PreparedStatement preparedStatement;
  
  /**
   * The field is package-visible, so the null guards below cover package code that clears it.
   * Without a statement, setters do nothing.
   */
  public DBStatement(PreparedStatement p) throws WCException {
    ArgCheck.notNull("statement", p);
    query = "";
    this.preparedStatement=p;
  }

  /**
   * calls addBatch() for internal prepared statement
   *
   * @throws SQLException
   * @see java.sql.PreparedStatement#addBatch()
   */
  public void addBatch() throws SQLException {
    if(preparedStatement !=null) {
      preparedStatement.addBatch();
    }
  }

  /**
   * calls clearBatch() for internal prepared statement
   *
   * @throws SQLException
   * @see java.sql.Statement#clearBatch()
   */
  public void clearBatch() throws SQLException {
    if(preparedStatement !=null) {
      preparedStatement.clearBatch();
    }
  }
  
  /**
   * calls close() for internal prepared statement
   * @throws SQLException
   * @see java.sql.Statement#close()
   */
  public void close() throws SQLException {
    if(preparedStatement !=null) {
      preparedStatement.close();
    }
  }
  
  /**
   * calls executeBatch() for internal prepared statement
   * @throws SQLException
   * @see java.sql.Statement#executeBatch()
   */
  public int[] executeBatch() throws SQLException {
    // Null without a statement, so callers must check before reading counts.
    if(preparedStatement !=null) {
      return preparedStatement.executeBatch();
    }
    return null;
  }
  
  /**
   * calls executeQuery() for internal prepared statement
   * @return the result set, or null without a statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#executeQuery()
   */
  public ResultSet executeQuery() throws SQLException {
    if(preparedStatement !=null) {
      return preparedStatement.executeQuery();
    }
    // Null without a statement, not an empty result set.
    return null;
  }
  
  /**
   * calls executeUpdate() for internal prepared statement
   * @return the update count, or 0 without a statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#executeUpdate()
   */
  public int executeUpdate() throws SQLException {
    if(preparedStatement !=null) {
      return preparedStatement.executeUpdate();
    }
    // 0 without a statement, the same value as an update that touched no rows.
    return 0;
  }
  
  /**
   * calls setBlob() for internal prepared statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#setBlob(int, Blob)
   */
  public void setBlob(int i, Blob x) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setBlob(i, x);
    }
  }
  
  /**
   * calls setNull() in parameter index for BLOB type parameter
   * @throws SQLException
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setBlobNull(int i) throws SQLException {
    if(preparedStatement!=null) {
      // The null's SQL type must match the column. BLOB pairs with setBlob.
      preparedStatement.setNull(i, Types.BLOB);
    }
  }
  
  /**
   * calls setBytes() for internal prepared statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#setBytes(int, byte[])
   */
  public void setBytes(int i, byte[] x) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setBytes(i, x);
    }
  }
  
  /**
   * calls setNull() in parameter index for BYTES type parameter
   * @throws SQLException
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setBytesNull(int i) throws SQLException {
    if(preparedStatement!=null) {
      // VARBINARY pairs with the byte array bound by setBytes.
      preparedStatement.setNull(i, Types.VARBINARY);
    }
  }
  
  /**
   * calls setInt() for internal prepared statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#setInt(int, int)
   */
  public void setInt(int i, int x) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setInt(i, x);
    }
  }
  
  /**
   * calls setNull() int parameter index for INT type parameter
   * @throws SQLException
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setIntNull(int i) throws SQLException {
    if(preparedStatement!=null) {
      // INTEGER pairs with setInt, BIGINT with setLong and SMALLINT with setShort below.
      preparedStatement.setNull(i, Types.INTEGER);
    }
  }
  
  /**
   * calls setLong() for internal prepared statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#setLong(int, long)
   */
  public void setLong(int i, long x) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setLong(i, x);
    }
  }
  
  /**
   * calls setNull() int parameter index for long type parameter
   * @throws SQLException
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setLongNull(int i) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setNull(i, Types.BIGINT);
    }
  }
  
  /**
   * calls setShort() for internal prepared statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#setShort(int, short)
   */
  public void setShort(int i, short x) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setShort(i, x);
    }
  }
  
  /**
   * calls setNull() in parameter index for SHORT type parameter
   * @throws SQLException
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setShortNull(int i) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setNull(i, Types.SMALLINT);
    }
  }
  
  /**
   * calls setString() for internal prepared statement
   * @throws SQLException
   * @see java.sql.PreparedStatement#setString(int, String)
   */
  public void setString(int i, String x) throws SQLException {
    if(preparedStatement!=null) {
      preparedStatement.setString(i, x);
    }
  }
  
  /**
   * calls setMaxRows() for internal prepared statement
   * @throws SQLException
   * @see java.sql.Statement#setMaxRows(int)
   */
  public void setMaxRows(int max) throws SQLException {
    if(preparedStatement!=null) {
      // Per JDBC, 0 means no row limit.
      preparedStatement.setMaxRows(max);
    }
  }
  
  public String toString() {
    return this.query;
  }
}
