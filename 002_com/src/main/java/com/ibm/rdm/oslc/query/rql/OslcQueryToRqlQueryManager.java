/*
 * Builds an RQL query from the callbacks an OSLC query parser makes. Select, property, where,
 * search and order-by callbacks each turn their term into a string, through the Rql* term classes,
 * and append it to its own list. prefixDefinition records namespaces that expandNS uses.
 * getRqlSimpleTextQuery then maps each stored string to internal property names via
 * OslcToRrsProperties and assembles "select … where … order by …" text. getRqlQuery parses that
 * text with RqlParser. The text is built once and cached, so every callback must happen before the
 * first getRqlSimpleTextQuery or getRqlQuery call. The isParsingSelect and isParsingProperties
 * flags, set by the caller, decide which list selectProperty fills.
 */
package com.ibm.rdm.oslc.query.rql;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.oslc.query.parser.managers.IOslcQueryManager;
import com.ibm.oslc.query.parser.managers.OslcQueryException;
import com.ibm.oslc.query.parser.symbols.IOslcProperty;
import com.ibm.oslc.query.parser.symbols.IOslcSortTerm;
import com.ibm.oslc.query.parser.symbols.IOslcTerm;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.rql.expr.RqlQuery;
import com.ibm.rdm.rql.parser.RqlParser;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OslcQueryToRqlQueryManager implements IOslcQueryManager {

	/**
	 * Both patterns require the whole term to be the given property followed by "in" or "=", with
	 * an optional opening bracket; group 2 is the value text after it.
	 */
	private static final Pattern IN_COLLECTION_PATTERN = Pattern.compile("^<http://jazz.net/xmlns/alm/rm/Collection/v1.0/parent>\\s*(in|=)\\s*\\[?(.*)\\]?$");
	private static final Pattern RDF_TYPE_PATTERN = Pattern.compile("^<http://www.w3.org/1999/02/22-rdf-syntax-ns#type>\\s*(in|=)\\s*\\[?(.*)\\]?$");
	private static final String RDF_ABOUT = "http://www.w3.org/1999/02/22-rdf-syntax-ns#about";
	private static final String ARTIFACT_FORMAT = "http://www.ibm.com/xmlns/rdm/types/ArtifactFormat";
	private static final String OSLC_REQUIREMENT_COLLECTION_TYPE = "http://open-services.net/ns/rm#RequirementCollection";
	private static final String OSLC_REQUIREMENT_TYPE = "http://open-services.net/ns/rm#Requirement";

	/**
	 * When true, each received term is printed to standard output.
	 */
	private boolean verbose = false;
	private StringBuffer searchTermsQueryParameter = null;
	/**
	 * Cache of the built RQL text, filled on the first getRqlSimpleTextQuery call.
	 */
	private String rqlSimpleTextQuery;
	/**
	 * Makes appendWhere write "where " the first time and "  and " afterwards.
	 */
	private boolean whereAppended = false;
	
	private boolean isParsingSelect = false;
	private boolean isParsingProperties = false;
	/**
	 * When true, the "R1 in <baseUrl>" restriction is left out of the where clause.
	 */
	private boolean hasViewsQueryBase = false;
	private String baseUrl = null;

	private List<String> selectParams = new ArrayList<String>();
	private List<String> propertyParams = new ArrayList<String>();
	private List<String> whereParams = new ArrayList<String>();
	private List<String> searchTerms = new ArrayList<String>();
	private List<String> orderByParams = new ArrayList<String>();
	private Map<String, String> prefixDefinitions = new HashMap<String, String>();


	/**
	 * Defaults to quiet output, no base URL, and views-query mode, so no base restriction is
	 * added.
	 */
	public OslcQueryToRqlQueryManager() {
		this(false, null, true);

	}

	/**
	 * Later callbacks do not change a query that has already been built, because the cached text
	 * is returned from then on.
	 */
	public String getRqlSimpleTextQuery() {
		if (rqlSimpleTextQuery == null) {
			rqlSimpleTextQuery = buildRqlSimpleTextQuery();
		}
		return rqlSimpleTextQuery;
	}

	/**
	 * Example: with only the search term foo, the result is "select R1,
	 * R1.<…ArtifactFormat>\nwhere R1 matches(\"(content:foo)\", \"t\")\n". The order-by clause is
	 * added only when sort terms were received.
	 */
	private String buildRqlSimpleTextQuery() {
		StringBuilder sb = new StringBuilder();
		
		sb.append("select " );
		sb.append(getSelectRql());
		appendWhere(sb);

		if(searchTerms.size() > 0) {
			sb.append(getSearchTermRql());
		}
		if (whereParams.size() > 0 || baseUrl != null) {
			sb.append(getWhereRql());
		}

		if (orderByParams.size() > 0) {						
			sb.append("order by " );			
			sb.append(getOrderByRql());			
		}		
		return sb.toString();		
	}

	private void appendWhere(StringBuilder sb) {
		if(!whereAppended) {
			sb.append("where ");
			whereAppended = true;
		}
		else {
			sb.append("  and ");
		}

	}

	/**
	 * The select list always starts with R1 and its format. Each select parameter, then each
	 * property parameter, is mapped to its internal name, and to its nested name when the query is
	 * module scoped. Mapped names equal to rdf:about or the format are skipped so those columns
	 * appear once.
	 */
	private String getSelectRql() {		
		StringBuffer sb = new StringBuffer();

		//always select R1, and the format
		sb.append("R1, R1.<" + ARTIFACT_FORMAT + ">"); 
		//add the other select params
		for (int i = 0; i < selectParams.size(); i++) {
			String param = selectParams.get(i);
			//map from oslc to rrs
			param = OslcToRrsProperties.getInternalPropertyParameter(param); 
			
			if (isModuleScoped()) {
				param = OslcToRrsProperties.getNestedInternalPropertyParameter(param);
			}
			//don't add about/id or format as they are always included above
			if (param.equals("<" + RDF_ABOUT + ">") || 
					param.equals("<" + ARTIFACT_FORMAT + ">")) {
				continue;
			}
			sb.append(", ");
			sb.append("R1.");
			sb.append(param);

		}
		for (int i = 0; i < propertyParams.size(); i++) {
			String param = propertyParams.get(i);
			//map from oslc to rrs
			param = OslcToRrsProperties.getInternalPropertyParameter(param); 
			//If we are at module scoped level, we access the nested properties
			if (isModuleScoped()) {
				param = OslcToRrsProperties.getNestedInternalPropertyParameter(param);
			}
			//don't add about/id or format as they are always included above
			if (param.equals("<" + RDF_ABOUT + ">") || 
					param.equals("<" + ARTIFACT_FORMAT + ">")) {
				continue;
			}			
			sb.append(", ");
			sb.append("R1.");
			sb.append(param);
		}		
		sb.append("\n");
		return sb.toString();
	}

	/**
	 * @return true if we are querying on modules specifically
	 */
	private boolean isModuleScoped() {
		// Scans every where term, so a single term mentioning the module type URI makes the
		// select, where and order-by mappings use the nested property names.
		boolean isModuleScoped = false;
		for (String whereParam : whereParams) {
			if (whereParam.contains(RRMModules.module.getURI())) {
				isModuleScoped = true;
			}
		}
		return isModuleScoped;
	}

	/**
	 * Terms are joined with OR inside a single matches() call, with inner double quotes escaped.
	 * For example, terms a and b"c give R1 matches("(content:a) OR (content:b\"c)", "t").
	 */
	private String getSearchTermRql() {
		StringBuffer sb = new StringBuffer();
		sb.append("R1 matches(\"");
		for (int i = 0; i < searchTerms.size(); i++) {
			sb.append("(content:");
			String param = searchTerms.get(i);
			param = param.replace("\"", "\\\"");
			sb.append(param);			
			sb.append(")");
			if (i != (searchTerms.size() - 1)){	
				sb.append(" OR ");
			}
			
		}		
		sb.append("\", \"t\")\n");
		return sb.toString();
	}

	/**
	 * Each where term is mapped to internal names, then tried as a collection-membership term,
	 * then as an rdf:type term. Otherwise it is written as "R1." plus the term. Consecutive terms
	 * are joined with " and ", and a newline is added only when something was written.
	 */
	private String getWhereRql() {
		StringBuffer sb = new StringBuffer();
		if (!hasViewsQueryBase && baseUrl != null) {
			sb.append("R1 in <" + baseUrl + ">");
		}
		for (int i = 0; i < whereParams.size(); i++) {
			String param = whereParams.get(i);
			//map from oslc to rrs
			param = OslcToRrsProperties.getInternalPropertyParameter(param); 
			
			//If we are at module scoped level, we access the nested properties
			if (isModuleScoped()) {
				param = OslcToRrsProperties.getNestedInternalPropertyParameter(param);
			}

			String mapped = mapInCollection(param);			
			if (mapped != null) {
				sb.append(mapped);
			} else {
				mapped = mapRdfType(param);
				if (mapped != null) {
					sb.append(mapped);
				} else {
					sb.append("R1.");
					sb.append(param);
				}
			}
			if (i != (whereParams.size() - 1)) {
				sb.append(" and ");
			}
		}
		if (sb.length() > 0) {
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Map collection to RQL clause
	 * member(R1, ...)
	 * @param param
	 * @return
	 */
	private String mapInCollection(String param) {
		// Returns null when the term is not a parent-collection term, which tells getWhereRql to
		// try the next mapping.
		Matcher inCollectionMatcher = IN_COLLECTION_PATTERN.matcher(param);
		String mapped = null;
		if (inCollectionMatcher.matches()) {
			String collections = inCollectionMatcher.group(2);
			mapped = "member(R1, " + collections + ")"; 
		}
		return mapped;
	}

	/**
	 * Map <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> contains <http://open-services.net/ns/rm#Requirement> or <http://open-services.net/ns/rm#RequirementCollection>
	 * to property RQL clause
	 * @param param
	 * @return
	 */
	private String mapRdfType(String param) {
		// Returns null for non-rdf:type terms. When both OSLC types are asked for, it returns an
		// empty string, adding no restriction. Collection alone selects the Collection, Module and
		// View formats, and Requirement alone excludes them. Any other type gives a format that
		// matches nothing, so the query returns no results.
		Matcher rdfTypeMatcher = RDF_TYPE_PATTERN.matcher(param);
		String mapped = null;
		
		if (rdfTypeMatcher.matches()) {
			String type = rdfTypeMatcher.group(2);
			boolean requirementCollection = type.contains("<"+OSLC_REQUIREMENT_COLLECTION_TYPE+">");
			boolean requirement = type.contains("<"+OSLC_REQUIREMENT_TYPE+">");
			if (requirement && requirementCollection) {
				mapped = ""; //no-op;
			}
			else if (requirementCollection) {
				mapped = "R1 format \"Collection\", \"Module\", \"View\"";
			}
			else if (requirement) {
				mapped = "not R1 format \"Collection\" and not R1 format \"Module\" and not R1 format \"View\"";
			}
			else {
				mapped = "R1 format \"mimetype/doesnotexistxxx\"";  //query that returns 0 results
			}
		}
		return mapped;
	}

	/**
	 * orderby cond ("," orderby cond)*
	 * @return
	 */
	private String getOrderByRql() {		
		// The sign is read after mapping: a leading "-" gives desc, while "+" or no sign gives
		// asc, and the sign is removed. For example, "-<…title>" becomes "R1.<…title> desc".
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < orderByParams.size(); i++) {
			sb.append("R1.");
			String param = orderByParams.get(i);
			//map from oslc to rrs
			param = OslcToRrsProperties.getInternalPropertyParameter(param); 
			
			//If we are at module scoped level, we access the nested properties
			if (isModuleScoped()) {
				param = OslcToRrsProperties.getNestedInternalPropertyParameter(param);
			}

			String order = "asc";
			if (param.startsWith("-")) {
				order = "desc";
				param = param.substring(1);
			}
			else if (param.startsWith("+")) {
				param = param.substring(1);
			}
			sb.append(param);
			sb.append(" " + order);
			if (i != (orderByParams.size() - 1)) {
				sb.append(", ");
			}
		}
		sb.append("\n");
		return sb.toString();
	}

	public RqlQuery getRqlQuery() {		
		Model model = ModelFactory.createDefaultModel();
		return getRqlQuery(model);
	}
	
	/**
	 * The text is encoded as UTF-8 for the parser. Any parse failure is rethrown unchecked, with
	 * the query text line-numbered so the error position can be located.
	 */
	public RqlQuery getRqlQuery(Model model) {		
		String rqlSimpleText = getRqlSimpleTextQuery();
		try {
			InputStream is = new ByteArrayInputStream(rqlSimpleText.getBytes(CharSet.Utf8.getJavaCanonicalForm()));
			RqlParser parser = new RqlParser(is);
			RqlQuery rqlQuery= parser.parse(model);
			return rqlQuery;
		} catch (Exception e) {
			throw new RuntimeException("Error when parsing:\n"+addLineNumbers(rqlSimpleText)+"\n", e);
		}

	}

	/**
	 * Numbering starts at 1, e.g. "a\nb" becomes "1: a\n2: b\n".
	 */
	private static String addLineNumbers(String sparql) {
		String[] lines = sparql.split("\n");
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < lines.length; i++) {
			sb.append((i+1)+": "+lines[i]+"\n");
		}
		return sb.toString();
	}

	public OslcQueryToRqlQueryManager(
			boolean verbose, String baseUrl, boolean viewsQuery ) {
		this.hasViewsQueryBase = viewsQuery;
		this.baseUrl = baseUrl;
		this.verbose = verbose;
		this.searchTermsQueryParameter = new StringBuffer();

	}


	public String getSearchTermsQueryParameter() {
		return this.searchTermsQueryParameter.toString();
	}

	/**
	 * The term text comes from RqlOslcTerm.toString(). The term object gets this manager, so it
	 * can reach state such as the prefix definitions.
	 */
	public void whereTerm(String identifier, String operator, String value) throws OslcQueryException {

		IOslcTerm oslcTerm = new RqlOslcTerm(this);
		oslcTerm.setIdentifierWildcard(identifier);
		oslcTerm.setComparisonOperator(operator);
		oslcTerm.setValue(value);
		String whereTerm = oslcTerm.toString();
		if(verbose) {
			System.out.println("Where Term: "+ whereTerm);
		}
		whereParams.add(whereTerm);

	}


	public void whereTerm(String identifier, String[] values) throws OslcQueryException {
		IOslcTerm oslcTerm = new RqlOslcTerm(this);
		oslcTerm.setIdentifierWildcard(identifier);
		oslcTerm.setInValues(values);
		String whereTerm = oslcTerm.toString();
		if (verbose) {
		System.out.println("Where Term: " + whereTerm);
		}
		whereParams.add(whereTerm);

	}

	public void whereScopedTerm(String identifier, List<IOslcTerm> terms) throws OslcQueryException {
		IOslcTerm oslcTerm = new RqlOslcTerm(this);
		oslcTerm.setIdentifierWildcard(identifier);
		oslcTerm.setCompoundTerms(terms);
		String whereTerm = oslcTerm.toString();
		if (verbose) {
		System.out.println("Where Scoped Term: " + whereTerm);
		}
		whereParams.add(whereTerm);

	}

	public void selectProperty(String identifier) throws OslcQueryException {	

		IOslcProperty oslcProperty = new RqlOslcProperty(this);
		oslcProperty.setIdentifierWildcard(identifier);
		String property = oslcProperty.toString();
		if(verbose) {
			System.out.println((isParsingSelect ? "Select " : "") + "Property: " + property);
		}

		// Both flags are checked independently, so a property lands in both lists when both are
		// set, and in neither when neither is set.
		if (isParsingSelect()) {
			selectParams.add(property);
		}

		if (isParsingProperties()) {
			propertyParams.add(property);
		}
	}


	/**
	 * Nested properties are flattened into separate strings and always go to selectParams,
	 * whatever the parsing flags say.
	 */
	public void selectNestedProperty(String identifier, List<IOslcProperty> properties) throws OslcQueryException {
		IOslcProperty oslcProperty = new RqlOslcProperty(this);
		oslcProperty.setIdentifierWildcard(identifier);
		oslcProperty.setNestedProperties(properties);
		List<String> selectNestedProperty = oslcProperty.getListOfNestedproperties();
		for (String prop : selectNestedProperty) {
			selectParams.add(prop);			
		}
		if(verbose) {
			System.out.println("Select Nested Property: " + selectNestedProperty);
		}

	}


	public void searchTerm(String searchTerm) throws OslcQueryException {
		// One pair of surrounding double quotes is removed, e.g. "\"foo bar\"" becomes "foo bar";
		// quotes inside the term are escaped later in getSearchTermRql.
		if(searchTerm.startsWith("\"") && searchTerm.endsWith("\"")) {
			searchTerm = searchTerm.substring(1, searchTerm.length()-1);
		}
		if (verbose) {
			System.out.println("Search Term: " + searchTerm);
		}	

		searchTerms.add(searchTerm);
	}

	public void orderBySortTerm(String sortOrder, String identifier) throws OslcQueryException {
		IOslcSortTerm oslcSortTerm = new RqlOslcSortTerm(this);
		oslcSortTerm.setSortOrder(sortOrder);
		oslcSortTerm.setIdentifier(identifier);
		String orderBySortTerm = oslcSortTerm.toString();
		if (verbose) {
		System.out.println("Order By Sort Term: " + orderBySortTerm);
		}
		orderByParams.add(orderBySortTerm);

	}

	public void orderByScopedSortTerm(String identifier, List<IOslcSortTerm> sortTerms) throws OslcQueryException {
		IOslcSortTerm oslcSortTerm = new RqlOslcSortTerm(this);
		oslcSortTerm.setIdentifier(identifier);
		oslcSortTerm.setScopedSortTerms(sortTerms);
		String orderBySortTerm = oslcSortTerm.toString();
		if (verbose) {
			System.out.println("Order By Scoped Sort Term: " + orderBySortTerm);
		}

		orderByParams.add(orderBySortTerm);	

	}

	/**
	 * A second definition of the same prefix replaces the first.
	 */
	public void prefixDefinition(String prefix, String namespace) {
		prefixDefinitions.put(prefix, namespace);

	}

	public String expandNS(String s) {
		StringBuffer sb = new StringBuffer();

		Pattern p = Pattern.compile("([^:]+):([^:]+)");
		Matcher matcher = p.matcher(s);
		while (matcher.find()) {
			String prefix = matcher.group(1);
			String ns = prefixDefinitions.get(prefix);
			if (ns == null) {
				throw new RuntimeException("Undefined namespace prefix: " + prefix);
			}
			String rest = matcher.group(2);

			matcher.appendReplacement(sb, "<" + ns + rest + ">");
		}
		matcher.appendTail(sb);

		return sb.toString();

	}


	public List<String> getSelectParams() {
		return getSelectParams(false);
	}

	/**
	 * Returns select parameters followed by property parameters, mapped to internal names only
	 * when mapToInternal is true; the nested module mapping is not applied here.
	 */
	public List<String> getSelectParams(boolean mapToInternal) {
		List<String> mappedParams = new ArrayList<String>();
		for(String selectParam : selectParams) {
			mappedParams.add(mapToInternal ? OslcToRrsProperties.getInternalPropertyParameter(selectParam) : selectParam);
		}
		
		for(String propertyParam : propertyParams) {
			mappedParams.add(mapToInternal ? OslcToRrsProperties.getInternalPropertyParameter(propertyParam) : propertyParam);
		}
		return mappedParams;
	}


	public void setParsingProperties(boolean isParsingProperties) {
		this.isParsingProperties = isParsingProperties;

	}

	public boolean isParsingProperties() {
		return this.isParsingProperties;
	}


	public void setParsingSelect(boolean isParsingSelect) {
		this.isParsingSelect = isParsingSelect;

	}


	public boolean isParsingSelect() {
		return this.isParsingSelect;
	}
}
