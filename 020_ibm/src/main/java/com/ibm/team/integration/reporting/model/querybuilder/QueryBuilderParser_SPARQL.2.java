/*
 * Turns a query-builder JSON description into SPARQL query structures. processPathGroup walks
 * nested path groups recursively and builds a tree of LogicalGroup nodes with ResourceGroup
 * leaves. For each condition that links two resources, it asks getRelationshipStatements for the
 * triples that join a source to a target, as required, optional or not-exists. processFilterGroup
 * then walks the filter tree, looks up each filter's resources in that path tree, and records one
 * filter fragment per filter in a FilterGroup tree rooted at rootFilterGroup. The path tree must
 * therefore be built before filters are processed.
 */
package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.ILqeMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import java.util.ArrayList;
import java.util.List;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

@SuppressWarnings({ "restriction", "nls" })
public class QueryBuilderParser_SPARQL extends QueryBuilderParser {

	// Leaf of the path tree that holds the resources one path introduces; processPathGroup adds it
	// to its parent before any of its resources are resolved.
	private class ResourceGroup extends Group {
		private List<Resource> resources;

		private ResourceGroup() {
			resources = new ArrayList<Resource>();
		}

		public List<Resource> getResources() {
			return resources;
		}

		public void addResource(Resource resource) {
			resources.add(resource);
		}
	}

	// Inner node of the path tree whose members are nested LogicalGroups or ResourceGroups;
	// isOrGroup is true only when the JSON operation equals the OR constant.
	private class LogicalGroup extends Group {
		private List<Group> members;
		private boolean isOrGroup;

		public LogicalGroup(boolean isOrGroup) {
			members = new ArrayList<Group>();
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

	// Leaf of the filter tree that carries one filter's finished text; super(false) marks it as
	// not an OR group, and varValues holds values collected while the expression was computed.
	private class FilterExpression extends FilterGroup {

		protected String variableName;
		protected String expression;
		protected List<String> varValues;

		public FilterExpression(String variableName, String fragment, List<String> varValues) {
			super(false);
			this.variableName = variableName;
			this.expression = fragment;
			this.varValues = varValues;
		}

		@Override
		public String toString() {
			// For a variable ?x with two values and expression E this yields "?x(2 values) = E";
			// String.valueOf prints a null variable name as "null" instead of throwing.
			return new StringBuilder(String.valueOf(variableName)).append('(').append(varValues.size()).append(" values) = ")
					.append(expression).toString();
		}
	}

	private enum FilterKind {
		ONE_FILTER, AFTER_PROPERTY, USE_VALUES
	};

	// When AFTER_PROPERTY, processFilterGroup also places each filter's FILTER statement beside
	// the resource's property statement.
	private FilterKind filterKind = null;
	// Replaced by each processFilterGroup call that has a null parent, so it always points at the
	// top of the most recently built filter tree.
	private FilterGroup rootFilterGroup = null;

	// Where addGraphStatement places a statement: required relations go AtStart, optional and
	// not-exists relations use Compute, and property filters use Append.
	private enum GraphInsertPosition {
		AtStart, Compute, Append
	};

	private enum QueryElementKind {
		Required, Optional, NotExists
	};

	// Returned by getReversibleLinkType; it decides which resource is the triple's subject and
	// whether the source or the reversible predicate is used.
	private enum ReversibleLinkType {
		BIDIRECTIONAL, SRC_INCOMING, SRC_OUTGOING, REV_INCOMING, REV_OUTGOING
	}

	// Returns null when the group has no pathsAndGroups or an empty array, and a recursive caller
	// then drops that subgroup instead of adding an empty member.
	private LogicalGroup processPathGroup(JsonNode groupNode, ReportFilterItems filters) throws ModelHandleException {

		LogicalGroup group = null;

		JsonNode pathsAndGroups = groupNode.get(QueryBuilderConstants.pathsAndGroups);

		if (pathsAndGroups != null && pathsAndGroups.size() > 0) {

			String operation = groupNode.get(QueryBuilderConstants.operation).getTextValue();
			group = new LogicalGroup(operation.equals(QueryBuilderConstants.OR));

			int numberOfPathsGroups = pathsAndGroups.size();
			for (int i = 0; i < numberOfPathsGroups; i++) {
				JsonNode pathNode = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
				JsonNode subgroupNode = pathsAndGroups.get(i).get(QueryBuilderConstants.group);
				// An entry holding both a group and a path is treated only as a group.
				if (subgroupNode != null) {
					Group subgroup = processPathGroup(subgroupNode, filters);
					if (subgroup != null) {
						group.addMember(subgroup);
					}
				} else if (pathNode != null) {
					ResourceGroup resGroup = new ResourceGroup();
					group.addMember(resGroup);

					JsonNode conditions = pathNode.get(QueryBuilderConstants.conditions);
					// Path-level kind: an optional flag takes precedence over notExists, and with
					// neither flag the path is Required.
					QueryElementKind relationKind = QueryElementKind.Required;

					if (pathNode.get(QueryBuilderConstants.optional) != null) {
						relationKind = QueryElementKind.Optional;
					} else if (pathNode.get(QueryBuilderConstants.notExists) != null) {
						relationKind = QueryElementKind.NotExists;
					}

					for (int pathNodeNum = 0; pathNodeNum < conditions.size(); pathNodeNum++) {
						JsonNode condition = conditions.get(pathNodeNum).get(QueryBuilderConstants.condition);

						// The source resource is resolved for every condition, including
						// conditions without an id, which add nothing further.
						Resource sourceResource = getResourceInGroup(condition, QueryBuilderConstants.domain,
								QueryBuilderConstants.domainLabel, group, resGroup);

						if (condition.get(QueryBuilderConstants.id) != null) {
							// A path condition that links two resources
							if (relationKind != QueryElementKind.NotExists) {
								if (condition.get(QueryBuilderConstants.required) != null) {
									relationKind = QueryElementKind.Required;
								} else if (condition.get(QueryBuilderConstants.optional) != null) {
									relationKind = QueryElementKind.Optional;
								} else if (condition.get(QueryBuilderConstants.notExists) != null) {
									relationKind = QueryElementKind.NotExists;
								}
							}

							String targetDomainId = condition.get(QueryBuilderConstants.target).getTextValue();
							// An undefined target gets a placeholder resource with no meta type,
							// and it is not chained to the source through addNextResourceInPath.
							boolean targetUndefined = targetDomainId.equals(QueryBuilderConstants.undefined);
							IMetaType targetType = null;

							if (!targetUndefined) {
								targetType = getMetaType(targetDomainId, metamodelManager);
							}

							String idString = condition.get(QueryBuilderConstants.id).getTextValue();
							// A comma-separated id such as "a,b" yields two property ids. Both
							// feed one UnionStatement with inUnion set, so the alternatives are
							// joined, while a non-text id gives an empty array and no statements.
							String[] sourcePropertyIds = idString != null ? idString.split(",") : new String[] {};

							Resource targetResource = null;

							if (targetUndefined) {
								targetResource = new Resource("x", "unknown", null);
								resGroup.addResource(targetResource);
							} else {
								targetResource = getResourceInGroup(condition, QueryBuilderConstants.target,
										QueryBuilderConstants.targetLabel, group, resGroup);
								sourceResource.addNextResourceInPath(targetResource);
							}

							CompoundStatement relationStatements = new UnionStatement();

							for (String sourcePropertyId : sourcePropertyIds) {

								getRelationshipStatements(sourcePropertyId, relationKind, sourceResource,
										targetResource, targetType, relationStatements, sourcePropertyIds.length > 1);
							}
							// Required links are anchored on the source at the start. Optional
							// links are attached to the target, which is marked Optional.
							// Not-exists links wrap the union together with the target's type
							// triple, so the type check falls inside the same negation.
							if (relationKind == QueryElementKind.Required) {
								sourceResource.addGraphStatement(relationStatements, GraphInsertPosition.AtStart, null);
							} else if (relationKind == QueryElementKind.Optional) {
								targetResource.addGraphStatement(relationStatements, GraphInsertPosition.Compute, null);
								targetResource.setResourceKind(QueryElementKind.Optional);
							} else if (relationKind == QueryElementKind.NotExists) {
								targetResource.setResourceKind(QueryElementKind.NotExists);
								CompoundStatement compound = new CompoundStatement(QueryElementKind.NotExists);
								compound.add(relationStatements);
								compound.add(targetResource.getRdfTypeTriple());
								sourceResource.addGraphStatement(compound, GraphInsertPosition.Compute, null);
							}
						}
					}
				}
			}
		}
		return group;
	}

	// Builds the statements for one property id and adds them to relationStatements. The shape
	// depends on whether the property has a reversible counterpart for the target type and on
	// relationKind.
	private void getRelationshipStatements(String sourcePropertyId, QueryElementKind relationKind,
			Resource sourceResource, Resource targetResource, IMetaType targetType,
			CompoundStatement relationStatements, boolean inUnion) {
		IMetaProperty sourceProperty = sourceResource.getMetaType().getPropertyForShortId(sourcePropertyId, null);
		// One-element arrays act as out-parameters, so convertShortId can return a predicate
		// statement alongside the converted id; the slot stays null when nothing is produced.
		QueryStatement[] sourcePredicateStatement = new QueryStatement[1];
		sourcePropertyId = convertShortId(sourcePropertyId, sourceProperty, sourcePredicateStatement, relationKind,
				inUnion);
		String indirectPropertyId = getIndirectPropertyId(sourceResource.getMetaType(), sourceProperty);

		IMetaProperty reversibleProperty = (sourceProperty != null) ? sourceProperty.getReversibleProperty(targetType)
				: null;
		String reversiblePropertyId = null;
		QueryStatement[] reversiblePredicateStatement = new QueryStatement[1];
		if (reversibleProperty != null) {
			// A property that is its own reverse reuses the converted source id and adds no second
			// predicate statement.
			if (reversibleProperty.getURI().equals(sourceProperty.getURI())) {
				reversiblePropertyId = sourcePropertyId;
				reversiblePredicateStatement[0] = null;
			} else {
				reversiblePropertyId = reversibleProperty.getShortID();
				reversiblePropertyId = convertShortId(reversiblePropertyId, reversibleProperty,
						reversiblePredicateStatement, relationKind, inUnion);
			}
		}

		// This default matters when there is no reversible property: the Optional block at the end
		// then falls to the REV_INCOMING case and adds the source predicate statement.
		ReversibleLinkType linkType = ReversibleLinkType.REV_INCOMING;
		QueryStatement relationship = null;
		if (reversiblePropertyId == null) {
			// Three shapes: an indirect property reaches the target through a nested-object
			// variable; a container property goes source to container to target, with a variable
			// predicate in the second hop; any other property is one direct triple. For a property
			// variable v these variables are v_container and v_ignore.
			if (indirectPropertyId != null) {
				relationship = new CompoundStatement(relationKind);
				String nestedObjectVar = sourceResource.computePropertyVariable(indirectPropertyId);
				((CompoundStatement) relationship).add(new RdfTriple(sourceResource.getConceptUriVariable(),
						indirectPropertyId, nestedObjectVar));
				((CompoundStatement) relationship).add(
						new RdfTriple(nestedObjectVar, sourcePropertyId, targetResource.getConceptUriVariable()));
			} else if (((ILqeMetaProperty) sourceProperty).valuesResideInContainer()) {
				// predicate value can be an array, so need to add container &
				// ignore predicate
				relationship = new CompoundStatement(relationKind);
				String propertyVar = sourceResource.computePropertyVariable(sourceProperty.getShortID());
				String containerVar = propertyVar + "_container";
				String ignorePredicate = propertyVar + "_ignore";
				((CompoundStatement) relationship).add(
						new RdfTriple(sourceResource.getConceptUriVariable(), sourcePropertyId, containerVar));
				((CompoundStatement) relationship).add(
						new RdfTriple(containerVar, ignorePredicate, targetResource.getConceptUriVariable()));

			} else {
				relationship = new RdfTriple(sourceResource.getConceptUriVariable(), sourcePropertyId,
						targetResource.getConceptUriVariable(), relationKind);
			}
			// Required wraps the source predicate statement with the relationship. NotExists sets
			// the inner statement to Required because the negation is applied by the enclosing
			// compound that processPathGroup builds.
			if (relationKind == QueryElementKind.Required) {
				CompoundStatement compound = new CompoundStatement(relationKind);
				compound.add(sourcePredicateStatement[0]);
				compound.add(relationship);
				relationStatements.add(compound);
			} else if (relationKind == QueryElementKind.NotExists) {
				relationship.setStatementKind(QueryElementKind.Required);
				if (sourcePredicateStatement[0] == null) {
					relationStatements.add(relationship);
				} else {
					CompoundStatement compound = new CompoundStatement(QueryElementKind.Required);
					compound.add(sourcePredicateStatement[0]);
					compound.add(relationship);
					relationStatements.add(compound);
				}
			}
		} else {
			// BIDIRECTIONAL unions both directions. SRC_ types use the reversible id and REV_
			// types the source id, while INCOMING and OUTGOING swap which resource is the subject.
			linkType = getReversibleLinkType(sourcePropertyId, reversiblePropertyId);
			switch (linkType) {
			case BIDIRECTIONAL:
				UnionStatement union = new UnionStatement(QueryElementKind.Required);
				union.add(new RdfTriple(sourceResource.getConceptUriVariable(), sourcePropertyId,
						targetResource.getConceptUriVariable(), QueryElementKind.Required));
				union.add(new RdfTriple(targetResource.getConceptUriVariable(), reversiblePropertyId,
						sourceResource.getConceptUriVariable(), QueryElementKind.Required));
				relationship = union;
				if (relationKind == QueryElementKind.Required) {
					CompoundStatement compound = new CompoundStatement(relationKind);
					compound.add(sourcePredicateStatement[0]);
					compound.add(reversiblePredicateStatement[0]);
					compound.add(relationship);
					relationStatements.add(compound);
				}
				break;

			case SRC_INCOMING:
				relationship = new RdfTriple(targetResource.getConceptUriVariable(), reversiblePropertyId,
						sourceResource.getConceptUriVariable(), relationKind);
				if (relationKind == QueryElementKind.Required) {
					CompoundStatement compound = new CompoundStatement(relationKind);
					compound.add(reversiblePredicateStatement[0]);
					compound.add(relationship);
					relationStatements.add(compound);
				}
				break;

			case SRC_OUTGOING:
				relationship = new RdfTriple(sourceResource.getConceptUriVariable(), reversiblePropertyId,
						targetResource.getConceptUriVariable(), relationKind);
				if (relationKind == QueryElementKind.Required) {
					CompoundStatement compound = new CompoundStatement(relationKind);
					compound.add(reversiblePredicateStatement[0]);
					compound.add(relationship);
					relationStatements.add(compound);
				}
				break;

			case REV_INCOMING:
				relationship = new RdfTriple(sourceResource.getConceptUriVariable(), sourcePropertyId,
						targetResource.getConceptUriVariable(), relationKind);
				if (relationKind == QueryElementKind.Required) {
					CompoundStatement compound = new CompoundStatement(relationKind);
					compound.add(sourcePredicateStatement[0]);
					compound.add(relationship);
					relationStatements.add(compound);
				}
				break;

			case REV_OUTGOING:
				relationship = new RdfTriple(targetResource.getConceptUriVariable(), sourcePropertyId,
						sourceResource.getConceptUriVariable(), relationKind);
				if (relationKind == QueryElementKind.Required) {
					CompoundStatement compound = new CompoundStatement(relationKind);
					compound.add(sourcePredicateStatement[0]);
					compound.add(relationship);
					relationStatements.add(compound);
				}
				break;
			}
			// For not-exists, the same predicate statements used by the required case accompany
			// the relationship, with the inner kind Required so that only the outer compound
			// negates.
			if (relationKind == QueryElementKind.NotExists) {
				relationship.setStatementKind(QueryElementKind.Required);
				CompoundStatement compound = new CompoundStatement(QueryElementKind.Required);
				switch (linkType) {
				case BIDIRECTIONAL:
					compound.add(sourcePredicateStatement[0]);
					compound.add(reversiblePredicateStatement[0]);
					break;
				case SRC_INCOMING:
				case SRC_OUTGOING:
					compound.add(reversiblePredicateStatement[0]);
					break;
				case REV_INCOMING:
				case REV_OUTGOING:
					compound.add(sourcePredicateStatement[0]);
					break;
				}
				compound.add(relationship);
				relationStatements.add(compound);
			}
		}
		// Runs for both branches. The inner compound stays Required because optionality comes from
		// the caller, which attaches the statements to the target with Compute and marks the
		// target Optional.
		if (relationKind == QueryElementKind.Optional) {
			relationship.setStatementKind(QueryElementKind.Required);
			CompoundStatement compound = new CompoundStatement(QueryElementKind.Required);
			switch (linkType) {
			case BIDIRECTIONAL:
				compound.add(sourcePredicateStatement[0]);
				compound.add(reversiblePredicateStatement[0]);
				break;
			case SRC_INCOMING:
			case SRC_OUTGOING:
				compound.add(reversiblePredicateStatement[0]);
				break;
			case REV_INCOMING:
			case REV_OUTGOING:
				compound.add(sourcePredicateStatement[0]);
				break;
			}
			compound.add(relationship);
			relationStatements.add(compound);
		}
	}

	// Recursive. The first call, with a null parent, sets rootFilterGroup, and each group is
	// attached before its contents are read, so a group with no filters still appears in the tree,
	// empty.
	private void processFilterGroup(ObjectNode filterGroupNode, Group rootPathGroup, UserAccountBean user,
			FilterGroup parentFilterGroup) throws ModelHandleException {
		String operator = filterGroupNode.get(QueryBuilderConstants.operation).getTextValue();
		FilterGroup thisFilterGroup = new FilterGroup(operator.equals(QueryBuilderConstants.OR));
		if (parentFilterGroup == null) {
			rootFilterGroup = thisFilterGroup;
		} else {
			parentFilterGroup.addMember(thisFilterGroup);
		}

		JsonNode filtersAndGroups = filterGroupNode.get(QueryBuilderConstants.filtersAndGroups);
		if (filtersAndGroups != null) {

			int numberOfFiltersGroups = filtersAndGroups.size();

			if (numberOfFiltersGroups == 0) {
				return;
			}

			for (int i = 0; i < numberOfFiltersGroups; i++) {
				JsonNode filterNode = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
				if (filterNode != null) {

					StringBuilder fragment = new StringBuilder();
					List<String> varValues = new ArrayList<>();

					String conceptUri;
					String domainId = filterNode.get(QueryBuilderConstants.domain).getTextValue();
					String domainLabel = getFilterDomainLabel(filterNode);
					IMetaType metaType = getMetaType(domainId, metamodelManager);

					List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
					// A filter whose domain and label match no resource in the path tree is
					// rejected, with the label passed as the message argument.
					if (resources == null || resources.size() == 0) {
						throw new ModelHandleException("SaveQueryBuilder_IrrelvantFilter",
								new String[] { domainLabel });
					}

					// The first matching resource's variable is used for the bound test and passed
					// as the resource URI to the expression builder.
					String resourceConceptUri = resources.get(0).getConceptUriVariable();

					String propertyId = filterNode.get(QueryBuilderConstants.id).getTextValue();
					IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
					boolean resourceIsOptional = false;
					// notExists stays true only if every matching resource is NotExists, and any
					// Optional resource sets resourceIsOptional: kinds [NotExists, Optional] give
					// notExists false and resourceIsOptional true.
					boolean notExists = true;
					for (Resource resource : resources) {
						QueryElementKind kind = resource.getResourceKind();
						if (kind != QueryElementKind.NotExists) {
							notExists = false;
						}
						if (kind == QueryElementKind.Optional) {
							resourceIsOptional = true;
						}
					}
					// When every matching resource is not-exists, the filter reduces to a !bound
					// test and the filter's own value is ignored.
					if (notExists) {
						conceptUri = resourceConceptUri;
						fragment.append("!bound(").append(conceptUri).append(") ");
					} else {
						String range = metaProperty.getTypeURI();
						boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
								|| range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
						// The property triple is made optional when the filter tests for an
						// unassigned value or this group reports being in an OR group, so that a
						// required triple does not remove rows before the filter is applied.
						boolean isOptional = isFilterUnassigned(filterNode, isDate) || thisFilterGroup.inOrGroup();

						// An xsd:anyURI filter tests the resource URI itself, so no property
						// triple is added.
						if (propertyId.equals("xsd:anyURI")) {
							conceptUri = resourceConceptUri;
						} else {
							conceptUri = addGraphTripleForFilterOrColumn(resources, propertyId, filterNode, isOptional,
									null);
						}
						// For optional resources the expression becomes "!bound(v) || expr" inside
						// the brace constants, so rows where the optional resource is absent still
						// pass.
						if (resourceIsOptional) {
							fragment.append(QueryBuilderConstants.openBrace).append("!bound(").append(conceptUri)
									.append(") || ");
						}
						String filterExpression = calculateFilterNodeExpression(filterNode, metaProperty, conceptUri,
								resourceConceptUri, user, varValues);
						if (filterExpression == null || filterExpression.length() == 0) {
							// An empty expression drops the filter completely, and no
							// FilterExpression is recorded for it.
							continue; // this filter is irrelevant
						}
						fragment.append(filterExpression);
						if (resourceIsOptional) {
							fragment.append(QueryBuilderConstants.closedBrace);
						}
					}

					FilterGroup variableFilter = new FilterExpression(conceptUri, fragment.toString(), varValues);
					thisFilterGroup.addMember(variableFilter);

					// Besides the tree entry, the FILTER is appended to each resource right after
					// its existing property statement; resources without that statement get no
					// filter, and URI filters are appended with no anchor.
					if (filterKind == FilterKind.AFTER_PROPERTY) {

						QueryStatement propFilter = new QueryStatement(
								("FILTER(" + fragment.toString() + ")"));

						QueryStatement[] predicateStatement = new QueryStatement[1];
						// The converted id is used only to locate the existing property statement
						// in each resource.
						String queryPropertyId = convertShortId(propertyId, metaProperty, predicateStatement,
								QueryElementKind.Required, false);

						boolean isResourceUrlFilter = propertyId.equals("xsd:anyURI");
						for (Resource resource : resources) {
							if (isResourceUrlFilter) {
								resource.addGraphStatement(propFilter, GraphInsertPosition.Append, null);
							} else {
								String indirectPropertyId = getIndirectPropertyId(resource.getMetaType(),
										metaProperty);
								QueryStatement graphStatement = findExistingPropertyStatement(resource, queryPropertyId,
										indirectPropertyId);

								if (graphStatement != null) {
									resource.addGraphStatement(propFilter, GraphInsertPosition.Append, graphStatement);
								}
							}
						}
					}
				} else {
					// deal with group branches
					JsonNode groupNode = filtersAndGroups.get(i).get(QueryBuilderConstants.group);

					// Groups reported empty by isEmptyGroup are skipped, so they add no
					// FilterGroup; nested groups attach under thisFilterGroup.
					if (groupNode != null && !isEmptyGroup(groupNode)) {
						processFilterGroup((ObjectNode) groupNode, rootPathGroup, user, thisFilterGroup);
					}
				}
			}
		}
	}

}
