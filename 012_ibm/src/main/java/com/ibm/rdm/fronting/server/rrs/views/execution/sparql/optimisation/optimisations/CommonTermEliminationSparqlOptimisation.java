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

/** Optimisation which removes duplicate terms */
public class CommonTermEliminationSparqlOptimisation extends RecursiveSparqlOptimisation {

	/**
	 * Terms count as duplicates when their text without the graph is the same, so one triple in
	 * two graphs is kept once.
	 */
	public CommonTermEliminationSparqlOptimisation(GenContext context, Where where) {
		super(context, where);
	}

	@Override
	public void optimise(Block block)
	{
		// The map holds only the direct Term children of this block, so terms in nested blocks are
		// never compared with these.
		Map<String, List<Term>> commonMap = buildCommonTermMap(block);
		removeCommonTerms(commonMap, block);

	}

	private Map<String, List<Term>> buildCommonTermMap(Block block)
	{
		Map<String, List<Term>> commonMap = new HashMap<String, List<Term>>();
		for(Expr expr : block.getExprs())
		{
			if(expr instanceof Term)
			{
				Term term = (Term)expr;
				addToCommonMap(commonMap, term);
			}
		}
		return commonMap;
	}

	@SuppressWarnings("null")
  private void removeCommonTerms(Map<String, List<Term>> commonMap,
			Block block)
	{
		List<Term> toRemove = new ArrayList<Term>();
		List<Expr> list = block.getExprs();
		// Walking backwards keeps the last occurrence. With A@g1, B, A@g2, the A@g2 term is kept
		// and A@g1 is removed.
		for(int i=list.size()-1;i>=0;i--)
		{
			Expr expr = list.get(i);
			if(expr instanceof Term)
			{
				Term term = (Term)expr;

				List<Term> common = getFromCommonMap(commonMap, term);
				for(Term other : common)
				{
					// have to keep the one that's backwards in the query
					if(other!=term) // do this to not chuck out element we're querying against
					{
						toRemove.add(other); // majority will be added more than once and can't be sure about uniquness
					}
				}
				// Clearing the list means an earlier duplicate, when reached, finds nothing and
				// cannot remove the term already kept.
				common.clear();
			}
		}
		block.getExprs().removeAll(toRemove);

		moveDownFiltersAtTop(block);
	}

	/*
	 *  deal with issue where have filters before the type which will cause everything to be returned.
	 *  If this IS the case, let's create a term and move all the filters down.
	 */
	private void moveDownFiltersAtTop(Block block) {
		
		// Link queries are left unchanged.
		if(context.isLinkQuery())
		{
			return;
		}
		
		Expr lastExpr = null;
		String filterDrivingTerm;
		// The driving term is the resource context term when the query is not cross-project and a
		// context is set. Otherwise it is the ?R1 type term.
		if(!context.isCrossProject() && context.getResourceContext()!=null)
		{
			filterDrivingTerm = "?R1" + " jfs:resourceContext <"+context.getResourceContext()+"> .";
		}
		else
		{
			filterDrivingTerm = "?R1" + " rdf:type "+context.getArtifactType(true)+" .";
		}
		final List<Expr> exprs = block.getExprs();
		for(int i=0;i<exprs.size();i++)
		{
			Expr expr = exprs.get(i);
			if(expr instanceof Term)
			{
				Term term = (Term)expr;
				if(!term.isFilter() && !term.isValues() && "?R1".equals(term.getSubject()))
				{
					// found a term which is not a filter of our initial var - give up
					return;
				}
				else if((lastExpr==null || lastExpr instanceof Block) && term.isFilter())
				{
					// if last term was null, we've found a filter - move it down
	                List<Expr> newExprs = new ArrayList<Expr>();
	                // A filter at the start of the block, or directly after a nested block, gets
	                // the driving term put at the front. Matching copies later in the block are
	                // removed so the term appears only once.
	                final Term artifactTypeTerm = new Term(term.getLevel(), false);
	                artifactTypeTerm.setTerm(filterDrivingTerm);
	                newExprs.add(artifactTypeTerm);
	                
	                // find in rest of block
	                List<Term> toDelete = new ArrayList<Term>();
	                for(int j=i+1;j<exprs.size();j++)
	                {
	                  Expr expr2 = exprs.get(j);
	                  if(expr2 instanceof Term)
	                  {
	                    Term term2 = (Term)expr2;
	                    if(term2.getTerm().equals(filterDrivingTerm))
	                    {
	                      toDelete.add(term2);
	                    }
	                  }
	                }
	                
	                {
	                  for(Term termToDelete : toDelete)
	                  {
	                    exprs.remove(termToDelete); // delete this one from lower down  
	                  }
	                }
	                
	                // The new list is the driving term followed by all existing exprs, so every
	                // filter moves down by one place.
	                newExprs.addAll(exprs);
	                
	                block.setExprs(newExprs);
				}

			}
			lastExpr = expr;
		}
	}

	private void addToCommonMap(Map<String, List<Term>> commonMap, Term term)
	{
		String key = term.withoutGraph();
		List<Term> common = commonMap.get(key);
		if(common==null)
		{
			common = new ArrayList<Term>();
			commonMap.put(key, common);
		}
		common.add(term);

	}

	private List<Term> getFromCommonMap(Map<String, List<Term>> commonMap, Term term)
	{
		String key = term.withoutGraph();
		List<Term> common = commonMap.get(key);
		return common;
	}

}
