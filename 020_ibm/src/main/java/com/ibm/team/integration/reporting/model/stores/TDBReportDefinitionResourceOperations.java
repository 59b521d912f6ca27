package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.update.Update;
import com.hp.hpl.jena.update.UpdateAction;
import com.hp.hpl.jena.update.UpdateRequest;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;
import com.ibm.team.integration.reporting.model.constants.SR_ServletConstants;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

/**
 * Static operations on report definitions. Each method casts the ITDBResourceStore to
 * TDBResourceStore, so any other implementation fails with a ClassCastException.
 */
public class TDBReportDefinitionResourceOperations {
	
	/**
	 * Creates a new report definition in the Store
	 * 
	 * 
	 * 
	 * @param repDefBean contains the report definition data
	 * @return the index of the new report definition that was created 
	 * @throws ModelHandleException
	 */ 
	public static int createReportDefinition(ITDBResourceStore resourceStore, ServletContext sc, ReportDefinitionBean repDefBean)
	throws ModelHandleException {
		
		SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(sc.getRealPath("WEB-INF/queryStoreSparqlreports"));
		Dataset tdbDataset = ((TDBResourceStore)resourceStore).getDataset();
		int identifier = -1;
					
		// The next identifier is read and the new definition inserted under one write transaction,
		// so no other writer can take the same identifier in between.
		tdbDataset.begin(ReadWrite.WRITE) ;
        
		try {			
			// retrieve next available ID 
			Query indexQuery = ((TDBResourceStore)resourceStore).getQueryStore().getNextIdentifier(AppConfiguration.getInstance().getAppURL() + "reportdefinition");  
			QueryExecution indexQueryExec = QueryExecutionFactory.create(indexQuery, tdbDataset);			
			ResultSet indexRS = indexQueryExec.execSelect();			
	        
			try { 
				// If several rows come back, the last one wins. With no row, identifier stays -1.
				while (indexRS.hasNext())	{					
					QuerySolution indexQS = indexRS.nextSolution();
					identifier = indexQS.getLiteral("identifier").getInt();					
				}
			} finally {
				indexQueryExec.close();
			}		

			// -1 means no identifier was found. The list resource is created once, here, and the
			// first definition gets index 1.
			if (identifier == -1) {	
                //First report definition
				Calendar created = Calendar.getInstance();
				String dateTimeCreated = DatatypeConverter.printDateTime(created);		
				ListBean reportDefinitionList = new ListBean("Report Definition List", "The list of all Report Definitions stored in a gateway instance.", 1, ServletConstants.APPLICATION_OWNERSHIP);
				reportDefinitionList.setCreated(dateTimeCreated);
				reportDefinitionList.setModified(dateTimeCreated);
				reportDefinitionList.setModifiedBy(SR_ServletConstants.APPLICATION_OWNERSHIP);
				
				UpdateRequest addListAction = queryStore.addReportDefinitionList(reportDefinitionList, ((TDBResourceStore)resourceStore).getQueryStore());
				Iterator<Update> addListUpdates = addListAction.iterator();
				while (addListUpdates.hasNext()){
					Update addListUpdate = addListUpdates.next();
					UpdateAction.execute(addListUpdate,tdbDataset);
				}
                
				identifier = 1;
			}

			// The bean's URL is rewritten from the allocated index. A false result throws before
			// commit, so neither the list nor the definition is stored.
			if (repDefBean.replaceReportDefinitionURL(SR_Utils.indexToReportDefinitionUrl(identifier))) {	
		        
				//Add report definition
				UpdateRequest addRepDefAction = queryStore.addReportDefinition(repDefBean);
				Iterator<Update> addRepDefUpdates = addRepDefAction.iterator();
				while (addRepDefUpdates.hasNext()){
					Update addRepDefUpdate = addRepDefUpdates.next();
					UpdateAction.execute(addRepDefUpdate,tdbDataset);
				}
        		
				// Commit only after both the list and the definition updates, so they become
				// visible together.
				tdbDataset.commit() ;
                
        		return identifier;
			} else {
				ModelHandleException e = new ModelHandleException("AppConfiguration_AppURLNotFound");
				throw e;
			}
		}
		finally {
			// Runs on every path. Any path that did not reach commit ends without committing.
			tdbDataset.end() ;
		}		
	} 
 
	
	/**
	 * Get the report definition list for the current user
	 * 
	 * 
	 * @param request
	 * @param sc
	 * @param language tag to be used to retrieve values for attributes with no language tags.
	 * @return the list of report definitions in the Store
	 */
	public static ReportDefinitionListBean getReportDefinitionList(HttpServletRequest request, ServletContext sc, String language) throws ModelHandleException{
        
		// The store must already be in the servlet context under "model2".
		ITDBResourceStore resourceStore = (ITDBResourceStore)sc.getAttribute("model2");
        
		String userURL = null;
        if (request != null){
            UserAccountBean user = HttpUtil.getUserAccountFromRequest(request);
            if (user != null){
                userURL = user.getUserURL();
            }
        }
		
		// The same user URL filters both creator and owner. With no request or no user, both are
		// null and nothing is filtered.
		return getReportDefinitionList(resourceStore, sc, language, userURL,  userURL,  null);
	}
	

	/**
	 * Get the ReportDefinitionListBean
	 * 
	 * For any property that has values with different languages, get the value with the language matching the one specified in the request.
	 * If the property has no value with a language matching the one specified in the request, get a value with no language.
	 *  
	 * If a reportdefinition does not have a particular property with the language specified in the request and one without language, don't get this property.
	 *	
	 * Filter on owner_user_account_url if ownerURL is not null
	 * Filter on created_by_user_account_url if creator is not null
	 * Filter on tag if tagFilter is not null
	 * 
	 * Filtering cannot be done using the query as reportdefinitions with no language can always returned (wrong filter results).
	 * @param resourceStore
	 * @param sc
	 * @param language
	 * @param ownerURL optional filter
	 * @return the ReportDefinitionListBean
	 * @throws ModelHandleException
	 */
	public static ReportDefinitionListBean getReportDefinitionList(ITDBResourceStore resourceStore, 
			ServletContext sc, String language, String creator, String ownerURL, String tagFilter) 
			throws ModelHandleException {
		
		SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(sc.getRealPath("WEB-INF/queryStoreSparqlreports"));
		// The tag filter is not passed to the query. It is applied after the loop, as the Javadoc
		// explains.
		Query query = queryStore.getReportDefinitionList(creator, ownerURL, null, language);
		Dataset tdbDataset = ((TDBResourceStore)resourceStore).getDataset();
		QueryExecution exec = null;
		Vector<ReportDefinitionReferenceBean> reportDefinitionList = new Vector<ReportDefinitionReferenceBean>();
		ReportDefinitionReferenceBean reportDefinitionRefBean;
		// The same index can come back in several rows. This map keeps one bean per index. Later
		// rows only fill in or replace language-dependent values and add contributors.
		Map<Integer, ReportDefinitionReferenceBean> indexBeanMap = new HashMap<Integer, ReportDefinitionReferenceBean>();
		
		Set<Integer> titleSet = new HashSet<Integer>(); //index of reportDefinition with title property set to a value with a language matching the request
		Set<Integer> descSet = new HashSet<Integer>(); //index of reportDefinition with description property set to a value with a language matching the request
		
		Set<Integer> titleSet1 = new HashSet<Integer>(); //index of reportDefinition with title property set to a value whose language is a prefix of the request language
		Set<Integer> descSet1 = new HashSet<Integer>(); // index of reportDefinition with description property set to a value whose language is a prefix of the request language
		
		// No entry means no tag kept yet. "" means the kept tags have no language.
		Map<Integer, String> existingTagLangMap = new HashMap<Integer, String>(); // map with key index and value tag language, clear on a per index basis

		
		tdbDataset.begin(ReadWrite.READ);
    
		try {
			exec = ((TDBResourceStore)resourceStore).executeQuery(query, null);
			ResultSet rs = exec.execSelect();

			try {
				while (rs.hasNext()){
					QuerySolution qs = rs.nextSolution();
					Literal title = qs.getLiteral("title");
					Literal description = qs.getLiteral("description");
					Literal tag = qs.getLiteral("tag");
					RDFNode node = qs.get("rep");	
					
					// Rows without a resource-valued "rep" are skipped entirely, contributor
					// included.
					if (node != null && node.isResource()){

						Integer index = Utils.urlToIndex (qs.getResource("rep").getURI()); 					
						Literal reportNameID = qs.getLiteral("reportNameID");
											
						reportDefinitionRefBean = indexBeanMap.get(index);
						
						String existingTagLang = existingTagLangMap.get(index);	
						// A missing literal counts as having no language (""), so the comparisons
						// below need no null checks.
						String tagLang = (tag != null) ? tag.getLanguage() : "";
						String titleLang = (title != null) ? title.getLanguage() : "";
						String descriptionLang = (description != null) ? description.getLanguage() : "";
						
						if (reportDefinitionRefBean != null){
							
							// the reportDefinition already exists in the indexBeanMap. Only update values that are missing
							
							if((title != null) && !titleSet.contains(index)){ 
								
								// Exact match ignores case: "en-US" matches "en-us". Once the
								// index is in titleSet, later rows never change the title. Example
								// with request "en-US": a row "" sets the title, a row "en"
								// replaces it and blocks later untagged rows, a row "en-us"
								// replaces it and blocks all later rows.
								if(language.toLowerCase(Locale.ENGLISH).equals(titleLang.toLowerCase(Locale.ENGLISH))){
									reportDefinitionRefBean.setTitle(title.getString());
									titleSet.add(index); //indicate that we have the property with the correct language. stop testing for this property
								} else if ((titleLang.length() == 0) && !titleSet1.contains(index)){  // if we did not set the property with a language prefix yet, set it. continue testing for update
									reportDefinitionRefBean.setTitle(title.getString());
								} else if(!titleLang.isEmpty() && language.startsWith(titleLang)) {
									// value requested in language but with no region, and value has language set
									reportDefinitionRefBean.setTitle(title.getString());	
									titleSet1.add(index);
								}
							}
							// Same precedence as the title: exact language, then language prefix,
							// then untagged.
							if((description != null) && !descSet.contains(index)){
								if(language.toLowerCase(Locale.ENGLISH).equals(descriptionLang.toLowerCase(Locale.ENGLISH))){
									reportDefinitionRefBean.setDescription(description.getString());
									descSet.add(index);
								} else if ((descriptionLang.length() == 0) && !descSet1.contains(index)){
									reportDefinitionRefBean.setDescription(description.getString());
								} else if(!descriptionLang.isEmpty() && language.startsWith(descriptionLang)) {
									// value requested in language but with no region, and value has language set
									reportDefinitionRefBean.setDescription(description.getString());
									descSet1.add(index);
								}
							}
							if (tag != null){

								// Unlike titles, the tag language comparisons here are
								// case-sensitive.
								boolean langMatching = (existingTagLang != null) && existingTagLang.equals(language); 
								
								boolean add = false;
								boolean removeBeforeAdd = false; 
								
								// An exact-language tag is always added. Tags kept in any other
								// language are dropped first.
								if (language.equals(tagLang)){
									add = true;
									if ((existingTagLang != null) && !langMatching){
										removeBeforeAdd = true;
									}
								} else if((tagLang.length() == 0) && (existingTagLang == null || existingTagLang.length() == 0)){
									add = true;
								} else if (!tagLang.isEmpty() && language.startsWith(tagLang)){
									// if language is set for user and the gateway stored the tag with explicit language codes
									if(!langMatching){
										// A prefix-language tag is not added once exact-language
										// tags are kept. It replaces untagged tags.
										add = true;;
										if ((existingTagLang != null) && (existingTagLang.length() == 0)){
											removeBeforeAdd = true;
										}
									}
								}
								if (add){								
									// Replaces the whole tag list with this single tag, discarding
									// tags of the other language.
									if (removeBeforeAdd){
										List<String> tags = new ArrayList<String>();
										tags.add(tag.getString());
										reportDefinitionRefBean.setTags(tags);
									} else {
										reportDefinitionRefBean.addTag(tag.getString());
									}
									// Later rows compare against the language of the tags kept so
									// far.
									existingTagLang = tagLang;
									existingTagLangMap.put(index, existingTagLang);
								}
							}
						} else {
							// the reportDefinition is not yet in the indexBeanMap. Init the bean with the correct values
							reportDefinitionRefBean = new ReportDefinitionReferenceBean(index,
									(title != null) ? title.getString() : "",
											(description != null) ? description.getString() : "",
													(qs.get("creator") != null) ? qs.get("creator").toString() : "",
															(qs.get("category") != null) ? qs.get("category").toString() : "",
																	"");
							Literal visibility = qs.getLiteral("visibility");
							if (visibility != null){
								reportDefinitionRefBean.setVisibility(visibility.toString());
							}
							Literal published = qs.getLiteral("published");
							if (published != null){
								reportDefinitionRefBean.setPublished(published.getBoolean());
							}
							// The vector keeps definitions in the order their index first appears
							// in the results. The map is used for merging later rows.
							indexBeanMap.put(index, reportDefinitionRefBean);
							reportDefinitionList.add(reportDefinitionRefBean);

							// indicate what we have
							if((title != null) && language.toLowerCase(Locale.ENGLISH).equals(titleLang.toLowerCase(Locale.ENGLISH))){
								titleSet.add(index); //indicate that we have the property with the correct language. stop testing for this property
							}
							if ((description != null) && language.toLowerCase(Locale.ENGLISH).equals(descriptionLang.toLowerCase(Locale.ENGLISH))){
								descSet.add(index); //indicate that we have the property with the correct language. stop testing for this property
							} 
							// Prefix test ignoring case. An untagged tag always passes, since
							// every string starts with "".
							if ((tag != null) && language.toLowerCase(Locale.ENGLISH).startsWith(tagLang.toLowerCase(Locale.ENGLISH))){
								reportDefinitionRefBean.addTag(tag.getString());
								existingTagLang = tagLang;
								existingTagLangMap.put(index, existingTagLang);
							}
							
							// reportNameID is taken from the first row for the index only.
							reportDefinitionRefBean.setReportNameID((reportNameID != null) ? reportNameID.getString() : "");
						}
						
						//Add contributor if not null
						Resource contributor = qs.getResource("contributor");
						// Added for every row of the index that carries a contributor.
						if(contributor != null){
							reportDefinitionRefBean.addContributor(contributor.getURI());
						}
					}
				}
			}
			finally {
				exec.close();
			}
		} finally {
			tdbDataset.end();
		}
		
		
		ReportDefinitionListBean reportDefinitionListBean = new ReportDefinitionListBean();		
		// filter by tag if tagFilter is not null
		if(tagFilter != null){
			Vector<ReportDefinitionReferenceBean> filteredList = new Vector<ReportDefinitionReferenceBean>();
			for (ReportDefinitionReferenceBean refBean : reportDefinitionList){
				for (String tag : refBean.getTags()){
					if(tagFilter.equals(tag)){
						// add bean to the filtered list and break out of this for loop
						filteredList.add(refBean);
						break;
					}
				}
			}
			reportDefinitionList = filteredList;
		}		
		
		reportDefinitionListBean.setMembers(reportDefinitionList.toArray(new ResourceBean[reportDefinitionList.size()]));		
		return reportDefinitionListBean;
	}
	
	
	/**
	 * Get the RDF of a report definition stored in the Gateway
	 * 
	 * 
	 * @param index of the report definition to retrieve
	 * @param dataFormat
	 * @return the report definition
	 * @throws ModelHandleException
	 */ 
	public static ReportDefinitionBean getReportDefinition(ITDBResourceStore resourceStore, int index, String dataFormat) throws ModelHandleException {
		
		String reportDefinitionUrl  = SR_Utils.indexToReportDefinitionUrl(index);
		String result = ( (TDBResourceStore)resourceStore).getResourceRDF(reportDefinitionUrl, dataFormat).toString();
		ReportDefinitionBean repDefBean = null;
		
		// An empty RDF string means no such definition, and null is returned. Callers must handle
		// null.
		if(result.length() != 0){
			repDefBean = new ReportDefinitionBean(result, reportDefinitionUrl, dataFormat);
		}
		return repDefBean; 
		
	}
    
	/**
	 * Get the RDF of a report definition stored in the Gateway using the reportNameID
	 * 
	 * @param reportNameID the reportNameID of the report you requested
	 * @param dataFormat
	 * @return the report definition bean that matches the reportNameID
	 * @throws ModelHandleException
	 */ 
    public static ReportDefinitionBean getReportDefinitionByNameID(ITDBResourceStore resourceStore, String reportNameID,  String dataFormat) throws ModelHandleException {
        
    	ReportDefinitionBean repDefBean = null;
       
        List<String> reportDefinitionUrls = ((TDBResourceStore)resourceStore).getReportURLByNameID(reportNameID);
        
        // Several definitions can share a reportNameID. Only the first URL returned is used, and
        // null is returned when there is none.
        if (reportDefinitionUrls.size() > 0) {
        	// Return only the first report 
        	repDefBean = getReportDefinition(resourceStore, Utils.urlToIndex(reportDefinitionUrls.get(0)), dataFormat);

        } 
        
        return repDefBean;
    }	
	
	
	/**
	 * Not implemented, always returns null.
	 * 
	 * @param index
	 * @param ownerUrl
	 * @return null
	 * @throws ModelHandleException
	 */ 
    public static ReportDefinitionBean getReportDefinitionByOwner(ITDBResourceStore resourceStore, int index, String ownerUrl) throws ModelHandleException {
        
        return null;
    }
    
    
    public static void replaceReportDefinition(ITDBResourceStore resourceStore, ServletContext sc, ReportDefinitionBean repDefBean) throws ReportDefinitionIOException, InfoInsufficientException, ModelHandleException {
        
        
        SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(sc.getRealPath("WEB-INF/queryStoreSparqlreports"));
         
        UpdateRequest action = queryStore.updateReportDefinition(repDefBean); 
         
        ((TDBResourceStore)resourceStore).executeUpdate(action, null);         
    }
    
    public static void deleteReportDefinition(ITDBResourceStore resourceStore, HttpServletRequest request, int reportDefinitionIndex, Set<String> resourceUrlsBeingRemoved) throws SGGeneralException {
        
        ServletContext sc = request.getSession().getServletContext();
        SR_SPARQLQueryStore queryStore = new SR_SPARQLQueryStore(sc.getRealPath("WEB-INF/queryStoreSparqlreports"));
    	//check that the report definition may be removed before deleting it
    	resourceStore.canRemoveReport( reportDefinitionIndex, request, resourceUrlsBeingRemoved);
    	
        UpdateRequest action = queryStore.deleteReportDefinition(reportDefinitionIndex);     	 
        
        ((TDBResourceStore)resourceStore).executeUpdate(action, null);
    }
    
 	/**
	 * Get the report definition list RDF for the specified creator and owner
	 * 
	 * 
	 * @param resourceStore
	 * @param sc
	 * @param ownerURL
	 * @param contributorURL
	 * @param dataFormat
	 * @return the report definition list
	 * @throws ModelHandleException
	 */ 
	public static String getReportDefinitionListRDF(ITDBResourceStore resourceStore, ServletContext sc, String ownerURL, String contributorURL, String dataFormat) throws ModelHandleException {
		
		// With language "", later rows replace the title and description only with untagged
		// values, and the first row's values stay whatever their language. Only untagged tags are
		// kept.
		ReportDefinitionListBean reportDefinitionList = TDBReportDefinitionResourceOperations.getReportDefinitionList(resourceStore, sc, "", ownerURL, contributorURL, null);
		// List-level attributes come from the list resource created together with the first report
		// definition.
		Map<String, Object> attributes = ((TDBResourceStore)resourceStore).getResource(AppConfiguration.getInstance().getAppURL() + "reportdefinition");
		reportDefinitionList.populateFromMap(attributes);
	    Model model = null;
    	model = reportDefinitionList.serializeToRDF(AppConfiguration.getInstance().getAppURL() + "reportdefinition", SparqlReporting.ReportDefinitionList);
    	return ReportDefinitionBean.getRDF(model, dataFormat);
		
	}	
	
}
