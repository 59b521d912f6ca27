/*
 * A reference to a practice under the name "practice", of the kind held by libraries, process
 * descriptions and groupings. It adds the practice's title and a shared flag as attributes to
 * PublicReferenceRepresentation.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("practice")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeReferenceRepresentation extends PublicReferenceRepresentation
{
  @Attribute
  public boolean shared;
  @Attribute
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String title;
}
