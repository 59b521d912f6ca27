/*
 * Declares a subject–predicate–object record whose object is a primitive int, with get, set, unset
 * and isSet methods for each of the three attributes.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public interface IntegerTriple extends Helper {
    String getSubjectId();
    void setSubjectId(String newSubjectId);
    void unsetSubjectId();
    boolean isSetSubjectId();
    
    String getPredicate();
    void setPredicate(String newPredicate);
    void unsetPredicate();
    boolean isSetPredicate();
    
    /**
     * A primitive int cannot be null, so an unset object is indistinguishable here from a real
     * value; isSetObject tells them apart.
     */
    int getObject();
    void setObject(int newObject);
    void unsetObject();
    boolean isSetObject();
    
}
