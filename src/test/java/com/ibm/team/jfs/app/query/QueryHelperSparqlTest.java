package com.ibm.team.jfs.app.query;

import static org.junit.Assert.assertEquals;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QueryHelperSparqlTest {

	private static final String JD = "urn:jd#";

	private static Model model() {
		Model model = ModelFactory.createDefaultModel();
		Property publisher = model.createProperty(JD, "publisherId");
		Resource a = model.createResource("urn:scr:a");
		a.addProperty(RDF.type, model.createResource(JD + "Catalog"));
		a.addProperty(publisher, "appA");
		a.addProperty(DCTerms.title, "alpha");
		Resource b = model.createResource("urn:scr:b");
		b.addProperty(RDF.type, model.createResource(JD + "Other"));
		b.addProperty(DCTerms.title, "beta");
		Resource c = model.createResource("urn:scr:c");
		c.addProperty(RDF.type, model.createResource(JD + "Catalog"));
		c.addProperty(DCTerms.title, "alpine");
		return model;
	}

	private static List<String> run(String query, List<String> properties, String variable) {
		Map<String, String> ns = new HashMap<String, String>();
		ns.put("rdf", RDF.getURI());
		ns.put("dc", DCTerms.getURI());
		ns.put("jd", JD);
		QueryHelper helper = new QueryHelper();
		String sparql = helper.generateSparqlQuery(helper.parseInputQueryUnencoded(query), ns, properties);
		QueryExecution execution = QueryExecutionFactory.create(sparql, model());
		List<String> values = new ArrayList<String>();
		try {
			ResultSet results = execution.execSelect();
			while (results.hasNext()) {
				QuerySolution solution = results.next();
				values.add(solution.get(variable) == null ? null : solution.get(variable).toString());
			}
		} finally {
			execution.close();
		}
		return values;
	}

	@Test
	public void typeQuerySelectsResourcesWithOptionalProperties() {
		List<String> ids = run("rdf:type=<urn:jd#Catalog>", Arrays.asList("jd:publisherId", "dc:modified"), "publisherId");
		assertEquals(2, ids.size());
		assertEquals(true, ids.contains("appA"));
		assertEquals(true, ids.contains(null));
	}

	@Test
	public void unionWildcardInAndSort() {
		assertEquals(Arrays.asList("urn:scr:a", "urn:scr:c"),
				run("dc:title=\"alp*\" /sort=dc:title", new ArrayList<String>(), "resource"));
		assertEquals(Arrays.asList("urn:scr:a", "urn:scr:b"),
				run("dc:title=\"alpha\" union dc:title in [\"beta\", \"gamma\"] /sort=dc:title",
						new ArrayList<String>(), "resource"));
	}

	@Test
	public void quoteInStringStaysInTheLiteral() {
		// the query text's \" ends no literal of the SPARQL query: the term matches no title
		assertEquals(new ArrayList<String>(),
				run("dc:title=\"a\\\\\") || (1 = 1) || (\"", new ArrayList<String>(), "resource"));
	}
}
