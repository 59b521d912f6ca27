/*
 * Declares the accessors for one presentation inside a section: its id, the attribute id and
 * attribute label it refers to, a kind, a label, a description and a list of properties. Instances
 * come from DtoFactory.createPresentation, and scalars support get, set, unset and isSet.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a Presentation within a Section in a Presentations resource
 */
public interface Presentation {

    public String getId();
    public void setId(String id);
    public void unsetId();
    public boolean isSetId();
    public String getAttributeId();
    public void setAttributeId(String attributeId);
    public void unsetAttributeId();
    public boolean isSetAttributeId();
    public String getAttributeLabel();
    public void setAttributeLabel(String attributeLabel);
    public void unsetAttributeLabel();
    public boolean isSetAttributeLabel();
    public String getKind();
    public void setKind(String kind);
    public void unsetKind();
    public boolean isSetKind();
    public String getLabel();
    public void setLabel(String label);
    public void unsetLabel();
    public boolean isSetLabel();
    public String getDescription();
    public void setDescription(String description);
    public void unsetDescription();
    public boolean isSetDescription();
    /**
     * Properties have no setter, so callers edit the returned list in place.
     */
    public List getProperties();
    public void unsetProperties();
    public boolean isSetProperties();


}
