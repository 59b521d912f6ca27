/*
 * Copies a resource's closure out of every named graph where the resource has properties.
 * sparqlQuery selects one ?graph per matching triple, and describe opens each such graph from the
 * dataset. process then scans that graph's subjects for the target URI and walks the closure from
 * it into the accumulator. The inherited abort flag is checked after each graph row and each
 * subject.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.describe;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.util.Closure;
import com.ibm.team.jfs.rdf.internal.jena.provider.DescribeStrategy;

public class FullClosureTdbStrategy extends AbstractTdbDescribeStrategy implements DescribeStrategy
{

	/**
	 * Returns a resource in the given model with the same URI or blank id; any other kind is
	 * returned unchanged.
	 */
	private Resource copy(Resource original, Model model)
	{
		if (original.isURIResource())
		{
			return model.createResource(original.getURI());
		}
		else if (original.isAnon())
		{
			return model.createResource(original.getId());
		}
		else
		{
			return original;
		}
	}

	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator, Dataset dataset)
	{
		while (rs.hasNext())
		{
			Binding binding = rs.nextBinding();
			// ?graph is the only variable selected, so the first variable of the row is the graph.
			Node graphNode = binding.get(binding.vars().next());
			String graphID = graphNode.getURI();
			Model m = dataset.getNamedModel(graphID);
			// The query has no DISTINCT, so a graph holding three triples about the resource
			// yields three rows and is processed three times.
			if (m != null)
			{
				process(accumulator, m, resource);
			}

			if (abort)
			{
				break;
			}
		}
	}

	private void process(Model accumulator, Model m, Resource targetResource)
	{
		ResIterator subjectsIterator = m.listSubjects();
		while (subjectsIterator.hasNext())
		{
			Resource r = subjectsIterator.next();
			if (r.isURIResource())
			{
				if (r.getURI().equals(targetResource.getURI()))
				{
					// The copy is made in the graph model m, so the closure reads that graph's
					// statements.
					Resource copy = copy(targetResource, m);
					closure(copy, accumulator);
				}
			}

			if (abort)
			{
				break;
			}
		}
	}

	protected void closure(Resource copy, Model accumulator)
	{
		Closure.closure(copy, false, accumulator);
	}

	@Override
	public String sparqlQuery(Resource resource)
	{
		return new StringBuilder("SELECT ?graph WHERE { GRAPH ?graph { <").append(resource.getURI()).append("> ?pred ?object } }").toString();
	}

}
