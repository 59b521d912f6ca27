/*
 * Describes a resource by following chains of blank nodes up to depth hops past its own
 * properties. sparqlQuery builds a UNION of depth+1 branches, and branch k matches a path of k+1
 * triples whose inner objects must be blank. As a side effect it sets iterationOrder to ?p0 ?o0
 * ?p1 ?o1 and so on, which the inherited node iterator needs, so it must run before describe.
 * describe reads each row pair by pair, adds each triple with the previous object as subject and
 * skips statements already added at the same level.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.describe;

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

public class NDepthTdbStrategy extends AbstractTdbDescribeStrategy implements DescribeStrategy
{

	private final int depth;

	/**
	 * With depth 0 only the resource's own triples are queried.
	 */
	public NDepthTdbStrategy(int depth)
	{
		this.depth = depth;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void describe(Resource resource, ResultSet rs, Model accumulator, Dataset dataset)
	{

		// Holds one set of statement keys for each level from 0 to depth-1. The last level, depth,
		// has no set, so its triples are added without the duplicate check.
		HashSet<String>[] knownStatements = new HashSet[depth];

		while (rs.hasNext())
		{
			Binding binding = rs.nextBinding();

			// Unbound variables come last in iterationOrder and are skipped. For example, a row
			// from branch 1 yields p0 o0 p1 o1, which is two pairs.
			Iterator<Node> nodeIterator = getNodeIterator(binding);

			int currentDepth = 0;
			Node nextONode = null;
			Resource nextResource = resource;
			while (nodeIterator.hasNext())
			{
				HashSet<String> known = null;
				if (currentDepth < depth)
				{
					known = knownStatements[currentDepth];
					if (known == null)
					{
						known = new HashSet<String>();
						knownStatements[currentDepth] = known;
					}
				}

				nextONode = describeN(known, nodeIterator, nextResource, accumulator);
				// More pairs follow only on a longer branch, whose FILTER makes this object blank,
				// so its blank id is valid.
				if (nodeIterator.hasNext())
				{
					// The new resource must exist in the accumulator otherwise writes to it will not last.
					nextResource = accumulator.createResource(nextONode.getBlankNodeId());
				}
				currentDepth++;

				if (abort)
				{
					break;
				}
			}

			if (abort)
			{
				break;
			}
		}
	}

	private Node describeN(HashSet<String> knownStatements, Iterator<Node> nodeIterator, Resource parent, Model accumulator)
	{
		// Consumes one predicate and the object paired with it.
		Node pNode = nodeIterator.next();
		Node oNode = nodeIterator.next();

		Property p = accumulator.createProperty(pNode.getURI());
		RDFNode o = accumulator.asRDFNode(oNode);
		// The duplicate key is built from the string forms of subject, predicate and object.
		String stmtStr = parent.toString() + "  " + p.toString() + "  " + o.toString();
		if (knownStatements == null || !knownStatements.contains(stmtStr))
		{
			accumulator.add(accumulator.createStatement(parent, p, o));

			if (knownStatements != null)
			{
				knownStatements.add(stmtStr);
			}
		}

		return oNode;
	}

	/**
	 * For example, currentDepth 2 gives FILTER (isBlank(?o0) && isBlank(?o1)).
	 */
	private void filterN(StringBuilder builder, int currentDepth)
	{
		builder.append("    FILTER (");
		for (int i = 0; i < currentDepth; i++)
		{
			if (i > 0)
				builder.append(" && ");

			builder.append("isBlank(");
			builder.append("?o");
			builder.append(i);
			builder.append(")");
		}
		builder.append(") \n");
	}

	private void selectClause(StringBuilder builder)
	{
		// The array has two slots per level; depth 1 gives [p0, o0, p1, o1].
		iterationOrder = new Var[(depth + 1) * 2];
		builder.append("SELECT");
		for (int i = 0; i <= depth; i++)
		{
			builder.append(" ?p");
			builder.append(i);
			builder.append(" ?o");
			builder.append(i);
			iterationOrder[i * 2] = Var.alloc("p" + i);
			iterationOrder[i * 2 + 1] = Var.alloc("o" + i);
		}
		builder.append(" \n");
	}

	@Override
	public String sparqlQuery(Resource resource)
	{
		final StringBuilder builder = new StringBuilder();
		selectClause(builder);
		builder.append("WHERE { \n");

		for (int i = 0; i <= depth; i++)
		{
			if (i > 0)
				builder.append(" UNION \n");

			sparqlQueryN(builder, i, resource);
		}

		builder.append("}");
		return builder.toString();
	}

	/**
	 * Emits the branch for one level: the root triple, then currentDepth chained triples, then the
	 * blank-node filter.
	 */
	private void sparqlQueryN(StringBuilder builder, int currentDepth, Resource resource)
	{
		builder.append("  { GRAPH ?g { \n");
		builder.append("    <");
		builder.append(resource.getURI());
		builder.append("> ?p0 ?o0 . \n");

		for (int i = 0; i < currentDepth; i++)
		{
			termN(builder, i + 1);
		}

		if (currentDepth > 0)
		{
			filterN(builder, currentDepth);
		}

		builder.append("  } }");
		// A newline follows only the last branch; earlier branches get one from the UNION
		// separator.
		if (currentDepth == depth)
		{
			builder.append(" \n");
		}

	}

	/**
	 * Links level currentDepth to the previous object; for example, 1 emits "?o0 ?p1 ?o1 .".
	 */
	private void termN(StringBuilder builder, int currentDepth)
	{
		builder.append("    ?o");
		builder.append(currentDepth - 1);
		builder.append(" ?p");
		builder.append(currentDepth);
		builder.append(" ?o");
		builder.append(currentDepth);
		builder.append(" . \n");
	}

}
