/*
 * Declares a subject–predicate–object record whose object is a string, with get, set, unset and
 * isSet methods for each of the three attributes.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public interface StringTriple extends Helper {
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
