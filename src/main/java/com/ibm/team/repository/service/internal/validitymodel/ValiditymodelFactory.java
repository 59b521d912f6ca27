/*
 * Declares the factory that creates each validity model item and its handle type, with a shared
 * instance built by the implementation class.
 */
package com.ibm.team.repository.service.internal.validitymodel;

import com.ibm.team.repository.service.internal.validitymodel.impl.ValiditymodelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface ValiditymodelFactory extends EFactory {
    /**
     * Set up by the implementation's init() when this interface is first initialized, and shared
     * by all callers.
     */
    ValiditymodelFactory eINSTANCE = ValiditymodelFactoryImpl.init();

    ValidityInfo createValidityInfo();

    ValidityInfoHandle createValidityInfoHandle();

    ValidityContext createValidityContext();

    ValidityContextHandle createValidityContextHandle();

    ContentHashToVersionMapping createContentHashToVersionMapping();

    ContentHashToVersionMappingHandle createContentHashToVersionMappingHandle();

    ValidityProfile createValidityProfile();

    ValidityProfileHandle createValidityProfileHandle();

    /**
     * Gives access to the package describing the model classes these factory methods create.
     */
    ValiditymodelPackage getValiditymodelPackage();
}
