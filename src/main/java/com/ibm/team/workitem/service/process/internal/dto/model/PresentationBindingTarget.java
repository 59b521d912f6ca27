/*
 * Declares four string features of a presentation binding target (display name, element type,
 * target and tool-tip text), each with get, set, unset and isSet. Instances come from
 * DtoFactory.createPresentationBindingTarget.
 */
package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for a PresentationBindingTarget section within a Presentations resource
 */
public interface PresentationBindingTarget {

    public String getDisplayName();
    public void setDisplayName(String displayName);
    public void unsetDisplayName();
    public boolean isSetDisplayName();
    public String getElementType();
    public void setElementType(String elementType);
    public void unsetElementType();
    public boolean isSetElementType();
    public String getTarget();
    public void setTarget(String target);
    public void unsetTarget();
    public boolean isSetTarget();
    public String getToolTipText();
    public void setToolTipText(String toolTipText);
    public void unsetToolTipText();
    public boolean isSetToolTipText();

}
