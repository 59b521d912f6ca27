/*
 * Describes a resource by its direct statements only; blank-node objects are added as values but
 * not expanded. The query has no GRAPH clause, so it matches the dataset's default graph, and rows
 * are added without a duplicate check.
 */
package com.ibm.team.jfs.rdf.internal.jena.describe;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.ibm.team.jfs.rdf.internal.jena.provider.DescribeStrategy;

import java.util.Iterator;

public class NoBlankNodesStrategy extends AbstractDescribeStrategy implements
		DescribeStrategy {

	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator,
			Dataset dataset) {
		while (rs.hasNext()) {
			Binding binding = rs.nextBinding();
			Iterator<Node> nodeIterator = getNodeIterator(binding);
			Node pNode = nodeIterator.next();
			Node oNode = nodeIterator.next();
			Property p = accumulator.createProperty(pNode.getURI());
			RDFNode o = accumulator.asRDFNode(oNode);
			accumulator.add(accumulator.createStatement(resource, p, o));
			if (abort) {
				break;
			}
		}
	}

	@Override
	public String sparqlQuery(Resource resource) {
		// Sets the two-variable order that getNodeIterator walks in describe.
		iterationOrder = new Var[] {Var.alloc("p"), Var.alloc("o")};
		return new StringBuilder(). 
				append("SELECT ?p ?o \n").
				append("WHERE { \n").
				append("  <").append(resource.getURI()).append("> ?p ?o . \n").
				append("}").
				toString();
	}
}
