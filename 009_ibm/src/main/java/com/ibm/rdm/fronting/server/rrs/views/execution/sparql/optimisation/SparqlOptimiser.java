/*
 * Rewrites a SPARQL query string by parsing it into a Query, running a chain of optimisation and
 * post-processing stages over its WHERE clause, and serialising the result back to text. The
 * public static flags switch each stage on or off for every instance at once. optimise stores the
 * context and property classification in fields, and optimiseWhere reads them when it builds each
 * stage. Every stage receives the same Where object and changes it in place, so each stage sees
 * the output of the ones before it. The whole call and each stage are timed through PerfLog.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation;

import com.ibm.rdm.fronting.server.common.log.PerfLog;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.GenContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.MoveFiltersIntoBlocksPostProcessor;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.SubjectSparqlPostProcessor;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.TopBlockPostProcessor;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.UnionSparqlPostProcessor;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.CommonTermEliminationSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.EliminateMandatoryOptionalsSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.FilterEliminationSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.GraphSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.LinkSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.OptionalRemovalSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.ResourceContextRemovalSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.TermReorderingSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Query;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.PropertyClassification;

import org.apache.commons.logging.Log;

// The public static flags below are global switches for the individual optimisation stages.
public class SparqlOptimiser {

    /**
     * Master switch read at the start of optimise. When it is false, the input string is returned
     * unchanged and no parsing or stage runs. These flags are static and non-final, so a change
     * takes effect for every instance from the next call on.
     */
    public static boolean optimisationEnabled = true;
    public static boolean graphOptimisationEnabled = true;
    public static boolean filterEliminationEnabled = true;
    public static boolean commonTermEliminationEnabled = true;
    public static boolean termReorderingEnabled = true;
    public static boolean eliminateMandatoryOptionals = true;
    public static boolean optionalRemovalEnabled = true;
    public static boolean resourceContextRemovalEnabled = true;
    public static boolean unionTransformEnabled = true;
    /**
     * The only stage switched off by default. TopBlockPostProcessor runs only if this flag is set
     * to true at runtime.
     */
    public static boolean topBlockOptimisationEnabled = false;
    public static boolean linkOptimisationEnabled = true;

    public static boolean moveFiltersIntoBlocksPostProcessingEnabled = true;

    /**
     * Both fields are overwritten on each call to optimise and read by optimiseWhere when it
     * constructs the stages.
     */
    private GenContext context;
    private PropertyClassification propertyClassification;
    private static final Log perfLogger = PerfLog.getPerfLogger(SparqlOptimiser.class);

    /**
     * The finally block ends the timing on every exit path: the early return, normal completion,
     * or an exception from parsing or from a stage.
     */
    public String optimise(GenContext context, PropertyClassification propertyClassification, String sparql) {

        PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "optimise", true, false);
        try {

            if (!optimisationEnabled) {
                return sparql;
            }
            // These must be assigned before optimiseQuery runs, because the stage constructors in
            // optimiseWhere read them.
            this.context = context;
            this.propertyClassification = propertyClassification;
            Query query = new Query(sparql);
            optimiseQuery(query);
            // The stages return nothing. Their effect reaches the result only because they alter
            // the Where that this query owns.
            return query.toString();

        } finally {
            perfLog.endTiming();
        }
    }

    /**
     * Only the WHERE clause is passed to the stages; the rest of the query is serialised as
     * parsed.
     */
    private void optimiseQuery(Query query) {

        // For now, just handle where.
        Where where = query.getWhere();
        optimiseWhere(query, where);
    }

    /**
     * The stages run in a fixed order, so moving one of these blocks changes the query handed to
     * every later stage. With the default flags, 10 stages run when reuse is disabled and 11 when
     * it is enabled, since the top-block stage is skipped.
     */
    private void optimiseWhere(Query query, Where where) {

        PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "optimiseWhere");

        if (commonTermEliminationEnabled) {
            perfLog.startTiming("commonTermEliminationOptimisation", 1);
            CommonTermEliminationSparqlOptimisation optimisationStage = new CommonTermEliminationSparqlOptimisation(context, where);
            optimisationStage.optimise();
        }
        if (eliminateMandatoryOptionals) {
            perfLog.startTiming("eliminateMandatoryOptionalsOptimisation", 1);
            EliminateMandatoryOptionalsSparqlOptimisation optimisationStage = new EliminateMandatoryOptionalsSparqlOptimisation(context, where);
            optimisationStage.optimise();
        }
        if (filterEliminationEnabled) {
            perfLog.startTiming("filterEliminationOptimisation", 1);
            FilterEliminationSparqlOptimisation optimisationStage = new FilterEliminationSparqlOptimisation(context, where);
            optimisationStage.optimise();
        }
        if (termReorderingEnabled) {
            perfLog.startTiming("termReorderingOptimisation", 1);
            // Within each block, this stage sorts the expressions so that prioritised predicates
            // come first. It then moves FILTER and VALUES terms to just after the term that
            // completes their variables, so later stages see that order.
            TermReorderingSparqlOptimisation optimisationStage = new TermReorderingSparqlOptimisation(context, where);
            optimisationStage.optimise();
        }
        if (optionalRemovalEnabled) {
            perfLog.startTiming("optionalRemovalOptimisation", 1);
            OptionalRemovalSparqlOptimisation optimisationStage = new OptionalRemovalSparqlOptimisation(context, where);
            optimisationStage.optimise();
        }
        if (resourceContextRemovalEnabled) {
            perfLog.startTiming("resourceContextRemovalOptimisation", 1);
            ResourceContextRemovalSparqlOptimisation optimisationStage = new ResourceContextRemovalSparqlOptimisation(context, where);
            optimisationStage.optimise();
        }
        if (unionTransformEnabled) {
            // SubjectSparqlPostProcessor runs only when the union transform is on and the context
            // has reuse enabled. When it runs, it always runs immediately before
            // UnionSparqlPostProcessor.
            if (context.isReuseEnabled()) {
                perfLog.startTiming("subjectSparqlPostProcessorOptimisation", 1);
                SubjectSparqlPostProcessor optimisationStage = new SubjectSparqlPostProcessor(context, where);
                optimisationStage.optimise();
            }
            perfLog.startTiming("unionTransformationOptimisation", 1);
            // propertyClassification is passed only to this stage and to
            // MoveFiltersIntoBlocksPostProcessor; the other stages get just the context and the
            // Where.
            UnionSparqlPostProcessor optimisationStage = new UnionSparqlPostProcessor(context, propertyClassification, where);
            optimisationStage.optimise();
        }
        // This runs after the union transform, so filters are moved within the block structure
        // that the transform produced.
        if (moveFiltersIntoBlocksPostProcessingEnabled) {
            perfLog.startTiming("moveFiltersIntoBlocksPostProcessing", 1);
            MoveFiltersIntoBlocksPostProcessor postProcessor = new MoveFiltersIntoBlocksPostProcessor(context, propertyClassification, where);
            postProcessor.optimise();
        }
        if (topBlockOptimisationEnabled) {
            perfLog.startTiming("topBlockOptimisation", 1);
            TopBlockPostProcessor topBlockOptimisation = new TopBlockPostProcessor(context, where);
            topBlockOptimisation.optimise();
        }
        if (linkOptimisationEnabled) {
            perfLog.startTiming("linkOptimisation", 1);
            LinkSparqlOptimisation linkOptimisation = new LinkSparqlOptimisation(context, where);
            linkOptimisation.optimise();
        }
        if (graphOptimisationEnabled) {
            perfLog.startTiming("graphOptimisation", 1);
            GraphSparqlOptimisation graphOptimisation = new GraphSparqlOptimisation(context, where);
            graphOptimisation.optimise();
        }
        // This runs even when every stage is disabled, so the perf log for optimiseWhere is always
        // started and ended once per call.
        perfLog.startTiming(null, 1);
        perfLog.endTiming();
    }

}
