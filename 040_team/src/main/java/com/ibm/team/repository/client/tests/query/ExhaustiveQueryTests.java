/*
 * Builds a JUnit suite with one instance per query model, eight in all. Each instance pairs a
 * model root with its model class. Its single test steps through the predicates that
 * QueryPredicateOptions generates for that model and runs each one as a separate query against the
 * query service. The first query that fails to run stops the test, and the error reports the
 * failing query's text.
 */
package com.ibm.team.repository.client.tests.query;

import com.ibm.team.repository.client.tests.AbstractQueryTest;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorDetailsQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseServerVersionRecordQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.internal.tests.primitiveattributes.query.BasePrimitiveItemQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseLogEventQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseLogExContributionQueryModel;
import com.ibm.team.repository.internal.tests.query.BaseTeamQueryModel;
import com.ibm.team.repository.internal.tests.refpatterns.query.BaseRefItemQueryModel;

import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ExhaustiveQueryTests extends AbstractQueryTest 
{
    private IItemQueryModel model;
    /**
     * The model class travels with its root so that predicate generation can inspect the model's
     * type.
     */
    private Class<? extends IItemQueryModel> modelClass;
	
	public static Test suite() 
	{
		TestSuite suite = new TestSuite(ExhaustiveQueryTests.class.getCanonicalName());
		suite.addTest(new ExhaustiveQueryTests(BaseRefItemQueryModel.RefItemQueryModel.ROOT, BaseRefItemQueryModel.RefItemQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BaseTeamQueryModel.TeamQueryModel.ROOT, BaseTeamQueryModel.TeamQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BaseContributorQueryModel.ContributorQueryModel.ROOT, BaseContributorQueryModel.ContributorQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BasePrimitiveItemQueryModel.PrimitiveItemQueryModel.ROOT, BasePrimitiveItemQueryModel.PrimitiveItemQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BaseLogEventQueryModel.LogEventQueryModel.ROOT, BaseLogEventQueryModel.LogEventQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BaseLogExContributionQueryModel.LogExContributionQueryModel.ROOT, BaseLogExContributionQueryModel.LogExContributionQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BaseContributorDetailsQueryModel.ContributorDetailsQueryModel.ROOT, BaseContributorDetailsQueryModel.ContributorDetailsQueryModel.class));
		suite.addTest(new ExhaustiveQueryTests(BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.ROOT, BaseServerVersionRecordQueryModel.ServerVersionRecordQueryModel.class));
		return suite;
	}

	private ExhaustiveQueryTests(IItemQueryModel model, Class<? extends IItemQueryModel> modelClass) 
	{
		// The per-model name tells instances apart in suite listings, but it matches no method
		// until setUp renames it.
		super("testQuery" + modelClass.getName());
		this.model = model;
		this.modelClass = modelClass;
	}
	
	@Override
	public void setUp() throws Exception 
	{
		super.setUp();
		// JUnit 3 finds the test method by reflection on getName() after setUp returns, so the
		// name must be reset to the real method name here.
		setName("testQuery");
	}
	
	
	public void testQuery() throws TeamRepositoryException
	{
	    IQueryService queryService = getQueryService();
        QueryPredicateOptions options = new QueryPredicateOptions(model, modelClass, 2);
        QueryBuilder builder = new QueryBuilder();
        Iterator<IPredicate> iter = options.getIterator(builder);
        while (iter.hasNext())
        {
            // A new query is created for each predicate so filters never pile up. The builder
            // keeps the latest query, which is why its toString describes the one that failed.
            IItemQuery query = builder.setQuery(IItemQuery.FACTORY.newInstance(model));
            query.filter(iter.next());
            try 
            {
                builder.executeQuery(queryService, 10);
            }
            catch (Exception e)
            {
                // Any exception is wrapped with the builder's text and ends the loop at the first
                // failing predicate.
                throw new TeamRepositoryException(String.format("Failed to execute query\n%s", builder.toString()), e);
            }
        }
	}


}
