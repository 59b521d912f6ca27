package com.ibm.team.process.common;

/**
 * A handle to a process attachment.
 */
public interface IProcessAttachmentHandle extends IProcessItemHandle {
}
