/*
 * The full description form of a practice, chosen when the presentation-type element equals
 * "description", the value the DescriptionRepresentation constructor sets. It adds a shared flag,
 * exposed through the ISharable accessors, and a reference to the practice's attachments.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

@Representation("Practice")
@RepresentationCondition(name = "presentation-type", namespace = @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"), type = RepresentationConditionType.ELEMENT, value = "description")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeDescriptionRepresentation extends DescriptionRepresentation implements ISharable
{
  /**
   * Boxed so null can stand for a missing shared element, unlike the primitive flag on practice
   * references.
   */
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Boolean shared;
  /**
   * A reference to the attachment list, not the attachments themselves.
   */
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public AttachmentsReferenceRepresentation attachments;

  public Boolean getShared()
  {
    return shared;
  }

  public void setShared(Boolean shared)
  {
    this.shared = shared;
  }
}
