/*
 * Declares an auditable item type that is also its own handle, with a string attribute and an
 * ExtractedContentHandle reference, each having get, set, unset and isSet.
 */
package com.ibm.team.repository.internal.tests.omtest;

import com.ibm.team.repository.common.model.Auditable;

/**
 * Auditable New Type 0
 */
public interface AuditableNewType0 extends Auditable, AuditableNewType0Handle {
    String getCombinedAttrib();

    void setCombinedAttrib(String combinedAttrib);

    void unsetCombinedAttrib();

    boolean isSetCombinedAttrib();

    ExtractedContentHandle getExtracted();

    void setExtracted(ExtractedContentHandle extractedContent);

    void unsetExtracted();

    boolean isSetExtracted();

} // AuditableNewType0
