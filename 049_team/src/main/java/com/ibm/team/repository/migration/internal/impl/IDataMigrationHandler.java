package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contract for a handler that exports a component's migration data to a stream and imports it
 * back. getName and setName mirror those in IMigrationHandler.
 */
public interface IDataMigrationHandler {

    /**
     * Exports data to an {@link OutputStream}.
     * @param data the OutputStream where to write migration data
     * @throws TeamRepositoryException
     */
    void exportData(OutputStream data) throws TeamRepositoryException;

    /**
     * Imports data from an {@link InputStream}.
     * @param data the InputStream to read migration data from
     * @throws TeamRepositoryException
     */
    void importData(InputStream data) throws TeamRepositoryException;

    /**
     * Returns the component id.
     */
    String getComponentId();

    /**
     * Method to invoke when the migration starts
     */
    void start();

    String getName();

    void setName(String name);

}
