/*
 * A single field element: the base field data from AbstractFieldRepresentation plus a localized
 * attribute and the element's text content.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AbstractFieldRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.Text;

@Representation("field")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class FieldRepresentation extends AbstractFieldRepresentation
{
  /**
   * Primitive flag, false unless set.
   */
  @Attribute
  public boolean localized;
  /**
   * The element's character content, not a child element.
   */
  @Text
  public String text;
}
