/*
 * Reorders the expressions of a query block so that registered triple patterns come first, and
 * moves FILTER and VALUES terms up to just after the point where all their variables are bound.
 * optimise first sorts the block by getPriority. getPriority ranks a fixed set of predicates by
 * the order in which they were registered, and puts every other expression after them in position
 * order. optimise then hoists filter and values terms, using getVarsAtArray, until a pass changes
 * nothing. Whether a registered predicate keeps its rank can depend on isConstrained, which reads
 * a set of filter variables collected from the whole where block once and cached in
 * whereFilterConstraints.
 */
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

public class TermReorderingSparqlOptimisation extends RecursiveSparqlOptimisation {
    /**
     * Added to an expression's position when it has no rank, so it sorts after every registered
     * rank (these run 0 to 14) while keeping its relative order.
     */
    private static final int MAX_NUM_TERMS = 1000000;

    private static final String PREDICATE_ArtifactFormat = "<http://www.ibm.com/xmlns/rdm/types/ArtifactFormat>";
    private static final String PREDICATE_rmAttruris = "<http://www.ibm.com/xmlns/rdm/attributeuris/";
    private static final String PREDICATE_rmAttruris_Abbrev = "rmattruris";
    private static final String QUESTION_MARK = "?";
    private static final String R1 = "?R1";
    private static final String UNDERSCORE = "_";

    /**
     * Shared rank for attribute predicates whose subject is ?R1. It has no map entry and
     * getPriority picks it by prefix match. Its value is 11 because it is created right after the
     * lock entry (10).
     */
    private static final TermPriority PRIORITY_RmAttribute;

    /**
     * Maps a predicate, written as it appears in the term, to its rank. Java runs static
     * initialisers in textual order, so this map exists before the static block fills it. Ranks
     * follow insertion order: the identifier gets 0, rm:boundArtifact 9, dcterms:creator 13 and
     * the artifact format 14.
     */
    private static Map<String, TermPriority> priorities = new HashMap<String, TermPriority>();
    static {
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

        // The only entry that keeps its rank without needing a constant subject or object or a
        // filtered variable.
        addPriority("rm:lock", false);

        // priority order follows creation order, so this sits between the lock and the contributor
        PRIORITY_RmAttribute = new TermPriority(false);

        addPriority("dcterms:contributor");
        addPriority("dcterms:creator");
        addPriority(PREDICATE_ArtifactFormat);
    }


    /**
     * Variables used by any FILTER or VALUES term anywhere in the where block; null until
     * isConstrained first asks for it.
     */
    private Set<String> whereFilterConstraints;

    public TermReorderingSparqlOptimisation(GenContext genContext, Where where) {
        super(genContext, where);
    }

    public void optimise(Block block) {
        // Collections.sort is stable, so expressions with equal rank keep their current order.
        Collections.sort(block.getExprs(), new Comparator<Expr>() {
            @Override
            public int compare(Expr o1, Expr o2) {
                return getPriority(o1).compareTo(getPriority(o2));
            }
        });

        // Each filter or values term is hoisted at most once, and every changing pass records a
        // newly moved expression, so the outer loop ends after at most that many changing passes.
        Set<Expr> movedAlready = new HashSet<Expr>();

        // keep looping until no further changes detected
        while (true) {
            int numExprs = block.getExprs().size();
            boolean changed = false;

            for (int i = 0; i < numExprs; i++) {
                // get a copy of the set for every iteration to populate
                Set<String>[] varsAt = getVarsAtArray(block);

                List<Expr> exprs = block.getExprs();
                Expr expr = exprs.get(i);

                if (expr instanceof Term) {
                    Term term = (Term) expr;
                    if (term.isFilter() || term.isValues()) {
                        Set<String> filterVars = term.getVars();

                        // Walks back to the first index j whose bound variables miss one of the
                        // filter's variables, so index j+1 is the earliest point where all are
                        // bound. Example: [A(?x), B(?y), C(?z), FILTER(?x)] with i=3 passes
                        // j=2,1,0, reaches -1, gets newPos 1 and becomes [A, FILTER, B, C].
                        for (int j = i - 1; j >= -1; j--) {
                            // j == -1 is tested first, so varsAt[-1] is never read. A filter with
                            // no variables always reaches -1, since containsAll of an empty set is
                            // true.
                            if (j == -1 || !varsAt[j].containsAll(filterVars)) {
                                int newPos = j + 2;

                                // When j is i-1, newPos is i+1, so a filter that already sits just
                                // after its binding point stays where it is.
                                if (newPos < i) {
                                    // The new list is the prefix before newPos, then the moved
                                    // term, then the rest without old index i. The size stays the
                                    // same, so numExprs is still valid.
                                    List<Expr> newExprs = new ArrayList<Expr>(exprs.subList(0, newPos));
                                    Expr exprToMove = exprs.get(i);
                                    if (!movedAlready.contains(exprToMove)) {
                                        newExprs.add(exprToMove);
                                        for (int k = newPos; k < exprs.size(); k++) {
                                            if (k != i) {
                                                newExprs.add(exprs.get(k));
                                            }
                                        }
                                        block.setExprs(newExprs);
                                        movedAlready.add(exprToMove);
                                        changed = true;
                                    }
                                }
                                // Stops at the first missing index whether or not a move happened.
                                break;
                            }
                        }
                    }
                }
            }

            if (!changed) {
                break;
            }
        }
    }

    /**
     * For each index, returns the variables bound by triple terms from index 0 through that index.
     * Filter and values terms and nested blocks add nothing, and each slot is a separate copy.
     */
    private static Set<String>[] getVarsAtArray(Block block) {
        int numExprs = block.getExprs().size();
        Set<String>[] varsAt = new Set[numExprs];
        Set<String> cumVars = new HashSet<String>();
        for (int i = 0; i < numExprs; i++) {
            Expr expr = block.getExprs().get(i);
            if (expr instanceof Term) {
                Term term = (Term) expr;
                if (!term.isFilter() && !term.isValues()) { // don't add any contributed vars + constraints for filters/values
                    cumVars.addAll(term.getVars());
                }
            }
            varsAt[i] = new HashSet<String>(cumVars);
        }
        return varsAt;
    }

    /**
     * Lower values sort first. Only a term that parses as a triple, and so has a predicate, can
     * get a rank.
     */
    protected Integer getPriority(Expr expr) {
        TermPriority termPriority = null;
        if (expr instanceof Term) {
            Term term = (Term) expr;
            String predicate = term.getPredicate();
            if (predicate != null && !term.isFilter() && !term.isValues()) {
                termPriority = priorities.get(predicate);
                if (termPriority != null) {
                    // For example, "?a rm:module ?b ." falls back to position order unless ?a or
                    // ?b appears in a where-level filter, while "?a rm:module <x> ." keeps rank 1.
                    if (termPriority.shouldBeConstrained() && !isConstrained(term)) {
                        // unconstrained terms get a raw/unprioritised value
                        termPriority = null;
                    } else if (predicate.equals(PREDICATE_ArtifactFormat)) {
                        // only collection and module formats keep the priority
                        if (!term.getObject().endsWith("#Collection>") && !term.getObject().endsWith("#Module>")) {
                            termPriority = null;
                        }
                    }
                } else if ((predicate.startsWith(PREDICATE_rmAttruris_Abbrev) ||
                        predicate.startsWith(PREDICATE_rmAttruris)) && R1.equals(term.getSubject())) {
                    // Reached only when the predicate is not registered, starts with the short or
                    // full attribute prefix, and has exactly ?R1 as its subject.
                    termPriority = PRIORITY_RmAttribute;
                }
            }
        }
        // For example, an unranked expression at position 3 gets 1000003.
        return new Integer(termPriority == null ? MAX_NUM_TERMS + expr.getPosition() : termPriority.getPriority());
    }

    /**
     * True when a triple term has a constant subject or object, or when any of its
     * underscore-containing variables is used by a filter or values term in the where block. For a
     * Block only the second test applies, across all its nested terms.
     */
    private boolean isConstrained(Expr expr) {
        if (expr instanceof Term) {
            Term term = (Term) expr;
            if (!term.isFilter() && !term.isValues()) {
                String subject = term.getSubject();
                String object = term.getObject();
                if ((subject != null && !subject.startsWith(QUESTION_MARK)) || (object != null && !object.startsWith(QUESTION_MARK))) {
                    return true;
                }
            }
        }
        Set<String> whereFilterConstraints = getWhereFilterConstraints();
        List<String> vars = getVars(expr);
        for (String var : vars) {
            if (whereFilterConstraints.contains(var)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Computed once for each optimiser instance and reused for every block; `where` comes from the
     * superclass.
     */
    private Set<String> getWhereFilterConstraints() {
        if (whereFilterConstraints == null) {
            whereFilterConstraints = getFilterConstraints(where.getBlock());
        }
        return whereFilterConstraints;
    }

    /**
     * Recurses through nested blocks. Any Expr that is neither a Block nor a Term raises
     * RuntimeException.
     */
    private Set<String> getFilterConstraints(Expr expr) {
        Set<String> vars = new HashSet<String>();

        if (expr instanceof Block) {
            Block block = (Block) expr;
            for (Expr e : ((Block) block).getExprs()) {
                vars.addAll(getFilterConstraints(e));
            }
            return vars;
        }

        if (expr instanceof Term) {
            Term term = (Term) expr;
            if (term.isFilter() || term.isValues()) {
                vars.addAll(term.getVars());
            }
            return vars;
        }

        throw new RuntimeException("Unexpected: " + expr);
    }

    /**
     * Unlike Term.getVars, keeps only subject and object variables that contain an underscore,
     * skips filter and values terms, and may return duplicates.
     */
    private List<String> getVars(Expr expr) {
        List<String> vars = new ArrayList<String>();

        if (expr instanceof Block) {
            Block block = (Block) expr;
            for (Expr e : ((Block) block).getExprs()) {
                vars.addAll(getVars(e));
            }
            return vars;
        }

        if (expr instanceof Term) {
            Term term = (Term) expr;
            if (!term.isFilter() && !term.isValues()) {
                String object = term.getObject();
                if (object != null && object.startsWith(QUESTION_MARK)) {
                    if (object.contains(UNDERSCORE)) {
                        vars.add(object);
                    }
                }
                String subject = term.getSubject();
                if (subject != null && subject.startsWith(QUESTION_MARK)) {
                    if (subject.contains(UNDERSCORE)) {
                        vars.add(subject);
                    }
                }
            }
            return vars;
        }

        throw new RuntimeException("Unexpected: " + expr);
    }

    private static void addPriority(String predicate, boolean shouldBeConstrained) {
        priorities.put(predicate, new TermPriority(shouldBeConstrained));
    }

    private static void addPriority(String predicate) {
        addPriority(predicate, true);
    }

    /**
     * Each instance takes its rank from a static counter that increases on every construction, so
     * creation order in the static block sets the order.
     */
    private static final class TermPriority {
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
