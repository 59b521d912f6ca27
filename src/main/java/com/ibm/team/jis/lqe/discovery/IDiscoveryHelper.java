package com.ibm.team.jis.lqe.discovery;

import java.io.IOException;
import java.util.Map;

/**
 * Both lookups can fail with IOException.
 */
public interface IDiscoveryHelper {

	public Map<String,String> getTrsUrlTitleMap() throws IOException;

	public Map<String, TRSProvider> getTrackedResourceSetProviders() throws IOException;

}
