/*
 * Lists top-level configurations in the dataset as name and URI pairs. A SPARQL query built once
 * in the static initializer selects each resource typed as an OSLC configuration with its title.
 * It leaves out any resource that is an ldp:member of another, and orders the rows by title.
 * getGlobalConfigs runs the query as the internal user and turns each row into {"name", "value"}.
 */
package com.ibm.team.jis.lqe.web;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GlobalConfigUtil {

	private static final Log logger = LogFactory.getLog(GlobalConfigUtil.class);

	/**
	 * Built once at class load and reused for every call.
	 */
	private static final String GC_QUERY;

	static {
		StringBuilder sb = new StringBuilder();
		sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n")
				.append("PREFIX dcterms: <http://purl.org/dc/terms/>\n")
				.append("PREFIX oslc_config: <http://open-services.net/ns/config#>\n")
				.append("PREFIX ldp: <http://www.w3.org/ns/ldp#>\n")
				.append("SELECT ?name ?uri WHERE {\n")
				.append("  ?uri a oslc_config:Configuration .\n")
				.append("  ?uri dcterms:title ?name\n")
				// only top-level configurations, not members of another one
				.append("  FILTER NOT EXISTS {\n")
				.append("    ?parentConfig ldp:member ?uri")
				.append("  }\n")
				.append("} ORDER BY ASC(?name)");
		GC_QUERY = sb.toString();
	}

	public static JSONArray getGlobalConfigs(IDatasetProvider dataset)
			throws JSONException {

		JSONArray json = new JSONArray();
		QueryExchange qe = dataset.createQueryExchange();
		qe.setQueryString(GC_QUERY);
		qe.setUser(DatasetConstants.INTERNAL_USER);

		// On DatasetProviderException the failure is logged as a warning and the array built so
		// far, possibly empty, is returned. The exchange is closed in every case.
		try {
			dataset.execute(qe);
			ResultSet rs = qe.getResultSet();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				JSONObject gc = new JSONObject();
				gc.put("name", qs.getLiteral("name").getString());
				// "value" holds the configuration's URI, which a selection list can submit as the
				// option value.
				gc.put("value", qs.getResource("uri").getURI());
				json.add(gc);
			}
		} catch (DatasetProviderException e) {
			logger.warn(
					Messages.getServerString("GlobalConfigUtil.errorQueryingConfigs"), e); //$NON-NLS-1$
		} finally {
			qe.close();
		}
		return json;
	}
}
