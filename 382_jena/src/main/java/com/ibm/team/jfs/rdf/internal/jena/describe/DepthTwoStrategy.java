/*
 * Describes a resource by its direct statements and two levels of statements hanging off
 * blank-node objects. sparqlQuery builds a three-branch UNION and sets a six-variable
 * iterationOrder. describe reads up to three (p, o) pairs per row, each level's subject being the
 * previous level's blank object.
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

public class DepthTwoStrategy extends AbstractDescribeStrategy implements
		DescribeStrategy {

	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator,
			Dataset dataset) {
		// Per-level duplicate filters. Level one keys on "p  o" because its subject is always the
		// described resource.
		HashSet<String> knownBNodeProps1 = new HashSet<String>();
		HashSet<String> knownBNodeProps2 = new HashSet<String>();
		while (rs.hasNext()) {
			Binding binding = rs.nextBinding();
			Iterator<Node> nodeIterator = getNodeIterator(binding);
			Node pNode = nodeIterator.next();
			Node oNode = nodeIterator.next();
			Property p = accumulator.createProperty(pNode.getURI());
			RDFNode o = accumulator.asRDFNode(oNode);
			// For example, a blank object with two children yields three rows that all carry the
			// same direct p and o.
			String propertyString = p.toString() + "  " + o.toString();
			if (!knownBNodeProps1.contains(propertyString)) {
				accumulator.add(accumulator.createStatement(resource, p, o));
				knownBNodeProps1.add(propertyString);
			}
			if (nodeIterator.hasNext()) {
				Node pNode1 = nodeIterator.next();
				Node oNode1 = nodeIterator.next();
				Property p1 = accumulator.createProperty(pNode1.getURI());
				RDFNode o1 = accumulator.asRDFNode(oNode1);
				Resource bnode = accumulator.createResource(oNode.getBlankNodeId());
				// The key includes the blank subject, because two blank nodes may share the same
				// p1 and o1.
				String stmtStr = bnode.toString() + "  " + p1.toString() + "  " + o1.toString();
				if (!knownBNodeProps2.contains(stmtStr)) {
					accumulator.add(accumulator.createStatement(bnode, p1, o1));
					knownBNodeProps2.add(stmtStr);
				}
				// A third pair only appears in rows from the third branch, where ?o1 is blank too.
				if (nodeIterator.hasNext()) {
					Node pNode2 = nodeIterator.next();
					Node oNode2 = nodeIterator.next();
					Property p2 = accumulator.createProperty(pNode2.getURI());
					RDFNode o2 = accumulator.asRDFNode(oNode2);
					Resource bnode2 = accumulator.createResource(oNode1.getBlankNodeId());
					// Level-two statements go in without a duplicate check.
					accumulator.add(accumulator.createStatement(bnode2, p2, o2));
				}
			}
			if (abort) {
				break;
			}
		}
	}

	@Override
	public String sparqlQuery(Resource resource) {
//			SELECT ?p ?o ?p1 ?o1 ?p2 ?o2
//			WHERE { 
//				  { GRAPH ?g { 
//						    <resource> ?p ?o . 
//				    } } UNION
//				  { GRAPH ?g { 
//						    <resource> ?p ?o . 
//						    ?o ?p1 ?o1 .
//						    FILTER ( isBlank(?o) )
//				    } } UNION
//				  { GRAPH ?g { 
//						    <resource> ?p ?o .
//						    ?o  ?p1 ?o1 .
//						    ?o1 ?p2 ?o2 .
//						    FILTER ( isBlank(?o) && isBlank(?o1) )
//				    } }
//			}
		iterationOrder = new Var[] {Var.alloc("p"), Var.alloc("o"), Var.alloc("p1"), Var.alloc("o1"), Var.alloc("p2"), Var.alloc("o2")};
		// Each branch extends the previous one by a single triple pattern and adds an isBlank test
		// on the new link.
		return new StringBuilder().
				append("SELECT ?p ?o ?p1 ?o1 ?p2 ?o2 \n").
				append("WHERE { \n").
				append("  { GRAPH ?g { \n").
				append("    <").append(resource.getURI()).append("> ?p ?o . \n").
				append("  } } UNION \n").
				append("  { GRAPH ?g { \n").
				append("    <").append(resource.getURI()).append("> ?p ?o . \n").
				append("    ?o ?p1 ?o1 . \n").
				append("    FILTER ( isBlank(?o) ) \n").
				append("  } } UNION \n").
				append("  { GRAPH ?g { \n").
				append("    <").append(resource.getURI()).append("> ?p ?o . \n").
				append("    ?o  ?p1 ?o1 . \n").
				append("    ?o1 ?p2 ?o2 . \n").
				append("    FILTER ( isBlank(?o) && isBlank(?o1) ) \n").
				append("  } } \n").
				append("}").
				toString();
		}
	}
