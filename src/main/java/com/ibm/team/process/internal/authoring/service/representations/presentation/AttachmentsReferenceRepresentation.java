/*
 * Names the reference element "attachments", the type of the attachment links held by
 * PracticeDescriptionRepresentation and PracticeStructureRepresentation. It declares no members of
 * its own.
 */
package com.ibm.team.process.internal.authoring.service.representations.presentation;

import com.ibm.team.process.internal.authoring.service.representations.AbstractReferenceRepresentation;
import com.ibm.team.process.internal.common.rest.representations.Namespace;
import com.ibm.team.process.internal.common.rest.representations.Representation;

@Representation("attachments")
@Namespace(prefix = "", uri = "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/")
public class AttachmentsReferenceRepresentation extends AbstractReferenceRepresentation
{
}
