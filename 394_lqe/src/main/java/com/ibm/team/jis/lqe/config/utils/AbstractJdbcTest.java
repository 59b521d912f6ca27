/*
 * Provides a shared embedded Derby database for JDBC tests, plus helpers to drop, lock and unlock
 * tables and to read a byte stream as text. initialize builds the static pool and creates the
 * tables, and tearDown closes the pool and stops Derby, so getDataSource returns a pool only
 * between those calls. All state is static and shared by every subclass.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.config.StorageException;
import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.JDBCUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public abstract class AbstractJdbcTest {

	protected static File derbyDir = new File(TestUtils.getTestConfigDir(),"derbyDB");
	private static BasicDataSource bds = null;
	protected static String dbDriver = "org.apache.derby.jdbc.EmbeddedDriver";
	/**
	 * The create flag makes Derby build the database in derbyDir on the first connect.
	 */
	protected static String dbConnection = "jdbc:derby:"+ derbyDir.toString()+";create=true";
	/**
	 * With no database name, this URL shuts down the whole Derby engine.
	 */
	protected static String dbShutdown = "jdbc:derby:;shutdown=true";
	
	public static void initialize() throws StorageException{
		TestUtils.enableTestLogging();
		bds = JDBCUtilities.initDataSource(dbDriver,dbConnection,
				getProperties());
		JDBCUtilities.createLQETablesIfMissing(bds);
	}
	
	public static void tearDown(){
		try {
		if(bds!= null){
				bds.close();
				}
			// Derby reports a successful shutdown by throwing SQLException, which the catch below
			// absorbs.
			DriverManager.getConnection(dbShutdown);
			bds=null;
		} catch (Exception e) {
		}
	}
	
	protected static Properties getProperties(){

		Properties props = new Properties();
		props.setProperty("user","db2admin");
		props.setProperty("password","db2admin");
		return props;
		
	}
	
	
	protected BasicDataSource getDataSource(){
		return bds;
	}
	
	/**
	 * Any SQLException is ignored, such as the one for a table that does not exist, so dropping a
	 * missing table has no effect.
	 */
	public static void dropTable(DataSource dataSource,String tableName){
		Connection con = null;
		Statement sta = null;
		try{
			con = dataSource.getConnection();
			sta = con.createStatement();
			StringBuilder query = new StringBuilder("DROP TABLE ");
			query.append(tableName);
			sta.executeUpdate(query.toString());
		
		}catch(SQLException e){
		}
		try {
			sta.close();
			con.close();
		}catch (SQLException e2) {
		}
		
	}
	
	/**
	 * Converts a ByteArrayInputStream to a String
	 */
	public static String toString(ByteArrayInputStream is) {
		int size = is.available();
		char[] chars = new char[size];

		byte[] bytes = new byte[size];

		is.read(bytes, 0, size);

		for (int i = 0; i < size;) {
			// Masking with 0xff maps each byte to a char from 0 to 255 instead of sign-extending
			// it, so byte -87 becomes char 169; ASCII text round-trips unchanged.
			chars[i] = (char) (bytes[i++] & 0xff);
		}

		return new String(chars);
	}
	
	public static void lockTable(DataSource dataSource,String tableName){
		StringBuffer query = new StringBuffer(
				"LOCK TABLE "+tableName+ " IN EXCLUSIVE MODE");
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = dataSource.getConnection();
			// With autocommit off, the exclusive lock belongs to an open transaction and stays
			// held after this method returns.
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			stmt.execute(query.toString());	
		}catch (SQLException e) {
			e.printStackTrace();
			System.err.println("Failed to lock table "+tableName);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void unLockTable(DataSource dataSource,String tableName){
		StringBuffer query = new StringBuffer(
				"LOCK TABLE "+tableName+ " IN ROW SHARE MODE");
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = dataSource.getConnection();
			stmt = conn.createStatement();
			stmt.execute(query.toString());		
		}catch (SQLException e) {
			e.printStackTrace();
			System.err.println("Failed to unlock table "+tableName);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
				conn.close();
			}catch (SQLException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
