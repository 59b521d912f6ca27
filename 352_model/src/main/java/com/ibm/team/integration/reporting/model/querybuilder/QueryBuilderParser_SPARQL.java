/*
 * Translates a query-builder JSON document into SPARQL SELECT text, and also derives default
 * result columns from the same JSON. fromJsonToSparql parses the JSON and walks the path group
 * recursively to emit triple patterns. It then walks the filter group to build one FILTER
 * expression and processes the result columns into the SELECT list, GROUP BY and ORDER BY. Triples
 * that filters and columns need are gathered per predicate in a ColumnSelection and written after
 * the path patterns. The reference counter and the optional and OR-group variable lists are
 * instance fields that are never cleared, so repeated conversions on one instance see earlier
 * state.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;

public class QueryBuilderParser_SPARQL {
	
	/**
	 * Accumulates the generated pieces of one conversion: SELECT entries, GROUP BY and ORDER BY
	 * text, and the filter and column triples keyed by predicate id. variables is the caller's
	 * list, and a VariableBean is appended to it for every output column.
	 */
	private class ColumnSelection {
		StringBuilder selectColumnsString = new StringBuilder();
		StringBuilder groupBy = new StringBuilder();
		StringBuilder orderBy = new StringBuilder();
		/**
		 * Key is a predicate short id such as dcterms:title. processTripleForFilterOrColumn keeps
		 * at most one entry per subject variable in each list.
		 */
		Map<String, List<SubjectPredicateOccurrences>> predicateOccurrences = new HashMap<String, List<SubjectPredicateOccurrences>>();
		List<VariableBean> variables;
	}
	
	/**
	 * One subject-predicate-object pattern needed by a filter or a column. isOptional is fixed at
	 * creation or set when the filter sits in an OR group. isUnassigned is set when a filter tests
	 * for absence. Either flag makes fromJsonToSparql wrap the triple in OPTIONAL.
	 */
	private class SubjectPredicateOccurrences {
		String subjectVar;
		String objectVar;
		boolean isOptional;
		boolean isUnassigned;
		public SubjectPredicateOccurrences(String subjectVar, String objectVar, boolean isOptional) {
			this.subjectVar = subjectVar;
			this.objectVar = objectVar;
			this.isOptional = isOptional;
		}	
	}
	
	/**
	 * Pairs a metamodel type with the id and label it had in the JSON. Equality compares only
	 * domainId and domainLabel, so the same type used under two labels yields two references;
	 * getMetaTypeReferences relies on List.contains with this equality to drop duplicates.
	 */
	private class MetaTypeReference{
		IMetaType metaType;
		String domainId;
		String domainLabel;
		
		public MetaTypeReference(IMetaType metaType, String domainId, String domainLabel) {
			this.metaType = metaType;
			this.domainId = domainId;
			this.domainLabel = domainLabel;
		}
		
		@Override
		public boolean equals(Object obj) {
		    boolean isEqual = false;
		    if(obj instanceof MetaTypeReference){
		        MetaTypeReference that = (MetaTypeReference) obj;
		        isEqual = this.domainId.equals(that.domainId) && this.domainLabel.equals(that.domainLabel);
		    }
		    return isEqual;  
		}
		
	}
	
	
	private IMetaModelManager metamodelManager;
	private EndpointBean endpoint;
	private Locale locale;
	
	/**
	 * Suffix counter for the ?xN variables created for conditions whose target is undefined. It is
	 * only incremented, so numbering continues across paths and across calls on one instance.
	 */
	int referenceCounter = 0;
	/**
	 * Object variables of OPTIONAL path conditions. A later filter or column triple whose subject
	 * is one of these is made optional, so it cannot remove rows where the optional match found
	 * nothing.
	 */
	List<String> optionalObjectVars = new ArrayList<String>();
	/**
	 * Object variables bound inside a UNION branch. Triples hung on them are made optional for the
	 * same reason, since other branches leave them unbound.
	 */
	List<String> inORGroupVars = new ArrayList<String>();			
	
	/**
	 * metamodelManager is not set here. fromJsonToSparql stores the manager it receives, and the
	 * helpers it calls read that field.
	 */
	public QueryBuilderParser_SPARQL(EndpointBean endpoint, Locale locale){
		this.endpoint = endpoint;
		this.locale = locale;
	}

	/**
	 * When the JSON has no result columns, or an empty list, default columns are produced: every
	 * path variable gets a title column and a URI column, and encounteredVars is non-null only in
	 * this mode. If updatedJsonString is non-null, its element 0 receives the JSON re-serialized
	 * after processResultColumns has written variableName and variableType into each column node.
	 * Malformed JSON and an empty path group raise ModelHandleException.
	 */
	public String fromJsonToSparql(String jsonStr, IMetaModelManager metamodelManager, String userUrl, List<VariableBean> variables, String[] updatedJsonString) throws ModelHandleException{
		this.metamodelManager = metamodelManager;
		JsonFactory factory = new JsonFactory();
        JsonParser parser = null;
        ObjectMapper mapper = null;
        JsonNode rootNode = null;
		try {
			parser = factory.createJsonParser(new StringReader(jsonStr));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		} 
		
		// Assumes the root is an object holding a QueryBuilder object; any other shape fails with
		// a cast or null dereference before any SPARQL is built.
		ObjectNode root = (ObjectNode)rootNode;
		ObjectNode topNode = (ObjectNode)root.get("QueryBuilder");
		
		Set<String> prefixes = new HashSet<String>();
		// Maps a type short id to the labels seen for it, in first-seen order. A label's position
		// plus one becomes the variable suffix, so one type under two labels gives two distinct
		// variables, such as ?oslc_cm_ChangeRequest1 and ?oslc_cm_ChangeRequest2.
		Map<String, List<String>> customLabels = new HashMap<String, List<String>>();
		
		ColumnSelection columns = null;
		List<String> encounteredVars = null;
		
		JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);
		Set<String> resourceTypes = new HashSet<String>();
		// Default-column mode. The dcterms prefix is declared up front because every default label
		// uses an OPTIONAL dcterms:title pattern.
		if (columnsNode == null || !columnsNode.isArray() || columnsNode.size() == 0){
			columns = new ColumnSelection();
			columns.variables = variables;
			encounteredVars = new ArrayList<String>();
			prefixes.add("dcterms");
		}
		
		//Process Patterns
		StringBuilder pathStr = processPathGroup(topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group), 0, prefixes, customLabels, columns, encounteredVars, resourceTypes, false);
		// Paths are processed before filters and columns because they fill resourceTypes and
		// customLabels, which the later steps validate against and reuse for variable names. An
		// empty pattern string means nothing to query and is reported by message key.
		if (pathStr.length() == 0){
			throw new ModelHandleException("SaveQueryBuilder_Empty");
		}
		
		//Process Filters
		
		StringBuilder filterStr = new StringBuilder();
		// Fetched before the null check, so a JSON without the top filter group fails here even
		// when no filters are wanted.
		JsonNode node = topNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);
		
		// columns is still null only when user-defined result columns exist; it is created now so
		// that filter triples have somewhere to collect.
		if (columns == null) {
			columns = new ColumnSelection();
			columns.variables = variables;
		}
		if (node != null && node.isObject()) {
			processFilterGroup((ObjectNode) node, customLabels, 0, userUrl, resourceTypes, filterStr, columns, false, prefixes);
			// processFilterGroup wraps its output in parentheses. At depth 0 an empty group adds
			// nothing, so the FILTER keyword appears only when a condition was written.
			if (filterStr.length() > 0){
				filterStr.insert(0, "FILTER ");
			}
		}
		
		//process SELECT COLUMNS
		if (columnsNode != null && columnsNode.isArray()){
			// An empty array also reaches this call; the loops then do nothing and only a newline
			// ends the SELECT list.
			processResultColumns(columnsNode, resourceTypes, customLabels, prefixes, columns);
		}
		
		// Prefixes come from a HashSet, so the PREFIX lines have no fixed order. Each prefix is
		// resolved to its namespace through the metamodel manager.
		StringBuilder prefixStr = new StringBuilder();
		for (String prefix: prefixes){
			prefixStr.append("PREFIX ").append(prefix).append(":").append(" ").append("<");
			prefixStr.append(metamodelManager.getURLForPrefix(prefix)).append(">\n");
		}
		prefixStr.append(QueryBuilderConstants.newLine);
		StringBuilder result = new StringBuilder(prefixStr);
		// selectColumnsString already ends with a newline, either from processResultColumns or
		// from processDefaultSelectLabel, so WHERE starts on its own line.
		result.append("SELECT DISTINCT ").append(columns.selectColumnsString).append("WHERE {\n").append(pathStr);

		//Calculate optional|unassigned
		//Do it here as the logic of being optional is:
		//optional only triples with the same predicate
		for (String propertyId : columns.predicateOccurrences.keySet()) {
			// Filter and column triples are emitted after all path patterns. A triple is optional
			// when it was created optional, or when a filter on it tests for an unassigned value,
			// because a required triple would remove exactly the resources that a !bound test
			// should keep.
			List<SubjectPredicateOccurrences> triples = columns.predicateOccurrences.get(propertyId);
			for (SubjectPredicateOccurrences triple : triples) {
				addSpaces(result, 2);
				boolean isOptional = triple.isOptional || triple.isUnassigned;
				if (isOptional) result.append("OPTIONAL {");
				// A category property expands into its own triples plus a BIND. The indent is 4
				// inside OPTIONAL so the extra lines sit under the opening brace.
				if ("rqm:category".equalsIgnoreCase(propertyId)) {
					addRqmCategoryTriples(result, propertyId, isOptional ? 4 : 2, triple);
				} else {
					//normal triple
					result.append(triple.subjectVar).append(" ").append(propertyId).append(" ").append(triple.objectVar);
				}
				// Optional triples end with the brace that closes OPTIONAL; required ones end with
				// a dot.
				if (triple.isOptional == true || triple.isUnassigned) {
					result.append("}");
				} else {
					result.append(QueryBuilderConstants.dot);
				}
				result.append(QueryBuilderConstants.newLine);
			}
		}
				
		if (filterStr.length() > 0){
			result.append(filterStr);
		}
		result.append("}");
		if (columns != null) {
			// Both stay empty unless processResultColumns filled them; they belong after the brace
			// that closes WHERE.
			result.append(columns.groupBy);
			result.append(columns.orderBy);
		}
		
		//update the JSON String?
		if (updatedJsonString != null){
			// Writes the tree that processResultColumns mutated, so callers get the JSON with the
			// generated variable names and types filled in.
			try {
				StringWriter w = new StringWriter();
				JsonGenerator generator = factory.createJsonGenerator(w);
				mapper.writeTree(generator, rootNode);
				updatedJsonString[0] = w.toString();
			} catch (JsonParseException e) {
				throw new ModelHandleException(e.getMessage());
			} catch (IOException e) {
				throw new ModelHandleException(e.getMessage());
			} 
		}
		return result.toString();
	}
	
	/**
	 * Returns the patterns for one group. An OR group wraps each child in braces joined by UNION;
	 * an AND group just concatenates its children. A path child yields, for each condition, a main
	 * triple, rdf:type statements and, in default-column mode, OPTIONAL title patterns. A nested
	 * group recurses with the same indent and inherits the OR flag.
	 */
	private StringBuilder processPathGroup(JsonNode group, int space, Set<String> prefixes, Map<String, List<String>> customLabels, 
		ColumnSelection columns, List<String> encounteredVars, Set<String> resourceTypes, boolean isInORGroup) throws ModelHandleException{
	
		StringBuilder sparqlStr = new StringBuilder();
		String operation = group.get(QueryBuilderConstants.operation).getTextValue();
		
		// The indent grows before the opening brace so everything in this OR group is indented
		// deeper than its parent.
		if (operation.equals(QueryBuilderConstants.OR)){ // OR
			space+=2;
			addSpaces(sparqlStr, space);
			isInORGroup = true;
			sparqlStr.append("{\n");
		}
		int numberOfPathsGroups = 0;
		
		JsonNode pathsAndGroups = group.get(QueryBuilderConstants.pathsAndGroups);
		
		//Save variables included in this particular group!
		List<String> encounteredVarsInThisGroup = new ArrayList<String>();

		if(pathsAndGroups == null || pathsAndGroups.size() ==0){
			return sparqlStr;
		}

		if (pathsAndGroups != null){
			numberOfPathsGroups = pathsAndGroups.size();
			for (int i = 0; i < numberOfPathsGroups; i++){
				// Every child after the first starts a new UNION branch, which closes the previous
				// branch's brace.
				if (i>0){
					if (operation.equals(QueryBuilderConstants.OR)){ // OR
						addSpaces(sparqlStr, space);
						sparqlStr.append("} UNION {\n");
					}
				}
				JsonNode node = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
				if (node != null) {
					JsonNode path = node;
					JsonNode conditions = path.get(QueryBuilderConstants.conditions);
					boolean optional = false;
					boolean notExists = false;
					// Only the presence of the key matters, not its value. When both keys are
					// present, optional wins.
					if (path.get(QueryBuilderConstants.optional) != null) {
						optional = true;
					} else if (path.get(QueryBuilderConstants.notExists) != null) {
						notExists = true;
					}
					// Every condition writes at least one rdf:type statement.
					prefixes.add("rdf");
					for (int j = 0; j < conditions.size(); j++) {
						node = conditions.get(j).get(QueryBuilderConstants.condition);
						addSpaces(sparqlStr, space+2);
						
					    if (optional){
							sparqlStr.append("OPTIONAL {");
						}else if (notExists){
							sparqlStr.append("FILTER NOT EXISTS {");
						}
						// The raw domain id is used for the metamodel lookup, while the
						// transformed id (rtc_cm:WorkItem becomes oslc_cm:ChangeRequest) is used
						// for variable names and rdf:type.
						String actualSubjectResource = node.get(QueryBuilderConstants.domain).getTextValue();
						String subjectResource = getTransformedSubject(actualSubjectResource);
						IMetaType subjectMetaType = metamodelManager.getTypeForShortId(endpoint, actualSubjectResource);
						resourceTypes.add(subjectResource);
						StringBuilder subject = processVariable(subjectResource, prefixes, node.get(QueryBuilderConstants.domainLabel), customLabels);
						// A condition with an id links two resources through that property. One
						// without an id only asserts the subject's type.
						if (node.get(QueryBuilderConstants.id) != null){
							String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
							addPrefix(propertyId, prefixes);
							IMetaProperty metaProperty = subjectMetaType.getPropertyForShortId(propertyId, null);
							// For an inverse property the metamodel describes the link from the
							// other side, so subject and object swap places in the main triple.
							boolean invertRelationship = metaProperty != null && metaProperty.isInverseProperty();
							StringBuilder object = null;
							String objectResource = node.get(QueryBuilderConstants.target).getTextValue();
							// An undefined target gets a fresh anonymous variable. For example,
							// the first such condition on a new instance gives ?x1 and the next
							// gives ?x2; it is not recorded in resourceTypes, so filters cannot
							// refer to it.
							boolean objectUndefined = objectResource.equals(QueryBuilderConstants.undefined);

							if (objectUndefined){
								referenceCounter++;
								object = new StringBuilder("?x").append(referenceCounter);
							} else {
								object = processVariable(objectResource, prefixes, node.get(QueryBuilderConstants.targetLabel), customLabels);
								resourceTypes.add(objectResource);
							}
							
							//Create the SPARQL lines
							//Main Statement
							if (!invertRelationship){
								// The main triple, the type statement and the optional object type
								// statement all fall inside the OPTIONAL or FILTER NOT EXISTS
								// block opened above.
								sparqlStr.append(subject).append(" "); //domain
								sparqlStr.append(propertyId).append(" ");
								sparqlStr.append(object); //target
							} else{ //inverse
								sparqlStr.append(object).append(" ");
								sparqlStr.append(propertyId).append(" ");
								sparqlStr.append(subject);
							}
							sparqlStr.append(".\n");
							//Type Statements
							addSpaces(sparqlStr, space+2);
							sparqlStr.append(subject).append(" rdf:type ").append(subjectResource).append(".\n");
							//object has different possible types
							if (metaProperty.getPossibleTypes() != null && metaProperty.getPossibleTypes().size() > 1){
								// The object's type is asserted only when the property allows more
								// than one type, which narrows the match to the type chosen in the
								// query.
								addSpaces(sparqlStr, space+2);
								sparqlStr.append(object).append(" rdf:type ").append(objectResource).append(".\n");
							}	
							// Named object variables are recorded so that
							// processTripleForFilterOrColumn can make triples on them optional.
							if (!objectUndefined) {
								if (optional) optionalObjectVars.add(object.toString());
								if (isInORGroup) inORGroupVars.add(object.toString());
							}
							
							// Closes the block before the title patterns are added, so those
							// patterns sit outside it.
							if (optional || notExists){
								sparqlStr.append("}");
							}
							
							//SELECT
							if (columns != null){
								// encounteredVarsInThisGroup avoids repeating the OPTIONAL title
								// pattern within this group, while encounteredVars in
								// processDefaultSelectLabel avoids duplicate SELECT columns across
								// the whole query.
								if (!encounteredVarsInThisGroup.contains(subject.toString())){
									encounteredVarsInThisGroup.add(subject.toString());
									processDefaultSelectLabel(sparqlStr, subject, columns, encounteredVars, subjectMetaType.getDisplayName(null), space + 2, subjectMetaType);
								}
								// target undefined
								if (objectUndefined && !encounteredVarsInThisGroup.contains(object.toString())){
									// Anonymous ?xN objects still get title and URI columns, typed
									// by the target id looked up in the metamodel.
									encounteredVarsInThisGroup.add(object.toString());
									IMetaType metaType = metamodelManager.getTypeForShortId(endpoint, objectResource);
									processDefaultSelectLabel(sparqlStr, object, columns, encounteredVars, metaType.getDisplayName(null), space + 2, metaType);
								}
							}
						} else{
							
							// Main Statement :If no id present, then triple is like: xx rdf:type link
							// Type Statement
							sparqlStr.append(subject).append(" rdf:type ").append(subjectResource).append(".\n");
							// With no property id, only the subject is registered, and its title
							// pattern is added each time such a condition occurs.
							if (columns != null){
								encounteredVarsInThisGroup.add(subject.toString());
								IMetaType metaType = metamodelManager.getTypeForShortId(endpoint, subjectResource);
								processDefaultSelectLabel(sparqlStr, subject, columns, encounteredVars, metaType.getDisplayName(null), space + 2, metaType);
							}
						}
					} 
				} else{
					// A child without a path is taken to be a nested group; its text is appended
					// inside the current UNION branch or AND sequence.
					node = pathsAndGroups.get(i).get(QueryBuilderConstants.group);
					sparqlStr.append(processPathGroup(node, space, prefixes, customLabels, columns, encounteredVars, resourceTypes, isInORGroup));
				}
			}
		} 
		
		// Closes the last UNION branch; the earlier branches were closed by the separator.
		if (operation.equals(QueryBuilderConstants.OR)){ // OR
			addSpaces(sparqlStr, space);
			sparqlStr.append("}\n");
		}
		
		return sparqlStr;
	}
	
	/**
	 * Appends one parenthesized boolean expression for a filter group to filterStr, joining
	 * children with || for OR and && otherwise. Each property filter registers, through
	 * processTripleForFilterOrColumn, the triple that binds the variable it tests. Inside an OR
	 * group those triples become optional, so a resource missing one property can still satisfy
	 * another branch.
	 */
	private void processFilterGroup(ObjectNode group, Map<String, List<String>> customLabels, int space, String userUrl, Set<String> resourceTypes, StringBuilder filterStr, ColumnSelection columns, 
			boolean isInORGroup, Set<String> prefixes) throws ModelHandleException{
	
		// The closing parenthesis must return to the indent the group opened at, while the
		// children use the deeper indent.
		int origSpace = space;
		String operation = group.get(QueryBuilderConstants.operation).getTextValue();
		if (operation.equals(QueryBuilderConstants.OR)){ // OR
			isInORGroup = true;
		}
		int numberOfFiltersGroups = 0;
		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
		
		addSpaces(filterStr, space);
		space+=2;
		JsonNode node;
		
		if (filtersAndGroups != null){
			numberOfFiltersGroups = filtersAndGroups.size();
			// With no children the method returns before writing any parenthesis. At depth 0 the
			// indent is zero, so filterStr stays empty; nested empty groups are screened out by
			// isEmptyGroup before recursion.
			if (numberOfFiltersGroups == 0) return;
			filterStr.append("(\n");
			for (int i = 0; i < numberOfFiltersGroups; i++){
				node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
				if (node != null){//filter:
					/*
					filterPropertyId: '',
					filterDomain: '',
					filterDomainLabel: '',
					filterLabel: '', //out.property [domainLabel] // used for display the query in text
					filterOperator: 'is' //out.property [domainLabel] // used for display the query in text
					*/
					String domain = node.get(QueryBuilderConstants.domain).getTextValue();
					// The lookup uses the raw id, and the transformed id is then used to match the
					// path types and build variable names.
					IMetaType metaType = metamodelManager.getTypeForShortId(endpoint, domain);
					
					domain = getTransformedSubject(domain);
					
					String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
					IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
					String domainLabel = node.get(QueryBuilderConstants.filterLabel).getTextValue();
					// The filter label is display text. The part after the last opening-bracket
					// constant, minus the final character, is kept, and a trailing bracketed
					// suffix is then cut off together with the character before it, e.g. "Defect
					// [1]" becomes "Defect". With no bracket, the type's display name is used.
					int ind = domainLabel.lastIndexOf(QueryBuilderConstants.openBrace);
					if (ind > 0){
						domainLabel = domainLabel.substring(ind +1, domainLabel.length() - 1);
						ind = domainLabel.lastIndexOf("[");
						if (ind > 0){
							domainLabel = domainLabel.substring(0, ind - 1);
						}
					} else{
						domainLabel = metaType.getDisplayName(null);
					}
					
					// A filter may only test a type that appears in the path patterns; otherwise
					// its variable would be unbound everywhere.
					if (!resourceTypes.contains(domain)){ //Cannot be filter
						throw new ModelHandleException("SaveQueryBuilder_IrrelvantFilter", new String[]{domainLabel});
					}
					//Triple
					String object = null;
					boolean isUnassigned = false;
					SubjectPredicateOccurrences triple = null;
					// An xsd:anyURI filter tests the resource variable itself, its URI, so no
					// extra triple is needed.
					if (!propertyId.equals("xsd:anyURI")) {
						triple = processTripleForFilterOrColumn(propertyId, domain, domainLabel, customLabels, prefixes, false, columns);
						// The triple may be shared with a column or another filter, so marking it
						// optional here also affects them.
						if (isInORGroup) triple.isOptional = true;
						object = triple.objectVar;
					} else {
						object = processVariable(domain, prefixes, domainLabel, customLabels).toString();
					}
					// The property's XML Schema type URI selects which parser below builds the
					// expression.
					String range = metaProperty.getTypeURI();
					String valueStr;
					JsonNode value; 
					if (metaProperty.isEnumerationProperty() || metaProperty.isOfUserType()){
						//Order of Parsing: enumeration/ string/ date/ boolean/ number
						value = node.get(QueryBuilderConstants.filterValue);
						// Enumerations and user types take a list of values; an empty or missing
						// list skips the filter entirely.
						if (value == null || value.size() == 0) continue;		
						isUnassigned = parseFilterEnumeration(node, value, object, space, i, operation, userUrl, filterStr);
					} else {
						value = node.get(QueryBuilderConstants.filterValue);
						String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
						valueStr = null;
						// Date filters may have no value because relative operators such as today
						// carry their meaning in the relative-date field.
						boolean isDate = range.equals(xsdSchema + "date") || range.equals(xsdSchema + "dateTime");
						if (!isDate && (value == null || value.get(0) == null)) continue;
						if (value != null) {
							if (value.get(0) != null){
								valueStr = value.get(0).getTextValue(); 
								// Escapes backslashes before quotes so that the added escapes are
								// not doubled; a"b becomes a\"b, ready for a double-quoted SPARQL
								// literal.
								valueStr = valueStr.replace("\\", "\\\\").replace("\"", "\\\"");
							} else {
								// A value that is not an array is read as a plain text node.
								valueStr = value.getTextValue();
							}
						}
						// The joining operator is written before every filter after the first
						// child of the group.
						if (i > 0){//&|
							filterStr.append(getSparqlOperation(operation)).append(QueryBuilderConstants.newLine);
						}
						addSpaces(filterStr, space);
											
						// Declares the xsd prefix, since date, boolean and number expressions use
						// xsd functions or typed literals.
						addPrefix("xsd:", prefixes);
						// URIs are compared as strings, so they get the same regex and equality
						// operators as text.
						if (range.equals(xsdSchema + "string") || range.equals(xsdSchema + "anyURI")){  //any URI is also treated as string
							isUnassigned = parseFilterString(node, object, valueStr, filterStr);		
						} else if (isDate){
							JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
							String relativeDateOp = null;
							if (relativeDateOpNode != null) relativeDateOp = relativeDateOpNode.getTextValue();
							// A date filter with neither a relative operator nor a value adds no
							// expression.
							if (relativeDateOp == null && valueStr==null) continue;
							
							// The relative-date field, not the value, decides the reference point;
							// valueStr only carries a count or an exact date.
							isUnassigned = parseFilterDate(node, object, valueStr, range, xsdSchema, relativeDateOp, filterStr);	
						} else if (range.equals(xsdSchema + "boolean")){
							isUnassigned = parseFilterBoolean(object, valueStr, filterStr);	
						} else if (range.equals(xsdSchema + "double") || range.equals(xsdSchema + "float") || range.equals(xsdSchema + "decimal")
								 || range.equals(xsdSchema + "int") || range.equals(xsdSchema + "integer") || range.equals(xsdSchema + "long")
								 || range.equals(xsdSchema + "nonNegativeInteger")){ 
							// Any other XML Schema type writes no expression for this filter.
							isUnassigned = parseFilterNumber(object, valueStr, range, node, xsdSchema, filterStr);		
						}
						
						
						/*UNSUPPORTED:
						 * Base64Binary
						 * HexBinary
						 */
					}
					//Save if object unassigned
					if (triple != null) triple.isUnassigned = isUnassigned;
					
				} else{ //group
					node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
					// Groups with no filter anywhere inside are skipped, so no empty parentheses
					// or dangling operators appear.
					if (node == null || isEmptyGroup(node)) continue;
					
					// The child is built in a separate buffer so the operator is added only when
					// the child produced more than its parentheses and this group already holds a
					// condition after its opening parenthesis.
					StringBuilder filterStrTemp = new StringBuilder();
					processFilterGroup((ObjectNode) node, customLabels, space, userUrl, resourceTypes, filterStrTemp, columns, isInORGroup, prefixes);
					if (filterStrTemp.length() > 2){ //2= ()
						if (filterStr.toString().trim().length() > 1) //more than (
						{
							filterStr.append(" ").append(getSparqlOperation(operation)).append(QueryBuilderConstants.newLine);
						}
						filterStr.append(filterStrTemp);
					}
				}
			}
		}
		
		// The closing parenthesis goes on its own line at the group's original indent.
		filterStr.append(QueryBuilderConstants.newLine);
		addSpaces(filterStr, origSpace);
		filterStr.append(")");
	}
	
	/**
	 * Recursively true when no filter node exists anywhere in the group's subtree. For example, a
	 * group whose only child is an empty group is empty. The loop stops at the first child that is
	 * not empty.
	 */
	private boolean isEmptyGroup(JsonNode group){
		if (group == null) return true;
		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
		
		if (filtersAndGroups == null) return true;
		int numberOfFiltersGroups = filtersAndGroups.size();
		if (numberOfFiltersGroups == 0) return true;
		JsonNode node;
		
		boolean result = true;
		for (int i = 0; i < numberOfFiltersGroups && result; i++){
			node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
			if (node != null) return false;
			result = isEmptyGroup(filtersAndGroups.get(i).get(QueryBuilderConstants.group));
		}
		return result;
	}
	
	/**
	 * Runs two passes. The first collects the sort order numbers of sorted columns, so ORDER BY
	 * slots can be sized and ranked. The second builds each SELECT entry and VariableBean, writes
	 * variableName and variableType back into the JSON node, and drops sort expressions into their
	 * slots. Custom columns only register a VariableBean; GROUP BY is built when aggregated and
	 * plain columns are mixed.
	 */
	private void processResultColumns(JsonNode columnsNode, Set<String> resourceTypes, Map<String, List<String>> customLabels, Set<String> prefixes, ColumnSelection columns) throws ModelHandleException{
		/*
		propertyId: '', 
		objectPropertyId: '' //optional valid for localProperties
		objectVariableName: '',
		domainId: '',
		domainLabel: '',
		customLabel: '',
		localProperties: '',
		modifier: '',
		sortOrder: '',
		sortType: '',
		variableName, variableType
		*/
		//Need to find how many ordered by columns exist
		List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
		
		for (int i=0; i<columnsNode.size(); i++){
			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			
			if (columnNode != null && columnNode.get(QueryBuilderConstants.sortType) != null){
				//add in list

				int order = 0;
				boolean okNumber = false;
				// A missing sort order counts as 0; an unparseable one leaves the column out of
				// ORDER BY in both passes.
				if (columnNode.get(QueryBuilderConstants.sortOrder) != null){
					try{
						order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
						okNumber = true;
					}catch(NumberFormatException ne){
						//do nothing
					}
				} else{ //No number, use default
					okNumber = true;
				}
				
				if (okNumber){
					sortOrder_Numbers.add(order);
				}
			}
		}
		
		if (sortOrder_Numbers.size() > 1){
			 // Ascending order. A column's slot is the first position holding its number. For
			 // example, orders 2, 1, 2 sort to [1, 2, 2]: order 1 takes slot 0, the first order 2
			 // takes slot 1 and the second moves on to slot 2.
			 Collections.sort(sortOrder_Numbers, new Comparator<Integer>() {
			        public int compare(Integer o1, Integer o2) {
			        	return (o1.intValue() > o2.intValue() ? 1 : (o1 == o2 ? 0 : -1));
			        }
			    });
		}
		
		// Stays null when no column is sorted, which suppresses ORDER BY.
		String sortList[] = null;
		if (sortOrder_Numbers.size() > 0){
			sortList = new String[sortOrder_Numbers.size()];
		}
		
		List<String> nonModifiedColumns = new ArrayList<String>(columnsNode.size());
		boolean modifiedColumnExists = false;
		
		//New Variable/Column or reference to variable/columns
		for (int i=0; i<columnsNode.size(); i++){
			
			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			
			if (columnNode != null){
				// Each column after the first starts on a new indented line of the SELECT list.
				if (i>0 && i<=columnsNode.size() -1){ //add some space
					columns.selectColumnsString.append("\n       ");
				}
				//Process Property
				String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
				// A custom column adds no SELECT text; it only registers its variable name, type
				// and label at position i.
				if (propertyId.equals(QueryBuilderConstants.CustomColumnId)){
					//New Custom
					//variableName, customLabel, variableType
					
					String variableName = columnNode.get(QueryBuilderConstants.variableName).getTextValue();
					String columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
					String variableType = columnNode.get(QueryBuilderConstants.variableType).getTextValue();
					columns.variables.add(new VariableBean(variableName, variableType, columnLabel, i));
				} else{
					String domainId = columnNode.get(QueryBuilderConstants.domain).getTextValue();
					IMetaType metaType = metamodelManager.getTypeForShortId(endpoint, domainId);
					
					domainId = getTransformedSubject(domainId);
					
					String domainLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
					// Cuts a trailing bracketed suffix together with the character before it, e.g.
					// "Defect [1]" becomes "Defect", so the label matches those stored in
					// customLabels.
					int ind = domainLabel.lastIndexOf("[");
					if (ind > 0){
						domainLabel = domainLabel.substring(0, ind - 1);
					}
					
					String columnLabel = null;
					if (columnNode.get(QueryBuilderConstants.customLabel) != null){ //old queries do not have customLabel
						columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
					}
					List<String> domainLabels = customLabels.get(domainId);
					// A column must refer to a type and label already bound by a path or filter;
					// otherwise its variable would never be bound.
					if (domainLabels == null || !customLabels.get(domainId).contains(domainLabel)){ //Cannot be result Column
						throw new ModelHandleException("SaveQueryBuilder_IrrelvantResultColumn", new String[]{columnLabel, domainLabel});
					}						
					String propertyColumnName = null;
					if (!propertyId.equals("xsd:anyURI")) {
						SubjectPredicateOccurrences triple = processTripleForFilterOrColumn(propertyId, domainId, domainLabel, customLabels, prefixes, true, columns);
						propertyColumnName = triple.objectVar;
					} else {
						propertyColumnName = processVariable(domainId, prefixes, domainLabel, customLabels).toString();
					}
					// The category column selects the concatenated variable that
					// addRqmCategoryTriples binds, not the category resource.
					if ("rqm:category".equalsIgnoreCase(propertyId)) {
						propertyColumnName += "_comb";
					}

					IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
					if (columnLabel == null){
						columnLabel = metaProperty.getDisplayName(null);
					}
					
					String modifier = null;
					String modifiedColumnPropertyName = propertyColumnName;
					if (columnNode.get(QueryBuilderConstants.modifier) != null){
						modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();
						// The modifier is written into the query as a function name and a variable
						// suffix, so it must consist only of letters, digits and underscores;
						// anything else is treated as no modifier.
						if (modifier.trim().length() > 0 && isModifierName(modifier)){
							String range = metaProperty.getTypeURI();
							String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
							
							boolean isDate = range.equals(xsdSchema + "date") || range.equals(xsdSchema + "dateTime");
							// Assumes the range is in the XML Schema namespace, e.g. a URI ending
							// in #decimal gives decimal.
							String rangeName = range.substring(xsdSchema.length());
							boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(rangeName);
							
							// MIN and MAX need a date or number; AVG and SUM need a number; any
							// other valid name passes unchecked.
							if (modifier.equalsIgnoreCase(QueryBuilderConstants.min)|| modifier.equalsIgnoreCase(QueryBuilderConstants.max)){
								if (!isDate && !isNumber) throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX", new String[]{columnLabel});
							} else if ((modifier.equalsIgnoreCase(QueryBuilderConstants.avg) || modifier.equalsIgnoreCase(QueryBuilderConstants.sum)) && !isNumber){
								throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM", new String[]{columnLabel});
							} // COUNT accepts everything
														
							modifiedColumnExists = true;
							// The aggregate is aliased as the column variable plus the modifier,
							// e.g. ?prop1 with MAX becomes ?prop1_MAX; this alias is also what
							// ORDER BY sorts on.
							modifiedColumnPropertyName = propertyColumnName + "_" + modifier;
							columns.selectColumnsString.append(QueryBuilderConstants.openBrace).append(modifier).append(QueryBuilderConstants.openBrace);
							columns.selectColumnsString.append(propertyColumnName).append(QueryBuilderConstants.closedBrace).append(" AS ").append(modifiedColumnPropertyName).append(QueryBuilderConstants.closedBrace);
						} else{
							modifier = null;
						}
					} 
					// Plain columns are remembered so that GROUP BY can list them when an
					// aggregate is present.
					if (modifier == null){//get non modified columns
						nonModifiedColumns.add(propertyColumnName);
						columns.selectColumnsString.append(propertyColumnName);
					}
					String type = null;
					String httpTypeString = "xsd:anyURI";
					// Only an exactly uppercase COUNT is typed as integer; other aggregates keep
					// the property's type.
					if ("COUNT".equals(modifier)) {
						type = "xsd:integer";
					} else if (propertyColumnName.endsWith("URL")){
						type = httpTypeString;
					} else {
						type = metaProperty.getTypeURI();
						//handle typeURI http://www.w3.org/2001/XMLSchema#
						if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0){
							// The XML Schema namespace is shortened to the xsd: prefix only when
							// the type starts with it.
							type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
						}
					}

					String metamodelId =  propertyId;
					// URI columns carry the type's metamodel id instead of the property id.
					if (type.equals(httpTypeString)){
						metamodelId = getMetamodelId(metaType);
					}
					
					// Drops the leading question mark; this name goes into the VariableBean and
					// back into the JSON.
					String variableIdentifier = modifiedColumnPropertyName.substring(1);
					columns.variables.add(new VariableBean(variableIdentifier, type, columnLabel, i, metamodelId));
					columnNode.put(QueryBuilderConstants.variableName, variableIdentifier);
					columnNode.put(QueryBuilderConstants.variableType, type);
										
					//Process Order
					if (columnNode.get(QueryBuilderConstants.sortType) != null){
						String sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
						int order = 0;
						boolean okNumber = false;
						if (columnNode.get(QueryBuilderConstants.sortOrder) != null){
							try{
								order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
								okNumber = true;
							}catch(NumberFormatException ne){
								//do nothing
							}
						} else{ //No number, use default
							okNumber = true;
						}
						
						if (okNumber){
							// The first slot ranked for this order number is tried, moving on past
							// slots already taken by equal numbers.
							for (int j = 0; j < sortOrder_Numbers.size(); j++){
								if (sortOrder_Numbers.get(j) == order){
									//Insert at correct position
									int pos = j;
									while(sortList[pos] != null && pos < sortList.length){ //next position
										pos++;
									}
									sortList[pos] = sortType + QueryBuilderConstants.openBrace + modifiedColumnPropertyName + QueryBuilderConstants.closedBrace;
									break;
								}
							}
						} 
					} 
						
				}
			}
		}
	
		columns.selectColumnsString.append(QueryBuilderConstants.newLine);
		
		//Add group by:
		//GROUP BY ?var ?var2 ...
		if (modifiedColumnExists && nonModifiedColumns.size() > 0){
			// Each plain column goes on its own line after GROUP BY.
			columns.groupBy.append(QueryBuilderConstants.newLine);
			columns.groupBy.append("GROUP BY ");
			for (int i=0; i<nonModifiedColumns.size(); i++){
				columns.groupBy.append(nonModifiedColumns.get(i));
				if (i<nonModifiedColumns.size() -1) columns.groupBy.append("\n         ");
			}
		}
		
		// Every slot is expected to be filled by the second pass, one per counted sort column.
		if (sortList != null){
			columns.orderBy.append(QueryBuilderConstants.newLine);
			columns.orderBy.append("ORDER BY ");
			for (int i=0; i<sortList.length; i++){
				columns.orderBy.append(sortList[i]);
				if (i<sortList.length -1) columns.orderBy.append("\n         ");
			}
		}
	}
	
	/**
	 * Returns the existing triple when the same predicate already has one on the same subject
	 * variable, so a filter and a column on one property share one object variable. Otherwise it
	 * creates a triple: dcterms:title reuses the subject's _title name, which the default title
	 * patterns also bind, and other predicates derive the name from the id plus a count, e.g. the
	 * first dcterms:identifier triple gets ?dcterms_identifier1 and a second subject gets
	 * ?dcterms_identifier2.
	 */
	private SubjectPredicateOccurrences processTripleForFilterOrColumn(String propertyId, String domainId, String domainLabel, Map<String, List<String>> customLabels, Set<String> prefixes, boolean isForColumn, ColumnSelection columns) {
		String objectVar;
		// The list is created on first use so the occurrence count starts at zero for each
		// predicate.
		List<SubjectPredicateOccurrences> triples = columns.predicateOccurrences.get(propertyId);
		if (triples == null) {
			triples = new ArrayList<SubjectPredicateOccurrences>();
			columns.predicateOccurrences.put(propertyId, triples);
		}
		String subjectVar = processVariable(domainId, prefixes, domainLabel, customLabels).toString();
		for (SubjectPredicateOccurrences triple : triples) {
			if (triple.subjectVar.equals(subjectVar)) {
				return triple;
			}
		}
		// first occurrence of this pattern. Add it to the collection.
		if ("dcterms:title".equalsIgnoreCase(propertyId)) {
			// The same variable name binds the default OPTIONAL title pattern on this subject, so
			// title columns and filters reuse it.
			objectVar = subjectVar;
			objectVar = objectVar + "_title";
		} else {
			objectVar = "?" + propertyId.replace(":", "_").replace('.', '_');
			objectVar += triples.size() + 1;
		}
		if ("rqm:category".equalsIgnoreCase(propertyId)) {
			prefixes.add("rdf");
		}
		addPrefix(propertyId, prefixes);
		// && binds tighter than ||: column triples are optional except for dcterms:title, and any
		// triple whose subject is an OR-branch or optional-path object is optional. Filter triples
		// otherwise start required.
		boolean isOptional = (isForColumn && !propertyId.equals("dcterms:title") || inORGroupVars.contains(subjectVar) || optionalObjectVars.contains(subjectVar));
		SubjectPredicateOccurrences newTriple = new SubjectPredicateOccurrences(subjectVar, objectVar, isOptional);
		triples.add(newTriple);
		return newTriple;
	}
	
	//Output: a=b || a=c ...
	//Several values are combined in braces unless the operator is 'is' or 'is not'
	private boolean parseFilterEnumeration(JsonNode node, JsonNode value, String object, int space, int i, String operation, String userUrl, StringBuilder filterStr){
		// Returns true when any value tests for unassigned. For is and is not only the first value
		// is used. Is not any of joins negated tests with &&, and every other multi-value operator
		// joins them with ||.
		boolean isUnassigned = false;
		if (i > 0){//&|
			filterStr.append(getSparqlOperation(operation)).append(QueryBuilderConstants.newLine);
		}
		addSpaces(filterStr, space);
		
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		int valueSize;
		if (operator.equals(QueryBuilderConstants.filterIs) || operator.equals(QueryBuilderConstants.filterIsNot)){
			valueSize = 1;
		} else {
			valueSize = value.size();
			if (valueSize > 1) filterStr.append(QueryBuilderConstants.openBrace);
		}
		for (int j = 0; j< valueSize; j++){
			if (j > 0){ 
				if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)){
					filterStr.append("&& ");
				} else{
					filterStr.append("|| ");
				}
			}
			String filterValue = value.get(j).getTextValue();
			//REGEX or
			if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)){
				isUnassigned = true;
				filterStr.append("!bound(").append(object).append(QueryBuilderConstants.closedBrace).append(" ");
			} else if (filterValue.startsWith(QueryBuilderConstants.EnumerationRegex)){
				filterValue = filterValue.substring(QueryBuilderConstants.EnumerationRegex.length());
				// A regex value may hold two alternatives separated by ||, e.g. abc||def gives abc
				// and def, which are written as two regex calls joined by ||.
				int orSep = filterValue.indexOf("||");
				String altRegexValue = null;
				if (orSep > 0){
					altRegexValue = filterValue.substring(orSep + 2);
					filterValue = filterValue.substring(0, orSep);
				}
				
				filterValue = escapeLiteral(filterValue);
				if (altRegexValue != null){
					altRegexValue = escapeLiteral(altRegexValue);
				}
				// The negation precedes the whole regex or the parenthesized pair of regexes.
				if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)){
					filterStr.append("!");
				}
				if (altRegexValue == null){
					filterStr.append("regex(str(").append(object).append("), ").append("\"").append(filterValue).append("\") ");
				} else{ //OR separated regex
					filterStr.append("(");
					filterStr.append("regex(str(").append(object).append("), ").append("\"").append(filterValue).append("\") ");
					filterStr.append(" || ");
					filterStr.append("regex(str(").append(object).append("), ").append("\"").append(altRegexValue).append("\") ");
					filterStr.append(")");
				}
			} else{ // '='
				filterStr.append(object);
				// Negative operators turn the equality into an inequality.
				if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)){
					filterStr.append("!");
				}
				filterStr.append("=");
				// The current-user marker compares against the caller's user URL as an IRI.
				if (filterValue.equals(QueryBuilderConstants.filterCurrentuser)){
					filterStr.append("<").append(encodeIri(userUrl)).append(">");
				} else{
					// Values starting with http are written as IRIs with unsafe characters
					// percent-encoded; all other values become single-quoted literals with escaped
					// quotes and backslashes.
					if (filterValue.indexOf("http") ==0){ //enumeration property of type Link
						filterStr.append("<");
						filterStr.append(encodeIri(filterValue));
					}else{
						filterStr.append("'");
						filterStr.append(escapeLiteral(filterValue));
					}
					if (filterValue.indexOf("http") ==0){
						filterStr.append(">");
					} else{
						filterStr.append("'");
					}
				}
				filterStr.append(" ");
			}
		}
		if (valueSize > 1) filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
		return isUnassigned;
	}
	
	//Input: a, val,
	private boolean parseFilterString(JsonNode node, String object, String valueStr, StringBuilder filterStr){
		// valueStr arrives with backslashes and double quotes already escaped by
		// processFilterGroup, so it can sit inside double-quoted literals. Contains,
		// does-not-contain and starts-with use the value as a regex pattern; is and is not compare
		// it for exact equality.
		boolean isUnassigned = false;
		//QueryBuilderConstants.filterContains, QueryBuilderConstants.filterDoesNotContain, QueryBuilderConstants.filterStartWith
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		// For unassigned, is not keeps resources that have a non-empty value, while every other
		// operator keeps those with no value or an empty one.
		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)){
			isUnassigned = true;
			if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				filterStr.append("(bound(").append(object).append(") && str(").append(object).append(")!= \"\")");
			} else {
				filterStr.append("(!bound(").append(object).append(") || ").append(object).append("= \"\")");
			}
		} else if (operator.equals(QueryBuilderConstants.filterContains)){
			filterStr.append("regex(str(").append(object).append("), ").append("\"").append(valueStr).append("\") ");
		} else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)){
			filterStr.append("!regex(str(").append(object).append("), ").append("\"").append(valueStr).append("\") ");
		} else if (operator.equals(QueryBuilderConstants.filterStartWith)){
			// The caret anchors the pattern at the start of the string.
			filterStr.append("regex(str(").append(object).append("), ").append("\"^").append(valueStr).append("\") ");
		} else if (operator.equals(QueryBuilderConstants.filterIs)){
			filterStr.append(object).append("=\"").append(valueStr).append("\" ");
		} else if (operator.equals(QueryBuilderConstants.filterIsNot)){
			filterStr.append(object).append("!=\"").append(valueStr).append("\" ");
		}
		return isUnassigned;
	}
	
	//Input: a, xsd:date(a) ...
	private boolean parseFilterDate(JsonNode node, String object, String valueStr, String range, String xsdSchema, String relativeDateOp, StringBuilder filterStr) throws ModelHandleException{
		// Turns a date filter into a comparison of (reference date minus the value's date) against
		// a duration window of one unit. The value is shifted by the current offset of the JVM
		// default time zone, since GregorianCalendar(Locale) uses that zone, and the locale only
		// has to be non-null. Returns true only for the unassigned test.
		boolean isUnassigned = false;
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		if (relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)){
			isUnassigned = true;
			if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				filterStr.append("(bound(").append(object).append(") && str(").append(object).append(")!= \"\")");
			} else {
				filterStr.append("(!bound(").append(object).append(") || str(").append(object).append(")= \"\")");
			}
		} else{
			String tzDelta = ""; // e.g. ' + "PT2H0M"^^xsd:duration', or "" 
			if (locale != null){
				Calendar c = new GregorianCalendar(locale);
		        TimeZone tz = c.getTimeZone();
		        int offset = tz.getRawOffset();
		        if(tz.inDaylightTime(new Date())){
		            offset += tz.getDSTSavings();
		        }
		        StringBuffer delta = new StringBuffer();
		        if (offset < 0){
		        	delta.append(" - \"PT");
		        	offset = -offset;
		        } else{
		        	delta.append(" + \"PT");
		        }
		        // For a zone at minus five and a half hours the raw offset is -19800000 ms, so
		        // delta is " - \"PT" and the hours 5 and minutes 30 give PT5H30M. A zero offset
		        // leaves tzDelta empty.
		        if (offset > 0){
		        	int offsetHrs = offset / 1000 / 60 / 60;
		        	int offsetMins = offset / 1000 / 60 % 60;
		        	delta.append(offsetHrs + "H" + offsetMins + "M\"^^xsd:duration");
		        	tzDelta = delta.toString(); 
		        }
			}
			String currentDate = "xsd:date(now())";
			String variableDate = "xsd:date(" + object + tzDelta + ")";
			
			// The default is a window starting 0 days back, which today and any operator that
			// needs no number use.
			int delta = 0;
			char deltaType = 'D';
			
			if (relativeDateOp != null){
				if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)){
					delta = 1;
				} else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)){
        			try {
        				SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
						// An exact date replaces now with that date at midnight UTC, with delta 0,
						// so is matches values on that same day.
						Date date = dateformat.parse(valueStr);
						Calendar fixedDate = Calendar.getInstance(); 
						fixedDate.setTime(date);
						String fixedDateStr= "\"" + dateformat.format(fixedDate.getTime()) + "T00:00:00.000Z\"";
						  
						currentDate = "xsd:dateTime(" + fixedDateStr +")";
						
					} catch (ParseException e) {
						throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
					}
				} else if (QueryBuilderConstants.filterToday.equals(relativeDateOp)){
					// delta stays 0
				} else {
					// The remaining relative operators need a whole number in the value. An
					// operator that is not one of the three known ones keeps delta 0 in days.
					int number = 1;
					try{
						number = Integer.parseInt(valueStr);
					} catch (NumberFormatException ne){
						throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
					}
					
					if (QueryBuilderConstants.filterDaysAgo.equals(relativeDateOp)){ //days ago
						delta =  number;
						deltaType = 'D';
					} else if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)){//months ago
						delta =  number;
						deltaType = 'M';
					} else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)){//years ago
						delta =  number;
						deltaType = 'Y';
					} 
				}
			}
			// For 3 days ago, duration is "P3D" and nextDuration is "P4D": is keeps differences
			// from 3 up to just under 4 days.
			String duration = "\"P" + delta + deltaType + "\"^^xsd:duration";
			String nextDuration = "\"P" + (delta+1) + deltaType + "\"^^xsd:duration";
			
			String dateDuration = "(" + currentDate + " - " + variableDate + ")";
			
			// After means a difference below the window start (more recent); before means at or
			// beyond the window end; the including forms move the boundary by one unit so the
			// window itself is also kept.
			if (operator.equals(QueryBuilderConstants.filterIs)){ //special: 1 next
				filterStr.append("(").append(dateDuration).append(" >= ").append(duration).append(" && ").
					append(dateDuration).append(" < ").append(nextDuration).append(")");
			} else if (operator.equals(QueryBuilderConstants.filterIsNot)){ //Filter is NOT
				filterStr.append("(").append(dateDuration).append(" < ").append(duration).append(" || ").
					append(dateDuration).append(" >= ").append(nextDuration).append(")");

			} else if (operator.equals(QueryBuilderConstants.filterAfter)){
				filterStr.append(dateDuration).append(" < ").append(duration);
			} else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)){
				filterStr.append(dateDuration).append(" < ").append(nextDuration);
			} else if (operator.equals(QueryBuilderConstants.filterBefore)){
				filterStr.append(dateDuration).append(" >= ").append(nextDuration);
			} else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)){
				filterStr.append(dateDuration).append(" >= ").append(duration);
			}
			filterStr.append(" ");
		}
		return isUnassigned;
	}
	
	//Input: a, val,
	private boolean parseFilterBoolean(String object, String valueStr, StringBuilder filterStr){
		// Returns true for false values, so the triple is written OPTIONAL and resources without
		// the property can pass the !bound test.
		boolean isUnassigned = false;

		// Any value other than "true", compared without case, is treated as false.
		if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString())){
			filterStr.append("xsd:boolean(").append(object).append(") ");

		} else{ // = false
			isUnassigned = true;
			filterStr.append("(!bound(").append(object).append(") || !xsd:boolean(").append(object).append(")) ");

		}
		return isUnassigned;
	}
	
	//Input: a, val,
	private boolean parseFilterNumber(String object, String valueStr, String range, JsonNode node, String xsdSchema, StringBuilder filterStr) throws ModelHandleException{
		// Returns true only for the unassigned test. The value is parsed as the declared numeric
		// type before being written unquoted into the query, so input such as 3.5 for an integer
		// property is rejected by message key instead of producing a broken expression.
		boolean isUnassigned = false;
		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)){
			isUnassigned = true;
			filterStr.append("(!bound(").append(object).append(") || str(").append(object).append(")= \"\")");
		} else{
			String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
			try{
				if (range.equals(xsdSchema + "float")){
					Float.parseFloat(valueStr);
				} else if (range.equals(xsdSchema + "double") ){
					Double.parseDouble(valueStr);
				} else if (range.equals(xsdSchema + "integer") ||  range.equals(xsdSchema + "int")){
					Integer.parseInt(valueStr);
				} else if (range.equals(xsdSchema + "long") ||  range.equals(xsdSchema + "nonNegativeInteger")){
					Long.parseLong(valueStr);
				} else if (range.equals(xsdSchema + "decimal")){
					new BigDecimal(valueStr);
				}
			} catch (NumberFormatException ne){
				throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
			}
			
			String sparqlOp = null;

			if (operator.equals(QueryBuilderConstants.filterIs)){
				sparqlOp = "=";
			} else if (operator.equals(QueryBuilderConstants.filterIsNot)){
				sparqlOp = "!=";
			} else if (operator.equals(QueryBuilderConstants.filterGreaterThan)){
				sparqlOp = ">";
			} else if (operator.equals(QueryBuilderConstants.filterGreaterThanOrEquals)){
				sparqlOp = ">=";
			} else if (operator.equals(QueryBuilderConstants.filterLessThan)){
				sparqlOp = "<";
			} else if (operator.equals(QueryBuilderConstants.filterLessThanOrEquals)){
				sparqlOp = "<=";
			}  
			// An operator outside the six comparisons writes no expression.
			if (sparqlOp != null){
				filterStr.append(object).append(" ").append(sparqlOp).append(" ").append(valueStr).append(" ");
			}
		} 
		return isUnassigned;
	}
	
	// UTILITY METHODS (START)
	private void addSpaces(StringBuilder sparqlStr, int space){
		// Indentation only; a zero or negative count appends nothing.
		for (int i=0; i<space; i++) sparqlStr.append(" ");
	}
	/**
	 * A missing label node means no label, which yields a variable without a numeric suffix.
	 */
	private StringBuilder processVariable(String varShortId, Set<String> prefixes, JsonNode labelNode, Map<String, List<String>> customLabels){
		String label = labelNode==null ? null : labelNode.getTextValue(); 
		return processVariable(varShortId, prefixes, label, customLabels);
	}
	/**
	 * Builds "?" plus the id with colons turned into underscores, plus the label's 1-based
	 * position when a label is given. For example, oslc_cm:ChangeRequest first labelled Parent
	 * gives ?oslc_cm_ChangeRequest1, and with no label ?oslc_cm_ChangeRequest. As side effects it
	 * registers the label in customLabels and the id's prefix.
	 */
	private StringBuilder processVariable(String varShortId, Set<String> prefixes, String label, Map<String, List<String>> customLabels){
		varShortId = getTransformedSubject(varShortId);
		addPrefix(varShortId, prefixes);
		int labelIndex = -1; 
		if (label != null){
			List<String> labels = customLabels.get(varShortId);
			if (labels == null){
				labels = new ArrayList<String>();
				customLabels.put(varShortId, labels);
			}
			if (labels.contains(label)){
				labelIndex = labels.indexOf(label);
			} else{
				labels.add(label);
				labelIndex = labels.size() - 1;
			}
			
		}
		StringBuilder result = new StringBuilder("?");
		result.append(varShortId.replace(":", "_"));
		if (label!=null && labelIndex > -1){
			result.append(labelIndex + 1);
		}
		return result;
	
	}
	/**
	 * Throws IllegalArgumentException unless the id consists only of letters, digits, underscore,
	 * dot and colon, because ids go straight into the query text. It expects a colon: the text
	 * before the first one is the prefix, e.g. dcterms:title gives dcterms. A null prefix set only
	 * validates.
	 */
	private void  addPrefix(String varShortId, Set<String> prefixes){
		for (int i = 0; i < varShortId.length(); i++){
			char c = varShortId.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != ':'){
				throw new IllegalArgumentException(varShortId);
			}
		}
		if (prefixes == null) return;
		int colonInd = varShortId.indexOf(":");
		String prefix = varShortId.substring(0, colonInd);
		prefixes.add(prefix);
	}
	/**
	 * Appends an OPTIONAL title pattern for the variable each time it is called. The SELECT
	 * entries (title variable and resource variable) and two VariableBeans, the title as string
	 * and the resource as URI with its metamodel id, are added only on the first call for that
	 * variable in the whole query. Bean positions are the list size at insertion, so they follow
	 * insertion order.
	 */
	private void processDefaultSelectLabel(StringBuilder sparqlStr, StringBuilder res, ColumnSelection columns, List<String> encounteredVars, String label, int space, IMetaType metaType){
		sparqlStr.append("\n");
		addSpaces(sparqlStr, space);
		// OPTIONAL {?a dcterms:title ?a_title}
		String labelVarName = res + "_title";
		sparqlStr.append("OPTIONAL {").append(res).append(" dcterms:title ").append(labelVarName).append("}");
		if (!encounteredVars.contains(res.toString())){
			encounteredVars.add(res.toString());
			if (columns.selectColumnsString.length() > 0) addSpaces(columns.selectColumnsString, 7);
			columns.selectColumnsString.append(labelVarName).append(" ").append(res).append(QueryBuilderConstants.newLine);
			columns.variables.add(new VariableBean(labelVarName.substring(1), "xsd:string", label, columns.variables.size()));
			String metamodelId = getMetamodelId(metaType);
			columns.variables.add(new VariableBean(res.substring(1), "xsd:anyURI", label, columns.variables.size(), metamodelId));
		}
	}

	/**
	 * Takes the namespace URI of the type's metamodel and keeps the segment after /ns/, or else
	 * after /rtc/, cut at the next slash and then at any #, in upper case. For example, a URI
	 * containing /ns/cm/1.0/ gives CM.
	 */
	private String getMetamodelId(IMetaType metaType) {
		String metamodelId = metaType.getMetaModel().getURI();
		int nsIndex = metamodelId.indexOf("/ns/");
		int rtcIndex = metamodelId.indexOf("/rtc/");
		if (nsIndex > 0){
			metamodelId = metamodelId.substring(nsIndex + 4);
		} else if (rtcIndex > 0){
			metamodelId = metamodelId.substring(rtcIndex + 5);
		}
		
		int index = metamodelId.indexOf('/');
		if (index > 0){
			metamodelId = metamodelId.substring(0, index);
		}
		
		index = metamodelId.indexOf('#');
		if (index > 0){
			metamodelId = metamodelId.substring(0, index);
		}
		return metamodelId.toUpperCase(Locale.ENGLISH);
	}
	/**
	 * Writes the category triple, its rdf:type, its title and subject triples, and a BIND that
	 * joins title and subject with a dash into the object variable plus _comb. That is the
	 * variable processResultColumns selects for a category column. The caller appends the closing
	 * brace or dot after the BIND.
	 */
	private void addRqmCategoryTriples(StringBuilder result, String propertyId, int space, SubjectPredicateOccurrences triple) {
		//add Category type
		//add Title
		String categoryTitle = triple.objectVar + "_title";
		String categorySubject = triple.objectVar + "_subject";
		result.append(QueryBuilderConstants.newLine);
		// main triple
		addSpaces(result, space);
		result.append(triple.subjectVar).append(" ").append(propertyId).append(" ").append(triple.objectVar).append(QueryBuilderConstants.dot).append(QueryBuilderConstants.newLine);
		// type of object
		addSpaces(result, space);
		result.append(triple.objectVar).append(" rdf:type rqm:Category.").append(QueryBuilderConstants.newLine);
		// triples for title and subject
		addSpaces(result, space);
		result.append(triple.objectVar).append(" dcterms:title ").append(categoryTitle).append(QueryBuilderConstants.dot).append(QueryBuilderConstants.newLine);
		addSpaces(result, space);
		result.append(triple.objectVar).append(" dcterms:subject ").append(categorySubject).append(QueryBuilderConstants.dot).append(QueryBuilderConstants.newLine);
		// BIND the combination of title and subject
		addSpaces(result, space);
		result.append("BIND (concat(").append(categoryTitle).append(", \"-\", ").append(categorySubject).append(") as ").append(triple.objectVar).append("_comb").append(QueryBuilderConstants.closedBrace);
	}
	
	private String escapeLiteral(String value) {
		// Backslashes are escaped first so the escapes added for quotes are not doubled, e.g. it's
		// becomes it\'s.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
	}
	
	/**
	 * Percent-encodes control characters, space and the characters SPARQL forbids inside an IRI
	 * reference; for example a space becomes %20 and > becomes %3E. All other characters pass
	 * unchanged, and null is returned as null.
	 */
	private String encodeIri(String value) {
		if (value == null) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * An empty string passes, so the caller checks that the trimmed modifier is non-empty first.
	 */
	private boolean isModifierName(String modifier) {
		for (int i = 0; i < modifier.length(); i++) {
			char c = modifier.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_') return false;
		}
		return true;
	}
	
	private String getSparqlOperation(String operation) {
		// The AND form has no trailing space; callers follow it with a newline.
		return operation.equals(QueryBuilderConstants.OR) ? "|| " : "&&"; 
	}
	
	private String getTransformedSubject(String subject) {
		// Only this one type id is mapped; every other id is returned unchanged.
		if (subject.equals("rtc_cm:WorkItem")) {
			return "oslc_cm:ChangeRequest";
		}
		return subject;
	}
	// UTILITY METHODS (END)
	
	/**
	 * Collects the resource properties to be selected by default (if user does NOT define them)
	 * 
	 */
	public boolean getDefaultResultColumns(String queryJson, IMetaModelManager metaModelManager, List<IMetaProperty> properties, List<String[]> resourceTypes) throws ModelHandleException{

		// Fills properties and resourceTypes in step: for each distinct type and label, up to
		// three properties (reference id, name, URL), each paired with an entry of short id,
		// localized display name and domain label, so equal indexes in the two lists belong
		// together. The result is always true; problems surface as exceptions.
		List<MetaTypeReference> metaTypeRefs = getMetaTypeReferences(queryJson, metaModelManager);
		for (MetaTypeReference metaTypeRef:metaTypeRefs){
			getPropertiesForDefaultResultColumns(metaTypeRef, properties, resourceTypes);
		}
		return true;
	}
	
	//Returns the distinct resource types (by id and label) used in the top path group
	private List<MetaTypeReference> getMetaTypeReferences(String jsonString, IMetaModelManager metaModelManager) throws ModelHandleException{
		// Reads only the direct path children of the top path group; nested groups are skipped,
		// and a type is included only when the metamodel knows its id.
		List<MetaTypeReference> metaTypes = new ArrayList<MetaTypeReference>();
		
		
		JsonFactory factory = new JsonFactory();
        JsonParser parser = null;
        ObjectMapper mapper = null;
        JsonNode rootNode = null;
       
		try {
			parser = factory.createJsonParser(new StringReader(jsonString));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}
		
		ObjectNode root = (ObjectNode)rootNode;
		ObjectNode topNode = (ObjectNode)root.get("QueryBuilder");
		JsonNode groupNode = topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group);
		JsonNode node;
		JsonNode pathsAndGroups = groupNode.get(QueryBuilderConstants.pathsAndGroups);
		if (pathsAndGroups == null || pathsAndGroups.size() <= 0)
			return metaTypes;

		for(int i=0;i<pathsAndGroups.size();i++) {
			node = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
			if (node == null) continue;
			
			JsonNode conditions = node.get(QueryBuilderConstants.conditions);
			for(int j=0;j<conditions.size();j++) {
				node = conditions.get(j).get(QueryBuilderConstants.condition);
				String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
				String domainLabel = node.get(QueryBuilderConstants.domainLabel).getTextValue();

				IMetaType metaType = metaModelManager.getTypeForShortId(endpoint, domainId);
				if (metaType != null) {
					MetaTypeReference metaTypeRef = new MetaTypeReference(metaType, domainId, domainLabel);
					if (!metaTypes.contains(metaTypeRef)) metaTypes.add(metaTypeRef);
				}
				
				JsonNode targetNode = node.get(QueryBuilderConstants.target);
				JsonNode targetLabel = node.get(QueryBuilderConstants.targetLabel);
				if (targetNode != null && targetLabel != null) {
					domainId = targetNode.getTextValue();
					domainLabel= targetLabel.getTextValue();
					// Targets without a colon, such as the undefined marker, are not looked up and
					// add no reference.
					metaType =  (domainId.indexOf(':') < 0 ?  null : metaModelManager.getTypeForShortId(endpoint, domainId));
					if (metaType != null){
						MetaTypeReference metaTypeRef = new MetaTypeReference(metaType, domainId, domainLabel);
						if (!metaTypes.contains(metaTypeRef)) metaTypes.add(metaTypeRef);
					}
				}	
			}
		}	
		return metaTypes;
	}
	
	/**
	 * Each of the three properties is added only when the type defines it, and each addition
	 * pushes a matching type entry so the caller's two lists stay aligned. The display name uses
	 * the instance locale, while the domain label lets nested columns tell apart two uses of the
	 * same type.
	 */
	private void getPropertiesForDefaultResultColumns(MetaTypeReference metaTypeRef, List<IMetaProperty> properties, List<String[]> resourceTypes) throws ModelHandleException{
		IMetaType metaType = metaTypeRef.metaType;
		if (metaType != null && metaType.getReferenceIDProperty() != null) { 

			properties.add(metaType.getReferenceIDProperty());
			String resourceTypeInfo[] = new String[3];
			resourceTypeInfo[0] = metaType.getShortID();
			resourceTypeInfo[1] = metaType.getDisplayName(locale);
			resourceTypeInfo[2] = metaTypeRef.domainLabel; //used for nested columns

			resourceTypes.add(resourceTypeInfo);
		} 
		if (metaType != null && metaType.getNameProperty() != null) { 
			properties.add(metaType.getNameProperty());
			String resourceTypeInfo[] = new String[3];
			resourceTypeInfo[0] = metaType.getShortID();
			resourceTypeInfo[1] = metaType.getDisplayName(locale);
			resourceTypeInfo[2] = metaTypeRef.domainLabel;
			
			resourceTypes.add(resourceTypeInfo);
		} 
		if (metaType != null && metaType.getURLProperty() != null) { 
			properties.add(metaType.getURLProperty());
			String resourceTypeInfo[] = new String[3];
			resourceTypeInfo[0] = metaType.getShortID();
			resourceTypeInfo[1] = metaType.getDisplayName(locale);
			resourceTypeInfo[2] = metaTypeRef.domainLabel;
			
			resourceTypes.add(resourceTypeInfo);
		} 
	}
	
}
