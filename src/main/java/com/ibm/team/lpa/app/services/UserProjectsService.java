/*
 * Serves an HTTP GET that returns, as RDF/XML, the projects visible to the current user and the
 * containers of those projects that the user's membership data includes. get gathers container and
 * project filter values from the request parameters and passes them to getMenuModel. getMenuModel
 * merges the project model from ProjectService with the membership model from MemberService into a
 * fresh model. createRDFEntity then writes that model out by hand as an RDF/XML string entity,
 * which get sends as the response. The client getters lazily create one shared instance per client
 * type, each guarded by its own lock object.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.lpa.common.clients.MemberClient;
import com.ibm.team.lpa.common.clients.ProjectClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;

public class UserProjectsService extends AbstractLpaResource {

    /**
     * Falls back to "\n" when the line.separator property is unset; createRDFEntity ends every
     * line of output with it.
     */
    public static final String NL = System.getProperty("line.separator", "\n");

    public static final String TAB = "  ";

    protected static final String USER_PARAM = "user";

    protected static final String CONTAINER_PARAM = "container";

    protected static final String PROJECT_PARAM = "project";
    
    /**
     * Created on first use by getProjectClient and shared by every instance of this class; the
     * paired lock object serialises that creation.
     */
    static ProjectClient _projectClient;
    static Object _projectClientLock = new Object();

    static MemberClient _memberClient;
    static Object _memberClientLock = new Object();
    
    static JfsUserClient _userClient;
    static Object _userClientLock = new Object();
    
    /**
     * Creation happens inside the lock, so two threads calling at once cannot both construct a
     * client; each later call returns the instance made on the first call.
     */
    static MemberClient getMemberClient() {
        synchronized (_memberClientLock) {
            if (_memberClient == null) {
                _memberClient = new MemberClient();
            }
        }
        return _memberClient;
    }

    static ProjectClient getProjectClient() {
        synchronized (_projectClientLock) {
            if (_projectClient == null) {
                _projectClient = new ProjectClient();
            }
        }
        return _projectClient;
    }

    static JfsUserClient getUserClient() {
        synchronized (_userClientLock) {
            if (_userClient == null) {
                _userClient = new JfsUserClient();
            }
        }
        return _userClient;
    }

    // Escapes text for use in XML content and attribute values
    private static String escapeXml(String text) {
        // A null input stays null, and MessageFormat then renders the argument as the text "null".
        if (text == null) {
            return null;
        }
        // The '&' must be replaced first, or the '&' in entities added by later replacements would
        // be escaped again, turning "<" into "&amp;lt;" instead of "&lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Requires a non-null model. A null content type becomes application/rdf+xml, and any other
     * value must pass RDFEntity.validateContentType. All lpa:Project elements are written first,
     * followed by all lpa:Container elements. The baseUri argument is not read.
     */
    protected static RDFEntity createRDFEntity(Model model, String baseUri, String contentType) throws IOException {
        if (model == null)
            throw new IllegalArgumentException("Model argument 'model' must not be null");
        if (contentType == null) {
            contentType = "application/rdf+xml";
        } else {
            RDFEntity.validateContentType(contentType);
        }
        StringBuffer sb = new StringBuffer();
        sb.append(TAB).append("").append(NL);
        sb.append("<rdf:RDF").append(NL);
        sb.append(TAB).append(TAB).append("xmlns:lpa=\"http://galbenia.net/xmlns/foundation/lpa/1.0/\"").append(NL);
        sb.append(TAB).append(TAB).append("xmlns:dcterms=\"http://purl.org/dc/terms/\"").append(NL);
        sb.append(TAB).append(TAB).append("xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">").append(NL);
        // Each resource typed LPASchema.Project becomes one element named by its URI. A
        // dcterms:title child is written only when the resource has that property.
        ResIterator projects = model.listResourcesWithProperty(RDF.type, LPASchema.Project);
        while (projects.hasNext()) {
            Resource project = (Resource) projects.next();
            sb.append(TAB).append(MessageFormat.format("<lpa:Project rdf:about=\"{0}\">", escapeXml(project.getURI()))).append(NL);
            if (project.hasProperty(DCTerms.title)) {
                sb.append(TAB).append(TAB).append(MessageFormat.format("<dcterms:title>{0}</dcterms:title>", escapeXml(project.getProperty(DCTerms.title).getString()))).append(NL);
            }
            StmtIterator containers = project.listProperties(LPASchema.context);
            while (containers.hasNext()) {
                // Each context value must be a resource, because a literal would fail the cast to
                // Resource. Containers are written as rdf:resource references, and their own
                // elements follow in the loop below.
                sb.append(TAB).append(TAB).append(MessageFormat.format("<lpa:container rdf:resource=\"{0}\"/>", escapeXml(((Resource) ((Statement) containers.next()).getObject()).getURI()))).append(NL);
            }
            sb.append(TAB).append("</lpa:Project>").append(NL);
        }
        // Containers are the resources typed LPASchema.Context, which getMenuModel creates only
        // for containers found in the member model.
        ResIterator containers = model.listResourcesWithProperty(RDF.type, LPASchema.Context);
        while (containers.hasNext()) {
            Resource container = (Resource) containers.next();
            sb.append(TAB).append(MessageFormat.format("<lpa:Container rdf:about=\"{0}\">", escapeXml(container.getURI()))).append(NL);
            if (container.hasProperty(DCTerms.title)) {
                sb.append(TAB).append(TAB).append(MessageFormat.format("<dcterms:title>{0}</dcterms:title>", escapeXml(container.getProperty(DCTerms.title).getString()))).append(NL);
            }
            sb.append(TAB).append("</lpa:Container>").append(NL);
        }
        sb.append("</rdf:RDF>");
        StringEntity entity = new StringEntity(sb.toString(), "UTF-8");
        // Appends the charset to the chosen type, so the default becomes "application/rdf+xml;
        // charset=UTF-8".
        entity.setContentType(new StringBuilder(String.valueOf(contentType)).append("; charset=").append("UTF-8").toString());
        return new RDFEntity(entity);
    }

    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
        try {
            List<String> containerFilter = new ArrayList<String>();
            List<String> projectFilter = new ArrayList<String>();
            Enumeration<String> paramNames = request.getParameterNames();
            while (paramNames.hasMoreElements()) {
                String name = (String) paramNames.nextElement();
                // Every value of a repeated parameter is kept, so ?container=a&container=b yields
                // [a, b]. The user parameter and any unknown names are ignored here.
                for (String value : request.getParameterValues(name)) {
                    if (CONTAINER_PARAM.equals(name)) {
                        containerFilter.add(value);
                    } else if (PROJECT_PARAM.equals(name)) {
                        projectFilter.add(value);
                    }
                }
            }
            // Passing null for the content type selects the application/rdf+xml default.
            writeEntityResponse(response, createRDFEntity(getMenuModel(request, containerFilter, projectFilter, this), null, null));
            return;
        } catch (Exception e) {
            // Any failure, including a filter or client error, reaches the caller wrapped in
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Null filters are replaced with empty lists before being passed on. The user filter always
     * holds just the current user, so the member model covers only that user's memberships.
     */
    public static Model getMenuModel(HttpServletRequest request, List<String> containerFilter, List<String> projectFilter, Object receiver) throws HttpException, IOException, JfsException {
        if (containerFilter == null) {
            containerFilter = new ArrayList<String>();
        }
        if (projectFilter == null) {
            projectFilter = new ArrayList<String>();
        }
        List<String> userFilter = new ArrayList<String>();
        JfsUserClient jfsUserClient = new JfsUserClient();
        userFilter.add(jfsUserClient.getCurrentUser());

        Model menuModel = ModelFactory.createDefaultModel();
        menuModel.setNsPrefixes(LPASchema.PREFIX_MAP);

        Model memberModel = MemberService.getMemberModel(request, userFilter, containerFilter, projectFilter, receiver);
        Model projectModel = ProjectService.getProjectModel(containerFilter, projectFilter, null, false);
        // The resource list is taken as a snapshot before menuModel is filled. Each project is
        // copied with its type and title, but only with the containers that also appear in the
        // member model.
        for (Resource project : projectModel.listResourcesWithProperty(RDF.type, LPASchema.Project).toList()) {
            Resource projectL0 = menuModel.createResource(project.getURI(), LPASchema.Project);
            menuModel.add(project.getProperty(LPASchema.title));
            
            StmtIterator containerIterator = project.listProperties(LPASchema.context);
            while (containerIterator.hasNext()) {
        	RDFNode ctxt = (RDFNode) ((Statement) containerIterator.next()).getObject();
        	// A container absent from the member model is dropped from the project's list. For
        	// example, if P1 and P2 both list container C and C is in the member model, P1 creates
        	// C with its title copied from memberModel. P2 then finds C already present and only
        	// adds the link.
        	if (memberModel.containsResource(ctxt)) {
        	    if (!menuModel.containsResource(ctxt)) {
        		Resource containerL0 = menuModel.createResource(ctxt.asResource().getURI(), LPASchema.Context);
        		menuModel.add(memberModel.getProperty(ctxt.asResource(), LPASchema.title));
        		projectL0.addProperty(LPASchema.context, containerL0);
        	    } else {
        		// The container resource and its title already exist in menuModel from an earlier
        		// project, so only the link is needed here.
        		projectL0.addProperty(LPASchema.context, ctxt);
        	    }
        	}
            }
        }
        return menuModel;
    }
}
