package com.ibm.team.integration.reporting.model.querybuilder;

import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.jfs.app.ServletThreadContext;
import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

@SuppressWarnings("nls")
public class QueryBuilderParser_SPARQL extends QueryBuilderParser {

	private IMetaType configuration = null;

	private static String REGEX_INVALID_VAR_CHARS = "[#%:.-]";
	private Map<String, List<String>> resourceLabels = new HashMap<String, List<String>>();

	private boolean optimizeFilters = true;

	private FilterGroup rootFilterGroup = null;

	private static Set<String> compactRenderingAppIds = new HashSet<String>();

	/* Used to indicate how the complete filter for a 'group' can be defined. Depending on the
	 * complexity of filter conditions in the group some optimisations are possible.
	 */
	private enum FilterKind {
		/**
		 * Keep this order: computeFilterKind compares ordinals and keeps the smallest one as the
		 * weakest kind.
		 */
		ONE_FILTER, //< the group needs a separate FILTER clause as part of the query
		AFTER_PROPERTY, //< the group's FILTER clause can be placed after the current property shape (if it is mandatory)
		USE_VALUES, //< the group's FILTER conditions can be converted to a SPARQL VALUES clause (if it is mandatory)
	}

	/* Represents a collection of filter conditions (from a filter group in the JSON) */
	private class LogicalGroup extends Group {
		private boolean   isOrGroup = false; // the filters must be OR'ed (else AND'd)
		private List<Group> members = new ArrayList<Group>(); // the filter conditions of the group

		public LogicalGroup(boolean isOrGroup) {
			this.isOrGroup = isOrGroup;
		}

		public void addMember(Group member) {
			members.add(member);
		}

		public List<Group> getMembers() {
			return members;
		}

		public boolean isOrGroup() {
			return isOrGroup;
		}
	}

	/* Represents a collection of resources defined by the resource filter conditions
	 * defined for a logical-group in the JSON.*/
	private class ResourceGroup extends Group {
		private List<Resource> resources = new ArrayList<Resource>();

		private ResourceGroup() {
			super();
		}

		public List<Resource> getResources() {
			return resources;
		}

		public void addResource(Resource resource) {
			resources.add(resource);
		}
	}

	/* Represents a collection of values for variables that can be printed-out using a
	 * VALUES clause. The key is the variable name (including the '?') and the values are
	 * the possible values that the variable can have based on conditions defined in the filter group. */
	private static class VarValuesTable extends HashMap<String, Set<String>> {};

		private void parseFilterDate(JsonNode node, String propertyVariable, StringBuilder filterStr, List<String> varValues, String valueStr) throws ModelHandleException {
			String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
			String relativeDateOp = node.get(QueryBuilderConstants.filterRelativeDateOp).getTextValue();
			if (relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
				// For the 'unassigned' relative date, "is not" matches a bound, non-empty value;
				// otherwise the condition matches an unbound or empty value.
				if (operator.equals(QueryBuilderConstants.filterIsNot)) {
					/* Matches when property is bound to a non-empty string value. */
					filterStr.append("(bound(").append(propertyVariable).append(") && str(").append(propertyVariable).append(")!= ").append("\"\")");
				} else { // is
					/* Matches when the property is not bound or set to an empty string. */
					filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable).append(")= ").append("\"\")");
				}
			} else {
				String tzDelta="";
				if (getLocale() != null) {
					Calendar c = new GregorianCalendar(getLocale());
					TimeZone tz = c.getTimeZone();
					int offset = tz.getRawOffset();
					// Daylight saving is judged for the current moment, not for the date in the
					// filter, so the same filter can produce a different shift at a different time
					// of year.
					if (tz.inDaylightTime(new Date())) {
						offset += tz.getDSTSavings();
					}

					StringBuffer delta = new StringBuffer();
					if (offset < 0) {
						delta.append(" - \"PT"); //$NON-NLS-1$
						offset = -offset;
					} else {
						delta.append(" + \"PT"); //$NON-NLS-1$
					}
					if (offset > 0) {
						// The offset is in milliseconds. For example -18000000 becomes " -
						// \"PT5H0M\"^^xsd:duration" and 19800000 becomes " +
						// \"PT5H30M\"^^xsd:duration". A zero offset leaves tzDelta empty, so no
						// shift is applied.
						int offsetHrs = offset/1000/60/60;
						int offsetMins = (offset/1000/60)%60;
						delta.append(offsetHrs+"H"+offsetMins+"M"+"\"^^xsd:duration");
						tzDelta = delta.toString();
					}
				}

				String startDateFilter = computeDateFilterExpression(propertyVariable, tzDelta, operator, relativeDateOp, valueStr);

				String endDateFilter = null;
				/* check if we have and end date specification */
				if (node.get(QueryBuilderConstants.filterOperatorEnd) != null && node.get(QueryBuilderConstants.filterRelativeDateOpEnd) != null) {
					String operatorEnd =  node.get(QueryBuilderConstants.filterOperatorEnd).getTextValue();
					String relativeDateOpEnd = node.get(QueryBuilderConstants.filterRelativeDateOpEnd).getTextValue();
					String valueStrEnd = null;
					JsonNode valueEnd = node.get(QueryBuilderConstants.filterValueEnd);
					if (valueEnd != null) {
						if (valueEnd.get(0) != null) {
							valueStrEnd = valueEnd.get(0).getTextValue();
						} else {
							valueStrEnd = valueEnd.getTextValue();
						}
					}

					// The literal string "null" as the end operator means there is no end
					// condition.
					if (!operatorEnd.equals("null")) { //$NON-NLS-1$
						endDateFilter = computeDateFilterExpression(propertyVariable, tzDelta, operatorEnd, relativeDateOpEnd, valueStrEnd);
					}
				}

				if (startDateFilter != null && startDateFilter.length()>0) {
					if (endDateFilter != null && endDateFilter.length() != 0) {
						// A start and an end condition are ANDed together, forming a range.
						filterStr.append("((").append(startDateFilter).append(") && (").append(endDateFilter).append(")) "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						filterStr.append(startDateFilter).append(" "); //$NON-NLS-1$
					}
				}
			}
		}


	private void parseFilterBoolean(String propertyVariable, String valueStr,	StringBuilder filterStr, List<String> varValues) {
		// Comparison is case-insensitive. Values other than true, false or unassigned add no
		// filter text.
		if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
			filterStr.append("xsd:boolean(").append(propertyVariable).append(") ");
		} else if (valueStr.equalsIgnoreCase(Boolean.FALSE.toString())) {
			filterStr.append("!xsd:boolean(").append(propertyVariable).append(") ");
		} else if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			filterStr.append("(!bound(").append(propertyVariable).append(")").append(" || str(").append(propertyVariable).append(")= ").append("\"\")");
		}
		// For example "true" is recorded as "\"true\"^^xsd:boolean".
		varValues.add(MessageFormat.format("\"{0}\"^^xsd:boolean", valueStr));
	}

	private void parseFilterNumber(String propertyVariable, String valueStr, String range, JsonNode node, String xsdSchema, StringBuilder filterStr, List<String> varValues) throws ModelHandleException {
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		boolean isFloat = false;  // if true, then 'float' literal has to be written with xsd:float

		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				filterStr.append("bound(").append(propertyVariable).append(")");
			} else {
				filterStr.append("(!bound(").append(propertyVariable).append(")").append(" || str(").append(propertyVariable).append(")= ").append("\"\")");
			}
		} else {
			try {
				// These parses only validate the value against the property's range. The text is
				// written into the query unchanged. An invalid number becomes a
				// ModelHandleException with the key below.
				if (range.equals(xsdSchema+"float")){ //$NON-NLS-1$
					Float.parseFloat(valueStr);
					isFloat = true;
				} else if (range.equals(xsdSchema+"double")){ //$NON-NLS-1$
					Double.parseDouble(valueStr);
				} else if (range.equals(xsdSchema+"integer") || range.equals(xsdSchema+"int")){ //$NON-NLS-1$ //$NON-NLS-2$
					Integer.parseInt(valueStr);
				} else if (range.equals(xsdSchema+"long") || range.equals(xsdSchema+"nonNegativeInteger")){ //$NON-NLS-1$ //$NON-NLS-2$
					Long.parseLong(valueStr);
				} else {
					new BigDecimal(valueStr);
				}
			} catch (NumberFormatException e) {
				throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
			}
			if ("rtc_cm:timeSpent".equals(node.get(QueryBuilderConstants.id).getTextValue())) {
				//special handling of the value of the statistics field time spent.
				// time spent is stored in ms instead of minutes which we expose.
				// Since time spent is saved in ms we need to compute the correct value.
				int timeInMin = Integer.parseInt(valueStr);
				valueStr = Integer.toString(timeInMin*60*1000);
			}

			String sparqlOp = null;
			if (operator.equals(QueryBuilderConstants.filterIs)) {
				sparqlOp = "=";
			} else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				sparqlOp = "!=";
			} else if (operator.equals(QueryBuilderConstants.filterGreaterThan)) {
				sparqlOp = ">";
			} else if (operator.equals(QueryBuilderConstants.filterGreaterThanOrEquals)) {
				sparqlOp = ">=";
			} else if (operator.equals(QueryBuilderConstants.filterLessThan)) {
				sparqlOp = "<";
			} else if (operator.equals(QueryBuilderConstants.filterLessThanOrEquals)) {
				sparqlOp = "<=";
			}

			// An unrecognised operator appends no condition, but the value is still added to
			// varValues.
			if(sparqlOp != null) {
				filterStr.append(propertyVariable).append(" ").append(sparqlOp).append(" ").append(valueStr).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		if (isFloat) {
			/* put the value in quotes since it is of the form 7.0f or 5.2f
			 * i.e. unquoted value 5.2f gets parsed as a double not float.
			 */
			varValues.add(MessageFormat.format("\"{0}\"^^xsd:float", valueStr));
		} else {
			/* No quotes for other types since the type will be interpreted by SPARQL engine
			 * when it processes this as a VALUES variable. */
			varValues.add(valueStr);
		}
	}

	private void appendNewline(StringBuilder sparqlStr, int numSpaces) {
		sparqlStr.append(QueryBuilderConstants.newLine);
		for (int i=0; i<numSpaces; i++) {
			sparqlStr.append(" ");
		}
	}

	private String getApplicationForCompactRendering(IMetaType metaType) {
		String applicationId = metaType.getMetaModel().getURI();
		int nsIndex = applicationId.indexOf("/ns/");
		int cmIndex = applicationId.indexOf("/cm/");
		int rmIndex = applicationId.indexOf("/rm/");
		int rqmIndex = applicationId.indexOf("/rqm/");
		// The markers are checked in this order, and a match at index 0 is ignored. "/ns/" keeps
		// the text after the marker. "/cm/" and "/rm/" keep the marker name itself, and "/rqm/"
		// keeps "qm". The result is then cut at the first '/' and then at '#'; for example
		// ".../ns/cm#" gives "cm".
		if (nsIndex > 0) {
			applicationId = applicationId.substring(nsIndex+4);
		} else if (cmIndex > 0) {
			applicationId = applicationId.substring(cmIndex+1);
		} else if (rmIndex > 0) {
			applicationId = applicationId.substring(rmIndex+1);
		} else if (rqmIndex > 0) {
			applicationId = applicationId.substring(rqmIndex+2);
		}
		int index = applicationId.indexOf('/');
		if (index > 0) {
			applicationId = applicationId.substring(0,index);
		}
		index = applicationId.indexOf('#');
		if (index > 0) {
			applicationId = applicationId.substring(0,index);
		}
		applicationId = applicationId.toLowerCase(Locale.ENGLISH);

		// "config" is only compact-rendered for the configuration type or one of its subtypes.
		// With no configuration type set, it is never compact-rendered.
		if (applicationId.equals("config")) {
			if (configuration == null || (!metaType.equals(configuration) && !metaType.getAllSuperTypes().contains(configuration))) {
				applicationId = null;
			}
		}

		// Only ids listed in compactRenderingAppIds are returned; anything else gives null.
		return compactRenderingAppIds.contains(applicationId) ? applicationId : null;
	}

	private FilterKind computeFilterKind(ObjectNode filterGroup, Group rootPathGroup) throws ModelHandleException {
		// With optimisation off, every group gets its own FILTER clause.
		if (! optimizeFilters) {
			return FilterKind.ONE_FILTER;
		}

		// assume ideal case, if some constraints are found, then modify this
		FilterKind bestFilterKind = FilterKind.USE_VALUES;
		boolean usesOnlyAND = true;
		boolean usesEqualOnly = true;
		boolean usesSimpleExpr = true;

		// determine the operation - && or ||
		String operation = filterGroup.get(QueryBuilderConstants.operation).getTextValue();
		// A single OR rules out both USE_VALUES and AFTER_PROPERTY for this group.
		if (operation.equals(QueryBuilderConstants.OR)) {
			usesOnlyAND = false;
		}

		JsonNode filtersAndGroups = filterGroup.get(QueryBuilderConstants.filtersAndGroups);
		if (filtersAndGroups != null) {
			/* numberOfFiltersGroups represents the number of filters and groups that are present in this group
			 * Each element of filtersAndGroups is either a filter or a group
			 */
			int numberOfFiltersGroups = filtersAndGroups.size();

			/* process each of the filter or group elements */
			for (int i=0; i<numberOfFiltersGroups; i++) {
				JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);

				/* check if it is a filter or a group */
				if (node == null) {
					node = filtersAndGroups.get(i).get(QueryBuilderConstants.group); //a nested group
					// Empty nested groups do not affect the result.
					if (node != null && !isEmptyGroup(node)) {
						// process nested groups using recursion; find the 'filter kind' for the nested group
						FilterKind subKind = computeFilterKind((ObjectNode)node, rootPathGroup);
						// keep the weakest constraint in the subgroup of 'filter kinds' as the result
						bestFilterKind = FilterKind.values()[Math.min(bestFilterKind.ordinal(), subKind.ordinal())];
					}

				} else {
					// get the domain information from the filter JSON fragment
					String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
					String domainLabel = getFilterDomainLabel(node);

					// get the MetaType
					IMetaType metaType = getMetaType(domainId, metamodelManager);

					// is the domain defined solely in terms of mandatory shapes in the 'root' LogicalGroup of path expressions
					List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
					// If any shape matching the domain is optional, VALUES cannot be used.
					if (resources != null) {
						for (Resource resource : resources) {
							if (resource.isOptional()) {
								usesSimpleExpr = false;
							}
						}
					}

					// get the property from the filter JSON fragment
					String propertyId = node.get(QueryBuilderConstants.id).getTextValue();

					// get the MetaProperty. Check the range or type of MetaProperty
					IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
					if (metaProperty != null) {
						String range = metaProperty.getTypeURI();
						// Date, dateTime and boolean conditions are written with
						// bound/str/xsd:boolean calls (see the parse methods), so they cannot
						// become VALUES rows.
						if (range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime") ||
								range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
							usesSimpleExpr = false;
						}
					}

					// get the values via the singleValues parameter
					JsonNode values = node.get(QueryBuilderConstants.filterValue);
					String valueStr = ""; //$NON-NLS-1$
					if (values != null) {
						if (values.get(0) != null) {
							/* handle list of values - we need this test as well since <fieldValue> could be say an integer which will have no child element */
							valueStr = values.get(0).getTextValue();
							int valueSize = values.size();

							// check if 'unassigned' appears in list of values (can happen for ListFields in filter expressions)
							for (int j=0; j<valueSize; j++) {
								// An 'unassigned' entry anywhere in the list replaces valueStr,
								// which later clears usesEqualOnly. Enumeration-style values rule
								// out VALUES.
								String filterValue = values.get(j).getTextValue();
								if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
									valueStr = filterValue;
								} else if (filterValue.startsWith(QueryBuilderConstants.EnumerationRegex)) {
									usesSimpleExpr = false;
								}
							}
						} else {
							valueStr = values.getTextValue();
						}
					}

					// determine the operator
					JsonNode filterOpNode = node.get(QueryBuilderConstants.filterOperator);
					// A missing operator is treated as 'is'.
					String filterOp = (filterOpNode != null) ? filterOpNode.getTextValue() : QueryBuilderConstants.filterIs;
					if ((! filterOp.equals(QueryBuilderConstants.filterIs)) && (! filterOp.equals(QueryBuilderConstants.filterIsAnyOf)) && (! filterOp.equals(QueryBuilderConstants.filterIsInSubtree)) ||
							valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
						usesEqualOnly = false;
					}

					// now check for conditions where things cannot be optimized
					if (metaProperty != null) {
						String range = metaProperty.getTypeURI();
						// String properties compared with 'is' and FOAF.Person properties are kept
						// out of VALUES.
						if ((range.equals("http://www.w3.org/2001/XMLSchema#string") && filterOp.equals(QueryBuilderConstants.filterIs)) ||
							 range.equals(FOAF.Person.getURI())) {
							usesSimpleExpr = false;
						}
					}
				}
			}

			// At this point we know how much optimization is possible at the group level
			// e.g. OR clauses cannot be converted to VALUES clause
		}

		/* Determine the FilterKind of the group based on the fields below
		 * bestFilterKind - the weakest constraint that has been accumulated from
		 *               	   nested groups
		 * usesOnlyAND - || is not used between filter conditions
		 * usesEqualOnly - the operator used is 'is' in filter conditions
		 * usesSimpleExpr - the filter conditions do not use the STR() function
		 */
		FilterKind groupFilterKind = FilterKind.ONE_FILTER;
		// USE_VALUES needs every condition: nested groups allow VALUES, only AND, only equality,
		// and no STR/function-based tests. AFTER_PROPERTY needs only AND and no nested group that
		// required ONE_FILTER. Everything else falls back to a separate FILTER.
		if ((bestFilterKind == FilterKind.USE_VALUES) && usesOnlyAND && usesEqualOnly && usesSimpleExpr) {
			groupFilterKind = FilterKind.USE_VALUES;
		} else if ((bestFilterKind == FilterKind.USE_VALUES || bestFilterKind == FilterKind.AFTER_PROPERTY) && usesOnlyAND) {
			groupFilterKind = FilterKind.AFTER_PROPERTY;
		}

		return groupFilterKind;
	}

	private void appendValuesClause(StringBuilder query, int indent) {
		// now we have variables and values.
		List<VarValuesTable> varValuesTables = rootFilterGroup.getVarValuesTables();
		// Without any tables, no VALUES clause is emitted.
		if (varValuesTables == null || varValuesTables.size() <= 0) {
			return;
		}

		// Now take the variables and generate a set of VALUES clause entries
		// that correspond to the values for those variables in the tables.
		List<String> variables = new ArrayList<String>();
		// Variables are collected in first-seen order across all tables. The VALUES header uses
		// this same list, so the header columns and the row cells line up.
		for (VarValuesTable filterValues : varValuesTables) {
			for (String variable : filterValues.keySet()) {
				if (! variables.contains(variable)) {
					variables.add(variable);
				}
			}
		}

		List<String> valuesEntries = generateValuesClauseRows(variables, varValuesTables);

		// append the VALUES clause to the SPARQL query
		appendNewline(query, indent);
		// This produces, for example, "VALUES ( ?a ?b )", followed by one "( v1 v2 )" row per line
		// inside braces, indented two spaces further.
		query.append("VALUES (");
		for (String variable : variables) {
			query.append(' ').append(variable);
		}
		query.append(" )");
		appendNewline(query, indent);
		query.append("{");
		indent += 2;
		for (String entry : valuesEntries) {
			appendNewline(query, indent);
			query.append(entry);
		}
		indent -= 2;
		appendNewline(query, indent);
		query.append("}");
	}


	private List<String> generateValuesClauseRows(List<String> variables, List<VarValuesTable> varValuesTables) {
		List<String> valuesClauseRows = new ArrayList<String>();
		/* The initial values entry is opening bracket which will be extended to create individual VALUES entries */
		List<String> initialGroupEntry =  new ArrayList<String>(1);
		// Every row starts from "(", and the closing " )" is appended once all cells are filled.
		initialGroupEntry.add("(");

		// Each non-empty table contributes its own rows, and the rows of all tables are simply
		// concatenated. Empty tables add nothing.
		for (VarValuesTable varValuesTable : varValuesTables) {
			// process the value for each variable - i.e. varName:{set-of-values}
			if (varValuesTable.size() > 0) {
				List<String> tableRows = processFilterValuesTable(variables, initialGroupEntry, varValuesTable);
				for (String entry: tableRows) {
					valuesClauseRows.add(entry + " )");
				}
			}
		}
		return valuesClauseRows;
	}

	/*
	 * Create a list of values row entries for VALUES clause. The resulting rows are created by combining
	 * values for each of the variables. A Cartesian product of the values for variables is generated.
	 *
	 * @param variables Represents a list of variables in the VALUES clause
	 * @param initialValues is the initial values that seed the processing - i.e. '(' at start of the values clause
	 * @param varValuesTable is a mapping for each variable to a list (set) of values
	 */
	private List<String> processFilterValuesTable(List<String> variables, List<String> initialValues, VarValuesTable varValuesTable) {
		/* valuesClauseRows holds the complete set of rows in the VALUES clause */
		List<String> valuesClauseRows = new ArrayList<String>(initialValues);

		/* Set to hold UNDEF which is used to indicate when a variable does not have a value defined */
		Set<String> matchAnyValue = new HashSet<String>(1);
		// UNDEF lets a row leave a variable unconstrained when a table does not mention it.
		matchAnyValue .add("UNDEF");

		// Each variable multiplies the rows by its value count. For ?a={1,2} and ?b absent, the
		// rows are "( 1 UNDEF" and "( 2 UNDEF". A variable with an empty value set yields no rows
		// for the whole table.
		for (String variable : variables) {
			Set<String> varValues = varValuesTable.get(variable);
			if (varValues == null) {
				/* For case when individual filter conditions do not reference all the required variables */
				varValues = matchAnyValue;
			}

			// Compute the set of valuesRows by adding the values in varValues
			// computed when processing previous variables.
			List<String> updatedRows = new ArrayList<String>(valuesClauseRows.size() * varValues.size());
			// Values form the outer loop, so rows are grouped by the value of the variable being
			// added. The cell order still follows the order of the variables list.
			for (String varValue : varValues) {
				for (String valuesEntry : valuesClauseRows) {
					updatedRows.add(valuesEntry + ' ' + varValue);
				}
			}
			valuesClauseRows = updatedRows;
		}
		return valuesClauseRows;
	}

	/*
	 * Locate the Resource corresponding to the resourceType and resourceLabel. This will be located
	 * either in the LogicalGroup or the Resource group.
	 *
	 * @param node is a filter or back reference field within a filter; domainIdField and domainLabelField
	 * 	are the names of the fields holding the domain id and the domain label
	 */
	private Resource getResourceInGroup(JsonNode node, String domainIdField, String domainLabelField,
			                                      LogicalGroup group, ResourceGroup resGroup) throws ModelHandleException {
		Resource resource = null;
		String domainId = node.get(domainIdField).getTextValue();
		IMetaType metaType  = getMetaType(domainId, metamodelManager);
		if (metaType == null) {
			throw new ModelHandleException("SaveQueryBuilder_MissingType", new String[] {domainId});
		}

		JsonNode labelNode = node.get(domainLabelField);
		// Without a label node, the type name acts as the label.
		String domainLabel = (labelNode != null) ? labelNode.getTextValue() : metaType.getName();
		List<Resource> resourceList = null;
		/* When processing an 'or' group, we create variables for each of the resources */
		if (group.isOrGroup) {
			resourceList = resGroup.findResource(domainId, domainLabel);
		} else {
			/* For non-'or' groups we can reuse the variable from the root query.
			 * This is accomplished by passing the LogicalGroup where all path expressions
			 * are defined.
			 */
			resourceList = group.findResource(domainId, domainLabel);
		}
		// An existing resource is reused only when exactly one match is found. With zero or
		// several matches, a new resource is created and registered in resGroup, so later lookups
		// in resGroup will find it.
		if (resourceList != null && resourceList.size() == 1) {
			resource = resourceList.get(0);
		} else {
			// Metric shapes need MetricResource; every other kind uses a plain Resource.
			if (metaType.getMetaModelKind().equals(IMetaModel.MetaModelKind.LQE_MetricShape)) {
				resource = new MetricResource(domainId, domainLabel, metaType);
			} else {
				resource = new Resource(domainId, domainLabel, metaType);
			}
			resGroup.addResource(resource);
		}
		return resource;
	}

	/* Computes the SPARQL variable name for the MetaType ID and domain label */
	private String computeResourceVariable(String domainId, String domainLabel) {
		/*  labelIndex is the index number of the label in the list of labels for domainId.
		 *  It is used to allow assigning different variable names for the same
		 *  resource (domainId) based on the label of the resource.
		 */
		int labelIndex=-1;
		if (domainLabel != null) {
			List<String> labels = resourceLabels.get(domainId);
			if (labels == null) {
				labels = new ArrayList<String>();
				resourceLabels.put(domainId,  labels);
			}
			// Label indices are stored per domainId for the lifetime of this parser. The same
			// label always gets the same suffix, and the first label gets suffix 1.
			if (labels.contains(domainLabel)) {
				labelIndex = labels.indexOf(domainLabel);
			} else {
				labels.add(domainLabel);
				labelIndex = labels.size()-1;
			}
		}

		StringBuilder result = new StringBuilder("?");
		// Characters in "#%:.-" are replaced with '_'. For example "rtc_cm:WorkItem" with its
		// first label becomes "?rtc_cm_WorkItem1". A null label produces no numeric suffix.
		result.append(domainId.replaceAll(REGEX_INVALID_VAR_CHARS, "_"));
		if (domainLabel != null && labelIndex > -1) {
			result.append(labelIndex+1);
		}
		return result.toString();
	}

	/**
	 * Construct and return the query string, taking into account substitution variables
	 * @param qry
	 * @param userAccount
	 * @param params parameters to substitute
	 * @return query string.
	 * @throws ModelHandleException
	 * @throws SPARQLRuntimeException
	 */
	public static String getRuntimeQuery(QueryBean qry, UserAccountBean userAccount, Map<String, String[]> params)
			throws ModelHandleException, SPARQLRuntimeException {

		// This must run on a servlet request thread. The metamodel is read from the servlet
		// context attribute "metamodel".
		HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
		IMetaModelManager metamodel = (IMetaModelManager) request.getServletContext().getAttribute("metamodel");
		Locale locale = request.getLocale();

		// A new parser is created per call, so the label-to-suffix numbering starts fresh each
		// time.
		QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(qry.getEndpoint(), locale);

		String jsonStr = qry.getQueryBuilderOutput();
		// This is a one-element output holder that fromJsonToSparql can fill. Its result is not
		// used here.
		String [] updatedJsonString = new String[1];
		List<VariableBean> dataTypes = new ArrayList<VariableBean>();
		ReportFilterItems filters = new ReportFilterItems();
		filters.setRuntimeValues(params);
		String runtimeQuery;
		// Manual queries return the stored text as is, and the runtime parameters are not applied
		// to them.
		if (qry.isManual()){
			runtimeQuery = qry.getQueryString();
		}else{
			runtimeQuery = parser.fromJsonToSparql(jsonStr, metamodel, userAccount, dataTypes, updatedJsonString, filters);
		}
		return runtimeQuery;
	}

}
