/*
 * Exposes one provenance term, wasDerivedFrom, as a URI string and as a Jena Property.
 * PREFIX_MAPPING binds prov to the namespace in the same way as the core vocabulary.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.shared.PrefixMapping;

public class Prov {
  public static final String URI = "http://www.w3.org/ns/prov#";
  public final static String PREFIX = "prov";
  /**
   * setNsPrefix returns the mapping itself, so this chain yields a mapping that already holds the
   * prov binding.
   */
  public final static PrefixMapping PREFIX_MAPPING = PrefixMapping.Factory.create()
      .setNsPrefix(PREFIX, URI);

  // *************************************************
  // Vocabulary
  // *************************************************
  public static final Property wasDerivedFrom = new PropertyImpl(
      PropertyUris.wasDerivedFrom);

  /**
   * Prov property URIs with no namespace prefixes
   */
  public interface PropertyUris {
    public static final String wasDerivedFrom = URI + "wasDerivedFrom";
  }

  /**
   * Prov Resource URIs with no namespace prefixes
   */
  public interface ResourceUris {
  }
}
