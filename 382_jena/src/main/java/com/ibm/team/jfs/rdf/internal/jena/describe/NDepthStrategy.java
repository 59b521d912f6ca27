/*
 * Generalises the depth strategies to a configurable number of blank-node levels. sparqlQuery
 * builds a UNION of depth+1 branches and fills iterationOrder with 2*(depth+1) variables. describe
 * then treats each row as a chain of (p, o) pairs: the first pair hangs off the resource, and each
 * later pair hangs off the previous pair's blank object.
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

public class NDepthStrategy extends AbstractDescribeStrategy implements
		DescribeStrategy {

	/**
	 * Number of blank-node levels followed beyond the direct statements.
	 */
	private final int depth;
	
	public NDepthStrategy(int depth) {
		this.depth = depth;
	}

	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator,
			Dataset dataset) {
		// One duplicate set per level, each created on first use. The last level (index depth) has
		// no set, so its statements are added unchecked. With depth 0 the array is empty and
		// nothing is deduplicated.
		@SuppressWarnings("unchecked")
		HashSet<String>[] knownStatements = new HashSet[depth];
		while (rs.hasNext()) {
			Binding binding = rs.nextBinding();
			Iterator<Node> nodeIterator = getNodeIterator(binding);
			int currentDepth = 0;
			Node nextONode = null;
			// The subject starts as the described resource and moves down the chain one pair at a
			// time.
			Resource nextResource = resource;
			while (nodeIterator.hasNext()) {
				HashSet<String> known = null;
				if (currentDepth < depth) {
					known = knownStatements[currentDepth];
					if (known == null) {
						known = new HashSet<String>();
						knownStatements[currentDepth] = known;
					}
				}
				nextONode = describeN(known, nodeIterator, nextResource, accumulator);
				// Another pair follows only when the filter made this object blank, so
				// getBlankNodeId is valid here.
				if (nodeIterator.hasNext()) {
					nextResource = accumulator.createResource(nextONode.getBlankNodeId());
				}
				currentDepth++;
				if (abort) {
					// Returns at once, skipping the rest of this row and all remaining rows.
					return;
				}
			}
			if (abort) {
				break;
			}
		}
	}

	/**
	 * Reads one (p, o) pair and adds parent p o unless its key is already in the level's set; a
	 * null set means no check. Returns the object so the caller can descend into it.
	 */
	private Node describeN(HashSet<String> knownStatements, Iterator<Node> nodeIterator,
			Resource parent, Model accumulator) {
		Node pNode = nodeIterator.next();
		Node oNode = nodeIterator.next();
		Property p = accumulator.createProperty(pNode.getURI());
		RDFNode o = accumulator.asRDFNode(oNode);
		// The key includes the parent because different blank nodes can share a predicate and
		// object.
		String stmtStr = parent.toString() + "  " + p.toString() + "  " + o.toString();
		if ((knownStatements == null) || (!knownStatements.contains(stmtStr))) {
			accumulator.add(accumulator.createStatement(parent, p, o));
			if (knownStatements != null) {
				knownStatements.add(stmtStr);
			}
		}
		return oNode;
	}

	/**
	 * For currentDepth 2 this appends "FILTER (isBlank(?o0) && isBlank(?o1))".
	 */
	private void filterN(StringBuilder builder, int currentDepth) {
		builder.append("    FILTER (");
		for (int i = 0; i < currentDepth; i++) {
			if (i > 0) {
				builder.append(" && ");
			}
			builder.append("isBlank(").append("?o").append(i).append(")");
		}
		builder.append(") \n");
	}

	/**
	 * Also sets iterationOrder as a side effect. For depth 1: "SELECT ?p0 ?o0 ?p1 ?o1" and the
	 * order [p0, o0, p1, o1].
	 */
	private void selectClause(StringBuilder builder) {
		iterationOrder = new Var[(depth + 1) * 2];
		builder.append("SELECT");
		for (int i = 0; i <= depth; i++) {
			builder.append(" ?p").append(i).append(" ?o").append(i);
			iterationOrder[i * 2] = Var.alloc(new StringBuilder("p").append(i).toString());
			iterationOrder[(i * 2) + 1] = Var.alloc(new StringBuilder("o").append(i).toString());
		}
		builder.append(" \n");
	}

	@Override
	public String sparqlQuery(Resource resource) {
		//			SELECT ?p0 ?o0 ?p1 ?o1 ?p2 ?o2 ?p3 ?o3 ?p4 ?o4
		//			WHERE { 
		//				  { GRAPH ?g { 
		//						    <resource> ?p0 ?o0 . 
		//				    } } UNION
		//				  { GRAPH ?g { 
		//						    <resource> ?p0 ?o0 . 
		//						    ?o0 ?p1 ?o1 .
		//						    FILTER ( isBlank(?o0) )
		//				    } } UNION
		//				  { GRAPH ?g { 
		//						    <resource> ?p0 ?o0 .
		//						    ?o0 ?p1 ?o1 .
		//						    ?o1 ?p2 ?o2 .
		//						    FILTER ( isBlank(?o0) && isBlank(?o1) )
		//				    } } UNION
		//				  { GRAPH ?g { 
		//						    <resource> ?p0 ?o0 .
		//						    ?o0 ?p1 ?o1 .
		//						    ?o1 ?p2 ?o2 .
		//						    ?o2 ?p3 ?o3 .
		//						    FILTER ( isBlank(?o0) && isBlank(?o1) && isBlank(?o2) )
		//				    } } UNION
		//				  { GRAPH ?g { 
		//						    <resource> ?p0 ?o0 .
		//						    ?o0 ?p1 ?o1 .
		//						    ?o1 ?p2 ?o2 .
		//						    ?o2 ?p3 ?o3 .
		//						    ?o3 ?p4 ?o4 .
		//						    FILTER ( isBlank(?o0) && isBlank(?o1) && isBlank(?o2) && isBlank(?o3) )
		//				    } }
		//			}
		StringBuilder builder = new StringBuilder();
		// Must come before describe, which depends on the iterationOrder set here.
		selectClause(builder);
		builder.append("WHERE { \n");
		for (int i = 0; i <= depth; i++) {
			if (i > 0) {
				builder.append(" UNION \n");
			}
			sparqlQueryN(builder, i, resource);
		}
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Branch currentDepth has currentDepth+1 triple patterns; for example, branch 2 chains
	 * resource→?o0→?o1→?o2.
	 */
	private void sparqlQueryN(StringBuilder builder, int currentDepth, Resource resource) {
		builder.append("  { GRAPH ?g { \n");
		builder.append("    <").append(resource.getURI()).append("> ?p0 ?o0 . \n");
		for (int i = 0; i < currentDepth; i++) {
			termN(builder, i+1);
		}
		if (currentDepth > 0) {
			filterN(builder, currentDepth);
		}
		builder.append("  } }");
		// Only the last branch ends with a newline; the others are followed by " UNION \n" from
		// the caller.
		if (currentDepth == depth) {
			builder.append(" \n");
		}
	}

	private void termN(StringBuilder builder, int currentDepth) {
		// For currentDepth 2 this appends "?o1 ?p2 ?o2 .".
		builder.append("    ?o").append(currentDepth - 1).append(" ?p").append(currentDepth).append(" ?o").append(currentDepth).append(" . \n");
	}
}
