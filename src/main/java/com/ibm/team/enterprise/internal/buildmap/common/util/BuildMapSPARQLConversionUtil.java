package com.ibm.team.enterprise.internal.buildmap.common.util;

import com.ibm.team.enterprise.build.buildmap.common.BuildMapUnsupportedQueryException;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.buildmap.common.nls.Messages;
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
 * BuildMapSPARQLConversionUtil provides interface to convert SPARQL query
 * into its corresponding database query.
 */
public class BuildMapSPARQLConversionUtil {

	/*
	 * Converts one of the known SPARQL queries into a database query, runs it
	 * and returns the results as an ATOM feed.
	 */
	public static String convertAndRunSPARQLQuery(String query,
			IQueryService queryService)
			throws BuildMapUnsupportedQueryException, TeamRepositoryException {

		List<Map<String, Object>> resultObjectsList = new ArrayList<Map<String, Object>>();

		// Check if this is one of the known queries and handle it
		if (queryIsAddEditShiplistFilterQuery(query)) {
			// The add/edit test runs first because its select list starts with the same "SELECT
			// ?resourcePrefix ?buildPath" text that the non-sequential test looks for, so a query
			// matching both goes to the add/edit handler.
			resultObjectsList = runAddEditShiplistFilterQuery(query,
					queryService);
		} else if (queryIsPackagingNonSequentialConfigurationQuery(query)) {
			resultObjectsList = runPackagingNonSequentialConfigurationQuery(
					query, queryService);
		} else {
			// This is not a query we know, throw exception
			throw new BuildMapUnsupportedQueryException(Messages.bind(
					Messages.QueryNotSupported, query));
		}

		// An empty result list still gives a feed with its header and no entries.
		return createATOMFeed(resultObjectsList);
	}

	/*
	 * Recognizes the SPARQL query: SELECT ?resourcePrefix ?buildPath WHERE {
	 * ?resource buildmap:resourcePrefix ?resourcePrefix.
	 * ?resource buildmap:buildDefinitionUUID "<mapuuid>".
	 * ?resource buildmap:outputs ?outputs.
	 * ?outputs outputs:file ?file. ?file outputs:buildPath ?buildPath ... }
	 * 
	 * A second variant (for IBM i build) selects ?datasetPrefix ?dataSetName,
	 * uses ?resource buildmap:datasetPrefix ?datasetPrefix and
	 * ?file outputs:dataSetName ?dataSetName
	 */
	private static boolean queryIsPackagingNonSequentialConfigurationQuery(
			String query) {
		boolean rc = false;

		// These are exact substring tests, so variable names and the single spaces between terms
		// must match the query text exactly.
		if (query
				.contains("SELECT ?resourcePrefix ?buildPath") //$NON-NLS-1$
				&& query
						.contains("?resource buildmap:resourcePrefix ?resourcePrefix") //$NON-NLS-1$
				&& query
						.contains("?resource buildmap:buildDefinitionUUID") //$NON-NLS-1$
				&& query.contains("?resource buildmap:outputs ?outputs") //$NON-NLS-1$
				&& query.contains("?outputs outputs:file ?file") //$NON-NLS-1$
				&& query.contains("?file outputs:buildPath ?buildPath")) { //$NON-NLS-1$
			rc = true;
		} else if (query
				.contains("SELECT ?datasetPrefix ?dataSetName") //$NON-NLS-1$
				&& query
						.contains("?resource buildmap:datasetPrefix ?datasetPrefix") //$NON-NLS-1$
				&& query
						.contains("?resource buildmap:buildDefinitionUUID") //$NON-NLS-1$
				&& query.contains("?resource buildmap:outputs ?outputs") //$NON-NLS-1$
				&& query.contains("?file outputs:dataSetName ?dataSetName")) { //$NON-NLS-1$
			rc = true;
		}

		return rc;
	}

	/*
	 * Recognizes the ship list add/edit SPARQL query:
	 * SELECT ?resourcePrefix ?buildPath ?buildFile ?timestamp ... with
	 * FILTER ((fn:starts-with(?buildPath, "${team.enterprise.scm.resourcePrefix}")
	 * && fn:matches(fn:concat(?resourcePrefix, fn:substring(?buildPath ...
	 * 
	 * A second variant (for IBM i build) adds ?outputType to the select fields and uses
	 * FILTER (fn:matches(?buildFile,"<bfp>")) && (fn:matches(?buildPath,"<bp>")) && (fn:matches(?outputType,"<tp>"))
	 * as filter
	 */
	private static boolean queryIsAddEditShiplistFilterQuery(String query) {
		boolean rc = false;

		// The IBM i variant is tested first because its select list contains the plain select list
		// as a prefix.
		if (query
				.contains("SELECT ?resourcePrefix ?buildPath ?buildFile ?timestamp ?outputType") //$NON-NLS-1$
				&& query.contains("FILTER (fn:matches(?buildFile,") //$NON-NLS-1$
				&& query.contains("(fn:matches(?buildPath,")
				&& query.contains("(fn:matches(?outputType,")) {
			rc = true;
		} else if ((query
				.contains("SELECT ?resourcePrefix ?buildPath ?buildFile ?timestamp")) //$NON-NLS-1$
				&& query.contains("FILTER ((fn:starts-with(?buildPath, \"${team.enterprise.scm.resourcePrefix}\") && fn:matches(fn:concat(?resourcePrefix, fn:substring(?buildPath")) {
			rc = true;
		}
		return rc;
	}

	/*
	 * Handles the list of outputs for non-sequential packaging. Returns the
	 * fields:
	 * 
	 * String resourcePrefix = (String) results.get("resourcePrefix"); String
	 * buildPath = (String) results.get("buildPath");
	 */
	private static List<Map<String, Object>> runPackagingNonSequentialConfigurationQuery(
			String sparqlQuery, IQueryService queryService)
			throws TeamRepositoryException {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

		// Need to extract the UUID from the given query. At least <space>
		// should follow it but commas and tabs may also
		StringTokenizer tokens = new StringTokenizer(sparqlQuery,
				" ,\t\n\r\f\"");
		String buildDefinitionUUID = null;
		// Double quotes are delimiters, so buildmap:buildDefinitionUUID "<uuid>". yields the
		// tokens buildmap:buildDefinitionUUID, <uuid> and "." separately. The first occurrence
		// wins.
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if (token.equals("buildmap:buildDefinitionUUID")
					&& tokens.hasMoreTokens()) { //$NON-NLS-1$
				// This is the build definition ID
				buildDefinitionUUID = tokens.nextToken();
				break;
			}
		}

		if (buildDefinitionUUID == null) {
			// Something went wrong extracting the UUID from the query,
			// throw exception
			throw new BuildMapUnsupportedQueryException(Messages.bind(
					Messages.QueryNotSupported, sparqlQuery));
		}

		IDataQueryPage page = runAllOutputsQuery(buildDefinitionUUID,
				queryService);

		// Result values
		int index = 0;
		IDataRow row = null;
		// Rows are read page by page. Fetched pages use the same size of 512 as the first query,
		// and index restarts at 0 on each new page.
		while (index < page.getSize() || page.hasNext()) {
			// Load the next result row (either the next row on the page
			// or the first row on the next page)
			if (index < page.getSize()) {
				row = page.getRow(index++);
			} else if (page.hasNext()) {
				page = (IDataQueryPage) queryService
						.fetchPage(page.getToken(),
								page.getNextStartPosition(),
								512);
				index = 0;
				row = page.getRow(index++);
			}

			// Copy the row values into a map
			String resourcePrefix = row.getString(0);
			String buildPath = row.getString(1);

			HashMap<String, Object> result = new HashMap<String, Object>();
			// The same two columns are reported under the dataset key names when the query is the
			// dataset variant.
			if (sparqlQuery.contains("SELECT ?resourcePrefix ?buildPath")) { //$NON-NLS-1$
				result.put("resourcePrefix", resourcePrefix);
				result.put("buildPath", buildPath);
			} else {
				result.put("datasetPrefix", resourcePrefix);
				result.put("dataSetName", buildPath);
			}

			// And add it to the result set
			results.add(result);
		}

		// Done
		return results;
	}

	/*
	 * Handles the list of outputs for ship list add/edit. Returns the fields
	 * resourcePrefix, buildPath, buildFile and timestamp, plus outputType for
	 * IBM i builds and sequential for all other builds.
	 */
	private static List<Map<String, Object>> runAddEditShiplistFilterQuery(
			String sparqlQuery, IQueryService queryService)
			throws TeamRepositoryException {
		List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();

		// Any occurrence of ?outputType anywhere in the query switches on IBM i handling.
		boolean isIBMi = sparqlQuery.contains("?outputType");

		// Need to extract the filters from the given query and the
		// build definition. At least <space> should follow it but
		// commas and tabs may also
		StringTokenizer tokens = new StringTokenizer(sparqlQuery,
				" ,\t\n\r\f\"");

		// Filter patterns are taken only after the FILTER token. The UUID is taken anywhere, and
		// with no break here the last occurrence wins.
		boolean inFilter = false;
		String buildDefinitionUUID = null;
		String buildFileFilter = null;
		String buildPathFilter = null;
		String typeFilter = null; // Present for IBM i only

		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if (token.equals("buildmap:buildDefinitionUUID")
					&& tokens.hasMoreTokens()) { //$NON-NLS-1$
				// This is the build definition ID
				buildDefinitionUUID = tokens.nextToken();
			} else if (token.equals("FILTER")) { //$NON-NLS-1$
				inFilter = true;
			} else if (inFilter
					&& ((token
							.equals("(fn:matches(?buildFile")) || token.equals("fn:matches(?buildFile")) && tokens.hasMoreTokens()) { //$NON-NLS-1$
				buildFileFilter = tokens.nextToken();
			} else if (inFilter
					&& ((token
							.equals("(fn:matches(?buildPath")) || token.equals("fn:matches(?buildPath")) && tokens.hasMoreTokens()) { //$NON-NLS-1$
				buildPathFilter = tokens.nextToken();
				// The escape chars were processed already,
                // we need to replace '\\.' with '\.' for the regular expression
				buildPathFilter = buildPathFilter.replace("\\\\.", "\\."); //$NON-NLS-1$//$NON-NLS-2$
			} else if (inFilter
					&& token.equals("(fn:matches(?outputType") && tokens.hasMoreTokens()) { //$NON-NLS-1$
				typeFilter = tokens.nextToken();
			}
		}

		// Create varables for regular patterns for each of the filters
		Pattern correctedBuildPathFilter = null;
		Pattern correctedBuildFileFilter = null;
		Pattern correctedTypeFilter = null;

		// Pattern.compile throws PatternSyntaxException for an invalid pattern, and this happens
		// before the UUID check below.
		if (buildPathFilter != null) {
			correctedBuildPathFilter = Pattern.compile(buildPathFilter);
		}
		if (buildFileFilter != null) {
			correctedBuildFileFilter = Pattern.compile(buildFileFilter);
		}
		if (typeFilter != null) {
			correctedTypeFilter = Pattern.compile(typeFilter);
		}

		if (buildDefinitionUUID == null) {
			// Something went wrong extracting the UUID from the query,
			// throw exception
			throw new BuildMapUnsupportedQueryException(Messages.bind(
					Messages.QueryNotSupported, sparqlQuery));
		}

		IDataQueryPage page = runAllOutputsQuery(buildDefinitionUUID,
				queryService);

		// Result values
		int index = 0;
		IDataRow row = null;
		while (index < page.getSize() || page.hasNext()) {
			// Load the next result row (either the next row on the page
			// or the first row on the next page)
			if (index < page.getSize()) {
				row = page.getRow(index++);
			} else if (page.hasNext()) {
				page = (IDataQueryPage) queryService
						.fetchPage(page.getToken(),
								page.getNextStartPosition(),
								512);
				index = 0;
				row = page.getRow(index++);
			}

			// Copy the row values into a map
			String resourcePrefix = row.getString(0); 
			String buildPath = row.getString(1); // For IBM i this is the data set
			String buildFile = row.getString(2);
			
			Timestamp timestamp = row.getTimestamp(3);
			String type = row.getString(4);
			boolean sequential = row.getBoolean(5);

			if (isIBMi) {
				// For IBM i we need to check for the file, path and type to
				// match the pattern
				if (correctedBuildFileFilter != null && correctedBuildFileFilter.matcher(buildFile).matches() &&
					correctedBuildPathFilter != null && correctedBuildPathFilter.matcher(buildPath).matches() &&
					correctedTypeFilter != null && correctedTypeFilter.matcher(type).matches()) {
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("resourcePrefix", resourcePrefix);
					result.put("buildPath", buildPath);
					result.put("buildFile", buildFile);
					result.put("timestamp", Long.toString(timestamp.getTime()));
					result.put("outputType", type);

					// And add it to the result set
					results.add(result);
				}
			} else {
				// For all other builds only the path needs to match the
				// pattern
				if (correctedBuildPathFilter != null && correctedBuildPathFilter.matcher(buildPath).matches()) {
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("resourcePrefix", resourcePrefix);
					result.put("buildPath", buildPath);
					result.put("buildFile", buildFile);
					result.put("sequential", Boolean.toString(sequential));
					// The timestamp is written as epoch milliseconds in decimal.
					result.put("timestamp", Long.toString(timestamp.getTime()));

					// And add it to the result set
					results.add(result);
				}
			}
		}

		// Done
		return results;
	}

	/*
	 * Runs the database query that maps to all builds outputs for a given
	 * build-definition.
	 */
	private static IDataQueryPage runAllOutputsQuery(String buildDefinitionUUID,
			IQueryService queryService) throws TeamRepositoryException {
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;

		IDataQuery dataQuery = (IDataQuery) IDataQuery.FACTORY
				.newInstance(model);
		// This selects one row per output of the given build definition, excluding temporary and
		// archived maps.
		IPredicate filter = model.buildDefinition().itemId()
				._eq(dataQuery.newUUIDArg())._and(model.temporary()._isFalse())
				._and(model.archived()._isFalse()._and(model.outputs().itemId()._isNull()
				._not()));

		dataQuery.filter(filter);
		// The order of this select list fixes the column indices the callers read.
		dataQuery.select(new ISelectionElement[] { model.resourcePrefix(), model.outputs().buildPath(),
				model.outputs().buildFile(), model.outputs().timestamp(),
				model.outputs().outputType(),
				model.outputs().sequential()
		});

		// The UUID fills the single newUUIDArg placeholder in the filter.
		IDataQueryPage page = queryService.queryData(dataQuery,
				new Object[] { UUID.valueOf(buildDefinitionUUID) },
				512);

		return page;
	}

	/*
	 * Creates an XML document in ATOM containing the results of the query.
	 */
	private static String createATOMFeed(List<Map<String, Object>> resultObjectsList) {
		StringBuffer results = new StringBuffer();
		results.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
		results.append("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"); //$NON-NLS-1$
		results.append("  <title>Converted Query Results</title>\n"); //$NON-NLS-1$
		results.append("  <generator>EWM-EE Buildmap Service</generator>\n"); //$NON-NLS-1$
		Iterator<Map<String, Object>> resultIterator = resultObjectsList
				.iterator();

		// Entry titles count from 0: Result 0, Result 1, and so on.
		int counter = 0;

		while (resultIterator.hasNext()) {
			Map<String, Object> resultMap = (Map<String, Object>) resultIterator
					.next();

			results.append("  <entry>\n"); //$NON-NLS-1$
			results.append("    <title>Result " + counter + "</title>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			results.append("    <content type=\"application/sparql-results+xml\">"); //$NON-NLS-1$
			results.append("    <result xmlns=\"http://www.w3.org/2005/sparql-results#\">"); //$NON-NLS-1$

			counter++;

			Iterator<Map.Entry<String, Object>> i = resultMap.entrySet().iterator();

			while (i.hasNext()) {
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>) i
						.next();
				// Null or empty keys and null values are skipped, so escapeXml never receives
				// null.
				if (entry.getKey() == null || entry.getKey().length() <= 0) {
					continue;
				}
				Object value = entry.getValue();
				if (value == null) {
					continue;
				}

				results.append("<binding name=\"" + escapeXml(entry.getKey()) + "\">");
				// A non-String value produces an empty binding. Bindings appear in HashMap
				// iteration order, not insertion order.
				if (value instanceof String) {
					results.append("<literal>" + escapeXml((String) value) + "</literal>");
				}
				results.append("</binding>"); //$NON-NLS-1$
			}

			results.append("\n"); //$NON-NLS-1$
			results.append("    </result>\n"); //$NON-NLS-1$
			results.append("    </content>\n"); //$NON-NLS-1$
			results.append("  </entry>\n"); //$NON-NLS-1$

		}

		results.append("</feed>"); //$NON-NLS-1$

		return results.toString();
	}

	/*
	 * Escapes the XML special characters of a text value.
	 */
	private static String escapeXml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		// Escaping one character at a time means an existing "&amp;" becomes "&amp;amp;" rather
		// than being left as is.
		for (int j = 0; j < text.length(); j++) {
			char c = text.charAt(j);
			switch (c) {
			case '&':
				sb.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				sb.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				sb.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				sb.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				sb.append("&apos;"); //$NON-NLS-1$
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
