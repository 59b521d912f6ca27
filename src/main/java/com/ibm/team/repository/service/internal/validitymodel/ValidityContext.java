/*
 * Declares a simple item holding a name and a description, each with get, set, unset and isSet
 * accessors, so a cleared value differs from one never assigned.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.service.validity.IValidityContext;

public interface ValidityContext extends SimpleItem, ValidityContextHandle, IValidityContext {

    String getName();

    void setName(String newName);

    void unsetName();

    boolean isSetName();

    String getDescription();

    void setDescription(String newDescription);

    void unsetDescription();

    boolean isSetDescription();
}
