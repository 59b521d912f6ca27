/*
 * Sets the server's default license ids by sending one configuration update for the
 * default.licenseid.list property of the default license provider service through the base
 * client's updateConfig. URISyntaxException and IOException from that call are rethrown wrapped in
 * TeamRepositoryException. A single id is sent exactly as given. The list and varargs forms first
 * turn the ids into one bracketed, comma-separated string.
 */
package com.ibm.team.repository.client.tests.login;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.BaseRepositoryClient;
import com.ibm.team.repository.common.tests.utils.ConfigUpdate;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

public class DefaultLicenseConfigClient extends BaseRepositoryClient {

    private static final String DEFAULT_LICENSE_PROPERTY_NAME = "default.licenseid.list"; //$NON-NLS-1$
    private static final String DEFAULT_LICENSE_PROPERTY_CLASS = "com.ibm.team.repository.service.internal.license.DefaultLicenseProviderService"; //$NON-NLS-1$
    private static final String DELIMITER = ","; //$NON-NLS-1$

    public DefaultLicenseConfigClient(ITeamRawRestServiceClient client, String serverRootUri) {
        super(client, serverRootUri);
    }

    /**
     * Sets the license associated with for the default data model entity namespace.
     * 
     * @param defaultLicenseId
     * @throws TeamRepositoryException
     */
    public void setDefaultLicenseId(String defaultLicenseId) throws TeamRepositoryException {
        try {
            updateConfig(new ConfigUpdate[] { new ConfigUpdate(DEFAULT_LICENSE_PROPERTY_NAME, defaultLicenseId, DEFAULT_LICENSE_PROPERTY_CLASS) });
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Sets the license associated with for the default data model entity namespace.
     * 
     * @param defaultLicenseIds
     * @throws TeamRepositoryException
     */
    public void setDefaultLicenseIds(String... defaultLicenseIds) throws TeamRepositoryException {

        // Calling with no arguments gives an empty list, which createDefaultLicenseIdsString turns
        // into an empty property value.
        List<String> licenseIds = Arrays.asList(defaultLicenseIds);
        setDefaultLicenseIds(licenseIds);
    }

    /**
     * Sets the license associated with for the default data model entity namespace.
     * 
     * @param defaultLicenseIds
     * @throws TeamRepositoryException
     */
    public void setDefaultLicenseIds(List<String> defaultLicenseIds) throws TeamRepositoryException {
        try {
            updateConfig(new ConfigUpdate[] { new ConfigUpdate(DEFAULT_LICENSE_PROPERTY_NAME, createDefaultLicenseIdsString(defaultLicenseIds),
                    DEFAULT_LICENSE_PROPERTY_CLASS) });
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Returns an empty string for a null or empty list. Otherwise it joins the ids with commas
     * inside square brackets, so ids a and b become "[a,b]" and a single id x becomes "[x]".
     */
    static String createDefaultLicenseIdsString(List<String> licenseIdsArray) {

        if (null == licenseIdsArray || licenseIdsArray.isEmpty())
            return ""; //$NON-NLS-1$

        // A null accumulator means no id has been added yet, so the first id goes in without a
        // leading comma.
        String licenseIdString = null;
        for (String licenseId : licenseIdsArray) {
            if (null == licenseIdString)
                licenseIdString = licenseId;
            else
                licenseIdString = String.format("%s%s%s", licenseIdString, DELIMITER, licenseId); //$NON-NLS-1$
        }

        return String.format("[%s]", licenseIdString); //$NON-NLS-1$
    }

}
