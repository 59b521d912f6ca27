/*
 * Describes a resource by its direct statements plus one level of statements whose subject is a
 * blank-node object. sparqlQuery must run first: it builds a two-branch UNION over all named
 * graphs and sets iterationOrder. describe then reads a (p, o) pair and an optional (p1, o1) pair
 * from each row into the accumulator.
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

import java.util.HashSet;
import java.util.Iterator;

public class DepthOneStrategy extends AbstractDescribeStrategy implements
		DescribeStrategy {

	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator,
			Dataset dataset) {
		// Keys are "p  o" strings. The same direct statement comes back once from the first branch
		// and once more for each child of a blank object, so this set adds it only once.
		HashSet<String> processedBNodeStatements = new HashSet<String>();
		while (rs.hasNext()) {
			Binding binding = rs.nextBinding();
			Iterator<Node> nodeIterator = getNodeIterator(binding);
			Node pNode = nodeIterator.next();
			Node oNode = nodeIterator.next();
			Property p = accumulator.createProperty(pNode.getURI());
			RDFNode o = accumulator.asRDFNode(oNode);
			String propertyString = p.toString() + "  " + o.toString();
			if (!processedBNodeStatements.contains(propertyString)) {
				accumulator.add(accumulator.createStatement(resource, p, o));
				processedBNodeStatements.add(propertyString);
			}
			// A second pair exists only in rows from the second branch, whose filter makes ?o
			// blank, so getBlankNodeId below is valid.
			if (nodeIterator.hasNext()) {
				Node pNode1 = nodeIterator.next();
				Node oNode1 = nodeIterator.next();
				Property p1 = accumulator.createProperty(pNode1.getURI());
				RDFNode o1 = accumulator.asRDFNode(oNode1);
				Resource bnode = accumulator.createResource(oNode.getBlankNodeId());
				accumulator.add(accumulator.createStatement(bnode, p1, o1));
			}
			// Abort is checked once per row; statements already added stay in the accumulator.
			if (abort) {
				break;
			}
		}
	}

	@Override
	public String sparqlQuery(Resource resource) {
//			{GRAPH ?g {
//						<r1> ?p ?o . 
//					}} UNION 
//					{GRAPH ?g {
//						<r1> ?p ?o .
//						?o ?p1 ?o1 .
//						FILTER ( isBlank(?o) )
//					}}
		iterationOrder = new Var[] {Var.alloc("p"), Var.alloc("o"), Var.alloc("p1"), Var.alloc("o1")};
		// The first branch gives direct statements; the second repeats them joined with each
		// statement of a blank object.
		return new StringBuilder(). 
				append("SELECT ?p ?o ?p1 ?o1 \n").
				append("WHERE { \n").
				append("  {GRAPH ?g { \n").
				append("    <").append(resource.getURI()).append("> ?p ?o . \n").
				append("  }} UNION \n").
				append("  {GRAPH ?g { \n").
				append("    <").append(resource.getURI()).append("> ?p ?o . \n").
				append("    ?o ?p1 ?o1 . \n").
				append("    FILTER ( isBlank(?o) ) \n").
				append("  }} \n").
				append("}").
				toString();
		}
	}
