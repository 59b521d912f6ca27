package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.IProcessAttachment;

/**
 * The process attachment item as the process component itself sees it.
 */
public interface ProcessAttachment extends IProcessAttachment {
}
