package com.ibm.team.build.internal.engine;

import com.ibm.team.build.common.TeamBuildException;

/**
 * An exception to indicate that while processing the command line arguments
 * that an illegal/invalid command line argument was encountered.
 * 
 */
public class IllegalCommandLineException extends TeamBuildException {
    /**
     * Fixed so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = 1L;

    public IllegalCommandLineException(String message) {
        super(message);
    }
}
