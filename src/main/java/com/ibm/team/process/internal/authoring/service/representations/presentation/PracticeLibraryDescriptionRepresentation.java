/*
 * The description form of a practice library, selected when presentation-type is "description".
 * Besides the inherited description presentation, it holds a shared flag and the list of practice
 * references in the library. These are exposed through ISharable and IPractices, so callers can
 * read or replace them without knowing the concrete class.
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
public class PracticeLibraryDescriptionRepresentation extends DescriptionRepresentation implements ISharable, IPractices
{
  @Element
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Boolean shared;
  /**
   * Written as repeated practice reference elements, each with its own shared flag and title.
   */
  @ElementList
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public PracticeReferenceRepresentation[] practices;

  public Boolean getShared()
  {
    return shared;
  }

  public void setShared(Boolean shared)
  {
    this.shared = shared;
  }

  /**
   * Stores the given array itself, not a copy, so later changes to that array show here; passing
   * null clears the list.
   */
  public void setPractices(PracticeReferenceRepresentation[] value)
  {
    practices = value;
  }

  public PracticeReferenceRepresentation[] getPractices()
  {
    return practices;
  }
}
