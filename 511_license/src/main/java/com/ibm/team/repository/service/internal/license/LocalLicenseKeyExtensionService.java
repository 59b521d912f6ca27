/*
 * Reads the raw bytes of each license key that a fresh LicenseKeyExtensionRegistry lists and
 * returns them as ContributedKey objects, each named by its key URL. A key that cannot be read is
 * logged and skipped, so the other keys are still returned. getContributedKeys and getState each
 * start their own registry and stop it in a finally block, so no registry outlives a call.
 * getState turns the sorted key URLs into one string, and isValidTrialKey rejects only licenses
 * that the manager reports as deleted.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalLicenseKeyExtensionService extends AbstractService implements ILicenseKeyContributor {

    private static Log LOG = LogFactory.getLog(LocalLicenseKeyExtensionService.class);

    public ContributedKey[] getContributedKeys() {
        return processLicenseKeyExtensions();
    }

    private static ContributedKey processLicenseKeyDescriptor(LicenseKeyElementDescriptor descriptor) throws IOException {
        URL keyURL = descriptor.getKeyURL();
        InputStream keyInput = keyURL.openStream();
        byte[] bytes;
        // The stream is closed in finally, so a read that fails part way does not leave the URL
        // connection open.
        try {
            bytes = IOUtils.toByteArray(keyInput);
        } finally {
            keyInput.close();
        }
        // The key is named by the URL's external form, the same string getState uses for that
        // descriptor.
        return new ContributedKey(keyURL.toExternalForm(), bytes);
    }

    private static ContributedKey[] processLicenseKeyExtensions() {
        LicenseKeyExtensionRegistry licenseKeyRegistry = new LicenseKeyExtensionRegistry();
        licenseKeyRegistry.start();
        try {
            return processLicenseKeyExtensions(licenseKeyRegistry);
        } finally {
            // The registry is stopped even when processing throws, so each call leaves no registry
            // running.
            licenseKeyRegistry.stop();
        }
    }

    private static ContributedKey[] processLicenseKeyExtensions(LicenseKeyExtensionRegistry licenseKeyRegistry) {
        List<ContributedKey> licenses = new ArrayList<ContributedKey>();
        List<LicenseKeyElementDescriptor> descriptors = licenseKeyRegistry.getDescriptors();
        for (LicenseKeyElementDescriptor descriptor : descriptors) {
            try {
                ContributedKey license = processLicenseKeyDescriptor(descriptor);
                licenses.add(license);
            } catch (Throwable t) {
                LOG.warn(NLS.bind(Messages.getServerString("LicenseService.ContributedLicenseKeyFailedToBeProcessed"), descriptor.getKeyURL()), t); //$NON-NLS-1$
            }
        }
        // The result is an empty array, not null, when there are no descriptors or every one of
        // them failed.
        return licenses.toArray(new ContributedKey[licenses.size()]);
    }

    public String getState() {
        LicenseKeyExtensionRegistry licenseKeyRegistry = new LicenseKeyExtensionRegistry();
        licenseKeyRegistry.start();
        try {
            return getState(licenseKeyRegistry);
        } finally {
            licenseKeyRegistry.stop();
        }
    }

    private String getState(LicenseKeyExtensionRegistry licenseKeyRegistry) {
    	List<LicenseKeyElementDescriptor> descriptors = licenseKeyRegistry.getDescriptors();
        // A TreeSet sorts the URLs and drops duplicates, so the result does not depend on registry
        // order. For example, URLs "b" and "a" give "ab". The URLs are joined with no separator.
        SortedSet<String> urls = new TreeSet<String>();
        for (LicenseKeyElementDescriptor descriptor : descriptors) {
            String url = descriptor.getKeyURL().toExternalForm();
            urls.add(url);
        }
        StringBuilder builder = new StringBuilder();
        for (String url : urls) {
        	builder.append(url);
		}
        return builder.toString();
	}

	public String getState(boolean fast) {
		// The fast flag is ignored; both overloads do the same full scan.
		return getState();
	}

	public boolean isValidTrialKey(AbstractTrialLicense license, TrialLicenseManager manager) throws TeamRepositoryException {
        try {
            if (manager.hasBeenDeleted(license)) {
                return false;
            }
        } catch(IOException e) {
            // An IOException from the deletion check is rethrown as a TeamRepositoryException
            // rather than being treated as valid or invalid.
            throw new TeamRepositoryException(e);
        }
        return true;
    }

}
