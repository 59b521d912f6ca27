/*
 * Serves a single association over HTTP by relaying each servlet request to an association storage
 * area through a JFS client built for that request. GET reads the stored document and writes it
 * back as an Association's XML. HEAD relays the stored Last-Modified and ETag values. PUT and POST
 * parse the request body into an Association and write its first RDF/XML resource, by update or by
 * create. DELETE hands the storage URL to the inherited deleteResources. Storage URLs are the
 * client's association storage URL, a slash, and the resource id.
 */
package com.ibm.team.process.internal.authoring.jfs.resources;

import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.XMLHelper;
import com.ibm.team.process.internal.authoring.app.util.XmlUtil;
import com.ibm.team.process.internal.authoring.jfs.AbstractProcessAuthoringJfsClient;
import com.ibm.team.process.internal.authoring.jfs.IJfsClientFactory;
import com.ibm.team.process.internal.authoring.jfs.util.Association;
import com.ibm.team.process.internal.authoring.jfs.util.RDFXMLResource;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.w3c.dom.Document;

public class AssociationResource extends BaseResource {
  
  public AssociationResource(IJfsClientFactory jfsClientFactory) {
    super(jfsClientFactory);
  }

  public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
      throws ProcessAuthoringException {

    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

    String resourceId = getResourceId(relativeUri, jfsClient);
    // The storage URL is the association storage area plus '/' plus the id taken from the relative
    // URI, the same shape used by delete, head and put.
    String storageURI = jfsClient.getAssociationStorageURL() + '/' + resourceId;

    String xml;
    // Starts as null so the finally block can refer to it even when getResponse throws before
    // assigning it.
    HttpResponse internalResponse = null;
    try {
      internalResponse = jfsClient.getResponse(storageURI);
      // isResponseOK is given the servlet response, so on failure this method returns without
      // writing a body of its own; the finally block still runs on that return.
      if (!isResponseOK(internalResponse, jfsClient, response)) {
        return;
      }
      xml = jfsClient.getResponseString(internalResponse);
    } finally {
      jfsClient.finalizeResponse(internalResponse);
    }

    // The XML is parsed only after the finally block has released the internal response, so the
    // storage connection is not held while the document is built.
    Document doc = XMLHelper.constructDocument(xml);
    try {
      Association association = new Association(resourceId, doc, jfsClient);
      response.setStatus(HttpServletResponse.SC_OK);
      writeXmlResponse(response, association.toXML());
    } catch (HttpResponseException e) {
      throw new ProcessAuthoringException(e);
    }
  }

  public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context)
      throws ProcessAuthoringException {
    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

    String resourceId = getResourceId(relativeUri, jfsClient);
    String storageURI = jfsClient.getAssociationStorageURL() + '/' + resourceId;
    // deleteResources takes a list, so the single storage URL is wrapped in one.
    List<String> storageResourceURLs = new ArrayList<String>();
    storageResourceURLs.add(storageURI);

    deleteResources(resourceId, storageResourceURLs, request, response, context, jfsClient);
  }

  public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    // The id is taken straight from the path here: "associations/abc" splits into two segments and
    // gives id abc. Any other segment count, or a first segment other than associations, gets 405
    // before a client is created.
    String[] segments = relativeUri.split("/");
    if (segments.length != 2 || !segments[0].equals("associations")) {
      response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      return;
    }
    String resourceId = segments[1];

    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

    String url = jfsClient.getAssociationStorageURL() + '/' + resourceId;
    HttpResponse internalResponse = jfsClient.headResponse(url);
    if (!this.isResponseOK(internalResponse, jfsClient, response)) {
      return;
    }
    // The validators of the stored copy are copied unchanged onto the servlet response.
    response.setHeader("Last-Modified", internalResponse.getFirstHeader("Last-Modified").getValue());
    response.setHeader("ETag", internalResponse.getFirstHeader("ETag").getValue());
    response.setStatus(HttpServletResponse.SC_OK);

  }

  public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);

    String resourceId = getResourceId(relativeUri, jfsClient);
    // The caller's ETag header, null when absent, is handed to updateResource along with the new
    // XML.
    String eTag = request.getHeader("ETag");
    String lastModified = null;

    Association association = null;
    Document doc = null;
    try {
      doc = XmlUtil.getXmlDocument(request.getInputStream());
      association = new Association(resourceId, doc, jfsClient);
    } catch (Exception e) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    List<RDFXMLResource> resources = association.toRDFXMLResources();
    // Only the first RDF/XML resource from the association is written back.
    RDFXMLResource resource = resources.get(0);
    HttpResponse resp = jfsClient.updateResource(resource.getURI(), null, resource.getXML(), null, eTag);
    if (!this.isResponseOK(resp, jfsClient, response)) {
      // Replaces whatever status isResponseOK set with 417.
      response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
      return;
    }
    lastModified = resp.getFirstHeader("Last-Modified").getValue();
    eTag = resp.getFirstHeader("ETag").getValue();
    jfsClient.finalizeResponse(resp);
    response.setHeader("ETag", eTag);
    response.setHeader("Last-Modified", lastModified);

    response.setStatus(HttpServletResponse.SC_OK);
  }

  public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
    AbstractProcessAuthoringJfsClient jfsClient = createJfsClient(request, response, context);
    post(relativeUri, request, response, context, jfsClient);
  }

  /**
   * Lets a caller that already holds a client reuse it instead of creating a new one.
   */
  protected void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context, AbstractProcessAuthoringJfsClient jfsClient)
      throws ProcessAuthoringException {

    Document doc = null;
    Association association = null;
    try {
      doc = XmlUtil.getXmlDocument(request.getInputStream());
      // Unlike PUT, the Association is built without a resource id, so the storage URI comes from
      // the association itself.
      association = new Association(doc, jfsClient);
    } catch (Exception e) {
      response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
      return;
    }

    List<RDFXMLResource> resources = association.toRDFXMLResources();

    String lastModified = null;
    String eTag = null;

    RDFXMLResource resource = resources.get(0);
    // The URI is split at its last slash: for a URI ending in /store/abc, the storage area is
    // everything up to /store and the new resource id is abc.
    int index = resource.getURI().lastIndexOf('/');
    String storageAreaURL = resource.getURI().substring(0, index);
    String resourceId = resource.getURI().substring(index + 1);

    HttpResponse createResponse = null;
    try {
      createResponse = jfsClient.createResource(storageAreaURL, resourceId, null, resource.getXML());
      if (!this.isResponseOK(createResponse, jfsClient, response)) {
        response.setStatus(HttpServletResponse.SC_EXPECTATION_FAILED);
        return;
      }
      eTag = createResponse.getFirstHeader("ETag").getValue();
      lastModified = createResponse.getFirstHeader("Last-Modified").getValue();
    } finally {
      jfsClient.finalizeResponse(createResponse);
    }

    // A successful create answers 201 with the new validators and a Location in the front-side
    // form of the storage URI.
    response.setStatus(HttpServletResponse.SC_CREATED);
    response.setHeader("ETag", eTag);
    response.setHeader("Last-Modified", lastModified);

    response.setHeader("Location", jfsClient.getURIConverter().toFrontSideURI(resource.getURI()));
  }
}
