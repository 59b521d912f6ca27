/*
 * Wraps a list of association references under an "Associations" root in the default-prefix
 * namespace.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("Associations")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class AssociationsRepresentation extends AuthoringRepresentationBase
{
  /**
   * Each entry is an association reference element. Like any array field, it stays null until
   * assigned.
   */
  @ElementList
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public AssociationReferenceRepresentation[] associations;
}
