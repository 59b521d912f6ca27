/*
 * Translates a JSON query-builder model into the text of a SPARQL SELECT query. fromJsonToSparql
 * parses the JSON with Jackson and turns the path group into a tree of LogicalGroup and
 * ResourceGroup objects. Each Resource in that tree keeps an ordered list of QueryStatement
 * objects. The filter group becomes a FilterGroup tree, and filters and result columns add
 * property triples to the matching resources. The query is then written in this order: PREFIX
 * lines from the shared prefixes set, SELECT variables, an optional VALUES table, each resource's
 * graph statements, an optional FILTER, then GROUP BY and ORDER BY. Instance fields such as
 * prefixes, resourceLabels, projectFilterUris, filterKind and rootFilterGroup build up during one
 * conversion and are not reset between calls; getRuntimeQuery creates a new parser for each query.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.filters.LimitScopeFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.MessageFormat;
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

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Parser for SPARQL endpoints. The inner classes model the query graph and the filter tree, and
 * the outer methods fill them from JSON and render them as text.
 */
public class QueryBuilderParser_SPARQL extends QueryBuilderParser {
    /**
     * Marker appended to a resource URI when the resource is a configuration version.
     */
    public static final String ConfigUriMarker = "?oslc_config.context=";
    
    /**
     * Characters replaced by '_' when a prefixed id becomes part of a SPARQL variable name. For
     * example "oslc_cm:ChangeRequest" becomes "oslc_cm_ChangeRequest", and "dcterms:title" becomes
     * "dcterms_title".
     */
    private static String REGEX_INVALID_VAR_CHARS = "[#:.-]";
    private static final String SECTION_START = "{";
    private static final String SECTION_END = "}";
    /**
     * OPTIONAL and NOT_EXISTS are opening texts only. Every use appends SECTION_END afterwards to
     * close the block.
     */
    private static final String OPTIONAL = "OPTIONAL {";
    private static final String NOT_EXISTS = "FILTER NOT EXISTS {";

    private static final String RDF_TYPE = "rdf:type";
    private static final String OSLC_SHAPE = "oslc:instanceShape";

    private static final String PROCESS_PROJECT_AREA = "process:projectArea";

    /**
     * Suffixes added to a property variable name. They hold the raw enumeration value, a
     * placeholder object for the no-value NOT EXISTS triple, the label, and the tree qualifier.
     * For a variable "?r_state" this gives "?r_state_enumValue", "?r_state_enumValue_none",
     * "?r_state_enumName" and "?r_state_enumQualifier".
     */
    private static final String ENUM_VALUE = "_enumValue";
    private static final String ENUM_VALUE_NONE = "_none";
    private static final String ENUM_NAME = "_enumName";
    private static final String ENUM_QUALIFIER = "_enumQualifier";
    /**
     * MessageFormat patterns whose arguments are SPARQL variable names. None of them contains a
     * single quote, so MessageFormat copies the text around the placeholders unchanged.
     */
    private static final String BIND_NO_VALUE = "BIND( \"\" as {0})";
    private static final String BIND_URI_NAME = "BIND( COALESCE({0}, {1}) as {2})";
    private static final String BIND_TREE_NAME = "BIND( concat(str({0}), \"/\", IF(bound({1}), str({1}), \"\")) as {2})";
    
    /**
     * IndentLevel indents the contents of nested blocks. IndentVariables indents the names listed
     * under SELECT DISTINCT.
     */
    private static final int IndentLevel = 2;
    private static final int IndentVariables = 4;

    /**
     * Suffixes added to a resource variable. For resource "?oslc_cm_ChangeRequest1" they give the
     * concept URI "?oslc_cm_ChangeRequest1_uri", the version "?oslc_cm_ChangeRequest1_ver" and the
     * project area "?oslc_cm_ChangeRequest1_paUri".
     */
    private static final String CONCEPT_URI = "_uri";
    private static final String VERSION_URI = "_ver";
    private static final String PROJECT_AREA_URI = "_paUri";
    
    /**
     * Namespace prefixes recorded by the RdfTriple and Resource constructors. Each one becomes a
     * PREFIX line. Because this is a HashSet, the order of the PREFIX lines is unspecified.
     */
    private Set<String> prefixes = new HashSet<String>();
    /**
     * Maps a domain id to the distinct labels seen for it. A label's position plus one becomes the
     * numeric suffix of the resource variable (see computeResourceVariable).
     */
    private Map<String, List<String>> resourceLabels = new HashMap<String, List<String>>();
   
    /**
     * Tells addGraphStatement where to insert. AtStart goes at the front. Compute goes after the
     * required statements for a required statement, or before the keep block otherwise. Append
     * goes right after a given existing statement, or else before the keep block.
     */
    private enum GraphInsertPosition {
        AtStart,
        Compute,
        Append
    }
    
    /**
     * Controls how a statement or resource is rendered. Required is written inline, Optional
     * inside "OPTIONAL { }", and NotExists inside "FILTER NOT EXISTS { }".
     */
    private enum QueryElementKind {
        Required,
        Optional,
        NotExists
    }
    
    /**
     * computeFilterKind combines the kinds of subgroups by taking the lower ordinal. That makes
     * ONE_FILTER the weakest and USE_VALUES the strongest, so reordering these constants changes
     * which strategy is chosen.
     */
    private enum FilterKind {
        ONE_FILTER,     // one FILTER with all conditions
        AFTER_PROPERTY, // one FILTER after each property statement
        USE_VALUES;     // use VALUES clause with all conditions
    }
    
    /**
     * Set by computeFilterKind before processFilterGroup runs and before result columns are
     * processed. It stays null when the JSON has no filter group object, and then no VALUES clause
     * or root FILTER is written.
     */
    private FilterKind filterKind = null;
    /**
     * False only when the endpoint description contains "optimize=false" (see the constructor). In
     * that case computeFilterKind always returns ONE_FILTER.
     */
    private boolean optimizeFilters = true;
    private static final String OPTIMIZE_DISABLE = "optimize=false";

    /**
     * Project URIs that limit every resource. They must be filled by processProjectsFilter before
     * processPathGroup, because each Resource constructor reads this list to build its project
     * filter.
     */
    private List<String> projectFilterUris = new ArrayList<String>();
    
    /**
     * Set by the top-level processFilterGroup call. Read only when writing the VALUES clause or
     * the single root FILTER.
     */
    private FilterGroup rootFilterGroup = null; // root filter group, used for the VALUES clause or the FILTER statement
    
    /**
     * UNDEF is the SPARQL VALUES wildcard, used for a variable that a table row does not
     * constrain. The two formats turn a quoted value into a typed literal; for example "\"x\""
     * becomes "\"x\"^^xsd:string".
     */
    private static final String AnyValue = "UNDEF";
    private static final String ValuesTableStringFormat = "{0}^^xsd:string";
    private static final String ValuesTableBooleanFormat = "{0}^^xsd:boolean";
    
    /**
     * The only application ids that getApplicationForCompactRendering may return. Any other id
     * gives null.
     */
    private static Set<String> compactRenderingAppIds = new HashSet<String>();
    static {
        compactRenderingAppIds.add("cm");
        compactRenderingAppIds.add("qm");
        compactRenderingAppIds.add("rm");
    }

    /**
     * Filter optimization is on unless the data source description contains "optimize=false",
     * compared case-insensitively. A description such as "Test OPTIMIZE=FALSE" turns it off. A
     * null description leaves it on.
     */
    public QueryBuilderParser_SPARQL(EndpointBean dataSource, Locale locale) {
        super(dataSource, locale);

        String description = dataSource.getDescription();
        optimizeFilters = (description == null || (description.toLowerCase(Locale.ENGLISH).indexOf(OPTIMIZE_DISABLE) < 0));
    }

    /**
     * Looks up the metamodel type only for ids with a colon after the first character.
     * "oslc_cm:ChangeRequest" is resolved through the manager, while "x" or ":foo" return null
     * without a lookup.
     */
    @Override
    protected IMetaType getMetaType( String domainId, IMetaModelManager metaModelManager )
            throws ModelHandleException {
        IMetaType metaType = null;
        int colon = domainId.indexOf( ":" );
        if( colon > 0 ) // only if domainId is prefixed, call metamodel manager
            metaType = metaModelManager.getTypeForShortId(getDataSource(), domainId );
        return metaType;
    }

    /**
     * Returns null when the domain type cannot be resolved, for example for an unprefixed domain
     * id.
     */
    @Override
    protected IMetaProperty getMetaProperty( String domainId, String propertyId )
            throws ModelHandleException {
        IMetaProperty metaProperty = null;

        // Get property metadata.
        IMetaType metaType = getMetaType(domainId, metamodelManager);
        if (metaType != null) {
            metaProperty = metaType.getPropertyForShortId(propertyId, null);
        }
        return metaProperty;
    }

    /**
     * Escaping of user-entered values is delegated to SanitizeUtil's SPARQL rules for the given
     * value kind.
     */
    @Override
    protected String sanitizeValue(String value, SanitizeUtil.SanitizeValueType valueType) {
        return SanitizeUtil.sanitizeSparqlValue(value, valueType);
    }

    /**
     * Converts one query-builder JSON model into SPARQL. The steps run in a fixed order. Projects
     * are read first because Resource constructors read projectFilterUris. The path tree is built
     * before filters and columns so they can find their resources. The filter kind is chosen
     * before filters are processed, because AFTER_PROPERTY placement and VALUES unions depend on
     * it. Filters run before columns, so a column reuses a triple that a filter already added.
     * variables receives one VariableBean per column, and updatedJsonString is a one-element out
     * parameter filled only in building mode.
     */
    public String fromJsonToSparql( String jsonStr, IMetaModelManager metamodelManager, String userUrl, 
            List<VariableBean> variables, String[] updatedJsonString, ReportFilterItems dynamicFilters ) throws ModelHandleException {

        checkMetaModel(metamodelManager);
        // The JSON text is rewritten with the dynamic filters before it is parsed, so everything
        // below works on the preprocessed model.
        jsonStr = preprocessJson(jsonStr, dynamicFilters);
        
        // read json value
        JsonFactory factory = new JsonFactory();
        JsonParser parser = null;
        ObjectMapper mapper = null;
        JsonNode rootNode = null;
        
        // Jackson parse or read errors are rethrown as ModelHandleException carrying only the
        // original message.
        try {
            parser = factory.createJsonParser(new StringReader(jsonStr));
            mapper = new ObjectMapper(factory);
            rootNode = mapper.readTree(parser);
        } catch (JsonParseException e) {
            throw new ModelHandleException(e.getMessage());
        } catch (IOException e) {
            throw new ModelHandleException(e.getMessage());
        }

        // Assumes the root is an object with an object member "QueryBuilder". Other input fails
        // here with a ClassCastException or NullPointerException rather than a
        // ModelHandleException.
        ObjectNode root = (ObjectNode) rootNode;
        ObjectNode topNode = (ObjectNode) root.get("QueryBuilder");

        // The projects entry is optional. When it is absent or not an array, projectFilterUris
        // stays empty and each resource gets the archived-project filter instead of a project
        // equality filter.
        JsonNode projectsNode = topNode.get(QueryBuilderConstants.projects);
        if (projectsNode != null && projectsNode.isArray()) {
            processProjectsFilter(projectsNode, dynamicFilters);
        }
        
        int indent = 0;
        ColumnSelection columns = new ColumnSelection();
        columns.variables = variables;
        
        // Process Path logical group, creating query graph nodes for each resource
        Group rootPathGroup = processPathGroup(topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group), dynamicFilters);
        // processPathGroup returns null only when the top path group has no paths or groups, and
        // that is reported with the "SaveQueryBuilder_Empty" key.
        if (rootPathGroup == null) {
            throw new ModelHandleException("SaveQueryBuilder_Empty");
        }

        // Process Filter logical group and its member conditions
        JsonNode node = topNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);
        if (node != null && node.isObject()) {
            filterKind = computeFilterKind((ObjectNode)node, rootPathGroup);
            processFilterGroup((ObjectNode)node, rootPathGroup, userUrl, null);
        }
        
        // Process ResultColumns
        JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);
        // A missing, non-array or empty result column list is replaced by default columns built
        // from the JSON and the metamodel.
        if (columnsNode == null || !columnsNode.isArray() || ((ArrayNode)columnsNode).size() == 0) {
            columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
        }
        processResultColumns(columnsNode, rootPathGroup, columns);

        // Output PREFIX and SELECT statements
        StringBuilder query = new StringBuilder();

        // Output PREFIX AND URLs
        for (String prefix:prefixes) {
            // Each recorded prefix becomes a line such as "PREFIX dcterms: <url>", with the URL
            // resolved by the metamodel manager for this endpoint.
            query.append("PREFIX ").append(prefix).append(":").append(" ").append("<");
            query.append(metamodelManager.getURLForPrefix(getEndpointUrlFromDataSource(), prefix)).append(">\n");
        }

        appendNewline(query, indent);
        query.append("SELECT DISTINCT ");

        // Column names go one per line, indented by IndentVariables. The indent is then restored
        // before WHERE, so the later blocks start at IndentLevel.
        indent += IndentVariables;
        for (String columnName:columns.names) {
            appendNewline(query, indent);
            query.append(columnName);
        }

        indent -= IndentVariables;
        appendNewline(query, indent);
        query.append("WHERE {");
        indent += IndentLevel;
        
        // Add VALUES clause with the table of filter values
        if (filterKind == FilterKind.USE_VALUES && rootFilterGroup != null) {
            // The VALUES table is written before the graph patterns. It is used only when
            // computeFilterKind chose USE_VALUES and a filter group exists.
            appendValuesClause(query, indent);
        }
        
        // Output graph statements that selects values in every column and joins GraphNodes
        rootPathGroup.appendStatements(query, indent);
        
        // Output FILTER for one conditional expression
        if (filterKind == FilterKind.ONE_FILTER && rootFilterGroup != null) {
            // With ONE_FILTER, the whole filter tree becomes one FILTER placed after all graph
            // patterns inside WHERE.
            rootFilterGroup.appendStatements(query, indent);
        }

        indent -= IndentLevel;
        appendNewline(query, indent);
        query.append("}");

        // append GROUP BY and ORDER BY statements
        if (columns != null) {
            // columns is always non-null here. Its groupBy and orderBy are empty unless
            // processResultColumns found aggregates or sort columns.
            query.append(columns.groupBy);
            query.append(columns.orderBy);
        }
        
        // In BUILDING mode, use updatedJsonString and write out modified JSON
        if (updatedJsonString != null && dynamicFilters.isBuilding()) {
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
        return query.toString();
    }

    /**
     * Collects the project URIs from the JSON. In building mode they are also added to the global
     * dynamic project filter. At runtime, a non-empty "ProjectIds" runtime value replaces the JSON
     * URIs entirely; for example, JSON [A, B] with runtime [C] leaves only C.
     */
    private void processProjectsFilter(JsonNode projectsNode, ReportFilterItems dynamicFilters) {
        // if filter is dynamic, add this filter to the list
        LimitScopeFilterItem dynamicProjectFilter = 
                dynamicFilters.isBuilding() ? dynamicFilters.getGlobalDynamicProjectFilter() : null;

        // Add project URIs and values to dynamic filter item
        int numOfProjects = projectsNode.size();
        for (int i = 0; i < numOfProjects; i++) {
            String projectUri = projectsNode.get(i).getTextValue();
            projectFilterUris.add(projectUri);
            if (dynamicProjectFilter != null) {
                dynamicProjectFilter.addValue(projectUri);
            }
        }

        // In RUNTIME mode, replace projectFilterUris with ProjectIds parameter
        if (!dynamicFilters.isBuilding()) {
            List<String> projectUris = dynamicFilters.getRuntimeValues("ProjectIds");
            if (projectUris != null && projectUris.size() > 0) {
                projectFilterUris.clear();
                projectFilterUris.addAll(projectUris);
            }
        }
    }

    /**
     * Builds the query graph for a path group recursively. Each path gets its own ResourceGroup,
     * and each condition links a source resource to a target resource through a triple. Returns
     * null for a group with no paths or subgroups; a nested null group is simply not added to its
     * parent.
     */
    private Group processPathGroup(JsonNode groupNode, ReportFilterItems filters) throws ModelHandleException {
        // PathGroup should not be empty
        LogicalGroup group = null;
        JsonNode pathsAndGroups = groupNode.get(QueryBuilderConstants.pathsAndGroups);
        if (pathsAndGroups != null && pathsAndGroups.size() > 0) {
            String operation = groupNode.get(QueryBuilderConstants.operation).getTextValue();
            // The group is an OR group only when its operation equals the OR constant. Any other
            // value makes its members an AND, written one after another.
            group = new LogicalGroup(operation.equals(QueryBuilderConstants.OR));
            int numberOfPathsGroups = pathsAndGroups.size();

            for( int i = 0; i < numberOfPathsGroups; i++ ) {
                JsonNode pathNode = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
                JsonNode subgroupNode = pathsAndGroups.get(i).get(QueryBuilderConstants.group);
                
                if (subgroupNode != null) {
                    Group subgroup = processPathGroup(subgroupNode, filters);
                    if (subgroup != null) {
                        group.addMember(subgroup);
                    }
                } else if (pathNode != null) {
                    ResourceGroup resGroup = new ResourceGroup();
                    // The ResourceGroup is added to the logical group before its conditions are
                    // processed. This lets getResourceInGroup, when searching the whole group,
                    // find resources created earlier in this same path.
                    group.addMember(resGroup);

                    JsonNode conditions = pathNode.get(QueryBuilderConstants.conditions);
                    // The path-level flags set the starting kind. A NotExists path keeps that kind
                    // for every condition that follows.
                    QueryElementKind relationKind = QueryElementKind.Required;

                    if (pathNode.get(QueryBuilderConstants.optional) != null) {
                        relationKind = QueryElementKind.Optional;
                    } else if (pathNode.get(QueryBuilderConstants.notExists) != null) {
                        relationKind = QueryElementKind.NotExists;
                    }
                    
                    // process conditions along path
                    for (int pathNodeNum = 0; pathNodeNum < conditions.size(); pathNodeNum++) {
                        JsonNode condition = conditions.get(pathNodeNum).get(QueryBuilderConstants.condition);

                        // get the Resource object that corresponds to the source domain of the path condition:
                        // - if it already exists in resGroup, then retrieve it from there
                        // - if it does not exist but another group, retrieve it from that group
                        // - if it does not exist, then create a new one and place it in resGroup
                        Resource sourceResource = getResourceInGroup(condition, QueryBuilderConstants.domain, QueryBuilderConstants.domainLabel, 
                                group, resGroup, filters);

                        // A condition without an id only introduces its domain resource and adds
                        // no relationship.
                        if (condition.get(QueryBuilderConstants.id) != null) {
                            // Compute statement kind from this condition, or retrieve from previous condition in path
                            if (relationKind != QueryElementKind.NotExists) {
                                if (condition.get(QueryBuilderConstants.required) != null) {
                                    relationKind = QueryElementKind.Required;
                                } else if (condition.get(QueryBuilderConstants.optional) != null) {
                                    relationKind = QueryElementKind.Optional;
                                } else if (condition.get(QueryBuilderConstants.notExists) != null) {
                                    relationKind = QueryElementKind.NotExists;
                                }
                            }
                            
                            // retrieve properties of this condition and its domain types
                            String propertyId = condition.get(QueryBuilderConstants.id).getTextValue();
                            // The property is resolved against the source resource's metamodel
                            // type, and the short id is rewritten to the predicate used in the
                            // query.
                            IMetaProperty metaProperty = sourceResource.getMetaType().getPropertyForShortId(propertyId, null);
                            propertyId = convertShortId(propertyId, metaProperty);
                            boolean inverseRelationship = (metaProperty != null && metaProperty.isInverseProperty());
                            
                            Resource targetResource = null;
                            String targetDomainId = condition.get(QueryBuilderConstants.target).getTextValue();
                            boolean targetUndefined = targetDomainId.equals(QueryBuilderConstants.undefined);
                            
                            // In this mode the target is an anonymous resource with domain "x" and
                            // label "unknown". It is only added to this path's group and is not
                            // linked as the next resource in the path.
                            if (targetUndefined) {
                                // if in "Resolve values" mode (targetDomain == undefined),
                                // create target node of anonymous type
                                targetResource = new Resource("x", "unknown", null, filters);
                                resGroup.addResource(targetResource);
                            } else {
                                // if target resource already exists, retrieve it from group;
                                // otherwise, create a new target Resource in the resource group
                                targetResource = getResourceInGroup(condition, QueryBuilderConstants.target, QueryBuilderConstants.targetLabel, 
                                        group, resGroup, filters);
                                
                                // link target Resource as the next resource in the path
                                sourceResource.addNextResourceInPath(targetResource);
                            }

                            // Marking the target NotExists stops it from being written as a graph
                            // block. Its relationship triple is instead written inside a FILTER
                            // NOT EXISTS on the source.
                            if (relationKind == QueryElementKind.NotExists) {
                                targetResource.setResourceKind(QueryElementKind.NotExists);
                            }
                            
                            RdfTriple relationship = null;
                            // handle inverse properties by swapping targetVar with targetRes
                            if (!inverseRelationship) {
                                // non-inverse relationship, insert required statements at start of source statements,
                                // NOT_EXISTS statements at computed position
                                relationship = new RdfTriple(sourceResource.getConceptUriVariable(), propertyId, 
                                        targetResource.getConceptUriVariable(), relationKind);
                                if (relationKind == QueryElementKind.Required) {
                                    sourceResource.addGraphStatement(relationship, GraphInsertPosition.AtStart, null);
                                } else if (relationKind == QueryElementKind.NotExists) {
                                    sourceResource.addGraphStatement(relationship, GraphInsertPosition.Compute, null);
                                }
                            } else {
                                // inverse relationship, must emulate it with non-inverse properties
                                // 1. remove "_inv" suffix from property id
                                // 2. flip subject and object, and insert required statements at start of target statements,
                                //    NOT_EXISTS statements at computed position of source statements
                                String predicate = (propertyId.endsWith("_inv") ? propertyId.substring(0, propertyId.length()-"_inv".length()) : propertyId);

                                relationship = new RdfTriple(targetResource.getConceptUriVariable(), predicate,
                                        sourceResource.getConceptUriVariable(), relationKind);
                                if (relationKind == QueryElementKind.Required) {
                                    targetResource.addGraphStatement(relationship, GraphInsertPosition.AtStart, null);
                                } else if (relationKind == QueryElementKind.NotExists) {
                                    sourceResource.addGraphStatement(relationship, GraphInsertPosition.Compute, null);
                                }
                            }

                            // For an optional hop, the join triple is made required and added to
                            // the target, and the target resource is made Optional. The target
                            // then writes "OPTIONAL { join triple, target triples }" inside the
                            // source's block, so the link and the target's own patterns match
                            // together or not at all.
                            if (relationKind == QueryElementKind.Optional) {
                                // re-define source as Required, and push corresponding restriction
                                // to target of optional statements
                                relationship.setStatementKind(QueryElementKind.Required);
                                targetResource.addGraphStatement(relationship, GraphInsertPosition.Compute, null);
                                targetResource.setResourceKind(QueryElementKind.Optional);
                            }
                        }
                    }
                }
            }
        }
        return group;
    }

    /**
     * Turns one JSON filter group into a FilterGroup and recurses into nested groups. The first
     * call sets rootFilterGroup. Each filter condition becomes a FilterExpression holding the
     * compared variable, the SPARQL boolean expression text, and its VALUES entries. Property
     * triples needed by a filter are added to the matching resources.
     */
    private void processFilterGroup(ObjectNode filterGroupNode, Group rootPathGroup, String userUrl,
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
                // A group with an empty filtersAndGroups list stays an empty member.
                // FilterGroup.appendStatements writes nothing for a group without members.
                return;
            }

            for( int i = 0; i < numberOfFiltersGroups; i++ ) {
                JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
                if (node != null) {
                    String propertyValueVar = null;
                    StringBuilder expression = new StringBuilder();
                    List<String> varValues = new ArrayList<String>();

                    String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
                    String domainLabel = getFilterDomainLabel(node);
                    IMetaType metaType = getMetaType(domainId, metamodelManager);
                    
                    // retrieve all Resource objects that match the domain of the filter condition
                    List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
                    if (resources == null || resources.size() == 0) {
                        throw new ModelHandleException("SaveQueryBuilder_IrrelvantFilter", new String[]{domainLabel});
                    }

                    // The first matching resource's concept URI variable is used for NOT EXISTS
                    // and URI filters. Resources with the same id and label share variable names
                    // (see computeResourceVariable), so this name is the same in every branch.
                    String resourceConceptUri = resources.get(0).getConceptUriVariable();

                    String propertyId = node.get(QueryBuilderConstants.id).getTextValue();                    
                    IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
                    String multiValueSeparator = metaProperty.getMultiValueStringSeparator();

                    // notExists stays true only if every matching resource is NotExists.
                    // resourceIsOptional becomes true if any of them is Optional.
                    boolean notExists = true;
                    boolean resourceIsOptional = false;
                    for (Resource resource:resources) {
                        QueryElementKind kind = resource.getResourceKind();
                        if (kind != QueryElementKind.NotExists) {
                            notExists = false;
                        }
                        if (kind == QueryElementKind.Optional) {
                            resourceIsOptional = true;
                        }
                    }

                    // if all matching resources are NOT_EXISTS, filter on an unbound concept URI
                    if (notExists) {
                        // When the domain exists only inside NOT EXISTS patterns, the condition
                        // becomes "!bound(?r_uri)" on its concept URI, and no property triple or
                        // VALUES entry is produced.
                        propertyValueVar = resourceConceptUri;
                        expression.append("!bound(").append(propertyValueVar).append(") ");
                    } else {
                        String range = metaProperty.getTypeURI();
                        boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
                        
                        // The property triple is made optional for an "unassigned" filter, and for
                        // filters in an OR group or under any OR ancestor. A required triple would
                        // drop rows that lack the property, even when another OR branch would have
                        // matched them.
                        boolean isOptional = isFilterUnassigned(node, isDate) ||
                                operator.equals(QueryBuilderConstants.OR) || 
                                (parentFilterGroup != null && parentFilterGroup.inOrGroup());
                        
                        if (propertyId.equals("xsd:anyURI")) {
                            // special handling of URI Filter/Column
                            propertyValueVar = resourceConceptUri;
                        } else {
                            // For a filter, the returned variable holds the raw property value.
                            // For enumeration and user properties this is the "_enumValue"
                            // variable, not the display name.
                            propertyValueVar = addGraphTripleForFilterOrColumn(resources, propertyId, true, isOptional);
                        }
                        
                        if (resourceIsOptional) {
                            // When the resource is optional, the condition becomes "(!bound(v) ||
                            // condition)", so rows where the optional resource is absent still
                            // pass. Each continue below drops the whole condition, including this
                            // opening text.
                            expression.append(QueryBuilderConstants.openBrace).append("!bound(").append(propertyValueVar).append(") || ");
                        }
                        
                        if (( metaProperty.isEnumerationProperty() || metaProperty.isOfUserType() )) {
                            List<EnumerationValue> possibleValues = null;
                            // Only resource-shape properties provide possible values.
                            // parseFilterEnumeration uses them to map selected ids to the values
                            // stored in the data.
                            if (metaProperty.isResourceShape()) {
                                possibleValues = metaProperty.getListOfPossibleValues(null, null, false, false, null);
                            }
                            JsonNode values = node.get(QueryBuilderConstants.filterValue);
                            if (values == null || values.size() == 0) {
                                // no values selected, so skip this condition
                                continue;
                            }
                            parseFilterEnumeration(node, values, possibleValues, propertyValueVar, operator, userUrl, expression, varValues);
                        } else {
                            JsonNode value = node.get(QueryBuilderConstants.filterValue);
                            String valueStr = null;
                            
                            // A non-date filter without a first value is dropped. A date filter
                            // may have no value when it uses a relative operator such as today.
                            if (!isDate && (value == null || value.get(0) == null)) {
                                // missing value, so skip this condition
                                continue;
                            } 
                            // The first array element is escaped as a literal. A non-array value
                            // is used as its own text.
                            if (value != null) {
                                if (value.get(0) != null) {
                                    valueStr = escapeLiteral(value.get(0).getTextValue());
                                } else {
                                    valueStr = value.getTextValue();
                                }
                            }
        
                            if (range.equals("http://www.w3.org/2001/XMLSchema#string")) {
                                // String filter
                                parseFilterString(node, propertyValueVar, valueStr, expression, varValues, multiValueSeparator);
                            } else if (range.equals("http://www.w3.org/2001/XMLSchema#anyURI")) {
                                // URI filter
                                parseFilterString(node, resourceConceptUri, valueStr, expression, varValues, multiValueSeparator);
                            } else if (isDate) {
                                // Date filter    
                                JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
                                String relativeDateOp = null;
                                if (relativeDateOpNode != null) {
                                    relativeDateOp = relativeDateOpNode.getTextValue();
                                }
                                
                                // date filter without both  relativeDateOp and fixed values => no value filter
                                if (relativeDateOp == null && valueStr == null) {
                                    continue;
                                }
                                
                                String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
                                parseFilterDate(node, propertyValueVar, valueStr, range, xsdSchema, relativeDateOp, expression, varValues);
                            } else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
                                // BOOLEAN filter
                                parseFilterBoolean(propertyValueVar, valueStr, expression, varValues);
                            } else if (range.equals("http://www.w3.org/2001/XMLSchema#double")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#float")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#decimal")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#int")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#integer")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#long")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#nonNegativeInteger")) {
                                // Number filter
                                String xsdSchema = "http://www.w3.org/2001/XMLSchema#";
                                parseFilterNumber(propertyValueVar, valueStr, range, node, xsdSchema, expression, varValues);
                            }
                        }
                        
                        if (resourceIsOptional) {
                            expression.append(QueryBuilderConstants.closedBrace);
                        }
                    }

                    // The expression is recorded even when empty. The same text is also used for
                    // AFTER_PROPERTY placement below.
                    FilterGroup variableFilter = new FilterExpression(propertyValueVar, expression.toString(), varValues);
                    thisFilterGroup.addMember(variableFilter);
                    
                    // With AFTER_PROPERTY, "FILTER(expr)" is inserted right after the statement
                    // holding the property triple in each matching resource. The property id goes
                    // through the same conversion used when the triple was added, so the search
                    // matches its predicate. Resources with no such triple, as in the URI and NOT
                    // EXISTS cases, get no inserted filter.
                    if (filterKind == FilterKind.AFTER_PROPERTY) {
                        QueryStatement propFilter = new QueryStatement(new StringBuilder("FILTER(").append(expression.toString()).append(")").toString());
                        String queryPropertyId = convertShortId(propertyId, metaProperty);

                        // add the filter after the property statement in each resource graph that has one
                        for (Resource resource:resources) {
                            QueryStatement graphStatement = findExistingPropertyStatement(resource, queryPropertyId);
                            if (graphStatement != null) {
                                resource.addGraphStatement(propFilter, GraphInsertPosition.Append, graphStatement);
                            }
                        }
                    }
                } else {
                    node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
                    // Nested groups are processed recursively with this group as their parent,
                    // which lets inOrGroup see OR operators above them. Empty nested groups are
                    // skipped.
                    if (node != null && !isEmptyGroup(node)) {
                        processFilterGroup((ObjectNode) node, rootPathGroup, userUrl, thisFilterGroup);
                    }
                }
            }
        }
    }

    /**
     * Builds the SELECT names, the VariableBeans, GROUP BY and ORDER BY from the result columns,
     * adding property triples as needed. A first pass collects and sorts the sort-order numbers.
     * The second pass places each sorted column in the slot for its rank. For example, orders "2"
     * and "1" sort to [1, 2], so the column with order 2 goes in sortList[1]. Two columns with
     * equal order take consecutive slots.
     */
    private void processResultColumns(JsonNode columnsNode, Group rootPathGroup, ColumnSelection columns)
            throws ModelHandleException {

        List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
        for (int i = 0; i < columnsNode.size(); i++) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
            if (columnNode != null) {
                // A sorted column with no sortOrder counts as 0. One whose sortOrder is not an
                // integer is left out. The second pass uses the same rule, so the number of filled
                // slots equals sortList.length.
                if (columnNode.get(QueryBuilderConstants.sortType) != null) {
                    int order = 0;
                    boolean okNumber = false;
                    if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
                        try {
                            order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
                            okNumber = true;
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        okNumber = true;
                    }
                    if (okNumber)
                        sortOrder_Numbers.add(order);
                }
            }
        }
        
        if (sortOrder_Numbers.size() > 1) {
            Collections.sort(sortOrder_Numbers, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return (o1 > o2 ? 1 : (o1 == o2 ? 0 : -1));
                }
            });
        }
        
        // sortList stays null when no column is sorted, and then no ORDER BY is written.
        String[] sortList = null;
        if (sortOrder_Numbers.size() > 0) {
            sortList = new String[sortOrder_Numbers.size()];
        }
        List<String> nonModifiedColumns = new ArrayList<String>(columnsNode.size());
        boolean modifiedColumnExists = false;
        for (int i = 0; i < columnsNode.size(); i++) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
            if (columnNode != null) {
                String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
                // A custom column only adds a VariableBean with its stored name, type and label.
                // It adds no SELECT name and no graph triple.
                if (propertyId.equals(QueryBuilderConstants.CustomColumnId)) {
                    String variableName = columnNode.get(QueryBuilderConstants.variableName).getTextValue();
                    String columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
                    String variableType = columnNode.get(QueryBuilderConstants.variableType).getTextValue();
                    columns.variables.add(new VariableBean(variableName, variableType, columnLabel, i));
                } else {
                    String domainId = columnNode.get(QueryBuilderConstants.domain).getTextValue();
                    String domainLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
                    IMetaType metaType = getMetaType(domainId, metamodelManager);
                    // remove the bracketed postfix of the column domainLabel
                    int ind = domainLabel.lastIndexOf("[");
                    if (ind > 0) {
                        domainLabel = domainLabel.substring(0, ind - 1);
                    }

                    String columnLabel = null;
                    if (columnNode.get(QueryBuilderConstants.customLabel) != null) {
                        columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
                    }
                    List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
                    // A column whose domain is not on any path is rejected, with the column and
                    // domain labels in the message.
                    if (resources == null || resources.size() == 0) {
                        throw new ModelHandleException("SaveQueryBuilder_IrrelvantResultColumn", new String[]{columnLabel, domainLabel});
                    }

                    String propertyVariable = null;
                    if (propertyId.equals("xsd:anyURI")) {
                        // URI column
                        propertyVariable = resources.get(0).getVariableName();
                    } else {
                        // Column triples are optional except for dcterms:title (see
                        // addGraphTripleForFilterOrColumn). For enumeration and user properties,
                        // the returned variable is the display name.
                        propertyVariable = addGraphTripleForFilterOrColumn(resources, propertyId, false, false);
                    }
                    IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
                    if (columnLabel == null) {
                        // Without a custom label, the property's display name is used. A null
                        // metaProperty here would throw.
                        columnLabel = metaProperty.getDisplayName(null);
                    }

                    String modifier = null;
                    String modifiedColumnPropertyName = propertyVariable;
                    if (columnNode.get(QueryBuilderConstants.modifier) != null) {
                        modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();
                        // MIN and MAX require a date or number range, and AVG and SUM require a
                        // number range. Other modifiers, such as COUNT, are not checked. A blank
                        // modifier counts as none.
                        if (modifier.trim().length() > 0) {
                            String range = metaProperty.getTypeURI();
                            boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
                            String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
                            boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(range1);
                            if (modifier.equalsIgnoreCase(QueryBuilderConstants.min) || modifier.equalsIgnoreCase(QueryBuilderConstants.max)) {
                                if (!isDate && !isNumber) {
                                    throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX", new String[] { columnLabel });
                                }
                            } else if (modifier.equalsIgnoreCase(QueryBuilderConstants.avg) || modifier.equalsIgnoreCase(QueryBuilderConstants.sum)) {
                                if (!isNumber) {
                                    throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM", new String[] { columnLabel });
                                }
                            }

                            modifiedColumnExists = true;
                            // The aggregate result variable is the column variable plus "_" and
                            // the modifier text as given. For example "?r_size" with "SUM" gives
                            // "?r_size_SUM", which the SELECT names as "(SUM(?r_size) AS
                            // ?r_size_SUM)".
                            modifiedColumnPropertyName = new StringBuilder(String.valueOf(propertyVariable)).append("_").append(modifier).toString();
                            
                            // columnNameString: e.g. (MAX(?var) AS ?var_MAX)
                            StringBuilder columnNameString = new StringBuilder();
                            columnNameString.append(QueryBuilderConstants.openBrace).append(modifier).append(QueryBuilderConstants.openBrace)
                                    .append(propertyVariable).append(QueryBuilderConstants.closedBrace)
                                    .append(" AS ").append(modifiedColumnPropertyName).append(QueryBuilderConstants.closedBrace);
                            columns.names.add(columnNameString.toString());
                        } else {
                            modifier = null;
                        }
                    }
                    if (modifier == null) {
                        // Only columns without a modifier are grouping keys. They are listed under
                        // GROUP BY when any aggregate exists.
                        nonModifiedColumns.add(propertyVariable);
                        columns.names.add(propertyVariable);
                    }
                    // need to add types for each column
                    String type = null;
                    String xsdSchema = "xsd:";
                    String httpTypeString = "xsd:anyURI";

                    // Only the exact text "COUNT" gets an integer type. Variables ending in "URL"
                    // are typed as URIs. Otherwise the property range is used, with the XSD
                    // namespace shortened to "xsd:", so a dateTime range becomes "xsd:dateTime".
                    if ("COUNT".equals(modifier)) {
                        type = "xsd:integer";
                    } else if (propertyVariable.endsWith("URL")) {
                        type = httpTypeString;
                    } else {
                        type = metaProperty.getTypeURI(); // "http://www.w3.org/2001/XMLSchema#dateTime"
                        if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
                            // type = "xsd:dateTime"
                            type = type.replace("http://www.w3.org/2001/XMLSchema#", xsdSchema);
                        }
                    }
                    
                    String metamodelId = propertyId;
                    // URI-typed columns carry the application id for compact rendering, or null,
                    // in place of the property id.
                    if (type.equals(httpTypeString)) {
                        // URI columns use the application id for compact rendering
                        metamodelId = getApplicationForCompactRendering(metaType);
                    }
                    // The leading "?" is dropped. For example "?r_size_SUM" becomes the bean and
                    // JSON variable name "r_size_SUM".
                    String variableIdentifier = modifiedColumnPropertyName.substring(1);
                    
                    columns.variables.add(new VariableBean(variableIdentifier, type, columnLabel, i, metamodelId));
                    
                    // update column bean in input JSON query model
                    columnNode.put(QueryBuilderConstants.variableName, variableIdentifier);
                    columnNode.put(QueryBuilderConstants.variableType, type);

                    // if this column is supposed to be sorted
                    if (columnNode.get(QueryBuilderConstants.sortType) != null) {
                        String sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
                        int order = 0;
                        boolean okNumber = false;
                        if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
                            try {
                                order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
                                okNumber = true;
                            } catch (NumberFormatException e) {
                            }
                        } else {
                            okNumber = true;
                        }
                        if (okNumber) {
                            for (int j = 0; j < sortOrder_Numbers.size(); j++) {
                                // The slot is the rank of this column's order in the sorted list.
                                // If an earlier column with the same order already holds it, the
                                // next free slot is used.
                                if (sortOrder_Numbers.get(j) == order) {
                                    int pos = j;
                                    while ((sortList[pos] != null) && (pos < sortList.length))
                                        pos++;
                                    sortList[pos] = new StringBuilder(String.valueOf(sortType)).append(QueryBuilderConstants.openBrace).append(modifiedColumnPropertyName)
                                            .append(QueryBuilderConstants.closedBrace).toString();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // GROUP BY is written only when there is an aggregate and at least one plain column. For
        // example, columns ?r_owner and COUNT(?r_id) give "GROUP BY ?r_owner". The line breaks
        // align continuation keys under the first one.
        if ((modifiedColumnExists) && (nonModifiedColumns.size() > 0)) {
            columns.groupBy.append(QueryBuilderConstants.newLine);
            columns.groupBy.append("GROUP BY ");
            for (int i = 0; i < nonModifiedColumns.size(); i++) {
                columns.groupBy.append(nonModifiedColumns.get(i));
                if (i < (nonModifiedColumns.size() - 1))
                    columns.groupBy.append("\n         ");
            }
        }
        // generate "ORDER BY DESC(__colName) ASC(__colName)" string
        if (sortList != null) {
            columns.orderBy.append(QueryBuilderConstants.newLine);
            columns.orderBy.append("ORDER BY ");
            for (int i = 0; i < sortList.length; i++) {
                columns.orderBy.append(sortList[i]);
                if (i < (sortList.length - 1))
                    columns.orderBy.append("\n         ");
            }
        }
    }
    
    /**
     * Update cells in graphs linked to resources in this list with 
     * a statement about this property, and get property value variable
     * 
     * @param resources
     * @param propertyId
     * @param isForFilter
     * @param isOptional
     */
    private String addGraphTripleForFilterOrColumn(List<Resource> resources, String propertyId, boolean isForFilter, boolean isOptional) {

        // Filters use Optional triples only when asked. Columns use Optional for every property
        // except dcterms:title, so a row without, say, a creator still appears with an empty cell.
        QueryElementKind kind = 
                (isOptional || (!isForFilter && !propertyId.equals("dcterms:title"))) ? 
                        QueryElementKind.Optional : QueryElementKind.Required;
        
        // propertyValueVar will be either the property value or an extracted display value if an enum-type property
        String propertyValueVar = resources.get(0).computePropertyVariable(propertyId);
        IMetaProperty property = resources.get(0).getMetaType().getPropertyForShortId(propertyId, null);
        propertyId = convertShortId(propertyId, property);
        // Properties whose range is foaf:Person are handled like dereferenced enumerations. Their
        // display name is read from foaf:name.
        boolean valueIsUser = FOAF.Person.getURI().equals(property.getTypeURI());
        IMetaProperty.EnumPropertyKind enumKind = valueIsUser ? 
                IMetaProperty.EnumPropertyKind.DEREF_VALUES : property.getEnumPropertyKind();
       
        // predicateValueVar will be where the raw property value is extracted
        String predicateValueVar = (enumKind == IMetaProperty.EnumPropertyKind.DEREF_VALUES || enumKind == IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES) ? 
                propertyValueVar + ENUM_VALUE : propertyValueVar;
        
        // optional filters in VALUES mode use a union with a branch for missing values
        boolean useUnion = isForFilter && isOptional && (filterKind == FilterKind.USE_VALUES);
        
        for (Resource resource:resources) {
            QueryStatement graphStatement = findExistingPropertyStatement(resource, propertyId);
            if (graphStatement != null) {
                // When a matching triple or compound already exists, it is reused. An optional
                // request relaxes its kind, but setStatementKind never changes a NotExists
                // statement. No second triple is added.
                if (isOptional) {
                    // update existing statement with a new optional element kind
                    graphStatement.setStatementKind(kind);
                }
                continue;
            }
            
            CompoundStatement unionNoValue = null;
            if (useUnion) {
                // The branches inside the union are required. Note that kind stays Required for
                // the resources that follow in this loop.
                kind = QueryElementKind.Required;
                unionNoValue = new CompoundStatement(kind);

                // Add special statement to set property value bind variable to empty string
                // if there is no property value triple
                String noValueBind = MessageFormat.format(BIND_NO_VALUE, predicateValueVar);
                unionNoValue.add(new QueryStatement(noValueBind));

                // Add statement that property must NOT exist
                unionNoValue.add(new RdfTriple(resource.getConceptUriVariable(), propertyId,
                        predicateValueVar + ENUM_VALUE_NONE, QueryElementKind.NotExists));
            }

            // extract value names: for users use foaf:name, else use rdfs:label or dcterms:title
            String enumName = propertyValueVar + ENUM_NAME;
            String enumQualifier = propertyValueVar + ENUM_QUALIFIER;
            // "rdfs:label|dcterms:title" is a SPARQL property path alternative, so either
            // predicate supplies the label.
            String labelPredicate = valueIsUser ? "foaf:name" : "rdfs:label|dcterms:title";

            CompoundStatement extractValueCompound = new CompoundStatement(kind);
            UnionStatement union = new UnionStatement();

            // Add the predicate variable (value, enumValue or userValue) to the graph
            // along with any necessary statements about its attributes within a union or compound
            switch(enumKind) {
            case DEREF_VALUES: {
                // Extract enumeration value ids and names
                extractValueCompound.add(new RdfTriple(resource.getConceptUriVariable(), propertyId, 
                        predicateValueVar));
                extractValueCompound.add(new RdfTriple(predicateValueVar, labelPredicate, enumName, 
                        QueryElementKind.Optional));

                // Use the name if present, otherwise the value
                String nameBind = MessageFormat.format(BIND_URI_NAME, enumName, predicateValueVar, propertyValueVar);
                QueryStatement bindValueName = new QueryStatement(nameBind);
                if (useUnion) {
                    // Add bind to compound for the name branch of the union
                    extractValueCompound.add(bindValueName);
                    union.add(extractValueCompound);
                    union.add(unionNoValue);
                    resource.addGraphStatement(union, GraphInsertPosition.Compute, null);
                } else {
                    resource.addGraphStatement(extractValueCompound, GraphInsertPosition.Compute, null);
                    resource.addBindStatement(bindValueName);
                }
                break;
            }
            case UNKNOWN:
            case MULTI_VALUES: {
                // Extract the property value directly
                QueryStatement extractValue = new RdfTriple(resource.getConceptUriVariable(), propertyId, 
                        predicateValueVar, kind);
                if (useUnion) {
                    union.add(extractValue);
                    union.add(unionNoValue);
                    resource.addGraphStatement(union, GraphInsertPosition.Compute, null);
                } else {
                    resource.addGraphStatement(extractValue, GraphInsertPosition.Compute, null);
                }
                break;
            }
            case DEREF_TREE_VALUES: {
                // Extract enumeration value ids, names and qualifiers
                extractValueCompound.add(new RdfTriple(resource.getConceptUriVariable(), propertyId, 
                        predicateValueVar));
                // Unlike the flat enumeration case, the label triple here is required inside the
                // compound, while the dcterms:subject qualifier is optional.
                extractValueCompound.add(new RdfTriple(predicateValueVar, labelPredicate, enumName));
                extractValueCompound.add(new RdfTriple(predicateValueVar, "dcterms:subject", enumQualifier, 
                        QueryElementKind.Optional));

                // Generate qualified enum value as name/qualifier (if exists)
                String treeNameBind = MessageFormat.format(BIND_TREE_NAME, enumName, enumQualifier, propertyValueVar);
                QueryStatement bindValueName = new QueryStatement(treeNameBind);
                if (useUnion) {
                    // Add bind to compound for the name branch of the union
                    extractValueCompound.add(bindValueName);
                    union.add(extractValueCompound);
                    union.add(unionNoValue);
                    resource.addGraphStatement(union, GraphInsertPosition.Compute, null);
                } else {
                    resource.addGraphStatement(extractValueCompound, GraphInsertPosition.Compute, null);
                    resource.addBindStatement(bindValueName);
                }
                break;
            }
            }
        }
        // Filters get the raw value variable and columns get the display variable. For
        // non-dereferenced kinds both are the same name.
        return isForFilter ? predicateValueVar : propertyValueVar;
    }

    /**
     * Searches only the statements before the keep block, so project and version statements are
     * never matched. Returns the first statement that has a triple with this predicate and with
     * the resource's concept URI as subject.
     */
    private QueryStatement findExistingPropertyStatement(Resource graph, String propertyId) {
        for (QueryStatement graphStatement : graph.getGraphStatements(false)) {
            QueryStatement propStatement = findNestedPropertyStatement(graphStatement, graph.getConceptUriVariable(), propertyId);
            if (propStatement != null) {
                return propStatement;
            }
        }
        return null;
    }

    /**
     * A direct triple matches itself. A match inside a CompoundStatement returns the compound, so
     * callers relax or follow the whole block. A union member is searched in turn, so a triple
     * placed directly in a union is returned itself.
     */
    private QueryStatement findNestedPropertyStatement(QueryStatement statement, String conceptUri, String propertyId) {
        if (statement instanceof RdfTriple) {
            RdfTriple triple = (RdfTriple)statement;
            if (triple.propertyId.equals(propertyId) && triple.subject.equals(conceptUri)) {
                return triple;
            }
        } else if (statement instanceof UnionStatement) {
            UnionStatement union = (UnionStatement)statement;
            for (QueryStatement s: union.statements) {
                QueryStatement propStatement = findNestedPropertyStatement(s, conceptUri, propertyId);
                if (propStatement != null) {
                    return propStatement;
                }
            }
        } else if (statement instanceof CompoundStatement) {
            CompoundStatement compound = (CompoundStatement)statement;
            for (QueryStatement s: compound.statements) {
                QueryStatement propStatement = findNestedPropertyStatement(s, conceptUri, propertyId);
                if (propStatement != null) {
                    return compound;
                }
            }
        }
        return null;
    }

    /**
     * For resource-shape metadata whose URI starts with its metamodel URI, the namespace part is
     * replaced by the prefix of the short id. For example, short id "p:x" with metamodel URI M and
     * metadata URI M followed by "priority" becomes "p:priority". Otherwise the short id is
     * returned unchanged.
     */
    private String convertShortId(String shortId, IMetaData metaData) {
        String propertyUri = shortId;
        if (metaData != null && metaData.isResourceShape()) {
            IMetaModel metaModel = metaData.getMetaModel();
            String metaModelUri = metaModel.getURI();
            String metaDataUri = metaData.getURI();
            if (metaDataUri.startsWith(metaModelUri)) {
                String metaModelPrefix = propertyUri.substring(0, propertyUri.indexOf(":")+1);
                propertyUri = metaDataUri.replace(metaModelUri, metaModelPrefix);
            }
        }
        return propertyUri;
    }

    /**
     * Dates read the relative-date operator and other types read the first filter value. The
     * filter counts as unassigned only when that text equals the unassigned constant, ignoring
     * case.
     */
    private boolean isFilterUnassigned(JsonNode node, boolean isDate) {
        String filterValue = null;
        if (isDate) {
            JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
            if (relativeDateOpNode != null) {
                filterValue = relativeDateOpNode.getTextValue();
            }
        } else {
            JsonNode values = node.get(QueryBuilderConstants.filterValue);
            if ((values != null) && (values.get(0) != null)) {
                filterValue = values.get(0).getTextValue();
            } 
        }
        
        if (filterValue != null && filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            return true;
        }
        return false;
    }
    
    /**
     * Builds the expression for enumeration and user filters. "is" and "is not" use only the first
     * value. Other operators test every value, joined with " && " for "is not any of" and with "
     * || " otherwise, and wrap more than one value in braces. Equality values also go into
     * varValues for the VALUES table. Unassigned and regex values add none.
     */
    private void parseFilterEnumeration(JsonNode node, JsonNode values, List<EnumerationValue> possibleValues, 
            String propertyVariable, String operation, String userUrl, StringBuilder filterStr, List<String> varValues) {
        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        int valueSize;
        if (operator.equals(QueryBuilderConstants.filterIs)
                || operator.equals(QueryBuilderConstants.filterIsNot)) {
            valueSize = 1;
        } else {
            valueSize = values.size();
            if (valueSize > 1) {
                filterStr.append(QueryBuilderConstants.openBrace);
            }
        }
        for (int j = 0; j < valueSize; j++) {
            if (j > 0) {
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf))
                    filterStr.append(" && ");
                else filterStr.append(" || ");
            }
            
            String filterValue = values.get(j).getTextValue();
            // A selected id that matches a possible value is replaced by that value's stored
            // value. An unmatched id is used as given.
            if (possibleValues != null) {
                for (EnumerationValue enumValue:possibleValues)
                    if (enumValue.getId().equals(filterValue)) {
                        filterValue = enumValue.getValue();
                        break;
                    }
            }
            
            if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
                filterStr.append("!bound(").append(propertyVariable).append(QueryBuilderConstants.closedBrace);
            } else if (filterValue.startsWith(QueryBuilderConstants.EnumerationRegex)) {
                // Text after the regex marker is a pattern. A "||" after the first character
                // splits it into two alternative patterns, and each is escaped as a literal and
                // matched against str(v).
                String regexValue = filterValue.substring(QueryBuilderConstants.EnumerationRegex.length());
                int orSep = regexValue.indexOf("||");
                String altRegexValue = null;
                if (orSep > 0) {
                    altRegexValue = regexValue.substring(orSep+2);
                    regexValue = regexValue.substring(0, orSep);
                }
                regexValue = escapeLiteral(regexValue);
                if (altRegexValue != null) {
                    altRegexValue = escapeLiteral(altRegexValue);
                }
                
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
                    filterStr.append("!");
                }
                if (altRegexValue == null) {
                    filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(regexValue).append("\")");
                } else {
                    filterStr.append("(");
                    filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(regexValue).append("\")");
                    filterStr.append(" || ");
                    filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(altRegexValue).append("\")");
                    filterStr.append(")");
                }

            } else {
                filterStr.append(propertyVariable);
                // The "!" goes before "=", so negating operators give "v!=value".
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
                    filterStr.append("!");
                }
                filterStr.append("=");
                if (filterValue.equals(QueryBuilderConstants.filterCurrentuser)) {
                    // The current-user token becomes the calling user's URL in angle brackets. It
                    // is added to varValues without a type.
                    String userValue = new StringBuilder("<").append(userUrl).append(">").toString();
                    filterStr.append(userValue);
                    varValues.add(userValue);
                } else {
                    // Values that start with "http" become escaped IRIs in angle brackets. Others
                    // become escaped, quoted literals, whose VALUES entry is typed xsd:string, for
                    // example "\"Open\"^^xsd:string".
                    boolean isUrl = filterValue.indexOf("http") == 0;
                    String oneValue = new StringBuilder(String.valueOf(isUrl ? '<' : '\"'))
                            .append(isUrl ? escapeIri(filterValue) : escapeLiteral(filterValue)).append(isUrl ? '>' : '\"').toString();
                    filterStr.append(oneValue);
                    if (isUrl) 
                        varValues.add(oneValue);
                    else 
                        varValues.add(MessageFormat.format(ValuesTableStringFormat, oneValue));
                }
            }
        }
        if (valueSize > 1) {
            filterStr.append(QueryBuilderConstants.closedBrace);
        }
    }

    /**
     * Builds the expression for string and URI filters. valueStr arrives already escaped as a
     * literal by the caller. Unassigned means unbound or empty, and "is not" with unassigned means
     * bound and non-empty. Contains, does-not-contain and starts-with use case-insensitive regex.
     * With a multi-value separator, starts-with also matches the value right after a separator. A
     * typed string entry is always added to varValues.
     */
    private void parseFilterString(JsonNode node, String propertyVariable, String valueStr, StringBuilder filterStr, 
            List<String> varValues, String separator) {
        
        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(bound(").append(propertyVariable).append(") && str(").append(propertyVariable).append(")!= \"\"").append(")");
            } else {
                filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable).append(")= \"\"").append(")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterContains)) {
            filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(valueStr).append("\", \"i\")"); // "i" for case insensitive filter
        } else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
            filterStr.append("!regex(str(").append(propertyVariable).append("), ").append("\"").append(valueStr).append("\", \"i\")");
        } else if (operator.equals(QueryBuilderConstants.filterStartWith)) {
            filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"^").append(valueStr).append("\", \"i\")");
            if (separator != null) {
                filterStr.append("|| regex(str(").append(propertyVariable).append("), ").append("\"").append(separator).append(valueStr).append("\", \"i\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterIs)) {
            filterStr.append("str(").append(propertyVariable).append(")=\"").append(valueStr).append("\" ");
        } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
            filterStr.append("str(").append(propertyVariable).append(")!=\"").append(valueStr).append("\" ");
        }
        varValues.add(MessageFormat.format(ValuesTableStringFormat, new StringBuilder(String.valueOf('\"')).append(valueStr).append('\"').toString()));
    }
    
    
    /**
     * Builds a date condition by comparing the number of whole days from the value's date to a
     * reference date with xsd:duration bounds. The reference is today, or the fixed day for an
     * exact date. Unassigned tests for an unbound or empty value. varValues is never filled, which
     * is why computeFilterKind never picks VALUES mode for dates.
     */
    private void parseFilterDate(JsonNode node, String propertyVariable, String valueStr, String range, String xsdSchema, 
            String relativeDateOp, StringBuilder filterStr, List<String> varValues) throws ModelHandleException {
        
        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        if (relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(bound(").append(propertyVariable).append(") && str(").append(propertyVariable).append(")!= \"\"").append(")");
            } else {
                filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable).append(")= \"\"").append(")");
            }
        } else {
            String tzDelta = "";
            if (getLocale() != null) {
                // The offset comes from the default time zone of a calendar created for the
                // locale, plus daylight saving time if that is in effect now. It is added to the
                // value before taking its date.
                Calendar c = new GregorianCalendar(getLocale());
                TimeZone tz = c.getTimeZone();
                int offset = tz.getRawOffset();
                if (tz.inDaylightTime(new Date())) {
                    offset += tz.getDSTSavings();
                }

                StringBuffer delta = new StringBuffer();
                if (offset < 0) {
                    delta.append(" - \"PT");
                    offset = -offset;
                } else {
                    delta.append(" + \"PT");
                }
                // A zero offset adds nothing. Otherwise, for example, 19800000 ms gives " +
                // \"PT5H30M\"^^xsd:duration", and -18000000 ms gives " -
                // \"PT5H0M\"^^xsd:duration".
                if (offset > 0) {
                    int offsetHrs =  offset / 1000 / 60 / 60;
                    int offsetMins = offset / 1000 / 60 % 60;
                    delta.append(new StringBuilder(String.valueOf(offsetHrs)).append("H").append(offsetMins).append("M").append("\"^^xsd:duration").toString());
                    tzDelta = delta.toString();
                }
            }

            String currentDate = "xsd:date(now())";
            String variableDate = (new StringBuilder("xsd:date(")).append(propertyVariable).append(tzDelta).append(")").toString();
 
            int delta = 0;
            char deltaType = 'D'; // type ('Y'ears, 'M'onths, 'D'ays)
            // Without a relative operator, today is used with delta 0. "Yesterday" sets delta to 1
            // day. "Today" keeps 0.
            if (relativeDateOp != null) {
                if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
                    delta = 1;
                } else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
                    try {
                        // An exact date "yyyy-MM-dd" becomes midnight UTC of that day and is used
                        // as the reference, with delta 0. A date that cannot be parsed is reported
                        // with the invalid-number message key.
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date;
                        date = dateformat.parse(valueStr);
                        Calendar fixedDate = Calendar.getInstance();
                        fixedDate.setTime(date);
                        String fixedDateStr = new StringBuilder("\"").append(dateformat.format(fixedDate.getTime())).append("T00:00:00.000Z\"").toString();
                        currentDate = "xsd:dateTime(" + fixedDateStr + ")";
                    } catch (ParseException e) {
                        throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
                    }
                } else if (!QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
                    // "filterDaysAgo", "filterMonthsAgo", "filterYearsAgo"
                    int number = 1;
                    try {
                        // The days-, months- and years-ago operators need an integer value, and
                        // use units 'D', 'M' and 'Y'. A non-integer value is rejected.
                        number = Integer.parseInt(valueStr);
                    } catch (NumberFormatException e) {
                        throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
                    }
                    if (QueryBuilderConstants.filterDaysAgo.equals(relativeDateOp)) {
                        delta = number;
                        deltaType = 'D';
                    } else if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
                        delta = number;
                        deltaType = 'M';
                    } else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
                        delta = number;
                        deltaType = 'Y';
                    }
                }
            }
    
            // The condition tests the range from P{delta} up to but not including P{delta+1}. For
            // "3 days ago" with "is", the difference must be at least "P3D" and less than "P4D".
            // "After" means less than P3D, and "before" means at least P4D. The "including"
            // variants move the bound by one.
            String duration = new StringBuilder("\"P").append(delta).append(deltaType).append("\"^^xsd:duration").toString();
            String duration1 = new StringBuilder("\"P").append(delta + 1).append(deltaType).append("\"^^xsd:duration").toString();
            String dateDuration = new StringBuilder("(").append(currentDate).append(" - ").append(variableDate).append(")").toString();
            if (operator.equals(QueryBuilderConstants.filterIs)) {
                filterStr.append("(").append(dateDuration).append(" >= ").append(duration).append(" && ").append(dateDuration).append(" < ").append(duration1).append(")");
            } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(").append(dateDuration).append(" < ").append(duration).append(" || ").append(dateDuration).append(" >= ").append(duration1).append(")");
            } else if (operator.equals(QueryBuilderConstants.filterAfter)) {
                filterStr.append(dateDuration).append(" < ").append(duration);
            } else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
                filterStr.append(dateDuration).append(" < ").append(duration1);
            } else if (operator.equals(QueryBuilderConstants.filterBefore)) {
                filterStr.append(dateDuration).append(" >= ").append(duration1);
            } else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
                filterStr.append(dateDuration).append(" >= ").append(duration);
            }
            filterStr.append(" ");
        }
    }
    
    /**
     * "true", ignoring case, requires xsd:boolean(v). Any other value also accepts an unbound
     * value. The VALUES entry is the typed boolean literal of the given text.
     */
    private void parseFilterBoolean(String propertyVariable, String valueStr, StringBuilder filterStr, List<String> varValues) {
        
        if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
            filterStr.append("xsd:boolean(").append(propertyVariable).append(") ");
        } else {
            filterStr.append("(!bound(").append(propertyVariable).append(") || ").append("!xsd:boolean(").append(propertyVariable).append("))");
        }
        varValues.add(MessageFormat.format(ValuesTableBooleanFormat, 
                new StringBuilder(String.valueOf('\"')).append(valueStr).append('\"').toString()));
    }

    /**
     * The value must parse as the Java type matching the range, so "1.5" for an integer range is
     * rejected with the invalid-number key. The operator then maps to a SPARQL comparison. An
     * unknown operator adds nothing to the expression, but valueStr is still added to varValues,
     * untyped and unquoted.
     */
    private void parseFilterNumber(String propertyVariable, String valueStr, String range, JsonNode node, String xsdSchema, 
            StringBuilder filterStr, List<String> varValues) throws ModelHandleException {
        
        if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable).append(")= \"\"").append(")");
        } else {
            String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        
            try {
                if (range.equals(xsdSchema + "float")) {
                    Float.parseFloat(valueStr);
                } else if (range.equals(xsdSchema + "double")) {
                    Double.parseDouble(valueStr);
                } else if (range.equals(xsdSchema + "integer") || range.equals(xsdSchema + "int")) {
                     Integer.parseInt(valueStr);
                } else if (range.equals(xsdSchema + "long") || range.equals(xsdSchema + "nonNegativeInteger")) {
                    Long.parseLong(valueStr);
                } else if (range.equals(xsdSchema + "decimal")) {
                    new BigDecimal(valueStr);
                }
            } catch (NumberFormatException e) {
                throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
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

            if (sparqlOp != null) {
                filterStr.append(propertyVariable).append(" ").append(sparqlOp).append(" ").append(valueStr).append(" ");
            }
        }
        varValues.add(valueStr);
    }

    
    /**
     * Backslashes are doubled first so that the backslashes added later are not doubled. For
     * example 'a"b' becomes 'a\"b', and a newline becomes the two characters '\n'.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Control characters, space and the listed delimiters are percent-encoded as two hex digits. A
     * space becomes "%20" and '<' becomes "%3C". All other characters are kept unchanged.
     */
    private static String escapeIri(String iri) {
        if (iri == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(iri.length());
        for (char c : iri.toCharArray()) {
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Starts a new line and indents it by the given number of spaces. All query layout goes
     * through this.
     */
    private void appendNewline(StringBuilder sparqlStr, int numSpaces) {
        sparqlStr.append(QueryBuilderConstants.newLine);
        for (int i = 0; i < numSpaces; i++) {
            sparqlStr.append(" ");
        }
    }
    
    /**
     * Derives a short application id from the metamodel URI, using the segment after "/ns/", or
     * the "cm", "rm" or "qm" path segment. "/rqm/" is read from its 'q', so it yields "qm". The
     * result is cut at the first '/' or '#' and lowercased. For example ".../ns/cm#" gives "cm".
     * Ids outside compactRenderingAppIds give null.
     */
    private String getApplicationForCompactRendering(IMetaType metaType) {
        String applicationId = metaType.getMetaModel().getURI();
        int nsIndex = applicationId.indexOf("/ns/");
        int cmIndex = applicationId.indexOf("/cm/");
        int rmIndex = applicationId.indexOf("/rm/");
        int rqmIndex = applicationId.indexOf("/rqm/");

        if (nsIndex > 0) {
            // applicationId = http://<server>/ns/<app> or ../ns/<app>/....
            applicationId = applicationId.substring(nsIndex + "/ns/".length());
        } else if (cmIndex > 0) {
            applicationId = applicationId.substring(cmIndex + "/".length());
        } else if (rmIndex > 0) {
            applicationId = applicationId.substring(rmIndex + "/".length());
        } else if (rqmIndex > 0) {
            // "/rqm/" maps to "qm"
            applicationId = applicationId.substring(rqmIndex + 2);
        }
        int index = applicationId.indexOf('/');
        if (index > 0) {
            applicationId = applicationId.substring(0, index);
        }
        index = applicationId.indexOf('#');
        if (index > 0) {
            applicationId = applicationId.substring(0, index);
        }
        
        // convert applicationId to lowercase
        applicationId = applicationId.toLowerCase(Locale.ENGLISH);
        return  compactRenderingAppIds.contains(applicationId) ? applicationId : null;
    }
    
    /**
     * Chooses how filters are rendered. It starts from USE_VALUES and tracks three flags.
     * usesOnlyAND is cleared by an OR operator on this group. usesSimpleExpr is cleared by an
     * optional matching resource, a date range, or a regex value. usesEqualOnly is cleared by an
     * operator other than "is" or "is any of", or by an unassigned value. Subgroups can only lower
     * the result. For example, an AND of two "is" filters on required resources gives USE_VALUES.
     * An AND with one "contains" gives AFTER_PROPERTY. An OR with "contains" gives ONE_FILTER.
     */
    private FilterKind computeFilterKind(ObjectNode filterGroup, Group rootPathGroup) throws ModelHandleException {
        FilterKind bestFilterKind = FilterKind.USE_VALUES;
        boolean usesOnlyAND = true;
        boolean usesEqualOnly = true;
        boolean usesSimpleExpr = true;

        if (!optimizeFilters) {
            return FilterKind.ONE_FILTER;
        }
        
        String operation = filterGroup.get(QueryBuilderConstants.operation).getTextValue();
        if (operation.equals(QueryBuilderConstants.OR)) {
            usesOnlyAND = false;
        }

        JsonNode filtersAndGroups = filterGroup.get(QueryBuilderConstants.filtersAndGroups);
        if (filtersAndGroups != null) {
            int numberOfFiltersGroups = filtersAndGroups.size();

            for( int i = 0; i < numberOfFiltersGroups; i++ ) {
                JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
                if (node == null) {
                    node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
                    if (node != null && !isEmptyGroup(node)) {
                        FilterKind subKind = computeFilterKind((ObjectNode)node, rootPathGroup);
                        // The lower ordinal wins, so one subgroup that needs ONE_FILTER forces
                        // ONE_FILTER here.
                        bestFilterKind = FilterKind.values()[Math.min(bestFilterKind.ordinal(), subKind.ordinal())];
                    }
                } else {
                    // check whether the filter condition is a simple equality on a required resource
                    String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
                    String domainLabel = getFilterDomainLabel(node);
                    IMetaType metaType = getMetaType(domainId, metamodelManager);

                    List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
                    if (resources != null) {
                        for (Resource resource:resources) {
                            // Runs after the path tree is complete, so resource kinds already
                            // reflect optional hops.
                            if (resource.isOptional()) {
                                usesSimpleExpr = false;
                            }
                        }
                    }

                    String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
                    IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
                    String range = metaProperty.getTypeURI();
                    if (range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime")) {
                        usesSimpleExpr = false;
                    }

                    JsonNode values = node.get(QueryBuilderConstants.filterValue);
                    String valueStr = "";
                    if (values != null) {
                        if (values.get(0) != null) {
                            valueStr = values.get(0).getTextValue();
                            
                            // regex values are not simple expressions
                            int valueSize = values.size();
                            for (int j = 0; j < valueSize; j++) {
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
                    JsonNode filterOpNode = node.get(QueryBuilderConstants.filterOperator);                    
                    // A missing operator counts as "is".
                    String filterOp = (filterOpNode != null ? filterOpNode.getTextValue() : QueryBuilderConstants.filterIs);
                    // Because && binds tighter than ||, this reads "(not is and not any-of) or
                    // unassigned".
                    if (!filterOp.equals(QueryBuilderConstants.filterIs) && !filterOp.equals(QueryBuilderConstants.filterIsAnyOf)
                            || valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
                        usesEqualOnly = false;
                    }
                }
            }
        }
        
        FilterKind groupFilterKind = FilterKind.ONE_FILTER;
        // USE_VALUES does not require AND-only, so an OR of simple equalities can still use a
        // VALUES table with separate rows per branch. AFTER_PROPERTY requires every subgroup to
        // allow it and this group to be AND.
        if (bestFilterKind == FilterKind.USE_VALUES && usesEqualOnly && usesSimpleExpr) {
            groupFilterKind = FilterKind.USE_VALUES;
        } else if ((bestFilterKind == FilterKind.USE_VALUES || bestFilterKind == FilterKind.AFTER_PROPERTY) && usesOnlyAND) {
            groupFilterKind = FilterKind.AFTER_PROPERTY;
        }
        
        return groupFilterKind; 
    }
    
    /**
     * Search rootFilterGroup tree for all FilterValue objects, collect their properties into a list.
     * Then generate VALUES part of SPARQL query with all possible sets of variable values 
     * 
     * @param query
     * @param indent
     */
    private void appendValuesClause(StringBuilder query, int indent) {
        // Each table is one set of value alternatives (see addMembersToTables). Variables are
        // listed in the order first seen across all tables.
        List<VarValuesTable> varValuesTables = rootFilterGroup.getVarValuesTables();
        
        if (varValuesTables != null && varValuesTables.size() > 0) {
            // make a list of all the property variables
            List<String> variables = new ArrayList<String>();
            for (VarValuesTable filterValues:varValuesTables) {
                for (String variable:filterValues.keySet()) {
                    if (!variables.contains(variable)) {
                        variables.add(variable);
                    }
                }
            }

            // Every row lists a value or UNDEF for every variable, in the same order as the
            // header.
            List<String> valuesEntries = generateValuesClauseRows(variables, varValuesTables);

            appendNewline(query, indent);
            query.append("VALUES (");
            for (String variable:variables) {
                query.append(' ').append(variable);
            }
            query.append(" )");
            
            appendNewline(query, indent);
            query.append("{");
            indent += 2;
            for (String entry:valuesEntries) {
                appendNewline(query, indent);
                query.append(entry);
            }
            
            indent -= 2;
            appendNewline(query, indent);
            query.append("}");
        }
    }
    
    /**
     * Each non-empty table adds its cross-product rows, each opened with "(" and closed with " )".
     * Empty tables add no rows.
     */
    private List<String> generateValuesClauseRows(List<String> variables, List<VarValuesTable> varValuesTables) {
        List<String> valuesClauseRows = new ArrayList<String>();
        
        for (VarValuesTable varValuesTable:varValuesTables) {
            if (varValuesTable.size() > 0) {
                List<String> initialGroupEntry = new ArrayList<String>(1);
                initialGroupEntry.add("(");
                List<String> tableRows = processFilterValuesTable(variables, initialGroupEntry, varValuesTable);
                for (String entry:tableRows) {
                    valuesClauseRows.add(entry + " )"); // build one valuesEntry from variable-column values list
                }
            }
        }
        return valuesClauseRows;
    }
    
    /**
     * Builds the cross product of the table's value sets in variable order. A variable missing
     * from the table contributes UNDEF. For variables [?a, ?b] and table {?a: {x, y}} this gives
     * "( x UNDEF" and "( y UNDEF". The row count is the product of the set sizes. Order within a
     * set follows HashSet iteration.
     */
    private List<String> processFilterValuesTable(List<String> variables, List<String> initialValues, VarValuesTable varValuesTable) {
        List<String> valuesClauseRows = new ArrayList<String>(initialValues);
        Set<String> matchAnyValue = new HashSet<String>(1);
        matchAnyValue.add(AnyValue);
        
        for (String variable:variables) {
            Set<String> varValues = varValuesTable.get(variable);
            if (varValues == null) {
                varValues = matchAnyValue;
            }
            List<String> updatedRows = new ArrayList<String>(valuesClauseRows.size() * varValues.size());
            for (String varValue:varValues) {
                for (String valuesEntry:valuesClauseRows) {
                    updatedRows.add(valuesEntry + ' ' + varValue);  // add variable-column values to one or more valuesEntries
                }
            }
            valuesClauseRows = updatedRows;
        }
        return valuesClauseRows;
    }
    
    /**
     * Finds or creates the Resource for a condition's domain field. The label comes from the JSON
     * or, if absent, the metatype name. Inside an OR group, only this path's ResourceGroup is
     * searched, so each alternative gets its own resource. Otherwise the whole group tree is
     * searched. Exactly one match is reused. Zero or several matches create a new resource in
     * resGroup.
     */
    private Resource getResourceInGroup(JsonNode node, String domainIdField, String domainLabelField, 
            LogicalGroup group, ResourceGroup resGroup, ReportFilterItems filters) throws ModelHandleException {
        Resource resource = null;
        
        String domainId = node.get(domainIdField).getTextValue();
        IMetaType metaType = getMetaType(domainId, metamodelManager);
        
        JsonNode labelNode = node.get(domainLabelField);
        String domainLabel = labelNode != null ? labelNode.getTextValue() : metaType.getName();
        
        // look for an existing resource: only in this path's group inside an OR group, otherwise in the whole group
        List<Resource> resourceList = null;
        if (group.isOrGroup) {
            resourceList = resGroup.findResource(domainId, domainLabel);
        } else {
            resourceList = group.findResource(domainId, domainLabel);
        }
        if (resourceList != null && resourceList.size() == 1) {
            // if domain already exists, return it
            resource =  resourceList.get(0);
        } else {
            resource = new Resource(domainId, domainLabel, metaType, filters);
            resGroup.addResource(resource);
        }
        return resource;
    }

    /**
     * Work items are treated as change requests. Both the Resource constructor and findResource
     * apply this, so searching with either id finds the same resource.
     */
    private String convertWorkItemType(String domainId) {
        if (domainId.equals("rtc_cm:WorkItem")) {
            domainId = "oslc_cm:ChangeRequest";
        }
        return domainId;
    }

    /**
     * Builds "?" plus the sanitized domain id plus the label's position + 1. For example, labels
     * "Defect" then "Task" for "oslc_cm:ChangeRequest" give "?oslc_cm_ChangeRequest1" and
     * "?oslc_cm_ChangeRequest2". Repeating "Defect" reuses 1. A null label adds no number.
     * Resources with the same id and label therefore share variable names.
     */
    private String computeResourceVariable(String domainId, String domainLabel) {
        int labelIndex = -1;

        if (domainLabel != null) {
            List<String> labels = (List<String>) resourceLabels.get(domainId);
            if (labels == null) {
                labels = new ArrayList<String>();
                resourceLabels.put(domainId, labels);
            }
            if (labels.contains(domainLabel)) {
                labelIndex = labels.indexOf(domainLabel);
            } else {
                labels.add(domainLabel);
                labelIndex = labels.size() - 1;
            }
        }

        StringBuilder result = new StringBuilder("?");
        result.append(domainId.replaceAll(REGEX_INVALID_VAR_CHARS, "_"));
        
        if (domainLabel != null && labelIndex > -1) {
            result.append(labelIndex + 1);
        }

        return result.toString();
    }
    
    /**
     * Builds the runtime query for a saved query. It uses the metamodel manager stored as the
     * "metamodel" servlet-context attribute and the locale of the current request from
     * ServletThreadContext. Runtime parameters become the filter values, and the query creator is
     * the user substituted for current-user filters. The updated JSON and the column list are
     * local and not returned.
     */
    public static String getRuntimeQuery(QueryBean qry, Map<String, String[]> params)
            throws ModelHandleException, SPARQLRuntimeException {
        HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
        IMetaModelManager metamodel = (IMetaModelManager) request.getServletContext().getAttribute("metamodel");
        Locale locale = request.getLocale();

        EndpointBean ds = qry.getEndpoint();
        QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(ds, locale);

        String jsonStr = qry.getQueryBuilderOutput();

        String[] updatedJsonString = new String[1];
        List<VariableBean> dataTypes = new ArrayList<VariableBean>();
        ReportFilterItems filters = new ReportFilterItems();
        filters.setRuntimeValues(params);

        return parser.fromJsonToSparql(jsonStr, metamodel, qry.getCreator(), dataTypes, updatedJsonString, filters);
    }

    
    /**
     * Classifies a filter node in this order: project-name property, user type, enumeration, then
     * the XSD range as text, URI, date, boolean or number. Any exception, such as a null meta type
     * for an unprefixed domain, gives Unknown.
     */
    @Override
    protected NodeFilterType getNodeFilterType( JsonNode node ) {
        NodeFilterType filterType = NodeFilterType.Unknown;
        
        String domainId = node.get( QueryBuilderConstants.domain ).getTextValue();
        String propertyId = node.get( QueryBuilderConstants.id ).getTextValue();
        try { 
	        IMetaType metaType = getMetaType( domainId, metamodelManager );
	        
	        IMetaProperty projectNameProperty = metaType.getProjectNameProperty();
	        if( projectNameProperty != null && projectNameProperty.getShortID().equalsIgnoreCase( propertyId )) {
	            filterType = NodeFilterType.Projects;
	        } else { 
		        // Get property metadata.
		        IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
		        String range = metaProperty.getTypeURI();
		
		        if( metaProperty.isOfUserType()) {
		            filterType = NodeFilterType.User;
		        } else if( metaProperty.isEnumerationProperty()) {
		            filterType = NodeFilterType.Enumeration;
		        } else {
		        
			        boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
			        if( range.equals("http://www.w3.org/2001/XMLSchema#string")) {
			            filterType = NodeFilterType.Text;
			        } else if( range.equals("http://www.w3.org/2001/XMLSchema#anyURI")) {
			            filterType = NodeFilterType.URI;
			        } else if( isDate ) {
			            filterType = NodeFilterType.Date;
			        } else if( range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
			            filterType = NodeFilterType.Boolean;
			        } else if( range.equals("http://www.w3.org/2001/XMLSchema#double") ||
					        range.equals("http://www.w3.org/2001/XMLSchema#float") ||
					        range.equals("http://www.w3.org/2001/XMLSchema#decimal") ||
					        range.equals("http://www.w3.org/2001/XMLSchema#int") ||
					        range.equals("http://www.w3.org/2001/XMLSchema#integer") ||
					        range.equals("http://www.w3.org/2001/XMLSchema#long") ||
					        range.equals("http://www.w3.org/2001/XMLSchema#nonNegativeInteger")) {
			            filterType = NodeFilterType.Number;
			        }
		        }
			}
        } catch( Exception ignore ) {
        	// Any error causes the Unknown filter value to be returned.
        }
        
        return filterType;
    }

    /**
     * Base of the path tree. Its search and rendering handle both subclasses by type tests, so a
     * new Group subclass would be ignored by both.
     */
    private abstract class Group {
        /**
         * Find all Resource objects in this group that match the input domainId and domainLabel 
         * 
         * @param domainId
         * @param domainLabel
         * @return list of matching resources
         */
        public List<Resource> findResource(String domainId, String domainLabel) {
            // Always returns a list, possibly empty. The domain id is converted the same way as in
            // the Resource constructor, and a resource must match both id and label.
            List<Resource> resourceList = new ArrayList<Resource>();
 
            domainId = QueryBuilderParser_SPARQL.this.convertWorkItemType( domainId );
            findResourceInGroup(this, domainId, domainLabel, resourceList);
            return resourceList;
        }

        private void findResourceInGroup(Group group, String domainId, String domainLabel, List<Resource> resourceList) {
            if (group instanceof ResourceGroup) {
                List<Resource> resources = ((ResourceGroup) group).getResources();
                for (Resource resource: resources) {
                    if (domainId.equals(resource.getDomainId()) && domainLabel.equals(resource.getDomainLabel())) {
                        resourceList.add(resource);
                    }
                }
            } else if (group instanceof LogicalGroup) {
                List<Group> members = ((LogicalGroup) group).getMembers();
                for (Group member: members) {
                    findResourceInGroup(member, domainId, domainLabel, resourceList);
                }
            }
        }

        /**
         * Writes this group's graph patterns into the query at the given indent.
         */
        public void appendStatements(StringBuilder query, int indent) {
            appendGroupStatements(this, query, indent);
        }
        
        private void appendGroupStatements(Group group, StringBuilder query, int indent) {
            
            if (group instanceof ResourceGroup) {
                // All resource patterns in a ResourceGroup come first, then all their BINDs, so
                // each BIND sees variables matched by any resource in the group. BINDs are
                // collected even from resources already written through a path chain.
                List<QueryStatement> bindStatements = new ArrayList<QueryStatement>();
                List<Resource> resources = ((ResourceGroup) group).getResources();
                
                // Select resource bindings
                for (Resource resource: resources) {
                    resource.appendStatements(query, indent);
                    bindStatements.addAll(resource.getBindStatements());
                }
                
                // Select properties as bind phrase, after all resource statements
                for (QueryStatement bindStatement:bindStatements) {
                    bindStatement.appendStatement(query, indent);
                }
            } else if (group instanceof LogicalGroup) {
                List<Group> members = ((LogicalGroup) group).getMembers();
                // Only an OR group with more than one member becomes "{ A } UNION { B }". A
                // single-member OR group, or an AND group, writes its members one after another.
                boolean isOrGroup = ((LogicalGroup)group).isOrGroup() && (members.size() > 1);
                int memberNum = 0;
                if (isOrGroup) {
                    appendNewline(query, indent);
                    query.append(SECTION_START);
                    indent += IndentLevel;
                }
                for (Group member: members) {
                    memberNum++;
                    if (isOrGroup && memberNum > 1) {
                        appendNewline(query, indent - IndentLevel);
                        query.append(SECTION_END + " UNION " + SECTION_START);
                    }
                    appendGroupStatements(member, query, indent);
                }
                if (isOrGroup) {
                    indent -= IndentLevel;
                    appendNewline(query, indent);
                    query.append(SECTION_END);
                }
            }
        }
        
        /**
         * Rendering marks each Resource as appended, so after this call those resources write
         * nothing in a later appendStatements.
         */
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            appendStatements(result, 0);
            return result.toString();
        }
    }

    /**
     * OR or AND container of path groups. The isOrGroup field is also read directly by
     * getResourceInGroup.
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
        public boolean isOrGroup() { return isOrGroup; }
    }
    
    /**
     * Holds the resources created for one path, in creation order, which is also their output
     * order.
     */
    private class ResourceGroup extends Group {
        private List<Resource> resources = new ArrayList<Resource>();
        
        public List<Resource> getResources() {
            return resources;
        }
        public void addResource(Resource resource) {
            resources.add(resource);
        }
    }
    
    /**
     * Node of the filter tree. addMember sets the child's parent, which inOrGroup and the
     * root-only "FILTER (" output rely on. A FilterExpression is a leaf.
     */
    private class FilterGroup {
        protected List<FilterGroup> members = new ArrayList<FilterGroup>();
        protected boolean isOrOperator = false;
        private FilterGroup parentGroup = null;
        
        public FilterGroup(boolean isOrOperator) {
            this.isOrOperator = isOrOperator;
        }
        
        public void addMember(FilterGroup filterGroup) {
            members.add(filterGroup);
            filterGroup.parentGroup = this;
        }
        
        /**
         * True when this group or any ancestor uses OR.
         */
        public boolean inOrGroup() {
            if (isOrOperator) {
                return true;
            } else if (parentGroup != null) {
                return parentGroup.inOrGroup();
            }
            return false;
        }
        
        public void appendStatements(StringBuilder query, int indent) {
            // Members are joined with ") || (" or ") && (" inside an outer "(" and ")", so two
            // expressions A and B in an AND give "( A ) && ( B )" across lines.
            String groupOperator = isOrOperator ? ") || (" : ") && (";
            
            if (members.size() > 0) {
                // for root node, output "FILTER ("
                if (parentGroup == null) {
                    appendNewline(query, indent);
                    query.append("FILTER (");
                }
                
                // do not output "(filter)" if there is only one filter without parent
                if (parentGroup != null || members.size() != 1 || !(members.get(0) instanceof FilterExpression)) {
                    indent += 2;
                    
                    appendNewline(query, indent);
                    query.append('(');
                    
                    for (int i=0; i<members.size(); i++) {
                        FilterGroup member = members.get(i);
                        if (member instanceof FilterExpression) {
                            appendNewline(query, indent + 2);
                            query.append(((FilterExpression) member).expression);
                        } else {
                            member.appendStatements(query, indent);
                        }
                        if (i+1 < members.size()) {
                            appendNewline(query, indent);
                            query.append(groupOperator);
                        }
                    }
                    
                    appendNewline(query, indent);
                    query.append(')');
                    
                    indent -= 2;
                } else {
                    query.append(((FilterExpression) members.get(0)).expression);
                }
                
                // for root node, output ')'
                if (parentGroup == null) {
                    appendNewline(query, indent);
                    query.append(")");
                }
            }
        }
        
        /**
         * Collect property-value sets of all filters grouped by FILTER clause or "||" value filters
         * @return
         */
        public List<VarValuesTable> getVarValuesTables() {
            // Returns null for a group with no members. Otherwise it expands one empty starting
            // table.
            List<VarValuesTable> outTables = null;
            if (members.size() > 0) {
                List<VarValuesTable> inTables = new ArrayList<VarValuesTable>();
                inTables.add(new VarValuesTable());
                outTables = addMembersToTables(inTables);
            }
            return outTables;
        }
        
        /**
         * Computes the value tables. In an AND group, every member adds its values to the same
         * tables, and two filters on one variable merge their value sets. In an OR group, each
         * member gets fresh copies of the input tables, so every branch produces separate tables.
         * For example, an OR of ?a="x" and ?b="y" gives {?a:{x}} and {?b:{y}}, which become rows
         * "( x UNDEF )" and "( UNDEF y )".
         */
        private List<VarValuesTable> addMembersToTables(List<VarValuesTable> inTables) {
            List<VarValuesTable> outTables = new ArrayList<VarValuesTable>();
            List<VarValuesTable> useTables = new ArrayList<VarValuesTable>();
            
            if (!isOrOperator) {
                useTables.addAll(inTables);
            }
            for (FilterGroup member:members) {
                if (isOrOperator) {
                    useTables.clear();
                    for (VarValuesTable inTable:inTables) {
                        VarValuesTable useTable = new VarValuesTable();
                        useTable.putAll(inTable);
                        useTables.add(useTable);
                        outTables.add(useTable);
                    }
                }
                if (member instanceof FilterExpression) {
                    // add filter values to existing tables
                    String variableName = ((FilterExpression) member).variableName;
                    List<String> varValues = ((FilterExpression) member).varValues;
                    for (VarValuesTable varValuesTable:useTables) {
                        Set<String> existingValues = varValuesTable.get(variableName);
                        if (existingValues == null) {
                            varValuesTable.put(variableName, new HashSet<String>(varValues));
                        } else {
                            existingValues.addAll(varValues);
                        }
                    }
                } else {
                    // An AND subgroup changes and returns the tables it was given, which are
                    // already in outTables here. A nested OR subgroup returns new copies, which
                    // must be added explicitly.
                    useTables = member.addMembersToTables(useTables);
                    if (isOrOperator && member.isOrOperator) {
                        outTables.addAll(useTables);
                    }
                }
            }
            if (!isOrOperator) {
                outTables.addAll(useTables);
            }
            
            return outTables;
        }
        
        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            
            String operator = isOrOperator ? " OR " : " AND ";
            for (int i=0; i<members.size(); i++) {
                str.append('(').append(members.get(i)).append(')');
                if (i+1 < members.size()) {
                    str.append(operator);
                }
            }
            return str.toString();
        }
    }

    /**
     * One filter condition. variableName is its key in the VALUES tables, and varValues holds the
     * entries for that column.
     */
    private class FilterExpression extends FilterGroup {
        protected String variableName = null;
        protected String expression = null;
        protected List<String> varValues = null;
        
        public FilterExpression(String variableName, String expression, List<String> varValues) {
            super(false);
            this.variableName = variableName;
            this.expression = expression;
            this.varValues = varValues;
        }
        
        @Override
        public String toString() {
            return new StringBuilder(String.valueOf(variableName)).append('(').append(varValues.size()).append(" values) = ").append(expression).toString();
        }
        
    }
    
    /**
     * One line of graph pattern text plus its kind. Equality compares text and kind.
     * addBindStatement uses it to avoid duplicates, and addGraphStatement uses it to find the
     * statement to insert after.
     */
    private class QueryStatement {
        private String statement = null;
        private QueryElementKind kind;
        
        /**
         * Create a REQUIRED graph statement
         * 
         * @param statement
         */
        public QueryStatement(String statement) {
            this(statement, QueryElementKind.Required);
        }

        /**
         * Create a typed graph statement
         * 
         * @param statement
         * @param kind
         */
        public QueryStatement(String statement, QueryElementKind kind) {
            this.statement = statement;
            this.kind = kind;
        }
        public QueryElementKind getStatementKind() {
            return kind;
        }
        /**
         * A NotExists statement is never changed, so relaxing a filter to optional cannot turn a
         * NOT EXISTS pattern into an OPTIONAL one.
         */
        protected void setStatementKind(QueryElementKind newKind) {
            if (kind != QueryElementKind.NotExists) {
                kind = newKind;
            }
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof QueryStatement) {
                QueryStatement that = (QueryStatement) obj;
                return (statement.equals(that.statement)
                        && kind == that.kind);
            } else {
                return false;
            }
        }

        /**
         * Optional and NotExists statements are wrapped on one line, for example "OPTIONAL {?r_uri
         * dcterms:creator ?r_creator.}".
         */
        public void appendStatement(StringBuilder query, int indent) {
            appendNewline(query, indent);
            if (kind == QueryElementKind.Required) {
                query.append(statement);
            } else if (kind == QueryElementKind.NotExists) {
                query.append(NOT_EXISTS).append(statement).append(SECTION_END);
            } else {
                query.append(OPTIONAL).append(statement).append(SECTION_END);
            }
        }
        
        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            appendStatement(result, 0);
            return result.toString();
        }
    }

    /**
     * A group of statements written as one unit. A Required compound writes its members inline
     * without braces, as in the multi-line project FILTER. Optional and NotExists compounds wrap
     * their members in an indented block. Equality compares kind and members in order.
     */
    private class CompoundStatement extends QueryStatement {
        protected List<QueryStatement> statements = new ArrayList<QueryStatement>();
        
        public CompoundStatement(QueryElementKind kind) {
            super(null, kind);
        }

        public void add(QueryStatement statement) {
            statements.add(statement);
        }

        @Override
        public boolean equals( Object obj ) {
            Boolean isEqual = false;
            if (obj instanceof CompoundStatement) {
                CompoundStatement that = (CompoundStatement)obj;

                isEqual = (getStatementKind() == that.getStatementKind() && 
                        statements.size() == that.statements.size());
                for (int i = 0; isEqual && i < statements.size(); i++) {
                    isEqual = statements.get(i).equals(that.statements.get(i));
                }
            }
            return isEqual;
        }
        
        @Override
        public void appendStatement(StringBuilder query, int indent) {
            final QueryElementKind kind = getStatementKind();

            if (kind == QueryElementKind.Optional) {
                // Add optional filter string
                appendNewline(query, indent);
                query.append(OPTIONAL);
                indent += IndentLevel;
            } else if (kind == QueryElementKind.NotExists) {
                // Add not exists filter string
                appendNewline(query, indent);
                query.append(NOT_EXISTS);
                indent += IndentLevel;
            }

            for (QueryStatement statement:statements) {
                statement.appendStatement(query, indent);
            }

            if (kind == QueryElementKind.Optional || kind == QueryElementKind.NotExists) {
                indent -= IndentLevel;
                appendNewline(query, indent);
                query.append(SECTION_END);
            }
        }
    }

    /**
     * A union with more than one member is written as "{ A } UNION { B }". One member is written
     * inline.
     */
    private class UnionStatement extends CompoundStatement {
        public UnionStatement() {
            super(QueryElementKind.Required);
        }

        @Override
        public void appendStatement(StringBuilder query, int indent) {
            int numSections = statements.size();
            int count = 0;
            
            if (numSections > 1) {
                appendNewline(query, indent);
                query.append(SECTION_START);
                indent += IndentLevel;
            }

            for (QueryStatement statement:statements) {
                statement.appendStatement(query, indent);
                if (++count < numSections) {
                    appendNewline(query, indent - IndentLevel);
                    query.append(SECTION_END + " UNION " + SECTION_START);
                }
            }
            
            if (numSections > 1) {
                indent -= IndentLevel;
                appendNewline(query, indent);
                query.append(SECTION_END);
            }
        }
    }


    /**
     * Triple text "subject predicate object." The predicate must contain a colon, or substring
     * throws. Only the part before the first colon is recorded as a prefix, so
     * "rdfs:label|dcterms:title" records just "rdfs".
     */
    private class RdfTriple extends QueryStatement {
        String subject;
        String propertyId;
        String object;
        
        public RdfTriple(String subject, String propertyId, String object) {
            this(subject, propertyId, object, QueryElementKind.Required);
        }
        
        public RdfTriple(String subject, String propertyId, String object, QueryElementKind kind) {
            super(new StringBuilder(String.valueOf(subject))
                    .append(' ').append(propertyId).append(' ').append(object).append('.').toString(),
                    kind);
            this.subject = subject;
            this.propertyId = propertyId;
            this.object = object;

            // add namespace prefix to prefix set
            int colonInd = propertyId.indexOf(":");
            final String prefix = propertyId.substring(0, colonInd);
            prefixes.add(prefix);
        }
    }
    
    private class Resource {
        /**
         * With arguments concept and version, this gives "?r_ver dcterms:isVersionOf ?r_uri;
         * rdf:type oslc_config:VersionResource.", which is added as an optional statement.
         */
        private static final String VERSION_URI_format = 
                "{1} dcterms:isVersionOf {0}; rdf:type oslc_config:VersionResource.";
        /**
         * Arguments are resource, concept and version variables. The resource variable becomes the
         * concept URI with the config marker appended when a version statement matched, and the
         * plain concept URI otherwise.
         */
        private static final String VERSION_BIND_format = 
                "BIND( IF (bound({2}), concat(str({1}), \"" + QueryBuilderParser_SPARQL.ConfigUriMarker + "\"), {1}) as {0})";
        /**
         * The quoted '{' and '}' make MessageFormat output literal braces. The filter keeps
         * resources with no project area, or whose project area is not marked archived.
         */
        private static final String ARCHIVED_PROJECT_FILTER_format =
                "FILTER( !bound({0}) || NOT EXISTS'{' {0} oslc:archived true. '}')";

        private String domainId;
        private String domainLabel;
        private IMetaType metaType;
        /**
         * Starts as Required. Only setResourceKind changes it, following the transitions described
         * there.
         */
        private QueryElementKind resourceKind;
        
        String resourceVar;
        String conceptUri;
        /**
         * Prevents writing a resource twice when it is reached both through a path chain and
         * through its ResourceGroup. It is set even when nothing was written.
         */
        private boolean appendedToQuery = false;
        private List<QueryStatement> graphStatements = new ArrayList<QueryStatement>();
        /**
         * The last keepCount entries of graphStatements are the project and version statements.
         * Default insertions go before them, and findExistingPropertyStatement skips them.
         */
        private int keepCount = 0;
        /**
         * Only the first successor is kept. It is written inside this resource's block, so an
         * optional target's block nests within its source's block.
         */
        private Resource nextPathResource = null;
        private List<QueryStatement> bindStatements = new ArrayList<QueryStatement>();
        
        /**
         * compute variable name
         * add rdf:type statement
         * add projectArea statement
         * add version URI statement and resource URI bind statement
         */

        Map<String, String> propertyVars = new HashMap<String, String>();
        
        public Resource(String origDomainId, String domainLabel, IMetaType metaType, ReportFilterItems dynamicFilters) {

            // The variable name uses the id before the work-item conversion. Two resources with
            // ids that convert to the same type therefore keep different variable names.
            resourceVar = QueryBuilderParser_SPARQL.this.computeResourceVariable(origDomainId, domainLabel);
            conceptUri = new StringBuilder(resourceVar).append(CONCEPT_URI).toString();
            domainId = QueryBuilderParser_SPARQL.this.convertWorkItemType(origDomainId);
            this.domainLabel = domainLabel;
            this.metaType = metaType;
            resourceKind = QueryElementKind.Required;

            // add namespace prefix to prefix set
            int colonIndex = domainId.indexOf(":");
            if (colonIndex > 0) {
                prefixes.add(domainId.substring(0, colonIndex));
            }

            // add rdf:type statement
            if (!metaType.getShortID().equals("oslc:Resource")) {
                addGraphStatement(getRdfTypeTriple(), GraphInsertPosition.Append, null);
            }

            // add PROJECT_AREA triple (in keepStatements)
            String projectAreaUri = new StringBuilder(String.valueOf(resourceVar)).append(PROJECT_AREA_URI).toString();
            // This triple is appended before keepCount grows, so it lands at the end of the list.
            // The increment then moves it into the keep block.
            RdfTriple extractProject = new RdfTriple(getConceptUriVariable(), PROCESS_PROJECT_AREA, projectAreaUri, QueryElementKind.Optional);
            addGraphStatement(extractProject, GraphInsertPosition.Append, null);
            keepCount++;
            
            // add PROJECT_ID filter (in keepStatements)
            // FILTER( ?<resource>_paUri=<projectID1> || ?<resource>_paUri=<projectID2>)
            
            if (projectFilterUris.size() == 0) {
                // filter out archived projects
                QueryStatement projectFilter = new QueryStatement(
                        MessageFormat.format(ARCHIVED_PROJECT_FILTER_format, projectAreaUri));
                addGraphStatement(projectFilter, GraphInsertPosition.Append, extractProject);
                keepCount++;
            } else {
            	LimitScopeFilterItem dynamicProjectFilter = 
            	        dynamicFilters.getGlobalDynamicProjectFilter();
                if (dynamicProjectFilter != null) {
                    // add resource type to the dynamic project filter
                    dynamicProjectFilter.addResourceType(metaType);
                }

                // One URI gives "FILTER( ?r_paUri=<A>)". Several URIs give a Required compound
                // whose lines "FILTER( ?r_paUri=<A>", "     || ?r_paUri=<B>" and ")" form one
                // FILTER.
                StringBuilder filterStmt = new StringBuilder(
                        new StringBuilder("FILTER( ").append(projectAreaUri).append("=<").append(escapeIri(projectFilterUris.get(0))).append(">").toString());
                QueryStatement projectFilter = null;

                if (projectFilterUris.size() != 1) {
                    CompoundStatement compoundFilter = new CompoundStatement(QueryElementKind.Required);
                    compoundFilter.add(new QueryStatement(filterStmt.toString()));
                    for (int i = 1; i < projectFilterUris.size(); i++) {
                        compoundFilter.add(new QueryStatement(new StringBuilder("     || ").append(projectAreaUri)
                                .append("=<").append(escapeIri(projectFilterUris.get(i))).append(">").toString()));
                    }
                    compoundFilter.add(new QueryStatement(")"));
                    projectFilter = compoundFilter;
                } else {
                    filterStmt.append(')');
                    projectFilter = new QueryStatement(filterStmt.toString());
                }
                addGraphStatement(projectFilter, GraphInsertPosition.Append, extractProject);
                keepCount++;
            }

            // add version URI statement (in keepStatements)
            String versionUri = new StringBuilder(String.valueOf(resourceVar)).append(VERSION_URI).toString();
            // Added with default Append, which inserts before the existing keep entries. The keep
            // block therefore ends up ordered as version statement, project-area triple, project
            // filter. Because the block starts with an optional statement, Compute's scan for the
            // first non-required statement never goes past it.
            String uriStatement = MessageFormat.format(VERSION_URI_format, conceptUri, versionUri);

            addGraphStatement(new QueryStatement(uriStatement, QueryElementKind.Optional), GraphInsertPosition.Append, null);
            keepCount++;

            // add resource URI bind statement
            String bindStatement = MessageFormat.format(VERSION_BIND_format, resourceVar, conceptUri, versionUri);
            addBindStatement(new QueryStatement(bindStatement, QueryElementKind.Required));

            // These prefixes appear in the fixed statements of every resource, so they are always
            // recorded.
            prefixes.add("rdf");
            prefixes.add("rdfs");
            prefixes.add("dcterms");
            prefixes.add("oslc");
            prefixes.add("oslc_config");
            prefixes.add("process");
            prefixes.add("xsd");
        }

        public String getDomainId() {
            return domainId;
        }

        public String getDomainLabel() {
            return domainLabel;
        }

        /**
         * Uses "rdf:type" with the domain id. For resource shapes it uses "oslc:instanceShape"
         * with the converted id, or with the full metatype URI in angle brackets when the
         * converted id still contains '#'.
         */
        public RdfTriple getRdfTypeTriple() {
            String typePredicate = RDF_TYPE;
            String typeId = getDomainId();
            if (metaType != null && metaType.isResourceShape()) {
                typePredicate = OSLC_SHAPE;
                typeId = convertShortId(typeId,  metaType);
                if (typeId.indexOf('#') > 0) {
                    typeId = new StringBuilder(String.valueOf('<')).append(metaType.getURI()).append('>').toString();
                }
            }
            return new RdfTriple(getConceptUriVariable(), typePredicate, typeId);
        }
        
        /**
         * A Required resource takes any new kind. A NotExists resource becomes Optional when
         * reached by a non-NotExists hop, so a resource first seen under NOT EXISTS and later on
         * an optional path ends up Optional. An Optional resource never changes.
         */
        public void setResourceKind(QueryElementKind newKind) {
            switch (resourceKind) {
            case Required:
                resourceKind = newKind;
                break;
            case NotExists:
                if (newKind != QueryElementKind.NotExists) {
                    resourceKind = QueryElementKind.Optional;
                }
            default:
                break;
            }
        }

        public QueryElementKind getResourceKind() {
            return resourceKind;
        }
        
        public IMetaType getMetaType() {
            return metaType;
        }
        
        public String getVariableName() {
            return resourceVar;
        }

        public String getConceptUriVariable() {
            return conceptUri;
        }

        /**
         * compute a new property variable name for the input propertyId
         * - e.g. dcterms:contributor of resource ?oslc_cm_ChangeRequest1 gets
         *        ?oslc_cm_ChangeRequest1_contributor
         * 
         * @param propertyId
         * @return
         */
        public String computePropertyVariable(String propertyId) {
            // Names are cached per property id. The name uses the part of the sanitized id after
            // its last '_', so "dcterms:title" on "?r" becomes "?r_title". If another property
            // already uses that name, a counter is added, giving "?r_title1", then "?r_title2".
            String propertyVariable = propertyVars.get(propertyId);
            if (propertyVariable == null) {
                // compute property variable name
                String tempId = propertyId.replaceAll(REGEX_INVALID_VAR_CHARS, "_");
                int index = tempId.lastIndexOf('_') + 1;

                String variable = new StringBuilder(String.valueOf(getVariableName())).append('_').append(tempId.substring(index)).toString();

                propertyVariable = variable;
                // append a counter if the name is already used by another property
                int counter = 1;
                while (propertyVars.values().contains(propertyVariable)){
                    propertyVariable = new StringBuilder(String.valueOf(variable)).append(counter++).toString();
                }
                propertyVars.put(propertyId, propertyVariable);
            }
            return propertyVariable;
        }
        
        public boolean isOptional() {
            if (resourceKind == QueryElementKind.Optional) {
                return true;
            }
            return false;
        }
        
        /**
         * Later calls are ignored, so a resource keeps the first target linked to it.
         */
        public void addNextResourceInPath(Resource nextResource) {
            if (nextPathResource == null) {
                nextPathResource = nextResource;
            }
        }
        public void addBindStatement(QueryStatement statement) {
            if (!bindStatements.contains(statement)) {
                bindStatements.add(statement);
            }
        }
        public List<QueryStatement> getBindStatements() {
            return bindStatements;
        }

        /**
         * Computes where to insert. Append after a found statement goes right after it. AtStart
         * goes at index 0, or at the index of the given statement. A required Compute goes before
         * the first non-required statement. Anything else goes before the keep block. For example,
         * in [T, O, V, P, F] with keepCount 3, a required Compute goes at index 1, and an optional
         * one at index 2.
         */
        public void addGraphStatement(QueryStatement statement, GraphInsertPosition posIndicator, QueryStatement existingStatement) {
            int existingPos = -1;
            if (existingStatement != null) {
                for (int i=0; i<graphStatements.size(); i++) {
                    if (graphStatements.get(i).equals(existingStatement)) {
                        existingPos = i;
                        break;
                    }
                }
            }
            int insertPos = graphStatements.size() - keepCount;
            
            // set default insert position (before the keep statements)
            if (posIndicator == GraphInsertPosition.Append && existingPos >= 0) {
                insertPos = existingPos + 1;
            } else if (posIndicator == GraphInsertPosition.AtStart) {
                insertPos = (existingPos < 0 ? 0 : existingPos);
            } else if (posIndicator == GraphInsertPosition.Compute) {
                if (statement.getStatementKind() == QueryElementKind.Required) {
                    // insert at end of graph or before first non-required statement
                    insertPos = graphStatements.size()-keepCount;
                    for (int i=0; i<graphStatements.size(); i++) {
                        if (graphStatements.get(i).getStatementKind() != QueryElementKind.Required) {
                            insertPos = i;
                            break;
                        }
                    }
                } else {
                    // insert at end of graph before the keep statements
                    insertPos = graphStatements.size()-keepCount;
                }
            }
            graphStatements.add(insertPos, statement);
        }
        
        /**
         * Returns a new list. Without keep statements it holds only the first size minus keepCount
         * entries.
         */
        public List<QueryStatement> getGraphStatements(boolean includeKeepStatements) {
            List<QueryStatement> statements = new ArrayList<QueryStatement>();
            
            if (!includeKeepStatements) {
                int num = graphStatements.size() - keepCount;
                for (int i=0; i<num; i++) {
                    statements.add(graphStatements.get(i));
                }
            } else {
                statements.addAll(graphStatements);
            }
                    
            return statements;
        }
        
        public void appendStatements(StringBuilder query, int indent) {
            if (!appendedToQuery) {
                // NotExists resources and resources with only keep statements write nothing. Their
                // patterns, if any, come from NOT EXISTS triples on other resources.
                if (resourceKind != QueryElementKind.NotExists && graphStatements.size() > keepCount) {
                    if (isOptional()) {
                        appendNewline(query, indent);
                        query.append(OPTIONAL);
                        indent += IndentLevel;
                    }
                    // The successor's block is written inside this one, so an optional successor
                    // only matches together with this resource.
                    for (QueryStatement statement:graphStatements) {
                        statement.appendStatement(query, indent);
                    }

                    if (nextPathResource != null) {
                        nextPathResource.appendStatements(query, indent);
                    }
                    if (isOptional()) {
                        indent -= IndentLevel;
                        appendNewline(query, indent);
                        query.append(SECTION_END);
                    }
                }
                appendedToQuery = true;
            }
        }

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            appendStatements(result, 0);
            return result.toString();
        }
    }
    
     /**
      * names holds the SELECT expressions, and groupBy and orderBy hold their clause text or stay
      * empty. variables is the caller's list, which receives a bean for every column.
      */
     private class ColumnSelection {
        List<String> names = new ArrayList<String>();
        StringBuilder groupBy = new StringBuilder();
        StringBuilder orderBy = new StringBuilder();
        List<VariableBean> variables; 
    }
     
     /**
      * Maps each filter variable to its set of VALUES entries. One table corresponds to one
      * alternative group of rows.
      */
     private static class VarValuesTable extends HashMap<String, Set<String>> {
     }
}
