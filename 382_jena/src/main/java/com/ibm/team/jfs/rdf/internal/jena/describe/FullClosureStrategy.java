/*
 * Finds every named graph that has a statement with the resource as subject, then copies the
 * resource's closure from each such graph into the accumulator. sparqlQuery returns graph names
 * only; describe opens each named model and scans its subjects for the resource's URI before
 * calling closure.
 */
package com.ibm.team.jfs.rdf.internal.jena.describe;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.util.Closure;
import com.ibm.team.jfs.rdf.internal.jena.provider.DescribeStrategy;

public class FullClosureStrategy extends AbstractDescribeStrategy implements
		DescribeStrategy {

	/**
	 * Rebinds the resource to model m so the closure walks m's statements: a URI resource is
	 * rebuilt by URI, a blank node by its id, and anything else is returned unchanged.
	 */
	private Resource copy(Resource original, Model model) {
		if (original.isURIResource()) {
			return model.createResource(original.getURI());
		}
		if (original.isAnon()) {
			return model.createResource(original.getId());
		}
		return original;
	}

	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator,
			Dataset dataset) {
		while (rs.hasNext()) {
			Binding binding = rs.nextBinding();
			// The query selects only ?graph, so the first variable of each row is the graph.
			Node graphNode = binding.get(binding.vars().next());
			String graphID = graphNode.getURI();
			Model m = dataset.getNamedModel(graphID);
			// A graph name that yields no model is skipped.
			if (m != null) {
				process(accumulator, m, resource);
			}
			if (abort) {
				break;
			}
		}
	}

	private void process(Model accumulator, Model m, Resource targetResource) {
		ResIterator subjectsIterator = m.listSubjects();
		while (subjectsIterator.hasNext()) {
			Resource r = subjectsIterator.next();
			// Only a URI subject equal to the target triggers the closure; blank subjects are
			// never compared.
			if (r.isURIResource() && r.getURI().equals(targetResource.getURI())) {
				Resource copy = copy(targetResource, m);
				closure(copy, accumulator);
			}
			if (abort) {
				break;
			}
		}
	}
	
	
	/** Adds the closure of the given resource to the accumulator.
	 * 
	 * @param copy the resource within its source model
	 * @param accumulator the model receiving the statements
	 */
	protected void closure(Resource copy, Model accumulator) {
		Closure.closure(copy, false, accumulator);
	}

	@Override
	public String sparqlQuery(Resource resource) {
		// Gives one row per matching statement, so a graph holding three statements about the
		// resource is returned, and processed, three times.
		return new StringBuilder().
				append("SELECT ?graph WHERE { GRAPH ?graph { <").
				append(resource.getURI()).
				append("> ?pred ?object } }").
				toString();
	}
}
