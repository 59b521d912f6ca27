/*
 * Converts the Query Builder widget's JSON description into a SPARQL query string.
 * fromJsonToSparql is the entry point: it preprocesses and parses the JSON, then works through the
 * pieces in a fixed order. That order is project scope, the path group tree, the column variable
 * names, the filter group and finally the result columns, which are written into one root
 * SelectStatement. Per-query state lives in instance fields and is read by the helper methods
 * during the same call: prefixes, projectFilterUris, rootPathGroup, filterKind, configuration and
 * the saved variables and dynamic filters. When the query text is assembled, PREFIX lines come
 * first, then the rendered select.
 */
package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.IProject;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.filters.LimitScopeFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser
{
    /**
     * Strategy chosen by computeFilterKind for the current filter group and kept in filterKind; it
     * is set before processFilterGroup runs.
     */
    private static enum FilterKind {
        ONE_FILTER, AFTER_PROPERTY, USE_VALUES
    }

    // Group whose members are combined with AND or OR
    private class LogicalGroup extends Group {
        private boolean     isOrGroup = false;
        private List<Group> members   = new ArrayList<Group>();

        public LogicalGroup( boolean isOrGroup ) {
            super();
            this.isOrGroup = isOrGroup;
        }

        public void addMember( Group member ) {
            members.add( member );
        }

        public List<Group> getMembers() {
            return members;
        }

        public boolean isOrGroup() {
            return isOrGroup;
        }
    }

    public static final String HACK_RTC_TIME_SPENT_ID         = "rtc_cm:timeSpent";
    private static final String CONFIGURATION_ID              = "oslc_config:Configuration";
    /**
     * Looked up again at the start of every fromJsonToSparql call, so it reflects the metamodel
     * passed to that call; null if that type cannot be resolved.
     */
    private              IMetaType configuration              = null;
    private static final String OSLC_VERSION_RES_ID           = "oslc_config:VersionResource";
    private static final String OSLC_REFERENCE_ID             = "oslc:Reference";
    private static final String OSLC_RESOURCE_ID              = "oslc:Resource";
    public static final String ValidatedByUri                 = "http://open-services.net/ns/rm#validatedBy";
    public static final String ValidatedByTestPlanUri         = "http://open-services.net/ns/rm#validatedByTestPlan";
    public static final String ConfigUriMarker                = "?oslc_config.context=";
    private static String REGEX_INVALID_VAR_CHARS             = "[#%:.-]";
    private static String REGEX_INVALID_PROPERTY_ID_CHARS     = ".*[#].*";
    private static String drillDownPropertyVariableName       = "ddVariableName";
    private static final String SECTION_START                 = "{";
    private static final String SECTION_END                   = "}";
    private static final String OPTIONAL                      = "OPTIONAL {";
    private static final String NOT_EXISTS                    = "FILTER NOT EXISTS {";
    private static final String RDF_TYPE                      = "rdf:type";
    private static final String OSLC_SHAPE                    = "oslc:instanceShape";
    private static final String PROCESS_PROJECT_AREA          = "process:projectArea";
    private static final String ENUM_PARENT_PREDICATE         = "skos:broader";
    private static final String CONTAINER_VALUE               = "_container";
    private static final String IGNORE_VALUE                  = "_ignore";
    private static final String TMP_PROP_VALUE                = "_tmp";
    private static final String ENUM_VALUE                    = "_enumValue";
    private static final String ENUM_VALUE_NONE               = "_none";
    private static final String ENUM_NAME                     = "_enumName";
    private static final String ENUM_FILTER                   = "_enumFilterValue";
    private static final String ENUM_QUALIFIER                = "_enumQualifier";
    private static final String ENUM_PARENT                   = "_enumParent";
    private static final String ENUM_PARENT_URI               = "_enumParentUri";
    /**
     * SPARQL fragments with numbered placeholders {0} to {3}; the literal double quotes inside are
     * part of the emitted text.
     */
    private static final String BIND_NO_VALUE                 = "BIND( \"\" as {0})";
    private static final String BIND_ONE_VALUE                = "BIND({0} as {1})";
    private static final String BIND_COALESCE                 = "BIND( COALESCE({0}, {1}) as {2})";
    private static final String BIND_ENUM_NAME                = "BIND( IF(bound({0}), {0}, IF(bound({1}), {1}, \"\")) as {2})";
    private static final String BIND_TREE_NAME                = "BIND( IF(bound({2}), concat( str({0}),  \"/\", str({2})), IF(bound({1}), concat(str({1}),  \"/\", str({0})), IF(bound({0}), {0}, \"\"))) as {3})";
    private static final String VERSION_COUNT                 = "COUNT(DISTINCT COALESCE({0}, \"1\"))";
    private static final String SELECT_MODIFIER_FILTER_VAR    = "_filtered";
    private static final String SELECT_MODIFIER_SIMPLE        = "{0}({1})";
    private static final String SELECT_MODIFIER_FILTER_BIND   = "BIND( IF({0}, {1}, ?ignoreResource) AS {2})";
    private static final String SELECT_MODIFIER_COUNT_DISTINCT = "COUNT(DISTINCT {0})";
    private static final String SELECT_MODIFIER_PERCENTAGE    = "({0} / {1})";
    private static final String SELECT_MODIFIER_ITEM          = "({0} AS {1})";
    private static final String CUSTOM_COLUMN_SUFFIX          = "_" + QueryBuilderConstants.custom;
    private static final String CUSTOM_COLUMN_MODIFIER_SUFFIX = "_" + QueryBuilderConstants.custom + "_CALC";
    /**
     * Suffixes that mark a variable as an aggregate or calculated column.
     */
    private static final String[] modifierVariableSuffixes    = {
            "_" + QueryBuilderConstants.avg,
            "_" + QueryBuilderConstants.count,
            "_" + QueryBuilderConstants.min,
            "_" + QueryBuilderConstants.max,
            "_" + QueryBuilderConstants.sum,
            CUSTOM_COLUMN_MODIFIER_SUFFIX };
    /**
     * Scanned in array order by extractColumnVariables, and the first match wins, so the longer
     * enum suffix must stay ahead of plain count. For example, the name
     * state_enumFilterValue_count is cut to state; if the plain count suffix came first, it would
     * become state_enumFilterValue.
     */
    private static final String[] extractVariableSuffixes     = {
            "_enumFilterValue_" + QueryBuilderConstants.count,
            "_" + QueryBuilderConstants.avg,
            "_" + QueryBuilderConstants.count,
            "_" + QueryBuilderConstants.min,
            "_" + QueryBuilderConstants.max,
            "_" + QueryBuilderConstants.sum,
            CUSTOM_COLUMN_SUFFIX };
    private static final int IndentLevel                      = 2;
    private static final String CONCEPT_URI                   = "_uri";
    private static final String VERSION_URI                   = "_ver";
    private static final String PROJECT_AREA_URI              = "_paUri";

    /**
     * Maps a prefix to its resolved metamodel URI, and each entry becomes one PREFIX line. HashMap
     * iteration means PREFIX lines come out in no fixed order.
     */
    private Map<String, String>           prefixes          = new HashMap<String, String>();
    private Map<String, List<String>>     resourceLabels    = new HashMap<String, List<String>>();
    private FilterKind                    filterKind        = null;
    /**
     * Set once in the constructor from the data source description.
     */
    private boolean                       optimizeFilters   = true;
    private static final String           OPTIMIZE_DISABLE  = "optimize=false";

    /**
     * Maps a selected project id to its IProject. The value is null when the id is not among the
     * current user's projects on the endpoint, or when the project lookup failed.
     */
    private Map<String, IProject>         projectFilterUris              = new HashMap<String, IProject>();
    private Map<String, QueryStatement>   projectFilterValues            = new HashMap<String, QueryStatement>();
    private Map<String, QueryStatement>   predicateIndirectionStatements = new HashMap<String, QueryStatement>();

    /**
     * Saved from fromJsonToSparql's arguments so helper methods can read them without extra
     * parameters.
     */
    private List<VariableBean> param_variables;
    private ReportFilterItems  param_dynamicFilters;

    private LogicalGroup                  rootPathGroup   = null;

    private FilterGroup                   rootFilterGroup = null;

    private static final String AnyValue                  = "UNDEF";
    private static final String ValuesTableBooleanFormat  = "\"{0}\"^^xsd:boolean";
    private static final String ValuesTableStringFormat   = "\"{0}\"^^xsd:string";
    private static final String ValuesTableFloatFormat    = "\"{0}\"^^xsd:float";
    private static final String ValuesTableUrlFormat      = "<{0}>";

    private static Set<String> compactRenderingAppIds = new HashSet<String>();

    static {
        compactRenderingAppIds.add("cm");
        compactRenderingAppIds.add("qm");
        compactRenderingAppIds.add("rm");
        compactRenderingAppIds.add("config");
    }

    public QueryBuilderParser_SPARQL( EndpointBean dataSource, Locale locale )
    {
        super( dataSource, locale );
        // Filter optimization is on unless the data source description disables it
        String description = dataSource.getDescription();
        // The test is a case-insensitive substring search, so a description such as "Data
        // OPTIMIZE=False" turns optimization off. A null description leaves it on.
        optimizeFilters = description == null || description.toLowerCase(Locale.ENGLISH).indexOf( OPTIMIZE_DISABLE ) < 0;
    }

    private void addPrefix( String prefix )
    {
        // Each prefix is resolved against the endpoint only once; later calls reuse the stored
        // URI.
        if( !prefixes.keySet().contains(prefix) ) {
            String metaModelUri = metamodelManager.getURLForPrefix( getEndpointUrlFromDataSource(), prefix );
            prefixes.put( prefix, metaModelUri );
        }
    }

    // Only prefixed ids (prefix:name) can be resolved to a type
    @Override
    protected IMetaType getMetaType( String domainId, IMetaModelManager metaModelManager ) throws ModelHandleException
    {
        IMetaType metaType = null;
        // The colon must be past position 0, so ids with no colon or a leading colon give null.
        // For example, oslc_config:Configuration has its colon at index 11 and is looked up; the
        // lookup uses getDataSource, not only the passed manager.
        int colon = domainId.indexOf(":");
        if( colon > 0 ) {
            metaType = metaModelManager.getTypeForShortId( getDataSource(), domainId );
        }
        return metaType;
    }

    @Override
    protected IMetaProperty getMetaProperty( String domainId, String propertyId ) throws ModelHandleException
    {
        // Returns null rather than failing when the domain id is not a resolvable prefixed type.
        IMetaType metaType = getMetaType( domainId, metamodelManager );
        if( metaType != null ) {
            return metaType.getPropertyForShortId( propertyId, null );
        }
        return null;
    }

    @Override
    protected String sanitizeValue( String value, SanitizeUtil.SanitizeValueType valueType )
    {
        // Delegates to the SPARQL-specific escaping for the given value type.
        return SanitizeUtil.sanitizeSparqlValue( value, valueType );
    }
    
    // Builds SPARQL query from the JSON of the Query Builder widget
    public String fromJsonToSparql( 
    		String                       jsonStr,
    		IMetaModelManager            metamodelManager,
    		UserAccountBean              currentUser,
    		List<VariableBean>           variables,
    		String[]                     updatedJsonString,
    		ReportFilterItems            dynamicFilters     ) throws ModelHandleException
    {
        checkMetaModel(metamodelManager);
    	
    	// Runs before parsing, so everything below, including the JSON written back, works on the
    	// preprocessed text.
    	jsonStr = preprocessJson( jsonStr, currentUser, dynamicFilters );
    	
        configuration = getMetaType( CONFIGURATION_ID, metamodelManager );
        
        param_variables = variables;
        param_dynamicFilters = dynamicFilters;
    	
        
        // Root select with no parent; every result column ends up in it, and it is rendered after
        // the PREFIX lines.
        SelectStatement mainSelect = new SelectStatement( null );
        
    	JsonFactory f = new JsonFactory();
    	JsonParser jp = null;
    	ObjectMapper objectMapper = null;
    	JsonNode rootNode = null;
    	
		// Jackson parse and I/O failures both become ModelHandleException carrying only the
		// message.
		try {
		    jp = f.createJsonParser( new StringReader(jsonStr) );
		    objectMapper = new ObjectMapper(f);
		    rootNode = objectMapper.readTree( jp );
		} catch (JsonParseException e) {
			throw new ModelHandleException( e.getMessage() );
		} catch (IOException e) {
			throw new ModelHandleException( e.getMessage() );
		}
    	
        // The input must be a JSON object holding a QueryBuilder object; anything else fails here
        // with a cast or null error.
        final ObjectNode root = (ObjectNode) rootNode;

        final ObjectNode topNode = (ObjectNode) root.get("QueryBuilder");
        
        boolean manualEdit = false;
        // Only the string "true" counts: Jackson's getTextValue returns null for a JSON boolean,
        // so a bare true leaves manualEdit false.
        JsonNode node = topNode.get(QueryBuilderConstants.manualEdit);
        if( node != null && "true".equals(node.getTextValue()) ) {
        	manualEdit = true;
        }
        
        // Optionally do Process Project filtering
        node = topNode.get(QueryBuilderConstants.projects);
        // Project scoping runs only when projects is an array, and it runs before the paths are
        // processed.
        if( node != null && node.isArray() ) {
        	processProjectsFilter( node, currentUser, dynamicFilters );
        }
       
        // Paths
        JsonNode node02 = topNode.get(QueryBuilderConstants.topPathGroup);
        // topPathGroup must be present. An empty or unusable group comes back null, and the query
        // is rejected with the SaveQueryBuilder_Empty key.
        rootPathGroup = processPathGroup( node02.get(QueryBuilderConstants.group), dynamicFilters );
        if( rootPathGroup == null ) {
        	throw new ModelHandleException("SaveQueryBuilder_Empty");
        }
        
		// Column variable names are attached to resources before filters and columns are
		// processed, so those steps can reuse the saved names.
		JsonNode allColumnsNode = topNode.get(QueryBuilderConstants.resultColumns);
        if( allColumnsNode != null && allColumnsNode.isArray() )
        	extractColumnVariables( rootPathGroup, allColumnsNode );
        
        // Filters, if they exist
        JsonNode node04 = topNode.get(QueryBuilderConstants.topFilterGroup);

        // topFilterGroup must exist, but its group may be missing or non-object, in which case
        // filtering is skipped and filterKind stays as it was.
        node = node04.get(QueryBuilderConstants.group);
        if( node != null && node.isObject() ) {
        	// The filter kind is computed first because the filter processing that follows depends
        	// on filterKind.
        	filterKind = computeFilterKind( (ObjectNode) node, rootPathGroup );
        	processFilterGroup( (ObjectNode) node, rootPathGroup, currentUser, null );
        }

        // A missing, non-array or empty resultColumns falls back to default columns built from the
        // same preprocessed JSON.
        if( allColumnsNode == null || !allColumnsNode.isArray() || ((ArrayNode) allColumnsNode).size() == 0 ) {
        	// no result columns given: use the default ones
        	allColumnsNode = createJsonNodeForDefaultColumns( jsonStr, metamodelManager );
        }
        
        processResultColumns( allColumnsNode, rootPathGroup, mainSelect, currentUser, manualEdit );
        
        
        int indent = 0;
        StringBuilder query = new StringBuilder();
        
		// Written only after the select is fully built, so every prefix recorded by then is
		// declared; each line looks like "PREFIX p: <u>".
		for( String prefix : prefixes.keySet() ) {
			final String metaModelUri = prefixes.get( prefix );
			query.append("PREFIX ").append(prefix).append(":");
			query.append(" <").append(metaModelUri).append(">\n");
		}
		
        // Generate sparql string
        appendNewline( query, indent );
        mainSelect.appendStatement( query, indent );
        
        // Runs after rendering, on the parsed tree, so the JSON written back below includes the
        // reconciled names.
        reconcileVariableNames( rootNode );
        
        // Save updated JSON back to widget configuration
        if( updatedJsonString != null && dynamicFilters.isBuilding() ) {
	    	try {
				StringWriter w = new StringWriter();
				JsonGenerator generator = f.createJsonGenerator(w);
				
				// Do a deep dump of the JsonNode tree into the specified stream generator.
				objectMapper.writeTree( generator, rootNode );
				updatedJsonString[0] = w.toString();
			} catch (JsonParseException e) {
				throw new ModelHandleException( e.getMessage() );
			} catch (IOException e) {
				throw new ModelHandleException( e.getMessage() );
			}
        }
        
        return query.toString();
    }

    /**
     * Metric queries skip this step entirely. Every other entry must carry domain, domainLabel and
     * id fields when resultColumn is present, or getTextValue fails on a null node.
     */
    private void extractColumnVariables(LogicalGroup rootPathGroup, JsonNode allColumnsNode) {
        boolean isMetric = rootPathGroup.containsMetricResource();
        if( !isMetric ) {
        	for( int i = 0; i < allColumnsNode.size(); i++ ) {
        		ObjectNode column = (ObjectNode) allColumnsNode.get(i).get(QueryBuilderConstants.resultColumn);
        		if( column == null ) continue;
        		
        		String domainId = column.get(QueryBuilderConstants.domain).getTextValue();
        		String domainLabel = column.get(QueryBuilderConstants.domainLabel).getTextValue();
        		String propertyId = column.get(QueryBuilderConstants.id).getTextValue();
        		String varName = JSONUtils.getString( column, QueryBuilderConstants.variableName );
        		
        		// Find our Resource
        		List<Resource> localResources = rootPathGroup.findResource( domainId, domainLabel );
        		
        		// A name is saved only when the variable name, the matching resources and the
        		// property id are all present.
        		if( varName != null && localResources != null && propertyId != null ) {
            		// Strip a modifier suffix from the variable name
            		for( String suffix : extractVariableSuffixes ) {
            			int s = varName.indexOf( suffix );
            			// The test is s > 0, so a suffix found at index 0 is not stripped.
            			if( s > 0 ) {
            				varName = varName.substring(0, s);
            				break;
            			}
            		}
            		
        			// Record variable for property
            		for( Resource localResource : localResources ) {
            			localResource.savePropertyVariable( propertyId, varName );
            		}
        		}

        	}
        }
	}

    /**
     * Builds an id-to-project map from the user's projects on this endpoint. On any failure that
     * map stays empty, so every selected id maps to null.
     */
    private void processProjectsFilter( JsonNode node, UserAccountBean currentUser, ReportFilterItems dynamicFilters ) {
    	Map<String, IProject> projects = new HashMap<String, IProject>(); 
    	
    	String endpoint = Utils.indexToEndpointUrl( getDataSource().getIndex() );
        try {
			BaseRestService restService = AppConfiguration.getInstance().getRestService();
			List<IProject> allProjects = 
					metamodelManager.getEndpointUserProjects( endpoint, currentUser, null, false, restService );
			for( IProject project : allProjects ) {
				projects.put( project.getId(),  project );
			}
        } catch (Exception e) {
        	// silent fail
        }
        
		// While building, each selected project id is also copied into the global dynamic project
		// filter.
		LimitScopeFilterItem globalProjectFilter = dynamicFilters.isBuilding() ? 
				dynamicFilters.getGlobalDynamicProjectFilter() : null;
        	
		int numOfProjects = node.size();
        for( int i = 0; i < numOfProjects; i++ ) {
        	String projectId = node.get(i).getTextValue();
        	projectFilterUris.put( projectId, projects.get(projectId) );
        	
        	if( globalProjectFilter != null )
        		globalProjectFilter.addValue(projectId);
        }
        
        // If running a report, then pick up the projectIds (if any) to use for this run
        if( !dynamicFilters.isBuilding() ) {
        	List<String> projectIds = dynamicFilters.getRuntimeValues( "ProjectIds" );
        	if( projectIds != null && projectIds.size() > 0 ) {
        		projectFilterUris.clear();

        		for( String id : projectIds )
        			projectFilterUris.put( id, projects.get(id) );
        	}
        }
    }

	// Link direction(s) of a reversible link
    private enum ReversibleLinkType {
    	BIDIRECTIONAL,
    	SRC_INCOMING,
    	SRC_OUTGOING,
    	REV_INCOMING,
    	REV_OUTGOING
    }
	
    /**
     * The source id is checked before the reverse id, and _inv_out before _inv, because _inv_out
     * also contains _inv. For example, src x_inv_out gives SRC_OUTGOING, not SRC_INCOMING. A
     * marker at index 0 does not count, and with no marker the link is BIDIRECTIONAL; both ids
     * must be non-null.
     */
    private ReversibleLinkType getReversibleLinkType( String srcPropertyId, String revPropertyId ) {
		ReversibleLinkType t = ReversibleLinkType.BIDIRECTIONAL;
		
		if( srcPropertyId.indexOf("_inv_out") > 0 ) {
			t = ReversibleLinkType.SRC_OUTGOING;
		}
		else if( srcPropertyId.indexOf("_inv") > 0 ) {
			t = ReversibleLinkType.SRC_INCOMING;
		}
		else if( revPropertyId.indexOf("_inv_out") > 0 ) {
			t = ReversibleLinkType.REV_OUTGOING;
		}
		else if( revPropertyId.indexOf("_inv") > 0  ) {
			t = ReversibleLinkType.REV_INCOMING;
		}

		return t;
    }
}
