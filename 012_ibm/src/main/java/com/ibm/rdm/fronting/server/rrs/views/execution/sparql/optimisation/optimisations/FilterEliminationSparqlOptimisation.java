/*
 * Replaces equality filters that bind a variable to a quoted string or an angle-bracket URI with
 * the value itself, writing it into triple subjects and objects and then dropping the filter. When
 * view VALUES are enabled, a VALUES term with exactly one value is treated the same way. optimise
 * works on one block in a fixed order: it collects candidate filters, collects the select and sort
 * variables that must stay bound, discards candidates that cannot be rewritten, rewrites the terms
 * recursively into nested blocks, and finally removes the original filter terms. The
 * FilterElimination records carry applied, kept and maxLevel from the rewrite step to the removal
 * step.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations;

import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.Var;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Block;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Expr;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Term;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;
import com.ibm.rdm.rql.expr.value.FieldValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filter elimination optimisation where a filter containing a single variable is replaced with the
 * actual value
 */
public class FilterEliminationSparqlOptimisation extends RecursiveSparqlOptimisation {

	public FilterEliminationSparqlOptimisation(GenContext context,
			Where where) {
		super(context, where);
	}

	@Override
	public void optimise(Block block)
	{
		// The map is keyed by variable, so if two eligible filters test the same variable, the
		// later one overwrites the earlier and only the later one can be eliminated.
		Map<String, FilterElimination> varMap = getVariablesToEliminate(block);
		// Each select and sort Var must hold a FieldValue, otherwise the cast throws
		// ClassCastException.
		Set<String> keep = buildSetOfVariablesNeedToKeep();
		discountVariablesCannotEliminate(varMap, block);
		performVariableSubstitution(varMap, keep, block, 0);
		performFilterElimination(varMap, block);
	}

	private Map<String, FilterElimination> getVariablesToEliminate(Block block)
	{
		Map<String, FilterElimination> map = new HashMap<String, FilterElimination>();
		for(Expr expr : block.getExprs())
		{
			EqualsFilter equalsFilter = EqualsFilter.create(expr);
			if(equalsFilter==null || !equalsFilter.iValidForEliminiation())
			{
				continue;
			}
			FilterElimination e = new FilterElimination((Term)expr, equalsFilter);
			map.put(equalsFilter.var, e);
		}
		return map;
	}
	
	private Set<String> buildSetOfVariablesNeedToKeep()
	{
		Set<String> keep = new HashSet<String>();
		for(Var var : context.getSelectVars())
		{
			String genVar = ((FieldValue)var.getValue()).getGenVar();
			keep.add(genVar);
		}
		
		for(Var var : context.getSortVars())
		{
			String genVar = ((FieldValue)var.getValue()).getGenVar();
			keep.add(genVar);
		}
		
		return keep;
	}

	private void discountVariablesCannotEliminate(Map<String, FilterElimination> varMap, Block block)
	{
		Set<String> discounted = new HashSet<String>();
		// ?R1 is always discounted, so it is never replaced by a value.
		discounted.add("?R1");
		for(Expr expr : block.getExprs())
		{
			if(expr instanceof Term)
			{
				Term term = (Term)expr;
				for(Map.Entry<String, FilterElimination> entry : varMap.entrySet())
				{
					String var = entry.getKey();
					FilterElimination e = entry.getValue();
					// Matching is a substring test on the whole term text, not a comparison of
					// parsed variables.
					if(term.getTerm().contains(var))
					{
						// A candidate is dropped if any other filter in the block mentions it, or
						// if the block is optional and any term mentions it.
						if((term.isFilter() && term!=e.term) 
							|| block.isOptional())
						{
							discounted.add(var);
						}
					}
				}
			}
			else if(expr instanceof Block)
			{
				// A candidate is dropped if it appears anywhere in a nested block.
				Set<String> innerVars = getVarsForBlockRecursively((Block)expr, false, true);
				for(Map.Entry<String, FilterElimination> entry : varMap.entrySet())
				{
					String var = entry.getKey();
					if(innerVars.contains(var))
					{
						discounted.add(var);
					}
				}
			}
		}
		// Removal happens after the scan, because removing entries while iterating varMap's entry
		// set would throw ConcurrentModificationException.
		for(String var : discounted)
		{
			varMap.remove(var);
		}
	}

	private void performVariableSubstitution(Map<String, FilterElimination> varMap, Set<String> keep, Block block, int level)
	{
		// The list is rebuilt in a scratch block and swapped in at the end, so the loop below
		// never modifies the list it is iterating.
		Block newBlock = new Block(block.getLevel(), block.isOptional());
		for(Expr expr : block.getExprs())
		{
			if(expr instanceof Term)
			{
				Term term = (Term)expr;

				boolean applied = false;
				for(Map.Entry<String, FilterElimination> entry : varMap.entrySet())
				{
					String var = entry.getKey();
					FilterElimination e = entry.getValue();
					
					// break leaves the whole candidate loop, so filter and VALUES terms are copied
					// across unchanged and the original filter is still present for
					// performFilterElimination to remove.
					if(term.isFilter() || term.isValues())
					{
						// do this later
						break;
					}
					else if(QueryUtil.isViewSparqlValuesEnabled() && block.isOptional() && keep.contains(var))
					{
						// can't apply inside optional block since we're keeping the value
						continue;
					}
					
					String newSubject = term.getSubject();
					String newObject = term.getObject();
					boolean changed = false;
					if(term.getSubject().equals(var))
					{
						newSubject = e.value;
						changed = true;
					}
					if(term.getObject().equals(var))
					{
						newObject = e.value;
						changed = true;
					}
					
					if(changed)
					{
						// Example: the term ?R1 dcterms:title ?V3 with filter ?V3 = "abc" becomes
						// ?R1 dcterms:title "abc". followed by a space.
						final String newTermValue = newSubject+ " " + term.getPredicate() + " " + newObject + ". ";
						newBlock.add(newTermValue);
						// A kept variable must still be bound for select or sort, so the original
						// triple is added after the substituted one and kept is recorded for the
						// removal step.
						if(keep.contains(var))
						{
							newBlock.add(term);
							e.kept = true;
						}
						e.applied = true;
						e.maxLevel = Math.max(e.maxLevel, level);
						applied = true;
						// Only the first matching candidate is applied to a term, so a term whose
						// subject and object are two different candidates gets just one of them
						// replaced.
						break;
					}
				}
				if(!applied)
				{
					newBlock.add(term);
				}
			}
			else
			{
				if(expr instanceof Block)
				{
					// Nested blocks are rewritten with the same candidate map at level plus one,
					// which feeds maxLevel.
					performVariableSubstitution(varMap, keep, (Block)expr, level + 1);
				}
				newBlock.add(expr);
			}
		}

		block.setExprs(newBlock.getExprs());
	}

	private void performFilterElimination(Map<String, FilterElimination> varMap, Block block)
	{
		for(FilterElimination e : varMap.values())
		{
			if(e.applied)
			{
				// A filter is removed only if it was applied. It is kept when its variable was
				// kept and substitution reached a nested level: applied at level 1 with kept set
				// leaves the filter in place, while level 0, or an unkept variable, removes it.
				if(e.maxLevel<=0 || !e.kept)
				{
					block.getExprs().remove(e.term);
				}
			}
		}
	}

	static class EqualsFilter
	{
		private static final Pattern 
		                VAR_EQ_PATTERN = Pattern.compile("^(@graph:\\d+)?\\s*(\\?[A-Za-z0-9_]+)\\s*=\\s*(.*)$"),
		                
		                VALUES_ONEVAL_PATTERN = Pattern.compile("^(@graph:\\d+)?\\s*(\\?[A-Za-z0-9_]+)\\s*\\{\\s*(.*)\\s*\\}$"),
		                VALUES_MULTIVAL_PATTERN = Pattern.compile("^(@graph:\\d+)?\\s*(\\?[A-Za-z0-9_]+)\\s*\\{\\s*(\".*?\"\\S*|\\S+)\\s+\\S+.*\\}$");
		
		private String var;
		private String rhs;

		public EqualsFilter(String var, String rhs)
		{
			this.var = var;
			this.rhs = rhs;
		}

		public static EqualsFilter create(Expr expr)
		{
			EqualsFilter filter = null;
			if(expr instanceof Term)
			{
				Term term = (Term)expr;
				if(term.isFilter() && !term.isValues())
				{
					String filterExpr = term.getFilterExpression();
					Matcher matcher = VAR_EQ_PATTERN.matcher(filterExpr);
					if(matcher.matches())
					{
						String var = matcher.group(2);
						String rhs = matcher.group(3);
						filter = new EqualsFilter(var, rhs);
					}
				}
				else if(QueryUtil.isViewSparqlValuesEnabled() && !term.isFilter() && term.isValues())
				{
				    String valuesExpr = term.getValuesExpression();
				    Matcher matcher = VALUES_ONEVAL_PATTERN.matcher(valuesExpr),
				                    unmatcher = VALUES_MULTIVAL_PATTERN.matcher(valuesExpr);
				    // The multi-value pattern rejects two or more values, so ?V3 { "a" "b" } is
				    // skipped while ?V3 { "a" } is accepted.
				    if(!unmatcher.matches() && matcher.matches())
                    {
                        String var = matcher.group(2);
                        String rhs = matcher.group(3);
                        filter = new EqualsFilter(var, rhs);
                    }
				}
			}
			return filter;
		}

		public boolean iValidForEliminiation()
		{
			// only substitute if the value is a string or url - otherwise too complicated
			// to handle cases where filter involves && or ||.
			boolean valid = (isString(rhs) || isUrl(rhs)) &&
					!rhs.contains("||") &&
					!rhs.contains("&&");
			
			return valid;
		}

		private boolean isString(String rhs)
		{
			return rhs.startsWith("\"");
		}
		
		private boolean isUrl(String rhs)
		{
			return rhs.startsWith("<");
		}

		public String getVar() {
			return var;
		}

		public String getRhs() {
			return rhs;
		}
		
		
	}

	static class FilterElimination
	{
		private String value;
		private Term term;
		/**
		 * Set once a substitution happens anywhere; unapplied candidates leave their filter
		 * untouched.
		 */
		boolean applied;
		/**
		 * The deepest nesting level at which a substitution happened, where 0 is the block passed
		 * to optimise.
		 */
		int maxLevel;
		/**
		 * Set when the original triple was kept beside the substituted one because the variable is
		 * selected or sorted.
		 */
		boolean kept;

		public FilterElimination(Term term, EqualsFilter filter)
		{
			this.term = term;
			this.value = filter.getRhs();
		}
	}



}
