package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * This represents an XMLTextSchema.
 *
 */
public interface XMLTextSchema extends SimpleItem, XMLTextSchemaHandle {

    /**
     * @return Handle of type DefaultTextDescription.
     */
    public DefaultTextDescriptionHandle getDefaultText();

    /**
     * Sets DefaultTextDescription.
     */
    public void setDefaultText(DefaultTextDescriptionHandle newDefaultText);

    /** Unsets DefaultTextDescription. */
    public void unsetDefaultText();

    /**
     * Returns true if DefaultTextDescription is set.
     */
    public boolean isSetDefaultText();

    /**
     * @return Handle of type FieldsTextDescription.
     */
    public FieldsTextDescriptionHandle getFields();

    /**
     * Sets FieldsTextDescription.
     */
    public void setFields(FieldsTextDescriptionHandle newFields);

    /** Unsets FieldsTextDescription. */
    public void unsetFields();

    /**
     * Returns true if FieldsTextDescription is set.
     */
    public boolean isSetFields();

    /**
     * @return Handle to type Resource.
     */
    public IResourceHandle getSchemaXml();

    /**
     * Sets Resource.
     */
    public void setSchemaXml(IResourceHandle newSchemaXml);

    /** Unsets Resource. */
    public void unsetSchemaXml();

    /**
     * Returns true if Resource is set.
     */
    public boolean isSetSchemaXml();

}
