package com.ibm.team.jrs.service.rdfstore.internal;

import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.jrs.service.IRDFQueryPage;
import com.ibm.team.jrs.service.rdfstore.IRDFStore;
import com.ibm.team.jrs.service.rdfstore.IRDFStoreService;
import com.ibm.team.jrs.service.rdfstore.QueryLanguage;
import com.ibm.team.jrs.service.rdfstore.RDFStoreException;
import com.ibm.team.repository.common.UUID;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;

/**
 * Abstract implementation of the IRDFStore interface. 
 */
public abstract class AbstractDbStore implements IRDFStore {

	/**
	 * Written to the JURISTICTION column when store() is called with a null jurisdiction.
	 */
	private static final String	NULL_JURISDICTION	= "0000000000000000";
	/**
	 * Reference to the jRS logger.
	 */
	private Log logger = null;
	/**
	 * Flag indicating if the store is available for reading or not. Set
	 * to true during initialization.
	 */
	protected boolean available = false;
	/**
	 * Connection Pool reference.
	 */
	protected ConnectionPool connectionPool = null;
	/**
	 * ConnectionWrapper reference for reading.
	 */
	protected IConnectionWrapper readConnection = null;
	/**
	 * ConnectionWrapper reference for writing.
	 */
	protected IConnectionWrapper writeConnection = null;
	/**
	 * Metadata reference for the current connection.
	 */
	protected DatabaseMetaData metadata = null;
	/**
	 * Driver reference for RDF data store connections.
	 */
	private Driver driver = null;
	/**
	 * JDBC URL string for creating database connections.
	 */
	private String url = null;
	/**
	 * Connection properties for RDF data store connections.
	 */
	private Properties info = null;
	/**
	 * Subclass hook for providing a default JDBC driver class
	 * loadable via this class's class loader.
	 */
	protected String defaultDriverClass = null;
	/**
	 * Subclass hook for providing a default JDBC URL string.
	 */
	protected String defaultDatabaseUrl = null;
	/**
	 * Subclass hook for providing a default database user id.
	 */
	protected String defaultDatabaseUser = null;
	/**
	 * Subclass hook for providing a default database password.
	 */
	protected String defaultDatabasePassword = null;
	/**
	 * Subclass hook for providing a default XML datatype name.
	 */
	protected String xmlTypeName = null;
	/**
	 * Subclass hook for providing a default XML datatype JDBC name.
	 */
	protected String jdbcTypeName = null;
	/**
	 * Subclass hook for providing a default table schema to use for
	 * resource descriptions. 
	 */
	protected String defaultSchemaName = "JRS";

	/**
	 * Subclass hook for providing a default table name for resource descriptions.
	 */
	protected String defaultTableName = "JRS_RDF_INDEX";
	/**
	 * Subclass hook for providing a default column name for descriptions.
	 */
	protected String defaultRdfColumnName = "RDF";
	/**
	 * Text to create a prepared statement to insert a new row.
	 */
	protected String insertRowText = "";
	/**
	 * Text to create a prepared statement to select a row via URI.
	 */
	protected String selectByUriText = "";
	/**
	 * Text to create a prepared statement to delete a single row via URI.
	 */
	protected String deleteByUriText = "";
	/**
	 * Text to create a prepared statement to delete rows with similar URIs.
	 */
	protected String deleteByUriLikeText = "";
	/**
	 * Cached prepared statement for inserting rows.
	 */
	protected PreparedStatement insertRow = null;
	/**
	 * Cached prepared statement for selecting a row by URI.
	 */
	protected PreparedStatement selectByUri = null;
	/**
	 * Cached prepared statement for deleting a row by URI.
	 */
	protected PreparedStatement deleteByUri = null;
	/**
	 * Cached prepared statement for deleting rows by primary URI.
	 */
	protected PreparedStatement deleteByUriLike = null;
	
	/**
	 * Constructor for AbstractDbStore. Builds the text of the common statements.
	 */
	protected AbstractDbStore() {
		// Setup any statements we can
		String tableName = defaultSchemaName + "." + defaultTableName; //$NON-NLS-1$
		// This runs inside the superclass constructor, before subclass field initializers.
		// Subclass values assigned to defaultSchemaName or defaultTableName therefore do not reach
		// these statements, which always use "JRS.JRS_RDF_INDEX".
		insertRowText = "INSERT INTO "  //$NON-NLS-1$
			+ tableName
			+ " (URI_PRIMARY, URI_SECONDARY, JURISTICTION, RDF) VALUES (?, ?, ?, ?)"; //$NON-NLS-1$
		
		selectByUriText = "SELECT * FROM " //$NON-NLS-1$
			+ tableName
			+ " WHERE URI_PRIMARY = ? AND URI_SECONDARY = ?"; //$NON-NLS-1$
		
		deleteByUriText = "DELETE FROM " //$NON-NLS-1$
			+ tableName
			+ " WHERE URI_PRIMARY = ? AND URI_SECONDARY = ?"; //$NON-NLS-1$
		
		deleteByUriLikeText = "DELETE FROM " //$NON-NLS-1$
			+ tableName
			+ " WHERE URI_PRIMARY = ?"; //$NON-NLS-1$
	}
	
	/**
	 * Setter for the Logging facility.
	 */
	public void setLog(Log log) {
		this.logger = log;
	}
	
	/**
	 * Getter for the logging facility.
	 */
	protected Log getLog() {
		return this.logger;
	}
	
	/**
	 * Attempt a connection to the database. Fails if initialization
	 * parameters are invalid or missing, or if the network host cannot be found
	 * or contacted and authenticated. This method is called by subclasses from
	 * within their initialization routine.
	 * 
	 * @param service IRDFStoreService A reference to the controlling service.
	 * 
	 * @throws SQLException Database connection failed.
	 * @throws ClassNotFoundException JDBC driver class was not found.
	 */
	protected void connect(IRDFStoreService service) throws SQLException, ClassNotFoundException {
		
		// Each setting falls back to the subclass default. trim() is applied to the returned
		// value, so that value must not be null.
		String className = service.getStoreConfigProperty("rdfstore.jdbc.driverClassName", this.defaultDriverClass).trim(); //$NON-NLS-1$

		this.url = service.getStoreConfigProperty("rdfstore.jdbc.url", this.defaultDatabaseUrl).trim(); //$NON-NLS-1$

		this.info = new Properties();
		this.info.put("user", service.getStoreConfigProperty("rdfstore.jdbc.user", this.defaultDatabaseUser).trim()); //$NON-NLS-1$
		this.info.put("password", service.getStoreConfigProperty("rdfstore.jdbc.password", this.defaultDatabasePassword).trim()); //$NON-NLS-1$

        try {
        	getLog().debug(
        			new StringBuilder("Using JDBC driver class '") //$NON-NLS-1$
            			.append(className)
            			.append("', URL '") //$NON-NLS-1$
            			.append(this.url).append("'").toString()); //$NON-NLS-1$
			// The driver is loaded through this class's own class loader, so the class must be
			// visible to it. Any failure, including a class that is not a Driver, is rethrown as
			// an RDFStoreException.
			@SuppressWarnings("unchecked")
			Class<Driver> driverClass = (Class<Driver>) this.getClass().getClassLoader().loadClass(className);
        	this.driver = driverClass.newInstance();
        } catch(Exception e) {
			throw new RDFStoreException(
					new StringBuilder("Error loading DB2 JDBC driver class ") //$NON-NLS-1$
						.append(className).toString(), e);
        }
        
		// The pool holds at most 4 connections. The two taken below stay assigned to this store as
		// its read and write wrappers.
		this.connectionPool = new ConnectionPool(
			this.driver,
			this.url,
			this.info,
			4
		);
		
		// getConnection returns a wrapper that is already connected and marked in use.
		this.readConnection = connectionPool.getConnection();
		this.writeConnection = connectionPool.getConnection();
		this.metadata = this.readConnection.get().getMetaData();

		getLog().debug(
				new StringBuilder("Connected to database ") //$NON-NLS-1$
					.append(this.url)
					.append(", driver ") //$NON-NLS-1$
					.append(className)
					.append(", server ") //$NON-NLS-1$
					.append(metadata.getDatabaseProductName())
					.append(", version ") //$NON-NLS-1$
					.append(metadata.getDatabaseProductVersion())
					.append(".").toString()); //$NON-NLS-1$		
	}
	
	
	/**
	 * Test connectivity and refresh metadata objects (e.g., statement handles are
	 * terminated when the underlying connection breaks). Releases the wrapper
	 * when done.
	 * 
	 * @param wrapper IConnectionWrapper The wrapper to test.
	 *  
	 * @throws SQLException
	 */
	protected void testConnection(IConnectionWrapper wrapper) throws SQLException {
		Connection connection = wrapper.get();
		try {
			if (null == connection) {
				wrapper.connect();
				// Prepared statements belong to a connection, so they are rebuilt every time a
				// wrapper reconnects.
				prepareCommonStatements();
			} else {
				if (connection.isClosed()) {
					wrapper.disconnect();
					wrapper.connect();
					prepareCommonStatements();
				}
			}

			try {
				this.metadata = connection.getMetaData();
			} catch(SQLException e) {
				// Try to reconnect and reconfigure
				wrapper.disconnect();
				wrapper.connect();
				prepareCommonStatements();
			}
		} finally {
			// Runs even when reconnecting throws, so the wrapper is always marked free on exit.
			wrapper.release();
		}
	}
	
	/**
	 * Initialize the document store. This should only be called once.
	 * 
	 * @param service IRDFStoreService A reference to the controlling service.
	 * 
	 * @throws RDFStoreException If the store cannot be initialized for any reason.
	 */
	public void initialize(IRDFStoreService service) throws RDFStoreException {
		// Order matters: connect first, then verify, then the schema, then the table, and only
		// then the statements, because the statement text names the table.
		try {
			connect(service);
			
			// Build (or refresh) objects
			if (verify()) {
				createSchemaStructure();
				createTableStructure();
				prepareCommonStatements();
			} else {
				getLog().error("DB failed to verify"); //$NON-NLS-1$
				this.connectionPool.disconnect();
			}
			
			getLog().info("JRS is Open for rdf:Business."); //$NON-NLS-1$
			this.available = true;
		} catch(RDFStoreException e) {
			try {
				this.connectionPool.disconnect();
			} catch(SQLException ee) {
				getLog().warn(new StringBuilder("Unable to disconnect from database").append(ee).toString()); //$NON-NLS-1$
			}
			throw e;
		} catch(Exception e) {
			try {
				this.connectionPool.disconnect();
			} catch(SQLException ee) {
				getLog().warn(new StringBuilder("Unable to disconnect from database").append(ee).toString()); //$NON-NLS-1$
			}
			throw new RDFStoreException(
				new StringBuilder("Unable to initialize database, exception: ").append(e).toString() //$NON-NLS-1$
			);
		}
	}

	
	/**
	 * Availability Accessor. Indicates database availability.
	 * 
	 * @return boolean True if the store is available, false otherwise.
	 */
	public boolean isAvailable() {
		return this.available;
	}
		
	
	/**
	 * Verify DB2 and the JDBC driver. Subclasses control the details. 
	 * 
	 * @return boolean True if all dependencies match up
	 */
	abstract protected boolean verify();

	
	/**
	 * Create schema structures as necessary. May be overridden by subclasses
	 * to refresh database artifacts.
	 */
	abstract protected void createSchemaStructure() throws SQLException;

	/**
	 * Create table structure as necessary. May be overridden by
	 * subclasses to refresh table definitions.
	 * 
	 * @throws SQLException 
	 */
	abstract protected void createTableStructure() throws SQLException;
	
	/**
	 * Prepare common statements for use. This allows pooling and reuse of frequently
	 * used SQL queries.
	 * 
	 * @throws SQLException In case of DB access exceptions.
	 */
	protected void prepareCommonStatements() throws SQLException {
		getLog().debug("Preparing all statements for RDF store."); //$NON-NLS-1$
		
		this.selectByUri = this.readConnection.get().prepareStatement(
			this.selectByUriText, 
			Statement.RETURN_GENERATED_KEYS
		);

		this.insertRow = this.writeConnection.get().prepareStatement(
			this.insertRowText, 
			Statement.RETURN_GENERATED_KEYS
		);
		
		this.deleteByUri = this.writeConnection.get().prepareStatement(
			this.deleteByUriText, 
			Statement.RETURN_GENERATED_KEYS
		);
		
		this.deleteByUriLike = this.writeConnection.get().prepareStatement(
			this.deleteByUriLikeText, 
			Statement.RETURN_GENERATED_KEYS
		);		
	}
	
	
	/**
	 * Class used to split a URI into its "base" and "path"
	 * components so that we can query/insert/etc.
	 */
	protected class pair{
		public String primary = null;
		public String secondary = null;
	}
	
	/**
	 * Take a uri string and split into URI_PRIMARY and URI_SECONDARY
	 * for insertion or querying.
	 * @param uri String 
	 * @return pair Each component of the uri has been split into primary and secondary
	 * parts for storage.
	 */
	protected pair splitUri(String uri) {
		pair split = new pair();
		// Chop at the fragment id
		split.primary = uri;
		// Splits at the last '#'. Example: "res#a#b" gives primary "res#a" and secondary "b". With
		// no '#', the secondary stays null; "res#" gives an empty secondary.
		int hash = uri.lastIndexOf('#');
		if (hash >= 0) {
			split.primary = uri.substring(0, hash);
			split.secondary = uri.substring(hash + 1);
		}
		return split;
	}

	/**
	 * @see IRDFStore
	 */
	public void remove(String forResourceUrl, boolean andSecondaries) throws RDFStoreException {

		getLog().debug(new StringBuilder("remove(") //$NON-NLS-1$
			.append(forResourceUrl)
			.append(", ") //$NON-NLS-1$
			.append(andSecondaries)
			.append(")").toString());				 //$NON-NLS-1$
		
		// Buffer, because we need them in at least two places
		pair split = splitUri(forResourceUrl); 
		
		try {
			testConnection(writeConnection);

			// With andSecondaries, every row with the same primary URI is deleted, whatever its
			// fragment.
			if (andSecondaries) {
				this.deleteByUriLike.setString(1, split.primary);
				this.deleteByUriLike.execute();
			} else {
				this.deleteByUri.setString(1, split.primary);
				this.deleteByUri.setString(2, split.secondary);			
				this.deleteByUri.execute();
			}
			
		} catch (SQLException e) {
			throw new RDFStoreException(new StringBuilder("Could not remove indexes for ") //$NON-NLS-1$
				.append(forResourceUrl).toString(), e);
		}
	}

	/**
	 * @see IRDFStore
	 */
	public void store(String resourceUri, UUID jurisdiction, String content) throws RDFStoreException {
		
		// Default jurisdiction is basically public
		String jurisdictionString;
		if (null == jurisdiction) {
			jurisdictionString = NULL_JURISDICTION;
		} else {
			jurisdictionString = jurisdiction.getUuidValue();
		}
		
		// The full content is written to the debug log.
		getLog().debug(new StringBuilder("store(") //$NON-NLS-1$
			.append(resourceUri)
			.append(", ") //$NON-NLS-1$
			.append(jurisdictionString)
			.append(", ") //$NON-NLS-1$
			.append(content)
			.append(")").toString());				 //$NON-NLS-1$
		
		// Buffer, since we're using it in a couple of places
		pair split = splitUri(resourceUri); 
						 
		try {
			testConnection(writeConnection);
			this.insertRow.setString(1, split.primary);
			this.insertRow.setString(2, split.secondary);
			this.insertRow.setString(3, jurisdictionString);
			this.insertRow.setString(4, content);
			this.insertRow.execute();
			
		} catch (SQLException e) {
			throw new RDFStoreException(new StringBuilder("Could not insert RDF for ") //$NON-NLS-1$
				.append(resourceUri).toString(), e);
		}
	}

	/**
	 * @see IRDFStore
	 */
	public String get(String forResourceUrl) throws RDFStoreException {

		getLog().debug(new StringBuilder("get(") //$NON-NLS-1$
			.append(forResourceUrl)
			.append(")").toString());				 //$NON-NLS-1$
		
		// Buffer, because we need them in at least two places
		pair split = splitUri(forResourceUrl); 
		
		ResultSet rs = null;
		
		try {
			testConnection(readConnection);
			
			this.selectByUri.setString(1, split.primary);
			this.selectByUri.setString(2, split.secondary);
			this.selectByUri.execute();
			rs = this.selectByUri.getResultSet();
			
			String doc = null;
			// Only the first matching row is read; returns null when nothing matches.
			if (rs.next()) {
				doc = rs.getString("RDF"); //$NON-NLS-1$
			}
			
			return doc;
			
		} catch (SQLException e) {
			throw new RDFStoreException(new StringBuilder("Could not retrieve RDF for ") //$NON-NLS-1$
				.append(forResourceUrl).toString(), e);
		} finally {
			// An exception thrown from this finally block replaces both the return value and any
			// exception already in flight.
			if (null != rs) {
				try {
					rs.close();
				} catch (SQLException e) {
					throw new RDFStoreException(new StringBuilder("Could not retrieve RDF for ") //$NON-NLS-1$
							.append(forResourceUrl).toString(), e);
				}
			}
		}
	}

	/**
	 * @see IRDFStore
	 */
	public boolean isQuerySupported(QueryLanguage language) {
		getLog().debug(new StringBuilder("isQuerySupported(") //$NON-NLS-1$
			.append(language.name())
			.append(")").toString());				 //$NON-NLS-1$

		// XQuery is the only supported language.
		if (QueryLanguage.XQUERY == language) {
			return true;
		}
		return false;
	}

	/**
	 * @see IRDFStore
	 */
	public void validate(String query, QueryLanguage language) throws IllegalArgumentException {
		getLog().debug(new StringBuilder("validate(..., ") //$NON-NLS-1$
			.append(language.name())
			.append(")").toString());				 //$NON-NLS-1$
		
		if (QueryLanguage.XQUERY == language) {
			// Case-insensitive check that the query starts with "xquery". A query shorter than six
			// characters makes substring throw StringIndexOutOfBoundsException instead.
			if (!(query.substring(0, "xquery".length())).equalsIgnoreCase("xquery")) { //$NON-NLS-1$
				getLog().error("Invalid query preamble."); //$NON-NLS-1$
				throw new IllegalArgumentException(new StringBuilder("Invalid query preamble: ").append(query.substring(0,  "xquery".length())).toString()); //$NON-NLS-1$
			}
		} else {
			getLog().error("Unsupported query language."); //$NON-NLS-1$
			throw new IllegalArgumentException(new StringBuilder("Unsupported query language: ").append(language.name()).toString());				 //$NON-NLS-1$
		}
	}

	/**
	 * Transform a valid query (from the user) into a DB2-compatible query.
	 * 
	 * @param query String Any query that we get from the client.
	 * 
	 * @return String The post-processed query, ready for the database.  
	 * @throws SQLException 
	 */
	abstract protected String transformQuery(String query, List<UUID> jurisdictions) throws SQLException;
	
	/**
	 * Extract results from a result set specific to this database (all implementations will do something
	 * a little different since all include similar, but different, extensions to the basic XQuery.
	 *  
	 * @param rs ResultSet The result set to scan
	 * @param firstXmlColumn Int The first column (counting from 1) that contains XML data.
	 * @param limit Int The maximum number of results to return. Results must be returned in the order
	 * 		  encountered in the DB, as this is used with a cursor over a query.
	 * 
	 * @return List<String> containing the String XML representation of the relevant column in the ResultSet.
	 */
	protected abstract List<String> getResults(ResultSet rs, int firstXmlColumn, int limit) throws SQLException;
	
	/**
	 * Builds the comparison for the jurisdiction column. One UUID u1 gives "= 'u1'"; two give "IN
	 * ('u1', 'u2')". Values are inserted between quotes exactly as getUuidValue returns them.
	 * Callers must pass at least one jurisdiction: with an empty list, get(size()-1) calls get(-1)
	 * and throws IndexOutOfBoundsException.
	 */
	protected String createSqlPredicate(List<UUID> jurisdictions) {
		StringBuffer predicate = new StringBuffer();
		
		// predicate
		if (jurisdictions.size() != 1) {
			predicate.append("IN ("); //$NON-NLS-1$
			for (int i = 0; i < jurisdictions.size() - 1; i++) {
				predicate.append("'" + jurisdictions.get(i).getUuidValue() + "', "); //$NON-NLS-1$ //$NON-NLS-2$
			}
			predicate.append("'" + jurisdictions.get(jurisdictions.size()-1).getUuidValue() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			predicate.append(")"); //$NON-NLS-1$
		} else {
			predicate.append("= '"+jurisdictions.get(0).getUuidValue()+"'"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return predicate.toString();
	}
	
	/**
	 * @see IRDFStore
	 */
	public ICacheableQueryResults<IRDFQueryPage> query(String query, String requestUri,
			List<UUID> jurisdictions, int limit, QueryLanguage language, List<String> parameters) throws RDFStoreException {
		List<String> results = null;
		
		if (QueryLanguage.XQUERY == language) {
			PreparedStatement queryStatement = null;
			ResultSet rs = null;
			try {
				testConnection(readConnection);
				
				// Reduce the XQuery string to a literal.
				String newQuery = transformQuery(query, jurisdictions);
				
                // A new statement is prepared for each query and closed in the finally block
                // below.
                queryStatement = readConnection.get().prepareStatement(newQuery, ResultSet.TYPE_FORWARD_ONLY, 1007);
				
				// Parameters are bound in order from JDBC index 1, so their count must match the
				// placeholders in the transformed query.
				for (int i = 0; i < parameters.size(); i++) {
					queryStatement.setString(i+1, parameters.get(i));
				}
				
				// Result documents are returned as a column with a datatype of XML. Subsequent to execution, there are
				// methods on the ResultSetMetaData to extract the column datatypes, etc. Normalize the invocation of
				// the query, transform the XML types then retrieve them via the proprietary methods.

				queryStatement.execute();
				rs = queryStatement.getResultSet();
				// Column indexes start at 1. This stays 0 when no column type name equals
				// jdbcTypeName, and getResults then receives 0.
				int firstXmlColumn = 0;
				ResultSetMetaData rsmd = rs.getMetaData();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					if (rsmd.getColumnTypeName(i).equals(jdbcTypeName)) {
						firstXmlColumn = i;
						break;
					}
				}
					
				results = getResults(rs, firstXmlColumn, limit);
			} catch(SQLException e) {
				getLog().error(
					new StringBuilder("Could not execute user query, exception: ") //$NON-NLS-1$
					.append(e).toString(),
					e
				);
				// The original exception is logged above; the one thrown here carries only its
				// text.
				throw new RDFStoreException(
					new StringBuilder("Could not execute user query, exception: ").append(e).toString()); //$NON-NLS-1$
			} finally {
				// The result set is closed before its statement. A close failure here replaces any
				// exception already in flight.
				if (null != rs) {
					try {
						rs.close();
					} catch(SQLException e) {
						getLog().error("Could not close query result set.", e); //$NON-NLS-1$
						throw new RDFStoreException("Could not close query result set.", e); //$NON-NLS-1$
					}
				}
				
				if (null != queryStatement) {
					try {
						queryStatement.close();
					} catch(SQLException e) {
						getLog().error("Could not close query statement.", e); //$NON-NLS-1$
						throw new RDFStoreException("Could not close query statement.", e); //$NON-NLS-1$
					}
				}
			}
		} else {
			getLog().error("Unsupported query language."); //$NON-NLS-1$
			throw new IllegalArgumentException(new StringBuilder("Unsupported query language: ").append(language.name()).toString());				 //$NON-NLS-1$
		}
		
		return new RDFQueryResults(results);
	}
}
