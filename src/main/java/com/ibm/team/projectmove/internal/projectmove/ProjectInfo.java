/*
 * Helper value for a project that pairs a URL string with a handle to a repository item. Each
 * field has get, set, unset and isSet, so callers can check presence before reading.
 */
package com.ibm.team.projectmove.internal.projectmove;

import com.ibm.team.repository.common.IItemHandle;

/**
 * <!-- begin-model-doc -->
 * 					Each instance describes a project
 * 				
 * <!-- end-model-doc -->
 * 
 * 
 * @model superTypes="com.ibm.team.repository.common.model.Helper"
 *
 */
public interface ProjectInfo extends com.ibm.team.repository.common.model.Helper {
    String getUrl();

    void setUrl(String url);

    void unsetUrl();

    boolean isSetUrl();

    IItemHandle getItem();

    void setItem(IItemHandle item);

    void unsetItem();

    boolean isSetItem();

} // ProjectInfo
