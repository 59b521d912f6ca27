package com.ibm.team.enterprise.build.buildmap.compatability.util;

import com.ibm.team.enterprise.build.buildmap.common.BuildMapUnsupportedQueryException;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class contains the APIs to support running the SPARQL queries that are required for the legacy buildmap extensions. The SPARQL 
 * queries are converted into buildmap queries. The buildmap query results are converted into SPARQL results.
 */
public class BuildMapSPARQLConversionUtil {

	/**
	 * Execute the provided SPARQL query. This method expects queries from the IBM i extension or the packaging extension.
	 * 
	 * @throws TeamRepositoryException 
	 */
	public static String convertAndRunSPARQLQuery(String query, IQueryService queryService) throws BuildMapUnsupportedQueryException, TeamRepositoryException {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		// determine what query was received. If it's not either of the known queries then throw an exception
		if(queryIsAddEditShiplistFilterQuery(query)) {
			results = runAddEditShiplistFilterQuery(query,queryService);
		} else if(queryIsPackagingNonSequentialConfigurationQuery(query)) {
			results = runPackagingNonSequentialConfigurationQuery(query,queryService);
		} else {
			throw new BuildMapUnsupportedQueryException(Messages.bind(Messages.QueryNotSupported, query));
		}
		// build feed
		return createATOMFeed(results);
	}
	
	/**
	 * Determine if the query is for the packaging extension's non-sequential configurations query
	 */
	private static boolean queryIsPackagingNonSequentialConfigurationQuery(String query) {
		boolean rc = false;
		// Check to see if the query is for packaging.
		if (query.contains("SELECT ?resourcePrefix ?buildPath") && //$NON-NLS-1$
			query.contains("?resource buildmap:resourcePrefix ?resourcePrefix") && //$NON-NLS-1$
			query.contains("?resource buildmap:buildDefinitionUUID") && //$NON-NLS-1$
			query.contains("?resource buildmap:outputs ?outputs") && //$NON-NLS-1$
			query.contains("?outputs outputs:file ?file") && //$NON-NLS-1$
			query.contains("?file outputs:buildPath ?buildPath")) { //$NON-NLS-1$
			rc = true;
		} else if(query.contains("SELECT ?datasetPrefix ?dataSetName") && //$NON-NLS-1$
				query.contains("?resource buildmap:datasetPrefix ?datasetPrefix") && //$NON-NLS-1$
				query.contains("?resource buildmap:buildDefinitionUUID") && //$NON-NLS-1$
				query.contains("?resource buildmap:outputs ?outputs") && //$NON-NLS-1$
				query.contains("?file outputs:dataSetName ?dataSetName")) { //$NON-NLS-1$
			rc = true;
		}
		return rc;
	}
	
	/**
	 * Determine if the query is for the IBM i extension's add-edit shipping list query
	 */
	private static boolean queryIsAddEditShiplistFilterQuery(String query) {
		boolean rc = false;
		// Check to see if the query is for IBM i. Queries that are for IBM i contain outputType
		if (query.contains("SELECT ?resourcePrefix ?buildPath ?buildFile ?timestamp ?outputType") &&//$NON-NLS-1$
			query.contains("FILTER (fn:matches(?buildFile,") && //$NON-NLS-1$
			query.contains("(fn:matches(?buildPath,") && //$NON-NLS-1$
			query.contains("(fn:matches(?outputType,")) { //$NON-NLS-1$
			rc = true;
		} else if(query.contains("SELECT ?resourcePrefix ?buildPath ?buildFile ?timestamp") && //$NON-NLS-1$
				query.contains("FILTER ((fn:starts-with(?buildPath, \"${team.enterprise.scm.resourcePrefix}\") && fn:matches(fn:concat(?resourcePrefix, fn:substring(?buildPath")) { //$NON-NLS-1$
			rc = true;
		}
		return rc;
	}
	/**
	 * Execute the packaging extension's non-sequential configuration query
	 * @throws BuildMapUnsupportedQueryException 
	 * @throws TeamRepositoryException 
	 */
	private static List<Map<String, Object>> runPackagingNonSequentialConfigurationQuery(String sparqlQuery, IQueryService queryService) throws TeamRepositoryException {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		// find the build definition id in the query
		StringTokenizer queryTokens = new StringTokenizer(sparqlQuery, " ,\t\n\r\f\""); //$NON-NLS-1$
		String buildDefinitionUUID = null;
		while(queryTokens.hasMoreTokens()) {
			String token = queryTokens.nextToken();
			// Only the token right after the first buildmap:buildDefinitionUUID is used; if the
			// predicate is the last token, no UUID is found.
			if(token.equals("buildmap:buildDefinitionUUID") && queryTokens.hasMoreTokens()) { //$NON-NLS-1$
				buildDefinitionUUID = queryTokens.nextToken();
				break;
			}
		}
		// error if the build definition is not found
		if(buildDefinitionUUID == null) {
			throw new BuildMapUnsupportedQueryException(Messages.bind(Messages.QueryNotSupported, sparqlQuery));
		}
		// do the query and retrieve the results
		IDataQueryPage dataPage = runAllOutputsQuery(buildDefinitionUUID, queryService);
		// set an index on the databasequery that was run
		int index = 0;
				IDataRow curRow = null;
		// if no results on page do nothing, otherwise iterate over results to build results list
		while(index < dataPage.getSize() || dataPage.hasNext()) {
			// if it's not the end of the results get the row and increment the counter
			if(index < dataPage.getSize()) {
				// get the next row.
				curRow = dataPage.getRow(index++);
			// if at end of page and there's another then move to next page and iterate
			} else if(dataPage.hasNext()) {
				// Follow-up pages use the same 512-row size as the first page from
				// runAllOutputsQuery.
				dataPage = (IDataQueryPage) queryService.fetchPage(dataPage.getToken(), dataPage.getNextStartPosition(), 512);
				index=0;
				curRow = dataPage.getRow(index++);
			}
			// Column indexes follow the selection order in runAllOutputsQuery: 0 is resourcePrefix
			// and 1 is buildPath.
			String resourcePrefix = curRow.getString(0);
			String buildPath = curRow.getString(1);
			// build the results map for this query row
			Map<String,Object> curResultMap = new HashMap<String, Object>();
			// if using the resource prefix do the resourcePrefix and buildPath
			if(sparqlQuery.contains("SELECT ?resourcePrefix ?buildPath")) { //$NON-NLS-1$
				curResultMap.put("resourcePrefix", resourcePrefix); //$NON-NLS-1$
				curResultMap.put("buildPath", buildPath); //$NON-NLS-1$
			// otherwise use datasetPrefix and dataSetName
			} else {
				curResultMap.put("datasetPrefix", resourcePrefix); //$NON-NLS-1$
				curResultMap.put("dataSetName", buildPath); //$NON-NLS-1$
			}
			results.add(curResultMap);
		}
		return results;
	}
	
	/**
	 * Execute the IBM i extension's add edit shipping list query
	 * @throws TeamRepositoryException 
	 */
	private static List<Map<String, Object>> runAddEditShiplistFilterQuery(String sparqlQuery, IQueryService queryService) throws TeamRepositoryException {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
		// Decides the output shape: IBM i rows get outputType, other rows get sequential and are
		// filtered only on buildPath.
		boolean isIBMi = (sparqlQuery.contains("?outputType")); //$NON-NLS-1$
		// find the filter values in the query
		StringTokenizer queryTokens = new StringTokenizer(sparqlQuery, " ,\t\n\r\f\""); //$NON-NLS-1$
		String buildDefinitionUUID = null;
		Pattern correctedBuildFileFilter = null;
		Pattern correctedBuildPathFilter =  null;
		Pattern correctedTypeFilter =  null;
		String buildFileFilter = null;
		String buildPathFilter = null;
		String typeFilter = null;
		boolean foundFilters = false;
		// The UUID can appear anywhere and a later occurrence replaces an earlier one. Filter
		// tokens are only read once a FILTER token has been seen.
		while(queryTokens.hasMoreTokens()) {
			String token = queryTokens.nextToken();
			if(token.equals("buildmap:buildDefinitionUUID") && queryTokens.hasMoreTokens()) { //$NON-NLS-1$
				buildDefinitionUUID = queryTokens.nextToken();
				continue;
			}
			if(token.equals("FILTER")) { //$NON-NLS-1$
				foundFilters=true;
				continue;
			}
			if(foundFilters) {
				if(token.equals("fn:matches(?buildFile") && queryTokens.hasMoreTokens()) { //$NON-NLS-1$
					buildFileFilter = queryTokens.nextToken();
					// Each ".*" becomes "*" before the value is compiled as a Java regex, e.g.
					// "ABC.*" becomes "ABC*".
					buildFileFilter = buildFileFilter.replace(".*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				if(token.equals("fn:matches(?buildPath") && queryTokens.hasMoreTokens()) { //$NON-NLS-1$
					buildPathFilter = queryTokens.nextToken();
					buildPathFilter = buildPathFilter.replace(".*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
					// Collapses the doubled backslash from the SPARQL string literal, so
					// "com\\.ibm" becomes the Java pattern "com\.ibm", which matches a literal
					// dot.
					buildPathFilter = buildPathFilter.replace("\\\\.", "\\."); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				if(token.equals("fn:matches(?outputType") && queryTokens.hasMoreTokens()) { //$NON-NLS-1$
					typeFilter = queryTokens.nextToken();
					typeFilter = typeFilter.replace(".*", "*"); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
			}
		}
		// Patterns are compiled before the UUID check, so an invalid pattern throws before a
		// missing build definition is reported.
		if(buildPathFilter != null) {
			correctedBuildPathFilter = Pattern.compile(buildPathFilter);
		}
		if( buildFileFilter != null) {
			correctedBuildFileFilter = Pattern.compile(buildFileFilter);
		}
		if( typeFilter != null) {
			correctedTypeFilter = Pattern.compile(typeFilter);
		}
		// error if the build definition is not found
		if(buildDefinitionUUID == null) {
			throw new BuildMapUnsupportedQueryException(Messages.bind(Messages.QueryNotSupported, sparqlQuery));
		}
		// do the query and retrieve the results
		IDataQueryPage dataPage = runAllOutputsQuery(buildDefinitionUUID, queryService);
		// set an index on the databasequery that was run
		int index = 0;
		IDataRow curRow = null;
		// if no results on page do nothing, otherwise iterate over results to check filter and then build results list
		while(index < dataPage.getSize() || dataPage.hasNext()) {
			// if it's not the end of the results get the row and increment the counter
			if(index < dataPage.getSize()) {
				// get the next row.
				curRow = dataPage.getRow(index++);
			// if at end of page and there's another then move to next page and iterate
			} else if(dataPage.hasNext()) {
				dataPage = (IDataQueryPage) queryService.fetchPage(dataPage.getToken(), dataPage.getNextStartPosition(), 512);
				index=0;
				curRow = dataPage.getRow(index++);
			}
			// get the values from the current row. They will always be in this same sequence.
			final String resourcePrefix = curRow.getString(0);
			final String buildPath = curRow.getString(1);
			final String buildFile = curRow.getString(2);
			final Timestamp timestamp = curRow.getTimestamp(3);
			final String type = curRow.getString(4);
			final boolean sequential = curRow.getBoolean(5);
			// check for filter values appropriate to platform then build map of name/value and add to results
			if(isIBMi && correctedBuildFileFilter != null && correctedBuildFileFilter.matcher(buildFile).matches() &&
				correctedBuildPathFilter != null && correctedBuildPathFilter.matcher(buildPath).matches() &&
				correctedTypeFilter != null && correctedTypeFilter.matcher(type).matches()) {
				Map<String,Object> curResultMap = new HashMap<String, Object>();
				curResultMap.put("resourcePrefix", resourcePrefix); //$NON-NLS-1$
				curResultMap.put("buildPath", buildPath); //$NON-NLS-1$
				curResultMap.put("buildFile", buildFile); //$NON-NLS-1$
				// The timestamp is written as epoch milliseconds, e.g. "1700000000000".
				curResultMap.put("timestamp", Long.toString(timestamp.getTime())); //$NON-NLS-1$
				curResultMap.put("outputType", type); //$NON-NLS-1$
				results.add(curResultMap);
			// the buildFile filter is ignored for JZOS
			} else if(!isIBMi && correctedBuildPathFilter != null && correctedBuildPathFilter.matcher(buildPath).matches()) {
				Map<String,Object> curResultMap = new HashMap<String, Object>();
				curResultMap.put("resourcePrefix", resourcePrefix); //$NON-NLS-1$
				curResultMap.put("buildPath", buildPath); //$NON-NLS-1$
				curResultMap.put("buildFile", buildFile); //$NON-NLS-1$
				curResultMap.put("sequential", Boolean.toString(sequential)); //$NON-NLS-1$
				curResultMap.put("timestamp", Long.toString(timestamp.getTime())); //$NON-NLS-1$
				results.add(curResultMap);
			}
		}
		return results;
	}

	/**
	 * run a query using Ibm i columns
	 * @throws TeamRepositoryException
	 */
	private static IDataQueryPage runAllOutputsQuery(String buildDefinitionUUID, IQueryService queryService) throws TeamRepositoryException {
		// need to get all the outputs relevant information out of all the derived maps so run a query against the buildmap
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		// create the query
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		// Rows are limited to the given build definition, maps that are neither temporary nor
		// archived, and entries that have an output item. The UUID argument is bound when
		// queryData runs.
		IPredicate filterPredicate = model.buildDefinition().itemId()._eq(query.newUUIDArg())
				._and(model.temporary()._isFalse())
				._and(model.archived()._isFalse()._and(model.outputs().itemId()._isNull()._not()));
		query.filter(filterPredicate);
		// add selected fields
		ISelectionElement s0 = model.resourcePrefix();
		ISelectionElement s1 = model.outputs().buildPath();
		ISelectionElement s2 = model.outputs().buildFile();
		ISelectionElement s3 = model.outputs().timestamp();
		ISelectionElement s4 = model.outputs().outputType();
		ISelectionElement s5 = model.outputs().sequential();
		// This order fixes the column indexes that both run methods read with getString,
		// getTimestamp and getBoolean.
		query.select(new ISelectionElement[] { s0, s1, s2, s3, s4, s5 });
		// run the query and return the first result page
		return queryService.queryData(query, new Object[] { UUID.valueOf(buildDefinitionUUID) }, 512);
	}

	/**
	 * Create and return an Atom Feed that has an Entry for each Map in the provided List of results.
	 * @return string containing the feed
	 */
	private static String createATOMFeed(List<Map<String, Object>> results) {
		StringBuffer resultsConverted = new StringBuffer();
		// An empty results list still yields a valid feed with a title and generator but no
		// entries.
		resultsConverted.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		resultsConverted.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
		resultsConverted.append("  <title>Converted Query Results</title>\n");
		resultsConverted.append("  <generator>RTC-EE Buildmap Service</generator>\n");
		// iterate through the results and convert them to proper format
		Iterator<Map<String,Object>> resultsIterator = results.iterator();
		// Entries are numbered from 0 in list order.
		int i = 0;
		while(resultsIterator.hasNext()) {
			Map<String,Object> curRow = resultsIterator.next();
			resultsConverted.append("  <entry>\n");
			resultsConverted.append("    <title>Result " + i +"</title>\n");
			resultsConverted.append("    <content type=\"application/sparql-results+xml\">");
			resultsConverted.append("    <result xmlns=\"http://www.w3.org/2005/sparql-results#\">");
			i++;
			// iterator over the map containing a results row
			Iterator<Map.Entry<String,Object>> rowIterator = curRow.entrySet().iterator();
			while(rowIterator.hasNext()) {
				Map.Entry<String,Object> curEntry = rowIterator.next();
				// ignore null or empty keys.
				if(curEntry.getKey() == null || curEntry.getKey().length() <= 0) {
					continue;
				}
				// ignore null values
				if(curEntry.getValue() == null) {
					continue;
				}
				// add binding name
				resultsConverted.append("<binding name=\"" + curEntry.getKey() +"\">");
				Object objectValue = curEntry.getValue();
				//TODO handle other data types not just strings
				if(objectValue instanceof java.lang.String) {
					String stringValue = (String)objectValue;
					resultsConverted.append("<literal>" + escapeXml(stringValue) +"</literal>");
				}
				// TODO Handle uris
				// TODO handle other datatypes
				resultsConverted.append("</binding>");
			}
			resultsConverted.append("\n");
			resultsConverted.append("    </result>\n");
			resultsConverted.append("    </content>\n");
			resultsConverted.append("  </entry>\n");
		}
		resultsConverted.append("</feed>");
		return resultsConverted.toString();
	}

	/**
	 * Escape the XML special characters in a literal value.
	 */
	private static String escapeXml(String value) {
		// Handles all five predefined XML entities one character at a time, so text that is
		// already escaped gets escaped again ("&amp;" becomes "&amp;amp;"). Callers must not pass
		// null; createATOMFeed skips null values before calling this.
		StringBuilder escaped = new StringBuilder(value.length());
		for(int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch(c) {
				case '&': escaped.append("&amp;"); break; //$NON-NLS-1$
				case '<': escaped.append("&lt;"); break; //$NON-NLS-1$
				case '>': escaped.append("&gt;"); break; //$NON-NLS-1$
				case '"': escaped.append("&quot;"); break; //$NON-NLS-1$
				case '\'': escaped.append("&apos;"); break; //$NON-NLS-1$
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
