/*
 * JUnit tests drive a TDB-backed dataset provider, built by
 * DatasetProviderFactory.createTdbProvider over a fresh directory, through its lifecycle (create,
 * open, reopen, close, delete, compact), through default and named model storage, and through the
 * four SPARQL query forms. Each test stores its provider in the shared _alpha field (and _beta for
 * the second-writer case) so that after() can close whatever a failing test leaves open. The query
 * tests first fill the store with initTestDataset. A block of tests calls each data operation
 * before open() and expects a DatasetProviderException.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.sparql.resultset.SPARQLResult;
import com.hp.hpl.jena.update.UpdateRequest;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.team.jis.lqe.acp.BasicAcpChallengePolicy;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.http.client.BasicHttpContextFactory;
import com.ibm.team.jis.lqe.testutils.TestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;

import org.apache.commons.configuration.Configuration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TdbDatasetProviderTests {
	/**
	 * Each is set in the constructor to a random directory name under the test temp dir. JUnit 4
	 * builds a new instance for every test method, so every test gets its own pair of directories.
	 */
	final File TDB_FILE_ALPHA;
	final File TDB_FILE_BETA;
	/**
	 * This is the number of named graphs that initTestDataset writes. Multiplied by
	 * TEST_TRIPLE_COUNT it gives the total triple count: 1000 × 100 = 100000, which
	 * testSelectQuery expects back from COUNT(*).
	 */
	static final int TEST_RESOURCE_COUNT = 1000;
	static final int TEST_TRIPLE_COUNT = 100;
	/**
	 * These are kept as fields rather than locals so that after() can still close them when an
	 * assertion aborts a test midway.
	 */
	IDatasetProvider _alpha = null;
	IDatasetProvider _beta = null;
	/**
	 * This field is never assigned here, so every createTdbProvider call receives null for the
	 * configuration.
	 */
	Configuration _config = null;
	
	public TdbDatasetProviderTests() throws Exception {
		File configDir = TestUtils.getTestTempDir();
		// A UUID name keeps the directory from matching leftovers of earlier runs in the same temp
		// dir.
		TDB_FILE_ALPHA = new File(configDir, UUID.randomUUID().toString());
		TDB_FILE_BETA = new File(configDir, UUID.randomUUID().toString());
	}
	
	@Before
	public void before() throws Exception { 
		_alpha = null;
		_beta = null;
		// mkdirs returns false if the directory already exists or cannot be made, so the test
		// stops here instead of running against a reused or missing store.
		assertTrue(TDB_FILE_ALPHA.mkdirs());
		assertTrue(TDB_FILE_BETA.mkdirs());
	}
	
	@After
	public void after() throws Exception { 
		// Each close is in its own try with an empty catch, so a failure closing _alpha still lets
		// _beta be closed. The isOpen guard skips providers that were never opened or that the
		// test already closed.
		try {
			if (_alpha != null && _alpha.isOpen()) {
				_alpha.close();
			}
		} catch (Exception e) { }
		_alpha = null;
		try {
			if (_beta != null && _beta.isOpen()) {
				_beta.close();
			}
		} catch (Exception e) { }
		_beta = null;
		
	}
	
	@Test
	public void testCreateDataset() throws Exception {
		// Building a provider does not open it; the test checks that it starts in the closed
		// state.
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertNotNull(_alpha);
		assertFalse(_alpha.isOpen());
	}
	
	@Test
	public void testOpenNewDataset() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.open();
		assertTrue(_alpha.isOpen());
		_alpha.close();
		assertFalse(_alpha.isOpen());
	}
	
	@Test
	public void testOpenExistingDataset() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.open();
		assertTrue(_alpha.isOpen());
		_alpha.close();
		assertFalse(_alpha.isOpen());
		assertTrue(TDB_FILE_ALPHA.exists());
		// A second provider over the same directory, built after the first was closed, must be
		// able to open the store left on disk.
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.open();
		assertTrue(_alpha.isOpen());
		_alpha.close();
		assertFalse(_alpha.isOpen());
		assertTrue(TDB_FILE_ALPHA.exists());
	}
	
	@Test
	public void testReopenDataset() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.open();
		assertTrue(_alpha.isOpen());
		// Calling reopen on an open provider must leave it open.
		_alpha.reopen();
		assertTrue(_alpha.isOpen());
		_alpha.close();
		assertFalse(_alpha.isOpen());
	}
	
	@Test
	public void testExclusiveWriteAccess1() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		assertTrue(_alpha.isOpen());
		// While _alpha holds the directory, opening a second provider on the same path is expected
		// to throw DatasetStateException. The catch checks that the holder stays open and the
		// newcomer never opened. The finally block closes _alpha on every path, including the
		// early return.
		try {
			_beta = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
			_beta.open();
		} catch (DatasetStateException e) {
			assertTrue(_alpha.isOpen());
			assertFalse(_beta.isOpen());
			return;
		} catch (Exception e) {
			fail("Expected DatasetStateException");
		} finally {
			_alpha.close();
		}
	}
	
	@Test
	public void testExclusiveWriteAccess2() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		assertTrue(_alpha.isOpen());
		// Opening the provider creates lqe.lock inside the dataset directory, and the next line
		// asserts that the file is there while the provider is open.
		File lockfile = new File(TDB_FILE_ALPHA, "lqe.lock");
		assertTrue(lockfile.exists());
		// The test tries to delete the lock while the provider holds it. The catch accepts
		// IllegalStateException and checks that the lock survived. In the finally block, closing
		// the provider must remove the lock file.
		try {
			TestUtils.deleteFileOrDir(lockfile);
		} catch (IllegalStateException e) {
			assertTrue(_alpha.isOpen());
			assertTrue(lockfile.exists());
			return;
		} catch (Exception e) {
			fail("Expected DatasetStateException");
		} finally {
			_alpha.close();
			assertFalse(_alpha.isOpen());
			assertFalse(lockfile.exists());
		}
	}
	
	@Test
	public void testDeleteOpenDataset() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		assertTrue(_alpha.isOpen());
		// Deleting a dataset that is still open is expected to throw DatasetStateException and
		// leave the provider open.
		try {
			_alpha.delete();
		} catch (DatasetStateException e) {
			assertTrue(_alpha.isOpen());
			return;
		} catch (Exception e) {
			fail("Expected DatasetStateException");
		} finally {
			_alpha.close();
			assertFalse(_alpha.isOpen());
		}
	}
	
	@Test
	public void testDeleteDataset() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		assertTrue(_alpha.isOpen());
		_alpha.close();
		assertFalse(_alpha.isOpen());
		// Once the provider is closed, delete removes the whole dataset directory, not just its
		// contents.
		_alpha.delete();
		assertFalse(TDB_FILE_ALPHA.exists());
	}
	
	@Test
	public void testDefaultModel() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		Model model = _alpha.getDefaultModel();
		assertNotNull(model);
		assertEquals(0, model.size());
		// Adding to the returned model is followed by an explicit setDefaultModel. Reading the
		// model again then confirms that exactly one triple was stored.
		model.add(RDFS.Class, RDFS.subClassOf, RDFS.Class);
		_alpha.setDefaultModel(model);
		model = _alpha.getDefaultModel();
		assertEquals(1, model.size());
		assertTrue(model.contains(RDFS.Class, RDFS.subClassOf, RDFS.Class));
		_alpha.close();
	}
	
	@Test
	public void testNamedModel() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		// Asking for an absent name still returns a non-null, empty model rather than failing.
		assertFalse(_alpha.containsNamedModel(RDFS.Class.getURI()));
		Model model = _alpha.getNamedModel(RDFS.Class.getURI());
		assertNotNull(model);
		assertEquals(0, model.size());
		// Storing an empty model does not make the name count as present.
		_alpha.setNamedModel(RDFS.Class.getURI(), model);
		assertFalse(_alpha.containsNamedModel(RDFS.Class.getURI()));
		// Adding to the local model after it was stored does not make the name present; only the
		// second setNamedModel call below does.
		model.add(RDFS.Class, RDFS.subClassOf, RDFS.Class);
		assertFalse(_alpha.containsNamedModel(RDFS.Class.getURI()));
		_alpha.setNamedModel(RDFS.Class.getURI(), model);
		assertTrue(_alpha.containsNamedModel(RDFS.Class.getURI()));
		model = _alpha.getNamedModel(RDFS.Class.getURI());
		assertEquals(1, model.size());
		assertTrue(model.contains(RDFS.Class, RDFS.subClassOf, RDFS.Class));
		_alpha.close();
	}
	
	@Test
	public void testSelectQuery() throws Exception {
		final String sparql = "SELECT (COUNT(*) AS ?tripleCount) { ?s ?p ?o }";
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		try {
			initTestDataset(_alpha);
			// The test expects the pattern to match triples held in named graphs, so the single
			// row reports 1000 × 100 = 100000.
			SPARQLResult result = _alpha.runQuery(sparql, null);
			assertTrue(result.isResultSet());
			ResultSet rs = result.getResultSet();
			assertTrue(rs.hasNext());
			QuerySolution qs = rs.next();
			assertTrue(qs.contains("tripleCount"));
			Literal tripleCount = qs.getLiteral("tripleCount");
			// The product is the int 100000, widened to long so it compares equal to getLong.
			assertEquals(TEST_RESOURCE_COUNT * TEST_TRIPLE_COUNT, tripleCount.getLong());
		} finally {
			_alpha.close();
		}
	}
	
	@Test
	public void testAskQuery() throws Exception {
		final String sparql = "ASK { ?s ?p ?o }";
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		try {
			initTestDataset(_alpha);
			SPARQLResult result = _alpha.runQuery(sparql, null);
			assertTrue(result.isBoolean());
			assertTrue(result.getBooleanResult());
		} finally {
			_alpha.close();
		}
	}
	
	@Test
	public void testConstructQuery() throws Exception {
		// LIMIT caps the solutions at 1000. Each stored triple has a distinct subject and object
		// pair, so the constructed model has exactly 1000 distinct statements; toSet guards
		// against counting any duplicate twice.
		final String sparql = "CONSTRUCT { ?s ?p ?o } WHERE { ?s ?p ?o } LIMIT 1000";
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		try {
			initTestDataset(_alpha);
			SPARQLResult result = _alpha.runQuery(sparql, null);
			assertTrue(result.isModel());
			Model model = result.getModel();
			assertNotNull(model);
			assertEquals(1000, model.listStatements().toSet().size());
		} finally {
			_alpha.close();
		}
	}
	
	@Test
	public void testDescribeQuery() throws Exception {
		// LIMIT applies to the solutions for ?s, not to the statements describing them. The test
		// expects the described model to hold 1000 distinct statements.
		final String sparql = "DESCRIBE ?s WHERE { ?s ?p ?o } LIMIT 1000";
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		try {
			initTestDataset(_alpha);
			SPARQLResult result = _alpha.runQuery(sparql, null);
			assertTrue(result.isModel());
			Model model = result.getModel();
			assertNotNull(model);
			assertEquals(1000, model.listStatements().toSet().size());
		} finally {
			_alpha.close();
		}
	}
	
	/**
	 * For i from 0 to 999 this builds an in-memory model with one resource whose URI ends in r{i},
	 * plus 100 rdfs:member triples pointing to URIs ending in r{i}/m{j}. Each model is stored as
	 * its own named graph, named by the resource URI. For example, i=3 and j=7 give a member
	 * ending in r3/m7 inside graph r3. The provider must be open, since the tests below show
	 * setNamedModel throws on a closed one.
	 */
	static void initTestDataset(IDatasetProvider ds) throws DatasetProviderException {
		for (int i = 0; i < TEST_RESOURCE_COUNT; i++) {
			Model model = ModelFactory.createDefaultModel();
			Resource resource = model.createResource("http://example.com/r" + i);
			for (int j = 0; j < TEST_TRIPLE_COUNT; j++) {
				model.add(resource, RDFS.member, ResourceFactory.createResource(resource.getURI() + "/m" + j));
			}
			ds.setNamedModel(resource.getURI(), model);
		}
	}
	
	/**
	 * Each test in this group builds a provider, confirms that it is closed, and calls one
	 * operation. JUnit passes the test only if DatasetProviderException escapes.
	 */
	@Test(expected=DatasetProviderException.class)
	public void containsNamedModelClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.containsNamedModel("test");
	}

	@Test(expected=DatasetProviderException.class)
	public void deleteNamedModelClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.deleteNamedModel("test");
	}

	@Test(expected=DatasetProviderException.class)
	public void deleteNamedModelsClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		// The empty set shows that the closed check fires even when there is nothing to delete.
		_alpha.deleteNamedModels(new HashSet<String>());
	}

	@Test(expected=DatasetProviderException.class)
	public void getDefaultModelClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.getDefaultModel();
	}

	@Test(expected=DatasetProviderException.class)
	public void getNamedModelClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.getNamedModel("test");
	}

	@Test(expected=DatasetProviderException.class)
	public void runQueryClosed() throws Exception {
		final String sparql = "DESCRIBE ?s WHERE { ?s ?p ?o } LIMIT 1000";
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.runQuery(sparql,null);
	}

	@Test(expected=DatasetProviderException.class)
	public void runUpdateClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		// An empty UpdateRequest still throws, so the state check does not depend on the request's
		// content.
		_alpha.runUpdate(new UpdateRequest());
	}

	@Test(expected=DatasetProviderException.class)
	public void setDefaultModelClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.setDefaultModel(ModelFactory.createDefaultModel());
	}

	@Test(expected=DatasetProviderException.class)
	public void setNamedModelClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.setNamedModel("test", ModelFactory.createDefaultModel());
	}

	@Test(expected=DatasetProviderException.class)
	public void setNamedModelsClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		// Even an empty list must throw when the provider is closed.
		_alpha.setNamedModels(new ArrayList<>());
	}

	@Test(expected=DatasetProviderException.class)
	public void updateNamedModelsClosed() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		assertFalse(_alpha.isOpen());
		_alpha.updateNamedModels(new ArrayList<>());
	}
	
	@Test
	public void testCompactDataset() throws Exception {
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE_ALPHA.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		_alpha.open();
		assertTrue(_alpha.isOpen());
		// One model holding four rdf:type rdfs:Class triples is reused for every name below.
		// Graphs test1 to test5 are written and then deleted, and test6 to test10 are written, so
		// the store has had content removed before compact runs.
		Model model = ModelFactory.createDefaultModel();
		model.add(RDFS.Literal, RDF.type, RDFS.Class);
		model.add(RDFS.Datatype, RDF.type, RDFS.Class);
		model.add(RDFS.Resource, RDF.type, RDFS.Class);
		model.add(RDFS.Container, RDF.type, RDFS.Class);
		_alpha.setNamedModel("test1", model);
		_alpha.setNamedModel("test2", model);
		_alpha.setNamedModel("test3", model);
		_alpha.setNamedModel("test4", model);
		_alpha.setNamedModel("test5", model);
		_alpha.deleteNamedModel("test1");
		_alpha.deleteNamedModel("test2");
		_alpha.deleteNamedModel("test3");
		_alpha.deleteNamedModel("test4");
		_alpha.deleteNamedModel("test5");
		_alpha.setNamedModel("test6", model);
		_alpha.setNamedModel("test7", model);
		_alpha.setNamedModel("test8", model);
		_alpha.setNamedModel("test9", model);
		_alpha.setNamedModel("test10", model);
		// Compact takes null here. Afterwards the provider must still be open and still hold the
		// graphs written after the deletions, such as test6.
		_alpha.compact(null);
		assertTrue(_alpha.isOpen());
		assertTrue(_alpha.containsNamedModel("test6"));
		_alpha.close();
	}
    
	// Not annotated as a test; compacts an existing dataset at a fixed local path.
	public void testCompactDataset2() throws Exception {
		final File TDB_FILE = new File("G:\\datasets\\test\\indexTdb");
		_alpha = DatasetProviderFactory.createTdbProvider(TDB_FILE.getCanonicalPath(), _config, BasicHttpContextFactory.getInstance(), new BasicAcpChallengePolicy(), null);
		// This runs the same open, compact and close sequence as testCompactDataset, but on a
		// store whose contents come from outside the test, so it asserts nothing about its graphs.
		_alpha.open();
		assertTrue(_alpha.isOpen());
		_alpha.compact(null);
		assertTrue(_alpha.isOpen());
		_alpha.close();
	}

}
