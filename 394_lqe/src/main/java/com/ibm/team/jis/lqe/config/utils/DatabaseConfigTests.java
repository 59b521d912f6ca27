/*
 * Exercises the JDBC utilities and the blob configuration store against the embedded Derby
 * database. Most tests build their own pool from the inherited driver and URL, use it, then close
 * it and shut Derby down. testDatabaseConnection instead uses the shared pool from initialize and
 * tearDown. The table tests drop both configuration tables first, so their existence checks start
 * from a known state.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.config.StorageException;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.JDBCUtilities;

import java.io.ByteArrayInputStream;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Assert;
import org.junit.Test;

public class DatabaseConfigTests extends AbstractJdbcTest {

	
	/**
	 * JUnit creates a new instance for each test method, so logging is enabled before every test.
	 */
	public DatabaseConfigTests() {
		TestUtils.enableTestLogging();
	}

	/**
	 * Test if the table creation actually works
	 * 
	 * @throws StorageException
	 */
	@Test
	public final void testTableCreation() throws StorageException {
		 
 		BasicDataSource bds = JDBCUtilities.initDataSource(dbDriver,dbConnection,
				getProperties());
 		dropTable(bds,"LQE_BLOB_CONFIG");
 		dropTable(bds,"LQE_STRING_CONFIG");
		Assert.assertFalse(JDBCUtilities.doesTableExist(bds, "LQE_BLOB_CONFIG"));
		Assert.assertFalse(JDBCUtilities.doesTableExist(bds, "LQE_STRING_CONFIG"));
		JDBCUtilities.createTable(bds,"LQE_BLOB_CONFIG","BLOB");
		JDBCUtilities.createTable(bds,"LQE_STRING_CONFIG","String");
		Assert.assertTrue(JDBCUtilities.doesTableExist(bds, "LQE_BLOB_CONFIG"));
		Assert.assertTrue(JDBCUtilities.doesTableExist(bds, "LQE_STRING_CONFIG"));
		try {
			bds.close();
			// Derby throws SQLException when a shutdown succeeds, which is why the first catch is
			// empty.
			DriverManager.getConnection(dbShutdown);
		}catch (SQLException e) {
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Test that creating an already existing table fails.
	 * 
	 * @throws StorageException
	 */
	@Test(expected=StorageException.class)
	public final void testDuplicateTableCreation() throws StorageException {
		 
		BasicDataSource pds = JDBCUtilities.initDataSource(dbDriver,dbConnection,
				getProperties());
		dropTable(pds,"LQE_BLOB_CONFIG");
		dropTable(pds,"LQE_STRING_CONFIG");
		Assert.assertFalse(JDBCUtilities.doesTableExist(pds, "LQE_BLOB_CONFIG"));
		Assert.assertFalse(JDBCUtilities.doesTableExist(pds, "LQE_STRING_CONFIG"));
		JDBCUtilities.createTable(pds,"LQE_BLOB_CONFIG","BLOB");
		JDBCUtilities.createTable(pds,"LQE_STRING_CONFIG","String");
		Assert.assertTrue(JDBCUtilities.doesTableExist(pds, "LQE_BLOB_CONFIG"));
		Assert.assertTrue(JDBCUtilities.doesTableExist(pds, "LQE_STRING_CONFIG"));
		// Creating a table that already exists must throw StorageException, and that is the
		// outcome this test expects.
		JDBCUtilities.createTable(pds,"LQE_BLOB_CONFIG","BLOB");
		try{
		pds.close();
		DriverManager.getConnection(dbShutdown);
		}catch(Exception e){
		}
	}

	/**
	 * Test creating a new data source for the database
	 */
	@Test
	public final void testDataSourceCreation() {
		 
		BasicDataSource bds = null;
		 try {
			bds = JDBCUtilities.initDataSource(dbDriver,dbConnection,
					 getProperties());
			Assert.assertNotNull(bds);
		}catch(StorageException e){
			e.printStackTrace();
		}
		
		try{
		bds.close();
		DriverManager.getConnection(dbShutdown);
		}catch(Exception e){
		}
		
	}

	/**
	 * Test that a connection cannot be obtained after the data source has been closed
	 * 
	 * @throws Exception
	 */
	@Test(expected=java.sql.SQLException.class)
	public final void testDataSourceCreateAndShutdown() throws Exception {
		 
		BasicDataSource pds = JDBCUtilities.initDataSource(dbDriver,dbConnection,
				 getProperties());
			pds.close();
			// A closed BasicDataSource refuses new connections with SQLException, the exception
			// this test declares as expected.
			pds.getConnection();
			
		}

	
	/**
	 * Test the connection with the database and save a property to the database
	 */
	@Test
	public final void testDatabaseConnection() {
 		try {
			
 			// Removing the database directory makes initialize start from a new, empty Derby
 			// database.
 			if(derbyDir.exists()){
 				TestUtils.deleteFileOrDir(derbyDir);
 			}
			initialize();
			
			ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(),"trs_configuration");
			
			String rdfStr = "<?xml version=\"1.0\"?> <rdf:RDF" 
			+" xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"" 
			+"xmlns:cd=\"http://www.recshop.fake/cd#\" \\>" 
			+"<rdf:Description" 
				+" rdf:about=\"http://www.recshop.fake/cd/Empire Burlesque\">" 
				+"  <cd:artist>Bob Dylan</cd:artist>" 
				+"  <cd:country>USA</cd:country>" 
				+"  <cd:company>Columbia</cd:company>" 
				+"  <cd:price>10.90</cd:price>"  
				+ "  <cd:year>1985</cd:year>"  
				+ "</rdf:Description>" 
				+ "<rdf:Description" +
				" rdf:about=\"http://www.recshop.fake/cd/Hide your heart\">"  
				+ "  <cd:artist>Bonnie Tyler</cd:artist>" 
				+ "  <cd:country>UK</cd:country>" 
				+ "  <cd:company>CBS Records</cd:company>" 
				+ "  <cd:price>9.90</cd:price>"  
				+ "  <cd:year>1988</cd:year>" + 
				"</rdf:Description>" +
				"</rdf:RDF>";
 			
 			
			// getBytes uses the platform default charset. The text is ASCII, so the
			// one-byte-per-char conversion in toString rebuilds the same string for the equality
			// check.
			ByteArrayInputStream baos = new ByteArrayInputStream(rdfStr.getBytes());
			//add the value			
			trsBlobConfig.addProperty("key212", baos);
			
			// The store is expected to return a ByteArrayInputStream; any other type makes this
			// cast fail.
			ByteArrayInputStream baos_db = (ByteArrayInputStream) trsBlobConfig.getProperty("key212");
			Assert.assertNotNull(baos_db);
			Assert.assertEquals(rdfStr, toString(baos_db));
			
			tearDown();
		} catch (Exception e) {
			// Only Exceptions are caught here. Assertion failures are Errors, so they still
			// propagate and fail the test.
			e.printStackTrace();
			
		}
		
		}

}
