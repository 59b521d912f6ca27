/*
 * Removes repeated triple-pattern terms within each block that the recursive base visits, then
 * keeps a block from opening with a filter. Terms are grouped by their text without the graph. In
 * each group the first term in block order is kept, and later copies without a graph are dropped.
 * Unless the query is a link query, a filter at the block start or right after a nested block gets
 * a driving term placed at the front of the block.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations;

import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Block;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Expr;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Term;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Eliminates duplicate triple pattern clauses in the blocks of a WHERE.
 */
public class CommonTermEliminationSparqlOptimisation extends RecursiveSparqlOptimisation {

	public CommonTermEliminationSparqlOptimisation(GenContext context, Where where) {
		super(context, where);
	}

	@Override
	public void optimise(Block block) {
		// The map must hold every term before removal starts, because removal walks the block and
		// looks up each term's whole group.
		Map<String, List<Term>> commonMap = buildCommonTermMap(block);
		removeCommonTerms(commonMap, block);
	}

	private Map<String, List<Term>> buildCommonTermMap(Block block) {
		Map<String, List<Term>> commonMap = new HashMap<String, List<Term>>();
		for (Expr e : block.getExprs()) {
			if (e instanceof Term) {
				Term term = (Term) e;
				addToCommonMap(commonMap, term);
			}
		}
		return commonMap;
	}

	private void removeCommonTerms(Map<String, List<Term>> commonMap, Block block) {
		List<Term> toRemove = new ArrayList<Term>();
		List<Expr> list = block.getExprs();
		for (Expr e : list) {
			if (e instanceof Term) {
				Term term = (Term) e;
				List<Term> common = getFromCommonMap(commonMap, term);
				// Example: the block holds A, A with a graph, and A again, all under one key. At
				// the first A, the graph copy is kept and the third A is removed. The list is then
				// cleared, so later members find it empty and remove nothing.
				for (Term t : common) {
					if (t != term && t.getGraph() == null) {
						toRemove.add(t);
					}
				}
				common.clear();
			}
		}
		// Removal is deferred until after the loop, so the list is never changed while it is being
		// iterated.
		block.getExprs().removeAll(toRemove);
		
		moveDownFiltersAtTop(block);
	}

	/**
	 * Move down any filter terms which happen to be at the top of a block so that the filter comes after a term which will
	 * drive the first part of the query (either an artifact type or resource context assertion).
	 */
	private void moveDownFiltersAtTop(Block block) {
		if (context.isLinkQuery()) {
			return;
		}
		
		Expr lastExpr = null;
		// Uses a resource context assertion on ?R1 when the query is not cross-project and a
		// resource context is known; otherwise it uses an rdf:type assertion with the artifact
		// type.
		String filterDrivingTerm = (!context.isCrossProject() && context.getResourceContext() != null)
				? "?R1 jfs:resourceContext <" + context.getResourceContext() + "> ." : "?R1 rdf:type "
						+ context.getArtifactType(true) + " .";
		List<Expr> exprs = block.getExprs();
		for (int i = 0; i < exprs.size(); i++) {
			Expr expr = exprs.get(i);
			if (expr instanceof Term) {
				Term term = (Term) expr;
				if (!term.isFilter() && !term.isValues() && "?R1".equals(term.getSubject())) {
					// a non-filter term about ?R1 already drives this block
					return;
				}
				if ((lastExpr == null || lastExpr instanceof Block) && term.isFilter()) {
					List<Expr> newExprs = new ArrayList<Expr>();
					Term artifactTypeTerm = new Term(term.getLevel(), false);
					artifactTypeTerm.setTerm(filterDrivingTerm);
					newExprs.add(artifactTypeTerm);
					// remove later copies of the driving term
					List<Term> toDelete = new ArrayList<>();
					// Only copies after the filter are deleted. Earlier ones cannot exist, because
					// a filter qualifies only at the start of the block or right after a nested
					// block.
					for (int j = i + 1; j < exprs.size(); j++) {
						Expr expr2 = exprs.get(j);
						if (expr2 instanceof Term) {
							Term term2 = (Term) expr2;
							if (term2.getTerm().equals(filterDrivingTerm)) {
								toDelete.add(term2);
							}
						}
					}
					for (Term termToDelete : toDelete) {
						exprs.remove(termToDelete);
					}
					newExprs.addAll(exprs);
					block.setExprs(newExprs);
				}
			}
			lastExpr = expr;
		}
	}

	private void addToCommonMap(Map<String, List<Term>> commonMap, Term term) {
		// The key ignores the graph, so the same pattern in different graphs counts as a
		// duplicate.
		String key = term.withoutGraph();
		List<Term> common = commonMap.get(key);
		if (common == null) {
			common = new ArrayList<Term>();
			commonMap.put(key, common);
		}
		common.add(term);
	}

	private List<Term> getFromCommonMap(Map<String, List<Term>> commonMap, Term term) {
		String key = term.withoutGraph();
		// Every Term in the block was added while the map was built, so this finds a list, which
		// may already have been cleared.
		List<Term> common = commonMap.get(key);
		return common;
	}

}
