/*
 * Rewrites a generated SPARQL string by parsing it into a Query, running a fixed sequence of
 * rewriting passes over its WHERE clause in place, and serialising the changed model back to text.
 * Each pass is gated by a public static flag, so a flag change affects every instance and every
 * later call. When optimisationEnabled is false the input string is returned untouched and nothing
 * is parsed. The optimise call stores its context and property classification in fields that the
 * passes then read, so one instance must not serve two calls at once. The whole call and each pass
 * are timed through a performance log.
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
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.LinkReorderingSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.LinkSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.OptionalRemovalSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.ResourceContextRemovalSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.optimisations.TermReorderingSparqlOptimisation;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Query;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql.Where;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.PropertyClassification;

import org.apache.commons.logging.Log;

public class SparqlOptimiser {

	/**
	 * Master switch, checked before parsing; when false, optimise returns its argument unchanged.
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
	public static boolean topBlockOptimisationEnabled = true;
	/**
	 * Gates two separate passes: link reordering early in the sequence, and link optimisation
	 * after top-block processing.
	 */
	public static boolean linkOptimisationEnabled = true;
	public static boolean moveFiltersIntoBlocksPostProcessingEnabled = true;

	/**
	 * Assigned on every optimise call and read by optimiseWhere when it builds each pass, so it
	 * only holds meaningful values during a call.
	 */
	private GenContext context;
	private PropertyClassification propertyClassification;

	private static final Log perfLogger = PerfLog.getPerfLogger(SparqlOptimiser.class);

	/**
	 * Returns the rewritten SPARQL. The timing is ended in finally, so it is recorded even when
	 * parsing or a pass throws.
	 */
	public String optimise(GenContext context, PropertyClassification propertyClassification, String sparql) {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "optimise", true, false);
		try {
			if (!optimisationEnabled) {
				return sparql;
			}

			this.context = context;
			this.propertyClassification = propertyClassification;

			// Every pass mutates the Where taken from this object, and toString then serialises
			// the mutated model rather than the input text.
			Query query = new Query(sparql);
			optimiseQuery(query);
			return query.toString();
		} finally {
			perfLog.endTiming();
		}
	}

	private void optimiseQuery(Query query) {
		Where where = query.getWhere();
		optimiseWhere(query, where);
	}

	/**
	 * Passes run in this fixed order on the same Where, each seeing the previous pass's output, so
	 * moving or disabling one changes what later passes receive.
	 */
	private void optimiseWhere(Query query, Where where) {
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "optimiseWhere");
		if (commonTermEliminationEnabled) {
			perfLog.startTiming("commonTermEliminationOptimisation", 1);
			new CommonTermEliminationSparqlOptimisation(context, where).optimise();
		}
		if (eliminateMandatoryOptionals) {
			perfLog.startTiming("eliminateMandatoryOptionalsOptimisation", 1);
			new EliminateMandatoryOptionalsSparqlOptimisation(context, where).optimise();
		}
		if (filterEliminationEnabled) {
			perfLog.startTiming("filterEliminationOptimisation", 1);
			new FilterEliminationSparqlOptimisation(context, where).optimise();
		}
		if (linkOptimisationEnabled) {
			perfLog.startTiming("linkReorderingOptimisation", 1);
			new LinkReorderingSparqlOptimisation(context, where).optimise();
		}
		if (termReorderingEnabled) {
			perfLog.startTiming("termReorderingOptimisation", 1);
			new TermReorderingSparqlOptimisation(context, where).optimise();
		}
		if (optionalRemovalEnabled) {
			perfLog.startTiming("optionalRemovalOptimisation", 1);
			new OptionalRemovalSparqlOptimisation(context, where).optimise();
		}
		if (resourceContextRemovalEnabled) {
			perfLog.startTiming("resourceContextRemovalOptimisation", 1);
			new ResourceContextRemovalSparqlOptimisation(context, where).optimise();
		}
		if (unionTransformEnabled) {
			// Subject post-processing runs only inside the union transform and only when the
			// context has reuse enabled, and it always runs before the union processor.
			if (context.isReuseEnabled()) {
				perfLog.startTiming("subjectSparqlPostProcessorOptimisation", 1);
				new SubjectSparqlPostProcessor(context, where).optimise();
			}
			perfLog.startTiming("unionTransformationOptimisation", 1);
			// Only this processor and the move-filters processor are given the property
			// classification.
			new UnionSparqlPostProcessor(context, propertyClassification, where).optimise();
		}
	
		if (moveFiltersIntoBlocksPostProcessingEnabled) {
			perfLog.startTiming("moveFiltersIntoBlocksPostProcessing", 1);
			new MoveFiltersIntoBlocksPostProcessor(context,propertyClassification, where).optimise();
		}
		if (topBlockOptimisationEnabled) {
			perfLog.startTiming("topBlockOptimisation", 1);
			new TopBlockPostProcessor(context, where).optimise();
		}
		if (linkOptimisationEnabled) {
			perfLog.startTiming("linkOptimisation", 1);
			new LinkSparqlOptimisation(context, where).optimise();
		}
		if (graphOptimisationEnabled) {
			perfLog.startTiming("graphOptimisation", 1);
			new GraphSparqlOptimisation(context, where).optimise();
		}
		perfLog.startTiming(null, 1);
		perfLog.endTiming();
	}

}
