// Stand-in for the triple-store query model com.ibm.tyto (no registry serves it).
package com.ibm.tyto.query.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A query over triples: nodes (variables, by symbol), arcs (triple patterns between nodes), and
 * the symbols whose bindings are the result. A union of queries holds each of them as an
 * alternative; its result symbols are those of all of them.
 */
public class TripleQuery {

	private final Map<String, QueryNode> nodes = new LinkedHashMap<String, QueryNode>();
	private final List<QueryArc> arcs = new ArrayList<QueryArc>();
	private final Set<String> results = new LinkedHashSet<String>();
	private final List<TripleQuery> alternatives = new ArrayList<TripleQuery>();
	private int anonymous;

	public TripleQuery() {
	}

	/**
	 * The node of that symbol, made when the query has none yet.
	 */
	public QueryNode node(String symbol) {
		QueryNode node = nodes.get(symbol);
		if (node == null) {
			node = new QueryNode(symbol);
			nodes.put(symbol, node);
		}
		return node;
	}

	/**
	 * A new node with a symbol of its own.
	 */
	public QueryNode node() {
		String symbol;
		do {
			symbol = "_anon" + anonymous++; //$NON-NLS-1$
		} while (nodes.containsKey(symbol));
		return node(symbol);
	}

	/**
	 * The query's nodes, in the order they were made.
	 */
	public Collection<QueryNode> nodes() {
		return Collections.unmodifiableCollection(nodes.values());
	}

	/**
	 * A new arc of the query, with no nodes yet.
	 */
	public QueryArc arc() {
		QueryArc arc = new QueryArc();
		arcs.add(arc);
		return arc;
	}

	/**
	 * A new arc between the nodes of those symbols.
	 */
	public QueryArc arc(String subjectSymbol, String predicateSymbol, String objectSymbol) {
		QueryArc arc = arc();
		arc.setSubject(node(subjectSymbol));
		arc.setPredicate(node(predicateSymbol));
		arc.setObject(node(objectSymbol));
		return arc;
	}

	/**
	 * Takes the arc out of the query.
	 */
	public void discard(QueryArc arc) {
		for (int i = 0; i < arcs.size(); i++) {
			if (arcs.get(i) == arc) {
				arcs.remove(i);
				return;
			}
		}
	}

	/**
	 * Adds the symbol to those whose bindings the query gives.
	 */
	public void addResult(String symbol) {
		results.add(symbol);
	}

	/**
	 * A query that gives the results of this one and of the other.
	 */
	public TripleQuery union(TripleQuery other) {
		TripleQuery union = new TripleQuery();
		union.addAlternativesOf(this);
		union.addAlternativesOf(other);
		return union;
	}

	private void addAlternativesOf(TripleQuery query) {
		if (query.alternatives.isEmpty()) {
			alternatives.add(query);
		} else {
			alternatives.addAll(query.alternatives);
		}
		results.addAll(query.results);
	}

	/**
	 * A copy of the query, with copies of its nodes and arcs, that can be changed apart from it.
	 */
	public TripleQuery cloneQuery() {
		TripleQuery copy = new TripleQuery();
		copy.anonymous = anonymous;
		Map<QueryNode, QueryNode> copies = new IdentityHashMap<QueryNode, QueryNode>();
		for (QueryNode node : nodes.values()) {
			QueryNode nodeCopy = node.copy();
			copies.put(node, nodeCopy);
			copy.nodes.put(nodeCopy.getSymbol(), nodeCopy);
		}
		for (QueryArc arc : arcs) {
			QueryArc arcCopy = copy.arc();
			arcCopy.setSubject(copyOf(arc.getSubject(), copies));
			arcCopy.setPredicate(copyOf(arc.getPredicate(), copies));
			arcCopy.setObject(copyOf(arc.getObject(), copies));
		}
		copy.results.addAll(results);
		for (TripleQuery alternative : alternatives) {
			copy.alternatives.add(alternative.cloneQuery());
		}
		return copy;
	}

	private static QueryNode copyOf(QueryNode node, Map<QueryNode, QueryNode> copies) {
		if (node == null) {
			return null;
		}
		QueryNode copy = copies.get(node);
		return copy == null ? node.copy() : copy;
	}

	@Override
	public String toString() {
		if (!alternatives.isEmpty()) {
			return "UNION" + alternatives; //$NON-NLS-1$
		}
		return "SELECT " + results + " WHERE " + arcs; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
