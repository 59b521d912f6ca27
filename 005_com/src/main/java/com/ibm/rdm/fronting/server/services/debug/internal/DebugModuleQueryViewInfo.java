package com.ibm.rdm.fronting.server.services.debug.internal;

import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.discovery.IJAFProjectArea;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.serviceInfo.IServiceInfoRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Simple view POJO for the debug modules query page.
 */
public class DebugModuleQueryViewInfo {

	// ------------------------------------------------------------------------
	// CONSTANTS
	// ------------------------------------------------------------------------

	/** bindingName fields used for counts, rather than actual bindings **/
	public final static String PRE_COUNT_BINDING_NAME = "count";

	// ------------------------------------------------------------------------
	// MEMBERS
	// ------------------------------------------------------------------------
	/** Name of requested project area **/
	private String projectAreaName = "";

	/** All available project areas **/
	private List<IJAFProjectArea> projects = null;

	/** URL of requested project area **/
	private String projectAreaUrl = "";

	/** selected vvc config */
	private String vvcConfigurationUrl = "";

	/** available vvcConfigurationUrl */
	private Map<String, String> vvcConfigurations = null;

	/** the query URL **/
	private String queryUrl = "";

	/** the query results **/
	private List<Result> queryResults = null;

	/** the views of query results **/
	private List<DebugExplorerModulesResultView> queryResultViews = null;

	/** total query result count */
	private long totalResults = 0l;

	/** the time to execute the query **/
	private String queryExecutionTime = null;

	/** Error message, if applicable **/
	private String error = null;

	/** the request URL */
	private String requestUrl;

	/**
	 * Default constructor.
	 * @param context service
	 * @param projects all available project areas
	 * @param vvcConfigurations available configs in the repository
	 */
	public DebugModuleQueryViewInfo(IDoNothingInterface context, List<IJAFProjectArea> projects, Map<String, String> vvcConfigurations) {
		this.projects = DebugUtil.getSortedProjectsList(projects);
		this.vvcConfigurations = vvcConfigurations;
	}

	// ------------------------------------------------------------------------
	// GETTERS/SETTERS
	// ------------------------------------------------------------------------

	/** Returns project area URL of requested project **/
	public String getProjectAreaUrl() {
		return this.projectAreaUrl;
	}

	/** Sets project area URL of requested project **/
	public void setProjectAreaUrl(String projectAreaUrl) {
		this.projectAreaUrl = projectAreaUrl;
	}

	/** Returns name selected Project Area (if applicable) **/
	public String getProjectAreaName() {
		return this.projectAreaName;
	}

	/** Sets name selected Project Area (if applicable) **/
	public void setProjectAreaName(String projectAreaName) {
		this.projectAreaName = projectAreaName;
	}

	/** Gets all project areas, sorted case-insensitively by name **/
	public List<IJAFProjectArea> getProjects() {
		Collections.sort(projects, new Comparator<IJAFProjectArea>() {

			@Override
			public int compare(IJAFProjectArea pa1, IJAFProjectArea pa2) {
				return pa1.getName().toLowerCase().compareTo(pa2.getName().toLowerCase());
			}
		});

		return projects;
	}

	/** Returns echo of query scope involving given/set project area **/
	public String getQueryScope() {

		if (projectAreaUrl == null || projectAreaUrl.length() <= 0) {
			return "--None--";
		}
		return new StringBuilder("Project '").append(projectAreaName != null ? projectAreaName : projectAreaUrl).append("'").toString();
	}

	/** Returns URL of current query **/
	public String getQueryUrl() {
		return queryUrl;
	}

	/** Sets URL of current query **/
	public void setQueryUrl(String queryUrl) {
		this.queryUrl = queryUrl;
	}

	/** Returns the query results **/
	public List<Result> getQueryResults() {
		if (queryResults == null) {
			queryResults = new ArrayList<Result>();
		}
		return queryResults;
	}

	/** Returns the total time spent against executing query **/
	public String getQueryExecutionTime() {
		return queryExecutionTime;
	}

	/** Sets the total time spent against executing query **/
	public void setQueryExecutionTime(String queryExecutionTime) {
		this.queryExecutionTime = queryExecutionTime;
	}

	/** Returns information on the latest attempted operation that errored, if any **/
	public String getError() {
		return error;
	}

	/** Sets information on the latest attempted operation that errored, if any **/
	public void setError(String error) {
		this.error = error;
	}

	/** Returns whether an error is response to latest operation **/
	public boolean hasError() {
		if (error != null) {
			return true;
		}
		return false;
	}

	/** set the total number of results for a query, can be more then the amount set in queryResults */
	public void setTotalResults(long totalResults) {
		this.totalResults = totalResults;
	}

	/** get the total number of results for a query, can be more then the amount return in queryResults */
	public long getTotalResults() {
		return totalResults;
	}

	public List<DebugExplorerModulesResultView> getQueryResultViews() {
		if (queryResultViews == null) {
			queryResultViews = new ArrayList<DebugExplorerModulesResultView>();
		}
		return queryResultViews;
	}

	/**
	 * NOTE: non-threadsafe
	 */
	public void setQueryResults(List<Result> queryResults) {
		this.queryResults = queryResults;
		queryResultViews = new ArrayList<DebugExplorerModulesResultView>();

		IServiceInfoRegistry serviceInfoRegistry = Activator.getInstance().getService(IServiceInfoRegistry.class);

		for (Result result : queryResults) {
			queryResultViews.add(new DebugExplorerModulesResultView(result,
			serviceInfoRegistry, getRequestUrl(), vvcConfigurationUrl));
		}
	}

	/** Returns the request URL **/
	public String getRequestUrl() {
		return requestUrl;
	}

	/** Sets the request URL **/
	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	/**
	 * @return the configurations
	 */
	public Map<String, String> getConfigurations() {
		return vvcConfigurations;
	}

	/**
	 * @return the configuration
	 */
	public String getConfiguration() {
		return vvcConfigurationUrl;
	}

	/**
	 * @param vvcConfigUrl - the vvcConfigurationUrl to set
	 */
	public void setConfiguration(String vvcConfigUrl) {
		this.vvcConfigurationUrl = vvcConfigUrl;
	}
}
