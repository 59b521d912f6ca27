package com.ibm.rdm.fronting.server.rrs.views.execution.sparql;

import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.SparqlOptimiser;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.IViewExecutionTypeModel;
import com.ibm.rdm.fronting.server.rrs.views.execution.types.PropertyClassification;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to model a fragment of SPARQL query
 * that is about a property or link.
 * 
 */
public class SparqlFragment {

	private static Log logger = LogFactory.getLog(SparqlFragment.class);

    /**
     * Lhs of the fragment
     * The exact format depends on context.
     */
	private String field;

    /**
     * Set optional to true if the binding is optional
     */
	private boolean optional;
	

    /**
     * Set notBound to true if the binding should be 
     * "optional" but "not bound".
     */
	private boolean notBound;

    /**
     * Set to true if this fragment represents or includes a filter
     */
	private boolean filter;
	
	/**
	 * Set to true if this fragment represents a VALUES clause
	 */
	private boolean values;

    /**
     * If this fragment is for a link (incorporating a triple)
     * then from is the subject of the triple
     */
	private String from;
    /**
     * If this fragment is for a link (incorporating a triple)
     * then to is the object of the triple
     */
	private String to;
	
	/**
	 * Actual SPARQL for the field
	 */
	public StringBuilder sparql = new StringBuilder();

    /**
     * Default constructor
     */
    public SparqlFragment() {    	
    }

    

    /**
     * Starts from the given text, with no field, link ends or flags set.
     */
    public SparqlFragment(String sparql) {
    	append(sparql);
    }



	/**
	 * @return the field
	 */
	public String getField() {
		return field;
	}



	/**
	 * @param field the field to set
	 */
	public void setField(String field) {
		this.field = field;
	}



	public boolean isOptional()
	{
		return optional;
	}

	public void setOptional(boolean optional)
	{
		this.optional = optional;
	}

	public boolean isNotBound()
	{
		return notBound;
	}
	
	public void setNotBound(boolean not)
	{
		notBound = not;
	}
	
	public boolean isFilter()
	{
		return filter;
	}
	
	public boolean isValues()
	{
		return values;
	}
	
	/**
	 * True when the fragment is a FILTER or a VALUES clause, or includes one.
	 */
	public boolean isFilterOrValues(){
		if (filter || values){
			return true;
		}
		return false;
	}


	/**
	 * @return the from
	 */
	public String getFrom() {
		return from;
	}



	/**
	 * @param from the from to set
	 */
	public void setFrom(String from) {
		this.from = from;
	}



	/**
	 * @return the to
	 */
	public String getTo() {
		return to;
	}



	/**
	 * @param to the to to set
	 */
	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Counts as a link as soon as either end is set.
	 */
	public boolean isForLink()
	{
		if (from==null && to==null){
			return false;
		}
		else {
			return true;
		}
	}

	public void setFilter(boolean filter)
	{
		this.filter = filter;
	}

	public void setValues(boolean values)
	{
		this.values = values;
	}
	
	/**
	 * @return the sparql
	 */
	public String getSparql() {
		return sparql.toString();
	}



	/**
	 * @param sparql the sparql to set
	 */
	public void setSparql(String sparql) {
		this.sparql = new StringBuilder(sparql);
	}

	public void append(SparqlFragment fragment)
	{
        sparql.append(fragment.getSparql());
	}
	
	public void append(Object sparql)
	{
        this.sparql.append(sparql);				
	}
	
	public void insertBeforeLastFilter(SparqlFragment fragment)
	{
        insertBeforeLastFilter(fragment.getSparql());
	}

	public void insertBeforeLastFilter(Object sparql)
	{
        String sparqlString = this.sparql.toString();
        String lines[] = sparqlString.split("\n");
        int insertPos = 1;
        for (int i=lines.length-1;i>=0;--i){
        	String line = lines[i];
        	if ( (line.indexOf("FILTER (")>=0) && (line.indexOf("FILTER(")>=0)){
        	}
        	else {
        		insertPos = i;
        		break;
        	}        	
        }
        this.sparql = new StringBuilder();
        for (int i=0;i<insertPos-1;++i){    		
        	this.sparql.append(lines[i]).append("\n");
        }
        this.sparql.append(sparql);
        for (int i=insertPos-1;i<lines.length;++i){
        	this.sparql.append(lines[i]).append("\n");
        }
	}
	
	/**
	 * Returns a new fragment and leaves both inputs unchanged. Field, from and to come only from
	 * this fragment. Each flag is set if either side has it, and the text is this fragment's
	 * followed by the other's.
	 */
	public SparqlFragment combine(SparqlFragment fragment)
	{
		SparqlFragment combined = new SparqlFragment(sparql.toString());
		combined.setField(field);
		combined.setNotBound(notBound || fragment.isNotBound());
		combined.setOptional(optional || fragment.isOptional());
		combined.setFilter(isFilter() || fragment.isFilter());
		combined.setValues(isValues() || fragment.isValues());
		combined.setFrom(from);
		combined.setTo(to);		
		combined.append(fragment);
		return combined;
	}
	
	/**
	 * A link is claimed only by whichever end sorts lower, so a link between "a" and "b" matches
	 * "a" but not "b" and is not emitted twice. A plain field matches its own name or any dotted
	 * sub-path, so "a.b" matches "a" but "ab" does not.
	 */
	public boolean isForObject(String object)
	{
		if (isForLink()){
			if ( (from.equals(object) && (from.compareTo(to)<=0)) || (to.equals(object)&& (to.compareTo(from)<=0))){
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (getField().equals(object) ||
					getField().startsWith(object+".")){
				return true;
			}
			else {
				return false;
			}
		}
	}
	
    /**
     * Prefixes every line with two spaces and ends each with a newline. Trailing empty lines are
     * lost because split drops them.
     */
    public void indent()
    {
    	if (sparql==null){
    		return;
    	}
    	String ss[] = sparql.toString().split("\n");
    	StringBuilder sb = new StringBuilder();
    	for (int i=0;i<ss.length;++i)
    	{
    		sb.append("  ");
    		sb.append(ss[i]);
    		sb.append("\n");
    	}
    	sparql = sb;    	
    }
    
	/**
	 * Each call uses a new post processor, so lines held back for moving down never carry over
	 * from an earlier call.
	 */
	public void postProcess()
	{
		long t1 = System.currentTimeMillis();
		SparqlPostProcessor pp = new SparqlPostProcessor();
		sparql = new StringBuilder(pp.postProcess(sparql.toString()));
		// Elapsed time is measured always but only logged when debug logging is on.
		if (logger.isDebugEnabled()){
			long latency = System.currentTimeMillis()-t1;
			logger.debug(((Messages)RRSNLS.getNLS(Messages.class)).SparqlFragment_0+latency+((Messages)RRSNLS.getNLS(Messages.class)).SparqlFragment_1);
		}
	}
	
	public void substitutePostProcess(GenContext context, IViewExecutionTypeModel typeModel, PropertyClassification propertyClassification)
	{
		long t1 = System.currentTimeMillis();
		SubstitutePostProcessor pp = new SubstitutePostProcessor();
		sparql = new StringBuilder(pp.postProcess(context, typeModel, sparql.toString()));
		if (logger.isDebugEnabled()){
			long latency = System.currentTimeMillis()-t1;
			logger.debug(((Messages)RRSNLS.getNLS(Messages.class)).SparqlFragment_0+latency+((Messages)RRSNLS.getNLS(Messages.class)).SparqlFragment_1);
		}
	}
	
	public void optimise(GenContext context, PropertyClassification propertyClassification)
	{
		long t1 = System.currentTimeMillis();
		SparqlOptimiser opt = new SparqlOptimiser();
		sparql = new StringBuilder(opt.optimise(context,propertyClassification,sparql.toString()));
		if (logger.isDebugEnabled()){
			long latency = System.currentTimeMillis()-t1;
			logger.debug(((Messages)RRSNLS.getNLS(Messages.class)).SparqlFragment_2+latency+((Messages)RRSNLS.getNLS(Messages.class)).SparqlFragment_3);
		}
	}
	
	/**
	 * The field name appears as a "name:" header line. OPTIONAL wraps only the text, and the
	 * closing brace gets no trailing newline.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if (field != null){
		   sb.append(field);
		   sb.append(":\n");
		}
		if (optional){
			sb.append("OPTIONAL {\n");
		}
		sb.append(sparql);
		if (optional){
			sb.append("}");
		}
		return sb.toString();
	}
}
