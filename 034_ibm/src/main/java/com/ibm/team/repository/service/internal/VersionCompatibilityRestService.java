package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.internal.util.VersionStringComparator;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.IVersionCompatibilityRestService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple REST service for checking a client version against the server version.
 * Needs to be as stable as possible.
 */
public class VersionCompatibilityRestService extends TeamRawService implements IVersionCompatibilityRestService {

	/*
	 * Parameters to the service
	 */
	private static final String CLIENT_VERSION = "clientVersion";
	/**
	 * Configuration property names, not request parameters.
	 */
	private static final String MESSAGE_PROPERTY = "versionMismatchMessage";
	private static final String URI_PROPERTY = "versionMismatchURI";

	/*
	 * JSON properties
	 */
	private static final String JSON_PROP_COMPATIBLE = "compatible";
	private static final String JSON_PROP_IS_JTS = "isJTS";
	private static final String JSON_PROP_MESSAGE = "message";
	private static final String JSON_PROP_SERVER_VERSION = "serverVersion";
	private static final String JSON_PROP_URI = "uri";

	// Root of the infocenter
	private static final String DEFAULT_HELP_ROOT_URL = "https://help.example/docs";

	/*
	 * For finding RTC being a client
	 */
	protected static final String FOUNDATION_COMPONENT_TAG = "com.ibm.team.jazz.foundation";
	protected static final String RTC_COMPONENT_TAG = "com.ibm.team.rtc";
	
	// Config property naming the minimum client version allowed to connect
	protected static final String MINIMUM_CLIENT_COMPATIBILITY_VERSION = "minimumClientCompatibilityVersion";

	// Testing override - dangerous in production
	protected static final String COMPATIBILITY_MODE_PROPERTY = "versionCompatibiltyMode";
	protected static final String NORMAL_MODE = "NORMAL";
	protected static final String STRICT_MODE = "STRICT";
	protected static final String TEST_MODE = "TEST";
	
	private static final String COMPATIBLE_COUNTER_GROUP = "Compatible client logins";
	private static final String COUNTER_FACET = "Number of logins";
	
	/**
	 * One to four dot-separated integers. With lookingAt, "6.0.1 RC2" yields "6.0.1".
	 */
	private static final Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+(\\.\\d+(\\.\\d+)?)?)?");
	
	protected static final String MINIMUM_ALLOWABLE_VERSION = "5.0";
	
	/**
	 * List of old versions that the server will continue to allow to connect
	 * 
	 * Currently we're allowing all 5.x versions and 6.0 versions.
	 */
	private static final List<Pattern> ALLOWABLE_OLD_VERSIONS = new LinkedList<Pattern>();
	static {
		// allow 6.0
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0"));

		// allow all 5.x versions
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile( "5\\.\\d*\\.\\d*" ));
		// Matched with matches(), so the whole version string must fit. For example, "5.0.2" is
		// accepted while "6.0.1" matches no entry. List order only affects which pattern the trace
		// names.
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile( "5\\.\\d*" ));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile( "5\\.\\d*\\.\\d*\\.\\d*" ));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile( "6\\.0\\.0\\.\\d*" ));
	}
    
    public VersionCompatibilityRestService() {
        
    }
    
    @Override
	public void perform_GET(String commandName, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws IOException {

		doGetOrHead(httpRequest, httpResponse);
	}

	@Override
	public void perform_HEAD(String commandName, HttpServletRequest httpRequest, HttpServletResponse httpResponse)
			throws IOException {

		doGetOrHead(httpRequest, httpResponse);
	}

	private void doGetOrHead(HttpServletRequest httpRequest, HttpServletResponse httpResponse) throws IOException {
		
		String clientVersion = httpRequest.getParameter(CLIENT_VERSION);

		// A missing clientVersion gets a 400 with no JSON body. An empty value passes this check.
		if (clientVersion == null) {
			getLog().trace("VersionCompatibilityRestService processed a request with a missing clientVersion argument");
			httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing clientVersion argument");
			return;
		}

		// Gather information about what we want to allow
		boolean compatibleClient = false;
		
		String compatibilityModeProperty = getStringConfigProperty(COMPATIBILITY_MODE_PROPERTY);
		
		String minimumClientCompatibilityVersion = getStringConfigProperty(MINIMUM_CLIENT_COMPATIBILITY_VERSION);

		/*
		 * First check: if we are in dangerous TEST mode, allow all connections
		 */
		if (TEST_MODE.equals(compatibilityModeProperty)) {
			// TEST mode accepts any string, including non-numeric ones, and skips the
			// minimum-version check.
			getLog().trace("VersionCompatibilityRestService allowing all connections in TEST mode: " + clientVersion);
			compatibleClient = true;
		}
		
		/*
		 * Second check: if this matches the version of the server
		 */
		else if (getVersionString().equals(clientVersion)) {
			// Exact string equality with the server version, so "6.0" and "6.0.0" differ. An exact
			// match also bypasses the minimum-version check.
			getLog().trace("VersionCompatibilityRestService processed a request with a matching version: " + clientVersion);
			compatibleClient = true;
		}
		
		/*
		 * Third check: we may be in STRICT mode, but we're already past the test mode and
		 * version match checks, so we should fail the rest of the tests.
		 */
		else if (STRICT_MODE.equals(compatibilityModeProperty)) {
			// Mode values are compared case-sensitively. Any value other than TEST or STRICT,
			// including an unset one, behaves as NORMAL.
			getLog().trace("VersionCompatibilityRestService not allowing any old versions in STRICT mode: " + clientVersion);
		}
		
		/*
		 * Fourth level check: otherwise, we check for a few older versions
		 * as defined explicitly in the ALLOWABLE_OLD_VERSIONS static list.
		 */
		else {
			// Try to match the client version with the list of valid old versions. 
			for (Pattern p : ALLOWABLE_OLD_VERSIONS) {
				Matcher m = p.matcher(clientVersion);
				if (m.matches()) {
					getLog().trace("VersionCompatibilityRestService processed a request with a legal version: " + clientVersion + " matches " + p.toString());
					compatibleClient = true;
					break;
				}
			}
			
			// If the client version was in the list
			if (compatibleClient) {
				// The normalized version strings
				String vClient = getNumericOnlyVersion(clientVersion);
				// Only clients on the old-version list are checked against the minimum. The
				// property must be set and start with digits, or getNumericOnlyVersion throws.
				String vMinimum = getNumericOnlyVersion(minimumClientCompatibilityVersion);
				
				// The comparator will do the dirty work of comparing the version strings
				// We rely on the precondition that the version strings are of the form from getNumericOnlyVersion
				VersionStringComparator comp = new VersionStringComparator();
				// A negative result means VersionStringComparator orders the client below the
				// configured minimum, which turns an accepted old version into a rejection.
				if (comp.compare(vClient, vMinimum) < 0) {
					compatibleClient = false;
					String msg = "VersionCompatibilityRestService not allowing versions too old for the server-configured boundaries: "
											+ clientVersion + " below " + vMinimum.toString();
					getLog().trace(msg);
				} else {
					// normal completion
					String msg = "VersionCompatibilityRestService processed a request with a version within the server-configured boundaries: "
							+ clientVersion + " at or above " + vMinimum.toString();
					getLog().trace(msg);
				}
			}
		}
		
		
		/*
		 * Write the response
		 */
		JSONObject response = new JSONObject();
		
		if (compatibleClient) {
			// One counter per distinct client version string, incremented only for accepted
			// requests.
			updateCounters(clientVersion);
			response.put(JSON_PROP_COMPATIBLE, true);
		}
		
		else {
			// Only a rejection carries the message, help URI and server version. An acceptance
			// carries just the compatible flag.
			getLog().trace("VersionCompatibilityRestService rejected a request with an illegal version: " + clientVersion);
			
			String message = getVersionMismatchMessage(clientVersion);
			String uri = getUriProperty(httpRequest);
			
			response.put(JSON_PROP_COMPATIBLE, false);
			response.put(JSON_PROP_MESSAGE, message);
			response.put(JSON_PROP_URI, uri);
			response.put(JSON_PROP_SERVER_VERSION, getVersionString());
		}
		
		final boolean isJTS = isJTS();
		// isJTS is included in both accepted and rejected replies.
		response.put(JSON_PROP_IS_JTS, isJTS);
		
		// The content type and charset must be set before getWriter, or the writer would not
		// encode as UTF-8.
		ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON, HttpUtil.CharsetEncoding.UTF8, httpResponse);
		PrintWriter writer = httpResponse.getWriter();
		response.serialize(writer);
	}

	/**
	 * Compute a URI for the client to use to get information about the version mismatch.
	 * @return the configured URI, prefixed with the help root if it is not a full URI
	 */
	private String getUriProperty(HttpServletRequest httpRequest) {
		String configuredUri = getStringConfigProperty(URI_PROPERTY);
		boolean isValid = false;
		try {
			// Only extract from the request if the string is not a full URI
			URI uri = new URI(configuredUri);
			isValid = uri.getHost() != null;
		} catch (URISyntaxException e) {
			// intentionally blank
		}
		if (!isValid) {
			String rootservices = httpRequest.getRequestURL().toString();
			// The rootservices URL is built by swapping the request path info for "/rootservices".
			// replaceFirst treats the path info as a regex, and it must not be null.
			rootservices = rootservices.replaceFirst(httpRequest.getPathInfo(), "/rootservices");

			RootServicesUtil rsu = RootServicesUtil.instance(rootservices);
			String root = rsu.getInfoCenterRoot();
			if (root == null) {
				root = DEFAULT_HELP_ROOT_URL;
			}

			// Concatenate the paths
			if (!root.endsWith("/") && configuredUri.charAt(0) != '/') {
				root += '/';
			}
			configuredUri = root + configuredUri;
		}

		return configuredUri;
	}


	/**
	 * Get the client compatibility version string of this server.
	 * 
	 * @return the version registered for RTC, or for foundation if RTC is not registered
	 */
	private String getVersionString() {
		Map<String, String> compatibilityMap = ComponentConfigurationRegistry.INSTANCE.getClientCompatibilityMap();
		// An RTC registration takes precedence over foundation.
		String version = compatibilityMap.get(RTC_COMPONENT_TAG);
		if (version == null) {
			// RTC wasn't listed, so fall back to foundation.
			version = compatibilityMap.get(FOUNDATION_COMPONENT_TAG);
		}
		return version;
	}


	/**
	 * Update the login counters for the given client version.
	 * 
	 * @param clientVersion 
	 */
	private void updateCounters(String clientVersion) {
		// Get the counter service
		ICounterService counterService = getCounterService();
		
		IScalarCounter counter = counterService.createScalarCounter(COMPATIBLE_COUNTER_GROUP, clientVersion, COUNTER_FACET);
		counterService.incrementCounter(counter, 1L);
	}

	/**
	 * Get the message to report to the unacceptable client, substituting
	 * in appropriate values from the request as we construct the message.
	 * 
	 * @param clientVersion
	 * @return the message for the client
	 */
	private String getVersionMismatchMessage(String clientVersion) {
		String message = getStringConfigProperty(MESSAGE_PROPERTY);
		String currentVersion = getVersionString();
		// String.replace substitutes the placeholders literally. The message property must be set.
		return message.replace("${version}", currentVersion).replace("${clientVersion}", clientVersion);
	}

	/**
	 * Tell whether this server is a Jazz Team Server.
	 * 
	 * @return whether this server is a Jazz Team Server
	 */
	private boolean isJTS() {
		return getServerModeService().isThisJazzTeamServer();
	}

	/**
	 * Get an instance of the counter service.
	 * 
	 * @return the counter service
	 */
	private ICounterService getCounterService() {
		return getService(ICounterService.class);
	}
	
    /**
     * Get an instance of the server mode service
     * @return IServerModeService instance
     */
    private IServerModeService getServerModeService() {
        return getService(IServerModeService.class);
    }
    
    /**
     * Extract only the version numbers from the passed in version strings, without
     * any further version tag information.
     * 
     * @param version The string with the version information
     * @return String the version number extracted from the provided string (e.g. 5.0.0.3)
     * @throws IllegalArgumentException If the string does not start with valid version information
     */
    protected static String getNumericOnlyVersion(String version) throws IllegalArgumentException {
    	/* 
    	 * The pattern matches one to four dot-separated integer groups at the start
    	 * of the string, e.g. 5, 5.0, 5.0.0 or 5.0.0.3
    	 */
    	Matcher matcher = versionPattern.matcher(version);
    	// lookingAt anchors only at the start, so trailing tag text is ignored.
    	if (matcher.lookingAt()) {
    		return matcher.group();
    	}
    	
    	// Invalid string
    	throw new IllegalArgumentException("Version string improperly formatted: " + version);
    }
    
}
