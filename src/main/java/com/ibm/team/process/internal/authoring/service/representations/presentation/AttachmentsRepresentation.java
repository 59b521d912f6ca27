/*
 * Top-level document for an attachment list. Its root is named "RDF" in the RDF syntax namespace,
 * while the entries sit in the default-prefix namespace.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AuthoringRepresentationBase;
import com.ibm.team.process.internal.common.rest.representations.ElementList;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("RDF")
@Namespace(prefix = "rdf", uri = "http://www.w3.org/1999/02/22-rdf-syntax-ns#")
public class AttachmentsRepresentation extends AuthoringRepresentationBase
{
  /**
   * Holds full AttachmentRepresentation entries, not references.
   */
  @ElementList
  @Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
  public AttachmentRepresentation[] attachments;
}
