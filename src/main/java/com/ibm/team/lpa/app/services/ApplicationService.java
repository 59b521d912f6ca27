/*
 * Builds and serves an RDF description of the lifecycle applications the server supports. A GET
 * calls getApplicationModel, which finds the server's root services document through the current
 * LPAServiceContext and asks an AppHelper for the supported applications. Each application becomes
 * an Application resource with its title, its domains and an optional version, and the model is
 * written as a JSON entity. A domain shared by several applications is described once and
 * referenced by each. Any failure during a GET is reported as a TeamRepositoryException with a
 * localized message.
 */
package com.ibm.team.lpa.app.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.resources.Application;
import com.ibm.team.lpa.common.util.resources.Domain;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

/**
 * Returns a description of the supported lifecycle project applications.
 */
public class ApplicationService extends AbstractLpaResource {
    
    @Override
    public void get(String relativeUri, HttpServletRequest request,
                    HttpServletResponse response) throws TeamRepositoryException {
        try {
            // The model is built anew from ModelFactory on every request; nothing is kept between
            // calls.
            writeEntityResponse(response, JSONEntity.createJSONEntity(getApplicationModel()));
        } catch (Exception e) {
            // Every exception, checked or runtime, is wrapped with a message localized to the
            // request's locales, and the original is kept as the cause.
            throw new TeamRepositoryException(Messages.getClientString("ApplicationService.ErrorFetchingApps", ClientMessages.getLocales(request)), e);
        }
    }

    /**
     * Public and static so that ContextService can build its context model on top of this one
     * without an instance. It needs LPAServiceContext.getCurrent() to return a context, because
     * that context supplies the server description.
     */
    public static Model getApplicationModel() throws HttpException, IOException, ParserConfigurationException, SAXException,
            TeamRepositoryException {
        LPAServiceContext context = LPAServiceContext.getCurrent();
        IServerDescriptionService descriptionService = context.getServerDescriptionService();
        // The root services URL is the server URI with "rootservices" appended directly, so it
        // assumes the server URI ends with a slash.
        RootServicesUtil rootServices = RootServicesUtil.instance(descriptionService.getJazzTeamServerURI() + "rootservices");
        
        AppHelper appHelper = AppHelper.instance(rootServices);

        Model model = ModelFactory.createDefaultModel();
        model.setNsPrefixes(LPASchema.PREFIX_MAP);
        // Merges LPASchema.Domains into the model before any application is added.
        model.add(LPASchema.Domains);
   
        for(Application app: appHelper.getSupportedApplications()) {
            String rootUrl = app.getRootServicesUrl();
            // Applications are keyed by their root services URL, so two applications with the same
            // URL collapse into one resource that collects both sets of properties.
            Resource resource = model.createResource(rootUrl, LPASchema.Application);
            String title = app.getTitle();
            resource.addProperty(LPASchema.title, title);
            for(Domain domainObj: app.getDomains()) {
                Resource domain = ResourceFactory.createResource(domainObj.getUri());
                // The check writes each domain's type and title only once when several
                // applications share it. The link from the application to the domain, added below,
                // is still made for every application.
                if(!model.containsResource(domain)) {
                    model.add(domain, RDF.type, LPASchema.Domain);
                    model.add(domain, LPASchema.title, domainObj.getLabel());
                }
                resource.addProperty(LPASchema.domain, domain);
            }
            // The version is optional: no property is added when the application has no version
            // object or when its value is null.
            String version = null;
            if(app.getVersion() != null) {
                version = app.getVersion().getValue();
            }
            if(version != null) {
                resource.addProperty(LPASchema.version, version);
            }
        }
        return model;
    }
}
