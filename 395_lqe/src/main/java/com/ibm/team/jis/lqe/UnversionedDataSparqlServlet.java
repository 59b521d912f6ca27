/*
 * Gates configuration-scoped SPARQL queries over unversioned data behind the
 * lqe.configScopingEnabled system property, and answers 503 with a plain-text hint when that
 * property is off. When it is on, requests go to the parent servlet's handling, with the global
 * configuration scope reported as the unversioned scope key. The parent's service description is
 * then extended so that the service resource advertises the unversioned scope individual as its
 * configuration.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class UnversionedDataSparqlServlet extends SparqlServlet {
    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Boolean.parseBoolean gives false for a missing property or any value other than "true"
        // (case ignored), so the feature stays off unless it is set explicitly; the property is
        // read again on every request.
        boolean scopingEnabled = Boolean.parseBoolean(System.getProperty("lqe.configScopingEnabled"));
        if (scopingEnabled) {
            super.service(request, response);
        } else {
            response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
            response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString());
            response.getWriter().write(String.format("Configuration scoped queries are currently disabled.  "
                    + "Please restart LQE with the JVM argument %s set to true.",
                    "lqe.configScopingEnabled"));
        }
    }

    @Override
    protected String getGlobalConfigScope(HttpServletRequest request) {
        return "lqe.configScope.unversioned";
    }

    @Override
    protected Model getServiceDescriptionModel(HttpServletRequest request) {
        Model model = super.getServiceDescriptionModel(request);
        StmtIterator statements;
        // With full-text search enabled, the endpoint is located through the FTS endpoint
        // property, otherwise through the standard service-description endpoint predicate; in both
        // cases the statement's subject is the service resource.
        if (isFTSEnabled())
            statements = model.listStatements(null, ILQEVocabulary.FTS_ENDPOINT_PROPERTY, (RDFNode)null);
        else
            statements = model.listStatements(null, model.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"), (RDFNode)null);
        // Only the first match is used; if no endpoint statement exists, the parent's model is
        // returned with no configuration triple added.
        if (statements.hasNext()) {
            Statement statement = statements.next();
            Resource sdService = statement.getSubject();
            model.add(sdService,
                      model.createProperty("http://open-services.net/ns/config#configuration"),
                      ILQEVocabulary.UNVERSIONED_SCOPE_INDIVIDUAL);
        }
        return model;
    }
}
