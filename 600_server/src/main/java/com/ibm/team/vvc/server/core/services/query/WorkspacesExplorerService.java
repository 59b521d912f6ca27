/*
 * Serves a JSON tree of configurations at WorkspacesExplorer/query. doGetJson runs the explorer
 * SPARQL query, turns each result row into a ConfigurationNode and wraps the list with identifier
 * and label keys. constructConfigurationNode reads one row's bindings. For a mutable configuration
 * it loads the configuration resource and its point, then runs the children query with the point's
 * purPropUri value, recursing into every child row. All queries and service lookups go through the
 * request context, so setRequestContext must run before doGetJson.
 */
package com.ibm.team.vvc.server.core.services.query;

import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.jfs.JfsQueryResponse;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.PointService;
import com.ibm.team.vvc.server.core.services.query.json.ConfigurationNode;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Point;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@Path("/WorkspacesExplorer")
public class WorkspacesExplorerService implements FrontingService, UsesRequestContext {
    /**
     * Injected per request through setRequestContext; null until that call, and every query below
     * needs it.
     */
    protected RequestContext context;

    @Override
    public void setRequestContext(RequestContext context) {
        this.context = context;
    }

    @GET
    @Path("/query")
    @Produces({ "application/json", "text/json" })
    public String doGetJson() {
        
        String purPropUri = "http://galbenia.net/ns/vvc/ootb#purpose";
        // String.replace swaps every occurrence of the $dimension placeholder with purPropUri.
        String oneGTQuery = Queries.explorerQuery.replace("$dimension", purPropUri);
    	
        // Runs with an empty header array; each result row becomes one top-level item.
        JfsQueryResponse jfsResp = this.context.getQueryService().runSparqlQuery(oneGTQuery, null, new Header[0]);
    	
        JSONArray configListing = new JSONArray();
        for (QueryResult result : jfsResp.getResults()) {
        	ConfigurationNode tempNode = constructConfigurationNode(result);
        	configListing.add(tempNode.toJSON());
        }
        
    	JSONObject json = new JSONObject();
    	// "identifier" and "label" name the item fields ("uri", "title") that each node's toJSON
    	// writes.
    	json.put("identifier", "uri");
    	json.put("label", "title");
    	json.put("items", configListing);
    	return json.toString();
    }
    
    private ConfigurationNode constructConfigurationNode(QueryResult result) {
    	Map<String, QueryResult.Binding> newBindings = result.getBindings();
    	// The uri, title, spaceUri, spaceTitle and mutable bindings are read without a null check,
    	// so a row lacking any of them throws NullPointerException; only description is optional.
    	String uri = newBindings.get("uri").getValue();
    	String title = newBindings.get("title").getValue();
    	String descr = null;
    	QueryResult.Binding descrBinding = newBindings.get("description");
    	if (descrBinding != null) { descr = descrBinding.getValue(); }
    	// The description falls back to "" when the binding is absent or its value is null.
    	if (descr == null) { descr = ""; }
    	String spaceUri = newBindings.get("spaceUri").getValue();
    	String spaceTitle = newBindings.get("spaceTitle").getValue();
    	// parseBoolean gives true only for "true" in any case; "1", "yes" or null give false,
    	// which makes the node a snapshot.
    	boolean mutable = Boolean.parseBoolean(newBindings.get("mutable").getValue());
    	ConfigurationNode tempNode = new ConfigurationNode(uri, title, descr, mutable, spaceUri, spaceTitle);
        
        // For mutable configurations, run the one-greater-than query to add the next level of the hierarchy
        String purPropUri = "http://galbenia.net/ns/vvc/ootb#purpose";
        String csPropUri = "http://galbenia.net/ns/vvc/ootb#changeSet";
        // Built for every row but used only when mutable; the $oneGreaterThan placeholder stays
        // until the point's value is known.
        String oneGTQuery = Queries.explorerChildrenQuery.replace("$dimension", purPropUri).replace("$changeset", csPropUri);
    	
        
    	if (mutable) {
    		ConfigurationResourceService cRService = (ConfigurationResourceService) this.context.getService(ConfigurationResourceService.class);
    		List<?> cRList = cRService.get(uri);
    		// Only the first element of each lookup is used; an empty list throws
    		// IndexOutOfBoundsException.
    		ConfigurationResource cr = (ConfigurationResource) cRList.get(0);
    		PointService pointService = ((PointService) this.context.getService(PointService.class));
    		List<?> pointList = pointService.get(cr.getPoint());
    		Point p = (Point) pointList.get(0);
    		Object dimensionObj = p.getDimensionsAndValues().get(purPropUri);
    		// When the point has no purPropUri entry or it is not a java.net.URI, no children
    		// query runs and children stays null, so toJSON omits the "children" key.
    		if (dimensionObj instanceof java.net.URI) {
    			java.net.URI dimensionUri = (java.net.URI) dimensionObj;
    	        String stringDimension = dimensionUri.toString();
    	        oneGTQuery = oneGTQuery.replace("$oneGreaterThan", stringDimension);
    	        
    	        JfsQueryResponse jfsrespone = this.context.getQueryService().runSparqlQuery(oneGTQuery, null, new Header[0]);
    	        List<ConfigurationNode> childNodes = new ArrayList<ConfigurationNode>();
                // Each child row goes through this same method, so mutable children fetch their
                // own children in turn; recursion stops at immutable rows or at points without a
                // URI value.
                for (QueryResult cresult : jfsrespone.getResults()) {
                	ConfigurationNode tempCNode = constructConfigurationNode(cresult);
                	childNodes.add(tempCNode);
                }
                // An empty result still sets an empty list, which toJSON renders as "children":
                // false rather than omitting the key.
                tempNode.setChildren(childNodes);
    		}
    	}
    	
    	return tempNode;
    }

    @Override
    public String getFrontingName() {
        return "Workspaces Explorer Service";
    }

    @Override
    public boolean includeInRootServices() {
        // Returns false, so this service stays out of the root services listing.
        return false;
    }
}
