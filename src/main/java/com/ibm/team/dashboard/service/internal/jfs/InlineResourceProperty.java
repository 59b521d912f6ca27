/*
 * Package-private value holder that groups a URI, a local name and a parent object, with no
 * behavior of its own.
 */
package com.ibm.team.dashboard.service.internal.jfs;

class InlineResourceProperty {
    String uri;
    String localName;
    Object parent;
    
    public InlineResourceProperty(String uri, String localName, Object parent) {
        super();
        this.uri = uri;
        this.localName = localName;
        this.parent = parent;
    }
}
