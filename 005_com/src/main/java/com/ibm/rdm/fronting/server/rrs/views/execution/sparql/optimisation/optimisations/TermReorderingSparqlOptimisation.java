package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations;

import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Block;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Expr;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Term;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reorders terms to optimise query execution.  If there's a FILTER or VALUES attached to a late triple, then it should be moved earlier if possible.
 */
public class TermReorderingSparqlOptimisation extends RecursiveSparqlOptimisation {
	/**
	 * Added to a term's position to rank unprioritised terms after every registered predicate
	 * while keeping their current order. For example, an unprioritised term at position 3 ranks
	 * 1000003, behind any registered rank.
	 */
	private static final int MAX_NUM_TERMS = 1000000;
	private static final String PREDICATE_ArtifactFormat = "<http://www.ibm.com/xmlns/rdm/types/ArtifactFormat>";
	private static final String PREDICATE_rmAttruris = "<http://www.ibm.com/xmlns/rdm/attributeuris/";
	private static final String PREDICATE_rmAttruris_Abbrev = "rmattruris";
	private static final String QUESTION_MARK = "?";
	private static final String R1 = "?R1";
	private static final String UNDERSCORE = "_";
	/**
	 * Its rank is fixed by where it is constructed in the static block, between vvc:configuration
	 * and dcterms:contributor. It is not in the map, so it applies only through the attribute-URI
	 * rule in getPriority.
	 */
	private static final TermPriority PRIORITY_RmAttribute;
	private static Map<String, TermPriority> priorities = new HashMap<String, TermPriority>();
	private Set<String> whereFilterConstraints;
	
	// The order of registration defines the priority.
	static {
		// Earlier registrations get lower ranks and sort first. Predicates register as needing a
		// constraint unless false is passed.
		addPriority("<http://purl.org/dc/terms/identifier>");
		addPriority("rm:module");
		addPriority("rm:composite");
		
		addPriority("rrmCollection:artifact");
		addPriority("<http://galbenia.net/xmlns/alm/rm/Collection/v1.0/artifact>");
		addPriority("rrmNav:parent");
		addPriority("<http://com.ibm.rdm/navigation#parent>");
		addPriority("rrmNav:tag");
		addPriority("<http://com.ibm.rdm/navigation#tag>");
		
		addPriority("rm:boundArtifact");
		addPriority("rm:lock", false);
		addPriority("vvc:configuration");
		PRIORITY_RmAttribute = new TermPriority(false);
		
		addPriority("dcterms:contributor");
		addPriority("dcterms:creator");
		addPriority("rm:ofType");
		addPriority(PREDICATE_ArtifactFormat);
	}
	
	public TermReorderingSparqlOptimisation(GenContext context, Where where) {
		super(context, where);
	}

	public void optimise(final Block block) {
		// Sorts the block's own list in place. The sort is stable, so terms sharing a registered
		// predicate keep their relative order.
		Collections.sort(block.getExprs(), new Comparator<Expr>() {
			@Override
			public int compare(Expr o1, Expr o2) {
				return getPriority(o1, block).compareTo(getPriority(o2, block));
			}
		});
		
		// Then move each FILTER or VALUES term up to just after the terms that bind its variables.
		Set<Expr> movedAlready = new HashSet<Expr>();	// so that each expr is moved at most once
		loop:
			while (true) {
				int numExprs = block.getExprs().size();
				boolean changed = false;
				for (int i = 0; i < numExprs; i++) {
					// Recomputed on every step because a move replaces the block's list. The size
					// never changes, so numExprs stays valid.
					Set<String>[] varsAt = getVarsAtArray(block);
					List<Expr> exprs = block.getExprs();
					Expr expr = exprs.get(i);
					if (expr instanceof Term) {
						Term term = (Term) expr;
						if (term.isFilter() || term.isValues()) {
							Set<String> filterVars = term.getVars();
							for (int j = i - 1; j>= -1; j--) {
								// varsAt[j] holds the variables bound by exprs 0..j. The first j
								// that lacks a filter variable means binding completes at j+1, so
								// the filter goes at j+2. Example: i=5 with the variables first
								// all bound at index 2 gives j=1 and newPos=3. With j == -1 the
								// filter goes at index 1, never index 0.
								if (j == -1 || !varsAt[j].containsAll(filterVars)) {
									// We can't move any earlier than this.
									int newPos = j + 2;
									
									// If newPos >= i, the filter is already as early as it can go.
									if (newPos < i) {
										// Try to move the filter here.
										List<Expr> newExprs = new ArrayList<Expr>(exprs.subList(0, newPos));
										Expr exprToMove = exprs.get(i);
										
										// Moving each expr at most once makes the outer loop end,
										// because each pass that changes anything uses up one
										// filter.
										if (movedAlready.contains(exprToMove)) {
											// Already moved once; leave it where it is.
										} else {
											newExprs.add(exprToMove);
											for (int k = newPos; k < exprs.size(); k++) {
												if (k != i) {
													newExprs.add(exprs.get(k));
												}
											}
											
											// Renumbers positions to match the new order.
											block.setExprs(newExprs);		
											movedAlready.add(exprToMove);
											changed = true;
										}
									}
									
									break;
								}
							}
						}
					}
				}
			
				if (!changed) {
					break loop;
				}
			}
	}
	
	private static Set<String>[] getVarsAtArray(Block block) {
		int numExprs = block.getExprs().size();
		@SuppressWarnings("unchecked")
		Set<String>[] varsAt = new Set[numExprs];
		
		Set<String> cumVars = new HashSet<String>();
		for (int i = 0; i < numExprs; i++) {
			Expr expr = block.getExprs().get(i);
			if (expr instanceof Term) {
				Term term = (Term) expr;
				
				if (!term.isFilter() && !term.isValues()) {
					cumVars.addAll(term.getVars());
				}
			}
			
			varsAt[i] = new HashSet<String>(cumVars);
		}
		
		return varsAt;
	}

	protected Integer getPriority(Expr expr, Block block) {
		TermPriority termPriority = null;
		if (expr instanceof Term) {
			Term term = (Term) expr;
			String predicate = term.getPredicate();
			
			// Only ordinary triples whose subject or object is a primary variable (or absent) can
			// be promoted.
			if (predicate != null && !term.isFilter() && !term.isValues() && (isPrimaryVariable(term.getSubject()) || isPrimaryVariable(term.getObject()))) {
				termPriority = priorities.get(predicate);
			
				if (termPriority != null) {
					// Only rm:lock and the attribute rank skip the constraint requirement.
					if (termPriority.shouldBeConstrained() && !isConstrained(term)) {
						// Can't move this one yet.
						termPriority = null;
					} else {
						if (predicate.equals(PREDICATE_ArtifactFormat)) {
							// Only prioritise the artifact format for collections or modules.
							if (!term.getObject().endsWith("#Collection>")
							&&	!term.getObject().endsWith("#Module>")) {
								termPriority = null;
							}
						}
					}
						
					int blockStartIndex;
					// Only the first blockStart marker is checked. The scan stops at the next term
					// whose object contains blockEnd.
					if ((blockStartIndex = block.getTermObjectIndex("blockStart")) != -1) {
						List<Expr> exprs = block.getExprs();
						// A term lying between the blockStart and blockEnd markers must stay in place.
						for (int i = blockStartIndex + 1; i < exprs.size(); i++) {
							Expr expr2 = exprs.get(i);
							if (expr2 instanceof Term) {
								Term t = (Term) expr2;
								if (t == term) {
									termPriority = null;
									break;
								} else if (t.getObject() != null && t.getObject().contains("blockEnd")) {
									break;
								}
								
							}
						}
					}
				} else {
					// Matches attribute predicates in prefixed or full-IRI form, and only with ?R1
					// as subject.
					if ((predicate.startsWith(PREDICATE_rmAttruris_Abbrev) || predicate.startsWith(PREDICATE_rmAttruris))
						&&	R1.equals(term.getSubject())
					) {
						termPriority = PRIORITY_RmAttribute;
					}
				}
			}
		}
		
		return new Integer(termPriority == null ? (MAX_NUM_TERMS + expr.getPosition()) : termPriority.getPriority());
	}
	
	/**
	 * Is missing or a primary variable (starting with ?R and not containing an underscore)
	 */
	private boolean isPrimaryVariable(String expr) {
		if (expr == null) {
			return true;
		} else {
			// "?R1" is primary, but "?R1_x" is not.
			if (expr.startsWith("?R") && !expr.contains(UNDERSCORE)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Are any of the referenced objects/subjects constrained?
	 * 
	 * Constrained means they either are limited to a specific object, or there's a filter that applies to them.
	 */
	private boolean isConstrained(Expr expr) {
		if (expr instanceof Term) {
			Term term = (Term) expr;
			if (!term.isFilter() && !term.isValues()) {
				String subject = term.getSubject();
				String object = term.getObject();
				// An IRI, literal or prefixed name at either end counts as constrained.
				if ((subject != null && !subject.startsWith(QUESTION_MARK)) || (object != null && !object.startsWith(QUESTION_MARK))) {
					// There's something specific on one of the ends, so it's almost certainly restrictive and we should be quick to move it.
					return true;
				}
			}
		}
		
		// Otherwise it's constrained if a FILTER or VALUES in the query references one of its variables.
		Set<String> whereFilterConstraints = getWhereFilterConstraints();
		// Only underscore variables are checked, so a FILTER on a primary variable like ?R1 never
		// makes a term constrained.
		List<String> vars = getVars(expr);
		for (String var : vars) {
			if (whereFilterConstraints.contains(var)) {
				return true;
			}
		}
		
		return false;
	}
	
	private Set<String> getWhereFilterConstraints() {
		// Computed once per instance over the whole WHERE, including nested blocks. Reordering
		// does not change this set.
		if (whereFilterConstraints == null) {
			whereFilterConstraints = getFilterConstraints(where.getBlock());
		}
		
		return whereFilterConstraints;
	}

	private Set<String> getFilterConstraints(Expr expr) {
		Set<String> vars = new HashSet<String>();
		if (expr instanceof Block) {
			Block block = (Block) expr;
			for (Expr e : block.getExprs()) {
				vars.addAll(getFilterConstraints(e));
			}
		} else if (expr instanceof Term) {
			Term term = (Term) expr;
			if (term.isFilter() || term.isValues()) {
				vars.addAll(term.getVars());
			}
		} else {
			// Only Block and Term are handled; any other Expr fails.
			throw new RuntimeException("Unexpected: " + expr);
		}
		
		return vars;
	}

	/**
	 * Returns the variables containing an underscore that are used as subject or object by this expression
	 * (eg a block of exprs or a specific non-filter, non-value term)
	 */
	private List<String> getVars(Expr expr) {
		List<String> vars = new ArrayList<String>();
		if (expr instanceof Block) {
			Block block = (Block) expr;
			for (Expr e : block.getExprs()) {
				vars.addAll(getVars(e));
			}
		} else if (expr instanceof Term) {
			Term term = (Term) expr;
			if (!term.isFilter() && !term.isValues()) {
				// Add the subject and object for this term only (wouldn't really make sense for filters)
				String object = term.getObject();
				if (object != null && object.startsWith(QUESTION_MARK) && object.contains(UNDERSCORE)) {
					vars.add(object);
				}
				
				String subject = term.getSubject();
				if (subject != null && subject.startsWith(QUESTION_MARK) && subject.contains(UNDERSCORE)) {
					vars.add(subject);
				}
			}
		} else {
			throw new RuntimeException("Unexpected: " + expr);
		}
		
		return vars;
	}
	
	private static void addPriority(String predicate, boolean shouldBeConstrained) {
		priorities.put(predicate, new TermPriority(shouldBeConstrained));
	}
	
	private static void addPriority(String predicate) {
		addPriority(predicate, true);
	}
	
	/**
	 * True for any registered predicate. The primary-variable, constraint, ArtifactFormat and
	 * blockStart rules are not applied here.
	 */
	public static boolean isPriorityTerm(Term term) {		
		String predicate = term.getPredicate();
		if (predicate != null && !term.isFilter() && !term.isValues()) {
			TermPriority termPriority = priorities.get(predicate);
			if (termPriority != null) {
				return true;
			}
		}
		
		return false;
	}
	
	private static final class TermPriority {
		/**
		 * A shared counter, so ranks follow the order in which instances are constructed.
		 */
		private static int priority = 0;
		private final int nPriority;
		private final boolean shouldBeConstrained;
		
		protected TermPriority(boolean shouldBeConstrained) {
			this.nPriority = priority++;
			this.shouldBeConstrained = shouldBeConstrained;
		}

		protected boolean shouldBeConstrained() {
			return shouldBeConstrained;
		}

		protected int getPriority() {
			return nPriority;
		}
	}
}
