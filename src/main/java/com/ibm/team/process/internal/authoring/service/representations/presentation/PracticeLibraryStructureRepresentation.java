/*
 * The structure form of a practice library, built on StructureRepresentation, with a shared flag
 * exposed through ISharable and a list of practice references. Its RepresentationCondition tests
 * presentation-type for the value "description". Unlike the library description form, it does not
 * implement IPractices, so its practices field can only be reached directly.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

@Representation("PracticeLibrary")
@RepresentationCondition(name = "presentation-type", namespace = @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"), type = RepresentationConditionType.ELEMENT, value = "description")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeLibraryStructureRepresentation extends StructureRepresentation implements ISharable
{
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Boolean shared;
  /**
   * Repeated practice reference elements; null until assigned.
   */
  @ElementList
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public PracticeReferenceRepresentation[] practices;

  /**
   * Returns null when shared was never set, since the field is boxed.
   */
  public Boolean getShared()
  {
    return shared;
  }

  public void setShared(Boolean shared)
  {
    this.shared = shared;
  }
}
