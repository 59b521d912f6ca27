package com.ibm.team.repository.service.diagnostic.diagnostictests;

import com.ibm.team.repository.service.diagnostic.diagnostictests.impl.DiagnostictestsFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each
 * non-abstract class of the model.
 */
public interface DiagnostictestsFactory extends EFactory {
    /**
     * The singleton instance of the factory.
     */
    DiagnostictestsFactory eINSTANCE = DiagnostictestsFactoryImpl.init();

    /**
     * Returns a new object of class '<em>Diagnostic Test Result Item</em>'.
     * 
     * @return a new object of class '<em>Diagnostic Test Result Item</em>'.
     * @generated
     */
    DiagnosticTestResultItem createDiagnosticTestResultItem();

    /**
     * Returns a new object of class '<em>Diagnostic Test Result Item Handle</em>'.
     * 
     * @return a new object of class '<em>Diagnostic Test Result Item Handle</em>'.
     * @generated
     */
    DiagnosticTestResultItemHandle createDiagnosticTestResultItemHandle();

    /**
     * Returns the package supported by this factory.
     * 
     * @return the package supported by this factory.
     * @generated
     */
    DiagnostictestsPackage getDiagnostictestsPackage();

} // DiagnostictestsFactory
