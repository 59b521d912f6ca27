/*
 * Answers SPARQL DESCRIBE for one resource at a time. It builds a SPARQL 1.1 SELECT from the
 * configured describe strategy, limits it to the configured graph URIs, runs it through the
 * provider and lets the strategy write the result into the accumulator model. start must run
 * before describe, because describe dereferences every field that start reads from the ARQ
 * context.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.describe;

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
import com.ibm.team.jfs.rdf.internal.jena.provider.IQueryContext;

import java.util.List;

public class TdbDescribeHandler implements DescribeHandler
{

	private DescribeStrategy describeStrategy;
	private Model accumulator;
	private IJenaProvider provider;
	private IQueryContext queryContext;
	private List<String> namedGraphURIs;
	private List<String> graphURIs;

	/**
	 * Keys under which the caller must place the provider, query context, strategy and graph URI
	 * lists in the Context before start reads and casts them.
	 */
	public static final Symbol QUERY_AST = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.ast");
	public static final Symbol PROVIDER = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.provider");
	public static final Symbol QUERY_CONTEXT = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.queryContext");
	public static final Symbol DESCRIBE_STRATEGY = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.describeStrategy");
	public static final Symbol NAMED_GRAPH_URIS = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.namedGraphUris");
	public static final Symbol GRAPH_URIS = ARQConstants.allocSymbol("com.ibm.team.jfs.rdf.internal.graphUris");

	@Override
	public void describe(Resource resource)
	{
		String sparql = describeStrategy.sparqlQuery(resource);
		Query query = JenaRdfService.getJenaProviderFactory().createQuery(sparql, Syntax.syntaxSPARQL_11);
		// If start found no list under NAMED_GRAPH_URIS or GRAPH_URIS, the field is null and this
		// loop throws NullPointerException.
		for (String namedGraphUri : namedGraphURIs)
		{
			query.addNamedGraphURI(namedGraphUri);
		}
		for (String graphUri : graphURIs)
		{
			query.addGraphURI(graphUri);
		}
		QueryExecution qe = provider.createQueryExecution(query, sparql, queryContext);
		try
		{
			// Handing the execution to the strategy before execSelect lets an abort call, whether
			// earlier or concurrent, cancel this query.
			describeStrategy.setExecutionQuery(qe);
			ResultSet rs = qe.execSelect();
			describeStrategy.describe(resource, rs, accumulator, queryContext.getDataset());
		}
		finally
		{
			// Runs even when the strategy throws, so each execution created above is closed.
			qe.close();
		}
	}

	/**
	 * Nothing to release; the fields stay set until the next start overwrites them.
	 */
	@Override
	public void finish()
	{
	}

	/**
	 * The graph URI lists come out of the Context untyped, so this cast is unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void start(Model accumulateResultModel, Context someContext)
	{
		accumulator = accumulateResultModel;
		provider = (IJenaProvider) someContext.get(PROVIDER);
		queryContext = (IQueryContext) someContext.get(QUERY_CONTEXT);
		describeStrategy = (DescribeStrategy) someContext.get(DESCRIBE_STRATEGY);
		namedGraphURIs = (List<String>) someContext.get(NAMED_GRAPH_URIS);
		graphURIs = (List<String>) someContext.get(GRAPH_URIS);
	}

}
