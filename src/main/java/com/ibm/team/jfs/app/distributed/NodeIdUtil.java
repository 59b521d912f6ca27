package com.ibm.team.jfs.app.distributed;

import com.ibm.team.jfs.app.distributed.internal.members.nls.Messages;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Utility for producing a human readable string uniquely identifying the JVM
 * when operating in a multi-JVM cluster.
 */
public class NodeIdUtil {

	private static final String NODE_ID_SYSTEM_PROPERTY = "com.ibm.team.repository.cluster.nodeId"; //$NON-NLS-1$

	/**
	 * Generates a human readable string identifying this JVM node based on
	 * simple heuristics such as the user-specified system property,
	 * localhost.getHostName() and the addresses of the network interfaces.
	 * 
	 * @return human readable string identifying this JVM node, or a localized
	 *         unnamed-node label otherwise
	 */
	public static String getHumanReadableNodeId() {
		String nid = getNodeIdSystemProperty();
		if (nid != null) {
			return nid;
		}
		nid = getHostnameOrIpAddressSimple();
		if (nid != null) {
			return nid;
		}
		nid = getHostnameOrIpAddressFromInterfaces();
		if (nid != null) {
			return nid;
		}
		return Messages.getServerString("CacheService.UnnamedNode"); //$NON-NLS-1$
	}

	/**
	 * Reads and returns the 'com.ibm.team.repository.cluster.nodeId' system
	 * property, if any
	 * 
	 * @return the 'com.ibm.team.repository.cluster.nodeId' system property, if
	 *         any
	 */
	private static String getNodeIdSystemProperty() {
		// Any non-null value, even an empty one, takes precedence over the host-name lookups.
		return System.getProperty(NODE_ID_SYSTEM_PROPERTY);
	}

	/**
	 * Uses InetAddress.getLocalHost().getHostName() to get our host name,
	 * ignoring loopback names.
	 * 
	 * @return host name, or ip address, if any, otherwise null
	 */
	private static String getHostnameOrIpAddressSimple() {
		InetAddress inetAddress;
		try {
			inetAddress = InetAddress.getLocalHost();
		} catch (UnknownHostException e) {
			return null;
		}
		// This may involve a reverse lookup and falls back to the textual address when the name is
		// unresolved.
		String potentialName = inetAddress.getHostName();
		if (isLocalhost(potentialName)) {
			return null;
		}
		return potentialName;
	}

	/**
	 * Derives the node id from the addresses of the network interfaces,
	 * preferring host names over plain ip addresses.
	 * 
	 * @return host name, or ip address, if any, otherwise null
	 */
	private static String getHostnameOrIpAddressFromInterfaces() {
		List<String> inetStrings = new ArrayList<String>(2);
		List<String> hostnames = new ArrayList<String>(2);
		Enumeration<NetworkInterface> interfaces;
		try {
			interfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			return null;
		}
		while (interfaces.hasMoreElements()) {
			NetworkInterface nInterface = interfaces.nextElement();
			Enumeration<InetAddress> inetAddresses = nInterface.getInetAddresses();
			while (inetAddresses.hasMoreElements()) {
				InetAddress inetAddress = inetAddresses.nextElement();
				String hostname = inetAddress.getHostName();
				if (isLocalhost(hostname)) {
					continue;
				} else {
					String inetString = inetAddress.getHostAddress();
					// getHostName returns the literal address when no name resolves, so equality
					// marks an unresolved address.
					if (inetString.equals(hostname)) {
						inetStrings.add(inetString);
					} else {
						hostnames.add(hostname);
					}
				}
			}
		}
		// Any resolved host name beats every bare address.
		if (hostnames.isEmpty()) {
			if (inetStrings.isEmpty()) {
				return null;
			}
            Collections.sort(inetStrings);
			return inetStrings.get(0);
		}
        Collections.sort(hostnames);
		return hostnames.get(0);
	}

	/**
	 * Checks if the given host name is a localhost (loopback) address
	 * 
	 * @param name
	 *            host name to be checked
	 * @return true if name is localhost
	 */
	private static boolean isLocalhost(String name) {
		if (!name.startsWith("localhost") && !name.equals("127.0.0.1")) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;
	}

	private static final String IS_IN_CLUSTER_SYS_PROPERTY = "com.ibm.team.repository.service.internal.distributed.isInCluster"; //$NON-NLS-1$

	public static boolean isClusteringEnabled() {
		// True only if the property is "true", ignoring case; an unset property means false.
		return Boolean.getBoolean(IS_IN_CLUSTER_SYS_PROPERTY);
	}
	
	/**
	 * Sets a JVM-wide system property that every later isClusteringEnabled call in this JVM sees.
	 */
	public static void setInCluster(boolean isInCluster) {
		System.setProperty(IS_IN_CLUSTER_SYS_PROPERTY, Boolean.toString(isInCluster));
	}
}
