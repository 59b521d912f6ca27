package com.ibm.team.jfs.app.resource.format;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.jfs.app.util.jpimapping.JPIMappingException;

/**
 * Converts the URIs of an RDF model between the public URLs of a server and their JPIs (the
 * server-independent identifiers that stored data holds).
 */
public interface IRdfJPIMappingService {

	/** The way a model is converted. */
	public enum MappingDirection {
		/** Public URLs become JPIs (before data is stored). */
		TO_JPI,
		/** JPIs become public URLs (before data is served). */
		TO_URL
	}

	/**
	 * Converts the URIs of the model in place.
	 *
	 * @param model the model
	 * @param direction which way to convert
	 * @param literalJPIConverter converts the literals that hold URIs; null converts none
	 * @param convertPredicates whether the predicates' URIs are converted too
	 */
	void convertRdfModel(Model model, MappingDirection direction, ILiteralJPIConverter literalJPIConverter, boolean convertPredicates) throws JPIMappingException;
}
