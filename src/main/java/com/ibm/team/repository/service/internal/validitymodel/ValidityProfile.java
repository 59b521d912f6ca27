/*
 * Declares an auditable profile holding a name and a description, each with get, set, unset and
 * isSet accessors to separate cleared values from assigned ones.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.service.validity.IValidityProfile;

public interface ValidityProfile extends Auditable, ValidityProfileHandle, IValidityProfile {

    String getName();

    void setName(String newName);

    void unsetName();

    boolean isSetName();

    String getDescription();

    void setDescription(String newDescription);

    void unsetDescription();

    boolean isSetDescription();
}
