/*
 * Builds Jena SPARQL queries and update requests for report definitions by filling named templates
 * from an attribute map and parsing the text. The constructor loads the template store that every
 * builder except addReportDefinitionList reads through getTemplateString. The base application URL
 * comes from AppConfiguration, except that addReportDefinition prefers a valid caller URL. Where a
 * builder checks that URL, a null value is logged and thrown as ModelHandleException.
 */
package com.ibm.team.integration.reporting.model.stores;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateRequest;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.stores.TemplateStore;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class SR_SPARQLQueryStore extends TemplateStore {
	
	/**
	 * Used only to log a missing base URL before the exception is thrown.
	 */
	private static Logger myLogger = Logger.getLogger(SR_SPARQLQueryStore.class.getName());
	
	/**
	 * The constructor's parameter of the same name shadows this constant, so callers must pass the
	 * directory themselves.
	 */
	public static final String storeDirectory = "WEB-INF/queryStoreSparqlreports";

    public SR_SPARQLQueryStore(String storeDirectory) {
        loadTemplateStore("RepDefQueryStore", storeDirectory);
    }
    
    /**
     * A null owner or tag filter becomes a fixed placeholder, so the template always gets a value;
     * localeStr must not be null, since indexOf is called on it directly.
     */
    public Query getReportDefinitionList(String reportDefinitionOwnerURL, String reportDefinitionTagFilter, String localeStr)
                    throws ModelHandleException {
        String baseAppUrl = AppConfiguration.getInstance().getAppURL();
        Map<String, Object> attributesMap = new HashMap<String, Object>();
        attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
        // The graph name is given bare here, with the gateway URL sent as a separate attribute.
        attributesMap.put("REPORTDEFINITION_GRAPH_URL",
            "reportdefinition");
        attributesMap.put("TITLE_VAR", "title");
        attributesMap.put("DESCRIPTION_VAR",
            "description");
        attributesMap.put("VISIBILITY_VAR",
            "visibility");
        attributesMap.put("CREATOR_VAR", "creator");
        attributesMap.put("CREATOR", reportDefinitionOwnerURL == null ? "__NOCREATOR__"
            : reportDefinitionOwnerURL);
        attributesMap.put("TAG_VAR", "tag");
        attributesMap.put("TAG", reportDefinitionTagFilter == null ? "__NOTAG__"
            : reportDefinitionTagFilter);
        attributesMap.put("LOCALE", localeStr);
        // Reduce e.g. "en-US" to the language part "en"
        String compatibleLocale = localeStr;
        // Only the first dash-separated segment is kept: "zh-Hant-TW" becomes "zh", and "en_US"
        // passes through unchanged.
        if (localeStr.indexOf("-") > -1) {
            compatibleLocale = localeStr.split("-")[0];
        }
        // The template gets both the full locale (LOCALE) and its language part (LOCALE_).
        attributesMap.put("LOCALE_", compatibleLocale);
        attributesMap.put("EVERYONE_OWNERSHIP",
            ServletConstants.EVERYONE_OWNERSHIP);
        attributesMap.put("APPLICATION_OWNERSHIP",
            ServletConstants.APPLICATION_OWNERSHIP);
        String templateString = getTemplateString("getReportDefinitionList_rq",
            attributesMap);

        // Invalid SPARQL from the template raises Jena's QueryParseException here, not when the
        // query runs.
        return QueryFactory.create(templateString);
    }

    public UpdateRequest addReportDefinition(ReportDefinitionBean reportDefinitionBean)
                    throws ModelHandleException {
        // Delegates with an empty base URL, leaving the choice of base to Utils.validateURL in the
        // overload.
        return addReportDefinition(reportDefinitionBean, "");
    }

    public UpdateRequest addReportDefinition(ReportDefinitionBean reportDefinitionBean,
                    String inputBaseURL)
                    throws ModelHandleException {

        String baseAppUrl;

        // The caller's base URL wins only when it passes validation; otherwise the configured URL
        // is used.
        if (Utils.validateURL(inputBaseURL)) {
            baseAppUrl = inputBaseURL;
        } else {
            baseAppUrl = AppConfiguration.getInstance().getAppURL();
        }

        if (baseAppUrl != null) {
            Map<String, Object> attributesMap = new HashMap<String, Object>();
            attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
            attributesMap.put("REPORTDEFINITION_GRAPH_URL",
                baseAppUrl + "reportdefinition");
            attributesMap.put("REPORTDEFINITION_URL",
                reportDefinitionBean.getReportDefinitionURL());
            // The bean's N-Triples text is embedded as is into the update text.
            attributesMap.put("NTRIPLES", reportDefinitionBean.getNTriples());
            String queryStr = getTemplateString("addReportDefinition_ru",
                attributesMap);
            return UpdateFactory.create(queryStr);

        } else {
            // A null base URL means no update is built; the message key is logged and the
            // exception is thrown.
            ModelHandleException e = new ModelHandleException(
                "AppConfiguration_AppURLNotFound");
            myLogger.error(e.getMessage());
            throw e;
        }

    }

    public UpdateRequest updateReportDefinition(ReportDefinitionBean reportDefinitionBean)
                    throws ModelHandleException {
        String baseAppUrl = AppConfiguration.getInstance().getAppURL();
        Map<String, Object> attributesMap = new HashMap<String, Object>();
        attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
        attributesMap.put("REPORTDEFINITION_URL",
            reportDefinitionBean.getReportDefinitionURL());
        // The N-Triples text goes under the TURTLE key, which works because N-Triples is valid
        // Turtle.
        attributesMap.put("TURTLE", reportDefinitionBean.getNTriples());

        String queryStr = getTemplateString("updateReportDefinition_ru",
            attributesMap);
        return UpdateFactory.create(queryStr);
    }

    public UpdateRequest deleteReportDefinition(int reportDefinitionIndex)
                    throws ModelHandleException {
        String baseAppUrl = AppConfiguration.getInstance().getAppURL();
        Map<String, Object> attributesMap = new HashMap<String, Object>();
        attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
        attributesMap.put("REPORTDEFINITION_GRAPH_URL",
            "reportdefinition");
        // SR_Utils turns the index into the resource URL that the delete template targets.
        attributesMap.put("REPORTDEFINITION_URL",
            SR_Utils.indexToReportDefinitionUrl(reportDefinitionIndex));

        String queryStr = getTemplateString("deleteReportDefinition_ru",
            attributesMap);
        return UpdateFactory.create(queryStr);
    }

    public UpdateRequest addReportDefinitionList(ListBean listBean,
    		SPARQLQueryStore querystore) throws ModelHandleException {

        String baseAppUrl = AppConfiguration.getInstance().getAppURL();

        if (baseAppUrl != null) {
            Map<String, Object> attributesMap = new HashMap<String, Object>();
            attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
            attributesMap.put("RESOURCE_VAR", "reportdefinition");
            attributesMap.put("RESOURCE_TYPE",
            		"<http://galbenia.net/ns/reporting/sparqlreporting#ReportDefinitionList>");
            // The ListBean goes into the map as an object, not as text, which is why the map holds
            // Object values.
            attributesMap.put("listBean", listBean);
            attributesMap.put("SERVICE_PATH","service");
            // Rendered through the SPARQLQueryStore passed in, not through this store's own
            // templates.
            String queryStr = querystore.getTemplateString("addList_ru", attributesMap);
            return UpdateFactory.create(queryStr);
        } else {
            ModelHandleException e = new ModelHandleException(
                "AppConfiguration_AppURLNotFound");
            myLogger.error(e.getMessage());
            throw e;
        }

    }
}
