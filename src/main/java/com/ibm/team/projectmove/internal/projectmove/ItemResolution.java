/*
 * Helper value, not a standalone item, that carries a resolution's description and a new value as
 * strings.
 */
package com.ibm.team.projectmove.internal.projectmove;

/**
 * <!-- begin-model-doc -->
 * 					Each instance describes a resolution
 * 				
 * <!-- end-model-doc -->
 * 
 * 
 * @model superTypes="com.ibm.team.repository.common.model.Helper com.ibm.team.projectmove.analysisreport.IItemResolution"
 *
 */
public interface ItemResolution extends com.ibm.team.repository.common.model.Helper, com.ibm.team.projectmove.analysisreport.IItemResolution {
    @Override
    String getDescription();

    @Override
    void setDescription(String description);

    void unsetDescription();

    boolean isSetDescription();

    String getNewValue();

    void setNewValue(String newValue);

    /**
     * As with the description, unsetNewValue clears the value and isSetNewValue reports whether
     * one was set, which getNewValue alone does not show.
     */
    void unsetNewValue();

    boolean isSetNewValue();

} // ItemResolution
