/*
 * Builds SPARQL query text from a tree of statement objects, each appending itself to a shared
 * StringBuilder at a given indent. SelectStatement writes SELECT DISTINCT, a WHERE block and
 * optional GROUP BY and ORDER BY clauses. Its WHERE body comes either from statements the caller
 * added or from the outer parser's root path group, project filter values and root filter group.
 * ServiceQuery wraps its children in a SERVICE block, and UnionStatement joins them with UNION,
 * optionally inside OPTIONAL or FILTER NOT EXISTS.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser {

	private enum FilterKind {
		ONE_FILTER,     // a single FILTER statement
		AFTER_PROPERTY,
		USE_VALUES      // a VALUES statement
	}

	/**
	 * Decides where filters go on the parser path of SelectStatement: USE_VALUES writes a VALUES
	 * clause before the path group, ONE_FILTER appends the root filter group after it, and null or
	 * AFTER_PROPERTY writes neither there.
	 */
	private FilterKind filterKind = null;
	private Map<String, IProject> projectFilterUris = new HashMap<>();
	/**
	 * Every value is appended inside WHERE before the root path group, in HashMap order, so their
	 * relative order is not fixed.
	 */
	private Map<String, QueryStatement> projectFilterValues = new HashMap<>();
	private ReportFilterItems param_dynamicFilters;
	private LogicalGroup rootPathGroup;
	private FilterGroup rootFilterGroup = null;

	private static class VarValuesTable extends HashMap<String, Set<String>> { }

	private enum QueryElementKind {
		Required, // all properties in the block must be found
		Optional, // all properties in the block are optional to find
		NotExists // all properties in the block must not be found
	}

	private class SelectStatement extends CompoundStatement {

	    protected List<String> selectVariables;
	    protected List<String> groupByVariables;
	    protected List<SortInfo> orderByVariables;
	    /**
	     * When non-empty and caller statements exist, those statements are lent to each resource
	     * as a temporary graph statement while the parser's statements are written.
	     */
	    private List<Resource> modifierResources = null;

		public SelectStatement(List<Resource> resources) {
	    	
			super(QueryElementKind.Required);
			selectVariables = new ArrayList<String>();
			groupByVariables = new ArrayList<String>();
			orderByVariables = new ArrayList<SortInfo>();
			modifierResources = resources;
	    }
		
		public void addSelectVariable(String... variableList) {
			for(String variable: variableList) {
				selectVariables.add(variable);
			}
		}
		
		public void addGroupByVariable(String... variableList) {
			for(String variable: variableList) {
				groupByVariables.add(variable);
			}
		}
		
		public void addOrderByVariable(SortInfo... variableList) {
			for(SortInfo variable: variableList) {
				orderByVariables.add(variable);
			}
		}

		@Override
		public void appendStatement(StringBuilder query, int indent) {

			CompoundStatement modifierStatement = null;
			// Built only when there are both modifier resources and caller statements; it gathers
			// the caller statements into one Required block and also sends rendering down the
			// parser path.
			if (modifierResources != null && modifierResources.size() > 0 && statements.size() > 0) {
				modifierStatement = new CompoundStatement(QueryElementKind.Required);
				for (QueryStatement statement : statements) {
					modifierStatement.add(statement);
				}
			}

			appendNewline(query, indent);
			query.append("SELECT DISTINCT");
			indent +=2;
			for(String variable: selectVariables) {
				appendNewline(query, indent);
				query.append(variable);
			}
			indent -= 2;

			appendNewline(query, indent);
			query.append("WHERE{");
			indent +=2;

			// Three cases: no caller statements takes the parser path; caller statements with
			// modifier resources takes the parser path with the modifier; caller statements
			// without modifier resources takes the else branch and writes them directly.
			if (statements.size() == 0 || modifierStatement != null) {
				// Use the statements from the parser
				if (filterKind == FilterKind.USE_VALUES && rootFilterGroup != null) {
					appendValuesClause(query, indent);
				}
				// Add project filtering for the root path group.
				rootPathGroup.addResourceProjectFiltering(projectFilterUris, param_dynamicFilters);
				for (QueryStatement statement : projectFilterValues.values()) {
					statement.appendStatement(query, indent);
				}
				if (modifierStatement != null) {
					for (Resource resource : modifierResources) {
						resource.setTempGraphStatement(modifierStatement);
					}
				}
				rootPathGroup.appendStatements(query, indent, modifierResources);
				if (filterKind == FilterKind.ONE_FILTER && rootFilterGroup != null) {
					rootFilterGroup.appendStatements(query, indent);
				}
				// Clearing the temporary statement keeps later renders of the same resources from
				// carrying this select's statements.
				if (modifierStatement != null) {
					for (Resource resource : modifierResources) {
						resource.setTempGraphStatement(null);
					}
				}
			} else {
				// Use the statements from the caller
				for(QueryStatement statement:statements) {
					// A nested select becomes a subquery, wrapped in braces and indented two more.
					if (statement instanceof SelectStatement) {
						appendNewline(query, indent);
						query.append("{");
						indent += 2;
						statement.appendStatement(query, indent);
						indent -= 2;
						appendNewline(query, indent);
						query.append("}");
					} else {
						statement.appendStatement(query, indent);
					}
				}
			}
			// Dropping the indent first aligns the closing brace with WHERE.
			indent -= 2;

			appendNewline(query, indent);
			query.append("}");

			if(groupByVariables.size()>0) {
				appendNewline(query, indent);
				query.append("GROUP BY");				
				for(String variable : groupByVariables) {
					query.append(" " + variable);
				}
			}

			if(orderByVariables.size()>0) {
				appendNewline(query, indent);
				query.append("ORDER BY");
				for(SortInfo variable : orderByVariables) {
					String expression = variable.getCombinedColumnExpression();
					// Without combined columns the sort key is the bare variable.
					if (expression == null)
						expression = variable.variableName;
					// The sort type comes first, followed by the expression between the two brace
					// constants.
					String sortExpression = variable.sortType+QueryBuilderConstants.openBrace+expression+QueryBuilderConstants.closedBrace;
					query.append(" " + sortExpression);
				}
			}
		}		
	}
	
	private class ServiceQuery extends CompoundStatement {
		private final String endpoint;
		
		public ServiceQuery(QueryElementKind kind, String serviceEndpoint) {
			super(kind);
			endpoint = serviceEndpoint;
		}

		@Override
		public void appendStatement(StringBuilder query, int indent) {
			appendNewline(query, indent);
			// The endpoint is placed between angle brackets as written, with no escaping.
			query.append("SERVICE <" + endpoint + ">");
			indent +=2;
			appendNewline(query, indent);
			query.append("{");		
			for(QueryStatement statement:statements) {
				statement.appendStatement(query, indent);
			}
			indent -= 2;
			appendNewline(query, indent);
			query.append("}");
		}
	}
	
	private static class SortInfo {
		
		String variableName;
		String sortType;
		String columnLabel;
		/**
		 * Null or empty means the sort uses variableName alone.
		 */
		List<String> combineWithColumnNames;

		public SortInfo(String name, String type, String label) {
			variableName = name;
			sortType = type;
			columnLabel = label;
		}
		
		/**
		 * Combines the value of this sort info variable with the values of any other columns.
		 * 
		 * @return a CONCAT expression, or null if there are no columns to combine with.
		 */
		private String getCombinedColumnExpression() {
			
			// Example: variable ?a combined with ?b gives CONCAT(COALESCE(str(?a),
			// ''),COALESCE(str(?b), '')).
			if(combineWithColumnNames!= null && !combineWithColumnNames.isEmpty()) {
				StringBuffer sb = new StringBuffer("CONCAT(");
				sb.append(formatColumnValue(variableName));
				for(String columnName: combineWithColumnNames) {
					sb.append(',').append(formatColumnValue(columnName));
				}
				sb.append(')');				
				return sb.toString();
			}
			return null;
		}
		
		private String formatColumnValue(String columnName){
			StringBuffer sb = new StringBuffer();
			// COALESCE turns an unbound or failing str() into an empty string, so one missing
			// column does not make the whole CONCAT fail.
			sb.append("COALESCE(str(").append(columnName).append("), '')");
			return sb.toString();
		}
	}

	private class UnionStatement extends CompoundStatement {
		public UnionStatement() {
			super(QueryElementKind.Required);
		}
		public UnionStatement(QueryElementKind statementKind) {
			super(statementKind);
		}
		@Override
		public void appendStatement(StringBuilder query, int indent) {
			int numSections, count;
			QueryElementKind kind = getStatementKind();
			if (kind == QueryElementKind.Optional) {
				appendNewline(query, indent);
				query.append("OPTIONAL {");
				indent += 2;
			} else if (kind == QueryElementKind.NotExists) {
				appendNewline(query, indent);
				query.append("FILTER NOT EXISTS {");
				indent += 2;
			}
			numSections = statements.size();
			// Sections get braces only when there are two or more; a single section is written
			// bare, and none at all writes nothing between any wrapper braces.
			if (numSections > 1) {
				appendNewline(query, indent);
				query.append("{");
				indent += 2;
			}
			count = 0;
			for (QueryStatement statement : statements) {
				statement.appendStatement(query, indent);
				count++;
				// The separator follows every section except the last, written two spaces to the
				// left so it lines up with the opening brace; three sections give { s1 } UNION {
				// s2 } UNION { s3 }.
				if (count < numSections) {
					appendNewline(query, indent-2);
					query.append("} UNION {");
				}
			}
			if (numSections > 1) {
				indent -= 2;
				appendNewline(query, indent);
				query.append("}");
			}
			// Closes the OPTIONAL or NOT EXISTS wrapper opened above; a Required union has no
			// wrapper to close.
			if (kind == QueryElementKind.Optional || kind == QueryElementKind.NotExists) {
				indent -= 2;
				appendNewline(query, indent);
				query.append("}");
			}
		}		
	}
}
