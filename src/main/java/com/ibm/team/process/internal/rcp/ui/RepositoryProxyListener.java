/*
 * Keeps each team repository's proxy settings in step with the platform proxy service. The
 * constructor registers for proxy changes and repository additions, then pushes settings to
 * existing repositories. Afterwards, a proxy change reapplies settings to all repositories, and
 * each added repository gets them too. Each repository's settings come from a proxy lookup on its
 * URI, or are cleared.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.net.proxy.IProxyChangeEvent;
import org.eclipse.core.net.proxy.IProxyChangeListener;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.osgi.framework.BundleContext;

public class RepositoryProxyListener implements IProxyChangeListener, ITeamRepositoryService.IRepositoryServiceListener  {

	private final IProxyService proxyService;
	
	/**
	 * Matches the scheme case-insensitively, so "HTTPS" maps to the HTTPS type; any other scheme
	 * gives null, which makes the lookup return no proxy.
	 */
	private static String scheme2ProxyType(String scheme) {
		if (scheme == null) {
			return null;
		} else if ("http".equals(scheme.toLowerCase())) { //$NON-NLS-1$
			return IProxyData.HTTP_PROXY_TYPE;
		} else if ("https".equals(scheme.toLowerCase())) { //$NON-NLS-1$
			return IProxyData.HTTPS_PROXY_TYPE;
		} else {
			return null;
		}
	}
	
	/**
	 * Applies the found proxy's host, type, port and credentials, or clears the proxy when proxies
	 * are disabled or no usable entry is found.
	 */
	private void setProxyForRepo(ITeamRepository repository) {
		IProxyData proxyData = null;
		if (proxyService.isProxiesEnabled()) {		
			URI uri = URI.create(repository.getRepositoryURI());
			proxyData = getProxyData(uri);
		}
		if (proxyData != null) {
			repository.setProxy(proxyData.getHost(), proxyData.getType(), proxyData.getPort(), proxyData.getUserId(), proxyData.getPassword());
		} else {
			repository.setProxy(null, null, -1, null, null);
		}
	}
	
	private IProxyData getProxyData(URI uri) {
		String proxy_type = scheme2ProxyType(uri.getScheme());
		URI httpUri = null;
		if ( proxy_type == null)
			return null;

		IProxyData proxyData = null;
		boolean systemProxyEnabled = proxyService.isSystemProxiesEnabled();
		if ( systemProxyEnabled ) {
			try {
				// The lookup uses an http-scheme URI built from the repository's host, path and
				// fragment, which drops its port and query; only the first selected entry is kept.
				httpUri = new URI(IProxyData.HTTP_PROXY_TYPE, uri.getHost(), uri.getPath(),uri.getFragment());
				IProxyData[] nativeProxyData = proxyService.select(httpUri);
				if ((nativeProxyData != null ) && (nativeProxyData.length > 0)) {
					proxyData = nativeProxyData[0];
				}
			} catch (URISyntaxException e) {
				proxyData = null ;
			}
		} else {
			// With manual settings, the HTTP proxy entry is used even for https repositories.
			proxyData = proxyService.getProxyData(IProxyData.HTTP_PROXY_TYPE);	
		} 
		// An entry without a host counts as no proxy, so the repository gets cleared.
		if (proxyData != null && proxyData.getHost() == null) {
			proxyData = null;
		}
		return proxyData;
	}
	
	private void setProxyForAllRepos() {
		ITeamRepositoryService rs = TeamPlatform.getTeamRepositoryService();
		ITeamRepository[] repos = rs.getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			setProxyForRepo(repos[i]);
		}
	}
	
	/**
	 * When proxies are disabled at start, existing repositories are left untouched.
	 */
	RepositoryProxyListener(BundleContext context) {
		proxyService = (IProxyService) context.getService(context.getServiceReference(IProxyService.class.getName()));
		proxyService.addProxyChangeListener(this);
		ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
		teamRepositoryService.addRepositoryServiceListener(this);		
		if ( proxyService.isProxiesEnabled() ) {
			setProxyForAllRepos();
		}
	}
	
	/**
	 * Runs without checking whether proxies are enabled, so turning proxies off clears every
	 * repository's proxy.
	 */
	public void proxyInfoChanged(IProxyChangeEvent event) {
		setProxyForAllRepos();
	}

	public void addedRepository(ITeamRepository repository) {
		if (proxyService.isProxiesEnabled())
			setProxyForRepo(repository);
	}

	public void removedRepository(ITeamRepository repository) {
		
	}
}
