package com.ibm.team.server.monitoring.util;

import com.ibm.team.server.monitoring.SystemMonitor;

import java.net.URI;
import java.net.URISyntaxException;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

@SuppressWarnings("nls")
public class ObjectNameUtils {

	private static final String CONTEXT_PREFIX = ".";
	private static final String PORT_PREFIX = "_";

	private static final String OBJECT_NAME_DELIMITER = ":";
	private static final String SMARTER_SERVER_DOMAIN_PREFIX = "team.server.monitoring";

	/**
	 * Get the Team Server context name from a URI that resolves to a Team
	 * Server
	 * 
	 * ex: https://server.example:8443/ccm would return
	 * ".ccm_8443"
	 * 
	 * @param uri
	 *            - the URI for which to return the context name
	 * @return the context name
	 */
	public static String getSmarterServerContextName(String uri)
			throws URISyntaxException {
		String context = null;

		if (uri != null) {
			context = CONTEXT_PREFIX;
			context += HttpUtils.findContextRoot(uri);
			int port = new URI(uri).getPort();
			if (port > -1) {
				context += PORT_PREFIX + Integer.toString(port);
			}

		}

		return context;
	}

	public static ObjectName toLocalObjectName(String itemRegistrationName)
			throws MalformedObjectNameException, NullPointerException {

		// The domain suffix comes from SystemMonitor for this server, not from any URL passed in.
		return toObjectName(SMARTER_SERVER_DOMAIN_PREFIX
				+ SystemMonitor.aspectOf().getPublicURLContext(),
				itemRegistrationName);

	}

	/**
	 * This method is used to construct object names that are not registered on
	 * the local mbean server. These are primarily used for searching against
	 * problem reports reported by other servers.
	 * 
	 * @param domain
	 * @param registrationName
	 */
	public static ObjectName toObjectName(String domain,
			String registrationName) throws MalformedObjectNameException,
			NullPointerException {

		// For example, "team.server.monitoring.ccm_8443" plus "*,resourceType=Request,..." becomes
		// "team.server.monitoring.ccm_8443:*,resourceType=Request,...".
		return new ObjectName(domain + OBJECT_NAME_DELIMITER
				+ registrationName);
	}

	private static String urlToDomain(String uri) throws URISyntaxException {
		return SMARTER_SERVER_DOMAIN_PREFIX + getSmarterServerContextName(uri);
	}
	
	public static String getDomain() {
		return SMARTER_SERVER_DOMAIN_PREFIX + SystemMonitor.aspectOf().getPublicURLContext();
	}

	private static String trimContextFromPath(String requestPath)
			throws URISyntaxException {
		URI uri = new URI(requestPath);
		String path = uri.getPath();
		
		//Path looks like /context/rest..: drop the leading context segment

		int idx = path.indexOf('/', 1) ;
		
		if (idx > -1) {
			return path.substring(idx);
		}
		return path;
	}

	public static ObjectName computeIncomingRequestRegistrationName(
			String outgoingRequestUri, String ssHeaderId)
			throws URISyntaxException, MalformedObjectNameException,
			NullPointerException {
		
		// The path is quoted because it may contain ",", "=", ":" or "*", which are special in an
		// ObjectName. ssHeaderId is inserted unquoted.
		String objectRegName = String
				.format("*,resourceType=Request,resourceName=%s,resourceId=%s",
						ObjectName.quote(trimContextFromPath(outgoingRequestUri)), ssHeaderId);
		
		// A path starting with "/" has no host or port to derive a domain from.
		if (outgoingRequestUri.startsWith("/")) {
			//Local url: Do not prepend smarter server: assume it is on this server
			return toLocalObjectName(objectRegName);
		}

		return toObjectName(urlToDomain(outgoingRequestUri), objectRegName);
	}

}
