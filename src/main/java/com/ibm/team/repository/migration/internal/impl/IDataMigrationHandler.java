package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 *  Interface for individual migration Handlers
 *  They can export, and import blackboard items.
 */
public interface IDataMigrationHandler {

    /**
     * Writes data to output stream; this data can be subsequently read back by {@link #importData(InputStream)}.
     * 
     * @param outputStream
     *            the stream the exported data is written to
     */
    void exportData(OutputStream outputStream) throws TeamRepositoryException;

    /**
     * Reads data from input stream. This data is assumed to have been written by {@link #exportData(OutputStream)}.
     * 
     * @param inputStream
     *            the stream from which the data is read
     * 
     */
    void importData(InputStream inputStream) throws TeamRepositoryException;
    
    /**
     * Returns the id of the component this handler is registered for.
     */
    String getComponentId();

    void start();

    /**
     * @return component name
     */
    String getName();

    /**
     * @param name
     *            the name; e.g. "rtc"
     */
    void setName(String name);

    /**
     * @return the migration parameters, or null
     */
    public Map<String, String> getMigrationParameters();

    /**
     * @param migrationParameters
     *            the migration parameters
     */
    public void setMigrationParameters(Map<String, String> migrationParameters);

}
