/*
 * Turns an Apache HttpClient response into a Jena Model, parsed with the request URI as base. It
 * records the status code and reason phrase first, then hands any status other than 200 to
 * HttpErrorHandler. It rejects a missing body or an unusable Content-Type, parses the body as
 * UTF-8, and runs an optional callback on the model. The entity is consumed in every case. The
 * status fields are overwritten on each call, so the getters report the last response handled.
 */
package com.ibm.team.integration.lqe.lib.httpclient.rdf;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpErrorHandler;
import com.ibm.team.integration.lqe.lib.httpclient.nls.Messages;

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

	/**
	 * Gives the base for relative IRIs while parsing and names the resource in errors and logs.
	 */
	private final Node base;
	/**
	 * Null when the one-argument constructor is used, which skips the post-parse hook.
	 */
	private final IModelResponseCallback modelCallback; 

	private int _sc = 0;
	private String _reason = null;

	public RDFModelResponseHandler(String uri) {
		this(uri, null);
	}

	public RDFModelResponseHandler(String uri, IModelResponseCallback modelCallback) {
		this.base = ResourceFactory.createResource(uri).asNode();
		this.modelCallback = modelCallback;
	}
	
	@Override
	public Model handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		// Stored before anything can throw, so callers can read the status even after a failure.
		this._sc = response.getStatusLine().getStatusCode();
		this._reason = response.getStatusLine().getReasonPhrase();
		
		Model model = createDefaultModel();
		HttpEntity entity = response.getEntity();
		try {
			// Even other 2xx codes such as 201 or 204 go to the error handler.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				HttpErrorHandler.responseToException(response, null);
			}
			if (entity == null) {
				throw new InvalidRDFResourceException(MessageFormat.format("Missing RDF content for {0}", base.getURI()));
			}

			String rdfFormat = null;
			// Only the MIME type is used, so parameters such as charset do not affect the choice.
			// Jena's language table is tried first, and text/xml, when Jena gives no language for
			// it, is read as RDF/XML.
			ContentType contentType = ContentType.get(response.getEntity());
			if (contentType != null) {
				Lang lang = RDFLanguages.contentTypeToLang(contentType.getMimeType());
				if (lang != null) {
					rdfFormat = lang.getName();
				} else if (ContentType.TEXT_XML.getMimeType().equals(contentType.getMimeType())) {
					rdfFormat = Lang.RDFXML.getName();
				}
			}

			if (rdfFormat == null) {
				throw new ClientProtocolException("Bad Content-Type header for URL: " + base.getURI());
			}

			// UTF-8 is used only when the entity declares no charset of its own.
			String content = EntityUtils.toString(entity, Consts.UTF_8);
			try {
				model.read(new StringReader(content), base.getURI(), rdfFormat);
				// callback allowing to modify the model before it is returned
				if (modelCallback != null) {
					modelCallback.invoke(response, model);
				}
			} catch (Exception e) {
				// make sure the thread stays interrupted if it was interrupted
				if ((e.getMessage() != null && e.getMessage().contains("Interrupt")) || Thread.currentThread().isInterrupted()) {
					Thread.currentThread().interrupt();
					throw (IOException) new IOException().initCause(e);
				} else {
					_log.debug(MessageFormat.format("Unable to parse RDF for {0}: {1}", base.getURI(), content), e);
					String message = e.getMessage();
					if (message == null) {
						throw new InvalidRDFResourceException(MessageFormat.format(Messages.getServerString("RDFModelResponseHandler.unknown"), base.getURI(), content), e);
					} else {
						throw new InvalidRDFResourceException(MessageFormat.format(Messages.getServerString("RDFModelResponseHandler.error"), base.getURI(), message), e);
					}
				}
			}

			// Serializing the whole model to Turtle costs time, so it happens only at trace level.
			if (_log.isTraceEnabled()) {
				StringWriter sw = new StringWriter();
				sw.write("Received graph <");
				sw.write(base.getURI());
				sw.write(">");
				sw.write(LF);
				model.write(sw, "TTL");
				_log.trace(sw.toString());
			}
		} finally {
			// makes sure the Apache HTTPClient connection is freed even if we're not reading the whole response
			try {
				// Consumed in finally so the connection is released even when parsing or the
				// status check throws.
				if (entity != null) {
					EntityUtils.consume(entity);
				}
			} catch (IOException e) {
				//NO OP
			}
		}
		return model;
	}

	/**
	 * Stays 0 until handleResponse has run; the reason phrase is null until then.
	 */
	public int getStatusCode() {
		return this._sc;
	}
	
	public String getReasonPhrase() {
		return this._reason;
	}

	/**
	 * Creates a default model while the system class loader is set as the thread's context class loader.
	 * 
	 * @return a new default model instance
	 */
	private static Model createDefaultModel() {
		Model model = null;
		// The caller's context loader is saved and restored in finally, even if model creation
		// throws.
		ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
		try {
		    // During model creation, lookups through the context class loader see the system class
		    // loader.
		    Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
		    model = ModelFactory.createDefaultModel();
		}
		finally {
		    Thread.currentThread().setContextClassLoader(ctxClassloader);
		}
		return model;
	}

}
