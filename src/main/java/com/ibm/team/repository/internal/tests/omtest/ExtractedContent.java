/*
 * Auditable item holding a contained IContent and a UUID back pointer, each with get, set, unset
 * and isSet; AuditableNewType0 refers to it through ExtractedContentHandle.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;

/**
 * Extracted Content
 */
public interface ExtractedContent extends Auditable, ExtractedContentHandle {
    IContent getTheContent();

    void setTheContent(IContent content);

    void unsetTheContent();

    boolean isSetTheContent();

    UUID getBackPointer();

    void setBackPointer(UUID value);

    void unsetBackPointer();

    boolean isSetBackPointer();

}
