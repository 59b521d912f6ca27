package com.ibm.team.dashboard.service.internal.home;

import com.ibm.team.dashboard.common.internal.service.IDashboardRestService;
import com.ibm.team.dashboard.common.internal.service.IHomeMenuDashboardService;
import com.ibm.team.dashboard.service.internal.ProcessWidgetCatalogService;
import com.ibm.team.dashboard.service.internal.jfs.DashboardClient;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResult;
import com.ibm.team.jfs.app.query.results.QueryResult.Binding;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ajax.internal.util.ServletUtil;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;
import net.galbenia.ensemble.catalog.internal.XmlWriter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Service for retrieving lists of all of the dashboards that the current user
 * has access to.
 */
public class HomeMenuDashboardService extends TeamRawService implements IHomeMenuDashboardService {
	
	private static final Log LOG = LogFactory.getLog(ProcessWidgetCatalogService.class);

	private static final String PATH_ALL_PERSONAL = "/dashboards/all";
	private static final String PATH_ROOT_SERVICES = "/rootservices";
	private static final String ICON_PATH = "/web/com.ibm.team.dashboard.web/graphics/Dashboard/icons/my-dash.png";
	private static final String ALL_ICON_PATH = "/web/com.ibm.team.dashboard.web/graphics/Dashboard/icons/all-dash.png";
	private static final String ICON_PATH_DEFAULT = "/web/com.ibm.team.dashboard.web/graphics/Dashboard/icons/default-dash.png";
	private static final String ICON_PATH_SHARED = "/web/com.ibm.team.dashboard.web/graphics/Dashboard/icons/shared-dash.png";

	private static final String MENU_USAGE_ALL     = "http://galbenia.net/ns/ui/menuUsage#all";
	private static final String MENU_USAGE_DEFAULT = "http://galbenia.net/ns/ui/menuUsage#default";
	
	private static final String SPARQL_QUERY_TEMPLATE=
		"PREFIX dc: <http://purl.org/dc/terms/>\n"+
		"PREFIX jf: <http://galbenia.net/xmlns/foundation/1.0/>\n"+
		"SELECT ?url ?title ?context\n"+
		"WHERE {\n"+
		"	?url dc:type \"com.ibm.team.dashboard\" ;\n"+
		"	     dc:relation <{0}> ;\n"+
		"	     jf:resourceContext ?context ;\n"+
		"	     dc:title ?title .\n"+
		"}";
    // Namespace
    private final static String RdfNs   = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    private final static String DublinNs= "http://purl.org/dc/terms/";
    private final static String JazzUiNs= "http://galbenia.net/ns/ui#";
    
    private final static XmlNamespaceContext namespaces = new XmlNamespaceContext(
    		new String[] {
    				"rdf", RdfNs,
    				"dc" , DublinNs,
    				"ju",  JazzUiNs
    		}
    );
	
	/**
	 * Writes an RDF/XML menu of the current user's dashboards, with the default one first,
	 * followed by one fixed "all personal dashboards" entry.
	 */
	public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
		resp.setContentType("application/rdf+xml");
		resp.setCharacterEncoding("UTF-8");
		
		XmlWriter xmlWriter = null;
		try {
			// fetch the IDashboardService and the URI of the specific current default dashboard
			IDashboardRestService dashboardService = getService(IDashboardRestService.class);
			String defaultDashboardUrl = dashboardService.getDefaultDashboardUrl();
			
			// create simple dashboard client
			DashboardClient client =  new DashboardClient(this, getFrontsideUrl() + "/dashboards", getFrontsideUrl() + "/dashboard-query", getRootServices());
			
			// get a SPARQL query result with all of the dashboards
			IContributorService contributorService = getService(IContributorService.class);
			final IContributorHandle contributorHandle = getAuthenticatedContributor();
			// Plain text replacement rather than MessageFormat, so every "{0}" gets the
			// contributor URI. That URI sits inside <...> and limits results to dashboards related
			// to this user.
			String sparql = SPARQL_QUERY_TEMPLATE.replace("{0}", contributorService.getURIForContributor(contributorHandle));
			IQueryResults qResults = client.runSparqlQuery(sparql, 0, null, null);
			
			// prepare to write the result
			xmlWriter = new XmlWriter(ServletUtil.negotiateWriter(req, resp), namespaces);
			String frontsideUrl = getFrontsideUrl();
			
			xmlWriter.startElement(RdfNs, "RDF");	
		    
			List<QueryResult> resultsList = new ArrayList<QueryResult>();
			for (QueryResult result : qResults){
				// loop through results, put the default dashboard first in the menu list
				// the default one will also be shown with a special icon
				Map<String, Binding> bindings = result.getBindings();
				
				// Every row has a url binding because ?url is a required part of the WHERE
				// pattern.
				String url = bindings.get("url").getValue();
				// Only the matching row is moved to index 0. If no row matches, the order is left
				// as returned, but the first entry is still marked as default below.
				if(url.equals(defaultDashboardUrl)){
					resultsList.add(0, result);
				} else {
					resultsList.add(result);
				}
			}
			
			// write out all the menu entries
			boolean first = true;
			// The first entry always gets the default icon and the default usage mark, whatever
			// its context.
			for (QueryResult result : resultsList){
				xmlWriter.startElement(JazzUiNs, "MenuItem");
					Map<String, Binding> bindings = result.getBindings();
					String context = bindings.get("context").getValue();
					
					// by default we select the personal dashboard icon
					String iconPath = frontsideUrl + ICON_PATH;
					
					// if the dashboard is the default one, then select the default icon
					// otherwise, if it is a shared one, select the shared icon
					if (first) {
						iconPath = frontsideUrl + ICON_PATH_DEFAULT;
					} else if (context.endsWith("_PUBLIC_CONTEXT")) {
						iconPath = frontsideUrl + ICON_PATH_SHARED;
					}
					
					xmlWriter.writeSimpleElement(DublinNs, "title", bindings.get("title").getValue());
					xmlWriter.writeSimpleElement(JazzUiNs, "link", RdfNs, "resource", bindings.get("url").getValue());
					xmlWriter.writeSimpleElement(JazzUiNs, "icon", RdfNs, "resource", iconPath);
					
					// mark the first item as the default (only needs to be done once)
					if(first){
						xmlWriter.writeSimpleElement(JazzUiNs, "usage", RdfNs, "resource", MENU_USAGE_DEFAULT);
						first = false;
					}
				xmlWriter.endElement();
			}
			
			// Written even when the query returns no dashboards, so the menu always has at least
			// this entry.
			xmlWriter.startElement(JazzUiNs, "MenuItem");	
				xmlWriter.writeSimpleElement(DublinNs, "title", Messages.getClientString("HomeMenuService.allPersonal"));
				xmlWriter.writeSimpleElement(JazzUiNs, "link", RdfNs, "resource", frontsideUrl + PATH_ALL_PERSONAL);
				xmlWriter.writeSimpleElement(JazzUiNs, "icon", RdfNs, "resource", frontsideUrl + ALL_ICON_PATH);
				xmlWriter.writeSimpleElement(JazzUiNs, "usage", RdfNs, "resource", MENU_USAGE_ALL);
			xmlWriter.endElement();		
			
		} catch (Throwable e) {
			final String message = "Exception:" + uri;
			LOG.error(message, e);
			try {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getLocalizedMessage());
			} catch (IOException ex) {
				LOG.error("Embedded exception:" + uri, ex);
			}
			if (e instanceof ThreadDeath) {
				throw (ThreadDeath) e;
			}
		} finally {
			// The writer is still null if the failure happened before the query results came back.
			if (xmlWriter != null)
				xmlWriter.close();
		}
	}
	
	/**
	 * @return the root services util
	 */
	private RootServicesUtil getRootServices() {
		String jfsRootServicesUrl = getFrontsideUrl() + PATH_ROOT_SERVICES;
		
		return RootServicesUtil.instance(jfsRootServicesUrl);
	}
	
	/**
	 * Returns a frontside URL.  
	 * 
	 * @return the URL.  If none can be found then an empty string is returned
	 *         but should this ever happen...that would be bad.
	 */
	private String getFrontsideUrl() {
		// The result has no trailing slash because callers append paths that start with "/". The
		// fallback drops the last character of the repository URL unconditionally, so "…/ccm/"
		// becomes "…/ccm".
		String frontsideUrl = BootstrapProperties.getFrontsideUrl();
		if (frontsideUrl == null) {
			frontsideUrl = getRequestRepositoryURL();
			if (frontsideUrl != null)
				frontsideUrl = frontsideUrl.substring(0, frontsideUrl.length() - 1);
		}

		// The empty string makes every generated link root-relative, for example
		// "/dashboards/all".
		if (frontsideUrl == null) {
			LOG.error("unable to obtain a frontside URL");
			frontsideUrl = "";
		}

		return frontsideUrl;
	}
}
