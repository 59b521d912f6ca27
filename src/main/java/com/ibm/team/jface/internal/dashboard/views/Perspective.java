/*
 * Models a named dashboard layout as an ordered list of visible section slots plus a list of
 * hidden ones. A perspective can be built from an extension-point configuration element, which
 * yields no hidden slots, or restored from a memento that save wrote, and it can be cloned under a
 * new generated id. Equality and hashing use only the id. Slots move between the visible and
 * hidden lists through addSection and removeSection.
 */
package com.ibm.team.jface.internal.dashboard.views;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IMemento;

/**
 * <p>
 * models an user perspective.
 * </p>
 * 
 */
public class Perspective {

    // Constants
    private static final String PERSPECTIVE_ID = "id"; //$NON-NLS-1$
    /**
     * Like the id key above, the name and isDefault keys are used as both extension attribute
     * names and memento keys, so createFrom(IConfigurationElement), createFrom(IMemento) and save
     * all rely on the same strings.
     */
    private static final String PERSPECTIVE_NAME = "name"; //$NON-NLS-1$
    private static final String PERSPECTIVE_IS_DEFAULT = "isDefault"; //$NON-NLS-1$
    
    // perspective representation extension point
    private static final String EXTENSION_SECTION_SLOT = "section"; //$NON-NLS-1$
    
    // memento elements
    private static final String MEMENTO_HIDDEN_SLOT = "hidden_slot"; //$NON-NLS-1$
    /**
     * save writes one perspective child element per perspective, with slot children for visible
     * slots and hidden_slot children for hidden ones; createFrom(IMemento) and createPerspectives
     * read back exactly these names.
     */
    private static final String MEMENTO_PERSPECTIVE = "perspective"; //$NON-NLS-1$
    private static final String MEMENTO_SLOT = "slot"; //$NON-NLS-1$
    
    /**
     * Shared by every perspective and bumped once per generated id. It is not saved, so it
     * restarts at 0 whenever the class is loaded.
     */
    private static int fSectionCounter = 0;
    
    private boolean fIsDefault;
    private String fId;
    private String fName;
    /**
     * Raw list of PerspectiveSectionSlot; save and createFrom(IMemento) preserve its order.
     */
    private ArrayList fSectionSlots;
    private ArrayList fHiddenSectionSlots;

    /**
     * Stores the given lists themselves rather than copies, so later changes through either
     * reference are seen by both.
     */
    Perspective(String id, String name, ArrayList sectionSlots, 
            ArrayList hiddenSectionSlots, boolean isDefault) {
        super();
        
        this.fId = id;
        this.fName = name;
        this.fSectionSlots = sectionSlots;
        this.fHiddenSectionSlots = hiddenSectionSlots;
        this.fIsDefault = isDefault;
    }
    
    /**
     * Slot equality is by section id, so this keeps at most one visible slot per id and takes any
     * slot with that id out of the hidden list.
     */
    void addSection(PerspectiveSectionSlot sectionSlot) {
        if (!fSectionSlots.contains(sectionSlot))
            fSectionSlots.add(sectionSlot);
        
        if (fHiddenSectionSlots.contains(sectionSlot))
            fHiddenSectionSlots.remove(sectionSlot);
    }
    
    /**
     * Only visible slots are searched; a section that is only in the hidden list returns false.
     */
    boolean containsSection(String sectionId) {
        Iterator iter = fSectionSlots.iterator();
        while(iter.hasNext()) {
            PerspectiveSectionSlot secSlot = (PerspectiveSectionSlot) iter.next();
            
            if (secSlot.getSectionId().equals(sectionId))
                return true;
        }
        return false;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        
        if (!(obj instanceof Perspective))
            return false;
        
        // Name and slots are ignored, so two perspectives with the same id are equal; hashCode
        // uses the same id so the two stay consistent.
        return fId.equals(((Perspective)obj).getId());
    }
    
    ArrayList getAllContainedSectionSlots() {
        // A fresh list with visible slots first and then hidden ones; the slot objects themselves
        // are shared, not copied.
        ArrayList allSlots = new ArrayList(fSectionSlots);
        allSlots.addAll(fHiddenSectionSlots);
        return allSlots;
    }
    
    /**
     * Returns the live list; cloneFrom adds to it directly.
     */
    ArrayList getHiddenSectionSlots() {
        return fHiddenSectionSlots;
    }
    
    String getId() {
        return fId;
    }
    
    String getName() {
        return fName;
    }
    
    /**
     * @return the section descriptors
     */
    public ArrayList getSectionSlots() {
        return fSectionSlots;
    }
    
    @Override
    public int hashCode() {
        return fId.hashCode();
    }
    
    boolean isDefault() {
        return fIsDefault;
    }
    
    /**
     * Removes only the first visible slot with the given id. If delete is false, the slot is moved
     * to the hidden list; if true, it is dropped.
     */
    void removeSection(String sectionId, boolean delete) {
        Iterator iter = fSectionSlots.iterator();
        while(iter.hasNext()) {
            PerspectiveSectionSlot secSlot = (PerspectiveSectionSlot) iter.next();
            
            // move section slot from section slots container to hidden section slots
            // container if matches with the specified sectionId
            if (secSlot.getSectionId().equals(sectionId)) {
                fSectionSlots.remove(secSlot);
                if (!delete)
                    fHiddenSectionSlots.add(secSlot);
                // Leaving the loop right after the list was modified is required, because
                // advancing this iterator after the removal would throw
                // ConcurrentModificationException.
                break;
            }
        }
    }
    
    /**
     * Writes the perspective's attributes, then one child per visible slot and one per hidden slot
     * in list order; createFrom(IMemento) reverses this.
     */
    void save(IMemento memento) {
        // write perspective
        IMemento perspectiveMemento = memento.createChild(MEMENTO_PERSPECTIVE);
        perspectiveMemento.putString(PERSPECTIVE_ID, getId());
        perspectiveMemento.putString(PERSPECTIVE_NAME, getName());
        perspectiveMemento.putString(PERSPECTIVE_IS_DEFAULT, String.valueOf(fIsDefault));
        
        // save visible section slots
        Iterator iter = fSectionSlots.iterator();
        while (iter.hasNext()) {
            PerspectiveSectionSlot secSlot = (PerspectiveSectionSlot) iter.next();
            IMemento sectionSlotMemento = perspectiveMemento.createChild(MEMENTO_SLOT);
            secSlot.save(sectionSlotMemento);
        }
        
        Iterator iter1 = fHiddenSectionSlots.iterator();
        while (iter1.hasNext()) {
            PerspectiveSectionSlot hiddenSecSlot = (PerspectiveSectionSlot) iter1.next();
            IMemento hiddenSectionSlotMemento = perspectiveMemento.createChild(MEMENTO_HIDDEN_SLOT);
            hiddenSecSlot.save(hiddenSectionSlotMemento);
        }
    }
    
    void setId(String id) {
        fId = id;
    }
    
    void setName(String name) {
        this.fName = name;
    }

    // ///////////////////////////
    // static class or helper methods
    // ///////////////////////////

    static Perspective cloneFrom(Perspective perspectiveDescriptor, String name) {
        // The new id is the source id plus '#' and the next counter value, for example "p1"
        // becoming "p1#1" on the first clone in a session. The clone is never marked default.
        String id = createUId(perspectiveDescriptor.getId());
        
        Perspective clonedPerspective = new Perspective(id, name, new ArrayList(), new ArrayList(), false);
        
        ArrayList sectionSlotsToClone = perspectiveDescriptor.getSectionSlots();
        Iterator iter = sectionSlotsToClone.iterator();
        while (iter.hasNext()) {
            PerspectiveSectionSlot sectionSlot = (PerspectiveSectionSlot) iter.next();
            // The clone itself is passed so each copied slot's priority is checked against slots
            // already copied into it; the section id stays the same.
            clonedPerspective.getSectionSlots().add(
                PerspectiveSectionSlot.cloneFrom(sectionSlot, null, clonedPerspective, sectionSlot.getSectionId()));
        }
        
        ArrayList hiddenSectionSlotsToClone = perspectiveDescriptor.getHiddenSectionSlots();
        Iterator iter1 = hiddenSectionSlotsToClone.iterator();
        while (iter1.hasNext()) {
            PerspectiveSectionSlot hiddenSectionSlot = (PerspectiveSectionSlot) iter1.next();
            clonedPerspective.getHiddenSectionSlots().add(PerspectiveSectionSlot.cloneFrom(hiddenSectionSlot, null, clonedPerspective, hiddenSectionSlot.getSectionId()));
        }
        
        return clonedPerspective;
    }
    
    static Perspective createFrom(IConfigurationElement configElement) {
        // Boolean.valueOf is true only for "true" ignoring case, so a missing or other isDefault
        // value means not default.
        String perspectiveId = configElement.getAttribute(PERSPECTIVE_ID);
        String name = configElement.getAttribute(PERSPECTIVE_NAME);
        boolean isDefault = Boolean.valueOf(configElement.getAttribute(PERSPECTIVE_IS_DEFAULT)).booleanValue();
            
        // lookup section descriptors
        ArrayList sectionSlotList = new ArrayList();
        // Each section child becomes a visible slot in document order; the hidden list starts
        // empty.
        IConfigurationElement[] sectionSlots = configElement.getChildren(EXTENSION_SECTION_SLOT);
        for (int i = 0; i < sectionSlots.length; i++) {
            PerspectiveSectionSlot secSlot = PerspectiveSectionSlot.createFrom(sectionSlots[i]);
            sectionSlotList.add(secSlot);
        }
        
        return new Perspective(perspectiveId, name, sectionSlotList, new ArrayList(), isDefault);
    }
    
    static Perspective createFrom(IMemento memento) {
        String id = memento.getString(PERSPECTIVE_ID);
        String name = memento.getString(PERSPECTIVE_NAME);
        boolean isDefault = Boolean.valueOf(memento.getString(PERSPECTIVE_IS_DEFAULT)).booleanValue();
        // A memento without an id fails here with an assertion error before any slots are read.
        Assert.isNotNull(id);
        
        // lookup section slot descriptors
        ArrayList sections = new ArrayList();
        IMemento[] sectionSlots = memento.getChildren(MEMENTO_SLOT);
        for (int j = 0; j < sectionSlots.length; j++) {
            PerspectiveSectionSlot secSlot = PerspectiveSectionSlot.createFrom(sectionSlots[j]);
            sections.add(secSlot);
        }
        
        ArrayList hiddenSections = new ArrayList();
        IMemento[] hiddenSectionSlots = memento.getChildren(MEMENTO_HIDDEN_SLOT);
        for (int j = 0; j < hiddenSectionSlots.length; j++) {
            PerspectiveSectionSlot hiddenSecSlot = PerspectiveSectionSlot.createFrom(hiddenSectionSlots[j]);
            hiddenSections.add(hiddenSecSlot);
        }
        
        return new Perspective(id, name, sections, hiddenSections, isDefault);
    }
    
    static Perspective[] createPerspectives(IMemento memento) {
        ArrayList perspectives = new ArrayList();
            
        // A null memento or one with no perspective children gives an empty array.
        if (memento != null && memento.getChildren(MEMENTO_PERSPECTIVE).length > 0) {
            // restore state
            IMemento[] perspectiveDescriptors = memento.getChildren(MEMENTO_PERSPECTIVE);
            for (int i = 0; i < perspectiveDescriptors.length; i++) {
                Perspective perspective = createFrom(perspectiveDescriptors[i]);
                perspectives.add(perspective);
            }
        }
        
        return (Perspective[]) perspectives.toArray(new Perspective[perspectives.size()]);
    }
    
    private static String createUId(String sourceId) {
        StringBuffer strBuf = new StringBuffer(sourceId);
        strBuf.append('#').append(++fSectionCounter);  
        return strBuf.toString();    
    }
}
