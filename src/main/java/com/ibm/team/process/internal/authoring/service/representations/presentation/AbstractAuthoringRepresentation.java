/*
 * Base for authoring resources that carry a presentation. It holds the common metadata fields,
 * each annotated as an attribute or an element and tagged with the namespace it belongs to, and
 * leaves the presentation payload to subclasses through getPresentation. DescriptionRepresentation
 * sets presentationType to "description" in its constructor, and that is the value the conditions
 * on its subclasses test.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.authoring.service.representations.LockedByRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.ReadOnly;

public abstract class AbstractAuthoringRepresentation extends AuthoringRepresentationBase
{
  @Attribute
  @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
  public String about;
  @Attribute
  @Namespace(prefix = "xml", uri = "http://www.w3.org/XML/1998/namespace")
  public String lang;
  /**
   * Mapped to the element name "default", which cannot be a Java field name. It is boxed so that
   * null marks a value that was never given.
   */
  @Element(value = "default")
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Boolean isDefault;
  /**
   * Kept as text rather than a Boolean, so whatever the element holds is stored as is.
   */
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public String archived;
  /*
   * Read-only element.
   */
  @Element
  @ReadOnly
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public String languages;
  @Element(value = "presentation-type")
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public String presentationType;
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String title;
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String description;
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public OwnerRepresentation owner;
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public LockedByRepresentation lockedBy;

  /**
   * Returns the subclass's view payload, which is null when its presentation field was never set.
   */
  public abstract ViewRepresentation getPresentation();
}
