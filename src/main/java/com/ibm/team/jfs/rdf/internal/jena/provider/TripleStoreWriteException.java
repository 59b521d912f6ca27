/*
 * A checked exception with the four standard constructors, so callers must catch or declare it;
 * the fixed serialVersionUID keeps its serialized form stable.
 */
package com.ibm.team.jfs.rdf.internal.jena.provider;

public class TripleStoreWriteException extends Exception {

	private static final long serialVersionUID = 8481315212214095817L;

	public TripleStoreWriteException() {
		super();
	}

	public TripleStoreWriteException(String message) {
		super(message);
	}
	
	public TripleStoreWriteException(String message, Throwable cause) {
        super(message, cause);
    }
	
	public TripleStoreWriteException(Throwable cause) {
        super(cause);
    }
}
