/*
 * ARQ describe handler that hands each resource to a DescribeStrategy. start takes the
 * accumulator, provider, query context and strategy from the context. describe then has the
 * strategy build its SELECT query, runs it through the provider, and lets the strategy turn the
 * rows into statements in the accumulator.
 */
package com.ibm.team.jfs.rdf.internal.jena.describe;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandler;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.sparql.util.Symbol;
import com.ibm.team.jfs.rdf.internal.jena.JenaRdfService;
import com.ibm.team.jfs.rdf.internal.jena.provider.DescribeStrategy;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProvider;
import com.ibm.team.jfs.rdf.internal.jena.provider.QueryContext;

public class ReducedDescribeHandler implements DescribeHandler {
	

	private DescribeStrategy describeStrategy;
	private Model accumulator;
	private IJenaProvider provider;
	private QueryContext queryContext;
	
	/**
	 * Context keys. start reads PROVIDER, QUERY_CONTEXT and DESCRIBE_STRATEGY; QUERY_AST is not
	 * read in this class.
	 */
	final public static Symbol QUERY_AST = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.ast");
	final public static Symbol PROVIDER = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.provider");
	final public static Symbol QUERY_CONTEXT = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.queryContext");
	final public static Symbol DESCRIBE_STRATEGY = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.describeStrategy");

	@Override
	public void describe(Resource resource) {
		// Building the query also sets the strategy's iterationOrder, so it has to happen before
		// describe is called below.
		String sparql = describeStrategy.sparqlQuery(resource);
		Query query = JenaRdfService.getJenaProviderFactory().createQuery(sparql, Syntax.syntaxSPARQL_11);
		QueryExecution qe = provider.createQueryExecution(query, queryContext);
		try {
			// Registered before execSelect, so an abort that arrives while the query runs can
			// cancel it.
			describeStrategy.setExecutionQuery(qe);
			ResultSet rs = qe.execSelect();
			describeStrategy.describe(resource, rs, accumulator, queryContext.getDataset());
		} finally {
			// Runs even when describe throws or was aborted.
			qe.close();
		}
	}

	@Override
	public void finish() {
	}

	@Override
	public void start(Model accumulateResultModel, Context someContext) {
		// start must run before describe; otherwise these fields are null.
		this.accumulator = accumulateResultModel;
		this.provider = (IJenaProvider) someContext.get(PROVIDER);
		this.queryContext = (QueryContext) someContext.get(QUERY_CONTEXT);
		this.describeStrategy = (DescribeStrategy) someContext.get(DESCRIBE_STRATEGY);
	}
}
