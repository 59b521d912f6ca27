/*
 * Defines Jena RDF terms for the core namespace. The nested PropertyUris and ResourceUris
 * interfaces build string URIs by appending a local name to URI, and the class-level constants
 * wrap those strings as Jena Property and Resource objects for use in statements and queries.
 * PREFIX and PREFIX_MAPPING pair the short prefix with the namespace so that names can be written
 * or read in prefixed form. OSLC_Core_V20 extends this class, inheriting these constants and
 * adding or hiding terms.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.shared.PrefixMapping;

public class OSLC_Core_V10 {
  public static final String URI = "http://open-services.net/ns/core#";
  public final static String PREFIX = "oslc";
  /**
   * setNsPrefix returns the mapping it was called on, so this chain stores a mapping that already
   * binds PREFIX to URI, letting oslc:name stand for URI followed by "name". It is one shared
   * static instance, so a change made by any caller is seen by all.
   */
  public final static PrefixMapping PREFIX_MAPPING = PrefixMapping.Factory.create()
      .setNsPrefix(PREFIX, URI);

  // *************************************************
  // Common RDF Vocabulary
  // *************************************************
  public static final Resource ServiceProviderCatalog = new ResourceImpl(
      ResourceUris.ServiceProviderCatalog);
  /**
   * These ResourceImpl objects are created without a Model and carry only their URI, so the same
   * constant can be used as a subject or object in statements of any model.
   */
  public static final Resource ServiceProvider = new ResourceImpl(
      ResourceUris.ServiceProvider);
  public static final Resource Service = new ResourceImpl(
      ResourceUris.Service);
  public static final Resource QueryCapability = new ResourceImpl(
      ResourceUris.QueryCapability);
  public static final Resource CreationFactory = new ResourceImpl(
      ResourceUris.CreationFactory);
  /**
   * This field named Property holds a Resource, not a Property. Java resolves type names and
   * variable names by context, so the declarations below still read Property as the Jena type.
   */
  public static final Resource Property = new ResourceImpl(
      ResourceUris.Property);

  /**
   * Each Property takes its URI from the same-named string in PropertyUris, so
   * serviceProviderCatalog is URI followed by "serviceProviderCatalog". Those strings are
   * compile-time constants, so they are already fixed when these fields initialize, even though
   * the interface is declared further down.
   */
  public static final Property serviceProviderCatalog = new PropertyImpl(
      PropertyUris.serviceProviderCatalog);
  public static final Property serviceProvider = new PropertyImpl(
      PropertyUris.serviceProvider);

  public static final Property creation = new PropertyImpl(
      PropertyUris.creation);
  public static final Property details = new PropertyImpl(
      PropertyUris.details);
  public static final Property queryBase = new PropertyImpl(
      PropertyUris.queryBase);
  public static final Property queryCapability = new PropertyImpl(
      PropertyUris.queryCapability);
  public static final Property resourceType = new PropertyImpl(
      PropertyUris.resourceType);
  public static final Property resourceShape = new PropertyImpl(
      PropertyUris.resourceShape);
  public static final Property instanceShape = new PropertyImpl(
      PropertyUris.instanceShape);

  public static final Property property = new PropertyImpl(
      PropertyUris.property);
  public static final Property valueType = new PropertyImpl(
      PropertyUris.valueType);
  public static final Property propertyDefinition = new PropertyImpl(
      PropertyUris.propertyDefinition);
  public static final Property range = new PropertyImpl(
      PropertyUris.range);
  public static final Property occurs = new PropertyImpl(
      PropertyUris.occurs);
  public static final Property name = new PropertyImpl(
      PropertyUris.name);

  public static final Property nextPage = new PropertyImpl(
      PropertyUris.nextPage);

  /**
   * Compact and Preview keep capitalized local names but are still built as Property objects, and
   * URI matching is case-sensitive against "Compact" and "Preview".
   */
  public static final Property Compact = new PropertyImpl(
      PropertyUris.Compact);
  public static final Property smallPreview = new PropertyImpl(
      PropertyUris.smallPreview);
  public static final Property largePreview = new PropertyImpl(
      PropertyUris.largePreview);
  public static final Property Preview = new PropertyImpl(
      PropertyUris.Preview);
  public static final Property document = new PropertyImpl(
      PropertyUris.document);
  public static final Property icon = new PropertyImpl(
      PropertyUris.icon);
  public static final Property hintWidth = new PropertyImpl(
      PropertyUris.hintWidth);
  public static final Property hintHeight = new PropertyImpl(
      PropertyUris.hintHeight);
  public static final Property initialHeight = new PropertyImpl(
      PropertyUris.initialHeight);

  /**
   * OSLC property URIs with no namespace prefixes
   */
  public interface PropertyUris {
    /**
     * Interface fields are implicitly static and final, so these strings are read as
     * OSLC_Core_V10.PropertyUris.name without an instance.
     */
    public static final String serviceProviderCatalog = URI
        + "serviceProviderCatalog";
    public static final String serviceProvider = URI + "serviceProvider";

    public static final String creation = URI + "creation";
    public static final String details = URI + "details";
    public static final String queryBase = URI + "queryBase";
    public static final String queryCapability = URI + "queryCapability";
    public static final String resourceType = URI + "resourceType";
    public static final String resourceShape = URI + "resourceShape";
    public static final String instanceShape = URI + "instanceShape";

    public static final String property = URI + "property";
    public static final String valueType = URI + "valueType";
    public static final String propertyDefinition = URI + "propertyDefinition";
    public static final String range = URI + "range";
    public static final String occurs = URI + "occurs";
    public static final String name = URI + "name";

    public static final String nextPage = URI + "nextPage";

    public static final String Compact = URI + "Compact";
    public static final String smallPreview = URI + "smallPreview";
    public static final String largePreview = URI + "largePreview";
    public static final String Preview = URI + "Preview";
    public static final String document = URI + "document";
    public static final String icon = URI + "icon";
    public static final String hintWidth = URI + "hintWidth";
    public static final String hintHeight = URI + "hintHeight";
    public static final String initialHeight = URI + "initialHeight";
  }

  /**
   * OSLC Resource URIs with no namespace prefixes
   */
  public interface ResourceUris {
    /**
     * Resource URIs follow the same URI-plus-local-name rule but start with a capital letter,
     * which separates ServiceProvider here from the serviceProvider property URI.
     */
    public static final String ServiceProviderCatalog = URI
        + "ServiceProviderCatalog";
    public static final String ServiceProvider = URI + "ServiceProvider";
    public static final String Service = URI + "Service";
    public static final String QueryCapability = URI + "QueryCapability";
    public static final String CreationFactory = URI + "CreationFactory";
    public static final String Property = URI + "Property";
  }
}
