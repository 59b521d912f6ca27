/*
 * Declares one create method for each of the model's concrete object types plus a link back to the
 * package metadata. Callers reach the single shared factory through eINSTANCE, which the
 * implementation's init method supplies.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.ModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/* ==========================================================================
 * 
 * ModelFactory
 * 
 * ========================================================================== */

public interface ModelFactory extends EFactory
{
    // statics ----------------------------------------------------------------

    ModelFactory eINSTANCE = ModelFactoryImpl.init();

    // interface --------------------------------------------------------------

    Subset createSubset();

    SubsetHandle createSubsetHandle();

    Criteria createCriteria();

    SubsetFileDesc createSubsetFileDesc();

    CriteriaWorkItem createCriteriaWorkItem();

    CriteriaSubset createCriteriaSubset();

    /**
     * ModelFactory has no create method for the facade classes, the string-to-string map entry or
     * the Visibility enum that ModelPackage lists.
     */
    StringHelper createStringHelper();

    ModelPackage getModelPackage();
}
