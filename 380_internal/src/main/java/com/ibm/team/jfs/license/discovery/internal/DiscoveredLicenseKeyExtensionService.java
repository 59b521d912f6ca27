/*
 * Gathers license keys that other applications offer, finding them through the local server's
 * discovery service. getContributedKeys asks getLicenseURIs for a sorted, de-duplicated set of
 * provider URIs. It then passes each URI to getContributedKey, which fetches it over HTTP and
 * wraps the bytes as a ContributedKey. getState builds on the same URI set, so callers can tell
 * when the set of providers has changed. Discovery runs only when the server provides core
 * integration services and has a local server URL; otherwise the set is empty.
 */
package com.ibm.team.jfs.license.discovery.internal;

import com.ibm.team.jfs.app.discovery.Discovery;
import com.ibm.team.jfs.app.discovery.DiscoveryRequestParams;
import com.ibm.team.jfs.app.discovery.IDiscoveryHelper;
import com.ibm.team.jfs.app.discovery.IServiceResource;
import com.ibm.team.jfs.app.discovery.IServiceResourceProperty;
import com.ibm.team.jfs.app.http.client.JazzHttpClient;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.IUrlAliasMappingService;
import com.ibm.team.repository.service.internal.discovery.IDiscoveryUpdateService;
import com.ibm.team.repository.service.internal.license.ILicenseKeyContributor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DiscoveredLicenseKeyExtensionService extends AbstractService implements ILicenseKeyContributor {

	private static final Log LOG = LogFactory.getLog(DiscoveredLicenseKeyExtensionService.class);

	/**
	 * Service type handed to the discovery helper so that only license key provider services are
	 * returned.
	 */
	private static final String LICENSE_PROVIDER_SERVICE_TYPE = "http://galbenia.net/xmlns/prod/jazz/jfs/3.0/licenseKeyProvider"; //$NON-NLS-1$
	
	public DiscoveredLicenseKeyExtensionService() {
		super();
	}

	/**
	 * Each URI is handled on its own. An IOException for one URI is logged and that key is left
	 * out, so the array can be shorter than the URI set, or empty.
	 */
	public ContributedKey[] getContributedKeys() {
		SortedSet<String> licenseKeyMemberPublicURIs = getLicenseURIs();
		List<ContributedKey> contributedKeys = new ArrayList<ContributedKey>(licenseKeyMemberPublicURIs.size());
		for (String uri: licenseKeyMemberPublicURIs) {
			try {
				ContributedKey key = getContributedKey(uri);
				contributedKeys.add(key);
			} catch (IOException exp) {
				LOG.warn(
						NLS.bind(Messages.getServerString("DiscoveredLicenseKeyExtensionService.FailedToProcessContributedKey"), //$NON-NLS-1$
								uri), exp);
			}
		}
		return contributedKeys.toArray(new ContributedKey[contributedKeys.size()]);
	}

	/**
	 * Each fallback path returns the empty set rather than null, so both callers can iterate
	 * without checks. TreeSet sorts the URIs and drops duplicates, so two services naming the same
	 * URI give one entry.
	 */
	private SortedSet<String> getLicenseURIs() {
		SortedSet<String> licenseKeyMemberPublicURIs = new TreeSet<String>();
		if (getServerDescriptionService().providesCoreIntegrationServices()) {
			String localServerURL = getLocalServerURL();
			if (localServerURL != null) {
				// The discovery endpoint is the local URL with "discovery" appended, so a URL
				// ending in "/jts/" gives ".../jts/discovery"; the local URL is expected to end
				// with a slash.
				String aggregatingDiscoveryURL = localServerURL + "discovery"; //$NON-NLS-1$

				// Ensure discovery information is up to date
				try {
					// A failed refresh is only logged, and discovery goes on with whatever
					// contributions are already registered.
					refreshMigratingApplicationsDiscovery();
				}
				catch (TeamRepositoryException e) {
					LOG.warn(Messages.getServerString("DiscoveredLicenseKeyExtensionService.FailedToDiscoverKeys"), e); //$NON-NLS-1$
				}
				if (getServerDescriptionService().getPublicUriRoot() != null) {
					DiscoveryRequestParams requestParams = new DiscoveryRequestParams();
					requestParams.setCacheRefreshInterval(0);
					IDiscoveryHelper discoveryHelper = Discovery.getLocalHelper(aggregatingDiscoveryURL, getPublicRepositoryURL());
					IServiceResource[] services;
					try {
						services = discoveryHelper.getServices(LICENSE_PROVIDER_SERVICE_TYPE, requestParams);
					}
					catch (IOException e) {
						LOG.warn(Messages.getServerString("DiscoveredLicenseKeyExtensionService.FailedToDiscoverKeys"), e); //$NON-NLS-1$
						// A failed lookup returns the still-empty set, not a partial one.
						return licenseKeyMemberPublicURIs;
					}
					for (IServiceResource resource: services) {
						// The provider URI comes from each resource's discovery "service"
						// property; resources lacking the property or its resource URI are
						// skipped.
						IServiceResourceProperty resourceProperty = resource.getProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/service"); //$NON-NLS-1$
						if (resourceProperty != null) {
							String resourceURI = resourceProperty.getResourceURI();
							if (resourceURI != null) {
								licenseKeyMemberPublicURIs.add(resourceURI);
							}
						}
					}
				} else {
					LOG.warn(Messages.getServerString("DiscoveredLicenseKeyExtensionService.PublicUriNotSet")); //$NON-NLS-1$
				}
			}
		}
		return licenseKeyMemberPublicURIs;
	}

	/**
	 * Updates discovery contributions for each application reported as migrating, so their
	 * providers can be seen by the lookup that follows in getLicenseURIs.
	 */
	private void refreshMigratingApplicationsDiscovery() throws TeamRepositoryException {
		String[] applicationIds = migrationProgressService().getMigrationsInProgress();
		for (String applicationId : applicationIds) {
			discoveryUpdateService().updateServiceContributionsForApplication(applicationId, false);
		}
	}

	private IUrlAliasMappingService getUrlAliasMappiingService() {
		return (IUrlAliasMappingService) getService(IUrlAliasMappingService.class);
	}
	
	/**
	 * Issues a GET and returns the whole response body as the key bytes. A non-200 status or a
	 * missing entity throws IOException. The nested finally blocks always close the stream, then
	 * release the response, then shut down the client's connection manager.
	 */
	private ContributedKey getContributedKey(String resourceURI) throws IOException {
		JazzHttpClient client = new JazzHttpClient();
		try {
			// From here on the mapped URI is used for the request, the key and error messages, so
			// the returned key carries the mapped URI rather than the discovered one.
			resourceURI = getUrlAliasMappiingService().getMappedUrlAlias(resourceURI);
			HttpGet request = new HttpGet(resourceURI);
			HttpResponse response = client.execute(request);
			try {
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					String message = NLS.bind(
							"The server returned a status code of {1} for a request to \"{0}\", so the discovered license keys could not be feteched.", //$NON-NLS-1$
							resourceURI, statusCode);
					throw new IOException(message);
				}
				HttpEntity entity = response.getEntity();
				if (entity == null) {
					String message = NLS.bind(
							"The server returned a status code of 200 for a request to \"{0}\", but there was no entity associated with the response.", //$NON-NLS-1$
							resourceURI);
					throw new IOException(message);
				}
				InputStream input = entity.getContent();
				try {
					byte[] licenseKeyBytes = IOUtils.toByteArray(input);
					ContributedKey key = new ContributedKey(resourceURI, licenseKeyBytes);
					return key;
				} finally {
					input.close();
				}
			} finally {
				HttpResponseUtil.finalize(response);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the URIs concatenated in sorted order with no separator. The result changes when a
	 * provider is added or removed, but not when a key's bytes change at the same URI. Each call
	 * performs a full discovery, including the migration refresh.
	 */
	public String getState() {
		// Create an identifier that represents the state of the contributed keys.
		// If the discovered license key URIs change, then the identifier changes.
		SortedSet<String> licenseKeyMemberPublicURIs = getLicenseURIs();
		StringBuilder builder = new StringBuilder();
		for (String url: licenseKeyMemberPublicURIs) {
			builder.append(url);
		}
		return builder.toString();
	}
	
	private IServerDescriptionService getServerDescriptionService() {
		return (IServerDescriptionService) getService(IServerDescriptionService.class);
	}
	
	private IMigrationProgressService migrationProgressService(){
		return (IMigrationProgressService) getService(IMigrationProgressService.class);
	}
	private IDiscoveryUpdateService discoveryUpdateService(){
		return (IDiscoveryUpdateService) getService(IDiscoveryUpdateService.class);
	}	
	
}
