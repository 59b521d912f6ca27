/*
 * Measures how long it takes to store 100 small RDF models as named graphs in a TDB dataset. Each
 * test gets a new dataset from setup, and tearDown deletes it. addModelFromTestTrsProviderToTdb
 * builds and inserts one model per call. The timed test calls it in a loop and prints the elapsed
 * time.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;
import com.ibm.team.jis.lqe.perf.TimeDiff;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JenaSpeedTests {
	private IDatasetProvider tdbProvider;
	private static final String TRS_PREFIX = "oslc_trs";
	private static final String TRS_NS = "http://galbenia.net/ns/trs#";
	private static final String RES_URL_BASE = "http://example.com/";
	private static final String ACO_URL_BASE = "http://example.com/acp/";
	private static final String OSLC_ACC_NS = "http://galbenia.net/ns/acp#";
	
	@Before
	public void setup() throws Exception {
		tdbProvider = WriterUtils.createTDB();
	}
	
	@After
	public void tearDown() throws Exception {
		if (tdbProvider != null) {
			WriterUtils.deleteTDB(tdbProvider);
		}
	}
	
	public static final Property OSLC_ACC_AC = ResourceFactory.createProperty("http://galbenia.net/ns/acp#accessControl");

	
	/**
	 * Each model has one resource with 100 statements: a title, a description, 97 numbered
	 * properties and one access-control link. The resource URI ends in a random UUID, so each call
	 * writes its own named graph, and the method returns that URI.
	 */
	private static String addModelFromTestTrsProviderToTdb(IDatasetProvider ds) throws DatasetProviderException {
		String uid = UUID.randomUUID().toString();
		String requestUri = RES_URL_BASE + uid;
		
		String DC_NS = "http://purl.org/dc/terms/";
		String EXP_NS = "http://example.org/ns/1.0/";
		
		Property DC_TITLE = ResourceFactory.createProperty(DC_NS, "title");
		Property DC_DESCRIPTION = ResourceFactory.createProperty(DC_NS, "description");
		
		Model model = ModelFactory.createDefaultModel();
		model.setNsPrefix("dc_terms", DC_NS);
		
		Resource res = model.createResource(requestUri);
		
		model.add(res, DC_TITLE, model.createTypedLiteral(uid));
		model.add(res, DC_DESCRIPTION, model.createTypedLiteral("description of " + uid));
		
		for(int i = 0; i < 97; ++i) {
			Property prop = ResourceFactory.createProperty(EXP_NS, "prop" + i);
			model.add(res, prop, model.createTypedLiteral("Property value " + i));
		}
		
		model.setNsPrefix(TRS_PREFIX, TRS_NS);
		Resource acpRes = model.createResource(ACO_URL_BASE);
		model.add(res, OSLC_ACC_AC, acpRes);

		// insert it
		ds.setNamedModel(res.getURI(), model);
		
		
		return requestUri;
	}

	@Test
	public void test100Models() throws DatasetProviderException {
		
		long start = System.currentTimeMillis();
		
		for(int i = 0; i < 100; ++i) {
			addModelFromTestTrsProviderToTdb(tdbProvider);
		}
		
		long stop = System.currentTimeMillis();
		
		// The 100 models add 10,000 statements in total; the timing covers only the inserts, not
		// the dataset creation in setup.
		System.out.println("Test time: " + TimeDiff.computeDiff(start, stop));
	}
	
	
}
