package com.ibm.team.rmm.client.common;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public final class RdfUtil {

	/**
	 * Utility method for extracting a list of values
	 * 
	 * @param resource 
	 * @param methodType
	 * @return list of values
	 */
	public static List<String> getAllReferences(Resource resource,
			Property methodType) {
		// Only URI objects are collected; literals and blank nodes are skipped. An absent property
		// gives an empty list.
		List<String> refs = new ArrayList<String>();

		StmtIterator iter = resource.listProperties(methodType);

		while (iter.hasNext()) {
			Statement next = iter.next();
			RDFNode object = next.getObject();

			if (object.isURIResource()) {
				refs.add(object.asResource().getURI());
			}
		}

		return refs;
	}
	
    /**
     * Maps a response media type to a Jena parser name; both Turtle media types map to the same
     * parser.
     */
    private static Map<String,String> languages = new HashMap<String,String>();
    static {
    	languages.put("application/rdf+xml", //$NON-NLS-1$
                "RDF/XML"); //$NON-NLS-1$
    	languages.put("application/ntriples", //$NON-NLS-1$
    			"N-TRIPLE"); //$NON-NLS-1$
    	languages.put("application/x-turtle", //$NON-NLS-1$
				"TURTLE"); //$NON-NLS-1$
    	languages.put("text/turtle", //$NON-NLS-1$
    			"TURTLE"); //$NON-NLS-1$
    }
    
	/**
	 * Utility method for creating a Model from an {@link HttpResponse}
	 * 
	 * @param response
	 * @param entityUriSent base URI for the parsed model
	 * @return
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public static Model createModelFromResponse(HttpResponse response, String entityUriSent)
			throws IllegalStateException, IOException {
		Model model = ModelFactory.createDefaultModel();

		// A response without an entity gives an empty model, never null.
		if (response.getEntity() != null) {
			InputStream content = response.getEntity().getContent();
			String contentType = response.getEntity().getContentType().getValue();
			// The lookup uses the whole header value, so a type with parameters such as ";
			// charset=UTF-8" misses and falls back to Jena's default RDF/XML parser.
			String language = languages.get(contentType);
			if(language != null) {
				model.read(content, entityUriSent, language);
			} else {
				model.read(content, entityUriSent);
			}
		}

		return model;
	}

	/**
	 * Utility method for extracting the first literal from a given resource
	 * 
	 * @param resource
	 * @param methodType
	 * @return literal value as a string
	 */
	public static String getFirstLiteral(Resource resource,
			Property methodType) {

		StmtIterator iter = resource.listProperties(methodType);

		while (iter.hasNext()) {
			Statement next = iter.next();
			RDFNode object = next.getObject();

			// Only the lexical form is returned, so any language tag or datatype is dropped.
			// "First" follows the iteration order of listProperties, and null means no literal
			// exists.
			if (object.isLiteral()) {
				String lexicalForm = object.asLiteral().getLexicalForm();
				return lexicalForm;
			}
		}

		return null;
	}

	/**
	 * Utility method for extracting the first reference from a given resource
	 * 
	 * @param resource
	 * @param methodType
	 * @return reference value as a string
	 */
	public static String getFirstReference(Resource resource,
			Property methodType) {

		StmtIterator iter = resource.listProperties(methodType);

		while (iter.hasNext()) {
			Statement next = iter.next();
			RDFNode object = next.getObject();

			// Literals and blank nodes are passed over; null means no URI object exists.
			if (object.isURIResource()) {
				return object.asResource().getURI();
			}
		}

		return null;
	}

	// forbid constructor
	private RdfUtil() {
	};

}
