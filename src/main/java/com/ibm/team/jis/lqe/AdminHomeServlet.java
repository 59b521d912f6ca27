/*
 * Serves a GET request by building an in-memory RDF graph that describes the administration pages
 * and writing it back as RDF/XML. The graph has one typed blank node for the home list, linked by
 * an entry property to one blank node per page. Each page's link is resolved against the
 * application root, and its title is localized for the request. The first entry also carries
 * promoted, usage and icon properties, and is the only one with a description.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.lqe.lib.dataset.util.ModelUtil;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An "home page" servlet that lists the administration entries, with title and description information, as RDF/XML.
 */
public class AdminHomeServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    /** The API path */
    private static final String WEB_ADMIN_HOME_PATH      = "web/admin/home";
    /**
     * These paths have no leading slash, so resolving them against the base URI adds them below
     * the application root instead of replacing its path.
     */
    private static final String WEB_ADMIN_DATA_SOURCES   = "web/admin/data-sources";
    private static final String WEB_ADMIN_PERMISSIONS    = "web/admin/permissions";
    private static final String WEB_ADMIN_QUERY_SERVICE  = "web/admin/query";
    private static final String WEB_ADMIN_HEALTH_OVERVIEW  = "web/health/overview";

    /* (non-Javadoc)
     * @see com.ibm.team.jis.lqe.AbstractServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
        // A trailing slash is added so that resolve appends paths rather than replacing the last
        // segment: with a root path of /lqe, resolving web/admin/home gives /web/admin/home, but
        // with /lqe/ it gives /lqe/web/admin/home.
        URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : (appRootUrl + "/"));

        // create a model
        Model model = ModelUtil.createDefaultModel();

        // These prefixes only shorten the serialized output; the statements below still spell out
        // the full namespace strings.
        model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        model.setNsPrefix("jfs", "http://galbenia.net/xmlns/foundation/1.0/");
        model.setNsPrefix("dc", "http://purl.org/dc/terms/");
        model.setNsPrefix("ju", "http://galbenia.net/ns/ui#");

        // Passing a resource to createResource makes a new anonymous node whose rdf:type is the
        // AdminHomeEntries term; it is the subject of every entry link below.
        Resource adminHome = model.createResource(model.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "AdminHomeEntries"));

        // Each entry carries an href to the page, a title and optionally promoted, usage and icon properties

        Resource entry = model.createResource();
        model.add(adminHome, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "entry"), entry);
        // The flag is stored as the plain string literal "true", not a typed boolean.
        model.add(entry, model.createProperty("http://galbenia.net/ns/ui#", "promoted"), "true");
        // The final '#' is cut from the ui namespace and a usage path is added, so the value is a
        // term in a separate usage vocabulary rather than in the ui namespace itself.
        model.add(entry, model.createProperty("http://galbenia.net/ns/ui#", "usage"), model.createResource("http://galbenia.net/ns/ui#".substring(0, "http://galbenia.net/ns/ui#".length() - 1) + "/usage#action"));
        model.add(entry, model.createProperty("http://galbenia.net/ns/ui#", "icon"), model.createResource(baseUri.resolve("resources/images/LQE_bann16.png").toString()));

        model.add(entry, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","href"), model.createResource(baseUri.resolve(WEB_ADMIN_HOME_PATH).toString()));
        // Title and description join the same two parts in opposite order; both message strings
        // are looked up for the request's locale.
        model.add(entry, model.createProperty("http://purl.org/dc/terms/","title"), String.format("%s %s", Messages.getClientString("web.pages.administer", request), SCUtil.getAppTitle(getServletContext())));
        model.add(entry, model.createProperty("http://purl.org/dc/terms/","description"), String.format("%s %s", SCUtil.getAppTitle(getServletContext()), Messages.getClientString("web.navbar.admin", request)));//$NON-NLS-1$

        // Each createResource call makes a new blank node, so reusing the variable keeps the
        // earlier entries in the model.
        entry = model.createResource();
        model.add(adminHome, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","entry"), entry);
        model.add(entry, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","href"), model.createResource(baseUri.resolve(WEB_ADMIN_HEALTH_OVERVIEW).toString()));
        model.add(entry, model.createProperty("http://purl.org/dc/terms/","title"), Messages.getClientString("web.pages.admin.jts.healthMonitor.title", request));

        entry = model.createResource();
        model.add(adminHome, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","entry"), entry);
        model.add(entry, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","href"), model.createResource(baseUri.resolve(WEB_ADMIN_QUERY_SERVICE).toString()));
        model.add(entry, model.createProperty("http://purl.org/dc/terms/","title"), Messages.getClientString("web.pages.admin.jts.queryServices.title", request));

        entry = model.createResource();
        model.add(adminHome, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","entry"), entry);
        model.add(entry, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","href"), model.createResource(baseUri.resolve(WEB_ADMIN_PERMISSIONS).toString()));
        model.add(entry, model.createProperty("http://purl.org/dc/terms/","title"), Messages.getClientString("web.pages.admin.jts.permissions.title", request));

        entry = model.createResource();
        model.add(adminHome, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","entry"), entry);
        model.add(entry, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/","href"), model.createResource(baseUri.resolve(WEB_ADMIN_DATA_SOURCES).toString()));
        model.add(entry, model.createProperty("http://purl.org/dc/terms/","title"), Messages.getClientString("web.pages.admin.jts.dataSources.title", request));

        // Status and content type are set before anything is written, because writing to the
        // output stream can commit the response.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Type", "application/rdf+xml");
        // The abbreviated RDF/XML writer can nest each blank entry inside its parent instead of
        // emitting it as a separate node.
        model.write(response.getOutputStream(), "RDF/XML-ABBREV");
    }

    /* (non-Javadoc)
     * @see com.ibm.team.jis.lqe.AbstractServlet#getAllowedMethods()
     */
    @Override
    protected String[] getAllowedMethods() {
        // GET is declared as the only allowed method, matching doGet being the only handler here.
        return new String[]{"GET"};
    }
}
