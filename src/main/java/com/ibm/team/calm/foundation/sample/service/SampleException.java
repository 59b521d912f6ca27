package com.ibm.team.calm.foundation.sample.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * 
 * Sample exceptions will be displayed to the user as information messages.
 * 
 */
public class SampleException extends TeamRepositoryException {
    private static final long serialVersionUID = 8259823840768470245L;

    /**
     * @see TeamRepositoryException#TeamRepositoryException(String)
     */
    public SampleException(String message) {
        // Only the message is kept, and no cause is chained to this exception.
        super(message);
    }
}
