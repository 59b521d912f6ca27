package com.ibm.team.repository.tests.common.service;

/**
 * Remote interface for a service that will result in a NoClassDefFoundError
 */
public interface INoClassDefFoundService {
    /**
     * No throws clause, so a failure can surface only as an unchecked exception or error.
     */
    public String echo(String arg);
}
