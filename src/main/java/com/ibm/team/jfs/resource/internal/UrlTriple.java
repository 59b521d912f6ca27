/*
 * Declares a subject–predicate–object record whose object is held as a plain string, not a URL
 * type, with get, set, unset and isSet methods for each attribute.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public interface UrlTriple extends Helper {
    //String Attributes
    
    String getSubjectId();
    void setSubjectId(String newSubjectId);
    void unsetSubjectId();
    boolean isSetSubjectId();
    
    String getPredicate();
    void setPredicate(String newPredicate);
    void unsetPredicate();
    boolean isSetPredicate();
    
    String getObject();
    void setObject(String newObject);
    void unsetObject();
    boolean isSetObject();
    
}
