/*
 * Keeps trial license state in a Properties object, where trial licenses can be installed or
 * checked. installLicense and requestLicense both get the properties through loadProperties.
 * installLicense writes them back through storeProperties only when the license reports a change.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Properties;

public class TrialLicenseManager {

    private Properties properties;

    public TrialLicenseManager() {
        this(new Properties());
    }

    public TrialLicenseManager(Properties properties)
    {
        this.properties=properties;
    }

    protected Properties loadProperties() throws IOException, TeamRepositoryException
    {
        return properties;
    }

    /**
     * Does nothing here, so the state lives only in this object's Properties.
     */
    protected void storeProperties(Properties properties) throws IOException, TeamRepositoryException
    {
        //Properties are only kept in memory
    }


    /**
     * The copy gets its own Properties with the same entries, so installing into the copy leaves
     * this manager unchanged.
     */
    public TrialLicenseManager createCopy() throws IOException, TeamRepositoryException {
       Properties properties = new Properties();
       properties.putAll(this.properties);
       TrialLicenseManager newManager = new TrialLicenseManager(properties);
       return newManager;
    }


    public void installLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties properties = loadProperties();
        
        boolean modifiedProperties = license.install(properties);
        if (modifiedProperties) {
            storeProperties(properties);
        }
    }

    public License requestLicense(AbstractTrialLicense license) throws IOException, TeamRepositoryException {
        Properties properties = loadProperties();
        try {
            return new License(license.aquire(properties));
        } catch (TeamRepositoryException e) {
            // A TeamRepositoryException, such as a stored date too far in the future, becomes a
            // License that carries the message instead of being thrown to the caller.
            return new License(e.getMessage());
        }
    }

}
