/*
 * JUnit tests for a database-backed string configuration obtained from
 * LQEDBConfigurationBuilder.initStringConfig over the data source supplied by AbstractJdbcTest.
 * The constructor drops the LQE_BLOB_CONFIG and LQE_STRING_CONFIG tables and then calls
 * initialize(). Each test clears its named configuration and then checks add, set and get
 * round-trips, LIKE-pattern find, find by stored timestamp or by count, and pruning through
 * clearProperties. Where the configuration wraps a database failure in
 * ConfigurationRuntimeException, the tests rethrow its cause so that JUnit's expected attribute
 * can match the underlying SQL exception type. The lock-concurrency test collects failures from
 * worker threads in the exceptions field, guarded by a shared monitor.
 */
package com.ibm.team.jis.lqe.config.utils;

import com.ibm.team.jis.lqe.testutils.TestUtils;
import com.ibm.team.jis.lqe.util.JDBCUtilities;

import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLTransactionRollbackException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationRuntimeException;
import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Assert;
import org.junit.Test;

/**
 * The tests run against live tables, so each one starts with clear() rather than relying on rows
 * from an earlier test.
 */
public class StringConfigurationTests extends AbstractJdbcTest {
	/**
	 * Filled only by the table-lock concurrency test; worker threads add their failures here, and
	 * the finally block rethrows the first cause. It stays null in every other test.
	 */
	private LinkedList<Exception> exceptions=null;

	/**
	 * JUnit 4 creates a new instance for each test method, so both tables are dropped before every
	 * test. A short-lived data source does the drops and is closed before initialize() sets up the
	 * one the tests use.
	 */
	public StringConfigurationTests() throws Exception {
		TestUtils.enableTestLogging();
		BasicDataSource dataSource = JDBCUtilities.initDataSource(dbDriver, dbConnection, getProperties());
		dropTable(dataSource, "LQE_BLOB_CONFIG");
		dropTable(dataSource, "LQE_STRING_CONFIG");
		dataSource.close();
		initialize();
	}

	/**
	 * A long multi-line RDF/XML sample used as a value to check that large strings round-trip
	 * unchanged. The assertions compare it exactly, so any edit here changes what is stored and
	 * what is expected together.
	 */
	private final static String rdfStr = "<?xml version=\"1.0\"?> " +
			"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"" +
			"xmlns:cd=\"http://www.recshop.fake/cd#\" \\>" +
			"<rdf:Description rdf:about=\"http://www.recshop.fake/cd/Empire Burlesque\">" +
			"  <cd:artist>Bob Dylan</cd:artist>" +
			"  <cd:country>USA</cd:country>" +
			"  <cd:company>Columbia</cd:company>" +
			"  <cd:price>10.90</cd:price>" +
			"  <cd:year>1985</cd:year>" +
			"</rdf:Description>" +
			"<rdf:Description rdf:about=\"http://www.recshop.fake/cd/Hide your heart\">" +
			"  <cd:artist>Bonnie Tyler</cd:artist>" +
			"  <cd:country>UK</cd:country>" +
			"  <cd:company>CBS Records</cd:company>" +
			"  <cd:price>9.90</cd:price>" +
			"  <cd:year>1988</cd:year>" +
			"</rdf:Description>" +
			"</rdf:RDF>";

	@Test
	public final void testStringMetricsConfiguration() throws Exception {
		// The second argument names the configuration; these tests use metrics, server_config,
		// trs_configuration and metrics_configuration.
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "metrics");
		// Clearing first matters because addProperty on a key that already exists fails with an
		// integrity violation, as the duplicate-key test shows.
		trsStringConfig.clear();
		trsStringConfig.addProperty("key2412", rdfStr);
		String storedRdf = (String) trsStringConfig.getProperty("key2412");
		Assert.assertNotNull(storedRdf);
		Assert.assertEquals(storedRdf,rdfStr);
	}

	@Test
	public final void testStringServerConfigMetricsConfiguration() {
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "server_config");
		trsStringConfig.clear();
		trsStringConfig.addProperty("key2612", rdfStr);
		String storedRdf = (String) trsStringConfig.getProperty("key2612");
		Assert.assertNotNull(storedRdf);
		Assert.assertEquals(storedRdf,rdfStr);
	}

	@Test
	public final void testStringMetricsSetProperty() {
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "metrics");
		trsStringConfig.clear();
		trsStringConfig.addProperty("key2425", rdfStr);
		// setProperty replaces the value stored by addProperty instead of adding a second entry
		// for the key.
		trsStringConfig.setProperty("key2425", "another string");
		String storedString = (String) trsStringConfig.getProperty("key2425");
		Assert.assertNotNull(storedString);
		Assert.assertEquals(storedString,"another string");
	}

	@Test
	public final void testStringServerConfigFindLike() {
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "trs_configuration");
		trsStringConfig.clear();
		trsStringConfig.addProperty("trs_descriptor;url=http://server/abc/trs","value for trs_descriptor;url=http://server/abc/trs");
		trsStringConfig.addProperty("trs_descriptor;url=http://server/abc/trs2","value for trs_descriptor;url=http://server/abc/trs2");
		trsStringConfig.addProperty("trs_descriptor;url=http://server/xyz/trs","value for trs_descriptor;url=http://server/xyz/trs");
		// find takes an SQL LIKE pattern with % wildcards and returns a key-to-value map.
		// "%//server/abc%" matches both abc keys but not the xyz key; only the presence of the two
		// abc keys is asserted.
		Map<String, Object> matchedKeys = trsStringConfig.find("%//server/abc%");
		Assert.assertTrue(matchedKeys.containsKey("trs_descriptor;url=http://server/abc/trs"));
		Assert.assertTrue(matchedKeys.containsKey("trs_descriptor;url=http://server/abc/trs2"));
	}

	@Test
	public final void testStringServerConfigFindLikeSince() {
		ILQEDatabaseConfiguration stringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "metrics_configuration");
		stringConfig.clear();
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345566","{resourcecount=50;timestamp=12345566}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345900","{resourcecount=75;timestamp=12345900}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346000","{resourcecount=100;timestamp=12346000}");
		Map<String, Object> matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%");
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345566"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345900"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346000"));
		// getTimestamp returns the time stored with the row. The "timestamp=..." text inside the
		// key is plain key text and plays no part in the time filtering.
		Timestamp lastUpdate = stringConfig.getTimestamp("resourcecount;url=http://server/abc/trs;timestamp=12346000");
		Assert.assertNotNull(lastUpdate);
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346070","{resourcecount=120;timestamp=12346070}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12347000","{resourcecount=130;timestamp=12347000}");	
		// Only the two rows added after lastUpdate come back, size 2. The row whose stored time
		// equals lastUpdate is excluded, so this filter is strictly later than the cutoff.
		matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%", lastUpdate);
		Assert.assertTrue(matchedKeys.size()==2);
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
	}

	@Test
	public final void testStringServerConfigFindLikeLimit() {
		ILQEDatabaseConfiguration stringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "metrics_configuration");
		stringConfig.clear();
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345566","{resourcecount=50;timestamp=12345566}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345900","{resourcecount=75;timestamp=12345900}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346000","{resourcecount=100;timestamp=12346000}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346070","{resourcecount=120;timestamp=12346070}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12347000","{resourcecount=130;timestamp=12347000}");
		// With a limit of 3 out of five matches, the asserted keys are the last three added
		// (12346000, 12346070, 12347000), so the limit keeps the most recently stored rows.
		Map<String, Object> matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%", 3);
		Assert.assertTrue(matchedKeys.size()==3);
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346000"));
	}

	@Test
	public final void testStringServerConfigClearProperties() {
		ILQEDatabaseConfiguration stringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "metrics_configuration");
		stringConfig.clear();
		// Removes any matching rows left under this name. After clear() it has nothing to remove,
		// but it exercises the call on an empty result.
		stringConfig.clearProperties("%resourcecount;url=http://server/abc/trs%");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345566","{resourcecount=50;timestamp=12345566}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345900","{resourcecount=75;timestamp=12345900}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346000","{resourcecount=100;timestamp=12346000}");
		Map<String, Object> matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%");
		Assert.assertTrue(matchedKeys.size()==3);
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345566"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345900"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346000"));
		Timestamp lastUpdate = stringConfig.getTimestamp("resourcecount;url=http://server/abc/trs;timestamp=12346000");
		Assert.assertNotNull(lastUpdate);
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346070","{resourcecount=120;timestamp=12346070}");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12347000","{resourcecount=130;timestamp=12347000}");	
		matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%", lastUpdate);
		Assert.assertTrue(matchedKeys.size()==2);
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
		matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%");
		// All five rows are still present here, because find with a timestamp only reads and does
		// not remove anything.
		Assert.assertTrue(matchedKeys.size()==5);
		lastUpdate = stringConfig.getTimestamp("resourcecount;url=http://server/abc/trs;timestamp=12346070");
		// After this call only the rows for 12346070 and 12347000 remain. Rows stored before
		// lastUpdate are removed, and the row at lastUpdate itself is kept, unlike the strict
		// filter used by find.
		stringConfig.clearProperties("%resourcecount;url=http://server/abc/trs%", lastUpdate);
		matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%");
		Assert.assertTrue(matchedKeys.size()==2);
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
	}

	@Test
	public final void testStringServerConfigClearPropertiesInt() {
		ILQEDatabaseConfiguration stringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "metrics_configuration");
		stringConfig.clear();
		stringConfig.clearProperties("%resourcecount;url=http://server/abc/trs%");
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345566","{resourcecount=50;timestamp=12345566}");
		try {
			// The 100 ms pauses give each row a distinct stored timestamp, so the newest-first
			// ordering that the count-based pruning below depends on is well defined.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345900","{resourcecount=75;timestamp=12345900}");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346000","{resourcecount=100;timestamp=12346000}");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346070","{resourcecount=120;timestamp=12346070}");
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		stringConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12347000","{resourcecount=130;timestamp=12347000}");	
		Map<String, Object> matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%");
		// assertEquals is used here instead of assertTrue on size, so a failure reports the actual
		// count.
		Assert.assertEquals(5,matchedKeys.size());
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345566"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345900"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346000"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
		// The count 2 and the age 7*24*60*60*1000 = 604,800,000 ms, which is seven days. The cast
		// makes the product a long; it would also fit in an int. The three oldest rows go even
		// though all five were written less than a second ago, so the count bound alone decides
		// the result here.
		stringConfig.clearProperties("%resourcecount;url=http://server/abc/trs%", 2, (long) 7*24*60*60*1000);
		matchedKeys.clear();
		matchedKeys = stringConfig.find("%resourcecount;url=http://server/abc/trs%");
		Assert.assertEquals(2, matchedKeys.size());
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		Assert.assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
	}

	/**
	 * Passes only if the SQL integrity exception escapes. That exception reaches the test as the
	 * cause of a ConfigurationRuntimeException and is unwrapped in the catch below.
	 */
	@Test(expected = SQLIntegrityConstraintViolationException.class)
	public final void testStringServerConfigDuplicateKey() throws Throwable {
		try {
			ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "trs_configuration");
			trsStringConfig.clear();
			trsStringConfig.addProperty("trs_descriptor;url=http://server/ikj/trs","value for trs_descriptor;url=http://server/ikj/trs");
			// The same key is added a second time. addProperty does not overwrite, so the unique
			// key in the table rejects the insert.
			trsStringConfig.addProperty("trs_descriptor;url=http://server/ikj/trs","value for trs_descriptor;url=http://server/ikj/trs");
		} catch (ConfigurationRuntimeException e) {
			throw e.getCause();
		}
	}

	@Test
	public final void testStringServerConfigSetProperty() {
		String key = "trs_descriptor;url=http://server/edf/trs/string/set";
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "trs_configuration");
		trsStringConfig.clear();
		trsStringConfig.addProperty(key,"string value");
		trsStringConfig.setProperty(key,"new string value");
		Assert.assertEquals("new string value",trsStringConfig.getProperty(key));
	}

	@Test
	public final void testStringServerConfigSetPropertyWithNoAdd() {
		String key = "trs_descriptor;url=http://server/edf/trs/set/string/no/add";
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "trs_configuration");
		trsStringConfig.clear();
		// setProperty on a key that does not exist yet creates it, so no addProperty is needed
		// first.
		trsStringConfig.setProperty(key,"string value");
		Assert.assertEquals("string value",trsStringConfig.getProperty(key));
	}

	@Test
	public final void testStringServerConfigSetPropertyTwice() {
		String key = "trs_descriptor;url=http://server/edf/trs/string/set/twice";
		ILQEDatabaseConfiguration trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "trs_configuration");
		trsStringConfig.clear();
		// The first setProperty inserts the row and the second updates it; neither call raises a
		// duplicate-key failure.
		trsStringConfig.setProperty(key,"setpropertyvalue");
		trsStringConfig.setProperty(key,"new setpropertyvalue");
		Assert.assertEquals("new setpropertyvalue",trsStringConfig.getProperty(key));
	}

	/**
	 * Five worker threads each build a configuration and park on syncObject. The main thread then
	 * lowers Derby's lock timeouts, locks LQE_STRING_CONFIG and wakes them. Their setProperty
	 * calls block on the lock and time out, and the first collected cause must be a
	 * SQLTransactionRollbackException.
	 */
	@Test(expected = SQLTransactionRollbackException.class)
	public final void testStringServerConfigTableLockConcurrency() throws Throwable {
		String key = "key2612415";
		ILQEDatabaseConfiguration trsStringConfig = null;
		try {
			exceptions = new LinkedList<Exception>();
			trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "server_config");
			trsStringConfig.clear();
			trsStringConfig.addProperty("key2612415", rdfStr);
			Assert.assertEquals(rdfStr,trsStringConfig.getProperty("key2612415"));
			int thread_count=5;
			Thread[] t = new Thread[thread_count];
			Object syncObject = new Object();
			for (int j=0;j<thread_count;j++) {
				t[j] = new Thread(new Runnable() {
					@Override
					public void run() {
						ILQEDatabaseConfiguration trsStringConfig = null;
						// The configuration is built while holding the monitor, and wait()
						// releases the monitor until the main thread calls notifyAll.
						synchronized (syncObject) {
							trsStringConfig = LQEDBConfigurationBuilder.initStringConfig(getDataSource(), "server_config");
							try {
								syncObject.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						try {
							// By the time this runs the main thread holds the table lock, so the
							// update waits and then fails after derby.locks.waitTimeout.
							trsStringConfig.setProperty("key2612415", Thread.currentThread().getName());
						} catch (Exception e) {
							// LinkedList is not thread-safe and several workers can fail at about
							// the same moment, so adds go through the shared monitor.
							synchronized(syncObject) {
								exceptions.add(e);
							}
						}
					}
				});
				t[j].start();
			}
			// Derby reads these values in seconds. They are set before the table is locked so that
			// blocked writers give up after about 10 seconds instead of the values restored in
			// finally.
			System.setProperty("derby.locks.waitTimeout", "10"); 
		    System.setProperty("derby.locks.deadlockTimeout", "10");
			// lockTable comes from AbstractJdbcTest. It is called before notifyAll so that the
			// workers' updates hit a locked table.
			lockTable(getDataSource(), "LQE_STRING_CONFIG");
			synchronized (syncObject) {
				syncObject.notifyAll();
			}
			// Reads the value while the lock is still held, before unLockTable releases it.
			String storedString = (String) trsStringConfig.getProperty("key2612415");
			Assert.assertNotNull(storedString);
			unLockTable(getDataSource(), "LQE_STRING_CONFIG");
		} catch (ConfigurationRuntimeException e) {
			throw e.getCause();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// A throw from finally replaces any exception from the try block. The first worker's
			// cause is therefore what the expected attribute is matched against.
			if (!exceptions.isEmpty()) {
				throw exceptions.get(0).getCause();
			}
			// Puts back the longer Derby lock timeouts for the code that runs afterwards.
			System.setProperty("derby.locks.waitTimeout", "60"); 
			System.setProperty("derby.locks.deadlockTimeout", "20");
			// Closes the data source, which the workers and the lock helpers also used.
			getDataSource().close();
		}
	}
}
