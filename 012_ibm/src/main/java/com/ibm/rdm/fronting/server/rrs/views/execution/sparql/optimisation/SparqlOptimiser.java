/*
 * Parses a generated SPARQL string into a Query model, runs a fixed sequence of rewriting passes
 * over its Where clause, and renders the rewritten model back to text. Each pass is switched by a
 * public static flag, so changing one flag affects every instance in the JVM. optimise stores the
 * context and property classification in instance fields before the passes run, and optimiseWhere
 * reads those fields to build each pass. Each enabled pass is timed under its own label on a
 * PerfLog.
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

/** Optimiser for generated SPARQL queries */
public class SparqlOptimiser {

	/** whether query optimisation is enabled */
	public static boolean optimisationEnabled = true;
	/** whether graph optimisation is enabled */
	public static boolean graphOptimisationEnabled = true;
	/** whether filter elimination is enabled */
	public static boolean filterEliminationEnabled = true;
	/** whether common term elimination is enabled */
	public static boolean commonTermEliminationEnabled = true;
	/** whether term reordering is enabled */
	public static boolean termReorderingEnabled = true;
	/** whether optional mandatory elimination is enabled */
	public static boolean eliminateMandatoryOptionals = true;
    /** whether optional removal is enabled */
    public static boolean optionalRemovalEnabled = true;
	/** whether resource context removal is enabled */
	public static boolean resourceContextRemovalEnabled = true;
    /** whether union transform is enabled */
    public static boolean unionTransformEnabled = true;
    /** whether top block optimisation is enabled */
    public static boolean topBlockOptimisationEnabled = true;
    /** whether link optimisation is enabled */
    public static boolean linkOptimisationEnabled = true;
    /** whether moving filters into blocks post processing is enabled */
    public static boolean moveFiltersIntoBlocksPostProcessingEnabled = true;
	
	/**
	 * Overwritten on every call to optimise that gets past the master flag, and read by
	 * optimiseWhere when each pass is constructed; null until such a call.
	 */
	private GenContext context;
	private PropertyClassification propertyClassification;
	
	/**
	 * One performance logger for the class, shared by all instances and by both timed methods.
	 */
	private final static Log perfLogger = PerfLog.getPerfLogger(SparqlOptimiser.class);

	/**
	 * Optimise a SPARQL query
	 * @param context GenContext
	 * @param propertyClassification PropertyClassification
	 * @param sparql SPARQL query
	 * @return optimised SPARQL query
	 */
	public String optimise(GenContext context,
			PropertyClassification propertyClassification,
			String sparql) 
	{
		// Timing starts before the master flag check, so even the early return is recorded; the
		// finally block ends it on every path, including an exception thrown while parsing or by a
		// pass.
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "optimise", true, false);
		try
		{
    		// With the master flag off the input string is returned unparsed and unchanged,
    		// whatever the individual pass flags say, and the fields keep their previous values.
    		if(!optimisationEnabled)
    		{
    			return sparql;
    		}
    		
    		// These must be assigned before optimiseQuery, because every pass built in
    		// optimiseWhere is given these fields rather than the method parameters.
    		this.context = context;
    		this.propertyClassification = propertyClassification;
    		
    		// The passes mutate this parsed model in place; toString below serialises whatever
    		// state the last pass left.
    		Query query = new Query(sparql);
    		optimiseQuery(query);
    		
    		String result = query.toString();
    		
    		return result;
		}  finally
		{
			perfLog.endTiming();
		}
	}
	
	private void optimiseQuery(Query query)
	{
		// Only the Where clause is rewritten; the Query itself is passed along but optimiseWhere
		// never reads it.
		Where where = query.getWhere();
		optimiseWhere(query, where);
	}
	
	private void optimiseWhere(Query query, Where where)
	{
		PerfLog perfLog = PerfLog.getInstanceForLogger(perfLogger, "optimiseWhere");
		
		// The passes share one mutable Where and run in this fixed order, so each later pass sees
		// the output of the earlier ones; moving a block changes the input every following pass
		// receives.
		if(commonTermEliminationEnabled)
		{
			perfLog.startTiming("commonTermEliminationOptimisation", 1);
			new CommonTermEliminationSparqlOptimisation(context, where).optimise();
		}
		
		if(eliminateMandatoryOptionals)
		{
			perfLog.startTiming("eliminateMandatoryOptionalsOptimisation", 1);
			new EliminateMandatoryOptionalsSparqlOptimisation(context, where).optimise();
		}
		
		if(filterEliminationEnabled)
		{
			perfLog.startTiming("filterEliminationOptimisation", 1);
			new FilterEliminationSparqlOptimisation(context, where).optimise();
		}
		
		if(termReorderingEnabled)
		{
			perfLog.startTiming("termReorderingOptimisation", 1);
			new TermReorderingSparqlOptimisation(context, where).optimise();
		}
		
		if(optionalRemovalEnabled)
		{
			perfLog.startTiming("optionalRemovalOptimisation", 1);
			new OptionalRemovalSparqlOptimisation(context, where).optimise();
		}
		
		if(resourceContextRemovalEnabled)
		{
			perfLog.startTiming("resourceContextRemovalOptimisation", 1);
			new ResourceContextRemovalSparqlOptimisation(context, where).optimise();
		}
		
		if(unionTransformEnabled)
		{
		    // The subject post-processor runs only when both the union flag and context reuse are
		    // on, and always immediately before the union transformation.
		    if(context.isReuseEnabled())
		    {
                perfLog.startTiming("subjectSparqlPostProcessorOptimisation", 1);
                new SubjectSparqlPostProcessor(context,  where).optimise();
		    }
            perfLog.startTiming("unionTransformationOptimisation", 1);
            // Union transformation and moving filters into blocks are the only steps also given
            // the property classification.
            new UnionSparqlPostProcessor(context, propertyClassification, where).optimise();
		}
		
        if (moveFiltersIntoBlocksPostProcessingEnabled) {
            perfLog.startTiming("moveFiltersIntoBlocksPostProcessing", 1);
            new MoveFiltersIntoBlocksPostProcessor(context, propertyClassification, where).optimise();
        }
		
		if(topBlockOptimisationEnabled)
		{
            perfLog.startTiming("topBlockOptimisation", 1);
            new TopBlockPostProcessor(context, where).optimise();
		}
		
        if (linkOptimisationEnabled) {
            perfLog.startTiming("linkOptimisation", 1);
            new LinkSparqlOptimisation(context, where).optimise();
        }
        
		if(graphOptimisationEnabled)
		{
            perfLog.startTiming("graphOptimisation", 1);
            new GraphSparqlOptimisation(context, where).optimise();
		}
        
        // Closes this method's timing after the final pass, even when every pass flag is off and
        // no labelled interval was started.
        perfLog.startTiming(null, 1);
        perfLog.endTiming();
	}
	
	
}
