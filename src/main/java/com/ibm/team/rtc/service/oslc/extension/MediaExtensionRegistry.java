package com.ibm.team.rtc.service.oslc.extension;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.rtc.service.internal.oslc.representations.JenaRepresentation;
import com.ibm.team.rtc.service.internal.oslc.representations.TurtleRepresentationJena;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.OslcBadRequestException;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.OslcNotAcceptableException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.resources.ResourceTypes;
import com.ibm.team.rtc.service.oslc.util.JenaUtils;
import com.ibm.team.rtc.service.oslc.util.MediaUtils;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class can be modified in order to implement different media (mime-type) implementations
 * for displaying responses.
 * <p>To change the list of supported IOslcRepresentation for a specific accept type, modify the
 * getRepresentation method.
 *
 */
public final class MediaExtensionRegistry {
	
	private MediaExtensionRegistry(){
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString());
	}
	
	
	/**
	 * Get the appropriate IOslcRepresentation based on the Http request and a combination of
	 * the supported media/content types for this service and the acceptable media/content types
	 * of the client.
	 * 
	 * @param model Model to encode into a media type
	 * @param request HttpServletRequest whose Accept header selects the media type
	 * @param statusCode The status code that is associated with this result
	 * @param resultHeaders The additional result headers that should appear.
	 */
	public static IOslcRepresentation getRepresentation(Model model, HttpServletRequest request, int statusCode, Iterable<Pair<String,String>> resultHeaders) throws OslcException{
		// The order of these checks sets precedence. When Accept lists several supported types,
		// the earliest branch here wins, whatever order the client gave. A missing Accept header
		// yields RDF/XML.
		String accepts = request.getHeader("Accept");
		if(accepts == null) {
			return new JenaRepresentation(model, makeContentTypeValue(ContentType.RDF), "RDF/XML",statusCode,resultHeaders);
		} else if (MediaUtils.mediaAccepted(ContentType.RDF.getMimeType(), accepts)) {
			return new JenaRepresentation(model, makeContentTypeValue(ContentType.RDF), "RDF/XML",statusCode,resultHeaders);
		} else if(MediaUtils.mediaAccepted(ContentType.XML_APP.getMimeType(), accepts)) {
            return new JenaRepresentation(model, makeContentTypeValue(ContentType.XML_APP), "OSLC/XML",statusCode,resultHeaders);
		} else if(MediaUtils.mediaAccepted(ContentType.TURTLE.getMimeType(), accepts)) {
		    return new TurtleRepresentationJena(model,statusCode,resultHeaders);
		} else if(MediaUtils.mediaAccepted(ContentType.UI_PREVIEW.getMimeType(), accepts) && isOslcCompactType(model)){
		    return new JenaRepresentation(model, makeContentTypeValue(ContentType.UI_PREVIEW), "RDF/XML",statusCode,resultHeaders);
		} else if(MediaUtils.mediaAccepted(ContentType.COMPACT_RENDERING.getMimeType(), accepts) && isJazzCompactRendering(model)) {
		    return new JenaRepresentation(model, makeContentTypeValue(ContentType.COMPACT_RENDERING), "RDF/XML",statusCode,resultHeaders);
		} else {
			throw new OslcNotAcceptableException();
		}
	}
	
	
	private static String makeContentTypeValue(ContentType contentType) {
	    // A mime type "X" becomes "X; charset=utf-8".
	    return new StringBuilder(String.valueOf(contentType.getMimeType())).append("; charset=utf-8").toString();
    }


    /**
     * Test to see if the model has an rdf:type equal to the compact resource type
     * @param model
     * @return true if the compact type is present, false otherwise
     */
	private static boolean isOslcCompactType(Model model) {
	    Property type = JenaUtils.toJena(model, Properties.TYPE);
	    // Creating a resource by URI adds no statements, so this lookup does not change what the
	    // model contains.
	    Resource typeResource = model.createResource(ResourceTypes.COMPACT_TYPE.getTypeURI().toString());
	    // A null subject matches any subject. Only whether at least one statement exists matters.
	    StmtIterator si = model.listStatements((Resource) null, type, typeResource);
        return si.hasNext();
	}
	
	/**
	 * Test the model to see if a "compact rendering is requested"
	 * @param model
	 * @return always false; compact rendering is not detected
	 */
	private static boolean isJazzCompactRendering(Model model) {
	    return false;
	}
	
	
	public static Model buildModel(HttpServletRequest request) throws OslcException {
		String contentTypeStr = request.getContentType();
		// A request without a Content-Type is rejected with 415 before its body is read.
		if(contentTypeStr == null) {
			throw new OslcException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
		}
		ContentType contentType = new ContentType(contentTypeStr);
		String jenaLang = null;
		if(ContentType.TURTLE.sameMimeType(contentType)) {
			jenaLang = "TTL";
		}else if(ContentType.RDF.sameMimeType(contentType)) {
			jenaLang = "RDF/XML";
		} else if(ContentType.XML_APP.sameMimeType(contentType)) {
			jenaLang = "RDF/XML";
		} else if (ContentType.XML.sameMimeType(contentType)) {
			jenaLang = "RDF/XML";
		} else {
			throw new OslcException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
		}
		try {
			Model m = ModelFactory.createDefaultModel();			
			m.read(request.getInputStream(), /*baseURI*/null, jenaLang);
			return m;
		} catch(JenaException e) {
			// Jena parse failures become 400. When Jena wraps an underlying error, that cause is
			// passed on, so the parser's own error is reported.
			if(e.getCause() == null) {
				throw new OslcBadRequestException(e.getMessage(), e);
			} else {
				throw new OslcBadRequestException(e.getMessage(), e.getCause());
			}
		} catch (IOException e) {
			// A failure reading the request body is also reported as 400.
			throw new OslcBadRequestException(e);
		}
	}

}
