/*
 * JUnit tests for the database-backed blob configuration that
 * LQEDBConfigurationBuilder.initBlobConfig builds over the data source from AbstractJdbcTest. Each
 * test first clears its configuration, stores values as ByteArrayInputStream objects under string
 * keys, reads them back and compares the decoded text with the original. The tests cover plain
 * round trips, LIKE-pattern lookups with time and count limits, pruning with clearProperties, add
 * versus set, and duplicate or null keys. Database failures arrive wrapped in
 * ConfigurationRuntimeException, and the tests unwrap them so JUnit can match the SQL exception. A
 * final test blocks writers with a table lock under short Derby lock timeouts.
 */
package com.ibm.team.jis.lqe.config.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.team.jis.lqe.config.StorageException;
import com.ibm.team.jis.lqe.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLTransactionRollbackException;
import java.sql.Timestamp;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationRuntimeException;
import org.junit.Test;

/**
 * getDataSource, initialize, toString, lockTable and unLockTable are called without qualification
 * and are not declared here, so they come from AbstractJdbcTest.
 */
public class BlobConfigurationTests extends AbstractJdbcTest {

	/**
	 * for collecting the exceptions thrown by the thread
	 **/
	private LinkedList<Exception> exceptions = null;

	/**
	 * Fixed RDF/XML payload used as the round-trip value. Only byte-for-byte survival matters,
	 * because the tests compare it with assertEquals after encoding with getBytes() and decoding
	 * it back.
	 */
	private static final String rdfStr = "<?xml version=\"1.0\"?> <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"xmlns:cd=\"http://www.recshop.fake/cd#\" \\><rdf:Description rdf:about=\"http://www.recshop.fake/cd/Empire Burlesque\">  <cd:artist>Bob Dylan</cd:artist>  <cd:country>USA</cd:country>  <cd:company>Columbia</cd:company>  <cd:price>10.90</cd:price>  <cd:year>1985</cd:year></rdf:Description><rdf:Description rdf:about=\"http://www.recshop.fake/cd/Hide your heart\">  <cd:artist>Bonnie Tyler</cd:artist>  <cd:country>UK</cd:country>  <cd:company>CBS Records</cd:company>  <cd:price>9.90</cd:price>  <cd:year>1988</cd:year></rdf:Description></rdf:RDF>";
	
	/**
	 * JUnit creates a new instance for each test method, so initialize runs before every test; a
	 * StorageException here fails construction and the test never runs.
	 */
	public BlobConfigurationTests() throws StorageException {
		initialize();
	}

	@Test
	public final void testBlobTRSConfiguration(){		
		// The name passed here selects which stored configuration the returned object reads and
		// writes. clear() runs next so entries left by earlier runs cannot change what getProperty
		// returns.
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "trs_configuration");
		trsBlobConfig.clear();
		ByteArrayInputStream baos = new ByteArrayInputStream(rdfStr.getBytes());
		trsBlobConfig.addProperty("key1212", baos);
		
		// getProperty returns Object, and the cast relies on the blob configuration handing back a
		// ByteArrayInputStream; any other type fails with ClassCastException before the assertions
		// run.
		ByteArrayInputStream baos_db =  (ByteArrayInputStream) trsBlobConfig.getProperty("key1212");
		assertNotNull(baos_db);
		// The inherited toString helper decodes the returned stream so it can be compared with the
		// original string.
		assertEquals(rdfStr, toString(baos_db));
	}

	
	@Test
	public final void testBlobMetricsConfiguration(){		
		// Same round trip as the test above, under the "metrics" configuration name, to check that
		// this name behaves the same way.
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "metrics");
		trsBlobConfig.clear();
		ByteArrayInputStream baos = new ByteArrayInputStream(rdfStr.getBytes());
		trsBlobConfig.addProperty("key1412", baos);
		
		ByteArrayInputStream baos_db = (ByteArrayInputStream) trsBlobConfig.getProperty("key1412");
		assertNotNull(baos_db);
		assertEquals(rdfStr, toString(baos_db));
	}
	
	@Test
	public final void testBlobServerConfigMetricsConfiguration(){		
		// Same round trip again, here against "server_config", the name the lock concurrency test
		// below also uses.
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "server_config");
		trsBlobConfig.clear();
		ByteArrayInputStream baos = new ByteArrayInputStream(rdfStr.getBytes());
		trsBlobConfig.addProperty("key1612", baos);
		
		ByteArrayInputStream baos_db = (ByteArrayInputStream) trsBlobConfig.getProperty("key1612");
		assertNotNull(baos_db);
		assertEquals(rdfStr, toString(baos_db));
	}
	
	
	@Test
	public final void testBlobServerConfigFindLike() throws IOException{
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(),
				"trs_configuration");
		trsBlobConfig.clear();
		String key1 = "trs_descriptor;url=http://server/abc/trs";
		String key2 = "trs_descriptor;url=http://server/abc/trs2";
		String key3 = "trs_descriptor;url=http://server/xyz/trs";
		String value1 = "value for trs_descriptor;url=http://server/abc/trs";
		String value2 = "value for trs_descriptor;url=http://server/abc/trs2";
		String value3 = "value for trs_descriptor;url=http://server/xyz/trs";
		
		ByteArrayInputStream bais = new ByteArrayInputStream(value1.getBytes());
		
		trsBlobConfig.addProperty(key1,bais); 
		
		bais = new ByteArrayInputStream(value2.getBytes());
		trsBlobConfig.addProperty(key2, bais); 
		
		bais = new ByteArrayInputStream(value3.getBytes());
		trsBlobConfig.addProperty(key3, bais);  
		
		// find takes an SQL LIKE pattern where % matches any run of characters. Key1 and key2 both
		// contain "//server/abc", so they match; the "abc/trs2" suffix does not matter. Key3
		// contains "//server/xyz" and is excluded, so the map holds exactly 2 entries, keyed by
		// property key.
		Map<String, Object> matchedKeys = trsBlobConfig.find("%//server/abc%"); 
		assertEquals(2, matchedKeys.size());
		assertTrue(matchedKeys.containsKey(key1));
		assertTrue(matchedKeys.containsKey(key2));
		
		bais = (ByteArrayInputStream) matchedKeys.get(key1);
		// Values in the find result are also streams and are decoded with StringUtil.toString
		// rather than the inherited helper.
		assertEquals(value1, StringUtil.toString(bais));
		
		bais = (ByteArrayInputStream) matchedKeys.get(key2);
		assertEquals(value2, StringUtil.toString(bais));
	}
	
	@Test
	public final void testBlobServerConfigFindLikeSince() throws IOException{
		
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(),
				"metrics_configuration");
		trsBlobConfig.clear();
		String key1 = "resourcecount;url=http://server/abc/trs;timestamp=12345566";
		String key2 = "resourcecount;url=http://server/abc/trs;timestamp=12345900";
		String key3 = "resourcecount;url=http://server/abc/trs;timestamp=12346000";
		String value1 = "{resourcecount=50;timestamp=12345566}";
		String value2 = "{resourcecount=75;timestamp=12345900}";
		String value3 = "{resourcecount=100;timestamp=12346000}";
		
		ByteArrayInputStream bais = new ByteArrayInputStream(value1.getBytes());
		
		trsBlobConfig.addProperty(key1,bais); 
		bais = new ByteArrayInputStream(value2.getBytes());
		trsBlobConfig.addProperty(key2, bais); 
		bais = new ByteArrayInputStream(value3.getBytes());
		trsBlobConfig.addProperty(key3, bais); 
		
		// The pattern covers all three keys, because each begins with the same prefix and differs
		// only in the trailing timestamp text.
		Map<String, Object> matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%"); 
		assertTrue(matchedKeys.containsKey(key1));
		bais = (ByteArrayInputStream) matchedKeys.get(key1);
		assertEquals(value1, StringUtil.toString(bais));
		assertTrue(matchedKeys.containsKey(key2));
		bais = (ByteArrayInputStream) matchedKeys.get(key2);
		assertEquals(value2, StringUtil.toString(bais));
		assertTrue(matchedKeys.containsKey(key3));
		bais = (ByteArrayInputStream) matchedKeys.get(key3);
		assertEquals(value3, StringUtil.toString(bais));
		// getTimestamp returns the stored time of key3's row, which was the last of the three
		// written, and this becomes the cutoff for the time-limited find below.
		Timestamp lastUpdate = trsBlobConfig.getTimestamp(key3);
		assertNotNull(lastUpdate);
		
		String key4 = "resourcecount;url=http://server/abc/trs;timestamp=12346070";
		String key5 = "resourcecount;url=http://server/abc/trs;timestamp=12347000";
		String value4 = "{resourcecount=120;timestamp=12346070}";
		String value5 = "{resourcecount=130;timestamp=12347000}";
		
		bais = new ByteArrayInputStream(value4.getBytes());
		trsBlobConfig.addProperty(key4, bais); 
		bais = new ByteArrayInputStream(value5.getBytes());
		trsBlobConfig.addProperty(key5, bais); 
		
		// The timestamp overload filters by when rows were written, not by the numbers inside the
		// keys. The size-2 assertion means key3, whose own timestamp equals the cutoff, is not
		// returned, and only key4 and key5, added after it, are.
		matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%", lastUpdate); 
		assertTrue(matchedKeys.size() == 2);
		assertTrue(matchedKeys.containsKey(key4));
		bais = (ByteArrayInputStream) matchedKeys.get(key4);
		assertEquals(value4, StringUtil.toString(bais));
		assertTrue(matchedKeys.containsKey(key5));
		bais = (ByteArrayInputStream) matchedKeys.get(key5);
		assertEquals(value5, StringUtil.toString(bais));
		
	}
	
	@Test
	public final void testBlobServerConfigFindLikeLimit() throws IOException{
		
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(),
				"metrics_configuration");
		trsBlobConfig.clear();
		String key1 = "resourcecount;url=http://server/abc/trs;timestamp=12345566";
		String key2 = "resourcecount;url=http://server/abc/trs;timestamp=12345900";
		String key3 = "resourcecount;url=http://server/abc/trs;timestamp=12346000";
		String key4 = "resourcecount;url=http://server/abc/trs;timestamp=12346070";
		String key5 = "resourcecount;url=http://server/abc/trs;timestamp=12347000";
		String value1 = "{resourcecount=50;timestamp=12345566}";
		String value2 = "{resourcecount=75;timestamp=12345900}";
		String value3 = "{resourcecount=100;timestamp=12346000}";
		String value4 = "{resourcecount=120;timestamp=12346070}";
		String value5 = "{resourcecount=130;timestamp=12347000}";
		ByteArrayInputStream bais = new ByteArrayInputStream(value1.getBytes());
		trsBlobConfig.addProperty(key1,bais);
		bais = new ByteArrayInputStream(value2.getBytes());
		trsBlobConfig.addProperty(key2, bais); 
		bais = new ByteArrayInputStream(value3.getBytes());
		trsBlobConfig.addProperty(key3, bais); 
		bais = new ByteArrayInputStream(value4.getBytes());
		trsBlobConfig.addProperty(key4, bais); 
		bais = new ByteArrayInputStream(value5.getBytes());
		trsBlobConfig.addProperty(key5, bais); 
		
		// The int overload caps the result size. The assertions need the three last-added keys,
		// key3 to key5, so the cap keeps the latest rows and not the first ones. Here insertion
		// order and lexical key order agree, so either ordering satisfies the test.
		Map<String, Object> matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%", 3); 
		assertTrue(matchedKeys.size() == 3);
		assertTrue(matchedKeys.containsKey(key5));
		bais = (ByteArrayInputStream) matchedKeys.get(key5);
		assertEquals(value5, StringUtil.toString(bais));
		assertTrue(matchedKeys.containsKey(key4));
		bais = (ByteArrayInputStream) matchedKeys.get(key4);
		assertEquals(value4, StringUtil.toString(bais));
		assertTrue(matchedKeys.containsKey(key3));
		bais = (ByteArrayInputStream) matchedKeys.get(key3);
		assertEquals(value3, StringUtil.toString(bais));
		
	}
	
	@Test
	public final void testStringServerConfigClearProperties() {		
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "metrics_configuration");
		trsBlobConfig.clear();
		ByteArrayInputStream baos = new ByteArrayInputStream("{resourcecount=50;timestamp=12345566}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345566", baos); 
		baos = new ByteArrayInputStream("{resourcecount=75;timestamp=12345900}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345900", baos); 
		baos = new ByteArrayInputStream("{resourcecount=100;timestamp=12346000}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346000", baos); 
		Map<String, Object> matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%");
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345566"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345900"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346000"));
		// Captured after the third add and used below as the cutoff for finding the two later
		// entries.
		Timestamp lastUpdate = trsBlobConfig.getTimestamp("resourcecount;url=http://server/abc/trs;timestamp=12346000");
		assertNotNull(lastUpdate);
		baos = new ByteArrayInputStream("{resourcecount=120;timestamp=12346070}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346070", baos); 
		baos = new ByteArrayInputStream("{resourcecount=130;timestamp=12347000}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12347000", baos); 
		// Same time-filtered lookup as in the test above. Only the two entries added after the
		// cutoff are returned, while a plain find on the next lines still sees all five.
		matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%", lastUpdate);
		assertTrue(matchedKeys.size() == 2);
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
		matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%");
		assertTrue(matchedKeys.size() == 5);
		// The cutoff for pruning is now the write time of the fourth entry (12346070).
		lastUpdate = trsBlobConfig.getTimestamp("resourcecount;url=http://server/abc/trs;timestamp=12346070");
		// clearProperties removes matching entries older than the cutoff. Of the five entries, the
		// three written before 12346070 are deleted. The 12346070 entry itself, whose time equals
		// the cutoff, is kept along with 12347000, which gives the size of 2 checked below.
		trsBlobConfig.clearProperties("%resourcecount;url=http://server/abc/trs%",lastUpdate);
		matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%");
		assertTrue(matchedKeys.size() == 2);
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
	}
	
	@Test
	public final void testStringServerConfigClearPropertiesInt() {		
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "metrics_configuration");
		trsBlobConfig.clear();
		ByteArrayInputStream baos = new ByteArrayInputStream("{resourcecount=50;timestamp=12345566}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345566", baos);
		try {
			// The 100 ms pauses between adds give every row a clearly distinct write time, so the
			// count-based pruning below has a definite newest-to-oldest order.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		baos = new ByteArrayInputStream("{resourcecount=75;timestamp=12345900}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12345900", baos); 
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		baos = new ByteArrayInputStream("{resourcecount=100;timestamp=12346000}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346000", baos);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		baos = new ByteArrayInputStream("{resourcecount=120;timestamp=12346070}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12346070", baos);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		baos = new ByteArrayInputStream("{resourcecount=130;timestamp=12347000}".getBytes());
		trsBlobConfig.addProperty("resourcecount;url=http://server/abc/trs;timestamp=12347000", baos); 
		
		
		Map<String, Object> matchedKeys = trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%");
		assertEquals(5,matchedKeys.size());
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345566"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12345900"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346000"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
		Timestamp lastUpdate = trsBlobConfig.getTimestamp("resourcecount;url=http://server/abc/trs;timestamp=12346000");
		assertNotNull(lastUpdate);
		// one week in milliseconds
		trsBlobConfig.clearProperties("%resourcecount;url=http://server/abc/trs%",2, 604800000L);
		matchedKeys.clear();
		// The cleared map is replaced by a fresh lookup, so the size check counts only rows that
		// remain in the database.
		matchedKeys =trsBlobConfig.find("%resourcecount;url=http://server/abc/trs%");
		assertEquals(2,matchedKeys.size());
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12346070"));
		assertTrue(matchedKeys.containsKey("resourcecount;url=http://server/abc/trs;timestamp=12347000"));
	}

	
	/**
	 * The expected exception is matched only after unwrapping. addProperty reports the database
	 * error inside ConfigurationRuntimeException, and the catch below rethrows its cause.
	 */
	@Test(expected = SQLIntegrityConstraintViolationException.class)
	public final void testBlobServerConfigDuplicateKey() throws Throwable {	
		try{
			
			ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "trs_configuration");
			trsBlobConfig.clear();
			ByteArrayInputStream baos = new ByteArrayInputStream("value for trs_descriptor;url=http://server/edf/trs".getBytes());
			// The second addProperty below reuses the same key, so the failure the test expects
			// comes from the repeated key and not from the stream, which was already read by this
			// call.
			trsBlobConfig.addProperty("trs_descriptor;url=http://server/edf/trs",baos);
			/*
			 * a SQLIntegrityConstraintViolationException should be thrown
			 */
			trsBlobConfig.addProperty("trs_descriptor;url=http://server/edf/trs",baos);
			
			
		}
		catch(ConfigurationRuntimeException e)
		{
			// Rethrowing getCause() lets JUnit compare the underlying SQL exception with the
			// expected class; a different cause fails the test.
			throw e.getCause();
		}
	}
	
	/**
	 * A null key is expected to be rejected by the database with an integrity constraint
	 * violation, surfaced the same way as the duplicate key above.
	 */
	@Test(expected = SQLIntegrityConstraintViolationException.class)
	public final void testBlobServerConfigNullKey() throws Throwable {	
		try
		{
			ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "trs_configuration");
			trsBlobConfig.clear();
			ByteArrayInputStream baos = new ByteArrayInputStream("value for trs_descriptor;url=http://server/abc/trs".getBytes());
			trsBlobConfig.addProperty(null, baos);
			
			// Reached only if addProperty does not throw, in which case the test fails because the
			// expected exception never came.
			getDataSource().close();
		}
		catch(ConfigurationRuntimeException e)
		{
			throw e.getCause();
		}		
	}
	
	/**
	 * setProperty on an existing key replaces the stored value, so the read returns
	 * "setpropertyvalue" and not the key text first added.
	 */
	@Test
	public final void testBlobServerConfigSetProperty() {	
		String key = "value for trs_descriptor;url=http://server/edf/trs/set"; 
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "trs_configuration");
		trsBlobConfig.clear();
		ByteArrayInputStream baos = new ByteArrayInputStream(key.getBytes());
		ByteArrayInputStream set_baos = new ByteArrayInputStream("setpropertyvalue".getBytes());
		trsBlobConfig.addProperty(key,baos);
		trsBlobConfig.setProperty(key,set_baos);
		assertEquals("setpropertyvalue",toString((ByteArrayInputStream) trsBlobConfig.getProperty(key)));
		
	}
	
	/**
	 * setProperty also works when no entry exists yet: it creates the entry, so a later
	 * getProperty finds it without any addProperty.
	 */
	@Test
	public final void testBlobServerConfigSetPropertyWithNoAdd() {		
		String key = "value for trs_descriptor;url=http://server/edf/trs/set/no/add"; 
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "trs_configuration");
		trsBlobConfig.clear();
		ByteArrayInputStream set_baos = new ByteArrayInputStream("setpropertyvalue".getBytes());
		trsBlobConfig.setProperty(key,set_baos);
		assertEquals("setpropertyvalue",toString((ByteArrayInputStream) trsBlobConfig.getProperty(key)));
		
	}
	
	/**
	 * Two setProperty calls on a new key: the first creates the entry and the second overwrites
	 * it, so the last value wins.
	 */
	@Test
	public final void testBlobServerConfigSetPropertyTwice() {		
		String key = "value for trs_descriptor;url=http://server/edf/trs/set/twice"; 
		ILQEDatabaseConfiguration trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "trs_configuration");
		trsBlobConfig.clear();
		
		ByteArrayInputStream baos = new ByteArrayInputStream(key.getBytes());
		ByteArrayInputStream set_baos = new ByteArrayInputStream("setpropertyvalue".getBytes());
		
		trsBlobConfig.setProperty(key,baos);
		trsBlobConfig.setProperty(key,set_baos);
		
		assertEquals("setpropertyvalue",toString((ByteArrayInputStream) trsBlobConfig.getProperty(key)));
	}
	
	
	/**
	 * The test passes only if SQLTransactionRollbackException escapes, thrown from the finally
	 * block as the cause of the first exception recorded by a worker thread.
	 */
	@Test(expected = SQLTransactionRollbackException.class)
	public final void testBlobServerConfigTableLockConcurrency() throws Throwable {	
		String key = "keyBlob2612415"; 
		ILQEDatabaseConfiguration trsBlobConfig = null;
		
		
		try
		{
			
			exceptions = new LinkedList<Exception>();
			
			// The main thread stores the key and reads it back before starting any writers, so the
			// key exists when the threads try to overwrite it.
			trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "server_config");
			trsBlobConfig.clear();
			
			ByteArrayInputStream baos = new ByteArrayInputStream(rdfStr.getBytes());
			trsBlobConfig.addProperty(key,baos);
		
			assertEquals(rdfStr,toString((ByteArrayInputStream) trsBlobConfig.getProperty(key)));
			
			int thread_count = 5;
			Thread[] t = new Thread[thread_count];

			// Shared monitor that both parks the workers until the table is locked and guards the
			// exceptions list.
			final Object syncObject = new Object();
			for ( int j=0; j < thread_count; j++ )
			{
				t[j] = new Thread(new Runnable() {

					@Override
					public void run() {

						ILQEDatabaseConfiguration trsBlobConfig = null;
				
						// wait() needs the monitor, so each thread builds its own configuration
						// and then waits inside the block; wait releases the monitor, letting the
						// next thread enter.
						synchronized (syncObject) {
						trsBlobConfig = LQEDBConfigurationBuilder.initBlobConfig(getDataSource(), "server_config");
						try {
							syncObject.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						}
						/**
						 * for this test either a partially configured trsBlobConfig or
						 * a timeout exception is thrown
						 */
						try
						{
							// Each thread writes its own thread name, so every writer tries to
							// store a different value under the same key.
							ByteArrayInputStream baos_t = new ByteArrayInputStream(Thread.currentThread().getName().getBytes());
							trsBlobConfig.setProperty(key,baos_t);
						}
						catch(Exception e)
						{
							// LinkedList is not thread-safe, so every add goes through the same
							// monitor used for the wait.
							synchronized (syncObject) {
								exceptions.add(e);	
							}
						}
					}
				});
				t[j].start();
			}
			
			
			// Derby reads these system properties in seconds. Lowering both to 10 makes blocked
			// writers give up quickly and throw instead of waiting the default time.
			System.setProperty("derby.locks.waitTimeout", "10");
			System.setProperty("derby.locks.deadlockTimeout", "10");
			
			// Holding a lock on the configuration table makes the workers' setProperty calls block
			// until the Derby lock timeout, and then fail.
			lockTable(getDataSource(), "LQE_BLOB_CONFIG");
			
			// notifyAll releases only threads already in wait(); they then attempt their writes
			// against the locked table.
			synchronized(syncObject) {
				syncObject.notifyAll();
			}

			// The read only has to return something non-null while the writers are blocked; its
			// content is not checked.
			String storedString = toString((ByteArrayInputStream)trsBlobConfig.getProperty(key));
			
			assertNotNull(storedString);
			unLockTable(getDataSource(), "LQE_BLOB_CONFIG");			
		}		
		catch(ConfigurationRuntimeException e)
		{
			// A wrapped failure on the main thread is unwrapped here. The finally block still runs
			// and can throw a worker's exception cause instead.
			throw e.getCause();
		}
		catch(Exception e)
		{
			// Other exceptions are printed and swallowed, so whether the test passes is decided by
			// the exceptions list checked in finally.
			e.printStackTrace();
		}
		finally{
			
			// Throwing here ends the finally block early, so the property reset and the data
			// source close below run only when no worker recorded an exception.
			if(!exceptions.isEmpty())
			{
				throw exceptions.get(0).getCause();
			}

			// Sets the Derby lock timeouts back to 60 and 20 seconds so later tests in the same
			// JVM do not keep the short values.
			System.setProperty("derby.locks.waitTimeout", "60");
			System.setProperty("derby.locks.deadlockTimeout", "20");
			getDataSource().close();
			
		}
	}
}
