/*
 * Builds contributor queries on ContributorQueryModel.ROOT, one per method, to show different
 * filter forms: a string argument, a literal, a comparison of two fields, and a null-or-length
 * test. Each method creates an IItemQuery for the model through IItemQuery.FACTORY and applies one
 * filter; nothing is run or asserted, and the class extends no test base.
 */
package com.ibm.team.repository.client.tests.api;

import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;

public class QuerySnippetTests
{
	public void testFindContributorByEmailParm() throws Exception
	{
		BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// The email is compared with an argument slot from newStringArg() rather than a fixed
		// value, unlike the literal form below.
		query.filter(model.emailAddress()._eq(query.newStringArg()));
	}
	
	public void testFindContributorByEmailLiteral() throws Exception
	{
		BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(model.emailAddress()._eq("contributor@mail.example"));
	}
	
	public void testFindContributorsWhereEmailIsUserId()
	{
		BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// Compares two fields of the same contributor with each other instead of against a value.
		query.filter(model.emailAddress()._eq(model.userId()));
	}
	
	public void testFindContributorWithNoEmailAddress()
	{		
		BaseContributorQueryModel.ContributorQueryModel model = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		// The two conditions are joined with _or, so a contributor matching either one passes the
		// filter.
		query.filter(model.emailAddress()._isNull()._or(model.emailAddress()._length()._eq(1)));
	}
}
