/*
 * Repository exception carrying only a message, which SampleSetupService turns into an HTTP 400
 * reply.
 */
package com.ibm.team.lpa.sample.sdk.service;

import com.ibm.team.repository.common.TeamRepositoryException;

public class SampleException extends TeamRepositoryException {

    private static final long serialVersionUID = 8259823840768470245L;

    public SampleException(String message) {
        super(message);
    }
}
