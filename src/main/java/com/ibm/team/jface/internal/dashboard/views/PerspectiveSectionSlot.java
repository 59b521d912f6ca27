/*
 * Holds one section's settings within a perspective: section id, expanded state, height, priority
 * and whether it grabs extra vertical space. Slots are built from an extension-point element or a
 * memento and written back with save. Equality and hashing depend only on the section id.
 * cloneFrom copies a slot by saving and re-reading it, or builds one from a descriptor, then
 * lowers its priority until no slot in the target perspective shares it.
 */
package com.ibm.team.jface.internal.dashboard.views;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * <p>
 * models a section slot within a perspective. A perspective may contain
 * an arbitrary number of sections. Wrapping indivudal sections in 
 * a slot allows users to define section specific settings such as 
 * expansion state or section expansion height
 * </p>
 * 
 */
public class PerspectiveSectionSlot {

    // memento element
    private static final String MEMENTO_SECTION_SLOT = "sectionSlot"; //$NON-NLS-1$
    
    // memento properties
    private static final String SECTION_IS_EXPANDED = "isExpanded"; //$NON-NLS-1$
    /**
     * The id, expansion, priority and grab keys are read from both extension elements and
     * mementos; height is only read from mementos.
     */
    private static final String SECTION_ID = "id"; //$NON-NLS-1$
    private static final String SECTION_HEIGHT = "height"; //$NON-NLS-1$
    private static final String SECTION_PRIORITY = "priority"; //$NON-NLS-1$
    private static final String SECTION_GRAB = "grabExcessVerticalSpace"; //$NON-NLS-1$

    /**
     * -1 marks an unset height and priority. fIsExpanded starts as true only for the plain
     * constructor, because both createFrom methods overwrite it with the parsed value.
     */
    private int fHeight = -1;
    private boolean fIsExpanded = true;            // default true
    private boolean fGrabExcessVerticalSpace = false;
    private int fPriority = -1;
    private String fSectionId;

    public PerspectiveSectionSlot(String sectionId) {
        this.fSectionId = sectionId;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        
        if (!(obj instanceof PerspectiveSectionSlot))
            return false;
        
        // Matching by section id alone is what lets Perspective.addSection and removeSection find
        // a slot with a different slot object.
        return fSectionId.equals(((PerspectiveSectionSlot)obj).getSectionId());
    }
    
    int getHeight() {
        return fHeight;
    }
    
    int getPriority() {
        return fPriority;
    }
    
    public String getSectionId() {
        return fSectionId;
    }
    
    @Override
    public int hashCode() {
        return fSectionId.hashCode();
    }
    
    boolean isExpanded() {
        return fIsExpanded;
    }
    
    boolean isGrabExcessVerticalSpace() {
        return fGrabExcessVerticalSpace;
    }

    void setGrabExcessVerticalSpace(boolean grabExcessVerticalSpace) {
        fGrabExcessVerticalSpace = grabExcessVerticalSpace;
    }
    
    /**
     * Every field is written, so createFrom(IMemento) can rebuild an equal slot with the same
     * settings.
     */
    void save(IMemento memento) {
        memento.putString(SECTION_ID, fSectionId);
        memento.putString(SECTION_IS_EXPANDED, String.valueOf(this.fIsExpanded));
        memento.putInteger(SECTION_HEIGHT, this.fHeight);
        memento.putInteger(SECTION_PRIORITY, this.fPriority);
        memento.putString(SECTION_GRAB, String.valueOf(this.fGrabExcessVerticalSpace));
    }
    
    void setExpanded(boolean isExpanded) {
        this.fIsExpanded = isExpanded;
    }
    
    void setHeight(int height) {
        this.fHeight = height;
    }
    
    void setPriority(int priority) {
        this.fPriority = priority;
    }
    
    void setSectionId(String sectionId) {
        this.fSectionId = sectionId;
    }
    
    //////////////////////////////
    // static class or helper methods
    //////////////////////////////

    static PerspectiveSectionSlot cloneFrom(PerspectiveSectionSlot sectionContainer, SectionDescriptor desc, 
            Perspective perspective, String cloneSectionId) {
        // A source slot is copied through a temporary XMLMemento using save and createFrom, which
        // carries over all five fields. Without a source, the slot comes from the descriptor's
        // configuration element, so desc must then be non-null, and it is forced to expanded.
        PerspectiveSectionSlot clonedSectionContainer;
        
        if (sectionContainer != null) {
            IMemento sectionContainerMemento = XMLMemento.createWriteRoot(MEMENTO_SECTION_SLOT);
            sectionContainer.save(sectionContainerMemento);
            clonedSectionContainer = createFrom(sectionContainerMemento);
        } else {
            clonedSectionContainer = createFrom(desc.getConfigurationElement());
            clonedSectionContainer.setExpanded(true);
        }
        
        // Priorities are gathered from visible and hidden slots alike, so the clone cannot collide
        // with a hidden section.
        HashSet priorities = new HashSet();
        Iterator iterator = perspective.getAllContainedSectionSlots().iterator();
        while (iterator.hasNext())
            priorities.add(new Integer(((PerspectiveSectionSlot)iterator.next()).getPriority()));
        
        int priority = clonedSectionContainer.getPriority();
        // Counts down to the first unused value; for example, with existing priorities {-1, -2}, a
        // starting priority of -1 becomes -3.
        while (priorities.contains(new Integer(priority)))
            --priority;
        
        clonedSectionContainer.setPriority(priority);
        // The section id is set last and replaces whatever id the copied or configured slot
        // carried.
        clonedSectionContainer.setSectionId(cloneSectionId);
        return clonedSectionContainer;
    }
    
    static PerspectiveSectionSlot createFrom(IConfigurationElement configElement) {
        String sectionId = configElement.getAttribute(SECTION_ID);
        boolean isExpanded = Boolean.valueOf(configElement.getAttribute(SECTION_IS_EXPANDED)).booleanValue();
        boolean grabExcessVerticalSpace = Boolean.valueOf(configElement.getAttribute(SECTION_GRAB)).booleanValue();
        // A missing priority gives -1, while a present but non-numeric one makes Integer.valueOf
        // throw NumberFormatException. Height is not read here and stays -1.
        int priority = configElement.getAttribute(SECTION_PRIORITY) != null ? 
                Integer.valueOf(configElement.getAttribute(SECTION_PRIORITY)).intValue() : -1;
        
        PerspectiveSectionSlot secContainer = new PerspectiveSectionSlot(sectionId);
        secContainer.setExpanded(isExpanded);
        secContainer.setPriority(priority);
        secContainer.setGrabExcessVerticalSpace(grabExcessVerticalSpace);
        return secContainer;
    }
    
    static PerspectiveSectionSlot createFrom(IMemento memento) {
        String sectionId = memento.getString(SECTION_ID);
        boolean isExpanded = Boolean.valueOf(memento.getString(SECTION_IS_EXPANDED)).booleanValue();
        boolean grabExcessVerticalSpace = Boolean.valueOf(memento.getString(SECTION_GRAB)).booleanValue();
        // Height and priority are read as integers with getInteger, matching the putInteger calls
        // in save.
        int height = memento.getInteger(SECTION_HEIGHT).intValue();
        int priority = memento.getInteger(SECTION_PRIORITY).intValue();
        
        PerspectiveSectionSlot secContainer = new PerspectiveSectionSlot(sectionId);
        secContainer.setExpanded(isExpanded);
        secContainer.setHeight(height);
        secContainer.setPriority(priority);
        secContainer.setGrabExcessVerticalSpace(grabExcessVerticalSpace);
        return secContainer;
    }
}
