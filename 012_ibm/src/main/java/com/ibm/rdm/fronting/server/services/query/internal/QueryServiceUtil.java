/*
 * Turns a compact client query syntax into SPARQL text, sends it to the query service, and also
 * builds DESCRIBE requests, runs text searches and follows result pages. A typical request goes
 * from query or queryRequest to performQueryRequest. That method either builds a DESCRIBE query or
 * calls generateQuery, after an optional text search whose hits are folded into the query.
 * generateQuery parses the query with QueryHelper, rewrites the parsed nodes, generates SPARQL,
 * and then applies a fixed chain of string rewrites that depend on the exact text the generator
 * writes. Most public operations come in a deprecated form taking InternalHttpExecutionContext and
 * a form taking RestParams with QueryParams. All methods are static; the only static fields are
 * the logger and constants.
 */
package com.ibm.rdm.fronting.server.services.query.internal;

import com.google.common.base.Joiner;
import com.google.common.base.Throwables;
import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.util.SAXParserUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.jpi.internal.JTSQueryService;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.exception.BadRequestException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.exception.ServiceUnavailableException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.query.QueryService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceInternal.QueryProperty;
import com.ibm.rdm.fronting.server.services.query.internal.TextSearchResultsSaxHandler.SearchResult;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.HttpLoggingUtil;
import com.ibm.rdm.fronting.server.util.IConfig;
import com.ibm.rdm.fronting.server.util.IProjectAreaService;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.jfs.app.query.QueryHelper;
import com.ibm.team.jfs.app.query.ast.Eq;
import com.ibm.team.jfs.app.query.ast.In;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * QueryService methods
 */
@SuppressWarnings("deprecation")
public class QueryServiceUtil {

	/**
	 * Shared by every method for warnings about FILTER queries, slow queries and baseline queries,
	 * and for describe calls that are skipped.
	 */
	private static Log logger = LogFactory.getLog(QueryServiceUtil.class);

	/**
	 * The maximum number of results we can get back from JFS (512)
	 */
	public static final int MAX_JFS_PAGE_SIZE = 512;
	/**
	 * The maximum number of results we can get back when we do not provide a limit
	 * clause in the query. (we must provide a default limit)
	 */
	public static final int MAX_JFS_QUERY_RESULTS_DEFAULT = MAX_JFS_PAGE_SIZE * 2;
	/**
	 * Key looked up in the caller's parameter map by doQuerySparqlRequest; its first value becomes
	 * the QueryParams baseline.
	 */
	public static final String JFS_BASELINE_PARAM = "baseline";
	/**
	 * Property-name suffix recognised in query terms. A matching term is removed from the parsed
	 * query, and the IRI between its angle brackets is stored in returnedProps under this key so
	 * that performQueryRequest can set it as the request baseline.
	 */
	public static final String IN_BASELINE = "inBaseline";
	/**
	 * Marks a link request, either as an entry in the property list or as a property in the query;
	 * either form registers the link namespaces and triggers the UNION block that updateForLink
	 * builds.
	 */
	public static final String LINK = "link";
	/**
	 * Used as a limit value: "/limit=-1" in a client query is rewritten to "/limit=0", which
	 * limitQueryResults then keeps as 0, meaning no limit, instead of raising it to the default.
	 */
	public static final String UNBOUNDED_QUERY_TIMEOUT = "-1";
	public static final String UNBOUNDED_QUERY_FORCE = "true";
	
	/**
	 * The trailing space is part of the prefix, so "OPTIONAL dc:title" is recognised but
	 * "OPTIONALdc:title" is not. The name after the prefix is remembered for updateForOptional and
	 * is still requested as a normal property.
	 */
	private static final String SPARQL_OPTIONAL_KEYWORD = "OPTIONAL ";
	
	/**
	 * Quoted literals that begin with this text inside nested sub-queries are unquoted into
	 * variables and added to the SELECT list by updateForNestedQueries.
	 */
	private static final String NESTED_PROP_VAR = "?rm_nested_prop_";
	
	/**
	 * Appended to the text-search form body and followed by the page size, so with a size of 512
	 * the body ends with this text plus "512".
	 */
	private static final String SIZE_PARAM = "&" + QueryServiceInternal.SIZE_PARAM + "=";

	/**
	 * Construct a sparql query string, where the prefixNamespace has the same
	 * length as the namespace, and the predicates contains the same number of
	 * string but each of them can be null or zero length if it is not provided
	 * 
	 * @param prefixNamespace
	 * @param selectVariables
	 * @param predicates
	 * @return
	 */
	public static String constructSparqlString(String[] prefixNamespace, String[] selectVariables, String[] predicates) {
		// Prefix entries are written verbatim after "PREFIX ", so each must already read like "dc:
		// <iri>". For prefixes {"dc: <x>"}, select {"?s"} and predicates {"?s dc:title ?t .",
		// null}, the result is "PREFIX dc: <x>\nSELECT ?s\nWHERE {\n    ?s dc:title ?t .\n}".
		StringBuilder queryBuilder = new StringBuilder();

		for (String namespace : prefixNamespace) {
			queryBuilder.append("PREFIX ").append(namespace).append("\n");

		}
		queryBuilder.append("SELECT");
		for (String selectVar : selectVariables) {
			queryBuilder.append(" ").append(selectVar);
		}
		queryBuilder.append("\n");
		queryBuilder.append("WHERE {\n");

		// Null or empty predicates are skipped here, so callers can leave slots of a fixed-size
		// array unset; constructDistinctSparqlString writes every entry without this check.
		for (String pred : predicates) {
			if (pred == null || pred.length() <= 0)
				continue;
			queryBuilder.append("    ").append(pred).append("\n");
		}
		queryBuilder.append("}");

		return queryBuilder.toString();
	}
	
	/**
	 * Same as the four-argument form with encloseInGraph set to false.
	 */
	public static String constructDistinctSparqlString(String[] prefixNamespace, String[] selectVariables, String[] predicates) {
		return constructDistinctSparqlString(prefixNamespace, selectVariables, predicates, false);
	}



	/**
	 * Builds the same layout as constructSparqlString but with SELECT DISTINCT. When
	 * encloseInGraph is set, it wraps the predicates in "GRAPH ?g { ... }" so that they are
	 * matched inside named graphs bound to ?g. Entries are not filtered, so callers must not pass
	 * null or empty predicates.
	 */
	public static String constructDistinctSparqlString(String[] prefixNamespace, String[] selectVariables,
			String[] predicates, boolean encloseInGraph) {
		StringBuilder queryBuilder = new StringBuilder();

		for (String namespace : prefixNamespace) {
			queryBuilder.append("PREFIX ").append(namespace).append("\n");

		}
		queryBuilder.append("SELECT DISTINCT");
		for (String selectVar : selectVariables) {
			queryBuilder.append(" ").append(selectVar);
		}
		queryBuilder.append("\n");
		queryBuilder.append("WHERE {\n");

		// The GRAPH block opens inside the WHERE braces, so the closing brace written before the
		// WHERE's closing brace keeps the nesting balanced.
		if (encloseInGraph) {
			queryBuilder.append("GRAPH ?g {\n");
		}
		for (String pred : predicates) {
			queryBuilder.append("    ").append(pred).append("\n");

		}
		if (encloseInGraph) {
			queryBuilder.append("}");
		}

		queryBuilder.append("}");

		return queryBuilder.toString();
	}



	/**
	 * Translates a client query string and a comma-separated property list into a SPARQL SELECT
	 * string. It rewrites limits, swaps bracketed sub-queries for placeholders, strips control
	 * keywords from the property list, and parses and rewrites the query nodes. It then generates
	 * SPARQL and post-processes the text. Side effects: replacedProperties receives an RRS_weight
	 * key when requested, returnedProps receives the inBaseline IRI, and namespaceMapping gains
	 * every prefix the query needs. Generation failures become InvalidQuerySyntax. This overload
	 * differs from the RestParams one only in what it hands to updateResourceInQuery.
	 */
	@Deprecated
	public static String generateQuery(String queryString, String propertyList, String namespaceList, Map<String, String> replacedProperties, HashMap<String, String> returnedProps, Map<String, String> namespaceMapping, boolean setUnboundedLimit, InternalHttpExecutionContext context) throws InvalidQuerySyntax {
		// These flags are only recorded while the property list and query nodes are scanned; they
		// are applied after SPARQL generation, because the rewrites they drive work on the
		// generated text rather than on the parsed nodes.
		boolean resourceQuery = false, noQueryOnlyProperties = false, linkPropertyRequested = false, linkPropertyInQuery = false, userLimitSpecified = false, encloseInGraph = false, addDistinctSelect = false, singleResourceOptimize = false;
		List<String> linkUrls = new ArrayList<String>();
		// A null mapping is replaced by a local map, so prefixes gathered here are still used for
		// generation but the caller does not see them.
		if (namespaceMapping == null) {
			namespaceMapping = new HashMap<String, String>();
		}
		List<String> dateValues = new ArrayList<String>(0); // Values of
																// type date
																// that need to
																// have
																// string
																// replaced
		List<String> optionalProps = new ArrayList<String>(0); // The
																// properties
																// that are
																// optional in
																// the query
		Map<String, String> regExpProperties = new HashMap<String, String>(); // the
																				// properties
																				// for
																				// a
																				// regular
																				// expression
		String contentTypePropertyName = null;
		// Values taken from a resource term. They are kept out of the generated query and spliced
		// back in by updateResourceInQuery, either as a direct IRI or as UNION blocks.
		List<String> resourceUris = null;
		String encodedQuery = null;

		// Any "/limit" text marks a user-supplied limit. The special value -1 becomes 0, so that
		// limitQueryResults leaves the limit at 0, meaning unbounded. Without this step a zero
		// limit would be raised to MAX_JFS_QUERY_RESULTS_DEFAULT.
		if (queryString != null && queryString.contains("/limit")) {
			userLimitSpecified = true;
			queryString = queryString.replace("/limit=" + UNBOUNDED_QUERY_TIMEOUT, "/limit=" + 0);
		}

		// Handle nested node queries
		// For use later on in function
		Map<String, String> nestedResourceMap = getNestedNodeQueryMap(queryString);

		// Now actually update the query string to include = "RRC_NODE_n"
		for (String nodeKey : nestedResourceMap.keySet()) {
			// Each bracketed sub-query is replaced by an equality with a placeholder literal. For
			// example, rrm:x [dc:title = "a"] becomes rrm:x = "RRC_NODE_1", which the parser
			// accepts as an ordinary term. For a null query string the map is empty, so this loop
			// never touches the null value.
			queryString = queryString.replace(nestedResourceMap.get(nodeKey), "= \"" + nodeKey + "\"");
		}

		// The parser is given the URL-encoded form. With no query but a property list, a
		// placeholder etag equality is parsed so that generation still produces a WHERE clause;
		// the triple it yields is deleted after generation.
		if (queryString != null && queryString.length() > 0) {
			encodedQuery = safeUrlEncode(queryString);
		} else if (propertyList != null && propertyList.length() > 0) {
			queryString = "etag = \"RRS_EMPTY_QUERY_WORKAROUND\"";
			encodedQuery = safeUrlEncode(queryString);
			noQueryOnlyProperties = true;
		}

		String encodedProps = null;
		if (propertyList != null && propertyList.length() > 0) {
			StringBuffer updatedPropertList = new StringBuffer();
			// Each trimmed entry is sorted. "OPTIONAL x" records x and keeps it, "link" sets a
			// flag and is dropped, RRS_weight is recorded in replacedProperties and dropped, and
			// RRS_graph, RRS_single_resource_opt and RRS_DISTINCT set flags and are dropped.
			// Example: "OPTIONAL dc:title, link, RRS_DISTINCT, dc:creator" leaves
			// "dc:title,dc:creator", with dc:title optional and both the link and distinct flags
			// set.
			String[] split = propertyList.split(",");

			for (int i = 0; i < split.length; i++) {
				String prop = split[i];
				prop = prop.trim();
				if (prop.startsWith(SPARQL_OPTIONAL_KEYWORD)) {
					prop = prop.substring(SPARQL_OPTIONAL_KEYWORD.length());
					optionalProps.add(prop);
				} else if (prop.equals(LINK)) {
					linkPropertyRequested = true;

					addLinkNamespaces(namespaceMapping);
				}
				// RRS_weight is never sent to the generator; its key in replacedProperties is what
				// later tells performQueryRequest to attach text-search scores.
				if (prop.equals("RRS_weight")) {
					replacedProperties.put(prop, null);
				} else if (!prop.equals(LINK)) {
					if (prop.equals("RRS_graph")) {
						encloseInGraph = true;
					} else if (prop.equals("RRS_single_resource_opt")) {
						singleResourceOptimize = true;
					} else if (prop.equals("RRS_DISTINCT")) {
						addDistinctSelect = true;
					}else {
						if (updatedPropertList.length() > 0) {
							updatedPropertList.append(",");
						}
						updatedPropertList.append(prop);
					}
				}

			}
			String updatedPropertiesStr = updatedPropertList.toString();
			// If every entry was a keyword, encodedProps stays null, and a resource query then
			// falls back to selecting the etag.
			if (updatedPropertiesStr.length() > 0) {
				encodedProps = safeUrlEncode(updatedPropertList.toString());
			}

		}

		QueryHelper qh = new QueryHelper();
		Query query = null;
		if (encodedQuery != null) {
			// limitQueryResults runs on the freshly parsed query, before any node is rewritten, so
			// the limit decision sees the user's own value.
			query = qh.parseInputQuery(encodedQuery);

			limitQueryResults(query, setUnboundedLimit, userLimitSpecified);

			// Holds the link node, if any, so it can be moved to the end of the query once all
			// nodes have been visited.
			Object linkTerm = null;
			// Go through each node in query that has property - remove
			// inBaseline property and add
			// namespaces for all djcc cpt properties requested after
			// replacing client friendly
			// properties into those used in the index
			int baseLineIndexToRemove = -1;
			for (int i = 0; i < query.size(); i++) {
				Object currentNode = query.get(i);
				if (currentNode instanceof Term) {
					String propertyName = ((Term) currentNode).getPropertyName();

					if (propertyName != null && propertyName.length() > 0) {

						// If the property name is resource, replace
						// with jazz:resource to
						// pass the index path
						// If this is a single eq node, change to an
						// in query to pass the index path
						// Also populate the resource uris for later
						// evaluation
						if (propertyName.equals("resource")) {
							// A resource term is renamed to jazz:resource. An Eq becomes a
							// one-value In, and every In is then replaced by an Eq against the
							// variable ?resourceUrisIn, with the URIs saved in resourceUris. For
							// example, resource = <a> ends as jazz:resource ?resourceUrisIn with
							// resourceUris [<a>].
							propertyName = "jazz:resource";
							((Term) currentNode).setPropertyName(propertyName);
							resourceQuery = true;
							if (currentNode instanceof Eq) {
								// Convert eq to In expression so we
								// pass the path into the index
								In inNode = new In(propertyName);
								inNode.addValue(((Term) currentNode).getValue());
								// Remove old node and add the new
								// one
								query.remove(i);
								query.add(i, inNode);
								currentNode = inNode; // Update the
														// current node
														// pointer
							}
							// Reached both for terms that arrived as In and for the Eq just
							// converted above, because currentNode was updated to the new node.
							if (currentNode instanceof In) {
								// Get the values and save them to
								// add back to the query later to
								// avoid going through the path
								resourceUris = ((Term) currentNode).getValues();

								Eq eqNode = new Eq(propertyName, "?resourceUrisIn");
								// Remove old node and add the new
								// one
								query.remove(i);
								query.add(i, eqNode);
								currentNode = eqNode; // Update the
														// current node
														// pointer
							}

						} else if (propertyName.equals(LINK)) {
							// A link term's values that are wrapped in angle brackets are
							// unwrapped into linkUrls. An In with values is reduced to an Eq on
							// its first value, brackets kept, so the generator writes a single
							// link triple. An empty In is left as it is and is not remembered as
							// the link node.
							linkPropertyInQuery = true;

							addLinkNamespaces(namespaceMapping);

							if (currentNode instanceof In) {
								List<String> values = ((In) currentNode).getValues();
								if (!values.isEmpty()) {
									for (String url : values) {
										if (url.startsWith("<") && url.endsWith(">")) {
											url = url.substring(1, url.length() - 1);
											linkUrls.add(url);
										}
									}
									Eq eqNode = new Eq(propertyName, values.get(0));
									// Remove old node and add the
									// new one
									query.remove(i);
									query.add(i, eqNode);
									currentNode = eqNode; // Update the
															// current node
															// pointer
									linkTerm = currentNode;
								}
							} else if (currentNode instanceof Eq) {
								// The Eq value keeps its brackets in the node; only the copy
								// placed in linkUrls is unwrapped, since updateForLink rebuilds
								// the bracketed form when it searches the generated text.
								String url = ((Term) currentNode).getValue();
								if (url.startsWith("<") && url.endsWith(">")) {
									url = url.substring(1, url.length() - 1);
									linkUrls.add(url);
								}
								linkTerm = currentNode;
							}
						} else if (propertyName.equals("lastModified") || propertyName.equals("created")) {
							// The raw value text is remembered so that, after generation, every
							// occurrence of it in the SPARQL text can be typed as xsd:dateTime;
							// the xsd prefix is registered for that suffix.
							String queryVal = ((Term) currentNode).getValue();
							if (queryVal != null && queryVal.length() > 0) {
								addToNamespace(namespaceMapping, "xsd:");
								dateValues.add(queryVal);
							}
						} else if (propertyName.endsWith(IN_BASELINE)) {
							// The baseline IRI is the text after the first '<' and before the next
							// '>'. For example, "<B>" yields "B", and a value without brackets is
							// kept whole.
							baseLineIndexToRemove = i;

							// Obtain and remove the inBaseline
							// parameter
							String baseLine = ((Term) currentNode).getValue();
							int indexOf = baseLine.indexOf("<");
							if (indexOf != -1) {
								baseLine = baseLine.substring(indexOf + 1);
							}
							indexOf = baseLine.indexOf(">");
							if (indexOf != -1) {
								baseLine = baseLine.substring(0, indexOf);
							}
							returnedProps.put(IN_BASELINE, baseLine);

						}

						// Replace client properties with
						// indexed properties
						QueryProperty queryProperty = QueryServiceInternal.propertyMap.get(propertyName);
						if (queryProperty != null && queryProperty.indexProperty != null) {
							((Term) currentNode).setPropertyName(queryProperty.indexProperty);
							addToNamespace(namespaceMapping, queryProperty.indexProperty);
						} else {
							addToNamespace(namespaceMapping, propertyName);
						}
						// A value such as "/abc/" or "/abc/i", inside its quotes, marks a regular
						// expression. The property name it is stored under is the one after
						// renaming, which is the name the generator writes. A second regex on the
						// same property replaces the first in the map.
						List<String> values = ((Term) currentNode).getValues();
						for (String value : values) {
							if (value != null && value.startsWith("\"/") && (value.endsWith("/\"") || value.endsWith("/i\""))) {
								addToNamespace(namespaceMapping, "fn:");
								regExpProperties.put(((Term) currentNode).getPropertyName(), value);
							}
						}
					}
				}
			}

			// After the inBaseline term is removed, the size checks below count only nodes that
			// reach SPARQL.
			if (baseLineIndexToRemove > -1) {
				query.remove(baseLineIndexToRemove);
			}

			// Handle optimization when we have only
			// baseline and resourceContext
			if (query.size() == 2) {
				// With exactly two nodes left, a baseline rdf:type together with
				// jazz:resourceContext turns on the GRAPH wrapping. An isPartOf value under the
				// front-side URL's reviews service, together with a single resource URI, turns on
				// singleResourceOptimize. The scan stops at the first Eq whose property is none of
				// these three, and nodes that are not Eq are skipped, so node order affects which
				// flags are seen.
				boolean baseLine = false;
				boolean resourceContext = false;
				boolean isPartOfReviews = false;

				for (int i = 0; i < query.size(); i++) {
					Node node = query.get(i);
					if (node instanceof Eq) {
						String propertyName = ((Term) node).getPropertyName();
						if (propertyName.equals("rdf:type")) {
							String value = ((Term) node).getValue();
							if (value != null && value.equals("<" + QueryServiceInternal.namespaceMap.get("jazz") + "Baseline>")) {
								baseLine = true;
							}
						} else if (propertyName.equals("jazz:resourceContext")) {
							resourceContext = true;
						} else if (propertyName.contains("isPartOf")) {
							if (node instanceof Eq) {
								String value = ((Term) node).getValue();
								if (value != null && value.contains(Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Reviews.getName())) {
									isPartOfReviews = true;
								}

							}

						} else {
							break;
						}
					}
				}

				if (baseLine && resourceContext) {
					encloseInGraph = true;
				}
				if (isPartOfReviews && resourceUris != null && resourceUris.size() == 1) {
					singleResourceOptimize = true;
				}

			}
			 
			// Handle optimization when we have only
			// baseline
			if (query.size() == 1 && resourceUris != null && resourceUris.size() == 1 && resourceUris.get(0).contains("/baselines/")) {
				// Here the only remaining node is the rewritten resource term, holding exactly one
				// URI under a "/baselines/" path; the single-resource substitution is used for it.
				singleResourceOptimize = true;
			}
			

			// update the query for link if needed
			if (linkTerm != null) {
				// This should be the last item in order especially when there
				// is an optional item in the
				// result property list
				query.remove(linkTerm);
				// The link node is re-appended so its triple is generated last in the WHERE
				// clause; updateLastInstanceLink later finds that triple by its last occurrence.
				query.add(linkTerm);
			}
			// The sort property gets the same client-to-index renaming and prefix registration as
			// the query terms.
			processQuerySort(namespaceMapping, query);				
		}

		List<String> queryProperties = null;
		// If we are querying for resources and there are no requested
		// properties
		// then
		// provide the etag
		if (resourceQuery && encodedProps == null) {
			// A resource query always selects at least the etag, because updateResourceInQuery
			// removes the generated "?resource jazz:etag ?etag ." triple and rebuilds it inside
			// per-URI blocks.
			encodedProps = safeUrlEncode("etag");
		}
		if (encodedProps != null) {
			// Each translated property is swapped in at the same index, so the selected variables
			// keep the order in which the client listed them.
			queryProperties = qh.parsePropertyList(encodedProps);

			// Update any client known props into the indexed props
			for (int i = 0; i < queryProperties.size(); i++) {

				String prop = queryProperties.get(i);
				if (prop != null && prop.length() > 0) {
					QueryProperty queryProperty = QueryServiceInternal.propertyMap.get(prop);
					if (queryProperty != null && queryProperty.indexProperty != null) {
						queryProperties.remove(i);
						queryProperties.add(i, queryProperty.indexProperty);
						addToNamespace(namespaceMapping, queryProperty.indexProperty);
					} else {
						addToNamespace(namespaceMapping, prop);
					}
				}
			}
		}

		if (queryProperties == null) {
			queryProperties = new ArrayList<String>(0);
		}

		// Process namespaces, add these to the namespace mapping if they do not
		// already exist
		if (namespaceList != null && namespaceList.length() > 0) {
			// Explicit namespaces are added last, so they override any prefix that was filled in
			// from the built-in namespace map.
			Map<String, String> namespaces = qh.parseNamespaceList(namespaceList);
			namespaceMapping.putAll(namespaces);
		}
		// Handle nested node queries
		// Generate a map of the nested node key to actual sparql query
		// that
		// gets placed inside the nodes
		HashMap<String, String> nestedSparqlMap = generateSubNodeQueries(propertyList, namespaceList, replacedProperties, returnedProps, namespaceMapping, setUnboundedLimit, nestedResourceMap);

		// Sub-queries are generated just before this point and share namespaceMapping with the
		// outer query, so prefixes they need are already present when the outer PREFIX lines are
		// generated.
		String queryStr = null;
		try {
			queryStr = qh.generateSparqlQuery(query, namespaceMapping, queryProperties);
		} catch (Exception e) {
			// The message includes the parsed query and the cause when a query string was given;
			// otherwise a fixed message is used. Either way the failure surfaces as
			// InvalidQuerySyntax.
			String errorMsg = null;
			if (queryString != null && queryString.length() != 0) {
				errorMsg = NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_67, query.toString() + ";  " + e.getLocalizedMessage());
			} else {
				errorMsg = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_66;
			}

			throw new InvalidQuerySyntax(errorMsg);

		}
		// The rewrites that follow search the generated text for exact fragments, so their order
		// matters: regex and placeholder triples are fixed first, then optional and link blocks,
		// dates, resource substitution and nested bodies, and the GRAPH and DISTINCT wrappers come
		// last.
		queryStr = updateStartsWithForCaseInsensitivity(queryStr);
		queryStr = updateRegExp(queryStr, regExpProperties);
		// Removes the triple produced by the placeholder etag term; if the generator renders it
		// with different spacing, the text is not found and the triple stays.
		if (noQueryOnlyProperties) {
			queryStr = queryStr.replace("?resource jazz:etag \"RRS_EMPTY_QUERY_WORKAROUND\" .", "");
		}

		// update the query for optional params
		if (!optionalProps.isEmpty()) {
			// Optional properties are moved only after the regex rewrite, so the line being moved
			// is the plain triple.
			queryStr = updateForOptional(optionalProps, queryStr);
		}

		// Runs when link was either requested as a property or used in the query; updateForLink
		// does nothing unless the query held a bracketed link URL.
		if (linkPropertyInQuery || linkPropertyRequested) {
			queryStr = updateForLink(linkPropertyRequested, contentTypePropertyName, queryStr, linkUrls);
		}
		// Skipped entirely when the text already contains any dateTime typing. Otherwise each
		// recorded value is typed wherever its text appears, so a literal shared with another
		// property is typed there too.
		if (!dateValues.isEmpty() && queryStr.indexOf("^^xsd:dateTime") == -1) {
			for (String date : dateValues) {
				queryStr = queryStr.replace(date, date + "^^xsd:dateTime");
			}
		}
		// Replace the resource portions

		if (resourceQuery) {
			// Needs the ?resourceUrisIn triple and the etag triple in the generated text, both of
			// which were arranged earlier in this method.
			queryStr = updateResourceInQuery(queryStr, resourceUris, context, singleResourceOptimize, queryString);
		}

		// Must follow the resource substitution: nested bodies also contain ?resource-derived
		// variables that would otherwise be rewritten.
		queryStr = updateForNestedQueries(nestedSparqlMap, queryStr);

		// Wrapped after every other body rewrite so the GRAPH clause surrounds the complete WHERE
		// body.
		if (encloseInGraph) {
			queryStr = encloseQueryInGraphClause(queryStr);
		}
		// Applied last; it changes only the SELECT keyword.
		if (addDistinctSelect) {
			queryStr = addDistinctToSelect(queryStr);
		}
		// The result is plain SPARQL text; performQueryRequest appends comments and places it in
		// QueryParams.
		return queryStr;
	}

	/**
	 * Same translation as the deprecated overload, step for step. It differs only in passing
	 * RestParams to updateResourceInQuery, which uses it for header logging in the baseline case.
	 * generateSubNodeQueries calls this overload with null RestParams for each nested sub-query.
	 */
	public static String generateQuery(String queryString, String propertyList, String namespaceList, Map<String, String> replacedProperties, HashMap<String, String> returnedProps, Map<String, String> namespaceMapping, boolean setUnboundedLimit, RestParams p) throws InvalidQuerySyntax {
		boolean resourceQuery = false, noQueryOnlyProperties = false, linkPropertyRequested = false, linkPropertyInQuery = false, userLimitSpecified = false, encloseInGraph = false, addDistinctSelect = false,  singleResourceOptimize = false;
		List<String> linkUrls = new ArrayList<String>();
		if (namespaceMapping == null) {
			namespaceMapping = new HashMap<String, String>();
		}
		List<String> dateValues = new ArrayList<String>(0); // Values of
																// type date
																// that need to
																// have
																// string
																// replaced
		List<String> optionalProps = new ArrayList<String>(0); // The
																// properties
																// that are
																// optional in
																// the query
		Map<String, String> regExpProperties = new HashMap<String, String>(); // the
																				// properties
																				// for
																				// a
																				// regular
																				// expression
		String contentTypePropertyName = null;
		List<String> resourceUris = null;
		String encodedQuery = null;

		// For example, "dc:title = \"a\"/limit=-1" becomes "dc:title = \"a\"/limit=0", and
		// userLimitSpecified makes that 0 final.
		if (queryString != null && queryString.contains("/limit")) {
			userLimitSpecified = true;
			queryString = queryString.replace("/limit=" + UNBOUNDED_QUERY_TIMEOUT, "/limit=" + 0);
		}

		// Handle nested node queries
		// For use later on in function
		Map<String, String> nestedResourceMap = getNestedNodeQueryMap(queryString);

		// Now actually update the query string to include = "RRC_NODE_n"
		for (String nodeKey : nestedResourceMap.keySet()) {
			// Replacement is by the exact bracketed text, so two identical sub-queries would both
			// be replaced by the first placeholder that matches them.
			queryString = queryString.replace(nestedResourceMap.get(nodeKey), "= \"" + nodeKey + "\"");
		}

		// This encoded form is what QueryHelper.parseInputQuery receives; the unencoded
		// queryString is still used later for error messages and logging.
		if (queryString != null && queryString.length() > 0) {
			encodedQuery = safeUrlEncode(queryString);
		} else if (propertyList != null && propertyList.length() > 0) {
			queryString = "etag = \"RRS_EMPTY_QUERY_WORKAROUND\"";
			encodedQuery = safeUrlEncode(queryString);
			noQueryOnlyProperties = true;
		}

		String encodedProps = null;
		if (propertyList != null && propertyList.length() > 0) {
			StringBuffer updatedPropertList = new StringBuffer();
			// Keyword entries are matched after trimming, so " RRS_graph " with surrounding spaces
			// is recognised.
			String[] split = propertyList.split(",");

			for (int i = 0; i < split.length; i++) {
				String prop = split[i];
				prop = prop.trim();
				if (prop.startsWith(SPARQL_OPTIONAL_KEYWORD)) {
					prop = prop.substring(SPARQL_OPTIONAL_KEYWORD.length());
					optionalProps.add(prop);
				} else if (prop.equals(LINK)) {
					linkPropertyRequested = true;

					addLinkNamespaces(namespaceMapping);
				}
				// The weight key is stored with a null value; only the key's presence matters to
				// performQueryRequest.
				if (prop.equals("RRS_weight")) {
					replacedProperties.put(prop, null);
				} else if (!prop.equals(LINK)) {
					if (prop.equals("RRS_graph")) {
						encloseInGraph = true;
					}  else if (prop.equals("RRS_single_resource_opt")) {
						singleResourceOptimize = true;
					} else if (prop.equals("RRS_DISTINCT")) {
						addDistinctSelect = true;
					} else {
						if (updatedPropertList.length() > 0) {
							updatedPropertList.append(",");
						}
						updatedPropertList.append(prop);
					}
				}

			}
			String updatedPropertiesStr = updatedPropertList.toString();
			if (updatedPropertiesStr.length() > 0) {
				encodedProps = safeUrlEncode(updatedPropertList.toString());
			}

		}

		QueryHelper qh = new QueryHelper();
		Query query = null;
		if (encodedQuery != null) {
			// Throws InvalidQuerySyntax when the client syntax cannot be parsed.
			query = qh.parseInputQuery(encodedQuery);

			limitQueryResults(query, setUnboundedLimit, userLimitSpecified);

			Object linkTerm = null;
			// Go through each node in query that has property - remove
			// inBaseline property and add
			// namespaces for all djcc cpt properties requested after
			// replacing client friendly
			// properties into those used in the index
			int baseLineIndexToRemove = -1;
			// The loop reads query.size() on every pass, which stays correct because each in-place
			// replacement removes one node and adds one at the same index.
			for (int i = 0; i < query.size(); i++) {
				Object currentNode = query.get(i);
				if (currentNode instanceof Term) {
					String propertyName = ((Term) currentNode).getPropertyName();

					if (propertyName != null && propertyName.length() > 0) {

						// If the property name is resource, replace
						// with jazz:resource to
						// pass the index path
						// If this is a single eq node, change to an
						// in query to pass the index path
						// Also populate the resource uris for later
						// evaluation
						if (propertyName.equals("resource")) {
							propertyName = "jazz:resource";
							((Term) currentNode).setPropertyName(propertyName);
							resourceQuery = true;
							// Eq is first widened to In so that In handling below is the single
							// path that captures resourceUris.
							if (currentNode instanceof Eq) {
								// Convert eq to In expression so we
								// pass the path into the index
								In inNode = new In(propertyName);
								inNode.addValue(((Term) currentNode).getValue());
								// Remove old node and add the new
								// one
								query.remove(i);
								query.add(i, inNode);
								currentNode = inNode; // Update the
														// current node
														// pointer
							}
							if (currentNode instanceof In) {
								// Get the values and save them to
								// add back to the query later to
								// avoid going through the path
								resourceUris = ((Term) currentNode).getValues();

								// The variable name ?resourceUrisIn is the marker that
								// updateResourceInQuery searches for in the generated triple.
								Eq eqNode = new Eq(propertyName, "?resourceUrisIn");
								// Remove old node and add the new
								// one
								query.remove(i);
								query.add(i, eqNode);
								currentNode = eqNode; // Update the
														// current node
														// pointer
							}

						} else if (propertyName.equals(LINK)) {
							// Link prefixes are registered here as well, so the later UNION
							// block's prefixes are present even when link was not in the property
							// list.
							linkPropertyInQuery = true;

							addLinkNamespaces(namespaceMapping);

							if (currentNode instanceof In) {
								List<String> values = ((In) currentNode).getValues();
								if (!values.isEmpty()) {
									for (String url : values) {
										if (url.startsWith("<") && url.endsWith(">")) {
											url = url.substring(1, url.length() - 1);
											linkUrls.add(url);
										}
									}
									// Only the first value survives as a node; later values are
									// kept in linkUrls, but updateForLink uses only the first
									// entry.
									Eq eqNode = new Eq(propertyName, values.get(0));
									// Remove old node and add the
									// new one
									query.remove(i);
									query.add(i, eqNode);
									currentNode = eqNode; // Update the
															// current node
															// pointer
									linkTerm = currentNode;
								}
							} else if (currentNode instanceof Eq) {
								// A value without angle brackets still becomes the link node but
								// adds nothing to linkUrls, so updateForLink leaves the query
								// unchanged.
								String url = ((Term) currentNode).getValue();
								if (url.startsWith("<") && url.endsWith(">")) {
									url = url.substring(1, url.length() - 1);
									linkUrls.add(url);
								}
								linkTerm = currentNode;
							}
						} else if (propertyName.equals("lastModified") || propertyName.equals("created")) {
							String queryVal = ((Term) currentNode).getValue();
							if (queryVal != null && queryVal.length() > 0) {
								addToNamespace(namespaceMapping, "xsd:");
								dateValues.add(queryVal);
							}
						} else if (propertyName.endsWith(IN_BASELINE)) {
							// The index is recorded but the node is still visited by the renaming
							// below before it is removed after the loop.
							baseLineIndexToRemove = i;

							// Obtain and remove the inBaseline
							// parameter
							String baseLine = ((Term) currentNode).getValue();
							int indexOf = baseLine.indexOf("<");
							if (indexOf != -1) {
								baseLine = baseLine.substring(indexOf + 1);
							}
							indexOf = baseLine.indexOf(">");
							if (indexOf != -1) {
								baseLine = baseLine.substring(0, indexOf);
							}
							returnedProps.put(IN_BASELINE, baseLine);

						}

						// Replace client properties with
						// indexed properties
						QueryProperty queryProperty = QueryServiceInternal.propertyMap.get(propertyName);
						// Renaming changes the node in place, so the regex check that follows
						// reads the indexed name.
						if (queryProperty != null && queryProperty.indexProperty != null) {
							((Term) currentNode).setPropertyName(queryProperty.indexProperty);
							addToNamespace(namespaceMapping, queryProperty.indexProperty);
						} else {
							addToNamespace(namespaceMapping, propertyName);
						}
						List<String> values = ((Term) currentNode).getValues();
						for (String value : values) {
							// Only values that start with a quote and a slash and end with a slash
							// (or "/i") and a quote qualify; "/abc" without a closing slash is
							// passed through unchanged.
							if (value != null && value.startsWith("\"/") && (value.endsWith("/\"") || value.endsWith("/i\""))) {
								addToNamespace(namespaceMapping, "fn:");
								regExpProperties.put(((Term) currentNode).getPropertyName(), value);
							}
						}
					}
				}
			}

			// Removal happens before the size checks, so a query of one real term plus inBaseline
			// counts as size 1.
			if (baseLineIndexToRemove > -1) {
				query.remove(baseLineIndexToRemove);
			}

			// Handle optimization when we have only
			// baseline and resourceContext
			if (query.size() == 2) {
				// These three booleans are local to the two-node check and only feed the
				// encloseInGraph and singleResourceOptimize flags.
				boolean baseLine = false;
				boolean resourceContext = false;
				boolean isPartOfReviews = false;

				for (int i = 0; i < query.size(); i++) {
					Node node = query.get(i);
					if (node instanceof Eq) {
						String propertyName = ((Term) node).getPropertyName();
						// The baseline type is recognised by exact match against the jazz
						// namespace from QueryServiceInternal.namespaceMap followed by "Baseline",
						// in angle brackets.
						if (propertyName.equals("rdf:type")) {
							String value = ((Term) node).getValue();
							if (value != null && value.equals("<" + QueryServiceInternal.namespaceMap.get("jazz") + "Baseline>")) {
								baseLine = true;
							}
						} else if (propertyName.equals("jazz:resourceContext")) {
							resourceContext = true;
						} else if (propertyName.contains("isPartOf")) {
							if (node instanceof Eq) {
								String value = ((Term) node).getValue();
								// The reviews test is a substring match on the value, so any
								// isPartOf IRI beneath that service path qualifies.
								if (value != null && value.contains(Config.getInstance().getRDMFrontSideURL() + "/" + RRCConstants.Service.Reviews.getName())) {
									isPartOfReviews = true;
								}

							}

						} else {
							break;
						}
					}
				}

				if (baseLine && resourceContext) {
					encloseInGraph = true;
				}
				// resourceUris is set only when a resource term was seen, so both flags here
				// depend on that term being one of the two nodes.
				if (isPartOfReviews && resourceUris != null && resourceUris.size() == 1) {
					singleResourceOptimize = true;
				}

			}
			 
			// Handle optimization when we have only
			// baseline
			if (query.size() == 1 && resourceUris != null && resourceUris.size() == 1 && resourceUris.get(0).contains("/baselines/")) {
				// A client can also force this substitution with the RRS_single_resource_opt
				// keyword in the property list.
				singleResourceOptimize = true;
			}
			

			// update the query for link if needed
			if (linkTerm != null) {
				// This should be the last item in order especially when there
				// is an optional item in the
				// result property list
				query.remove(linkTerm);
				// Appending after removal relies on Query.remove matching the same node object
				// that was stored in linkTerm.
				query.add(linkTerm);
			}
			processQuerySort(namespaceMapping, query);				
		}

		List<String> queryProperties = null;
		// If we are querying for resources and there are no requested
		// properties
		// then
		// provide the etag
		if (resourceQuery && encodedProps == null) {
			// The encoded form is used because parsePropertyList takes the same encoding as the
			// query.
			encodedProps = safeUrlEncode("etag");
		}
		if (encodedProps != null) {
			queryProperties = qh.parsePropertyList(encodedProps);

			// Update any client known props into the indexed props
			for (int i = 0; i < queryProperties.size(); i++) {

				String prop = queryProperties.get(i);
				if (prop != null && prop.length() > 0) {
					QueryProperty queryProperty = QueryServiceInternal.propertyMap.get(prop);
					if (queryProperty != null && queryProperty.indexProperty != null) {
						// Replacement at the same index keeps the loop counter valid, since the
						// list size does not change.
						queryProperties.remove(i);
						queryProperties.add(i, queryProperty.indexProperty);
						addToNamespace(namespaceMapping, queryProperty.indexProperty);
					} else {
						addToNamespace(namespaceMapping, prop);
					}
				}
			}
		}

		if (queryProperties == null) {
			queryProperties = new ArrayList<String>(0);
		}

		// Process namespaces, add these to the namespace mapping if they do not
		// already exist
		if (namespaceList != null && namespaceList.length() > 0) {
			// Client namespaces use the same comma-separated syntax that QueryHelper parses.
			Map<String, String> namespaces = qh.parseNamespaceList(namespaceList);
			namespaceMapping.putAll(namespaces);
		}
		// Handle nested node queries
		// Generate a map of the nested node key to actual sparql query
		// that
		// gets placed inside the nodes
		HashMap<String, String> nestedSparqlMap = generateSubNodeQueries(propertyList, namespaceList, replacedProperties, returnedProps, namespaceMapping, setUnboundedLimit, nestedResourceMap);

		String queryStr = null;
		try {
			// An empty property list here means the generator chooses its own SELECT content.
			queryStr = qh.generateSparqlQuery(query, namespaceMapping, queryProperties);
		} catch (Exception e) {
			String errorMsg = null;
			if (queryString != null && queryString.length() != 0) {
				errorMsg = NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_67, query.toString() + ";  " + e.getLocalizedMessage());
			} else {
				errorMsg = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_66;
			}

			throw new InvalidQuerySyntax(errorMsg);

		}
		// Lower-casing is applied before the regex rewrite because both search for fragments
		// inside the generated FILTERs.
		queryStr = updateStartsWithForCaseInsensitivity(queryStr);
		queryStr = updateRegExp(queryStr, regExpProperties);
		// Set only when the query string was empty and the placeholder equality was parsed.
		if (noQueryOnlyProperties) {
			queryStr = queryStr.replace("?resource jazz:etag \"RRS_EMPTY_QUERY_WORKAROUND\" .", "");
		}

		// update the query for optional params
		if (!optionalProps.isEmpty()) {
			queryStr = updateForOptional(optionalProps, queryStr);
		}

		if (linkPropertyInQuery || linkPropertyRequested) {
			queryStr = updateForLink(linkPropertyRequested, contentTypePropertyName, queryStr, linkUrls);
		}
		if (!dateValues.isEmpty() && queryStr.indexOf("^^xsd:dateTime") == -1) {
			for (String date : dateValues) {
				queryStr = queryStr.replace(date, date + "^^xsd:dateTime");
			}
		}
		// Replace the resource portions

		if (resourceQuery) {
			queryStr = updateResourceInQuery(queryStr, resourceUris, p, singleResourceOptimize, queryString);
		}

		// A no-op when the query had no bracketed sub-queries, since the map is then empty.
		queryStr = updateForNestedQueries(nestedSparqlMap, queryStr);

		if (encloseInGraph) {
			queryStr = encloseQueryInGraphClause(queryStr);
		}
		if (addDistinctSelect) {
			queryStr = addDistinctToSelect(queryStr);
		}

		// Returns plain SPARQL; comments and the correlation id are appended by the callers.
		return queryStr;
	}

	/**
	 * Wraps the WHERE body in "GRAPH ?g { ... }". It inserts after the first "WHERE {" and closes
	 * just before the last "}", so text after that brace stays outside. For example, "SELECT ?r
	 * WHERE { A . }" becomes "SELECT ?r WHERE {\n GRAPH ?g { A .  }\n}". It is skipped when the
	 * text already contains "GRAPH ?g", as it does after updateForLink inserted its block.
	 */
	private static String encloseQueryInGraphClause(String queryStr) {
		// Put everything in the where clause inside a graph context
		if (!queryStr.contains("GRAPH ?g")) {
			// Without both markers the text is returned unchanged.
			int WHEREIndex = queryStr.indexOf("WHERE {");
			int endIndex = queryStr.lastIndexOf("}");
			if (WHEREIndex != -1 && endIndex != -1) {
				queryStr = queryStr.substring(0, WHEREIndex + "WHERE {".length()) + "\n GRAPH ?g {" + queryStr.substring(WHEREIndex + "WHERE {".length(), endIndex)
						+ " }\n" + queryStr.substring(endIndex);
			}
		}
		return queryStr;
	}
	
	/**
	 * Only the first "SELECT " is changed, so a nested SELECT would keep its own form.
	 */
	private static String addDistinctToSelect(String queryStr) {
		// Add a DISTINCT select clauses
		if (!queryStr.contains("SELECT DISTINCT")) {
			queryStr = queryStr.replaceFirst("SELECT ", "SELECT DISTINCT ");
		}
		return queryStr;
	}

	/**
	 * Each regex property's generated triple, such as ?resource dc:title "/abc/i", is replaced by
	 * a triple binding ?title plus a FILTER using fn:matches. The variable is named after the part
	 * following the colon.
	 */
	private static String updateRegExp(String queryStr, Map<String, String> regExpProperties) {
		if (regExpProperties != null) {
			for (String property : regExpProperties.keySet()) {
				String regExp = regExpProperties.get(property);
				// The search text must match the generator's layout exactly; if it is not found,
				// the triple is left untouched. Only the first occurrence is rewritten.
				String searchString = "?resource " + property + " " + regExp;
				int indexOf = queryStr.indexOf(searchString);
				int endIndex = indexOf + searchString.length();
				if (indexOf != -1) {
					// For a name without a colon, indexOf returns -1, so the whole name becomes
					// the variable name.
					String varName = property.substring(property.indexOf(':') + 1);
					String replacement = "?resource " + property + " ?" + varName + " .\n";
					boolean hasFlags = false;
					// The "i" flag is detected before trimming, because trimRegExp removes
					// everything after the last slash.
					if (regExp.endsWith("/i\"")) {
						hasFlags = true;
					}
					// For "/abc/i" in quotes this yields the quoted pattern "abc", which becomes
					// the second fn:matches argument.
					regExp = trimRegExp(regExp);
					if (hasFlags) {
						replacement += "    FILTER ( fn:matches(?" + varName + " ," + regExp + ", \"i\" )  )";
					} else {
						replacement += "    FILTER ( fn:matches(?" + varName + ", " + regExp + " )  )";
					}
					// Text after the original literal, such as the generator's trailing " .", is
					// kept after the inserted FILTER.
					queryStr = queryStr.substring(0, indexOf) + replacement + queryStr.substring(endIndex);
				}
			}
		}
		return queryStr;
	}

	/**
	 * Keeps what lies between the first and last slash and re-quotes it. For example, the quoted
	 * value "/a/b/i" yields the quoted pattern "a/b", since inner slashes are kept.
	 */
	private static String trimRegExp(String regExp) {

		// The first slash follows the opening quote, which is dropped together with the slash.
		int index = regExp.indexOf('/');
		if (index != -1) {
			regExp = "\"" + regExp.substring(index + 1);
		}
		// The flag and closing quote after the last slash are dropped and a closing quote is
		// restored.
		index = regExp.lastIndexOf('/');
		if (index != -1) {
			regExp = regExp.substring(0, index) + "\"";
		}
		return regExp;
	}

	/**
	 * Splices each nested WHERE body in after its placeholder and exposes nested property
	 * variables in SELECT.
	 */
	private static String updateForNestedQueries(HashMap<String, String> nestedSparqlMap, String queryStr) {
		for (String nodeKey : nestedSparqlMap.keySet()) {
			String nestedQuery = nestedSparqlMap.get(nodeKey);
			// The placeholder literal "RRC_NODE_n" in object position becomes the variable
			// ?RRC_NODE_n, followed by the nested body. The quotes in the search text keep
			// RRC_NODE_1 from matching inside RRC_NODE_10.
			queryStr = queryStr.replace("\"" + nodeKey + "\" .", "?" + nodeKey + " . \n" + nestedQuery);
		}

		// Handle where we are returning variables for nested nodes
		// Add them to the select clause
		if (!nestedSparqlMap.keySet().isEmpty()) {
			// Each quoted literal that starts with the nested prefix is unquoted everywhere it
			// appears and prepended to the SELECT list. The search restarts from the beginning
			// because the literals already handled are no longer quoted.
			int indexOf = queryStr.indexOf("\"" + NESTED_PROP_VAR);
			while (indexOf != -1) {
				int endIndex = queryStr.indexOf("\"", indexOf + 1);
				if (endIndex != -1) {
					String varName = queryStr.substring(indexOf + 1, endIndex);
					// All occurrences of the same quoted name are unquoted at once, so each name
					// is added to SELECT once.
					queryStr = queryStr.replace("\"" + varName + "\"", varName);
					String SELECT_STR = "SELECT ";
					int selectIndex = queryStr.indexOf(SELECT_STR);
					// The variable is inserted right after the first "SELECT ", so later names end
					// up ahead of earlier ones.
					queryStr = queryStr.substring(0, selectIndex + SELECT_STR.length()) + varName + " "
							+ queryStr.substring(selectIndex + SELECT_STR.length());
					indexOf = queryStr.indexOf("\"" + NESTED_PROP_VAR);
				} else {
					// Didn't find ending quote -- for safety fall out
					indexOf = -1;
				}
			}

		}
		return (queryStr);
	}

	/**
	 * Builds the SPARQL body for each placeholder. It recursively generates the bracketed text
	 * with no property list, renames variables so they bind to the outer placeholder, and keeps
	 * only the text inside the WHERE braces.
	 */
	private static HashMap<String, String> generateSubNodeQueries(String propertyList, String namespaceList, Map<String, String> replacedProperties, HashMap<String, String> returnedProps, Map<String, String> namespaceMapping, boolean setUnboundedLimit, Map<String, String> nestedResourceMap) {
		HashMap<String, String> nestedSparqlMap = new HashMap<String, String>();
		for (String nodeKey : nestedResourceMap.keySet()) {
			String nested = nestedResourceMap.get(nodeKey);
			// For the key RRC_NODE_3, the suffix is "3" and variableName is RRC_NODE, so ?resource
			// first becomes ?RRC_NODE and the suffix step below turns it into ?RRC_NODE_3, the
			// same variable the outer query uses.
			int index = nodeKey.lastIndexOf('_');
			String uniqueVarSuffix = null;
			String variableName = nodeKey;
			if (index != -1) {
				uniqueVarSuffix = nodeKey.substring(index + 1);
				variableName = nodeKey.substring(0, index);
			}
			// Strip [] that surround sparql
			nested = nested.substring(1, nested.length() - 1);
			// The property list is not passed to the nested query
			String subPropertyList = null;

			// The recursive call shares the namespace mapping and the returned maps, so an
			// inBaseline or weight key inside a sub-query affects the outer request too.
			String nestedQuery = generateQuery(nested, subPropertyList, namespaceList, replacedProperties, returnedProps, namespaceMapping, setUnboundedLimit, (RestParams) null);
			// A plain text replacement, so any variable that starts with ?resource is renamed as
			// well.
			nestedQuery = nestedQuery.replace("?resource", "?" + variableName);
			// Update the non-resource vars in the nested query so that
			// we don't collide
			if (uniqueVarSuffix != null) {
				// Only variables preceded by whitespace or an opening parenthesis get the suffix.
				// For example, " ?etag" becomes " ?etag_3", which keeps the variables of different
				// sub-queries apart.
				Pattern pattern = Pattern.compile("\\s+\\?\\w+");
				Pattern parenPattern = Pattern.compile("\\(+\\?\\w+");

				Matcher matcher = pattern.matcher(nestedQuery);
				// $0 re-inserts the whole match, leading whitespace or parentheses included,
				// before the suffix.
				nestedQuery = matcher.replaceAll("$0_" + uniqueVarSuffix);
				matcher = parenPattern.matcher(nestedQuery);
				nestedQuery = matcher.replaceAll("$0_" + uniqueVarSuffix);
			}

			// Need to pull out contents inside WHERE clause { }
			nestedQuery = getWhereClauseContents(nestedQuery);

			nestedSparqlMap.put(nodeKey, nestedQuery);
		}
		return (nestedSparqlMap);
	}

	/**
	 * Finds top-level bracketed sub-queries and keys them RRC_NODE_1, RRC_NODE_2 and so on, in
	 * order of appearance. Inner brackets stay inside the outer span and are handled by the
	 * recursive generation. Brackets inside quotes and list brackets after "in" are ignored.
	 * Example: a in [<x>] and b [c = "1" and d [e = "2"]] yields only RRC_NODE_1 for the whole
	 * bracket after b.
	 */
	private static Map<String, String> getNestedNodeQueryMap(String queryString) {
		Map<String, String> nestedResourceMap = new HashMap<String, String>();

		// A quote preceded by a backslash does not toggle this flag, and neither does a quote at
		// position 0, since the check requires i > 0.
		boolean insideQuotes = false;
		int insideNestedCount = 0;
		// Cleared at the next closing bracket, so an in-list inside a sub-query does not disturb
		// the depth count.
		boolean insideInExpression = false; // watch for in [] expressions so
											// the nesting counting gets
											// done right
		int beginIndex = 0;
		int variableCount = 1;

		if (queryString != null) {
			for (int i = 0; i < queryString.length(); i++) {
				// Quoted text is skipped entirely, so brackets inside string literals or regex
				// values never start a sub-query.
				if (queryString.charAt(i) == '"') {
					if (i > 0 && queryString.charAt(i - 1) != '\\') {
						insideQuotes = !insideQuotes;
					}

				} else if (!insideQuotes) {
					// Whitespace before the bracket is skipped backwards; if the two letters
					// before that are "in" with whitespace before them, the bracket opens a value
					// list rather than a sub-query.
					if (queryString.charAt(i) == '[') {
						int j = i;
						if (j > 0)
							j--;
						// j stops at 0, so a bracket near the start of the string cannot read
						// before index 0.
						while (j > 0 && Character.isWhitespace(queryString.charAt(j)))
							j--;
						// ok now let's check if we see "in" before j
						if (j > 1 && Character.isWhitespace(queryString.charAt(j - 2)) && queryString.charAt(j - 1) == 'i' && queryString.charAt(j) == 'n')
							insideInExpression = true;

						// Only the outermost bracket's position is kept; deeper brackets just
						// raise the count.
						if (!insideInExpression) {
							if (insideNestedCount == 0) {
								beginIndex = i;
							}
							insideNestedCount++;
						}
					} else if (insideNestedCount > 0 && !insideInExpression && queryString.charAt(i) == ']') {
						// When the depth returns to 0, the span from the opening bracket to this
						// one, both included, is recorded.
						insideNestedCount--;
						if (insideNestedCount == 0) {
							// Form a unique name
							String variableName = "RRC_NODE_" + variableCount;
							// The stored value keeps its brackets; generateSubNodeQueries strips
							// them before generating.
							nestedResourceMap.put(variableName, queryString.substring(beginIndex, i + 1));
							variableCount++;
						}
					} else if (insideInExpression && queryString.charAt(i) == ']') {
						// Ends the in-list so that brackets which follow are counted again.
						insideInExpression = false; // end the in expression
					}
				}
			}
		}

		return (nestedResourceMap);
	}

	/**
	 * Returns the text between the first '{' and the last '}', which drops the PREFIX and SELECT
	 * lines and any text after the body. It returns the input unchanged when either brace is
	 * missing.
	 */
	private static String getWhereClauseContents(String nestedQuery) {
		// Need to pull out contents inside WHERE clause { }
		int WHEREIndex = nestedQuery.indexOf("{");
		if (WHEREIndex != -1) {
			int indexOf = nestedQuery.lastIndexOf("}");
			if (indexOf != -1) {
				nestedQuery = nestedQuery.substring(WHEREIndex + 1, indexOf);
			}
		}
		return (nestedQuery);
	}

	/**
	 * Makes generated fn:starts-with tests case-insensitive. It wraps the first argument in
	 * fn:lower-case and lower-cases the literal. For example, fn:starts-with(?title, "Ab" )
	 * becomes fn:starts-with(fn:lower-case(?title),"ab" ). It relies on one space after the comma
	 * and on the literal ending with a quote, a space and a closing parenthesis.
	 */
	private static String updateStartsWithForCaseInsensitivity(String queryStr) {
		int index = queryStr.indexOf("fn:starts-with(");
		while (index != -1) {
			// A call with no comma after it ends the loop, leaving the rest of the text as it is.
			int endIndex = queryStr.indexOf(",", index);
			if (endIndex != -1) {
				// The inserted text shifts everything after it, so the comma is searched for again
				// below rather than reusing endIndex.
				queryStr = queryStr.substring(0, index + "fn:starts-with(".length()) + "fn:lower-case(" + queryStr.substring(index + "fn:starts-with(".length(), endIndex)
						+ ")" + queryStr.substring(endIndex);
				// Searching from the old comma position still finds this call's closing text,
				// because the insertion only moved it further right.
				int nextIndex = queryStr.indexOf("\" )", endIndex);
				int startIndex = queryStr.indexOf(",", index);
				// The character after the comma, expected to be a space, is dropped, and only the
				// literal between it and the closing quote is lower-cased.
				queryStr = queryStr.substring(0, startIndex + ",".length()) + queryStr.substring(startIndex + ", ".length(), nextIndex).toLowerCase() + "\"" + " )"
						+ queryStr.substring(nextIndex + "\" )".length());
				// The next search starts at the old comma position, which lies inside the
				// rewritten call, so the same call is not matched again.
				index = queryStr.indexOf("fn:starts-with(", endIndex);
			} else {
				index = -1;
			}

		}
		return queryStr;
	}

	private static void limitQueryResults(Query query, boolean setUnboundedLimit, boolean userLimitSpecified) {
		// An unbounded query, or a user limit of -1 (rewritten to 0), gets a
		// limit of 0 for JFS, which removes the limit.

		// Otherwise, if the current limit value is 0
		// we set it to MAX_JFS_QUERY_RESULTS_DEFAULT (twice the page size)
		if (setUnboundedLimit || (userLimitSpecified && query.getLimit() == 0)) {
			// setUnboundedLimit takes priority even over a positive user limit; for example,
			// "/limit=50" with setUnboundedLimit true still ends as 0.
			query.setLimit(0);
		} else if (query.getLimit() == 0) {
			// A positive limit the user gave is kept unchanged when setUnboundedLimit is false.
			query.setLimit(MAX_JFS_QUERY_RESULTS_DEFAULT);
		}

	}

	/**
	 * Registers the prefixes used by the UNION block that updateForLink builds. The first seven
	 * are taken from the built-in namespace map only when known, and the seven put directly
	 * overwrite whatever the mapping held under those names.
	 */
	private static void addLinkNamespaces(Map<String, String> namespaceMapping) {
		addToNamespace(namespaceMapping, "base:");
		addToNamespace(namespaceMapping, "html:");
		addToNamespace(namespaceMapping, "bpmn20:");
		addToNamespace(namespaceMapping, "ucd:");
		addToNamespace(namespaceMapping, "rrm:");
		addToNamespace(namespaceMapping, "fn:");
		addToNamespace(namespaceMapping, "xsd:");
		// These fixed entries do not come from QueryServiceInternal.namespaceMap, so they are
		// present even when that map lacks them.
		namespaceMapping.put("sketch", "http://galbenia.net/xmlns/alm/rm/Sketch/v0.1#");
		namespaceMapping.put("part", "http://galbenia.net/xmlns/alm/rm/Part/v0.1#");
		namespaceMapping.put("flow", "http://galbenia.net/xmlns/alm/rm/ScreenFlow/v0.1#");
		namespaceMapping.put("story", "http://galbenia.net/xmlns/alm/rm/Storyboard/v0.1#");
		namespaceMapping.put("rtxt", "http://galbenia.net/xmlns/alm/rm/RichText/v0.1#");
		namespaceMapping.put("ui", "http://galbenia.net/xmlns/alm/rm/UserInterface/v0.1#");
		namespaceMapping.put("rrmCollection", "http://galbenia.net/xmlns/alm/rm/Collection/v1.0/");
	}

	/**
	 * Puts the saved resource URIs back into the generated SPARQL in one of three ways: direct
	 * substitution when singleResourceOptimize is set with one URI, the same substitution plus
	 * diagnostic logging for a heavy single-baseline query, or otherwise a UNION of one block per
	 * distinct URI. A null list leaves the query unchanged.
	 */
	@Deprecated
	private static String updateResourceInQuery(String queryStr, List<String> resourceUris, InternalHttpExecutionContext context, boolean singleResourceOptimize, String originalQueryString) {
		String replaceString = "";

		if (resourceUris != null) {

			// The substitution is applied from the first '{' on, so a ?resource in the SELECT line
			// is left in place.
			if (singleResourceOptimize && resourceUris.size() == 1) {
				// The query has a single resource URI: substitute it
				// directly, applied to the where clause only
				int whereIndex = queryStr.indexOf('{');
				// The head up to the first brace is kept and the rewritten body is appended to it.
				String whereClause = queryStr.substring(whereIndex);
				String searchPattern = "\\?resource\\s";
				String resourceUri = resourceUris.get(0) + " ";
				// The trailing whitespace in the pattern keeps ?resourceUrisIn from matching. For
				// example, "?resource dc:title ?t" becomes "<u> dc:title ?t".
				whereClause = whereClause.replaceAll(searchPattern, resourceUri);
				// After the line above, the resource triple reads "<u> jazz:resource
				// ?resourceUrisIn", and this replacement turns it into "<u> jazz:resourceLocation
				// ?resource", so ?resource is bound to the URI's location.
				searchPattern = "jazz:resource \\?resourceUrisIn";
				String resourceLocation = "jazz:resourceLocation ?resource";
				whereClause = whereClause.replaceAll(searchPattern, resourceLocation);
				queryStr = queryStr.substring(0, whereIndex) + whereClause;

			} else if (!singleResourceOptimize && resourceUris.size() == 1 && resourceUris.get(0).contains("/baselines/") && queryStr.contains("resource")
					&& queryStr.contains("title") && queryStr.contains("description")
					&& queryStr.contains("issued") && queryStr.contains("resourceContextId")) {
				// Special case optimize for single query to a baseline
				// that also contains the resourceContext
				try {
					// This branch needs the query to contain all five words checked above and the
					// URI to be under "/baselines/"; it logs the user, the original query and the
					// request headers before rewriting.
					String user = Activator.getInstance().getService(IProjectAreaService.class).getCurrentUser(context);
					logger.error("Slow baseline query executed by user: " + user + "; original query = " + originalQueryString + "; optimizing query.");
					Header[] headers = context.getRequest().getAllHeaders();
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < headers.length; i++) {
						Header header = headers[i];
						buffer.append(header.getName());
						buffer.append(':');
						// Credentials are not written to the log
						boolean sensitive = "Authorization".equalsIgnoreCase(header.getName()) || "Cookie".equalsIgnoreCase(header.getName());
						// Authorization and Cookie values are written as *** in the log; the names
						// are compared without regard to case.
						buffer.append(sensitive ? "***" : header.getValue());
						buffer.append(".  ");
					}
					logger.error("Request headers: " + buffer.toString());
					int whereIndex = queryStr.indexOf('{');
					String whereClause = queryStr.substring(whereIndex);
					String searchPattern = "\\?resource\\s";
					String resourceUri = resourceUris.get(0) + " ";
					whereClause = whereClause.replaceAll(searchPattern, resourceUri);
					searchPattern = "jazz:resource \\?resourceUrisIn";
					String resourceLocation = "jazz:resourceLocation ?resource";
					whereClause = whereClause.replaceAll(searchPattern, resourceLocation);
					queryStr = queryStr.substring(0, whereIndex) + whereClause;

				} catch (Throwable e) {
				}

			} else {
				// The HashSet drops repeated URIs, so for [<a>, <a>, <b>] only two blocks are
				// built, joined by one UNION.
				HashSet<String> uniqueResourceUris = new HashSet<String>(resourceUris.size());

				int uniquesFound = 0;
				for (int i = 0; i < resourceUris.size(); i++) {

					String resourceUri = resourceUris.get(i);

					// add returns false for a URI already seen, which is how duplicates are
					// skipped without a second lookup.
					boolean uniqueResourceUri = uniqueResourceUris.add(resourceUri);
					if (uniqueResourceUri) {
						uniquesFound++;
						if (uniquesFound > 1) {
							replaceString += "\n UNION\n";
						}

						// Each block ties ?resource to one URI through a shared etag value: the
						// URI's etag is read and ?resource must carry the same one.
						replaceString += " {\n  " + resourceUri + " jazz:etag  ?etag .\n" + "  ?resource jazz:etag ?etag . \n }";

					}
				}
				// The plain etag triple is removed first because each UNION block carries its own
				// copy; an empty URI list makes both replacements remove their triples.
				String replaceEtag = "\\?resource jazz:etag \\?etag .";
				queryStr = queryStr.replaceAll(replaceEtag, "");
				// Because the etag triple was removed first, the UNION replaces only the resource
				// triple.
				String stringToReplace = "\\?resource jazz:resource \\?resourceUrisIn .";
				queryStr = queryStr.replaceAll(stringToReplace, replaceString);

			}
		}

		return queryStr;
	}
	
	/**
	 * Same three cases as the deprecated overload. Here the logged user is a fixed label, and the
	 * headers come from RestParams.internalToHeaders instead of the live request.
	 */
	private static String updateResourceInQuery(String queryStr, List<String> resourceUris, RestParams p, boolean singleResourceOptimize, String originalQueryString) {
		String replaceString = "";

		if (resourceUris != null) {

			if (singleResourceOptimize && resourceUris.size() == 1) {
				// The query has a single resource URI: substitute it
				// directly, applied to the where clause only
				int whereIndex = queryStr.indexOf('{');
				String whereClause = queryStr.substring(whereIndex);
				String searchPattern = "\\?resource\\s";
				String resourceUri = resourceUris.get(0) + " ";
				whereClause = whereClause.replaceAll(searchPattern, resourceUri);
				searchPattern = "jazz:resource \\?resourceUrisIn";
				String resourceLocation = "jazz:resourceLocation ?resource";
				whereClause = whereClause.replaceAll(searchPattern, resourceLocation);
				queryStr = queryStr.substring(0, whereIndex) + whereClause;

			} else if (!singleResourceOptimize && resourceUris.size() == 1 && resourceUris.get(0).contains("/baselines/") && queryStr.contains("resource")
					&& queryStr.contains("title") && queryStr.contains("description")
					&& queryStr.contains("issued") && queryStr.contains("resourceContextId")) {
				// Special case optimize for single query to a baseline
				// that also contains the resourceContext
				try {
					// The assignment to queryStr is the last statement in this block, so any
					// Throwable thrown earlier is swallowed and leaves the query as generated.
					String user = "user";
					logger.error("Slow baseline query executed by user: " + user + "; original query = " + originalQueryString + "; optimizing query.");
					// Each entry's key is treated as a header name, and credential headers are
					// masked the same way as in the other overload.
					Collection<Entry<String, String>> headers = p.internalToHeaders();
					StringBuffer buffer = new StringBuffer();
					for (Entry<String, String> header : headers) {
						buffer.append(header.getKey());
						buffer.append(':');
						// Credentials are not written to the log
						boolean sensitive = "Authorization".equalsIgnoreCase(header.getKey()) || "Cookie".equalsIgnoreCase(header.getKey());
						buffer.append(sensitive ? "***" : header.getValue());
						buffer.append(".  ");
					}
					logger.error("Request headers: " + buffer.toString());
					int whereIndex = queryStr.indexOf('{');
					String whereClause = queryStr.substring(whereIndex);
					String searchPattern = "\\?resource\\s";
					String resourceUri = resourceUris.get(0) + " ";
					whereClause = whereClause.replaceAll(searchPattern, resourceUri);
					searchPattern = "jazz:resource \\?resourceUrisIn";
					String resourceLocation = "jazz:resourceLocation ?resource";
					whereClause = whereClause.replaceAll(searchPattern, resourceLocation);
					queryStr = queryStr.substring(0, whereIndex) + whereClause;

				} catch (Throwable e) {
				}

			} else {
				HashSet<String> uniqueResourceUris = new HashSet<String>(resourceUris.size());

				int uniquesFound = 0;
				for (int i = 0; i < resourceUris.size(); i++) {

					String resourceUri = resourceUris.get(i);

					boolean uniqueResourceUri = uniqueResourceUris.add(resourceUri);
					if (uniqueResourceUri) {
						uniquesFound++;
						if (uniquesFound > 1) {
							replaceString += "\n UNION\n";
						}

						replaceString += " {\n  " + resourceUri + " jazz:etag  ?etag .\n" + "  ?resource jazz:etag ?etag . \n }";

					}
				}
				String replaceEtag = "\\?resource jazz:etag \\?etag .";
				queryStr = queryStr.replaceAll(replaceEtag, "");
				String stringToReplace = "\\?resource jazz:resource \\?resourceUrisIn .";
				queryStr = queryStr.replaceAll(stringToReplace, replaceString);

			}
		}

		return queryStr;
	}

	/**
	 * Moves each optional property's triple into an OPTIONAL block. For example, the line "
	 * ?resource dc:title ?title ." becomes "    OPTIONAL {     ?resource dc:title ?title } .".
	 * With no FILTER, it is placed before the last '}'; otherwise before the line holding the last
	 * FILTER.
	 */
	private static String updateForOptional(List<String> optionalProps, String queryStr) {
		for (String optionalProp : optionalProps) {
			// Only a triple with a variable object matches, via the "name ?" pattern; properties
			// without such a triple are left alone.
			int indexOf = queryStr.indexOf(optionalProp + " ?");
			if (indexOf != -1) {
				// The triple must sit on its own line, with a newline before and after it;
				// otherwise nothing is moved.
				int begin = queryStr.lastIndexOf('\n', indexOf - 1);
				int end = queryStr.indexOf('\n', indexOf);
				if (begin != -1 && end != -1) {
					// The pattern ends at the first '.' on that line, or at the line end if there
					// is none, so the moved text has no terminating dot of its own.
					int dotEnd = queryStr.indexOf('.', indexOf);
					if (dotEnd == -1 || dotEnd >= end) {
						dotEnd = end;
					}
					// Taken before the line is deleted, because the deletion changes every later
					// index.
					String replace = queryStr.substring(begin + 1, dotEnd);
					queryStr = queryStr.substring(0, begin + 1) + queryStr.substring(end + 1);
					// Inserting before the last FILTER's line places the OPTIONAL block ahead of
					// the filters.
					int endIndex = queryStr.lastIndexOf("FILTER");
					if (endIndex != -1) {
						endIndex = queryStr.lastIndexOf('\n', endIndex) + 1;
					} else {
						endIndex = queryStr.lastIndexOf("}");
					}
					if (endIndex != -1) {
						// The inserted block supplies its own " .\n" terminator.
						queryStr = queryStr.substring(0, endIndex) + "    OPTIONAL { " + replace + "} .\n" + queryStr.substring(endIndex);
					}

				}

			}
		}
		return queryStr;
	}

	/**
	 * Removes the line holding the last occurrence of stringToFind and inserts stringToReplace at
	 * the start of the line holding the first '}' after it. With no '}' after it, the last '}' is
	 * used, or the brace before that when the text has a UNION and that brace lies after the
	 * removed line. The only caller passes an empty replacement, so the effect is to delete that
	 * line.
	 */
	private static String updateLastInstanceLink(String queryStr, String stringToFind, String stringToReplace) {
		// Remove the old entry (it's the last
		// occurrence)
		int endLineIndex;
		int index;
		int endIndex;
		// Ok now find the occurrence of base:link
		// in the query
		index = queryStr.lastIndexOf(stringToFind);
		if (index != -1) {
			// Get the end of this line
			endLineIndex = queryStr.indexOf('\n', index);
			// Backup to the beginning of this line
			index = queryStr.lastIndexOf('\n', index);
			if (index != -1) {
				// The insertion point is pulled back to the start of the brace's line, so added
				// text goes before the brace's indentation.
				endIndex = queryStr.indexOf("}", index);
				if (endIndex != -1 && endIndex > index) {
					endIndex = queryStr.lastIndexOf('\n', endIndex) + 1;
				} else {
					// Used only when no '}' follows the removed line's start.
					endIndex = queryStr.lastIndexOf("}");
					if (queryStr.contains("UNION")) {
						if (endIndex != -1) {
							int prevIndex = queryStr.lastIndexOf("}", endIndex - 1);
							if (prevIndex > index) {
								endIndex = prevIndex;
							}
						}
					}
				}

				// The text is rebuilt as the head before the line, then the text from the line's
				// end up to the insertion point, then the replacement, then the rest.
				if (endIndex != -1) {
					// Replace the inside with the given string
					queryStr = queryStr.substring(0, index) + queryStr.substring(endLineIndex, endIndex) + stringToReplace + queryStr.substring(endIndex);
				}
			}

			index = queryStr.indexOf(stringToFind);
		}
		return queryStr;
	}

	/**
	 * Replaces the generated link triple with a GRAPH block of UNION alternatives that match
	 * resources referring to the first link URL. The alternatives are: direct reference
	 * predicates, a link node whose target is the URL, and four predicates whose value starts with
	 * the URL's JPI followed by '#'. An empty URL list returns the query unchanged.
	 */
	private static String updateForLink(boolean linkPropertyRequested, String contentTypePropertyName, String queryStr, List<String> linkURLs) {
		// Empty when link was only requested as a property, or when its query value had no angle
		// brackets.
		if (!linkURLs.isEmpty()) {
			// Built from the unescaped URL, because it must match the text the generator wrote for
			// the link triple.
			String stringToFind = "?resource base:link <" + linkURLs.get(0) + "> .";
			String linkJPI = null;
			try {
				// A TeamRepositoryException is rethrown unchecked through Throwables.propagate.
				linkJPI = Config.getInstance().getJPIMappingService().urlToJpi(linkURLs.get(0));
			} catch (TeamRepositoryException e) {
				Throwables.propagate(e);
			}
			if (linkJPI != null) {
				linkJPI = escapeIri(linkJPI);
			}
			// The URL is escaped before being placed between angle brackets in the new block.
			String linkIri = escapeIri(linkURLs.get(0));
			// Every alternative binds ?resource; those matching on a JPI compare the string form
			// of the value against JPI plus '#' with fn:starts-with.
			String lastStringToReplace = "\n GRAPH ?g { \n" + "    { ?resource base:href <"
					+ linkIri + "> .  \n" + "    } UNION { ?resource html:href <"
					+ linkIri + "> .\n" + "    } UNION { ?resource bpmn20:location <" + linkIri
					+ "> .\n" + "    } UNION { ?resource sketch:master <" + linkIri + "> .\n"
					+ "    } UNION { ?resource part:ref <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource flow:path <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource story:master <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource rtxt:src <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource html:src <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource ui:src <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource rrmCollection:artifact <" + linkIri + "> .\n" + "    } UNION { ?"
					+ "resource ucd:href <" + linkIri + "> .\n" + "    } UNION {  \n" + "      ?"
					+ "resource rrm:hasLink ?linkNode . \n" + "      ?linkNode rrm:linkTarget"
					+ " <" + linkIri + "> .\n" + "    } UNION { \n" + "      ?resource part:ref"
					+ " ?link . \n" + "      FILTER ( fn:starts-with( xsd:string( ?link ), \"" + linkJPI + "#\" ) ) \n" + "    } UNION { \n" + "      ?"
					+ "resource rtxt:src ?link . \n"
					+ "      FILTER ( fn:starts-with( xsd:string( ?link ), \"" + linkJPI + "#\" ) ) \n" + "    } UNION { \n" + "      ?resource "
					+ "sketch:master ?link . \n" + "      FILTER ( fn:starts-with( xsd:string( ?link ), \"" + linkJPI + "#\" ) ) \n"
					+ "    } UNION { \n" + "      ?resource story:master ?link . \n"
					+ "      FILTER ( fn:starts-with( xsd:string( ?link ), \"" + linkJPI + "#\" ) ) \n" + "  } . \n" + " }";

			// Deletes the original link triple line so that only the UNION block constrains the
			// link.
			queryStr = updateLastInstanceLink(queryStr, stringToFind, "");

			// The block goes directly after the first "WHERE {", ahead of the other triples;
			// encloseQueryInGraphClause then sees "GRAPH ?g" and does not wrap again.
			int WHEREIndex = queryStr.indexOf("WHERE {");
			if (WHEREIndex != -1) {
				queryStr = queryStr.substring(0, WHEREIndex + "WHERE {".length()) + lastStringToReplace + queryStr.substring(WHEREIndex + "WHERE {".length());
			}

		}
		return queryStr;
	}

	private static void processQuerySort(Map<String, String> namespaceMapping, Query query) {
		// If there is a sort property, then map it to the indexed
		// property and register its namespace

		String sortProperty = query.getSortProperty();
		if (sortProperty != null && sortProperty.length() > 0) {
			// A sort property with an indexed counterpart in propertyMap is renamed to it;
			// otherwise its own prefix, if known, is registered.
			QueryProperty queryProperty = QueryServiceInternal.propertyMap.get(sortProperty);
			if (queryProperty != null && queryProperty.indexProperty != null) {
				query.setSortProperty(queryProperty.indexProperty);
				addToNamespace(namespaceMapping, queryProperty.indexProperty);
			} else {
				addToNamespace(namespaceMapping, sortProperty);
			}
		}

	}

	/**
	 * Pair returned by postProcessResults: the possibly rewritten result stream and its byte
	 * length. An inner non-static class, so it is created through a QueryServiceUtil instance.
	 */
	private class ProcessResult {
		public InputStream results;
		/**
		 * -1 means the stream was passed through and its length is unknown.
		 */
		public int newContentLength = -1;
	}

	/**
	 * Rewrites an XML result feed. It parses it into a DOM, optionally adds an RRS_weight binding
	 * holding each text-search score, points every link href at the query service name followed by
	 * the original query string, and serialises the document back to UTF-8.
	 */
	private static ProcessResult postProcessResults(Map<String, String> replacedProperties, InputStream input, List<SearchResult> textSearchResults) throws IOException, UnsupportedEncodingException {
		boolean addWeightProperty = false;
		// Inject the RRS_weight from
		// text search into the query results
		ProcessResult pr = (new QueryServiceUtil()). new ProcessResult();

		if (replacedProperties != null && !replacedProperties.isEmpty()) {
			Set<String> replacedKeys = replacedProperties.keySet();

			for (String key : replacedKeys) {
				if (key != null && key.equals("RRS_weight")) {
					addWeightProperty = true;
				}
			}
		}

		// Fixed at true, so the document is always parsed, links are always rewritten, and the new
		// content length is always set.
		boolean updatePage = true;
		if (updatePage || (addWeightProperty && textSearchResults != null && !textSearchResults.isEmpty())) {
			// Only when RRS_weight was requested and search results are present are weight
			// bindings added.
			Document doc = XMLUtil.parse(input, false);
			if (addWeightProperty && textSearchResults != null) {
				for (int i = 0; i < textSearchResults.size(); i++) {
					String url = textSearchResults.get(i).url;

					// Matches uri elements whose text equals the search result URL, under feed,
					// entry, content, result and binding.
					List<Element> findNodes = XPathParser.findNodesAsList("/feed/entry/content/result/binding/uri[text()='" + url + "']", doc);
					for (Element element : findNodes) {
						// The new binding is appended to the result element that holds the matched
						// binding, so the score sits next to the original binding.
						Element binding = (Element) element.getParentNode();
						Element newBinding = binding.getOwnerDocument().createElement("binding");
						newBinding.setAttribute("name", "RRS_weight");
						Element literal = binding.getOwnerDocument().createElement("literal");
						literal.setTextContent(textSearchResults.get(i).score);
						newBinding.appendChild(literal);
						binding.getParentNode().appendChild(newBinding);
					}
				}
			}
			if (updatePage) {
				// Fix up the links in the XML

				List<Attr> findNodes = XPathParser.findNodesAsList("//link/@href", doc);
				// Each href keeps only its query string, placed after the query service name and a
				// '?'.
				for (Attr attr : findNodes) {
					URIUtil.ParsedURI uri = URIUtil.parse(attr.getNodeValue());
					String query = uri.query;
					attr.setValue(RRCConstants.Service.Query.getName() + "?" + query);
					
				}
			}

			// The byte length is taken from the encoded bytes, not the character count, so
			// multi-byte characters are counted correctly.
			String docString = XMLUtil.serializeXHTML(doc);
			byte[] bytes = docString.getBytes("UTF-8");
			input = new ByteArrayInputStream(bytes);
			pr.newContentLength = bytes.length;
		}
		pr.results = input;
		return pr;
	}

	/**
	 * Builds and executes a query request and adapts the response to QueryResults. It never
	 * returns null: a ServiceUnavailableException yields empty results marked as timed out, and a
	 * null adapter result is logged and replaced by an empty QueryResults.
	 */
	@Deprecated
	public static QueryResults query(String query, String[] properties, String[] namespaces, InternalHttpExecutionContext context, Map<String, String[]> paramMap,
			boolean autoPage) {
		QueryResults queryResults = null;
		try {
			IServiceRequest queryRequest = queryRequest(query, properties, namespaces, context, paramMap, autoPage);
			IServiceResponse queryResponse = queryRequest.execute();
			queryResults = queryResponse.getAdapter(QueryResults.class);
		} catch (ServiceUnavailableException e) {
			// Construct a query results
			queryResults = new QueryResults();
			// An empty list rather than null, so callers can iterate the results without a check.
			queryResults.setResults(new ArrayList<>());
			queryResults.setTimeoutReached(true);
		}
		// Also reached when the adapter cannot produce QueryResults from the response.
		if (queryResults == null) {
			QueryService.logger.error(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_Null_Query_Results, query));
			queryResults = new QueryResults();

		}
		return queryResults;
	}
	
	/**
	 * Same flow as the deprecated overload, using RestParams and QueryParams to build the request.
	 */
	public static QueryResults query(String query, String[] properties, String[] namespaces, RestParams p, QueryParams qp, Map<String, String[]> paramMap, boolean autoPage) {
		QueryResults queryResults = null;
		try {
			IServiceRequest queryRequest = queryRequest(query, properties, namespaces, p, qp, paramMap, autoPage);
			IServiceResponse queryResponse = queryRequest.execute();
			queryResults = queryResponse.getAdapter(QueryResults.class);
		} catch (ServiceUnavailableException e) {
			// Construct a query results
			queryResults = new QueryResults();
			queryResults.setResults(new ArrayList<>());
			queryResults.setTimeoutReached(true);
		}
		if (queryResults == null) {
			QueryService.logger.error(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).QueryServiceUtil_Null_Query_Results, query));
			queryResults = new QueryResults();

		}
		return queryResults;
	}

	/**
	 * Joins properties and namespaces into comma-separated strings and delegates to
	 * performQueryRequest with no text search, no describe list and setUnboundedLimit true. The
	 * generated SPARQL therefore has no limit, and paging governs how many rows come back.
	 */
	@Deprecated
	public static IServiceRequest queryRequest(String query, String[] properties, String[] namespaces, InternalHttpExecutionContext context, Map<String, String[]> paramMap,
			boolean autoPage) throws InvalidQuerySyntax {
		// For ["dc:title", "dc:creator"] this yields "dc:title,dc:creator"; null arrays give empty
		// strings, which generateQuery treats as absent.
		String propertiesStr = "";
		if (properties != null) {
			for (String prop : properties) {
				if (propertiesStr.length() > 0) {
					propertiesStr += ",";
				}
				propertiesStr += prop;
			}
		}
		String namespaceStr = "";

		if (namespaces != null) {
			for (String namespace : namespaces) {
				if (namespaceStr.length() > 0) {
					namespaceStr += ",";
				}
				namespaceStr += namespace;
			}
		}

		if (paramMap == null) {
			paramMap = new HashMap<String, String[]>();
		}

		// Auto-paging sets size to 512 in the caller's map, replacing any size the caller passed.
		if (autoPage) {
			paramMap.put("size", new String[] { String.valueOf((MAX_JFS_PAGE_SIZE)) });

		}
		// The request is returned unexecuted; query runs it.
		IServiceRequest request = performQueryRequest(query, null, propertiesStr, namespaceStr, null, context, paramMap, true, autoPage);

		return request;

	}
	/**
	 * Same as the deprecated overload; the paramMap given here is also modified when autoPage is
	 * set.
	 */
	public static IServiceRequest queryRequest(String query, String[] properties, String[] namespaces, RestParams p, QueryParams qp, Map<String, String[]> paramMap, boolean autoPage) throws InvalidQuerySyntax { 
		
		String propertiesStr = "";
		if (properties != null) {
			for (String prop : properties) {
				if (propertiesStr.length() > 0) {
					propertiesStr += ",";
				}
				propertiesStr += prop;
			}
		}
		String namespaceStr = "";
	
		if (namespaces != null) {
			for (String namespace : namespaces) {
				if (namespaceStr.length() > 0) {
					namespaceStr += ",";
				}
				namespaceStr += namespace;
			}
		}
	
		if (paramMap == null) {
			paramMap = new HashMap<String, String[]>();
		}
	
		// The forced size reaches QueryParams through addQueryParameters in performQueryRequest.
		if (autoPage) {
			paramMap.put("size", new String[] { String.valueOf((MAX_JFS_PAGE_SIZE)) });
	
		}
		// setUnboundedLimit is true here as well, so the size and page parameters decide the
		// result count.
		IServiceRequest request = performQueryRequest(query, null, propertiesStr, namespaceStr, null, p, qp, paramMap, true, autoPage);
	
		return request;
	
	}

	/**
	 * Runs SPARQL that is already built, with no generation step; unlike query, there is no
	 * fallback when the adapter returns null.
	 */
	@Deprecated
	public static QueryResults querySparql(String sparqlQuery, InternalHttpExecutionContext context, Map<String, String[]> paramMap, boolean autoPage, boolean isArq) {
		IServiceResponse response = doQuerySparql(sparqlQuery, context, paramMap, autoPage, isArq);
		return response.getAdapter(QueryResults.class);
	}
	
	/**
	 * Same as the deprecated overload, using RestParams and QueryParams.
	 */
	public static QueryResults querySparql(String sparqlQuery, RestParams p, QueryParams qp, Map<String, String[]> paramMap, boolean autoPage, boolean isArq) {
		IServiceResponse response = doQuerySparql(sparqlQuery, p, qp, paramMap, autoPage, isArq);
		return response.getAdapter(QueryResults.class);
	}


	/**
	 * Explicitly return a {@link QueryResults} object from the JTS response
	 * that has not been processed by Fronting (post-processed) or translated
	 * (transformed by the requesting client). In this way raw JTS responses can
	 * be debugged against RRS.
	 * 
	 * @param sparqlQuery
	 * @param context
	 * @param paramMap
	 * @param autoPage
	 * @param isArq
	 * @param skipTransform
	 * @return a non-processed query that does not respect the input requested
	 *         namespaces or request format
	 */
	public static QueryResults debugJtsSparqlResponse(String sparqlQuery, InternalHttpExecutionContext context, Map<String, String[]> paramMap, boolean autoPage, boolean isArq,
			boolean skipTransform) {
		// The cast requires doQuerySparql to return a ServiceResponse, since the properties below
		// are set on that type.
		ServiceResponse response = (ServiceResponse) doQuerySparql(sparqlQuery, context, paramMap, autoPage, isArq);
		// Both properties are set before the adapter runs, so QueryResults is built from the
		// response as it came back.
		if (skipTransform) {
			response.setProperty("internalSkipTransform", "true"); //$NON-NLS-1$
			response.setProperty("postProcessResults", false);
		}
		return response.getAdapter(QueryResults.class);
	}
	
	/**
	 * Fills the context's QueryParams from the parameter map and the paging flags, appends comment
	 * lines and the correlation id to the SPARQL, and returns an unexecuted request. The context's
	 * QueryParams object is modified in place.
	 */
	@Deprecated
	public static IServiceRequest doQuerySparqlRequest(String sparqlQuery, InternalHttpExecutionContext context, Map<String, String[]> paramMap, boolean autoPage, boolean isArq) {
		// The QueryParams belongs to the context, so values set here persist for later calls made
		// with the same context.
		QueryParams params = context.getQueryParams();
		if ( paramMap != null ) {
			// Only the first value of each of these three keys is used. A non-numeric timeout
			// value makes the Long constructor throw NumberFormatException.
			if ( paramMap.get( JFS_BASELINE_PARAM ) != null ) {
				params.setBaseline( paramMap.get( JFS_BASELINE_PARAM )[0]);
			}
			if ( paramMap.get( "X-RM-Query-Timeout-Enable" ) != null ) {
				params.setEnableQueryTimeout( paramMap.get( "X-RM-Query-Timeout-Enable" )[0] );
			}
			if ( paramMap.get( "X-Jazz-Query-Timeout" ) != null ) {
				params.setQueryTimeout( new Long( paramMap.get( "X-Jazz-Query-Timeout" )[0] ) );
			}
		}
		// Added before the size and page fallbacks below, which only act when no size or page is
		// set at that point.
		params.addQueryParameters(paramMap);
		params.setAutoPage(autoPage);
		params.setContentType(HttpContentTypes.SparqlUtf8.getMimeType());
		// Size fallbacks, in order: 512 when auto-paging, then the context's page size if
		// positive, then a parseable "size" request value; an unparseable size leaves it at -1.
		if ( params.getSize() == -1 ) { 
			if ( autoPage ) {
				params.setSize(MAX_JFS_PAGE_SIZE);
			} else if ( context.getPageSize() > 0 ) {
				params.setSize(context.getPageSize());
			} else {
				// Fall back to the size request parameter
				if ( paramMap != null ) {
					String[] size = paramMap.get("size");
					if ( size != null && size.length > 0 ) {
						try {
							params.setSize(Integer.parseInt(size[0]));
						} catch (NumberFormatException e) {
							// ignore
						}
					}
				}
			}
		}
		// A page number is taken from the map only when not auto-paging, because auto-paging walks
		// the pages itself.
		if ( params.getPage() == -1 && !autoPage ) {
			if ( paramMap != null ) {
				String[] page = paramMap.get("page");
				if ( page != null && page.length > 0 ) {
					try {
						params.setPage(Integer.parseInt(page[0]));
					} catch (NumberFormatException e) {
						// ignore
					}
				}
			}
		}
		
		// Marks the query for ARQ syntax instead of the default.
		if ( isArq ) { 
			params.setSyntax( "ARQ");
		}

		// Logging failures here, such as a context without a request line, are swallowed so they
		// never block the query.
		try { 
			// indexOf > 0 skips a FILTER at position 0; any other FILTER triggers the warning.
			if ( sparqlQuery.indexOf("FILTER") > 0 ) { 
				logger.warn("CRRRS4111W  " + "Executing the sparql query that has FILTER, which might result in linear search:" + sparqlQuery); 
				logger.warn(" context.getRequest().getRequestLine().getUri() is:" + context.getRequest().getRequestLine().getUri()); 
			} 
		} catch ( Exception e ) { 
			
		}
		
		// Comment values become SPARQL comment lines; for ["a","b"] the query gains "\n#a\n#b".
		// The key is then removed from the caller's map.
		if(paramMap!=null) {
			String[] comments = paramMap.get("comment");
			if (comments != null) {
				// This happens after addQueryParameters has already read the map, so any comment
				// entry has already been passed to the QueryParams by that call.
				sparqlQuery += "\n#" + Joiner.on("\n#").join(comments);
				paramMap.remove("comment");
			}
		}

		
		//for logging
		String id = HttpLoggingUtil.getRequestCorrelationId(context.getRequest());
		// The correlation id travels inside the query text as a trailing comment, so logs of the
		// query service can be linked to the request.
		if(id != null)
			sparqlQuery += "\n#X-com-ibm-rdm-request-correlation-id:" + id;
		

		// setQuery returns the QueryParams, which becomes the request's parameters.
		return IQueryService.QUERY.create(params.setQuery(sparqlQuery));

	}
	
	/**
	 * Same as the deprecated overload but with the caller's QueryParams. Its size fallback has no
	 * context page-size step, the request URI for the FILTER warning comes from RestParams, and
	 * the correlation id is read from RestParams' internal parameters.
	 */
	public static IServiceRequest doQuerySparqlRequest(String sparqlQuery, RestParams p, QueryParams qp, Map<String, String[]> paramMap, boolean autoPage, boolean isArq) { 
		QueryParams params = qp;
		if ( paramMap != null ) {
			if ( paramMap.get( JFS_BASELINE_PARAM ) != null ) {
				params.setBaseline( paramMap.get( JFS_BASELINE_PARAM )[0]);
			}
			if ( paramMap.get( "X-RM-Query-Timeout-Enable" ) != null ) {
				params.setEnableQueryTimeout( paramMap.get( "X-RM-Query-Timeout-Enable" )[0] );
			}
			if ( paramMap.get( "X-Jazz-Query-Timeout" ) != null ) {
				params.setQueryTimeout( new Long( paramMap.get( "X-Jazz-Query-Timeout" )[0] ) );
			}
		}
		params.addQueryParameters(paramMap);
		params.setAutoPage(autoPage);
		params.setContentType(HttpContentTypes.SparqlUtf8.getMimeType());
		// Without auto-paging, a "size" entry in the map is the only fallback here.
		if ( params.getSize() == -1 ) { 
			if ( autoPage ) {
				params.setSize(MAX_JFS_PAGE_SIZE);
			} else {
				// Fall back to the size request parameter
				if ( paramMap != null ) {
					String[] size = paramMap.get("size");
					if ( size != null && size.length > 0 ) {
						try {
							params.setSize(Integer.parseInt(size[0]));
						} catch (NumberFormatException e) {
							// ignore
						}
					}
				}
			}
		}
		if ( params.getPage() == -1 && !autoPage ) {
			if ( paramMap != null ) {
				String[] page = paramMap.get("page");
				if ( page != null && page.length > 0 ) {
					try {
						params.setPage(Integer.parseInt(page[0]));
					} catch (NumberFormatException e) {
						// ignore
					}
				}
			}
		}
		
		if ( isArq ) { 
			params.setSyntax( "ARQ");
		}
	
		// The URI is logged only when RestParams and its URI are present.
		try { 
			if ( sparqlQuery.indexOf("FILTER") > 0 ) { 
				logger.warn("CRRRS4111W  " + "Executing the sparql query that has FILTER, which might result in linear search:" + sparqlQuery); 
				if ( p != null && p.getURI() != null ) {
					logger.warn(" context.getRequest().getRequestLine().getUri() is:" + p.getURI().toURIEncodedString()); 
				}
			} 
		} catch ( Exception e ) { 
			
		}
		
		if(paramMap!=null) {
			String[] comments = paramMap.get("comment");
			if (comments != null) {
				sparqlQuery += "\n#" + Joiner.on("\n#").join(comments);
				paramMap.remove("comment");
			}
		}
		
		//for logging
		String id = (String)p.internalGetParameter("X-com-ibm-rdm-request-correlation-id"); 
		// The id is whatever RestParams stored under this header name; nothing is appended when it
		// is absent.
		if(id != null)
			sparqlQuery += "\n#X-com-ibm-rdm-request-correlation-id:" + id;
		
	
		return IQueryService.QUERY.create(params.setQuery(sparqlQuery));
	
	}

	/**
	 * Builds the request, executes it, and warns when execution takes 10 seconds or more.
	 */
	@Deprecated
	public static IServiceResponse doQuerySparql(String sparqlQuery, InternalHttpExecutionContext context, Map<String, String[]> paramMap, boolean autoPage, boolean isArq) {

		IServiceRequest query = doQuerySparqlRequest(sparqlQuery, context, paramMap, autoPage, isArq);
		// Timing starts after the request is built, so only execution is measured.
		long beginExec = System.currentTimeMillis();
		try {
			return query.execute();
		} finally {
			// The finally block runs even when execute throws, so slow failures are logged too.
			long endExec = System.currentTimeMillis();

			// warn about queries that took 10 seconds or more
			if ( (endExec - beginExec) >= 10000 ) {
				// 10000 ms is the threshold, so a query taking exactly 10 seconds is reported.
				logger.warn("CRRRS4111W  " + "Query took more than 10 seconds and the sparql is:" + sparqlQuery);
				logger.warn( " Request info:" + context.getRequest().getRequestLine().getUri() );
				logger.warn(" In QueryResults querySparql(...) method, could have come from multi-fetch");
			}
		}
	}
	
	/**
	 * Same as the deprecated overload; RestParams must be non-null because its URI is read when
	 * the query is slow.
	 */
	public static IServiceResponse doQuerySparql(String sparqlQuery, RestParams p, QueryParams qp, Map<String, String[]> paramMap, boolean autoPage, boolean isArq) { 

		IServiceRequest query = doQuerySparqlRequest(sparqlQuery, p, qp, paramMap, autoPage, isArq);
		long beginExec = System.currentTimeMillis();
		try {
			return query.execute();
		} finally {
			long endExec = System.currentTimeMillis();
	
			// warn about queries that took 10 seconds or more
			if ( (endExec - beginExec) >= 10000 ) {
				logger.warn("CRRRS4111W  " + "Query took more than 10 seconds and the sparql is:" + sparqlQuery);
				if ( p.getURI() != null ) {
					logger.warn( " Request info:" + p.getURI() );
				}
				logger.warn(" In QueryResults querySparql(...) method, could have come from multi-fetch");
			}
		}
	}

	/**
	 * Describes one resource using the context's QueryParams; the baseline is written onto that
	 * shared object.
	 */
	@Deprecated
	public static DescribeResults describe(String resourceURI, String baseline, InternalHttpExecutionContext context) {
		return _describe(resourceURI, baseline, context.getQueryParams());	
	}
	
	/**
	 * A fresh QueryParams initialised from RestParams is used, so the call does not change
	 * parameters held elsewhere.
	 */
	public static DescribeResults describe(String resourceURI, String baseline, RestParams params) {
		return _describe(resourceURI, baseline, params.init(new QueryParams()));
	}

	/**
	 * Describes without a baseline; the null baseline is still passed to setBaseline.
	 */
	public static DescribeResults describe(String resourceURI, InternalHttpExecutionContext context) {
		return _describe(resourceURI, null, context.getQueryParams());
	}
	
	/**
	 * Uses the caller's QueryParams, whose baseline and URIs are overwritten.
	 */
	public static DescribeResults describe(String resourceURI, QueryParams describeServiceParameters) {
		return _describe(resourceURI, null, describeServiceParameters);
	}
	
	/**
	 * Sends a DESCRIBE for one resource through the registered query service and adapts the
	 * response to DescribeResults.
	 */
	private static DescribeResults _describe(String resourceURI, String baseline, QueryParams describeServiceParameters) {
		// A null URI returns an empty DescribeResults and sends no request.
		if (resourceURI == null) {
			logger.warn("skipped describe on null uri"); //$NON-NLS-1$
			return new DescribeResults();
		}

		IQueryService queryService = Activator.getInstance().getService(IQueryService.class);

		// The baseline is set on every call, including when it is null, replacing whatever the
		// QueryParams held.
		describeServiceParameters.setBaseline(baseline);
		// setURIs returns the QueryParams, so the URI is set and handed to describe in one
		// expression.
		IServiceResponse response = queryService.describe(describeServiceParameters.setURIs(resourceURI));

		return response.getAdapter(DescribeResults.class);
	}

	/**
	 * Describes several resources without a baseline, using the context's QueryParams.
	 */
	public static DescribeResults describe(Collection<String> resourceURIs, InternalHttpExecutionContext context) {
		return _describe(resourceURIs, null, context.getQueryParams(), false);		
	}
	
	public static DescribeResults describe(Collection<String> resourceURIs, String baseline, InternalHttpExecutionContext context) {
		return _describe(resourceURIs, baseline, context.getQueryParams(), false);		
	}
	
	public static DescribeResults describe(Collection<String> resourceURIs, QueryParams queryParams) {
		return _describe(resourceURIs, null, queryParams, false);
	}
	
	/**
	 * Describe and return the entire tree of entities that are pointed to.
	 */
	@Deprecated
	public static DescribeResults describeWithNodes(Collection<String> resourceURIs, String baseline, InternalHttpExecutionContext context) {
		// shouldReturnNodes makes the describe also return the nodes the resources point to.
		return _describe(resourceURIs, baseline, context.getQueryParams(), true);
	}
	
	public static DescribeResults describeWithNodes(Collection<String> resourceURIs, String baseline, QueryParams describeQueryParams) {
		return _describe(resourceURIs, baseline, describeQueryParams, true);
	}
	
	/**
	 * An empty collection returns an empty DescribeResults without a request; otherwise the
	 * generic form adapts the response to DescribeResults.
	 */
	private static DescribeResults _describe(Collection<String> resourceURIs, String baseline,
			QueryParams queryParams, boolean shouldReturnNodes) {
		// Calling isEmpty means a null collection throws NullPointerException instead of being
		// treated as empty.
		if (resourceURIs.isEmpty()) {
			logger.warn("Skipped describe on empty uri collection"); //$NON-NLS-1$
			return new DescribeResults();
		}
		return _describe(resourceURIs, baseline, queryParams, shouldReturnNodes, DescribeResults.class);
	}
	
	
	/**
	 * Returns the describe response as a Jena Model. These Model overloads skip the empty check
	 * and go straight to the generic form.
	 */
	public static Model describeAndReturnModel(Collection<String> resourceURIs, String baselineUrl, InternalHttpExecutionContext context) {
		return _describe(resourceURIs, baselineUrl, context.getQueryParams(), false, Model.class);
	}
	
	/**
	 * An empty collection here reaches the warning in the generic method and is still sent.
	 */
	public static Model describeAndReturnModel(Collection<String> resourceURIs, String baselineUrl, QueryParams queryParams) {
		return _describe(resourceURIs, baselineUrl, queryParams, false, Model.class);
	}
	

	/**
	 * 
	 * @param resourceURIs should not be empty
	 * @param baseline
	 * @param describeServiceParameters
	 * @param shouldReturnNodes
	 * @param returnType
	 * @return
	 */
	private static <T> T _describe(Collection<String> resourceURIs, String baseline,
			QueryParams describeServiceParameters, boolean shouldReturnNodes, Class<T> returnType) {
		// Only a warning: the request is still sent, with no URIs.
		if (resourceURIs.isEmpty()) {
			// This method is going to make a describe request where we pass no
			// parameters on which features to describe,
			// and this might bring back all the items on the back end
			logger.warn("describe query being posted with an empty list of uris"); //$NON-NLS-1$
		}

		IQueryService queryService = Activator.getInstance().getService(IQueryService.class);

		// Only ever set to true here, so a QueryParams object reused after a describeWithNodes
		// call keeps that setting.
		if (shouldReturnNodes)
			describeServiceParameters.setShouldReturnNodes(true);
		
		// Set after the node flag and before the URIs; all three are on the same QueryParams
		// passed to describe.
		describeServiceParameters.setBaseline(baseline);
		
		// The collection is copied into an array in its iteration order.
		IServiceResponse response = queryService.describe(describeServiceParameters.setURIs(resourceURIs.toArray(new String[resourceURIs.size()])));

		return response.getAdapter(returnType);
	}

	/**
	 * Finds the value of the named attribute for one describe result. Each hasAttrVal entry names
	 * another describe result; if that result's hasAttrDef equals attributeName, its rdf:value is
	 * returned. The first match wins, and the method returns null when none matches.
	 */
	public static String getAttributeValueFromDescribe(Map<String, DescribeResult> describe, DescribeResult describeResult, String attributeName) {
		
		// Entries are looked up by local name in the RRS30 namespace, so the prefix used in the
		// data does not matter.
		DescribeEntry[] describeEntriesNS = describeResult.getDescribeEntriesNS( RRMRequirements.hasAttrVal.getLocalName(), XmlNamespaces.RRS30.getURL());
		String value = null;
		for ( DescribeEntry reqDescEntry : describeEntriesNS ) { 
			String attrValName = reqDescEntry.getValue();
			// An entry whose named result is missing from the map is skipped.
			DescribeResult describeResultForAttrVal = (DescribeResult) describe.get(attrValName);
			if(describeResultForAttrVal != null) {
				DescribeEntry hasAttrDefVal = describeResultForAttrVal.getFirstDescribeEntryNS(RRMRequirements.hasAttrDef.getLocalName(), XmlNamespaces.RRS30.getURL());
				// The attribute definition is compared as an exact string, so attributeName must
				// be given in the same form as the stored value.
				if(hasAttrDefVal != null && hasAttrDefVal.getValue().equals(attributeName)) {
					DescribeEntry titleEntry = describeResultForAttrVal.getFirstDescribeEntryNS("value", XmlNamespaces.Rdf.getURL());
					if(titleEntry != null) {
						value = titleEntry.getValue();
						break;
					}
				}
			}
		}
		return value;
		
	}
	/**
	 * Same search as getAttributeValueFromDescribe, applied to every non-node result in the map.
	 * When several resources carry the attribute, the map's iteration order decides which value is
	 * returned.
	 */
	public static String getAttributeValueFromDescribeList(Map<String, DescribeResult> describeList, String attributeName) {
		
		for(String key : describeList.keySet()) {
			DescribeResult describeResult = describeList.get(key);
			// Node results are the attribute-value entries themselves, so only resource results
			// are searched from.
			if(!describeResult.isNode()) {
				DescribeEntry[] describeEntriesNS = describeResult.getDescribeEntriesNS( RRMRequirements.hasAttrVal.getLocalName(), XmlNamespaces.RRS30.getURL());
				String value = null;
				for ( DescribeEntry reqDescEntry : describeEntriesNS ) { 
					String attrValName = reqDescEntry.getValue();
					DescribeResult describeResultForAttrVal = (DescribeResult) describeList.get(attrValName);
					if(describeResultForAttrVal != null) {
						DescribeEntry hasAttrDefVal = describeResultForAttrVal.getFirstDescribeEntryNS(RRMRequirements.hasAttrDef.getLocalName(), XmlNamespaces.RRS30.getURL());
						if(hasAttrDefVal != null && hasAttrDefVal.getValue().equals(attributeName)) {
							DescribeEntry titleEntry = describeResultForAttrVal.getFirstDescribeEntryNS("value", XmlNamespaces.Rdf.getURL());
							if(titleEntry != null) {
								value = titleEntry.getValue();
								return value;
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds a query request without auto-paging, executes it, and warns when it took 10 seconds
	 * or more. Timing uses the calendar clock in milliseconds, and an exception from execute
	 * propagates before any timing is logged.
	 */
	@Deprecated
	public static IServiceResponse performQuery(String query, String search, String properties, String namespaces, String describe, InternalHttpExecutionContext context,
			Map<?, ?> paramMap, boolean setUnboundedLimit) throws InvalidQuerySyntax, IOException {
		// Unlike doQuerySparql, the timing here includes building the request and generating the
		// SPARQL.
		long beginExec = Calendar.getInstance().getTimeInMillis();
		IServiceRequest request = performQueryRequest(query, search, properties, namespaces, describe, context, paramMap, setUnboundedLimit, false);
		IServiceResponse response = request.execute();
		long endExec = Calendar.getInstance().getTimeInMillis();

		
		// Errors while logging, such as a missing request line, are ignored so they do not replace
		// a successful response.
		try {
			// warn about queries that took 10 seconds or more
			if ( (endExec - beginExec) >= 10000 ) {
				logger.warn("CRRRS4111W  " + "Query took more than 10 seconds and the sparql is:" + ((QueryParams)request.getParameters()).getQuery());
				logger.warn( " Request info:" + context.getRequest().getRequestLine().getUri() );
				logger.warn(" In QueryResults querySparql(...) method, could have come from multi-fetch");
			}
		} catch ( Exception e ) {
			// ignore
			
		}
		return response;
		
	}


	/**
	 * Decides which SPARQL to send and fills the context's QueryParams. A describe list gives a
	 * DESCRIBE query. Otherwise an optional text search runs first and its hits are merged into
	 * the query. A query already starting with DESCRIBE is used as it is, and anything else goes
	 * through generateQuery. Baseline, text scores, comments and correlation id are then added
	 * before the request is created.
	 */
	@Deprecated
	public static IServiceRequest performQueryRequest(String query, String search, String properties, String namespaces, String describe, InternalHttpExecutionContext context,
			Map<?, ?> paramMap, boolean setUnboundedLimit, boolean autoPage) throws InvalidQuerySyntax {

		Map<String, String> replacedProperties = new HashMap<String, String>();
		HashMap<String, String> returnedProps = new HashMap<String, String>();
		List<SearchResult> localResults = null;
		// The context's own QueryParams is filled in, so the values set here stay on the context.
		QueryParams queryServiceParameters = context.getQueryParams();

		String sparql = null;

		// Also records an inBaseline from the query in returnedProps, which later sets the request
		// baseline.
		sparql = constructDescribeQueryUrl(describe, query, context, returnedProps);

		if (sparql == null) {
			// The search fetches 512 results per page (more through auto-paging), because it may
			// run before the property query narrows the results.
			if (search != null) {
				// Text search might bring back all the results based on the
				// search string even
				// prior to the property query, so we need to get as many
				// results as possible

				localResults = performTextSearch(search, null, null, null, query, context, returnedProps, paramMap, MAX_JFS_PAGE_SIZE);
				// How the hits are merged into the query is decided by JTSQueryService.
				query = JTSQueryService.updateQueryWithTextSearchResults(query, localResults);
			}
			// A query beginning with DESCRIBE skips generation entirely, so its properties and
			// namespaces are ignored.
			if (query != null && query.startsWith("DESCRIBE")) {
				sparql = query;
			} else {
				sparql = generateQuery(query, properties, namespaces, replacedProperties, returnedProps, null, setUnboundedLimit, context);
			}
		}

		try { 
			// Any logging error here is swallowed; a null sparql would also end up in this catch.
			if ( sparql.indexOf("FILTER") > 0 ) { 
				logger.warn("Executing the sparql query that has FILTER, which might result in linear search:" + sparql); 
				logger.warn(" query, search, properties, describe are:" + query+ "," + search+","+properties+","+describe); 
			} 
		} catch ( Exception e ) { 
			
		}


		// Auto-paging is set after the map is added, so the flag argument takes effect.
		queryServiceParameters.addQueryParameters(paramMap);
		queryServiceParameters.setAutoPage(autoPage);

		// Search scores are attached only when RRS_weight appeared in the property list; without a
		// text search they are null.
		if (replacedProperties.containsKey("RRS_weight")) {
			queryServiceParameters.setTextQueryResults(localResults);
		}

		if(paramMap!=null) {
			String[] comments = (String[]) paramMap.get("comment");
			if (comments != null) {
				sparql += "\n#" + Joiner.on("\n#").join(comments);
				paramMap.remove("comment");
			}
		}

		// A baseline found in the query overrides any baseline set through the parameter map
		// above.
		if (returnedProps.containsKey(IN_BASELINE)) {
			queryServiceParameters.setBaseline(returnedProps.get(IN_BASELINE));
		}

		//for logging
		String id = HttpLoggingUtil.getRequestCorrelationId(context.getRequest());
		if(id != null)
			sparql += "\n#X-com-ibm-rdm-request-correlation-id:" + id;
		
		
		// The describe list is kept as user data on the QueryParams; the RestParams overload does
		// not do this.
		queryServiceParameters.setUserData("describe", describe);
		IServiceRequest request = IQueryService.QUERY.create(queryServiceParameters.setQuery(sparql));

		return request;
	}
	
	/**
	 * Same steps as the deprecated overload, using the caller's QueryParams and RestParams; it
	 * does not store the describe list as user data.
	 */
	public static IServiceRequest performQueryRequest(String query, String search, String properties, String namespaces, String describe, RestParams p, QueryParams qp, Map<?, ?> paramMap, boolean setUnboundedLimit, boolean autoPage) throws InvalidQuerySyntax {
	
		Map<String, String> replacedProperties = new HashMap<String, String>();
		HashMap<String, String> returnedProps = new HashMap<String, String>();
		List<SearchResult> localResults = null;
		QueryParams queryServiceParameters = qp;
		
		String sparql = null;
	
		// This overload takes no context; baseline extraction is the same.
		sparql = constructDescribeQueryUrl(describe, query, returnedProps);
	
		if (sparql == null) {
			if (search != null) {
				// Text search might bring back all the results based on the
				// search string even
				// prior to the property query, so we need to get as many
				// results as possible
				
				localResults = performTextSearch(search, null, null, null, query, p, returnedProps, paramMap, MAX_JFS_PAGE_SIZE);
				query = JTSQueryService.updateQueryWithTextSearchResults(query, localResults);
			}
			if (query != null && query.startsWith("DESCRIBE")) {
				sparql = query;
			} else {
				sparql = generateQuery(query, properties, namespaces, replacedProperties, returnedProps, null, setUnboundedLimit, p);
			}
		}
		
		try { 
			if ( sparql.indexOf("FILTER") > 0 ) { 
				logger.warn("Executing the sparql query that has FILTER, which might result in linear search:" + sparql); 
				logger.warn(" query, search, properties, describe are:" + query+ "," + search+","+properties+","+describe); 
			} 
		} catch ( Exception e ) { 
			
		}
	
	
		queryServiceParameters.addQueryParameters(paramMap);
		queryServiceParameters.setAutoPage(autoPage);
	
		if (replacedProperties.containsKey("RRS_weight")) {
			queryServiceParameters.setTextQueryResults(localResults);
		}
	
		if(paramMap!=null) {
			String[] comments = (String[]) paramMap.get("comment");
			if (comments != null) {
				sparql += "\n#" + Joiner.on("\n#").join(comments);
				paramMap.remove("comment");
			}
		}
	
		if (returnedProps.containsKey(IN_BASELINE)) {
			queryServiceParameters.setBaseline(returnedProps.get(IN_BASELINE));
		}
	
		//for logging
		String id = (String)p.internalGetParameter("X-com-ibm-rdm-request-correlation-id"); 
		// Appended only when RestParams carries the correlation id parameter.
		if(id != null)
			sparql += "\n#X-com-ibm-rdm-request-correlation-id:" + id;
		
		
		IServiceRequest request = IQueryService.QUERY.create(queryServiceParameters.setQuery(sparql));
	
		return request;
	}

	/**
	 * Adds the mapping for a name's prefix when the built-in namespace map knows it. For example,
	 * "dc:title" registers "dc", and "xsd:" alone works as well. Names without a colon and unknown
	 * prefixes are ignored.
	 */
	private static void addToNamespace(Map<String, String> namespaceMapping, String property) {
		if (property != null) {
			// The prefix is the text before the first colon, so with two colons only the first one
			// counts.
			int index = property.indexOf(':');
			if (index != -1) {
				String prefix = property.substring(0, index);
				String value = QueryServiceInternal.namespaceMap.get(prefix);
				if (value != null) {
					namespaceMapping.put(prefix, value);
				}
			}
		}
	}

	/**
	 * Percent-encodes control characters below 0x20 and the characters < > " { } | ^ ` \ so the
	 * text can sit between angle brackets in SPARQL. For example, "x{y}" becomes "x%7By%7D". A
	 * space (0x20) and an existing '%' are kept as they are.
	 */
	private static String escapeIri(String iri) {
		StringBuilder sb = new StringBuilder(iri.length());
		for (int i = 0; i < iri.length(); i++) {
			char c = iri.charAt(i);
			// Each character is written as two uppercase hex digits after '%', so '<' becomes %3C.
			if (c < 0x20 || "<>\"{}|^`\\".indexOf(c) != -1) {
				sb.append('%').append(String.format("%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds a DESCRIBE query for the comma-separated URLs and records an inBaseline from the
	 * query string in returnedProps. It returns null when describe is null. The context parameter
	 * is not read.
	 */
	@Deprecated
	public static String constructDescribeQueryUrl(String describe, String queryString, IDoNothingInterface context, Map<String, String> returnedProps) {

		if (describe != null) {
			// Entries are not trimmed, and a string made only of commas splits to an empty array,
			// which makes this method return null.
			String[] urls = describe.split(",");
			// Recording the baseline here lets describe combine with an inBaseline term: the
			// caller reads it from returnedProps and sets it as the request baseline.
			if (urls.length > 0) {
				/**
				 * Handle if someone has tried to use describe and inBaseline in
				 * the same query, we add the inBaseline param as a baseline, so
				 * there's no need to then set this as an attribute.
				 */
				getBaselineFromQuery(queryString, returnedProps);
				// For "a,b" the result is "DESCRIBE <a> <b>", with each URL escaped.
				StringBuffer sparql = new StringBuffer("DESCRIBE");
				for (String url : urls) {
					// Escaping keeps an angle bracket or quote in a URL from ending the IRI early.
					sparql.append(" <").append(escapeIri(url)).append(">");
				}

				return sparql.toString();
			}
		}
		return null;
	}
	/**
	 * Same as the deprecated overload, without the unused context parameter.
	 */
	public static String constructDescribeQueryUrl(String describe, String queryString, Map<String, String> returnedProps) {

		if (describe != null) {
			String[] urls = describe.split(",");
			if (urls.length > 0) {
				/**
				 * Handle if someone has tried to use describe and inBaseline in
				 * the same query, we add the inBaseline param as a baseline, so
				 * there's no need to then set this as an attribute.
				 */
				getBaselineFromQuery(queryString, returnedProps);
				StringBuffer sparql = new StringBuffer("DESCRIBE");
				for (String url : urls) {
					sparql.append(" <").append(escapeIri(url)).append(">");
				}

				return sparql.toString();
			}
		}
		return null;
	}


	/**
	 * Parse the query to obtain the baseline and return the baseline. It also
	 * puts the baseline into the returned properties under inBaseline.
	 * 
	 * @param queryString
	 * @param returnedProps
	 * @return
	 */
	private static String getBaselineFromQuery(String queryString, Map<String, String> returnedProps) {
		// Runs the same preprocessing as generateQuery, so the parser receives the same text: the
		// limit rewrite, nested placeholders and URL encoding. It then scans the parsed terms for
		// an inBaseline property. Every match overwrites returnedProps, so the last one wins; null
		// is returned when none is found.
		String baseline = null;
		if (queryString != null && queryString.length() > 0) {

			// Handle nested node queries
			// For use later on in function
			String encodedQuery = null;
			try {
				// Needed so the parser accepts "/limit=-1" in the same way generateQuery does.
				if (queryString != null && queryString.contains("/limit")) {
					queryString = queryString.replace("/limit=" + UNBOUNDED_QUERY_TIMEOUT, "/limit=" + 0);
				}

				// Bracketed sub-queries are swapped for placeholders first; otherwise the parser
				// would see nested syntax.
				Map<String, String> nestedResourceMap = getNestedNodeQueryMap(queryString);

				// Now actually update the query string to include = "RRC_NODE_n"
				for (String nodeKey : nestedResourceMap.keySet()) {
					queryString = queryString.replace(nestedResourceMap.get(nodeKey), "= \"" + nodeKey + "\"");
				}
				// UTF-8 is always supported by the Java platform, so the catch below is not
				// reached in practice.
				encodedQuery = URLEncoder.encode(queryString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding did fail, encodedQuery would stay null and no baseline would be
				// found.
				e.printStackTrace();
			}
			Query query = null;
			if (encodedQuery != null) {
				QueryHelper qh = new QueryHelper();
				query = qh.parseInputQuery(encodedQuery);

				// Go through each node in query that has property and
				// find the inBaseline property
				for (int i = 0; i < query.size(); i++) {
					Node node = query.get(i);
					if (node instanceof Term) {
						String propertyName = ((Term) node).getPropertyName();
						if (propertyName != null && propertyName.length() > 0) {

							// For example, a term ending in inBaseline with the value "<B>" stores
							// "B".
							if (propertyName.endsWith(IN_BASELINE)) {

								// Obtain the inBaseline parameter
								baseline = ((Term) node).getValue();
								int indexOf = baseline.indexOf("<");
								if (indexOf != -1) {
									baseline = baseline.substring(indexOf + 1);
								}
								indexOf = baseline.indexOf(">");
								if (indexOf != -1) {
									baseline = baseline.substring(0, indexOf);
								}
								// Terms inside nested sub-queries were replaced by placeholders,
								// so only top-level inBaseline terms are seen.
								returnedProps.put(IN_BASELINE, baseline);
							}
						}
					}
				}
			}
		}
		return baseline;
	}

	/**
	 * Returns the resourceLocation recorded for a resource in the given baseline, or null when the
	 * describe returns no result or no such entry.
	 */
	@Deprecated
	public static String getResourceRevisionForBaseLine(String resourceUrl, String baselineUrl, InternalHttpExecutionContext context) {
		String revision = null;
		DescribeResult describeResult = describe(resourceUrl, baselineUrl, context).getFirstDescribeResult();
		if (describeResult != null) {
			// The entry is looked up by its local name only.
			DescribeEntry entry = describeResult.getFirstDescribeEntry("resourceLocation");
			if (entry != null) {
				revision = entry.getValue();
			}
		}
		return revision;
	}
	
	/**
	 * Same as the deprecated overload, with describe parameters built from RestParams.
	 */
	public static String getResourceRevisionForBaseLine(String resourceUrl, String baselineUrl, RestParams params) {
		String revision = null;
		DescribeResult describeResult = describe(resourceUrl, baselineUrl, params).getFirstDescribeResult();
		if (describeResult != null) {
			DescribeEntry entry = describeResult.getFirstDescribeEntry("resourceLocation");
			if (entry != null) {
				revision = entry.getValue();
			}
		}
		return revision;
	}

	
	/**
	 * Describes all URLs in one request and maps each URL to its resourceLocation. URLs with no
	 * result or no entry are left out of the map rather than mapped to null.
	 */
	public static Map<String, String> getResourceRevisionForBaseLine(List<String> resourceUrls, String baselineUrl, InternalHttpExecutionContext context)
			throws InvalidQuerySyntax, IOException {
		Map<String, String> urlMap = new HashMap<String, String>();
		String revision = null;
		// Results are matched by the exact URL string, so a URL returned in a different form is
		// not found.
		Map<String, DescribeResult> describeResults = describe(resourceUrls, baselineUrl, context).getDescribeResultMap();
		for(String resource : resourceUrls) {
			DescribeResult describeResult = describeResults.get(resource);
			if (describeResult != null) {
				DescribeEntry entry = describeResult.getFirstDescribeEntry("resourceLocation");
				if (entry != null) {
					revision = entry.getValue();
					urlMap.put(resource, revision);
				}
			}
		}
		
		return urlMap;
	}
	
	/**
	 * Form-encodes in UTF-8, so "a b/c" becomes "a+b%2Fc". The checked exception is rethrown
	 * unchecked, so callers need no try block.
	 */
	public static String safeUrlEncode(String s) {
		try {
			// Used for query text, property lists and text-search form fields alike.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
			throw Throwables.propagate(ignore);
		}
	}
	
	/**
	 * Perform a TextQuery on JFS using the search string and properties
	 * 
	 * @param searchString
	 * @param properties
	 * @param contentTypes
	 * @param namespace
	 * @param context
	 * @return
	 */
	@Deprecated
	public static List<SearchResult> performTextSearch(String searchString, String[] properties, String[] contentTypes, String namespace, String queryString,
			InternalHttpExecutionContext context, HashMap<String, String> returnedProps, Map<?, ?> paramMap, int size) {

		// The JPI mapping service converts parameter URLs to JPIs before the search and converts
		// result JPIs back to URLs afterwards.
		IJPIMappingService jpiMap = Activator.getInstance().getService(IConfig.class).getJPIMappingService();
		// Both search URLs come from configuration; only their query-string prefixes are used in
		// the form body.
		String jfsSearchUrl = Config.getInstance().getJFSBaseSearchUrl() + "?q=";
		String jfsSearchHistoryUrl = Config.getInstance().getJFSBaseSearchUrl() + "?history.q=";

		// The query's inBaseline wins; otherwise an inBaseline entry in paramMap is used and
		// removed from it.
		String baseline = getBaselineUrl(queryString, returnedProps, paramMap);
		// The request is posted to the search URL without its query string; the parameters travel
		// in the form body.
		String queryUrl = jfsSearchUrl.substring(0, jfsSearchUrl.indexOf("?"));
		String queryStr = safeUrlEncode(searchString);
		// With a baseline, the body uses the history form of the search field plus an encoded
		// inBaseline field. Without one it is "q=" plus the search, so "foo bar" becomes
		// "q=foo+bar".
		if (baseline != null) {
			queryStr = jfsSearchHistoryUrl.substring(jfsSearchHistoryUrl.indexOf("?") + 1) + queryStr + "&" + safeUrlEncode("http://galbenia.net/xmlns/foundation/1.0/inBaseline") + "="
					+ safeUrlEncode(baseline);
		} else {
			queryStr = jfsSearchUrl.substring(jfsSearchUrl.indexOf("?") + 1) + queryStr;
		}
		// The size follows the search fields, for example "&size=512" when called from
		// performQueryRequest.
		queryStr += SIZE_PARAM + size;
		if (paramMap != null) {
			Set<?> keySet = paramMap.keySet();

			// Every other request parameter is forwarded as a form field using its first value.
			// Reserved keys, including the OAuth token and secret, are skipped, as are empty
			// values.
			for (Object object : keySet) {
				String key = (String) object;
				if (key.equals("query") || key.equals("search") || key.equals("properties") || key.equals("namespaces") || key.equals("describe") || key.equals("resource")
						|| key.equals("request_token_secret") || key.equals("oauth_token")) {
					// Skipping these keys keeps the query, search and credential values out of the
					// search body.
					continue;
				}
				String[] val = (String[]) paramMap.get(key);
				// Only the first value of a key is forwarded, and only when it is non-empty.
				if (val != null && val.length > 0 && val[0].length() > 0) {
					String jpi = val[0];
					// The short key "context" is forwarded under the full resourceContext property
					// name.
					if (key.equals("context")) {
						key = "http://galbenia.net/xmlns/foundation/1.0/resourceContext";
					}
					// Resource-context values are sent as given; other values are converted to
					// JPIs when the mapping succeeds and are otherwise sent unchanged.
					if (!key.equals("http://galbenia.net/xmlns/foundation/1.0/resourceContext")) {
						try {
							jpi = jpiMap.urlToJpi(val[0]);
						} catch (Exception e) {
							// if it didn't convert to a JPI, then just use the
							// key/value pair as is
							// the value may already have been an JPI
						}
					}
					queryStr += "&" + safeUrlEncode(key) + "=" + safeUrlEncode(jpi);
				}
			}
		}
		// The name, '=' and the joined value are encoded together as one piece, so for ["a","b"]
		// the body receives "&properties%3Da%2Cb".
		if (properties != null) {
			StringBuffer propertyListStr = new StringBuffer();
			for (int i = 0; i < properties.length; i++) {
				if (i > 0) {
					propertyListStr.append(",");
				}
				propertyListStr.append(properties[i]);
			}
			// properties is null when called from performQueryRequest, so this field is only sent
			// by callers that pass it.
			queryStr += "&" + safeUrlEncode("properties=" + propertyListStr);
		}
		if (contentTypes != null) {
			StringBuffer contentTypesStr = new StringBuffer();
			for (int i = 0; i < contentTypes.length; i++) {
				if (i > 0) {
					contentTypesStr.append(",");
				}
				contentTypesStr.append(contentTypes[i]);
			}

			// Content types are joined with commas and sent as one encoded format field, in the
			// same way as the properties.
			queryStr += "&" + safeUrlEncode("http://purl.org/dc/terms/format=" + contentTypesStr);
		}
		if (namespace != null) {
			queryStr += "&" + safeUrlEncode("http://purl.org/dc/terms/isPartOf=" + namespace);
		}

		IServiceResponse jfsResponse = null;
		// A fresh RestParams initialised from the context's parameters, so the context's own
		// parameters are not changed.
		RestParams params = context.getRestParams().init(new RestParams());
		// The form body is sent as a UTF-8 byte stream with the form-urlencoded content type.
		params.setContentType( HttpContentTypes.FormURLEncoded.getMimeType() ).setURI(queryUrl).setStream( StreamUtil.stringToUTFByteStream( queryStr ));
		List<TextSearchResultsSaxHandler.SearchResult>  searchResults = null;
		try { 
			jfsResponse = IRestClient.POST.create(params).execute();

			InputStream input = jfsResponse.getAdapter(InputStream.class);

			// Parsers come from a pool and are returned in the finally block, even after a parse
			// failure.
			final SAXParser saxParser = SAXParserUtil.getSAXParser();
			try {

				TextSearchResultsSaxHandler textSearchHandler = new TextSearchResultsSaxHandler();
				saxParser.parse(input, textSearchHandler);
				searchResults = textSearchHandler.getSearchResults();
				// Further pages are fetched until there are no more or at least 1024 results have
				// been collected.
				autoPageTextSearch(context, searchResults, saxParser, textSearchHandler, MAX_JFS_QUERY_RESULTS_DEFAULT);

			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch ( RRSException e ) {
				// An error carrying a response becomes InvalidQuerySyntax holding the response
				// body, so the search service's error text reaches the client.
				HttpResponse response = e.getResponse();
				if ( response != null ) { 
					e.getClientResponseBody();
					InputStream errorInput = e.getResponse().getEntity().getContent();
					String inputStreamToString = StreamUtil.inputStreamToString(errorInput);
					throw new InvalidQuerySyntax(inputStreamToString); 
				} else {
					// some other error
					throw e;
				}
			} finally {
				SAXParserUtil.returnSAXParser(saxParser);
			}
		} catch (InvalidQuerySyntax e) {
			// Rethrown unchanged so the generic handler below does not wrap it.
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Other failures are printed and rethrown unchecked through Throwables.propagate.
			Throwables.propagate(e);
		} 

		// Need to swap the JFS uri back into users URL
		for (SearchResult searchResult : searchResults) {
			try {
				// A value that is not a JPI makes the conversion throw; the original value is then
				// kept.
				searchResult.url = jpiMap.jpiToUrl(searchResult.url);
			} catch (Exception e) {
				// unable to convert the JPI to a URL
				// It might have come in as a URL to start with
				// so just use the value already in the struct
			}
		}

		return searchResults;
	}
	
	
	/**
	 * Perform a TextQuery on JFS using the search string and properties
	 * 
	 * @param searchString
	 * @param properties
	 * @param contentTypes
	 * @param namespace
	 * @param p
	 * @return
	 */
	public static List<SearchResult> performTextSearch(String searchString, String[] properties, String[] contentTypes, String namespace, String queryString,
						RestParams p, HashMap<String, String> returnedProps, Map<?, ?> paramMap, int size) {

		// Same steps as the deprecated overload. Here the POST uses a new RestParams carrying only
		// the URI, the project context and OAuth token copied from RestParams, the content type
		// and the body. A BadRequestException becomes InvalidQuerySyntax with the response body.
		IJPIMappingService jpiMap = Activator.getInstance().getService(IConfig.class).getJPIMappingService();
		String jfsSearchUrl = Config.getInstance().getJFSBaseSearchUrl() + "?q=";
		String jfsSearchHistoryUrl = Config.getInstance().getJFSBaseSearchUrl() + "?history.q=";

		String baseline = getBaselineUrl(queryString, returnedProps, paramMap);
		String queryUrl = jfsSearchUrl.substring(0, jfsSearchUrl.indexOf("?"));
		String queryStr = safeUrlEncode(searchString);
		if (baseline != null) {
			queryStr = jfsSearchHistoryUrl.substring(jfsSearchHistoryUrl.indexOf("?") + 1) + queryStr + "&" + safeUrlEncode("http://galbenia.net/xmlns/foundation/1.0/inBaseline") + "="
					+ safeUrlEncode(baseline);
		} else {
			queryStr = jfsSearchUrl.substring(jfsSearchUrl.indexOf("?") + 1) + queryStr;
		}
		queryStr += SIZE_PARAM + size;
		if (paramMap != null) {
			Set<?> keySet = paramMap.keySet();

			for (Object object : keySet) {
				String key = (String) object;
				if (key.equals("query") || key.equals("search") || key.equals("properties") || key.equals("namespaces") || key.equals("describe") || key.equals("resource")
						|| key.equals("request_token_secret") || key.equals("oauth_token")) {
					continue;
				}
				String[] val = (String[]) paramMap.get(key);
				if (val != null && val.length > 0 && val[0].length() > 0) {
					String jpi = val[0];
					if (key.equals("context")) {
						key = "http://galbenia.net/xmlns/foundation/1.0/resourceContext";
					}
					if (!key.equals("http://galbenia.net/xmlns/foundation/1.0/resourceContext")) {
						try {
							jpi = jpiMap.urlToJpi(val[0]);
						} catch (Exception e) {
							// if it didn't convert to a JPI, then just use the
							// key/value pair as is
							// the value may already have been an JPI
						}
					}
					queryStr += "&" + safeUrlEncode(key) + "=" + safeUrlEncode(jpi);
				}
			}
		}
		if (properties != null) {
			StringBuffer propertyListStr = new StringBuffer();
			for (int i = 0; i < properties.length; i++) {
				if (i > 0) {
					propertyListStr.append(",");
				}
				propertyListStr.append(properties[i]);
			}
			queryStr += "&" + safeUrlEncode("properties=" + propertyListStr);
		}
		if (contentTypes != null) {
			StringBuffer contentTypesStr = new StringBuffer();
			for (int i = 0; i < contentTypes.length; i++) {
				if (i > 0) {
					contentTypesStr.append(",");
				}
				contentTypesStr.append(contentTypes[i]);
			}

			queryStr += "&" + safeUrlEncode("http://purl.org/dc/terms/format=" + contentTypesStr);
		}
		if (namespace != null) {
			queryStr += "&" + safeUrlEncode("http://purl.org/dc/terms/isPartOf=" + namespace);
		}
		
		List<SearchResult> searchResults = null;
		
		// Only these fields are copied, so other settings on RestParams are not sent with the
		// search.
		RestParams restParams = new RestParams();
		restParams.setURI(queryUrl);
		restParams.setProjectContext(p.getProjectContext());
		restParams.setOauthToken(p.getOauthToken());
		restParams.setContentType( HttpContentTypes.FormURLEncoded.getMimeType() );
		restParams.setStream( StreamUtil.stringToUTFByteStream( queryStr ));
	
		// The request is created here and executed inside the try block below.
		IServiceRequest isr = IRestClient.POST.create(restParams);

		IServiceResponse isrResponse = null;
		try { 
			isrResponse = isr.execute();
	
			InputStream input = isrResponse.getAdapter(InputStream.class);
	
			final SAXParser saxParser = SAXParserUtil.getSAXParser();
			try {
	
				TextSearchResultsSaxHandler textSearchHandler = new TextSearchResultsSaxHandler();
				saxParser.parse(input, textSearchHandler);
				searchResults = textSearchHandler.getSearchResults();
				autoPageTextSearch(p, searchResults, saxParser, textSearchHandler, MAX_JFS_QUERY_RESULTS_DEFAULT);
	
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				
			} finally {
				SAXParserUtil.returnSAXParser(saxParser);
			}
		} catch ( BadRequestException e ) {
			// The error text is read from the response adapter; if reading fails, the exception
			// message is null.
			InputStream input = isrResponse.getAdapter(InputStream.class);
			String inputStreamToString = null;
			try {
				inputStreamToString = StreamUtil.inputStreamToString(input);
			} catch (IOException e1) {
				// ignore
			}
			// Raised for a rejected search so callers see a syntax error instead of a generic
			// failure.
			throw new InvalidQuerySyntax(inputStreamToString); 
		} catch (InvalidQuerySyntax e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			Throwables.propagate(e);
		}
	
		// Need to swap the JFS uri back into users URL
		for (SearchResult searchResult : searchResults) {
			try {
				searchResult.url = jpiMap.jpiToUrl(searchResult.url);
			} catch (Exception e) {
				// unable to convert the JPI to a URL
				// It might have come in as a URL to start with
				// so just use the value already in the struct
			}
		}
	
		return searchResults;
	}
	
	
	
	/**
	 * Returns the baseline for a text search: first from an inBaseline term in the query,
	 * otherwise from the first value of the inBaseline property key in paramMap.
	 */
	private static String getBaselineUrl(String queryString, HashMap<String, String> returnedProps, Map<?, ?> paramMap) {
		// This call also records a found baseline in returnedProps.
		String baseline = getBaselineFromQuery(queryString, returnedProps);

		// The map is consulted only when the query carried no baseline.
		if (baseline == null && paramMap != null && paramMap.containsKey(JFSFoundationVocabulary.inBaseline.getURI())) {

			// Obtain and remove the inBaseline parameter
			if (paramMap.containsKey(JFSFoundationVocabulary.inBaseline.getURI())) {
				String[] baselines = (String[]) paramMap.get(JFSFoundationVocabulary.inBaseline.getURI());
				if (baselines.length > 0) {
					baseline = baselines[0];
				}
				// The key is removed from the caller's map so the parameter loop in
				// performTextSearch does not send the baseline a second time as an ordinary field.
				paramMap.remove(JFSFoundationVocabulary.inBaseline.getURI());
			}
		}
		return baseline;
	}

	/**
	 * Fetches further text-search pages through IQueryService.page and appends their results to
	 * searchResults, which is modified in place. The results are checked before each fetch, so the
	 * last page can push the total past maxResults; with 512-result pages and a maximum of 1024,
	 * two pages are read.
	 */
	@Deprecated
	private static void autoPageTextSearch(InternalHttpExecutionContext context, List<SearchResult> searchResults, final SAXParser saxParser, TextSearchResultsSaxHandler textSearchHandler,
			int maxResults) throws IOException, SAXException {
		// The first page's next link comes from the handler that parsed it.
		String nextPageUrl = textSearchHandler.getNextPageUrl();
		// Stops when the previous page had no next link or enough results have been gathered.
		while (nextPageUrl != null && searchResults.size() < maxResults) {

			// A next link that begins with the query service name has that name replaced by the
			// search base URL.
			if (nextPageUrl.startsWith(RRCConstants.Service.Query.getName())) {
				nextPageUrl = nextPageUrl.replace(RRCConstants.Service.Query.getName(), Config.getInstance().getJFSBaseSearchUrl());
			} else {
				// There is no URL scheme in the JFS response textURL, so we cannot work off of the 
				// RM base url
				int index = nextPageUrl.indexOf("?");
				// Otherwise everything from '?' onward is appended to the search base URL; a link
				// without '?' is used unchanged.
				if (index != -1) {
					nextPageUrl = Config.getInstance().getJFSBaseSearchUrl() + nextPageUrl.substring(index);
				}
			}
			
			IQueryService queryService = Activator.getInstance().getService(IQueryService.class);
			
			// Each page request gets a fresh QueryParams carrying the OAuth token and the page,
			// size and token values from the link.
			QueryParams params = new QueryParams();
			params.setOauthToken(context.getOauthToken());
			addQueryParamsFromUrl(nextPageUrl, params);
			IServiceResponse response = queryService.page(params.setURIs(nextPageUrl));
			nextPageUrl = null;
			textSearchHandler = new TextSearchResultsSaxHandler();

			InputStream adapter = response.getAdapter(InputStream.class);
			// The pooled parser is reused with a new handler for each page, so results and next
			// links do not carry over between pages.
			saxParser.parse(adapter, textSearchHandler);

			// Each page's results are added in page order after those already collected.
			searchResults.addAll(textSearchHandler.getSearchResults());
			nextPageUrl = textSearchHandler.getNextPageUrl();
		}
	}
	/**
	 * Same paging loop, with the OAuth token taken from RestParams instead of the context.
	 */
	private static void autoPageTextSearch(RestParams p, List<SearchResult> searchResults, final SAXParser saxParser, TextSearchResultsSaxHandler textSearchHandler,
			int maxResults) throws IOException, SAXException {
		String nextPageUrl = textSearchHandler.getNextPageUrl();
		while (nextPageUrl != null && searchResults.size() < maxResults) {
	
			if (nextPageUrl.startsWith(RRCConstants.Service.Query.getName())) {
				nextPageUrl = nextPageUrl.replace(RRCConstants.Service.Query.getName(), Config.getInstance().getJFSBaseSearchUrl());
			} else {
				// There is no URL scheme in the JFS response textURL, so we cannot work off of the 
				// RM base url
				int index = nextPageUrl.indexOf("?");
				if (index != -1) {
					nextPageUrl = Config.getInstance().getJFSBaseSearchUrl() + nextPageUrl.substring(index);
				}
			}
			
			IQueryService queryService = Activator.getInstance().getService(IQueryService.class);
			
			QueryParams params = new QueryParams();
			params.setOauthToken(p.getOauthToken());
			addQueryParamsFromUrl(nextPageUrl, params);
			IServiceResponse response = queryService.page(params.setURIs(nextPageUrl));
			nextPageUrl = null;
			textSearchHandler = new TextSearchResultsSaxHandler();

			InputStream adapter = response.getAdapter(InputStream.class);
			saxParser.parse(adapter, textSearchHandler);

			searchResults.addAll(textSearchHandler.getSearchResults());
			nextPageUrl = textSearchHandler.getNextPageUrl();
		}
	}
	
	
	/**
	 * Copies page, size and token from a URL's query string into QueryParams. For
	 * "?page=2&size=512&token=t" it sets page 2, size 512 and iterator id "t".
	 */
	public static void addQueryParamsFromUrl(String url, QueryParams params) {
		Map<String, String[]> requestMap = RequestUtils.getQueryParameterMapFromUrl(url);
		// Missing or non-numeric values give -1 and are not set; 0 counts as a valid value.
		int page = getIntParam(requestMap, "page");
		if ( page >= 0 ) {
			params.setPage(page);
		}
		int size = getIntParam(requestMap, "size");
		if ( size >= 0 ) {
			params.setSize(size);
		}
		// The iterator id is always set, to null when the token is absent.
		String token = getStringParam(requestMap, "token");
		params.setIteratorId(token);
	}
	
	/**
	 * Returns the first value for the name, or null when the key is missing or its array is empty.
	 */
	private static String getParam(Map<?,?> paramMap, String paramName) {
		String[] param = ((String[]) paramMap.get(paramName));
		String p = null;
		if (param != null && param.length > 0) {
			p = param[0];
		}
		return p;
	}
	
	/**
	 * Returns -1 for missing or non-numeric values; callers treat any negative result as unset.
	 */
	private static int getIntParam(Map<?,?> paramMap, String paramName) {
		String s = getParam(paramMap, paramName);
		if ( s != null ) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				// ignore
			}
		}
		return -1;
	}

	/**
	 * A thin wrapper over getParam, kept alongside getIntParam for symmetry.
	 */
	private static String getStringParam(Map<?,?> paramMap, String paramName) {
		return getParam(paramMap, paramName);
	}


}
