/*
 * Keeps configuration values as binary blobs in one database table, one row per key, behind the
 * Apache Commons Configuration AbstractConfiguration contract. Each operation builds its SQL from
 * the configured table and column names, opens its own connection from the DataSource, binds
 * parameters in placeholder order, and closes everything in a finally block, logging timing at
 * debug level. When a name column is set, every statement also filters on, or inserts, the fixed
 * name, so several independent configurations can share one table. Values go in as
 * ByteArrayInputStream (setProperty also accepts a String, stored as UTF-8) and come back as new
 * ByteArrayInputStreams over the blob bytes. setProperty tries an UPDATE first and falls back to
 * addProperty, which ends in the INSERT of addPropertyDirect; clearProperties with keepLast prunes
 * old rows by searching for a timestamp cutoff.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.util.JDBCUtilities;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLRecoverableException;
import java.sql.SQLTransientException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.sql.DataSource;

import org.apache.commons.configuration.AbstractConfiguration;
import org.apache.commons.configuration.ConfigurationRuntimeException;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  LQEDatabaseConfigurationBlob 
 * 
 *  A database configuration that stores and retrieves data as BLOBS.
 *  
 * Tables look like:
 * 	CREATE TABLE [TABLE NAME]( 
 *	[KEY COLUMN] char (20 or longer)  PRIMARY KEY, 
 *	[NAME COLUMN] char (10 or longer)  (optional), 
 *	[VALUE COLUMN] blob, 
 *	[DATE COLUMN] timestamp 
 * )
 * 
 * @see DataSource
 */
public class LQEDatabaseConfigurationBlob extends AbstractConfiguration 
implements ILQEDatabaseConfiguration {
	
	private static final Log logger = LogFactory.getLog( LQEDatabaseConfigurationBlob.class ); 
	
	/**
	 * Source of a fresh connection for every operation through getConnection; no connection is
	 * held between calls.
	 */
	private DataSource 		_datasource;
	private String 			_table;
	/**
	 * When null, statements carry no name condition and inserts write only key and value; when
	 * set, every statement binds _name to this column, so rows stored under other names are
	 * neither seen nor changed.
	 */
	private String 			_nameColumn;
	private String 			_keyColumn;
	private String 			_valueColumn;
	/**
	 * Written as CURRENT_TIMESTAMP by the UPDATE in setProperty, and read by getTimestamp, by the
	 * ordering in both find variants and by the age conditions in clearProperties and getCount.
	 */
	private String			_timestampColumn;
	/**
	 * Bound as-is into every name-column placeholder, null included; it is only used when
	 * _nameColumn is set.
	 */
	private String 			_name;
	
	/**
	 * Rembember to call contructor with a null name, when using mappable objects. 
	 *
	 * @param datasource		the database to use, must not be null
	 * @param table				the name of the table, must not be null or empty
	 * @param nameColumn		the name of the name column, can be null if fixed name
	 * @param keyColumn			the name of the key column, must not be null or empty
	 * @param valueColumn		the name of the value column, must not be null or empty
	 * @param timestampColumn 	the name of the date column, must not be null or empty
	 * @param name				the name, can be null
	 */
	public LQEDatabaseConfigurationBlob( DataSource datasource, String table, String nameColumn, String keyColumn, String valueColumn, String timestampColumn, String name ) {
		// Only the data source, table, key, value and timestamp columns are checked; nameColumn
		// and name may both be null.
		if( datasource == null )
			throw new IllegalArgumentException ( "Argument datasource must not be null" );
		
		if( table == null || table.length() == 0 )
			throw new IllegalArgumentException ( "Argument must not be null" );
		
		if( keyColumn == null || keyColumn.length() == 0 )
			throw new IllegalArgumentException ( "Argument keyColumn must not be null" );
		
		if( valueColumn == null || valueColumn.length() == 0 )
			throw new IllegalArgumentException ( "Argument valueColumn must not be null" );
		
		if( timestampColumn == null || timestampColumn.length() == 0 )
			throw new IllegalArgumentException ( "Argument dateColumn must not be null" );
		
		_datasource = datasource;
		_table = table;
		_nameColumn = nameColumn;
		_keyColumn = keyColumn;
		_valueColumn = valueColumn;
		_timestampColumn = timestampColumn;
		_name = name;
		
		// addErrorLogListener registers a listener that logs internal errors, and
		// enableRuntimeExceptions then registers one that throws ConfigurationRuntimeException
		// with the original exception as its cause, so each fireError call in this class logs and
		// then throws instead of letting the method go on to its fallback return.
		addErrorLogListener();
        ConfigurationUtils.enableRuntimeExceptions(this);
	}
	
	/**
	 * Create a config DB which does not have a name.
	 * 
	 * @param datasource
	 * @param table
	 * @param keyColumn
	 * @param valueColumn
	 * @param timestampColumn
	 */
	public LQEDatabaseConfigurationBlob( DataSource datasource, String table, String keyColumn, String valueColumn, String timestampColumn ) {
		// Passes null for both the name column and the name, so no statement built by this
		// instance has a name condition.
		this( datasource, table, null, keyColumn, valueColumn, timestampColumn, null );
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#addPropertyDirect(java.lang.String, java.lang.Object)
	 */
	@Override
	protected void addPropertyDirect( String key, Object value ) {
		logger.trace( "AddPropertyDirect for key: " + key );
		// The column list puts the name column first when configured, and the binding order below
		// follows it; the timestamp column is not part of this INSERT.
		StringBuffer sb = new StringBuffer( "INSERT INTO " + _table );
		if( _nameColumn != null) {
			sb.append(	" (" + _nameColumn + ", " + _keyColumn + ", " + _valueColumn + ") VALUES (?, ?, ?)" );
		} else {
			sb.append( " (" + _keyColumn + ", " + _valueColumn + ") VALUES (?, ?)" );
		}
		logger.trace( "AddPropertyDirect query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			// The running index keeps placeholders aligned whether or not the name parameter is
			// present: with a name column the key is parameter 2 and the value 3, without it 1 and
			// 2.
			int i=1;
			if( _nameColumn != null) {
				pstmt.setString( i++, _name );
			}
			pstmt.setString( i++, key );
			// The cast holds because addProperty only lets ByteArrayInputStream through; the
			// driver reads the stream from its current position, which is why setProperty resets
			// it before retrying through this path.
			pstmt.setBinaryStream( i++, (InputStream)value );
			pstmt.executeUpdate();
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			logger.error( "A SQLException occurred when adding a binary object to the LQE Database" );
			// Reported as an add-property error carrying key and value, which reaches the throwing
			// listener registered in the constructor.
			fireError( EVENT_ADD_PROPERTY, key, value, e );
			return;
		} finally {
			// The finally block runs on success and on failure; the result-set list is null
			// because an INSERT returns no rows.
			JDBCUtilities.close( conn, null, Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), key, _name ), t1, t2 ) );
			}
			logger.trace( "AddPropertyDirect: conection closed for key: " + key );
		}
		
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#addProperty(java.lang.String, java.lang.Object)
	 */
	@Override
	public void addProperty( String key, Object value ) {
		// Only ByteArrayInputStream is accepted, which keeps the cast in addPropertyDirect valid
		// and lets setProperty reset the stream for a retry; a String is rejected here, unlike in
		// setProperty.
		if  (!(value instanceof ByteArrayInputStream )) {
			throw new IllegalArgumentException( "The object to be added must be a ByteArrayInputStream" );
		}
		// The base class fires the add-property events around the operation and hands the value on
		// to addPropertyDirect.
		super.addProperty( key, value );
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		// Starts as true, so a count query that yields no row at all is reported as empty.
		boolean result = true;
		StringBuffer sb = new StringBuffer( "SELECT count(*) FROM " + _table );
		if( _nameColumn != null) {
			sb.append( " WHERE " + _nameColumn + "=?" );
		}
		logger.trace( "IsEmpty query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			if( _nameColumn != null) {
				pstmt.setString( 1, _name );
			}
			
			rs = pstmt.executeQuery();
			if( rs.next() ) {
				// A count of 0 gives true; a count of 3 gives false.
				result = ( rs.getInt( 1 ) == 0 );
			}
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_READ_PROPERTY, null, null, e );
			return result;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; property: {1}", sb.toString(), _name ), t1, t2 ) );
			}
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#containsKey(java.lang.String)
	 */
	@Override
	public boolean containsKey( String key ) {
		boolean result = false;
		// SELECT * is used only to see whether any row exists; the blob is never read from the
		// result.
		StringBuffer sb = new StringBuffer( "SELECT * FROM " + _table + " WHERE " + _keyColumn + "=?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		logger.trace( "ContainsKey query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( 1, key );
			if( _nameColumn != null) {
				pstmt.setString( 2, _name );
			}
			rs = pstmt.executeQuery();
			result = rs.next();
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_READ_PROPERTY, key, null, e );
			return result;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), key, _name ), t1, t2 ) );
			}
		}
		
		return result;
	}

	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#clearProperty(java.lang.String)
	 */
	@Override
	public void clearProperty( String key ) {
		// Removes the row for this key, limited to the configured name; a key that is not there
		// deletes nothing and raises no error.
		StringBuffer sb = new StringBuffer( "DELETE FROM " + _table + " WHERE " + _keyColumn + "=?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		logger.trace( "ClearProperty query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( 1, key );
			if( _nameColumn != null) {
				pstmt.setString( 2, _name );
			}
			pstmt.executeUpdate();
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_CLEAR_PROPERTY, key, null, e );
			return;
		} finally {
			JDBCUtilities.close( conn, null, Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), key, _name ), t1, t2 ) );
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#clear()
	 */
	@Override
	public void clear() {
		// Without a name column this empties the whole table; with one, only rows carrying _name
		// are deleted.
		StringBuffer sb = new StringBuffer( "DELETE FROM " + _table );
		if( _nameColumn != null) {
			sb.append( " WHERE " + _nameColumn + "=?" );
		}
		logger.trace( "Clear query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			if( _nameColumn != null) {
				pstmt.setString( 1, _name );
			}
			pstmt.executeUpdate();
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_CLEAR, null, null, e );
			return;
		} finally {
			JDBCUtilities.close( conn, null, Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; property: {1}", sb.toString(), _name ), t1, t2 ) );
			}
		}		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#clearProperties(java.lang.String)
	 */
	@Override
	public void clearProperties( String keyLike ) {
		// A null timestamp adds no age condition, so every row matching the pattern is removed.
		clearProperties( keyLike, null );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#clearProperties(java.lang.String, java.sql.Timestamp)
	 */
	@Override
	public void clearProperties( String keyLike, Timestamp olderThan ) {
		// keyLike is a SQL LIKE pattern bound as a parameter, so % and _ in the caller's string
		// act as wildcards.
		StringBuffer sb = new StringBuffer( "DELETE FROM " + _table + " WHERE " + _keyColumn + " LIKE ?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		if( olderThan != null ) {
			// The comparison is strict, so a row whose timestamp equals olderThan is kept.
			sb.append( " AND " + _timestampColumn + "< ?" );
		}
		logger.trace( "ClearProprties query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			// Parameters follow the clause order: pattern, then name if configured, then the
			// cutoff timestamp if given.
			int i=1;
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( i++, keyLike );
			if( _nameColumn != null) {
				pstmt.setString( i++, _name );
			}
			if( olderThan != null ) {
				pstmt.setTimestamp( i++, olderThan );
			}
			pstmt.executeUpdate();
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			logger.error( "There was a SQLException finding the key pattern" );
			e.printStackTrace();
			fireError( EVENT_READ_PROPERTY, null, null, e );
			return;
		} finally {
			JDBCUtilities.close( conn, null, Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), keyLike, _name ), t1, t2 ) );
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#clearProperties(java.lang.String, int, long)
	 */
	@Override
	public void clearProperties( String keyLike, int keepLast, long maxAge ) {
		
		// A keepLast of zero removes every matching row no matter what maxAge says.
		if ( keepLast == 0 ) {
			clearProperties( keyLike );
			return;
		}
		
		// First, get a count of the number of key matching objects. If there are
		// no more than the number we want to keep, we don't need to go any further.
		long count = getCount( keyLike );
		
		// With 4 matching rows and keepLast 5 nothing is deleted and no search is run.
		if( count <= keepLast ) {
			return;
		}
		
		// Binary search for the cutoff time that leaves keepLast newer entries
		long now = System.currentTimeMillis();
		// The search starts at the middle of the window from now minus maxAge to now, with a step
		// of half the window that is halved each round.
		long since = now - ( maxAge /2 );
		long step = maxAge / 2;
		
		Timestamp countFrom = null;
		
		// Each round counts matching rows newer than since; too many moves the cutoff later, too
		// few moves it earlier. Example with maxAge 1000 and keepLast 5: since is now-500 with
		// step 500; a count of 8 halves step to 250 and moves since to now-250; a count of 3 then
		// gives step 125 and since now-375. The loop ends on an exact count or once step reaches
		// 1. If maxAge is 3 or less, step starts at 1 and the loop is skipped, leaving since at
		// now minus maxAge/2.
		while ( count != keepLast && step > 1 ) {
			countFrom = new Timestamp( since );
			count = getCount( keyLike, countFrom );
			step = step / 2;
			
			if ( count < keepLast ) {
				since -= step;
			}
			
			if ( count > keepLast ) {
				since += step;
			}
		}
		
		// When the loop ended on an exact count, since is the cutoff just counted; when it ended
		// on the step limit, since has moved one step past the last count. Rows strictly older
		// than since are deleted, and a row exactly at since is neither counted nor deleted.
		clearProperties( keyLike, new Timestamp( since ) );
	}
	
	private long getCount( String keyLike ) {
		// A null timestamp leaves out the age condition, so all rows matching the pattern and name
		// are counted.
		return getCount( keyLike, null);
	}
	
	/**
	 * Counts rows whose key matches the LIKE pattern, limited to the name when configured and to
	 * timestamps strictly after since when given; it returns 0 when the query yields no row.
	 */
	private long getCount( String keyLike, Timestamp since ) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		StringBuffer sb = new StringBuffer( "SELECT COUNT(*) FROM " + _table + " WHERE " + _keyColumn + " LIKE ?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		if( since != null ) {
			// The strict greater-than matches the strict less-than used for deletion in
			// clearProperties, so one cutoff splits the counted rows from the deleted ones.
			sb.append( " AND " + _timestampColumn + ">?" );
		}
		
		long t1 = System.nanoTime();
		try {
			int i=1;
			conn = getConnection();
			
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( i++, keyLike );
			if( _nameColumn != null) {
				pstmt.setString( i++, _name );
			}
			if( since != null ) {
				pstmt.setTimestamp( i++, since );
			}
			
			rs = pstmt.executeQuery();
			if( !rs.next() ) {
				return 0;
			}
			
			return rs.getLong(1);
		} catch ( SQLException e ) {
			logger.error( "There was an SQLException finding the key pattern" );
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			e.printStackTrace();
			fireError( EVENT_READ_PROPERTY, null, null, e );
			return 0;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), keyLike, _name ), t1, t2 ) );
			}
		}			
	}
	

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#getName()
	 */
	@Override
	public String getName() {
		return _name;
	}

	/**
	 * Convenience
	 * @return
	 */
	public DataSource getDatasource() {
		return _datasource;
	}

	/**
	 * Convenience
	 * @return
	 * @throws SQLException
	 */
	protected Connection getConnection() throws SQLException {
		// Every call opens a new connection, and each caller closes it through JDBCUtilities.close
		// in its finally block.
		return getDatasource().getConnection();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#getProperty(java.lang.String)
	 */
	@Override
	public Object getProperty( String key ) {
		logger.trace( "GetProperty key: " + key );
		// The key and the optional name together select at most the rows of one entry, and the
		// value column is read by name from the SELECT * result.
		StringBuffer sb = new StringBuffer( "SELECT * FROM ");
		sb.append( _table ).append( " WHERE " );
		sb.append( _keyColumn ).append( "=?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		logger.trace( "GetProperty query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ByteArrayInputStream result = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( 1, key );
			if( _nameColumn != null) {
				pstmt.setString( 2, _name );
			}
			rs = pstmt.executeQuery();
			// If several rows match, the last one read wins; with no row the result stays null.
			while( rs.next() ) {
				Blob b = rs.getBlob( _valueColumn );
				// The blob length is narrowed to int, and JDBC blob positions start at 1, so
				// getBytes(1, len) copies the whole value into memory.
				int len = (int)b.length();
				byte[] blobData = b.getBytes(1, len);
				// Each call builds a new stream over its own copy of the bytes, so callers can
				// read it without affecting later calls.
				result = new ByteArrayInputStream(blobData);
			}
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_READ_PROPERTY, key, null, e );
			return result;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), key, _name ), t1, t2 ) );
			}
		}
		
		return result;
	}
	
	/**
	 * Return the string version of the property
	 */
	@Override
	public String getString( String key ) {
		// Reuses getProperty and decodes its bytes as UTF-8 in chunks of up to 4096; a missing key
		// gives null.
		ByteArrayInputStream bais = (ByteArrayInputStream)getProperty(key);
		if( bais != null ) {
			StringBuffer sb = new StringBuffer();
			byte buffer[] = new byte[4096];
			int bytesRead;
			try {
				// read returns -1 at the end of the stream, so the test for a positive count ends
				// the loop.
				while((bytesRead = bais.read(buffer)) > 0){
					sb.append(new String(buffer, 0, bytesRead, "UTF-8"));
		        }
			} catch (IOException e) {
				logger.error( "An error occurred while attempting to read a string property from the blob store", e );
				fireError( EVENT_READ_PROPERTY, key, null, e );
				return null;
			}
			return sb.toString();
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#find(java.lang.String)
	 */
	@Override
	public LinkedHashMap<String, Object> find( String keyLike ) {
		// A null timestamp leaves out the age condition, so every entry matching the pattern is
		// returned.
		return find( keyLike, null );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#find(java.lang.String, java.sql.Timestamp)
	 */
	@Override
	public LinkedHashMap<String, Object> find( String keyLike, Timestamp since ) {
		// Returns key-to-stream pairs for keys matching the LIKE pattern, optionally only those
		// with a timestamp strictly after since.
		logger.trace( "Find keyLike: " + keyLike + ( ( since == null ) ? "" : " since: " + since.toString() ) );
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
		StringBuffer sb = new StringBuffer( "SELECT " );
		sb.append( _keyColumn ).append( "," ).append( _valueColumn ).append( " FROM " ).append( _table );
		sb.append( " WHERE " + _keyColumn + " LIKE ?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		if( since != null ) {
			sb.append( " AND " + _timestampColumn + ">?" );
		}
		// Rows come back oldest first, and the LinkedHashMap keeps insertion order, so iterating
		// the result also goes oldest first.
		sb.append( " ORDER BY " + _timestampColumn );
		logger.trace( "Find query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long t1 = System.nanoTime();
		try {
			int i=1;
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( i++, keyLike );
			if( _nameColumn != null) {
				pstmt.setString( i++, _name );
			}
			if( since != null ) {
				pstmt.setTimestamp( i++,  since );
			}
			rs = pstmt.executeQuery();
			
			while( rs.next() ) {
				Blob b = rs.getBlob( _valueColumn );
				int len = (int)b.length();
				byte[] blobData = b.getBytes(1, len);
				ByteArrayInputStream bais = new ByteArrayInputStream(blobData);
				// Column 1 is the key because the SELECT lists the key column first.
				result.put( rs.getString(1), bais );
			}
		} catch ( SQLException e ) {
			logger.error( "There was an SQLException finding the key pattern" );
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_READ_PROPERTY, null, null, e );
			return result;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), keyLike, _name ), t1, t2 ) );
			}
		}
		
		return result;
	}
	

	/**
	 * Returns up to limit entries whose keys match the LIKE pattern, newest first.
	 */
	@Override
	public LinkedHashMap<String, Object> find( String keyLike, int limit ) {
		// A limit of 0 or below is rejected before any SQL is built.
		if( limit < 1 ) {
			throw new IllegalArgumentException("The limit must be greater than 0");
		}
		logger.trace( "Find keyLike: " + keyLike + " limit: " + Integer.toString( limit ) );
		LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();
		StringBuffer sb = new StringBuffer( "SELECT " );
		sb.append( _keyColumn ).append( "," ).append( _valueColumn ).append( " FROM " ).append( _table );
		sb.append( " WHERE " + _keyColumn + " LIKE ?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		// Descending order together with setMaxRows keeps the newest matching rows: with limit 2
		// and rows stamped at 1, 2 and 3, the map holds 3 then 2.
		sb.append( " ORDER BY " + _timestampColumn + " DESC" );
		logger.trace( "Find query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			int i=1;
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( i++, keyLike );
			if( _nameColumn != null) {
				pstmt.setString( i++, _name );
			}
			pstmt.setMaxRows( limit );
			rs = pstmt.executeQuery();
			while( rs.next() ) {
				Blob b = rs.getBlob( _valueColumn );
				int len = (int)b.length();
				byte[] blobData = b.getBytes(1, len);
				ByteArrayInputStream bais = new ByteArrayInputStream(blobData);
				result.put( rs.getString(1), bais );
			}
		} catch ( SQLException e ) {
			logger.error( "There was an SQLException finding the key pattern" );
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_READ_PROPERTY, null, null, e );
			return result;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), keyLike, _name ), t1, t2 ) );
			}
		}
		
		return result;
	}
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration#getTimestamp(java.lang.String)
	 */
	@Override
	public Timestamp getTimestamp( String key ) {
		// Returns the stored timestamp of one key, or null when no row exists for it.
		if( key == null ) {
			throw new IllegalArgumentException( "key must not be null" );
		}
		Timestamp result = null;
		StringBuffer sb = new StringBuffer( "SELECT " + _timestampColumn + " FROM " + _table + " WHERE " + _keyColumn + "=?" );
		if( _nameColumn != null ) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		logger.trace( "GetTimestamp query: " + sb.toString() );
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			pstmt.setString( 1, key );
			if( _nameColumn != null ) {
				pstmt.setString( 2,  _name );
			}
			rs = pstmt.executeQuery();
			if( rs.next() ) {
				// Only the first row is read; the key with the optional name picks the entry.
				result =  rs.getTimestamp(1);
			}
		} catch ( SQLException e ) {
			logger.error( "There was a SQLException finding the timestamp" );
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			e.printStackTrace();
			fireError( EVENT_READ_PROPERTY, null, null, e );
			return result;
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), key, _name ), t1, t2 ) );
			}
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.commons.configuration.AbstractConfiguration#getKeys()
	 */
	@Override
	public Iterator getKeys() {
		Collection<String> keys = new ArrayList<String>();
		// DISTINCT returns each key once even if several rows share it.
		StringBuffer sb = new StringBuffer( "SELECT DISTINCT " + _keyColumn + " FROM " + _table );
		if( _nameColumn != null) {
			sb.append( " WHERE " + _nameColumn + "=?" );
		}
		logger.trace( "GetKeys query: " + sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		long t1 = System.nanoTime();
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement( sb.toString() );
			if( _nameColumn != null) {
				pstmt.setString( 1, _name );
			}
			rs = pstmt.executeQuery();
			while( rs.next() ) {
				keys.add( rs.getString(1) );
			}
		} catch ( SQLException e ) {
			JDBCUtilities.debugSQLExceptionInfo( logger, e );
			fireError( EVENT_READ_PROPERTY, null, null, e );	
		} finally {
			JDBCUtilities.close( conn, Arrays.asList( rs ), Arrays.asList( pstmt ) );
			if( logger.isDebugEnabled() ) {
				long t2 = System.nanoTime();
				logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; property: {1}", sb.toString(), _name ), t1, t2 ) );
			}
		}
		
		// The keys are gathered into a list before the connection is closed, so the iterator works
		// on that snapshot and does not reflect later changes to the table.
		return keys.iterator();
	}

	/**
	 * Sets the value of the specified key.
     * 
     * The specified object must be a String or a ByteArrayInputStream.
     * 
     * If the key does not exist yet, the value is added
     * as a new property.
     *
     * @param key The key of the property
     * @param value The value to set
     * 
     * @see AbstractConfiguration#setProperty(java.lang.String,java.lang.Object)
	 */
	@Override
	public void setProperty( String key, Object value ) { 
		// Deal with String type
		if( value instanceof String ) {
			// Strings are stored as their UTF-8 bytes so that they take the same blob path as
			// streams and read back through getString.
			try {
				value = new ByteArrayInputStream(( (String)value ).getBytes("UTF-8"));
			} catch ( UnsupportedEncodingException e ) {
				logger.error("An UnsupportedEncodingException occurred when attempting to convert a String to a byte array for addition to the LQE Database");
				fireError( EVENT_SET_PROPERTY, key, value, e );
			}
		} else if ( !( value instanceof ByteArrayInputStream ) ) {
			// Any value that is neither a String nor a ByteArrayInputStream is rejected, including
			// null.
			throw new IllegalArgumentException( "The object to be added must be a ByteArrayInputStream" );
		}
		
		// The before-event is fired here by hand, since this method does all the work itself
		// instead of passing through the base setProperty.
		fireEvent( EVENT_SET_PROPERTY, key, value, true );
		// The base class counts these calls, so this false is matched by the true at the end of
		// the finally block.
		setDetailEvents( false ); // Must always disable and re-enable
		// Since this is an UPDATE statement, insertion details won't take effect,
		// In this case, no need for prior existence checking.

		// Optimistic concurrency: try the update first, insert if nothing was updated.
		
		StringBuffer sb = new StringBuffer( "UPDATE " + _table + " SET " + _valueColumn + "=?, " );
		// Each successful update also refreshes the timestamp, which find, getTimestamp and the
		// age-based deletes depend on.
		sb.append( _timestampColumn + "=CURRENT_TIMESTAMP" );
		sb.append( " WHERE " + _keyColumn + "=?" );
		if( _nameColumn != null) {
			sb.append( " AND " + _nameColumn + "=?" );
		}
		logger.trace( "SetProperty query: " +  sb.toString() );
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		int result = 0;
		long t1 = System.nanoTime();
		try {
			conn = _datasource.getConnection();
			// Auto-commit is turned off so that the update is committed explicitly, and it is
			// switched back on in the finally block before the connection is closed.
			conn.setAutoCommit( false );
			
			pstmt = conn.prepareStatement( sb.toString() );
			int i=1;
			pstmt.setBinaryStream( i++, (InputStream)value );
			pstmt.setString( i++, key);
			if( _nameColumn != null) {
				pstmt.setString( i++, _name);
			}
			// The result is the number of rows updated; 0 means no row exists yet for this key and
			// name.
			result = pstmt.executeUpdate();
			conn.commit();
			
		} catch ( SQLException e ) { 
			// A rollback is attempted only when the update had already reported changed rows.
			if( conn != null && result > 0 ) {
				try {
					conn.rollback();
				} catch ( SQLException x ) {
					logger.error( "An SQLException occurred when backing out a key/value update" );
					JDBCUtilities.debugSQLExceptionInfo( logger, e );
				}
			}
			
			// Transient and recoverable failures are logged at info level, all others at error
			// level, and both kinds are then passed to fireError.
			if( e instanceof SQLTransientException || e instanceof SQLRecoverableException ) {
				logger.info( "A recoverable SQLException occurred when adding a blob object to the LQE Database" );
			} else {
				logger.error( "An SQLException occurred when adding a binary object to the LQE Database" );
			}
			fireError( EVENT_SET_PROPERTY, key, value, e );
			return;
		} finally {
			try {
				if( conn != null ) {
					conn.setAutoCommit( true );
					JDBCUtilities.close( conn, null, Arrays.asList(  pstmt ) );
				}
				if( logger.isDebugEnabled() ) {
					long t2 = System.nanoTime();
					logger.debug( JDBCUtilities.formatDatabaseActivity( MessageFormat.format( "SQL: {0}; key: {1}; property: {2}", sb.toString(), key, _name ), t1, t2 ) );
				}
			} catch ( SQLException e ) {
				logger.error( "An error occurred on closing the statement" );
				JDBCUtilities.debugSQLExceptionInfo( logger, e );
			}
			
			// A result of 0 leads to an insert; result also stays 0 when the update threw, so this
			// branch runs in that case too.
			if( result == 0 ) {
				try {
					// reset our stream so we can read it again
					( (ByteArrayInputStream ) value).reset();
					addProperty( key, value );
				} catch ( ConfigurationRuntimeException e ) {
					// While this exception is unchecked, let's at least see it.
					// Check the cause to confirm that we do not have a primary key constraint
					if( e.getCause() instanceof SQLIntegrityConstraintViolationException ) {
						logger.debug( MessageFormat.format( "A SQLIntegrityConstraintViolationException occurred when adding a blob object to the LQE Database. It appears another user/thread successfully added the same object. The property was being added to config: {0}. Property key is: {1}.", _name, key ) );
					} else {
						logger.error( MessageFormat.format( "An Exception occurred when adding a blob object to the LQE Database. The property was being added to: {0}. Property key is: {1}.", _name, key ), e.getCause() );
						throw e;
					}
				}
			} else {
				// The after-event fires here only on the update path; the insert path gets its
				// add-property events from addProperty instead.
				fireEvent( EVENT_SET_PROPERTY, key, value, false );
			}
			setDetailEvents( true ); // enable again
		}
	}
}
