/*
 * Names the patch vocabulary twice: as URI strings in PropertyUris and as Jena Property objects in
 * Properties, with each object built from the same-named string.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;

public class OSLC_TRSPatch {
  public static final String URI = "http://open-services.net/ns/core/trspatch#";
  public static final String PREFIX = "trspatch";

  // *************************************************
  // Vocabulary
  // *************************************************
  /**
   * OSLC-TRS Patch property URIs with no namespace prefixes
   */
  public interface PropertyUris {
    /**
     * The Java names spell ETag with a capital T, but the local names end in "Etag". Matching goes
     * by the URI string, so lookups must use these constants rather than a name spelled from the
     * field.
     */
    public static final String afterETag = URI + "afterEtag";
    public static final String beforeETag = URI + "beforeEtag";
    public static final String createdFrom = URI + "createdFrom";
    public static final String rdfPatch = URI + "rdfPatch";
  }

  public interface Properties {
    Property afterETag = new PropertyImpl(PropertyUris.afterETag);
    Property beforeETag = new PropertyImpl(PropertyUris.beforeETag);
    Property createdFrom = new PropertyImpl(PropertyUris.createdFrom);
    Property rdfPatch = new PropertyImpl(PropertyUris.rdfPatch);
  }
}
