/*
 * Extends the SPARQL servlet so that queries are scoped by a global configuration URI carried in
 * the request path. It also adds that configuration to the service description. Every request gets
 * a 503 with a plain-text hint unless the lqe.configScopingEnabled system property parses as true.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.ibm.team.integration.lqe.lib.indexer.common.ILQEVocabulary;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.entity.ContentType;

public class ConfigScopedSparqlServlet extends SparqlServlet {

	private static final long serialVersionUID = 1L;
	private static final String TRUE = "true"; //$NON-NLS-1$
    private static Log _log = LogFactory.getLog(ConfigScopedSparqlServlet.class);

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Boolean.parseBoolean returns false for an unset property, so the feature is off by
		// default; the property is read again on each request.
		if (Boolean.parseBoolean(System.getProperty("lqe.configScopingEnabled"))) { //$NON-NLS-1$
			super.service(request, response);
		} else {
			response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
			response.setContentType(ContentType.create("text/plain", Consts.UTF_8).toString()); //$NON-NLS-1$
			response.getWriter().write(String.format("Configuration scoped queries are currently disabled.  Please restart LQE with the JVM argument -D%s=%s", "lqe.configScopingEnabled", TRUE)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
    @Override
	protected String getGlobalConfigScope(HttpServletRequest request) {
    	// The leading slash of the path info is dropped and the rest is URL-decoded; for example
    	// "/a%20b" yields "a b".
    	String gcUri = request.getPathInfo().substring(1);
        try {
            return URLDecoder.decode(gcUri, Consts.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            _log.debug("UTF-8 encoding is not supported.", e);
        }
        // Every Java platform must support UTF-8, so this null return is not reached in practice.
        return null;
    }
	
	@Override
	protected Model getServiceDescriptionModel(HttpServletRequest request) {
		Model m = super.getServiceDescriptionModel(request);
		StmtIterator i;
		// The property used to find the service node depends on whether full-text search is
		// enabled. Only the subject of the first matching statement gets the configuration triple.
		if (isFTSEnabled()) {
			i = m.listStatements(null, ILQEVocabulary.FTS_ENDPOINT_PROPERTY, (RDFNode) null);
		} else {
			i = m.listStatements(null, m.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"), (RDFNode) null); //$NON-NLS-1$
		}
		if (i.hasNext()) {
			Statement s = i.next();
			Resource sdService = s.getSubject();
			m.add(sdService, m.createProperty("http://open-services.net/ns/config#configuration"), m.createResource(getGlobalConfigScope(request))); //$NON-NLS-1$
		}
		return m;
	}
}
