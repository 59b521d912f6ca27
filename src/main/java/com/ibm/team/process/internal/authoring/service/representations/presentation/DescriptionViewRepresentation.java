/*
 * The presentation element of a description, made of a list of sections.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("presentation")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class DescriptionViewRepresentation extends ViewRepresentation
{
  /**
   * Array order is the order of the section elements; null until assigned.
   */
  @ElementList
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public SectionRepresentation[] sections;
}
