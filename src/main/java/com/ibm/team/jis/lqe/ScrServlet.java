/*
 * Answers GET with an RDF/XML discovery description built fresh in a Jena model on each request.
 * The model contains a typed application node with publisher, context-root and registration
 * values, and a blank node naming a compatible license behavior. It also holds a SPARQL service
 * node with sparql and fts endpoints, and a blank license-key-provider node. Every URL comes from
 * the request's application root, and nothing is kept between requests.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.espresso.common.IFTSVocabulary;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScrServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request,
					  HttpServletResponse response) throws ServletException, IOException {
		String appRootUrl = HttpRequestUtil.getAppRootUrl(request);
		URI baseUri = URI.create(appRootUrl.endsWith("/") ? appRootUrl : appRootUrl.concat("/"));
		Model model = ModelUtil.createDefaultModel();
		// These prefixes only shorten names in the serialized output and add no triples.
		model.setNsPrefix("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
		model.setNsPrefix("jd", "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/");
		model.setNsPrefix("oslc", "http://open-services.net/ns/core#");
		model.setNsPrefix("sd", "http://www.w3.org/ns/sparql-service-description#");
		model.setNsPrefix("jfs", "http://galbenia.net/xmlns/foundation/1.0/");
		model.setNsPrefix("fts", "http://galbenia.net/ns/fts#");
		model.setNsPrefix("jfs3", "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/");

		// createResource with a type resource creates a blank node carrying an rdf:type of that
		// class, so the application has no URI of its own.
		Resource app = model.createResource(model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "Application"));
		model.add(app, model.createProperty("http://open-services.net/ns/core#", "publisher"), model.createResource(baseUri.resolve("application-about").toString()));
		// The context root is stored as a plain string literal, not as a resource link.
		model.add(app, model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "contextRoot"), appRootUrl);
		model.add(app, model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "registration"), model.createResource(baseUri.resolve("jts-registration").toString()));

		// This node and the license-key provider below are not linked to the application node, so
		// the model holds several separate subjects.
		Resource compatibleLicenseBehavior = model.createResource();
		model.add(compatibleLicenseBehavior, model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), model.createResource("http://galbenia.net/xmlns/foundation/1.0/compatibleLicenseBehavior"));
		model.add(compatibleLicenseBehavior, model.createProperty("http://galbenia.net/xmlns/foundation/1.0/", "id"), model.createLiteral("TRS Consumer-Internal-4.0"));
						
		Resource sdService = model.createResource(model.createResource("http://www.w3.org/ns/sparql-service-description#Service"));
		// Unlike the links above, these endpoints are appended to appRootUrl as strings rather
		// than resolved against baseUri.
		model.add(sdService, model.createProperty("http://www.w3.org/ns/sparql-service-description#endpoint"), model.createResource(appRootUrl + "/sparql"));
		model.add(sdService, IFTSVocabulary.ENDPOINT_PROPERTY, model.createResource(appRootUrl + "/fts"));

		Resource licenseKeyProviderNode = model.createResource();
		model.add(licenseKeyProviderNode, model.createProperty("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "type"), model.createResource("http://galbenia.net/xmlns/prod/jazz/jfs/3.0/licenseKeyProvider"));
		// Visibility is stored as a literal string, even though its value has the form of a URI.
		model.add(licenseKeyProviderNode, model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "visibility"), model.createLiteral("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/public"));
		model.add(licenseKeyProviderNode, model.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/", "service"), model.createResource(baseUri.resolve("licenses/TRS_Consumer_Internal.jar").toString()));

		response.setStatus(HttpServletResponse.SC_OK);
		response.setHeader("Content-Type", "application/rdf+xml");
		// RDF/XML-ABBREV writes typed nodes as element names and uses the prefixes registered
		// above. The header is set before the stream is written.
		model.write(response.getOutputStream(), "RDF/XML-ABBREV");		
	}
	
	/**
	 * GET is the only method declared as allowed, matching the single handler overridden here.
	 */
	@Override
	protected String[] getAllowedMethods() {
		return new String[] { "GET" };
	}
}
