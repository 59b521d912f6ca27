/*
 * Checks the shared regular expression Constants.FTS_QUERY_PATTERN against hand-built SPARQL
 * full-text queries. Each test joins fragments into a StringBuilder and asserts whether
 * Matcher.matches() accepts the whole text. Because matches() must consume the entire input, every
 * fragment, tab and brace is part of what is tested. Fragments are appended without newlines, so
 * the pattern must cope with tokens that touch, such as a closing brace followed directly by ORDER
 * BY. Accepting tests vary the whitespace, the optional GRAPH block, a VALUES clause, an extra
 * type triple and a language tag, while rejecting tests change only the projection.
 */
package com.ibm.team.jis.lqe.sparql.http;

import com.ibm.team.jis.lqe.util.Constants;

import org.junit.Assert;
import org.junit.Test;

public class TestFTSQueryValidation {

	@Test
	public void specEx1() {
		// The builder itself is passed to matcher(), which takes any CharSequence, so no
		// toString() is needed; the assertion message also appends it so a failure shows the exact
		// text that was tried.
		final StringBuilder query = new StringBuilder();
		// No trailing space follows ?score, so the pattern must allow WHERE after only the tab
		// that starts the next fragment.
		query.append("SELECT ?subject ?predicate ?object ?graph ?score");
		query.append("\tWHERE {");
		// The textMatch triple has the list (?object ?score) as its subject and the search phrase
		// as a quoted literal, with escaped double quotes inside the Java string.
		query.append("\t(?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\tGRAPH ?graph {");
		query.append("\t\t?subject ?predicate ?object .");
		query.append("\t}");
		query.append("}");
		// The previous fragment ends with "}" and this one starts with "ORDER", so the pattern
		// must accept no whitespace at all between the closing brace and ORDER BY.
		query.append("ORDER BY Desc(?score)");
		// matches() is anchored at both ends, unlike find(), so any text the pattern cannot
		// account for makes this fail.
		Assert.assertTrue("Expected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx1_NoGraph() {
		final StringBuilder query = new StringBuilder();
		// The NoGraph form drops ?graph from the projection and has no GRAPH block, so the pattern
		// must accept the body both with and without the named-graph wrapper.
		query.append("SELECT ?subject ?predicate ?object ?score");
		query.append("\tWHERE {");
		query.append("\t\t(?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t?subject ?predicate ?object .");
		query.append("}");
		query.append("ORDER BY Desc(?score)");
		Assert.assertTrue("Expected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx2() {
		final StringBuilder query = new StringBuilder();
		// The trailing space followed by the tabs of the next fragment gives a whitespace run that
		// mixes spaces and tabs.
		query.append("SELECT ?subject ?predicate ?object ?graph ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"ice cream\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t}");
		// Two closing braces at different indents close the GRAPH block and then the WHERE block.
		query.append("\t}");
		query.append("ORDER BY Desc(?score)");
		Assert.assertTrue("Expected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx2_NoGraph() {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT ?subject ?predicate ?object ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t    (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"ice cream\" .");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t}");
		query.append("ORDER BY Desc(?score)");
		Assert.assertTrue("Expected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx3() {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT ?subject ?predicate ?object ?graph ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		// A VALUES clause after ORDER BY lists two predicate IRIs, each in parentheses; the
		// pattern must allow this optional trailing block.
		query.append("\t\tVALUES ?predicate { ");
		query.append("\t\t  ( <http://purl.org/dc/terms/title> ) ");
		query.append("\t\t  ( <http://purl.org/dc/terms/description> )");
		query.append("\t\t}");
		Assert.assertTrue("Expected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx3_NoGraph() {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT ?subject ?predicate ?object ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t    (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		query.append("\t\tVALUES ?predicate { ");
		query.append("\t\t  ( <http://purl.org/dc/terms/title> ) ");
		query.append("\t\t  ( <http://purl.org/dc/terms/description> )");
		query.append("\t\t}");
		Assert.assertTrue("Expected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx4() {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT ?subject ?predicate ?object ?graph ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		// An extra type triple inside the graph has no terminating period before the closing
		// brace.
		query.append("\t\t    ?subject a <http://open-services.net/ns/rm#Requirement>");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		Assert.assertTrue("Expected Match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specEx4_NoGraph() {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT ?subject ?predicate ?object ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t    (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t    ?subject a <http://open-services.net/ns/rm#Requirement>");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		Assert.assertTrue("Expected Match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specInvalidSelect1() {
		final StringBuilder query = new StringBuilder();
		// The projection lacks ?score even though the body and ORDER BY use it. The rest is
		// identical to specEx3, which matches, so this rejection comes from the SELECT list alone.
		query.append("SELECT ?subject ?predicate ?object ?graph ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		query.append("\t\tVALUES ?predicate { ");
		query.append("\t\t  ( <http://purl.org/dc/terms/title> ) ");
		query.append("\t\t  ( <http://purl.org/dc/terms/description> )");
		query.append("\t\t}");
		Assert.assertFalse("Unexpected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specInvalidSelect2() {
		final StringBuilder query = new StringBuilder();
		// Adding ?else after the five expected variables must be rejected, so the projection
		// cannot be extended with further names.
		query.append("SELECT ?subject ?predicate ?object ?graph ?score ?else ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		query.append("\t\tVALUES ?predicate { ");
		query.append("\t\t  ( <http://purl.org/dc/terms/title> ) ");
		query.append("\t\t  ( <http://purl.org/dc/terms/description> )");
		query.append("\t\t}");
		Assert.assertFalse("Unexpected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specInvalidSelect3() {
		final StringBuilder query = new StringBuilder();
		// ?SUBJECT differs from ?subject only in case, and rejection shows the pattern compares
		// these projection names case-sensitively.
		query.append("SELECT ?SUBJECT ?predicate ?object ?graph ?score ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		query.append("\t\tVALUES ?predicate { ");
		query.append("\t\t  ( <http://purl.org/dc/terms/title> ) ");
		query.append("\t\t  ( <http://purl.org/dc/terms/description> )");
		query.append("\t\t}");
		Assert.assertFalse("Unexpected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void specInvalidSelect4() {
		final StringBuilder query = new StringBuilder();
		// A wildcard projection is rejected even though it would select the same variables, so
		// explicit names are required.
		query.append("SELECT * ");
		query.append("\t\tWHERE {");
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\" .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		query.append("\t\tVALUES ?predicate { ");
		query.append("\t\t  ( <http://purl.org/dc/terms/title> ) ");
		query.append("\t\t  ( <http://purl.org/dc/terms/description> )");
		query.append("\t\t}");
		Assert.assertFalse("Unexpected match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
	
	@Test
	public void testLangTag() {
		final StringBuilder query = new StringBuilder();
		query.append("SELECT ?subject ?predicate ?object ?graph ?score ");
		query.append("\t\tWHERE {");
		// A language tag directly after the closing quote of the search literal must still be
		// accepted.
		query.append("\t\t  (?object ?score) <http://galbenia.net/ns/fts#textMatch> \"wrong color\"@en .");
		query.append("\t\t  GRAPH ?graph {");
		query.append("\t\t    ?subject ?predicate ?object .");
		query.append("\t\t    ?subject a <http://open-services.net/ns/rm#Requirement>");
		query.append("\t\t  }");
		query.append("\t\t}");
		query.append("\t\tORDER BY Desc(?score)");
		Assert.assertTrue("Expected Match for query:" + query, Constants.FTS_QUERY_PATTERN.matcher(query).matches());
	}
}
