/*
 * Pairs each kind of repository item with an identifier string and a message key, and turns that
 * key into a client display name through Messages when asked.
 */
package com.ibm.team.rtc.relm.internal;

enum ItemType {
    BASELINE("com.ibm.team.scm.Baseline", "ItemType.Baseline"),
    COMPONENT("com.ibm.team.scm.Component", "ItemType.Component"),
    STREAM("com.ibm.team.scm.Workspace", "ItemType.Stream"),
    SNAPSHOT("com.ibm.team.scm.BaselineSet", "ItemType.BaselineSet");
    
    private final String id;
    private final String displaynameKey;


    private ItemType(String id, String displaynameKey) {
        this.id = id;
        this.displaynameKey = displaynameKey;        
    }
    
    
    public String id() {
        return this.id;
    }


    /**
     * The key is looked up again on every call rather than cached, so the result is whatever
     * Messages returns for it at that moment.
     */
    public String clientDisplayname() {
        return Messages.getClientString(this.displaynameKey);
    }
    
}
