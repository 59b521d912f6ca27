/*
 * Item reference to one attachment: the same object goes to the superclass constructor and into a
 * field that getAttachment returns as IAttachment.
 */
package com.ibm.team.workitem.web.model.links.reference;

import com.ibm.team.workitem.api.common.IAttachment;
import com.ibm.team.workitem.web.model.Attachment;

public class AttachmentReference extends ItemReference {

	private final Attachment _attachment;

	public AttachmentReference(Attachment attachment) {
		super(attachment);
		_attachment = attachment;
	}

	public IAttachment getAttachment() {
		return _attachment;
	}

}
