/*
 * Declares a subject–predicate–object record whose object is a java.sql.Timestamp. Each of its
 * three attributes has get, set, unset and isSet methods.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;

public interface TimestampTriple extends Helper {
    //String Attributes
    
    String getSubjectId();
    void setSubjectId(String newSubjectId);
    void unsetSubjectId();
    boolean isSetSubjectId();
    
    String getPredicate();
    void setPredicate(String newPredicate);
    void unsetPredicate();
    boolean isSetPredicate();
    
    // Object Attributes
    
    Timestamp getObject();
    void setObject(Timestamp newObject);
    void unsetObject();
    boolean isSetObject();
    
}
