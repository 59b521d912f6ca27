/*
 * The description form of a process description, selected when presentation-type is "description".
 * Along with the inherited description presentation, it holds a shared flag and the practice
 * references the process includes. Both are exposed through ISharable and IPractices, the same way
 * as in the practice library description form.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.ISharable;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;
import com.ibm.team.process.internal.common.rest.representations.RepresentationCondition;
import com.ibm.team.process.internal.common.rest.representations.RepresentationConditionType;

@Representation("ProcessDescription")
@RepresentationCondition(name = "presentation-type", namespace = @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/"), type = RepresentationConditionType.ELEMENT, value = "description")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class ProcessDescriptionDescriptionRepresentation extends DescriptionRepresentation implements IPractices, ISharable
{
  /**
   * Boxed, so null when no shared value was set.
   */
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Boolean shared;
  /**
   * The practice references of the process; each one carries its own shared flag and title.
   */
  @ElementList
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public PracticeReferenceRepresentation[] practices;

  /**
   * Replaces the list with the given array itself, with no copy, so the caller and this object
   * share it; null clears it.
   */
  public void setPractices(PracticeReferenceRepresentation[] value)
  {
    practices = value;
  }

  public Boolean getShared()
  {
    return shared;
  }

  public void setShared(Boolean shared)
  {
    this.shared = shared;
  }

  public PracticeReferenceRepresentation[] getPractices()
  {
    return practices;
  }
}
