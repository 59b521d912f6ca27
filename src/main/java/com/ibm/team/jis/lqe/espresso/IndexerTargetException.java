/*
 * Checked exception for failures while updating or reopening an indexer target. Its four
 * constructors pass their message and cause straight to Exception.
 */
package com.ibm.team.jis.lqe.espresso;

/**
 * Thrown when an error occurs updating an indexer target
 *
 */
public class IndexerTargetException extends Exception {
    private static final long serialVersionUID = 1L;

    public IndexerTargetException() {
    }

    public IndexerTargetException(String message, Throwable cause) {
        super(message, cause);
    }

    public IndexerTargetException(String message) {
        super(message);
    }

    public IndexerTargetException(Throwable cause) {
        super(cause);
    }

}
