/*
 * Runs SPARQL queries through a dataset provider as the internal user and turns the results into
 * JSON for a client to pick global configurations from. One query gives a flat list of name/value
 * pairs, sorted by name. The other gives a tree: project nodes at the top level, component nodes
 * under them, and stream configurations as leaves under components. Configurations that cannot be
 * placed under a project and component go under one synthetic root, which is appended after all
 * project nodes. Both methods close their query exchange in a finally block and return whatever
 * JSON was built if the query fails.
 */
package com.ibm.team.jis.lqe.web;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.dataset.query.QueryExchange;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.jis.lqe.nls.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class GlobalConfigUtil {

    private static final Log logger = LogFactory.getLog(GlobalConfigUtil.class);

    /**
     * Keeps only configurations that no other configuration takes in as a contribution, plus any
     * that both accept and are accepted by configurations, each with its title; DISTINCT drops
     * repeated name/uri pairs.
     */
    private static final String GC_QUERY = 
            "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
            + "PREFIX dcterms: <http://purl.org/dc/terms/>\n"
            + "PREFIX oslc_config: <http://open-services.net/ns/config#>\n"
            + "SELECT DISTINCT ?name ?uri WHERE {\n"
            + "  ?uri a oslc_config:Configuration .\n"
            + "  {\n"
            + "    FILTER NOT EXISTS {\n"
            + "      ?contrib oslc_config:configuration ?uri .\n"
            + "      ?parentconfig oslc_config:contribution ?contrib\n"
            + "    }\n"
            + "  } UNION {\n"
            + "    ?uri oslc_config:accepts oslc_config:Configuration .\n"
            + "    ?uri oslc_config:acceptedBy oslc_config:Configuration\n"
            + "  }\n"
            + "  ?uri dcterms:title ?name\n"
            + "} ORDER BY ASC(?name)";
	
	/**
	 * Uses the same root filter as GC_QUERY but also matches Streams. It labels a configuration
	 * "stream" when it is typed Stream or is marked mutable true, otherwise "baseline", then drops
	 * baselines. The OPTIONAL block follows contribution/configuration links to a configuration
	 * that has a component with a project area. Rows can therefore lack project and component, and
	 * one configuration can appear in several rows when it reaches more than one component.
	 */
	private static final String GC_QUERY1 = 
			  "PREFIX dcterms:\t<http://purl.org/dc/terms/>\n"
			+ "PREFIX oslc:\t\t<http://open-services.net/ns/core#>\n"
			+ "PREFIX oslc_config: <http://open-services.net/ns/config#>\n"
			+ "PREFIX process:\t<http://galbenia.net/ns/process#>\n"
			+ "PREFIX prov:\t\t<http://www.w3.org/ns/prov#>\n"
			+ "PREFIX rdf:\t\t<http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"
			+ "\n"
			+ "SELECT DISTINCT ?config_type ?projectUri ?project ?component ?componentUri ?config_title ?config\n"
			+ "WHERE {\n"
			+ "  VALUES( ?configRdfType )\n"
			+ "  {\n"
			+ "   ( oslc_config:Configuration )\n"
			+ "   ( oslc_config:Stream )\n"
			+ "  }\n"
			+ "  ?config rdf:type ?configRdfType .\n"
			+ "  {\n"
			+ "    FILTER NOT EXISTS {\n"
			+ "      ?contrib oslc_config:configuration ?config .\n"
			+ "      ?parentConfig  oslc_config:contribution  ?contrib .\n"
			+ "    }\n"
			+ "  } UNION {\n"
			+ "    ?config oslc_config:accepts oslc_config:Configuration .\n"
			+ "    ?config oslc_config:acceptedBy oslc_config:Configuration .\n"
			+ "  }\n"
			+ "  ?config dcterms:title ?config_title .\n"
			+ "  OPTIONAL { ?config oslc_config:mutable ?mutable . }\n"
			+ "  OPTIONAL {\n"
			+ "     ?config rdf:type oslc_config:Stream .\n" 
			+ "     BIND(true as ?isStream)\n"
			+ "  }\n"
			+ "  BIND( IF((bound(?isStream) || (bound(?mutable) && ?mutable)), \"stream\", \"baseline\") as ?config_type)\n"
			+ "  OPTIONAL {\n"
			+ "    ?config (oslc_config:contribution*/oslc_config:configuration)* ?assocConfig.\n"
			+ "    ?assocConfig oslc_config:component ?componentUri.\n"
			+ "    ?componentUri dcterms:title ?component.\n"
			+ "    ?componentUri process:projectArea ?projectUri.\n"
			+ "    ?projectUri dcterms:title ?project.\n"
			+ "  }\n"
			+ "  FILTER( ?config_type != \"baseline\")\n"
			+ "}\n"
			+ "ORDER BY ?config_title";
	
	
	/**
	 * Each result row becomes {"name": title, "value": configuration URI}, in the query's title
	 * order.
	 */
	public static JSONArray getGlobalConfigs(IDatasetProvider dataset) throws JSONException {
		
		JSONArray json = new JSONArray();
		
		QueryExchange qe = dataset.createQueryExchange();
		qe.setQueryString(GC_QUERY);
		qe.setUser(DatasetConstants.INTERNAL_USER);
        try {
            dataset.execute(qe);
            
            ResultSet rs = qe.getResultSet();
            
            while(rs.hasNext()) {
                
                QuerySolution qs = rs.next();
                JSONObject gc = new JSONObject();
                
                gc.put("name", qs.getLiteral("name").getString());
                gc.put("value", qs.getResource("uri").getURI());
                
                json.add(gc);

            }
        
        } catch (DatasetProviderException e) {
            // Only the exception's cause is logged, and the rows added before the failure are
            // still returned.
            logger.warn(Messages.getServerString("GlobalConfigUtil.errorQueryingConfigs"), e.getCause());

        } finally {
            qe.close();
        }
        return json;
        
    }
    
	/**
	 * Each row is turned into a leaf node with a fresh UUID id. A row that has both project fields
	 * and both component fields is attached under a shared component node, which itself sits under
	 * a shared project node. All other rows are collected under the dangling root.
	 */
	public static JSONArray getGlobalConfigHierarchy(IDatasetProvider dataset) throws JSONException {
		JSONArray json = new JSONArray();
		
		QueryExchange qe = dataset.createQueryExchange();
		qe.setQueryString(GC_QUERY1);
		qe.setUser(DatasetConstants.INTERNAL_USER);
		try {
			// Holds project nodes keyed by project URI and component nodes keyed by project URI
			// followed by component URI, so that later rows reuse the nodes already built.
			Map<String,JSONObject> configurationMap = new HashMap<String, JSONObject>();

			dataset.execute(qe);

			ResultSet rs = qe.getResultSet();

			// Every leaf is added here first and removed only once it has been attached to a
			// component.
			List<JSONObject> danglings = new ArrayList<JSONObject>();
			while(rs.hasNext()) {
				QuerySolution qs = rs.next();

				JSONObject config = new JSONObject();
				danglings.add(config);

				// These checks are needed because variables left unbound by the OPTIONAL patterns
				// come back as null from the solution.
				if (qs.getResource("projectUri") != null) {
					config.put("projectUri", qs.getResource("projectUri").getURI());
				}

				if (qs.getLiteral("project") != null) {
					config.put("project", StringEscapeUtils.escapeHtml(qs.getLiteral("project").getString()));
				}

				if (qs.getResource("componentUri") != null) {
					config.put("componentUri", StringEscapeUtils.escapeHtml(qs.getResource("componentUri").getURI()));
				}

				if (qs.getLiteral("component") != null) {
					config.put("component", StringEscapeUtils.escapeHtml(qs.getLiteral("component").getString()));
					}

				if (qs.getLiteral("config_title") != null) {
					config.put("title", StringEscapeUtils.escapeHtml(qs.getLiteral("config_title").getString()));
					}
				if (qs.getResource("config") != null) {
					config.put("uri", StringEscapeUtils.escapeHtml(qs.getResource("config").getURI()));
					}
				if (qs.getLiteral("config_type") != null) {
					config.put("type", StringEscapeUtils.escapeHtml(qs.getLiteral("config_type").getString()));
					}

				//Always use a new UUID for node ids to avoid asynchronous calculation mismatch on node ids between server and client.
				String configId = UUID.randomUUID().toString();
				config.put("id", configId);

				// A row with a project but no component still creates the project node, which may
				// then stay without children while the leaf dangles.
				if(config.containsKey("projectUri") && config.containsKey("project")) {

					String projectUri = (String) config.get("projectUri");
					// A project node's id is its unescaped URI, the same value that component
					// nodes store as their parent.
					String projectId = projectUri;
					JSONObject projectJson = configurationMap.get(config.get("projectUri"));
					if (projectJson == null) {
						projectJson = new JSONObject();
						projectJson.put("title", config.get("project"));
						projectJson.put("uri", config.get("projectUri"));
						projectJson.put("type","project");
						projectJson.put("id",projectId);
	
						configurationMap.put((String) config.get("projectUri"), projectJson);
						// Project nodes enter the top-level array on first sight, so their order
						// follows the first row that mentions each one.
						json.add(projectJson);
	
					}
	
					if(config.containsKey("componentUri") && config.containsKey("component")) {
						
						String componentUri = (String) config.get("componentUri");
						// A component id is plain concatenation; for example, project "A" and
						// component "B" give "AB". This gives the same component a separate node
						// under each project it appears in.
						String componentId = new StringBuilder(projectUri).append(componentUri).toString();
						JSONObject componentJson = configurationMap.get(componentId);
						if(componentJson == null)  {
	
							componentJson = new JSONObject();
	
							componentJson.put("title",config.get("component"));
							componentJson.put("uri", (String) config.get("componentUri"));
							componentJson.put("parent",config.get("projectUri"));
							componentJson.put("type","component");
							componentJson.put("id",componentId);
	
							configurationMap.put(componentId, componentJson);
	
							// The children array is created lazily, only when the first component
							// is added to the project.
							JSONArray pChildren = null;
							if(projectJson.containsKey("children")) {
	
								pChildren = (JSONArray) projectJson.get("children");
	
							} else {
	
								pChildren = new JSONArray();
								projectJson.put("children", pChildren);
							}
							pChildren.add(componentJson);
						}
	
						JSONArray cChildren = null;
						if(componentJson.containsKey("children")) {
	
							cChildren = (JSONArray) componentJson.get("children");
	
	
						} else {
	
							cChildren = new JSONArray();
							componentJson.put("children", cChildren);
						}
						// The leaf's parent is set to the component id, not to the component URI.
						cChildren.add(config);
						config.put("parent", componentId);
	
						// After this removal, only leaves missing project or component data remain
						// in the list.
						danglings.remove(config);
	
					}
				}
			}
			// The synthetic root is added only when at least one leaf is unattached, so a fully
			// placed result has no such node.
			if(danglings.size() > 0) {
				JSONObject danglingJSON = new JSONObject();
				danglingJSON.put("title", Messages.getServerString("GlobalConfigUtil.danglingRootTitle"));
				danglingJSON.put("type", "danglingRoot");
				// This fixed id is shared by every call, unlike the random ids on leaves.
				danglingJSON.put("id", "http://danglingRoot");

				JSONArray cChildren = new JSONArray();
				danglingJSON.put("children", cChildren);

				for(JSONObject dangling : danglings) {
					cChildren.put(dangling);
				}

				json.add(danglingJSON);
			}
		} catch (DatasetProviderException e) {
			// As in getGlobalConfigs, a failure is logged and the partly built array is returned
			// rather than thrown.
			logger.warn(Messages.getServerString("GlobalConfigUtil.errorQueryingConfigs"), e.getCause());
		}  finally {
			qe.close();
		}

		return json;

	}
}
