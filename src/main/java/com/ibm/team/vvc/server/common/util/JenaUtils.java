package com.ibm.team.vvc.server.common.util;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.jfs.app.http.util.DateFormatterUtil;
import com.ibm.team.jfs.app.resource.entity.RdfJsonEntity;
import com.ibm.team.jfs.app.resource.format.JsonRdfParser;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;

/**
 * Utility methods for handling Jena Model input and output.
 */
public final class JenaUtils {
    public static final String JENA_RDFXML_LANGUAGE = "RDF/XML"; //$NON-NLS-1$
    public static final String JENA_RDFXML_ABBREV_LANGUAGE = "RDF/XML-ABBREV"; //$NON-NLS-1$
    public static final String JENA_TURTLE_LANGUAGE = "TURTLE"; //$NON-NLS-1$
    public static final String JENA_N3_LANGUAGE = "N3"; //$NON-NLS-1$
    public static final String JENA_NTRIPLE_LANGUAGE = "N-TRIPLE"; 

    private JenaUtils() {
        
    }
    
    /**
     * Read a Jena model from the passed request using the content type to choose the language
     * @param request must have a Content-Type set for the request
     * @return non-null Model
     */
    public static final Model parseJenaModelRequest(HttpEntityEnclosingRequest request) {
        // This default is used only when the request has no Content-Type header.
        String contentType = "application/rdf+xml"; //$NON-NLS-1$
        
        Header contentTypeHeader = request.getFirstHeader("Content-Type"); //$NON-NLS-1$
        if (contentTypeHeader != null) {
            contentType = contentTypeHeader.getValue();        
            //Remove the charset from the content-type header
            int posSemiColon = contentType.indexOf(';');
            if (posSemiColon >= 0) {
                contentType = contentType.substring(0, posSemiColon);
            }
        } 
        
        try {
            // Only RDF/XML, N-Triples and RDF JSON bodies are parsed. Any other type is rejected
            // with 406.
            if ("application/rdf+xml".equals(contentType)) { //$NON-NLS-1$
                Model xmlRDFModel = ModelFactory.createDefaultModel();
                xmlRDFModel.read(request.getEntity().getContent(), null, JENA_RDFXML_LANGUAGE);
                return xmlRDFModel;
            } else if ("application/ntriples".equals(contentType)) { //$NON-NLS-1$
                Model ntRDFModel = ModelFactory.createDefaultModel();
                ntRDFModel.read(request.getEntity().getContent(), null, JENA_NTRIPLE_LANGUAGE);
                return ntRDFModel;
            } else if ("application/rdf+json".equals(contentType)) { //$NON-NLS-1$
            	JsonRdfParser jsonParser = new JsonRdfParser();
            	// The body is decoded as UTF-8 whatever charset the header declared.
            	Reader r = new InputStreamReader(request.getEntity().getContent(), "UTF-8");
            	return jsonParser.parse(JSONObject.parse(r));
            } else {
                throw new ServerRuntimeException(406, "Unacceptable content-type: " + contentType); //$NON-NLS-1$
            }                
        } catch (IllegalStateException e) {
            throw new ServerRuntimeException(e);
        } catch (IOException e) {
            throw new ServerRuntimeException(e);
        }
    }

    /**
     * Write a Jena model based on the Accept header of the request and return it to a client.
     * @param context
     * @param rdfModel
     */
	 public static final void produceJenaModelResponse(RequestContext context, Model rdfModel) {
        produceJenaModelResponse(context, rdfModel, true);
    }
    
    /**
     * Write a Jena model based on the Accept header of the request and return it to a client.
     * @param context
     * @param rdfModel
     * @param xmlAbbreview currently not used
     */
    public static final void produceJenaModelResponse(RequestContext context, Model rdfModel, boolean xmlAbbreview) {
        String responseType = HttpUtils.checkAcceptHeader(true, context.getRequest(), "application/rdf+xml" //$NON-NLS-1$
            , new String[] { "application/rdf+xml", "application/xml", "*/*"} //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            , new String[] { "application/rdf+json", "application/json", "text/rdf+json", "text/json" } //$NON-NLS-2$ //$NON-NLS-3$
            , new String[] {"application/ntriples"} //$NON-NLS-1$
            , new String[] {"application/x-turtle", "text/turtle"} //$NON-NLS-1$
            );
        
        // A null model is written as an empty document rather than rejected.
        if (rdfModel == null) {
            rdfModel = ModelFactory.createDefaultModel();
        }
                
        RdfJsonEntity entity;
		try {
			// These writer properties are passed as strings and are the same for every response
			// type.
			Map<String, Object> properties = new HashMap<String, Object>();
			properties.put("showXMLDeclaration", "true");
			properties.put("allowBadURIs", "true");
			properties.put("relativeURIs", "");
			properties.put("tab", "0");
			entity = new RdfJsonEntity(rdfModel, null, responseType, properties);
		} catch (IOException e) {
			throw new ServerRuntimeException(e);
		} 
        
        entity.setContentType(responseType);
        
        HttpResponse response = context.getResponse();
        response.setHeader("Content-Type", responseType); //$NON-NLS-1$
        response.setEntity(entity);        
        // Content-Length is taken from the built entity, so the whole model has already been
        // serialised at this point.
        response.setHeader("Content-Length", String.valueOf(entity.getContentLength()));  //$NON-NLS-1$
        // A Last-Modified value set earlier by the handler is kept; otherwise the current time is
        // used.
        if (!response.containsHeader("Last-Modified")) //$NON-NLS-1$
            response.setHeader("Last-Modified", DateFormatterUtil.formatTimeRFC822(new Date())); //$NON-NLS-1$
    }
}
