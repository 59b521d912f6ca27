/*
 * Lays out the change-log vocabulary the same way as OSLC_TRS but under a different namespace.
 * Strings sit in PropertyUris and ResourceUris, and the Jena objects built from them sit in
 * Resources and Properties. Because the namespaces differ, no term here shares a URI with a term
 * in OSLC_TRS, even where the local names match.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class OSLC_TRS_V20 {
  public static final String URI = "http://open-services.net/ns/core/trs#";
  public static final String PREFIX = "trs";

  /**
   * TRS property URIs with no namespace prefixes
   */
  public interface PropertyUris {
    public static final String base = URI + "base";
    public static final String changed = URI + "changed";
    public static final String changeLog = URI + "changeLog";
    /**
     * change is URI followed by the singular "change", so data using a plural local name will not
     * match this property.
     */
    public static final String change = URI + "change";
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
     * Resources and Properties hold implicitly public static final fields, each built from the
     * same-named string, and are read as OSLC_TRS_V20.Resources.Creation and so on.
     */
    Resource Creation = new ResourceImpl(ResourceUris.Creation);
    Resource Modification = new ResourceImpl(ResourceUris.Modification);
    Resource Deletion = new ResourceImpl(ResourceUris.Deletion);
    Resource ChangeLog = new ResourceImpl(ResourceUris.ChangeLog);
    Resource TrackedResourceSet = new ResourceImpl(ResourceUris.TrackedResourceSet);
  }

  public interface Properties {
    /**
     * These objects are created when Properties is first initialized and are then shared by every
     * caller.
     */
    Property base = new PropertyImpl(PropertyUris.base);
    Property changed = new PropertyImpl(PropertyUris.changed);
    Property changeLog = new PropertyImpl(PropertyUris.changeLog);
    Property change = new PropertyImpl(PropertyUris.change);
    Property cutoffEvent = new PropertyImpl(PropertyUris.cutoffEvent);
    Property order = new PropertyImpl(PropertyUris.order);
    Property previous = new PropertyImpl(PropertyUris.previous);
  }
}
