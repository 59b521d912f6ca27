package com.ibm.team.workitem.common.internal.model;

import com.ibm.team.repository.common.model.AuditableHandle;
import com.ibm.team.workitem.common.model.IAttachmentHandle;

/**
 * The handle of an attachment.
 */
public interface AttachmentHandle extends AuditableHandle, IAttachmentHandle {
}
