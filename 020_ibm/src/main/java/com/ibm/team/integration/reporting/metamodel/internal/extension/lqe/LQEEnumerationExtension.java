/*
 * Supplies enumeration values for reporting properties of a query endpoint, either from fixed
 * tables of "<uri>=<label>" strings or by running SPARQL queries built from named templates in the
 * metamodel query store. registerEnumsForResults pushes the fixed tables and the queried resource
 * values into SparqlQueryResultProcessor, keyed by endpoint URL. getEnumeration answers one
 * property at a time, dispatching on the property URI to a fixed table, an existing-data query or
 * a typed-resource query. isEnumerationProperty checks the same property URIs held in a static
 * list, and getUsers turns subject/predicate/object rows into User objects using FOAF predicates.
 * The tables and list are static and filled during class initialization, and the single instance
 * is reached through getInstance.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IUser;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.query.QueryRunner;
import com.ibm.team.integration.reporting.data.query.SparqlQueryResultProcessor;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.metamodel.internal.model.User;
import com.ibm.team.integration.reporting.metamodel.internal.queries.MetamodelQueryStore;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Manages enumeration prefixed literals.
 */
public class LQEEnumerationExtension {

	/**
	 * Property URIs for which isEnumerationProperty returns true; the static block adds 13
	 * entries, so the initial capacity of 7 only sizes the first allocation.
	 */
	private static List<String> enumerationProperties = new ArrayList<String>(7);

	/**
	 * Each entry holds a regex-prefixed URI pattern, then '||' and a namespace URI, then '=' and
	 * the label; addEnumsToResultList splits only at the first '=', so everything before it, both
	 * patterns included, becomes the value URI.
	 */
	private static String[] CM_PRIORITY_ENUMS = new String[] {//
		"regex:^http.*/priority/priority.literal.l01$||http://open-services.net/ns/cm#PriorityUnassigned=Unassigned", //
		"regex:^http.*/priority/priority.literal.l02$||http://open-services.net/ns/cm#Low=Low", //
		"regex:^http.*/priority/priority.literal.l07$||http://open-services.net/ns/cm#Medium=Medium", //
		"regex:^http.*/priority/priority.literal.l11$||http://open-services.net/ns/cm#High=High"//
	};	
	
	/**
	 * Same layout as the priority table; getEnumeration lists the six entries in this order.
	 */
	private static String[] CM_SEVERITY_ENUMS = new String[] { //
		"regex:^http.*/severity/severity.literal.l1$||http://open-services.net/ns/cm#SeverityUnassigned=Unclassified", //
		"regex:^http.*/severity/severity.literal.l2$||http://open-services.net/ns/cm#Minor=Minor", //
		"regex:^http.*/severity/severity.literal.l3$||http://open-services.net/ns/cm#Normal=Normal", //
		"regex:^http.*/severity/severity.literal.l4$||http://open-services.net/ns/cm#Major=Major", //
		"regex:^http.*/severity/severity.literal.l5$||http://open-services.net/ns/cm#Critical=Critical", //
		"regex:^http.*/severity/severity.literal.l6$||http://open-services.net/ns/cm#Blocker=Blocker"//
	};	
			
	/**
	 * Plain state keys with no regex prefix, each used as-is as the value URI.
	 */
	private static String[] QM_STATUS_ENUMS = new String[] { //
		"com.ibm.rqm.execution.common.state.blocked=Blocked", //
		"com.ibm.rqm.execution.common.state.deferred=Deferred", //
		"com.ibm.rqm.execution.common.state.error=Error", //
		"com.ibm.rqm.execution.common.state.failed=Failed", //
		"com.ibm.rqm.execution.common.state.incomplete=Incomplete", //
		"com.ibm.rqm.execution.common.state.inconclusive=Inconclusive", //
		"com.ibm.rqm.execution.common.state.inprogress=In Progress", //
		"com.ibm.rqm.execution.common.state.part_blocked=Partially Blocked", //
		"com.ibm.rqm.execution.common.state.passed=Passed", //
		"com.ibm.rqm.execution.common.state.paused=Paused", //
		"com.ibm.rqm.execution.common.state.perm_failed=Permanently Failed"//
	};
	
	/**
	 * The same eleven keys and labels as QM_STATUS_ENUMS, each prefixed with a namespace URI and
	 * '#', so the two tables yield equal labels with different URIs.
	 */
	private static String[] QM_VERDICT_ENUMS = new String[] { //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.blocked=Blocked", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.deferred=Deferred", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.error=Error", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.failed=Failed", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.incomplete=Incomplete", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.inconclusive=Inconclusive", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.inprogress=In Progress", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.part_blocked=Partially Blocked", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.passed=Passed", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.paused=Paused", //
		"http://galbenia.net/ns/qm/rqm#com.ibm.rqm.execution.common.state.perm_failed=Permanently Failed"//
	};	
	
	private static String[] CM_BUSINESS_VALUE_ENUMS = new String[] { //
		"regex:^http.*/businessValue/businessValue.literal.l1$=Unassigned", //
		"regex:^http.*/businessValue/businessValue.literal.l2$=$", //
		"regex:^http.*/businessValue/businessValue.literal.l3$=$$", //
		"regex:^http.*/businessValue/businessValue.literal.l4$=$$$", //
		"regex:^http.*/businessValue/businessValue.literal.l5$=$$$$", //
		"regex:^http.*/businessValue/businessValue.literal.l6$=$$$$$"//
	};	
	
	private static String[] CM_IMPACT_ENUMS = new String[] { //
		"regex:^http.*/impact/impact.literal.l1$=Minor", //
		"regex:^http.*/impact/impact.literal.literal.l2$=Moderate", //
		"regex:^http.*/impact/impact.literal.literal.l3$=Significant", //
		"regex:^http.*/impact/impact.literal.literal.l4$=Major"//
	};	
	
	private static String[] CM_RISK_ENUMS = new String[] { //
		"regex:^http.*/Risk/Risk.literal.l1$=Unassigned", //
		"regex:^http.*/Risk/Risk.literal.l2$=High", //
		"regex:^http.*/Risk/Risk.literal.l3$=Medium", //
		"regex:^http.*/Risk/Risk.literal.l4$=Low", //
		"regex:^http.*/Risk/Risk.literal.l5$=Zero" //
	};	
	
	private static String[] CM_STORY_POINTS_ENUMS = new String[] { //
		"regex:^http.*/complexity/0$=0 pts", //
		"regex:^http.*/complexity/1$=1 pt", //
		"regex:^http.*/complexity/2$=2 pts", //
		"regex:^http.*/complexity/3$=3 pts", //
		"regex:^http.*/complexity/5$=5 pts", //
		"regex:^http.*/complexity/8$=8 pts", //
		"regex:^http.*/complexity/13$=13 pts", //
		"regex:^http.*/complexity/20$=20 pts", //
		"regex:^http.*/complexity/40$=40 pts", //
		"regex:^http.*/complexity/100$=100 pts" //
	};	
	
	static {
		// These are full property URIs, not the prefixed ids used in registerEnumsForResults, and
		// each of them has a branch in getEnumeration.
		enumerationProperties.add("http://open-services.net/ns/cm#status");
		enumerationProperties.add("http://purl.org/dc/terms/type");
		enumerationProperties.add("http://open-services.net/ns/cm-x#priority");
		enumerationProperties.add("http://open-services.net/ns/cm-x#severity");
		enumerationProperties.add("http://galbenia.net/ns/qm/rqm#verdict");
		enumerationProperties.add("http://open-services.net/ns/qm#status");
		enumerationProperties.add("http://galbenia.net/ns/qm/rqm#category");
		enumerationProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/businessvalue");
		enumerationProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.rtc.attribute.impact");
		enumerationProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.complexity");
		enumerationProperties.add("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/risk");
		enumerationProperties.add("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/hasWorkflowState");
		enumerationProperties.add("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/priority");
	}
	/**
	 * Created eagerly during class initialization; with the private constructor below, getInstance
	 * always returns this one object.
	 */
	private static LQEEnumerationExtension instance = new LQEEnumerationExtension(); 
	public static LQEEnumerationExtension getInstance()
	{
		return instance;
	}
	
	private LQEEnumerationExtension(){}
	
	/**
	 * Registers the fixed tables under prefixed property ids for this endpoint's URL, then queries
	 * the endpoint for three resource types whose values are registered the same way. endpoint
	 * must be non-null because its URL is read first; the query steps register nothing when they
	 * find no values.
	 */
	public void registerEnumsForResults(EndpointBean endpoint, BaseRestService mservice)
	{
		String endpointURL = endpoint.getEndpointURL();
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "oslc_cmx:priority", CM_PRIORITY_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "oslc_cmx:severity", CM_SEVERITY_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "oslc_qm:severity", QM_STATUS_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "rqm:verdict", QM_VERDICT_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "rtc_cmx:businessvalue", CM_BUSINESS_VALUE_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "rtc_cmx:com.ibm.team.rtc.attribute.impact", CM_IMPACT_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "rtc_cmx:com.ibm.team.apt.attribute.complexity", CM_STORY_POINTS_ENUMS);
		SparqlQueryResultProcessor.addEnumeration(endpointURL, "rtc_cmx:risk", CM_RISK_ENUMS);
		registerEnumResourceValues("rqm:category", "http://galbenia.net/ns/qm/rqm#Category", endpoint, mservice);
		registerEnumResourceValues("rqm_process:hasWorkflowState", "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/WorkflowState", endpoint, mservice);
		registerEnumResourceValues("rqm_process:priority", "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/Priority", endpoint, mservice);
	}

	/**
	 * Exact, case-sensitive match against the static list; a null URL returns false.
	 */
	public boolean isEnumerationProperty(String propertyURL) {
		return enumerationProperties.contains(propertyURL);
	}

	/**
	 * Dispatches on the exact property URI, the first matching branch winning; an unknown URI
	 * returns an empty list. The fixed-table branches ignore endpoint, searchString and mservice,
	 * while the query branches use them.
	 */
	public List<EnumerationValue> getEnumeration(IMetaProperty metaProperty, String propertyDomainUrl, EndpointBean endpoint, String searchString, BaseRestService mservice)
	{
		String propertyUrl = metaProperty.getURI();
		List<EnumerationValue> result = new ArrayList<EnumerationValue>();
		if (searchString != null && searchString.trim().length() > 0)
		{
			// Backslashes are doubled before quotes are escaped, so the backslash added for a
			// quote is not doubled again: a"b\ becomes a\"b\\ before it goes into the query
			// parameters. A blank string skips this and is passed on unchanged.
			searchString = searchString.replace("\\", "\\\\").replace("\"", "\\\"");
		}
		// Change request status values come from the findRdfEnumeration query over the endpoint,
		// with the change-request type and the status property as parameters.
		if (propertyUrl.equals("http://open-services.net/ns/cm#status"))
		{
			Map<String, Object> parameters = new HashMap<String, Object>(3);
			parameters.put("TYPE_VAR", "oslc_cm:ChangeRequest");
			parameters.put("PROPERTY_VAR", "oslc_cm:status");
			if (searchString != null)
			{
				parameters.put("searchString", searchString);
			}
			
			queryExistingData(endpoint, parameters, result, mservice);
			
		} else if (propertyUrl.equals("http://purl.org/dc/terms/type") && 
				(propertyDomainUrl.equals("http://open-services.net/ns/cm#ChangeRequest") || 
						propertyDomainUrl.equals("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem"))) {
			// Reached only when propertyDomainUrl is one of the two listed types;
			// propertyDomainUrl is dereferenced in the condition, so it must be non-null whenever
			// the property is dcterms:type. Any other domain falls through the remaining branches
			// and gets an empty list.
			Map<String, Object> parameters = new HashMap<String, Object>(3);
			parameters.put("TYPE_VAR", "oslc_cm:ChangeRequest");
			parameters.put("PROPERTY_VAR", "dcterms:type");
			if (searchString != null)
			{
				parameters.put("searchString", searchString);
			}
			
			queryExistingData(endpoint, parameters, result, mservice);
		} else if (propertyUrl.equals("http://open-services.net/ns/cm-x#priority"))
		{
			addEnumsToResultList(CM_PRIORITY_ENUMS, result);
			// These six table branches set the property as its own id-equivalent property.
			metaProperty.setIdEquivalentProperty(metaProperty);
		} else if (propertyUrl.equals("http://open-services.net/ns/cm-x#severity"))
		{
			addEnumsToResultList(CM_SEVERITY_ENUMS, result);
			metaProperty.setIdEquivalentProperty(metaProperty);
		} else if (propertyUrl.equals("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/businessvalue"))
		{
			addEnumsToResultList(CM_BUSINESS_VALUE_ENUMS, result);
			metaProperty.setIdEquivalentProperty(metaProperty);
		} else if (propertyUrl.equals("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.rtc.attribute.impact"))
		{
			addEnumsToResultList(CM_IMPACT_ENUMS, result);
			metaProperty.setIdEquivalentProperty(metaProperty);
		} else if (propertyUrl.equals("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/com.ibm.team.apt.attribute.complexity"))
		{
			addEnumsToResultList(CM_STORY_POINTS_ENUMS, result);
			metaProperty.setIdEquivalentProperty(metaProperty);
		}  else if (propertyUrl.equals("http://galbenia.net/xmlns/prod/jazz/rtc/ext/1.0/risk"))
		{
			addEnumsToResultList(CM_RISK_ENUMS, result);
			metaProperty.setIdEquivalentProperty(metaProperty);
		} else if (propertyUrl.equals("http://galbenia.net/ns/qm/rqm#verdict")) 
		{
			// No id-equivalent property is set for the verdict or status tables.
			addEnumsToResultList(QM_VERDICT_ENUMS, result);
		}  else if (propertyUrl.equals("http://open-services.net/ns/qm#status")) 
		{
			addEnumsToResultList(QM_STATUS_ENUMS, result);
		}else if (propertyUrl.equals("http://galbenia.net/ns/qm/rqm#category")) 
		{
			// Returns the query's own list directly, so the local result list is discarded in the
			// three resource-type branches.
			return getEnumValuesForType("http://galbenia.net/ns/qm/rqm#Category", propertyUrl, propertyDomainUrl, endpoint, searchString, mservice);
		} else if (propertyUrl.equals("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/hasWorkflowState")) 
		{
			return getEnumValuesForType("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/WorkflowState", propertyUrl, propertyDomainUrl, endpoint, searchString, mservice);
		} else if (propertyUrl.equals("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/priority")) 
		{
			return getEnumValuesForType("http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/Priority", propertyUrl, propertyDomainUrl, endpoint, searchString, mservice);
		}
		// Empty for any property URI not matched above.
		return result;
	}

	// Each entry has the form "<uri>=<label>"; the first '=' separates them.
	private void addEnumsToResultList(String[] enums, List<EnumerationValue> result) {
		// Entries are added in array order, label first and URI second in the EnumerationValue
		// constructor, with null for the last two arguments; an entry without '=' makes indexOf
		// return -1 and substring throw.
		for (String enumString : enums){
			int separatorIndex = enumString.indexOf('=');
			String enumUri = enumString.substring(0,separatorIndex);
			String enumName = enumString.substring(separatorIndex+1);
			result.add(new EnumerationValue(enumName, enumUri,null, null));
		}
	}
	/**
	 * Queries resources of enumTypeUri through the findRdfEnumResources template and registers
	 * them under enumPropertyId for the endpoint URL, as "uri=title" strings in the same layout as
	 * the fixed tables.
	 */
	private void registerEnumResourceValues(String enumPropertyId, String enumTypeUri, EndpointBean endpoint, BaseRestService mservice) {
		
		List<String> enumPropertyValues = new ArrayList<String>();
		
		try
		{	
			Map<String, Object> parameters = new HashMap<String, Object>(3);
			parameters.put("TYPE_URI", enumTypeUri);
			parameters.put("ENUM_URI_VAR", "uri");
			parameters.put("TITLE_VAR", "title");
			
			MetamodelQueryStore queryStore = MetaModelManager.queryStore;
			Query sparqlQuery = queryStore.getQuery("findRdfEnumResources", parameters);
	
			IQueryResults queryResults = null;  
			// With a null endpoint or no query from the store nothing is collected, so the
			// registration step below is skipped and endpoint.getEndpointURL is never reached.
			if (sparqlQuery != null && endpoint != null )
			{
				// The runner caches results in memory here, as in the other enumeration queries;
				// only getUsers uses disk caching.
				QueryRunner queryRunner = new QueryRunner(mservice, sparqlQuery.toString(), endpoint, QueryRunner.CachingType.MemoryCaching, null);
				queryResults = queryRunner.runQuery();
				if (queryResults != null)
				{
					Iterator<IQueryResults.QueryResultsEntry> results = queryResults.iterator();
					if (results != null)
					{
						while (results.hasNext())
						{
							IQueryResults.QueryResultsEntry oneResult = results.next();
							String enumName  = (String)oneResult.get("title");
							String enumUri = (String)oneResult.get("uri");
							// Rows whose title is missing or empty, or whose URI is empty, are
							// left out.
							if (enumUri.length() > 0 && enumName != null && enumName.length() > 0) {
								enumPropertyValues.add(enumUri + "=" + enumName);
							}
						}
					}
				}
			}
				
		} catch (Exception e)
		{
		}
		
		// An exception ends collection early, yet rows gathered before it are still registered
		// here; an empty list means addEnumeration is not called at all.
		if (enumPropertyValues.size() > 0){
			String[] enumValues = enumPropertyValues.toArray(new String[enumPropertyValues.size()]);
			SparqlQueryResultProcessor.addEnumeration(endpoint.getEndpointURL(), enumPropertyId, enumValues);
		}
	}

	/**
	 * Runs the findRdfEnumeration template with the caller's parameters plus result variable names
	 * and a row limit, and appends each returned value whose label is not already in result, using
	 * the value as both label and URI.
	 */
	private void queryExistingData(EndpointBean endpoint, Map<String, Object> parameters, List<EnumerationValue> result, BaseRestService mservice)
	{
		try
		{	
			// Labels present before the query; both callers pass a freshly created empty list, so
			// this only filters anything if result arrives pre-filled.
			List<String> existingLabels = new ArrayList<String>();
			for (EnumerationValue en : result)
			{
				existingLabels.add(en.getLabel());
			}
				
			// These entries are written into the caller's map, so the map passed in is changed.
			parameters.put("RESULT_VAR", "result");
			parameters.put("ENUM_URI", "uri");
			// The limit is one more than maxNumOfResultsReturned: with a maximum of 50 the query
			// asks for 51 rows.
			parameters.put("limit", MetaModelManager.maxNumOfResultsReturned+1);
			
			MetamodelQueryStore queryStore = MetaModelManager.queryStore;
			Query sparqlQuery = queryStore.getQuery("findRdfEnumeration", parameters);
	
			IQueryResults queryResults = null;  
			if (sparqlQuery != null && endpoint != null )
			{
				QueryRunner queryRunner = new QueryRunner(mservice, sparqlQuery.toString(), endpoint, QueryRunner.CachingType.MemoryCaching, null);
				queryResults = queryRunner.runQuery();
				if (queryResults != null)
				{
					Iterator<IQueryResults.QueryResultsEntry> results = queryResults.iterator();
					if (results != null)
					{
						while (results.hasNext())
						{
							IQueryResults.QueryResultsEntry oneResult = results.next();
							String resultLabel = (String)oneResult.get("result");
							if (!existingLabels.contains(resultLabel))
							{
								result.add(new EnumerationValue(resultLabel, resultLabel, null, null));
							}
						}
					}
				}
			}
				
		} catch (Exception e)
		{
			// Failures are printed and the method returns normally, leaving result with whatever
			// was appended before the failure.
			e.printStackTrace();
		}

	}

	/**
	 * Runs the findRdfEnumValuesForType template with the type, property and domain URLs and any
	 * search string as parameters, and builds each label from the title, an optional subject and a
	 * project name taken from the URI.
	 */
	private List<EnumerationValue> getEnumValuesForType(String enumTypeUrl, String propertyUrl, String domainUrl, EndpointBean endpoint, String searchString, BaseRestService mservice)
	{
		List<EnumerationValue> result = new ArrayList<EnumerationValue>();

		Map<String, Object> parameters = new HashMap<String,Object>(2);
		parameters.put("URI_VAR", "uri");
		parameters.put("TITLE_VAR", "title");
		parameters.put("SUBJECT_VAR", "subject");
		parameters.put("enumTypeUrl", enumTypeUrl);
		parameters.put("enumPropertyUrl", propertyUrl);
		parameters.put("domainUrl", domainUrl);
		if (searchString != null)
		{
			parameters.put("searchString", searchString);
		}
		// As in queryExistingData, one row more than maxNumOfResultsReturned is requested.
		parameters.put("limit", MetaModelManager.maxNumOfResultsReturned + 1);
		MetamodelQueryStore queryStore = MetaModelManager.queryStore;
		try {
			Query sparqlQuery = queryStore.getQuery("findRdfEnumValuesForType", parameters);

			IQueryResults queryResults = null;  
			if (sparqlQuery != null && endpoint != null )
			{
				QueryRunner queryRunner = new QueryRunner(mservice, sparqlQuery.toString(), endpoint, QueryRunner.CachingType.MemoryCaching, null);
				queryResults = queryRunner.runQuery();
				if (queryResults != null)
				{
					Iterator<IQueryResults.QueryResultsEntry> results = queryResults.iterator();
					if (results != null)
					{
						while (results.hasNext())
						{
							IQueryResults.QueryResultsEntry oneResult = results.next();
							String enumName  = (String)oneResult.get("title");
							String enumUri = (String)oneResult.get("uri");
							String subject = (String)oneResult.get("subject");
							String projectName = null;
							// Without a subject the label is the bare title and projectName stays
							// null.
							if (subject != null && subject.length() > 0) 
							{
								enumName = enumName + '-' + subject;
								// The project name is the third-to-last path segment of the enum URI
								String[] splitValue = enumUri.split("/");
								// For a URI "a/b/My%20Proj/c/d" the split has 5 parts and index 2
								// is "My%20Proj", decoded to "My Proj", so title "Title" and
								// subject "Subj" give "Title-Subj (My Proj)"; URIs with three or
								// fewer parts get no project suffix.
								if(splitValue.length > 3){
									projectName = splitValue[splitValue.length-3];
									// URLDecoder also turns '+' into a space, and a malformed '%'
									// sequence throws, which the catch below reports, ending the
									// loop.
									projectName = URLDecoder.decode(projectName,"UTF-8");
									enumName = enumName + " (" +projectName +")";
								}
							}
							// projectName goes in the fourth constructor argument and is null when
							// there is no subject or the URI has too few parts.
							result.add(new EnumerationValue(enumName, enumUri, null, projectName));
						}
					}
				}
			}	
		} catch (Exception e) {
			// The values built before a failure are still returned.
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Looks up users with the findLQEUsers template and groups the returned
	 * subject/predicate/object rows into User objects, one per run of equal subjects.
	 */
	public List<IUser> getUsers(EndpointBean endpoint, String searchString, BaseRestService mservice)
	{
		Map<String, Object> parameters = new HashMap<String,Object>(2);
		parameters.put("S_VAR", "s");
		parameters.put("P_VAR", "p");
		parameters.put("O_VAR", "o");
		// An empty search or "*" (ignoring surrounding spaces) adds no searchString parameter; any
		// other value is escaped the same way as in getEnumeration.
		if (searchString != null && searchString.length() > 0 && !searchString.trim().equals("*"))
		{
			parameters.put("searchString", searchString.replace("\\", "\\\\").replace("\"", "\\\""));
		}

		MetamodelQueryStore queryStore = MetaModelManager.queryStore;
		List<IUser> result = new ArrayList<IUser>();

		try {
			Query sparqlQuery = queryStore.getQuery("findLQEUsers", parameters);

			IQueryResults queryResults = null;  
			if (sparqlQuery != null && endpoint != null )
			{
				// Unlike the enumeration queries, user results use disk caching.
				QueryRunner queryRunner = new QueryRunner(mservice, sparqlQuery.toString(), endpoint, QueryRunner.CachingType.DiskCaching, null);
				queryResults = queryRunner.runQuery();
				if (queryResults != null)
				{
					Iterator<IQueryResults.QueryResultsEntry> results = queryResults.iterator();
					if (results != null)
					{
						String currentId = null;
						User user = null;
						int i = 1;
						// Results are subject/predicate/object rows; consecutive rows with the same subject belong to one user
						while (results.hasNext() && (i <= MetaModelManager.maxNumOfResultsReturned+1))
						{
							IQueryResults.QueryResultsEntry oneResult = results.next();
							// A subject that reappears after rows of another subject starts a
							// second, separate User rather than extending the first.
							if (currentId == null || !currentId.equals(oneResult.get("s")))
							{
								currentId = (String)oneResult.get("s");
								user = new User(currentId);
								result.add(user);
							}
							// Only four predicates are read; a row with any other predicate can
							// still start a User but sets nothing on it.
							String predicate = (String)oneResult.get("p");
							if (FOAF.mbox.getURI().equals(predicate))
							{
								user.setEmail((String)oneResult.get("o"));
							} else if (FOAF.nick.getURI().equals(predicate))
							{
								user.setUserId((String)oneResult.get("o"));
							} else if (FOAF.name.getURI().equals(predicate))
							{
								user.setName((String)oneResult.get("o"));
							} else if ("http://galbenia.net/xmlns/prod/jazz/jfs/1.0/archived".equals(predicate))
							{
								// Boolean.parseBoolean gives true only for "true" in any case; any
								// other value, null included, gives false.
								user.setArchieved(Boolean.parseBoolean((String)oneResult.get("o")));
							}
						}
					}
				}
			}	
		} catch (Exception e) {
		}
		// An exception during the query or iteration is swallowed, and the users built up to that
		// point are returned.
		return result;
	}
}
