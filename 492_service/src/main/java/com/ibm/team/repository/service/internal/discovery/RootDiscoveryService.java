package com.ibm.team.repository.service.internal.discovery;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

/**
 * Server service to lazily load the services.xml, which defines the
 * rooting structure. The path to the file can be overridden from the
 * default location through a configuration property.
 */
public class RootDiscoveryService extends BaseDiscoveryService implements IRootDiscoveryService {
	private static final String SERVICES_RESOURCE = "services.xml"; //$NON-NLS-1$
	private static final Pattern TEMPLATE_VARIABLE_PATTERN = Pattern.compile("%([a-zA-Z\\-]+)%"); //$NON-NLS-1$
	private static final String SERVER_URL_VARIABLE = "server-URL"; //$NON-NLS-1$
	private static final String LOCATION_PROPERTY = "discovery.document.location"; //$NON-NLS-1$
	private static final String FULL_LOCATION_PROPERTY = "com.ibm.team.repository.discovery.document.location"; //$NON-NLS-1$

	private static final Log logger = LogFactory.getLog(RootDiscoveryService.class.getName());

	@Override
	protected void activate() {
		super.activate();
	}

	/**
	 * Replaces %server-URL% in the loaded content with the public or repository URL.
	 */
	@Override
	protected String bindContent(String content) {
		Map<String, String> vars = new HashMap<String, String>(1);
		String repoURL = getRepoURL();
		// Strip a trailing slash from the substituted URL
		if (repoURL.endsWith("/")) { //$NON-NLS-1$
			repoURL = repoURL.substring(0, repoURL.length() - 1);
		}
		vars.put(SERVER_URL_VARIABLE, repoURL);
		return substitute(content, vars);
	}

	@Override
	protected String getRawContent() throws IOException {
		String content = loadConfiguredContent();
		return content;

	}

	/**
	 * Try to load the resource from the given location.
	 * 
	 * @throws IOException
	 */
	protected String getResourceContents(URL location) throws IOException {
		try {
			// A missing file is logged here and again by the catch below, since
			// FileNotFoundException is an IOException.
			if (!fileExists(location)) {
				String message = NLS.bind(Messages.getClientString("RootDiscoveryService.ServicesFileNotFound"), //$NON-NLS-1$
						location.toExternalForm(), new Object[] { "com.ibm.team.repository.discovery.document.location" }); //$NON-NLS-1$
				logger.error(message);
				throw new FileNotFoundException(message);
			}

			InputStream stream = location.openStream();
			return getResourceContents(stream);
		} catch (IOException ex) {
			logger.error(NLS.bind(Messages.getClientString("RootDiscoveryService.ServicesFailedToLoad"), //$NON-NLS-1$
					location.toExternalForm(), new Object[] {}));
			throw ex;
		}
	}

	/**
	 * The configured location wins over the default; with neither, loading fails with
	 * FileNotFoundException.
	 */
	private String loadConfiguredContent() throws IOException {
		URL location = null;
		// Check the configured location first
		location = getLocationFromConfigProperty();
		if (location != null) {
			return getResourceContents(location);
		}
		location = computeDefaultLocation(SERVICES_RESOURCE);
		if (location != null) {
			return getResourceContents(location);
		}
		// Neither a configured nor a default location is available
		String message = Messages.getClientString("RootDiscoveryService.ServicesFileNotConfigured"); //$NON-NLS-1$
		logger.error(message);
		throw new FileNotFoundException(message);
	}

	private URL getLocationFromConfigProperty() throws MalformedURLException {
		return getLocationFromConfigProperty(LOCATION_PROPERTY);
	}

	/**
	 * Variable substitution using a pattern.
	 * 
	 * @param variables
	 * @return
	 */
	protected String substitute(String source, Map<String, String> variables) {
		// Appending values directly, not through Matcher.appendReplacement, keeps any dollar sign
		// or backslash in them literal.
		StringBuffer buffer = new StringBuffer();

		int lastMatchEnd = 0;

		Matcher matcher = TEMPLATE_VARIABLE_PATTERN.matcher(source);

		while (matcher.find()) {
			buffer.append(source.substring(lastMatchEnd, matcher.start()));
			String key = matcher.group(1);
			// An unknown variable is dropped, e.g. %foo%/x becomes /x; names with characters other
			// than letters and hyphens, such as %a_b%, never match and stay as written.
			if (variables.containsKey(key)) {
				buffer.append(variables.get(key));
			}
			lastMatchEnd = matcher.end();
		}
		buffer.append(source.substring(lastMatchEnd));
		return buffer.toString();
	}

	@Override
	protected Log getLogger() {
		return logger;
	}

	/**
	 * The URL to use in the services file: the public URI root if one is set,
	 * otherwise the repository location.
	 * 
	 * @return
	 */
	protected String getRepoURL() {
		String publicURIRoot = getService(IServerDescriptionService.class).getPublicUriRoot();
		if (publicURIRoot != null) {
			return publicURIRoot;
		}
		return getRepositoryURL();
	}
	
	@Override
	protected boolean expiresLater() {
		return true;
	}

}
