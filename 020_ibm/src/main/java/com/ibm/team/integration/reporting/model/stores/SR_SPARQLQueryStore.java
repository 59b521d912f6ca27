/*
 * Builds Jena SPARQL queries and update requests for report definitions by filling named templates
 * from attribute maps and parsing the text with QueryFactory or UpdateFactory. Templates are
 * loaded once in the constructor, and each builder looks one up by name. The map keys must
 * therefore match the placeholders each template uses. The application base URL comes from
 * AppConfiguration. The two add builders throw ModelHandleException when they end up with no base
 * URL.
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

/**
 * Queries need to be stored in this special store
 *
 */
public class SR_SPARQLQueryStore extends TemplateStore
{
	private static Logger myLogger = Logger.getLogger(SR_SPARQLQueryStore.class.getName());

	/**
	 * The constructor's parameter of the same name shadows this constant, so the constructor loads
	 * whatever directory it is given.
	 */
	public static final String storeDirectory = "WEB-INF/queryStoreSparqlreports";

	public SR_SPARQLQueryStore(String storeDirectory)
	{
		// Every builder reads the templates loaded here under this store name.
		loadTemplateStore("RepDefQueryStore", storeDirectory);
	}

	/**
	 * A null creator becomes the placeholder __NOCREATOR__ and a null owner becomes an empty
	 * string; locale must not be null because its hyphen is checked below.
	 */
	public Query getReportDefinitionList(String creatorURL, String ownerURL, String tagFilter, String locale) throws ModelHandleException
	{
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
		attributesMap.put("REPORTDEFINITION_GRAPH_URL", "reportdefinition");
		attributesMap.put("TITLE_VAR", "title");
		attributesMap.put("DESCRIPTION_VAR", "description");
		attributesMap.put("VISIBILITY_VAR", "visibility");
		attributesMap.put("CREATOR_VAR", "creator");
		attributesMap.put("CREATOR", creatorURL == null ? "__NOCREATOR__" : creatorURL);
		attributesMap.put("OWNER", ownerURL == null ? "" : ownerURL);
		attributesMap.put("TAG_VAR", "tag");
		attributesMap.put("TAG", tagFilter == null ? null : tagFilter);
		attributesMap.put("LOCALE", locale);
		String compatibleLocale = locale;
		// LOCALE keeps the full tag and LOCALE_ only the part before the first hyphen: en-US gives
		// en-US and en, while fr gives fr for both.
		if (locale.indexOf("-") > -1) //$NON-NLS-1$
		{
			compatibleLocale = locale.split("-")[0];
		}
		attributesMap.put("LOCALE_", compatibleLocale);
		attributesMap.put("EVERYONE_OWNERSHIP", ServletConstants.EVERYONE_OWNERSHIP);
		attributesMap.put("APPLICATION_OWNERSHIP", ServletConstants.APPLICATION_OWNERSHIP);
		String templateString = getTemplateString("getReportDefinitionList_rq", attributesMap);
		// The filled text is logged at trace level before parsing, so it can be inspected when
		// QueryFactory rejects it with an unchecked parse exception.
		myLogger.trace(templateString);
		return QueryFactory.create(templateString);
	}

	public UpdateRequest addReportDefinition(ReportDefinitionBean reportDefinitionBean) throws ModelHandleException
	{
		return addReportDefinition(reportDefinitionBean, "");
	}

	public UpdateRequest addReportDefinition(ReportDefinitionBean reportDefinitionBean, String baseURL) throws ModelHandleException
	{
		String baseAppUrl;
		// A base URL accepted by Utils.validateURL wins; otherwise the configured application URL
		// is used, including for the empty string passed by the one-argument overload.
		if (Utils.validateURL(baseURL))
		{
			baseAppUrl = baseURL;
		}
		else
		{
			baseAppUrl = AppConfiguration.getInstance().getAppURL();
		}
		// Only a null configured URL reaches the exception below, which is logged before it is
		// thrown.
		if (baseAppUrl != null)
		{
			// Define parameters for SPARQL query template
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			// The graph name set next is the base URL with reportdefinition appended, while the
			// list and delete builders pass the bare name reportdefinition.
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			// Define named graph to be used for storing the report definition
			attributesMap.put("REPORTDEFINITION_GRAPH_URL", baseAppUrl + "reportdefinition");
			attributesMap.put("REPORTDEFINITION_URL", reportDefinitionBean.getReportDefinitionURL());
			attributesMap.put("NTRIPLES", reportDefinitionBean.getNTriples());
			// Get query template and apply the parameters
			String queryStr = getTemplateString("addReportDefinition_ru", attributesMap);
			// Build the update request for the report definition
			return UpdateFactory.create(queryStr);
		}
		ModelHandleException e = new ModelHandleException("AppConfiguration_AppURLNotFound");
		myLogger.error(e.getMessage());
		throw e;
	}

	public UpdateRequest updateReportDefinition(ReportDefinitionBean reportDefinitionBean) throws ModelHandleException
	{
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
		attributesMap.put("REPORTDEFINITION_URL", reportDefinitionBean.getReportDefinitionURL());
		// The bean's N-Triples go in under the key TURTLE, and this builder sets no graph name, so
		// the update template must work with exactly these keys.
		attributesMap.put("TURTLE", reportDefinitionBean.getNTriples());
		// Get query template and apply the parameters
		String queryStr = getTemplateString("updateReportDefinition_ru", attributesMap);
		// Build the update request for the report definition
		return UpdateFactory.create(queryStr);
	}

	public UpdateRequest deleteReportDefinition(int reportDefinitionIndex) throws ModelHandleException
	{
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		Map<String, Object> attributesMap = new HashMap<String, Object>();
		attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
		// Define named graph to be used for removing the report definition
		attributesMap.put("REPORTDEFINITION_GRAPH_URL", "reportdefinition");
		// SR_Utils turns the index into a report definition URL before it goes into the template.
		attributesMap.put("REPORTDEFINITION_URL", SR_Utils.indexToReportDefinitionUrl(reportDefinitionIndex));
		String queryStr = getTemplateString("deleteReportDefinition_ru", attributesMap);
		return UpdateFactory.create(queryStr);
	}

	public UpdateRequest addReportDefinitionList(ListBean listBean, SPARQLQueryStore querystore) throws ModelHandleException
	{
		String baseAppUrl = AppConfiguration.getInstance().getAppURL();
		if (baseAppUrl != null)
		{
			// Define parameters for SPARQL query template
			Map<String, Object> attributesMap = new HashMap<String, Object>();
			attributesMap.put("SPARQL_GATEWAY_URL", baseAppUrl);
			attributesMap.put("RESOURCE_VAR", "reportdefinition");
			attributesMap.put("RESOURCE_TYPE", "<http://galbenia.net/ns/reporting/sparqlreporting#ReportDefinitionList>");
			// The whole list bean goes into the map rather than single values, and addList_ru is
			// read from the passed querystore, not from this store's templates.
			attributesMap.put("listBean", listBean);
			attributesMap.put("SERVICE_PATH", "service");

			// Get query template and apply the parameters
			return UpdateFactory.create(querystore.getTemplateString("addList_ru", attributesMap));
		}
		ModelHandleException e = new ModelHandleException("AppConfiguration_AppURLNotFound");
		myLogger.error(e.getMessage());
		throw e;
	}
}
