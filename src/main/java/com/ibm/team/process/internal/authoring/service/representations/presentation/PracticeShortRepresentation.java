/*
 * A short summary of a practice, used as the entry type of the list in PracticesRepresentation. It
 * is a plain AuthoringRepresentationBase with an rdf about attribute and Dublin Core language,
 * title and description elements, and it has neither a presentation nor a shared flag.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.common.rest.representations.Attribute;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("Practice")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class PracticeShortRepresentation extends AuthoringRepresentationBase
{
  @Attribute
  @Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
  public String about;
  /**
   * Language is a dc element here, where AbstractAuthoringRepresentation uses an xml lang
   * attribute.
   */
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String language;
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String title;
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String description;
}
