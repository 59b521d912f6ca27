/*
 * Describes how one attribute is shown in the editor: the widget, the presentation id and
 * properties, and the part it belongs to. The attribute is carried both as an AttributeDTO object
 * and as separate strings. A built-in flag sits alongside the attribute data. Every field has a
 * same-named native method that takes its type and returns a PresentationDTO.
 */
package com.ibm.team.workitem.web.client.dtos;

import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;

/**
 * Maps to an IPresentation instance
 * 
 * @see com.ibm.team.workitem.common.presentation.IPresentation
 */
public class PresentationDTO extends ParameterDTO {
    public AttributeDTO attribute;
    public native PresentationDTO attribute(AttributeDTO value);
    public String widget;
    public native PresentationDTO widget(String value);

    
    public String presentationId;
    public native PresentationDTO presentationId(String value);
    public Property[] properties;
    public native PresentationDTO properties(Property[] value);
    public boolean isBuiltInAttribute;
    public native PresentationDTO isBuiltInAttribute(boolean value);
    public String partId;
    public native PresentationDTO partId(String value);
    /**
     * The attribute's id, label and type below are plain strings, apart from the attribute object
     * above.
     */
    public String attributeId;
    public native PresentationDTO attributeId(String value);
    public String attributeLabel;
    public native PresentationDTO attributeLabel(String value);
    public String attributeType;
    public native PresentationDTO attributeType(String value);
    public String presentationDescription;
    public native PresentationDTO presentationDescription(String value);
    
    public PresentationDTO() {
    }

}
