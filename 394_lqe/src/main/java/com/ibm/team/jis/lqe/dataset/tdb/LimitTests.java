/*
 * Checks that a very long string literal survives a round trip through a TDB dataset. setup and
 * tearDown give each test a new dataset. testSizeOfLiteral stores a model whose description has
 * the requested length, reads it back by graph name and compares the lengths.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.IDatasetProvider;
import com.ibm.team.jis.lqe.espresso.writer.WriterUtils;

import java.util.UUID;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LimitTests {

	private IDatasetProvider tdbProvider;
	private static final String DC_NS = "http://purl.org/dc/terms/";
	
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
	
	private static String addModel(IDatasetProvider ds, int nChars) throws DatasetProviderException{
		System.out.println(nChars);
		// Java chars take two bytes, so the printed size is for twice nChars; 143165576 chars
		// gives 286331152 bytes, which prints as 273 MB.
		System.out.println(FileUtils.byteCountToDisplaySize(nChars * 2));
		final String uid = UUID.randomUUID().toString();
		final String uri = "http://example.com/" + uid;

		Model model = ModelFactory.createDefaultModel();
		final Resource resource = model.createResource(uri);

		final Property DC_TITLE = ResourceFactory.createProperty(DC_NS, "title");
		final Property DC_DESCRIPTION = ResourceFactory.createProperty(DC_NS, "description");
		
		model.setNsPrefix("dc_terms", DC_NS);
		model.add(resource, DC_TITLE, model.createTypedLiteral("Resource with uid: " + uid));
		// Builds a description of exactly nChars X characters.
		final String desc = StringUtils.repeat("X", nChars);
		model.add(resource, DC_DESCRIPTION, model.createTypedLiteral(desc));
		
		ds.setNamedModel(resource.getURI(), model);
		return uri;
	}
	
	private void testSizeOfLiteral(int size) throws DatasetProviderException{
		
		String uri = addModel(tdbProvider,size);
		Assert.assertTrue(tdbProvider.containsNamedModel(uri));
		Model model = tdbProvider.getNamedModel(uri);
		Assert.assertNotNull(model);
		
		final Property DC_DESCRIPTION = ResourceFactory.createProperty(DC_NS, "description");
		
		Statement stat = model.getProperty(model.getResource(uri), DC_DESCRIPTION);
		final String literal = stat.getString();
		// Comparing only the length is enough because every character is X.
		Assert.assertEquals(size, literal.length());
	}
	
	public void testMaxSizeWith2GHeap() throws DatasetProviderException{
		final int charsLength =  184556970;
		testSizeOfLiteral(charsLength);
	}
	
	@Test
	public void testLongLiteral() throws DatasetProviderException {
		final int charsLength = 143165576;
		testSizeOfLiteral(charsLength);
	}
	
	
}
