package com.ibm.team.jis.lqe.discovery;

import java.io.IOException;
import java.util.Map;

/**
 * Implementations can fail with IOException on every call. Both map-returning methods key each
 * provider by the URL of its CCM integration.
 */
public interface IDiscoveryHelper {

	/**
	 * Get a list of all discovered/registered TRS providers
	 * 
	 * returns a mapping from the URL of the CCM integration to the TRS provider 
	 */
	public Map<String, TRSProvider> getTrackedResourceSetProviders() throws IOException;

	/**
	 * Get a list of preferred TRS providers.
	 * If the CCM instance has a preference TRS, return that, otherwise return the map of all discovered TRS 
	 * 
	 * returns a mapping from the URL of the CCM integration to the TRS provider
	 */
	public Map<String, TRSProvider> getPreferredTrackedResourceSetProviders() throws IOException;

	/**
	 * Returns true if a TRS is stated as being part of the discovery process
	 */
	public boolean isTrsInDiscovery(String trsUrl) throws IOException;
}
