/*
 * A checked exception with the four standard constructors, so callers must catch or declare it;
 * the fixed serialVersionUID keeps its serialized form stable.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

public class TripleStoreQueryException extends Exception {

	private static final long serialVersionUID = -5204634935438430464L;

	public TripleStoreQueryException() {
		super();
	}

	public TripleStoreQueryException(String message) {
		super(message);
	}
	
	public TripleStoreQueryException(String message, Throwable cause) {
        super(message, cause);
    }
	
	public TripleStoreQueryException(Throwable cause) {
        super(cause);
    }
}
