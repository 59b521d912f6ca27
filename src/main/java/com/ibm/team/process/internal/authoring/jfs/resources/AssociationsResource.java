/*
 * Serves association elements over HTTP. GET lists every association the query returns as an XML
 * document of rdf:resource references. HEAD looks up one association by its source and target
 * query parameters and reports its front-side URI in a Location header. POST, PUT and DELETE only
 * answer 405. GET and HEAD each build a JFS client per request and pass the If-Modified-Since
 * header, or null when it is absent, straight through to the query helper.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.QueryHelper;
import com.ibm.team.process.internal.authoring.jfs.views.ElementView;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AssociationsResource extends BaseResource {

  public AssociationsResource(IJfsClientFactory jfsClientFactory) {
    super(jfsClientFactory);
  }

  public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);

  }

  public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
      throws ProcessAuthoringException {
    try {
      AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
      String modifiedSince = request.getHeader("If-Modified-Since");

      List<ElementView> views = QueryHelper.getAssociations(jfsClient, modifiedSince, -1);

      Document doc = XmlUtil.newDocument();
      Element root = doc.createElement("Associations");
      root.setAttribute("xmlns:rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
      root.setAttribute("xmlns:dc", "http://purl.org/dc/terms/");
      root.setAttribute("xmlns", "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/");
      doc.appendChild(root);

      for (ElementView view : views) {
        Element element = doc.createElement("association");
        // Each stored URI goes through the client's URI converter to its front-side form before it
        // is written, so the document never holds a raw stored URI.
        String resourceURI = jfsClient.getURIConverter().toFrontSideURI(view.getUri());
        // The namespaced call uses the same rdf prefix that the root declares, so each entry
        // serialises as an association element carrying one rdf:resource attribute.
        element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", resourceURI);
        root.appendChild(element);
      }

      response.setStatus(HttpServletResponse.SC_OK);
      writeXmlResponse(response, XmlUtil.toXML(doc));
    } catch (Exception e) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
    }
  }

  public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    // Unlike get, this method has no catch block, so failures propagate to the caller.
    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
    String modifiedSince = request.getHeader("If-Modified-Since");
    String target = request.getParameter("target");
    String source = request.getParameter("source");

    List<ElementView> views = QueryHelper.getAssociationBySourceTarget(source, target, jfsClient, modifiedSince, -1);

    if (views.size() == 0) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    } else {
      // When several associations match the source and target pair, only the first one's URI is
      // reported.
      response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(views.get(0).getUri()));
      response.setStatus(HttpServletResponse.SC_OK);
    }
  }

  public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);

  }

}
