/*
 * An unchecked exception with the four standard RuntimeException constructors, so code may throw
 * it without declaring it.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

public class SparqlSyntaxException extends RuntimeException {

	public SparqlSyntaxException() {
		super();
	}

	public SparqlSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

	public SparqlSyntaxException(String message) {
		super(message);
	}

	public SparqlSyntaxException(Throwable cause) {
		super(cause);
	}

	
}
