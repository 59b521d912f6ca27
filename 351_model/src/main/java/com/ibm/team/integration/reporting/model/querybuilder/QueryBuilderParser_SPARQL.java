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
import java.util.Iterator;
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
 * Parses JSON output from the QueryBuilder to provide its corresponding SPARQL statement
 * 
 * @see com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser
 */
public class QueryBuilderParser_SPARQL extends QueryBuilderParser {
	// URIs for the validatedBy and validatedByTestPlan elements. The TestPlan extension is stripped off when
	// converting short ids.
	static public final String ValidatedByUri =  "http://open-services.net/ns/rm#validatedBy"; 
    static public final String ValidatedByTestPlanUri =  "http://open-services.net/ns/rm#validatedByTestPlan"; 
		
	// Marker appended to a resource URI when it is bound together with a configuration context
	public static final String ConfigUriMarker = "?oslc_config.context=";
		
    // Regular expression that defines the characters that are not supported as part of a SPARQL variable name.
    // Characters are replaced '_' characters
    private static String REGEX_INVALID_VAR_CHARS = "[#%:.-]";
    // Regular expression that defines the characters that are supported as part of a property id.
    // If a property id contains these characters like '#' the URI must be explicitly specified in the property id
    private static String REGEX_INVALID_PROPERTY_ID_CHARS = ".*[#].*";

    private static final String SECTION_START = "{";
    private static final String SECTION_END = "}";
    private static final String OPTIONAL = "OPTIONAL {";
    private static final String NOT_EXISTS = "FILTER NOT EXISTS {";

    private static final String RDF_TYPE = "rdf:type";
    private static final String OSLC_SHAPE = "oslc:instanceShape";
    private static final String PROCESS_PROJECT_AREA = "process:projectArea";
    private static final String ENUM_PARENT_PREDICATE = "skos:broader";

    private static final String TMP_PROP_VALUE = "_tmp";
    private static final String ENUM_VALUE = "_enumValue";
    private static final String ENUM_VALUE_NONE = "_none";
    private static final String ENUM_NAME = "_enumName";
    private static final String ENUM_FILTER = "_enumFilterValue";
    private static final String ENUM_QUALIFIER = "_enumQualifier";
    private static final String ENUM_PARENT = "_enumParent";
    private static final String ENUM_PARENT_URI = "_enumParentUri";

    private static final String BIND_NO_VALUE = "BIND( \"\" as {0})";
    private static final String BIND_ONE_VALUE = "BIND({0} as {1})";
    private static final String BIND_URI_NAME = "BIND( COALESCE({0}, {1}) as {2})";
    private static final String BIND_TREE_NAME = "BIND( IF(bound({2}), concat( str({0}),  \"/\", str({2})), IF(bound({1}), concat(str({1}),  \"/\", str({0})), {0})) as {3})";

    private static final int IndentLevel = 2;
    private static final int IndentVariables = 4;

    private static final String CONCEPT_URI = "_uri";
    private static final String VERSION_URI = "_ver";
    private static final String PROJECT_AREA_URI = "_paUri";
    // List of namespaces and uris for use in the query preamble
    private Map<String, String> prefixes = new HashMap<String, String>();
    // List of the labels for resources of each domainid. The list is searched to determine the proper variable name to
    // use.
    // If a variable is defined using a domain id with the same label, it can be reused in the query
    private Map<String, List<String>> resourceLabels = new HashMap<String, List<String>>();
    // The kind of optimization to be used for filters. This is computed by computeFilterKind().
    private FilterKind filterKind = null;

    // Optimize filters if filters have not been disabled
    private boolean optimizeFilters = true;
    private static final String OPTIMIZE_DISABLE = "optimize=false";

    // List of project URI's to be used in a filter
    private List<String> projectFilterUris = new ArrayList<String>();
    // List of project URI's to be used in an optimized VALUES statement
    private List<QueryStatement> projectFilterValues = new ArrayList<QueryStatement>();

    // Root node of the filter group parsed from the JSON.
    private FilterGroup rootFilterGroup = null;

    // Any value used in the VALUES statement
    private static final String AnyValue = "UNDEF";

    // Infrastructure for generating and developing VALUES statements
    private static final String ValuesTableBooleanFormat = "\"{0}\"^^xsd:boolean";
    private static final String ValuesTableStringFormat = "\"{0}\"^^xsd:string";
    private static final String ValuesTableUrlFormat = "<{0}>";

    // Lowercase list of applications that support compact rendering
    private static Set<String> compactRenderingAppIds = new HashSet<String>();
    static {
        compactRenderingAppIds.add("cm");
        compactRenderingAppIds.add("qm");
        compactRenderingAppIds.add("rm");
    }

    public QueryBuilderParser_SPARQL(EndpointBean dataSource, Locale locale) {
        super(dataSource, locale);
        String description = dataSource.getDescription();
        optimizeFilters = ((description == null) || (description.toLowerCase(Locale.ENGLISH).indexOf(OPTIMIZE_DISABLE) < 0));
    }

    /**
     * Add a prefix to the query if it has not already been added
     * 
     * @param prefix
     */
    private void addPrefix(String prefix) {
        if (!prefixes.keySet().contains(prefix)) {
            String metaModelUri = metamodelManager.getURLForPrefix(getEndpointUrlFromDataSource(), prefix);
            prefixes.put(prefix, metaModelUri);
        }
    }

    /**
     * @see com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser#getMetaType(java.lang.String)
     */
    @Override
    protected IMetaType getMetaType(String domainId, IMetaModelManager metaModelManager) throws ModelHandleException {
        IMetaType metaType = null;
        int colon = domainId.indexOf(":"); // Determine if a prefix is used
        if (colon > 0) // the domainId refer to a prefix
        {
            metaType = metaModelManager.getTypeForShortId(getDataSource(), domainId);
        }
        return metaType;
    }

    /**
     * @see com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser#getMetaProperty(java.lang.String,
     *      java.lang.String)
     */
    @Override
    protected IMetaProperty getMetaProperty(String domainId, String propertyId) throws ModelHandleException {
        IMetaType metaType = getMetaType(domainId, metamodelManager);
        if (metaType != null) {
            return metaType.getPropertyForShortId(propertyId, null);
        }
        return null;
    }

    /**
     * @see com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser#sanitizeValue(java.lang.String,
     *      com.ibm.team.integration.reporting.common.utils.SanitizeUtil.SanitizeValueType)
     */
    @Override
    protected String sanitizeValue(String value,
            com.ibm.team.integration.reporting.common.utils.SanitizeUtil.SanitizeValueType valueType) {
        return SanitizeUtil.sanitizeSparqlValue(value, valueType);
    }

    /**
     * Processes JSON input from the QueryBuilder to produce SPARQL which returns the requested result set.
     * 
     * @param jsonStr
     *            json input from QueryBuilder-view
     * @param metamodelManager
     *            MetaModelManager to acquire specific property manager for a specific shape
     * @param userUrl
     *            address of user, used in filters
     * @param variables
     *            array of returned column variable names
     * @param updatedJsonString
     *            Array of 1 string element in which the updated JSON string with the variable names is returned
     * @param dynamicFilters
     *            if rebuilding dynamic filters are selected
     * @return SPARQL query
     * @throws ModelHandleException
     */
    public String fromJsonToSparql(String jsonStr, IMetaModelManager metamodelManager, String userUrl,
            List<VariableBean> variables, String[] updatedJsonString, ReportFilterItems dynamicFilters)
            throws ModelHandleException {
        checkMetaModel(metamodelManager);

        jsonStr = preprocessJson(jsonStr, dynamicFilters);

        JsonFactory factory = new JsonFactory();
        JsonParser parser = null;
        ObjectMapper mapper = null;
        JsonNode rootNode = null;
        try {
            parser = factory.createJsonParser(new StringReader(jsonStr));
            mapper = new ObjectMapper(factory);
            rootNode = mapper.readTree(parser);
        } catch (JsonParseException x) {
            throw new ModelHandleException(x.getMessage());
        } catch (IOException x) {
            throw new ModelHandleException(x.getMessage());
        }

        ObjectNode root = (ObjectNode) rootNode;
        ObjectNode topNode = (ObjectNode) root.get("QueryBuilder");

        // Optional list of project URI's to filter on
        JsonNode projectsNode = topNode.get(QueryBuilderConstants.projects);
        if (projectsNode != null && projectsNode.isArray()) {
            processProjectsFilter(projectsNode, dynamicFilters);
        }

        // The query variable indent
        int indent = 0;
        // The list of columns to be returned by the query
        ColumnSelection columns = new ColumnSelection();
        columns.variables = variables;

        // Compute the resource (path) statements
        Group rootPathGroup = processPathGroup(
                topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group), dynamicFilters);
        if (rootPathGroup == null) {
            throw new ModelHandleException("SaveQueryBuilder_Empty");
        }

        // Compute the filter statements
        JsonNode node = topNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);
        if (node != null && node.isObject()) {
            filterKind = computeFilterKind((ObjectNode) node, rootPathGroup);
            processFilterGroup((ObjectNode) node, rootPathGroup, userUrl, null);
        }

        // Compute the result columns to be extracted
        JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);
        if (columnsNode == null || !columnsNode.isArray() || ((ArrayNode) columnsNode).size() == 0) {
            columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
        }
        processResultColumns(columnsNode, rootPathGroup, columns);

        StringBuilder query = new StringBuilder();
        // Add the namespace prefixes
        for (String prefix : prefixes.keySet()) {
            String metaModelUri = prefixes.get(prefix);
            query.append("PREFIX ").append(prefix).append(":");
            query.append(" <").append(metaModelUri).append(">\n");
        }

        // Add the variables to be selected
        appendNewline(query, indent);
        query.append("SELECT DISTINCT ");
        indent += IndentVariables;
        for (String columnName : columns.names) {
            appendNewline(query, indent);
            query.append(columnName);
        }

        // Add the query clause
        indent -= IndentVariables;
        appendNewline(query, indent);
        query.append("WHERE {");
        indent += IndentLevel;

        // Add statements for a Values table, if any
        if (filterKind == FilterKind.USE_VALUES && rootFilterGroup != null) {
            appendValuesClause(query, indent);
        }

        // Add any resource project filters to the resource data
        rootPathGroup.addResourceProjectFiltering(projectFilterUris, dynamicFilters);
        for (QueryStatement statement : projectFilterValues) {
            statement.appendStatement(query, indent);
        }

        // Add the filter statements
        rootPathGroup.appendStatements(query, indent);
        if (filterKind == FilterKind.ONE_FILTER && rootFilterGroup != null) {
            rootFilterGroup.appendStatements(query, indent);
        }

        indent -= IndentLevel;
        appendNewline(query, indent);
        query.append("}");

        // Add the group-by and order-by statements
        if (columns != null) {
            query.append(columns.groupBy);
            query.append(columns.orderBy);
        }

        // Optionally return the updated json string
        if (updatedJsonString != null) {
            if (dynamicFilters.isBuilding()) {
                try {
                    StringWriter w = new StringWriter();
                    JsonGenerator generator = factory.createJsonGenerator(w);
                    mapper.writeTree(generator, rootNode);
                    updatedJsonString[0] = w.toString();
                } catch (JsonParseException x) {
                    throw new ModelHandleException(x.getMessage());
                } catch (IOException x) {
                    throw new ModelHandleException(x.getMessage());
                }
            }
        }

        return query.toString();
    }

    /**
     * Compute an optional list of project URI's to filter on. These are either the dynamic project limit scope values
     * specified in the QueryBuilder or default set for the report if they exist, or the dynamic values supplied at run
     * time.
     * 
     * @param projectsNode
     * @param dynamicFilters
     */
    private void processProjectsFilter(JsonNode projectsNode, ReportFilterItems dynamicFilters) {
    	
        LimitScopeFilterItem dynamicProjectFilter = dynamicFilters.isBuilding() ? dynamicFilters.getGlobalDynamicProjectFilter() : null;
        
        int numOfProjects = projectsNode.size();
        for (int i = 0; i < numOfProjects; ++i) {
            String projectUri = projectsNode.get(i).getTextValue();
            projectFilterUris.add(projectUri);
            
            if  (dynamicProjectFilter != null) {
            	dynamicProjectFilter.addValue(projectUri);
            }
        }
        
        // When not building, runtime project values, if any, replace the defaults from the JSON.
        if (!dynamicFilters.isBuilding()) {
        	List<String> projectUris = dynamicFilters.getRuntimeValues("ProjectIds");
        	if  (projectUris != null && projectUris.size() > 0) {
                projectFilterUris.clear();
                projectFilterUris.addAll(projectUris);
        	}
        }
    }

    /**
     * Uses the Jackson JSON parser to process QueryBuilder json nodes from jsonStr. This method processes the path
     * group
     * 
     * @param groupNode
     *            json node for group element {
     * @param filters
     *            query runtime filter items and values for multiple-use filters
     * @return root LogicalGroup of the SPARQL statements for the group
     * @throws ModelHandleException
     */
    private Group processPathGroup(JsonNode groupNode, ReportFilterItems filters) throws ModelHandleException {
        LogicalGroup group = null;

        JsonNode pathsAndGroups = groupNode.get(QueryBuilderConstants.pathsAndGroups); // pathsAndGroups array
        if (pathsAndGroups != null && pathsAndGroups.size() > 0) {
            String operation = groupNode.get(QueryBuilderConstants.operation).getTextValue();
            group = new LogicalGroup(operation.equals(QueryBuilderConstants.OR));

            // Process sub path-groups
            int numberOfPathsGroups = pathsAndGroups.size();
            for (int i = 0; i < numberOfPathsGroups; ++i) {
                // If { (i.e. path) then process path else if {(i.e group) then process (recursion) group
                JsonNode pathNode = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
                JsonNode subgroupNode = pathsAndGroups.get(i).get(QueryBuilderConstants.group);
                if (subgroupNode != null) // A logical subgroup
                {
                    Group subgroup = processPathGroup(subgroupNode, filters);
                    if (subgroup != null) {
                        group.addMember(subgroup);
                    }
                } else if (pathNode != null) // A path in the current logical group
                {
                    ResourceGroup resGroup = new ResourceGroup();
                    group.addMember(resGroup);
                    JsonNode conditions = pathNode.get(QueryBuilderConstants.conditions);
                    QueryElementKind relationKind = QueryElementKind.Required;
                    if (pathNode.get(QueryBuilderConstants.optional) != null) {
                        relationKind = QueryElementKind.Optional;
                    } else if (pathNode.get(QueryBuilderConstants.notExists) != null) {
                        relationKind = QueryElementKind.NotExists;
                    }
                    // Process sub conditions
                    for (int pathNodeNum = 0; pathNodeNum < conditions.size(); pathNodeNum++) {
                        // The conditions defines the relationships between resources. Each such condition.
                        JsonNode condition = conditions.get(pathNodeNum).get(QueryBuilderConstants.condition);

                        // Get the source resource and create it if necessary
                        Resource sourceResource = getResourceInGroup(condition, QueryBuilderConstants.domain,
                                QueryBuilderConstants.domainLabel, group, resGroup);

                        // Get the property between the source and target resources
                        if (condition.get(QueryBuilderConstants.id) != null) {
                            // The relationship can be optional only if no part of the path is not-exists
                            if (relationKind != QueryElementKind.NotExists) {
                                // Check if the resource is for a required relationship
                                if (condition.get(QueryBuilderConstants.required) != null) {
                                    relationKind = QueryElementKind.Required; // Must explicitly set it so backing up
                                                                              // with left paren works
                                } else if (condition.get(QueryBuilderConstants.optional) != null) {
                                    relationKind = QueryElementKind.Optional;
                                } else if (condition.get(QueryBuilderConstants.notExists) != null) {
                                    relationKind = QueryElementKind.NotExists;
                                }
                            }

                            String targetDomainId = condition.get(QueryBuilderConstants.target).getTextValue();
                            boolean targetUndefined = targetDomainId.equals(QueryBuilderConstants.undefined);
                            IMetaType targetType = null;
                            if (!targetUndefined) {
                                targetType = getMetaType(targetDomainId, metamodelManager);
                            }

                            String sourcePropertyId = condition.get(QueryBuilderConstants.id).getTextValue();
                            IMetaProperty sourceProperty = sourceResource.getMetaType().getPropertyForShortId(
                                    sourcePropertyId, null);
                            sourcePropertyId = convertShortId(sourcePropertyId, sourceProperty);

                            IMetaProperty reversibleProperty = (sourceProperty != null) ? sourceProperty
                                    .getReversibleProperty(targetType) : null;
                            String reversiblePropertyId = null;
                            if (reversibleProperty != null) {
                                reversiblePropertyId = reversibleProperty.getShortID();
                                reversiblePropertyId = convertShortId(reversiblePropertyId, reversibleProperty);
                            }

                            // Get the target resource and add a path (edge) between from the source to the target if
                            // it exists
                            Resource targetResource = null;
                            if (targetUndefined) {
                                // Setup a target resource so that a property triple can be generated from the source to
                                // an existing target property
                                targetResource = new Resource("x", "unknown", null);
                                resGroup.addResource(targetResource);
                            } else {
                                targetResource = getResourceInGroup(condition, QueryBuilderConstants.target,
                                        QueryBuilderConstants.targetLabel, group, resGroup);

                                sourceResource.addNextResourceInPath(targetResource);
                            }

                            // If the path contains a not-exists relationship, it must be applied to the target
                            // resource.
                            if (relationKind == QueryElementKind.NotExists) {
                                targetResource.setResourceKind(QueryElementKind.NotExists);
                            }

                            // Add the triples for the relationship (edge) between the source and target resources. Add
                            // it into the resources at the position
                            // of the source resource with the position indicated by the type of relationship
                            QueryStatement relationship = null;
                            if (reversiblePropertyId == null) {
                                relationship = new RdfTriple(sourceResource.getConceptUriVariable(), sourcePropertyId,
                                        targetResource.getConceptUriVariable(), relationKind);
                                if (relationKind == QueryElementKind.Required) {
                                    sourceResource.addGraphStatement(relationship, GraphInsertPosition.AtStart, null);
                                } else if (relationKind == QueryElementKind.NotExists) {
                                    sourceResource.addGraphStatement(relationship, GraphInsertPosition.Compute, null);
                                } // else add this at the end from its Optional status
                            } else {
                                boolean sourcePropertyIsFake = sourcePropertyId.endsWith("_inv");
                                if (sourcePropertyIsFake) {
                                    relationship = new RdfTriple(targetResource.getConceptUriVariable(),
                                            reversiblePropertyId, sourceResource.getConceptUriVariable(), relationKind);
                                } else {
                                    QueryElementKind unionKind = (relationKind == QueryElementKind.NotExists) ? QueryElementKind.NotExists
                                            : QueryElementKind.Required; // Specify at the union so that backup to AtStart
                                                                         // works for Required relationships
                                    UnionStatement union = new UnionStatement(unionKind);
                                    union.add(new RdfTriple(sourceResource.getConceptUriVariable(), sourcePropertyId,
                                            targetResource.getConceptUriVariable(), QueryElementKind.Required));
                                    union.add(new RdfTriple(targetResource.getConceptUriVariable(), reversiblePropertyId,
                                            sourceResource.getConceptUriVariable(), QueryElementKind.Required));
                                    relationship = union;
                                }
                                // Set the position of the relationship to be either at the start of any paths, or
                                // before any not-exists relationship
                                if (relationKind == QueryElementKind.Required) {
                                    if (sourcePropertyIsFake) {
                                        // The triple's subject is the target resource, so add it there
                                        targetResource.addGraphStatement(relationship, GraphInsertPosition.AtStart, null);
                                    } else {
                                        sourceResource.addGraphStatement(relationship, GraphInsertPosition.AtStart,
                                                null);
                                    }
                                } else if (relationKind == QueryElementKind.NotExists) {
                                    // Compute the position at the end of existing required relationships
                                    sourceResource.addGraphStatement(relationship, GraphInsertPosition.Compute, null);
                                }
                            }
                            if (relationKind == QueryElementKind.Optional) {
                                // Statement is optional, but the optional flag in a relationship is implied by the
                                // relationKind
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
     * Uses the Jackson JSON parser to process QueryBuilder json nodes from jsonStr. This method processes the filter
     * group
     * 
     * @param filterGroupNode
     *            json node for group element {
     * @param rootPathGroup
     *            the root logical group for the paths
     * @param userUrl
     *            address of user, used in filters
     * @param parentFilterGroup
     *            parent group for this group if any
     * @throws ModelHandleException
     */
    private void processFilterGroup(ObjectNode filterGroupNode, Group rootPathGroup, String userUrl,
            FilterGroup parentFilterGroup) throws ModelHandleException {

        String operator = filterGroupNode.get(QueryBuilderConstants.operation).getTextValue();
        FilterGroup thisFilterGroup = new FilterGroup(operator.equals(QueryBuilderConstants.OR));
        if (parentFilterGroup == null) // The root filter group
        {
            rootFilterGroup = thisFilterGroup;
        } else // Add this filter group to the parent
        {
            parentFilterGroup.addMember(thisFilterGroup);
        }

        JsonNode filtersAndGroups = filterGroupNode.get(QueryBuilderConstants.filtersAndGroups);
        if (filtersAndGroups == null) {
            return;
        }

        int numberOfFiltersGroups = filtersAndGroups.size();
        if (numberOfFiltersGroups == 0) {
            return;
        }

        for (int i = 0; i < numberOfFiltersGroups; ++i) {
            // If { (i.e. filter) then process filter else if {(i.e group) then process group (recursion)

            // Generate the SPARQL statement for the filter
            // Find the resource for the filter
            JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
            StringBuilder expression = new StringBuilder();
            List<String> varValues = new ArrayList<String>();
            if (node != null) {
                String propertyValueVar = null;

                // Find the resource variable for the filter
                String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
                String domainLabel = getFilterDomainLabel(node);
                IMetaType metaType = getMetaType(domainId, metamodelManager);
                List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
                if (resources == null || resources.size() == 0) {
                    // No way to create this without support from the pathGroup section
                    throw new ModelHandleException("SaveQueryBuilder_IrrelvantFilter", new String[] { domainLabel });
                }

                // Determine variable name to use.
                String resourceConceptUri = resources.get(0).getConceptUriVariable();

                String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
                IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);

                // Property may be multi-valued, so get the property separator.
                // The separator only gets used for default text filters: is, starts with, etc.
                String multiValueSeparator = metaProperty.getMultiValueStringSeparator();

                // Determine if the filter is dealing with a resource that is all optional. In such a case, then
                // condition must be specially handled as well
                boolean notExists = true;
                boolean resourceIsOptional = false;
                for (Resource resource : resources) {
                    QueryElementKind kind = resource.getResourceKind();
                    if (kind != QueryElementKind.NotExists) {
                        notExists = false;
                    }
                    if (kind == QueryElementKind.Optional) {
                        resourceIsOptional = true;
                    }
                }

                if (notExists) {
                    // If the property is not exists property, then require the domain to be absent. This is done by
                    // requiring that the resource be unbound.
                    propertyValueVar = resourceConceptUri;
                    expression.append("!bound(").append(propertyValueVar).append(") ");
                } else // Generate the filter statement for the property
                {
                    // Determine if a triple needs to be added to the query to extract the variable's property value.
                    // The field of the triple is computed and the triple is generated if there is no
                    // other filter for the same property.
                    String range = metaProperty.getTypeURI();
                    boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
                            || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");

                    // Filter relationship property is optional if the filter applies to the property not being
                    // assigned, or if the filter is inside an OR group
                    boolean isOptional = isFilterUnassigned(node, isDate)
                            || operator.equals(QueryBuilderConstants.OR)
                            || (parentFilterGroup != null && parentFilterGroup.inOrGroup());

                    // Add a resource property triple to the graph if the property is not anyURI; for anyURI the
                    // resource's own uri is filtered.
                    if (propertyId.equals("xsd:anyURI")) {
                        propertyValueVar = resourceConceptUri;
                    } else {
                        propertyValueVar = addGraphTripleForFilterOrColumn(resources, propertyId, node, isOptional);
                    }

                    if (resourceIsOptional) {
                        expression.append(QueryBuilderConstants.openBrace).append("!bound(").append(propertyValueVar)
                                .append(") || ");
                    }
                    // Generate the SPARQL statement matching the property type
                    if (metaProperty.isEnumerationProperty() || metaProperty.isOfUserType()) {
                        // Use regex for enum property values that have regular expressions. The regular expressions
                        // begin with EnumerationRegex with the expression after that. If an alternative expression is
                        // needed, it begins after a || qualifier
                        List<EnumerationValue> possibleValues = null;
                        if (metaProperty.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape
                                || metaProperty.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape) {
                            possibleValues = metaProperty.getListOfPossibleValues(null, null, false, false, null);
                        }
                        JsonNode values = node.get(QueryBuilderConstants.filterValue);
                        if (values == null || values.size() == 0) {
                            continue; // Ignore a filter without values
                        }
                        parseFilterEnumeration(node, values, possibleValues, propertyValueVar, operator, userUrl,
                                expression, varValues);
                    } else {
                        JsonNode value = node.get(QueryBuilderConstants.filterValue);
                        String valueStr = null;
                        // value could be an array or string JsonNode - array node for multiple value property, string
                        // node single value property
                        if (!isDate && (value == null || value.get(0) == null)) {
                            continue; // Ignore a filter without values
                        }
                        if (value != null) {
                            if (value.get(0) != null) {
                                valueStr = value.get(0).getTextValue();
                                valueStr = valueStr.replace("\"", "\\\""); // escape quotation marks when they appear
                                                                           // inside text fields
                            } else {
                                valueStr = value.getTextValue();
                            }
                        }
                        // The value type is determined by the range of the property
                        if (range.equals("http://www.w3.org/2001/XMLSchema#string")) {
                            parseFilterString(node, propertyValueVar, valueStr, expression, varValues,
                                    multiValueSeparator, false);
                        } else if (range.equals("http://www.w3.org/2001/XMLSchema#anyURI")) {
                            // Look for the link to the resource, not to the property.
                            parseFilterString(node, resourceConceptUri, valueStr, expression, varValues,
                                    multiValueSeparator, true);
                        } else if (isDate) {
                            // Determine the value numeric value and numeric operator
                            JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
                            String relativeDateOp = null;
                            if (relativeDateOpNode != null) {
                            	relativeDateOp = relativeDateOpNode.getTextValue();
                            }
                            if (relativeDateOp == null && valueStr == null) { // Ignore a date filter without a value
                                continue;
                            }
                            parseFilterDate(node, propertyValueVar, valueStr, range,
                                    "http://www.w3.org/2001/XMLSchema#", relativeDateOp, expression, varValues);
                        } else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
                            parseFilterBoolean(propertyValueVar, valueStr, expression, varValues);
                        } else // Number
                        if (range.equals("http://www.w3.org/2001/XMLSchema#double")
                                || range.equals("http://www.w3.org/2001/XMLSchema#float")
                                || range.equals("http://www.w3.org/2001/XMLSchema#decimal")
                                || range.equals("http://www.w3.org/2001/XMLSchema#int")
                                || range.equals("http://www.w3.org/2001/XMLSchema#integer")
                                || range.equals("http://www.w3.org/2001/XMLSchema#long")
                                || range.equals("http://www.w3.org/2001/XMLSchema#nonNegativeInteger")) {
                            parseFilterNumber(propertyValueVar, valueStr, range, node,
                                    "http://www.w3.org/2001/XMLSchema#", expression, varValues);
                        }
                    }

                    // Close the optional part of the filter
                    if (resourceIsOptional) {
                        expression.append(QueryBuilderConstants.closedBrace);
                    }
                }

                // Create a FilterExpression object for the filter so that it can be combined with others to create a
                // compound filter statement
                FilterGroup variableFilter = new FilterExpression(propertyValueVar, expression.toString(), varValues);
                thisFilterGroup.addMember(variableFilter);
                if (filterKind == FilterKind.AFTER_PROPERTY) {
                    QueryStatement propFilter = new QueryStatement(new StringBuilder("FILTER(")
                            .append(expression.toString()).append(")").toString());
                    String queryPropertyId = convertShortId(propertyId, metaProperty);
                    boolean isResourceUrlFilter = propertyId.equals("xsd:anyURI");

                    for (Resource resource : resources) {
                        if (isResourceUrlFilter) {
                            // There is no triple for a resource URL, so append the filter to the resource
                            resource.addGraphStatement(propFilter, GraphInsertPosition.Append, null);
                        } else {
                            QueryStatement graphStatement = findExistingPropertyStatement(resource, queryPropertyId);
                            if (graphStatement != null) {
                                // Insert the filter statement right after the statement for the property's triple
                                resource.addGraphStatement(propFilter, GraphInsertPosition.Append, graphStatement);
                            }
                        }
                    }
                }
            } else // Filter groups within the filter group
            {
                node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
                if (node != null && !isEmptyGroup(node)) {
                    // Generate the SPARQL statement for the member of this group's filter group
                    processFilterGroup((ObjectNode) node, rootPathGroup, userUrl, thisFilterGroup);
                }
            }
        }
    }

    /**
     * Generate the statements for the resource columns. This also result in the creation of the triples associated with
     * any columns. The columns are generated from the columnsNode
     * 
     * @param columnsNode
     * @param rootPathGroup
     * @param columns
     * @throws ModelHandleException
     */
    private void processResultColumns(JsonNode columnsNode, Group rootPathGroup, ColumnSelection columns)
            throws ModelHandleException {

        // Backup processing for sort order, index by sort key
        List<Integer> sortOrder_Numbers = new ArrayList<Integer>();

        // Collect the sort orders up front, so that the sort position of each column can be determined as the
        // columns are processed
        for (int i = 0; i < columnsNode.size(); i++) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn); // A
                                                                                                             // resultColumn
            if (columnNode != null) {
                // Now get the sort settings
                if (columnNode.get(QueryBuilderConstants.sortType) != null) {
                    // Use sort order if specified, or a default positive value
                    int order = 0;
                    boolean okNumber = false;
                    if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
                        String numbr = columnNode.get(QueryBuilderConstants.sortOrder).getTextValue();
                        try {
                            order = Integer.parseInt(numbr);
                            okNumber = true;
                        } catch (NumberFormatException x) {
                        }
                    } else {
                        okNumber = true;
                    }

                    if (okNumber == true) {
                        sortOrder_Numbers.add(Integer.valueOf(order));
                    }
                }
            }
        }

        if (sortOrder_Numbers.size() > 1) {
            Collections.sort(sortOrder_Numbers, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1.intValue() > o2.intValue() ? 1 : (o1 == o2 ? 0 : -1);
                }
            });

        }

        // Construct a query for each result property in columnsNode
        String[] sortList = null;
        if (sortOrder_Numbers.size() > 0) {
            sortList = new String[sortOrder_Numbers.size()];
        }
        List<String> nonModifiedColumns = new ArrayList<String>(columnsNode.size());
        boolean modifiedColumnExists = false;

        for (int i = 0; i < columnsNode.size(); i++) {
            ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn); // A
                                                                                                             // resultColumn
            if (columnNode != null) {
                // First check for a custom column
                boolean isCustomColumn = false;
                String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
                String domainId = columnNode.get(QueryBuilderConstants.domain).getTextValue();

                IMetaProperty metaProperty = null;
                if (propertyId.equals(QueryBuilderConstants.CustomColumnId)
                        || QueryBuilderConstants.CustomDomain.equals(domainId)) {
                    isCustomColumn = true;
                } else { // get metaProperty
                    metaProperty = getMetaProperty(domainId, propertyId);

                    if (metaProperty == null) {
                        isCustomColumn = true;
                    }
                }

                if (isCustomColumn) // This is a custom column with or without a value at report setup
                {
                    JsonNode variableNameObj = columnNode.get(QueryBuilderConstants.variableName);
                    if (variableNameObj != null) {
                        String variableName = variableNameObj.getTextValue();
                        String columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
                        String variableType = columnNode.get(QueryBuilderConstants.variableType).getTextValue();

                        columns.variables.add(new VariableBean(variableName, variableType, columnLabel, i));
                        // For custom data, no SPARQL statements are created.
                    }
                } else // This is a shape-defined property column
                {
                    String domainLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
                    IMetaType metaType = getMetaType(domainId, metamodelManager);

                    // Remove " [n]" from domain label added for mutliple use resource definitions
                    int ind = domainLabel.lastIndexOf("[");
                    if (ind > 0) {
                        domainLabel = domainLabel.substring(0, ind - 1);
                    }

                    String columnLabel = null;
                    if (columnNode.get(QueryBuilderConstants.customLabel) != null) {
                        columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
                    }

                    // Validate that the resource definition occurs in the path group.
                    List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
                    if (resources == null || resources.size() == 0) {
                        // No way to create this without support from the pathGroup section
                        throw new ModelHandleException("SaveQueryBuilder_IrrelvantResultColumn", new String[] {
                                columnLabel, domainLabel });
                    }

                    // Add the triples for the column and get the variable name
                    String propertyVariable = null;
                    if (propertyId.equals("xsd:anyURI")) {
                        propertyVariable = resources.get(0).getVariableName();
                    } else {
                        propertyVariable = addGraphTripleForFilterOrColumn(resources, propertyId, null, false);
                    }
                    metaProperty = metaType.getPropertyForShortId(propertyId, null);

                    if (columnLabel == null) {
                        columnLabel = metaProperty.getDisplayName(null);
                    }

                    // Add any column modifiers
                    String modifier = null;
                    String modifiedColumnPropertyName = propertyVariable;
                    if (columnNode.get(QueryBuilderConstants.modifier) != null) {
                        modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();

                        if (modifier.trim().length() > 0) {
                            // Verify that the modifier will return a valid value
                            String range = metaProperty.getTypeURI();
                            boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
                                    || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
                            String xsdTypeName = range.substring("http://www.w3.org/2001/XMLSchema#".length());
                            boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(xsdTypeName);
                            if (modifier.equalsIgnoreCase(QueryBuilderConstants.min)
                                    || modifier.equalsIgnoreCase(QueryBuilderConstants.max)) {
                                if (!isDate && !isNumber) {
                                    throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX",
                                            new String[] { columnLabel });
                                }
                            } else if (modifier.equalsIgnoreCase(QueryBuilderConstants.avg)
                                    || modifier.equalsIgnoreCase(QueryBuilderConstants.sum)) {
                                if (!isNumber) {
                                    throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM",
                                            new String[] { columnLabel });
                                }
                            }

                            modifiedColumnExists = true;
                            modifiedColumnPropertyName = propertyVariable + "_" + modifier;
                            StringBuilder columnNameString = new StringBuilder();
                            columnNameString.append(QueryBuilderConstants.openBrace).append(modifier)
                                    .append(QueryBuilderConstants.openBrace).append(propertyVariable)
                                    .append(QueryBuilderConstants.closedBrace).append(" AS ")
                                    .append(modifiedColumnPropertyName).append(QueryBuilderConstants.closedBrace);
                            columns.names.add(columnNameString.toString());
                        } else {
                            modifier = null;
                        }
                    }

                    if (modifier == null) {
                        nonModifiedColumns.add(propertyVariable);
                        columns.names.add(propertyVariable);
                    }

                    // Get the datatype of the column
                    String type = null;
                    final String httpTypeString = "xsd:anyURI";

                    if("COUNT".equals(modifier)){
                        type = "xsd:integer";
                    } else if (propertyVariable.endsWith("URL"))   {
                        type = httpTypeString;                // External hyperlink to the resource
                    } else {
                        type = metaProperty.getTypeURI();
                        if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
                            type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
                        }
                    }

                    // For anyURI columns, override id with compact rendering application id if the columns uses compact
                    // rendering
                    String metamodelId = propertyId;
                    if (type.equals(httpTypeString)) {
                        metamodelId = getApplicationForCompactRendering(metaType);
                    }

                    columns.variables.add(new VariableBean(modifiedColumnPropertyName.substring(1), // Remove the leading ?
                            type, columnLabel, i, metamodelId));

                    // Record the variable name and type for use when building the application data sets
                    columnNode.put(QueryBuilderConstants.variableName, modifiedColumnPropertyName.substring(1));
                    columnNode.put(QueryBuilderConstants.variableType, type);

                    // Now get the sort settings for the column
                    if (columnNode.get(QueryBuilderConstants.sortType) != null) {
                        String sort = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
                        // Use sort order if specified, or a default positive value
                        int order = 0;
                        boolean okNumber = false;
                        if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
                            String numbr = columnNode.get(QueryBuilderConstants.sortOrder).getTextValue();
                            try {
                                order = Integer.parseInt(numbr);
                                okNumber = true;
                            } catch (NumberFormatException x) {
                            }
                        } else {
                            okNumber = true;
                        }

                        if (okNumber == true) {
                            for (int j = 0; j < sortOrder_Numbers.size(); j++) {
                                if (sortOrder_Numbers.get(j).intValue() == order) {
                                    int pos = j;
                                    while (sortList[pos] != null && pos < sortList.length) {
                                        pos++;
                                    }

                                    sortList[pos] = new StringBuilder(String.valueOf(sort))
                                            .append(QueryBuilderConstants.openBrace)
                                            .append(modifiedColumnPropertyName).append(QueryBuilderConstants.closedBrace)
                                            .toString();
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        }

        if (modifiedColumnExists && nonModifiedColumns.size() > 0) {
            columns.groupBy.append(QueryBuilderConstants.newLine);
            columns.groupBy.append("GROUP BY ");
            for (int groupByIndex = 0; groupByIndex < nonModifiedColumns.size(); groupByIndex++) {
                columns.groupBy.append(nonModifiedColumns.get(groupByIndex));
                if (groupByIndex < nonModifiedColumns.size() - 1) {
                    columns.groupBy.append("\n         ");
                }
            }
        }

        if (sortList != null) {
            columns.orderBy.append(QueryBuilderConstants.newLine);
            columns.orderBy.append("ORDER BY ");
            for (int orderByIndex = 0; orderByIndex < sortList.length; orderByIndex++) {
                columns.orderBy.append(sortList[orderByIndex]);
                if (orderByIndex < sortList.length - 1) {
                    columns.orderBy.append("\n         ");
                }
            }
        }
    }

    /**
     * Define the triple in the left part of the filter expression. This not does result in the creation of a statement
     * if the property already has a triple in the resource with the same source.
     * 
     * @param resources
     *            the resources defined for this filter; the first one is used to compute the variable name
     * @param propertyId
     *            short ID of the property
     * @param filterNode
     *            the JSon for the filter, or null for a result column
     * @param isOptional
     *            containment of the triple is optional in the graph. By default, they are required. Any expressions
     *            using the variable does not need to use optional since unbound values are filtered by the ! bound
     *            statements.
     * @return variable name to use for the property's value or value uri.
     */
    private String addGraphTripleForFilterOrColumn(List<Resource> resources, String propertyId, JsonNode filterNode,
            boolean isOptional) {

        // Required only if not optional and either a filter is defined or the property is title
        QueryElementKind kind = (!isOptional && (filterNode != null || propertyId.equals("dcterms:title"))) ? QueryElementKind.Required
                : QueryElementKind.Optional;

        String propertyValueVar = resources.get(0).computePropertyVariable(propertyId);

        IMetaProperty property = resources.get(0).getMetaType().getPropertyForShortId(propertyId, null);
        propertyId = convertShortId(propertyId, property);

        String predicateValueVar = propertyValueVar;

        // If the value is an object (user or dereferenced enumeration), the predicate value is the object's uri
        // and its name is extracted separately.
        boolean valueIsUser = FOAF.Person.getURI().equals(property.getTypeURI());
        IMetaProperty.EnumPropertyKind enumKind = (valueIsUser == true) ? IMetaProperty.EnumPropertyKind.DEREF_VALUES
                : property.getEnumPropertyKind();
        boolean valueContainsUri = enumKind == IMetaProperty.EnumPropertyKind.DEREF_VALUES
                || enumKind == IMetaProperty.EnumPropertyKind.DEREF_TREE_VALUES ? true : false;

        if (valueContainsUri) {
            predicateValueVar = new StringBuilder(propertyValueVar).append(ENUM_VALUE).toString();
        }

        // Define the variable for any value filtering
        boolean lookForStabeUri = false;
        String filterValueVar = predicateValueVar;
        if ((filterNode != null) && valueContainsUri) {
            // A separate variable is used for value filtering so that the value or its stable uri can match
            filterValueVar = new StringBuilder(propertyValueVar).append(ENUM_FILTER).toString();
            lookForStabeUri = true;
        }

        boolean useUnion = ((filterNode != null) && isOptional && (filterKind == FilterKind.USE_VALUES));

        // Add the property triple to the resource
        for (Resource resource : resources) {
            QueryStatement graphStatement = findExistingPropertyStatement(resource, propertyId);
            if (graphStatement != null) {
                if (isOptional == true) {
                    // Resource already contains statement for property, so reference it in the filter.
                    // Make sure that the statement is optional if requested.
                    graphStatement.setStatementKind(kind);
                }
                continue;
            }

            // A generic resource may have no title, so extract it into a temporary variable and fall back to the
            // resource uri.
            boolean requiredTitleMayNotBeDefined = false;
            if (propertyId.equals("dcterms:title") && resource.getDomainId().equals("oslc:Resource")) {
                predicateValueVar = new StringBuilder(propertyValueVar).append(TMP_PROP_VALUE).toString();
                kind = QueryElementKind.Optional;
                requiredTitleMayNotBeDefined = true;
            }

            // Add a union arm that binds an empty value when the property is not defined
            CompoundStatement unionNoValue = null;
            if (useUnion) {
                kind = QueryElementKind.Required;

                unionNoValue = new CompoundStatement(kind);
                String noValueBind = MessageFormat.format(BIND_NO_VALUE, predicateValueVar);
                unionNoValue.add(new QueryStatement(noValueBind));

                unionNoValue.add(new RdfTriple(resource.getConceptUriVariable(), propertyId, predicateValueVar
                        + ENUM_VALUE_NONE, QueryElementKind.NotExists));
            }

            // Determine the predicate that points to the parent of a value
            String enumParentPredicate = ENUM_PARENT_PREDICATE;
            if ("process:iteration".equals(propertyId)) {
                enumParentPredicate = "process:parentIteration";
            }

            // Generate the object's properties
            String enumName = new StringBuilder(propertyValueVar).append(ENUM_NAME).toString();
            String enumQualifier = new StringBuilder(propertyValueVar).append(ENUM_QUALIFIER).toString();
            String enumParent = new StringBuilder(propertyValueVar).append(ENUM_PARENT).toString();
            String enumParentUri = new StringBuilder(propertyValueVar).append(ENUM_PARENT_URI).toString();
            String labelPredicate = valueIsUser ? "foaf:name" : "rdfs:label|dcterms:title";

            // Compound statement that extracts the value, its name, and any stable uri
            CompoundStatement extractValueCompound = new CompoundStatement(kind);

            // Optional compound statement is used to extract a parent for the purposes of forming a composite name that
            // contains the parents first.
            CompoundStatement extractParentCompound = new CompoundStatement(QueryElementKind.Optional);

            // Frame unions that contain the value filter
            UnionStatement union = new UnionStatement();
            UnionStatement stableUriUnion = new UnionStatement();

            // Generate the needed statements depending on the property type
            switch (enumKind) {
            // Extract text properties with any human readable text string
            case UNKNOWN:
            case MULTI_VALUES: {
                QueryStatement extractValue = new RdfTriple(resource.getConceptUriVariable(), propertyId,
                        predicateValueVar, kind);

                if (useUnion) {
                    union.add(extractValue);
                    union.add(unionNoValue);
                    resource.addGraphStatement(union, GraphInsertPosition.Compute, null);
                } else {
                    resource.addGraphStatement(extractValue, GraphInsertPosition.Compute, null);
                }

                // Bind the property value, falling back to the resource uri when no title is defined
                if (requiredTitleMayNotBeDefined) {
                    String nameBind = MessageFormat.format(BIND_URI_NAME, predicateValueVar,
                            resource.getConceptUriVariable(), propertyValueVar);

                    QueryStatement bindValueName = new QueryStatement(nameBind);
                    resource.addBindStatement(bindValueName);
                }
            }
                break;

            // Extract names for objects defined by a name
            case DEREF_VALUES: {
                // Get the value's uri
                extractValueCompound.add(new RdfTriple(resource.getConceptUriVariable(), propertyId, predicateValueVar));

                // Get its name
                extractValueCompound.add(new RdfTriple(predicateValueVar, labelPredicate, enumName,
                        QueryElementKind.Optional));

                String nameBind = MessageFormat.format(BIND_URI_NAME, enumName, predicateValueVar, propertyValueVar);

                QueryStatement bindValueName = new QueryStatement(nameBind);

                if (lookForStabeUri) {
                    stableUriUnion.add(new RdfTriple(resource.getConceptUriVariable(), propertyId, filterValueVar));
                    stableUriUnion.add(new RdfTriple(predicateValueVar, "owl:sameAs", filterValueVar));
                    extractValueCompound.add(stableUriUnion);
                }

                // Add the statements to the resource
                if (useUnion) {
                    extractValueCompound.add(bindValueName);
                    union.add(extractValueCompound);
                    union.add(unionNoValue);
                    resource.addGraphStatement(union, GraphInsertPosition.Compute, null);
                } else {
                    resource.addGraphStatement(extractValueCompound, GraphInsertPosition.Compute, null);
                    resource.addBindStatement(bindValueName);
                }
            }
                break;

            case DEREF_TREE_VALUES: {
                // Get the value's uri, its parent, and the value's immediate qualifier
                extractValueCompound.add(new RdfTriple(resource.getConceptUriVariable(), propertyId, predicateValueVar));
                extractValueCompound.add(new RdfTriple(predicateValueVar, labelPredicate, enumName));

                // Qualifier is optional
                extractValueCompound.add(new RdfTriple(predicateValueVar, "dcterms:subject", enumQualifier,
                        QueryElementKind.Optional));

                // Get the parent and its title
                extractParentCompound.add(new RdfTriple(predicateValueVar, enumParentPredicate, enumParentUri));
                extractParentCompound.add(new RdfTriple(enumParentUri, "dcterms:title", enumParent));
                if (ENUM_PARENT_PREDICATE.equals(enumParentPredicate)) {
                    // Require the parent to have a parent of its own
                    extractParentCompound.add(new RdfTriple(enumParentUri, enumParentPredicate, enumParentUri
                            + "_ignore"));
                }
                extractValueCompound.add(extractParentCompound);

                // Extract a value that combines the parent or qualifier and the name
                String treeNameBind = MessageFormat.format(BIND_TREE_NAME, enumName, enumParent, enumQualifier,
                        propertyValueVar);

                QueryStatement bindValueName = new QueryStatement(treeNameBind);

                if (lookForStabeUri) {
                    String filterOperator = filterNode.get(QueryBuilderConstants.filterOperator).getTextValue();

                    // Vary look up strategy based on the filter operator used
                    if (QueryBuilderConstants.filterIsInSubtree.equals(filterOperator)) {
                        stableUriUnion.add(new RdfTriple(predicateValueVar, enumParentPredicate + "*", filterValueVar));
                        stableUriUnion.add(new RdfTriple(predicateValueVar, enumParentPredicate + "*/owl:sameAs",
                                filterValueVar));
                        extractValueCompound.add(stableUriUnion);
                    } else if (QueryBuilderConstants.filterIsNotInSubtree.equals(filterOperator)) {
                        // Generate the sub-statements to test
                        CompoundStatement filterNotExists = new CompoundStatement(QueryElementKind.NotExists);
                        String tmpFilterValue = new StringBuilder(filterValueVar).append(TMP_PROP_VALUE).toString();

                        stableUriUnion.add(new RdfTriple(predicateValueVar, enumParentPredicate + "*", tmpFilterValue));
                        stableUriUnion.add(new RdfTriple(predicateValueVar, enumParentPredicate + "*/owl:sameAs",
                                tmpFilterValue));

                        filterNotExists.add(stableUriUnion);

                        JsonNode values = filterNode.get(QueryBuilderConstants.filterValue);
                        StringBuilder subtreeFilter = new StringBuilder("FILTER(");
                        for (int j = 0; j < values.size(); ++j) {
                            if (j > 0) {
                                subtreeFilter.append(" || ");
                            }
                            subtreeFilter.append(new StringBuilder(tmpFilterValue).append(" = <")
                                    .append(encodeIri(values.get(j).getTextValue())).append(">").toString());
                        }
                        subtreeFilter.append(')');

                        filterNotExists.add(new QueryStatement(subtreeFilter.toString()));

                        CompoundStatement notInSubtreeCompound = new CompoundStatement(QueryElementKind.Required);
                        notInSubtreeCompound.add(filterNotExists);

                        // Bind the value to the filter variable
                        String bindFilterValue = MessageFormat.format(BIND_ONE_VALUE, predicateValueVar, filterValueVar);
                        notInSubtreeCompound.add(new QueryStatement(bindFilterValue.toString()));

                        extractValueCompound.add(notInSubtreeCompound);
                    } else // Over lookup using a direct assignment
                    {
                        stableUriUnion.add(new QueryStatement(new StringBuilder("BIND (").append(predicateValueVar)
                                .append(" AS ").append(filterValueVar).append(")").toString()));
                        stableUriUnion.add(new RdfTriple(predicateValueVar, "owl:sameAs", filterValueVar));
                        extractValueCompound.add(stableUriUnion);
                    }
                }

                // Add the statements to the resource
                if (useUnion) {
                    extractValueCompound.add(bindValueName);
                    union.add(extractValueCompound);
                    union.add(unionNoValue);
                    resource.addGraphStatement(union, GraphInsertPosition.Compute, null);
                } else {
                    resource.addGraphStatement(extractValueCompound, GraphInsertPosition.Compute, null);
                    resource.addBindStatement(bindValueName);
                }
            }
                break;
            }
        }

        return (filterNode != null) ? filterValueVar : propertyValueVar;
    }

    /**
     * @param graph
     *            the resource graph to search
     * @param propertyId
     *            id of the property: it must match the short id and have the same subject
     * @return existing triple for the resource and the property value uri
     */
    private QueryStatement findExistingPropertyStatement(Resource graph, String propertyId) {
        QueryStatement propStatement = null;

        for (QueryStatement graphStatement : graph.getGraphStatements(false)) {
            propStatement = findNestedPropertyStatement(graphStatement, graph.getConceptUriVariable(), propertyId);
            if (propStatement != null) {
                return propStatement;
            }
        }
        return null;
    }

    /**
     * @param statement
     *            Statement that contains a triple for some resource
     * @param conceptUri
     *            uri resource that must be the subject of that triple
     * @param propertyId
     *            id of the property that must be in that triple
     * @return a triple with the required subject and predicate or null if not found in statement
     */
    private QueryStatement findNestedPropertyStatement(QueryStatement statement, String conceptUri, String propertyId) {
        if (statement instanceof RdfTriple) {
            RdfTriple triple = (RdfTriple) statement;
            if (triple.propertyId.equals(propertyId) && (triple.subject.equals(conceptUri))) {
                return triple;
            }
        } else if (statement instanceof UnionStatement) {
            UnionStatement union = (UnionStatement) statement;
            QueryStatement propStatement = null;
            for (QueryStatement s : union.statements) {
                propStatement = findNestedPropertyStatement(s, conceptUri, propertyId);
                if (propStatement != null) {
                    return propStatement;
                }
            }
        } else if (statement instanceof CompoundStatement) {
            CompoundStatement compound = (CompoundStatement) statement;
            QueryStatement propStatement = null;
            for (QueryStatement s : compound.statements) {
                propStatement = findNestedPropertyStatement(s, conceptUri, propertyId);
                if (propStatement != null) {
                    return compound;
                }
            }
        }
        return null;
    }

    /**
     * Converts a short id to the form used in the query. For properties of resource shapes and merged shapes, the id
     * is rebuilt from the metadata URI using the prefix of the short id.
     * 
     * @param shortId
     * @param metaData
     * @return
     */
    private String convertShortId(String shortId, IMetaData metaData) {
        if ((metaData != null)
                && ((metaData.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape)
                        || metaData.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape)) {
            // Resource shape of a model, so replace the prefix with the shape prefix
            IMetaModel metaModel = metaData.getMetaModel();
            String metaModelUri = metaModel.getURI();
            String metaDataUri = metaData.getURI();

            if (metaDataUri.startsWith(metaModelUri)) {
                String metaModelPrefix = shortId.substring(0, shortId.indexOf(":") + 1);
                shortId = metaDataUri.replace(metaModelUri, metaModelPrefix);
            }
        }

        // Strip the TestPlan extension from the validatedByTestPlan predicate,
        // so that it is converted into validatedBy.
        if ((metaData != null) && ValidatedByTestPlanUri.equals(metaData.getURI())) {
            int index = shortId.indexOf("TestPlan");
            if (index > 0) {
                shortId = shortId.substring(0, index);
            }
        }
        return shortId;
    }

    /**
     * @param node
     *            Json node containing filter value
     * @param isDate
     *            value is a date if true
     * @return true if the filter is for an unassigned value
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
            if (values != null && values.get(0) != null) {
                filterValue = values.get(0).getTextValue();
            }
        }

        if (filterValue != null && filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            return true;
        }

        return false;
    }

    /**
     * Generate the filter expression for an enumerated property
     * 
     * @param node
     *            Json node containing filter value
     * @param values
     * @param possibleValues
     * @param propertyVariable
     * @param operation
     * @param userUrl
     * @param filterStr
     * @param varValues
     */
    private void parseFilterEnumeration(JsonNode node, JsonNode values, List<EnumerationValue> possibleValues,
            String propertyVariable, String operation, String userUrl, StringBuilder filterStr, List<String> varValues) {

        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();

        // Is and Is not filters only allow one value
        int valueSize = 1;
        if (operator.equals(QueryBuilderConstants.filterIs) || operator.equals(QueryBuilderConstants.filterIsNot)) {
            valueSize = 1;
        } else {
            valueSize = values.size();
            if (valueSize > 1) {
                filterStr.append(QueryBuilderConstants.openBrace);
            }
        }

        for (int j = 0; j < valueSize; j++) {
            if (j > 0) {
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)) {
                    filterStr.append(" && ");
                } else {
                    filterStr.append(" || ");
                }
            }
            String filterValue = values.get(j).getTextValue();

            // Get the corresponding value if there is not already one
            if (possibleValues != null) {
                for (EnumerationValue enumValue : possibleValues) {
                    if (enumValue.getId().equals(filterValue)) {
                        filterValue = enumValue.getValue();
                        break;
                    }
                }
            }

            if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
                filterStr.append("!bound(").append(propertyVariable).append(QueryBuilderConstants.closedBrace);
            } else if (filterValue.startsWith(QueryBuilderConstants.EnumerationRegex)) {
                String regexValue = filterValue.substring(QueryBuilderConstants.EnumerationRegex.length());
                int orSep = regexValue.indexOf("||");
                String altRegexValue = null;
                if (orSep > 0) {
                    altRegexValue = regexValue.substring(orSep + 2);
                    regexValue = regexValue.substring(0, orSep);
                }
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
                        || operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
                        || operator.equals(QueryBuilderConstants.filterIsNot)) {
                    filterStr.append("!");
                }

                if (altRegexValue == null) {
                    filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"")
                            .append(regexValue).append("\")");
                } else {
                    filterStr.append("(");
                    filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"")
                            .append(regexValue).append("\")");
                    filterStr.append(" || ");
                    filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"")
                            .append(altRegexValue).append("\")");
                    filterStr.append(")");
                }
            } else {
                filterStr.append(propertyVariable);
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
                        || operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
                        || operator.equals(QueryBuilderConstants.filterIsNot)) {
                    filterStr.append("!");
                }
                filterStr.append("=");

                if (filterValue.equals(QueryBuilderConstants.filterCurrentuser)) {
                    String userValue = new StringBuilder("<").append(encodeIri(userUrl)).append(">").toString();
                    filterStr.append(userValue);
                    varValues.add(userValue);
                } else {
                    boolean isUrl = filterValue.indexOf("http") == 0;
                    if (isUrl) {
                        filterValue = encodeIri(filterValue);
                    }
                    String oneValue = new StringBuilder(String.valueOf(isUrl ? '<' : '"')).append(filterValue)
                            .append(isUrl ? '>' : '"').toString();
                    filterStr.append(oneValue);
                    if (isUrl) {
                        varValues.add(MessageFormat.format(ValuesTableUrlFormat, filterValue));
                    } else {
                        varValues.add(MessageFormat.format(ValuesTableStringFormat, filterValue));
                    }
                }
            }
        }

        if (valueSize > 1) {
            filterStr.append(QueryBuilderConstants.closedBrace);
        }
    }

    /**
     * Generate the filter expression for a String property
     * 
     * @param node
     *            Json node containing filter value
     * @param propertyVariable
     * @param valueStr
     * @param filterStr
     * @param varValues
     * @param multiValueSeparator
     *            Separator to be used for multiple values
     * @param isUrl
     *            The string is a URL
     */
    private void parseFilterString(JsonNode node, String propertyVariable, String valueStr, StringBuilder filterStr,
            List<String> varValues, String multiValueSeparator, boolean isUrl) {

        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) // No value
        {
            if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(bound(").append(propertyVariable).append(") && str(").append(propertyVariable)
                        .append(")!= \"\")");
            } else {
                filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable)
                        .append(")= \"\")");
            }
        }

        else if (operator.equals(QueryBuilderConstants.filterContains)) {
            filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(valueStr)
                    .append("\", \"i\")");
        } else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
            filterStr.append("!regex(str(").append(propertyVariable).append("), ").append("\"").append(valueStr)
                    .append("\", \"i\")");
        } else if (operator.equals(QueryBuilderConstants.filterStartWith)) {
            filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"^").append(valueStr)
                    .append("\", \"i\")");
            if (multiValueSeparator != null) {
                filterStr.append("|| regex(str(").append(propertyVariable).append("), ").append("\"")
                        .append(multiValueSeparator).append(valueStr).append("\", \"i\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterEndsWith)) {
            filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(valueStr)
                    .append("$\", \"i\")");
            if (multiValueSeparator != null) {
                filterStr.append("|| regex(str(").append(propertyVariable).append("), ").append("\"").append(valueStr)
                        .append(multiValueSeparator).append("\", \"i\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterIs)) {
            filterStr.append("str(").append(propertyVariable).append(")=\"").append(valueStr).append("\" ");
        } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
            filterStr.append("str(").append(propertyVariable).append(")!=\"").append(valueStr).append("\" ");
        }

        if (isUrl) {
            varValues.add(MessageFormat.format(ValuesTableUrlFormat, encodeIri(valueStr)));
        } else {
            varValues.add(MessageFormat.format(ValuesTableStringFormat, valueStr));
        }
    }

    /**
     * Generate the filter expression for a Date property
     * 
     * @param node
     *            Json node containing filter value
     * @param propertyVariable
     * @param valueStr
     * @param range
     * @param xsdSchema
     * @param relativeDateOp
     * @param filterStr
     * @param varValues
     * @throws ModelHandleException
     */
    private void parseFilterDate(JsonNode node, String propertyVariable, String valueStr, String range,
            String xsdSchema, String relativeDateOp, StringBuilder filterStr, List<String> varValues)
            throws ModelHandleException {

        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        if (relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(bound(").append(propertyVariable).append(") && str(").append(propertyVariable)
                        .append(")!= \"\")");
            } else {
                filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable)
                        .append(")= \"\")");
            }
        } else {
            // get the timezone delta
            String tzOffset = "";
            if (this.getLocale() != null) {
                Calendar c = new GregorianCalendar(this.getLocale());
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
                if (offset > 0) {
					int offsetHrs = offset / 1000 / 60 / 60;
					int offsetMins = offset / 1000 / 60 % 60;
                    delta.append(offsetHrs).append("H").append(offsetMins).append("M").append("\"^^xsd:duration");
                    tzOffset = delta.toString();
                }
            }

            String currentDate = "xsd:date(now())";
            String variableDate = new StringBuilder("xsd:date(").append(propertyVariable).append(tzOffset).append(")")
                    .toString();
            int delta = 0;
            char deltaType = 'D';
            if (relativeDateOp != null) {
                if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
                    delta = 1;
                } else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
                    // calculate date for use as filter date
                    try {
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = dateformat.parse(valueStr);
                        Calendar fixedDate = Calendar.getInstance();
                        fixedDate.setTime(date);
                        String fixedDateStr = new StringBuilder("\"").append(dateformat.format(fixedDate.getTime()))
                                .append("T00:00:00.000Z\"").toString();
                        currentDate = new StringBuilder("xsd:dateTime(").append(fixedDateStr).append(")").toString();
                    } catch (ParseException ex) {
                        throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
                    }
                } else if (QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
                    delta = 0;
                } else {
					int number = 1;
					try {
						number = Integer.parseInt(valueStr);
					} catch (NumberFormatException ex) {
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
			
            String duration = new StringBuilder("\"P").append(delta).append(deltaType).append("\"^^xsd:duration")
                    .toString();
            String nextDuration = new StringBuilder("\"P").append(delta + 1).append(deltaType)
                    .append("\"^^xsd:duration").toString();

            String dateDuration = new StringBuilder("(").append(currentDate).append(" - ").append(variableDate)
                    .append(")").toString();
            if (operator.equals(QueryBuilderConstants.filterIs)) {
                filterStr.append("(").append(dateDuration).append(" >= ").append(duration).append(" && ")
                        .append(dateDuration).append(" < ").append(nextDuration).append(")");
            } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(").append(dateDuration).append(" < ").append(duration).append(" || ")
                        .append(dateDuration).append(" >= ").append(nextDuration).append(")");
            } else if (operator.equals(QueryBuilderConstants.filterAfter)) {
                filterStr.append(dateDuration).append(" < ").append(duration);
            } else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
                filterStr.append(dateDuration).append(" < ").append(nextDuration);
            } else if (operator.equals(QueryBuilderConstants.filterBefore)) {
                filterStr.append(dateDuration).append(" >= ").append(nextDuration);
            } else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
                filterStr.append(dateDuration).append(" >= ").append(duration);
            }
            filterStr.append(" ");
        }
    }

    /**
     * Generate the filter expression for a Boolean property
     * 
     * @param propertyVariable
     * @param valueStr
     * @param filterStr
     * @param varValues
     */
    private void parseFilterBoolean(String propertyVariable, String valueStr, StringBuilder filterStr,
            List<String> varValues) {
        if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
            filterStr.append("xsd:boolean(").append(propertyVariable).append(") ");
        } else {
            filterStr.append("(!bound(").append(propertyVariable).append(") || !xsd:boolean(").append(propertyVariable)
                    .append("))");
        }
        varValues.add(MessageFormat.format(ValuesTableBooleanFormat, valueStr));
    }

    /**
     * Generate the filter expression for a Number property
     * 
     * @param propertyVariable
     * @param valueStr
     * @param range
     * @param node
     *            Json node containing filter value
     * @param xsdSchema
     * @param filterStr
     * @param varValues
     * @throws ModelHandleException
     */
    private void parseFilterNumber(String propertyVariable, String valueStr, String range, JsonNode node,
            String xsdSchema, StringBuilder filterStr, List<String> varValues) throws ModelHandleException {

        if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            filterStr.append("(!bound(").append(propertyVariable).append(") || str(").append(propertyVariable)
                    .append(")= \"\")");
        } else {
            String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
            try {
                if (range.equals(new StringBuilder(xsdSchema).append("float").toString())) {
                    Float.parseFloat(valueStr);
                } else if (range.equals(new StringBuilder(xsdSchema).append("double").toString())) {
                    Double.parseDouble(valueStr);
                } else if (range.equals(new StringBuilder(xsdSchema).append("integer").toString())
                        || range.equals(new StringBuilder(xsdSchema).append("int").toString())) {
                    Integer.parseInt(valueStr);
                } else if (range.equals(new StringBuilder(xsdSchema).append("long").toString())
                        || range.equals(new StringBuilder(xsdSchema).append("nonNegativeInteger").toString())) {
                    Long.parseLong(valueStr);
                }
            } catch (NumberFormatException x) {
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
                filterStr.append(propertyVariable).append(" ").append(sparqlOp).append(" ").append(valueStr)
                        .append(" ");
            }
        }
        varValues.add(valueStr);
    }

    /**
     * @param sparqlStr
     * @param numSpaces
     */
    private void appendNewline(StringBuilder sparqlStr, int numSpaces) {
        sparqlStr.append(QueryBuilderConstants.newLine);
        for (int i = 0; i < numSpaces; ++i) {
            sparqlStr.append(" ");
        }
    }

    /**
     * Percent-encodes the characters that are not permitted inside a SPARQL IRI reference.
     * 
     * @param iri
     * @return the IRI text to place between angle brackets
     */
    private static String encodeIri(String iri) {
        if (iri == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(iri.length());
        for (int i = 0; i < iri.length(); ++i) {
            char c = iri.charAt(i);
            if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
                result.append('%').append(String.format("%02X", (int) c));
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

    /**
     * Get the name of the rm, qm or cm application that is associated with the metamodel of a type.
     * 
     * @param metaType
     * @return rm, qm, cm or null if not one of those applications
     */
    private String getApplicationForCompactRendering(IMetaType metaType) {
        String applicationId = metaType.getMetaModel().getURI();
        int nsIndex = applicationId.indexOf("/ns/");
        int cmIndex = applicationId.indexOf("/cm/");
        int rmIndex = applicationId.indexOf("/rm/");
        int rqmIndex = applicationId.indexOf("/rqm/");

        if (nsIndex > 0) {
            applicationId = applicationId.substring(nsIndex + 4);
        } else if (cmIndex > 0) {
            applicationId = applicationId.substring(cmIndex + 1);
        } else if (rmIndex > 0) {
            applicationId = applicationId.substring(rmIndex + 1);
        } else if (rqmIndex > 0) {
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

        applicationId = applicationId.toLowerCase(Locale.ENGLISH);

        return compactRenderingAppIds.contains(applicationId) ? applicationId : null;
    }

    /**
     * Compute the best filter kind that satisfies the filters for the group and any of its sub-groups. The filter group
     * values are recursively evaluated to determine the filter kind.
     * 
     * @param filterGroup
     * @param rootPathGroup
     * @return
     * @throws ModelHandleException
     */
    private FilterKind computeFilterKind(ObjectNode filterGroup, Group rootPathGroup) throws ModelHandleException {
        // USE_VALUES: Group uses only equality filters combined with a logical and, no optional resources, no dates
        // or regular expressions, and all of its subgroups are USE_VALUES.
        // AFTER_PROPERTY: Group and all subgroups are combined with a logical and, so the filters can be applied
        // after the property is defined.
        // ONE_FILTER: otherwise.

        if (optimizeFilters == false) {
            return FilterKind.ONE_FILTER;
        }

        FilterKind bestFilterKind = FilterKind.USE_VALUES;
        boolean usesOnlyAND = true;
        boolean usesEqualOnly = true;
        boolean usesSimpleExpr = true;

        // Get the operation used on the sub-groups. If it is not AND, then the FILTER expression optimization cannot
        // apply and a 1 filter will have to be created.
        String operation = filterGroup.get(QueryBuilderConstants.operation).getTextValue();
        if (operation.equals(QueryBuilderConstants.OR)) {
            usesOnlyAND = false;
        }

        JsonNode filtersAndGroups = filterGroup.get(QueryBuilderConstants.filtersAndGroups);
        if (filtersAndGroups != null) {
            int numberOfFiltersGroups = filtersAndGroups.size();
            for (int i = 0; i < numberOfFiltersGroups; ++i) {
                // If { (i.e. filter)
                // then
                // process filter
                // else if {(i.e group)
                // then process group (recursion)
                JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
                if (node == null) {

                    node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
                    if (node != null && !isEmptyGroup(node)) {
                        // Generate the best SPARQL statement for the filter group
                        FilterKind subKind = computeFilterKind((ObjectNode) node, rootPathGroup);
                        bestFilterKind = FilterKind.values()[Math.min(bestFilterKind.ordinal(), subKind.ordinal())];
                    }
                } else {
                    // Find the resource for the filter
                    String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
                    String domainLabel = getFilterDomainLabel(node);
                    IMetaType metaType = getMetaType(domainId, metamodelManager);
                    List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
                    if (resources != null) {
                        for (Resource resource : resources) {
                            if (resource.isOptional() == true) {
                                // The filter must be used to check for any missing optional value.
                                usesSimpleExpr = false;
                            }
                        }
                    }

                    // Get the property metatype for the filter
                    String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
                    IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
                    if (metaProperty != null) {
                        String range = metaProperty.getTypeURI();
                        boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
                                || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
                        if (isDate) {
                            // Date filters are expressions, so disable this optimization
                            usesSimpleExpr = false;
                        }
                    }

                    // Now check if only equality is used.
                    JsonNode values = node.get(QueryBuilderConstants.filterValue);
                    String valueStr = "";
                    if (values != null) {
                        // value could be an array or string JsonNode - array node for multiple value property, string
                        // node single value property
                        if (values.get(0) != null) {
                            valueStr = values.get(0).getTextValue();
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

                    // Inspect the filter operator to determine if it is a simple operation
                    JsonNode filterOpNode = node.get(QueryBuilderConstants.filterOperator);
                    String filterOp = (filterOpNode != null) ? filterOpNode.getTextValue()
                            : QueryBuilderConstants.filterIs;
                    if (!filterOp.equals(QueryBuilderConstants.filterIs)
                            && !filterOp.equals(QueryBuilderConstants.filterIsAnyOf)
                            && !filterOp.equals(QueryBuilderConstants.filterIsInSubtree)
                            || valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
                        usesEqualOnly = false;
                    }
                }
            }
        }

        FilterKind groupFilterKind = FilterKind.ONE_FILTER;
        if (bestFilterKind == FilterKind.USE_VALUES && usesOnlyAND == true && usesEqualOnly == true
                && usesSimpleExpr == true) {
            groupFilterKind = FilterKind.USE_VALUES;
        } else if ((bestFilterKind == FilterKind.USE_VALUES || bestFilterKind == FilterKind.AFTER_PROPERTY)
                && usesOnlyAND == true) {
            groupFilterKind = FilterKind.AFTER_PROPERTY;
        }

        return groupFilterKind;
    }

    /**
     * Appends the "VALUES" clause into the SPARQL query on which the dynamic filters are applied.
     * 
     * @param query
     *            SPARQL query buffer under construction
     * @param indent
     *            current indent level
     */
    private void appendValuesClause(StringBuilder query, int indent) {

        List<VarValuesTable> varValuesTables = rootFilterGroup.getVarValuesTables();
        if (varValuesTables == null || varValuesTables.size() <= 0) {
            return; // No tables to define in the output
        }
        // Create list of distinct variables in the tables of any sort
        List<String> variables = new ArrayList<String>();
        for (VarValuesTable filterValues : varValuesTables) {
            for (String variable : filterValues.keySet()) {
                if (!variables.contains(variable)) {
                    variables.add(variable);
                }
            }
        }

        // Now create VALUES entries for the rows using the column list to determine the order of the values. Where
        // necessary, the VALUES will include an UNDEF value for variables with no filter values
        List<String> valuesEntries = generateValuesClauseRows(variables, varValuesTables);

        // Generate the first lines of the VALUES clause
        appendNewline(query, indent);
        query.append("VALUES (");
        for (String variable : variables) {
            query.append(' ').append(variable);
        }
        query.append(" )");
        appendNewline(query, indent);
        query.append("{");

        // Append the values for each row
        indent += IndentLevel;
        for (String entry : valuesEntries) {
            appendNewline(query, indent);
            query.append(entry);
        }

        // Close the VALUES clause
        indent -= IndentLevel;
        appendNewline(query, indent);
        query.append("}");
    }

    /**
     * Generate the values for the rows of the entire Values clause. The rows of values are processed table by table.
     * 
     * @param variables
     *            list of variable names
     * @param varValuesTables
     *            list of filter tables for the filter table
     * @return
     */
    private List<String> generateValuesClauseRows(List<String> variables, List<VarValuesTable> varValuesTables) {
        // Initialize the rows which will contain the VALUES entries to be output in the query. Start with a starting "("
        // for the group to be added to the cumulative list of values
        List<String> valuesClauseRows = new ArrayList<String>();
        List<String> initialGroupEntry = new ArrayList<String>(1);
        initialGroupEntry.add("(");

        // Process the tables and add their values to the list of valuesClauseRows
        for (VarValuesTable varValuesTable : varValuesTables) {
            if (varValuesTable.size() > 0) {
                List<String> tableRows = processFilterValuesTable(variables, initialGroupEntry, varValuesTable);
                for (String entry : tableRows) {
                    valuesClauseRows.add(entry + " )");
                }
            }
        }

        return valuesClauseRows;
    }

    /**
     * Process the table and add values to the list of rows. Variables that are not contained in this table match any
     * value, so they get UNDEF.
     * 
     * @param variables
     *            list of variables to be ordered
     * @param initialValues
     *            list of initial rows
     * @param varValuesTable
     *            table to append
     * @return list of rows that contain both old and new values for the variable
     */
    private List<String> processFilterValuesTable(List<String> variables, List<String> initialValues,
            VarValuesTable varValuesTable) {

        List<String> valuesClauseRows = new ArrayList<String>(initialValues);
        Set<String> matchAnyValue = new HashSet<String>(1);
        matchAnyValue.add(AnyValue);

        // Process the table variable by variable since the table is a map of variable to set of values
        for (String variable : variables) {
            Set<String> varValues = varValuesTable.get(variable);
            if (varValues == null) {
                varValues = matchAnyValue;
            }

            // Create an entry for each existing row and value
            List<String> updatedRows = new ArrayList<String>(valuesClauseRows.size() * varValues.size());

            // Update each existing row using for each value
            for (String varValue : varValues) {
                for (String valuesEntry : valuesClauseRows) {
                    updatedRows.add(valuesEntry + ' ' + varValue);
                }
            }
            // Start processing the updates rows as the existing rows for the next iteration through the loop
            valuesClauseRows = updatedRows;
        }

        // Return the values after adding the values for the table
        return valuesClauseRows;
    }

    /**
     * Retrieves the resource from the provided {@link Group} object and creates a new one if it does not exist.
     * 
     * @param node
     * @param domainIdField
     * @param domainLabelField
     * @param group
     * @param resGroup
     * @return Resource
     * @throws ModelHandleException
     */
    private Resource getResourceInGroup(JsonNode node, String domainIdField, String domainLabelField, LogicalGroup group,
            ResourceGroup resGroup) throws ModelHandleException {
        Resource resource = null;
        String domainId = node.get(domainIdField).getTextValue();
        IMetaType metaType = getMetaType(domainId, metamodelManager);
        JsonNode labelNode = node.get(domainLabelField);
        String domainLabel = (labelNode != null) ? labelNode.getTextValue() : metaType.getName();

        // Find any previously defined resource that has the same type
        List<Resource> resourceList = null;
        if (group.isOrGroup) // Only resources in this group are related
        {
            resourceList = resGroup.findResource(domainId, domainLabel);
        } else // Get all resources
        {
            resourceList = group.findResource(domainId, domainLabel);
        }

        // Reuse a single matching resource, otherwise create a new one
        if ((resourceList == null) || (resourceList.size() != 1)) {
            resource = new Resource(domainId, domainLabel, metaType);
            resGroup.addResource(resource);
        } else {
            resource = resourceList.get(0);
        }
        return resource;
    }

    /**
     * Compute the name of the SPARQL variable name.
     * 
     * @param domainId
     *            the resource domain identifier
     * @param domainLabel
     *            label for multiple-use resources that are used to distinguish the instances of the same resource type
     * @return
     */
    private String computeResourceVariable(String domainId, String domainLabel) {
        int labelIndex = -1;
        if (domainLabel != null) {
            List<String> labels = resourceLabels.get(domainId);
            if (labels == null) {
                labels = new ArrayList<String>();
                resourceLabels.put(domainId, labels);
            }
            if (labels.contains(domainLabel)) // Label already used
            {
                labelIndex = labels.indexOf(domainLabel);
            } else {
                labels.add(domainLabel);
                labelIndex = labels.size() - 1;
            }
        }

        StringBuilder result = new StringBuilder("?");
        result.append(domainId.replaceAll(REGEX_INVALID_VAR_CHARS, "_"));
        if (domainLabel != null && labelIndex > -1) {
            result.append((labelIndex + 1));
        }

        return result.toString();
    }

    /*
     * Generate query to run at run-time
     * 
     * @param QueryBean qry - The query containing the endpoint, jsonqueryBuilderOutput, and possibly a manual query
     * string.
     * 
     * @param Map<String, String[]> params - Object that contains the runtime filter values. One array per parameter.
     * 
     * @return Query string to be executed.
     */
    public static String getRuntimeQuery(QueryBean qry, Map<String, String[]> params) throws ModelHandleException,
            SPARQLRuntimeException {
        // Get the parameters needed to execute the parser (metamodelmanager)
        HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();

        IMetaModelManager metamodel = (IMetaModelManager) request.getServletContext()
                .getAttribute("metamodel");
        Locale locale = request.getLocale();

        // Construct the parser
        QueryBuilderParser_SPARQL parser = new QueryBuilderParser_SPARQL(qry.getEndpoint(), locale);

        String jsonStr = qry.getQueryBuilderOutput();
        String[] updatedJsonString = new String[1];
        List<VariableBean> dataTypes = new ArrayList<VariableBean>();

        // Create the filter items with the runtime values
        ReportFilterItems filters = new ReportFilterItems();
        filters.setRuntimeValues(params);

        // Execute the query
        String runtimeQuery;
        if (qry.isManual()) {
            runtimeQuery = qry.getQueryString();
        } else {
            runtimeQuery = parser.fromJsonToSparql(jsonStr, metamodel, qry.getCreator(), dataTypes, updatedJsonString,
                    filters);
        }

        return runtimeQuery;
    }

    /**
     * Classifies filters and their operators into various types
     * 
     * @param node
     *            Json node of the filter
     * @return NodeFilterType - NodeFilterType type of this item or :NodeFilterType.Unknown
     */
    @Override
    protected NodeFilterType getNodeFilterType(JsonNode node) {
        String domainId = node.get(QueryBuilderConstants.domain).getTextValue();
        String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
        try {
            IMetaType metaType = getMetaType(domainId, metamodelManager);
            IMetaProperty projectNameProperty = metaType.getProjectNameProperty();
            if (projectNameProperty != null && projectNameProperty.getShortID().equalsIgnoreCase(propertyId))
                return QueryBuilderParser.NodeFilterType.Projects;
            IMetaProperty metaProperty = metaType.getPropertyForShortId(propertyId, null);
            String range = metaProperty.getTypeURI();
            if (metaProperty.isOfUserType())
                return QueryBuilderParser.NodeFilterType.User;
            else if (metaProperty.isEnumerationProperty())
                return QueryBuilderParser.NodeFilterType.Enumeration;
            else {

                boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
                        || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
                if (range.equals("http://www.w3.org/2001/XMLSchema#string"))
                    return QueryBuilderParser.NodeFilterType.Text;
                else if (range.equals("http://www.w3.org/2001/XMLSchema#anyURI"))
                    return QueryBuilderParser.NodeFilterType.URI;
                else if (isDate)
                    return QueryBuilderParser.NodeFilterType.Date;
                else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean"))
                    return QueryBuilderParser.NodeFilterType.Boolean;
                else if (range.equals("http://www.w3.org/2001/XMLSchema#double")
                        || range.equals("http://www.w3.org/2001/XMLSchema#float")
                        || range.equals("http://www.w3.org/2001/XMLSchema#decimal")
                        || range.equals("http://www.w3.org/2001/XMLSchema#int")
                        || range.equals("http://www.w3.org/2001/XMLSchema#integer")
                        || range.equals("http://www.w3.org/2001/XMLSchema#long")
                        || range.equals("http://www.w3.org/2001/XMLSchema#nonNegativeInteger"))
                    return QueryBuilderParser.NodeFilterType.Number;
            }
        } catch (Exception e) {
            return QueryBuilderParser.NodeFilterType.Unknown;
        }
        return QueryBuilderParser.NodeFilterType.Unknown;
    }

    /**
     * Stores all of the result column SPARQL specific elements
     */
    private class ColumnSelection {
        List<String> names = new ArrayList<String>();
        StringBuilder groupBy = new StringBuilder();
        StringBuilder orderBy = new StringBuilder();
        List<VariableBean> variables;
    }

    /**
     * The way filters are placed in the query
     */
    private enum FilterKind {
        ONE_FILTER, AFTER_PROPERTY, USE_VALUES
    };

    private enum GraphInsertPosition {
        AtStart, Compute, Append
    };

    /**
     * Whether a query element is required, optional or must not exist
     */
    private enum QueryElementKind {
        Required, Optional, NotExists
    };

    //
    // INTERNAL-USE CLASSES
    //

    private static class VarValuesTable extends HashMap<String, Set<String>> {
        // Supports filter expressions on attributes with string values such as
        // (title=Value1 AND (title=Value2 OR title=Value3)) AND status=Value4)
        // Key = SPARQL variable name, value = set of unique values to assigned to variable
    }

    /**
     * This class supports generating the path statements
     */
    private class Resource {
        private static final String VERSION_URI_format = "{1} dcterms:isVersionOf {0}; rdf:type oslc_config:VersionResource.";
        private static final String VERSION_BIND_format = "BIND( IF (bound({2}), concat(str({1}), \"" + ConfigUriMarker
                + "\"), {1}) as {0})";

        private static final String ARCHIVED_PROJECT_FILTER_format = "FILTER( !bound({0}) || NOT EXISTS'{' {0} oslc:archived true. '}')";

        private String domainId;
        private String domainLabel;
        private IMetaType metaType;
        private QueryElementKind resourceKind;

        String resourceVar;
        String conceptUri;
        private boolean appendedToQuery = false;
        private List<QueryStatement> graphStatements = new ArrayList<QueryStatement>();
        private int keepCount = 0; // Number of statements at the end of the list that must not have other statements
                                   // inserted before them
        private Resource nextPathResource = null; // Next resource in the path, appended after this one
        private List<QueryStatement> bindStatements = new ArrayList<QueryStatement>();
        Map<String, String> propertyVars = new HashMap<String, String>();

        public Resource(String domainId, String domainLabel, IMetaType metaType) {
            this.resourceVar = QueryBuilderParser_SPARQL.this.computeResourceVariable(domainId, domainLabel);
            this.conceptUri = resourceVar + CONCEPT_URI;
            this.domainId = domainId;
            this.domainLabel = domainLabel;
            this.metaType = metaType;
            this.resourceKind = QueryElementKind.Required;

            // Add a prefix for the resource
            int colonIndex = domainId.indexOf(":");
            if (colonIndex > 0) {
                addPrefix(domainId.substring(0, colonIndex));
            }

            // Add a type triple for the resource unless it is a generic resource
            if (!metaType.getShortID().equals("oslc:Resource")) {
                QueryStatement typeStatement = getRdfTypeTriple();
                addGraphStatement(typeStatement, GraphInsertPosition.Append, null);
            }

            // Version associated with the resource is tracked
            String versionUri = new StringBuilder(resourceVar).append(VERSION_URI).toString();
            String uriStatement = MessageFormat.format(VERSION_URI_format, conceptUri, versionUri);
            addGraphStatement(new QueryStatement(uriStatement, QueryElementKind.Optional), GraphInsertPosition.Append,
                    null);
            ++keepCount;

            // Bind the resource variable, with the configuration marker when a version is bound
            String bindStatement = MessageFormat.format(VERSION_BIND_format, resourceVar, conceptUri, versionUri);
            addBindStatement(new QueryStatement(bindStatement, QueryElementKind.Required));

            addPrefix("rdf");
            addPrefix("rdfs");
            addPrefix("dcterms");
            addPrefix("merge");
            addPrefix("oslc");
            addPrefix("oslc_config");
            addPrefix("owl");
            addPrefix("process");
            addPrefix("skos");
            addPrefix("xsd");
        }

        public String getDomainId() {
            return domainId;
        }

        public String getDomainLabel() {
            return domainLabel;
        }

        /**
         * Get a triple statement that is built off the resource's metatype to identify a resource's type
         * 
         * @return
         */
        public QueryStatement getRdfTypeTriple() {
            QueryStatement rdfTypeTriple = null;
            String typePredicate = RDF_TYPE;
            String typeId = getDomainId();
            if (metaType != null && metaType.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape) {
                String instanceShapeVar = new StringBuilder(getConceptUriVariable()).append("_instanceShape")
                        .toString();
                CompoundStatement rdfTypeCompound = new CompoundStatement(QueryElementKind.Required);

                rdfTypeCompound.add(new RdfTriple(getConceptUriVariable(), OSLC_SHAPE, instanceShapeVar));

                typeId = convertShortId(typeId, metaType);

                // If the type is not a short id, use the full URI of the type
                if (typeId.indexOf('#') > 0) {
                    typeId = new StringBuilder(String.valueOf('<')).append(metaType.getURI()).append('>').toString();
                }

                rdfTypeCompound.add(new RdfTriple(instanceShapeVar, "merge:mergeShape", typeId));
                rdfTypeTriple = rdfTypeCompound;
            }

            else if (metaType != null && metaType.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape) {
                typePredicate = OSLC_SHAPE;
                typeId = convertShortId(typeId, metaType);
                if (typeId.indexOf('#') > 0) {
                    typeId = new StringBuilder(String.valueOf('<')).append(metaType.getURI()).append('>').toString();
                }
            } else if (typeId.equals("rtc_cm:WorkItem")) // Match any type for rtc_cm:WorkItem
            {
                typePredicate = "rtc_cm:type";
                typeId = new StringBuilder(getConceptUriVariable()).append("_ignoreWIType").toString();
            }
            if (rdfTypeTriple == null) {
                rdfTypeTriple = new RdfTriple(getConceptUriVariable(), typePredicate, typeId);
            }
            return rdfTypeTriple;
        }

        /**
         * Add a triple to the resource for the project URI and possibly a filter the results to a collection of
         * projects.
         * 
         * @param projectUris
         *            list of projects to permit
         */
        public void addProjectFilteringStatements(List<String> projectUris, ReportFilterItems dynamicFilters) {
            QueryElementKind projectExtractKind = (projectUris.size() == 0) ? QueryElementKind.Optional
                    : QueryElementKind.Required;
            String projectAreaUri = resourceVar + PROJECT_AREA_URI;
            RdfTriple extractProject = new RdfTriple(getConceptUriVariable(), PROCESS_PROJECT_AREA, projectAreaUri,
                    projectExtractKind);
            addGraphStatement(extractProject, GraphInsertPosition.Append, null);

            if (projectUris.size() == 0) {
                // No explicit set of projects, so filter out archived projects
                QueryStatement projectFilter = new QueryStatement(MessageFormat.format(ARCHIVED_PROJECT_FILTER_format,
                        projectAreaUri));
                addGraphStatement(projectFilter, GraphInsertPosition.Append, extractProject);
            }

            else {
                // Register the resource type with the dynamic project filter, if any
            	LimitScopeFilterItem dynamicProjectFilter = dynamicFilters.getGlobalDynamicProjectFilter();
            	if  (dynamicProjectFilter != null) {
            		dynamicProjectFilter.addResourceType(this.metaType);
            	}
            	
                if (resourceKind == QueryElementKind.Required) // Add a VALUES statement to filter the projects to be
                                                               // the optimized version of the statement
                {
                    CompoundStatement projectFilter = new CompoundStatement(QueryElementKind.Required);
                    StringBuilder valuesStmt = new StringBuilder(new StringBuilder("VALUES( ").append(projectAreaUri)
                            .append(" )").toString());
                    projectFilter.add(new QueryStatement(valuesStmt.toString()));
                    projectFilter.add(new QueryStatement("{"));
                    for (int i = 0; i < projectUris.size(); ++i) {
                        projectFilter.add(new QueryStatement(new StringBuilder("  ( <").append(encodeIri(projectUris.get(i)))
                                .append("> )").toString()));
                    }
                    projectFilter.add(new QueryStatement("}"));

                    // Store the VALUES entries for inclusion at the start of the query body
                    projectFilterValues.add(projectFilter);
                }

                else if (resourceKind == QueryElementKind.Optional)
                {
                    // Add a specific project filter as an OR statement for each of the projects on their own line
                    StringBuilder filterStmt = new StringBuilder(new StringBuilder("FILTER( ").append(projectAreaUri)
                            .append("=<").append(encodeIri(projectFilterUris.get(0))).append(">").toString());

                    // Wrap the filter statement into a Compound statement if necessary
                    QueryStatement projectFilter;
                    if (projectFilterUris.size() != 1) {
                        CompoundStatement compoundFilter = new CompoundStatement(QueryElementKind.Required);
                        compoundFilter.add(new QueryStatement(filterStmt.toString()));
                        for (int i = 1; i < projectFilterUris.size(); ++i) {
                            compoundFilter.add(new QueryStatement(new StringBuilder("     || ").append(projectAreaUri)
                                    .append("=<").append(encodeIri(projectFilterUris.get(i))).append(">").toString()));
                        }
                        compoundFilter.add(new QueryStatement(")"));
                        projectFilter = compoundFilter;
                    } else {
                        filterStmt.append(')');
                        projectFilter = new QueryStatement(filterStmt.toString());
                    }

                    addGraphStatement(projectFilter, GraphInsertPosition.Append, extractProject);
                }
            }
        }

        /**
         * Set the kind of resource in a path for the query being constructed.
         * 
         * @param newKind
         */
        public void setResourceKind(QueryElementKind newKind) {
            switch (resourceKind) {
            case Required: // Take the new kind
                resourceKind = newKind;
                break;

            case NotExists:
                // A not-exists resource becomes optional unless the new kind is also not-exists
                if (newKind != QueryElementKind.NotExists) {
                    resourceKind = QueryElementKind.Optional;
                }
                break;

            case Optional: // Stays optional
                break;
            }
            return;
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
         * Build a variable name for the property, adding a counter if the name is already used.
         * 
         * @param propertyId
         * @return variableName
         */
        public String computePropertyVariable(String propertyId) {
            String propertyVariable = propertyVars.get(propertyId);
            if (propertyVariable == null) {
                String tempId = propertyId.replaceAll(REGEX_INVALID_VAR_CHARS, "_");
                int index = tempId.lastIndexOf('_') + 1;
                String variable = new StringBuilder(getVariableName()).append('_').append(tempId.substring(index))
                        .toString();
                propertyVariable = variable;
                int counter = 1;
                while (propertyVars.values().contains(propertyVariable)) {
                    propertyVariable = new StringBuilder(variable).append(counter++).toString();
                }
                propertyVars.put(propertyId, propertyVariable);
            }
            return propertyVariable;
        }

        /**
         * @return true if the resource is optional in the query at this point.
         */
        public boolean isOptional() {
            if (resourceKind == QueryElementKind.Optional) {
                return true;
            }
            return false;
        }

        /**
         * Link the resource to the next resource in a path.
         * 
         * @param nextResource
         */
        public void addNextResourceInPath(Resource nextResource) {
            if (nextPathResource == null) {
                nextPathResource = nextResource;
            }
        }

        /**
         * Add a bind statement for the resource, ignoring duplicates
         * 
         * @param statement
         */
        public void addBindStatement(QueryStatement statement) {
            if (statement != null) {
                if (!bindStatements.contains(statement)) // avoid dups.
                {
                    bindStatements.add(statement);
                }
            }
        }

        public List<QueryStatement> getBindStatements() {
            return bindStatements;
        }

        /**
         * Link in a RDF triple to the local graph which is being constructed
         * 
         * @param statement
         * @param posIndicator
         *            where to put the statement
         * @param existingStatement
         *            statement relative to which the new statement is positioned, or null
         */
        public void addGraphStatement(QueryStatement statement, GraphInsertPosition posIndicator,
                QueryStatement existingStatement) {
            int existingPos = -1;
            if (existingStatement != null) {
                for (int i = 0; i < graphStatements.size(); ++i) {
                    if (graphStatements.get(i).equals(existingStatement)) {
                        existingPos = i;
                        break;
                    }
                }
            }

            // The last keepCount statements stay at the end of the list.
            int insertPos = graphStatements.size() - keepCount;
            if (posIndicator == GraphInsertPosition.Append && existingPos >= 0) {
                insertPos = existingPos + 1;
            }

            else if (posIndicator == GraphInsertPosition.AtStart) {
                insertPos = (existingPos < 0) ? 0 : existingPos;
            }

            else if (posIndicator == GraphInsertPosition.Compute) {
                // Required statements are inserted before the first statement that is not required
                if (statement.getStatementKind() == QueryElementKind.Required) {
                    for (int i = 0; i < graphStatements.size(); ++i) {
                        QueryElementKind existingKind = graphStatements.get(i).getStatementKind();
                        if (existingKind != QueryElementKind.Required) {
                            insertPos = i;
                            break;
                        }
                    }
                }
            }
            graphStatements.add(insertPos, statement);
        }

        /**
         * Get the statements of the local graph
         * 
         * @param includeKeepStatements
         *            if true then include internal statements and not just the ones that can be included in queries
         */
        public List<QueryStatement> getGraphStatements(boolean includeKeepStatements) {
            List<QueryStatement> statements = new ArrayList<QueryStatement>();

            if (!includeKeepStatements) {
                int num = graphStatements.size() - keepCount;
                for (int i = 0; i < num; ++i) {
                    statements.add(graphStatements.get(i));
                }
                return statements;
            }

            statements.addAll(graphStatements);
            return statements;
        }

        /**
         * Adds the statements that build this resource into the query string within the context of the path.
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        public void appendStatements(StringBuilder query, int indent) {
            if (!appendedToQuery) {
                if ((resourceKind != QueryElementKind.NotExists) && graphStatements.size() > keepCount) {
                    if (isOptional() == true) {
                        appendNewline(query, indent);
                        query.append(OPTIONAL);
                        indent += IndentLevel;
                    }

                    for (QueryStatement statement : graphStatements) {
                        statement.appendStatement(query, indent);
                    }

                    if (nextPathResource != null) {
                        nextPathResource.appendStatements(query, indent);
                    }

                    if (isOptional() == true) {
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
     * This class defines a group of paths combined with AND or OR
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

    /**
     * This class defines SPARQL statements within a query
     */
    private class QueryStatement {
        private String statement;
        private QueryElementKind kind;

        /**
         * Statements are all required by default
         * 
         * @param statement
         */
        public QueryStatement(String statement) {
            this(statement, QueryElementKind.Required);
        }

        public QueryStatement(String statement, QueryElementKind kind) {
            setStatement(statement);
            this.kind = kind;
        }

        public void setStatement(String statement) {
            this.statement = statement;
        }

        public QueryElementKind getStatementKind() {
            return kind;
        }

        protected void setStatementKind(QueryElementKind newKind) {
            // Don't modify the statement kind for a NotExists statement
            if (kind != QueryElementKind.NotExists) {
                kind = newKind;
            }
        }

        /**
         * Compare with another statement for equality.
         * 
         * @param obj
         *            another object
         * 
         * @return true if it is a QueryStatement that contains the same kind and statement text
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof QueryStatement) {
                QueryStatement that = (QueryStatement) obj;
                if (this.statement.equals(that.statement) && (this.kind == that.kind)) {
                    return true;
                }
                return false;
            }

            return false;
        }

        /**
         * Creates the SPARQL triple
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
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
     * Forms a subquery
     */
    private class SubqueryStatement extends CompoundStatement {
        protected List<String> variables = new ArrayList<String>();

        public SubqueryStatement() {
            super(QueryElementKind.Required);
        }

        public void addVariable(String... variableList) {
            for (String variable : variableList) {
                variables.add(variable);
            }
        }

        /**
         * Creates the SPARQL to display the subquery
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        @Override
        public void appendStatement(StringBuilder query, int indent) {
            // Each subquery is on its own line when it appears within braces
            appendNewline(query, indent);
            query.append(SECTION_START);
            indent += IndentLevel;

            appendNewline(query, indent);
            query.append("SELECT DISTINCT");
            for (String variable : variables) {
                query.append(new StringBuilder(String.valueOf(' ')).append(variable).toString());
            }

            appendNewline(query, indent);
            query.append("WHERE");

            appendNewline(query, indent);
            query.append(SECTION_START);

            indent += IndentLevel;
            for (QueryStatement statement : statements) {
                statement.appendStatement(query, indent);
            }
            indent -= IndentLevel;

            appendNewline(query, indent);
            query.append(SECTION_END);

            indent -= IndentLevel;
            appendNewline(query, indent);
            query.append(SECTION_END);
        }
    }

    /**
     * Stores a compound statement
     */
    private class CompoundStatement extends QueryStatement {
        protected List<QueryStatement> statements = new ArrayList<QueryStatement>();

        public CompoundStatement(QueryElementKind kind) {
            super(null, kind);
        }

        public void add(QueryStatement statement) {
            // Store the specified statement in compound
            if (statement != null) {
                statements.add(statement);
            }
        }

        /**
         * Compare with another compound statement for equality.
         * 
         * @param obj
         *            another object
         * 
         * @return true if it is a compoundStatement that contains the same kind and same elements in the same sequence.
         */
        @Override
        public boolean equals(Object obj) {
            Boolean isEqual = false;
            if (obj instanceof CompoundStatement) {
                CompoundStatement that = (CompoundStatement) obj;
                isEqual = this.getStatementKind() == that.getStatementKind();
                isEqual = isEqual && (this.statements.size() == that.statements.size());
                for (int i = 0; isEqual && (i < this.statements.size()); ++i) {
                    isEqual = this.statements.get(i).equals(that.statements.get(i));
                }
            }
            return isEqual;
        }

        /**
         * Creates the SPARQL triple
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        @Override
        public void appendStatement(StringBuilder query, int indent) {
            QueryElementKind kind = getStatementKind();
            if (kind == QueryElementKind.Optional) {
                appendNewline(query, indent);
                query.append(OPTIONAL);
                indent += IndentLevel;
            } else if (kind == QueryElementKind.NotExists) {
                appendNewline(query, indent);
                query.append(NOT_EXISTS);
                indent += IndentLevel;
            }
            for (QueryStatement statement : statements) {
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
     * Forms a UNION of statements, one arm per statement
     */
    private class UnionStatement extends CompoundStatement {
        public UnionStatement() {
            super(QueryElementKind.Required);
        }

        public UnionStatement(QueryElementKind statementKind) {
            super(statementKind);
        }

        /**
         * Adds a sequence of WHERE statements
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        @Override
        public void appendStatement(StringBuilder query, int indent) {
            QueryElementKind kind = getStatementKind();

            // Wrap the union in an optional or not-exists section if necessary
            if (kind == QueryElementKind.Optional) {
                appendNewline(query, indent);
                query.append(OPTIONAL);
                indent += IndentLevel;
            } else if (kind == QueryElementKind.NotExists) {
                appendNewline(query, indent);
                query.append(NOT_EXISTS);
                indent += IndentLevel;
            }

            int numSections = statements.size();
            if (numSections > 1) {
                appendNewline(query, indent);
                query.append(SECTION_START);
                indent += IndentLevel;
            }

            int count = 0;
            for (QueryStatement statement : statements) {
                statement.appendStatement(query, indent);

                ++count;
                if (count < numSections) {
                    appendNewline(query, indent - IndentLevel);
                    query.append("} UNION {");
                }
            }

            if (numSections > 1) {
                indent -= IndentLevel;
                appendNewline(query, indent);
                query.append(SECTION_END);
            }

            if (kind == QueryElementKind.Optional || kind == QueryElementKind.NotExists) {
                indent -= IndentLevel;
                appendNewline(query, indent);
                query.append(SECTION_END);
            }
        }
    }

    /**
     * Stores and generates a TRIPLE statement
     */
    private class RdfTriple extends QueryStatement {
        String subject;
        String propertyId;
        String object;

        public RdfTriple(String subject, String propertyId, String object) {
            this(subject, propertyId, object, QueryElementKind.Required);
        }

        public RdfTriple(String subject, String propertyId, String object, QueryElementKind kind) {
            super(new StringBuilder(String.valueOf(subject)).append(' ').append(propertyId).append(' ').append(object)
                    .append('.').toString(), kind);
            this.subject = subject;
            this.propertyId = propertyId;
            this.object = object;

            // Insure that the prefix is added
            int colonInd = propertyId.indexOf(":");
            String prefix = propertyId.substring(0, colonInd);
            addPrefix(prefix);

            String postfix = propertyId.substring(colonInd + 1);

            // A property id with characters not allowed in a prefixed name is written with its full predicate URI
            if (postfix.matches(REGEX_INVALID_PROPERTY_ID_CHARS)) {
                String predicate = new StringBuilder(String.valueOf(prefixes.get(prefix))).append(postfix).toString();
                this.setStatement(new StringBuilder(String.valueOf(subject)).append(" <").append(predicate).append("> ")
                        .append(object).append('.').toString());
            }
        }
    }

    /**
     * This class defines a group of resources
     */
    private abstract class Group {
        /**
         * returns a list of resources that match the specified parameters.
         * 
         * @param domainId
         *            A non-null value for comparing the domainId
         * @param domainLabel
         *            A non-null value for comparing the domainLabel
         * @return Resource
         */
        public List<Resource> findResource(String domainId, String domainLabel) {
            List<Resource> resourceList = new ArrayList<Resource>();
            findResourceInGroup(this, domainId, domainLabel, resourceList);
            return resourceList;
        }

        /**
         * Find all the resources in a group and its sub-groups.
         * 
         * @param group
         *            the group to search.
         * @param domainId
         *            the resource domain id
         * @param domainLabel
         *            the label used to distinguish multiple-use resources with that same domain id
         * @param resourceList
         *            the list of resources matching domain id and label in all sub-groups. It might have many values.
         */
        private void findResourceInGroup(Group group, String domainId, String domainLabel, List<Resource> resourceList) {
            if (group instanceof ResourceGroup) {
                List<Resource> resources = ((ResourceGroup) group).getResources();
                for (Resource resource : resources) {
                    if (domainId.equals(resource.getDomainId())) {
                        // Duplicated (domainId,label) allowed
                        if (domainLabel.equals(resource.getDomainLabel())) {
                            resourceList.add(resource);
                        }
                    }
                }
            } else if (group instanceof LogicalGroup) {
                List<Group> members = ((LogicalGroup) group).getMembers();
                for (Group member : members) {
                    findResourceInGroup(member, domainId, domainLabel, resourceList);
                }
            }
        }

        /**
         * Adds project filtering statements to each resource in the group.
         * 
         * @param projectUris
         *            list of project URI's to apply statements to
         */
        public void addResourceProjectFiltering(List<String> projectUris, ReportFilterItems dynamicFilters) {
            addResourceProjectFiltering(this, projectUris, dynamicFilters);
        }

        /**
         * Adds project filtering statements to each resource in the group and its sub-groups.
         * 
         * @param group
         *            the group to search.
         * @param projectUris
         *            list of project URI's to apply statements to
         */
        private void addResourceProjectFiltering(Group group, List<String> projectUris,
                ReportFilterItems dynamicFilters) {
            if (group instanceof ResourceGroup) {
                List<Resource> resources = ((ResourceGroup) group).getResources();
                for (Resource resource : resources) {
                    resource.addProjectFilteringStatements(projectUris, dynamicFilters);
                }
            }

            else if (group instanceof LogicalGroup) {
                List<Group> members = ((LogicalGroup) group).getMembers();
                for (Group member : members) {
                    addResourceProjectFiltering(member, projectUris, dynamicFilters);
                }
            }
        }

        /**
         * Adds the statements that build this group into the query string.
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        public void appendStatements(StringBuilder query, int indent) {
            appendGroupStatements(this, query, indent);
        }

        /**
         * Adds the statements that build the group into the query string.
         * 
         * @param group
         *            the group to append.
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        private void appendGroupStatements(Group group, StringBuilder query, int indent) {
            if (group instanceof ResourceGroup) {
                List<QueryStatement> bindStatements = new ArrayList<QueryStatement>();
                List<Resource> resources = ((ResourceGroup) group).getResources();
                for (Resource resource : resources) {
                    resource.appendStatements(query, indent);
                    bindStatements.addAll(resource.getBindStatements());
                }
                // Move statements to the bottom of the list of statements at the level
                for (QueryStatement bindStatement : bindStatements) {
                    bindStatement.appendStatement(query, indent);
                }
            }

            else if (group instanceof LogicalGroup) {
                List<Group> members = ((LogicalGroup) group).getMembers();
                boolean isOrGroup = ((LogicalGroup) group).isOrGroup() && (members.size() > 1);
                int memberNum = 0;
                if (isOrGroup) {
                    appendNewline(query, indent);
                    query.append(SECTION_START);
                    indent += IndentLevel;
                }

                for (Group member : members) {
                    ++memberNum;
                    if (isOrGroup && (memberNum > 1)) {
                        appendNewline(query, indent - IndentLevel);
                        query.append("} UNION {");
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

        @Override
        public String toString() {
            StringBuilder result = new StringBuilder();
            appendStatements(result, 0);
            return result.toString();
        }
    }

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
         * Construct the filter expressions for the filter Group and any filter sub-groups
         * 
         * @param query
         *            SPARQL query buffer under construction
         * @param indent
         */
        public void appendStatements(StringBuilder query, int indent) {
            String groupOperator = isOrOperator ? ") || (" : ") && (";
            if (members.size() > 0) {
                if (parentGroup == null) {
                    appendNewline(query, indent);
                    query.append("FILTER (");
                }

                // Unnecessary to use a compound statement for a single filter.
                if ((parentGroup == null) && (members.size() == 1) && (members.get(0) instanceof FilterExpression)) {
                    query.append(((FilterExpression) members.get(0)).expression);
                } else {
                    indent += IndentLevel;
                    appendNewline(query, indent);
                    query.append('(');

                    for (int i = 0; i < members.size(); ++i) {
                        FilterGroup member = members.get(i);
                        if (member instanceof FilterExpression) {
                            appendNewline(query, indent + IndentLevel);
                            query.append(((FilterExpression) member).expression);
                        } else {
                            member.appendStatements(query, indent);
                        }

                        if (i + 1 < members.size()) {
                            appendNewline(query, indent);
                            query.append(groupOperator);
                        }
                    }
                    appendNewline(query, indent);
                    query.append(')');
                    indent -= IndentLevel;
                }

                if (parentGroup == null) {
                    appendNewline(query, indent);
                    query.append(")");
                }
            }
        }

        /**
         * Construct the VALUES table data for the filter Group and any filter sub-groups.
         * 
         * @return null if the group has no members. Otherwise, a list of value tables. There might be more than one
         *         table if there is an OR operator.
         */
        public List<VarValuesTable> getVarValuesTables() {
            List<VarValuesTable> outTables = null;
            if (members.size() > 0) {
                List<VarValuesTable> inTables = new ArrayList<VarValuesTable>();
                inTables.add(new VarValuesTable()); // Start table with nothing in it
                outTables = addMembersToTables(inTables);
            }
            return outTables;
        }

        /**
         * Add the members of the group to the input list of tables. An OR group creates a separate copy of the input
         * tables for each member.
         * 
         * @param inTables
         *            list of input tables
         * @return list of output tables
         */
        private List<VarValuesTable> addMembersToTables(List<VarValuesTable> inTables) {
            List<VarValuesTable> outTables = new ArrayList<VarValuesTable>();
            List<VarValuesTable> useTables = new ArrayList<VarValuesTable>();

            if (!isOrOperator) {
                useTables.addAll(inTables);
            }

            for (FilterGroup member : members) {
                // An or operator needs a new set of separate groups for its members.
                // An and operator simply adds members to the current filter tables
                if (isOrOperator) {
                    useTables.clear();
                    for (VarValuesTable inTable : inTables) {
                        VarValuesTable useTable = new VarValuesTable();
                        useTable.putAll(inTable);
                        useTables.add(useTable);
                        outTables.add(useTable);
                    }
                }

                // Add the filter's values to the set of variable values, or recurse into a sub-group
                if (member instanceof FilterExpression) {
                    String variableName = ((FilterExpression) member).variableName;
                    List<String> varValues = ((FilterExpression) member).varValues;

                    for (VarValuesTable varValuesTable : useTables) {
                        Set<String> existingValues = varValuesTable.get(variableName);
                        if (existingValues == null) {
                            varValuesTable.put(variableName, new HashSet<String>(varValues));
                        } else {
                            existingValues.addAll(varValues);
                        }
                    }
                } else // Another group that needs to be processed. Add it to the tables
                {
                    useTables = member.addMembersToTables(useTables);

                    // An OR sub-group inside an OR group adds its tables to the out tables
                    if (isOrOperator && (member.isOrOperator)) {
                        outTables.addAll(useTables);
                    }
                }
            }

            // Copy out tables version to the parent's in tables.
            if (!isOrOperator) {
                outTables.addAll(useTables);
            }

            return outTables;
        }

        @Override
        public String toString() {
            StringBuilder str = new StringBuilder();
            String operator = isOrOperator ? " OR " : " AND ";
            for (int i = 0; i < members.size(); ++i) {
                str.append('(').append(members.get(i)).append(')');
                if (i + 1 < members.size()) {
                    str.append(operator);
                }
            }
            return str.toString();
        }
    }

    private class FilterExpression extends FilterGroup {
        protected String variableName;
        protected String expression;
        protected List<String> varValues; // Values for the filter

        public FilterExpression(String variableName, String expression, List<String> varValues) {
            super(false);
            this.variableName = variableName;
            this.expression = expression;
            this.varValues = varValues;
        }

        @Override
        public String toString() {
            return variableName + '(' + varValues.size() + " values) = " + expression;
        }
    }

}
