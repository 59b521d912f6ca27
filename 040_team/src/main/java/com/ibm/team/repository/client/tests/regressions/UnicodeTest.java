/*
 * Checks that contributor names round-trip through save, fetch and name-prefix queries, both for
 * plain ASCII text and for non-ASCII text. Each run saves a fresh contributor with a unique name
 * and reads it back. It then finds the contributor with a LIKE query on the name followed by "%".
 * runTest1 passes the pattern as a bound query argument, while runTest2 writes it into the filter
 * itself.
 */
package com.ibm.team.repository.client.tests.regressions;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

public class UnicodeTest extends AbstractAutoLoginClientTest {
	
	private static final String ASCII_NAME = "Contributor";
	/**
	 * Two non-ASCII characters given as escapes, so the source file's encoding cannot alter them.
	 */
	private static final String UNICODE_NAME = "\u0631\u0642";
	
	public UnicodeTest(String name) {
		super(name);
	}
	
	public void testAscii() throws Exception {
		runTest1("Contributor" + uniqueName());
		runTest2("Contributor" + uniqueName());
	}
	
	public void testUnicode() throws Exception {
		runTest1(UNICODE_NAME + uniqueName());
		runTest2(UNICODE_NAME + uniqueName());

	}
	
	/**
	 * Replaces every '_' in the generated UUID value with 'U'. In a LIKE pattern '_' matches any
	 * single character, so without it the prefix matches only itself.
	 */
	private String uniqueName() {
		return UUID.generate().getUuidValue().replace("_", "U");
	}
	
	/**
	 * The same name goes into name, user id and email address. The item is fetched back from the
	 * repository, so the assertEquals compares the stored text with the original and catches any
	 * character loss. The query then supplies name + "%" through the argument array.
	 */
	private void runTest1(String name) throws TeamRepositoryException {
		IContributor c = (IContributor) IContributor.ITEM_TYPE.createItem();
		c.setName(name);
		c.setUserId(name);
		c.setEmailAddress(name);
		repo.contributorManager().saveContributor(c, null);
		
		c = (IContributor) repo.itemManager().fetchCompleteItem(c.getItemHandle(), 2, null);
		assertEquals(c.getName(), name);
		
		IQueryService queryService = (IQueryService)((IClientLibraryContext) repo).getServiceInterface(IQueryService.class);
		IItemQueryPage page = queryService.queryItems(createContributorByNameQuery(), new Object[] {name + "%"}, 7);
		assertTrue(page.getSize()>0);
	}
	
	/**
	 * The filter holds a string-argument placeholder instead of a value. queryItems fills it from
	 * the Object[] it is given, so exactly one argument must be passed.
	 */
	private static IItemQuery createContributorByNameQuery() {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
		query.filter(contributorQueryModel.name()._like(query.newStringArg()));
		return query;
	}
	
	/**
	 * Same save-and-fetch check as runTest1, but the pattern is built into the query, so the
	 * argument array is empty.
	 */
	private void runTest2(String name) throws TeamRepositoryException {
		IContributor c = (IContributor) IContributor.ITEM_TYPE.createItem();
		c.setName(name);
		c.setUserId(name);
		c.setEmailAddress(name);
		repo.contributorManager().saveContributor(c, null);
		
		c = (IContributor) repo.itemManager().fetchCompleteItem(c.getItemHandle(), 2, null);
		assertEquals(c.getName(), name);
		
		IQueryService queryService = (IQueryService)((IClientLibraryContext) repo).getServiceInterface(IQueryService.class);
		IItemQueryPage page = queryService.queryItems(createContributorByNameQuery(name), new Object[] {}, 7);
		assertTrue(page.getSize()>0);
	}
	
	private static IItemQuery createContributorByNameQuery(String name) {
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(contributorQueryModel);
		// The pattern is fixed inside the query, so this query matches only names with this
		// prefix.
		query.filter(contributorQueryModel.name()._like(name + "%"));
		return query;
	}
	
}
