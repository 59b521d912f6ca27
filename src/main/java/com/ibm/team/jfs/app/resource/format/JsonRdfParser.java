package com.ibm.team.jfs.app.resource.format;

import java.io.IOException;
import java.io.StringReader;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.JSONObject;

/**
 * Reads RDF/JSON ({ subject : { predicate : [ { type, value, ... } ] } }) into a Jena model, as
 * {@link com.ibm.team.jis.lqe.resource.JsonRdfParser} does, for JSON objects of the
 * com.ibm.team.json package.
 */
public class JsonRdfParser {

	/**
	 * @param json the RDF/JSON object, not null
	 * @return a new model holding its statements
	 */
	public Model parse(JSONObject json) {
		if (json == null) {
			throw new IllegalArgumentException("The json argument must not be null"); //$NON-NLS-1$
		}
		com.ibm.team.jis.lqe.resource.json.JSONObject rdfJson;
		try {
			rdfJson = com.ibm.team.jis.lqe.resource.json.JSONObject.parse(new StringReader(json.toString()));
		} catch (IOException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return new com.ibm.team.jis.lqe.resource.JsonRdfParser().parse(rdfJson);
	}
}
