/*
 * Builds a describe query for a user from a query string and a prefix mapping, then checks that
 * its SPARQL holds a UNION with both title terms and the user's URI in angle brackets, and that a
 * term using an unsupported operator is refused as invalid syntax.
 */
package com.ibm.team.lpa.app.sparql;

import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.query.Query;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;

import org.junit.Test;

public class QueryHelperTest {

	private static final String USER = "https://jts.example.com/users/bob";

	@Test
	public void describeQueryJoinsUnionTermsAndReadAccess() throws Exception {
		Query query = QueryHelper.createDescribeQuery(USER,
				"dc:title=\"Alpha\" union dc:title=\"Beta\" /sort=-dc:title /limit=5 /offset=10",
				"dc=http://purl.org/dc/terms/");
		String sparql = query.serialize();
		assertTrue(sparql, sparql.contains("UNION"));
		assertTrue(sparql, sparql.contains("\"Alpha\"") && sparql.contains("\"Beta\""));
		assertTrue(sparql, sparql.contains("<" + USER + ">"));
	}

	@Test(expected = InvalidQuerySyntax.class)
	public void describeQueryRejectsABadTerm() throws Exception {
		QueryHelper.createDescribeQuery(USER, "dc:title ~ \"Alpha\"", null);
	}
}
