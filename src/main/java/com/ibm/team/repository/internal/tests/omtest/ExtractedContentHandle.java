/*
 * Handle type for ExtractedContent, used as AuditableNewType0's extracted reference type.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface ExtractedContentHandle extends AuditableHandle {
    // marker interface
}
