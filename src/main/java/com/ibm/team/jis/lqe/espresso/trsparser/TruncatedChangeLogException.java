package com.ibm.team.jis.lqe.espresso.trsparser;

/**
 * Exception that's thrown when the changelog is truncated.
 *
 */
public class TruncatedChangeLogException extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as it is unchanged.
     */
    private static final long serialVersionUID = -2940013907809278050L;

    public TruncatedChangeLogException(String string) {
        super(string);
    }

}
