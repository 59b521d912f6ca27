/*
 * Stores byte-array values under string keys in a JDBC table that many stores share, with the
 * store name bound as the first filter value so each instance sees only its own rows. SQL text
 * comes from a provider built on first use by ensureProvider from the table name and data source.
 * The data operations get a connection, bind parameters in the order the generated SQL expects,
 * commit or roll back, and release the statement, result set and connection in a finally block.
 * Conditional updates and deletes carry an expected version; when no row changes, a key lookup on
 * the same connection tells a missing key from a version mismatch. The force variants skip the
 * version check and fall back to inserting when the key is absent.
 */
package com.ibm.team.integration.lqe.lib.kvstore;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.nls.Messages;
import com.ibm.team.integration.lqe.lib.kvstore.sql.ISqlProvider;
import com.ibm.team.integration.lqe.lib.kvstore.sql.SqlProviderFactory;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Key-value store backed by a JDBC DB implementation.
 *
 * <p>
 * An implementation of key value store using JDBC for retrieval and persistence
 * of the keys and values. Each store instance requires a store name so that
 * multiple key value stores may be configured within the same underlying JDBC
 * table.
 * </p>
 *
 * <p>
 * This persistent key value store uses optimistic locking for multi-thread
 * access.
 * </p>
 * 
 * <p>
 * In optimistic locking, numerical version values are checked for value changes
 * when updates are attempted.
 * </p>
 *
 * @param <S>
 *            The type of the store id.
 */
public class KeyValueStore<S extends IKeyValueStoreId> implements IKeyValueStore<S>
  {
  /**
   * Shared by all instances; used only to record the original and the rollback exception when a
   * rollback after a failure itself fails.
   */
  static final Log logger = LogFactory.getLog(KeyValueStore.class.getName());

  /**
   * Source of a fresh connection for each data operation; it is also handed to the SQL provider
   * factory, which may need it to pick a dialect.
   */
  private final DataSource dataSource;

  /**
   * Null until the first data operation calls ensureProvider; not final because it is assigned
   * lazily. The private deleteAll and exists read it directly, so they rely on their callers
   * having called ensureProvider first.
   */
  private ISqlProvider provider;

  /**
   * Used only to build the SQL provider; the queries themselves never see it directly.
   */
  private final String tableName;

  /**
   * Read once from the store id and bound as the first store filter in each statement, which keeps
   * stores that share the table apart.
   */
  private final String name;

  private final S storeId;

  /**
   * Constructs a key value store instance with the given store id and DB
   * connection.
   *
   * @param datasource
   *            JDBC data source. Must not be null.
   * @param tableName
   *            Name of the table that holds the pairs
   * @param storeId
   *            The id of the store; its name is used as the store name. Must not be null.
   */
  public KeyValueStore(final DataSource datasource, final String tableName, final S storeId)
    {
    // Only the data source is checked; a null storeId fails one step later with a
    // NullPointerException when its name is read.
    if (datasource == null)
      {
      throw new IllegalArgumentException("Argument datasource must not be null"); //$NON-NLS-1$
      }
    this.dataSource = datasource;
    // Creating the provider is deferred to the first data operation, so constructing the store
    // does not touch the database.
    this.provider = null;
    
    this.storeId = storeId;
    
    this.name = storeId.getName();
    this.tableName = tableName;
    }

  @Override
  public KeyValuePair get(final String key) throws KeyValueStoreException, KeyNotFoundException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
      }

    // Must run before the provider is used; every public data operation starts the same way.
    ensureProvider();
    final String sql = provider.generateSelectSinglePairSql(); 

    JDBCUtilities.logStart(sql, name, key);
    KeyValuePair row = null;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      // Store name then key, matching the placeholder order of the select-single SQL.
      int index = 1;
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);
      rs = pstmt.executeQuery();

      // Only the first row is read; a missing row leaves row null and is reported after cleanup.
      if (rs.next())
        {
        row = getPairFromCurrentRow(rs);
        }
      // Commits even for a read so the connection is handed back with no open transaction.
      conn.commit();
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      // Runs on success and on failure, so the connection is released before any exception leaves
      // the method.
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }

    // Not-found is raised outside the try so it is not wrapped as a KeyValueStoreException and the
    // connection is already closed.
    if (row == null)
      {
      throw new KeyNotFoundException(MessageFormat.format(Messages.getServerString("KeyValueStore.get.missing"), key)); //$NON-NLS-1$
      }

    return row;
    }

  @Override
  public long add(final String key, final byte[] value) throws KeyValueStoreException, KeyAlreadyExistsException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
      }
    if (value == null)
      {
      throw new IllegalArgumentException("Value must not be null");//$NON-NLS-1$
      }

    ensureProvider();
    
    // The insert binds no version; the version of a fresh pair is left to the provider's SQL, and
    // this method reports 1.
    final String sql = provider.generateInsertSinglePairSql();

    JDBCUtilities.logStart( sql, name, key, value);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);
      // The length is passed so the driver knows the stream size up front without reading it
      // first.
      pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);

      count = pstmt.executeUpdate();
      conn.commit();
      }
    catch (final SQLIntegrityConstraintViolationException e)
      {
      // count is positive only if executeUpdate returned and the failure came later, at commit, so
      // only then is there a written row to undo.
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          // Both exceptions are logged because the rollback failure would otherwise hide the
          // original cause, which is still rethrown below.
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }

      throw new KeyAlreadyExistsException(MessageFormat.format(Messages.getServerString("KeyValueStore.insert.conflict"), //$NON-NLS-1$
          key), e);
      }
    catch (final SQLException e)
      {
      final String sqlState = e.getSQLState();
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }

      // Some drivers report a duplicate key as a plain SQLException; these two SQLState values are
      // mapped to KeyAlreadyExistsException as well, any other state becomes a
      // KeyValueStoreException.
      if (sqlState != null && (sqlState.equals("23505") || sqlState.equals("23000")) ) //$NON-NLS-1$
        {
        throw new KeyAlreadyExistsException(MessageFormat.format(Messages.getServerString("KeyValueStore.insert.conflict"), //$NON-NLS-1$
            key), e);
        }

      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
      }
    // Callers use this as the version to pass to set or delete; for example add then set(key, v,
    // 1) writes version 2.
    return 1; // always 1 version of value
    }

  @Override
  public void delete(final String key, final long expectedVersion)
      throws KeyNotFoundException, KeyValueStoreException, VersionMismatchException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Argument key must not be null");//$NON-NLS-1$
      }

    ensureProvider();
    
    // The delete SQL matches on store name, key and version, so a stale version deletes nothing.
    final String sql = provider.generateDeleteSinglePairSql();

    JDBCUtilities.logStart(sql, name, key, expectedVersion);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    final long start = System.currentTimeMillis();
    boolean keyExists = false;
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);
      // Expected version goes last, after name and key, following the placeholder order of the
      // delete SQL.
      pstmt.setLong(index++, expectedVersion);

      count = pstmt.executeUpdate();
      JDBCUtilities.logEnd(start);

      // Zero rows has two causes: the key is absent, or it exists with another version. For
      // example a pair at version 4 deleted with expectedVersion 3 removes nothing, exists returns
      // true, and a VersionMismatchException follows.
      if (count <= 0)
        {
        // If update didn't work, search for key existence
        keyExists = exists(conn, key);

        // rollback because nothing has been done on a failed deletion
        conn.rollback();
        }
      else
        {
        // Only a delete that removed at least one row is committed.
        conn.commit();
        }
      }
    catch (final SQLException e)
      {
      // After executeUpdate has run, a failure can only come from commit or the exists check, and
      // only a positive count means there is a deletion to undo.
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
      }

    // The outcome is decided after the connection is closed, using the flags set inside the try.
    if (count <= 0)
      {
      // Delete failed because either the key didn't exist or
      // the version didn't match
      if (!keyExists)
        {
        throw new KeyNotFoundException(Messages.getServerString("KeyValueStore.delete.missing")); //$NON-NLS-1$
        }
      else
        {
        throw new VersionMismatchException(Messages.getServerString("KeyValueStore.delete.conflict")); //$NON-NLS-1$
        }
      }
    }

  @Override
  public long set(final String key, final byte[] value, final long expectedVersion)
      throws KeyNotFoundException, KeyValueStoreException, VersionMismatchException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
      }
    if (value == null)
      {
      throw new IllegalArgumentException("Value must not be null");//$NON-NLS-1$
      }
    // No stored pair can be at a version below 1, since new pairs are reported at version 1, so
    // such a request is refused as a conflict without a database call.
    if (expectedVersion < 1)
      {
      throw new VersionMismatchException(Messages.getServerString("KeyValueStore.update.conflict")); //$NON-NLS-1$
      }

    ensureProvider();
    final String sql = provider.generateUpdateSinglePairSql();

    // Logged in the same order as the values are bound below.
    JDBCUtilities.logStart( sql, value, expectedVersion + 1, name, key, expectedVersion);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    boolean keyExists = false;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      // Parameter order is new value, new version, store name, key, expected version, matching the
      // update SQL.
      pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
      // The stored version moves up by exactly one per successful update; expectedVersion 3 writes
      // version 4.
      pstmt.setLong(index++, expectedVersion + 1);
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);
      pstmt.setLong(index++, expectedVersion);

      count = pstmt.executeUpdate();
      JDBCUtilities.logEnd(start);

      // As in delete, zero rows means missing key or a different stored version, and the exists
      // check on this connection decides which.
      if (count <= 0)
        {
        // If update didn't work, search for key existence
        keyExists = exists(conn, key);

        // rollback because nothing has been done on a failed update
        conn.rollback();
        }
      else
        {
        conn.commit();
        }
      }
    catch (final SQLException e)
      {
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
      }

    if (count <= 0)
      {
      // Update failed because either the key didn't exist or
      // the version didn't match
      if (!keyExists)
        {
        throw new KeyNotFoundException(Messages.getServerString("KeyValueStore.update.missing")); //$NON-NLS-1$
        }
      else
        {
        throw new VersionMismatchException(Messages.getServerString("KeyValueStore.update.conflict")); //$NON-NLS-1$
        }
      }

    // The caller's next set must pass this value; after expectedVersion 3 the method returns 4.
    return expectedVersion + 1;
    }


  @Override
  public void setAll(final Map<String, byte[]> entries, final Map<String, Long> expectedVersions)
      throws KeyNotFoundException, KeyValueStoreException, VersionMismatchException
    {
    if (entries == null)
      {
      throw new IllegalArgumentException("entries must not be null"); //$NON-NLS-1$
      }
    if (expectedVersions == null)
      {
      throw new IllegalArgumentException("expectedVersions must not be null"); //$NON-NLS-1$
      }
    // Both maps must name the same keys, so each value has exactly one expected version.
    if (!entries.keySet().equals(expectedVersions.keySet()))
      {
      throw new IllegalArgumentException("entries and expectedVersions key sets must be equal"); //$NON-NLS-1$
      }
    // All entries are checked before any database work, so a bad entry throws before a connection
    // is opened.
    for (final String key : entries.keySet())
      {
      final byte[] value = entries.get(key);
      if (value == null)
        {
        throw new IllegalArgumentException("Each key must have a value"); //$NON-NLS-1$
        }

      final Long expectedVersion = expectedVersions.get(key);
      if (expectedVersion == null)
        {
        throw new IllegalArgumentException("Each key must have an expected version"); //$NON-NLS-1$
        }
      }

    ensureProvider();
    
    // Collects every statement this method prepares so the finally block can close them all,
    // including the one for the diagnosis query.
    final ArrayList<PreparedStatement> stmts = new ArrayList<PreparedStatement>(2);

    String sql = provider.generateUpdateSinglePairSql();
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    int[] counts = null;
    boolean failed = false;
    boolean allKeysExist = true;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      // One prepared update is reused for every key through batching, so all updates go to the
      // database together in one transaction.
      pstmt = conn.prepareStatement(sql);
      stmts.add(pstmt);
      for (final String key : entries.keySet())
        {
        final byte[] value = entries.get(key);
        // Unboxing is safe here because the loop above already rejected null expected versions.
        final long expectedVersion = expectedVersions.get(key);
        int index = 1;
        pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
        // Each pair moves to expected version plus one, the same rule as the single-key set.
        pstmt.setLong(index++, expectedVersion + 1);
        pstmt.setString(index++, name);
        pstmt.setString(index++, key);
        pstmt.setLong(index++, expectedVersion);
        pstmt.addBatch();
        }

      JDBCUtilities.logStart( pstmt.toString());
      // Returns one update count per batched key, in the map's iteration order.
      counts = pstmt.executeBatch();

      // If any of the update requests failed then determine whether it
      // was because of a version mismatch or a missing key. Also need
      // to rollback the entire transaction because this update either
      // affects all the keys or none of the keys.

      for (final int count : counts)
        {
        if (count <= 0)
          {
          // At least one request failed

          sql = provider.generateSelectAllKeysSql();
          pstmt = conn.prepareStatement(sql);
          stmts.add(pstmt);

          int index = 1;
          pstmt.setString(index++, name);

          final Set<String> list = new HashSet<>();

          ResultSet rs = pstmt.executeQuery();
          while (rs.next())
            {
            list.add(rs.getString("akey")); //$NON-NLS-1$
            }
          // If any requested key is absent the failure is reported as a missing key; if all exist,
          // at least one version must have differed.
          for (final String key : entries.keySet())
            {
            if (!list.contains(key))
              {
              allKeysExist = false;
              break;
              }
            }

          failed = true;

          break;
          }
        }

      // Rolled back on any failed key so the batch changes either all of the keys or none of them.
      if (failed)
        {
        conn.rollback();
        }
      else
        {
        conn.commit();
        }
      JDBCUtilities.logEnd(start);
      }
    catch (final SQLException e)
      {
      // A rollback is tried only after the batch has returned, which is when the transaction can
      // hold updated rows.
      if (conn != null && counts != null)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      // Closes every statement in the list, the update and, if it ran, the key query.
      JDBCUtilities.close(conn, null, stmts);

      }

    // Raised after cleanup, using the flags set inside the try.
    if (failed)
      {
      if (!allKeysExist)
        {
        throw new KeyNotFoundException(Messages.getServerString("KeyValueStore.update.missing")); //$NON-NLS-1$
        }
      else
        {
        throw new VersionMismatchException(Messages.getServerString("KeyValueStore.update.conflict")); //$NON-NLS-1$
        }
      }
    }

  @Override
  public List<KeyValuePair> find(final String keyLike, final int offset, final int limit) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }
    if (offset < 0)
      {
      throw new IllegalArgumentException("Offset must be greater then or equal to 0"); //$NON-NLS-1$
      }
    // A limit of zero would ask for no rows, so it is refused along with negative values.
    if (limit <= 0)
      {
      throw new IllegalArgumentException("Limit must be greater then 0"); //$NON-NLS-1$
      }

    ensureProvider();
    // The paging SQL varies by dialect; its shape decides how the last bound value is read below.
    final String sql = provider.generateSelectOffsetSql();

    JDBCUtilities.logStart( sql, name, keyLike, offset, limit);
    // ROW_NUMBER based SQL takes an upper row bound instead of a row count

    final boolean rowNumSql = sql.contains("ROW_NUMBER");
    final List<KeyValuePair> list = new ArrayList<KeyValuePair>();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);
      pstmt.setInt(index++, offset);
      // With offset 20 and limit 10, ROW_NUMBER SQL gets 30 as its upper bound, while other SQL
      // gets 10 as a row count.
      pstmt.setInt(index++, limit + (rowNumSql ? offset : 0));
      // Caps the rows read on the client side at limit, whatever the dialect returns.
      pstmt.setMaxRows(limit);

      rs = pstmt.executeQuery();

      while (rs.next())
        {
        // Each row becomes a full pair with key, version, value bytes and change timestamp.
        final KeyValuePair row = getPairFromCurrentRow(rs);
        list.add(row);
        }

      conn.commit();

      // Returned from inside the try; the finally block still runs before the caller gets the
      // list.
      return list;
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }

    }
  
  @Override
  public List<KeyValuePair> find(final String keyLike, final Timestamp since, final Integer limit) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }
    // A null limit means no limit; only a given value of zero or less is refused.
    if (limit != null && limit <= 0)
      {
      throw new IllegalArgumentException("Limit must be greater then 0"); //$NON-NLS-1$
      }

    ensureProvider();
    
    String sql = null;
    // A null since selects all matching pairs; otherwise only those newer than since, which needs
    // a third parameter.
    if (since == null)
      {
      sql = provider.generateSelectAllPairsSql();
      JDBCUtilities.logStart( sql, name, keyLike);
      }
    else 
      {
      sql = provider.generateSelectAllPairsNewerThenSql();
      JDBCUtilities.logStart( sql, name, keyLike, since);
      }
    final List<KeyValuePair> list = new ArrayList<KeyValuePair>();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);
      if (since != null)
        {
        pstmt.setTimestamp(index++, since);
        }

      // JDBC treats a max rows value of 0 as no limit, so a null limit returns every matching row.
      pstmt.setMaxRows(limit != null ? limit : 0);

      rs = pstmt.executeQuery();

      while (rs.next())
        {
        final KeyValuePair row = getPairFromCurrentRow(rs);
        list.add(row);
        }

      conn.commit();

      return list;
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }

    }

  @Override
  public long count(String keyLike) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }

    ensureProvider();
    
    // The count SQL filters by store name and key pattern like the find queries.
    final String sql = provider.generateCountAllPairsSql();
    
    JDBCUtilities.logStart( sql, name, keyLike);
    long count = 0;
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);

      rs = pstmt.executeQuery();

      // With no result row the count stays 0.
      if (rs.next())
        {
        // Read by the column name akeycount, which the provider's count SQL must produce.
        count = rs.getLong("akeycount"); //$NON-NLS-1$
        }

      conn.commit();
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }

    return count;
    }
  @Override
  public List<KeyValuePair> findBetween(String keyLike, Timestamp since, Timestamp olderThan) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }
    if (since == null)
      {
      throw new IllegalArgumentException("since must not be null"); //$NON-NLS-1$
      }
    if (olderThan == null)
      {
      throw new IllegalArgumentException("olderThan must not be null"); //$NON-NLS-1$
      }

    ensureProvider();
    
    // Selects pairs whose change timestamp lies between the two bounds given below.
    final String sql = provider.generateSelectAllPairsBetweenThenSql();

    JDBCUtilities.logStart( sql, name, keyLike, olderThan);
    final List<KeyValuePair> list = new ArrayList<KeyValuePair>();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);
      // since is bound before olderThan, matching the placeholder order of the between SQL.
      pstmt.setTimestamp(index++, since);
      pstmt.setTimestamp(index++, olderThan);

      rs = pstmt.executeQuery();

      while (rs.next())
        {
        final KeyValuePair row = getPairFromCurrentRow(rs);
        list.add(row);
        }

      conn.commit();

      return list;
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }

    }

  @Override
  public List<KeyValuePair> find(final String keyLike, final Timestamp olderThan) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }
    if (olderThan == null)
      {
      throw new IllegalArgumentException("olderThan must not be null"); //$NON-NLS-1$
      }

    ensureProvider();
    
    // Selects pairs whose change timestamp is older than the given bound.
    final String sql = provider.generateSelectAllPairsOlderThenSql();

    JDBCUtilities.logStart( sql, name, keyLike, olderThan);
    final List<KeyValuePair> list = new ArrayList<KeyValuePair>();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);
      // The timestamp is the third parameter, after store name and key pattern.
      pstmt.setTimestamp(index++, olderThan);

      rs = pstmt.executeQuery();

      while (rs.next())
        {
        final KeyValuePair row = getPairFromCurrentRow(rs);
        list.add(row);
        }

      conn.commit();

      return list;
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }

    }

  @Override
  public void deleteAll(final String keyLike, final Timestamp olderThan) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }

    // Runs before the branch because both paths, including the private deleteAll, read the
    // provider.
    ensureProvider();

    // A null olderThan means no age bound, so every pair matching keyLike is deleted.
    if (olderThan == null)
      {
      deleteAll(keyLike);
      }
    else
      {
      final String sql = provider.generateDeleteAllPairsOlderThenSql();
      JDBCUtilities.logStart( sql, name, keyLike, olderThan);
      Connection conn = null;
      PreparedStatement pstmt = null;
      int count = 0;
      final long start = System.currentTimeMillis();
      try
        {
        conn = JDBCUtilities.getConnection(dataSource);
        pstmt = conn.prepareStatement(sql);

        int index = 1;

        pstmt.setString(index++, name);
        pstmt.setString(index++, keyLike);
        // A new Timestamp built from the milliseconds is bound, so any sub-millisecond nanos of
        // the argument are not bound.
        pstmt.setTimestamp(index++, new Timestamp(olderThan.getTime()));

        count = pstmt.executeUpdate();
        conn.commit();
        }
      catch (final SQLException e)
        {
        // As in the other writes, a rollback is tried only if the delete statement returned a
        // positive count before the failure.
        if (conn != null && count > 0)
          {
          try
            {
            conn.rollback();
            }
          catch (final SQLException ex1)
            {
            logger.error("", e); //$NON-NLS-1$
            logger.error("", ex1); //$NON-NLS-1$
            }
          }
        throw new KeyValueStoreException(e);
        }
      finally
        {
        JDBCUtilities.logEnd(start);
        JDBCUtilities.close(conn, null, Arrays.asList(pstmt));

        }
      }

    }

  @Override
  public void deleteAll(final String keyLike, final int keepMax) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }

    // keepMax must be zero or more; zero is handled as deleting all matching pairs.
    if (keepMax < 0)
      {
      throw new IllegalArgumentException("keepMax must not be >= 0"); //$NON-NLS-1$
      }

    ensureProvider();
    
    // Keeping none is the same as deleting every pair matching keyLike, so no cutoff query is
    // needed.
    if (keepMax == 0)
      {
      deleteAll(keyLike);
      }
    else
      {
      String sql = provider.generateSelectTimestampForLimitSql();
      // The number of placeholders shows whether this dialect's cutoff query takes the skip count
      // once or twice.
      final int parameterCount = StringUtils.countMatches(sql, "?");
      JDBCUtilities.logStart( sql, name, keyLike, keepMax - 1);
      Connection conn = null;
      PreparedStatement pstmt = null;
      PreparedStatement pstmt2 = null;
      ResultSet rs = null;
      int count = 0;
      long start = System.currentTimeMillis();
      try
        {
        conn = JDBCUtilities.getConnection(dataSource);
        pstmt = conn.prepareStatement(sql);

        int index = 1;

        pstmt.setString(index++, name);
        pstmt.setString(index++, keyLike);
        // Skipping keepMax minus one rows lands on the last row to keep; with keepMax 5 the query
        // skips 4 rows and reads the fifth row's timestamp.
        final int rowsToSkip = keepMax - 1;
        pstmt.setInt(index++, rowsToSkip);  
        // some SQL variants take the row offset twice
        if (parameterCount == index) {
          pstmt.setInt(index++, rowsToSkip);
        }
        // Only the single cutoff row is needed.
        pstmt.setMaxRows(1);

        rs = pstmt.executeQuery();
        JDBCUtilities.logEnd(start);

        // No row means there are no more than keepMax minus one matching pairs in reach, so
        // nothing is deleted and only the commit runs.
        if (rs.next())
          {
          // The timestamp of the cutoff row becomes the bound for the delete that follows.
          final Timestamp cutoff = rs.getTimestamp("changetimestamp"); //$NON-NLS-1$

          start = System.currentTimeMillis();
          sql = provider.generateDeleteAllPairsOlderThenSql();
          JDBCUtilities.logStart( sql, name, keyLike, cutoff);
          pstmt2 = conn.prepareStatement(sql);

          index = 1;

          pstmt2.setString(index++, name);
          pstmt2.setString(index++, keyLike);
          // The delete runs on the same connection, so the cutoff read and the delete are
          // committed together.
          pstmt2.setTimestamp(index++, new Timestamp(cutoff.getTime()));

          count = pstmt2.executeUpdate();
          JDBCUtilities.logEnd(start);
          }

        conn.commit();
        }
        catch (final SQLException e)
        {
        // count is positive only after the delete has run, so a failure in the cutoff query tries
        // no rollback.
        if (conn != null && count > 0)
          {
          try
            {
            conn.rollback();
            }
          catch (final SQLException ex1)
            {
            logger.error("", e); //$NON-NLS-1$
            logger.error("", ex1); //$NON-NLS-1$
            }
          }
        throw new KeyValueStoreException(e);
        }
        finally
        {
        // Both statements are closed; pstmt2 stays null when no cutoff row was found.
        JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt, pstmt2));
        }
      }

    }

  /**
   * Maps the row under the cursor to a pair using the column names akey, aversion, avalue and
   * changetimestamp, which every select SQL from the provider must return.
   */
  private static KeyValuePair getPairFromCurrentRow(final ResultSet rs) throws SQLException
    {
    final byte[] b = rs.getBytes("avalue"); //$NON-NLS-1$
    final KeyValuePair pair = new KeyValuePair(rs.getString("akey"), rs.getLong("aversion"), b, //$NON-NLS-1$ //$NON-NLS-2$
        rs.getTimestamp("changetimestamp")); //$NON-NLS-1$
    return pair;
    }

  /**
   * Runs on the caller's connection inside its open transaction and neither commits nor closes it;
   * the caller decides whether to commit or roll back. Needs the provider already set.
   */
  private boolean exists(final Connection conn, final String key) throws SQLException
    {
    final String sql = provider.generateSelectSingleKeySql();

    JDBCUtilities.logStart( sql, name, key);
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    boolean exists = false;
    final long start = System.currentTimeMillis();
    try
      {
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);
      rs = pstmt.executeQuery();
      // True if the select-single-key SQL returns any row for this store and key.
      exists = rs.next();
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      // A null connection is passed so only the result set and statement are closed and the caller
      // keeps its connection.
      JDBCUtilities.close(null, Arrays.asList(rs), Arrays.asList(pstmt));
      }
    return exists;
    }

  /**
   * Deletes every pair of this store whose key matches keyLike; reached only from the public
   * deleteAll methods, which call ensureProvider first.
   */
  private void deleteAll(final String keyLike) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }
    final String sql = provider.generateDeleteAllPairsSql();
    JDBCUtilities.logStart( sql, name, keyLike);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    final long start = System.currentTimeMillis(); 
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);

      // Zero rows is not an error here; deleting from an empty match simply commits.
      count = pstmt.executeUpdate();
      conn.commit();
      }
    catch (final SQLException e)
      {
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));

      }
    }

  /**
   * Creates the provider on first use and keeps it for the life of the store; later calls do
   * nothing.
   */
  private void ensureProvider() throws KeyValueStoreException
    {
    if (provider == null)
      {
      provider = SqlProviderFactory.createProvider(tableName, dataSource);
      }
    }

  /**
   * Return name of this key value store
   * 
   * @return store name
   */
  @Override
  public String getName()
    {
    return name;
    }

  @Override
  public long add(final String key, final byte[] value, final Timestamp timestamp)
      throws KeyValueStoreException, KeyAlreadyExistsException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
      }
    if (value == null)
      {
      throw new IllegalArgumentException("Value must not be null");//$NON-NLS-1$
      }
    if (timestamp == null)
      {
      throw new IllegalArgumentException("timestamp must not be null");//$NON-NLS-1$
      }

    ensureProvider();

    // Unlike the plain insert, this SQL binds the change timestamp and the version explicitly.
    final String sql = provider.generateImportSinglePairSql();

    JDBCUtilities.logStart( sql, name, key, value);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    final long start = System.currentTimeMillis(); 
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);
      pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
      // The caller's timestamp is stored instead of one set by the database.
      pstmt.setTimestamp(index++, timestamp);
      // The version is bound as 1, matching the value the method returns.
      pstmt.setLong(index++, 1);

      count = pstmt.executeUpdate();
      conn.commit();
      }
    catch (final SQLIntegrityConstraintViolationException e)
      {
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }

      throw new KeyAlreadyExistsException(MessageFormat.format(Messages.getServerString("KeyValueStore.insert.conflict"), //$NON-NLS-1$
          key), e);
      }
    catch (final SQLException e)
      {
      final String sqlState = e.getSQLState();
      if (conn != null && count > 0)
        {
        // As in add, a rollback is tried only if the insert returned a positive count before the
        // failure.
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }

      // Same SQLState mapping as add, so both insert paths report duplicates the same way.
      if (sqlState != null && (sqlState.equals("23505") || sqlState.equals("23000"))) //$NON-NLS-1$
        {
        throw new KeyAlreadyExistsException(MessageFormat.format(Messages.getServerString("KeyValueStore.insert.conflict"), //$NON-NLS-1$
            key), e);
        }

      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));

      }
    return 1; // always 1 version of value
    }

  @Override
  public void forceAdd(final String key, final byte[] value) throws KeyValueStoreException
    {
    // Tries an insert first; only a duplicate key moves on to the forced update, while any other
    // store error propagates.
    try
      {
      add(key, value);
      }
    catch (final KeyAlreadyExistsException e)
      {
      // forceSet ignores versions and may itself insert again if the key has vanished meanwhile.
      forceSet(key, value);
      }
    }

  @Override
  public void forceSet(final String key, final byte[] value) throws KeyValueStoreException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
      }
    if (value == null)
      {
      throw new IllegalArgumentException("Value must not be null");//$NON-NLS-1$
      }

    ensureProvider();

    // Updates the value of an existing key without any version condition.
    final String sql = provider.generateForceUpdateSinglePairSql();

    JDBCUtilities.logStart( sql, value, name, key);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    boolean keyExists = false;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      // Parameter order is value, store name, key, matching the forced-update SQL.
      pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);

      count = pstmt.executeUpdate();
      JDBCUtilities.logEnd(start);

      // Zero rows here means the key is absent, or the row was not matched; the existence check on
      // this connection decides whether to insert.
      if (count <= 0)
        {
        // If update didn't work, search for key existence
        keyExists = exists(conn, key);

        // rollback because nothing has been done on a failed forced update
        conn.rollback();
        }
      else
        {
        conn.commit();
        }
      }
    catch (final SQLException e)
      {
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
      }

    // Force update failed because the key didn't exist yet
    if (count <= 0 && !keyExists)
      {
      try
        {
        // add opens its own connection and transaction, so the insert is separate from the
        // rolled-back update above.
        add(key, value);
        }
      catch (final KeyAlreadyExistsException e)
        {
        // The key got added concurrently, so report the failure
        throw new KeyValueStoreException(Messages.getServerString("KeyValueStore.update.force")); //$NON-NLS-1$
        }
      }

    }

  @Override
  public void forceSet(final String key, final byte[] value, final Timestamp timestamp)
      throws KeyValueStoreException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
      }
    if (value == null)
      {
      throw new IllegalArgumentException("Value must not be null");//$NON-NLS-1$
      }
    if (timestamp == null)
      {
      throw new IllegalArgumentException("Timestamp must not be null");//$NON-NLS-1$
      }

    ensureProvider();
    // Like forceSet, but the SQL also writes the caller's timestamp as the change timestamp.
    final String sql = provider.generateForceUpdateWithTimestampSinglePairSql();

    JDBCUtilities.logStart( sql, value, name, key);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    boolean keyExists = false;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      // Parameter order is value, timestamp, store name, key.
      pstmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
      pstmt.setTimestamp(index++, timestamp);
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);

      count = pstmt.executeUpdate();
      JDBCUtilities.logEnd(start);

      if (count <= 0)
        {
        // If update didn't work, search for key existence
        keyExists = exists(conn, key);
        // rollback because nothing has been done on a failed forced update
        conn.rollback();
        }
      else
        {
        conn.commit();
        }
      }
    catch (final SQLException e)
      {
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));
      }

    // Force update failed because the key didn't exist yet
    if (count <= 0 && !keyExists)
      {
      try
        {
        // Falls back to the timestamped insert so a new pair carries the same timestamp the update
        // would have written.
        add(key, value, timestamp);
        }
      catch (final KeyAlreadyExistsException e)
        {
        // The key got added concurrently, so report the failure
        throw new KeyValueStoreException(Messages.getServerString("KeyValueStore.update.force")); //$NON-NLS-1$
        }
      }

    }

  @Override
  public void forceSetAll(final Map<String, byte[]> entries) throws KeyValueStoreException
    {
    if (entries == null)
      {
      throw new IllegalArgumentException("entries must not be null"); //$NON-NLS-1$
      }

    ensureProvider();

    // Both statements are prepared once and reused for every entry.
    final String sqlForceUpdate = provider.generateForceUpdateSinglePairSql();
    final String sqlInsertSingle = provider.generateInsertSinglePairSql();

    Connection conn = null;
    // Both prepared statements go in this list so the finally block closes them together.
    final ArrayList<PreparedStatement> stmts = new ArrayList<PreparedStatement>(2);

    long start = 0;

    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      final PreparedStatement forceUpdateStmt = conn.prepareStatement(sqlForceUpdate);
      final PreparedStatement insertSingleStmt = conn.prepareStatement(sqlInsertSingle);
      stmts.add(forceUpdateStmt);
      stmts.add(insertSingleStmt);
      // Every entry goes through one transaction, committed once after the loop; a null key or
      // value stops the loop with an IllegalArgumentException.
      for (final Map.Entry<String, byte[]> entry : entries.entrySet())
        {
        final String key = entry.getKey();
        if (key == null)
          {
          throw new IllegalArgumentException("Key must not be null");//$NON-NLS-1$
          }
        final byte[] value = entry.getValue();
        if (value == null)
          {
          throw new IllegalArgumentException("Value must not be null");//$NON-NLS-1$
          }

        // try to update first
        int index = 1;
        // Clears the parameters bound for the previous entry before this entry's values are bound.
        forceUpdateStmt.clearParameters();
        forceUpdateStmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
        forceUpdateStmt.setString(index++, name);
        forceUpdateStmt.setString(index++, key);
        int count = 0;
        try
          {
          // start is reset before each statement so each logged duration covers only that
          // statement.
          start = System.currentTimeMillis();
          JDBCUtilities.logStart( sqlForceUpdate, name, key, value);
          count = forceUpdateStmt.executeUpdate();
          }
        finally
          {
          JDBCUtilities.logEnd(start);
          }

        // Zero updated rows may mean the key is absent; the check runs inside the same
        // transaction, so keys inserted earlier in this loop count as present.
        if (count <= 0)
          {
          // check existence
          if (!exists(conn, key))
            {
            // not found so try to insert
            index = 1;
            insertSingleStmt.clearParameters();
            insertSingleStmt.setString(index++, name);
            insertSingleStmt.setString(index++, key);
            insertSingleStmt.setBinaryStream(index++, new ByteArrayInputStream(value), value.length);
            try
              {
              start = System.currentTimeMillis();
              JDBCUtilities.logStart( sqlInsertSingle, name, key, value);
              insertSingleStmt.executeUpdate();
              }
            finally
              {
              JDBCUtilities.logEnd(start);
              }
            }
          }
        }
      // Commits all forced updates and inserts together.
      conn.commit();
      }
    catch (final SQLException e)
      {
      // Unlike the single-pair methods, this rolls back on any SQL error, so a failure part way
      // through leaves none of the batch's changes.
      if (conn != null)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.close(conn, null, stmts);
      }
    }

  @Override
  public void forceDelete(final String key) throws KeyValueStoreException
    {
    if (key == null)
      {
      throw new IllegalArgumentException("Argument key must not be null");//$NON-NLS-1$
      }

    ensureProvider();

    // Deletes by store name and key only, without a version condition.
    final String sql = provider.generateForceDeleteSinglePairSql();

    JDBCUtilities.logStart( sql, name, key);
    Connection conn = null;
    PreparedStatement pstmt = null;
    int count = 0;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      pstmt.setString(index++, name);
      pstmt.setString(index++, key);

      count = pstmt.executeUpdate();
      JDBCUtilities.logEnd(start);

      // A missing key is not an error here: nothing is committed and the method returns normally.
      if (count <= 0)
        {
        // If delete didn't work, search for key existence
        exists(conn, key);
        // rollback because nothing has been done on a failed forced delete
        conn.rollback();
        }
      else
        {
        conn.commit();
        }
      }
    catch (final SQLException e)
      {
      // A rollback is tried only when the delete returned a positive count before the failure.
      if (conn != null && count > 0)
        {
        try
          {
          conn.rollback();
          }
        catch (final SQLException ex1)
          {
          logger.error("", e); //$NON-NLS-1$
          logger.error("", ex1); //$NON-NLS-1$
          }
        }
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.close(conn, null, Arrays.asList(pstmt));

      }
    }

  @Override
  public Map<String, Long> getAllKeys() throws KeyValueStoreException
    {
    ensureProvider();
    
    // The same key query that setAll uses to tell a missing key from a version conflict.
    final String sql = provider.generateSelectAllKeysSql();

    // Maps each key of this store to its current version, which a caller can pass as the expected
    // version for set or delete.
    final Map<String, Long> list = new HashMap<String, Long>();
    
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;
      pstmt.setString(index++, name);

      rs = pstmt.executeQuery();

      while (rs.next())
        {
        // Only the key and version columns are read; values are not loaded.
        list.put(rs.getString("akey"), rs.getLong("aversion")); //$NON-NLS-1$
        }

      conn.commit();

      return list;
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }
    }


  @Override
  public S getStoreId()
    {
    return this.storeId;
    }


  @Override
  public List<String> getKeys(final String keyLike, final int offset, final int limit) throws KeyValueStoreException
    {
    if (keyLike == null)
      {
      throw new IllegalArgumentException("keyLike must not be null"); //$NON-NLS-1$
      }
    if (offset < 0)
      {
      throw new IllegalArgumentException("Offset must be greater then or equal to 0"); //$NON-NLS-1$
      }
    if (limit <= 0)
      {
      throw new IllegalArgumentException("Limit must be greater then 0"); //$NON-NLS-1$
      }

    ensureProvider();
    // Key-only form of the paged find, with the same offset and limit rules.
    final String sql = provider.generateSelectKeyOffsetSql();

    JDBCUtilities.logStart( sql, name, keyLike, offset, limit);
    // ROW_NUMBER based SQL takes an upper row bound instead of a row count

    final boolean rowNumSql = sql.contains("ROW_NUMBER");
    final List<String> list = new ArrayList<String>();
    Connection conn = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    final long start = System.currentTimeMillis();
    try
      {
      conn = JDBCUtilities.getConnection(dataSource);
      pstmt = conn.prepareStatement(sql);

      int index = 1;

      pstmt.setString(index++, name);
      pstmt.setString(index++, keyLike);
      pstmt.setInt(index++, offset);
      pstmt.setInt(index++, limit + (rowNumSql ? offset : 0));
      // Caps the client-side row count at limit whatever the dialect returns.
      pstmt.setMaxRows(limit);

      rs = pstmt.executeQuery();

      while (rs.next())
        {
        // Only the akey column is read from each row.
        list.add(rs.getString("akey"));
        }

      conn.commit();

      return list;
      }
    catch (final SQLException e)
      {
      throw new KeyValueStoreException(e);
      }
    finally
      {
      JDBCUtilities.logEnd(start);
      JDBCUtilities.close(conn, Arrays.asList(rs), Arrays.asList(pstmt));
      }
    }
  }
