package com.ibm.team.workitem.service.process.internal.dto.model;

import java.util.List;

/**
 * This interface defines a DTO implementation for a SectionReference within a Tab within a Presentations resource
 */
public interface SectionReference {

    /**
     * This points to a section by id, and title and slot can each be unset on their own.
     */
    public String getSectionId();
    public void setSectionId(String sectionId);
    public void unsetSectionId();
    public boolean isSetSectionId();
    public String getTitle();
    public void setTitle(String title);
    public void unsetTitle();
    public boolean isSetTitle();
    public String getSlot();
    public void setSlot(String slot);
    public void unsetSlot();
    public boolean isSetSlot();
    /**
     * There is no setter, so properties are added through the returned list.
     */
    public List getProperties();
    public void unsetProperties();
    public boolean isSetProperties();

}
