/*
 * A practice reference carrying its title and shared flag as attributes, built on
 * AbstractReferenceRepresentation. PracticeReferenceRepresentation uses the same element name and
 * attributes but extends PublicReferenceRepresentation instead.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("practice")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class DescriptionPracticeReferenceRepresentation extends AbstractReferenceRepresentation
{
  @Attribute
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String title;
  /**
   * Primitive, so false when never set.
   */
  @Attribute
  public boolean shared;
}
