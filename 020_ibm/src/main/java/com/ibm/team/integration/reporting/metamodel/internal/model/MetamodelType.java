package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDFS;
import com.ibm.icu.lang.UCharacter;
import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel.MetaModelKind;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.vocabulary.JrsVocabulary;
import com.ibm.team.integration.reporting.common.vocabulary.MergedShape;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.IQueryResults.QueryResultsEntry;
import com.ibm.team.integration.reporting.data.query.IQueryResults.QueryResultsList;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.metamodel.internal.extension.lqe.LQEEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager.PrefixMaps;
import com.ibm.team.integration.reporting.metamodel.internal.queries.MetamodelQueryStore;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.validation.ResourceShapeManager;
import com.ibm.team.jfs.app.ThreadContext;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class MetamodelType {		
	private static Logger logger = Logger.getLogger(MetamodelType.class.getName());
	
    /**
     * Characters that are replaced by '_' in a computed prefix. '.' and '#' are already turned
     * into '_' while the path is joined, so in practice this catches ':', '%' and '-'.
     */
    private static String REGEX_INVALID_PREFIX_CHARS = "[#%:.-]";
    
	public static final String LANG_VAR_SUFFIX = "_lang";      // suffix added to variable name to hold xml:lang value for localized strings
	
    public static final String ONTOLOGY_URI_VAR = "uri";
    public static final String ONTOLOGY_NAME_VAR = "name";
    public static final String ONTOLOGY_PREFIX_VAR = "prefix";
	
    public static final String SUBJECT_VAR = "uri";
    public static final String PREDICATE_VAR = "predicate";
    public static final String OBJECT_VAR = "value";
    public static final String ENUM_URI_VAR = "enumActualUri";
    public static final String ENUM_VALUE_VAR = "enumValue";
    public static final String ENUM_NAME_VAR = "enumName";
    public static final String ENUM_PARENT_VAR = "enumParent";
    public static final String ENUM_TYPE_VAR = "enumTypeUri";
    public static final String QUALIFIER_VAR = "qualifier";
    public static final String PROJECT_URI_VAR = "projectUri";
    public static final String PROJECT_NAME_VAR = "projectName";
    public static final String PROJECT_TYPE_VAR = "projectType";
    public static final String SERVICE_PROVIDER_VAR = "serviceprovider";
    
    public static final String SHAPE_URI_VAR = "resourceShapeUri";
    public static final String MERGED_URI_VAR = "mergedShapeUri";
    public static final String SAME_AS_URI_VAR = "owlSameAsUri";
    private static final String INVERSE_LABEL_VAR = "inverseLabel";
    
    private static final String dbpediaURL = "http://dbpedia.org/";
    private static final String dbpediaOntologyURL = dbpediaURL + "ontology/";
    private static final String dbpediaOntologyName = "DBpedia";
	
    // When mapping a URL to a prefix, if the URL is a Jazz gensym merged shape use this prefix to replace
    // the actual host+port of the LQE repository.  This is to help override gensym variations of merged shapes
    // and map them to the same ontology and prefix (so the metamodels can be merged).
	private static final String MergedShapeUriSegment = "/gensym/";
    private static final String MergedShapeUriPrefix = "http://host:port/merge/";
    
	private static final String PROCESS_parentIteration_URI = "http://galbenia.net/ns/process#parentIteration";
	private static final String SKOS_broader_URI = "http://www.w3.org/2004/02/skos/core#broader";

	private Map<String,OntologyData> ontologyDataTable = new HashMap<String, OntologyData>();

	// Known resource shape contributors, used to bind a name and prefix to the matching ontology URIs.
	// String format is:  prefix : name = regex
	public static final String DM_SHAPES_PREFIX = "dm_shapes";
    public static final String DM_MERGED_SHAPES_PREFIX = "dm_merged";
    public static final String DWA_SHAPES_PREFIX = "dwa_shapes";
    public static final String DNG_SHAPES_PREFIX = "dng_shapes";
    public static final String DNG_MERGED_SHAPES_PREFIX = "dng_merged";
    public static final String RTC_SHAPES_PREFIX = "rtc_shapes";
    public static final String RTC_MERGED_SHAPES_PREFIX = "rtc_merged";
    public static final String RQM_SHAPES_PREFIX = "rqm_shapes";
    public static final String RQM_MERGED_SHAPES_PREFIX = "rqm_merged";
    public static final String GC_SHAPES_PREFIX = "gc_shapes";
    public static final String GC_MERGED_SHAPES_PREFIX = "gc_merged";
    public static final String PROCESS_SHAPES_PREFIX = "process_shapes";
    public static final String LQE_MERGED_SHAPES_PREFIX = "lqe_merged";
    public static final String CM_METRICS_SHAPES_PREFIX = "cm_metric_shapes";
    public static final String QM_METRICS_SHAPES_PREFIX = "qm_metric_shapes";
    public static final String RM_METRICS_SHAPES_PREFIX = "rm_metric_shapes";
    public static final String LQE_METRICS_SHAPES_PREFIX = "metric_shapes";
    
	/**
	 * Each entry has the form "prefix:name=regex" and is split at the first ':' and the first '='.
	 * A prefix therefore must not contain ':' and a name must not contain '='. The regex is placed
	 * unescaped inside a SPARQL string literal through MessageFormat. It must not contain '"',
	 * '\', single quotes or braces. Order matters: when several regexes match one URI, the entry
	 * later in the array wins (see bindKnownShapeContributors).
	 */
	private static String[] knownResourceShapeModels = {
		DWA_SHAPES_PREFIX + ":DOORS Resource Shapes=.*/dwa/rm/oslc/shape/",
		DM_SHAPES_PREFIX + ":DM Resource Shapes=.*/dm/resourceShape/",
		DM_MERGED_SHAPES_PREFIX + ":DM Merged Shapes=.*/gensym/dm",
		DNG_SHAPES_PREFIX + ":DNG Resource Shapes=.*/rm/types/",
		DNG_MERGED_SHAPES_PREFIX + ":DNG Merged Shapes=.*/gensym/rm",
		RTC_SHAPES_PREFIX + ":RTC Resource Shapes=.*/oslc/context/.*/shapes/workitems/",
		RTC_MERGED_SHAPES_PREFIX + ":RTC Merged Shapes=.*/gensym/cm",
        RTC_MERGED_SHAPES_PREFIX + ":RTC Merged Shapes=.*/gensym/ccm",
        RQM_SHAPES_PREFIX + ":RQM Resource Shapes=.*/qm/oslc_qm/",
        RQM_MERGED_SHAPES_PREFIX + ":RQM Merged Shapes=.*/gensym/qm",
		GC_SHAPES_PREFIX + ":GC Resource Shapes=.*/gc/type/artifact/",
	    GC_MERGED_SHAPES_PREFIX + ":GC Merged Shapes=.*/gensym/config",
	    GC_MERGED_SHAPES_PREFIX + ":GC Merged Shapes=.*/gensym/gc",
        LQE_MERGED_SHAPES_PREFIX + ":LQE Merged Shapes=.*/gensym/ns%2Flqe",
        PROCESS_SHAPES_PREFIX + ":Process Resource Shapes=.*/process/shapes/",
        CM_METRICS_SHAPES_PREFIX + ":CM Metric Resource Shapes=.*/metrics/shapes/cm/",
        QM_METRICS_SHAPES_PREFIX + ":QM Metric Resource Shapes=.*/metrics/shapes/qm/",
        RM_METRICS_SHAPES_PREFIX + ":RM Metric Resource Shapes=.*/metrics/shapes/rm/",
        LQE_METRICS_SHAPES_PREFIX + ":LQE Metric Resource Shapes=.*/metrics/shapes/$",
	};
	
	/**
	 * Maps a metamodel or type prefix to the project type that must be present for it. A prefix
	 * with no entry adds no requirement. The map is static and shared by all instances.
	 */
	private static final Map<String, String> prefixToProjectType = new HashMap<String, String>();
	static {
	    // Prefixes shared by the project types
	    prefixToProjectType.put("oslc", QueryBuilderConstants.PROJECT_TYPE_ANY);
	    prefixToProjectType.put("oslc_config", QueryBuilderConstants.PROJECT_TYPE_GC);
	    prefixToProjectType.put("process", QueryBuilderConstants.PROJECT_TYPE_ANY);
	    
	    prefixToProjectType.put("CM", QueryBuilderConstants.PROJECT_TYPE_CM);
	    prefixToProjectType.put("CONFIGM", QueryBuilderConstants.PROJECT_TYPE_CM);
	    prefixToProjectType.put("UTILITIES_CM", QueryBuilderConstants.PROJECT_TYPE_CM);
	    prefixToProjectType.put("UTILITIES_CONFIGM", QueryBuilderConstants.PROJECT_TYPE_CM);
		prefixToProjectType.put("oslc_cm", QueryBuilderConstants.PROJECT_TYPE_CM);
	    prefixToProjectType.put("rtc_cm", QueryBuilderConstants.PROJECT_TYPE_CM);
	    prefixToProjectType.put("rtc_scm", QueryBuilderConstants.PROJECT_TYPE_CM);
	    
	    prefixToProjectType.put("QM", QueryBuilderConstants.PROJECT_TYPE_QM);
	    prefixToProjectType.put("UTILITIES_QM", QueryBuilderConstants.PROJECT_TYPE_QM);
		prefixToProjectType.put("oslc_qm", QueryBuilderConstants.PROJECT_TYPE_QM);
	    prefixToProjectType.put("rqm", QueryBuilderConstants.PROJECT_TYPE_QM);
	    prefixToProjectType.put("rqm_process", QueryBuilderConstants.PROJECT_TYPE_QM);
	    
	    prefixToProjectType.put("RM", QueryBuilderConstants.PROJECT_TYPE_RM);
	    prefixToProjectType.put("UTILITIES_RM", QueryBuilderConstants.PROJECT_TYPE_RM);
		prefixToProjectType.put("oslc_rm", QueryBuilderConstants.PROJECT_TYPE_RM);
	    prefixToProjectType.put("rrc", QueryBuilderConstants.PROJECT_TYPE_RM);
	    prefixToProjectType.put("dwa_shapes", QueryBuilderConstants.PROJECT_TYPE_RM);
	    
	    prefixToProjectType.put("dm_shapes", QueryBuilderConstants.PROJECT_TYPE_AM);
	    prefixToProjectType.put("dm_merged", QueryBuilderConstants.PROJECT_TYPE_AM);
	}


	private MetamodelCategory category;
	private EndpointBean endpoint;
	protected int endpointErrorCount = 0;
	private String lqeShapesEndpointURL = null;
    private String lqeMetricsEndpointURL = null;
	private String lqeVersion = null;
	private Map<String, IMetaModel> metaModels = null;
    private PrefixMaps prefixes = null;
    
    public static final String REGEX_NORMALIZE_CHARS = "[ \"'/\\@#$]";
    
    /**
     * MessageFormat pattern. Sets ?{3} to the constant {2} when the URI variable matches {1},
     * otherwise to "".
     */
    private static final String uriBindFormat = "BIND( IF(regex(str(?{0}), \"{1}\"), \"{2}\", \"\") AS ?{3})\n"; // params = var regex value outVar
    /**
     * Nested fallback: use ?{0} when it is non-empty, otherwise use the {1} expression.
     */
    private static final String varIfFormat = "IF(str(?{0}) != \"\", ?{0}, {1})"; // params fromVar, elseVar
    private static final String varBindFormat = "BIND( {1} AS ?{0})\n";  // params = var, value
    
    /**
     * Process-wide totals shared by all instances, fed by runQuery. resetQueryCounters and
     * getQueryTimeResults read and reset them.
     */
    private static int metaModelNumQueries = 0;
    private static long metaModelQueriesDuration = 0;
	

	public MetamodelType(MetamodelCategory category, EndpointBean endpoint) {
		this.category = category;
		this.endpoint = endpoint;
	}	
	public void setMetaModels(Map<String, IMetaModel> metaModels, PrefixMaps prefixes) {
        this.metaModels = metaModels;
        this.prefixes = prefixes;
	}
	public Map<String, IMetaModel> getMetaModels() {
        return metaModels;
    }
	public PrefixMaps getPrefixes() {
        return prefixes;
    }
 	public String getURLForPrefix(String prefix) {
        return prefixes.prefixToResourceURL.get(prefix);
    }
	/**
	 * Returns the cached prefix for a URL. When none is cached, it computes one and records it in
	 * both directions. Both maps must be updated together: computePrefixFromUrl checks
	 * prefixToResourceURL for uniqueness, and readMetaDataFromCache rebuilds one map from the
	 * other.
	 */
	public String getPrefixForURL(String metaModelURL) {
	    // Look up the prefix already known for this URL
	    String prefix = prefixes.resourceURLToPrefix.get(metaModelURL);
	    if (prefix == null) {
	        // Not found, call 'computePrefixFromUrl' to compute a prefix from the given URL.
	        // Note: this is for runtime in case we encounter a new ontology URI that we didn't collect
	        // a prefix for during init time.
	        prefix = computePrefixFromUrl(metaModelURL);
	        prefixes.resourceURLToPrefix.put(metaModelURL, prefix);
	        prefixes.prefixToResourceURL.put(prefix, metaModelURL);
	    } 
	    return prefix;
    }
	public String computePrefixFromUrl(String url) {
        StringBuilder prefix = new StringBuilder();
        int mergedShapeIndex = url.indexOf(MergedShapeUriSegment);
        if (mergedShapeIndex > 0) {
            // Do a special mapping for Jazz gensym merged shape URLs.  This is so we can map them to the same
            // ontology uri and prefixes so merged metamodels can be correctly imported.   If we didn't do this
            // then each different gensym URI of the same merged shape would be treated as a different ontology
            // and thus have different prefixes.
            url = MergedShapeUriPrefix + url.substring(mergedShapeIndex + MergedShapeUriSegment.length()); 
        }
        // Create a new prefix suggestion from the URL.  This is essentially the URL path with '/' characters replaced by '_'.
        String[] path = url.split( "/");
        // With 3 or fewer elements there is no path beyond the host, so index 2 (the host itself)
        // is used.
        int startingPathIndex = (path.length > 3) ? 3 : 2;   // skip url scheme and host+port elements
        for (int i = startingPathIndex; i < path.length; i++) {
            if (path[i].length() > 0) {
                if (prefix.length() > 0) {
                    prefix.append('_');
                }
                prefix.append(path[i].replace('.', '_').replace('#','_'));
            }
        }
        // A prefix must start with a letter. For example, a path starting "2010" becomes
        // "p2010...".
        if ( ! UCharacter.isLetter(prefix.codePointAt(0)) ) {
            // The first character thus far is not a letter, so we need a letter to start the prefix
            prefix.insert(0, 'p');
        }
        String basePrefix = prefix.toString().replaceAll(REGEX_INVALID_PREFIX_CHARS, "_");
        String uniquePrefix = basePrefix;
        // Check if this prefix is unique in the prefix map
        int i = 1;
        while (prefixes.prefixToResourceURL.get(uniquePrefix) != null) {
            // Not unique, use a modified prefix
            uniquePrefix = basePrefix + i;
            i++;
        }
        return uniquePrefix;
    }
	
	
	
	/**
	 * Collects the project types whose prefixes the metamodel and its types refer to. For DW
	 * metamodels the prefix is the URI text before the first '/'. For other kinds it is the prefix
	 * mapped to the metamodel URI, which may be computed and cached as a side effect. Type short
	 * IDs are taken as "prefix:local", with the prefix being the text before the first ':'. An
	 * empty set means no project type is required.
	 */
	public Set<String> computeRequiredProjectTypes(MetaModel metaModel) {
	    Set<String> projectTypes = new HashSet<String>();
	    if (metaModel.getMetaModelKind() == MetaModelKind.DW) {
            int slash = metaModel.getURI().indexOf('/');
            String prefix = (slash < 0) ? metaModel.getURI() : metaModel.getURI().substring(0,slash); 
            if (prefixToProjectType.get(prefix) != null) {
                projectTypes.add( prefixToProjectType.get(prefix) );
            }
            // Follow the known related metamodels and ensure their prefix has a known project type
            for (IMetaType metaType : metaModel.getTypes()) {
                for (IMetaType relatedType : metaType.getRelatedMetaTypes()) {
                    String typeId = relatedType.getShortID();
                    int colon = typeId.indexOf(":");
                    String projectType = prefixToProjectType.get(typeId.substring(0, colon));
                    if (projectType != null) {
                        projectTypes.add( projectType );
                    }
                }
            }
	    }
	    else {
    	    String prefix = getPrefixForURL(metaModel.getURI());
    	    if ((prefix != null) && (prefixToProjectType.get(prefix) != null)) {
    	        projectTypes.add( prefixToProjectType.get(prefix) );
    	    }
    	    
    	    for (IMetaType metaType : metaModel.getTypes()) {
    	        // Ensure the type superclass URLs map to an allowed project type prefix
    	        for (IMetaType superType : metaType.getAllSuperTypes()) {
    	            String typeId = superType.getShortID();
    	            int colon = typeId.indexOf(":");
    	            String projectType = prefixToProjectType.get(typeId.substring(0, colon));
    	            if (projectType != null) {
    	                projectTypes.add( projectType );
                    }
    	        }
    	        // Follow the known related metamodels and ensure their prefix has a known project type
    	        List<IMetaType> relatedTypes = metaType.getRelatedMetaTypes();
    	        if (relatedTypes != null) {
        	        for (IMetaType relatedType : relatedTypes) {
                        String typeId = relatedType.getShortID();
                        int colon = typeId.indexOf(":");
                        String projectType = prefixToProjectType.get(typeId.substring(0, colon));
                        if (projectType != null) {
                            projectTypes.add( projectType );
                        }
        	        }
    	        }
    	    }
	    }
	    return projectTypes;
	}
	
	
	
	/**
	 * Returns null for a null or unknown type URI. When the owning ontology is not among the
	 * loaded metamodels, every metamodel is asked and the first match is kept. Without loaded
	 * metamodels, the manager resolves the type for this endpoint.
	 */
	public IMetaType resolveType(String typeUri) {
		IMetaModelManager metaModelManager = MetaModelManager.getInstance();
		IMetaType type = null;

		if (typeUri != null) {
			if (metaModels != null) {
				String ontologyUri = metaModelManager.getOntologyURI(typeUri);
                IMetaModel metaModel = metaModels.get(ontologyUri);
				if (metaModel == null) {
				    // Ask all known meta models if they can resolve this type URI
                    for (IMetaModel model : metaModels.values()) {
                        type = model.getTypeByURI(typeUri);
                        if (type != null) {
                            break;
                        }
                    }
				}
                else {
				    type = metaModel.getTypeByURI(typeUri);
				}
			}
			else {
				type = metaModelManager.getType(endpoint, typeUri);
			}
		}

		return type;
	}

	
    public void setLqeShapesEndpointURL(String lqeShapesEndpointURL) {
        this.lqeShapesEndpointURL = lqeShapesEndpointURL;
    }
    public String getLqeShapesEndpointURL() {
        return lqeShapesEndpointURL;
    }

    public void setLqeMetricsEndpointURL(String lqeMetricsEndpointURL) {
        this.lqeMetricsEndpointURL = lqeMetricsEndpointURL;
    }
    public String getLqeMetricsEndpointURL() {
        return lqeMetricsEndpointURL;
    }

    public void setLqeVersion(String lqeVersion) {
        this.lqeVersion = lqeVersion;
    }
    public String getLqeVersion() {
        return lqeVersion;
    }
    
	
	/*
	 * Run the query to obtain the ontologies information and return the result list.
	 * Note: if an ontology has no versions then the ontology version data will be
	 * null for that ontology.
	 * The ontology name is the base (ending) portion of the full URL and can be multiple
	 * portions (e.g., namespace + local_name) portions.
	 * The query must find 3 items: URI (full), name (local), prefix.
	 */
	public QueryResultsList queryOntologies(MetaModelKind metaModelKind, BaseRestService service) {
		// Stays null for Fake_Metamodel, and also for kinds without a query name, because runQuery
		// skips a null query name.
		QueryResultsList queryResults = null;
		
		if (category == MetamodelCategory.DBPEDIA_Metamodel) {
			// Note: no ontology versions for dbpedia
			try {
			    // DBpedia has no query. A single synthetic ontology row is built instead. The
			    // trailing null entry marks it as an ontology with no versions.
			    QueryResultsList fakeResults = new QueryResultsList();
			    QueryResultsEntry oneResult = new QueryResultsEntry();
			    oneResult.put(ONTOLOGY_URI_VAR, dbpediaOntologyURL);
			    oneResult.put(ONTOLOGY_NAME_VAR, dbpediaOntologyName);
	            fakeResults.add(oneResult);
	            fakeResults.add(null);   // add a null version saying we have ontology but no versions
			    queryResults = fakeResults;
			}
			catch (Exception e) {
			}
		} 
		else if (category == MetamodelCategory.Fake_Metamodel) {
            // No ontologies for the fake metamodel
		}
		else {
            Map<String, Object> parameters = new HashMap<String, Object>(2);
            if (metaModelKind == MetaModelKind.LQE_MergedShape) {
                parameters.put("MERGED_SHAPES", Boolean.TRUE.toString());
            }
            // Adds BIND statements that derive the contributor name and prefix from the ontology
            // URI with the knownResourceShapeModels regexes.
            String bindStmts = bindKnownShapeContributors();
            parameters.put("BIND_STMTS", bindStmts);
            parameters.put("ONTOLOGY_URI_VAR", ONTOLOGY_URI_VAR);
            parameters.put("ONTOLOGY_NAME_VAR", ONTOLOGY_NAME_VAR);
            parameters.put("ONTOLOGY_PREFIX_VAR", ONTOLOGY_PREFIX_VAR);
	        
	        String queryName;
	        switch (metaModelKind) {
	        case LQE_RDF: 
	            queryName = "findRdfOntologies"; 
	            break;
	        case LQE_ResourceShape:
                queryName = "findShapeOntologies";
                break;
	        case LQE_MergedShape:
                queryName = "findShapeOntologies";
                break;
	        case LQE_MetricShape:
                queryName = "findShapeOntologies";
                break;
            default: 
                queryName = null;
	        }
            String cacheNameQualifier = metaModelKind.toString();
            queryResults = runQuery(metaModelKind, queryName, parameters, cacheNameQualifier, service);
		}
		return queryResults;
	}
	
	/*
	 * Run the query to obtain the data types within the given URI (ontology).
	 * Note: if no types are found within the ontology then the result data 
	 * will be null for that ontology.  The triple structure is:
	 *    ontologyUri:  type_uri,  rdf:type,  type_name,  type_version
	 * The ontology uri "type_uri" and two trailing fields are optional. 
	 */
	public QueryResultsList queryOntologyTypes(MetaModelKind metaModelKind, String ontologyUri, BaseRestService service) {
	    QueryResultsList queryResults = null;
	    if (ontologyUri != null) {
		    // Loaded before the types query so the injection below sees the service provider and
		    // shape tables. The result is null for kinds other than resource or merged shapes.
		    OntologyData ontologyData = getOntologyData(metaModelKind, ontologyUri, null, service);
    	    Map<String, Object> parameters = new HashMap<String, Object>(4);
	        if (metaModelKind == MetaModelKind.LQE_MetricShape) {
	            // Match on the final portion of the ontology URI as well
	            parameters.put("ONTOLOGY_URI", ontologyUri + "[^/#]+$");
	        }
	        else {
	            parameters.put("ONTOLOGY_URI", ontologyUri);
	        }
            if (metaModelKind == MetaModelKind.LQE_MergedShape) {
                parameters.put("MERGED_SHAPES", Boolean.TRUE.toString());
            }
    	    parameters.put("SUBJECT_VAR", SUBJECT_VAR);
    	    parameters.put("PREDICATE_VAR", PREDICATE_VAR);
    	    parameters.put("OBJECT_VAR", OBJECT_VAR);
    	    
	        String queryName;
	        switch (metaModelKind) {
	        case LQE_RDF: 
	            queryName = "findRdfTypes"; 
	            break;
	        case LQE_ResourceShape:
                queryName = "findShapeTypes";
                break;
	        case LQE_MergedShape:
                queryName = "findShapeTypes";
                break;
	        case LQE_MetricShape:
                queryName = "findMetricShapeTypes";
                break;
            default: 
                queryName = null;
	        }
            queryResults = runQuery(metaModelKind, queryName, parameters, ontologyUri, service);
            if ((ontologyData != null) && 
                ((metaModelKind == MetaModelKind.LQE_ResourceShape) || (metaModelKind == MetaModelKind.LQE_MergedShape))) {
		        injectOntologyData(queryResults, ontologyData);
		    }
	    }
		return queryResults;
	}
	
	/*
	 * Run the query to obtain the data properties within the given URI (ontology).
	 * Note: if no properties are found within the type or ontology then the result data 
	 * will be null for that ontology.  The triple structure is:
	 *    typeUri:  prop_uri,  prop_name,  prop_minCardinality,  prop_maxCardinality,  prop_valueType,  prop_range
	 * The property name ("prop_name") and "prop_range" are optional. 
	 */
	public QueryResultsList queryTypeProperties(MetaModelKind metaModelKind, String ontologyUri, String typeUri, boolean withDomain, BaseRestService service) {
	    QueryResultsList queryResults = null;
	    if (ontologyUri != null) {
            // Passing the type URI refills the enumeration table for this type before the
            // properties query, so injectOntologyData can resolve its enumerations.
            OntologyData ontologyData = getOntologyData(metaModelKind, ontologyUri, typeUri, service);
            Map<String, Object> parameters = new HashMap<String, Object>(4);
            parameters.put("ONTOLOGY_URI", ontologyUri);
            if (typeUri != null) {
                parameters.put("TYPE_URI", typeUri);
            }
            if (metaModelKind == MetaModelKind.LQE_MergedShape) {
                parameters.put("MERGED_SHAPES", Boolean.TRUE.toString());
            }
            parameters.put("SUBJECT_VAR", SUBJECT_VAR);
            parameters.put("PREDICATE_VAR", PREDICATE_VAR);
            parameters.put("OBJECT_VAR", OBJECT_VAR);
            parameters.put("ENUM_URI_VAR", ENUM_URI_VAR);
            parameters.put("SERVICE_PROVIDER_VAR", SERVICE_PROVIDER_VAR);
            
	        String queryName;
	        switch (metaModelKind) {
	        case LQE_RDF: 
	            queryName = withDomain ? "findRdfProperties" : "findRdfProperties_noDomain"; 
	            break;
	        case LQE_ResourceShape:
                queryName = "findShapeProperties";
                break;
	        case LQE_MergedShape:
                queryName = "findShapeProperties";
                break;
	        case LQE_MetricShape:
                queryName = "findShapeProperties";
                break;
            default: 
                queryName = null;
	        }
            // Keyed by type when one is given, so that properties of different types in the same
            // ontology are cached separately.
            String cacheNameQualifier = (typeUri != null) ? typeUri : ontologyUri;
            queryResults = runQuery(metaModelKind, queryName, parameters, cacheNameQualifier, service);
            if ((ontologyData != null) && 
                ((metaModelKind == MetaModelKind.LQE_ResourceShape) || (metaModelKind == MetaModelKind.LQE_MergedShape))) {
                injectOntologyData(queryResults, ontologyData);
            }
	    }
		return queryResults;
	}
	
	/*
	 * Release all of the ontology data caches back to the GC.
	 */
	public void releaseCachedOntologyData() {
	    // Loop thru all cached ontology data and release the internal query results 
	    // so they can be cleaned up by the GC.
        for (String ontologyUri : ontologyDataTable.keySet()) {
            OntologyData ontologyData = ontologyDataTable.get(ontologyUri);
            ontologyData.release();
        }
        ontologyDataTable.clear();
	}
    
	/**
	 * Caches per-ontology lookup tables for resource and merged shapes. These are the shapes,
	 * service providers with their project, owl:sameAs data, and inverse labels. The table is
	 * keyed only by ontology URI, regardless of kind. For other kinds, the result is null unless
	 * an entry is already cached. The three lookups run as LQE_ResourceShape, so they go to the
	 * main endpoint even for merged shapes; MERGED_SHAPES selects the variant inside the query.
	 */
	private OntologyData getOntologyData(MetaModelKind metaModelKind, String ontologyUri, String typeUri, BaseRestService service) {
		OntologyData ontologyData = ontologyDataTable.get(ontologyUri);
		if (ontologyData == null) {
			// Ontology not cached, get the base ontology data which includes service provider and resource shapes
	        if ((metaModelKind == MetaModelKind.LQE_ResourceShape) || 
	            (metaModelKind == MetaModelKind.LQE_MergedShape)) {
                ontologyData = new OntologyData(ontologyUri);
                Map<String, Object> parameters = new HashMap<String, Object>(4);
                parameters.put("ONTOLOGY_URI", ontologyUri);
                if (metaModelKind == MetaModelKind.LQE_MergedShape) {
                    parameters.put("MERGED_SHAPES", Boolean.TRUE.toString());
                }
                parameters.put("SHAPE_URI_VAR", SHAPE_URI_VAR);
                parameters.put("MERGED_URI_VAR", MERGED_URI_VAR);
                parameters.put("SERVICE_PROVIDER_VAR", SERVICE_PROVIDER_VAR);
                parameters.put("PROJECT_URI_VAR", PROJECT_URI_VAR);
                parameters.put("PROJECT_NAME_VAR", PROJECT_NAME_VAR);
                parameters.put("SUBJECT_VAR", SUBJECT_VAR);
                parameters.put("SAME_AS_URI_VAR", SAME_AS_URI_VAR);
                parameters.put("INVERSE_LABEL_VAR", INVERSE_LABEL_VAR);

                String cacheNameQualifier = ontologyUri;
                QueryResultsList queryResults = runQuery(MetaModelKind.LQE_ResourceShape, "findShapeProjectData", parameters, cacheNameQualifier, service);
    			if (queryResults != null) {
    			    for (QueryResultsEntry oneEntry : queryResults) {
    			        String resourceShapeUri = (String) oneEntry.get(SHAPE_URI_VAR);
    			        String serviceProvider = (String) oneEntry.get(SERVICE_PROVIDER_VAR);
    			        if (resourceShapeUri != null) {
    			            ontologyData.resourceShapeTable.put(resourceShapeUri, oneEntry);
    			        }
    			        if (serviceProvider != null) {
    			            ontologyData.serviceProviderTable.put(serviceProvider, oneEntry);
    			        }
    			    }
    			}
    			queryResults = runQuery(MetaModelKind.LQE_ResourceShape, "findShapeSameAsData", parameters, cacheNameQualifier, service);
                if (queryResults != null) {
                    for (QueryResultsEntry oneEntry : queryResults) {
                        String predicateUri = (String) oneEntry.get(SUBJECT_VAR);
                        if (predicateUri != null) {
                            ontologyData.predicateSameAsTable.put(predicateUri, oneEntry);
                        }
                    }
                }
    			queryResults = runQuery(MetaModelKind.LQE_ResourceShape, "findShapeInverseData", parameters, cacheNameQualifier, service);
                if (queryResults != null) {
                    for (QueryResultsEntry oneEntry : queryResults) {
                        String predicateUri = (String) oneEntry.get(SUBJECT_VAR);
                        if (predicateUri != null) {
                            List<QueryResultsEntry> inverseResults = ontologyData.predicateInverseTable.get(predicateUri);
                            if (inverseResults == null) {
                                inverseResults = new ArrayList<QueryResultsEntry>();
                                ontologyData.predicateInverseTable.put(predicateUri, inverseResults);
                            }
                            inverseResults.add(oneEntry);
                        }
                    }
                }
                // Data without any service provider or shape is not cached. A later call for the
                // same ontology runs the three queries again.
                if ((ontologyData.serviceProviderTable.size() <= 0) &&
                    (ontologyData.resourceShapeTable.size() <= 0)) {
                    // No additional ontology data found so release the ontology cache object
                    ontologyData.release();
                    ontologyData = null;
                }
                else {
                    ontologyDataTable.put(ontologyUri, ontologyData);
                }
	        }
		}
		
		if ((ontologyData != null) && (typeUri != null)) {
	        // The enumeration table holds only the enumerations of the most recent type URI. Each
	        // call with a type replaces it.
	        ontologyData.enumerationValueTable.clear();
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("TYPE_URI", typeUri);
            if (metaModelKind == MetaModelKind.LQE_MergedShape) {
                parameters.put("MERGED_SHAPES", Boolean.TRUE.toString());
            }
			parameters.put("ENUM_URI_VAR", ENUM_URI_VAR);
			parameters.put("PREDICATE_VAR", PREDICATE_VAR);
			parameters.put("OBJECT_VAR", OBJECT_VAR);
            String cacheNameQualifier = typeUri;
			QueryResultsList queryResults = runQuery(MetaModelKind.LQE_ResourceShape, "findShapeEnumData", parameters, cacheNameQualifier, service);
			if (queryResults != null) {
			    for (QueryResultsEntry oneEntry : queryResults) {
			        String enumActualUri = (String) oneEntry.get(ENUM_URI_VAR);
			        if (enumActualUri != null) {
			            List<QueryResultsEntry> enumResults = ontologyData.enumerationValueTable.get(enumActualUri);
			            if (enumResults == null) {
			                enumResults = new ArrayList<QueryResultsEntry>();
			                ontologyData.enumerationValueTable.put(enumActualUri, enumResults);
			            }
			            enumResults.add(oneEntry);
			        }
			    }
			}
		}

		return ontologyData;
	}

	/**
	 * Determine name of data element given data URI and optionally a given default data name
	 * (typically the data answered from the LQE repository)
	 * @param dataUri
	 * @param name
	 * @return  name to be used for this data item
	 */
	public String computeDataName(String dataUri, String name) {
		if ( (category == MetamodelCategory.DBPEDIA_Metamodel) || (name == null) || (name.length() == 0)) {
			int index = dataUri.lastIndexOf('/');
			name = dataUri.substring(index + 1);
		}
		return name;
	}

	/**
	 * Builds the query cache key from the query name, the endpoint index and the normalized
	 * qualifier. Example: query "findShapeTypes", index 2, qualifier "a/b c" gives
	 * "findShapeTypes_endpoint_2a_b_c". No separator is placed between the index and the
	 * qualifier.
	 */
	private String computeQueryCacheKey(String queryName, String extraData) {
		StringBuilder cacheKey = new StringBuilder(queryName);
		cacheKey.append("_endpoint_").append(endpoint.getIndex());
		if (extraData != null) {
			cacheKey.append(extraData.replaceAll(REGEX_NORMALIZE_CHARS, "_"));
		}
		return cacheKey.toString();
	}

	public EndpointBean getEndpoint() {
		return endpoint;
	}
    public int getEndpointErrorCount() {
        return endpointErrorCount;
    }
	public MetamodelCategory getCategory() {
		return category;
	}


	/**
	 * Runs a stored SPARQL query and returns its rows, or null when there is no query name, no
	 * stored query, no shapes or metrics endpoint for the kind, or the run throws. The shared
	 * endpoint bean and the thread's HttpContext are changed for the duration of the call. Both
	 * are restored in finally, so the endpoint URL is back to its original value even after a
	 * failure. Each query that reports an error increments endpointErrorCount.
	 */
	public QueryResultsList runQuery(MetaModelKind metaModelKind, String queryName, Map<String, Object> parameters, String cacheNameQualifier, BaseRestService service) {
		QueryResultsList queryResults = null;
		String errorMessage = null;
        String originalEndpointURL = endpoint.getEndpointURL();
		String modifiedEndpointURL = endpoint.getEndpointURL();
		if (metaModelKind == MetaModelKind.LQE_MergedShape) {
		    // Use a different endpoint for queries to the shapes LQE repository 
		    modifiedEndpointURL = getLqeShapesEndpointURL();
		    if (modifiedEndpointURL == null) {
		        // This repository (context root) does not have a shapes endpoint, just return no results
		        queryName = null;
		    }
		}
        else if (metaModelKind == MetaModelKind.LQE_MetricShape) {
            // Use a different endpoint for queries to the metrics LQE repository 
            modifiedEndpointURL = getLqeMetricsEndpointURL();
            if (modifiedEndpointURL == null) {
                // This repository (context root) does not have a metrics endpoint, just return no results
                queryName = null;
            }
        }
	    HttpContext origHttpContext = ThreadContext.get();
	    // Using the endpoint is not thread-safe, need to reset back to original state when done
	    long queryRunTime = 0;
		try {
		    if (queryName != null) {
    		    // Add the configured read timeout and no result limit to the query URL
    	        long lqeReadTimeout = AppConfiguration.getInstance().getLQEReadTimeout();
    	        // Assumes the base URL has no query string of its own. limit=-1 asks for all rows.
    	        // The timeout comes from the application configuration.
    	        modifiedEndpointURL += "?limit=-1&timeout=" + lqeReadTimeout;
    	        endpoint.setEndpointURL(modifiedEndpointURL);
    			MetamodelQueryStore queryStore = MetaModelManager.queryStore;
    			Query sparqlQuery = queryStore.getQuery(queryName, parameters);
    			if (sparqlQuery != null) {
    				// Create an HttpContext that delegates to context of request, but allows change to authentication context.
    			    HttpContext context = HttpContextFactory.createFunctionalHttpContext(AppConfiguration.getInstance().getServletContext(), endpoint);
    			    // The previous context was saved before the try block, so it can be put back
    			    // in finally.
    			    ThreadContext.set(context);

    			    String cacheKey = computeQueryCacheKey(queryName, cacheNameQualifier);
    				QueryRunner queryRunner = new QueryRunner(service, sparqlQuery.toString(), endpoint, QueryRunner.CachingType.MemoryCaching, cacheKey);
    				long queryStart = System.currentTimeMillis();
                    IQueryResults rawQueryResults = queryRunner.runQuery();
                    queryRunTime = (System.currentTimeMillis() - queryStart);
                    metaModelNumQueries++;
                    metaModelQueriesDuration += queryRunTime;
                    errorMessage = rawQueryResults.hasQueryResponseError();
                    if (errorMessage != null) {
                        endpointErrorCount++;
                    }
                    queryResults = (rawQueryResults == null) ? null : rawQueryResults.convertResultsToList();
    			}
		    }
		}
		catch (Exception e) {
		}
		finally {
		    ThreadContext.set(origHttpContext);
	        endpoint.setEndpointURL(originalEndpointURL);
		}

        if (errorMessage != null) {
            logger.error("Error: LQE query failed for '" + queryName + "'  " + errorMessage + "  (" + cacheNameQualifier + " => " + modifiedEndpointURL + ")");
        }
        else {
            // Integer seconds, so 61000 ms gives 61 and is logged, while 60999 ms gives 60 and is
            // not. Results with more than 3000 rows, and all queries when debug logging is on, are
            // also logged at info level.
            boolean isIronman = (queryRunTime / 1000) > 60;  // 60 seconds
            if (logger.isDebugEnabled() || 
                ((queryResults != null) && (queryResults.size() > 3000)) || 
                isIronman) {
                float runTimeSecs = (float) queryRunTime / 1000;
                int resultsSize = (queryResults != null) ? queryResults.size() : 0;
                logger.info("LQE query results size for '" + queryName + "' = " + resultsSize + "  time (s) = " + String.format("%.1f", runTimeSecs) + 
                            "  (" + cacheNameQualifier + " => " + modifiedEndpointURL + ")");
            }
        }
		return queryResults;
	}
	
	/**
	 * Produces two BINDs per known contributor (?name{i}, ?prefix{i}), then one BIND each for
	 * ?name and ?prefix. Each loop pass wraps the previous expression, so the last array entry is
	 * tested first. For two entries, ?name is IF(str(?name1) != "", ?name1, IF(str(?name0) != "",
	 * ?name0, "Unknown")). The defaults are "Unknown" and "".
	 */
	private String bindKnownShapeContributors() {
	    final String vUri = ONTOLOGY_URI_VAR;
        final String vName = ONTOLOGY_NAME_VAR;
        final String vPrefix = ONTOLOGY_PREFIX_VAR;
        StringBuilder bindStmts = new StringBuilder();
        String nameBinding = "\"Unknown\"";
        String prefixBinding = "\"\"";
        
        for (int i=0; i < knownResourceShapeModels.length; i++) {
            int colon = knownResourceShapeModels[i].indexOf(':');
            int equal = knownResourceShapeModels[i].indexOf('=');
            String prefix = knownResourceShapeModels[i].substring(0, colon);
            String name = knownResourceShapeModels[i].substring(colon+1, equal);
            String regex = knownResourceShapeModels[i].substring(equal+1);
            bindStmts.append( MessageFormat.format(uriBindFormat, vUri, regex, name, vName + i) );
            bindStmts.append( MessageFormat.format(uriBindFormat, vUri, regex, prefix, vPrefix + i) );
            nameBinding = MessageFormat.format(varIfFormat, vName + i, nameBinding);
            prefixBinding = MessageFormat.format(varIfFormat, vPrefix + i, prefixBinding);
        }
        bindStmts.append( MessageFormat.format(varBindFormat, vName, nameBinding) );
        bindStmts.append( MessageFormat.format(varBindFormat, vPrefix, prefixBinding) );
        return bindStmts.toString();
	}
	
	/**
	 * Rewrites shape query rows in place using the cached ontology data. Service provider rows
	 * become project area rows with the project name. Property definitions get their sameAs URI
	 * and extra inverse label rows. Shape references get their merged shape URI. Enumeration rows
	 * get their values, names and projects. Every row must have a predicate, since
	 * predicate.equals is called unguarded. Added rows are collected separately and appended only
	 * after the loop rather than during iteration.
	 */
	private void injectOntologyData(QueryResultsList queryResults, OntologyData ontologyData) {
	    List<QueryResultsEntry> newTriples = new ArrayList<QueryResultsEntry>();
        final String INVERSE_LABEL_LANG_VAR = INVERSE_LABEL_VAR + LANG_VAR_SUFFIX;
        final String OBJECT_LANG_VAR = OBJECT_VAR + LANG_VAR_SUFFIX;
	    
	    if ((queryResults != null) && (ontologyData != null)) {
	        Map<String, String> propertyUriSameAsTable = new HashMap<String, String>();
	        for (QueryResultsEntry triple : queryResults) {
	            String uri = (String) triple.get(SUBJECT_VAR);
	            String predicate = (String) triple.get(PREDICATE_VAR);
	            String value = (String) triple.get(OBJECT_VAR);
	            String enumUri = (String) triple.get(ENUM_URI_VAR);
	            String enumValue = (String) triple.get(ENUM_VALUE_VAR);
	            String serviceProvider = (String) triple.get(SERVICE_PROVIDER_VAR);
	            
	            if ( predicate.equals(MergedShape.serviceProvider.getURI()) ||
                     predicate.equals(ResourceShapeManager.oslcserviceProvider.getURI()) ||
                     (predicate.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#type") && value.equals(ResourceShapeManager.OslcProperty.getURI()) && (serviceProvider != null))
                   ) {
	                // Merged shapes carry the provider as the object value; other rows carry it in
	                // SERVICE_PROVIDER_VAR.
	                serviceProvider = (serviceProvider != null) ? serviceProvider : value;
                    QueryResultsEntry serviceProviderData = ontologyData.serviceProviderTable.get(serviceProvider);
	                if (serviceProviderData != null) {
	                    String projectUri = (String) serviceProviderData.get(PROJECT_URI_VAR);
	                    String projectName = (String) serviceProviderData.get(PROJECT_NAME_VAR);
                        triple.put(SUBJECT_VAR, uri);
                        triple.put(PREDICATE_VAR, ResourceShapeManager.process_projectArea.getURI());
	                    triple.put(OBJECT_VAR, projectUri);
	                    triple.put(PROJECT_NAME_VAR, projectName);
	                }
	            }
                else if (predicate.equals(MergedShape.propertyDefinition.getURI()) ||
                         predicate.equals(ResourceShapeManager.oslcpropertyDefinition.getURI())
                        ) {
                    // Inject the owl same as data (if available) whenever
                    // we encounter a property definition for a given predicate.
                    QueryResultsEntry sameAsData = ontologyData.predicateSameAsTable.get(value);
                    if ((sameAsData != null) && (sameAsData.get(SAME_AS_URI_VAR) != null)) {
                        String sameAsUri = (String) sameAsData.get(SAME_AS_URI_VAR);
                        triple.put(SAME_AS_URI_VAR, sameAsUri);  // extra data field for query results table display
                        // Store the propertyUri,sameAsUri mapping so that after the loop the
                        // property URIs in the results can be replaced.
                        propertyUriSameAsTable.put(uri, sameAsUri);
                    }
                    List<QueryResultsEntry> inverseData = ontologyData.predicateInverseTable.get(value);
                    // Only the first inverse entry is checked for a label. When it has one, every
                    // entry becomes its own inverse label row.
                    if ((inverseData != null) && (inverseData.get(0).get(INVERSE_LABEL_VAR) != null)) {
                        // Inject the inverse label data (if available) whenever we encounter a property definition for a given predicate.  
                        // This is so we can show the inverse property's label.
                        for (QueryResultsEntry inverseTriple : inverseData) {
                            String inverseLabel = (String) inverseTriple.get(INVERSE_LABEL_VAR);
                            String inverseLabelLang = (String) inverseTriple.get(INVERSE_LABEL_LANG_VAR);  // localized string; optional
                            QueryResultsEntry newTriple = new QueryResultsEntry();
                            newTriple.put(SUBJECT_VAR, uri);
                            newTriple.put(PREDICATE_VAR, ResourceShapeManager.oslcinverseLabel.getURI());
                            newTriple.put(OBJECT_VAR, inverseLabel);
                            if (inverseLabelLang != null) {
                                // Localized string
	                            newTriple.put(OBJECT_LANG_VAR, inverseLabelLang);
                            }
                            newTriples.add(newTriple);
                        }
                    }
                }
	            else if (predicate.equals(MergedShape.describes.getURI()) ||
	                     predicate.equals(MergedShape.superShape.getURI()) ||
	                     predicate.equals(MergedShape.valueShape.getURI()) ||
	                     predicate.equals(ResourceShapeManager.oslcdescribes.getURI()) ||
	                     predicate.equals(JrsVocabulary.superShape.getURI()) ||
	                     predicate.equals(ResourceShapeManager.oslcvalueShape.getURI())
	                    ) {
	                // Inject the merged shape URI for the given resource shape, so the
	                // merged shape URI can be shown in the entry table.
	                QueryResultsEntry resourceShapeData = ontologyData.resourceShapeTable.get(value);
	                if ((resourceShapeData != null) && 
	                    (resourceShapeData.get(MERGED_URI_VAR) != null)) {
    	                String mergedShapeUri = (String) resourceShapeData.get(MERGED_URI_VAR);
    	                triple.put(MERGED_URI_VAR, mergedShapeUri);  // extra data field for query results table display
	                }
	            }
	            else if (enumUri != null && enumUri.length() > 0) {
	                // Inject the data for this enumeration, note: either by-value or indirect
                    List<QueryResultsEntry> enumValueResults = ontologyData.enumerationValueTable.get(enumUri);
                    if (enumValueResults != null) {
                        // Found the enumeration, but it may have duplicate data entries so filter those out
                        filterEnumValueResults(enumValueResults, ontologyData);
                        // One entry is merged into the row. With n entries, n-1 copies of the row
                        // are added and the row itself takes the last one. For example, 3 values
                        // produce 2 new rows plus the original.
                        if (enumValueResults.size() == 1) {
                            // Found direct value enumeration, merge into the original table triple
                            triple.putAll( enumValueResults.get(0) );
                        } else {
                            // Found an indirect enumeration set, we will keep the original triple using
                            // the last extracted data value, and create new triples for
                            // all of the rest of the given enumeration data values.
                            int lastResultsIndex = enumValueResults.size()-1;
                            for (int i=0; i < lastResultsIndex; i++) {
                                // Create a new triple with replacement data values of each iteration
                                QueryResultsEntry newTriple = new QueryResultsEntry();
                                newTriple.putAll(triple);   // merge in original triple information 
                                newTriple.putAll(enumValueResults.get(i));  // merge in new data values
                                newTriples.add(newTriple);
                            }
                            // After processing all the enumeration value entries, merge the last 
                            // into the original triple table entry.
                            triple.putAll( enumValueResults.get(lastResultsIndex) );
                        }
                    }
                    else {
                        // Did not find valid enumeration, use the enumValue (the property URI or actual value)
                        if (enumValue == null) {
                            // Use the enumeration URI as value and name, and add the project data if known
                            triple.put(ENUM_VALUE_VAR, enumUri);
                            triple.put(ENUM_NAME_VAR, enumUri);
                            if (serviceProvider != null) {
                                QueryResultsEntry serviceProviderData = ontologyData.serviceProviderTable.get(serviceProvider);
                                if (serviceProviderData != null) {
                                    String projectUri = (String) serviceProviderData.get(PROJECT_URI_VAR);
                                    String projectName = (String) serviceProviderData.get(PROJECT_NAME_VAR);
                                    if (projectUri != null) {
                                        triple.put(PROJECT_URI_VAR, projectUri);
                                    }
                                    if (projectName != null) {
                                        triple.put(PROJECT_NAME_VAR, projectName);
                                    }
                                }
                            }
                        }
	                }
                }
            }
		    // Must run before the sameAs replacement below, so that the added inverse label rows
		    // also get the stable property URI.
		    if (newTriples.size() > 0) {
		        queryResults.addAll(newTriples);  // add all of the newly created triples from above computation
		    }
		    
		    // Replace the property with its stable URI (if defined)
		    if (propertyUriSameAsTable.size() > 0) {
		        for (QueryResultsEntry triple : queryResults) {
		            String propertyUri = (String) triple.get(SUBJECT_VAR);
		            String newPropertyUri = propertyUriSameAsTable.get(propertyUri);
		            if (newPropertyUri != null) {
		                triple.put(SUBJECT_VAR, newPropertyUri);
		            }
		        }
		    }
		}
	}

	/**
	 * Collapses the raw enumeration triples, in place, into one row per (project, name) pair. For
	 * example, 2 projects and 3 names give 6 rows. Filtered rows always carry ENUM_NAME_VAR, which
	 * makes a second call a no-op; this matters because the list is shared with
	 * enumerationValueTable. The owl:sameAs URI is preferred as the value over the actual URI.
	 */
	private void filterEnumValueResults(List<QueryResultsEntry> enumValueDataResults, OntologyData ontologyData) {
	    if (enumValueDataResults.size() > 0) {
	        if (enumValueDataResults.get(0).get(ENUM_NAME_VAR) != null) {
	            // Already filtered
	            return;
	        }
    	    final String OBJECT_LANG_VAR = OBJECT_VAR + LANG_VAR_SUFFIX;
            final String ENUM_NAME_LANG_VAR = ENUM_NAME_VAR + LANG_VAR_SUFFIX;
    	    String enumActualUri = (String) enumValueDataResults.get(0).get(ENUM_URI_VAR);
    	    
    	    List<QueryResultsEntry> enumDataTriples = new ArrayList<QueryResultsEntry>(enumValueDataResults);
    	    Map<String, String> projects = new HashMap<String, String>();
    	    Map<String, String> enumNames = new HashMap<String, String>();
    	    String enumParent = null;
    	    String enumStableUri = null;
    	    
    	    for (QueryResultsEntry oneTriple : enumDataTriples) {
    	        String predicate = (String) oneTriple.get(PREDICATE_VAR);
    	        String object = (String) oneTriple.get(OBJECT_VAR);
    	        String object_lang = (String) oneTriple.get(OBJECT_LANG_VAR);
    	        if (predicate.equals(ResourceShapeManager.oslcserviceProvider.getURI())) {
                    QueryResultsEntry serviceProviderData = ontologyData.serviceProviderTable.get(object);
    	            if (serviceProviderData != null) {
        	            String projectUri = (String) serviceProviderData.get(PROJECT_URI_VAR);
                        String projectName = (String) serviceProviderData.get(PROJECT_NAME_VAR);
        	            projects.put(projectUri, projectName);
    	            }
    	        }
    	        else if (predicate.equals(DCTerms.title.getURI()) || 
    	                 predicate.equals(RDFS.label.getURI())) {
    	            enumNames.put(object, object_lang);
                }
                else if (predicate.equals(PROCESS_parentIteration_URI) || 
                         predicate.equals(SKOS_broader_URI)) {
                    enumParent = object;
                }
                else if (predicate.equals(OWL.sameAs.getURI())) {
                    enumStableUri = object;
                }
            }
    	    // Filter - potential reduction of list data entries
    	    if (projects.size() >= ontologyData.serviceProviderTable.size()) {
    	        // The value is found in as many projects as there are service providers, so
    	        // consolidate and put this in one entry (row) that says "All projects".
    	        projects.clear();
    	    }
    	    if (projects.size() == 0) {
    	        // Nothing found, need to put in at least one empty entry so we show the enum value
    	        projects.put(LQEEnumerationExtension.ALL_PROJECTS, LQEEnumerationExtension.ALL_PROJECTS);
    	    }
    	    if (enumNames.size() == 0) {
    	        // Nothing found, need to put in at least one entry so we display the enumeration URI
    	        enumNames.put(enumActualUri, (String) null);
    	    }
    	    // Combine the filtered data to replace the original contents of the list of data triples
    	    enumValueDataResults.clear();
    	    for (String projectUri : projects.keySet()) {
    	        String projectName = projects.get(projectUri);
        	    for (String enumName : enumNames.keySet()) {
    	            String enumNameLang = enumNames.get(enumName);
                    QueryResultsEntry result = new QueryResultsEntry();
                    result.put(ENUM_NAME_VAR, enumName);
                    if (enumNameLang != null) {
                        result.put(ENUM_NAME_LANG_VAR, enumNameLang);
                    }
                    result.put(PROJECT_URI_VAR, projectUri);
                    result.put(PROJECT_NAME_VAR, projectName);
                    result.put(ENUM_VALUE_VAR, (enumStableUri != null) ? enumStableUri : enumActualUri);
                    if (enumParent != null) {
                        result.put(ENUM_PARENT_VAR, enumParent);
                    }
                    enumValueDataResults.add(result);
    	        }
    	    }
	    }
	}
	
	
    public static void resetQueryCounters() {
        metaModelNumQueries = 0;
        metaModelQueriesDuration = 0;
    }
	
    /**
     * Seconds are truncated. For example, 5 queries totalling 12345 ms report 12 s and an average
     * of 2469 ms. The zero check avoids dividing by zero.
     */
    public static String getQueryTimeResults() {
        StringBuilder buf = new StringBuilder("Sparql Queries:");
        if (metaModelNumQueries == 0) {
            buf.append("  none");
        }
        else {
            buf.append("  Num Reqs = ").append(metaModelNumQueries);
            buf.append("  Req Time (s) = ").append(metaModelQueriesDuration / 1000);
            buf.append("  Ave Time (ms) = ").append(metaModelQueriesDuration / metaModelNumQueries);
        }
        return buf.toString();
    }



    // Cache Management - Start
    
    public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
        if ((prefixes != null) && (prefixes.prefixToResourceURL != null)) {
            cache.writeAttributeMap("prefixToUrl", prefixes.prefixToResourceURL);
        }
    }
    
    @SuppressWarnings("unchecked")
    public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
        // Replaces any current prefix maps. If one URL appears under several prefixes, the reverse
        // map keeps whichever prefix is iterated last.
        prefixes = new PrefixMaps();
        prefixes.prefixToResourceURL = (Map<String, String>) cache.readAttributeMap("prefixToUrl", MetaModelCache.Attr_Kind.String);
        if (prefixes.prefixToResourceURL != null) {
            for (String prefix : prefixes.prefixToResourceURL.keySet()) {
                String URL = prefixes.prefixToResourceURL.get(prefix);
                prefixes.resourceURLToPrefix.put(URL, prefix);
            }
        }
    }

    // Cache Management - End
    
	public enum MetamodelCategory {
		/**
		 * Each constant holds the query names for ontologies, types, properties and properties
		 * without domain. null means the category has no such query.
		 */
		DWSQL_Metamodel(null, null, null, null),
		LQE_SPARQL_Metamodel("findRdfOntologies", "findRdfTypes", "findRdfProperties", "findRdfProperties_noDomain"),
		RDF_RDFS_Metamodel("findRdfOntologies", "findRdfTypes", "findRdfProperties", "findRdfProperties_noDomain"),
		DBPEDIA_Metamodel(null, "findDbpediaTypes", "findDbpediaProperties", null),
		Fake_Metamodel(null, null, null, null);

		private String ontologyQueryName;
		private String typeQueryName;
		private String propertyQueryName;
		private String propertyNoDomainQueryName;

		MetamodelCategory(String ontologyQuery, String typeQuery, String propertyQuery, String propertyNoDomainQuery) {
			this.ontologyQueryName = ontologyQuery;
			this.typeQueryName = typeQuery;
			this.propertyQueryName = propertyQuery;
			this.propertyNoDomainQueryName = propertyNoDomainQuery;
		}
		
		public String getOntologyQueryName() {
			return ontologyQueryName;
		}		
		public String getTypeQueryName() {
			return typeQueryName;
		}
		public String getPropertyQueryName() {
			return propertyQueryName;
		}
		public String getPropertyNoDomainQueryName() {
			return propertyNoDomainQueryName;
		}
	}
	
	
	/**
	 * Per-ontology lookup tables built by getOntologyData and read by injectOntologyData and
	 * filterEnumValueResults. The key of each table is the named result variable.
	 */
	private static class OntologyData {
	    protected String ontologyUri = null;
	    protected Map<String,QueryResultsEntry> resourceShapeTable;  // key is SHAPE_URI_VAR
	    protected Map<String,QueryResultsEntry> serviceProviderTable;  // key is SERVICE_PROVIDER_VAR
	    protected Map<String,QueryResultsEntry> predicateSameAsTable;  // key is SUBJECT_VAR
	    protected Map<String,List<QueryResultsEntry>> predicateInverseTable;  // key is SUBJECT_VAR
	    protected Map<String,List<QueryResultsEntry>> enumerationValueTable;  // key is ENUM_URI_VAR
	    
	    public OntologyData(String ontologyUri) {
	        this.ontologyUri = ontologyUri;
	        this.resourceShapeTable = new HashMap<String, QueryResultsEntry>();
	        this.serviceProviderTable = new HashMap<String, QueryResultsEntry>();
	        this.predicateSameAsTable = new HashMap<String, QueryResultsEntry>();
	        this.predicateInverseTable = new HashMap<String, List<QueryResultsEntry>>();
	        this.enumerationValueTable = new HashMap<String, List<QueryResultsEntry>>();
	    }
	    
	    /**
	     * Nulls every table after clearing it, so a released instance must not be used again.
	     * Callers drop their reference or clear ontologyDataTable afterwards.
	     */
	    public void release() {
	        this.ontologyUri = null;
	        this.resourceShapeTable.clear();
	        this.resourceShapeTable = null;
            this.serviceProviderTable.clear();
            this.serviceProviderTable = null;
	        this.predicateSameAsTable.clear();
	        this.predicateSameAsTable = null;
	        this.predicateInverseTable.clear();
	        this.predicateInverseTable = null;
	        this.enumerationValueTable.clear();
	        this.enumerationValueTable = null;
	    }
	}

}
