/*
 * Answers GET with one RDF menu item that points to the admin page. A fresh in-memory Jena model
 * is built for each request, so nothing is shared between requests. The item gets a localized
 * title, a link and icon built from repository URLs, and a fixed usage resource. The model is
 * written as abbreviated RDF/XML and then closed. The static properties and prefix map are set up
 * when the class loads, before any request can use them.
 */
package com.ibm.team.repository.service.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HomeMenuContributionService extends TeamRawService implements IHomeMenuContributionService {

    private static final String NS_URI_JU = "http://galbenia.net/ns/ui#"; //$NON-NLS-1$
    private static final String NS_PREFIX_JU = "ju"; //$NON-NLS-1$
    private static final String NS_PREFIX_DC = "dc"; //$NON-NLS-1$
    private static final String NS_PREFIX_RDF = "rdf"; //$NON-NLS-1$

    /**
     * Type URI given to the menu item resource.
     */
    private static final String TYPE_MENUITEM = NS_URI_JU + "MenuItem"; //$NON-NLS-1$

    private static final String LINK_PATH = "admin"; //$NON-NLS-1$
    /**
     * Relative path, appended to the public repository URL.
     */
    private static final String ICON_PATH = "web/com.ibm.team.repository.web/ui/internal/admin/images/admin_obj.png"; //$NON-NLS-1$
    /**
     * Usage value that marks the item for the admin menu.
     */
    private static final String USAGE_URI = "http://galbenia.net/ns/ui/menuUsage#admin"; //$NON-NLS-1$

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        Model model = ModelFactory.createMemModelMaker().createFreshModel();
        // With these prefixes registered, the output uses dc:, ju: and rdf: instead of generated
        // prefixes.
        model.setNsPrefixes(NS_PREFIX_MAP);

        // create a new menu item
        Resource menuItem = model.createResource(model.createResource(TYPE_MENUITEM));

        // add its title
        String title = Messages.getClientString("HomeMenuContributionService.MenuItemTitle");
        // The title comes from the client message bundle, not the server one.
        menuItem.addProperty(PROP_DC_TITLE, title);

        // add its link
        String linkUri = getRequestRepositoryURL() + LINK_PATH;
        // The path is appended with no separator added, so the request repository URL has to end
        // with a slash to form a valid link.
        menuItem.addProperty(PROP_JU_LINK, model.createResource(linkUri));

        // add its icon
        String iconUri = getPublicRepositoryURL() + ICON_PATH;
        // The icon uses the public repository URL, while the link uses the URL of the current
        // request.
        menuItem.addProperty(PROP_JU_ICON, model.createResource(iconUri));

        // add its usage
        menuItem.addProperty(PROP_JU_USAGE, model.createResource(USAGE_URI));

        response.setContentType("application/rdf+xml");
        RDFWriter writer = model.getWriter("RDF/XML-ABBREV");
        // A null base URI keeps all resource URIs absolute in the output.
        writer.write(model, response.getOutputStream(), null);
        response.flushBuffer();
        // Closed only after the response has been flushed, since the writer still reads the model.
        model.close();
    }

    /** property "title" under the DC namespace */
    private static final Property PROP_DC_TITLE = ResourceFactory.createProperty("http://purl.org/dc/terms/", DC.title.getLocalName()); //$NON-NLS-1$
    /** property "icon" under the JU namespace */
    private static final Property PROP_JU_ICON = ResourceFactory.createProperty(NS_URI_JU, "icon"); //$NON-NLS-1$
    private static final Property PROP_JU_LINK = ResourceFactory.createProperty(NS_URI_JU, "link"); //$NON-NLS-1$
    /**
     * Together with PROP_JU_ICON and PROP_JU_LINK, these properties all live in the same ju
     * namespace that is registered under the "ju" prefix.
     */
    private static final Property PROP_JU_USAGE = ResourceFactory.createProperty(NS_URI_JU, "usage"); //$NON-NLS-1$

    private static final Map<String, String> NS_PREFIX_MAP = new HashMap<String, String>();
    static {
        // This is the same namespace PROP_DC_TITLE uses, which takes only the local name from
        // Jena's DC vocabulary, so the title is written as dc:title.
        NS_PREFIX_MAP.put(NS_PREFIX_DC, "http://purl.org/dc/terms/"); //$NON-NLS-1$
        NS_PREFIX_MAP.put(NS_PREFIX_JU, NS_URI_JU);
        NS_PREFIX_MAP.put(NS_PREFIX_RDF, RDF.getURI());
    }
}
