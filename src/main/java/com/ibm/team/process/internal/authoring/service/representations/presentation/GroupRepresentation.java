/*
 * A labelled grouping that forms a tree: its nodes may be further groupings or references to
 * practices and practice elements, mixed in one list.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.LabelRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.MixedElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("grouping")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class GroupRepresentation extends LabelRepresentation
{
  /**
   * Entries may be any of the three listed classes in any mix and order, so code reading it must
   * test each one with instanceof before casting.
   */
  @MixedElementList({ GroupRepresentation.class, PracticeElementReferenceRepresentation.class, PracticeReferenceRepresentation.class })
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public Object[] nodes;
  /**
   * Here archived is an attribute, whereas AbstractAuthoringRepresentation writes archived as an
   * element.
   */
  @Attribute
  public String archived;
}
