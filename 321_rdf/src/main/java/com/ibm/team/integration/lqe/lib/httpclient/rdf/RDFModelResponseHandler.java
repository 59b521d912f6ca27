/*
 * Parses an HTTP response body into a Jena RDF model for one resource URI, serving as an
 * HttpClient ResponseHandler. handleResponse records the status, sends non-200 responses to the
 * error handler, picks the RDF syntax from the Content-Type header, parses the UTF-8 body with the
 * URI as base, and passes the response and model to the optional callback. The status getters read
 * fields written by the latest handleResponse call, so a shared instance reports only the last
 * response. The entity is consumed on every path.
 */
package com.ibm.team.integration.lqe.lib.httpclient.rdf;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFLanguages;

public class RDFModelResponseHandler implements ResponseHandler<Model> {
  private static Log _log = LogFactory.getLog(RDFModelResponseHandler.class);
  private static final String LF = System.getProperty("line.separator");

  private final Node base;
  private final IModelResponseCallback modelCallback;
  /**
   * Zero until handleResponse runs, then overwritten by each call.
   */
  private int _sc = 0;
  private String _reason = null;

  public RDFModelResponseHandler(String uri) {
    this(uri, null);
  }

  public RDFModelResponseHandler(String uri, IModelResponseCallback modelCallback) {
    // Kept as a Jena node; its URI is the parse base for relative IRIs and appears in every error
    // message.
    this.base = ResourceFactory.createResource(uri).asNode();
    this.modelCallback = modelCallback;
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
   */
  @Override
  public Model handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
    _sc = response.getStatusLine().getStatusCode();
    _reason = response.getStatusLine().getReasonPhrase();

    Model model = createDefaultModel();
    HttpEntity entity = response.getEntity();
    try {
      // Any status other than 200, such as 201 or 204, goes to the error handler before the entity
      // is checked.
      if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        HttpErrorHandler.responseToException(response, null);
      }

      if (entity == null) {
        throw new InvalidRDFResourceException(MessageFormat.format("Missing RDF content for {0}", this.base.getURI()));
      }

      String rdfFormat = null;
      // A missing or unmapped Content-Type leaves rdfFormat null and ends in the exception below.
      ContentType contentType = ContentType.get(response.getEntity());

      if (contentType != null) {
        Lang lang = RDFLanguages.contentTypeToLang(contentType.getMimeType());

        if (lang != null) {
          rdfFormat = lang.getName();
        }
        else if (ContentType.TEXT_XML.getMimeType().equals(contentType.getMimeType())) {
          rdfFormat = Lang.RDFXML.getName();
        }
      }

      if (rdfFormat == null) {
        throw new ClientProtocolException("Bad Content-Type header for URL: " + base.getURI());
      }

      // Decoded once into a string so the same text can be parsed and also quoted in the error log
      // and exception.
      String content = EntityUtils.toString(entity, Consts.UTF_8);

      try {
        model.read(new StringReader(content), this.base.getURI(), rdfFormat);
        
        if (this.modelCallback != null) {
          // Runs only after a successful parse; an exception thrown by the callback is handled
          // like a parse failure below.
          this.modelCallback.invoke(response, model);
        }
      }
      catch (Exception e) {
        // An interrupt during parsing is reported as an IOException and the interrupt flag is restored

        if ((e.getMessage() != null && e.getMessage().contains("Interrupt") ) || Thread.currentThread().isInterrupted()) {
          Thread.currentThread().interrupt();
          throw (IOException) new IOException().initCause(e);
        }

        // all other failures are reported as invalid RDF
        _log.error(MessageFormat.format("Unable to parse RDF for {0}: {1}", base.getURI(), content), e);
        throw new InvalidRDFResourceException(MessageFormat.format("Unable to parse RDF for {0}: {1}", base.getURI(),
            content), e);
      }

      // Writing the whole model as Turtle is costly, so it happens only when trace logging is on.
      if (_log.isTraceEnabled()) {
        StringWriter sw = new StringWriter();

        sw.write("Received graph <");
        sw.write(this.base.getURI());
        sw.write(">");
        sw.write(LF);
        model.write(sw, "TTL");

        _log.trace(sw.toString());
      }
    }
    finally {
      // Consuming in finally releases the entity even when parsing throws; an IOException here is
      // swallowed so it cannot replace the original exception.
      try {
        if (entity != null) {
          EntityUtils.consume(entity);
        }
      }
      catch (IOException ioe) {
        // ignore
      }
    }

    return model;
  }

  public int getStatusCode() {
    return _sc;
  }

  public String getReasonPhrase() {
    return _reason;
  }

  // creates the model with the system class loader as context class loader
  private static Model createDefaultModel() {
    Model model = null;
    ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();

    try {
      Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
      model = ModelFactory.createDefaultModel();
    }
    finally {
      // Restored in finally, so the calling thread gets its own loader back even if model creation
      // throws.
      Thread.currentThread().setContextClassLoader(ctxClassloader);
    }

    return model;
  }
}
