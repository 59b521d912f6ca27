/*
 * Checks the repository's public web application URL and reports one status per property key.
 * validateProperties first runs offline parsing checks. Only when none of them produced an error
 * and fast mode is off does it try an HTTP OPTIONS request to the URL. Both passes write into one
 * map under the same key, so a later result replaces an earlier one.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.service.internal.nls.Messages;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Validates core repository configuration.
 */
public class RepositoryServicePropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

	/**
	 * Returns the map from doSimpleValidation, possibly updated by the network check; an ERROR
	 * status under any key skips that check.
	 */
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		
		Map<String, IStatus> propStatus = doSimpleValidation(properties);
		
		boolean noErrors = true;
		for (IStatus status : propStatus.values()) {
			if (status.getSeverity() == IStatus.ERROR) {
				noErrors = false;
				break;
			}
		}
		
		// In fast mode the network-based checks are skipped.
		if (noErrors && !fast) {
			doServerValidation(propStatus, properties);
		}
		return propStatus;
	}
	
	/**
	 * Checks that require access to the network. These are only run when the
	 * static checks have detected no errors and fast validation was not requested.
	 */
	private void doServerValidation(Map<String, IStatus> propStatus, Map<String, Object> properties) {
		// The value must be a String or absent; a blank or missing URL keeps the OK status set
		// earlier.
		String publicUri = (String)properties.get("server.webapp.url"); //$NON-NLS-1$
		if (publicUri == null || publicUri.trim().length() == 0) {
			return;
		}
		
		// Ensure we can connect
		URI rootUri = null;
		try {
			rootUri = new URI(publicUri);
		} catch (URISyntaxException e) {
			String msg = NLS.bind(Messages.getServerString("RepositoryServicePropertyValidator.UriSyntaxError"), //$NON-NLS-1$
					publicUri);
			propStatus.put("server.webapp.url", createError(msg, e)); //$NON-NLS-1$
			return;
		}
		
		try {
			// The request is sent only to see whether the host answers; any exception, such as an
			// unknown host or refused connection, becomes a warning below rather than an error.
			HttpURLConnection connection = (HttpURLConnection)rootUri.toURL().openConnection();
			connection.setRequestMethod("OPTIONS"); //$NON-NLS-1$
			connection.connect();
			return;
		} catch (Exception ex) {
			String msg = NLS.bind(Messages.getServerString("RepositoryServicePropertyValidator.UriConnectionError"), //$NON-NLS-1$
					publicUri, ex.getMessage());
			propStatus.put("server.webapp.url", createWarning(msg)); //$NON-NLS-1$
			return;
		}
	}

	private Map<String, IStatus> doSimpleValidation(Map<String, Object> properties) {
		
		Map<String, IStatus> allStatus = new HashMap<String, IStatus>(1);
		
		// Seeding OK first means the key is always present, even when the URL is blank or missing.
		allStatus.put("server.webapp.url", okStatus()); //$NON-NLS-1$
		
		// Check public URI in isolation, without network access
		String publicUri = (String)properties.get("server.webapp.url"); //$NON-NLS-1$
		if (publicUri == null || publicUri.trim().length() == 0)
			return allStatus;
		URI rootUri = null;
		try {
			rootUri = new URI(publicUri);
		} catch (URISyntaxException e) {
			String msg = NLS.bind(Messages.getServerString("RepositoryServicePropertyValidator.UriSyntaxError"), //$NON-NLS-1$
					publicUri);
			allStatus.put("server.webapp.url", createError(msg, e)); //$NON-NLS-1$
			return allStatus;
		}
		String scheme = rootUri.getScheme();
		if (scheme == null || (!scheme.equalsIgnoreCase("http") && !scheme.equalsIgnoreCase("https"))) { //$NON-NLS-1$ //$NON-NLS-2$
			String msg = NLS.bind(Messages.getServerString("RepositoryServicePropertyValidator.UriMissingScheme"), //$NON-NLS-1$
					publicUri);
			allStatus.put("server.webapp.url", createError(msg)); //$NON-NLS-1$
			return allStatus;
		}
		// A URI such as "http:/path" has a valid scheme but no authority, so it is rejected here.
		String authority = rootUri.getAuthority();
		if (authority == null) {
			String msg = NLS.bind(Messages.getServerString("RepositoryServicePropertyValidator.UriMissingAuthority"), //$NON-NLS-1$
					publicUri);
			allStatus.put("server.webapp.url", createError(msg)); //$NON-NLS-1$
			return allStatus;
		}
		return allStatus;		
	}

	/**
	 * Uses the bundle's symbolic name as the plug-in id and has no message.
	 */
	private static IStatus okStatus() {
		return new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), null);
	}
}
