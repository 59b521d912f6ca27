/*
 * Holds the change-log vocabulary under its own namespace. PropertyUris and ResourceUris hold the
 * string URIs, and Resources and Properties wrap each string as a Jena object. Fields in these
 * interfaces are implicitly public static final, so each object is created once, when its
 * interface is first initialized, and is shared afterwards.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class OSLC_TRS {
  public static final String URI = "http://galbenia.net/ns/trs#";
  /**
   * OSLC_TRS_V20 also uses the prefix trs with a different namespace, so one prefix mapping can
   * bind trs to only one of the two at a time.
   */
  public static final String PREFIX = "trs";

  /**
   * TRS property URIs with no namespace prefixes
   */
  public interface PropertyUris {
    public static final String base = URI + "base";
    public static final String changed = URI + "changed";
    public static final String changeLog = URI + "changeLog";
    /**
     * The local name here is the plural "changes", so it does not match a URI ending in "change".
     */
    public static final String changes = URI + "changes";
    public static final String cutoffEvent = URI + "cutoffEvent";
    public static final String order = URI + "order";
    public static final String previous = URI + "previous";
  }

  /**
   * TRS Resource URIs with no namespace prefixes
   */
  public interface ResourceUris {
    public static final String Creation = URI + "Creation";
    public static final String Modification = URI + "Modification";
    public static final String Deletion = URI + "Deletion";
    public static final String ChangeLog = URI + "ChangeLog";
    public static final String TrackedResourceSet = URI + "TrackedResourceSet";
  }

  public interface Resources {
    /**
     * Each Resource wraps the same-named string in ResourceUris, so Deletion is URI followed by
     * "Deletion".
     */
    Resource Creation = new ResourceImpl(ResourceUris.Creation);
    Resource Modification = new ResourceImpl(ResourceUris.Modification);
    Resource Deletion = new ResourceImpl(ResourceUris.Deletion);
    Resource ChangeLog = new ResourceImpl(ResourceUris.ChangeLog);
    Resource TrackedResourceSet = new ResourceImpl(ResourceUris.TrackedResourceSet);
  }

  public interface Properties {
    /**
     * Each Property wraps the same-named string in PropertyUris and is read as
     * OSLC_TRS.Properties.base and so on.
     */
    Property base = new PropertyImpl(PropertyUris.base);
    Property changed = new PropertyImpl(PropertyUris.changed);
    Property changeLog = new PropertyImpl(PropertyUris.changeLog);
    Property changes = new PropertyImpl(PropertyUris.changes);
    Property cutoffEvent = new PropertyImpl(PropertyUris.cutoffEvent);
    Property order = new PropertyImpl(PropertyUris.order);
    Property previous = new PropertyImpl(PropertyUris.previous);
  }
}
