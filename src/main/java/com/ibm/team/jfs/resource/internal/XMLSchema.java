/*
 * Declares a schema record combining SimpleItem, its handle type and the public IXMLSchema. It has
 * namespace strings, a type restriction, a list of index descriptions and a handle to an indexer
 * resource.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.IXMLSchema;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

public interface XMLSchema extends SimpleItem, XMLSchemaHandle, IXMLSchema {
    String getNamespace();
    void setNamespace(String newNamespace);
    void unsetNamespace();
    boolean isSetNamespace();
    
    String getOnlyForType();
    void setOnlyForType(String newOnlyForType);
    void unsetOnlyForType();
    boolean isSetOnlyForType();
    
    /**
     * The index-description list has no setter; only reading, unsetting and the isSet check are
     * declared for it.
     */
    List getIndexDescriptions();
    void unsetIndexDescriptions();
    boolean isSetIndexDescriptions();
    
    String getUriFriendlyNamespace();
    void setUriFriendlyNamespace(String newUriFriendlyNamespace);
    void unsetUriFriendlyNamespace();
    boolean isSetUriFriendlyNamespace();
    
    IResourceHandle getIndexerXml();
    void setIndexerXml(IResourceHandle newIndexerXml);
    void unsetIndexerXml();
    boolean isSetIndexerXml();
}
