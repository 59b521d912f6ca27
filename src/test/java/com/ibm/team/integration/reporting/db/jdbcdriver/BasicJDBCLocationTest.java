package com.ibm.team.integration.reporting.db.jdbcdriver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;
import com.ibm.team.integration.reporting.db.jdbcdriver.oracle.OracleDriver;

import org.junit.Test;

public class BasicJDBCLocationTest {

	private static final String ORACLE_TEMPLATE = "jdbc:oracle:${0}:${user}/${password}@${address}/${schema}";

	@Test
	public void driversTakeTheirLocationsApart() throws Exception {
		DbDriverRegistry registry = DbDriverRegistry.getInstance();
		assertTrue(registry.getDriverByVendorName("oracle") instanceof OracleDriver);
		assertNotNull(registry.getDriverByVendorName("db2").createJDBCLocation("//h:50000/RDB:user=u;password=p;"));
		assertNotNull(registry.getDriverByVendorName("oracle").createJDBCLocation("thin:scott/tiger@h:1521/ORCL"));
		assertNotNull(registry.getDriverByVendorName("sqlserver").createJDBCLocation(
				"//h:1433;databaseName=RIDW;user=u;password=p;"));
		assertNull(registry.getDriverByVendorName("mysql"));
	}

	@Test
	public void locationOfAnotherVendorIsRefused() {
		try {
			new BasicJDBCLocation("jdbc:db2://h:50000/RDB", ORACLE_TEMPLATE, null, null, null);
			fail("a DB2 location parsed with the Oracle template");
		} catch (DbAccessException e) {
			// expected
		}
	}

	@Test
	public void locationShorterThanTheTemplatePrefixIsRefused() {
		try {
			new BasicJDBCLocation("jdbc:", ORACLE_TEMPLATE, null, null, null);
			fail("a truncated location parsed");
		} catch (DbAccessException e) {
			// expected
		}
	}

	@Test
	public void variableWithoutPropertyIsRefused() {
		try {
			new BasicJDBCLocation("//h:1/x", "//${host}/${schema}", null, null, null);
			fail("an unknown template variable was accepted");
		} catch (DbAccessException e) {
			// expected
		}
	}

	@Test
	public void locationWithoutTemplateIsRefused() {
		try {
			new BasicJDBCLocation().parseLocationString("jdbc:db2://h:50000/RDB");
			fail("a location parsed without a template");
		} catch (DbAccessException e) {
			// expected
		}
	}
}
