/*
 * Describes one attachment, adding Dublin Core created and creator elements to the fields of
 * AbstractAttachmentRepresentation.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AbstractAttachmentRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.CreatorRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Element;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("Attachment")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class AttachmentRepresentation extends AbstractAttachmentRepresentation
{
  /**
   * Creation time held as text; no date parsing happens here.
   */
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public String created;
  /**
   * A nested creator representation rather than a plain string, written as a child element in the
   * dc namespace.
   */
  @Element
  @Namespace(prefix = "dc", uri = "http://purl.org/dc/terms/")
  public CreatorRepresentation creator;
}
