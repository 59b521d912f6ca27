/*
 * Declares a naming-policy record of four string attributes and one int counter, each with get,
 * set, unset and isSet methods.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.repository.common.model.Helper;

public interface MemberNamingPolicy extends Helper {
    //String Attributes
    
    String getScheme();
    void setScheme(String newScheme);
    void unsetScheme();
    boolean isSetScheme();
    
    String getEntryPath();
    void setEntryPath(String newEntryPath);
    void unsetEntryPath();
    boolean isSetEntryPath();
    
    String getMediaPath();
    void setMediaPath(String newMediaPath);
    void unsetMediaPath();
    boolean isSetMediaPath();
    
    String getClashPolicy();
    void setClashPolicy(String newClashPolicy);
    void unsetClashPolicy();
    boolean isSetClashPolicy();
    
    //Integer Attributes
    
    int getSerialCounter();
    /**
     * The counter is a primitive int and cannot signal absence by itself, so callers use
     * isSetSerialCounter to tell an unset counter from one holding a value.
     */
    void setSerialCounter(int newSerialCounter);
    void unsetSerialCounter();
    boolean isSetSerialCounter();
    
}
