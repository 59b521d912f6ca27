package com.ibm.team.datawarehouse.service.workitem.internal.etlbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.LogFactory;
import org.junit.Test;

public class MigrateWorkItemLinkTest {

	@Test
	public void linksToTestPlansAndScriptsGoToTheirLookupTables() throws Exception {
		Connection dw = DriverManager.getConnection("jdbc:derby:memory:migrateWorkItemLinkTest;create=true");
		Statement s = dw.createStatement();
		s.execute("CREATE SCHEMA RIODS");
		s.execute("CREATE TABLE RIODS.REQUEST (REQUEST_ID INT, NAME VARCHAR(50), SOURCE_ID VARCHAR(50), EXTERNAL_ID VARCHAR(50), EXTERNAL_KEY2 VARCHAR(50))");
		String[][] artifacts = { { "TESTCASE", "TESTCASE_ID" }, { "EXECUTION_RESULT", "EXECUTION_RESULT_ID" },
				{ "EXECUTION_WORKITEM", "EXECWORKITEM_ID" }, { "REQUIREMENT", "REQUIREMENT_ID" },
				{ "TESTPLAN", "TESTPLAN_ID" }, { "TESTSCRIPT", "TESTSCRIPT_ID" } };
		for (String[] a : artifacts) {
			s.execute("CREATE TABLE RIODS." + a[0] + " (" + a[1] + " INT, NAME VARCHAR(50), EXTERNAL_ID VARCHAR(50))");
		}
		String[][] lookups = { { "EXECWORKITEM_REQUEST_LOOKUP", "EXECWORKITEM_ID" }, { "EXECRES_REQUEST_LOOKUP", "EXECUTION_RESULT_ID" },
				{ "REQUEST_TESTCASE_LOOKUP", "TESTCASE_ID" }, { "REQUEST_TESTPLAN_LOOKUP", "TESTPLAN_ID" },
				{ "REQUEST_TESTSCRIPT_LOOKUP", "TESTSCRIPT_ID" }, { "REQUIREMENT_REQUEST_LOOKUP", "REQUIREMENT_ID" } };
		for (String[] l : lookups) {
			s.execute("CREATE TABLE RIODS." + l[0] + " (REQUEST_ID INT, " + l[1] + " INT, LINK_TYPE VARCHAR(100))");
		}
		s.execute("CREATE SCHEMA MART");
		s.execute("CREATE TABLE MART.LINK (NAME VARCHAR(100), SOURCEITEMID VARCHAR(50), TARGETUNIQUEID VARCHAR(50), SOURCEUNIQUEID VARCHAR(50), TARGETITEMID VARCHAR(50), DATASOURCE_ID VARCHAR(50))");
		s.execute("INSERT INTO RIODS.REQUEST VALUES (7, 'Defect 7', 'rg1', 'wi-7', '_wi7')");
		s.execute("INSERT INTO RIODS.TESTPLAN VALUES (3, 'Plan', 'tp-3')");
		s.execute("INSERT INTO RIODS.TESTSCRIPT VALUES (5, 'Script', 'ts-5')");
		s.execute("INSERT INTO MART.LINK VALUES ('com.ibm.team.workitem.linktype.qm.relatedTestPlan', NULL, 'tp-3', 'wi-7', NULL, 'rg1')");
		s.execute("INSERT INTO MART.LINK VALUES ('com.ibm.team.workitem.linktype.qm.relatedTestScript', NULL, 'ts-5', 'wi-7', NULL, 'rg1')");

		IInternalDataWarehouseService dwService = (IInternalDataWarehouseService) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { IInternalDataWarehouseService.class }, (proxy, method, args) -> null);
		Connection rds = DriverManager.getConnection("jdbc:derby:memory:migrateWorkItemLinkTest");
		boolean ok = new MigrateWorkItemLink().execute(dw, rds, "RIODS", "RICALM", "RIDW", "MART", "rg1",
				LogFactory.getLog(MigrateWorkItemLinkTest.class), "DERBY", dwService);

		assertTrue(ok);
		ResultSet r = s.executeQuery("SELECT REQUEST_ID, TESTPLAN_ID, LINK_TYPE FROM RIODS.REQUEST_TESTPLAN_LOOKUP");
		assertTrue(r.next());
		assertEquals(7, r.getInt(1));
		assertEquals(3, r.getInt(2));
		assertEquals("com.ibm.clm.relatedTestPlan", r.getString(3));
		r = s.executeQuery("SELECT REQUEST_ID, TESTSCRIPT_ID, LINK_TYPE FROM RIODS.REQUEST_TESTSCRIPT_LOOKUP");
		assertTrue(r.next());
		assertEquals(7, r.getInt(1));
		assertEquals(5, r.getInt(2));
		assertEquals("com.ibm.clm.relatedTestScript", r.getString(3));
		rds.close();
		dw.close();
	}
}
