/*
 * Builds SPARQL query text from a query-builder model: it classifies filter nodes by the range of
 * their property, composes nested FILTER expressions, and emits graph patterns from trees of
 * resource and logical groups. FilterGroup trees render a FILTER clause joined by && or ||, and
 * can also reduce the same tree to tables mapping each variable to its allowed values, one table
 * per OR alternative. Group trees made of ResourceGroup and LogicalGroup nodes write each
 * resource's statements, wrap the alternatives of an OR in UNION blocks, and can limit output to
 * the branches holding given resources. CompoundStatement nests statements inside OPTIONAL or
 * FILTER NOT EXISTS blocks, and MetricResource reaches its project through an indirect property.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.codehaus.jackson.JsonNode;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser
{
	private enum FilterKind {
		ONE_FILTER, AFTER_PROPERTY, USE_VALUES
	}
	
	private enum GraphInsertPosition {
		AtStart, Compute, Append
	}
	
	private enum ReversibleLinkType {
		BIDIRECTIONAL, SRC_INCOMING, SRC_OUTGOING, REV_INCOMING, REV_OUTGOING
	}
	
	/**
	 * Maps a variable name to the set of values the filter expressions allow it; a list of these
	 * tables holds one table per alternative of an OR.
	 */
	private static class VarValuesTable extends HashMap<String, Set<String>> {
	}
	
	/**
	 * Determine the kind of filter to use for a node from the range of its property.
	 * Any failure while resolving the meta type or property yields Unknown.
	 */
	@Override
	protected QueryBuilderParser.NodeFilterType getNodeFilterType(JsonNode node) {
		// Both reads sit outside the try, so the node must carry the domain and id fields; only
		// failures while resolving the meta type or property fall back to Unknown.
		String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
		String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
		try {
			IMetaType metaType = getMetaType(domainId, metamodelManager);
			IMetaProperty projectNameProperty = metaType.getProjectNameProperty();
			// The project name property is tested first and compared case-insensitively, so it
			// yields Projects whatever its range is.
			if (projectNameProperty != null && projectNameProperty.getShortID().equalsIgnoreCase(propertyId)) {
				return QueryBuilderParser.NodeFilterType.Projects;
			}
			// If no property matches, the null result fails on the next line and the catch turns
			// that into Unknown.
			IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
			String range = metaProperty.getTypeURI();
			// User and enumeration checks come before any range test, so a user-typed property
			// whose range is a string still yields User.
			if (metaProperty.isOfUserType()) {
				return QueryBuilderParser.NodeFilterType.User;
			}
			if (metaProperty.isEnumerationProperty()) {
				return QueryBuilderParser.NodeFilterType.Enumeration;
			}
			boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
					|| range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
			if (range.equals("http://www.w3.org/2001/XMLSchema#string")) {
				return QueryBuilderParser.NodeFilterType.Text;
			}
			if (range.equals("http://www.w3.org/2001/XMLSchema#anyURI")) {
				return QueryBuilderParser.NodeFilterType.URI;
			}
			if (isDate) {
				return QueryBuilderParser.NodeFilterType.Date;
			}
			if (range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
				return QueryBuilderParser.NodeFilterType.Boolean;
			}
			// Only these numeric XSD ranges give Number; any other range, such as an XSD time,
			// falls through to Unknown.
			if (range.equals("http://www.w3.org/2001/XMLSchema#double")
					|| range.equals("http://www.w3.org/2001/XMLSchema#float")
					|| range.equals("http://www.w3.org/2001/XMLSchema#decimal")
					|| range.equals("http://www.w3.org/2001/XMLSchema#int")
					|| range.equals("http://www.w3.org/2001/XMLSchema#integer")
					|| range.equals("http://www.w3.org/2001/XMLSchema#long")
					|| range.equals("http://www.w3.org/2001/XMLSchema#nonNegativeInteger")) {
				return QueryBuilderParser.NodeFilterType.Number;
			}
		} catch (Exception e) {
		}
		return QueryBuilderParser.NodeFilterType.Unknown;
	}
	
	/**
	 * A group of boolean expressions that is either ANDed together or ORed together.
	 * To produce desired SPARQL or expressions, groups can be part of a hierarchy,
	 * and each group can have member sub-groups that are 'Or' expressions
	 */
	private class FilterGroup {
		protected List<FilterGroup> members = new ArrayList<FilterGroup>();
		protected boolean isOrOperator = false;
		/**
		 * Set only by addMember; a null parent marks the root, which alone writes the FILTER
		 * keyword and its closing parenthesis.
		 */
		private FilterGroup parentGroup = null;  // required to know what kind of delimiters to add 
		
		public FilterGroup(boolean isOrOperator) {
			super();
			this.isOrOperator = isOrOperator;
		}
		
		/**
		 * A group added to a second parent keeps only the last one as its parent.
		 */
		public void addMember(FilterGroup filterGroup) {
			members.add(filterGroup);
			filterGroup.parentGroup = this;
		}
		
		/**
		 * Return true if this or parent groups are Or expressions
		 */
		public boolean inOrGroup() {
			if (isOrOperator) {
				return true;
			}
			if (parentGroup != null) {
				return parentGroup.inOrGroup();
			}
			return false;
		}
		
		/**
		 * Add FILTER and parentheses around the members. Each member may be a group that adds parentheses around itself
		 */
		public void appendStatements(StringBuilder query, int indent) {
			// The operator closes one member's parentheses and opens the next, so root members a
			// and b under AND render as FILTER ( ( a ) && ( b ) ).
			final String groupOperator = isOrOperator ? ") || (" : ") && (";
			if (members.size() > 0) {
				if (parentGroup == null) {
					appendNewline(query, indent);
					query.append("FILTER (");
				}
				// A root whose single member is an expression skips the inner parentheses and
				// gives FILTER (a); a nested group always wraps itself.
				if (parentGroup != null || members.size() != 1 || !(members.get(0) instanceof FilterExpression)) {
					indent += 2;
					appendNewline(query, indent);
					query.append('(');
					for (int i = 0; i < members.size(); i++) {
						FilterGroup member = members.get(i);
						if (member instanceof FilterExpression) {
							appendNewline(query, indent + 2);
							query.append(((FilterExpression)member).expression);
						} else {
							// The nested group is passed the current indent and adds its own
							// parentheses, because its parent is set.
							member.appendStatements(query, indent);
						}
						if (i + 1 < members.size()) {
							appendNewline(query, indent);
							query.append(groupOperator);
						}
					}
					appendNewline(query, indent);
					query.append(')');
					indent -= 2;
				} else {
					query.append(((FilterExpression)members.get(0)).expression);
				}
				if (parentGroup == null) {
					appendNewline(query, indent);
					query.append(")");
				}
			}
		}
		
		/**
		 * Compute a list of one or more tables of variables linked to the possible values if the Filter expressions.
		 * The purpose is to allow a variable to be limited to the possible values of an expression.
		 */
		public List<VarValuesTable> getVarValuesTables() {
			// Returns null rather than an empty list when the group has no members; otherwise it
			// starts from one empty table.
			List<VarValuesTable> outTables = null;
			if (members.size() > 0) {
				List<VarValuesTable> inTables = new ArrayList<VarValuesTable>();
				inTables.add(new VarValuesTable());
				outTables = addMembersToTables(inTables);
			}
			return outTables;
		}
		
		private List<VarValuesTable> addMembersToTables(List<VarValuesTable> inTables) {
			List<VarValuesTable> outTables = new ArrayList<VarValuesTable>();
			List<VarValuesTable> useTables = new ArrayList<VarValuesTable>();
			// Under AND every member writes into the same input tables, so their constraints
			// collect in one table per input.
			if (! isOrOperator) {
				useTables.addAll(inTables);
			}
			for (FilterGroup member : members) {
				// Under OR each member gets fresh copies of every input table, all added to the
				// result; an OR of x in {a} and x in {b} over one empty table yields two tables,
				// {x: a} and {x: b}.
				if (isOrOperator) {
					useTables.clear();
					for (VarValuesTable inTable : inTables) {
						VarValuesTable useTable = new VarValuesTable();
						useTable.putAll(inTable);
						useTables.add(useTable);
						outTables.add(useTable);
					}
				}
				if (member instanceof FilterExpression) {
					String variableName = ((FilterExpression)member).variableName;
					List<String> varValues = ((FilterExpression)member).varValues;
					for (VarValuesTable varValuesTable : useTables) {
						Set<String> existingValues = varValuesTable.get(variableName);
						// A variable already present keeps the union of its sets; an AND of x in
						// {a} and y in {b} gives the single table {x: a, y: b}.
						if (existingValues == null) {
							varValuesTable.put(variableName, new HashSet<String>(varValues));
						} else {
							existingValues.addAll(varValues);
						}
					}
				} else {
					// The nested group's result replaces the tables used by the following members
					// of an AND.
					useTables = member.addMembersToTables(useTables);
					if (isOrOperator) {
						// An AND child returns the very tables it was given, which are already in
						// the output, so only an OR child's newly copied tables are added here.
						if (member.isOrOperator) {
							outTables.addAll(useTables);
						}
					}
				}
			}
			// Under AND the result is the input tables after every member has updated them.
			if (! isOrOperator) {
				outTables.addAll(useTables);
			}
			return outTables;
		}
		
		public String toString() {
			StringBuilder str = new StringBuilder();
			String operator = isOrOperator? " OR " : " AND ";
			for (int i = 0; i < members.size(); i++) {
				str.append('(').append(members.get(i)).append(')');
				if (i + 1 < members.size()) {
					str.append(operator);
				}
			}
			return str.toString();
		}
	}
	
	/**
	 * A single filter expression as a group of itself
	 */
	private class FilterExpression extends FilterGroup {
		protected String variableName;
		protected String expression;
		protected List<String> varValues;
		
		public FilterExpression(String variableName, String expression, List<String> varValues) {
			// A leaf is built as an AND group with no members, so addMembersToTables never
			// recurses into it.
			super(false);
			this.variableName = variableName;
			this.expression = expression;
			this.varValues = varValues;
		}
		
		public String toString() {
			StringBuilder str = new StringBuilder();
			// Shows the variable, how many values it allows and the expression, e.g. x(2 values) =
			// expr.
			str.append(variableName).append('(').append(varValues.size()).append(" values) = ").append(expression);
			return str.toString();
		}
	}
	
	private enum QueryElementKind {Required, Optional, NotExists}
	
	private class CompoundStatement extends QueryStatement {
		protected List<QueryStatement> statements = new ArrayList<QueryStatement>();
		
		public CompoundStatement(QueryElementKind kind) {
			super(null, kind);
		}

		/**
		 * Null statements are ignored, so callers can pass results such as a project extract
		 * statement that may be null.
		 */
		public void add(QueryStatement statement) {
			if (statement != null) {
				statements.add(statement);
			}
		}
		
		public boolean isEmpty() {
			return statements.isEmpty();
		}
		
		/**
		 * Equal only when kinds and statement counts match and each statement equals its
		 * counterpart at the same position.
		 */
		public boolean equals(Object obj) {
			Boolean isEqual = false;
			if (obj instanceof CompoundStatement) {
				CompoundStatement that = (CompoundStatement)obj;
				isEqual = this.getStatementKind() == that.getStatementKind()
						&& this.statements.size() == that.statements.size();
				for (int i = 0; isEqual && i < this.statements.size(); i++) {
					isEqual = this.statements.get(i).equals(that.statements.get(i));
				}
			}
			return isEqual;
		}
		
		public void appendStatement(StringBuilder query, int indent) {
			QueryElementKind kind = getStatementKind();
			// A Required compound adds no wrapper and writes its statements at the caller's
			// indent; the other two kinds wrap them in a brace block indented by two.
			if (kind == QueryElementKind.Optional) {
				QueryBuilderParser_SPARQL.this.appendNewline(query, indent);
				query.append("OPTIONAL {");
				indent += 2;
			} else if (kind == QueryElementKind.NotExists) {
				QueryBuilderParser_SPARQL.this.appendNewline(query, indent);
				query.append("FILTER NOT EXISTS {");
				indent += 2;
			}
			for (QueryStatement statement : statements) {
				statement.appendStatement(query, indent);
			}
			if (kind == QueryElementKind.Optional || kind == QueryElementKind.NotExists) {
				indent -= 2;
				QueryBuilderParser_SPARQL.this.appendNewline(query, indent);
				query.append("}");
			}
		}
	}
	
	/**
	 * Base of resource groups and logical groups of resources
	 */
	private abstract class Group {
		
		/**
		 * Collects depth-first, in member order, every resource matching both domain id and domain
		 * label; domainId must not be null.
		 */
		public List<Resource> findResource(String domainId, String domainLabel) {
			List<Resource> resourceList = new ArrayList<Resource>();
			findResourceInGroup(this, domainId, domainLabel, resourceList);
			return resourceList;
		}
		
		private void findResourceInGroup(Group group, String domainId, String domainLabel, List<Resource> resourceList) {
			if (group instanceof ResourceGroup) {
				List<Resource> resources = ((ResourceGroup)group).getResources();
				for (Resource resource : resources) {
					if (domainId.equals(resource.getDomainId()) && domainLabel.equals(resource.getDomainLabel())) {
						resourceList.add(resource);
					}
				}
			} else if (group instanceof LogicalGroup) {
				List<Group> members = ((LogicalGroup)group).getMembers();
				for (Group member : members) {
					findResourceInGroup(member, domainId, domainLabel, resourceList);
				}
			}
		}
		
		public boolean containsMetricResource() {
			return containsMetricResource(this);
		}
		
		/**
		 * Returns at the first MetricResource found anywhere in the tree.
		 */
		private boolean containsMetricResource(Group group) {
			if (group instanceof ResourceGroup) {
				List<Resource> resources = ((ResourceGroup)group).getResources();
				for (Resource resource : resources) {
					if (resource instanceof MetricResource) {
						return true;
					}
				}
			} else if (group instanceof LogicalGroup) {
				List<Group> members = ((LogicalGroup)group).getMembers();
				for (Group member : members) {
					if (containsMetricResource(member)) {
						return true;
					}
				}
			}
			return false;
		}
		
		public void addResourceProjectFiltering(Map<String, IProject> projectUris, ReportFilterItems dynamicFilters) {
			addResourceProjectFiltering(this, projectUris, dynamicFilters);
		}
		
		private void addResourceProjectFiltering(Group group, Map<String, IProject> projectUris, ReportFilterItems dynamicFilters) {
			if (group instanceof ResourceGroup) {
				List<Resource> resources = ((ResourceGroup)group).getResources();
				for (Resource resource : resources) {
					resource.addProjectFilteringStatements(projectUris, dynamicFilters);
				}
			} else if (group instanceof LogicalGroup) {
				List<Group> members = ((LogicalGroup)group).getMembers();
				for (Group member : members) {
					addResourceProjectFiltering(member, projectUris, dynamicFilters);
				}
			}
		}
		
		/**
		 * Every rendering begins with addGraphStatementsToQuery set to true on every resource in
		 * the tree, whatever an earlier rendering left behind.
		 */
		private void resetResourceAddGraphsToQuery(Group group) {
			if (group instanceof ResourceGroup) {
				List<Resource> resources = ((ResourceGroup)group).getResources();
				for (Resource resource : resources) {
					resource.addGraphStatementsToQuery = true;
				}
			} else if (group instanceof LogicalGroup) {
				List<Group> members = ((LogicalGroup)group).getMembers();
				for (Group member : members) {
					resetResourceAddGraphsToQuery(member);
				}
			}
		}
		
		public void appendStatements(StringBuilder query, int indent, List<Resource> specificResources) {
			resetResourceAddGraphsToQuery(this);
			if (includeGroup(this, specificResources)) {
				appendGroupStatements(this, query, indent, specificResources);
			}
		}
		
		/**
		 * A null or empty list includes everything; otherwise a ResourceGroup qualifies if it
		 * holds any listed resource, and a LogicalGroup if any member qualifies.
		 */
		private boolean includeGroup(Group group, List<Resource> specificResources) {
			boolean includeGroup = true;
			if (specificResources != null && specificResources.size() > 0) {
				includeGroup = false;
				if (group instanceof ResourceGroup) {
					List<Resource> resources = ((ResourceGroup)group).getResources();
					for (Resource resource : resources) {
						if (specificResources.contains(resource)) {
							includeGroup = true;
							break;
						}
					}
				} else if (group instanceof LogicalGroup) {
					List<Group> members = ((LogicalGroup)group).getMembers();
					for (Group member : members) {
						if (includeGroup(member, specificResources)) {
							includeGroup = true;
							break;
						}
					}
				}
			}
			return includeGroup;
		}
		
		private void appendGroupStatements(Group group, StringBuilder query, int indent, List<Resource> specificResources) {
			if (group instanceof ResourceGroup) {
				// Bind statements of all resources in the group are held back and written after
				// every resource's own statements.
				List<QueryStatement> bindStatements = new ArrayList<QueryStatement>();
				List<Resource> resources = ((ResourceGroup)group).getResources();
				for (Resource resource : resources) {
					resource.appendStatements(query, indent);
					bindStatements.addAll(resource.getBindStatements());
				}
				for (QueryStatement bindStatement : bindStatements) {
					bindStatement.appendStatement(query, indent);
				}
			} else if (group instanceof LogicalGroup) {
				List<Group> childGroups = new ArrayList<Group>();
				for (Group childGroup : ((LogicalGroup)group).getMembers()) {
					// Members without any listed resource are dropped before deciding how to join
					// the rest.
					if (includeGroup(childGroup, specificResources)) {
						childGroups.add(childGroup);
					}
				}
				// UNION is used only for an OR with more than one included child; a single child
				// is written bare, and an AND simply writes its children one after another.
				boolean isOrGroup = ((LogicalGroup)group).isOrGroup() && childGroups.size() > 1;
				int childNum = 0;
				if (isOrGroup) {
					appendNewline(query, indent);
					query.append("{");
					indent += 2;
				}
				for (Group childGroup : childGroups) {
					childNum++;
					if (isOrGroup && childNum > 1) {
						// Written at the outer indent, so an OR of A, B and C renders as { A }
						// UNION { B } UNION { C }.
						appendNewline(query, indent - 2);
						query.append("} UNION {");
					}
					appendGroupStatements(childGroup, query, indent, specificResources);
				}
				if (isOrGroup) {
					indent -= 2;
					appendNewline(query, indent);
					query.append("}");
				}
			}
		}
		
		/**
		 * Renders the whole tree with no resource limit, and like any rendering resets the graph
		 * flag on every resource.
		 */
		public String toString() {
			StringBuilder result = new StringBuilder();
			appendStatements(result, 0, null);
			return result.toString();
		}
	}
	
	/**
	 * A group for a single resources that can contain one or more resource
	 */
	private class ResourceGroup extends Group {
		private List<Resource> resources = new ArrayList<Resource>();
		
		private ResourceGroup() {
			super();
		}
		
		public List<Resource> getResources() {
			// Returns the live list, so changes made by callers alter the group.
			return resources;
		}
		
		public void addResource(Resource resource) {
			resources.add(resource);
		}
	}
	
	/**
	 * The purpose of this class is to represent a logical AND or OR of any kind of resources (resource, resource group or another LogicalGroup)
	 * If it has one member size after unions, there is no need for a logical query grouping in the SPARQL query.
	 */
	private class LogicalGroup extends Group {
		private boolean isOrGroup = false;
		private List<Group> members = new ArrayList<Group>();
		
		public LogicalGroup(boolean isOrGroup) {
			super();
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
	
	/**
	 * Special resource for metric processing
	 */
	private class MetricResource extends Resource {
		public MetricResource(String domainId, String domainLabel, IMetaType metaType) {
			super(domainId, domainLabel, metaType);
		}
		
		@Override
		protected QueryStatement getProjectExtractStatement(QueryElementKind projectExtractKind, String projectAreaVar) {
			// Looks up the metric project area property on this resource's meta type; the project
			// is reached in two hops, concept to nested object through the indirect property, then
			// nested object to the project area variable.
			IMetaProperty projectProperty = getMetaType().getProperty("http://galbenia.net/ns/lqe/metric#projectArea", null);
			if (projectProperty != null) {
				String indirectPropertyId = QueryBuilderParser_SPARQL.this.getIndirectPropertyId(getMetaType(), projectProperty);
				// Returns null when the property or its indirect id is missing, which
				// CompoundStatement.add ignores.
				if (indirectPropertyId != null) {
					CompoundStatement statement = new CompoundStatement(projectExtractKind);
					String nestedObjectVar = computePropertyVariable(indirectPropertyId);
					statement.add(new RdfTriple(getConceptUriVariable(), indirectPropertyId, nestedObjectVar));
					statement.add(new RdfTriple(nestedObjectVar, projectProperty.getShortID(), projectAreaVar));
					return statement;
				}
			}
			return null;
		}
		
		@Override
		protected void addVersionStatements() {
			// No version statements are added for metric values
		}
	}
}
