/*
 * Adds more Jena terms to the core vocabulary, using the inherited URI so that every string shares
 * the parent's namespace. Its nested PropertyUris and ResourceUris hide the parent's interfaces
 * inside this class, so unqualified names there resolve here first. Terms not redeclared here,
 * such as name, stay reachable as inherited static fields or through OSLC_Core_V10.PropertyUris.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class OSLC_Core_V20 extends OSLC_Core_V10 {
  // *************************************************
  // Common RDF Vocabulary
  // *************************************************
  public static final Resource Dialog = new ResourceImpl(
      ResourceUris.Dialog);
  public static final Resource ResourceShape = new ResourceImpl(
      ResourceUris.ResourceShape);
  /**
   * This field named Resource holds a Resource built from ResourceUris.Resource. As with Property
   * in the parent, declarations here still read Resource as the Jena type.
   */
  public static final Resource Resource = new ResourceImpl(
      ResourceUris.Resource);

  public static final Property dialog = new PropertyImpl(
      PropertyUris.dialog);
  public static final Property domain = new PropertyImpl(
      PropertyUris.domain);
  public static final Property label = new PropertyImpl(
      PropertyUris.label);
  /**
   * resourceType, valueType and range repeat names from OSLC_Core_V10 and hide those fields. They
   * are new objects built from the same URI strings, so OSLC_Core_V20.range and
   * OSLC_Core_V10.range are separate instances for one term.
   */
  public static final Property resourceType = new PropertyImpl(
      PropertyUris.resourceType);
  public static final Property service = new PropertyImpl(
      PropertyUris.service);
  public static final Property selectionDialog = new PropertyImpl(
      PropertyUris.selectionDialog);
  public static final Property usage = new PropertyImpl(
      PropertyUris.usage);
  public static final Property describes = new PropertyImpl(
      PropertyUris.describes);
  /**
   * default is a Java keyword, so the field is named defaultProp and its string defaultUri, while
   * the URI itself ends in "default".
   */
  public static final Property defaultProp = new PropertyImpl(
      PropertyUris.defaultUri);
  public static final Property hidden = new PropertyImpl(
      PropertyUris.hidden);
  public static final Property valueType = new PropertyImpl(
      PropertyUris.valueType);
  public static final Property range = new PropertyImpl(
      PropertyUris.range);
  public static final Property valueShape = new PropertyImpl(
      PropertyUris.valueShape);

  /**
   * OSLC property URIs with no namespace prefixes
   */
  public interface PropertyUris {
    public static final String dialog = URI + "dialog";
    public static final String domain = URI + "domain";
    public static final String label = URI + "label";
    public static final String resourceType = URI + "resourceType";
    public static final String service = URI + "service";
    public static final String selectionDialog = URI + "selectionDialog";
    public static final String usage = URI + "usage";
    public static final String describes = URI + "describes";
    public static final String defaultUri = URI + "default";
    public static final String hidden = URI + "hidden";
    public static final String valueType = URI + "valueType";
    public static final String range = URI + "range";
    public static final String valueShape = URI + "valueShape";
  }

  /**
   * OSLC Resource URIs with no namespace prefixes
   */
  public interface ResourceUris {
    public static final String Dialog = URI + "Dialog";
    public static final String ResourceShape = URI + "ResourceShape";
    public static final String Resource = URI + "Resource";
  }
}
