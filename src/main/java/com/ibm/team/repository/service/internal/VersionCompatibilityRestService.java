package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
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

@ServiceName("Version Compatibility Rest Service")
@ServiceDescription("A rest service for verifying client compatibility with this server")
@ArchitecturalComment("")
@ServiceMotivation("A rest api service to check whether client is compatible with the server or not")
@Visibility("private")
@Comment("no-authorization-required")
public class VersionCompatibilityRestService extends TeamRawService implements
		IVersionCompatibilityRestService {

	private static final String CLIENT_VERSION = "clientVersion";
	private static final String MESSAGE_PROPERTY = "versionMismatchMessage";
	private static final String URI_PROPERTY = "versionMismatchURI";

	private static final String JSON_PROP_COMPATIBLE = "compatible";
	private static final String JSON_PROP_IS_JTS = "isJTS";
	private static final String JSON_PROP_MESSAGE = "message";
	private static final String JSON_PROP_SERVER_VERSION = "serverVersion";
	private static final String JSON_PROP_URI = "uri";
	
	private static final String DEFAULT_HELP_ROOT_URL = "https://help.example/clmhelp";
    /**
	 * Foundation component tag
	 */
	protected static final String FOUNDATION_COMPONENT_TAG = "com.ibm.team.jazz.foundation";
	/**
	 * Base RTC component tag
	 */
	protected static final String RTC_COMPONENT_TAG = "com.ibm.team.rtc";
		
	/**
	 * Name of the property for specifying the minimum compatible client version 
	 */
	protected static final String MINIMUM_CLIENT_COMPATIBILITY_VERSION =
			"minimumClientCompatibilityVersion";

	/**
	 * Name of the property for specifying the version compatibility mode.
	 * Possible values of this property are NORMAL (the default), STRICT (no mismatched versions supported),
	 * or TEST (all versions are supported, for testing).
	 * No value, or an invalid value, specifies the NORMAL mode.
	 */
	protected static final String COMPATIBILITY_MODE_PROPERTY = "versionCompatibiltyMode";

	protected static final String NORMAL_MODE = "NORMAL";
	protected static final String STRICT_MODE = "STRICT";
	protected static final String TEST_MODE = "TEST";

	// Counters used to track client compatibility information
	// The compatible client counter group
	private static final String COMPATIBLE_COUNTER_GROUP = "Compatible client logins";
	// The counter facet name in that group
	private static final String COUNTER_FACET = "Number of logins";

	/**
	 * Matches one to four dot-separated numeric parts. It is used with lookingAt, so "6.0.3-RC1"
	 * yields "6.0.3".
	 */
	private static final Pattern versionPattern = Pattern.compile("\\d+(\\.\\d+(\\.\\d+(\\.\\d+)?)?)?");
	
	protected static final String MINIMUM_ALLOWABLE_VERSION = "5.0";
	private static final List<Pattern> ALLOWABLE_OLD_VERSIONS = new LinkedList<Pattern>();
	static
	{
		// Older client versions accepted by the compatibility check
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.3"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.2"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.1"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0"));
		// Allow all 5.x versions
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("5\\.\\d*\\.\\d*"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("5\\.\\d*"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("5\\.\\d*\\.\\d*\\.\\d*"));
		// Allow the maintenance releases
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.4\\.\\d*"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.3\\.\\d*"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.2\\.\\d*"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.1\\.\\d*"));
		ALLOWABLE_OLD_VERSIONS.add(Pattern.compile("6\\.0\\.0\\.d*"));
	}

	public void perform_GET(String requestId, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		doGetOrHead(req, resp);
	}

	public void perform_HEAD(String requestId, HttpServletRequest req,
			HttpServletResponse resp) throws IOException {
		doGetOrHead(req, resp);
	}
	private void doGetOrHead(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String clientVersion = req.getParameter(CLIENT_VERSION);
		// A missing clientVersion gets a 400 with no JSON body.
		if (clientVersion == null)
		{
			getLog().trace("VersionCompatibilityRestService processed a request with a missing clientVersion argument");
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Missing clientVersion argument");
			return;
		}
		boolean compatibleClient = false;
		
		String compatibilityModeProperty = getStringConfigProperty(COMPATIBILITY_MODE_PROPERTY);
		String minimumClientCompatibilityVersion = getStringConfigProperty(MINIMUM_CLIENT_COMPATIBILITY_VERSION);
		
		// Mode names compare exactly and case-sensitively. A missing value or any other value
		// follows the NORMAL path.
		if (TEST_MODE.equals(compatibilityModeProperty))
		{
			getLog().trace("VersionCompatibilityRestService allowing all connections in TEST mode: " + clientVersion);
			compatibleClient = true;
		}
		else
		{
			// Check for a full match for the current server
			if (getVersionString().equals(clientVersion))
			{
				getLog().trace("VersionCompatibilityRestService processed a request with a matching version: " + clientVersion);
				// fast path
				compatibleClient = true;
			}
			else if (!STRICT_MODE.equals(compatibilityModeProperty))
			{
				// Reached only outside STRICT mode. In STRICT mode only an exact match with the
				// server version passes.
				for (Pattern p : ALLOWABLE_OLD_VERSIONS)
				{
					Matcher m = p.matcher(clientVersion);
					if (m.matches())
					{
						getLog().trace("VersionCompatibilityRestService processed a request with a legal version: " + clientVersion + " matches " + p.toString());
						compatibleClient = true;
						break;
					}
				}

				// The configured minimum applies only to versions accepted from the list. Exact
				// matches and TEST mode skip it. For example, client "6.0.2" against minimum
				// "6.0.3" is rejected.
				if (compatibleClient)
				{
					// A matching old version must also be at or above the server-configured minimum version

					String vClient = getNumericOnlyVersion(clientVersion); 
					String vMinimum = getNumericOnlyVersion(minimumClientCompatibilityVersion);
					VersionStringComparator comp = new VersionStringComparator();
					if (comp.compare(vClient, vMinimum)<0)
					{
						compatibleClient = false;
						getLog().trace("VersionCompatibilityRestService not allowing versions too old for the server-configured boundaries: " + clientVersion + " below " + vMinimum.toString());
					}
					else
					{
						getLog().trace("VersionCompatibilityRestService processed a request with a version within the server-configured boundaries: " + clientVersion + " at or above " + vMinimum.toString());
					}
				}
			}
			else
			{
				getLog().trace("VersionCompatibilityRestService not allowing any old versions in STRICT mode: " + clientVersion);
			}
		}
		
		JSONObject responseObj = new JSONObject();

		// Only accepted clients are counted.
		if (compatibleClient)
		{
			updateCounters(clientVersion);
			responseObj.put(JSON_PROP_COMPATIBLE, true);
		}
		else
		{
			// A rejection also carries the message, the update URI and the server version, so the
			// client can explain the mismatch.
			getLog().trace("VersionCompatibilityRestService rejected a request with an illegal version: " + clientVersion);
			String message = getVersionMismatchMessage(clientVersion);
			String updateUri = getUriProperty(req);
			responseObj.put(JSON_PROP_COMPATIBLE, false);
			responseObj.put(JSON_PROP_MESSAGE, message);
			responseObj.put(JSON_PROP_URI, updateUri);
			responseObj.put(JSON_PROP_SERVER_VERSION, getVersionString());
		}

		// isJTS is sent in both accepted and rejected responses.
		boolean isJTS = isJTS();
		responseObj.put(JSON_PROP_IS_JTS, isJTS);

		// The content type and charset must be set before getWriter, or the writer will not use
		// UTF-8.
		ServerHttpUtil.setContentType(HttpUtil.MediaType.JSON,
				HttpUtil.CharsetEncoding.UTF8, resp);
		PrintWriter writer = resp.getWriter();
		responseObj.serialize(writer);
	}
	
	/**
	 * A configured URI with a host is returned unchanged. Anything else is treated as a path
	 * relative to the help root.
	 */
	private String getUriProperty(HttpServletRequest request) {
		// Look up URI property
		String configuredUri = getStringConfigProperty(URI_PROPERTY);
		boolean isValid = false;
		try {
			URI uri = new URI(configuredUri);
			
			// If we can turn the configured URI into an actual URI that specifies a host,
			// then assume we have a well-formed URI and use it as is.
			isValid = uri.getHost() != null;
		} catch (URISyntaxException e) {
			// No-op
		}

		if (!isValid) {
			// If the configured URI was not a valid URI or the URI didn't have a host,
			// then this indicates that it's only a relative path from the root of the help.
			// In this case, prefix it with the help root from the rootservices if it's available,
			// or with the default help root otherwise.
			String rootservices = request.getRequestURL().toString();
			// Derives the rootservices URL by swapping the request's path info for
			// "/rootservices". For example, ".../jts/svc/compat" with path info "/svc/compat"
			// becomes ".../jts/rootservices". Pattern.quote keeps regex characters in the path
			// literal.
			rootservices = rootservices.replaceFirst(Pattern.quote(request.getPathInfo()),
					"/rootservices");

			RootServicesUtil rsu = RootServicesUtil.instance(rootservices);
			String root = rsu.getInfoCenterRoot();
			
			if (root == null) {
				// If we could not get a root from the rootservices, use this default URL
				root = DEFAULT_HELP_ROOT_URL;
			}
			
			// Adds one slash only when neither side supplies it. For example, root "x/help" and
			// "topic.html" give "x/help/topic.html".
			if (!root.endsWith("/") && configuredUri.charAt(0) != '/') {
				root += '/';
			}
			
			configuredUri = root + configuredUri;
		}

		return configuredUri;
	}


	/**
	 * Gets the version string of the build used by the server.
	 * @return The version string of the build.
	 */
	private String getVersionString() {
		// Find the build version from the client compatibility map
		Map<String, String> compatibilityMap = ComponentConfigurationRegistry.INSTANCE
				.getClientCompatibilityMap();

		// Look for a RTC version if it exists, otherwise look for the Foundation version
		String version = compatibilityMap.get(RTC_COMPONENT_TAG);
		// The RTC version takes precedence, with the Foundation version as fallback.
		if (version == null)
			version = compatibilityMap.get(FOUNDATION_COMPONENT_TAG);
			
		return version;
	}

	/**
	 * One counter per distinct client version string within the compatible-login group.
	 */
	private void updateCounters(String clientVersion) {
		ICounterService counterService = getCounterService();
		// Bump up the compatible client counter
		IScalarCounter counter = counterService.createScalarCounter(
				COMPATIBLE_COUNTER_GROUP, clientVersion, COUNTER_FACET);
		counterService.incrementCounter(counter, 1);
	}

	/**
	 * Retrieves the applicable version mismatch message
	 * @param clientVersion the version in an error - this is used as part of the message.
	 * @return the version mismatch message
	 */
	private String getVersionMismatchMessage(String clientVersion) {
		String message = getStringConfigProperty(MESSAGE_PROPERTY);

		// Substitute version placeholders with their values
		String currentVersion = getVersionString();
		// String.replace substitutes every occurrence of each placeholder.
		return message.replace("${version}", currentVersion).replace(
				"${clientVersion}", clientVersion);
	}

	private boolean isJTS() {
		return getServerModeService().isThisJazzTeamServer();
	}

	private ICounterService getCounterService() {
		return getService(ICounterService.class);
	}

	private IServerModeService getServerModeService() {
		return getService(IServerModeService.class);
	}

	/**
	 * Returns the leading numeric part and drops any suffix, so "6.0.2 iFix" gives "6.0.2". Throws
	 * IllegalArgumentException when the string does not start with a digit.
	 */
	protected static String getNumericOnlyVersion(String version) throws IllegalArgumentException
	{
		Matcher matcher = versionPattern.matcher(version);
		
		if (!matcher.lookingAt())
		{
			throw new IllegalArgumentException("Version string improperly formatted: " + version);
		}
		
		return matcher.group();
	}

}
