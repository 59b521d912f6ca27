/*
 * Holds the form state and results of a debug explorer query page: the query text and syntax
 * flags, scope, timing strings, error, and the results with a parallel list of per-result views.
 * Setting the query also parses its SELECT clause into binding names. Setting results rebuilds the
 * views, using the service registry and front-side URL from Activator. getCountQuery and
 * getSparqlOffset derive a count query and the OFFSET value from the stored query text by plain
 * string search.
 */
package com.ibm.rdm.fronting.server.services.debug.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DebugExplorerQueryViewInfo {
	/**
	 * Variable name that getCountQuery binds the count to, so the count can be read back under
	 * this name.
	 */
	public static final String PRE_COUNT_BINDING_NAME = "count";
	private String queryTitle = "Query";
	private String submitQueryButtonText = "Submit";
	private String projectAreaName = "";
	private List<IJAFProjectArea> projects = null;
	private boolean isQueryEditable = true;
	private String projectAreaUrl = "";
	private boolean isARQ = true;
	private boolean isPreCount = true;
	private String query = "";
	private String queryUrl = "";
	private String preCount = "0";
	/**
	 * -1 means not yet parsed; getSparqlOffset fills this in once and returns the stored value on
	 * later calls.
	 */
	private long sparqlOffset = -1;
	private List<Result> queryResults = null;
	private List<DebugExplorerQueryResultView> queryResultViews = null;
	private List<String> bindingNames = new ArrayList<String>();
	private long totalResults = 0;
	private String preCountExecutionTime = null;
	private String queryExecutionTime = null;
	private String error = null;
	private Map<String, String> configurations = null;
	private String configuration = null;
	private boolean rql = false; 
	private Integer iterations = 1; 
	private boolean jtsDirectRequest = false;
	
	public DebugExplorerQueryViewInfo(IDoNothingInterface context, List<IJAFProjectArea> projects, Map<String, String> configurations) {
		// Projects are stored in the order DebugUtil.getSortedProjectsList returns.
		this.projects = DebugUtil.getSortedProjectsList(projects);		
		this.configurations = configurations;
	}
	
	/**
	 * Set true to use RQL query otherwise SPARQL query will be used
	 */
	public void setRQL(boolean rql){
		this.rql = rql;
	}
	
	/**
	 * Returns true if the query uses the RQL syntax other wise uses the SPARQL syntax
	 */
	public boolean isRQL(){
		return this.rql;
	}

	public String getProjectAreaUrl() {
		return projectAreaUrl;
	}
	
	public void setProjectAreaUrl(String projectAreaUrl) {
		this.projectAreaUrl = projectAreaUrl;
	}
	
	public String getProjectAreaName() {
		return projectAreaName;
	}
	
	public void setProjectAreaName(String projectAreaName) {
		this.projectAreaName = projectAreaName;
	}
	
	public boolean isARQ() {
		return isARQ;
	}
	
	public void setARQ( boolean isARQ) {
		this.isARQ = isARQ;
	}
	
	public String getQuery() {
		return query;
	}
	
	/**
	 * Replaces the text from SELECT up to the character before WHERE with a count(distinct *)
	 * projection, then drops everything from the first lowercase "offset". For example, "SELECT ?s
	 * ?p WHERE {?s ?p ?o} offset 10" becomes "SELECT (count (distinct *) as ?count) \n WHERE {?s
	 * ?p ?o} ". The keyword search ignores case, but "offset" must be lowercase.
	 */
	public String getCountQuery() {
		String countQuery = query;
		
	    int startOfSELECTIndex = query.toUpperCase().indexOf("SELECT");
	    int startOfWHEREIndex = query.toUpperCase().indexOf("WHERE");

	    if (startOfSELECTIndex >= 0 || startOfWHEREIndex >= 0) {
	    	String selectString = query.substring(startOfSELECTIndex, startOfWHEREIndex - 1);
	    	String selectCountString = String.format("SELECT (count (distinct *) as ?%s) \n",PRE_COUNT_BINDING_NAME);
	    	
	    	countQuery = countQuery.replace(selectString, selectCountString);
	    	
	    	int offsetIndex = countQuery.indexOf("offset");
			if(offsetIndex > 0){
				countQuery = countQuery.substring(0,offsetIndex);
			}  	
	    	
	    }else{
		    // A query with neither SELECT nor WHERE has no count form and gives null.
		    return null;
	    }
	    
	    return countQuery;
	  
	}
	
	public void setQuery(String query) {
		// Binding names are computed before the query is stored. If parsing throws, bindingNames
		// is already emptied but the previous query text is kept.
		computeBindingNames(query);
		this.query = query;
	}

    public String getQueryScope() {
        // projectAreaName starts as "" rather than null, so the URL is used as the label only
        // after the name was set to null.
        if (projectAreaUrl != null && projectAreaUrl.length()>0){
            return "Project '"+(projectAreaName != null ? projectAreaName : projectAreaUrl) + "'";
        }
        return "Repository";
    }
    
    public void setQueryIterations( Integer iterations){
    	this.iterations = iterations;
    }
    
    public Integer getQueryIterations(){
    	return iterations;
    }
	
	public String getQueryUrl() {
		return queryUrl;
	}

	public void setQueryUrl(String queryUrl) {
		this.queryUrl = queryUrl;
	}
	
	public List<Result> getQueryResults() {
		// Never returns null; a missing list is replaced by a stored empty one that callers may
		// add to.
		if (queryResults == null){
			queryResults = new ArrayList<Result>();
		}
		return queryResults;
	}
	
	public List<DebugExplorerQueryResultView> getQueryResultViews(){
		if (queryResultViews == null){
			queryResultViews = new ArrayList<DebugExplorerQueryResultView>();
		}
		return queryResultViews;
	}
	
	public void setQueryResults( List<Result> queryResults) {
		this.queryResults = queryResults;
		// The views list is rebuilt on every call, one view per result in the same order; a null
		// argument fails in the loop below.
		queryResultViews = new ArrayList<DebugExplorerQueryResultView>();
		
		IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);
	    IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
	    String frontingUrl = config.getRDMFrontSideURL();
		for ( Result result : queryResults ){
			queryResultViews.add(new DebugExplorerQueryResultView( result, serviceInfoRegistry, frontingUrl ));
		}
	}
	
	private void computeBindingNames(String query){
		bindingNames = new ArrayList<String>();
		
		if (query == null){
			return;
		}
		
		// Takes the text between the first SELECT and the first WHERE (case-insensitive), splits
		// it on single spaces and keeps tokens starting with '?', without the '?'. E.g. "SELECT
		// DISTINCT ?s ?p WHERE …" gives [s, p].
		int endOfSELECTIndex = query.toUpperCase().indexOf("SELECT");

	    int startOfWHEREIndex = query.toUpperCase().indexOf("WHERE");

	    if (endOfSELECTIndex < 0 && startOfWHEREIndex < 0) {
	      return;
	    }
	    
	    // A query containing DESCRIBE past its first character yields no binding names.
	    if (query.toUpperCase().indexOf("DESCRIBE") > 0){
	    	return;
	    }

	    // Exactly one of the two keywords present is rejected with a RuntimeException, which
	    // reaches the caller of setQuery.
	    if ((endOfSELECTIndex < 0 && startOfWHEREIndex >= 0)
	        || (endOfSELECTIndex >= 0 && startOfWHEREIndex < 0)) {
	      throw new RuntimeException("SELECT and WHERE must be used together.");
	    }
	    
	    String bindingString = query.substring(endOfSELECTIndex+"SELECT".length(), startOfWHEREIndex);
	    
	    String[] bindings = bindingString.split(" ");
	    for(String binding : bindings){
	    	String bindingName = binding.trim();
	    	if (bindingName.length() > 0){
	    		if (bindingName.startsWith("?")){
	    			bindingName = bindingName.substring(1);
	    			bindingNames.add(bindingName);
	    		}	    		
	    	}
	    }
	}
	
	public List<String> getBindingNames(){		
		return bindingNames;
	}
	
	public List<IJAFProjectArea> getProjects() {
		return projects;
	}
	
	public boolean isPreCount() {
		return isPreCount;
	}
	
	public void setPreCount( boolean isPreCount) {
		this.isPreCount = isPreCount;
	}
	
	public String getPreCount() {
		return preCount;
	}
	
	/**
	 * Overload of setPreCount(boolean): this one stores the count value as text (default "0"),
	 * while the boolean one sets the isPreCount flag.
	 */
	public void setPreCount(String preCount) {
		this.preCount = preCount;
	}
	
	public String getError() {
		return error;
	}
	
	public void setError(String error) {
		this.error = error;
	}
	
	public boolean hasError(){
		if(error == null){
			return false;
		}
		return true;
	}
	
	public void setTotalResults(long totalResults){
		this.totalResults = totalResults;
	}
	
	public long getTotalResults(){
		return totalResults;
	}
	
	public long getSparqlOffset(){
		if (sparqlOffset < 0){
			// Finds the first lowercase "offset", takes the token between the next space and the
			// following space (or the end), and parses it. E.g. "… offset 25 limit 10" gives 25;
			// with no "offset" the result is 0. A non-numeric token throws NumberFormatException.
			int offsetIndex = query.indexOf("offset");
			if (offsetIndex > 0){
				int firstSpaceIndex = query.indexOf(" ", offsetIndex);
				int nextSpaceIndex = query.indexOf(" ", firstSpaceIndex + 1);
				if (nextSpaceIndex < 0){
					nextSpaceIndex = query.length();
				}
				String offsetValue = query.substring(firstSpaceIndex, nextSpaceIndex).trim();
				sparqlOffset = Long.parseLong(offsetValue);
			} else {
				sparqlOffset = 0;
			}
		}
		return sparqlOffset;
	}
	
	public String getPreCountExecutionTime(){
		return this.preCountExecutionTime;
	}
	
	public void setPreCountExecutionTime(String preCountExecutionTime){
		this.preCountExecutionTime = preCountExecutionTime;
	}
	
	public String getQueryExecutionTime(){
		return this.queryExecutionTime;
	}
	
	public void setQueryExecutionTime(String queryExecutionTime){
		this.queryExecutionTime = queryExecutionTime;
	}
	
	public boolean isQueryEditable() {
		return isQueryEditable;
	}
	
	public void setQueryEditable(boolean isQueryEditable) {
		this.isQueryEditable = isQueryEditable;
	}
	
	public String getQueryTitle() {
		return queryTitle;
	}
	
	public void setQueryTitle(String queryTitle) {
		this.queryTitle = queryTitle;
	}
	
	public String getSubmitQueryButtonText() {
		return submitQueryButtonText;
	}
	
	public void setSubmitQueryButtonText(String submitQueryButtonText) {
		this.submitQueryButtonText = submitQueryButtonText;
	}
	
	public boolean isJtsDirectRequest(){
		return jtsDirectRequest;
	}
	
	public void setIsJtsDirectRequest(boolean bool){
		jtsDirectRequest = bool;
	}
	
	public Map<String, String> getConfigurations() {
		return configurations;
	}
	
	public String getConfiguration() {
		return configuration;
	}
	
	public void setConfiguration( String configuration ) {
		this.configuration = configuration;
	}
	
}
