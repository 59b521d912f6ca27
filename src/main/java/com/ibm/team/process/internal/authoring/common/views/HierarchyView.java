/*
 * Mutable holder for one hierarchy entry: process description, practice, practice element and
 * description owner strings, plus a shared flag. The shared flag is read two ways: isShared
 * returns it as set, while isPracticeShared also requires that no process description is set.
 */
package com.ibm.team.process.internal.authoring.common.views;

public class HierarchyView {
    private String processDescription;
    private String practice;
    private String practiceElement;
    private String descriptionOwner;
    private boolean shared;

    public String getProcessDescription() {
        return processDescription;
    }
    public void setProcessDescription(String processDescription) {
        this.processDescription = processDescription;
    }
    public String getPractice() {
        return practice;
    }
    public void setPractice(String practice) {
        this.practice = practice;
    }
    public String getPracticeElement() {
        return practiceElement;
    }
    public void setPracticeElement(String practiceElement) {
        this.practiceElement = practiceElement;
    }
    public String getDescriptionOwner() {
        return descriptionOwner;
    }
    public void setDescriptionOwner(String descriptionOwner) {
        this.descriptionOwner = descriptionOwner;
    }
    public boolean isShared() {
        return shared;
    }    
    /**
     * For example, shared true with processDescription null gives true, but shared true with any
     * non-null description, even an empty string, gives false; shared false always gives false.
     */
    public boolean isPracticeShared() {
        if ((shared) && (processDescription == null)) {
            return true;
        } else {
            return false;
        }
    }
    public void setShared(boolean shared) {
        this.shared = shared;
    }
}
