/*
 * The structure form of a practice, selected when the presentation-type element equals
 * "structure". PracticeDescriptionRepresentation shares the name "Practice" but is selected by
 * "description". This form adds a shared flag through ISharable and a reference to the practice's
 * attachments.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

@Representation("Practice")
@RepresentationCondition(name = "presentation-type", namespace = @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"), type = RepresentationConditionType.ELEMENT, value = "structure")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeStructureRepresentation extends StructureRepresentation implements ISharable
{
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Boolean shared;
  /**
   * Holds the same reference type as the attachments field of PracticeDescriptionRepresentation,
   * but under a different field name.
   */
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public AttachmentsReferenceRepresentation attachmentsUrl;

  public Boolean getShared()
  {
    return shared;
  }

  public void setShared(Boolean shared)
  {
    this.shared = shared;
  }
}
