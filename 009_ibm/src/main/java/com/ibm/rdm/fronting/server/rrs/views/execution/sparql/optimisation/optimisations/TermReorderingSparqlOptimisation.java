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
     * Offset for unprioritised exprs. Ranks run from 0 to 14, so with non-negative positions a
     * term at position 3 gets 1000003 and sorts after rm:module at rank 1. Unprioritised exprs
     * keep their original relative order.
     */
    private static final int MAX_NUM_TERMS = 1000000;
    private static final String PREDICATE_ArtifactFormat = "<http://www.ibm.com/xmlns/rdm/types/ArtifactFormat>";
    private static final String PREDICATE_rmAttruris = "<http://www.ibm.com/xmlns/rdm/attributeuris/";
    private static final String PREDICATE_rmAttruris_Abbrev = "rmattruris";
    private static final String QUESTION_MARK = "?";
    private static final String R1 = "?R1";
    private static final String UNDERSCORE = "_";

    private static final TermPriority PRIORITY_RmAttribute;

    /**
     * Lookup is an exact string match on the predicate as written in the term, so prefixed and
     * full IRI forms are listed separately.
     */
    private static Map<String, TermPriority> priorities = new HashMap<String, TermPriority>();

    static {

        // Initialisation of list of priorities; earlier entries get higher priority.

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

        // rm:lock is prioritised without requiring the term to be constrained.
        addPriority("rm:lock", false);

        // Created between rm:lock and dcterms:contributor, so it takes rank 11 of 0 to 14 from the
        // shared counter. Moving this line shifts the rank of attribute terms relative to the
        // others. It is not put in the map and is applied by prefix match in getPriority.
        PRIORITY_RmAttribute = new TermPriority(false);

        addPriority("dcterms:contributor");
        addPriority("dcterms:creator");
        addPriority(PREDICATE_ArtifactFormat);
    }

    /**
     * Computed once per instance on first use. Reordering only moves exprs within a block, so the
     * set of FILTER and VALUES variables stays the same.
     */
    private Set<String> whereFilterConstraints;

    public TermReorderingSparqlOptimisation(GenContext context, Where where) {
        super(context, where);
    }

    //
    // The optimisation here manages the relative position of FILTERs and VALUES compared to other terms/nested
    // blocks.  It is broken into 2 phases: a priority sort of the expressions, followed by moving the filter and
    // values terms to just after the terms that introduce their variables.
    //
    @Override
    public void optimise(Block block) {

        // Stage 1 - sort expressions based on priority.  Prioritised terms come first; everything else keeps its
        // original relative order.
        Collections.sort(block.getExprs(), new Comparator<Expr>() {

            // getPriority is recomputed on every comparison. FILTER and VALUES never get a rank,
            // so they sort by original position. Equal ranks keep their current order because
            // Collections.sort is stable.
            public int compare(Expr o1, Expr o2) {
                return getPriority(o1).compareTo(getPriority(o2));
            }
        });

        // Don't move any FILTERs or VALUES twice or this optimisation could loop between 2 locations.
        Set<Expr> movedAlready = new HashSet<>();

        // Stage 2 - move FILTERs and VALUES to just after the last non-filter term introducing a variable referenced by
        // the FILTER or VALUES.  TODO make this more efficient - e.g. doesn't need to keep looping over everything
        // just because we moved one term.
        boolean moved = true;
        // Any move invalidates positions and varsAt, so the whole block is scanned again. The loop
        // ends because each FILTER or VALUES can be moved at most once.
        while (moved) {
            moved = false;
            // Get the variables introduced at each position.  We can do this in O(n) instead of O(n * n) because we
            // can use a cumulative set and record the var set at each position.  Thus we can just "look-up" in the
            // array during the main analysis.
            Set[] varsAt = getVarsAtArray(block);
            int numExprs = block.getExprs().size();
            for (int n = 0; n < numExprs; n++) {

                @SuppressWarnings("unchecked")
                List<Expr> exprs = block.getExprs();
                Expr expr = exprs.get(n);
                if (expr instanceof Term) {

                    Term filterTerm = (Term) expr;
                    if (!(filterTerm.isFilter() || filterTerm.isValues())) {
                        continue;
                    }
                    Set<String> filterVars = filterTerm.getVars();

                    // Search backwards for the first position at which not all variables referenced by the FILTER or
                    // VALUES have been introduced yet...
                    int i = n - 1;
                    // Worked example: exprs [A(?x), B(?y), C(?z), FILTER(?y)] with n = 3.
                    // varsAt[2] and varsAt[1] contain ?y but varsAt[0] does not, so i stops at 0
                    // and the FILTER moves to position 2, giving [A, B, FILTER, C]. If i reaches
                    // -1, varsAt[0] already holds every referenced variable (always true for a
                    // FILTER with none), so the target is position 1.
                    while (i >= -1) {
                        if (i != -1 && varsAt[i].containsAll(filterVars)) {
                            i--;
                            continue;
                        }

                        // The term at i + 1 completes the referenced variables, so move the filter to just after it,
                        // i.e. to position i + 2.
                        int startCopyAt = i+2;
                        // Terms only ever move earlier. If a referenced variable is never
                        // introduced before n, i stays at n - 1, startCopyAt is n + 1, and the
                        // term stays put; the same holds at n = 0.
                        if (startCopyAt < n) {
                            List<Expr> newList = new ArrayList<Expr>(exprs.subList(0, startCopyAt));
                            Expr exprToAdd = exprs.get(n);
                            if (!movedAlready.contains(exprToAdd)) {
                                newList.add(exprToAdd);
                                for (int j = startCopyAt; j < exprs.size(); j++) {
                                    if (j != n) {
                                        newList.add(exprs.get(j));
                                    }
                                }
                                block.setExprs(newList);
                                moved = true;
                                movedAlready.add(exprToAdd);
                            }
                            break;
                        } else {

                            // Do nothing if the term does not actually need to move
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Nested blocks and other non-Term exprs add no variables, so a variable bound only inside a
     * nested block never counts as introduced here.
     */
    private static Set[] getVarsAtArray(Block block) {

        // Get the cumulative variables introduced at each position in the list of exprs within the specified block -
        // *ignoring VALUES and FILTER terms*
        int numExprs = block.getExprs().size();
        Set[] varsAt = new Set[numExprs];
        Set<String> cumVars = new HashSet<>();
        for (int i = 0; i < numExprs; i++) {

            Expr expr = block.getExprs().get(i);
            if (expr instanceof Term) {

                Term term = (Term) expr;
                if (!(term.isFilter() || term.isValues())) {
                    cumVars.addAll(term.getVars());
                }
            }
            // VERY IMPORTANT - take a snapshot of the then current cumVars for this array position!  We don't want to just reference the
            // current collection or we will get the same answer for all values of i basically.
            varsAt[i] = new HashSet<String>(cumVars);
        }
        return varsAt;
    }

    protected Integer getPriority(Expr expr) {

        TermPriority termPriority = null;

        if (expr instanceof Term) {

            Term term = (Term) expr;

            String predicate = term.getPredicate();
            if ((predicate != null) && !term.isFilter() && !term.isValues()) {

                termPriority = priorities.get(predicate);
                if (termPriority != null) {

                    // Predicates registered through the one-argument addPriority need the term to
                    // be constrained; rm:lock does not. ArtifactFormat terms keep their rank only
                    // when the object ends with #Collection> or #Module>.
                    if (termPriority.shouldBeConstrained() && !isConstrained(term)) {

                        // We'd like to prioritise this term, but it's not constrained so we should avoid doing so.
                        termPriority = null;

                    } else if (predicate.equals(PREDICATE_ArtifactFormat)) {

                        // Only collection and module formats are prioritised.
                        if (!term.getObject().endsWith("#Collection>") && !term.getObject().endsWith("#Module>")) {
                            termPriority = null;
                        }
                    }

                } else {

                    // The "priorities" map only contains selected predicates.  Other predicates keep the default
                    // priority, except attribute predicates on ?R1.

                    if ((predicate.startsWith(PREDICATE_rmAttruris_Abbrev) || predicate.startsWith(PREDICATE_rmAttruris))
                            && (R1.equals(term.getSubject()))) {

                        // If ?R1 is bound by VALUES in a query involving modules, leave the attribute term at default
                        // priority; otherwise give it the attribute priority.
                        String whereStr = where.toString();
                        // A plain substring test on the serialised where, rebuilt on each call.
                        if (whereStr.contains("VALUES ?R1") && whereStr.contains("rm:module")) {
                            termPriority = null;

                        } else {
                            termPriority =  PRIORITY_RmAttribute;
                        }
                    }
                }
            }
        }

        // Lower values sort first.
        int returnValue;
        if (termPriority == null) {

            // No priority applies, so use the original term position in the query, offset by a high number so that
            // prioritised terms come first while the order of all other terms is preserved.
            returnValue = MAX_NUM_TERMS + expr.getPosition();

        } else {

            returnValue = termPriority.getPriority();
        }

        return new Integer(returnValue);
    }

    /**
     * Constrained means a non-variable subject or object, or a variable referenced by some FILTER
     * or VALUES anywhere in the where. Only variables containing an underscore are checked, so ?R1
     * can never be constrained through a FILTER.
     */
    private boolean isConstrained(Expr expr) {

        if (expr instanceof Term) {

            Term term = (Term) expr;
            if (!(term.isFilter() || term.isValues())) {

                // A subject or object that is not a variable constrains the term
                String subject = term.getSubject();
                String object = term.getObject();
                // A null subject or object does not make the term constrained.
                if (((subject != null) && !subject.startsWith(QUESTION_MARK)) || ((object != null) && !object.startsWith(QUESTION_MARK))) {
                    return true;
                }
            }
        }

        Set<String> whereFilterConstraints = getWhereFilterConstraints();

        // Flag as constrained if any of the term's variables are constrained by a FILTER or VALUES.
        List<String> vars = getVars(expr);
        for (String var : vars) {
            if (whereFilterConstraints.contains(var)) {
                return true;
            }
        }
        return false;
    }

    private Set<String> getWhereFilterConstraints() {
        if (whereFilterConstraints == null) {
            whereFilterConstraints = getFilterConstraints(where.getBlock());
        }
        return whereFilterConstraints;
    }

    /**
     * Recurses into every nested block as well. Any Expr that is neither Block nor Term throws.
     */
    private Set<String> getFilterConstraints(Expr expr) {

        // Get variable names constrained by all FILTERs in the top block, plus VALUES items, i.e.
        // VALUES ?m {rm:rrm} FILTER(?epoch > 0 && ((?finished > ?started || ?finished = ?started) && ?prog = translate(?done))) }
        // gives { ?epoch ?finished ?started ?prog ?done ?m }.
        @SuppressWarnings("unchecked")
        Set<String> vars = new HashSet();
        if (expr instanceof Block) {

            Block block = (Block) expr;
            for (Expr expr2 : block.getExprs()) {
                vars.addAll(getFilterConstraints(expr2));
            }

        } else if (expr instanceof Term) {

            Term term = (Term) expr;
            if (term.isFilter() || term.isValues()) {
                vars.addAll(term.getVars());
            }

        } else {
            throw new RuntimeException("Unexpected: " + expr);
        }
        return vars;
    }

    /**
     * Only subject and object variables whose names contain an underscore are collected, object
     * before subject; the list may contain duplicates.
     */
    private List<String> getVars(Expr expr) {

        List<String> vars = new ArrayList<>();
        if (expr instanceof Block) {

            Block block = (Block) expr;
            for (Expr expr2 : block.getExprs()) {
                vars.addAll(getVars(expr2));
            }

        } else if (expr instanceof Term) {

            Term term = (Term) expr;
            if (!(term.isFilter() || term.isValues())) {

                // Collect subject and object variables whose names contain an underscore
                String object = term.getObject();
                if ((object != null) && object.startsWith(QUESTION_MARK) && object.contains(UNDERSCORE)) {
                    vars.add(object);
                }
                String subject = term.getSubject();
                if ((subject != null) && subject.startsWith(QUESTION_MARK) && subject.contains(UNDERSCORE)) {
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
     * A rank is the creation order of TermPriority objects, which are created only in the static
     * initialiser. The order of the addPriority calls there is therefore the ranking, and lower
     * ranks sort first.
     */
    private static final class TermPriority {

        private static int priority;

        private final int nPriority;
        private final boolean shouldBeConstrained;

        protected TermPriority(boolean shouldBeConstrained) {
            nPriority = priority++;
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
