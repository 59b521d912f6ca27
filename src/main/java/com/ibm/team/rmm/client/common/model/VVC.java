/*
 * Declares one term, the Configuration resource, as a URI string in ResourceUris and as a Jena
 * Resource built from that string.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class VVC {
  public static final String URI = "http://galbenia.net/ns/vvc#";
  public static final String PREFIX = "vvc";
  
 
  public static final Resource Configuration = new ResourceImpl(
      ResourceUris.Configuration);
  
  
  /**
   * VVC Resource URIs with no namespace prefixes
   */
  public interface ResourceUris {
    public static final String Configuration = URI + "Configuration";

  }
 
}
