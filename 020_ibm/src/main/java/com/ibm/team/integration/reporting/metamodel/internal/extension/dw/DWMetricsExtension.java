package com.ibm.team.integration.reporting.metamodel.internal.extension.dw;

import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.MetricTrends;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.sql.DwMetaType;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

/**
 * Extension that links data warehouse metrics tables to artifact types and trends
 */
public class DWMetricsExtension extends AbstractSQLExtension {

	private static Logger logger = Logger.getLogger(DWMetricsExtension.class
			.getName());

	/**
	 * Artifact table IDs use the "DOMAIN:TABLE" form, which getMetaType splits on the colon.
	 */
	static String BUILD_TABLE = "CONFIGM:RIDW.VW_BUILD"; 
	static String WORKITEM_TABLE = "CM:RIDW.VW_REQUEST"; 
	static String REQUIREMENT_TABLE = "RM:RIDW.VW_REQUIREMENT";
	static String REQUIREMENT_COLLECTION_TABLE = "RM:RIDW.VW_REQUIREMENT_COLLECTION"; 
	static String LAB_RESOURCE_TABLE = "QM:RIDW.VW_LAB_RESOURCE";
	static String TESTPLAN_TABLE = "QM:RIDW.VW_TESTPLAN"; 
	static String TESTCASE_TABLE = "QM:RIDW.VW_TESTCASE"; 
	static String EXECUTION_WORKITEM_TABLE = "QM:RIDW.VW_EXECUTION_WORKITEM"; 
	static String EXECUTION_RESULT_TABLE = "QM:RIDW.VW_EXECUTION_RESULT"; 
	static String TESTSCRIPT_TABLE = "QM:RIDW.VW_TESTSCRIPT";
	static String TESTSUITE_TABLE = "QM:RIDW.VW_TESTSUITE"; 

	static String REQUEST_HINT1 = "REQUEST";
	static String REQUEST_HINT2 = "REQU";
	static String REQUEST_HINT3 = "STORY";
	static String BUILD_HINT = "BUILD"; 
	static String REQUIREMENT_HINT1 = "REQUIREMENT";
	static String REQUIREMENT_HINT2 = "REQUI";
	static String REQUIREMENT_HINT3 = "RQRMNT";
	
	static String REQUIREMENT_COLLECTION_HINT1 = "COLLECTION";
	static String REQUIREMENT_COLLECTION_HINT2 = "BYCOLL";
	static String TESTPLAN_HINT1 = "TESTPLAN";
	static String TESTPLAN_HINT2 = "TPLN";
	static String TESTCASE_HINT1 = "TESTCASE"; 
	static String EXECUTION_WORKITEM_HINT1 = "WORKITEM";
	/**
	 * Comma-separated hints require every listed token to appear in the table name.
	 */
	static String EXECUTION_RESULT_HINT1 = "EXECUTION,RESULT";
	static String EXECUTION_RESULT_HINT2 = "EXECUTION,RES";
	
	static String TREND_RELEASE_TURNAROUND_HINT1 = "REL,TURN";
	static String TREND_TURNAROUND_HINT1 = "TURNAROUND";
	static String TREND_AGING_HINT1 = "AGING";
	static String TREND_CLOSURE_HINT1 = "CLOSURE";
	static String TREND_CREATION_HINT1 = "CREATION";
	static String TREND_FAILURE_HINT1 = "FAILURE";
	static String TREND_FAILURE_HINT2 = "FAIL";
	static String TREND_RESOLUTION_HINT1 = "RESOLUTIO";
	static String TREND_RESOLUTION_HINT2 = "REQUEST,RES";	
	
	static String TREND_RELEASE_TOTAL_HINT1 = "RELEASE";
	static String TREND_ITERATION_TOTAL_HINT1 = "ITER";
	static String TREND_ITERATION_TOTAL_HINT2 = "ITERATION";
	static String TREND_PROJECT_TOTAL_HINT1 = "PROJ";
	static String TREND_PROJECT_TOTAL_HINT2 = "PROJECT";
	static String TREND_LIVE_TOTAL_HINT1 = ":RIDW.VW";
	static String TREND_COMPLEXITY_HINT1 = "STORY";

	// Prefix used for all metrics tables in meta-model
	public static String METRICS = "METRICS"; 
	
	private static String DATE_TABLE= "RIDW.D_DATE";
	
	/**
	 * Type IDs must start with one of these prefixes for the name heuristics to find anything.
	 */
	static Set<String> metricsDomains = new HashSet<String>();
		
	static {
		metricsDomains.add(METRICS + '_' + "CONFIGM"); 
		metricsDomains.add(METRICS + '_' + "CM");
		metricsDomains.add(METRICS + '_' + "QM");
		metricsDomains.add(METRICS + '_' + "RM");
	};
	
	/**
	 * A mapping from artifact type hint strings to artifact type names.
	 */
	static Map<String, String> artifactHintToArtifactTable;
	static {
		// Insertion order is kept because it sets the order of the matched artifact types.
		artifactHintToArtifactTable = new LinkedHashMap<String, String>();
		artifactHintToArtifactTable.put(EXECUTION_RESULT_HINT1, EXECUTION_RESULT_TABLE);
		artifactHintToArtifactTable.put(EXECUTION_RESULT_HINT2, EXECUTION_RESULT_TABLE);
		artifactHintToArtifactTable.put(REQUEST_HINT1,WORKITEM_TABLE);
		artifactHintToArtifactTable.put(REQUEST_HINT2,WORKITEM_TABLE);
		artifactHintToArtifactTable.put(REQUEST_HINT3,WORKITEM_TABLE);
		artifactHintToArtifactTable.put(BUILD_HINT,BUILD_TABLE); 
		artifactHintToArtifactTable.put(REQUIREMENT_HINT1,REQUIREMENT_TABLE);
		artifactHintToArtifactTable.put(REQUIREMENT_HINT2,REQUIREMENT_TABLE);
		artifactHintToArtifactTable.put(REQUIREMENT_HINT3,REQUIREMENT_TABLE);
		artifactHintToArtifactTable.put(REQUIREMENT_COLLECTION_HINT1,REQUIREMENT_COLLECTION_TABLE);
		artifactHintToArtifactTable.put(REQUIREMENT_COLLECTION_HINT2,REQUIREMENT_COLLECTION_TABLE);
		artifactHintToArtifactTable.put(TESTPLAN_HINT1,TESTPLAN_TABLE);
		artifactHintToArtifactTable.put(TESTPLAN_HINT2,TESTPLAN_TABLE);
		artifactHintToArtifactTable.put(TESTCASE_HINT1, TESTCASE_TABLE);
		artifactHintToArtifactTable.put(EXECUTION_WORKITEM_HINT1, EXECUTION_WORKITEM_TABLE);
	}
	
	static Map<String, MetricTrends.Trend> trendHintToTrend;
	static {
		// Insertion order sets the order of matched trends, e.g. a table named with tokens "REL"
		// and "TURN" lists RELEASE_TURNAROUND first.
		trendHintToTrend = new LinkedHashMap<String, MetricTrends.Trend>();		
		trendHintToTrend.put(TREND_RELEASE_TURNAROUND_HINT1, MetricTrends.Trend.RELEASE_TURNAROUND);
		trendHintToTrend.put(TREND_RESOLUTION_HINT2, MetricTrends.Trend.RESOLUTION);
		trendHintToTrend.put(TREND_TURNAROUND_HINT1, MetricTrends.Trend.TURNAROUND);
		trendHintToTrend.put(TREND_AGING_HINT1, MetricTrends.Trend.AGING);
		trendHintToTrend.put(TREND_CLOSURE_HINT1, MetricTrends.Trend.CLOSURE);
		trendHintToTrend.put(TREND_CREATION_HINT1, MetricTrends.Trend.CREATION);
		trendHintToTrend.put(TREND_FAILURE_HINT1, MetricTrends.Trend.FAILURE);
		trendHintToTrend.put(TREND_FAILURE_HINT2, MetricTrends.Trend.FAILURE);
		trendHintToTrend.put(TREND_RESOLUTION_HINT1, MetricTrends.Trend.RESOLUTION);
		
		trendHintToTrend.put(TREND_RELEASE_TOTAL_HINT1, MetricTrends.Trend.RELEASE_TOTAL);
		trendHintToTrend.put(TREND_ITERATION_TOTAL_HINT1, MetricTrends.Trend.ITERATION_TOTAL);	
		trendHintToTrend.put(TREND_ITERATION_TOTAL_HINT2, MetricTrends.Trend.ITERATION_TOTAL);	
		trendHintToTrend.put(TREND_PROJECT_TOTAL_HINT1, MetricTrends.Trend.PROJECT_TOTAL);
		trendHintToTrend.put(TREND_PROJECT_TOTAL_HINT2, MetricTrends.Trend.PROJECT_TOTAL);
		trendHintToTrend.put(TREND_LIVE_TOTAL_HINT1, MetricTrends.Trend.LIVE_TOTAL_COUNT);
		trendHintToTrend.put(TREND_COMPLEXITY_HINT1, MetricTrends.Trend.COMPLEXITY);
		
	}
	
	// The following metrics types will be included to the Query Builder 
	static List<String> includedMetrics ;
	
	static List<String> excludedMetrics ;
	static List<String> metricsHiddenProperties ;
	static {
		includedMetrics = new ArrayList<String>();
		includedMetrics.add("_REQUEST_");
		includedMetrics.add("_BUILD_");
		includedMetrics.add("_TESTCASE_");
		includedMetrics.add("_EXECUTION_");
		includedMetrics.add("_WORKITEM_");
		includedMetrics.add("_COLLECTION_");
		includedMetrics.add("_REQUIREMENT_");
		includedMetrics.add("_RQRMNT_REF_");
		includedMetrics.add("_STORY_");	
		
		excludedMetrics = new ArrayList<String>();
		excludedMetrics.add("F_C_");
		excludedMetrics.add("_JOB_");
		excludedMetrics.add("VW_F_");
		excludedMetrics.add("F_COLLECTION_");
		excludedMetrics.add("F_EXEC_WORKITEM_ITER_");
		excludedMetrics.add("F_EXEC_WORKITEM_REQU_");
		excludedMetrics.add("F_TESTCASE_ITER_");
		excludedMetrics.add("F_TESTCASE_REQUI_");
		excludedMetrics.add("F_REQUEST_TPLN_TURNAROUND");
		excludedMetrics.add("F_REQUEST_TPLN_FAILDT_");
		excludedMetrics.add("F_REQUEST_REQUI_");
		excludedMetrics.add("F_REQUEST_CUST_");
		excludedMetrics.add("F_REQUEST_REQUI_FAILDT_");
		excludedMetrics.add("F_BUILD_REQU_");
		excludedMetrics.add("F_BUILD_REQUI_");
		excludedMetrics.add("F_REQUEST_FAILURE_DT_");	
		excludedMetrics.add("F_BUILD_EXECUTION_DT_");	
				
		metricsHiddenProperties = new ArrayList<String>();	
		metricsHiddenProperties.add("SOURCE_ID");	
		metricsHiddenProperties.add("METRIC_ID");		
		metricsHiddenProperties.add("METRICS_ID");		
		
		metricsHiddenProperties.add("REC_DATETIME");
		metricsHiddenProperties.add("RESOURCE_ID");
		metricsHiddenProperties.add("PLATFORM_ID");
		metricsHiddenProperties.add("FILE_CLASS_ID");
		metricsHiddenProperties.add("FILE_STREAM_CLASS_ID");		
		metricsHiddenProperties.add("COMPONENT_ID");
		metricsHiddenProperties.add("FIXEDINRELEASE_ID");	
		
		metricsHiddenProperties.add("CUSTOMER_PRIORITY_ID__ref");
		metricsHiddenProperties.add("_link");
		
	}
	
	// Dimension table properties
	private static Map<String, List<String>> hiddenPropertiesByType;
	static {
		 hiddenPropertiesByType = new HashMap<String, List<String>>();
		 
		 // Hide the long date columns of the date dimension
		 List<String> hiddenProperties = new ArrayList<String>();
		 hiddenProperties.add("DATE_ID");
		 hiddenProperties.add("DAY_NAME");
		 hiddenProperties.add("DAY_OF_WEEK_ISO");
		 hiddenProperties.add("DAY_OF_MONTH");
		 hiddenProperties.add("DAY_OF_MONTH_ISO");
		 hiddenProperties.add("DAY_OF_YEAR");
		 hiddenProperties.add("WEEK_OF_MONTH");
		 hiddenProperties.add("WEEK_OF_MONTH_ISO");
		 hiddenProperties.add("WEEK_OF_YEAR");
		 hiddenProperties.add("WEEK_OF_YEAR_ISO");
		 hiddenProperties.add("WEEK_NO");
		 hiddenProperties.add("WEEK_NO_ISO");
		 hiddenProperties.add("MONTH_NAME");
		 hiddenProperties.add("MONTH_NO");
		 hiddenProperties.add("QUARTER_NO");
		 hiddenProperties.add("YEAR_OF");
		 // Keys must equal the type URI exactly; here the key is "RIDW_D/RIDW.D_DATE".
		 hiddenPropertiesByType.put("RIDW_D/"+DATE_TABLE, hiddenProperties);
		 
		 // Hide irrelevant reference properties from the user
		 // CM
		 List<String> hiddenProperties1 = new ArrayList<String>();
		 hiddenProperties1.add("FIXED_IN_RELEASE_NAME");
		 hiddenProperties1.add("FIXEDINRELEASE_ID");
		 hiddenProperties1.add("CLOSED_DATE");		 
		 hiddenPropertiesByType.put("CM/RIDW.VW_REQUEST", hiddenProperties1);
		 List<String> hiddenProperties2 = new ArrayList<String>();
		 hiddenProperties2.add("FIXED_IN_RELEASE_NAME");
		 hiddenProperties2.add("FIXEDINRELEASE_ID");		 		 
		 hiddenPropertiesByType.put("CM/RICALM.VW_RQST_HISTORY", hiddenProperties2);
			 
		 // RM
		 List<String> hiddenProperties5 = new ArrayList<String>();
		 // This entry contains "METRICS", so getHiddenProperties uses it unchanged as a full
		 // property URI.
		 hiddenProperties5.add("METRICS_RM/RIDW_F_RQRMNT_REF_METRICS_BYCOLL_STATE");
		 hiddenPropertiesByType.put("METRICS_RM/RIDW.F_RQRMNT_REF_METRICS_BYCOLL", hiddenProperties5);
		 		 
	}
	
	
	/**
	 * The set of enumeration type names that this extension recognises.
	 */
	private static Set<String> referencesAsEnumerations;
	static {
		referencesAsEnumerations = new HashSet<String>();
		referencesAsEnumerations.add("RIDW.VW_ITERATION");
		referencesAsEnumerations.add("RIDW.VW_TEAM");
		
		// CM
		referencesAsEnumerations.add("RIDW.D_RELEASE");
		referencesAsEnumerations.add("RIDW.D_PROJECT");
		referencesAsEnumerations.add("RIDW.D_REQUEST_CATEGORY");
		
		// Configuration 
		referencesAsEnumerations.add("RIDW.D_CONFIGURATION");
		
		// QM and RM
		referencesAsEnumerations.add("RIDW.D_TESTPLAN");
		referencesAsEnumerations.add("RIDW.D_TESTCASE");
		referencesAsEnumerations.add("RIDW.D_REQUIREMENT");
		referencesAsEnumerations.add("RIDW.VW_REQUIREMENT_COLLECTION");
		referencesAsEnumerations.add("RIDW_VW_FILE_STREAM");
		referencesAsEnumerations.add("RIDW.D_COMPONENT");

	}
	
	/**
	 * The set of hierarchical enumerations
	 */
	private static Set<String> referencesAsFNQ;
	static {
		// Only consulted for keys that are also in referencesAsEnumerations.
		referencesAsFNQ = new HashSet<String>();
		referencesAsFNQ.add("RIDW.D_REQUEST_CATEGORY");
		referencesAsFNQ.add("RIDW.D_TESTPLAN");
		referencesAsFNQ.add("RIDW.D_CONFIGURATION");
		referencesAsFNQ.add("RIDW.D_TESTCASE");
		referencesAsFNQ.add("RIDW.D_REQUIREMENT");
		referencesAsFNQ.add("RIDW.VW_REQUIREMENT_COLLECTION");
		
	}
	
	/**
	 * List of hierarchical enumerations that have 2 levels
	 */
	private static Map<String,String> treeFilterByTwoLevels;
	static {
		treeFilterByTwoLevels = new HashMap<String,String>();
		// The value is the parent-ID column passed to setTreeFilterByTwoLevels. It is used only
		// for keys in referencesAsEnumerations that are not in referencesAsFNQ.
		treeFilterByTwoLevels.put("RIDW.VW_ITERATION","PARENT_ITERATION_ID");
		treeFilterByTwoLevels.put("RIDW.VW_TEAM","PARENT_TEAM_ID");
	}
		
	/**
	 * monthNo is 1-based: 1 gives the full name of January in locale l, within the current year.
	 */
	public String formatMonth(int monthNo, Locale l) {
		DateFormat x = new SimpleDateFormat("MMMM", l);
		GregorianCalendar c = new GregorianCalendar();
		// Day is set to 1 before the month so that, when today is e.g. the 31st, choosing a
		// shorter month does not roll over into the next one.
		c.set(c.DAY_OF_MONTH,1);
		c.set(c.MONTH,monthNo-1);
		return x.format(c.getTime());
	  }
	
	//	The URI of the ontology extension
	private String ontologyURI = null;
	
	//	The name of the ontology extension
	private String ontologyName = null;

	
	//	The mapping of metrics tables to associated artifact types, e.g., F_TURNAROUND to RIDW_VW_REQUEST
	private static Map<String, List<IMetaType>> metricsTableToArtifactTypes = new HashMap<String, List<IMetaType>>();
	
	//	The mapping of metrics tables to associated trends, e.g., F_TURNAROUND to TURNAROUND
	private static Map<String, List<MetricTrends.Trend>> metricsTableToTrends = new HashMap<String, List<MetricTrends.Trend>>();

	public DWMetricsExtension (String ontologyURI, String ontologyName) {
		// The caches are static, so constructing any instance discards the cached associations for
		// all callers.
		DWMetricsExtension.metricsTableToArtifactTypes.clear();
		DWMetricsExtension.metricsTableToTrends.clear();
		this.ontologyURI = ontologyURI;
		this.ontologyName = ontologyName;
	}
	
	@Override
	public String getOntologyURI(){
		return this.ontologyURI;
	}
	
	@Override
	public String getOntologyName() {
		return ontologyName;
	}
	
	// Convert a "DOMAIN:TABLE" id to the metamodel URI "DOMAIN/TABLE" and look up its type
	private static IMetaType getMetaType(String metaTypeID, EndpointBean ep) {			
		try {
			IMetaType metaType = null;
			// E.g. "CM:RIDW.VW_REQUEST" looks up the model "CM/" and then the type
			// "CM/RIDW.VW_REQUEST". An ID with no colon or a leading colon gives null, and so does
			// a ModelHandleException.
			int colon = metaTypeID.indexOf(":");
			if(colon > 0) {
				IMetaModel metaModel = MetaModelManager.getInstance().getMetaModel(ep,metaTypeID.substring(0,colon) + "/");  
				if(metaModel!=null){
					metaType = metaModel.getTypeByURI(metaTypeID.replace(":", "/"));
				}
			}
			return metaType;
		} catch (ModelHandleException e) {
		}
		return null;
	}	
	
	/**
	 * Looks up the endpoint for the given URL and returns the artifact types associated with the metrics type
	 */
	public static List<IMetaType> getAssociatedArtifactTypesForMetrics(String metricsTypeID, String sourceURL)
			throws NumberFormatException, ModelHandleException {
		ServletContext context = AppConfiguration.getInstance().getServletContext();
		ITDBResourceStore resourceStore = (ITDBResourceStore) context.getAttribute("model2");
		EndpointBean ep = resourceStore.getEndpoint(Utils.urlToIndex(sourceURL));
		return getAssociatedArtifactTypesForMetrics(metricsTypeID, ep);
	}
	
	// Collect the objects whose hints all occur as tokens of the metrics table name
	private static List<?> findMatching(String metricsTypeID, Map<String, ?> hintToObjectMap){		
		String metricsName = null;
		// The domain prefix is stripped before tokenizing. An ID that starts with none of the
		// metricsDomains gives an empty result rather than an error. No prefix is the start of
		// another, so at most one matches.
		for(String metricsDomain : metricsDomains)
			if (metricsTypeID.startsWith(metricsDomain)) 
				metricsName = metricsTypeID.substring(metricsDomain.length(), metricsTypeID.length());	
		List<Object> results = new ArrayList<Object>();
		if (metricsName == null) return results;
		final Set<String> hints 		= hintToObjectMap.keySet();
		// The name is split on "_" and each hint must equal a whole token. A comma in a hint means
		// every part must be present. E.g. "METRICS_CM/RIDW.F_REQUEST_RES" leaves
		// "/RIDW.F_REQUEST_RES", with tokens "/RIDW.F", "REQUEST" and "RES", so "REQUEST,RES"
		// matches but "RESOLUTIO" does not.
		final String[] metricsNameSplit =  metricsName.split("_");
		// A Set of the tokens in the table name.	
		final Set<String> metricsTypeHints = new HashSet<String>();
		for (final String nextHint : metricsNameSplit) {
			metricsTypeHints.add(nextHint);
		}
		// Goes through the hint objects.
		for(final String hint : hints) {
			final String[] subhints = hint.split(",");
			boolean matches = true;
			for(String subhint : subhints){
				if(!metricsTypeHints.contains(subhint)){
					matches = false;
					break;
				}
			}
			if(matches) {
				final Object hintObject = hintToObjectMap.get(hint);
				if (hintObject != null)
					results.add(hintObject);
			}
		}
		return results;
	}
	
	
	/**
	 * @param metricsTypeID The type id of the metrics table, e.g., METRICS_CM/RIDW.F_REQUEST_CHANGESET
	 * @param ep The endpoint of the meta models
	 * @return a list of the artifact types associated with this metrics type
	 * @throws NumberFormatException
	 * @throws ModelHandleException 
	 */
	public static List<IMetaType> getAssociatedArtifactTypesForMetrics(String metricsTypeID, EndpointBean ep)
			throws NumberFormatException, ModelHandleException {
		
		List<IMetaType> artifactTypes = DWMetricsExtension.metricsTableToArtifactTypes.get(metricsTypeID);
		if (artifactTypes != null)
			return artifactTypes;
		artifactTypes = new ArrayList<IMetaType>();
		// The empty list is cached before it is filled, so the entry exists even if the lookups
		// below find nothing or throw. Later calls return that same list without retrying. The key
		// is the type ID alone, not the endpoint. Callers receive the cached instance and must not
		// modify it.
		DWMetricsExtension.metricsTableToArtifactTypes.put(metricsTypeID, artifactTypes);
		
		IMetaType x = getMetaType(metricsTypeID, ep);
		if(x instanceof DwMetaType){
			 // Use the d2rq mappings to find the type
			 DwMetaType metaType = (DwMetaType) x;
			 DwMetaType[] associatedArtifactTypes = metaType.getAssociatedArtifactTypes();
			 for (DwMetaType associatedType : associatedArtifactTypes)
				 artifactTypes.add(associatedType);
		 }
		 if (artifactTypes.isEmpty()) {
			/* The product didn't find an implicit association between the metrics type and the artifact
			* type that it is for, so find one heuristically.
			*/ 
			List<?> artifactIDList = findMatching(metricsTypeID, artifactHintToArtifactTable);
			for(Object artifactID : artifactIDList)  {
				IMetaType associatedArtifactType = getMetaType((String)artifactID, ep);
				if (associatedArtifactType != null)
					artifactTypes.add(associatedArtifactType);
			}
		}
		return artifactTypes;
	}
	


	/**
	 * @param metricType   The type of which we find associated trends , e.g., METRICS_CM/RIDW.F_TRANSITION_REQUEST_SC
	 * @return a list of the Trends associated with this metrics type
	 */
	public static List<MetricTrends.Trend> getAssociatedTrendsForMetrics(IMetaType metricType) {

		String metricsTypeID = metricType.getShortID();
		List<MetricTrends.Trend> trends = DWMetricsExtension.metricsTableToTrends.get(metricsTypeID);
		if (trends!=null) 
			return trends;
		
		// Initialise the cache
		trends = new ArrayList<MetricTrends.Trend>();	 
		// The same caching rule applies as for artifact types: the list is stored first and
		// returned on every later call for this short ID, until a new extension is constructed.
		DWMetricsExtension.metricsTableToTrends.put(metricsTypeID, trends);
		
		if (metricType instanceof DwMetaType){
		 // Use the d2rq mappings to find the type
		 DwMetaType metaType = (DwMetaType) metricType;
		 String[] metricLabels = metaType.getMetricLabels();
		 // D2RQ metric labels take precedence: when there are any, neither the name heuristic nor
		 // the TOTAL_COUNT fallback runs.
		 if(metricLabels.length>0){
			 for(String label: metricLabels)
				 trends.add(MetricTrends.Trend.create(label));
			 return trends;					 
		 }	
		}
		
		/*
		 * The product didn't find an implicit association between the metrics type and the trend
		 * so find one heuristically.
		 */
		List<?> trendsList = findMatching(metricsTypeID, trendHintToTrend);
		trends.addAll((List<MetricTrends.Trend>)trendsList);
		
		
		// If no hints could be found, simply return total count
		if (trends.isEmpty())
			trends.add(MetricTrends.Trend.TOTAL_COUNT);
		
		return trends;
	}
	
	/**
	 * A type counts as metrics when its DW metamodel name contains "METRICS", or its URI contains
	 * "METRICS" or the date table name. The date dimension therefore gets the metrics handling
	 * too.
	 */
	public static boolean isMetricsType(IMetaType metaType) {
		if (metaType instanceof DwMetaType) {
			DwMetaType dwMetaType = (DwMetaType) metaType;
			String metaModelName = dwMetaType.getMetaModelName();
			if (metaModelName != null)
				if (metaModelName.contains(METRICS))
					return true;
		}
		if (metaType.getURI().contains(METRICS) || metaType.getURI().contains(DATE_TABLE))  // The date dimension is treated like metrics
			return true;
		return false;
	}
	
	/**
	 * Look up associations between metrics and artifact and trend types in the DW schema
	 * @param metaModels the meta models being initialised
	 */
	public static void handleMetrics(Map<String, IMetaModel> metaModels, EndpointBean metaModelsEndpoint) {
		
		// Make copies of the history types
		dupWorkItemHistoryTypes(metaModels);
		
		// The copies are made before this loop so the "_ODS" types also pass through
		// handleMetricsType. They do not hit the two special cases below, because those compare
		// URIs exactly.
		for (IMetaModel metaModel : metaModels.values()) {
			Collection<IMetaType> metaTypes = metaModel.getTypes();
			for (IMetaType metaType : metaTypes) {	
				handleMetricsType(metaType, metaModelsEndpoint);
								
					
				// Change the default date of the history table to the history date
				if (metaType.getURI().equals("CM/RICALM.VW_RQST_HISTORY")) {
					// Adds a dateTime attribute that reads the baseline REC_DATETIME through the
					// same join as the history ID reference, and makes it the type's metrics date.
					DwMetaProperty historyIDProp =   (DwMetaProperty) metaType.getProperty("UTILITIES_CM/RICALM_VW_RQST_BASELINE_REQUEST_HISTORY_ID__ref", null);
					DwMetaProperty newDateTimeProp = (DwMetaProperty) metaType.createProperty(historyIDProp, "UTILITIES_CM/RICALM_VW_RQST_BASELINE_REC_DATETIME");
					newDateTimeProp.copyReferenceProp(historyIDProp);
					newDateTimeProp.setType("http://www.w3.org/2001/XMLSchema#dateTime");
					newDateTimeProp.setQueryExpression("RICALM.VW_RQST_BASELINE.REC_DATETIME");
					newDateTimeProp.setAttribute(true);
					metaType.setMetricsDateProperty(newDateTimeProp);
					continue;
				}
				if (metaType.getURI().equals("CM/RIDW.VW_REQUEST_STATE_HISTORY")) {
					// Set the 'real' date of the state history
					DwMetaProperty dateTimeProp = (DwMetaProperty) metaType.getProperty("CM/RIDW.VW_REQUEST_STATE_HISTORY.CHANGE_DATE", null);
					metaType.setMetricsDateProperty(dateTimeProp);
					// Add in the ID of the state history reference for Trend Charts
					IMetaProperty dbIDProp = metaType.getProperty("CM/RIDW.VW_REQUEST_STATE_HISTORY.REQUEST_STATE_HISTORY_ID", null, true);
					metaType.setReferenceIDProperty(dbIDProp);
					continue;
				}			
			}
		}		
	}
		
	/**
	 * Creates "_ODS" copies of the work item history types that do not have one yet
	 * @param metaModels the meta models being initialised
	 */
	private static void dupWorkItemHistoryTypes(Map<String, IMetaModel> metaModels) {
		IMetaType wiHistoryType = null;
		IMetaType wiHistoryStateType = null;
		for (IMetaModel metaModel : metaModels.values()) {
			// Iterate over a copy, since duplicateType adds types to the model
			List<IMetaType> types = new ArrayList<IMetaType>(metaModel.getTypes());
			for (IMetaType metaType : types) {
				if (metaType.getURI().equals("CM/RICALM.VW_RQST_HISTORY")) {
					String odsTypeUri =  metaType.getURI() + "_ODS"; 
					// For "CM/RICALM.VW_RQST_HISTORY" this gives the URI
					// "CM/RICALM.VW_RQST_HISTORY_ODS" and the unique name
					// "RICALM.VW_RQST_HISTORY_ODS".
					String newUniqueName = odsTypeUri.substring(odsTypeUri.indexOf("/")+1);
					// Skipping an existing copy keeps repeated runs from duplicating again. In
					// that case the variable stays null and the reference update below does not
					// run.
					if(metaModel.getTypeByURI(odsTypeUri) == null)
						wiHistoryType = metaModel.duplicateType(metaType,odsTypeUri, newUniqueName);
				}
				else if (metaType.getURI().equals("CM/RIDW.VW_REQUEST_STATE_HISTORY")) {
					String odsTypeUri =  metaType.getURI() + "_ODS"; 
					String newUniqueName = odsTypeUri.substring(odsTypeUri.indexOf("/")+1);
					if(metaModel.getTypeByURI(odsTypeUri) == null)
						wiHistoryStateType = metaModel.duplicateType(metaType,odsTypeUri, newUniqueName);
				}
								
			}
		}
		
		// Runs only when both copies were created in this call. It points the copied history's
		// previous-history reference at the copy itself and clears the possible types so only that
		// target remains. The state-history copy is only checked here, never changed.
		if (wiHistoryType instanceof DwMetaType && wiHistoryStateType  instanceof DwMetaType) {
			DwMetaType wiHistory = (DwMetaType) wiHistoryType;
			DwMetaType type = (DwMetaType) wiHistoryStateType;
			IMetaProperty property = wiHistory.getProperty("CM/RICALM_VW_RQST_HISTORY_PREV_REQUEST_HISTORY_ID__ref", null);
			if (property instanceof DwMetaProperty) {
				DwMetaProperty prevHistoryProp = (DwMetaProperty) property;
				
				prevHistoryProp.setType(wiHistory.getURI());
				prevHistoryProp.setPossibleTypes(null);
				prevHistoryProp.setReferencedType(wiHistory);					
			}
		}
	}
	
	/**
	 * Look up associations between a metricsType and artifact and trend types in the DW schema
	 * @param metricsType          the type of interest
	 * @param metaModelsEndpoint   the endpoint of the meta models
	 */	
	static void handleMetricsType(IMetaType metricsType, EndpointBean metaModelsEndpoint) {
				
		if(isMetricsType(metricsType)){
			
			try {
				// A lookup failure is logged, and the property handling below still runs.
				List<IMetaType> relatedTypes = getAssociatedArtifactTypesForMetrics(metricsType.getShortID(), metaModelsEndpoint);
				for (IMetaType relatedType : relatedTypes) {
					metricsType.addRelatedMetaType(relatedType);  
				}	
				List<MetricTrends.Trend> relatedTrends = getAssociatedTrendsForMetrics(metricsType);
				for (MetricTrends.Trend trend : relatedTrends) {
					metricsType.addMetricTrend(trend);  
				}
			} catch (ModelHandleException error) {
				logger.error(error.getMessage(), error);
			}
			
			for(IMetaProperty prop:  metricsType.getProperties(null)) {
				// Every property of a metrics type is assumed to be a DwMetaProperty; any other
				// kind throws ClassCastException here.
				DwMetaProperty dwMetaProperty = (DwMetaProperty) prop;
				if(dwMetaProperty.getURI().endsWith("__link")) {
					// Hide these special links
					dwMetaProperty.setHidden(true);
					continue;
				}				 
				String sqlExpression = prop.getQueryExpression();				
				List<String[]> joins = prop.getJoins();
				if (joins!=null && joins.size() > 0) {
					// Find the target of the join from the primary key to the foreign key
					String targetTableName = joins.get(0)[0];
					// The first join entry holds a qualified column, and dropping its last segment
					// gives the table, e.g. "RIDW.D_DATE.DATE_ID" becomes "RIDW.D_DATE". An entry
					// without the separator makes substring throw.
					targetTableName = targetTableName.substring(0,targetTableName.lastIndexOf(QueryBuilderConstants.dot));					
					// Only joins that are not already resolved to a column or to a reversible
					// property are rewritten here.
					if(sqlExpression == null && dwMetaProperty.getReversibleProperty(null)==null) {
						// Special case when the join is not resolved to a real column
						String targetColumn = QueryBuilderConstants.nameColumn;
											
						
						/* Special case DATE: Dates are in BIRT custom long date format, SQL short date format and as the ID (FK to the Star)
						 DERIVED Relationship: Time Window to WorkItems by created date is a DERIVED relationship (not primary key to RD_ID FK) 
						 To make the code consistent we remove the so called primary key (reversible property) and replace with explicit foreign keys
					 	 */
						if(targetTableName.equals(DATE_TABLE)) {
							 IMetaType refType = prop.getType();												
							 if(refType != null){
								 // Only visible metrics types get this handling. It adds a hidden
								 // PERIOD_START_DATE attribute and a DAY_OF_WEEK attribute. It
								 // also adds a reverse property on the date type pointing back to
								 // this metrics type, and that property becomes this type's
								 // metrics date.
								 if(!metricsType.isHidden()) {
									// Left star metric with Auto Attribute
									 DwMetaProperty newProp = (DwMetaProperty) metricsType.createProperty(dwMetaProperty, null);
									 newProp.copyReferenceProp((DwMetaProperty) prop);							
									 newProp.setType("http://www.w3.org/2001/XMLSchema#dateTime");
									 newProp.setQueryExpression(targetTableName + QueryBuilderConstants.dot + "PERIOD_START_DATE");
									 newProp.setAttribute(true);	
									 metricsType.hideProperty(newProp.getURI());
									 
									
									 // Link to DayOfWeek in Date Table
									
									 IMetaProperty dayOfWeekProp = refType.getProperty(refType.getURI() + QueryBuilderConstants.dot + "DAY_OF_WEEK",null);
									 DwMetaProperty newDayOfWeekProp = (DwMetaProperty) metricsType.createProperty(dayOfWeekProp, null);
									 newDayOfWeekProp.copyReferenceProp((DwMetaProperty) prop);		
									 newDayOfWeekProp.setType(GW.dayOfWeek.getURI());
									 newDayOfWeekProp.setQueryExpression(targetTableName + QueryBuilderConstants.dot + "DAY_OF_WEEK");
									 newDayOfWeekProp.setAttribute(true);
									 
									 // Create New Reversible property so that related artifact can join to the D_TIME fact table
					 				 DwMetaProperty newDateProp = (DwMetaProperty) ((DwMetaType)refType).createProperty(prop, null);
									 newDateProp.copyReferenceProp((DwMetaProperty) prop);
									 newDateProp.setType(prop.getOwner().getURI());
									 newDateProp.setReferencedType((IMetaType) prop.getOwner());
									 newDateProp.setReversibleProperty(prop);
									 newDateProp.setHidden(false); 
									 
									 metricsType.setMetricsDateProperty(newDateProp);
									 // Timeline date is not set by default
									 
									 if(refType.getMetricsDateProperty()==null) {
										 // The first metrics type to reach here sets the date
										 // type's default to PERIOD_START_DATE; later ones leave
										 // it unchanged.
										 refType.setMetricsDateProperty(refType.getProperty("RIDW_D/RIDW.D_DATE.PERIOD_START_DATE", null));
									 }	
								 }
							 }								 
							 // Date references always skip the enumeration handling and the query
							 // expression below, even when the type is hidden or the reference
							 // type is null.
							 continue;
						}
						 
						else if(targetTableName.equals("RIDW.D_RESOURCE")) {
							// Special case for linking users to FOAF both by queryExpression and FQ property (foreign key)
							prop.setType(FOAF.Person.getURI());
							// Users display FULL_NAME. Other unresolved joins fall through with
							// nameColumn.
							targetColumn = "FULL_NAME";
							
							// The TargetProperty defines which property in RESOURCE will be mapped to the FQ property and eventually to the FK to RESOURCE_ID
							String filterTarget = joins.get(0)[1]; 
							// The filter target is the second element of the first join, e.g.
							// "RIDW.D_RESOURCE.RESOURCE_ID" splits into the table
							// "RIDW.D_RESOURCE" and the property "RESOURCE_ID".
							String targetPropertyName = filterTarget.substring(filterTarget.lastIndexOf(QueryBuilderConstants.dot)+1, filterTarget.length());
							String filterTargetTableName = filterTarget.substring(0, filterTarget.lastIndexOf(QueryBuilderConstants.dot));
							
							// FQ Properties not needed
							prop.setIdEquivalentProperty(prop);
														

							// Filter on the ID column of the referenced table
							dwMetaProperty.setOfUserType(true);
							dwMetaProperty.setFilterQueryExpression(filterTargetTableName + QueryBuilderConstants.dot + targetPropertyName);
							
						}							
						// Finally we also add a query expression to the new property to create the EXACT query
						dwMetaProperty.setQueryExpression(targetTableName + QueryBuilderConstants.dot + targetColumn);
						// Make all string expressions attributes to prevent folder nodes in query 
						dwMetaProperty.setAttribute(true);
					}
					
					// Special case Handing for ENUMERATIONS
					if(((DwMetaProperty)prop).getD2rqProperty() != null && ((DwMetaProperty)prop).getD2rqProperty().getRefersToClass() != null) {
						// The key is the referenced DW type name, which is matched against the
						// sets above. A registered enumeration SQL query is applied whether or not
						// the key is in referencesAsEnumerations.
						String key = ((DwMetaProperty) prop).getD2rqProperty().getRefersToClass().getDwMetaType().getName();
						String sqlQuery = DWEnumerationExtension.queriesForEnumerations.get(key);
						if(sqlQuery!=null){
							DWEnumerationExtension.getInstance().addEnumerationPropertyWithSQL(prop, sqlQuery);
						}						
						if(referencesAsEnumerations.contains(key) ){
							String filterTarget = joins.get(0)[1];
							String targetPropertyName = filterTarget.substring(filterTarget.lastIndexOf(QueryBuilderConstants.dot)+1, filterTarget.length());
							// targetTableName now holds the filter table, replacing the join
							// target computed above.
							targetTableName = filterTarget.substring(0, filterTarget.lastIndexOf(QueryBuilderConstants.dot));
							prop.setIsEnumerationProperty(true);
							
							if(referencesAsFNQ.contains(key)) {
								prop.setFilterByFQN(true);
								// Hierarchical enumerations filter by fully qualified name, so
								// they skip the two-level setting, the ID-equivalent and the
								// filter expression below.
								continue;
							}
							
							// Add TWO-LEVEL Enumeration
							String otherLevel = treeFilterByTwoLevels.get(key);
							if(otherLevel != null){
								dwMetaProperty.setTreeFilterByTwoLevels(otherLevel);
							}													
							
							// FQ Properties not needed
							prop.setIdEquivalentProperty(prop);
							
							// Filter on the ID column of the referenced table
							dwMetaProperty.setFilterQueryExpression(targetTableName + QueryBuilderConstants.dot +targetPropertyName);
							
						}																				
					}
				}
				else if(!metricsType.getURI().contains(DATE_TABLE)){
					// Applies only to properties without joins. The date dimension's numeric
					// columns stay available as conditions.
					String type = XSDTypeMap.typeWithoutPrefix(prop.getTypeURI());
					// We exclude numeric columns from Conditions in Query Builder tree
					if(XSDTypeMap.isNumericType(type)){
						prop.setIsExcludedFromConditions(true);	
					}
				}
			}
		}
		
		
	}
	

	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		List<String> fullyQualifiedHiddenProperties = new ArrayList<String>();		
		String metaTypeURI = metaType.getURI();
		// hide problematic or unwanted properties
		List<String> hiddenProperties = hiddenPropertiesByType.get(metaTypeURI);
		if (hiddenProperties != null) {
			for(String prop : hiddenProperties){
				// Entries containing "METRICS" are already full URIs. Entries ending in "__link"
				// or "_ref" are appended to the metamodel URI. Anything else becomes the type URI,
				// a ".", and the name, e.g. "CM/RIDW.VW_REQUEST.CLOSED_DATE".
				if(prop.contains(METRICS)) 
					fullyQualifiedHiddenProperties.add(prop);
				else if(prop.endsWith("__link") || prop.endsWith("_ref"))
					fullyQualifiedHiddenProperties.add(metaType.getMetaModel().getURI() + (prop));
				else
					fullyQualifiedHiddenProperties.add(metaTypeURI+"."+prop);
			}	 
		}
		if(isMetricsType(metaType)){			
			for(IMetaProperty prop : metaType.getProperties(null)){
				String propURI = prop.getURI();		
				for(String hiddenPropName : metricsHiddenProperties){
					// Matching is by substring with "_" or "." in front. So "_link" hides any URI
					// containing "__link", and "METRIC_ID" also hides longer names containing
					// "_METRIC_ID". The break keeps one entry per property here, but a property
					// listed above as well can appear twice.
					if(propURI.contains("_" + hiddenPropName) || propURI.contains("." + hiddenPropName)) {	
						fullyQualifiedHiddenProperties.add(propURI);
						break;
					}
				}
			}			
		}	
		return fullyQualifiedHiddenProperties;
	}

	@Override
	public void updateProgrammatically(final Map<String, IMetaModel> metaModels, BaseRestService service) {
		for (IMetaModel metaModel : metaModels.values()) {
			Collection<IMetaType> metaTypes = metaModel.getTypes();
			for (IMetaType metaType : metaTypes) {
				if (isMetricsType(metaType)) {
				
					// All metrics types, including the date dimension, become primary whether or
					// not they end up hidden.
					metaType.setPrimary(true);

					/* Hide metrics that have not explicitly been set to show */					
					boolean matched = false;
					if (metaType instanceof DwMetaType){
						 // Use the d2rq mappings to find the type
						 DwMetaType dwMetaType = (DwMetaType) metaType;
						 String metaModelName = dwMetaType.getMetaModelName();								
						 if (metaModelName != null) 
								if (metaModelName.contains(METRICS)){
									matched = true;									
								}						
						}								
					
					// Only types outside METRICS metamodels are filtered. A URI must contain an
					// included token and none of the excluded ones, and exclusion wins: a URI with
					// "F_BUILD_REQU_" is hidden even though it contains "_BUILD_". This method
					// only ever hides types, never unhides them.
					if(!matched) {
						for(String metricsType: includedMetrics)
							if(metaType.getURI().contains(metricsType)) {
								matched = true;
								break;
							}
						for(String metricsType: excludedMetrics)
							if(metaType.getURI().contains(metricsType)) {
								matched = false;
								break;
							}
						if(!matched){
							metaType.setHidden(true); 	
						}						
					}
					
				}								
			}
		}		
	}

	
}
