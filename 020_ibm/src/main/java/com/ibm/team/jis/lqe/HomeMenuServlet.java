/*
 * Serves a GET request with a small RDF description of one menu item for the application's home
 * page and writes it to the response as abbreviated RDF/XML. The item's icon and link are resolved
 * against the application root URL taken from the request. Its title is a message looked up for
 * this request, with the application title filled in.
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
import java.text.MessageFormat;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HomeMenuServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    
    private static final String WEB_ADMIN_HOME_PATH = "web/admin/home";
    
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // establish a base URI for resolving paths against
        String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
        URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/"));
        
        Model model = ModelUtil.createDefaultModel();
        
        // use default namespaces
        model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        model.setNsPrefix("dc", "http://purl.org/dc/terms/");
        model.setNsPrefix("ju", "http://galbenia.net/ns/ui#");
        
        // Passing a type to createResource makes an anonymous (blank-node) resource whose rdf:type
        // is MenuItem, so the menu item has no URI of its own.
        Resource homeMenu = model.createResource(model.createProperty("http://galbenia.net/ns/ui#", "MenuItem"));
        
        model.add(
                homeMenu,
                model.createProperty("http://galbenia.net/ns/ui#", "usage"),
                model.createResource("http://galbenia.net/ns/ui/menuUsage#default"));
        
        model.add(
                homeMenu,
                model.createProperty("http://galbenia.net/ns/ui#", "icon"),
                model.createResource(baseUri.resolve("resources/images/LQE_bann16.png").toString()));
        
        model.add(
                homeMenu,
                model.createProperty("http://galbenia.net/ns/ui#", "link"),
                model.createResource(baseUri.resolve(WEB_ADMIN_HOME_PATH).toString()));
        
        // MessageFormat puts the application title into the pattern's {0} placeholder; a pattern
        // without {0} simply leaves the title out.
        model.add(
                homeMenu,
                model.createProperty("http://purl.org/dc/terms/", "title"),
                MessageFormat.format(
                        Messages.getClientString("web.pages.app.home.title", request), //$NON-NLS-1$
                        SCUtil.getAppTitle(getServletContext())));
        
        // Status and content type are set before anything is written to the output stream, because
        // writing can commit the response and later header changes would be lost.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Type", "application/rdf+xml");
        model.write(response.getOutputStream(), "RDF/XML-ABBREV"); //$NON-NLS-1$

    }

    @Override
    protected String[] getAllowedMethods() {
        // GET is declared as the only method this servlet accepts.
        return new String[]{"GET"};
    }

}
