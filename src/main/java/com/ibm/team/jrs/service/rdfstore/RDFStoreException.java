package com.ibm.team.jrs.service.rdfstore;

/**
 * Exception class used by implementations of {@link IRDFStore}.
 *
 */
public class RDFStoreException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to catch it even where it is declared in throws
     * clauses.
     */
    private static final long serialVersionUID = 1;
    
    /**
     * Constructor
     * @param s Message associated with exception
     */
    public RDFStoreException(String s) {
        super(s);
    }
    /**
     * Constructor
     * @param s Message associated with exception
     * @param e Cause of exception.
     */
    public RDFStoreException(String s, Throwable e) {
        super(s, e);
    }

}
