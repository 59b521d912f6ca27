package com.ibm.team.repository.service.rdf.internal.tyto;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.db.util.JdbcDB;
import com.ibm.team.repository.service.internal.query.crud.util.VapStringReader;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repository.service.internal.rdbmodel.RdbFactory;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;
import com.ibm.team.repository.service.internal.schemagen.AbstractSchemaProvider;
import com.ibm.tyto.jdbc.spring.TripleStoreFactory;
import com.webify.wsf.support.spring.dbversion.DatabaseTypeEnum;
import com.webify.wsf.support.spring.dbversion.DbUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Provides the Tyto schema as a single virtual TYTO schema. Tyto creates and removes its own
 * tables and indexes through these hooks.
 */
public class TytoSchemaProvider extends AbstractSchemaProvider  {

	public static final String SCHEMA_NAME = "TYTO";

	
	public Collection<? extends ISchema> getSchemas() {
		Schema tytoSchema = RdbFactory.eINSTANCE.createSchema();
		tytoSchema.setDbName(SCHEMA_NAME);
		tytoSchema.setLogicalName(SCHEMA_NAME);
		tytoSchema.setVirtual(true);
		return Collections.singleton(tytoSchema);
	}

	public void runPostCreateSetup(ISchema schema, Connection connection) throws TeamRepositoryException {
		/*
		 * make sure all of the preceding schema creation DDL has been committed, since
		 * Tyto will be creating tables and indexes using its own connection from its
		 * connection pool.
		 */
		try {
			// The commit must come first. Tyto runs its DDL on a separate pooled connection, which
			// would not see uncommitted schema changes.
			connection.commit();
		} 
		catch (SQLException e) {
			throw new InternalRepositoryException("The schema changes could not be committed, and the schema needs to be " +
			"committed before Tyto can be initialized.", e);
		}

		/*
		 * Tyto will create tables and indexes when a store is accessed the first
		 * time. Trigger this now so the necessary DDL is executed during repository
		 * startup
		 */
		String originalEnv = System.setProperty("environment", "development");
		// setProperty returned the previous value, or null if it was unset. The finally block
		// restores exactly that, so the JVM-wide property is changed only while the loader bean is
		// built.
		try {
			TytoDataSource ds = getDatasource();
			Resource tytoStorage = new ClassPathResource("jdbc-wsf-storage.beans.xml",TripleStoreFactory.class);
			@SuppressWarnings("deprecation")
			XmlBeanFactory xml = new XmlBeanFactory(tytoStorage);
			// Registered before the bean lookup so the storage beans can find the pooled
			// datasource under this name.
			xml.registerSingleton("supplied.dataSource", ds);
			// the following triggers tables and indexes to be created
			xml.getBean("internal.sqlLoader"); 
		} finally {			
			// setProperty rejects a null value, so a property that was unset is cleared instead.
			if (originalEnv == null) {
				System.clearProperty("environment");
			} else {
				System.setProperty("environment", originalEnv);
			}
		}
		
	}
	
	/**
	 * @return Datasource for Tyto.
	 * @throws TeamRepositoryException
	 */
	private TytoDataSource getDatasource() throws TeamRepositoryException {
		try {	
			IConnectionPoolService connectionPoolService = (IConnectionPoolService)OsgiServicesManager.INSTANCE.getServiceByClass(IConnectionPoolService.class);			
			TytoDataSource ds = new TytoDataSource(connectionPoolService);
			return ds;
		} 
		catch (TeamServiceRegistryException exp) {
			throw new InternalRepositoryException("The Tyto Datasource could not be created", exp);
		}	
	}
	
	/**
	 * Throws a runtime exception if the DDL ends up not being valid.
	 * 
	 * @param sqlDDL
	 * @param connection
	 * @param databaseType
	 * @return Returns false only on MS SQL 2005 when the table or index to which sqlDDL is applied
	 * does not exist; true otherwise.
	 */
	private boolean doesDbElementExist( String sqlDDL, Connection connection, DatabaseTypeEnum databaseType) throws SQLException{

		// Only MS SQL 2005 is checked. On every other database all teardown statements run
		// unconditionally.
		if( databaseType != DatabaseTypeEnum.MS_SQL_2005 )
			return true;
		
		JdbcDB jdbcDB = new JdbcDB( connection );
				
		VapStringReader reader = new VapStringReader( sqlDDL );
		List< String > spaceDelimitedTerms = reader.asBlankDelimitedSubstrings();
		
		//Format is <drop/alter> <index/table> <name> ... on <teable_name> ...
		//Term 0 indicates that the statement is a drop or alter.
		//Term 1 indicates whether the dropped or altered object is a table or index
		//Term 2 indicates its name.  
		String leadTerm = spaceDelimitedTerms.get( 1 );
		// For "DROP INDEX ix1 ON t1" the terms are DROP, INDEX, ix1, ON, t1, so the kind is INDEX,
		// the target is ix1 and the table is t1, the last term. A statement with fewer than three
		// terms throws IndexOutOfBoundsException.
		String targetName = spaceDelimitedTerms.get( 2 );
				
		if( leadTerm.equalsIgnoreCase( "table" ) ){
			// Tables and indexes are looked up in the "dbo" schema only.
			return jdbcDB.doesTableExist(  "dbo", targetName );
		}
		else{
			String tableName = spaceDelimitedTerms.get( spaceDelimitedTerms.size() - 1 );
			if( leadTerm.equalsIgnoreCase( "index" ) ){
				return jdbcDB.doesIndexExist( "dbo", tableName, targetName );
			}
		}

		// Statements on anything other than a table or index are treated as existing and run.
		return true;
	}

	public void deleteSchemaTables(String schema, Connection connection) throws TeamRepositoryException {		
		TytoDataSource ds = getDatasource();
		DatabaseTypeEnum datasource = DbUtils.detectDatabaseType(ds);
		// Oracle uses the "oracle10" script. Every other type uses its enum name, giving
		// "/teardown.<name>.sql" next to TripleStoreFactory.
		String dbName = datasource == DatabaseTypeEnum.ORACLE ? "oracle10" : datasource.toString();
		InputStream is = TripleStoreFactory.class.getResourceAsStream(String.format("/teardown.%s.sql", dbName));
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			ds.prepConnectionForUse(connection);
			String currSql = null;
			while ((currSql = readNextStatement(reader)) != null) {
				// Skipping missing objects lets the teardown run against a partly created schema
				// on MS SQL 2005.
				if( doesDbElementExist( currSql, connection, datasource ) ){
					PreparedStatement stmt = connection.prepareStatement(currSql);
					try {
						stmt.execute();
					} finally {
						stmt.close();
					}
				}
			}
		} 
		catch (SQLException e) {
			// The first failing statement stops the teardown. Earlier statements have already run.
			throw new InternalRepositoryException(
					MessageFormat.format("The contents of the \"{0}\" schema could not be removed.", schema), e);
		}
		catch (IOException e) {
			throw new InternalRepositoryException(
					MessageFormat.format("The statements used to remove the \"{0}\" schema could not be read.", schema), e);
		}
		finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		
		is.toString();
		SCHEMA_NAME.toLowerCase();
	}

	/**
	 * Reads the next SQL statement, skipping comment lines.
	 * 
	 * @param reader
	 * @return The statement without its trailing semicolon, or null at the end of the input.
	 */
	private String readNextStatement(BufferedReader reader) throws IOException {
		// must be terminated with a semicolon
		String currLine;
		// Lines are joined with no separator, so a statement spread over several lines depends on
		// the whitespace kept at the line ends.
		StringBuilder sb = new StringBuilder();
		while ((currLine = reader.readLine()) != null) {
			// Only whole-line "--" comments are skipped. A comment after SQL on the same line
			// stays in the statement.
			if (currLine.trim().startsWith("--")) {
				continue;
			}
			sb.append(currLine);
			if (currLine.trim().endsWith(";")) {
				// "DROP TABLE t;  " becomes "DROP TABLE t". Only the final semicolon and trailing
				// whitespace are removed.
				return sb.toString().replaceFirst(";\\s*$", "");				
			}
		}
		// Text after the last semicolon is never returned.
		return null;
	}
}
