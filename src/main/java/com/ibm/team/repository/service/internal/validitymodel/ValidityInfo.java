/*
 * Declares an auditable record linking a source to a target, each identified by a concept id plus
 * a content hash, along with a link type, a description, a status and an owning context. Every
 * property has get, set, unset and isSet, so callers can tell an assigned value from one never
 * set.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.service.validity.IValidityInfo;

public interface ValidityInfo extends Auditable, ValidityInfoHandle, IValidityInfo {

    String getLinktype();

    void setLinktype(String newLinktype);

    void unsetLinktype();

    boolean isSetLinktype();

    String getValidityDescription();

    void setValidityDescription(String newValidityDescription);

    void unsetValidityDescription();

    boolean isSetValidityDescription();

    String getSourceConceptId();

    void setSourceConceptId(String newSourceConceptId);

    void unsetSourceConceptId();

    boolean isSetSourceConceptId();

    String getSourceContentHash();

    void setSourceContentHash(String newSourceContentHash);

    void unsetSourceContentHash();

    boolean isSetSourceContentHash();

    String getTargetConceptId();

    void setTargetConceptId(String newTargetConceptId);

    void unsetTargetConceptId();

    boolean isSetTargetConceptId();

    String getTargetContentHash();

    void setTargetContentHash(String newTargetContentHash);

    void unsetTargetContentHash();

    boolean isSetTargetContentHash();

    /**
     * isSetStatus reports whether a status was assigned at all, apart from which constant it
     * holds.
     */
    ValidityStatus getStatus();

    void setStatus(ValidityStatus newStatus);

    void unsetStatus();

    boolean isSetStatus();

    /**
     * The context is kept as a handle reference, not as the context item itself.
     */
    IValidityContextHandle getValidityContext();

    void setValidityContext(IValidityContextHandle newValidityContext);

    void unsetValidityContext();

    boolean isSetValidityContext();
}
