package com.ibm.team.jis.lqe.discovery;

import java.io.IOException;
import java.util.Map;

/** 
 * A helper for discovering TRS URLs
 * 
 *
 */
public interface IDiscoveryHelper {

  /**
   * @return a map of TRS URL to its corresponding TRS resource title
   * @throws IOException
   */
  public Map<String,String> getTrsUrlTitleMap() throws IOException;
  
  /**
   * @return a map of the URL of each integration to its TRS provider
   * @throws IOException
   */
  public Map<String, TRSProvider> getTrackedResourceSetProviders() throws IOException;

}
