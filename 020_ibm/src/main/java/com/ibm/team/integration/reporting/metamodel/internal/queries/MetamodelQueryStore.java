package com.ibm.team.integration.reporting.metamodel.internal.queries;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.stores.StringRender;
import com.ibm.team.integration.reporting.common.stores.TemplateStore;

import java.util.HashMap;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.apache.log4j.Logger;

public class MetamodelQueryStore extends TemplateStore {
	
	private static Logger mqsLogger = Logger.getLogger(MetamodelQueryStore.class.getName());
	public static final String storeDirectory = "WEB-INF/metamodelQueries";
	
	public static final String VAR_LANG = "LANG";
	
	/**
	 * Constructor that loads the template store from the given directory
	 */
	public MetamodelQueryStore(String storeDir) {
		loadTemplateStore("metamodelQueries", storeDir);
	}
	
	
	/**
	 * Get a SPARQL Query based on a input parameter map.
	 * 
	 * @param templateName this is the template for the SPARQL query. It is used to identify the SPARQL query
	 * @param parameters map of input parameters that are used to generate the SPARQL query
	 * @return A SPARQL query from the template and input parameters
	 * @throws ModelHandleException
	 */
	public Query getQuery(String templateName, Map<String, Object> parameters) throws ModelHandleException {
				
		Map<String, Object> queryParams = new HashMap<String, Object>();
		
		if(parameters!=null) {
			queryParams.putAll(parameters);
		}
		
		queryParams.put(VAR_LANG, "en");		// Ensures that all labels are returned in English
		
		return QueryFactory.create(getTemplateString(templateName, queryParams));
	}


	/**
	 * Get the string of a particular StringTemplate.
	 * 
	 * @param templateName for which a StringTemplate is to be fetched and the string is returned
	 * @param attributesMap Attributes for the String Template that represents the templateName String Template
	 * @return String of the StringTemplate that represents the templateName input parameter.
	 * @throws ModelHandleException
	 */
	protected String getTemplateString(String templateName, Map<String, Object>attributesMap) throws ModelHandleException {
		StringTemplate template = null;

		template = templateStore.getInstanceOf(templateName, attributesMap);
		if (template != null) {
			template.registerRenderer(String.class, new StringRender());
			String r=template.toString();
			mqsLogger.trace("return template "+templateName+" string, \n"+r);
			return r;
		} else {
			ModelHandleException e= new ModelHandleException("SPARQLQueryStore_TemplateNotFound", new String[]{templateName});
			mqsLogger.error(e.getMessage());
			throw e;
		}
	}


}
