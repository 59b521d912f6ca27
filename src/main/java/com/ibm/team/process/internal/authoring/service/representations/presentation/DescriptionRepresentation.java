/*
 * Base for resources whose presentation is a description view. The constructor fixes
 * presentationType, and getPresentation exposes the typed presentation field as a
 * ViewRepresentation.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;

public abstract class DescriptionRepresentation extends AbstractAuthoringRepresentation
{
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public DescriptionViewRepresentation presentation;

  /**
   * Sets the value "description" tested by the conditions on the practice, practice library and
   * process description forms.
   */
  public DescriptionRepresentation()
  {
    presentationType = "description";
  }

  public ViewRepresentation getPresentation()
  {
    return presentation;
  }
}
