/*
 * Turns an HTTP response carrying RDF into a Jena Model. handleResponse first records the status
 * code and reason phrase, which getStatusCode and getReasonPhrase return afterwards. It then picks
 * a RIOT language from the Content-Type, reads the body into a fresh model against the base URI,
 * and hands the model to the optional callback. The entity is consumed in every case. The two
 * getters show only the latest response this instance handled: 0 and null before the first one.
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

/**
 * A ResponseHandler that pulls the response and creates a Model.
 *
 */
public class RDFModelResponseHandler implements ResponseHandler<Model> {

    private static Log _log = LogFactory.getLog(RDFModelResponseHandler.class);
    private static final String LF = System.getProperty("line.separator");
    /**
     * Its URI is the base used to resolve relative URIs while parsing, and it names the resource
     * in every error and log message.
     */
    private final Node base;
    private final IModelResponseCallback modelCallback;

    /**
     * Construct the handler
     *
     * @param base The base URI. Will set "xml:base" to this value
     */
    public RDFModelResponseHandler(String base) {
        // With a null callback, a parsed model is returned without any callback being invoked.
        this(base, null);
    }
    
    /**
     * Construct the handler
     *
     * @param base The base URI. Will set "xml:base" to this value
     * @param modelCallback The model callback
     */
    public RDFModelResponseHandler(String base, IModelResponseCallback modelCallback) {
        this.base = ResourceFactory.createResource(base).asNode();
        this.modelCallback = modelCallback;
    }
    
    private int _sc = 0;    
    private String _reason = null;

    @Override
    public Model handleResponse(HttpResponse response)
            throws ClientProtocolException, IOException {
    	// Status and reason are stored before any check, so callers can read them even when the
    	// method later throws.
    	_sc = response.getStatusLine().getStatusCode();
    	_reason = response.getStatusLine().getReasonPhrase();
        Model model = createDefaultModel();

        HttpEntity entity = response.getEntity();
        try {
            // Any status other than 200, including other 2xx codes such as 201 or 204, goes to
            // HttpErrorHandler.responseToException before the entity is looked at.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                HttpErrorHandler.responseToException(response, null);
            }
            
            if (entity == null) {
                throw new InvalidRDFResourceException(MessageFormat.format("Missing RDF content for {0}", base.getURI()));
            }

            String rdfFormat = null;
            // HttpClient returns null here when the entity has no Content-Type header, which leads
            // to the "unknown" branch below.
            ContentType contentType = ContentType.get(response.getEntity());
            if (contentType != null) {
                // Only the MIME type is matched, without parameters. For example,
                // "application/rdf+xml; charset=UTF-8" gives "application/rdf+xml", which maps to
                // RDF/XML. An unrecognised type yields null.
                Lang lang = RDFLanguages.contentTypeToLang(contentType.getMimeType());
                if (lang != null) {
                    rdfFormat = lang.getName();
                }
                else if (ContentType.TEXT_XML.getMimeType().equals(contentType.getMimeType())) {
                    // RIOT doesn't recognize text/xml as RDFXML
                    rdfFormat = Lang.RDFXML.getName();
                }
            }

            // A response with no Content-Type, or a type that maps to no RDF language, fails here
            // before the body is read.
            if (rdfFormat == null) {
                throw new ClientProtocolException(MessageFormat
                        .format(Messages.getServerString("RDFModelResponseHandler.contentTypeMismatch"),//$NON-NLS-1$ 
                                (contentType != null) ? contentType : "unknown", base.getURI())); //$NON-NLS-1$ 
            }

            // The body is decoded with the charset declared by the entity, falling back to UTF-8
            // when none is given.
            String content = EntityUtils.toString(entity, Consts.UTF_8);
            try {
                // The catch below covers both a parse failure and a failure thrown by the
                // callback.
                model.read(new StringReader(content), base.getURI(), rdfFormat);
                if (this.modelCallback != null) {
                	this.modelCallback.invoke(response, model);
                }
            } catch (Exception e) {
                // This reads as (message contains "Interrupt") or (thread already interrupted). In
                // either case the interrupt flag is set again, so callers up the stack still see
                // it, and the cause is wrapped in a plain IOException.
                if (e.getMessage() != null && e.getMessage().contains("Interrupt") || Thread.currentThread().isInterrupted()) {
                    //Re-interrupt the thread and throw an IOException 
                    Thread.currentThread().interrupt();
                    throw (IOException) new java.io.IOException().initCause(e);
                }
                
                // The whole response body goes into the debug log.
                _log.debug(MessageFormat.format("Unable to parse RDF for {0}: {1}", base.getURI(), content), e);
                String message = e.getMessage();
                // Without an exception message, the error text carries the raw content instead.
                if (message == null) {
                    throw new InvalidRDFResourceException(MessageFormat.format(Messages.getServerString("RDFModelResponseHandler.unknown"), base.getURI(), content), e); //$NON-NLS-1$
                } else {
                    throw new InvalidRDFResourceException(MessageFormat.format(Messages.getServerString("RDFModelResponseHandler.error"), base.getURI(), message), e); //$NON-NLS-1$
                }
            }

            // Serialising the model as Turtle is only done when trace logging is on.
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
            // Consuming the entity releases its stream even when an exception is propagating. A
            // failure to consume is swallowed so it cannot replace that exception.
            try {
                if (entity != null) {
                    EntityUtils.consume(entity);
                }
            } catch (IOException x) {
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
    
    /**
     * Creates a default model with the system class loader set as the
     * context class loader, restoring the previous one afterwards.
     */
    private static Model createDefaultModel() {
    	Model model = null;
    	ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
    	try {
    		// The previous loader is restored in the finally block even if model creation throws,
    		// so the calling thread keeps its own context loader.
    		Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
    		model = ModelFactory.createDefaultModel();
    	} finally {
    		Thread.currentThread().setContextClassLoader(ctxClassloader);
    	}
    	return model;
    }
    
}
