/*
 * Checks QueryProxy.supportsOrdering against different descriptor states. Saved, search, template
 * and similarity queries must report true. Edited and new queries, a query with only an empty item
 * id, and a proxy whose URL is the new-query action must report false. QueryProxyTestClass lets a
 * test overwrite the proxy's _queryUrl, and TestQueryDescriptor sets the descriptor's flags and
 * returns a fixed item id.
 */
package com.ibm.team.workitem.web.tests.cache.internal;

import com.ibm.jdojo.junit.JDojoTestCase;
import com.ibm.team.workitem.web.cache.internal.QueryProxy;
import com.ibm.team.workitem.web.client.internal.query.QueryDescriptor;

public class QueryProxyTest extends JDojoTestCase {

	/**
	 * URL written into the proxy to test the new-query action case.
	 */
	private static final String NEW_QUERY_ACTION = "action=com.ibm.team.workitem.newQuery";
	
	public void testSupportsOrderingForSavedQueryReturnsTrue() {
		// An empty item id alone gives false (see the empty item id test), so here the saved flag
		// is what must turn the result to true.
		QueryDescriptor descriptor = aQuery().setItemIdVal("").setIsSaved(true);
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertTrue(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForSearchQueryReturnsTrue() {
		QueryDescriptor descriptor = aQuery().setItemIdVal("").setIsSearchQuery(true);
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertTrue(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForTemplateQueryReturnsTrue() {
		QueryDescriptor descriptor = aQuery().setItemIdVal("").setIsTemplateQuery(true);
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertTrue(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForSimilarityQueryReturnsTrue() {
		QueryDescriptor descriptor = aQuery().setItemIdVal("").setIsSimilarityQuery(true);
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertTrue(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForEditedQueryReturnsFalse() {
		QueryDescriptor descriptor = aQuery().setItemIdVal("").setIsBeingEdited(true);
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertFalse(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForNewQueryReturnsFalse() {
		// No item id is set here, so getItemId returns null.
		QueryDescriptor descriptor = aQuery().setIsNew(true);
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertFalse(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForQueryWithEmptyItemIdReturnsFalse() {
		QueryDescriptor descriptor = aQuery().setItemIdVal("");
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(descriptor));
		
		assertFalse(testObject.supportsOrdering());
	}
	
	public void testSupportsOrderingForQueryWithNewQueryActionReturnsFalse() {
		QueryProxyTestClass testObject = new QueryProxyTestClass(aParms(aQuery()));
		// Written after construction, replacing any value the constructor stored in _queryUrl.
		testObject.setQueryUrl(NEW_QUERY_ACTION);
		
		assertFalse(testObject.supportsOrdering());
	}
	
	/**
	 * A fresh descriptor per call keeps flags from carrying over between tests.
	 */
	private TestQueryDescriptor aQuery() {
		return new TestQueryDescriptor();
	}
	
	/**
	 * Only the query field is set; every other parameter keeps its default.
	 */
	private QueryProxy.QueryProxyParams aParms(QueryDescriptor descriptor) {
		QueryProxy.QueryProxyParams parms = new QueryProxy.QueryProxyParams();
		parms.query = descriptor;
		return parms;
	}
	
	/**
	 * Subclassed only to write the protected _queryUrl field.
	 */
	private static class QueryProxyTestClass extends QueryProxy {

		public QueryProxyTestClass(QueryProxyParams params) {
			super(params);
		}
		
		public QueryProxyTestClass setQueryUrl(String url) {
			_queryUrl = url;
			return this;
		}
	}
	
	/**
	 * Writes the inherited flag fields directly, except for the new flag, which goes through
	 * setNew.
	 */
	private static class TestQueryDescriptor extends QueryDescriptor {
		private String fItemId;
		
		public TestQueryDescriptor setIsSearchQuery(boolean value) {
			_isSearchQuery = value;
			return this;
		}
		
		public TestQueryDescriptor setIsTemplateQuery(boolean value) {
			_isTemplateQuery = value;
			return this;
		}
		
		public TestQueryDescriptor setIsSimilarityQuery(boolean value) {
			_isSimilarityQuery = value;
			return this;
		}
		
		public TestQueryDescriptor setIsSaved(boolean value) {
			_isSaved = value;
			return this;
		}
		
		public TestQueryDescriptor setIsNew(boolean value) {
			setNew(value);
			return this;
		}
		
		public TestQueryDescriptor setIsBeingEdited(boolean value) {
			_isBeingEdited = value;
			return this;
		}
		
		public TestQueryDescriptor setItemIdVal(String id) {
			this.fItemId = id;
			return this;
		}
		
		@Override
		public String getItemId() {
			return fItemId;
		}
	}
}
