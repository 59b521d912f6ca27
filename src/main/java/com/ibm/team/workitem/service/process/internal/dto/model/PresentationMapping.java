package com.ibm.team.workitem.service.process.internal.dto.model;

/**
 * This interface defines a DTO implementation for a PresentationMapping section within a Presentations resource
 */
public interface PresentationMapping {

    public String getKind();
    public void setKind(String kind);
    public void unsetKind();
    public boolean isSetKind();
    public String getWidget();
    public void setWidget(String widget);
    public void unsetWidget();
    public boolean isSetWidget();
    /**
     * isSetNeedsAttribute tells an explicit false apart from a value never given.
     */
    public boolean isNeedsAttribute();
    public void setNeedsAttribute(boolean needsAttribute);
    public void unsetNeedsAttribute();
    public boolean isSetNeedsAttribute();

}
