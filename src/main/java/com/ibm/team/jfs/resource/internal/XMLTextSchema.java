/*
 * Declares a text-schema record on SimpleItem that refers to its default-text description, fields
 * description and schema XML resource only through handles. Each of these references has get, set,
 * unset and isSet methods.
 */
package com.ibm.team.jfs.resource.internal;

import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.repository.common.model.SimpleItem;

public interface XMLTextSchema extends SimpleItem, XMLTextSchemaHandle {
    DefaultTextDescriptionHandle getDefaultText();
    void setDefaultText(DefaultTextDescriptionHandle newDefaultText);
    void unsetDefaultText();
    boolean isSetDefaultText();
    
    FieldsTextDescriptionHandle getFields();
    void setFields(FieldsTextDescriptionHandle newFields);
    void unsetFields();
    boolean isSetFields();
    
    IResourceHandle getSchemaXml();
    void setSchemaXml(IResourceHandle newSchemaXml);
    void unsetSchemaXml();
    boolean isSetSchemaXml();
}
