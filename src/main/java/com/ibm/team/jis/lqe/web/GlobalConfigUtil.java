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

/**
 * Utility methods for the global configs.
 */
public class GlobalConfigUtil {

    private static final Log logger = LogFactory.getLog(GlobalConfigUtil.class);

    private static final String GC_QUERY;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
        sb.append("PREFIX dcterms: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
        sb.append("PREFIX oslc_config: <http://open-services.net/ns/config#>\n"); //$NON-NLS-1$
        // This query lists titled configurations that are either not a contribution of any parent
        // configuration, or that both accept and are accepted by configurations. DISTINCT and
        // ORDER BY give one row per name and URI, sorted by name.
        sb.append("SELECT DISTINCT ?name ?uri WHERE {\n"); //$NON-NLS-1$
        sb.append("  ?uri a oslc_config:Configuration .\n"); //$NON-NLS-1$
        sb.append("  {\n"); //$NON-NLS-1$
        sb.append("    FILTER NOT EXISTS {\n"); //$NON-NLS-1$
        sb.append("      ?contrib oslc_config:configuration ?uri .\n"); //$NON-NLS-1$
        sb.append("      ?parentconfig oslc_config:contribution ?contrib\n"); //$NON-NLS-1$
        sb.append("    }\n"); //$NON-NLS-1$
        sb.append("  } UNION {\n"); //$NON-NLS-1$
        sb.append("    ?uri oslc_config:accepts oslc_config:Configuration .\n"); //$NON-NLS-1$
        sb.append("    ?uri oslc_config:acceptedBy oslc_config:Configuration\n"); //$NON-NLS-1$
        sb.append("  }\n"); //$NON-NLS-1$
        sb.append("  ?uri dcterms:title ?name\n"); //$NON-NLS-1$
        sb.append("} ORDER BY ASC(?name)"); //$NON-NLS-1$
        GC_QUERY = sb.toString();
    }

    /**
     * Returns the JSONArray with a list of global configs from the dataset.
     * 
     * @param dataset dataset to query for the global configs
     * @return JSON array of the global configs
     * @throws JSONException
     */
    public static JSONArray getGlobalConfigs(IDatasetProvider dataset) throws JSONException {
        JSONArray json = new JSONArray();
        QueryExchange qe = dataset.createQueryExchange();
        qe.setQueryString(GC_QUERY);
        // run the query as the internal user
        qe.setUser(DatasetConstants.INTERNAL_USER);

        try {
            dataset.execute(qe);
            ResultSet rs = qe.getResultSet();
            while (rs.hasNext()) {
                QuerySolution qs = rs.next();
                JSONObject gc = new JSONObject();
                gc.put("name", qs.getLiteral("name").getString());
                gc.put("value", qs.getResource("uri").getURI());
                json.add(gc);
            }
        } catch (DatasetProviderException e) {
            // don't propagate the error
            logger.warn(Messages.getServerString("GlobalConfigUtil.errorQueryingConfigs"), e.getCause()); //$NON-NLS-1$
        } finally {
            // The exchange is closed on every path, including after a failure.
            qe.close();
        }

        return json;
    }
}
