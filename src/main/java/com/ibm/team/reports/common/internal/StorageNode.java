/*
 * Defines a stored repository item addressed by type, key and sub-key strings, carrying an
 * IContent payload. Each field has set, unset and is-set accessors, and the item also serves as
 * its own StorageNodeHandle, so it can be passed wherever a handle is wanted.
 */
package com.ibm.team.reports.common.internal;

public interface StorageNode extends com.ibm.team.repository.common.model.SimpleItem, StorageNodeHandle,
        com.ibm.team.reports.common.IStorageNode {
    java.lang.String getType();
    void setType(java.lang.String newType);
    void unsetType();
    boolean isSetType();
    java.lang.String getKey();
    void setKey(java.lang.String newKey);
    void unsetKey();
    boolean isSetKey();
    java.lang.String getSubKey();
    void setSubKey(java.lang.String newSubKey);
    void unsetSubKey();
    boolean isSetSubKey();
    com.ibm.team.repository.common.IContent getContent();
    void setContent(com.ibm.team.repository.common.IContent newContent);
    void unsetContent();
    boolean isSetContent();
}
